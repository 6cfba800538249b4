/*
 * Shows an order report, a today's-shipment report or a sales report, chosen by the integer "type"
 * extra (45, 100 or 47). The report is a paged, pull-to-refresh list grouped by salesman or by
 * customer, with a total and an order count above it. onCreate decides whether profit columns
 * show, then initData and initView read the type and build the views, the adapter, the default
 * money-descending sort and the first date filter, and loadingData(0) starts the first fetch.
 * Date-tag, sort-button and dimension clicks all pass through onClick, which changes the shared
 * filters, orders or dimension fields and then reloads from page 0.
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

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.Order;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadSaleReportAsyncTaskResult;
import ue.core.report.vo.SaleReportCountVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 销售报表
 */
public class SaleReportActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Title-bar text that toggles the dimension; updateDimension sets it to the name of the
	 * dimension a tap will switch to, not the one currently shown.
	 */
	private TextView sw_bottom;

	/**
	 * Eight views are routed to onClick here: the dimension toggle, four date tags and three sort
	 * buttons. Each of them ends in a reload from page 0.
	 */
	private void initClick() {
		setViewClickListener(R.id.tv_right, this);
		setViewClickListener(R.id.tv_tag0, this);
		setViewClickListener(R.id.tv_tag1, this);
		setViewClickListener(R.id.tv_tag2, this);
		setViewClickListener(R.id.tv_tag3,this);
		setViewClickListener(R.id.ob_sale_money,this);
		setViewClickListener(R.id.ob_salesman,this);
		setViewClickListener(R.id.ob_gross_profit, this);
	}

	/**
	 * Must run before initView, because reportType drives the titles, labels and filters set
	 * there. A missing extra gives -1, which matches none of the branches, so no title, insideType
	 * or filters are set for it. screenType starts equal to the report type and is later replaced
	 * by date-tag clicks.
	 */
	private void initData() {
		currencyUnit = getString(R.string.rmb_tab);  // 人民币
		reportType = getIntent().getIntExtra("type", -1);
		screenType = reportType;
	}

	/**
	 * Pulling down reloads page 0, while tapping the footer loads nextPage, which loadingData
	 * advances after each successful later page.
	 */
	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sale_report);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);  //下拉刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				//从第0页开始加载数据
				loadingData(0);
			}
		});
		listView.setOnItemClickListener(itemClickListener);
		footerView = View.inflate(this, R.layout.footer_report, null);
		listView.addFooterView(footerView);  //加载更多
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				loadingData(nextPage);
			}
		});
		listView.setAdapter(listAdapter);
	}

	private void initView() {
		// insideType is set here, before findViews, because findViews writes it into the
		// report-type filter; setting it later would leave a null or earlier value in that filter.
		if(reportType==45){  //订货报表
			setTitle(R.string.order_report);
			insideType = "billing";
		}else if(reportType==100){  //今日发货
			setTitle(R.string.today_shipment);
			insideType = "saleOutDate";
		}else if(reportType==47){  //销售报表
			setTitle(R.string.sale_report);
			insideType = "sale";
		}
		showBackKey();
		findViews();
		createAdapter();  //创建适配器
		initListView();  //前置条件是适配器已经建好
		initClick();
		updateDimension();  //根据维度更新显示
		initDefaultOrder();
		// An empty count object fills the total and count labels until the first load returns a
		// real summary.
		showSummary(new SaleReportCountVo());
		// Created last, yet loadingData's callbacks use it, so no load may start before initView
		// finishes.
		errorViewManager = new LoadErrorViewManager(this, listView);
	}

	/**
	 * 实例化控件
	 */
	private void findViews() {
		sw_bottom = (TextView) findViewById(R.id.tv_right);
		sw_bottom.setVisibility(View.VISIBLE);//控制文本的切换显示
		totalText = (TextView) findViewById(R.id.txt_sale_total); //总计
		numberText = (TextView) findViewById(R.id.txt_sale_number);//笔数
		customerNameButton = (OrderButton) findViewById(R.id.ob_customer_name);
		salesmanButton = (OrderButton) findViewById(R.id.ob_salesman);  //业务员
		moneyButton = (OrderButton) findViewById(R.id.ob_sale_money);
		// 今天,昨天,七天,本月,上月,季度,年
		//控制界面上面的时间，默认选中第一个
		tagThird = (TextView) findViewById(R.id.tv_tag0);
		tagFirst = (TextView) findViewById(R.id.tv_tag1);
		tagSecond = (TextView) findViewById(R.id.tv_tag2);
		tagFourth = (TextView) findViewById(R.id.tv_tag3);
		grossProfitButton = (OrderButton) findViewById(R.id.ob_gross_profit);
		// Types 45 and 100 label the tags today, yesterday and last seven days and hide the
		// fourth; type 47 labels them this month, last month, this season and this year. Each
		// branch builds a three-element array of start date, end date and report type.
		if (reportType==45) { //订货报表
			tagThird.setText(R.string.today);
			tagFirst.setText(R.string.yesterday);
			tagSecond.setText(R.string.recently_hebdomad);
			tagFourth.setVisibility(View.GONE);  //View.GONE 隐藏的View不占用布局空间
			filters = new FieldFilter[3];
			// These are shared static filter objects on the task class: setValue changes them in
			// place and the array only holds references, so a later setValue also changes what
			// this array carries.
			LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());  //查询的日期范围
			LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
			LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
			filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
			filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
			filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
			// Relabels the money sort button and the summary captions so the order report reads as
			// order amounts; the shipment branch below does the same with shipment wording.
			OrderButton orderButton = (OrderButton) findViewById(R.id.ob_sale_money);  //总金额字段
			TextView textView = (TextView) findViewById(R.id.tv_total);  //总计：字段
			TextView texView = (TextView) findViewById(R.id.tv_number);  //笔数：字段
			orderButton.setText(R.string.order_money_tag);
			textView.setText(R.string.order_total_colon);  //总计：
			texView.setText(R.string.order_number_colon);  //笔数：
		} else if(reportType==100){ //今日发货
			tagThird.setText(R.string.today);
			tagFirst.setText(R.string.yesterday);
			tagSecond.setText(R.string.recently_hebdomad);
			tagFourth.setVisibility(View.GONE);
			filters = new FieldFilter[3];
			LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
			LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
			LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
			filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
			filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
			filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
			OrderButton orderButton = (OrderButton) findViewById(R.id.ob_sale_money);
			TextView textView = (TextView) findViewById(R.id.tv_total);
			TextView texView = (TextView) findViewById(R.id.tv_number);
			orderButton.setText(R.string.shipped_money_tag);
			textView.setText(R.string.shipped_total_colon);
			texView.setText(R.string.shipped_number_colon);
		} else if(reportType==47){  //销售报表
			tagThird.setText(R.string.this_month);
			tagFirst.setText(R.string.last_month);
			tagSecond.setText(R.string.this_season);
			tagFourth.setText(R.string.this_year);
			filters = ue.core.common.util.DateUtils.getThisMonthFieldFilter();  //查询本月数据
			filters = new FieldFilter[3];
			// The sales report starts with the current month, from its first second to its last.
			LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfThisMonth().getTime());
			LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfThisMonth().getTime());
			LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
			filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
			filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
			filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
		}
		tagThird.setTextColor(getColorValue(R.color.num_text));  //默认选中第一个标签
		tagThird.setBackgroundResource(R.drawable.underline_red_bottom);
	}

	/**
	 * 创建适配器
	 */
	private void createAdapter() {
		// Each row shows money, a name, profit and profit rate. The name column reads getName in
		// the customer dimension and getOperatorName otherwise, so it follows the dimension field
		// at the moment the row is bound.
		listAdapter = new CommonAdapter<SaleReportVo>(this, R.layout.item_sale_report) {
			@Override
			public void convert(int position, ViewHolder holder, SaleReportVo saleReportVo) {
				holder.setText(R.id.txt_sale_money, NumberFormatUtils.formatToGroupThousandDecimal(saleReportVo.getMoney(), false));
				if (dimension.equals("customer")) {
					holder.setText(R.id.txt_customer_name, saleReportVo.getName());
				} else {
					holder.setText(R.id.txt_customer_name, saleReportVo.getOperatorName());
				}
				// The column under the salesman button holds profit, matching the profit label
				// updateDimension gives that button and the profit sort it triggers.
				holder.setText(R.id.txt_salesman, NumberFormatUtils.formatToGroupThousandDecimal(saleReportVo.getProfit(), false));
				holder.setText(R.id.txt_gross_profit, NumberFormatUtils.formatToDecimal(saleReportVo.getProfitRate()) + "%");
				// INVISIBLE rather than GONE keeps the space of the two profit columns, so rows
				// stay aligned with the header even when profit is hidden. Both branches set
				// visibility explicitly, so a row never keeps a state set earlier.
				if(!showProfit){
					holder.getView(R.id.txt_salesman).setVisibility(View.INVISIBLE);
					holder.getView(R.id.txt_gross_profit).setVisibility(View.INVISIBLE);
				} else {
					holder.getView(R.id.txt_salesman).setVisibility(View.VISIBLE);
					holder.getView(R.id.txt_gross_profit).setVisibility(View.VISIBLE);
				}

				// Alternates row colours: position 0 gets main_background, 1 gets background_gray,
				// 2 gets main_background again.
				if (position % 2 == 0) {
					holder.setBackground(R.id.layout_back, R.color.main_background);
				} else {
					holder.setBackground(R.id.layout_back, R.color.background_gray);
				}
			}
		};
	}
	/**
	 * Makes the starting orders value match the money button, shown checked with a descending
	 * arrow. Recording it as selectedOrderButton lets the first click on another sort button
	 * switch it off.
	 */
	private void initDefaultOrder(){
		orders = LoadSaleReportAsyncTask.moneyDescOrders;
		OrderButton moneyButton = (OrderButton) findViewById(R.id.ob_sale_money);
		moneyButton.orderSelectOn(R.mipmap.arrow_desc);
		moneyButton.setChecked(true);
		selectedOrderButton = moneyButton;
	}
	/**
	 * Shows total receivable money and the order count followed by the pen unit string.
	 * loadingData only calls this with a non-null count object.
	 */
	private void showSummary(SaleReportCountVo saleReportCountVo){
		totalText.setText(NumberFormatUtils.formatToGroupThousandDecimal(saleReportCountVo.getTotalReceivableMoney(), true, 4));
		numberText.setText(NumberFormatUtils.formatToInteger(saleReportCountVo.getOrderNum()) + getString(R.string.pen));
	}
	/**
	 * Picks the sort from the clicked button's id and its checked state: checked means descending
	 * with a down arrow, unchecked means ascending with an up arrow. For example, money checked
	 * gives moneyDescOrders and arrow_desc, and profit unchecked gives profitAscOrders and
	 * arrow_asc. An id outside the three leaves orders unchanged.
	 */
	private void selectOrder(OrderButton button) {
		int resourceId;
		if(button.isChecked()){
			resourceId=R.mipmap.arrow_desc;
			switch (button.getId()) {
				case R.id.ob_sale_money:
					orders = LoadSaleReportAsyncTask.moneyDescOrders;
					break;
				case R.id.ob_salesman:
					orders = LoadSaleReportAsyncTask.profitDescOrders;  //利润，盈亏
					break;
				case R.id.ob_gross_profit:  //毛利，毛利率
					orders = LoadSaleReportAsyncTask.profitRateDescOrders;
					break;
			}
		}else {
			resourceId=R.mipmap.arrow_asc;
			switch (button.getId()) {
				case R.id.ob_sale_money:
					orders = LoadSaleReportAsyncTask.moneyAscOrders;
					break;
				case R.id.ob_salesman:
					orders = LoadSaleReportAsyncTask.profitAscOrders;
					break;
				case R.id.ob_gross_profit:
					orders = LoadSaleReportAsyncTask.profitRateAscOrders;
					break;
			}
		}
		// Keeps one sort button active: the previous one is switched off unless the same button
		// was clicked again, in which case only its arrow changes.
		if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
			selectedOrderButton.orderSelectOff();
		}
		button.orderSelectOn(resourceId);
		selectedOrderButton = button;
	}

	/**
	 * Load data from the server and store the serverData to showList then it
	 * will refresh the UI.
	 * @param pageNum 页码，0 表示重新加载第一页
	 */
	private void loadingData(int pageNum) {
		// Order reports query the orders from their billing (created) on, as the home's today's
		// orders count them, and count orders. Today-shipment and sales reports query shipped
		// ones. For any other report type, both the status and countOrder stay null.
		Boolean countOrder = null;
		Order.Status shipOutSellStatus;
		if (reportType==45) {
			shipOutSellStatus = Order.Status.created;
			countOrder = true;
		} else if (reportType!=100 && reportType!=47) {
			shipOutSellStatus = null;
		} else {
			shipOutSellStatus = Order.Status.shipped;
			countOrder = false;
		}
		// dimension, filters and orders are read from the fields at this moment. The callback
		// keeps pageNum to decide between replacing the list and appending to it.
		LoadSaleReportAsyncTask loadDataAsyncTask = new LoadSaleReportAsyncTask(SaleReportActivity.this, pageNum, dimension, shipOutSellStatus, countOrder, filters, orders);

		loadDataAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleReportAsyncTaskResult>() {
			// The retry offered by the error view reloads page 0, not the page that failed.
			public void showError(String defaultString) {
				errorViewManager.show(defaultString, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			};
			@Override
			public void action(LoadSaleReportAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<SaleReportVo> saleReportVoList = result.getSaleReportVos();
							SaleReportCountVo saleReportCountVo = result.getSaleReportCountVo();
							// Page 0 replaces the list, shows the footer again and sets nextPage
							// to 1; a later page appends and raises nextPage. So after page 0
							// loads and a footer tap loads page 1, nextPage is 2. An empty later
							// page hides the footer, leaving pull-to-refresh as the way to load
							// again.
							if (pageNum == 0) {
								nextPage = 1;
								listAdapter.notifyDataSetChanged(saleReportVoList);
								footerView.setVisibility(View.VISIBLE);
							} else {
								nextPage++;
								listAdapter.addItems(saleReportVoList);
								if (saleReportVoList.size() == 0) {
									footerView.setVisibility(View.GONE);
								}
							}
							// An empty result only brings a toast, no data for page 0 and no more
							// data for later pages; the summary and the error view are still
							// updated below.
							if (CollectionUtils.isEmpty(saleReportVoList)) {
								if(pageNum == 0){
									ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleReportActivity.this, result, R.string.no_data));
								}else{
									ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleReportActivity.this, result, R.string.no_more_data));
								}
							}
							// When the result carries no count object, the summary keeps its
							// earlier values.
							if (saleReportCountVo != null) {
								showSummary(saleReportCountVo);
							}
							errorViewManager.hide();
							break;
						// Any non-success status goes to AsyncTaskUtils.handleMessage, which can
						// call back loadError to show the error view with its retry.
						default:
							AsyncTaskUtils.handleMessage(SaleReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String defaultString) {
									showError(defaultString);
								}
							});
							break;
					}
				} else {
					// A null result gets both a long toast and the error view.
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(SaleReportActivity.this, result, R.string.loading_fail));
					showError(AsyncTaskUtils.getMessageString(SaleReportActivity.this, result, R.string.loading_fail));
				}
				// Runs after success, failure and a null result, so the pull-to-refresh spinner
				// and the loading dialog are closed in every case.
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		loadDataAsyncTask.execute();
	}

	/**
	 * if dimension==customer,then update to saleman's dimension on clicking..
	 * if dimension==saleman,then update to customer's dimension on clicking..
	 * 更改界面的一些显示信息，与加载数据无关
	 */
	private void updateDimension(){
		// Only labels change here; data for the new dimension comes from the loadingData(0) that
		// onClick runs afterwards. The salesman button reads profit in both dimensions, and its
		// visibility follows showProfit.
		salesmanButton.setVisibility(View.VISIBLE);  //可见性设置
		if (dimension.equals("saleman")) {
			sw_bottom.setText(R.string.customer_dimension);
			customerNameButton.setText(R.string.salesman);
			salesmanButton.setText(R.string.profit_yuan);
		} else {
			sw_bottom.setText(R.string.salesman_dimension);
			customerNameButton.setText(R.string.customer_name);
			salesmanButton.setText(R.string.profit_yuan);
		}
		if(!showProfit){
			salesmanButton.setVisibility(View.INVISIBLE);
		} else {
			salesmanButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Resets text colour and background on all four tags before highlighting the given one, so
	 * exactly one tag looks selected; the hidden fourth tag of types 45 and 100 is reset as well.
	 */
	private void selectTag(TextView tag){
		tagThird.setTextColor(getColorValue(R.color.gray_text));
		tagFirst.setTextColor(getColorValue(R.color.gray_text));
		tagSecond.setTextColor(getColorValue(R.color.gray_text));
		tagFourth.setTextColor(getColorValue(R.color.gray_text));
		tagThird.setBackgroundResource(R.color.normality_color);
		tagFirst.setBackgroundResource(R.color.normality_color);
		tagSecond.setBackgroundResource(R.color.normality_color);
		tagFourth.setBackgroundResource(R.color.normality_color);
		tag.setTextColor(getColorValue(R.color.num_text));
		tag.setBackgroundResource(R.drawable.underline_red_bottom);
	}
	//监听事件
	@Override
	public void onClick(View v) {
		// Every case, the default included, reaches loadingData(0) at the end, so a click on any
		// registered view reloads page 0 with the filters, orders or dimension it has just set.
		switch (v.getId()) {
		case R.id.tv_tag1:
			selectTag(tagFirst);
			// 昨天 / 上月
			if(reportType==45){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfYesterday().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfYesterday().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 46;
			}else if(reportType==100){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfYesterday().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfYesterday().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 46;
			}else if(reportType==47){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfUpMonth().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfUpMonth().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 149;
			}
			break;
		case R.id.tv_tag2:
			selectTag(tagSecond);
			// 七天 / 本季度
			if(reportType==45){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfSevenDay().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 73;
			}else if(reportType==100){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfSevenDay().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 73;
			}else if(reportType==47){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfThisSeason().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfThisSeason().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 150;
			}
			break;
		case R.id.tv_tag3:
			selectTag(tagFourth);
			// 本年
			if(reportType==47){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfThisYear().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfThisYear().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 151;
			}else {
				filters = DateUtils.backTime2(0L, 0L);
			}
			break;
		case R.id.tv_tag0:
			selectTag(tagThird);
			// 今天 / 本月，切换查询的时间范围
			if(reportType==45){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 45;
			}else if(reportType==100){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 45;
			}else if(reportType==47){
				filters = new FieldFilter[3];
				LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfThisMonth().getTime());
				LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfThisMonth().getTime());
				LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
				filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
				screenType = 47;
			}
			break;
		case R.id.ob_sale_money:
			// Sort clicks only change orders and the arrow; the reload at the end of onClick
			// applies the new sort.
			selectOrder(moneyButton);  //金额，排序
			break;
		case R.id.ob_salesman:
			selectOrder(salesmanButton);  //利润，排序
			break;
		case R.id.ob_gross_profit:
			selectOrder(grossProfitButton);  //毛利，排序
			break;
		case R.id.tv_right:  //右上角切换维度的按钮
			// Flips between the two dimension strings; any value other than customer becomes
			// customer.
			if (dimension.equals("customer")) {
				dimension = "saleman";
			} else {
				dimension = "customer";
			}
			updateDimension();  //表现为改变字段显示信息
			break;
		default:
			break;
		}
		loadingData(0);
	}

	/**
	 * Opens a detail screen for the tapped row. Types 45 and 100 go to DaySaleActivity with a
	 * billing or shipment tag, the screen period, and customer_id or saleman_id depending on the
	 * dimension. Type 47 goes to SaleCollectActivity with the id and the display name. Other types
	 * do nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(reportType==45|| reportType ==100){  //点击时判断类型
				SaleReportVo saleReportVo = (SaleReportVo) listAdapter.getItem(position);
				Bundle bundle = new Bundle();
				if (reportType==45) {
					bundle.putString("tag", "billing");
				} else {
					bundle.putString("tag", "shipment");
					bundle.putString("inside_type", insideType);
				}
				// screenType still equals reportType until a tag is clicked. For example, opening
				// type 100 and tapping a row without tapping a tag finds 100 here and sends 45,
				// the value the today tag sets.
				if(screenType==100)
					screenType = 45;
				bundle.putInt("screen", screenType);
				if (dimension.equals("customer")) {
					bundle.putString("customer_id", saleReportVo.getCustomerId());
				} else {
					bundle.putString("saleman_id", saleReportVo.getOperatorId());
				}
				startActivity(DaySaleActivity.class, bundle);
				//跳转到DaySaleActivity，带着当前条目以及屏幕的类型还有跳转的种类
			}else if(reportType==47){
				SaleReportVo saleReportVo = (SaleReportVo) listAdapter.getItem(position);
				Bundle bundle = new Bundle();
				if (dimension.equals("customer")) {
					bundle.putString("customer_id", saleReportVo.getCustomerId());
					bundle.putString("name", saleReportVo.getName());
					startActivity(SaleCollectActivity.class, bundle);
				} else {
					bundle.putString("saleman_id", saleReportVo.getOperatorId());
					bundle.putString("saleman_name", saleReportVo.getOperatorName());
					startActivity(SaleCollectActivity.class, bundle);
				}
			}
		};
	};
	/**
	 * Sort passed to the task; it starts as money descending in initDefaultOrder and selectOrder
	 * replaces it.
	 */
	private FieldOrder[] orders;

	/**
	 * Set from the rmb string resource in initData.
	 */
	private String currencyUnit;
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * The adapter for showing data on the listView..
	 */
	private CommonAdapter<SaleReportVo> listAdapter;

	private TextView totalText, numberText;
	private OrderButton customerNameButton, salesmanButton, moneyButton,grossProfitButton;
	private TextView tagFirst, tagSecond, tagThird,tagFourth;
	/**
	 * Customer dimension or saleman dimension.
	 * 在updateDimension中使用修改按钮文字
	 * 点击右上角按钮时，onClick中切换
	 */
	private String dimension = "saleman";
	private LoadErrorViewManager errorViewManager;
	/**
	 * Date-range and report-type filters for the next request. Each date-tag click rebuilds the
	 * array, which holds the task class's shared static filter objects.
	 */
	private FieldFilter[] filters;

	/**
	 * Page to request on the next footer tap; set to 1 after page 0 loads and raised after each
	 * later page.
	 */
	private int nextPage;

	/**
	 * Footer row that doubles as a load-more button; hidden once a later page comes back empty and
	 * shown again when page 0 reloads.
	 */
	private View footerView;

	private OrderButton selectedOrderButton;
	/**
	 * 45 for the order report, 100 for today's shipment, 47 for the sales report, read from the
	 * type extra; -1 when the extra is missing.
	 */
	private int reportType;
	/**
	 * Period code sent to the detail screen as the screen extra; it starts as reportType in
	 * initData and each date-tag click sets it.
	 */
	private int screenType=45;
	/**
	 * billing, saleOutDate or sale by report type; written into the report-type filter and, for
	 * shipments, passed on as inside_type.
	 */
	private String insideType;
	/**
	 * Controls the profit columns and the profit sort button; decided once in onCreate before any
	 * view is built.
	 */
	private boolean showProfit = false;
	private EnterpriseUser.Role lastRole;
	private List<RoleAppPermission> rolePermissions;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_report);
		// Profit shows only for a mgmtApp login authorization. A non-null, non-boss role then
		// loses it if any of its permissions has the profit code, while a boss or a null role
		// keeps it.
		lastRole = PrincipalUtils.getLastRole(SaleReportActivity.this);
		if (PrincipalUtils.isLoginAuthorizationIn(SaleReportActivity.this, LoginAuthorization.mgmtApp)) {
            showProfit = true;
            if (lastRole != null && !lastRole.equals(EnterpriseUser.Role.boss)) {
                rolePermissions = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(rolePermissions)) {
                    for (RoleAppPermission rapp : rolePermissions) {
                        if (rapp != null) {
                            if (rapp.getCode() != null) {
                                if (rapp.getCode().equals(RoleAppPermission.Code.profit)) {/* 非老板角色含利润权限项时不显示利润 */
									showProfit = false;
									break;
								}
                            }
                        }
                    }
                }
            }
        }
		// Order matters: showProfit is settled before initView's updateDimension reads it,
		// initData runs before initView, and initView runs before the first load, whose callback
		// uses errorViewManager.
		initData();
		initView();  //一系列的初始化
		showLoading();
		loadingData(0);
	}

}
