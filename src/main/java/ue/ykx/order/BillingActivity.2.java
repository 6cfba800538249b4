package ue.ykx.order;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGiftTypeDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.GiftType;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * 开单
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    /** 商品选择类型  */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;

    /** 订单  */
    private OrderVo order;
    private GiftType giftType;
    /**
     * This default applies until loadGiftType returns a result.
     */
    private String defaultGiftType2 = "\u6807\u51c6";
    private List<Billing> billings;
    private List<String> billingIds;
    private List<GoodsVo> goodsList2;
    /** 记录  */
    private List<Record> records;

    private ShoppingCartAdapter shoppingCartAdapter;
    public CommonAdapter<GoodsVo> mBillingAdapter;

    private TextView headerText;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;

    /** 开单商品数量设置  */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    /** 临时仓  */
    private String deliveryWarehouse;
    /** 默认退货仓  */
    private String alternateWarehouse;
    /** 开单模式，为 2 时进入购物车  */
    private int orderType;

    /** 商品排序  */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);

    /**
     * This holds the sale mode of the goods most recently added from a code lookup.
     */
    private Goods.SaleMode saleMode;

    /** 折扣率。100代表没有打折  */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);

    // 异步加载商品图片
    private void loadImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                    case 0:
                        // Only non-empty source URLs are kept. If none remain, the same no-image
                        // toast is shown as for an empty image list.
                        ArrayList<String> list = new ArrayList<>();
                        List<Image> images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            list = new ArrayList<>();
                            int size = images.size();
                            for (int i = 0; i < size; i++) {
                                Image image = images.get(i);
                                String sourceUrl = image.getSourceUrl();
                                if (StringUtils.isNotEmpty(sourceUrl)) {
                                    list.add(sourceUrl);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(list)) {
                                selectLargeImage(list);
                            } else {
                                // 弹出提示没有图片信息
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.no_image_data));
                            }
                        } else {
                            // 弹出提示没有图片信息
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.no_image_data));
                        }
                        break;
                    default:
                        // 处理错误信息
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, null);
                        break;
                    }
                } else {
                    // 提示加载失败
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                }
                // Loading is dismissed after success, error and null results alike.
                dismissLoading();
            }
        });
        task.execute();
    }

    // 加载赠品类型的详情
    private void loadGiftType(String giftTypeId) {
        LoadGiftTypeDetailAsyncTask task = new LoadGiftTypeDetailAsyncTask(this, giftTypeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeDetailAsyncTaskResult result) {
                if (result != null) {
                    giftType = result.getGiftType();
                    // The loaded gift type's own type replaces the default set at declaration.
                    defaultGiftType2 = giftType.getType();
                }
            }
        });
        task.execute();
    }

    private Record findRecord(String goodsId) {
        Record record = null;

        // This returns the first record whose goods id matches, or null when none does. records
        // must be non-null.
        for (Record r : records) {
            if (r.getGoodsId().equals(goodsId)) {
                record = r;
                break;
            }
        }

        return record;
    }

    /**
     * 根据商品条码加载商品
     * @param code
     *            商品条码号
     */
    private void loadGoods(String code) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, order.getCustomer(), order.getDeliveryWarehouse(),
                GoodsSelectType.all, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
            
            private void showLoadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        // Retrying reloads with the same code and shows loading again first.
                        loadGoods(code);
                    }
                });
            }
            
            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                    case 0:
                        List<GoodsVo> goodses = result.getGoodses();
                        // A null or empty list means no goods matched the code. More than one
                        // match lets the user pick. Exactly one match is added directly after
                        // leaving edit mode.
                        if (!CollectionUtils.isNotEmpty(goodses)) {
                            ToastUtils.showShort(R.string.not_code);
                        } else if (goodses.size() > 1) {
                            loadErrorViewManager.hide();
                            new BillingSelectGoodsManager(BillingActivity.this)
                            .show(new SelectGoodsFragment.SelectGoodsCallback() {
                                @Override
                                public boolean callback(GoodsVo goods) {
                                    if (goods != null) {
                                        // The sale mode is taken from the picked goods before it
                                        // is added, so addGoods sees the current mode.
                                        saleMode = goods.getSaleMode();
                                        addGoods(goods);
                                    }
                                    return true;
                                }
                            }, goodses);
                        } else {
                            editStatusManager.cancelEdit();
                            GoodsVo goods = goodses.get(0);
                            saleMode = goods.getSaleMode();
                            addGoods(goods);
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showLoadError(errorMessage);
                            }
                        });
                        break;
                    }
                } else {
                    // A null result shows both the retryable error view and a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                }
                // Loading is dismissed on every path, including after the picker is shown.
                dismissLoading();
            }
        });
        task.execute();
    }

    // 连接设备并且打印
    private void connectAndPrint(String noLockMac) {
        showLoading(R.string.connecting_device);
        PrintManager.connect(noLockMac, new PrintManager.PrintCallback() {
            @Override
            public void callback(boolean isDeviceReady) {
                if (isDeviceReady) {
                    List<OrderDtlVo> orderDtlVoList = OrderUtils.getBillingParameter(billings);
                    if (order != null) {
                        PrintManager.loadCustomerDetails(order.getCustomer());
                    }
                    PrintManager.printOrder(order, orderDtlVoList);
                }
                dismissLoading();
                // The finish broadcast and finish() run whether or not the device was ready. Only
                // the printing itself depends on the connection.
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                finish();
            }
        });
    }

    /**
     * 按默认折扣率计算金额
     * 
     * @param totalMoney
     * @return
     */
    private BigDecimal applyRate(BigDecimal totalMoney) {
        // Only a rate above zero is applied; a null, zero or negative rate leaves the total
        // unchanged. The rate is a percentage, so 100 means no discount. For example, a total of
        // 200 at rate 85 gives 200 * 85 / 100 = 170. Dividing by 100 always terminates, so no
        // rounding mode is needed.
        if (defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            totalMoney = totalMoney.multiply(defaultDiscountRate).divide(new BigDecimal(100));
        }
        return totalMoney;
    }

    private void finishWithResult(Intent data, boolean isPrint, boolean isTemporary) {
        // A temporary order sets no result and does not finish, so the activity stays open. When
        // the extras are written, "temporary_order" is therefore always false.
        if (!isTemporary) {
            data.putExtra("is_print", isPrint);
            data.putExtra("order_id", order.getId());
            data.putExtra("temporary_order", isTemporary);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void loadPromotionGoods(List<String> goodsIds, String type) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, order.getCustomer(), goodsIds, order.getDeliveryWarehouse(),
                GoodsSelectType.promotion, null, false, null, goodsOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodses, int total) {
                if (CollectionUtils.isNotEmpty(goodses)) {
                    // goodsList2 is replaced only when the list is not empty. An empty result
                    // leaves the previous goods and skips promotion handling.
                    goodsList2 = goodses;
                    handlePromotionGoods(billingIds, type);
                }
            }
        });
        task.execute();
    }

    /**
     * 加载个人设置数据
     * 
     * @param code
     */
    private void loadUserSetting(EnterpriseUserSetting.Code code) {
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                    case 0:
                        switch (code) {
                        case temporaryWarehouse:
                            deliveryWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                            // The switch icon is shown only when a temporary warehouse is
                            // configured.
                            if (StringUtils.isNotEmpty(deliveryWarehouse)) {
                                headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                            }
                            break;
                        case defaultReturnWarehouse:
                            if (result.getEnterpriseUserSetting() != null) {
                                alternateWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                            }
                            break;
                        case orderGoodsQtyForNonTruckSale:
                        case orderGoodsQtyForTruckSale:
                            if (result.getEnterpriseUserSetting() != null) {
                                orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                            } else {//如果没有设置 提示
                                // Without this setting, orderGoodsQtys keeps its previous value
                                // and the user is prompted to set it.
                                showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                            }
                            // This continues whether or not the quantity setting exists. Order
                            // type 2 opens the cart, and any other type loads the goods list.
                            if (orderType == 2) {
                                startCart(orderType);
                            }else {
                                    loadingData(0);
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        // Any failure to load a user setting ends the activity. A null result does
                        // the same below.
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_user_fail));
                                dismissLoading();
                                finish();
                            }
                        });
                        break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 添加商品。
     * 
     * @param billingGoodsVo
     */
    private void addGoods(GoodsVo billingGoodsVo) {
        //找到这个商品信息
        String goodsId = billingGoodsVo.getId();
        Record record = findRecord(goodsId);
        Billing billing = getBilling(goodsId);
        //商品是否有组合促销
        if (billingGoodsVo != null && StringUtils.isNotEmpty(billingGoodsVo.getPackagePromotion())) {
            // 加载促销商品中的套装商品
            startCombinedPromotionGoods(billing, billingGoodsVo);
        } else {
            startPlaceOrder(billing, record, billingGoodsVo);
        }
    }

    /**
     * 删除商品。
     * 
     * @param dtl
     */
    private void removeGoods(OrderDtlVo dtl) {
        Billing billing = findBillingByGoodsId(dtl.getGoods());
        // The billing leaves the list only when removeOrderDtl returns false. Otherwise it stays,
        // with one detail fewer.
        if (billing != null && !billing.removeOrderDtl()) {
            billings.remove(billing);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 设置详情数量和单价
     * 
     * @param dtl
     * @param qty
     * @param price
     */
    private void applyDtlQuantityAndPrice(OrderDtlVo dtl, String qty, String price) {
        dtl.setSaleQty(NumberUtils.toBigDecimal(qty));
        // The price is stored with a minus sign prepended, so the sale price and the money are
        // both negative. For example, qty "2" and price "5" give a sale price of -5 and money of
        // -10.
        dtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        dtl.setMoney(NumberUtils.multiply(dtl.getSalePrice(), dtl.getSaleQty()));
    }

    // 在右侧区域添加 Fragment 并加入返回栈
    private void showFragment(BaseActivity.BaseFragment bf, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment is added over the right pane rather than replacing it. Adding it to the
        // back stack under the same tag lets Back remove it.
        transaction.add(R.id.fl_right_screen, bf, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * 添加开单商品
     * @param billing
     */
    private void addBilling(Billing billing) {
        // The contains check keeps a billing from appearing twice when the same goods is added
        // again. The adapters and the total are refreshed either way.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }


}
