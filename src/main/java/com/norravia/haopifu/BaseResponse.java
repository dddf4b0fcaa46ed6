package com.norravia.haopifu;

import java.io.Serializable;

/**
 * Every reply carries a status ("1" is success) and a message.
 */
public class BaseResponse implements Serializable {
    public String status;
    public String msg;
}
