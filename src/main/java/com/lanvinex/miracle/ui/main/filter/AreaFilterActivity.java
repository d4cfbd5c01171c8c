/*
 * Lets the user pick up to five regions from a three-level province, city and county hierarchy, or
 * one whole-country entry, and hands the picks back to the caller. A ViewFlipper shows one level
 * at a time. Tapping the right side of a row that has children moves the flipper forward and
 * starts an AsyncTask that queries that row's children by parent id. Tapping the left side, or a
 * row without children, toggles that area in the shared selectedAreas map. The same map goes to
 * all three adapters and is drawn as removable tags, so each change is followed by a tag rebuild
 * and notifyDataSetChanged on every adapter.
 */
package com.lanvinex.miracle.ui.main.filter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.ui.main.filter.adapter.AreaAdapter;
import com.lanvinex.miracle.ui.main.filter.adapter.AreaAdapter.AreaItemClickListener;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Handles clicks on the two check-box rows (onClick) and the boxes themselves (onCheckedChanged);
 * the three AreaItemClickListeners are separate anonymous objects built in bindListeners.
 */
public class AreaFilterActivity extends BaseUMActivity implements OnClickListener, OnCheckedChangeListener {

    private Context context;

    private TextView titleView;
    private ListView provinceList;
    private ListView cityList;
    private ListView countyList;
    private ViewFlipper areaFlipper;
    private ProgressBar cityProgress;
    private ProgressBar countyProgress;

    private EditText keywordEdit;

    private View currentCityItem;
    private View entireCountryItem;

    private CheckBox currentCityCheck;
    private CheckBox entireCountryCheck;

    private FlowLayout selectedLayout;
    private Button confirmButton;

    /**
     * Selected areas keyed by area id; the same key becomes the id of the matching tag view, which
     * is how a tag click finds the entry to remove.
     */
    private Map<Integer, Area> selectedAreas;
    /**
     * The all* lists hold the last query result for each level, unfiltered; the plain lists below
     * are bound to the adapters and are rewritten in place by the keyword filter.
     */
    private List<Area> allProvinces;
    private List<Area> allCities;
    private List<Area> allCounties;
    private List<Area> provinces;
    private List<Area> cities;
    private List<Area> counties;

    private Area currentCity;
    private Area entireCountry;
    private SQLiteDatabase database;
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;

    private AreaItemClickListener provinceClickListener;
    private AreaItemClickListener cityClickListener;
    private AreaItemClickListener countyClickListener;
    /**
     * Task references are kept so a new load can cancel one still running; a cancelled AsyncTask
     * does not call onPostExecute, so stale results never overwrite newer ones.
     */
    private ProvinceTask provinceTask;
    /**
     * Read from the "isZhanchi" extra; when true, showProvinces jumps straight to a city page and
     * back from the city level closes the screen.
     */
    private boolean fromZhanchi;
    private CityTask cityTask;
    private CountyTask countyTask;

    /**
     * Current flipper page: 1 provinces, 2 cities, 3 counties; changed only by nextLevel and
     * previousLevel so it stays in step with the flipper.
     */
    private int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_activity_area_filter);
        context = this;
        fromZhanchi = getIntent().getBooleanExtra("isZhanchi", false);
        // initViews must run first because initData and the listeners use the views it looks up.
        initViews();
        initData();
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.btn_area_confirm);
        areaFlipper = (ViewFlipper) findViewById(R.id.vf_area);
        titleView = (TextView) findViewById(R.id.tv_title);

        currentCityItem = findViewById(R.id.item_current_city);
        entireCountryItem = findViewById(R.id.item_entire_country);

        currentCityCheck = (CheckBox) findViewById(R.id.cb_current_city);
        entireCountryCheck = (CheckBox) findViewById(R.id.cb_entire_country);

        provinceList = (ListView) findViewById(R.id.lv_province);
        cityList = (ListView) findViewById(R.id.lv_city);
        countyList = (ListView) findViewById(R.id.lv_county);

        cityProgress = (ProgressBar) findViewById(R.id.pb_city);
        countyProgress = (ProgressBar) findViewById(R.id.pb_county);

        selectedLayout = (FlowLayout) findViewById(R.id.fl_selected);

        keywordEdit = (EditText) findViewById(R.id.et_key_word);

        bindListeners();
    }

    private void bindListeners() {
        currentCityItem.setOnClickListener(this);
        entireCountryItem.setOnClickListener(this);
        currentCityCheck.setOnCheckedChangeListener(this);
        entireCountryCheck.setOnCheckedChangeListener(this);

        provinceClickListener = new AreaItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes the displayed, possibly keyword-filtered list, not
                // allProvinces.
                Area selectedProvince = provinces.get(position);
                // With more than one child the row is split: rl_right drills into its cities and
                // rl_left toggles the province; any other view id does nothing. With one child or
                // none, any tap on the row toggles it.
                if (selectedProvince.getChildCount() > 1) {
                    switch (view.getId()) {

                    // 点击进入下一级
                    case R.id.rl_right:
                        // nextLevel runs first so the city page, with its progress bar, is already
                        // showing while the query runs.
                        nextLevel();
                        loadCities(provinces.get(position));
                        break;

                    // 选择当前省份
                    case R.id.rl_left:
                        // Unchecking the whole-country box fires onCheckedChanged, which drops the
                        // whole-country entry before the cap below is counted.
                        entireCountryCheck.setChecked(false);
                        // A province replaces its descendants: entries whose parent or top id is
                        // this province are removed before the cap check. Example: five entries,
                        // two of them cities of this province; removal leaves three, so the
                        // province is added as the fourth.
                        if (!selectedAreas.containsKey(selectedProvince.getId())) {
                            // Keys are gathered first and removed after the loop, because removing
                            // from the map while iterating its entrySet would throw
                            // ConcurrentModificationException.
                            List<Integer> keys = new ArrayList<Integer>();
                            for (Entry<Integer, Area> entry : selectedAreas.entrySet()) {
                                Area item = entry.getValue();
                                if (item.getParentid() == selectedProvince.getId() || item.getTopid() == selectedProvince.getId()) {
                                    keys.add(item.getId());
                                }
                            }
                            for (Integer key : keys) {
                                selectedAreas.remove(key);
                            }
                            // Cap of five: with five unrelated areas already chosen, the add is
                            // refused and a toast is shown.
                            if (selectedAreas.size() >= 5) { // 最多添加5个城市
                                ToastUtil.show(context, context.getString(R.string.up_to_five_city));
                                return;
                            }
                            selectedAreas.put(selectedProvince.getId(), selectedProvince);
                        } else {
                            // Tapping an already selected province deselects it.
                            selectedAreas.remove(selectedProvince.getId());
                        }
                        refreshSelectedTags();
                        provinceAdapter.notifyDataSetChanged();
                        cityAdapter.notifyDataSetChanged();
                        countyAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                    }
                } else {
                    // Same toggle as the rl_left branch, used when the province has no sub-level
                    // to drill into.
                    entireCountryCheck.setChecked(false);
                    if (!selectedAreas.containsKey(selectedProvince.getId())) {
                        List<Integer> keys = new ArrayList<Integer>();
                        for (Entry<Integer, Area> entry : selectedAreas.entrySet()) {
                            Area item = entry.getValue();
                            if (item.getParentid() == selectedProvince.getId() || item.getTopid() == selectedProvince.getId()) {
                                keys.add(item.getId());
                            }
                        }
                        for (Integer key : keys) {
                            selectedAreas.remove(key);
                        }
                        if (selectedAreas.size() >= 5) { // 最多添加5个城市
                            ToastUtil.show(context, context.getString(R.string.up_to_five_city));
                            return;
                        }
                        selectedAreas.put(selectedProvince.getId(), selectedProvince);
                    } else {
                        selectedAreas.remove(selectedProvince.getId());
                    }
                    refreshSelectedTags();
                    provinceAdapter.notifyDataSetChanged();
                    cityAdapter.notifyDataSetChanged();
                    countyAdapter.notifyDataSetChanged();
                }

            }
        };

        cityClickListener = new AreaItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position refers to the displayed, possibly filtered city list.
                Area selectedCity = cities.get(position);

                if (selectedCity.getChildCount() > 1) {
                    switch (view.getId()) {

                    // 进入下一级
                    case R.id.rl_right:
                        nextLevel();
                        loadCounties(selectedCity);
                        break;

                    // 选择当前城市
                    case R.id.rl_left:
                        entireCountryCheck.setChecked(false);
                        // A city displaces its own province (entry id equals the city's parent id)
                        // and its counties (entry parent id equals the city's id), so a parent and
                        // its child are not both kept.
                        if (!selectedAreas.containsKey(selectedCity.getId())) {
                            List<Integer> keys = new ArrayList<Integer>();
                            for (Entry<Integer, Area> entry : selectedAreas.entrySet()) {
                                Area item = entry.getValue();
                                if (item.getId() == selectedCity.getParentid() || item.getParentid() == selectedCity.getId()) {
                                    keys.add(item.getId());
                                }
                            }
                            for (Integer key : keys) {
                                selectedAreas.remove(key);
                            }
                            // Checked only after the related entries are removed, so replacing a
                            // province with one of its cities never hits the cap.
                            if (selectedAreas.size() >= 5) { // 最多添加5个城市
                                ToastUtil.show(context, context.getString(R.string.up_to_five_city));
                                return;
                            }
                            selectedAreas.put(selectedCity.getId(), selectedCity);
                        } else {
                            selectedAreas.remove(selectedCity.getId());
                        }
                        refreshSelectedTags();
                        provinceAdapter.notifyDataSetChanged();
                        cityAdapter.notifyDataSetChanged();
                        countyAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                    }
                } else {
                    entireCountryCheck.setChecked(false);
                    if (!selectedAreas.containsKey(selectedCity.getId())) {
                        List<Integer> keys = new ArrayList<Integer>();
                        for (Entry<Integer, Area> entry : selectedAreas.entrySet()) {
                            Area item = entry.getValue();
                            if (item.getId() == selectedCity.getParentid() || item.getParentid() == selectedCity.getId()) {
                                keys.add(item.getId());
                            }
                        }
                        for (Integer key : keys) {
                            selectedAreas.remove(key);
                        }
                        if (selectedAreas.size() >= 5) { // 最多添加5个城市
                            ToastUtil.show(context, context.getString(R.string.up_to_five_city));
                            return;
                        }
                        selectedAreas.put(selectedCity.getId(), selectedCity);
                    } else {
                        selectedAreas.remove(selectedCity.getId());
                    }
                    refreshSelectedTags();
                    provinceAdapter.notifyDataSetChanged();
                    cityAdapter.notifyDataSetChanged();
                    countyAdapter.notifyDataSetChanged();
                }
            }
        };

        countyClickListener = new AreaItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a click whose position is past the end of the current, possibly
                // just-filtered county list.
                if (counties == null || counties.size() <= position) {
                    return;
                }
                Area selectedCounty = counties.get(position);

                entireCountryCheck.setChecked(false);
                if (!selectedAreas.containsKey(selectedCounty.getId())) {
                    List<Integer> keys = new ArrayList<Integer>();
                    for (Entry<Integer, Area> entry : selectedAreas.entrySet()) {
                        Area item = entry.getValue();
                        // A county displaces its city (parent id) and its province (top id);
                        // counties are the last level, so nothing below them is removed.
                        if (item.getId() == selectedCounty.getParentid() || item.getId() == selectedCounty.getTopid()) {
                            keys.add(item.getId());
                        }
                    }
                    for (Integer key : keys) {
                        selectedAreas.remove(key);
                    }
                    if (selectedAreas.size() >= 5) { // 最多添加5个城市
                        ToastUtil.show(context, context.getString(R.string.up_to_five_city));
                        return;
                    }
                    selectedAreas.put(selectedCounty.getId(), selectedCounty);
                    refreshSelectedTags();
                } else {
                    // Tapping an already selected county deselects it.
                    selectedAreas.remove(selectedCounty.getId());
                }
                refreshSelectedTags();
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();
                countyAdapter.notifyDataSetChanged();
            }
        };

        // Fires on every edit, including the setText("") done by each level change, so clearing
        // the box restores the full list of the page just shown.
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("ischange", "change");
                // Reads the box rather than s and trims it, so leading or trailing spaces do not
                // block a match.
                String filter = keywordEdit.getText().toString().trim();
                filterByKeyword(filter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both boxes also toggle through onClick on their row items, so this handles row taps and
        // direct box taps alike.
        switch (buttonView.getId()) {
        case R.id.cb_current_city:
            // currentCity is only read here, so while it is null the current-city box is forced
            // back to unchecked; the nested callback then sees false and changes nothing.
            if (currentCity == null) {
                currentCityCheck.setChecked(false);
            }
            break;
        case R.id.cb_entire_country:
            // Whole country is exclusive: checking it wipes every other pick and stores only the
            // entireCountry entry.
            if (isChecked) {
                currentCityCheck.setChecked(false);
                selectedAreas.clear();
                selectedAreas.put(entireCountry.getId(), entireCountry);
                provinceAdapter.refresh(true);
            } else {
                // Also reached indirectly whenever any area row is selected, since each row
                // handler unchecks this box first.
                selectedAreas.remove(entireCountry.getId());
            }
            refreshSelectedTags();
            provinceAdapter.notifyDataSetChanged();
            cityAdapter.notifyDataSetChanged();
            countyAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    private void initData() {
        // A synthetic Area built here with the fixed id 3823 and a localized name; it is matched
        // only by id in the map.
        entireCountry = new Area();
        entireCountry.setId(3823);
        entireCountry.setName(getString(R.string.entire_country));

        titleView.setText(context.getString(R.string.select_area));

        if (getIntent().hasExtra("mapArea")) {
            // Unchecked cast; the extra is expected to be the same map that confirmCommit writes.
            selectedAreas = (Map<Integer, Area>) getIntent().getSerializableExtra("mapArea");
        } else {
            selectedAreas = new HashMap<Integer, Area>();
        }
        refreshSelectedTags();

        allProvinces = new ArrayList<Area>();
        allCities = new ArrayList<Area>();
        allCounties = new ArrayList<Area>();

        provinces = new ArrayList<Area>();
        provinceAdapter = new AreaAdapter(context, provinces, selectedAreas, provinceClickListener);
        provinceList.setAdapter(provinceAdapter);
        cities = new ArrayList<Area>();
        cityAdapter = new AreaAdapter(context, cities, selectedAreas, cityClickListener);
        cityList.setAdapter(cityAdapter);
        counties = new ArrayList<Area>();
        countyAdapter = new AreaAdapter(context, counties, selectedAreas, countyClickListener);
        countyList.setAdapter(countyAdapter);
        // Must come after the adapters exist, because setChecked(true) fires onCheckedChanged,
        // which notifies all three adapters. That callback also clears the map, so any other
        // preselected areas are dropped.
        if (selectedAreas.containsKey(entireCountry.getId())) {
            entireCountryCheck.setChecked(true);
        }
        // Started last so the lists and adapters are ready when the result arrives on the main
        // thread.
        loadProvinces();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.item_entire_country:
            entireCountryCheck.setChecked(!entireCountryCheck.isChecked());
            break;
        case R.id.item_current_city:
            currentCityCheck.setChecked(!currentCityCheck.isChecked());
            break;
        default:
            break;
        }
    }

    private void loadProvinces() {
        // A still-running previous load is cancelled before a new one starts.
        if (provinceTask != null && provinceTask.getStatus() != Status.FINISHED) {
            provinceTask.cancel(true);
        }
        provinceTask = new ProvinceTask();
        // Parent id 0 selects the top-level rows shown as provinces.
        provinceTask.execute(new Integer[]{0});
    }

    public void loadCities(Area province) {
        // The list stays hidden behind the progress bar until showCities makes it visible again.
        cityList.setVisibility(View.GONE);
        cityProgress.setVisibility(View.VISIBLE);
        if (cityTask != null && cityTask.getStatus() != Status.FINISHED) {
            cityTask.cancel(true);
        }
        cityTask = new CityTask();
        cityTask.execute(new Area[]{province});
    }

    public void loadCounties(Area city) {
        countyList.setVisibility(View.GONE);
        countyProgress.setVisibility(View.VISIBLE);
        if (countyTask != null && countyTask.getStatus() != Status.FINISHED) {
            countyTask.cancel(true);
        }
        countyTask = new CountyTask();
        countyTask.execute(new Area[]{city});
    }

    /**
     * Same as the system back key; the View parameter lets a layout onClick attribute call it.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back goes up one level. It finishes without a result at level 1, and also at level 2
        // when fromZhanchi is set, since that page is the first one shown then.
        switch (level) {
        case 1:
            finish();
            break;
        case 2:
            if (fromZhanchi) {
                finish();
            } else {
                previousLevel();
            }
            break;
        case 3:
            previousLevel();
            break;
        default:
            break;
        }
    }

    private void previousLevel() {
        // Animations are set before showPrevious so the page slides left to right; level drops
        // before the box is cleared so the filter refresh applies to the page now shown.
        areaFlipper.setInAnimation(this, R.anim.in_left2right);
        areaFlipper.setOutAnimation(this, R.anim.out_left2right);
        level--;
        areaFlipper.showPrevious();
        keywordEdit.setText("");
    }

    private void nextLevel() {
        // Mirror of previousLevel: slide right to left, raise level, then clear the box so the new
        // page starts unfiltered.
        areaFlipper.setInAnimation(this, R.anim.in_right2left);
        areaFlipper.setOutAnimation(this, R.anim.out_right2left);
        level++;
        areaFlipper.showNext();
        keywordEdit.setText("");
    }

    private void refreshSelectedTags() {
        // Rebuilds every tag from scratch. The confirm button stays unclickable unless at least
        // one entry exists, so an empty selection cannot be confirmed.
        selectedLayout.removeAllViews();
        confirmButton.setClickable(false);
        if (selectedAreas != null) {
            for (Entry<Integer, Area> entry : selectedAreas.entrySet()) {
                TextView tagView = new TextView(context);
                tagView.setTextColor(getResources().getColor(R.color.text_color_4b4b4b));
                tagView.setBackgroundResource(R.drawable.selector_filter_item);
                // The tag's id is the area id, which removeClickListener reads back.
                tagView.setId(entry.getKey());
                tagView.setText(entry.getValue().getName());
                tagView.setOnClickListener(removeClickListener);
                tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.del, 0);
                tagView.setCompoundDrawablePadding(5);
                selectedLayout.addView(tagView);
                confirmButton.setClickable(true);
            }
        }
    }

    /**
     * Removes the tapped tag's area; v.getId() is boxed to an Integer, so it matches the map key.
     */
    private OnClickListener removeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedAreas.remove(v.getId());
            refreshSelectedTags();
            provinceAdapter.notifyDataSetChanged();
            cityAdapter.notifyDataSetChanged();
            countyAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the map under "mapArea", the same key initData reads, so reopening the screen
     * restores the picks.
     */
    public void confirmCommit(View view) {
        Intent intent = new Intent();
        intent.putExtra("mapArea", (Serializable) selectedAreas);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Refills the displayed list for the current level from its unfiltered copy. The list object
     * is cleared and refilled, not replaced, because the adapter holds a reference to it.
     */
    private void filterByKeyword(String filter) {
        switch (level) {
        case 1:
            List<Area> tmpProvinces = new ArrayList<Area>();
            if (allProvinces == null) {
                return;
            }
            tmpProvinces = filterAreas(filter, allProvinces);

            provinces.clear();
            provinces.addAll(tmpProvinces);

            provinceAdapter.notifyDataSetChanged();
            break;
        case 2:
            List<Area> tmpCities = new ArrayList<Area>();
            if (allCities == null) {
                return;
            }
            tmpCities = filterAreas(filter, allCities);

            cities.clear();
            cities.addAll(tmpCities);
            cityAdapter.notifyDataSetChanged();
            break;
        case 3:
            List<Area> tmpCounties = new ArrayList<Area>();
            if (counties == null) {
                return;
            }
            tmpCounties = filterAreas(filter, allCounties);

            counties.clear();
            counties.addAll(tmpCounties);
            countyAdapter.notifyDataSetChanged();
            break;

        default:
            break;
        }
    }

    /**
     * 获取过滤后的省市区
     * 
     * @param filter
     *            过滤关键字
     * @param list
     *            原数组
     */
    private List<Area> filterAreas(String filter, List<Area> list) {
        // A null filter returns the given list itself.
        if (filter == null || "".equals(list)) {
            return list;
        }

        // Case-sensitive substring match via indexOf. An empty filter keeps every name, since
        // indexOf("") is 0, so clearing the box yields a full copy.
        List<Area> tmp = new ArrayList<Area>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().indexOf(filter) > -1) {
                tmp.add(list.get(i));
            }
        }

        return tmp;
    }

    /**
     * Raw AsyncTask: doInBackground runs the DAO query on a worker thread, and onPostExecute hands
     * the list to showProvinces on the main thread.
     */
    class ProvinceTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return queryProvinces((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showProvinces((List<Area>) result);
        }

        protected List<Area> queryProvinces(Integer... params) {
            return DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(params[0]);
        }

        protected void showProvinces(List<Area> result) {
            Log.i("tag", "result:" + result.size());
            provinces.clear();
            provinces.addAll(result);

            // The unfiltered copy is what filterByKeyword searches at level 1.
            allProvinces.clear();
            allProvinces.addAll(result);

            // When fromZhanchi is set and at least 19 provinces loaded, the screen jumps straight
            // to the cities of the row at index 18.
            if (fromZhanchi && provinces.size() > 18) {
                nextLevel();
                loadCities(provinces.get(18));
            }

            provinceAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the children of the Area passed to execute; the city field only records that Area.
     */
    class CityTask extends AsyncTask {

        private Area city;

        @Override
        protected Object doInBackground(Object[] params) {
            return queryCities((Area[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCities((List<Area>) result);
        }

        protected List<Area> queryCities(Area... params) {
            city = params[0];
            return DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(city.getId());
        }

        protected void showCities(List<Area> result) {
            // Fills both the displayed and unfiltered city lists, then swaps the progress bar back
            // for the list.
            cities.clear();
            cities.addAll(result);

            allCities.clear();
            allCities.addAll(result);

            cityAdapter.notifyDataSetChanged();
            cityList.setVisibility(View.VISIBLE);
            cityProgress.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Same flow as CityTask one level down: queries the children of the chosen city.
     */
    class CountyTask extends AsyncTask {

        private Area city;

        @Override
        protected Object doInBackground(Object[] params) {
            return queryCounties((Area[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCounties((List<Area>) result);
        }

        protected List<Area> queryCounties(Area... params) {
            city = params[0];
            return DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(city.getId());
        }

        protected void showCounties(List<Area> result) {

            // The displayed and unfiltered county lists are both replaced, so a leftover filter
            // from an earlier county page does not persist.
            counties.clear();
            counties.addAll(result);

            allCounties.clear();
            allCounties.addAll(result);

            countyAdapter.notifyDataSetChanged();
            countyList.setVisibility(View.VISIBLE);
            countyProgress.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }
}
