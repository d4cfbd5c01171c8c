/*
 * Sets up the classify-editing page: onCreateView inflates its layout, labels the page and runs
 * initViews, which calls initData and then setListener. Both of those have empty bodies here, as
 * does notifyDataAdapter. As a result the grid, scroll view, adapter and list fields are never
 * assigned in this class.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.ui.adapter.SelectClassifyAdapter;
import com.lanvinex.miracle.ui.adapter.SelectedClassifyAdapter;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.view.DragGridView;
import com.lanvinex.miracle.view.SlippingClashScrollView;

import java.util.List;

public class CustomClassifyFragment extends SubBasicFragment implements ViewInitializer{

	/**
	 * Stores the bundle as the fragment's arguments, so the framework can give it back when it
	 * recreates the fragment.
	 */
	public static CustomClassifyFragment getInstance(Bundle b) {
		CustomClassifyFragment f = new CustomClassifyFragment();
		f.setArguments(b);

		return f;
	}
	
	private Button backBtn;
	private TextView actionbar_back_tv_title;

	private TextView editComplete;
	private DragGridView selected_classify_gv;
	private GridView select_classify_gv;
	private SlippingClashScrollView slipping_clash_sv;
	private SelectClassifyAdapter selectAdapter;
	private SelectedClassifyAdapter selectdAdapter;
	private List<Classify> selectData;
	private List<Classify> selectedData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.edit_classify_fragment, container, false);
		//设置头部标题
		setPageFunction(mContext.getResources().getString(R.string.edit_classify_page));
		initViews();
		return contentView;
	}
	
	@Override
	public void initViews() {
		initData();
		setListener();
	}
	
	@Override
	public void initData() {
	}

	@Override
	public void setListener() {
	}

	public void notifyDataAdapter() {
	}
}
