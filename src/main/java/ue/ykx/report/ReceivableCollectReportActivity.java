/*
 * Shows a two-tab report of receivable totals and pre-receipt balances in an expandable
 * pull-to-refresh list. Results are limited to the customer or salesman id passed in the intent,
 * or cover everything when neither id is given. onCreate loads the first page of both lists. Each
 * list loader runs an async task whose callback turns the rows into group models, gives them to
 * that tab's adapter and stores the returned CountVo, and refreshSummary combines both counts into
 * the header figures. isPreReceiptMode, set by the tab clicks, decides which adapter, loader and
 * day screen the list events use. Expanding a group fetches its daily rows on first use, and
 * tapping a daily row opens a day-level screen.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadReceiptTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadReceiptTotalListAsyncTask;
import ue.core.report.asynctask.LoadReceivableTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadReceivableTotalListAsyncTask;
import ue.core.report.asynctask.result.LoadReceiptTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceiptTotalListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceivableTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceivableTotalListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalDayVo;
import ue.core.report.vo.ReceiptTotalVo;
import ue.core.report.vo.ReceivableTotalDayVo;
import ue.core.report.vo.SaleTotalVo;
import ue.ykx.R;
import ue.ykx.adapter.PreReceiptCollectAdapter;
import ue.ykx.adapter.ReceivableCollectAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ReceiptCollectModel;
import ue.ykx.model.ReceivableCollectModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 收款汇总
 */
public class ReceivableCollectReportActivity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshExpandableListView listView;
    /**
     * Both adapters are created once in initListView and swapped on the same list view; each keeps
     * its own groups, so switching tabs does not discard the other tab's rows.
     */
    private ReceivableCollectAdapter receivableAdapter;
    private PreReceiptCollectAdapter preReceiptAdapter;
    private LoadErrorViewManager loadErrorManager;
    /**
     * Each load creates a new task and overwrites the matching field, so these hold only the most
     * recently started task of each kind.
     */
    private LoadReceivableTotalListAsyncTask receivableListTask;
    private LoadReceivableTotalDailyListAsyncTask receivableDailyTask;
    private LoadReceiptTotalListAsyncTask receiptListTask;
    private LoadReceiptTotalDailyListAsyncTask receiptDailyTask;

    /**
     * Header figures written by refreshSummary: the receivable total, the pre-receipt balance, and
     * their difference.
     */
    private TextView allReceivableView;
    private TextView preBalanceView;
    private TextView contactsBalanceView;
    private TextView outOfAccountReceivableView; //收款往来账的表头
    private TextView preReceiptView;//预收款的表头
    private TableRow tag1Row, tag2Row; //两个标签页

    /**
     * Index of the group last toggled open, or -1 when none; clicking the same group twice goes 2,
     * then -1.
     */
    private int expandedGroupIndex = -1;
    private EnterpriseUser.Role userRole;
    /**
     * Read from the "type" intent extra (default -1) and only handed on to both adapters through
     * setTypt.
     */
    private int type;
    private boolean isPreReceiptMode = false;//是否预收款状态
    /**
     * True until refreshSummary first runs; while true, showReceivableList skips the summary and
     * showReceiptList does not attach its adapter or finish the refresh.
     */
    private boolean isFirst = true;
    /**
     * Shared by both tabs and incremented by every non-empty page from either list loader; it is
     * only passed on as loadMode, never to the tasks.
     */
    private int pageIndex;

    //此部分通过意向传过来
    private String customerId;
    private String customerName;
    private String salemanId;
    /**
     * Paging totals from the latest receivable load; refreshSummary reads getTotalMoney from it.
     */
    private CountVo receivableCount;//收款账分页汇总信息
    /**
     * Paging totals from the latest pre-receipt load; refreshSummary reads getBalance from it.
     */
    private CountVo receiptCount;

    /**
     * Fetches a group's daily rows on its first click, choosing the model type from the active
     * tab.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (groupPosition == expandedGroupIndex) {
                expandedGroupIndex = -1;
            } else {
                expandedGroupIndex = groupPosition;
            }
            if (isPreReceiptMode){ //预收款
                ReceiptCollectModel model = preReceiptAdapter.getGroup(groupPosition);
                // A null day list means this month was never loaded, so the daily task runs with
                // the year and month of the group; its callback expands the group itself on
                // success.
                if (model.getReceiptTotalDayVos() == null) {
                    showLoading();
                    loadReceiptDaily(model, groupPosition);//查预收款账单天
                }
                preReceiptAdapter.notifyDataSetChanged();
            }else {//收款往来账
                ReceivableCollectModel model = receivableAdapter.getGroup(groupPosition);
                if (model.getReceivableTotalDayVos() == null) {
                    showLoading();
                    loadReceivableDaily(model, groupPosition);//查应收账单天
                }
                receivableAdapter.notifyDataSetChanged();
            }
            // Returning false lets ExpandableListView do its own expand or collapse, so groups
            // whose days are already loaded toggle at once without a request.
            return false;
        }
    };
    /**
     * Opens the day-level screen for the tapped daily row, passing the scope ids from the intent
     * so that screen stays limited to the same customer or salesman.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (isPreReceiptMode){ //预收款
                ReceiptCollectModel model = preReceiptAdapter.getGroup(groupPosition);
                if (model != null) {
                    Bundle bundle = new Bundle();
                    // The child may be null, and then the bundle goes out without the
                    // "receipt_total_day" key.
                    ReceiptTotalDayVo receiptTotalDayVo = model.getReceiptTotalDayChild(childPosition);
                    bundle.putString("tag", "pre_receipt_type");
                    if (receiptTotalDayVo != null) {
                        bundle.putString("receipt_total_day",receiptTotalDayVo.getReceiptDate());
                    }
                    bundle.putString("customer_id", customerId);
                    bundle.putString("saleman_id", salemanId);
                    // DayReceiptActivity gets both the "pre_receipt_type" tag string and this
                    // boolean flag.
                    bundle.putBoolean("pre_receipt_type", true);
                    startActivity(DayReceiptActivity.class, bundle);
                }
            }else {
                ReceivableCollectModel model = receivableAdapter.getGroup(groupPosition);
                if (model != null) { //应收账
                    Bundle bundle = new Bundle();
                    // The child may be null, and then "order_create_date" is left out of the
                    // bundle.
                    ReceivableTotalDayVo receivableTotalDayVo = model.getReceivableTotalDayChild(childPosition);
                    if (receivableTotalDayVo != null) {
                        bundle.putString("order_create_date", receivableTotalDayVo.getOrderDate());
                    }
                    bundle.putString("tag", "receivable_key");
                    bundle.putString("customer_id", customerId);
                    bundle.putString("saleman_id", salemanId);
                    startActivity(DaySaleActivity.class, bundle);
                }
            }
            return false;
        }
    };

    /**
     * Pull-to-refresh follows the active tab, calling the matching list loader.
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener =new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            if (isPreReceiptMode) { //预收款账
                // loadMode 0 marks a fresh load: an empty result shows the no_data toast and a
                // failure replaces the list with the error view.
                loadReceiptList(0);
            }else {
                loadingData(0);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            if (isPreReceiptMode) { //预收款账
                // pageIndex is only used here as loadMode; for example, if both first loads came
                // back empty it is still 0, so a pull-up acts like a fresh load and shows no_data
                // instead of no_more_data.
                loadReceiptList(pageIndex);
            }else {
                loadingData(pageIndex);
            }
        }
    };
    /**
     * Reads the scope extras, builds the views, then starts the first page of both tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable_collect_report);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        customerId = intent.getStringExtra("customer_id");
        salemanId = intent.getStringExtra("saleman_id");
        customerName = intent.getStringExtra("customer_name");
        // The last used role only decides whether initView shows the department subtitle.
        userRole = PrincipalUtils.getLastRole(this);

        // Must run before any load, since the task callbacks use the adapters, listView and
        // loadErrorManager that initView creates.
        initView();
        showLoading();
        loadingData(0);

        // The field starts true, so on creation the pre-receipt page is always requested too,
        // letting the summary include its balance before the second tab is opened.
        if (isFirst) {//为求一次查预收款的数据
            loadReceiptList(0);
        }
    }
    /**
     * Resets both tabs to their idle look, with the first tab in black and the second in gray,
     * then paints the chosen tab's text in the main color and underlines its row.
     */
    private void highlightTab(TextView tv, TableRow tableRow) {
        outOfAccountReceivableView.setTextColor(getColorValue(R.color.common_text_black));
        preReceiptView.setTextColor(getColorValue(R.color.gray_text));

        tag1Row.setBackgroundResource(R.color.normality_color);
        tag2Row.setBackgroundResource(R.color.normality_color);

        tv.setTextColor(getColorValue(R.color.main_color));
        tableRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    //显示收款的
    private void showReceivableList(List<SaleTotalVo> saleTotalVos, CountVo countVo) {
        // Null entries from the server are skipped, so the group count can be lower than the list
        // size.
        List<ReceivableCollectModel> models = new ArrayList<ReceivableCollectModel>();
        if (saleTotalVos != null) {
            for (int i = 0; i < saleTotalVos.size(); i++) {
                SaleTotalVo vo = saleTotalVos.get(i);
                if (vo != null) {
                    models.add(new ReceivableCollectModel(vo));
                }
            }
        }
        receivableAdapter.notifyDataSetChanged(models);
        // The receivable adapter is attached again on every load while the first tab is active;
        // this is how switching back to the first tab shows its rows.
        if (!isPreReceiptMode) {
            listView.setAdapter(receivableAdapter);
        }

        // Stops the pull indicator whether the page had rows or not.
        listView.onRefreshComplete();
        // The count is stored even on the first load; if this load lands before the pre-receipt
        // one, the summary waits and the later showReceiptList draws both figures.
        receivableCount = countVo;
        if (!isFirst) {
            refreshSummary();
        }
    }
    /**
     * The customer id takes precedence over the salesman id here, the reverse of the list loaders;
     * with neither set, all data for the month is requested.
     */
    private void loadReceivableDaily(final ReceivableCollectModel model, final int groupPosition) {
        if (StringUtils.isNotEmpty(customerId)) { //是客户跳过来的
            receivableDailyTask = new LoadReceivableTotalDailyListAsyncTask(this,
                    model.getYear(), model.getMonth(), customerId);
        } else if (StringUtils.isNotEmpty(salemanId)){// 是业务员跳过来的
            receivableDailyTask = new LoadReceivableTotalDailyListAsyncTask(this,
                    model.getYear(), model.getMonth(), null, salemanId);

        }else {
            receivableDailyTask = new LoadReceivableTotalDailyListAsyncTask(this,
                    model.getYear(), model.getMonth());
        }
        receivableDailyTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceivableTotalDailyListAsyncTaskResult>() {
            @Override
            public void action(LoadReceivableTotalDailyListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS://请求后台成功
                            List<ReceivableTotalDayVo> vos = result.getReceivableTotalDayVos();
                            // The days are stored on the model first so the adapter has children
                            // before expandGroup opens the group.
                            model.setReceivableTotalDays(vos);
                            receivableAdapter.notifyDataSetChanged();
                            listView.expandGroup(groupPosition);
                            model.setIsSucceed(true);
                            break;
                        default:
                            // On a failed status the error callback marks the model as failed and
                            // stores the message on it, leaving its day list unset so the next
                            // click retries.
                            AsyncTaskUtils.handleMessage(ReceivableCollectReportActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            //提示显示加载失败
                                            model.setIsSucceed(false);
                                            model.setErrorInfoResId(errorMessage);
                                        }
                                    });
                    }
                } else {
                    // A null result means no response at all; only a toast is shown and the model
                    // is left unchanged.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this,null,R.string.loading_fail));
                }
                // Ends the spinner started in the group click, whatever the outcome.
                dismissLoading();
            }
        });
        receivableDailyTask.execute();
    }


    //显示预收款的
    private void showReceiptList(List<ReceiptTotalVo> receiptTotalVos, CountVo countVo) {
        // Null entries are dropped in the same way as in showReceivableList.
        List<ReceiptCollectModel> models = new ArrayList<ReceiptCollectModel>();
        if (receiptTotalVos != null) {
            for (int i = 0; i < receiptTotalVos.size(); i++) {
                ReceiptTotalVo vo = receiptTotalVos.get(i);
                if (vo != null) {
                    models.add(new ReceiptCollectModel(vo));
                }
            }
        }
        preReceiptAdapter.notifyDataSetChanged(models);
        // During the first load the receivable tab is on screen, so the pre-receipt adapter is
        // only attached once isFirst has been cleared.
        if (!isFirst) {
            listView.setAdapter(preReceiptAdapter);
            listView.onRefreshComplete();
        }
        // Unlike the receivable path, this always calls refreshSummary, which also clears isFirst;
        // whichever first load finishes second therefore updates all three figures.
        receiptCount = countVo;
        refreshSummary();
    }
    //查询预收款账单天
    private void loadReceiptDaily(final ReceiptCollectModel model, final int groupPosition) {
        // Same precedence as loadReceivableDaily, customer before salesman, with the task fixed to
        // the pre-receipt type.
        if (StringUtils.isNotEmpty(customerId)) { //是客户跳过来的
            receiptDailyTask = new LoadReceiptTotalDailyListAsyncTask(this,
                    LoadReceiptTotalDailyListAsyncTask.TYPE_PRE_RECEIPT,
                    model.getYear(), model.getMonth(), customerId);
        } else if (StringUtils.isNotEmpty(salemanId)){// 是业务员跳过来的
            receiptDailyTask = new LoadReceiptTotalDailyListAsyncTask(this,
                    LoadReceiptTotalDailyListAsyncTask.TYPE_PRE_RECEIPT,
                    model.getYear(), model.getMonth(), null, salemanId);
        }else {
            receiptDailyTask = new LoadReceiptTotalDailyListAsyncTask(this,
                    LoadReceiptTotalDailyListAsyncTask.TYPE_PRE_RECEIPT,
                    model.getYear(), model.getMonth());
        }
        receiptDailyTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalDailyListAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptTotalDailyListAsyncTaskResult result) {
                if (result != null) { //请求到数据-。-，而不是有没有数据
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS://请求后台成功
                            List<ReceiptTotalDayVo> vos = result.getReceiptTotalDayVos();
                            // Days are set before expandGroup so the opened group has its
                            // children.
                            model.setReceiptTotalDays(vos);
                            preReceiptAdapter.notifyDataSetChanged();
                            listView.expandGroup(groupPosition);
                            model.setIsSucceed(true);
                            break;
                        default:
                            // A failed status leaves the day list unset and flags the model with
                            // the message, so the group click fetches again next time.
                            AsyncTaskUtils.handleMessage(ReceivableCollectReportActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            //提示显示加载失败
                                            model.setIsSucceed(false);
                                            model.setErrorInfoResId(errorMessage);
                                        }
                                    });
                    }
                } else {
                    // No response at all: only a toast, and the model keeps its previous state.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this,null,R.string.loading_fail));
                }
                // Closes the spinner shown by the group click.
                dismissLoading();
            }
        });
        receiptDailyTask.execute();
    }


    //查询预收款账
    private void loadReceiptList(final int loadMode) {
        // The salesman id takes precedence over the customer id; with neither, the unscoped
        // pre-receipt list is requested.
        if (StringUtils.isNotEmpty(salemanId)) { //是业务跳过来，查某个业务员所有客户的预收款
            receiptListTask = new LoadReceiptTotalListAsyncTask(this,
                    LoadReceiptTotalListAsyncTask.TYPE_PRE_RECEIPT, null, salemanId);
        } else if (StringUtils.isNotEmpty(customerId)) { //如果是客户跳过来的
            receiptListTask = new LoadReceiptTotalListAsyncTask(this,
                    LoadReceiptTotalListAsyncTask.TYPE_PRE_RECEIPT,customerId);
        } else { // 是首页进入
            receiptListTask = new LoadReceiptTotalListAsyncTask(this,
                    LoadReceiptTotalListAsyncTask.TYPE_PRE_RECEIPT);
        }
        receiptListTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptTotalListAsyncTaskResult result) {
                if (result != null) { //请求到数据-。-，而不是有没有数据
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS://请求后台成功
                            List<ReceiptTotalVo> receiptTotalVos = result.getReceiptTotalVos();
                            CountVo pagingTotalVo = result.getCountVo();
                            // An empty page still reaches showReceiptList with the empty or null
                            // list, and its count is stored; only non-empty pages move pageIndex.
                            if (receiptTotalVos == null || receiptTotalVos.size() == 0) {
                                if (loadMode == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this,result,R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this,result,R.string.no_more_data));
                                }
                            }else{
                                pageIndex++;
                            }
                            showReceiptList(receiptTotalVos, pagingTotalVo);
                            // Hides an error view left from an earlier failed fresh load.
                            loadErrorManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(ReceivableCollectReportActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            // Only a fresh load, loadMode 0, replaces the list
                                            // with the error view; other failures are left to
                                            // handleMessage.
                                            if (loadMode == 0) {
                                                showLoadError(errorMessage);
                                            }
                                        }
                                    });
                    }
                } else {
                    // With no response, a fresh load shows the error view and every load shows the
                    // toast.
                    if (loadMode == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this,null,R.string.loading_fail));
                }
                // Runs on every path so neither the pull indicator nor the spinner stays up after
                // a failure.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads from loadMode 0 and shows the spinner again, going back
            // through this same callback.
            public void showLoadError(String errorMessage) {
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReceiptList(0);
                    }
                });
            }
        });
        receiptListTask.execute();
    }

    //初始化 listview
    private void initListView() {
        // Builds both adapters and wires all list listeners once; the tabs later change only which
        // adapter is attached.
        listView = (PullToRefreshExpandableListView) findViewById(R.id.lv_receivable_collect);

        receivableAdapter = new ReceivableCollectAdapter(this);
        receivableAdapter.setTypt(type);
        preReceiptAdapter = new PreReceiptCollectAdapter(this);
        preReceiptAdapter.setTypt(type);
        // The receivable adapter is attached first to match isPreReceiptMode starting as false.
        listView.setAdapter(receivableAdapter);
        // BOTH turns on pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh in refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnRefreshListener(refreshListener);
    }
    /**
     * Sets the title and customer row, then builds the views in the order the loaders depend on.
     */
    private void initView() {
        // Directors get the department label as a second title string; every other role gets the
        // plain title.
        if (userRole.equals(EnterpriseUser.Role.director)) {
            setTitle(R.string.receivable_collect, R.string.apartment);
        } else {
            setTitle(R.string.receivable_collect);
        }
        showBackKey();

        // The customer row appears only when a customer name was passed, trimmed to empty for
        // display.
        if (StringUtils.isNotEmpty(customerName)) {
            findViewById(R.id.tr_this_customer).setVisibility(View.VISIBLE);
            TextView customerNameView = (TextView) findViewById(R.id.txt_this_customer);
            customerNameView.setText(StringUtils.trimToEmpty(customerName));
        } else {
            findViewById(R.id.tr_this_customer).setVisibility(View.GONE);
        }
        initSummaryViews();
        initListView();
        // Created after initListView because the error view is attached to listView.
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }
    /**
     * Finds the header and tab views and gives the first tab the highlighted look, matching the
     * default receivable mode.
     */
    private void initSummaryViews() {
        allReceivableView = (TextView) findViewById(R.id.txt_all_receivable);
        preBalanceView = (TextView) findViewById(R.id.txt_pre_balance);
        contactsBalanceView = (TextView) findViewById(R.id.txt_contacts_balance);
        outOfAccountReceivableView = (TextView) findViewById(R.id.tv_out_of_account_receivable);
        preReceiptView = (TextView) findViewById(R.id.tv_pre_receipt);
        tag1Row = (TableRow) findViewById(R.id.tr_tag1);
        tag2Row = (TableRow) findViewById(R.id.tr_tag2);
        outOfAccountReceivableView.setTextColor(getColorValue(R.color.main_color));
        tag1Row.setBackgroundResource(R.drawable.underline_green_bottom);
        tag1Row.setOnClickListener(this);
        tag2Row.setOnClickListener(this);
    }

    //查询应收款账信息
    private void loadingData(final int loadMode) {
        // Same scope precedence and callback shape as loadReceiptList, but for the receivable list
        // and showReceivableList.
        if (StringUtils.isNotEmpty(salemanId)) { //是业务跳过来，查某个业务员所有客户的应收账
            receivableListTask = new LoadReceivableTotalListAsyncTask(this, null, salemanId);
        } else if (StringUtils.isNotEmpty(customerId)) { //如果是客户跳过来的
            receivableListTask = new LoadReceivableTotalListAsyncTask(this, customerId);
        } else { // 是首页进入
            receivableListTask = new LoadReceivableTotalListAsyncTask(this);
        }
        receivableListTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceivableTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadReceivableTotalListAsyncTaskResult result) {
                if (result != null) { //请求到数据-。-，而不是有没有数据
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS://请求后台成功
                            List<SaleTotalVo> saleTotalVos = result.getSaleTotalVos();
                            CountVo pagingTotalVo = result.getCountVo();
                            // An empty page still goes to showReceivableList, which attaches an
                            // empty group list on the receivable tab and stores the count.
                            if (saleTotalVos == null || saleTotalVos.size() == 0) {
                                if (loadMode == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this,result,R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this,result,R.string.no_more_data));
                                }
                            }else{
                                pageIndex++;
                            }
                            showReceivableList(saleTotalVos, pagingTotalVo);
                            // Removes the error view after a later successful load.
                            loadErrorManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(ReceivableCollectReportActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            // The error view replaces the list only for a fresh
                                            // load; a failed pull-up keeps the rows on screen.
                                            if (loadMode == 0) {
                                                showLoadError(errorMessage);
                                            }
                                        }
                                    });
                    }
                } else {
                    // No response: a fresh load shows the retry view, and the toast appears in
                    // both modes.
                    if (loadMode == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this,null,R.string.loading_fail));
                }
                // Always ends the pull indicator and spinner, including after failures.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry restarts a fresh receivable load with the spinner, so a success hides this
            // view again.
            public void showLoadError(String errorMessage) {
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        receivableListTask.execute();
    }

    /**
     * Redraws the three header figures from the stored counts; a count that has not arrived yet
     * counts as zero in the difference.
     */
    private void refreshSummary() {
        // Clearing this lets later receivable loads update the summary and later pre-receipt loads
        // attach their adapter.
        isFirst = false;
        // When a count is still null, its own figure keeps its previous text instead of showing
        // zero.
        if (receivableCount != null ) {
            allReceivableView.setText(NumberFormatUtils.formatToGroupThousandDecimal(
                    receivableCount.getTotalMoney(), true, 4));
        }
        if (receiptCount != null) {
            preBalanceView.setText(NumberFormatUtils.formatToGroupThousandDecimal(
                    receiptCount.getBalance(), true, 4));
        }
        BigDecimal totalMoney;
        BigDecimal balance;
        if (receivableCount != null) {
            totalMoney = receivableCount.getTotalMoney();
        }else {
            totalMoney = BigDecimal.ZERO;
        }
        if (receiptCount != null) {
            balance = receiptCount.getBalance();
        }else {
            balance = BigDecimal.ZERO;
        }

        // 总欠款 = 收款账总欠款 - 预收款余额
        BigDecimal contactsBalance = NumberUtils.subtract(totalMoney, balance);
        contactsBalanceView.setText(NumberFormatUtils.formatToGroupThousandDecimal(contactsBalance, true, 4));
    }
    /**
     * Switching tabs sets the mode before starting a fresh load, so the callback attaches that
     * tab's adapter; the highlight changes at once while the load is still running.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tr_tag1://收款往来账
                isPreReceiptMode = false;//是否预收款
                loadingData(0);
                highlightTab(outOfAccountReceivableView, tag1Row);
                break;
            case R.id.tr_tag2://预收款单
                isPreReceiptMode = true;
                loadReceiptList(0);
                highlightTab(preReceiptView, tag2Row);
                break;
        }
    }
}
