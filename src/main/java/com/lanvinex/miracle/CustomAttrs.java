/*
 * Gives selected generated resource ids fixed field names, so they can be looked up by name.
 */
package com.lanvinex.miracle;

/**
 * 按名称引用的资源
 */
public final class CustomAttrs {

    /**
     * LabelEditText的自定义属性
     */
    public static final class LabelEditTextAttrs {
        /**
         * Holds the same array object as R, not a copy.
         */
        public static final int[] labelEdittext = R.styleable.labelEdittext;
    }

    /**
     * 引导页图片, GuideActivity按名称item_guide_N反射读取
     */
    public static final class GuideDrawables {
        public static final int item_guide_0 = R.drawable.item_guide_0;
        public static final int item_guide_1 = R.drawable.item_guide_1;
        public static final int item_guide_2 = R.drawable.item_guide_2;
    }
}
