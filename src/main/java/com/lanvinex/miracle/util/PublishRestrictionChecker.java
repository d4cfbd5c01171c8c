/*
 * Checks whether the current user, taken from MiracleApp, may publish, and whether a user id
 * belongs to them.
 */
package com.lanvinex.miracle.util;

import android.content.Context;

import com.lanvinex.miracle.app.MiracleApp;

/**
 * 发布权限的判断
 */
public class PublishRestrictionChecker {

    /**
     * 已登录且个人资料完整才可发布
     */
    public static boolean canPublish(Context context) {
        // A user id of 0 counts as not logged in; the integrity check runs only when the id is
        // non-zero.
        return MiracleApp.getUserId(context) != 0 && MiracleApp.isIntegrityPassed(context);
    }

    public static boolean isCurrentUser(Context context, int userId) {
        // Passing 0 matches whenever getUserId returns 0, the value canPublish treats as not
        // logged in.
        return userId == MiracleApp.getUserId(context);
    }
}
