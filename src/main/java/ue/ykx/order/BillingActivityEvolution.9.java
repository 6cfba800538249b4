package ue.ykx.order;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import java.util.Arrays;
import java.util.Map;
import org.apache.commons.lang3.ArrayUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    /**
     * 侧边选择栏
     */
    public DrawerLayout mDrawerLayout;
    /**
     * 筛选栏（编辑形式）
     */
    private NewScreenFragmentEdit editFragment;
    /**
     * 筛选栏（冒号形式）
     */
    private NewScreenFragmentColon colonFragment;
    /**
     * 购物车
     */
    private ShoppingCartFragment cartFragment;
    private FragmentManager fragmentManager;
    /**
     * 列表
     */
    private PullToRefreshSwipeMenuListView listView;
    private ImageView cartIcon, cartIcon2;
    private TextView countBadge, priceView, allText;
    private TextView goodsQty;
    private TextView countText, summaryText, amountText;
    private View addOrderLayout;
    private View headerView;
    private View bottomView;
    /**
     * 当前商品筛选类型
     */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * 开单类型
     */
    private OrderButton orderTypeButton;
    private TextView deliveryView, discountView;
    /**
     * 订单
     */
    private OrderVo order;
    /**
     * 可选的商品筛选类型
     */
    private GoodsSelectType[] goodsSelectTypes;
    /**
     * 排序规则
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    /**
     * 是否为混合订单
     */
    private boolean isMixBilling = false;
    /**
     * fragment是否选择已盘点
     */
    protected boolean checked = false;
    /**
     * 开单模式
     */
    private int saleMode2 = 0;
    /**
     * 空异常数据icon
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * 屏幕管理
     */
    private ScreenManager screenManager;

    /**
     * 数字键盘控制类
     */
    private NumberKeyboardManager numberKeyboardManager;

    private Map<Setting.Code, Setting> settings;


    /**
     * 初始化默认选中的商品筛选类型
     */
    private void initOrderButton(boolean visitType) {
        // In visit mode the in-stock tab opens when saleMode2 is not 1 and a last warehouse
        // exists; otherwise the history tab opens.
        if (visitType) {
            boolean needTruck;
            if (order == null) {
                needTruck = saleMode2 != 1 && hasLastWarehouse();
            } else {
                needTruck = saleMode2 != 1 && hasLastWarehouse();
            }
            if (needTruck) {
                deliveryView = (TextView) findViewById(R.id.tv_in_stock);
                goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                        LoadGoodsListAsyncTask.createDateAscOrders);
                goodsSelectType = GoodsSelectType.inStock;
            } else {
                deliveryView = (TextView) findViewById(R.id.tv_usually_orders);
                // The history tab uses no field ordering, unlike every other tab choice here.
                goodsOrders = null;
                goodsSelectType = GoodsSelectType.history;
            }
        } else {
            // A null or empty list of allowed types falls back to the all tab.
            if (goodsSelectTypes == null || goodsSelectTypes.length < 1) {
                deliveryView = (TextView) findViewById(R.id.tv_all);
                goodsSelectType = GoodsSelectType.all;
            } else {
                // Truck sales prefer the in-stock tab over all; other sales prefer all first.
                // Either way the fallback order is promotion, checked, then recommend.
                if (isTruckSale()) {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        deliveryView = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        deliveryView = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        deliveryView = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        deliveryView = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        deliveryView = (TextView) findViewById(R.id.tv_recommend);
                        goodsSelectType = GoodsSelectType.recommend;
                    }

                } else {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        deliveryView = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        deliveryView = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        deliveryView = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        deliveryView = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        deliveryView = (TextView) findViewById(R.id.tv_recommend);
                        goodsSelectType = GoodsSelectType.recommend;
                    }
                }
            }
            // Outside visit mode the ordering is always reset to code ascending, then create date
            // ascending.
            goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                    LoadGoodsListAsyncTask.createDateAscOrders);
        }
        // If none of the five types is in the list, deliveryView and goodsSelectType keep their
        // earlier values and that view is selected.
        selectTab(deliveryView);
    }

    private void initView() {
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        // Locked closed so a swipe gesture does not open the filter drawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();
        initTextViews();
        initImageViews();
        initBillingAdapter();
        initListView();
        initEditText();
        initClick();
        refreshTitle();
        refreshOrderLayouts();
        refreshStatusBar();
        // This wraps listView, so it must come after initListView has assigned it.
        loadErrorManager = new LoadErrorViewManager(BillingActivityEvolution.this, listView);
        initFragments();
        allText = (TextView) findViewById(R.id.tv_all);
        orderTypeButton = (OrderButton) findViewById(R.id.ob_select_order_type);

        //如果是混合订单，需要显示开单按键
        if (isMixBilling) {
            orderTypeButton.setVisibility(View.VISIBLE);
            if (order != null && order.getType() != null) {
                orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(order.getType()));
                // Return and owe-goods orders get a red button; every other known type gets green.
                if (order.getType().equals(Order.Type.returnOrder) || order.getType().equals(Order.Type.oweGoodsOrder)) {
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                } else {
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                }
            } else {
                // Mixed billing without an order or order type shows the generic order label.
                orderTypeButton.setText(R.string.order);
            }
        } else {
            orderTypeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化TextView
     */
    private void initTextViews() {
        priceView = (TextView) findViewById(R.id.txt_title_small);
        priceView.setVisibility(View.VISIBLE);
        countBadge = (TextView) findViewById(R.id.txt_set_entry_num0);
        countText = (TextView) findViewById(R.id.txt_set_entry_num);
        summaryText = (TextView) findViewById(R.id.txt_total);
        amountText = (TextView) findViewById(R.id.txt_amount);
        // This is the same view id as the checked tab chosen in initOrderButton.
        goodsQty = (TextView) findViewById(R.id.tv_yet_record);
        discountView = (TextView) findViewById(R.id.txt_discount);
    }

    /**
     * 初始化ImageView
     */
    private void initImageViews() {
        headerView = findViewById(R.id.iv_order_stock);
        addOrderLayout = findViewById(R.id.tv_finish);
        bottomView = findViewById(R.id.tv_temporary);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        cartIcon2 = (ImageView) findViewById(R.id.iv_search_result);

    }

    /**
     * 初始化侧边筛选栏
     */
    private void initFragments() {
        editFragment = new NewScreenFragmentEdit();
        Bundle args = new Bundle();
        // Both filter fragments read checked only once, when they are created, so later changes to
        // checked do not reach them.
        args.putBoolean("isChecked", checked);
        editFragment.setArguments(args);
        // Both fragments go through showRightFragment under distinct tags, so each can be found
        // separately.
        showRightFragment(editFragment, "NEW_SCREEN_FRAGMENT");
        cartFragment = new ShoppingCartFragment();
        colonFragment = new NewScreenFragmentColon();
        Bundle args2 = new Bundle();
        args2.putBoolean("isChecked", checked);
        colonFragment.setArguments(args2);
        showRightFragment(colonFragment, "NEW_SCREEN_FRAGMENT_COLON");
        fragmentManager = getFragmentManager();
    }

    /**
     * 加载用户设置
     */
    private void loadSettings() {
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    // Status 0 means success: the settings are kept and applied. Any other status
                    // goes to the shared message handler.
                    switch (result.getStatus()) {
                        case 0:
                            settings = result.getSettings();
                            applySettings(settings);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6);
                            break;
                    }
                } else {
                    // A null result has no status, so only the fallback load-failure message is
                    // shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.loading_user_fail));
                }
                // The loading indicator is dismissed on every path, including failure.
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }


}
