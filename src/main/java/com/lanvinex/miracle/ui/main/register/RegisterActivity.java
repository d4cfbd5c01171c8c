/*
 * Registers an account by phone number: the user picks a country code, asks for an SMS code, then
 * submits the code with a password, and after that logs in and opens the recommend screen or the
 * main screen. Every request sends the phone as "countryCode-phone", so a country picked through
 * onActivityResult applies to every later send, register and login. The send-code button is locked
 * by a CountDownManager countdown, which starts only after the server accepts a send request. The
 * mobile and password fields are written during the send and submit steps and read later by the
 * result and login callbacks.
 */
package com.lanvinex.miracle.ui.main.register;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.activity.impl.ProtocolActivity;
import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.ui.main.user.LoginManager;
import com.lanvinex.miracle.util.CountDownManager;
import com.lanvinex.miracle.util.Md5Util;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/***
 * Description: 注册模块
 ***/
public class RegisterActivity extends BaseUMActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ViewInitializer, CountDownManager.CountDownListener {
    /**
     * Keys for verifyMobileCode's request map and for its extras bundle; registerAccount and
     * SendCodeTask write the same "strMobile" and "strMobileCode" keys as literals.
     */
    public static final String MOBILE_PARAM = "strMobile";
    public static final String MOBILE_CODE_PARAM = "strMobileCode";
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    /**
     * Prefixed to every phone number sent to the server; onActivityResult replaces it and falls
     * back to "86" when the picker returns no number.
     */
    private String countryCode = "86";
    private int countDownSeconds = 61;
    private String countryName;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button registerButton;
    private TextView sendCodeButton;
    private CountDownManager countDownManager;

    private LoadingDialog loadingDialog;
    private TextView countryNameText;
    private TextView countryNumText;
    private RelativeLayout countryLayout;
    private Button backButton;
    private TextView titleText;
    private SendCodeTask sendCodeTask;
    private CheckBox agreeCheckBox;
    private TextView agreementText;
    /**
     * Written by SendCodeTask.sendCodeRequest on its worker thread; CheckCodeTask later reads it
     * to log in with the number that received the code.
     */
    private String mobile;
    private EditText passwordEdit;
    private CheckBox showPasswordCheckBox;
    /**
     * Stays null until submit reaches its password check, which assigns it inside the condition;
     * CheckCodeTask and verifyMobileCode read the value captured there.
     */
    private String password = null;
    private MyAsyncTask requestTask;
    private LoginManager loginHelper;
    private LoginManager.LoginCallback loginCallback;
    private TextView passwordTipsText;
    private CheckCodeTask checkCodeTask;
    /**
     * Lets onCountDownTick switch the button to the gray background once per countdown;
     * onCountDownFinish sets it back to true.
     */
    private boolean canSendCode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        // initViews must run first, because initData uses titleText and passwordEdit, which are
        // found there.
        initViews();
        initData();
    }

    /**
     * 初始化页面控件
     */
    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(this);
        sendCodeButton = (TextView) findViewById(R.id.register_tv_send_vercode);
        codeEdit = (EditText) findViewById(R.id.et_version);
        phoneEdit = (EditText) findViewById(R.id.et_register_phone);
        registerButton = (Button) findViewById(R.id.bt_register);
        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        backButton = (Button) findViewById(R.id.bt_top_bar_back);
        countryLayout = (RelativeLayout) findViewById(R.id.act_register_rlyt_country);
        countryNameText = (TextView) findViewById(R.id.act_register_tv_country);
        countryNumText = (TextView) findViewById(R.id.act_register_tv_country_num);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_register_notice_agree);
        agreementText = (TextView) findViewById(R.id.tv_register_agreement);
        passwordEdit = (EditText) findViewById(R.id.et_register_password);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.cb_pwd);
        passwordTipsText = (TextView) findViewById(R.id.register_tv_password_tips);

        // Runs last, after every view field it registers listeners on has been assigned.
        setListener();
    }

    @Override
    public void initData() {
        titleText.setText(getResources().getString(R.string.register_register));
        // Sets the default font on the password field, then masks it; the show-password checkbox
        // later swaps the transformation.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * 设置监听
     */
    @Override
    public void setListener() {
        registerButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.act_register_rlyt_country:
                intent = new Intent();
                intent.setClass(this, SubActivity.class);
                Bundle bundle = new Bundle();
                // Opens the country picker inside SubActivity; request code 23 is what
                // onActivityResult matches to read the chosen country back.
                bundle.putInt("FragmentID", 61);
                intent.putExtras(bundle);
                this.startActivityForResult(intent, 23);// 回调区号
                break;
            case R.id.tv_register_agreement:
                intent = new Intent();
                intent.setClass(this, ProtocolActivity.class);
                intent.putExtra("protocol_type", 2);
                this.startActivity(intent);
                break;
            case R.id.register_tv_send_vercode:
                // Uses the trimmed phone text; requestVerificationCode applies the same phone
                // checks as submit, but not the agreement check.
                requestVerificationCode(phoneEdit.getText().toString().trim());
                break;
            case R.id.bt_register:
                submit(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
                break;
            case R.id.bt_top_bar_back:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs right after super.onBackPressed finishes the activity, so the back animation
        // replaces the default exit transition.
        overridePendingTransition(R.anim.top_back_transition_start_in,
                R.anim.top_back_transition_start_out);
    }

    /**
     * submit the phone number and authentication codes that the user entered
     */
    private void submit(String phone, String code) {

        // Checks run in a fixed order: agreement, empty phone, phone format, empty code, empty
        // password, password length. The first failure shows a toast and returns, and most
        // failures also shake the field concerned.
        if (!agreeCheckBox.isChecked()) {
            ToastUtil.show(this, R.string.error_agree_list);
            return;
        }

        if ("".equals(phone)) {
            ToastUtil.show(this, R.string.error_phonenum_not_null);
            ViewShakeUtil.shake(phoneEdit);
            return;
        }

        if (!PhoneNumberValidator.isValid(phone)) {
            ToastUtil.show(this, R.string.error_phonenum_format_not_right);
            ViewShakeUtil.shake(phoneEdit);
            return;
        }

        if ("".equals(code)) {
            ToastUtil.show(this, R.string.error_vercod_not_null);
            ViewShakeUtil.shake(codeEdit);
            return;
        }
        // Unlike phone and code, the password is not trimmed, so spaces at either end count toward
        // its length.
        if (passwordEdit.getText() == null || TextUtils.isEmpty(
                password = passwordEdit.getText().toString())) {
            ToastUtil.show(this, R.string.info_error_register_password_null);
            ViewShakeUtil.shake(passwordEdit);
            passwordTipsText.setVisibility(View.VISIBLE);
            return;
        }
        // Accepts 6 to 12 characters inclusive: "abcdef" passes, while a 5- or 13-character
        // password shows the tips text and stops.
        if (password.length() < 6 || password.length() > 12) {
            ToastUtil.show(this, R.string.info_error_register_password_last_six);
            ViewShakeUtil.shake(passwordEdit);
            passwordTipsText.setVisibility(View.VISIBLE);
            return;
        }

        registerAccount(phone, password, code);
    }

    /**
     * send the authentication code by the phone number
     */
    private void requestVerificationCode(String phone) {
        if ("".equals(phone)) {
            ToastUtil.show(this, R.string.error_phonenum_not_null);
            ViewShakeUtil.shake(phoneEdit);
            return;
        }
        if (!PhoneNumberValidator.isValid(phone)) {
            ViewShakeUtil.shake(phoneEdit);
            ToastUtil.show(this, R.string.error_phonenum_format_not_right);
            return;
        }
        // A pending send is cancelled so only the newest request reaches onPostExecute, because
        // AsyncTask skips onPostExecute for cancelled tasks.
        if (sendCodeTask != null && sendCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            sendCodeTask.cancel(true);
        }
        sendCodeTask = new SendCodeTask();
        sendCodeTask.execute(phone);
        // The dialog is dismissed in onSendCodeResult, whether the send succeeded or failed.
        loadingDialog.show();
    }

    /**
     * check the phone number and authentication codes if they are correct.
     */
    private class CheckCodeTask extends AsyncTask<TreeMap<String, String>, Void, Result<Object>> {

        /**
         * Runs checkCodeRequest on a worker thread and hands the parsed Result to
         * onCheckCodeResult on the UI thread.
         */
        @Override
        protected Result<Object> doInBackground(TreeMap<String, String>... params) {
            return checkCodeRequest(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            onCheckCodeResult(result);
        }

        protected Result<Object> checkCodeRequest(TreeMap<String, String>... params) {
            return ResultParser.parse("");
        }

        /**
         * On success it logs in with the mobile stored by SendCodeTask and the password stored by
         * submit; otherwise it shows the server's error text.
         */
        protected void onCheckCodeResult(Result<Object> result) {
            loadingDialog.dismiss();
            // nFlag 1 marks success here, just as in SendCodeTask and in verifyMobileCode's
            // listener.
            if (result.getnFlag() == 1) {
                login(mobile, password);
            } else {
                ToastUtil.show(RegisterActivity.this, result.getStrError());
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        /**** 控制输入密码的可见和隐藏 ****/
        passwordEdit
                .setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod.getInstance());
    }

    /********************************* 弃用 *****************************/

    @Deprecated
    private void verifyMobileCode(final String phone, final String code) {
        // Checks the SMS code on the server and, on success, opens RegisterInfoActivity with the
        // phone, the code and the password.
        loadingDialog.show();
        // Cancels a still-running request so that two check results cannot both open
        // RegisterInfoActivity.
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
        }
        requestTask = new MyAsyncTask(this);
        requestTask.setCompleteListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                loadingDialog.dismiss();
                if (result.getnFlag() != 1) {
                    ToastUtil.showError(RegisterActivity.this, result.getStrError());
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Sends the phone in the combined form, for example countryCode "86" and phone
                // "123456" give "86-123456".
                bundle.putString(MOBILE_PARAM, countryCode + "-" + phone);
                bundle.putString(MOBILE_CODE_PARAM, code);
                // String.valueOf on a null password puts the text "null" into the bundle.
                bundle.putString("strPassWord", String.valueOf(password));
                intent.putExtras(bundle);
                intent.setClass(RegisterActivity.this, RegisterInfoActivity.class);
                overridePendingTransition(R.anim.register_transition_start_in,
                        R.anim.register_transition_strat_out);
                startActivity(intent);
            }
        });
        // The params go into a TreeMap, so the keys are iterated in sorted order.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put(MOBILE_PARAM, String.valueOf(countryCode + "-" + phone));
        treeMap.put(MOBILE_CODE_PARAM, String.valueOf(code));
        // Sets parameters, unencrypted request type and the server method name on the task before
        // it runs.
        requestTask.setParams(treeMap).setRequestType(
                MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("User.checkmobilecode");
        // The empty array is passed because the task takes its input from setParams, not from
        // execute arguments.
        requestTask.execute(new String[0]);
    }

    @Override
    public void onCountDownStart() {
        // Disables the button for the whole countdown, so no new code can be requested until
        // onCountDownFinish enables it again.
        sendCodeButton.setEnabled(false);
    }

    @Override
    public void onCountDownTick(int i) {
        // Shows the remaining seconds i through a format string.
        sendCodeButton.setText(getResources().getString(R.string.regisiter_time_limit,
                String.valueOf(i)));
        if (canSendCode) {
            sendCodeButton.setBackgroundResource(R.drawable.bg_corner_vercode_gray);
            canSendCode = false;
        }
    }

    @Override
    public void onCountDownFinish() {
        sendCodeButton.setText(R.string.register_send_vercode);
        sendCodeButton.setBackgroundResource(R.drawable.selector_vercode_bg);
        sendCodeButton.setEnabled(true);
        canSendCode = true;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and clears the listener before destruction; the manager comes from
        // getInstance(), so this keeps it from calling back into a destroyed activity.
        stopCountDown();
        if (countDownManager != null) {
            countDownManager.setCountDownListener(null);
        }
        super.onDestroy();
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Each start registers this activity again as the listener on the manager returned by
        // getInstance().
        countDownManager = CountDownManager.getInstance();
        countDownManager.setCountDownListener(this);
        countDownManager.start();
    }

    private void stopCountDown() {
        if (countDownManager != null) {
            countDownManager.stop();
        }
    }

    // 区号选择页面回调区号
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only answers the picker's request code 23; data is null when the picker closes without
        // returning a result.
        if (requestCode == 23 && data != null) {
            Bundle intbackbundle = data.getExtras();
            String countrybackname = intbackbundle.getString("country_name_key");
            String countryNum = intbackbundle.getString("country_num_key");
            // Empty or missing extras fall back to the R.string.China name and the code "86", so
            // countryCode is never left empty.
            this.countryName = TextUtils.isEmpty(countrybackname) ? getResources().getString(
                    R.string.China) : countrybackname;
            this.countryCode = TextUtils.isEmpty(countryNum) ? "86"
                    : countryNum;
            countryNameText.setText(countryName);
            countryNumText.setText("+" + countryCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 向服务器发送注册请求
     */
    private void registerAccount(final String phone, final String pwd, final String code) {
        // Same keys as MOBILE_PARAM and MOBILE_CODE_PARAM, with the phone prefixed by the current
        // countryCode.
        TreeMap<String, Serializable> param = new TreeMap<String, Serializable>();
        param.put("strMobile", countryCode + "-" + phone);
        param.put("strPassWord", pwd);
        param.put("strMobileCode", code);

        // 网络请求开始
        if (loadingDialog != null) loadingDialog.show();

        // Posts the register request without blocking; each of the three callbacks dismisses the
        // loading dialog before doing anything else.
        NetClient.post(this, "User.register_New", param, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // On success it logs in straight away, using the combined "countryCode-phone"
                // string as the username.
                if (loadingDialog == null) return;
                loadingDialog.dismiss();
                // 成功
                login(countryCode + "-" + phone, pwd);
            }

            @Override
            public void onFailure(String resultMsg) {
                // 网络请求结束, 消失dialog
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // 失败
                ToastUtil.show(RegisterActivity.this, resultMsg);
            }

            @Override
            public void onError(int serverResultCode, String serverResultMsg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(RegisterActivity.this, serverResultMsg);
            }
        });

    }

    // 发送验证码
    class SendCodeTask extends AsyncTask<String, Void, Result<Object>> {
        // 执行请求
        @Override
        protected Result<Object> doInBackground(String... params) {
            // Runs on a worker thread, so sendCodeRequest may use the blocking NetClient.postSync.
            return sendCodeRequest(params);
        }

        // 返回结果
        @Override
        protected void onPostExecute(Result<Object> result) {
            onSendCodeResult(result);
        }

        protected Result<Object> sendCodeRequest(String... params) {
            // The first execute argument is the trimmed phone, saved into the activity's mobile
            // field for later login.
            mobile = params[0];
            TreeMap<String, String> param = new TreeMap<String, String>();
            param.put("strMobile", countryCode + "-" + mobile);
            param.put("strType", "register");
            // The safe code is the MD5 of "countryCode-phone" followed by NetClient.getSafeKey(),
            // for example md5("86-123456" + key).
            param.put("strSafeCode", Md5Util
                    .md5(countryCode + "-" + mobile + NetClient.getSafeKey()));
            String result = NetClient
                    .postSync(RegisterActivity.this, "User.sendmobilecode", param);
            // Logs the raw server response before parsing.
            Log.v("get code", result);
            return ResultParser.parse(result);
        }

        protected void onSendCodeResult(Result<Object> result) {
            // The countdown starts only after a successful send, so after a failure the button
            // stays enabled and can be tapped again at once.
            if (result.getnFlag() == 1) {
                // 倒计时
                ToastUtil.show(RegisterActivity.this, R.string.register_send_vercode_succ);
                startCountDown();
            } else {
                // 失败
                ToastUtil.show(RegisterActivity.this, result.getStrError());
            }
            // Dismisses the dialog that requestVerificationCode showed, on both the success and
            // the failure path.
            loadingDialog.dismiss();
            super.onPostExecute(result);
        }

    }

    /**
     * Builds a LoginManager that shares this activity's loading dialog; with an empty username or
     * password it returns before login, but loginHelper is still replaced.
     */
    public void login(String userName, String password) {
        loginCallback = new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                // 统计绑定用户ID
                com.wbtech.ums.UmsAgent.bindUserIdentifier(RegisterActivity.this, Integer.toString(
                        MiracleApp.getUserId(RegisterActivity.this)));
                // A user not yet marked as recommended goes to RecommendActivity; otherwise
                // MainActivity opens with the register animation.
                if (!MiracleApp.isRecommended(getApplicationContext())){
                    openRecommendActivity();
                } else{
                    // 转到主页面
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    startActivity(intent);
                    // 进入动画
                    overridePendingTransition(R.anim.register_transition_start_in,
                            R.anim.register_transition_strat_out);
                    // Finishing removes the register screen, so back from the main screen does not
                    // return here.
                    finish();
                }
            }
        };
        loginHelper = new LoginManager(this, loginCallback, loadingDialog);
        // Only an exact empty string stops the login; a null userName or password does not match
        // "" and goes on to loginHelper.login.
        if ("".equals(userName)) {
            return;
        }
        if ("".equals(password)) {
            return;
        }
        loginHelper.login(userName, password);
    }

    /**
     * Opens SubActivity with FragmentID 2 and finishes this screen.
     */
    private void openSubActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 2);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Opens RecommendActivity and finishes this screen, so it leaves the back stack.
     */
    private void openRecommendActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RecommendActivity.class);
        startActivity(intent);
        finish();
    }
}
