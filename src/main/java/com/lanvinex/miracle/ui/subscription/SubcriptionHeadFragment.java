/*
 * Shows the header of a single moment's detail screen. It takes the moment either from a passed
 * Subscription or from a bare id, fetches a fresh copy with the encrypted "News.getNews" request,
 * and draws the author, topic, time, image, content and liker avatars. onCreateView inflates the
 * layout and wires the views through initViews and setListener. onActivityCreated then runs
 * initData, which builds the dialogs from those listeners and starts the fetch. The like, share,
 * delete, report and chat handlers all share the item and nNewID fields. The fragment also
 * registers with NewsStore and LikeNotifier so deletes and likes made on other screens update this
 * one, and unregisters in onDetach.
 */
package com.lanvinex.miracle.ui.subscription;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.mode.LikeNotifier;
import com.lanvinex.miracle.mode.NewsStore;
import com.lanvinex.miracle.mode.listener.DataListener;
import com.lanvinex.miracle.mode.listener.ViewPagerObserver;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ResponseCallback;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.rongim.ChatHelper;
import com.lanvinex.miracle.share.ShareBuilder;
import com.lanvinex.miracle.share.ShareFactory;
import com.lanvinex.miracle.ui.base.Refreshable;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.ui.subscription.task.DeleteNewsTask;
import com.lanvinex.miracle.ui.subscription.task.ReportTask;
import com.lanvinex.miracle.util.ActionCounter;
import com.lanvinex.miracle.util.DisplayOptions;
import com.lanvinex.miracle.util.LoadingImageListener;
import com.lanvinex.miracle.util.TimeUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;
import com.lanvinex.miracle.view.ShareToFourDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as its own click listener for the image, author block, like, chat and share-or-delete
 * areas, dispatching by view id.
 */
public class SubcriptionHeadFragment extends SubBasicFragment implements
		View.OnClickListener, Refreshable {

	/**
	 * Argument key for a whole Subscription; initData checks it before SUBCRIPTION_ID, so the
	 * screen can draw at once before the fetch returns.
	 */
	public static final String SUBCRIPTION_DETAIL_ITEM = "subcription_detail";
	/**
	 * Argument key for a bare int news id; with only this key the views stay empty until the fetch
	 * completes.
	 */
	public static final String SUBCRIPTION_ID = "subcription_id";
	public static final String SUBCRIPTION_USERID = "subcription_userid";

	private TextView tvName, tvTopic, tvTime, tvContent, tvSchool,
			tvSameTopic, btDeleteOrReport, tvLikeNumber;
	TextView btLike;
	Dialog dialog;
	private LoadingDialog loadingDialog;
	private NormalDialog normalDialog;

	private LinearLayout llytShareOrDelete, llytLike, llytChat, llUserinfo,
			llLike;
	private RelativeLayout rlLike;
	private ImageView ivPic, ivType, ivSurface;
	/**
	 * Static, so getInstance can store the host's button before the fragment has a view;
	 * setListener dereferences it, so getInstance must run before onCreateView.
	 */
	private static Button btRight;
	ShareToFourDialog shareToFourDialog;
	/**
	 * One builder serves all four share targets; each click overwrites the title, image and other
	 * fields it set before.
	 */
	ShareBuilder share = ShareFactory.create();

	private ImageLoader imageLoader;
	private String strPhoto;
	/**
	 * The moment being shown; each successful fetch replaces it whole, and in the id-only case it
	 * stays null until data arrives, which is why most handlers test it.
	 */
	Subscription item;
	// bundle传递进来的nNewsID
	int nNewID;

	/**
	 * Kept so a new fetch can cancel an unfinished one and onDetach can cancel it.
	 */
	private MyAsyncTask getSubcriptionTask;

	private ResponseCallback onRequestListener;
	private View.OnClickListener dialogClickListener;
	private NormalDialog.OnYesClick onYesClick;

	/**
	 * The bundle must hold SUBCRIPTION_DETAIL_ITEM or SUBCRIPTION_ID, otherwise initData closes
	 * the activity.
	 */
	public static SubcriptionHeadFragment getInstance(Bundle bundle, Button right) {
		SubcriptionHeadFragment fragment = new SubcriptionHeadFragment();
		fragment.setArguments(bundle);
		btRight = right;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.headview_subcription_detail,
				container, false);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Called from onCreateView and ends with setListener, so dialogClickListener and onYesClick
	 * already exist when initData builds the dialogs.
	 */
	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(mContext);
		tvName = (TextView) contentView.findViewById(R.id.tv_user_name);
		tvTopic = (TextView) contentView.findViewById(R.id.tv_topic);
		tvTime = (TextView) contentView.findViewById(R.id.tv_user_time);
		btLike = (TextView) contentView.findViewById(R.id.tv_like);
		btDeleteOrReport = (TextView) contentView
				.findViewById(R.id.tv_share_or_delete);
		llUserinfo = (LinearLayout) contentView
				.findViewById(R.id.ll_user_info);
		ivPic = (ImageView) contentView.findViewById(R.id.iv_pic);
		ivSurface = (ImageView) contentView.findViewById(R.id.riv_surface);
		ivType = (ImageView) contentView.findViewById(R.id.iv_type);
		tvContent = (TextView) contentView.findViewById(R.id.tv_content);
		tvSchool = (TextView) contentView.findViewById(R.id.tv_user_at);
		tvSameTopic = (TextView) contentView.findViewById(R.id.tv_simple);
		tvLikeNumber = (TextView) contentView.findViewById(R.id.tv_like_number);
		llytLike = (LinearLayout) contentView.findViewById(R.id.llyt_like);
		llytChat = (LinearLayout) contentView.findViewById(R.id.llyt_chat);
		llytShareOrDelete = (LinearLayout) contentView
				.findViewById(R.id.llyt_share_or_delete);
		llLike = (LinearLayout) contentView.findViewById(R.id.ll_like);
		rlLike = (RelativeLayout) contentView.findViewById(R.id.rl_like);
		setListener();
	}

	@Override
	public void initData() {
		// Relies on setListener having assigned dialogClickListener and onYesClick first; built
		// any earlier, these dialogs would capture null listeners.
		shareToFourDialog = new ShareToFourDialog(mContext, dialogClickListener);
		NewsStore.getInstance().addObserver(deleteMoment);
		LikeNotifier.getInstance().addListener(likeMoment);
		normalDialog = new NormalDialog(mContext, onYesClick);

		Bundle bundle = getArguments();
		// A passed Subscription is drawn straight away so the screen isn't blank while the fetch
		// runs; if the value is not a Subscription, neither the draw nor the fetch happens.
		if (bundle.containsKey(SUBCRIPTION_DETAIL_ITEM)) {
			Serializable serializable = getArguments().getSerializable(
					SUBCRIPTION_DETAIL_ITEM);
			if (serializable instanceof Subscription) {
				item = (Subscription) serializable;
				nNewID = item.getnNewsID();
				setView();
				// 每次都重新从服务器上获取数据
				getSubcriptionTask(nNewID);
			}
		} else if (bundle.containsKey(SUBCRIPTION_ID)) {
			nNewID = bundle.getInt(SUBCRIPTION_ID);
			getSubcriptionTask(nNewID);
		} else {
			// With neither key there is nothing to load, so the host activity is closed.
			getActivity().finish();
		}

	}

	/**
	 * Redraws every view from item and can run more than once (from the passed copy, then after
	 * each fetch) because it clears the liker row before refilling it.
	 */
	final void setView() {
		if (item != null) {
			int color;
			int type;
			imageLoader = ImageLoader.getInstance();

			// Types 0, 1 and 2 each map to a dot background and an icon; any other type passes
			// resource 0 to both calls, which leaves the badge with no background and no image.
			switch (item.getnType()) {
			case 0:
				color = R.drawable.point_simple_yellow;
				type = R.drawable.icon_pic_text;
				break;
			case 1:
				color = R.drawable.point_bule;
				type = R.drawable.icon_vote;
				break;
			case 2:
				color = R.drawable.point_pink;
				type = R.drawable.icon_punch_card;
				break;
			default:
				type = 0;
				color = 0;
				break;
			}
			ivType.setBackgroundResource(color);
			ivType.setImageResource(type);

			String topic = item.getStrTopic();
			// Wraps a topic that has no '#': "food" becomes "#food#", while "#food" or "a#b" stay
			// as they are; an empty or null topic is set unchanged.
			if (!TextUtils.isEmpty(topic) && (topic.indexOf("#") <= -1)) {
				topic = "#" + topic + "#";
			}
			tvTopic.setText(topic);
			tvName.setText(item.getStrNickName());
			// Current time in whole seconds, which formatTime takes together with the item's
			// nTime.
			int fromSeverTime = (int) (System.currentTimeMillis() / 1000);
			tvTime.setText(TimeUtil.formatTime(fromSeverTime, item.getnTime()));

			// A nUserGoodStatus of 1 shows the liked icon; any other value shows the unliked one.
			Drawable likeDrawable = mContext
					.getResources()
					.getDrawable(
							item.getnUserGoodStatus() == 1 ? R.drawable.icon_moment_liked
									: R.drawable.icon_moment_no_like);
			// 必须设置一下图片大小
			likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
					likeDrawable.getMinimumHeight());
			// 画在左边
			btLike.setCompoundDrawables(likeDrawable, null, null, null);

			// Compares the author id, as a string, with the session user id. If user 42 opens
			// their own moment, "42" equals "42", so canChat is false: the button reads delete and
			// chat is hidden. For anyone else it reads report.
			boolean canChat = !String.valueOf(item.getnUserID()).equals(
					UserSession.getUserId());

			Drawable rightDrawable = mContext.getResources().getDrawable(
					canChat ? R.drawable.icon_report : R.drawable.icon_dele);
			// 必须设置一下图片大小
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			// 画在左边
			btDeleteOrReport
					.setCompoundDrawables(rightDrawable, null, null, null);
			btDeleteOrReport.setText(mContext.getResources().getString(
					canChat ? R.string.report : R.string.delete));
			llytChat.setVisibility(canChat ? View.VISIBLE : View.GONE);

			// Only the first image is shown; its URL is kept in strPhoto for the full-screen
			// viewer opened in onClick.
			if (item.getImageList() != null && item.getImageList().size() > 0) {
				strPhoto = item.getImageList().get(0).getStrImageUrl();
				ivPic.setVisibility(View.VISIBLE);
				imageLoader.displayImage(strPhoto,
						ivPic, DisplayOptions.getPhotoOptions(),
						new LoadingImageListener(mContext, true, contentView
								.findViewById(R.id.pbc)));
			} else {
				ivPic.setVisibility(View.GONE);
				// The progress view pbc belongs to the image load, so it is hidden together with
				// ivPic when there is no image.
				contentView.findViewById(R.id.pbc).setVisibility(View.GONE);
			}
			imageLoader.displayImage(item.getStrPhoto(),
					ivSurface, DisplayOptions.getAvatarOptions());
			tvContent.setText(item.getStrContent());
			tvSchool.setText(item.getStrAgencyName());
			tvSameTopic.setText(mContext.getResources().getString(
					R.string.moment_detail_same_school_topic,
					String.valueOf(item.getnSchoolTopidCount())));

			// Copies at most the first seven likers: 10 likers give 7 avatars. A null list gives
			// none, and the liker row is then hidden.
			List<User> likeUsers = new ArrayList<User>();
			List<User> arrUserGoodList = item.getArrUserGoodList();

			if (arrUserGoodList != null) {
				int size = arrUserGoodList.size();
				if (arrUserGoodList.size() > 7) {
					size = 7;
				}
				for (int i = 0; i < size; i++) {
					likeUsers.add(arrUserGoodList.get(i));
				}
			}

			if (likeUsers != null && likeUsers.size() > 0) {
				rlLike.setVisibility(View.VISIBLE);
				llLike.removeAllViews();
				// The number shown is the server's nGoodCount, not the avatar count, capped at
				// 999: 1500 shows "999" and 42 shows "42".
				int likes = item.getnGoodCount();
				String num = "";
				if (likes > 999) {
					num = "999";
				} else {
					num = String.valueOf(likes);
				}
				tvLikeNumber.setText(num);

				for (int i = 0; i < likeUsers.size(); i++) {
					final User user = likeUsers.get(i);
					View likeView = LayoutInflater.from(mContext).inflate(
							R.layout.item_layout_text_like, null);
					final ImageView likePhoto = (ImageView) likeView
							.findViewById(R.id.riv_like_surface);

					// The placeholder stays when the liker has no photo URL, since displayImage is
					// skipped for null or empty values.
					likePhoto.setImageResource(R.drawable.icon_surface_loading);
					if (user.getStrPhoto() != null
							&& !"".equals(user.getStrPhoto())) {
						imageLoader.displayImage(user.getStrPhoto(),
								likePhoto, DisplayOptions.getAvatarOptions());
					}
					// Each avatar gets its index as view id; the click handler uses the captured
					// user, not this id.
					likePhoto.setId(i);
					likePhoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startUserDetail(user.getnUserID(),
									user.getStrNickName());
						}
					});
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					llLike.addView(likeView, params);
				}
			} else {
				rlLike.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Opens the user screen with FragmentID 44, rcuserid and rcname, the same route the author
	 * block takes in onClick.
	 */
	final void startUserDetail(int id, String name) {
		Intent intent = new Intent();
		intent.setClass(mContext, SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("rcuserid", id);
		bundle.putString("rcname", name);
		bundle.putInt("FragmentID", 44);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Cancels an unfinished earlier fetch, then sends "News.getNews" with nNewsID; the reply is
	 * handled by onRequestListener.
	 */
	public void getSubcriptionTask(int mNewId) {
		if (getSubcriptionTask != null
				&& getSubcriptionTask.getStatus() != AsyncTask.Status.FINISHED) {
			getSubcriptionTask.cancel(true);
		}
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("nNewsID", String.valueOf(mNewId));
		getSubcriptionTask = new MyAsyncTask(mContext);
		getSubcriptionTask.setCallback(onRequestListener);
		getSubcriptionTask.setParams(treeMap)
				.setRequestType(MyAsyncTask.RequestType.ENCRYPT)
				.setMethod("News.getNews");
		getSubcriptionTask.execute();
	}

	/**
	 * Called through LikeNotifier when a moment is liked elsewhere; only a matching nNewID marks
	 * item liked and swaps the icon, and the count is left untouched.
	 */
	private DataListener likeMoment = new DataListener() {

		@Override
		public void update(int nNewsId, int userId) {
			if (nNewID == nNewsId) {
				item.setnUserGoodStatus(1);
				Drawable dLiked = mContext.getResources().getDrawable(
						R.drawable.icon_moment_liked);
				// 必须设置一下图片大小
				dLiked.setBounds(0, 0, dLiked.getMinimumWidth(),
						dLiked.getMinimumHeight());
				// 画在左边
				btLike.setCompoundDrawables(dLiked, null, null, null);
			}
		}
	};

	/**
	 * Only the id form acts: when the moment on screen is reported deleted, the screen goes back.
	 */
	private ViewPagerObserver deleteMoment = new ViewPagerObserver() {
		@Override
		public void update() {

		}

		@Override
		public void update(int newsId) {
			if (nNewID == newsId) {
				onBackPressed();
			}
		}

	};

	/**
	 * Held so a second tap, or cancelling the loading dialog, can stop a like request still in
	 * flight.
	 */
	SendLikeTask sendLikeTask;

	/**
	 * The loading dialog shown here is dismissed in onPostExecute, and cancelling it cancels the
	 * task through the cancel listener.
	 */
	private void sendLike() {
		if (item != null) {
			if (sendLikeTask != null
					&& sendLikeTask.getStatus() != AsyncTask.Status.FINISHED) {
				sendLikeTask.cancel(true);
			}
			loadingDialog.show();
			sendLikeTask = new SendLikeTask();
			sendLikeTask.execute();
		}
	}

	@Override
	public void setListener() {
		// The share dialog opens only once item is loaded.
		btRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (item != null) {
					shareToFourDialog.show();
				}
			}
		});

		// The WEIXIN_CIRCLE and WEIXIN targets set a title, content and separate target URL, while
		// RENREN and SINA append the URL to the title text. The last buildShareUrl argument, "1"
		// to "4", marks which target was used. The dialog is dismissed after any click, even an
		// unknown id.
		dialogClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays null, so a moment with no images is shared without an image URL;
				// getImageList must be non-null here because size() is called on it.
				String imageUrl = null;
				switch (v.getId()) {
				case R.id.tv_wxcircle:
					// 微信朋友圈
					share.setTitle("#" + item.getStrTopic() + "#")
							.setContent("我在奇集上分享了一条精彩内容，快来围观吧！")
							.setImageUrl(item.getImageList().size() > 0 ? item
									.getImageList().get(0).getStrImageUrl()
									: imageUrl)
							.setTargetUrl(share.buildShareUrl(item.getnType(), String.valueOf(nNewID),
									String.valueOf(MiracleApp
											.getClientId(getActivity())), "1"))
							.setNewsId(item.getnNewsID()).setShareType(0)
							.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case R.id.tv_wxfriend:
					// 微信好友
					share.setTitle("#" + item.getStrTopic() + "#")
							.setContent("我在奇集上分享了一条精彩内容，快来围观吧！")
							.setImageUrl(item.getImageList().size() > 0 ? item
									.getImageList().get(0).getStrImageUrl()
									: imageUrl)
							.setTargetUrl(share.buildShareUrl(item.getnType(), String.valueOf(nNewID),
									String.valueOf(MiracleApp
											.getClientId(getActivity())), "2"))
							.setNewsId(item.getnNewsID()).setShareType(0)
							.share(getActivity(), SHARE_MEDIA.WEIXIN);
					break;
				case R.id.tv_renren:
					// 人人
					share.setTitle(
							"我在奇集上分享了一条精彩内容，快来围观吧！"
									+ share.buildShareUrl(item.getnType(),
											String.valueOf(nNewID), String
													.valueOf(MiracleApp
															.getClientId(getActivity())),
											"3"))
							.setImageUrl(item.getImageList().size() > 0 ? item
									.getImageList().get(0).getStrImageUrl()
									: imageUrl).setNewsId(item.getnNewsID()).setShareType(0)
							.share(getActivity(), SHARE_MEDIA.RENREN);
					break;
				case R.id.tv_weibo:
					share.setTitle(
							"我在奇集上分享了一条精彩内容，快来围观吧！"
									+ share.buildShareUrl(item.getnType(),
											String.valueOf(nNewID), String
													.valueOf(MiracleApp
															.getClientId(getActivity())),
											"4"))
							.setImageUrl(item.getImageList().size() > 0 ? item
									.getImageList().get(0).getStrImageUrl()
									: imageUrl).setNewsId(item.getnNewsID()).setShareType(0)
							.share(getActivity(), SHARE_MEDIA.SINA);
					break;
				default:
					break;
				}
				shareToFourDialog.dismiss();
			}
		};
		// Runs when the author confirms deletion; on success the activity closes and NewsStore is
		// told the id, so other observers can react.
		onYesClick = new NormalDialog.OnYesClick() {

			@Override
			public void onClick() {
				new DeleteNewsTask(mContext, new DeleteNewsTask.OnSuccListener() {

					@Override
					public void onSucc() {
						getActivity().finish();
						NewsStore.getInstance().notifyDeleted(nNewID);
					}
				}).deleteNews(item.getnNewsID());
			}
		};

		// Backing out of the loading dialog cancels a pending like.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (sendLikeTask != null
						&& sendLikeTask.getStatus() != AsyncTask.Status.FINISHED) {
					sendLikeTask.cancel(true);
				}
			}
		});

		// An nFlag of 1 replaces item and redraws; 0 only shows the error; -2 shows it and closes
		// the screen; any other value is ignored.
		onRequestListener = new ResponseCallback() {

			@Override
			public void onComplete(Result<Object> result) {
				if (result.getnFlag() == 1) {
					item = result.getNewsData();
					setView();
				} else if (result.getnFlag() == 0) {
					ToastUtil.show(mContext, result.getStrError());
				} else if (result.getnFlag() == -2) {
					ToastUtil.show(mContext, result.getStrError());
					getActivity().finish();
				}
			}
		};

		// Opens the topic list (FragmentID 14) with the topic name and id; before item loads a tap
		// does nothing.
		tvTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("FragmentID", 14);
				if (item != null) {
					bundle.putString("subcription_type", item.getStrTopic());
					bundle.putInt("subcription_topic_id", item.getnTopicID());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		ivPic.setOnClickListener(this);
		llUserinfo.setOnClickListener(this);
		llytLike.setOnClickListener(this);
		llytChat.setOnClickListener(this);
		llytShareOrDelete.setOnClickListener(this);
		// Opens the list of likers (FragmentID 35) for this news id; before item loads a tap does
		// nothing.
		tvLikeNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SubActivity.class);
				intent.putExtra("FragmentID", 35);
				if (item != null) {
					intent.putExtra("user_list_type", UserListFragment.USER_LIST_NEWS);
					intent.putExtra("user_list_news_id", item.getnNewsID());
					mContext.startActivity(intent);
				}
			}
		});

	}

	/**
	 * Handles the five views registered at the end of setListener.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_pic:
			// strPhoto is set only when the moment has an image, so a tap with no image does
			// nothing.
			if (!TextUtils.isEmpty(strPhoto)) {
				Intent newIntent = new Intent(mContext,
						SinglePhotoViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("photo_view_imageurl", strPhoto);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
			}
			break;
		case R.id.ll_user_info:
			if (item != null) {
				Intent intent = new Intent();
				intent.setClass(mContext, SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("rcuserid", item.getnUserID());
				bundle.putString("rcname", item.getStrNickName());
				bundle.putInt("FragmentID", 44);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.llyt_like:
			if (item != null) {
				// Status 0 sends a like; any other value only shows a toast, so no second like is
				// sent from here.
				if (item.getnUserGoodStatus() == 0) {
					sendLike();
				} else {
					ToastUtil.show(mContext, R.string.moment_erroe_liked);
				}
			}
			break;
		case R.id.llyt_chat:
			if (item != null) {
				ChatHelper chatHelper = new ChatHelper(mContext);
				chatHelper.startChat(String.valueOf(item.getnUserID()),
						item.getStrNickName());
			}
			break;
		case R.id.llyt_share_or_delete:
			if (item != null) {
				// Uses the same author test as canChat in setView: the owner gets the delete
				// confirmation, everyone else the report dialog.
				if (String.valueOf(item.getnUserID()).equals(
						UserSession.getUserId())) {
					normalDialog.show("是否删除Moment?");
				} else {
					dialog = com.lanvinex.miracle.view.Dialog.showReportMomentDialog(mContext,
							new com.lanvinex.miracle.view.Dialog.DialogReportClickListener() {

								@Override
								public void report(String type) {
									EditText etReport = (EditText) com.lanvinex.miracle.view.Dialog
											.getReportView().findViewById(
													R.id.et_report);
									// The report text is read from the report view before the
									// dialog is dismissed, then sent with the chosen type for this
									// news id.
									String content = etReport.getText()
											.toString().trim();
									dialog.dismiss();
									new ReportTask(mContext,
											item.getnNewsID()).reportNews(type,
											content);
								}
							});
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters from both notifiers first, then drops the view and dialog references and cancels
	 * both tasks before super.onDetach.
	 */
	@Override
	public void onDetach() {
		NewsStore.getInstance().removeObserver(deleteMoment);
		LikeNotifier.getInstance().removeListener(likeMoment);
		deleteMoment = null;
		likeMoment = null;

		tvTopic = null;
		tvSameTopic = null;
		tvName = null;
		tvSchool = null;
		tvTime = null;
		tvContent = null;

		ivType = null;
		ivPic = null;
		ivSurface = null;
		btLike = null;
		btDeleteOrReport = null;
		dialog = null;
		loadingDialog = null;
		normalDialog = null;
		llUserinfo = null;
		btRight = null;
		shareToFourDialog = null;
		share = null;
		imageLoader = null;
		strPhoto = null;
		item = null;
		onRequestListener = null;
		dialogClickListener = null;
		onYesClick = null;
		// The tasks are passed to cancelTask before their fields are set to null.
		cancelTask(sendLikeTask);
		cancelTask(getSubcriptionTask);
		getSubcriptionTask = null;
		sendLikeTask = null;
		super.onDetach();
	}

	/**
	 * Sends the like in the background and applies the result to the views afterwards.
	 */
	class SendLikeTask extends AsyncTask<Boolean, String, Result<Object>> {
		private SendLikeTask() {
		}

		@Override
		protected Result<Object> doInBackground(Boolean... params) {
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("nUserID", UserSession.getUserId());
			treeMap.put("nNewsID", String.valueOf(item.getnNewsID()));
			treeMap.put("nType", String.valueOf(1));
			return ResultParser
					.parse(UserSession.request(mContext, "News.isGood", treeMap));
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			// Dismissed first so the dialog closes whatever flag comes back.
			loadingDialog.dismiss();
			if (result.getnFlag() == 1) {
				Drawable dLiked = mContext.getResources().getDrawable(
						R.drawable.icon_moment_liked);
				// 必须设置一下图片大小
				dLiked.setBounds(0, 0, dLiked.getMinimumWidth(),
						dLiked.getMinimumHeight());
				// 画在左边
				btLike.setCompoundDrawables(dLiked, null, null, null);
				// Removes this fragment's own listener around notifyLiked so it is not among the
				// listeners notified with user id 0, then adds it back.
				LikeNotifier.getInstance().removeListener(likeMoment);
				item.setnUserGoodStatus(1);
				LikeNotifier.getInstance().notifyLiked(item.getnNewsID(), 0);
				LikeNotifier.getInstance().addListener(likeMoment);
				// 统计
				new ActionCounter(mContext).count(1, 0);
			} else if (result.getnFlag() == 0) {
				ToastUtil.show(mContext, result.getStrError());
			}
			super.onPostExecute(result);
		}
	}
}
