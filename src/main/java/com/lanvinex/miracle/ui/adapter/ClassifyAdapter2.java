/*
 * Binds one category row per list item, showing a name, a cleaned-up description and a formatted
 * post count. An official category shows a remote picture; any other shows a single initial on a
 * coloured circle. The circle colour comes from the row position or, once addSelectedIndices has
 * filled selectedIndices, from the value stored for that position. The font and the six background
 * drawables are set up once in the constructor and reused on every bind.
 */
package com.lanvinex.miracle.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ShuffleUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter2 extends CommonAdapter {

	/**
	 * These view fields are overwritten on every bind, so they only hold the views of the row
	 * bound most recently.
	 */
	private SimpleDraweeView avatarImage;
	private CircleImageView avatarTag;
	private TextView nameView;
	private TextView descriptionView;
	private TextView countView;
	private TextView initialView;
	private int colorIndex;
	private String initial;
	private int initialIndex;
	private Typeface typeface;
	private ArrayList<Integer> backgroundRes;
	/**
	 * Holds one value per position once filled; while empty, colours follow the position instead.
	 */
	private ArrayList<Integer> selectedIndices;

	public ClassifyAdapter2(Context context, List list, int layoutId) {
		super(context, list, layoutId);
		// The font is loaded from assets once here and not again on each bind.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/fan_zheng_chu_qian_jian_ti.ttf");
		backgroundRes = new ArrayList<>();
		backgroundRes.add(R.drawable.bg_circle_blue_9abbd5);
		backgroundRes.add(R.drawable.bg_circle_blue_93e1e8);
		backgroundRes.add(R.drawable.bg_circle_brown_c4aa97);
		backgroundRes.add(R.drawable.bg_circle_green_cde67e);
		backgroundRes.add(R.drawable.bg_circle_orange_red_ffb684);
		backgroundRes.add(R.drawable.bg_circle_yellow_feda4b);
		selectedIndices = new ArrayList<>();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void convertView(CommonViewHolder viewHolder, Object item,
			int position) {
		Classify classify = (Classify) item;

		bindClassify(viewHolder, classify, position);
	}

	@SuppressLint("SetTextI18n")
	public void bindClassify(CommonViewHolder viewHolder, Classify classify,
			int position) {
		// 头像
		avatarImage = (SimpleDraweeView) viewHolder.getView(R.id.riv_surface);
		avatarTag = (CircleImageView) viewHolder.getView(R.id.riv_surface_tag);
		// 名称
		nameView = (TextView) viewHolder.getView(R.id.tv_name);
		// 解释
		descriptionView = (TextView) viewHolder.getView(R.id.tv_explanation);
		// 数量
		countView = (TextView) viewHolder.getView(R.id.tv_num);
		// 首字
		initialView = (TextView) viewHolder
				.getView(R.id.listitem_individual_tv_avatar);

		initialView.setTypeface(typeface);

		// Any nonzero flag shows the tag, while only a value of exactly 1 takes the picture branch
		// below.
		avatarTag.setVisibility((classify.getnIsOfficial() == 0 ? View.GONE
				: View.VISIBLE));

		String name = classify.getName();
		name = PhoneNumberValidator.normalize(name);

		String strContent = classify.getStrContent();
		strContent = PhoneNumberValidator.normalize(strContent);
		// The description is normalized and then trimmed; the name is only normalized.
		strContent = PhoneNumberValidator.trimContent(strContent);

		int nMomentCount = classify.getnMomentCount();

		nameView.setText(TextUtils.isEmpty(name) ? "" : name);

		descriptionView.setText(TextUtils.isEmpty(strContent) ? "" : strContent);

		if (classify.getnIsOfficial() == 1) {
			avatarImage.setVisibility(View.VISIBLE);
			initialView.setVisibility(View.GONE);
			FrescoHelper.loadUrl(classify.getPic(), avatarImage);
		} else {
			avatarImage.setVisibility(View.GONE);
			initialView.setVisibility(View.VISIBLE);
			// 设置背景
			colorIndex = position % backgroundRes.size();
			if (selectedIndices.size() != 0)
				colorIndex = selectedIndices.get(position) % backgroundRes.size();
			initialView.setBackgroundResource(backgroundRes.get(colorIndex));
			// 设置首字
			initial = null;
			if (!TextUtils.isEmpty(name)) {
				// A result of -1 falls back to the first character, so "Tom" gives "T". Otherwise
				// the character at the returned index is used.
				initialIndex = PhoneNumberValidator.findInitialIndex(name);
				if (initialIndex == -1)
					initial = name.substring(0, 1);
				else
					initial = name.substring(initialIndex, initialIndex + 1);
			}
			initialView.setText(TextUtils.isEmpty(initial) ? "" : initial);
		}

		// 250 shows "250" plus the unit; 1500 becomes 1.5f and shows "1.5k". Zero or negative
		// counts clear the text.
		if (nMomentCount > 0 && nMomentCount < 1000) {
			countView.setText(nMomentCount + " " + context.getString(R.string.number_per));
		} else if (nMomentCount >= 1000) {
			float count = (float) (nMomentCount / 1000.0);
			countView
					.setText(count + "k " + context.getString(R.string.number_per));
		} else {
			countView.setText("");
		}
	}

	/**
	 * Values are appended rather than replacing what is there, and the shuffle state is reset
	 * after each call.
	 */
	public void addSelectedIndices(int length) {
		selectedIndices.addAll(ShuffleUtil.shuffledRange(length));
		ShuffleUtil.resetShuffle();
	}

	/**
	 * Emptying the list returns colour choice to plain position order.
	 */
	public void clearSelection() {
		selectedIndices.clear();
	}
}
