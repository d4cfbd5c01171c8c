/*
 * Shows one club activity's details, its status, the user's join state and a pull-down refresh.
 * The activity comes from the DATA_KEY argument, either as a full UnionActivity or as an ID that
 * fetchActivity requests through Organization.getActivityInfo. showActivity fills every view from
 * the activity field, and updateVoteState sets the join button from the join state. Click handlers
 * open the photo viewer, the organization screen and the share dialog, or send a join request
 * through Organization.activityApply. ShareClickListener then passes the activity's name, photo
 * and a built link to the shared ShareBuilder.
 */
package com.lanvinex.miracle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.IdNamePair;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.MyAsyncTask.RequestType;
import com.lanvinex.miracle.share.ShareBuilder;
import com.lanvinex.miracle.share.ShareBuilderProvider;
import com.lanvinex.miracle.util.DateFormatUtil;
import com.lanvinex.miracle.util.DisplayOptions;
import com.lanvinex.miracle.util.ImageLoadListener;
import com.lanvinex.miracle.view.ListDialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.PullToRefreshView;
import com.lanvinex.miracle.view.ShareDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class UnionActivityDetailFragment extends AbstractFragment implements PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Argument key read in createView. The value may be a whole UnionActivity, which is shown at
	 * once, or an activity ID, which is fetched instead.
	 */
	public static final String DATA_KEY = "data";

	PullToRefreshView refreshView;
	/**
	 * Stays null when the arguments carried only an ID, so each click handler and the header
	 * refresh check it before use.
	 */
	UnionActivity activity;
	LoadingDialog loadingDialog;
	private TextView voteButton;
	private ShareDialog shareDialog;
	private ListDialog listDialog;
	private View.OnClickListener shareClickListener = new ShareClickListener();
	/**
	 * Obtained once and reused for all four share targets. Each branch of ShareClickListener sets
	 * its fields again before calling share.
	 */
	private ShareBuilder shareBuilder = ShareBuilderProvider.getInstance();

	/**
	 * The bundle should carry DATA_KEY. Without a value there, createView neither shows nor
	 * fetches anything.
	 */
	public static UnionActivityDetailFragment newInstance(Bundle bundle) {
		UnionActivityDetailFragment fragment = new UnionActivityDetailFragment();

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.union_activity_detail_fragment, container, false);

		refreshView = (PullToRefreshView) rootView.findViewById(R.id.p2rv_union_activity_detail);
		// The detail screen has a single page, so pull-up loading is switched off and only the
		// header refresh is used.
		refreshView.setEnablePullLoadMoreDataStatus(false);
		voteButton = (TextView) rootView.findViewById(R.id.tv_vote);

		((TextView) rootView.findViewById(R.id.actionbar_back_tv_title)).setText(R.string.union_activity_detail);

		shareDialog = new ShareDialog(getActivity(), shareClickListener);
		loadingDialog = new LoadingDialog(getActivity());

		// A value that is not a UnionActivity is cast to Integer, so callers must store either a
		// UnionActivity or an int under DATA_KEY; any other type throws ClassCastException.
		Serializable dataObject = arguments.getSerializable(DATA_KEY);
		if (dataObject != null) {
			if (dataObject instanceof UnionActivity) {
				activity = (UnionActivity) dataObject;

				showActivity();
			} else {
				fetchActivity((Integer) dataObject);
			}
		}

		return rootView;
	}

	/** 显示社团活动详细 */
	final void showActivity() {
		// 加载图片
		View gifLoading = rootView.findViewById(R.id.gif_un_ac_detail_load);
		ImageView actPhoto = (ImageView) rootView.findViewById(R.id.img_un_ac_detail_pic);
		ImageView orgPhoto = (ImageView) rootView.findViewById(R.id.img_tp_photo);

		// Clearing the old bitmap and showing the loading indicator before the new load keeps the
		// previous picture from staying on screen after a refresh.
		actPhoto.setImageBitmap(null);
		gifLoading.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(activity.getStrOrganizationPhoto(), orgPhoto,
				DisplayOptions.getDefaultOptions());
		ImageLoader.getInstance()
				.displayImage(activity.getStrActivityPhoto(), actPhoto, DisplayOptions.getActivityOptions(),
						new ImageLoadListener(context, false, gifLoading));

		// 显示活动信息
		TextView strAName = (TextView) rootView.findViewById(R.id.tv_un_ac_detail_title);
		TextView strOName = (TextView) rootView.findViewById(R.id.tv_tp_name);

		TextView dTime = (TextView) rootView.findViewById(R.id.tv_tp_time);

		TextView agency = (TextView) rootView.findViewById(R.id.tv_sub_name);
		TextView time = (TextView) rootView.findViewById(R.id.tv_union_ac_time);
		TextView content = (TextView) rootView.findViewById(R.id.tv_union_ac_content);
		TextView address = (TextView) rootView.findViewById(R.id.tv_union_ac_place);

		// A null name gives an empty title. Otherwise the name is wrapped in hashes, so Spring
		// Fair becomes #Spring Fair#.
		strAName.setText(activity.getStrActivityName() == null ? "" : "#" + activity.getStrActivityName() + "#");
		strOName.setText(activity.getStrOrganizationName() == null ? "" : activity.getStrOrganizationName());
		agency.setText(activity.getStrAgencyName() == null ? "" : activity.getStrAgencyName());
		content.setText(activity.getStrContent() == null ? "" : activity.getStrContent());
		address.setText(activity.getStrAddress() == null ? "" : activity.getStrAddress());

		int startTime = activity.getnStartTime();
		int endTime = activity.getnEndTime();
		// Both times must be nonzero; if either is 0, the time view keeps the text it already had.
		// Otherwise it shows the start, the separator and the end on two lines, each formatted as
		// yyyy.MM.dd HH:mm.
		if (startTime != 0 && endTime != 0) {
			String strStartTime = DateFormatUtil.format(startTime, "yyyy.MM.dd HH:mm");
			String strEndTime = DateFormatUtil.format(endTime, "yyyy.MM.dd HH:mm");
			String susTime = "";
			susTime = strStartTime + " 至 " + "\n" + strEndTime;
			time.setText(susTime);
		}
		// Status values other than the three listed leave the status label unchanged.
		switch (activity.getnActivityStatus()) {
		// 2，报名中
		case 2:
			dTime.setText(getResources().getString(R.string.union_apply));
			break;
		// 4，已结束
		case 4:
			dTime.setText(getResources().getString(R.string.union_end));
			break;
		// 6，进行中
		case 6:
			dTime.setText(getResources().getString(R.string.union_ing));
			break;
		default:
			break;
		}

		updateVoteState(activity.getnJoinStatus());
	}

	/**
	 * Only join state 0 leaves the button tappable. States 1 to 4 disable it and give it a
	 * matching label, and any other value leaves both its text and its enabled state as they were.
	 */
	private void updateVoteState(int joinState) {
		switch (joinState) {
		// 0，可参加活动
		case 0:
			voteButton.setEnabled(true);
			voteButton.setText(getResources().getString(R.string.union_apply_state_ing));
			break;

		// 1，审核中
		case 1:
			voteButton.setEnabled(false);
			voteButton.setText(getResources().getString(R.string.checking));
			break;

		// 2，审核通过
		case 2:
			voteButton.setEnabled(false);
			voteButton.setText(getResources().getString(R.string.union_apply_state_passed));
			break;

		// 3， 审核不通过
		case 3:
			voteButton.setEnabled(false);
			voteButton.setText(getResources().getString(R.string.union_apply_state_no_pass));
			break;

		// 4，未报名活动
		case 4:
			voteButton.setEnabled(false);
			voteButton.setText(getResources().getString(R.string.union_apply_state_no_apply));
			break;

		default:
			break;
		}
	}

	@Override
	public void initViews() {
		rootView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
		rootView.findViewById(R.id.tv_people).setOnClickListener(this);
		rootView.findViewById(R.id.img_tp_photo).setOnClickListener(this);
		rootView.findViewById(R.id.img_un_ac_detail_pic).setOnClickListener(this);

		refreshView.setOnHeaderRefreshListener(this);
		voteButton.setOnClickListener(this);

		refreshView.autoRefresh();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.actionbar_back_bt:
			goBack();
			break;

		case R.id.img_un_ac_detail_pic:
			if (activity != null) {
				showSinglePhoto(activity.getStrActivityPhoto());
			}
			break;

		// 点击照片,跳转至该组织资料界面
		case R.id.img_tp_photo:
			if (activity == null) {
				break;
			}
			Bundle data = new Bundle();
			// The organization ID travels as an int under the key data.
			data.putInt("data", activity.getnOrganizationID());
			startFragment30(data);
			break;

		// 分享
		case R.id.tv_people:
			// The share dialog opens only once activity data exists, and is not shown again while
			// it is already up.
			if (activity != null && shareDialog != null && !shareDialog.isShowing()) {
				shareDialog.show();
			}

			break;

		// 参加
		case R.id.tv_vote:
			joinActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Re-requests the current activity by its ID. With no activity, or with an ID of 0, no
		// request is made.
		if (activity != null && activity.getnActivityID() != 0) {
			fetchActivity(activity.getnActivityID());
		}
	}

	/** 获取社团活动信息 */
	private void fetchActivity(int nActivityId) {
		MyAsyncTask networkTask = new MyAsyncTask(getActivity());
		networkTask.setCallback(new ActivityInfoCallback(this));

		// TreeMap keeps the parameters sorted by key, so nActivityID comes before nUserID.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
		params.put("nActivityID", String.valueOf(nActivityId));

		networkTask.setRequestType(RequestType.NO_ENCRYPT_PARAMS).setMethod("Organization.getActivityInfo")
				.setParams(params);

		networkTask.execute();
	}

	/** 参加活动 */
	public void joinActivity() {
		// Does nothing until activity is set. Otherwise the loading dialog appears before the
		// request is sent, and ActivityApplyCallback receives the reply.
		if (activity == null) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		MyAsyncTask networkTask = new MyAsyncTask(getActivity());
		networkTask.setCallback(new ActivityApplyCallback(this));

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
		params.put("nActivityID", String.valueOf(activity.getnActivityID()));

		networkTask.setRequestType(RequestType.NO_ENCRYPT_PARAMS).setMethod("Organization.activityApply")
				.setParams(params);
		networkTask.execute();
	}

	/** 显示更多菜单 */
	private void showMoreMenu() {
		if (listDialog == null) {
			// 活动发布者为删除菜单
			boolean isAdmin = MiracleApp.getUserId(getActivity()) == activity.getnUserID();
			List<IdNamePair> items = new ArrayList<IdNamePair>();
			int menuStringArrayId = isAdmin ? R.array.union_activity_more_item1 : R.array.union_activity_more_item2;
			List<String> menuItems = Arrays.asList(getActivity().getResources().getStringArray(menuStringArrayId));
			int[] menuItemColors = { R.color.red, R.color.text_top_gray };
			// Item i takes the color menuItemColors[i], stored as the pair's ID, so item 0 gets
			// R.color.red and item 1 gets R.color.text_top_gray. The chosen string array may
			// therefore hold at most two entries.
			for (int i = 0; i < menuItems.size(); i++) {
				IdNamePair menuItem = new IdNamePair();

				menuItem.setName(menuItems.get(i));
				menuItem.setId(getResources().getColor(menuItemColors[i]));

				items.add(menuItem);
			}

			listDialog = new ListDialog(getActivity(), items);
			listDialog.setTitle(getResources().getString(isAdmin ? R.string.delete : R.string.report));
			listDialog.setOnItemClickListener(new MoreMenuItemClickListener());
		}

		if (!listDialog.isShowing()) {
			listDialog.show();
		}
	}

	/**
	 * Every branch reads activity directly; this is reachable only because the dialog opens with a
	 * non-null activity. The RENREN and SINA branches put the built link inside the title, while
	 * the two WEIXIN branches set a separate title, content text and URL. The last buildUrl
	 * argument differs per branch and is passed as given.
	 */
	private class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 人人
			case R.id.tv_renren:
				shareBuilder
						.setTitle("我在奇骥上分享了一条精彩内容，快来围观吧！"
								+ shareBuilder.buildUrl(4,
										String.valueOf(activity.getnActivityID()), String.valueOf(MiracleApp
												.getUserId(getActivity())), "3"))
						.setImage(activity.getStrActivityPhoto()).setId(activity.getnActivityID())
						.setType(2).share(getActivity(), SHARE_MEDIA.RENREN);
				break;
			// 微信朋友圈
			case R.id.tv_wxcircle:
				shareBuilder
						.setTitle("#" + activity.getStrActivityName() + "#")
						.setContent("我在奇骥上分享了一条精彩内容，快来围观吧！")
						.setImage(activity.getStrActivityPhoto())
						.setUrl(shareBuilder.buildUrl(4,
								String.valueOf(activity.getnActivityID()),
								String.valueOf(MiracleApp.getUserId(getActivity())), "1"))
						.setId(activity.getnActivityID()).setType(2)
						.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			// 微信朋友
			case R.id.tv_wxfriend:
				shareBuilder
						.setTitle("#" + activity.getStrActivityName() + "#")
						.setContent("我在奇骥上分享了一条精彩内容，快来围观吧！")
						.setImage(activity.getStrActivityPhoto())
						.setUrl(shareBuilder.buildUrl(4,
								String.valueOf(activity.getnActivityID()),
								String.valueOf(MiracleApp.getUserId(getActivity())), "2"))
						.setId(activity.getnActivityID()).setType(2)
						.share(getActivity(), SHARE_MEDIA.WEIXIN);
				break;
			// 微博
			case R.id.tv_weibo:
				shareBuilder.setTitle("我在奇骥上分享了一条精彩内容，快来围观吧！" +
						shareBuilder.buildUrl(
								4,
								String.valueOf(activity.getnActivityID()),
								String.valueOf(MiracleApp.getUserId(getActivity())),
								"4")).
						setImage(activity.getStrActivityPhoto()).
						setId(activity.getnActivityID()).
						setType(2).
						share(getActivity(), SHARE_MEDIA.SINA);
				break;
			default:
				break;
			}
		}
	}

	/** 更多菜单项点击事件监听器 */
	private class MoreMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any item click dismisses the dialog first.
			listDialog.cancel();

			if (position == 0 && MiracleApp.getUserId(getActivity()) == activity.getnUserID()) {

			}
		}
	}

	@Override
	public void onDetach() {

		super.onDetach();
		// Drops the refresh view reference once the fragment detaches.
		refreshView = null;

	}

}
