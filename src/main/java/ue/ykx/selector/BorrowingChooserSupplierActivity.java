/*
 * Shows a searchable, paged list of suppliers and hands the tapped supplier's name and id back to
 * the caller as the activity result. onCreate registers a receiver for supplier add and update
 * broadcasts, builds the adapter and list, then requests page 0. loadingData starts a
 * LoadSupplierListAsyncTask whose callback either replaces the rows (page 0) or appends them
 * (later pages). Pull-down, pull-up, the last row becoming visible, and search input all route
 * through loadingData and share currentPage and loadingPage. The receiver is unregistered in
 * onDestroy.
 */
package ue.ykx.selector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadSupplierListAsyncTask;
import ue.core.bas.asynctask.result.LoadSupplierListAsyncTaskResult;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 借货选择供应商
 */
public class BorrowingChooserSupplierActivity extends BaseActivity {
    /**
     * List runs in BOTH mode: pulling down reloads page 0, while pulling up or reaching the last
     * row requests currentPage.
     */
    private PullToRefreshSwipeMenuListView supplierListView;
    private CommonAdapter<SupplierVo> supplierAdapter;
    private LinearLayout borrowingLayout;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;

    private View orderLayout;
    /**
     * Next page index to request. It is reset to 1 after a page-0 load and advanced by the curPage
     * value reported after each appended load. For example, a reported curPage of 1 moves it from
     * 1 to 2.
     */
    private int currentPage;
    /**
     * Page of the later-page request still running, or -1.
     */
    private int loadingPage = -1;
    /**
     * Latest search text, sent with every load request; a new keyword always restarts from page 0.
     */
    private String mKeyword;
    private FieldFilterParameter[] mParams;
    private FieldOrder[] orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_chooser);
        initBroadcast();
        initView();
        // The task runs asynchronously, so the indicator shown here is hidden later by
        // dismissLoading in the load callback.
        loadingData(0);
        showLoading();
    }

    private void initBroadcast() {
        // Listens for both the add and update supplier actions; onDestroy must unregister the same
        // receiver object.
        BroadcastManager.registerReceiver(supplierReceiver, "ue.ykx.broadcast.add.supplier", "ue.ykx.broadcast.update.supplier");
    }

    private void initView() {
        findViewById(R.id.ob_order).setVisibility(View.GONE);
        findViewById(R.id.ob_screen).setVisibility(View.GONE);
        setTitle(R.string.supplier);
        showBackKey();
        // Order matters: the adapter must exist before initListView attaches it, and the list view
        // must exist before initEditText and LoadErrorViewManager receive it.
        initAdapter();
        initWindow();
        initListView();
        initEditText();
        initOrderLayout();
        loadErrorViewManager = new LoadErrorViewManager(this, supplierListView);
    }

    private void initWindow() {
        borrowingLayout = (LinearLayout) findViewById(R.id.relativeLayout_borrowing);
        // Width is the screen width minus 40 dp in pixels. If dpCpx(40) yields 120 on a 1080-pixel
        // screen, the layout is 960 pixels wide.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ScreenInfo.getScreenWidth(this) - ScreenInfo.dpCpx(40), LinearLayout.LayoutParams.WRAP_CONTENT);
        borrowingLayout.setLayoutParams(linearParams);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private BroadcastReceiver supplierReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new supplier is inserted as the first row and the list scrolls to it; a broadcast
            // without the serializable extra is ignored.
            if ("ue.ykx.broadcast.add.supplier".equals(intent.getAction())) {
                SupplierVo supplierVo = (SupplierVo) intent.getSerializableExtra("serializable");
                if (supplierVo != null) {
                    supplierAdapter.addItem(0, supplierVo);
                    supplierListView.setSelection(0);
                }
            } else if ("ue.ykx.broadcast.update.supplier".equals(intent.getAction())) {
                SupplierVo supplierVo = (SupplierVo) intent.getSerializableExtra("serializable");
                if (supplierVo != null) {
                    // Scans the loaded rows for a matching id and replaces the first match at the
                    // same index, so its position is kept. If the supplier is not loaded, the
                    // update is dropped.
                    for (int i = 0; i < supplierAdapter.getCount(); i++) {
                        SupplierVo supplier = supplierAdapter.getItem(i);
                        if (supplier != null) {
                            if (supplier.getId().equals(supplierVo.getId())) {
                                supplierAdapter.removeItem(i);
                                supplierAdapter.addItem(i, supplierVo);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ends the search box's edit state before returning; the result carries the row's name
            // and id with RESULT_OK.
            editStatusManager.cancelEdit();
            Intent intent = new Intent();
            SupplierVo supplierVo = supplierAdapter.getItem(position);
            intent.putExtra("name", supplierVo.getName());
            intent.putExtra("id", supplierVo.getId());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // May repeat a page already being fetched; loadingData drops such duplicates.
            loadingData(currentPage);
        }
    };

    private void initEditText() {
        EditText etFind = (EditText) findViewById(R.id.et_find);
        etFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                // Each keyword change reloads page 0, so search results replace the rows rather
                // than append to them.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, etFind, supplierListView);
    }

    private void initListView() {
        supplierListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_supplier);
        supplierListView.setAdapter(supplierAdapter);
        supplierListView.setMode(PullToRefreshBase.Mode.BOTH);
        supplierListView.setShowBackTop(true);
        supplierListView.setOnItemClickListener(itemClickListener);
        supplierListView.setOnRefreshListener(refreshListener);
        supplierListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Can fire several times while the last row stays visible; the loadingPage guard
                // keeps this to one request per page.
                loadingData(currentPage);
            }
        });
    }

    private void initAdapter() {
        supplierAdapter = new CommonAdapter<SupplierVo>(this, R.layout.item_supplier_borrowing) {
            @Override
            public void convert(int position, ViewHolder holder, SupplierVo supplierVo) {
                holder.setText(R.id.txt_supplier_name, supplierVo.getName());
                holder.setText(R.id.txt_mobile, supplierVo.getMobile());
                holder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(supplierVo.getDebtBills()));
                holder.setDate(R.id.txt_newly_trading, supplierVo.getLastTradeDate());
                holder.setText(R.id.txt_money, supplierVo.getTradeMoneySum());
                holder.setText(R.id.txt_arrears, supplierVo.getDebtMoney());
                holder.setPadding(12, getCount());
            }
        };
    }

    private void loadingData(final int page) {
        // Drops a later-page request equal to the one still running, so duplicate pages are not
        // appended. Page 0 requests are never dropped, so refresh and search always go through.
        // Example: with currentPage 2 and loadingPage 2, a second trigger returns here.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        LoadSupplierListAsyncTask supplierListAsyncTask = new LoadSupplierListAsyncTask(this, page, mKeyword, mParams, orders);
        supplierListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadSupplierListAsyncTaskResult, SupplierVo>(this, page) {
            @Override
            public void callback(List<SupplierVo> supplierVoList, int curPage) {
                // Clears the marker only if no newer request has replaced it. Example: page 2 is
                // in flight and then page 0 sets loadingPage to 0; when page 2 returns it leaves 0
                // in place.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                // Page 0 replaces the whole list and restarts paging at 1; other pages append
                // their rows.
                if (page == 0) {
                    supplierAdapter.notifyDataSetChanged(supplierVoList);
                    currentPage = 1;
                } else {
                    supplierAdapter.addItems(supplierVoList);
                    currentPage += curPage;
                }
                supplierListView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(supplierVoList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // Retrying from the error view shows the loading indicator and reloads from page
                // 0.
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        supplierListAsyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list from page 0 when a screen started with request code 3 finishes with
        // result code 4.
        if (requestCode == 3 && resultCode == 4) {
            showLoading();
            loadingData(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initBroadcast.
        BroadcastManager.unregisterReceiver(supplierReceiver);
    }
}
