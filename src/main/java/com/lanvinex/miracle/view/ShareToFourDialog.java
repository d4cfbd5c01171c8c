/*
 * Builds a white bottom sheet in code: the targets in rows of getColumns(), then a full-width
 * cancel item, with the window stretched to full width and anchored at the bottom. Subclasses
 * change the targets and the row width through the three protected getters. Each target gets its
 * view id and this dialog as click listener, so onClick forwards the tapped view to mListener and
 * then dismisses.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;

/**
 * Bottom dialog with the share targets (WeChat friend and circle, Weibo, Facebook, Twitter,
 * Instagram), three to a row. A tap on a target goes to the listener, which tells the targets apart
 * by view id, and then closes the dialog; cancel only closes it.
 */
public class ShareToFourDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Must match TARGET_NAMES in length and order, because createView reads names[i] for each id.
     */
    private static final int[] TARGET_IDS = {R.id.tv_wxfriend, R.id.tv_wxcircle, R.id.tv_weibo,
            R.id.tv_facebook, R.id.tv_twitter, R.id.tv_ins};
    private static final String[] TARGET_NAMES = {"微信好友", "朋友圈", "微博", "Facebook", "Twitter", "Instagram"};

    private View.OnClickListener mListener;

    public ShareToFourDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.OpennesDialog);
        mListener = listener;
    }

    /**
     * The target view ids, in order. Called from the BaseDialog constructor, so it must not read
     * fields of this class.
     */
    protected int[] getTargetIds() {
        return TARGET_IDS;
    }

    /** The targets' names, matching getTargetIds(). */
    protected String[] getTargetNames() {
        return TARGET_NAMES;
    }

    /** Targets per row. */
    protected int getColumns() {
        return 3;
    }

    @Override
    public View createView() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int[] ids = getTargetIds();
        String[] names = getTargetNames();
        LinearLayout row = null;
        for (int i = 0; i < ids.length; i++) {
            // A new row starts at every multiple of the column count: with 6 targets and 3
            // columns, rows start at indices 0 and 3, giving two rows of three.
            if (i % getColumns() == 0) {
                row = new LinearLayout(context);
                root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView target = createItem(names[i]);
            target.setId(ids[i]);
            target.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally among its items, so a short last row
            // would stretch its items wider.
            row.addView(target, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        TextView cancel = createItem(context.getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Full width and bottom gravity make the dialog span the bottom of the screen;
        // setAttributes applies the changed width.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimViewshow);
        window.setAttributes(p);
        return root;
    }

    private TextView createItem(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(0xFF333333);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        return item;
    }

    @Override
    public void setOnListener() {
    }

    @Override
    public void onClick(View v) {
        // The listener runs first, so it sees the tapped target before the dialog closes; the
        // isShowing check skips dismiss when the listener has already closed it.
        if (mListener != null) {
            mListener.onClick(v);
        }
        if (isShowing()) {
            dismiss();
        }
    }
}
