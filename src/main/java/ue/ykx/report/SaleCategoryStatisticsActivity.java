/*
 * Shows goods-category sales totals for a date range as a paged, pull-to-refresh list, with
 * keyword search, quantity or money sorting and a filter screen. Every reload goes through
 * loadingData, which starts a LoadGoodsCategorySaleListAsyncTask from the shared state
 * (searchKeyword, categoryCode, mParams, fieldOrders). Its callback then replaces or appends rows,
 * advances page and refreshes the totals bar. Tapping a row drills into that category by setting
 * categoryCode; when a drill-down returns no rows, the detail report activity opens instead, and
 * its return triggers a fresh first-page load. The back key and the back button clear the
 * drill-down before they finish the activity.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.Calendar;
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
import ue.core.report.asynctask.LoadGoodsCategorySaleFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadGoodsCategorySaleListAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsCategorySaleListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.GoodsCategorySaleVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class SaleCategoryStatisticsActivity extends BaseActivity implements View.OnClickListener {

	private View orderLayout;// 排序布局
	private FieldFilterParameter[] mParams;//数据筛选对象
	private ScreenManager screenManager;// 筛选选择窗口执行器
	private LoadErrorViewManager loadErrorManager;// 加载异常数据处理
	private CommonAdapter<GoodsCategorySaleVo> adapter;// 商品销售统计数据适配器
	private PullToRefreshSwipeMenuListView listView;// 商品销售统计列表
	private String searchKeyword;// 关键字查询
	private FieldOrder[] fieldOrders;// 排序方式
	private OrderViewAnimation orderViewAnimation;// 排序视图执行器
	private EditStatusManager editStatusManager;// 编辑状态管理器
	private OrderButton selectedOrderButton;// 选中的排序按钮

	private TextView totalQtyView;// 合计销量
	private TextView totalMoneyView;//合计销售额
	private long startTime;// 时间筛选开始
	private long endTime;// 时间筛选结束
	/**
	 * Next page to request, set to page + 1 after a page with rows. It stays 0 only until the
	 * first successful load, and the error handlers test exactly that.
	 */
	private int page;// 页码
	private int loadingPage = -1;// Page of the later-page request still running, or -1.
	/**
	 * Category currently drilled into, sent with every request; null or empty means the top level,
	 * which decides whether back reloads or finishes.
	 */
	private String categoryCode;//组别编号
	private String categoryName;//组别名称

	// ======================================================================
	// Init views
	// ======================================================================

	public void initViews() {
		setTitle(R.string.title_sale_category_statistics);
		screenManager = new ScreenManager(this);
		loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_sale_category_statistics));
		//隐藏新增按钮
		findViewById(R.id.iv_add).setVisibility(View.GONE);
		//初始化合计条目
		totalQtyView = (TextView) findViewById(R.id.txt_total_sale_num);
		totalMoneyView = (TextView) findViewById(R.id.txt_total_sale_amout);

		//初始化最初开始时间为本月第一天
		startTime = DateUtils.getFirstSecondOfThisMonth().getTime();
		// The range covers the current month from its first to its last second; both values are
		// also passed on to the detail report.
		endTime = DateUtils.getLastSecondOfThisMonth().getTime();

		// Label shown for both time filters: the two month bounds formatted as yyyy-MM-dd, joined
		// by the localized R.string.to text.
		String timeRange = DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth(),
				FastDateFormat.getInstance("yyyy-MM-dd")) + getString(R.string.to) + DateFormatUtils.format(DateUtils.getLastSecondOfThisMonth(), FastDateFormat.getInstance("yyyy-MM-dd"));

		FieldFilterParameter fieldfilterParameter = new FieldFilterParameter(
				"time_date", "time_datebegin_date", timeRange,
				FieldFilter.ge("startDate", startTime));

		// Fallback when no end time is available: one calendar month after startTime.
		if (endTime == 0) {
			//开始时间加一个月
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startTime);
			calendar.add(Calendar.MONTH, 1);
			endTime = calendar.getTimeInMillis();
		}

		// Both entries share the name time_date and differ only by key; the screen callback later
		// finds them again by their first filter's field, startDate or endDate.
		mParams = new FieldFilterParameter[]{
				fieldfilterParameter,
				new FieldFilterParameter("time_date",
						"time_dateend_date", timeRange,
						FieldFilter.le("endDate", endTime))};

		// The adapter must exist before initListView attaches it, and initEditText needs listView
		// for its EditStatusManager, so this order has to be kept.
		initAdapter();
		showBackKey();
		initDefaultOrder();
		initListView();
		initEditText();
		initOrderLayout();
		initClick();

		// First load of page 0, with the default quantity-descending order and the month filters.
		showLoading();
		loadingData(0);
	}

	private void initClick() {
		setViewClickListener(R.id.iv_back, this);
		setViewClickListener(R.id.ob_order, this);
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.ob_sale_num, this);
		setViewClickListener(R.id.ob_sale_money, this);
	}

	/**
	 * Matches what applyOrder sets for a checked sale-quantity button; selectedOrderButton is
	 * recorded so a later tap on the money button can switch this one off.
	 */
	private void initDefaultOrder() {
		OrderButton saleNumBtn = (OrderButton) findViewById(R.id.ob_sale_num);
		fieldOrders = LoadGoodsCategorySaleListAsyncTask.qtyDescOrdersForGoodsCategory;
		saleNumBtn.orderSelectOn(R.mipmap.arrow_desc);
		saleNumBtn.setChecked(true);
		selectedOrderButton = saleNumBtn;
	}

	// ======================================================================
	// Init adapter
	// ======================================================================

	private void initAdapter() {
		adapter = new CommonAdapter<GoodsCategorySaleVo>(this, R.layout.item_sale_category_statistcs) {
			@Override
			public void convert(int pos, ViewHolder helper, GoodsCategorySaleVo item) {
				helper.setText(R.id.txt_category_name, ObjectUtils.toString(item.getCategoryName()));
				helper.setText(R.id.txt_category_code, ObjectUtils.toString(item.getCategoryCode()));
				helper.setText(R.id.txt_sale_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getQty()));
				helper.setText(R.id.txt_sale_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getMoney(), 4));
				helper.setText(R.id.txt_whole_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getLuSaleQty()));
				// The middle-unit quantity is optional; INVISIBLE rather than GONE keeps the row's
				// space in the layout when the value is absent.
				if(item.getMidSaleQty() != null) {
					helper.setText(R.id.txt_center_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getMidSaleQty()));
					helper.getView(R.id.tr_center_num).setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.tr_center_num).setVisibility(View.INVISIBLE);
				}
				helper.setText(R.id.txt_scattered_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getSaleQty()));
			}
		};
	}

	// ======================================================================
	// Init listView
	// ======================================================================

	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sale_category_statistics);
		/* set adapter */
		listView.setAdapter(adapter);
		/* 返回顶部模式 */
		listView.setShowBackTop(true);
		/* 设置拉动刷新以及item点击事件 */
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);

		// Reaching the last row requests the next page. This and pull-up can both fire for the
		// same page, and the loadingPage check in loadingData drops the second request while the
		// first is still running.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingData(page);
			}
		});
	}

	// ======================================================================
	// Init listener of listView
	// ======================================================================

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pull-down always restarts from page 0, replacing the list rather than appending to
			// it.
			showLoading();
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(page);
		}
	};

	// ======================================================================
	// Item click
	// ======================================================================

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long itemId) {
			// Drilling down: the tapped row's code becomes the category sent with the next
			// request, and its name is kept for the detail report.
			GoodsCategorySaleVo item = (GoodsCategorySaleVo) adapter.getItem(pos);
			//赋值组别编号并重新加载列表
			categoryCode = item.getCategoryCode();
			categoryName = item.getCategoryName();
			//清除组别查询
			removeCategoryParam();
			// With the screen's category filter removed just above, only the drilled-in code
			// narrows the query; this reload shows no loading dialog.
			loadingData(0);
			editStatusManager.cancelEdit();
		}
	};

	// ======================================================================
	// Init view edittext
	// ======================================================================

	private void initEditText() {
		EditText editText = (EditText) findViewById(R.id.et_find);
		//隐藏扫描二维码imageview
		findViewById(R.id.iv_scan).setVisibility(View.GONE);
		// Each keyword reported by SearchKeyWordListener replaces searchKeyword and reloads page
		// 0, keeping the current category, filters and order.
		editText.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				searchKeyword = keyWord;
				loadingData(0);
			}
		});
		//设置文本框焦点划过背景
		editText.setOnFocusChangeListener(new YkxFocusChangeListener());
		//设置商品列表外点击编辑状态取消
		editStatusManager = new EditStatusManager(this, editText, listView, false);
	}

	// ======================================================================
	// Init order layout
	// ======================================================================

	private void initOrderLayout() {
		orderLayout = findViewById(R.id.layout_order);
	}

	@Override
	public void onClick(View v) {
		// Any click first takes the search field out of its edit state.
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.ob_order:
				if (orderViewAnimation == null) {
					// Created on the first tap and reused afterwards, so every later tap toggles
					// the same animation object.
					orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
				}
				orderViewAnimation.switchVisility();
				break;
			case R.id.ob_screen:
				screenManager.show(LoadGoodsCategorySaleFieldFilterParameterListAsyncTask.class, mParams,
						new ScreenFragment.ScreenCallback() {
							@Override
							public void callback(ScreenResult result) {
								if (result != null) {
									// Filters equal to the current ones are ignored; a change
									// resets the drill-down to the top level before the new
									// filters apply.
									if (!screenManager.compare(result.getParams(), mParams)) {
										//置空组别
										categoryCode = null;
                                        mParams = result.getParams();
										if(mParams != null&&mParams.length>0) {
                                            for (int i = 0, count = mParams.length; i < count; i++) {
                                                // Only the first FieldFilter of each parameter is
                                                // checked: a match on startDate or endDate updates
                                                // the time bounds later passed to the detail report.
                                                // Parameters whose filter array is null are skipped.
                                                if(mParams[i].getFieldFilters() != null&&mParams[i].getFieldFilters()[0].getField().equals("startDate")){
                                                    startTime = NumberUtils.toLong(mParams[i].getFieldFilters()[0].getValue());
                                                }else if(mParams[i].getFieldFilters() != null&&mParams[i].getFieldFilters()[0].getField().equals("endDate")){
                                                    endTime = NumberUtils.toLong(mParams[i].getFieldFilters()[0].getValue());
                                                }
                                            }
                                        }
										showLoading();
										loadingData(0);
									}
								}
							}
						});
				break;
			case R.id.iv_back:
				// Same as onBackKey: inside a category, back clears the whole drill-down rather
				// than one level and reloads; at the top level it closes the activity.
				if(StringUtils.isNotEmpty(categoryCode)){
					//退回上层
					categoryCode = null;
					//清除组别查询
					removeCategoryParam();
					loadingData(0);
				}else {
					finish();
				}

				break;
			default:
				// Only the two sort buttons reach this branch, since the other registered ids have
				// their own cases above.
				if (v instanceof OrderButton) {
					applyOrder((OrderButton) v);
				}
				break;
		}
	}

	// ======================================================================
	// Apply order
	// ======================================================================

	private void applyOrder(OrderButton v) {
		int arrow;
		// The checked state picks the direction. For example, the money button checked selects
		// moneyDescOrders with the down arrow; unchecked, it selects moneyAscOrders with the up
		// arrow.
		if (v.isChecked()) {
			arrow = R.mipmap.arrow_desc;
			switch (v.getId()) {
				case R.id.ob_sale_num:
                    fieldOrders = LoadGoodsCategorySaleListAsyncTask.qtyDescOrdersForGoodsCategory;
					break;
				case R.id.ob_sale_money:
					fieldOrders = LoadGoodsCategorySaleListAsyncTask.moneyDescOrders;
					break;

			}
		} else {
			arrow = R.mipmap.arrow_asc;
			switch (v.getId()) {
				case R.id.ob_sale_num:
                    fieldOrders = LoadGoodsCategorySaleListAsyncTask.qtyAscOrdersForGoodsCategory;
					break;
				case R.id.ob_sale_money:
					fieldOrders =LoadGoodsCategorySaleListAsyncTask.moneyAscOrders;
					break;
			}
		}
		// Only one sort button shows as selected; the previous one is switched off unless the same
		// button was tapped again.
		if (selectedOrderButton != null && !selectedOrderButton.equals(v)) {
			selectedOrderButton.orderSelectOff();
		}
		v.orderSelectOn(arrow);
		selectedOrderButton = v;
		showLoading();
		loadingData(0);
	}

	// ======================================================================
	// Loading data
	// ======================================================================

	/**
	 * 加载数据
	 *
	 * @param page int 页码
	 */
	private void loadingData(final int page) {
		// Page 0 requests always run, even while another request is pending. A later page is
		// dropped while a request for that same page is still running, for example when last-item
		// and pull-up both ask for page 2.
		if (page != 0 && page == loadingPage) {
			return;
		}
		loadingPage = page;
		LoadGoodsCategorySaleListAsyncTask task = new LoadGoodsCategorySaleListAsyncTask(this, page, searchKeyword,categoryCode, mParams, fieldOrders);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategorySaleListAsyncTaskResult>() {

			@Override
			public void action(LoadGoodsCategorySaleListAsyncTaskResult result) {
				// Clears the guard only if no newer request has taken it over; a page 0 reload
				// started in the meantime leaves the stored value at 0.
				if (loadingPage == page) {
					loadingPage = -1;
				}
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							/* 加载列表数据 */
							List<GoodsCategorySaleVo> goodsCategorySaleVos = result.getGoodsCategorySaleVos();

							// Totals are refreshed after every successful load, drill-down or not;
							// a null CountVo leaves the previous figures on screen.
							CountVo countVo = result.getCountVo();

							// An empty result inside a category means no deeper level exists.
							if(StringUtils.isNotEmpty(categoryCode) && CollectionUtils.isEmpty(goodsCategorySaleVos)){
								if (page == 0) {
									// Instead of listing rows, this opens the goods sale detail
									// report for this category and time range; onActivityResult
									// reloads page 0 when it returns.
									SaleCategoryStatisticsActivity.this.page = 1;
									//跳转销售明细
									Bundle bundle = new Bundle();
									bundle.putString("load_type", "category_stock");
									bundle.putString("category_code",categoryCode);
									bundle.putString("category_name",categoryName);
									bundle.putLong("startTime",startTime);
									bundle.putLong("endTime",endTime);
									startActivityForResult(GoodsSaleDetailsReportActivity.class,bundle);
									// Before that reload, the code drops its last two characters
									// to move up one level, e.g. 0102 becomes 01; a code shorter
									// than two characters becomes null.
									if(StringUtils.isNotEmpty(categoryCode)&&categoryCode.length()>=2){
										categoryCode = categoryCode.substring(0,categoryCode.length()-2);
									}else {
										categoryCode = null;
									}

								} else {
									ToastUtils.showShort(AsyncTaskUtils.getMessageString(
											SaleCategoryStatisticsActivity.this, result,
											R.string.no_more_data));
								}
							}else{

								// Outside a drill-down, an empty first page clears the list and
								// sets page to 1, while an empty later page only advances page.
								if (CollectionUtils.isEmpty(goodsCategorySaleVos)) {
									if (page == 0) {
										SaleCategoryStatisticsActivity.this.page = 1;
										ToastUtils.showShort(R.string.no_data);
										adapter.notifyDataSetChanged(null);
									} else {
										ToastUtils.showShort(R.string.no_more_data);
										SaleCategoryStatisticsActivity.this.page++;
									}
								} else {
									// Page 0 replaces the adapter's rows and later pages append;
									// page then points at the page after the one just loaded.
									if (page == 0) {
										adapter.notifyDataSetChanged(goodsCategorySaleVos);
									} else {
										adapter.addItems(goodsCategorySaleVos);
									}
									SaleCategoryStatisticsActivity.this.page = page + 1;
								}
							}
							/* 显示查询条件合计 */
							showTotals(countVo);
							if (CollectionUtils.isNotEmpty(goodsCategorySaleVos))
								loadErrorManager.hide();
							break;
						default:
							// On a failed status, the error view with its retry button appears
							// only when no page has loaded successfully yet; otherwise only
							// AsyncTaskUtils.handleMessage is called.
							AsyncTaskUtils.handleMessage(SaleCategoryStatisticsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String message) {
									if (SaleCategoryStatisticsActivity.this.page == 0) {
										showLoadError(message);
									}
								}
							});
							break;
					}
				} else {
					// A null result counts as a load failure: the error view appears before the
					// first successful load, and the toast appears in every case.
					if (SaleCategoryStatisticsActivity.this.page == 0) {
						showLoadError(AsyncTaskUtils.getMessageString(SaleCategoryStatisticsActivity.this, result, R.string.loading_fail));
					}
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCategoryStatisticsActivity.this, result, R.string.loading_fail));
				}
				// Runs after every outcome, stopping both the pull indicator and the loading
				// dialog.
				listView.onRefreshComplete();
				dismissLoading();
			}

			public void showLoadError(String message) {
				// The retry button reloads page 0 and shows the loading dialog.
				loadErrorManager.show(message, new View.OnClickListener() {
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
	 * 把category字段重筛选去掉
	 */
	private void removeCategoryParam() {
		// A null or empty mParams is left as it is.
		if (mParams != null && mParams.length > 0) {
			// Sized for a copy of all entries and shrunk by one when a category entry exists; the
			// copy loop keeps every other entry in order, e.g. begin, end, category becomes begin,
			// end.
			FieldFilterParameter[] tParams = new FieldFilterParameter[mParams.length];
			for (int i = 0, len = mParams.length; i < len; i++) {
				if ("category".equals(mParams[i].getName())) {
					tParams = new FieldFilterParameter[mParams.length - 1];
					break;
				}
			}
			for (int i = 0, len = mParams.length, j = 0; i < len; i++) {
				if (!"category".equals(mParams[i].getName())) {
					tParams[j] = mParams[i];
					j++;
				}
			}

			mParams = tParams;
		}
	}

	// ======================================================================
	// Activity lifecycle
	// ======================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_category_statistics);
		initViews();
	}

	@Override
	public void onBackKey() {
		// The hardware back key follows the same rule as the toolbar back button in onClick.
		if(StringUtils.isNotEmpty(categoryCode)){
			//退回上层
			categoryCode = null;
			//清除组别查询
			removeCategoryParam();
			loadingData(0);
		}else {
			finish();
		}
	}

	/**
	 * 显示查询条件合计
	 */
	private void showTotals(CountVo sellOrPurchaseVo) {
		// Null counts leave both total views unchanged.
		if (sellOrPurchaseVo != null) {
			totalQtyView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(sellOrPurchaseVo.getTotalQty()));
			totalMoneyView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(sellOrPurchaseVo.getTotalMoney()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request and result codes are ignored: any return reloads page 0, using the category
			// code already moved up one level when the detail report was opened.
			loadingData(0);
	}
}
