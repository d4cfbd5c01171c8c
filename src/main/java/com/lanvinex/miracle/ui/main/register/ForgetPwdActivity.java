/*
 * Lets a user reset a password by phone: pick a country, request an SMS code, then submit the code
 * with a new password typed twice. Each request runs in its own AsyncTask, which posts a TreeMap
 * of parameters through NetClient, parses the reply with ResultParser and handles it on the UI
 * thread. Both requests read the shared country code and prefix it to the phone number with a
 * dash. A successful code request starts the shared CountDownManager, whose callbacks disable the
 * send button, show the remaining seconds and re-enable it.
 */
package com.lanvinex.miracle.ui.main.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.CountDownManager;
import com.lanvinex.miracle.util.Md5Util;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 填写新密码
 */
public class ForgetPwdActivity extends BaseUMActivity implements View.OnClickListener, ViewInitializer,
        CountDownManager.CountDownListener {
    private TextView sendVercodeView;

    private EditText phoneEdit, passwordEdit, confirmPasswordEdit, vercodeEdit;

    private Button submitButton,backButton;

    private String phone;

    /**
     * Only the latest code request is kept; starting a new one cancels the previous one if it has
     * not finished.
     */
    private SendVercodeTask sendVercodeTask;

    private ResetPasswordTask resetPasswordTask;

    private LoadingDialog loadingDialog;

    private Timer timer;

    private TimerTask timerTask;

    private Handler handler;

    private RelativeLayout countryLayout;

    private TextView phoneHintView;

    private TextView countryView;

    private String countryName;

    /**
     * Defaults to 86 and is replaced through the country picker; both network requests read it at
     * the moment they run.
     */
    private String countryCode = "86";

    private TextView titleView;

    /**
     * Fetched from CountDownManager.getInstance only once a code has been sent, so it stays null
     * until then.
     */
    private CountDownManager smsHelper;

    private int countdownSeconds = 61;

    /**
     * True while the send button has its normal background. The first countdown tick turns it gray
     * and clears this flag, so later ticks skip the background change.
     */
    private boolean canSendVercode = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_forget_activity);
        // Views must be found before initData, which sets the title and puts a cancel listener on
        // the dialog created here.
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(this);
        sendVercodeView = (TextView) findViewById(R.id.tv_send_vercode);
        phoneEdit = (EditText) findViewById(R.id.et_phone_register_forget);
        passwordEdit = (EditText) findViewById(R.id.et_psw_register_forget);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_psw_again_register_forget);
        vercodeEdit = (EditText) findViewById(R.id.et_vercode_register_forget);
        submitButton = (Button) findViewById(R.id.btn_submit_register_forget);
        countryLayout = (RelativeLayout) findViewById(R.id.act_register_forget_rlyt_country);
        phoneHintView = (TextView) findViewById(R.id.tv_phone_hint);
        countryView = (TextView) findViewById(R.id.act_register_forget_tv_country);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        backButton = (Button)findViewById(R.id.bt_top_bar_back);
        // Masks both password fields so typed characters show as dots.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        // Registered last, after every field it uses has been assigned.
        setListener();
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.forget_psw));
        // Cancelling the dialog stops any task still running. A cancelled AsyncTask skips
        // onPostExecute, so no result toast appears for it.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (sendVercodeTask != null) {
                    if (sendVercodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                        sendVercodeTask.cancel(true);
                    }
                }

                if (resetPasswordTask != null) {
                    if (resetPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
                        resetPasswordTask.cancel(true);
                    }
                }
            }
        });
    }

    @Override
    public void setListener() {
        submitButton.setOnClickListener(this);
        sendVercodeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        countryLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_send_vercode:
                String phoneNum = phoneEdit.getText().toString().trim();
                requestVercode(phoneNum);
                break;
            case R.id.btn_submit_register_forget:
                submitReset();
                break;
            case R.id.act_register_forget_rlyt_country:
                Intent intent = new Intent();
                intent.setClass(ForgetPwdActivity.this, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 61);
                intent.putExtras(bundle);
                // The picker's answer comes back to onActivityResult under request code 23.
                startActivityForResult(intent, 23);
                break;
        }
    }

    /**
     * 请求验证码
     *
     * @param phoneNum 手机号码
     */
    private void requestVercode(String phoneNum) {
        // Checks run in order, empty first and then format. Each failure shakes the phone field
        // and returns before any request is made.
        if ("".equals(phoneNum)) {
            ToastUtil.show(this, R.string.error_phonenum_not_null);
            ViewShakeUtil.shake(phoneEdit);
            return;
        }

        if (!PhoneNumberValidator.isValid(phoneNum)) {
            ViewShakeUtil.shake(phoneEdit);
            ToastUtil.show(this, R.string.error_phonenum_format_not_right);
            return;
        }

        // A cancelled task's onPostExecute does not run, so only the newest reply is shown.
        if (sendVercodeTask != null && sendVercodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            sendVercodeTask.cancel(true);
        }

        sendVercodeTask = new SendVercodeTask();
        sendVercodeTask.execute(phoneNum);
        // The dialog is dismissed in handleVercodeResult once the reply is handled.
        loadingDialog.show();
    }

    /**
     * 提交修改密码
     */
    private void submitReset() {
        // Only the phone is trimmed. The code and passwords are taken as typed, so a password of
        // spaces passes the empty check and must match exactly.
        String phoneNum = phoneEdit.getText().toString().trim();
        String vercode = vercodeEdit.getText().toString();
        String newPassword = passwordEdit.getText().toString();
        String againPassword = confirmPasswordEdit.getText().toString();

        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.show(this, R.string.error_phonenum_not_null);
            ViewShakeUtil.shake(phoneEdit);
            return;
        }

        if (!PhoneNumberValidator.isValid(phoneNum)) {
            ToastUtil.show(this, R.string.error_phonenum_format_not_right);
            ViewShakeUtil.shake(phoneEdit);
            return;
        }

        if (TextUtils.isEmpty(vercode)) {
            ToastUtil.show(this, R.string.error_phonenum_not_null);
            ViewShakeUtil.shake(vercodeEdit);
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(this, R.string.error_phonenum_not_null);
            ViewShakeUtil.shake(passwordEdit);
            return;
        }

        if (TextUtils.isEmpty(againPassword)) {
            ToastUtil.show(this, R.string.error_phonenum_not_null);
            ViewShakeUtil.shake(confirmPasswordEdit);
            return;
        }

        // Compared case-sensitively, character by character: abc and abc pass, while abc and Abc
        // fail.
        if (!newPassword.equals(againPassword)) {
            ToastUtil.show(this, R.string.error_psw_diffrent);
            ViewShakeUtil.shake(confirmPasswordEdit);
            return;
        }

        if (resetPasswordTask != null && resetPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
            resetPasswordTask.cancel(true);
        }

        resetPasswordTask = new ResetPasswordTask();

        // Argument order matters: requestPasswordReset reads the phone, code and new password from
        // positions 0, 1 and 2.
        resetPasswordTask.execute(phoneNum, vercode, newPassword);
    }

    /**
     * doInBackground runs the request off the UI thread; onPostExecute handles the parsed result
     * back on the UI thread.
     */
    class SendVercodeTask extends AsyncTask<String, Void, Result<Object>> {

        @Override
        protected Result<Object> doInBackground(String... params) {
            return sendVercodeRequest(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            handleVercodeResult(result);
        }

        protected Result<Object> sendVercodeRequest(String... params) {
            // Stored on the activity, so the phone last used for a code request stays set after
            // the task ends.
            phone = params[0];
            TreeMap<String, String> map = new TreeMap<String, String>();
            // The mobile parameter joins the country code and number with a dash; for example, 86
            // and 12345 give 86-12345.
            map.put("strMobile", countryCode + "-" + phone);
            map.put("strType", "getpassword");
            // The safe code is Md5Util.md5 applied to that same mobile string followed by
            // NetClient.getTimestamp().
            map.put("strSafeCode", Md5Util.md5(countryCode + "-" + phone + NetClient.getTimestamp()));
            String json = NetClient.postParams(ForgetPwdActivity.this, "User.sendmobilecode", map);
            return ResultParser.parseResult(json);
        }

        protected void handleVercodeResult(Result<Object> result) {
            // Only a flag of 1 counts as sent and starts the countdown; any other flag shows the
            // server's error text. The dialog is dismissed in both cases.
            if (result.getnFlag() == 1) {
                ToastUtil.show(ForgetPwdActivity.this,
                        R.string.register_send_vercode_succ);
                startCountdown();

            } else {
                 ToastUtil.show(ForgetPwdActivity.this, result.getStrError());
            }
            loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * 开始倒计时集
     */
    private void startCountdown() {
        smsHelper = CountDownManager.getInstance();
        smsHelper.setCountDownListener(this);
        smsHelper.start();
    }

    private void stopCountdown() {
        if (smsHelper != null) {
            smsHelper.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown and then detaching the listener leaves the shared countdown
        // manager without a reference to this destroyed activity.
        stopCountdown();
        if (smsHelper != null) {
            smsHelper.setCountDownListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void disableSendVercode() {
        sendVercodeView.setEnabled(false);
    }

    @Override
    public void showCountdown(int second) {
        // Called on every tick; the second count is passed as text into the regisiter_time_limit
        // string.
        sendVercodeView.setText(getResources().getString(R.string.regisiter_time_limit,
                String.valueOf(second)));
        if (canSendVercode) {
            sendVercodeView.setBackgroundResource(R.drawable.bg_corner_vercode_gray);
            canSendVercode = false;
        }
    }

    @Override
    public void enableSendVercode() {
        // Restores the label, enabled state and background together, and sets canSendVercode so
        // the next countdown grays the button again.
        sendVercodeView.setText(R.string.register_send_vercode);
        sendVercodeView.setEnabled(true);
        sendVercodeView.setBackgroundResource(R.drawable.selector_vercode_bg);
        canSendVercode = true;
    }


    class ResetPasswordTask extends AsyncTask<String, Void, Result<Object>> {
        /**
         * The phone and new password taken from the task arguments.
         */
        String phone, password;

        @Override
        protected Result<Object> doInBackground(String... params) {
            return requestPasswordReset(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            handleResetResult(result);
        }

        protected Result<Object> requestPasswordReset(String... params) {
            phone = params[0];
            password = params[2];
            TreeMap<String, String> map = new TreeMap<String, String>();
            // Uses the same dash-joined mobile format as the code request, built from countryCode
            // when the task runs.
            map.put("strMobile", countryCode + "-" + params[0]);
            map.put("strMobileCode", params[1]);
            map.put("strPassWord", params[2]);
            String json = NetClient.postParams(ForgetPwdActivity.this, "User.getpassword", map);
            return ResultParser.parseResult(json);
        }

        protected void handleResetResult(Result<Object> result) {
            // Flag 1 shows success and closes the screen; 0 and -1 show the server's error text.
            // Any other flag only dismisses the dialog.
            loadingDialog.dismiss();
            int flag= result.getnFlag();
            if (flag== 1) {
                ToastUtil.show(ForgetPwdActivity.this, R.string.register_forget_succ);
                finish();
            } else if (flag == 0) {
                ToastUtil.show(ForgetPwdActivity.this, result.getStrError());
            } else if(flag == -1){
                    ToastUtil.show(ForgetPwdActivity.this, result.getStrError());
            }

            super.onPostExecute(result);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results leave the country unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 23 && data != null) {
                String countryRecievedName = data.getExtras().getString("country_name_key");
                String countryNum = data.getExtras().getString("country_num_key");
                // An empty name or code from the picker falls back to the China label or to 86.
                // The hint then shows the code with a plus, such as +44.
                countryName = TextUtils.isEmpty(countryRecievedName) ? getResources().getString(R.string.China) : countryRecievedName;
                countryCode = TextUtils.isEmpty(countryNum) ? "86" : countryNum;
                countryView.setText(countryName);
                phoneHintView.setText("+" + countryCode);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
