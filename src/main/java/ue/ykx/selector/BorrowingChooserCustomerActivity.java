/*
 * Lists customers in a searchable pull-to-refresh list and returns the tapped customer's name and
 * id to the caller with RESULT_OK. Pages come from LoadCustomerListAsyncTask. Page 0 replaces the
 * adapter's content and sets pageIndex to 1, and a later page is appended and advances pageIndex
 * by the returned page count. Pulling down, a new search keyword, a retry after an error and a
 * result with request 3 and result 4 all reload page 0. Pulling up or reaching the last item
 * requests pageIndex, and loadingPage drops a repeat request for a later page that is still
 * loading.
 */
package ue.ykx.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;

public class BorrowingChooserCustomerActivity extends BaseActivity {
    private CommonAdapter<Customer> adapter;
    private EditStatusManager editStatusManager;
    /**
     * Next page to request; it starts at 0, so a pull-up before the first response asks for page 0
     * again.
     */
    private int pageIndex;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    private String mKeyword;
    private LinearLayout layoutBorrowing;
    private View layoutOrder;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();

            Intent intent = new Intent();
            Customer customer = (Customer) adapter.getItem(position);
            // The caller reads the choice back from the "name" and "id" extras.
            intent.putExtra("name", customer.getName());
            intent.putExtra("id", customer.getId());
            setResult(RESULT_OK, intent);
            BorrowingChooserCustomerActivity.this.finish();
        }
    };
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> lv) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> lv) {
            // Both this and the last-item listener request the same pageIndex; the loadingPage
            // check drops the second of two such requests.
            loadingData(pageIndex);
        }
    };


    private void initEditText() {
        EditText et_search = (EditText) findViewById(R.id.et_find);
        et_search.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                // The keyword is kept so that later page requests use the same filter as the page
                // 0 reload.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        et_search.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs listView, which is why initListView runs before initEditText in initView.
        editStatusManager = new EditStatusManager(this, et_search, listView);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_supplier);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    private void initView() {
        findViewById(R.id.ob_order).setVisibility(View.GONE);
        findViewById(R.id.ob_screen).setVisibility(View.GONE);
        setTitle(R.string.title_select_customer);
        showBackKey();
        initAdapter();
        initWindow();
        initListView();
        initEditText();
        initLayoutOrder();
        // Created last, after listView is found, because it is bound to that list.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initWindow() {
        layoutBorrowing = (LinearLayout) findViewById(R.id.relativeLayout_borrowing);
        // The panel is the screen width minus 40 dp wide.
        layoutBorrowing.setLayoutParams(new LinearLayout.LayoutParams(ScreenInfo.getScreenWidth(this) - ScreenInfo.dpCpx(40), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initLayoutOrder() {
        layoutOrder = findViewById(R.id.layout_order);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<Customer>(this, R.layout.item_supplier_borrowing) {
            @Override
            public void convert(int position, ViewHolder holder, Customer customer) {
                holder.setText(R.id.txt_supplier_name, customer.getName());
                holder.setText(R.id.txt_mobile, customer.getMobile());
                holder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(customer.getDebtBills()));
                holder.setDate(R.id.txt_newly_trading, customer.getLastTradeDate());
                holder.setText(R.id.txt_money, customer.getTradeMoneySum());
                holder.setText(R.id.txt_arrears, customer.getDebtMoney());
                holder.setPadding(12, getCount());
            }
        };
    }

    private void loadingData(final int pageNo) {
        // Page 0 always goes through, so refresh and search are never suppressed; a later page
        // equal to the one in flight returns early. Example: the last-item listener fires twice
        // with pageIndex 2, and the second call returns here.
        if (pageNo != 0 && pageNo == loadingPage) {
            return;
        }
        // A page 0 request overwrites a later page still in flight, so that page can be requested
        // again.
        loadingPage = pageNo;
        boolean isIn = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);
        LoadCustomerListAsyncTask asyncTask = new LoadCustomerListAsyncTask(this, pageNo, mKeyword, Boolean.valueOf(isIn), null, null);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(this, pageNo) {
            @Override
            public void callback(List<Customer> items, int pageCount) {
                // Cleared only if no newer request has replaced it meanwhile.
                if (loadingPage == pageNo) {
                    loadingPage = -1;
                }
                if (pageNo == 0) {
                    adapter.notifyDataSetChanged(items);
                    // Example: page 0 sets pageIndex to 1; a pull-up then requests page 1, and a
                    // pageCount of 1 moves pageIndex to 2.
                    pageIndex = 1;
                } else {
                    adapter.addItems(items);
                    pageIndex += pageCount;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when items arrive; an empty page leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(items)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String msg) {
                // The retry action shows the spinner and reloads page 0 whichever page failed.
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result code leaves the list as it is.
        if (requestCode == 3 && resultCode == 4) {
            showLoading();
            loadingData(0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_chooser);
        initView();
        // The first load uses mKeyword while it is still null, before any search text is entered.
        loadingData(0);
        showLoading();
    }

}
