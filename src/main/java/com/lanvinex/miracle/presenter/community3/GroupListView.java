/*
 * Screen operations the group list presenter calls: install the adapter, end refresh, toggle
 * load-more, and set the top bar title and right button.
 */
package com.lanvinex.miracle.presenter.community3;

import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

public interface GroupListView {

    void setAdapter(BaseAdapter adapter);

    void onRefreshComplete();

    void onLoadDataEnable(boolean enable);

    void showTopTitle(String title);

    void showRightBt();

    void setRightBtDrawable(Drawable drawable);

    void onBack();

}
