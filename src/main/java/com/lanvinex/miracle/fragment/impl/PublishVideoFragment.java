/*
 * Runs the screen for publishing a short video post. Once its views are built it opens the Qupai
 * recorder, plays the recorded clip in a looping embedded preview, and collects text, topic,
 * classification, people selection and location. Recorded paths arrive through EventBus as a
 * TitleEvent, and a DataEvent restarts the preview. Publishing is a chain of three asynchronous
 * steps: get an upload token from the app server, post the video file to the Qiniu upload endpoint
 * for a persistent id, then submit the post with that id through News.addNews. Meanwhile initData
 * starts a Baidu location request whose nearest reverse-geocoded place fills the location row.
 * Picker screens opened with startActivityForResult can overwrite any of these fields in
 * onActivityResult.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.ExoPlayerActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.ListRefreshEvent;
import com.lanvinex.miracle.event.SubscriptionEvent;
import com.lanvinex.miracle.event.TitleEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.NameHolder;
import com.lanvinex.miracle.model.QiNiuResult;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.VideoList;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.util.location.GeocodeCallback;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.util.location.ReverseGeocoder;
import com.lanvinex.miracle.config2.AppCodes;
import com.lanvinex.miracle.config2.VideoEncodeConfig;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.MiraclePlayerView;
import com.lanvinex.miracle.view.emoji.EmojiconEditText;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The view fields are filled in initViews and the publish state is filled by the pickers. onDetach
 * sets most of these fields back to null, so any network or location callback that arrives after
 * detach must null-check a field before using it.
 */
public class PublishVideoFragment extends SubBasicFragment implements View.OnClickListener,
	ViewInitializer, MiraclePlayerView.OnPlayerListener {

	private Button btBack = null;
	private TextView tvTitle = null;
	private LoadingDialog loadingDialog;
	private TextView tvNotice = null;
	private TextView tvAtWho = null;
	private TextView tvTopic = null;
	private EmojiconEditText etShareContent = null;
	private ImageView ivShareCamera = null;
	private LinearLayout llPublishMoments = null;
	private RelativeLayout rlTopic = null;
	private RelativeLayout rlAt = null;
	private LinearLayout llVote = null;
	private LinearLayout llVoteItem = null;
	private RelativeLayout rlAddVote = null;
	private List<EditText> listET;
	private LayoutInflater inflater;
	private TextView tvRight = null;
	/**
	 * The three selection strings come from the people picker (request 8). Only strSendCircle is
	 * read when the post is built.
	 */
	private String strSendGroup = null;
	private String strSendCircle = null;
	private String strSendUser = null;
	private String strTopic = null;
	private File mPhotoFile = null;
	private int nMaxLimit;
	private MiraclePlayerView mMiraclePlayerView;// 播放器
	private long playerPosition;// 记录播放到的位置
	private BDLocation mBdLocation;
	private RelativeLayout rlShowLocation;
	private TextView tvLocation;
	/**
	 * BDLOCATION_CACHE and POILIST_CHCHE are keys into map, holding the last location fix and the
	 * nearby places returned with it.
	 */
	public static final String LOCATION_CACHE = "location_cache";
	public static final String BDLOCATION_CACHE = "bdlocation_cache";
	public static final String POILIST_CHCHE = "poilist_cache";
	/** 话题id */
	private int nTopicID = 0;
	/** 是否投票标记 */
	private boolean isVote = false;
	/** 投票项位置 */
	private int nVotePosition = -1;
	/** 投票int */
	public static final int PUBLISH_VOTE = 1;
	public static final int PUBLISH_PUNCH_CARD = 2;
	public static final int PUBLISH_FLEA_MARKET = 3;
	/** 发送类型 */
	private int nPublishType;
	/** 单一分类 */
	public static final String SINGLE_CLASSIFY_ID = "SINGLE_CLASSIFY_ID";
	/** 单一分类 */
	public static final String SINGLE_CLASSIFY_NAME = "SINGLE_CLASSIFY_NAME";
	/** 分类id */
	private int classifyid = -1;
	private TextView tvClassify;
	private TextView tvClassifyTag;
	private RelativeLayout rlClassify;
	/**
	 * These are set only from the location picker result (request 20). The automatic fix in
	 * mBdLocation never writes them, so they stay 0.0 until the user picks a place.
	 */
	private double latitude;
	private double longitude;
	// 图片定义
	private final String IMAGE_CAPTURE_NAME = "image_name.jpg";
	private ImageView ivTopicArrow;
	private ImageView ivClassifyArrow;
	/** 分类标签类型 */
	private int nActViewType = 0;
	// 区分是图文还是分享
	public static final String PUBLISH_TYPE = "publish_type";
	public static final int PUBLISH_PIC_TEXT = 0;
	/**
	 * Resolved once, when the class loads, from the app config bundle entry qiniu_upload_url. The
	 * same URL serves every upload this fragment makes.
	 */
	public static final String QINIU_UPLOAD_API = com.lanvinex.miracle.util.AppConfig.getInstance().getBundleString("qiniu_upload_url");
	// 防止多次点击的标识
	private boolean isClick = true;
	/**
	 * Stays -1 unless the arguments carry SINGLE_CLASSIFY_ID. In that case initData copies it,
	 * cast to int, into classifyid.
	 */
	private long singleClassifyID = -1;
	private String singleClassifyName = "";

	/**
	 * The bundle becomes the fragment arguments. initViews calls getArguments().containsKey
	 * without a null check, so callers must always pass a non-null Bundle. A File stored under
	 * "video" is previewed at once.
	 */
	public static PublishVideoFragment getInstance(Bundle bundle) {
		PublishVideoFragment fragment = new PublishVideoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * initData runs before super and reads the view fields. It depends on onCreateView, and so
	 * initViews, having already run, which the fragment lifecycle guarantees.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The views are located inside onCreateView itself, so every view field is set before
	 * onActivityCreated runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.publish_fragment, container, false);
		initViews();
		return contentView;
	}

	@Override
	public void initViews() {
		// Registration here is paired with unregister in onDetach. Between the two,
		// onEvent(TitleEvent) and onEvent(DataEvent) receive posts.
		EventBus.getDefault().register(this);
		inflater = LayoutInflater.from(mContext);
		loadingDialog = new LoadingDialog(mContext);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		tvRight = (TextView) contentView.findViewById(R.id.tv_top_bar_right);
		mMiraclePlayerView = (MiraclePlayerView) contentView.findViewById(R.id.miracle_player);
		etShareContent = (EmojiconEditText) contentView.findViewById(R.id.et_publish_content);
		llPublishMoments = (LinearLayout) contentView.findViewById(R.id.ll_publish_moments);
		tvNotice = (TextView) contentView.findViewById(R.id.tv_notice);
		ivShareCamera = (ImageView) contentView.findViewById(R.id.iv_publish_add);
		ivTopicArrow = (ImageView) contentView.findViewById(R.id.iv_topic);
		ivClassifyArrow = (ImageView) contentView.findViewById(R.id.iv_classify_arrow);
		tvAtWho = (TextView) contentView.findViewById(R.id.tv_at_selected);
		tvTopic = (TextView) contentView.findViewById(R.id.tv_topic_selected);
		tvTopicTag = (TextView) contentView.findViewById(R.id.tv_topic);
		rlAt = (RelativeLayout) contentView.findViewById(R.id.rl_at);
		rlTopic = (RelativeLayout) contentView.findViewById(R.id.rl_topic);
		llVote = (LinearLayout) contentView.findViewById(R.id.ll_vote);
		llVoteItem = (LinearLayout) contentView.findViewById(R.id.ll_select_vote);
		rlAddVote = (RelativeLayout) contentView.findViewById(R.id.rl_add_item);
		rlShowLocation = (RelativeLayout) contentView.findViewById(R.id.rl_location);
		tvLocation = (TextView) contentView.findViewById(R.id.tv_location_selected);
		rlClassify = (RelativeLayout) contentView.findViewById(R.id.rl_classify);
		tvClassify = (TextView) contentView.findViewById(R.id.tv_classify_selected);
		tvClassifyTag = (TextView) contentView.findViewById(R.id.tv_classify_show);
		// map must exist before initData calls getLocation, because the location callback writes
		// into it.
		map = new HashMap<String, Object>();
		// An optional pre-recorded file. Even when one is passed, startVideoPage below still opens
		// the recorder.
		if (getArguments().containsKey("video")) {
			videoFile = (File) getArguments().get("video");
			if (videoFile == null) {
				Logger.debug("data", "file nulllllllllllll");
			}
			setVideoBitmap(videoFile);
		}
		setListener();

		// 启动趣拍录制页面
		startVideoPage();
	}

	/**
	 * A single EditorCreateInfo per fragment. Each startVideoPage call overwrites its session,
	 * output paths and thumbnail size.
	 */
	private final EditorCreateInfo _CreateInfo = new EditorCreateInfo();

	private void startVideoPage() {
		// The encoder settings come entirely from VideoEncodeConfig constants, except the "high"
		// profile.
		MovieExportOptions mMovieExportOptions = new MovieExportOptions.Builder()
				.setVideoProfile("high") // 设置输出视频的 profile。
				.setVideoBitrate(VideoEncodeConfig.VIDEO_BITRATE) // 设置视频比特率。
				.setVideoPreset(VideoEncodeConfig.VIDEO_PRESET) // 编码预设。
				.setVideoRateCRF(VideoEncodeConfig.VIDEO_RATE_CRF) // 设置视频CRF。
				.setOutputVideoLevel(VideoEncodeConfig.OUTPUT_VIDEO_LEVEL) // 设置输出视频的 Level。
				.setOutputVideoTune(VideoEncodeConfig.OUTPUT_VIDEO_TUNE) // 设置输出视频的 tune。
				.configureMuxer(VideoEncodeConfig.MUXER_OPTION_KEY, VideoEncodeConfig.MUXER_OPTION_VALUE)// 封装器参数。
				.build();
		VideoSessionCreateInfo mVideoSessionCreateInfo = new VideoSessionCreateInfo.Builder()
				.setOutputDurationLimit(10f).setOutputDurationMin(3d) // 最长与最短录制时长。
				.setMovieExportOptions(mMovieExportOptions)// 视频导出参数。
				.setCameraFacing(0) // 摄像机位置。
				.setVideoSize(480, 480) // 视频尺寸。
				.setCaptureHeight(getResources().getDimension(R.dimen.qupai_recorder_capture_height_size)) // 预览高度。
				.setBeautyProgress(0) // 美颜程度。
				.setBeautySkinViewOn(false) // 设置是否显示美颜UI。
				.setFlashLightOn(false) // 是否打开闪光灯。
				.setTimelineTimeIndicator(false) // 是否显示时间指示器。
				.build();
		_CreateInfo.setSessionCreateInfo(mVideoSessionCreateInfo);
		// 录制完成后不跳转其他页面
		_CreateInfo.setNextIntent(null);
		// 封面图的尺寸
		_CreateInfo.setOutputThumbnailSize(480, 480);
		// 视频保存路径
		String mOutputVideoPath = StoragePaths.newVideoPath();
		_CreateInfo.setOutputVideoPath(mOutputVideoPath);
		// 封面图路径
		String mOutputThumbnailPath = StoragePaths.newImagePath();
		_CreateInfo.setOutputThumbnailPath(mOutputThumbnailPath);
		// The recorder is launched against the host activity with request code AppCodes.CODE.
		// onActivityResult in this class checks only the picker codes 8, 12, 20, 22 and 24.
		new QupaiServiceImpl.Builder().setEditorCreateInfo(_CreateInfo).build().showRecordPage(getActivity(), AppCodes.CODE);
	}

	/** 播放预览 */
	private void setVideoBitmap(File file) {
		// A null file leaves the preview hidden and the thumbnail unchanged. Both callers pass
		// videoFile, so the thumbnail path and the player path below name the same file.
		if (file != null) {
			Bitmap bitmap = FileUtil.createVideoThumbnail(file.getAbsolutePath());
			if (bitmap != null) {
				ivShareCamera.setImageBitmap(bitmap);
			}
			mMiraclePlayerView.setVisibility(View.VISIBLE);
			mMiraclePlayerView.setNotifyPlayLayout(false);
			mMiraclePlayerView.setCycle(true);
			// Looping is enabled before start, so the preview replays the clip instead of stopping
			// at the end.
			mMiraclePlayerView.startPlayer(videoFile.getAbsolutePath());
			mMiraclePlayerView.setOnPlayerListener(this);
		}
	}

	@Override
	public void initData() {
		// nMaxLimit caps the vote rows in addVoteView. With 3 the counter can reach 4, giving five
		// rows; with 13, fifteen rows.
		nMaxLimit = MiracleApp.isInitialized() ? 13 : 3;
		// 4 matches none of the PUBLISH_ constants here, so uploadPicTask never adds vote options
		// while this value stands.
		nPublishType = 4;
		String strTitle = mContext.getString(R.string.publish_fa, mContext.getString(R.string.publish_video));
		setPageFunction(strTitle + mContext.getResources().getString(R.string.page));
		// The vote section is shown only when isVote is true.
		llVote.setVisibility(isVote ? View.VISIBLE : View.GONE);
		// A SINGLE_CLASSIFY_ID argument other than -1 locks the classification. Both the classify
		// and topic rows show the given name, get a plain white background and hide their arrows.
		// They get no click listener, because only the two else branches below attach one.
		if (mBundle.containsKey(SINGLE_CLASSIFY_ID)) {
			singleClassifyID = mBundle.getLong(SINGLE_CLASSIFY_ID);
			classifyid = (int) singleClassifyID;
			if (classifyid != -1) {
				if (mBundle.containsKey(SINGLE_CLASSIFY_NAME)) {
					tvAtWho.setText(getString(R.string.moment_open));
					singleClassifyName = mBundle.getString(SINGLE_CLASSIFY_NAME);
					tvClassifyTag.setText(TextUtils.isEmpty(singleClassifyName) ? "" : singleClassifyName);
					tvTopicTag.setText(TextUtils.isEmpty(singleClassifyName) ? "" : singleClassifyName);
					rlClassify.setBackgroundResource(R.color.white);
					rlTopic.setBackgroundResource(R.color.white);
					ivClassifyArrow.setVisibility(View.INVISIBLE);
					ivTopicArrow.setVisibility(View.INVISIBLE);
				} else {
					tvAtWho.setText(getString(R.string.moment_open));
					rlClassify.setBackgroundResource(R.color.white);
					rlTopic.setBackgroundResource(R.color.white);
					ivClassifyArrow.setVisibility(View.INVISIBLE);
					ivTopicArrow.setVisibility(View.INVISIBLE);
				}
			} else {
				// An explicit -1 is treated the same as a missing key: both rows become selectable
				// and open their pickers through onClick.
				nActViewType = 0;
				rlClassify.setOnClickListener(this);
				rlTopic.setOnClickListener(this);
				rlClassify.setBackgroundResource(R.drawable.selector_item_bg);
				rlTopic.setBackgroundResource(R.drawable.selector_item_bg);
				ivClassifyArrow.setVisibility(View.VISIBLE);
				ivTopicArrow.setVisibility(View.VISIBLE);
			}
		} else {
			nActViewType = 0;
			rlClassify.setOnClickListener(this);
			rlTopic.setOnClickListener(this);
			rlClassify.setBackgroundResource(R.drawable.selector_item_bg);
			rlTopic.setBackgroundResource(R.drawable.selector_item_bg);
			ivClassifyArrow.setVisibility(View.VISIBLE);
			ivTopicArrow.setVisibility(View.VISIBLE);
		}
		tvTitle.setText(strTitle);

		// Location lookup starts as soon as the page data is ready. Its result arrives
		// asynchronously through the callback in getLocation.
		getLocation();
	}

	@Override
	public void setListener() {
		// rlClassify and rlTopic are left out on purpose: initData attaches their listener only
		// when no single classification is fixed.
		llPublishMoments.setOnClickListener(this);
		btBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		ivShareCamera.setOnClickListener(this);
		rlAt.setOnClickListener(this);
		rlAddVote.setOnClickListener(this);
		rlShowLocation.setOnClickListener(this);
		mMiraclePlayerView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// This local mBundle hides the inherited field read in initData. Each case below builds
		// its own Bundle.
		Intent mIntent;
		Bundle mBundle;
		switch (v.getId()) {
			// 点击返回
			case R.id.bt_top_bar_back:
				onBackPressed();
				break;
			// 点击空白处收起键盘
			case R.id.ll_publish_moments:
				KeyboardUtil.hideSoftInput(mContext, v);
				break;
			// 添加投票
			case R.id.rl_add_item:
				addVoteView();
				break;
			// 选择人
			case R.id.rl_at:
				mIntent = new Intent();
				mIntent.setClass(mContext, SubActivity.class);
				mBundle = new Bundle();
				int requestCode;
				// With a fixed classification, the people picker opens as FragmentID 80 with the
				// class id and current nActViewType, and its answer comes back on request 24.
				// Otherwise it opens as FragmentID 10 and answers on request 8.
				if (classifyid != -1) {
					mBundle.putInt(SINGLE_CLASSIFY_ID, classifyid);
					mBundle.putInt("FragmentID", 80); // 单一分类进入好友选择
					mBundle.putInt("ACT_VIEW_TYPE_KEY", nActViewType); // 标签分类（动态）
					requestCode = 24;
				} else {
					mBundle.putInt("FragmentID", 10);
					requestCode = 8;
				}
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, requestCode);
				break;
			// 选择分类
			case R.id.rl_classify:
				mIntent = new Intent();
				mIntent.setClass(mContext, SubActivity.class);
				mBundle = new Bundle();
				mBundle.putInt("FragmentID", 60);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 22);
				break;
			// 选择位置
			case R.id.rl_location:
				mIntent = new Intent();
				mIntent.setClass(mContext, SubActivity.class);
				mBundle = new Bundle();
				mBundle.putInt("FragmentID", 40);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 20);
				break;
			// 选择话题
			case R.id.rl_topic:
				mIntent = new Intent();
				mIntent.setClass(mContext, SubActivity.class);
				mBundle = new Bundle();
				mBundle.putInt("FragmentID", 15);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 12);
				break;
			case R.id.tv_top_bar_right:
				// isClick is cleared only once News.addNews has been dispatched, so this guard
				// blocks a repeat tap only while the final submission is in flight.
				if (isClick) {
					getVideoUploadToken(etShareContent.getText().toString().trim());
				} else {
					ToastUtil.show(mContext, mContext.getString(R.string.wait_text1));
				}
				break;

			case R.id.miracle_player:
				// The position must be read before releasePlayer, because after release the
				// embedded player no longer has a playback position to report.
				playerPosition = mMiraclePlayerView.getCurrentPosition();
				long leaveTime = playerPosition;
				mMiraclePlayerView.releasePlayer();
				startVideoPlayer(leaveTime);
				break;
		}
	}

	/** 退出 */
	private void toBack() {
		// Leaving always asks for confirmation first. Cancel does nothing, so the user stays on
		// the page with all inputs intact.
		Dialog.ShowTwoBtnDialog(mContext, getString(R.string.warmth_warning), getString(R.string.if_give_up_publish),
				new Dialog.DialogClickListener() {
					@Override
					public void confirm() {
						LocationHelper.getInstance().stopLocation();
						ReverseGeocoder.getInstance().release();
						// Calls the superclass method directly. Calling onBackPressed here would
						// reach the override, which shows this dialog again instead of leaving.
						PublishVideoFragment.super.onBackPressed();
					}

					@Override
					public void cancel() {
					}
				});
	}

	/*********************** 投票 *************************/

	/** 添加投票项 */
	private void addVoteView() {
		// nVotePosition starts at -1 and counts rows minus one. For example, with nMaxLimit 3 the
		// adds take it to 0, 1, 2, 3 and 4; at 4 the guard (4 >= 4) stops any further add.
		if (nVotePosition >= nMaxLimit + 1) {
			return;
		}
		nVotePosition++;
		final View view = inflater.inflate(R.layout.publish_select_item, null);
		final EditText etItem = (EditText) view.findViewById(R.id.et_vote);
		final ImageView ivDelect = (ImageView) view.findViewById(R.id.iv_delect);
		listET.add(etItem);
		llVoteItem.addView(view);
		// The first two rows (positions 0 and 1) are required: they get hints and no delete
		// button. Each later row gets a delete button whose view id is its position at creation.
		if (nVotePosition > 1) {
			ivDelect.setId(nVotePosition);
			ivDelect.setVisibility(View.VISIBLE);
			ivDelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeVoteView(view, etItem);
				}
			});
		} else {
			if (nVotePosition == 0) {
				etItem.setHint(R.string.publish_vote_item_hint);
			} else if (nVotePosition == 1) {
				etItem.setHint(R.string.publish_mush_hint);
			}
			ivDelect.setVisibility(View.GONE);
		}
	}

	/** 移除投票项 */
	private void removeVoteView(View view, EditText etItem) {
		// Decrementing the counter lets addVoteView add another row. Rows that remain keep the ids
		// they were given when created.
		listET.remove(etItem);
		llVoteItem.removeView(view);
		nVotePosition--;
	}

	/** 处理选择页返回的数据 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Any non-null data returned for a known request code is
		// applied.
		Logger.debug("data", "onActivityResult");
		if (requestCode == 8) {
			if (data != null) {
				strSendGroup = data.getStringExtra("SELECT_GROUP");
				strSendCircle = data.getStringExtra("SELECT_CIRCLE");
				strSendUser = data.getStringExtra("SELECT_USER");
				String strSelectPeople = data.getStringExtra("SELECT_PEOPLE");
				// An empty or missing SELECT_PEOPLE clears the label, while the three selection
				// strings keep whatever the picker sent, including null.
				if (!TextUtils.isEmpty(strSelectPeople)) {
					tvAtWho.setText(strSelectPeople);
				} else {
					tvAtWho.setText("");
				}
			}
		}

		if (requestCode == 12) {
			if (data != null) {
				// A missing topic id defaults to 0, which uploadPicTask treats as no topic and
				// omits.
				nTopicID = data.getIntExtra("select_topic_id", 0);
				strTopic = data.getStringExtra("select_topic");
				tvTopic.setText(strTopic);
			}
		}

		if (requestCode == 20) {
			if (data != null) {
				String strSelectLocation = data.getExtras().getString("location");
				// uploadPicTask sends the picked location only when both values are non-zero.
				latitude = data.getExtras().getDouble("latitude");
				longitude = data.getExtras().getDouble("longitude");
				tvLocation.setText(strSelectLocation);
			}
		}

		if (requestCode == 22) {
			if (data != null) {
				String strClassifyName = data.getExtras().getString("classify_name");
				// Bundle.getInt returns 0 when classify_id is absent. That 0 is not -1, so it
				// would then be sent as nClassifyID.
				classifyid = data.getExtras().getInt("classify_id");
				tvClassify.setText(strClassifyName);
			}
		}

		if (requestCode == 24) {
			if (data != null) {
				// The view type chosen here is sent as nActViewType by uploadPicTask.
				nActViewType = data.getExtras().getInt("ACT_VIEW_TYPE_KEY");
				String strSelectPeople = data.getExtras().getString("ActViewType_Key");
				tvAtWho.setText(strSelectPeople);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Written by the token request's success callback and read once by uploadQiNiuVideo in the
	 * same chain.
	 */
	private String uploadToken;

	/**
	 * Encodes with the platform default charset and decodes the bytes as UTF-8. On Android, where
	 * the default is UTF-8, the text comes back unchanged.
	 */
	private String changeCodeUTF8(String str) throws UnsupportedEncodingException {
		String result = new String(str.getBytes(), "UTF8");
		return result;
	}

	/** 获取七牛上传token */
	public void getVideoUploadToken(String strContent) {

		// key stays null only if the charset lookup throws. Both the null and the empty case stop
		// here with a toast and a shake of the text field.
		String key = null;
		try {
			key = changeCodeUTF8(strContent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The caller trims the text first, so content made only of spaces counts as empty and
		// nothing is sent.
		if (key == null || "".equals(key)) {
			ToastUtil.show(mContext, R.string.error_publish_empty_content);
			ViewShakeUtil.shake(etShareContent);
			return;
		}

		final String content = key;
		TreeMap<String, Serializable> mParams = new TreeMap<String, Serializable>();
		mParams.put("nUserID", NetClient.getUserId());
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		// First step of the publish chain. The loading dialog stays open across all three steps
		// and is dismissed only on a failure or at the end of News.addNews.
		NetClient.postAsync(mContext, "QiNiu.uploadToken", mParams, new HttpCallbackAdapter() {

			@Override
			public void onSuccess(Result<Object> entity) {
				// mContext can be null if the response arrives after the fragment is gone; the
				// chain then stops silently.
				if (mContext == null) {
					return;
				}
				if (entity != null) {
					uploadToken = entity.getStrUploadToken();
					// A non-null token moves on to the file upload. A missing entity or token
					// falls through to the error toast below.
					if (uploadToken != null) {
						uploadQiNiuVideo(content);
						return;
					}
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.setTextViewVisible(View.GONE);
				}
				ToastUtil.show(mContext, R.string.upload_video_error);
			}

			@Override
			public void onFailure(String failureMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.setTextViewVisible(View.GONE);
				}
				if (mContext != null) {
					ToastUtil.show(mContext, failureMsg);
					Logger.debug("data", "upload qiniu failureMsg =" + failureMsg);
				}
				isClick = true;
			}

			@Override
			public void onError(int statusCode, String errorMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.setTextViewVisible(View.GONE);
				}
				if (mContext != null) {
					ToastUtil.show(mContext, errorMsg);
					Logger.debug("data", "upload qiniu errorMsg =" + errorMsg);
				}
				isClick = true;
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/** 将视频上传到七牛云，获取持久化任务id */
	private void uploadQiNiuVideo(final String content) {
		// Without a recorded or passed-in file there is nothing to upload, so the chain ends here
		// with the dialog closed.
		if (videoFile == null) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog.setTextViewVisible(View.GONE);
			}
			ToastUtil.show(mContext, getString(R.string.upload_video_error));
			return;
		}
		Logger.debug("AsyncHttpRequest", "QINIU request =" + QINIU_UPLOAD_API);
		AsyncHttpClient client = new AsyncHttpClient();
		// Only the connect timeout is set, to 15000 ms. No read timeout is configured here, so a
		// large upload is not cut off by this setting.
		client.setConnectTimeout(1000 * 15);
		RequestParams params = new RequestParams();
		try {
			// The file name is sent as the storage key, and the token from getVideoUploadToken
			// authorizes the upload.
			params.put("key", videoFile.getName());
			params.put("token", uploadToken);
			params.put("file", videoFile, "application/octet-stream");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(QINIU_UPLOAD_API, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					String strResult = new String(responseBody);
					Logger.debug("AsyncHttpRequest", "QiNiu result =" + strResult);
					// Only a response carrying a persistentId continues. A body that is missing,
					// unparsable or has no id ends in the error toast below.
					QiNiuResult mQiNiuResult = ResultParser
							.parseObject(QiNiuResult.class, strResult);
					if (mQiNiuResult != null && mQiNiuResult.getPersistentId() != null) {
						String persistentId = mQiNiuResult.getPersistentId();
						// The persistent id, not a URL, is what reaches News.addNews as
						// strPersistentID, despite the parameter name strVideoUrl.
						uploadPicTask(content, persistentId);
						return;
					}
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.setTextViewVisible(View.GONE);
				}
				if (mContext != null) {
					ToastUtil.show(mContext, mContext.getString(R.string.upload_video_error));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// The mContext check comes first, so a detached fragment skips the dialog, toast
				// and isClick reset.
				if (mContext == null) {
					return;
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.setTextViewVisible(View.GONE);
				}
				if (responseBody != null) {
					Logger.debug("AsyncHttpRequest", "QiNiu result =" + new String(responseBody));
				}
				ToastUtil.show(mContext, getString(R.string.upload_video_error));
				isClick = true;
			}
		});
	}

	/** 将图文内容发送到服务器 */
	private void uploadPicTask(String content, String strVideoUrl) {
		// Optional fields are added only when set. Location needs both coordinates non-zero, the
		// topic needs a non-zero id, circles need non-empty text and the classification needs an
		// id other than -1.
		TreeMap<String, Serializable> mParams = new TreeMap<String, Serializable>();
		mParams.put("nUserID", NetClient.getUserId());
		mParams.put("strContent", content);
		mParams.put("nActViewType", nActViewType);
		mParams.put("strPersistentID", strVideoUrl);
		mParams.put("nType", 0);
		if (latitude != 0.0 && longitude != 0.0) {
			mParams.put("fLatitude", String.valueOf(latitude));
			mParams.put("fLongitude", String.valueOf(longitude));
		}
		// Each non-empty trimmed vote row becomes a NameHolder. For example, rows "A", "", " B "
		// become a two-item list, A and B, serialized to JSON.
		if (nPublishType == PUBLISH_VOTE) {
			List<NameHolder> list = new ArrayList<NameHolder>();
			NameHolder holder;
			for (int i = 0; i < listET.size(); i++) {
				String str = listET.get(i).getText().toString().trim();
				if (!TextUtils.isEmpty(str)) {
					holder = new NameHolder();
					holder.setName(str);
					list.add(holder);
				}
			}
			mParams.put("strOptionJson", ResultParser.listToJson(list));
		}
		if (nTopicID != 0) {
			mParams.put("nTopicID", String.valueOf(nTopicID));
		}

		// Only the circle selection from the people picker is sent. The group and user selections
		// are kept but not added to the request.
		if (strSendCircle != null && !"".equals(strSendCircle)) {
			mParams.put("strCirlesIDJson", strSendCircle);
		}

		if (mPhotoFile != null && mPhotoFile.exists()) {
			mParams.put("file", mPhotoFile);
		}

		if (classifyid != -1) {
			mParams.put("nClassifyID", classifyid);
		}
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		NetClient.postAsync(mContext, "News.addNews", mParams, new HttpCallbackAdapter() {

			@Override
			public void onSuccess(Result<Object> entity) {

				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.setTextViewVisible(View.GONE);
				}
				// etShareContent is set to null in onDetach. A null here means the fragment was
				// detached, so the flow stops before setLocalVideo reads it.
				if (etShareContent == null) {
					isClick = true;
					return;
				}
				ToastUtil.show(mContext, R.string.share_succ);
				// The new item is built locally from the recorded files and the saved profile. It
				// is broadcast without waiting for the server copy, followed by a list refresh.
				Subscription subscription = setLocalVideo();
				EventBus.getDefault().post(new SubscriptionEvent(subscription));
				EventBus.getDefault().post(new ListRefreshEvent(0, -1));
				// The superclass method is called directly to leave without the confirmation
				// dialog that the override would show.
				PublishVideoFragment.super.onBackPressed();
				isClick = true;
			}

			@Override
			public void onFailure(String failureMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.setTextViewVisible(View.GONE);
				}
				ToastUtil.show(mContext, failureMsg);
				isClick = true;
			}

			@Override
			public void onError(int statusCode, String errorMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.setTextViewVisible(View.GONE);
				}
				ToastUtil.show(mContext, R.string.release_fail);
				isClick = true;
			}

			@Override
			public void onProgress(long transferredLength, long totalLength) {
				if (loadingDialog == null) {
					return;
				}
				// The product is computed in long before dividing. For example, 512 of 2048 bytes
				// gives 100 * 512 / 2048 = 25, shown as "25%"; at 100 the text switches to the
				// release_now string.
				int percent = (int) (100 * transferredLength / totalLength);
				loadingDialog.setTextViewVisible(View.VISIBLE);
				if (percent < 100) {
					loadingDialog.setText(percent + "%");
				} else {
					loadingDialog.setText(mContext.getString(R.string.release_now));
				}
				super.onProgress(transferredLength, totalLength);
			}

		});
		// Set right after the submission request is handed off. Every callback of that request
		// sets it back to true.
		isClick = false;
	}

	/** 返回 */
	@Override
	public void onBackPressed() {
		// Every back action, including the top-bar back button, goes through the confirmation
		// dialog.
		toBack();
	};

	@Override
	public void onDetach() {
		// References are released so late callbacks find nulls. Those callbacks check
		// loadingDialog, etShareContent and mMiraclePlayerView before using them.
		btBack = null;
		tvTitle = null;
		loadingDialog = null;
		tvNotice = null;
		tvAtWho = null;
		tvTopic = null;
		etShareContent = null;
		ivShareCamera = null;
		llPublishMoments = null;
		rlTopic = null;
		rlAt = null;
		llVote = null;
		llVoteItem = null;
		rlAddVote = null;
		listET = null;
		inflater = null;
		tvRight = null;
		strSendGroup = null;
		strSendCircle = null;
		strSendUser = null;
		strTopic = null;
		mPhotoFile = null;
		if (mMiraclePlayerView != null) {
			mMiraclePlayerView.stopPlayer();
			mMiraclePlayerView = null;
		}
		// Unregistering stops TitleEvent and DataEvent delivery. Stopping location and releasing
		// the geocoder ends any lookup still pending.
		EventBus.getDefault().unregister(this);
		LocationHelper.getInstance().stopLocation();
		ReverseGeocoder.getInstance().release();
		super.onDetach();
	}

	// 获取经纬度
	private void getLocation() {
		// The callback may fire after the views are gone, so errorLocation checks getActivity
		// before showing anything.
		LocationHelper.getInstance().startLocation(mContext, new LocationCallback() {
			@Override
			public void onLocation(BDLocation mBDLocation) {
				// A null fix shows the failure toast and stops further updates. A valid fix is
				// cached in map and passed on to reverse geocoding.
				if (mBDLocation == null) {
					errorLocation();
					LocationHelper.getInstance().stopLocation();
					return;
				}
				mBdLocation = mBDLocation;
				map.put(BDLOCATION_CACHE, mBdLocation);
				getNearInfoFromBaidu();
			}
		});
	}

	/** 状态初始化 */
	@Override
	public void preparing() {
		ivShareCamera.setVisibility(View.GONE);
	}

	// 反 地理编码
	private void getNearInfoFromBaidu() {
		// Double.toString uses exponent notation for magnitudes below 10^-3 or at least 10^7. For
		// example, a latitude of 0.0001 prints as "1.0E-4", and such a value starts a new location
		// request instead of geocoding.
		String strLatitude = String.valueOf(mBdLocation.getLatitude());
		boolean status = strLatitude.contains("E");
		if (status) {
			getLocation();
			return;
		}

		ReverseGeocoder.getInstance().reverseGeocode(mBdLocation, new GeocodeCallback() {

			@Override
			public void onGeocoded(ReverseGeoCodeResult geoReult) {
				// A failed or empty geocode result releases the geocoder and leaves the location
				// row unchanged.
				if (geoReult == null || geoReult.error != SearchResult.ERRORNO.NO_ERROR) {
					errorLocation();
					ReverseGeocoder.getInstance().release();// 释放反地理编码
					return;
				}
				if (geoReult.getAddressDetail() == null) {
					errorLocation();
					ReverseGeocoder.getInstance().release();// 释放反地理编码
					return;
				}
				// Only a place closer than this starting distance, in DistanceUtil units, can win.
				// If none is closer, result stays empty and the label is cleared.
				double disTemp = 100000;
				String result = "";
				List<PoiInfo> poiList = geoReult.getPoiList();
				LatLng ll;
				// A missing place list gets its own failure message and, unlike the branches
				// above, does not release the geocoder.
				if (poiList == null) {// 无周边信息，提示GPS定位失败
					errorLocationByGPS();
					return;
				}
				map.put(POILIST_CHCHE, geoReult.getPoiList());
				// 取距离当前位置最近的周边地点名称
				for (int i = 0; i < geoReult.getPoiList().size(); i++) {
					// The reference point is the current fix moved 0.0003 degrees south, and each
					// place's distance is measured from that point. The first place with the
					// smallest distance wins.
					ll = new LatLng(mBdLocation.getLatitude() - 0.0003, mBdLocation.getLongitude());
					double distance = DistanceUtil.getDistance(ll, poiList.get(i).location);
					if (distance < disTemp) {
						disTemp = distance;
						result = poiList.get(i).name;
					}

				}
				tvLocation.setText(TextUtils.isEmpty(result) ? "" : result);
			}
		});
	}

	/** 获取位置失败 */
	private void errorLocation() {
		// getActivity is null once the fragment is detached, so the toast is skipped. Any
		// exception from showing it is caught and only printed.
		if (getActivity() != null) {
			try {
				ToastUtil.showError(getActivity(), getActivity().getResources().getString(R.string.location_fail));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 获取位置失败 GPS定位失败*/
	private void errorLocationByGPS(){
		if (getActivity() != null) {
			try {
				ToastUtil.showError(getActivity(), getActivity().getResources().getString(R.string.location_fail_By_GPS));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 设置本地加载的数据 */
	private Subscription setLocalVideo() {
		// The item is marked local and stamped with the current time in whole seconds. For
		// example, 1,700,000,000,123 ms becomes 1700000000. The user's nickname, gender and agency
		// come from MiraclePrefs.
		Subscription mSubscription = new Subscription();
		mSubscription.setnUserID(Integer.valueOf(NetClient.getUserId()));
		mSubscription.setStrNickName(MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName));
		mSubscription.setnGender(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nGender));
		mSubscription.setStrAgencyName(MiraclePrefs.getString(mContext, R.string.NewMiracle_strAgencyName));
		mSubscription.setnTime((int) (System.currentTimeMillis() / 1000));
		mSubscription.setnHaveVideo(2);
		mSubscription.setStrContent(etShareContent.getText().toString().trim());
		List<VideoList> listVideo = new ArrayList<VideoList>();
		VideoList mListItem = new VideoList();
		mListItem.setStrThumbImage("file://" + fileImagePath);
		mListItem.setStrVideoUrl(filePath);
		listVideo.add(mListItem);
		mSubscription.setArrVideoList(listVideo);
		mSubscription.setLocal(true);
		return mSubscription;
	};

	/** 获取录制的封面地址和文件地址 */
	public void onEvent(TitleEvent event) {
		// Each non-empty path replaces the stored one. A new video path updates both videoFile and
		// filePath and restarts the preview; an empty path keeps the previous file.
		if (event == null) {
			return;
		}
		if (!TextUtils.isEmpty(event.getVideoPath())) {
			videoFile = new File(event.getVideoPath());
			filePath = event.getVideoPath();
		}
		if (!TextUtils.isEmpty(event.getCoverPath())) {
			fileImagePath = event.getCoverPath();
		}
		if (videoFile != null) {
			setVideoBitmap(videoFile);
		}
	}

	/**
	 * filePath and fileImagePath are set only by onEvent(TitleEvent) and feed setLocalVideo.
	 * videoFile can also come from the "video" argument.
	 */
	private String filePath;
	private File videoFile;
	private String fileImagePath;
	private TextView tvTopicTag;
	/**
	 * Created in initViews. It holds the last location fix and its place list under
	 * BDLOCATION_CACHE and POILIST_CHCHE.
	 */
	private Map<String, Object> map;
	private boolean playing = false;

	/** 播放本地视频 */
	private void startVideoPlayer(long mPosition) {
		// The embedded player is released before the full-screen activity starts. The activity
		// gets the path, the start position and looping enabled.
		if (mMiraclePlayerView != null) {
			mMiraclePlayerView.releasePlayer();
		}
		Intent intent = new Intent(mContext, ExoPlayerActivity.class);
		Bundle mmBundle = new Bundle();
		mmBundle.putString("video_path", videoFile.getAbsolutePath());
		mmBundle.putLong("video_position", mPosition);
		int video_code = 1;
		// video_code 1 is the same value that onEvent(DataEvent) accepts.
		mmBundle.putInt("video_code", video_code);
		mmBundle.putBoolean("is_cycle", true);
		intent.putExtras(mmBundle);
		mContext.startActivity(intent);
	}

	@Override
	public void ready() {

	}

	@Override
	public void ended() {
	}

	@Override
	public void error() {
	}

	public void onEvent(DataEvent event) {
		// Only events with a video code of 1 are handled. A playing event stores its position as
		// the resume position, and any other resets it to 0. The embedded preview then restarts from
		// the video file.
		if (event != null && event.getVideoCode() == 1) {
			if (event.isPlaying()) {
				playerPosition = event.getPosition();
			} else {
				playerPosition = 0;
			}
			// mMiraclePlayerView is null after onDetach, so a late event restarts nothing.
			if (mMiraclePlayerView != null) {
				mMiraclePlayerView.startPlayer(videoFile.getAbsolutePath());
			}
		}
	}
}
