/*
 * Full-width confirmation dialog that slides up from the bottom, with a title and yes and no rows.
 * createView inflates the layout, sets up the window, finds the views and wires their clicks.
 * show(String) sets the title and then shows the dialog. Yes only calls the callback, while No
 * closes the dialog.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;

/**
 * Description : 默认提示dialog
 */
public class NormalDialog extends BaseDialog {
    private RelativeLayout rlYes, rlNo;
    private OnYesClick onYesClick;
    private TextView tvTitle;
    private Context mContext;

    public NormalDialog(Context context, OnYesClick yesClick) {
        super(context, R.style.OpennesDialog);
        onYesClick = yesClick;
        this.mContext = context;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_normal_select,
                null);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Full width together with bottom gravity places the dialog as a strip along the bottom
        // edge.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimViewshow); //设置窗口弹出动画
        window.setAttributes(p);

        rlYes = (RelativeLayout) view.findViewById(R.id.rl_yes);
        rlNo = (RelativeLayout) view.findViewById(R.id.rl_no);
        tvTitle = (TextView) view.findViewById(R.id.tv_notice);
        setOnListener();
        return view;
    }

    @Override
    public void show() {
        if (!isShowing()) super.show();
    }

    public void show(String title) {
        // tvTitle is assigned in createView, so this call needs the view to have been created
        // first.
        tvTitle.setText(title);
        show();
    }

    @Override
    public void dismiss() {
        if (isShowing())
            super.dismiss();
    }

    @Override
    public void setOnListener() {
        rlYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes does not close the dialog; the callback has to call dismiss if the dialog
                // should close.
                if (onYesClick != null) {
                    onYesClick.onClick();
                }
            }
        });
        rlNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public interface OnYesClick {
        void onClick();
    }

}
