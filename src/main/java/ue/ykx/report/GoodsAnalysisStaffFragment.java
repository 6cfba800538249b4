/*
 * Shows how each salesperson did for one goods item over a date range, as a horizontal bar chart
 * of all salespeople and a top-three summary block. onCreateView binds the views and reads the
 * profit permission. initData then reads the dates and goods id from the arguments and starts two
 * background loads. First, setmParame builds filters and runs loadBrandReport for the summary;
 * then loadSalemanReport rebuilds the filters and runs loadSalemanPage for the chart. Both loads
 * share the fieldFilters field and the loading indicator, and the two tabs only change the
 * summary's sort order before reloading it.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadGoodsAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Item;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.HorizontalBarChart;

public class GoodsAnalysisStaffFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Set once in initData, already moved to the day's bounds, and reused whenever a tab reloads
     * the summary.
     */
    private Date startDate;
    private Date endDate;
    private String goodsId;
    /**
     * ReportType feeds the summary filters and ReportType_Saleman the chart task and filters; both
     * hold "saleman", so the two filter arrays carry the same values.
     */
    private String ReportType = "saleman";

    /**
     * Replaced on each successful summary load; a null body leaves the previous value in place.
     */
    private BrandAnalysisVo brandAnalysisVo;
    /**
     * Read by both tasks. Each builder replaces the whole array, so a later reader, such as the
     * summary retry, sends whichever set was built last.
     */
    private FieldFilter[] fieldFilters;

    /**
     * countErrorView covers the summary block (R.id.count) and chartErrorView covers the chart, so
     * each load reports failures over its own area only.
     */
    private LoadErrorViewManager countErrorView;
    private LoadErrorViewManager chartErrorView;

    private HorizontalBarChart chart;
    private TextView topOneMoney;
    private TextView topOneNum;
    private TextView topOneGoodName;
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;

    private TextView topThreeTab;
    private TextView afterThreeTab;

    /**
     * Used only by the summary task; the tabs switch it between total-money descending and
     * ascending.
     */
    private FieldOrder[] orders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;

    private List<RoleAppPermission> permissionList;
    /**
     * saleReportVos holds the rows of the last chart load, salemanLists those of the last summary.
     */
    private List<SaleReportVo> saleReportVos;
    private List<SaleReportVo> salemanLists;

    private String ReportType_Saleman = "saleman";

    /**
     * Stays false unless the user is signed into the management app, is not the boss role and
     * holds a permission with code profit; it picks between two label formats for the chart bars.
     */
    private Boolean hasProfitPermission = false;

    /**
     * Filters are ge on the start and le on the end, both as epoch milliseconds from
     * Date.getTime(), plus equality on goods id and report type; page 0 is then requested.
     */
    private void loadSalemanReport(Date startDate, Date endDate, String goodId, String reportType) {
        // A new array is built on every call, so a task already started keeps its own array. The
        // FieldFilter objects are this fragment's own too, built like the task class's shared
        // static ones, so another screen setting those cannot change what this fragment sends.
        fieldFilters = new FieldFilter[4];

        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsId", goodId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);

        loadSalemanPage(0);
    }

    /**
     * Page 0 means the first load found nothing, so the fallback text is no_data; any later page
     * falls back to no_more_data. The shown code only requests page 0.
     */
    private void showEmptyToast(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this.getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this.getActivity(), result, R.string.no_more_data));
        }
    }


    private void fillTopThree(BrandAnalysisVo brandAnalysisVo) {

        // A null list leaves all nine text views as they were.
        if (brandAnalysisVo.getSalemanLists() != null) {
            salemanLists = brandAnalysisVo.getSalemanLists();
            // Only rows 0 to 2 are shown; rows past the third are ignored, and with fewer than
            // three rows the unused slots keep whatever they last showed.
            for (int j = 0; j < salemanLists.size(); j++) {
                // The quantity text joins large, middle and loose amounts in that order, each only
                // when non-zero, using 整, 中 or 散 when the unit name is empty. For example luQty 2,
                // midQty 0, qty 5 with no unit names gives 2整5散 if the formatter prints 2 and 5;
                // all three zero gives 0.
                String qty = "";
                if (j == 0) {
                    if (NumberUtils.isNotZero(salemanLists.get(j).getLuQty())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(j).getMidQty())) {
                        qty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(j).getQty())) {
                        qty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                    }
                    topOneGoodName.setText(salemanLists.get(j).getOperatorName());
                    // Money is rounded to an integer by formatToInteger and suffixed with 元.
                    topOneMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(j).getMoney()) + "元");
                    topOneNum.setText(StringUtils.isEmpty(qty) ? "0" : qty);
                } else if (j == 1) {
                    if (NumberUtils.isNotZero(salemanLists.get(j).getLuQty())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(j).getMidQty())) {
                        qty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(j).getQty())) {
                        qty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                    }
                    topTwoGoodName.setText(salemanLists.get(j).getOperatorName());
                    topTwoMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(j).getMoney()) + "元");
                    topTwoNum.setText(StringUtils.isEmpty(qty) ? "0" : qty);
                } else if (j == 2) {
                    if (NumberUtils.isNotZero(salemanLists.get(j).getLuQty())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(j).getMidQty())) {
                        qty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(j).getQty())) {
                        qty += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(j).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                    }
                    topThreeGoodName.setText(salemanLists.get(j).getOperatorName());
                    topThreeMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(j).getMoney()) + "元");
                    topThreeNum.setText(StringUtils.isEmpty(qty) ? "0" : qty);
                }
            }
        }
    }

    /**
     * When the integer text contains the ten_thousand string, the span shrinks the final character
     * to text_small size, whatever that character is; otherwise the text is returned unstyled.
     */
    private SpannableStringBuilder formatMoneySpan(BigDecimal decimal) {
        String value = NumberFormatUtils.formatToInteger(decimal);
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        if (value.contains(getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Must run before initData, because the load callbacks write to the chart, error managers and
     * top-three views bound here.
     */
    private void initViews(View view) {
        this.chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        this.countErrorView = new LoadErrorViewManager(this.getActivity(), view, view.findViewById(R.id.count));
        this.chartErrorView = new LoadErrorViewManager(this.getActivity(), view, this.chart);

        // Outside the management app, or for the boss role, the check is skipped and
        // hasProfitPermission keeps its false default.
        if (PrincipalUtils.isLoginAuthorizationIn(this.getActivity(), LoginAuthorization.mgmtApp) && !PrincipalUtils.getLastRole(this.getActivity()).equals(EnterpriseUser.Role.boss)) {
            permissionList = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(permissionList) && permissionList.size() > 0) {
                // The loop does not stop at a match; any permission whose code equals profit sets
                // the flag to true.
                for (RoleAppPermission permission : permissionList) {
                    if (permission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                }
            } else {
                hasProfitPermission = false;
            }
        }

        initTopViews(view);
        initClick();
    }

    //topThree数据控件 初始化
    private void initTopViews(View view) {
        this.topOneMoney = (TextView) view.findViewById(R.id.top_one_money);
        this.topOneNum = (TextView) view.findViewById(R.id.top_one_num);
        this.topOneGoodName = (TextView) view.findViewById(R.id.top_one_good_name);
        this.topTwoMoney = (TextView) view.findViewById(R.id.top_two_money);
        this.topTwoNum = (TextView) view.findViewById(R.id.top_two_num);
        this.topTwoGoodName = (TextView) view.findViewById(R.id.top_two_good_name);
        this.topThreeMoney = (TextView) view.findViewById(R.id.top_three_money);
        this.topThreeNum = (TextView) view.findViewById(R.id.top_three_num);
        this.topThreeGoodName = (TextView) view.findViewById(R.id.top_three_good_name);

        this.topThreeTab = (TextView) view.findViewById(R.id.top_three);
        this.afterThreeTab = (TextView) view.findViewById(R.id.after_three);

        // The first tab starts highlighted to match the default orders, totalMoneyDescOrders.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Runs the list task for one page and turns each returned row into one chart bar.
     */
    private void loadSalemanPage(final int page) {

        // Paired with dismissLoading at the end of the callback.
        this.showLoading();

        LoadGoodsAnalysisReportListsAsyncTask asyncTask = new LoadGoodsAnalysisReportListsAsyncTask(this.getActivity(), page, ReportType_Saleman, fieldFilters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportListsAsyncTaskResult result) {
                // The task can finish after the fragment has left its activity; returning here
                // avoids touching views and getActivity then, and also skips dismissLoading.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:

                            saleReportVos = result.getSaleReportVos();

                            // An empty result still sets an empty data set and runs the animation,
                            // so bars from an earlier load are cleared.
                            if (CollectionUtils.isEmpty(saleReportVos)) {
                                showEmptyToast(result, page);
                                List<Item> items = new ArrayList<>();
                                chart.setData(items);
                                chart.start(1500);
                            } else {
                                List<Item> items = new ArrayList<>();
                                // Each bar's length is the money rate formatted by formatToInteger
                                // and parsed back to a float, so parseFloat needs that formatted
                                // text to be a plain number.
                                for (int i = 0; i < saleReportVos.size(); i++) {
                                    // Each label puts the operator name, money text and 元 in
                                    // parentheses; the two branches differ only in whether a
                                    // profit rate with % follows.
                                    if (BooleanUtils.isFalse(hasProfitPermission)) {
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getOperatorName() + "(" + formatMoneySpan(saleReportVos.get(i).getMoney()) + "" + "" + "元," + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%" + ")"));
                                    } else {
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getOperatorName() + "(" + formatMoneySpan(saleReportVos.get(i).getMoney()) + "" + "" + "元,)"));
                                    }
                                }

                                //显示条形统计。
                                //带动画显示。
                                chart.setData(items);
                                chart.start(1500);
                            }

                            // The chart's error overlay is hidden only when rows arrived; an empty
                            // result leaves it as it was.
                            if (CollectionUtils.isNotEmpty(saleReportVos)) {
                                chartErrorView.hide();
                            }
                            break;
                        default:
                            // On failure the error overlay is shown only for page 0, where no
                            // earlier data is on screen.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    if (page == 0) {
                                        showLoadError(errorMessage);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result only shows a toast; the chart and its overlay stay unchanged.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }

                // Runs on every path of an attached fragment, including null and error results, so
                // the loading indicator always closes.
                dismissLoading();
            }

            //加载失败时显示
            public void showLoadError(String message) {
                // Retry reloads from page 0 with the current fieldFilters.
                chartErrorView.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadSalemanPage(0);
                    }
                });
            }
        });

        asyncTask.execute();
    }

    /**
     * Resets both tabs to gray text and the normal background, then recolors only the chosen tab's
     * text; its background stays normal.
     */
    private void selectTab(TextView tab) {
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        tab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Both tabs route to this fragment's onClick, which tells them apart by view id.
     */
    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    /**
     * Reads mStartDate, mEndDate and mId from the arguments, so the fragment must be created with
     * all three set. The summary load starts first; each task gets the filter array when it is
     * constructed, and the second builder replaces the field after that.
     */
    private void initData() {

        startDate = (Date) getArguments().getSerializable("mStartDate");
        // getFirstSecondOfTheDayReturnCalendar returns a Calendar, hence getTime(), while
        // getLastSecondOfTheDay yields a Date directly.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
        endDate = (Date) getArguments().getSerializable("mEndDate");
        endDate = DateUtils.getLastSecondOfTheDay(endDate);
        goodsId = getArguments().getString("mId");

        setmParame(startDate, endDate, goodsId, ReportType);
        loadSalemanReport(startDate, endDate, goodsId, ReportType_Saleman);
    }

    /**
     * Runs the summary task with the current filters and sort order and fills the top-three block
     * from its BrandAnalysisVo. A retry calls this method again and uses the orders in effect at
     * that moment.
     */
    private void loadBrandReport() {
        this.showLoading();

        LoadGoodsAnalysisReportAsyncTask asyncTask = new LoadGoodsAnalysisReportAsyncTask(this.getActivity(), fieldFilters, orders);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportAsyncTaskResult asyncTaskResult) {
                if (!isAdded()) {
                    return;
                }
                if (null != asyncTaskResult) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysisVo = asyncTaskResult.getBrandAnalysisVo();

                            // A success status with a null body is treated as a failure and gets
                            // the retry overlay.
                            if (brandAnalysisVo != null) {
                                fillTopThree(brandAnalysisVo);
                                countErrorView.hide();
                            } else {
                                showError(AsyncTaskUtils.getMessageString(GoodsAnalysisStaffFragment.this.getActivity(), asyncTaskResult, R.string.loading_fail));
                            }

                            break;
                        default:
                            AsyncTaskUtils.handleMessage(GoodsAnalysisStaffFragment.this.getActivity(), asyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result gets both the retry overlay and a long toast, where the chart
                    // load only toasts.
                    showError(AsyncTaskUtils.getMessageString(GoodsAnalysisStaffFragment.this.getActivity(), asyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsAnalysisStaffFragment.this.getActivity(), asyncTaskResult, R.string.loading_fail));
                }

                dismissLoading();
            }

            // Every failure path of the summary load ends here, so each shows the same retry
            // overlay over the summary block.
            private void showError(String errorMessage) {
                countErrorView.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadBrandReport();
                    }
                });
            }
        });

        asyncTask.execute();
    }

    /**
     * This rebuilds the report filters from the stored dates, goods id and type, then reloads the
     * summary. Like loadSalemanReport, it builds its own FieldFilter objects, not the shared
     * static ones.
     */
    private void setmParame(Date startDate, Date endDate, String goodsId, String reportType) {
        fieldFilters = new FieldFilter[4];

        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsId", goodsId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);

        loadBrandReport();
    }

    @Override
    public void onClick(View v) {
        // Views other than the two tabs fall through with no effect.
        switch (v.getId()) {
            case R.id.top_three:
                selectTab(topThreeTab);
                // The top_three tab uses totalMoneyDescOrders and after_three uses
                // totalMoneyAscOrders. Only the summary is reloaded; the chart keeps its data.
                orders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, goodsId, ReportType);
                break;
            case R.id.after_three:
                selectTab(afterThreeTab);
                orders = LoadGoodsAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, goodsId, ReportType);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_goods_analysis_staff, container, false);
        this.initViews(view);
        // Loading starts on every view creation, so a fragment whose view is rebuilt loads both
        // reports again.
        this.initData();
        return view;
    }
}
