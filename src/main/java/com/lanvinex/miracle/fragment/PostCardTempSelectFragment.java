/*
 * Shows three postcard template panels, each sized to the full screen width with a height of 0.625
 * times that width. Tapping a panel adds PostCardEditTempFragment with template_key set to 1, 2 or
 * 3. Back calls goBack. onDetach empties the panels and drops the references to them.
 */
package com.lanvinex.miracle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;

public class PostCardTempSelectFragment extends AbstractFragment {

    private LinearLayout oneLayout;
    private LinearLayout twoLayout;
    private LinearLayout threeLayout;
    /**
     * Ratio of panel height to width. Example: a 1080-pixel-wide screen gives panels 675 pixels
     * high.
     */
    private final float aspectRatio = 0.625f;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post_card_select_template_fragment, container, false);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);

        titleTextView.setText(getResources().getString(R.string.post_card_title_template_select));

        oneLayout = (LinearLayout) rootView.findViewById(R.id.ll_one_pc_st);
        twoLayout = (LinearLayout) rootView.findViewById(R.id.ll_two_pc_st);
        threeLayout = (LinearLayout) rootView.findViewById(R.id.ll_three_pc_st);

        fitToScreen(oneLayout);
        fitToScreen(twoLayout);
        fitToScreen(threeLayout);

        // Each panel's type label is made visible after the panel is sized.
        oneLayout.findViewById(R.id.tv_pc_template_one_type).setVisibility(View.VISIBLE);
        twoLayout.findViewById(R.id.tv_pc_template_two_type).setVisibility(View.VISIBLE);
        threeLayout.findViewById(R.id.tv_pc_template_three_type).setVisibility(View.VISIBLE);

        return rootView;
    }
    
    @Override
    public void initViews() {
        rootView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                goBack();
                break;

            case R.id.ll_one_pc_st:
                openEditor(1);
                break;

            case R.id.ll_two_pc_st:
                openEditor(2);
                break;

            case R.id.ll_three_pc_st:
                openEditor(3);
                break;

            default:
                break;
        }
    }

    /**
     * The editor gets a fresh bundle holding only template_key, not this fragment's arguments. It
     * is added into fm_post_card_content.
     */
    private void openEditor(int type) {
        Fragment fragment = new PostCardEditTempFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("template_key", type);
        fragment.setArguments(bundle);
        addFragment(fragment, R.id.fm_post_card_content);
    }

    // full screen width, height keeps the card's aspect ratio
    private void fitToScreen(LinearLayout layout) {
        int screenWidth = ((MiracleApp) getActivity().getApplication()).getScreenWidth();
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = screenWidth;
        // The cast truncates the result. Example: width 721 gives 450.625, stored as 450.
        layoutParams.height = (int) (screenWidth * aspectRatio);
        layout.setLayoutParams(layoutParams);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (oneLayout != null) {
            oneLayout.removeAllViews();
            oneLayout = null;
        }
        if (twoLayout != null) {
            twoLayout.removeAllViews();
            twoLayout = null;
        }
        if (threeLayout != null) {
            threeLayout.removeAllViews();
            threeLayout = null;
        }
    }
}
