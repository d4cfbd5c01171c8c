/*
 * Lets the user change the account password. initViews binds three masked fields, initData hides
 * the original-password row when the stored password status is 0, and the complete button runs
 * modifyPsw, which validates the input and sends User.editpassword through an encrypted
 * MyAsyncTask. The shared CompleteListener dismisses the loading dialog; on flag 1 it stores
 * status 2, blanks the saved password string and leaves the page, and on flag 0 it shows the
 * server's error text. A status above 0 means the old password is both checked and sent as
 * strOldPassWord.
 */
package com.lanvinex.miracle.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.TreeMap;

public class ModifyFragment extends SubBasicFragment implements View.OnClickListener,
        ViewInitializer {

    private LinearLayout llOriginal;
    private EditText etOriginal;
    private EditText etNew;
    private EditText etNewAgain;

    private Button btBack;
    private Button btComplete;
    private TextView tvTitle;

    /**
     * Shown just before a request starts and dismissed in the completion listener.
     */
    private LoadingDialog loadingDialog;

    /**
     * Kept so that a still-running request can be cancelled before a new one starts.
     */
    private MyAsyncTask modifyPswTask;
    private CompleteListener onRequestListener;
    private SharedPreferences preferences;

    public static ModifyFragment getInstance(Bundle args) {
        ModifyFragment fragment = new ModifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.setting_modify_psw_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void initViews() {
        // Created before setListener builds the completion listener that dismisses it.
        loadingDialog = new LoadingDialog(mContext);

        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(R.string.setting_modify_psw);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        btComplete = (Button) contentView.findViewById(R.id.bt_complete);

        llOriginal = (LinearLayout) contentView.findViewById(R.id.ll_original);

        etOriginal = (EditText) contentView.findViewById(R.id.et_psw);
        etNew = (EditText) contentView.findViewById(R.id.et_new_psw);
        etNewAgain = (EditText) contentView.findViewById(R.id.et_psw_again);

        etNew.setTransformationMethod(new PasswordTransformationMethod());
        etNewAgain.setTransformationMethod(new PasswordTransformationMethod());
        etOriginal.setTransformationMethod(new PasswordTransformationMethod());

        setListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before the superclass call and needs llOriginal, which initViews bound
        // during onCreateView.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initData() {

        setPageFunction(mContext.getResources().getString(R.string.modify_password_page));

        // A status of 0 hides the old-password row; modifyPsw asks for and sends the old password
        // only when the status is above 0.
        llOriginal.setVisibility(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nPwStatus) == 0
                ? View.GONE : View.VISIBLE);

        preferences = mContext.getSharedPreferences(getString(R.string.NewMiracle), Context.MODE_PRIVATE);
    }

    @Override
    public void setListener() {
        btBack.setOnClickListener(this);
        btComplete.setOnClickListener(this);
        onRequestListener = new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {

                loadingDialog.dismiss();

                // A flag other than 1 or 0 only dismisses the dialog and leaves the page as it is.
                if (result.getnFlag() == 1) {
                    ToastUtil.show(mContext, R.string.modify_succ);
                    // Status 2 makes later visits show and require the old password.
                    MiraclePrefs.putInt(mContext, R.string.NewMiracle_nPwStatus, 2);
                    MiraclePrefs.putString(mContext, R.string.NewMiracle_strPswd, "");
                    onBackPressed();
                } else if (result.getnFlag() == 0) {
                    ToastUtil.show(mContext, result.getStrError());
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.bt_top_bar_back) {
            onBackPressed();
        } else if (id == R.id.bt_complete) {
            modifyPsw();
        }

    }

    private void modifyPsw() {
        // Surrounding spaces are trimmed, so " abc123 " is checked and sent as "abc123".
        String originalPsw = etOriginal.getText().toString().trim();
        String newPsw = etNew.getText().toString().trim();
        String newPswAgain = etNewAgain.getText().toString().trim();

        // The old password is checked only when one exists according to the stored status; it must
        // be non-empty and at least 6 characters, so "abc12" is rejected.
        if (MiraclePrefs.getInt(mContext, R.string.NewMiracle_nPwStatus) > 0) {
            if (TextUtils.isEmpty(originalPsw)) {
                ViewShakeUtil.shake(etOriginal);
                ToastUtil.show(mContext, R.string.error_original_null);
                return;
            } else if (originalPsw.length() < 6) {

                ViewShakeUtil.shake(etOriginal);
                ToastUtil.show(mContext, R.string.error_psw_last_6);
                return;
            }
        }

        // Checks run in order and stop at the first failure: empty new password, empty repeat,
        // mismatch, then length; the length check uses the repeat, which by then equals the new
        // password.
        if (TextUtils.isEmpty(newPsw)) {
            ViewShakeUtil.shake(etNew);
            ToastUtil.show(mContext, R.string.error_new_null);
        } else if (TextUtils.isEmpty(newPswAgain)) {
            ViewShakeUtil.shake(etNewAgain);
            ToastUtil.show(mContext, R.string.error_new_again_null);

        } else if (!newPsw.equals(newPswAgain)) {
            ToastUtil.show(mContext, R.string.error_new_no_match);
            ViewShakeUtil.shake(etNew);
            ViewShakeUtil.shake(etNewAgain);
            // Both new fields are cleared on a mismatch or too-short input so the user retypes
            // them together.
            etNew.setText("");
            etNewAgain.setText("");
        } else if (newPswAgain.length() < 6) {
            ToastUtil.show(mContext, R.string.error_psw_last_6);
            ViewShakeUtil.shake(etNew);
            ViewShakeUtil.shake(etNewAgain);
            etNew.setText("");
            etNewAgain.setText("");
        } else {
            // An unfinished earlier request is cancelled so that only the latest one delivers its
            // result to the listener.
            if (modifyPswTask != null && modifyPswTask.getStatus() != AsyncTask.Status.FINISHED) {
                modifyPswTask.cancel(true);
            }

            // TreeMap keeps the keys sorted, so the parameters come out in the same order on every
            // request.
            TreeMap<String, String> params = new TreeMap<String, String>();
            // The status is read again here, so the old password is sent under the same condition
            // used in its validation above.
            if (MiraclePrefs.getInt(mContext, R.string.NewMiracle_nPwStatus) > 0) {
                params.put("strOldPassWord", originalPsw);
            }
            params.put("strPassWord", newPsw);

            // The dialog stays up until onRequestListener dismisses it when the request completes.
            loadingDialog.show();
            modifyPswTask = new MyAsyncTask(mContext);
            modifyPswTask.setListener(onRequestListener);
            modifyPswTask.setParams(params)
                    .setRequestType(MyAsyncTask.RequestType.ENCRYPT)
                    .setMethodName("User.editpassword");
            // A new MyAsyncTask is built for each attempt because an AsyncTask can be executed
            // only once.
            modifyPswTask.execute();

        }
    }
}
