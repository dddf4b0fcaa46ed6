/*
 * Serializable holder of an Alipay account and the holder's name.
 */
package com.norravia.mine.bean;

import java.io.Serializable;

public class AlipayAccount implements Serializable {
    public String account;
    public String name;
}
