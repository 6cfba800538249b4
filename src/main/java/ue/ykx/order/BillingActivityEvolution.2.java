package ue.ykx.order;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * Billing screen that collects goods into a cart of Billing entries and keeps the goods list, cart
 * and total in step.
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;

    private OrderVo order;
    private List<GoodsVo> goodsList;
    private TextView priceView;

    /**
     * Code ordering comes first in the array, with creation-date ordering appended after it.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
    private List<Billing> billings;
    private List<String> billingIdList;
    private boolean isLoadingGoods = false;

    private ShoppingCartAdapter cartAdapter;
    public CommonAdapter<GoodsVo> mBillingAdapter;

    private String defaultWarehouse;  // 用户配置的临时配送仓库
    private String presetWarehouse;   // 用户配置的预设退货仓库

    private int orderType;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    private void loadPromotionGoods(List<String> promotionIds, final String tip) {
        // 加载促销商品数据
        LoadGoodsListAsyncTask async = new LoadGoodsListAsyncTask(BillingActivityEvolution.this, 99, order.getCustomer(), promotionIds, order.getDeliveryWarehouse(),
                GoodsSelectType.promotion, null, isLoadingGoods, null, goodsOrders);
        // Results only replace goodsList when non-empty. An empty load keeps the previous list and
        // skips reloading the billing goods.
        async.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(BillingActivityEvolution.this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> models, int count) {
                if (CollectionUtils.isNotEmpty(models)) {
                    goodsList = models;
                    loadBillingGoods(billingIdList, tip);
                }
            }
        });
        async.execute();
    }

    /**
     * Loads one enterprise user setting and applies it according to which code was requested.
     */
    private void loadUserSetting(final EnterpriseUserSetting.Code code) {
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask async = new LoadEnterpriseUserSettingDetailAsyncTask(BillingActivityEvolution.this, code);
        async.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            switch (code) {
                                case orderGoodsQtyForTruckSale:
                                case orderGoodsQtyForNonTruckSale:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                    } else {
                                        showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                    }
                                    // This continues whether or not the setting exists, so the
                                    // screen still proceeds after the settings dialog is shown.
                                    if (orderType == 2) {
                                        startCart(orderType);
                                    } else {
                                        loadingData(0);
                                    }
                                    break;
                                case temporaryWarehouse:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        defaultWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                        // Truck sales always get the switch icon. Other orders get
                                        // it only when a temporary warehouse is configured.
                                        if (isTruckSale()) {
                                            priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                        } else if (StringUtils.isNotEmpty(defaultWarehouse)) {
                                            priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                        }
                                        // The value is stored in the "user" preferences, including
                                        // an empty string when nothing is configured.
                                        SharedPreferencesUtils.putString(getContext(), "user", "temporary_delivery_warehouse", defaultWarehouse);
                                    }
                                    break;
                                case defaultReturnWarehouse:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        presetWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                        SharedPreferencesUtils.putString(getContext(), "user", "default_return_warehouse", presetWarehouse);
                                    }
                                    break;
                            }
                            break;
                        // Any non-zero status is passed to AsyncTaskUtils, and its error callback
                        // closes the screen.
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMsg) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.loading_user_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    // A null result is treated as a failed load and closes the screen.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        async.execute();
    }

    /**
     * Reuses an existing billing for the goods. Goods with a package promotion take a separate
     * path from normal order placement.
     */
    private void addGoods(GoodsVo goodsVo) {
        String goodsId = goodsVo.getId();
        Record record = findRecord(goodsId);
        Billing billing = getBilling(goodsId);
        // 有套餐促销的商品单独处理
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
            addPackageGoods(billing, goodsVo);
        } else {
            startPlaceOrder(billing, record, goodsVo);
        }
    }

    /**
     * Same as addGoods, except a billing of the given type is created when none exists.
     */
    private void addGoodsOfType(GoodsVo goodsVo, int billingType) {
        String goodsId = goodsVo.getId();
        Record record = findRecord(goodsId);
        Billing billing = getOrCreateBilling(goodsId, billingType);
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
            addPackageGoods(billing, goodsVo);
        } else {
            startPlaceOrder(billing, record, goodsVo);
        }
    }

    private void removeGoods(OrderDtlVo orderDtlVo) {
        Billing billing;
        // A negative sale quantity is looked up under billing type 41, and any other quantity,
        // including a null one, under type 1.
        if (orderDtlVo.getSaleQty() != null && orderDtlVo.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtlVo.getGoods(), 41);
        } else {
            billing = findBilling(orderDtlVo.getGoods(), 1);
        }
        if (billing != null) {
            // When removeOrderDtl reports false the billing is dropped from the list. Otherwise it
            // stays with its remaining lines.
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        // Both lists and the total are refreshed even when no matching billing was found.
        cartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    // 在右侧区域显示页面
    private void showRightFragment(BaseActivity.BaseFragment fragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fl_right_screen, fragment, tag);
        // Added to the back stack under the same tag, so Back removes the fragment again.
        ft.addToBackStack(tag);
        ft.commit();
    }

    // 添加单据
    private void addBilling(Billing billing) {
        // The contains check keeps the same billing from being listed twice, going by Billing's
        // equality.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        cartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }
}
