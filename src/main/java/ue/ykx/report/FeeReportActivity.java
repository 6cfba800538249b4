/*
 * Shows a paged fee report list in one of three kinds: customer, inside or factory fees. Each kind
 * is loaded by its own async task with a keyword, a filter array and a sort order. initView sets
 * the default current-month filters, reads role permissions to decide which tabs are usable, wires
 * the list, search box and buttons, then starts the first load. Most reloads go through
 * loadingData, which records the requested offset in page and loadingPage and dispatches on
 * feeType; each loader's callback then replaces or appends adapter rows and advances page. Tabs,
 * the filter screen, sort buttons and the search box change shared state (feeType, mParams or
 * insideFeeParams, orderSorts, keyWord) and then reload from offset 0.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadFactoryFeeReportAsyncTask;
import ue.core.report.asynctask.LoadFeeReportAsyncTask;
import ue.core.report.asynctask.LoadFeeReportFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadInnerFeeReportAsyncTask;
import ue.core.report.asynctask.LoadInnerFeeReportFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadFactoryFeeReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFeeReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInnerFeeReportAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 费用报表
 */
public class FeeReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh list in BOTH mode. Pulling down reloads offset 0; pulling up or reaching the
     * last item asks for the offset held in page.
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Filters sent with customer and factory fee requests. They start as DateUtils.backMonthTime
     * for the current month and are replaced by the filter screen's result. The details screen
     * receives them under the keys screen0, screen1 and so on.
     */
    private FieldFilterParameter[] mParams;
    private LoadErrorViewManager loadErrorManager;
    private TextView totalFeeText;
    private ScreenManager screenManager;
    /**
     * Selected report kind, one of customer_fee, inside_fee or factory_fee. loadingData and the
     * screen button branch on it by string comparison, so any other value loads nothing.
     */
    private String feeType = "customer_fee";
    private List<RoleAppPermission> permissionList;
    /**
     * Each of the three flags starts true and turns false in initView when the role permission
     * list holds the matching code, which is checked for management-app logins only. A false flag
     * hides its tab, and clicking that tab shows a toast instead of switching.
     */
    private boolean customerFeePermitted = true;
    private boolean insideFeePermitted = true;
    private boolean factoryFeePermitted = true;
    private EditStatusManager editStatusManager;
    /**
     * Sort order passed to every loader. It stays null until loadingData fills in the fee-money
     * descending default for the current kind; after that, sortByOrderButton replaces it.
     */
    private FieldOrder[] orderSorts;
    private CommonAdapter<FeeReportVo> adapter;
    private OrderViewAnimation orderViewAnimation;
    private View orderLayout;
    /**
     * Sort button currently showing an arrow, so that picking another one can switch it off.
     */
    private OrderButton selectedOrderButton;
    /**
     * Offset that the next later-page load requests. It is set to the requested offset when a load
     * starts, to 1 after a successful first page, and advanced by one after each non-empty later
     * page. Example: after page 0 succeeds page is 1, so the next pull-up requests offset 1, and a
     * non-empty result makes it 2.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    /**
     * Search text from the search box, passed to each loader; it is null until the user types.
     */
    private String keyWord;
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    /**
     * Filters for inside-fee requests: an applys_date range for the current month, whose
     * FieldFilters use the field names startDate and endDate.
     */
    private FieldFilterParameter[] insideFeeParams;
    /**
     * Opens the details screen for the tapped row. It passes the current fee type, the row, and
     * the filters of that kind, so the details view gets the same conditions as the list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Bundle bundle = new Bundle();
            FeeReportVo feeReportVo = (FeeReportVo) adapter.getItem(position);
            bundle.putString("fee_report_details_key", feeType);
            bundle.putSerializable("fee_report_details", feeReportVo);
            // Both array lengths are always put in the bundle, while only the active kind's
            // entries are added below under numbered keys.
            bundle.putInt("screen", mParams.length);
            bundle.putInt("inside_fee_screen", insideFeeParams.length);
            if (feeType.equals("inside_fee")) {
                if (insideFeeParams != null && insideFeeParams.length != 0) {
                    for (int j = 0, leng = insideFeeParams.length; j < leng; j++) {
                        bundle.putSerializable("inside_fee_screen" + String.valueOf(j), insideFeeParams[j]);
                    }
                }
            } else {
                if (mParams != null && mParams.length != 0) {
                    for (int j = 0, leng = mParams.length; j < leng; j++) {
                        bundle.putSerializable("screen" + String.valueOf(j), mParams[j]);
                    }
                }
            }
            // Editing in the search box is cancelled once the details screen has been started.
            startActivityForResult(FeeReposrtDetailsActivity.class, bundle);
            editStatusManager.cancelEdit();
        }
    };
    /**
     * Pull down shows the loading indicator and restarts from offset 0. Pull up requests the
     * offset in page without the indicator.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_report);
        initView();
    }

    /**
     * Order matters here. loadErrorManager, the adapter and the tag views must exist before the
     * permission block, because setButtonBackground writes to the tag views, hides the error view
     * and starts a load.
     */
    private void initView() {
        setTitle(R.string.fee_report);
        showBackKey();
        goneOrder();
        screenManager = new ScreenManager(this);
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_fee_report));
        // Both filter arrays start out covering the first to the last second of the current month,
        // as epoch milliseconds.
        long tf = DateUtils.getFirstSecondOfThisMonth().getTime();
        long tt = DateUtils.getLastSecondOfThisMonth().getTime();
        mParams = DateUtils.backMonthTime(tf, tt);
        long startTime = DateUtils.getFirstSecondOfThisMonth().getTime();
        long endTime = DateUtils.getLastSecondOfThisMonth().getTime();
        insideFeeParams = new FieldFilterParameter[]{
                new FieldFilterParameter("applys_date", "applys_datebegin_date", null, FieldFilter.ge("startDate", Long.valueOf(startTime))),
                new FieldFilterParameter("applys_date", "applys_dateend_date", null, FieldFilter.le("endDate", Long.valueOf(endTime)))
        };
        initAdapter();
        initTagViews();
        // The permission list is only consulted for management-app logins; for any other login all
        // three flags stay true and customer fees are shown.
        permissionList = PrincipalUtils.getRoleAppPermissionList();
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            if (permissionList != null && permissionList.size() > 0) {
                // Any entry whose code equals one of the three report codes clears the matching
                // flag. A duplicate entry just clears the same flag again.
                for (RoleAppPermission p : permissionList) {
                    if (p.getCode().equals(RoleAppPermission.Code.customerFeeReport)) {
                        customerFeePermitted = false;
                    }
                    if (p.getCode().equals(RoleAppPermission.Code.innerFeeReport)) {
                        insideFeePermitted = false;
                    }
                    if (p.getCode().equals(RoleAppPermission.Code.factoryFeeReport)) {
                        factoryFeePermitted = false;
                    }
                }
                // INVISIBLE keeps a hidden tab's layout space, so the remaining tabs do not shift
                // position.
                if (customerFeePermitted) {
                    findViewById(R.id.tv_tag1).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_tag1).setVisibility(View.INVISIBLE);
                }
                if (insideFeePermitted) {
                    findViewById(R.id.tv_tag2).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_tag2).setVisibility(View.INVISIBLE);
                }
                if (factoryFeePermitted) {
                    findViewById(R.id.tv_tag3).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_tag3).setVisibility(View.INVISIBLE);
                }
                // When customer fees are not permitted, the default switches to inside fees, or to
                // factory fees if inside fees are not permitted either. setButtonBackground starts
                // a load for the new kind. The selected background is set after that call because
                // it clears every tab's background.
                if (BooleanUtils.isFalse(customerFeePermitted)) {
                    if (BooleanUtils.isFalse(insideFeePermitted)) {
                        feeType = "factory_fee";
                        setButtonBackground(R.id.tv_tag3);
                        findViewById(R.id.tv_tag3).setBackgroundResource(R.drawable.btn_selector_right);
                    } else {
                        feeType = "inside_fee";
                        setButtonBackground(R.id.tv_tag2);
                        findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
                    }
                }
            }
        }
        // initListView must run before initEditText, which hands listView to EditStatusManager.
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        // First load of offset 0 for the chosen kind, with the loading indicator shown.
        showLoading();
        loadingData(0);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initTagViews() {
        // Cached tab views, reused by setButtonBackground to reset the style of all three tabs.
        tagText1 = (TextView) findViewById(R.id.tv_tag1);
        tagText2 = (TextView) findViewById(R.id.tv_tag2);
        tagText3 = (TextView) findViewById(R.id.tv_tag3);
        // Label that showCountVo fills with the report-wide fee total.
        totalFeeText = (TextView) findViewById(R.id.txt_all_fee);
    }

    private void initAdapter() {
        // Each row shows the name, fee money, shipment total and fee rate, formatted with thousand
        // grouping; the rate also gets the per_cent string appended.
        adapter = new CommonAdapter<FeeReportVo>(this, R.layout.item_fee_report) {
            @Override
            public void convert(int position, ViewHolder viewHolder, FeeReportVo vo) {
                viewHolder.setText(R.id.txt_customer_name, vo.getName());
                viewHolder.setText(R.id.txt_total_fee, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getFeeMoney()));
                viewHolder.setText(R.id.txt_shipment_amount, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getTotalMoney()));
                viewHolder.setText(R.id.txt_fee_ratio, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getFeeRate()) + FeeReportActivity.this.getString(R.string.per_cent));
            }
        };
    }

    /**
     * 加载数据
     */
    private void loadingData(int offset) {
        // A repeated request for a later page already in flight is dropped, for example when
        // reaching the last item and pulling up both ask for the same offset. Offset 0 always goes
        // through, so a refresh, search, filter or tab change is never blocked.
        if (offset != 0 && offset == loadingPage) {
            return;
        }
        // page is set to the requested offset, so the callbacks' page == 0 checks can tell whether
        // the first page is being loaded.
        loadingPage = offset;
        this.page = offset;
        // Each fee type sets orderSorts to its own fee-money descending order when no sort has been chosen yet.
        if (feeType.equals("customer_fee")) {
            if (orderSorts == null) orderSorts = LoadFeeReportAsyncTask.feeMoneyDescOrders;
            loadCustomerFee(offset);
        } else if (feeType.equals("inside_fee")) {
            if (orderSorts == null) orderSorts = LoadInnerFeeReportAsyncTask.feeMoneyDescOrders;
            loadInsideFee(offset);
        } else if (feeType.equals("factory_fee")) {
            if (orderSorts == null) orderSorts = LoadFactoryFeeReportAsyncTask.feeMoneyDescOrders;
            loadFactoryFee(offset);
        }
    }

    /**
     * 加载客户费用
     */
    private void loadCustomerFee(final int offset) {
        // Requests customer fee rows at this offset with the current keyword, mParams and
        // orderSorts.
        LoadFeeReportAsyncTask loadFeeReportAsyncTask = new LoadFeeReportAsyncTask(FeeReportActivity.this, offset, keyWord, mParams, orderSorts);
        loadFeeReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeReportAsyncTaskResult>() {
            @Override
            public void action(LoadFeeReportAsyncTaskResult loadFeeReportAsyncTaskResult) {
                // The in-flight marker is cleared only if it still holds this offset, so a newer
                // later-page request keeps its guard.
                if (loadingPage == offset) {
                    loadingPage = -1;
                }
                if (loadFeeReportAsyncTaskResult != null) {
                    switch (loadFeeReportAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<FeeReportVo> feeReportVos = loadFeeReportAsyncTaskResult.getFeeReportVos();
                            CountVo countVo = loadFeeReportAsyncTaskResult.getCountVo();
                            // An empty first page clears the list and toasts no_data. An empty
                            // later page only toasts no_more_data and leaves page unchanged, so
                            // the same offset is asked for again next time.
                            if (CollectionUtils.isEmpty(feeReportVos)) {
                                if (offset == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadFeeReportAsyncTaskResult, R.string.no_data));
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadFeeReportAsyncTaskResult, R.string.no_more_data));
                                }
                            } else {
                                // A non-empty first page replaces the rows and sets page to 1; a
                                // non-empty later page is appended and advances page by one.
                                if (offset == 0) {
                                    adapter.notifyDataSetChanged(feeReportVos);
                                    page = 1;
                                } else {
                                    adapter.addItems(feeReportVos);
                                    page++;
                                }
                            }
                            // The total fee is taken from countVo on every success, even when no
                            // rows came back.
                            showCountVo(countVo);
                            if (CollectionUtils.isNotEmpty(feeReportVos)) {
                                loadErrorManager.hide();
                            }
                            break;
                        default:
                            // Non-success statuses go to AsyncTaskUtils.handleMessage. The error
                            // view appears only when page is 0, so a failed later page keeps the
                            // rows already shown.
                            AsyncTaskUtils.handleMessage(FeeReportActivity.this, loadFeeReportAsyncTaskResult, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            if (page == 0) {
                                                showLoadError(message);
                                            }
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result counts as a failure. It shows the error view when page is 0
                    // and toasts loading_fail in every case.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadFeeReportAsyncTaskResult, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadFeeReportAsyncTaskResult, R.string.loading_fail));
                }
                // Refresh state and the loading indicator end on every path through the callback.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Shows the error view, whose click retries this kind from offset 0 by calling the
            // loader directly rather than through loadingData.
            public void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCustomerFee(0);
                    }
                });
            }
        });
        loadFeeReportAsyncTask.execute();
    }

    /**
     * 加载厂家费用
     */
    private void loadFactoryFee(final int offset) {
        // Same flow as loadCustomerFee, for factory fee rows filtered by mParams; its error view
        // retries loadFactoryFee.
        LoadFactoryFeeReportAsyncTask loadFactoryFeeReportAsyncTask = new LoadFactoryFeeReportAsyncTask(FeeReportActivity.this, offset, keyWord, mParams, orderSorts);
        loadFactoryFeeReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFactoryFeeReportAsyncTaskResult>() {
            @Override
            public void action(LoadFactoryFeeReportAsyncTaskResult loadFactoryFeeReportAsyncTaskResult) {
                // Same in-flight release as in the customer loader.
                if (loadingPage == offset) {
                    loadingPage = -1;
                }
                if (loadFactoryFeeReportAsyncTaskResult != null) {
                    switch (loadFactoryFeeReportAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<FeeReportVo> feeReportVos = loadFactoryFeeReportAsyncTaskResult.getFeeReportVos();
                            CountVo countVo = loadFactoryFeeReportAsyncTaskResult.getCountVo();
                            if (CollectionUtils.isEmpty(feeReportVos)) {
                                if (offset == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadFactoryFeeReportAsyncTaskResult, R.string.no_data));
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadFactoryFeeReportAsyncTaskResult, R.string.no_more_data));
                                }
                            } else {
                                if (offset == 0) {
                                    adapter.notifyDataSetChanged(feeReportVos);
                                    page = 1;
                                } else {
                                    adapter.addItems(feeReportVos);
                                    page++;
                                }
                            }
                            showCountVo(countVo);
                            if (CollectionUtils.isNotEmpty(feeReportVos)) {
                                loadErrorManager.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(FeeReportActivity.this, loadFactoryFeeReportAsyncTaskResult, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            if (page == 0) {
                                                showLoadError(message);
                                            }
                                        }
                                    });
                            break;
                    }
                } else {
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadFactoryFeeReportAsyncTaskResult, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadFactoryFeeReportAsyncTaskResult, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Error view whose retry reloads factory fees from offset 0.
            public void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadFactoryFee(0);
                    }
                });
            }
        });
        loadFactoryFeeReportAsyncTask.execute();
    }

    /**
     * 加载内部费用
     */
    private void loadInsideFee(final int offset) {
        // Same flow again for inside fees, but filtered by insideFeeParams instead of mParams.
        LoadInnerFeeReportAsyncTask loadInnerFeeReportAsyncTask = new LoadInnerFeeReportAsyncTask(FeeReportActivity.this, offset, keyWord, insideFeeParams, orderSorts);
        loadInnerFeeReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeReportAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeReportAsyncTaskResult loadInnerFeeReportAsyncTaskResult) {
                // Same in-flight release as in the other two loaders.
                if (loadingPage == offset) {
                    loadingPage = -1;
                }
                if (loadInnerFeeReportAsyncTaskResult != null) {
                    switch (loadInnerFeeReportAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<FeeReportVo> feeReportVos = loadInnerFeeReportAsyncTaskResult.getFeeReportVos();
                            CountVo countVo = loadInnerFeeReportAsyncTaskResult.getCountVo();
                            if (CollectionUtils.isEmpty(feeReportVos)) {
                                if (offset == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadInnerFeeReportAsyncTaskResult, R.string.no_data));
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadInnerFeeReportAsyncTaskResult, R.string.no_more_data));
                                }
                            } else {
                                if (offset == 0) {
                                    adapter.notifyDataSetChanged(feeReportVos);
                                    page = 1;
                                } else {
                                    adapter.addItems(feeReportVos);
                                    page++;
                                }
                            }
                            showCountVo(countVo);
                            if (CollectionUtils.isNotEmpty(feeReportVos)) {
                                loadErrorManager.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(FeeReportActivity.this, loadInnerFeeReportAsyncTaskResult, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            if (page == 0) {
                                                showLoadError(message);
                                            }
                                        }
                                    });
                            break;
                    }
                } else {
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadInnerFeeReportAsyncTaskResult, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeReportActivity.this, loadInnerFeeReportAsyncTaskResult, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Error view whose retry reloads inside fees from offset 0.
            public void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadInsideFee(0);
                    }
                });
            }
        });
        loadInnerFeeReportAsyncTask.execute();
    }

    /**
     * All eight views route to onClick. The three sort buttons reach sortByOrderButton through its
     * default branch when they are OrderButtons.
     */
    private void initClick() {
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_total_fee, this);
        setViewClickListener(R.id.ob_shipment_amount, this);
        setViewClickListener(R.id.ob_fee_ratio, this);
        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
    }

    /**
     * 实现搜索功能
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Each keyword the listener reports is stored for later page loads and reloads offset 0
        // without the loading indicator.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                FeeReportActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Built only after listView has been set, since it receives the list.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_fee_report);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        // Reaching the last item also requests the next page. This is why loadingData drops a
        // duplicate request for a later page that is already loading.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * A null countVo leaves the previous total on screen.
     */
    private void showCountVo(CountVo countVo) {
        if (countVo != null) {
            totalFeeText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getFeeMoney()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tag1:
                if (customerFeePermitted) {
                    feeType = "customer_fee";
                    setButtonBackground(R.id.tv_tag1);
                    findViewById(R.id.tv_tag1).setBackgroundResource(R.drawable.btn_selector_left);
                } else {
                    ToastUtils.showLong("您没有查看“客户费用”的权限。");
                }
                break;
            case R.id.tv_tag2:
                if (insideFeePermitted) {
                    feeType = "inside_fee";
                    setButtonBackground(R.id.tv_tag2);
                    findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
                } else {
                    ToastUtils.showLong("您没有查看“内部费用”的权限。");
                }
                break;
            case R.id.tv_tag3:
                if (factoryFeePermitted) {
                    feeType = "factory_fee";
                    setButtonBackground(R.id.tv_tag3);
                    findViewById(R.id.tv_tag3).setBackgroundResource(R.drawable.btn_selector_right);
                } else {
                    ToastUtils.showLong("您没有查看“厂家费用”的权限。");
                }
                break;
            case R.id.ob_order:
                // The animation is created on first use, bound to the order panel, the list and
                // the tapped button, and then only toggled.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // Inside fees use their own filter-list task and insideFeeParams; the other two
                // kinds share mParams.
                if (feeType.equals("inside_fee")) {
                    screenManager.show(LoadInnerFeeReportFieldFilterParameterListAsyncTask.class, insideFeeParams, new ScreenFragment.ScreenCallback() {
                        @Override
                        public void callback(ScreenResult screenResult) {
                            if (screenResult != null) {
                                // Nothing reloads unless ScreenManager.compare reports that the
                                // returned filters differ from the current ones.
                                if (!screenManager.compare(screenResult.getParams(), insideFeeParams)) {
                                    insideFeeParams = screenResult.getParams();
                                    if (insideFeeParams != null && insideFeeParams.length > 0) {
                                        // Restores the field names startDate and endDate on the
                                        // date-range entries, found by display code, matching the
                                        // initial insideFeeParams. Other entries are kept as
                                        // returned.
                                        for (int i = 0, length = insideFeeParams.length; i < length; i++) {
                                            if (insideFeeParams[i].getDisplayCode().equals("applys_datebegin_date")) {
                                                insideFeeParams[i].getFieldFilters()[0].setField("startDate");
                                            } else if (insideFeeParams[i].getDisplayCode().equals("applys_dateend_date")) {
                                                insideFeeParams[i].getFieldFilters()[0].setField("endDate");
                                            }
                                        }
                                    }
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        }
                    });
                } else {
                    screenManager.show(LoadFeeReportFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                        @Override
                        public void callback(ScreenResult screenResult) {
                            if (screenResult != null) {
                                if (!screenManager.compare(screenResult.getParams(), mParams)) {
                                    mParams = screenResult.getParams();
                                    if (mParams != null && mParams.length > 0) {
                                        // If the result has no month_date entry, the current
                                        // month's range is put in front of the last returned
                                        // entry, giving three entries; any other entries are
                                        // dropped. Example: a result of [a, b, c] without
                                        // month_date becomes [month begin, month end, c].
                                        boolean flag = false;
                                        for (int i = 0, length = mParams.length; i < length; i++) {
                                            if (mParams[i].getName().equals("month_date")) {
                                                flag = true;
                                            }
                                        }
                                        if (!flag) {
                                            long tf = DateUtils.getFirstSecondOfThisMonth().getTime();
                                            long tt = DateUtils.getLastSecondOfThisMonth().getTime();
                                            FieldFilterParameter fieldFilterParameter1 = new FieldFilterParameter("month_date", "month_datebegin_date", null, FieldFilter.ge("startDate", Long.valueOf(tf)));
                                            FieldFilterParameter fieldFilterParameter2 = new FieldFilterParameter("month_date", "month_dateend_date", null, FieldFilter.le("endDate", Long.valueOf(tt)));
                                            mParams = new FieldFilterParameter[]{
                                                    fieldFilterParameter1,
                                                    fieldFilterParameter2,
                                                    mParams[mParams.length - 1]
                                            };
                                        }
                                    } else {
                                        // An empty or null result resets to the default
                                        // current-month filters.
                                        long tf = DateUtils.getFirstSecondOfThisMonth().getTime();
                                        long tt = DateUtils.getLastSecondOfThisMonth().getTime();
                                        mParams = DateUtils.backMonthTime(tf, tt);
                                    }
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        }
                    });
                }
                break;
            default:
                if (view instanceof OrderButton) {
                    sortByOrderButton((OrderButton) view);
                }
                break;
        }
    }

    /**
     * 根据OrderButton的选中状态查询数据
     */
    private void sortByOrderButton(OrderButton orderButton) {
        // A checked button selects a descending order with a down arrow, and an unchecked one an
        // ascending order with an up arrow, for fee money, shipment total or fee rate. The order
        // arrays come from LoadFeeReportAsyncTask whichever kind is shown. An id outside the three
        // leaves orderSorts unchanged but still reloads.
        int resId;
        if (orderButton.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_total_fee:
                    orderSorts = LoadFeeReportAsyncTask.feeMoneyDescOrders;
                    break;
                case R.id.ob_shipment_amount:
                    orderSorts = LoadFeeReportAsyncTask.totalMoneyDescOrders;
                    break;
                case R.id.ob_fee_ratio:
                    orderSorts = LoadFeeReportAsyncTask.feeRateDescOrders;
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_total_fee:
                    orderSorts = LoadFeeReportAsyncTask.feeMoneyAscOrders;
                    break;
                case R.id.ob_shipment_amount:
                    orderSorts = LoadFeeReportAsyncTask.totalMoneyAscOrders;
                    break;
                case R.id.ob_fee_ratio:
                    orderSorts = LoadFeeReportAsyncTask.feeRateAscOrders;
                    break;
            }
        }

        // 排序互斥控制(当选中一个排序按钮时,把上一次选中的按钮改为非选中状态)
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        // Marks the pressed button with the chosen arrow and remembers it, then reloads from
        // offset 0 with the new order.
        orderButton.orderSelectOn(resId);
        selectedOrderButton = orderButton;
        showLoading();
        loadingData(0);
    }

    /**
     * Resets all three tabs to no background and main_color text, gives the chosen tab main_text,
     * hides any load error and reloads offset 0 for the current feeType. Callers set feeType
     * before calling and the chosen background after, because this clears every background.
     */
    public void setButtonBackground(int id) {
        tagText1.setBackgroundResource(0);
        tagText2.setBackgroundResource(0);
        tagText3.setBackgroundResource(0);
        tagText1.setTextColor(getResources().getColor(R.color.main_color));
        tagText2.setTextColor(getResources().getColor(R.color.main_color));
        tagText3.setTextColor(getResources().getColor(R.color.main_color));
        ((TextView) findViewById(id)).setTextColor(getResources().getColor(R.color.main_text));
        loadErrorManager.hide();
        showLoading();
        loadingData(0);
    }

}
