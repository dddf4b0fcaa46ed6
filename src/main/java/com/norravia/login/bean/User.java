/*
 * Serializable holder for the user fields carried in the login response's data object; every field
 * is a public String, so numeric-looking values arrive as text.
 */
package com.norravia.login.bean;

import java.io.Serializable;

public class User implements Serializable {
  public String u_id;
  public String username;
  public String name;
  public String session_id;
  /**
   * Defaults to an empty string, while every other field defaults to null.
   */
  public String user_token = "";
  public String nic_name;
  public String nic_thumb;
  public String sex;
  public String birthday;
  public String is_consult;
  public String price;
  public String money;
  public String hospital_name;
  public String keshi;
  public String zhiwu;
  public String shan_chang;
  public String introduce;
  public String fail_reason;
  public String isDoctor;
  public String d_id;
  public String province;
  public String city;
  public String alipay;
  public String sh_status;
  public String score;
  public String note_num;

  public String follow_numbers;
  public String live_pic;
  public String response_times;
  public String ping_num;
}
