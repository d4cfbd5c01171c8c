/*
 * Builds a publish screen for picture-and-text posts, votes and punch-card posts, and sends the
 * entry with an asynchronous post to NetClient. onCreateView inflates the layout and binds the
 * views. onActivityCreated then reads the publish type, adds vote rows, sets up the classify and
 * topic rows, and starts a location fix; the fix is reverse-geocoded, and the nearest point of
 * interest becomes the location text. The audience, topic, location and classify rows open
 * SubActivity for a result, and onActivityResult keeps each choice in fields. uploadPicTask checks
 * those fields and packs them into the request. Back navigation asks for confirmation while unsent
 * text or a photo exists.
 */
package com.lanvinex.miracle.ui.subscription;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.CameraActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.event.ListRefreshEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.NameHolder;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.location.GeocodeCallback;
import com.lanvinex.miracle.util.location.ReverseGeocoder;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.emoji.EmojiconEditText;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 发表
 * 
 */
public class PublishFragment extends SubBasicFragment implements View.OnClickListener,
        ViewInitializer {

    /**
     * The value stored under PUBLISH_TYPE picks the mode. initData builds a title only for codes
     * 0, 1 and 2, so PUBLISH_FLEA_MARKET ends up with an empty title followed by the page suffix.
     */
    public static final String PUBLISH_TYPE = "publish_type";
    public static final int PUBLISH_PIC_TEXT = 0;
    public static final int PUBLISH_VOTE = 1;
    // 签到
    public static final int PUBLISH_PUNCH_CARD = 2;
    // 跳蚤市场
    public static final int PUBLISH_FLEA_MARKET = 3;
    /**
     * Shows upload progress. The upload callbacks check it for null because onDetach clears it.
     */
    private LoadingDialog loadingDialog;

    // 返回按钮
    private Button btBack = null;
    // 标题
    private TextView tvTitle = null;
    // 发送 标签和按钮
    private Button btRight;
    private TextView tvRight;
    //提醒文本
    private TextView tvNotice;
    // 谁可以看
    private TextView tvAtWho;
    // 话题
    private TextView tvTopic;
    /**
     * The trimmed text of this field is the post body. uploadPicTask refuses to send when it is
     * empty.
     */
    private EmojiconEditText etShareContent;
    /**
     * Opens the camera when tapped and then shows a square preview of the captured image.
     */
    private ImageView ivShareCamera;
    // 话题 箭头
    private ImageView ivTopicArrow;
    private LinearLayout llPublishMoments;

    private RelativeLayout rlTopic;
    // 谁可以看的区域
    private RelativeLayout rlAt;
    // 话题id
    private int nTopicID = 0;

    /**
     * The vote container. initData shows it only in vote mode.
     */
    private LinearLayout llVote;
    // 单选or多选
    private LinearLayout llVoteItem;
    private RelativeLayout rlAddVote;
    /**
     * Set only when the type is PUBLISH_VOTE. It decides whether the vote rows and listET get
     * created.
     */
    private boolean isVote = false;
    // 位置的控件
    private RelativeLayout rlShowLocation;
    private TextView tvLocation;
    private LayoutInflater inflater;
    /**
     * Index of the last vote row added. It starts at -1, so the first addVoteView call makes row
     * 0.
     */
    private int nVotePosition = -1;
    /**
     * One EditText per vote row, kept in the same order as the rows on screen. It exists only in
     * vote mode.
     */
    private List<EditText> listET;
    /**
     * Filled from the audience picker result (request 8). Only strSendCircle is put into the
     * request.
     */
    private String strSendGroup;
    private String strSendCircle;
    private String strSendUser;
    private String strTopic;
    // 类型
    private int nPublishType;
    // 投票最大限制
    private int nMaxLimit;
    /**
     * Points at the cached copy written by handerPic, not at the camera's own file.
     */
    private File mPhotoFile;
    // 分类
    private TextView tvClassify;
    private RelativeLayout rlClassify;
    private TextView tvClassifyTag;
    /**
     * -1 means no classify chosen. It is set from the arguments or from the classify picker
     * (request 22), and it changes which audience screen rl_at opens.
     */
    private int classifyid = -1;
    // ui中标签类型(默认为0)
    private int nActViewType = 0;
    /**
     * Cleared once a send starts and set again by each upload callback. While it is false, tapping
     * send only shows a wait message.
     */
    private boolean isClick = true;
    /**
     * Read from the arguments under SINGLE_CLASSIFY_ID. A value other than -1 fixes the classify
     * and locks the classify and topic rows.
     */
    private long singleClassifyID = -1;
    private String singleClassifyName = "";
    /**
     * Becomes true after a successful publish, so onBackPressed leaves without the discard prompt.
     */
    private boolean flag = false;
    private ImageView ivClassifyArrow;
    /**
     * Fixed file name in the cache directory, so each new capture overwrites the previous copy.
     */
    private final String IMAGE_CAPTURE_NAME = "image_name.jpg";
    public static final String LOCATION_CACHE ="location_cache";
    public static final String BDLOCATION_CACHE ="bdlocation_cache";
    public static final String POILIST_CHCHE ="poilist_cache";
    public static final String SINGLE_CLASSIFY_ID = "SINGLE_CLASSIFY_ID";
    public static final String SINGLE_CLASSIFY_NAME = "SINGLE_CLASSIFY_NAME";
    /**
     * The latest location fix. getNearInfoFromBaidu needs it to be set before it runs.
     */
    private BDLocation mBdLocation;
    /**
     * Holds the last location fix and POI list under the cache keys. It is created in initViews,
     * before getLocation can call back.
     */
    private Map<String,Object> map;
    /**
     * Set only from the location picker result (request 20). The automatic fix changes just the
     * location text, so coordinates are sent only after the user picks a place.
     */
    private double latitude;//纬度地址
    private double longitude;//经度地址

    /**
     * The bundle should carry PUBLISH_TYPE. If it is missing, getInt returns 0 and the screen
     * opens in picture-and-text mode.
     */
    public static PublishFragment getInstance(Bundle bundle) {
        PublishFragment fragment = new PublishFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs here, after onCreateView has bound the views it changes.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.publish_fragment, container, false);
        // Views are bound before the view is returned, so every field is ready when
        // onActivityCreated calls initData.
        initViews();
        return contentView;
    }

    @Override
    public void initViews() {
        inflater = LayoutInflater.from(mContext);
        loadingDialog = new LoadingDialog(mContext);
        // 返回按钮
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        tvRight = (TextView) contentView.findViewById(R.id.tv_top_bar_right);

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
        tvLocation = (TextView)contentView.findViewById(R.id.tv_location_selected);
        rlClassify = (RelativeLayout) contentView.findViewById(R.id.rl_classify);
        tvClassify = (TextView) contentView.findViewById(R.id.tv_classify_selected);
        tvClassifyTag = (TextView) contentView.findViewById(R.id.tv_classify_show);

        // Created here so the location callback started from initData always finds the cache map.
        map = new HashMap<String, Object>();

        setListener();

    }

    /**
     * Label of the topic row. When the classify is fixed it shows the classify name.
     */
    private TextView tvTopicTag;

    @Override
    public void initData() {
        // With 13 the vote rows can go up to index 14, which is 15 rows. With 3 they stop at index
        // 4, which is 5 rows.
        nMaxLimit = MiracleApp.isInitialized() ? 13 : 3;
        nPublishType = getArguments().getInt(PUBLISH_TYPE);

        String title = "";
        switch (nPublishType) {
            case PUBLISH_PIC_TEXT:
                title = mContext.getString(R.string.publish_fa,
                        mContext.getString(R.string.publish_pic_text));
                break;
            case PUBLISH_VOTE:
                title = mContext.getString(R.string.publish_fa,
                        mContext.getString(R.string.publish_vote));
                isVote = true;
                break;
            case PUBLISH_PUNCH_CARD:
                title = mContext.getString(R.string.publish_fa, mContext.getString(R.string.publish_punch_card));
                break;
        }
        // The page name is the built title plus a fixed suffix. If the type has no case above,
        // only the suffix is used.
        setPageFunction(title + mContext.getResources().getString(R.string.page));

        llVote.setVisibility(isVote ? View.VISIBLE : View.GONE);
        if (isVote) {
            // Two rows are added at once because a vote needs at least two options. Those first
            // two rows have no delete button.
            listET = new ArrayList<EditText>();
            addVoteView();
            addVoteView();
        }
        // When a classify is supplied, the classify and topic rows get a plain white background, a
        // hidden arrow and no click listener, so the user cannot change them. In every other case
        // they become tappable below.
        if (mBundle.containsKey(SINGLE_CLASSIFY_ID)){
            singleClassifyID=mBundle.getLong(SINGLE_CLASSIFY_ID);
            // The long is narrowed to int because classifyid is later sent and passed on as an
            // int.
            classifyid = (int)singleClassifyID;
            if (classifyid!=-1){
            if (mBundle.containsKey(SINGLE_CLASSIFY_NAME)){
                tvAtWho.setText(getString(R.string.moment_open));
                singleClassifyName = mBundle.getString(SINGLE_CLASSIFY_NAME);
                tvClassifyTag.setText(TextUtils.isEmpty(singleClassifyName)?"":singleClassifyName);
                tvTopicTag.setText(TextUtils.isEmpty(singleClassifyName)?"":singleClassifyName);
                rlClassify.setBackgroundResource(R.color.white);
                rlTopic.setBackgroundResource(R.color.white);
                ivClassifyArrow.setVisibility(View.INVISIBLE);
                ivTopicArrow.setVisibility(View.INVISIBLE);
            }else{
                tvAtWho.setText(getString(R.string.moment_open));
                rlClassify.setBackgroundResource(R.color.white);
                rlTopic.setBackgroundResource(R.color.white);
                ivClassifyArrow.setVisibility(View.INVISIBLE);
                ivTopicArrow.setVisibility(View.INVISIBLE);
            }
            }else{
                nActViewType = 0;
                rlClassify.setOnClickListener(this);
                rlTopic.setOnClickListener(this);
                rlClassify.setBackgroundResource(R.drawable.selector_item_bg);
                rlTopic.setBackgroundResource(R.drawable.selector_item_bg);
                ivClassifyArrow.setVisibility(View.VISIBLE);
                ivTopicArrow.setVisibility(View.VISIBLE);
            }
        }else{
            nActViewType = 0;
            rlClassify.setOnClickListener(this);
            rlTopic.setOnClickListener(this);
            rlClassify.setBackgroundResource(R.drawable.selector_item_bg);
            rlTopic.setBackgroundResource(R.drawable.selector_item_bg);
            ivClassifyArrow.setVisibility(View.VISIBLE);
            ivTopicArrow.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);
        // Location starts on every open. The result fills only the location text, not the
        // coordinates that get sent.
        getLocation();
    }

    @Override
    public void setListener() {
        llPublishMoments.setOnClickListener(this);
        btBack.setOnClickListener(this);
        btRight.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        // 相机
        ivShareCamera.setOnClickListener(this);

        rlAt.setOnClickListener(this);

        rlAddVote.setOnClickListener(this);

        rlShowLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            // Both send controls run the same check. While an upload is running, isClick is false
            // and only a wait message is shown.
            case R.id.bt_top_bar_right:
                if (isClick) {
                    String conttent = etShareContent.getText().toString().trim();
                    uploadPicTask(conttent);
                } else {
                    String hint = mContext.getString(R.string.wait_text1);
                    ToastUtil.showText(mContext, hint);
                }
                break;
            case R.id.tv_top_bar_right:
                if (isClick) {
                    String conttent = etShareContent.getText().toString().trim();
                    uploadPicTask(conttent);
                } else {
                    String hint = mContext.getString(R.string.wait_text1);
                    ToastUtil.showText(mContext, hint);
                }
                break;
            case R.id.ll_publish_moments:
                KeyboardUtil.hideSoftInput(mContext, v);
                break;
            case R.id.iv_publish_add:
                KeyboardUtil.hideSoftInput(mContext, v);
                startCamraActivity();
                break;
            case R.id.rl_add_item:
                addVoteView();
                break;
            case R.id.rl_topic:
                Intent toTopic = new Intent();
                toTopic.setClass(mContext, SubActivity.class);
                Bundle toTopicBundle = new Bundle();
                toTopicBundle.putInt("FragmentID", 15);
                toTopic.putExtras(toTopicBundle);
                // Request 12 goes to the topic picker. onActivityResult reads select_topic_id and
                // select_topic from its result.
                startActivityForResult(toTopic, 12);
                break;
            case R.id.rl_at:
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                int index = 0;
                // With a fixed or chosen classify, the audience screen opens with fragment 80 and
                // request 24 and is given the current nActViewType. Otherwise fragment 10 opens
                // with request 8, which returns group, circle and user choices.
                if (classifyid != -1){
                    bundle.putInt(SINGLE_CLASSIFY_ID,classifyid);
                    bundle.putInt("FragmentID", 80);
                    bundle.putInt("ACT_VIEW_TYPE_KEY",nActViewType);
                    index = 24;
                }else{
                    bundle.putInt("FragmentID", 10);
                    index =8;
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, index);
                break;
            case R.id.rl_location:
                //选择位置
                Intent toLocation = new Intent();
                toLocation.setClass(mContext, SubActivity.class);
                Bundle toLocationBundle = new Bundle();
                toLocationBundle.putInt("FragmentID",40);
                toLocation.putExtras(toLocationBundle);
                // Request 20 goes to the location picker. Its result carries a place name and both
                // coordinates.
                startActivityForResult(toLocation, 20);
                break;

            case R.id.rl_classify:
                //选择分类
                Intent toClassify = new Intent();
                toClassify.setClass(mContext, SubActivity.class);
                Bundle toClassifyBundle = new Bundle();
                toClassifyBundle.putInt("FragmentID",60);
                toClassify.putExtras(toClassifyBundle);
                // Request 22 goes to the classify picker. Its result replaces classifyid and the
                // classify label.
                startActivityForResult(toClassify,22);

               break;
            default:
                break;
        }
    }

    /**
     * Appends one vote row until the index cap is reached. With nMaxLimit 3 and nVotePosition 4,
     * the check 4 >= 4 stops the call, so at most five rows exist.
     */
    private void addVoteView() {
        if (nVotePosition >= nMaxLimit + 1) {
            return;
        }
        nVotePosition += 1;
        final View itemView = inflater.inflate(R.layout.publish_select_item, null);
        final EditText et = (EditText) itemView.findViewById(R.id.et_vote);
        ImageView ivDelete = (ImageView) itemView.findViewById(R.id.iv_delect);
        listET.add(et);
        llVoteItem.addView(itemView);
        // 前两项不可删除
        if (nVotePosition > 1) {
            // Rows from index 2 on get a delete button whose listener holds its own row and
            // EditText, so removal does not depend on the position.
            ivDelete.setId(nVotePosition);
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeVoteView(itemView, et);
                }
            });
        } else {
            if (nVotePosition == 0) {
                et.setHint(R.string.publish_vote_item_hint);
            } else if (nVotePosition == 1) {
                et.setHint(R.string.publish_mush_hint);
            }
            ivDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Dropping the EditText keeps listET aligned with the rows shown. Lowering the index frees
     * room under the cap for another row.
     */
    private void removeVoteView(View itemView, EditText et) {
        listET.remove(et);
        llVoteItem.removeView(itemView);
        nVotePosition -= 1;
    }

    /* 处理各选择页面返回的结果 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 8 && intent!=null) {
            strSendGroup = intent.getStringExtra("SELECT_GROUP");
            strSendCircle = intent.getStringExtra("SELECT_CIRCLE");
            strSendUser = intent.getStringExtra("SELECT_USER");
            String strSelect = intent.getStringExtra("SELECT_PEOPLE");
            if (!TextUtils.isEmpty(strSelect)) {
                tvAtWho.setText(strSelect);
            } else {
                tvAtWho.setText("");
            }
        }
        if (requestCode == 12 && intent!=null) {
            // A missing topic id gives 0, which uploadPicTask treats as no topic.
            nTopicID = intent.getIntExtra("select_topic_id", 0);
            strTopic = intent.getStringExtra("select_topic");
            tvTopic.setText(strTopic);
        }
        // 1024 is the camera request; a cancelled capture leaves the current photo. The other
        // results only need a non-null intent and ignore resultCode.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK && intent!=null) {
            String path = intent.getStringExtra("img_url");
            handerPic(path);
        }
        if (requestCode==20&&intent!=null){
            // getExtras is read directly here. The only check is that the intent is non-null.
            String location = intent.getExtras().getString("location");
            //获取选中位置的经纬度
             latitude = intent.getExtras().getDouble("latitude");
             longitude = intent.getExtras().getDouble("longitude");
            tvLocation.setText(location);
        }
        if (requestCode ==22 && intent!=null){
            String classify = intent.getExtras().getString("classify_name");
            classifyid = intent.getExtras().getInt("classify_id");
            tvClassify.setText(classify);
        }
        if (requestCode == 24 && intent!=null){
            nActViewType = intent.getExtras().getInt("ACT_VIEW_TYPE_KEY");
            String strUI = intent.getExtras().getString("ActViewType_Key");
            tvAtWho.setText(strUI);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 判断数组中内容是否相同
     * 
     * @return
     */
    private boolean isSameVoteItem() {
        // Compares every pair of trimmed options and skips empty ones. For "A", "" and "A", the
        // pair at 0 and 2 matches, so the method returns true. The break leaves only the inner
        // loop, but a true result cannot change after that.
        int nSize = listET.size();
        boolean isExis = false;
        for (int i = 0; i < (nSize - 1); i++) {
            for (int j = i + 1; j < nSize; j++) {
                String voteItem1 = listET.get(i).getText().toString().trim();
                String voteItem2 = listET.get(j).getText().toString().trim();
                if (TextUtils.isEmpty(voteItem1) || TextUtils.isEmpty(voteItem2)) {
                    continue;
                }
                if (voteItem1.equals(voteItem2)) {
                    isExis = true;
                    break;
                }
            }

        }
        return isExis;
    }

    /**
     * 发布投票的时候，至少要有两个投票项
     * 
     * @return
     */
    private boolean isHaveTwo() {
        // Counts the options that are not blank after trimming. For "A", " " and "B" the count is
        // 2, so the vote can be sent.
        if (listET == null || listET.size() < 2) {
            return false;
        }
        int nNumVote = 0;
        for (int i = 0; i < listET.size(); i++) {
            String strVote = listET.get(i).getText().toString().trim();
            if (!TextUtils.isEmpty(strVote)) {
                nNumVote += 1;
            }
        }
        return nNumVote >= 2;
    }

    /**
     * 字符转码
     * 
     * @param inStr 需要转码的字符
     * @return 转码后的字符
     * @throws UnsupportedEncodingException 不支持的编码错误
     */
    private String changeCodeUTF8(String inStr) throws UnsupportedEncodingException {
        // Encodes with the platform default charset and decodes the bytes as UTF-8. On Android the
        // default is UTF-8, so the text comes back unchanged.
        byte[] bytes = inStr.getBytes();
        return new String(bytes, "UTF8");
    }

    /**
     * 发送文字图片的分享
     * 
     * @param content 分享的文字内容
     */
    private void uploadPicTask(String content) {
        // Checks run in a fixed order and stop at the first failure: empty content, then a missing
        // photo for any type except picture-and-text, then the vote checks for fewer than two
        // options or duplicate options.
        String strFinish = null;
        try {
            strFinish = changeCodeUTF8(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (strFinish == null || "".equals(strFinish)) {
            ToastUtil.showRes(mContext, R.string.error_publish_empty_content);
            ViewShakeUtil.shake(etShareContent);
            return;
        }
        if (nPublishType != PUBLISH_PIC_TEXT) {
            if (mPhotoFile == null || !mPhotoFile.exists()) {
                ViewShakeUtil.shake(ivShareCamera);
                ToastUtil.showRes(mContext, R.string.error_publish_empty_pic);
                return;
            }
        }
        if (nPublishType == PUBLISH_VOTE) {
            if (!isHaveTwo()) {
                String result = mContext.getString(R.string.vote_text1);
                ToastUtil.showText(mContext, result);
                return;
            }
            if (isSameVoteItem()) {
                String result = mContext.getString(R.string.vote_text2);
                ToastUtil.showText(mContext, result);
                return;
            }

        }
        // A TreeMap keeps the request fields in key order. Optional fields below are added only
        // when they are set.
        TreeMap<String, Serializable> map = new TreeMap<String, Serializable>();
        map.put("nUserID", NetClient.getUserId());
        Log.i("PublishFragment", "HttpRequest.getUserID():"+NetClient.getUserId() );
        map.put("strContent", strFinish);
        map.put("nActViewType", nActViewType);// 标签类型 默认为0
        map.put("nType", String.valueOf(nPublishType));

        // A coordinate of exactly 0 on either axis counts as no location, so both values are sent
        // only after a place was picked.
        if (latitude != 0 && longitude != 0) {
            map.put("fLatitude", String.valueOf(latitude));//纬度
            map.put("fLongitude",String.valueOf(longitude));//经度
        }

        if (nPublishType == PUBLISH_VOTE) {
            // Only non-empty options go into the JSON. Rows left blank between filled ones are
            // dropped, not sent as empty names.
            List<NameHolder> listVotes = new ArrayList<NameHolder>();
            for (int i = 0; i < listET.size(); i++) {
                String item = listET.get(i).getText().toString().trim();
                if (!TextUtils.isEmpty(item)) {
                    NameHolder vote = new NameHolder();
                    vote.setName(item);
                    listVotes.add(vote);
                }
            }
            String listJson = ResultParser.listToJson(listVotes);
            map.put("strOptionJson", listJson);
        }
        if (nTopicID != 0) {
            map.put("nTopicID", String.valueOf(nTopicID));
        }

        // 选择可见对象返回的圈子Json
        if (strSendCircle != null && !"".equals(strSendCircle)) {
            map.put("strCirlesIDJson", strSendCircle);
        }

        if (mPhotoFile != null && mPhotoFile.exists()) {
            map.put("file", mPhotoFile);
        }

        if (classifyid != -1){
            map.put("nClassifyID",classifyid);
        }

        // 弹框,发布过程中显示百分比(动态)
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // The callbacks close the dialog and set isClick back to true. The line after this call
        // clears isClick while the request is running.
        NetClient.postAsync(mContext, "News.addNews", map, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.setTextViewVisible(View.GONE);
                }
                ToastUtil.showRes(mContext, R.string.share_succ);

                // On success, both events are posted so other screens can refresh. flag is set so
                // that the back call that follows skips the discard prompt.
                EventBus.getDefault().post(new SyncEvent());
                EventBus.getDefault().post(new ListRefreshEvent(1, -1));
                flag = true;
                if (mContext != null) {
                    PublishFragment.this.onBackPressed();
                }
                isClick = true;
            }

            @Override
            public void onFailure(String e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.setTextViewVisible(View.GONE);
                }
                ToastUtil.showText(mContext, e);
                isClick = true;
            }

            @Override
            public void onError(int e, String errorString) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.setTextViewVisible(View.GONE);
                }
                ToastUtil.showRes(mContext, R.string.release_fail);
                isClick = true;
            }

            @Override
            public void onProgress(long current, long total) {
                if (loadingDialog == null) {
                    return;
                }
                // Converts progress to a whole percent. For example, 512 of 2048 bytes gives 25,
                // shown as "25%"; once it reaches 100, the text changes to the release message.
                int i = (int) (current * 100 / total);// 上传百分比
                loadingDialog.setTextViewVisible(View.VISIBLE);
                if (i < 100) {
                    loadingDialog.setText(i + "%");
                } else {
                    loadingDialog.setText(mContext.getString(R.string.release_now));
                }
                super.onProgress(current, total);
            }
        });
        isClick = false;
    }

    /**
     * The preview uses a center-square bitmap. A sampled copy is written to the cache file that
     * gets uploaded, and an empty path leaves the current photo unchanged.
     */
    private void handerPic(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bp = BitmapUtils.decodeCenterSquare(path);
        ivShareCamera.setImageBitmap(bp);
        String cachePath = StoragePaths.getCachePath(mContext) + File.separator + IMAGE_CAPTURE_NAME;
        BitmapUtils.decodeAndSaveSampled(path, cachePath);
        mPhotoFile = new File(cachePath);
    }

    private void startCamraActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, CameraActivity.class);
        startActivityForResult(intent, 1024);
        // The transition is applied to the host activity right after the camera activity starts,
        // so the camera slides in from the bottom.
        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    /**
     * On confirm, location and geocoding are stopped, and then the base back handling runs
     * directly, which skips this class's own discard check.
     */
    private void toBack() {
        Dialog.ShowTwoBtnDialog(mContext, getString(R.string.warmth_warning),
                getString(R.string.if_give_up_publish), new Dialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                        LocationHelper.getInstance().stopLocation();
                        ReverseGeocoder.getInstance().release();
                        PublishFragment.super.onBackPressed();
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // After a successful publish it leaves at once. Otherwise it shows the discard dialog only
        // when there is typed text or an existing photo file.
        if (flag) {
            super.onBackPressed();
        } else {
            if ((etShareContent.getText() != null && !TextUtils.isEmpty(etShareContent.getText().toString()))
                    || (mPhotoFile != null && mPhotoFile.exists())){
                toBack();
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDetach() {
        // Location and geocoding are stopped so their callbacks do not arrive after detach.
        LocationHelper.getInstance().stopLocation();
        ReverseGeocoder.getInstance().release();
        // These view and selection references are cleared when the fragment detaches. Upload
        // callbacks that arrive later find loadingDialog as null and skip it.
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
        btRight = null;
        strSendGroup = null;
        strSendCircle = null;
        strSendUser = null;
        strTopic = null;
        mPhotoFile = null;
        super.onDetach();
    }

    private void getLocation(){
        // The application context is passed so the location request does not hold on to the
        // activity.
        LocationHelper.getInstance().startLocation(getActivity().getApplicationContext(),new LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                // A null fix shows an error and stops location updates. A valid fix is stored and
                // cached in map, and then geocoded.
                if (location==null){
                    errorLocation();
                    LocationHelper.getInstance().stopLocation();
                    return;
                }
                mBdLocation = location;
                map.put(BDLOCATION_CACHE,location);
                getNearInfoFromBaidu();
            }
        });
    }

    private void getNearInfoFromBaidu(){
        // String.valueOf of a double uses exponent notation for values below 10^-3, for example
        // 0.0001 gives "1.0E-4", so such a latitude starts a new location request instead of
        // geocoding.
        String latitude = String.valueOf(mBdLocation.getLatitude());
        if (latitude.contains("E")){
            getLocation();
            return;
        }
        ReverseGeocoder.getInstance().reverseGeocode(mBdLocation, new GeocodeCallback() {
            @Override
            public void onGeocoded(ReverseGeoCodeResult result) {
                // A failed search or a result without address detail shows the generic error and
                // releases the geocoder. A missing POI list shows the GPS-specific error instead.
                if (result==null || result.error != SearchResult.ERRORNO.NO_ERROR){
                    errorLocation();
                    ReverseGeocoder.getInstance().release();
                    return;
                }
                if (result.getAddressDetail()==null){
                    errorLocation();
                    ReverseGeocoder.getInstance().release();
                    return;
                }
                // The starting distance of 100000 is a cap: POIs at or beyond it never win, and an
                // empty list leaves the address empty.
                double minLat=100000;
                String address="";
                if (result.getPoiList()==null){
                    errorLocationByGPS();
                    return;
                }
                map.put(POILIST_CHCHE,result.getPoiList());
                for (int i=0;i<result.getPoiList().size();i++){
                    // Each POI is measured from the fix shifted 0.0003 degrees of latitude, and
                    // the POI closest to that point gives its name to the location text.
                    double lat = DistanceUtil.getDistance(new LatLng(mBdLocation.getLatitude() - 0.0003, mBdLocation.getLongitude()),
                            result.getPoiList().get(i).location);
                    if (lat<minLat){
                        minLat = lat;
                        address = result.getPoiList().get(i).name;
                    }
                }
                tvLocation.setText(TextUtils.isEmpty(address)?"":address);
            }
        });

    }

    /**
     * Shows the failure only while an activity is attached. Any exception from the toast is caught
     * and printed, so a late callback cannot crash the screen.
     */
    private void errorLocation() {
        if (getActivity() != null) {
            try {
                ToastUtil.showError(getActivity(), getActivity().getResources().getString(R.string.location_fail));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same guard as errorLocation, but with the message used when the geocode result has no POI
     * list.
     */
    private void errorLocationByGPS() {
        if (getActivity() != null) {
            try {
                ToastUtil.showError(getActivity(), getActivity().getResources().getString(R.string.location_fail_By_GPS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
