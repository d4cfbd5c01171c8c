/*
 * Shows a screen with a top bar titled with the activity introduction text and a back button that
 * leaves the screen; its own code uses nothing from the arguments.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;

/**
 * 活动介绍
 */
public class ActivityIntroduceFragment extends SubBasicFragment implements View.OnClickListener{

	private Button backBt;
	private TextView titleTv;

    /**
     * Factory that attaches the given bundle as the fragment's arguments.
     */
    public static ActivityIntroduceFragment getInstance(Bundle bundle){
        ActivityIntroduceFragment activityIntroduceFragment= new ActivityIntroduceFragment();
        activityIntroduceFragment.setArguments(bundle);
        return activityIntroduceFragment;
    }


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup groupView, Bundle savedInstanceState) {
        contentView= inflater.inflate(R.layout.fragment_act_introduce, groupView, false);
		initView();
		return contentView;
	}

	/**
	 * findId has to come first, since setListener and initData both dereference the views it
	 * assigns.
	 */
	private void initView(){
		findId();
		setListener();
		initData();
	}

	private void setListener(){
		backBt.setOnClickListener(this);
	}

	private void initData(){
		titleTv. setText(getString(R.string.activity_intro));
	}

	private void findId(){
		backBt =(Button)contentView. findViewById(R.id.bt_top_bar_back);
		titleTv =(TextView)contentView. findViewById(R.id.tv_top_bar_title);
	}

	@Override
	public void onClick(View v) {
		 // Only the back button is registered with this listener, so the single case covers every
		 // click.
		 switch(v.getId()){
           case R.id.bt_top_bar_back:
			   onBackPressed();
			break;

		}
	}
}
