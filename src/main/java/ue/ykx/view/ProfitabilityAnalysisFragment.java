/*
 * Shows a profitability report for a date range, optionally narrowed by brand and by either a
 * goods category or a single goods id. setmParame turns the current choices into a FieldFilter
 * array and starts loadReport, which runs LoadCategoryAnalyseProfitReportAsyncTask. On success,
 * loadReport stores the result in profitVo for showReport, which displays the raw figures
 * alongside derived averages, profit and margins. initData issues the first load for the current
 * year. After that, each MyEvent received over EventBus is merged into the kept start, end, brand,
 * code and id before another reload, and the EventBus registration lasts from onCreateView to
 * onDestroyView.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCategoryAnalyseProfitReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalyseProfitReportAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseProfitVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MyEvent;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

public class ProfitabilityAnalysisFragment extends BaseActivity.BaseFragment {

    /**
     * Replaced as a whole by every setmParame call and read by loadReport each time it runs, so a
     * retry sends the latest filters.
     */
    private FieldFilter[] fieldFilters;

    private TextView purchaseAmountText; //進貨件數
    private TextView purchaseMoneyText; //進貨金額
    private TextView giftInLuQtyText; //贈進件數
    private TextView totalOtherInLuQtyText; //其他入件數總計
    private TextView otherWarehousingAmountText; //其他入暨退出庫成本
    private TextView averageWarehousingCostsText; //平均入庫成本
    private TextView turnoverDaysText; //庫存週轉日：
    private TextView shipLuQtyText; //出貨件數
    private TextView netSalesText; //淨銷售金額
    private TextView giftLuQtyText; //贈出件數
    private TextView shipMoneyText; //出貨金額
    private TextView allowanceMoneyText; //折讓金額
    private TextView giftMoneyText; //贈出金額
    private TextView averageNetSalesPriceText; //平均淨銷售價
    private TextView shipCostText; //出貨成本
    private TextView giftCostText; //贈出成本
    private TextView totalCostText; //總成本
    private TextView averageSellingCostText; //平均出貨成本
    private TextView salesNetProfitText; //銷售淨利
    private TextView ratioAverageGrossProfitText; //銷售淨利率(平均毛利率)
    private TextView averageGrossProfitPerUnitText; //平均毛利/件
    private TextView unitFixedCostText; //單位固定成本
    private TextView grossProfitPerUnitBusinessText; //單位業務毛利
    private TextView grossMarginText; //業務毛利率


    /**
     * Last values seen in events; each one is overwritten only when an event carries a value for
     * it, so choices persist across events.
     */
    private String startTime, endTime, brandName, code, idstr;
    /**
     * Defaults to the whole current year; replaced by event dates, which are widened to the start
     * and end of their days.
     */
    private Date startDate = null;
    private Date endDate = null;
    private List<RoleAppPermission> rolePermissions;
    private boolean profitPermission = false; //销售毛利率权限
    private boolean costPricePermission = false; //成本价权限
    private ScreenManager screenManager;
    private LoadErrorViewManager loadErrorManager;
    /**
     * Last successfully loaded report; a failed load leaves it and the numbers on screen
     * unchanged.
     */
    private CategoryAnalyseProfitVo profitVo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profitability_analysis, container, false);
        // initData starts the first load through setmParame before bindViews assigns the text
        // views; showReport, which uses them, is called only from the task callback.
        initData(view);
        // Registered after initData, so the first load does not wait for any event; onDestroyView
        // unregisters so a destroyed view receives no further events.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initData(View view) {
        screenManager = new ScreenManager(getActivity());
        loadErrorManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.sv_business_report));
        startDate = DateUtils.getFirstSecondOfThisYear();
        endDate = DateUtils.getLastSecondOfThisYear();

        // Visibility is changed only for a management-app login whose last role is not boss;
        // otherwise both layouts keep the visibility they were inflated with.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if (!PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
                rolePermissions = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(rolePermissions) && rolePermissions.size() > 0) {
                    for (RoleAppPermission rle : rolePermissions) {
                        // Every permission is scanned; any entry can set either flag, and neither
                        // flag is cleared again.
                        if (rle.getCode().equals(RoleAppPermission.Code.profit)) {//销售毛利率权限
                            profitPermission = true;
                        }
                        if (rle.getCode().equals(RoleAppPermission.Code.costPrice)) {//成本价权限
                            costPricePermission = true;
                        }
                    }

                    // Holding the profit permission hides layout_tag3 and lacking it shows it;
                    // costPrice does the same for layout_tag2.
                    if (profitPermission){
                        view.findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                    }else {
                        view.findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
                    }
                    if (costPricePermission){
                        view.findViewById(R.id.layout_tag2).setVisibility(View.GONE);
                    }else {
                        view.findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty permission list shows both layouts, the same outcome as holding
                    // neither permission.
                    view.findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
                }
            }
        }

        // All-null arguments fall through to the dates-only branch, so the first load is filtered
        // by the current year alone.
        setmParame(startDate, endDate, null, null, null);

        bindViews(view);
    }

    private void bindViews(View view) {
        purchaseAmountText = (TextView) view.findViewById(R.id.txt_purchase_amount);
        purchaseMoneyText = (TextView) view.findViewById(R.id.txt_purchase_money);
        giftInLuQtyText = (TextView) view.findViewById(R.id.txt_gift_in_luqty);
        totalOtherInLuQtyText = (TextView) view.findViewById(R.id.txt_total_other_in_luqty);
        otherWarehousingAmountText = (TextView) view.findViewById(R.id.txt_other_warehousing_amount);
        averageWarehousingCostsText = (TextView) view.findViewById(R.id.txt_average_warehousing_costs);
        turnoverDaysText = (TextView) view.findViewById(R.id.txt_turnover_days_colon);
        shipLuQtyText = (TextView) view.findViewById(R.id.txt_ship_luqty);
        shipMoneyText = (TextView) view.findViewById(R.id.txt_ship_money);
        allowanceMoneyText = (TextView) view.findViewById(R.id.txt_allowance_money);
        netSalesText = (TextView) view.findViewById(R.id.txt_net_sales);
        giftLuQtyText = (TextView) view.findViewById(R.id.txt_gift_luqty);
        giftMoneyText = (TextView) view.findViewById(R.id.txt_gift_money);
        averageNetSalesPriceText = (TextView) view.findViewById(R.id.txt_average_net_sales_price);
        shipCostText = (TextView) view.findViewById(R.id.txt_ship_cost);
        giftCostText = (TextView) view.findViewById(R.id.txt_gift_cost_1);
        totalCostText = (TextView) view.findViewById(R.id.txt_total_cost);
        averageSellingCostText = (TextView) view.findViewById(R.id.txt_average_selling_cost);
        salesNetProfitText = (TextView) view.findViewById(R.id.txt_sales_net_profit);
        ratioAverageGrossProfitText = (TextView) view.findViewById(R.id.txt_ratio_average_gross_profit);
        averageGrossProfitPerUnitText = (TextView) view.findViewById(R.id.txt_average_gross_profit_per_unit);
        unitFixedCostText = (TextView) view.findViewById(R.id.txt_unit_fixed_cost);
        grossProfitPerUnitBusinessText = (TextView) view.findViewById(R.id.txt_gross_profit_per_unit_business);
        grossMarginText = (TextView) view.findViewById(R.id.txt_gross_margin);
    }

    private void loadReport() {
        LoadCategoryAnalyseProfitReportAsyncTask task = new LoadCategoryAnalyseProfitReportAsyncTask(getApplication(), fieldFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalyseProfitReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalyseProfitReportAsyncTaskResult result) {
                // A result that arrives after the fragment has left its activity is dropped
                // without touching views or the loading indicator.
                if (!isAdded()) {
                    return;
                }
                // dismissLoading runs on every path of an attached fragment. Status 0 with a null
                // report leaves the previous numbers and the error view as they were.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: // 成功
                            profitVo = result.getCategoryAnalyseProfitVo();
                            if (profitVo != null) {
                                showReport();
                                loadErrorManager.hide();
                            }
                            break;
                        default:
                            // Any non-success status goes to AsyncTaskUtils together with an
                            // ErrorCallback that shows the message in the error view with a retry
                            // button.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    showLoadError(msg);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the generic loading-failure message both in the error
                    // view and as a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(getApplication(), null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry button re-runs loadReport with whatever fieldFilters holds at click time,
            // which may differ from the filters of the failed request.
            public void showLoadError(String msg) {
                loadErrorManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReport();
                    }
                });
            }

        });
        task.execute();
        showLoading();
    }

    private void showReport() {
        if (profitVo != null) {
            purchaseAmountText.setText(formatAmount(profitVo.getPurchaseLuQty()));
            purchaseMoneyText.setText(formatAmount(profitVo.getPurchaseMoney()));
            giftInLuQtyText.setText(formatAmount(profitVo.getGiftInLuQty()));
            totalOtherInLuQtyText.setText(formatAmount(profitVo.getTotalOtherInLuQty()));
            otherWarehousingAmountText.setText(formatAmount(profitVo.getTotalOtherInMoney()));
            // Example: purchase money 1000 plus other-in money 200 gives 1200; quantities 50 + 5 +
            // 5 give 60; 1200 / 60 = 20.
            BigDecimal temp1 = NumberUtils.add(profitVo.getPurchaseMoney(), profitVo.getTotalOtherInMoney());
            BigDecimal temp2 = NumberUtils.add(profitVo.getPurchaseLuQty(), profitVo.getGiftInLuQty());
            temp2 = NumberUtils.add(temp2, profitVo.getTotalOtherInLuQty());
            BigDecimal temp3 = NumberUtils.divide(temp1, temp2);
            averageWarehousingCostsText.setText(formatAmount(temp3)); //平均入庫成本 = （進貨金額+其他入與退出庫成本）/（進貨数量+赠入数量+其他入数量总计）
            // Turnover days is shown as an integer, without formatAmount's grouping or unit
            // styling.
            turnoverDaysText.setText(NumberFormatUtils.formatToInteger(profitVo.getTurnoverDay()));
            shipLuQtyText.setText(formatAmount(profitVo.getShipLuQty()));
            shipMoneyText.setText(formatAmount(profitVo.getShipMoney()));
            allowanceMoneyText.setText(formatAmount(profitVo.getAllowanceMoney()));
            // Example: ship money 1000 minus allowance 100 gives net sales of 900; temp21 below
            // recomputes the same value, and the later profit figures use that copy.
            BigDecimal netSales = NumberUtils.subtract(profitVo.getShipMoney(), profitVo.getAllowanceMoney());
            netSalesText.setText(formatAmount(netSales));
            giftLuQtyText.setText(formatAmount(profitVo.getGiftLuQty()));
            giftMoneyText.setText(formatAmount(profitVo.getGiftMoney()));
            //平均淨銷售價 = （出貨金額-折讓）/（出貨數量+贈出數量）
            BigDecimal temp21 = NumberUtils.subtract(profitVo.getShipMoney(), profitVo.getAllowanceMoney());
            BigDecimal temp22 = NumberUtils.add(profitVo.getShipLuQty(), profitVo.getGiftLuQty());
            // With net sales of 900 and 40 shipped plus 5 gifted units, 900 / 45 = 20; temp24 also
            // feeds the business margin further down.
            BigDecimal temp24 = NumberUtils.divide(temp21, temp22);
            averageNetSalesPriceText.setText(formatAmount(temp24));
            shipCostText.setText(formatAmount(profitVo.getShipCost()));
            giftCostText.setText(formatAmount(profitVo.getGiftCost()));
            BigDecimal temp30 = NumberUtils.add(profitVo.getShipCost(), profitVo.getGiftCost()); //總成本 = 出貨成本 + 贈出成本
            totalCostText.setText(formatAmount(temp30));
            BigDecimal temp31 = NumberUtils.add(profitVo.getShipLuQty(), profitVo.getGiftLuQty()); // 平均出貨成本 = (出貨成本 + 贈出成本) /(出貨數量 + 贈出數量)
            // Example: ship cost 600 plus gift cost 75 gives 675, and 675 over 45 units is 15.
            temp31 = NumberUtils.divide(NumberUtils.add(profitVo.getShipCost(), profitVo.getGiftCost()), temp31);
            averageSellingCostText.setText(formatAmount(temp31));
            // With the numbers above, 900 − 675 = 225.
            BigDecimal temp40 = NumberUtils.subtract(temp21, temp30); // 銷售淨利 = 淨銷售金額 – 總成本
            salesNetProfitText.setText(formatAmount(temp40));
            // 銷售淨利率(平均毛利率) = 銷售淨利 ÷ 淨銷售金額
            BigDecimal temp42 = NumberUtils.divide(temp40, temp21);
            // 225 / 900 = 0.25, times 100 is 25, shown as "25.00" followed by the per_cent string;
            // setScale rounds half up, so 33.335 would become 33.34.
            temp42 = temp42.multiply(new BigDecimal(100));
            temp42 = new BigDecimal(String.valueOf(temp42)).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Percentages bypass formatAmount, so they get no thousand grouping and no shrunken
            // unit.
            ratioAverageGrossProfitText.setText(temp42 + getString(R.string.per_cent));
            // 平均毛利/件 = 銷售淨利 ÷ (總出貨數量 + 總贈出數量)
            BigDecimal temp43 = NumberUtils.add(profitVo.getShipLuQty(), profitVo.getGiftLuQty());
            // With the numbers above, 225 / 45 = 5 of profit per unit.
            temp43 = NumberUtils.divide(temp40, temp43);
            averageGrossProfitPerUnitText.setText(formatAmount(temp43));
            unitFixedCostText.setText(formatAmount(profitVo.getUnitFixedCost()));
            BigDecimal temp50 = profitVo.getUnitFixedCost(); // 單位業務毛利 = 平均淨銷售價 – 單位固定成本
            // With a unit fixed cost of 8, 20 − 8 = 12 per unit.
            BigDecimal temp51 = NumberUtils.subtract(temp24, temp50);
            grossProfitPerUnitBusinessText.setText(formatAmount(temp51));
            // 12 / 20 = 0.6, which becomes 60.00 after the same scaling by 100 and half-up
            // rounding to two places.
            BigDecimal temp52 = NumberUtils.divide(temp51, temp24); // 業務毛利率 = 單位業務毛利 ÷ 平均淨銷售價
            temp52 = temp52.multiply(new BigDecimal(100));
            temp52 = new BigDecimal(String.valueOf(temp52)).setScale(2, BigDecimal.ROUND_HALF_UP);
            grossMarginText.setText(temp52 + getString(R.string.per_cent));
        }
    }

    /**
     * Formats with NumberFormatUtils' smart grouping; when the text contains the ten_thousand
     * string, the text_small size span covers only the last character of the string.
     */
    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        String str = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        if (str.contains(getString(R.string.ten_thousand))) {
            ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Runs on whichever thread posted the event, per ThreadMode.POSTING; start and end strings are
     * parsed with new Date(String) and then widened to the first second of the start day and the
     * last second of the end day.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPostingEvent(MyEvent event) {
        if (event.getStartTime() != null && !"".equals(event.getStartTime())) {
            startTime = event.getStartTime();
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(new Date(startTime)).getTime();
        }
        if (event.getEndTime() != null && !"".equals(event.getEndTime())) {
            endTime = event.getEndTime();
            endDate = DateUtils.getLastSecondOfTheDay(new Date(endTime));
        }
        // Brand, code and id are overwritten only when the event carries them, so an event with
        // only new dates keeps the earlier brand and goods choice.
        if (event.getBrandName() != null && event.getBrandName() != "") {
            brandName = event.getBrandName();
        }

        if (event.getCode() != null && event.getCode() != "") {
            code = event.getCode();
        }
        if (event.getId() != null && event.getId() != "") {
            idstr = event.getId();
            // An incoming id clears code so that setmParame takes the goods-id branch; a later
            // event with only a code leaves idstr set, but the non-null code routes setmParame to
            // the category branch, where the id is not used.
            code = null;
        }

        // Every event triggers a reload, even when none of the kept values changed.
        setmParame(startDate, endDate, brandName, code, idstr);
    }

    /**
     * Picks the filter set from which arguments are present. The first branch runs only when
     * goodsCode is null, so an empty, non-null goodsCode takes the category branch. The "全部品牌"
     * brand adds no brand filter. The array holds this fragment's own filters, built like the task
     * classes' shared static ones, so another screen setting those cannot change what this
     * fragment's task or retry sends. Without a brand, the date filters are built like
     * LoadManageReportAsyncTask's instead.
     */
    public void setmParame(Date startDate, Date endDate, String brandName, String goodsCode, String goodsId) {
        if (!StringUtils.isNotEmpty(goodsCode) && goodsCode == null) {
            // Goods-id branch: the id is sent under the key goodsId, with brandNames added only
            // for a specific brand.
            if (StringUtils.isNotEmpty(goodsId)) {
                if (StringUtils.isNotEmpty(brandName)) {
                    if (brandName.equals("全部品牌")) {
                        fieldFilters = new FieldFilter[3];
                        // Start is a ge filter and end an le filter on epoch milliseconds from
                        // Date.getTime(); every branch puts this pair at indexes 0 and 1.
                        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                        fieldFilters[2] = FieldFilter.eq("goodsId", goodsId);
                        loadReport();
                    } else {
                        fieldFilters = new FieldFilter[4];
                        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                        fieldFilters[2] = FieldFilter.eq("brandNames", brandName);
                        fieldFilters[3] = FieldFilter.eq("goodsId", goodsId);
                        loadReport();
                    }
                } else {
                    fieldFilters = new FieldFilter[3];
                    fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                    fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                    fieldFilters[2] = FieldFilter.eq("goodsId", goodsId);
                    loadReport();
                }
            } else if (StringUtils.isNotEmpty(brandName)) {
                if (brandName.equals("全部品牌")) {
                    fieldFilters = new FieldFilter[2];
                    fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                    fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                    loadReport();
                } else {
                    fieldFilters = new FieldFilter[3];
                    fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                    fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                    fieldFilters[2] = FieldFilter.eq("brandNames", brandName);
                    loadReport();
                }
            } else {
                fieldFilters = new FieldFilter[2];
                fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                loadReport();
            }


        } else {
            // Category branch: goodsCode is sent under the key goodsCategoryName, so the code
            // taken from the event travels as the category value.
            if (StringUtils.isNotEmpty(brandName)) {
                if (brandName.equals("全部品牌")) {
                    fieldFilters = new FieldFilter[3];
                    fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                    fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                    fieldFilters[2] = FieldFilter.eq("goodsCategoryName", goodsCode);
                    loadReport();
                } else {
                    fieldFilters = new FieldFilter[4];
                    fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                    fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                    fieldFilters[2] = FieldFilter.eq("brandNames", brandName);
                    fieldFilters[3] = FieldFilter.eq("goodsCategoryName", goodsCode);
                    loadReport();
                }
            } else {
                fieldFilters = new FieldFilter[3];
                fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
                fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
                fieldFilters[2] = FieldFilter.eq("goodsCategoryName", goodsCode);
                loadReport();
            }
        }
    }

}
