/*
 * Shows a three-pane goods picker: top-level categories, their sub-categories, and a paged goods
 * list, with keyword search, barcode scan and a brand filter dialog. In normal order mode, tapping
 * a goods item opens a quantity keyboard and the result is kept as a Billing in billingList. In
 * move mode the same taps build MoveOrder entries in moveOrders. The host must call setParameters
 * or setMoveOrderParameters after onCreateView has built the views, then execute() to load the
 * first page. Category and brand picks are merged into mParams by loadingData before every load.
 * The finish key hands the collected entries back through ScreenCallback.
 */
package ue.ykx.order.dao.new_screen_fragment.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListForMoveAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.OverBrandClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.GoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.MoveGoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.NewScreenFragmentEditAdapter;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.qrcodescan.OpenScanActivity;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreeningShowKeyboardUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 筛选商品的Fragment
 */
public class NewScreenFragmentEdit extends BaseActivity.BaseFragment implements View.OnClickListener,OverBrandClassifyCallback{
    //临时存储是否为点击状态
    protected boolean isChecked = false;

    /**
     * 临时仓库
     */
    private String temporaryWarehouse = null;

    /**
     * 是否是混单修改
     */
    private boolean isMixUpdate = false;

    /**
     * 订货还是退货的标记  1表示切换到退货，0表示订货,-1表示初始状态
     */
    private int orderSalesMode = -1;

    /**
     * Created in initData; opens the single, double and three-column keyboards used only by the
     * move-order paths.
     */
    private NumberKeyboardManager numberKeyboardManager;

    /**
     * 总布局
     */
    private LinearLayout newScreenLayout;

    /**
     * Layout inflated in onCreateView; every findViewById and setViewVisibity call in this class
     * works against it, so it must exist before setParameters or setMoveOrderParameters run.
     */
    private View rootView;

    /**
     * 筛选布局
     */
    private LinearLayout screenLayout;

    /**
     * 是否按分类选择(为false时只加载有库存的商品)
     */
    private boolean isClassificationChoose;

    /**
     * 一级分类列表
     */
    private ListView bigCategoryList;

    /**
     * 二级分类列表
     */
    private ListView midCategoryList;

    /**
     * 三级分类列表
     */
    private ListView smallCategoryList;

    /**
     * 用于更换适配器刷新UI
     */
    private Handler mHandler;

    /**
     * 一级分类数据集合
     */
    private List<NewScreenBean> bigCategories;

    /**
     * 二级分类数据集合
     */
    private List<NewScreenBean> subCategories;

    /**
     * 商品数据集合
     */
    private List<GoodsVo> goodsVoList;

    /**
     * 筛选业务Activity
     */
    private BaseActivity baseActivity;

    /**
     * 筛选业务回调
     */
    private ScreenCallback screenCallback;

    /**
     * 品牌button
     */
    private OrderButton brandButton;

    /**
     * 一级分类适配器
     */
    private NewScreenFragmentEditAdapter bigCategoryAdapter;

    /**
     * 二级分类适配器
     */
    private NewScreenFragmentEditAdapter midCategoryAdapter;

    /**
     * 商品适配器
     */
    private GoodsDataListViewAdapter goodsAdapter;

    /**
     * 移库商品适配器
     */
    private MoveGoodsDataListViewAdapter moveGoodsAdapter;

    /**
     * 排序
     */
    private FieldOrder[] sortOrders;



    /**
     * 订单类型
     */
    private int orderType;

    /**
     * 模式
     */
    private String billingMode;

    /**
     * 订单类型切换
     */
    private TextView orderTypeText;

    /**
     * 当前的订单类型
     */
    private OrderVo currentOrder;

    /**
     * 品牌分类窗口
     */
    private OverBrandClassifyFragment classifyFragment;

    /**
     * 键盘工具类
     */
    private ScreeningShowKeyboardUtils keyboardUtils;

    /**
     * 默认的折扣
     */
    private BigDecimal discountBase;

    /**
     * 默认退货仓库编码
     */
    private String defaultReturnWarehouse;

    /**
     * 默认仓库编码，要用来初始化orderHeader里的出入仓库
     */
    private String defaultWarehouse;

    /**
     * Passed unchanged to every LoadGoodsListAsyncTask built in loadingGoodsData.
     */
    private String goodsCode;

    /**
     * 是否允许上传
     */
    private boolean allowSave;

    /**
     * 是否允许编辑
     */
    private boolean allowEdit;

    /**
     * 订货订单
     */
    private OrderVo salesOrder;

    /**
     * 退货订单
     */
    private OrderVo returnOrder;

    /**
     * 默认类型
     */
    private String defaultType = "0";

    /**
     * From仓库
     */
    private String fromWarehouse = "";

    /**
     * To仓库
     */
    private String toWarehouse = "";

    /**
     * 商品订货记录
     */
    private List<Record> records;

    /**
     * 是否启用批次
     */
    private boolean isPeriodEnabled = false;

    /**
     * 选中的商品Id集合
     */
    private List<String> selectedIds = new ArrayList<String>();

    /**
     * 商品全部、订货、入库商品以及非库存商品
     */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;

    /**
     * 显示类型，153为商品开单，152为商品移库
     */
    private int moduleType = 0;

    /**
     * 品牌参数
     */
    private FieldFilterParameter brandParameter;

    /**
     * 分类参数
     */
    private FieldFilterParameter classifyParameter;

    /**
     * 比较是否大于库存
     */
    private boolean compareWithStock;

    /**
     * 下一页页码
     */
    private int pageNo;

    /**
     * 订货数量
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    private boolean flagPl = false;

    /**
     * 是否为退货模式
     */
    private Boolean isReturn;

    /**
     * 商品选择类型
     */
    private GoodsMoveSelectType goodsMoveSelectType;

    /**
     * Every text change goes through searchWatcher, which stores mKeyword and reloads page 0.
     * execute and resetScreen clear it to drop a search.
     */
    private EditText searchEditText;

    /**
     * Visible only while a keyword is present; it swaps visibility with scanIcon in searchWatcher,
     * and tapping it empties searchEditText.
     */
    private ImageView cancelIcon;

    /**
     * Shown when there is no keyword; tapping it starts the camera permission check and scan flow.
     */
    private ImageView scanIcon;

    /**
     * 搜索的结果图标
     */
    private ImageView searchResultIcon;

    /**
     * 搜索关键字
     */
    private String mKeyword;

    /**
     * 当前客户
     */
    private Customer customer;

    /**
     * Only stored here and forwarded to keyboardUtils.setParameter.
     */
    private boolean isOxMode = false;

    /**
     * 是否为小单位显示
     */
    private boolean isSmallUnitMode = false;

    /**
     * 条件搜索参数
     */
    private FieldFilterParameter[] mParams;

    /**
     * 开单数据
     */
    private List<Billing> billingList = new ArrayList<>();

    private List<Billing> giftBillingsA = new ArrayList<>();

    private List<Billing> giftBillingsB = new ArrayList<>();

    /**
     * 销售类型(1为订货，41为退货)
     */
    private int commonType;

    /**
     * 移库订单集合
     */
    private List<MoveOrder> moveOrders = new ArrayList<>();

    /**
     * 使用缓存的仓库作为出库仓库
     */
    private boolean useCachedWarehouse = false;

    /**
     * 缓存的出库仓库
     */
    private String cachedDeliveryWarehouse;

    /**
     * 移库要用到出库仓库
     */
    private String warehouseOut = "";

    /**
     * 商品批次列表
     */
    private List<GoodsStockAvailablePeriod> availablePeriods = new ArrayList<>();

    /**
     * Flipped together with isChecked by the search result icon and by the fragment arguments in
     * initView. loadingGoodsData passes it to LoadGoodsListAsyncTask.
     */
    private boolean searchMode = false;

    /**
     * screenCallback is used without a null check by the back and finish handlers, so it must be
     * set before the user can press either.
     */
    public void setCallback(ScreenCallback screenCallback) {
        this.screenCallback = screenCallback;
    }

    /**
     * Takes the sales and return orders, quantities, records and flags from the host and stores
     * the lists by reference; only billingList is refilled as a separate list holding the same
     * Billing objects. billingMode must be non-null because equals is called on it. orderTypeText
     * and keyboardUtils must already exist, which means onCreateView has run.
     */
    public void setParameters(String goodsCode, String defaultWarehouse, FieldOrder[] sortOriders, OrderVo orderSalesOut, OrderVo orderSalesReturn, OrderUtils.OrderGoodsQty[] orderGoodsQtys, List<String> selectedGoodsIdList, List<Billing> mBillings, List<Record> records, boolean isPeriodEnabled, int moduleType, int orderType, Customer customer, boolean allowUpload, boolean allowEdit, BigDecimal discountBase, boolean isOxMode, boolean isSmallUnit, String billingMode, boolean isHasReturn) {
        this.goodsCode = goodsCode;
        this.defaultWarehouse = defaultWarehouse;
        this.sortOrders = sortOriders;
        this.salesOrder = orderSalesOut;
        this.returnOrder = orderSalesReturn;
        this.orderGoodsQtys = orderGoodsQtys;
        this.selectedIds = selectedGoodsIdList;
        this.records = records;
        this.isPeriodEnabled = isPeriodEnabled;
        this.moduleType = moduleType;
        this.orderType = orderType;
        this.customer = customer;
        this.allowSave = allowUpload;
        this.allowEdit = allowEdit;
        this.discountBase = discountBase;
        this.isOxMode = isOxMode;
        this.isSmallUnitMode = isSmallUnit;
        this.billingMode = billingMode;
        this.canReturnOrder = isHasReturn;
        // Mixed mode shows the order-type toggle. It starts on the return order when orderType is
        // 41 and on the sales order otherwise.
        if (billingMode.equals("isMixBilling")) {
            orderTypeText.setVisibility(View.VISIBLE);
            orderTypeText.setText(NewBillingActivityUtil.setBillingOrderTypeText(orderType));
            if (this.orderType == 41) {//初始化的时候默认是考虑单据类型的
                currentOrder = returnOrder;
            } else {
                currentOrder = salesOrder;
            }
            // Cleared before copying so a repeated call does not append the caller's entries
            // twice. The Billing objects themselves are shared with the caller.
            billingList.clear();
            if (mBillings != null)
                billingList.addAll(mBillings);
        }else {
            // Any mode other than mixed hides the toggle. currentOrder is assigned only in the
            // mixed and single branches, and loadingGoodsData dereferences it.
            setViewVisibity(R.id.tv_select_order_type, rootView, View.GONE);
        }

        // Single mode always works on the sales order, whatever orderType says.
        if (billingMode.equals("isSingleBilling")) {
            currentOrder = salesOrder;
            billingList.clear();
            if (mBillings != null && mBillings.size() > 0) {
                billingList.addAll(mBillings);
            }
        }
        // Hands the same customer, warehouse, discount and permission settings to the keyboard
        // helper so the keyboards it opens use them.
        keyboardUtils.setParameter(baseActivity, customer, defaultWarehouse, discountBase, isPeriodEnabled, isOxMode, allowEdit, allowUpload);
    }

    /**
     * Move-mode setup. isReturn is unboxed in the move loaders, so it must not be null.
     * selectedIds is kept by reference; the passed MoveOrder list is copied into moveOrders.
     */
    public void setMoveOrderParameters(GoodsMoveSelectType goodsMoveSelectType, Boolean isReturn, String fromWarehouse,
            String toWarehouse, String warehouseOut, int moduleType, List<String> selectedIds, List<MoveOrder> list) {
        this.goodsMoveSelectType = goodsMoveSelectType;
        this.isReturn = isReturn;
        this.fromWarehouse = fromWarehouse;
        this.toWarehouse = toWarehouse;
        this.moduleType = moduleType;
        this.warehouseOut = warehouseOut;
        this.selectedIds = selectedIds;
        // Cleared first so repeated calls replace the previous move entries instead of adding to
        // them.
        moveOrders.clear();
        if (list != null && list.size() > 0) {
            moveOrders.addAll(list);
        }
        setViewVisibity(R.id.tv_select_order_type, rootView, View.GONE);
    }

    /**
     * When true, the three move keyboards reject any quantity larger than the stock figure the
     * keyboard returns.
     */
    public void setNeedToCompareWithStock(boolean compareWithStock) {
        this.compareWithStock = compareWithStock;
    }

    /**
     * 根据扫描到的条码找出商品
     *
     * @param result 扫描到的条码
     */
    private void loadGoodsByScanCode(final String result) {
        // Normal mode looks the scanned code up in the current order's customer and delivery
        // warehouse with GoodsSelectType.all. A non-empty hit replaces the goods list contents; an
        // empty hit only shows a toast.
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            OrderVo mOrderVo = currentOrder;
            //加载商品列表
            LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(baseActivity, mOrderVo.getCustomer(), mOrderVo.getDeliveryWarehouse(), GoodsSelectType.all, result);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
                private void notifyLoadError(String message) {
                }

                @Override
                public void action(LoadGoodsListAsyncTaskResult result) {
                    if (result != null) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                List<GoodsVo> goodses = result.getGoodses();
                                // An empty result leaves the current list as it is and only shows
                                // a toast.
                                if (CollectionUtils.isNotEmpty(goodses)) {
                                    NewScreenFragmentEdit.this.goodsAdapter.setDatas(goodses);
                                } else {
                                    ToastUtils.showShort(R.string.not_code);
                                }
                                break;
                            default:
                                // Non-success statuses are handed to AsyncTaskUtils.handleMessage,
                                // whose error callback goes to notifyLoadError.
                                AsyncTaskUtils.handleMessage(baseActivity, result, 6,
                                        new AsyncTaskUtils.ErrorCallback() {
                                            @Override
                                            public void loadError(String message) {
                                                notifyLoadError(message);
                                            }
                                        });
                                break;
                        }
                    } else {
                        String message = AsyncTaskUtils.getMessageString(baseActivity, null,
                                R.string.loading_fail);
                        notifyLoadError(message);
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(baseActivity, null,
                                R.string.loading_fail));
                    }
                    // Runs on every outcome, so the loading indicator is closed on success, error
                    // status and null result alike.
                    dismissLoading();
                }
            });
            task.execute();

        } else if (moduleType == Common.MOVE_ORDER_OPERATION) {
            // The last stored brand codes arrive as one comma-separated string; each piece becomes
            // a brand code filter. An empty string leaves mBrands null.
            String authBrandCodes = PrincipalUtils.getLastBrand(baseActivity);
            List<String> mBrands = null;
            if (StringUtils.isNotEmpty(authBrandCodes)) {
                mBrands = new ArrayList<String>();
                String[] temps = authBrandCodes.split(",");
                if (temps != null && temps.length > 0) {
                    for (String code : temps) {
                        mBrands.add(code);
                    }
                }
            }
            // Always page 0 with the scanned code as keyword and the current mParams. A return
            // move sends "0" where a normal move sends defaultType.
            LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(baseActivity, 0, PrincipalUtils
                    .isLoginAuthorizationIn(baseActivity, LoginAuthorization.mgmtApp), mBrands, goodsMoveSelectType, isReturn
                    ? "0"
                    : defaultType, isReturn, fromWarehouse, toWarehouse, result, mParams, null);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(baseActivity, 0) {

                @Override
                public void callback(List<GoodsVoForMove> list, int n) {
                    // The scan result replaces the move list. Message 102 makes the handler scroll
                    // the list back to its first row.
                    moveGoodsAdapter.setDatas(list);
                    // 滚动条回到顶部
                    mHandler.sendEmptyMessage(102);
                    if (CollectionUtils.isEmpty(list)) {
                        ToastUtils.showShort(R.string.not_code);
                    }
                    dismissLoading();
                }

                @Override
                public void loadError(String strError) {
                }
            });
            task.execute();
        }
    }

    /**
     * 展示移库数字键盘
     */
    private void showMoveNumberKeyboard(final MoveOrder moveOrder, final GoodsVoForMove goods) {
        // Single-unit move keyboard. It is pre-filled with the big-unit quantity for entireSales
        // goods and with the small-unit quantity for all other sale modes.
        BigDecimal defaultQty = BigDecimal.ZERO;
        BigDecimal moveQty = BigDecimal.ZERO;
        String moveUnit = "";
        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {// 整商品
            moveQty = moveOrder.getBigMoveQty();
            moveUnit = moveOrder.getBigMoveUnit();
        } else {
            moveQty = moveOrder.getSmallMoveQty();
            moveUnit = moveOrder.getSmallMoveUnit();
        }
        // goodsStr is the stock figure from the keyboard; grouping commas are removed before it is
        // parsed. The callback returns false only when the stock check fails.
        numberKeyboardManager.show(false, moveQty, moveUnit, goods.getGoodsId(), null, warehouseOut, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String number, String goodsStr) {
                if (StringUtils.isNotEmpty(goodsStr)) {
                    goodsStr = goodsStr.replace(",", "");
                }

                // An empty entry changes nothing. A zero entry removes the goods' move entry
                // entirely.
                if (StringUtils.isNotEmpty(number)) {
                    if (NumberUtils.isNotZero(number)) {
                        MoveDtl moveDtl = new MoveDtl();
                        moveDtl.setGoods(goods.getGoodsId());
                        if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                            moveDtl.setPackagePromotion(goods.getPackagePromotion());
                        }
                        BigDecimal num = NumberUtils.toBigDecimal(number);
                        // Example: entry "15" with goodsStr "1,000" becomes 15 against 1000 and
                        // passes; entry "15" against "10" gives compareTo 1, so a toast is shown
                        // and false is returned.
                        if (compareWithStock) {
                            BigDecimal numStr = NumberUtils.toBigDecimal(goodsStr);
                            if (num.compareTo(numStr) == 1) {
                                ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                return false;
                            }
                        }
                        // entireSales goods store the quantity under the big unit (getLuUnit);
                        // every other sale mode stores it under the base unit as the small detail.
                        if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                            moveDtl.setMoveUnit(goods.getLuUnit());
                            moveDtl.setMoveQty(NumberUtils.toBigDecimal(number));
                            moveOrder.setMoveOrderDtlBig(goods, moveDtl);
                        } else {
                            moveDtl.setMoveUnit(goods.getUnit());
                            moveDtl.setMoveQty(NumberUtils.toBigDecimal(number));
                            moveOrder.setMoveOrderDtlSmall(goods, moveDtl);
                        }
                        // addMoveOrder drops any other entry with the same goods id before adding
                        // this one, so a goods item is listed once.
                        addMoveOrder(moveOrder);
                    } else {
                        removeMoveOrder(moveOrder);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 展示双栏数字键盘
     */
    private void showDoubleKeyboardForMove(final MoveOrder moveOrder, final GoodsVoForMove goods) {
        // Pre-fills the two columns from the existing move details, or from MoveOrderUtils
        // defaults when the goods has none yet.
        MoveDtl bigMoveDtl = null;
        MoveDtl smallMoveDtl = null;

        if (moveOrder.getMoveOrderDtlBig() != null) {
            bigMoveDtl = moveOrder.getMoveOrderDtlBig();
        } else {
            bigMoveDtl = MoveOrderUtils.getMoveOrderDtlBig(goods);
        }

        if (moveOrder.getMoveOrderDtlSmall() != null) {
            smallMoveDtl = moveOrder.getMoveOrderDtlSmall();
        } else {
            smallMoveDtl = MoveOrderUtils.getMoveOrderDtlSmall(goods);
        }

        numberKeyboardManager.showDoubleKeyboard(false, goods.getGoodsId(), null, warehouseOut, goods.getLuQty(), bigMoveDtl, smallMoveDtl, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigNumber, String smallNumber, String goodsStr) {
                if (StringUtils.isNotEmpty(goodsStr)) {
                    goodsStr = goodsStr.replace(",", "");
                }
                // Nothing changes when both columns are empty.
                if (StringUtils.isNotEmpty(bigNumber) || StringUtils.isNotEmpty(smallNumber)) {
                    BigDecimal bigDecimal = NumberUtils.toBigDecimal(bigNumber);
                    BigDecimal smallDecimal = NumberUtils.toBigDecimal(smallNumber);
                    // The stock check works in the smallest unit: big × luQty + small. Example:
                    // luQty 12, big 2, small 5 gives 29, which passes against stock "30" and is
                    // rejected against "28". The check runs before the zero test, so an all-zero
                    // entry always passes it.
                    if (compareWithStock) {
                        BigDecimal luQty = goods.getLuQty();
                        double bigNum = 0;
                        if (StringUtils.isNotEmpty(bigNumber)) {
                            bigNum = NumberUtils.multiply(bigDecimal, luQty).doubleValue();
                        }
                        double allNum = bigNum;

                        if (StringUtils.isNotEmpty(smallNumber)) {
                            allNum = NumberUtils.add(Double.valueOf(allNum), Double.valueOf(NumberUtils.toDouble(smallDecimal))).doubleValue();
                        }

                        if (allNum > NumberUtils.toDouble(goodsStr)) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                    }
                    // Both columns zero removes the whole move entry. Otherwise each column is
                    // handled on its own.
                    if (NumberUtils.isNotZero(bigDecimal) || NumberUtils.isNotZero(smallDecimal)) {
                        // A positive big value replaces the big detail; zero clears only that
                        // part. addMoveOrder may run twice for one entry, and the second call
                        // replaces the first because the goods id matches.
                        if (NumberUtils.isNotZero(bigDecimal) && bigDecimal.compareTo(BigDecimal.ZERO) == 1) {// 如果大里面有数据
                            MoveDtl bigMoveDtl = new MoveDtl();

                            bigMoveDtl.setGoods(goods.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                                bigMoveDtl.setPackagePromotion(goods.getPackagePromotion());
                            }
                            bigMoveDtl.setMoveUnit(goods.getLuUnit());
                            bigMoveDtl.setMoveQty(bigDecimal);
                            moveOrder.setMoveOrderDtlBig(goods, bigMoveDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }
                        // Same rule for the base-unit column: a positive value writes the small
                        // detail, anything else removes it.
                        if (NumberUtils.isNotZero(smallDecimal) && smallDecimal.compareTo(BigDecimal.ZERO) == 1) {// 如果零里面有数据
                            MoveDtl smallMoveDtl = new MoveDtl();

                            smallMoveDtl.setGoods(goods.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                                smallMoveDtl.setPackagePromotion(goods.getPackagePromotion());
                            }
                            smallMoveDtl.setMoveUnit(goods.getUnit());
                            smallMoveDtl.setMoveQty(smallDecimal);
                            moveOrder.setMoveOrderDtlSmall(goods, smallMoveDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    } else {
                        removeMoveOrder(moveOrder);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 展示三栏数字键盘
     */
    private void showThreeKeyboardForMove(final MoveOrder moveOrder, final GoodsVoForMove goods) {
        // Pre-fills the big, middle and small columns from the existing details, or from
        // MoveOrderUtils defaults where a detail is absent.
        MoveDtl bigMoveDtl = null;
        MoveDtl centerMoveDtl = null;
        MoveDtl smallMoveDtl = null;

        if (moveOrder.getMoveOrderDtlBig() != null) {
            bigMoveDtl = moveOrder.getMoveOrderDtlBig();
        } else {
            bigMoveDtl = MoveOrderUtils.getMoveOrderDtlBig(goods);
        }

        if (moveOrder.getMoveOrderDtlCenter() != null) {
            centerMoveDtl = moveOrder.getMoveOrderDtlCenter();
        } else {
            centerMoveDtl = MoveOrderUtils.getMoveOrderDtlCenter(goods);
        }

        if (moveOrder.getMoveOrderDtlSmall() != null) {
            smallMoveDtl = moveOrder.getMoveOrderDtlSmall();
        } else {
            smallMoveDtl = MoveOrderUtils.getMoveOrderDtlSmall(goods);
        }

        numberKeyboardManager.showThreeKeyboard(false, goods.getGoodsId(), warehouseOut, goods.getLuQty(), goods.getMidQty(), bigMoveDtl, centerMoveDtl, smallMoveDtl, new ThreeKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigNumber, String centerNumber, String smallNumber, String goodsStr) {
                if (StringUtils.isNotEmpty(goodsStr)) {
                    goodsStr = goodsStr.replace(",", "");
                }

                // Nothing changes unless at least one of the three columns has text.
                if (StringUtils.isNotEmpty(bigNumber) || StringUtils.isNotEmpty(centerNumber) || StringUtils.isNotEmpty(smallNumber)) {
                    BigDecimal bigDecimal = NumberUtils.toBigDecimal(bigNumber);
                    BigDecimal centerDecimal = NumberUtils.toBigDecimal(centerNumber);
                    BigDecimal smallDecimal = NumberUtils.toBigDecimal(smallNumber);

                    // An all-zero entry skips the stock check and goes straight to removing the
                    // move entry.
                    if (NumberUtils.isNotZero(bigDecimal) || NumberUtils.isNotZero(centerDecimal) || NumberUtils.isNotZero(smallDecimal)) {

                        // The total is converted to the smallest unit: big × luQty + center ×
                        // midQty + small. Example: luQty 24, midQty 6, entry 1/2/3 gives 24 + 12 +
                        // 3 = 39, which is rejected if the returned stock is below 39.
                        if (compareWithStock) {
                            BigDecimal luQty = goods.getLuQty();
                            BigDecimal midQty = goods.getMidQty();
                            BigDecimal quantity = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigNumber)) {
                                quantity = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNumber), luQty);
                            }

                            if (NumberUtils.isNotZero(centerNumber)) {
                                BigDecimal centerQty = NumberUtils.multiply(NumberUtils.toBigDecimal(centerNumber), midQty);
                                quantity = NumberUtils.add(quantity, centerQty);
                            }

                            if (NumberUtils.isNotZero(smallNumber)) {
                                BigDecimal smallQty = NumberUtils.toBigDecimal(smallNumber);
                                quantity = NumberUtils.add(quantity, smallQty);
                            }

                            if (quantity.compareTo(NumberUtils.toBigDecimal(goodsStr)) == 1) {
                                ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                return false;
                            }
                        }

                        // Each column is written or cleared on its own. Entering 0 in one column
                        // removes only that unit's detail and keeps the others.
                        if (NumberUtils.isNotZero(bigDecimal) && bigDecimal.compareTo(BigDecimal.ZERO) == 1) {// 如果大里面有数据
                            MoveDtl bigMoveDtl = new MoveDtl();

                            bigMoveDtl.setGoods(goods.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                                bigMoveDtl.setPackagePromotion(goods.getPackagePromotion());
                            }
                            bigMoveDtl.setMoveUnit(goods.getLuUnit());
                            bigMoveDtl.setMoveQty(bigDecimal);
                            moveOrder.setMoveOrderDtlBig(goods, bigMoveDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }
                        // Middle column: a positive value writes a detail in getMidUnit, otherwise
                        // the middle detail is removed through removeMoveOrderDtlCetner.
                        if (NumberUtils.isNotZero(centerDecimal) && centerDecimal.compareTo(BigDecimal.ZERO) == 1) {// 如果中里面有数据
                            MoveDtl centerMoveDtl = new MoveDtl();

                            centerMoveDtl.setGoods(goods.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                                centerMoveDtl.setPackagePromotion(goods.getPackagePromotion());
                            }
                            centerMoveDtl.setMoveUnit(goods.getMidUnit());
                            centerMoveDtl.setMoveQty(centerDecimal);
                            moveOrder.setMoveOrderDtlCenter(goods, centerMoveDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlCetner();
                        }
                        // Small column, handled in the same way with the base unit.
                        if (NumberUtils.isNotZero(smallDecimal) && smallDecimal.compareTo(BigDecimal.ZERO) == 1) {// 如果零里面有数据
                            MoveDtl smallMoveDtl = new MoveDtl();

                            smallMoveDtl.setGoods(goods.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                                smallMoveDtl.setPackagePromotion(goods.getPackagePromotion());
                            }
                            smallMoveDtl.setMoveUnit(goods.getUnit());
                            smallMoveDtl.setMoveQty(smallDecimal);
                            moveOrder.setMoveOrderDtlSmall(goods, smallMoveDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    } else {
                        removeMoveOrder(moveOrder);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Only a successful scan that returns data is handled. The scanned text comes from the
     * "result" extra and goes to loadGoodsByScanCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case Common.SCANNIN_GREQUEST_CODE:
                    String result = data.getStringExtra("result");
                    loadGoodsByScanCode(result);
                    break;
            }
        }
    }

    /**
     * 选择品牌
     */
    @Override
    public void brandCallback(FieldFilterParameter fieldFilterParameter) {
        // A null parameter means the user picked "all": the button shows that label and no brand
        // filter is kept.
        if (fieldFilterParameter != null) {
            brandParameter = fieldFilterParameter;
            brandButton.setText(fieldFilterParameter.getDisplayName());
        } else {
            brandButton.setText(R.string.all);
            brandParameter = null;
        }
        // Paging restarts because the filter changed. The dialog is closed before the list reloads
        // from page 0.
        pageNo = 0;
        brandButton.setBackgroundResource(R.drawable.btn_common_selector);//设置背景颜色
        brandButton.setTextColor(baseActivity.getResources().getColor(R.color.main_background));
        classifyFragment.dismiss();
        loadingData(0);
    }

    /**
     * 执行＂开始开单＂
     */
    public void execute() {
        // Reads the display preferences each time so the goods adapter reflects the latest
        // settings. isClassificationChoose also decides later whether only in-stock goods are
        // loaded.
        boolean isShowGoodsFormat = SharedPreferencesUtils.getBoolean(baseActivity, "user", "is_show_the_goods_format", false);
        boolean isShowGoodsCode = SharedPreferencesUtils.getBoolean(baseActivity, "user", "is_first_show_goods_code", false);
        isClassificationChoose = SharedPreferencesUtils.getBoolean(baseActivity, "user", "isClassificationChoose", true);
        int priceType = SharedPreferencesUtils.getInt(baseActivity, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        goodsAdapter.setParameters(orderGoodsQtys, records, isShowGoodsFormat, isShowGoodsCode, isPeriodEnabled, priceType);
        // Index 0 is the "all" entry that loadCategory inserts at the head of the top-level list,
        // so this highlights it.
        bigCategoryAdapter.selectedIndex = 0;
        bigCategoryList.setSelection(0);
        bigCategoryAdapter.notifyDataSetChanged();
        midCategoryAdapter.setDatas(null);
        // Both filters and mParams are dropped, and the brand dialog is given null so it forgets
        // earlier choices.
        brandParameter = null; /* 品牌参数 */
        classifyParameter = null;
        mParams = null;
        classifyFragment.initParameters(mParams);//初始化品牌和分类 ，清除上一次创建的数据
        brandButton.setEnabled(true);
        brandButton.setText(R.string.brand);
        brandButton.setBackgroundResource(R.drawable.btn_common_selector);
        brandButton.setTextColor(baseActivity.getResources().getColor(R.color.main_background));

        // Move mode puts the move adapter into the right-hand list together with the current
        // moveOrders.
        if (moduleType == Common.MOVE_ORDER_OPERATION) {// 商品移库
            moveGoodsAdapter.setSelectedDatas(null);
            moveGoodsAdapter.setMoveOrders(moveOrders);
            smallCategoryList.setAdapter(moveGoodsAdapter);
        } else if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            // Normal mode clears the adapter's selected list and hands it billingList so
            // quantities already entered show on the rows.
            goodsAdapter.setSelectedGoodsList(null);
            goodsAdapter.setmBillings(billingList);
            if (billingMode.equals("isMixBilling")) {
                orderTypeText.setVisibility(View.VISIBLE);
                orderTypeText.setText(NewBillingActivityUtil.setBillingOrderTypeText(orderType));
                goodsAdapter.setIsMixBilling(true);
            } else {
                goodsAdapter.setIsMixBilling(false);
                orderTypeText.setVisibility(View.GONE);
            }
            // commonType follows orderType. For 2 it comes from the current order: any non-null
            // type other than returnOrder gives 1, a null type or returnOrder gives 41. 41 gives
            // 41, and every other value gives 1.
            if (orderType == 2) {
                if (currentOrder.getType() != null && !currentOrder.getType().equals(Order.Type.returnOrder)) {
                    goodsAdapter.setType(1);
                    commonType = 1;
                } else {
                    goodsAdapter.setType(41);
                    commonType = 41;
                }
            } else if (orderType == 41) {
                goodsAdapter.setType(41);
                commonType = orderType;
            } else {
                goodsAdapter.setType(1);// 其余都设为销售模式 1
                commonType = 1;
            }
            smallCategoryList.setAdapter(goodsAdapter);
        }
        // With no keyword the list loads now. Otherwise the search box is emptied instead, and
        // searchWatcher.searchKeyWord is the path that clears mKeyword and reloads page 0.
        if (StringUtils.isEmpty(mKeyword)) {
            loadingData(0);
        } else {
            searchEditText.setText("");
        }
    }

    /**
     * 获取相机权限并扫描条形码选择商品或移库商品
     */
    public void getCameraPermissionsAndTakeScreenCode() {
        // On Android M and later without the camera permission, a request is made only when no
        // rationale is due. In that branch the scan screen is not opened.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && baseActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else { // 跳转到扫描一维码的页面
            // The scan activity is started for result with SCANNIN_GREQUEST_CODE, which
            // onActivityResult matches to load the goods.
            Intent intent = new Intent();
            intent.setClass(baseActivity, OpenScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);

        }
    }

    /**
     * 点击屏幕其他地方收起键盘
     */
    public void hideSoftInput(IBinder token) {
        // A null token is ignored; otherwise the soft keyboard for that window is hidden.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 是否隐藏键盘，点击空白部分自动隐藏
     */
    public boolean isHideInput(View v, MotionEvent event) {
        // Only EditText views count. The result is true when the touch is outside the view's
        // window rectangle. Example: left 10, top 100, size 200×40 gives x 10..210 and y 100..140;
        // a touch at (50,120) is inside, so false. The edge counts as outside because the
        // comparisons are strict.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Contract the host implements to receive results. returnScreenResult carries the move entries
     * or null. returnSpecialList carries the billing list or null, and its second argument is null
     * in every call shown here. returnIsUnite carries the stored mixed-update flag, returnIsClick
     * the search toggle state, and returnBackClick signals a confirmed exit.
     */
    public interface ScreenCallback<T> {
        void returnScreenResult(List<T> goodsList);/*移库货单整单回调*/

        void returnSpecialList(List<T> iList, List<T> iList1);/*返回开单数据*/

        void returnIsUnite(boolean isUpdata);/*返回是否混单修改*/

        void returnIsClick(boolean isClick);

        void returnBackClick();/*点击返回键*/
    }

    /**
     * 是否有开退货单的权限
     */
    private boolean canReturnOrder = false;

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Central click handler for every view that registers this fragment as its listener.
        switch (view.getId()) {

            case R.id.iv_scan:
                getCameraPermissionsAndTakeScreenCode();
                break;

            case R.id.iv_cancel:
                searchEditText.setText("");
                break;
            // Exit asks for confirmation first. Then it signals returnBackClick followed by the
            // current search toggle state.
            case R.id.iv_back:
                DialogUtils.showDialog(baseActivity, R.string.quit,
                        getString(R.string.whether_or_not_to_withdraw_from), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                screenCallback.returnBackClick();
                                screenCallback.returnIsClick(isChecked);
                            }
                        });
                break;

            // A tap on the outer layout hides the soft keyboard.
            case R.id.ll_new_screen:
                // 收键盘
                InputMethodManager manager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                break;

            // The classify dialog reports the chosen brand back through brandCallback.
            case R.id.btn_classify:// 商品分类
                classifyFragment.show(getFragmentManager(), "kind");
                break;

            // Flips searchMode, isChecked and the icon together, then reloads page 0 so the list
            // matches the new mode.
            case R.id.iv_search_result_new_screen:
                if (isChecked) {
                    searchMode = false;
                    isChecked = false;
                    searchResultIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                    loadingData(0);
                } else {
                    searchMode = true;
                    isChecked = true;
                    searchResultIcon.setImageDrawable(getResources().getDrawable(R.mipmap.search));
                    loadingData(0);
                }
                break;

            // Hands the collected billings or move entries to the host.
            case R.id.tv_finish: // 返回键值
                returnResult();
                break;
            // Requires return permission. The order is switched by reference comparison with
            // salesOrder, and commonType and orderSalesMode flip with it. The reload runs before
            // goodsAdapter.setType, and orderSalesMode affects which warehouse loadingGoodsData
            // picks.
            case R.id.tv_select_order_type:/**切换到退货/订货模式*/
                if (!canReturnOrder) {
                    ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                } else {
                    if (currentOrder == salesOrder) {
                        commonType = 41;
                        currentOrder = returnOrder;
                        orderTypeText.setText("退货");
                        orderSalesMode = 1;
                    } else {
                        commonType = 1;
                        currentOrder = salesOrder;
                        orderTypeText.setText("订货");
                        orderSalesMode = 0;
                    }
                    loadingData(0);//点击切换模式相应的商品列表会发生数据刷新
                    goodsAdapter.setType(commonType);
                }
                break;
            // Confirmation first; resetScreen then clears every picked entry and reloads.
            case R.id.tv_rescreening:
                DialogUtils.showDialog(getActivity(), R.string.delete,
                        getString(R.string.whether_the_reelection), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading();
                                resetScreen();
                            }
                        });
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. searchResultIcon is found before initView sets its image. initView
        // finds the lists, initData builds the adapters, and initEvent attaches the adapters and
        // listeners to them.
        baseActivity = (BaseActivity) getActivity();
        rootView = LayoutInflater.from(baseActivity).inflate(R.layout.fragment_right_screen, container, false);
        searchResultIcon = (ImageView) rootView.findViewById(R.id.iv_search_result_new_screen);
        initView();
        initData();
        initEvent();
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Empty collections and adapters are created here; the top-level category list is filled
        // later by the asynchronous category loads.
        bigCategories = new ArrayList<>();
        subCategories = new ArrayList<>();
        goodsVoList = new ArrayList<>();
        bigCategoryAdapter = new NewScreenFragmentEditAdapter(baseActivity);
        midCategoryAdapter = new NewScreenFragmentEditAdapter(baseActivity);
        goodsAdapter = new GoodsDataListViewAdapter(baseActivity);
        moveGoodsAdapter = new MoveGoodsDataListViewAdapter(baseActivity);

        // 查询参数
        LoadFieldFilterParameterListAsyncTask task = new LoadGoodsFieldFilterParameterListAsyncTask();
        task.setName(null);
        task.setContext(baseActivity);
        List<String> allFieldFilterParamterNameList = task.getFieldFilterParameterNames();
        if (allFieldFilterParamterNameList != null && allFieldFilterParamterNameList.size() > 0) {
            for (String name : allFieldFilterParamterNameList) {
                if (StringUtils.equals("goods_category_name", name)) {
                    loadCategoryParameters(name); // 加载左侧的筛选列表
                }
            }
        }
        // Both objects are needed by initEvent, which runs right after this and registers this
        // fragment on classifyFragment.
        numberKeyboardManager = new NumberKeyboardManager(baseActivity);
        classifyFragment = new OverBrandClassifyFragment();

    }

    /**
     * 初始化搜索框
     */
    private void initEditText() {
        // The search bar and brand button are shown and the order-type button is hidden. The scan
        // icon starts visible and the cancel icon hidden until a keyword exists.
        setViewVisibity(R.id.inc_search, rootView, View.VISIBLE);
        setViewVisibity(R.id.ob_select_order_type, rootView, View.GONE);
        setViewVisibity(R.id.btn_classify, rootView, View.VISIBLE);
        brandButton = (OrderButton) rootView.findViewById(R.id.btn_classify);
        brandButton.setOnClickListener(this);

        searchEditText = (EditText) rootView.findViewById(R.id.et_find);
        cancelIcon = (ImageView) rootView.findViewById(R.id.iv_cancel);
        cancelIcon.setVisibility(View.GONE);
        cancelIcon.setOnClickListener(this);

        scanIcon = (ImageView) rootView.findViewById(R.id.iv_scan);
        scanIcon.setVisibility(View.VISIBLE);
        scanIcon.setOnClickListener(this);
    }

    /**
     * 初始化监听器
     */
    private void initEvent() {
        // Taps on the outer layout reach onClick, which hides the keyboard.
        newScreenLayout.setOnClickListener(this);

        // A Handler created without arguments uses the calling thread's looper, so posted messages
        // run on the UI thread. 101 pushes bigCategories into the top-level adapter; 102 scrolls
        // the goods list back to its first row.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        bigCategoryAdapter.setDatas(bigCategories);
                        break;
                    case 102:
                        smallCategoryList.setSelection(0);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };

        // The adapters from initData are attached here, which is why initData must run first.
        bigCategoryList.setAdapter(bigCategoryAdapter);
        midCategoryList.setAdapter(midCategoryAdapter);

        bigCategoryList.setOnItemClickListener(bigCategoryClickListener);
        midCategoryList.setOnItemClickListener(midCategoryClickListener);
        smallCategoryList.setOnItemClickListener(goodsItemClickListener);
        smallCategoryList.setOnItemLongClickListener(goodsItemLongClickListener);
        smallCategoryList.setOnScrollListener(scrollListener);
        // Typing in the search box is handled by searchWatcher.
        searchEditText.addTextChangedListener(searchWatcher);//文本变化监听

        orderTypeText.setOnClickListener(this);

        // Routes the keyboard helper's results back into this fragment. Batch loads go to
        // loadingAvailablePeriodData, and removal and saving go to removeBilling and setBilling on
        // billingList.
        keyboardUtils = new ScreeningShowKeyboardUtils(new ScreeningShowKeyboardUtils.NumberKeyboardCallback() {
            @Override
            public void loadingAvailablePeriodData(Billing billing, GoodsVo goodsVo) {
                NewScreenFragmentEdit.this.loadingAvailablePeriodData(billing, goodsVo);
            }

            @Override
            public void removeBilling(Billing billing, GoodsVo goodsVo) {
                NewScreenFragmentEdit.this.removeBilling(billing, goodsVo);
            }

            @Override
            public void setBilling(Billing billing, GoodsVo goodsVo) {
                NewScreenFragmentEdit.this.setBilling(billing, goodsVo);
            }
        });
        // Brand picks from the dialog arrive in brandCallback.
        classifyFragment.setCallback(this);

        // The classify window size can only be read after the first layout pass.
        initGlobalLayoutListener();
    }

    /***
     * 注册一个监听器
     */
    private void initGlobalLayoutListener() {
        // 利用ViewTreeObserver在view绘制过程中获取宽高
        screenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself after reading the size, so initWindowSize receives
                // the first measured width and height once.
                int width = screenLayout.getWidth();
                int height = screenLayout.getHeight();
                screenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //传递当前分类筛选选中窗口的宽度和高度
                classifyFragment.initWindowSize(width, height);
            }
        });
    }

    /**
     * 加载当前分类下的品牌并刷新商品列表
     */
    private void loadBrands() {
        // Asks for the brands within the current category filter. If there are none, the brand
        // button is disabled and any brand filter is dropped. Every success reloads page 0; error
        // statuses only show a toast.
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(baseActivity, null,
                true, new FieldFilterParameter[]{classifyParameter});
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult brandResult) {
                if (brandResult != null) {
                    switch (brandResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<String> brandList = brandResult.getGoodsBrands();
                            // Brands exist, so the button is enabled and styled as active again.
                            if (brandList != null && brandList.size() > 0) {
                                brandButton.setEnabled(true);
                                brandButton.setBackgroundResource(R.drawable.btn_common_selector);//设置背景颜色
                                brandButton.setTextColor(baseActivity.getResources().getColor(R.color.main_background));

                            } else {
                                brandButton.setEnabled(false);
                                brandButton.setText("全部");
                                brandButton.setTextColor(baseActivity.getResources().getColor(R.color.common_text_black));
                                brandButton.setBackgroundResource(R.drawable.btn_select_goods_gray);//设置背景颜色
                                brandParameter = null; /* 品牌参数 */

                            }
                            showLoading();
                            loadingData(0);
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLocation("加载失败,请重新同步后重试");
                            break;
                        default:
                            ToastUtils.showLocation("加载失败,请退出后重试");
                            break;
                    }
                } else {
                    ToastUtils.showLocation("加载失败,请重新同步后重试");
                }
            }
        });
        task.execute();
    }


    /**
     * 初始化View
     */
    private void initView() {
        // getArguments must not be null. Its "isChecked" flag sets the initial search mode and
        // icon.
        Bundle bandle = getArguments();

        isChecked = bandle.getBoolean("isChecked");
        if (BooleanUtils.isTrue(isChecked)) {
            searchMode = true;
            isChecked = true;
            searchResultIcon.setImageDrawable(getResources().getDrawable(R.mipmap.search));
        } else {
            searchMode = false;
            isChecked = false;
            searchResultIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
        }
        // screenLayout is measured later by initGlobalLayoutListener. initTitle runs before the
        // search bar and lists are found because it looks up orderTypeText, which setParameters
        // needs.
        newScreenLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_screen); //总布局
        screenLayout = (LinearLayout) rootView.findViewById(R.id.ll_screen);
        searchResultIcon.setOnClickListener(this);
        initTitle();
        initEditText();
        initListViews();
    }

    /**
     * 获取拥有批次的商品列表
     */
    private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goodsVo) {
        // Warehouse for the batch lookup. A cached warehouse wins when the flag is on and the
        // value is non-empty; otherwise, with batches enabled, the last used warehouse is used;
        // otherwise the customer's delivery warehouse. customer must be set.
        String warehouseCode = customer.getDeliveryWarehouse();

        if (BooleanUtils.isTrue(useCachedWarehouse) && StringUtils.isNotEmpty(cachedDeliveryWarehouse)) {
            warehouseCode = cachedDeliveryWarehouse;
        } else {
            if (isPeriodEnabled) {
                warehouseCode = PrincipalUtils.getLastWarehouse(baseActivity);
            }
        }

        LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(baseActivity, 0, null, true,
                goodsVo.getId(), warehouseCode, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (availablePeriods == null) {
                                availablePeriods = new ArrayList<>();
                            }
                            // The field is replaced by the result list. When that list is empty,
                            // one synthetic period holding the goods' total qty is added, so
                            // distributeSaleQty still has a row to assign to.
                            availablePeriods = result.getGoodsStockAvailablePeriod();
                            if (CollectionUtils.isEmpty(availablePeriods)) {
                                GoodsStockAvailablePeriod period = new GoodsStockAvailablePeriod();
                                period.setProductionDate("xxxx-xx-xx");
                                if (goodsVo != null) {
                                    period.setQty(goodsVo.getQty());
                                } else {
                                    period.setQty(BigDecimal.ZERO);
                                }
                                availablePeriods.add(period);
                            }
                            // Splits the billing's quantities across the loaded periods and then
                            // saves or drops the billing.
                            distributeSaleQty(billing, goodsVo);
                            break;
                        default:
                            AsyncTaskUtils.getMessageString(baseActivity, null, R.string.loading_fail);
                            break;
                    }
                }
                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * 初始化标题
     */
    private void initTitle() {
        // orderTypeText is looked up here because setParameters and onClick both use it. The
        // select-all key is hidden.
        orderTypeText = (TextView) rootView.findViewById(R.id.tv_select_order_type); //切换类型
        showBackKey(rootView, this);   // 显示返回键
        showFinishngKey(rootView, this); // 显示完成键
        showResettingKey(rootView, this);  // 重选键
        setViewVisibity(R.id.tv_check_all, rootView, View.GONE); //隐藏全选
    }

    /**
     * 按批次库存分配销售数量
     *
     * @param billing
     * @param goodsVo
     */
    private void distributeSaleQty(Billing billing, GoodsVo goodsVo) {
        // Converts the billing's entered quantities to one total in the smallest unit, then walks
        // availablePeriods in list order, giving each period as much as its stock allows and
        // splitting that back into big, middle and small details stamped with the period's
        // production date. The original details are replaced only for units that received any
        // quantity.
        if (billing != null) {
            if (goodsVo != null) {
                List<OrderDtlVo> mixOrderDtlSmall = new ArrayList<>();
                List<OrderDtlVo> mixOrderDtlCenter = new ArrayList<>();
                List<OrderDtlVo> mixOrderDtlBig = new ArrayList<>();

                OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall();
                OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter();
                OrderDtlVo orderDtlBig = billing.getOrderDtlBig();

                if (CollectionUtils.isNotEmpty(availablePeriods)) {
                    BigDecimal luQty = BigDecimal.ZERO;
                    BigDecimal midQty = BigDecimal.ZERO;
                    if (goodsVo != null) {
                        luQty = goodsVo.getLuQty();
                        midQty = goodsVo.getMidQty();
                    }
                    //总散商品数量
                    BigDecimal totalSmallUnitQty = BigDecimal.ZERO;

                    // Example: luQty 12, midQty 3, entry big 2, center 1, small 4. A
                    // threeUnitSales total is 24 + 3 + 4 = 31. The middle quantity counts only for
                    // threeUnitSales.
                    if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
                        totalSmallUnitQty = orderDtlSmall.getSaleQty();
                    }

                    if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
                        if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            BigDecimal totalCenterUnitQty = NumberUtils.multiply(orderDtlCenter.getSaleQty(), midQty);
                            totalSmallUnitQty = NumberUtils.add(totalSmallUnitQty, totalCenterUnitQty);
                        }
                    }

                    // For threeUnitSales and bulkSales, big units are multiplied by luQty. For any
                    // other sale mode the big quantity is added as entered.
                    if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
                        if (goodsVo.getSaleMode() != null && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                            BigDecimal totalBigUnitQty = NumberUtils.multiply(orderDtlBig.getSaleQty(), luQty);
                            totalSmallUnitQty = NumberUtils.add(totalSmallUnitQty, totalBigUnitQty);
                        } else {
                            totalSmallUnitQty = NumberUtils.add(totalSmallUnitQty, orderDtlBig.getSaleQty());
                        }
                    }

                    // The loop visits every period but does nothing once the total reaches zero.
                    // Any quantity beyond the summed period stock is not carried into the new
                    // details.
                    int size = availablePeriods.size();
                    for (int i = 0; i < size; i++) {
                        if (NumberUtils.isNotZero(totalSmallUnitQty)) {
                            // Fresh detail copies are made for each period so each production date
                            // gets its own rows.
                            OrderDtlVo newOrderDtlSmall = OrderUtils.getOrderDtlSmall(orderDtlSmall);
                            OrderDtlVo newOrderDtlCenter = OrderUtils.getOrderDtlCenter(orderDtlCenter);
                            OrderDtlVo newOrderDtlBig = OrderUtils.getOrderDtlBig(orderDtlBig);

                            String productionDate = availablePeriods.get(i).getProductionDate();
                            BigDecimal currentPeriodStock;
                            if (NumberUtils.isNotZero(availablePeriods.get(i).getQty())) {
                                currentPeriodStock = availablePeriods.get(i).getQty();
                            } else {
                                currentPeriodStock = BigDecimal.ZERO;
                            }

                            // The whole remainder fits into this period. Example: total 31, luQty
                            // 12, midQty 3 gives 31 ÷ 12 = 2 remainder 7, then 7 ÷ 3 = 2 remainder
                            // 1, so big 2, middle 2, small 1. The units are re-split this way
                            // whatever mix was originally entered.
                            if (totalSmallUnitQty.compareTo(currentPeriodStock) != 1) {
                                // 如果当前批次的库存量不小于销售量
                                if (goodsVo != null && goodsVo.getSaleMode() != null) {
                                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        if (NumberUtils.isNotZero(luQty)) {
                                            // 除以整商品数量的结果
                                            BigDecimal[] resultModels = totalSmallUnitQty.divideAndRemainder(luQty);
                                            if (NumberUtils.isNotZero(midQty)) {
                                                BigDecimal[] resultFinalModels = resultModels[1].divideAndRemainder(midQty);

                                                //存放分配的数据
                                                newOrderDtlBig.setProductionDate(productionDate);
                                                newOrderDtlCenter.setProductionDate(productionDate);
                                                newOrderDtlSmall.setProductionDate(productionDate);

                                                //存放循环的数据
                                                newOrderDtlBig.setSaleQty(resultModels[0]);
                                                newOrderDtlCenter.setSaleQty(resultFinalModels[0]);
                                                newOrderDtlSmall.setSaleQty(resultFinalModels[1]);

                                            } else {
                                                //存放分配的数据
                                                newOrderDtlBig.setProductionDate(productionDate);
                                                newOrderDtlCenter.setProductionDate(productionDate);
                                                newOrderDtlSmall.setProductionDate(productionDate);

                                                //存放循环的数据
                                                newOrderDtlBig.setSaleQty(resultModels[0]);
                                                newOrderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                newOrderDtlSmall.setSaleQty(resultModels[1]);
                                            }
                                        } else {
                                            newOrderDtlSmall.setProductionDate(productionDate);
                                            newOrderDtlSmall.setSaleQty(totalSmallUnitQty);
                                        }
                                    } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        // Example: total 31 with luQty 12 gives big 2 and small 7.
                                        if (NumberUtils.isNotZero(luQty)) {
                                            //除以整数的结果
                                            BigDecimal[] resultModels = totalSmallUnitQty.divideAndRemainder(luQty);

                                            newOrderDtlBig.setProductionDate(productionDate);
                                            newOrderDtlSmall.setProductionDate(productionDate);

                                            newOrderDtlBig.setSaleQty(resultModels[0]); // 整数
                                            newOrderDtlSmall.setSaleQty(resultModels[1]); // 余数

                                        } else {
                                            newOrderDtlSmall.setProductionDate(productionDate);
                                            newOrderDtlSmall.setSaleQty(totalSmallUnitQty);
                                        }
                                    } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        newOrderDtlBig.setProductionDate(productionDate);
                                        newOrderDtlBig.setSaleQty(totalSmallUnitQty);
                                    } else {
                                        newOrderDtlSmall.setProductionDate(productionDate);
                                        newOrderDtlSmall.setSaleQty(totalSmallUnitQty);
                                    }
                                } else {
                                    newOrderDtlSmall.setProductionDate(productionDate);
                                    newOrderDtlSmall.setSaleQty(totalSmallUnitQty);
                                }
                                // Setting the total to zero makes every later period skip.
                                totalSmallUnitQty = BigDecimal.ZERO;
                            } else {
                                // This period holds less than the remainder, so its whole stock is
                                // taken and split into units.
                                if (goodsVo != null && goodsVo.getSaleMode() != null) {
                                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        if (NumberUtils.isNotZero(luQty)) {
                                            if (NumberUtils.isNotZero(midQty)) {
                                                // Example: stock 20, luQty 12, midQty 3 gives 20 ÷
                                                // 12 = 1 remainder 8, then 8 ÷ 3 = 2 remainder 2, so
                                                // big 1, middle 2, small 2.
                                                if (NumberUtils.isNotZero(currentPeriodStock)) {
                                                    // 除以整商品数量的结果
                                                    BigDecimal[] resultModels = currentPeriodStock.divideAndRemainder(luQty);
                                                    BigDecimal[] resultFinalModels = resultModels[1].divideAndRemainder(midQty);

                                                    //存放分配的数据
                                                    newOrderDtlBig.setProductionDate(productionDate);
                                                    newOrderDtlCenter.setProductionDate(productionDate);
                                                    newOrderDtlSmall.setProductionDate(productionDate);

                                                    //存放循环的数据
                                                    newOrderDtlBig.setSaleQty(resultModels[0]);
                                                    newOrderDtlCenter.setSaleQty(resultFinalModels[0]);
                                                    newOrderDtlSmall.setSaleQty(resultFinalModels[1]);
                                                } else {
                                                    //存放分配的数据
                                                    newOrderDtlBig.setProductionDate(productionDate);
                                                    newOrderDtlCenter.setProductionDate(productionDate);
                                                    newOrderDtlSmall.setProductionDate(productionDate);

                                                    //存放循环的数据
                                                    newOrderDtlBig.setSaleQty(BigDecimal.ZERO);
                                                    newOrderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                    newOrderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(currentPeriodStock)) {
                                                    // 除以整商品数量的结果
                                                    BigDecimal[] resultModels = currentPeriodStock.divideAndRemainder(luQty);

                                                    //存放分配的数据
                                                    newOrderDtlBig.setProductionDate(productionDate);
                                                    newOrderDtlCenter.setProductionDate(productionDate);
                                                    newOrderDtlSmall.setProductionDate(productionDate);

                                                    //存放循环的数据
                                                    newOrderDtlBig.setSaleQty(resultModels[0]);
                                                    newOrderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                    newOrderDtlSmall.setSaleQty(resultModels[1]);
                                                } else {
                                                    //存放分配的数据
                                                    newOrderDtlBig.setProductionDate(productionDate);
                                                    newOrderDtlCenter.setProductionDate(productionDate);
                                                    newOrderDtlSmall.setProductionDate(productionDate);

                                                    //存放循环的数据
                                                    newOrderDtlBig.setSaleQty(BigDecimal.ZERO);
                                                    newOrderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                    newOrderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                                }
                                            }
                                            // 重算出剩余数量
                                            BigDecimal addBack = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(newOrderDtlBig.getSaleQty(), luQty),
                                                            NumberUtils.multiply(newOrderDtlCenter.getSaleQty(), midQty)),
                                                    newOrderDtlSmall.getSaleQty());
                                            // The split quantities are converted back to small
                                            // units and subtracted. For the example, addBack is 12
                                            // + 6 + 2 = 20, so a total of 31 drops to 11 for the
                                            // next period.
                                            totalSmallUnitQty = NumberUtils.subtract(totalSmallUnitQty, addBack);
                                        } else {
                                            // With no luQty the stock is taken as small units
                                            // only.
                                            newOrderDtlSmall.setProductionDate(productionDate);
                                            newOrderDtlSmall.setSaleQty(currentPeriodStock);
                                            totalSmallUnitQty = NumberUtils.subtract(totalSmallUnitQty, newOrderDtlSmall.getSaleQty());
                                        }
                                    } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        if (NumberUtils.isNotZero(luQty)) {
                                            if (NumberUtils.isNotZero(currentPeriodStock)) {
                                                // 除以整商品数量的结果
                                                BigDecimal[] resultModels = currentPeriodStock.divideAndRemainder(luQty);

                                                //存放分配的数据
                                                newOrderDtlBig.setProductionDate(productionDate);
                                                newOrderDtlSmall.setProductionDate(productionDate);

                                                //存放分割后的数据
                                                newOrderDtlBig.setSaleQty(resultModels[0]);
                                                newOrderDtlSmall.setSaleQty(resultModels[1]);
                                            } else {
                                                //存放分配的数据
                                                newOrderDtlBig.setProductionDate(productionDate);
                                                newOrderDtlSmall.setProductionDate(productionDate);

                                                //存放分割后的数据
                                                newOrderDtlBig.setSaleQty(BigDecimal.ZERO);
                                                newOrderDtlSmall.setSaleQty(BigDecimal.ZERO);
                                            }

                                            // Bulk example: stock 20, luQty 12 gives big 1, small
                                            // 8, and addBack 20.
                                            BigDecimal addBack = NumberUtils.add(NumberUtils.multiply(newOrderDtlBig.getSaleQty(), luQty),
                                                    newOrderDtlSmall.getSaleQty());
                                            totalSmallUnitQty = NumberUtils.subtract(totalSmallUnitQty, addBack);
                                        } else {
                                            newOrderDtlSmall.setProductionDate(productionDate);
                                            newOrderDtlSmall.setSaleQty(currentPeriodStock);
                                            totalSmallUnitQty = NumberUtils.subtract(totalSmallUnitQty, newOrderDtlSmall.getSaleQty());
                                        }
                                    } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        // entireSales takes the whole period stock as big units
                                        // and subtracts it directly.
                                        newOrderDtlBig.setProductionDate(productionDate);
                                        newOrderDtlBig.setSaleQty(currentPeriodStock);

                                        totalSmallUnitQty = NumberUtils.subtract(totalSmallUnitQty, newOrderDtlBig.getSaleQty());
                                    } else {
                                        newOrderDtlSmall.setProductionDate(productionDate);
                                        newOrderDtlSmall.setSaleQty(currentPeriodStock);

                                        totalSmallUnitQty = NumberUtils.subtract(totalSmallUnitQty, newOrderDtlSmall.getSaleQty());

                                    }
                                } else {
                                    newOrderDtlSmall.setProductionDate(productionDate);
                                    newOrderDtlSmall.setSaleQty(currentPeriodStock);

                                    totalSmallUnitQty = NumberUtils.subtract(totalSmallUnitQty, newOrderDtlSmall.getSaleQty());
                                }
                            }

                            // Only non-zero rows are kept, so a zero-stock period adds no details.
                            if (newOrderDtlSmall != null && NumberUtils.isNotZero(newOrderDtlSmall.getSaleQty())) {
                                mixOrderDtlSmall.add(newOrderDtlSmall);
                            }

                            if (newOrderDtlCenter != null && NumberUtils.isNotZero(newOrderDtlCenter.getSaleQty())) {
                                mixOrderDtlCenter.add(newOrderDtlCenter);
                            }

                            if (newOrderDtlBig != null && NumberUtils.isNotZero(newOrderDtlBig.getSaleQty())) {
                                mixOrderDtlBig.add(newOrderDtlBig);
                            }
                        }
                    }
                }

                // A unit whose list stayed empty keeps the billing's original details.
                if (CollectionUtils.isNotEmpty(mixOrderDtlSmall)) {
                    billing.setOrderDtlSmall(mixOrderDtlSmall);
                }

                if (CollectionUtils.isNotEmpty(mixOrderDtlCenter)) {
                    billing.setOrderDtlCenter(mixOrderDtlCenter);
                }

                if (CollectionUtils.isNotEmpty(mixOrderDtlBig)) {
                    billing.setOrderDtlBig(mixOrderDtlBig);
                }

                // A billing left with neither details nor gifts is removed; otherwise it replaces
                // any earlier entry through setBilling.
                if (!billing.haveOrderDtl() && !billing.haveGift()) {
                    removeBilling(billing, null);
                } else {
                    setBilling(billing, null);
                }
            }
        }
    }

    /**
     * 展示数字键盘
     */
    private void showKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // Batch entry is offered only when batches are enabled, the goods has an available period,
        // and the current order is a salesOrder. tempIsReturn is set only for an oweGoodsOrder.
        // The keyboard follows the sale mode, and the single keyboard does not take
        // isSmallUnitMode.
        boolean tempHasBatch = false;
        boolean tempIsReturn = false;

        Order.Status status = null;
        if (isPeriodEnabled && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.salesOrder)) {
            tempHasBatch = true;
        }
        if (currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.oweGoodsOrder)) {
            tempIsReturn = true;
        }
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            keyboardUtils.showThreeKeyboard(billing, goodsVo, billing.getCommonType(), isSmallUnitMode, tempHasBatch, tempIsReturn, currentOrder != null ? currentOrder.getStatus() : status);
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            keyboardUtils.showDoubleKeyboard(billing, goodsVo, billing.getCommonType(), isSmallUnitMode, tempHasBatch, tempIsReturn, currentOrder != null ? currentOrder.getStatus() : status);
        } else {
            keyboardUtils.showNumberKeyboard(billing, goodsVo, billing.getCommonType(), tempHasBatch, tempIsReturn, currentOrder != null ? currentOrder.getStatus() : status);
        }
    }

    /**
     * 添加大单位订单详细
     *
     * @param goodsId
     * @return
     */
    private Billing getBillingToBig(String goodsId, Object o) {
        // Returns the existing billing for the goods, matched also on commonType in mixed mode.
        // Otherwise it creates one with a big-unit detail built from a GoodsVo or an
        // OrderStockDtlVo. A new billing is not put into billingList here; it gets there only
        // through setBilling.
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
            if (o instanceof GoodsVo) {
                GoodsVo goods = (GoodsVo) o;
                billing.setOrderDtlBig(goods);
            } else if (o instanceof OrderStockDtlVo) {
                OrderStockDtlVo orderStockDtlVo = (OrderStockDtlVo) o;
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig(orderStockDtlVo));
            }
        }
        return billing;
    }

    /**
     * 添加小单位订单详细
     *
     * @param goodsId
     * @return
     */
    private Billing getBillingToSmall(String goodsId, Object o) {
        // Same as getBillingToBig, but a new billing starts with a small-unit detail.
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
            if (o instanceof GoodsVo) {
                GoodsVo goods = (GoodsVo) o;
                billing.setOrderDtlSmall(goods);
            } else if (o instanceof OrderStockDtlVo) {
                OrderStockDtlVo orderStockDtlVo = (OrderStockDtlVo) o;
                billing.setOrderDtlSmall(OrderUtils.getOrderDtlSmall(orderStockDtlVo));
            }
        }
        return billing;
    }

    /**
     * Keeps one billing per key. Mixed mode matches goods id plus the current commonType field, so
     * a goods can hold one sales and one return entry; other modes match goods id only. Matches
     * are removed and the new billing is appended at the end of the list.
     */
    public void setBilling(Billing billing, GoodsVo goodsVo) {
        if (billingList != null && billingList.size() > 0) {
            Iterator<Billing> iterator = billingList.iterator();
            while (iterator.hasNext()) {
                Billing b = iterator.next();
                if (billingMode.equals("isMixBilling")) {
                    if (StringUtils.equals(b.getGoodsId(), billing.getGoodsId()) && b.getCommonType() == commonType) {
                        iterator.remove();
                    }
                } else {
                    if (StringUtils.equals(b.getGoodsId(), billing.getGoodsId())) {
                        iterator.remove();
                    }
                }
            }
        }
        billingList.add(billing);
        // The goods adapter is refreshed only in normal mode, where it is the visible adapter.
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            goodsAdapter.setmBillings(billingList);
        }
    }

    /**
     * 如果已经存在该商品的订单详细，则根据标识找到唯一的billing
     *
     * @param goodsId
     * @return
     */
    private Billing findBilling(String goodsId) {
        // Uses the same key as setBilling and returns the first match, or null.
        if (billingList != null && billingList.size() > 0) {
            for (Billing billing : billingList) {
                if (billingMode.equals("isMixBilling")) {
                    if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == commonType) {
                        return billing;
                    }
                } else {
                    if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                        return billing;
                    }
                }
            }
        }
        return null;
    }

    /**
     * List.remove compares with equals, and only the first equal entry is removed.
     */
    private void removeBilling(Billing billing, GoodsVo goods) {
        if (billingList != null) {
            billingList.remove(billing);
        }
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            goodsAdapter.setmBillings(billingList);
        }
    }

    /**
     * Keeps one move entry per goods id: same-id entries are removed, then this one is appended
     * and the adapter refreshed.
     */
    private void addMoveOrder(MoveOrder moveOrder) {
        if (moveOrders != null && moveOrders.size() > 0) {
            Iterator<MoveOrder> iterator = moveOrders.iterator();
            while (iterator.hasNext()) {
                MoveOrder m = iterator.next();
                if (StringUtils.equals(m.getGoodsId(), moveOrder.getGoodsId())) {
                    iterator.remove();
                }
            }
        }
        moveOrders.add(moveOrder);
        moveGoodsAdapter.setMoveOrders(moveOrders);
    }

    /**
     * 移除moveOrder
     *
     * @param moveOrder
     */
    private void removeMoveOrder(MoveOrder moveOrder) {
        // The adapter is refreshed even when nothing was removed.
        if (moveOrders != null) {
            moveOrders.remove(moveOrder);
        }
        moveGoodsAdapter.setMoveOrders(moveOrders);
    }

    /**
     * Never returns null. When no entry exists a new empty MoveOrder is returned, and it joins
     * moveOrders only if a keyboard callback passes it to addMoveOrder.
     */
    private MoveOrder findMoveOrder(String goodsId) {
        if (moveOrders != null && moveOrders.size() > 0) {
            for (MoveOrder moveOrder : moveOrders) {
                if (StringUtils.equals(moveOrder.getGoodsId(), goodsId)) {
                    return moveOrder;
                }
            }
        }
        return new MoveOrder();
    }

    /**
     * 加载商品分类左侧的参数
     */
    private void loadCategoryParameters(String name) {
        // Each category parameter becomes a top-level bean at level 0, and its children are loaded
        // by loadCategory. Only the last parameter is flagged with 1, so its callback adds the
        // "all" entry and refreshes the list.
        LoadFieldFilterParameterListAsyncTask task = new LoadGoodsFieldFilterParameterListAsyncTask();

        task.setName(name);
        task.setContext(baseActivity);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<FieldFilterParameter> categoryList = result.getFieldFilterParameters();
                            if (categoryList != null && categoryList.size() > 0) {
                                int mCount = 0;
                                for (FieldFilterParameter parameter : categoryList) {
                                    NewScreenBean bigCategory = new NewScreenBean();
                                    bigCategory.setOriginal_bean(parameter);
                                    bigCategory.setName(parameter.getDisplayName());
                                    bigCategory.setId(parameter.getId());
                                    bigCategory.setDisplay_code(parameter.getDisplayCode());

                                    bigCategory.setClassCode(0);
                                    bigCategory.setIs_selected(false);
                                    // 1 marks the last item in categoryList; all earlier ones pass
                                    // 0.
                                    if (mCount != categoryList.size() - 1) {
                                        loadCategory(bigCategory, parameter.getId(), 0);
                                    } else {
                                        loadCategory(bigCategory, parameter.getId(), 1);
                                    }
                                    mCount++;
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 加载分类数据,判别是否需要加上默认的分类'全部'
     *
     * @param classCode 为1时表示最后一个大类，加入'全部'并刷新列表
     */
    private void loadCategory(final NewScreenBean bigCategory, String parentCategoryId, final int classCode) {
        // Asks for the sub-categories of one top-level category and attaches them. A flag of 1
        // also inserts the "all" entry at the top and triggers the list refresh.
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(baseActivity, parentCategoryId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            FieldFilterParameter filterParameter;
                            List<GoodsCategory> noChild;
                            filterParameter = (FieldFilterParameter) bigCategory.getOriginal_bean();
                            noChild = result.getGoodsCategories();
                            // The result list itself is modified: an "all" child with a null code
                            // is put first and stored as the parameter's child names.
                            if (noChild != null) {
                                GoodsCategory goodsCategory = new GoodsCategory();
                                goodsCategory.setCode(null);
                                goodsCategory.setName("全部");
                                noChild.add(0, goodsCategory);
                                filterParameter.setChildNames(noChild);
                            } else {
                                filterParameter.setChildNames(null);
                            }
                            bigCategory.setOriginal_bean(filterParameter);
                            if (noChild != null) {
                                List<NewScreenBean> childNewScreenBeanList = new ArrayList<>();
                                // Each child bean keeps its parent bean and the GoodsCategory.
                                // midCategoryClickListener later reads the parent's filter through
                                // this link.
                                for (GoodsCategory child : noChild) {
                                    NewScreenBean childNewScreenBean = new NewScreenBean();
                                    childNewScreenBean.setName(child.getName());
                                    childNewScreenBean.setId(child.getId());
                                    childNewScreenBean.setParent_id(bigCategory.getId());
                                    childNewScreenBean.setParent_name(bigCategory.getName());
                                    childNewScreenBean.setClassCode(1);
                                    childNewScreenBean.setFatherBean(bigCategory); /* 设置父分类 */
                                    childNewScreenBean.setOriginal_bean(child);

                                    childNewScreenBeanList.add(childNewScreenBean);
                                }
                                bigCategory.setChildList(childNewScreenBeanList);
                            }
                            bigCategories.add(bigCategory);
                            // Inserts the "all" entry at index 0 and posts message 101 so the
                            // top-level adapter receives bigCategories on the UI thread.
                            if (classCode == 1) {
                                NewScreenBean newScreenBean = new NewScreenBean();
                                newScreenBean.setName(baseActivity.getString(R.string.all));
                                bigCategories.add(0, newScreenBean);
                                mHandler.sendEmptyMessage(101);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showLong("加载失败,请退出重试");
                }
            }
        });
        task.execute();
    }

    /**
     * 加载商品或移库商品
     */
    private void loadingData(int page) {
        // The category filter, when present, always comes first in mParams. Example: category and
        // brand both set give [category, brand]; only brand gives [brand]; neither gives null.
        if (classifyParameter != null && brandParameter != null) {
            mParams = new FieldFilterParameter[]{classifyParameter, brandParameter}; /* 设置品牌查询参数 */
        } else if (classifyParameter != null) {
            mParams = new FieldFilterParameter[]{classifyParameter};
        } else if (brandParameter != null) {
            mParams = new FieldFilterParameter[]{brandParameter};
        } else {
            mParams = null;
        }
        // Only the loader for the active module runs; any other moduleType loads nothing.
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            loadingGoodsData(page);
        } else if (moduleType == Common.MOVE_ORDER_OPERATION) {
            loadMoveGoodsData(page);
        }
    }

    /**
     * 加载商品
     *
     * @param page
     */
    private void loadingGoodsData(final int page) {
        // The comma-separated brand codes become a list filter; an empty string leaves mBrands
        // null.
        String authBrandCodes = PrincipalUtils.getLastBrand(baseActivity);
        List<String> mBrands = null;
        if (StringUtils.isNotEmpty(authBrandCodes)) {
            mBrands = new ArrayList<String>();
            String[] temps = authBrandCodes.split(",");
            if (temps != null && temps.length > 0) {
                for (String code : temps) {
                    mBrands.add(code);
                }
            }
        }

        // Only the first filter of the first parameter is normalised: operator eq, any '%' removed
        // from the value, and field category_code renamed to category_name. The shared parameter
        // object is changed in place, and a parameter named like "all" is skipped.
        if (mParams != null) {
            FieldFilterParameter fieldFilterParameter = mParams[0];
            if (!StringUtils.equals(fieldFilterParameter.getDisplayName(), baseActivity.getString(R.string.all))) {
                FieldFilter fieldFilter = fieldFilterParameter.getFieldFilters()[0];

                fieldFilter.setOperator(FieldFilter.Operator.eq);

                String value = (String) fieldFilter.getValue();
                if (StringUtils.isNotEmpty(value)) {
                    // 去掉value中的‘%’符号
                    if (value.indexOf("%") != -1) {
                        value = value.replaceAll("%", "");
                    }
                    fieldFilterParameter.getFieldFilters()[0].setValue(value);
                }

                String field = fieldFilterParameter.getFieldFilters()[0].getField();
                if (StringUtils.isNotEmpty(field) && StringUtils.equals(field, "category_code")) {
                    fieldFilterParameter.getFieldFilters()[0].setField("category_name");
                }
            }
        }
        // Picks the delivery warehouse. A returnOrder in return mode (orderSalesMode 1) with a
        // default return warehouse and no batches uses that warehouse. A salesOrder in sales mode
        // (0) under the same conditions uses the temporary warehouse when it and the last
        // warehouse are both set, else the customer's warehouse. Everything else, including the
        // starting mode -1, uses defaultWarehouse.
        defaultReturnWarehouse = SharedPreferencesUtils.getString(getActivity(), "user", "default_return_warehouse", "");
        temporaryWarehouse = SharedPreferencesUtils.getString(getActivity(), "user", "temporary_delivery_warehouse", "");
        if (currentOrder.getType() == Order.Type.returnOrder && StringUtils.isNotEmpty(defaultReturnWarehouse) && BooleanUtils.isFalse(isPeriodEnabled) && orderSalesMode == 1) {
            currentOrder.setDeliveryWarehouse(defaultReturnWarehouse);
        } else if (currentOrder.getType() == Order.Type.salesOrder && StringUtils.isNotEmpty(defaultReturnWarehouse) && BooleanUtils.isFalse(isPeriodEnabled) && orderSalesMode == 0) {
            if (StringUtils.isNotEmpty(temporaryWarehouse) && BooleanUtils.isTrue(StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity())))) {
                currentOrder.setDeliveryWarehouse(temporaryWarehouse);
            } else {
                currentOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        } else {
            currentOrder.setDeliveryWarehouse(defaultWarehouse);
        }
        // The chosen warehouse is saved to preferences after each decision.
        SharedPreferencesUtils.putString(getActivity(), "temporary_commodity", "temporary_commodity", currentOrder.getDeliveryWarehouse());

        // The preference is read again on every load. When it is false, only in-stock goods are
        // requested, whatever goodsSelectType says.
        isClassificationChoose = SharedPreferencesUtils.getBoolean(baseActivity, "user", "isClassificationChoose", true);
        LoadGoodsListAsyncTask task;

        if (isClassificationChoose) {
            task = new LoadGoodsListAsyncTask(baseActivity, page, mBrands, goodsCode,
                    currentOrder.getDeliveryWarehouse(), goodsSelectType, mKeyword, searchMode, mParams, sortOrders);
        } else {
            task = new LoadGoodsListAsyncTask(baseActivity, page, mBrands, goodsCode, currentOrder.getDeliveryWarehouse(),
                    GoodsSelectType.inStock, mKeyword, searchMode, mParams, sortOrders);
        }

        // The third argument is true unless goodsSelectType is history.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(baseActivity, page, (goodsSelectType != GoodsSelectType.history)) {

            @Override
            public void callback(List<GoodsVo> list, int n) {
                // Goods with a package promotion are removed before display.
                if (CollectionUtils.isNotEmpty(list)) {
                    Iterator<GoodsVo> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        GoodsVo goods = iterator.next();
                        if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                            iterator.remove();
                        }
                    }
                }

                // Pages 0 and -1 replace the list, set pageNo to 1 and scroll to the top. Other
                // pages append, and pageNo advances by the callback's n.
                if (page == 0 || page == -1) {// 如果是第一次加载和搜索 直接显示最新的结果
                    goodsAdapter.setDatas(list);
                    pageNo = 1;
                    //滑动条部件移动到最开始位置
                    mHandler.sendEmptyMessage(102);
                } else {
                    goodsAdapter.addDatas(list);
                    pageNo += n;
                }
                dismissLoading();
            }

            @Override
            public void loadError(String strError) {
                ToastUtils.showLocation("加载失败");
                dismissLoading();
            }
        });
        task.execute();
    }

    private void loadMoveGoodsData(final int page) {
        // Move loader. It builds the same brand and filter inputs as loadingGoodsData but queries
        // move goods between fromWarehouse and toWarehouse.
        String authBrandCodes = PrincipalUtils.getLastBrand(baseActivity);
        List<String> mBrands = null;
        if (StringUtils.isNotEmpty(authBrandCodes)) {
            mBrands = new ArrayList<String>();
            String[] temps = authBrandCodes.split(",");
            if (temps != null && temps.length > 0) {
                for (String code : temps) {
                    mBrands.add(code);
                }
            }
        }

        // Same in-place normalisation of the first filter as in loadingGoodsData.
        if (mParams != null) {
            FieldFilterParameter fieldFilterParameter = mParams[0];

            if (!StringUtils.equals(fieldFilterParameter.getDisplayName(), baseActivity.getString(R.string.all))) {
                FieldFilter fieldFilter = fieldFilterParameter.getFieldFilters()[0];

                fieldFilter.setOperator(FieldFilter.Operator.eq);

                String value = (String) fieldFilter.getValue();
                if (StringUtils.isNotEmpty(value)) {
                    // 去掉value中的‘%’符号
                    if (value.indexOf("%") != -1) {
                        value = value.replaceAll("%", "");
                    }
                    fieldFilterParameter.getFieldFilters()[0].setValue(value);
                }

                String field = fieldFilterParameter.getFieldFilters()[0].getField();
                if (StringUtils.isNotEmpty(field) && StringUtils.equals(field, "category_code")) {
                    fieldFilterParameter.getFieldFilters()[0].setField("category_name");
                }
            }
        }

        boolean mgmtApp = PrincipalUtils.isLoginAuthorizationIn(baseActivity, LoginAuthorization.mgmtApp);

        // isReturn is unboxed here; a return move sends "0" in place of defaultType.
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(baseActivity, page, mgmtApp, mBrands, goodsMoveSelectType,
                isReturn ? "0" : defaultType, isReturn, fromWarehouse, toWarehouse, mKeyword, mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(baseActivity, page) {

            @Override
            public void callback(List<GoodsVoForMove> list, int n) {
                if (CollectionUtils.isNotEmpty(list)) {
                    Iterator<GoodsVoForMove> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        GoodsVoForMove goods = iterator.next();
                        if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                            iterator.remove();
                        }
                    }
                }

                // Only page 0 replaces the list here. Later pages append and move pageNo forward
                // by n.
                if (page == 0) {// 如果是第一次加载 直接显示最新的结果
                    moveGoodsAdapter.setDatas(list);
                    pageNo = 1;

                    // 滚动条回到顶部
                    mHandler.sendEmptyMessage(102);
                } else {
                    moveGoodsAdapter.addDatas(list);
                    pageNo += n;
                }
                if (CollectionUtils.isNotEmpty(list)) {
                }
                dismissLoading();
            }

            // Only shows the error text; the loading indicator is not dismissed on this path.
            @Override
            public void loadError(String strError) {
                ToastUtils.showLong(strError);
            }
        });
        task.execute();
    }

    /**
     * 初始化ListView
     */
    private void initListViews() {
        // The third list holds goods rows: execute sets the goods or move adapter on it, not a
        // category adapter.
        bigCategoryList = (ListView) rootView.findViewById(R.id.lv_dalei);
        midCategoryList = (ListView) rootView.findViewById(R.id.lv_zhonglei);
        smallCategoryList = (ListView) rootView.findViewById(R.id.lv_xiaolei);
    }

    /**
     * 回调列表数据
     */
    private void returnResult() {
        // Normal mode sends the search toggle, the stored mixed-update flag, and then the billing
        // list, or null when it is empty. The single and mixed branches send the same thing, and
        // any other billingMode sends no list.
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            screenCallback.returnIsClick(isChecked);
            isMixUpdate = SharedPreferencesUtils.getBoolean(getActivity(), "user", 
            		"is_mix_updata", false);
            screenCallback.returnIsUnite(isMixUpdate);
            if (billingMode.equals("isSingleBilling")) {
                if (billingList != null && billingList.size() > 0) {
                    screenCallback.returnSpecialList(billingList, null);
                } else {
                    screenCallback.returnSpecialList(null, null);
                }
            } else if (billingMode.equals("isMixBilling")) {
                if (billingList != null && billingList.size() > 0) {
                    screenCallback.returnSpecialList(billingList, null);
                } else {
                    screenCallback.returnSpecialList(null, null);
                }
            }
        } else if (moduleType == Common.MOVE_ORDER_OPERATION) {
            // Move mode sends moveOrders, or null when it is empty.
            if (moveOrders != null && moveOrders.size() > 0) {
                screenCallback.returnScreenResult(moveOrders);
            } else {
                screenCallback.returnScreenResult(null);
            }
        }

    }

    /**
     * 重选按钮
     */
    private void resetScreen() {
        // Index -1 removes the highlight from both category lists, and the sub-category list is
        // emptied. classifyParameter and brandParameter are not touched, so the reload still
        // applies them.
        bigCategoryAdapter.selectedIndex = -1;
        bigCategoryAdapter.notifyDataSetInvalidated();
        bigCategoryList.setSelection(0);

        midCategoryAdapter.selectedIndex = -1;
        midCategoryAdapter.setDatas(null);

        // Clears every selection and entered quantity for the active module, in the adapters and
        // in billingList or moveOrders.
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            goodsAdapter.setSelectedGoodsList(null);
            goodsAdapter.setSelectedGoodsIdList(null);
            goodsAdapter.setmBillings(null);
            billingList.clear();

        } else if (moduleType == Common.MOVE_ORDER_OPERATION) {
            moveOrders.clear();
            moveGoodsAdapter.setSelectedDatas(null);
            moveGoodsAdapter.setSelectedDatasIdList(null);
            moveGoodsAdapter.setMoveOrders(null);
        }
        // Same pattern as execute: load directly when the search box is empty, otherwise clear it
        // and let searchWatcher reload.
        if (StringUtils.isEmpty(searchEditText.getText())) {
            loadingData(0);
        } else {
            searchEditText.setText("");
        }
    }


    /**********************以下内容皆为回调*********************************/

    /**
     * 各条目点击事件Listener：一级分类，二类分类，货单显示
     */
    private AdapterView.OnItemClickListener bigCategoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Picking a top-level item clears any sub-category highlight.
            bigCategoryAdapter.selectedIndex = position;
            midCategoryAdapter.selectedIndex = -1;
            NewScreenBean bean = (NewScreenBean) bigCategoryAdapter.getItem(position);
            // A real category shows its children and reconfigures its own filter: value = its
            // code, operator eq, isAnd null, field category_name. loadBrands then reloads the
            // goods list. The "all" entry instead drops the category filter, reloads directly and
            // resets the brand button.
            if (bean != null && !StringUtils.equals(bean.getName(), baseActivity.getString(R.string.all))) {
                List<NewScreenBean> childList = bean.getChildList();
                if (childList != null) {
                    midCategoryAdapter.setDatas(childList);
                } else {
                    midCategoryAdapter.setDatas(null);
                }
                FieldFilterParameter filterParameter = (FieldFilterParameter) bean.getOriginal_bean();
                filterParameter.getFieldFilters()[0].setValue(filterParameter.getCode());
                filterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                filterParameter.getFieldFilters()[0].setIsAnd(null);
                filterParameter.getFieldFilters()[0].setField("category_name");
                classifyParameter = filterParameter;
                loadBrands();
            } else if (StringUtils.equals(bean.getName(), baseActivity.getString(R.string.all))) {
                classifyParameter = null;
                midCategoryAdapter.setDatas(null);
                //页面筛选list更新
                loadingData(0);
                brandButton.setEnabled(true);
                brandButton.setBackgroundResource(R.drawable.btn_common_selector);//设置背景颜色
                brandButton.setTextColor(baseActivity.getResources().getColor(R.color.main_background));
                brandButton.setText("品牌");
            }
            // The brand dialog receives the current category so its brand choices follow it, or
            // null for all.
            if (classifyParameter != null) {
                classifyFragment.initParameters(new FieldFilterParameter[]{classifyParameter});
            } else {
                classifyFragment.initParameters(null);
            }

            bigCategoryAdapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener midCategoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The filter edited here is the parent bean's own FieldFilterParameter, so picking a
            // child overwrites the parent's filter value with the child's code. The "all" child
            // writes the parent's code back.
            midCategoryAdapter.selectedIndex = position;
            NewScreenBean clickedBean = (NewScreenBean) midCategoryAdapter.getItem(position);
            if (clickedBean != null) {
                FieldFilterParameter filterParameter = (FieldFilterParameter) clickedBean.getFatherBean().getOriginal_bean();
                if (!StringUtils.equals(clickedBean.getName(), baseActivity.getString(R.string.all))) {
                    GoodsCategory goodsCategory = (GoodsCategory) clickedBean.getOriginal_bean();
                    FieldFilter[] fieldFilters = filterParameter.getFieldFilters();
                    fieldFilters[0].setValue(goodsCategory.getCode());
                    fieldFilters[0].setOperator(FieldFilter.Operator.eq);
                    fieldFilters[0].setIsAnd(null);
                    fieldFilters[0].setField("category_name");
                    filterParameter.setFieldFilters(fieldFilters);
                } else {
                    filterParameter.getFieldFilters()[0].setValue(filterParameter.getCode());
                    filterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    filterParameter.getFieldFilters()[0].setIsAnd(null);
                    filterParameter.getFieldFilters()[0].setField("category_name");
                }
                // classifyParameter is that same parent object. The brand dialog gets it, and
                // loadBrands reloads the list.
                classifyParameter = filterParameter;
                //页面筛选list更新
                classifyFragment.initParameters(new FieldFilterParameter[]{classifyParameter});
                loadBrands();
            }
            midCategoryAdapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener goodsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item's recent discount rate, or the base discount when that is absent or zero,
            // is saved as an int preference before the keyboard opens.
            if (moduleType == Common.NORMAL_ORDER_OPERATION) {
                GoodsVo goods = (GoodsVo) goodsAdapter.getItem(position);
                if (goods.getRecentDiscountRate() != null && NumberUtils.isNotZero(goods.getRecentDiscountRate())) {
                    SharedPreferencesUtils.putInt(getActivity(), "num", "discount", goods.getRecentDiscountRate().intValue());
                } else {
                    SharedPreferencesUtils.putInt(getActivity(), "num", "discount", discountBase.intValue());
                }
                // threeUnitSales and entireSales goods start from a big-unit billing; other modes
                // start small. commonType is written onto the billing each time, so an existing
                // billing takes the current order type.
                if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    Billing billing = getBillingToBig(goods.getId(), goods);
                    billing.setCommonType(commonType);
                    showKeyboard(billing, goods);
                } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    Billing billing = getBillingToBig(goods.getId(), goods);
                    billing.setCommonType(commonType);
                    showKeyboard(billing, goods);
                } else {
                    Billing billing = getBillingToSmall(goods.getId(), goods);
                    billing.setCommonType(commonType);
                    showKeyboard(billing, goods);
                }
            } else if (moduleType == Common.MOVE_ORDER_OPERATION) {
                // findMoveOrder never returns null, so a keyboard always opens; the keyboard is
                // chosen by sale mode.
                GoodsVoForMove goods = moveGoodsAdapter.getItem(position);
                MoveOrder moveOrder = findMoveOrder(goods.getGoodsId());
                if (moveOrder != null) {
                    if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        showThreeKeyboardForMove(moveOrder, goods);
                    } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        showDoubleKeyboardForMove(moveOrder, goods);
                    } else {
                        showMoveNumberKeyboard(moveOrder, goods);
                    }
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener goodsItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // A long press removes the goods' entry. Returning true consumes the event, so no
            // click follows.
            if (moduleType == Common.NORMAL_ORDER_OPERATION) {
                GoodsVo goods = (GoodsVo) goodsAdapter.getItem(position);
                Billing billing = findBilling(goods.getId());
                if (billing != null) {
                    removeBilling(billing, goods);
                }
            } else if (moduleType == Common.MOVE_ORDER_OPERATION) {
                GoodsVoForMove goods = moveGoodsAdapter.getItem(position);
                MoveOrder moveOrder = findMoveOrder(goods.getGoodsId());
                if (moveOrder != null) {
                    removeMoveOrder(moveOrder);
                }
            }
            return true;
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops with the last row visible, the next page is requested. Example:
            // 20 rows and last visible position 19 loads page pageNo.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadingData(pageNo);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * 搜索文本框监听
     */
    private SearchKeyWordListener searchWatcher = new SearchKeyWordListener(YkxApplication.getContext()) {
        @Override
        public void searchKeyWord(String keyword) {
            // A non-empty keyword is stored and shows the cancel icon in place of scan; an empty
            // one clears mKeyword. Either way the list reloads from page 0.
            if (StringUtils.isNotEmpty(keyword) && keyword.length() > 0) {
                mKeyword = keyword;
                cancelIcon.setVisibility(View.VISIBLE);
                scanIcon.setVisibility(View.GONE);
            } else {
                mKeyword = null;
                cancelIcon.setVisibility(View.GONE);
                scanIcon.setVisibility(View.VISIBLE);
            }
            loadingData(0);
        }
    };
}
