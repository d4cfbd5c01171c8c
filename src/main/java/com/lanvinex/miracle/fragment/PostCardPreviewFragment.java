/*
 * Previews a postcard built from the fragment arguments (image, recipient name, message text) and
 * uploads it as a multipart POST when the top-bar right button is tapped. readArguments fills the
 * fields and compresses the image in place, and bindData shows them. submit starts
 * SendPostCardTask, whose doInBackground builds a signed request from those same fields and whose
 * onPostExecute reports the parsed Result on the UI thread. bindData must therefore run before
 * submit, and onDetach cancels any unfinished task before clearing the fields.
 */
package com.lanvinex.miracle.fragment;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.EventCenter;
import com.lanvinex.miracle.event.MessageCenter;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ApiConfig;
import com.lanvinex.miracle.nets.LoginSession;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.BackPressListener;
import com.lanvinex.miracle.ui.base.SubBasicFragment;
import com.lanvinex.miracle.util.HashUtil;
import com.lanvinex.miracle.util.ImageUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * @desc:发送明信片
 */
public class PostCardPreviewFragment extends SubBasicFragment implements View.OnClickListener, BackPressListener {
	/**
	 * 预览图片
	 */
	private ImageView previewImage;
	/**
	 * 收信人名称
	 */
	private TextView toText;
	/**
	 * 明信片内容
	 */
	private TextView detailText;
	private LoadingDialog loadingDialog;
	private Button contentRoot;
	RelativeLayout contentLayout;
	private int screenWidth;
	private View contentView;
	/**
	 * Upper bound that adjustLayout applies to the card width before it derives the height from
	 * it.
	 */
	int maxWidth;
	private int provinceId = 0;
	/**
	 * A value of 0 means no school was chosen; sendPostCard then leaves nToAgencyID out of the
	 * request entirely.
	 */
	private int schoolId = 0;
	private String toName, content, address,toMobile, imagePath;
	private File imageFile;

	/**
	 * Holds at most one live upload: submit cancels an unfinished one before starting the next.
	 */
	SendPostCardTask sendTask;

	/**
	 * The bundle must carry the post_* keys that readArguments reads, including post_img as a file
	 * path.
	 */
	public static PostCardPreviewFragment newInstance(Bundle args) {
		PostCardPreviewFragment newFragment = new PostCardPreviewFragment();
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.post_card_preview_fragment, root, false);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super.onActivityCreated; it reads the inherited arguments field and expects
		// initViews to have already found the views.
		bindData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		// Created before bindListeners runs, because bindListeners attaches a cancel listener to
		// this dialog.
		loadingDialog = new LoadingDialog(context);
		((TextView) rootView.findViewById(R.id.tv_top_bar_title)).setText(R.string.post_card_preview);

		contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content_out);
		contentRoot = (Button) rootView.findViewById(R.id.bt_top_bar_right);
		// The top-bar right button doubles as the send button; onClick routes its id to submit.
		contentRoot.setText(R.string.register_complete);
		contentRoot.setVisibility(View.VISIBLE);
		previewImage = (ImageView) rootView.findViewById(R.id.iv);

		toText = (TextView) rootView.findViewById(R.id.tv_to);
		detailText = (TextView) rootView.findViewById(R.id.tv_detail);
		contentLayout.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener2(this));
		bindListeners();
	}

	/**
	 * Rotates the card 90 degrees and sizes it so height equals 0.625 of width, the long side
	 * lying along the screen height. Example: screenWidth 720 gives conWidth 1152 and conHeight
	 * 720; with maxWidth 1000, width becomes 1000 and height 625.
	 */
	final void adjustLayout() {
		contentView = rootView.findViewById(R.id.rl_content);
		contentView.setRotation(90);
		final float scale = 0.625F;
		screenWidth = ((MiracleApp) getActivity().getApplication()).getScreenWidth();
		int conWidth = (int) (screenWidth / scale);
		int conHeight = screenWidth;
		if (conWidth > maxWidth) {
			conWidth = maxWidth;
			conHeight = (int) (conWidth * scale);
		}
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		params.width = conWidth;
		params.height = conHeight;
		contentView.setLayoutParams(params);
	}

	@Override
	public void bindData() {
		readArguments();
		previewImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		toText.setText(context.getResources().getString(R.string.post_detail_to, toName));
		detailText.setText(content);

	}

	private void readArguments() {
		provinceId = arguments.getInt("post_province");
		schoolId = arguments.getInt("post_school");
		toName = arguments.getString("post_name");
		content = arguments.getString("post_content");
		toMobile = arguments.getString("post_contact");
		address = arguments.getString("post_address");
		imagePath = arguments.getString("post_img");
		// Source and target are the same path, so the chosen image file is overwritten by its
		// compressed form before it is wrapped in imageFile.
		ImageUtil.compressImage(imagePath, imagePath);

		imageFile = new File(imagePath);
	}

	@Override
	public void bindListeners() {
		rootView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
		contentRoot.setOnClickListener(this);
		loadingDialog.setOnCancelListener(new CancelListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_top_bar_right:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Without an existing image file the tap does nothing and shows no message.
		if (imageFile.exists()) {
			// cancel(true) interrupts the old task; its loops also poll isCancelled and return
			// early.
			if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
				sendTask.cancel(true);
			}
			loadingDialog.show();
			sendTask = new SendPostCardTask();
			sendTask.execute();
		}

	}



	@Override
	public void onDetach() {
		// After cancel, AsyncTask skips onPostExecute, which would otherwise use loadingDialog and
		// getActivity after the fields below are cleared.
		if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
			sendTask.cancel(true);
		}
		sendTask = null;
		contentRoot = null;
		contentLayout = null;
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		previewImage = null;
		toText = null;
		detailText = null;
		contentView = null;
		toName = null;
		address = null;
		toMobile = null;
		imagePath = null;
		content = null;
		imageFile = null;

		super.onDetach();
	}

	/**
	 * An inner class, so it reads the enclosing fragment's fields directly rather than taking them
	 * as execute arguments.
	 */
	class SendPostCardTask extends AsyncTask<String, Void, Result<Object>> {

		@Override
		protected Result<Object> doInBackground(String... params) {
			return sendPostCard(params);
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			onSendResult(result);
		}

		/**
		 * 以multipart/form-data方式上传明信片图片及参数
		 */
		protected Result<Object> sendPostCard(String... params) {
			// A TreeMap keeps keys sorted, so the hash input lists fields in a fixed order:
			// nProvinceID, nToAgencyID, nUserID, strAddress, strContent, strToMobile, strToName.
			Map<String,String> map = new TreeMap<String,String>();
			map.put("nUserID", LoginSession.getUserId());
			map.put("strToName", toName);
			map.put("strContent", content);
			map.put("nProvinceID", String.valueOf(provinceId));
			if(schoolId!=0){
				map.put("nToAgencyID", String.valueOf(schoolId));
			}
			map.put("strAddress", address);
			map.put("strToMobile",toMobile);
			String filePath = imageFile.getAbsolutePath();
			String fileName = System.currentTimeMillis() + ".jpg";
			StringBuffer sb = new StringBuffer();
			//发送明信片接口地址
			sb.append(ApiConfig.getBaseUrl()).append("News.addPostCard");
			String fileURL = sb.toString();

			//准备request参数
			LoginSession.init();
			String timestamp = LoginSession.getTimestamp();
			String signature = null;
			String tokenId = LoginSession.getTokenId();
			String appKey= LoginSession.getAppKey();
			String userId = LoginSession.getUserId();
			try {
				// If signing throws, signature stays null and StringBuffer.append writes the text
				// "null" into the hash input.
				signature = LoginSession.sign(appKey, LoginSession.getToken());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			StringBuffer hashStringBuilder = new StringBuffer("");
			// The hash input starts with tokenId, signature, timestamp and userId concatenated,
			// then gets key=encodedValue& for each field.
			hashStringBuilder.append(tokenId).append(signature).append(timestamp).append(userId);
			if (map != null) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// Null or empty values are left out of the hash, though params1 still sends
					// them as form fields.
					if (value != null && !"".equals(value)) {
						hashStringBuilder.append(key).append("=").append(LoginSession.encodeValue(value)).append("&");
					}
				}
			}
		    String hashString;
			// Drops the trailing "&": for example "…nProvinceID=3&nUserID=7&" becomes
			// "…nProvinceID=3&nUserID=7".
			if(map != null && map.size()>0)
			 hashString = (hashStringBuilder.toString()).substring(0, hashStringBuilder.toString().length() - 1);
			else
				hashString = hashStringBuilder.toString();
			String strHash = HashUtil.hash(hashString);
			// The sent fields are the hash, token id and timestamp plus every field from map,
			// again written in sorted key order.
			Map<String,String> params1 = new TreeMap<String,String>();
			params1.put("strHash", strHash);
			params1.put("nTokenID", LoginSession.getTokenId());
			params1.put("T", LoginSession.getTimestamp());
			if (map != null) {
				params1.putAll(map);
			}
			//第一步 生成boundary
			String boundary = UUID.randomUUID().toString();
			FileInputStream in = null;
			InputStream imgIn = null;

			DataOutputStream outStream = null;
			String jsonData = null;
			String TWO_HYPHENS = "--";
			String LINE_END = "\r\n";



			try {

				//创建远程URL
				URL url = new URL(fileURL);
				//打开HttpURLConnection
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(15000);
                // The timestamp, user id and token also travel as headers besides the form fields.
                conn.setRequestProperty("TIME", timestamp);
				conn.setRequestProperty("UID", userId);
				conn.setRequestProperty("TOKENID", tokenId);
				conn.setRequestProperty("TOKEN",LoginSession.getToken());
				conn.setRequestProperty("Accept-Encoding", "gzip");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				outStream = new DataOutputStream(conn.getOutputStream());

				StringBuffer fieldBuffer = new StringBuffer();

				//字符串参数
				if (params1 != null) {
					// Each field is written as "--boundary", CRLF, a Content-Disposition header, a
					// blank line, the URL-encoded value, then CRLF.
					for (Map.Entry<String, String> entry : params1.entrySet()) {
						if(isCancelled()){
							// On cancellation the task returns early with the result of parsing
							// null.
							return ResultParser.parse(null);
						}
						fieldBuffer.append(String.format("Content-Disposition: form-data; name=\"%s\"\r\n\r\n", entry.getKey()));
						outStream.writeBytes(TWO_HYPHENS + boundary + LINE_END);
						outStream.writeBytes(fieldBuffer.toString());
						if (outStream != null) {
							// A null value still produces a part, with an empty body.
							if (entry != null && entry.getValue() != null) {
								outStream.writeBytes(URLEncoder.encode(entry.getValue(), "UTF-8"));
							}
							outStream.writeBytes(LINE_END);
						}
						if (fieldBuffer != null) {
							// The buffer is reused for every field, so it must be emptied before
							// the next header is appended.
							fieldBuffer.delete(0, fieldBuffer.length());
						}
					}
				}

				//文件参数
				outStream.writeBytes(TWO_HYPHENS + boundary + LINE_END);
				// The file part is named "file", with a filename of the current time in
				// milliseconds plus ".jpg".
				outStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END);
				outStream.writeBytes(LINE_END);
				int length = 0;
				byte[] byte2 = new byte[1024];
				in = new FileInputStream(filePath);
				// Copies the image in 1 KB chunks straight into the request body.
				while ((length = in.read(byte2)) != -1) {
					outStream.write(byte2, 0, length);
				}
				//最后的boundary
				outStream.writeBytes(LINE_END);
				// The closing boundary adds a trailing "--", which ends the multipart body.
				outStream.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
				outStream.flush();
				conn.getOutputStream().flush();
				// getInputStream sends the request; an HTTP error status makes it throw
				// IOException, so control goes to the IOException branch.
				imgIn = conn.getInputStream();

				int state = conn.getResponseCode(); //状态码
				final int RESPONSE_CODE = 200;

				// Only status 200 reads a body; any other code leaves jsonData null.
				if (state == RESPONSE_CODE) {
					String encoding = conn.getContentEncoding();
					// The bytes read are collected and decoded as UTF-8.
					if (encoding == null) {//非压缩访式
						ByteArrayOutputStream sb1 = new ByteArrayOutputStream();
						int count = 0;
						while ((count = imgIn.read()) != -1) {
							if(isCancelled()){
								return ResultParser.parse(null);
							}
							sb1.write(count);
						}
							jsonData = sb1.toString("UTF-8");
					} else if (encoding.equals("gzip")) {//压缩访式
						byte[] buffer = new byte[1024 << 1];
						int count = 0;
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						while ((count = imgIn.read(buffer)) != -1) {
							if(isCancelled()){
								return ResultParser.parse(null);
							}
							bout.write(buffer, 0, count);
						}
							jsonData = LoginSession.decompress(bout.toByteArray());

					}

				}
				outStream.close();
				imgIn.close();
				in.close();
				conn.disconnect();
			} catch (ConnectTimeoutException e) {
				jsonData = "请求超时";
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				jsonData = "连接超时";
				e.printStackTrace();
			} catch (IOException e) {
				jsonData = "网络断开";
				e.printStackTrace();
			} finally {
				// Closes the streams again on every path, including early returns and exceptions
				// that skip the closes above.
				try {
					if (outStream != null) {
						outStream.close();
					}
					if (imgIn != null) {
						imgIn.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			Log.d("jsonData", jsonData);
			// Whatever jsonData holds at this point, whether response text, error text or null,
			// goes to ResultParser.
			return ResultParser.parse(jsonData);
		}

		/**
		 * Runs on the UI thread. nFlag 1 shows a success toast, notifies both centers and finishes
		 * the activity; nFlag 0 shows the server's error text; any other value only dismisses the
		 * dialog.
		 */
		protected void onSendResult(Result<Object> rs) {
			loadingDialog.dismiss();
			int flag = rs.getnFlag();
			if (flag == 1) {
				ToastUtil.showMessage(context, R.string.succ_send_post_card);
				MessageCenter.getInstance().notifyChange(0);
				EventCenter.getInstance().notifyChange(2);
				getActivity().finish();
			} else if (flag == 0) {
				ToastUtil.showText(context, rs.getStrError());
			}
			super.onPostExecute(rs);

		}
	}
}
