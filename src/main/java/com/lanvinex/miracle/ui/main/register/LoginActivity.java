/*
 * Signs a user in either with a phone number and password or through a third-party account, and
 * opens registration, password recovery and a country-code picker. Phone login validates the
 * input, then hands "code-mobile" and the password to LoginManager, whose success callback enters
 * the app. Social login runs through SociaLoginImpl; on success the returned IDs and tokens go
 * into NetClient and preferences before UserInfoLoader fetches the user data, saves it and enters
 * the app. countryCode is shared by the saved-phone prefill, the picker result and the login call.
 */
package com.lanvinex.miracle.ui.main.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Data;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.sociallogin.SocialLoginCallback;
import com.lanvinex.miracle.sociallogin.impl.SociaLoginImpl;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.ui.main.user.LoginManager;
import com.lanvinex.miracle.ui.main.user.UserInfoLoader;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

/***
 * Description: 登录: 手机号(带区号)与密码, 或第三方账号; 由此进入注册与找回密码
 ***/
public class LoginActivity extends BaseUMActivity implements View.OnClickListener, ViewInitializer {

    /**
     * Kept without the plus sign; replaced by the prefix of a saved phone or by the picker's
     * result.
     */
    private String countryCode = "86";
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPwdText;
    private RelativeLayout countryLayout;
    private TextView countryNameText;
    private TextView countryNumText;
    private ImageView wechatView;
    private ImageView qqView;
    private ImageView sinaView;

    private LoadingDialog loadingDialog;
    private LoginManager loginManager;
    private SociaLoginImpl socialLogin;
    private UserInfoLoader userInfoLoader;
    /**
     * Set when a social button is tapped and stored only after that social login succeeds.
     */
    private String socialType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        initViews();
        initData();
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(this);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.bt_login);
        registerText = (TextView) findViewById(R.id.tv_login_register);
        forgetPwdText = (TextView) findViewById(R.id.tv_login_forget_pwd);
        countryLayout = (RelativeLayout) findViewById(R.id.act_login_rlyt_country);
        countryNameText = (TextView) findViewById(R.id.act_login_tv_country);
        countryNumText = (TextView) findViewById(R.id.act_login_tv_country_num);
        wechatView = (ImageView) findViewById(R.id.iv_login_wechat);
        qqView = (ImageView) findViewById(R.id.iv_login_qq);
        sinaView = (ImageView) findViewById(R.id.iv_login_sina);

        setListener();
    }

    @Override
    public void initData() {
        loginManager = new LoginManager(this, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                enterApp();
            }
        }, loadingDialog);
        socialLogin = new SociaLoginImpl(this, getApplicationContext());
        userInfoLoader = new UserInfoLoader(this, new UserInfoLoader.ResultListener() {
            @Override
            public void onResult(Result result) {
                // The loading dialog is closed whatever the result.
                showLoading(false);
                if (result != null && result.getnFlag() == 1) {
                    MiraclePrefs.saveUserData(LoginActivity.this, result.getData());
                    enterApp();
                } else {
                    // A null result shows an empty toast text rather than failing.
                    ToastUtil.show(LoginActivity.this, result == null ? "" : result.getStrError());
                }
            }
        });

        // 退出登录时保留了手机号(区号-号码), 回填; 登录时不保存密码, 密码项为空
        String phone = MiraclePrefs.getString(this, R.string.NewMiracle_strPhone);
        if (!TextUtils.isEmpty(phone)) {
            // Example: stored "852-12345678" sets countryCode to "852" and fills "12345678"; a
            // number without a dash keeps the default 86.
            if (phone.contains("-")) {
                countryCode = phone.substring(0, phone.indexOf("-"));
                phone = phone.substring(phone.indexOf("-") + 1);
            }
            phoneEdit.setText(phone);
            passwordEdit.setText(MiraclePrefs.getString(this, R.string.NewMiracle_strPswd));
        }
        // Shown as e.g. "+86", also when no phone was saved.
        countryNumText.setText("+" + countryCode);
    }

    @Override
    public void setListener() {
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        sinaView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.act_login_rlyt_country:
                intent = new Intent();
                intent.setClass(this, SubActivity.class);
                Bundle bundle = new Bundle();
                // FragmentID 61 picks the country-code page inside SubActivity; request code 23 is
                // matched again in onActivityResult.
                bundle.putInt("FragmentID", 61);
                intent.putExtras(bundle);
                startActivityForResult(intent, 23);// 回调区号
                break;
            case R.id.bt_login:
                // The phone is trimmed but the password is passed as typed, spaces included.
                login(phoneEdit.getText().toString().trim(), passwordEdit.getText().toString());
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                overridePendingTransition(R.anim.register_transition_start_in,
                        R.anim.register_transition_strat_out);
                break;
            case R.id.tv_login_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.iv_login_wechat:
                socialLogin(SHARE_MEDIA.WEIXIN, 0);
                break;
            case R.id.iv_login_qq:
                socialLogin(SHARE_MEDIA.QQ, 1);
                break;
            case R.id.iv_login_sina:
                socialLogin(SHARE_MEDIA.SINA, 2);
                break;
            default:
                break;
        }
    }

    private void login(String phone, String password) {
        // Checks run in order and stop at the first failure, each showing a message and shaking
        // the field at fault.
        if ("".equals(phone)) {
            ToastUtil.show(this, R.string.error_phonenum_not_null);
            ViewShakeUtil.shake(phoneEdit);
            return;
        }
        // Validated without the country code; the code is only joined on below.
        if (!PhoneNumberValidator.isValid(phone)) {
            ToastUtil.show(this, R.string.error_phonenum_format_not_right);
            ViewShakeUtil.shake(phoneEdit);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, R.string.error_psw_not_null);
            ViewShakeUtil.shake(passwordEdit);
            return;
        }
        // Sent in the same code-dash-mobile form that initData splits when prefilling.
        loginManager.login(countryCode + "-" + phone, password);
    }

    /**
     * 第三方登录; typeIndex 为平台在 social_login_type_array 中的位置, 退出登录时据此解除授权
     */
    private void socialLogin(SHARE_MEDIA platform, int typeIndex) {
        // An index outside the array throws, so the indices 0 to 2 passed by onClick must match
        // the array's order.
        socialType = getResources().getStringArray(R.array.social_login_type_array)[typeIndex];
        socialLogin.login(platform, socialCallback);
    }

    /**
     * User.open_login 成功后以返回的令牌取用户信息
     */
    private final SocialLoginCallback socialCallback = new SocialLoginCallback() {
        @Override
        public void onAuthorized() {
        }

        @Override
        public void onLoginSuccess(Data loginData) {
            // A null login payload is treated as an authorization failure.
            if (loginData == null) {
                showLoading(false);
                ToastUtil.show(LoginActivity.this, R.string.Authorization_fail);
                return;
            }
            NetClient.setUserId(String.valueOf(loginData.getnUserID()));
            // Offset in seconds of server clock minus device clock, e.g. server time 1000 and
            // device time 990 give 10.
            NetClient.setServerTimeOffset(loginData.getnTime() - System.currentTimeMillis() / 1000);
            NetClient.setToken(loginData.getStrToken());
            NetClient.setTokenId(String.valueOf(loginData.getnTokenID()));
            NetClient.setCoreToken(loginData.getStrCoreToken());
            MiraclePrefs.putInt(LoginActivity.this, R.string.NewMiracle_nUserID, loginData.getnUserID());
            MiraclePrefs.putStringByKey(LoginActivity.this, getString(R.string.social_login_type), socialType);
            // Runs asynchronously; its listener closes the loading dialog and either saves the
            // data and enters the app or shows the error.
            userInfoLoader.start();
        }

        @Override
        public void onLoginFailed(String msg) {
            showLoading(false);
            ToastUtil.show(LoginActivity.this, R.string.Authorization_fail);
        }
    };

    /**
     * Shows or hides the shared loading dialog; every social login outcome ends with it hidden.
     */
    public void showLoading(boolean show) {
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * 登录完成: 未完成推荐时进入推荐页, 否则进入主页
     */
    private void enterApp() {
        // 统计绑定用户ID
        com.wbtech.ums.UmsAgent.bindUserIdentifier(this, Integer.toString(MiracleApp.getUserId(this)));
        // The recommended flag picks the next screen; finish takes the login screen off the back
        // stack.
        Intent intent = new Intent(this, MiracleApp.isRecommended(getApplicationContext())
                ? MainActivity.class : RecommendActivity.class);
        startActivity(intent);
        finish();
    }

    // 区号选择页面回调区号
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a result counts only if it carries extras, and a missing name
        // or code falls back to China and 86.
        if (requestCode == 23 && data != null && data.getExtras() != null) {
            String countryName = data.getExtras().getString("country_name_key");
            String countryNum = data.getExtras().getString("country_num_key");
            countryNameText.setText(TextUtils.isEmpty(countryName)
                    ? getResources().getString(R.string.China) : countryName);
            countryCode = TextUtils.isEmpty(countryNum) ? "86" : countryNum;
            countryNumText.setText("+" + countryCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pending login and user-info work is cancelled and the dialog closed before the activity
        // is torn down.
        loginManager.cancel();
        userInfoLoader.cancelTask();
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
