/*
 * Maps a blur radius to beauty settings in steps of 16.
 */
package com.duanqu.qupai.render;

public class BeautyUtils {

    private static final int[] mBlurRadius2Level = new int[]{1, 1, 2, 3, 3, 3, 4};

    /**
     * For example, 40 gives index 2 and result 2, 96 and above give 4, and negatives give 1.
     */
    public static int getBeautyRadius(int mBlurRadius) {
        int index = mBlurRadius / 16;
        if (index > 6) {
            index = 6;
        }
        if (index > 6) {
            return mBlurRadius2Level[6];
        } else if (index < 0) {
            return mBlurRadius2Level[0];
        } else {
            return mBlurRadius2Level[index];
        }
    }

    /**
     * For example, 40 gives 3, 96 and above give 7, and negatives give 1.
     */
    public static int getBeautyLevel(int mBlurRadius) {
        int level = mBlurRadius / 16 + 1;
        if (level < 1) {
            return 1;
        } else if (level > 7) {
            return 7;
        } else {
            return level;
        }
    }

}
