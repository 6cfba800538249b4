/*
 * Shows a paged, searchable list of borrow-in and return-out records with two tabs, a keyword
 * filter and a swipe menu per row. Changing the tab, the keyword, or pulling down reloads page 0
 * through loadData. Pulling up or reaching the last row asks for the next page, and the pageIndex
 * and loadingPage fields keep those requests in order. Confirm and delete actions run their own
 * tasks, then call syncData, which reloads page 0 whatever the sync result. The tab state in type
 * and orders is shared by loading, the swipe menu and the screens this one opens.
 */
package ue.ykx.other;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmBorrowInOutAsyncTask;
import ue.core.biz.asynctask.DeleteBorrowInOutAsyncTask;
import ue.core.biz.asynctask.LoadBorrowInOutListAsyncTask;
import ue.core.biz.asynctask.result.LoadBorrowInOutListAsyncTaskResult;
import ue.core.biz.entity.BorrowInOut;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 借货管理列表页
 */
public class BorrowingManagementListActivity extends BaseActivity implements View.OnClickListener {

    /* 界面相关 */
    private TableRow lendingIntoTreasuryRow, goodsOutboundRow;//借货入库和还货出库标签
    private TextView lendingIntoTreasuryText, goodsOutboundText;//借货入库和还货出库标签字
    private PullToRefreshSwipeMenuListView pullToRefreshListView; //借货单列表
    /**
     * Holds only the rows of the most recently loaded page, not every row in the list; the adapter
     * keeps the full list.
     */
    private List<BorrowInOut> borrowInOuts;
    private CommonAdapter<BorrowInOut> adapter; //借货单适配器
    private EditStatusManager editStatusManager; //编辑关联管理

    private LoadErrorViewManager loadErrorViewManager; /* 错误视图管理 */

    /* 参数相关 */
    private String type = "in";//标记入库或者出库状态
    /**
     * Sort order sent with each list query; the tab handlers switch it together with type, in-date
     * order for "in" and out-date order for "out".
     */
    private FieldOrder[] orders = LoadBorrowInOutListAsyncTask.inDateDescOrders;//查询条件
    /**
     * Number of the next page to request: 1 after page 0 loads with rows, and then one more for
     * each further non-empty page.
     */
    private int pageIndex = 0; /* 页索引 */
    /**
     * Blocks a second request for the same follow-up page while one is in flight, for example when
     * the pull-up and last-item listeners fire together; page 0 is never blocked.
     */
    private int loadingPage = -1; /* 正在请求的后续页页码，没有则为-1 */
    /**
     * Search keyword passed to every list query; null until the search box first reports a word.
     */
    private String mKeyword;

    /**
     * Set once in initView from the login authorization; it decides whether each row's swipe menu
     * offers the confirm item.
     */
    private Boolean mgmtAppAuthorized = false;

    /* 条目点击 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any open search edit is ended before leaving so it is not still active on return.
            editStatusManager.cancelEdit();//结束编辑
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getId());
            // The detail screen gets the current tab type with the record id, so it loads the
            // record as a borrow-in or a return-out.
            bundle.putString("load_type", type);
            // Request code 0 is not in the RESULT_OK list in onActivityResult, so returning from
            // details refreshes the list only when the result is RESULT_CANCELED.
            startActivityForResult(BorrowingManagementDetailsActivity.class, bundle, 0);//跳转到查看和编辑的页面
        }
    };

    /**
     * Whether totals are shown in each row; set in initView from the role permissions and read by
     * the adapter on every bind.
     */
    private Boolean moneyVisible = false;
    private List<RoleAppPermission> permissionList;

    /* 设置侧滑菜单 */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu swipeMenu, int position) {
            // The menu is built per position, so the row captured here is the one the items below
            // act on.
            final BorrowInOut borrowInOut = adapter.getItem(position);
            // The return-goods item is added only on the borrow-in tab and only for records whose
            // status prints as "finished".
            if (type == "in" && borrowInOut.getStatus().toString().equals("finished")) {
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                item.setBackground(R.color.orange);
                item.setWidth(ScreenInfo.dpCpx(60));
                item.setTitle(R.string.deliver_goods);
                item.setTitleSize(16);
                item.setTitleColor(Color.WHITE);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("warehouse", borrowInOut.getWarehouse());

                        // A return needs a contact type to pick the counterparty; without one the
                        // user only gets a toast and nothing opens.
                        if (borrowInOut.getContactType() != null) {
                            bundle.putString("selector_type", borrowInOut.getContactType().toString());
                            String contactType = borrowInOut.getContactType().toString();
                            // For customer contacts the customer name is sent, otherwise the
                            // supplier name; both go under the "supplier_" keys, and the contact
                            // id is the same in each branch.
                            if (contactType.equals("customer")) {
                                bundle.putSerializable("supplier_name", borrowInOut.getCustomerName());
                                bundle.putSerializable("supplier_id", borrowInOut.getContact());
                            } else {
                                bundle.putSerializable("supplier_name", borrowInOut.getSupplierName());
                                bundle.putSerializable("supplier_id", borrowInOut.getContact());
                            }
                            // Opens the entry screen in "out" mode linked by borrow_id to this
                            // record, so a return can be made against the finished borrow.
                            bundle.putString("borrow_id", borrowInOut.getId());
                            bundle.putString("borrow_type", "out");
                            startActivity(BorrowingManagementActivity.class, bundle);

                        } else {
                            ToastUtils.showLong("客商类型为空，不能还货！");
                        }
                    }
                });
                swipeMenu.addMenuItem(item);
            }

            // Only logins holding the mgmtApp authorization get the confirm item.
            if (BooleanUtils.isTrue(mgmtAppAuthorized)) {
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                item.setBackground(R.color.main_color);
                item.setWidth(ScreenInfo.dpCpx(60));
                item.setTitle(R.string.confirm);
                item.setTitleSize(16);
                item.setTitleColor(Color.WHITE);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the tab type at tap time together with the captured id.
                        confirmBorrow(type, borrowInOut.getId());
                    }
                });
                swipeMenu.addMenuItem(item);
            }

            // The repeal item is added to every row and comes last, after the optional return and
            // confirm items.
            SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
            item.setBackground(R.drawable.btn_slide_delete_selector);
            item.setWidth(ScreenInfo.dpCpx(60));
            item.setTitle(R.string.repeal);
            item.setTitleSize(16);
            item.setTitleColor(Color.WHITE);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete runs asynchronously; the list itself is refreshed later by
                    // syncData's loadData(0) once the delete succeeds.
                    deleteBorrow(type, borrowInOut.getId());
                    adapter.notifyDataSetChanged();
                }
            });
            swipeMenu.addMenuItem(item);
        }
    };

    /**
     * Supports both directions: pulling down restarts from page 0, pulling up asks for the next
     * page.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadData(0);//重新加载第一页
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // pageIndex is already the next page to fetch, for example 2 after pages 0 and 1 have
            // loaded.
            loadData(pageIndex);//加载下一页
        }
    };

    /**
     * 选择标签页
     */
    private void selectTab(TextView tabText, TableRow tableRow) {
        // Resets both tabs to their unselected look before styling the chosen one, so only one tab
        // looks active whichever was clicked.
        lendingIntoTreasuryText.setTextColor(getColorValue(R.color.common_text_black));
        goodsOutboundText.setTextColor(getColorValue(R.color.gray_text));
        lendingIntoTreasuryRow.setBackgroundResource(R.color.normality_color);
        goodsOutboundRow.setBackgroundResource(R.color.normality_color);
        tabText.setTextColor(getColorValue(R.color.main_color));
        tableRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    /**
     * 查询无数据的时候显示
     */
    private void showNoDataMessage(AsyncTaskResult asyncTaskResult, int pageIndex) {
        // Page 0 means the query itself matched nothing; any later page means the list has simply
        // run out.
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.no_more_data));
        }
    }

    /**
     * 加载数据
     */
    private void loadData(final int pageIndex) {
        // A follow-up page already being fetched is skipped; page 0 always goes through so tab or
        // keyword changes are never dropped.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        // The task reads type, mKeyword and orders now, so changing the tab or keyword later does
        // not alter a request already running.
        loadingPage = pageIndex;
        LoadBorrowInOutListAsyncTask task = new LoadBorrowInOutListAsyncTask(this, type, pageIndex, mKeyword, null, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBorrowInOutListAsyncTaskResult>() {
            @Override
            public void action(LoadBorrowInOutListAsyncTaskResult asyncTaskResult) {
                // Cleared only if no newer request has taken the slot, so a late reply cannot
                // unblock a page another request is still loading.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // borrowInOuts is overwritten with this page only.
                            borrowInOuts = asyncTaskResult.getBorrowInOuts();
                            if (CollectionUtils.isEmpty(borrowInOuts)) {
                                showNoDataMessage(asyncTaskResult, pageIndex);
                                // An empty first page is handed to the adapter as null and the
                                // refresh header is closed; an empty later page leaves pageIndex
                                // unchanged, so the next pull asks for the same page again.
                                if (pageIndex == 0)//如果是第一页数据为空，则刷新完成
                                {
                                    adapter.notifyDataSetChanged(null);
                                    pullToRefreshListView.onRefreshComplete();
                                }
                            } else {
                                // Page 0 replaces the adapter contents and restarts counting at 1;
                                // later pages are appended and advance the counter, for example 1
                                // to 2.
                                if (pageIndex == 0) {
                                    adapter.notifyDataSetChanged(borrowInOuts);
                                    BorrowingManagementListActivity.this.pageIndex = 1;
                                } else {
                                    adapter.addItems(borrowInOuts);
                                    BorrowingManagementListActivity.this.pageIndex++;
                                }
                            }
                            // The error view is hidden only when rows arrived; an empty result
                            // leaves it as it was.
                            if (CollectionUtils.isNotEmpty((borrowInOuts))) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Failures go to the shared handler; only a failed first page shows
                            // the error view with a retry that reloads page 0.
                            AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (pageIndex == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result only gets a toast; the list and counters are left unchanged.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.loading_fail));
                }
                // Runs on every outcome so the pull header and loading dialog never stay open.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            // Retry from the error view always starts again at page 0.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 删除借货单
     */
    private void deleteBorrow(String type, String params) {
        // params is the record id; the tab type tells the task which kind of record to delete.
        DeleteBorrowInOutAsyncTask task = new DeleteBorrowInOutAsyncTask(this, type, params);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showShort(R.string.delete_success);
                            // After a delete succeeds the data is synced, and syncData then
                            // reloads page 0.
                            syncData();
                            break;
                        default:
                            // Any other status goes to the shared message handler.
                            AsyncTaskUtils.handleMessage(getContext(), asyncTaskResult, 4);
                            break;
                    }

                } else {
                    // A null result only shows the generic delete-failed toast.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
                }

                // Closes the loading dialog on every outcome.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 初始化点击
     */
    private void initClick() {
        lendingIntoTreasuryRow.setOnClickListener(this);
        goodsOutboundRow.setOnClickListener(this);
        // The add button is handled by this activity's onClick with the two tab rows.
        setViewClickListener(R.id.iv_add, this);
    }

    /**
     * 初始化编辑框
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String word) {
                // Each keyword the listener reports becomes the current filter and restarts the
                // list at page 0.
                mKeyword = word;
                loadData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Links the search box to the list so editing can be ended from outside, as the item click
        // does.
        editStatusManager = new EditStatusManager(this, editText, pullToRefreshListView);
    }

    /**
     * 初始化列表，设置侧滑菜单、点击事件和刷新事件
     */
    private void initListView() {
        // BOTH turns on pull-down refresh and pull-up paging.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);//设置点击事件
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                //到达最后一条数据的时候
                showLoading();
                // Reaching the last row asks for the next page; the loadingPage guard stops repeat
                // calls while that page is still loading.
                loadData(pageIndex);
            }
        });
    }

    /**
     * 界面初始化
     */
    private void initView() {
        // Fixes the confirm-item rule for the life of this screen.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            mgmtAppAuthorized = true;
        }

        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_borrowing_management_list);
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);

        // For mgmtApp logins, totals are hidden if any role permission has the costPrice code and
        // shown otherwise, including when the permission list is empty.
        if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            permissionList = PrincipalUtils.getRoleAppPermissionList();
            if(CollectionUtils.isNotEmpty(permissionList) && permissionList.size() > 0) {
                for(RoleAppPermission roleAppPermission : permissionList) {

                    // The break keeps a false result even when other permissions follow.
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        moneyVisible = false;
                        break;
                    }
                    else {
                        moneyVisible = true;
                    }

                }
            }
            else {
                moneyVisible = true;
            }
        }
        else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            // Salesman logins never see totals; with neither authorization moneyVisible keeps its
            // default of false.
            moneyVisible = false;
        }

        setTitle("借货管理");
        showBackKey();
        // Views are found and set up before the adapter and list listeners that use them, and the
        // first load runs last, after everything is wired.
        initTabViews();
        initEditText();//初始化编辑框
        initClick();//初始化点击事件
        initAdapter();//初始化适配器
        initListView();  //初始化借货单列表
        loadData(0);
    }

    /**
     * 初始化tabViews
     */
    private void initTabViews() {
        lendingIntoTreasuryRow = (TableRow) findViewById(R.id.tr_lending_money_into_treasury);
        goodsOutboundRow = (TableRow) findViewById(R.id.tr_also_goods_outbound);
        lendingIntoTreasuryText = (TextView) findViewById(R.id.tv_lending_money_into_treasury);
        goodsOutboundText = (TextView) findViewById(R.id.tv_also_goods_outbound);
        // The shared layout's total/count bar and cart are hidden on this screen.
        findViewById(R.id.fl_tv_all_dp).setVisibility(View.GONE);  //隐藏全部和数量
        findViewById(R.id.layout_cart).setVisibility(View.GONE);  //隐藏购物车
        //设置标签默认颜色
        lendingIntoTreasuryText.setTextColor(getColorValue(R.color.main_color));
        // The in tab starts selected, matching the default type "in".
        lendingIntoTreasuryRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    /*初始化适配器*/
    private void initAdapter() {
        // Every row shows operator, status, code, total, warehouse, counterparty and date.
        adapter = new CommonAdapter<BorrowInOut>(this, R.layout.item_borrowing_management_list) {
            @Override
            public void convert(int position, ViewHolder holder, BorrowInOut borrowInOut) {
                holder.setText(R.id.txt_operator, borrowInOut.getOperatorName());
                holder.setText(R.id.txt_status, Utils.getBorrowInOutStatus(BorrowingManagementListActivity.this, borrowInOut.getStatus()));
                holder.setText(R.id.txt_code, borrowInOut.getCode());
                // Hidden totals clear the value and make the money label invisible but keep its
                // space.
                if (moneyVisible) {
                    holder.setText(R.id.txt_money, borrowInOut.getTotalMoney());
                } else {
                    holder.setText(R.id.txt_money, "");
                    // Nothing in this branch sets the label visible again, so if moneyVisible ever
                    // changes a reused row would keep it hidden.
                    holder.setVisibility(R.id.tv_money, View.INVISIBLE);
                }
                holder.setText(R.id.txt_storage_warehouse, borrowInOut.getWarehouse());//实体仓
                // Customer contacts show the customer name; any other type, or a missing type,
                // shows the supplier name.
                if (borrowInOut.getContactType() != null && borrowInOut.getContactType().equals(BorrowInOut.ContactType.customer)) {
                    holder.setText(R.id.txt_merchants, borrowInOut.getCustomerName());
                } else {
                    holder.setText(R.id.txt_merchants, borrowInOut.getSupplierName());
                }

                // The in date is shown when present, else the out date, both formatted like
                // 2024-03-05.
                if (borrowInOut.getInDate() != null) {
                    holder.setText(R.id.txt_warehouse_entry_time, new SimpleDateFormat("yyyy-MM-dd").format(borrowInOut.getInDate()));
                } else {
                    // This branch formats getOutDate without checking for null.
                    holder.setText(R.id.txt_warehouse_entry_time, new SimpleDateFormat("yyyy-MM-dd").format(borrowInOut.getOutDate()));
                }
            }
        };
        //设置适配器
        pullToRefreshListView.setAdapter(adapter);

    }


    /**
     * 确认借货
     */
    private void confirmBorrow(String type, String borrowId) {
        // Confirms the record of the given type and id, then syncs so the list shows the new
        // status.
        ConfirmBorrowInOutAsyncTask task = new ConfirmBorrowInOutAsyncTask(this, type, borrowId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.confirm_success);
                            // Success triggers syncData, which ends by reloading page 0.
                            syncData();
                            break;
                        // A database error shows its own confirm-failed message; other failures go
                        // to the shared handler.
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), asyncTaskResult, R.string.db_error_confirm_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, 5);
                            break;
                    }
                    // Closes the loading dialog only when a result came back.
                    dismissLoading();
                }
            }
        });
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK only request codes 1, 69 and 21 reload; RESULT_CANCELED reloads whatever
        // the request code.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 69:
                case 21:
                    loadData(0);
                    break;
                default:
                    break;
            }
        }
        else if(resultCode == RESULT_CANCELED) {
            // Any screen started for a result that ends with RESULT_CANCELED, such as pressing
            // back, brings a fresh first page.
            loadData(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_lending_money_into_treasury: //借货入库
                selectTab(lendingIntoTreasuryText, lendingIntoTreasuryRow);
                // Type and sort order change together, then page 0 reloads under the new tab.
                type = "in";
                orders = LoadBorrowInOutListAsyncTask.inDateDescOrders;
                loadData(0);
                break;
            case R.id.tr_also_goods_outbound://还货出库
                selectTab(goodsOutboundText, goodsOutboundRow);
                type = "out";
                // The out tab sorts by out date, newest first.
                orders = LoadBorrowInOutListAsyncTask.outDateDescOrders;
                loadData(0);
                break;
            case R.id.iv_add:
                Bundle bundle = new Bundle();
                // The screen opened by the add button gets the current tab type, "in" or "out".
                bundle.putString("type", type);
                startActivity(BorrowingManagementScreenActivity.class, bundle);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_borrowing_management_list);
        initView();
    }

    /**
     * 同步借还货
     */
    public void syncData() {
        // Image file fields come from the order and image tables, while the sync covers the move
        // and move-detail tables.
        Map<String, String[]> imageFileFields = TableFieldConfiguration.getImageFileFields("biz_order", "bas_image");
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this, imageFileFields, "biz_move", "biz_move_dtl");
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // Success only logs and reloads the unit-price decimal settings; each error type
                // gets its own toast, and other statuses do nothing here.
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        LogUtils.i("静默同步成功");
                        /* 加载单位单价小数位配置 */
                        FieldLengthLimit.loadUnitPriceScale(BorrowingManagementListActivity.this);
                        break;
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BorrowingManagementListActivity.this, asyncTaskResult, R.string.toast_sync_error));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(R.string.toast_sync_error);
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BorrowingManagementListActivity.this, asyncTaskResult, R.string.dialog_login_by_lose_efficacy));
                        break;
                    default:
                        break;
                }
                // Whatever the sync outcome, the dialog is closed and page 0 is reloaded, so the
                // list reflects the delete or confirm even if the sync failed.
                dismissLoading();
                loadData(0);
            }
        });
        syncAsyncTask.execute();
    }

}
