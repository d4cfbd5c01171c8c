/*
 * Shows one job posting and lets the user apply to it, share it to four platforms or open the
 * company page. The job arrives either as a serialized Job under EXTRA_JOB_ITEM, shown at once by
 * initData, or as a bare EXTRA_JOB_ID. The id starts a Job.getJobInfo request whose
 * JobInfoCallback stores the job and then calls showJob. initViews, run from onCreateView, must
 * come before initData, run from onActivityCreated, because showJob writes into the views it looks
 * up. The shared job field is read by the click handlers, the share listener and SendJobCallback.
 */
package com.lanvinex.miracle.ui.job;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.share.ShareBuilder;
import com.lanvinex.miracle.share.ShareFactory;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ResponseCallback;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.base.Refreshable;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.DisplayOptions;
import com.lanvinex.miracle.util.TimeUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.ShareToFourDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.TreeMap;

/**
 * 职位详情
 */
public class JobDetailFragment extends SubBasicFragment implements
		OnClickListener, Refreshable {

	private TextView titleView, companyNameView, positionNameView, timeView,
			tradeView, areaDetailView, salaryView, educationView,
			descriptionView,demandView,otherDemandView, recruitmentView, cityView, collectView,
			sendView;
	private ImageView photoView, arrowView;

	/**
	 * Bundle key for a whole serialized Job; when present it takes priority over EXTRA_JOB_ID and
	 * no request is made.
	 */
	public static final String EXTRA_JOB_ITEM = "job_detail_item";

	/**
	 * Bundle key for a position id, read as an int only when EXTRA_JOB_ITEM is absent; it triggers
	 * the Job.getJobInfo request.
	 */
	public static final String EXTRA_JOB_ID = "job_detail_id";

	LoadingDialog loadingDialog;

	private Button backButton, shareButton;

	/**
	 * Job on screen; null until the bundle or the detail reply supplies it, so clicks that need it
	 * check for null first, and the share dialog is only opened once it is set.
	 */
	Job job;


	private LinearLayout welfareLayout, welfareSignLayout;

	private RelativeLayout enterpriseLayout, descriptionLayout, demandLayout,otherDemandLayout;
	// 异步请求
	private MyAsyncTask sendTask, detailTask;

	// 图片相关
	private ImageLoader imageLoader;

	// 分享到四个平台
	private ShareToFourDialog shareDialog;

	// dialog 点击监听
	private Dialog.DialogClickListener jobMateListener;

	/**
	 * 发送成功反馈
	 */
	private ResponseCallback sendCallback;

	private View.OnClickListener shareClickListener = new ShareClickListener();
	private ShareBuilder shareBuilder = ShareFactory.create();
	private double screenDensity = 0;

	/**
	 * The bundle becomes the fragment arguments and should carry EXTRA_JOB_ITEM or EXTRA_JOB_ID,
	 * otherwise nothing is loaded.
	 */
	public static JobDetailFragment newInstance(Bundle bundle) {
		JobDetailFragment fragment = new JobDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	// 创建View
	// ————————————————————————————————————————————————————————————————————————————————
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView must be set before initViews, which looks every view up in it; attach is
		// false so the container adds the view itself.
		contentView = inflater.inflate(R.layout.fragment_job_details,
				container, false);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		// 加载dialog
		loadingDialog = new LoadingDialog(mContext);
		// 设置标题
		titleView = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		titleView.setText(R.string.job_detail);
		backButton = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		shareButton = (Button) contentView.findViewById(R.id.bt_top_bar_right);

		companyNameView = (TextView) contentView.findViewById(R.id.tv_tp_name);
		positionNameView = (TextView) contentView.findViewById(R.id.tv_sub_name);
		timeView = (TextView) contentView.findViewById(R.id.tv_tp_time);
		tradeView = (TextView) contentView.findViewById(R.id.tv_trade);
		areaDetailView = (TextView) contentView.findViewById(R.id.tv_area_details);

		salaryView = (TextView) contentView.findViewById(R.id.tv_salary);
		educationView = (TextView) contentView.findViewById(R.id.tv_education);

		descriptionView = (TextView) contentView.findViewById(R.id.tv_job_description);
		demandView = (TextView) contentView.findViewById(R.id.tv_job_demand);
		otherDemandView = (TextView) contentView.findViewById(R.id.tv_job_other_demand);

		recruitmentView = (TextView) contentView.findViewById(R.id.tv_recruitment);

		cityView = (TextView) contentView.findViewById(R.id.tv_area_city);
		collectView = (TextView) contentView.findViewById(R.id.collect_tv);
		photoView = (ImageView) contentView.findViewById(R.id.img_tp_photo);
		arrowView = (ImageView) contentView.findViewById(R.id.icon_arrow_right);
		sendView = (TextView) contentView.findViewById(R.id.tv_send);

		enterpriseLayout = (RelativeLayout) contentView.findViewById(R.id.enterprise_sammery);

		welfareLayout = (LinearLayout) contentView.findViewById(R.id.fragment_job_details_llyt_welfare);
		welfareSignLayout = (LinearLayout) contentView.findViewById(R.id.fragment_job_details_llyt_welfare_sign);

		descriptionLayout = (RelativeLayout)contentView.findViewById(R.id.frag_job_details_description_rlly);
		demandLayout = (RelativeLayout)contentView.findViewById(R.id.frag_job_details_demand_rlly);
		otherDemandLayout = (RelativeLayout)contentView.findViewById(R.id.frag_job_details_other_demand_rlly);

		shareDialog = new ShareToFourDialog(getActivity(),
				shareClickListener);

		imageLoader = ImageLoader.getInstance();
		screenDensity = ((MiracleApp) mContext.getApplicationContext()).getScreenDensity();
		// setListener comes last because it attaches listeners to the buttons and layouts found
		// above.
		setListener();
	}

	// 请求并设置数据
	// ————————————————————————————————————————————————————————————————————————————————
	@Override
	public void initData() {
		setPageFunction(mContext.getResources().getString(R.string.job_detail) + mContext.getResources().getString(R.string.page));

		//请求数据
		boolean hasJob = loadJobFromBundle();
		// False covers both the id case, where showJob runs later from JobInfoCallback, and a
		// bundle with neither key, where the page stays empty.
		if (!hasJob) {
			return;
		}
		showJob(job);
	}

	/**
	 * 从Bundle中提取Job显示，如果存在则返回真，否则返回假；只有职位id时请求职位详情
	 * 
	 * @return 是否从Bundle中提取出了Job
	 */
	private boolean loadJobFromBundle() {
		// If the item key holds something other than a Job, the method returns false without
		// falling back to the id key.
		if (mBundle.containsKey(EXTRA_JOB_ITEM)) {
			Object obj = mBundle.getSerializable(EXTRA_JOB_ITEM);
			if (obj instanceof Job) {
				job = (Job) obj;
				return true;
			}
		} else if (mBundle.containsKey(EXTRA_JOB_ID)) {
			requestJobDetail(mBundle.getInt(EXTRA_JOB_ID));
		}
		return false;
	}

	/**
	 * 请求一条职位数据
	 * 
	 * @param nPositionID 职位id
	 */
	private void requestJobDetail(int nPositionID) {

		// An earlier detail request that is still pending or running is cancelled before a new one
		// starts, so two requests do not run together.
		if (detailTask != null && detailTask.getStatus() != AsyncTask.Status.FINISHED) {
			detailTask.cancel(true);
		}
		detailTask = new MyAsyncTask(getActivity()
				.getApplicationContext());
		detailTask.setCallback(new JobInfoCallback(this));
		// A TreeMap keeps the parameters sorted by key name, here nPositionID before nUserID.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID",
				String.valueOf(MiracleApp.getUserId(getActivity())));
		params.put("nPositionID", String.valueOf(nPositionID));
		detailTask.setParams(params)
				.setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT)
				.setMethod("Job.getJobInfo");
		detailTask.execute();
	}

	/**
	 * 显示职位 数据设置
	 * 
	 * @param job 要显示的职位
	 */
	private void showJob(Job job) {
		// Guards against a missing job and against unbound views: companyNameView is null before
		// initViews and after onDetach.
		if (null == job || null == companyNameView) {
			return;
		}
		// Company id 0 or -1 means there is no company page: the enterprise row stops taking
		// clicks and its arrow is hidden, and openEnterprise repeats this check.
		int nCompanyId = job.getnCompanyID();
		// 企业信息为空
		if (nCompanyId == -1
				|| nCompanyId == 0) {
			if (enterpriseLayout != null) {
				enterpriseLayout.setClickable(false);
			}
			if (arrowView != null) {
				arrowView.setVisibility(View.GONE);
			}
		}

		// 公司名字
		companyNameView.setText(job.getStrCompanyName());

		// 设置职业收藏
		int status = job.getnSendStatus();
		String jobCollectStatus = "";
		// Send status 0, 1 and 2 pick job_collect_no, job_sended and job_collected; any other
		// value leaves the label empty, whereas updateSendState falls back to job_collect_no.
		switch (status) {
		case 0:
			jobCollectStatus = getResources().getString(R.string.job_collect_no);
			break;
		case 1:
			jobCollectStatus = getResources().getString(R.string.job_sended);
			break;
		case 2:
			jobCollectStatus = getResources().getString(R.string.job_collected);
			break;
		}
		collectView.setText(jobCollectStatus);

		// 职位名字
		positionNameView.setText(job.getStrPositionName());
		tradeView.setText("行业：" + job.getStrTradename());

		// 地点
		String strArea = job.getStrAreaName();
		if (!TextUtils.isEmpty(strArea)) {
			// Area text is only split when it holds a double space. The city is everything before
			// the first space, and the detail starts two characters after it. For example,
			// "Shanghai  Pudong" gives index 8, city "Shanghai" and detail "Pudong". Without a
			// double space neither view is touched.
			if (strArea.contains("  ")) {
				int nSubIndex = strArea.indexOf(" ");
				cityView.setText(strArea.substring(0, nSubIndex));
				if (strArea.length() > nSubIndex + 1)
				{
					areaDetailView.setText(strArea.substring(nSubIndex + 2,
							strArea.length()));
				}
			}
		}

		// 学历
		educationView.setText(job.getStrEducaTionName());


		//描述类
		String strDescription = job.getStrDetail(); //职位描述
		String strDemand = job.getStrDemand(); //职位要求
		String strOtherRequire = job.getStrOtherRequire(); //其他要求

		// An empty or null section hides both its row and its text view; the three sections are
		// handled the same way.
		if (!TextUtils.isEmpty(strDescription)) {

			descriptionView.setText(strDescription);

		}else if(TextUtils.isEmpty(strDescription)){
			descriptionLayout.setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(strDemand)) {

			demandView.setText(strDemand);

		}
		else if(TextUtils.isEmpty(strDemand)){
			demandLayout.setVisibility(View.GONE);
			demandView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(strOtherRequire)) {

			otherDemandView.setText(strOtherRequire);
		}else if(TextUtils.isEmpty(strOtherRequire)){
			otherDemandLayout.setVisibility(View.GONE);
			otherDemandView.setVisibility(View.GONE);
		}
		// Reads the visibilities just set above, so bottom_view disappears only when all three
		// text sections are empty.
		if(descriptionLayout.getVisibility() == View.GONE&&
				demandLayout.getVisibility() == View.GONE&&otherDemandLayout.getVisibility() == View.GONE){
			contentView.findViewById(R.id.bottom_view).setVisibility(View.GONE);
		}


		// 招聘人数
		int nPeopleneed = job.getnPeopleneed();
		// A recruit count of 0 shows the job_peopleneed text instead of the number.
		String peopleNeedString = nPeopleneed == 0 ? getResources().getString(R.string.job_peopleneed): String.valueOf(job.getnPeopleneed());
		recruitmentView.setText(peopleNeedString);

		// 时间
		int now = (int) (System.currentTimeMillis() / 1000);
		// The current time is cut to whole seconds (millis / 1000) before TimeUtil.formatTime
		// compares it with nTime.
		timeView.setText(TimeUtil.formatTime(now, job.getnTime()));

		// 薪资
		String strSalary = formatSalary(job);
		salaryView.setText(strSalary);

		// 公司图片

		String strCompanyPictureUrl = job.getStrCompanyPhoto();
		imageLoader.displayImage(strCompanyPictureUrl, photoView, DisplayOptions.getDefaultOptions());



		// 设置公司优点标签;
		// 决定填充条目有几行,要判断添加的条目的总数目是否为3的倍数,不是补齐;
		LinearLayout skillButtonLayout = null;
		// The strongpoint list is read without a null check; an empty list hides the welfare sign
		// section and the loop below builds no rows.
		int skillSize = job.getArrStrongpointList().size();
		if(skillSize==0){
			welfareSignLayout.setVisibility(View.GONE);
		}
		int  skillChildSize = 0;
		// Number of blank cells needed to fill the last row of three: 4 tags give 3 - 4 % 3 = 2, 5
		// give 1, and 6 give 3, which the padding check later treats as a full row needing none.
		skillChildSize = 3 - skillSize % 3;
		// 20dip间隔,用于短技能tag左侧的间隔显示;
		int interval = DensityUtil.dip2px(mContext,20);
		int mTopButtonMargin = DensityUtil.dip2px(mContext,4);
		int mOtherButtonMargin = DensityUtil.dip2px(mContext,2);

		// Every tag gets its own cell, a horizontal layout with width 0 and weight 1, so the three
		// cells of a row share its width equally.
		for (int i = 0; i < skillSize; i++) {

			TextView skillButton = new TextView(getActivity());

			LinearLayout skillLinearLayout = new LinearLayout(getActivity());
			LayoutParams childLinearLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			LinearLayout secondLayout = new LinearLayout(getActivity());
			LayoutParams secondLayoutParams = new LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			secondLayoutParams.setMargins(12, 16, 0, 0);
			secondLayoutParams.weight = 1.0f;
			secondLayout.setGravity(Gravity.CENTER_VERTICAL);
			secondLayout.setOrientation(LinearLayout.HORIZONTAL);
			secondLayout.setLayoutParams(secondLayoutParams);

			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// 设置技能button
			skillButton.setGravity(Gravity.CENTER_VERTICAL);
			skillButton.setEllipsize(TextUtils.TruncateAt.END);
			skillButton.setMaxEms(7);
			skillButton.setTextSize(10f);
			skillButton.setTextColor(getResources().getColor(R.color.white));
			skillButton.setSingleLine();
			// Backgrounds cycle through five drawables by tag index, so the sixth tag (i = 5)
			// reuses icon_job_tv1.
			int resId;
			// 设置技能button的背景
			switch (i % 5) {
			case 0:
				resId = R.drawable.icon_job_tv1;
				break;
			case 1:
				resId = R.drawable.icon_job_tv2;
				break;
			case 2:
				resId = R.drawable.icon_job_tv3;
				break;
			case 3:
				resId = R.drawable.icon_job_tv4;
				break;
			case 4:
				resId = R.drawable.icon_job_tv5;
				break;
			default:
				resId = R.drawable.icon_job_tv1;
				break;
			}
			String text = job.getArrStrongpointList().get(i).getStrName();
			// An empty name leaves the cell blank, but the cell is still added below, so each row
			// keeps three cells.
			if (!TextUtils.isEmpty(text)) {

				skillButton.setText(text);
				// 用于按钮边缘点间距离的变换;
				buttonParams.setMargins(interval, mOtherButtonMargin, mTopButtonMargin, mOtherButtonMargin);
				skillButton.setLayoutParams(buttonParams);

				skillLinearLayout.setLayoutParams(childLinearLayoutParams);
				skillLinearLayout.addView(skillButton);
				skillLinearLayout.setBackgroundResource(resId);
				secondLayout.addView(skillLinearLayout);
			}
			// 三个一组加入线性栏目，超过3个重新创建线性栏目;
			if (i % 3 == 0) {
				// 线性子栏目;
				skillButtonLayout = new LinearLayout(getActivity());
				LayoutParams buttonLayoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				buttonLayoutParams.setMargins(20, 0, 20, 0);
				skillButtonLayout.setPadding(0, 0, 0, 18);
				skillButtonLayout.setBackgroundResource(R.color.white);
				skillButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
				skillButtonLayout.setLayoutParams(buttonLayoutParams);
				welfareLayout.addView(skillButtonLayout);
			}
			// Rows are created at i = 0, 3, 6 and so on, so skillButtonLayout is already set
			// before the first add, and each row receives three cells.
			skillButtonLayout.addView(secondLayout);

			// After the last tag, the final row is padded with blank weighted cells so its tags
			// keep the width they have in full rows; for example, 5 tags get one filler.
			if (i >= skillSize - 1 && skillChildSize != 3) {

				for (int j = 0; j < skillChildSize; j++) {
					LinearLayout supplementLayout = new LinearLayout(getActivity());
					LayoutParams supplementLayoutParams = new LayoutParams(
							0, LayoutParams.MATCH_PARENT);
					supplementLayoutParams.setMargins(12, 16, 0, 0);
					supplementLayoutParams.weight = 1.0f;
					supplementLayout.setGravity(Gravity.CENTER_VERTICAL);
					supplementLayout.setOrientation(LinearLayout.HORIZONTAL);
					supplementLayout.setLayoutParams(supplementLayoutParams);
					skillButtonLayout.addView(supplementLayout);
				}
			}

		}

	}

	/**
	 * 职位申请成功 字体设置
	 */
	private void updateSendState(int status) {
		// Status 1 also disables the send button and shows it pressed so it cannot be sent again;
		// 2 changes only the label, and any other value resets the label to job_collect_no.
		int jobCollectStatusId = R.string.job_collect_no;
		switch (status) {
		case 2:
			jobCollectStatusId = R.string.job_collected;
			break;
		case 1:
			jobCollectStatusId = R.string.job_sended;
			sendView.setText(R.string.job_sended);
			sendView.setBackgroundResource(R.drawable.bg_job_details_bt_pressed);
			sendView.setClickable(false);
			sendView.setEnabled(false);
			break;
		}
		collectView.setText(jobCollectStatusId);

	}

	// 监听事件
	// ————————————————————————————————————————————————————————————————————————————————
	@Override
	public void setListener() {
		backButton.setOnClickListener(this);

		// 右侧按钮
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);
		sendView.setOnClickListener(this);
		enterpriseLayout.setOnClickListener(this);

		// Both callbacks are built here, so sending and the job-mate dialog depend on initViews
		// having run.
		sendCallback = new SendJobCallback(this);

		jobMateListener = new JobMateDialogListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			if (job == null) {
				break;
			}
			// 是否可以申请
			if (job.getnSendStatus() == 1) {
				// Status 1 means already applied, so the tap only shows a toast.
				ToastUtil.show(mContext, R.string.job_error_sended);
				return;
			}
			String strHint = job.getStrHint();
			// Type 4 jobs with a hint first show a dialog carrying that hint, handled by
			// jobMateListener; other jobs are sent at once.
			if (job.getnType() == 4 && !TextUtils.isEmpty(strHint)) {
				Dialog.showJobMateDialog(mContext, strHint,
						jobMateListener);

			} else {
				sendJob();
			}
			break;
		case R.id.enterprise_sammery:
			// This ID is passed on unchanged as the FragmentID extra for SubActivity, together
			// with enterprise_id.
			int fragmentID = 42;
			openEnterprise(fragmentID);

			break;
		case R.id.bt_top_bar_back:
			onBackPressed();

			break;
		case R.id.bt_top_bar_right:
			// Sharing waits for a loaded job because ShareClickListener reads job without a null
			// check.
			if(job != null){
				if (shareDialog != null && !shareDialog.isShowing()) {
					shareDialog.show();
				}
			}
			break;

		}

	}

	/**
	 * 开启一个企业
	 */
	private void openEnterprise(int fragmentID) {
		if (job == null) {
			return;
		}
		int companyId = job.getnCompanyID();
		// For company id 0 or -1 there is no company page: the arrow is hidden and no activity
		// starts.
		if ( companyId == -1
				|| companyId == 0) {
			if (arrowView != null) {
				arrowView.setVisibility(View.GONE);
			}
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("FragmentID", fragmentID);
		Log.i("nCompanyID", job.getnCompanyID() + "");
		bundle.putInt("enterprise_id",
				job.getnCompanyID());
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 发送工作Job
	 */
	final void sendJob() {
		// A pending or running send is cancelled so only the newest request runs.
		if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
			sendTask.cancel(true);
		}

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID", UserSession.getUserId());
		params.put("nPositionID", String.valueOf(job.getnPositionID()));
		// The loading dialog is shown before the request and closed by SendJobCallback.success.
		loadingDialog.show();
		sendTask = new MyAsyncTask(mContext);
		sendTask.setCallback(sendCallback);

		sendTask.setParams(params)
				.setRequestType(MyAsyncTask.RequestType.JOB_ENCRYPT)
				.setMethod("Job.send");
		sendTask.execute();

	}

	// others
	// —————————————————————————————————————————————————————————————————————————————————
	@Override
	public void onDetach() {
		// Drops the view references, so a late reply stops at the null guard in showJob.
		backButton = null;
		shareButton = null;

		companyNameView = null;

		titleView = null;

		companyNameView = null;
		positionNameView = null;
		timeView = null;
		tradeView = null;
		areaDetailView = null;
		salaryView = null;

		educationView = null;
		descriptionView = null;
		otherDemandView = null;
		demandView = null;
		recruitmentView = null;
		cityView = null;
		collectView = null;
		sendView = null;
		enterpriseLayout = null;
		welfareLayout = null;
		photoView = null;

		// Only the send request is cancelled; a pending detail request can still reply, and
		// JobInfoCallback then returns because getActivity is null after detach.
		cancelTask(sendTask);
		mBundle = null;

		// ImageLoader.getInstance is the library singleton, so this empties the memory cache
		// shared by every screen using it.
		imageLoader.clearMemoryCache();
		jobMateListener = null;
		super.onDetach();
	}

	/**
	 * 根据Job格式化薪资,面议(为空或为0)时显示面议,否则返回如:5.0K-12.5K、12.5K
	 *
	 * @param job 要格式化的Job
	 * @return 格式化后字符串,面议时为getString(R.string.job_face_talk)
	 */
	private String formatSalary(Job job) {
		String strSalary = "";

		// Type 1 shows the server salary text as is, or job_face_talk when it is empty; every
		// other type is built from the min and max amounts.
		int type = job.getnType();
		if (type == 1) {
			strSalary = job.getStrSalary();
			if (TextUtils.isEmpty(strSalary)) {
				strSalary = mContext.getString(R.string.job_face_talk);
			}
		} else {
			int maxSalary = job.getMaxsalary();
			int minSalary = job.getMinsalary();
			if (maxSalary == 0 && minSalary == 0) {
				strSalary = mContext.getString(R.string.job_face_talk);
			} else {
				StringBuilder sb = new StringBuilder();
				// Each nonzero bound is added, and the dash only when both are set; for example,
				// min 5000 with max 0 gives "5.0K".
				if (minSalary != 0) {
					sb.append(formatMoney(minSalary));
				}
				if (maxSalary != 0 && minSalary != 0) {
					sb.append("-");
				}
				if (maxSalary != 0) {
					sb.append(formatMoney(maxSalary));
				}
				strSalary = sb.toString();
			}
		}
		return strSalary;
	}

	private String formatMoney(int money) {
		double mo = money;
		// Divides by 1000 and keeps one decimal: 12500 gives "12.5K"; the # pattern drops a
		// leading zero, so 500 gives ".5K".
		DecimalFormat df = new DecimalFormat("#.0");
		return df.format(mo / 1000) + "K";
	}

	/**
	 * 分享按钮点击事件
	 */
	private class ShareClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Each platform gets the position image, position id and share type 3; the last
			// buildShareLink argument, "1" to "4", tells the platforms apart.
			switch (v.getId()) {
			case R.id.tv_wxcircle: // 微信朋友圈
				shareBuilder.setTitle("#"+ job.getStrPositionName() + "#")
				.setContent("我在奇集上分享了一条精彩内容，快来围观吧！")
				.setImageUrl(job.getStrCompanyPhoto())
				.setLink(shareBuilder.buildShareLink(5, String.valueOf(job.getnPositionID()),
						String.valueOf(MiracleApp.getUserId(getActivity())),"1"))
						.setPositionId(job.getnPositionID()).setShareType(3)
						.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.tv_wxfriend:// 微信好友
				shareBuilder.setTitle("#" + job.getStrPositionName()+ "#")
				.setContent("我在奇集上分享了一条精彩内容，快来围观吧！")
				.setImageUrl(job.getStrCompanyPhoto())
				.setLink(shareBuilder.buildShareLink(5, String.valueOf(job.getnPositionID()),
						String.valueOf(MiracleApp.getUserId(getActivity())),"2"))
						.setPositionId(job.getnPositionID()).setShareType(3)
						.share(getActivity(), SHARE_MEDIA.WEIXIN);
				break;
			case R.id.tv_renren:// 人人网
				// Renren and Weibo get the message and the share link joined into the title
				// instead of separate content and link fields.
				shareBuilder.setTitle("我在奇集上分享了一条精彩内容，快来围观吧！"
						+ shareBuilder.buildShareLink(5, String.valueOf(job.getnPositionID()),
								String.valueOf(MiracleApp.getUserId(getActivity())),"3"))
								.setImageUrl(job.getStrCompanyPhoto())
								.setPositionId(job.getnPositionID()).setShareType(3)
								.share(getActivity(), SHARE_MEDIA.RENREN);
				break;
			case R.id.tv_weibo:// 微博
				shareBuilder.setTitle("我在奇集上分享了一条精彩内容，快来围观吧！"
						+ shareBuilder.buildShareLink(5, String.valueOf(job.getnPositionID()),
								String.valueOf(MiracleApp.getUserId(getActivity())),"4"))
								.setImageUrl(job.getStrCompanyPhoto())
								.setPositionId(job.getnPositionID()).setShareType(3)
								.share(getActivity(), SHARE_MEDIA.SINA);
				break;
			}
		}
	}

	/** Result of Job.getJobInfo: the job that came back (arrJobInfo) is shown. */
	static class JobInfoCallback implements com.lanvinex.miracle.nets.CompleteListener {
		private final JobDetailFragment fragment;

		JobInfoCallback(JobDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onComplete(com.lanvinex.miracle.model.Result<Object> result) {
			// A null activity means the fragment was detached before the reply, so the result is
			// dropped.
			if (result == null || fragment.getActivity() == null) {
				return;
			}
			// nFlag 1 with a job counts as success; anything else shows the server message.
			if (result.getnFlag() == 1 && result.getArrJobInfo() != null) {
				fragment.job = result.getArrJobInfo();
				fragment.showJob(fragment.job);
				// Runs after showJob so an already applied job also gets its send button disabled.
				fragment.updateSendState(fragment.job.getnSendStatus());
			} else {
				ToastUtil.show(fragment.getActivity(), result.getStrMsg());
			}
		}
	}

	/**
	 * Reply of Job.send: closes the loading dialog; on success the job is marked applied (send state
	 * 1), the lists showing it are told through DataManager and a ColorEvent; otherwise strMsg shows.
	 */
	static class SendJobCallback implements ResponseCallback {
		private final JobDetailFragment fragment;

		SendJobCallback(JobDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(String reply) {
			// loadingDialog is only null if initViews never ran, in which case the reply is
			// ignored.
			if (fragment.loadingDialog == null) {
				return;
			}
			fragment.loadingDialog.dismiss();
			com.lanvinex.miracle.model.Result<Object> result = com.lanvinex.miracle.nets.ResultParser.parseResult(reply);
			if (result.getnFlag() == 1) {
				// sendJob read job to build the request, so job was set when this send started.
				fragment.job.setnSendStatus(1);
				fragment.updateSendState(1);
				// Both notifications carry the position id and state 1, so other screens holding
				// this job can mark it applied.
				com.lanvinex.miracle.mode.DataManager.getInstance().notifyUpdate(fragment.job.getnPositionID(), 1);
				de.greenrobot.event.EventBus.getDefault().post(
						new com.lanvinex.miracle.event.ColorEvent(fragment.job.getnPositionID(), 1));
			} else {
				ToastUtil.show(fragment.getActivity(), result.getStrMsg());
			}
		}
	}
}
