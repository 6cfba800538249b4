/*
 * Builds the statistics report menu: each row opens one report screen, and which rows appear
 * depends on the login type, the last warehouse, the last role and the user's role app permission
 * list. onCreate loads the permission list. initView then applies the login, warehouse and role
 * rules and wires clicks, and initEvent hides every row whose permission code is in the list.
 * onResume repeats the whole visibility pass from a fresh list, first forcing rows visible so the
 * rules start from a known state. onClick maps each row id to its report activity, some through a
 * customer picker or with extra arguments.
 */
package ue.ykx.me;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.report.CustomerAnalysisActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.InOutStockTotalCollectReportActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.RankingActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCategoryStatisticsActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

/**
 * 统计报表界面
 */
public class ReportFormsActivity extends BaseActivity implements View
        .OnClickListener {
    /**
     * Window decor view passed to setViewVisibity when rows are toggled; it must be assigned
     * before initEvent runs, which onCreate ensures by setting it first.
     */
    private View rootView;
    /**
     * Customer picker shared by the customer analysis and goods sale rows; it is created in
     * initView, so it exists before any click can reach onClick.
     */
    private SelectCustomerManager customerSelectManager;
    /**
     * Read once in initView from the "user" preferences, with "" as default, so later changes to
     * that preference are not seen until the activity is created again. Only the
     * this-car-invoicing click check uses it.
     */
    private String temporaryDeliveryWarehouse;
    /**
     * Permission list last loaded by initData or by a non-empty onResume read. Each entry whose
     * code has a case below hides the matching row, so the list acts as a set of rows to remove.
     */
    private List<RoleAppPermission> roleAppPermissions;

    /**
     * Order matters: initData must fill roleAppPermissions before initEvent reads it, and initView
     * runs first so its warehouse and role rules are in place before permission codes hide rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_forms);

        rootView = getWindow().getDecorView();
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on each resume so permission changes made elsewhere show up when the user comes
        // back to this screen.
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils
                .getRoleAppPermissionList();
        // With a null or empty list the whole pass is skipped, so visibility stays as the last
        // pass left it and the old roleAppPermissions is kept.
        if (roleAppPermissionList != null && roleAppPermissionList.size() > 0) {
            // Resets each permission-controlled row to visible first; without this, a row hidden
            // on an earlier pass would stay hidden after its permission code was removed.
            setViewVisibity(R.id.layout_overdue_receivable, rootView, View
                    .VISIBLE);
            setViewVisibity(R.id.layout_customer_analysis, rootView, View
                    .VISIBLE);
            setViewVisibity(R.id.layout_shipment_collect, rootView, View
                    .VISIBLE);
            setViewVisibity(R.id.layout_receipt_collect, rootView, View
                    .VISIBLE);
            setViewVisibity(R.id.layout_receivable_collect, rootView, View
                    .VISIBLE);
            setViewVisibity(R.id.layout_goods_sale_collect, rootView, View
                    .VISIBLE);
            setViewVisibity(R.id.layout_sale_category_statistics, rootView,
                    View.VISIBLE);
            setViewVisibity(R.id.layout_customer_rank, rootView, View.VISIBLE);
            setViewVisibity(R.id.tr_brand_ranking, rootView, View.VISIBLE);
            setViewVisibity(R.id.tr_sell_rank, rootView, View.VISIBLE);
            setViewVisibity(R.id.tr_counterman_rank, rootView, View.VISIBLE);
            setViewVisibity(R.id.layout_this_car_invoicing, rootView, View
                    .VISIBLE);
            setViewVisibity(R.id.layout_car_sales_daily, rootView, View
                    .VISIBLE);
            setViewVisibity(R.id.layout_visit_sales_daily, rootView, View
                    .VISIBLE);

            // Same login, warehouse and role rules as initView, applied again because the reset
            // above undid them. The warehouse check comes after the customerApp check, so a
            // non-empty last warehouse shows this-car-invoicing again even for a customerApp
            // login.
            if (PrincipalUtils.isLoginAuthorizationIn(this,
                    LoginAuthorization.customerApp)) {
                findViewById(R.id.layout_receipt_collect).setVisibility(View
                        .GONE);
                findViewById(R.id.layout_customer_rank).setVisibility(View
                        .GONE);
                findViewById(R.id.layout_this_car_invoicing).setVisibility(View
                        .GONE);
            }
            if (!StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(this))) {
                findViewById(R.id.layout_this_car_invoicing).setVisibility(View
                        .VISIBLE);
                findViewById(R.id.layout_visit_sales_daily).setVisibility(View
                        .GONE);
                findViewById(R.id.iv_visit_sales_daily).setVisibility(View
                        .GONE);
            }
            // The salesman ranking row shows only for the director role; a null role falls to the
            // else branch and hides it.
            if (PrincipalUtils.getLastRole(this) != null && PrincipalUtils
                    .getLastRole(this).equals(EnterpriseUser.Role.director)) {
                findViewById(R.id.tr_counterman_rank).setVisibility(View
                        .VISIBLE);
            } else {
                findViewById(R.id.tr_counterman_rank).setVisibility(View.GONE);
            }
            // Permission codes are applied last, so they override the rules above. For example, a
            // list holding carInoutStock hides this-car-invoicing even when a last warehouse is
            // set. Codes with no case are ignored, and a null code would throw
            // NullPointerException in this enum switch.
            for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                switch (roleAppPermission.getCode()) {
                    case overdueAccounts:
                        setViewVisibity(R.id.layout_overdue_receivable,
                                rootView, View.GONE);
                        break;
                    case customerAnalysis:
                        setViewVisibity(R.id.layout_customer_analysis,
                                rootView, View.GONE);
                        break;
                    case saleTotal:
                        setViewVisibity(R.id.layout_shipment_collect,
                                rootView, View.GONE);
                        break;
                    case receiptTotal:
                        setViewVisibity(R.id.layout_receipt_collect,
                                rootView, View.GONE);
                        break;
                    case receivableTotal:
                        setViewVisibity(R.id.layout_receivable_collect,
                                rootView, View.GONE);
                        break;
                    case goodsSaleTotal:
                        setViewVisibity(R.id.layout_goods_sale_collect,
                                rootView, View.GONE);
                        break;
                    case goodsCategorySale:
                        setViewVisibity(R.id.layout_sale_category_statistics,
                                rootView, View.GONE);
                        break;
                    case customerRank:
                        setViewVisibity(R.id.layout_customer_rank,
                                rootView, View.GONE);
                        break;
                    case brandRank:
                        setViewVisibity(R.id.tr_brand_ranking,
                                rootView, View.GONE);
                        break;
                    case saleRank:
                        setViewVisibity(R.id.tr_sell_rank,
                                rootView, View.GONE);
                        break;
                    case salemanRank:
                        setViewVisibity(R.id.tr_counterman_rank,
                                rootView, View.GONE);
                        break;
                    case carInoutStock:
                        setViewVisibity(R.id.layout_this_car_invoicing,
                                rootView, View.GONE);
                        break;
                    // A single truckSale code hides both daily sales rows.
                    case truckSale:
                        setViewVisibity(R.id.layout_car_sales_daily,
                                rootView, View.GONE);
                        setViewVisibity(R.id.layout_visit_sales_daily,
                                rootView, View.GONE);
                        break;
                }
            }
            // Stores the freshly read list so the field matches the restrictions just applied.
            roleAppPermissions = roleAppPermissionList;
        }
    }

    /**
     * 初始化视图监听
     */
    private void initClick() {
        // Each row registers this activity as its listener, and onClick tells them apart by view
        // id. Rows hidden later by the permission pass stay registered but receive no taps while
        // gone.
        setViewClickListener(R.id.layout_shipment_collect, this);
        setViewClickListener(R.id.layout_receivable_collect, this);
        setViewClickListener(R.id.layout_receipt_collect, this);
        setViewClickListener(R.id.layout_goods_sale_collect, this);
        setViewClickListener(R.id.layout_sale_category_statistics, this);
        setViewClickListener(R.id.layout_customer_analysis, this);
        setViewClickListener(R.id.layout_customer_rank, this);
        setViewClickListener(R.id.tr_sell_rank, this);
        setViewClickListener(R.id.tr_counterman_rank, this);
        setViewClickListener(R.id.layout_this_car_invoicing, this);
        setViewClickListener(R.id.layout_in_out_stock_collect, this);
        setViewClickListener(R.id.layout_overdue_receivable, this);
        setViewClickListener(R.id.layout_car_sales_daily, this);
        setViewClickListener(R.id.layout_visit_sales_daily, this);
        setViewClickListener(R.id.tr_brand_ranking, this);
    }

    /**
     * 获取数据
     */
    private void initData() {
        // The result may be null or empty; initEvent treats both cases as no restrictions.
        roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
    }

    /**
     * 处理权限
     */
    private void initEvent() {
        // Runs once at creation with the list from initData; onResume repeats the same mapping
        // after its own reset. Example: a list with codes saleTotal and brandRank hides the
        // shipment collect row and the brand ranking row and leaves the rest as initView set them.
        if (roleAppPermissions != null && roleAppPermissions.size() > 0) {
            for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                switch (roleAppPermission.getCode()) {
                    case overdueAccounts:
                        setViewVisibity(R.id.layout_overdue_receivable,
                                rootView, View.GONE);
                        break;
                    case customerAnalysis:
                        setViewVisibity(R.id.layout_customer_analysis,
                                rootView, View.GONE);
                        break;
                    case saleTotal:
                        setViewVisibity(R.id.layout_shipment_collect,
                                rootView, View.GONE);
                        break;
                    case receiptTotal:
                        setViewVisibity(R.id.layout_receipt_collect,
                                rootView, View.GONE);
                        break;
                    case receivableTotal:
                        setViewVisibity(R.id.layout_receivable_collect,
                                rootView, View.GONE);
                        break;
                    case goodsSaleTotal:
                        setViewVisibity(R.id.layout_goods_sale_collect,
                                rootView, View.GONE);
                        break;
                    case goodsCategorySale:
                        setViewVisibity(R.id.layout_sale_category_statistics,
                                rootView, View.GONE);
                        break;
                    case customerRank:
                        setViewVisibity(R.id.layout_customer_rank,
                                rootView, View.GONE);
                        break;
                    case brandRank:
                        setViewVisibity(R.id.tr_brand_ranking,
                                rootView, View.GONE);
                        break;
                    case saleRank:
                        setViewVisibity(R.id.tr_sell_rank,
                                rootView, View.GONE);
                        break;
                    case salemanRank:
                        setViewVisibity(R.id.tr_counterman_rank,
                                rootView, View.GONE);
                        break;
                    case carInoutStock:
                        setViewVisibity(R.id.layout_this_car_invoicing,
                                rootView, View.GONE);
                        break;
                    case truckSale:
                        setViewVisibity(R.id.layout_car_sales_daily,
                                rootView, View.GONE);
                        setViewVisibity(R.id.layout_visit_sales_daily,
                                rootView, View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * 初始化布局及控件
     */
    private void initView() {
        setTitle(R.string.statistics_report);
        showBackKey();
        // Clicks are wired before the visibility changes below, so listener setup does not depend
        // on which rows end up visible.
        initClick();
        customerSelectManager = new SelectCustomerManager(this, false);
        // A customerApp login hides receipt collect, customer rank and this-car-invoicing; the
        // warehouse check that follows can show this-car-invoicing again.
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.customerApp)) {
            findViewById(R.id.layout_receipt_collect).setVisibility(View
                    .GONE);
            findViewById(R.id.layout_customer_rank).setVisibility(View.GONE);
            findViewById(R.id.layout_this_car_invoicing).setVisibility(View
                    .GONE);
        }

        // StringUtils.isEmpty treats both null and "" as empty, so only a real warehouse value
        // shows this-car-invoicing and hides the visit sales daily row and its icon.
        if (!StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(this))) {
            findViewById(R.id.layout_this_car_invoicing).setVisibility(View
                    .VISIBLE);
            findViewById(R.id.layout_visit_sales_daily).setVisibility(View.GONE);
            findViewById(R.id.iv_visit_sales_daily).setVisibility(View.GONE);
        }
        // Evaluated once here at creation; onResume recomputes it so a role change is picked up on
        // return.
        if (PrincipalUtils.getLastRole(this) != null &&
                PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role
                        .director)) {
            findViewById(R.id.tr_counterman_rank).setVisibility(View
                    .VISIBLE);
        } else {
            findViewById(R.id.tr_counterman_rank).setVisibility(View
                    .GONE);
        }
        // Stored for onClick rather than read on each tap, so the this-car-invoicing check sees
        // the value from creation time.
        temporaryDeliveryWarehouse = SharedPreferencesUtils.getString
                (this, "user",
                        "temporary_delivery_warehouse", "");
    }

    @Override
    public void onClick(View v) {
        // Used only by the ranking and this-car-invoicing cases; the picker callbacks build their
        // own bundle, which shadows this one.
        final Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.layout_overdue_receivable:
                Bundle bundle1 = new Bundle();
                // Directors send load_type "salesman"; any other role, or a null role, sends
                // "customer". The activity is started with request code 70.
                if (PrincipalUtils.getLastRole(this) != null && PrincipalUtils
                        .getLastRole(this).equals(EnterpriseUser.Role.director)) {
                    bundle1.putString("load_type", "salesman");
                } else {
                    bundle1.putString("load_type", "customer");
                }
                startActivityForResult(OverdueAccountsActivity.class, bundle1,
                        70);
                break;
            case R.id.layout_customer_analysis:
                // Opens the customer picker with request code 97. The chosen customer is passed
                // under upper-case CUSTOMER_ID and CUSTOMER_NAME keys, while the goods sale case
                // below uses lower-case customer_id and customer_name.
                customerSelectManager.show(new SelectCustomerFragment
                        .SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        // A null customer launches nothing; the callback returns true in both
                        // branches.
                        if (customer != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("CUSTOMER_ID", customer.getId());
                            bundle.putString("CUSTOMER_NAME", customer.getName
                                    ());
                            startActivity(CustomerAnalysisActivity.class,
                                    bundle);
                        }
                        return true;
                    }
                }, 97);
                break;

            case R.id.layout_shipment_collect:
                startActivity(SaleCollectActivity.class);
                break;
            case R.id.layout_receipt_collect:
                startActivity(ReceiptCollectReportActivity.class);
                break;
            case R.id.layout_receivable_collect:
                startActivity(ReceivableCollectReportActivity.class);
                break;
            case R.id.layout_sale_category_statistics:
                startActivity(SaleCategoryStatisticsActivity.class);
                break;
            case R.id.layout_goods_sale_collect:
                // Same picker flow with request code 89, and the report is opened through
                // startActivityForResult rather than startActivity.
                customerSelectManager.show(new SelectCustomerFragment
                        .SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("customer_name", customer
                                    .getName());
                            startActivityForResult(GoodsSaleCollectActivity
                                    .class, bundle);
                        }
                        return true;
                    }
                }, 89);
                break;
            // The four ranking rows all open RankingActivity and differ only in rank_type, which
            // carries the string resource id of the row's title as an int.
            case R.id.layout_customer_rank:
                bundle.putInt("rank_type", R.string.customer_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_brand_ranking:
                bundle.putInt("rank_type", R.string.brand_ranking);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_sell_rank:
                bundle.putInt("rank_type", R.string.sell_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_counterman_rank:
                bundle.putInt("rank_type", R.string.counterman_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.layout_this_car_invoicing:
                // The double negation means the toast shows only when both the temporary delivery
                // warehouse and the last warehouse are null or empty. Example: temporary "" with a
                // last warehouse set opens the report; both empty shows the
                // toast_selector_my_warehouse message instead.
                if (!StringUtils.isNotEmpty(temporaryDeliveryWarehouse)
                        && !StringUtils.isNotEmpty(PrincipalUtils
                        .getLastWarehouse(this))) {
                    ToastUtils.showShort(R.string
                            .toast_selector_my_warehouse);
                } else {
                    // The report receives the current principal's id under the saleman_id key.
                    bundle.putString("saleman_id",
                            PrincipalUtils.getId(this));
                    startActivity(ThisCarInvoicingActivity.class, bundle);
                }
                break;
            // The in-out stock collect row is never hidden by any visibility rule in this class,
            // so it stays reachable for every user.
            case R.id.layout_in_out_stock_collect:
                startActivity(InOutStockTotalCollectReportActivity.class);
                break;
            case R.id.layout_car_sales_daily:
                startActivity(CarSalesDailyActivity.class);
                break;
            case R.id.layout_visit_sales_daily:
                startActivity(VisitSalesDailyActivity.class);
                break;
        }
    }
}
