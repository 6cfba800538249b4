/*
 * Feeds a ListView with a flattened tree of HierachModel rows. Each row shows an indent, a fold
 * marker, a name and three money columns. The adapter keeps its own list: the constructor and
 * addItems append to it, and reloadData replaces its contents. Each of these paths calls
 * notifyDataSetChanged so the list redraws.
 */
package ue.ykx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;

public class HierachAdapter extends BaseAdapter {
    protected List<HierachModel> items;
    protected Context mContext;
    protected LayoutInflater mInflater;
    public HierachAdapter(Context context, List<HierachModel> items) {
        super();
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // A fresh list is made so that later clear and addAll calls never change the caller's
        // list; the elements themselves are shared.
        this.items = new ArrayList<HierachModel>();
        addItems(items);
    }
/**
     * 添加项目
     *
     * @param items
     */
    public void addItems(List<HierachModel> items) {
        // Null or empty input adds nothing, but the change notification still fires.
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must read rows from their own data by position rather than
        // through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        convertView = mInflater.inflate(R.layout.hier_list, null);
        if (position < items.size()) {
            HierachModel item = items.get(position);
            TextView main_text = (TextView) convertView.findViewById(R.id.items_textView1);
            TextView tv_name = (TextView) convertView.findViewById(R.id.txt_customer_name);
            TextView tv_back_money = (TextView) convertView.findViewById(R.id.txt_returned_money);
            TextView tv_sale_money = (TextView) convertView.findViewById(R.id.txt_sale_money);
            TextView tv_back_rp = (TextView) convertView.findViewById(R.id.txt_returned_pr);
           String s = "";
           // The indent is one space per unit of getSpace, so space 3 puts three spaces before the
           // marker.
           for (int j = 0; j < item.getSpace(); j++) {
               s += " ";
            }
            // Rows with an id get a marker: ∨ when unfolded and ＞ when folded. Rows without an id
            // get two spaces instead, which keeps the text aligned. An empty name shows [无部门] in
            // every case.
            if (item.getId() != null) {
                if (item.isUnfold()) {
                    main_text.setText(s + "∨");
                   if(StringUtils.isNotEmpty(item.getName())){
                       tv_name.setText(item.getName());
                    }else{
                        tv_name.setText("[无部门]");
                    }
                    tv_sale_money.setText(item.getSale_money());
                    tv_back_money.setText(item.getReturned_money());
                    tv_back_rp.setText(item.getReturned_pr());
                } else {
                    main_text.setText(s + "＞");
                    if(StringUtils.isNotEmpty(item.getName())){
                        tv_name.setText(item.getName());
                    }else{
                        tv_name.setText("[无部门]");
                    }
                    tv_sale_money.setText(item.getSale_money());
                    tv_back_money.setText(item.getReturned_money());
                    tv_back_rp.setText(item.getReturned_pr());
                }
            } else {
                main_text.setText(s + "  ");
                if(StringUtils.isNotEmpty(item.getName())){
                    tv_name.setText(item.getName());
                }else{
                    tv_name.setText("[无部门]");
                }
                tv_sale_money.setText(item.getSale_money());
                tv_back_money.setText(item.getReturned_money());
                tv_back_rp.setText(item.getReturned_pr());
            }
        }
        return convertView;
    }

    /**
     * 重载数据
     *
     * @param items
     */
    public void reloadData(List<HierachModel> items) {
        // Clearing first makes the new list replace the rows rather than extend them; null or
        // empty input leaves the adapter empty.
        this.items.clear();
        if (items != null && items.size() != 0) this.items.addAll(items);
        notifyDataSetChanged();
    }

}
