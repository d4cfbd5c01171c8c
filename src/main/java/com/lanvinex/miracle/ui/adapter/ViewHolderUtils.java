/*
 * Caches a row's child views in a SparseArray stored as the root view's tag, so each id is looked
 * up only once per row.
 */
package com.lanvinex.miracle.ui.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils {
    public static <T extends View> T findView(View rootView, int id) {
        // If the tag already holds another object, such as a holder, this cast throws
        // ClassCastException.
        SparseArray<View> views = (SparseArray<View>) rootView.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            rootView.setTag(views);
        }

        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }

        return (T) view;
    }
}
