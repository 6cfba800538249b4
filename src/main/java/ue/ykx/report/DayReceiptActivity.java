/*
 * Shows a pageable, searchable list of receipts with two tabs: sale receipts and pre-receipts. The
 * preReceiptMode flag picks the tab, the adapter attached to the list and the async task that
 * runs. The intent extras set the customer, salesman, day, date range and tag, and these decide
 * which task constructor is used. loadingData is the single entry point for every load: first
 * load, keyword search, pull-down, pull-up, tab click and error retry. Each task callback fills
 * its own adapter, updates the shared pageIndex, shows the totals bar, and always ends the refresh
 * and dismisses the loading indicator.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadBillingTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadReceiptTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadReceiptTotalPreReceiptListAsyncTask;
import ue.core.report.asynctask.result.LoadReceiptTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceiptTotalPreReceiptListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.other.receipts.ReceiptsDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 收款单查询
 *
 */
public class DayReceiptActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fee total; hidden in pre-receipt mode by showCount.
     */
    private TextView feeText;//费用合计
    /**
     * Entry count; hidden in pre-receipt mode by showCount.
     */
    private TextView entryNumText;//总条目数
    /**
     * Amount total; it holds the net receipt total or the pre-receipt total, depending on the mode
     * at the time showCount runs.
     */
    private TextView receiptMoneyText;//收款合计
    /**
     * Label beside receiptMoneyText; showCount switches its text between the two modes.
     */
    private TextView totalLabelText;//收款合计
    private TextView saleReceiptTab;//销售收款
    private TextView preReceiptTab;//预收款
    /**
     * Underline row under the sale-receipt tab; clicking it goes to onClick with id tr_tag1.
     */
    private TableRow tagRow1;
    /**
     * Underline row under the pre-receipt tab; clicking it goes to onClick with id tr_tag2.
     */
    private TableRow tagRow2;
    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Both adapters are built in initViews and keep their rows across tab switches, but only the
     * one matching preReceiptMode is attached to listView.
     */
    private CommonAdapter<ReceiptTotalOrderVo> receiptAdapter;
    private CommonAdapter<PreReceiptVo> preReceiptAdapter;
    /**
     * Next page to request on pull-up; set only in the task callbacks.
     */
    private int pageIndex;
    /**
     * Read from the "saleman_id" extra; when non-empty it takes precedence over customerId when
     * choosing a task constructor.
     */
    private String salesmanId;
    private String customerId;
    /**
     * Totals from the last successful sale-receipt load; only its first element is shown.
     */
    private List<CountVo> countVos;
    /**
     * Day passed to both task kinds; null when the intent carries no "receipt_total_day".
     */
    private String totalDay;
    /**
     * Stays null unless initData sets the seven-day filter.
     */
    private FieldFilterParameter[] filterParameters;
    private LoadReceiptTotalOrderListAsyncTask receiptTotalTask;
    private LoadReceiptTotalPreReceiptListAsyncTask preReceiptTotalTask;
    /**
     * Start and end date filters, used only by the "receipt_type" branch of
     * loadReceiptTotalOrders.
     */
    private FieldFilter[] fieldFilters;
    private EditStatusManager editStatusManager;
    /**
     * Search keyword sent with every request; null until the search box reports a keyword.
     */
    private String mKeyword;
    /**
     * Tag extra; "receipt_type" switches the sale-receipt load to the date-range constructor, and
     * either tag value hides the receipt type layout.
     */
    private String mTag;

    /**
     * True shows the pre-receipt tab. It starts from the intent in initData and later changes only
     * in onClick.
     */
    private boolean preReceiptMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_receipt);
        // Both known tag values hide the same layout; any other value, or no tag, leaves it
        // visible.
        mTag = getIntent().getStringExtra("tag");
        if (mTag != null && mTag.equals("receipt_type")) {
            findViewById(R.id.layout_receipt_type).setVisibility(View.GONE);
        } else if (mTag != null && mTag.equals("pre_receipt_type")) {
            findViewById(R.id.layout_receipt_type).setVisibility(View.GONE);
        }

        customerId = getIntent().getStringExtra("customer_id");
        salesmanId = getIntent().getStringExtra("saleman_id");
        // Order matters: date filters and intent data must be ready before initViews, and
        // loadingData needs the views, adapters and listView that initViews creates.
        initDateFilters();
        initData();
        initViews();
        showLoading();
        loadingData(0);
    }

    /**
     * Opens the row under the adapter that matches the current mode, so the position is read from
     * that adapter.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ends any search-box editing before leaving the screen.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            if (preReceiptMode) {
                bundle.putString("pre_receipt_id", preReceiptAdapter.getItem(position).getId());
                // Pre-receipts open for editing with request code 2; sale receipts open a details
                // screen with no result expected.
                startActivityForResult(EditPreReceiptActivity.class, bundle, 2);
            } else {
                bundle.putString("id", receiptAdapter.getItem(position).getId());
                // Tells the details screen whether the login holds the mgmtApp authorization.
                bundle.putBoolean("if_on_line", PrincipalUtils.isLoginAuthorizationIn(DayReceiptActivity.this, LoginAuthorization.mgmtApp));
                startActivity(ReceiptsDetailsActivity.class, bundle);
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        totalDay = intent.getStringExtra("receipt_total_day");
        preReceiptMode = intent.getBooleanExtra("pre_receipt_type", false);
        // The seven-day default applies only when screen is 73 and no day was given; in every
        // other case filterParameters stays null.
        int screen = getIntent().getIntExtra("screen", 0);
        // 未指定日期时按近七天筛选
        if (totalDay == null && screen == 73) {
            filterParameters = DateUtils.getSevenDayFieldFilterParameter();
        }
    }

    /**
     * 初始化搜索框
     */
    private void initEditText() {
        EditText et_find = (EditText) findViewById(R.id.et_find);
        // Each reported keyword replaces mKeyword and reloads page 0 of the current tab, so a
        // search drops rows from earlier pages.
        et_find.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });

        et_find.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs listView, which is why initViews calls initListView before this method.
        editStatusManager = new EditStatusManager(this, et_find, listView);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_day_receipt);

        // The adapter attached here follows the mode read from the intent; onClick swaps it later.
        if (preReceiptMode) {
            listView.setAdapter(preReceiptAdapter);
        } else {
            listView.setAdapter(receiptAdapter);
        }
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads pageIndex.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull-down always restarts from page 0, replacing the rows instead of appending.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // pageIndex is the next page to request. It becomes 1 after a non-empty first page, 0
            // after an empty one, and grows by one after each non-empty later page. An empty later
            // page leaves it unchanged, so pulling up again asks for the same page. Both tabs share
            // this counter.
            loadingData(pageIndex);
        }
    };

    /**
     * tab变换处理
     *
     * @param tab
     * @param tagRow
     */
    private void selectTab(TextView tab, TableRow tagRow) {
        // Every call first resets both tabs: the sale tab text turns black, the pre-receipt tab
        // text turns gray and both underline rows lose their underline. Then only the chosen tab
        // gets the main color and the green underline.
        saleReceiptTab.setTextColor(getColorValue(R.color.common_text_black));
        preReceiptTab.setTextColor(getColorValue(R.color.gray_text));
        tagRow1.setBackgroundResource(R.color.normality_color);
        tagRow2.setBackgroundResource(R.color.normality_color);
        tab.setTextColor(getColorValue(R.color.main_color));
        tagRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    private void bindViews() {
        entryNumText=(TextView) findViewById(R.id.txt_entry_num);
        feeText = (TextView) findViewById(R.id.txt_all_fee);
        receiptMoneyText = (TextView) findViewById(R.id.txt_all_receipt);
        totalLabelText = (TextView) findViewById(R.id.tv_all_receipt);
        saleReceiptTab = (TextView) findViewById(R.id.tv_sale_receipt);
        preReceiptTab = (TextView) findViewById(R.id.tv_pre_receipt);
        tagRow1 = (TableRow) findViewById(R.id.tr_tag1);
        tagRow2 = (TableRow) findViewById(R.id.tr_tag2);

        // Highlights the sale tab at start; loadingData calls selectTab right after, so the
        // highlight ends up matching preReceiptMode.
        saleReceiptTab.setTextColor(getColorValue(R.color.main_color));

        tagRow1.setBackgroundResource(R.drawable.underline_green_bottom);
        // Both underline rows use this activity as click listener; see onClick.
        setViewClickListener(R.id.tr_tag1, this);
        setViewClickListener(R.id.tr_tag2, this);
    }

    /**
     * 初始化收款单适配器
     */
    private void initReceiptAdapter() {
        // Builds sale receipt rows. An empty customer name is still set as text, only grayed.
        receiptAdapter = new CommonAdapter<ReceiptTotalOrderVo>(this, R.layout.item_receipts_list) {
            @Override
            public void convert(int position, ViewHolder holder, ReceiptTotalOrderVo receiptOrder) {
                // Null items are skipped, so such a row keeps whatever the recycled view last
                // showed.
                if (receiptOrder != null) {
                    if (StringUtils.isNotEmpty(receiptOrder.getCustomerName())) {
                        holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.common_text_black));
                    } else {
                        holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.gray_text));
                    }
                    holder.setText(R.id.txt_customer_name, receiptOrder.getCustomerName());
                    holder.setText(R.id.txt_date, receiptOrder.getReceiptDate());
                    holder.setText(R.id.txt_status, Utils.getDayReceiptStatus(DayReceiptActivity.this, receiptOrder.getStatus()));
                    holder.setText(R.id.txt_code, receiptOrder.getCode());
                    holder.setText(R.id.txt_amount, receiptOrder.getReceiptMoney());
                    holder.setText(R.id.txt_receipts_person, receiptOrder.getOperatorName());
                    holder.setText(R.id.txt_fee, receiptOrder.getFeeMoney());
                    holder.setPadding(12, getCount());
                }
            }
        };
    }

    /**
     * 初始化预收款适配器
     */
    private void initPreReceiptAdapter() {
        // Builds pre-receipt rows. Unlike the sale-receipt row, an empty customer name is replaced
        // by the unknown-customer text.
        preReceiptAdapter = new CommonAdapter<PreReceiptVo>(this, R.layout.item_pre_receipt_list) {
            @Override
            public void convert(int position, ViewHolder holder, PreReceiptVo item) {
                if (item != null) {
                    if (StringUtils.isNotEmpty(item.getCustomerName())) {
                        holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.common_text_black));
                        holder.setText(R.id.txt_customer_name, item.getCustomerName());
                    } else {
                        holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.gray_text));
                        holder.setText(R.id.txt_customer_name, getString(R.string.unknown_customer));
                    }
                    holder.setText(R.id.txt_code, item.getCode());
                    // The date goes through setDate, not setText as in the sale-receipt row.
                    holder.setDate(R.id.txt_date, item.getPreReceiptDate());
                    holder.setText(R.id.txt_pre_receipt_money, item.getPreReceiptMoney());
                    holder.setText(R.id.txt_receipts_person, item.getOperatorName());
                    holder.setText(R.id.txt_pre_receipt_balance, item.getBalance());
                    holder.setPadding(12, getCount());
                }
            }
        };
    }

    /**
     * activity中控件初始化
     */
    private void initViews() {
        setTitle(R.string.receipts_detail);
        showBackKey();
        goneOrder();
        goneScreen();
        bindViews();
        initReceiptAdapter();
        initPreReceiptAdapter();
        initListView();
        initEditText();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);

    }

    /**
     * 显示合计
     *
     * @param countVo
     */
    private void showCount(CountVo countVo) {
        // A null total leaves the totals bar as it was.
        if (countVo != null) {
            // Pre-receipt mode hides the count and fee pairs and shows only the pre-receipt money.
            // The other branch makes them visible again, so switching tabs restores them.
            if (preReceiptMode) {
                findViewById(R.id.tv_entry_num).setVisibility(View.GONE);
                findViewById(R.id.txt_entry_num).setVisibility(View.GONE);
                findViewById(R.id.tv_all_fee).setVisibility(View.GONE);
                findViewById(R.id.txt_all_fee).setVisibility(View.GONE);
                totalLabelText.setText(R.string.total_pre_receipt_money_colon);
                receiptMoneyText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getPreReceiptMoney()));
            } else {
                findViewById(R.id.tv_entry_num).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_entry_num).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_all_fee).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_all_fee).setVisibility(View.VISIBLE);
                totalLabelText.setText(R.string.all_net_receipt_colon);
                entryNumText.setText(NumberFormatUtils.formatToInteger(countVo.getTotalCount()));
                feeText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getFeeMoney()));
                receiptMoneyText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalReceiptMoney()));
            }
        }
    }

    /**
     * 加载收款单列表
     *
     * @param page 页数
     */
    private void loadReceiptTotalOrders(final int page) {

        // Constructor choice, first match wins: the "receipt_type" tag, then a non-empty
        // salesmanId, then a non-empty customerId, then neither. For example, a "receipt_type" tag
        // with a salesman uses the first branch, which sends fieldFilters instead of totalDay and
        // filterParameters.
        if (mTag != null && mTag.equals("receipt_type")) {
            // The boolean argument is true when a last warehouse is stored for the current
            // principal.
            receiptTotalTask = new LoadReceiptTotalOrderListAsyncTask(
                    DayReceiptActivity.this,
                    page, mKeyword,
                    salesmanId,
                    StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this)),
                    null, fieldFilters, null);
        } else if (StringUtils.isNotEmpty(salesmanId)) {
            receiptTotalTask = new LoadReceiptTotalOrderListAsyncTask(
                    DayReceiptActivity.this,
                    page, mKeyword,
                    totalDay, null, salesmanId,
                    filterParameters, null);
        } else if (StringUtils.isNotEmpty(customerId)) {
            receiptTotalTask = new LoadReceiptTotalOrderListAsyncTask(
                    DayReceiptActivity.this,
                    page, mKeyword,
                    totalDay, customerId,
                    filterParameters, null);
        } else {
            receiptTotalTask = new LoadReceiptTotalOrderListAsyncTask(
                    DayReceiptActivity.this,
                    page, mKeyword,
                    totalDay, filterParameters, null);
        }

        // The callback runs once per request. Whatever the status, it ends with onRefreshComplete
        // and dismissLoading, so the pull spinner and loading indicator never stay up.
        receiptTotalTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptTotalOrderListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<ReceiptTotalOrderVo> receiptTotalOrderList = result.getReceiptTotalOrderVos();
                            // Totals are taken even from an empty page, so a later empty page can
                            // still update the totals bar.
                            countVos = result.getCountVos();
                            // An empty first page empties the list; an empty later page keeps the
                            // rows already shown.
                            if (CollectionUtils.isEmpty(receiptTotalOrderList)) {
                                if (page == 0) {
                                    receiptAdapter.notifyDataSetChanged(null);
                                    pageIndex = 0;
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, result, R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, result, R.string.no_more_data));
                                }
                            } else {
                                if (page == 0) {
                                    receiptAdapter.notifyDataSetChanged(receiptTotalOrderList);
                                    pageIndex = 1;
                                } else {
                                    receiptAdapter.addItems(receiptTotalOrderList);
                                    pageIndex += 1;
                                }
                            }
                            loadErrorViewManager.hide();
                            // The totals bar changes only when at least one CountVo came back.
                            if (CollectionUtils.isNotEmpty(countVos)) {
                                CountVo countVo = countVos.get(0);
                                showCount(countVo);
                            }
                            break;
                        default:
                            // Messages for failed statuses go through
                            // AsyncTaskUtils.handleMessage; its error callback shows the retry
                            // view.
                            AsyncTaskUtils.handleMessage(DayReceiptActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorCode) {
                                    showLoadError(errorCode);
                                }
                            });

                            break;

                    }
                } else {
                    // A null result is treated as a load failure and shows the retry view with the
                    // loading-fail text.
                    showLoadError(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry view reloads page 0 of whichever tab is active when it is clicked, and
            // shows the loading indicator again first.
            public void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        receiptTotalTask.execute();
    }

    /**
     * 加载预收款单列表
     *
     * @param page 页数
     */
    private void loadPreReceiptTotals(final int page) {

        // Same precedence as sale receipts minus the tag branch: a salesman, then a customer, then
        // neither, so the "receipt_type" tag and fieldFilters never affect pre-receipts.
        if (StringUtils.isNotEmpty(salesmanId)) {
            preReceiptTotalTask = new LoadReceiptTotalPreReceiptListAsyncTask(
                    DayReceiptActivity.this,
                    page, mKeyword,
                    totalDay, null, salesmanId,
                    filterParameters, null);
        } else if (StringUtils.isNotEmpty(customerId)) {
            preReceiptTotalTask = new LoadReceiptTotalPreReceiptListAsyncTask(
                    DayReceiptActivity.this,
                    page, mKeyword,
                    totalDay, customerId,
                    filterParameters, null);
        } else {
            preReceiptTotalTask = new LoadReceiptTotalPreReceiptListAsyncTask(
                    DayReceiptActivity.this,
                    page, mKeyword,
                    totalDay, filterParameters, null);
        }

        // Writes only to preReceiptAdapter but shares pageIndex with the sale-receipt callback, so
        // the last callback to finish sets the next pull-up page.
        preReceiptTotalTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalPreReceiptListAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptTotalPreReceiptListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<PreReceiptVo> preReceiptOrder = result.getPreReceiptVos();
                            // Pre-receipt results carry a single CountVo instead of a list.
                            CountVo countPreReceiptVo = result.getCountVo();
                            if (CollectionUtils.isEmpty(preReceiptOrder)) {
                                if (page == 0) {
                                    preReceiptAdapter.notifyDataSetChanged(null);
                                    pageIndex = 0;
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, result, R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, result, R.string.no_more_data));
                                }
                            } else {
                                if (page == 0) {
                                    preReceiptAdapter.notifyDataSetChanged(preReceiptOrder);
                                    pageIndex = 1;
                                } else {
                                    preReceiptAdapter.addItems(preReceiptOrder);
                                    pageIndex += 1;
                                }
                            }
                            loadErrorViewManager.hide();
                            // Passed even when null; showCount then leaves the totals bar
                            // unchanged.
                            showCount(countPreReceiptVo);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(DayReceiptActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorCode) {
                                    showLoadError(errorCode);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        preReceiptTotalTask.execute();
    }

    /**
     * 加载数据
     *
     * @param page 页数
     */
    private void loadingData(int page) {
        // Every load re-highlights the tab for the current mode, so the first load also shows the
        // right tab when the intent asks for pre-receipts.
        if (preReceiptMode) {
            selectTab(preReceiptTab, tagRow2);
            loadPreReceiptTotals(page);
        } else {
            selectTab(saleReceiptTab, tagRow1);
            loadReceiptTotalOrders(page);
        }
    }

    /**
     * Turns the "begin_date" and "end_date" extras into the first second of the begin day and the
     * last second of the end day, for example a single day from its first to its last second.
     */
    private void initDateFilters() {
        String beginDate = getIntent().getStringExtra("begin_date");
        String endDate = getIntent().getStringExtra("end_date");

        // The filters are static objects on LoadBillingTotalOrderListAsyncTask, so the values are
        // written into shared instances.
        LoadBillingTotalOrderListAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime());
        LoadBillingTotalOrderListAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDate)).getTime());
        // The array holds references to those static filters, not copies.
        fieldFilters = new FieldFilter[2];
        fieldFilters[0] = LoadBillingTotalOrderListAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBillingTotalOrderListAsyncTask.endDateFieldFilter;
    }

    @Override
    public void onClick(View v) {
        // Switching tabs sets the mode and attaches that tab's adapter, which still holds its rows
        // from the previous load until the new result arrives.
        switch (v.getId()) {
            case R.id.tr_tag1:
                preReceiptMode = false;
                listView.setAdapter(receiptAdapter);
                break;
            case R.id.tr_tag2:
                preReceiptMode = true;
                listView.setAdapter(preReceiptAdapter);
                break;
            default:
                break;
        }
        // Runs for every click, including a click on the tab already shown, so any tab click
        // reloads page 0 with the current keyword.
        loadingData(0);
    }
}
