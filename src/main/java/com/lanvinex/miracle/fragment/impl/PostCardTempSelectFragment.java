/*
 * Shows three postcard templates, each sized to the stored screen width with a height of 0.625
 * times that width, and opens PostCardReverseFragment for the chosen one. init inflates the
 * layout, reveals each template's image and circle marker, sizes the three containers and loads
 * their backgrounds through FrescoHelper. setOnListener makes the containers and the back button
 * clickable, and onClick maps the containers to template numbers 1, 2 and 3. The edit page is
 * added under the tag "PostCardReverseFragment", which PostCardSendWordFragment later looks up to
 * fill in text.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.util.image.FrescoHelper;

/**
 * 明信片模板选择页面
 */
public class PostCardTempSelectFragment extends AbstractFragment {
    private static final String TAG = "PostCardTempSelectFragment";
    private LinearLayout templateOne;
    private LinearLayout templateTwo;
    private LinearLayout templateThree;
    private SimpleDraweeView templateOneIv;
    private SimpleDraweeView templateTwoIv;
    private SimpleDraweeView templateThreeIv;
    /**
     * Height-to-width ratio of a template card.
     */
    private final float scale = 0.625F;

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        contentView = inflater.inflate(
                R.layout.post_card_select_template_fragment, container, false);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(getResources().getString(
                R.string.post_card_title_template_select));
        setPageFunction(mContext.getResources().getString(
                R.string.post_card_send_word_page));
        templateThree = (LinearLayout) contentView.findViewById(R.id.ll_three_pc_st);
        templateOne = (LinearLayout) contentView.findViewById(R.id.ll_one_pc_st);
        templateTwo = (LinearLayout) contentView.findViewById(R.id.ll_two_pc_st);

        contentView.findViewById(R.id.iv_template_three).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.iv_template_one).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.iv_template_two).setVisibility(View.VISIBLE);

        setTemplateParams(templateThree);
        setTemplateParams(templateOne);
        setTemplateParams(templateTwo);
        templateThree.findViewById(R.id.tv_circle_three).setVisibility(View.VISIBLE);
        templateOne.findViewById(R.id.tv_circle_one).setVisibility(View.VISIBLE);
        templateTwo.findViewById(R.id.tv_circle_two).setVisibility(View.VISIBLE);
        templateOneIv = (SimpleDraweeView) templateOne.findViewById(R.id.iv_pc_template_one_bg);
        templateTwoIv = (SimpleDraweeView) templateTwo.findViewById(R.id.iv_pc_template_two_bg);
        templateThreeIv = (SimpleDraweeView) templateThree.findViewById(R.id.iv_pc_template_three_bg);
        // Drawable names do not follow container numbers: container one shows template_bg_two, two
        // shows template_bg_three, and three shows template_bg_one.
        FrescoHelper.loadResource(R.drawable.template_bg_two, templateOneIv);
        FrescoHelper.loadResource(R.drawable.template_bg_three, templateTwoIv);
        FrescoHelper.loadResource(R.drawable.template_bg_one, templateThreeIv);
        return contentView;
    }

    @Override
    public void setOnListener() {
        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        templateOne.setOnClickListener(this);
        templateTwo.setOnClickListener(this);
        templateThree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The template number reaches the edit page as the "template_key" argument.
        if (id == R.id.ll_one_pc_st) {// 一号明信片
            navigationToEdit(1);
        } else if (id == R.id.ll_two_pc_st) {// 二号明信片
            navigationToEdit(2);
        } else if (id == R.id.ll_three_pc_st) {// 三号明信片
            navigationToEdit(3);
        } else if (id == R.id.bt_top_bar_back) {
            // Back finishes the whole hosting activity rather than popping a fragment.
            getActivity().finish();
        }
    }

    /**
     * 去编辑文字页面
     */
    private void navigationToEdit(int type) {

        Fragment reverseEditFragment = new PostCardReverseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("template_key", type);
        reverseEditFragment.setArguments(bundle);
        // The tag must stay "PostCardReverseFragment", because PostCardSendWordFragment finds this
        // fragment by that exact string.
        addFragment(reverseEditFragment, R.id.fm_post_card_content, "PostCardReverseFragment");
    }

    /**
     * 设置模板大小
     */
    private void setTemplateParams(LinearLayout container) {
        // Width comes from MiracleApp.getStoredScreenWidth(). Height is derived from it through scale.
        MiracleApp application = (MiracleApp) getActivity().getApplication();
        int width = MiracleApp.getStoredScreenWidth();
        // The container must already have layout params from the inflated layout, since they are
        // modified in place.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = width;
        // The cast truncates: a width of 1080 gives a height of 675, and 720 gives 450.
        layoutParams.height = (int) ((float) width * scale);
        container.setLayoutParams(layoutParams);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each container is emptied of its child views and dropped when the fragment detaches.
        if (templateOne != null) {
            templateOne.removeAllViews();
            templateOne = null;
        }
        if (templateTwo != null){
            templateTwo.removeAllViews();
            templateTwo = null;
        }
        if (templateThree != null) {
            templateThree.removeAllViews();
            templateThree = null;
        }
    }
}
