/*
 * Builds a white column of centred text rows, one for each CHOICES entry and then a cancel row. It
 * shows the column as a full-width dialog at the bottom of the window. Tapping a choice closes the
 * dialog and then passes the choice's index to the OnControllClick given in the constructor.
 * Cancel only closes the dialog.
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
 * Bottom dialog with what can be done with a friend of a circle: copy to another circle (type 0),
 * move to another circle (1) or delete from this one (2). The chosen type goes to the listener.
 */
public class GroupControllDialog extends BaseDialog {

    public interface OnControllClick {
        void onClick(int type);
    }

    /** The choices' labels; a choice's index is its type. */
    private static final int[] CHOICES = {R.string.copy_, R.string.move, R.string.delete};

    private OnControllClick onControllClick;

    public GroupControllDialog(Context context, OnControllClick onControllClick) {
        super(context, R.style.OpennesDialog);
        this.onControllClick = onControllClick;
    }

    @Override
    public View createView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < CHOICES.length; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int type = i;
            TextView choice = createItem(CHOICES[i]);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs; with a null listener a tap only
                    // closes it.
                    dismiss();
                    if (onControllClick != null) {
                        onControllClick.onClick(type);
                    }
                }
            });
            root.addView(choice);
        }
        TextView cancel = createItem(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        setContentView(root);

        // Width MATCH_PARENT with bottom gravity stretches the dialog across the foot of the
        // screen; setAttributes applies the changed width.
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimViewshow);
        window.setAttributes(p);
        return root;
    }

    private TextView createItem(int textRes) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(0xFF333333);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 16 dp in pixels, truncated; at density 2.0 that is 32 px on every side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /**
     * Each row's listener is attached in createView, so nothing is set here.
     */
    @Override
    public void setOnListener() {
    }
}
