/*
 * Shows a single-choice list whose source is picked by the EXTRA_TABLE_NAME extra: job types
 * filtered by EXTRA_TYPE, active trades, or salary rows for any other name. A tapped row's id and
 * name are returned under EXTRA_SELECT_ID and EXTRA_SELECT_NAME. The load runs in an AsyncTask,
 * and onPostExecute fills the adapter's list on the main thread.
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
import com.lanvinex.miracle.model.db.FourParameter;
import com.lanvinex.miracle.model.db.category.CategoryDb;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.ui.main.filter.adapter.FourParameterAdapter;

import java.util.ArrayList;
import java.util.List;

public class FourParameterSingleActivity  extends BaseUMActivity implements AdapterView.OnItemClickListener{

	public static final String EXTRA_SELECT_ID = "selectId";
	public static final String EXTRA_SELECT_NAME = "selectName";
	public static final String EXTRA_TABLE_NAME = "tableName";
	public static final String EXTRA_TYPE = "type";
	private List<FourParameter> items;
	private Context context;
	private ListView listView;
	private FourParameterAdapter adapter;
	private String tableName;
	private TextView titleView;
	private SQLiteDatabase database;
	private FourParameterLoadTask loadTask;
	private ProgressBar progressBar;
	private int type = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.job_activity_four_parameter_single);
		initViews();
		initData();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_show_title);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		listView = (ListView) findViewById(R.id.lv);
		setListeners();
	}

	private void setListeners() {
		listView.setOnItemClickListener(this);
	}
	

	private void initData() {
		int strId = 0;
		// Without the table-name extra, nothing is loaded, tableName stays null and the list stays
		// empty.
		if(getIntent().hasExtra(EXTRA_TABLE_NAME)){
			tableName = getIntent().getStringExtra(EXTRA_TABLE_NAME);
			type = getIntent().getIntExtra(EXTRA_TYPE, -1);
			// loadItems starts before `items` and the adapter are created below. This works
			// because onPostExecute is delivered on the main thread only after onCreate has
			// returned.
			loadItems();
		}
		// The title is set only when the table name has an entry in the resource map, otherwise
		// the layout's own title text stays.
		if(CategoryDb.CATEGORY_RES_IDS.containsKey(tableName)){
			strId = CategoryDb.CATEGORY_RES_IDS.get(tableName);
			titleView.setText(strId);
		}
		items = new ArrayList<FourParameter>();
		adapter = new FourParameterAdapter(items, context);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The id and name are sent as two separate extras rather than as the row object.
		intent.putExtra(EXTRA_SELECT_ID, items.get(position).getId());
		intent.putExtra(EXTRA_SELECT_NAME, items.get(position).getName());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Passes the view's back click on to the no-argument onBackPressed, which does not set a
	 * result here.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}
	
	private void loadItems() {
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
			loadTask.cancel(true);
		}
		loadTask = new FourParameterLoadTask();
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// The task gets an empty argument array because queryItems reads tableName and type from
		// the activity instead.
		loadTask.execute(new String[0]);
	}

	class FourParameterLoadTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object[] params) {
			return queryItems((String[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			showItems((List<FourParameter>)result);
		}
		protected List<FourParameter> queryItems(String... params){
			// Only the job-type branch uses `type`, which defaults to -1 when the extra is
			// missing. Any table name other than these two loads all salary rows.
			if(tableName.equals("'54qj_category_type'")){
				return DaoMasterManager.getInstance().getDaoSession().getJobTypeDao().queryByType(type);
			}else if (tableName.equals("'54qj_category_trade'")) {
				return DaoMasterManager.getInstance().getDaoSession().getTradeDao().loadActiveParameters();
			}else {
				return DaoMasterManager.getInstance().getDaoSession().getSalaryDao().queryAll();
			}
		}
		protected void showItems(List<FourParameter> list){
			items.clear();
			items.addAll(list);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			super.onPostExecute(list);
		}
		
	}
}
