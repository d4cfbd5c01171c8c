package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted after publishing: the tab to show and the page to move to (-1 = stay).
 */
public class ListRefreshEvent {

    private final int tabIndex;
    private final int position;

    public ListRefreshEvent(int tabIndex, int position) {
        this.tabIndex = tabIndex;
        this.position = position;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getPosition() {
        return position;
    }
}
