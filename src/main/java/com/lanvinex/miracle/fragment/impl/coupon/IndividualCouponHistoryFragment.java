/*
 * Shows the coupon history list as the view side of HistoryCouponContract. setPresenter must
 * supply a presenter before setOnListener, because setOnListener registers EventBus, builds the
 * empty view and runs initData, which attaches the presenter and starts the first refresh.
 * Pull-to-refresh calls loadList(false) and load-more calls loadList(true). The presenter answers
 * through setAdapterData, showEmptyView, setRefreshComplete and the other view methods. A
 * CouponList event shows the list again and refreshes it. onDetach unregisters from EventBus and
 * detaches the presenter.
 */
package com.lanvinex.miracle.fragment.impl.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.CouponList;
import com.lanvinex.miracle.presenter.coupon.HistoryCouponContract.HistoryCouponContractPresenter;
import com.lanvinex.miracle.presenter.coupon.HistoryCouponContract.HistoryCouponContractView;
import com.lanvinex.miracle.ui.adapter.CouponAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndividualCouponHistoryFragment extends AbstractFragment implements HistoryCouponContractView,RefreshLoadLayout.OnLoadListener,RefreshLoadLayout.OnRefreshListener{

  /**
   * 列表加载的LoadingDialog
   */
  private LoadingDialog loadingDialog;
  /**
   * 体验券列表的Adapter
   */
  private CouponAdapter mIndividualCouponsAdapter;
  /**
   * 体验券列表的ListView
   */
  private ListView couponsLv;

  /**
   * Layout wrapping the list that drives pull-to-refresh and load-more callbacks.
   */
  private RefreshLoadLayout rfll;

  private ImageButton backBtn;
  private TextView titleTv;
  /**
   * 空ViewStub
   */
  private ViewStub emptyView;
  /**
   * 体验券列表集合
   */
  private List<Parcelable> couponList;

  /**
   * Button in the empty view that opens another page.
   */
  private Button sendBtn;

  /**
   * May stay null if setPresenter was never called; every use is guarded.
   */
  private  HistoryCouponContractPresenter presenter;

  /**
   * 优惠券item
   */
  public static final int COUPON_ITEM = 0;
  /**
   * header_item
   */
  public static final int HEADER_ITEM = 1;
  /**
   * tag_item
   */
  public static final int TAG_ITEM = 2;

  public static IndividualCouponHistoryFragment getInstance(Bundle bundle){
    IndividualCouponHistoryFragment fragment = new IndividualCouponHistoryFragment();
    fragment.setArguments(bundle);
    return fragment;

  }

  @Override public View init(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.fragment_individual_coupons_list, container, false);
    couponsLv = (ListView) contentView.findViewById(R.id.frag_individual_coupons_lv);
    rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_individual_coupons_rll);
    backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
    titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
    emptyView = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
    return contentView;
  }

  @Override public void setOnListener() {
    rfll.setOnRefreshListener(this);
    rfll.setOnLoadListener(this);
    backBtn.setOnClickListener(this);
    // Paired with the unregister in onDetach; enables onEvent(CouponList).
    EventBus.getDefault().register(this);
    // setEmpty must run first because a ViewStub can be inflated only once. Afterwards,
    // setVisibility on the stub applies to the inflated layout.
    setEmpty();
    initData();

  }

  private void initData(){
    loadingDialog = new LoadingDialog(mContext);
    // Shared with the adapter; setAdapterData changes it in place so the adapter sees every
    // update.
    couponList = new ArrayList<Parcelable>();
    Map<Integer,Integer> map=new HashMap<Integer,Integer>();
    map.put(COUPON_ITEM,R.layout.listitem_individual_coupons);
    map.put(HEADER_ITEM,R.layout.header_coupons_add_promotion_code);
    map.put(TAG_ITEM,R.layout.item_text_flag);
    mIndividualCouponsAdapter = new CouponAdapter(mContext,couponList,map);
    couponsLv.setAdapter(mIndividualCouponsAdapter);

    couponsLv.setPadding(0, DensityUtil.dp2px(mContext, 10.0F), 0, DensityUtil.dp2px(mContext, 10.0F));
    // Without a presenter nothing is attached, and later refresh and load callbacks do nothing.
    if (presenter != null) {
      presenter.attach(mContext);
    }
    // Starts the initial refresh once the adapter and presenter are in place.
    rfll.headerRefreshing();

  }

  private void setEmpty(){
    RelativeLayout emptyRlyt = (RelativeLayout) emptyView.inflate();
    TextView emptyTv = (TextView) emptyRlyt.findViewById(R.id.icon_text_id);
    ImageView emptyImg = (ImageView) emptyRlyt.findViewById(R.id.icon_image_id);
    sendBtn= (Button) emptyRlyt.findViewById(R.id.icon_btn_id);

    emptyTv.setText(getString(R.string.empty_coupon_list_tips));
    emptyImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_no_activity));
    sendBtn.setText(getString(R.string.add_coupon_code));

    sendBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Bundle bundle = new Bundle();
        // FragmentID 114 selects the page SubActivity shows.
        bundle.putInt("FragmentID", 114);
        mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
      }
    });
  }
  @Override public void onClick(View view) {
    switch (view.getId()){
      case R.id.ibt_top_bar_back:
        onBackPressed();
        break;
      default:
        break;
    }
  }


  @Override public void showLoadingDialog(boolean show) {
    if (show){
      loadingDialog.show();
    } else {
      // cancel() also dismisses the dialog.
      loadingDialog.cancel();
    }
  }

  @Override public void setAdapterData(List<Parcelable> data) {
    // Non-empty data only hides the empty view; empty data changes nothing here, so the presenter
    // must call showEmptyView itself.
    if (data != null && data.size() > 0) {
      emptyView.setVisibility(View.GONE);
    }

    // Contents are replaced, not appended, so each call must carry every item to show, including
    // earlier pages after a load-more.
    couponList.clear();
    if (data != null) {
      couponList.addAll(data);
    }
    mIndividualCouponsAdapter.notifyDataSetChanged();
  }

  @Override public void setRefreshComplete() {
    rfll.setRefreshComplete();
  }

  @Override public void showEmptyView() {
    // The list stays hidden until a CouponList event makes it visible again.
    rfll.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
  }

  @Override public void onLoadDataEnable(boolean b) {

    rfll.setLoadDataEnable(b);
  }

  @Override public void setTitle(String title) {
    titleTv.setText(title);
  }


  @Override public void setPresenter(HistoryCouponContractPresenter presenter) {
    this.presenter=presenter;
  }

  @Override public void onRefresh() {

    if(presenter != null){
      presenter.loadList(false);
    }
  }

  /**
   * Any posted CouponList event, whatever its content, shows the list and starts a new header
   * refresh; the null check covers events arriving before init.
   */
  public void onEvent(CouponList event) {

    if (rfll != null) {
      rfll.setVisibility(View.VISIBLE);
      rfll.headerRefreshing();
    }
  }

  @Override public void onDetach() {

    EventBus.getDefault().unregister(this);

    if(presenter!=null){
      // Lets the presenter drop its reference to this view.
      presenter.detach();
    }
    super.onDetach();
  }

  @Override public void onLoad() {


    if (presenter != null) {
      // true requests further items, while onRefresh passes false to reload from the start.
      presenter.loadList(true);
    }
  }

}
