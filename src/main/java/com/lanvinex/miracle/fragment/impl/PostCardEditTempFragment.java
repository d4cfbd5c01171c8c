/*
 * Lets the user put a photo into a postcard template and passes the finished card on to the next
 * step. createContentView reads the screen size, picks one file that holds both the picked photo
 * and the rendered card, and registers a pre-draw listener on the content layout. layoutTemplate
 * builds and sizes the template chosen by the bundle's "template_key". The add button opens a
 * dialog that starts the camera or the gallery, and onActivityResult writes the picture into the
 * shared file and loads it. ScaleImageListener then scales it onto the template background, and
 * the next button renders the template into that same file and opens PostCardSendWordFragment with
 * its path.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.util.ImageUtil;
import com.lanvinex.miracle.util.StorageUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.AbsTemplateView;
import com.lanvinex.miracle.view.CameraDialog;
import com.lanvinex.miracle.view.TemplateOne;
import com.lanvinex.miracle.view.TemplateThree;
import com.lanvinex.miracle.view.TemplateTwo;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 这是明信片编辑界面
 *
 */
public class PostCardEditTempFragment extends AbstractFragment {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int REQUEST_CODE_CAMERA = 5;
    private static final int REQUEST_CODE_GALLERY = 6;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private View addButton;
    private Button backButton;
    private Button nextButton;
    private TextView titleText;

    LinearLayout contentLayout;
    /**
     * Upper limit for the template's unrotated width; layoutTemplate clamps to it, so it must be
     * set above zero before that runs.
     */
    int maxHeight = 0;
    /**
     * Preferred template height, set to the screen width because the template is shown rotated 90
     * degrees.
     */
    private int baseHeight = 0;
    private AbsTemplateView templateView;
    private ImageView templateBg;
    private PhotoViewAttacher photoAttacher;

    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Shared file: camera output, processed gallery image and, after saveTemplate, the rendered
     * postcard all use this path.
     */
    private File tempFile;
    private ImageLoader imageLoader;
    private CameraDialog cameraDialog;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.post_card_edit_template_fragment, container, false);
        final MiracleApp app = (MiracleApp) getActivity().getApplication();
        screenWidth = app.getScreenWidth();
        screenHeight = app.getScreenHeight();
        baseHeight = screenWidth;
        tempFile = new File(StorageUtil.getStorageDir(mContext), "template_file.jpg");
        imageLoader = ImageLoader.getInstance();
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_pc_edit_template_content);
        // 顶部标题栏
        backButton = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        nextButton = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        titleText = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        addButton = contentView.findViewById(R.id.iv_pc_edit_template_add);

        titleText.setText(getResources().getString(R.string.post_card_title_template_edit));
        setPageFunction(mContext.getResources().getString(R.string.post_card_edit_temp));
        nextButton.setText(getResources().getString(R.string.next));
        nextButton.setVisibility(View.VISIBLE);

        // The listener gets this fragment so it can act on the content layout once that layout has
        // been measured.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new TemplatePreDrawListener(this));
        return contentView;
    }

    /**
     * Chooses the template class from the bundle's "template_key" (1, 2 or 3) and keeps its
     * background ImageView in templateBg. ScaleImageListener later draws into that ImageView. Uses
     * the application context, not the activity.
     */
    private AbsTemplateView createTemplateView(){
        AbsTemplateView absTemplateView = null;
        int type = mBundle.getInt("template_key");
        switch (type){
            case 1:
                absTemplateView = new TemplateOne(getActivity().getApplication());
                templateBg = (ImageView) absTemplateView.findViewById(R.id.iv_pc_template_one_bg);
                break;
            case 2:
                absTemplateView = new TemplateTwo(getActivity().getApplication());
                templateBg = (ImageView) absTemplateView.findViewById(R.id.iv_pc_template_two_bg);
                break;
            case 3:
                absTemplateView = new TemplateThree(getActivity().getApplication());
                templateBg = (ImageView) absTemplateView.findViewById(R.id.iv_pc_template_three_bg);
                break;
        }
        // PhotoViewAttacher lets the user pinch and drag the background photo; allowing parent
        // intercept at the edge hands the touch to the parent once the image is panned to its
        // border.
        photoAttacher = new PhotoViewAttacher(templateBg);
        photoAttacher.setAllowParentInterceptOnEdge(true);
        absTemplateView.setRotation(90f);
        return absTemplateView;
    }

    final void layoutTemplate(){
        templateView = createTemplateView();
        contentLayout.addView(templateView);
        // 模板旋转90度，宽高比 0.625，宽度不超过可用的最大高度
        int height = baseHeight;
        int w;
        w = (int) (height / 0.625F);
        if(w > maxHeight){
            w = maxHeight;
            height = (int) (maxHeight * 0.625F);
        }
        ViewGroup.LayoutParams layoutParams = templateView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = height;
        templateView.setLayoutParams(layoutParams);
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_top_bar_back:
                popBack();
                break;
            case R.id.iv_pc_edit_template_add:
                showCameraDialog();
                break;
            case R.id.bt_top_bar_right:// 点击下一步，保存编辑好的明信片
                // Saving first matters, because the next fragment gets only the file path and
                // reads the rendered card from it.
                saveTemplate();
                openSendWordFragment();
                break;
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera app write the full-size photo straight into tempFile, so the
     * result Intent is not read for the camera case. Returns true only if the activity was
     * started; any exception is logged and false is returned.
     */
    public boolean openCamera(){
        boolean bool = false;
        Intent intent;
        try {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
            bool = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  bool;
    }

    /**
     * Opens a picker over external image media; if no app can handle it, a toast is shown and
     * false is returned.
     */
    public boolean pickFromGallery(){
        boolean bool = false;
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
            bool = true;
        }catch (ActivityNotFoundException e){
            ToastUtil.show(mContext, R.string.do_gallery_get_pic_fail);
        }

        return bool;
    }

    /**
     * Overwrites tempFile, which until now held the source photo, with a bitmap of the whole
     * template. The bitmap is recycled after writing to free its pixel memory.
     */
    private void saveTemplate(){
        final Bitmap bitmap = templateView.saveBitmap();
        ImageUtil.saveBitmap(bitmap, tempFile.getAbsolutePath());
        if(bitmap != null){
            bitmap.recycle();
        }
    }

    private void openSendWordFragment(){
        final Fragment fragment = new PostCardSendWordFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("post_img", tempFile.getAbsolutePath());
        fragment.setArguments(bundle);
        addFragment(fragment, R.id.fm_post_card_content);
    }

    /**
     * The dialog is created once and reused; the isShowing check stops a second tap from showing
     * it twice.
     */
    private void showCameraDialog(){
        if(cameraDialog == null){
            cameraDialog = new CameraDialog(getActivity());
            cameraDialog.setOnCameraDialogClick(new CameraItemListener());
        }
        if(!cameraDialog.isShowing()){
            cameraDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the template unchanged.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        if (requestCode == REQUEST_CODE_GALLERY && data != null){
            Uri uri = data.getData();
            String filePath = null;
            // A content URI does not give a file path directly, so the DATA column is queried and
            // read from the first row. Any failure there shows the gallery error toast and ends
            // handling.
            if(uri.getScheme().equals("content")){
                mContext.getContentResolver();
                try{
                    String column = MediaStore.Images.Media.DATA;
                    String[] selectionArgs = {column};
                    Cursor cursor = getActivity().managedQuery(uri, selectionArgs, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(column);
                    cursor.moveToFirst();
                    filePath = cursor.getString(column_index);
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.show(mContext, R.string.do_gallery_get_pic_fail);
                    return;
                }
            }else{
                filePath = data.getData().getPath();
            }
            // The gallery picture is processed into tempFile, so the original file is left alone.
            // Both branches then load the same tempFile URL.
            ImageUtil.processImage(filePath, tempFile.getAbsolutePath());
            String url = Uri.fromFile(tempFile).toString();
            imageLoader.loadImage(url, new ScaleImageListener());
        }else if(requestCode == REQUEST_CODE_CAMERA){
            String filePath = tempFile.getAbsolutePath();
            // For the camera, source and destination are the same file, so the photo is processed
            // in place.
            ImageUtil.processImage(filePath, filePath);
            String url = Uri.fromFile(tempFile).toString();
            imageLoader.loadImage(url, new ScaleImageListener());
        }
    }

    @Override
    public void releaseViews() {
        // Drops view references and listeners so the fragment does not keep its views alive after
        // they are released. cleanup detaches the photo zoom handler from its ImageView.
        if(contentLayout != null){
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if(templateView != null){
            templateView.removeAllViews();
            templateView = null;
        }
        if(addButton != null){
            addButton.setOnClickListener(null);
            addButton = null;
        }
        if(backButton != null){
            backButton.setOnClickListener(null);
            backButton = null;
        }
        if(nextButton != null){
            nextButton.setOnClickListener(null);
            nextButton = null;
        }
        if(photoAttacher != null){
            photoAttacher.cleanup();
            photoAttacher = null;
        }
        titleText = null;
        templateBg = null;
        imageLoader = null;
    }

    private class CameraItemListener implements CameraDialog.OnCameraDialogClick{

        @Override
        public void onClick(CameraDialog.CameraItem item) {
            switch (item){
                case Photo:
                    openCamera();
                    break;
                case Camera:
                    pickFromGallery();
                    break;
            }
            // The dialog is closed after either choice, whether or not the activity started.
            cameraDialog.cancel();
        }
    }

    /**
     * Scales the loaded bitmap so that it covers the template background and writes the result
     * into templateBg.
     */
    private class ScaleImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            Log.d("Tag", bitmap.getWidth() + "---h" + bitmap.getHeight());
            float scale;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            final int templateWidth = templateBg.getWidth();
            final int templateHeight = templateBg.getHeight();

            // Worked examples with a 400x250 background: 300x500 is narrower, so it scales by
            // 400/300 to 400x666. 800x200 is shorter, so it scales by 250/200 to 1000x250.
            if(bitmapWidth < templateWidth && bitmapHeight > templateHeight){
                scale = (float) templateWidth / bitmapWidth;
            }else if(bitmapHeight <= templateHeight && bitmapWidth > templateWidth){
                scale = (float) templateHeight / bitmapHeight;
            }else if((bitmapWidth < templateWidth && bitmapHeight <= templateHeight) || (bitmapWidth > templateWidth && bitmapHeight >= templateHeight)
                    || (bitmapWidth == templateWidth && bitmapHeight > templateHeight)){
                float xSc = (float) templateWidth / bitmapWidth;
                float ySc = (float) templateHeight / bitmapHeight;
                scale = Math.max(xSc, ySc);
            }else{
                // Reached only when the width equals the background width and the height is not
                // greater, such as 400x200, which stays unscaled.
                scale = 1.0f;
            }
            // The compound assignment truncates the scaled sizes back to int.
            bitmapWidth *= scale;
            bitmapHeight *= scale;

            final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
            // createScaledBitmap can return the same object when the size does not change, so the
            // source is recycled only when a new bitmap was made.
            if(newBitmap != bitmap){
                bitmap.recycle();
            }
            templateBg.setImageBitmap(newBitmap);
        }
    }
}
