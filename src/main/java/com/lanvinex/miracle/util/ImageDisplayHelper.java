/*
 * Each displayBitmap call hides an optional placeholder view. It then either resizes the target
 * view to the bitmap's aspect ratio or, with adjustHeight off, puts the bitmap into an ImageView
 * without resizing it. It also keeps the bitmap for getBitmap, and the constructor chosen fixes
 * these options.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvinex.miracle.app.MiracleApp;

/**
 * Sizes a view from a loaded bitmap. getStoredScreenWidth() is the reference width.
 */
public class ImageDisplayHelper {
	
	private Context context;
	private Bitmap bitmap;
	private View hideView;
	private boolean adjustHeight = true;
	private boolean limitHeight= false;

	/**
	 * Defaults: height adjusting on, no view to hide, no height cap.
	 */
	public ImageDisplayHelper(Context context) {
		super();
		this.context = context;
	}

	public ImageDisplayHelper(Context context, boolean adjustHeight,
			View hideView) {
		super();
		this.context = context;
		this.hideView = hideView;
		this.adjustHeight = adjustHeight;
	}

	public ImageDisplayHelper(Context context,
			boolean adjustHeight,boolean limitHeight) {
		super();
		this.context = context;
		this.adjustHeight = adjustHeight;
		this.limitHeight = limitHeight;
	}
	
	public void displayBitmap(String imageUri, View view, Bitmap bitmap) {
		// A null bitmap changes nothing, neither the kept bitmap nor the placeholder view.
		if (bitmap == null) {
			return;
		}
		this.bitmap = bitmap;
		if (hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		MiracleApp application = (MiracleApp) context
				.getApplicationContext();
		int screenWidth = MiracleApp.getStoredScreenWidth();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// scale the bitmap's height to the reference width
		int imageHeight = height * screenWidth / width;
		// Integer math truncates, so a 1000x500 bitmap at width 720 gives 360; nothing is changed
		// when the result is 0 or less.
		if (imageHeight > 0) {
			// With screenWidth 720 the cap is 480, applied only when limitHeight is set.
			int maxHeight = 2 * screenWidth / 3;
			if(limitHeight && imageHeight > maxHeight){
				imageHeight = maxHeight;
			}
			// With adjustHeight on, only the layout height changes and the bitmap itself is not
			// set on the view here.
			if (adjustHeight) {
				lp.height = imageHeight;
				view.setLayoutParams(lp);
			} else {

				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Last non-null bitmap passed to displayBitmap, or null before any.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

}
