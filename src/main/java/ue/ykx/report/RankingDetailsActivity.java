/*
 * Shows a paged list of detail rows for one of three report kinds, chosen by the rank_type extra,
 * with an entry count and total money above the list. onCreate reads the extras, builds the date
 * filter (plus a salesman filter for sale details), sets up the list and loads page 0. loadingData
 * picks the async task for the kind, and every task callback leads into showData. showData
 * replaces the list for page 0, appends later pages and advances pageIndex. Pulling down reloads
 * page 0, pulling up loads pageIndex, and a failed page 0 shows a retry view.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadBrandRankDetailAsyncTask;
import ue.core.report.asynctask.LoadCustomerGatheringListAsyncTask;
import ue.core.report.asynctask.LoadSaleRankDetailAsyncTask;
import ue.core.report.asynctask.result.LoadBrandRankDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerGatheringListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleRankDetailAsyncTaskResult;
import ue.core.report.vo.BrandDetailVo;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerGatheringVo;
import ue.core.report.vo.SaleDetailVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 排行明细: 品牌排行的单据明细(rank_type brand_ranking, name 品牌名), 单品的销售明细
 * (sale_details, id 商品, saleman_id 业务员) 和客户的收款明细 (customer_receipts_details, id 客户),
 * 都按 begin_date 至 end_date 查询; 收款明细的一行打开该收款单 (CustomerReceiptDetailActivity)
 */
public class RankingDetailsActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private TextView entryNumView;
    private TextView totalMoneyView;
    /**
     * Typed as Object so one adapter can show customer receipts, brand details or sale details;
     * convert picks the fields by the item's class.
     */
    private CommonAdapter<Object> adapter;
    /**
     * A string resource id used as the kind selector. It defaults to sale_details, and any value
     * that is neither brand_ranking nor customer_receipts_details also loads sale details.
     */
    private int rankType;
    /**
     * Used as the query key for customer receipts and sale details; brand details are queried by
     * mName instead.
     */
    private String mId;
    private String mName;
    private FieldFilterParameter[] filterParameters;
    /**
     * The next page to request on pull-up. It is set to 1 after page 0 loads and incremented after
     * each non-empty later page, so an empty page leaves it unchanged.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_details);
        showBackKey();
        rankType = getIntent().getIntExtra("rank_type", R.string.sale_details);
        mId = getIntent().getStringExtra("id");
        mName = getIntent().getStringExtra("name");
        // Only the brand kind puts the brand name into the title.
        if (rankType == R.string.brand_ranking) {
            setTitle(R.string.brand_ranking, mName);
        } else {
            setTitle(rankType);
        }
        initFilterParameters();
        initViews();
        showLoading();
        loadingData(0);
    }

    private void initFilterParameters() {
        // When no dates are passed, the range defaults to the current month.
        long beginDate = getIntent().getLongExtra("begin_date", DateUtils.getFirstSecondOfThisMonth().getTime());
        long endDate = getIntent().getLongExtra("end_date", DateUtils.getLastSecondOfThisMonth().getTime());
        // The salesman branch reads entries 0 and 1 of this result, so it must hold at least two
        // parameters.
        FieldFilterParameter[] dateParameters = DateUtils.backTime(beginDate, endDate);
        String salesmanId = getIntent().getStringExtra("saleman_id");
        // The salesman filter is added only for sale details with a non-empty saleman_id; every
        // other case filters by the date range alone.
        if (rankType == R.string.sale_details && StringUtils.isNotEmpty(salesmanId)) {
            // The value is set on the static filter held by LoadSaleRankDetailAsyncTask, and that
            // filter is then wrapped in a parameter named salesman.
            LoadSaleRankDetailAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
            FieldFilterParameter salesman = new FieldFilterParameter();
            salesman.setName("salesman");
            salesman.setFieldFilters(new FieldFilter[]{LoadSaleRankDetailAsyncTask.salemanIdFieldFilter});
            // The salesman parameter goes first, followed by the two date parameters.
            filterParameters = new FieldFilterParameter[]{salesman, dateParameters[0], dateParameters[1]};
        } else {
            filterParameters = dateParameters;
        }
    }

    private void initViews() {
        entryNumView = (TextView) findViewById(R.id.txt_entry_num);
        totalMoneyView = (TextView) findViewById(R.id.txt_total_money);
        adapter = new CommonAdapter<Object>(this, R.layout.item_ranking_details) {
            @Override
            public void convert(int position, ViewHolder holder, Object item) {
                // Goods name is hidden first because row views are reused; only brand rows turn it
                // back on.
                holder.setVisibility(R.id.txt_goods_name, View.GONE);
                if (item instanceof CustomerGatheringVo) {
                    CustomerGatheringVo vo = (CustomerGatheringVo) item;
                    holder.setText(R.id.txt_code, vo.getCode());
                    holder.setText(R.id.txt_date, vo.getReceiptDate());
                    holder.setText(R.id.txt_customer_name, vo.getCustomerName());
                    // Receipt rows put the receipt type in the quantity column.
                    holder.setText(R.id.txt_qty, vo.getType());
                    holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getReceiptMoney()));
                    holder.setText(R.id.txt_operator, vo.getOperatorName());
                } else if (item instanceof BrandDetailVo) {
                    BrandDetailVo vo = (BrandDetailVo) item;
                    holder.setText(R.id.txt_code, vo.getCode());
                    holder.setText(R.id.txt_date, vo.getOrderDate());
                    holder.setText(R.id.txt_customer_name, vo.getCustomerName());
                    holder.setVisibility(R.id.txt_goods_name, View.VISIBLE);
                    holder.setText(R.id.txt_goods_name, vo.getGoodsName());
                    holder.setText(R.id.txt_qty, formatQty(vo.getIsIfGift(), NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleQty()), vo.getSaleUnit()));
                    holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getMoney()));
                    holder.setText(R.id.txt_operator, vo.getOperatorName());
                } else {
                    SaleDetailVo vo = (SaleDetailVo) item;
                    holder.setText(R.id.txt_code, vo.getCode());
                    holder.setText(R.id.txt_date, vo.getOrderDate());
                    holder.setText(R.id.txt_customer_name, vo.getCustomerName());
                    holder.setText(R.id.txt_qty, formatQty(vo.getIsIfGift(), NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleQty()), vo.getSaleUnit()));
                    holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getMoney()));
                    holder.setText(R.id.txt_operator, vo.getOperatorName());
                }
            }
        };
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_ranking_details);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 收款明细的一行打开该收款单
                Object item = parent.getItemAtPosition(position);
                if (item instanceof CustomerGatheringVo) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("rank_type", R.string.receipts_detail);
                    bundle.putString("id", ((CustomerGatheringVo) item).getReceiptId());
                    startActivity(CustomerReceiptDetailActivity.class, bundle);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadingData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Pull-up requests pageIndex, which is 1 right after the first load.
                loadingData(pageIndex);
            }
        });
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 数量加单位, 赠品前加"赠："
     */
    private String formatQty(boolean gift, String qty, String unit) {
        return (gift ? getString(R.string.gift_tag_center) : "") + qty + ObjectUtils.toString(unit);
    }

    private void loadingData(final int page) {
        if (rankType == R.string.brand_ranking) {
            // Brand details are queried by brand name; the other two kinds use mId.
            LoadBrandRankDetailAsyncTask task = new LoadBrandRankDetailAsyncTask(this, page, null, mName, filterParameters, null);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandRankDetailAsyncTaskResult>() {
                @Override
                public void action(LoadBrandRankDetailAsyncTaskResult result) {
                    // Each callback unpacks its own result type into the shared showData
                    // arguments, and passes null lists when the result itself is null.
                    showData(page, result, result != null ? result.getBrandDetailVos() : null, result != null ? result.getCountVos() : null);
                }
            });
            task.execute();
        } else if (rankType == R.string.customer_receipts_details) {
            LoadCustomerGatheringListAsyncTask task = new LoadCustomerGatheringListAsyncTask(this, page, null, mId, filterParameters, null);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerGatheringListAsyncTaskResult>() {
                @Override
                public void action(LoadCustomerGatheringListAsyncTaskResult result) {
                    showData(page, result, result != null ? result.getCustomerGatheringVos() : null, result != null ? result.getCountVos() : null);
                }
            });
            task.execute();
        } else {
            LoadSaleRankDetailAsyncTask task = new LoadSaleRankDetailAsyncTask(this, page, null, mId, filterParameters, null);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleRankDetailAsyncTaskResult>() {
                @Override
                public void action(LoadSaleRankDetailAsyncTaskResult result) {
                    showData(page, result, result != null ? result.getSaleDetailVos() : null, result != null ? result.getCountVos() : null);
                }
            });
            task.execute();
        }
    }

    @SuppressWarnings("unchecked")
    private void showData(final int page, AsyncTaskResult result, List<?> rows, List<CountVo> countVos) {
        // On success with rows, page 0 replaces the list and sets pageIndex to 1, while a later
        // page appends and advances it. For example, loading pages 0, 1 and 2 leaves pageIndex at
        // 3.
        if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
            if (CollectionUtils.isEmpty(rows)) {
                if (page == 0) {
                    // An empty first page clears the old rows; an empty later page keeps them and
                    // only reports that there is no more data.
                    adapter.notifyDataSetChanged(null);
                    ToastUtils.showShort(R.string.no_data);
                } else {
                    ToastUtils.showShort(R.string.no_more_data);
                }
            } else if (page == 0) {
                adapter.notifyDataSetChanged((List<Object>) rows);
                pageIndex = 1;
                // Hides a retry view that an earlier failed first load may have shown.
                loadErrorViewManager.hide();
            } else {
                adapter.addItems((List<Object>) rows);
                pageIndex++;
            }
            // Totals come from the first CountVo only and stay unchanged when it is missing.
            if (CollectionUtils.isNotEmpty(countVos) && countVos.get(0) != null) {
                entryNumView.setText(NumberFormatUtils.formatToInteger(countVos.get(0).getTotalCount()));
                totalMoneyView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVos.get(0).getTotalMoney()));
            }
        } else if (result != null) {
            // AsyncTaskUtils.handleMessage reports the failure. The retry view is shown only for
            // page 0, so a failed pull-up keeps the rows already shown.
            AsyncTaskUtils.handleMessage(this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                @Override
                public void loadError(String message) {
                    if (page == 0) {
                        showLoadError(message);
                    }
                }
            });
        } else if (page == 0) {
            showLoadError(AsyncTaskUtils.getMessageString(this, result, R.string.loading_fail));
        }
        // Every branch reaches these two calls, so the pull indicator and the loading dialog are
        // always closed.
        listView.onRefreshComplete();
        dismissLoading();
    }

    private void showLoadError(String message) {
        loadErrorViewManager.show(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading dialog and starts again from page 0.
                showLoading();
                loadingData(0);
            }
        });
    }
}
