/*
 * Presenter operations for a group list: setup from arguments, click handling, paged loading, and
 * detaching from the view.
 */
package com.lanvinex.miracle.presenter.community3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public interface GroupListPresenter {

    void init(Context context, Bundle bundle);

    void onClick(View view);

    void onItemClick(AdapterView<?> adapterView, View view, int i, long l);

    void loadData(boolean isRefresh);

    void detach(boolean cancel);

}
