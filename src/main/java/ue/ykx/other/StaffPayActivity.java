/*
 * Shows a list of staff payments (inner pre-receipts) that can be paged, searched, filtered,
 * sorted and swiped to delete. Every trigger ends in loadPage: pull-down, pull-up, reaching the
 * last row, a search keyword, a filter change, an order button, a retry or a child activity
 * result. loadPage runs LoadInnerPreReceiptListAsyncTask with the shared keyWord, mParams and
 * orderFields. Its callback either replaces the rows (page 0) or appends them and advances page,
 * while loadingPage blocks a second request for the same later page. Deletion goes from the swipe
 * menu to a confirm dialog, then records deletePosition and removes that row when the delete task
 * succeeds.
 */
package ue.ykx.other;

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

import ue.core.biz.asynctask.DeleteInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.LoadInnerPreReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadInnerPreReceiptListAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerPreReceiptListAsyncTaskResult;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.vo.InnerPreReceiptVo;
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
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class StaffPayActivity extends BaseActivity implements View.OnClickListener {
    private CommonAdapter<InnerPreReceiptVo> adapter;
    private PullToRefreshSwipeMenuListView listView;
    private ScreenManager screenManager;
    /**
     * Filter parameters from the screen panel; null until the screen callback stores a changed
     * set, and passed as-is to every list request.
     */
    private FieldFilterParameter[] mParams;
    private View orderLayout;
    /**
     * Sort used by every request; set to date-descending by initDefaultOrder and replaced by
     * applyOrderButton.
     */
    private FieldOrder[] orderFields;
    private OrderButton selectedOrderButton;
    private EditStatusManager editStatusManager;
    private OrderViewAnimation orderViewAnimation;
    /**
     * Next page number to request: 0 until page 0 loads, then 1, and incremented after each
     * non-empty later page. Example: page 0 returns rows, so page=1; scrolling to the end requests
     * page 1, and a non-empty result makes page=2.
     */
    private int page;
    /**
     * Page number of the later-page request still waiting for its result, or -1 when none is.
     */
    private int loadingPage = -1;
    /**
     * Search text sent with every request; null until the search listener first fires, so the
     * first load sends no keyword.
     */
    private String keyWord;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Adapter position of the row whose delete was confirmed; it is written in the dialog and read
     * only when the delete task reports back.
     */
    private int deletePosition;
    /**
     * Cancels search editing and opens the details with the row's id under request code 2, so a
     * RESULT_OK return reloads page 0 in onActivityResult.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getId());
            startActivityForResult(StaffPayDetailsActivity.class, bundle, 2);
        }
    };

    /**
     * Pull-down restarts from page 0 with the loading indicator; pull-up asks for the next page
     * held in page, with no indicator.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadPage(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadPage(page);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager = new ScreenManager(this);
        setContentView(R.layout.activity_staffpay);
        initView();
    }

    private void initView() {
        setTitle("员工缴款");
        // The error view manager is tied to the list view, so load errors and retries appear in
        // place of the list.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_staff_pay_list));
        showBackKey();
        initAdapter();
        initOrderLayout();
        initListView();
        initEditText();
        initClick();
        // initDefaultOrder must run before loadPage(0), so the first request already uses the
        // date-descending order set there.
        showLoading();
        initDefaultOrder();
        loadPage(0);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initDefaultOrder() {
        // Marks the applied-time button as the selected, descending order, matching the
        // orderFields set just below, so the first load and the button state agree.
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_proposer_time);
        orderFields = LoadInnerPreReceiptListAsyncTask.innerPreReceiptDateDescOrders;
        orderButton.setRightImage(R.mipmap.arrow_desc);
        orderButton.setTextColor(getResources().getColor(R.color.main_color));
        orderButton.setBackgroundResource(R.drawable.underline_green_bottom);
        orderButton.setChecked(true);
        // Stored so that choosing the money button later can switch this one off in
        // applyOrderButton.
        selectedOrderButton = orderButton;
    }

    private void initAdapter() {
        adapter = new CommonAdapter<InnerPreReceiptVo>(this, R.layout.item_staff_pay) {
            @Override
            public void convert(int position, ViewHolder holder, InnerPreReceiptVo vo) {
                holder.setText(R.id.txt_staff_name, ObjectUtils.toString(vo.getSalesmanName()));
                holder.setText(R.id.txt_code, ObjectUtils.toString(vo.getCode()));
                holder.setText(R.id.txt_pay_date, DateFormatUtils.format(vo.getInnerPreReceiptDate()));
                holder.setText(R.id.txt_status, Utils.getStaffPayStatus(StaffPayActivity.this ,vo.getStatus()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getInnerPreReceiptMoney()));
                holder.setText(R.id.txt_type_name, Utils.getStaffPayTypeStatus(StaffPayActivity.this, vo.getType()));
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_staff_pay_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setShowBackTop(true);
        // BOTH turns on pull-down (reload) and pull-up (next page) in refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skips when the next page is already being fetched. Example: page=2 and
                // loadingPage=2 returns here before showLoading, so no indicator is left without a
                // matching dismiss. Page 0 is never skipped.
                if (page != 0 && page == loadingPage) {
                    return;
                }
                showLoading();
                loadPage(page);
            }
        });
    }

    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            // Every row gets one delete item. Only created rows get the delete colour; all others
            // are drawn grey, and menuItemClickListener ignores their clicks.
            InnerPreReceipt.Status status = adapter.getItem(position).getStatus();
            // 删除
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);
            if (status == InnerPreReceipt.Status.created) {//已创建的支持删除
                deleteItem.setBackground(R.color.delete_back);
            } else {//不支持删除
                deleteItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(deleteItem);
        }
    };

    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // The status is checked again at click time, and only created rows open the confirm
            // dialog; other rows do nothing.
            InnerPreReceipt.Status status = adapter.getItem(position).getStatus();
            if (status == InnerPreReceipt.Status.created) {//已创建的才可以删除
                DialogUtils.showDialog(getContext(), R.string.delete, getString(R.string.dialog_delete), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is captured only on confirmation, so cancelling the dialog
                        // leaves deletePosition unchanged.
                        deletePosition = position;
                        deleteInnerFee(adapter.getItem(position).getId());
                    }
                });
            }
            return false;
        }
    };

    /**
     * Sends the delete request for one id. On success the row at deletePosition is removed from
     * the adapter without reloading, and the toast shows the result message or delete_success. Any
     * other status goes to AsyncTaskUtils.handleMessage.
     */
    public void deleteInnerFee(String id) {
        DeleteInnerPreReceiptAsyncTask task = new DeleteInnerPreReceiptAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        adapter.removeItem(deletePosition);
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.delete_success));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(StaffPayActivity.this, result, 4);
                        break;
                }
            }
        });
        task.execute();
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String searchKeyWord) {
                // The keyword is stored first so the page-0 request below carries it. No loading
                // indicator is shown for searches.
                keyWord = searchKeyWord;
                loadPage(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager takes listView, so initListView has to run before initEditText in
        // initView.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    /**
     * Starts one list request for pageNo. A page-0 request always proceeds, even while another is
     * running, because it replaces the list. A later page equal to loadingPage is dropped as a
     * duplicate.
     */
    private void loadPage(final int pageNo) {
        if (pageNo != 0 && pageNo == loadingPage) {
            return;
        }
        loadingPage = pageNo;
        LoadInnerPreReceiptListAsyncTask loadInnerPreReceiptListAsyncTask = new LoadInnerPreReceiptListAsyncTask(this, pageNo, keyWord, mParams, null, orderFields);
        loadInnerPreReceiptListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerPreReceiptListAsyncTaskResult>() { //不能空缺了类型
            @Override
            public void action(LoadInnerPreReceiptListAsyncTaskResult result) {
                // Clears the marker only if no newer request has replaced it. Example: page 1 is
                // in flight (loadingPage=1) and a pull-down sets loadingPage=0. When page 1
                // returns, 0≠1, so loadingPage stays 0.
                if (loadingPage == pageNo) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<InnerPreReceiptVo> innerPreReceiptVos = result.getInnerPreReceiptVos();
                            // An empty page 0 clears the list and shows no_data. An empty later
                            // page only shows no_more_data and leaves page unchanged, so the next
                            // scroll asks for the same page again.
                            if (CollectionUtils.isEmpty(innerPreReceiptVos)) {
                                if (pageNo == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.no_data));
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.no_more_data));
                                }
                            } else {
                                // Page 0 replaces every row and resets page to 1, discarding rows
                                // appended earlier. A later page is appended and page moves on by
                                // one.
                                if (pageNo == 0) {
                                    adapter.notifyDataSetChanged(innerPreReceiptVos);
                                    page = 1;
                                } else {
                                    adapter.addItems(innerPreReceiptVos);
                                    page++;
                                }
                            }
                            // The error view is hidden only when rows arrived; an empty result
                            // leaves any shown error in place.
                            if (CollectionUtils.isNotEmpty(innerPreReceiptVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(StaffPayActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    // This tests the field page, not pageNo, so the error view
                                    // appears only while no page has loaded yet. After a
                                    // successful load, a failed reload is reported by
                                    // handleMessage alone.
                                    if (page == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result gets the same page check for the error view and always shows a
                    // loading_fail toast.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(StaffPayActivity.this, result, R.string.loading_fail));
                }
                // Reached from every branch, so the pull animation and the loading indicator
                // always end, whatever the result.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button shows loading and restarts from page 0, which also clears rows if
            // that load comes back empty.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPage(0);
                    }
                });
            }
        });
        loadInnerPreReceiptListAsyncTask.execute();
    }

    /**
     * Picks the sort from the button's id and checked state: checked gives descending with the
     * down arrow, unchecked gives ascending with the up arrow. Example: money button unchecked
     * gives innerPreReceiptMoneyAscOrders and arrow_asc. It then switches off a different,
     * previously selected button and reloads page 0.
     */
    private void applyOrderButton(OrderButton orderButton) {
        //默认降序
        int drawable = R.mipmap.arrow_desc;

        if (orderButton.isChecked()) {
            switch (orderButton.getId()) {
                case R.id.ob_money:
                    orderFields = LoadInnerPreReceiptListAsyncTask.innerPreReceiptMoneyDescOrders;
                    break;
                case R.id.ob_proposer_time:
                    orderFields = LoadInnerPreReceiptListAsyncTask.innerPreReceiptDateDescOrders;
                    break;
            }
        } else {
            drawable = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_money:
                    orderFields = LoadInnerPreReceiptListAsyncTask.innerPreReceiptMoneyAscOrders;
                    break;
                case R.id.ob_proposer_time:
                    orderFields = LoadInnerPreReceiptListAsyncTask.innerPreReceiptDateAscOrders;
                    break;
            }
        }
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(drawable);
        selectedOrderButton = orderButton;
        showLoading();
        //重新加载列表
        loadPage(0);
    }

    private void initClick() {
        // All five views route to onClick below; the two order buttons reach applyOrderButton
        // through its default branch.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_proposer_time, this);
        setViewClickListener(R.id.ob_money, this);
    }

    @Override
    public void onClick(View v) {
        // Editing is cancelled before any action so the keyboard and edit state do not stay over
        // the next screen or panel.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_add:
                // Opens the editor with type 1 under request code 1; a RESULT_OK return reloads
                // page 0.
                bundle.putInt("type", 1);
                startActivityForResult(EditStaffPayActivity.class, bundle, 1);
                break;
            case R.id.ob_screen:
                screenManager.show(LoadInnerPreReceiptFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // No reload when the panel returns nothing or the same parameters as
                        // mParams, so reopening and closing it costs no request.
                        if (result == null || screenManager.compare(result.getParams(), mParams)) {
                            return;
                        }
                        mParams = result.getParams();
                        showLoading();
                        loadPage(0);
                    }
                });
                break;
            case R.id.ob_order:
                // Created once, with the order layout, the list and this button, and reused so
                // each later tap only toggles the panel.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // Of the registered ids, only the applied-time and money buttons reach this
                // branch.
                if (v instanceof OrderButton) {
                    applyOrderButton((OrderButton) v);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from adding a pay and 2 from its details. Both reload the first
        // page, and only when the child reports RESULT_OK.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            showLoading();
            loadPage(0);
        }
    }
}
