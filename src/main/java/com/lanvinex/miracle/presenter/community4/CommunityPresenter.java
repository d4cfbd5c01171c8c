/*
 * Defines what a community screen asks of its presenter: setup, cached and paged loading, item,
 * button and top-bar clicks, and detaching the view.
 */
package com.lanvinex.miracle.presenter.community4;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface CommunityPresenter
{
    void init(Context context, Bundle savedInstanceState);

    void loadCache();

    void loadData(boolean loadMore);

    void onItemClick(View view, View root, int pos, long id);

    void onClick(View view);

    void onTopBarClick(View view);

    void detachView(boolean detach);
}
