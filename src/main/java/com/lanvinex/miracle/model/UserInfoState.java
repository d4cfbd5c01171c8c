package com.lanvinex.miracle.model;

/**
 * 
 * Description: 用户信息的状态
 */
public enum UserInfoState {
    /**
     * 未上传学生照
     */
    NOT_UPLOAD_STU_PHOTO,
    /** 审核中 */
    PASSING,
    /** 审核失败 */
    NO_PASSED,
    /** 审核成功 */
    PASSED
}
