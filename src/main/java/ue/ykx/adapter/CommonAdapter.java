/*
 * Base list adapter that keeps its own ArrayList of items, filled from the constructor list or the
 * mutators, and calls notifyDataSetChanged after each change. A subclass only supplies convert.
 * getView calls it with the row's holder, which comes from ViewHolder.get using the stored
 * layoutId and the list's convertView, and with the item for that position. The one-argument
 * constructor leaves layoutId at 0.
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
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected LayoutInflater mInflater;
    protected Context mContext;

    protected int layoutId;

    public CommonAdapter(Context context) {
        this(context, null, 0);
    }

    public CommonAdapter(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.layoutId = layoutId;
        // The constructor list is copied into a fresh list, so later changes to the caller's list
        // are not seen here.
        this.items = new ArrayList<>();
        addItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions wrap around the list. With 3 items, position 4 gives index 4 % 3 = 1. An empty
        // list gives null.
        return items.size() > 0 ? items.get(position % items.size()) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = obtainHolder(position, convertView, parent);
        convert(position, holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(int position, ViewHolder holder, T item);

    private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(mContext, mInflater, convertView, parent, layoutId, position);
    }

    public void addItems(List<T> newItems) {
        // A null or empty list adds nothing but still triggers a refresh.
        if(newItems != null && newItems.size() != 0) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<T> newItems) {
        // This replaces the whole contents. Passing null or an empty list clears every row.
        items.clear();
        addItems(newItems);
    }

    public List<T> getItems() {
        // This returns the live list, so changes made through it do not notify the view.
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
        // Removes the first element equal to item by equals. Nothing happens to the data if none
        // matches, but the list is still refreshed.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }
}
