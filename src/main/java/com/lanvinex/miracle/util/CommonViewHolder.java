/*
 * Inflates a list row once, stores itself in the row's tag and caches looked-up child views by id,
 * so reused rows skip both inflation and findViewById. Callers take the holder from get, fill the
 * row through the chainable setters, and return getConvertView from the adapter.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.util.image.FrescoHelper;

/**
 * 通用ListView条目holder, 保存在convertView的tag中, 按id缓存子控件
 */
public class CommonViewHolder {
    /**
     * Maps view id to child view; filled lazily by getView.
     */
    private SparseArray<View> views;
    private View convertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        views = new SparseArray<View>();
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // the adapter attaches it later.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * convertView为空时新建, 否则取出其中保存的holder
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A reused row keeps the layout it was inflated with, because layoutId is only used when a
        // new row is inflated. A view whose tag is anything other than a holder is not reused.
        if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder)) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * 按id取控件并缓存. 类型由调用处决定, 类型不符时抛出ClassCastException
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // Only a cache miss searches the row; later calls for the same id return the stored view.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View findView(int viewId) {
        return getView(viewId);
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageUrl(int viewId, String url) {
        // The view must be a SimpleDraweeView, or the cast throws ClassCastException.
        FrescoHelper.loadUrl(url, (SimpleDraweeView) getView(viewId));
        return this;
    }

    /**
     * 同setImageUrl
     */
    public CommonViewHolder setPhotoUrl(int viewId, String url) {
        FrescoHelper.loadUrl(url, (SimpleDraweeView) getView(viewId));
        return this;
    }
}
