/*
 * Base RecyclerView adapter that lays out header views, then the data list, then footer views as
 * one sequence of rows. getItemViewType encodes header and footer rows as view types counting down
 * from -5000 and up from 5000, and createCustomViewHolder turns those back into the stored views.
 * Any other type inflates layoutId or a layout looked up in positionLayoutMap by view type.
 * onBindViewHolder shifts the position past the headers, attaches the item click listener and
 * passes the item down a chain of binding hooks ending in convert(ItemHolder, ...), which
 * subclasses fill in. Changing headers or footers sends no notification here.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CustomRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CustomAdapter";
    protected Context context;
    protected List<T> data;
    protected int layoutId;
    /**
     * These bases are shared by all instances. Header types are -5000 - i and footer types 5000 +
     * i, so neither collides with the type 0 that data rows get from the base class.
     */
    private static int headerTypeBase = -5000;
    private static int footerTypeBase = 5000;
    private static int typeOffset = 0;
    private int selectedIndex = -1;
    private int currentIndex = -1;

    private ArrayList<View> defaultHeaderViews = new ArrayList<>();
    private ArrayList<View> defaultFooterViews = new ArrayList<>();
    /**
     * Maps a view type to a layout resource; when it holds the type being created, that layout is
     * inflated instead of layoutId.
     */
    private Map<Integer, Integer> positionLayoutMap;
    private ArrayList<View> headerViews;
    private ArrayList<View> footerViews;
    private int defaultIndex = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCustomViewHolder(parent, viewType);
    }

    public CustomRecyclerAdapter() {
    }

    public CustomRecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.layoutId = layoutId;
        this.context = context;
        this.data = data;
    }

    public CustomRecyclerAdapter(Context context, List<T> data, Map<Integer, Integer> positionLayoutMap) {
        this.positionLayoutMap = positionLayoutMap;
        this.context = context;
        this.data = data;
    }

    /**
     * Copies the given list into a new one, so later changes to the caller's list leave the
     * headers alone. Null gives an empty list.
     */
    public void setHeaderViews(ArrayList<View> headers) {
        if (headers == null) {
            headerViews = new ArrayList<>();
        } else {
            headerViews = new ArrayList<>();
            headerViews.addAll(headers);
        }
    }

    public void setFooterViews(ArrayList<View> footers) {
        if (footers == null) {
            footerViews = new ArrayList<>();
        } else {
            footerViews = new ArrayList<>();
            footerViews.addAll(footers);
        }
    }

    public void removeHeaderView(View header) {
        if (header != null)
            headerViews.remove(header);
    }

    public void removeFooterView(View footer) {
        if (footerViews == null) {
            footerViews = defaultHeaderViews;
        } else
            footerViews.remove(footer);
    }

    public int getHeaderCount() {
        // Zero until setHeaderViews is called.
        return (headerViews == null) ? 0 : headerViews.size();
    }

    public int getFooterCount() {
        return (footerViews == null) ? 0 : footerViews.size();
    }

    public ViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        // Header and footer rows show the views given to setHeaderViews and setFooterViews.
        if (viewType <= headerTypeBase && headerTypeBase - viewType < getHeaderCount()) {
            return new ItemHolder(headerViews.get(headerTypeBase - viewType), viewType);
        }
        if (viewType >= footerTypeBase && viewType - footerTypeBase < getFooterCount()) {
            return new ItemHolder(footerViews.get(viewType - footerTypeBase), viewType);
        }
        int currentLayout;
        if (positionLayoutMap != null && positionLayoutMap.size() > 0 && positionLayoutMap.containsKey(viewType)) {
            currentLayout = positionLayoutMap.get(viewType);
            layoutId = currentLayout;
        }
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params without adding it yet, as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        ViewHolder vh = new ItemHolder(view, viewType);
        return vh;
    }

    /** The holder of a data row, as onCreateViewHolder makes it. */
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createCustomViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "Element " + position + " set. " + getHeaderCount());
        // dataPosition is the index into data. Header and footer positions fall outside 0..size-1
        // and are left as they are.
        int dataPosition = position - getHeaderCount();
        if (data != null && dataPosition >= 0 && data.size() > 0 && dataPosition < data.size()) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The listener is replaced on each bind. It reports the adapter position with headers
            // included, plus the parentView given to setOnItemClickListener and that view's id.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(parentView, v, position, parentView.getId());
                    }
                }
            });
            convert(viewHolder, data.get(dataPosition), dataPosition);
        }
    }

    /**
     * Binds one data row. Subclasses override one of the binding hooks below; each hook passes the
     * row on to the next, so the one a subclass overrides is reached. Every holder is an
     * ItemHolder, which is also a ClickableListAdapter and a ViewHolder.
     */
    public void convert(ViewHolder holder, T item, int position) {
        convertView(holder, item, position);
    }

    public void convertView(ViewHolder holder, T item, int position) {
        convert((ClickableListAdapter) holder, item, position);
    }

    public void convert(ClickableListAdapter holder, T item, int position) {
        bindItem(holder, item, position);
    }

    public void bindItem(ClickableListAdapter holder, T item, int position) {
        bindView(holder, item, position);
    }

    public void bindView(ClickableListAdapter holder, T item, int position) {
        convert((ItemHolder) holder, item, position);
    }

    public void convert(ItemHolder holder, T item, int position) {
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 3 items and 1 footer give 6 rows.
        return getHeaderCount() + getFooterCount() + ((data == null) ? 0 : data.size());
    }

    /** Header rows get headerTypeBase minus their index, footer rows footerTypeBase plus theirs. */
    @Override
    public int getItemViewType(int position) {
        // In that example footerStart is 5: positions 0 and 1 map to -5000 and -5001, positions 2
        // to 4 use the base type 0, and position 5 maps to 5000.
        int footerStart = getItemCount() - getFooterCount();
        if (position < getHeaderCount()) {
            return headerTypeBase - position;
        }
        if (position >= footerStart) {
            return footerTypeBase + position - footerStart;
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItem(int position) {
        // Indexes data directly, without the header offset; a null list throws
        // NullPointerException.
        if (data == null)
            throw new NullPointerException("CommonAdapter datas is null");
        else {
            return data.get(position);
        }
    }

    public static int getHeaderTypeBase() {
        return headerTypeBase;
    }

    public static int getFooterTypeBase() {
        return footerTypeBase;
    }

    private CustomRecyclerView.OnItemClickListener onItemClickListener;
    private View parentView;

    /**
     * Both values are read at click time, so setting them after binding still affects clicks on
     * rows already bound.
     */
    public void setOnItemClickListener(CustomRecyclerView.OnItemClickListener onItemClickListener, View parentView) {
        this.onItemClickListener = onItemClickListener;
        this.parentView = parentView;
    }


    /**
     * Caches each child view on first lookup in a SparseArray keyed by view id, so repeated set
     * calls on one row skip findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> views;
        /**
         * Every holder built in this adapter receives the view type here, not an adapter position,
         * so getHolderPosition returns the view type.
         */
        public int position = 0;
        public View rootView;

        public ViewHolder(View v, int position) {
            super(v);
            views = new SparseArray<View>();
            this.position = position;
            rootView = v;
        }

        /**
         * The cast is unchecked, so asking for the wrong view class fails with ClassCastException
         * where the caller assigns the result.
         */
        public <T extends View> T getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        public ViewHolder setText(int viewId, String text) {
            TextView view = getView(viewId);
            view.setText(text);
            return this;
        }

        public ViewHolder setImageResource(int viewId, int resId) {
            ImageView view = getView(viewId);
            view.setImageResource(resId);
            return this;
        }

        /**
         * Both setImageUrl and setPhotoUrl need the id to name a SimpleDraweeView; the cast throws
         * otherwise.
         */
        public ViewHolder setImageUrl(int viewId, String url) {
            FrescoHelper.loadUrl(url, (SimpleDraweeView) getView(viewId));
            return this;
        }

        public ViewHolder setPhotoUrl(int viewId, String url) {
            FrescoHelper.loadUrl(url, (SimpleDraweeView) getView(viewId));
            return this;
        }

        public ViewHolder setChecked(int viewId, boolean checked) {
            CheckBox view = getView(viewId);
            view.setChecked(checked);
            return this;
        }

        public int getHolderPosition() {
            return position;
        }

        // Other names subclasses use for getView.
        public <V extends View> V findView(int viewId) {
            return getView(viewId);
        }

        public <V extends View> V findViewById(int viewId) {
            return getView(viewId);
        }
    }

    /** The holder type that the ClickableListAdapter binding hooks take. */
    public class ClickableListAdapter extends ViewHolder {
        public ClickableListAdapter(View v, int position) {
            super(v, position);
        }
    }

    /** The holder this adapter creates for every row. */
    public class ItemHolder extends ClickableListAdapter {
        public ItemHolder(View v, int position) {
            super(v, position);
        }
    }
}
