/*
 * Shows a list of goods handed in by the caller and reports the tapped one through
 * SelectGoodsCallback. setGoodsData must be called before onCreateView, because initListView hands
 * goodsList to the adapter once and nothing reloads it later. A long press opens a goods info
 * dialog instead of selecting, and back hides the fragment without reporting anything.
 */
package ue.ykx.other.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;

public class SelectGoodsFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private List<GoodsVo> goodsList;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<GoodsVo> adapter;
    private SelectGoodsCallback callback;
    /**
     * Passes the tapped goods to the callback; its return value is ignored, so the fragment does
     * not hide itself here.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            GoodsVo goods = adapter.getItem(position);
            if (callback != null) {
                callback.callback(goods);
            }
        }
    };
    /**
     * Returning true consumes the long press so the tap listener is not also fired for it.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            GoodsVo goodsVo = adapter.getItem(position);
            DialogUtils.showGoodsInfoDialog(getActivity(), goodsVo);
            return true;
        }
    };

    private void setupViews(View rootView) {
        setTitle(rootView, R.string.title_select_goods);
        rootView.findViewById(R.id.iv_add).setVisibility(View.GONE);
        showBackKey(rootView, this);
        setSize(rootView, 0.9f, 0.7f);
        // Adapter first, because initListView fills and attaches it.
        initAdapter();
        initListView(rootView);
    }

    private void initListView(View rootView) {

        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_select_goods);
        // goodsList is whatever setGoodsData stored before the view was created.
        adapter.notifyDataSetChanged(goodsList);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        // The long-click listener goes on the inner list view returned by getRefreshableView.
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);


    }

    private void initAdapter() {
        adapter = new CommonAdapter<GoodsVo>(getActivity(), R.layout.item_goods_list) {
            @Override
            public void convert(int pos, ViewHolder holder, GoodsVo item) {
                // Set the default image before loading the URL, so a recycled row shows the
                // default rather than the previous goods' picture while loading.
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                holder.setImageUri(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.txt_goods_name, item.getName());

                holder.setText(R.id.txt_goods_barcode, item.getBarcode());
                // A non-empty code is shown in brackets, e.g. "A01" as "[A01]"; otherwise the raw
                // value goes through ObjectUtils.toString.
                if (StringUtils.isNotEmpty(item.getCode())) {
                    holder.setText(R.id.txt_goods_code, "[" + ObjectUtils.toString(item.getCode()) + "]");
                } else {
                    holder.setText(R.id.txt_goods_code, ObjectUtils.toString(item.getCode()));
                }

                // Brand and spec joined by a slash, e.g. brand "B" and spec "500g" give "B/500g";
                // with no spec just the brand.
                String spec = StringUtils.isNotEmpty(item.getSpec()) ? "/" + item.getSpec() : "";
                holder.setText(R.id.txt_type_brand_specification, item.getBrandName() + spec);
                // Quantity with no decimal places; retail price with
                // FieldLengthLimit.UNIT_PRICE_SCALE decimal places.
                holder.setText(R.id.txt_goods_qty, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getQty()));
                holder.setText(R.id.txt_goods_selling_price, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getRetailPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
            }
        };
    }

    /**
     * Reports no selection to the callback, if one is set.
     */
    public void cancel() {
        if (callback != null)
            callback.callback(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back only hides; it does not call the callback, unlike cancel.
                hideFragment(true);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_goods, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setCallback(SelectGoodsCallback callback) {
        this.callback = callback;
    }

    public void setGoodsData(List<GoodsVo> goodsVos) {
        this.goodsList = goodsVos;
    }

    public interface SelectGoodsCallback {

        /**
         * 调用, 在业务处理完毕后, 是否要关闭 Fragment
         *
         * @param goods 选中的商品
         * @return
         */
        boolean callback(GoodsVo goods);

    }
}
