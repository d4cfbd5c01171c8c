package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager with dots of the coupon detail screen: one page per coupon, no auto scroll.
 */
public class CouponViewPagerIndicator extends ViewPagerIndicator {

    public CouponViewPagerIndicator(Context context) {
        super(context);
    }

    public CouponViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
