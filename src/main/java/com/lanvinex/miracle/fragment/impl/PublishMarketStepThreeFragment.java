/*
 * Collects the third and final step of a market listing (sale or free gift, asking price, original
 * price, gift audience, location) and uploads it with the photos chosen in earlier steps. Title,
 * description, category and photo paths come from the inherited mBundle; this screen adds the
 * prices and choices. On publish, check validates the visible fields and builds a sorted parameter
 * map. run then compresses each photo on a background executor, and sentWhat hands the results to
 * mHandler on the main thread. submit attaches the files and posts the request, whose callbacks
 * close the dialog and finish the activity on success. A background Baidu fix and reverse geocode
 * pre-fill the location label.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.PublishMarketActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.ProgressEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.location.GeocodeCallback;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.util.location.ReverseGeocoder;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * nType (1 sale, 2 gift) and the visibility of the sell and gift panels are switched together by
 * the radio listener, and check reads both, so they must stay in step.
 */
public class PublishMarketStepThreeFragment extends SubBasicFragment implements View.OnClickListener{
    /**基本视图*/
    private RadioGroup mRadioGroup;
    private LinearLayout mSellLlyt;
    private LinearLayout mGiftLlyt;

    private LinearLayout mfreeLlyt;
    private LinearLayout mSisterLlyt;
    private LinearLayout mBrotherLlyt;

    private ImageView mfreeIv;
    private ImageView mSisterIv;
    private ImageView mBrotherIv;

    /**位置信息栏*/
    private RelativeLayout mLocationRlyt;
    private RelativeLayout mLocationGiftRlyt;
    //位置信息
    private TextView locationTv;
    private TextView locationGifTv;

    /**价格限制*/
    private final float PRICE_LIMIT = 10000.00f;

    /**编辑输入框*/
    private EditText priceEdt;
    private EditText originalPriceEdt;
    private EditText originalPriceGiftEdt;

    /**发布按钮*/
    private Button publishBt;
    private Bundle publishBundle;

    private  String strTtitle;
    private  String strDescription;

    /**价格信息*/
    private String nPrice;
    /**
     * Reset and re-read on every check; a value starting with a dot is stored and sent with a
     * leading zero, so ".5" becomes "0.5".
     */
    private String nOriginalPrice;
    /**
     *  1出售;2赠送
     */
    private int nType = 1;
    /**商品类型id*/
    private int nCateID = 0;
    /**
     * 1所有人；2学妹；3学弟
     */
    private int nGiftType = 0;
    /**
     * 后缀名
     */
    private final String suffix = ".jpg";
    private String strJson = "";

    /**
     * Set only by the location callback; getNearInfoFromBaidu reads it for the geocode query and
     * the POI distance origin.
     */
    private BDLocation mBdLocation;


    /**
     * Only onActivityResult writes them; the location found by getLocation never sets them.
     */
    private double nLatitude;
    private double nLongitude;

    private List<PoiInfo> listPoiInfos;
    /**
     * Created in initData before getLocation starts, so the location and geocode callbacks can
     * cache into it under BDLOCATION_CACHE and POILIST_CHCHE.
     */
    private Map<String, Object> map;

    /**
     * 网络请求
     */
    private  HttpCallbackAdapter mAsyncHttpResponseHandler;

    private LoadingDialog loadingDialog;

    /**
     * Gates the publish button. submit sets it false and onSuccess, onFailure and onError set it
     * back to true; onProgress leaves it alone.
     */
    private boolean isClick = true;

    public PublishMarketStepThreeFragment(){}

    /**
     * The bundle becomes the fragment arguments, which the later steps' data (title, description,
     * category, photos_list) is expected to travel in.
     */
    public static PublishMarketStepThreeFragment getInstance(Bundle bundle) {
        PublishMarketStepThreeFragment fragment = new PublishMarketStepThreeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_flea_publish_price, container, false);
        Resources res = mContext.getResources();
        String strTag = res.getString(R.string.price_publish)
                + res.getString(R.string.page);
        setPageFunction(strTag);
        // Returning true consumes every touch on the root view, so taps on empty space do not
        // reach views layered beneath this fragment.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initViews();
        ((PublishMarketActivity)getActivity()).setStep(3);
        return contentView;
    }

    /**
     * 视图初始化
     */
    private void initViews() {
        mRadioGroup = (RadioGroup) contentView.findViewById(R.id.frag_flea_price_publish_rg);
        mSellLlyt = (LinearLayout) contentView.findViewById(R.id.frag_flea_price_publish_sell_llyt);
        mGiftLlyt = (LinearLayout) contentView.findViewById(R.id.frag_flea_price_publish_gift_llyt);

        publishBt = (Button) contentView.findViewById(R.id.bt_bottom_market_next);

        mLocationRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_flea_price_publish_sell_rlyt_location);
        priceEdt = (EditText) contentView.findViewById(R.id.frag_price_publish_sell_et_price);
        originalPriceEdt = (EditText) contentView.findViewById(R.id.frag_price_publish_sell_et_original_price);
        originalPriceGiftEdt = (EditText) contentView.findViewById(R.id.frag_price_publish_gift_et_original_price);

        locationTv = (TextView) contentView.findViewById(R.id.frag_flea_price_publish_sell_tv_location);
        locationGifTv = (TextView) contentView.findViewById(R.id.frag_flea_price_publish_gift_tv_price);

        mLocationGiftRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_flea_price_publish_gift_rlyt_location);

        // The sale panel starts visible, matching the default nType of 1.
        mSellLlyt.setVisibility(View.VISIBLE);

        mfreeLlyt = (LinearLayout) contentView.findViewById(R.id.free_gift_people);
        mfreeIv = (ImageView) contentView.findViewById(R.id.free_gift_people_iv);
        mSisterLlyt = (LinearLayout) contentView.findViewById(R.id.free_sister_school);
        mSisterIv = (ImageView) contentView.findViewById(R.id.free_sister_school_iv);
        mBrotherLlyt = (LinearLayout) contentView.findViewById(R.id.free_brother_school);
        mBrotherIv = (ImageView) contentView.findViewById(R.id.free_brother_school_iv);

        // Must run after all views are found, because it attaches listeners to them and then calls
        // initData.
        setListener();
    }

    private void setListener(){

        mLocationRlyt.setOnClickListener(this);
        mLocationGiftRlyt.setOnClickListener(this);
        // Each row gets its own listener instance; they share state only through the outer fields
        // nGiftType and the three indicator images.
        mfreeLlyt.setOnClickListener(new FreeGiftOptionClickListener());
        mSisterLlyt.setOnClickListener(new FreeGiftOptionClickListener());
        mBrotherLlyt.setOnClickListener(new FreeGiftOptionClickListener());
        // All three price fields get the same one-decimal input limit that check later relies on.
        setPricePoint(priceEdt);
        setPricePoint(originalPriceEdt);
        setPricePoint(originalPriceGiftEdt);

        publishBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while an upload is in flight; check itself does not test or
                // change the flag.
                if (isClick){
                    check();
                }
            }
        });

        // Switching mode swaps the visible panel and moves focus and the soft keyboard to that
        // panel's first field: priceEdt for sale, originalPriceGiftEdt for gift.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){
                    case R.id.frag_flea_price_publish_rb_sell:
                        nType = 1;
                        mSellLlyt.setVisibility(View.VISIBLE);
                        mGiftLlyt.setVisibility(View.GONE);
                        priceEdt.setFocusable(true);
                        priceEdt.setFocusableInTouchMode(true);
                        priceEdt.requestFocus();
                        //自动调出键盘
                        KeyboardUtil.showSoftInput(getActivity(), priceEdt, getActivity());

                        break;
                    case R.id.frag_flea_price_publish_rb_gift:
                        nType = 2;
                        mGiftLlyt.setVisibility(View.VISIBLE);
                        mSellLlyt.setVisibility(View.GONE);
                        originalPriceGiftEdt.setFocusable(true);
                        originalPriceGiftEdt.setFocusableInTouchMode(true);
                        originalPriceGiftEdt.requestFocus();
                        //自动调出键盘
                        KeyboardUtil.showSoftInput(getActivity(), originalPriceGiftEdt, getActivity());

                        break;
                    default:
                        break;

                }
            }
        });

        // Built here so it exists before any publish tap can reach submit, which passes it to
        // NetClient.
        mAsyncHttpResponseHandler = new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Each terminal callback re-enables publishing and hides the progress text, so the
                // next upload starts with a blank dialog label.
                isClick = true;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.setTextViewVisible(View.GONE);
                }
                ToastUtil.showMessage(mContext, R.string.publish_success);
                // Posts a 100 percent ProgressEvent on the default EventBus, then finishes the
                // host activity only if the fragment is still attached.
                EventBus.getDefault().post(new ProgressEvent(100));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(String strMessage) {
                isClick = true;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.setTextViewVisible(View.GONE);
                }
                ToastUtil.show(mContext, strMessage);
            }

            @Override
            public void onError(int error, String txt) {
                isClick = true;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.setTextViewVisible(View.GONE);
                }
                ToastUtil.showMessage(mContext, R.string.publish_failed);
            }

            @Override
            public void onProgress(long progress, long total) {
                if (loadingDialog == null) {
                    return;
                }
                // Integer percent of bytes sent, e.g. 512 of 2048 gives (512*100)/2048 = 25 and
                // shows "25%". Once it reaches 100 the label switches to the publishing string.
                int percent = (int) ((progress * 100) / total);
                loadingDialog.setTextViewVisible(View.VISIBLE);
                if (percent < 100) {
                    loadingDialog.setText(String.valueOf(percent) + "%");
                } else {
                    loadingDialog.setText(getString(R.string.publishing));
                }
                super.onProgress(progress, total);
            }
        };

        // Called last, so the response adapter and listeners are already in place when location
        // lookup starts.
        initData();
    }

    private void initData(){
        listPoiInfos = new ArrayList<PoiInfo>();
        map = new HashMap<String, Object>();
        // Created once here and reused by check and every network callback.
        loadingDialog = new LoadingDialog(mContext);
        mSellLlyt.setVisibility(View.VISIBLE);
        mGiftLlyt.setVisibility(View.GONE);
        publishBt.setText(getResources().getString(R.string.confirm_publish));
        priceEdt.setFocusable(true);
        priceEdt.setFocusableInTouchMode(true);
        priceEdt.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open, so the
        // result depends on whether it was already showing.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Starts an asynchronous fix; the labels are filled later by getNearInfoFromBaidu if
        // geocoding succeeds.
        getLocation();

        publishBundle = mBundle;
        // Defaults the audience to everyone (1), and this value is sent even for a sale listing.
        initGiftType();
    }

    private void initGiftType(){
        mfreeIv.setImageResource(R.drawable.radio_selected);
        mSisterIv.setImageResource(R.drawable.radio_no_select);
        mBrotherIv.setImageResource(R.drawable.radio_no_select);
        nGiftType = 1;
    }


    /**
     * mHandler handles only SUCCESS; messages with any other what value fall through to the
     * superclass.
     */
    private static final int FAILS = 0;
    private static final int SUCCESS = 1;
    private static final int BITMAP_SUCCESS = 2;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, which lets the worker thread in run deliver results back to that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    List<String> listFile = new ArrayList<String>();
                    TreeMap<String, Serializable> params =  new TreeMap<String, Serializable>();
                    // If either key is missing, or params is not a TreeMap, empty defaults are
                    // used, so submit still posts, just without files or fields.
                    listFile = msg.getData().containsKey("imagePathes") ? msg.getData().getStringArrayList("imagePathes") : listFile;
                    params = msg.getData().containsKey("params") && msg.getData().getSerializable("params") instanceof TreeMap ? (TreeMap<String, Serializable>) msg.getData().getSerializable("params") : params;
                    submit(listFile, params);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Keys into map for the last location fix and the last POI list.
     */
    public static final String BDLOCATION_CACHE = "bdlocation_cache";
    public static final String POILIST_CHCHE = "poilist_cache";

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // Falls through, so tapping either the sell or the gift location row opens the same
            // picker.
            case R.id.frag_flea_price_publish_gift_rlyt_location:

            case R.id.frag_flea_price_publish_sell_rlyt_location:
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);

                Bundle bundle = new Bundle();
                // The picker screen is chosen by SubActivity from this FragmentID; request code 20
                // is matched again in onActivityResult.
                bundle.putInt("FragmentID", 40);
                intent.putExtras(bundle);

                startActivityForResult(intent, 20);
                break;

            default:
                break;

        }

    }

    /**
     * Behaves like a three-way radio group built from image views: exactly one indicator shows
     * selected, and nGiftType is set to 1, 2 or 3 to match.
     */
    class FreeGiftOptionClickListener implements  View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch(v.getId()){
                case R.id.free_gift_people:
                    mfreeIv.setImageResource(R.drawable.radio_selected);
                    mSisterIv.setImageResource(R.drawable.radio_no_select);
                    mBrotherIv.setImageResource(R.drawable.radio_no_select);
                    nGiftType = 1;
                    break;
                case R.id.free_sister_school:
                    mfreeIv.setImageResource(R.drawable.radio_no_select);
                    mSisterIv.setImageResource(R.drawable.radio_selected);
                    mBrotherIv.setImageResource(R.drawable.radio_no_select);
                    nGiftType = 2;
                    break;
                case R.id.free_brother_school:
                    mfreeIv.setImageResource(R.drawable.radio_no_select);
                    mSisterIv.setImageResource(R.drawable.radio_no_select);
                    mBrotherIv.setImageResource(R.drawable.radio_selected);
                    nGiftType = 3;
                    break;

            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the picker's request code is handled. The result code is not checked, so any
        // non-null data, even on cancel, overwrites the coordinates.
        if(requestCode == 20){

            if(null != data){
                String strLocation = data.getExtras().getString("location");
                nLatitude = data.getExtras().getDouble("latitude");
                nLongitude = data.getExtras().getDouble("longitude");

                // Only the label of the current mode is updated, so a location picked in sale mode
                // does not appear in the gift panel.
                if(nType == 1){
                    locationTv.setText(strLocation);
                }else if(nType == 2){
                    locationGifTv.setText(strLocation);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Drops view references and stops the location helper and geocoder, so late callbacks do not
     * keep working for a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mRadioGroup = null;

        mSellLlyt = null;
        mGiftLlyt = null;

        mfreeLlyt = null;
        mSisterLlyt = null;
        mBrotherLlyt = null;

        mfreeIv = null;
        mSisterIv = null;
        mBrotherIv = null;

        mLocationRlyt = null;
        mLocationGiftRlyt = null;

        priceEdt = null;
        originalPriceEdt = null;
        originalPriceGiftEdt = null;

        publishBt = null;
        LocationHelper.getInstance().stopLocation();
        ReverseGeocoder.getInstance().release();

        if(null != listPoiInfos) {
            listPoiInfos.clear();
        }

    }

    /**
     * 百度定位
     */
    private void getLocation() {
        // If the fix is null, a failure toast is shown and updates stop. Otherwise the fix is
        // cached and the nearest POI lookup follows.
        LocationHelper.getInstance().startLocation(mContext, new LocationCallback() {
            @Override
            public void onLocation(BDLocation bdLocation) {
                if (bdLocation == null) {
                    errorLocation();
                    LocationHelper.getInstance().stopLocation();
                } else {
                    mBdLocation = bdLocation;

                    if (map != null){
                        map.put(BDLOCATION_CACHE, mBdLocation);
                    }
                    getNearInfoFromBaidu();
                }
            }
        });
    }

    private void getNearInfoFromBaidu(){
        if (mBdLocation == null){
            errorLocation();
            return;
        }
        // String.valueOf prints doubles below 0.001 in magnitude (other than zero) in E notation,
        // so such a latitude is treated as unusable and a new fix is requested instead.
        if(String.valueOf(mBdLocation.getLatitude()).contains("E")){
            getLocation();
            return;
        }

        // Reverse geocoding is asynchronous; on errors or a missing address the geocoder is
        // released after the toast.
        ReverseGeocoder.getInstance().reverseGeocode(mBdLocation, new GeocodeCallback() {
            @Override
            public void onGeocoded(ReverseGeoCodeResult result) {
                if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR) {

                    if (null == result.getAddressDetail()){
                        errorLocation();
                        ReverseGeocoder.getInstance().release();
                        return;
                    }

                    String strName = "";
                    // Starting bound of 100000 meters for the nearest POI search; POIs farther
                    // than that are never chosen.
                    double judge = 100000;

                    // A successful result without a POI list shows the GPS-specific failure
                    // message and leaves the labels unchanged.
                    if(null == result.getPoiList()){

                        errorLocationByGPS();

                    }else{
                        if (map != null){
                            map.put(POILIST_CHCHE, result.getPoiList());
                        }
                        for (int i = 0; i < result.getPoiList().size(); i++) {

                            // Distance is measured from a point 0.0003 degrees of latitude south
                            // of the fix. The closest POI name wins, and on ties the earlier one
                            // is kept.
                            double distance = DistanceUtil.getDistance(new LatLng(mBdLocation.getLatitude() - 0.0003, mBdLocation.getLongitude() ), result.getPoiList().get(i).location);
                            if(distance < judge){
                                judge = distance;
                                strName = result.getPoiList().get(i).name;
                            }

                        }

                        // Both mode labels are written regardless of nType. If no POI was within
                        // range, strName stays empty and both labels are cleared.
                        locationTv.setText(TextUtils.isEmpty(strName) ? "" : strName);
                        locationGifTv.setText(TextUtils.isEmpty(strName) ? "" : strName);

                    }
                } else {
                    errorLocation();
                    ReverseGeocoder.getInstance().release();
                }
            }
        });
    }

    /**
     * Uses getActivity(), so this must only run while the fragment is attached.
     */
    private void errorLocation() {
        String error = getActivity().getResources().getString(R.string.location_fail);
        ToastUtil.showMessage(getActivity(), error);
    }

    private void errorLocationByGPS() {
        String error = getActivity().getResources().getString(R.string.location_fail_By_GPS);
        ToastUtil.showMessage(getActivity(), error);
    }

    /**
     * Copies into an ArrayList because Bundle.putStringArrayList requires one; the TreeMap goes in
     * as a Serializable and is read back in handleMessage.
     */
    private void sentWhat(int what, List<String> imagePathes, TreeMap<String, Serializable> params) {
        ArrayList<String> alist = new ArrayList<String>();
        alist.addAll(imagePathes);
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imagePathes", alist);
        bundle.putSerializable("params", params);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on FileUtil's executor so decoding and resampling stay off the main thread. The output
     * list keeps the order of imagePathes, e.g. the third photo becomes "<millis>_2.jpg" in the
     * cache directory.
     */
    private void run(final List<String> imagePathes, final TreeMap<String, Serializable> params) {
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String parentPath = StoragePaths.getCachePath(mContext);
                List<String> alist = new ArrayList<String>();
                for (int i = 0; i < imagePathes.size(); i++) {
                    StringBuilder strbPath = new StringBuilder(parentPath);
                    strbPath.append(File.separator);
                    strbPath.append(System.currentTimeMillis());
                    // photos compressed within the same millisecond must not share one file
                    strbPath.append("_").append(i);
                    strbPath.append(suffix);
                    // Whatever path decodeAndSaveSampled returns is kept as is; submit later skips
                    // empty entries and files that do not exist.
                    alist.add(BitmapUtils.decodeAndSaveSampled(imagePathes.get(i), strbPath.toString()));
                }
                // Results return to the main thread through mHandler, where submit performs the
                // upload.
                sentWhat(SUCCESS, alist, params);
            }
        });
    }

    /**
     * 数据提交统一检验
     */
    private void check(){
        // TreeMap keeps the parameters sorted by key. Validation stops at the first failing field
        // with a toast and a shake of that field, and the dialog and upload start only if every
        // check passes.
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();

        // These values are read from the inherited mBundle at publish time rather than at
        // creation.
        strTtitle = mBundle.getString("strTtitle");
        strDescription = mBundle.getString("strDescription");
        nCateID = mBundle.getInt("nCateID");

        params.put("nUserID", MiracleApp.getUserId(mContext));
        params.put("nType", String.valueOf(nType));
        params.put("strTitle", strTtitle);
        params.put("strDescription", strDescription);

        nPrice = "";
        // In gift mode the asking price is skipped entirely: nPrice stays empty and the
        // empty-price branch passes silently.
        if(mGiftLlyt.getVisibility() == View.VISIBLE) {
            nPrice = "";
        }else{
            nPrice = priceEdt.getText().toString().trim();
        }

        if(TextUtils.isEmpty(nPrice)){

            if(mGiftLlyt.getVisibility() == View.GONE) {
                ToastUtil.show(mContext, R.string.warn_no_pirce);
                ViewShakeUtil.shake(priceEdt);
                return;
            }

        }else{
            // More than one dot is rejected; a single leading dot gets a zero prefix before
            // parsing.
            if (nPrice.indexOf(".") > -1) {
                if (nPrice.indexOf(".") != nPrice.lastIndexOf(".")) {
                    ToastUtil.show(mContext, R.string.warn_edit);
                    ViewShakeUtil.shake(priceEdt);
                    return ;
                } else {
                    if (nPrice.substring(0, 1).equals(".")) {
                        nPrice = "0" + nPrice;
                    }
                }
            }

            // Accepted range is 0.1 to PRICE_LIMIT inclusive. For example "0.0" is refused as too
            // low, and "10000.1" exceeds 10000 and is refused.
            if ( Float.valueOf(nPrice) <0.1){
                ToastUtil.show(mContext, R.string.warn_price_min);
                ViewShakeUtil.shake(priceEdt);
                return;
            }

            if(Float.valueOf(nPrice) > PRICE_LIMIT){

                // Concatenating the float limit prints it as "10000.0" inside the message.
                ToastUtil.show(mContext, mContext.getResources().getString(R.string.warn_price_max) + PRICE_LIMIT + getString(R.string.o) );
                ViewShakeUtil.shake(priceEdt);
                return;
            }

            // The asking price is sent only for a sale (nType 1).
            if(nType==1){
                params.put("nPrice", nPrice);
            }
        }

        nOriginalPrice = "";
        // The original price is required in both modes and is read from whichever panel is
        // visible.
        if(mGiftLlyt.getVisibility() == View.VISIBLE) {
            nOriginalPrice = originalPriceGiftEdt.getText().toString().trim();
        }else{
            nOriginalPrice = originalPriceEdt.getText().toString().trim();
        }

        if(TextUtils.isEmpty(nOriginalPrice)){

                ToastUtil.show(mContext, R.string.warn_no_original_pirce);
                if(nType == 1){
                    ViewShakeUtil.shake(originalPriceEdt);
                }else if(nType == 2){
                    ViewShakeUtil.shake(originalPriceGiftEdt);
                }

            return;

        }else{
            if (nOriginalPrice.indexOf(".") > -1) {
                if (nOriginalPrice.indexOf(".") != nOriginalPrice.lastIndexOf(".")) {
                    ToastUtil.show(mContext, R.string.warn_edit);
                    if(nType == 1){
                        ViewShakeUtil.shake(originalPriceEdt);
                    }else if(nType == 2){
                        ViewShakeUtil.shake(originalPriceGiftEdt);
                    }
                    return ;
                } else {
                    if (nOriginalPrice.substring(0, 1).equals(".")) {
                        nOriginalPrice = "0" + nOriginalPrice;
                    }
                }
            }

            // Same 0.1 lower bound as the asking price, but the shake goes to the original-price
            // field of the current mode.
            if ( Float.valueOf(nOriginalPrice) <0.1){
                ToastUtil.show(mContext, R.string.warn_price_min);

                if(nType == 1){
                    ViewShakeUtil.shake(originalPriceEdt);
                }else if(nType == 2){
                    ViewShakeUtil.shake(originalPriceGiftEdt);
                }

                return;
            }

            if(Float.valueOf(nOriginalPrice) > PRICE_LIMIT){

                ToastUtil.show(mContext, mContext.getResources().getString(R.string.warn_price_max) + PRICE_LIMIT + getString(R.string.o) );
                if(nType == 1){
                    ViewShakeUtil.shake(originalPriceEdt);
                }else if(nType == 2){
                    ViewShakeUtil.shake(originalPriceGiftEdt);
                }

                return;
            }

            params.put("nOriginalPrice", nOriginalPrice);

        }

        // Category, gift audience and coordinates are always sent; the coordinates are the ones
        // the location picker returned through onActivityResult.
        params.put("nCateID", String.valueOf(nCateID));
        params.put("nGiftType", String.valueOf(nGiftType));
        params.put("nLatitude", String.valueOf(nLatitude));
        params.put("nLongitude", String.valueOf(nLongitude));

        List<String> imagePathes = mBundle.getStringArrayList("photos_list");

        // The dialog is shown before compression starts and is dismissed only by the network
        // callbacks.
        loadingDialog.show();
        run(imagePathes, params);
    }


    /**
     * 提交请求
     *
     * @param imagePathes
     * @param params
     */
    private void submit(final List<String> imagePathes, final TreeMap<String, Serializable> params) {
        // Works on a copy so the list from the message is not changed.
        List<String> pathes = new ArrayList<String>();
        pathes.addAll(imagePathes);
        for (int i = 0; i < pathes.size(); i++) {
            // When params is null, or a path is empty, that entry is skipped; nothing is attached
            // without a map.
            if (params == null || TextUtils.isEmpty(pathes.get(i))) {
                continue;
            }
            File file = new File(pathes.get(i));
            if (file == null || !file.exists()) {
                continue;
            }
            // Keys use the photo's index in the list, so skipped entries leave gaps, e.g. paths
            // [a, "", c] yield file0 and file2.
            params.put("file" + i, file);
        }
        // Cleared just before the request so further publish taps are ignored until a callback
        // sets it back.
        isClick = false;
        NetClient.postAsync(mContext, "Shop.addSecondHand", params, mAsyncHttpResponseHandler);
    }


    /**
     * 限制金额输入框小数点
     *
     * @param price
     */
    private void setPricePoint(final EditText price) {

        // Edits are applied inside onTextChanged. Each setText call fires this watcher again with
        // the new text, which then passes the checks unchanged.
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // Keeps at most one digit after the dot, e.g. "12.34" becomes "12.3" with the
                    // cursor moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {//小数点后只保留一位
                        s = s.toString().subSequence(0, s.toString()
                                .indexOf(".") + 2);
                        price.setText(s);
                        price.setSelection(s.length());
                    }
                }

                // Matches only when the whole trimmed text is a single dot, which becomes "0."
                // with the cursor after the dot.
                if(s.toString().trim().substring(0).equals(".")){//判断首位是否“.”
                    s = "0" + s;
                    price.setText(s);
                    price.setSelection(2);
                }

                // A leading zero must be followed by a dot, e.g. "07" is cut back to "0" while
                // "0.5" is kept.
                if(s.toString().startsWith("0")){//判断首位是“0”
                    if(s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            price.setText(s.subSequence(0, 1));
                            price.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


}
