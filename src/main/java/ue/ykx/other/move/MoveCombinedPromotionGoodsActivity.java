/*
 * Shows the goods that make up one combined promotion in a centered window 90% of the screen wide
 * and 60% high, with each goods quantity multiplied by the number of promotion packages being
 * moved. The caller passes the promotion id, a title and the package count as intent extras, and
 * onCreate reads them before building the views, because the title and the first load use them.
 * Every load runs the same detail task for the whole promotion and hands the result list to the
 * adapter: the first load, a retry, a pull in either direction, and reaching the last row.
 */
package ue.ykx.other.move;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadPackagePromotionDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;

/**
 * 移动单-组合促销商品列表
 */
public class MoveCombinedPromotionGoodsActivity extends BaseActivity implements View.OnClickListener {
    private String goodsName = "组合促销商品";
    /**
     * Read from user preferences in initViews; when true, a row's second line joins barcode or
     * code with spec instead of showing barcode or code alone.
     */
    private boolean showGoodsFormat;
    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<PackagePromotionGoodsDtlVo> adapter;
    private String promotionId;
    /**
     * Number of promotion packages being moved; each row's quantity is multiplied by it.
     */
    private BigDecimal moveQty = BigDecimal.ONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_combined_promotion_goods_list);
        initWindow();
        initIntentData();
        initViews();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Needs initAdapter to have run first so a non-null adapter is attached; mode BOTH enables
     * both pull directions, and reaching the last visible row starts another full load.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_move_combined_promotion_goods_list);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData();
            }
        });
    }

    private void initViews() {
        setTitle(ObjectUtils.toString(goodsName));
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        showBackKey();
        initAdapter();
        // Created before the first loadingData call because both the success and the error
        // callbacks use it.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_move_combined_promotion_goods_list));

        initListView();
        showLoading();
        loadingData();
    }

    /**
     * 设置window宽高
     */
    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);
        layoutParams.height = (int) (ScreenInfo.HEIGHT * 0.6);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<PackagePromotionGoodsDtlVo>(this, R.layout.item_move_promotion_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, PackagePromotionGoodsDtlVo vo) {
                holder.setText(R.id.txt_goods_name, vo.getGoodsName());
                // With showGoodsFormat on, spec follows a slash unless spec is empty or both code
                // and barcode are empty; for example, barcode 690 with spec 500ml gives 690/500ml,
                // and an empty spec gives 690. Only a null barcode falls back to the code here, so
                // an empty barcode is still used; with the option off, a non-empty barcode is
                // shown, otherwise the code.
                holder.setText(R.id.txt_goods_barcode_spec, showGoodsFormat ? !StringUtils.isNotEmpty(vo.getGoodsCode()) && !StringUtils.isNotEmpty(vo.getGoodsBarcode()) || !StringUtils.isNotEmpty(vo.getSpec())
                        ? ObjectUtils.toString(vo.getGoodsBarcode() == null ? vo.getGoodsCode() : vo.getGoodsBarcode()) + ObjectUtils.toString(vo.getSpec())
                        : ObjectUtils.toString(vo.getGoodsBarcode() == null ? vo.getGoodsCode() : vo.getGoodsBarcode()) + "/" + ObjectUtils.toString(vo.getSpec())
                        : StringUtils.isNotEmpty(vo.getGoodsBarcode()) ? vo.getGoodsBarcode() : ObjectUtils.toString(vo.getGoodsCode()));
                holder.setText(R.id.txt_price, NumberFormatUtils.formatToGroupDecimal(vo.getPrice())
                        + getString(R.string.yuan)
                        + "/"
                        + vo.getUnit());
                // Per-package quantity times the package count; for example, qty 2 with order_num
                // 3 shows 6 followed by the unit.
                holder.setText(R.id.txt_goods_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.multiply(vo.getQty(), moveQty)) + ObjectUtils.toString(vo.getUnit()));
                // Both branches set visibility because a reused row view may still carry the
                // previous item's state.
                if (vo.getIsGift()) {
                    holder.setVisibility(R.id.txt_is_gift, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.txt_is_gift, View.GONE);
                }
            }
        };
    }

    private void initIntentData() {
        Intent intent = getIntent();
        promotionId = intent.getStringExtra("id");
        goodsName = intent.getStringExtra("goods_name");
        // Defaults to one package when the extra is absent; the value is turned into a BigDecimal
        // for the per-row multiplication.
        double orderNum = intent.getDoubleExtra("order_num", 1);
        moveQty = new BigDecimal(orderNum);
    }

    private void loadingData() {
        LoadPackagePromotionDetailAsyncTask task = new LoadPackagePromotionDetailAsyncTask(this, promotionId);
        // On success the refresh indicator stops and the loading dialog is dismissed; the error
        // view is hidden only when the list has items, so an empty result leaves an earlier error
        // showing.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPackagePromotionListAsyncTaskResult, PackagePromotionGoodsDtlVo>(this, 0) {
            @Override
            public void callback(List<PackagePromotionGoodsDtlVo> t, int total) {
                adapter.notifyDataSetChanged(t);
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(t)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry click shows loading again and repeats the load for the same
                // promotionId.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Initialised with the instance, so it already exists when initListView registers it during
     * onCreate; pull-down shows the loading dialog before reloading, while pull-up reloads without
     * it.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> listViewPullToRefreshListView) {
            showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> listViewPullToRefreshListView) {
            loadingData();
        }

    };
}
