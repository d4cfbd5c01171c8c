/*
 * Static HTTP layer for the app: it keeps the session values (user id, token id, token, core
 * token, salt, password) in static fields that fall back to MiraclePrefs, and sends POST requests
 * through three stacks. These are the blocking Apache HttpClient path (executeRequest and its
 * signed wrappers), a hand-built multipart upload over HttpURLConnection, and asynchronous OkHttp
 * calls (postAsync, uploadAsync, postObservable). Signed calls MD5-hash the token id, an encrypted
 * core token, a timestamp, the user id and the sorted non-empty parameters, then send the hash
 * with nTokenID and T. Async replies are parsed by ResultParser and routed by nFlag either to an
 * HttpCallbackAdapter on the main thread or to an Rx subscriber. The timeout flags are static and
 * are read when each OkHttp client is built.
 */
package com.lanvinex.miracle.nets;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.Md5Util;
import com.lanvinex.miracle.util.AppConfig;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 网络访问控制类
 * 
 */
public class NetClient {
	/**
	 * Interface language code, sent as the nLanguage header on every request that carries session
	 * headers; starts at 1 until setLanguage changes it.
	 */
	private static int language = 1;

	public static int getLanguage() {
		return language;
	}

	public static void setLanguage(int language) {
		NetClient.language = language;
	}

	/**
	 * Apache-based async client, touched only by the two cancel methods; both skip it when it is
	 * null.
	 */
	private static AsyncHttpClient asyncHttpClient;

	/**
	 * Last OkHttp client built; postAsync, uploadAsync and postObservable each build a new one
	 * with the current timeout and overwrite this field, so the cancel methods only reach calls
	 * made on the newest client.
	 */
	private static OkHttpClient httpClient;

	/**
	 * In-memory session values; the getters for token, token id, core token, user id and salt read
	 * MiraclePrefs whenever the field is null or empty.
	 */
	private static String userName;
	private static String coreToken;
	private static String token;
	private static String tokenId;
	private static String userId;
	private static String salt;
	private static String appVersion;
	private static String ticket;
	private static String accessKey;

	// 是否使用较长的超时时间 默认false
	private static boolean useLongTimeout;

	// 标准超时时间
	private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;
	// 较长的超时时间
	private static final int LONG_TIMEOUT_MS = 30 * 1000;
	/**
	 * Retry ceiling constant; no shown method reads it.
	 */
	private static final int RETRY_LIMIT = 10;

	/**
	 * Per-call timeout in milliseconds; -1 means fall back to LONG_TIMEOUT_MS or
	 * DEFAULT_TIMEOUT_MS depending on useLongTimeout.
	 */
	private static int timeoutOverride = -1;

	/**
	 * One-shot switch: each async builder reads it when building its client and then resets it to
	 * false, so it lasts for exactly one request.
	 */
	public static void setUseLongTimeout(boolean useLongTimeout) {
		NetClient.useLongTimeout = useLongTimeout;
	}

	// 当前业务逻辑中用作密钥的密码
	private static String strPswd;

	public static void setPassword(String strPswd) {
		NetClient.strPswd = strPswd;
	}

	/**
	 * Returns the in-memory password when set, otherwise the one stored under NewMiracle_strPswd;
	 * AppConfig must already hold a context for the fallback.
	 */
	public static String getPassword() {
		if(!TextUtils.isEmpty(strPswd)){
			return strPswd;
		}
		return MiraclePrefs.getString(AppConfig.getInstance().getContext(), R.string.NewMiracle_strPswd);
	}

	private static String accountType;

	public static void setAccountType(String accountType) {
		NetClient.accountType = accountType;
	}

	public static String getAccountType() {
		return accountType;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		NetClient.userName = userName;
	}

	/**
	 * Same fallback as getPassword: an empty in-memory salt, including the "" left by
	 * resetSession, makes the stored salt the result.
	 */
	public static String getSalt() {
		if(!TextUtils.isEmpty(salt)){
			return salt;
		}
		return MiraclePrefs.getString(AppConfig.getInstance().getContext(), R.string.NewMiracle_strSalt);
	}

	public static void setSalt(String salt) {
		NetClient.salt = salt;
	}

	public static String getAccessKey() {
		return accessKey;
	}

	public static void setAccessKey(String accessKey) {
		NetClient.accessKey = accessKey;
	}

	/**
	 * The stored user id is an int preference, so the fallback yields its decimal text, for
	 * example 42 becomes "42".
	 */
	public static String getUserId() {
		if(!TextUtils.isEmpty(userId)){
			return userId;
		}
		return String.valueOf(MiraclePrefs.getInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nUserID));
	}

	public static void setUserId(String userId) {
		NetClient.userId = userId;
	}

	public static String getTicket() {
		return ticket;
	}

	public static void setTicket(String ticket) {
		NetClient.ticket = ticket;
	}

	/**
	 * Token read by the TOKEN header and by every signature; falls back to the stored
	 * NewMiracle_strToken.
	 */
	public static String getToken() {
		if(!TextUtils.isEmpty(token)){
			return token;
		}
		return MiraclePrefs.getString(AppConfig.getInstance().getContext(), R.string.NewMiracle_strToken);
	}

	public static void setToken(String token) {
		NetClient.token = token;
	}

	/**
	 * Token id comes back as text from an int preference when not set in memory; it feeds the
	 * TOKENID header and the nTokenID field.
	 */
	public static String getTokenId() {
		if(!TextUtils.isEmpty(tokenId)){
			return tokenId;
		}
		return String.valueOf(MiraclePrefs.getInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nTokenID));
	}

	public static void setTokenId(String tokenId) {
		NetClient.tokenId = tokenId;
	}

	public static String getCoreToken() {
		if(!TextUtils.isEmpty(coreToken)){
			return coreToken;
		}
		return MiraclePrefs.getString(AppConfig.getInstance().getContext(), R.string.NewMiracle_strCoreToken);
	}

	public static void setCoreToken(String coreToken) {
		NetClient.coreToken = coreToken;
	}

	/**
	 * Offset in seconds between server and device clocks, added to every timestamp by
	 * getTimestamp.
	 */
	private static long serverTimeOffset;

	public static long getServerTimeOffset() {
		return serverTimeOffset;
	}

	public static void setServerTimeOffset(long serverTimeOffset) {
		NetClient.serverTimeOffset = serverTimeOffset;
	}

	/**
	 * Builds "Android_<versionName>_0_<versionCode>", for example versionName "2.1" and code 15
	 * give "Android_2.1_0_15".
	 */
	public static String getAppVersion(Context context) {
		// Recomputes on every call that has a context; only a null context with a cached value
		// skips the lookup.
		if (NetClient.appVersion == null || "".equals(NetClient.appVersion) || context != null) {
			String version = "";
			int versionCode = 1;
			try {
				// With a null context this throws NullPointerException inside the try, so the
				// result falls back to "Android__0_1".
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = packageInfo.versionName; // 当前版本的版本名
				versionCode = packageInfo.versionCode; // 当前版本的版本号
			} catch (Exception e) {
				e.printStackTrace();
			}
			String strVersion = "Android_" + version + "_" + "0" + "_" + versionCode;
			setAppVersion(strVersion);
		}

		return NetClient.appVersion;
	}

	private static void setAppVersion(String appVersion) {
		NetClient.appVersion = appVersion;
	}

	/**
	 * Device time in whole seconds plus serverTimeOffset, as decimal text; for example 1,000,500
	 * ms with offset 5 gives "1005".
	 */
	public static String getTimestamp() {
		long timeCurrent = System.currentTimeMillis() / 1000 + getServerTimeOffset();
		return Long.toString(timeCurrent);
	}

	/**
	 * Blocking POST used by all the Apache-based helpers; it returns either the response body or a
	 * localized error text, never throws, and must not run on the main thread.
	 */
	private static String executeRequest(Context context, String strPathname, List<NameValuePair> parmas, byte[] entity) {
		// A null context returns null at once, because every error string below needs it.
		if (context == null) {
			return null;
		}

		// A new client per call with 15-second socket and connection timeouts; it is shut down in
		// the finally block.
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout", 15 * 1000);
		httpClient.getParams().setIntParameter("http.connection.timeout", 15 * 1000);
		// Preset result, so a non-200 status, a missing body or an unrecognized content encoding
		// all return the network_error text.
		String strResult = context.getString(R.string.network_error);
		try {
			URI uriJob = new URI(strPathname);
			HttpPost request = new HttpPost(uriJob);
			// Session headers come from the getters, so values stored in MiraclePrefs are used
			// when memory is empty.
			request.setHeader("TIME", getTimestamp());
			request.setHeader("UID", getUserId());
			request.setHeader("TOKENID", getTokenId());
			request.setHeader("TOKEN", getToken());
			request.setHeader("Version", getAppVersion(context));
			request.setHeader("nLanguage", String.valueOf(language));
			request.setHeader("Accept-Encoding", "gzip");
			// Form parameters are set after the raw entity, so when both are given the form entity
			// replaces the byte entity.
			if (entity != null) {
				ByteArrayEntity baEntity = new ByteArrayEntity(entity);
				request.setEntity(baEntity);
			}
			if (parmas != null) {
				UrlEncodedFormEntity it = new UrlEncodedFormEntity(parmas, "UTF-8");
				request.setEntity(it);
			}

			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entitys = response.getEntity();
				if (entitys != null) {
					// No Content-Encoding means a plain body; EntityUtils decodes it with the
					// entity's declared charset or the library default.
					if (entitys.getContentEncoding() == null) {
						strResult = EntityUtils.toString(entitys);
					} else {
						// Only an encoding value containing "gzip" is decompressed; any other
						// encoding leaves the preset error text.
						if (entitys.getContentEncoding().getValue().contains("gzip")) {
							byte[] buffer = EntityUtils.toByteArray(entitys);
							strResult = decompressGzip(buffer);
						}
					}
				}
			}
		} catch (ConnectTimeoutException ex) {
			// Each failure maps to a localized message the caller receives as if it were the
			// result.
			ex.printStackTrace();
			strResult = context.getString(R.string.rq_time_out);
		} catch (URISyntaxException ex) {
			ex.printStackTrace();
			strResult = "URI ERROR";
		} catch (ClientProtocolException ex) {
			ex.printStackTrace();
			strResult = context.getString(R.string.connect_time_out);
		} catch (IOException ex) {
			ex.printStackTrace();
			// For salt lookup and login URLs an I/O failure reports network_disconnection; every
			// other URL gets network_error.
			if (strPathname.indexOf("user.getsalt") == -1 && strPathname.indexOf("user.login") == -1) {
				strResult = context.getString(R.string.network_error);
			} else {
				strResult = context.getString(R.string.network_disconnection);
			}
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return strResult;
	}

	/*
	 * 以byte表示，解压gzip
	 */
	public static String decompressGzip(byte[] bytes) {
		// Null or empty input gives null rather than an empty string.
		if (bytes == null || bytes.length == 0) {
			return null;
		}

		// Output is collected in memory; if the stream fails partway, whatever was decoded so far
		// is still returned.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		try {
			GZIPInputStream ungzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int n;
			// Copies in 256-byte chunks until read returns -1; a read of 0 simply loops again.
			while ((n = ungzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// ByteArrayOutputStream.toString uses the platform default charset to turn the bytes into
		// text.
		return out.toString();
	}

	/**
	 * Blocking, unsigned POST of strUserName to user.getsalt; returns the raw body on status 200,
	 * null on other statuses or a bad URI, and a localized message on network errors.
	 */
	public static String fetchSalt(Context context, String userName) {
		final StringBuffer sbPathname = new StringBuffer("").append(ServerUrls.getServerUrl() + "user.getsalt");

		List<NameValuePair> parmas = new ArrayList<NameValuePair>();
		parmas.add(new BasicNameValuePair("strUserName", userName));

		// Same 15-second client as executeRequest but without session headers, since no token
		// exists before login.
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout", 15 * 1000);
		httpClient.getParams().setIntParameter("http.connection.timeout", 15 * 1000);

		String result = null;
		try {
			URI uriJob = new URI(sbPathname.toString());
			HttpPost request = new HttpPost(uriJob);
			UrlEncodedFormEntity it = new UrlEncodedFormEntity(parmas, "UTF-8");
			request.setEntity(it);
			request.setHeader("TIME", getTimestamp());
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entitys = response.getEntity();
				if (entitys != null) {
					result = EntityUtils.toString(entitys);
				}
			}
			parmas.clear();
		} catch (ConnectTimeoutException ex) {
			ex.printStackTrace();
			result = context.getString(R.string.rq_time_out);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			result = context.getString(R.string.connect_time_out);
		} catch (IOException e2) {
			e2.printStackTrace();
			// Unlike executeRequest, every I/O failure here reports network_disconnection.
			result = context.getString(R.string.network_disconnection);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Passes both arguments on to CryptoHelper.encrypt; for the "other_account" type the second
	 * argument is replaced by the stored user name, so the caller's value is ignored.
	 */
	public static String encryptCredentials(String valueString, String userName) throws Exception {
		if ("other_account".equals(getAccountType())){
			return CryptoHelper.encrypt(valueString, getUserName());
		}else{
			return CryptoHelper.encrypt(valueString, userName);
		}
	}

	/**
	 * Encrypts the core token with the token as second argument; returns null when either is empty
	 * or when any listed crypto exception occurs.
	 */
	public static String encryptCoreToken() {
		String tmpKey = getCoreToken();
		String tmpContent = getToken();

		if (TextUtils.isEmpty(tmpKey) || TextUtils.isEmpty(tmpContent)) {
			return null;
		}
		try {
			return CryptoHelper.encrypt(tmpKey, tmpContent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unsigned blocking form POST: each map entry becomes a form field in the TreeMap's sorted key
	 * order, and the body comes from executeRequest.
	 */
	public static String postParams(Context context, String urlName, TreeMap<String, String> params) {
		Logger.debug("AsyncHttpRequest", "urlName : " + urlName);
		if (params != null) {
			// Logs every key and value, including credentials passed as parameters, at debug
			// level.
			for (Object key : params.keySet()) {
				Logger.debug("AsyncHttpRequest", "[params]" + key + " : " + params.get(key));
			}
		}
		final StringBuffer sbPathname = new StringBuffer().append(ServerUrls.getServerUrl()).append(urlName);
		final List<NameValuePair> parmas = new ArrayList<NameValuePair>();
		if (params != null) {
			Iterator<?> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				@SuppressWarnings("unchecked")
				Entry<String, String> entry = (Entry<String, String>) iterator.next();
				parmas.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		// A null context returns null; executeRequest would return null for it too.
		if (context != null) {
			return executeRequest(context, sbPathname.toString(), parmas, null);
		} else {
			return null;
		}
	}

	/**
	 * 带签名的提交
	 */
	public static String postSignedRequest(Context context, String urlName) {
		// Signed blocking POST without business parameters.
		final StringBuffer sbPathname = new StringBuffer().append(ServerUrls.getServerUrl()).append(urlName);
		String pwd = getPassword();
		String tokenId = getTokenId();
		String coreToken = getCoreToken();
		String token = getToken();
		String tmpTime = getTimestamp();
		String uid = getUserId();
		String secKey = null;
		String strHash = null;
		try {
			// If encryption throws, secKey stays null and StringBuffer.append writes the four
			// characters "null" into the hashed text.
			secKey = encryptCredentials(coreToken, token);// 用token作key
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hashed text is tokenId, secKey, time and uid joined with no separator, for example "7",
		// "ab", "1000", "42" give "7ab100042".
		StringBuffer hashContent = new StringBuffer("");
		hashContent.append(tokenId);
		hashContent.append(secKey);
		hashContent.append(tmpTime);
		hashContent.append(uid);
		// The substring spans the whole string, so temp equals hashContent.
		String temp = hashContent.toString().substring(0, hashContent.toString().length());
		strHash = Md5Util.md5(temp);

		final List<NameValuePair> parmas = new ArrayList<NameValuePair>();
		// The server receives the hash, the token id and the exact timestamp that was hashed, so
		// it can rebuild the same string.
		parmas.add(new BasicNameValuePair("strHash", strHash));
		parmas.add(new BasicNameValuePair("nTokenID", tokenId));
		parmas.add(new BasicNameValuePair("T", tmpTime));

		return executeRequest(context, sbPathname.toString(), parmas, null);
	}

	/**
	 * 带签名的提交，只提交非空参数
	 */
	public static String postSignedWithParams(Context context, String urlName, TreeMap<String, String> params) {
		// Signed blocking POST: the hash covers the non-empty parameters, and only those
		// parameters are sent.
		final StringBuffer sbPathname = new StringBuffer().append(ServerUrls.getServerUrl()).append(urlName);
		String pwd = getPassword();
		String tokenId = getTokenId();
		String recToken = getToken();
		String coreToken = getCoreToken();
		String tmpTime = getTimestamp();
		String uid = getUserId();
		String secKey = null;
		String strHash = null;
		try {
			secKey = encryptCredentials(coreToken, recToken);// 用token作key
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same prefix as postSignedRequest: token id, encrypted core token, time and user id.
		StringBuffer hashContent = new StringBuffer("");
		hashContent.append(tokenId);
		hashContent.append(secKey);
		hashContent.append(tmpTime);
		hashContent.append(uid);

		// TreeMap iteration is sorted by key, so the hashed order is stable whatever order the
		// caller inserted entries in.
		final List<NameValuePair> parmas = new ArrayList<NameValuePair>();
		if (params != null) {
			Set<?> set = params.entrySet();
			boolean hasEntry = false;
			for (Object ent : set) {
				@SuppressWarnings("unchecked")
				Entry<String, String> entry = (Entry<String, String>) ent;
				String value = entry.getValue();
				// Null and empty values are left out of both the hash and the form body.
				if (value == null || "".equals(value)) {
					continue;
				}
				hasEntry = true;
				hashContent.append(entry.getKey());
				hashContent.append("=");
				// The hash uses the URL-encoded value while the body carries the raw value, for
				// example "x y" hashes as "x+y".
				hashContent.append(urlEncode(value));
				hashContent.append("&");
				parmas.add(new BasicNameValuePair(entry.getKey(), value));
			}
			String temp;
			// Drops the trailing "&"; with params {b:"x y", a:"1", c:""} the tail becomes
			// "a=1&b=x+y".
			if (hasEntry) {

				temp = hashContent.toString().substring(0, hashContent.toString().length() - 1);
			} else {
				temp = hashContent.toString().substring(0, hashContent.toString().length());
			}
			strHash = Md5Util.md5(temp);

		} else {
			// A null map hashes an empty string instead of the session prefix.
			strHash = Md5Util.md5("");
		}

		// Signature fields are added after the business fields, so a parameter with one of these
		// names would appear twice in the form.
		parmas.add(new BasicNameValuePair("strHash", strHash));
		parmas.add(new BasicNameValuePair("nTokenID", tokenId));
		parmas.add(new BasicNameValuePair("T", tmpTime));

		return executeRequest(context, sbPathname.toString(), parmas, null);
	}

	/**
	 * 任务系统的提交
	 */
	public static String postJobRequest(Context context, String urlName, TreeMap<String, String> params) {
		// Targets the job server URL instead of the main server URL.
		final StringBuffer sbPathname = new StringBuffer().append(ServerUrls.getJobServerUrl()).append(urlName);

		String pwd = getPassword();
		String tokenId = getTokenId();
		String strToken = getToken();
		String coreToken = getCoreToken();
		String tmpTime = getTimestamp();
		String uid = getUserId();
		String secKey = null;
		String strHash = null;

		try {
			secKey = encryptCredentials(coreToken, pwd);// 用密码作key
		} catch (Exception e) {
			e.printStackTrace();
		}

		final List<NameValuePair> parmas = new ArrayList<NameValuePair>();
		if (params != null) {
			Iterator<?> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				@SuppressWarnings("unchecked")
				Entry<String, String> entry = (Entry<String, String>) iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				parmas.add(new BasicNameValuePair(key, value));
			}
		}
		// This second call sets the secKey used from here on, with the token as the second
		// argument.
		try {
			secKey = encryptCredentials(coreToken, strToken);// 用token作key
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Job hash is md5(uid + md5(uid + secKey) + time), for example uid "42" gives md5("42" +
		// md5("42" + secKey) + time).
		strHash = Md5Util.md5(uid + Md5Util.md5(uid + secKey) + tmpTime);

		parmas.add(new BasicNameValuePair("strJobHash", strHash));
		// The encrypted token itself is sent as strToken next to the hash and the timestamp.
		parmas.add(new BasicNameValuePair("strToken", secKey));
		parmas.add(new BasicNameValuePair("T", tmpTime));

		return executeRequest(context, sbPathname.toString(), parmas, null);
	}

	/**
	 * Null and empty give "", and so does a missing UTF-8 charset; otherwise spaces become "+" and
	 * reserved characters become %XX.
	 */
	public static String urlEncode(String value) {
		if (value == null || "".equals(value)) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 提交文件
	 */
	public static String uploadFile(Context context, String urlName, TreeMap<String, String> params, String path, String fileName) {
		// Blocking multipart upload built by hand over HttpURLConnection; returns the decoded body
		// on 200, null on other statuses or encodings, and a localized message on I/O errors.
		String pathname = new StringBuffer().append(ServerUrls.getServerUrl()).append(urlName).toString();
		// A random UUID as boundary keeps it from appearing in the field values or the file bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";
		String result = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		InputStream is = null;
		try {
			URL url = new URL(pathname);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15 * 1000);
			String tmpTime = getTimestamp();
			String token = getToken();
			conn.setRequestProperty("TIME", tmpTime);
			conn.setRequestProperty("TOKEN", token);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// Only TIME and TOKEN are sent as session headers here, unlike executeRequest.
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary=" + BOUNDARY);

			dos = new DataOutputStream(conn.getOutputStream());
			StringBuffer sb = new StringBuffer();
			// Each text field is written as boundary line, Content-Disposition, blank line,
			// URL-encoded value, CRLF.
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// sb holds one field's header and is cleared after each write so it never
					// carries over to the next field.
					sb.append(String.format("Content-Disposition: form-data; name=\"%s\"" + LINE_END + LINE_END, entry.getKey()));
					dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
					dos.writeBytes(sb.toString());
					// DataOutputStream.writeBytes keeps only the low 8 bits of each char, which
					// URL encoding keeps within ASCII.
					dos.writeBytes(URLEncoder.encode(entry.getValue(), "UTF-8"));
					dos.writeBytes(LINE_END);
					if (sb != null) {
						sb.delete(0, sb.length());
					}
				}
			}
			// The file part is added only when both path and name are non-empty and the file
			// exists; otherwise only the text fields are sent.
			if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName) && new File(path).exists()) {
				dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
				dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END);
				dos.writeBytes(LINE_END);
				byte[] buff = new byte[1024];
				fis = new FileInputStream(path);
				int len = 0;
				while ((len = fis.read(buff)) != -1) {
					dos.write(buff, 0, len);
				}
				dos.writeBytes(LINE_END);
			}
			// Closing delimiter "--boundary--" ends the multipart body.
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			dos.flush();

			OutputStream os = conn.getOutputStream();
			os.flush();
			is = conn.getInputStream();
			// Any non-200 code leaves result null.
			int code = conn.getResponseCode();
			if (code == 200) {
				String encoding = conn.getContentEncoding();
				// With no Content-Encoding the body is read one byte at a time and decoded as
				// UTF-8.
				if (encoding == null) {
					sb = new StringBuffer();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int ch;
					while ((ch = is.read()) != -1) {
						bos.write(ch);
					}
					result = bos.toString("UTF-8");
				} else if (encoding.equals("gzip")) {
					byte[] input = null;
					byte[] cache = new byte[1024];
					int readLen = 0;
					ByteArrayOutputStream bops = new ByteArrayOutputStream();
					while ((readLen = is.read(cache)) != -1) {
						bops.write(cache, 0, readLen);
					}
					input = bops.toByteArray();
					result = NetClient.decompressGzip(input);
				}
			}
			// Streams are closed here on success and again in finally; closing an already closed
			// stream is harmless.
			dos.close();
			is.close();
			if (fis != null) {
				fis.close();
			}
			conn.disconnect();
		} catch (ConnectTimeoutException ex) {
			ex.printStackTrace();
			result = context.getString(R.string.rq_time_out);
		} catch (ClientProtocolException ex) {
			ex.printStackTrace();
			result = context.getString(R.string.connect_time_out);
		} catch (IOException ex) {
			// Any other I/O failure, including a read timeout, reports network_disconnection.
			ex.printStackTrace();
			result = context.getString(R.string.network_disconnection);
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (is != null) {
					is.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Sets the session fields to "", so the getters then read MiraclePrefs; language, password,
	 * ticket, access key and account type keep their values, and getAppVersion rebuilds the
	 * version text.
	 */
	public static void resetSession() {
		setUserName("");
		setCoreToken("");
		setToken("");
		setTokenId("");
		setUserId("");
		setSalt("");
		setAppVersion("");
	}

	/**
	 * 
	 * 取消context中的所有网络请求
	 * 
	 * @param context
	 */
	public static void cancelRequests(Context context) {
		// Cancels only the loopj requests tied to this context and may interrupt running ones;
		// OkHttp calls are not touched.
		if (context == null || asyncHttpClient == null) {
			return;
		}
		asyncHttpClient.cancelRequests(context, true);
	}

	/**
	 * Cancels everything on the loopj client and every queued and running call on the current
	 * OkHttp client.
	 */
	public static void cancelAllRequests() {
		if(asyncHttpClient != null){
			asyncHttpClient.cancelAllRequests(true);
		}

		if (httpClient != null) {
			for (Call call : httpClient.dispatcher().queuedCalls()) {
				call.cancel();
			}
			for (Call call : httpClient.dispatcher().runningCalls()) {
				call.cancel();
			}
		}
	}

	/**
	 * Instance method over static state; async requests are tagged with their full URL, so tag
	 * must be that same URL string, and a null tag throws NullPointerException on the first call
	 * checked.
	 */
	public void cancelByTag(final Object tag) {
		if (httpClient == null) {
			return;
		}
		for (Call call : httpClient.dispatcher().queuedCalls()) {
			// Queued and running calls sit in separate dispatcher lists, so both are scanned.
			if (tag.equals(call.request().tag())){
				call.cancel();
			}
		}
		for (Call call : httpClient.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())){
				call.cancel();
			}
		}
	}
	
	// Names callers also use: request and post are postAsync (path A), postSync is postParams (path P).
	public static void request(Context context, String urlName, TreeMap<String, Serializable> params, HttpCallbackAdapter callback) {
		postAsync(context, urlName, params, callback);
	}

	public static void post(Context context, String urlName, TreeMap<String, Serializable> params, HttpCallbackAdapter callback) {
		postAsync(context, urlName, params, callback);
	}

	public static String postSync(Context context, String urlName, TreeMap<String, String> params) {
		return postParams(context, urlName, params);
	}

	/** What strSafeCode hashes with the mobile number: the timestamp, as the other sendmobilecode callers use. */
	public static String getSafeKey() {
		// Returns the same seconds-based text as getTimestamp, so it shares the server clock
		// offset.
		return getTimestamp();
	}

	/**
	 * postAsync reads timeoutOverride while building its client, before it returns, so restoring
	 * -1 right afterwards limits the override to this one request.
	 */
	public static void postWithTimeout(final Context context, final String urlName, final TreeMap<String, Serializable> params, HttpCallbackAdapter callback, int timeout) {
		NetClient.timeoutOverride = timeout;
		postAsync(context, urlName, params, callback);
		NetClient.timeoutOverride = -1;
	}

	/**
	 * Hops to the main thread, then calls onFailure and onFinish in that order; a null callback is
	 * ignored.
	 */
	private static void notifyFailureOnMain(final HttpCallbackAdapter callback, String message) {
		Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				if (callback != null) {
					callback.onFailure(s);
					callback.onFinish();
				}
			}
		});
	}

	/**
	 * Unlike postWithTimeout this never restores timeoutOverride to -1, so the value stays in
	 * effect for later async requests until something resets it.
	 */
	public static void uploadWithTimeout(final Context context, final String urlName, final TreeMap<String, Serializable> params, HttpCallbackAdapter callback, int timeout) {
		NetClient.timeoutOverride = timeout;
		uploadAsync(context, urlName, params, callback);
	}

	/**
	 * Signed asynchronous POST: builds the signature, a client with the current timeout and the
	 * request, then enqueues it; results reach the callback on the main thread.
	 */
	public static void postAsync(final Context context, final String urlName, final TreeMap<String, Serializable> params, final HttpCallbackAdapter callback) {
		// A null context returns without calling the callback, so onFinish never fires.
		if (context == null) {
			return;
		}
		final TreeMap<String, Serializable> allParams = new TreeMap<String, Serializable>();

		/**
		 * 加签名
		 */
		String strHash = null;

		// Despite its name this variable holds the token id, which starts the hashed text as in
		// the blocking signers.
		String strPswd = getTokenId();
		String coreToken = getCoreToken();
		String tmpTime = getTimestamp();
		String strToken = getToken();
		String uid = getUserId();
		String secKey = null;
		try {
			secKey = encryptCredentials(coreToken, strToken);// 用token作key
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer hashContent = new StringBuffer("");
		hashContent.append(strPswd);
		hashContent.append(secKey);
		hashContent.append(tmpTime);
		hashContent.append(uid);

		if (params != null) {
			Set<Entry<String, Serializable>> set = params.entrySet();
			for (Entry<String, Serializable> entry : set) {
				String key = entry.getKey();
				Serializable value = entry.getValue();
				// File values are sent as parts but are never part of the signature.
				if (value instanceof File) {
					continue;
				}

				// Null and empty values are left out of the hash yet still sent in the body
				// through putAll below.
				if (value == null || "".equals(value)) {
					continue;
				}

				hashContent.append(key);
				hashContent.append("=");
				hashContent.append(urlEncode(String.valueOf(value)));
				hashContent.append("&");
			}

			// Removes the trailing "&" so the hashed text ends with the last key=value pair.
			if (params != null && params.size() > 0) {
				String temp = hashContent.toString().substring(0, hashContent.toString().length() - 1);
				strHash = Md5Util.md5(temp);
			} else {
				strHash = Md5Util.md5(hashContent.toString());
			}
		} else {
			strHash = Md5Util.md5(hashContent.toString());
		}
		// Signature fields go in first; putAll then lets a caller key with the same name replace
		// them.
		allParams.put("strHash", strHash);
		allParams.put("nTokenID", getTokenId());
		allParams.put("T", tmpTime);

		// Timeout choice: an override other than -1 wins, otherwise 30 s when useLongTimeout is
		// set and 15 s when not; it applies to read, connect and write alike.
		int connectTimeout = timeoutOverride == -1 ? (useLongTimeout ? LONG_TIMEOUT_MS : DEFAULT_TIMEOUT_MS) : timeoutOverride;
		// Replaces the shared httpClient field on every call.
		httpClient = new OkHttpClient.Builder()
				.readTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置读取超时时间
				.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置连接超时时间
				.writeTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置写的超时时间
				.build();
		
		String url = new StringBuffer().append(ServerUrls.getServerUrl()).append(urlName).toString();
		
		if (params != null) {
			allParams.putAll(params);
		}

		Request.Builder requestBuilder = new Request.Builder();
		// Both builders get every plain field; only one is used, chosen by whether a File is
		// present.
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		FormBody.Builder formBuilder = new FormBody.Builder();

		boolean tmpHasFile = false;
		// TreeMap order makes the fields appear sorted by key in the body.
		for (Entry<String, Serializable> entry : allParams.entrySet()) {
			String key = entry.getKey();
			Serializable value = entry.getValue();
			if (value instanceof File) {
				tmpHasFile = true;
				// File parts are labelled text/plain UTF-8 whatever their content, with the file's
				// own name as filename.
				MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/plain; charset=utf-8");
				File file = (File) value;
				RequestBody fileBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
				bodyBuilder.addFormDataPart(key, file.getName(), fileBody);
				bodyBuilder.setType(MultipartBody.FORM);
			} else {
				formBuilder.add(key, String.valueOf(value));
				bodyBuilder.addFormDataPart(key, String.valueOf(value));
			}
		}

		// Any File turns the body into multipart/form-data; without one it is a URL-encoded form.
		RequestBody body = tmpHasFile ? bodyBuilder.build() : formBuilder.build();
		requestBuilder.url(url).post(body);

		String tmpTimes = getTimestamp();
		// TIME is read again here, so it can be one second later than the hashed T field.
		requestBuilder.addHeader("TIME", tmpTimes);
		requestBuilder.addHeader("TOKENID", getTokenId());
		requestBuilder.addHeader("TOKEN", getToken());
		requestBuilder.addHeader("Version", getAppVersion(context));
		requestBuilder.addHeader("nLanguage", String.valueOf(language));
		requestBuilder.addHeader("UID", getUserId());

		// The full URL becomes the tag that cancelByTag matches against.
		requestBuilder.tag(url);
		final Request request = requestBuilder.build();

		Logger.debug("AsyncHttpRequest", "strRequestUrl:::" + urlName);
		Logger.debug("AsyncHttpRequest", "userId:::" + getUserId());

		if (params != null) {
			for (Object key : params.keySet()) {
				Logger.debug("AsyncHttpRequest", "[params]" + key + " : " + String.valueOf(params.get(key)));
			}
		}
		Logger.debug("AsyncHttpRequest", "timeout:::" + (timeoutOverride == -1 ? (useLongTimeout ? LONG_TIMEOUT_MS : DEFAULT_TIMEOUT_MS) : timeoutOverride));

		// Resets the long-timeout switch for the next request; the client built above already
		// holds its timeout.
		setUseLongTimeout(false);

		// OkHttp runs the call on its own thread, so both callbacks below switch to the main
		// thread before touching the callback.
		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// The string is looked up and discarded; the reported text is built on the next
				// lines.
				context.getString(R.string.web_service_error);
				call.cancel();
				String strResult = context.getString(R.string.rq_time_out) + "," + context.getString(R.string.check_network);

				// An I/O failure or timeout reaches the caller as onFailure with the timeout and
				// check-network text, then onFinish.
				Observable.just(strResult).map(new Func1<String, String>() {
					@Override
					public String call(String s) {
						return s;
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Object o) {
						notifyFailure((String) o);
					}

					public void notifyFailure(String result) {
						if (callback != null) {
							callback.onFailure(result);
							callback.onFinish();
						}
					}
				});
				Logger.debug("AsyncHttpRequest", strResult + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Only 2xx statuses are parsed; any other status releases the body and reports
				// web_error.
				if (response.isSuccessful()) {
					context.getString(R.string.web_error);
					// string() reads the whole body into memory and closes it.
					String result = response.body().string();
					// An empty successful body is reported as a web_error failure.
					if (result != null && result.length() > 0) {

						try {
							// Parsing runs on a new thread and the result is delivered on the main
							// thread.
							Observable.just(result).map(new Func1<String, Result>() {
								@Override
								public Result call(String s) {
									Result net = ResultParser.parseResult(s);
									return net;
								}
							}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable e) {

								}

								@Override
								public void onNext(Object result) {
									handleResult((Result) result);
								}

								// Routing by nFlag: 1 gives onSuccess, 0 and -1 give onFailure
								// with the server message, any other value gives onError with code
								// 404; each path then calls onFinish, and a null Result calls
								// nothing.
								public void handleResult(Result net) {
									if (net != null) {
										int nFlag = net.getnFlag();
										if (nFlag == 1) {
											if (callback != null) {
												callback.onSuccess(net);
												callback.onFinish();
											}
										} else if (nFlag == 0) {
											if (callback != null) {
												callback.onFailure(net.getStrError());
												callback.onFinish();
											}
										} else if (nFlag == -1) {
											if (callback != null) {
												callback.onFailure(net.getStrError());
												callback.onFinish();
											}
										} else {
											if (callback != null) {
												callback.onError(404, net.getStrError());
												callback.onFinish();
											}
										}
									}
								}
							});

							Logger.debug("AsyncHttpRequest", "onSuccess:::" + result);
						} catch (Exception e) {
							// Sends the raw body to onError with code 404 on the main thread and
							// stops.
							Observable.just(result).map(new Func1<String, String>() {
								@Override
								public String call(String s) {
									return s;
								}
							}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
								@Override
								public void call(Object s) {
									notifyError((String) s);
								}

								private void notifyError(String result) {
									if (callback != null) {
										callback.onError(404, result);
										callback.onFinish();
									}
								}
							});
							return;
						}
					} else {
						notifyFailureOnMain(callback, context.getString(R.string.web_error));
					}
				} else {
					response.body().close();
					notifyFailureOnMain(callback, context.getString(R.string.web_error));
				}
			}
		});
	}

	/**
	 * Unsigned counterpart of postAsync: same client, body and headers, but no strHash, nTokenID
	 * or T fields.
	 */
	public static void uploadAsync(final Context context, final String urlName, final TreeMap<String, Serializable> params, final HttpCallbackAdapter callback) {
		if (context == null) {
			return;
		}
		final TreeMap<String, Serializable> allParams = new TreeMap<String, Serializable>();

		// Reads the same timeout state as postAsync, including any override left by
		// uploadWithTimeout.
		int connectTimeout = timeoutOverride == -1 ? (useLongTimeout ? LONG_TIMEOUT_MS : DEFAULT_TIMEOUT_MS) : timeoutOverride;
		httpClient = new OkHttpClient.Builder()
				.readTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置读取超时时间
				.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置连接超时时间
				.writeTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置写的超时时间
				.build();
		
		// Plain and File values are mixed in one sorted map; any File switches the body to
		// multipart.
		String url = new StringBuffer().append(ServerUrls.getServerUrl()).append(urlName).toString();

		if (params != null) {
			allParams.putAll(params);
		}

		Request.Builder requestBuilder = new Request.Builder();
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		FormBody.Builder formBuilder = new FormBody.Builder();
		boolean tmpHasFile = false;
		for (Entry<String, Serializable> entry : allParams.entrySet()) {
			String key = entry.getKey();
			Serializable value = entry.getValue();
			if (value instanceof File) {
				tmpHasFile = true;
				MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/plain; charset=utf-8");
				File file = (File) value;
				RequestBody fileBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
				bodyBuilder.addFormDataPart(key, file.getName(), fileBody);
				bodyBuilder.setType(MultipartBody.FORM);
			} else {
				formBuilder.add(key, String.valueOf(value));
				bodyBuilder.addFormDataPart(key, String.valueOf(value));
			}
		}

		RequestBody body = tmpHasFile ? bodyBuilder.build() : formBuilder.build();
		requestBuilder.url(url).post(body);

		String tmpTimes = getTimestamp();
		requestBuilder.addHeader("TIME", tmpTimes);
		requestBuilder.addHeader("TOKENID", getTokenId());
		requestBuilder.addHeader("TOKEN", getToken());
		requestBuilder.addHeader("Version", getAppVersion(context));
		requestBuilder.addHeader("nLanguage", String.valueOf(language));
		requestBuilder.addHeader("UID", getUserId());
		requestBuilder.tag(url);
		final Request request = requestBuilder.build();

		Logger.debug("AsyncHttpRequest", "strRequestUrl:::" + urlName);
		Logger.debug("AsyncHttpRequest", "userId:::" + getUserId());

		if (params != null) {
			for (Object key : params.keySet()) {
				Logger.debug("AsyncHttpRequest", "[params]" + key + " : " + String.valueOf(params.get(key)));
			}
		}
		Logger.debug("AsyncHttpRequest", "timeout:::" + (timeoutOverride == -1 ? (useLongTimeout ? LONG_TIMEOUT_MS : DEFAULT_TIMEOUT_MS) : timeoutOverride));

		// Clears the long-timeout switch after the client is built, as postAsync does.
		setUseLongTimeout(false);
		
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Transport failures reach the caller through notifyFailureOnMain with the timeout
				// and check-network text.
				String strResult = context.getString(R.string.rq_time_out) + "," + context.getString(R.string.check_network);
				context.getString(R.string.web_service_error);
				call.cancel();

				notifyFailureOnMain(callback, strResult);
				Logger.debug("AsyncHttpRequest", strResult + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Only a successful status with a non-empty body leads to a callback; other
				// responses end silently.
				if (response.isSuccessful()) {
					context.getString(R.string.web_error);
					String result = response.body().string();
					if (result != null && result.length() > 0) {
						try {
							// Same parse and nFlag routing as postAsync: parse on a new thread,
							// deliver on the main thread.
							Observable.just(result).map(new Func1<String, Result>() {
								@Override
								public Result call(String s) {
									Result net = ResultParser.parseResult(s);
									return net;
								}
							}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable e) {

								}

								@Override
								public void onNext(Object result) {
									handleResult((Result) result);
								}

								public void handleResult(Result net) {
									if (net != null) {
										int nFlag = net.getnFlag();
										if (nFlag == 1) {
											if (callback != null) {
												callback.onSuccess(net);
												callback.onFinish();
											}
										} else if (nFlag == 0) {
											if (callback != null) {
												callback.onFailure(net.getStrError());
												callback.onFinish();
											}
										} else if (nFlag == -1) {
											if (callback != null) {
												callback.onFailure(net.getStrError());
												callback.onFinish();
											}
										} else {
											if (callback != null) {
												callback.onError(404, net.getStrError());
												callback.onFinish();
											}
										}
									}
								}
							});

							Logger.debug("AsyncHttpRequest", "onSuccess:::" + result);
						} catch (Exception e) {
							Observable.just(result).map(new Func1<String, String>() {
								@Override
								public String call(String s) {
									return s;
								}
							}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
								@Override
								public void call(Object result) {
									notifyError((String) result);
								}

								private void notifyError(String result) {
									if (callback != null) {
										callback.onError(404, result);
										callback.onFinish();
									}
								}
							});
							return;
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the same request as postAsync, optionally signed, but returns a cold Observable: the
	 * call is enqueued only when subscribed, and each subscription enqueues a new call; returns
	 * null for a null context.
	 */
	public static Observable<Result> postObservable(final Context context, final String urlName, final TreeMap<String, Serializable> params, final HttpCallbackAdapter callback, boolean isHash) {
		if (context == null) {
			return null;
		}

		final TreeMap<String, Serializable> allParams = new TreeMap<String, Serializable>();

		/**
		 * 加签名
		 */
		if (isHash) {
			// With isHash false no signature fields are added and only the caller's parameters are
			// sent.
			String strHash = null;

			String strPswd = getTokenId();
			String coreToken = getCoreToken();
			String tmpTime = getTimestamp();
			String strToken = getToken();
			String uid = getUserId();
			String secKey = null;
			try {
				secKey = encryptCredentials(coreToken, strToken);// 用token作key
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuffer hashContent = new StringBuffer("");
			hashContent.append(strPswd);
			hashContent.append(secKey);
			hashContent.append(tmpTime);
			hashContent.append(uid);
			if (params != null) {
				Set<Entry<String, Serializable>> set = params.entrySet();
				for (Entry<String, Serializable> entry : set) {
					String key = entry.getKey();
					Serializable value = entry.getValue();
					if (value instanceof File) {
						continue;
					}

					if (value == null || "".equals(value)) {
						continue;
					}

					hashContent.append(key);
					hashContent.append("=");
					hashContent.append(urlEncode(String.valueOf(value)));
					hashContent.append("&");
				}

				if (params != null && params.size() > 0) {
					String temp = hashContent.toString().substring(0, hashContent.toString().length() - 1);
					strHash = Md5Util.md5(temp);
				} else {
					strHash = Md5Util.md5(hashContent.toString());
				}
			} else {
				strHash = Md5Util.md5(hashContent.toString());
			}
			allParams.put("strHash", strHash);
			allParams.put("nTokenID", getTokenId());
			// T is taken from a fresh timestamp rather than the tmpTime that was hashed.
			allParams.put("T", getTimestamp());
		}
		
		// Timeout state is read now, at build time, not when the Observable is subscribed.
		int connectTimeout = timeoutOverride == -1 ? (useLongTimeout ? LONG_TIMEOUT_MS : DEFAULT_TIMEOUT_MS) : timeoutOverride;
		httpClient = new OkHttpClient.Builder()
				.readTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置读取超时时间
				.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置连接超时时间
				.writeTimeout(connectTimeout, TimeUnit.MILLISECONDS)//设置写的超时时间
				.build();
		
		String url = new StringBuffer().append(ServerUrls.getServerUrl()).append(urlName).toString();

		// Caller entries are merged after the signature fields, so caller keys of the same name
		// win.
		if (params != null) {
			allParams.putAll(params);
		}

		Request.Builder requestBuilder = new Request.Builder();
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		FormBody.Builder formBuilder = new FormBody.Builder();
		boolean tmpHasFile = false;
		for (Entry<String, Serializable> entry : allParams.entrySet()) {
			String key = entry.getKey();
			Serializable value = entry.getValue();
			if (value instanceof File) {
				tmpHasFile = true;
				MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/plain; charset=utf-8");
				File file = (File) value;
				RequestBody fileBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
				bodyBuilder.addFormDataPart(key, file.getName(), fileBody);
				bodyBuilder.setType(MultipartBody.FORM);
			} else {
				formBuilder.add(key, String.valueOf(value));
				bodyBuilder.addFormDataPart(key, String.valueOf(value));
			}
		}

		RequestBody body = tmpHasFile ? bodyBuilder.build() : formBuilder.build();
		requestBuilder.url(url).post(body);

		String tmpTimes = getTimestamp();
		requestBuilder.addHeader("TIME", tmpTimes);
		requestBuilder.addHeader("TOKENID", getTokenId());
		requestBuilder.addHeader("TOKEN", getToken());
		requestBuilder.addHeader("Version", getAppVersion(context));
		requestBuilder.addHeader("nLanguage", String.valueOf(NetClient.language));
		requestBuilder.addHeader("UID", getUserId());
		requestBuilder.tag(url);
		final Request request = requestBuilder.build();

		Logger.debug("AsyncHttpRequest", "strRequestUrl:::" + urlName);
		Logger.debug("AsyncHttpRequest", "userId:::" + getUserId());

		if (params != null) {
			for (Object key : params.keySet()) {
				Logger.debug("AsyncHttpRequest", "[params]" + key + " : " + String.valueOf(params.get(key)));
			}
		}
		Logger.debug("AsyncHttpRequest", "timeout:::" + (timeoutOverride == -1 ? (useLongTimeout ? LONG_TIMEOUT_MS : DEFAULT_TIMEOUT_MS) : timeoutOverride));

		setUseLongTimeout(false);

		// Subscription is requested on the main thread; the enqueue itself returns at once and
		// OkHttp does the work on its own threads.
		return Observable.create(new Observable.OnSubscribe<Result>() {
			@Override
			public void call(final Subscriber<? super Result> subscriber) {
				// Enqueues on the shared client field at subscribe time, which by then may be a
				// client built by a later request.
				httpClient.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// Transport errors pass the original IOException to onError; the message
						// text is only logged.
						String strResult = context.getString(R.string.rq_time_out) + "," + context.getString(R.string.check_network);
						call.cancel();
						subscriber.onError(e);
						Logger.debug("AsyncHttpRequest", strResult + e.getMessage());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body is read before the status check, so it is always consumed and
						// closed.
						String result = context.getString(R.string.web_error);
						result = response.body().string();
						if (response.isSuccessful()) {
							// A successful empty body skips parsing and goes straight to
							// onCompleted with no onNext.
							if (response != null && result.length() > 0) {
								Result net = null;
								try {
									net = ResultParser.parseResult(result);
									Logger.debug("AsyncHttpRequest", "onSuccess:::" + result);
								} catch (Exception e) {
									subscriber.onError(e);
									return;
								}
								// A null parse result ends the stream with onError and no toast.
								if (net != null) {
									int nFlag = net.getnFlag();
									if (nFlag == 1) {
										// Only nFlag 1 emits the Result; onCompleted follows
										// below.
										if (net != null) subscriber.onNext(net);
									} else {
										// For any other flag the server message is shown as a
										// toast before onError.
										if (net.getStrError() != null) {
											if (context != null) {
												// The context is cast to Activity to reach
												// runOnUiThread, so a non-Activity context throws
												// ClassCastException here.
												String strError = net.getStrError();
												((Activity) context).runOnUiThread(new ToastRunnable(context, strError));
											}
										}
										// A bare Throwable with no message signals a server-side
										// rejection; the text went to the toast.
										subscriber.onError(new Throwable());
									}
								} else {
									subscriber.onError(new Throwable());
									return;
								}
							}
							// Reached after onNext or after an empty successful body; the error
							// branches above do not come through here.
							subscriber.onCompleted();
						} else {
							// Non-2xx statuses end with a bare Throwable, and the body text is not
							// passed on.
							subscriber.onError(new Throwable());
						}
					}

				});

			}
		}).subscribeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Runnable that shows a toast while holding the context only weakly.
	 */
	public static class ToastRunnable implements Runnable{
		/**
		 * A weak reference lets the Activity be collected while the toast is still queued.
		 */
		private WeakReference<Context> contextRef;
		private String message;
		public ToastRunnable(Context context, final String message) {
			contextRef = new WeakReference<>(context);
			this.message = message;
		}
		@Override
		public void run(){
			// If the context is already collected the toast is skipped without error.
			if (contextRef.get() != null) {
				ToastUtil.show(contextRef.get(),message);
			}

		}
	}
}
