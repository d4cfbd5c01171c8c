/*
 * Shows the head section of a second-hand item's detail page: seller, time, title, prices, trade
 * status, gift badge, description, distance, a picture carousel with dot indicators, and like,
 * chat-or-delete and report-or-close actions. Data arrives either as a serialized FleaMarketList
 * in the arguments or through a Shop.getSecDetail request by id, and both routes end in setView.
 * Actions run AsyncTasks whose results update the views and post EventBus events, and the fragment
 * reacts to IndexEvent, StatusChangeEvent and HeightEvent carrying its own nSecID. initViews, and
 * so setListener, must run before initData, because initData passes onYesClick into NormalDialog.
 */
package com.lanvinex.miracle.ui.subscription;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.IndexEvent;
import com.lanvinex.miracle.event.ProgressEvent;
import com.lanvinex.miracle.event.StatusChangeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.FleaMarketList;
import com.lanvinex.miracle.model.ImageArray;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.rongim.RongImManager;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.subscription.actions.DeleteSecondHelper;
import com.lanvinex.miracle.ui.subscription.actions.SecondReportHelper;
import com.lanvinex.miracle.ui.subscription.adapter.ShopDetailPagerAdapter;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ShopDetailHeadFragment extends SubBasicFragment implements
		View.OnClickListener, ViewInitializer {
	private SimpleDraweeView ivSurface;
	private TextView tvName;
	private TextView tvSchool;
	private TextView tvTime;
	private TextView tvContent;
	private LinearLayout llytLike;
	private LinearLayout llytChatDelete;
	private LinearLayout llytReportClose;
	private TextView tvLikeCount;
	private TextView tvChatDelete;
	private TextView tvReportClose;
	private TextView tvDistance;
	private MyAsyncTask getSubcriptionTask;
	private SendLikeTask sendLikeTask;
	private ChangeStatusTask changeStatusTask;
	private Dialog dialog;
	private LoadingDialog loadingDialog, loadingDetailDialog;
	private NormalDialog normalDialog;
	private LinearLayout llUserinfo;
	private FleaMarketList item;
	private ImageView ivGift;
	/**
	 * Id of the shown item, set by either route in initData. Each onEvent handler compares
	 * incoming events against it.
	 */
	private int nSecID;
	private CompleteListener onRequestListener;
	/**
	 * Static, so the last location fix is shared by every instance and outlives the fragment.
	 * getSubcriptionTask sends whatever value is stored here when it builds its parameters, which
	 * is 0.0 if no fix has been stored yet.
	 */
	private static double nLatitude;
	private static double nLongitude;
	private LocationHelper mLocationUtil;
	public static final String SUBCRIPTION_DETAIL_ITEM = "subcription_detail";
	public static final String SUBCRIPTION_ID = "subcription_id";

	private NormalDialog.OnYesClick onYesClick;
	private TextView tvOriginalPrice;
	private TextView tvShopName;
	private TextView tvPrice;
	private TextView tvTradeStatus;
	private ViewPager shopViewPager;
	private LinearLayout mPoint;
	/**
	 * Index of the dot that is currently enabled. It starts at 0 to match the first dot, which
	 * initViewPagerData creates enabled.
	 */
	private int previousPosition;
	private ArrayList<ImageView> imageList;
	// 图片的网址
	private String[] imageStrUrls;
	private List<ImageArray> arrPictureList;

	public static ShopDetailHeadFragment getInstance(Bundle bundle) {
		ShopDetailHeadFragment fragment = new ShopDetailHeadFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Another part of the app reports that this item was liked, so the local favourite flag and
	 * the heart icon are updated. onFavoriteResult posts the same event while this fragment is
	 * registered, so after a successful like this runs again and repeats the same update.
	 */
	@SuppressWarnings("ucd")
	public void onEvent(IndexEvent indexEvent) {

		if (nSecID != indexEvent.getSecID()) {
			return;
		}
		if (item != null) {
			item.setnUserFavStatus(1);
		}
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.icon_moment_liked);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvLikeCount.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Switches the cached item to type 2 when a status change for this item is announced
	 * elsewhere. ChangeStatusTask unregisters before it posts its own StatusChangeEvent, so it
	 * does not land here.
	 */
	@SuppressWarnings("ucd")
	public void onEvent(StatusChangeEvent event) {
		if (event == null) {
			return;
		}
		if (event.getSecID() == nSecID && item != null) {
			item.setnType(2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.headview_baby_detail,
				container, false);
		initViews();
		return contentView;
	}

	/**
	 * initData runs here rather than in onCreateView because it may call setView and needs the
	 * views, dialogs and listeners that initViews has already created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		// Two separate loading dialogs are used because setListener attaches different cancel
		// behaviour to each: cancelling the detail dialog closes the page, while cancelling the
		// other one only stops a pending like.
		loadingDetailDialog = new LoadingDialog(mContext);
		loadingDialog = new LoadingDialog(mContext);
		//二手商品图片
		shopViewPager = (ViewPager) contentView
				.findViewById(R.id.viewpager_shop_image);
		mPoint = (LinearLayout) contentView.findViewById(R.id.point_group);
		tvTradeStatus = (TextView) contentView
				.findViewById(R.id.tv_trade_status);
		tvShopName=(TextView) contentView
				.findViewById(R.id.tv_shop_name);
		tvOriginalPrice = (TextView) contentView
				.findViewById(R.id.tv_shop_discount_price);
		tvPrice = (TextView) contentView
				.findViewById(R.id.tv_shop_normal_price);
		llUserinfo = (LinearLayout) contentView
				.findViewById(R.id.ll_user_info);
		ivSurface = (SimpleDraweeView) contentView.findViewById(R.id.riv_surface);
		tvTime = (TextView) contentView.findViewById(R.id.tv_user_time);
		tvName = (TextView) contentView.findViewById(R.id.tv_user_name);
		tvSchool = (TextView) contentView.findViewById(R.id.tv_user_at);
		tvDistance = (TextView) contentView.findViewById(R.id.tv_distance);
		ivGift = (ImageView) contentView.findViewById(R.id.iv_gift);
		tvContent = (TextView) contentView.findViewById(R.id.tv_content);
		llytLike = (LinearLayout) contentView.findViewById(R.id.llyt_like);
		tvLikeCount = (TextView) contentView.findViewById(R.id.tv_like);
		llytChatDelete = (LinearLayout) contentView
				.findViewById(R.id.llyt_chat_delete);
		tvChatDelete = (TextView) contentView.findViewById(R.id.tv_chat_delete);
		llytReportClose = (LinearLayout) contentView
				.findViewById(R.id.llyt_report_close);
		tvReportClose = (TextView) contentView
				.findViewById(R.id.tv_report_close);
		// setListener must come after the findViewById calls, since it attaches listeners to these
		// views and creates onYesClick before initData passes it to NormalDialog.
		setListener();
	}

	/*
	 * 二手物品图片轮播
	 * 
	 * @params　图片网址
	 */
	private void initViewPagerData(final String[] imageStrUrls) {
		// Builds one image page and one dot per URL, in the same order, so page index i and child
		// i of mPoint always refer to the same picture.
		imageList = new ArrayList<ImageView>();
		for (int i = 0; i < imageStrUrls.length; i++) {
			// 设置轮播图片
			SimpleDraweeView imageView = new SimpleDraweeView(mContext);	
			imageView.setFocusable(false);			
			FrescoHelper.loadUrl(imageStrUrls[i], imageView);
		
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageList.add(imageView);
			// 圆点指示器
			ImageView point = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = DensityUtil.dpToPx(mContext, 25);
			point.setLayoutParams(params);

			point.setBackgroundResource(R.drawable.point_selector_bg);
			// Only the first dot starts enabled, which matches previousPosition being 0 and the
			// pager opening on page 0.
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			// 添加进线性布局
			mPoint.addView(point);
		}
		// 适配数据
		shopViewPager.setAdapter(new ShopDetailPagerAdapter(mContext,
				imageList, arrPictureList));
		shopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Enables the new dot and then disables the previous one. For example, swiping
				// from page 0 to page 2 enables dot 2, disables dot 0 and stores 2.
				mPoint.getChildAt(position).setEnabled(true);
				mPoint.getChildAt(previousPosition).setEnabled(false);
				previousPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public void initData() {
		EventBus.getDefault().register(this);
		normalDialog = new NormalDialog(mContext, onYesClick);
		Bundle bundle = getArguments();
		// Two ways of routing into the page. A full item object lets the views be filled at once.
		// An id alone needs a location lookup and a network request before anything can be shown.
		// Arguments with neither key close the host activity.
		if (bundle.containsKey(SUBCRIPTION_DETAIL_ITEM)) {
			//二手物品正常路由时使用
			Serializable serializable = getArguments().getSerializable(
					SUBCRIPTION_DETAIL_ITEM);
			if (!(serializable instanceof FleaMarketList)) {
				return;
			}
			item = (FleaMarketList) serializable;
			nSecID = item.getnSecID();
			setView();
		} else if (bundle.containsKey(SUBCRIPTION_ID)) {
			//用Id路由
			nSecID = bundle.getInt(SUBCRIPTION_ID);
			getLocation();
			getSubcriptionTask(nSecID);
		} else {
			//如果路由参数不对，主动关闭页面
			getActivity().finish();
		}
	}

	private void setView() {
		if (item == null) {
			return;
		}
		tvName.setText(item.getStrNickName());
		// Current time in seconds, passed together with the item's time so the helper can format
		// the item's timestamp relative to now.
		int nNowtime = (int) (System.currentTimeMillis() / 1000);
		tvTime.setText(DateTimeUtils.formatTimestamp(nNowtime, item.getnTime()));
		// myBaby is true when the item belongs to someone other than the logged-in user. In that
		// case the button offers a private chat; for the owner it offers delete.
		boolean myBaby = !String.valueOf(item.getnUserID()).equals(
				NetClient.getUserId());
		Drawable drawable = mContext.getResources().getDrawable(
				myBaby ? R.drawable.icon_moment_chat : R.drawable.icon_dele);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvChatDelete.setCompoundDrawables(drawable, null, null, null);
		tvChatDelete.setText(mContext.getResources().getString(
				myBaby ? R.string.private_chat : R.string.delete));
		// The same ownership test again: a non-owner sees report and the owner sees close.
		boolean myBaby1 = !String.valueOf(item.getnUserID()).equals(
				NetClient.getUserId());
		Drawable drawable1 = mContext.getResources().getDrawable(
				myBaby1 ? R.drawable.icon_report : R.drawable.icon_close);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		tvReportClose.setCompoundDrawables(drawable1, null, null, null);
		tvReportClose.setText(mContext.getResources().getString(
				myBaby1 ? R.string.report : R.string.camera_flash_off));
		//标题
		tvShopName.setText(item.getStrTitle());
		//原价与折后价
		if (item.getnType()==1) {
			if (TextUtils.isEmpty(String.valueOf(item.getnOriginalPrice()))) {
				tvPrice.setVisibility(View.INVISIBLE);
			}else{
				tvPrice.setText(getString(R.string.shop_transfer_price)+item.getnPrice());
			}
			 if (TextUtils.isEmpty(String.valueOf( item.getnPrice()))) {
				 tvOriginalPrice.setVisibility(View.INVISIBLE);
			 }else{
				 tvOriginalPrice.setText("￥"+item.getnOriginalPrice());
				 tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
			 }
		}else{
			if (TextUtils.isEmpty(String.valueOf(item.getnOriginalPrice()))) {
				tvPrice.setVisibility(View.INVISIBLE);
			}else{
				tvPrice.setText(getString(R.string.baby_original_price)+item.getnOriginalPrice());
			}
			 tvOriginalPrice.setVisibility(View.INVISIBLE);
		}
		//是否喜爱
		Drawable drawable2 = mContext.getResources().getDrawable(
				item.getnUserFavStatus() == 1 ? R.drawable.icon_moment_liked
						: R.drawable.icon_moment_no_like);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());
		tvLikeCount.setCompoundDrawables(drawable2, null, null, null);
		tvLikeCount.setText(String.valueOf(item.getnFavCount()));
		//交易状态
		if (item.getnStatus() == 1) {
			tvTradeStatus.setText(R.string.tradeing);
			if (item.getnType() == 2) {

				ivGift.setVisibility(View.VISIBLE);
				ivGift.setImageResource(R.drawable.icon_gift);
			}
		}
		if (item.getnStatus() == 2) {
			tvTradeStatus.setText(R.string.trade_finish);
			if (item.getnType() == 2) {

				ivGift.setVisibility(View.VISIBLE);
				ivGift.setImageResource(R.drawable.icon_gifted);
			}
		}
		FrescoHelper.loadUrl(item.getStrPhoto(),
				ivSurface);

		tvContent.setText(item.getStrDescription());
		tvSchool.setText(item.getStrAgencyName());
		int nDistance = item.getnDistance();
		// Distances of zero or below leave tvDistance untouched. Below 1000 the value is shown in
		// metres, for example 850 becomes "850m". Otherwise it is divided by 1000 and rounded
		// half-up to one decimal: 1234 gives 1.2km and 1250 gives 1.3km.
		if (nDistance != 0 && nDistance > 0) {
			StringBuilder builder = new StringBuilder();
			if (nDistance < 1000) {
				builder.append(nDistance);
				builder.append("m");
			} else {
				double dis = item.getnDistance() / 1000.0;
				BigDecimal bg = BigDecimal.valueOf(dis);
				double f2 = bg.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				builder.append(f2);
				builder.append("km");
			}
			tvDistance.setText(builder);
		}
		// The carousel is built only when the item has at least one picture. URLs are copied out
		// in list order so that the pager adapter's image list and arrPictureList stay
		// index-aligned.
		if (item.getArrPictureList() != null&&item.getArrPictureList().size()>0) {
			arrPictureList = item.getArrPictureList();
			imageStrUrls = new String[arrPictureList.size()];
			for (int i = 0; i < arrPictureList.size(); i++) {
				imageStrUrls[i] = arrPictureList.get(i).getStrPicUrl();
			}
			initViewPagerData(imageStrUrls);
		}
	}

	/**
	 * Leaves the page when a HeightEvent names this item's id.
	 */
	@SuppressWarnings("ucd")
	public void onEvent(HeightEvent heightEvent) {
		if (heightEvent == null) {
			return;
		}
		if (nSecID == heightEvent.getNewsId()) {
			this.onBackPressed();
		}
	}

	@Override
	public void onDetach() {
		// Unregisters first so that no event handler runs against the view references that are
		// cleared below, and stops any location lookup still running.
		EventBus.getDefault().unregister(this);
		if (mLocationUtil != null) {
			mLocationUtil.stopLocation();
		}
		tvName = null;
		tvSchool = null;
		tvTime = null;
		tvContent = null;
		mPoint = null;
		ivSurface = null;
		tvLikeCount = null;
		tvChatDelete = null;
		tvReportClose = null;
		llytLike = null;
		llytChatDelete = null;
		llytReportClose = null;
		dialog = null;
		loadingDialog = null;
		loadingDetailDialog = null;
		normalDialog = null;
		llUserinfo = null;
		item = null;
		ivGift = null;
		onRequestListener = null;
		onYesClick = null;
		// The pending tasks are handed to cancelTask before their references are cleared, because
		// the cancel needs the live task objects.
		cancelTask(sendLikeTask);
		cancelTask(changeStatusTask);
		cancelTask(getSubcriptionTask);
		getSubcriptionTask = null;
		sendLikeTask = null;
		changeStatusTask = null;
		tvOriginalPrice = null;
		tvShopName = null;
		tvPrice = null;
		tvTradeStatus = null;
		shopViewPager = null;
		imageList = null;
		imageStrUrls = null;
		arrPictureList = null;
		super.onDetach();
	}

	/**
	 * Cancels an unfinished earlier detail request before starting a new one, so only one response
	 * reaches onRequestListener. The parameters go into a TreeMap, which keeps the keys sorted,
	 * and the request is sent as an encrypted call to Shop.getSecDetail.
	 */
	private void getSubcriptionTask(int nSecID) {
		if (getSubcriptionTask != null
				&& getSubcriptionTask.getStatus() != AsyncTask.Status.FINISHED) {
			getSubcriptionTask.cancel(true);
		}
		loadingDetailDialog.show();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nSecID", String.valueOf(nSecID));
		params.put("nLatitude", String.valueOf(nLatitude));
		params.put("nLongitude", String.valueOf(nLongitude));
		getSubcriptionTask = new MyAsyncTask(mContext);
		// onRequestListener is created in setListener, so this request depends on initViews having
		// run earlier.
		getSubcriptionTask.setListener(onRequestListener);
		getSubcriptionTask.setParams(params)
				.setRequestType(MyAsyncTask.RequestType.ENCRYPT)
				.request("Shop.getSecDetail");
		getSubcriptionTask.execute();

	}

	/**
	 * Restarts the like request, cancelling one that is still running. loadingDialog is shown here
	 * and dismissed in onFavoriteResult.
	 */
	private void sendLike() {
		if (sendLikeTask != null
				&& sendLikeTask.getStatus() != AsyncTask.Status.FINISHED) {
			sendLikeTask.cancel(true);
		}
		loadingDialog.show();
		sendLikeTask = new SendLikeTask();
		sendLikeTask.execute();
	}

	private class SendLikeTask extends
			AsyncTask<Boolean, Void, Result<Object>> {

		@Override
		protected Result<Object> doInBackground(Boolean... params) {
			return requestAddFavorite(params);
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			onFavoriteResult(result);
		}

		/**
		 * Runs on the background thread and posts a signed Shop.addFavorite call for the current
		 * user. nSecID is left out when item is null.
		 */
		protected Result<Object> requestAddFavorite(Boolean... params) {
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("nUserID", NetClient.getUserId());
			if (item != null) {
				treeMap.put("nSecID",
						String.valueOf(item.getnSecID()));
			}

			String json = NetClient.postSignedWithParams(mContext,
					"Shop.addFavorite", treeMap);
			Result<Object> result = ResultParser.parseResult(json);
			return result;
		}

		/**
		 * A flag of 1 marks the item as liked, takes the new count from the server result and
		 * broadcasts an IndexEvent so lists can update. A flag of 0 shows the server's error text.
		 * Any other flag only dismisses the dialog.
		 */
		protected void onFavoriteResult(Result<Object> result) {
			loadingDialog.dismiss();
			if (result.getnFlag() == 1) {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.icon_moment_liked);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvLikeCount.setCompoundDrawables(drawable, null, null, null);
				tvLikeCount.setText(String.valueOf(result.getnGoodCount()));
				// 更新列表
				EventBus.getDefault().post(new IndexEvent(item.getnSecID()));
				new IntegrationToast2(mContext).showIntegration(1, 0);
				item.setnUserFavStatus(1);
			} else if (result.getnFlag() == 0) {
				ToastUtil.showToast(mContext, result.getStrError());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same restart pattern as sendLike, but this task asks the server to set the item's status to
	 * 2.
	 */
	private void changeStatus() {
		if (changeStatusTask != null
				&& changeStatusTask.getStatus() != AsyncTask.Status.FINISHED) {
			changeStatusTask.cancel(true);
		}
		loadingDialog.show();
		changeStatusTask = new ChangeStatusTask();
		changeStatusTask.execute();
	}

	private class ChangeStatusTask extends AsyncTask<Boolean, Void, Result<Object>> {

		@Override
		protected Result<Object> doInBackground(Boolean... params) {
			return requestChangeStatus(params);
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			onChangeStatusResult(result);
		}

		/**
		 * Runs on the background thread and posts a signed Shop.changeStatus call with nStatus
		 * fixed at 2 for the current user and item.
		 */
		protected Result<Object> requestChangeStatus(Boolean... params) {
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("nUserID", NetClient.getUserId());
			if (item != null) {
				treeMap.put("nSecID",
						String.valueOf(item.getnSecID()));
			}
			treeMap.put("nStatus",
					String.valueOf(2));
			String json = NetClient.postSignedWithParams(mContext,
					"Shop.changeStatus", treeMap);
			Result<Object> result = ResultParser.parseResult(json);
			return result;
		}

		protected void onChangeStatusResult(Result<Object> result) {
			loadingDialog.dismiss();
			if (result.getnFlag() == 1) {
				ToastUtil.showToast(
						mContext,
						mContext.getResources().getString(
								R.string.trade_off));
				tvTradeStatus.setText(R.string.trade_close);
				if (item!=null&&item.getnType() == 2) {
					ivGift.setImageResource(R.drawable.icon_gifted);
				}

				// The fragment unregisters around its own post so that its
				// onEvent(StatusChangeEvent) does not receive it. Other subscribers still get
				// status 4 for this item, and registration is restored right after.
				EventBus.getDefault().unregister(ShopDetailHeadFragment.this);
				EventBus.getDefault()
						.post(new StatusChangeEvent(
						        item.getnSecID(),
								4));
				EventBus.getDefault().register(ShopDetailHeadFragment.this);

			} else if (result.getnFlag() == 0) {
				ToastUtil.showToast(mContext, result.getStrError());
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void setListener() {
		// Confirmation action for the owner's delete dialog. After the helper reports deletion, it
		// posts ProgressEvent(100) and closes the host activity.
		onYesClick = new NormalDialog.OnYesClick() {

			@Override
			public void onClick() {
				new DeleteSecondHelper(mContext,
						new DeleteSecondHelper.DeleteSecondCallback(){
                    @Override
                    public void onDeleted() {
                        EventBus.getDefault().post(
                                new ProgressEvent(100));
                        getActivity().finish();
                    }
                }).deleteSecond(
                        item.getnSecID());
                
			}
		};
		// Cancelling the detail loading dialog, for example with back, also cancels the detail
		// request and closes the page, since nothing can be shown without the item.
		loadingDetailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (getSubcriptionTask != null
						&& getSubcriptionTask.getStatus() != AsyncTask.Status.FINISHED) {
					getSubcriptionTask.cancel(true);
				}
				getActivity().finish();
			}
		});
		// Cancelling the shared loading dialog stops only the like task. A running status change
		// continues.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (sendLikeTask != null
						&& sendLikeTask.getStatus() != AsyncTask.Status.FINISHED) {
					sendLikeTask.cancel(true);
				}
			}
		});

		// Handles the Shop.getSecDetail result. With a flag of 1, a missing item sends the user
		// back, and otherwise the views are filled. A flag of 0 shows the error. A flag of -2
		// shows the error and closes the activity. The loading dialog is dismissed on every path.
		onRequestListener = new CompleteListener() {
			@Override
			public void onComplete(Result<Object> result) {
				if (result.getnFlag() == 1) {
					item = result.getSecData();
					if (item == null) {
						loadingDetailDialog.dismiss();
						onBackPressed();
						return;
					}
					setView();
				} else if (result.getnFlag() == 0) {
					ToastUtil.showToast(mContext, result.getStrError());
				}else if(result.getnFlag()==-2){
					ToastUtil.showToast(mContext, result.getStrError());
					getActivity().finish();
				}
				loadingDetailDialog.dismiss();

			}

		};
		llUserinfo.setOnClickListener(this);
		// Likes are only sent for an item that is not yet liked. An already-liked item just shows
		// a message and sends no request.
		llytLike.setOnClickListener(new ClickGuardListener() {
			@Override
			public void onGuardedClick(View v) {
				if (item == null) {
					return;
				}
				if (item.getnUserFavStatus() == 1) {
					ToastUtil.showToast(mContext, R.string.moment_erroe_liked);
					return;
				}
				sendLike();
			}
		});

		// The owner gets a delete confirmation, which runs onYesClick when confirmed. Anyone else
		// opens a private chat with the seller, using their id and nickname.
		llytChatDelete.setOnClickListener(new ClickGuardListener() {
			@Override
			public void onGuardedClick(View v) {
				if (item == null) {
					return;
				}
				if (item != null) {
					if (String.valueOf(item.getnUserID()).equals(
							NetClient.getUserId())) {
						normalDialog.show(mContext
								.getString(R.string.if_delete_baby));
					} else {
						RongImManager manager= new RongImManager(mContext);
						manager.openPrivateChat(String.valueOf(item.getnUserID()), item.getStrNickName());

					}
				}
			}
		});

		// A non-owner gets a report dialog, and the owner closes the trade. A finished trade
		// (status 2) cannot be closed again and only shows a message.
		llytReportClose.setOnClickListener(new ClickGuardListener() {
			@Override
			public void onGuardedClick(View v) {
				if (item == null) {
					return;
				}
				if (item != null) {
					if (!String.valueOf(item.getnUserID()).equals(
							NetClient.getUserId())) {
						dialog = com.lanvinex.miracle.view.Dialog.showReportMomentDialog(mContext,
								new com.lanvinex.miracle.view.Dialog.DialogReportClickListener() {
									@Override
									public void report(String type) {
										// The reason is read from the dialog's report view before
										// it is dismissed. The report is then sent with the chosen
										// type.
										View view = com.lanvinex.miracle.view.Dialog.getReportView();
										EditText etReason = (EditText) view
												.findViewById(R.id.et_report);
										String reason = etReason.getText()
												.toString().trim();
										dialog.dismiss();
										new SecondReportHelper(mContext, item.getnSecID()).report(type,
												reason)
												;

									}
								});
					} else {
						if (item.getnStatus()== 2) {
							ToastUtil
									.showToast(mContext, mContext.getString(R.string.close_trade));;
							return;
						}
						changeStatus();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Opens SubActivity for the seller's profile, passing FragmentID 44 together with the
		// seller's id and name when the item is known.
		if (viewId == R.id.ll_user_info) {

			Intent intent = new Intent();
			intent.setClass(mContext, SubActivity.class);
			Bundle bundle = new Bundle();
			if (item!=null) {
				bundle.putInt("rcuserid", item.getnUserID());
				bundle.putString("rcname",item.getStrNickName());
			}
			
			bundle.putInt("FragmentID", 44);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Stores the first fix into the shared static coordinates and stops listening right away, so
	 * later fixes are not recorded.
	 */
	private void getLocation() {
		mLocationUtil = LocationHelper.getInstance();
		mLocationUtil.startLocation(mContext, new LocationCallback() {

			@Override
			public void onLocation(BDLocation location) {
				nLatitude = location.getLatitude();
				nLongitude = location.getLongitude();
				mLocationUtil.stopLocation();
			}
		});
	}

}
