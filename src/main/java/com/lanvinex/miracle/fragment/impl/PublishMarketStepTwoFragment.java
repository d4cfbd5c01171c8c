/*
 * The second step of publishing a market item: it collects a title, a description and a category,
 * then opens PublishMarketStepThreeFragment with those values and the photo paths from step one.
 * init inflates the views, builds a CategoryPopup over the shared data list, reports step 2 to
 * PublishMarketActivity, and starts CategoryLoadTask. That task reads every category from the
 * local database off the UI thread and refills data. Picking in the popup sets
 * selectFleaMarketType. nextStop validates the input and adds step three on top with a back-stack
 * entry.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.PublishMarketActivity;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.base.CategoryPopup;
import com.lanvinex.miracle.model.FleaMarketType;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品信息填写页面
 */
public class PublishMarketStepTwoFragment extends AbstractFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Key under which step one passes photo paths and this page forwards them.
     */
    public static final String PHOTOS_LIST = "photos_list";
    private EditText etTitle;
    private EditText etDesc;
    private Button btNext;
    private RelativeLayout rlSelectCategory;
    private CategoryPopup popWindow;
    private TextView tvCatagory;
    /**
     * Only checked for being non-empty. The query itself does not use it.
     */
    private String tableName = "'qj_second_hand_category'";
    /**
     * Opened lazily inside the background task and then kept.
     */
    private SQLiteDatabase db;
    private CategoryLoadTask listTask;
    /**
     * Given to CategoryPopup at construction and refilled in place, never reassigned.
     */
    private List<FleaMarketType> data = new ArrayList<>();
    /**
     * Stays null until the user picks an item in the popup.
     */
    private FleaMarketType selectFleaMarketType = null;

    public static PublishMarketStepTwoFragment getInstance(Bundle args) {
        PublishMarketStepTwoFragment addFragment = new PublishMarketStepTwoFragment();
        addFragment.setArguments(args);
        return addFragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_publish_shop_two,
                container, false);

        Resources resources = mContext.getResources();
        setPageFunction(resources.getString(R.string.add_good_desc)
                + resources.getString(R.string.page));

        // 拦截触摸事件，避免传递到下层页面
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        etTitle = (EditText) contentView.findViewById(R.id.et_title);
        etDesc = (EditText) contentView.findViewById(R.id.et_desc);
        btNext = (Button) contentView.findViewById(R.id.bt_bottom_market_next);
        tvCatagory = (TextView) contentView.findViewById(R.id.tv_shop_categroy);
        rlSelectCategory = (RelativeLayout) contentView
                .findViewById(R.id.rl_select_category);
        popWindow = new CategoryPopup(getActivity(), data);
        // Closing the popup in any way restores the expand arrow.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setSelectIcon(R.drawable.ic_expand_large_holo_light);
            }
        });

        ((PublishMarketActivity)getActivity()).setStep(2);
        initData();
        return contentView;
    }

    private void initData() {
        getList();
    }

    private void setSelectIcon(int nRes) {
        Drawable left = mContext.getResources().getDrawable(nRes);
        // setCompoundDrawables needs explicit bounds, taken from the drawable's minimum size. The
        // arrow goes in the right-hand slot.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        tvCatagory.setCompoundDrawables(null, null, left, null);
    }

    @Override
    public void setOnListener() {
        btNext.setOnClickListener(this);
        popWindow.setOnItemClickListener(this);
        rlSelectCategory.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        // Shows the keyboard on the title field every time the page resumes.
        KeyboardUtil.showKeyboard(getActivity(), etTitle, getActivity());
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_bottom_market_next) {
            nextStop();
        } else if (id == R.id.rl_select_category) {
            // Opens the category list and switches the arrow to collapse until the list is
            // dismissed or an item is picked.
            popWindow.showAtBottom(rlSelectCategory);
            setSelectIcon(R.drawable.ic_collapse_large_holo_light);
        }
    }

    /**
     * 填写标题,详细描述等基本的信息；
     */

    private void nextStop() {
        String title = etTitle.getText().toString().trim();
        String desc = etDesc.getText().toString();
        // The title is trimmed but the description is not. The description needs at least five
        // characters, so "abcd" fails while "  abc" passes.
        if (TextUtils.isEmpty(title) || title.length() < 1) {
            ToastUtil.show(mContext, R.string.good_title_tip_require);
            ViewShakeUtil.shake(etTitle);
        } else {
            if (TextUtils.isEmpty(desc) || desc.length() < 5) {// 进行数据的判定
                ToastUtil.show(mContext, R.string.good_desc_tip_require);
                ViewShakeUtil.shake(etDesc);
            } else {
                // mBundle must carry PHOTOS_LIST. Otherwise a toast is shown and nothing moves on.
                if (!mBundle.containsKey(PHOTOS_LIST)) {
                    ToastUtil.show(mContext, R.string.get_photo_data_fail);
                    return;
                }

                Bundle bundle = new Bundle();
                // With no category picked, the last loaded category is sent as the default
                // nCateID.
                // With nothing loaded and nothing picked, the page stays here.
                if (selectFleaMarketType == null && data.isEmpty()) {
                    return;
                }
                if (selectFleaMarketType == null){
                    // For example, with categories A, B and C loaded and none picked, C's id is
                    // sent.
                    bundle.putInt("nCateID", data.get(data.size() -1).getCateid());
                }else {
                    bundle.putInt("nCateID", selectFleaMarketType.getCateid());
                }
                bundle.putStringArrayList(PHOTOS_LIST, mBundle.getStringArrayList(PHOTOS_LIST));
                bundle.putString("strTtitle", title);
                bundle.putString("strDescription", desc);

                // Step three is added over this page, not in place of it, and the back-stack entry
                // lets Back return here with the fields intact.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.fl_publish_shop, PublishMarketStepThreeFragment.getInstance(bundle))
                        .addToBackStack(null)
                        .commit();
                KeyboardUtil.hideKeyboard(getActivity(), etDesc);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The popup position indexes data directly.
        selectFleaMarketType = data.get(position);
        setSelectIcon(R.drawable.ic_expand_large_holo_light);
        tvCatagory.setText(selectFleaMarketType.getName());
    }

    private void getList() {
        // An unfinished earlier load is cancelled before a new one starts.
        if (listTask != null
                && listTask.getStatus() != AsyncTask.Status.FINISHED) {
            listTask.cancel(true);
        }
        listTask = new CategoryLoadTask();
        listTask.execute();
    }

    class CategoryLoadTask extends AsyncTask<String, Void, List<FleaMarketType>> {
        @Override
        protected List<FleaMarketType> doInBackground(String... params) {
            // Runs on the background thread. The result is handed to onPostExecute on the UI
            // thread.
            return loadCategories(params);
        }

        /**
         * 加载完成后，更新类目数据
         *
         * @param categories
         */
        @Override
        protected void onPostExecute(List<FleaMarketType> categories) {
            onCategoriesLoaded(categories);
        }

        /**
         * 加载类目列表
         *
         * @param params
         * @return
         */
        protected List<FleaMarketType> loadCategories(String... params) {
            if (db == null) {
                // The database file is opened once and reused on later loads.
                db = DaoMasterManager.getInstance().openDatabase(
                        "54qj_new.db");
            }
            if (!TextUtils.isEmpty(tableName)) {
                // Returns every row from the flea category DAO of the shared DaoSession.
                return DaoMasterManager.getInstance().getDaoSession()
                        .getFleaCategoryDao().queryAll();
            }
            return null;
        }

        /**
         * 加载的结果放入ArrayList中
         *
         * @param categories
         */
        protected void onCategoriesLoaded(List<FleaMarketType> categories) {
            super.onPostExecute(categories);
            // data is emptied even when the query returns null or nothing, so the fallback in
            // nextStop then has no category to send.
            data.clear();
            if (categories != null && !categories.isEmpty()) {
                data.addAll(categories);
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        rlSelectCategory = null;
        etTitle = null;
        etDesc = null;
        popWindow = null;
        tvCatagory = null;
        btNext = null;
        // cancelTask is given the pending load before the reference is dropped, after the view
        // references are cleared.
        cancelTask(listTask);
        listTask = null;

    }


}
