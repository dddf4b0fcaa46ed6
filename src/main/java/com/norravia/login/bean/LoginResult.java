/*
 * Gson-mapped login response whose JSON "data" object is deserialized into a User.
 */
package com.norravia.login.bean;

import com.google.gson.annotations.SerializedName;
import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class LoginResult extends BaseResponse implements Serializable {
  @SerializedName("data") public User user;
}
