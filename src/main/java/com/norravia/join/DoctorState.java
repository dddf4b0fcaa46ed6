package com.norravia.join;

/**
 * Description: 医生相关认证状态
 */

public interface DoctorState {
    /**
     * These states are string codes, so compare them with equals, not ==.
     */
    String StateApplyChecking = "0"; // 审核中
    String StateCheckSuccess = "1"; // 审核通过
    String StateCheckFailed = "2"; // 审核失败
    String StateUnApply = "3"; // 还未申请
}
