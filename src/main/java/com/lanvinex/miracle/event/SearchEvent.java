package com.lanvinex.miracle.event;

import com.lanvinex.miracle.model.SearchResult;

/**
 * EventBus event. Carries a search result to the result pages.
 */
public class SearchEvent {

    private final SearchResult result;

    public SearchEvent(SearchResult result) {
        this.result = result;
    }

    public SearchResult getResult() {
        return result;
    }
}
