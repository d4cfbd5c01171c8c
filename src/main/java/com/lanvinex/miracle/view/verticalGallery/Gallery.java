/*
 * Vertical image carousel that cycles through a list of image URIs with two circular Fresco views
 * and a shadow overlay. setImgList stores the list and builds the three children. The rest
 * overrides SmoothViewGroup hooks, reading its fields mWidth, mHeight, mSmoothMarginTop and
 * mRepeatTimes. onLayout uses isOddCircle to choose which image view sits in the visible slot and
 * which sits one height below. doAnim fades the shadow and asks for a new layout. doAnimFinish
 * loads the next image into one of the two views.
 */
package com.lanvinex.miracle.view.verticalGallery;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class Gallery extends SmoothViewGroup {

    /**
     * It starts empty, so initView does nothing until setImgList supplies items.
     */
    private List<String> mImgList = new ArrayList<>();
    /**
     * The two views swap between the visible slot and the slot below, so only two image views are
     * ever created.
     */
    private SimpleDraweeView[] draweeView = new SimpleDraweeView[2];

    private View mShadowView;

    public Gallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Gallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initView() {
        // An empty list would make the modulo in getImgPath divide by zero, so no children are
        // built.
        if (mImgList.size() == 0) {
            return;
        }
        removeAllViews();
        // One params object of mWidth by mHeight is shared by all three children.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mWidth, mHeight);
        for (int i = 0; i < draweeView.length; i++) {
            draweeView[i] = new SimpleDraweeView(getContext());
            addViewInLayout(draweeView[i], -1, params, true);
            // The views start on images 0 and 1, wrapped by getImgPath; with a one-image list both
            // show the same image.
            Uri uri = Uri.parse(getImgPath(i));
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setRoundingParams(RoundingParams.asCircle()).build();
            draweeView[i].setHierarchy(hierarchy);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).build();
            draweeView[i].setController(controller);
        }

        mShadowView = new View(getContext());
        mShadowView.setBackgroundColor(Color.parseColor("#00000000"));
        mShadowView.setAlpha(0f);
        // The shadow is added last, so it is child index 2 and is drawn above both images.
        addViewInLayout(mShadowView, -1, params, true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            int childLeft = 0;
            int childTop = 0;
            View childAt = getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) childAt.getLayoutParams();
            // 两张图片交替排在可见位置和其下方
            if (isOddCircle()) {
                if (i == 1) {
                    childLeft = layoutParams.leftMargin;
                    childTop = mSmoothMarginTop + mHeight;
                } else if (i == 0) {
                    childLeft = layoutParams.leftMargin;
                    childTop = mSmoothMarginTop;
                }
            } else {
                if (i == 0) {
                    childLeft = layoutParams.leftMargin;
                    childTop = mSmoothMarginTop + mHeight;
                } else if (i == 1) {
                    childLeft = layoutParams.leftMargin;
                    childTop = mSmoothMarginTop;
                }
            }
            // The shadow always takes the lower slot, covering whichever image is below.
            if (i == 2) {
                childLeft = layoutParams.leftMargin;
                childTop = mSmoothMarginTop + mHeight;
            }
            childAt.layout(childLeft, childTop, childLeft + mWidth, childTop + mHeight);
        }
    }

    @Override
    protected void doAnimFinish() {
        Uri uri;
        GenericDraweeHierarchy hierarchy;
        AbstractDraweeController controller;
        // This refills view 0 when isOddCircle is true and view 1 otherwise. With 3 images and
        // mRepeatTimes 4, index 5 % 3 = 2 picks the third image.
        if (isOddCircle()) {
            uri = Uri.parse(getImgPath(mRepeatTimes + 1));
            hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setRoundingParams(RoundingParams.asCircle()).build();
            draweeView[0].setHierarchy(hierarchy);
            controller = Fresco.newDraweeControllerBuilder().setUri(uri).build();
            draweeView[0].setController(controller);
        } else {
            uri = Uri.parse(getImgPath(mRepeatTimes + 1));
            hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setRoundingParams(RoundingParams.asCircle()).build();
            draweeView[1].setHierarchy(hierarchy);
            controller = Fresco.newDraweeControllerBuilder().setUri(uri).build();
            draweeView[1].setController(controller);
        }
        // The shadow resets to invisible once the step ends.
        mShadowView.setAlpha(0f);
    }

    @Override
    protected void doAnim() {
        // The alpha is 1 - (-margin / height): with mHeight 300, a margin of 0 gives 1, -75 gives
        // 0.75 and -300 gives 0. requestLayout makes onLayout reposition the children by the new
        // margin.
        mShadowView.setAlpha(1f - (float) -mSmoothMarginTop / (float) mHeight);
        requestLayout();
    }

    public void setImgList(List<String> list) {
        mImgList = list;
        // Replacing the list rebuilds all children at once.
        initView();
    }

    private String getImgPath(int index) {
        // The modulo wraps any growing index back into the list, so the images loop. The list must
        // not be empty.
        index = index % mImgList.size();
        return mImgList.get(index);
    }
}
