package ue.ykx.order;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private List<Record> records;
    private List<Billing> billings;
    private boolean isLocked;
    private boolean isPrinting;
    private boolean isDelivery;
    private int goodsPriceType = 0;
    private PullToRefreshSwipeMenuListView listView;
    private ShoppingCartAdapter cartAdapter;
    private OrderButton orderTypeButton;
    private ImageView cartIcon2;
    private boolean availablePeriodEnabled = false;
    private int orderType;
    private OrderVo order;//订单根据选择类型而变化
    private OrderVo addOrder;//单子类型为销售单
    private OrderVo returnOrder;//退货单
    private String defaultWarehouse;
    private boolean cartStarted = false;
    private boolean hasSpecialGoods = false;
    private Customer customer;
    private boolean deliveryWarehouseFlag = false;
    private boolean autoCalculate = true; // 根据后台配置是否默认开启退货单
    private boolean actionLocked; // 操作锁
    private int commonType = 1;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public FieldFilterParameter[] mParams;

    private boolean isMixBilling = false;//是否是混合单据开单

    private boolean isLoadingGoods = false;

    protected boolean checked = false;

    private boolean mixUpdate = false;//是否是混合单据编辑修改某个单据

    private int saleMode2 = 0; // 当天的销售模式

    private boolean billingTypeSwitchable = false;

    @Override
    public void onClick(final View view) {
        // While actionLocked is true, every click is ignored, including the cancelEdit() below.
        if (actionLocked == true) {
            return;//操作已经被锁定，点击任何按钮都无效
        }
        // Any edit in progress is cancelled before any button action runs.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btn_classify:
                //筛选条件
                SharedPreferencesUtils.putBoolean(this, "user", "is_mix_updata", mixUpdate);
                beginToScreen();
                break;
            case R.id.layout_cart:
                //如果购物车为0 显示提示信息
                if (billings.size() <= 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    startCart(1);
                }
                break;
            case R.id.tv_usually_orders:
            case R.id.tv_promotion:
            case R.id.tv_in_stock:
            case R.id.tv_all:
            case R.id.tv_recommend:
                //常用单 | 推荐 | 促销 | 库存 | 全部 切换
                switchGoodsTab((TextView) view);
                exitEditMode();
                break;
            case R.id.txt_discount:
                if (!cartStarted) {
                    showDiscountKeyboard();
                }
                break;
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.tv_yet_record:
                if (records.size() > 0) {
                    enterFilterMode();
                } else {
                    ToastUtils.showShort(R.string.toast_no_yet_record);
                }
                break;
            case R.id.tv_finish:
                // The finish button is disabled first so that a second tap cannot submit twice.
                // Every early return below turns it back on. On the path that reaches
                // checkCreditAndSubmit() it stays disabled here.
                findViewById(R.id.tv_finish).setEnabled(false);
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    findViewById(R.id.tv_finish).setEnabled(true);
                } else {
                    // 检测是否有未填写价格的选项
                    if (isMixBilling) {
                        // 区分销售商品与退货商品
                        List<Billing> saleBillings = new ArrayList<>();
                        List<Billing> returnBillings = new ArrayList<>();
                        for (Billing b : billings) {
                            if (b.getCommonType() == 1) {
                                saleBillings.add(b);
                            } else {
                                returnBillings.add(b);
                            }
                        }

                        // 检测未填写价格的选项
                        for (Billing bl : saleBillings) {
                            if (bl.haveOrderDtl()) {
                                if (bl.getOrderDtlBig() != null && !NumberUtils.isNotZero(bl.getBigSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlBig().getGoodsName() + "】" + " 整件销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                } else if (bl.getOrderDtlCenter() != null && !NumberUtils.isNotZero(bl.getCenterSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlCenter().getGoodsName() + "】" + " 中包装销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                } else if (bl.getOrderDtlSmall() != null && !NumberUtils.isNotZero(bl.getSmallSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlSmall().getGoodsName() + "】" + " 基本销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                }
                            }
                        }

                    } else if (order != null && order.getType() != null && !order.getType().equals(Order.Type.returnOrder)) {
                        for (Billing bl : billings) {
                            if (bl.haveOrderDtl()) {
                                if (bl.getOrderDtlBig() != null && !NumberUtils.isNotZero(bl.getBigSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlBig().getGoodsName() + "】" + " 整件销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                } else if (bl.getOrderDtlCenter() != null && !NumberUtils.isNotZero(bl.getCenterSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlCenter().getGoodsName() + "】" + " 中包装销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                } else if (bl.getOrderDtlSmall() != null && !NumberUtils.isNotZero(bl.getSmallSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlSmall().getGoodsName() + "】" + " 基本销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                }
                            }
                        }
                    }
                    // Totals are recalculated right before the credit check, so the check sees the
                    // current cart.
                    calculateTotal();
                    checkCreditAndSubmit();
                }
                break;
            case R.id.txt_title:
            case R.id.txt_title_small:
                // Guards run in this order: backend permission, then today's sale mode, then
                // mixed-update editing. After that, hasLastWarehouse() decides whether a click
                // toggles truck sale or toggles the temporary delivery warehouse.
                if (BooleanUtils.isFalse(billingTypeSwitchable)) {
                    ToastUtils.showLong("后台权限不允许开单切换类型！");
                } else if (saleMode2 == 1) {
                    ToastUtils.showLong("您今天已经交过账了，无法再继续开车销单。");
                } else if (BooleanUtils.isTrue(mixUpdate)) {
                    ToastUtils.showLong("修改订单时，切换单据类型");
                } else if (hasLastWarehouse()) {
                    if (orderType == 2) {
                        ToastUtils.showLong("修改订单时，切换单据类型");
                    } else {
                        if (CollectionUtils.isNotEmpty(billings)) {
                            // A non-empty cart needs confirmation, and confirming empties it.
                            // Cancelling leaves the cart, flags and warehouse unchanged.
                            DialogUtils.showDialog(BillingActivityEvolution.this, R.string.tips, R.string.dialog_change_order_type_tips, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    billings.clear();
                                    calculateTotal();
                                    if (BillingActivityEvolution.this.cartStarted) {
                                        if (cartAdapter != null) {
                                            cartAdapter.notifyDataSetChanged(null);
                                        }
                                    }
                                    hasSpecialGoods = false;
                                    // This inverts the current truck-sale state and writes it
                                    // back, so each confirmed click flips it once.
                                    deliveryWarehouseFlag = isTruckSale();
                                    if (deliveryWarehouseFlag) {
                                        deliveryWarehouseFlag = false;
                                    } else {
                                        deliveryWarehouseFlag = true;
                                    }
                                    setTruckSale(deliveryWarehouseFlag);
                                    // Goods are reloaded from index 0 after the switch, so the
                                    // list matches the new setting.
                                    showLoading();
                                    loadingData(0);
                                    setShowDeliveryWarehouse();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        } else {
                            hasSpecialGoods = false;
                            deliveryWarehouseFlag = isTruckSale();
                            if (deliveryWarehouseFlag) {
                                deliveryWarehouseFlag = false;
                            } else {
                                deliveryWarehouseFlag = true;
                            }
                            setTruckSale(deliveryWarehouseFlag);
                            showLoading();
                            loadingData(0);
                            setShowDeliveryWarehouse();
                        }
                    }


                } else {
                    if (orderType == 2) {
                        ToastUtils.showLong("修改订单时，不能切换发货仓库");
                    } else {
                        // With no defaultWarehouse configured, this branch does nothing on click.
                        if (StringUtils.isNotEmpty(defaultWarehouse)) {
                            if (CollectionUtils.isNotEmpty(billings)) {
                                DialogUtils.showDialog(BillingActivityEvolution.this, R.string.tips, R.string.dialog_use_temporary_delivery_warehouse_tips, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        billings.clear();
                                        calculateTotal();
                                        if (BillingActivityEvolution.this.cartStarted) {
                                            if (cartAdapter != null) {
                                                cartAdapter.notifyDataSetChanged(null);
                                            }
                                        }
                                        // Here hasSpecialGoods marks that the temporary warehouse
                                        // is in use. If it is false, the order switches to
                                        // defaultWarehouse. If it is true, it switches back to the
                                        // customer's delivery warehouse.
                                        if (BooleanUtils.isFalse(hasSpecialGoods)) {
                                            hasSpecialGoods = true;
                                            order.setDeliveryWarehouse(defaultWarehouse);
                                        } else {
                                            hasSpecialGoods = false;
                                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                        }
                                        updateDeliveryWarehouse();
                                        showLoading();
                                        loadingData(0);
                                        setShowDeliveryWarehouse();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            } else {
                                if (BooleanUtils.isFalse(hasSpecialGoods)) {
                                    hasSpecialGoods = true;
                                    order.setDeliveryWarehouse(defaultWarehouse);
                                } else {
                                    hasSpecialGoods = false;
                                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                                updateDeliveryWarehouse();
                                showLoading();
                                loadingData(0);
                                setShowDeliveryWarehouse();
                            }


                        }
                    }
                }
                break;
            case R.id.tv_temporary:
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    // A cart that holds both sale and return lines is saved through
                    // temporaryMixOrder; otherwise temporaryOrder is used.
                    if (hasBothOrderTypes()) {
                        temporaryMixOrder(true);
                    } else {
                        temporaryOrder(true);
                    }
                }
                break;
            case R.id.ob_select_order_type:
                // Outside mixed billing this button only shows a message. The order type is never
                // changed here.
                if (!isMixBilling) {
                    if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                        ToastUtils.showLong("新增或修改欠货单时不能改变订单类型");
                    } else if (orderType == 2) {
                        ToastUtils.showLong("订单修改时不能改变订单类型");
                    }
                } else {
                    if (!autoCalculate) {
                        ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                    } else {
                        // commonType toggles between 1 and 41. Any other value is left as it is,
                        // but the order swap below still runs.
                        if (commonType == 1) {
                            commonType = 41;
                        } else if (commonType == 41) {
                            commonType = 1;
                        }

                        // 在销售单与退货单之间切换当前订单
                        if (order == addOrder) {
                            if (returnOrder == null) {
                                returnOrder = createOrder(41);
                            }
                            order = returnOrder;
                        } else if (order == returnOrder) {
                            if (addOrder == null) {
                                addOrder = createOrder(1);
                            }
                            order = addOrder;
                        }

                        orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(commonType));

                        // orderType follows commonType, so it becomes 1 or 41 after a toggle. This
                        // also moves it away from 2, the value checked elsewhere for editing.
                        switch (commonType) {
                            case 1:
                                orderType = 1;
                                orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                                break;
                            case 41:
                                orderType = 41;
                                orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                                break;
                        }

                        setShowDeliveryWarehouse();
                        // The swipe menu creator is set again after the type changes, before the
                        // goods reload.
                        listView.setMenuCreator(mSwipeMenuCreator);
                        loadingData(0);
                    }

                }
                break;
            case R.id.iv_search_result:
                // checked and isLoadingGoods always flip together here, and the icon shows the new
                // state. Goods reload from index 0 in both directions.
                if (checked) {
                    isLoadingGoods = false;
                    cartIcon2.setImageDrawable(BillingActivityEvolution.this.getResources().getDrawable(R.mipmap.icon_menu_search));
                    checked = false;
                    loadingData(0);
                } else {
                    isLoadingGoods = true;
                    cartIcon2.setImageDrawable(BillingActivityEvolution.this.getResources().getDrawable(R.mipmap.search));
                    checked = true;
                    loadingData(0);
                }

                // Fragments are initialised again after every toggle of the search mode.
                initFragments();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "goods", new TreeScreenFragment.ScreenCallbacks() {
                    @Override
                    public void callback(ScreenResult result) {
                        // A null result, or filters equal to the current ones, triggers no reload.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_billing);

        // The fields keep the values stored under these preference keys. Note that isLocked reads
        // "is_show_the_goods_format" and isPrinting defaults to true.
        isLocked = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        isDelivery = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        isPrinting = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        goodsPriceType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        availablePeriodEnabled = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        // A null preference defaults to true, which allows switching to return orders (see the
        // ob_select_order_type case).
        this.autoCalculate = PrincipalUtils.getEnableBillingReturnOrder(this) != null ? PrincipalUtils.getEnableBillingReturnOrder(this) : true;

        cartIcon2 = (ImageView) findViewById(R.id.iv_search_result);
        saleMode2 = SharedPreferencesUtils.getInt(this, "user", "mnum", 0);
        // When sale mode is 1, confirming the dialog closes the activity. Initialisation below
        // still runs either way.
        if (saleMode2 == 1) {
            DialogUtils.showDialog(BillingActivityEvolution.this, R.string.tips, getString(R.string.dialog_car_sales_account_after), R.string.deny, R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BillingActivityEvolution.this.finish();
                }
            });
        }

        // Both user settings are requested before the event, data and view setup.
        loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
        loadUserSetting(EnterpriseUserSetting.Code.defaultReturnWarehouse);
        initEvent();
        initData();
        initView();
        showLoading(R.string.loading_select_type);
        loadGoodsSelectTypes();
        loadSettings();
    }

    /**
     * The adapter gets as many entries as records has. Every entry is the same empty GoodsVo
     * instance, so only the count carries information.
     */
    public void refreshRecordAdapter() {
        List<GoodsVo> list = new ArrayList<>();
        GoodsVo vo = new GoodsVo();
        for (int i = 0; i < records.size(); i++) {
            list.add(vo);
        }
        mBillingAdapter.notifyDataSetChanged(list);
    }

    /**
     * 在Billing中检索商品
     *
     * @param currentGoods 搜索的值
     * @return 返回包含搜索后的集合
     */
    public List<Billing> searchForKeyword(String currentGoods) {
        List<Billing> list = new ArrayList<Billing>();
        // A null billings list gives an empty result. Matching is case-sensitive, an empty keyword
        // matches every billing, and a null keyword throws a NullPointerException from
        // String.contains.
        if (billings != null) {

            for (Billing billing : billings) {
                // 检索已选商品
                if (billing.getGoodsName().contains(currentGoods)) {
                    list.add(billing);
                }
            }
        }
        return list;
    }

    /**
     * 同步数据
     *
     * @param showProgress 是否显示进度界面
     */
    public void syncData(final boolean showProgress) {
        if (showProgress) {
            showLoading(R.string.common_sync_data);
        }
        // The slow-sync message is set even when showProgress is false.
        updateLoadingMessage(R.string.common_sync_data_slow);
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(
                this,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Status 0 reloads goods and the unit price scale. Statuses 1 and 3 dismiss
                // loading and show an error, with wording that depends on showProgress. Status 8
                // shows its message without dismissing loading. Any other status is ignored.
                switch (result.getStatus()) {
                    case 0:
                        if (showProgress) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        loadingData(0);
                        //加载小数位数
                        FieldLengthLimit.loadUnitPriceScale(BillingActivityEvolution.this);
                        break;
                    case 1:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.toast_sync_error));
                        }
                        break;
                    case 3:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.toast_sync_error));
                        }
                        break;
                    case 8:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                R.string.dialog_login_by_lose_efficacy));
                        break;
                }
            }
        });
        syncAsyncTask.execute();

    }

}
