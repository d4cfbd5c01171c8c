/*
 * Binds Classify rows in a scrolling list. Each row shows a formatted name, a cleaned description,
 * an official tag and a count with a unit suffix. It also shows either a loaded picture or a
 * colored circle holding one letter of the name. convertView casts each item to Classify and hands
 * it to bindClassify. Circle colors cycle through six drawables by row position. Once
 * addSelectedPositions has filled selectedPositions, the stored value at the row's position picks
 * the color instead, and clearSelectedPositions returns to plain cycling.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ShuffleUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动列表的适配器
 */
public class ClassifyAdapter3 extends CommonAdapter {

    /**
     * Loaded once in the constructor from the bundled font asset and applied to every avatar
     * letter.
     */
    private Typeface typeface;
    /**
     * Six circle backgrounds, indexed by a position or stored value modulo six.
     */
    private ArrayList<Integer> colorResIds;
    /**
     * Filled by addSelectedPositions. While it is non-empty, bindClassify reads the entry at each
     * row's position, so it must hold an entry for every row shown.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * colorIndex, avatarLetter and letterIndex are scratch fields overwritten on every bind. They
     * keep no per-row state between binds.
     */
    private int colorIndex;
    private String avatarLetter;
    private int letterIndex;

    public ClassifyAdapter3(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fan_zheng_chu_qian_jian_ti.ttf");
        colorResIds = new ArrayList<Integer>();
        colorResIds.add(R.drawable.bg_circle_blue_9abbd5);
        colorResIds.add(R.drawable.bg_circle_blue_93e1e8);
        colorResIds.add(R.drawable.bg_circle_brown_c4aa97);
        colorResIds.add(R.drawable.bg_circle_green_cde67e);
        colorResIds.add(R.drawable.bg_circle_orange_red_ffb684);
        colorResIds.add(R.drawable.bg_circle_yellow_feda4b);

        selectedPositions = new ArrayList<Integer>();
    }

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        bindClassify(holder, (Classify)item, position);
    }

    public void bindClassify(CommonViewHolder holder, Classify classify, int position) {
        final int tempPosition = position;
        SimpleDraweeView surface = (SimpleDraweeView)holder.getView(R.id.riv_surface);
        TextView name = (TextView)holder.getView(R.id.tv_name);
        ImageView tag = (ImageView) holder.getView(R.id.riv_surface_tag);
        TextView explanation = (TextView)holder.getView(R.id.tv_explanation);
        TextView num = (TextView)holder.getView(R.id.tv_num);
        TextView tvAvatar = (TextView) holder.getView(R.id.listitem_individual_tv_avatar);
        tvAvatar.setTypeface(typeface);

        String strName = PhoneNumberValidator.formatText(classify.getName());
        name.setText(TextUtils.isEmpty(strName) ? "" : strName);

		// The picture is loaded here only when pic is non-empty.
		if (!TextUtils.isEmpty(classify.getPic())) {
			FrescoHelper.loadUrl(classify.getPic(), surface);
        }

        // Only nIsOfficial == 1 shows the tag; any other value hides it.
        tag.setVisibility(classify.getnIsOfficial() == 1 ? View.VISIBLE : View.GONE);

        // Content passes through formatText, then cleanText, and is trimmed. A null or empty
        // result sets empty text so a recycled row drops its old description.
        String info = PhoneNumberValidator.cleanText(PhoneNumberValidator.formatText(classify.getStrContent()));
        explanation.setText(TextUtils.isEmpty(info) ? "" : info.trim());

		// Official rows show the picture and hide the letter circle; all other rows do the
		// reverse. Official rows load pic again here whether or not it is empty.
		if (classify.getnIsOfficial() == 1) {// 头像
			surface.setVisibility(View.VISIBLE);
			tvAvatar.setVisibility(View.GONE);
			FrescoHelper.loadUrl(classify.getPic(), surface);
		} else {
			surface.setVisibility(View.GONE);
			tvAvatar.setVisibility(View.VISIBLE);
			// Example: position 7 with six colors gives 7 % 6 = 1, the second drawable. If
			// selectedPositions is non-empty and holds 10 at index 7, it gives 10 % 6 = 4 instead.
			colorIndex = tempPosition % colorResIds.size();
			if(selectedPositions.size() != 0){
				colorIndex = selectedPositions.get(tempPosition) % colorResIds.size();
			}
			tvAvatar.setBackgroundResource(colorResIds.get(colorIndex));
			// avatarLetter is a field; it is cleared for each row and only set when the name is
			// non-empty, so an empty name shows no letter.
			avatarLetter = null;
			if (!TextUtils.isEmpty(strName)) {
				// findAvatarCharIndex picks which character becomes the letter; -1 falls back to
				// the first character. For "Ann", -1 gives "A" and an index of 2 gives "n".
				letterIndex = PhoneNumberValidator.findAvatarCharIndex(strName);
				if (letterIndex == -1)
					avatarLetter = strName.substring(0, 1);
				else
					avatarLetter = strName.substring(letterIndex, letterIndex + 1);
			}
			tvAvatar.setText(TextUtils.isEmpty(avatarLetter) ? "" : avatarLetter);
		}

        // Counts 1 to 999 show as is, so 42 becomes "42 " plus number_per. 1000 and above are
        // divided by 1000.0, so 1500 becomes "1.5k " and 1234 becomes "1.234k ". Zero or negative
        // counts clear the text.
        int count = classify.getnMomentCount();
		if (count > 0 && count < 1000) {
			num.setText(count + " " + context.getString(R.string.number_per));
		} else if (count >= 1000) {
			num.setText((float) (count / 1000.0) + "k "
					+ context.getString(R.string.number_per));
		} else {
			num.setText("");
		}
	}

	/**
	 * Appends whatever ShuffleUtil.shuffledRange returns for count without clearing first, then
	 * calls resetShuffle. Call clearSelectedPositions beforehand to replace the values rather than
	 * extend them.
	 */
	public void addSelectedPositions(int count){
		selectedPositions.addAll(ShuffleUtil.shuffledRange(count));
		ShuffleUtil.resetShuffle();
	}

	/**
	 * After clearing, rows are colored by position modulo six again.
	 */
	public void clearSelectedPositions(){
		selectedPositions.clear();
	}
}
