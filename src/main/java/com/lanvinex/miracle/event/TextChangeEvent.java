package com.lanvinex.miracle.event;

import android.text.Editable;

/**
 * EventBus event. Posted when the search text changed.
 */
public class TextChangeEvent {

    private final Editable text;

    public TextChangeEvent(Editable text) {
        this.text = text;
    }

    public Editable getText() {
        return text;
    }
}
