/*
 * Lists a salesperson's commission totals as an expandable list and lets the user drill down from
 * a total to its calculation records, then to their line details. onCreate reads the salesperson's
 * id and name from the intent, and initView sets the title by login authorization, builds the
 * header and list, and starts loadingData(0). loadingData fetches totals with
 * LoadCommissionCalculateTotalAsyncTask, and bindCollectModels turns each total into a group model
 * for the adapter. Clicking a group loads that group's month of EmployeeCommissionCalculate
 * records through loadGroupDetail the first time. Clicking a child opens
 * SaleCommissionDetailsActivity with the record under "commission_dtl". salesmanId is shared by
 * both loads and is replaced when another salesperson is picked in the header.
 */
package ue.ykx.other.commission;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCommissionCalculateListAsyncTask;
import ue.core.report.asynctask.LoadCommissionCalculateTotalAsyncTask;
import ue.core.report.asynctask.result.LoadCommissionCalculateListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCommissionCalculateTotalAsyncTaskResult;
import ue.core.report.vo.CommissionCalculateTotalVo;
import ue.ykx.R;
import ue.ykx.adapter.SalesmanCommissionCollectAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.SalesmanCommissionCollectModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

public class SalesmanSaleCommissionActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Incremented after each successful non-empty load and not reset by loadingData(0). It reaches
     * the task only as the page argument of loadingData, which chooses between messages, while the
     * request itself carries only salesmanId.
     */
    private int pageIndex;
    private String salesmanId;
    private String salesmanName;
    private PullToRefreshExpandableListView pullToRefreshListView;
    private SalesmanCommissionCollectAdapter adapter;
    private SelectSalesmanManager salesmanManager;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Index of the last clicked group, or -1 when none; clicking the same group twice returns it
     * to -1.
     */
    private int selectedGroup = -1;

    private TextView totalMoneyView;
    private LinearLayout salesmanLayout;
    private TextView salesmanNameView;
    private TextView salesmanLabel;

    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Toggle example: with selectedGroup at 2, clicking group 2 sets it to -1, and
            // clicking group 4 then sets it to 4.
            if (groupPosition == selectedGroup) {
                selectedGroup = -1;
            } else {
                selectedGroup = groupPosition;
            }
            final SalesmanCommissionCollectModel group = adapter.getGroup(groupPosition);
            // Records are fetched only while the group has none. They stay null after a failed or
            // still-running load, so clicking again sends another request. Returning false leaves
            // the list's own expand and collapse handling in place.
            if (group.getEmployeeCommissionCalculate() == null) {
                showLoading();
                loadGroupDetail(group, groupPosition);
            }
            adapter.notifyDataSetChanged();
            return false;
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            SalesmanCommissionCollectModel group = adapter.getGroup(groupPosition);

            if (group != null) {
                Bundle bundle = new Bundle();
                // The child's record is passed under "commission_dtl", the key
                // SaleCommissionDetailsActivity reads. A null child opens nothing.
                EmployeeCommissionCalculate employeeCommissionCalculate = group.getEmployeeCommissionCalculateChild(childPosition);
                if (employeeCommissionCalculate != null) {
                    bundle.putSerializable("commission_dtl", employeeCommissionCalculate);
                    startActivity(SaleCommissionDetailsActivity.class, bundle);
                }
            }

            return false;
        }
    };

    /**
     * Pull-down passes 0, which selects the first-load messages and error view. Pull-up passes the
     * current pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesman_sale_commission);
        // Either extra may be null. An empty name keeps the layout's default label, and when both
        // are empty the header tap does nothing.
        salesmanName = getIntent().getStringExtra("saleman_name");
        salesmanId = getIntent().getStringExtra("saleman_id");
        initView();
    }

    /**
     * 加载模型数据
     *
     */
    private void loadGroupDetail(final SalesmanCommissionCollectModel model, final int groupPosition) {

        // Queries by the group's month and the current salesmanId. On success the records are
        // stored on the model, the adapter is refreshed and the group is expanded in code, because
        // the data arrives after the click has already been handled. On a failed status the model
        // is marked unsuccessful and keeps the error message. A null result only shows a toast and
        // leaves the model unchanged.
        LoadCommissionCalculateListAsyncTask task = new LoadCommissionCalculateListAsyncTask(this, model.getMonth(), salesmanId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCommissionCalculateListAsyncTaskResult>() {
            @Override
            public void action(LoadCommissionCalculateListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<EmployeeCommissionCalculate> employeeCommissionCalculates = result.getEmployeeCommissionCalculates();
                            model.setEmployeeCommissionCalculate(employeeCommissionCalculates);
                            adapter.notifyDataSetChanged();
                            pullToRefreshListView.expandGroup(groupPosition);
                            model.setIsSucceed(true);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(SalesmanSaleCommissionActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    model.setIsSucceed(false);
                                    model.setErrorInfoResId(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    private void initListView() {

        pullToRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.lv_salesman_sale_commission);
        adapter = new SalesmanCommissionCollectAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnGroupClickListener(groupClickListener);
        pullToRefreshListView.setOnChildClickListener(childClickListener);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
    }

    private void initView() {
        salesmanManager = new SelectSalesmanManager(this, false, true);
        // Users with the logistics app authorization see the distribution_fees title instead of
        // sale_commission.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            setTitle(R.string.distribution_fees);
        } else {
            setTitle(R.string.sale_commission);
        }
        showBackKey();
        initHeader();
        // The list and adapter are set up before loadingData(0), because its callback uses both.
        initListView();
        showLoading();
        loadingData(0);
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
    }

    private void initHeader() {
        salesmanLayout = (LinearLayout) findViewById(R.id.ll_salesman_rcr);
        salesmanLayout.setOnClickListener(this);
        totalMoneyView = (TextView) findViewById(R.id.txt_total_money);
        salesmanLabel = (TextView) findViewById(R.id.tv_salesman_rcr);
        salesmanNameView = (TextView) findViewById(R.id.txt_salesman_rcr);
        if (StringUtils.isNotEmpty(salesmanName)) {
            salesmanLabel.setText("业务员:");
            salesmanNameView.setText(salesmanName);
        }
        // The salesperson picker row is visible only to users with the management app
        // authorization.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            salesmanLayout.setVisibility(View.VISIBLE);
        } else {
            salesmanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * page decides only how empty results and failures are reported. With page 0, an empty result
     * shows no_data and a failure shows the error view with a retry. With a later page, an empty
     * result shows no_more_data and a failed status shows nothing on the list. A null result
     * always shows a loading_fail toast.
     */
    private void loadingData(final int page) {
        LoadCommissionCalculateTotalAsyncTask task = new LoadCommissionCalculateTotalAsyncTask(this, salesmanId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCommissionCalculateTotalAsyncTaskResult>() {
            @Override
            public void action(LoadCommissionCalculateTotalAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<CommissionCalculateTotalVo> commissionCalculateTotalVos = result.getCommissionCalculateTotalVos();
                            if (commissionCalculateTotalVos == null || commissionCalculateTotalVos.size() == 0) {
                                if (page == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this, result, R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this, result, R.string.no_more_data));
                                }
                            } else {
                                // Example: a first load returning three totals moves pageIndex
                                // from 0 to 1, and the next pull-up calls loadingData(1).
                                pageIndex++;
                            }
                            // Called for empty results as well, so the adapter receives an empty
                            // list and the groups shown before are removed.
                            bindCollectModels(commissionCalculateTotalVos);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(SalesmanSaleCommissionActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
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
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this, null, R.string.loading_fail));
                }
                // Runs for every outcome, so the pull indicator and loading dialog are always
                // cleared.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Builds a new list on each call with one model per non-null total, and skips null entries. A
     * null or empty input gives the adapter an empty list.
     */
    private void bindCollectModels(List<CommissionCalculateTotalVo> commissionCalculateTotalVoList) {

        List<SalesmanCommissionCollectModel> salesmanCommissionCollectModels = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(commissionCalculateTotalVoList)) {

            for (int i = 0, len = commissionCalculateTotalVoList.size(); i < len; i++) {
                CommissionCalculateTotalVo commissionCalculateTotalVo = commissionCalculateTotalVoList.get(i);
                if (commissionCalculateTotalVo == null)
                    continue;

                SalesmanCommissionCollectModel salesmanCommissionCollectModel = new SalesmanCommissionCollectModel(commissionCalculateTotalVo);
                salesmanCommissionCollectModels.add(salesmanCommissionCollectModel);
            }
        }
        adapter.notifyDataSetChanged(salesmanCommissionCollectModels);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_salesman_rcr:
                // The picker opens only when an id or a name was already provided. Picking a
                // non-null user replaces both values, updates the header and reloads from page 0.
                // Dismissing without a user changes nothing.
                if (StringUtils.isNotEmpty(salesmanId) || StringUtils.isNotEmpty(salesmanName)) {
                    salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                        @Override
                        public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                            if (enterpriseUserVo != null) {
                                salesmanId = enterpriseUserVo.getId();
                                salesmanName = enterpriseUserVo.getName();
                                salesmanNameView.setText(ObjectUtils.toString(salesmanName));
                                loadingData(0);
                            }
                            return true;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
