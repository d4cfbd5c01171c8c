/*
 * Logs a user in through a chain of three network steps, each one started from the previous step's
 * result on the main thread: fetch a salt, send a salted and time-signed password, then load user
 * info through UserInfoLoader. The salt, user id, server time offset and tokens are kept as shared
 * state in NetClient, and after login they are also written to the app's SharedPreferences. The
 * given LoadingDialog stays up across the chain, and cancelling it cancels every step. The
 * caller's LoginCallback fires only after the user info is saved.
 */
package com.lanvinex.miracle.ui.main.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Data;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.Md5Util;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.TreeMap;

public class LoginManager {

    private static final String TAG = "LoginTask";

    private Context context;
    private SharedPreferences prefs;
    private LoadingDialog dialog;
    private LoginCallback callback;
    private UserInfoLoader.ResultListener userInfoCallback;
    private UserInfoLoader userInfoLoader;

    private LoginRequestTask loginTask;
    private SaltRequestTask saltTask;
    /**
     * Set during the login request: true when no app key is stored locally, and only then is an
     * app key from the server saved.
     */
    private boolean needAppKey = true;
    /**
     * The user name exactly as typed, stored later as the phone entry in preferences.
     */
    private String phone;

    public LoginManager(Context context, LoginCallback callback, LoadingDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        this.callback = callback;
        prefs = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        // Cancelling the dialog stops whichever step is running.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                       @Override
                                       public void onCancel(DialogInterface dialog) {
                                           cancel();
                                       }
                                   }
        );
        // Final step of the chain; the dialog is dismissed here, not in the login step. On nFlag 1
        // the user data is saved before onSuccess is called, and any other flag shows the server's
        // error.
        userInfoCallback = new UserInfoLoader.ResultListener() {
            @Override
            public void onResult(Result result) {
                int nFlag = result.getnFlag();
                dialog.dismiss();
                if (nFlag == 1) {
                    MiraclePrefs.saveUserData(context, result.getData());
                    if (callback != null) callback.onSuccess();
                } else {
                    ToastUtil.show(context, result.getStrError());
                }
            }
        };
        userInfoLoader = new UserInfoLoader(context, userInfoCallback);
    }

    /**
     * Cancelled AsyncTasks skip onPostExecute, so no later step starts. The fields are nulled so
     * that a new login begins fresh.
     */
    public void cancel() {
        if (saltTask != null) {
            if (saltTask.getStatus() != AsyncTask.Status.FINISHED) {
                saltTask.cancel(true);
            }
        }
        if (loginTask != null) {
            if (loginTask.getStatus() != AsyncTask.Status.FINISHED) {
                loginTask.cancel(true);
            }
        }
        userInfoLoader.cancelTask();
        saltTask = null;
        loginTask = null;
    }

    /**
     * Entry point: shows the dialog and starts the salt step, cancelling an older unfinished salt
     * request first.
     */
    public void login(String userName, String password) {
        dialog.show();
        if (saltTask != null) {
            if (saltTask.getStatus() != AsyncTask.Status.FINISHED) {
                saltTask.cancel(true);
            }
        }
        saltTask = new SaltRequestTask();
        saltTask.execute(userName, password);
    }

    private void startLogin(String password) {
        if (loginTask != null) {
            if (loginTask.getStatus() != AsyncTask.Status.FINISHED) {
                loginTask.cancel(true);
            }
        }
        loginTask = new LoginRequestTask();
        loginTask.execute(password);
    }

    class SaltRequestTask extends AsyncTask<String, Integer, Result<Object>> {
        private String userName;
        private String password;

        @Override
        protected Result<Object> doInBackground(String... params) {
            return requestSalt(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            handleSaltResult(result);
        }

        protected Result<Object> requestSalt(String... params) {
            userName = params[0];
            password = params[1];
            phone = userName;
            TreeMap<String, String> paramMap = new TreeMap<String, String>();
            // The name is sent only if it splits into exactly two parts on "-", and then only the
            // part after the dash is sent. Example: "a-123" sends strUserName "123", while "123"
            // or "a-b-c" sends an empty parameter map.
            if (userName.contains("-") && userName.split("-").length == 2) {
                paramMap.put("strUserName", userName.split("-")[1]);
            }
            String response = NetClient.postParams(context, "User.getSalt", paramMap);
            Log.v(TAG, response);
            return ResultParser.parseResult(response);
        }

        /**
         * 成功获取盐时，保存盐、用户ID和时间差，并开始登录请求
         */
        protected void handleSaltResult(Result<Object> result) {
            if (result == null) return;
            int nFlag = result.getnFlag();
            if (nFlag == 1) {
                Data data = result.getData();
                String strSalt = data.getStrSalt();
                int nUserID = data.getnUserID();
                // Server time minus local time, in seconds. Example: nTime 1000 against a local
                // 990 gives 10, which is later added to the local clock when signing.
                long timeDifference = data.getnTime() - System.currentTimeMillis() / 1000;
                // These NetClient values must be set before startLogin, because the login request
                // reads the salt, user id and offset from them.
                NetClient.setSalt(strSalt);
                NetClient.setUserId(String.valueOf(nUserID));
                NetClient.setServerTimeOffset(timeDifference);
                startLogin(password);
            } else {
                dialog.dismiss();
                ToastUtil.show(context, result.getStrError());
            }
            super.onPostExecute(result);
        }
    }

    class LoginRequestTask extends AsyncTask<String, Integer, Result<Object>> {

        private String password;
        private String signature;
        @Override
        protected Result<Object> doInBackground(String... params) {
            return requestLogin(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {

            handleLoginResult(result);
        }

        protected Result<Object> requestLogin(String... params) {
            password = params[0];
            // The password becomes md5(salt + password); this hash stays in the field and is later
            // stored in NetClient.
            password = Md5Util.md5(NetClient.getSalt() + password);
            long t = System.currentTimeMillis() / 1000;
            // The signature is md5 of the hash followed by the estimated server time in seconds,
            // so it changes every second; it is sent as strPassWord and also set as the ticket.
            signature = Md5Util.md5(password + Long.toString(t + NetClient.getServerTimeOffset()));
            NetClient.setTicket(signature);
            TreeMap<String, String> paramMap = new TreeMap<String, String>();
            paramMap.put("nUserID", NetClient.getUserId());
            paramMap.put("strPassWord", signature);
            if (!TextUtils.isEmpty(FileUtil.readAppKey())) {
                paramMap.put("strAppKey", FileUtil.readAppKey());
            }
            needAppKey = TextUtils.isEmpty(FileUtil.readAppKey());
            String response = NetClient.postParams(context, "User.login", paramMap);
            return ResultParser.parseResult(response);
        }

        /**
         * 处理登录结果
         */
        protected void handleLoginResult(Result<Object> result) {
            // There is no null check on the result. A flag of 1 stores the tokens and moves on to
            // user info, 0 shows the error and dismisses the dialog, and any other flag does
            // neither.
            int nFlag = result.getnFlag();
            if (nFlag == 1) {
                Data data = result.getData();
                int userId = data.getnTokenID();
                String strRealName = data.getStrRealName();
                String strToken = data.getStrToken();
                String strCoreToken = data.getStrCoreToken();
                NetClient.setPassword(password);
                NetClient.setToken(strToken);
                NetClient.setTokenId(String.valueOf(userId));
                NetClient.setCoreToken(strCoreToken);
                if (data.getStrAppKey() != null && needAppKey) FileUtil.saveAppKey(data.getStrAppKey());
                // Keeps the session in preferences: salt, time offset, user and token ids, tokens,
                // phone and real name; the password entry is stored as an empty string.
                prefs.edit()
                        .putString(context.getString(R.string.NewMiracle_strSalt),
                                NetClient.getSalt())
                        .putLong(context.getString(R.string.NewMiracle_nTime),
                                NetClient.getServerTimeOffset())
                        .putInt(context.getString(R.string.NewMiracle_nUserID),
                                Integer.valueOf(NetClient.getUserId()))
                        .putString(context.getString(R.string.NewMiracle_strToken),
                                NetClient.getToken())
                        .putInt(context.getString(R.string.NewMiracle_nTokenID),
                                Integer.valueOf(NetClient.getTokenId()))
                        .putString(context.getString(R.string.NewMiracle_strCoreToken),
                                NetClient.getCoreToken())
                        .putString(context.getString(R.string.NewMiracle_strPswd), "")
                        .putString(context.getString(R.string.NewMiracle_strPhone), phone)
                        .putString(context.getString(R.string.NewMiracle_strRealName), strRealName)
                        .apply();
                // 准备获取用户信息
                userInfoLoader.start();
            } else if (nFlag == 0) {
                ToastUtil.show(context, result.getStrError());
                dialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 登录回调，在完成获取用户信息，并写入本地偏好之后回调
     */
    public interface LoginCallback {
        void onSuccess();
    }
}
