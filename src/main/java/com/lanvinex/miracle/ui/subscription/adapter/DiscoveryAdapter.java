/*
 * Binds a list of DiscoveryFuntion entries to list rows. getView inflates or reuses a row and
 * caches its child views in a ViewHodler tag. It then fills the name, description, join count and
 * hot marker from the entry at that position, and loads its image through the shared ImageLoader.
 */
package com.lanvinex.miracle.ui.subscription.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.DiscoveryFuntion;
import com.lanvinex.miracle.util.DisplayOptions;

import java.util.List;

public class DiscoveryAdapter extends BaseAdapter{

	private List<DiscoveryFuntion> mDiscoveryFuntions;
	private Context context;
	private int screenW;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	public DiscoveryAdapter(Context context, List<DiscoveryFuntion> list,
			int screenW) {
		this.context = context;
		mDiscoveryFuntions = list;
		this.screenW = screenW;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked to index it.
		return mDiscoveryFuntions == null ? 0 : mDiscoveryFuntions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DiscoveryFuntion, so callers needing the entry must
		// index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		// A fresh row is inflated and its children looked up once; recycled rows reuse the holder
		// stored in their tag.
		if(convertView==null){
			viewHodler = new ViewHodler();
			convertView=LayoutInflater.from(context).inflate(R.layout.listitem_discovery_menu, null);
			viewHodler.mImageView = (ImageView) convertView.findViewById(R.id.listitem_discovery_img_function);
			viewHodler.mFunctionNameTv = (TextView) convertView.findViewById(R.id.listitem_discovery_tv_function_name);
			viewHodler.mFunctionContentTv = (TextView) convertView.findViewById(R.id.listitem_discovery_tv_function_content);
			viewHodler.mJoinNumTv = (TextView) convertView.findViewById(R.id.listitem_discovery_tv_function_join_num);
			viewHodler.mJoinTv = (TextView) convertView.findViewById(R.id.listitem_discovery_tv_function_join);
			viewHodler.mHotIv = (ImageView) convertView.findViewById(R.id.listitem_discovery_img_hot);
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHodler) convertView.getTag();
		}
		DiscoveryFuntion discoveryFuntion = mDiscoveryFuntions.get(position);
		// Both branches set visibility because a recycled row keeps what the previous entry left;
		// only status 1 shows the hot marker.
		if(discoveryFuntion.getnStatus()==1){
			viewHodler.mHotIv.setVisibility(View.VISIBLE);
		}else{
			viewHodler.mHotIv.setVisibility(View.GONE);
		}
		String strFunctionNameStr = discoveryFuntion.getStrFunctionName();
		String strDescription = discoveryFuntion.getStrDescription();
		int joinCount = discoveryFuntion.getnJoinCount();
		// The ternary boxes to Object, so a count of 0 becomes "" and a count of 12 becomes "12".
		// The empty case hides both the number and its label below.
		String strJoinCount = String.valueOf(joinCount==0?"":joinCount);
		viewHodler.mFunctionNameTv.setText(TextUtils.isEmpty(strFunctionNameStr)?"":strFunctionNameStr);
		viewHodler.mFunctionContentTv.setText(TextUtils.isEmpty(strDescription)?"":strDescription);
		if(TextUtils.isEmpty(strJoinCount)){
			viewHodler.mJoinNumTv.setVisibility(View.GONE);
			viewHodler.mJoinTv.setVisibility(View.GONE);
		}else{
			viewHodler.mJoinNumTv.setVisibility(View.VISIBLE);
			viewHodler.mJoinTv.setVisibility(View.VISIBLE);
			viewHodler.mJoinNumTv.setText(strJoinCount);
		}
		// Each bind issues a new request for the reused ImageView, so the image follows the
		// current position.
		imageLoader.displayImage(mDiscoveryFuntions.get(position).getStrImageUrl(), viewHodler.mImageView, DisplayOptions.getIconOptions());
		return convertView;
	}

	class ViewHodler {
		ImageView mImageView;
		TextView mFunctionNameTv;
		TextView mFunctionContentTv;
		TextView mJoinNumTv;
		TextView mJoinTv;
		ImageView mHotIv;
	}
}
