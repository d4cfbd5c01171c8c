/*
 * Shows one zoomable image from the URL in EXTRA_IMAGE_URL and lets the user save it. initData
 * builds a Fresco request whose postprocessor keeps the processed bitmap in a field. It also
 * attaches a controller listener that passes the final image's width and height to the zoom view.
 * The save click writes that bitmap to the picture directory once it exists. A missing or empty
 * URL finishes the activity, and a tap on the image closes it.
 */
package com.lanvinex.miracle.ui.main;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.photoDraweeView.PhotoDraweeView;


public class SinglePhotoViewActivity extends BaseUMActivity implements View.OnClickListener,ViewInitializer{

    public static final String EXTRA_IMAGE_URL = "photo_view_imageurl";

    private Button saveButton;
    private PhotoDraweeView photoView;
    private String imageUrl;
    private Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_photoview_activity);
        setPageFunction(getResources().getString(R.string.photo_view_page));
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        photoView = (PhotoDraweeView) findViewById(R.id.pv);
        saveButton = (Button) findViewById(R.id.bt_save);

        setListener();
    }

    @Override
    public void initData() {
        // finish() only schedules the close, so execution continues after it. With no extra,
        // imageUrl stays null and the check below returns before any request is built.
        if(getIntent().hasExtra(EXTRA_IMAGE_URL)){
            imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        }else{
            finish();
        }

        if(imageUrl==null|| TextUtils.isEmpty(imageUrl)){
            finish();
            return;
        }

        // The postprocessor stores the processed bitmap for the save button; until it has run,
        // bitmap stays null.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setPostprocessor(new BasePostprocessor() {
                    @Override
                    public void process(Bitmap bitmap) {
                        super.process(bitmap);
                        SinglePhotoViewActivity.this.bitmap = bitmap;
                    }
                })
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setUri(Uri.parse(imageUrl));
        // Passing the current controller lets Fresco reuse it instead of building a fresh one.
        controllerBuilder.setOldController(photoView.getController());
        controllerBuilder.setImageRequest(imageRequest);
        controllerBuilder.setControllerListener(new BaseControllerListener(){
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // The final image's width and height go to photoView.update so zooming fits the
                // real image; a null imageInfo is skipped.
                updateImageSize(id, (ImageInfo)imageInfo, animatable);
            }

            public void updateImageSize(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (imageInfo == null) {
                    return;
                }
                photoView.update(imageInfo.getWidth(),imageInfo.getHeight());
            }

        });
        FrescoHelper.setControllerFromBuilder(photoView,controllerBuilder);

    }

    @Override
    public void setListener() {
        photoView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.pv:
                finish();
                break;
            case R.id.bt_save:
                // Saving before the postprocessor has run only shows a wait message.
                if(bitmap==null){
                    ToastUtil.showToast(this,getString(R.string.wait_photo));
                }else{
                    String fileName = StoragePaths.getPicturePath(this);
                    // Files are named by the current time in milliseconds plus .jpg in the picture
                    // directory, so repeated saves do not overwrite each other unless they fall in
                    // the same millisecond.
                    fileName += "/" + System.currentTimeMillis() + ".jpg";
                    BitmapUtils.saveBitmapToFile(bitmap, fileName);
                    ToastUtil.showToast(this,getString(R.string.photo_save_success));
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        photoView = null;
        saveButton = null;
        imageUrl = null;
        bitmap =null;
        super.onDestroy();
    }
}
