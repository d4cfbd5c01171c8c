/*
 * Lists the projects of one activity, fetched page by page from the
 * "Activity.getActivityProjectList" call and shown through ProjectAdapter inside a pull-to-refresh
 * and load-more layout. The arguments carry an ActivityData under DATA and a mode under COME_TYPE,
 * either ALL or MY_SCHOOL. MY_SCHOOL adds an optional header image, its own title, a right button
 * that reopens the list in ALL mode, and an agency parameter on each request. init builds the
 * views and registers on EventBus, setOnListener wires the listeners and starts the first refresh,
 * and getProjectList and notifyDataChanged share curPage and projectList. Vote events update the
 * loaded projects in place, and onDetach unregisters and releases everything.
 */
package com.lanvinex.miracle.ui.eggeche;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.ProtocolActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.DurationEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.ActivityData;
import com.lanvinex.miracle.model.Project;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.ProjectAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.LayoutParamsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingImageView;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ProjectListFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener,
		RefreshLoadLayout.OnRefreshListener {
	
	/**
	 * The COME_TYPE value is also sent to the server as nType.
	 */
	public static final String COME_TYPE ="come_type"; //我的活动 全部活动
	public static final int ALL =2;
	public static final int MY_SCHOOL =3;

	public static final String DATA ="data"; //传递的参数

	/**
	 * Sent as nPageSize with every request.
	 */
	private final int PAGE_SIZE = 10;

	/**
	 * Page numbers start at 1; a refresh resets to 1, a load-more advances it, and a failed
	 * load-more steps it back.
	 */
	private int curPage = 1;

	private RefreshLoadLayout p2rvProject;
	private ListView lvProject;

	private MyAsyncTask asyncTask;
	private ProjectAdapter projectAdapter;

	private List<Project> projectList = new ArrayList<Project>();
	private ActivityData activityData;
	/**
	 * Delivered by EventBus after the registration in init. The project whose id matches the event
	 * gets status 1 and one more vote; every other loaded project is reset to status 0, then the
	 * list is redrawn. A null event changes nothing.
	 */
	public void onEvent(DurationEvent event) {
		if (event != null) {
			for (Project project : projectList) {
				if (event.getProjectId() == project.getnProjectID()) {
					project.setnUserVoteStatus(1);
					project.setnVoteCount(project.getnVoteCount() + 1);
				} else {
					project.setnUserVoteStatus(0);
				}
			}
			projectAdapter.notifyDataSetChanged();
		}
	}

	public static ProjectListFragment getInstance(Bundle bundle) {
		ProjectListFragment fragment = new ProjectListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.my_involved_fragment,
				container, false);
		p2rvProject = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_my_involved);
		lvProject = (ListView) contentView.findViewById(R.id.lv_my_involved);
		lvProject.setBackgroundColor(mContext.getResources().getColor(R.color.bg));
		lvProject.setDividerHeight(30);
		Bundle bundle = getArguments();

		Serializable data = bundle.getSerializable(DATA);
		// The instanceof test also rejects null, so activityData is set only for a real
		// ActivityData.
		if(data != null && data instanceof ActivityData){
			activityData = (ActivityData) data;

			if(bundle.getInt(COME_TYPE)==MY_SCHOOL){
                int bigPhotoWidth = activityData.getnBigPhotoWidth();
                int bigPhotoHeight = activityData.getnBigPhotoheight();
                // A value of -1 in either dimension means no header image. The float casts keep
                // the ratio fractional: height 400 and width 800 give 0.5, whereas integer
                // division would give 0.
                if(bigPhotoHeight!=-1&&bigPhotoWidth!=-1){
                    LoadingImageView loadingImageView = new LoadingImageView(getActivity());
                    loadingImageView.setLoadingLayoutParam(LayoutParamsUtil.getInstance()
                            .createLayoutParams(LinearLayout.LayoutParams.class,
                                    (float)bigPhotoHeight/(float)bigPhotoWidth));
                    loadingImageView.displayImage(
                            activityData.getStrActivityBigPhoto());
                    // Adding a header shifts every list position by one, which onItemClick undoes.
                    lvProject.addHeaderView(loadingImageView);
                }
			}
			TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
			tvTitle.setText(
					getArguments().getInt(COME_TYPE)==MY_SCHOOL?R.string.activity_my_school
					:R.string.activity_all);

			if(getArguments().getInt(COME_TYPE)==MY_SCHOOL){
				Button rightBtn  =(Button) contentView.findViewById(R.id.bt_top_bar_right);

				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(mContext.getString(R.string.all_project));
			}
		}

		// The adapter gets the same list object, so changes made to projectList show after the
		// adapter is notified.
		projectAdapter = new ProjectAdapter(getActivity(), projectList);
		lvProject.setAdapter(projectAdapter);

		// Paired with the unregister call in onDetach.
		EventBus.getDefault().register(this);
		return contentView;
	}

	@Override
	public void setOnListener() {
		p2rvProject.setOnLoadListener(this);
		p2rvProject.setOnRefreshListener(this);

		contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
		lvProject.setOnItemClickListener(this);

		if(getArguments().getInt(COME_TYPE)==MY_SCHOOL){
			contentView.findViewById(R.id.bt_top_bar_right).setOnClickListener(this);
		}

		p2rvProject.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rvProject));

		// The first page is requested as soon as the listeners are in place.
		headerRefreshing();

	}
	public void headerRefreshing() {
		// Posted so that the refresh indicator is switched on once the layout is ready, while the
		// request itself starts at once.
		p2rvProject.post(new Runnable() {
			@Override
			public void run() {
				p2rvProject.setRefreshing(true);
			}
		});
		getProjectList(false);
	}
	@Override
	public void onRefresh() {
		getProjectList(false);
	}

	@Override
	public void onLoad() {
		getProjectList(true);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_top_bar_right:
            // Reopens the list in ALL mode with the same ActivityData; the FragmentID value is
            // passed to SubActivity unchanged.
            Intent intent1 = new Intent();
            intent1.setClass(getActivity(), SubActivity.class);
            Bundle mybundle = new Bundle();
            mybundle.putInt(COME_TYPE,ALL);
            mybundle.putSerializable(DATA,activityData);
            mybundle.putInt("FragmentID", 19);
			intent1.putExtras(mybundle);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // With a header present, position 0 is the header and opens the introduction page; any
        // other position is reduced by one, so position 3 maps to projectList index 2.
        if(lvProject.getHeaderViewsCount()!=0){
            if(position==0){
                navigationToActivityIntroduce();
                return;
            }
            position--;
        }
		Project project = projectList.get(position);
		Intent intent = new Intent();
		intent.setClass(mContext, SubActivity.class);
		Bundle bundle = new Bundle();
		// Uses the same key that ActivityDetailShowFragment reads its Project from.
		bundle.putSerializable("activity_project", project);
		bundle.putInt("FragmentID", 18);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void getProjectList(final boolean loadMore) {

		// Cancels any unfinished earlier request before starting a new one, so a refresh and a
		// load-more do not run at the same time.
		if (asyncTask != null
				&& asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(true);
		}
		asyncTask = new MyAsyncTask(getActivity());
		asyncTask.setListener(new CompleteListener() {

			@Override
			public void onComplete(Result<Object> rst) {
				notifyDataChanged(rst, loadMore);
			}

		});

		// curPage is changed before the request is sent; a refresh also re-enables load-more.
		if (loadMore) {
			curPage++;
		} else {
			curPage = 1;
			p2rvProject.setLoadDataEnable(true);
		}

		// The TreeMap keeps the request parameters ordered by key name.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nActivityID", String.valueOf(activityData.getnActivityID()));
		params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
		params.put("nType", String.valueOf(getArguments().getInt(COME_TYPE)));
		if(getArguments().getInt(COME_TYPE)==MY_SCHOOL){
			params.put("nAgencyID",String.valueOf(MiracleApp.getAgency(getActivity())));
		}
        params.put("nPageSize", String.valueOf(PAGE_SIZE));
        params.put("nPage", String.valueOf(curPage));
		asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
				.setMethodName("Activity.getActivityProjectList").setParams(params);
		asyncTask.execute();
	}

	private void notifyDataChanged(Result<Object> rst, boolean loadMore) {
		int nFlag = rst.getnFlag();
		// Any flag other than 1 is a failure: the error is shown and a failed load-more rolls
		// curPage back, so if page 3 fails, curPage returns to 2 and the next load-more asks for
		// page 3 again.
		if (nFlag != 1) {
			ToastUtil.show(getActivity(), rst.getStrError());
			if (loadMore) {
				curPage--;
			}
			p2rvProject.setLoadDataEnable(true);
			p2rvProject.setRefreshComplete();
			return;
		}

		List<Project> tmpList = rst.getActivityProjectList();
		
		// A refresh replaces the list while a load-more appends to it; a null or empty page adds
		// nothing but still completes the refresh.
		if (!loadMore) {
			projectList.clear();
		}
		if (tmpList != null && !tmpList.isEmpty()) {
			projectList.addAll(tmpList);
		}
		notifyAdapter(lvProject);
		p2rvProject.setRefreshComplete();
		// Load-more stays enabled only while pages remain: with curPage 3 and nMaxPage 3 it is
		// switched off.
		p2rvProject.setLoadDataEnable(curPage < rst.getnMaxPage());
	}

    private void navigationToActivityIntroduce(){
        Intent mIntent = new Intent();
        mIntent.putExtra("protocol_type", ProtocolActivity.PROTOCOL_INTRODUCE);
        mIntent.setClass(getActivity(), ProtocolActivity.class);
        startActivity(mIntent);
    }

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
		p2rvProject = null;
		lvProject = null;
		projectAdapter = null;
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (projectList != null) {
			projectList.clear();
			projectList = null;
		}
	}
}
