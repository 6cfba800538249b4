/*
 * Shows one supplier's purchase list, taking the supplier id and name from the "id" and "name"
 * intent extras. Requests pass through loadingData, which runs LoadPurchaseListAsyncTask with the
 * supplier id, keyword and filter parameters. Its callback either replaces the adapter contents
 * (page 0) or appends to them, and advances currentPage. Searching, filtering, pull-down and retry
 * reload page 0, while pull-up and reaching the last row request currentPage. Swipe-menu actions
 * launch approve, delete or confirm tasks and then reload page 0, with currentPage, loadingPage,
 * mKeyword and mParams shared across all of these paths.
 */
package ue.ykx.supplier;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.ApprovePurchaseAsyncTask;
import ue.core.biz.asynctask.ConfirmPurchaseAsyncTask;
import ue.core.biz.asynctask.DeletePurchaseAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseListAsyncTask;
import ue.core.biz.asynctask.result.LoadPurchaseListAsyncTaskResult;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent with every list request, so each page is limited to this supplier.
     */
    private String supplierId;
    private String supplierName;
    /**
     * Index of the next page to append. It is 1 after a page-0 load and grows by one after each
     * appended page. It starts at 0, so a pull-up before the first load completes asks for page 0
     * and replaces the list.
     */
    private int currentPage;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<PurchaseVo> adapter;
    private TextView entryNumText;
    /**
     * Null until a keyword is typed; it is sent with every request, so later pages keep matching
     * the same search.
     */
    private String mKeyword;
    /**
     * Null until the filter screen returns parameters; onClick compares new values against this to
     * skip reloads when nothing changed.
     */
    private FieldFilterParameter[] mParams;
    private ScreenManager screenManager;

    /**
     * Order matters: initAdapter must run before initListView, which hands the adapter to the
     * list. The list must exist before initEditText builds EditStatusManager and before
     * LoadErrorViewManager is created.
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        setTitle(R.string.purchase_list, supplierName);
        showBackKey();
        goneOrder();
        initEntryNumText();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initEntryNumText() {
        entryNumText = (TextView) findViewById(R.id.txt_entry_num);
    }

    private void initEditText() {
        EditText keywordEt = (EditText) findViewById(R.id.et_find);
        // Every keyword change reloads from page 0, replacing the rows instead of appending to
        // them.
        keywordEt.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });
        keywordEt.setOnFocusChangeListener(new YkxFocusChangeListener());
        // onClick and the row click listener both call cancelEdit on this, so they rely on
        // initEditText having run.
        editStatusManager = new EditStatusManager(this,keywordEt,listView);
    }

    private void initClick() {
        // Both views route to this activity's onClick.
        setViewClickListener(R.id.ob_screen,this);
        setViewClickListener(R.id.tv_email,this);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_purchases);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which requests the next page,
        // through refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Does the same as a pull-up. If both fire for one page, the loadingPage check in
        // loadingData drops the second request.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(currentPage);
            }
        });
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<PurchaseVo>(this,
                R.layout.item_purchase) {
            @Override
            public void convert(int position, ViewHolder viewHolder, PurchaseVo item) {
                // Null items leave the recycled row views unchanged.
                if(item!=null){
                    viewHolder.setText(R.id.txt_no, Utils.addTag(PurchaseActivity.this, item));
                    viewHolder.setText(R.id.txt_status, Utils.getPurchaseStatus(PurchaseActivity.this, item.getStatus()));
                    viewHolder.setDate(R.id.txt_purchase_date, item.getPurchaseDate());
                    viewHolder.setDate(R.id.txt_in_date, item.getInDate());
                    viewHolder.setText(R.id.txt_total, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalQty()));
                    viewHolder.setText(R.id.txt_amount, item.getTotalMoney());
                    viewHolder.setText(R.id.txt_payment, item.getPaidMoney());
                    viewHolder.setText(R.id.txt_operator,item.getOperatorName());
                    viewHolder.setPadding(12, getCount());
                }
            }
        };
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> listPullToRefreshBase) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> listPullToRefreshBase) {
            loadingData(currentPage);
        }
    };

    /**
     * Page 0 replaces the list, and any other page appends to it. A later-page request is dropped
     * while a request for that same page is in flight. Page 0 is never blocked, so refresh, search
     * and filter always go through. Example: with page 3 pending, a second loadingData(3) returns
     * at once.
     */
    private void loadingData(final int page){
        if (page != 0 && page == loadingPage) {
            return;
        }
        // Set for page 0 as well, but the guard above ignores 0, so this never blocks a reload.
        loadingPage = page;
        // Keyword and filter are read now, so a request in flight keeps the values it started
        // with.
        LoadPurchaseListAsyncTask loadPurchaseListAsyncTask = new LoadPurchaseListAsyncTask(this,page,supplierId,mKeyword,mParams, LoadPurchaseListAsyncTask.createDateDescOrders);
        loadPurchaseListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPurchaseListAsyncTaskResult, PurchaseVo>(this,page){
            @Override
            public void callback(List<PurchaseVo> results, int loadedPage) {
                // Clears the marker only if it still names this request's page, so an older reply
                // cannot erase the marker of a newer request.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                // Example: a page-0 reply sets the items and currentPage to 1. The next appended
                // reply adds its rows and moves currentPage to 2, whatever the number of rows
                // returned.
                if(page == 0){
                    adapter.notifyDataSetChanged(results);
                    currentPage = 1;
                }else{
                    adapter.addItems(results);
                    currentPage++;
                }
                refreshStatusBar();
                listView.onRefreshComplete();
                // The error view is hidden only by a non-empty result; an empty reply leaves a
                // shown error view in place.
                if (CollectionUtils.isNotEmpty(results)) {
                    loadErrorViewManager.hide();
                }
                // Pairs with the showLoading calls in onCreate, retry, filter and swipe-menu
                // clicks.
                dismissLoading();
            }
            @Override
            public void loadError(String errorMsg) {
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadPurchaseListAsyncTask.execute();
    }

    private void refreshStatusBar() {
        // Counts rows loaded into the adapter so far, not a total reported by the server.
        entryNumText.setText("" + adapter.getCount());
    }

    @Override
    public void onClick(View view) {
        // Any open keyword editing is cancelled before the click is handled.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.ob_screen:
                screenManager.show(LoadPurchaseFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // A null result or one with equal parameters, as judged by
                        // screenManager.compare, leaves the list and mParams untouched. Otherwise
                        // the new parameters are stored first, so the page-0 request uses them.
                        if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds each row's swipe buttons from its status. Created gets approve at index 0 and delete
     * at index 1, approved gets confirm at index 0, and other statuses get none. These indices
     * must match the switch in onMenuItemClickListener.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu,int position) {
            PurchaseVo purchaseVo = (PurchaseVo) adapter.getItem(position);
            if (purchaseVo != null) {
                if (purchaseVo.getStatus().equals(Purchase.Status.created)) {
                    SwipeMenuItem reviewItem = new SwipeMenuItem(
                            getContext().getApplicationContext());
                    // 88 dp converted to pixels for the button width.
                    reviewItem.setWidth(ScreenInfo.dpCpx(88));
                    reviewItem.setTitle(R.string.approve);
                    reviewItem.setTitleSize(16);
                    reviewItem.setTitleColor(Color.WHITE);
                    reviewItem.setBackground(R.color.main_color);
                    menu.addMenuItem(reviewItem);
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getContext().getApplicationContext());
                    deleteItem.setWidth(ScreenInfo.dpCpx(88));
                    deleteItem.setTitleSize(16);
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setTitle(R.string.delete);
                    deleteItem.setBackground(R.color.delete_back);
                    menu.addMenuItem(deleteItem);
                } else if (purchaseVo.getStatus().equals(
                        Purchase.Status.approved)) {
                    SwipeMenuItem goInItem = new SwipeMenuItem(
                            getContext().getApplicationContext());
                    goInItem.setWidth(ScreenInfo.dpCpx(88));
                    goInItem.setTitle(R.string.positive);
                    goInItem.setTitleSize(16);
                    goInItem.setTitleColor(Color.WHITE);
                    goInItem.setBackground(R.color.main_color);
                    menu.addMenuItem(goInItem);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            editStatusManager.cancelEdit();
            // The details screen receives the purchase id under the "id" key and is started for a
            // result.
            Bundle _bundle = new Bundle();
            _bundle.putString("id", ((PurchaseVo) adapter.getItem(position)).getId());
            startActivityForResult(PurchaseDetailsActivity.class, _bundle);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            showLoading();
            PurchaseVo purchaseVo = (PurchaseVo) adapter.getItem(position);
            if (purchaseVo != null) {
                Bundle _bundle = new Bundle();
                _bundle.putInt("type", 125);
                if (purchaseVo.getStatus().equals(Purchase.Status.created)) {
                    switch (index) {
                        case 0:
                            showLoading();
                            // The approve task is only launched here; the page-0 reload starts
                            // right after it, not from the task's callback.
                            approvePurchase(purchaseVo.getId());
                            loadingData(0);
                            break;
                        case 1:
                            showLoading();
                            // Same pattern as approve: the delete task is launched and the page-0
                            // reload follows immediately.
                            deletePurchase(purchaseVo.getId());
                            loadingData(0);
                            break;
                    }
                } else if (purchaseVo.getStatus().equals(
                        Purchase.Status.approved)) {
                    switch (index) {
                        case 0:
                            showLoading();
                            // Approved rows have one button, so only index 0 leads to the confirm
                            // task.
                            confirmPurchase(purchaseVo.getId());
                            loadingData(0);
                            break;
                    }
                }
            }
            // In SwipeMenuListView, returning false closes the opened menu.
            return false;
        }
    };

    /**
     * Reports the approve outcome. SUCCESS shows a fixed toast, and ERROR_ONHAND_NUM shows the
     * result's message or a fallback string. Other statuses go to AsyncTaskUtils.handleMessage. On
     * a null result nothing is shown and dismissLoading is not reached.
     */
    private void approvePurchase(String id) {
        ApprovePurchaseAsyncTask mApprovePurchaseAsyncTask = new ApprovePurchaseAsyncTask(this, id);
        mApprovePurchaseAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.approved_success);
                            break;
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.toast_approved_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplication(), result, 5);
                    }
                    dismissLoading();
                }
            }
        });
        mApprovePurchaseAsyncTask.execute();
    }

    /**
     * Same handling as approvePurchase for the confirm task, with its own success and fallback
     * strings; a null result again skips dismissLoading.
     */
    private void confirmPurchase(String id) {
        ConfirmPurchaseAsyncTask confirmPurchaseAsyncTask = new ConfirmPurchaseAsyncTask(this, id);
        confirmPurchaseAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.confirm_success);
                            break;
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.db_error_confirm_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplication(), result, 5);
                    }
                    dismissLoading();
                }
            }
        });
        confirmPurchaseAsyncTask.execute();
    }

    /**
     * SUCCESS uses a short toast with the result's message, or delete_success as fallback; the
     * other branches match approvePurchase.
     */
    private void deletePurchase(String id) {
        DeletePurchaseAsyncTask deletePurchaseAsyncTask = new DeletePurchaseAsyncTask(this, id);
        deletePurchaseAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), result, R.string.delete_success));
                            break;
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.toast_delete_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getContext(), result, 5);
                    }
                    dismissLoading();
                }
            }
        });
        deletePurchaseAsyncTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        supplierId = getIntent().getStringExtra("id");
        supplierName = getIntent().getStringExtra("name");
        initView();
        loadingData(0);
        showLoading();
    }
}
