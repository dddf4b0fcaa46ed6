/*
 * Search reply: the base response fields plus a doctor-list payload.
 */
package com.norravia.search.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class SearchDefaultResult extends BaseResponse implements Serializable{
	public SearchData data;
}
