/*
 * Message subtype that adds no fields beyond the inherited type and msg.
 */
package com.norravia.push.message;

import java.io.Serializable;

public class DepositMessage extends Message implements Serializable{
}
