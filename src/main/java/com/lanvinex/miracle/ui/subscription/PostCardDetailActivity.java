/*
 * Shows one postcard passed in through the launching Intent, with its photo, recipient and text,
 * plus back, save and share buttons. onCreate inflates the layout and then calls initViews, which
 * sizes the content area and wires the listeners, and then initData, which reads the extras and
 * fills the views; initData needs photoView from initViews, so that order matters. The photo loads
 * through a Fresco postprocessor that keeps the decoded Bitmap in photoBitmap, which savePicture
 * later writes to storage. For the user's own card the server is told it was read, and
 * ShareClickListener builds a share for whichever platform is tapped in the share dialog.
 */
package com.lanvinex.miracle.ui.subscription;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.event.ClickEvent;
import com.lanvinex.miracle.model.PostCard;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.ShareToFourDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 明信片详情
 */
public class PostCardDetailActivity extends BaseUMActivity implements View.OnClickListener, ViewInitializer {

    /**
     * Intent extra key for the Serializable PostCard; loadIntentData finishes the activity when
     * this extra is absent or holds anything other than a PostCard.
     */
    public static final String POST_CARD_DATA = "post_card_data";//明信片数据
    /**
     * Intent extra key for a boolean; when it is absent isMyPostCard keeps its default of false.
     */
    public static final String POST_CARD_IS_MY = "post_card_is_my";//是否是我的明信片

    private boolean isMyPostCard = false;
    private PostCard postCard;
    /**
     * Assigned only from the Fresco postprocessor once the image is decoded, so it stays null
     * while loading or if loading never completes, and savePicture refuses to save while it is
     * null.
     */
    private Bitmap photoBitmap;

    private SimpleDraweeView photoView;
    private MyAsyncTask loadTask;
    private LoadingDialog loadingDialog;
    /**
     * Set to this in onCreate; ShareClickListener reads share titles through it.
     */
    public Context context;

    private ShareToFourDialog shareDialog;
    /**
     * Handed to ShareToFourDialog in initViews; field initializers run before onCreate, so it
     * exists when the dialog is built.
     */
    private View.OnClickListener shareListener = new ShareClickListener();
    private ShareApi shareHelper = ShareApiImpl.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_card_detial_activity);
        context = this;
        // initViews must run first because initData attaches the image controller to photoView and
        // looks up views by id.
        initViews();
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration passed to super is overridden right after with the locale saved in
        // preferences, so a system locale change does not replace the app's chosen language.
        applyLocale();
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
    }

    /**
     * Maps the saved language preference to a locale: 0 or any unknown value uses the device
     * default, 1 simplified Chinese, 2 English, 3 Taiwan traditional Chinese. It edits the base
     * context's Configuration in place and returns it; the one caller ignores the return value.
     */
    private Configuration applyLocale() {
        // 读取保存的语言设置
        int sp
                = MiraclePrefs.getInt(this, R.string.language);
        Resources resources = getBaseContext().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (sp) {
            case 0:
                config.locale = Locale.getDefault();
                break;
            case 1:
                config.locale = Locale.SIMPLIFIED_CHINESE;//设置为简体中文
                break;
            case 2:

                config.locale = Locale.ENGLISH;//设置为英文


                break;
            case 3:
                config.locale = Locale.TAIWAN;//设置为繁体中文

                break;
            default:
                config.locale = Locale.getDefault();
                break;
        }
        // Pushes the edited locale into the base resources; strings fetched afterwards use it,
        // while text already set on views is not re-read.
        getBaseContext().getResources().updateConfiguration(config, dm);
        return config;
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(this);
        shareDialog = new ShareToFourDialog(this, shareListener);
        photoView = (SimpleDraweeView) findViewById(R.id.iv);
        MiracleApp app = (MiracleApp) getApplication();
        int screenWidth = MiracleApp.getStoredScreenWidth();
        // Integer division runs before the multiply, so an odd width loses one. For example, 7 / 2
        // * 3 = 9, not 10.5 or 10.
        int contentHeight = screenWidth / 2 * 3;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_content);
        // The cast requires rl_content's parent to be a RelativeLayout, since getLayoutParams
        // returns the parent's LayoutParams type.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        // The computed value sets the height of rl_content, in pixels.
        params.height = contentHeight;
        // setLayoutParams is what requests a new layout pass; changing params.height alone would
        // not resize the view.
        rl.setLayoutParams(params);
        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(getResources().getString(R.string.post_card_detail_page));
        // Without a usable PostCard the activity finishes before any view is filled, so postCard
        // is never null in the lines below or in later clicks.
        if (!loadIntentData()) {
            finish();
            return;
        }
        // The postprocessor stores a reference to the bitmap Fresco hands it, so the save button
        // writes the same image that is displayed.
        FrescoHelper.attachController(photoView, FrescoHelper.buildPostprocessedController(postCard.getStrPostCardPhoto(), new BasePostprocessor() {

            @Override
            public void process(Bitmap bitmap) {
                super.process(bitmap);
                photoBitmap = bitmap;
            }
        }));
        TextView tvTo = (TextView) findViewById(R.id.tv_to);
        tvTo.setText(getString(R.string.post_detail_to, postCard.getStrToName()));
        ((TextView) findViewById(R.id.tv_detail)).setText(postCard.getStrContent());

        // Only the owner's view is reported to the server; other cards send no request.
        if (isMyPostCard) {
            reportRead();
        }
    }


    /**
     * Returns true only when POST_CARD_DATA holds a PostCard. The owner flag is read on its own
     * and never affects the result, so a bundle carrying only POST_CARD_IS_MY=true returns false
     * and the activity finishes.
     */
    private boolean loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }

        boolean dataFlag = false;
        if (bundle.containsKey(POST_CARD_DATA)) {
            Serializable ser = bundle.getSerializable(POST_CARD_DATA);
            if (ser instanceof PostCard) {
                postCard = (PostCard) ser;
                dataFlag = true;
            }
        }

        if (bundle.containsKey(POST_CARD_IS_MY)) {
            this.isMyPostCard = bundle.getBoolean(POST_CARD_IS_MY);
        }
        return dataFlag;
    }

    @Override
    public void setListener() {
        findViewById(R.id.ibt_back).setOnClickListener(this);
        // Share uses ClickGuardListener instead of this activity's onClick, and the isShowing
        // check keeps the same dialog from being shown twice.
        findViewById(R.id.ibt_share).setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View view) {
                if (!shareDialog.isShowing()) {
                    shareDialog.show();
                }
            }
        });
        findViewById(R.id.ibt_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                onBackPressed();
                break;
            case R.id.ibt_save:
                savePicture();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both the top-bar back button and the system back key pass through here, so a ClickEvent
        // is posted to EventBus on every exit by back before the default handling finishes the
        // activity.
        EventBus.getDefault().post(new ClickEvent());
        super.onBackPressed();
    }

    /**
     * 保存图片到本地
     */
    private void savePicture() {
        // Covers a tap before the image has been decoded.
        if (photoBitmap == null) {
            ToastUtil.showToast(PostCardDetailActivity.this, R.string.error_save_pic);
            return;
        }
        // Each save writes a new .jpg under the picture directory, named by the current time in
        // milliseconds.
        String path = StoragePaths.getPicturePath(this) + "/" + System.currentTimeMillis() + ".jpg";
        BitmapUtils.saveBitmapToFile(photoBitmap, path);
        // The success toast fills succ_save_pic with the full file path.
        ToastUtil.showToast(PostCardDetailActivity.this, getResources().getString(R.string.succ_save_pic, path));
    }

    /**
     * 通知服务器已查看
     */
    private void reportRead() {
        // TreeMap keeps the parameters sorted by key. All three callbacks are empty, so neither
        // success nor failure changes anything on screen.
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nPostCardID", String.valueOf(postCard.getnPostCardID()));
        NetClient.postAsync(this, "News.readPostCard", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {

            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onError(int statusCode, String t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        photoView = null;
        postCard = null;
        photoBitmap = null;
        super.onDestroy();
    }

    /**
     * Maps the tapped share-dialog item to a platform and configures the shared ShareApi builder
     * before calling share. WeChat, WeChat Moments and Facebook send the content wrapped in '#' as
     * text, with a title, image and target URL; Weibo, Twitter and Instagram put the title and URL
     * into the text itself. Each branch passes a different last argument to buildShareUrl, and the
     * Twitter and Instagram branches set no news id.
     */
    private class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_wxfriend:
                    // The content is wrapped in '#', so content "Hi" is sent as "#Hi#".
                    shareHelper.setText("#" + PostCardDetailActivity.this.postCard.getStrContent() + "#")
                            .setTitle(PostCardDetailActivity.this.context.getString(R.string.share_text1))
                            .setImage(PostCardDetailActivity.this.postCard.getStrPostCardPhoto())
                            .setTargetUrl(shareHelper.buildShareUrl(6, String.valueOf(PostCardDetailActivity.this.postCard.getnPostCardID()), String.valueOf(MiracleApp.getUserId(PostCardDetailActivity.this)), "2"))
                            .setNewsId(PostCardDetailActivity.this.postCard.getnPostCardID())
                            .setClassId(4)
                            .share(PostCardDetailActivity.this, SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.tv_wxcircle:
                    shareHelper.setText("#" + PostCardDetailActivity.this.postCard.getStrContent() + "#")
                            .setTitle(PostCardDetailActivity.this.context.getString(R.string.share_text1))
                            .setImage(PostCardDetailActivity.this.postCard.getStrPostCardPhoto())
                            .setTargetUrl(shareHelper.buildShareUrl(6, String.valueOf(PostCardDetailActivity.this.postCard.getnPostCardID()), String.valueOf(MiracleApp.getUserId(PostCardDetailActivity.this)), "1"))
                            .setNewsId(PostCardDetailActivity.this.postCard.getnPostCardID())
                            .setClassId(4)
                            .share(PostCardDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.tv_weibo:
                    // The share title and URL are joined with no separator between them.
                    shareHelper.setText(PostCardDetailActivity.this.context.getString(R.string.share_text1) + shareHelper.buildShareUrl(6, String.valueOf(PostCardDetailActivity.this.postCard.getnPostCardID()), String.valueOf(MiracleApp.getUserId(PostCardDetailActivity.this)), "3"))
                            .setImage(PostCardDetailActivity.this.postCard.getStrPostCardPhoto())
                            .setNewsId(PostCardDetailActivity.this.postCard.getnPostCardID())
                            .setClassId(4)
                            .share(PostCardDetailActivity.this, SHARE_MEDIA.SINA);
                    break;
                case R.id.tv_twitter:
                    shareHelper.setText(PostCardDetailActivity.this.context.getString(R.string.share_text1) + shareHelper.buildShareUrl(6, String.valueOf(PostCardDetailActivity.this.postCard.getnPostCardID()), String.valueOf(MiracleApp.getUserId(PostCardDetailActivity.this)), "5"))
                            .setImage(PostCardDetailActivity.this.postCard.getStrPostCardPhoto())
                            .setClassId(4)
                            .share(PostCardDetailActivity.this, SHARE_MEDIA.TWITTER);
                    break;
                case R.id.tv_ins:
                    shareHelper.setText(PostCardDetailActivity.this.context.getString(R.string.share_text1) + shareHelper.buildShareUrl(6, String.valueOf(PostCardDetailActivity.this.postCard.getnPostCardID()), String.valueOf(MiracleApp.getUserId(PostCardDetailActivity.this)), "6"))
                            .setImage(PostCardDetailActivity.this.postCard.getStrPostCardPhoto())
                            .setClassId(4)
                            .share(PostCardDetailActivity.this, SHARE_MEDIA.INSTAGRAM);
                    break;
                case R.id.tv_facebook:
                    shareHelper.setText("#" + PostCardDetailActivity.this.postCard.getStrContent() + "#")
                            .setTitle(PostCardDetailActivity.this.context.getString(R.string.share_text1))
                            .setImage(PostCardDetailActivity.this.postCard.getStrPostCardPhoto())
                            .setTargetUrl(shareHelper.buildShareUrl(6, String.valueOf(PostCardDetailActivity.this.postCard.getnPostCardID()), String.valueOf(MiracleApp.getUserId(PostCardDetailActivity.this)), "4"))
                            .setNewsId(PostCardDetailActivity.this.postCard.getnPostCardID())
                            .setClassId(4)
                            .share(PostCardDetailActivity.this, SHARE_MEDIA.FACEBOOK);
                    break;
                // Any other view id does nothing.
                default:
                    break;
            }
        }
    }
}
