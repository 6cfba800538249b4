/*
 * Shows goods names in item_third_goods_datalist_view rows and highlights the row whose position
 * equals clickTemp. getView reuses rows through a Holder kept in the view tag, and bindRow writes
 * only the name. unitPriceText and colonText are found but never written here. setSeclection only
 * stores the position, so the caller must call notifyDataSetChanged to move the highlight. The two
 * selection lists are stored by reference for callers, and getView never reads them.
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

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.ykx.R;
import ue.ykx.screen.bean.NewScreenBean;

public class ThirdGoodsDataListViewAdapter extends BaseAdapter {
    /**
     * Rows in display order; positions index straight into this list.
     */
    private List<GoodsVo> goodsVos = new ArrayList<GoodsVo>();
    private List<String> selectedGoodsIds = new ArrayList<String>();
    private List<GoodsVo> selectedGoods = new ArrayList<GoodsVo>();
    private Context mContext;
    private final LayoutInflater inflater;
    private List<NewScreenBean> newScreenBeans = new ArrayList<NewScreenBean>();
    /**
     * -1 matches no position, so no row is highlighted at first. The field is public and can also
     * be changed directly.
     */
    public int clickTemp = -1; // 用来控制选中的项

    public ThirdGoodsDataListViewAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * bind goodsName
     *
     * @param convertView
     * @param vo
     */
    private void bindName(Holder convertView, GoodsVo vo) {
        // When the name is null or empty, the text is cleared, so a recycled row does not keep the
        // previous goods name.
        if (vo != null && StringUtils.isNotEmpty(vo.getName())) {
            String goodsName = vo.getName();
            convertView.nameCodeSpec.setText(goodsName);
        } else {
            convertView.nameCodeSpec.setText("");
        }
    }

    /**
     * bindItem
     *
     * @param convertView
     * @param vo
     */
    private void bindRow(Holder convertView, GoodsVo vo, View view) {
        //自定义样式绑定
        bindName(convertView, vo);
    }

    /**
     * 添加数据
     *
     * @param list list
     */
    public void addDatas(List<GoodsVo> list) {
        // goodsVos is never null, so only the argument check matters. A null or empty list adds
        // nothing, but the list still redraws.
        if (goodsVos != null && list != null && list.size() > 0) {
            goodsVos.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns the list size, which is 0 when empty.
        return goodsVos != null && goodsVos.size() > 0 ? goodsVos.size() : 0;
    }

    /**
     * Returns the live list. Changes made through it show only after notifyDataSetChanged.
     */
    public List<GoodsVo> getGoodsVoList() {
        return goodsVos;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty. An out-of-range position on a non-empty list
        // throws.
        return goodsVos != null && goodsVos.size() > 0 ? goodsVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<String> getSelectedGoodsIdsList() {
        return selectedGoodsIds;
    }

    public List<GoodsVo> getSelectedGoodsList() {
        return selectedGoods;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The goods entry is fetched first, so an out-of-range position throws before any view
        // work.
        GoodsVo vo = goodsVos.get(position);
        Holder holder;
        // A row is inflated only when none is recycled. All three text views are looked up once
        // and kept in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_third_goods_datalist_view, parent, false);
            holder.nameCodeSpec = (TextView) convertView.findViewById(R.id.tv_name_and_code_and_spec);
            holder.unitPriceText = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.colonText = (TextView) convertView.findViewById(R.id.tv_colon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindRow(holder, vo, convertView);
        // Both branches set a color, so a reused row never keeps the highlight from the position
        // it showed before.
        if (clickTemp == position) {
            convertView.setBackgroundColor(Color.rgb(176, 247, 200));
        } else {
            convertView.setBackgroundColor(Color.rgb(242, 242, 242));
        }
        return convertView;
    }

    /**
     * 重新设置数据
     *
     * @param list list
     */
    public void setDatas(List<GoodsVo> list) {
        // The goods are copied into the adapter's own list; passing null leaves it empty.
        goodsVos.clear();
        if (list != null) {
            goodsVos.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置选中的行
     *
     * @param position
     */
    public void setSeclection(int position) {
        // Stores the position without redrawing. The highlight moves only on the next getView
        // calls.
        clickTemp = position;
    }

    /**
     * A non-null list is stored by reference. Passing null clears the list currently held, which
     * may be a list a caller handed over earlier.
     */
    public void setSelectedGoodsIdList(List<String> selectedGoodsNamesList) {
        if (selectedGoodsNamesList == null) {
            this.selectedGoodsIds.clear();
        } else {
            this.selectedGoodsIds = selectedGoodsNamesList;
        }
    }

    /**
     * Same reference-or-clear rule as the id list. Neither setter redraws the list.
     */
    public void setSelectedGoodsList(List<GoodsVo> selectedGoods) {
        if (selectedGoods == null) {
            this.selectedGoods.clear();
        } else {
            this.selectedGoods = selectedGoods;
        }
    }

    /**
     * <p>商品行的ViewHolder</p>
     */
    class Holder {
        TextView nameCodeSpec;
        TextView unitPriceText;
        TextView colonText;

    }
}
