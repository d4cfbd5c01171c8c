/*
 * Shows a QR code for either an activity or a community and lets the user save it as a JPEG. init
 * reads the bundle arguments into fields and finds the views. Then setValue picks the mode from
 * codeType, fills the labels and calls one of the two builders. Each builder puts a small JSON
 * object, URL-encodes it as the data query parameter of a fixed address and passes the text to
 * createQRImage, which draws codeBitmap. savePic writes that bitmap to the picture folder, and
 * onDetach drops it, so a later save reports an error.
 */
package com.lanvinex.miracle.fragment.impl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.util.BitmapUtil;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：活动二维码fragment
 */
public class DimensionCodeFragment extends AbstractFragment implements View.OnClickListener {
	/**
	 * Argument keys read by getArgumentsValue; callers put the matching values into the Bundle
	 * passed to getInstance.
	 */
	public static String	ACTIVITY_ID   	 = "ACTIVITY_ID";	//活动ID
	public static String	CLASSIFY_ID      = "CLASSIFY_ID";	//活动所属栏目
	public static String	TIME   			 = "TIME";			//活动结束时间
	public static String	TITLENAME   	 = "TITLENAME";		//活动标题

	/**
	 * Selects the mode in setValue: 0 for an activity code with its end date, 1 for a community
	 * code.
	 */
	public static String DIMENSION_CODE_TYPE = "DIMENSION_CODE_TYPE";		// 二维码类型。
	public static String COMMUNITY_ID 		 = "COMMUNITY_ID";		// 社团Id
	private Button saveBtn;
	private Button backBtn;
	private TextView titleTv;
	private Bitmap codeBitmap;

	private TextView timeTv;
	private TextView timeTextTv;
	private TextView codeTextTv;
	private ImageView codeImage;
	private int activityId;
	private int classifyId;
	private int endTime;
	private String strTitle;
	/**
	 * Static, so every instance shares it: when a bundle lacks DIMENSION_CODE_TYPE, the value left
	 * by an earlier instance is used, or 0 if none was ever set.
	 */
	public static int codeType;
	/**
	 * Side length in pixels of both the BitMatrix and the bitmap; set in setValue before either
	 * builder runs.
	 */
	private int QR_WIDTH;

	private int QR_HEIGHT ;
	private int communityId;

	public static DimensionCodeFragment getInstance(Bundle args) {
		DimensionCodeFragment instance = new DimensionCodeFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before setValue, which reads codeType, endTime, the ids and the title that this
		// fills.
		getArgumentsValue();
		contentView = inflater.inflate(R.layout.fragment_dimesion_code, container, false);
		backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
		titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
		saveBtn = (Button) contentView.findViewById(R.id.btn_save_code);
		codeImage = (ImageView) contentView.findViewById(R.id.dimension_code_iv);
		timeTv = (TextView) contentView.findViewById(R.id.activity_end_time);
		timeTextTv = (TextView) contentView.findViewById(R.id.activity_end_time_text);
		codeTextTv = (TextView) contentView.findViewById(R.id.activity_dimesion_code);
		setValue();
		return contentView;
	}

	private void setValue() {
		MiracleApp application = (MiracleApp) getActivity().getApplicationContext();
		// Integer math; e.g. a getStoredScreenWidth() of 1080 gives 1080*20/33 = 654 pixels per side.
		// Bitmap.createBitmap rejects a zero side, so the result must be positive.
		QR_WIDTH = MiracleApp.getStoredScreenWidth() * 20 / 33;
		QR_HEIGHT = QR_WIDTH;
		// Any other codeType leaves the title unset and draws no code, so codeBitmap stays null
		// and savePic shows the save error.
		switch (codeType){
			case 0:
				// endTime is handed to formatTimestamp as an int timestamp, and the invalid suffix
				// string is appended to the formatted date.
				timeTv.setText(DateTimeUtils.formatTimestamp(endTime, DateTimeUtils.YEAR_MONTH_DAY_TEXT) + getString(R.string.invalid));
				titleTv.setText(getString(R.string.dimension_code));
				createActDimensionCode();
				break;
			case 1:
				titleTv.setText(getString(R.string.community_dimension_code));
				timeTextTv.setVisibility(View.GONE);
				timeTv.setVisibility(View.GONE);
				codeTextTv.setText(getString(R.string.community_qr_code));
				createCommunityDimensionCode();
				break;
		}

	}

	public void createCommunityDimensionCode() {
		// Ids go in as strings through the empty-string concatenation; if a put throws, the trace
		// is printed and the partly filled object is still encoded.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("function", "joinCommunity");
			jsonObject.put("nCommunityID", communityId+"");
			jsonObject.put("strTitle", strTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug("data","coder reuslt "+jsonObject.toString());
		String encodeContent="";
		try {
			// URL-encoding turns braces, quotes and spaces into escapes so the whole JSON survives
			// as one query value; if encoding fails, the data parameter is empty but a code is
			// still drawn.
			encodeContent = URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String content="http://mobile.qrhost.example/?data="+encodeContent;
		createQRImage(content);
	}

	public void createActDimensionCode() {
		JSONObject jsonObject = new JSONObject();
		try {
            jsonObject.put("function", "joinActivity");
            jsonObject.put("nActivityID", activityId+"");
            // Which classify id leaves out nClassifyID and strTitle depends on the server: 28 on
            // the test server and 34 otherwise. For that id only function and nActivityID are
            // encoded.
            if (ServerUrls.isTestServer()){
                if (classifyId != 28) {
                    jsonObject.put("nClassifyID", classifyId+"");
                    jsonObject.put("strTitle", strTitle);
                }
            }else{
                if (classifyId != 34){
                    jsonObject.put("nClassifyID", classifyId+"");
                    jsonObject.put("strTitle", strTitle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		Logger.debug("data","coder reuslt "+jsonObject.toString());
		String encodeContent="";
		try {
			encodeContent = URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String content="http://mobile.qrhost.example/?data="+encodeContent;
		createQRImage(content);
	}

	@Override
	public void setOnListener() {
		// Both buttons are routed to onClick below.
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		initAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_bt:
				onBackPressed();
				break;
			case R.id.btn_save_code:
				savePic();
				break;
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		codeBitmap = null;
	}

	public void savePic() {
		// codeBitmap is null until createQRImage succeeds, and again after onDetach; in either
		// case the user gets the error toast instead of a save.
		if(codeBitmap == null){
			ToastUtil.showToast(mContext, mContext.getString(R.string.activity_save_code_error));
			return;
		}
		// The current time in milliseconds names the file, so repeated saves get distinct names
		// unless two fall in the same millisecond.
		String fileName = StoragePaths.getPicturePath(mContext) + "/" + System.currentTimeMillis() + ".jpg";
		Logger.debug("data", "path = " + fileName);
		BitmapUtils.saveBitmapToFile(codeBitmap, fileName);
		// The media scan registers the new file so gallery apps can list it.
		BitmapUtil.scanMediaFile(fileName, mContext);
		ToastUtil.showToast(mContext, mContext.getString(R.string.photo_save_success));
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {

	}

	public void getArgumentsValue() {
		// Each key is read only when present, so a missing key leaves its field at the default: 0
		// for the ints, null for the title.
		if (mBundle != null && mBundle.containsKey(ACTIVITY_ID)) {
			activityId = mBundle.getInt(ACTIVITY_ID);
		}
		if (mBundle != null && mBundle.containsKey(CLASSIFY_ID)) {
			classifyId = mBundle.getInt(CLASSIFY_ID);
		}
		if (mBundle != null && mBundle.containsKey(TIME)) {
			endTime = mBundle.getInt(TIME);
		}
		if (mBundle != null && mBundle.containsKey(TITLENAME)) {
			strTitle = mBundle.getString(TITLENAME);
		}
		if (mBundle != null && mBundle.containsKey(DIMENSION_CODE_TYPE)) {
			codeType = mBundle.getInt(DIMENSION_CODE_TYPE);
		}
		if (mBundle != null && mBundle.containsKey(COMMUNITY_ID)) {
			communityId = mBundle.getInt(COMMUNITY_ID);
		}
	}

	/**
	 * 功能：生成二维码图像。
	 */
	public void createQRImage(String url) {
		try {
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			// The hint tells the writer to encode the text as UTF-8.
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter()
					.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Pixels are stored row by row; with a width of 654, the module at x=3,
						// y=2 lands at 2*654+3 = 1311. Set bits become opaque black and clear bits
						// opaque white in ARGB.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式
			codeBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// The stride equals the width because each run of QR_WIDTH entries in the array is
			// exactly one bitmap row.
			codeBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			codeImage.setImageBitmap(codeBitmap);
		} catch (WriterException e) {
			// Only WriterException is caught; when it is thrown, codeBitmap keeps its earlier
			// value and the image view is not updated.
			e.printStackTrace();
		}
	}
}
