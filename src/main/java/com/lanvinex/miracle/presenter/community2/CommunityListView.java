package com.lanvinex.miracle.presenter.community2;

import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.view.DropBoxBean;

import java.util.List;

/**
 * Screen operations the activity list presenter calls. During init it fills the four filter
 * spinners and sets the header, title, adapter and top-bar buttons. Later it reports whether more
 * pages may load, that a refresh finished, going back, and a reload after a filter changes.
 */
public interface CommunityListView {

    public void setSpinnerSchoolData(List<DropBoxBean> schoolList);
    public void setSpinnerStateData(List<DropBoxBean> stateList);
    public void setSpinnerTimeData(List<DropBoxBean> timeList);
    public void setSpinnerTypeData(List<DropBoxBean> typeList);

    public void addHeadView();

    public void showTopTitle(String title);

    public void setAdapter(HeaderFooterRecyclerAdapter adapter);

    public void setRightIbtDrawable(int resId);

    public void showRightIbt();

    public void setRightLeftIbtDrawable(int resId);

    public void showRightLeftIbt();

    public void onLoadDataEnable(boolean enable);

    public void onRefreshComplete();

    public void onBack();

    public void refresh();
}
