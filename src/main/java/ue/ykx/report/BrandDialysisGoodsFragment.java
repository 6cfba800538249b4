/*
 * Shows one brand's goods analysis for a date range taken from the fragment arguments: a block
 * ranking three goods by money with their packed quantities, and a horizontal bar chart of the
 * returned goods rows. On creation the views and the profit permission are set up first, then
 * initData starts two independent async loads, one for the ranked block and one for the chart
 * list. Both loads read the shared fieldFilters array, and the ranked load also reads orders. The
 * two tabs switch orders between descending and ascending total money and then reload only the
 * ranked block. Each load has its own error view, whose retry button reruns just that load.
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
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadBrandAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Item;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.HorizontalBarChart;

/**
 * 品牌分析-商品
 *
 */
public class BrandDialysisGoodsFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Holds the same value as ReportType_Goods; this one goes to setmParame for the ranked block,
     * and the static one goes to the chart list load.
     */
    private String ReportType = "goods";
    public static String ReportType_Goods = "goods";
    private BrandAnalysisVo brandAnalysisVo ;
    /**
     * Read when loadBrandReport builds its task, so the tab handler must set it before calling
     * setmParame; the default descending order matches the top-three tab being highlighted at
     * start.
     */
    private FieldOrder[] orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
    private HorizontalBarChart chart;
    /** 第一名的数量和金额*/
    private TextView topOneMoney,topOneNum,topOneGoodName;
    /** 第二名的数量和金额*/
    private TextView topTwoMoney,topTwoNum,topTwoGoodName;
    /** 第三名的数量和金额*/
    private TextView topThreeMoney,topThreeNum,topThreeGoodName;
    /** 前三名*/
    private TextView topThreeTab;
    /** 后三名*/
    private TextView afterThreeTab;
    /**
     * The goods list from the last ranked result; only its first three entries reach the screen.
     */
    private List<SaleReportVo> goodsLists;
    /**
     * The count manager covers the ranked block and the chart manager covers the chart, so a
     * failure of one load leaves the other section visible.
     */
    private LoadErrorViewManager countLoadErrorViewManager,chartLoadErrorViewManager;
    /**
     * Rebuilt by both setmParame and applyGoodsFilters. Each task receives the array that is
     * current when the task is created, and a retry reads whatever array is current when its
     * button is pressed.
     */
    private FieldFilter[] fieldFilters ;
    /**
     * Kept after initData so that tab clicks query the same range again.
     */
    private Date startDate,endDate;
    private String brandName;
    /**
     * The last chart list; an empty or null list clears the chart.
     */
    private List<SaleReportVo> saleReportVos;
    /** 管理版非老板角色是否有利润权限*/
    private Boolean hasProfitPermission = false;
    /** 当前角色的应用权限 */
    private List<RoleAppPermission> roleAppPermissions;

    /**
     * initViews must run before initData, because the loads started there fill views, use the
     * error managers and read the hasProfitPermission value that initViews sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_dialysis_goods, container, false);
        initViews(view);
        initData();
        return view;
    }
//        通过品牌名称
    private void applyGoodsFilters(Date startDate , Date endDate,String filterBrandName,String reportType) {
        // Rebuilds the filter array for the goods list and starts from page 0. The four entries
        // are this fragment's own, built like LoadBrandAnalysisReportListsAsyncTask's shared
        // static filters, so another screen setting those cannot change what this fragment
        // sends. The order is start, end, brand, report type.
        fieldFilters = new FieldFilter[4];
        // Dates go as epoch milliseconds, as a lower bound and an upper bound.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("brandNames", filterBrandName);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        loadGoodsReport(0);
    }

    /**
     * Offset 0 is the first page, so an empty result there reads as no data at all; any later
     * offset reads as no more data.
     */
    private void showNoDataToast(AsyncTaskResult asyncTaskResult, int offset) {
        if (offset == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult,
                    R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult,
                    R.string.no_more_data));
        }
    }

    /**
     * For each of the first three goods, builds the quantity text by appending every non-zero
     * level in the order large, middle, loose. Each number is followed by its unit name, or by 整,
     * 中 or 散 when the unit is empty. Example: luQty 2 with unit 箱, midQty 0, and qty 5 with no
     * unit gives "2箱5散"; if all three are zero the row shows "0". A null list changes nothing.
     * With fewer than three goods, the remaining rows keep their previous text, and entries past
     * index 2 are ignored.
     */
    private void fillTopThree(BrandAnalysisVo brandAnalysisVo) {
        if (brandAnalysisVo.getGoodsLists() != null) {
            goodsLists = brandAnalysisVo.getGoodsLists();
            for (int i = 0 ; i < goodsLists.size() ;i++) {
                String result = "";
                if (i == 0) {
                    if (NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                        // The rank-one row reads its unit names from index 0, which is the same
                        // entry as i in this branch.
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(0).getUnit()));
                    }
                    topOneGoodName.setText(goodsLists.get(i).getGoodsName());
                    // The money is formatted by buildMoneySpan and followed by 元.
                    topOneMoney.setText(buildMoneySpan(goodsLists.get(i).getMoney())+ "元");
                    topOneNum.setText(StringUtils.isEmpty(result) ? "0" : result );
                } else if (i == 1){
                    if (NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(i).getUnit()));
                    }
                    topTwoGoodName.setText(goodsLists.get(i).getGoodsName());
                    topTwoMoney.setText(buildMoneySpan(goodsLists.get(i).getMoney())+ "元");
                    topTwoNum.setText(StringUtils.isEmpty(result) ? "0" : result );
                }else if (i == 2){
                    if (NumberUtils.isNotZero(goodsLists.get(i).getLuQty())) {
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getLuQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(i).getMidQty())) {
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(i).getQty())) {
                        result += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(i).getUnit()));
                    }
                    topThreeGoodName.setText(goodsLists.get(i).getGoodsName());
                    topThreeMoney.setText(buildMoneySpan(goodsLists.get(i).getMoney())+ "元");
                    topThreeNum.setText(StringUtils.isEmpty(result) ? "0" : result );
                }
            }
        }
    }

    /**
     * Formats the money as an integer string. When that text contains the ten-thousand marker,
     * only the final character gets the small text size; other amounts are returned without any
     * span.
     */
    private SpannableStringBuilder buildMoneySpan(BigDecimal money) {
        String result = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder sb = new SpannableStringBuilder(result);
        // 带“万”的情况，最后一个字用小号字体
        if (result.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan smallSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            sb.setSpan(smallSizeSpan, sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * Profit permission is worked out only for a management-app login whose last role is not boss.
     * It becomes true if any of the role's app permissions carries the profit code. All other
     * logins keep the initial false.
     */
    private void initViews(View rootView) {
        chart = (HorizontalBarChart) rootView.findViewById(R.id.chart);
        countLoadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView, rootView.findViewById(R.id.count));
        chartLoadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView,chart);
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) && !(PrincipalUtils.getLastRole(getActivity())).equals(EnterpriseUser.Role.boss)) {
            roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissions) && roleAppPermissions.size()>0) {
                for (RoleAppPermission rp : roleAppPermissions) {
                    if (rp.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                }
            }else {
                hasProfitPermission = false;
            }
        }
        initTopViews(rootView);
        initClick();
    }

    /**
     * The top-three tab starts highlighted because orders starts as the descending order.
     */
    private void initTopViews(View rootView) {
        topOneMoney = (TextView) rootView.findViewById(R.id.top_one_money);
        topOneNum = (TextView) rootView.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView) rootView.findViewById(R.id.top_one_good_name);
        topTwoMoney = (TextView) rootView.findViewById(R.id.top_two_money);
        topTwoNum = (TextView) rootView.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView) rootView.findViewById(R.id.top_two_good_name);
        topThreeMoney = (TextView) rootView.findViewById(R.id.top_three_money);
        topThreeNum = (TextView) rootView.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView) rootView.findViewById(R.id.top_three_good_name);
        topThreeTab = (TextView) rootView.findViewById(R.id.top_three);
        afterThreeTab = (TextView) rootView.findViewById(R.id.after_three);
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));

    }

    /**
     * Loads the chart list for the given page offset using the current fieldFilters; this fragment
     * only ever passes 0. A callback that arrives after the fragment is detached is dropped before
     * any view is touched.
     */
    private void loadGoodsReport(final int offset) {
        LoadBrandAnalysisReportListsAsyncTask loadBrandAnalysisReportListsAsyncTask = new LoadBrandAnalysisReportListsAsyncTask(getActivity(),offset, ReportType_Goods,fieldFilters,null);
        loadBrandAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            saleReportVos = result.getSaleReportVos();
                            if (CollectionUtils.isEmpty(saleReportVos)) {
                                showNoDataToast(result,offset);
                                // An empty list is still set and animated, so that an earlier
                                // chart is cleared.
                                List<Item> items = new ArrayList<Item>();
                                chart.setData(items);
                                chart.start(1500L);
                            }else {
                                // Each bar's value is the goods' money rate, formatted as an
                                // integer and parsed to a float. The label is the goods name with
                                // its money and, when hasProfitPermission is false, its profit
                                // rate, shaped like name(money元,rate%). Otherwise the label is
                                // shaped like name(money元,).
                                List<Item> items = new ArrayList<Item>();
                                /**
                                 * 根据总金额百分比插入到图表，hasProfitPermission 为 false 时带利润率
                                 */
                                for (int i = 0 ; i < saleReportVos.size() ;i++) {
                                    if (BooleanUtils.isFalse(hasProfitPermission)) {
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getGoodsName() + "(" + buildMoneySpan(saleReportVos.get(i).getMoney()) + "元" + "," + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%" + ")"));
                                    } else {
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getGoodsName() + "(" + buildMoneySpan(saleReportVos.get(i).getMoney()) + "元" + "," + ")"));
                                    }
                                }
                                chart.setData(items);
                                chart.start(1500L);
                                }
                            // The error view is hidden only when rows arrived, so an empty success
                            // leaves any earlier error view showing.
                            if (CollectionUtils.isNotEmpty(saleReportVos)) {
                                chartLoadErrorViewManager.hide();
                            }
                            break;

                        default:
                            // For later pages an error is only reported through handleMessage; the
                            // error view with its retry button is shown only for the first page.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (offset == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs on every outcome of an attached fragment, including a null result, so the
                // loading indicator is dismissed after each callback.
                dismissLoading();
            }

            // Retry always reloads from page 0, using whatever fieldFilters is current at click
            // time.
            public void showLoadError(String errorMessage) {
                chartLoadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsReport(0);
                    }
                });
            }
        });
        loadBrandAnalysisReportListsAsyncTask.execute();
    }

    /**
     * Resets both tabs to gray text and the normal background, then colors only the chosen tab's
     * text; the chosen tab's background stays normal.
     */
    private void selectTab(TextView textView) {
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    /**
     * Requires arguments holding the mStartDate and mEndDate dates and an mBrandName string. The
     * ranked load is started before the chart load, but both run at the same time and can finish
     * in either order.
     */
    private void initData() {
        Date beforeStartDate = (Date) getArguments().getSerializable("mStartDate");
        Date nowEndDate = (Date) getArguments().getSerializable("mEndDate");
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(beforeStartDate).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(nowEndDate);
        brandName = getArguments().getString("mBrandName");
        setmParame(startDate, endDate, brandName,ReportType);
        applyGoodsFilters(startDate, endDate, brandName, ReportType_Goods);

    }

    /**
     * Builds the task from the current fieldFilters and orders. A null result shows the error view
     * and also a toast.
     */
    private void loadBrandReport(){
        LoadBrandAnalysisReportAsyncTask loadBrandAnalysisReportAsyncTask = new LoadBrandAnalysisReportAsyncTask(getActivity(),fieldFilters,orders);
        loadBrandAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysisVo = result.getBrandAnalysisVo();
                            if (brandAnalysisVo != null) {
                                fillTopThree(brandAnalysisVo);
                                countLoadErrorViewManager.hide();
                            } else {
                                // A success that carries no analysis object is shown like a
                                // failure, with a retry button.
                                showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // Retry reruns only the ranked load and keeps the orders chosen by the last tab click.
            private void showLoadError(String errorMessage) {
                countLoadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadBrandReport();
                    }
                });
            }
        });
        loadBrandAnalysisReportAsyncTask.execute();
    }
    /**
     * Does the same as applyGoodsFilters but with filters built like those of
     * LoadBrandAnalysisReportAsyncTask, then reloads the top-three block. Both methods overwrite
     * the shared fieldFilters field, so any later load or retry sends whichever set was written
     * last.
     */
    private void setmParame(Date mStartDate , Date mEndDate, String brandName,String reportType) {
        // Because ReportType equals ReportType_Goods, this array matches the one applyGoodsFilters
        // builds, so the chart load and the ranked load query the same range, brand and type.
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", mStartDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", mEndDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("brandNames", brandName);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        loadBrandReport();
    }

    /**
     * Each tab click sets the sort order and reloads only the ranked block; the chart list is not
     * reloaded. Clicking the tab that is already selected reloads the block again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
             /** 查看前三名*/
            case R.id.top_three:
                selectTab(topThreeTab);
                this.orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, brandName,ReportType);
                break;
            /** 查看后三名*/
            case R.id.after_three:
                selectTab(afterThreeTab);
                this.orders = LoadBrandAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, brandName,ReportType);
                break;
            default:
                break;
        }
    }

}
