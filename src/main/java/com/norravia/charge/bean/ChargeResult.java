/*
 * Serializable BaseResponse subtype that adds a public JSON data payload.
 */
package com.norravia.charge.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class ChargeResult extends BaseResponse implements Serializable {
    public JSONObject data;
}
