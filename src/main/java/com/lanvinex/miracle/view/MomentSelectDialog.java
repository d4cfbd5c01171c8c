/*
 * Drop-down popup for picking one of four options, kept as parallel arrays of rows, check icons
 * and labels indexed 0 to 3. Construction inflates the layout, gives each row its index as its
 * view id and attaches a click handler. A tap highlights the row through switchViews, then after
 * 200 ms closes the popup and passes that index to the listener. Index 1 is highlighted when the
 * popup is first built, and dismiss is ignored while the popup is hidden.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.ui.main.MainActivity;

/**
 * Description : 选择类型(日记页签)
 */
public class MomentSelectDialog extends PopupWindow {
    private Context mContext;
    private OnMomentSelectListener nMomentSelectListener;
    private View contentView;
    /**
     * rl, iv and tv are parallel: the same index always means the same row, and switchViews loops
     * over iv while indexing tv, so all three must keep equal lengths.
     */
    private RelativeLayout rl[] = new RelativeLayout[4];
    private ImageView iv[] = new ImageView[4];
    private TextView tv[] = new TextView[4];
    /**
     * Set only by the MainActivity constructor and null when the Context constructor is used.
     */
    private MainActivity activity;

    public interface OnMomentSelectListener {
        void onClick(int type);
    }

    public MomentSelectDialog(Context context,
                              OnMomentSelectListener listener) {
        super(context);
        mContext = context;
        nMomentSelectListener = listener;
        init();
    }

    public MomentSelectDialog(MainActivity activity, OnMomentSelectListener nMomentSelectListener) {
        super(activity);
        this.nMomentSelectListener = nMomentSelectListener;
        this.activity = activity;
        this.mContext = activity;
        init();
    }

    private void init() {
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_moment_select, null));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);

        contentView = getContentView();
        rl[0] = (RelativeLayout) contentView.findViewById(R.id.rl_all);
        rl[1] = (RelativeLayout) contentView.findViewById(R.id.rl_school);
        rl[2] = (RelativeLayout) contentView.findViewById(R.id.rl_friend);
        rl[3] = (RelativeLayout) contentView.findViewById(R.id.rl_official);

        iv[0] = (ImageView) contentView.findViewById(R.id.iv_all);
        iv[1] = (ImageView) contentView.findViewById(R.id.iv_school);
        iv[2] = (ImageView) contentView.findViewById(R.id.iv_friend);
        iv[3] = (ImageView) contentView.findViewById(R.id.iv_official);

        tv[0] = (TextView) contentView.findViewById(R.id.tv_all);
        tv[1] = (TextView) contentView.findViewById(R.id.tv_school);
        tv[2] = (TextView) contentView.findViewById(R.id.tv_friend);
        tv[3] = (TextView) contentView.findViewById(R.id.tv_official);

        for (int i = 0; i < rl.length; i++) {
            // The row's view id is replaced by its array index so the click handler can read the
            // chosen index from v.getId(); for example the friend row gets id 2. After this,
            // looking the rows up by their layout ids no longer matches.
            rl[i].setId(i);
            rl[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // With no listener a tap does nothing at all, not even a highlight change.
                    if (nMomentSelectListener != null) {
                        switchViews(v.getId());
                        // The 200 ms delay keeps the new highlight visible before the popup
                        // closes, and the listener runs only after dismiss. The Handler is bound
                        // to the looper of the thread handling the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                nMomentSelectListener.onClick(v.getId());
                            }
                        }, 200);
                    }
                }
            });
        }
        // The starting highlight is index 1, the school row, not the first row.
        switchViews(1);
    }

    /**
     * Shows the icon and uses the green colour for the matching index, and hides the icon and uses
     * gray for every other row. An id outside 0 to 3 leaves every row gray.
     */
    private void switchViews(int id) {
        for (int i = 0; i < iv.length; i++) {
            if (id == i) {
                iv[i].setVisibility(View.VISIBLE);
                tv[i].setTextColor(mContext.getResources().getColor(R.color.text_select_green));
            } else {
                iv[i].setVisibility(View.GONE);
                tv[i].setTextColor(mContext.getResources().getColor(R.color.text_select_gray));
            }
        }
    }

    @Override
    public void dismiss() {
        // The delayed runnable may call dismiss after the popup has already been closed, and this
        // check turns that call into a no-op.
        if (isShowing())
            super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }
}
