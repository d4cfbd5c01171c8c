/*
 * Keeps a Context from construction and shows the earned points through
 * IntegrationToast.showToast, which receives only the context and the number.
 */
package com.lanvinex.miracle.util;

import android.content.Context;

import com.lanvinex.miracle.view.IntegrationToast;

/**
 * 获得积分的提示, 显示为IntegrationToast
 */
public class IntegrationToast2 {

    private Context context;

    public IntegrationToast2(Context context) {
        this.context = context;
    }

    /**
     * @param num  获得的积分
     * @param type 积分类型, 不影响显示
     */
    public void showIntegration(int num, int type) {
        // A null context means no toast and no error.
        if (context == null) {
            return;
        }
        IntegrationToast.showToast(context, num);
    }
}
