/*
 * Supplies postcard rows to a ListView-style AdapterView, reusing inflated rows through a tagged
 * PostCardHolder. For each position, getView picks a from-or-to caption and cycles the date badge
 * and circle colors every three rows. It splits the formatted month-day string into two text views
 * and shows a new badge for unread received cards in sender mode. It then sizes the card image
 * from the stored screen width before handing Fresco a postprocessed controller. The list is held
 * as passed in, so changes to it appear once the adapter refreshes.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.PostCard;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * postCardAdapter 明信片适配器
 *
 */
public class PostCardAdapter extends BaseAdapter {

    private Context context;
    private List<PostCard> postCards;
    private LayoutInflater inflater;

    /**
     * Set once at construction; it decides the caption template and whether the new badge can
     * appear.
     */
    private boolean showSender=false;
    private int screenWidth;
    /**
     * Recomputed on every getView call from the current row's time column width.
     */
    private int cardWidth;

    public PostCardAdapter(Context context, List<PostCard> list,boolean showSender) {
        this.context = context;
        this.postCards = list;
        this.inflater = LayoutInflater.from(context);
        this.showSender=showSender;
        MiracleApp miracleApp = (MiracleApp)context.getApplicationContext();
        // The value from getStoredScreenWidth is used as the screen width for sizing the card image below.
        screenWidth = miracleApp.getStoredScreenWidth();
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
        PostCardHolder postCardHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.listitem_my_pager_postcard,parent,false);

            postCardHolder = new PostCardHolder();

            postCardHolder.postText = (TextView) convertView.findViewById(R.id.tv_post);
            postCardHolder.postcardImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_postcard);
            postCardHolder.newBadge = (ImageView) convertView.findViewById(R.id.iv_new);

            postCardHolder.circleLayout = (LinearLayout) convertView.findViewById(R.id.ll_cirlce);
            postCardHolder.circleView = convertView.findViewById(R.id.v_circle);
            postCardHolder.timeText = (TextView) convertView.findViewById(R.id.listitem_my_card_tv_time);
            postCardHolder.timeSecondary = (TextView) convertView.findViewById(R.id.listitem_my_card_tv_time2);
            postCardHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.listitem_my_card_llyt_time);

            convertView.setTag(postCardHolder);
        }else{
            postCardHolder = (PostCardHolder) convertView.getTag();
        }

        // Both circle views are hidden on every bind, whether the row is fresh or reused.
        postCardHolder.circleLayout.setVisibility(View.GONE);
        postCardHolder.circleView.setVisibility(View.GONE);

        // Clears the reused bitmap so the previous card's picture does not show while the new
        // controller loads.
        postCardHolder.postcardImage.setImageBitmap(null);

        final PostCard postCard = postCards.get(position);

        int textTemplate;
        String userName;
        // Only type 1 in sender mode uses post_from with the sender's nickname; every other
        // combination uses post_to with the recipient name.
        if (showSender && postCard.getnPostCardType()==1) {
            textTemplate = R.string.post_from;
            userName = postCard.getStrNickName();
        } else {
            userName = postCard.getStrToName();
            textTemplate = R.string.post_to;
        }

        // Three styles rotate by position: rows 0, 3 and 6 use style 1, and row 4 uses style 2
        // because 4 % 3 = 1.
        switch (position%3){
            case 0:
                postCardHolder.timeLayout.setBackgroundResource(R.drawable.textview_oval_bg_1);
                postCardHolder.circleView.setBackgroundResource(R.drawable.view_my_card_content_1);
                break;

            case 1:
                postCardHolder.timeLayout.setBackgroundResource(R.drawable.textview_oval_bg_2);
                postCardHolder.circleView.setBackgroundResource(R.drawable.view_my_card_content_2);
                break;

            case 2:
                postCardHolder.timeLayout.setBackgroundResource(R.drawable.textview_oval_bg_3);
                postCardHolder.circleView.setBackgroundResource(R.drawable.view_my_card_content_3);
                break;
        }

        String fullFormatTime = DateTimeUtils.formatTimestamp(postCard.getnTime(), DateTimeUtils.MONTH_DAY_TEXT);

        String formatMonth;
        String formatDay;
        // The string must have at least five characters. The first three hold the month part, with
        // a leading '0' dropped to leave two characters, and characters 3 and 4 hold the day. A
        // shorter string throws StringIndexOutOfBoundsException.
        if(fullFormatTime.substring(0, 1).equals("0")){
            formatMonth = fullFormatTime.substring(1, 3);

        }else{
            formatMonth = fullFormatTime.substring(0, 3);

        }

        formatDay = fullFormatTime.substring(3, 5);

        if(TextUtils.isEmpty(formatDay)){
            formatDay = "";
        }
        if(TextUtils.isEmpty(formatMonth)){
            formatMonth = "";
        }

        postCardHolder.timeText.setText(formatDay);
        postCardHolder.timeSecondary.setText(formatMonth);

        String textContent = context.getResources().getString(textTemplate, userName);
        postCardHolder.postText.setText(textContent);
        // The badge shows only when sender mode is on, the card is type 1 and its status is 0;
        // failing any one of these hides it.
        postCardHolder.newBadge.setVisibility(!showSender || postCard.getnPostCardType() != 1 ||
                                                postCard.getnPostCardStatus() != 0 ? View.GONE : View.VISIBLE);

        String imageUrl = postCard.getStrPostCardPhoto();

        // Subtracts the time column width plus 50 px of fixed spacing: a 720 px screen with a 100
        // px time column gives 570, and the image height is 570*3/5 = 342.
        cardWidth = screenWidth - postCardHolder.timeLayout.getWidth() - 10- 20 - 20;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cardWidth, cardWidth*3/5);

        postCardHolder.postcardImage.setLayoutParams(lp);

        FrescoHelper.attachController(postCardHolder.postcardImage, FrescoHelper.buildPostprocessedController(imageUrl, new BasePostprocessor() {

            @Override
            public void process(Bitmap bitmap) {
                super.process(bitmap);

            }
        }));

        return convertView;
    }

    private static class PostCardHolder{
        TextView postText;
        SimpleDraweeView postcardImage;
        ImageView newBadge;
        LinearLayout circleLayout;
        View circleView;
        TextView timeSecondary;
        TextView timeText;
        LinearLayout timeLayout;
    }
}
