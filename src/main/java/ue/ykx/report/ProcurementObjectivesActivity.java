/*
 * Shows yearly procurement objectives as an expandable list with one group per PurchaseRateVo,
 * fetching a group's detail rows only when that group is clicked. loadingData fetches the groups
 * and totals, showData rebuilds the group models and header figures, and loadGroupDetail fills one
 * model and expands its group. The year starts as the current year and can be changed through a
 * year dialog opened from the top-right icon, which reloads from the first page. Both tasks
 * receive the year as the text in dateText, not the year field.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadPurchaseRateDetailListAsyncTask;
import ue.core.report.asynctask.LoadPurchaseRateListAsyncTask;
import ue.core.report.asynctask.result.LoadPurchaseRateDetailListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadPurchaseRateListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.PurchaseRateDetailVo;
import ue.core.report.vo.PurchaseRateVo;
import ue.ykx.R;
import ue.ykx.adapter.ProcurementObjectivesAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ProcurementObjectivesModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class ProcurementObjectivesActivity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshExpandableListView listView;
    private ProcurementObjectivesAdapter adapter;
    /**
     * Index of the last clicked group, reset to -1 when the same group is clicked twice in a row.
     */
    private int selectedGroup = -1;
    /**
     * year seeds the dialog's initial choice; pageIndex counts successful non-empty group loads
     * and is what a pull-up passes to loadingData.
     */
    private int year,pageIndex;// 时间

    private TextView dateText,totalObjectiveText,totalMoneyText;
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procurement_objectives);
        initView();
        // The loading dialog is shown before the first load, and the callback dismisses it on
        // every outcome.
        showLoading();
        loadingData(0);
    }

    private void initView(){
        setTitle(R.string.procurement_objectives);
        ImageView addView = (ImageView) findViewById(R.id.iv_add);
        addView.setImageResource(R.mipmap.time);
        addView.setImageResource(R.mipmap.time);
        // Set before findTextViews, which writes it into dateText for the first query.
        year = DateUtils.currentYear();
        showBackKey();
        findTextViews();
        initClick();
        initListView();
        // Built after initListView because it is given the list view, which is null before then.
        loadErrorViewManager = new LoadErrorViewManager(this,listView);
    }

    private void findTextViews() {
        dateText = (TextView) findViewById(R.id.txt_date);
        totalObjectiveText = (TextView) findViewById(R.id.txt_total_objective);
        totalMoneyText = (TextView) findViewById(R.id.txt_total_procurement_money);
        dateText.setText(ObjectUtils.toString(year));

    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);

    }

    private void initListView(){
        listView = (PullToRefreshExpandableListView) findViewById(R.id.lv_procurement_objectives);
        adapter = new ProcurementObjectivesAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which passes the pageIndex
        // field.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnRefreshListener(refreshListener);

    }

    /**
     * Builds a fresh model list on each call, skipping null entries, and replaces the adapter's
     * contents, so earlier groups and any details loaded into them are dropped. Totals change only
     * when countVo is present; otherwise the previous figures stay.
     */
    private void showData(List<PurchaseRateVo> purchaseRateVos,CountVo countVo) {
        List<ProcurementObjectivesModel> procurementObjectivesModels = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(purchaseRateVos)) {
            for (int a = 0; a < purchaseRateVos.size(); a++) {
                PurchaseRateVo purchaseRateVo = purchaseRateVos.get(a);
                if (purchaseRateVo != null) {
                    procurementObjectivesModels.add(new ProcurementObjectivesModel(
                            purchaseRateVo));

                }
            }
        }
        adapter.notifyDataSetChanged(procurementObjectivesModels);
        if(countVo!=null) {
            totalObjectiveText.setText(NumberFormatUtils.formatToGroupThousandDecimal(
                    countVo.getTotalObjective(), true, 4));
            totalMoneyText.setText(NumberFormatUtils.formatToGroupThousandDecimal(
                    countVo.getTotalMoney(), true, 4));
        }
    }

    /**
     * Only the year text goes to the task. pageIndex chooses between the no-data and no-more-data
     * messages and, on failure, whether the full-screen error view covers the list, which happens
     * only for 0.
     */
    private void loadingData(final int pageIndex){
        LoadPurchaseRateListAsyncTask loadTask = new LoadPurchaseRateListAsyncTask(this
                ,ObjectUtils.toString(dateText .getText().toString()));
        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPurchaseRateListAsyncTaskResult>() {
            @Override
            public void action(LoadPurchaseRateListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<PurchaseRateVo> purchaseRateVos = result.getPurchaseRateVos();
                            CountVo countVo = result.getCountVo();
                            if (purchaseRateVos == null || purchaseRateVos.size() == 0) {
                                if (pageIndex == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, result, R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, result, R.string.no_more_data));
                                }
                            } else {
                                // Each non-empty success moves the counter on; for example, two
                                // non-empty loads leave pageIndex at 2 for the next pull-up.
                                ProcurementObjectivesActivity.this.pageIndex++;
                            }
                            // Runs for empty results too, which clears the list under the toast.
                            showData(purchaseRateVos,countVo);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(ProcurementObjectivesActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String error) {
                                    // Failures on later pages leave the rows already on screen
                                    // uncovered.
                                    if (pageIndex == 0) {
                                        showLoadError(error);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the error view only for the first page, but the toast
                    // appears either way.
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, null, R.string.loading_fail));
                }
                // Runs after every outcome so the pull indicator and loading dialog close.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String error) {
                loadErrorViewManager.show(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadTask.execute();
    }

    /**
     * Fetches detail rows for one group using the year text and the group name. On success the
     * rows are stored on the model, the adapter redraws, and the group is expanded here because
     * the click listener has already returned by the time the data arrives. On failure the model
     * is marked unsuccessful and keeps the error text.
     */
    private void loadGroupDetail(final ProcurementObjectivesModel procurementObjectivesModel, final int groupPosition) {
        LoadPurchaseRateDetailListAsyncTask loadTask = new LoadPurchaseRateDetailListAsyncTask(
                this,ObjectUtils.toString(dateText.getText().toString()), procurementObjectivesModel.getName());
        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPurchaseRateDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadPurchaseRateDetailListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<PurchaseRateDetailVo> purchaseRateDetailVos = result
                                    .getPurchaseRateDetailVos();
                            procurementObjectivesModel.setPurchaseRateDetailVos(purchaseRateDetailVos);
                            adapter.notifyDataSetChanged();
                            listView.expandGroup(groupPosition);
                            procurementObjectivesModel.setIsSucceed(true);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(
                                    ProcurementObjectivesActivity.this, result,
                                    6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String error) {
                                            procurementObjectivesModel.setIsSucceed(false);
                                            procurementObjectivesModel.setErrorInfoResId(error);

                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result only shows a toast and leaves the model's success flag and
                    // error text unchanged.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            ProcurementObjectivesActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                showDateDialog();
                break;
            default:
                break;
        }
    }

    /** 日期选择对话框 */
    public void showDateDialog() {
        // A time of 0 means no year was picked, and nothing changes. Otherwise the year is read
        // from the millis with the default calendar, then shown, stored and reloaded from page 0.
        DialogUtils.showSelectYear(this, year, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long time) {
                if (time != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    int year = calendar.get(Calendar.YEAR);
                    dateText.setText(ObjectUtils.toString(year));
                    ProcurementObjectivesActivity.this.year = year;
                    loadingData(0);
                }
            }
        });
    }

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

    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            // Clicking group 2 sets selectedGroup to 2; clicking it again resets it to -1.
            if (groupPosition == selectedGroup) {
                selectedGroup = -1;
            } else {
                selectedGroup = groupPosition;
            }
            ProcurementObjectivesModel procurementObjectivesModel = adapter.getGroup(groupPosition);

            // Details are fetched only while the model has none, so a group whose load failed or
            // came back empty is fetched again on its next click.
            if (CollectionUtils.isEmpty(procurementObjectivesModel.getPurchaseRateDetailVos())) {
                showLoading();
                loadGroupDetail(procurementObjectivesModel, groupPosition);
            }
            adapter.notifyDataSetChanged();
            // Returning false lets ExpandableListView expand or collapse the group itself; for a
            // first load, the later expandGroup call in loadGroupDetail opens the group once
            // details arrive.
            return false;
        }
    };
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ProcurementObjectivesModel procurementObjectivesModel = adapter.getGroup(groupPosition);
            if (procurementObjectivesModel != null && procurementObjectivesModel.getPurchaseTotalDayChild(childPosition) != null) {
            }
            return false;
        }
    };
}
