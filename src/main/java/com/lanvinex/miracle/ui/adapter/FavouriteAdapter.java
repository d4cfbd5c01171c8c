/*
 * Binds a list of message records into rows that show an image, a relative time and text in which
 * bracketed markup becomes colored or clickable spans. getView reuses rows through a holder kept
 * in the view tag. It formats the content with buildContent and takes an image address and an
 * optional click target out of the image field. Binding row 0 also stores the first item's plain
 * content in preferences and posts a PingEvent on the default EventBus, so this happens again each
 * time that row is bound.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.PingEvent;
import com.lanvinex.miracle.model.MessageData;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.NoLineClickSpan;
import com.lanvinex.miracle.view.TextViewFixTouchConsume;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FavouriteAdapter extends BaseAdapter {

    /**
     * Markers of the inline markup [text|link], read by buildContent and by the image field
     * parsing in getView; the Regex forms escape the brackets for String.split.
     */
    private final String leftBracket = "[";
    private final String rightBracket = "]";
    private final String separator = "|";
    private final String leftBracketRegex = "\\[";
    private final String rightBracketRegex = "\\]";

    private Context context;
    private List<MessageData> favourites;

    public FavouriteAdapter(Context context, List<MessageData> favourites) {
        this.context = context;
        this.favourites = favourites;
    }

    @Override
    public int getCount() {
        return favourites != null ? favourites.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavouriteViewHolder holder;
        MessageData favourite = favourites.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_farourite, null);
            holder = new FavouriteViewHolder();
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.img_item_favourite_photo);
            holder.contentView = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_item_favourite_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_item_favourite_time);
            holder.container = convertView.findViewById(R.id.ln_item_favourite_container);
            convertView.setTag(holder);
        } else {
            holder = (FavouriteViewHolder) convertView.getTag();
        }

        // Runs on every bind of the first row, so scrolling back to the top repeats the preference
        // write and the event; an empty first content stores an empty string.
        if(position == 0){
            CharSequence firstContent = buildContent(favourite.getStrMsgContent());
            MiraclePrefs.putString(context, R.string.notify_content_system, firstContent != null ? firstContent.toString() : "");
            EventBus.getDefault().post(new PingEvent());
        }
        holder.photo.setClickable(false);
        holder.contentView.setClickable(false);

        // Current time in whole seconds, the unit passed to describeRelativeTime together with the
        // message's own time.
        int curseconds = (int) (System.currentTimeMillis() / 1000);
        holder.timeView.setText(DateTimeUtils.describeRelativeTime(curseconds, favourite.getnMsgTime()));
        holder.contentView.setText(buildContent(favourite.getStrMsgContent()));
        //make the link spans clickable
        holder.contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // Takes the text between the first '[' and the last ']'. If it holds '|', the part before
        // is the image address and the part after is opened by UrlNavigator on tap, so
        // "[pic|dest]" loads "pic" and a tap opens "dest". With no '|', the whole inner text is
        // the image address.
        String photoUrl = favourite.getStrImgContent();
        String photoUrl2 = null;
        if(!TextUtils.isEmpty(photoUrl)){
            photoUrl2 = photoUrl.substring(photoUrl.indexOf(leftBracket)+1,photoUrl.lastIndexOf(rightBracket));
            if(photoUrl2.contains(separator)){
                String[] temp = photoUrl2.split("\\|");
                photoUrl2 = temp[0];
                final String url = temp[1];
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlNavigator.navigate(context, url);
                    }
                });
            }
        }
        // Called even when the image field is empty, in which case photoUrl2 is still null.
        FrescoHelper.loadUrl(photoUrl2, holder.photo);
        return convertView;
    }

    /**
     * Returns null for empty input, and returns the input unchanged when it lacks either '[' or
     * ']'. Otherwise it splits on '['. A piece with no ']' is plain text. A piece whose part
     * before ']' has no '|' becomes that part colored with bg_top_bar. A piece with '|' becomes a
     * colored span that opens the link on tap, followed by any text after ']'.
     */
    private CharSequence buildContent(String sourceData){
        if(TextUtils.isEmpty(sourceData)){
            return null;
        }
        //format: [text|link]
        if(!(sourceData.contains(leftBracket) && sourceData.contains(rightBracket))){
            return sourceData;
        }
        SpannableStringBuilder style = new SpannableStringBuilder();
        SpannableString temp = null;
        String[] temps = sourceData.split(leftBracketRegex);
        for (String string : temps){
            if(!(string.contains(rightBracket))) {
                temp = new SpannableString(string);
            } else if(!(string.substring(0, string.indexOf(rightBracket)).contains(separator))) {
                String key = string.substring(0, string.indexOf(rightBracket));
                temp = new SpannableString(key);
                temp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bg_top_bar)), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Worked case: "Hi [Bob|p1] joined" splits into "Hi " and "Bob|p1] joined". Here
                // key is "Bob" and link is "p1", and the split on ']' gives two parts, so "
                // joined" follows the span.
                final String key = string.substring(0, string.indexOf(separator));
                final String link = string.substring(string.indexOf(separator)+1, string.indexOf(rightBracket));
                temp = new SpannableString(key);
                temp.setSpan(new NoLineClickSpan() {
                    @Override
                    public void onClick(View widget) {
                        Log.d("Tag", "NoLineClickSpan:"+link);
                        if(!TextUtils.isEmpty(link)){
                            UrlNavigator.navigate(context, link);
                        }
                    }
                }, 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                temp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bg_top_bar)), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String[] temps2 = string.split(rightBracketRegex);
                style.append(temp);
                if(temps2.length == 2){
                    style.append(temps2[1]);
                }
                // Skips the shared append below, because this branch has already appended its span
                // and trailing text.
                continue;
            }

            style.append(temp);
        }
        return style;
    }

    private static class FavouriteViewHolder {
        SimpleDraweeView photo;
        TextViewFixTouchConsume contentView;
        TextView timeView;
        View container;
    }

}
