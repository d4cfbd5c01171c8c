/*
 * Mutable settings for one photo pick: MIME type, compression format, an output URI made for each
 * new instance, and crop options that default to a free 1:1 crop at 300 by 300.
 */
package com.lanvinex.miracle.util.pickphoto;

import android.graphics.Bitmap;
import android.net.Uri;

public class PickPhotoConfig
{
    public static final int    MAX_SIZE            = 300;

    public static final int    SOURCE_PHOTO        = 1;

    public static final String MIME_IMAGE = "image/*";

    /**
     * Calling toString on the enum constant gives its name, JPEG.
     */
    public static final String COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG.toString();

    /**
     * Each new config calls the helper once, so two configs get separate URIs.
     */
    public Uri outputUri = PhotoPickHelper.createDefaultOutputUri();

    public String mimeType = MIME_IMAGE;

    public String compressFormat = COMPRESS_FORMAT;

    public boolean isCropped;

    public String cropFlag = "true";

    public boolean isFreeCrop = true;

    public boolean isSaveToGallery = false;

    public boolean isScaleEnabled = true;

    public boolean isCompressEnabled = true;

    public int aspectX = 1;

    public int aspectY = 1;

    public int outputWidth = MAX_SIZE;

    public int outputHeight = MAX_SIZE;

}
