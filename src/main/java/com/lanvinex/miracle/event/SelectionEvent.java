package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a friend group was created or changed; carries its id.
 */
public class SelectionEvent {

    private final int selection;

    public SelectionEvent(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }
}
