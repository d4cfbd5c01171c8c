/*
 * Shows a list of Subscription moments and lets the user like them. getView fills each row with
 * the like count and liked icon, a date, the text, and either a video thumbnail, the first image
 * or no picture. It also wires two click handlers: the row opens the item's URL or a detail
 * screen, and the like count starts toggleGood. toggleGood runs one GoodTask at a time and shows
 * the shared loading dialog until the task's result is handled on the UI thread, where success is
 * announced through EventBus.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.VideoList;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.TreeMap;

public class MomentAdapter extends BaseAdapter {

    private Context context;

    private List<Subscription> subscriptions;

    /**
     * Created once per adapter and shared by every like request; it is shown in toggleGood and
     * dismissed in handleResult.
     */
    private LoadingDialog loadingDialog;

    /**
     * The most recent like request, kept so that a new request can cancel one that has not
     * finished.
     */
    private GoodTask currentTask;

    private int photoSize;

    private double screenWidth;

    public MomentAdapter(Context context, List<Subscription> subscriptions) {
        super();
        this.context = context;
        this.subscriptions = subscriptions;
        // The value is taken as it stands from MiracleApp.getStoredScreenWidth().
        this.screenWidth = MiracleApp.getStoredScreenWidth();
        // Square size for the picture is the screen width minus 130, e.g. 1080 gives 950, applied
        // as both width and height of the image's layout params.
        this.photoSize = (int)screenWidth - 80 - 10 - 20 - 20;
        loadingDialog = new LoadingDialog(context);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return subscriptions != null ? subscriptions.size() : 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MomentViewHolder holder;
        View item;
        // Rows are inflated without a parent and their child views are cached in a holder on the
        // tag; reused rows read the holder back.
        if (convertView == null) {
            holder = new MomentViewHolder();
            item = LayoutInflater.from(context).inflate(R.layout.listitem_my_pager_moment, null);
            holder.likeCountText = (TextView) item.findViewById(R.id.listitem_my_pager_moment_like_num);
            holder.timeText = (TextView) item.findViewById(R.id.listitem_my_pager_moment_time);
            holder.contentText = (TextView) item.findViewById(R.id.listitem_my_pager_moment_tv_content);
            holder.image = (SimpleDraweeView) item.findViewById(R.id.listitem_my_pager_moment_image);
            holder.timeIcon = (ImageView) item.findViewById(R.id.listitem_my_pager_moment_time_riv);
            holder.rootLayout = (RelativeLayout) item.findViewById(R.id.listitem_my_pager_moment_rl);
            holder.videoPlayIcon = (ImageView) item.findViewById(R.id.listitem_my_pager_moment_img_video_play);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (MomentViewHolder) item.getTag();
        }

        final Subscription subscription = subscriptions.get(position);
        String strLikeNum = String.valueOf(subscription.getnGoodCount());

        holder.likeCountText.setText(TextUtils.isEmpty(strLikeNum) ? "" : strLikeNum);
        Log.i("MyPagerMomentAdapter", subscription.getnUserGoodStatus() + "");
        // Status 1 picks the liked icon and any other value the unliked one. Bounds are set from
        // the drawable's own size because setCompoundDrawables uses the bounds as given.
        Drawable drawable = context.getResources().getDrawable(subscription.getnUserGoodStatus() == 1 ? R.drawable.icon_moment_liked : R.drawable.icon_moment_no_like);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.likeCountText.setCompoundDrawables(drawable, null, null, null);

        holder.timeText.setText(DateTimeUtils.formatTimestamp(subscription.getnTime(),
                                                              DateTimeUtils.YEAR_MONTH_DAY_TEXT));
        String content = subscription.getStrContent();

        // A value of 2 selects the video branch; anything else falls back to the image list.
        boolean bHasVideo = subscription.getnHaveVideo() == 2;

        String imageUrl = "";
        // The video branch shows the play icon and loads the first video's thumbnail. With no
        // videos the URL stays empty and is still handed to the loader.
        if (bHasVideo) {
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
            List<VideoList> list = subscription.getArrVideoList();
            if (list != null && !list.isEmpty()) {
                imageUrl = list.get(0).getStrThumbImage();
                Logger.debug("data", "ThumbImage()"+ list.get(0).getStrThumbImage());
            }
            // Both picture branches size the image square, clear the old bitmap, draw white text
            // over a translucent dark background and put the picture icon by the date.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(photoSize, photoSize);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setLayoutParams(p);
            holder.image.setImageBitmap(null);
            FrescoHelper.loadUrl(imageUrl, holder.image);
            holder.timeIcon.setImageResource(R.drawable.icon_pic);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.white));
            holder.contentText.setBackgroundResource(R.color.tran_bg_bt_black_pressed_60);
        } else {
        	holder.videoPlayIcon.setVisibility(View.GONE);
        	if (subscription.getImageList() != null && subscription.getImageList().size() > 0) {
        		if (subscription.getImageList()!= null &&subscription.getImageList().size() > 0) {
        			imageUrl = subscription.getImageList().get(0).getStrImageUrl();
        		}
            	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(photoSize, photoSize);
            	holder.image.setVisibility(View.VISIBLE);
            	holder.image.setLayoutParams(p);
            	holder.image.setImageBitmap(null);
            	FrescoHelper.loadUrl(imageUrl, holder.image);
            	holder.timeIcon.setImageResource(R.drawable.icon_pic);
            	holder.contentText.setTextColor(context.getResources().getColor(R.color.white));
            	holder.contentText.setBackgroundResource(R.color.tran_bg_bt_black_pressed_60);
            } else {
            	// With no picture the image is hidden and the text turns black on a transparent
            	// background, so a recycled row loses any earlier picture styling.
            	holder.image.setImageBitmap(null);
            	holder.image.setVisibility(View.GONE);
            	holder.timeIcon.setImageResource(R.drawable.icon_talk);
            	holder.contentText.setTextColor(context.getResources().getColor(R.color.black));
            	holder.contentText.setBackgroundResource(R.color.tran);
            }
        }

        // Listeners are set on every bind, replacing those of the row's previous position, and
        // capture this position's subscription.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strUrl = subscription.getStrUrl();
                Logger.info("SubscriptionFragment", "" + strUrl);
                // A non-empty URL goes to UrlNavigator; otherwise the detail screen opens.
                if (!TextUtils.isEmpty(strUrl)) {
                    UrlNavigator.navigate(context, strUrl);
                } else {
                    openDetail(subscription);
                }

            }
        });
        holder.likeCountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only status 0 sends a like request, so the request is always sent with true; a
                // row whose status is anything else just shows a toast.
                if (subscription.getnUserGoodStatus() == 0) {
                    toggleGood(true, subscription);
                } else {
                    ToastUtil.showShortToast(context, R.string.moment_erroe_liked);
                }

            }
        });
        holder.contentText.setText(TextUtils.isEmpty(content) ? "" : content);
        return item;
    }

    /**
     * Cancels an unfinished earlier task before starting a new one. A cancelled AsyncTask does not
     * reach onPostExecute, so only the newest task dismisses the dialog.
     */
    private void toggleGood(boolean good, Subscription subscription) {
        if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
            currentTask.cancel(true);
        }
        loadingDialog.show();
        currentTask = new GoodTask(subscription);
        currentTask.execute(good);
    }

    /**
     * Opens SubActivity with the subscription passed as a serializable extra and a FragmentID
     * chosen from its type: 0 gives 1, 1 gives 16 and 2 gives 17. Other types put no FragmentID.
     */
    private void openDetail(Subscription subscription) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("subcription_detail", subscription);

        switch (subscription.getnType()) {
            case 0: {
                bundle.putInt("FragmentID", 1);
                break;
            }
            case 1: {
                bundle.putInt("FragmentID", 16);
                break;
            }
            case 2:
                bundle.putInt("FragmentID", 17);
                break;
        }

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Posts the like request off the UI thread and handles the parsed result back on it.
     */
    private class GoodTask extends AsyncTask<Object, Object, Result<Object>> {

        private Subscription subscription;

        private boolean isGood;

        public GoodTask(Subscription subscription) {
            super();
            this.subscription = subscription;
        }

        @Override
        protected com.lanvinex.miracle.model.Result<Object> doInBackground(Object... params) {
            return postGoodRequest(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            handleResult(result);
        }

        /**
         * Runs on the background thread from doInBackground, and the first argument must be a
         * Boolean. The parameters go into a TreeMap, so they are kept sorted by key, and nType is
         * "1" for a like and "0" otherwise before the signed post to News.isGood.
         */
        protected Result<Object> postGoodRequest(Object... values) {
            isGood = (Boolean)values[0];

            TreeMap<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("nUserID", NetClient.getUserId());
            paramsMap.put("nNewsID", String.valueOf(subscription.getnNewsID()));
            paramsMap.put("nType", String.valueOf(isGood ? "1" : "0"));

            Result<Object> result = ResultParser.parseResult(NetClient.postSignedWithParams(context,
                                                                                            "News.isGood",
                                                                                            paramsMap));

            return result;
        }

        /**
         * Runs on the UI thread from onPostExecute. The dialog is dismissed before the result is
         * examined, so it closes on both success and failure. A flag of 1 posts a PositionEvent
         * carrying the news ID; any other flag shows the server's error text as a toast.
         */
        protected void handleResult(Result<Object> result) {
            loadingDialog.dismiss();
            // 如果回执提示点赞成功
            if (result.getnFlag() == 1) {
                EventBus.getDefault().post(new PositionEvent(subscription.getnNewsID()));
            } else {
                ToastUtil.showShortToast(context, result.getStrError());
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Child views of one moment row, found once at inflation.
     */
    private static class MomentViewHolder {
        SimpleDraweeView image;

        TextView likeCountText;

        TextView contentText;

        TextView timeText;

        ImageView timeIcon;

        ImageView videoPlayIcon;

        RelativeLayout rootLayout;
    }
}
