/*
 * Returns a new ShareBuilder on each call, so its fields are not shared with the one from
 * ShareBuilderProvider.
 */
package com.lanvinex.miracle.share;

/**
 * 新建ShareBuilder
 */
public class ShareFactory {

    public static ShareBuilder create() {
        return new ShareBuilder();
    }
}
