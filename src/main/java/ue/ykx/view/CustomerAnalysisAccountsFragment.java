/*
 * Shows a customer's receivables for a date range: a header of account figures and a paged list of
 * orders. onCreateView binds the views and adapter, then reads the start date, end date and
 * customer id from the arguments and starts two async tasks. One task gets a four-entry filter
 * array and fills the header figures; the other gets a three-entry array and loads page 0 of the
 * list. Pull-down, pull-up and reaching the last row all request list pages through
 * loadReceivableList, which tracks the next page in pageIndex and the page in flight in
 * loadingPage. Both loads report errors through one header error view, whose retry repeats the
 * load that failed.
 */
package ue.ykx.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadCustomerAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class CustomerAnalysisAccountsFragment extends BaseActivity.BaseFragment {
	
	private Date startDate;
	private Date endDate;
	private String customerId;
	/**
	 * Filters sent by each list request. After initData it holds the three-entry array built in
	 * loadListWithFilters, and every later page or retry reads it.
	 */
	private FieldFilter[] filters;
	/**
	 * Four-entry array, including the report type, kept for loadAnalysis and its retry.
	 */
	private FieldFilter[] analysisFilters;
	/**
	 * Error view over R.id.count, shared by the header and list loads, so a success of either one
	 * can hide an error shown by the other.
	 */
	private LoadErrorViewManager headerLoadErrorManager;
	
	private String ReportType = "receivable"; 
	private String ReportType_Receivable = "receivable";
	
	private CommonAdapter<SaleTotalOrderVo> adapter;
	private LoadErrorViewManager listLoadErrorManager;
	private PullToRefreshSwipeMenuListView pullToRefreshListView;
	/**
	 * Holds only the last fetched page, not the whole list; the adapter keeps the accumulated
	 * rows.
	 */
	private List<SaleTotalOrderVo> saleTotalOrders;
	/**
	 * Next page to request on pull-up or when the last row shows.
	 */
	private int pageIndex = 0;
	// Page of the later-page request still running, or -1.
	private int loadingPage = -1;
	
	private TextView settlementDateText;
	private TextView receiptDateText;
	private TextView settlementText;
	private TextView creditLimitText;
	private TextView shippedOrderMoneyText;
	private TextView preBalanceText;
	private TextView finishedOrderMoneyText;
	private TextView overdueMoneyText;
	private TextView currentBalanceText;
	private CustomerAnalysisVo customerAnalysis;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			showLoading();
			// Pull-down always restarts at page 0, which replaces the adapter's rows rather than
			// adding to them.
			loadReceivableList(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			showLoading();
			// Pull-up and the last-item listener can both ask for the same pageIndex; the
			// loadingPage guard in loadReceivableList drops the second request.
			loadReceivableList(pageIndex);
		}
	};
	
	/**
	 * Picks the fallback message by page: an empty page 0 means there is no data at all, while an
	 * empty later page means the list has ended.
	 */
	private void showResultToast(AsyncTaskResult result, int page) {
		if(page == 0){
			ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
		} else {
			ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
		}
	}
	
	private void fillAnalysisViews(CustomerAnalysisVo customerAnalysis) {
		settlementDateText.setText(NumberFormatUtils.formatToInteger(customerAnalysis.getCustomerSettleDate()));
		receiptDateText.setText(NumberFormatUtils.formatToInteger(customerAnalysis.getCustomerReceiptDate()));
		settlementText.setText(customerAnalysis.getCustomerSettlement());
		creditLimitText.setText(formatMoney(customerAnalysis.getCreditLimitMoney()));
		shippedOrderMoneyText.setText(formatMoney(customerAnalysis.getShippedOrderMoney()));
		preBalanceText.setText(formatMoney(customerAnalysis.getPreBalance()));
		finishedOrderMoneyText.setText(formatMoney(customerAnalysis.getFinishedOrderMoney()));
		overdueMoneyText.setText(formatMoney(customerAnalysis.getOverdueMoney()));
		// Current balance is shipped order money minus prepaid balance, so 5000 minus 1200 gives
		// 3800. It is shown as a whole number followed by 元, without the smaller unit styling that
		// formatMoney applies.
		BigDecimal currentBalanceMoney = NumberUtils.subtract(customerAnalysis.getShippedOrderMoney(), customerAnalysis.getPreBalance());
		currentBalanceText.setText(NumberFormatUtils.formatToInteger(currentBalanceMoney) + "元");
		
	}
	
	/**
	 * Formats money as an integer string. When that string contains the R.string.ten_thousand
	 * text, only its final character is drawn at R.dimen.text_small size; any other result comes
	 * back unstyled.
	 */
	private SpannableStringBuilder formatMoney(BigDecimal money) {
		String formatResult = NumberFormatUtils.formatToInteger(money);
		SpannableStringBuilder ssb = new SpannableStringBuilder(formatResult);
		if(formatResult.contains(getString(R.string.ten_thousand))){
			ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	
	private void loadListWithFilters(Date startDate, Date endDate, String customerId){
		filters = new FieldFilter[3];
		// This fragment's own filters, built like the task class's shared static ones, so another
		// screen setting those cannot change what this fragment's task or retry sends.
		filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
		filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
		filters[2] = FieldFilter.eq("customerId", customerId);
		// The list load starts from page 0 right after the filters are replaced, so the first
		// request uses the three entries.
		showLoading();
		loadReceivableList(0);
	}
	
	private void initViews(View root){
		pullToRefreshListView = (PullToRefreshSwipeMenuListView) root.findViewById(R.id.lv_customer_analysis_accounts);
		// The header error manager is anchored on the R.id.count view, which the header figures
		// and the list both use for errors.
		headerLoadErrorManager = new LoadErrorViewManager(getActivity(), root, root.findViewById(R.id.count));
		listLoadErrorManager = new LoadErrorViewManager(getActivity(), root, pullToRefreshListView);
		findTextViews(root);
		// The adapter is created before the list view setup and before initData, since the list
		// callbacks call notifyDataSetChanged and addItems on it.
		initAdapter();
		initListView();
	}

	private void findTextViews(View root) {
		settlementDateText = (TextView) root.findViewById(R.id.txt_settlement_date);
		receiptDateText = (TextView) root.findViewById(R.id.txt_receive_payment);
		settlementText = (TextView) root.findViewById(R.id.txt_clearing_form);
		creditLimitText = (TextView) root.findViewById(R.id.txt_line_credit);
		shippedOrderMoneyText = (TextView) root.findViewById(R.id.txt_outbound_receivable);
		preBalanceText = (TextView) root.findViewById(R.id.txt_advance_balance);
		finishedOrderMoneyText = (TextView) root.findViewById(R.id.txt_check_accounts_receivable);
		overdueMoneyText = (TextView) root.findViewById(R.id.txt_overdue_accounts_receivable);
		currentBalanceText = (TextView) root.findViewById(R.id.txt_current_balance_money);
	}
	
	private void loadReceivableList(final int page) {
		// A repeat request for a later page that is already in flight is dropped. Page 0 is never
		// dropped, so a pull-down always restarts even while a later page is loading.
		if (page != 0 && page == loadingPage) {
			return;
		}
		// Recording the page before execute lets the guard above see it.
		loadingPage = page;
		LoadCustomerAnalysisReportListsAsyncTask task = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), page, ReportType_Receivable, filters, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
			@Override
			public void action(LoadCustomerAnalysisReportListsAsyncTaskResult result) {
				// A result that arrives after the fragment has left its activity returns here,
				// before touching any view or the loading dialog.
				if (!isAdded()) {
					return;
				}
				// Cleared only when this callback belongs to the recorded page. If page 2 is
				// loading and a pull-down sets loadingPage to 0, page 2's result leaves 0 in
				// place.
				if (loadingPage == page) {
					loadingPage = -1;
				}
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						saleTotalOrders = result.getSaleTotalOrderVos();
						if (CollectionUtils.isEmpty(saleTotalOrders)) {
							showResultToast(result, page);
							// An empty page 0 clears the rows and resets pageIndex; an empty later
							// page keeps the rows already loaded.
							if (page == 0) {
								adapter.notifyDataSetChanged(null);
								pageIndex = 0;
								pullToRefreshListView.onRefreshComplete();
							}
						} else {
							if (page == 0) {
								adapter.notifyDataSetChanged(saleTotalOrders);
								// pageIndex is always the next page to fetch. A full page 0 sets
								// it to 1, and each later non-empty page adds one, so after pages
								// 0, 1 and 2 it is 3. An empty later page leaves it as it was, so
								// the next pull-up asks for the same page again.
								pageIndex = 1;
							} else {
								adapter.addItems(saleTotalOrders);
								pageIndex++;
							}
						}
						if (CollectionUtils.isNotEmpty(saleTotalOrders)) {
							
							headerLoadErrorManager.hide();
						}
						break;
					default:
						// Failures of later pages only go through handleMessage; the header error
						// with its retry is shown for page 0 alone.
						AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
							@Override
							public void loadError(String message) {
								if(page == 0){
									showLoadError(message);
								}
							}
						});
						break;
					}
				} else {
					// A null result only shows a long toast; the header error view is not shown.
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
				}
				// This runs for every outcome of an attached fragment, so both the pull-to-refresh state
				// and the loading dialog end even after an error or a null result.
				pullToRefreshListView.onRefreshComplete();
				dismissLoading();
			}

			public void showLoadError(String message) {
				headerLoadErrorManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						// Retry reloads from page 0 with whatever the filters field holds at that
						// moment.
						loadReceivableList(0);
					}
				});
				
			}
		});
		task.execute();
	}
	
	private void initData() {
		startDate = (Date) getArguments().getSerializable("mStartDate");
		// Start is moved to the first second of its day and end to the last second of its day, so
		// the range includes both days in full.
		startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
		endDate = (Date) getArguments().getSerializable("mEndDate");
		endDate = DateUtils.getLastSecondOfTheDay(endDate);
		customerId = getArguments().getString("mCustomerId");
		// setmParame must run before loadListWithFilters. Each one rewrites filters, and later
		// list pages read that field, so this order leaves the three-entry list filters in place.
		setmParame(startDate, endDate, customerId, ReportType);
		loadListWithFilters(startDate, endDate, customerId);
	}

	private void initListView(){
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setShowBackTop(true);
		pullToRefreshListView.setOnItemClickListener(itemClickListener);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				showLoading();
				loadReceivableList(pageIndex);
			}
		});
	}
	
	private void initAdapter(){
		adapter = new CommonAdapter<SaleTotalOrderVo>(getActivity(), R.layout.item_customer_analysis_accounts) {
			@Override
			public void convert(int location,ViewHolder holder,SaleTotalOrderVo saleTotalOrderVo) {
				// Dates are shown without their first two characters; a null date leaves the row's
				// previous text.
				if(saleTotalOrderVo.getOrderDate() != null){
					holder.setText(R.id.txt_order_date,saleTotalOrderVo.getOrderDate().substring(2));
				}
				if(saleTotalOrderVo.getPreReceiptDate() != null){
					holder.setText(R.id.txt_collection_time, saleTotalOrderVo.getPreReceiptDate().substring(2));
				}
				holder.setText(R.id.txt_order_num, saleTotalOrderVo.getCode());
				// Overdue money goes through formatMoney, so a value containing the
				// R.string.ten_thousand text gets its last character shrunk.
				holder.setText(R.id.txt_outstanding_amount, formatMoney(saleTotalOrderVo.getOverdueMoney()));
				// Red is applied only to rows with a positive overdue day count; a reused row of any other
				// order gets back the layout's black and no overdue days.
				if(saleTotalOrderVo.getOverdueDay() != null && saleTotalOrderVo.getOverdueDay().intValue() > 0){
					holder.setText(R.id.txt_overdue_days,saleTotalOrderVo.getOverdueDay() + "天");
					holder.setTextColor(R.id.txt_overdue_days, Color.parseColor("#E62D36"));
					holder.setTextColor(R.id.txt_order_date, Color.parseColor("#E62D36"));
					holder.setTextColor(R.id.txt_order_num, Color.parseColor("#E62D36"));
					holder.setTextColor(R.id.txt_outstanding_amount, Color.parseColor("#E62D36"));
					holder.setTextColor(R.id.txt_collection_time, Color.parseColor("#E62D36"));
				} else {
					holder.setText(R.id.txt_overdue_days, "");
					// newSetTextColor is given a color resource id, whereas the red branch passes
					// a parsed color value to setTextColor.
					holder.newSetTextColor(R.id.txt_overdue_days, R.color.common_text_black);
					holder.newSetTextColor(R.id.txt_order_date, R.color.common_text_black);
					holder.newSetTextColor(R.id.txt_order_num, R.color.common_text_black);
					holder.newSetTextColor(R.id.txt_outstanding_amount, R.color.common_text_black);
					holder.newSetTextColor(R.id.txt_collection_time, R.color.common_text_black);
				}


			}
		};
		pullToRefreshListView.setAdapter(adapter);
	}
	
	private void loadAnalysis() {
		// Reads analysisFilters, not filters, so it keeps the four-entry array that includes
		// reportType.
		LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(getActivity(), analysisFilters, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
			@Override
			public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
				if (!isAdded()) {
					return;
				}
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						customerAnalysis = result.getCustomerAnalysisVo();
						// A successful status with no analysis object is treated as a load failure
						// and shown with a retry.
						if(customerAnalysis != null){
							fillAnalysisViews(customerAnalysis);
							headerLoadErrorManager.hide();
						}else {
							showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
						}
						break;
					default:
						AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
							@Override
							public void loadError(String message) {
								showLoadError(message);
							}
						});
						break;
					}
				} else {
					// A null result shows both the header error with its retry and a long toast.
					showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
				}
				// Dismissed for every outcome once the fragment is attached; the list load
				// dismisses the same dialog on its own.
				dismissLoading();
			}

			private void showLoadError(String message) {
				headerLoadErrorManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadAnalysis();
					}
				});
			}
		});
		task.execute();
	}
	
	/**
	 * Rewrites the shared filters field with four entries and starts the analysis load at once.
	 * loadAnalysis reads the kept four-entry array, so later swaps of filters do not change
	 * what it sends.
	 */
	private void setmParame(Date startDate,Date endDate,String customerId, String reportType) {
		filters = new FieldFilter[4];
		filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
		filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
		filters[2] = FieldFilter.eq("customerId", customerId);
		filters[3] = FieldFilter.eq("reportType", reportType);
		analysisFilters = filters;
		loadAnalysis();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views and adapter are bound before initData because initData starts both loads, and
		// their callbacks write to these views.
		View view = inflater.inflate(R.layout.fragment_customer_analysis_accounts, container, false);
		initViews(view);
		initData();
		return view;
	}
}
