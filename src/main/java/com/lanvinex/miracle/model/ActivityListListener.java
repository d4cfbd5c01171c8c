package com.lanvinex.miracle.model;

import android.view.View;

/**
 * Told when a row of an activity or organization list, or a view inside a row, was tapped. A
 * screen overrides the call its adapter makes.
 */
public interface ActivityListListener {

	default void onItemClick(View view, int position) {
	}

	default void onItemChildClick(View view, int position) {
	}
}
