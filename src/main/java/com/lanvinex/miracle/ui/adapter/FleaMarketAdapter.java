/*
 * Binds flea market posts to list rows and handles the share, like, profile, picture and detail
 * taps for each row. getView fills a FleaMarketViewHolder from one FleaMarketList and attaches
 * click listeners that capture that row's item and position. The shared selectedItem field links a
 * row to the share dialog: a share tap stores the row's item, and onClick later reads it to build
 * the share request. A like tap records selectedPosition, then starts an AddFavoriteTask that
 * posts the request in the background and reports the result on the UI thread.
 */
package com.lanvinex.miracle.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.event.IndexEvent;
import com.lanvinex.miracle.model.FleaMarketList;
import com.lanvinex.miracle.model.ImageArray;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.ShareToFourDialog;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FleaMarketAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private List<FleaMarketList>  items;
    /**
     * Index of the row whose like request is running; -1 means no like has been started, and
     * addFavorite then sends nothing.
     */
    private int selectedPosition = -1;
    private LoadingDialog loadingDialog;
    private ShareToFourDialog shareDialog;
    /**
     * Item that the share dialog acts on. getView overwrites it on every bind, and a share tap
     * sets it again to the tapped row's item just before the dialog opens.
     */
    private FleaMarketList selectedItem;
    private ShareApi shareHelper;
    /**
     * Latest like request, kept so that setFavorite can cancel it when a newer tap arrives.
     */
    private FleaMarketAdapter.AddFavoriteTask favoriteTask;
    private ViewPager viewPager;

    public FleaMarketAdapter(Context context,List<FleaMarketList> items) {
        this.context = context;
        this.items = items;
        // The adapter is the dialog's click listener, so taps on the dialog's share targets arrive
        // in onClick below.
        shareDialog = new ShareToFourDialog(context, this);
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FleaMarketViewHolder holder = null;

        // Views are looked up once per inflated row and cached in the tag. Recycled rows reuse the
        // holder, so every field below must be set again on each bind.
        if (convertView == null){
            convertView = View.inflate(context, R.layout.listitem_flea_market,null);
            holder = new FleaMarketViewHolder();

            holder.galleryView = (GridViewCompatibleScrollView) convertView.findViewById(R.id.listitem_flea_market_gview);
            holder.originalPriceView = (TextView) convertView.findViewById(R.id.listite_flea_market_original_price);
            holder.sellText = (TextView) convertView.findViewById(R.id.listite_flea_market_sell);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.listite_flea_market_llyt_like);
            holder.chatLayout = (LinearLayout) convertView.findViewById(R.id.listite_flea_market_llyt_chat);
            holder.typeLayout = (LinearLayout) convertView.findViewById(R.id.listite_flea_market_llyt_type);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.listite_flea_market_llyt_share);
            holder.sellLayout = (LinearLayout) convertView.findViewById(R.id.listite_flea_market_llyt_sell);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.listitem_flea_market_iv_gift);
            holder.surfaceView = (SimpleDraweeView) convertView.findViewById(R.id.listite_flea_market_riv_surface);
            holder.nickNameView = (TextView) convertView.findViewById(R.id.listite_flea_market_tv_flea_name);
            holder.agencyView = (TextView) convertView.findViewById(R.id.listite_flea_market_tv_agency);
            holder.distanceView = (TextView) convertView.findViewById(R.id.listite_flea_market_tv_distance);
            holder.contentTitleView = (TextView) convertView.findViewById(R.id.listite_flea_market_content_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.listite_flea_market_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.listite_flea_market_tv_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.listite_flea_market_price);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.listite_flea_market_tv_like);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.listite_flea_market_tv_type);

            convertView.setTag(holder);
        }else{
            holder = (FleaMarketViewHolder) convertView.getTag();
        }
        // Reset on each bind because the text is the same for every row.
        holder.sellText.setText(context.getString(R.string.to_sell));



        final FleaMarketList item = items.get(position);
        if (item == null) return null;

        // Leaves the share target at the row bound last until a share tap replaces it.
        selectedItem = item ;

        FrescoHelper.loadUrl(item.getStrPhoto(),holder.surfaceView);

        // Taps are ignored while the poster has no photo; otherwise they open the poster's
        // profile.
        holder.surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(item.getStrPhoto())) return;
                openUserProfile(item.getnUserID(),item.getStrNickName());
            }
        });

        // Negative prices show as 0. Above 10^10 the "#.#" pattern prints at most one fraction
        // digit and no exponent; below that Float.toString is used, so 12.5f shows as "¥12.5" and
        // 20f as "¥20.0".
        float originalPrice = item.getnOriginalPrice();
        DecimalFormat df = new DecimalFormat("#.#");
        originalPrice = originalPrice<0?0.0f:originalPrice;
        String originalPriceString = null;
        if (originalPrice > 10000000000d){
             originalPriceString = df.format(originalPrice);
        }else{
             originalPriceString = String.valueOf(originalPrice);
        }
        holder.originalPriceView.setText(TextUtils.isEmpty(originalPriceString)?"":"¥"+originalPriceString);

        // Empty strings map to "" so that a recycled row never keeps the previous post's text.
        String nickName = item.getStrNickName();
        holder.nickNameView.setText(TextUtils.isEmpty(nickName)?"":nickName);

        String agencyName = item.getStrAgencyName();
        holder.agencyView.setText(TextUtils.isEmpty(agencyName)?"":agencyName);

        int distance = item.getnDistance();
        Log.i("FleaMarketAdapter", "" + distance);
        // Zero or negative distances hide the label. Below 1000 the value is shown in metres, for
        // example 999 gives "999m". From 1000 on it is shown in kilometres, rounded half up to one
        // decimal: 1250 gives 1.25, which becomes "1.3km", and 1000 gives "1.0km".
        if (distance > 0){
            holder.distanceView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();

            if (distance < 1000){
                builder.append(distance);
                builder.append("m");
            }else{
                double distanceKM = item.getnDistance()/1000d;
                builder.append(BigDecimal.valueOf(distanceKM).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                builder.append("km");
            }
            holder.distanceView.setText(TextUtils.isEmpty(builder)?"":builder);
        }else{
            holder.distanceView.setVisibility(View.GONE);
        }

        String contetTitle = item.getStrTitle();
        holder.contentTitleView.setText(TextUtils.isEmpty(contetTitle)?"":contetTitle);

        String content = item.getStrDescription();
        holder.contentView.setText(TextUtils.isEmpty(content)?"":content);

        // Current time in whole seconds, the unit passed to describeRelativeTime together with the
        // post's nTime.
        int currentTime = (int) (System.currentTimeMillis()/1000l);
        holder.timeView.setText(DateTimeUtils.describeRelativeTime(currentTime,item.getnTime())+"");

        float priceValue = item.getnPrice();
        String price = null;
        if (priceValue > 10000000000d){
            price = df.format(priceValue);
        }else{
            price = String.valueOf(priceValue);
        }
        holder.priceView.setText(TextUtils.isEmpty(price)?"":"¥"+price);

        // Type 1 shows the sell block. Type 2 shows the gift icon and picks its image from status
        // 1 or 2. Any other type or status leaves these views as the recycled row had them.
        int type = item.getnType();
        int status;
        switch (type){
            case 1:
                holder.giftIcon.setVisibility(View.GONE);
                holder.sellLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                 holder.giftIcon.setVisibility(View.VISIBLE);
                 holder.sellLayout.setVisibility(View.GONE);

                status = item.getnStatus();
                switch (status){
                    case 1:
                        holder.giftIcon.setImageResource(R.drawable.icon_gift);
                        break;
                    case 2:
                        holder.giftIcon.setImageResource(R.drawable.icon_gifted);
                        break;
                }
                break;
        }

        // The gallery shows only when the list is non-empty and its first entry is non-null. A
        // null list hides it. Each bind creates a new PictureGalleryAdapter.
        if (item.getArrPictureList() != null){
            if (item.getArrPictureList().size() > 0){
                ImageArray imageArray = item.getArrPictureList().get(0);
                if (imageArray != null){
                    holder.galleryView.setVisibility(View.VISIBLE);
                    PictureGalleryAdapter pictureAdapter = new PictureGalleryAdapter(context,item.getArrPictureList());
                    holder.galleryView.setAdapter(pictureAdapter);
                }else{
                    holder.galleryView.setVisibility(View.GONE);
                }
            }else{
                holder.galleryView.setVisibility(View.GONE);
            }
        }else{
            holder.galleryView.setVisibility(View.GONE);
        }

        // Looks the item up by the bound position at tap time, then opens the dialog whose choice
        // is handled in onClick.
        holder.shareLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                selectedItem = items.get(position);
                shareDialog.show();
            }
        });

        String userId = NetClient.getUserId();
        // A negative poster id becomes "", so the ids cannot match and the chat entry stays
        // visible.
        Object userID = (item.getnUserID() < 0?"":item.getnUserID());
        String targetId = String.valueOf(userID);

        boolean isMyFleaMarket = false;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(targetId)){
            if (userId.equals(targetId)) isMyFleaMarket = true;
        }
        holder.chatLayout.setVisibility(isMyFleaMarket?View.GONE:View.VISIBLE);

        holder.chatLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
            }
        });

        // Only a post with favourite status 0 sends a like request; any other status shows the
        // already-liked toast.
        holder.likeLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (item.getnUserFavStatus() == 0){
                    setFavorite(true,position);
                }else{
                    ToastUtil.showToast(context, R.string.moment_erroe_liked);
                }
            }
        });



        // Here position is the tapped picture's index inside the gallery, not the row's position.
        // It opens SubActivity with FragmentID 51, that index and the whole picture list.
        holder.galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID",51);
                bundle.putInt("index_key",position);
                bundle.putParcelableArrayList("image_url_plist_key",(ArrayList<? extends Parcelable>) item.getArrPictureList());

                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // setFlags keeps the paint's existing flags and adds the strike-through bit.
        holder.originalPriceView.getPaint().setFlags(holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Status 1 picks the liked icon. setBounds is required because setCompoundDrawables draws
        // the drawable with the bounds it already has, and without them the icon would not appear.
        int likeType = item.getnUserFavStatus();
        Resources resources = context.getResources();
        Drawable likeDrawable = resources.getDrawable(likeType == 1 ? R.drawable.icon_moment_liked : R.drawable.icon_moment_no_like);
        likeDrawable.setBounds(0,0,likeDrawable.getMinimumWidth(),likeDrawable.getMinimumHeight());
        holder.likeCountView.setCompoundDrawables(likeDrawable,null,null,null);

        // A positive count shows the number; zero or less shows the plain label instead, and
        // comments follow the same rule.
        int likeCount = item.getnFavCount();
        if (likeCount > 0){
            holder.likeCountView.setText(String.valueOf(likeCount));
        }else{
            holder.likeCountView.setText(context.getResources().getString(R.string.moment_like));
        }

        int commentCount = item.getnCommentCount();
        if (commentCount > 0){
            holder.commentCountView.setText(String.valueOf(commentCount));
        }else{
            holder.commentCountView.setText(context.getResources().getString(R.string.comment));
        }

        // Opens the post detail, FragmentID 52, with the row's FleaMarketList passed as a
        // Serializable extra.
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 52);
                bundle.putSerializable("subcription_detail", items.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Opens another user's page in SubActivity as FragmentID 44, passing the id and nickname under
     * the rcuserid and rcname keys.
     */
    private void openUserProfile(int userId,String nickName){
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", userId);
        bundle.putString("rcname",nickName);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Handles taps inside the share dialog. With no selected item it returns before dismissing.
     * The image is the first picture's URL, or null when there are none. Every share uses class id
     * 7, the post's nSecID and a channel code: "2" for WeChat friends, "1" for moments, "3" for
     * Weibo, "4" for Facebook, "5" for Twitter and "6" for Instagram. Weibo, Twitter and Instagram
     * put the link inside the text and set no title or target URL. The cast to Activity requires
     * the adapter to be built with an Activity context.
     */
    @Override
    public void onClick(View v) {
        if (selectedItem == null) return;
        shareHelper = ShareApiImpl.create();
        String url = null;
        if (selectedItem.getArrPictureList() != null && selectedItem.getArrPictureList().size() > 0) {
            url = selectedItem.getArrPictureList().get(0).getStrPicUrl();
        }
        switch (v.getId()) {
            case R.id.tv_wxfriend:
                shareHelper.setText("#" + context.getString(R.string.two_hand_market) + "#")
                        .setTitle(context.getString(R.string.share_text1))
                        .setImage(url)
                        .setTargetUrl(shareHelper.buildShareUrl(7, String.valueOf(selectedItem.getnSecID()) , String.valueOf(MiracleApp.getUserId(context)), "2"))
                        .setNewsId(selectedItem.getnSecID())
                        .setClassId(7)
                        .share((Activity) context, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_wxcircle:
                shareHelper.setText("#" + context.getString(R.string.two_hand_market) + "#")
                        .setTitle(context.getString(R.string.share_text1))
                        .setImage(url)
                        .setTargetUrl(shareHelper.buildShareUrl(7, String.valueOf(selectedItem.getnSecID()) , String.valueOf(MiracleApp.getUserId(context)), "1"))
                        .setNewsId(selectedItem.getnSecID())
                        .setClassId(7)
                        .share((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_weibo:
                shareHelper.setText(context.getString(R.string.share_text1) + shareHelper.buildShareUrl(7, String.valueOf(selectedItem.getnSecID()), String.valueOf(MiracleApp.getUserId(context)), "3"))
                        .setImage(url)
                        .setNewsId(selectedItem.getnSecID())
                        .setClassId(7)
                        .share((Activity) context, SHARE_MEDIA.SINA);
                break;
            case R.id.tv_facebook:
                shareHelper.setText("#" + context.getString(R.string.two_hand_market) + "#")
                        .setTitle(context.getString(R.string.share_text1))
                        .setImage(url)
                        .setTargetUrl(shareHelper.buildShareUrl(7, String.valueOf(selectedItem.getnSecID()), String.valueOf(MiracleApp.getUserId(context)), "4"))
                        .setNewsId(selectedItem.getnSecID())
                        .setClassId(7)
                        .share((Activity) context, SHARE_MEDIA.FACEBOOK);
                break;
            case R.id.tv_twitter:
                shareHelper.setText(context.getString(R.string.share_text1) + shareHelper.buildShareUrl(7, String.valueOf(selectedItem.getnSecID()), String.valueOf(MiracleApp.getUserId(context)), "5"))
                        .setImage(url)
                        .setNewsId(selectedItem.getnSecID())
                        .setClassId(7)
                        .share((Activity) context, SHARE_MEDIA.TWITTER);
                break;
            case R.id.tv_ins:
                shareHelper.setText(context.getString(R.string.share_text1) + shareHelper.buildShareUrl(7, String.valueOf(selectedItem.getnSecID()), String.valueOf(MiracleApp.getUserId(context)), "6"))
                        .setImage(url)
                        .setNewsId(selectedItem.getnSecID())
                        .setClassId(7)
                        .share((Activity) context, SHARE_MEDIA.INSTAGRAM);
                break;
            default:
                break;
        }
        // Reached after every handled or unknown view id, so the dialog closes whichever target
        // was tapped.
        shareDialog.dismiss();
    }

    /**
     * Cancels a like request that has not finished, so at most one result follows the latest tap.
     * The position is stored before execute because the background step reads it. The Boolean[]
     * array is passed as the varargs array itself, which is what lets doInBackground cast its
     * parameters back to Boolean[].
     */
    private void setFavorite(boolean isFavorite,int position){

        if (favoriteTask != null) {
            if (favoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
                favoriteTask.cancel(true);
            }
        }
        selectedPosition = position;
        loadingDialog.show();
        favoriteTask = new AddFavoriteTask();
        favoriteTask.execute(new Boolean[]{isFavorite});
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is inflated.
     */
    private static class FleaMarketViewHolder{
        GridViewCompatibleScrollView galleryView;
        TextView originalPriceView;
        TextView sellText;
        LinearLayout sellLayout;
        LinearLayout likeLayout;
        LinearLayout chatLayout;
        LinearLayout typeLayout;
        LinearLayout shareLayout;
        ImageView giftIcon;
        SimpleDraweeView surfaceView;
        TextView nickNameView;
        TextView agencyView;
        TextView distanceView;
        TextView contentTitleView;
        TextView contentView;
        TextView timeView;
        TextView priceView;
        TextView likeCountView;
        TextView commentCountView;
    }

    /**
     * Sends one like request off the UI thread, then hides the loading dialog and reports the
     * server's answer on the UI thread.
     */
    private class AddFavoriteTask extends AsyncTask<Object, Object, Result<Object>> {

        boolean liked;

        @Override
        protected Result<Object> doInBackground(Object... params) {
            return addFavorite((Boolean[]) params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            onFavoriteResult(result);

        }

        /**
         * Stores the flag in liked and posts Shop.addFavorite with the user id and the selected
         * post's nSecID and nStatus; the TreeMap keeps the field names in sorted order. It returns
         * null without a request when no position was recorded, and otherwise returns
         * ResultParser's parse of the reply.
         */
        protected Result<Object> addFavorite(Boolean... liked) {
            this.liked = liked[0];
            TreeMap<String, String> fields = new TreeMap<String, String>();
            fields.put("nUserID", NetClient.getUserId());
            if (selectedPosition == -1) return null;
            fields.put("nSecID", String.valueOf(items.get(selectedPosition).getnSecID()));
            fields.put("nStatus",String.valueOf(items.get(selectedPosition).getnStatus()));
            String json = NetClient.postParams(context, "Shop.addFavorite", fields);
            return ResultParser.parseResult(json);
        }


        protected void onFavoriteResult(Result<Object> result) {

            // Dismissed first so that a null result still hides the dialog.
            loadingDialog.dismiss();
            if (result == null) return;

            // A flag of 1 counts as success: an IndexEvent carrying the post's nSecID goes to the
            // default EventBus, then a toast is shown. Any other flag shows the server's error
            // text.
            if (result.getnFlag() == 1) {
                EventBus.getDefault().post(new IndexEvent(items.get(selectedPosition).getnSecID()));
                ToastUtil.showToast(context, context.getString(R.string.like_success));
            } else {
                ToastUtil.showToast(context,result.getStrError());
            }
            super.onPostExecute(result);
        }
    }
}
