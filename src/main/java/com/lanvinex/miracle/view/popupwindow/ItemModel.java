package com.lanvinex.miracle.view.popupwindow;

/**
 * One row of a TopBarPopupWindow: its text and the drawable shown beside it (0 for none).
 */
public class ItemModel {

    private String contentStr;
    private int imageUrlResId;

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public int getImageUrlResId() {
        return imageUrlResId;
    }

    public void setImageUrlResId(int imageUrlResId) {
        this.imageUrlResId = imageUrlResId;
    }
}
