/*
 * Shows a half-width side panel of extra actions for the customer passed in the launching intent,
 * and sends each tapped action to another screen, usually closing this panel right after starting
 * it. onCreate fills the view fields, sizes the window, reads the customer and precision, starts
 * the need-to-sign-in check and wires clicks. It then hides rows or clears permission flags for
 * each restricting role permission. Report and query clicks check those flags: reportPermitted for
 * management-app logins and a per-report flag for any other login. Receipt, patrol-photo and
 * allowance entries, and the sign-in and sign-out row, run through nested asynchronous callbacks
 * from SignInAndSignOutUtils, with a loading indicator shown and the tapped view disabled until a
 * callback answers.
 */
package ue.ykx.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.other.fee.EditFeeActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.photograph.EditPatrolPhotographActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.report.CustomerAnalysisActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;

/**
 * Handles clicks for the fifteen views registered in initClick; the sign-in and sign-out views use
 * the inner listener class instead.
 */
public class CustomerMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Customer read from the intent in initData; onClick and both sign flows dereference it with
     * no null check, so it has to be present before any click arrives.
     */
    private Customer customer;
    private Context mContext;

    /**
     * Role permissions of the logged-in principal; the loop in onCreate treats each listed code as
     * a restriction, so a null or empty list leaves every row visible and every flag true.
     */
    private List<RoleAppPermission> rolePermissions;

    /**
     * Row holding the sign-in and sign-out views; made visible only when the need-to-sign-in check
     * in initData answers true.
     */
    private TableRow signInOutRow;

    private TextView signInView;
    private TextView signOutView;

    /**
     * Copy of customer.getId() taken in initData; the allowance branch of onClick passes this
     * field instead of calling getId again.
     */
    private String customerId;

    /**
     * Both hold false until the need-to-sign-in callback in initData answers, take the answer when
     * it comes, and fall back to false if the check cannot be made.
     */
    private boolean needSignInAndOut = false;
    private boolean signInAndOutPending = false;
    /**
     * Passed to signIn and signOut; read from the intent extra "precision", and stays -1 when that
     * extra is absent.
     */
    private double precision = -1;

    /**
     * Feature flags start true and are only cleared, by the permission loop in onCreate; a cleared
     * flag turns a click into a refusal toast instead of navigation. feePermitted,
     * patrolPhotoPermitted and reportPermitted are cleared only for management-app logins, while
     * the last six are cleared for any login but are read only when the login is not
     * management-app.
     */
    private boolean feePermitted = true;
    private boolean patrolPhotoPermitted = true;
    private boolean reportPermitted = true;
    private boolean overdueAccountsPermitted = true;
    private boolean customerAnalysisPermitted=true;
    private boolean saleTotalPermitted=true;
    private boolean receiptTotalPermitted=true;
    private boolean receivableTotalPermitted=true;
    private boolean goodsSaleTotalPermitted=true;

    /**
     * Order matters: initView must run before initData, because the sign-in check callback in
     * initData toggles signInOutRow, and the permission loop runs after setContentView so
     * findViewById can hide rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_more);
        // Fetched once per creation; the loop below walks it after the views and click listeners
        // exist.
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        mContext = CustomerMoreActivity.this;
        initView();
        initWindow();
        initData();
        initClick();
        // Each listed permission whose code matches a known feature restricts that feature; each
        // continue stops the checks at the first matching code, and entries that are null, have a
        // null code or match nothing are skipped. Example: a list holding the receipt and
        // overdueAccounts codes hides tr_order_receipt and sets overdueAccountsPermitted to false,
        // leaving every other row and flag untouched.
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission rap : rolePermissions) {
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.receipt)) {
                    findViewById(R.id.tr_order_receipt).setVisibility(View.GONE);
                    continue;
                }
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.preReceipt)) {
                    findViewById(R.id.tr_pre_receipt).setVisibility(View.GONE);
                    continue;
                }
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.fee)) {
                    // For management-app logins the fee row stays visible and the cleared flag
                    // makes the query click show a refusal toast; for other logins the whole row
                    // is hidden and feePermitted stays true.
                    if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                        feePermitted = false;
                        continue;
                    } else {
                        findViewById(R.id.tr_fee).setVisibility(View.GONE);
                        continue;
                    }

                }
                // Same split as fee: management-app logins keep the row and get a toast on tap,
                // others lose tr_photo. For management-app logins tr_photo is hidden again after
                // the loop regardless.
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.inspectionImage)) {
                    if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                        patrolPhotoPermitted = false;
                        continue;
                    } else {
                        findViewById(R.id.tr_photo).setVisibility(View.GONE);
                        continue;
                    }
                }
                // The report code affects only management-app logins; for other logins it changes
                // nothing, because their report clicks check the per-report flags cleared below.
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.report)) {
                    if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                        reportPermitted = false;
                        continue;
                    } else {

                        continue;
                    }
                }
                // These six codes clear their flags for every login type.
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.overdueAccounts)) {
                    overdueAccountsPermitted = false;
                    continue;
                }
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.customerAnalysis)) {
                    customerAnalysisPermitted = false;
                    continue;
                }
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.saleTotal)) {
                    saleTotalPermitted = false;
                    continue;
                }
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.receiptTotal)) {
                    receiptTotalPermitted = false;
                    continue;
                }
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.receivableTotal)) {
                    receivableTotalPermitted = false;
                    continue;
                }
                if (rap != null && rap.getCode() != null && rap.getCode().equals(RoleAppPermission.Code.goodsSaleTotal)) {
                    goodsSaleTotalPermitted = false;
                    continue;
                }

            }
        }
        // Management-app logins cannot add fees and get the separate
        // tv_select_patrol_photograph_boss view, which shares the click branch of the normal
        // patrol-photo query and therefore its patrolPhotoPermitted check.
        if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
            findViewById(R.id.tv_add_fee).setVisibility(View.GONE);
            findViewById(R.id.tv_select_patrol_photograph_boss).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_photo).setVisibility(View.GONE);
        }
    }

    /**
     * Only request 2, the customer editor opened from the missing-location dialogs, is acted on;
     * any other request code, or any result other than RESULT_OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // After a saved customer edit the panel reports RESULT_OK to its own caller
                    // and closes.
                    case 2:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one Bundle per click, preset with "type" 125, then adds the keys each target screen
     * reads. Every successful navigation calls finish right after starting the target, so this
     * panel is removed once another screen opens.
     */
    @Override
    public void onClick(View v) {
        Bundle pBundle = new Bundle();
        pBundle.putInt("type", 125);
        // Dispatches by view id; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_select_order://出货汇总
                // Report entries share one pattern: a management-app login is gated by
                // reportPermitted, any other login by the report's own flag, and both branches
                // send the same extras. Sales summary uses the keys "id" and "name", unlike the
                // customer_id and customer_name used by most other targets.
                if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                    if (reportPermitted) {
                        pBundle.putString("id", customer.getId());
                        pBundle.putString("name", customer.getName());
                        // startActivity and startActivityForResult here are inherited helpers
                        // taking the target class and the extras bundle.
                        startActivity(SaleCollectActivity.class, pBundle);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“出货汇总”的权限。");
                    }

                } else {
                    // Non-management logins use saleTotalPermitted, cleared by the saleTotal
                    // permission code.
                    if(saleTotalPermitted){
                        pBundle.putString("id", customer.getId());
                        pBundle.putString("name", customer.getName());
                        startActivity(SaleCollectActivity.class, pBundle);
                        finish();
                    }else{
                        ToastUtils.showLong("您没有查看“出货汇总”的权限。");
                    }


                }


                break;
            case R.id.tv_select_receivable://出库应收
                if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                    if (reportPermitted) {
                        // Receivable summary reads customer_id and customer_name; non-management
                        // logins are gated by receivableTotalPermitted.
                        pBundle.putString("customer_id", customer.getId());
                        pBundle.putString("customer_name", customer.getName());
                        startActivity(ReceivableCollectReportActivity.class, pBundle);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“出库应收”的权限。");
                    }
                } else {
                    if(receivableTotalPermitted){
                        pBundle.putString("customer_id", customer.getId());
                        pBundle.putString("customer_name", customer.getName());
                        startActivity(ReceivableCollectReportActivity.class, pBundle);
                        finish();
                    }else{
                        ToastUtils.showLong("您没有查看“出库应收”的权限。");
                    }


                }

                break;
            // Receipt summary uses the same keys; non-management logins are gated by
            // receiptTotalPermitted.
            case R.id.tv_select_receipt://收款汇总
                if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                    if (reportPermitted) {
                        pBundle.putString("customer_id", customer.getId());
                        pBundle.putString("customer_name", customer.getName());
                        startActivity(ReceiptCollectReportActivity.class, pBundle);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“收款汇总”的权限。");
                    }
                } else {
                    if(receiptTotalPermitted){
                        pBundle.putString("customer_id", customer.getId());
                        pBundle.putString("customer_name", customer.getName());
                        startActivity(ReceiptCollectReportActivity.class, pBundle);
                        finish();
                    }else{
                        ToastUtils.showLong("您没有查看“收款汇总”的权限。");
                    }

                }
                break;
            //订单收款
            case R.id.tv_add_receipt:
                // Order receipt needs a two-step asynchronous check: first whether sign-in is
                // required at all, then, if so, whether the user has signed in at this customer.
                // Only a true sign-in answer, or no requirement, opens ReceiptsActivity with
                // receipt_type 22 and request code 1; a failed check shows a toast and keeps the
                // panel open.
                SignInAndSignOutUtils.checkNeedToSignInOrNot(CustomerMoreActivity.this, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                    @Override
                    public void canNotCheckNeedToSignOrNot() {
                        ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                    }

                    @Override
                    public void needToSignInAndSignOut(boolean needToSignInAndOutBoolean) {
                        if (needToSignInAndOutBoolean) {
                            SignInAndSignOutUtils.checkSignIn(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                @Override
                                public void canNotCheckSignInOrNot() {
                                    ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                }

                                @Override
                                public void checkSignInCallback(boolean checksignIn, String signInId) {
                                    // pBundle is captured from the enclosing onClick, so the
                                    // extras added here sit beside the preset type 125.
                                    if (checksignIn) {
                                        pBundle.putInt("receipt_type", 22);
                                        pBundle.putString("customer_id", customer.getId());
                                        startActivityForResult(ReceiptsActivity.class, pBundle, 1);
                                        // Request code 1 is not among the cases onActivityResult
                                        // acts on.
                                        finish();
                                    } else {
                                        ToastUtils.showLong(R.string.please_sign_in_at_first);
                                    }
                                }
                            });
                        } else {
                            pBundle.putInt("receipt_type", 22);
                            pBundle.putString("customer_id", customer.getId());
                            startActivityForResult(ReceiptsActivity.class, pBundle, 1);
                            finish();
                        }
                    }
                });
                break;
            // No flag is checked for pre-receipts; their only restriction is hiding tr_pre_receipt
            // in onCreate when the preReceipt code is listed.
            case R.id.tv_select_pre_receipt://预收款列表
                pBundle.putInt("tag", 67);
                pBundle.putString("customer_id", customer.getId());
                pBundle.putString("customer_name", customer.getName());
                startActivity(PreReceiptListActivity.class, pBundle);
                finish();
                break;
            // Started for result with request 1, which onActivityResult ignores.
            case R.id.tv_add_pre_receipt://添加预收款
                pBundle.putString("customer_id", customer.getId());
                pBundle.putString("customer_name", customer.getName());
                startActivityForResult(EditPreReceiptActivity.class, pBundle, 1);
                finish();
                break;
            // Checked for every login type, though onCreate clears feePermitted only for
            // management-app logins; other logins lose the row instead.
            case R.id.tv_select_fee://费用查询
                if(feePermitted){
                    pBundle.putInt("tag", 67);
                    pBundle.putString("customer_id", customer.getId());
                    pBundle.putString("customer_name", customer.getName());
                    startActivity(FeeManageActivity.class, pBundle);
                    finish();
                }else{
                    ToastUtils.showLong("您没有查看“费用”的权限。");
                }

                break;
            case R.id.tv_add_fee://添加费用
                // Overwrites the preset type 125 with 1 for the fee editor. This view is hidden
                // for management-app logins, so only other logins reach it.
                pBundle.putInt("type", 1);
                pBundle.putString("customer_id", customer.getId());
                pBundle.putString("customer_name", customer.getName());
                startActivityForResult(EditFeeActivity.class, pBundle, 1);
                finish();
                break;
            // The management-app view and the normal query view land in the same branch and share
            // the patrolPhotoPermitted gate.
            case R.id.tv_select_patrol_photograph_boss:
            case R.id.tv_select_patrol_photograph://巡店拍照查询
                if (patrolPhotoPermitted) {
                    pBundle.putInt("tag", 67);
                    pBundle.putString("customer_id", customer.getId());
                    pBundle.putString("customer_name", customer.getName());
                    startActivity(PatrolPhotographActivity.class, pBundle);
                    finish();
                } else {
                    ToastUtils.showLong("您没有查看“巡店拍照”的权限。");
                }

                break;
            // Adding a patrol photo repeats the sign-in gating of order receipt, then opens
            // EditPatrolPhotographActivity with request code 1.
            case R.id.tv_add_patrol_photograph://添加巡店拍照
                SignInAndSignOutUtils.checkNeedToSignInOrNot(CustomerMoreActivity.this, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                    @Override
                    public void canNotCheckNeedToSignOrNot() {
                        ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                    }

                    @Override
                    public void needToSignInAndSignOut(boolean needToSignInAndOutBoolean) {
                        if (needToSignInAndOutBoolean) {
                            SignInAndSignOutUtils.checkSignIn(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                @Override
                                public void canNotCheckSignInOrNot() {
                                    ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                }

                                @Override
                                public void checkSignInCallback(boolean checksignIn, String signInId) {
                                    if (checksignIn) {
                                        // The whole Customer travels as a Serializable under
                                        // "customer", not just its id.
                                        pBundle.putSerializable("customer", customer);
                                        startActivityForResult(EditPatrolPhotographActivity.class, pBundle, 1);
                                        finish();
                                    } else {
                                        ToastUtils.showLong(R.string.please_sign_in_at_first);
                                    }
                                }
                            });
                        } else {
                            pBundle.putSerializable("customer", customer);
                            startActivityForResult(EditPatrolPhotographActivity.class, pBundle, 1);
                            finish();
                        }

                    }
                });
                break;
            case R.id.tv_overdue_account://逾期应收
                if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                    if (reportPermitted) {
                        pBundle.putString("tag", "overdue_receivable_key");
                        // The customer's receivable money is formatted as display text and sent
                        // under total_profit, with tag overdue_receivable_key, to DaySaleActivity.
                        pBundle.putString("total_profit", NumberFormatUtils.formatToSmartGroupThousandDecimal(customer.getReceivableMoney()));
                        pBundle.putString("customer_id", customer.getId());
                        startActivity(DaySaleActivity.class, pBundle);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“逾期应收”的权限。");
                    }

                } else {
                    // Non-management logins use overdueAccountsPermitted.
                    if(overdueAccountsPermitted){
                        pBundle.putString("tag", "overdue_receivable_key");
                        pBundle.putString("total_profit", NumberFormatUtils.formatToSmartGroupThousandDecimal(customer.getReceivableMoney()));
                        pBundle.putString("customer_id", customer.getId());
                        startActivity(DaySaleActivity.class, pBundle);
                        finish();
                    }else{
                        ToastUtils.showLong("您没有查看“逾期应收”的权限。");
                    }


                }
                break;
            case R.id.tv_analyse_customer:
                if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                    if (reportPermitted) {
                        // Customer analysis reads the upper-case keys CUSTOMER_ID and
                        // CUSTOMER_NAME.
                        pBundle.putString("CUSTOMER_ID", customer.getId());
                        pBundle.putString("CUSTOMER_NAME", customer.getName());
                        startActivity(CustomerAnalysisActivity.class, pBundle);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“客户分析”的权限。");
                    }


                } else {
                    if(customerAnalysisPermitted){
                        pBundle.putString("CUSTOMER_ID", customer.getId());
                        pBundle.putString("CUSTOMER_NAME", customer.getName());
                        startActivity(CustomerAnalysisActivity.class, pBundle);
                        finish();
                    }else{
                        ToastUtils.showLong("您没有查看“客户分析”的权限。");
                    }

                }
                break;
            case R.id.tv_goods_sale_collect://商品销售汇总
                if (PrincipalUtils.isLoginAuthorizationIn(CustomerMoreActivity.this, LoginAuthorization.mgmtApp)) {
                    if (reportPermitted) {
                        pBundle.putString("customer_id", customer.getId());
                        pBundle.putString("customer_name", customer.getName());
                        // Started for result with request code 125; onActivityResult acts only on
                        // request 2 and the panel finishes immediately anyway.
                        startActivityForResult(GoodsSaleCollectActivity.class, pBundle, 125);
                        finish();
                    } else {
                        ToastUtils.showLong("您没有查看“商品销售汇总”的权限。");
                    }
                } else {
                    if(goodsSaleTotalPermitted){
                        pBundle.putString("customer_id", customer.getId());
                        pBundle.putString("customer_name", customer.getName());
                        startActivityForResult(GoodsSaleCollectActivity.class, pBundle, 125);
                        finish();
                    }else{
                        ToastUtils.showLong("您没有查看“商品销售汇总”的权限。");
                    }
                }
                break;
            // Allowance order uses the same sign-in gating, then picks a path by connectivity:
            // online it checks hand-over records first, offline it opens AllowanceActivity
            // directly through openAllowance.
            case R.id.tv_allowance_order://客户场批单
                SignInAndSignOutUtils.checkNeedToSignInOrNot(CustomerMoreActivity.this, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                    @Override
                    public void canNotCheckNeedToSignOrNot() {
                        ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                    }

                    @Override
                    public void needToSignInAndSignOut(boolean needToSignInAndOutBoolean) {
                        if (needToSignInAndOutBoolean) {
                            // Passes the cached customerId, equal to customer.getId() from
                            // initData.
                            SignInAndSignOutUtils.checkSignIn(mContext, customerId, new SignInAndSignOutUtils.CheckSignInCallback() {
                                @Override
                                public void canNotCheckSignInOrNot() {
                                    ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                }

                                @Override
                                public void checkSignInCallback(boolean checksignIn, String signInId) {
                                    if (checksignIn) {
                                        // NetworkUtils.isAvailable decides whether the hand-over
                                        // check runs at all.
                                        if (NetworkUtils.isAvailable(CustomerMoreActivity.this)) {
                                            checkHandOverBeforeAllowance(customer);
                                        } else {
                                            openAllowance(customer);
                                        }
                                    } else {
                                        ToastUtils.showLong(R.string.please_sign_in_at_first);
                                    }
                                }
                            });
                        } else {
                            if (NetworkUtils.isAvailable(CustomerMoreActivity.this)) {
                                checkHandOverBeforeAllowance(customer);
                            } else {
                                openAllowance(customer);
                            }
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Listener for the sign-in and sign-out views, dispatching by view id and keeping no state of
     * its own. Both flows show the loading indicator and disable the tapped view first, so further
     * taps are ignored while the asynchronous checks run.
     */
    private class SignInAndSignOutOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sign_in:
                    showLoading();
                    // Most callbacks below re-enable the view together with dismissLoading once
                    // they report an outcome.
                    signInView.setEnabled(false);
                    //客户经纬度信息为空时，需要去更新客户信息
                    if (StringUtils.isNotEmpty(customer.getLongitude()) && StringUtils.isNotEmpty(customer.getDimension())) {
                        // Reached only when the customer has both longitude and dimension. Sign-in
                        // is refused once the user has signed out here, offered as an update when
                        // already signed in, and otherwise performed with the intent's precision.
                        SignInAndSignOutUtils.checkSignOut(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignOutCallback() {
                            @Override
                            public void canNotCheckSignOutOrNot() {
                                ToastUtils.showLocation("签到失败,请检查网络设置后重试");
                                signInView.setEnabled(true);
                                dismissLoading();
                            }

                            @Override
                            public void checkSignOutCallback(boolean checkSignOutBoolean, String outSignInId) {
                                // A sign-out already recorded at this customer blocks any new
                                // sign-in.
                                if (checkSignOutBoolean) {
                                    // 已经签退了,不能签到了
                                    ToastUtils.showLocation("您已经签退,不能签到了");
                                    dismissLoading();
                                    signInView.setEnabled(true);
                                } else {
                                    SignInAndSignOutUtils.checkSignIn(CustomerMoreActivity.this, customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                        @Override
                                        public void canNotCheckSignInOrNot() {
                                            ToastUtils.showLocation("签到失败,请检查网络设置后重试");
                                            // A failed sign-in check here closes the whole panel
                                            // rather than re-enabling the view.
                                            finish();
                                        }

                                        @Override
                                        public void checkSignInCallback(boolean checkSignIn, String signInId) {
                                            // An existing sign-in id leads to the update dialog
                                            // instead of a second sign-in record.
                                            if (checkSignIn) {
                                                showSignInOrOutDialog(signInId, "sign_in");
                                            } else {
                                                // Success and failure both close the panel; out of
                                                // range keeps it open with the view re-enabled so
                                                // the user can retry from a nearer spot.
                                                SignInAndSignOutUtils.signIn(CustomerMoreActivity.this, customer, precision, new SignInAndSignOutUtils.SignInOrSignOutSucceedOrNotCallback() {
                                                    @Override
                                                    public void succeed() {
                                                        ToastUtils.showLocation("签到成功");
                                                        dismissLoading();
                                                        signInView.setEnabled(true);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void failed() {
                                                        //签到失败
                                                        ToastUtils.showLocation("签到失败");
                                                        dismissLoading();
                                                        signInView.setEnabled(true);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void outOfTheRange() {
                                                        ToastUtils.showLocation("您所处的位置离客户太远,无法签到");
                                                        dismissLoading();
                                                        signInView.setEnabled(true);
                                                    }

                                                    @Override
                                                    public void notHaveLocationMessage() {

                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Missing coordinates: the dialog offers to edit the customer. Yes opens
                        // EditCustomerActivity with request code 2, whose RESULT_OK makes
                        // onActivityResult close this panel too.
                        DialogUtils.showUserDefinedDialog(CustomerMoreActivity.this, R.string.lack_location_information, R.string.add_location_information_now, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int index) {
                                switch (index) {
                                    // These cases share one callback with the tv_no and tv_yes
                                    // button ids: on DIALOG_SHOWING the loading indicator goes
                                    // away but the view stays disabled, while DIALOG_DISMISSING
                                    // and tv_no re-enable it.
                                    case Common.DIALOG_SHOWING:
                                        dismissLoading();
                                        signInView.setEnabled(false);
                                        break;
                                    case Common.DIALOG_DISMISSING:
                                        dismissLoading();
                                        signInView.setEnabled(true);
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        signInView.setEnabled(true);
                                        break;
                                    // Yes leaves the panel open; it closes later only if the
                                    // editor returns RESULT_OK through onActivityResult.
                                    case R.id.tv_yes:
                                        //去修改客户信息
                                        Bundle pBundle = new Bundle();
                                        pBundle.putString("id", customer.getId());
                                        startActivityForResult(EditCustomerActivity.class, pBundle, 2);
                                        dismissLoading();
                                        signInView.setEnabled(true);
                                        break;
                                }
                            }
                        });
                    }
                    break;
                case R.id.tv_sign_out:
                    // Sign-out checks in the reverse order of sign-in: it first requires a sign-in
                    // at this customer, then looks for an existing sign-out. An existing sign-out
                    // opens the update dialog; otherwise signOut runs with the same precision.
                    showLoading();
                    signOutView.setEnabled(false);
                    //如果今天在此还没有签到，不能签退
                    SignInAndSignOutUtils.checkSignIn(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                        @Override
                        public void canNotCheckSignInOrNot() {
                            ToastUtils.showLocation("签退失败,请检查网络设置后重试");
                            dismissLoading();
                            signOutView.setEnabled(true);
                        }

                        @Override
                        public void checkSignInCallback(boolean checkSignIn, String signInId) {
                            // Without a sign-in the else branch refuses sign-out and re-enables
                            // the view.
                            if (checkSignIn) {
                                SignInAndSignOutUtils.checkSignOut(mContext, customer.getId(), new SignInAndSignOutUtils.CheckSignOutCallback() {
                                    @Override
                                    public void canNotCheckSignOutOrNot() {
                                        ToastUtils.showLocation("签退失败,请检查网络设置后重试");
                                        dismissLoading();
                                        signOutView.setEnabled(true);
                                    }

                                    @Override
                                    public void checkSignOutCallback(boolean checkSignOutBoolean, String signOutId) {
                                        // signOutId names the existing sign-out record and is
                                        // passed to the dialog as the record to update.
                                        if (checkSignOutBoolean) {
                                            // 已经签退过,询问是否重新签退
                                            showSignInOrOutDialog(signOutId, "sign_out");
                                        } else {
                                            //签退
                                            SignInAndSignOutUtils.signOut(mContext, customer, precision, new SignInAndSignOutUtils.SignInOrSignOutSucceedOrNotCallback() {
                                                // Outcomes mirror signIn: succeed and failed close
                                                // the panel, out of range keeps it open with the
                                                // view re-enabled.
                                                @Override
                                                public void succeed() {
                                                    ToastUtils.showLocation("签退成功");
                                                    dismissLoading();
                                                    signOutView.setEnabled(true);
                                                    finish();
                                                }

                                                @Override
                                                public void failed() {
                                                    ToastUtils.showLocation("签退失败");
                                                    dismissLoading();
                                                    signOutView.setEnabled(true);
                                                    finish();
                                                }

                                                @Override
                                                public void outOfTheRange() {
                                                    ToastUtils.showLocation("距离目标客户太远,无法签退");
                                                    dismissLoading();
                                                    signOutView.setEnabled(true);
                                                }

                                                @Override
                                                public void notHaveLocationMessage() {
                                                    // Unlike the sign-in flow, a missing location here
                                                    // is reported by signOut itself through this
                                                    // callback rather than checked beforehand.
                                                    DialogUtils.showUserDefinedDialog(CustomerMoreActivity.this, R.string.lack_location_information, R.string.add_location_information_now, new DialogUtils.ExecuteInOnClickListener() {
                                                        @Override
                                                        public void onClick(int index) {
                                                            switch (index) {
                                                                // As in the sign-in dialog, showing keeps
                                                                // signOutView disabled and dismissing re-enables it.
                                                                case Common.DIALOG_SHOWING:
                                                                    dismissLoading();
                                                                    signOutView.setEnabled(false);
                                                                    break;
                                                                case Common.DIALOG_DISMISSING:
                                                                    dismissLoading();
                                                                    signOutView.setEnabled(true);
                                                                    break;
                                                                // No here also closes the panel, unlike the sign-in
                                                                // dialog where no only re-enables the view.
                                                                case R.id.tv_no:
                                                                    dismissLoading();
                                                                    signOutView.setEnabled(true);
                                                                    finish();
                                                                    break;
                                                                case R.id.tv_yes:
                                                                    //去修改客户信息
                                                                    dismissLoading();
                                                                    // Yes opens the customer editor with request 2, as
                                                                    // in the sign-in flow; a RESULT_OK from it closes
                                                                    // this panel.
                                                                    signOutView.setEnabled(true);
                                                                    Bundle pBundle = new Bundle();
                                                                    pBundle.putString("id", customer.getId());
                                                                    startActivityForResult(EditCustomerActivity.class, pBundle, 2);
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                //弹出提示“只有签到后才能签退”
                                ToastUtils.showLocation("只有签到后才能签退");
                                dismissLoading();
                                signOutView.setEnabled(true);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads hand-over records for the logged-in principal before an online allowance order. The
     * loading indicator is shown here and dismissed after the callback has handled whatever result
     * arrives.
     */
    private void checkHandOverBeforeAllowance(final Customer customer) {
        showLoading();
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(CustomerMoreActivity.this, 0, PrincipalUtils.getId(CustomerMoreActivity.this), null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                // Every outcome except a non-success status opens AllowanceActivity: a null
                // result, an empty list, or a first record with or without a future last hand-over
                // date. A non-success status goes to AsyncTaskUtils.handleMessage and the panel
                // stays open.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (result != null) {
                                List<HandOverAccounts> handOverAccounts = result.getHandOverAccounts();
                                if (CollectionUtils.isNotEmpty(handOverAccounts)) {
                                    if (handOverAccounts.get(0).getLastHandOverDate() != null && DateUtils.now().before(handOverAccounts.get(0).getLastHandOverDate())) {
                                        openAllowance(customer);
                                    } else {
                                        openAllowance(customer);
                                    }
                                } else {
                                    openAllowance(customer);
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CustomerMoreActivity.this, result, 6);
                            break;
                    }
                } else {
                    openAllowance(customer);
                }
                // Runs for every result, the non-success branch included, so the indicator is gone
                // once the task has called back.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Opens the allowance order screen with the whole customer serialized under "customer", type
     * 125 and request code 41, then closes the panel. Called from the offline path of onClick and
     * from each opening path of checkHandOverBeforeAllowance.
     */
    private void openAllowance(Customer customer) {
        Bundle pBundle = new Bundle();
        pBundle.putInt("type", 125);
        pBundle.putSerializable("customer", customer);
        startActivityForResult(AllowanceActivity.class, pBundle, 41);
        finish();
    }

    /**
     * Registers this activity as listener for each view handled by onClick; tv_sign_in and
     * tv_sign_out are wired in initView instead. A new action needs both an entry here and a case
     * in onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_select_order, this);
        setViewClickListener(R.id.tv_select_receivable, this);
        setViewClickListener(R.id.tv_select_receipt, this);
        setViewClickListener(R.id.tv_add_receipt, this);
        setViewClickListener(R.id.tv_select_pre_receipt, this);
        setViewClickListener(R.id.tv_add_pre_receipt, this);
        setViewClickListener(R.id.tv_select_fee, this);
        setViewClickListener(R.id.tv_add_fee, this);
        setViewClickListener(R.id.tv_select_patrol_photograph_boss, this);
        setViewClickListener(R.id.tv_select_patrol_photograph, this);
        setViewClickListener(R.id.tv_add_patrol_photograph, this);
        setViewClickListener(R.id.tv_overdue_account, this);
        setViewClickListener(R.id.tv_goods_sale_collect, this);
        setViewClickListener(R.id.tv_allowance_order, this);
        setViewClickListener(R.id.tv_analyse_customer, this);
    }

    /**
     * Reads the launch extras and starts the asynchronous need-to-sign-in check. The intent must
     * carry a Customer under "customer": the cast assumes that type, and a missing extra throws at
     * the getId call.
     */
    private void initData() {
        Intent intent = getIntent();
        setTitle(R.string.common_more);
        customer = (Customer) intent.getSerializableExtra("customer");
        customerId = customer.getId();
        needSignInAndOut = false;
        // getDoubleExtra falls back to -1 when no precision was supplied.
        precision = intent.getDoubleExtra("precision", -1);
        // Decides whether the sign-in row is visible: a true answer shows it, while false or a
        // failed check hides it and leaves both flags false.
        SignInAndSignOutUtils.checkNeedToSignInOrNot(CustomerMoreActivity.this, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
            @Override
            public void canNotCheckNeedToSignOrNot() {
                signInOutRow.setVisibility(View.GONE);
                needSignInAndOut = false;
                signInAndOutPending = false;
            }

            @Override
            public void needToSignInAndSignOut(boolean needToSignInAndOutBoolean) {
                // The answer is stored in both flags, and the row's visibility follows the same
                // boolean.
                needSignInAndOut = needToSignInAndOutBoolean;
                signInAndOutPending = needToSignInAndOutBoolean;
                if (needToSignInAndOutBoolean) {
                    signInOutRow.setVisibility(View.VISIBLE);
                } else {
                    signInOutRow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Needs the layout from setContentView; the casts assume tr_sign_in_and_out is a TableRow and
     * the two sign views are TextViews.
     */
    private void initView() {
        signInOutRow = (TableRow) findViewById(R.id.tr_sign_in_and_out);
        signInView = (TextView) findViewById(R.id.tv_sign_in);
        signInView.setOnClickListener(new SignInAndSignOutOnClickListener());
        signOutView = (TextView) findViewById(R.id.tv_sign_out);
        signOutView.setOnClickListener(new SignInAndSignOutOnClickListener());
    }

    /**
     * Turns the activity window into a right-hand side panel with no back arrow. Width is half of
     * ScreenInfo.WIDTH, truncated to int: with WIDTH 1080 the panel is 540 wide. With
     * Gravity.RIGHT the x of 20 is measured from the right edge, leaving a 20-pixel gap there.
     */
    private void initWindow() {
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenInfo.WIDTH * 0.5);
        params.x = 20;
        window.setGravity(Gravity.RIGHT);
        window.setAttributes(params);
    }

    /**
     * 显示重新签到或重新签退的对话框
     */
    private void showSignInOrOutDialog(final String Id, final String title) {
        // title is a mode key, "sign_in" or "sign_out", choosing the dialog's title and message
        // resources; any other value leaves both at -1. Id is the existing record handed to the
        // matching update call.
        int mID = -1;
        int mMessage = -1;
        switch (title) {
            case "sign_in":
                mID = R.string.update_sign_in;
                mMessage = R.string.update_sign_in_or_not;
                break;
            case "sign_out":
                mID = R.string.update_sign_out;
                mMessage = R.string.update_sign_out_or_not;
                break;
            default:
                break;
        }
        // The dialog serves either flow, so closing it or pressing no re-enables both views, even
        // the one not tapped.
        DialogUtils.showUserDefinedDialog(CustomerMoreActivity.this, mID, mMessage, new DialogUtils.ExecuteInOnClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    // Showing drops the loading indicator but keeps the tapped view disabled, so
                    // the flow cannot restart while the question is open.
                    case Common.DIALOG_SHOWING:
                        dismissLoading();
                        break;
                    case Common.DIALOG_DISMISSING:
                        dismissLoading();
                        signInView.setEnabled(true);
                        signOutView.setEnabled(true);
                        break;
                    case R.id.tv_no:
                        dismissLoading();
                        signInView.setEnabled(true);
                        signOutView.setEnabled(true);
                        break;
                    // Yes runs the update matching the mode. Success closes the panel; out of area
                    // and failure keep it open and re-enable that flow's view.
                    case R.id.tv_yes:
                        if (StringUtils.equals(title, "sign_in")) {
                            //重新签到
                            SignInAndSignOutUtils.upDateSignIn(CustomerMoreActivity.this, customer, Id, new SignInAndSignOutUtils.UpdateSignInAndSignOutCallback() {
                                @Override
                                public void outOfArea() {
                                    ToastUtils.showLocation("距离目标客户太远,无法重新签到");
                                    dismissLoading();
                                    signInView.setEnabled(true);
                                }

                                @Override
                                public void upDataSucceed() {
                                    ToastUtils.showLocation("重新签到成功");
                                    dismissLoading();
                                    signInView.setEnabled(true);
                                    finish();
                                }

                                @Override
                                public void upDateFailed() {
                                    ToastUtils.showLocation("重新签到失败,请检查网络设置和定位设置后重试");
                                    dismissLoading();
                                    signInView.setEnabled(true);
                                }
                            });
                        }
                        // A separate if rather than else; title holds only one key, so at most one
                        // update runs.
                        if (StringUtils.equals(title, "sign_out")) {
                            //重新签退
                            SignInAndSignOutUtils.upDateSignOut(CustomerMoreActivity.this, customer, Id, new SignInAndSignOutUtils.UpdateSignInAndSignOutCallback() {
                                @Override
                                public void outOfArea() {
                                    ToastUtils.showLocation("距离目标客户太远,无法重新签退");
                                    dismissLoading();
                                    signOutView.setEnabled(true);
                                }

                                @Override
                                public void upDataSucceed() {
                                    ToastUtils.showLocation("重新签退成功");
                                    dismissLoading();
                                    signOutView.setEnabled(true);
                                    finish();
                                }

                                @Override
                                public void upDateFailed() {
                                    ToastUtils.showLocation("重新签退失败,请检查网络设置和定位设置后重试");
                                    dismissLoading();
                                    signOutView.setEnabled(true);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
