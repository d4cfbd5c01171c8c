/*
 * Shows an awards page built from an AwardsInfo parcelable passed in the arguments. onCreate reads
 * the parcelable and backs out with onBackPressed when it is absent or has neither a topic nor a
 * content list. setOnListener then finds the views, wires the back button and fills the page. Each
 * content entry becomes a child view appended to contentLayout in list order: "text" entries
 * become padded TextViews, and "img" entries become Fresco SimpleDraweeViews sized from the
 * entry's own width and height, capped at the stored screen width.
 */
package com.lanvinex.miracle.fragment.impl.communityactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.AwardsInfo;
import com.lanvinex.miracle.model.TopicContent;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 获奖名单页面
 */
public class AwardsFragment extends AbstractFragment {

    /**
     * Arguments key for the AwardsInfo parcelable. Only newInstance(Bundle) can supply it, because
     * the two-string factory puts only param1 and param2.
     */
    public static final String OBJECT_CONTENT = "OBJECT_CONTENT";
    private TextView awardTitleTv;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private AwardsInfo awardsInfo;
    private Button backBtn;
    private TextView titleTv;
    private LinearLayout contentLayout;
    
    /**
     * Creates a new instance of this fragment with the given arguments.
     */
    public static AwardsFragment newInstance(Bundle bundle) {
        AwardsFragment fragment = new AwardsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Arguments built here never contain OBJECT_CONTENT, so awardsInfo stays null and onCreate
     * backs out at once.
     */
    public static AwardsFragment newInstance(String param1, String param2) {
        AwardsFragment fragment = new AwardsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            awardsInfo = getArguments().getParcelable(OBJECT_CONTENT);
        }

        // The page leaves only when there is nothing at all to show. An info object with a topic
        // but a null content list still shows its title.
        if(awardsInfo == null){
            onBackPressed();
        }else{
            if(awardsInfo.getStrTopic() == null && awardsInfo.getArrContent() == null) {
                onBackPressed();
            }
        }

    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_make_awards, container, false);
    }

    private void findId() {
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.awards_content_layout);
        awardTitleTv = (TextView) contentView.findViewById(R.id.award_title_tv);

    }
    /**
     * findId must run first, because both the click listener and initData use the view fields it
     * fills.
     */
    @Override
    public void setOnListener() {
        findId();
        backBtn.setOnClickListener(this);

        initData();
    }

    private void initData() {
        titleTv.setText(getResources().getString(R.string.award_title));

        setTopContent();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;

        }
    }

    /**
     * Every call appends new child views to contentLayout, so calling it twice would show each
     * entry twice. A null info or a null content list leaves the body empty.
     */
    private void setTopContent(){
        if(awardsInfo == null){
            return;
        }

        String strTopic = awardsInfo.getStrTopic();
        if(strTopic != null){
            awardTitleTv.setText(strTopic);
        }
        List<TopicContent> topicContentList = awardsInfo.getArrContent();
        if(topicContentList == null){
            return;
        }
        for(TopicContent topicContent : topicContentList){
            // Entries whose type is neither "text" nor "img" add no view.
            if(topicContent.getStrType().equals("text")){
                TextView tv = new TextView(mContext);
                // The padding is in raw pixels, not dp, so its visible size depends on screen
                // density.
                tv.setPadding(0,16,0,16);
                if(topicContent.getStrValue() != null){
                    tv.setText(topicContent.getStrValue());

                }
                contentLayout.addView(tv);
            }else if(topicContent.getStrType().equals("img")){
                SimpleDraweeView sdv = new SimpleDraweeView(mContext);
                sdv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                sdv.setBackgroundDrawable(getResources().getDrawable(R.color.white));
                sdv.setPadding(0,16,0,16);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int imgHeight = topicContent.getnHeight();
                int imgWidth = topicContent.getnWidth();
                MiracleApp myApp = (MiracleApp) mContext.getApplicationContext();
                // The value from MiracleApp.getStoredScreenWidth() serves as the widest an image may be
                // laid out.
                int maxWidth = MiracleApp.getStoredScreenWidth();
                Logger.debug("data","height = "+imgHeight+" widtg = "+imgWidth);
                // For example, with maxWidth 1080, a 600x400 image is laid out at 600x400
                // unchanged. A 1600x900 image gets width 1080 and height 1080*900/1600 = 607,
                // because integer division drops the .5. A zero image width is below any positive
                // maxWidth and takes this first branch, so the 200 px fallback below is reached
                // only when maxWidth is zero or less.
                if(maxWidth>imgWidth){
                    lp.height = imgHeight;
                    lp.width = imgWidth;
                }else{
                    lp.width = maxWidth;
                    if(imgWidth == 0){
                        lp.height = 200;
                    }else{
                        // Multiplying before dividing keeps the aspect ratio from collapsing to 0
                        // or 1 under integer division.
                        lp.height =  maxWidth * imgHeight / imgWidth;
                    }
                }
                sdv.setLayoutParams(lp);
                // Without a URL the view keeps its computed size and its white background but
                // loads no image.
                if(topicContent.getStrValue() != null){
                    FrescoHelper.loadUrl(topicContent.getStrValue(), sdv);
                }

                contentLayout.addView(sdv);

            }
        }


    }

}
