package com.lanvinex.miracle.util.player;

/**
 * Options for fetching a stream's content through CacheRendererBuilder. The app uses the defaults,
 * so there is nothing to set yet.
 */
public class ContentOptions {
}
