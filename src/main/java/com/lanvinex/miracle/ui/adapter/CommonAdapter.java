/*
 * Base adapter for lists that use one row layout. getView obtains or reuses a CommonViewHolder for
 * layoutId, then hands the holder, item and position to the subclass's convertView for binding.
 * multiClickListener is only stored here for subclasses to use.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrinia.gallery.OnItemViewClickListener;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    protected final int layoutId;

    protected OnItemViewClickListener multiClickListener;
    public void setMultiClickListener(OnItemViewClickListener  multiClickListener) {
		this.multiClickListener = multiClickListener;
	}

	/**
     * CommonAdapter constructor
     *
     * @param context Context
     * @param datas   List<T>
     * @param layout  int
     */
    public CommonAdapter(Context context, List<T> datas, int layout) {
        this.layoutId = layout;
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount, getItem treats a null list as an error and throws with a message.
        if (datas == null) {
            throw new NullPointerException("CommonAdapter datas is null");
        }
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // CommonViewHolder.get receives the recycled view and the layout id, and the returned
        // holder's view is what the list shows.
        CommonViewHolder viewHolder = CommonViewHolder.get(context, convertView, parent,  layoutId);
        convertView(viewHolder, datas.get(position), position);
        return viewHolder.getConvertView();
    }


    public abstract void convertView(CommonViewHolder holder, T t, int position);

}
