package com.lanvinex.miracle.util.player;

/**
 * Identifies a protected stream: its content id and the provider (licence server) of its keys.
 */
public class SourceInfo {

    private final String contentId;
    private final String provider;

    public SourceInfo(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }

    public String getContentId() {
        return contentId;
    }

    public String getProvider() {
        return provider;
    }
}
