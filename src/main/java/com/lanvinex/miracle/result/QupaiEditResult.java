/*
 * Reads an edit result from an Intent. The Intent must carry a bundle under KEY_RESULT, because
 * both getters read the file path string and the thumbnail path array from it without checking for
 * null.
 */
package com.lanvinex.miracle.result;

import android.content.Intent;
import android.os.Bundle;

public class QupaiEditResult {
    public static final String KEY_RESULT = "qupai.edit.result";
    public static final String KEY_PATH = "path";
    public static final String KEY_THUMBNAIL = "thumbnail";
    private final Bundle bundle;


    public QupaiEditResult(Intent data) {
        bundle = data.getBundleExtra(KEY_RESULT);
    }

    public String getPath(){
        return bundle.getString(KEY_PATH);
    }

    public String[] getThumbnails() {
        return bundle.getStringArray(KEY_THUMBNAIL);
    }
}
