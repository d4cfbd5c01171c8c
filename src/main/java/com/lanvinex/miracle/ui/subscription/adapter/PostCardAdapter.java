/*
 * Shows a list of PostCard entries as rows, each with a label naming a person, a photo of fixed
 * height and an unread marker. getView inflates a row once and keeps its views in a ViewHolder
 * tag. Each bind first resets the overlay circles and the photo, then fills the row, then loads
 * the photo with a listener that shows the circles only once the final image is set. The fromMe
 * flag together with the card type chooses the label string and whether the unread marker may
 * appear.
 */
package com.lanvinex.miracle.ui.subscription.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.PostCard;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

import javax.annotation.Nullable;

public class PostCardAdapter extends BaseAdapter {
    private Context context;
    private List<PostCard> postCards;
    private LayoutInflater inflater;
    /**
     * Photo height in pixels, computed once in the constructor and applied to every newly inflated
     * row.
     */
    private int imageHeight;
    private boolean fromMe = false;

    public PostCardAdapter(Context context, List<PostCard> postCards, boolean fromMe) {
        this.context = context;
        this.postCards = postCards;
        this.inflater = LayoutInflater.from(context);
        this.fromMe = fromMe;
        MiracleApp applicationContext = (MiracleApp) this.context.getApplicationContext();
        // Three fifths of the stored screen width. Multiplying before dividing keeps integer
        // precision: 1080 * 3 / 5 = 648, whereas 3 / 5 alone would be 0.
        this.imageHeight = MiracleApp.getStoredScreenWidth() * 3 / 5;
    }

    @Override
    public int getCount() {
        return postCards != null ? postCards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return postCards != null ? postCards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_post_card, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_post);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.iv_postcard);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new);
            holder.circleLayout = (LinearLayout) convertView.findViewById(R.id.ll_cirlce);
            holder.circleView = convertView.findViewById(R.id.v_circle);
            holder.cornerIcon = (ImageView) convertView.findViewById(R.id.item_postcard_riv);
            // The height is set only when a row is inflated, because recycled rows already carry
            // it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.photoView.getLayoutParams();
            layoutParams.height = imageHeight;
            holder.photoView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset before binding so a recycled row does not show the previous card's circles or
        // photo while the new image loads; the circles return only through onFinalImageSet.
        holder.circleLayout.setVisibility(View.GONE);
        holder.circleView.setVisibility(View.GONE);
        holder.photoView.setImageBitmap(null);

        // A final copy lets the anonymous listener below reach the holder.
        final ViewHolder finalHolder = holder;
        PostCard postCard = postCards.get(position);
        int str_id;
        String name;
        // Type 1 cards in fromMe mode use the post_from string with the card's nickname; every
        // other case uses post_to with the recipient name.
        if (fromMe && postCard.getnPostCardType() == 1) {
            str_id = R.string.post_from;
            name = postCard.getStrNickName();
        } else {
            name = postCard.getStrToName();
            str_id = R.string.post_to;
        }
        // The corner icon is hidden only when fromMe is false; in fromMe mode its visibility is
        // left unchanged.
        if (!fromMe) {
            holder.cornerIcon.setVisibility(View.GONE);
        }
        holder.textView.setText(context.getResources().getString(str_id, name));
        boolean isCardFromMe = fromMe && postCard.getnPostCardType() == 1;
        boolean isCardUnRead = (postCard.getnPostCardStatus() == 0);
        // Both conditions must hold: a fromMe type 1 card with status 0 shows the marker, while
        // status 1 or any other type hides it.
        holder.newIcon.setVisibility(isCardFromMe && isCardUnRead ? View.VISIBLE : View.GONE);

        FrescoHelper.attachController(holder.photoView, FrescoHelper.buildControllerWithListener(postCard.getStrPostCardPhoto(), new ControllerListener() {
            @Override
            public void onSubmit(String id, Object callerContext) {

            }

            // Runs once the full image is in place, so the circles appear only over a loaded
            // photo; a failed load leaves them hidden.
            @Override public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                // 只有 FinalImageSet 的时候才显示 视图
                //设置图片显示成功 显示设置轮播图上的小圆圈
                finalHolder.circleLayout.setVisibility(View.VISIBLE);
                finalHolder.circleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }

            @Override
            public void onRelease(String id) {

            }
        }));


        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
        SimpleDraweeView photoView;
        ImageView newIcon;
        LinearLayout circleLayout;
        View circleView;
        ImageView cornerIcon;
    }
}
