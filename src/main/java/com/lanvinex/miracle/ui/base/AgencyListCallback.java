/*
 * Declares two boolean picture requests and a zoom step on a Uri for a host to implement.
 */
package com.lanvinex.miracle.ui.base;

import android.net.Uri;

public interface AgencyListCallback {

    boolean doCameraGetPic();

    boolean doGalleryGetPic();

    void startPhotoZoom(Uri uri);

}
