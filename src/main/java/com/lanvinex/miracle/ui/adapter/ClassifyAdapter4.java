/*
 * Binds Classify items into grid cells, choosing one of three looks per cell. The last position
 * always shows the fixed "more" icon with the item's name. Items whose nIsOfficial is 1 load their
 * picture URL. All other items get a one-letter avatar in a custom font on a circular background.
 * That background is picked by position, or through the shuffled order from loadColorPositions
 * when it has entries. The view and letter fields are overwritten on every bind rather than kept
 * per row.
 */
package com.lanvinex.miracle.ui.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter4 extends CommonAdapter {

	//字体
	private Typeface font;
	private SimpleDraweeView iconView;
	//字母ICON
	private TextView letterView;
	//名称
	private TextView nameView;
	//集合
	private ArrayList<Integer> colors;
	//颜色位置 
	private int colorIndex;
	//颜色位置 
	private ArrayList<Integer> colorPositions;
	//开始的第一个字的位置 
	private int charIndex;
	//字母
	private String letter;

	public void bindClassify(CommonViewHolder holder,Classify classify,int position) {
		iconView = (SimpleDraweeView)holder.getView(R.id.griditem_common_riv_avatar);
		letterView = (TextView)holder.getView(R.id.griditem_common_tv_avatar);
		nameView = (TextView)holder.getView(R.id.griditem_common_tv_name);
		String strName = classify.getName();
		if (position == (getCount() - 1)) {
			iconView.setVisibility(View.VISIBLE);
			letterView.setVisibility(View.GONE);
			iconView.setImageResource(R.drawable.ic_classify_more);
			nameView.setText(TextUtils.isEmpty(strName) ? "" : strName);
		} else {
			if (classify.getnIsOfficial() == 1) {
				iconView.setVisibility(View.VISIBLE);
				letterView.setVisibility(View.GONE);
				FrescoHelper.loadUrl(classify.getPic(), iconView);
			} else {
				iconView.setVisibility(View.GONE);
				letterView.setVisibility(View.VISIBLE);
				letterView.setTypeface(font);
				// The default background index cycles through the six backgrounds by position,
				// e.g. position 8 gives 8 % 6 = 2, the brown circle.
				colorIndex = position % colors.size();
				//如果颜色位置有值，则用随机改变颜色
				if (colorPositions.size() != 0) {
					colorIndex = colorPositions.get(position) % colors.size();
				}
				
				letterView.setBackgroundResource(colors.get(colorIndex));
				if (!TextUtils.isEmpty(strName)) {
					// A result of -1 makes the code fall back to the first character of the
					// trimmed name; any other index takes the single character at that index.
					charIndex = PhoneNumberValidator.findFirstCharIndex(strName);
					if (charIndex == -1) {
						letter = strName.trim().isEmpty() ? "" : strName.trim().substring(0, 1);
					} else {
						letter = strName.substring(charIndex, charIndex+1);
					}
				}
				letterView.setText(TextUtils.isEmpty(letter) ? "": letter);
			}
			nameView.setText(TextUtils.isEmpty(strName) ? "" : strName);
		}
	}
	
	@Override
	public void convertView(CommonViewHolder holder, Object classify,
							int position) {
		Classify item = (Classify)classify;
		bindClassify(holder, item, position);
		
	}

	public ClassifyAdapter4(Context context, List list, int layoutId) {
		super(context, list, layoutId);
		// The typeface is created once per adapter and reused for every letter cell.
		font = Typeface.createFromAsset(context.getAssets(), "fonts/fan_zheng_chu_qian_jian_ti.ttf");
		colors = new ArrayList<Integer>();
		// The list order fixes which background each colorIndex maps to; adding or removing
		// entries changes the modulo base used in bindClassify.
		colors.add(R.drawable.bg_circle_blue_9abbd5);
		colors.add(R.drawable.bg_circle_blue_93e1e8);
		colors.add(R.drawable.bg_circle_brown_c4aa97);
		colors.add(R.drawable.bg_circle_green_cde67e);
		colors.add(R.drawable.bg_circle_orange_red_ffb684);
		colors.add(R.drawable.bg_circle_yellow_feda4b);
		colorPositions = new ArrayList<Integer>();
	}

	/**加载颜色位置
	 *
	 */
	public void loadColorPositions(int length) {
		// Entries are appended, not replaced, so callers should call clearColorPositions first,
		// and pass a length at least equal to the item count.
		colorPositions.addAll(ShuffleUtil.shuffledRange(length));
		//重置
		ShuffleUtil.resetShuffle();
	}
	/**清空颜色位置
	 */
	public void  clearColorPositions () {
		colorPositions.clear();
	}
	
	
}
