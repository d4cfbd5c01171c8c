/*
 * One no-argument, no-result operation, invoked through run.
 */
package com.lanvinex.miracle.presenter.mvp;

public interface Action {
    public void run();
}
