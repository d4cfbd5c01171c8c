/*
 * Binds a mobile number to the account by SMS code. Picking a country opens SubActivity, and its
 * result on request 23 updates countryNum. SendCodeTask asks for a code and, on success, timeStart
 * runs a one-second Timer whose TimerTask posts to a CountdownHandler that counts mMin down on the
 * send-code label. Submitting checks the number and code through MyAsyncTask, saves the number on
 * success, then either closes via ResizeEvent or opens the next page, as the static isIntegrity
 * flag decides. EventBus registration in init is undone in onDetach, which also stops the
 * countdown.
 */
package com.lanvinex.miracle.fragment.impl.coupon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.ResizeEvent;
import com.lanvinex.miracle.event.ScrollEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.Md5Util;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class CouponVerificationFragment extends AbstractFragment {

  /**
   * Verification request kept so that a second submit cancels the one still running before
   * starting a new one.
   */
  private MyAsyncTask asyncTask;
  public static final String PHONE_KEY = "strMobile";
  public static final String VERCODE_KEY = "strMobileCode";

  /**
   * Kept for the same reason as asyncTask: a new code request cancels an unfinished one, so the
   * cancelled task's onPostExecute never runs.
   */
  private SendCodeTask getVerCodeTask;
  /**
   * Written on the background thread inside SendCodeTask.sendCode.
   */
  private String strMobile;
  /**
   * Marks the current countdown; CountdownHandler drops messages once it is no longer this
   * handler.
   */
  private Handler mHandler;
  private TimerTask mTimeTask;
  private Timer mTimer;
  private LoadingDialog loadingDialog;

  private Button btRegister;
  private Button btBack;
  private EditText etPhone;
  private TextView tvVerCode;
  private TextView tvTitle;
  private EditText etVer;
  /**
   * Dial prefix joined to the number as "<countryNum>-<number>" in both requests; stays "86" until
   * a country is picked.
   */
  private String countryNum = "86";
  private RelativeLayout countryRlyt;
  private TextView countryNameTv;
  private TextView countryNumTv;
  private String countryName;
  /**
   * Countdown counter. It starts at 61 because the first tick fires at once and decrements before
   * display, so the label shows 60 down to 0 before resetting.
   */
  private int mMin = 61;
  /**
   * 验证成功后的去向：
   * true->发送事件并返回
   * false->跳转到下一个页面
   */
  public static boolean isIntegrity;

  /**
   * Writes the static isIntegrity from the bundle, so the flag is shared by every instance and the
   * most recently created one wins; a missing key yields false.
   */
  public static CouponVerificationFragment getInstance(Bundle mBundle) {
    isIntegrity=mBundle.getBoolean("isIntegrity");
    CouponVerificationFragment fragment = new CouponVerificationFragment();
    fragment.setArguments(mBundle);
    return fragment;
  }

  @Override public View init(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Matched by the unregister in onDetach; needed so onEvent(ResizeEvent) is delivered.
    EventBus.getDefault().register(this);
    contentView = inflater.inflate(R.layout.fragment_verification_code, container, false);
    ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(
        getString(R.string.mobile_verification));
    loadingDialog = new LoadingDialog(mContext);
    tvVerCode = (TextView) contentView.findViewById(R.id.register_tv_send_vercode);
    etVer = (EditText) contentView.findViewById(R.id.et_version);
    etPhone = (EditText) contentView.findViewById(R.id.et_register_phone);
    btRegister = (Button) contentView.findViewById(R.id.bt_register);
    tvTitle = ((TextView) contentView.findViewById(R.id.tv_top_bar_title));
    btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
    countryRlyt = (RelativeLayout)contentView.findViewById(R.id.act_register_rlyt_country);
    countryNameTv = (TextView)contentView.findViewById(R.id.act_register_tv_country);
    countryNumTv = (TextView)contentView.findViewById(R.id.act_register_tv_country_num);
    return contentView;
  }

  @Override public void setOnListener() {
    btRegister.setOnClickListener(this);
    tvVerCode.setOnClickListener(this);
    btBack.setOnClickListener(this);
    countryRlyt.setOnClickListener(this);
  }

  @Override public void onDetach() {
    timeStop();
    EventBus.getDefault().unregister(this);
    super.onDetach();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bt_top_bar_back:
        popBack();
        break;
      case R.id.act_register_rlyt_country:
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        // FragmentID 61 selects the page SubActivity shows; request code 23 is the one
        // onActivityResult checks.
        bundle.putInt("FragmentID", 61);
        intent.putExtras(bundle);
        startActivityForResult(intent, 23);
        break;
      case R.id.register_tv_send_vercode:
        getVerCode(etPhone.getText().toString().trim());
        break;
      case R.id.bt_register:
        checkPhoneAndCode(etPhone.getText().toString().trim(), etVer.getText().toString().trim());
        break;
    }
  }

  /**
   * 验证手机号和验证码是否合法
   */
  private void checkPhoneAndCode(String mobileStr, String mobileCode) {
    // Checks run in order and stop at the first failure, so only one toast and one shake appear
    // per click.
    if ("".equals(mobileStr)) {
      ToastUtil.showToast(getActivity(), R.string.error_phonenum_not_null);
      ViewShakeUtil.shake(etPhone);
    } else if (!PhoneNumberValidator.isValid(mobileStr)) {
      ToastUtil.showToast(getActivity(), R.string.error_phonenum_format_not_right);
      ViewShakeUtil.shake(etPhone);
    } else if ("".equals(mobileCode)) {
      ToastUtil.showToast(getActivity(), R.string.error_vercod_not_null);
      ViewShakeUtil.shake(etVer);
    } else {
      check(mobileStr, mobileCode);
    }
  }

  /**
   * 获取验证码
   */
  private void getVerCode(String mobileStr) {
    if ("".equals(mobileStr)) {
      ToastUtil.showToast(getActivity(), R.string.error_phonenum_not_null);
      ViewShakeUtil.shake(etPhone);
    } else if (!PhoneNumberValidator.isValid(mobileStr)) {
      ViewShakeUtil.shake(etPhone);
      ToastUtil.showToast(getActivity(), R.string.error_phonenum_format_not_right);
    } else {
      // cancel(true) keeps a stale response from dismissing the dialog or starting a second
      // countdown.
      if (getVerCodeTask != null && getVerCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
        getVerCodeTask.cancel(true);
      }
      getVerCodeTask = new SendCodeTask();
      getVerCodeTask.execute(mobileStr);
      // Dismissed in onSendResult on both success and failure.
      loadingDialog.show();
    }
  }

  /**
   * 验证手机号和验证码
   */
  private void check(final String mobileStr, final String mobileCode) {
    loadingDialog.show();
    if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
      asyncTask.cancel(true);
    }
    asyncTask = new MyAsyncTask(getActivity());
    asyncTask.setListener(new CompleteListener() {
      @Override public void onComplete(Result<Object> result) {
        loadingDialog.dismiss();
        // Any flag other than 1 is treated as failure and shows a fixed message, not the server's
        // error.
        if (result.getnFlag() != 1) {
          ToastUtil.showLongToast(getActivity(), getString(R.string.verification_code_text_cannot));
          return;
        }
        // The number is stored only after the server accepts the code.
        MiraclePrefs.putString(mContext, R.string.social_login_mobile, mobileStr);
        EventBus.getDefault().post(new ScrollEvent());
        //isIntegrity为true时发送事件并返回
        if (isIntegrity){
          // ResizeEvent reaches every registered subscriber, including this fragment's own
          // onEvent, which also calls onBackPressed.
          EventBus.getDefault().post(new ResizeEvent());
          onBackPressed();
        }else {
          Bundle bundle = new Bundle();
          bundle.putInt("FragmentID", 2);

          mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
        }
      }
    });

    TreeMap<String, String> params = new TreeMap<String, String>();
    // Same "<prefix>-<number>" format as sendCode, e.g. "86-" followed by the typed number.
    params.put("strMobile", String.valueOf(countryNum + "-" + mobileStr));
    params.put("strMobileCode", String.valueOf(mobileCode));
    params.put("strType", "bindmobile");
    // Sent encrypted; the TreeMap keeps the keys in sorted order.
    asyncTask.setParams(params)
        .setRequestType(MyAsyncTask.RequestType.ENCRYPT)
        .setMethodName("User.checkmobilecode");
    asyncTask.execute();
  }

  /**
   * Created on the main thread in timeStart, so handleMessage runs there even though the Timer
   * thread posts the messages.
   */
  private class CountdownHandler extends Handler {

    @Override public void handleMessage(Message msg) {
      // Messages queued by a stopped or replaced countdown are ignored because their handler no
      // longer equals mHandler.
      if (tvVerCode == null || this != mHandler) return;
      if (msg.what == 1) {
        mMin--;
        // Trace: ticks take mMin 60, 59 … 0; the next tick makes it -1, which stops the timer and
        // restores the label.
        if (mMin < 0) {
          timeStop();
          tvVerCode.setText(R.string.register_send_vercode);
          return;
        } else {
          tvVerCode.setText(
              getActivity().getResources().getString(R.string.regisiter_time_limit, String.valueOf(mMin)));
        }
      }
      super.handleMessage(msg);
    }
  }

  /**
   * doInBackground runs the network call off the main thread; onPostExecute delivers the result on
   * the main thread.
   */
  class SendCodeTask extends AsyncTask<String, Void, Result<Object> > {

    @Override protected Result<Object> doInBackground(String... params) {
      return sendCode(params);
    }

    @Override protected void onPostExecute(Result<Object> result) {
      onSendResult(result);
    }

    protected Result<Object> sendCode(String... args) {
      strMobile = args[0];
      TreeMap<String, String> params = new TreeMap<String, String>();
      params.put("strMobile", countryNum + "-" + strMobile);
      params.put("strType", "bindmobile");
      // Safe code is the MD5 of "<prefix>-<number>" followed by NetClient's timestamp.
      params.put("strSafeCode",
          Md5Util.md5(countryNum + "-" + strMobile + NetClient.getTimestamp()));
      String result = NetClient.postParams(getActivity(), "User.sendmobilecode", params);
      Log.v("get code", result);
      return ResultParser.parseResult(result);
    }

    protected void onSendResult(Result<Object> result) {
      // On failure the server's own error text is shown and no countdown starts.
      if (result.getnFlag() == 1) {
        ToastUtil.showToast(getActivity(), R.string.register_send_vercode_succ);
        timeStart();
      } else {
        ToastUtil.showToast(getActivity(), result.getStrError());
      }
      loadingDialog.dismiss();
      super.onPostExecute(result);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 23 is handled and resultCode is not checked; empty values fall back to the
    // China name and "86".
    if (requestCode == 23) {
      if (data != null) {
        countryName = data.getExtras().getString("country_name_key");
        countryNum = data.getExtras().getString("country_num_key");
        countryName =
            TextUtils.isEmpty(countryName) ? getResources().getString(R.string.China) : countryName;
        countryNum = TextUtils.isEmpty(countryNum) ? "86" : countryNum;
        countryNameTv.setText(countryName);
        countryNumTv.setText("+" + countryNum);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 开始倒计时
   */
  private void timeStart() {
    // Disabling the label blocks new code requests until timeStop re-enables it.
    tvVerCode.setEnabled(false);
    mHandler = new CountdownHandler();
    // Captured in a final local so the TimerTask always posts to the handler of its own countdown,
    // even after mHandler changes.
    final Handler handler = mHandler;
    mTimeTask = new TimerTask() {

      @Override
      public void run() {
        handler.obtainMessage(1).sendToTarget();
      }
    };
    mTimer = new Timer();
    // Zero delay, then every 1000 ms.
    mTimer.schedule(mTimeTask, 0, 1000);
  }

  /**
   * 停止倒计时
   */
  private void timeStop() {
    // Resets the counter so the next countdown starts from 60 again; runs both when the count ends
    // and from onDetach.
    mMin = 61;
    tvVerCode.setEnabled(true);
    // Null checks cover onDetach being reached when no countdown was started.
    if (mTimer != null) {
      mTimer.cancel();
    }
    if (mTimeTask != null) {
      mTimeTask.cancel();
    }
    mTimeTask = null;
    mHandler = null;
    mTimer = null;
  }

  /**
   * 收到事件后关闭当前页面。
   */
  public void onEvent(ResizeEvent event) {
    // Called by EventBus for each posted ResizeEvent; closes this page.
    onBackPressed();
  }

}
