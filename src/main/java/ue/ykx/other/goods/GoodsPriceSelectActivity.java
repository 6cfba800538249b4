/*
 * Shows, in a centred window, the prices available for one goods item and one customer, and
 * returns the tapped price row to the caller. onCreate reads the customer, goods, price source and
 * current value from the launching Intent. It then builds the adapter, attaches the list and
 * starts an async load, whose callback resets the radio-mark state and fills the adapter. Each row
 * is labelled with its price source and shows the price rows that suit its sale mode. Its radio is
 * marked by matching the passed price source or, when none was passed, by matching selectValue
 * against the row's price.
 */
package ue.ykx.other.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsPriceForOrderAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;

/**
 * 商品详细属性
 * 价格选择
 */
public class GoodsPriceSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private LoadErrorViewManager loadErrorViewManager;

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<GoodsVo> adapter;

    // 客户ID
    private String customerId;
    // 商品ID
    private String goodsId;
    // 价格来源
    private String priceSourceName;
    //已选文本框的值(售价或零售价)
    private BigDecimal selectValue = BigDecimal.ZERO;
    //是否已经将单选按钮设置为选中状态
    private boolean hasSelectedPrice = false;
    //已选中单选按钮所在的行
    private int selectedPricePosition = -1;

    /**
     * Turns the row's price source into a localized label; a null source or any unlisted constant
     * yields an empty string, so the row's name text is blank.
     */
    private String getPriceSourceText(OrderDtl.PriceSource priceSource) {
        if (priceSource != null) {
            switch (priceSource) {
                case undefinedPrice:
                    return getContext().getString(R.string.undefined_price);

                case normalPrice:
                    return getContext().getString(R.string.normal_price);

                case negotiatedPrice:
                    return getContext().getString(R.string.negotiated_price);

                case promotionPrice:
                    return getContext().getString(R.string.promotion_price);

                case lastPrice:
                    return getContext().getString(R.string.last_price);

            }
        }
        return "";
    }

    private void initData() {

        setTitle(R.string.title_select_price);
        // 设置返回按钮的可见性
        findViewById(R.id.iv_back).setVisibility(View.GONE);

        // 获取数据
        Intent intent = getIntent();
        // The caller must put these values under exactly these extra keys; select_value arrives as
        // a string and is converted to BigDecimal for the compareTo checks in the adapter.
        customerId     = intent.getStringExtra("customer_id");
        goodsId        = intent.getStringExtra("goods_id");
        priceSourceName = intent.getStringExtra("price_source");
        selectValue =  NumberUtils.toBigDecimal(intent.getStringExtra("select_value"));
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_select);
        // Pull-to-refresh is turned off, so data is only reloaded through the retry click on the
        // error view.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The adapter must already exist here, which is why onCreate calls initAdapter before
        // initListView.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initWindow() {
        Window          window  = getWindow();
        WindowManager.LayoutParams params  = window.getAttributes();

        // The window takes 90% of ScreenInfo.WIDTH, truncated by the int cast; for example 1080
        // gives 972.
        params.width   = (int) (ScreenInfo.WIDTH * 0.9);    // 设置宽度
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<GoodsVo>(this, R.layout.item_goods_price_select) {

            @Override
            public void convert(int position, ViewHolder holder, final GoodsVo item) {
                // 设置显示值和选中值
                holder.setText(R.id.name, getPriceSourceText(item.getPriceSource()));
                //根据商品的销售模式设置显示的价格
                if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    //三单位销售时显示零售价，根据情况显示中包价、整件价
                    holder.getView(R.id.tr_lu_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_mid_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_price).setVisibility(View.VISIBLE);
                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    //散装销售时显示零售价、售价
                    holder.getView(R.id.tr_lu_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_mid_price).setVisibility(View.GONE);
                    holder.getView(R.id.tr_price).setVisibility(View.VISIBLE);
                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    // 整件销售时只显示零售价
                    holder.getView(R.id.tr_lu_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_mid_price).setVisibility(View.GONE);
                    holder.getView(R.id.tr_price).setVisibility(View.GONE);
                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    //配件销售时显示售价
                    holder.getView(R.id.tr_lu_price).setVisibility(View.GONE);
                    holder.getView(R.id.tr_mid_price).setVisibility(View.GONE);
                    holder.getView(R.id.tr_price).setVisibility(View.VISIBLE);
                }
                // Row visibility changes only for the four listed sale modes; with a null or other
                // mode, none of the three rows is touched. All three price texts are set whatever
                // their visibility.
                holder.setText(R.id.txt_lu_price, item.getLuPrice());
                holder.setText(R.id.txt_mid_price, item.getMidPrice());
                holder.setText(R.id.txt_price, item.getPrice());
                //价格来源不为空时判断单选按钮状态
                if (StringUtils.isNotEmpty(priceSourceName)) {
                    // Compares the passed name with the row source's toString(), so every row
                    // whose source matches is marked and the value-matching state below is not
                    // used.
                    if (item.getPriceSource() != null && priceSourceName.equals(item.getPriceSource().toString())) {
                        holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
                    } else {
                        holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
                    }
                } else {
                    //价格来源为空时，对比当前商品中的值与选中的值相等时选中，否则不选中
                    if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        // The flag is cleared only when data loads, and the marked row keeps its
                        // mark on rebind, so at most one row is marked by
                        // comparing values. Whole-unit sales compare luPrice, the others compare
                        // price. A price that isNotZero rejects counts as zero, so a selectValue
                        // of zero matches such a row.
                        if ((!hasSelectedPrice || position == selectedPricePosition) && selectValue.compareTo(NumberUtils.isNotZero(item.getLuPrice()) ? item.getLuPrice() : BigDecimal.ZERO) == 0) {
                            holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
                            //已经选中单选按钮，不再比较其它单选框的选中状态
                            hasSelectedPrice = true;
                            selectedPricePosition = position;
                        } else {
                            holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
                        }
                    } else {
                        // compareTo ignores scale, so a selectValue of 12.5 matches a price of
                        // 12.50, where equals would not. Once one row matches, rows at other
                        // positions are drawn unmarked, even if their price is equal.
                        if ((!hasSelectedPrice || position == selectedPricePosition) && selectValue.compareTo(NumberUtils.isNotZero(item.getPrice()) ? item.getPrice() : BigDecimal.ZERO) == 0) {
                            holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
                            //已经选中单选按钮，不再比较其它单选框的选中状态
                            hasSelectedPrice = true;
                            selectedPricePosition = position;
                        } else {
                            holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
                        }
                    }
                }
            }
        };
    }

    private void loadingData() {
        //按客户和商品加载可选的价格
        LoadGoodsPriceForOrderAsyncTask asyncTask = new LoadGoodsPriceForOrderAsyncTask(this, customerId, goodsId);

        // The callback runs after the task finishes and touches the adapter, listView and
        // loadErrorViewManager, so all three must be set up before loadingData is first called.
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0) {
            @Override
            public void callback(List<GoodsVo> result, int totalCount) {
                // 更新列表
                hasSelectedPrice = false;
                // The mark state is reset before the new rows are bound, so the first value match
                // in the fresh list is marked rather than the position kept from the previous
                // load.
                selectedPricePosition = -1;
                adapter.notifyDataSetChanged(result);
                listView.onRefreshComplete();
                // 隐藏列表错误View
                if (CollectionUtils.isNotEmpty(result))
                    loadErrorViewManager.hide();

                // The error view is hidden only when rows arrived; with an empty result it keeps
                // its current state, while the loading indicator is dismissed either way.
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // Retrying shows the loading indicator and calls loadingData again, which builds a
                // new task instead of running the old one again.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });

        asyncTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selector);
        initWindow();
        initData();
        initAdapter();
        initListView();

        View parent = findViewById(R.id.layout_parent);
        // Built after initListView because it takes the list view, and before loadingData, because
        // the load callbacks use it.
        loadErrorViewManager = new LoadErrorViewManager(this, parent, listView, true);

        loadingData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a non-null row ends the screen; otherwise the tap is ignored and the window stays
        // open.
        GoodsVo goods = adapter.getItem(position);
        if (goods != null) {
            Intent intent = new Intent();
            // The whole GoodsVo of the tapped row is returned under the "goods" key with
            // RESULT_OK, so the caller reads the chosen source and prices from it.
            intent.putExtra("goods", goods);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
