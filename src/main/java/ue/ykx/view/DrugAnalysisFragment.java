/*
 * Shows a paged, pull-to-refresh list of report rows, each with a goods name, days without an
 * order, the last order's date, customer, quantity and money, and stock counts. Brand, category
 * and goods id arrive through EventBus events and are turned into query filters by setmParame, and
 * every filter change reloads from page 0. Pull-down reloads page 0, while pull-up or reaching the
 * last item appends the page held in pageIndex. The filters, orders, pageIndex and loadingPage
 * fields are shared between the trigger paths and the async task callback, and they keep page
 * numbers in step.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCategoryAnalyseUnsalableReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalyseUnsalableReportAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MyEvent;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

public class DrugAnalysisFragment extends BaseActivity.BaseFragment{

    private PullToRefreshSwipeMenuListView listView;

    private CommonAdapter<CategoryAnalyseUnsalableVo> adapter;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Next page to request once the first page has loaded. It is set to 1 after page 0 succeeds
     * and incremented after each non-empty later page, so after pages 0 and 1 it is 2.
     */
    private int pageIndex = 0;

    /** Page of the later-page request still running, or -1. */
    private int loadingPage = -1;

    private List<CategoryAnalyseUnsalableVo> unsalableVos;

    /**
     * Filters sent with every request, including retries. A null value means no filter, which is
     * what the first load in initViews uses.
     */
    private FieldFilter[] filters;

    public String brandName;

    private String categoryName;

    private String goodsId;

    private ScreenManager screenManager;

    /**
     * Sort order passed with every request, taken from the task class's static field.
     */
    private FieldOrder[] orders = LoadCategoryAnalyseUnsalableReportAsyncTask.noOrderDaysDescOrders;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Pull-down always restarts at page 0, and pull-up asks for pageIndex, the same page that
     * reaching the last item requests.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadData(pageIndex);
        }
    };

    /**
     * Page 0 falls back to the no-data text and later pages to no-more-data, unless the result
     * supplies its own message.
     */
    private void showEmptyToast(AsyncTaskResult asyncTaskResult, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.no_more_data));
        }
    }

    private void initViews(View view) {

        screenManager = new ScreenManager(getActivity());
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_drug_analysis_report);

        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);

        // All three values are null here, so setmParame takes its no-filter branch and starts the
        // first unfiltered load.
        setmParame(null, null, null);

        initAdapter();
        initListView();
    }

    /**
     * Page 0 always goes through, so a refresh or filter change is never blocked. A later page
     * already in flight is skipped: if the last item fires twice while page 2 loads, loadingPage
     * is 2 and the second call returns.
     */
    private void loadData(final int page) {
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;

        LoadCategoryAnalyseUnsalableReportAsyncTask asyncTask = new LoadCategoryAnalyseUnsalableReportAsyncTask(getApplication(), page, null, filters, orders);

        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalyseUnsalableReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalyseUnsalableReportAsyncTaskResult result) {
                // The callback can arrive after the fragment is detached, and returning here keeps
                // it away from views and getApplication.
                if (!isAdded()) {
                    return;
                }
                // The marker is cleared only if no newer request has replaced it. Otherwise, a
                // page-0 reply arriving after page 3 started would reopen page 3 to duplicate
                // requests.
                if (loadingPage == page) {
                    loadingPage = -1;
                }

                if (result != null) {

                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            unsalableVos = result.getCategoryAnalyseUnsalableVos();
                            // An empty later page leaves pageIndex as it is, so the next scroll
                            // asks for the same page again. An empty page 0 clears the list.
                            if (CollectionUtils.isEmpty(unsalableVos)) {
                                showEmptyToast(result, page);
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                // Page 0 replaces the adapter contents and later pages append,
                                // which matches the pageIndex bookkeeping.
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(unsalableVos);
                                    pageIndex = 1;
                                } else {
                                    adapter.addItems(unsalableVos);
                                    pageIndex += 1;
                                }
                            }
                            if (CollectionUtils.isNotEmpty(unsalableVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Failures on later pages go only through handleMessage. Only page 0
                            // swaps the list for the error view, since earlier rows are still
                            // worth showing.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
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
                // A null result has no status, so a generic failure toast is all that can be
                // shown.
                ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
            }
                // Runs for every outcome of an attached fragment, so the refresh indicator and
                // loading dialog always close.
                listView.onRefreshComplete();
                dismissLoading();
        }

            // The retry reloads from page 0 with whatever filters are current when it is clicked.
            public void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    public void onClick(View v) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    private void initListView() {
        // BOTH enables pull-down to refresh and pull-up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadData(pageIndex);
            }
        });
    }

    private void initAdapter() {

        // Rows are bound from CategoryAnalyseUnsalableVo in the item_drug_analysis layout.
        adapter = new CommonAdapter<CategoryAnalyseUnsalableVo>(getApplication(), R.layout.item_drug_analysis) {

            @Override
            public void convert(int position, ViewHolder viewHolder, final CategoryAnalyseUnsalableVo vo) {

                viewHolder.setText(R.id.txt_drug_name, vo.getName());
                viewHolder.setText(R.id.txt_drug_analysis_date, NumberFormatUtils.formatToInteger(vo.getNoOrderDays()));
                // A missing order date shows an empty text, so a recycled row does not keep the
                // previous row's date.
                if (vo.getOrderDate() != null) {
                    viewHolder.setText(R.id.txt_recently_order_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getOrderDate()));
                } else {
                    viewHolder.setText(R.id.txt_recently_order_date, "");
                }
                viewHolder.setText(R.id.txt_recent_order_customer, vo.getCustomerName());
                // The quantity gets the piece string appended, while the base stock quantity below
                // gets the row's own unit.
                viewHolder.setText(R.id.txt_recent_order_quantity, NumberFormatUtils.formatToInteger(vo.getOrderQty()) + DrugAnalysisFragment.this.getString(R.string.piece));
                viewHolder.setText(R.id.txt_recently_order_money, vo.getOrderMoney());
                viewHolder.setText(R.id.txt_stock_in_pieces, NumberFormatUtils.formatToInteger(vo.getLuQty()));
                viewHolder.setText(R.id.txt_base_quantity_of_inventory, NumberFormatUtils.formatToInteger(vo.getQty()) + vo.getUnit());

                viewHolder.setPadding(4, getCount());
            }
        };
        listView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views and the first load are set up before registering, so an event arriving right after
        // registration finds the list and adapter ready.
        View rootView = inflater.inflate(R.layout.fragment_drug_analysis, container, false);
        initViews(rootView);
        EventBus.getDefault().register(this);


        return rootView;


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering with the views pairs with registering in onCreateView, so events stop
        // before this fragment's views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * POSTING runs the handler on the thread that posts the event, and the reload it starts begins
     * on that thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPostingEvent(MyEvent event) {

        // Only non-empty values replace the stored ones. An empty field in the event keeps the
        // previous brand, category or goods id. A goods id drops the category, which would
        // otherwise win over it.
        if (event.getBrandName() != null && !event.getBrandName().isEmpty()) {
            brandName = event.getBrandName();

        }
        if (event.getCode() != null && !event.getCode().isEmpty()) {
            categoryName = event.getCode();
        }

        if (event.getId() != null && !event.getId().isEmpty()) {
            goodsId = event.getId();
            categoryName = null;
        }

        // The merged values are passed on, so an event carrying only a brand still keeps an
        // earlier goods id.
        setmParame(brandName, categoryName, goodsId);

    }

    /**
     * Every branch ends with loadData(0), so any parameter change restarts at the first page. A
     * brand equal to the literal compared below adds no brand filter.
     */
    public void setmParame(String brandName, String categoryName, String goodsId) {

        // Only a null category takes this branch, where the goods id and brand decide the filters.
        // Any other category value filters by category.
        if (!StringUtils.isNotEmpty(categoryName) && categoryName == null) {

            if (StringUtils.isNotEmpty(goodsId)) {
                if (StringUtils.isNotEmpty(brandName)) {
                    if (brandName.equals("全部品牌")) {
                        filters = new FieldFilter[1];
                        // This fragment's own filters, built like the task class's shared static
                        // ones, so another screen setting those cannot change what this
                        // fragment's task or retry sends.
                        filters[0] = FieldFilter.eq("goodsId", goodsId);
                        loadData(0);
                    } else {
                        // With brand "B" and goods "g1", filters become brandNames=B and
                        // goodsId=g1.
                        filters = new FieldFilter[2];
                        filters[0] = FieldFilter.eq("brandNames", brandName);
                        filters[1] = FieldFilter.eq("goodsId", goodsId);
                        loadData(0);
                    }
                } else {
                    filters = new FieldFilter[1];
                    filters[0] = FieldFilter.eq("goodsId", goodsId);
                    loadData(0);
                }

            } else {
                if (StringUtils.isNotEmpty(brandName)) {
                    if (brandName.equals("全部品牌")) {
                        // A null value drops every filter, giving an unfiltered load.
                        filters = null;
                        loadData(0);
                    } else {
                        filters = new FieldFilter[1];
                        filters[0] = FieldFilter.eq("brandNames", brandName);
                        loadData(0);
                    }

                } else {
                    // With no brand and no goods, filters is not reassigned, so the previous
                    // filters are sent again.
                    loadData(0);
                }
            }
        } else {
            // The category always becomes a filter here, and the goods id is not used in this
            // branch.
            if (StringUtils.isNotEmpty(brandName)) {
                if (brandName.equals("全部品牌")) {
                    filters = new FieldFilter[1];
                    filters[0] = FieldFilter.eq("goodsCategoryName", categoryName);
                    loadData(0);

                } else {
                    filters = new FieldFilter[2];
                    filters[0] = FieldFilter.eq("brandNames", brandName);
                    filters[1] = FieldFilter.eq("goodsCategoryName", categoryName);
                    loadData(0);
                }
            } else {
                filters = new FieldFilter[1];
                filters[0] = FieldFilter.eq("goodsCategoryName", categoryName);
                loadData(0);
            }
        }

    }

}
