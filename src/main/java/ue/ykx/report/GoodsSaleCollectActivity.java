/*
 * Shows a paged, sortable list of goods sold for one salesman or customer over a date range, with
 * total and promotion money at the top. onCreate reads the role, then initView reads the intent
 * extras, builds the filter array mParams and the default sort orders, and starts the first load.
 * Every load runs through loadingData: the search box, the scan result, pull-down, sort buttons
 * and the screen dialog all reload page 0, while pull-up and reaching the last row fetch the next
 * page. The fields keyWord, mParams, orders and pageIndex are shared by these paths and are read
 * afresh each time a task is built, so they must be set before loadingData is called.
 */
package ue.ykx.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadGoodsSaleTotalListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsSaleTotalListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 说明：商品销售汇总信息Activity
 */
public class GoodsSaleCollectActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<SaleGoodsVo> adapter;
    private LoadErrorViewManager loadErrorViewManager;
    private boolean showGoodsFormat;
    private ScreenManager screenManager;
    private TextView smallTitleView;//员工名字
    private EditStatusManager editStatusManager;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;
    private FieldOrder[] orders;
    private String customerId;
    private String customerName;
    private String salesmanId;
    private String selectedSalesmanId;
    private String salesmanName;
    private String keyWord;
    /**
     * Next page to request: set to 1 after page 0 succeeds with rows, and increased by one after
     * each later page that adds rows, so a failed or empty page is asked for again on the next
     * pull-up.
     */
    private int pageIndex;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private TextView totalSaleMoneyView;
    private TextView promotionMoneyView;
    private TextView quantityView;
    private Date startDate;
    private Date endDate;
    /**
     * Filter parameters sent with every load and given to the screen dialog. The first array built
     * holds the enterprise filter, then the start date and end date filters; the start and end
     * entries can be null when a record id is given without both dates.
     */
    private FieldFilterParameter[] mParams;
    /**
     * When this extra is non-empty, the date range comes from the intent dates instead of the
     * current month, and outside the salesman app the list is filtered by customer rather than by
     * salesman.
     */
    private String recordId;
    /**
     * Read in onCreate before initView, which compares it with director to choose the title.
     */
    private EnterpriseUser.Role role;

    /**
     * 当前商品的数量
     */
    int num = 0;

    /**
     * 列表点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Leaves search edit mode before opening the dialog, so the keyboard state does not
            // stay over it.
            editStatusManager.cancelEdit();
            SaleGoodsVo vo = adapter.getItem(position);
            // Only name, spec, code and barcode are copied from the row, so the dialog gets no
            // sale figures.
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setName(vo.getName());
            goodsVo.setSpec(vo.getSpec());
            goodsVo.setCode(vo.getCode());
            goodsVo.setBarcode(vo.getBarcode());
            DialogUtils.showGoodsInfoDialog(GoodsSaleCollectActivity.this, goodsVo);
        }
    };

    /**
     * listView 刷新事件
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down shows the loading view and restarts at page 0, which replaces the adapter
            // contents on success.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up shows no loading view. The same page can also be requested by the last-item
            // listener, and loadingData drops the second request while the first is still running.
            loadingData(pageIndex);
        }
    };

    /**
     * 功能：显示结果toast
     *
     * @param result
     * @param pageIndex
     */
    private void showResultToast(AsyncTaskResult result, int pageIndex) {
        // On page 0, an empty result clears the list so rows from an earlier filter or keyword do
        // not stay on screen. On later pages the loaded rows are kept and only a no-more-data
        // message is shown.
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
            adapter.notifyDataSetChanged(null);
            // The callback calls onRefreshComplete again after this, so calling it here a second
            // time has no further effect on the view.
            pullToRefreshListView.onRefreshComplete();
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    /**
     * 功能：排序方式切换
     *
     * @param orderButton
     */
    private void switchOrder(OrderButton orderButton) {
        int resId;
        // A checked button picks the descending order set and an unchecked one picks the ascending
        // set, matching initDefaultOrder, which marks the money button checked with descending
        // orders. An id outside the three cases leaves orders unchanged.
        if (orderButton.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_sale_money:
                    orders = LoadGoodsSaleTotalListAsyncTask.receivableMoneyDescOrders;
                    break;
                case R.id.ob_returned_money:
                    orders = LoadGoodsSaleTotalListAsyncTask.returnMoneyDescOrders;
                    break;
                case R.id.ob_sale_num:
                    orders = LoadGoodsSaleTotalListAsyncTask.saleQtyDescOrders;
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_sale_money:
                    orders = LoadGoodsSaleTotalListAsyncTask.receivableMoneyAscOrders;
                    break;
                case R.id.ob_returned_money:
                    orders = LoadGoodsSaleTotalListAsyncTask.returnMoneyAscOrders;
                    break;
                case R.id.ob_sale_num:
                    orders = LoadGoodsSaleTotalListAsyncTask.saleQtyAscOrders;
                    break;
            }
        }
        // Clears the arrow on the previously selected button only when a different button is
        // pressed. Pressing the same button again just swaps its arrow icon.
        if (selectedOrderButton == null || !selectedOrderButton.equals(orderButton)) {
            if (selectedOrderButton != null) {
                selectedOrderButton.orderSelectOff();
            }
        }
        orderButton.orderSelectOn(resId);
        selectedOrderButton = orderButton;
        showLoading();
        // A new order changes the row sequence, so the list restarts at page 0 instead of
        // appending.
        loadingData(0);
    }

    private SpannableStringBuilder formatMoney(BigDecimal money) {
        // When the formatted text contains the ten-thousand unit string, only its final character
        // is drawn at the small text size, so that character stands out less than the digits. Text
        // without that string is returned with no span.
        String moneyStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder moneySpannable = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            moneySpannable.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    moneySpannable.length() - 1,
                    moneySpannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return moneySpannable;
    }

    private void updateTotals(CountVo countVo) {
        // A null count, whether from the error paths or a successful result without one, resets
        // both totals to zero with two decimals. Notice that the zero values use the plain group
        // formatter, not formatMoney.
        if (countVo != null) {
            totalSaleMoneyView.setText(formatMoney(countVo.getTotalMoney()));
            promotionMoneyView.setText(formatMoney(countVo.getPromotionMoney()));
        } else {
            totalSaleMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO, 2));
            promotionMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO, 2));
        }
    }

    private void initClick() {
        // All listed views share this activity's onClick. Ids that have no case there fall to the
        // default branch, which acts only on OrderButton views.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_sale_money, this);
        setViewClickListener(R.id.ob_returned_money, this);
        setViewClickListener(R.id.ob_sale_num, this);
    }

    private void initEditText() {
        EditText findEditText = (EditText) findViewById(R.id.et_find);
        // The scan icon is hidden by default in the shared search layout and is only shown here.
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);//显示扫码
        //搜索条件
        findEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                GoodsSaleCollectActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });

        findEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs pullToRefreshListView, so initListView must run before this method.
        editStatusManager = new EditStatusManager(this
                , findEditText
                , pullToRefreshListView
                , true);
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_sale_collect_list);
        // adapter must already exist, so initAdapter runs before this in initView.
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setShowBackTop(true);
        // BOTH enables pull-down refresh at the top and pull-up paging at the bottom.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This fires for the same scroll state as pull-up, which is why loadingData
                // ignores a later page that is already being loaded.
                loadingData(pageIndex);
            }
        });
    }

    private void initView() {
        // Directors get the same title with an extra apartment caption.
        if (role.equals(EnterpriseUser.Role.director)) {
            setTitle(R.string.title_goods_sale_collect, R.string.apartment);
        } else {
            setTitle(R.string.title_goods_sale_collect);
        }
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_sale_collect_list));
        //是否显示规格型号
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this,
                "user",
                "is_show_the_goods_format",
                false);
        customerId = getIntent().getStringExtra("customer_id");
        customerName = getIntent().getStringExtra("customer_name");
        // The extra keys are spelled "saleman_id" and "saleman_name". Senders must use the same
        // keys, or salesman values read as null.
        salesmanId = getIntent().getStringExtra("saleman_id");
        salesmanName = getIntent().getStringExtra("saleman_name");
        startDate = (Date) getIntent().getSerializableExtra("start_date");
        endDate = (Date) getIntent().getSerializableExtra("end_date");
        recordId = getIntent().getStringExtra("id");
        // Starts equal to the intent salesman. The screen callback changes only this copy, so the
        // salesman filter built from salesmanId is not rebuilt.
        selectedSalesmanId = salesmanId;

        //员工名字
        smallTitleView = (TextView) findViewById(R.id.txt_title_small);

        // In the salesman app, or when the type extra is 125, the list is about a customer, so the
        // small title shows the customer name. Otherwise it shows the salesman name.
        // ObjectUtils.toString is used in place of the raw value, so a missing name is never
        // passed straight to setText.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)
                || getIntent().getIntExtra("type", -1) == 125) {
            smallTitleView.setText(ObjectUtils.toString(customerName));
        } else {
            smallTitleView.setText(ObjectUtils.toString(salesmanName));
        }

        //明细合计 --> 实销总金额
        totalSaleMoneyView = (TextView) findViewById(R.id.txt_total_sale_purity_money);

        //特价销售合计
        promotionMoneyView = (TextView) findViewById(R.id.txt_total_specials_sale);

        //数量
        quantityView = (TextView) findViewById(R.id.txt_quantity_commodity_sale);

        // Same test as above: the small title is hidden when the name it would show is empty, so
        // no blank caption takes space.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)
                || getIntent().getIntExtra("type", -1) == 125) {
            if (StringUtils.isNotEmpty(customerName)) {
                smallTitleView.setVisibility(View.VISIBLE);
            } else {
                smallTitleView.setVisibility(View.GONE);
            }
        } else {
            if (StringUtils.isNotEmpty(salesmanName)) {
                smallTitleView.setVisibility(View.VISIBLE);
            } else {
                smallTitleView.setVisibility(View.GONE);
            }

        }
        //定义参数
        initFilterParams();
        //定义适配器
        initAdapter();
        //显示返回键
        showBackKey();
        //初始化排序名称
        initDefaultOrder();
        //初始化列表
        initListView();
        //输入框设置--> 搜索条件
        initEditText();
        //初始化排序按钮
        initOrderLayout();
        //初始化点击事件
        initClick();
        //显示加载动画
        showLoading();
        //加载数据
        loadingData(0);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initAdapter() {
        // Binds one sale row. The spec and the barcode get a "/" prefix so they read as suffixes.
        // For example, name Cola with spec 500ml shows "Cola/500ml" only when showGoodsFormat is
        // true.
        adapter = new CommonAdapter<SaleGoodsVo>(this, R.layout.item_goods_sale_collect) {
            @Override
            public void convert(int position, ViewHolder holder, SaleGoodsVo item) {

                String showSpec = "";
                String barcode = "";

                //规格型号
                if (StringUtils.isNotEmpty(item.getSpec())) {
                    showSpec = "/" + item.getSpec();
                }

                //条码编号
                if (StringUtils.isNotEmpty(item.getBarcode())) {
                    barcode = "/" + item.getBarcode();
                } else if (StringUtils.isNotEmpty(item.getCode())) {
                    barcode = "/" + item.getCode();
                }

                //名称 + 规格型号
                holder.setText(R.id.txt_goods_name_spec, showGoodsFormat ? item.getName() + showSpec : item.getName());

                //条码编号
                holder.setText(R.id.txt_barcode, barcode);

                //实销金额
                holder.setText(R.id.txt_sale_purity_money, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney(), 2));
                //实销数量
                holder.setText(R.id.txt_sale_num, OrderUtils.getOrderQtyThreeUnitText(item.getSaleMode(), item.getSaleQty(), item.getLuUnitQty(), item.getMidUnitQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                //特价销售
                holder.setText(R.id.txt_specials_sale, NumberFormatUtils.formatToGroupDecimal(item.getPromotionMoney(), 2));
                //赠送数量
                holder.setText(R.id.txt_gift_num, OrderUtils.getOrderQtyThreeUnitText(item.getSaleMode(), item.getGiftQty(), item.getLuUnitQty(), item.getMidUnitQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                //退货金额
                holder.setText(R.id.txt_returned_money, NumberFormatUtils.formatToGroupDecimal(item.getReturnMoney(), 2));
                //收补余额
                holder.setText(R.id.txt_allowance_money, NumberFormatUtils.formatToGroupDecimal(item.getAllowancesMoney(), 2));
            }
        };
    }

    private void initDefaultOrder() {
        // The money button starts checked with a descending arrow, so the first tap on it reaches
        // switchOrder with the state it reports after that tap.
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_sale_money);
        orders = LoadGoodsSaleTotalListAsyncTask.receivableMoneyDescOrders;
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * 功能：加载数据
     *
     * @param pageIndex
     */
    private void loadingData(final int pageIndex) {
        // Page 0 always runs, so refresh, search and filter changes are never dropped. A later
        // page is skipped only when that same page is still loading. For example, with pageIndex
        // 3, pull-up and the last-item listener both call with 3, and only the first creates a
        // task.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        // Any new request takes the slot, so a page-0 reload does not block a later page, and a
        // page-0 reply does not clear a later page that is still in flight.
        loadingPage = pageIndex;
        //获取业务员/客户，已售商品
        final LoadGoodsSaleTotalListAsyncTask loadGoodsSaleTotalListAsyncTask
                = new LoadGoodsSaleTotalListAsyncTask(this
                , pageIndex
                , keyWord
                , mParams
                , null
                , orders);
        // The callback reads pageIndex from this call, not the field, so each reply is matched to
        // the page it asked for.
        loadGoodsSaleTotalListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsSaleTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsSaleTotalListAsyncTaskResult result) {
                // Clears the slot only if no other page has taken it since, so the guard keeps
                // protecting a newer request.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {

                        case AsyncTaskResult.SUCCESS:

                            List<SaleGoodsVo> folder = result.getSaleGoodsVos();
                            CountVo countVo = result.getCountVo();
                            //已售商品为空
                            if (CollectionUtils.isEmpty(folder)) {
                                // An empty page leaves pageIndex unchanged, so the same page is
                                // asked for again on the next pull-up.
                                showResultToast(result, pageIndex);
                            } else {
                                if (pageIndex == 0) {
                                    // Page 0 replaces the adapter contents and sets the next page
                                    // to 1. Later pages append rows and advance by one.
                                    adapter.notifyDataSetChanged(folder);
                                    GoodsSaleCollectActivity.this.pageIndex = 1;
                                } else {
                                    adapter.addItems(folder);
                                    GoodsSaleCollectActivity.this.pageIndex++;
                                }

                                //商品数量
                                num = folder.size();
                                //获取商品数量
                                if (num != 0) {
                                    quantityView.setText(String.valueOf(num));
                                } else {
                                    quantityView.setText(String.valueOf(0));
                                }
                            }
                            // Totals come from the count in every successful reply, including
                            // empty ones and later pages.
                            updateTotals(countVo);
                            if (CollectionUtils.isNotEmpty(folder)) {
                                // The error view is hidden only when rows arrived. An empty
                                // success keeps whatever error view is already on screen.
                                loadErrorViewManager.hide();
                            }

                            break;

                        default:
                            // On a failure status the totals are zeroed. The full error view is
                            // shown only for page 0, so a failed later page keeps the rows already
                            // loaded.
                            updateTotals(null);
                            AsyncTaskUtils.handleMessage(
                                    GoodsSaleCollectActivity.this,
                                    result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorString) {
                                            if (pageIndex == 0) {
                                                showLoadError(errorString);
                                            }
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result zeroes the totals, shows the error view for page 0, and always
                    // shows a failure toast, even on later pages.
                    updateTotals(null);
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(GoodsSaleCollectActivity.this,
                                result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsSaleCollectActivity.this,
                            result, R.string.loading_fail));
                }

                // Runs after every outcome, so the pull indicator and loading view never stay up
                // after a reply.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String errorString) {
                // The retry button reloads from page 0, using the current keyword, filters and
                // orders.
                loadErrorViewManager.show(errorString, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadGoodsSaleTotalListAsyncTask.execute();
    }

    /**
     * 功能：初始条件
     */
    private void initFilterParams() {

        // 时间段，按天
        String showDate = null;
        // 时间参数开始
        FieldFilterParameter dateFieldFilterStartParameter = null;
        // 时间参数结束
        FieldFilterParameter dateFieldFilterEndParameter = null;

        // The display text is "start" + the to-string + "end". With a record id it is built only
        // when both intent dates exist; otherwise it covers the first second of this month to now.
        if (StringUtils.isNotEmpty(recordId)) {
            if (startDate != null && endDate != null) {
                showDate = DateFormatUtils.format(startDate) + getContext().getString(R.string.to) + DateFormatUtils.format(endDate);
            }
        } else {
            if (DateUtils.getFirstSecondOfThisMonth().getTime() != 0 && DateUtils.now().getTime() != 0) {
                showDate = DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth().getTime()) + getContext().getString(R.string.to) + DateFormatUtils.format(DateUtils.now().getTime());
            }

        }

        // With a record id but a missing start or end date, both date filters stay null, so the
        // request carries only the enterprise filter and no date range.
        if (StringUtils.isNotEmpty(recordId)) {
            if (startDate != null && endDate != null) {
                // Both date parameters share the group name "time_date" and the same display text.
                // The start bound uses ge and the end bound uses le, so both ends are inclusive.
                dateFieldFilterStartParameter = new FieldFilterParameter(
                        "time_date",
                        "time_datebegin_date",
                        showDate,
                        FieldFilter.ge("startDate", startDate.getTime()));

                // 时间段-按天
                dateFieldFilterEndParameter = new FieldFilterParameter(
                        "time_date",
                        "time_dateend_date",
                        showDate,
                        FieldFilter.le("endDate", endDate.getTime()));
            }
        } else {
            // 时间段-按天
            dateFieldFilterStartParameter = new FieldFilterParameter(
                    "time_date",
                    "time_datebegin_date",
                    showDate,
                    FieldFilter.ge("startDate", DateUtils.getFirstSecondOfThisMonth().getTime()));

            // 时间段-按天
            dateFieldFilterEndParameter = new FieldFilterParameter(
                    "time_date",
                    "time_dateend_date",
                    showDate,
                    FieldFilter.le("endDate", DateUtils.now().getTime()));
        }

        // 客户或业务员过滤条件
        FieldFilterParameter enterpriseFilterParameter = new FieldFilterParameter();

        // Outside the salesman app and without type 125, the filter is by customer when a record
        // id is given and by salesman otherwise. In the salesman app or with type 125 it is always
        // by customer.
        if (!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp) &&
                getIntent().getIntExtra("type", -1) != 125) {
            if (StringUtils.isNotEmpty(recordId)) {
                enterpriseFilterParameter.setDisplayName(customerName);
                enterpriseFilterParameter.setName("customer_name");

                FieldFilter customerFilter = new FieldFilter();//创建该对象
                customerFilter.setValue(customerId);//设置过滤条件值
                customerFilter.setField("customerId");//设置过滤条件名
                customerFilter.setOperator(FieldFilter.Operator.eq);//设置过滤条件关联方式
                customerFilter.setIsSubquery(false);
                enterpriseFilterParameter.setFieldFilters(new FieldFilter[]{customerFilter});
            } else {
                //过滤条件显示
                enterpriseFilterParameter.setDisplayName(salesmanName);
                enterpriseFilterParameter.setName("salesman");
                FieldFilter salesmanFilter = new FieldFilter();//创建该对象
                salesmanFilter.setValue(salesmanId);//设置过滤条件值
                salesmanFilter.setField("salesmanId");//设置过滤条件名
                salesmanFilter.setOperator(FieldFilter.Operator.eq);//设置过滤条件关联方式
                salesmanFilter.setIsSubquery(false);
                enterpriseFilterParameter.setFieldFilters(new FieldFilter[]{salesmanFilter});

            }
        } else {
            enterpriseFilterParameter.setDisplayName(customerName);
            enterpriseFilterParameter.setName("customer_name");

            FieldFilter customerFilter = new FieldFilter();//创建该对象
            customerFilter.setValue(customerId);//设置过滤条件值
            customerFilter.setField("customerId");//设置过滤条件名
            customerFilter.setOperator(FieldFilter.Operator.eq);//设置过滤条件关联方式
            customerFilter.setIsSubquery(false);
            enterpriseFilterParameter.setFieldFilters(new FieldFilter[]{customerFilter});
        }
        // Order is enterprise filter, start date, end date. The screen callback searches by
        // parameter name, not position.
        mParams = new FieldFilterParameter[]{enterpriseFilterParameter, dateFieldFilterStartParameter, dateFieldFilterEndParameter};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only scan results are handled. A cancelled scan leaves the keyword unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Common.SCANNIN_GREQUEST_CODE:
                    keyWord = data.getStringExtra("result");
                    // The keyword field is overwritten even when the scan text is empty, but the
                    // list reloads only for a non-empty result. The search box text is not
                    // updated.
                    if (StringUtils.isNotEmpty(keyWord)) {
                        loadingData(0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 退出编辑模式
        editStatusManager.cancelEdit();

        switch (v.getId()) {
            case R.id.iv_scan:
                cameraPermissions();
                break;

            case R.id.ob_order:
                // Created on first tap because it needs the tapped OrderButton, then reused to
                // toggle the sort panel.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, pullToRefreshListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;

            case R.id.ob_screen:
                // The screen dialog starts from the current mParams and preselects
                // selectedSalesmanId.
                screenManager.show(LoadSaleGoodsListFieldFilterParameterListAsyncTask.class,
                        mParams,
                        selectedSalesmanId,
                        89,
                        new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                // 当使用筛选，判断条件有新的选择再刷新列表。
                                if (result != null) {
                                    // Reloads only when the dialog was not cancelled and the
                                    // chosen parameters differ from the current ones, which avoids
                                    // a needless page-0 request.
                                    if (result.getStatus() != ScreenResult.RESULT_CANCEL && !screenManager.compare(result.getParams(), mParams)) {
                                        mParams = result.getParams();
                                        if (mParams != null && mParams.length != 0) {
                                            //Go through mParams
                                            boolean flag = false;
                                            for (FieldFilterParameter fieldFilterParameter : mParams) {
                                                // The small title follows the last customer or
                                                // salesman parameter found. A salesman parameter
                                                // also updates selectedSalesmanId from the value of
                                                // its first field filter, so reopening the dialog
                                                // preselects that salesman.
                                                if (fieldFilterParameter.getName().equals("customer_name")) {
                                                    flag = true;
                                                    smallTitleView.setText(ObjectUtils.toString(fieldFilterParameter.getDisplayName()));
                                                }

                                                if (fieldFilterParameter.getName().equals("salesman")) {
                                                    flag = true;
                                                    smallTitleView.setText(ObjectUtils.toString(fieldFilterParameter.getDisplayName()));
                                                    if (fieldFilterParameter.getFieldFilters() != null && fieldFilterParameter.getFieldFilters().length > 0) {
                                                        selectedSalesmanId = fieldFilterParameter.getFieldFilters()[0].getValue().toString();
                                                    }

                                                }
                                            }
                                            // No customer or salesman parameter means no party
                                            // filter, so the title reads "all".
                                            if (!flag) {
                                                smallTitleView.setText(R.string.all);
                                            }
                                        } else {
                                            // 默认时间条件：本月开始到现在
                                            String displayDate = null;
                                            // An empty selection is replaced by the default
                                            // month-to-now date range without a customer or
                                            // salesman filter. The array then has two entries
                                            // instead of three.
                                            if (DateUtils.getFirstSecondOfThisMonth().getTime() != 0 && DateUtils.now().getTime() != 0) {
                                                displayDate = DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth().getTime()) + getContext().getString(R.string.to) + DateFormatUtils.format(DateUtils.now().getTime());
                                            }
                                            // 时间段-按天
                                            FieldFilterParameter beginDateFieldFilterParameter = new FieldFilterParameter(
                                                    "time_date",
                                                    "time_datebegin_date",
                                                    displayDate,
                                                    FieldFilter.ge("startDate", DateUtils.getFirstSecondOfThisMonth().getTime()));

                                            // 时间范围结束 按天
                                            FieldFilterParameter endDateFieldFilterParameter = new FieldFilterParameter(
                                                    "time_date",
                                                    "time_dateend_date",
                                                    displayDate,
                                                    FieldFilter.le("endDate", DateUtils.now().getTime()));
                                            mParams = new FieldFilterParameter[]{beginDateFieldFilterParameter, endDateFieldFilterParameter};

                                            smallTitleView.setText(R.string.all);

                                        }
                                        //刷新列表
                                        showLoading();
                                        // Any accepted filter change restarts from page 0 with the
                                        // loading view.
                                        loadingData(0);
                                    }
                                }

                            }
                        });
                break;
            default:
                // The three sort buttons have no case of their own and reach switchOrder through
                // this branch.
                if (v instanceof OrderButton) {
                    switchOrder((OrderButton) v);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_collect_list);
        // role must be set before initView, which compares it to choose the title.
        role = PrincipalUtils.getLastRole(this);
        initView();
    }
}
