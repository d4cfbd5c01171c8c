/*
 * Holds one EditorCreateInfo, supplied through the nested Builder, and uses it to open
 * VideoActivity for a result from either an Activity or a Fragment. Both overloads build the
 * intent the same way: the create info's file URI becomes the intent data, the create info adds
 * its own extras, and SessionIntents.apply then returns the intent that is started, carrying the
 * session create info and EditorCreateInfo.SessionClientFactory.
 */
package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.engine.session.SessionIntents;
import com.duanqu.qupai.recorder.EditorCreateInfo;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class QupaiServiceImpl implements Serializable{

    private final EditorCreateInfo _CreateInfo;
    public EditorCreateInfo getCreateInfo() {
       return _CreateInfo;
    }

    public QupaiServiceImpl(Builder builder) {
       _CreateInfo = builder._CreateInfo;
    }

    public void showRecordPage(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.setData(_CreateInfo.getFileUri());
        _CreateInfo.putExtra(intent);
        // The intent returned by apply is the one passed to startActivityForResult, so the
        // reassignment has to stay.
        intent = SessionIntents.apply(intent,
                EditorCreateInfo.SessionClientFactory.class,
                _CreateInfo.get_SessionCreateInfo());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike the Activity overload, this one first sets the duration to 8 s (TimeUnit gives
     * 8,000,000,000 ns), clears the next intent and sets the thumbnail size to 240 by 427 on the same
     * create info object.
     */
    public void showRecordPage(Fragment fragment, int requestCode) {
        _CreateInfo.setDurationNano(TimeUnit.SECONDS.toNanos(8));
        _CreateInfo.setNextIntent(null);
        _CreateInfo.setOutputThumbnailSize(240, 427);
        Intent intent = new Intent(fragment.getActivity(), VideoActivity.class);
        intent.setData(_CreateInfo.getFileUri());
        _CreateInfo.putExtra(intent);
        intent = SessionIntents.apply(intent,
                EditorCreateInfo.SessionClientFactory.class,
                _CreateInfo.get_SessionCreateInfo());
        // Started through the fragment so the result comes back to that fragment with requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static final class Builder {

        /**
         * Stays null until setEditorCreateInfo is called; build does not check it, and both
         * showRecordPage overloads dereference it.
         */
        EditorCreateInfo _CreateInfo;

        public Builder() {
        }

        public Builder setEditorCreateInfo(EditorCreateInfo createInfo) {
            _CreateInfo = createInfo;
            return this;
        }

        public QupaiServiceImpl build() {
           return new QupaiServiceImpl(this);
        }
    }
}
