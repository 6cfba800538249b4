/*
 * Shows a list of price category names and hands the chosen name to a callback set by the host.
 * The host must call setGoodsPriceCategoryData and setCallback before the view is created, because
 * only onCreateView builds the adapter and pushes the stored list into it. A tap stores the name,
 * reports it and hides the fragment. onPause reports the stored name again, and that name is still
 * null if no row was tapped.
 */
package ue.ykx.other.goods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;

/**
 * 报价类别
 */
public class GoodsPriceCategoryFragment extends BaseActivity.BaseFragment  {

    private ListView listView;
    private CommonAdapter<String> adapter;

    private List<String> goodsPriceCategoryData;

    // 选中的报价类别名称
    private String priceCategory;

    // 点击列表时选择货品报价单index
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter holds the same strings as the data list, so the item at the tapped
            // position is the category name itself.
            priceCategory = adapter.getItem(position);

            // Without a callback a tap only records the name, and the fragment stays open.
            if (callback != null) {
                callback.callback(priceCategory);
                hideFragment(false);
            }
        }

    };

    private void initAdapter() {
        adapter = new CommonAdapter<String>(getActivity(), R.layout.item_fragment_goods_price_category) {

            @Override
            public void convert(int position, ViewHolder holder, String item) {
                holder.setText(R.id.name, ObjectUtils.toString(item));
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_price_category, container, false);

        listView = (ListView) view.findViewById(R.id.lv_goods_price_category);
        listView.setOnItemClickListener(itemClickListener);

        initAdapter();

        listView.setAdapter(adapter);
        // 更新数据源之前，必须先创建适配器
        if (CollectionUtils.isNotEmpty(goodsPriceCategoryData)) {
            adapter.notifyDataSetChanged(goodsPriceCategoryData);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This runs on every pause, whether or not a row was tapped, so the callback can receive
        // null or the same name it already got from the click.
        if (callback != null) {
            callback.callback(priceCategory);
        }
    }

    // 回调接口
    public static interface GoodsPriceCategoryCallback {
        public void callback(String priceCategory);
    }

    // 回调方法
    private GoodsPriceCategoryCallback callback;

    public void setCallback(GoodsPriceCategoryCallback callback) {
        this.callback = callback;
    }

    public void setGoodsPriceCategoryData(List<String> goodsPriceCategoryData) {
        this.goodsPriceCategoryData = goodsPriceCategoryData;
    }

}
