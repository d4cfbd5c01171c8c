/*
 * Bottom-anchored dialog with camera, photo-album and cancel text buttons. During the BaseDialog
 * constructor, createView inflates the layout, fills the window width and binds the buttons, then
 * setOnListener makes this their click handler. Camera and album taps go to the OnDialogBtnClick
 * passed to the constructor, and cancel dismisses the dialog.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvinex.miracle.R;

public class CameraBaseDialog extends BaseDialog implements View.OnClickListener {
    private OnDialogBtnClick listener;

    public TextView cameraLl;

    public TextView photoLl;

    public TextView defaultLl;

    public TextView cancelBtn;

    public CameraBaseDialog(Context context, OnDialogBtnClick listener) {
        super(context, R.style.OpennesDialog);
        // Assigned after super returns, when createView and setOnListener have already run, so
        // neither can use it; only onClick reads it.
        this.listener = listener;
    }

    @Override
    public View createView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list_camera_layout, null);
        setContentView(v);

        Window window = getWindow();
        // Dialog的宽度
        WindowManager.LayoutParams lp2 = window.getAttributes();
        // 设置宽度
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置位置在底部
        window.setGravity(Gravity.BOTTOM);
        // 设置动画
        window.setWindowAnimations(R.style.AnimViewshow);

        // Writes the attributes back so the full-width setting takes effect.
        window.setAttributes(lp2);

        // These fields have no initializers, so the values set here survive the subclass's field
        // initialization.
        cameraLl = (TextView) v.findViewById(R.id.get_pic_camera);
        photoLl = (TextView) v.findViewById(R.id.get_pic_photo_album);
        cancelBtn = (TextView) v.findViewById(R.id.cancel_btn);
        return v;
    }

    @Override
    public void setOnListener() {
        cameraLl.setOnClickListener(this);
        photoLl.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private OnCameraDialogClick dialogClick;

    public void setOnCameraDialogClick(OnCameraDialogClick click) {
        this.dialogClick = click;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_pic_camera:
                // Neither this branch nor the album branch dismisses the dialog.
                listener.onCamera();
                break;
            case R.id.get_pic_photo_album:
                listener.onPhotoAlbum();
                break;
            case R.id.cancel_btn:
                // The only button that closes the dialog from here.
                this.dismiss();
                break;
        }
    }


    public enum CameraItem {
        Photo,

        Camera,

        Default,

        Cancle
    }

    public interface OnCameraDialogClick {
        public void onClick(CameraItem item);
    }

    /**
     * 用于判断使用相机,本地,使用默认
     */
    public interface OnDialogBtnClick {

        /**
         * 用户点击相机
         */
        void onCamera();


        /**
         * 点击相册
         */
        void onPhotoAlbum();


        /**
         * 点击使用默认
         */
        void onDefault();
    }

}
