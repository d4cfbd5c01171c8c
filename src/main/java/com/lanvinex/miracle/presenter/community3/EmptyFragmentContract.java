/*
 * No-op FragmentContract that accepts saved state and visibility changes and ignores both.
 */
package com.lanvinex.miracle.presenter.community3;

import android.os.Bundle;

public class EmptyFragmentContract implements FragmentContract {

    @Override
    public void onRestore(Bundle bundle) {

    }

    @Override
    public void setUserVisible(boolean visible) {

    }
}
