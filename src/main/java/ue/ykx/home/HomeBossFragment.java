/*
 * Shows a dashboard of sales, receipts, debts, stock and money figures, and sends taps on each
 * tile to a detailed report screen. It loads a report summary and a notice list asynchronously and
 * renders the summary through refreshView. The role permission codes act as denials: each matching
 * code hides the related tile text and clears a boolean flag. The tap handlers and the horizontal
 * shortcut list read those flags. onCreateView sets the units and runs refreshView on an empty
 * report before it builds the shortcut list, so the flags are settled first. Pull-to-refresh,
 * error-view retries and every activity result rerun the report load.
 */
package ue.ykx.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.asynctask.LoadNoticeListAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Notice;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadReportAsyncTask;
import ue.core.report.asynctask.result.LoadReportAsyncTaskResult;
import ue.core.report.vo.ReportVo;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.adapter.HomeBossAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.message.MessageActivity;
import ue.ykx.message.MessagesActivity;
import ue.ykx.other.goods.CommodityStocksActivity;
import ue.ykx.report.BillingRateActivity;
import ue.ykx.report.BusinessReportActivity;
import ue.ykx.report.CategoryAnalysisClassificationReportActivity;
import ue.ykx.report.CompleteMonthlyActivity;
import ue.ykx.report.CustomerAnalysisActivity;
import ue.ykx.report.FeeReportActivity;
import ue.ykx.report.MonthFinishAndConcurrentComparisonReportActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.ProcurementObjectivesActivity;
import ue.ykx.report.ReceiptReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.ReturnedReportActivity;
import ue.ykx.report.SaleReportActivity;
import ue.ykx.report.SalesJournalActivity;
import ue.ykx.report.StaffAnalysisActivity;
import ue.ykx.report.SumOfMoneyReportActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.HomeBoss;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectBrandsActivity;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.ViewPagerTextUtils;

/**
 * Fragment for the dashboard screen; it is its own click listener for every tile bound in
 * bindClickListeners and for the message icon, and onClick tells them apart by view id.
 */
public class HomeBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private PullToRefreshScrollView refreshScrollView;
    private TextView todayShippedNum, todayShippedMoney, yesterdayShippedNum, yesterdayShippedMoney;
    private TextView todayRecNum, todayRecMoney, prText, billingPrText, overdueReceivableMoney, monthReturnedMoney;
    private TextView nowArrearsMoney, thisQtyMoney, nowSumOfMoney, monthShippedNum, monthShippedMoney, monthRecNum,feeMoney;
    private TextView monthRecMoney, purityProfitsMoney, monthReturnedNum;
    private TextView monthPrText, monthObjectiveMoney, purchasingSchedule, lastYearText, periodShipmentPrText;
    /**
     * Unit strings read from resources in onCreateView; they must be set before the first
     * refreshView, because formatQuantity, formatPercent and formatMoney append or prepend them.
     */
    private String penUnit, rmbSymbol, percentUnit;
    /**
     * Latest report summary. It starts as an empty ReportVo so the first render has an object to
     * read, and each successful load replaces it.
     */
    private ReportVo reportVo;
    private LoadErrorViewManager loadErrorViewManager;
    private View rootView;
    private ImageView messageIcon;
    private TextSwitcher textSwitcher;
    /**
     * Permission entries for the current principal; a code in this list means the matching figure
     * is hidden and its screen is refused.
     */
    private List<RoleAppPermission> roleAppPermissions;
    private SelectCustomerManager customerManager;//客户选择
    private SelectSalesmanManager salesmanManager;//职员选择
    /**
     * Permission flags start true and are only set to false by refreshView, or reset and
     * re-cleared by onHiddenChanged; onClick checks them before opening a report.
     */
    private boolean reportAccountsAllowed = true, reportArrearsAllowed = true, currentMoneyAllowed = true, feeAllowed = true, manageReportAllowed = true;
    /**
     * Display strings built from notices, one per notice, fed to the text switcher; the list is
     * cleared and rebuilt on each showNotices call.
     */
    private List<String> list = new ArrayList<>();
    private List<Notice> notices = new ArrayList<>();
    /**
     * Shortcut entries for the horizontal list, filled once in initHomeBossList; later permission
     * changes do not rebuild it.
     */
    private List<HomeBoss> homeBossItems = new ArrayList<>();
    private boolean workSummaryAllowed = true, todaySaleAllowed = true, targetCompletionAllowed = true, concurrentComparisonAllowed = true;
    private boolean monthSaleAllowed = true, overdueAccountsAllowed = true, receivableTotalAllowed = true, stockAnalysisAllowed = true;
    private boolean feeReportAllowed = true, purchaseRateAllowed = true, categoryAnalysisAllowed = true;
    private boolean brandAnalysisAllowed = true, salesReportAllowed = true, customerAnalysisAllowed = true;
    private boolean customerFeeReportAllowed = true, innerFeeReportAllowed = true, factoryFeeReportAllowed = true, goodsAnalysisAllowed = true, salemanAnalysisAllowed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate with attachToRoot false so the fragment manager attaches the view itself.
        rootView = inflater.inflate(R.layout.fragment_boss_home_new, container, false);
        roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
        // The two pickers are created before initHomeBossList because its item clicks show them.
        customerManager = new SelectCustomerManager(getActivity(), false);
        salesmanManager = new SelectSalesmanManager(getActivity(), false, true);
        // initViews also creates loadErrorViewManager, which both load callbacks use, so it must
        // run before either load starts.
        initViews(rootView);
        showLoading();
        penUnit = getString(R.string.pen);
        rmbSymbol = getString(R.string.rmb_tab);
        percentUnit = getString(R.string.per_cent);
        // An empty report lets refreshView run before any data arrives; that pass mainly applies
        // the permission rules so the flags are set.
        reportVo = new ReportVo();
        refreshView();
        // Must follow refreshView: the shortcut list is filtered by flags that only refreshView
        // clears.
        initHomeBossList(rootView);
        // Report and notice loads run in parallel, and each callback calls dismissLoading when it
        // finishes.
        loadingData();
        loadNoticeListData();
        return rootView;
    }


    /**
     * 根据权限初始化横向报表入口列表
     */
    private void initHomeBossList(View view){
        // Maps each adapter position to a fixed item key, because denied entries are skipped and
        // positions shift. For example, with customer analysis denied the keys are [0,2,3,4,5], so
        // position 1 opens staff analysis (key 2).
        final List<Integer> itemKeys = new ArrayList<>();
        // Each entry is added only when its flag is still true; entry and key are appended
        // together so both lists keep the same order.
        if(BooleanUtils.isTrue(salesReportAllowed)){HomeBoss homeBoss = new HomeBoss("销售日报", R.mipmap.icon_sale_jrounal);homeBossItems.add(homeBoss);itemKeys.add(0);}
        if(BooleanUtils.isTrue(customerAnalysisAllowed)){HomeBoss homeBoss = new HomeBoss("客户分析", R.mipmap.icon_customer_analysis);homeBossItems.add(homeBoss);itemKeys.add(1);}
        if(BooleanUtils.isTrue(salemanAnalysisAllowed)){HomeBoss homeBoss = new HomeBoss("员工分析", R.mipmap.icon_staff);homeBossItems.add(homeBoss);itemKeys.add(2);}
        if(BooleanUtils.isTrue(brandAnalysisAllowed)){HomeBoss homeBoss = new HomeBoss("品牌透视", R.mipmap.icon_brand_perspective);homeBossItems.add(homeBoss);itemKeys.add(3);}
        if(BooleanUtils.isTrue(categoryAnalysisAllowed)){HomeBoss homeBoss = new HomeBoss("品类分析", R.mipmap.icon_category_analysis);homeBossItems.add(homeBoss);itemKeys.add(4);}
        if(BooleanUtils.isTrue(goodsAnalysisAllowed)){HomeBoss homeBoss = new HomeBoss("单品分析", R.mipmap.icon_goods_analysis);homeBossItems.add(homeBoss);itemKeys.add(5);}
        //recyclerView
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.id_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation makes the shortcuts a single scrolling row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        HomeBossAdapter homeBossAdapter = new HomeBossAdapter(homeBossItems);
        recyclerView.setAdapter(homeBossAdapter);
        homeBossAdapter.setOnItemClickListener(new HomeBossAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatches on the stored key rather than the raw position, which is only valid
                // while itemKeys and homeBossItems stay aligned.
                switch (itemKeys.get(position)) {
                    case 0:// 销售日报
                        startActivity(SalesJournalActivity.class);
                        break;
                    case 1://客户分析
                        // Customer analysis needs a chosen customer first; the picker callback
                        // opens the report only when a customer comes back.
                        customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                            @Override
                            public boolean callback(Customer customer) {
                                // A null customer means nothing was picked, so no screen opens;
                                // the callback still returns true either way.
                                if (customer != null){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("CUSTOMER_ID", customer.getId());
                                    bundle.putString("CUSTOMER_NAME", customer.getName());
                                    startActivity(CustomerAnalysisActivity.class, bundle);}
                                return true;
                            }
                        }, null, 130);
                        break;
                    case 2://员工分析
                        // Staff analysis works like customer analysis, with an employee picker
                        // supplying the id and name extras.
                        salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback(){
                            @Override
                            public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                                 // Null means no employee was picked, so the report is not
                                 // started.
                                 if (enterpriseUserVo != null){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("mSalemanId", enterpriseUserVo.getId());
                                    bundle.putString("mSalemanName", enterpriseUserVo.getName());
                                    startActivity(StaffAnalysisActivity.class, bundle);
                                 }
                                return true;
                            }
                        });
                        break;
                    case 3:// 品牌透视
                        startActivity(SelectBrandsActivity.class);
                        break;
                    case 4://品类分析
                        // Category analysis and single-item analysis open the same activity, and
                        // which extra key is present decides the mode; each key carries its own
                        // name as the value.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("category_analysis", "category_analysis");
                        startActivity(CategoryAnalysisClassificationReportActivity.class, bundle);
                        break;
                    case 5: //单品分析
                        // A separate bundle holds the single-item analysis marker, so the extras
                        // hold only that key.
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("goods_analysis", "goods_analysis");
                        startActivity(CategoryAnalysisClassificationReportActivity.class, bundle1);
                        break;
                }
            }
        });
    }


    /**
     * 初始化刷新控件
     */
    private void initRefresh(View view) {
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.layout_psv);
        // Only pulling down from the top triggers a refresh.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Starts the asynchronous report reload and asks the host activity to refresh the
                // message state; the cast assumes the host is MainBossActivity.
                loadingData();
                ((MainBossActivity) getActivity()).loadingMessageState();//获取当前消息状态
                // Called right after starting the load, so the pull indicator closes before the
                // data arrives; the callback fills in the numbers later.
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // Reads from rootView, which onCreateView has assigned by this point; it is the same view
        // that was passed in.
        messageIcon = (ImageView) rootView.findViewById(R.id.iv_msg);
        initTextViews(view);
        // Must follow the lookup of messageIcon, because bindClickListeners registers a listener
        // on it.
        bindClickListeners(view);
        initRefresh(view);
        // Created after initRefresh because the manager takes refreshScrollView, the content it
        // switches with the error view.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, refreshScrollView); //加载失败
    }
    private void bindClickListeners(View view){
        setViewClickListener(R.id.layout_today_sale, view, this);
        setViewClickListener(R.id.layout_today_shipment, view, this);
        setViewClickListener(R.id.layout_today_rec, view, this);
        setViewClickListener(R.id.layout_billing_pr, view, this);
        setViewClickListener(R.id.layout_overdue_receivable, view, this);
        setViewClickListener(R.id.layout_out_of_account_receivable, view, this);
        // Two layouts open the current stock screen; onClick handles both ids in one case.
        setViewClickListener(R.id.layout_this_qty, view, this);
        setViewClickListener(R.id.layout_this_qty1, view, this);
        setViewClickListener(R.id.layout_out_of_now_sum_of_money, view, this);
        setViewClickListener(R.id.layout_monty_pr, view, this);
        setViewClickListener(R.id.layout_month_sale, view, this);
        setViewClickListener(R.id.layout_month_rec, view, this);
        setViewClickListener(R.id.layout_fee, view, this);
        setViewClickListener(R.id.layout_purity_profits, view, this);
        setViewClickListener(R.id.layout_returned, view, this);
        setViewClickListener(R.id.layout_period_shipment, view, this);
        setViewClickListener(R.id.layout_purchasing_schedule, view, this);
        messageIcon.setOnClickListener(this);
    }
    private void initTextViews(View view){
        textSwitcher = (TextSwitcher) view.findViewById(R.id.home_textswitcher);
        todayShippedNum = (TextView) view.findViewById(R.id.txt_today_shipped_num);
        todayShippedMoney = (TextView) view.findViewById(R.id.txt_today_shipped_money);
        yesterdayShippedNum = (TextView) view.findViewById(R.id.txt_yesterday_shipped_num);//昨日
        yesterdayShippedMoney = (TextView) view.findViewById(R.id.txt_yesterday_shipped_money);
        todayRecNum = (TextView) view.findViewById(R.id.txt_today_rec_num);
        todayRecMoney = (TextView) view.findViewById(R.id.txt_today_rec_money);
        prText = (TextView) view.findViewById(R.id.txt_pr);
        billingPrText = (TextView) view.findViewById(R.id.txt_billing_pr);
        overdueReceivableMoney = (TextView) view.findViewById(R.id.txt_overdue_receivable_money);
        nowArrearsMoney = (TextView) view.findViewById(R.id.txt_now_arrears_money);
        thisQtyMoney = (TextView) view.findViewById(R.id.txt_this_qty_money);
        nowSumOfMoney = (TextView) view.findViewById(R.id.txt_now_sum_of_money);
        monthPrText = (TextView) view.findViewById(R.id.txt_monty_pr);
        monthObjectiveMoney = (TextView) view.findViewById(R.id.txt_monty_objective_money);
        monthShippedNum = (TextView) view.findViewById(R.id.txt_month_shipped_num);
        monthShippedMoney = (TextView) view.findViewById(R.id.txt_month_shipped_money);
        monthRecNum = (TextView) view.findViewById(R.id.txt_month_rec_num);
        monthRecMoney = (TextView) view.findViewById(R.id.txt_month_rec_money);
        feeMoney = (TextView) view.findViewById(R.id.txt_fee_money);
        purityProfitsMoney = (TextView) view.findViewById(R.id.txt_purity_profits_money);
        monthReturnedNum = (TextView) view.findViewById(R.id.txt_month_returned_num);
        monthReturnedMoney = (TextView) view.findViewById(R.id.txt_month_returned_money);
        lastYearText = (TextView) view.findViewById(R.id.txt_last_year); //上月应收
        periodShipmentPrText = (TextView) view.findViewById(R.id.txt_period_shipment_pr); //同期出货
        purchasingSchedule = (TextView) view.findViewById(R.id.txt_purchasing_schedule); //采购进度
    }

    /**
     * 格式化数量
     */
    private String formatQuantity(Integer param) {
        // Quantity is formatted as an integer and followed by the count unit from resources.
        return NumberFormatUtils.formatToInteger(param) + penUnit;
    }

    /**
     * 格式化百分比
     */
    private String formatPercent(Object param) {
        // The value is formatted as a decimal number and followed by the percent unit; the caller
        // must already have scaled it to a percentage.
        return NumberFormatUtils.formatToDecimal(param) + percentUnit;
    }

    /**
     * 格式化金额
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        // The smart formatter may shorten large amounts with a unit; when the text contains the
        // ten_thousand string, only the final character is set in the tiny text size.
        String tempStr = rmbSymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spanToken = new SpannableStringBuilder(tempStr);
        if (tempStr.contains(getString(R.string.ten_thousand))) {
            // The span covers the last character alone, from length-1 to length, so the check
            // assumes the unit ends the text.
            spanToken.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_tiny)), spanToken.length() - 1, spanToken.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanToken;
    }

    /**
     * 前空一格 格式化金额
     */
    private SpannableStringBuilder formatMoneyWithLeadingSpace(BigDecimal money) {
        String tempStr = rmbSymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        // Same as formatMoney but with a leading space. The check runs on tempStr and the span
        // indexes spanToken, which still ends on the same final character.
        SpannableStringBuilder spanToken = new SpannableStringBuilder(" " + tempStr);
        if (tempStr.contains(getString(R.string.ten_thousand))) {
            spanToken.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_tiny)), spanToken.length() - 1, spanToken.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanToken;
    }

    /**
     * 设置消息的通知
     */
    private void showNotices() {
        // Guards against a null list, since notices is replaced by whatever the notice task
        // returns.
        if (notices != null) {
            // Notice dates are shown as year-month-day; each entry reads title, date and content
            // joined by single spaces.
            SimpleDateFormat format_noticeDate = new SimpleDateFormat("yyyy-MM-dd");
            list.clear();
            for (int i = 0; i < notices.size(); i++) {
                list.add(notices.get(i).getTitle() + " " + format_noticeDate.format(notices.get(i).getNoticeDate()) + " " + notices.get(i).getContent());
            }
            // Hands the strings to the shared ViewPagerTextUtils instance, which drives the text
            // switcher; onDestroy releases that instance.
            ViewPagerTextUtils.getInstance().setText(getActivity(), textSwitcher, list);
            ViewPagerTextUtils.setOnClickListener(new ViewPagerTextUtils.OnClickListener() {
                @Override
                public void onClick(int position) {
                    list.get(position);
                    // A tap on any notice opens the message list, whatever its position.
                    startActivity(new Intent(getActivity(), MessagesActivity.class));
                }
            });
        }
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // The top-left pair shows today's order count and amount; the fields named yesterday show
        // today's sale-order figures.
        todayShippedNum.setText(formatQuantity(reportVo.getTodayOrderNum()));//今日订单数量
        todayShippedMoney.setText(formatMoney(reportVo.getTodayOrderMoney()));//今日订单金额
        yesterdayShippedNum.setText(formatQuantity(reportVo.getTodaySaleOrderNum()));//出货数量
        yesterdayShippedMoney.setText(formatMoney(reportVo.getTodaySaleOrderMoney()));//出货金额
        // Count and amount each add the regular and pre-receipt values through NumberUtils.add.
        todayRecNum.setText(formatQuantity(NumberUtils.add(reportVo.getTodayReceiptNum(), reportVo.getTodayPreReceiptNum())));//收款数量
        todayRecMoney.setText(formatMoney(NumberUtils.add(reportVo.getTodayReceiptMoney(), reportVo.getTodayPreReceiptMoney())));//收款金额
        // Null counts become 0 before the BigDecimal is built, so a missing value is never
        // unboxed.
        BigDecimal orderCustomerNum = new BigDecimal(reportVo.getOrderCustomerNum() == null ? 0 : reportVo.getOrderCustomerNum());
        BigDecimal visitCustomerNum = new BigDecimal(reportVo.getVisitCustomerNum() == null ? 0 : reportVo.getVisitCustomerNum());
        // Billing rate = ordering customers / visited customers x 100. For example, 3 of 12
        // customers gives 0.25, then 25, shown with the percent unit.
        prText.setText(formatPercent(NumberUtils.multiply(NumberUtils.divide(orderCustomerNum, visitCustomerNum), new BigDecimal(100))));
        // Shown as ordering customers over visited customers, for example 3/12.
        billingPrText.setText(NumberFormatUtils.formatToInteger(reportVo.getOrderCustomerNum()) + "/" + NumberFormatUtils.formatToInteger(reportVo.getVisitCustomerNum()));
        overdueReceivableMoney.setText(formatMoney(reportVo.getOverdueAccountMoney()));//逾期应收
        nowArrearsMoney.setText(formatMoney(reportVo.getTotalDebtMoney()));//目前欠款总计
        thisQtyMoney.setText(formatMoney(reportVo.getStockMoney()));//本期库存
        nowSumOfMoney.setText(formatMoney(reportVo.getAccountBalance()));//目前总金额
        monthPrText.setText(formatPercent(reportVo.getRate()));//本月达成
        // Target and last-month receivable use the leading-space variant, which puts a space
        // before the currency symbol.
        monthObjectiveMoney.setText(formatMoneyWithLeadingSpace(reportVo.getObjective()));//本月目标金额
        monthShippedNum.setText(formatQuantity(reportVo.getMonthOrderNum()));
        monthShippedMoney.setText(formatMoney(reportVo.getMonthOrderMoney()));//本月订单金额
        monthRecNum.setText(formatQuantity(reportVo.getMonthReceiptNum()));
        monthRecMoney.setText(formatMoney(reportVo.getMonthReceiptMoney()));
        feeMoney.setText(formatMoney(reportVo.getMonthFeeMoney()));//本月费用汇总
        purityProfitsMoney.setText(formatMoney(reportVo.getMonthPofit()));//本月经营报告
        monthReturnedNum.setText(formatQuantity(reportVo.getMonthReturnNum()));//本月退货
        monthReturnedMoney.setText(formatMoney(reportVo.getMonthReturnMoney()));//本月退货金额
        purchasingSchedule.setText(formatMoney(reportVo.getMonthPurchaseMoney()));//本月采购进度
        lastYearText.setText(formatMoneyWithLeadingSpace(reportVo.getLmonthReceivableMoney()));//上月应收
        // Same-period comparison: a value of zero or more gets the up icon and num02 color, a
        // negative one the down icon and num03 color. For example, -3.5 shows the down icon and
        // -3.50 with the percent unit, assuming two-decimal formatting.
        if (reportVo.getOverSamePeriod() != null) {//同期出货
            if (reportVo.getOverSamePeriod().doubleValue() >= 0) {
                periodShipmentPrText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_period_shipment_up, 0);
                periodShipmentPrText.setTextColor(getColor(R.color.boss_home_num02));
                periodShipmentPrText.setText(formatPercent(reportVo.getOverSamePeriod()));
            } else {
                periodShipmentPrText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_period_shipment_down, 0);
                periodShipmentPrText.setTextColor(getColor(R.color.boss_home_num03));
                periodShipmentPrText.setText(formatPercent(reportVo.getOverSamePeriod()));
            }
        } else {//无同期
            periodShipmentPrText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_period_shipment_up, 0);
            periodShipmentPrText.setTextColor(getColor(R.color.boss_home_num02));
            periodShipmentPrText.setText("0.00");
        }
        //控制权限
        if (CollectionUtils.isNotEmpty(roleAppPermissions)) {
            for (RoleAppPermission item : roleAppPermissions) {
                // The report code hides both overdue receivable and total debt, and clears the two
                // flags that the overdue and outbound receivable tiles need.
                if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.report)) {
                    overdueReceivableMoney.setVisibility(View.INVISIBLE);
                    nowArrearsMoney.setVisibility(View.INVISIBLE);
                    reportAccountsAllowed = false;
                    reportArrearsAllowed = false;
                    continue;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.manageReport)) {
                    purityProfitsMoney.setVisibility(View.INVISIBLE);
                    manageReportAllowed = false;
                    continue;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.currentMoney)) {
                    nowSumOfMoney.setVisibility(View.INVISIBLE);
                    currentMoneyAllowed = false;
                    continue;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.fee)) {
                    feeMoney.setVisibility(View.INVISIBLE);
                    feeAllowed = false;
                    continue;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.workSummary)) {
                    prText.setVisibility(View.INVISIBLE);
                    billingPrText.setVisibility(View.INVISIBLE);
                    workSummaryAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.todaySale)) {
                    todayShippedNum.setVisibility(View.INVISIBLE);
                    todayShippedMoney.setVisibility(View.INVISIBLE);
                    yesterdayShippedNum.setVisibility(View.INVISIBLE);
                    yesterdayShippedMoney.setVisibility(View.INVISIBLE);
                    todayRecNum.setVisibility(View.INVISIBLE);
                    todayRecMoney.setVisibility(View.INVISIBLE);
                    todaySaleAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.targetCompletion)) {
                    monthPrText.setVisibility(View.INVISIBLE);
                    monthObjectiveMoney.setVisibility(View.INVISIBLE);
                    targetCompletionAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.concurrentComparison)) {
                    periodShipmentPrText.setVisibility(View.INVISIBLE);
                    lastYearText.setVisibility(View.INVISIBLE);
                    concurrentComparisonAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.monthSale)) {
                    monthShippedNum.setVisibility(View.INVISIBLE);
                    monthShippedMoney.setVisibility(View.INVISIBLE);
                    monthRecNum.setVisibility(View.INVISIBLE);
                    monthRecMoney.setVisibility(View.INVISIBLE);
                    monthReturnedNum.setVisibility(View.INVISIBLE);
                    monthReturnedMoney.setVisibility(View.INVISIBLE);

                    monthSaleAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.overdueAccounts)) {
                    overdueReceivableMoney.setVisibility(View.INVISIBLE);
                    overdueAccountsAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.receivableTotal)) {
                    nowArrearsMoney.setVisibility(View.INVISIBLE);
                    receivableTotalAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.stockAnalysis)) {
                    thisQtyMoney.setVisibility(View.INVISIBLE);
                    stockAnalysisAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.feeReport)) {
                    feeMoney.setVisibility(View.INVISIBLE);
                    feeReportAllowed = false;
                } else if (item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.purchaseRate)) {
                    purchasingSchedule.setVisibility(View.INVISIBLE);
                    purchaseRateAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.categoryAnalysis)){
                    categoryAnalysisAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.brandAnalysis)){
                    brandAnalysisAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.salesReport)){
                    salesReportAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.customerAnalysis)){
                    customerAnalysisAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.customerFeeReport)){
                    customerFeeReportAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.innerFeeReport)){
                    innerFeeReportAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.factoryFeeReport)){
                    factoryFeeReportAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.goodsAnalysis)){
                    goodsAnalysisAllowed = false;
                } else if(item != null && item.getCode() != null && item.getCode().equals(RoleAppPermission.Code.salemanAnalysis)){
                    salemanAnalysisAllowed = false;
                }
            }
        }
    }

    /**
     * 查询消息
     */
    public void loadNoticeListData() {
        // Loads the notices for the scrolling banner; on success it replaces notices and rebuilds
        // the banner.
        LoadNoticeListAsyncTask loadNoticeListAsyncTask = new LoadNoticeListAsyncTask(getActivity());
        loadNoticeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            notices = result.getNotices(); //获取消息
                            showNotices();
                            // A successful notice load hides the shared error view, even when that
                            // view was shown by a failed report load.
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // On failure AsyncTaskUtils.handleMessage decides the message; the
                            // error callback shows the shared error view with a retry that reloads
                            // notices only.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //加载错误时的点击事件
                                            showLoading();
                                            ((MainBossActivity) getActivity()).loadingMessageState();//获取当前消息状态
                                            loadNoticeListData(); //消息
                                        }
                                    });
                                }
                            });
                            break;
                    }
                } else {
                    // A null result gets only a short toast; the error view is not shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // Runs on every path, which ends the loading state started in onCreateView or in a
                // retry.
                dismissLoading();
            }
        });
        loadNoticeListAsyncTask.execute();
    }

    /**
     * 加载数据
     */
    public void loadingData() {
        // Loads the report summary; pull-to-refresh, error retries and onActivityResult all call
        // this same method.
        LoadReportAsyncTask loadReportAsyncTask = new LoadReportAsyncTask(getActivity());
        loadReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReportAsyncTaskResult>() {
            @Override
            public void action(LoadReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            reportVo = result.getReportVo();
                            // A success with a null report keeps the previous reportVo field out
                            // of the render, and refreshView is skipped.
                            if (reportVo != null) {//刷新界面
                                refreshView();
                            }
                            // Hides the shared error view after a success, including one shown by
                            // the notice load.
                            loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //加载错误时的点击事件
                                            showLoading();
                                            ((MainBossActivity) getActivity()).loadingMessageState();//获取当前消息状态
                                            // The retry reloads the report only; the message state
                                            // is refreshed through the host activity.
                                            loadingData();
                                        }
                                    });
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows a toast instead of the error view.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // dismissLoading runs whether the load succeeded, failed or returned null.
                dismissLoading();
            }
        });
        loadReportAsyncTask.execute();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before reapplying permissions, four flags are reset to true and four text views are set
        // visible by id. When the fragment is being hidden, that is all that happens.
        manageReportAllowed = true;
        setViewVisibity(R.id.txt_overdue_receivable_money, rootView, View.VISIBLE);
        currentMoneyAllowed = true;
        setViewVisibity(R.id.txt_now_arrears_money, rootView, View.VISIBLE);
        reportArrearsAllowed = true;
        setViewVisibity(R.id.txt_now_sum_of_money, rootView, View.VISIBLE);
        reportAccountsAllowed = true;
        setViewVisibity(R.id.txt_purity_profits_money, rootView, View.VISIBLE);
        if (!hidden) {
            // On becoming visible, permissions are read again and the five codes handled below
            // hide their views again. The other flags keep the values refreshView gave them.
            roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            if (roleAppPermissions != null) {
                for (RoleAppPermission item : roleAppPermissions) {
                    switch (item.getCode()) {
                        case manageReport:
                            purityProfitsMoney.setVisibility(View.INVISIBLE);
                            manageReportAllowed = false;
                            break;
                        case currentMoney:
                            nowSumOfMoney.setVisibility(View.INVISIBLE);
                            currentMoneyAllowed = false;
                            break;
                        case report:
                            overdueReceivableMoney.setVisibility(View.INVISIBLE);
                            nowArrearsMoney.setVisibility(View.INVISIBLE);
                            reportAccountsAllowed = false;
                            reportArrearsAllowed = false;
                            break;
                        // The overdueAccounts and receivableTotal codes only hide their views
                        // here; their flags stay as refreshView left them.
                        case overdueAccounts:
                            overdueReceivableMoney.setVisibility(View.INVISIBLE);
                            break;
                        case receivableTotal:
                            nowArrearsMoney.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // One shared bundle, empty unless a case fills it, is passed to the screens that take
        // extras.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_msg: //消息
                startActivity(MessageActivity.class);
                break;
            case R.id.layout_today_sale: //今日订单
                if (todaySaleAllowed) {
                    // Today's orders and today's shipments open the same sale report and differ
                    // only in the request code, 45 or 100.
                    startActivityForResult(SaleReportActivity.class, 45);
                } else {
                    ToastUtils.showLong("您没有查看“今日订单”的权限。");
                }
                break;
            case R.id.layout_today_shipment: //出货
                if (todaySaleAllowed) {
                    startActivityForResult(SaleReportActivity.class, 100);
                } else {
                    ToastUtils.showLong("您没有查看“今日出货”的权限。");
                }
                break;
            case R.id.layout_today_rec: //今日收款
                if (todaySaleAllowed) {
                    startActivityForResult(ReceiptReportActivity.class, bundle, 45);
                } else {
                    ToastUtils.showLong("您没有查看“今日收款”的权限。");
                }
                break;
            case R.id.layout_billing_pr: //开单率
                if (workSummaryAllowed) {
                    startActivityForResult(BillingRateActivity.class, 98);
                } else {
                    ToastUtils.showLong("您没有查看“工作回放”的权限。");
                }
                break;
            case R.id.layout_overdue_receivable: //逾期应收
                // Needs both flags: the overdueAccounts code clears the first and the report code
                // clears the second.
                if (overdueAccountsAllowed && reportAccountsAllowed) {
                    Bundle overdueBundle = new Bundle();
                    // The overdue screen is told to load by salesman.
                    overdueBundle.putString("load_type", "salesman");
                    startActivityForResult(OverdueAccountsActivity.class, overdueBundle, 70);
                } else {
                    ToastUtils.showLong("您没有查看“逾期应收”报表的权限。");
                }
                break;
            case R.id.layout_out_of_account_receivable: //出库应收
                if (receivableTotalAllowed && reportArrearsAllowed) {
                    startActivityForResult(ReceivableCollectReportActivity.class, 50);
                } else {
                    ToastUtils.showLong("您没有查看“出库应收”报表的权限。");
                }
                break;
            case R.id.layout_this_qty: //本期库存
            case R.id.layout_this_qty1: //本期库存
                // Both stock layouts share this branch, and the stock screen gets type "1".
                if (stockAnalysisAllowed) {
                    Bundle thisQtyBundle = new Bundle();
                    thisQtyBundle.putString("type", "1");
                    startActivity(CommodityStocksActivity.class, thisQtyBundle);
                } else {
                    ToastUtils.showLong("您没有查看“当前库存”的权限。");
                }
                break;
            case R.id.layout_out_of_now_sum_of_money: //本期资金
                if (currentMoneyAllowed) {
                    // Passes the displayed, already formatted text of the money tile, so the next
                    // screen gets the symbol and unit form, not a number.
                    bundle.putString("this_qty_money", nowSumOfMoney.getText().toString());
                    startActivityForResult(SumOfMoneyReportActivity.class, bundle);
                } else {
                    ToastUtils.showLong("您没有查看“当前资金”的权限。");
                }
                break;
            case R.id.layout_monty_pr: //完成率
                if (targetCompletionAllowed) {
                    startActivityForResult(CompleteMonthlyActivity.class, 47);
                } else {
                    ToastUtils.showLong("您没有查看“月度完成”的权限。");
                }
                break;
            case R.id.layout_period_shipment: //同期出货
                if (concurrentComparisonAllowed) {
                    startActivityForResult(MonthFinishAndConcurrentComparisonReportActivity.class, 48);
                } else {
                    ToastUtils.showLong("您没有查看“同期出货”的权限。");
                }
                break;
            case R.id.layout_month_sale: //本月销售
                if (monthSaleAllowed) {
                    startActivityForResult(SaleReportActivity.class, bundle, 47);
                } else {
                    ToastUtils.showLong("您没有查看“本月销售”的权限。");
                }
                break;
            case R.id.layout_month_rec: //本月收款
                if (monthSaleAllowed) {
                    startActivityForResult(ReceiptReportActivity.class, bundle, 47);
                } else {
                    ToastUtils.showLong("您没有查看“本月收款”的权限。");
                }
                break;
            case R.id.layout_fee: //费用汇总
                if(feeReportAllowed && feeAllowed) {
                    // The fee report also needs all three sub-report flags. For example, if only
                    // the innerFeeReport code is present, the conjunction is false, isFalse
                    // returns true, and the denial toast is shown.
                    if(BooleanUtils.isFalse(BooleanUtils.isTrue(customerFeeReportAllowed) && BooleanUtils.isTrue(innerFeeReportAllowed) && BooleanUtils.isTrue(factoryFeeReportAllowed))){
                        ToastUtils.showLong("您没有查看“费用汇总”的权限。");
                    }else {
                        startActivityForResult(FeeReportActivity.class, bundle, 47);
                    }
                } else {
                    ToastUtils.showLong("您没有查看“费用汇总”的权限。");
                }
                break;
            case R.id.layout_purity_profits: //经营报告
                if (manageReportAllowed) {
                    startActivityForResult(BusinessReportActivity.class, 99);
                } else {
                    ToastUtils.showLong("您没有查看“经营报告”的权限。");
                }
                break;
            case R.id.layout_returned: //本月退货
                if (monthSaleAllowed) {
                    startActivityForResult(ReturnedReportActivity.class, bundle);
                } else {
                    ToastUtils.showLong("您没有查看“本月退货”的权限。");
                }
                break;
            case R.id.layout_purchasing_schedule: //采购进度
                if (purchaseRateAllowed) {
                    // Procurement is started without a result, so returning from it does not
                    // trigger the reload in onActivityResult.
                    startActivity(ProcurementObjectivesActivity.class, bundle);
                } else {
                    ToastUtils.showLong("您没有查看“采购进度”的权限。");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every request code and result code leads to the same report reload and message-state
        // refresh, so any report returning here refreshes the dashboard.
        loadingData();
        ((MainBossActivity) getActivity()).loadingMessageState();//获取当前消息状态
        // Closes the pull indicator in case a refresh was in progress.
        refreshScrollView.onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        // Releases the shared banner helper before the fragment itself is destroyed.
        ViewPagerTextUtils.getInstance().onDestroy();
        super.onDestroy();
    }
}
