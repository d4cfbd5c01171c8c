/*
 * Lets the user pick whether an activity is open (0) or limited to this group (1), and hands the
 * choice back to the hosting activity as a result. The views are looked up first. Then the radio
 * button for any type passed in the arguments is checked, and only after that are the listeners
 * attached. Picking a button puts the type and its display text into a result Intent, sets
 * RESULT_OK and goes back at once, so one tap both saves and closes.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;

/**
 * 修改活动组
 */
public class ActivityGroupFragment extends SubBasicFragment implements View.OnClickListener{
    /**
     * The first key carries the type int both in and out; the second carries the display string
     * going out.
     */
    public static final String ACT_VIEW_TYPE_KEY="ACT_VIEW_TYPE_KEY";
    public static final String ACT_VIEW_NAME_KEY="ActViewType_Key";

    private RadioGroup groupRg;
    private RadioButton privateRb;
	private RadioButton openRb;


	private Button backBt;
    private TextView titleTv;

    private int singleClassifyId=-1;
    private String  strActViewName="";
    private int nActViewType=0;


    /**
     * Type codes stored under ACT_VIEW_TYPE_KEY; they are compile-time constants, so the switches
     * can use them as case labels.
     */
    private  final int PRIVATE=1;
    private  final int PUBLIC=0;


    public static ActivityGroupFragment getInstance(Bundle bundle){
        ActivityGroupFragment activityGroupFragment= new ActivityGroupFragment();
        activityGroupFragment.setArguments(bundle);
        return activityGroupFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup groupView, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_act_group, groupView, false);
        initViews();
        return contentView;
    }


    /**
     * findId must run first because initData and setListener both use the views it assigns.
     */
    private void initViews(){
       findId();
        initData();
       setListener();
    }


    /**
     * The preselection happens before setListener registers the change listener, so checking a
     * button here does not send a result and close the screen. A type other than 0 or 1 leaves
     * both buttons unchecked.
     */
    private void initData(){
        titleTv.setText(getString(R.string.publish_select_group));

        if(mBundle!=null&&mBundle .containsKey(ACT_VIEW_TYPE_KEY)){
            nActViewType=mBundle.getInt(ACT_VIEW_TYPE_KEY);
            switch(nActViewType){
                case PUBLIC:
                    openRb. setChecked(true);
                    break;
                case PRIVATE:
                    privateRb. setChecked(true);
                    break;
            }

        }
    }

    private void setListener(){
        backBt.setOnClickListener(this);
        groupRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
			public void onCheckedChanged(RadioGroup radioG, int id) {
			      // An id matching neither button keeps the previous type and name, and those are
			      // still sent below.
			      switch(id){
                      case R.id.frag_act_group_rb_open:
                           nActViewType=PUBLIC;
                           strActViewName=getString(R.string.moment_open);
                          break;
				      case R.id.frag_act_group_rb_private:
                          nActViewType=PRIVATE;
                          strActViewName=getString(R.string.moment_this_group);
					      break;

			      }

                Intent resultIntent=new Intent();
                Bundle bundle=new Bundle();

                bundle.putInt(ACT_VIEW_TYPE_KEY, nActViewType);
                bundle.putString(ACT_VIEW_NAME_KEY,strActViewName);
                resultIntent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK,resultIntent);
                onBackPressed();

			}
		});
    }

    private void findId(){
        groupRg =(RadioGroup)contentView. findViewById(R.id.frag_act_group_rg);
        privateRb =(RadioButton)contentView.findViewById(R.id.frag_act_group_rb_private);
        openRb =(RadioButton)contentView.findViewById(R.id.frag_act_group_rb_open);

        backBt =(Button)contentView.findViewById(R.id.bt_top_bar_back);
        titleTv=(TextView)contentView.findViewById(R.id.tv_top_bar_title);
    }



    @Override
    public void onClick(View v) {
		 switch(v.getId()){
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
		 }
    }
}
