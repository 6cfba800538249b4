/*
 * Shows a paged, searchable stock report listing each goods item's opening, closing, incoming and
 * outgoing quantities, filtered by a date range and optionally by warehouse, brand and category.
 * onCreate sets a this-month date filter, builds the views, then loads page 0. Every load goes
 * through loadingData: a keyword change, pull-down, error retry or filter change reloads from page
 * 0 and replaces the rows, while pull-up or reaching the last row appends page pageIndex. The
 * fields mParams, mKeyword and warehouseName make up the query state sent with each request, and a
 * row tap passes the same dates and warehouse on to the detail report.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.report.asynctask.LoadInOutStockTotalAsyncTask;
import ue.core.report.asynctask.LoadInOutStockTotalFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadInOutStockTotalAsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 进销存总汇报表
 */

public class InOutStockTotalCollectReportActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CarInOutStockVo> adapter;
    private List<CarInOutStockVo> items = new ArrayList<>();
    private ScreenManager screenManager;
    /**
     * Active filters sent with every load and scanned by the row click for dates; they start as
     * this month's begin and end pair and are replaced as a whole array after a filter change.
     */
    private FieldFilterParameter[] mParams;

    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Search text from the keyword box, null until the user types; it is sent with each request.
     */
    private String mKeyword;
    /**
     * Next page to request when appending; it is set to 1 after a page-0 load and goes up by one
     * after each appended page.
     */
    private int pageIndex;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private EditStatusManager editStatusManager;
    private OrderButton screenButton;
    private OrderButton orderButton;
    /**
     * Display name of the chosen warehouse filter, or null when none is chosen; it is sent with
     * the query and passed to the detail screen.
     */
    private String warehouseName;

    private void initClick() {
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.ob_screen, this);
    }

    private void initEditText() {
        EditText editTextKeyWord = (EditText) findViewById(R.id.et_find);
        editTextKeyWord.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                // A keyword change restarts from page 0 so the rows are replaced instead of mixed
                // with results for the old keyword.
                loadingData(0);
            }

        });
        editTextKeyWord.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager needs listView, which initView sets up in initListView before calling
        // this method.
        editStatusManager = new EditStatusManager(this, editTextKeyWord, listView);
    }

    private void initListView() {
        // initAdapter must have run already, because the adapter is bound here.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_this_car_invoicing);
        listView.setAdapter(adapter);
        // Mode BOTH turns on pull-down, which reloads page 0, and pull-up, which appends the next
        // page; refreshListener handles both.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also appends the next page; if a pull-up has already asked for
        // that page, loadingData drops the second call.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }


    /**
     * Opens the detail report for the tapped goods with the same date window as the list. It scans
     * mParams for the begin and end date parameters by display code and passes the value of each
     * one's first field filter as a long; with the defaults these are this month's first and last
     * second in milliseconds. If a date parameter is absent, its key is left out of the bundle.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            CarInOutStockVo inOutStockVo = (CarInOutStockVo) adapter.getItem(position);
            bundle.putString("goods_id", inOutStockVo.getId());
            bundle.putString("goods_name",inOutStockVo.getGoodsName());
            bundle.putString("warehouse", warehouseName);
            if (mParams != null && mParams.length > 0) {
                int size = mParams.length;
                for (int i = 0; i < size; i++) {
                    if (StringUtils.isNotEmpty(mParams[i].getDisplayCode()) && mParams[i].getDisplayCode().equals("time_datebegin_date")) {
                        // The cast expects a Long value, which is how initDefaultParams builds it
                        // from getTime().
                        bundle.putLong("start_date", (Long) mParams[i].getFieldFilters()[0].getValue());
                    } else if (StringUtils.isNotEmpty(mParams[i].getDisplayCode()) && mParams[i].getDisplayCode().equals("time_dateend_date")) {
                        bundle.putLong("end_date", (Long) mParams[i].getFieldFilters()[0].getValue());
                    }
                }
            }
            // Request code 0; onActivityResult is empty, so whatever the detail screen returns is
            // ignored.
            startActivityForResult(InOutStockTotalCollectDetailActivity.class, bundle, 0);
        }
    };

    /**
     * A long press shows a goods info dialog built from the row's id, name, spec and code;
     * returning true consumes the press so the row click does not fire as well.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {// 长按弹出

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setId(((CarInOutStockVo) adapter.getItem(position)).getId());
            goodsVo.setName(((CarInOutStockVo) adapter.getItem(position)).getGoodsName());
            goodsVo.setSpec(((CarInOutStockVo) adapter.getItem(position)).getSpec());
            goodsVo.setCode(((CarInOutStockVo) adapter.getItem(position)).getCode());
            DialogUtils.showGoodsInfoDialog(InOutStockTotalCollectReportActivity.this, goodsVo);
            return true;
        }
    };

    /**
     * Pull-down replaces the rows from page 0; pull-up appends page pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    private void initView() {
        setTitle(R.string.in_out_stock_collect);
        findViewById(R.id.iv_print).setVisibility(View.GONE);
        showBackKey();
        goneOrder();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        // LoadErrorViewManager wraps listView, so it has to be created after initListView.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setText(R.string.screen);
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setVisibility(View.GONE);
        screenButton.setVisibility(View.VISIBLE);
    }

    private void initAdapter() {
        // Each row sets the placeholder image first and then requests the row image by URL and
        // goods id. The four quantity texts come from OrderUtils.getQtyUnitText with the same sale
        // mode, conversion quantities and units; only the quantity passed in changes.
        adapter = new CommonAdapter<CarInOutStockVo>(this, R.layout.item_in_out_stock_collect) {
            @Override
            public void convert(int position, ViewHolder holder, CarInOutStockVo item) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(),item.getId());
                holder.setText(R.id.txt_name, item.getGoodsName());
                holder.setText(R.id.txt_code, item.getCode());
                holder.setText(R.id.txt_start_qty,
                        OrderUtils.getQtyUnitText(item.getSaleMode(), item.getStartQty(), item.getLuQty(), item.getMidQty(),
                                item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                holder.setText(R.id.txt_end_qty,
                        OrderUtils.getQtyUnitText(item.getSaleMode(), item.getEndQty(), item.getLuQty(), item.getMidQty(),
                                item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                holder.setText(R.id.txt_input,
                        OrderUtils.getQtyUnitText(item.getSaleMode(), item.getInQty(), item.getLuQty(), item.getMidQty(),
                                item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                holder.setText(R.id.txt_output,
                        OrderUtils.getQtyUnitText(item.getSaleMode(), item.getOutQty(), item.getLuQty(), item.getMidQty(),
                                item.getLuUnit(), item.getMidUnit(), item.getUnit()));
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_car_invoicing);
        initScreenManager();
        // mParams must be set before the first loadingData call, since the request reads it.
        initDefaultParams();
        // Views come before the first load because the load callback uses adapter, listView and
        // loadErrorViewManager.
        initView();
        showLoading();
        loadingData(0);
    }

    /**
     * 初始化筛选manager
     */
    private void initScreenManager() {
        screenManager = new ScreenManager(this);
    }


    /**
     * Page 0 always runs, so a new search or filter replaces the list even while another load is
     * in progress. A later page is skipped when that same page is already loading: with pageIndex
     * 3, a pull-up and a last-row event both call loadingData(3); the first sets loadingPage to 3
     * and the second returns.
     */
    private void loadingData(final int pageNo) {
        if (pageNo != 0 && pageNo == loadingPage) {
            return;
        }
        loadingPage = pageNo;
        LoadInOutStockTotalAsyncTask task = new LoadInOutStockTotalAsyncTask(this, pageNo, mKeyword, warehouseName, mParams,null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInOutStockTotalAsyncTaskResult, CarInOutStockVo>(this, pageNo) {

            @Override
            public void callback(List<CarInOutStockVo> list, int page) {
                // The marker is cleared only if no other load has replaced it since. For example,
                // if page 0 starts while page 3 is loading, loadingPage becomes 0 and page 3's
                // callback leaves it unchanged.
                if (loadingPage == pageNo) {
                    loadingPage = -1;
                }
                // Page 0 replaces the rows and sets the next page to 1; any other page appends and
                // moves the counter on, so after pages 0 and 1 have loaded, pageIndex is 2.
                if (pageNo == 0) {
                    adapter.notifyDataSetChanged(list);
                    InOutStockTotalCollectReportActivity.this.pageIndex = 1;
                } else {
                    adapter.addItems(list);
                    InOutStockTotalCollectReportActivity.this.pageIndex++;
                }
                // The error view is hidden only when rows arrive; an empty page leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                // Ends the pull indicator in either direction and then hides the loading dialog
                // from onCreate or a retry.
                listView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry button shows the loading dialog and reloads from page 0.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        task.execute();
    }


    /**
     * Default filter is this month: the begin parameter is a ge filter on startDate at the month's
     * first second, and the end parameter is a le filter on endDate at its last second, both in
     * milliseconds. Both share the name time_date and are told apart by display code, which the
     * row click and the filter callback match on.
     */
    private void initDefaultParams() {
        mParams = new FieldFilterParameter[] {
                new FieldFilterParameter("time_date", "time_datebegin_date", "本月", FieldFilter.ge("startDate", DateUtils.getFirstSecondOfThisMonth().getTime())),
                new FieldFilterParameter("time_date", "time_dateend_date", "本月", FieldFilter.le("endDate", DateUtils.getLastSecondOfThisMonth().getTime()))
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View view) {
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.ob_screen:// 筛选
                // Opens the tree filter screen seeded with the current mParams and rebuilds
                // mParams from what the user picks.
                screenManager.showNewTreeScreenFragment(LoadInOutStockTotalFieldFilterParameterListAsyncTask.class, mParams, "goods", new NewTreeScreenFragmentColon.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Only acts when the result differs from mParams according to
                        // screenManager.compare; a null or unchanged result keeps the list as it
                        // is.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            FieldFilterParameter beginDate = null;   //开始时间
                            FieldFilterParameter endDate = null; //结束时间
                            FieldFilterParameter towrewareHouse = null;//仓库
                            FieldFilterParameter brand = null;//品牌
                            FieldFilterParameter category = null;
                            boolean hasToWareHouse = false;
                            if (result.getParams() != null && result.getParams().length > 0) {
                                int size = result.getParams().length;
                                // Sorts the picked parameters into slots. The warehouse is matched
                                // by name before the date display codes are checked, and brand and
                                // category are matched by name. Parameters of other kinds are
                                // dropped, and a later match of the same kind overwrites an
                                // earlier one.
                                for (int i = 0; i < size; i++) {
                                    if (result.getParams()[i].getName().equals("warehouse")) {
                                        towrewareHouse = result.getParams()[i];
                                        warehouseName = result.getParams()[i].getDisplayName();
                                        hasToWareHouse = true;
                                    } else if (StringUtils.isNotEmpty(result.getParams()[i].getDisplayCode()) && result.getParams()[i].getDisplayCode().equals("time_datebegin_date")) {
                                        beginDate = result.getParams()[i];
                                    } else if (StringUtils.isNotEmpty(result.getParams()[i].getDisplayCode()) && result.getParams()[i].getDisplayCode().equals("time_dateend_date")) {
                                        endDate = result.getParams()[i];
                                    } else if (result.getParams()[i].getName().equals("brand_name")) {
                                        brand = result.getParams()[i];
                                    } else if (result.getParams()[i].getName().equals("goods_category_name")) {
                                        category = result.getParams()[i];
                                    }
                                }
                                // mParams is rebuilt in a fixed order: begin, end, then warehouse,
                                // brand and category where present. Both picked dates are kept
                                // only when both exist; otherwise the this-month pair is used. For
                                // example, a result with only an end date and a brand becomes this
                                // month's defaults plus the brand, and the picked end date is
                                // discarded.
                                if (beginDate != null && endDate != null) {
                                    if (beginDate != null && endDate != null && towrewareHouse != null && brand != null && category != null) {
                                        mParams = new FieldFilterParameter[]{beginDate, endDate, towrewareHouse, brand, category};

                                    } else if (beginDate != null && endDate != null && towrewareHouse != null && brand != null) {
                                        mParams = new FieldFilterParameter[]{beginDate, endDate, towrewareHouse, brand};

                                    } else if (beginDate != null && endDate != null && towrewareHouse != null && category != null) {
                                        mParams = new FieldFilterParameter[]{beginDate, endDate, towrewareHouse, category};

                                    } else if (beginDate != null && endDate != null && brand != null && category != null) {
                                        mParams = new FieldFilterParameter[]{beginDate, endDate, brand, category};

                                    } else if (beginDate != null && endDate != null && towrewareHouse != null) {
                                        mParams = new FieldFilterParameter[]{beginDate, endDate, towrewareHouse};

                                    } else if (beginDate != null && endDate != null && brand != null) {
                                        mParams = new FieldFilterParameter[]{beginDate, endDate, brand};

                                    } else if (beginDate != null && endDate != null && category != null) {
                                        mParams = new FieldFilterParameter[]{beginDate, endDate, category};

                                    } else if (beginDate != null && endDate != null) {
                                        mParams = new FieldFilterParameter[]{beginDate, endDate};

                                    }
                                } else {
                                    // The defaults are recomputed at callback time, so they cover
                                    // the month in which the filter was applied.
                                    FieldFilterParameter defaultStartDate = new FieldFilterParameter("time_date", "time_datebegin_date", "本月", FieldFilter.ge("startDate", DateUtils.getFirstSecondOfThisMonth().getTime()));
                                    FieldFilterParameter defaultEndDate = new FieldFilterParameter("time_date", "time_dateend_date", "本月", FieldFilter.le("endDate", DateUtils.getLastSecondOfThisMonth().getTime()));
                                    if (towrewareHouse != null && brand != null && category != null) {
                                        mParams = new FieldFilterParameter[]{defaultStartDate, defaultEndDate, towrewareHouse, brand, category};

                                    } else if (brand != null && category != null) {
                                        mParams = new FieldFilterParameter[]{defaultStartDate, defaultEndDate, brand, category};

                                    } else if (towrewareHouse != null && brand != null) {
                                        mParams = new FieldFilterParameter[]{defaultStartDate, defaultEndDate, towrewareHouse, brand};

                                    } else if (towrewareHouse != null && category != null) {
                                        mParams = new FieldFilterParameter[]{defaultStartDate, defaultEndDate, towrewareHouse, category};

                                    } else if (towrewareHouse != null) {
                                        mParams = new FieldFilterParameter[]{defaultStartDate, defaultEndDate, towrewareHouse};

                                    } else if (brand != null) {
                                        mParams = new FieldFilterParameter[]{defaultStartDate, defaultEndDate, brand};

                                    } else if (category != null) {
                                        mParams = new FieldFilterParameter[]{defaultStartDate, defaultEndDate, category};

                                    } else {
                                        mParams = new FieldFilterParameter[]{defaultStartDate, defaultEndDate};

                                    }
                                }
                            } else {
                                // An empty parameter list resets to the this-month defaults.
                                initDefaultParams();
                            }
                            // Clears the warehouse name when no warehouse is picked, so it is no
                            // longer sent with requests or passed to the detail screen.
                            if (!hasToWareHouse) {
                                warehouseName = null;
                            }
                            // A changed filter always reloads from page 0, replacing the current
                            // rows.
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
        }
    }
}
