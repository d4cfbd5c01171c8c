/*
 * Lets the user pick one administrative area by drilling down from provinces to cities, and can
 * also show a county level, on three pages of a ViewFlipper, then returns the chosen areas as
 * RESULT_OK extras. Each level is loaded with an AsyncTask that queries the area DAO by parent id.
 * On the main thread the task copies the rows into a full list, used for searching, and a
 * displayed list, which backs that level's adapter. The `level` field tracks the visible page and
 * drives back navigation and keyword filtering, and the search box is cleared on every page
 * change.
 */
package com.lanvinex.miracle.ui.main.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.ui.main.filter.adapter.SingleAreaAdapter;
import com.lanvinex.miracle.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaRadioActivity extends BaseUMActivity{
	//单选结果的Intent键
	public static final String EXTRA_PROVINCE="AREA_PROVINCE";
	public static final String EXTRA_CITY = "AREA_CITY";
	public static final String EXTRA_COUNTRY="AREA_COUNTRY";
	/**
	 * When true, onCreate locks the screen to landscape before the layout's views are looked up.
	 */
	public static final String EXTRA_IS_LANDSCAPE = "is_landscape";
	/**
	 * Read by readJustChooseProvinceFlag. When true, every loaded province gets child count 0, so
	 * tapping a province ends the screen instead of opening its cities.
	 */
	public static final String EXTRA_JUST_CHOOSE_PROVINCE = "isJustChooseProVince";
	//所有的listview均用adapter加载，不区分选中与未选中
	private SingleAreaAdapter provinceAdapter,cityAdapter,countryAdapter;
	//分别用于填充省、市、区县的中国行政区划项	
	private List<Area> provinces,cities,countries,displayedProvinces,displayedCities,filteredCountries;
	//用于记录进入的位置
	private int level = 1;
	//要返回的城市
	private Area selectedProvince,selectedCity,selectedCountry;
	//异步线程加载时用于填充用的listview
	private ListView provinceList,cityList,countryList;
	//异步线程加载预览
	private ProgressBar provinceProgress, cityProgress, countryProgress;
	//flip作用
	private ViewFlipper viewFlipper;
	//数据库
	private SQLiteDatabase database;
	//标题
	private TextView titleView;
	//异步加载
	private ProvinceLoadTask provinceTask;
	/**
	 * One task is kept per level so that a new load for the same level can cancel an earlier one
	 * that is still running.
	 */
	private CityLoadTask cityTask;
	private CountryLoadTask countryTask;
	//搜索框
	private EditText searchInput;
	//根布局
	private RelativeLayout areaLayout;
	//判断是否仅仅选择的是省
	private boolean justChooseProvince = false;
	
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_activity_area_radio_filter);  
		context = this;
		if(getIntent().getBooleanExtra(EXTRA_IS_LANDSCAPE, false)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// initViews must run first, because initData binds adapters to the list views that
		// initViews looks up.
		initViews();
		initData();
	}
	
	private void initViews() {
		areaLayout = (RelativeLayout) findViewById(R.id.rl_area);
		titleView = (TextView) findViewById(R.id.tv_title);
		viewFlipper = (ViewFlipper) findViewById(R.id.vf_area);
		provinceList = (ListView)findViewById(R.id.lv_province);
		cityList = (ListView) findViewById(R.id.lv_city);
		countryList = (ListView) findViewById(R.id.lv_country);
		cityProgress = (ProgressBar) findViewById(R.id.pb_city);
		provinceProgress = (ProgressBar) findViewById(R.id.pb_province);
		countryProgress = (ProgressBar)findViewById(R.id.pb_country);
		searchInput = (EditText) findViewById(R.id.et_key_word);
		setListeners();
	}
	@SuppressLint("NewApi")
	private void setListeners(){
		areaLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击布局关闭输入法
				KeyboardUtil.hideSoftInput(AreaRadioActivity.this, v);
			}
		});
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KeyboardUtil.hideSoftInput(AreaRadioActivity.this, parent);
				// Indexes displayedProvinces rather than provinces, because the position refers to
				// the filtered list the adapter is showing.
				selectedProvince = displayedProvinces.get(position);
				// Only a province with more than one child opens the city page. With a child count
				// of 1 or 0, which is always the case in province-only mode, the province alone is
				// returned.
				if(selectedProvince.getChildCount() > 1){
					stepForward();
					// stepForward runs first so the city page is visible, showing its progress
					// bar, while the cities of this province load.
					loadCities(selectedProvince.getId());
				}else{
					Intent intent = new Intent();
					// This literal is the same key as EXTRA_PROVINCE, so callers read it the same
					// way as the other results.
					intent.putExtra("AREA_PROVINCE", selectedProvince);
					setResult(RESULT_OK, intent);
					AreaRadioActivity.this.finish();
				}
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KeyboardUtil.hideSoftInput(AreaRadioActivity.this, parent);
				selectedCity = displayedCities.get(position);
				Intent intent = new Intent();
				// selectedProvince still holds the choice made at level 1, so the result carries
				// both the province and the city.
				intent.putExtra(EXTRA_PROVINCE, selectedProvince);
				intent.putExtra(EXTRA_CITY,selectedCity);
				setResult(RESULT_OK, intent);
				AreaRadioActivity.this.finish();
			}
		});
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A county result carries all three levels: the province and city chosen earlier
				// plus this county.
				selectedCountry = filteredCountries.get(position);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_PROVINCE, selectedProvince);
				intent.putExtra(EXTRA_CITY, selectedCity);
				intent.putExtra(EXTRA_COUNTRY,selectedCountry);
				setResult(RESULT_OK, intent);
				AreaRadioActivity.this.finish();
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.v("ischange", "change");
				// Reads the whole field and trims it, rather than using `s`, so leading and
				// trailing spaces never affect the match.
				String keyword = searchInput.getText().toString().trim();
				filterByKeyword(keyword);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void initData() {
		titleView.setText(context.getString(R.string.select_area));
		//是否仅仅选择省
		readJustChooseProvinceFlag();
		//初始化省、城市、县list
		provinces = new ArrayList<Area>();
		cities = new ArrayList<Area>();
		countries = new ArrayList<Area>();
		displayedProvinces = new ArrayList<Area>();
		displayedCities = new ArrayList<Area>();
		filteredCountries = new ArrayList<Area>();
		//初始化省、城市、县的adapter
		provinceAdapter = new SingleAreaAdapter(context, displayedProvinces,true);
		cityAdapter = new SingleAreaAdapter(context, displayedCities,false);
		countryAdapter = new SingleAreaAdapter(context, filteredCountries,false);
		//填充省、城市、县listview
		provinceList.setAdapter(provinceAdapter);
		cityList.setAdapter(cityAdapter);
		countryList.setAdapter(countryAdapter);
		loadProvinces();
	}
	/**
	 * 通过判断Extras里是否包含"isJustChooseProVince"，
	 * 如果包含，则修改justChooseProvince的值，
	 * justChooseProvince代表是否只选择省
	 * @return
	 */
	private boolean readJustChooseProvinceFlag() {
		// The return value reports whether the extra was present. If it is absent,
		// justChooseProvince keeps its default of false.
		boolean ok=false;
		Bundle extras = getIntent().getExtras();
		if (extras!= null && extras.containsKey(EXTRA_JUST_CHOOSE_PROVINCE)) {
			justChooseProvince=extras.getBoolean(EXTRA_JUST_CHOOSE_PROVINCE);
			ok=true;
		}
		return ok;
	}
	
	/**
	 * 异步线程加载省、自治区、直辖市
	 */
	private void loadProvinces() {
		provinceProgress.setVisibility(View.VISIBLE);
		provinceList.setVisibility(View.GONE);
		// Cancelling a running task means its onPostExecute is not called, so a slow earlier query
		// cannot overwrite newer results.
		if(provinceTask != null && provinceTask.getStatus() != AsyncTask.Status.FINISHED){
			provinceTask.cancel(true);
		}
		provinceTask = new ProvinceLoadTask();
		// Parent id 0 selects the top-level areas, which are the provinces.
		provinceTask.execute(new Integer[]{0});
	}
	/**
	 * parentId的区域为City的城市（地级市）
	 * @param parentId
	 */ 
	public void loadCities(int parentId) {
		cityList.setVisibility(View.GONE);
		cityProgress.setVisibility(View.VISIBLE);
		if (cityTask != null && cityTask.getStatus() != AsyncTask.Status.FINISHED) {
			cityTask.cancel(true);
		}
		cityTask = new CityLoadTask();
		cityTask.execute(new Integer[]{parentId});
	}
	
	/**
	 * cityId的区域为country的区县
	 * @param cityId
	 */
	public void loadCountries(int cityId) {
		countryList.setVisibility(View.GONE);
		countryProgress.setVisibility(View.VISIBLE);
		if (countryTask != null && countryTask.getStatus() != AsyncTask.Status.FINISHED) {
			countryTask.cancel(true);
		}
		countryTask = new CountryLoadTask();
		countryTask.execute(new Integer[]{cityId});
	}
	
	/**
	 * 点击，后退
	 * @param root
	 */
	public void onBackPressed(View root) {
		KeyboardUtil.hideSoftInput(this, root);
		onBackPressed();
	}

	/**
	 * 返回键，决定按返回键后到底是后退一级还是结束该界面
	 */
	@Override
	public void onBackPressed() {
		// Level 1 is the province page, 2 the city page and 3 the county page. Back on level 1
		// finishes without setting a result, while deeper levels step back one page.
		switch (level) {
			case 1:
				finish();
				break;
			case 2:
				stepBack();
				break;
			case 3:
				stepBack();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 退到前一个界面
	 */
	private void stepBack() {
		viewFlipper.setInAnimation(this, R.anim.in_left2right);
		viewFlipper.setOutAnimation(this, R.anim.out_left2right);
		// level changes before the search text is cleared, because setText("") fires the watcher,
		// which filters the page for the new level and so restores its full list.
		level--;
		viewFlipper.showPrevious();
		searchInput.setText("");
	}
	
	/**
	 * 前进到下一个界面
	 */
	private void stepForward() {
		viewFlipper.setInAnimation(this, R.anim.in_right2left);
		viewFlipper.setOutAnimation(this, R.anim.out_right2left);
		level++;
		viewFlipper.showNext();
		searchInput.setText("");
	}
	
	/**
	 * 关键字搜索
	 * @param keyword 关键字
	 */
	private void filterByKeyword(String keyword){
		// Each case filters that level's full list into its displayed list, which the adapter
		// reads.
		switch (level) {
			case 1:
				if(provinces == null) return;
				List<Area> filteredProvinces = filterAreas(keyword, provinces);
				displayedProvinces.clear();
				displayedProvinces.addAll(filteredProvinces);
				provinceAdapter.notifyDataSetChanged();
				break;
			case 2:
				if(cities == null) return;
				List<Area> filteredCities = filterAreas(keyword, cities);
				displayedCities.clear();
				displayedCities.addAll(filteredCities);
				cityAdapter.notifyDataSetChanged();
				break;
			case 3:
				if(filteredCountries == null) return;
				// At level 3 the full list is `countries`, and the field `filteredCountries` is
				// what the county adapter displays.
				List<Area> filteredCountries = filterAreas(keyword, countries);
				this.filteredCountries.clear();
				this.filteredCountries.addAll(filteredCountries);
				countryAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 过滤行政区划
	 * @param keyword
	 * @param allAreas
	 * @return
	 */
	private List<Area> filterAreas(String keyword, List<Area> allAreas) {
		// For a non-null keyword, a new list is built of areas whose name contains the keyword,
		// case-sensitively. For example, "hu" keeps "Anhui" and drops "Beijing". An empty keyword
		// matches every name because indexOf("") is 0, so clearing the box shows everything again.
		List<Area> filteredAreas=allAreas;
		if(keyword != null && !"".equals(allAreas)){
			filteredAreas = new ArrayList<Area>();
			for(int i =0; i < allAreas.size(); i ++){
				Area area = allAreas.get(i);
				if(area.getName().indexOf(keyword) > -1){
					filteredAreas.add(area);
				}
			}
		}
		return filteredAreas;
	}
	
	/**
	 * The query runs on a background thread, and its result is applied to the lists and views on
	 * the main thread in onPostExecute.
	 */
	class ProvinceLoadTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object[] params) {
			return queryProvinces((Integer[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showProvinces((List<Area>) result);
		}
		
		@SuppressWarnings("unchecked")
		protected List<Area> queryProvinces(Integer... params) {
			// All three load tasks use the same parent-id query. Only the id passed in decides
			// which level comes back.
			return DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(params[0]);
		}
		
		protected void showProvinces(List<Area> provinceList) {
			Log.i("tag","privince:"+provinceList.toString());
			//只选择省时，不再进入下一级
			if (justChooseProvince) {
				for (int i = 0; i < provinceList.size(); i++) {
					provinceList.get(i).setChildCount(0);
				}
			}
			// `provinces` keeps every row for later filtering, while `displayedProvinces` is
			// refilled with the same rows to reset any earlier filter.
			provinces.clear();
			provinces.addAll(provinceList);
			displayedProvinces.clear();
			displayedProvinces.addAll(provinceList);
			provinceAdapter.notifyDataSetChanged();
			provinceProgress.setVisibility(View.GONE);
			// Qualified with the outer instance because the parameter named provinceList hides the
			// ListView field.
			AreaRadioActivity.this.provinceList.setVisibility(View.VISIBLE);
			super.onPostExecute(provinceList);
		}
	}
	
	class CityLoadTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object[] params) {
			return queryCities((Integer[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showCities((List<Area>)result);
		}
		
		@SuppressWarnings("unchecked")
		protected List<Area> queryCities(Integer... params) {
			return DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(params[0]);
		}
		
		protected void showCities(List<Area> list) {
			Log.i("tag","city:"+list.toString());
			// Both lists are replaced, so any filter text typed while loading is dropped until the
			// next keystroke.
			displayedCities.clear();
			displayedCities.addAll(list);
			cities.clear();
			cities.addAll(list);
			cityAdapter.notifyDataSetChanged();
			cityList.setVisibility(View.VISIBLE);
			cityProgress.setVisibility(View.GONE);
			super.onPostExecute(list);
		}
	}
	
	class CountryLoadTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object[] params) {
			return queryCountries((Integer[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showCountries((List<Area>)result);
		}
		
		@SuppressWarnings("unchecked")
		protected List<Area> queryCountries(Integer... params) {
			return DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(params[0]);
		}
		protected void showCountries(List<Area> list) {
			Log.i("tag","country:"+list.toString());
			// The rows go into the adapter's list `filteredCountries` and also into `countries`,
			// which filterByKeyword searches.
			filteredCountries.clear();
			filteredCountries.addAll(list);
			countries.clear();
			countries.addAll(list);
			countryAdapter.notifyDataSetChanged();
			countryList.setVisibility(View.VISIBLE);
			countryProgress.setVisibility(View.GONE);
			super.onPostExecute(list);
		}
	}
}
