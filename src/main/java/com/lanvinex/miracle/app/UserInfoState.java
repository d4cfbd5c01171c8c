/*
 * States of a user's student-photo review: not uploaded, under review, rejected, approved.
 */
package com.lanvinex.miracle.app;

public enum UserInfoState {

    /**
     * 未上传学生照
     */
    NOT_UPLOAD_STU_PHOTO,

    /**
     * 审核中
     */
    PASSING,

    /**
     * 审核不通过
     */
    NO_PASSED,


    /**
     * 审核通过
     */
    PASSED

}
