/*
 * Lets an object be handed its presenter of type T.
 */
package com.lanvinex.miracle.presenter.mvp;

public interface PresenterBindable<T> {

    public void setPresenter(T presenter);

}
