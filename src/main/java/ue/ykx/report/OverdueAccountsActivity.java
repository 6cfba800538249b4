/*
 * Shows an overdue-accounts report in one of two modes, taken from the "load_type" extra. In
 * "salesman" mode there is one row per salesman; in "customer" mode the rows are the customers of
 * one salesman, whose id onCreate picks from the login kind and last role. onCreate builds the
 * views, then loadData runs one async task whose callback fills the row adapter and the summary
 * header, or shows a retry view on failure. To switch modes, the code starts a new instance of
 * this activity with different extras and finishes the current one, so each instance keeps one
 * fixed mode.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadOverdueAccountReportAsyncTask;
import ue.core.report.asynctask.result.LoadOverdueAccountReportAsyncTaskResult;
import ue.core.report.vo.OverdueAccountReportCountVo;
import ue.core.report.vo.OverdueAccountReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户应收、业务员欠款
 *
 */
public class OverdueAccountsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Created in initListView; it must exist before loadErrorViewManager is built, because that
     * manager is given this view.
     */
    private PullToRefreshSwipeMenuListView listView;
    private TextView totalOverdueText,customerNumText,overdueNumText;
    private TextView numLabel;
    /**
     * Mode flag compared against "salesman" and "customer"; onCreate replaces this default with
     * the intent extra.
     */
    private String mType = "salesman";
    /**
     * Salesman whose customers are loaded; loadData ignores it in salesman mode and builds the
     * task without an id.
     */
    private String salesmanId;

    private CommonAdapter<OverdueAccountReportVo> adapter;

    // 货币符号
    private String rmbSymbol;
    private LoadErrorViewManager loadErrorViewManager;
    // 笔数单位
    private String penUnit;
    // 加载客户应收欠款异步任务
    private LoadOverdueAccountReportAsyncTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue_accounts);
        mType = getIntent().getStringExtra("load_type");

        // A salesman-app user whose last role is director may open any salesman's customers, so
        // the id comes from the extra that the item click sets.
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.salesmanApp)
                && PrincipalUtils.getLastRole(this)!=null&&PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.director)
                && mType.equals("customer")
                ) {
            salesmanId = getIntent().getStringExtra("saleman_id");
        }else {
            // Any other salesman-app user gets their own id whatever the extras say; other logins
            // read the extra only in customer mode and otherwise leave salesmanId null.
            if (PrincipalUtils.isLoginAuthorizationIn(this,
                    LoginAuthorization.salesmanApp)) {
                salesmanId = PrincipalUtils.getId(this);
            } else {
                if (mType.equals("customer"))
                    salesmanId = getIntent().getStringExtra("saleman_id");
            }

        }

        // initView must run first, because loadData's callback uses the adapter, list view and
        // error view manager that it creates.
        initView();
        loadData(0);
    }

    /**
     * Shows the salesman name from the "salesman" extra in the title when a management user or a
     * salesman-app director views one salesman's customers. Setup order matters: initAdapter runs
     * before initListView because the list takes the adapter at setup, and LoadErrorViewManager
     * comes last because it wraps listView, which is null until initListView.
     */
    private void initView() {
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.mgmtApp) && mType.equals("customer")) {
            setTitle(R.string.overdue_accounts,getIntent().getStringExtra("salesman"));
        }else if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.salesmanApp)
                &&PrincipalUtils.getLastRole(this)!=null&&PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.director)
                && mType.equals("customer")) {
            setTitle(R.string.overdue_accounts,getIntent().getStringExtra("salesman"));
        } else {
            setTitle(R.string.overdue_accounts);
        }
        showBackKey();
        rmbSymbol = getString(R.string.rmb_tab);
        penUnit = getString(R.string.pen);//笔
        findTextViews();
        initClick();
        initAdapter();
        initListView();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void findTextViews() {
        numLabel = (TextView) findViewById(R.id.tv_num);
        totalOverdueText = (TextView) findViewById(R.id.txt_total);
        customerNumText = (TextView) findViewById(R.id.txt_customer_num);
        overdueNumText = (TextView) findViewById(R.id.txt_overdue_num);

        // Only a management login in salesman mode labels the count as salesmen; every other case
        // says customers, and bindCountVo fills the same field from getOperatorNum either way.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && !mType.equals("customer")) {
            numLabel.setText(R.string.salesman_num);
        }else
            numLabel.setText(R.string.customer_num);

    }

    private void initClick() {
        setViewClickListener(R.id.iv_back, this);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_orverdue_accounts);

        // Only pull-down is enabled, and its listener ends the indicator at once without
        // reloading.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    /**
     * Each row shows a 1-based serial (position 0 shows "1"), the name, the overdue and current
     * amounts prefixed with rmbSymbol, and the overdue bill count followed by penUnit. Both
     * strings are read in initView before the adapter exists.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<OverdueAccountReportVo>(this,
                R.layout.item_overdue_receivable_report) {
            @Override
            public void convert(int position, ViewHolder viewHolder,
                    OverdueAccountReportVo t) {
                // 序号
                viewHolder.setText(R.id.txt_code, ObjectUtils.toString(position + 1));
                // 姓名/客户
                viewHolder.setText(R.id.txt_name, ObjectUtils.toString(t.getName()));
                // 逾期应收/逾期应还
                viewHolder.setText(R.id.txt_overdue_receivable, rmbSymbol
                        + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getOverdueMoney()));
                // 现应收/现应还
                viewHolder.setText(R.id.txt_now_arrears, rmbSymbol
                        + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getReceivableMoney()));
                // 逾期笔数
                viewHolder.setText(R.id.txt_overdue_num,
                        NumberFormatUtils.formatToInteger(t.getOverdueBills()) + penUnit);
            }
        };
    }

    /**
     * Fills the summary header; the total uses formatToGroupThousandDecimal with fixed arguments
     * rather than the smart formatter used for row amounts.
     */
    private void bindCountVo(OverdueAccountReportCountVo overdueAccountReportCountVo) {
        totalOverdueText.setText(rmbSymbol + NumberFormatUtils.formatToGroupThousandDecimal(
                overdueAccountReportCountVo.getTotalOverdueMoney(),true, 4));
        customerNumText.setText(NumberFormatUtils.formatToInteger(overdueAccountReportCountVo.getOperatorNum()));
        overdueNumText.setText(NumberFormatUtils.formatToInteger(overdueAccountReportCountVo.getTotalOverdueBills()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            // Salesman mode just closes. In customer mode, a salesman-app director, or any login
            // that is not the salesman app, goes to a fresh salesman list through back(). A plain
            // salesman-app user only ever sees their own customers, so the screen simply closes.
            if(mType.equals("salesman"))
                finish();
            else {
                if (PrincipalUtils.isLoginAuthorizationIn(this,
                        LoginAuthorization.salesmanApp)
                        &&PrincipalUtils.getLastRole(this)!=null&&PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.director)
                        && mType.equals("customer")){
                    back();
                } else if (PrincipalUtils.isLoginAuthorizationIn(this,
                        LoginAuthorization.salesmanApp)&&mType.equals("customer")){
                    finish();
                } else{
                    back();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Applies the same decision as the back icon in onClick to the hardware back key.
     */
    @Override
    public void onBackKey() {
        if(mType.equals("salesman"))
            finish();
        else {
            if (PrincipalUtils.isLoginAuthorizationIn(this,
                    LoginAuthorization.salesmanApp)
                    &&PrincipalUtils.getLastRole(this)!=null&&PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.director)
                    && mType.equals("customer")){
                back();
            } else if (PrincipalUtils.isLoginAuthorizationIn(this,
                    LoginAuthorization.salesmanApp)&&mType.equals("customer")){
                finish();
            } else{
                back();
            }
        }
    }

    /**
     * Replaces this screen with a new salesman-mode instance and finishes this one; the left-in,
     * right-out animation makes the switch look like going back. Request code 70 matches the one
     * used when drilling into a salesman.
     */
    private void back() {
        Bundle bundle = new Bundle();
        bundle.putString("load_type", "salesman");
        startActivityForResult(OverdueAccountsActivity.class, bundle,70);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * In customer mode, a tap opens DaySaleActivity for that customer and passes the receivable
     * amount already formatted as text. In salesman mode, it opens a customer-mode instance for
     * the tapped salesman's id and name and finishes this one.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            OverdueAccountReportVo overdueAccountReportVo = adapter.getItem(position);
            if (mType.equals("customer")) {
                Bundle bundle = new Bundle();
                bundle.putString("tag",
                        "overdue_receivable_key");
                //应收
                bundle.putString("total_profit", NumberFormatUtils.formatToSmartGroupThousandDecimal(
                        overdueAccountReportVo.getReceivableMoney()));
                bundle.putString("customer_id", overdueAccountReportVo.getId());
                startActivity(DaySaleActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("load_type", "customer");
                bundle.putString("saleman_id", overdueAccountReportVo.getId());
                bundle.putString("salesman", overdueAccountReportVo.getName());
                startActivityForResult(OverdueAccountsActivity.class, bundle,70);
                finish();
            }
        }
    };

    /**
     * Pulling down does not reload; it only dismisses the indicator.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            listView.onRefreshComplete();
        }
    };

    /**
     * The task is given no page, so pageIndex only picks between the no-data and no-more-data
     * messages. Salesman mode builds the task without an id, while customer mode passes
     * salesmanId.
     */
    private void loadData(final int pageIndex) {
        if (mType.equals("salesman")) {
            loadTask = new LoadOverdueAccountReportAsyncTask(this);
        } else {
            loadTask = new LoadOverdueAccountReportAsyncTask(this, salesmanId);
        }

        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOverdueAccountReportAsyncTaskResult>() {
            @Override
            public void action(LoadOverdueAccountReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<OverdueAccountReportVo> overdueAccountReportVos = result
                                .getOverdueAccountReportVos();
                        OverdueAccountReportCountVo overdueAccountReportCountVo = result.getCustomerReceivableAndDebtReportCountVo();
                        // The adapter takes the new list even when it is empty, so old rows are
                        // cleared before the toast appears.
                        adapter.notifyDataSetChanged(overdueAccountReportVos);
                        if (CollectionUtils.isEmpty(overdueAccountReportVos)) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(R.string.no_data );
                            } else {
                                ToastUtils.showShort(R.string.no_more_data );
                            }
                        }
                        // The header keeps its previous values when no summary comes back.
                        if(overdueAccountReportCountVo != null)
                        	bindCountVo(overdueAccountReportCountVo);
                        loadErrorViewManager.hide();
                        break;
                    default:
                        // Non-success statuses go to AsyncTaskUtils.handleMessage with a callback
                        // that turns an error message into the retry view.
                        AsyncTaskUtils.handleMessage(
                                OverdueAccountsActivity.this, result, 
                                6,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String error) {
                                        showLoadError(error);
                                    }
                                });
                        break;
                    }
                } else {
                    // A null result shows the loading_fail text both as a toast and in the retry
                    // view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            OverdueAccountsActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(
                            OverdueAccountsActivity.this, result, R.string.loading_fail));
                }
                // Runs after every outcome so the pull indicator and the loading dialog do not
                // stay up.
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String error) {
                // The retry button shows the loading dialog and reloads from the first page.
                loadErrorViewManager.show(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        loadTask.execute();

    }
}
