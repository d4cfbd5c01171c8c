/*
 * Supplies the Activity and pick config, and receives the picked photo path, a failure message or
 * a cancellation.
 */
package com.lanvinex.miracle.util.pickphoto;

import android.app.Activity;

public interface PhotoPickHost
{
    public Activity getActivity();

    public void onPhotoPicked(String photoPath);

    public void onPickFailed(String message);

    public void onPickCancelled();

    public PickPhotoConfig getPickConfig();

}
