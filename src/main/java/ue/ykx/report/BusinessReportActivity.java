/*
 * Shows a business report for a chosen month range, optionally narrowed to one goods brand or one
 * manufacturer, in two tabs that read the same ManageReportVo: a profit view and a cash-flow view.
 * onCreate inflates the layout. initView then works out which rows the user may see, from the role
 * permission list when the login holds mgmtApp and from an async setting otherwise. It binds views
 * and starts three async loads: the report, the brand list and the factory list. The date dialog,
 * its presets and the selector screen all end in setmParame, which rebuilds queryFilters and calls
 * loadData. Each successful load stores reportVo, and refreshReportValues renders it for the tab
 * held in profitSituationSelected and resets row visibility.
 */
package ue.ykx.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandFactoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandFactoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadManageReportAsyncTask;
import ue.core.report.asynctask.result.LoadManageReportAsyncTaskResult;
import ue.core.report.vo.ManageReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * One activity is the click listener for the page header, the two tabs, the two filter labels and
 * every view in the month dialog; onClick tells them apart by view id, so any new clickable view
 * needs a case there.
 */
public class BusinessReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled only in initView when the login holds mgmtApp; the five has...Permission flags stay
     * false unless an entry here carries the matching code, and every one of those flags hides
     * rows rather than shows them.
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Wraps the scroll view so a failed report load can show an error message with a retry action;
     * loadData hides it again after a successful load that returns a report.
     */
    private LoadErrorViewManager errorViewManager;
    private TextView dateView;
    private TextView profitSituationTab;
    private TextView cashFlowTab;
    private TextView tagLabel1;
    private TextView tagLabel2;
    private TextView tagLabel3;
    private TextView tagLabel4;
    private TextView tagLabel5;
    private TextView tagLabel6;
    private TextView tagLabel7;
    private TextView tagLabel14;
    private TextView valueView1;
    private TextView valueView2;
    private TextView valueView3;
    private TextView valueView3a;
    private TextView valueView4;
    private TextView valueView5;
    private TextView valueView6;
    private TextView valueView7;
    private TextView valueView7a;
    private TextView valueView8;
    private TextView valueView9;
    private TextView valueView10;
    private TextView valueView11;
    private TextView valueView12;
    private TextView valueView13;
    private TextView valueView14;
    private TextView valueView15;
    private TextView leftLabel1View;
    private TextView leftLabel2View;
    private TextView leftLabel5View;
    private ImageView icon1View;
    private ImageView icon2View;
    private ImageView icon5View;
    private TextView startMonthView;
    private TextView endMonthView;
    private TextView monthButton;
    private TextView lastMonthButton;
    private TextView seasonButton;
    private TextView yearButton;
    private TextView lastYearButton;
    private TextView confirmView;
    private TextView goodsBrandNameView;
    private TextView manufacturerNameView;
    /**
     * Built by settingSelectorData from goodsBrandNames and passed to CommonSelectorActivity with
     * request code 30; it stays null until the brand list has loaded.
     */
    private ArrayList<SelectorObject> goodsBrandSelectorData;
    /**
     * Built the same way from manufacturerNames and sent with request code 160.
     */
    private ArrayList<SelectorObject> manufacturerSelectorData;
    private TextView morphologicalChangeView;
    private TextView profitMarginView;
    private TextView otherWarehousingView;
    private TextView cashDiscountView;
    private TextView netProfitAfterOthersView;
    private TextView minusOtherNetProfitMarginView;
    private TextView netPurchasesView;
    private TextView returnCostView;
    private TextView notReceivedFactoryFeeView;
    private TextView notPaidFeeView;
    private TextView factoryUndertakeView;
    private TextView unFinishedInnerFeeView;
    private TextView giftCostView;
    /**
     * After a successful load, index 0 holds the all_goodsbrandname string and the server's brand
     * names follow; settingSelectorData reads this list and also removes entries from it.
     */
    private List<String> goodsBrandNames;
    /**
     * Scratch reference reused by settingSelectorData; each loop pass assigns a new
     * SelectorObject, so no two selector entries share one object.
     */
    private SelectorObject selectorObject;
    private List<String> manufacturerNames;
    /**
     * Last brand name returned for request 30; later picks never reset it, and onActivityResult
     * uses it to decide whether a brand query is sent.
     */
    private String brandName;
    /**
     * Last manufacturer name returned for request 160, kept the same way as brandName.
     */
    private String selectedManufacturer;
    /**
     * Created anew on each showDialog call; the preset and confirm cases in onClick dismiss it,
     * and those cases can only fire from views inside it.
     */
    private Dialog dialog;
    /** 开始年 */
    private int startYear;
    /** 开始月 */
    private int startMonth;
    /** 结束年 */
    private int endYear;
    /** 结束月  */
    private int endMonth;
    /** 利润情况选中状态 */
    private boolean profitSituationSelected = true;
    
    /**
     * Starts as this month's date filters so the first loadData in initView has a range;
     * setmParame replaces the array, and loadData hands the task whatever it holds at call time.
     */
    private FieldFilter[] queryFilters = DateUtils.getThisMonthFieldFilter();
    //经营情况
    private ManageReportVo reportVo;
    //开始日期
    private  Date startDate = null;
    //结束日期
    private  Date endDate = null;
    
    /**
     * Start picked in the month picker or set by a preset; while null, confirm and the selector
     * results fall back to the first second of this month.
     */
    private Date selectedStartDate = null;
    
    /**
     * End counterpart; picking only one side in the month picker fills the other with a bound of
     * the current month.
     */
    private Date selectedEndDate = null;
    //专员的利润情况显示
    private boolean allowSalesmanProfit = false;
    //业务员角色
    private EnterpriseUser.Role lastRole;
    //权限设置
    private boolean hasOtherPermission = false,hasSalePermission = false,
            hasCashPermission = false,hasProfitPermission = false,hasCostPricePermission = false;

    /**启动选择界面*/
    private void startSelector(int title, String name, ArrayList<SelectorObject> selector, int requestCode){
        // Sends the title resource id, the label's current text as the preselected name and the
        // selector list; onActivityResult reads the "name" extra back and tells the two uses apart
        // by requestCode.
        Intent intent = new Intent(BusinessReportActivity.this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selector);
        startActivityForResult(intent,requestCode);
    }
    /***
     * 切换利润或资金流向显示
     * @param isProfit
     */
    private void switchReportMode(boolean isProfit) {
        // Profit tab: the shared rows are relabelled for purchase and sales figures and the icons
        // swapped. Visibility is set in order below, so later calls win. Only the tag rows and
        // divider lines are touched here; layout_other, layout_cost and the gift, brand and net
        // purchase rows are set by refreshReportValues.
        if (isProfit) {
            profitSituationTab.setBackgroundResource(R.drawable.underline_green_bottom);
            cashFlowTab.setBackgroundResource(R.drawable.underline_bottom);

            tagLabel1.setText(R.string.purchase_money_colon);
            tagLabel2.setText(R.string.feed_back_money_colon);
            tagLabel3.setText(R.string.turnover_days_colon);
            tagLabel4.setText(R.string.sale_money_colon);
            tagLabel5.setText(R.string.sale_allowance_colon);
            tagLabel6.setText(R.string.sale_back_money_colon);
            tagLabel7.setText(R.string.sale_purity_money_colon);
            tagLabel14.setText(R.string.purity_profits_colon);

            leftLabel1View.setText(R.string.inoutDtl_mode_purchase);
            leftLabel2View.setText(R.string.day_income);
            leftLabel5View.setText(R.string.profits);

            icon1View.setImageResource(R.mipmap.icon_purchase_money);
            icon2View.setImageResource(R.mipmap.yw_costing);
            icon5View.setImageResource(R.mipmap.icon_profits);

            findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
            // With sale permission, tag rows 2 to 5 are hidden; without it, rows 2, 4 and 5 show
            // and row 3 shows only when profit permission is absent.
            if (hasSalePermission){//如果有销售权限，去利润细节
                findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                findViewById(R.id.layout_tag4).setVisibility(View.GONE);

                findViewById(R.id.layout_tag2).setVisibility(View.GONE);
                findViewById(R.id.layout_tag5).setVisibility(View.GONE);
            }else {
                if (hasProfitPermission){//有利润权限，不展示毛利
                    findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.layout_tag4).setVisibility(View.VISIBLE);

                findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
            }

            // Rows 3a and 7a are hidden in this tab and row 15 is shown; the vertical lines follow
            // the same split between the tabs.
            findViewById(R.id.tr_tag3a).setVisibility(View.GONE);
            findViewById(R.id.tr_tag7a).setVisibility(View.GONE);

            findViewById(R.id.tr_tag15).setVisibility(View.VISIBLE);

            findViewById(R.id.v_line4).setVisibility(View.VISIBLE);
            findViewById(R.id.v_line5).setVisibility(View.GONE);
            findViewById(R.id.v_line6).setVisibility(View.GONE);

            // Applied last, so it wins over the permission result: when salesman profit is not
            // allowed, tag rows 3 and 5 stay hidden even without sale permission.
            if (!allowSalesmanProfit) {//专员不展示
                findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                findViewById(R.id.layout_tag5).setVisibility(View.GONE);
            }
        } else {
            // Cash tab: cash permission hides tag rows 1, 2 and 5; rows 3 and 4 are hidden further
            // down whatever the flags.
            if (hasCashPermission){//有资金权限，去利润详情
                findViewById(R.id.layout_tag1).setVisibility(View.GONE);
                findViewById(R.id.layout_tag2).setVisibility(View.GONE);
                findViewById(R.id.layout_tag5).setVisibility(View.GONE);
            }else {
                findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
            }

            profitSituationTab.setBackgroundResource(R.drawable.underline_bottom);
            cashFlowTab.setBackgroundResource(R.drawable.underline_green_bottom);

            tagLabel1.setText(R.string.sale_payment_colon);
            tagLabel2.setText(R.string.advance_payment_colon);
            tagLabel3.setText(R.string.income_factory_fee_colon);
            tagLabel4.setText(R.string.purchase_payment_colon);
            tagLabel5.setText(R.string.purchase_advance_colon);
            tagLabel6.setText(R.string.paid_customer_fee_colon);
            tagLabel7.setText(R.string.paid_inside_fee_colon);
            tagLabel14.setText(R.string.cash_flow_to_colon);

            leftLabel1View.setText(R.string.income);
            leftLabel2View.setText(R.string.spending);
            leftLabel5View.setText(R.string.purity);

            icon1View.setImageResource(R.mipmap.icon_income);
            icon2View.setImageResource(R.mipmap.icon_spending);
            icon5View.setImageResource(R.mipmap.icon_purity);

            // Tag rows 3 and 4 are hidden in this tab regardless of flags, while rows 3a and 7a,
            // which refreshReportValues fills only for cash flow, are shown.
            findViewById(R.id.layout_tag3).setVisibility(View.GONE);
            findViewById(R.id.layout_tag4).setVisibility(View.GONE);
            
            findViewById(R.id.tr_tag3a).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_tag7a).setVisibility(View.VISIBLE);

            findViewById(R.id.tr_tag15).setVisibility(View.GONE);

            findViewById(R.id.v_line4).setVisibility(View.GONE);
            findViewById(R.id.v_line5).setVisibility(View.VISIBLE);
            findViewById(R.id.v_line6).setVisibility(View.VISIBLE);

            // Runs after the cash-permission block, so when salesman profit is not allowed, tag
            // row 5 becomes visible even if cash permission hid it above; for example, cash
            // permission plus a disallowing setting leaves row 5 shown.
            if (!allowSalesmanProfit) {//专员展示
                findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Formats with NumberFormatUtils' smart grouping. When the text contains the ten_thousand unit
     * string, only its final character gets the text_small size, so the unit is expected at the
     * end. Text without the unit is returned with no span.
     */
    private SpannableStringBuilder formatAmountText(BigDecimal aNumber) {
        String text = NumberFormatUtils.formatToSmartGroupThousandDecimal(aNumber);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        if (text.contains(getString(R.string.ten_thousand))) {
            stringBuilder.setSpan(
                    new AbsoluteSizeSpan(getResources()
                            .getDimensionPixelSize(R.dimen.text_small)),
                    stringBuilder.length() - 1, stringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }


    /**
     * Stores the year and zero-based Calendar month of both ends into the start/end fields.
     * showDialog later prefills its labels from them, and onClick passes them to the month picker
     * as defaults. A range inside one month prints a single year-month; any other prints start,
     * to_time, then end. Months print plus one, so Calendar month 0 shows as 1.
     */
    private void showDateRange(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate.getTime());
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endDate.getTime());
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        if (startYear == endYear && startMonth == endMonth) {
            dateView.setText(startYear + getString(R.string.year) + (startMonth + 1) +  getString(R.string.month2));
        } else {
            dateView.setText((startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2) + getString(R.string.to_time)
                    + endYear + getString(R.string.year)+ (endMonth + 1) + getString(R.string.month2)));
        }
    }

    /**
     * 显示日期选择控件
     * @param anchorView
     * @param defaultYear
     * @param defaultMonth
     */
    private void showMonthPicker(final View anchorView, final int defaultYear, final int defaultMonth) {
        // The picked time is stored in the selected dates and its label, but the start/end year
        // and month fields are not updated here; those change only when showDateRange runs on
        // confirm or a preset.
        DialogUtils.showSelectMonth(this, defaultYear, defaultMonth, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long time) {
                // Zero is treated as no selection and leaves labels and selected dates unchanged.
                if (time != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    // A null anchor or any view other than the start label is handled as the end
                    // label.
                    if ((anchorView != null) && (anchorView.getId() == R.id.txt_start_month)) {
                        startMonthView.setText(year + getString(R.string.year) +  (month + 1) + getString(R.string.month2));
                        // The start keeps the instant the dialog returned; if no end was chosen
                        // yet, it defaults to the last second of this month.
                        selectedStartDate = calendar.getTime();
                        if(selectedEndDate == null){
                            selectedEndDate = DateUtils.getLastSecondOfThisMonth();
                        }
                    } else {
                        endMonthView.setText(year + getString(R.string.year) + (month + 1) + getString(R.string.month2));
                        calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        // Adds one month and takes off 1000 ms. If the dialog returns the start of
                        // the picked month M, this gives the start of M+1 minus one second, which
                        // is the last whole second of M.
                        calendar.add(Calendar.MONTH, 1);
                        calendar.add(Calendar.MILLISECOND, -1000);
                        selectedEndDate = calendar.getTime();
                        // Picking only the end leaves the start at the first second of this month,
                        // so an end earlier than this month makes confirm report that the start is
                        // after the end.
                        if (selectedStartDate == null) {
                            selectedStartDate = DateUtils.getFirstSecondOfThisMonth();
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        //设置错误界面,和重新加载事件
        errorViewManager = new LoadErrorViewManager ( this, findViewById(R.id.sv_business_report));
        // Month fields are read elsewhere as zero-based Calendar months and printed plus one, and
        // one is subtracted from DateUtils.currentMonth() here; bindViews then overwrites all four
        // through showDateRange.
        startYear = DateUtils.currentYear();
        startMonth = DateUtils.currentMonth()-1;
        endYear = DateUtils.currentYear();
        endMonth = DateUtils.currentMonth()-1;
        lastRole = PrincipalUtils.getLastRole(this);
        // Defaults to allowed. For logins without mgmtApp, the setting load below may turn it off
        // later; the mgmtApp branch never changes it.
        allowSalesmanProfit=true;
            // Access rules come from one of two places: without mgmtApp, the report-profit setting
            // is fetched asynchronously; with it, row visibility is derived from the role
            // permission codes.
            if (!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                loadAllowSalesmanSetting();
            } else{
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    //加载角色权限列表
                    rolePermissions = PrincipalUtils.getRoleAppPermissionList();
                    // isEmpty covers both null and an empty list; either way the else branch shows
                    // every row.
                    if (!CollectionUtils.isEmpty(rolePermissions) && rolePermissions.size() > 0) {
                        for (RoleAppPermission rolePermission: rolePermissions) {
                            // Each code sets one flag, and a repeated code has no further effect.
                            if (rolePermission.getCode().equals(RoleAppPermission.Code.manageSale)) {//销售
                                hasSalePermission=true;
                            }
                            if (rolePermission.getCode().equals(RoleAppPermission.Code.manageOther)) {//其他
                                hasOtherPermission=true;
                            }
                            if (rolePermission.getCode().equals(RoleAppPermission.Code.manageCash)) {//资金
                                hasCashPermission=true;
                            }
                            if (rolePermission.getCode().equals(RoleAppPermission.Code.profit)) {//利润
                                hasProfitPermission=true;
                            }
                            if (rolePermission.getCode().equals(RoleAppPermission.Code.costPrice)) {//销售成本
                                hasCostPricePermission=true;
                            }
                        }

                        // These blocks run in order and later ones overwrite earlier ones, so the
                        // end state is not what the sale block alone sets. With sale permission
                        // only, the cash block shows tag rows 1, 2 and 5 again, the profit block
                        // shows row 3 and the cost block shows the cost row, so row 4 is the only
                        // one left hidden.
                        if (hasSalePermission) {//有销售管理权限，去利润详情
                            findViewById(R.id.layout_tag2).setVisibility(View.GONE);
                            findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                            findViewById(R.id.layout_tag4).setVisibility(View.GONE);
                            findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                            findViewById(R.id.layout_cost).setVisibility(View.GONE);
                        }else {
                            findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                            if (hasProfitPermission){//有利润权限，不展示毛利
                                findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                            }else {
                                findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
                            }
                            findViewById(R.id.layout_tag4).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
                            if (hasCostPricePermission){//有销售成本权限
                                findViewById(R.id.layout_cost).setVisibility(View.GONE);
                            }else {
                                findViewById(R.id.layout_cost).setVisibility(View.VISIBLE);
                            }
                        }

                        // Other permission hides layout_other here; in the cash tab
                        // refreshReportValues hides it for every user.
                        if (hasOtherPermission) {//有其它管理权限，去利润详情
                            findViewById(R.id.layout_other).setVisibility(View.GONE);
                        }else {
                            findViewById(R.id.layout_other).setVisibility(View.VISIBLE);
                        }

                        if (hasCashPermission) {//有资金管理权限，去利润详情
                            findViewById(R.id.layout_tag1).setVisibility(View.GONE);
                            findViewById(R.id.layout_tag2).setVisibility(View.GONE);
                            findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                        }else {
                            findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
                        }

                        // Overrides the sale block's setting, so tag row 3 ends up following
                        // profit permission alone; the cost block after it does the same for the
                        // cost row with cost price permission.
                        if (hasProfitPermission) {//有利润权限，不展示毛利
                            findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                        }else {
                            findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
                        }

                        if (hasCostPricePermission){//有销售成本权限
                            findViewById(R.id.layout_cost).setVisibility(View.GONE);
                        }else {
                            findViewById(R.id.layout_cost).setVisibility(View.VISIBLE);
                        }
                    }else {
                        //无权限
                        findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_tag4).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_cost).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_other).setVisibility(View.VISIBLE);
                    }
                }
            }
        // Title and back key come from BaseActivity.
        setTitle(R.string.business_presentation);
        showBackKey();
        // Views must be bound before loadData, because its callback writes into the value fields
        // through refreshReportValues; errorViewManager, created at the top, must also exist
        // before that callback runs.
        bindViews();
        setClickListeners();
        loadData();
        // The brand and factory lists load independently; whichever arrives calls
        // settingSelectorData, which rebuilds the selector lists from what has loaded so far.
        loadGoodsBrand();
        loadFactoryList();
    }

    private void bindViews() {
        dateView = (TextView) findViewById(R.id.txt_date);
        // Starts the header at the current month, which also sets the start/end year and month
        // fields that showDialog reads.
        Date firstTime = DateUtils.getFirstSecondOfThisMonth();
        Date lastTime = DateUtils.getLastSecondOfThisMonth();
        showDateRange(firstTime, lastTime);

        profitSituationTab = (TextView) findViewById(R.id.tv_profit_situation);
        cashFlowTab = (TextView) findViewById(R.id.tv_cash_flow_to);

        goodsBrandNameView = (TextView) findViewById(R.id.txt_goods_brand_name);

        manufacturerNameView = (TextView) findViewById(R.id.txt_manufacturers);

        tagLabel1 = (TextView) findViewById(R.id.tv_tag1);
        tagLabel2 = (TextView) findViewById(R.id.tv_tag2);
        tagLabel3 = (TextView) findViewById(R.id.tv_tag3);
        tagLabel4 = (TextView) findViewById(R.id.tv_tag4);
        tagLabel5 = (TextView) findViewById(R.id.tv_tag5);
        tagLabel6 = (TextView) findViewById(R.id.tv_tag6);
        tagLabel7 = (TextView) findViewById(R.id.tv_tag7);
        tagLabel14 = (TextView) findViewById(R.id.tv_tag14);

        leftLabel1View = (TextView) findViewById(R.id.tv_left_tag1);
        leftLabel2View = (TextView) findViewById(R.id.tv_left_tag2);
        leftLabel5View = (TextView) findViewById(R.id.tv_left_tag5);

        icon1View = (ImageView) findViewById(R.id.iv_icon1);
        icon2View = (ImageView) findViewById(R.id.iv_icon2);
        icon5View = (ImageView) findViewById(R.id.iv_icon5);

        valueView1 = (TextView) findViewById(R.id.txt_tag1);
        valueView2 = (TextView) findViewById(R.id.txt_tag2);
        valueView3 = (TextView) findViewById(R.id.txt_tag3);
        valueView3a = (TextView) findViewById(R.id.txt_tag3a);
        valueView4 = (TextView) findViewById(R.id.txt_tag4);
        valueView5 = (TextView) findViewById(R.id.txt_tag5);
        valueView6 = (TextView) findViewById(R.id.txt_tag6);
        valueView7 = (TextView) findViewById(R.id.txt_tag7);
        valueView7a = (TextView) findViewById(R.id.txt_tag7a);
        valueView8 = (TextView) findViewById(R.id.txt_tag8);
        valueView9 = (TextView) findViewById(R.id.txt_tag9);
        valueView10 = (TextView) findViewById(R.id.txt_tag10);
        valueView11 = (TextView) findViewById(R.id.txt_tag11);
        valueView12 = (TextView) findViewById(R.id.txt_tag12);
        valueView13 = (TextView) findViewById(R.id.txt_tag13);
        valueView14 = (TextView) findViewById(R.id.txt_tag14);
        valueView15 = (TextView) findViewById(R.id.txt_tag15);

        morphologicalChangeView = (TextView) findViewById(R.id.txt_morphological_change_gap);
        profitMarginView = (TextView) findViewById(R.id.txt_margin_of_profit_and_loss);
        otherWarehousingView = (TextView) findViewById(R.id.txt_other_warehousing_differences);
        cashDiscountView = (TextView) findViewById(R.id.txt_cash_discount);
        netProfitAfterOthersView = (TextView) findViewById(R.id.txt_net_profit_after_deduction_of_others);
        minusOtherNetProfitMarginView = (TextView) findViewById(R.id.txt_minus_other_net_profit_margins);
        netPurchasesView = (TextView) findViewById(R.id.txt_net_purchases);
        returnCostView=(TextView) findViewById(R.id.txt_return_of_the_cost);
        notReceivedFactoryFeeView=(TextView) findViewById(R.id.txt_has_been_careful_not_to_receive);
        notPaidFeeView=(TextView) findViewById(R.id.txt_has_been_careful_not_to_pay);
        factoryUndertakeView=(TextView) findViewById(R.id.txt_factory_to_undertake);
        unFinishedInnerFeeView=(TextView) findViewById(R.id.txt_has_been_careful_not_to_pay_inside);
        giftCostView=(TextView) findViewById(R.id.txt_gift_cost);
        // Hides tag rows 3 and 5 when salesman profit is off at bind time; a later change from the
        // setting load shows up at the next tab switch or report refresh.
        if (!allowSalesmanProfit) {
            findViewById(R.id.layout_tag3).setVisibility(View.GONE);
            findViewById(R.id.layout_tag5).setVisibility(View.GONE);
        }
    }

    private void loadAllowSalesmanSetting() {
        // Cancelable loading covers the fetch; dismissLoading runs at the end of the callback on
        // every path.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this,
                Setting.Code.allowSalesmanReportProfit);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            // A missing setting, or one whose getBooleanValue(false) is false,
                            // turns salesman profit off. Rows are not re-hidden here; the new
                            // value applies at the next switchReportMode or refreshReportValues
                            // call.
                            if (setting != null
                                    && setting.getBooleanValue(false)) {
                                allowSalesmanProfit = true;
                            } else {
                                allowSalesmanProfit = false;
                            }
                            break;
                        default:
                            // Error results go to AsyncTaskUtils.handleMessage, and the flag keeps
                            // its earlier value.
                            AsyncTaskUtils.handleMessage(BusinessReportActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            BusinessReportActivity.this, null,
                            R.string.loading_user_fail));
                }
                dismissLoading();
            }

        });
        task.execute();
    }

    private void setClickListeners() {
        // Only page-level views are wired here; the dialog's views get the listener in showDialog
        // each time it opens.
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.tv_profit_situation, this);
        setViewClickListener(R.id.tv_cash_flow_to, this);
        setViewClickListener(R.id.txt_goods_brand_name, this);
        setViewClickListener(R.id.txt_manufacturers, this);

    }

    private void loadFactoryList() {
        LoadGoodsBrandFactoryListAsyncTask task = new LoadGoodsBrandFactoryListAsyncTask(BusinessReportActivity.this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandFactoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandFactoryListAsyncTaskResult result) {
                // On success the list is rebuilt from scratch with the all_manufacturers string at
                // index 0 followed by the server's factories; error results go to handleMessage
                // and leave the previous list.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        manufacturerNames = new ArrayList<>();
                        manufacturerNames.add(getString(R.string.all_manufacturers));
                        manufacturerNames.addAll(result.getFactory());
                        settingSelectorData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BusinessReportActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * 刷新报告值
     */
    private void refreshReportValues() {
        // A null reportVo leaves every value and visibility untouched, so a tab switch before the
        // first load only relabels rows. Otherwise the derived figures for both tabs are computed
        // first. For example, sales 1000, returns 100 and allowance 50 give net sales 850, and a
        // sale cost of 600 gives gross profit 250. With approved factory fees 40, customer fees 30
        // and inner fees 10, operating profit is 250 + 40 - 30 - 10 = 250.
        if (reportVo != null) {
            // 净销售额=销售金额-销售退货金额-销售折让金额
            BigDecimal saleNetProfit = NumberUtils.subtract(
                    NumberUtils.subtract(reportVo.getSaleOrderMoney(),
                            reportVo.getSaleReturnMoney()),
                    reportVo.getSaleAllowancesMoney());
            // 毛利=净销售额-销售成本
            BigDecimal saleProfit = NumberUtils.subtract(saleNetProfit,
                    reportVo.getSaleCostMoney());
            //毛利率
            BigDecimal saleProfitMargin = NumberUtils.divide(saleProfit,saleNetProfit).multiply(new BigDecimal(100));
            // 经营利润=毛利+已达成年度厂让-核定客户费用-内售费用
            BigDecimal operationProfit = NumberUtils.subtract(
                    NumberUtils.subtract(
                            NumberUtils.add(saleProfit, reportVo.getApprovedFactoryFeeMoney()),
                            reportVo.getApprovedFeeMoney()),reportVo.getInnerFeeMoney());
            //运营利润率=运营利润/销售金额*100
            BigDecimal operationProfitMargin = NumberUtils.divide(operationProfit, reportVo.getSaleOrderMoney()).multiply(new BigDecimal(100));
            // 资金流向现净=销售账款+预收账款+已计入帐指标费用+其他收款-(采购账款+预付账款+已计入账指标费用+内售费用+其他支出)
            BigDecimal nowNetProfite = NumberUtils.subtract(
                    NumberUtils.add(
                            NumberUtils.add(
                                    NumberUtils.add(reportVo.getSaleReceiptMoney(), reportVo.getPreReceiptMoney()), reportVo.getPaidFactoryFeeMoney()), reportVo.getOtherReceiptMoney()),
                    NumberUtils.add(NumberUtils.add(NumberUtils.add(
                            NumberUtils.add(reportVo.getPaymentMoney(), reportVo.getAdvancePaymentMoney()), reportVo.getPaidFeeMoney()),reportVo.getInnerFeeMoney() ), reportVo.getOtherPayMoney()));
            //减其他后净利润 =经营利润+形态转变差额+盘点盈亏差额+其他入库差额+现金折扣
            BigDecimal netProfitAfterOthers = NumberUtils.add(operationProfit, NumberUtils.add(reportVo.getTransformInAndOutMoney(),
                    NumberUtils.add(reportVo.getCheckInAndOutMoney(), NumberUtils.add(reportVo.getOtherInAndOutMoney(), reportVo.getReceiptAndPaymentDiscountMoney()))));
            //减其他后净利润率=减其他后净利润/净销售额*100
            BigDecimal netProfitAfterOthersAndMargin = NumberUtils.divide(netProfitAfterOthers, saleNetProfit).multiply(new BigDecimal(100));

            //销售成本
            valueView8.setText(formatAmountText(reportVo.getSaleCostMoney()));
            //销售退货成本
            returnCostView.setText(formatAmountText(reportVo.getReturnCostMoney()));
            //毛利
            valueView9.setText(formatAmountText(saleProfit));
            //毛利率
            BigDecimal profitMargin = saleProfitMargin.setScale(2,BigDecimal.ROUND_HALF_UP);
            // The gross margin divides gross profit by net sales, multiplies by 100 and is rounded
            // half up to two places; it is shown with the per_cent string and without
            // formatAmountText, so it never gets the unit span.
            valueView10.setText(profitMargin+getString(R.string.per_cent));
            //已达成年度厂让
            valueView11.setText(formatAmountText(reportVo.getApprovedFactoryFeeMoney()));
            //未完成厂让费用
            notReceivedFactoryFeeView.setText(formatAmountText(reportVo.getUnFinishedFactoryFeeMoney()));
            //核定客户费用
            valueView12.setText(formatAmountText(reportVo.getApprovedFeeMoney()));
            //未完成客户费用
            notPaidFeeView.setText(formatAmountText(reportVo.getUnFinishedFeeMoney()));
            //厂家承担费用
            factoryUndertakeView.setText(formatAmountText(reportVo.getApprovedFeeFactoryMoney()));
            //内售费用
            valueView13.setText(formatAmountText(reportVo.getInnerFeeMoney()));
            //未完成内售费用
            unFinishedInnerFeeView.setText(formatAmountText(reportVo.getUnFinishedInnerFeeMoney()));
            //经营利润率
            BigDecimal operatingprofitMargin = operationProfitMargin.setScale(2,BigDecimal.ROUND_HALF_UP);
            // The operating margin uses sale order money as the divisor rather than net sales, so
            // with sales 1000 and operating profit 250 it reads 25 before rounding, even though
            // net sales are 850.
            valueView15.setText(operatingprofitMargin+getString(R.string.per_cent));
            //形态转变差额
            morphologicalChangeView.setText(formatAmountText(reportVo.getTransformInAndOutMoney()));
            //盘点盈亏差额
            profitMarginView.setText(formatAmountText(reportVo.getCheckInAndOutMoney()));
            //其他入库差额
            otherWarehousingView.setText(formatAmountText(reportVo.getOtherInAndOutMoney()));
            //现金折扣
            cashDiscountView.setText(formatAmountText(reportVo.getReceiptAndPaymentDiscountMoney()));
            //减其他后净利润
            netProfitAfterOthersView.setText(formatAmountText(netProfitAfterOthers));
            //减其他后净利润率
            minusOtherNetProfitMarginView.setText(formatAmountText(netProfitAfterOthersAndMargin)+getString(R.string.per_cent));
            // Tag row 1 is shown here for both tabs, and the cash branch may hide it again when
            // cash permission is held.
            findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
            // When reportVo is set, onClick calls this after switchReportMode, so the visibility
            // set here replaces what switchReportMode did. Its salesman-profit hiding of tag3
            // and tag5 is applied again below. Unlike initView, nothing later overrides the
            // sale-permission result, so with sale permission tag2 to tag5 and the cost row stay
            // hidden in this tab.
            if (profitSituationSelected) {
                // In the profit tab layout_other follows other permission; the cash branch hides
                // it for every user.
                if (hasOtherPermission) {//有其它管理权限，去利润详情
                    findViewById(R.id.layout_other).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.layout_other).setVisibility(View.VISIBLE);
                }
                if (hasSalePermission) {//有销售管理权限，去利润详情
                    findViewById(R.id.layout_tag2).setVisibility(View.GONE);
                    findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                    findViewById(R.id.layout_tag4).setVisibility(View.GONE);
                    findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                    findViewById(R.id.layout_cost).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                    if (hasProfitPermission){//有利润权限，不展示毛利
                        findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                    }else {
                        findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.layout_tag4).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
                    if (hasCostPricePermission){//有销售成本权限
                        findViewById(R.id.layout_cost).setVisibility(View.GONE);
                    }else {
                        findViewById(R.id.layout_cost).setVisibility(View.VISIBLE);
                    }
                }
                // Runs after the permission blocks, so a disallowing setting hides tag rows 3 and
                // 5 whatever the permissions said.
                if (!allowSalesmanProfit) {//专员不展示
                    findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                    findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                }
                // The gift cost, goods brand and net purchase rows are shown only in this tab; the
                // cash branch hides all three.
                findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_goods_brand_name).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_net_purchases).setVisibility(View.VISIBLE);//净购数
                //赠品成本
                giftCostView.setText(formatAmountText(reportVo.getGiftCostMoney()));
                //采购金额
                valueView1.setText(formatAmountText(reportVo.getPurchaseMoney()));
                // 采购退货金额
                valueView2.setText(formatAmountText(reportVo.getPurchaseReturnMoney()));
                //净购数
                netPurchasesView.setText(formatAmountText( reportVo.getPurchasePurityMoney()));
                // 周转天数
                valueView3.setText(NumberFormatUtils.formatToInteger(reportVo.getTurnoverDay()));

                // 销售金额
                valueView4.setText(formatAmountText(reportVo.getSaleOrderMoney()));
                // 销售折让
                valueView5.setText(formatAmountText(reportVo.getSaleAllowancesMoney()));
                // 销售退货金额
                valueView6.setText(formatAmountText(reportVo.getSaleReturnMoney()));
                // 净销售额
                valueView7.setText(formatAmountText(saleNetProfit));
                // 经营利润
                valueView14.setText(formatAmountText(operationProfit));
           } else {
                // Cash permission hides tag rows 1, 2 and 5 as in switchReportMode; unlike that
                // method, no salesman-profit check follows here, so row 5 keeps this result.
                if (hasCashPermission) {//有资金权限，去利润详情
                    findViewById(R.id.layout_tag1).setVisibility(View.GONE);
                    findViewById(R.id.layout_tag2).setVisibility(View.GONE);
                    findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
                }

                // These five rows are hidden for every user in the cash tab, whatever the
                // permission flags.
                findViewById(R.id.layout_other).setVisibility(View.GONE);
                findViewById(R.id.tr_gift_cost).setVisibility(View.GONE);
                findViewById(R.id.tr_goods_brand_name).setVisibility(View.GONE);
                findViewById(R.id.layout_cost).setVisibility(View.GONE);
                findViewById(R.id.tr_net_purchases).setVisibility(View.GONE);
                //销售账款
                valueView1.setText(formatAmountText(reportVo.getSaleReceiptMoney()));
                //预收账款
                valueView2.setText(formatAmountText(reportVo.getPreReceiptMoney()));
                //已记入账指标费用
                valueView3.setText(formatAmountText(reportVo.getPaidFactoryFeeMoney()));
                //其他收入
                valueView3a.setText(formatAmountText(reportVo.getOtherReceiptMoney()));

                //采购账款
                valueView4.setText(formatAmountText(reportVo.getPaymentMoney()));
                //预付账款
                valueView5.setText(formatAmountText(reportVo.getAdvancePaymentMoney()));
                //已计入账指标费用
                valueView6.setText(formatAmountText(reportVo.getPaidFeeMoney()));
                //内售费用
                valueView7.setText(formatAmountText(reportVo.getInnerFeeMoney()));
                //其他支出
                valueView7a.setText(formatAmountText(reportVo.getOtherPayMoney()));

                // valueView14 holds operating profit in the profit tab and this net cash figure in
                // the cash tab: sale receipts, pre-receipts, paid factory fees and other receipts,
                // minus payments, advance payments, paid fees, inner fees and other payments; for
                // example, 500 + 100 + 20 + 30 - (300 + 50 + 40 + 10 + 20) = 230.
                valueView14.setText(formatAmountText(nowNetProfite));
            }
        }
    }


    /**
     * Brand takes precedence: a non-empty brandNames is used even when factoryName is also set, so
     * the query carries the brand or the manufacturer, never both. The FieldFilter objects are
     * static fields of LoadManageReportAsyncTask whose values are overwritten in place, and the
     * new array only references them. Each branch ends in loadData.
     */
    private void setmParame( final Date startDate,  final Date endDate,final String brandNames,final String factoryName){
        if(StringUtils.isNotEmpty(brandNames)){//说明要加载品牌
            // A brand name equal to this fixed literal means no brand filter: only the two date
            // entries are sent.
            if (brandNames.equals("\u5168\u90e8\u54c1\u724c")) {//全部品牌
                queryFilters = new FieldFilter[2];
                LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                queryFilters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                queryFilters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                loadData();
            }else {
                // Any other brand adds brandNamesFieldFilter as a third entry; the dates go in as
                // epoch milliseconds from getTime().
                queryFilters = new FieldFilter[3];
                LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                LoadManageReportAsyncTask.brandNamesFieldFilter.setValue(brandNames);
                queryFilters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                queryFilters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                queryFilters[2] = LoadManageReportAsyncTask.brandNamesFieldFilter;
                loadData();
           }
        }else if(StringUtils.isNotEmpty(factoryName)){//说明要加载厂家
            // Same rule for manufacturers, with factoryFieldFilter as the third entry for any
            // other name.
            if (factoryName.equals("\u5168\u90e8\u5382\u5bb6")) {
                queryFilters = new FieldFilter[2];
                LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                queryFilters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                queryFilters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                loadData();
            }else {
                queryFilters = new FieldFilter[3];
                LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                LoadManageReportAsyncTask.factoryFieldFilter.setValue(factoryName);
                queryFilters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
                queryFilters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
                queryFilters[2] = LoadManageReportAsyncTask.factoryFieldFilter;
                loadData();
          }
       }else {//仅按日期加载
            // No name given; every date preset and the confirm case in onClick reach this branch.
            queryFilters = new FieldFilter[2];
            LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
            LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
            queryFilters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
            queryFilters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
            loadData();
       }
    }

    private void settingSelectorData() {
        // Called after each list load; any non-empty list is rebuilt and its label reset to the
        // all entry, so the second load to finish also resets the first list's label.
        if (CollectionUtils.isNotEmpty(goodsBrandNames)) {
            goodsBrandSelectorData = new ArrayList<>();
            goodsBrandNameView.setText(R.string.all_goodsbrandname);
            for (int i = 0; i < goodsBrandNames.size(); i++) {
                // goodsBrandNames itself is shortened here, and size() is read again on each pass,
                // so the loop runs over the shortened list.
                goodsBrandNames.remove("组合");
                selectorObject = new SelectorObject();
                selectorObject.setName(goodsBrandNames.get(i));
                goodsBrandSelectorData.add(selectorObject);
            }
        }
        if (CollectionUtils.isNotEmpty(manufacturerNames)) {
            manufacturerSelectorData = new ArrayList<>();
            manufacturerNameView.setText(R.string.all_manufacturers);
            for (int i = 0; i < manufacturerNames.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(manufacturerNames.get(i));
                manufacturerSelectorData.add(selectorObject);
            }
        }
    }

    private void showDialog() {
        // Built with no content; the window content is replaced by item_month_date after show().
        // The start, end and button fields are rebound on every call, so clicks reach the views of
        // the newest dialog.
        dialog = new AlertDialog.Builder(BusinessReportActivity.this)
                .create();
        dialog.show();
        // 清除不可获取焦点的标志并显示软键盘
        dialog.getWindow()
                .clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 90 percent of ScreenInfo.WIDTH; for example, 1080 px gives 972.
        params.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.item_month_date);
        window.setBackgroundDrawableResource(R.drawable.frame);
        startMonthView = (TextView) window.findViewById(R.id.txt_start_month);
        endMonthView = (TextView) window.findViewById(R.id.txt_end_month);
        // Labels are prefilled from the fields showDateRange last set, not from the selected
        // dates, so a month picked but never confirmed is not shown the next time the dialog
        // opens.
        startMonthView.setText(startYear + getString(R.string.year) + (startMonth + 1)
                +  getString(R.string.month2));
        endMonthView.setText(endYear + getString(R.string.year) + (endMonth + 1) +  getString(R.string.month2));
        monthButton = (TextView) window.findViewById(R.id.tv_month);
        lastMonthButton = (TextView) window.findViewById(R.id.tv_last_month);
        seasonButton = (TextView) window.findViewById(R.id.tv_season);
        yearButton = (TextView) window.findViewById(R.id.tv_year);
        lastYearButton = (TextView) window.findViewById(R.id.tv_last_year);
        confirmView = (TextView) window.findViewById(R.id.tv_confirm);

        // Every control goes to onClick; the five presets and confirm dismiss the dialog, while
        // the two month labels open the picker on top of it.
        startMonthView.setOnClickListener(this);
        endMonthView.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        lastMonthButton.setOnClickListener(this);
        seasonButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        lastYearButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // The task gets queryFilters as they stand now, so setmParame must assign the array before
        // it calls loadData.
        LoadManageReportAsyncTask task = new LoadManageReportAsyncTask(this,queryFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadManageReportAsyncTaskResult>() {
            // Shows the message in the error view with a retry handler that shows loading and runs
            // loadData again with the current filters.
            private void showError(String message) {
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
            }

            @Override
            public void action(LoadManageReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            reportVo = result.getManageReportVo();
                            // A successful result with no report leaves the previous values and
                            // any visible error view in place.
                            if (reportVo != null) {
                                refreshReportValues();
                                errorViewManager.hide();
                            }
                            break;
                        default:
                            // Failure messages go through handleMessage, whose error callback puts
                            // the message into the error view with retry.
                            AsyncTaskUtils.handleMessage(BusinessReportActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showError(message);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result shows the loading_fail message both in the error view and as a
                    // long toast.
                    showError(AsyncTaskUtils.getMessageString(
                            BusinessReportActivity.this, null,
                            R.string.loading_fail));
                    ToastUtils
                            .showLong(AsyncTaskUtils
                                    .getMessageString(BusinessReportActivity.this,
                                            null, R.string.loading_fail));
                }
                // Loading is dismissed on every result path, pairing with the showLoading call
                // after execute.
                dismissLoading();
            }
        });
        task.execute();
        showLoading();
    }

    public void loadGoodsBrand() {
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(
                BusinessReportActivity.this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    // On success the list restarts with the all_goodsbrandname string at index 0,
                    // the same string settingSelectorData writes to the brand label.
                    case AsyncTaskResult.SUCCESS:
                        goodsBrandNames = new ArrayList<>();
                        goodsBrandNames.add(getString(R.string.all_goodsbrandname));
                        goodsBrandNames.addAll(result.getGoodsBrands());
                        settingSelectorData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BusinessReportActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled selector leaves filters and labels as they were.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            // Brand pick: a returned name updates the brand label, resets the manufacturer label
            // and is stored; with no name, the earlier brandName, if any, is reused.
            if (requestCode == 30) {
                if (name != null) {
                    goodsBrandNameView.setText(name);
                    manufacturerNameView.setText(R.string.all_manufacturers);
                    brandName = name;
                }
                if (brandName != null) {
                        startDate = this.selectedStartDate;
                        endDate = this.selectedEndDate;
                        // Unset range ends default to this month; then the start moves to the
                        // first second of its day and the end to the last second of its day, so
                        // the whole end day is included.
                        if (startDate == null) {
                            startDate = DateUtils.getFirstSecondOfThisMonth();
                        }
                        if (endDate == null) {
                            endDate = DateUtils.getLastSecondOfThisMonth();
                        }
                        startDate =  DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
                        endDate = DateUtils.getLastSecondOfTheDay(endDate);
                        // Passing only the brand drops any manufacturer filter from the query.
                        setmParame(startDate, endDate, brandName, null);
                } else {
                        startDate = this.selectedStartDate;
                        endDate = this.selectedEndDate;
                        if (startDate == null) {
                            startDate = DateUtils.getFirstSecondOfThisMonth();
                        }
                        if (endDate == null) {
                            endDate = DateUtils.getLastSecondOfThisMonth();
                        }
                        startDate =  DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
                        endDate = DateUtils.getLastSecondOfTheDay(endDate);
                        setmParame(startDate, endDate, null, null);
                }
            }else if (requestCode == 160){//厂家
                // Manufacturer pick mirrors the brand case and resets the brand label, while
                // brandName itself keeps its value.
                if (name != null) {
                    manufacturerNameView.setText(name);
                    selectedManufacturer = name;
                    goodsBrandNameView.setText(R.string.all_goodsbrandname);
                }
                if (selectedManufacturer != null) {
                        startDate = this.selectedStartDate;
                        endDate = this.selectedEndDate;
                        if (startDate == null) {
                            startDate = DateUtils.getFirstSecondOfThisMonth();
                        }
                        if (endDate == null) {
                            endDate = DateUtils.getLastSecondOfThisMonth();
                        }
                        startDate =  DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
                        endDate = DateUtils.getLastSecondOfTheDay(endDate);
                        // Passing null for the brand makes setmParame use the manufacturer, since
                        // the brand is checked first.
                        setmParame(startDate, endDate, null,selectedManufacturer);
                } else {
                        startDate = this.selectedStartDate;
                        endDate = this.selectedEndDate;
                        if (startDate == null) {
                            startDate = DateUtils.getFirstSecondOfThisMonth();
                        }
                        if (endDate == null) {
                            endDate = DateUtils.getLastSecondOfThisMonth();
                        }
                        startDate =  DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
                        endDate = DateUtils.getLastSecondOfTheDay(endDate);
                        setmParame(startDate, endDate, null, null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab switches set the flag, relabel through switchReportMode, then redraw from the cached
        // reportVo without a reload.
        switch (v.getId()) {
            case R.id.tv_profit_situation:
                profitSituationSelected = true;
                switchReportMode(profitSituationSelected);
                refreshReportValues();
                break;
            case R.id.tv_cash_flow_to:
                profitSituationSelected = false;
                switchReportMode(profitSituationSelected);
                refreshReportValues();
                break;
            case R.id.txt_goods_brand_name:
                // The selectors open only for mgmtApp logins; for other users these taps do
                // nothing.
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        startSelector(R.string.title_select_goods_brand, goodsBrandNameView.getText().toString(),
                                goodsBrandSelectorData,30);
                }
                break;
            case R.id.txt_manufacturers:
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        startSelector(R.string.title_select_goods_brand, manufacturerNameView.getText()
                                        .toString(), manufacturerSelectorData,160);
                }
                break;
            // The month pickers start at the year and month last set by showDateRange.
            case R.id.txt_start_month:
                showMonthPicker(v, startYear, startMonth);
                break;
            case R.id.txt_end_month:
                showMonthPicker(v, endYear, endMonth);
                break;
            // Each preset stores its range as the selected dates, so later brand or manufacturer
            // picks reuse it. It updates the header and month fields, queries by date only and
            // closes the dialog. Brand and manufacturer labels are left as they are.
            case R.id.tv_month:
                startDate = DateUtils
                        .getFirstSecondOfThisMonth();
                endDate = DateUtils
                        .getLastSecondOfThisMonth();
                this.selectedStartDate = startDate;
                this.selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                setmParame(startDate, endDate, null, null);
                dialog.dismiss();
                break;
            case R.id.tv_last_month:
                startDate = DateUtils
                        .getFirstSecondOfUpMonth();
                endDate = DateUtils
                        .getLastSecondOfUpMonth();
                this.selectedStartDate = startDate;
                this.selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                setmParame(startDate, endDate, null, null);
                dialog.dismiss();
                break;
            case R.id.tv_season:
                startDate = DateUtils
                        .getFirstSecondOfThisSeason();
                endDate = DateUtils
                        .getLastSecondOfThisSeason();
                this.selectedStartDate = startDate;
                this.selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                setmParame(startDate, endDate, null, null);
                dialog.dismiss();
                break;
            case R.id.tv_year:
                startDate = DateUtils
                        .getFirstSecondOfThisYear();
                endDate = DateUtils.getLastSecondOfThisYear();
                this.selectedStartDate = startDate;
                this.selectedEndDate = endDate;
                showDateRange(startDate, endDate);
                setmParame(startDate, endDate, null, null);
                dialog.dismiss();
                break;
            case R.id.tv_last_year:
                startDate = DateUtils
                        .getFirstSecondOfLastYear();
                endDate = DateUtils.getLastSecondOfLastYear();
                this.selectedStartDate= startDate;
                this.selectedEndDate= endDate;
                showDateRange(startDate, endDate);
                setmParame(startDate, endDate, null, null);
                dialog.dismiss();
                break;
            // Confirm uses the picked dates or this month's bounds and widens them to whole days.
            // A start after the end, such as a start picked in a later month than the end, gets a
            // toast, and the dialog stays open for a new pick.
            case R.id.tv_confirm:
                startDate = this.selectedStartDate;
                endDate = this.selectedEndDate;
                if (startDate == null) {
                    startDate = DateUtils.getFirstSecondOfThisMonth();
                }
                if (endDate == null) {
                    endDate = DateUtils.getLastSecondOfThisMonth();
                }
                startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
                endDate = DateUtils.getLastSecondOfTheDay(endDate);
                if (startDate != null && endDate != null
                        && startDate.getTime() > endDate.getTime()) {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                } else {
                    showDateRange(startDate, endDate);
                    setmParame(startDate, endDate, null, null);
                    dialog.dismiss();
                }
                break;
            // Opens a fresh date dialog each time.
            case R.id.iv_time_select:
                showDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, which looks up views by id throughout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_report);
        initView();
    }
}
