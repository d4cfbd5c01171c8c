/*
 * Supplies check-in records to a ListView-style AdapterView, reusing rows through a tagged
 * PunchCardHolder. Each bind shows the nickname, agency name, a relative time and the avatar. It
 * builds a summary sentence from three localized pieces with the day and count numbers colored
 * green. It also makes the avatar open SubActivity for that record's user.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.PunchCard;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * PunchCardAdapter 打卡适配器
 *
 */
public class PunchCardAdapter extends BaseAdapter {

    private Context context;
    private List<PunchCard> punchCards;
    private LayoutInflater inflater;
    private boolean showDelete = false;

    public PunchCardAdapter(Context context, List<PunchCard> list) {
        this.context = context;
        this.punchCards = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return punchCards != null ? punchCards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return punchCards != null ? punchCards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PunchCardHolder punchCardHolder;
        if (convertView == null) {
            // Inflated without a parent, so layout_ attributes on the root of item_punch_card are
            // not applied.
            convertView = inflater.inflate(R.layout.item_punch_card, null);
            punchCardHolder = new PunchCardHolder();
            punchCardHolder.nickName = (TextView) convertView.findViewById(R.id.tv_user_name);
            punchCardHolder.timeText = (TextView) convertView.findViewById(R.id.tv_user_time);
            punchCardHolder.contentText = (TextView) convertView.findViewById(R.id.tv_comment_content);
            punchCardHolder.surfaceImage = (SimpleDraweeView) convertView.findViewById(R.id.riv_surface);
            punchCardHolder.schoolText = (TextView) convertView.findViewById(R.id.tv_comment_school);
            convertView.setTag(punchCardHolder);
        } else {
            punchCardHolder = (PunchCardHolder) convertView.getTag();
        }

        final PunchCard punchCard = punchCards.get(position);

        // The numeric user id is compared as a string with NetClient.getUserId(); delete mode
        // makes this true for every row regardless of owner.
        boolean canDelete = String.valueOf(punchCard.getnUserID()).equals(NetClient.getUserId()) || showDelete;

        Drawable rightIcon = context.getResources().getDrawable(canDelete ? R.drawable.icon_dele : R.drawable.icon_comment);
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());

        punchCardHolder.nickName.setText(punchCard.getStrNickName());



        punchCardHolder.schoolText.setText(punchCard.getStrAgencyName());
        // The current time in whole seconds, narrowed to int, is compared with the check-in time.
        int time = (int) (System.currentTimeMillis() / 1000);
        punchCardHolder.timeText.setText(DateTimeUtils.describeRelativeTime(time, punchCard.getnPushCardTime()));
        FrescoHelper.loadUrl(punchCard.getStrPhoto(), punchCardHolder.surfaceImage);
        String day = String.valueOf(punchCard.getnPushCardDay());
        String count = String.valueOf(punchCard.getnPushCardCount());
        String txt = context.getString(R.string.daka_text1) + day + context.getString(R.string.daka_text2) + count + context.getString(R.string.daka_text3);
        // Two span objects are needed because setting the same span instance again moves it
        // instead of adding a second range.
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(context.getResources().getColor(R.color.text_publish_green));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(context.getResources().getColor(R.color.text_publish_green));
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        // Each span is placed at the position where its number was appended to txt.
        int dayStart = context.getString(R.string.daka_text1).length();
        // For example, if daka_text1 has 2 characters, day is "15" and daka_text2 has 3
        // characters, the day span covers 2 to 4. countStart is then 2 + 2 + 3 = 7, so a count of
        // "7" is colored from 7 to 8.
        int countStart = dayStart + day.length() + context.getString(R.string.daka_text2).length();
        ssb.setSpan(fcs1, dayStart, dayStart + day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(fcs2, countStart, countStart + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        punchCardHolder.contentText.setText(ssb);

        // The listener is replaced on every bind, so a reused row opens the user it currently
        // shows.
        punchCardHolder.surfaceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PunchCardAdapter.this.context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("rcuserid", punchCard.getnUserID());
                bundle.putString("rcname", punchCard.getStrNickName());
                bundle.putInt("FragmentID", 44);
                intent.putExtras(bundle);
                PunchCardAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Takes effect only when rows are next bound; nothing here refreshes the list, so the caller
     * has to trigger that refresh.
     */
    public void setDeleteMode(boolean show) {
        showDelete = show;
    }

    private static class PunchCardHolder {
        TextView nickName;
        TextView contentText;
        TextView timeText;
        TextView schoolText;
        SimpleDraweeView surfaceImage;
    }

    public interface OnDeleteListener {
        public void onDelete(int classmateId);
    }
}
