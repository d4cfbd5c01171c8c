/*
 * Lets the user type a redemption code, as the view half of AddCouponContract. The presenter is
 * injected through setPresenter and calls back into this fragment to show or hide the loading
 * dialog, set the title, shake the input, leave the page or open phone verification. A tap on the
 * submit text goes through onEvent(ScrollEvent), which hands the EditText contents to the
 * presenter. The same method also receives ScrollEvents posted on the default EventBus, because
 * setOnListener registers this fragment there. onDetach detaches the presenter and unregisters
 * from the bus.
 */
package com.lanvinex.miracle.fragment.impl.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.ScrollEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.presenter.coupon.AddCouponContract;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * 输入兑换码
 */
public class AddCouponFragment extends AbstractFragment implements AddCouponContract.AddCouponContractView {

    private ImageButton          backBtn;
    private TextView             titleTv;
    private TextView             submitTv;
    private EditText             editText;
    private AddCouponContract.AddCouponContractPresenter presenter;
    private LoadingDialog        loadingDialog;

    public static AddCouponFragment getInstance(Bundle bundle) {
        AddCouponFragment fragment = new AddCouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_add_coupon, container, false);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        submitTv = (TextView) contentView.findViewById(R.id.frag_add_coupon_tv_add);
        editText = (EditText) contentView.findViewById(R.id.frag_add_coupon_et_code);
        return contentView;
    }

    /**
     * The presenter is attached only if setPresenter ran before this method. loadingDialog is
     * created here, so the presenter's showLoadingDialog calls depend on this method having run
     * first.
     */
    @Override
    public void setOnListener() {
        backBtn.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        loadingDialog = new LoadingDialog(mContext);
        EventBus.getDefault().register(this);
        if (presenter != null) {
            presenter.attach(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_add_coupon_tv_add:
                // The submit tap calls onEvent directly rather than posting to the bus, so a tap
                // and a bus event take the same path.
                onEvent(new ScrollEvent());
                break;
            case R.id.ibt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void showLoadingDialog(boolean show) {
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.cancel();
        }
    }

    @Override
    public void setTitle(String name) {
        titleTv.setText(name);
    }

    @Override
    public void shakeEdit() {
        ViewShakeUtil.shake(editText);
    }

    @Override
    public void onBackPress() {
        onBackPressed();
    }

    @Override
    public void toVerificationPhone() {
        Bundle bundle = new Bundle();
        // The target screen is chosen by the FragmentID extra handed to SubActivity.
        bundle.putInt("FragmentID", 117);
        mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));

    }

    @Override
    public void setPresenter(AddCouponContract.AddCouponContractPresenter presenter) {
        this.presenter = presenter;
    }

    public void onEvent(ScrollEvent event) {
        if (presenter != null) {
            // The Editable is passed as it is, with no trimming. Without a presenter, a submit
            // does nothing.
            presenter.submit(editText.getText());
        }
    }

    @Override
    public void onDetach() {
        if (presenter != null) {
            presenter.detach();
        }
        // Balances the register call in setOnListener, so the bus no longer delivers events to a
        // detached fragment.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
