/*
 * Builds the boss report menu: onCreateView inflates the layout, creates the salesman and customer
 * pickers, starts an asynchronous settings load, attaches onClick to the report rows and then
 * shows or hides rows based on the role's app permissions. onClick sends each tapped row to its
 * report activity. For some rows it first opens a salesman or customer picker, whose callback
 * starts the activity with the chosen id and name. A successful settings load writes the goods
 * category levels value to shared preferences. The two picker managers are created in onCreateView
 * and used by onClick and getIsShowScreenFragment, so those methods rely on onCreateView having
 * run first.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.SelectBrandsActivity;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * 老板报表
 */
public class ReportBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Customer picker created in onCreateView. Only the customer analysis case in onClick uses it,
     * and it is null before onCreateView runs.
     */
    private SelectCustomerManager       customerManager;
    /**
     * Salesman picker created in onCreateView with the flags false and true. The goods sale total
     * and staff analysis cases in onClick use it, and getIsShowScreenFragment treats null as "not
     * showing".
     */
    private SelectSalesmanManager       salesmanManager;
    /**
     * Settings map from the last successful load. Only the load callback writes it, so it stays
     * null until that callback reports SUCCESS.
     */
    private Map<Setting.Code, Setting>  settings;
    /**
     * Role app permission list, read again on every updateReportVisibility call. Only that method
     * uses it.
     */
    private List<RoleAppPermission>     permissions;
    /**
     * Value of the goodsCategoryLevels setting. saveSettings also copies it into shared
     * preferences, and it stays null until a load containing that code succeeds.
     */
    private String                      goodsCategoryLevels;

    /**
     * Walks every key of the loaded map but acts only on goodsCategoryLevels; every other code
     * goes to the default branch and is ignored. A null map does nothing, and an empty map leaves
     * the field and preferences unchanged.
     */
    private void saveSettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            Iterator<Setting.Code> ite = settings.keySet().iterator();
            while (ite.hasNext()) {
                Setting.Code setCode = ite.next();
                switch (setCode) {
                    case goodsCategoryLevels:
                        // getValue is called on the mapped Setting directly, so the entry for this
                        // code has to be non-null or this line throws.
                        goodsCategoryLevels = settings.get(setCode).getValue();
                        // Stored under the "user" group with the key "goods_categoryLeves",
                        // spelled exactly as written. Any reader of this preference must use the
                        // same key. A later successful load overwrites the stored value.
                        SharedPreferencesUtils.putString(getActivity(), "user", "goods_categoryLeves", goodsCategoryLevels);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets the visibility of each report row from the role permissions. With a non-empty list,
     * each of the twenty permission codes gets a flag that is raised if any permission carries
     * that code. A flagged report's tr_ row and its iv_ companion view are set GONE; unflagged
     * ones are set VISIBLE. Example: a list holding only feeReport hides tr_fee_report and
     * iv_fee_report and shows every other managed row. A null or empty list shows all managed
     * rows.
     */
    private void updateReportVisibility(View view) {
        permissions = PrincipalUtils.getRoleAppPermissionList();
        if (permissions != null && permissions.size() > 0) {
            // All twenty flags start false, so a code missing from the list leaves its row
            // visible.
            boolean  isManageReport = false,isSalesReport = false,isOverdueAccounts = false,isFeeReport = false,isCustomerAnalysis = false;
            boolean  isCategoryAnalysis = false,isStockAnalysis = false,isBrandRank = false,isSaleRank = false,isCustomerRank = false;
            boolean  isSalemanRank = false,isPurchaseRate = false,isSaleTotal = false,isReceiptTotal = false,isReceivableTotal = false;
            boolean  isGoodsSaleTotal = false,isGoodsCategorySale = false,isInOutStockTotal = false,isBrandAnalysis = false,isGoodsAnalysis = false;

            // Each permission is checked against all twenty codes. A duplicate code just sets the
            // same flag again, and a code outside the twenty changes nothing. A permission whose
            // getCode() is null would throw at the first equals call.
            for (RoleAppPermission permission:permissions) {
                if(permission.getCode().equals(RoleAppPermission.Code.manageReport)){
                    isManageReport = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.salesReport)){
                    isSalesReport = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.overdueAccounts)){
                    isOverdueAccounts = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.feeReport)){
                    isFeeReport = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.customerAnalysis)){
                    isCustomerAnalysis = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.categoryAnalysis)){
                    isCategoryAnalysis = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.stockAnalysis)){
                    isStockAnalysis = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.brandRank)){
                    isBrandRank = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.saleRank)){
                    isSaleRank = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.customerRank)){
                    isCustomerRank = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.salemanRank)){
                    isSalemanRank = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.purchaseRate)){
                    isPurchaseRate = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.saleTotal)){
                    isSaleTotal = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.receiptTotal)){
                    isReceiptTotal = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.receivableTotal)){
                    isReceivableTotal = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.goodsSaleTotal)){
                    isGoodsSaleTotal = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.goodsCategorySale)){
                    isGoodsCategorySale = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.inOutStockTotal)){
                    isInOutStockTotal = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.brandAnalysis)){
                    isBrandAnalysis = true;
                }
                if(permission.getCode().equals(RoleAppPermission.Code.goodsAnalysis)){
                    isGoodsAnalysis = true;
                }
            }

            // Every branch sets both the hidden and the shown state explicitly. A repeat call on
            // the same view with a different permission list can therefore reveal rows as well as
            // hide them.
            if(isManageReport){
                view.findViewById(R.id.tr_business_report).setVisibility(View.GONE);
                view.findViewById(R.id.iv_business_report).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_business_report).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_business_report).setVisibility(View.VISIBLE);
            }
            if(isSalesReport){
                view.findViewById(R.id.tr_sales_journal).setVisibility(View.GONE);
                view.findViewById(R.id.iv_sales_journal).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_sales_journal).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_sales_journal).setVisibility(View.VISIBLE);
            }
            if(isOverdueAccounts){
                view.findViewById(R.id.tr_overdue_accounts).setVisibility(View.GONE);
                view.findViewById(R.id.iv_overdue_accounts).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_overdue_accounts).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_overdue_accounts).setVisibility(View.VISIBLE);
            }
            if(isFeeReport){
                view.findViewById(R.id.tr_fee_report).setVisibility(View.GONE);
                view.findViewById(R.id.iv_fee_report).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_fee_report).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_fee_report).setVisibility(View.VISIBLE);
            }
            if(isCustomerAnalysis){
                view.findViewById(R.id.tr_customer_analysis).setVisibility(View.GONE);
                view.findViewById(R.id.iv_customer_analysis).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_customer_analysis).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_customer_analysis).setVisibility(View.VISIBLE);
            }
            if(isCategoryAnalysis){
                view.findViewById(R.id.tr_category_analysis).setVisibility(View.GONE);
                view.findViewById(R.id.iv_category_analysis).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_category_analysis).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_category_analysis).setVisibility(View.VISIBLE);
            }
            // Stock analysis has no iv_ companion toggled, and neither do saleman rank and in-out
            // stock total. For these three only the tr_ row changes.
            if(isStockAnalysis){
                view.findViewById(R.id.tr_inentory_analysis).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_inentory_analysis).setVisibility(View.VISIBLE);
            }
            if(isBrandRank){
                view.findViewById(R.id.tr_brand_ranking).setVisibility(View.GONE);
                view.findViewById(R.id.iv_brand_ranking).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_brand_ranking).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_brand_ranking).setVisibility(View.VISIBLE);
            }
            if(isSaleRank){
                view.findViewById(R.id.tr_sell_rank).setVisibility(View.GONE);
                view.findViewById(R.id.iv_sell_rank).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_sell_rank).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_sell_rank).setVisibility(View.VISIBLE);
            }
            if(isCustomerRank){
                view.findViewById(R.id.tr_customer_rank).setVisibility(View.GONE);
                view.findViewById(R.id.iv_customer_rank).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_customer_rank).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_customer_rank).setVisibility(View.VISIBLE);
            }
            if(isSalemanRank){
                view.findViewById(R.id.tr_counterman_rank).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_counterman_rank).setVisibility(View.VISIBLE);
            }
            if(isPurchaseRate){
                view.findViewById(R.id.tr_procurement_objectives).setVisibility(View.GONE);
                view.findViewById(R.id.iv_procurement_objectives).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_procurement_objectives).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_procurement_objectives).setVisibility(View.VISIBLE);
            }
            if(isSaleTotal){
                view.findViewById(R.id.tr_shipment_collect).setVisibility(View.GONE);
                view.findViewById(R.id.iv_shipment_collect).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_shipment_collect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_shipment_collect).setVisibility(View.VISIBLE);
            }
            if(isReceiptTotal){
                view.findViewById(R.id.tr_receipt_collect).setVisibility(View.GONE);
                view.findViewById(R.id.iv_receipt_collect).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_receipt_collect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_receipt_collect).setVisibility(View.VISIBLE);
            }
            if(isReceivableTotal){
                view.findViewById(R.id.tr_receivable_collect).setVisibility(View.GONE);
                view.findViewById(R.id.iv_receivable_collect).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_receivable_collect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_receivable_collect).setVisibility(View.VISIBLE);
            }
            if(isGoodsSaleTotal){
                view.findViewById(R.id.tr_goods_sale_collect).setVisibility(View.GONE);
                view.findViewById(R.id.iv_goods_sale_collect).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_goods_sale_collect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_goods_sale_collect).setVisibility(View.VISIBLE);
            }
            if(isGoodsCategorySale){
                view.findViewById(R.id.tr_sale_category_statistics).setVisibility(View.GONE);
                view.findViewById(R.id.iv_sale_category_statistics).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_sale_category_statistics).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_sale_category_statistics).setVisibility(View.VISIBLE);
            }
            if(isInOutStockTotal){
                view.findViewById(R.id.tr_in_out_stock_collect).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_in_out_stock_collect).setVisibility(View.VISIBLE);
            }
            if(isBrandAnalysis){
                view.findViewById(R.id.tr_brand_analysis).setVisibility(View.GONE);
                view.findViewById(R.id.iv_brand_analysis).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_brand_analysis).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_brand_analysis).setVisibility(View.VISIBLE);
            }
            if(isGoodsAnalysis){
                view.findViewById(R.id.tr_goods_analysis).setVisibility(View.GONE);
                view.findViewById(R.id.iv_goods_analysis).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.tr_goods_analysis).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_goods_analysis).setVisibility(View.VISIBLE);
            }
        }else{
            // With no permissions, the same twenty rows and companions are made visible. This
            // gives the same result as the other branch when no code is flagged. tr_staff_analysis
            // is not touched in either branch, so it keeps whatever visibility the layout gives
            // it.
            view.findViewById(R.id.tr_business_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_business_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_sales_journal).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_sales_journal).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_overdue_accounts).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_overdue_accounts).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_fee_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_fee_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_customer_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_customer_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_inentory_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_brand_ranking).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_brand_ranking).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_sell_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_sell_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_customer_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_customer_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_counterman_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_procurement_objectives).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_procurement_objectives).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_shipment_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_shipment_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_receipt_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_receipt_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_receivable_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_receivable_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_goods_sale_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_goods_sale_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_sale_category_statistics).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_sale_category_statistics).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_in_out_stock_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_brand_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_brand_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_goods_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_goods_analysis).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs LoadSettingListAsyncTask, and the callback handles its result when the task finishes.
     * SUCCESS stores and persists the settings. Any other status is passed to
     * AsyncTaskUtils.handleMessage. A null result shows a short toast built from
     * loading_user_fail. dismissLoading runs on every path. Nothing in this method shows a loading
     * indicator, so the call pairs with whatever showed one.
     */
    private void loadSettings(){
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {

            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The whole map is replaced by the new result, and saveSettings then
                            // persists the single code it cares about.
                            settings = result.getSettings();
                            saveSettings(settings);
                            break;
                        default:
                            // Non-success statuses are handed to the shared handler together with
                            // the constant 6. No field here is changed, so settings keeps its
                            // earlier value.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                }
                else {
                    // result is null in this branch, so getMessageString receives a null result
                    // plus the fallback string id.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        // execute returns at once. onCreateView carries on wiring listeners, and the settings
        // arrive later, so goodsCategoryLevels can still be null while the user is tapping rows.
        task.execute();
    }
    
    
    /**
     * Returns false while salesmanManager is null, which is the case before onCreateView runs.
     * Otherwise it returns isVisible of the salesman picker fragment that the manager holds. The
     * customer picker is not checked.
     */
    public boolean getIsShowScreenFragment(){
        return salesmanManager == null ? false : salesmanManager.getFragment(SelectSalesmanFragment.class).isVisible();
    }
    
    /**
     * Each click creates a shared bundle, but only the four rank cases put data into it. The
     * procurement, shipment and receivable cases pass it empty. The overdue, category and goods
     * cases build their own bundles. An id that matches no case falls through to default and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            //库存分析
            case R.id.tr_inentory_analysis:
                startActivity(QtyReportActivity.class);
                break;
            //商品销售总汇总
            case R.id.tr_goods_sale_collect:
                // Opens the salesman picker. A null selection starts nothing, and the callback
                // returns true either way.
                salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    
                    @Override
                    public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                        if (enterpriseUserVo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("saleman_id", enterpriseUserVo.getId());
                            bundle.putString("saleman_name", enterpriseUserVo.getName());
                            // Unlike every other case, this one uses startActivityForResult. It
                            // passes the keys saleman_id and saleman_name.
                            startActivityForResult(GoodsSaleCollectActivity.class, bundle);
                        }
                        return true;
                    }
                });
                break;
            //销售品类个数及总量
            case R.id.tr_sale_category_statistics:
                startActivity(SaleCategoryStatisticsActivity.class);
                break;
            //商品出入库汇总
            case R.id.tr_in_out_stock_collect:
                startActivity(InOutStockTotalCollectReportActivity.class);
                break;
            //品牌排行
            case R.id.tr_brand_ranking:
                // The four rank rows all open RankingActivity and differ only in the string
                // resource id stored under rank_type. For example, this case stores
                // R.string.brand_ranking.
                bundle.putInt("rank_type", R.string.brand_ranking);
                startActivity(RankingActivity.class, bundle);
                break;
            //销售排行
            case R.id.tr_sell_rank:
                bundle.putInt("rank_type", R.string.sell_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            //客户排行
            case R.id.tr_customer_rank:
                bundle.putInt("rank_type", R.string.customer_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            //业代排行
            case R.id.tr_counterman_rank:
                bundle.putInt("rank_type", R.string.counterman_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            //采购目标达成率
            case R.id.tr_procurement_objectives:
                // Receives the shared bundle, which no statement in this case fills, so it carries
                // no extras.
                startActivity(ProcurementObjectivesActivity.class,bundle);
                break;
            //发货汇总
            case R.id.tr_shipment_collect:
                startActivity(SaleCollectActivity.class,bundle);
                break;
            //应收汇总
            case R.id.tr_receivable_collect:
                startActivity(ReceivableCollectReportActivity.class,bundle);
                break;
            //收款汇总
            case R.id.tr_receipt_collect:
                startActivity(ReceiptCollectReportActivity.class);
                break;
            //客户分析
            case R.id.tr_customer_analysis:
                // Opens the customer picker with the extra arguments null and 130. A chosen
                // customer is passed on under CUSTOMER_ID and CUSTOMER_NAME, and a null choice
                // starts nothing.
                customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {

                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("CUSTOMER_ID", customer.getId());
                            bundle.putString("CUSTOMER_NAME", customer.getName());
                            startActivity(CustomerAnalysisActivity.class, bundle);
                        }
                        return true;
                    }

                }, null, 130);
                break;
            //销售日报表
            case R.id.tr_sales_journal:
                startActivity(SalesJournalActivity.class);
                break;
            //业绩报表
            case R.id.tr_business_report:
                startActivity(BusinessReportActivity.class);
                break;
            //费用报表
            case R.id.tr_fee_report:
                startActivity(FeeReportActivity.class);
                break;
            //逾期报表
            case R.id.tr_overdue_accounts:
                // Uses its own bundle and always sets load_type to "salesman".
                Bundle bundle1 = new Bundle();
                bundle1.putString("load_type", "salesman");
                startActivity(OverdueAccountsActivity.class, bundle1);
                break;
            //员工分析
            case R.id.tr_staff_analysis:
                // Uses the same salesman picker as the goods sale case but with different keys,
                // mSalemanId and mSalemanName, and a plain startActivity. The keys must match what
                // StaffAnalysisActivity reads, not the goods sale keys.
                salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {

                    @Override
                    public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                        if (enterpriseUserVo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("mSalemanId", enterpriseUserVo.getId());
                            bundle.putString("mSalemanName", enterpriseUserVo.getName());
                            startActivity(StaffAnalysisActivity.class, bundle);
                        }
                        return true;
                    }
                });
                break;
            //品牌分析
            case R.id.tr_brand_analysis:
                // Opens the brand selection screen with no extras.
                startActivity(SelectBrandsActivity.class);
                break;
            //品类分析
            case R.id.tr_category_analysis:
                // Category analysis and goods analysis open the same activity. They differ only in
                // which key goes into the bundle, and in each case the value is a string equal to
                // its key.
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("category_analysis", "category_analysis");
                startActivity(CategoryAnalysisClassificationReportActivity.class, bundle2);
                break;                
            //商品分析
            case R.id.tr_goods_analysis:
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("goods_analysis", "goods_analysis");
                startActivity(CategoryAnalysisClassificationReportActivity.class, bundle3);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, so the caller attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_boss_report, container, false);
        // Both managers are created before any listener is attached, so onClick never finds them
        // null once this view exists.
        salesmanManager = new SelectSalesmanManager(getActivity(), false, true);
        customerManager = new SelectCustomerManager(getActivity(), false);
        // Starts the settings load before the rows are wired. Its callback does not touch the
        // view, so this order does not affect the listeners.
        loadSettings();

        // Twenty-one rows are wired to onClick here, including tr_staff_analysis, which
        // updateReportVisibility never hides or shows.
        setViewClickListener(R.id.tr_overdue_accounts, view, this);
        setViewClickListener(R.id.tr_shipment_collect, view, this);
        setViewClickListener(R.id.tr_receivable_collect, view, this);
        setViewClickListener(R.id.tr_receipt_collect, view, this);
        setViewClickListener(R.id.tr_goods_sale_collect, view, this);
        setViewClickListener(R.id.tr_sale_category_statistics, view, this);
        setViewClickListener(R.id.tr_procurement_objectives, view, this);
        setViewClickListener(R.id.tr_brand_ranking, view, this);
        setViewClickListener(R.id.tr_sell_rank, view, this);
        setViewClickListener(R.id.tr_customer_rank, view, this);
        setViewClickListener(R.id.tr_counterman_rank, view, this);
        setViewClickListener(R.id.tr_fee_report, view, this);
        setViewClickListener(R.id.tr_customer_analysis, view, this);
        setViewClickListener(R.id.tr_staff_analysis, view, this);
        setViewClickListener(R.id.tr_category_analysis, view, this);
        setViewClickListener(R.id.tr_goods_analysis, view, this);
        setViewClickListener(R.id.tr_brand_analysis, view, this);
        setViewClickListener(R.id.tr_business_report, view, this);
        setViewClickListener(R.id.tr_in_out_stock_collect, view, this);
        setViewClickListener(R.id.tr_inentory_analysis, view, this);
        setViewClickListener(R.id.tr_sales_journal, view, this);
        
        // Runs last, on the freshly inflated view. Row visibility therefore reflects the
        // permissions at creation time and is recomputed only when the view is created again.
        updateReportVisibility(view);
        return view;
    }
}
