/*
 * Lets the user pick one agency in two steps, shown as two pages of a ViewFlipper: first a
 * province list, then the agencies of the chosen province. Both lists load from the local database
 * in AsyncTasks. Each list is kept twice: a full copy, and a filtered copy that the adapter shows,
 * so the search box can narrow the current page by substring. The level field tracks which page is
 * shown and decides which list search and back act on. Picking an agency finishes the activity
 * with that agency as its result, and a province id passed in skips the first page.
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
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.ui.main.filter.adapter.AgencyAdapter;
import com.lanvinex.miracle.ui.main.filter.adapter.SingleAreaAdapter;
import com.lanvinex.miracle.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AgencyRadioActivity extends BaseUMActivity {

    public static final String EXTRA_IS_LANDSCAPE = "is_landscape";
    /**
     * 该Activity用于数据回调的Key
     */
    public static final String EXTRA_AGENCY = "AGENCY";

    /**
     * 进入该Activity前指定的省份的Key
     */
    public static final String EXTRA_PROVINCE_ID = "PRIOVICE_ID";

    public static final String EXTRA_AREA_PROVINCE = "AREA_PROVINCE";

    /**
     * Page levels in ViewFlipper order, province page first, so goForward and goBack move level
     * and the shown page together.
     */
    private static final int PROVINCE_LEVEL = 1;
    private static final int AGENCY_LEVEL = 2;

    /**
     * Current page level, 1 or 2; it is changed only by goForward and goBack.
     */
    private int level = PROVINCE_LEVEL;

    private ViewFlipper viewFlipper; // 负责页面切换的ViewFlipper
    private ListView provinceList, agencyList; // 用于显示省列表、机构列表
    private ProgressBar provinceProgress, agencyProgress;// 省列表、机构列表的进度条
    private TextView titleView; // 顶部标题栏
    private EditText searchInput; // 关键字搜索输入
    private RelativeLayout rootLayout;

    private Context context;
    /**
     * areas and agencies are the very list objects given to the adapters in initData, so they are
     * refilled in place and never reassigned; allAreas and allAgencies hold the full load, so a
     * cleared keyword can bring every item back.
     */
    private List<Area> areas, allAreas; // 用于显示的省列表，所有的省列表
    private SingleAreaAdapter areaAdapter; // 省列表adapter
    private AgencyAdapter agencyAdapter; // 机构列表adapter
    private List<Agency> agencies, allAgencies; // 用于显示的机构列表，所有的机构列表（用于筛选）
    private SQLiteDatabase database;   // 公用的数据库

    /**
     * True when a province id came in the intent; the province page is then never loaded, and back
     * finishes the activity at once.
     */
    private boolean hasProvince = false;

    private Area selectedArea; // 被选中的省对象
    private Agency selectedAgency; // 最终被选中的机构对象

    private AreaTask areaTask; // 省列表加载线程
    private AgencyTask agencyTask; // 机构列表加载线程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.resume_add_edu_agency_radio_filter);
        context = this;
        // The landscape extra defaults to false, so without it the orientation is left unchanged.
        if (getIntent().getBooleanExtra(EXTRA_IS_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Views must be bound before initData, which sets the adapters on the lists and may
        // already switch pages.
        bindViews();

        initData();
    }

    private void restoreAreas() {
        this.allAreas.addAll(areas);
    }

    /**
     * 添加组件关联事件
     */
    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_agency);
        titleView = (TextView) findViewById(R.id.tv_show_title);
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_edu);
        provinceList = (ListView) findViewById(R.id.lv_province);
        agencyList = (ListView) findViewById(R.id.lv_agency);
        agencyProgress = (ProgressBar) findViewById(R.id.pb_agency);
        provinceProgress = (ProgressBar) findViewById(R.id.pb_province);
        searchInput = (EditText) findViewById(R.id.et_key_word);
        bindListeners();
    }

    private void bindListeners() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(AgencyRadioActivity.this, v);
            }
        });

        // position indexes the filtered areas list, the same list the adapter shows, so the tapped
        // row and the picked Area always match.
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtil.hideKeyboard(AgencyRadioActivity.this, parent);
                selectedArea = areas.get(position);
                // goForward runs before the load so level is already AGENCY_LEVEL when the cleared
                // search text is filtered.
                goForward();
                loadAgencies(selectedArea.getId());
            }
        });

        agencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtil.hideKeyboard(AgencyRadioActivity.this, parent);
                selectedAgency = agencies.get(position);
                // The chosen Agency goes back to the caller under EXTRA_AGENCY with RESULT_OK;
                // choosing a province alone returns nothing.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_AGENCY, selectedAgency);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text of the box is read rather than s; an empty keyword keeps every
                // name, since indexOf of an empty string is 0.
                String keyWord = searchInput.getText().toString().trim();
                filterByKeyword(keyWord);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 初始化数据，发起省市加载任务
     */
    private void initData() {
        areas = new ArrayList<Area>();
        agencies = new ArrayList<Agency>();
        allAreas = new ArrayList<Area>();
        allAgencies = new ArrayList<Agency>();

        // Each later update reaches the screen through clear, addAll and notifyDataSetChanged on
        // these same lists.
        areaAdapter = new SingleAreaAdapter(context, areas, true);
        agencyAdapter = new AgencyAdapter(context, agencies);

        provinceList.setAdapter(areaAdapter);
        agencyList.setAdapter(agencyAdapter);

        // With a province id from the intent, the activity jumps straight to the agency page and
        // loads that province's agencies; otherwise it starts on the province page.
        hasProvince = readProvinceExtra();
        if (hasProvince) {
            goForward();
            loadAgencies(selectedArea.getId());
        } else {
            loadProvinces();
        }
    }

    /**
     * 额外的省市对象
     */
    private boolean readProvinceExtra() {
        boolean hasPro = false;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey(EXTRA_PROVINCE_ID)) {
                // Only the id is set on this Area; it serves solely to load agencies.
                selectedArea = new Area();
                selectedArea.setId(b.getInt(EXTRA_PROVINCE_ID));
                hasPro = true;
            }
        }
        return hasPro;
    }

    /**
     * 加载省列表
     */
    private void loadProvinces() {
        provinceProgress.setVisibility(View.VISIBLE);
        provinceList.setVisibility(View.GONE);
        // An unfinished earlier task is cancelled, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so its stale result cannot overwrite the new load.
        if (areaTask != null) {
            if (areaTask.getStatus() != AsyncTask.Status.FINISHED) {
                areaTask.cancel(true);
            }
        }
        areaTask = new AreaTask();
        // 0 is the parent id passed to queryByParentId; the areas returned for it fill the
        // province page.
        areaTask.execute(0);
    }

    /**
     * 加载指定省份的机构列表
     */
    private void loadAgencies(int proId) {
        // The list stays hidden behind the progress bar until showAgencies makes it visible again.
        agencyProgress.setVisibility(View.VISIBLE);
        agencyList.setVisibility(View.GONE);

        if (agencyTask != null) {
            if (agencyTask.getStatus() != AsyncTask.Status.FINISHED) {
                agencyTask.cancel(true);
            }
        }
        agencyTask = new AgencyTask();
        agencyTask.execute(proId);
    }

    /**
     * Hides the keyboard for the given view, then applies the same back rules as the system back
     * key.
     */
    public void onBackPressed(View v) {
        KeyboardUtil.hideKeyboard(this, v);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Example: when opened with a province id, level is 2, but back still finishes, because
        // there is no province page to return to. Without the id, back from level 2 returns to the
        // province list, and back from level 1 finishes.
        if (hasProvince) {
            AgencyRadioActivity.this.finish();
        } else {
            switch (level) {
                case AGENCY_LEVEL:
                    goBack();
                    break;
                case PROVINCE_LEVEL:
                    AgencyRadioActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 筛选显示省、机构
     */
    private void filterByKeyword(String keyWord) {
        List<Area> areasTemp;
        List<Agency> agenciesTemp = new ArrayList<Agency>();
        // Only the list of the current level is filtered; the other list keeps its last state
        // until its page is shown and the search text is cleared.
        switch (level) {
            case PROVINCE_LEVEL:
                if (allAreas == null) {
                    return;
                }
                areasTemp = filterAreas(keyWord, allAreas);
                areas.clear();
                areas.addAll(areasTemp);
                areaAdapter.notifyDataSetChanged();
                break;

            case AGENCY_LEVEL:
                if (allAgencies == null) {
                    return;
                }
                agenciesTemp = filterAgencies(keyWord, allAgencies);
                agencies.clear();
                agencies.addAll(agenciesTemp);
                agencyAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private List<Area> filterAreas(String keyWord, List<Area> list) {
        // A null keyword returns the given list itself, not a copy. Otherwise names are matched by
        // case-sensitive substring; for example, keyword "an" keeps a name containing "an" but not
        // one containing only "An".
        if (keyWord == null || "".equals(list)) {
            return list;
        }
        List<Area> areasTemp = new ArrayList<Area>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().indexOf(keyWord) > -1) {
                areasTemp.add(list.get(i));
            }
        }
        return areasTemp;
    }

    private List<Agency> filterAgencies(String keyWord, List<Agency> list) {
        // Same matching rules as filterAreas, applied to agency names.
        if (keyWord == null || "".equals(list)) {
            return list;
        }
        List<Agency> agenciesTemp = new ArrayList<Agency>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().indexOf(keyWord) > -1) {
                agenciesTemp.add(list.get(i));
            }
        }
        return agenciesTemp;
    }


    /**
     * Moves one page back with left-to-right animations. level drops before the text is cleared,
     * so the watcher refills the list of the page now shown. Example: at level 2, back sets level
     * 1, and the empty keyword restores all provinces from allAreas.
     */
    private void goBack() {
        viewFlipper.setInAnimation(this, R.anim.in_left2right);
        viewFlipper.setOutAnimation(this, R.anim.out_left2right);
        level--;
        viewFlipper.showPrevious();
        searchInput.setText("");
    }

    /**
     * Mirror of goBack: right-to-left animations, level raised, next page shown, search text
     * cleared.
     */
    private void goForward() {
        viewFlipper.setInAnimation(this, R.anim.in_right2left);
        viewFlipper.setOutAnimation(this, R.anim.out_right2left);
        level++;
        viewFlipper.showNext();
        searchInput.setText("");
    }

    /**
     * 省数据加载，设置标题，填充列表，显示列表
     */
    class AreaTask extends AsyncTask<Integer, Integer, List<Area>> {
        @Override
        protected List<Area> doInBackground(Integer... params) {
            return queryAreas(params);
        }

        @Override
        protected void onPostExecute(List<Area> result) {
            showAreas(result);
        }

        protected List<Area> queryAreas(Integer... params) {
            List<Area> list = null;
            // Returns an empty list without querying when this activity's context or the
            // DaoMasterManager context is null.
            if (context == null) {
                return new ArrayList<Area>();
            } else if (DaoMasterManager.getInstance().getContext() == null) {
                return new ArrayList<Area>();
            } else {
                list = DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(params[0]);
                return list;
            }
        }

        /**
         * Runs on the main thread from onPostExecute. A null result returns at once and leaves the
         * progress bar showing. Otherwise the child count of each area is set to 0, and the result
         * fills both the shown and the full province lists.
         */
        protected void showAreas(List<Area> result) {
            if (result == null)
                return;
            for (Area area : result) {
                area.setChildCount(0);
            }
            areas.clear();
            allAreas.clear();
            areas.addAll(result);
            allAreas.addAll(areas);
            areaAdapter.notifyDataSetChanged();
            titleView.setText(R.string.qj_category_area);
            provinceProgress.setVisibility(View.GONE);
            provinceList.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

    /**
     * 机构列表数据加载，设置标题，显示列表
     */
    class AgencyTask extends AsyncTask<Integer, Integer, List<Agency>> {
        @Override
        protected List<Agency> doInBackground(Integer... params) {
            return queryAgencies(params);
        }

        @Override
        protected void onPostExecute(List<Agency> result) {
            showAgencies(result);
        }

        protected List<Agency> queryAgencies(Integer... params) {
            // The province id given to loadAgencies is passed as the argument of listByCityid.
            return DaoMasterManager.getInstance().getDaoSession().getAgencyDao().listByCityid(params[0]);
        }

        protected void showAgencies(List<Agency> result) {
            // Unlike showAreas, there is no null check here; the result is copied into both agency
            // lists, and the list then replaces the progress bar.
            titleView.setText(R.string.record_edit_school);

            agencies.clear();
            agencies.addAll(result);
            allAgencies.clear();
            allAgencies.addAll(agencies);
            agencyAdapter.notifyDataSetChanged();
            agencyProgress.setVisibility(View.GONE);
            agencyList.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }
}
