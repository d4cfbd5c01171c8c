/*
 * Creates one process-wide ShareBuilder on first use. The lock makes concurrent first calls get
 * the same instance, and fields one caller sets stay visible to every caller until share resets
 * them.
 */
package com.lanvinex.miracle.share;

/**
 * 共用的ShareBuilder
 */
public class ShareBuilderProvider {

    private static ShareBuilder shareBuilder;

    public static synchronized ShareBuilder getInstance() {
        if (shareBuilder == null) {
            shareBuilder = new ShareBuilder();
        }
        return shareBuilder;
    }

    public static ShareBuilder getShareBuilder() {
        return getInstance();
    }
}
