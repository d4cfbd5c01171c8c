/*
 * Builds its whole layout in code: a white vertical column with the message on top and a row of
 * two equal text buttons below. Cancel only dismisses; confirm dismisses and then calls the
 * listener set with setCkListener, if any.
 */
package com.lanvinex.miracle.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;

/**
 * Asks the question it is made with; confirm tells the listener and closes, cancel only closes.
 */
public class TipsDialog extends Dialog {

    /**
     * Callback for the confirm button only; cancel and any other way of closing never call it.
     */
    public interface ClickOkListener {
        void chickOk();
    }

    private ClickOkListener ckListener;

    public TipsDialog(Context context, int theme, String content) {
        super(context, theme);
        // 16 dp in pixels, also the unit of the minimum width: at density 2 the padding is 32 px
        // and the dialog is at least 576 px wide.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(padding * 18);

        TextView contentText = createText(content, padding);
        root.addView(contentText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = createText(context.getString(R.string.cancel), padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Zero width and weight 1 on both buttons split the row evenly, whatever the length of
        // each label.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView ok = createText(context.getString(R.string.confirm), padding);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs after closing has begun;
                // with no listener set the button only closes.
                dismiss();
                if (ckListener != null) {
                    ckListener.chickOk();
                }
            }
        });
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private TextView createText(String text, int padding) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF333333);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * May be called any time before confirm is tapped, because the click handler reads the field
     * only at click time.
     */
    public void setCkListener(ClickOkListener listener) {
        this.ckListener = listener;
    }
}
