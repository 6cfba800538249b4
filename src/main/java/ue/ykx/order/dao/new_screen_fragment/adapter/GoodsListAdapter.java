/*
 * Shows GoodsCategory names in a list, one text per row. A row is colored green when its category
 * reports isSelected and gray otherwise. setDatas copies the given categories into the adapter's
 * own list and refreshes.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.bas.entity.GoodsCategory;
import ue.ykx.R;

public class GoodsListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The adapter owns this list, so later changes to the caller's list do not reach it until
     * setDatas runs again.
     */
    private List<GoodsCategory> goodsCategories = new ArrayList<>();

    public GoodsListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if (goodsCategories != null && goodsCategories.size() > 0) {
            return goodsCategories.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (goodsCategories != null && goodsCategories.size() > 0) {
            return goodsCategories.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Only new views are inflated; recycled views reuse the Holder stored in their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_screen_dalei,
                    parent, false);
            holder.firstCategoryText = (TextView) convertView.findViewById(R.id.tv_new_screen_goods_first_category);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // position stays within getCount, so getItem returns a category whenever rows exist.
        GoodsCategory goodsCategory = (GoodsCategory) this.getItem(position);
        if (null != goodsCategory) {
            holder.firstCategoryText.setText(goodsCategory.getName());
            holder.firstCategoryText.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
        }

        // The background is set on both branches because recycled views would otherwise keep the
        // previous row's color.
        if (goodsCategory.isSelected()) {
            convertView.setBackgroundColor(Color.rgb(176, 247, 200));
        } else {
            convertView.setBackgroundColor(Color.rgb(242, 242, 242));
        }

        return convertView;
    }


    public void setDatas(List<GoodsCategory> goodsCategoryList) {
        // Both branches clear first, so null leaves an empty list instead of the old data.
        if (goodsCategoryList != null) {
            this.goodsCategories.clear();
            this.goodsCategories.addAll(goodsCategoryList);
        } else {
            this.goodsCategories.clear();
        }
        this.notifyDataSetChanged();
    }

    private class Holder {
        TextView firstCategoryText;
    }
}
