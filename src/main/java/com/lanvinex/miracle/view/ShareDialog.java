/*
 * Keeps the ShareToFourDialog layout and click handling but offers only the four targets in
 * TARGET_IDS, with getColumns() at 4, so createView starts a row only at index 0 and all four sit
 * in one row.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.view.View;

import com.lanvinex.miracle.R;

/**
 * The older share dialog: WeChat friend and circle, Weibo and Renren in one row.
 */
public class ShareDialog extends ShareToFourDialog {

    private static final int[] TARGET_IDS = {R.id.tv_wxfriend, R.id.tv_wxcircle, R.id.tv_weibo, R.id.tv_renren};
    private static final String[] TARGET_NAMES = {"微信好友", "朋友圈", "微博", "人人"};

    public ShareDialog(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    @Override
    protected int[] getTargetIds() {
        return TARGET_IDS;
    }

    @Override
    protected String[] getTargetNames() {
        return TARGET_NAMES;
    }

    @Override
    protected int getColumns() {
        return 4;
    }
}
