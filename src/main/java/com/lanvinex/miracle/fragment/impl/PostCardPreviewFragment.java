/*
 * Previews a postcard and uploads it. The recipient fields, template id and image path all come
 * from the fragment arguments. The image is run through BitmapUtils at its own path and then
 * shown. Once the content area is measured, the template region is rotated and sized to fit. The
 * right-hand top button sends everything to "News.addPostCard", showing upload progress. isClick
 * blocks repeat sends while a request runs, and success posts refresh events and closes the
 * activity.
 */
package com.lanvinex.miracle.fragment.impl;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.ClickEvent;
import com.lanvinex.miracle.event.SpeedEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.TreeMap;

public class PostCardPreviewFragment extends SubBasicFragment implements
        View.OnClickListener, ViewInitializer {

    private int nProvince = 0;
    private int nSchool = 0;
    private int nTemplateID = 0;
    private String strName, strContent, strToMobile, strAddress, strImg;
    private File fiImg;

    private TextView btRight;
    private RelativeLayout rlContent;
    private LoadingDialog loadingDialog;
    private View vContent;
    private ImageView iv;
    /**
     * False while an upload is in flight; each request outcome sets it back to true.
     */
    private boolean isClick = true;
    private int contentHeight, contentWidth;
    private static final String TAG = "PostCardPreviewFragment";
    public static PostCardPreviewFragment getInstance(Bundle args) {
        PostCardPreviewFragment f = new PostCardPreviewFragment();
        f.setArguments(args);
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.post_card_preview_fragment, container,
                false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData sets the image on iv, so it needs the views built in onCreateView.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        ((TextView) contentView.findViewById(R.id.tv_top_bar_title)
        ).setText(R.string.post_card_preview);
        setPageFunction(mContext.getResources().getString(
                R.string.post_card_preview_page));
        rlContent = (RelativeLayout) contentView.findViewById(R.id.rl_content_out);
        btRight = (TextView) contentView.findViewById(R.id.tv_top_bar_right);
        btRight.setVisibility(View.VISIBLE);
        iv = (ImageView) contentView.findViewById(R.id.iv);
        // Waits for the first pre-draw so that rlContent has a real measured height. The listener
        // removes itself, so sizing happens once, and returning false cancels that frame so it is
        // redrawn with the new layout params.
        rlContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentHeight = rlContent.getMeasuredHeight();
                initTemplateContent();
                rlContent.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        setListener();
    }

    /**
     * 设置内容区的旋转方向及尺寸（进行适配）
     */
    private void initTemplateContent() {
        vContent = contentView.findViewById(R.id.rl_content);
        // Template 2 turns the region counterclockwise; every other template turns it clockwise.
        if(mBundle.getInt("template_key")==2){
            vContent.setRotation(-90);
        }else {
            vContent.setRotation(90);
        }

        MiracleApp miracleApp = (MiracleApp) getActivity().getApplicationContext();
        // The available width comes from MiracleApp.getStoredScreenWidth().
        contentWidth = MiracleApp.getStoredScreenWidth();

        // Fits a 0.625 width-to-height shape into the area. On a 1080-wide screen the height would
        // be 1728. If contentHeight is 1500, that is too tall, so the size becomes 937 x 1500
        // (1500 * 0.625 = 937.5, truncated).
        float mScale = 0.625f;// 宽与高的比例
        int width = 0, height = 0;
        width = contentWidth;
        height = (int) (contentWidth / mScale);
        if (height > contentHeight) {// 当宽度撑满的时候高度大于内容区的高度，则改为以高度撑满
            width = (int) (contentHeight * mScale);
            height = contentHeight;
        }
        ViewGroup.LayoutParams lp = vContent.getLayoutParams();
        // Width and height are swapped because the view is turned 90 degrees, so its laid-out
        // width becomes its visible height.
        lp.width = height;
        lp.height = width;
        vContent.setLayoutParams(lp);
    }

    @Override
    public void initData() {
        initPassData();
        // BitmapFactory.decodeFile returns null if the path cannot be decoded, which leaves iv
        // with no image.
        iv.setImageBitmap(BitmapFactory.decodeFile(strImg));
    }


    //初始化数据
    private void initPassData() {
        nProvince = mBundle.getInt("post_province");
        nSchool = mBundle.getInt("post_school");
        strName = mBundle.getString("post_name");
        strContent = mBundle.getString("post_content");
        strToMobile = mBundle.getString("post_contact");
        strAddress = mBundle.getString("post_address");
        strImg = mBundle.getString("post_img");
        nTemplateID = mBundle.getInt("template_key");
        // The same path is passed as both arguments, and fiImg is then built from that path.
        BitmapUtils.decodeAndSaveSampled(strImg, strImg);
        fiImg = new File(strImg);
    }

    @Override
    public void setListener() {
        ((Button) contentView.findViewById(R.id.bt_top_bar_back)).setOnClickListener(this);
        btRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_right:
                // While isClick is false, a tap only shows a wait message instead of starting a
                // second upload.
                if (isClick) {
                    uploadPostCardTask();
                }else {
                    ToastUtil.showToast(mContext, R.string.horse_wait);
                }
                break;
        }
    }

    private void uploadPostCardTask() {
        // A missing image file ends the task silently, with no request and no message.
        if (!fiImg.exists()) {
            return;
        }
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("strToName", strName);
        // Numbers go out as strings, and a school id of 0 is left out of the request.
        params.put("nTemplateID", String.valueOf(nTemplateID));
        params.put("strContent", strContent);
        params.put("nProvinceID", String.valueOf(nProvince));
        if (nSchool != 0) {
            params.put("nToAgencyID", String.valueOf(nSchool));
        }
        params.put("strAddress", strAddress);
        params.put("strToMobile", strToMobile);
        if (fiImg != null && fiImg.exists()) {
            params.put("file", fiImg);
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Cleared just before sending; success, failure and error each restore it.
        isClick=false;
        NetClient.postAsync(mContext, "News.addPostCard", params,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog.setTextViewVisible(View.GONE);
                        }
                        ToastUtil.showToast(mContext, R.string.succ_send_post_card);
                        //刷新信息
                        EventBus.getDefault().post(new SpeedEvent(0));
                        EventBus.getDefault().post(new SpeedEvent(2));
                        EventBus.getDefault().post(new SpeedEvent(1));
                        EventBus.getDefault().post(new ClickEvent());
                        // Reset before finishing the activity, which happens only if the fragment
                        // is still attached.
                        isClick=true;
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog.setTextViewVisible(View.GONE);
                        }
                        isClick=true;
                        ToastUtil.showToast(mContext, errorMessage);
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog.setTextViewVisible(View.GONE);
                        }
                        // Shows a fixed failure message rather than the server's text, unlike
                        // onFailure.
                        ToastUtil.showToast(mContext, R.string.publish_failed);
                        isClick=true;
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        if (loadingDialog == null) {
                            return;
                        }
                        // Multiplying by 100 before dividing keeps precision: 512 of 2048 bytes
                        // gives 25, shown as "25%". At 100 the dialog switches to the publishing
                        // text.
                        int progress = (int) ((100 * bytesWritten) / totalSize);
                        loadingDialog.setTextViewVisible(View.VISIBLE);
                        if (progress < 100) {
                            loadingDialog.setText(String.valueOf(progress) + "%");
                        } else {
                            loadingDialog.setText(getString(R.string.publishing));
                        }

                        super.onProgress(bytesWritten, totalSize);
                    }
                });
    }

    @Override
    public void onDetach() {
        btRight = null;
        rlContent = null;
        // The dialog is dismissed before the reference is dropped, so it is not left showing after
        // detach.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        iv = null;
        vContent = null;
        strName = null;
        strAddress = null;
        strToMobile = null;
        strImg = null;
        strContent = null;
        fiImg = null;
        super.onDetach();
    }

}
