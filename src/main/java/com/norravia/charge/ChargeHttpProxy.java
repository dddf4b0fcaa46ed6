/*
 * Empty interface; implementing it adds no methods or constants.
 */
package com.norravia.charge;

public interface ChargeHttpProxy {
}
