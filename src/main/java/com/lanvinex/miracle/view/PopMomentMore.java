/*
 * Builds the "more" popup for a moment from the pop_moment_more layout. The constructor inflates
 * and configures the window, and setListener then shows the delete row for the user's own moment
 * and wires all four buttons to one click listener that the caller supplies.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lanvinex.miracle.R;

/**
 * 动态的更多按钮
 */
public class PopMomentMore extends PopupWindow {
    private Context mContext;
    private View contentView;
    /**
     * Read only by setListener, which shows the delete button and its divider when it is true;
     * when it is false they keep the visibility the layout gives them.
     */
    private boolean isMySelf;

    public PopMomentMore(Context context, boolean isMySelf) {
        super(context);
        mContext = context;
        this.isMySelf = isMySelf;
        init();
    }

    private void init() {
        LayoutInflater mLayoutInflater =
                LayoutInflater.from(mContext);
        contentView = mLayoutInflater.inflate(
                R.layout.pop_moment_more, null);
        setContentView(contentView);
        // 设置弹出窗体的高
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());
        // Focusable makes the popup take key events, so Back can dismiss it.
        setFocusable(true);
    }

    public void setListener(View.OnClickListener listener) {
        // Reads the content view back from the window, so a later setContentView call would be
        // picked up here.
        contentView = getContentView();
        if (isMySelf){
            contentView.findViewById(R.id.bt_moment_delete).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.delete_divider).setVisibility(View.VISIBLE);
        }
        contentView.findViewById(R.id.bt_moment_comment).setOnClickListener(listener);
        contentView.findViewById(R.id.bt_moment_forward).setOnClickListener(listener);
        contentView.findViewById(R.id.bt_moment_report).setOnClickListener(listener);
        // The delete button gets the listener even while it stays hidden; the shared listener
        // tells the buttons apart by view id.
        contentView.findViewById(R.id.bt_moment_delete).setOnClickListener(listener);
    }
    /**
     * 重写dismiss(),仅在显示时关闭
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
