/*
 * Shows a shake-to-find-a-job screen: the accelerometer listener treats a strong jolt as a shake,
 * vibrates, plays a sound and sends a "Share.Rocking" request, then shows either a job card or the
 * server's message. The request carries the user id and, when known, the location fix and the area
 * and trade chosen in the two spinners. The Shakeable flag is shared by the sensor callback, the
 * request callback and player(), so only one shake request runs at a time. init() must bind the
 * views before shake() registers the listener, because the listener changes those views; the
 * listener is removed in onPause and onDetach and added again in onResume.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.daimajia.androidanimations.library.Techniques;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.util.AnimUtil;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.ShakeSpinner;

import java.util.List;
import java.util.TreeMap;

/**
 * 摇一摇
 */
public class ShakeFragment extends SubBasicFragment implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private Button mBackBt;

    /**
     * 标题Tv
     */
    private TextView titleTv;

    /**
     * 城市
     */
    private ShakeSpinner citySspinner;

    /**
     * 分类
     */
    private ShakeSpinner typeSspinner;

    /**
     * 精灵
     */
    private ImageView mImageView;

    /**
     * 职位
     */
    private RelativeLayout shakeJobRlyt;

    /**
     * 正在摇职位信息布局
     */
    private RelativeLayout shakeJobRlyts;

    /**
     * 摇的提示布局
     */
    private LinearLayout shakeTipsLlyt;

    /**
     * Loading框
     */
    private LoadingDialog mLoadingDialog;

    /**
     * 职位名称tv
     */
    private TextView jobName;

    /**
     * 企业名字tv
     */
    private TextView jobEnterprise;

    /**
     * 时间tv
     */
    private TextView jobTime;

    /**
     * 发送简历tv
     */
    private TextView sendJob;

    /**
     * 摇动能否请求
     */
    private boolean Shakeable = true;

    /**
     * Holds the request in flight; a new shake cancels it if it has not finished, and onDetach
     * cancels it through cancelTask.
     */
    private MyAsyncTask getShakeAsyncTask;
    private LocationHelper mLocationUtil;

    private SimpleDraweeView mRoundedImageView;

    ActivityManager activityManager;
    private SensorManager mSensorManager;
    private Vibrator vibrator;
    private MediaPlayer mp;

    private TextView errorTv;

    private int shakeTypePersion = 0;
    private int shakeTypeJob = 1;
    /**
     * Starts as shakeTypeJob (1) and is the value handed to shakeAsyncTask on every shake.
     */
    private int shakeType = shakeTypeJob;
    /**
     * 10000.0 marks "no location fix yet"; real latitudes and longitudes never reach it, so
     * shakeAsyncTask leaves these keys out of the request until getLocation overwrites them.
     */
    private double fLatitude = 10000.0;
    private double fLongitude = 10000.0;
    /**
     * -1 marks "nothing selected"; once a spinner item is picked, its position is stored here and
     * the key is sent with the next shake.
     */
    private int nAreaID = -1;
    private int nTradeID = -1;

    /**
     * 获取实例
     */
    public static ShakeFragment getInstance(Bundle bundle) {
        // Factory that attaches the caller's bundle as the fragment arguments.
        ShakeFragment fragment = new ShakeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and the view is kept in contentView for findid() to search.
        contentView = inflater.inflate(R.layout.fragment_shake, null);
        init();
        return contentView;
    }

    private void init() {
        // The page function is the shaking text followed by the page text, both read from
        // resources.
        setPageFunction(mContext.getResources().getString(R.string.shaking) + mContext.getResources().getString(
                R.string.page));
        // Must come before shake(), because the sensor callback touches shakeTipsLlyt,
        // shakeJobRlyt and errorTv.
        findid();
        getLocation();
        shake();
    }

    private void findid() {
        citySspinner = (ShakeSpinner) contentView.findViewById(R.id.frag_shake_shakespinner_city);
        typeSspinner = (ShakeSpinner) contentView.findViewById(R.id.frag_shake_shakespinner_type);
        mBackBt = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        mImageView = (ImageView) contentView.findViewById(R.id.frag_shake_iv_miracle);
        shakeJobRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_shake_rlyt_job);
        shakeJobRlyts = (RelativeLayout) contentView.findViewById(R.id.frag_shake_rlyt_job_s);
        shakeTipsLlyt = (LinearLayout) contentView.findViewById(R.id.frag_shake_llyt_tips);
        jobName = (TextView) contentView.findViewById(R.id.tv_job_name);
        jobEnterprise = (TextView) contentView.findViewById(R.id.tv_company);
        jobTime = (TextView) contentView.findViewById(R.id.tv_time);
        sendJob = (TextView) contentView.findViewById(R.id.tv_job_salary);
        errorTv = (TextView) contentView.findViewById(R.id.frag_shake_tv_error);
        mRoundedImageView = (SimpleDraweeView) contentView.findViewById(R.id.img_company_photo);
        mLoadingDialog = new LoadingDialog(mContext);
        // Each spinner gets a category key and an item background selector.
        citySspinner.setData("'54qj_category_area'", R.drawable.selector_bg_gray_selected_white);
        typeSspinner.setData("'54qj_category_trade'", R.drawable.selector_item_bg);
        setListener();
    }

    private void setListener() {
        mBackBt.setOnClickListener(this);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(mContext.getResources().getString(R.string.shaking));
        typeSspinner.setOnItemSelectedListener(new ShakeSpinner.OnShakeItemClickListener() {
            @Override
            public void onItemSelect(View view, int position) {
                // The raw list position is used as the trade ID; nothing is sent until the next
                // shake.
                nTradeID = position;
            }
        });
        citySspinner.setOnItemSelectedListener(new ShakeSpinner.OnShakeItemClickListener() {
            @Override
            public void onItemSelect(View view, int position) {
                nAreaID = position;
            }
        });
    }

    private void shake() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // When the device reports no accelerometer, the method returns before a listener is
        // created.
        if (sensorList != null && sensorList.size() == 0) {
            return;
        }
        sensorelistener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }

            public void onSensorChanged(SensorEvent event) {
                int sensorType = event.sensor.getType();
                float[] values = event.values;
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    // Accelerometer values are in m/s². A phone lying flat reads about 9.8 on z,
                    // below 15, so it does not trigger; a jerk that reads 16 on x passes.
                    if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)) {
                        // Acts as a gate: the flag is cleared at once, so further sensor events
                        // are ignored until onComplete or player() sets it back to true.
                        if (Shakeable == true) {
                            Shakeable = false;
                            // Vibrates for 500 ms as feedback, then starts the request and shows
                            // the "shaking" tips while hiding any earlier job card or error text.
                            vibrator.vibrate(500);
                            shakeAsyncTask(shakeType);
                            shakeTipsLlyt.setVisibility(View.VISIBLE);
                            if (shakeJobRlyt.getVisibility() == View.VISIBLE) {
                                shakeJobRlyt.setVisibility(View.GONE);
                            }
                            if (errorTv.getVisibility() == View.VISIBLE) {
                                errorTv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        };
        mSensorManager.registerListener(sensorelistener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    SensorEventListener sensorelistener;

    /**
     * Swings the sprite and plays the pre-shake sound. Any earlier player is released first so
     * only one MediaPlayer is held. create() returns a prepared player, and stop() followed by
     * prepare() puts it back in the prepared state before start(). Exceptions are only printed, so
     * a sound failure does not stop the request.
     */
    protected void playerBefore() {
        AnimUtil.getInstance().animate(Techniques.Swing, mImageView);
        if (mp != null) {
            mp.release();
        }
        mp = null;
        mp = MediaPlayer.create(mContext, R.raw.weixinbefore);
        try {
            if (mp != null) {
                mp.stop();
                mp.prepare();
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a successful response: it dismisses the loading dialog and drops the job layout into
     * view. A new player for the result sound is created only when one already exists. Shakeable
     * is set back to true only if no exception was thrown.
     */
    protected void player() {
        mLoadingDialog.dismiss();
        shakeJobRlyt.setVisibility(View.VISIBLE);
        AnimUtil.getInstance().animate(Techniques.DropOut, shakeJobRlyt);
        if (mp != null) {
            mp.release();
            mp = null;
            mp = MediaPlayer.create(mContext, R.raw.weixin);
        }
        try {
            if (mp != null) {
                mp.stop();
                mp.prepare();
                mp.start();
            }
            Shakeable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shakeAsyncTask(int type) {
        playerBefore();
        // Stops an unfinished earlier request before the field is replaced, so the old task is not
        // left running untracked.
        if (getShakeAsyncTask != null && getShakeAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            getShakeAsyncTask.cancel(true);
        }
        getShakeAsyncTask = new MyAsyncTask(getActivity().getApplicationContext());
        getShakeAsyncTask.setListener(new CompleteListener() {

            @Override
            public void onComplete(Result<Object> result) {
                // Re-enabled before the result is checked, so a failed request also lets the user
                // shake again.
                Shakeable = true;
                if (shakeTipsLlyt.getVisibility() == View.VISIBLE) {
                    shakeTipsLlyt.setVisibility(View.INVISIBLE);
                }

                // An nFlag of 1 means success; any other value shows strError as a toast and
                // leaves the job layout unchanged.
                if (result.getnFlag() != 1) {
                    ToastUtil.show(getActivity().getApplication(), result.getStrError());
                } else {
                    player();
                    // A response of type 0 is only logged; type 1 carries the job, or a message
                    // when there is none.
                    if (result.getnType() == 0) {
                        Logger.info("shake", "摇一摇1");
                    } else if (result.getnType() == 1) {
                        Logger.info("shake", "摇一摇2");
                        Job arrJob = result.getArrJob();
                        // A missing job or an nPositionID of -1 means nothing was found; the
                        // server's strResult, or an empty string, is shown in errorTv instead of
                        // the card.
                        if (arrJob != null && arrJob.getnPositionID() != -1) {
                            errorTv.setVisibility(View.GONE);
                            shakeJobRlyts.setVisibility(View.VISIBLE);
                            showJob(arrJob);
                        } else {
                            errorTv.setVisibility(View.VISIBLE);
                            String strResult = result.getStrResult();
                            strResult = TextUtils.isEmpty(strResult) ? "" : strResult;
                            errorTv.setText(strResult);
                            shakeJobRlyts.setVisibility(View.GONE);
                        }
                    }
                }
            }

        });
        // With no location fix and no spinner choice, the map holds only nUserID and nType (always
        // "1"). Each optional key is added only once its field has left its sentinel value.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        map.put("nType", String.valueOf(1));
        if (fLatitude != 10000.0) {
            map.put("fLatitude", String.valueOf(fLatitude));
        }
        if (fLongitude != 10000.0) {
            map.put("fLongitude", String.valueOf(fLongitude));
        }
        if (nAreaID != -1) {
            map.put("nAreaID", String.valueOf(nAreaID));
        }
        if (nTradeID != -1) {
            map.put("nTradeID", String.valueOf(nTradeID));
        }
        // Sent without parameter encryption to the "Share.Rocking" endpoint; execute() starts the
        // task after the listener and params are set.
        getShakeAsyncTask.setParams(map).setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
                .request("Share.Rocking");
        getShakeAsyncTask.execute();
    }

    /**
     * 显示职位信息
     */
    protected void showJob(Job job) {
        String title = job.getStrPositionName();
        String company = job.getStrCompanyName();
        // Passes the current epoch time in seconds together with the job's nTime to get a relative
        // time text.
        String time = DateTimeUtils.describeRelativeTime((int) (System.currentTimeMillis() / 1000L),
                job.getnTime());
        int type = job.getnType();
        String companyPhoto = job.getStrCompanyPhoto();
        jobName.setText(title.isEmpty() ? "" : title);
        jobEnterprise.setText(company.isEmpty() ? "" : company);
        jobTime.setText(time.isEmpty() ? "" : time);
        // Job types 3 and 4 get an icon at the right of the name. setCompoundDrawables does not
        // size the drawable itself, so the bounds are set first. Other types clear the icon so an
        // earlier job's icon does not stay.
        if (type == 3 || type == 4) {
            Drawable right = mContext.getResources().getDrawable(R.drawable.logo_zhanci);
            right.setBounds(0, 0, right.getMinimumWidth(),
                    right.getMinimumHeight());
            jobName.setCompoundDrawables(null, null, right, null);
        } else {
            jobName.setCompoundDrawables(null, null, null, null);
        }
        // The photo is loaded only for a non-empty URL; otherwise the view keeps whatever it
        // showed before.
        if (!TextUtils.isEmpty(companyPhoto)) {
            FrescoHelper.loadUrl(companyPhoto, mRoundedImageView);
        }
        // The listener is replaced on each result, so a tap opens the job shown most recently.
        sendJob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("job_detail_item", job);
                // Hands the job as a Serializable under "job_detail_item" to
                // navigationToSecondActivity with code 31.
                navigationToSecondActivity(31, bundle);
            }
        });
    }

    private void getLocation() {
        mLocationUtil = LocationHelper.getInstance();
        mLocationUtil.startLocation(mContext, new LocationCallback() {

            @Override
            public void onLocation(BDLocation location) {
                // The first fix overwrites the 10000.0 sentinels and location is then stopped, so
                // later shakes reuse this single fix.
                fLatitude = location.getLatitude();
                fLongitude = location.getLongitude();
                mLocationUtil.stopLocation();
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_bt:
                popBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops shakes from being detected while the fragment is paused;
        // onResume registers the same listener again at normal delay.
        mSensorManager.unregisterListener(sensorelistener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(sensorelistener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 最后执行
     */
    @Override
    public void onDetach() {
        // Drops the view references and clears the Fresco memory cache. It then cancels vibration
        // and fully stops and releases the player, cancels the pending request, stops location and
        // unregisters the sensor before handing over to the superclass.
        mBackBt = null;
        titleTv = null;
        citySspinner = null;
        typeSspinner = null;
        mImageView = null;
        shakeJobRlyt = null;
        mLoadingDialog = null;
        jobName = null;
        jobEnterprise = null;
        jobTime = null;
        sendJob = null;
        mRoundedImageView = null;
        FrescoHelper.clearMemoryCache();
        if (vibrator != null)
            vibrator.cancel();
        vibrator = null;
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
        if (getShakeAsyncTask != null) {
            cancelTask(getShakeAsyncTask);
        }
        getShakeAsyncTask = null;
        if (mLocationUtil != null) {
            mLocationUtil.stopLocation();
        }
        if (mSensorManager != null) {
            if (sensorelistener != null) {
                mSensorManager.unregisterListener(sensorelistener);
            }
        }
        super.onDetach();
    }
}
