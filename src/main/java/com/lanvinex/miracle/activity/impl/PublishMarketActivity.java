/*
 * First screen of a three-step flow for publishing a second-hand item. The step-one fragment is
 * added under the tag "stepOne" unless a restored one exists. currentStep drives three step
 * buttons and labels: setStep enables only the current button and highlights its label. Back moves
 * currentStep down one and lets default back handling run; at step 1 it asks for confirmation
 * first when photos were added.
 */
package com.lanvinex.miracle.activity.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;
import com.lanvinex.miracle.fragment.impl.PublishMarketStepOneFragment;
import com.lanvinex.miracle.view.Dialog;

/**
 * @description 二手市场 - 发布二手宝贝
 */
public class PublishMarketActivity extends BaseUMFragmentActivity implements View.OnClickListener {


    PublishMarketStepOneFragment stepOneFragment;
    private TextView uploadPicText;
    private View step1Button;
    private TextView descText;
    private View step2Button;
    private TextView priceText;
    private View step3Button;
    /**
     * Steps run from 1 to 3; the flow starts at 1.
     */
    private int currentStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_second_good);
        // The page label is a fixed Chinese string.
        setPageFunction("发布二手市场Activity");
        initViews();
        initBackButton();
    }

    public void initViews() {

        ((TextView) viewById(R.id.tv_top_bar_title)).setText(R.string.publish_second_good);

        step1Button = viewById(R.id.btn_first);
        uploadPicText = (TextView) viewById(R.id.tv_upload_pic);
        step2Button = viewById(R.id.btn_two);
        descText = (TextView) viewById(R.id.tv_add_good_desc);
        step3Button = viewById(R.id.btn_three);
        priceText = (TextView) viewById(R.id.tv_price_publish);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A first step restored after recreation is reused instead of adding a second one.
        stepOneFragment = (PublishMarketStepOneFragment) fragmentManager.findFragmentByTag("stepOne");
        if (stepOneFragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        stepOneFragment = PublishMarketStepOneFragment.getInstance();
        fragmentTransaction.add(R.id.fl_publish_shop, stepOneFragment, "stepOne");


        fragmentTransaction.commit();
    }

    private void initBackButton() {
        findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 直接点击返回按钮
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // From step 2 or 3 the previous step is highlighted before default back handling runs; for
        // example, step 3 becomes 2.
        if (currentStep > 1) {
            currentStep--;
            setStep(currentStep);
            super.onBackPressed();
        } else if (currentStep == 1) {
            // 当前处于第一步，已添加图片时提醒用户是否放弃发布
            if (stepOneFragment != null && stepOneFragment.isAddPhoto()) {
                // Leaving step 1 after adding photos asks first; with no photos it leaves at once.
                showGiveUpDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showGiveUpDialog() {
        Dialog.ShowTwoBtnDialog(mContext, getString(R.string.warmth_warning), getString(R.string.if_give_up_publish), new Dialog.DialogClickListener() {
            @Override
            public void confirm() {
                // Calling the superclass directly skips this override, so confirming does not open
                // the dialog again.
                PublishMarketActivity.super.onBackPressed();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void popBackStackOrFinish() {
        int backCount = getFragmentManager().getBackStackEntryCount();

        if (backCount == 0) {
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    public void setStep(int step) {
        // currentStep is set here as well, so a step set from outside also changes where back goes
        // next.
        currentStep = step;
        updateStepButtons(step);
    }

    private void updateStepButtons(int step) {
        // All three buttons and labels are reset first, so only the matching case enables one. A
        // step outside 1 to 3 leaves every button disabled and every label grey.
        step1Button.setEnabled(false);
        step2Button.setEnabled(false);
        step3Button.setEnabled(false);

        uploadPicText.setTextColor(getResources().getColor(R.color.text_comment_black));
        descText.setTextColor(getResources().getColor(R.color.text_comment_black));
        priceText.setTextColor(getResources().getColor(R.color.text_comment_black));

        switch (step) {
            case 1:
                step1Button.setEnabled(true);
                uploadPicText.setTextColor(getResources().getColor(R.color.bg_top_bar));
                break;
            case 2:
                step2Button.setEnabled(true);
                descText.setTextColor(getResources().getColor(R.color.bg_top_bar));
                break;
            case 3:
                step3Button.setEnabled(true);
                priceText.setTextColor(getResources().getColor(R.color.bg_top_bar));
                break;
        }
    }


}
