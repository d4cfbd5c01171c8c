/*
 * Contract for sharing content to a social platform: chained setters fill the share content, share
 * sends it, and helpers build share page URLs and report shares to the server.
 */
package com.lanvinex.miracle.share;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.TreeMap;

public interface ShareApi {

    void share(final Activity activity, SHARE_MEDIA shareMedia);

    ShareApi setText(String shareText);

    ShareApi setTitle(String shareTitle);

    ShareApi setImage(String imgUrl);

    ShareApi setTargetUrl(String targetUrl);

    ShareApi setClassId(int classId);

    ShareApi setNewsId(int newsId);

    /**
     * Builds a share page URL for a numeric page type from the given data values.
     */
    String buildShareUrl(int classId, String... params);

    void setCallback(ShareApiImpl.ShareResultCallback callback);

    void postShareNews(Context context, TreeMap<String, String> params);
}
