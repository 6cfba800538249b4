/*
 * Shows a paged, pull-to-refresh list of inspection images with search, filter, sort and
 * swipe-to-delete. Every change of keyword, filter params or sort order is stored in a field, and
 * then loadingData(0) reloads from the start. Pull-up and reaching the last row call
 * loadingData(pageIndex) to append the next page. loadingData sends the current keyword, params
 * and sort orders to the list task, and its callback either replaces or appends adapter rows,
 * updates pageIndex and clears loadingPage. A confirmed swipe delete runs a delete task whose
 * callback, CustomerCheckDeleteCallback, reloads the list on success.
 */
package ue.ykx.other.customercheck;

import android.content.DialogInterface;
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

import ue.core.bas.asynctask.DeleteInspectionImageAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListForGoodsAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadInspectionImageListAsyncTaskResult;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 验货图列表的activity
 */
public class CustomerCheckListActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 侧滑选项
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Builds one delete item, 88 dp wide with a title size of 16, for every swiped row
        // whatever its viewType.
        @Override
        public void create(SwipeMenu menu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(CustomerCheckListActivity.this.getContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(16);
            // 白色
            deleteItem.setTitleColor(-1);
            deleteItem.setBackground(R.color.delete_back);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * 加载错误提示
     */
    private LoadErrorViewManager mLoadErrorViewManager;
    /**
     * 适配器
     */
    private CommonAdapter<InspectionImageVo> mCustomerAdapter;
    /**
     * Created in initEditText from the search box and mListView; the row click listener uses it to
     * leave edit mode.
     */
    private EditStatusManager mEditStatusManager;
    /**
     * Created lazily on the first sort-button click and bound to that button.
     */
    private OrderViewAnimation mOrderViewAnimation;
    /**
     * The sort button currently shown as selected; handleOrderButton turns it off when another one
     * is chosen.
     */
    private OrderButton mSelectedOrderButton;
    private ScreenManager mScreenManager;
    private PullToRefreshSwipeMenuListView mListView;

    private View mOrderLayout;
    /**
     * Filter parameters from the screen panel, null until a filter is applied; sent with every
     * list request.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Search keyword, null until text is typed; later page loads reuse it so appended pages match
     * the search.
     */
    private String mKeyword;

    /**
     * 排序
     */
    private FieldOrder[] mGoodsSortOrders = LoadInspectionImageListAsyncTask.shootDateDescOrders;

    /**
     * 页码
     */
    private int pageIndex;
    /**
     * 正在请求的后续页页码，没有则为-1
     */
    private int loadingPage = -1;


    /**
     * 下拉刷新和上拉加载的监听 监听要请求的数据
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        // Pull-down restarts from the first page and shows the loading indicator.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        // Pull-up asks for the page at pageIndex; loadingData drops a repeated request for a page
        // already in flight.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * 初始化view
     */
    private void initView() {
        mScreenManager = new ScreenManager(this);
        setTitle(R.string.customer_check);
        showBackKey();
        initStatusButton();
        initOrderLayout();
        // initAdapter must run before initListView, which attaches mCustomerAdapter, and
        // initListView must run before initEditText and the LoadErrorViewManager, which both take
        // mListView.
        initAdapter();
        initListView();
        initEditText();
        initClick();
        mLoadErrorViewManager = new LoadErrorViewManager(this, mListView);
    }

    private void initOrderLayout() {
        mOrderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Each row shows the customer name, a status text built by Utils.addTag from the whole vo,
        // and the shoot date.
        mCustomerAdapter = new CommonAdapter<InspectionImageVo>(this, R.layout.item_customer_check) {
            @Override
            public void convert(int position, ViewHolder holder, InspectionImageVo inspectionImageVo) {
                holder.setText(R.id.txt_customer, inspectionImageVo.getCustomerName());
                holder.setText(R.id.txt_status, Utils.addTag(CustomerCheckListActivity.this.getContext(), inspectionImageVo));
                holder.setDate(R.id.txt_check_date, inspectionImageVo.getShootDate());
            }
        };
    }


    /**
     * 初始化点击事件
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_status, this);
        setViewClickListener(R.id.ob_customer, this);
        setViewClickListener(R.id.ob_check_date, this);
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_customer_check);
        mListView.setAdapter(mCustomerAdapter);
        // BOTH turns on pull-down refresh and pull-up loading.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        //初始化侧滑选项
        mListView.setMenuCreator(mSwipeMenuCreator);
        mListView.setOnMenuItemClickListener(menuItemClickListener);
        // 设置返回顶部按钮
        mListView.setShowBackTop(true);
        // 设置条目点击事件
        mListView.setOnItemClickListener(itemClickListener);
        // 设置刷新事件
        mListView.setOnRefreshListener(refreshListener);
        // Reaching the last row requests the same page as pull-up; if both fire for one page, the
        // loadingPage check in loadingData keeps it to a single request.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });

    }

    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Asks for confirmation first; the delete only starts from the dialog's click
            // listener.
            DialogUtils.commonDialog(CustomerCheckListActivity.this.getContext(), R.string.delete, R.string.dialog_pending_delete_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is read from the adapter when the dialog is confirmed, and a null
                    // item starts no task.
                    InspectionImageVo vo = mCustomerAdapter.getItem(position);
                    if (vo != null) {
                        DeleteInspectionImageAsyncTask task = new DeleteInspectionImageAsyncTask(getContext(), vo.getId());
                        // On success the callback reloads the list from page 0; otherwise it
                        // passes the result to AsyncTaskUtils or shows a delete-failed toast.
                        task.setAsyncTaskCallback(new CustomerCheckDeleteCallback(CustomerCheckListActivity.this));
                        task.execute();
                    }
                }
            });
            return false;
        }
    };

    /**
     * 设置条目点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Tapping a row only leaves search edit mode; it opens nothing.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 关闭编辑状态
            mEditStatusManager.cancelEdit();
        }
    };

    /**
     * 初始化编辑框
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Each keyword the listener reports replaces mKeyword and reloads from the start.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        mEditStatusManager = new EditStatusManager(this, editText, mListView);
    }


    /**
     * 初始化状态排序按钮
     */
    private void initStatusButton() {
        // The status button starts selected with a descending arrow, while mGoodsSortOrders starts
        // as shoot-date descending.
        OrderButton statusBtn = (OrderButton) findViewById(R.id.ob_status);
        statusBtn.orderSelectOn(R.mipmap.arrow_desc);
        statusBtn.setChecked(true);
        mSelectedOrderButton = statusBtn;
    }

    /**
     * 加载数据
     *
     * @param start
     */
    void loadingData(final int start) {
        // A non-zero start equal to the page already in flight is ignored, so repeated pull-up or
        // last-item events request each page once; start 0 is never filtered, so a reload always
        // runs.
        if (start != 0 && start == loadingPage) {
            return;
        }
        // Recording the page here is what the check above compares against.
        loadingPage = start;
        LoadInspectionImageListAsyncTask goodsAsyncTask = new LoadInspectionImageListAsyncTask(this, start
                , mKeyword, false, mParams, mGoodsSortOrders);
        goodsAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInspectionImageListAsyncTaskResult
                , InspectionImageVo>(CustomerCheckListActivity.this, start) {
            @Override
            public void callback(List<InspectionImageVo> resultList, int resultCount) {
                // Clears the marker only if no newer request has replaced it; for example, a
                // reload started during a page load sets loadingPage to 0, and the older page's
                // callback leaves it alone.
                if (loadingPage == start) {
                    loadingPage = -1;
                }
                // A reload replaces all rows and sets pageIndex to 1; an appended page adds its
                // rows and advances pageIndex by resultCount, for example from 1 to 21 after a
                // 20-row page.
                if (start == 0) {
                    mCustomerAdapter.notifyDataSetChanged(resultList);
                    pageIndex = 1;
                } else {
                    mCustomerAdapter.addItems(resultList);
                    pageIndex += resultCount;
                }
                // Ends the pull animation whichever way the load was started.
                mListView.onRefreshComplete();
                // The error view is hidden only when a list came back; a null list leaves it as it
                // is. The loading dialog is dismissed either way.
                if (resultList != null) {
                    mLoadErrorViewManager.hide();
                }
                CustomerCheckListActivity.this.dismissLoading();
            }
        });
        goodsAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ob_order:
                // 排序
                if (mOrderViewAnimation == null) {
                    // Built once with the first button clicked, then toggled open or closed on
                    // each click.
                    mOrderViewAnimation = new OrderViewAnimation(mOrderLayout, mListView, (OrderButton) v);
                }
                mOrderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // 筛选
                mScreenManager.show(LoadGoodsFieldFilterParameterListForGoodsAsyncTask.class, mParams
                        , new ScreenFragment.ScreenCallback() {

                    @Override
                    public void callback(ScreenResult screenResult) {
                        // Reloads only when the panel returns a result whose params differ from
                        // the current ones according to mScreenManager.compare; a null result or
                        // unchanged params keep the current list.
                        if (screenResult != null && !mScreenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.iv_add:
                break;
            default:
                // The status, customer and check date buttons land here and are handled as sort
                // buttons.
                if (v instanceof OrderButton) {
                    handleOrderButton((OrderButton) v);
                }
                break;
        }
    }

    /**
     * 处理排序按钮
     *
     * @param orderButton
     */
    private void handleOrderButton(OrderButton orderButton) {
        int arrowResourceId;
        // A checked button means descending order and an unchecked one ascending. Only the check
        // date button maps to sort orders; status and customer set them to null, which is passed
        // as is to the list task.
        if (orderButton.isChecked()) {
            arrowResourceId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_status:
                    mGoodsSortOrders = null;
                    break;
                case R.id.ob_customer:
                    mGoodsSortOrders = null;
                    break;
                case R.id.ob_check_date:
                    mGoodsSortOrders = LoadInspectionImageListAsyncTask.shootDateDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            arrowResourceId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_status:
                    mGoodsSortOrders = null;
                    break;
                case R.id.ob_customer:
                    mGoodsSortOrders = null;
                    break;
                case R.id.ob_check_date:
                    mGoodsSortOrders = LoadInspectionImageListAsyncTask.shootDateAscOrders;
                    break;
                default:
                    break;
            }
        }

        // Turns off the arrow on the previously selected button before marking this one, so only
        // one sort button shows as selected.
        if (mSelectedOrderButton != null && !mSelectedOrderButton.equals(orderButton)) {
            mSelectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(arrowResourceId);
        mSelectedOrderButton = orderButton;
        // 加载数据
        loadingData(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, whose findViewById calls need the layout.
        super.onCreate(savedInstanceState);
        // 设置布局文件
        setContentView(R.layout.activity_customer_check);
        initView();
        // The first page loads with the loading indicator shown; the list callback dismisses it.
        showLoading();
        loadingData(0);
    }
}
