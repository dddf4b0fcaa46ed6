/*
 * Update-check reply: the base response fields plus a data object with the update flag and
 * download URL.
 */
package com.norravia.mine.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class UpdateBean extends BaseResponse implements Serializable {
    /**
     * UpdateInfo is an inner class, not a static one.
     */
    public class UpdateInfo implements Serializable{
       public String if_need_update;
       public String download_url;
    }

    public UpdateInfo data;
}
