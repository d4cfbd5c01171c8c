/*
 * Holds a watermark's picture size, set through setPictureSize, with fixed margins of 14 and two
 * corner constants, RIGHTTOP and RIGHTBOTTOM.
 */
package com.duanqu.qupai.stage.template;

public class Watermark {

    public static final String TAG = "Watermark";
    public static final int MarginWidth = 14;
    public static final int MarginHeight = 14;
    private int _PictureWidth;
    private int _PictureHeight;
    public static final int RIGHTTOP = 1;
    public static final int RIGHTBOTTOM = 2;

    public Watermark() {

    }

    /**
     * No checks are made; zero or negative sizes are stored as given.
     */
    public void setPictureSize(int width, int height) {
        _PictureWidth = width;
        _PictureHeight = height;
    }

    public int getPictureWidth() {
        return _PictureWidth;
    }

    public int getPictureHeight() {
        return _PictureHeight;
    }
}
