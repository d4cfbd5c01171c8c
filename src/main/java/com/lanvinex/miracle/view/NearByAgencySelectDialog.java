/*
 * Centered dialog that lists Agency items and reports the tapped one. createView sizes the window
 * from the screen size stored in MiracleApp, finds the views and binds an empty list to the
 * adapter. showByList refills that list and opens the dialog. An item tap passes the agency to the
 * listener and closes the dialog, and the ll_bt view just closes it. show and dismiss do nothing
 * when the dialog is already in the target state.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.ui.main.filter.adapter.AgencyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近机构列表
 */
public class NearByAgencySelectDialog extends BaseDialog implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lv;
    private AgencyAdapter adapter;
    /**
     * The same list object is handed to the adapter and is later refilled in place, never
     * reassigned.
     */
    private List<Agency> list;
    private OnSelectedListener onSelectedListener;
    private TextView tvTitle;

    public NearByAgencySelectDialog(Context context,
                                    OnSelectedListener onSelectedListener) {
        super(context, R.style.OpennesDialog);
        this.onSelectedListener = onSelectedListener;

    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_agency,
                null);

        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        int width = ((MiracleApp) getContext().getApplicationContext()).getStoredScreenWidth();
        int height = ((MiracleApp) getContext().getApplicationContext()).getStoredScreenHeight();
        // In landscape the stored width and height are swapped, so the stored values are treated
        // as portrait sizes. The window is about 80% wide and 70% tall, dividing before
        // multiplying: with 1080 by 1920 stored, portrait gives 1080/10*8 = 864 by 1920/10*7 =
        // 1344.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            p.width = height / 10 * 8;
            p.height = width / 10 * 7;
        } else {
            p.width = width / 10 * 8;
            p.height = height / 10 * 7;
        }
        window.setGravity(Gravity.CENTER);
        window.setAttributes(p);

        initView(view);
        // initDate must follow initView because it sets the adapter on lv.
        initDate();
        return view;
    }

    private void initView(View view) {
        lv = (ListView) view.findViewById(R.id.lv);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
    }

    private void initDate() {
        list = new ArrayList<>();
        adapter = new AgencyAdapter(getContext(), list);
        lv.setAdapter(adapter);
    }

    @Override
    public void setOnListener() {
        // lv must already be assigned by createView before this runs, or setting the item listener
        // fails.
        getRootView().findViewById(R.id.ll_bt).setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv:
                if(onSelectedListener!=null){
                    // position indexes the dialog's own list directly, and the listener is told
                    // before the dialog closes.
                    onSelectedListener.onSelected(list.get(position));
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bt:
                dismiss();
                break;
        }
    }

    public void showByList(List<Agency> list) {
        // A null or empty list leaves the previous contents in place and does not open the dialog.
        if (list == null || list.size() <= 0)
            return;
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        tvTitle.setText(getContext().getResources().getString(R.string.info_location_title));
        show();
    }

    @Override
    public void show() {
        if (!isShowing())
            super.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public interface OnSelectedListener {
        void onSelected(Agency agency);
    }
}
