/*
 * Shows a grid whose items from position 4 onward can be long-pressed and dragged to reorder them.
 * A long press snapshots the item into an enlarged image placed in its own window, and later touch
 * moves slide that window under the finger while the adapter moves the item to each new cell it
 * passes over. onTouchEvent and the long-click listener share state: the down point recorded on
 * ACTION_DOWN places the image, and isViewOnDrag gates the move and release handling. The adapter
 * must be a SelectedClassifyAdapter, because every drag step casts it to that type.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lanvinex.miracle.ui.adapter.SelectedClassifyAdapter;

public class DragGridView extends GridViewCompatibleScrollView {

    /** log tag */
    private static final String LOG_TAG = "DragGridView";
    /**
     * Floating copy of the pressed item; its tag is DRAG_IMG_SHOW while it is attached to the
     * window manager and DRAG_IMG_NOT_SHOW otherwise, so it is never added twice or removed when
     * detached.
     */
    private ImageView dragImageView;
    /**
     * Screen coordinates of the last ACTION_DOWN, read by the long-click listener, which fires
     * later in the same gesture.
     */
    private int downRawX;
    private int downRawY;
    private WindowManager.LayoutParams dragImageViewParams;
    private WindowManager windowManager;
    float startX;
    private static final int DRAG_IMG_NOT_SHOW = 0;
    private static final int DRAG_IMG_SHOW = 1;
    private Vibrator mVibrator;
    private static final int OFFSETX = 50;
    /**
     * Scale of the floating image relative to the pressed item.
     */
    private static final float AMP_FACTOR = 1.5f;


    /**
     * whether the view is on drag or not.
     */
    private boolean isViewOnDrag = false;

    /**
     * Adapter position the dragged item occupies now; it starts at the pressed position and
     * follows every move so the next moveItem starts from the right place.
     */
    private int preDraggedOverPositon = -1;

    public DragGridView(Context context) {
        super(context);
        this.initView();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public void initView() {
        mVibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        this.setOnItemLongClickListener(this.onLongClickListener);
        dragImageView = new ImageView(this.getContext());
        dragImageView.setTag(DRAG_IMG_NOT_SHOW);
        dragImageViewParams = new WindowManager.LayoutParams();
        this.windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private AdapterView.OnItemLongClickListener onLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Only positions 4 and up can be dragged, and moves below also refuse targets 0 to 3,
            // so the first four cells stay fixed.
            if (arg2 > 3) {
                preDraggedOverPositon = arg2;
                arg1.destroyDrawingCache();
                // Dropping the old cache first makes the snapshot show the item as it looks now
                // rather than a stale copy.
                arg1.setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(arg1.getDrawingCache());

                mVibrator.vibrate(50);
                dragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT;
                // A 100x80 item gives a 150x120 window, placed at downRawX - 75, downRawY - 60 so
                // it is centred on the press point.
                dragImageViewParams.width = (int) (AMP_FACTOR * bm.getWidth());
                dragImageViewParams.height = (int) (AMP_FACTOR * bm.getHeight());
                dragImageViewParams.x = downRawX - dragImageViewParams.width / 2;
                dragImageViewParams.y = downRawY - dragImageViewParams.height / 2;
                // FLAG_NOT_TOUCHABLE lets touches pass through the floating window, so the grid
                // keeps receiving the MOVE and UP events that drive the drag.
                dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                dragImageViewParams.format = PixelFormat.TRANSLUCENT;
                dragImageViewParams.windowAnimations = 0;// animation
                // Clears an image left from a drag that never got UP or CANCEL before adding it
                // again.
                if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
                    windowManager.removeView(dragImageView);
                    dragImageView.setTag(DRAG_IMG_NOT_SHOW);
                }
                dragImageView.setImageBitmap(bm);
                windowManager.addView(dragImageView, dragImageViewParams);
                dragImageView.setTag(DRAG_IMG_SHOW);
                isViewOnDrag = true;
                ((SelectedClassifyAdapter) getAdapter()).setSelectedPosition(arg2);
            }
            // Returning false reports the long click as not handled, leaving the touch stream to
            // the grid.
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the down point is kept here; dragging starts later from the long-click listener.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downRawX = (int) ev.getRawX();
            downRawY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isViewOnDrag) {
            Log.i(LOG_TAG, ev.getRawX() + " " + ev.getRawY());
            // Centres the image on the finger using the image view's laid-out size, which is the
            // scaled window size.
            dragImageViewParams.x = (int) (ev.getRawX() - dragImageView.getWidth() / 2);
            dragImageViewParams.y = (int) (ev.getRawY() - dragImageView.getHeight() / 2);
            windowManager.updateViewLayout(dragImageView, dragImageViewParams);

            // The window is placed with raw screen coordinates, but pointToPosition needs
            // coordinates local to this view.
            int curPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Dragging from 5 over 7 calls moveItem(5, 7) and sets the tracked position to 7;
            // further moves over 7 do nothing until another cell is reached.
            if (curPosition != AdapterView.INVALID_POSITION && curPosition != preDraggedOverPositon && curPosition > 3) {
                ((SelectedClassifyAdapter) getAdapter()).moveItem(preDraggedOverPositon, curPosition);
                preDraggedOverPositon = curPosition;
            }
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && isViewOnDrag) {
            ((SelectedClassifyAdapter) getAdapter()).clearSelection();
            // Detaches the image only if it is still attached, then ends the drag so later moves
            // are ignored.
            if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
                windowManager.removeView(dragImageView);
                dragImageView.setTag(DRAG_IMG_NOT_SHOW);
            }
            isViewOnDrag = false;
        }
        // The superclass still receives every event, so normal scrolling and item clicks go on
        // alongside the drag.
        return super.onTouchEvent(ev);
    }

}
