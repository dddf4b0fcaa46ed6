/*
 * Base message with a type and text; audit, deposit and order messages extend it.
 */
package com.norravia.push.message;

import java.io.Serializable;

public class Message implements Serializable{

    public String type;
    public String msg;
}
