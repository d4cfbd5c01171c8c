/*
 * Shows the majors for the agency id passed in the intent as a single-choice list and returns the
 * tapped item under EXTRA_MAP_ITEM. The items are loaded by an AsyncTask from the education-major
 * DAO, and the title comes from the category resource map. If the list is empty and the user
 * presses back, a placeholder item is returned instead.
 */
package com.lanvinex.miracle.ui.main.filter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.model.db.FiveParameter;
import com.lanvinex.miracle.model.db.category.CategoryDb;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.ui.main.filter.adapter.FiveParameterAdapter;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FiveParameterSingleActivity extends BaseUMActivity{
	public static final String EXTRA_MAP_ITEM = "mapItem";
	public static final String EXTRA_AGENCY_ID = "agencyid";
	private List<FiveParameter> items;
	private Context context;
	private int agencyId = 0;
	private String tableName;
	private ListView listView;
	FiveParameterAdapter adapter;
	private SQLiteDatabase database;
	private TextView titleView;
	private FiveParameterLoadTask loadTask;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fiveparameter_single_filter);  
		context = this;
		initViews();
		initData();
	}
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_show_title);
		listView = (ListView) findViewById(R.id.lv_fiveparameter);
		progressBar = (ProgressBar) findViewById(R.id.pb_fiveparameter);
		setListeners();
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FiveParameter mapItem = items.get(position);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_MAP_ITEM, mapItem);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initData() {
		// The table name is fixed here and is used only as the key for looking up the title string
		// resource.
		tableName = "'54qj_category_edu_major'";
		// A missing extra gives agency id 0, which is passed to the query unchanged.
		agencyId = getIntent().getIntExtra(EXTRA_AGENCY_ID,0);
		int strId = CategoryDb.CATEGORY_RES_IDS.get(tableName);
		titleView.setText(strId);
		items = new ArrayList<FiveParameter>();
		adapter = new FiveParameterAdapter(context,items);
		listView.setAdapter(adapter);
		loadItems();
	}
	
	private void loadItems() {
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		// An unfinished earlier load is cancelled so its result cannot replace this one's.
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
			loadTask.cancel(true);
		}
		loadTask = new FiveParameterLoadTask();
		loadTask.execute(new Integer[]{agencyId});
	}
	
	public void onBackPressed(View view){
		KeyboardUtil.hideSoftInput(this, view);
		onBackPressed();
	}
	
	@Override
	public void onBackPressed(){
		// With no items loaded, back returns RESULT_OK with a placeholder whose id is 0 and whose
		// name is "". With items present, the screen finishes without setting a result.
		if(items.size()==0)
		{
			FiveParameter mapItem = new FiveParameter();
			mapItem.setId(0);
			mapItem.setName("");
			Intent intent = new Intent();
			intent.putExtra(EXTRA_MAP_ITEM, mapItem);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	class FiveParameterLoadTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			return queryItems((Integer[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			showItems((List<FiveParameter>)result);
		}
		@SuppressWarnings("unchecked")
		protected List<FiveParameter> queryItems(Integer... params){
			// If there is no activity context or the database manager has no context, an empty
			// list is returned, which leads to the empty-result toast.
			if(context==null){
				return new ArrayList<FiveParameter>();
			}
			if (DaoMasterManager.getInstance().getContext()==null) {
				return new ArrayList<FiveParameter>();
			}
			return DaoMasterManager.getInstance().getDaoSession().getEduMajorDao().queryByAgencyId(params[0]);
		}
		protected void showItems(List<FiveParameter> list){
			items.clear();
			items.addAll(list);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			//查询结果为空
			if(items.size()==0){
				ToastUtil.show(context, R.string.error_no_major );
			}
			super.onPostExecute(list);
		}
		
	}
}
