/*
 * Shows a paged receipt report as a list, for either sales receipts or pre-receipts, grouped by
 * salesman or by customer over a chosen date range. The intent extra "type" selects day-range tabs
 * (45) or month-range tabs (47), and "screen" tracks which range tab is selected. Clicks update
 * shared state (preReceiptType, dimension, dateFilters, orders) and then reload page 0 through
 * loadingData, which picks one of two async loaders. Both loaders' callbacks feed the same
 * adapter, page counter, footer and total label. hasProfitPermission must be computed in onCreate
 * before initView, because view setup and row rendering read it.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadPreReceiptReportAsyncTask;
import ue.core.report.asynctask.LoadReceiptReportAsyncTask;
import ue.core.report.asynctask.result.LoadPreReceiptReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceiptReportAsyncTaskResult;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

public class ReceiptReportActivity extends BaseActivity implements View.OnClickListener{
	private int type;                        // 传递得到的数值（报表类型）
	/**
	 * Starts equal to type in initData and changes with each date tab click; the item click passes
	 * it on to the day-detail screen.
	 */
	private int screen = 45;//根据type初始化具体的筛选类型
	private TextView dimensionButton;        // 维度按键（以销售员为维度变为以客户为维度，反之变化）
	private TextView saleTextView, preTextView;      // 各类收款-销售收款的文本，各类收款-预收/退款的文本
	private TableRow saleTag1Row, saleTag2Row;       // 销售收款/预收款 Tab，表格行
	private OrderButton dimensionOrderButton;        // 按销售员/客户投影，各类收款-排序
	private OrderButton moneyOrderButton, profitOrderButton, nameOrderButton;
	private TextView totalReceiptText;       // 收款总计
	private TextView dateTag0, dateTag1, dateTag2, dateTag3;         // 回款时间标签
	/**
	 * Date range sent with every load; findViews sets the first value from type and the date tab
	 * clicks replace it.
	 */
	private FieldFilter[] dateFilters;       // 日期过滤条件
	private PullToRefreshSwipeMenuListView listView;            // 报表列表
	private View footerView;
	private CommonAdapter<ReceiptReportVo> adapter;         // 定义adapter操作数据
	private String currencyLabel;                      // 币种标签
	/**
	 * Selects the loader in loadingData, the total field in showCountSummary and whether the
	 * profit column is shown.
	 */
	private boolean preReceiptType = false;            // 各类收款（默认销售收款）
	/**
	 * Holds either "saleman" or "customer"; it is sent to both loaders and decides which name and
	 * id fields a row shows and passes on.
	 */
	private String dimension = "saleman";  // 项目（维度）
	private OrderButton selectedOrderButton;           // 被选择的排序按钮
	/**
	 * Sort order sent to both loaders; initDefaultOrder sets money descending and switchOrder
	 * replaces it.
	 */
	private FieldOrder[] orders;
	/**
	 * Count of pages loaded so far, which is also the zero-based page number the footer asks for
	 * next.
	 */
	private int page;                                  // 已加载页数
	private LoadErrorViewManager errorViewManager;
	private EnterpriseUser.Role role;            //角色信息
	private List<RoleAppPermission> permissions ;  //权限列表信息
	/**
	 * Set only in onCreate and read when views are set up, tabs are switched and rows are drawn.
	 */
	private boolean hasProfitPermission = false;          //是否有利润权限,默认为无

	/**
	 * Pull-down reloads page 0 through the same path as a tab change; the pull indicator is
	 * stopped in the load callbacks by onRefreshComplete.
	 */
	private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {  // 刷新监听
	    @Override
	    public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
	    	loadingData(0);
	    }
	};

	/**
	 * Opens a detail screen for the tapped row; the screen and its extras depend on type, and any
	 * other type value does nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {  // 表项点击，跳转到明细页面
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 // Day tabs open DayReceiptActivity; the row is looked up in the adapter and a null
			 // item is skipped.
			 if (type == 45) {
				 ReceiptReportVo receiptReportVo = adapter.getItem(position);
				 if (receiptReportVo != null) {
					 Bundle bundle = new Bundle();
					 // Only screen 45 and 46 put a "receipt_total_day" date (today, or the start
					 // of yesterday, as yyyy-MM-dd); other screen values such as 73 leave the key
					 // out.
					 if (screen == 45) {
						 bundle.putString("receipt_total_day", DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd")));
					 } else if (screen == 46) {
						 bundle.putString("receipt_total_day", DateFormatUtils.format(DateUtils.getFirstSecondOfYesterday(), FastDateFormat.getInstance("yyyy-MM-dd")));
					 }
					 bundle.putInt("screen", screen);
					 // The id passed matches the current dimension: the customer id in customer
					 // mode, otherwise the operator id as the salesman id.
					 if (dimension.equals("customer")) {
							bundle.putString("customer_id", receiptReportVo.getCustomerId());
						} else {
							bundle.putString("saleman_id", receiptReportVo.getOperatorId());
						}
					 bundle.putBoolean("pre_receipt_type", preReceiptType);
					 startActivity(DayReceiptActivity.class, bundle);
				 }
			 } else if (type == 47) {
				 ReceiptReportVo receiptReportVo = adapter.getItem(position);
				 Bundle bundle = new Bundle();
				if (receiptReportVo != null) {
					 if (BooleanUtils.isNotTrue(preReceiptType)) {
						 bundle.putBoolean("pre_receipt_type", preReceiptType);
						 if (dimension.equals("customer")) {
								bundle.putString("customer_name", receiptReportVo.getName());
								bundle.putString("customer_id", receiptReportVo.getCustomerId());
								startActivity(ReceiptCollectReportActivity.class, bundle);
							} else {
								bundle.putString("saleman_name", receiptReportVo.getOperatorName());
								bundle.putString("saleman_id", receiptReportVo.getOperatorId());
								startActivity(ReceiptCollectReportActivity.class, bundle);
							}
					 } else {
						 bundle.putBoolean("pre_receipt_type", preReceiptType);
						 if (dimension.equals("customer")) {
								bundle.putString("customer_name", receiptReportVo.getName());
								bundle.putString("customer_id", receiptReportVo.getCustomerId());
								startActivity(ReceiptCollectReportActivity.class, bundle);
							} else {
								bundle.putString("saleman_name", receiptReportVo.getOperatorName());
								bundle.putString("saleman_id", receiptReportVo.getOperatorId());
								startActivity(ReceiptCollectReportActivity.class, bundle);
							}
					}
				}
		    }
	 	}
	 };

	/**
	 * Resets both tab labels and both rows, then highlights the chosen label and row.
	 * preReceiptType must already be set to the new tab before this is called.
	 */
	private void selectTab(TextView textView, TableRow tableRow) {
		saleTextView.setTextColor(getColorValue(R.color.common_text_black));
		preTextView.setTextColor(getColorValue(R.color.gray_text));
		saleTag1Row.setBackgroundResource(R.color.normality_color);
		saleTag2Row.setBackgroundResource(R.color.normality_color);
		textView.setTextColor(getColorValue(R.color.main_color));
		tableRow.setBackgroundResource(R.drawable.underline_green_bottom);
		// With permission, the pre-receipt tab hides the profit button (GONE) and makes txt_tag2
		// INVISIBLE so it still takes its layout space; this matches the INVISIBLE cell the
		// adapter uses in the same case. Without permission, both are GONE.
		if(hasProfitPermission){
			if (preReceiptType) {
				findViewById(R.id.ob_receipt_profit).setVisibility(View.GONE);
				findViewById(R.id.txt_tag2).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.ob_receipt_profit).setVisibility(View.VISIBLE);
				findViewById(R.id.txt_tag2).setVisibility(View.VISIBLE);
			}

		}else{
			findViewById(R.id.ob_receipt_profit).setVisibility(View.GONE);
			findViewById(R.id.txt_tag2).setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the pre-receipt or the total receipt amount, depending on the current tab, and formats
	 * it with thousand grouping and half-up rounding.
	 */
	private void showCountSummary(ReceiptReportCountVo countVo) {
		totalReceiptText.setText(NumberFormatUtils.formatToGroupThousandDecimal(preReceiptType ? countVo.getPreReceiptMoney() : countVo.getTotalReceiptMoney(), true, BigDecimal.ROUND_HALF_UP));
	}

	/**
	 * A checked button gives descending order and a down arrow, an unchecked one ascending and an
	 * up arrow. Only the money and profit ids change orders; any other id keeps the old orders but
	 * is still highlighted.
	 */
	private void switchOrder(OrderButton orderButton) {
		int orederIcon;
		if (orderButton.isChecked()) {
			orederIcon=R.mipmap.arrow_desc;

			switch(orderButton.getId()){
				case R.id.ob_receipt_money:
					orders=LoadReceiptReportAsyncTask.receiptMoneyDescOrders;
					break;
				case R.id.ob_receipt_profit:
					orders=LoadReceiptReportAsyncTask.receiptProfitDescOrders;
					break;
			}
		}else{
			orederIcon=R.mipmap.arrow_asc;
			switch(orderButton.getId()){
				case R.id.ob_receipt_money:
					orders=LoadReceiptReportAsyncTask.receiptMoneyAscOrders;

					break;
				case R.id.ob_receipt_profit:
					orders=LoadReceiptReportAsyncTask.receiptProfitAscOrders;
					break;
			}
		}
		//判断是否切换排序
		if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
			selectedOrderButton.orderSelectOff();
		}

		orderButton.orderSelectOn(orederIcon);
		selectedOrderButton = orderButton;

	}

	/**
	 * Loads one page of the sales-receipt report with the current dimension, date filters and
	 * orders; the callback updates the list, footer and total.
	 */
	private void loadReceiptReport(final int pageNo) {
		LoadReceiptReportAsyncTask loadReceiptReportAsyncTask = new LoadReceiptReportAsyncTask(ReceiptReportActivity.this,pageNo, dimension, dateFilters, orders);
		loadReceiptReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptReportAsyncTaskResult>() {
			// The retry button in the error view shows the spinner and restarts from page 0, not
			// from the failed page.
			private void showError(String message) {
				errorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}

				});

			}

			@Override
			public void action(LoadReceiptReportAsyncTaskResult result) {
				if (null != result) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						List<ReceiptReportVo> receiptReportVoList = result.getReceiptReportVos();
						ReceiptReportCountVo receiptReportCountVo = result.getReceiptReportCountVo();
						// Page 0 replaces the rows and shows the footer again; later pages append.
						// Example: the first load sets page to 1, a footer tap requests page 1,
						// and on success page becomes 2.
						if (pageNo == 0) {
							page = 1;
							adapter.notifyDataSetChanged(receiptReportVoList);
							footerView.setVisibility(View.VISIBLE);
						}else {
							page++;
							adapter.addItems(receiptReportVoList);
							// An empty later page hides the footer, so no further next-page loads
							// can be requested from it.
							if (receiptReportVoList.size() == 0) {
								footerView.setVisibility(View.GONE);
							}
						}
						// An empty page 0 toasts no_data and an empty later page toasts
						// no_more_data; getMessageString receives the result as well as the
						// fallback string.
						if(CollectionUtils.isEmpty(receiptReportVoList)){
							if (pageNo == 0) {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.no_data));
							} else {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.no_more_data));
							}
						}
						// The total is only replaced when the result carries a count object, so
						// the label otherwise keeps its previous value.
						if (null != receiptReportCountVo) {
							showCountSummary(receiptReportCountVo);
						}
						errorViewManager.hide();
						break;
					// Any status other than SUCCESS is handed to AsyncTaskUtils.handleMessage,
					// which may call back loadError to show the error view.
					default:
						AsyncTaskUtils.handleMessage(ReceiptReportActivity.this, result, 6,
								new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String message) {
										showError(message);
									}
						});
						break;
					}
				} else {
					// A null result both toasts and shows the error view with the loading_fail
					// text.
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.loading_fail));
					showError(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.loading_fail));
				}
				// Runs after every branch, so the pull-to-refresh indicator and the loading
				// spinner always stop.
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		loadReceiptReportAsyncTask.execute();
	}

	/**
	 * Same flow as loadReceiptReport but with the pre-receipt task; it shares the adapter, page
	 * counter, footer and total label, so switching tabs and reloading page 0 replaces the rows.
	 */
	private void loadPreReceiptReport(final int pageNo) {
		LoadPreReceiptReportAsyncTask loadPreReceiptReportAsyncTask = new LoadPreReceiptReportAsyncTask(ReceiptReportActivity.this, pageNo, dimension, dateFilters, orders);
		loadPreReceiptReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptReportAsyncTaskResult>() {
			private void showError(String message) {
				errorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			}

			@Override
			public void action(LoadPreReceiptReportAsyncTaskResult result) {
				if (null != result) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						List<ReceiptReportVo> receiptReportVoList = result.getReceiptReportVos();
						ReceiptReportCountVo receiptReportCountVo = result.getReceiptReportCountVo();
						if (pageNo == 0) {
							page = 1;
							adapter.notifyDataSetChanged(receiptReportVoList);
							footerView.setVisibility(View.VISIBLE);
						}else {
							page++;
							adapter.addItems(receiptReportVoList);
							if (receiptReportVoList.size() == 0) {
								footerView.setVisibility(View.GONE);
							}
						}
						if(CollectionUtils.isEmpty(receiptReportVoList)){
							if (pageNo == 0) {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.no_data));
							} else {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.no_more_data));
							}
						}
						if (null != receiptReportCountVo) {
							showCountSummary(receiptReportCountVo);
						}
						errorViewManager.hide();
						break;
					default:
						AsyncTaskUtils.handleMessage(ReceiptReportActivity.this, result, 6,
								new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String message) {
										showError(message);
									}
								});
						break;
				}
			} else {
				ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.loading_fail));
				showError(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.loading_fail));
			}
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		loadPreReceiptReportAsyncTask.execute();
	}

	/**
	 * Clears the color and underline on all four date tags, including the hidden fourth one, then
	 * highlights the chosen tag.
	 */
	private void selectDateTab(TextView textView) {
		dateTag0.setTextColor(getColorValue(R.color.gray_text));
		dateTag1.setTextColor(getColorValue(R.color.gray_text));
		dateTag2.setTextColor(getColorValue(R.color.gray_text));
		dateTag3.setTextColor(getColorValue(R.color.gray_text));
		dateTag0.setBackgroundResource(R.color.normality_color);
		dateTag1.setBackgroundResource(R.color.normality_color);
		dateTag2.setBackgroundResource(R.color.normality_color);
		dateTag3.setBackgroundResource(R.color.normality_color);
		textView.setTextColor(getColorValue(R.color.num_text));
		textView.setBackgroundResource(R.drawable.underline_red_bottom);
	}

	/**
	 * Every registered view routes to onClick, which ends in a page-0 reload; txt_tag2 has no case
	 * there, so a tap on it only reloads.
	 */
	private void initClick() {
		setViewClickListener(R.id.tv_right, this);
		setViewClickListener(R.id.tr_tag1, this);
		setViewClickListener(R.id.tr_tag2, this);
		setViewClickListener(R.id.tv_tag0, this);
		setViewClickListener(R.id.tv_tag1, this);
		setViewClickListener(R.id.tv_tag2, this);
		setViewClickListener(R.id.tv_tag3, this);
		setViewClickListener(R.id.ob_receipt_money, this);
		setViewClickListener(R.id.ob_receipt_profit, this);
		setViewClickListener(R.id.txt_tag2, this);
	}

	/**
	 * A missing "type" extra gives -1; then findViews sets no date filter and the item click does
	 * nothing.
	 */
	private void initData() {
		currencyLabel = getString(R.string.rmb_tab);
		type=getIntent().getIntExtra("type", -1);
		// screen starts equal to type (45 or 47) to match the first date tag, which findViews
		// selects by default.
		screen=type;
	}

	/**
	 * Pull only from the top, which refreshes page 0; paging forward happens through the footer
	 * tap.
	 */
	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_receipt_report);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnItemClickListener(itemClickListener);
		footerView = View.inflate(this, R.layout.footer_report, null);
		listView.addFooterView(footerView);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				// Passes the loaded page count as the next zero-based page number.
				loadingData(page);
			}
		});
		// adapter must already exist, so initAdapter has to run before this method.
		listView.setAdapter(adapter);

	}

	/**
	 * Order matters: findViews fills the fields the later steps use, the adapter is built before
	 * the list takes it, and the error manager is created on the list view before onCreate starts
	 * the first load.
	 */
	private void initView() {
		setTitle(R.string.rec_report);
		showBackKey();
		findViews();
		initAdapter();
		initListView();
		initClick();
		refreshDimensionLabels();
		initDefaultOrder();
		// Fills the total label from an empty count object before any data arrives.
		showCountSummary(new ReceiptReportCountVo());
		errorViewManager = new LoadErrorViewManager(ReceiptReportActivity.this, listView);
	}

	/**
	 * Besides looking up views, this sets the first sales tab and first date tag as selected and
	 * sets dateFilters for type.
	 */
	private void findViews() {
		dimensionButton = (TextView) findViewById(R.id.tv_right);
		dimensionButton.setVisibility(View.VISIBLE);
		saleTextView = (TextView) findViewById(R.id.tv_sale_receipt);
		preTextView= (TextView) findViewById(R.id.tv_pre_receipt);
		saleTag1Row = (TableRow) findViewById(R.id.tr_tag1);
		saleTag2Row = (TableRow) findViewById(R.id.tr_tag2);
		dimensionOrderButton = (OrderButton) findViewById(R.id.txt_tag1);
		moneyOrderButton = (OrderButton) findViewById(R.id.ob_receipt_money);
		profitOrderButton = (OrderButton) findViewById(R.id.ob_receipt_profit);
		nameOrderButton= (OrderButton) findViewById(R.id.txt_tag2);
		saleTextView.setTextColor(getColorValue(R.color.main_color));
		saleTag1Row.setBackgroundResource(R.drawable.underline_green_bottom);
		totalReceiptText = (TextView) findViewById(R.id.txt_receipt_total);
		dateTag0 = (TextView) findViewById(R.id.tv_tag0);
		dateTag1 = (TextView) findViewById(R.id.tv_tag1);
		dateTag2 = (TextView) findViewById(R.id.tv_tag2);
		dateTag3 = (TextView) findViewById(R.id.tv_tag3);

		// Day mode shows three tags (today, yesterday, recent week) and hides the fourth; month
		// mode shows four (this month, last month, this season, this year).
		if(type==45){
			dateTag0.setText(R.string.today);
			dateTag1.setText(R.string.yesterday);
			dateTag2.setText(R.string.recently_hebdomad);
			dateTag3.setVisibility(View.GONE);
			dateFilters = DateUtils.getTodayFieldFilter();
		}else if(type==47){
			dateTag0.setText(R.string.this_month);
			dateTag1.setText(R.string.last_month);
			dateTag2.setText(R.string.this_season);
			dateTag3.setText(R.string.this_year);
			dateFilters = DateUtils.getThisMonthFieldFilter();
		}
		dateTag0.setTextColor(getColorValue(R.color.num_text));
		dateTag0.setBackgroundResource(R.drawable.underline_red_bottom);
		// The first tab shown is sales receipts, so with permission both profit views are shown,
		// unlike selectTab's pre-receipt case.
		if(hasProfitPermission){
			findViewById(R.id.ob_receipt_profit).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_tag2).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ob_receipt_profit).setVisibility(View.GONE);
			findViewById(R.id.txt_tag2).setVisibility(View.GONE);
		}
	}


	/**
	 * Rows show money, profit and the profit share of money as a percent; the name cell follows
	 * the current dimension.
	 */
	private void initAdapter() {
		adapter = new CommonAdapter<ReceiptReportVo>(this,
				R.layout.item_receipt_report) {
            @Override
            public void convert(int position, ViewHolder holder, ReceiptReportVo item) {
            	holder.setText(R.id.txt_receipt_money, NumberFormatUtils.formatToGroupThousandDecimal(item.getReceiptMoney(), false));
            	// The quotient from NumberUtils.divide is scaled by 100 before formatting, e.g. a
            	// quotient of 0.25 shows as "25%".
            	BigDecimal saleManPercent = NumberUtils.divide(item.getReceiptProfit(), item.getReceiptMoney()).multiply(BigDecimal.valueOf(100));
            	if(dimension.equals("customer")){
            		holder.setText(R.id.txt_customer_name, item.getName());
            	}else{
            		holder.setText(R.id.txt_customer_name, item.getOperatorName());
            	}
            	holder.setText(R.id.txt_salesman, NumberFormatUtils.formatToGroupDecimal(saleManPercent)+"%");
            	holder.setText(R.id.txt_receipt_profit, NumberFormatUtils.formatToGroupThousandDecimal(item.getReceiptProfit(), false));
				// 利润列的显示
				if(hasProfitPermission){
					if(preReceiptType){
						holder.getView(R.id.txt_receipt_profit).setVisibility(View.GONE);
						holder.getView(R.id.txt_salesman).setVisibility(View.INVISIBLE);
					}else{
						holder.getView(R.id.txt_receipt_profit).setVisibility(View.VISIBLE);
						holder.getView(R.id.txt_salesman).setVisibility(View.VISIBLE);
					}
				}else{
					holder.getView(R.id.txt_receipt_profit).setVisibility(View.GONE);
					holder.getView(R.id.txt_salesman).setVisibility(View.GONE);
				}

				// Even positions (0, 2, …) use the main background and odd ones gray, giving
				// striped rows.
				if(position%2==0){
					holder.setBackground(R.id.layout_back,R.color.main_background);
				}else{
					holder.setBackground(R.id.layout_back,R.color.background_gray);
				}
				
			}


		};
	}

	/**
	 * Default sort is receipt money descending; the button is marked checked so its state matches
	 * the down arrow, and it is recorded as the selected button for switchOrder.
	 */
	private void initDefaultOrder() {
		orders = LoadReceiptReportAsyncTask.receiptMoneyDescOrders;
		OrderButton ob = (OrderButton) findViewById(R.id.ob_receipt_money);
		ob.orderSelectOn(R.mipmap.arrow_desc);
		ob.setChecked(true);
		selectedOrderButton= ob;
	}

	/**
	 * Picks the loader from the current tab; both write into the same list.
	 */
	private void loadingData(int pageNo) {
		if(preReceiptType){    //预收报表
			loadPreReceiptReport(pageNo);
		}else{					//销售报表
			loadReceiptReport(pageNo);
		}
	}


	/**
	 * The title-bar button names the dimension it would switch to, while the column header names
	 * the current one.
	 */
	private void refreshDimensionLabels() {
		if(dimension.equals("saleman")){
			dimensionButton.setText(R.string.customer_dimension);
			dimensionOrderButton.setText(R.string.salesman);
		}else{
			dimensionButton.setText(R.string.salesman_dimension);
			dimensionOrderButton.setText(R.string.customer_name);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_report);
		// The role is read first; the permission check below depends on it.
		role = PrincipalUtils.getLastRole(this);
		// With management-app login the flag starts true. For a non-null, non-boss role, finding a
		// permission whose code is profit clears it. Without that login it stays false.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			hasProfitPermission = true;  //默认为有权限
			if(role != null && !role.equals(EnterpriseUser.Role.boss)){
				permissions = PrincipalUtils.getRoleAppPermissionList();
				if(CollectionUtils.isNotEmpty(permissions)){
					for(RoleAppPermission p : permissions){
						if(p != null && p.getCode() != null && p.getCode().equals(RoleAppPermission.Code.profit)){
							hasProfitPermission = false;
							break;
						}
					}
				}
			}

		}
		// Must run after the permission check and before initView, since findViews reads type and
		// hasProfitPermission.
		initData();
		initView();
		showLoading();
		loadingData(0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tr_tag1:
			// preReceiptType is set before selectTab because selectTab reads it to decide the
			// profit column.
			preReceiptType = false;    //false为 销售收款
			selectTab(saleTextView, saleTag1Row);
			break;

		// Second date tag: yesterday (screen 46) in day mode, last month (screen 149) in month
		// mode.
		case R.id.tv_tag1:
			selectDateTab(dateTag1);
			if(type==45){
				screen=46;
				dateFilters = DateUtils.getYesterdayFieldFilter();
			}else if(type==47){
				dateFilters = DateUtils.getUpMonthFieldFilter();
				screen=149;
			}
			break;

		case R.id.tr_tag2:
			preReceiptType = true;   // true为预收款
			selectTab(preTextView, saleTag2Row);
			break;

		// Third date tag: the recent-seven-day filter (screen 73) in day mode, this season (screen
		// 150) in month mode.
		case R.id.tv_tag2:
			selectDateTab(dateTag2);
			if(type==45){
				screen=73;
				dateFilters = DateUtils.getSevenDayFieldFilter();
			}else if(type==47){
				dateFilters = DateUtils.getThisSeasonFieldFilter();
				screen=150;
			}
			break;

		// The fourth tag is GONE in day mode, so this this-year filter is only set from month
		// mode.
		case R.id.tv_tag3:
			selectDateTab(dateTag3);
			dateFilters = DateUtils.getThisYearFieldFilter();
			screen=151;
			break;

		// First date tag restores the starting range and screen value for each mode.
		case R.id.tv_tag0:
			selectDateTab(dateTag0);
			if(type==45){
				screen=45;
				dateFilters = DateUtils.getTodayFieldFilter();
			}else if(type==47){
				dateFilters = DateUtils.getThisMonthFieldFilter();
				screen=47;
			}
			break;

		case R.id.ob_receipt_money:
			switchOrder(moneyOrderButton);
			break;
		case R.id.ob_receipt_profit:
			switchOrder(profitOrderButton);
			break;
		// Flips between the two dimensions and relabels; rows redraw with the other name field
		// when the page-0 reload arrives.
		case R.id.tv_right:
			if(dimension.equals("customer")){
				dimension = "saleman";
			}else{
				dimension = "customer";
			}
			refreshDimensionLabels();
			break;
		}
		// Every click, including repeated clicks on the current tab, reloads page 0 with the
		// updated state.
		loadingData(0);
	}
}
