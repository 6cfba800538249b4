/*
 * Shows a paged, sortable and searchable list of per-goods sales rows with a sales total, using
 * the category and date range passed in the launching intent as starting filters. onCreate builds
 * the views, turns the intent extras into filterParameters, then requests page 0. Every load goes
 * through loadingData, which hands the current keyword, filterParameters and fieldOrders to
 * LoadSaleRankListAsyncTask; the callback replaces the list on page 0 or appends to it otherwise,
 * and advances currentPage. Search, sort buttons, pull-down, retry and the filter screen all
 * restart at page 0, while pull-up and reaching the last item ask for currentPage. mStartTime and
 * endTime are kept in step with the filters so a tapped row opens its detail screen with the same
 * date range.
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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadSaleRankFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadSaleRankListAsyncTask;
import ue.core.report.asynctask.result.LoadSaleRankListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleRankVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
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
 * 销量 - 商品销售明细
 */
public class GoodsSaleDetailsReportActivity extends BaseActivity implements View.OnClickListener {

    // 下拉刷新ListView
    private PullToRefreshSwipeMenuListView listView;
    // 数据的适配器
    private CommonAdapter<SaleRankVo> adapter;
    // ListView页码
    private int currentPage = 0;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    // 网络请求加载出错显示
    private LoadErrorViewManager loadErrorViewManager;
    // 搜索关键字
    private String mKeyword;
    // 排序布局
    private View orderLayout;
    // 排序布局动画
    private OrderViewAnimation orderViewAnimation;
    // 编辑状态管理
    private EditStatusManager editStatusManager;
    // 排序的字段
    private FieldOrder[] fieldOrders;
    // 已选中的排序按钮
    private OrderButton selectedOrderButton;
    // 筛选
    private ScreenManager screenManager;
    // 销售总额
    private TextView totalSaleAmountView;
    // 筛选参数
    private FieldFilterParameter[] filterParameters;
    // 开始时间
    private long mStartTime = DateUtils.getFirstSecondOfThisMonth().getTime();
    // 结束时间
    private long endTime = DateUtils.getLastSecondOfToday().getTime();

    /**
     * 设置排名标记
     *
     * @param position
     * @param holder
     */
    private void setRankTag(int position, ViewHolder holder) {
        // position is the row's index in the current sort order, so only the first three rows get
        // a medal image, e.g. position 0 gets icon_ranking_one; every later position sets the tag
        // to GONE explicitly rather than leaving whatever image the holder last showed.
        if (position == 0) {
            holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_one);
        } else if (position == 1) {
            holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_two);
        } else if (position == 2) {
            holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_three);
        } else {
            holder.setVisibility(R.id.iv_angle_tag, View.GONE);
        }
    }

    /**
     * 显示消息
     *
     * @param result
     * @param currentPage
     */
    private void showResultMessage(AsyncTaskResult result, int currentPage) {
        // Page 0 coming back empty means the query matched nothing at all, while an empty later
        // page means the end of the list, hence the two different fallback messages.
        if (currentPage == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    /**
     * 根据选择的条件排序
     */
    private void sortByOrderButton(OrderButton orderSelected) {
        int orderTypeRes;
        // The button's checked state picks the direction, and its id picks the field: ob_01 sorts
        // by order count, ob_02 by total quantity, ob_03 by total money; any other id leaves
        // fieldOrders as it was.
        if (orderSelected.isChecked()) {
            // 降序
            orderTypeRes = R.mipmap.arrow_desc;
            switch (orderSelected.getId()) {
                case R.id.ob_01:
                    fieldOrders = LoadSaleRankListAsyncTask.orderNumDescOrders;
                    break;
                case R.id.ob_02:
                    fieldOrders = LoadSaleRankListAsyncTask.totalNumDescOrders;
                    break;
                case R.id.ob_03:
                    fieldOrders = LoadSaleRankListAsyncTask.totalMoneyDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            // 升序
            orderTypeRes = R.mipmap.arrow_asc;
            switch (orderSelected.getId()) {
                case R.id.ob_01:
                    fieldOrders = LoadSaleRankListAsyncTask.orderNumAscOrders;
                    break;
                case R.id.ob_02:
                    fieldOrders = LoadSaleRankListAsyncTask.totalNumAscOrders;
                    break;
                case R.id.ob_03:
                    fieldOrders = LoadSaleRankListAsyncTask.totalMoneyAscOrders;
                    break;
                default:
                    break;
            }
        }
        // The previous button is switched off only when another button was tapped, so tapping the
        // same button again just flips its arrow between descending and ascending.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderSelected)) {
            selectedOrderButton.orderSelectOff();
        }
        orderSelected.orderSelectOn(orderTypeRes);
        selectedOrderButton = orderSelected;
        // A new order changes which rows come first, so the list is reloaded from page 0 instead
        // of appending to pages fetched under the old order.
        loadingData(0);
    }

    /**
     * 显示总金额
     */
    private void showTotalMoney(CountVo countVo) {
        // A null count leaves the previously shown total in place instead of clearing it.
        if (countVo != null) {
            totalSaleAmountView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalMoney()));
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_01, this);
        setViewClickListener(R.id.ob_02, this);
        setViewClickListener(R.id.ob_03, this);
    }

    /**
     * 初始化传过来的信息
     */
    private void initData() {

        FieldFilterParameter category = null;
        FieldFilterParameter startDate = null;
        FieldFilterParameter endDate = null;

        String pCategoryCode = getIntent().getStringExtra("category_code");
        // 开始时间
        mStartTime = getIntent().getLongExtra("startTime", 0L);
        endTime = getIntent().getLongExtra("endTime", 0L);

        // The category filter is built only when a category code was passed; it matches
        // category_name on table alias g with eq against the code, not the display name.
        if (StringUtils.isNotEmpty(pCategoryCode)) {
            category = new FieldFilterParameter();
            category.setDisplayName(getIntent().getStringExtra("category_name"));
            category.setName("goods_category_name");

            FieldFilter categoryFilter = new FieldFilter();
            categoryFilter.setField("category_name");
            categoryFilter.setValue(pCategoryCode);
            categoryFilter.setOperator(FieldFilter.Operator.eq);
            categoryFilter.setIsSubquery(Boolean.FALSE);
            categoryFilter.setTableAlias("g");

            category.setFieldFilters(new FieldFilter[]{categoryFilter});
        }

        // Date filters are created only for a positive start time; a start without an end still
        // gets a range because of the default below.
        if (mStartTime > 0) {

            // 没有结束时间时默认为开始时间后一个月
            if (endTime == 0L) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mStartTime);
                cal.add(Calendar.MONTH, 1);
                endTime = cal.getTimeInMillis();
            }

            String displayName = DateFormatUtils.format(new Date(mStartTime), FastDateFormat.getInstance("yyyy-MM-dd")) + getString(R.string.to) + DateFormatUtils.format(new Date(endTime), FastDateFormat.getInstance("yyyy-MM-dd"));

            // Both date parameters share one name and one display name so the filter screen can
            // show them as a single range, while one carries a ge filter on startDate and the
            // other a le filter on endDate.
            startDate = new FieldFilterParameter("time_date", "time_datebegin_date", displayName, FieldFilter.ge("startDate", mStartTime));
            endDate = new FieldFilterParameter("time_date", "time_datebegin_date", displayName, FieldFilter.le("endDate", endTime));
        }

        // Only three combinations are handled; with neither a category nor a start time,
        // filterParameters stays null and the first load runs unfiltered.
        if (category != null && startDate != null && endDate != null) {
            filterParameters = new FieldFilterParameter[]{category, startDate, endDate};
        } else if (category == null && startDate != null && endDate != null) {
            filterParameters = new FieldFilterParameter[]{startDate, endDate};
        } else if (category != null && startDate == null && endDate == null) {
            filterParameters = new FieldFilterParameter[]{category};
        }
    }

    /**
     * 初始化EditText
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String searchKey) {
                // Each keyword change restarts from page 0 because earlier pages were fetched for
                // the old keyword.
                mKeyword = searchKey;
                loadingData(0);
            }
        });
        // 加一个获取焦点的监听事件
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager receives listView, so initListView must have run before this method,
        // as initView arranges.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_sale_details);
        // The adapter is attached here, so initAdapter must run first or a null adapter would be
        // set.
        listView.setAdapter(adapter);
        // Mode.BOTH turns on both pulls: pull-down reloads page 0 and pull-up asks for
        // currentPage, as onRefreshListener shows.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This can ask for the same page as a pull-up at about the same time; the
                // loadingPage check in loadingData drops the duplicate.
                loadingData(currentPage);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        showBackKey();
        setTitle(R.string.goods_sale_details);
        screenManager = new ScreenManager(this);

        // Views are fetched before the adapter, list and search box are wired, because later steps
        // use the fields set by earlier ones.
        initTotalAmountView();
        initOrderButton();
        initOrderLayout();
        initAdapter();
        initListView();
        initEditText();
        initClick();

        // Built last because it is given the already-initialised listView to show errors over.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化排序的View
     */
    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 初始化销售总额View
     */
    private void initTotalAmountView() {
        totalSaleAmountView = (TextView) findViewById(R.id.txt_all_sale_amout);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        adapter = new CommonAdapter<SaleRankVo>(this, R.layout.item_goods_sale_details) {
            @Override
            public void convert(int position, ViewHolder holder, SaleRankVo saleRankVo) {
                setRankTag(position, holder);
                // A placeholder image is set before the URI image so the row shows a default
                // picture until the goods image is loaded.
                holder.setImageResource(R.id.iv_image_good, R.mipmap.icon_load_image_default);
                holder.setImageUri(R.id.iv_image_good, saleRankVo.getHeaderImageUrl(), saleRankVo.getGoodsId());
                holder.setText(R.id.tv_goods_name, saleRankVo.getName());

                // The quantity text joins large, middle and small unit amounts, each only when
                // non-zero and each labelled 整, 中 or 散 when its unit is empty; e.g. luQty 2 with
                // unit 箱, midQty 0 and qty 3 with no unit gives 2箱 followed by 3散, assuming the
                // formatter prints whole numbers as-is.
                String totalNumber = "";
                if (NumberUtils.isNotZero(saleRankVo.getLuQty())) {
                    totalNumber += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleRankVo.getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(saleRankVo.getLuUnit())) ? "整" : ObjectUtils.toString(saleRankVo.getLuUnit()));
                }

                if (NumberUtils.isNotZero(saleRankVo.getMidQty())) {
                    totalNumber += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleRankVo.getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(saleRankVo.getMidUnit())) ? "中" : ObjectUtils.toString(saleRankVo.getMidUnit()));
                }

                if (NumberUtils.isNotZero(saleRankVo.getQty())) {
                    totalNumber += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleRankVo.getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(saleRankVo.getUnit())) ? "散" : ObjectUtils.toString(saleRankVo.getUnit()));
                }

                // When all three quantities are zero the joined text is empty, so "0" is shown
                // instead of a blank cell.
                holder.setText(R.id.tv_num_colon, totalNumber.isEmpty() ? "0" : totalNumber);
                holder.setText(R.id.tv_order_num, NumberFormatUtils.formatToInteger(saleRankVo.getOrderNum()));
                holder.setText(R.id.tv_amount_colon, saleRankVo.getTotalMoney());
                holder.setPadding(4, getCount());
            }
        };
    }

    /**
     * 初始化排序按钮
     */
    private void initOrderButton() {
        OrderButton ob_01 = (OrderButton) findViewById(R.id.ob_01);
        // The default order is order count descending on ob_01; fieldOrders is reset every time,
        // but the button is marked only when nothing was selected yet.
        fieldOrders = LoadSaleRankListAsyncTask.orderNumDescOrders;
        if (selectedOrderButton == null) {
            ob_01.orderSelectOn(R.mipmap.arrow_desc);
            ob_01.setChecked(true);
            selectedOrderButton = ob_01;
        }
    }

    /**
     * 加载数据
     *
     * @param pageNum
     */
    @SuppressWarnings("unchecked")
    private void loadingData(final int pageNum) {
        // Only later pages are deduplicated: a request for the page already in flight returns,
        // e.g. pull-up and last-item-visible both asking for page 3, while page 0 always goes
        // through so refreshes are never blocked.
        if (pageNum != 0 && pageNum == loadingPage) {
            return;
        }
        loadingPage = pageNum;
        // The task takes the keyword, filters and orders as they are at this moment; changing
        // those fields later needs a new call to take effect.
        LoadSaleRankListAsyncTask loadSaleRankListAsyncTask = new LoadSaleRankListAsyncTask(this, pageNum, mKeyword, filterParameters, fieldOrders);
        loadSaleRankListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleRankListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleRankListAsyncTaskResult result) {
                // loadingPage is cleared only if no newer request has replaced it, so a slow
                // earlier reply cannot unblock a page that is still loading.
                if (loadingPage == pageNum) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleRankVo> saleRankVos = result.getSaleRankVos();
                            CountVo mCountVo = result.getCountVo();
                            // An empty later page changes nothing and leaves currentPage
                            // unchanged, so the next scroll to the end asks for the same page
                            // again.
                            if (CollectionUtils.isEmpty(saleRankVos)) {
                                showResultMessage(result, pageNum);
                                // 没有数据的处理
                                if (pageNum == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                // A fresh page 0 sets currentPage to 1 so the next pull-up
                                // requests page 1; each appended page then moves it on by one.
                                if (pageNum == 0) {
                                    adapter.notifyDataSetChanged(saleRankVos);
                                    currentPage = 1;
                                } else {
                                    adapter.addItems(saleRankVos);
                                    currentPage++;
                                }
                            }
                            // The total is updated even when the list is empty, because the count
                            // comes with the result rather than from the rows.
                            showTotalMoney(mCountVo);
                            if (CollectionUtils.isNotEmpty(saleRankVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // For a non-success status the error view is shown only for page 0, so
                            // a failed later page keeps the rows already on screen.
                            AsyncTaskUtils.handleMessage(GoodsSaleDetailsReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (pageNum == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the error view only for page 0, but the toast appears
                    // for every page.
                    if (pageNum == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(GoodsSaleDetailsReportActivity.this, result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsSaleDetailsReportActivity.this, result, R.string.loading_fail));
                }
                // Reached on every path, so the refresh indicator and loading dialog are always
                // dismissed after a reply.
                listView.onRefreshComplete();
                dismissLoading();
            }

            /**
             * 显示加载错误
             *
             * @param message
             */
            private void showLoadError(String message) {
                // The retry button shows the loading dialog and restarts from page 0 with the
                // current filters and order.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });

        loadSaleRankListAsyncTask.execute();
    }

    /**
     * ListView的item点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Any open search editing is ended before leaving for the detail screen.
            editStatusManager.cancelEdit();

            Bundle bundle = new Bundle();
            // The detail screen gets the goods id, the rank type as a string resource id, and the
            // current time range, which is 0 for both ends when no range came from the intent or
            // the filter screen.
            bundle.putString("id", adapter.getItem(position).getGoodsId());
            bundle.putInt("rank_type", R.string.sale_details);
            // 开始时间
            bundle.putLong("begin_date", mStartTime);
            bundle.putLong("end_date", endTime);

            startActivity(RankingDetailsActivity.class, bundle);
        }
    };

    /**
     * ListView下拉和上拉加载监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(currentPage);
        }
    };

    /**
     * initView runs before initData, and both run before the first loadingData(0), so the intent
     * filters and default order are in place for page 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_details);

        initView();
        initData();
        showLoading();
        loadingData(0);
    }

    @Override
    public void onClick(View v) {
        // Every click first ends search editing, whichever branch then runs.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_order:
                // The animation is created once, on first use, bound to the order layout, the list
                // and the tapped ob_order button.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ob_screen:
                // The filter screen opens with the current filterParameters; the callback reloads
                // only when the result differs from them according to screenManager.compare.
                screenManager.show(LoadSaleRankFieldFilterParameterListAsyncTask.class, filterParameters, "saleRank", new TreeScreenFragment.ScreenCallbacks() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null && !screenManager.compare(result.getParams(), filterParameters)) {
                            filterParameters = result.getParams();
                            if (filterParameters != null && filterParameters.length > 0) {
                                // Each new parameter's first FieldFilter is checked so mStartTime
                                // and endTime follow the chosen range and item clicks pass it on;
                                // a range that is not in the new parameters leaves the old times
                                // in place.
                                for (int i = 0, length = filterParameters.length; i < length; i++) {
                                    if (filterParameters[i].getFieldFilters()[0].getField().equals("startDate")) {
                                        mStartTime = NumberUtils.toLong(filterParameters[i].getFieldFilters()[0].getValue());
                                    } else if (filterParameters[i].getFieldFilters()[0].getField().equals("endDate")) {
                                        endTime = NumberUtils.toLong(filterParameters[i].getFieldFilters()[0].getValue());
                                    }
                                }
                            }
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                // ob_01, ob_02 and ob_03 have no case of their own and reach this branch as
                // OrderButton instances, which sortByOrderButton then handles.
                if (v instanceof OrderButton) {
                    sortByOrderButton((OrderButton) v);
                    return;
                }
                break;
        }
    }
}
