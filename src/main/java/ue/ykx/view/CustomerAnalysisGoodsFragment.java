/*
 * Shows one customer's sales analysis for a date range. A summary request fills three top-product
 * slots, and a list request fills a horizontal bar chart with goods or brand rankings.
 * onCreateView finds the views and reads the profit permission, then initData reads the date range
 * and customer id from the arguments and starts both requests. Two tab pairs drive reloads: the
 * top/after-three pair swaps the money sort order and reruns the summary, and the goods/brand pair
 * reruns the list. Each request reads a filter array saved in a field, so a retry reuses the
 * filters of the last call of its kind. Each task callback returns early once the fragment is
 * detached.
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
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadCustomerAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.SaleRankVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Item;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户分析-商品
 */
public class CustomerAnalysisGoodsFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Report type handed to the list task by loadGoodsReport and chosen by the goods tab.
     */
    public static String ReportType_Goods = "goods";
    /**
     * Static, non-final value that setmParame turns into the fourth summary filter; it starts
     * equal to ReportType_Goods and nothing in this class assigns it.
     */
    public static String  ReportType = "goods";
    private List<RoleAppPermission> roleAppPermissions;
    /**
     * Receives one Item per ranking entry from the list callbacks and gets start(1500) after every
     * setData, on both the empty and the filled paths.
     */
    private HorizontalBarChart chart;
    /**
     * Error overlay for the summary request, attached to the view with id count; it has its own
     * retry separate from the chart's.
     */
    private LoadErrorViewManager reportErrorManager;
    /**
     * Error overlay for the list request, attached to the chart itself.
     */
    private LoadErrorViewManager chartErrorManager;
    private TextView goodsTab;
    private TextView brandTab;
    private TextView topThreeTab;
    private TextView afterThreeTab;
    private TextView topOneMoney;
    private TextView topOneNum;
    private TextView topOneGoodName;
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;

    /**
     * Latest goods ranking from loadGoodsReport; replaced on every successful response, including
     * with an empty or null list.
     */
    private List<SaleRankVo> saleRankVos;
    /**
     * Latest brand ranking from loadBrandReport; replaced in the same way.
     */
    private List<BrandRankVo> brandRankVos;
    private CustomerAnalysisVo customerAnalysisVo;
    /**
     * The goods list of the last bound summary; it is only set when the summary's list is not
     * null.
     */
    private List<SaleReportVo> goodsLists;
    private Date startDate;
    private Date endDate;
    private String customerId;
    /**
     * Scratch reference that loadReportByType and setmParame each point at a freshly built array.
     * Tasks never read it; they read the saved references below.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Three-filter array read by the list tasks, including their retries.
     */
    private FieldFilter[] listFieldFilters;
    /**
     * Four-filter array read by the summary task, including its retry.
     */
    private FieldFilter[] reportFieldFilters;
    /**
     * Starts descending to match the top-three tab that findTopTextViews highlights; onClick swaps
     * it for the ascending orders on the after-three tab.
     */
    private FieldOrder[] totalMoneyOrders = LoadCustomerAnalysisReportAsyncTask.totalMoneyDescOrders;

    /**
     * Instance counterpart of ReportType_Goods, handed to the list task by loadBrandReport and
     * chosen by the brand tab.
     */
    private String ReportType_Brand = "brand";
    /**
     * Boxed flag that stays false unless setupView finds the profit permission code; the list
     * callbacks test it with BooleanUtils.isFalse to pick the label format.
     */
    private Boolean hasProfitPermission = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_customer_analysis_goods, container,false);
        // setupView must run first: initData starts tasks whose callbacks use the chart, the error
        // managers and the text views that setupView assigns.
        setupView(view);
        initData();
        return view;
    }

    /**
     * Builds the three list filters, with the dates sent as epoch milliseconds, saves them to
     * listFieldFilters and starts page 0 of the chosen list. Any reportType other than "goods"
     * loads brands.
     */
    private void loadReportByType(Date startDate,Date endDate,String customerId ,String reportType) {
        fieldFilters = new FieldFilter[3];
        // This fragment's own filters, built like the task class's shared static ones, so another
        // screen setting those cannot change what this fragment's task or retry sends.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("customerId", customerId);
        // Saved before the load, because the task reads listFieldFilters when it is constructed
        // and each retry constructs a new task from this field.
        listFieldFilters = fieldFilters;
        // Callers pass ReportType_Goods or ReportType_Brand; a null type would throw a
        // NullPointerException here.
        if (reportType.equals("goods")){
            loadGoodsReport(0);
        }else {
            loadBrandReport(0);
        }
    }

    /**
     * Page 0 means the first page came back empty, so the toast uses no_data; any later page uses
     * no_more_data. Every call in this class loads page 0.
     */
    private void showEmptyMessage(AsyncTaskResult result,int page) {
        if (page == 0)
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(),result,R.string.no_data));
        else
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(),result,R.string.no_more_data));
    }

    /**
     * Only indices 0, 1 and 2 are written to the three slots. Entries past the third are ignored,
     * and with a shorter list the unused slots keep the text they already had. A null goods list
     * leaves all three slots untouched.
     */
    private void bindGoodsTopThree(CustomerAnalysisVo customerAnalysisVo) {
        if (customerAnalysisVo.getGoodsLists() != null){
            goodsLists = customerAnalysisVo.getGoodsLists();
            for (int j=0 ; j < goodsLists.size();j++){
                // num is rebuilt for each entry from up to three quantity parts.
                String num = "";
                if (j==0){
                    // Parts are added in the order large, middle, loose, each only when its
                    // quantity is not zero. An empty unit name falls back to 整, 中 or 散. Example:
                    // luQty formatting as 2 with unit 箱, midQty 0 and qty formatting as 3 with an
                    // empty unit give num = 2箱3散.
                    if (NumberUtils.isNotZero(goodsLists.get(j).getLuQty())) {
                        num = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(j).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(j).getMidQty())) {
                        num = num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(j).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(j).getQty())) {
                        num = num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(j).getUnit()));
                    }

                    topOneGoodName.setText(goodsLists.get(j).getName());
                    // Money is the formatToInteger text followed by 元.
                    topOneMoney.setText(NumberFormatUtils.formatToInteger(goodsLists.get(j).getMoney())+"元");
                    // When all three quantities are zero, num stays empty and the slot shows 0.
                    topOneNum.setText(StringUtils.isEmpty(num) ? "0" : num);
                }else if (j==1){
                    // Slot two applies slot one's quantity rules to index 1.
                    if (NumberUtils.isNotZero(goodsLists.get(j).getLuQty())) {
                        num = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(j).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(j).getMidQty())) {
                        num = num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(j).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(j).getQty())) {
                        num = num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(j).getUnit()));
                    }

                    // The name and money for this slot are read again through
                    // customerAnalysisVo.getGoodsLists() rather than through goodsLists.
                    topTwoGoodName.setText(customerAnalysisVo.getGoodsLists().get(j).getName());
                    topTwoMoney.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getGoodsLists().get(j).getMoney())+"元");
                    topTwoNum.setText(StringUtils.isEmpty(num) ? "0" : num);
                }else if (j==2){
                    // Slot three applies the same rules to index 2.
                    if (NumberUtils.isNotZero(goodsLists.get(j).getLuQty())) {
                        num = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(j).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(j).getMidQty())) {
                        num = num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(j).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(goodsLists.get(j).getQty())) {
                        num = num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(j).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(j).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(j).getUnit()));
                    }
                    topThreeGoodName.setText(customerAnalysisVo.getGoodsLists().get(j).getName());
                    topThreeMoney.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getGoodsLists().get(j).getMoney())+"元");
                    topThreeNum.setText(StringUtils.isEmpty(num) ? "0" : num);
                }
            }
        }
    }

    /**
     * Formats money with formatToInteger. When the text contains the ten_thousand string resource,
     * the last character is set to the text_small size. The span covers only the final character,
     * so it lands on the marker only when the marker ends the text.
     */
    private SpannableStringBuilder formatMoneySpan(BigDecimal money){
        String text = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder mBuilder = new SpannableStringBuilder(text);
        if (text.contains(getString(R.string.ten_thousand))){
            AbsoluteSizeSpan mSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the final character
            // from taking the smaller size.
            mBuilder.setSpan(mSpan, mBuilder.length() - 1, mBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mBuilder;
    }
    private void setupView(View view) {
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        // Each manager gets its own target view, the count view for the summary and the chart for
        // the list, so each request shows and hides its own overlay.
        reportErrorManager = new LoadErrorViewManager(getActivity(),view,view.findViewById(R.id.count));
        chartErrorManager = new LoadErrorViewManager(getActivity(),view,chart);
        // 是否有利润权限
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) &&
                !PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)){
            // This branch is reached only for mgmtApp logins whose last role is not boss; every
            // other login keeps the default false.
            roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissions)&&roleAppPermissions.size()>0){
                for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                    // Any matching profit code sets the flag. The loop does not stop at the first
                    // match and never sets the flag back to false.
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit))
                        hasProfitPermission = true;

                }
            }else {
                // An empty or null permission list sets false explicitly.
                hasProfitPermission = false;
            }
        }
        // The tab views are looked up here before initClick attaches listeners to them.
        findTopTextViews (view);
        initClick();
    }

    private void findTopTextViews(View view){
        topOneMoney = (TextView) view.findViewById(R.id.top_one_money);
        topOneNum = (TextView) view.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView) view.findViewById(R.id.top_one_good_name);
        topTwoMoney = (TextView) view.findViewById(R.id.top_two_money);
        topTwoNum = (TextView) view.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView) view.findViewById(R.id.top_two_good_name);
        topThreeMoney = (TextView) view.findViewById(R.id.top_three_money);
        topThreeNum = (TextView) view.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView) view.findViewById(R.id.top_three_good_name);
        topThreeTab = (TextView) view.findViewById(R.id.top_three);
        afterThreeTab = (TextView) view.findViewById(R.id.after_three);
        goodsTab = (TextView) view.findViewById(R.id.goods);
        brandTab = (TextView) view.findViewById(R.id.brand);
        // Initial highlight is the top-three tab in dark blue and the goods tab in green. This
        // matches the descending totalMoneyOrders and the goods list that initData loads first.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
        goodsTab.setTextColor(getResources().getColor(R.color.bottle_green));
    }

    /**
     * Runs the list task for brands with the saved listFieldFilters and a null order argument,
     * then turns each BrandRankVo into one chart Item.
     */
    private void loadBrandReport(final int page) {
        LoadCustomerAnalysisReportListsAsyncTask loadReportList = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(),page,ReportType_Brand,listFieldFilters,null);
        loadReportList.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null){
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandRankVos = result.getBrandRankVos();
                            // An empty or null brand list still clears the chart to no bars and
                            // restarts it.
                            if (CollectionUtils.isEmpty(brandRankVos)) {
                                showEmptyMessage(result, page);
                                List<Item> items = new ArrayList<>();
                                chart.setData(items);
                                chart.start(1500);
                            } else {
                                List<Item> data = new ArrayList<>();
                                for (int j =0 ; j < brandRankVos.size(); j++){
                                    if (BooleanUtils.isFalse(hasProfitPermission)){
                                        // The bar value is moneyRate formatted by formatToInteger
                                        // and parsed back to a float. The label is the brand name,
                                        // then in parentheses the money text with 元 and a comma.
                                        // The isFalse branch adds the total profit rate with %,
                                        // and the other branch closes the parenthesis right after
                                        // the comma.
                                        data.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(brandRankVos.get(j).getMoneyRate())), brandRankVos.get(j).getName()+"("+formatMoneySpan(brandRankVos.get(j).getTotalMoney())+"元,"+NumberFormatUtils.formatToGroupDecimal(brandRankVos.get(j).getTotalPofitRate())+"%" + ")"));
                                    }else {
                                        data.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(brandRankVos.get(j).getMoneyRate())), brandRankVos.get(j).getName()+"("+formatMoneySpan(brandRankVos.get(j).getTotalMoney())+"元," + ")"));
                                    }
                                }
                                chart.setData(data);
                                chart.start(1500);
                            }
                            // Only a non-empty result clears the chart overlay; an empty one
                            // leaves any earlier error in place.
                            if (CollectionUtils.isNotEmpty(brandRankVos)){
                                chartErrorManager.hide();
                            }
                            break;
                        default:
                            // Failed statuses go to handleMessage. Its callback shows the retry
                            // overlay only for a page 0 failure, and every load in this class is
                            // page 0.
                            AsyncTaskUtils.handleMessage(getApplication(),result,6,new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (page == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                }else {
                    // A null result has no status, so only a long loading_fail toast is shown and
                    // no retry overlay appears.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(),result,R.string.loading_fail));
                }
                // Loading is dismissed on every path of an attached fragment, including a null result.
                dismissLoading();
            }
            public void showLoadError(String message) {
                // Retry always reloads page 0 and shows the loading indicator first. It uses the
                // list filters that loadReportByType saved.
                chartErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadBrandReport(0);
                    }
                });
            }
        });
        loadReportList.execute();
    }

    /**
     * Goods counterpart of loadBrandReport, with the same success, empty, failure and null paths,
     * reading SaleRankVo entries into the chart.
     */
    private void loadGoodsReport(final int page) {
        LoadCustomerAnalysisReportListsAsyncTask loadReportList = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(),page,ReportType_Goods,listFieldFilters,null);
        loadReportList.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null){
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            saleRankVos = result.getSaleRankVos();
                            if (CollectionUtils.isEmpty(saleRankVos)) {
                                showEmptyMessage(result, page);
                                List<Item> items = new ArrayList<>();
                                chart.setData(items);
                                chart.start(1500);
                            } else {
                                List<Item> data = new ArrayList<>();
                                for (int j =0 ; j < saleRankVos.size(); j++){
                                    if (BooleanUtils.isFalse(hasProfitPermission)){
                                        String rate = NumberFormatUtils.formatToGroupDecimal(saleRankVos.get(j).getTotalPofitRate()) +"%";
                                        // Example: a goods named A with money text 1200 and rate
                                        // text 15.5 gets the label A(1200元,15.5%) here and
                                        // A(1200元,) in the other branch.
                                        data.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleRankVos.get(j).getMoneyRate())), saleRankVos.get(j).getName()+"("+formatMoneySpan(saleRankVos.get(j).getTotalMoney())+"元,"+rate+")"));
                                    }else
                                        data.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleRankVos.get(j).getMoneyRate())), saleRankVos.get(j).getName()+"("+formatMoneySpan(saleRankVos.get(j).getTotalMoney())+"元,"+")"));
                                }
                                chart.setData(data);
                                chart.start(1500);
                            }
                            if (CollectionUtils.isNotEmpty(saleRankVos)){
                                chartErrorManager.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplication(),result,6,new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (page == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                }else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(),result,R.string.loading_fail));
                }
                // Runs after the switch and after the null branch alike.
                dismissLoading();
            }
            public void showLoadError(String message) {
                // This retry always reloads goods, even if the brand tab was chosen after the
                // failure.
                chartErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsReport(0);
                    }
                });
            }
        });
        loadReportList.execute();
    }

    /**
     * Resets both report tabs to gray text on the normal background, then colors only the given
     * tab's text green; callers pass goodsTab or brandTab.
     */
    private void selectReportTab(TextView textView) {
        goodsTab.setTextColor(getResources().getColor(R.color.gray_text));
        brandTab.setTextColor(getResources().getColor(R.color.gray_text));
        goodsTab.setBackgroundResource(R.color.normality_color);
        brandTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.bottle_green));
    }

    /**
     * Same pattern for the ranking tabs, with dark blue text for the selected one.
     */
    private void selectTopTab(TextView textView) {
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.dark_blue));
    }
    /**
     * All four tabs share this fragment's onClick, which switches on the view id.
     */
    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
        goodsTab.setOnClickListener(this);
        brandTab.setOnClickListener(this);
    }

    /**
     * Requires arguments that hold Date values under mStartDate and mEndDate and a customer id
     * string under mCustomerId. If getArguments() returns null, the first read throws.
     */
    private void initData() {
        //起止时间分别取开始日期的第一秒和结束日期的最后一秒
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date)getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");
        setmParame(startDate,endDate,customerId,ReportType);
        // The list starts on goods, which is the report tab highlighted in findTopTextViews.
        loadReportByType(startDate,endDate,customerId,ReportType_Goods);
    }

    private void loadCustomerAnalysis(){
        // The summary task receives reportFieldFilters, which include the reportType filter, and
        // the current totalMoneyOrders. The sort order is the only input that differs between the
        // top-three and after-three tabs.
        LoadCustomerAnalysisReportAsyncTask loadReport = new LoadCustomerAnalysisReportAsyncTask(getActivity(),reportFieldFilters,totalMoneyOrders);
        loadReport.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null){
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customerAnalysisVo = result.getCustomerAnalysisVo();
                            // A success without a summary object is handled like a failure and
                            // shows the retry overlay.
                            if (customerAnalysisVo != null) {
                                //绑定三大单品显示
                                bindGoodsTopThree(customerAnalysisVo);
                                reportErrorManager.hide();
                            }else {
                                showError(AsyncTaskUtils.getMessageString(getActivity(),result,R.string.loading_fail));
                            }
                            break;
                        default:
                            // Unlike the list callbacks, this one has no page check, so every
                            // failed status shows the retry overlay.
                            AsyncTaskUtils.handleMessage(getActivity(),result,6,new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showError(message);
                                }
                            });
                            break;
                    }
                }else {
                    // A null result gets both the retry overlay and a long loading_fail toast.
                    showError(AsyncTaskUtils.getMessageString(getActivity(),result,R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(),result,R.string.loading_fail));
                }
                dismissLoading();
            }
            private void showError(String message) {
                // Retry reruns the summary with the current summary filters and totalMoneyOrders.
                reportErrorManager.show(message,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCustomerAnalysis();
                    }
                });
            }
        });
        loadReport.execute();
    }

    /**
     * Builds the four summary filters, which are the three list filters plus reportType equal to
     * the given type, and then starts the summary task at once.
     */
    private void setmParame(Date startDate, Date endDate, String customerId, String reportType) {
        // This replaces the array that loadReportByType built. Each task receives the array that
        // is current when it is constructed, so initData calls this first and loadReportByType
        // second. A later retry reuses the array saved for its own kind of task.
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("customerId", customerId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        reportFieldFilters = fieldFilters;
        loadCustomerAnalysis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_three:
                selectTopTab(topThreeTab);
                // The descending order is set before setmParame, because the summary task reads
                // totalMoneyOrders when it is constructed.
                totalMoneyOrders = LoadCustomerAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate,endDate,customerId,ReportType);
                break;
            case R.id.after_three:
                selectTopTab(afterThreeTab);
                // Same for the after-three tab, with the ascending orders.
                totalMoneyOrders = LoadCustomerAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate,endDate,customerId,ReportType);
                break;
            case R.id.goods:
                selectReportTab(goodsTab);
                // Each report tab rebuilds the list filters from the same dates and customer and
                // reloads page 0. The summary slots and the sort order are left as they are.
                loadReportByType(startDate,endDate,customerId,ReportType_Goods);
                break;
            case R.id.brand:
                selectReportTab(brandTab);
                loadReportByType(startDate,endDate,customerId,ReportType_Brand);
                break;
            // Any other view id is ignored.
            default:
                break;
        }
    }
}
