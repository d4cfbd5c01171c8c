/*
 * Activity base for photo picking that sends every activity result to
 * PhotoPickHelper.handleActivityResult with itself as the host, and clears the config's output
 * file when destroyed. getPickConfig returns null here, so the cleanup is skipped unless a
 * subclass supplies a config. The three result callbacks do nothing until a subclass overrides
 * them.
 */
package com.lanvinex.miracle.util.pickphoto;

import android.app.Activity;
import android.content.Intent;

public class BasePhotoActivity extends Activity implements PhotoPickHost
{
    @Override
    public Activity getActivity()
    {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoPickHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        if (getPickConfig() != null)
        {
            // getPickConfig is called a second time here, so a subclass should return the same
            // config object on each call to clear the file it actually used.
            PhotoPickHelper.clearOutputFile(getPickConfig().outputUri);
        }
        super.onDestroy();
    }

    @Override
    public PickPhotoConfig getPickConfig()
    {
        return null;
    }

    @Override
    public void onPhotoPicked(String photoPath)
    {
    }

    @Override
    public void onPickCancelled()
    {
    }

    @Override
    public void onPickFailed(String message)
    {
    }
}
