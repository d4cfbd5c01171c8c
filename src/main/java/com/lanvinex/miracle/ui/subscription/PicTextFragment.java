/*
 * Shows one subscribed news item: a header fragment with the item itself, a paged list of its
 * comments below, and an input bar for posting a comment or a reply, optionally with a cropped
 * photo. Creating the view runs initViews and setListener, so the dialog and adapter callbacks
 * exist before initData builds the dialog and adapter from them. Arguments set nNewsID; refresh
 * and load-more call getCommentListTask, which merges server pages into listComment. Sending or
 * deleting a comment updates listComment in place and posts events on EventBus, so other screens
 * can update their counts and lists. The photo path runs camera or gallery, then crop, then a
 * cache file that sendCommentTask uploads.
 */
package com.lanvinex.miracle.ui.subscription;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.CountEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.ResultEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CommentAdapter2;
import com.lanvinex.miracle.ui.base.AgencyListCallback;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.record.RecordEditFragment;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.StatisticsHelper;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.CameraDialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;
import com.lanvinex.miracle.view.emoji.EmojiconEditText;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

//订阅的详情
public class PicTextFragment extends SubBasicFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer, AgencyListCallback {
	
	private Button btBack = null;
	private TextView tvTitle = null;
	String strPic = "";
	/**
	 * Next page to request: reset to 1 on refresh and incremented after each successful load.
	 */
	private int nPage = 1;
	private int nPageSize = AppConstants.PAGE_SIZE;
	private int nOtherUserID;
	private ListView lvSD;
	private RefreshLoadLayout p2rv;
	// 拍照文件名
	public static final String IMG_COMMENT_PHOTO = "img_comment_photo.jpg";
	/** 保存拍照图片 */
	private Bitmap stuPhotoBitmap;
	private File stuPhotoFile;
	/** 相机对话框 */
	private CameraDialog cameraDialog;
	private LoadingDialog loadingDialog;
	
	private Button btRight;
	private EmojiconEditText etComment;
	private ImageButton btComment;
	private ImageView ivCommentPic;
	private CommentAdapter2 adapterComments;
	private List<Comment> listComment;
	private String strMyNickName;
    private String strMyHeadImageUrl;
	private String strAgencyName;
    
	private boolean isCommentShow = false;
	private Comment commentSelected;
	
	private String strComment;
	private int nUserID;
	private String strOtherName;
	private Subscription item;
    private Comment selectComment=null;

    /**
     * False while a News.comment request is pending, so a second tap on send shows a wait toast
     * instead of posting again; every callback sets it back to true.
     */
    private boolean isClick=true;


	/**
	 * Added by initHead into R.id.head_frame; it is also asked to reload the item on
	 * pull-to-refresh.
	 */
	private SubscriptionHeadFragment subcriptionFragment;//详情的头部
	/**
	 * Id of the last comment in listComment, or -1 when none is known; when set it is sent as
	 * nCommentID with each list request.
	 */
	private int lastCommentId=-1;//增量需要
	public static final String NewID = "nNewID";
	/**当前资讯ID*/
	private int nNewsID;
	
	private NormalDialog normalDialog;
	
	/**
	 * Any PositionEvent posted on the default EventBus starts the header refresh; the subscription
	 * is registered in initData.
	 */
	public void onEvent(PositionEvent event){
		if (p2rv != null) {
			p2rv.headerRefreshing();
		}
	}
	
	/**
	 * The bundle must hold either a Subscription under "subcription_detail" or an int under
	 * "subcription_id"; with neither, initHead backs out of the screen.
	 */
	public static PicTextFragment getInstance(Bundle bundle){
		PicTextFragment fragment = new PicTextFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before the base call because it uses the views found in onCreateView and the
		// listeners created in setListener.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.subcription_detail_fragment, container, false);
		initViews();
		return contentView;
	}
	
	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(mContext);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		lvSD = (ListView) contentView.findViewById(R.id.lv_subcription_detail);
		
		etComment = (EmojiconEditText) contentView.findViewById(R.id.et_comment);
		btComment = (ImageButton) contentView.findViewById(R.id.bt_send_comment);
		
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_pic_text);
        
        ivCommentPic = (ImageView) contentView.findViewById(R.id.iv_comment_pic);
		setListener();
	}
	
	@Override
	public void initData() {
		 EventBus.getDefault().register(this);
		super.setPageFunction(mContext.getResources().getString(R.string.pic_text_detail_page));
		initHead();
		
		// onYesClick was assigned in setListener during onCreateView, so it is not null here.
		normalDialog = new NormalDialog(mContext,onYesClick);
		
		strMyNickName = MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName);
		strMyHeadImageUrl = MiraclePrefs.getString(mContext,R.string.NewMiracle_strPhoto);
		strAgencyName = MiraclePrefs.getString(mContext, R.string.NewMiracle_strAgencyName);
		nUserID = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID);
		tvTitle.setText(R.string.publish_pic_text_detail);
		
		listComment = new ArrayList<Comment>();
		// onClickDeleteOrReportComment, like onYesClick, is set in setListener, which ran before
		// this method.
		adapterComments = new CommentAdapter2(mContext, listComment,onClickDeleteOrReportComment);
		lvSD.setAdapter(adapterComments);
        // Starts the first load of comments through the layout's header refresh.
        p2rv.headerRefreshing();
	}
	
	private void initHead() {
		// This inflated view becomes list header 0, which is why onItemClick subtracts one from
		// the position.
		View head = LayoutInflater.from(mContext).inflate(R.layout.head, null);
		Bundle paramsBundle = new Bundle();
		Bundle bundle = getArguments();
		// The Subscription key wins when both keys are present; a full item is passed on to the
		// header fragment as is.
		if (bundle.containsKey("subcription_detail")) {
		    Object obj = bundle.getSerializable("subcription_detail");
			if (obj instanceof Subscription) {
				item = (Subscription) obj;
				nNewsID = item.getnNewsID();
				if (item != null) {
					paramsBundle.putSerializable("subcription_detail", item);
				}
			}
		} else if (bundle.containsKey("subcription_id")) {
			nNewsID = bundle.getInt("subcription_id");
			// An id of 0 is not passed on, so the header fragment gets an empty bundle in that
			// case.
			if (nNewsID != 0) {
				paramsBundle.putInt("subcription_id", nNewsID);
			}
		} else {
			onBackPressed();
			return;
		}
		// The top-bar right button is handed to the header fragment to use.
		subcriptionFragment = SubscriptionHeadFragment.getInstance(paramsBundle,btRight);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.head_frame, subcriptionFragment);
		transaction.commit();
		lvSD.addHeaderView(head);
	}

	private NormalDialog.OnYesClick onYesClick;

	
	@Override
	public void setListener() {
       
		// Deletes the comment the user confirmed; selectComment is set in onReplyClick when the
		// dialog is shown.
		onYesClick=new NormalDialog.OnYesClick() {
			@Override
			public void onClick() {
				cancelCommentTask(selectComment.getnCommentID(), selectComment.getnUserID());
				normalDialog.dismiss();
			}
		};
		
		p2rv.setOnRefreshListener(new RefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Only the Subscription argument sets item, so when the screen was opened by id
            	// alone, refresh reloads the comments but not the header.
            	if (item != null && item.getnNewsID() != -1) {
            		subcriptionFragment.getSubcriptionTask(item.getnNewsID());
				}
                getCommentListTask(false);
            }
        });

        p2rv.setOnLoadListener(new RefreshLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                getCommentListTask(true);
            }
        });
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
		
		btBack.setOnClickListener(this);
		lvSD.setOnItemClickListener(this);
		//触摸列表时隐藏键盘和评论框
		lvSD.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideRlComment();
				// Returning false lets the list still scroll and receive clicks after the input
				// bar is hidden.
				return false;
			}
		});
		
		//发送评论
		btComment.setOnClickListener(new ClickGuardListener() {

			@Override
			public void onGuardedClick(View v) {
				if (!isClick) {
					ToastUtil.showToast(mContext, mContext.getString(R.string.wait_text1));
					return;
				}
				strComment = etComment.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and is
				// not sent.
				if (strComment.equals("")) {
					ToastUtil.showToast(mContext, R.string.publish_comment_hint);
				} else{
					sendCommentTask();
				}
			}
		});
		
		onClickDeleteOrReportComment = new CommentAdapter2.OnReplyClickListener() {

			@Override
			public void onReplyClick(int postion) {
				Comment comment = listComment.get(postion);
				// The comment's author id is compared as a string with the logged-in user id; a
				// match offers deletion, anything else starts a reply.
				if (String.valueOf(comment.getnUserID()).equals(NetClient.getUserId())) {
					//弹出删除对话框
			    	normalDialog.show(mContext.getString(R.string.if_delete_comment));
					selectComment=comment;
				} else {
					commentSelected = comment;
					// A comment carrying the user's own nickname is neither deleted nor replied
					// to.
					if (commentSelected.getStrNickName().equals(strMyNickName)) {
						commentSelected = null;
						return;
					}
					etComment.setHint(mContext.getString(R.string.reply_comment) + commentSelected.getStrNickName());
					showRlComment();
				}
			}
		};
		
		ivCommentPic.setOnClickListener(this);
		
	}
	
	private CommentAdapter2.OnReplyClickListener onClickDeleteOrReportComment;// 删除
	
	// 按评论ID去重
	private ArrayList<Comment> removeDuplicte(List<Comment> comments){
		TreeSet<Comment> set = new TreeSet<Comment>(new Comparator<Comment>() {
			@Override
			public int compare(Comment o1, Comment o2) {
			    	if(o1 instanceof Comment && o2 instanceof Comment && (o1.getnCommentID() == o2.getnCommentID()))
			    			return 0;
	                else 
			    		return 1;

				}
	        });

	 HashSet<Integer> ids = new HashSet<Integer>();
	 for (Comment comment : comments) {
		 if (ids.add(comment.getnCommentID())) {
			 set.add(comment);
		 }
	 }
	 return new ArrayList<Comment>(set);
	}

    /**
     * 获取评论列表
     * @param isLoadMore
     */
	private void getCommentListTask(final boolean isLoadMore) {
		// A refresh starts again from page 1 and turns loading of more pages back on; load-more
		// keeps the current nPage.
		if (!isLoadMore) {
			nPage = 1;
			if (p2rv == null){
				return;
			}
			p2rv.setLoadDataEnable(true);
		}
		TreeMap<String, Serializable> params = new TreeMap<String,Serializable>();
		params.put("nPage", String.valueOf(nPage));
		params.put("nPageSize", String.valueOf(nPageSize));
		params.put("nNewsID", String.valueOf(nNewsID));
		// lastCommentId is sent on refresh as well as on load-more whenever a previous load has
		// set it.
		if (lastCommentId!=-1) {
			params.put("nCommentID", String.valueOf(lastCommentId));
		}
		NetClient.postAsync(mContext, "News.getCommentList", params, new HttpCallbackAdapter() {

			@Override
			public void onSuccess(Result<Object> result) {
				  // The response may arrive after onDestroy; a null context means the screen is
				  // gone and the result is dropped.
				  if(mContext==null){
					     return;
				   }
				   if(result==null){
					   return ;
				   }
					// Page 1 replaces the list; later pages are appended, and the merged list is
					// then deduplicated by comment id, since the server may return comments the
					// list already holds.
					if (nPage == 1) {
						listComment.clear();
					}
				   List<Comment> listAddComment=result.getCommentList();
				   listComment.addAll(listAddComment);
				   ArrayList<Comment> arrayList=new ArrayList<Comment>();//获得数据集
				   arrayList.addAll(listComment);
				   listComment.clear();
			       listComment.addAll(removeDuplicte(arrayList));
			       if (listComment.size()>0) {
			    	   lastCommentId=listComment.get(listComment.size()-1).getnCommentID();
				   }
				   // After a success nPage points at the next page. With a max page of 3, the
				   // third load makes nPage 4, which is above 3, so load-more is switched off.
				   nPage++;
				  if(nPage>result.getnMaxPage()){
					 p2rv.setLoadDataEnable(false);
				   }
		           adapterComments.notifyDataSetChanged();
		           p2rv.setRefreshComplete();
			}

			@Override
			public void onFailure(String strReason) {
				if (p2rv != null) {
					p2rv.setRefreshComplete();
				}
			}

			@Override
			public void onError(int nErrCode, String strErrMsg) {
				if (p2rv != null) {
					p2rv.setRefreshComplete();
				}
				   // Error code 200 is treated as having no comments: the list is emptied and
				   // lastCommentId goes back to -1.
				   if(nErrCode==200){
                       listComment.clear();
                       lastCommentId=-1;
					   adapterComments.notifyDataSetChanged();
				   }
			}
			
			@Override
			public void onFinish() {
				// Completing the refresh here as well stops the spinner whichever callback ran
				// before.
				super.onFinish();
				if (p2rv != null) {
					p2rv.setRefreshComplete();
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_subcription_detail:
			// Position 0 is the header view added in initHead; comment rows start at 1, so row 1
			// maps to listComment index 0.
			if (position == 0) {
				return;
			}
			if (listComment.size() < 1 || position == 0) {
				return;
			}
			commentSelected = listComment.get(position - 1);
			// Tapping one of the user's own comments does not start a reply.
			if (nUserID == commentSelected.getnUserID()) {
				commentSelected = null;
				return;
			}
			etComment.setHint(mContext.getString(R.string.reply_comment) + commentSelected.getStrNickName());
			showRlComment();
			break;
		}	
	}
	/**
	 * 隐藏评论框
	 */
	private void hideRlComment() {
		// Clearing commentSelected here means the next comment sent is a plain comment unless
		// another reply target is picked.
		if (isCommentShow) {
			etComment.setText("");
			KeyboardUtil.hideKeyboard(mContext, etComment);
			isCommentShow = false;
			commentSelected = null;
			etComment.setHint(R.string.publish_comment_hint);
		}
	}
	/**
	 * 显示评论框
	 */
	private void showRlComment() {
		// Only acts when the input bar is not already shown; the typed text is cleared each time
		// it opens.
		if (!isCommentShow) {
			etComment.setText("");
			//绑定Edittext
			KeyboardUtil.showKeyboard(mContext, etComment,getActivity());
			isCommentShow = true;
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		// Opens SubActivity for the user in nOtherUserID and strOtherName, with FragmentID 44
		// telling it which screen to show.
		case R.id.ll_user_info:
			Intent intent = new Intent();
			intent.setClass(mContext, SubActivity.class);
			bundle = new Bundle();
			bundle.putInt("rcuserid", nOtherUserID);
			bundle.putString("rcname", strOtherName);
			bundle.putInt("FragmentID",44);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// 评论图片：拍照或选图
		case R.id.iv_comment_pic:
			showCameraDialog();
			break;
		}
	}
	
	//删除评论
	private void cancelCommentTask(int nCommentID, int nUserID) {
		loadingDialog.show();
		TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
		params.put("nUserID", String.valueOf(nUserID));
		params.put("nCommentID", String.valueOf(nCommentID));

		NetClient.postAsync(mContext, "News.deleteComment", params,
				new HttpCallbackAdapter() {

					@Override
					public void onSuccess(Result<Object> result) {
						if(mContext==null){
							return;
						}
						if(result==null){
							return;
						}
						loadingDialog.cancel();
						// The server has removed the comment, so the local copy is dropped without
						// reloading the list.
						cancelCommentList(nCommentID);
						ToastUtil.showToast(mContext, R.string.publish_delete_success);
					}

					@Override
					public void onFailure(String strReason) {
						if (loadingDialog != null) {
							loadingDialog.cancel();
						}
						if (mContext == null) {
							return;
						} else {
							ToastUtil.showToast(mContext, strReason);
						}
					}

					@Override
					public void onError(int nErrCode, String strErrMsg) {
						if (loadingDialog != null) {
							loadingDialog.cancel();
						}
					}
				});
	}
	
	/**
	 * Removes only the first entry with this id and stops. Before removing it, it marks the
	 * comment deleted and posts a ResultEvent, so listeners for this news id can drop it too.
	 */
	private void cancelCommentList(int commentId){
		if (listComment != null && listComment.size() > 0) {
		for (int i = 0; i < listComment.size(); i++) {
			if(listComment.get(i).getnCommentID() != commentId){
				continue;
			}else{
				Comment comment = listComment.get(i);
				comment.setDelete(true);
				EventBus.getDefault().post(new ResultEvent(nNewsID, comment));
				listComment.remove(i);
				break;
			}
		}
		adapterComments.notifyDataSetChanged();
		}
	}
	/**发送评论*/
	private void sendCommentTask() {
		TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();

		// A reply sends nIsReply 1 together with the target's comment id; a plain comment sends 0
		// and no nReplyID.
		if (commentSelected != null) {
			params.put("nIsReply", String.valueOf(1));//是否是回复
			params.put("nReplyID", String.valueOf(commentSelected.getnCommentID()));
		} else {
			params.put("nIsReply", String.valueOf(0));
		}

		params.put("nUserID", NetClient.getUserId());
		params.put("strContent", strComment);
		params.put("nNewsID", String.valueOf(nNewsID));
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		isClick=false;
		
		// A photo is attached only while a cropped bitmap is held and its cache file exists;
		// handlePicture writes that file under the same name.
		if (stuPhotoBitmap != null) {
		    String strPath = StoragePaths.getCachePath(mContext) + IMG_COMMENT_PHOTO;
			File file = new File(strPath);
			if (file != null && file.exists()) {
				params.put("file", file);
			}
		}
		NetClient.postAsync(mContext, "News.comment", params,
				new HttpCallbackAdapter() {
					@Override
					public void onSuccess(Result<Object> result) {
						// A response with an error text counts as a failed post: the text is shown
						// and the input is left as it was so the user can retry.
						if (result.getStrError() != null) {
							isClick=true;
							ToastUtil.showToast(mContext,result.getStrError());
							loadingDialog.dismiss();
							return;
						}
						isClick=true;
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog.setTextViewVisible(View.GONE);
						}
						// CountEvent lets listeners for this news id update its comment count.
						EventBus.getDefault().post(new CountEvent(nNewsID));
						// Builds the local copy from the new id and image URL the server returned;
						// this must run before hideRlComment clears commentSelected.
						commentedUpdataList(result.getnCommentID(), result.getStrCommentImageUrl());
						
						// 清空已选图片
						stuPhotoBitmap = null;
						ivCommentPic.setImageResource(R.drawable.comment_pic);
						//插入积分
						IntegrationToast2 integration2=new IntegrationToast2(mContext);
					    integration2.showIntegration(2,0);
					}

					@Override
					public void onFailure(String strReason) {
						isClick=true;
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog.setTextViewVisible(View.GONE);
						}
						ToastUtil.showToast(mContext, strReason);
					}

					@Override
					public void onError(int nErrCode, String strErrMsg) {
						isClick=true;
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog.setTextViewVisible(View.GONE);
						}
						ToastUtil.showErrorToast(mContext, mContext.getString(R.string.release_fail));
					}
					
					@Override
					public void onProgress(long current, long count) {
						   if(loadingDialog==null){
							    return;
						   }
						    // Upload percent, rounded down: 512 of 2048 bytes gives 25, shown as
						    // "25%"; at 100 the text switches to the release message while the
						    // server finishes.
						    int nProgress=(int) (current*100/count);
						   loadingDialog.setTextViewVisible(View.VISIBLE);
						   if (nProgress<100) {
							 loadingDialog.setText(String.valueOf(nProgress)+"%");
						} else{
							 loadingDialog.setText(mContext.getString(R.string.release_now));
						}
						   super.onProgress(current, count);
					}
				});
	}
	
	/**
	 * 发送评论成功后更新评论列表
	 */
	
	private void commentedUpdataList(int commentID, String commentImageUrl) {
		// Reads commentSelected before hideRlComment clears it, so the new entry keeps the reply
		// target's nickname and user id.
		etComment.setText("");
		String strNickName="";
		int nReplyUserID = 0;
		/** 1表示回复 0表示评论*/
		int nIsReply = 0;
		if (commentSelected != null) {
			strNickName = commentSelected.getStrNickName();
			nIsReply = 1;
			nReplyUserID = commentSelected.getnUserID();
		}
		  // Timestamp in whole seconds since the epoch, cut down to an int.
		  int  nTimeStamp =(int) (System.currentTimeMillis() / 1000);
		Comment comment = new Comment(commentID, nUserID,strMyNickName,strMyHeadImageUrl
				, strComment, nIsReply, nReplyUserID,strNickName, nTimeStamp, strAgencyName);
		
		comment.setStrCommentImageUrl(commentImageUrl);
		if (listComment == null) {
			listComment = new ArrayList<Comment>();
		}
		// Index 0 puts the new comment first in the list, since it is the newest.
		listComment.add(0, comment);
		EventBus.getDefault().post(new ResultEvent(nNewsID, comment));
		adapterComments.notifyDataSetChanged();
		
		// Selecting the position just past the header views scrolls to the new comment at the top
		// of the list.
		lvSD.setSelection(lvSD.getHeaderViewsCount());
		hideRlComment();
	}
	
	//Fragment返回后代码执行逻辑实现
	@Override
	public void onBackPressed() {
		// 正常基类弹出fragment处理
		super.onBackPressed();
	}

	/**
	 * 拍照/图库选择对话框的点击处理
	 */

	private class CameraDialogListener implements
			CameraDialog.OnCameraDialogClick {

		@Override
		public void onClick(CameraDialog.CameraItem item) {
			switch (item) {
			case Photo:
				doCameraGetPic();
				break;
			case Camera:
				doGalleryGetPic();
				break;
			default:
				break;
			}
			// Closes the dialog after either choice, and also for any other item.
			cameraDialog.cancel();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled camera, gallery or crop keeps any photo
		// already picked.
		if (resultCode == Activity.RESULT_OK) {
			handlePicture(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean doCameraGetPic() {
		try {
			 String strPathTemp = StoragePaths.getCachePath(mContext);
			 StatisticsHelper.trackPageJump(mContext, RecordEditFragment.class, MediaStore.class, mContext.getString(R.string.take_photos));
	            // The camera writes its full-size image straight to this cache file; after
	            // cropping, handlePicture saves the cropped bitmap over the same file.
	            stuPhotoFile = new File(strPathTemp, IMG_COMMENT_PHOTO);

	            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(stuPhotoFile));
	            // Request code 5 makes handlePicture crop this file.
	            startActivityForResult(intent, 5);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean doGalleryGetPic() {
		try {
			StatisticsHelper.trackPageJump(mContext, RecordEditFragment.class, MediaStore.class, mContext.getString(R.string.from_gallery));
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// Request code 6 makes handlePicture crop the picked image's URI.
			startActivityForResult(intent, 6);
			return true;
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(mContext, R.string.do_gallery_get_pic_fail);
			return false;
		}
	}

	@Override
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square crop (aspect 3 by 3) scaled to 300 by 300. With
		// "return-data" the bitmap comes back in the result extras under "data", handled as
		// request code 7.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 7);
	}

	private void handlePicture(int requestCode, Intent data) {
		// 拍照
		if (requestCode == 5) {
			if (stuPhotoFile != null) {
				startPhotoZoom(Uri.fromFile(stuPhotoFile));
			}
		}
		// 从图库裁剪
		if (requestCode == 6) {
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		}
		// 处理剪切结果
		if (requestCode == 7) {
			if (data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {

				// The previous cropped bitmap is recycled before it is replaced, so only one full
				// crop is held at a time.
				if (stuPhotoBitmap != null) {
					stuPhotoBitmap.recycle();
					stuPhotoBitmap = null;
				}
				stuPhotoBitmap = (Bitmap) data.getExtras().getParcelable("data");
				String strPath = StoragePaths.getCachePath(mContext);
				// Writes the crop to the cache file that sendCommentTask attaches when sending.
				BitmapUtils.saveBitmapToFile(stuPhotoBitmap, strPath + IMG_COMMENT_PHOTO);
				
				// The input bar shows a 100 by 100 copy; the full 300 by 300 crop stays in
				// stuPhotoBitmap.
				Bitmap bitmap = Bitmap.createScaledBitmap(stuPhotoBitmap, 100,
						100, false);
				ivCommentPic.setImageBitmap(bitmap);
			}
		}
	}
	
	private void showCameraDialog() {

		// The dialog and its listener are created once and then reused.
		if (cameraDialog == null) {
			cameraDialog = new CameraDialog(getActivity());
			cameraDialog.setOnCameraDialogClick(new CameraDialogListener());
		}

		if (!cameraDialog.isShowing()) {
			cameraDialog.show();
		}
	}
	
	@Override
	public void onDestroy() {
		 // Matches the registration made in initData, so no more events reach this fragment once
		 // it is destroyed.
		 EventBus.getDefault().unregister(this);
		if (stuPhotoBitmap != null) {
           stuPhotoBitmap.recycle();
           stuPhotoBitmap=null;
		}
        stuPhotoFile=null;
		cameraDialog = null;
		
		btBack = null;
		tvTitle = null;
		strPic = null;
		lvSD=null;
		p2rv=null;
		loadingDialog=null;
		btRight=null;
		etComment=null;
		btComment=null;
		ivCommentPic=null;
		adapterComments=null;
		listComment=null;
		strMyNickName=null;
		strMyHeadImageUrl=null;
		strAgencyName=null;
		commentSelected=null;
		strComment=null;
		strOtherName=null;
		item=null;
		selectComment=null;
		onClickDeleteOrReportComment=null;
        normalDialog=null;
        onYesClick=null;
		super.onDestroy();
	}
	
	public void headerRefreshing() {
		// The spinner is set in a posted task, so it starts after the layout's pending work, while
		// the comment request starts at once.
		p2rv.post(new Runnable() {
			
			@Override
			public void run() {
	            if (p2rv != null) {
	            	p2rv.setRefreshing(true);
				}
			}
		});
		getCommentListTask(false);
	}
	
}
