/*
 * Shows a paged list of time promotions that can be searched by keyword, filtered and sorted by
 * end date, and opens a detail screen for the tapped row. onCreate builds the views and then calls
 * loadingData(0) to fetch the first page. Keyword changes, filter results, sort toggles, pull-down
 * and error retry all reload page 0, while pull-up and reaching the last row request pageIndex.
 * mKeyword, mParams and orders are shared state that every request reads. The callback replaces
 * the rows for page 0 or appends them for later pages, then moves pageIndex forward.
 */
package ue.ykx.other.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadTimePromotionFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadTimePromotionListAsyncTask;
import ue.core.bas.asynctask.result.LoadTimePromotionListAsyncTaskResult;
import ue.core.bas.entity.TimePromotion;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 促销活动
 */
public class PromotionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 排序
     */
    private FieldOrder[] orders;
    /**
     * 筛选参数
     */
    private FieldFilterParameter[] mParams;
    /**
     * 关键字
     */
    private String mKeyword;

    /**
     * Next page to request: set to 1 after a page-0 load and raised by one after each appended
     * page, so it stays 0 until the first response arrives.
     */
    private int pageIndex;
    /**
     * Page of the later-page request still running, or -1.
     */
    private int loadingPage = -1;
    /**
     * Shows the filter screen and compares filter arrays so that an unchanged filter does not
     * trigger a reload.
     */
    private ScreenManager screenManager;

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<TimePromotion> adapter;
    private OrderViewAnimation orderViewAnimation;
    private View orderLayout;
    private EditStatusManager editStatusManager;
    /**
     * 异常信息操作类
     */
    private LoadErrorViewManager loadErrorViewManager;

    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_end_time, this);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // initView runs initListView before this method, so listView is already set when the edit
        // manager receives it.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_promotions);
        // initView calls initAdapter first, so the adapter passed here is never null.
        listView.setAdapter(adapter);
        // BOTH enables both gestures: pull-down reloads from page 0 and pull-up appends the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This can fire repeatedly while the same page is still loading; the loadingPage
                // check in loadingData drops those repeats.
                loadingData(pageIndex);
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            TimePromotion promotion = adapter.getItem(position);

            Bundle bundle = new Bundle();
            // A null row still opens the detail screen, but without an "id" extra, so the detail
            // request gets a null id.
            if (promotion != null) {
                bundle.putString("id", promotion.getId());
            }
            startActivityForResult(PromotionDetailsActivity.class, bundle);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            //加载数据
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            //加载数据
            loadingData(pageIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        // Views, adapter and error manager must exist before loading, because the asynchronous
        // callback uses all three.
        initView();
        showLoading();
        loadingData(0);
    }

    /**
     * 加载组件和设置监听事件
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        setTitle(R.string.no_sales);
        showBackKey();
        findOrderLayout();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        // Sets orders before onCreate's first loadingData, so the first request is sorted by end
        // date descending.
        initDefaultOrder();

        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void findOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    @SuppressWarnings("unchecked")
    private void initAdapter() {
        adapter = new CommonAdapter<TimePromotion>(this, R.layout.item_promotion) {
            // Any type other than the two listed gives an empty label.
            private String typeName(TimePromotion.Type type) {
                String name = "";
                switch (type) {
                    case customer:
                        name = getString(R.string.customer);
                        break;
                    case customerCategory:
                        name = getString(R.string.customer_category);
                        break;
                }
                return name;
            }

            private String dateRange(Date beginDate, Date endDate) {
                return DateFormatUtils.format(beginDate) + getString(R.string.to) + DateFormatUtils.format(endDate);
            }

            @Override
            public void convert(int position, ViewHolder holder, TimePromotion item) {
                if (item != null) {
                    holder.setText(R.id.txt_name, item.getName());
                    holder.setText(R.id.txt_category, typeName(item.getType()));
                    holder.setText(R.id.txt_time, dateRange(item.getBeginDate(), item.getEndDate()));
                    holder.setText(R.id.txt_remarks, item.getRemark());
                    // A null enable flag is shown as inactive.
                    if (item.getEnable() != null && item.getEnable()) {
                        holder.setText(R.id.txt_status, "【" + getString(R.string.promotion_enable) + "】");
                        holder.setTextColor(R.id.txt_status, getColorValue(R.color.main_color));
                    } else {
                        holder.setText(R.id.txt_status, "【" + getString(R.string.promotion_inactive) + "】");
                        holder.setTextColor(R.id.txt_status, getColorValue(R.color.num_text));
                    }
                    holder.setPadding(12, getCount());
                }
            }
        };
    }

    /**
     * 初始化默认排序方式
     */
    private void initDefaultOrder() {
        // The default sort, which matches the descending arrow and checked state set just below.
        orders = LoadTimePromotionListAsyncTask.endDateDescOrders;

        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_end_time);

        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
    }

    /**
     * Starts one asynchronous list request built from the current keyword, filters and sort order,
     * and records the page in loadingPage.
     */
    private void loadingData(final int page) {
        // Page 0 is never skipped, so refresh actions always run. A later page equal to the one in
        // flight is dropped: if the last-row event fires twice with pageIndex 3, the second call
        // returns because loadingPage is already 3.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        LoadTimePromotionListAsyncTask asyncTask = new LoadTimePromotionListAsyncTask(this, page
                , mKeyword, mParams, orders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadTimePromotionListAsyncTaskResult, TimePromotion>(this, page) {
            @Override
            public void callback(List<TimePromotion> promotions, int status) {
                // Clears the marker only if it still belongs to this request. If page 2 is in
                // flight and a page-0 refresh then sets loadingPage to 0, the late page-2 callback
                // leaves it at 0.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                //如果page为0表示重新刷新数据，否则表示把数据加在数据后面
                if (page == 0) {
                    adapter.notifyDataSetChanged(promotions);
                    // The next pull-up therefore asks for page 1.
                    pageIndex = 1;
                } else {
                    adapter.addItems(promotions);
                    // After pages 0 and 1 have loaded, pageIndex is 2.
                    pageIndex += 1;
                }
                listView.onRefreshComplete();
                // An empty result leaves any error view that is showing in place.
                if (CollectionUtils.isNotEmpty(promotions)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String loadError) {
                loadErrorViewManager.show(loadError, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry reloads from page 0 behind the loading indicator.
                        loadingData(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Every button tap first cancels search-box editing.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen:
                screenManager.show(LoadTimePromotionFieldFilterParameterListAsyncTask.class, mParams
                    , new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            // A reload happens only when the returned filters differ from the ones
                            // in use.
                            if (!screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();
                                showLoading();
                                //加载数据
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
            case R.id.ob_order:
                if (orderViewAnimation == null) {
                    // Created on the first tap because it needs the tapped OrderButton.
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_end_time:
                OrderButton orderButton = (OrderButton) v;
                // The button's checked state when the click arrives picks the direction: checked
                // gives descending, unchecked gives ascending. Either way the list reloads from
                // page 0.
                if (orderButton.isChecked()) {
                    orderButton.orderSelectOn(R.mipmap.arrow_desc);
                    orders = LoadTimePromotionListAsyncTask.endDateDescOrders;
                } else {
                    orderButton.orderSelectOn(R.mipmap.arrow_asc);
                    orders = LoadTimePromotionListAsyncTask.endDateAscOrders;
                }
                showLoading();
                loadingData(0);
                break;
        }
    }
}
