/*
 * Base for dialogs whose subclasses build their content in createView and attach listeners in
 * setOnListener. Each constructor calls the two in that order right after the Dialog constructor,
 * and keeps the view createView returns as rootView.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * createView() 和 setOnListener() 在构造方法中调用，此时子类的字段还未初始化
 */
public abstract class BaseDialog extends android.app.Dialog
{
    private View rootView;

    public View getRootView()
    {
        return rootView;
    }

    public BaseDialog(Context context)
    {
        super(context);
        rootView = createView();
        // Runs after createView, so it can use views bound there. A subclass field with an
        // initializer is assigned after this returns and overwrites what these methods set.
        setOnListener();
    }

    public abstract View createView();

    public abstract void setOnListener();

    public BaseDialog(Context context, int theme)
    {
        super(context, theme);
        rootView = createView();
        setOnListener();
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        rootView = createView();
        setOnListener();
    }
}
