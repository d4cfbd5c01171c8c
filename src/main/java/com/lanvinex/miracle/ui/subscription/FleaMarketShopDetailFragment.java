/*
 * Shows one shop item's detail screen: a header sub-fragment built from the launch arguments,
 * followed by a paged, pull-to-refresh list of comments that the user can reply to, delete (own
 * comments only), post with an optional cropped photo, or share to social platforms. initViews
 * finds the views and calls setListener during onCreateView, before initData runs from
 * onActivityCreated; that order matters because initData hands the already-built onYesClick and
 * onClickReplyDeleteComment to the dialog and the adapter. Comment pages are fetched with
 * MyAsyncTask, posting goes through NetClient.postAsync, and deletion runs in an inner AsyncTask;
 * each of them updates the shared listComment and then notifies the adapter. EventBus events carry
 * comment counts and comment changes to other subscribers, and onDestroy unregisters and drops
 * most references.
 */
package com.lanvinex.miracle.ui.subscription;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.CommentCountEvent;
import com.lanvinex.miracle.event.CountEvent;
import com.lanvinex.miracle.event.ProgressEvent;
import com.lanvinex.miracle.event.TaggedEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.FleaMarketList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShopComment;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.adapter.ShopCommentAdapter;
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
import com.lanvinex.miracle.view.ShareToFourDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class FleaMarketShopDetailFragment extends SubBasicFragment
        implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener, ViewInitializer, AgencyListCallback {
    public static final String SecID = "nSecID";
    /**
     * Id of the displayed item, taken either from the passed object or from the bare id argument;
     * sent with every comment list and post request and matched against incoming
     * CommentCountEvents.
     */
    private int nSecID;
    private final String suffix = ".jpg";
    private CameraDialog cameraDialog;
    /**
     * Camera output target in the cache directory; handlePicture starts the crop for a camera
     * result only when this is non-null.
     */
    private File stuPhotoFile;
    private Button btBack = null;
    private TextView tvTitle = null;
    String strPic = "";
    private ListView lvSD;
    private ShareApi share;
    private RefreshLoadLayout p2rv;
    private LoadingDialog loadingDialog;
    private Button btRight;
    private EditText etComment;
    private ImageButton btComment;
    private ImageView ivCommentPic;
    private ShopCommentAdapter adapterComments;
    private List<ShopComment> listComment;
    private String strMyNickName;
    private String strMyHeadImageUrl;
    private String strAgencyName;
    /**
     * Comment being replied to; null means a top-level comment. sendCommentTask sends its id as
     * nParentID, and it is cleared by hideRlComment or when the user taps their own comment.
     */
    private ShopComment commentSelected;
    private String strComment;
    private String strOtherName;
    private int nUserID, nOtherUserID;
    /**
     * Next page to request, starting at 1; advanced after each successful page and reset to 1 by a
     * refresh.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;
    /**
     * True only after showRlComment opened the input for a reply; hideRlComment does nothing while
     * it is false, so a comment typed without choosing a reply target survives touches on the
     * list.
     */
    private boolean isCommentShow = false;
    private MyAsyncTask getCommentTask;
    /**
     * Full item object, set only when the arguments carried it; sharing and the comment-count
     * increment in onEvent are skipped while it is null.
     */
    private FleaMarketList item;
    /**
     * Own comment awaiting delete confirmation; onYesClick reads it when the user confirms.
     */
    private ShopComment selectComment = null;
    private ShopCommentAdapter.OnDeleteClickListener onClickReplyDeleteComment;
    private NormalDialog normalDialog;
    private DeleteCommentTask cancelCommentTask;
    private CompleteListener onRequestListener;
    private ShareToFourDialog shareToFourDialog;
    private NormalDialog.OnYesClick onYesClick;
    /**
     * False from the moment a post is sent until its success, failure or error callback runs, so
     * the send button refuses a second post meanwhile.
     */
    private boolean isClick = true;
    /**
     * Cropped photo to attach; its presence decides whether sendCommentTask uploads the cached
     * file. Recycled when replaced and in onDestroy.
     */
    private Bitmap stuPhotoBitmap;
    /**
     * One cache file name shared by the camera output, the saved crop and the upload, so each new
     * photo overwrites the previous one.
     */
    public static final String IMG_COMMENT_PHOTO = "img_comment_photo.jpg";
    /**
     * Id of the last comment in the list after a page loads; -1 until then, and once set it is
     * sent as nCommentID with every later list request, refreshes included.
     */
    private int lastCommentId = -1;

    /**
     * 根据bundle创建购物详情fragment
     */
    public static FleaMarketShopDetailFragment getInstance(Bundle bundle) {
        FleaMarketShopDetailFragment fragment = new FleaMarketShopDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Views already exist from onCreateView at this point, so initData can fill them; it runs
     * before the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.second_market_shop_detail, container, false);
        initViews();
        return contentView;
    }


    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        lvSD = (ListView) contentView.findViewById(R.id.lv_shop_detail);
        etComment = (EditText) contentView.findViewById(R.id.et_comment);
        btComment = (ImageButton) contentView.findViewById(R.id.bt_send_comment);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_shop_detail);
        ivCommentPic = (ImageView) contentView.findViewById(R.id.iv_comment_pic);

        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.baby_detail_page));
        initHead();
        // onYesClick was created by setListener during onCreateView; the dialog captures that
        // instance here.
        normalDialog = new NormalDialog(mContext, onYesClick);
        strMyNickName = MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName);
        strMyHeadImageUrl = MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto);
        strAgencyName = MiraclePrefs.getString(mContext, R.string.NewMiracle_strAgencyName);
        nUserID = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID);
        tvTitle.setText(R.string.second_market_shop_detail);
        listComment = new ArrayList<>();
        // The adapter shares listComment itself, so every change made elsewhere in this class is
        // followed by notifyDataSetChanged.
        adapterComments = new ShopCommentAdapter(mContext, listComment, onClickReplyDeleteComment);
        lvSD.setAdapter(adapterComments);
        // Shows the refresh spinner and loads the first page.
        headerRefreshing();
    }

    private void initHead() {
        View headView = LayoutInflater.from(mContext).inflate(R.layout.head, null);
        Bundle bundle = new Bundle();
        Bundle argumentBundle = this.getArguments();
        // Arguments must carry either the full item under "subcription_detail" or just its id
        // under "subcription_id"; the matching key is copied into a fresh bundle for
        // ShopDetailHeadFragment. With neither key the screen navigates back and no header is
        // added.
        if (argumentBundle.containsKey("subcription_detail")) {
            Serializable serializable = argumentBundle.getSerializable("subcription_detail");
            // A value of another type under that key leaves item null and nSecID at 0, but the
            // header fragment is still created, with an empty bundle.
            if (serializable instanceof FleaMarketList) {
                item = (FleaMarketList) serializable;
                nSecID = item.getnSecID();
                bundle.putSerializable("subcription_detail", item);
            }
        } else if (argumentBundle.containsKey("subcription_id")) {
            nSecID = argumentBundle.getInt("subcription_id");
            // An id of 0 is not forwarded, so the header fragment again gets an empty bundle.
            if (nSecID != 0) {
                bundle.putInt("subcription_id", nSecID);
            }
        } else {
            onBackPressed();
            return;
        }
        ShopDetailHeadFragment f = ShopDetailHeadFragment.getInstance(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        t.add(R.id.head_frame, f);
        t.commit();
        // The inflated head layout becomes list position 0, which is why onItemClick skips
        // position 0 and subtracts one from the others.
        lvSD.addHeaderView(headView);
    }

    @Override
    public void setListener() {
        // Registered here and unregistered in onDestroy; onEvent(CommentCountEvent) is the
        // subscriber method.
        EventBus.getDefault().register(this);
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        // Deletes the comment chosen in onDeleteClick once the user confirms in normalDialog.
        onYesClick = new NormalDialog.OnYesClick() {
            @Override
            public void onClick() {
                cancelCommentTask(selectComment.getnCommentID(), selectComment.getnUserID());
                normalDialog.dismiss();
            }
        };
        // Handles every comment-list response. Flag 1 merges the page: page 1 replaces the list,
        // later pages append, removeDuplicte drops repeated ids keeping the earlier copy,
        // lastCommentId records the last id, and nPage advances. With nMaxPage 3, after the third
        // page nPage becomes 4 and loading more is disabled. Flag -1 empties the list, and in
        // every case the refresh indicator is stopped.
        onRequestListener = new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                if (result.getnFlag() == 1) {
                    if (nPage == 1) {
                        listComment.clear();
                    }
                    listComment.addAll(result.getArrCommentList());
                    // The merged list is copied first because listComment is cleared before the
                    // deduplicated result is put back.
                    ArrayList<ShopComment> newShopCommentList = new ArrayList<>();
                    newShopCommentList.addAll(listComment);
                    listComment.clear();
                    listComment.addAll(removeDuplicte(newShopCommentList));
                    if (listComment.size() > 0) {
                        lastCommentId = listComment.get(listComment.size() - 1).getnCommentID();
                    }
                    nPage++;
                    if (nPage > result.getnMaxPage()) {
                        p2rv.setLoadDataEnable(false);
                    }
                    adapterComments.notifyDataSetChanged();
                } else if (result.getnFlag() == -1) {
                    listComment.clear();
                    adapterComments.notifyDataSetChanged();
                }

                p2rv.setRefreshComplete();
            }
        };

        // Pull-to-refresh restarts from page 1; reaching the end of the list loads the next page.
        p2rv.setOnRefreshListener(new RefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCommentListTask(false);
            }
        });
        p2rv.setOnLoadListener(new RefreshLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                getCommentListTask(true);
            }
        });

        btBack.setOnClickListener(this);
        lvSD.setOnItemClickListener(this);
        // Any touch on the list closes an open reply input; returning false lets the list still
        // scroll and deliver item clicks.
        lvSD.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideRlComment();
                return false;
            }
        });
        btComment.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                // Refused while a post is pending; input that is empty after trimming shows the
                // hint instead of sending.
                if (!isClick) {
                    ToastUtil.show(mContext, mContext.getString(R.string.wait_text1));
                    return;
                }
                strComment = etComment.getText().toString().trim();
                if (strComment == null || strComment.equals("")) {
                    ToastUtil.show(mContext, R.string.publish_comment_hint);
                } else {
                    sendCommentTask();
                }
            }
        });
        // Own comments, matched by user id against NetClient.getUserId, ask for confirmation and
        // are remembered for onYesClick. Other comments start a reply instead, unless their
        // nickname equals the user's own nickname.
        onClickReplyDeleteComment = new ShopCommentAdapter.OnDeleteClickListener() {

            @Override
            public void onDeleteClick(int position) {
                ShopComment comment = listComment.get(position);
                if (String.valueOf(comment.getnUserID()).equals(NetClient.getUserId())) {
                    normalDialog.show(mContext.getString(R.string.if_delete_comment));
                    selectComment = comment;
                } else {
                    commentSelected = comment;
                    if (commentSelected.getStrNickName().equals(strMyNickName)) {
                        commentSelected = null;
                    } else {
                        etComment.setHint(mContext.getString(R.string.reply_comment) + commentSelected.getStrNickName());
                        showRlComment();
                    }
                }
            }
        };
        ivCommentPic.setOnClickListener(this);

        btRight.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View view) {
                // Sharing needs the full item object, so it is unavailable when the screen was
                // opened with only an id.
                if (item == null)
                    return;
                shareToFourDialog.show();
            }
        });

        shareToFourDialog = new ShareToFourDialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share = ShareApiImpl.create();
                // The first picture's URL is shared as the image, or null when the item has no
                // pictures.
                String image = item.getArrPictureList() != null && item.getArrPictureList().size() > 0
                        ? item.getArrPictureList().get(0).getStrPicUrl() : null;
                // Every platform builds the same share URL from 7, the item id and the user id,
                // differing only in the last argument. WeChat and Facebook carry it as the target
                // URL with a title, while Twitter, Instagram and Weibo append it to the text.
                switch (v.getId()) {
                    case R.id.tv_wxfriend:
                        share.setText("#" + mContext.getString(R.string.baby_info) + "#")
                                .setTitle(mContext.getString(R.string.share_text1))
                                .setImage(image)
                                .setTargetUrl(share.buildShareUrl(7, String.valueOf(item.getnSecID()), String.valueOf(MiracleApp.getUserId(mContext)), "2"))
                                .setNewsId(item.getnSecID()).setClassId(5)
                                .share((Activity) mContext, SHARE_MEDIA.WEIXIN);
                        break;
                    case R.id.tv_wxcircle:
                        share.setText("#" + mContext.getString(R.string.baby_info) + "#")
                                .setTitle(mContext.getString(R.string.share_text1))
                                .setImage(image)
                                .setTargetUrl(share.buildShareUrl(7, String.valueOf(item.getnSecID()), String.valueOf(MiracleApp.getUserId(mContext)), "1"))
                                .setNewsId(item.getnSecID()).setClassId(5)
                                .share((Activity) mContext, SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case R.id.tv_facebook:
                        share.setText("#" + mContext.getString(R.string.baby_info) + "#")
                                .setTitle(mContext.getString(R.string.share_text1))
                                .setImage(image)
                                .setTargetUrl(share.buildShareUrl(7, String.valueOf(item.getnSecID()), String.valueOf(MiracleApp.getUserId(mContext)), "4"))
                                .setNewsId(item.getnSecID()).setClassId(5)
                                .share((Activity) mContext, SHARE_MEDIA.FACEBOOK);
                        break;
                    case R.id.tv_twitter:
                        share.setText(mContext.getString(R.string.share_text1) + share.buildShareUrl(7, String.valueOf(item.getnSecID()), String.valueOf(MiracleApp.getUserId(mContext)), "5"))
                                .setImage(image).setClassId(5)
                                .share((Activity) mContext, SHARE_MEDIA.TWITTER);
                        break;
                    case R.id.tv_ins:
                        share.setText(mContext.getString(R.string.share_text1) + share.buildShareUrl(7, String.valueOf(item.getnSecID()), String.valueOf(MiracleApp.getUserId(mContext)), "6"))
                                .setImage(image).setClassId(5)
                                .share((Activity) mContext, SHARE_MEDIA.INSTAGRAM);
                        break;
                    case R.id.tv_weibo:
                        share.setText(mContext.getString(R.string.share_text1) + share.buildShareUrl(7, String.valueOf(item.getnSecID()), String.valueOf(MiracleApp.getUserId(mContext)), "3"))
                                .setImage(image).setNewsId(item.getnSecID()).setClassId(5)
                                .share((Activity) mContext, SHARE_MEDIA.SINA);
                        break;
                    default:
                        break;
                }
                shareToFourDialog.dismiss();
            }
        });

    }

    /**
     * 去除List中相同的对象
     */
    private ArrayList<ShopComment> removeDuplicte(List<ShopComment> list) {
        // The HashSet keeps only the first comment seen for each id, so every comment reaching the
        // TreeSet has a new id and the comparator returns 1 for it, placing it after all existing
        // entries. The result keeps the input order: ids [5, 3, 5, 2] come out as [5, 3, 2].
        TreeSet<ShopComment> treeSet = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareById((ShopComment) o, (ShopComment) o1);
            }

            public int compareById(ShopComment s1, ShopComment s2) {
                if (s1 instanceof ShopComment && s2 instanceof ShopComment && s1.getnCommentID() == s2.getnCommentID()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        HashSet<Integer> ids = new HashSet<>();
        for (ShopComment comment : list) {
            if (ids.add(comment.getnCommentID())) {
                treeSet.add(comment);
            }
        }
        return new ArrayList<>(treeSet);
    }

    /**
     * 拉取评论内容
     *
     * @param isLoadMore 是否加载更多
     */
    private void getCommentListTask(boolean isLoadMore) {
        // A refresh resets to page 1 and re-enables loading more; a load-more request uses the
        // nPage already advanced by the last response.
        if (!isLoadMore) {
            nPage = 1;
            p2rv.setLoadDataEnable(true);
        }
        // An unfinished earlier request is cancelled before getCommentTask is replaced.
        if (getCommentTask != null && getCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
            getCommentTask.cancel(true);
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("nPage", String.valueOf(nPage));
        params.put("nPageSize", String.valueOf(nPageSize));
        params.put("nSecID", String.valueOf(nSecID));
        // nCommentID is sent only once a loaded page has set lastCommentId; a refresh does not
        // reset it.
        if (lastCommentId != -1) {
            params.put("nCommentID", String.valueOf(lastCommentId));
        }

        String path = "Shop.getCommentList";
        getCommentTask = new MyAsyncTask(mContext);
        getCommentTask.setListener(onRequestListener);
        // Sent with the ENCRYPT request type to "Shop.getCommentList"; the result arrives in
        // onRequestListener.
        getCommentTask.setParams(params).setRequestType(MyAsyncTask.RequestType.ENCRYPT).setMethodName(path);
        getCommentTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the head view; position p maps to listComment index p - 1, so tapping
        // position 3 replies to the comment at index 2. Tapping one's own comment, matched by
        // nUserID, clears the reply target instead.
        if (parent.getId() == R.id.lv_shop_detail) {
            if (position == 0)
                return;
            if (listComment.size() >= 1) {
                if (position == 0)
                    return;
                else {
                    commentSelected = listComment.get(position - 1);
                    if (nUserID == commentSelected.getnUserID()) {
                        commentSelected = null;
                    } else {
                        etComment.setHint(mContext.getString(R.string.reply_comment) + commentSelected.getStrNickName());
                        showRlComment();
                    }
                }
            }
        }
    }

    /**
     * Resets the text, keyboard, reply target and hint, but only when showRlComment opened the
     * input.
     */
    private void hideRlComment() {
        if (isCommentShow) {
            etComment.setText("");
            KeyboardUtil.hideSoftInput(mContext, etComment);
            isCommentShow = false;
            commentSelected = null;
            etComment.setHint(R.string.publish_comment_hint);
        }
    }

    /**
     * Clears any draft and opens the keyboard; callers set the reply target and hint beforehand.
     */
    private void showRlComment() {
        if (!isCommentShow) {
            etComment.setText("");
            KeyboardUtil.showSoftInput(mContext, etComment, getActivity());
            isCommentShow = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.ll_user_info:// 用户信息
                // Opens SubActivity with the other user's id and name, plus a FragmentID value, in
                // the extras.
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("rcuserid", nOtherUserID);
                bundle.putString("rcname", strOtherName);
                bundle.putInt("FragmentID", 44);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.iv_comment_pic:
                showCameraDialog();
                break;

            default:
                break;
        }

    }

    /**
     * 发送评论
     */
    private void sendCommentTask() {
        loadingDialog.show();
        TreeMap<String, Serializable> params = new TreeMap<>();
        // A reply sends the parent comment's id as nParentID; a top-level comment sends 0.
        if (commentSelected != null) {
            params.put("nParentID", String.valueOf(commentSelected.getnCommentID()));
        } else {
            params.put("nParentID", String.valueOf(0));
        }
        params.put("nUserID", NetClient.getUserId());
        params.put("nSecID", String.valueOf(nSecID));
        params.put("strContent", strComment);
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Blocks further sends until one of the callbacks below resets it.
        isClick = false;
        // The cached crop file is attached only while a cropped bitmap is held, so a file left
        // from an earlier comment is not sent again.
        if (stuPhotoBitmap != null) {
            String path = StoragePaths.getCachePath(mContext) + IMG_COMMENT_PHOTO;
            File file = new File(path);
            if (file != null && file.exists()) {
                params.put("file", file);
            }
        }
        NetClient.postAsync(mContext, "Shop.addComment", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                isClick = true;
                if (loadingDialog != null) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }
                // CountEvent is posted on every success, even when the screen is already gone.
                EventBus.getDefault().post(new CountEvent(nSecID));
                // onDestroy nulls etComment, so a response arriving after the screen closed only
                // posts the count events and skips all view updates.
                if (etComment == null) {
                    EventBus.getDefault().post(new CommentCountEvent(nSecID, 4));
                    return;
                }
                // Inserts the comment locally with the server-assigned id and image URL instead of
                // reloading the list.
                commentedUpdataList(result.getnCommentID(), result.getStrCommentImageUrl());
                stuPhotoBitmap = null;
                ivCommentPic.setImageResource(R.drawable.comment_pic);
                // EventBus delivers onEvent subscribers synchronously on the posting thread, so
                // unregistering around the post keeps this fragment's own onEvent from raising
                // item's comment count; other subscribers still receive it.
                EventBus.getDefault().unregister(FleaMarketShopDetailFragment.this);
                EventBus.getDefault().post(new CommentCountEvent(nSecID, 4));
                EventBus.getDefault().register(FleaMarketShopDetailFragment.this);

                new IntegrationToast2(mContext).showIntegration(2, 0);
            }

            @Override
            public void onFailure(String message) {
                isClick = true;
                if (loadingDialog != null) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }
                ToastUtil.show(mContext, message);
            }

            @Override
                public void onError(int errorCode, String errorMessage) {
                isClick = true;
                if (loadingDialog != null) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }
                    ToastUtil.showError(mContext, mContext.getString(R.string.release_fail));
                }

            @Override
            public void onProgress(long current, long total) {
                if(loadingDialog == null){
                    return;
                }
                // Computed in long before the cast: 512 of 2048 bytes gives 25 and shows "25%"; at
                // 100 the release_now string replaces the percentage.
                int progress = (int) (100 * current / total);
                loadingDialog.setTextViewVisible(View.VISIBLE);
                if (progress < 100) {
                    loadingDialog.setText(String.valueOf(progress) + "%");
                } else {
                    loadingDialog.setText(mContext.getString(R.string.release_now));
                }
                super.onProgress(current, total);
            }
        });
    }

    /**
     * 评论成功后更新界面
     */
    private void commentedUpdataList(int commentId, String commentImage) {
        etComment.setText("");
        String nickName = "";
        int userId = 0;
        // Reply fields come from commentSelected; a top-level comment gets an empty nickname, user
        // id 0 and reply flag 0.
        if (commentSelected != null) {
            nickName = commentSelected.getStrNickName();
            userId = commentSelected.getnUserID();
        }
        // Whole seconds since the epoch, cast to int for the ShopComment constructor.
        int dateTime = (int) (System.currentTimeMillis() / 1000);
        ShopComment newComment = new ShopComment(commentId, nUserID, strMyNickName, strMyHeadImageUrl, strComment, commentSelected != null ? 1 : 0, userId, nickName, dateTime, strAgencyName);
        newComment.setStrCommentImageUrl(commentImage);
        if (listComment == null) {
            listComment = new ArrayList<>();
        }
        // Newest comment goes to the top; the list then scrolls to index getHeaderViewsCount(),
        // the first row after the head view.
        listComment.add(0, newComment);
        // Hands the new comment, keyed by nSecID, to other subscribers.
        EventBus.getDefault().post(new TaggedEvent(nSecID, newComment));
        adapterComments.notifyDataSetChanged();
        lvSD.setSelection(lvSD.getHeaderViewsCount());
        // Must come last because hideRlComment can clear commentSelected, which the constructor
        // above still reads.
        hideRlComment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 取消评论
     *
     * @param commentId 评论ID
     * @param userId    用户ID
     */
    private void cancelCommentTask(int commentId, int userId) {
        // An unfinished delete is cancelled first; commentId and userId become params[0] and
        // params[1] of DeleteCommentTask.
        if (cancelCommentTask != null && cancelCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
            cancelCommentTask.cancel(true);
        }
        loadingDialog.show();
        cancelCommentTask = new DeleteCommentTask();
        cancelCommentTask.execute(commentId, userId);
    }

    /**
     * 从listComment中移除
     *
     * @param commentId 评论ID
     */
    private void cancelCommentList(int commentId) {
        // Only the first matching comment is removed; it is flagged deleted and posted as a
        // TaggedEvent before removal.
        if (listComment != null && listComment.size() > 0) {
            for (int i = 0; i < listComment.size(); i++) {
                if (listComment.get(i).getnCommentID() == commentId) {
                    ShopComment comment = listComment.get(i);
                    comment.setDelete(true);
                    EventBus.getDefault().post(new TaggedEvent(nSecID, comment));
                    listComment.remove(i);
                    break;
                }
            }
            adapterComments.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored; request codes 5 (camera), 6 (gallery) and 7 (crop) are
        // handled in handlePicture.
        if (resultCode == Activity.RESULT_OK) {
            handlePicture(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean doCameraGetPic() {
        try {
            //图片存储的路径及名称
            String path = StoragePaths.getCachePath(mContext);
            //开启统计
            StatisticsHelper.trackPageJump(mContext, RecordEditFragment.class, MediaStore.class, mContext.getString(R.string.take_photos));
            // The camera writes the full photo to the shared cache file and answers with request
            // code 5; any exception makes the method return false.
            stuPhotoFile = new File(path, IMG_COMMENT_PHOTO);
            //加载相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(stuPhotoFile));
            startActivityForResult(intent, 5);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean doGalleryGetPic() {
        try {
            //开启统计
            StatisticsHelper.trackPageJump(mContext, RecordEditFragment.class, MediaStore.class, mContext.getString(R.string.from_gallery));
            //加载图库
            Intent intentFromGallery = new Intent(
                    Intent.ACTION_PICK, null);

            // Gallery picks come back with request code 6; when no app handles ACTION_PICK a toast
            // is shown and false is returned.
            intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intentFromGallery, 6);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(mContext, R.string.do_gallery_get_pic_fail);
        }
        return false;
    }

    @Override
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square 300 by 300 crop returned as a bitmap in the "data"
        // extra, answered with request code 7.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, 7);
    }

    /**
     * 选择图片
     */
    private void handlePicture(int requestCode, Intent data) {

        //重新设置图片后进行裁剪
        if (requestCode == 5 && stuPhotoFile != null) {
            // Crops the file the camera wrote, because with EXTRA_OUTPUT set the camera may return
            // no data.
            startPhotoZoom(Uri.fromFile(stuPhotoFile));
        }
        // 从图片库获取
        if (requestCode == 6 && data != null) {
            startPhotoZoom(data.getData());
        }

        // 裁剪后，保存到文件中
        if (requestCode == 7 && data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
            // The previous bitmap is recycled before being replaced.
            if (stuPhotoBitmap != null) {
                stuPhotoBitmap.recycle();
                stuPhotoBitmap = null;
            }
            stuPhotoBitmap = data.getExtras().getParcelable("data");
            String path = StoragePaths.getCachePath(mContext);
            // Saved to the same cache file that sendCommentTask uploads; a 100 by 100 copy is
            // shown as the thumbnail on the picture button.
            BitmapUtils.saveBitmapToFile(stuPhotoBitmap, path + IMG_COMMENT_PHOTO);
            Bitmap bitmap = Bitmap.createScaledBitmap(stuPhotoBitmap, 100, 100, false);
            ivCommentPic.setImageBitmap(bitmap);
        }

    }

    /**
     * 显示选择相机对话框
     */
    private void showCameraDialog() {
        // The dialog and its listener are created once and reused.
        if (cameraDialog == null) {
            cameraDialog = new CameraDialog(getActivity());
            cameraDialog.setOnCameraDialogClick(new CameraOptionListener());
        }
        if (!cameraDialog
                .isShowing()) {
            cameraDialog.show();
        }
    }

    private class CameraOptionListener implements CameraDialog.OnCameraDialogClick {

        @Override
        public void onClick(CameraDialog.CameraItem item) {
            switch (item) {
                case Camera:
                    //调用图库
                    doGalleryGetPic();
                    break;
                case Photo:
                    //调用相机
                    doCameraGetPic();
                    break;
            }
            // The dialog closes after either choice, whether or not the picker could start.
            cameraDialog.cancel();
        }
    }

    /**
     * Runs the delete request off the main thread with (commentId, userId) and applies the result
     * on the main thread in onPostExecute.
     */
    private class DeleteCommentTask extends AsyncTask<Integer, Void, Result<Object>> {
        /**
         * Kept from doInBackground so onPostExecute knows which comment to remove from the list.
         */
        private int commentId;

        @Override
        protected Result<Object> doInBackground(Integer... params) {

            return deleteComment(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            handleDeleteResult(result);
        }

        protected Result<Object> deleteComment(Integer... params) {
            commentId = params[0];
            TreeMap<String, String> values = new TreeMap<>();
            values.put("nUserID", String.valueOf(params[1]));
            values.put("nCommentID", String.valueOf(commentId));

            String path = "Shop.deleteComment";

            // Returns the response string, which ResultParser turns into a Result.
            String result = NetClient.postSignedWithParams(mContext, path, values);
            return ResultParser.parseResult(result);
        }

        protected void handleDeleteResult(Result<Object> result) {
            loadingDialog.dismiss();
            // Flag 1 removes the comment locally, confirms with a toast and posts a ProgressEvent
            // of 100; otherwise the server's error text is shown.
            if (result.getnFlag() == 1) {
                cancelCommentList(commentId);
                ToastUtil.show(mContext, R.string.publish_delete_success);
                EventBus.getDefault().post(new ProgressEvent(100));
            } else {
                ToastUtil.show(mContext, result.getStrError());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Events for another item id, or arriving while item is null, are ignored; otherwise item's
     * comment count rises by one. This fragment's own posts do not reach here because of the
     * unregister around the post.
     */
    public void onEvent(CommentCountEvent event) {
        if (event == null) {
            return;
        }
        if (this.nSecID != event.getSecID()) {
            return;
        }
        if (this.item != null) {
            this.item.setnCommentCount(item.getnCommentCount() + 1);
        }

    }


    @Override
    public void onDestroy() {
        // After this, etComment is null, which sends a late post-success callback down its
        // early-return path.
        if (stuPhotoBitmap != null) {
            stuPhotoBitmap.recycle();
            stuPhotoBitmap = null;
        }
        EventBus.getDefault().unregister(this);
        stuPhotoFile = null;
        cameraDialog = null;
        btBack = null;
        tvTitle = null;
        strPic = null;
        lvSD = null;
        share = null;
        p2rv = null;
        loadingDialog = null;
        btRight = null;
        etComment = null;
        btComment = null;
        ivCommentPic = null;
        adapterComments = null;
        listComment = null;
        strMyNickName = null;
        strMyHeadImageUrl = null;
        strAgencyName = null;
        commentSelected = null;
        strComment = null;
        strOtherName = null;
        item = null;
        selectComment = null;
        onClickReplyDeleteComment = null;
        normalDialog = null;
        onRequestListener = null;
        shareToFourDialog = null;
        onYesClick = null;

        cancelTask(cancelCommentTask);
        cancelTask(getCommentTask);

        cancelCommentTask = null;
        getCommentTask = null;
        super.onDestroy();
    }

    public void headerRefreshing() {
        // Posting setRefreshing defers the spinner to a later turn of the main thread's queue; the
        // inner null check covers a fragment destroyed before the runnable executes.
        if (p2rv == null) {
            return;
        }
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
