/*
 * Shows the settings screen and handles its rows: the notification switch, about, feedback, block
 * list, password change, language choice and logout. onCreateView binds views through initViews,
 * and onActivityCreated then fills them from stored preferences through initData. Logout runs in
 * two stages: the confirm dialog sets exitPending and starts a thread that, after a delay, posts
 * message 1 to a WeakHandler, which calls back into handleMessage and exitAccount on the main
 * thread; onDestroy finishes a logout still pending. Picking a different language saves it,
 * updates the resource configuration and restarts from LoadingActivity after finishing every
 * activity on ActivityStack.
 */
package com.lanvinex.miracle.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.db.LogDatabase;
import com.lanvinex.miracle.event.WidthEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.PushManager;
import com.lanvinex.miracle.rongim.RongImManager;
import com.lanvinex.miracle.service.update.AppVersionChecker;
import com.lanvinex.miracle.sociallogin.impl.SociaLoginImpl;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.LoadingActivity;
import com.lanvinex.miracle.ui.main.register.LoginActivity;
import com.lanvinex.miracle.util.ActivityStack;
import com.lanvinex.miracle.util.DialogUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.SwitchButton;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener for every row and as the Handler.Callback behind myHandler, so
 * exit messages reach handleMessage without the handler holding a strong reference to the
 * fragment.
 */
public class SettingFragment extends SubBasicFragment implements Handler.Callback, View.OnClickListener, ViewInitializer {

    private Button      btBack;
    private TextView    tvTitle;

    private View        view;
    /**
     * Holds the language dialog built by showDialog; it is replaced each time the dialog opens,
     * and the confirm button dismisses it.
     */
    private android.app.Dialog mDialog;
    /**
     * Check mark drawn to the right of whichever language option is selected; initData gives it
     * bounds so setCompoundDrawables can draw it.
     */
    private Drawable    drYes;
    /**
     * Taken from the fragment in initData; changeTypeface pushes the edited config into it
     * together with dm.
     */
    private Resources   resources;
    private Configuration   config;// 语言资源
    private DisplayMetrics  dm;// 语言资源

    private RelativeLayout  rlAboutUs;
    private RelativeLayout  rlCheckVersion;
    private RelativeLayout  rlChangeTypeface;
    private RelativeLayout  rlFeedback;
    private RelativeLayout  rlBlock;
    private Button          btExit;
    private SwitchButton    sb;

    private View            checkLineView;

    private Dialog          isExitDialog;

    /**
     * Created on the first connectHorse call and reused afterwards.
     */
    private RongImManager   rcUtil;

    /**
     * Created in onCreateView and must exist before the exit-confirm thread posts to it.
     */
    private WeakHandler myHandler;
    // Set by the exit confirm until exitAccount runs, so a logout still waiting when the screen
    // goes is done in onDestroy.
    private boolean exitPending;

    /**
     * Shown by the exit confirm and dismissed in handleMessage once logout has run.
     */
    private LoadingDialog loadingDialog;

    /**
     * Replaced with a new checker each time the version row is tapped.
     */
    private AppVersionChecker   appVersionTask;
    private SociaLoginImpl      mSociaLoginImpl;

    /**
     * Arguments are attached before the fragment is returned, so they survive the fragment being
     * recreated.
     */
    public static SettingFragment getInstance(Bundle args) {
        final SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.setting_fragment, container, false);
        initViews();
        // A no-argument Handler binds to the current thread's Looper; onCreateView runs on the
        // main thread, so exit messages are handled there.
        myHandler = new WeakHandler(this);
        return contentView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1, sent by the exit-confirm thread, triggers logout. The loading dialog is
        // dismissed after exitAccount has started the login screen and finished the activity. Once
        // the fragment has left its activity, onDestroy has logged out already.
        if (msg.what == 1 && getActivity() != null) {
            exitAccount();
            loadingDialog.dismiss();
        }
        // The return value is ignored, since WeakHandler calls this method directly rather than
        // through Handler's own callback path.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before super and needs the views that onCreateView has already bound, plus
        // a non-null getActivity().
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Completes a logout whose delayed message has not yet been handled, because once the
        // screen is gone handleMessage skips it.
        if (exitPending)
            exitAccount();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(R.string.menu_setting);

        rlAboutUs = (RelativeLayout) contentView.findViewById(R.id.rl_setting_about_us);
        rlCheckVersion = (RelativeLayout) contentView.findViewById(R.id.rl_setting_check_version);
        rlChangeTypeface = (RelativeLayout) contentView.findViewById(R.id.rl_setting_change_Typeface);
        rlFeedback = (RelativeLayout) contentView.findViewById(R.id.rl_setting_feedback);
        rlBlock = (RelativeLayout) contentView.findViewById(R.id.rl_setting_block);
        btExit = (Button) contentView.findViewById(R.id.bt_exit_account);
        sb = (SwitchButton) contentView.findViewById(R.id.sb_setting_remind);

        // Divider paired with the version row; both are hidden just below.
        checkLineView = contentView.findViewById(R.id.check_line_v);

        // Built once per view and reused for every exit attempt.
        loadingDialog = new LoadingDialog(mContext);

        // With the row GONE it can't be tapped, so the check-version case in onClick runs only if
        // the row is made visible again.
        rlCheckVersion.setVisibility(View.GONE);
        checkLineView.setVisibility(View.GONE);

        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.setting_page));

        // The preference stores the inverse of the switch: a stored false means notifications are
        // on, so the switch starts checked.
        sb.setChecked(!MiraclePrefs.getBoolean(mContext, R.string.notify_is_not_notice));
        mSociaLoginImpl = new SociaLoginImpl(getActivity(), getActivity().getApplicationContext());
        Logger.info("settingFragment", mSociaLoginImpl.isLoggedIn() + "");

        drYes = mContext.getResources().getDrawable(R.drawable.icon_yellow_yes);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
        // minimum size.
        drYes.setBounds(0, 0, drYes.getMinimumWidth(), drYes.getMinimumHeight());

        resources = getResources();
        config = resources.getConfiguration();
        dm = resources.getDisplayMetrics();

        // The password row starts out however the layout defines it and is only made visible here,
        // when no social login is active.
        if (!mSociaLoginImpl.isLoggedIn()) {
            contentView.findViewById(R.id.rl_setting_modify_psw).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.frag_setting_line).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        contentView.findViewById(R.id.rl_setting_feedback).setOnClickListener(this);
        contentView.findViewById(R.id.rl_setting_modify_psw).setOnClickListener(this);
        btBack.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlCheckVersion.setOnClickListener(this);
        btExit.setOnClickListener(this);
        rlChangeTypeface.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlBlock.setOnClickListener(this);
        sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Push delivery and the stored flag change together, with the flag inverted:
                // turning the switch on stores false.
                PushManager.getInstance().setPushEnabled(isChecked);
                MiraclePrefs.putBoolean(mContext, R.string.notify_is_not_notice, !isChecked);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Delegates entirely to the base class; the back button in the top bar goes through this
        // same path.
        super.onBackPressed();
        return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_top_bar_back:
            onBackPressed();
            break;
        case R.id.rl_setting_about_us:
            // The about, feedback and block rows differ only in the FragmentID value handed to
            // SubActivity.
            Intent intent = new Intent(mContext, SubActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("FragmentID", 5);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            break;
        case R.id.rl_setting_check_version:
            // Stores 5 under the update-notice key before the checker, built with a true flag,
            // starts its check.
            MiraclePrefs.putInt(mContext, R.string.APP_UPDATE_NOTICE_TIMES, 5);

            appVersionTask = new AppVersionChecker(mContext, true);
            appVersionTask.checkVersion();
            break;
        case R.id.bt_exit_account:
            showExitDialog();
            break;
        case R.id.rl_setting_change_Typeface:
            showDialog();
            break;
        case R.id.rl_setting_feedback:
            Intent intent2 = new Intent(mContext, SubActivity.class);
            Bundle bundle2 = new Bundle();
            bundle2.putInt("FragmentID", 112);
            intent2.putExtras(bundle2);
            mContext.startActivity(intent2);
            break;
        case R.id.rl_setting_block:
            Intent intent3 = new Intent(mContext, SubActivity.class);
            Bundle bundle3 = new Bundle();
            bundle3.putInt("FragmentID", 139);
            intent3.putExtras(bundle3);
            mContext.startActivity(intent3);
            break;
        case R.id.rl_setting_modify_psw:
            navigationToSecondActivity(33);
            break;
        default:
            break;
        }
    }

    private void connectHorse() {
        if (rcUtil == null) {
            rcUtil = new RongImManager(mContext);
        }
        rcUtil.openCustomerService();
    }

    public void showExitDialog() {
        Dialog.ShowTwoBtnDialog(mContext, getResources().getString(R.string.System_tip),
                getResources().getString(R.string.isExit), new Dialog.DialogClickListener() {

            @Override
            public void confirm() {
                // Marked before the loading dialog and thread start, so a screen destroyed during
                // the wait still logs out in onDestroy.
                exitPending = true;
                loadingDialog.show();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The two-second wait lets the loading dialog show before logout runs
                            // on the UI thread. If the sleep is interrupted, the exception is
                            // swallowed, no message is sent, logout waits until the screen is
                            // destroyed and the loading dialog stays up.
                            Thread.sleep(2000);
                            Message msg = new Message();
                            msg.what = 1;
                            // The message goes through myHandler so exitAccount runs on the main
                            // thread, never on this background thread.
                            myHandler.sendMessage(msg);
                        } catch (Exception e) {}
                    }
                }).start();
            }

            @Override
            public void cancel() {}
        });
    }

    private void exitAccount() {
        // Cleared first so a later onDestroy does not log out a second time.
        exitPending = false;
        // A fresh login helper is built here rather than reusing mSociaLoginImpl, from the
        // activity still attached.
        SociaLoginImpl sociaLoginImpl = new SociaLoginImpl(getActivity(), getActivity().getApplicationContext());
        String loginTypeStr = MiraclePrefs.getStringByKey(mContext,getResources().getString(R.string.social_login_type));
        // The stored login type is matched by position in social_login_type_array: index 0 gives
        // WEIXIN, 1 QQ, 2 SINA, 3 FACEBOOK, 4 TWITTER, 5 INSTAGRAM. For example, a string equal to
        // entry 1 removes the QQ authorization; a string matching no entry passes null.
        sociaLoginImpl.deleteOauth( loginTypeStr.equals(getResources().getStringArray(R.array.social_login_type_array)[0]) ? SHARE_MEDIA.WEIXIN :
                loginTypeStr.equals(getResources().getStringArray(R.array.social_login_type_array)[1]) ? SHARE_MEDIA.QQ :
                loginTypeStr.equals(getResources().getStringArray(R.array.social_login_type_array)[2]) ? SHARE_MEDIA.SINA :
                loginTypeStr.equals(getResources().getStringArray(R.array.social_login_type_array)[3]) ? SHARE_MEDIA.FACEBOOK :
                loginTypeStr.equals(getResources().getStringArray(R.array.social_login_type_array)[4]) ? SHARE_MEDIA.TWITTER :
                loginTypeStr.equals(getResources().getStringArray(R.array.social_login_type_array)[5]) ? SHARE_MEDIA.INSTAGRAM : null, new UMAuthListener() {

            // All three callbacks are empty, so logout continues at once without waiting for the
            // authorization removal to finish.
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {}

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });

        // Preferences are wiped before push is turned off and logs are cleared, with the phone,
        // password and language values kept across the wipe.
        handlerPreference();
        PushManager.getInstance().setPushEnabled(false);
        LogDatabase.getInstance(mContext).clearLogs();

        // Drops any queued message 1 so an exit message still waiting can't trigger a second
        // logout after this one.
        if (myHandler != null)
            myHandler.removeMessages(1);
        NetClient.resetSession();
        // Posts a WidthEvent with value 0 to every EventBus subscriber before the login screen
        // opens.
        EventBus.getDefault().post(new WidthEvent(0) );
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        startActivity(intent);
        // Finishing the hosting activity removes this settings screen, so back from the login
        // screen does not return to it.
        getActivity().finish();
    }

    private void handlerPreference() {
        // The three values are read before clearAll, since the wipe would erase them, and written
        // back afterwards.
        String userPhoneStr = MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhone);
        String userPswdStr = MiraclePrefs.getString(mContext, R.string.NewMiracle_strPswd);
        int userLanguageInt = MiraclePrefs.getInt(mContext, R.string.language);

        MiraclePrefs.clearAll(mContext);
        SharedPrefsUtil.clearAllPrefs(mContext);

        MiraclePrefs.putString(mContext, R.string.NewMiracle_strPhone, userPhoneStr);
        MiraclePrefs.putString(mContext, R.string.NewMiracle_strPswd, userPswdStr);
        MiraclePrefs.putInt(mContext, R.string.language, userLanguageInt);
    }
    /************************************************************ 语言类型选择 ************************************************************/

    private enum Typeface2 {
        TAIWAN, SIMPLIFIED_CHINESE, ENGLISH, DEFAULT
    }

    @SuppressLint("InflateParams")
    private void showDialog() {
        // A one-element final array lets the anonymous click listeners below change the selection
        // that the confirm button reads.
        final Typeface2[] selected = new Typeface2[1];
        selected[0] = Typeface2.DEFAULT;

        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_switch_typeface, null);
        mDialog = DialogUtils.createStyledDialog(mContext, view);

        @SuppressWarnings("static-access")
        final TextView confirmBtn = (TextView) view.findViewById(R.id.confirm);
        final TextView defaultBtn = (TextView) view.findViewById(R.id.dialog_switch_typeface_default);
        final TextView rcnBtn = (TextView) view.findViewById(R.id.dialog_switch_typeface_rcn);
        final TextView rhkBtn = (TextView) view.findViewById(R.id.dialog_switch_typeface_rhk);
        final TextView enBtn = (TextView) view.findViewById(R.id.dialog_switch_typeface_en);

        int lang = MiraclePrefs.getInt(mContext, R.string.language);
        Logger.info("language", lang + "");
        // Marks the stored language. A value outside 0 to 3 leaves every option unmarked, and the
        // selection stays DEFAULT.
        switch (lang) {
        case 0:
            selected[0] = Typeface2.DEFAULT;
            defaultBtn.setCompoundDrawables(null, null, drYes, null);
            break;
        case 1:
            selected[0] = Typeface2.SIMPLIFIED_CHINESE;
            rcnBtn.setCompoundDrawables(null, null, drYes, null);
            break;
        case 2:
            selected[0] = Typeface2.ENGLISH;
            enBtn.setCompoundDrawables(null, null, drYes, null);
            break;
        case 3:
            selected[0] = Typeface2.TAIWAN;
            rhkBtn.setCompoundDrawables(null, null, drYes, null);
            break;
        default:
            break;
        }

        // Each option listener records its choice and keeps the check mark on exactly that option
        // by clearing the other three.
        defaultBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selected != null) {
                    selected[0] = Typeface2.DEFAULT;
                }
                defaultBtn.setCompoundDrawables(null, null, drYes, null);
                rcnBtn.setCompoundDrawables(null, null, null, null);
                rhkBtn.setCompoundDrawables(null, null, null, null);
                enBtn.setCompoundDrawables(null, null, null, null);
            }
        });

        rcnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selected != null) {
                    selected[0] = Typeface2.SIMPLIFIED_CHINESE;
                }
                rcnBtn.setCompoundDrawables(null, null, drYes, null);
                defaultBtn.setCompoundDrawables(null, null, null, null);
                rhkBtn.setCompoundDrawables(null, null, null, null);
                enBtn.setCompoundDrawables(null, null, null, null);
            }
        });

        rhkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selected != null) {
                    selected[0] = Typeface2.TAIWAN;
                }
                rhkBtn.setCompoundDrawables(null, null, drYes, null);
                defaultBtn.setCompoundDrawables(null, null, null, null);
                rcnBtn.setCompoundDrawables(null, null, null, null);
                enBtn.setCompoundDrawables(null, null, null, null);
            }
        });

        enBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selected != null) {
                    selected[0] = Typeface2.ENGLISH;
                }
                enBtn.setCompoundDrawables(null, null, drYes, null);
                defaultBtn.setCompoundDrawables(null, null, null, null);
                rhkBtn.setCompoundDrawables(null, null, null, null);
                rcnBtn.setCompoundDrawables(null, null, null, null);
            }
        });

        // The dialog is shown before the confirm listener is attached; both happen in the same
        // main-thread call, so no tap can arrive in between.
        mDialog.show();
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selected != null) {
                    mDialog.dismiss();
                    // The dialog closes before the change is applied, so a restart does not leave
                    // it attached to a finishing activity.
                    changeTypeface(selected[0]);
                }
            }
        });
    }

    private void changeTypeface(Typeface2 selected) {
        // Starts from the stored value so an unchanged choice can be detected below.
        int oldLangSet = MiraclePrefs.getInt(mContext, R.string.language);
        int newLangSet = oldLangSet;
        switch (selected) {
        case DEFAULT:
            newLangSet = 0;
            // The shared config's locale is set before the equality check, but it is only applied
            // to resources when the value changes.
            config.locale = Locale.getDefault();
            break;
        case SIMPLIFIED_CHINESE:
            newLangSet = 1;
            config.locale = Locale.SIMPLIFIED_CHINESE;
            break;
        case ENGLISH:
            newLangSet = 2;
            config.locale = Locale.ENGLISH;
            break;
        case TAIWAN:
            newLangSet = 3;
            config.locale = Locale.TAIWAN;
            break;
        }

        // Picking the language already stored does nothing. For example, stored 0 with DEFAULT
        // returns here, while stored 0 with ENGLISH gives 2 and goes on to restart.
        if (newLangSet == oldLangSet) {
            return;
        }

        // Saved before the restart so the next activity reads the new value.
        MiraclePrefs.putInt(mContext, R.string.language, newLangSet);

        // Applies the new locale to this Resources object using the display metrics captured in
        // initData.
        resources.updateConfiguration(config, dm);

        Intent intent = new Intent();
        intent.setClass(getActivity(), LoadingActivity.class);
        startActivity(intent);
        getActivity().finish();
        // Every activity tracked by ActivityStack is finished as well, so screens that still use
        // the old language do not stay on the back stack.
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment; a queued message
     * only reaches the fragment while it is still strongly reachable.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<Handler.Callback> callbackRef;

        public WeakHandler(Handler.Callback callback) {
            callbackRef = new WeakReference<Handler.Callback>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the callback has already been collected, the message is dropped silently.
            Handler.Callback callback = callbackRef.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
