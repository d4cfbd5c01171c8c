/*
 * Wraps a caller's view in a Dialog themed with DialogStyle or noBgDialog; createDialog only
 * delegates to the three-argument createStyledDialog.
 */
package com.lanvinex.miracle.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;

/**
 * 对话框帮助类
 * 
 */

public class DialogUtils {
	public static final int INVALID_VALUE = -1;

	/**
	 * The view gets the default layout parameters of the dialog's content area; the overload below
	 * lets the caller size it.
	 */
	public static Dialog createStyledDialog(Context context, View view) {

		Dialog dialog = new Dialog(context, R.style.DialogStyle);

		dialog.setContentView(view);
		return dialog;
	}

	@SuppressWarnings("deprecation")
	public static Dialog createSizedDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.noBgDialog);
		// Width and height come from getStoredScreenWidth() and getStoredScreenHeight(). The
		// application context must be a MiracleApp or the cast throws.
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				((MiracleApp) (context.getApplicationContext()))
				.getStoredScreenWidth(), ((MiracleApp) (context
						.getApplicationContext())).getStoredScreenHeight()));
		return dialog;
	}

	/**
	 * Same theme as the two-argument version, but the caller's layout parameters size the view.
	 */
	public static Dialog createStyledDialog(Context context, View view,
			ViewGroup.LayoutParams params) {

		Dialog dialog = new Dialog(context, R.style.DialogStyle);

		dialog.setContentView(view, params);

		return dialog;

	}

	/**
	 * 同createStyledDialog(context, view, params)
	 */
	public static Dialog createDialog(Context context, View view,
			ViewGroup.LayoutParams params) {
		return createStyledDialog(context, view, params);
	}
}
