/*
 * Shows the user's coupons in a pull-to-refresh list and acts as the view half of
 * MyCouponContract, with the presenter doing the loading. setPresenter must run before
 * setOnListener for the presenter to be attached. setOnListener wires the clicks, registers with
 * EventBus, prepares the empty state and then initData builds the adapter and starts the header
 * refresh. The presenter reports back through setAdapterData, showEmptyView, setRefreshComplete,
 * setTitle and setUrl. Two lists are kept: couponList backs the adapter, and couponCacheList is
 * what gets handed to the detail screen when a coupon row is tapped.
 */
package com.lanvinex.miracle.fragment.impl.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.CouponList;
import com.lanvinex.miracle.model.ItemTypeCouponHeader;
import com.lanvinex.miracle.presenter.coupon.MyCouponContract;
import com.lanvinex.miracle.ui.adapter.CouponAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.DialogMomentTips;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndividualCouponsListFragment extends AbstractFragment implements AdapterView.OnItemClickListener, MyCouponContract.MyCouponContractView,
        RefreshLoadLayout.OnRefreshListener {

    private ListView couponsLv;
    private RefreshLoadLayout rfll;
    private ImageButton backBtn;
    /**
     * Backing list handed to CouponAdapter in initData; it is cleared and refilled in place so the
     * adapter keeps seeing the same reference.
     */
    private List<Parcelable> couponList;
    private CouponAdapter mIndividualCouponsAdapter;
    private TextView titleTv;
    private TextView rightTv;
    private String strUrl;
    private LoadingDialog loadingDialog;
    private MyCouponContract.MyCouponContractPresenter presenter;
    /**
     * Keys of the view-type to layout map built in initData.
     */
    public static final int COUPON_ITEM = 0;
    public static final int HEADER_ITEM = 1;
    public static final int TAG_ITEM = 2;
    /**
     * Coupons passed to the detail screen; index i here matches list position i + 1, because
     * position 0 is expected to hold the header item.
     */
    private List<Parcelable> couponCacheList;
    private Button sendBtn;
    /**
     * Inflated once in setEmpty; later setVisibility calls on the stub are applied to the inflated
     * layout.
     */
    private ViewStub emptyView;

    public static IndividualCouponsListFragment getInstance(Bundle bundle) {
        IndividualCouponsListFragment fragment = new IndividualCouponsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_individual_coupons_list, container, false);
        couponsLv = (ListView) contentView.findViewById(R.id.frag_individual_coupons_lv);
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_individual_coupons_rll);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        rightTv = (TextView) contentView.findViewById(R.id.tv_top_bar_right);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title_no_to_of);
        emptyView = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        return contentView;
    }

    @Override
    public void setOnListener() {
        couponsLv.setOnItemClickListener(this);
        rfll.setOnRefreshListener(this);
        backBtn.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        // Paired with the unregister in onDetach so onEvent stops firing after the fragment
        // leaves.
        EventBus.getDefault().register(this);
        // The stub is inflated here, so the empty layout is visible until setAdapterData receives
        // a non-empty list.
        setEmpty();
        initData();
    }

    private void initData() {
        loadingDialog = new LoadingDialog(mContext);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(mContext.getString(R.string.service_regulations));
        couponList = new ArrayList();
        couponCacheList = new ArrayList<>();
        Map<Integer, Integer> templates = new HashMap<>();
        templates.put(COUPON_ITEM, R.layout.listitem_individual_coupons);
        templates.put(HEADER_ITEM, R.layout.header_coupons_add_promotion_code);
        templates.put(TAG_ITEM, R.layout.item_text_flag);

        mIndividualCouponsAdapter = new CouponAdapter(mContext, couponList, templates);
        couponsLv.setAdapter(mIndividualCouponsAdapter);
        // Skipped when setPresenter was never called, in which case onRefresh also does nothing.
        if (presenter != null) {
            presenter.attach(mContext);
        }
        rfll.headerRefreshing();
    }

    private void setEmpty() {
        RelativeLayout layout = (RelativeLayout) emptyView.inflate();
        TextView textView = (TextView) layout.findViewById(R.id.icon_text_id);
        ImageView imageView = (ImageView) layout.findViewById(R.id.icon_image_id);
        sendBtn = (Button) layout.findViewById(R.id.icon_btn_id);
        textView.setText(getString(R.string.empty_coupon_list_tips));
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_no_coupon));
        sendBtn.setText(getString(R.string.add_coupon_code));
        // Opens the same screen (FragmentID 114) as tapping the header row in onItemClick, but
        // without the integrity check done there.
        sendBtn.setOnClickListener(new ClickGuardListener() {
                                       @Override
                                       public void onGuardedClick(View v) {
                                           Bundle bundle = new Bundle();
                                           bundle.putInt("FragmentID", 114);
                                           mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
                                       }
                                   }
        );
    }

    /**
     * 按钮监听实现
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_right:
                // strUrl stays null until the presenter calls setUrl.
                UrlNavigator.navigate(mContext, strUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoadingDialog(boolean loading) {
        if (loading) {
            loadingDialog.show();
        } else {
            loadingDialog.cancel();
        }
    }

    @Override
    public void setAdapterData(List<Parcelable> list, List<Parcelable> cacheList) {
        // Only a non-empty list hides the empty layout; a null or empty list just clears the rows
        // and leaves its visibility alone.
        if (list != null && list.size() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        couponList.clear();
        couponCacheList.clear();
        if (list != null) {
            couponList.addAll(list);
            // When list is non-null, cacheList must be non-null too, since addAll is called on it
            // unconditionally.
            couponCacheList.addAll(cacheList);
        }
        mIndividualCouponsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshComplete() {
        rfll.setRefreshComplete();
    }

    @Override
    public void showEmptyView() {
        // Hides the list; onEvent is what makes it visible again.
        rfll.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void setUrl(String url) {
        this.strUrl = url;
    }

    @Override
    public void setPresenter(MyCouponContract.MyCouponContractPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row sits at position 0; tapping it opens the promotion-code screen only after
        // MiracleApp's integrity check passes, otherwise a tips dialog is shown.
        if (position == 0 && couponList.get(position) instanceof ItemTypeCouponHeader) {
            if (!MiracleApp.isIntegrityPassed(mContext)) {
                DialogMomentTips.showDialog(mContext);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 114);
                mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
            }

        } else if (couponCacheList != null && couponCacheList.size() > 0) {
            // Example: with 3 cached coupons after the header, positions 1 to 3 pass and map to
            // detail indexes 0 to 2; position 4 fails the size check.
            if (couponList.get(position) instanceof CouponList && position <= couponCacheList.size()) {
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 116);
                ArrayList<Parcelable> list = new ArrayList<>();
                // Copied into an ArrayList because Bundle.putParcelableArrayList requires that
                // type.
                list.addAll(couponCacheList);
                bundle.putParcelableArrayList(CouponDetailFragment.COUPON_LIST, list);
                bundle.putInt(CouponDetailFragment.INDEX_LIST, position - 1);
                mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
            }
        }

    }

    @Override
    public void onRefresh() {
        if (presenter != null) {
            presenter.loadList();
        }
    }

    /**
     * Called by EventBus for each posted CouponList; the payload is ignored and only used as a
     * signal to show the list again and refresh it.
     */
    public void onEvent(CouponList list) {
        if (rfll != null) {
            rfll.setVisibility(View.VISIBLE);
            rfll.headerRefreshing();
        }
    }

    @Override
    public void onDetach() {
        // Unregistering before the presenter is detached keeps an incoming event from starting a
        // refresh against a detached presenter.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.detach();
        }
        super.onDetach();
    }
}
