/*
 * Click listener contract that adds onClickView beside the inherited onClick.
 */
package com.lanvinex.miracle.util;

import android.view.View;

public interface OnViewClickListener extends View.OnClickListener {
    @Override
    void onClick(View v);
    void onClickView(View view);
}
