/*
 * Shows one project in a two-page pager, with a detail page and a voters page, plus a top-bar
 * share button and a vote button. The Project comes from the arguments and is handed to both child
 * pages. Tapping vote opens a confirm dialog, and confirming runs voteTask, whose result goes to
 * onRequestListener. A success updates the local vote state and posts a SelectionEvent, which the
 * voters page uses to add the current user. A -2 reply sets isForce and shows the dialog again, so
 * the next confirmation sends a forced vote. setListener runs from initViews before initData,
 * because the dialogs built in initData take the listeners created there.
 */
package com.lanvinex.miracle.ui.eggeche;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.DurationEvent;
import com.lanvinex.miracle.event.SelectionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.model.Project;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.eggeche.adapter.FragmentAdapter;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;
import com.lanvinex.miracle.view.ShareToFourDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ActivityDetailFragment extends SubBasicFragment implements View.OnClickListener,ViewInitializer{

	/**活动item*/
	public static final String ACTIVITY_PROJECT = "activity_project";
	private Button btBack, btRight;
	private TextView tvTitle;
	private ViewPager vp;
	private TextView tvVote/* 投票 */,tvPeople/* 参投人 */;
	private NormalDialog normalDialog;
	private LoadingDialog loadingDialog;
	private ShareToFourDialog shareToFourDialog;
	/**
	 * Index of the selected pager page. 0 is the detail page, where the people label shows the
	 * vote count; any other page shows the back-to-detail text.
	 */
	private int nVpCurrentPage = 0;
	/**
	 * Set to false when the user taps vote normally and to true after a -2 reply. voteTask reads
	 * it to send nType "1" or "0".
	 */
	private boolean isForce = false;//是否是强制投票，默认否
	private Project item;
	List<SubBasicFragment> listFg;
	FragmentAdapter adapter;
	/**
	 * Kept so that a new vote can cancel one still running, and so onDetach can cancel it.
	 */
	private MyAsyncTask voteTask;//投票task
	private ShareApi share = ShareApiImpl.create();
	/**
	 * The bundle must hold a Project under ACTIVITY_PROJECT, or setInputItem fails in initData.
	 */
	public static ActivityDetailFragment getInstance(Bundle data) {
		ActivityDetailFragment instance = new ActivityDetailFragment();
		instance.setArguments(data);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.activity_detail_fragment,
				container, false);
		// Views and listeners are set up here, before initData runs in onActivityCreated, which
		// needs them.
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
		loadingDialog=new LoadingDialog(mContext);
		btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		tvVote = (TextView) contentView.findViewById(R.id.tv_vote);
		tvPeople = (TextView) contentView.findViewById(R.id.tv_people);
		vp = (ViewPager) contentView.findViewById(R.id.vp);
		tvTitle.setText(R.string.activity_detail);
		btRight.setText(R.string.share);
		btRight.setVisibility(View.VISIBLE);
		// Must run before initData, since NormalDialog and ShareToFourDialog are built there with
		// onYesClick and dialogClickListener, which are only assigned in setListener.
		setListener();
	}	@Override
	public void initData() {
		// When the arguments carry no Project, the fragment backs out.
		if (!setInputItem())
			onBackPressed();
		initViewPage();
		// The vote button is shown only when the project's agency ID equals the agency ID stored
		// in prefs for this user.
		int agencyId=MiraclePrefs.getInt(mContext, R.string.NewMiracle_nAgency);
		tvVote.setVisibility(item.getnAgencyID()==agencyId ? View.VISIBLE : View.GONE);
		// A vote status of 1 means the user has already voted; any other value shows the not-voted
		// text.
		tvVote.setText(item.getnUserVoteStatus()==1?R.string.activity_voted:R.string.activity_vote_no);//投票状态设置
		// true because the pager starts on page 0, the detail page.
		setTVpeopleText(true);
		normalDialog = new NormalDialog(mContext, onYesClick);
		shareToFourDialog=new ShareToFourDialog(mContext, dialogClickListener);//分享的对话框
		tvVote.setVisibility(item.getnAgencyID()==agencyId ? View.VISIBLE : View.GONE);
	}
	/**设置参投人文字*/
	private void setTVpeopleText(boolean b) {
		// true formats the count into the string, so 12 votes gives that string with "12"
		// inserted. false shows the fixed detail prompt instead.
		if (b) {
			tvPeople.setText(mContext.getResources().getString(R.string.activity_voted_count, String.valueOf(item.getnVoteCount())));
		} else {
			tvPeople.setText(R.string.activity_just_detail);
		}
	}

	private boolean setInputItem() {
		Bundle bundle = getArguments();
		// Returns true only when the key is present and holds a Project. A null or non-Project
		// value fails the instanceof check.
		if (bundle.containsKey(ACTIVITY_PROJECT)) {
			Serializable obj = bundle.getSerializable(ACTIVITY_PROJECT);
			if (obj instanceof Project) {
				item = (Project) obj;
				return true;
			}
		}
		return false;
	}

	private void initViewPage() {
		listFg = new ArrayList<SubBasicFragment>();
		// Both child pages get this same bundle holding the same Project.
		Bundle data = new Bundle();
		data.putSerializable(ACTIVITY_PROJECT, item);
		listFg.add(ActivityDetailShowFragment.getInstance(data));
		listFg.add(ActivityDetailPeopleFragment.getInstance(data));

		adapter = new FragmentAdapter(mContext, getActivity()
				.getSupportFragmentManager(), listFg);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both child fragments created while either one is
		// shown.
		vp.setOffscreenPageLimit(2);
	}

	@Override
	public void setListener() {
		onRequestListener = new CompleteListener() {

			@Override
			public void onComplete(Result<Object> result) {
				// Flag 1 is success. SelectionEvent(0) makes ActivityDetailPeopleFragment prepend
				// the current user, and DurationEvent carries the project ID. The local status
				// becomes 1 and the count goes up, for example from 12 to 13. The label is
				// refreshed with that count only while page 0 is selected.
				if (result.getnFlag()==1) {
					EventBus.getDefault().post(new SelectionEvent(0));
					ToastUtil.show(mContext, R.string.publish_vote_success);
					EventBus.getDefault().post(new DurationEvent(item.getnProjectID()));
					item.setnUserVoteStatus(1);//投票完成
					tvVote.setText(item.getnUserVoteStatus() == 1 ? R.string.activity_voted : R.string.activity_vote_no);
					int voteCount=item.getnVoteCount();
					item.setnVoteCount(++voteCount);//投票人数+1
					setTVpeopleText(nVpCurrentPage == 0);
					
				}else if(result.getnFlag()==-2){
					// A -2 reply marks the next confirmation as forced and shows the dialog again
					// with the vote_text4 prompt.
					isForce=true;
					StringBuffer voteString = new StringBuffer();
					voteString.append(mContext.getString(R.string.vote_text4)).append(item.getStrProjectName()).append("”");
					normalDialog.show(voteString.toString());//强制投票时，弹出对话框
				}else if(result.getnFlag()==0){
					// Flag 0 shows the error text from the server. Any other flag only closes the
					// loading dialog.
					ToastUtil.show(mContext, result.getStrError());
				}
				// Runs for every flag, because voteTask shows the loading dialog before each
				// request.
				loadingDialog.dismiss();
			}
		};
		// Each share target fills the single ShareApi through its chained setters and passes 3
		// plus a different last code to buildShareUrl. Facebook and both WeChat targets use
		// "#name#" text with a title and a target URL. Instagram, Twitter and Weibo instead append
		// the URL to the share_text1 text.
		dialogClickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_facebook:
					
					// For a project named Sky, the text is "#Sky#".
					share.setText(new StringBuilder("#")
					.append(item.getStrProjectName()).append("#").toString())
					.setTitle(mContext.getString(R.string.share_text1))
					.setImage(item.getStrProjectPhoto())
					.setTargetUrl(share.buildShareUrl(3, String.valueOf(item.getnProjectID()), 
							String.valueOf(MiracleApp.getUserId(getActivity())), "4"))
					.setNewsId(item.getnProjectID())
					.setClassId(1)
					.share((Activity)mContext,SHARE_MEDIA.FACEBOOK);
							
							break;
				case R.id.tv_ins:
					share.setText(mContext.getString(R.string.share_text1)+ share.buildShareUrl(3, String.valueOf(item.getnProjectID()),
							String.valueOf(MiracleApp.getUserId(getActivity())), "6"))
					.setImage(item.getStrProjectPhoto())
					.setClassId(1)
					.share((Activity)mContext,SHARE_MEDIA.INSTAGRAM);
					break;
				case R.id.tv_twitter:
					share.setText(mContext.getString(R.string.share_text1)+ share.buildShareUrl(3, String.valueOf(item.getnProjectID()),
							String.valueOf(MiracleApp.getUserId(getActivity())), "5"))
					.setImage(item.getStrProjectPhoto())
					.setClassId(1)
					.share((Activity)mContext,SHARE_MEDIA.TWITTER);
					break;
				case R.id.tv_weibo:
					share.setText(mContext.getString(R.string.share_text1)+ share.buildShareUrl(3, String.valueOf(item.getnProjectID()), 
							String.valueOf(MiracleApp.getUserId(getActivity())), "3"))
					.setImage(item.getStrProjectPhoto())
					.setNewsId(item.getnProjectID())
					.setClassId(1)
					.share(getActivity(),SHARE_MEDIA.SINA);
					break;
				case R.id.tv_wxcircle:
					share.setText(new StringBuilder("#")
					.append(item.getStrProjectName()).append("#").toString())
					.setTitle(mContext.getString(R.string.share_text1))
					.setImage(item.getStrProjectPhoto())
					.setTargetUrl(share.buildShareUrl(3, String.valueOf(item.getnProjectID()), 
							String.valueOf(MiracleApp.getUserId(getActivity())), "1"))
					.setNewsId(item.getnProjectID())
					.setClassId(1)
					.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case R.id.tv_wxfriend:
					share.setText(new StringBuilder("#")
					.append(item.getStrProjectName()).append("#").toString())
					.setTitle(mContext.getString(R.string.share_text1))
					.setImage(item.getStrProjectPhoto())
					.setTargetUrl(share.buildShareUrl(3, String.valueOf(item.getnProjectID()), 
							String.valueOf(MiracleApp.getUserId(getActivity())), "2"))
					.setNewsId(item.getnProjectID())
					.setClassId(1)
					.share(getActivity(),SHARE_MEDIA.WEIXIN);
					break;
				default:
					break;
				}
			}
		};
		// Confirming always goes through voteTask, whether the vote is normal or forced; isForce
		// decides which.
		onYesClick = new NormalDialog.OnYesClick() {

			@Override
			public void onClick() {
				voteTask();//投票
			}
		};
		btBack.setOnClickListener(this);
		tvPeople.setOnClickListener(this);
		tvVote.setOnClickListener(this);
		btRight.setOnClickListener(this);
		// Keeps nVpCurrentPage and the people label in step with swipes as well as with taps on
		// tvPeople.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				nVpCurrentPage=position;
				setTVpeopleText(nVpCurrentPage == 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_top_bar_right:
			shareToFourDialog.show();
			break;
		case R.id.tv_vote:

			// Only a status of 0 opens the confirm dialog. isForce is reset here so a -2 from an
			// earlier attempt does not force this one.
			if (item.getnUserVoteStatus() == 0) {
				isForce = false;
				StringBuffer voteString = new StringBuffer();
				voteString.append(mContext.getString(R.string.vote_text3)).append(item.getStrProjectName()).append("”");
				normalDialog.show(voteString.toString());
			} else {
				ToastUtil.show(mContext, R.string.activity_voted_error);
			}
			break;
		case R.id.tv_people:
			// Switches between the two pages: from page 0 it goes to page 1, and from any other
			// page back to 0.
			vp.setCurrentItem(nVpCurrentPage == 0 ? 1 : 0);
			break;
		}
	}

	/**投票掉接口网络请求*/
	private void voteTask(){
		// Cancels an unfinished earlier vote request so that two vote requests never run at once.
		if(voteTask != null && voteTask.getStatus() != AsyncTask.Status.FINISHED)
			voteTask.cancel(true);
		
		loadingDialog.show();
		// The loading dialog stays up until onRequestListener dismisses it.
		normalDialog.dismiss();
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("nProjectID",String.valueOf(item.getnProjectID()));
		map.put("nUserID", NetClient.getUserId());
		map.put("nActivityID",  String.valueOf(item.getnActivityID()));
		// nType is "1" for a forced vote after a -2 reply, and "0" otherwise.
		map.put("nType", (isForce?"1":"0"));
		Log.v("投票参数", map.toString());
		voteTask = new MyAsyncTask(mContext);
		voteTask.setListener(onRequestListener);
		// The request goes to the method Activity.voteActivityProject with the ENCRYPT request
		// type, and its result comes back through onRequestListener.
		voteTask.setParams(map).setRequestType(MyAsyncTask.RequestType.ENCRYPT).setMethodName("Activity.voteActivityProject");
		voteTask.execute();
	}

	private CompleteListener onRequestListener;
	private View.OnClickListener dialogClickListener;// 分享的对话框点击事件
	private NormalDialog.OnYesClick onYesClick;//投票对话框点击事件
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDetach() {
		btBack = null;
		btRight = null;
		tvTitle = null;
		vp = null;
		tvVote = null;
		tvPeople = null;
		normalDialog = null;
		loadingDialog = null;
		shareToFourDialog = null;
		item = null;
		listFg = null;
		adapter = null;
		share = null;
		onYesClick = null;
		onRequestListener = null;
		dialogClickListener = null;
		cancelTask(voteTask);
		voteTask=null;
		super.onDetach();
	}

	
}
