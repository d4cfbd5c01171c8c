/*
 * Lets the user place a photo inside one of three postcard templates and pass the composed image
 * on. createView reads the screen size, sets up the top bar and adds a pre-draw listener to the
 * content layout. layoutTemplate builds the template chosen by the template_key argument, rotates
 * it 90 degrees and sizes it to a fixed 0.625 ratio. A captured or picked photo is compressed into
 * templateFile and loaded back through ImageLoader, and BitmapScaleListener scales it to cover the
 * template background. The next button snapshots the template into the same file and opens the
 * send-word fragment with that file's path.
 */
package com.lanvinex.miracle.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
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

public class PostCardEditTempFragment extends AbstractFragment {

    private AbsTemplateView templateView;
    private CameraDialog cameraDialog;
    private ImageView backgroundImage;
    private View addButton;
    private Button backButton, nextButton;
    private TextView titleView;
    /**
     * baseWidth becomes the screen width in createView. maxHeight starts at 0 and caps the
     * template's long side in layoutTemplate, so it needs a positive value before layoutTemplate
     * runs; with 0, both width and height come out as 0.
     */
    private int baseWidth = 0;
    int maxHeight = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    LinearLayout contentLayout;

    /**
     * One file serves as the camera output, the compressed gallery pick and the final snapshot, so
     * each step overwrites the previous image.
     */
    private File templateFile;
    private PhotoViewAttacher photoViewAttacher;
    private ImageLoader imageLoader;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.post_card_edit_template_fragment, container, false);
        MiracleApp app = (MiracleApp) getActivity().getApplication();
        screenWidth = app.getScreenWidth();
        screenHeight = app.getScreenHeight();
        baseWidth = screenWidth;
        templateFile = new File(StorageUtil.getStorageDir(context), "template_file.jpg");
        imageLoader = ImageLoader.getInstance();
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_pc_edit_template_content);
        backButton = (Button) rootView.findViewById(R.id.bt_top_bar_back);
        nextButton = (Button) rootView.findViewById(R.id.bt_top_bar_right);
        titleView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
        addButton = rootView.findViewById(R.id.iv_pc_edit_template_add);
        titleView.setText(getResources().getString(R.string.post_card_title_template_edit));
        nextButton.setText(getResources().getString(R.string.next));
        nextButton.setVisibility(View.VISIBLE);

        // A pre-draw listener runs after contentLayout has been measured and laid out, but before
        // the first draw.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));

        return rootView;
    }

    /**
     * 创建模板视图
     */
    private AbsTemplateView createTemplateView() {
        AbsTemplateView view = null;
        // Only keys 1, 2 and 3 produce a view. For any other key, view and backgroundImage stay
        // null and the calls below throw.
        switch (arguments.getInt("template_key")) {
            case 1:
                view = new TemplateOne(getActivity().getApplication());
                // backgroundImage is taken from the chosen template, so the zoom attacher and the
                // scaling listener both act on the photo area inside it.
                backgroundImage = (ImageView) view.findViewById(R.id.iv_pc_template_one_bg);
                break;
            case 2:
                view = new TemplateTwo(getActivity().getApplication());
                backgroundImage = (ImageView) view.findViewById(R.id.iv_pc_template_two_bg);
                break;
            case 3:
                view = new TemplateThree(getActivity().getApplication());
                backgroundImage = (ImageView) view.findViewById(R.id.iv_pc_template_three_bg);
                break;
        }

        // PhotoViewAttacher adds pan and zoom to the background. Allowing the parent to intercept
        // at the edge passes the drag on once the image is scrolled to its border.
        photoViewAttacher = new PhotoViewAttacher(backgroundImage);
        photoViewAttacher.setAllowParentInterceptOnEdge(true);
        view.setRotation(90);
        return view;
    }

    final void layoutTemplate() {
        templateView = createTemplateView();
        contentLayout.addView(templateView);
        // 模板旋转了90度，宽高互换
        int height = baseWidth;
        // Height starts at the screen width and width is height / 0.625, that is 1.6 times the
        // height. For example, baseWidth 720 gives height 720 and width 1152. If that width
        // exceeds maxHeight, say 1000, the width becomes 1000 and the height 625, keeping the same
        // ratio.
        int width = (int) (height / 0.625f);
        if (width > maxHeight) {
            height = (int) (maxHeight * 0.625f);
            width = maxHeight;
        }

        // The params are read after addView, so they are the ones contentLayout assigned when the
        // view was added.
        ViewGroup.LayoutParams params = templateView.getLayoutParams();
        params.width = width;
        params.height = height;
        templateView.setLayoutParams(params);
    }

    @Override
    public void initViews() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back: {
                goBack();
                break;
            }
            case R.id.iv_pc_edit_template_add: {
                showCameraDialog();
                break;
            }
            case R.id.bt_top_bar_right: {
                // The snapshot is written before the next fragment is added, because that fragment
                // receives only the file path.
                saveCroppedImage();
                goToSendWord();
                break;
            }
        }
    }

    /**
     * 用相机拍照
     */
    public boolean openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(templateFile));
            // Request code 5 marks camera results in onActivityResult. The camera writes straight
            // into templateFile through EXTRA_OUTPUT, so the result intent is not read for this
            // code.
            startActivityForResult(intent, 5);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从相册选择图片
     */
    public boolean openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 6 marks gallery results in onActivityResult.
            startActivityForResult(intent, 6);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context, R.string.do_gallery_get_pic_fail);
        }
        return false;
    }

    /**
     * 保存截图到templateFile
     */
    private void saveCroppedImage() {
        // The rendered bitmap is saved and then recycled, because this method does not use it
        // again.
        Bitmap bitmap = templateView.getBitmap();
        ImageUtil.saveBitmap(bitmap, templateFile.getAbsolutePath());
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * 跳到发送文字页面
     */
    private void goToSendWord() {
        Fragment fragment = new PostCardSendWordFragment();
        Bundle args = new Bundle();
        args.putString("post_img", templateFile.getAbsolutePath());
        fragment.setArguments(args);
        addFragment(fragment, R.id.fm_post_card_content);
    }

    private void showCameraDialog() {
        // The dialog and its listener are built once and reused; the isShowing check keeps
        // repeated taps from showing it twice.
        if (cameraDialog == null) {
            cameraDialog = new CameraDialog(getActivity());
            cameraDialog.setOnCameraDialogClick(new CameraItemListener());
        }
        if (!cameraDialog.isShowing()) {
            cameraDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            String filePath = null;
            if (requestCode == 6 && data != null) {// 相册
                Uri uri = data.getData();
                // A content uri is resolved to a file path through the DATA column, and any other
                // scheme uses the uri path directly. If the query throws, filePath stays null and
                // the toast below is shown.
                if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    context.getContentResolver();
                    try {
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        filePath = cursor.getString(column_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    filePath = data.getData().getPath();
                }
                if (filePath == null) {
                    ToastUtil.show(context, R.string.do_gallery_get_pic_fail);
                    return;
                }
                // The picked file is the source and templateFile the destination, so both branches
                // end up loading the same path.
                ImageUtil.compressImage(filePath, templateFile.getAbsolutePath());
                String uriString = Uri.fromFile(templateFile).toString();
                imageLoader.loadImage(uriString, new BitmapScaleListener());
            } else if (requestCode == 5) {// 拍照
                filePath = templateFile.getAbsolutePath();
                // For the camera, source and destination are the same file, so the capture is
                // compressed in place.
                ImageUtil.compressImage(filePath, filePath);
                String uriString = Uri.fromFile(templateFile).toString();
                imageLoader.loadImage(uriString, new BitmapScaleListener());
            }
        }
    }

    /**
     * Each guarded field is released and then set to null, so a second call skips those steps.
     */
    @Override
    public void releaseResources() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (templateView != null) {
            templateView.removeAllViews();
            templateView = null;
        }
        if (addButton != null) {
            addButton.setOnClickListener(null);
            addButton = null;
        }
        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
            nextButton = null;
        }
        if (photoViewAttacher != null) {
            photoViewAttacher.cleanup();
            photoViewAttacher = null;
        }
        titleView = null;
        backgroundImage = null;
        imageLoader = null;
    }

    /**
     * Starts the chosen image source and then cancels the dialog in every case, even when starting
     * the source fails.
     */
    private class CameraItemListener implements CameraDialog.OnCameraDialogClick {

        @Override
        public void onClick(CameraDialog.CameraItem item) {
            switch (item) {
                case Photo:
                    openCamera();
                    break;

                case Camera:
                    openGallery();
                    break;

            }
            cameraDialog.cancel();
        }

    }

    private class BitmapScaleListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.d("Tag", loadedImage.getWidth() + "---h" + loadedImage.getHeight());
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            int toWidth = backgroundImage.getWidth();
            int toHeight = backgroundImage.getHeight();
            float scale = 1;
            if (width < toWidth && height > toHeight) {
                scale = (float) toWidth / width;
            } else if (height <= toHeight && width > toWidth) {
                scale = (float) toHeight / height;
            } else if ((width < toWidth && height <= toHeight) || 
                    (width > toWidth && height >= toHeight) || 
                    (width == toWidth && height > toHeight)) {
                scale = Math.max((float) toWidth / width, (float) toHeight / height);
            }
            // The compound assignment casts back to int and truncates, so 333 * 1.5 = 499.5
            // becomes 499.
            width *= scale;
            height *= scale;
            Bitmap scaled = Bitmap.createScaledBitmap(loadedImage, width, height, false);
            // createScaledBitmap can return the source bitmap itself when the size is unchanged,
            // so the source is recycled only when a new bitmap was created.
            if (scaled != loadedImage) {
                loadedImage.recycle();
            }
            backgroundImage.setImageBitmap(scaled);
        }

    }
}
