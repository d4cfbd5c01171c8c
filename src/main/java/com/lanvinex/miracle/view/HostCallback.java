package com.lanvinex.miracle.view;

import android.widget.AbsListView;

/**
 * The screen hosting a feed list, told of the list's scrolling (for example to hide its bars).
 */
public interface HostCallback extends AbsListView.OnScrollListener {
}
