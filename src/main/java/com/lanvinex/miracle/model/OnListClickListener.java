package com.lanvinex.miracle.model;

import android.view.View;

/**
 * Told which row of a clickable list was tapped, and which view in it.
 */
public interface OnListClickListener {

	void onListClick(View view, int position);
}
