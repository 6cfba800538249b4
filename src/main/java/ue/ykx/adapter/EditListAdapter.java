/*
 * Has the same item storage and mutators as CommonAdapter. The difference is that getView builds a
 * new ViewHolder through its constructor on every call instead of handing over convertView. Each
 * row is therefore inflated fresh and shares no view state with an earlier row. getItem indexes
 * directly without wrapping, and every row reports the id -1.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * android通用适配器，封装了一些比较实用的方法，没必要每次都写一份大同小异的adapter了
 */
public abstract class EditListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected int layoutId;

    public EditListAdapter(Context context) {
        this(context, null, 0);
    }

    public EditListAdapter(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public EditListAdapter(Context context, List<T> items, int layoutId) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.layoutId = layoutId;
        // The constructor list is copied, so the adapter owns its own list.
        this.items = new ArrayList<T>();
        addItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // There is no wrap-around here, so position must lie between 0 and size-1, or get throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never passed on, so the layout is inflated again for every row shown.
        ViewHolder holder = createHolder(position, parent);
        convert(position, holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(int position, ViewHolder holder, T item);

    private ViewHolder createHolder(int position, ViewGroup parent) {
        return new ViewHolder(mContext, mInflater, parent, layoutId, position);
    }

    public void addItems(List<T> newItems) {
        // A null or empty list adds nothing, but observers are still notified.
        if(newItems != null && newItems.size() != 0) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<T> newItems) {
        // Replacing with null or an empty list leaves the adapter with no rows.
        items.clear();
        addItems(newItems);
    }

    public List<T> getItems() {
        // This returns the live list, and edits made through it bypass notifyDataSetChanged.
        return items;
    }

    public void setItem(int position, T item) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }
}
