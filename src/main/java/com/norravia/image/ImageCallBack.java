/*
 * Declares an empty interface with no methods to implement.
 */
package com.norravia.image;

public interface ImageCallBack {
}
