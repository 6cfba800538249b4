/*
 * Shows a return-analysis report: summary totals at the top and a paged list of rows grouped by
 * one of five dimensions (goods, customer, salesman, department, return reason), sorted by a
 * chosen column and limited to a month range. Every reload goes through loadingData, which builds
 * a LoadReturnReportAsyncTask from the shared fields dimension, fieldFilters and fieldOrders. On
 * success it either replaces or appends adapter rows and refreshes the summary through
 * showSummary. Tab clicks change dimension, order buttons change fieldOrders through switchOrder,
 * and the date dialog changes fieldFilters through applyDateFilter; each of these then reloads
 * from the first page. onCreate must run initViews before the first load, because the load
 * callback uses the adapter, footer and error view that initViews sets up.
 */
package ue.ykx.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadReturnReportAsyncTask;
import ue.core.report.asynctask.result.LoadReturnReportAsyncTaskResult;
import ue.core.report.vo.ReturnReportCountVo;
import ue.core.report.vo.ReturnReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 退货分析模块
 */
public class ReturnedReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each dimension value is passed unchanged to LoadReturnReportAsyncTask; only
     * DIMENSION_SALESTREATREASON also changes how rows render and which order buttons respond in
     * onClick.
     */
    private final String DIMENSION_GOODS = "goods";                     //默认是商品维度即按商品
    private final String DIMENSION_CUSTOMER = "customer";               //按客户
    private final String DIMENSION_SALEMAN = "saleman";                 //按业务员
    private final String DIMENSION_DEPARTMENT = "department";           //按部门
    private final String DIMENSION_SALESTREATREASON = "returnReason";   //按退货原因

    /**
     * Current grouping for requests; the tab clicks in onClick replace it, and it is read both
     * when loading and when the adapter converts each row.
     */
    private String dimension = DIMENSION_GOODS;

    private PullToRefreshSwipeMenuListView listView;
    /**
     * Filled by loadingData: replaced on a first-page load and appended to on later pages.
     */
    private CommonAdapter<ReturnReportVo> adapter;
    private OrderButton customerNameOrderButton;                //按客户名称/姓名排序
    /**
     * Shown after every first-page load and hidden once a later page comes back empty; tapping it
     * requests the page held in pageIndex.
     */
    private View footerView;                                    //底部的加载更多按钮

    //顶部的退货参数显示
    private TextView returnedMoneyText;                         //总退货金额
    private TextView returnedMoneyAppraiseText;                 //总退货金额(考核)
    private TextView shipmentMoneyText;                         //发货金额
    private TextView returnedRateText;                          //退货率
    private TextView returnedNumText;                           //退货次数

    /**
     * Label of the applied range; only showDateRange writes it.
     */
    private TextView dateText;

    private TextView goodsTab;        //顶部默认的商品维度的Tab
    private TextView customerTab;     //按客户维度
    private TextView salesmanTab;     //按业务员维度
    private TextView departmentTab;   //按部门维度
    private TextView returnReasonTab; //按退货原因维度


    private OrderButton returnedMoneyOrderButton;   //退货金额排序
    private OrderButton saleMoneyOrderButton;       //销售额排序
    private OrderButton returnedRateOrderButton;    //退货率排序

    //日期选择框
    private TextView startMonthText;
    /**
     * Bound in showDialog and replaced each time that runs, so the picker callback writes into the
     * labels of the dialog built last.
     */
    private TextView endMonthText;
    private TextView monthOption;          //本月
    private TextView lastMonthOption;      //上个月
    private TextView seasonOption;         //季度
    private TextView yearOption;           //今年
    private TextView lastYearOption;       //上一年
    private TextView confirmButton;        //确认按钮

    /**
     * Next page to request with the footer: set to 1 after a first-page load and incremented after
     * each successful later page, so after two footer taps it is 3.
     */
    private int pageIndex;
    /**
     * Null until the first date choice, so the initial load in onCreate is sent without date
     * filters; afterwards it is the two-element array built by applyDateFilter.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Sort sent with every request; set by initDefaultOrder, switchOrder and the return-reason
     * tab.
     */
    private FieldOrder[] fieldOrders;

    /**
     * Range last applied to the query; presets and the confirm button overwrite it.
     */
    private Date startDate = null;         //开始时间
    private Date endDate = null;           //结束时间

    /**
     * Pending range picked in the dialog's month pickers. It takes effect only when confirm copies
     * it into startDate and endDate, and presets overwrite it as well, so a later confirm keeps
     * the preset range unless a picker changes it.
     */
    private Date selectedStartDate = null; //开始时间
    private Date selectedEndDate = null;   //结束时间

    /**
     * Order button currently showing an arrow; switchOrder turns it off when a different button is
     * chosen.
     */
    private OrderButton selectedOrderButton;
    private String percentSign;            //百分号
    private String currencySymbol;         //人民币符号
    /**
     * Year and zero-based month (Calendar style, 0 is January) of the displayed range;
     * showDateRange keeps them in step with the range, and showDialog and the pickers read them as
     * initial values.
     */
    private int startYear;                 // 起始年
    private int endYear;                   // 终止年
    private int startMonth;                // 起始月
    private int endMonth;                  // 终止月

    // 总退货考核金额，按退货原因维度时用于计算每个item的退货占比
    private BigDecimal appraiseMoney = BigDecimal.ZERO;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Writes the five summary figures from the count object and keeps the appraised return total
     * in appraiseMoney, which the adapter divides by in the return-reason dimension; rows
     * converted after this call use the new total.
     */
    private void showSummary(ReturnReportCountVo returnReportCountVo) {
        //总退货，独立金额
        returnedMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(returnReportCountVo.getMonthReturnMoney()));
        //总退货，考核金额
        returnedMoneyAppraiseText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(returnReportCountVo.getMonthReturnMoneyAppraise()));
        appraiseMoney = returnReportCountVo.getMonthReturnMoneyAppraise();
        //发货金额，独立金额
        shipmentMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(returnReportCountVo.getMonthOrderMoney()));
        //退货率
        returnedRateText.setText(NumberFormatUtils.formatToDecimal(returnReportCountVo.getMonthReturnRate()) + percentSign);
        //退货次数，独立次数
        returnedNumText.setText(NumberFormatUtils.formatToInteger(returnReportCountVo.getMonthReturnNum()));
    }

    /**
     * Maps the pressed button and its checked state to one of six preset orders: checked means
     * descending, unchecked means ascending. An id missing from both switches leaves fieldOrders
     * unchanged. The previously highlighted button is turned off only if it is a different button,
     * so pressing the same one again just swaps its arrow. The list is then reloaded from the
     * first page.
     */
    private void switchOrder(OrderButton currentOrderButton) {
        int icon;
        if (currentOrderButton.isChecked()) {
            icon = R.mipmap.arrow_desc;//降序
            switch (currentOrderButton.getId()) {
                case R.id.ob_returned_money:
                    fieldOrders = LoadReturnReportAsyncTask.returnMoneyDescOrders;
                    break;
                case R.id.ob_returned_pr:
                    fieldOrders = LoadReturnReportAsyncTask.returnRateDescOrders;
                    break;
                case R.id.ob_sale_money:
                    fieldOrders = LoadReturnReportAsyncTask.receivableMoneyDescOrders;
                    break;
            }
        } else {
            icon = R.mipmap.arrow_asc;//升序
            switch (currentOrderButton.getId()) {
                case R.id.ob_returned_money:
                    fieldOrders = LoadReturnReportAsyncTask.returnMoneyAscOrders;
                    break;
                case R.id.ob_returned_pr:
                    fieldOrders = LoadReturnReportAsyncTask.returnRateAscOrders;
                    break;
                case R.id.ob_sale_money:
                    fieldOrders = LoadReturnReportAsyncTask.receivableMoneyAscOrders;
                    break;
            }
        }
        if (selectedOrderButton != null && !selectedOrderButton.equals(currentOrderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        currentOrderButton.orderSelectOn(icon);
        selectedOrderButton = currentOrderButton;
        loadingData(0);
    }

    /**
     * Derives the year and zero-based month of both ends through Calendar, stores them in the four
     * year/month fields and writes the label, adding 1 to each month for display. For example, 1
     * March to 31 May of one year gives start month 2 and end month 4, shown as months 3 to 5; a
     * range inside a single month shows only the start.
     */
    private void showDateRange(Date startDateRanage, Date endDateRange) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startDateRanage.getTime());
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH);

        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTimeInMillis(endDateRange.getTime());
        endYear = endDateCalendar.get(Calendar.YEAR);
        endMonth = endDateCalendar.get(Calendar.MONTH);

        //同年同月只显示一个月份
        if (startYear == endYear && startMonth == endMonth) {
            dateText.setText(
                    startYear + getString(R.string.year) +
                            (startMonth + 1) + getString(R.string.month2));
        } else {
            dateText.setText(
                    startYear + getString(R.string.year) +
                            (startMonth + 1) + getString(R.string.month2) +
                            getString(R.string.to_time) +
                            endYear + getString(R.string.year) +
                            (endMonth + 1) + getString(R.string.month2));
        }
    }

    /**
     * Resets all five tabs to gray text and the normal background first, so only the given tab
     * ends up highlighted.
     */
    private void selectTag(TextView view) {
        goodsTab.setTextColor(getColorValue(R.color.gray_text));
        customerTab.setTextColor(getColorValue(R.color.gray_text));
        salesmanTab.setTextColor(getColorValue(R.color.gray_text));
        departmentTab.setTextColor(getColorValue(R.color.gray_text));
        returnReasonTab.setTextColor(getColorValue(R.color.gray_text));
        goodsTab.setBackgroundResource(R.color.normality_color);
        customerTab.setBackgroundResource(R.color.normality_color);
        salesmanTab.setBackgroundResource(R.color.normality_color);
        departmentTab.setBackgroundResource(R.color.normality_color);
        returnReasonTab.setBackgroundResource(R.color.normality_color);
        view.setTextColor(getColorValue(R.color.num_text));
        view.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Writes both millisecond bounds into the two filter objects held by
     * LoadReturnReportAsyncTask, puts them into a fresh two-element array and reloads from the
     * first page. Because those filter objects are shared through the class, the values set here
     * are what every later request carries until the next call.
     */
    private void applyDateFilter(Date startDate, Date endDate) {
        // 起始日期
        fieldFilters = new FieldFilter[2];
        LoadReturnReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        // 结束日期
        LoadReturnReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        fieldFilters[0] = LoadReturnReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadReturnReportAsyncTask.endDateFieldFilter;
        loadingData(0);
    }

    /**
     * Opens the month picker at the given year and month, and ignores a callback time of 0. The
     * anchor decides which end is set: only the start-month view sets the start, and anything else
     * sets the end. Picking one end fills the other with the current month's bound if it is still
     * null. Nothing is applied to the query until confirm.
     */
    private void showMonthPicker(final View anchor, int initialYear, int initialMonth) {
        DialogUtils.showSelectMonth(this, initialYear, initialMonth, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long time) {
                if (time != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    if (anchor != null && anchor.getId() == R.id.txt_start_month) {
                        startMonthText.setText(
                                year +
                                        getString(R.string.year) +
                                        (month + 1) +
                                        getString(R.string.month2));
                        //根据所选择的开始时间设置Date
                        selectedStartDate = calendar.getTime();

                        //如果结束时间没选择，设置结束时间为本月最后一秒
                        if (selectedEndDate == null) {
                            selectedEndDate = DateUtils.getLastSecondOfThisMonth();
                        }

                    } else {
                        endMonthText.setText(
                                year +
                                        getString(R.string.year) +
                                        (month + 1) +
                                        getString(R.string.month2));
                        //根据所选择的结束月份设置Date，为该月最后一秒
                        Calendar calendar2 = Calendar.getInstance();
                        // If the picker returns the first moment of the month, advancing one month
                        // and stepping back one second gives that month's last second: 1 April
                        // 00:00:00 becomes 1 May 00:00:00 and then 30 April 23:59:59.
                        calendar2.setTimeInMillis(time);
                        calendar2.add(Calendar.MONTH, 1);
                        calendar2.add(Calendar.MILLISECOND, -1000);
                        selectedEndDate = calendar2.getTime();

                        //如果开始时间没选择，设置开始时间为当月1号
                        if (selectedStartDate == null) {
                            selectedStartDate = DateUtils.getFirstSecondOfThisMonth();
                        }
                    }
                }
            }
        });
    }

    /**
     * Registers the activity as click handler for the five tabs, the date icon and the three order
     * buttons; the dialog's views are registered separately in showDialog each time it is built.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_tag0, this);
        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.ob_returned_money, this);
        setViewClickListener(R.id.ob_sale_money, this);
        setViewClickListener(R.id.ob_returned_pr, this);
    }

    /**
     * Needs initAdapter to have run first, since the adapter field is attached here. Pull-down is
     * enabled only from the start, and the footer loads the next page after showing the loading
     * indicator.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_returned_report);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        footerView = View.inflate(this, R.layout.footer_report, null);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadingData(pageIndex);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Order matters: bindViews needs dateText before calling showDateRange, the adapter must exist
     * before initListView attaches it, and the error view manager wraps listView, so it is created
     * last.
     */
    private void initViews() {
        setTitle(R.string.returned);
        currencySymbol = getString(R.string.rmb_tab);
        percentSign = getString(R.string.per_cent);
        // 此处的月份要减1
        startYear = DateUtils.currentYear();
        // Months here are zero-based to match Calendar; bindViews then recomputes all four values
        // from the current month's bounds through showDateRange.
        startMonth = DateUtils.currentMonth() - 1;
        endYear = DateUtils.currentYear();
        endMonth = DateUtils.currentMonth() - 1;
        showBackKey();

        bindViews();

        initAdapter();

        initListView();

        initClick();

        initDefaultOrder();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Looks up the summary, order-button and tab views, shows the current month as the initial
     * range label, and highlights the goods tab to match the default dimension.
     */
    private void bindViews() {
        dateText = (TextView) findViewById(R.id.txt_date);
        showDateRange(DateUtils.getFirstSecondOfThisMonth(), DateUtils.getLastSecondOfThisMonth());
        returnedMoneyText = (TextView) findViewById(R.id.txt_returned_money);
        returnedMoneyAppraiseText = (TextView) findViewById(R.id.txt_returned_money_assess);
        shipmentMoneyText = (TextView) findViewById(R.id.txt_shipment_money);
        returnedRateText = (TextView) findViewById(R.id.txt_returned_pr);
        returnedNumText = (TextView) findViewById(R.id.txt_returned_num);
        customerNameOrderButton = (OrderButton) findViewById(R.id.report_customer_name);
        returnedMoneyOrderButton = (OrderButton) findViewById(R.id.ob_returned_money);
        saleMoneyOrderButton = (OrderButton) findViewById(R.id.ob_sale_money);
        returnedRateOrderButton = (OrderButton) findViewById(R.id.ob_returned_pr);

        goodsTab = (TextView) findViewById(R.id.tv_tag0);
        customerTab = (TextView) findViewById(R.id.tv_tag1);
        salesmanTab = (TextView) findViewById(R.id.tv_tag2);
        departmentTab = (TextView) findViewById(R.id.tv_tag3);
        returnReasonTab = (TextView) findViewById(R.id.tv_tag4);

        // 更改显示的tag
        goodsTab.setTextColor(getColorValue(R.color.num_text));
        goodsTab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Each row shows a name and the return money; the other two columns depend on dimension. For
     * return reasons, the second column is the row's share of appraiseMoney and the third says
     * whether the return is appraised; otherwise they show receivable money and return rate. Rows
     * alternate their background by even and odd position.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<ReturnReportVo>(this, R.layout.item_returned_report) {
            @Override
            public void convert(int position, ViewHolder holder, ReturnReportVo item) {
                holder.setText(R.id.txt_customer_name, item.getName());
                holder.setText(
                        R.id.txt_returned_money,
                        NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getReturnMoney()));
                if (dimension.equals(DIMENSION_SALESTREATREASON)) {
                    // A null flag counts as appraised. The share is return money divided by
                    // appraiseMoney, times 100: a reason with 250 returned out of 1000 appraised
                    // gives 0.25, then 25 with a percent sign.
                    if (item.getCalculateReturnRate() == null || BooleanUtils.isTrue(item.getCalculateReturnRate())) {
                        holder.setText(R.id.txt_sale_money,
                                NumberFormatUtils
                                        .formatToDecimal(
                                                NumberUtils
                                                        .divide(item.getReturnMoney(), appraiseMoney)
                                                        .multiply(BigDecimal.valueOf(100L)))
                                        + percentSign);
                        holder.setText(R.id.txt_returned_pr, "是");
                    } else {
                        //不考核的退货不计算占比
                        holder.setText(R.id.txt_sale_money, " ");
                        holder.setText(R.id.txt_returned_pr, "否");
                    }
                } else {
                    holder.setText(R.id.txt_sale_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getReceivableMoney()));
                    holder.setText(R.id.txt_returned_pr, NumberFormatUtils.formatToDecimal(item.getReturnRate()) + percentSign);
                }
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    /**
     * Sets the starting sort to return money descending, marks that button checked and
     * highlighted, and records it as selectedOrderButton so a later switch can turn it off.
     */
    private void initDefaultOrder() {
        // 默认为退货金额的降序
        fieldOrders = LoadReturnReportAsyncTask.returnMoneyDescOrders;
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_returned_money);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * refreshType 0 is a first-page load that replaces the list; any other value is passed on as
     * the page and appends. The task reads dimension, fieldFilters and fieldOrders as they are at
     * the call. On success the footer and pageIndex are updated, an empty result shows a no-data
     * or no-more-data toast, and the summary is refreshed when present. Failure and null results
     * show the error view with a retry that reloads the first page.
     */
    private void loadingData(final int refreshType) {
        LoadReturnReportAsyncTask loadProductCurrentPriceAsyncTask =
                new LoadReturnReportAsyncTask(this, dimension, refreshType, fieldFilters, fieldOrders);
        loadProductCurrentPriceAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReportAsyncTaskResult>() {
                    @Override
                    public void action(LoadReturnReportAsyncTaskResult result) {
                        if (result != null) {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    List<ReturnReportVo> returnReportVos = result.getReturnReportVos();
                                    ReturnReportCountVo returnReportCountVo = result.getReturnReportCountVo();
                                    if (refreshType == 0) {
                                        pageIndex = 1;
                                        adapter.notifyDataSetChanged(returnReportVos);
                                        footerView.setVisibility(View.VISIBLE);
                                    } else {
                                        pageIndex++;
                                        adapter.addItems(returnReportVos);
                                        // An empty later page hides the footer, since there is
                                        // nothing further to load; the next first-page load shows
                                        // it again.
                                        if (returnReportVos.size() == 0) {
                                            footerView.setVisibility(View.GONE);
                                        }
                                    }
                                    if (CollectionUtils.isEmpty(returnReportVos)) {
                                        if (refreshType == 0) {
                                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReturnedReportActivity.this, result, R.string.no_data));
                                        } else {
                                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReturnedReportActivity.this, result, R.string.no_more_data));
                                        }
                                    }
                                    if (returnReportCountVo != null) {
                                        showSummary(returnReportCountVo);
                                    }
                                    loadErrorViewManager.hide();
                                    break;
                                default:
                                    // Non-success statuses go to AsyncTaskUtils.handleMessage,
                                    // which receives the callback that shows the error view.
                                    AsyncTaskUtils.handleMessage(ReturnedReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String msg) {
                                            showLoadError(msg);
                                        }
                                    });
                                    break;
                            }
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReturnedReportActivity.this, result, R.string.loading_fail));
                            showLoadError(AsyncTaskUtils.getMessageString(ReturnedReportActivity.this, result, R.string.loading_fail));
                        }
                        // Runs after every branch, so neither the pull indicator nor the loading
                        // dialog stays up once a response reaches this callback.
                        listView.onRefreshComplete();
                        dismissLoading();
                    }

                    // Shows the error view over the list; its retry button shows the loading
                    // indicator and reloads the first page with the current settings.
                    private void showLoadError(String msg) {
                        loadErrorViewManager.show(msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                loadingData(0);
                            }
                        });
                    }
                });
        loadProductCurrentPriceAsyncTask.execute();
    }

    // 显示一个对话框，里面包含查询时期的条件
    private Dialog dialog;

    /**
     * Builds a new dialog on every call and rebinds the start/end labels, the five presets and
     * confirm to this activity's onClick, so those fields point at the latest dialog. The labels
     * start from startYear/startMonth and endYear/endMonth, which hold the range last shown, not
     * the pending picks.
     */
    private void showDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Clearing these two flags lets the dialog window take focus and interact with the input
        // method.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 90% of the screen width from ScreenInfo; for example, 1080 pixels gives
        // 972.
        params.width = (int) (ScreenInfo.WIDTH * 0.90);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.item_month_date);
        window.setBackgroundDrawableResource(R.drawable.frame);
        startMonthText = (TextView) window.findViewById(R.id.txt_start_month);
        endMonthText = (TextView) window.findViewById(R.id.txt_end_month);
        startMonthText.setText(
                startYear +
                        getString(R.string.year) +
                        (startMonth + 1) +
                        getString(R.string.month2));
        endMonthText.setText(
                endYear +
                        getString(R.string.year) +
                        (endMonth + 1) +
                        getString(R.string.month2));
        monthOption = (TextView) window.findViewById(R.id.tv_month);
        lastMonthOption = (TextView) window.findViewById(R.id.tv_last_month);
        seasonOption = (TextView) window.findViewById(R.id.tv_season);
        yearOption = (TextView) window.findViewById(R.id.tv_year);
        lastYearOption = (TextView) window.findViewById(R.id.tv_last_year);
        confirmButton = (TextView) window.findViewById(R.id.tv_confirm);
        startMonthText.setOnClickListener(this);
        endMonthText.setOnClickListener(this);
        monthOption.setOnClickListener(this);
        lastMonthOption.setOnClickListener(this);
        seasonOption.setOnClickListener(this);
        yearOption.setOnClickListener(this);
        lastYearOption.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * One handler serves the tabs, the order buttons, the date icon and the views inside the date
     * dialog. Tab clicks change the labels and dimension and reload the first page. Presets and
     * confirm update the range and reload. The dialog cases dismiss through the dialog field,
     * which holds the dialog they belong to.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 按商品
            case R.id.tv_tag0:
                selectTag(goodsTab);
                customerNameOrderButton.setText(R.string.goods_name);
                saleMoneyOrderButton.setText(R.string.sale_money);
                returnedRateOrderButton.setText(R.string.returned_pr);
                dimension = DIMENSION_GOODS;
                loadingData(0);
                break;
            // 按客户
            case R.id.tv_tag1:
                selectTag(customerTab);
                customerNameOrderButton.setText(R.string.customer_name);
                saleMoneyOrderButton.setText(R.string.sale_money);
                returnedRateOrderButton.setText(R.string.returned_pr);
                dimension = DIMENSION_CUSTOMER;
                loadingData(0);
                break;
            // 按业务人员
            case R.id.tv_tag2:
                selectTag(salesmanTab);
                customerNameOrderButton.setText(R.string.shooter);
                saleMoneyOrderButton.setText(R.string.sale_money);
                returnedRateOrderButton.setText(R.string.returned_pr);
                dimension = DIMENSION_SALEMAN;
                loadingData(0);
                break;
            // 按部门
            case R.id.tv_tag3:
                selectTag(departmentTab);
                customerNameOrderButton.setText(R.string.department_name);
                saleMoneyOrderButton.setText(R.string.sale_money);
                returnedRateOrderButton.setText(R.string.returned_pr);
                dimension = DIMENSION_DEPARTMENT;
                loadingData(0);
                break;
            // 按退货原因
            case R.id.tv_tag4:
                selectTag(returnReasonTab);
                // The return-reason tab relabels the two right columns as share and appraisal flag
                // and resets the order to return money descending; presses on those two columns
                // are ignored below while this dimension is active.
                customerNameOrderButton.setText(R.string.return_goods_reason_colon);
                saleMoneyOrderButton.setText(R.string.returned_pr);
                returnedRateOrderButton.setText("是否考核");
                dimension = DIMENSION_SALESTREATREASON;
                fieldOrders = LoadReturnReportAsyncTask.returnMoneyDescOrders;
                loadingData(0);
                break;
            // 开始的月份
            case R.id.txt_start_month:
                showMonthPicker(v, startYear, startMonth);
                break;
            //结束的月份
            case R.id.txt_end_month:
                showMonthPicker(v, endYear, endMonth);
                break;
            // 弹出Dialog
            case R.id.iv_time_select:
                showDialog();
                break;
            case R.id.ob_returned_money:
                switchOrder(returnedMoneyOrderButton);
                break;
            case R.id.ob_sale_money:
                // In the return-reason dimension these two buttons head the share and appraisal
                // columns, so presses are ignored and the order stays as set.
                if (!dimension.equals(DIMENSION_SALESTREATREASON)) {
                    switchOrder(saleMoneyOrderButton);
                }
                break;
            case R.id.ob_returned_pr:
                if (!dimension.equals(DIMENSION_SALESTREATREASON)) {
                    switchOrder(returnedRateOrderButton);
                }
                break;
            // 本月
            case R.id.tv_month:
                // Each preset writes the range to both the applied and the pending fields, so
                // reopening the dialog and confirming keeps it. It then updates the label, reloads
                // and closes the dialog.
                startDate = DateUtils.getFirstSecondOfThisMonth();
                endDate = DateUtils.getLastSecondOfThisMonth();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            // 上个月
            case R.id.tv_last_month:
                startDate = DateUtils.getFirstSecondOfUpMonth();
                endDate = DateUtils.getLastSecondOfUpMonth();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            // 季度
            case R.id.tv_season:
                startDate = DateUtils.getFirstSecondOfThisSeason();
                endDate = DateUtils.getLastSecondOfThisSeason();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            // 今年
            case R.id.tv_year:
                startDate = DateUtils.getFirstSecondOfThisYear();
                endDate = DateUtils.getLastSecondOfThisYear();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            // 上一年
            case R.id.tv_last_year:
                startDate = DateUtils.getFirstSecondOfLastYear();
                endDate = DateUtils.getLastSecondOfLastYear();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            // 确认选择
            case R.id.tv_confirm:
                // Confirm applies the pending picks, filling a missing end with the current
                // month's bound. It then moves the start to the first second of its day and the
                // end to the last second of its day.
                startDate = selectedStartDate;
                endDate = selectedEndDate;

                if (startDate == null) {
                    startDate = DateUtils.getFirstSecondOfThisMonth();
                }

                if (endDate == null) {
                    endDate = DateUtils.getLastSecondOfThisMonth();
                }

                startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
                endDate = DateUtils.getLastSecondOfTheDay(endDate);

                //判断开始日期是否大于结束日期
                if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                    break;
                }

                //先更新文本的，再加载数据
                showDateRange(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Pull-down only ends the refresh animation; it does not reload data.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    listView.onRefreshComplete();
                }
            };

    /**
     * The layout must be set before initViews looks up views. The first load then runs with no
     * date filters and with the default return-money descending order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returned_report);

        initViews();

        showLoading();
        loadingData(0);
    }
}
