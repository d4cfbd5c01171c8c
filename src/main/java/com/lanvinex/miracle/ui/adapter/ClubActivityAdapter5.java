/*
 * Binds ClubActivity records into list rows. Each row shows a status label and tag icon picked by
 * nType, the name, organiser, start-end time, address and support count. It also shows a cover
 * image sized from the stored screen width, and an HTML line with the attention count in the
 * top-bar colour. The view fields are looked up again and overwritten on every convert call.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class ClubActivityAdapter5 extends SimpleListAdapter<ClubActivity> {
	private TextView nameView;
	private TextView organiserView;
	private TextView timeView;
	private TextView addressView;
	private TextView typeView;
	private TextView peopleView;
	private TextView attentionView;
	private SimpleDraweeView coverView;
	private ImageView tagView;
	/**
	 * Integer math multiplies before dividing, e.g. a 1080 px screen gives 1080*43/160 = 290 px;
	 * the cover height is then 290*297/210 = 410 px.
	 */
	private int itemWidth = MiracleApp.getStoredScreenWidth()*43/160;
	public ClubActivityAdapter5(Context context, List<ClubActivity> dataList,
								int layoutId) {
		super(context, dataList, layoutId);
	}
	@Override
	public void convert(SimpleListAdapter<ClubActivity>.ViewHolder holder, ClubActivity activity, int position) {
		 nameView = (TextView) holder
				.getView(R.id.listitem_community_act_name);
		 organiserView = (TextView) holder
				.getView(R.id.listitem_community_community_name);
		 timeView = (TextView) holder
				.getView(R.id.listitem_community_act_time);
		 addressView = (TextView) holder
				.getView(R.id.listitem_community_act_address);
		 typeView = (TextView) holder
				.getView(R.id.listitem_community_act_type);
		 peopleView = (TextView) holder
				.getView(R.id.listitem_community_act_people);
		 coverView = (SimpleDraweeView) holder
				.getView(R.id.iv_bg_item_club_activity);

		 attentionView = (TextView)holder.getView(R.id.listitem_community_act_attrention);
		 tagView = (ImageView) holder.getView(R.id.community_tag_iv);
		String strAddress= activity.getStrAddress();
		int number = activity.getnNumber();
		String strName = activity.getStrName();
		String strOrganiserName = activity.getStrOrganiserName();
		String strImg = activity.getStrImg();
		activity.getnCurrentTime();
		String type;
		int timeNowStart = activity.getStrEstart();
		int timeNowEnd = activity.getStrEend();
		
		// Types 0, 1 and 2 set both the label and the tag drawable. Any other value uses the ended
		// label but leaves the tag background as it was.
		switch (activity.getnType()) {
		case 0:
			type = context.getResources().getString(R.string.union_recruiting);
			tagView.setBackground(context.getResources().getDrawable(R.drawable.icon_tag_before));
			break;
		case 1:
			type = context.getResources().getString(R.string.union_ing);
			tagView.setBackground(context.getResources().getDrawable(R.drawable.icon_tag_ing));
			break;
		case 2:
			type = context.getResources().getString(R.string.union_end);
			tagView.setBackground(context.getResources().getDrawable(R.drawable.icon_tag_end));
			break;

		default:
			
			type = context.getResources().getString(R.string.union_end);
			break;
		}

        String timeStart = DateTimeUtils.formatTimestamp(timeNowStart,"");
        String timeEnd = DateTimeUtils.formatTimestamp(timeNowEnd,"");
		nameView.setText(TextUtils.isEmpty(strName) ? "":strName);
		organiserView.setText(TextUtils.isEmpty(strOrganiserName) ? "":strOrganiserName);
		// The time text is only written when both formatted ends are non-empty; otherwise the
		// TextView keeps its previous text.
		if(!TextUtils.isEmpty(timeStart) && !TextUtils.isEmpty(timeEnd))
			timeView.setText(new StringBuilder(timeStart).append("").append(timeEnd));
		addressView.setText(TextUtils.isEmpty(strAddress) ? "":strAddress);
		typeView.setText(type);
		peopleView.setText(String.valueOf(number)+" "+context.getResources().getString(R.string.activity_already_support));
		// Using LinearLayout.LayoutParams requires the cover's parent to be a LinearLayout; width
		// and height follow the 297:210 ratio computed above.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth*297/210);
		coverView.setLayoutParams(params);
		// The controller is built with the same width and height as the view, so the image is
		// requested at display size.
		FrescoHelper.attachController(coverView, FrescoHelper.buildResizedController(strImg, itemWidth, itemWidth*297/210));
		StringBuffer buffer = new StringBuffer();
		buffer.append(context.getString(R.string.attrent_people));
		// The colour resource's int value is inserted in decimal into the font tag's color
		// attribute.
		buffer.append("<font color='"+context.getResources().getColor(R.color.bg_top_bar)+"'>");
		buffer.append(""+"  "+String.valueOf(number));
		buffer.append("</font>");
		// Html.fromHtml turns the font tag into a coloured span, so only the number part takes the
		// top-bar colour.
		attentionView.setText(Html.fromHtml(buffer.toString()));
	}
}
