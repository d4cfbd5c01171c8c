/*
 * Contract for fragments that can restore state from a Bundle and be told whether they are
 * visible, plus a presenter lifecycle callback interface.
 */
package com.lanvinex.miracle.presenter.community3;

import android.os.Bundle;

public interface FragmentContract {

     interface Callback2{

    }

    /**
     * 恢复状态
     */
    void onRestore(Bundle bundle);

    //管理用碎片可见性
    void setUserVisible(boolean visible);


    interface FragmentPresenter {
        void onCreate();
        void onError(int code,String errText);
        void onResume();
        void onDestroy();
    }

}
