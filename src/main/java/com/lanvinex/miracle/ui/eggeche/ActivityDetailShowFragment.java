/*
 * Shows the details of one Project received through the fragment arguments: its title,
 * organization and agency names, a relative time, content text, and two images loaded with
 * FrescoHelper. onCreateView inflates the layout and binds every view through initViews, which
 * also attaches the click listener. onActivityCreated then fills those views through initData, so
 * data is applied only after the views exist. If the argument is missing or is not a Project, the
 * views stay as inflated. Tapping the project picture opens SinglePhotoViewActivity with that
 * picture's URL.
 */
package com.lanvinex.miracle.ui.eggeche;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Project;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.io.Serializable;

public class ActivityDetailShowFragment extends SubBasicFragment implements
		View.OnClickListener, ViewInitializer {

	private TextView tvTitle;
	private SimpleDraweeView ivPic;
	private ImageView gif;
	private SimpleDraweeView ivSurface;
	private TextView tvSoName;
	private TextView tvAgencyName;
	private TextView tvTime;
	private TextView tvContent;

	private Project item;

	/**
	 * The bundle is expected to hold a Project under "activity_project"; without it initData
	 * leaves the screen unfilled.
	 */
	public static ActivityDetailShowFragment getInstance(Bundle bundle) {
		ActivityDetailShowFragment fragment = new ActivityDetailShowFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(
				R.layout.activity_detail_show_fragment, container, false);

		initViews();

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the fields bound in initViews are already set when data is
		// written into them.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		tvTitle = (TextView) contentView.findViewById(R.id.tv_topic);
		ivPic = (SimpleDraweeView) contentView.findViewById(R.id.iv_pic);
		gif = (ImageView) contentView.findViewById(R.id.gifv);
		ivSurface = (SimpleDraweeView) contentView.findViewById(R.id.riv_surface);
		tvSoName = (TextView) contentView.findViewById(R.id.tv_user_name);
		tvAgencyName = (TextView) contentView.findViewById(R.id.tv_user_at);
		tvTime = (TextView) contentView.findViewById(R.id.tv_user_time);
		tvContent = (TextView) contentView.findViewById(R.id.tv_content);

		setListener();
	}

	@Override
	public void initData() {
		// On false, item stays null and none of the view texts or images are set.
		if (!setInputItem()) {
			return;
		}
		initViewData();
	}

	private void initViewData() {
		tvTitle.setText(item.getStrProjectName());
		tvTime.setText(item.getStrProjectName());
		tvSoName.setText(item.getStrOrganizationName());
		tvAgencyName.setText(item.getStrAgencyName());
		// Current time in whole seconds, since dividing milliseconds by 1000 drops the remainder
		// (12,345 ms gives 12); it is passed with the project's nTime to produce the displayed
		// time.
		int curTimeStamp = (int) (System.currentTimeMillis()/1000);
		tvTime.setText(DateTimeUtils.formatTimestamp(
				curTimeStamp, item.getnTime()));
		FrescoHelper.loadUrl(
				item.getStrProjectPhoto(), ivPic);
		tvContent.setText(item.getStrContent());
		FrescoHelper.loadUrl(
				item.getStrOrganizationPhoto(), ivSurface);
	}

	private boolean setInputItem() {
		final Bundle args = getArguments();
		// Returns true only when the key exists and its value is a Project; otherwise item is left
		// untouched.
		if (args.containsKey("activity_project")) {
			final Serializable tmp = args
					.getSerializable("activity_project");
			if (tmp instanceof Project) {
				item = (Project) tmp;
				return true;
			}
		}
		return false;
	}

	@Override
	public void setListener() {
		ivPic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the picture view is registered with this listener; its URL is handed to the photo
		// viewer under "photo_view_imageurl".
		if (v.getId() == R.id.iv_pic) {
			Intent photoView = new Intent(mContext,
					SinglePhotoViewActivity.class);
			Bundle photoViewData = new Bundle();
			photoViewData.putString("photo_view_imageurl",
					item.getStrProjectPhoto());
			photoView.putExtras(photoViewData);
			startActivity(photoView);
		}
	}
}
