/*
 * Full-screen dialog that fans a picture-text item and a video item out from a floating publish
 * button, and reports taps on them to an ApplyDialogListener. show() runs openMenu before the
 * window appears: it makes the items visible, rotates the button to 135 degrees and slides the
 * items out. cancelDialog runs the reverse through closeMenu and dismisses after nDuration on a
 * Handler. Item clicks are off while the items move and come back on when the video item's slide
 * ends. The publish button, the background and the back key all lead to cancelDialog.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.DensityUtil;

/**
 * 显示选择发表的种类
 */
public class ApplyMomentsDialog extends android.app.Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * May be null; onClick then skips the item callbacks.
     */
    private ApplyDialogListener listener;

    LinearLayout llPicText;
    LinearLayout llVote;
    LinearLayout llRideo;
    LinearLayout llFleaMarket;
    LinearLayout llPostCard;
    FloatingActionButton ivMainMenuPublish;
    /**
     * When true, reSetRl gives the publish button container a 55 dp bottom margin.
     */
    private boolean isMarginTabHeight = true;
    RelativeLayout rlDialogBg;
    RelativeLayout rlBtn;

    private Context context;

    public ApplyMomentsDialog(Context context, ApplyDialogListener listener) {
        super(context, R.style.apply_dialog);
        this.listener = listener;
        this.context = context;

        MiracleApp app = (MiracleApp)context.getApplicationContext();
        // Integer division, so a screen width of 10 gives 2 and 3 gives 0. This offset sets how far
        // the menu items travel when they open and close.
        nViewHide = MiracleApp.getStoredScreenWidth() / 4;
        // Runs here so every view field is bound before show, setMarginTabHeight or cancelDialog
        // can use it.
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_apply_moments_layout);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With width and height both MATCH_PARENT the window covers the whole screen.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        llPicText = (LinearLayout) findViewById(R.id.ll_pic_text);
        llPostCard = (LinearLayout) findViewById(R.id.ll_post_cards);
        llVote = (LinearLayout) findViewById(R.id.ll_vote);
        llFleaMarket = (LinearLayout) findViewById(R.id.ll_flea_market);
        llRideo = (LinearLayout) findViewById(R.id.ll_video);
        ivMainMenuPublish = (FloatingActionButton) findViewById(R.id.iv_main_menu_publish);
        rlBtn = (RelativeLayout) findViewById(R.id.rl_main_menu_publish);
        rlDialogBg = (RelativeLayout) findViewById(R.id.rl_dialog_bg);
        // Click listeners go only to the video item, picture-text item, publish button and
        // background; the post-card, vote and flea-market views get none here.
        llRideo.setOnClickListener(this);
        llPicText.setOnClickListener(this);
        ivMainMenuPublish.setOnClickListener(this);
        rlDialogBg.setOnClickListener(this);
        // Routes the back key through onKey so it plays the close animation.
        setOnKeyListener(this);
    }


    @Override
    public void show() {
        if (!isShowing()) {
            // openMenu returns early once isShowing() is true, so it must run before super.show()
            // or the opening animation is skipped.
            openMenu();
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            // cancelDialog's delayed runnable arrives here after the close animation.
            super.dismiss();
        }
    }

    /**
     * 取消弹窗
     */
    public void cancelDialog() {
        // Dismissal waits nDuration (500 ms), longer than the 250 ms rotation and the 300 ms item
        // animations, so they finish on screen.
        closeMenu();
        // The runnable is created once and kept in a field shared with delayedHideView; each call
        // posts it again.
        if (hideMainRunnable == null) {
            hideMainRunnable = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };
        }
        delayedHandle.postDelayed(hideMainRunnable, nDuration);
    }

    /**
     * 发布界面的底部是否margin tab的高度
     */
    public boolean isMarginTabHeight() {
        return isMarginTabHeight;
    }

    public void setMarginTabHeight(boolean marginTabHeight) {
        isMarginTabHeight = marginTabHeight;
        // Applies the margin at once; the constructor has already bound rlBtn.
        reSetRl();
    }

    private void reSetRl() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlBtn.getLayoutParams();
        if (isMarginTabHeight) {
            params.setMargins(0, 0, 0, DensityUtil.dp2px(context, 55));
        } else {
            params.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_video://视频
                if (listener != null) {
                    listener.clickApplyVideo();
                }
                break;
            // The publish button and the background both close the menu instead of choosing an
            // item.
            case R.id.iv_main_menu_publish:
                cancelDialog();
                break;
            case R.id.ll_pic_text://图文
                if (listener != null) {
                    listener.clickApplyPicText();
                }
                break;
            case R.id.rl_dialog_bg://空白处点击
                cancelDialog();
                break;
        }
    }

    /**
     * 显示二级菜单
     */
    public void openMenu() {
        // Animates only while the dialog is not yet on screen, as when show() calls it.
        if (isShowing()) {
            return;
        }
        // Items are made visible before they animate, in case hideViewMenu set them GONE.
        showHidedView();
        // Rotation takes nDuration / 2 = 250 ms, while the items take nDuration * 3 / 5 = 300 ms.
        ObjectAnimator.ofFloat(ivMainMenuPublish, "rotation", 0, 135).setDuration(nDuration / 2).start();
        sendIvs();
    }

    /**
     * 隐藏二级菜单
     */
    public void closeMenu() {
        // Mirrors openMenu: nothing is closed unless the dialog is on screen.
        if (!isShowing()) {
            return;
        }
        closeIvs();
        ObjectAnimator.ofFloat(ivMainMenuPublish, "rotation", 135, 0).setDuration(nDuration / 2).start();
    }

    /**
     * 发布按钮收回后，禁用其他点击事件
     */
    private void setOtherItemClickable(boolean clickable) {
        llPicText.setClickable(clickable);
        llRideo.setClickable(clickable);
    }

    private Runnable hideMainRunnable;
    /**
     * Pixel offset the items travel, set once in the constructor from the stored screen width.
     */
    private int nViewHide;
    /**
     * Base time in ms: item animations use 3/5 of it (300), the rotation half (250), and the
     * delayed dismiss all 500.
     */
    private int nDuration = 500;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the dialog, so posted
     * runnables run on that thread.
     */
    private Handler delayedHandle = new Handler();

    /**
     * 关闭按钮动画
     */
    private void closeIvs() {
        // Clicks go off at the start of closing and are not turned back on here; only sendIvs
        // re-enables them.
        setOtherItemClickable(false);
        // The picture-text item returns from its raised, left-shifted spot to its layout position
        // while it fades; with nViewHide 270 it starts 290 px up.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(llPicText, "translationY", -nViewHide - 20, 0).setDuration(nDuration * 3 / 5);
        anim1.start();
        ObjectAnimator anim1alpha = ObjectAnimator.ofFloat(llPicText, "alpha", 1, 0).setDuration(nDuration * 3 / 5);
        anim1alpha.start();

        // Integer division: nViewHide 270 gives -280 / 3 = -93 px.
        ObjectAnimator anim1x = ObjectAnimator.ofFloat(llPicText, "translationX", (-nViewHide - 10) / 3, 0).setDuration(nDuration * 3 / 5);
        anim1x.start();

        ObjectAnimator anim2alpha = ObjectAnimator.ofFloat(llRideo, "alpha", 1, 0).setDuration(nDuration * 3 / 5);
        anim2alpha.start();

        // With no setDuration call, this slide uses the animator's default duration, and its
        // listener does nothing.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(llRideo, "translationX", -nViewHide - 10, 0);
        anim2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim2.start();

    }

    /**
     * 展开的按钮动画
     */
    private void sendIvs() {
        // Clicks stay off until the video slide ends, so a tap cannot land on an item that is
        // still moving.
        setOtherItemClickable(false);
        // The picture-text item rises by nViewHide + 20 and shifts left by a third of nViewHide +
        // 10, while the video item moves left by nViewHide + 10, so the two fan out in different
        // directions.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(llPicText, "translationY", 0, -nViewHide - 20).setDuration(nDuration * 3 / 5);
        anim1.start();
        ObjectAnimator anim1X = ObjectAnimator.ofFloat(llPicText, "translationX", 0, (-nViewHide - 10) / 3).setDuration(nDuration * 3 / 5);
        anim1X.start();
        ObjectAnimator anim2alpha = ObjectAnimator.ofFloat(llRideo, "alpha", 0, 1).setDuration(nDuration * 3 / 5);
        anim2alpha.start();
        ObjectAnimator anim1alpha = ObjectAnimator.ofFloat(llPicText, "alpha", 0, 1).setDuration(nDuration * 3 / 5);
        anim1alpha.start();
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(llRideo, "translationX", 0, -nViewHide - 10).setDuration(nDuration * 3 / 5);
        anim2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Re-enables item clicks once the video item's slide ends.
                setOtherItemClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim2.start();
    }

    /**
     * 延时隐藏布局
     */
    private void delayedHideView() {
        if (delayedHandle == null) {
            delayedHandle = new Handler();
        }
        // Shares hideMainRunnable with cancelDialog, so the method that creates it first sets what
        // it runs.
        if (hideMainRunnable == null) {
            hideMainRunnable = new Runnable() {

                @Override
                public void run() {
                    hideViewMenu();

                }
            };
        }
        delayedHandle.postDelayed(hideMainRunnable, nDuration);
    }

    /**
     * 隐藏子项目
     */
    private void hideViewMenu() {
        // GONE takes the button and items out of layout; showHidedView restores them on the next
        // open.
        ivMainMenuPublish.setVisibility(View.GONE);
        llPicText.setVisibility(View.GONE);
        llRideo.setVisibility(View.GONE);
    }

    /**
     * 显示子项目
     */
    private void showHidedView() {
        ivMainMenuPublish.setVisibility(View.VISIBLE);
        llPicText.setVisibility(View.VISIBLE);
        llRideo.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // onKey is called for both the down and the up event of a press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelDialog();
        }
        // Returning false leaves the event unconsumed, so the dialog's default back handling still
        // runs.
        return false;
    }

    /**
     * 选发视频
     */
    public interface ApplyDialogListener {

        /**
         * Called on each tap of the video item; the dialog stays open.
         */
        void clickApplyVideo();

        void clickApplyPicText();

    }

}
