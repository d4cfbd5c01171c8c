/*
 * Shows a swipeable gallery of zoomable photos, where each entry is either an ImageArray or a
 * plain URL string. Each page first shows a local default picture. A Fresco controller then loads
 * the real image and, once it arrives, passes the decoded size to the PhotoDraweeView. Taps are
 * forwarded to the OnPhotoClickListener with the page position. savePhoto writes the cached bitmap
 * for a position to the app's picture folder.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.ImageArray;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.photoDraweeView.PhotoDraweeView;

import java.io.Serializable;
import java.util.List;

public class PhotoViewAdapter extends PagerAdapter {
    private List<Serializable> images;
    private LayoutInflater inflater;
    private Context context;
    private OnPhotoClickListener listener;
    /**
     * Fixed in the constructor from the list size, so adding or removing images afterwards does
     * not change what getCount reports; a null or empty list leaves it at 0.
     */
    private int count = 0;

    public PhotoViewAdapter(Context context, List<Serializable> images, OnPhotoClickListener listener) {
        super();
        this.context = context;
        this.images = images;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (images != null && images.size() > 0) {
            count = images.size();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.single_photoview_activity, container, false);
        final PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.pv);
        // Shows a white default picture in the view until the real image is set.
        FrescoHelper.loadResource(R.drawable.default_pic_white, photoView);
        Button saveButton = (Button) view.findViewById(R.id.bt_save);
        // The layout's save button is hidden on every page; saving a photo goes through savePhoto.
        saveButton.setVisibility(View.GONE);
        Serializable image = images.get(position);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position);
            }
        });

        // setOldController hands the view's current controller to the builder so Fresco can reuse
        // it rather than allocate a fresh one.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(getImageUrl(image))).setOldController(photoView.getController());
        controller.setControllerListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // The untyped callback delivers an Object, so it is cast to ImageInfo and passed
                // to the typed helper below.
                onFinalImageSetInfo(id, (ImageInfo) imageInfo, animatable);

            }

            public void onFinalImageSetInfo(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // Without image info there are no dimensions, so the view is left as it is.
                if (imageInfo == null)
                    return;
                // Hands the decoded width and height to the zoomable view.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        FrescoHelper.setControllerFromBuilder(photoView, controller);
        container.addView(view, 0);
        return view;
    }

    /**
     * Returns the ImageArray's picture URL, the string itself, or null for any other type.
     */
    private String getImageUrl(Serializable image) {
        String url = null;
        if (image instanceof ImageArray) {
            url = ((ImageArray) image).getStrPicUrl();
        } else if (image instanceof String) {
            url = (String) image;
        }
        return url;
    }


    public void savePhoto(int position) {
        // Uses the same URL as the display path to look up the cached bitmap; a null result means
        // it is not available yet, and the user is asked to wait instead.
        Bitmap bitmap = FrescoHelper.getCachedBitmap(getImageUrl(images.get(position)));
        if (bitmap == null) {
            ToastUtil.showToast(context,context.getString(R.string.wait_photo));
            return;
        }
        // The file name is the current time in milliseconds plus ".jpg", so each save gets a new
        // name unless two saves land in the same millisecond.
        BitmapUtils.saveBitmapToFile(bitmap, StoragePaths.getPicturePath(context) + "/"
                + System.currentTimeMillis() + ".jpg");
        ToastUtil.showToast(context,context.getString(R.string.photo_save_success));
    }

    public interface OnPhotoClickListener {
        public void onPhotoClick(int position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
