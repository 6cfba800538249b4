/*
 * Shows one time promotion, loaded by the "id" Intent extra: a header with name, status, dates and
 * remark, and two tabs listing its goods and its customers or customer categories. onCreate reads
 * the goods-format preference, builds the views, then calls loadingData. A single request fills
 * both adapters and the header at once, and pull-down and error retry repeat the whole request.
 * The tabs switch which adapter the one list view shows, swapping in that tab's saved scroll
 * position. Tapping a goods row opens a goods info dialog; customer rows do nothing on tap.
 */
package ue.ykx.other.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadTimePromotionDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadTimePromotionDetailAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;

/**
 * 促销明细
 */
public class PromotionDetailsActivity extends BaseActivity implements View.OnClickListener {

    private CommonAdapter<TimePromotionGoodsDtlVo> goodsAdapter;
    private CommonAdapter<TimePromotionCustomerDtlVo> customerAdapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * currentTab holds whichever of goodsTab or customerTab is shown; it starts as goodsTab in
     * findViews.
     */
    private TextView currentTab, goodsTab, customerTab;

    private TextView customerNameView, statusView, startTimeView, endTimeView, remarkView;
    private TimePromotion promotion;
    /**
     * Read once in onCreate before the adapters are built, so the goods row layout stays fixed for
     * the life of this screen.
     */
    private boolean showGoodsFormat;
    /**
     * 滚动条的位置
     */
    private int scrollPosition = 0;
    /**
     * 异常信息操作类
     */
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_details);
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user"
                , "is_show_the_goods_format", false);
        initView();
        showLoading();
        loadingData();
    }

    /**
     * A null promotion leaves the header as it was, for example when the first load fails.
     */
    private void showPromotion(TimePromotion promotion) {
        if (promotion != null) {
            customerNameView.setText(StringUtils.trimToEmpty(promotion.getName()));
            if (promotion.getEnable() != null && promotion.getEnable()) {
                statusView.setText("【" + getString(R.string.promotion_enable) + "】");
                statusView.setTextColor(getColorValue(R.color.main_color));
            } else {
                statusView.setText("【" + getString(R.string.promotion_inactive) + "】");
                statusView.setTextColor(getColorValue(R.color.num_text));
            }
            startTimeView.setText(DateFormatUtils.format(promotion.getBeginDate()));
            endTimeView.setText(DateFormatUtils.format(promotion.getEndDate()));
            remarkView.setText(StringUtils.trimToEmpty(promotion.getRemark()));

            // The customer tab label follows the promotion type; any other type keeps the label
            // set by the layout.
            switch (promotion.getType()) {
                case customer:
                    customerTab.setText(R.string.customer);
                    break;
                case customerCategory:
                    customerTab.setText(R.string.customer_category);
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void switchAdapter(CommonAdapter adapter) {
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(adapter);
        listView.setSelection(scrollPosition);
        scrollPosition = position;//保存之前的位置
    }

    private void initClick() {
        setViewClickListener(R.id.tv_goods, this);
        setViewClickListener(R.id.tv_customer, this);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_promotion_details);
        listView.setShowBackTop(true);
        // Pull-down only: everything comes in one response, so there is no paging.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                loadingData();
            }
        });
        // The goods list is shown first, matching currentTab; initAdapters runs before this
        // method, so goodsAdapter is set.
        listView.setAdapter(goodsAdapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only goods rows react to taps; the dialog gets a GoodsVo holding just the name, spec
            // and code.
            if (currentTab.equals(goodsTab)) {
                TimePromotionGoodsDtlVo goodsDtlVo = goodsAdapter.getItem(position);
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(goodsDtlVo.getGoodsName());
                goodsVo.setSpec(goodsDtlVo.getSpec());
                goodsVo.setCode(goodsDtlVo.getGoodsCode());
                DialogUtils.showGoodsInfoDialog(PromotionDetailsActivity.this, goodsVo);
            }
        }
    };

    /**
     * 加载组件和设置监听事件
     */
    private void initView() {
        setTitle(R.string.promotion_details);
        showBackKey();
        findViews();
        initAdapters();
        initListView();
        initClick();

        // The error view is attached to the whole content area, not just the list.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_content));
    }

    private void findViews() {
        customerNameView = (TextView) findViewById(R.id.txt_cuetomer_name);
        statusView = (TextView) findViewById(R.id.txt_status);
        startTimeView = (TextView) findViewById(R.id.txt_start_time);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        remarkView = (TextView) findViewById(R.id.txt_remarks);

        goodsTab = (TextView) findViewById(R.id.tv_goods);
        customerTab = (TextView) findViewById(R.id.tv_customer);
        currentTab = goodsTab;
    }

    @SuppressWarnings("unchecked")
    private void initAdapters() {
        goodsAdapter = new CommonAdapter<TimePromotionGoodsDtlVo>(this, R.layout.item_promotion_goods) {
            @Override
            public void convert(int position, ViewHolder holder, TimePromotionGoodsDtlVo item) {
                // The default icon is set before the image URL with the item id is passed, so the
                // row shows a placeholder until the image arrives.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.txt_name, item.getGoodsName());
                holder.setText(R.id.txt_code, item.getGoodsCode());
                // The trailing slash joins category, brand and spec into one line.
                holder.setText(R.id.txt_type2, StringUtils.isEmpty(item.getCategoryName()) ? "" : item.getCategoryName() + "/");
                // With the format setting on, the brand gets a slash and the spec is shown. With
                // it off, the brand has no slash and the spec view is hidden.
                if (showGoodsFormat) {
                    holder.setText(R.id.txt_brand, StringUtils.isEmpty(item.getBrandName()) ? "" : item.getBrandName() + "/");
                    holder.setText(R.id.txt_spec, StringUtils.isEmpty(item.getSpec()) ? "" : item.getSpec());
                } else {
                    holder.setText(R.id.txt_brand, StringUtils.isEmpty(item.getBrandName()) ? "" : item.getBrandName());
                    holder.setVisibility(R.id.txt_spec, View.GONE);
                }
                holder.setPrice(R.id.txt_price, item.getPrice());
                if (item.getSaleMode() == null || item.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    holder.setText(R.id.txt_price_big, R.string.not_setting);
                } else {
                    holder.setPrice(R.id.txt_price_big, item.getLuPrice());
                }

                // The sale mode decides which price pairs are visible. Three-unit shows unit,
                // middle and large prices. Bulk shows unit and large. Entire shows only large. Any
                // other mode, including null and spare parts, shows only the unit price.
                if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    holder.setPrice(R.id.txt_price, item.getPrice());
                    holder.setPrice(R.id.txt_price_center, item.getMidPrice());
                    holder.setPrice(R.id.txt_price_big, item.getLuPrice());
                    holder.setVisibility(R.id.tv_price, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price, View.VISIBLE);
                    holder.setVisibility(R.id.tv_price_center, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price_center, View.VISIBLE);
                    holder.setVisibility(R.id.tv_price_big, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price_big, View.VISIBLE);
                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    holder.setPrice(R.id.txt_price, item.getPrice());
                    holder.setPrice(R.id.txt_price_big, item.getLuPrice());
                    holder.setVisibility(R.id.tv_price, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price, View.VISIBLE);
                    holder.setVisibility(R.id.tv_price_center, View.GONE);
                    holder.setVisibility(R.id.txt_price_center, View.GONE);
                    holder.setVisibility(R.id.tv_price_big, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price_big, View.VISIBLE);
                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    holder.setPrice(R.id.txt_price_big, item.getLuPrice());
                    holder.setVisibility(R.id.tv_price, View.GONE);
                    holder.setVisibility(R.id.txt_price, View.GONE);
                    holder.setVisibility(R.id.tv_price_center, View.GONE);
                    holder.setVisibility(R.id.txt_price_center, View.GONE);
                    holder.setVisibility(R.id.tv_price_big, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price_big, View.VISIBLE);
                } else {
                    holder.setPrice(R.id.txt_price, item.getPrice());
                    holder.setVisibility(R.id.tv_price, View.VISIBLE);
                    holder.setVisibility(R.id.txt_price, View.VISIBLE);
                    holder.setVisibility(R.id.tv_price_center, View.GONE);
                    holder.setVisibility(R.id.txt_price_center, View.GONE);
                    holder.setVisibility(R.id.tv_price_big, View.GONE);
                    holder.setVisibility(R.id.txt_price_big, View.GONE);
                }

            }
        };

        customerAdapter = new CommonAdapter<TimePromotionCustomerDtlVo>(this, R.layout.item_promotion_customer) {
            @Override
            public void convert(int position, ViewHolder holder, TimePromotionCustomerDtlVo item) {
                if (item != null) {
                    // Rows reach this adapter only after a successful load, and promotion is
                    // assigned in that same step, so promotion is set whenever convert runs.
                    if (promotion.getType() == TimePromotion.Type.customer) {
                        holder.setText(R.id.txt_name, item.getCustomerName());
                    } else {
                        holder.setText(R.id.txt_name, item.getCustomerCategory());
                    }
                }
            }
        };
    }

    private void loadingData() {
        // The id comes from the list screen and is absent when that screen's row was null.
        String id = getIntent().getStringExtra("id");
        LoadTimePromotionDetailAsyncTask asyncTask = new LoadTimePromotionDetailAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTimePromotionDetailAsyncTaskResult>() {

            @Override
            public void action(LoadTimePromotionDetailAsyncTaskResult tppResult) {
                // Both lists start as null, so a status other than success passes null to both
                // adapters while the header keeps the last loaded promotion.
                List<TimePromotionGoodsDtlVo> goodsDetails = null;
                List<TimePromotionCustomerDtlVo> customerDetails = null;
                if (tppResult != null) {
                    switch (tppResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // 加载成功
                            goodsDetails = tppResult.getTimePromotionGoodsDtlVos();
                            customerDetails = tppResult.getTimePromotionCustomerDtlVos();
                            promotion = tppResult.getTimePromotion();
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // 加载失败
                            AsyncTaskUtils.handleMessage(PromotionDetailsActivity.this, tppResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String loadError) {
                                    showLoadError(loadError);
                                }
                            });
                            break;
                    }
                    // Both adapters and the header are refreshed together after either outcome.
                    goodsAdapter.notifyDataSetChanged(goodsDetails);
                    customerAdapter.notifyDataSetChanged(customerDetails);
                    showPromotion(promotion);
                } else {
                    // With no result at all, the adapters are left untouched and the default
                    // loading-fail message is shown.
                    showLoadError(AsyncTaskUtils.getMessageString(PromotionDetailsActivity.this
                            , tppResult, R.string.loading_fail));
                }
                // Runs on every path, so the pull indicator and loading dialog always close.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry repeats the whole detail request, including the header.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        //加载数据
                        loadingData();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods:
                // Tapping the tab that is already shown does nothing, so its saved scroll position
                // is not overwritten.
                if (!currentTab.equals(goodsTab)) {
                    switchAdapter(goodsAdapter);
                    // Switching tabs hides any error view that is showing; reopening the error
                    // requires another failed load.
                    loadErrorViewManager.hide();
                    customerTab.setBackgroundResource(R.drawable.underline_bottom);
                    goodsTab.setBackgroundResource(R.drawable.underline_green_bottom);
                    currentTab = goodsTab;
                }
                break;
            case R.id.tv_customer:
                if (!currentTab.equals(customerTab)) {
                    switchAdapter(customerAdapter);
                    loadErrorViewManager.hide();
                    goodsTab.setBackgroundResource(R.drawable.underline_bottom);
                    customerTab.setBackgroundResource(R.drawable.underline_green_bottom);
                    currentTab = customerTab;
                }
                break;
        }
    }
}
