package com.lanvinex.miracle.view.verticalGallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round picture and its title in one row; each startSmooth() rolls the picture up to the next
 * entry and shows that entry's title, wrapping around at the end.
 */
public class GalleryView extends LinearLayout {

    private final Gallery gallery;
    private final TextView titleText;
    private final List<GalleryEntity> entities = new ArrayList<>();

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        gallery = new Gallery(context, null);
        addView(gallery, new LayoutParams(size, size));
        titleText = new TextView(context);
        titleText.setSingleLine();
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = size / 4;
        addView(titleText, titleParams);
    }

    public void addGalleryData(List<GalleryEntity> data) {
        entities.clear();
        entities.addAll(data);
        List<String> urls = new ArrayList<>();
        for (GalleryEntity entity : entities) {
            urls.add(entity.imgUrl);
        }
        // New data starts again from the first entry, shown in the visible slot.
        gallery.mRepeatTimes = 0;
        gallery.setImgList(urls);
        showTitle(0);
    }

    public void startSmooth() {
        // The entry rolling in is the one after the rolls done so far.
        if (!entities.isEmpty() && gallery.startSmooth()) {
            showTitle(gallery.mRepeatTimes + 1);
        }
    }

    private void showTitle(int index) {
        titleText.setText(entities.isEmpty() ? "" : entities.get(index % entities.size()).title);
    }
}
