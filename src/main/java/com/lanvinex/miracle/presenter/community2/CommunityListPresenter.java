package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Presenter contract for the activity list screen. It is set up from a context and saved bundle,
 * reacts to spinner, click and item-click events, loads pages, and is told through detach when the
 * screen goes away.
 */
public interface    CommunityListPresenter {
    /**
     * 初始化
     */
    public void init(Context context, Bundle saveBundle);

    // Spinner 选中某项
    public void onSpinnerSelected(View spinner, int position);

    public void loadData(boolean isLoadMore);

    public void onClick(View view);

    public void onItemClick(View arg0, View arg1, int position, long id);

    /**
     * 页面销毁
     *
     * @param detached true 时不再处理网络回调
     */
    void detach(boolean detached);
}
