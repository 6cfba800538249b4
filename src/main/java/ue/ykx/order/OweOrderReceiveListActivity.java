/*
 * Shows a pageable list of owe-order receive records that can be searched, filtered, sorted by
 * receive date and swipe-deleted, and tapping a row opens its details. Every reload goes through
 * loadingData, which builds a LoadOweOrderReceiveListAsyncTask from the shared searchKeyWord,
 * mParams and orderSorts fields. Page 0 replaces the adapter contents and later pages append to
 * them. The page field holds the next page to request, and loadingPage stops the same later page
 * from being requested twice while it is still loading. Search, filter, sort, pull-down, retry and
 * returning from another activity all restart from page 0.
 */
package ue.ykx.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.DeleteOweOrderReceiveAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveListAsyncTask;
import ue.core.biz.asynctask.result.LoadOweOrderReceiveListAsyncTaskResult;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 欠款单列表
 */
public class OweOrderReceiveListActivity extends BaseActivity implements View.OnClickListener
{
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;
    /**
     * Filter parameters from the last accepted filter screen result, null until one is applied;
     * passed unchanged to every list request.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Current sort order, set to receive-date descending by initDefaultOrder before the first load
     * and changed only by applyOrderButton.
     */
    private FieldOrder[] orderSorts;
    /**
     * Keyword from the search box, null until the user types; every request sends it, paged ones
     * included.
     */
    private String searchKeyWord;
    private View orderLayoutView;
    private OrderButton selectedOrderButton;
    private OrderViewAnimation orderViewAnimation;
    private CommonAdapter<OweOrderReceive> adapter;

    private PullToRefreshSwipeMenuListView listView;
    private EditStatusManager editStatusManager;
    /**
     * Next page to request on pull-up or scroll to end; set to 1 after a page 0 result and
     * advanced by the callback's step after each later page.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owe_order_receive_list);
        // initViews also starts the first page 0 load, so opening the activity fetches data right
        // away.
        initViews();
    }

    public void initViews()
    {
        setTitle(R.string.title_owe_order_receive_list);
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_owe_order_receive_list));
        // The adapter must exist before initListView, which attaches it to the list, and before
        // any swipe menu is built from its items.
        initAdapter();
        showBackKey();
        // Sets orderSorts before loadingData(0) below, so the first request is already sorted by
        // receive date, newest first.
        initDefaultOrder();
        // initListView must run before initEditText, because EditStatusManager is given the
        // listView field and would otherwise get null.
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        loadingData(0);
    }

    /**
     * 删除，删除开启的按钮状态
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator()
    {
        @Override
        public void create(SwipeMenu menu, int position)
        {
            OweOrderReceive orderReceive = (OweOrderReceive) adapter.getItem(position);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);

            // Only records whose status is created get the delete colour; all others show a grey
            // item, and the click handler below ignores them.
            if (orderReceive != null && orderReceive.getStatus() != null &&
                orderReceive.getStatus().equals(OweOrderReceive.Status.created))
            {
                deleteItem.setBackground(R.color.delete_back);
            }
            else
            {
                deleteItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * 滑动删除按钮
     */
    SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
        {
            final OweOrderReceive orderReceive = (OweOrderReceive) adapter.getItem(position);
            // Same created-status check as the menu creator, so tapping the grey item on other
            // records does nothing.
            if (orderReceive != null && orderReceive.getStatus() != null &&
                orderReceive.getStatus().equals(OweOrderReceive.Status.created))
            {
                DialogUtils
                    .showDialog(getContext(), R.string.delete,
                                getString(R.string.dialog_delete_owe_order_receive), R.string.yes, R.string.deny,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                    {
                                        // The loading indicator shown here is dismissed in the
                                        // delete callback, whether the request succeeds or fails.
                                        showLoading(R.string.in_process_of_delete);
                                        deleteOrderReceive(orderReceive);
                                    }
                                });
            }
            // Returning false lets SwipeMenuListView close the open menu after the click.
            return false;
        }
    };

    /**
     * 启动欠款收款详情的监听器
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Closes any search-box editing first so the keyboard state does not carry over into
            // the details screen.
            editStatusManager.cancelEdit();
            OweOrderReceive orderReceive = (OweOrderReceive) adapter.getItem(position);
            Bundle bundle = new Bundle();
            // The details activity receives the record's id under the key "id".
            bundle.putString("id", orderReceive.getId());
            startActivityForResult(OweOrderReceiveDetailsActivity.class, bundle);
        }
    };

    /**
     * 下拉，上拉刷新监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView)
        {
            // Pull-down shows the loading indicator and restarts from page 0; pull-up below asks
            // for the next page without it.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView)
        {
            loadingData(page);
        }
    };

    /**
     * 初始化列表
     */
    private void initListView()
    {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_owe_order_receive_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(onMenuItemClickListener);
        // BOTH enables pull-down and pull-up, which map to the two handlers in onRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                // Reaching the last row also requests the next page; if a pull-up has already
                // asked for that page and it is still loading, loadingData skips this call.
                loadingData(page);
            }
        });
    }

    /**
     * 筛选，排序布局
     */
    private void initOrderLayout()
    {
        orderLayoutView = findViewById(R.id.layout_order);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter()
    {
        adapter = new CommonAdapter<OweOrderReceive>(this, R.layout.item_owe_order_receive_list)
        {
            @Override
            public void convert(int position, ViewHolder holder, OweOrderReceive orderReceive)
            {
                holder.setText(R.id.txt_receive_person, ObjectUtils.toString(orderReceive.getReceiverName()));
                holder.setText(R.id.txt_receive_date, DateFormatUtils.format(orderReceive.getReceiveDate()));
                holder.setText(R.id.txt_status, Utils.getOweOrderReceiveStatus(OweOrderReceiveListActivity.this, orderReceive.getStatus()));
                holder.setText(R.id.txt_salesman, ObjectUtils.toString(orderReceive.getSalesmanName()));
                holder.setText(R.id.txt_bills, NumberFormatUtils.formatToInteger(orderReceive.getReceiveBills()));
                holder.setText(R.id.txt_receive_money, NumberFormatUtils.formatToGroupDecimal(orderReceive.getReceiveMoney()));
            }

        };
    }

    /**
     * 默认倒序收款时间
     */
    private void initDefaultOrder()
    {
        OrderButton receiveDateOrder = (OrderButton) findViewById(R.id.ob_receive_date);
        orderSorts = LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders;
        receiveDateOrder.orderSelectOn(R.mipmap.arrow_desc);
        receiveDateOrder.setChecked(true);
        selectedOrderButton = receiveDateOrder;
    }

    /**
     * 初始化编辑框
     */
    private void initEditText()
    {
        EditText etFind = (EditText) findViewById(R.id.et_find);
        // The scan icon shared by this search layout is hidden because the list is searched by
        // typed keyword only.
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        etFind.addTextChangedListener(new SearchKeyWordListener(this)
        {
            @Override
            public void searchKeyWord(String keyWord)
            {
                searchKeyWord = keyWord;
                // Each keyword change reloads from page 0 without the loading indicator, replacing
                // the shown rows.
                loadingData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, etFind, listView, false);
    }

    private void initClick()
    {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_receive_date, this);
    }

    /**
     * 加载数据
     */
    private void loadingData(final int page)
    {
        // Page 0 is never skipped, so a refresh always goes out. Example: after a page 0 result
        // page is 1; scrolling to the end calls loadingData(1) and sets loadingPage to 1, and a
        // second scroll before the result returns here.
        if (page != 0 && page == loadingPage)
        {
            return;
        }
        loadingPage = page;
        LoadOweOrderReceiveListAsyncTask task = new LoadOweOrderReceiveListAsyncTask(
            this, page, searchKeyWord, mParams, orderSorts);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOweOrderReceiveListAsyncTaskResult, OweOrderReceive>(
            this, page)
        {
            @Override
            public void callback(List<OweOrderReceive> list, int step)
            {
                // Clears the guard only if no other request has replaced loadingPage since this
                // one started.
                if (loadingPage == page)
                {
                    loadingPage = -1;
                }
                if (page == 0)
                {
                    // A page 0 result replaces all rows and resets paging, so the next scroll asks
                    // for page 1.
                    adapter.notifyDataSetChanged(list);
                    OweOrderReceiveListActivity.this.page = 1;
                }
                else
                {
                    adapter.addItems(list);
                    OweOrderReceiveListActivity.this.page += step;
                }
                // Ends the pull-to-refresh indicator for both pull directions.
                listView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(list))
                {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message)
            {
                // The error view's retry button repeats the load from page 0, not from the page
                // that failed.
                loadErrorViewManager.show(message, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 发送请求删除
     *
     * @param orderReceive
     */
    private void deleteOrderReceive(final OweOrderReceive orderReceive)
    {
        DeleteOweOrderReceiveAsyncTask asyncTask = new DeleteOweOrderReceiveAsyncTask(this, orderReceive.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback()
        {
            @Override
            public void action(AsyncTaskResult taskResult)
            {
                if (taskResult != null)
                {
                    switch (taskResult.getStatus())
                    {
                        case AsyncTaskResult.SUCCESS:
                            // On success the record is removed from the adapter only; the list is
                            // not reloaded.
                            adapter.removeItem(orderReceive);
                            ToastUtils.showShort(R.string.delete_success);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getContext(), taskResult, 4);
                            break;
                    }
                }
                else
                {
                    // A null result is reported with the generic delete-failure toast.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
                }
                // Runs on every path, closing the indicator shown before the delete was confirmed.
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    @Override
    public void onClick(View view)
    {
        // Every button first leaves search-box edit mode.
        editStatusManager.cancelEdit();
        switch (view.getId())
        {
            case R.id.iv_add:
                // Whatever the add screen returns, onActivityResult reloads the list.
                startActivityForResult(AddOweOrderReceiveActivity.class, 1);
                break;
            case R.id.ob_order:
                if (orderViewAnimation == null)
                {
                    // Created on the first tap only and tied to the order button passed then;
                    // later taps reuse it to toggle the sort panel.
                    orderViewAnimation = new OrderViewAnimation(orderLayoutView, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadOweOrderReceiveFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback()
                {
                    @Override
                    public void callback(ScreenResult result)
                    {
                        // Reloads only when the filter screen returns parameters that differ from
                        // the current ones, so closing it unchanged keeps the rows.
                        if (result != null && !screenManager.compare(result.getParams(), mParams))
                        {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                // ob_receive_date has no case of its own and lands here, as would any other
                // OrderButton.
                if (view instanceof OrderButton)
                {
                    applyOrderButton((OrderButton) view);
                }
                break;
        }
    }

    private void applyOrderButton(OrderButton button)
    {
        int drawable;
        // The button's checked state picks the direction: checked gives the descending arrow and
        // receive-date descending order, unchecked gives ascending. An OrderButton other than
        // ob_receive_date changes only its arrow, and orderSorts keeps its old value.
        if (button.isChecked())
        {
            drawable = R.mipmap.arrow_desc;
            switch (button.getId())
            {
                case R.id.ob_receive_date:
                    orderSorts = LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders;
                    break;
            }
        }
        else
        {
            drawable = R.mipmap.arrow_asc;
            switch (button.getId())
            {
                case R.id.ob_receive_date:
                    orderSorts = LoadOweOrderReceiveListAsyncTask.receiveDateAscOrders;
                    break;
            }
        }
        // Switches off the previously selected button's arrow when a different button is chosen,
        // so only one shows a sort direction.
        if (selectedOrderButton != null && !selectedOrderButton.equals(button))
        {
            selectedOrderButton.orderSelectOff();
        }
        button.orderSelectOn(drawable);
        selectedOrderButton = button;
        showLoading();
        // A new sort order always restarts from page 0.
        loadingData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reloads page 0 for any request or result code, so changes made in the details or add
        // screen show up on return.
        loadingData(0);
    }
}
