/*
 * Shows the about page: onCreateView inflates the layout and binds the title, version text and
 * back button, and onActivityCreated then fills them in, so initData depends on initViews having
 * already run. The version label shows the installed package's versionName, and the back button
 * hands off to the base fragment's back handling.
 */
package com.lanvinex.miracle.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.ui.base.ViewInitializer;

public class AboutUsFragment extends SubBasicFragment implements View.OnClickListener,
        ViewInitializer {

    private TextView tvVersion;
    private TextView tvTitle;
    private Button btBack;

    public static AboutUsFragment getInstance(Bundle args) {
        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before the superclass call and needs the views bound in onCreateView,
        // which the framework calls earlier.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.about_us_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void initViews() {
        tvVersion = (TextView) contentView.findViewById(R.id.tv_version);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);

        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.about_us_page));

        tvTitle.setText(R.string.title_about_us);

        // VERSION
        try {
            // Concatenating with an empty string turns a null versionName into the text "null"
            // instead of throwing in setText.
            tvVersion.setText("" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void setListener() {
        btBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is registered in setListener, so this is the only id handled.
        if (id == R.id.bt_top_bar_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
