/*
 * Base adapter for lists with several row layouts. layoutTypes maps each view type, as returned by
 * getItemViewType, to a layout id. getView looks up that layout, obtains or reuses a
 * CommonViewHolder, and delegates binding to the subclass's convertView.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;
import java.util.Map;

public abstract class MultiTypeAdapter<T> extends BaseAdapter {
    protected List<T> datas;
    protected Context context;
    protected final Map<Integer,Integer> layoutTypes;
    
    

	/**
     * MultiTypeAdapter constructor
     *
     * @param context     Context
     * @param datas       List<T>
     * @param layoutTypes Map<Integer,Integer>
     */
    public MultiTypeAdapter(Context context, List<T> datas, Map<Integer,Integer> layoutTypes) {
        this.layoutTypes = layoutTypes;
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }
    
    @Override
    public int getViewTypeCount() {
    	
        // The map size is used as the type count, so under BaseAdapter's rules the keys should be
        // 0 to size - 1.
        return layoutTypes == null ? 0 : layoutTypes.size();
    }

    @Override
    public T getItem(int position) {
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
    	// getItemViewType needs to be overridden to return the map keys; BaseAdapter's default
    	// returns 0 for every row.
    	int viewType = getItemViewType(position);
    	// -1 marks a type with no mapped layout, and getView then returns null instead of a view.
    	int layoutId = -1;
    	if (layoutTypes.containsKey(viewType)) {
    		layoutId = layoutTypes.get(viewType);
		}
    	if (layoutId == -1) {
			return null;
		}
        CommonViewHolder viewHolder = CommonViewHolder.get(context, convertView, parent,  layoutId);
        // The holder passed here was built for this row's own layout, so subclasses can switch on
        // the view type to know which views exist.
        convertView(viewHolder, datas.get(position), position);
        return viewHolder.getConvertView();
    }


    public abstract void convertView(CommonViewHolder holder, T t, int position);

	
}
