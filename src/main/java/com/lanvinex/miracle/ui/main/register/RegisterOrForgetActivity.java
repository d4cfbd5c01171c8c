/*
 * Drives a phone-number screen used for either account registration or password reset, chosen by
 * the ACCOUNT_TYPE intent extra that initData reads. Taps reach onClick, which passes trimmed form
 * text to requestVercode or submitRegistration. These validate and start a RegisterSendCodeTask or
 * RegisterSubmitTask. Each task posts a sorted parameter map through LoginSession.request off the
 * UI thread and reacts to the parsed Result in onPostExecute. After a code is sent, a Timer
 * ticking every second feeds RegisterCountdownHandler, which keeps the send-code view disabled and
 * shows the remaining seconds until the count expires.
 */
package com.lanvinex.miracle.ui.main.register;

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
	 * Accepted values of EXTRA_ACCOUNT_TYPE; any value but TYPE_REGISTER is labelled as password
	 * reset.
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
		// The order matters: initViews calls initListeners, which builds presenterCallback, and
		// initData then passes that callback into RegisterPresenter.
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
		// Without the extra the value is 0, so the screen shows reset titles and hides the
		// protocol container.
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
		// The presenter receives the same loadingDialog that the cancel listener below is attached
		// to.
		presenter = new RegisterPresenter(this, presenterCallback,
				loadingDialog);
		loadingDialog.setOnCancelListener(new RegisterCancelListener(this));
	}

	@Override
	public void initListeners() {
		presenterCallback = new RegisterPresenterCallbackImpl(this);
		submitButton.setOnClickListener(this);
		sendVercodeView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.text_protocol).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back: {
			onBackPressed();
			break;
		}
		case R.id.tv_send_vercode: {
			EventTracker.trackClick(this, RegisterOrForgetActivity.class, v, "获取验证码");
			// The phone text is trimmed first, so input made only of spaces counts as empty.
			requestVercode(phoneInput.getText().toString().trim());
			break;
		}
		case R.id.bt_top_bar_right: {
			EventTracker.trackClick(this, RegisterOrForgetActivity.class, v, "注册按钮");
			submitRegistration(phoneInput.getText().toString().trim(),
					vercodeInput.getText().toString().trim(), passwordInput
							.getText().toString().trim(), passwordAgainInput
							.getText().toString().trim());
			break;
		}
		case R.id.text_protocol: {
			Intent intent = new Intent();
			// The protocol type comes from ProtocolActivity's PROTOCOL_USER constant.
			intent.putExtra("protocol_type", ProtocolActivity.PROTOCOL_USER);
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
		EventTracker.trackNavigation(this, RegisterOrForgetActivity.class,
				LoginActivity.class, "返回按钮");
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// countdownHandler and countdownTimer are set together in startCountdown and cleared
		// together in stopCountdown, so when the timer exists the handler does too. Removing all
		// queued ticks first keeps any from reaching the handler after teardown; stopCountdown
		// then cancels the Timer and its task.
		if (countdownTimer != null) {
			countdownHandler.removeCallbacksAndMessages(null);
			stopCountdown();
		}
		super.onDestroy();
	}

	/**
	 * Each failed check marks the phone field and shows a toast: empty input first, then format. A
	 * request is sent only after both pass.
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
			ToastUtil.show(RegisterOrForgetActivity.this,
					R.string.error_phonenum_format_not_right);
			return;
		}
		// An unfinished earlier request is cancelled, so AsyncTask runs onCancelled for it and
		// only the new task reaches handleSendCodeResult.
		if (sendCodeTask != null && sendCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			sendCodeTask.cancel(true);
		}
		sendCodeTask = new RegisterSendCodeTask();
		sendCodeTask.execute(new String[]{phone});
		loadingDialog.show();
	}

	/**
	 * Returns at the first failing rule in this order: phone, phone format, code, password,
	 * password of at least 6 characters, confirmation, equality, and the protocol box when
	 * registering. Example: empty code with a valid phone marks only the code field.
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
			ToastUtil.show(this, R.string.error_phonenum_format_not_right);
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
		// The trimmed password is measured, so "abc12" with surrounding spaces still counts as 5
		// and fails.
		if (password.length() < 6) {
			EditTextUtil.markInvalid(passwordInput);
			ToastUtil.show(this, R.string.error_psw_small_6);
			return;
		}
		if (passwordAgain == null || "".equals(passwordAgain)) {
			EditTextUtil.markInvalid(passwordAgainInput);
			ToastUtil.show(this, R.string.psw_input_again);
			return;
		}
		// Unequal entries wipe both password fields so they are typed again together.
		if (!password.equals(passwordAgain)) {
			EditTextUtil.markInvalid(passwordInput);
			EditTextUtil.markInvalid(passwordAgainInput);
			passwordInput.setText("");
			passwordAgainInput.setText("");
			ToastUtil.show(this, R.string.error_psw_diffrent);
			return;
		}
		if (accountType == TYPE_REGISTER && !protocolCheckBox.isChecked()) {
			ToastUtil.show(this, R.string.error_select_protocol);
			return;
		}
		loadingDialog.show();
		if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
			submitTask.cancel(true);
		}
		submitTask = new RegisterSubmitTask();
		// The confirmation stays local; the task receives phone, code and password in that index
		// order.
		submitTask.execute(new String[]{phone, vercode, password});
	}

	/**
	 * Phone number of the latest code request, assigned by RegisterSendCodeTask on its worker
	 * thread.
	 */
	private String phone;
	RegisterSendCodeTask sendCodeTask;
	RegisterSubmitTask submitTask;
	/**
	 * Begins at 61 so the first tick, which decrements before display, shows 60; stopCountdown
	 * restores 61.
	 */
	private int countdownSeconds = 61;
	private Timer countdownTimer;
	private TimerTask countdownTask;
	Handler countdownHandler;
	RegisterPresenter presenter;
	private RegisterPresenter.RegisterPresenterCallback presenterCallback;
	private int accountType = 0;

	/**
	 * The handler is built before scheduling because the timer's first run has no delay; the
	 * period is 1000 ms.
	 */
	private void startCountdown() {
		sendVercodeView.setEnabled(false);
		countdownHandler = new RegisterCountdownHandler();
		countdownTask = new RegisterCountdownTask(this);
		countdownTimer = new Timer();
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * Calls cancel on the timer and task without null checks, so it needs a running countdown;
	 * clearing the fields lets onDestroy tell that none is active.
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
	 * Created inside startCountdown on the UI thread, since that is reached from onPostExecute, so
	 * this handler updates views on that thread.
	 */
	private class RegisterCountdownHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// One what=1 message is one tick. Starting from 61 the label reads 60, then counts
			// down to 0; the next tick reaches -1, which stops the countdown and puts back the
			// send-code text.
			case 1: {
				countdownSeconds--;
				if (countdownSeconds < 0) {
					stopCountdown();
					sendVercodeView.setText(R.string.register_send_vercode);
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
	 * Untyped AsyncTask: params arrive as Object[] and are cast back to the String[] built in
	 * requestVercode.
	 */
	class RegisterSendCodeTask extends AsyncTask {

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
			// strType tells the server whether the code is for registration or for a password
			// reset.
			map_.put("strType",
					accountType == TYPE_REGISTER ? "register" : "getpassword");
			// The phone number with LoginSession's safe key appended is hashed and sent as
			// strSafeCode with the phone.
			String safeCode = HashUtil.hash(phone + LoginSession.getSafeKey());
			map_.put("strSafeCode", safeCode);
			String jsonString = LoginSession.request(RegisterOrForgetActivity.this,
					"User.sendmobilecode", map_);
			Log.v("获取验证码", jsonString);
			return ResultParser.parse(jsonString);
		}

		protected void handleSendCodeResult(Result<Object> rs) {
			int flag = rs.getnFlag();
			// Flag 1 confirms the code was sent and starts the countdown; any other flag shows the
			// server's error text. The dialog closes in either case.
			if (flag == 1) {
				ToastUtil.show(RegisterOrForgetActivity.this,
						R.string.register_send_vercode_succ);
				startCountdown();
			} else {
				ToastUtil.showText(RegisterOrForgetActivity.this, rs.getStrError());
			}
			loadingDialog.dismiss();
			super.onPostExecute(rs);
		}
	}

	class RegisterSubmitTask extends AsyncTask {
		/**
		 * Saved during the background call so a successful registration can log in through the
		 * presenter with the same values.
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
			// strSource is the Umeng analytics channel reported for the app.
			map.put("strSource", com.umeng.analytics.AnalyticsConfig.getChannel(RegisterOrForgetActivity.this));
			// User.register is called for TYPE_REGISTER and User.getpassword for any other account
			// type.
			String response = LoginSession.request(RegisterOrForgetActivity.this,
					accountType == TYPE_REGISTER ? "User.register"
							: "User.getpassword", map);
			return ResultParser.parse(response);
		}

		protected void handleSubmitResult(Result<Object> rs) {
			int flag = rs.getnFlag();
			if (flag == 1) {
				if (accountType == TYPE_REGISTER) {
					// No dismissal here; the presenter holds the same loading dialog when login
					// starts.
					presenter.login(mobile, password);
				} else if (accountType == TYPE_FORGET) {
					// After a successful reset the dialog closes, a success toast shows, and
					// LoginActivity replaces this screen.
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
				// Flag 0 closes the dialog and shows the error text from the server.
				loadingDialog.dismiss();
				ToastUtil.showText(RegisterOrForgetActivity.this, rs.getStrError());
			}
			super.onPostExecute(rs);
		}
	}
}
