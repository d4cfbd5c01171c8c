/*
 * Each draw works out the window from the view's current size, darkens the four bands around it,
 * draws eight short bars for the corners and one scan line. It then schedules a redraw of the
 * window area alone 50 ms later. That redraw runs onDraw again and moves the line, so the
 * animation keeps running for as long as the view is drawn.
 */
package com.lanvinex.miracle.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a square window in the middle (three quarters of the narrower
 * side) with a darkened surround, its corners marked and a scan line moving down through it.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 50L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF00FF00;
	private static final int LINE_STEP = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private int lineTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For a 360x640 view, side = 360 * 3 / 4 = 270 and the window is (45, 185) to (315, 455).
		int side = Math.min(width, height) * 3 / 4;
		// The size is zero before layout, so nothing is drawn and no redraw is scheduled.
		if (side <= 0) {
			return;
		}
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setColor(MASK_COLOR);
		// The side bands span only the window's own height, so no two bands overlap and darken any
		// spot twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		// For side 270, each corner bar is 27 px long and max(270 / 80, 2) = 3 px thick.
		int corner = side / 10;
		int thick = Math.max(side / 80, 2);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		// lineTop starts at -1, above any window, so the first draw puts the line at the window's
		// top. It also goes back to the top after passing the bottom, or when a resize moves the
		// window.
		if (lineTop < frame.top || lineTop >= frame.bottom - thick) {
			lineTop = frame.top;
		} else {
			lineTop += LINE_STEP;
		}
		canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + thick, paint);

		// With 5 px steps every 50 ms, a 270 px window takes about 54 redraws, close to 2.7 s, for
		// each sweep.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** Draws the window again, at the start of a scan. */
	public void drawViewfinder() {
		invalidate();
	}
}
