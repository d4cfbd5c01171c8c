/*
 * Runs one phone-number screen that serves both account registration and password reset, chosen by
 * the ACCOUNT_TYPE intent extra read in initData. onClick sends taps to requestVercode or
 * submitRegistration, which validate the form and start an AsyncTask. Each task builds a sorted
 * parameter map and calls LoginSession.request on a background thread, then handles the parsed
 * Result on the UI thread. A successful code request starts a one-second Timer whose ticks
 * CountdownHandler turns into a disabled, relabelled send-code view until the count runs out.
 */
package com.lanvinex.miracle.ui.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.ProtocolActivity;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.LoginSession;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.BackPressListener;
import com.lanvinex.miracle.ui.main.presenter.RegisterPresenter;
import com.lanvinex.miracle.ui.main.register.LoginActivity;
import com.lanvinex.miracle.util.EditTextUtil;
import com.lanvinex.miracle.util.EventTracker;
import com.lanvinex.miracle.util.HashUtil;
import com.lanvinex.miracle.util.PhoneUtils;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class RegisterOrForgetActivity extends BaseUMActivity implements
	View.OnClickListener, BackPressListener {
    /**
     * Values of the EXTRA_ACCOUNT_TYPE extra; only TYPE_REGISTER gets the register labels and
     * protocol box, and every other value gets the password-reset ones.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FORGET = 2;
    public static final String EXTRA_ACCOUNT_TYPE = "ACCOUNT_TYPE";

    private TextView sendVercodeView;
    private EditText phoneInput, vercodeInput, passwordInput,
	    passwordAgainInput;
    private Button submitButton, backButton;
    private TextView titleView;
    private LoadingDialog loadingDialog;
    private CheckBox protocolCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.register_forget_activity);
	// initViews must run first because it ends by calling initListeners, which creates
	// presenterCallback; initData then hands that callback to the RegisterPresenter, which would
	// otherwise receive null.
	initViews();
	initData();
    }

    @Override
    public void initViews() {
	loadingDialog = new LoadingDialog(this);
	sendVercodeView = (TextView) findViewById(R.id.tv_send_vercode);
	phoneInput = (EditText) findViewById(R.id.et_phone);
	passwordInput = (EditText) findViewById(R.id.et_psw);
	passwordAgainInput = (EditText) findViewById(R.id.et_psw_again);
	vercodeInput = (EditText) findViewById(R.id.et_vercode);
	submitButton = (Button) findViewById(R.id.bt_top_bar_right);
	titleView = (TextView) findViewById(R.id.tv_top_bar_title);
	backButton = (Button) findViewById(R.id.bt_top_bar_back);
	protocolCheckBox = (CheckBox) findViewById(R.id.checkbox_protocol);
	initListeners();
    }

    @Override
    public void initData() {
	// A missing extra yields 0, which the ternaries below treat like TYPE_FORGET for titles and
	// hide the protocol container.
	accountType = getIntent().getIntExtra(EXTRA_ACCOUNT_TYPE, 0);
	titleView.setText(getResources().getString(
		accountType == TYPE_REGISTER ? R.string.login_register
			: R.string.forget_psw));
	submitButton.setText(getResources().getString(
		accountType == TYPE_REGISTER ? R.string.next
			: R.string.forget_psw_commit));
	submitButton.setVisibility(View.VISIBLE);
	findViewById(R.id.protocol_container).setVisibility(
		accountType == TYPE_REGISTER ? View.VISIBLE : View.GONE);
	// The presenter is given this activity's loadingDialog, and the cancel listener set next is
	// attached to that same dialog.
	presenter = new RegisterPresenter(this, presenterCallback,
		loadingDialog);
	loadingDialog.setOnCancelListener(new MainCancelListener(this));
    }

    @Override
    public void initListeners() {
	presenterCallback = new MainPresenterCallbackImpl(this);
	submitButton.setOnClickListener(this);
	sendVercodeView.setOnClickListener(this);
	backButton.setOnClickListener(this);
	findViewById(R.id.text_protocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	// The submit button shows a different label per mode, but both modes go through
	// submitRegistration.
	switch (v.getId()) {
	case R.id.bt_top_bar_back: {
	    onBackPressed();
	    break;
	}
	case R.id.tv_send_vercode: {
	    EventTracker.trackClick(this, RegisterOrForgetActivity.class, v,
		    "获取验证码");
	    // The text is trimmed, so a phone field holding only spaces fails the empty check in
	    // requestVercode.
	    requestVercode(phoneInput.getText().toString().trim());
	    break;
	}
	case R.id.bt_top_bar_right: {
	    EventTracker.trackClick(this, RegisterOrForgetActivity.class, v,
		    "注册按钮");
	    submitRegistration(phoneInput.getText().toString().trim(),
		    vercodeInput.getText().toString().trim(), passwordInput
			    .getText().toString().trim(),
		    passwordAgainInput.getText().toString().trim());
	    break;
	}
	case R.id.text_protocol: {
	    Intent intent = new Intent();
	    // Passes the number 2 as protocol_type; ProtocolActivity reads it.
	    intent.putExtra("protocol_type", 2);
	    intent.setClass(this, ProtocolActivity.class);
	    startActivity(intent);
	    break;
	}
	default:
	    break;
	}

    }

    @Override
    public void onBackPressed() {
	// The top bar back button also lands here through onClick, so both routes log the navigation
	// and open LoginActivity before the superclass handles back.
	EventTracker.trackNavigation(this, RegisterOrForgetActivity.class,
		LoginActivity.class, "返回按钮");
	Intent intent = new Intent();
	intent.setClass(this, LoginActivity.class);
	startActivity(intent);
	super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
	// countdownTimer is non-null only between startCountdown and stopCountdown, so this cancels a
	// running countdown and keeps the Timer thread from firing after the activity is destroyed.
	if (countdownTimer != null) {
	    countdownTimer.cancel();
	    countdownTask.cancel();
	}
	super.onDestroy();
    }

    /**
     * Stops at the first failure, marking the phone field and showing a toast: empty input first,
     * then format, and only then is a request sent.
     */
    private void requestVercode(String phone) {
	// Validate fields
	if ("".equals(phone)) {
	    ToastUtil.show(RegisterOrForgetActivity.this,
		    R.string.error_phonenum_not_null);
	    EditTextUtil.markInvalid(phoneInput);
	    return;
	}
	if (!PhoneUtils.isValidPhone(phone)) {
	    EditTextUtil.markInvalid(phoneInput);
	    ToastUtil
		    .show(RegisterOrForgetActivity.this, R.string.error_phonenum_format_not_right);
	    return;
	}
	// An unfinished earlier request is cancelled before the new one starts; AsyncTask then runs
	// onCancelled instead of onPostExecute, so only the newest result is handled.
	if (sendCodeTask != null
		&& sendCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
	    sendCodeTask.cancel(true);
	}
	sendCodeTask = new SendCodeTask();
	sendCodeTask.execute(new String[]{phone});
	loadingDialog.show();
    }

    /**
     * Checks in a fixed order and stops at the first failure: phone present, phone format, code
     * present, password present, password length, confirmation present, passwords equal, then the
     * protocol box in register mode. Example: password "12345" is rejected by the length check
     * before the confirmation is looked at.
     */
    private void submitRegistration(String phone, String vercode,
	    String password, String passwordAgain) {
	// Validate fields
	if (phone == null || "".equals(phone)) {
	    EditTextUtil.markInvalid(phoneInput);
	    ToastUtil.show(this, R.string.error_phonenum_not_null);
	    return;
	}
	if (!PhoneUtils.isValidPhone(phone)) {
	    ToastUtil
		    .show(this, R.string.error_phonenum_format_not_right);
	    EditTextUtil.markInvalid(phoneInput);
	    return;
	}
	if (vercode == null || "".equals(vercode)) {
	    EditTextUtil.markInvalid(vercodeInput);
	    ToastUtil.show(this, R.string.error_vercod_not_null);
	    return;
	}
	if (password == null || "".equals(password)) {
	    EditTextUtil.markInvalid(passwordInput);
	    ToastUtil.show(this, R.string.error_psw_not_null);
	    return;
	}
	// Length is measured after trimming, so "  12345 " counts as 5 characters and is rejected.
	if (password.length() < 6) {
	    EditTextUtil.markInvalid(passwordInput);
	    ToastUtil.show(this,
		    R.string.error_psw_small_6);
	    return;
	}
	if (passwordAgain == null || "".equals(passwordAgain)) {
	    EditTextUtil.markInvalid(passwordAgainInput);
	    ToastUtil.show(this, R.string.psw_input_again);
	    return;
	}
	// On a mismatch both password fields are cleared so the user re-enters both.
	if (!password.equals(passwordAgain)) {
	    EditTextUtil.markInvalid(passwordInput);
	    EditTextUtil.markInvalid(passwordAgainInput);
	    passwordInput.setText("");
	    passwordAgainInput.setText("");
	    ToastUtil.show(this, R.string.error_psw_diffrent);
	    return;
	}
	if (accountType == TYPE_REGISTER
		&& !protocolCheckBox.isChecked()) {
	    ToastUtil.show(this, R.string.error_select_protocol);
	    return;
	}
	loadingDialog.show();
	if (submitTask != null
		&& submitTask.getStatus() != AsyncTask.Status.FINISHED) {
	    submitTask.cancel(true);
	}
	submitTask = new SubmitTask();
	// Only phone, code and password go to the server; the confirmation is checked only here.
	submitTask.execute(new String[]{phone, vercode, password});
    }

    /**
     * Phone number of the latest code request, written by SendCodeTask from its background thread.
     */
    private String phone;
    SendCodeTask sendCodeTask;
    SubmitTask submitTask;
    /**
     * Starts at 61 because each tick decrements before displaying, so the label begins at 60;
     * stopCountdown puts it back to 61 for the next request.
     */
    private int countdownSeconds = 61;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    Handler countdownHandler;
    RegisterPresenter presenter;
    private RegisterPresenter.RegisterPresenterCallback presenterCallback;
    private int accountType = 0;

    /**
     * The handler is created before the timer is scheduled because the first run has zero delay;
     * later runs follow every 1000 ms.
     */
    private void startCountdown() {
	sendVercodeView.setEnabled(false);
	countdownHandler = new CountdownHandler();
	countdownTask = new MainCountdownTask(this);
	countdownTimer = new Timer();
	countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Reached from the handler once the count goes below zero; it calls cancel on the timer fields
     * directly, so it needs a countdown to be running, and nulling them afterwards makes onDestroy
     * skip its cancel.
     */
    private void stopCountdown() {
	countdownSeconds = 61;
	sendVercodeView.setEnabled(true);
	countdownTimer.cancel();
	countdownTask.cancel();
	countdownTask = null;
	countdownHandler = null;
	countdownTimer = null;
    }

    /**
     * Created with the no-argument constructor inside startCountdown, which is reached from
     * onPostExecute, so it binds to the UI thread's looper and may touch views.
     */
    private class CountdownHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    // Each what=1 message is one tick. With a count of 61 the first tick shows 60, the tick
	    // that shows 0 is followed by one that reaches -1, and that tick stops the countdown and
	    // restores the send label.
	    case 1: {
		countdownSeconds--;
		if (countdownSeconds < 0) {
		    stopCountdown();
		    sendVercodeView
			    .setText(R.string.register_send_vercode);
		} else {
		    sendVercodeView.setText(getResources().getString(
			    R.string.regisiter_time_limit,
			    String.valueOf(countdownSeconds)));
		    super.handleMessage(msg);
		}
		break;
	    }
	    default:
		super.handleMessage(msg);
	    }
	}
    }

    /**
     * Raw AsyncTask, so parameters arrive as Object[] and are cast back to the String[] that
     * requestVercode passes.
     */
    class SendCodeTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object[] params) {
	    return requestSendCode((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
	    handleSendCodeResult((Result) result);
	}

	protected Result<Object> requestSendCode(String... params) {
	    phone = params[0];
	    TreeMap<String, String> map_ = new TreeMap<String, String>();
	    map_.put("strMobile", phone);
	    // strType tells the server which flow the code is for, following accountType.
	    map_.put("strType", accountType == TYPE_REGISTER ? "register"
		    : "getpassword");
	    // The safe code is the hash of the phone number with LoginSession's safe key appended, and
	    // it is sent alongside the phone.
	    String safeCode = HashUtil.hash(phone
		    + LoginSession.getSafeKey());
	    map_.put("strSafeCode", safeCode);
	    String jsonString = LoginSession.request(
		    RegisterOrForgetActivity.this, "User.sendmobilecode", map_);
	    Log.v("获取验证码", jsonString);
	    return ResultParser.parse(jsonString);
	}

	protected void handleSendCodeResult(Result<Object> rs) {
	    int flag = rs.getnFlag();
	    // Flag 1 means the code was sent and starts the countdown; any other flag shows the
	    // server's error text. The dialog is dismissed in both cases.
	    if (flag == 1) {
		ToastUtil.show(RegisterOrForgetActivity.this,
			R.string.register_send_vercode_succ);
		startCountdown();
	    } else {
		ToastUtil.showText(RegisterOrForgetActivity.this,
			rs.getStrError());
	    }
	    loadingDialog.dismiss();
	    super.onPostExecute(rs);
	}
    }

    class SubmitTask extends AsyncTask {
	/**
	 * Kept from the background call so the register branch of handleSubmitResult can log in with
	 * the same credentials.
	 */
	String mobile, password;

	@Override
	protected Object doInBackground(Object[] params) {
	    return requestSubmit((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
	    handleSubmitResult((Result) result);
	}

	protected Result<Object> requestSubmit(String... params) {
	    mobile = params[0];
	    password = params[2];
	    TreeMap<String, String> map = new TreeMap<String, String>();
	    map.put("strMobile", params[0]);
	    map.put("strMobileCode", params[1]);
	    map.put("strPassWord", params[2]);
	    // strSource carries the Umeng analytics channel of the running app.
	    map.put("strSource", com.umeng.analytics.AnalyticsConfig.getChannel(RegisterOrForgetActivity.this));
	    // The server method follows accountType: User.register for TYPE_REGISTER, User.getpassword
	    // for any other value.
	    String response = LoginSession.request(
		    RegisterOrForgetActivity.this,
		    accountType == TYPE_REGISTER ? "User.register"
			    : "User.getpassword", map);
	    return ResultParser.parse(response);
	}

	protected void handleSubmitResult(Result<Object> rs) {
	    int flag = rs.getnFlag();
	    if (flag == 1) {
		if (accountType == TYPE_REGISTER) {
		    // The loading dialog stays open on this branch; the presenter was built with the same
		    // dialog when login is called.
		    presenter.login(mobile, password);
		}
		else if(accountType == TYPE_FORGET){
		    // Password reset succeeded: close the dialog, confirm, return to LoginActivity and
		    // finish this screen.
		    loadingDialog.dismiss();
		    ToastUtil.show(RegisterOrForgetActivity.this,
			    R.string.register_forget_succ);
		    Intent intent = new Intent();
		    intent.setClass(RegisterOrForgetActivity.this,
			    LoginActivity.class);
		    startActivity(intent);
		    finish();
		}
	    } else if (flag == 0) {
		// Flag 0 closes the dialog and shows the server's error text.
		loadingDialog.dismiss();
		ToastUtil.showText(RegisterOrForgetActivity.this,
			rs.getStrError());
	    }
	    super.onPostExecute(rs);
	}
    }
}
