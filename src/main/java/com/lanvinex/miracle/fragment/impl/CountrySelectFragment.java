/*
 * Shows every row of the Mobilesn table as a list and returns the tapped country's name and number
 * to the calling activity as its result. onCreateView triggers the chain initViews, setListener,
 * init, which finds the views, wires the listeners, then queries the database on a background
 * executor. The worker stores the rows in listSqlMobilesn and messages the handler, which shows
 * them through a new adapter. A tap writes the name and number into the shared bundle and intent,
 * sets RESULT_OK and goes back.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.model.Mobilesn;
import com.lanvinex.miracle.sql.model.MobilesnDao;
import com.lanvinex.miracle.ui.adapter.LocationAdapter;
import com.lanvinex.miracle.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectFragment extends SubBasicFragment implements AdapterView.OnItemClickListener{

    public static CountrySelectFragment getInstance(Bundle b) {
        CountrySelectFragment f = new CountrySelectFragment();
        f.setArguments(b);

        return f;
    }
    private Button btBack=null;

    private List<Mobilesn> listMobilesn;
    private List<Mobilesn> listSqlMobilesn;


    private LocationAdapter mCountrySelectAdapter;

    private MobilesnDao mDao;

    private ListView listView;
    private TextView titleTv;//头部标题

    private static String tag = "CountrySelectFragment";
    private static String msg = "";

    /**
     * Extra keys under which the selected country's name and number are returned to the caller.
     */
    public static final String COUNTRY_NAME_KEY = "country_name_key";
    public static final String COUNTRY_NUM_KEY = "country_num_key";
    private Bundle bundle;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.listview, container, false);
        setPageFunction(mContext.getResources().getString(R.string.select_country));
        initViews();
        return contentView;
    }

    private void initViews() {
        listView = (ListView)contentView.findViewById(R.id.frag_location_show_top_lv);
        btBack = (Button)contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
        setListener();

    }

    private void setListener() {

        listView.setOnItemClickListener(this);
        btBack.setOnClickListener(new BackClickListener());

        init();
    }

    /**
     * Must run after initViews has found listView and titleTv. The list starts empty, so no row
     * can be tapped until the query finishes.
     */
    private void init() {

        listMobilesn = new ArrayList<>();
        mCountrySelectAdapter = new LocationAdapter(getActivity(), listMobilesn,R.layout.listitem_location_show);

        listView.setAdapter(mCountrySelectAdapter);

        titleTv.setText(getActivity().getResources().getString(R.string.country_));

        mDao = DaoMasterManager.getInstance().getDaoSession().getMobilesnDao();

        // The query runs on the executor's thread; all view work is left to the handler.
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                listSqlMobilesn = new ArrayList<>();

                listSqlMobilesn = mDao.queryBuilder().list();

                handler.sendEmptyMessage(0);

            }
        });

        intent = new Intent();
        bundle = new Bundle();



    }

    /**
     * Created when the fragment is constructed, so it uses that thread's looper. It ignores the
     * message contents and just shows listSqlMobilesn.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            listMobilesn = listSqlMobilesn;

            mCountrySelectAdapter = new LocationAdapter(getActivity(), listMobilesn, R.layout.listitem_location_show);

            listView.setAdapter(mCountrySelectAdapter);

            mCountrySelectAdapter.notifyDataSetChanged();

        };
    };

    class BackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_top_bar_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * position indexes listMobilesn, which the handler points at the same list the adapter shows,
     * so each row matches its entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Log.i(tag, position+"");
        // 传回选中的国家
        Mobilesn item=listMobilesn.get(position);
        bundle.putString(COUNTRY_NAME_KEY, item.getName());
        bundle.putString(COUNTRY_NUM_KEY, item.getSn());
        // The same bundle and intent are reused on every tap; the putString calls overwrite the
        // previous pair.
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

}
