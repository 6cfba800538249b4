/*
 * Shows how far sales targets are met (sales amount, objective, completion rate) over a chosen
 * month range, grouped by salesman, brand, department or customer. onCreate sets up the views and
 * queries the current month. queryCompletion writes the range and an optional department id into
 * the filter objects that LoadTargetCompletionAsyncTask holds as static fields, then loadPage runs
 * the task. Its callback fills either the flat pull-to-refresh list or, for departments, a tree of
 * HierachModel rows in a second list, and loadChildren expands that tree one department at a time.
 * The tab, sort and date-dialog clicks all change the dimension, order or range fields and then
 * query again from page 0.
 */
package ue.ykx.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadTargetCompletionAsyncTask;
import ue.core.report.asynctask.result.LoadTargetCompletionAsyncTaskResult;
import ue.core.report.vo.TargetCompletionCountVo;
import ue.core.report.vo.TargetCompletionVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.HierachAdapter;
import ue.ykx.util.HierachModel;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * Handles every click itself: tabs, sort buttons, the date icon and all views inside the date
 * dialog are routed through onClick by view id.
 */
public class CompleteMonthlyActivity extends BaseActivity implements View.OnClickListener {
	private TextView dateText;
	private TextView finishRateLabel;
	private TextView finishRateText;
	private TextView objectiveLabel;
	private TextView objectiveText;
	private OrderButton staffOrderButton;
	private OrderButton receivableOrderButton;
	private OrderButton objectiveOrderButton;
	private OrderButton rateOrderButton;
	/**
	 * The sort button that is showing an arrow; applyOrder switches it off when another button is
	 * chosen, so only one arrow is visible.
	 */
	private OrderButton selectedOrderButton;
	private TextView salemanTab;
	private TextView brandTab;
	private TextView departmentTab;
	private TextView customerTab; // 客户

	private PullToRefreshSwipeMenuListView refreshListView;
	private CommonAdapter<TargetCompletionVo> targetAdapter;

	/**
	 * One of "saleman", "brand", "department" or "customer". It is passed to each load task and
	 * decides which list shows the results and whether a row tap opens SaleCollectActivity.
	 */
	private String dimension = "saleman";
	private String currencySymbol; // 货币符号
	private String percentSign; // 百分比符号
	private View footerView; // 列表页脚

	/**
	 * Holds the last page returned by loadChildren; it is replaced on every successful child load.
	 */
	private List<TargetCompletionVo> sourceTargetList;
	/**
	 * Holds the last page returned by loadPage, for any dimension.
	 */
	private List<TargetCompletionVo> targetList;
	private LoadErrorViewManager loadErrorViewManager;
	/**
	 * These four fields hold the year and the zero-based Calendar month of the displayed range.
	 * showDateRange overwrites them, and they are used as the default month for the pickers and
	 * the dialog labels.
	 */
	private int startYear;
	private int startMonth;
	private int endYear;
	private int endMonth;
	private Dialog dialog;
	private TextView monthView, lastMonthView, seasonView, yearView, lastYearView, confirmView;
	private TextView startMonthText;
	private TextView endMonthText;

	private Format twoDigitFormat;
	private String selectDateMode = "selectDate";

	/**
	 * startDate and endDate are the applied range used by every query. The picked pair holds the
	 * dialog's pending choice and is copied over only on confirm or on a preset.
	 */
	private Date startDate = null;
	private Date endDate = null;
	private Date pickedStartDate = null;
	private Date pickedEndDate = null;
	/**
	 * Sort order for loadPage; loadChildren always sends null instead.
	 */
	private FieldOrder[] orders;
	/**
	 * Points at the shared static filter objects of LoadTargetCompletionAsyncTask. The footer's
	 * next-page load reuses whatever array was built last, whether by queryCompletion or by
	 * loadChildren.
	 */
	private FieldFilter[] fieldFilters;
	/**
	 * Set to "root" by the department tab and to null by the other tabs; a non-empty value makes
	 * queryCompletion add a department filter.
	 */
	private String departmentId = null;
	/**
	 * The visible tree rows in display order, so a list position indexes straight into it.
	 * Expanded descendants sit directly after their parent.
	 */
	private List<HierachModel> hierachyModels;
	private ListView hierachyListView;
	private HierachAdapter hierachAdapter;
	/**
	 * Next page number for the footer: set to 1 after page 0 loads, then raised by one after each
	 * later page.
	 */
	private int pageIndex;

	/**
	 * Returns base's direct children in order, each followed by its own visible descendants when
	 * it is unfolded (depth-first). For example, child A unfolded with A1 and A2, and child B
	 * folded with B1, give [A, A1, A2, B]. base.childs must not be null.
	 */
	private List collectVisibleChildren(HierachModel base) {
		List list = new ArrayList<>();

		for (int pd = 0; pd < base.childs.size(); pd ++) {
			HierachModel h = base.childs.get(pd);
			list.add(h);

			// Folded nodes and leaf nodes add only themselves; their cached children stay hidden.
			if (h.childs != null && h.childs.size() > 0) {
				if (h.isUnfold()) {
					list.addAll(collectVisibleChildren(h));
				}
			}
		}

		return list;
	}

	/**
	 * Loads one department's sub-departments and inserts them into the flat tree just below that
	 * department. The filter uses base's id, and no sort order is sent.
	 */
	private void loadChildren(final int page, final HierachModel base) {
		// Reassigns the shared fieldFilters. A later footer loadPage without a fresh
		// queryCompletion therefore queries with this child department's id.
		fieldFilters = new FieldFilter[3];
		// startDate and endDate must already be set; onCreate assigns them before any tree row can
		// be tapped.
		LoadTargetCompletionAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
		LoadTargetCompletionAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
		LoadTargetCompletionAsyncTask.departmentIdFieldFilter.setValue(base.getId());
		fieldFilters[0] = LoadTargetCompletionAsyncTask.startDateFieldFilter;
		fieldFilters[1] = LoadTargetCompletionAsyncTask.endDateFieldFilter;
		fieldFilters[2] = LoadTargetCompletionAsyncTask.departmentIdFieldFilter;
		LoadTargetCompletionAsyncTask asyncTask = new LoadTargetCompletionAsyncTask(this, dimension, page, fieldFilters,
				null);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTargetCompletionAsyncTaskResult>() {
			@Override
			public void action(LoadTargetCompletionAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						sourceTargetList = result.getTargetCompletionVos();
						// Only page 0 builds child rows. Each child is indented two more than its
						// parent and inserted right after the parent's index. For example, a
						// parent at index 3 with space 0 that receives 2 children puts them at 4
						// and 5 with space 2, and the old row 4 moves to 6.
						if (page == 0) {
							pageIndex = 1;
							List<HierachModel> subList = new ArrayList<>();
							for (int i = 0; i < sourceTargetList.size(); i++) {
								HierachModel hierachModel = new HierachModel();
								hierachModel.name = sourceTargetList.get(i).getName();
								hierachModel.space = base.space + 2;
								hierachModel.id = sourceTargetList.get(i).getDepartmentId();
								// formatAmount adds a size span, but toString keeps only the text,
								// so tree rows show the plain formatted number without the
								// currency symbol.
								hierachModel.returned_money = formatAmount(sourceTargetList.get(i).getReceivableMoney()).toString();
								hierachModel.sale_money = formatAmount(sourceTargetList.get(i).getObjective()).toString();
								hierachModel.returned_pr = NumberFormatUtils.formatToDecimal(sourceTargetList.get(i).getRate())+percentSign;
								subList.add(hierachModel);
							}
							// Caching the children on the parent lets a later unfold reinsert them
							// without another request.
							base.setChilds(subList);
							hierachyModels.addAll((base.currentIndex + 1), subList);
							hierachAdapter.reloadData(hierachyModels);
							footerView.setVisibility(View.VISIBLE);
						} else {
							pageIndex = pageIndex + 1;
							if (sourceTargetList.size() == 0) {
								footerView.setVisibility(View.GONE);
							}
						}
						if (CollectionUtils.isEmpty(sourceTargetList)) {
							showEmptyMessage(result, page);
						}
						loadErrorViewManager.hide();
						break;
					default:
						// Any non-success status goes to AsyncTaskUtils.handleMessage. Its error
						// callback shows a retry view that reloads page 0 of the same parent.
						AsyncTaskUtils.handleMessage(CompleteMonthlyActivity.this, result,
								6, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String error) {
										loadErrorViewManager.show(error, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showLoading();
												loadChildren(0, base);
											}
										});
									}
								});
						break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result,
							R.string.loading_fail));
					loadErrorViewManager
							.show(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result,
									R.string.loading_fail), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showLoading();
									loadChildren(0, base);
								}
							});
				}
				// Runs after every outcome, so the pull indicator and the loading overlay never
				// stay on screen.
				refreshListView.onRefreshComplete();
				dismissLoading();
			}
		});
		asyncTask.execute();
	}


	/**
	 * Rebuilds the filter array from the given range and department, then always reloads page 0
	 * with the current sort order. The parameters shadow the fields of the same names.
	 */
	private void queryCompletion(Date startDate, Date endDate, String departmentId) {
		// A non-empty id (the "root" set by the department tab) adds a third filter. The other
		// dimensions send only the two date filters.
		if (StringUtils.isNotEmpty(departmentId)) {
			fieldFilters = new FieldFilter[3];
			LoadTargetCompletionAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
			LoadTargetCompletionAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
			LoadTargetCompletionAsyncTask.departmentIdFieldFilter.setValue(departmentId);
			fieldFilters[0] = LoadTargetCompletionAsyncTask.startDateFieldFilter;
			fieldFilters[1] = LoadTargetCompletionAsyncTask.endDateFieldFilter;
			fieldFilters[2] = LoadTargetCompletionAsyncTask.departmentIdFieldFilter;
			loadPage(0);
		} else {
			fieldFilters = new FieldFilter[2];
			LoadTargetCompletionAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
			LoadTargetCompletionAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
			fieldFilters[0] = LoadTargetCompletionAsyncTask.startDateFieldFilter;
			fieldFilters[1] = LoadTargetCompletionAsyncTask.endDateFieldFilter;
			loadPage(0);
		}

	}

	/**
	 * Page 0 with no rows means "no data"; any later empty page means "no more data".
	 */
	private void showEmptyMessage(AsyncTaskResult result, int page) {
		if (page == 0) {
			ToastUtils.showShort(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result, R.string.no_data));
		} else {
			ToastUtils.showShort(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result,
					R.string.no_more_data));
		}
	}

	/**
	 * 显示统计信息
	 * @param vo
	 */
	private void showSummary(TargetCompletionCountVo vo) {
		// Shows the overall completion rate and objective for the whole query, which are separate
		// from the rows.
		finishRateText.setText(NumberFormatUtils.formatToDecimal(vo.getRate()) + percentSign);
		objectiveText.setText(currencySymbol
				+ NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getObjective()));
	}

	/**
	 * 应用排序
	 * @param button 被点击的排序按钮
	 */
	private void applyOrder(OrderButton button) {
		// A checked button sorts descending with a down arrow, and an unchecked one sorts
		// ascending. Only tv_tag3 to tv_tag5 map to orders; any other id leaves orders unchanged
		// but still re-queries.
		int imageId;
		if (button.isChecked()) {
			imageId = R.mipmap.arrow_desc;
			switch (button.getId()) {
			case R.id.tv_tag3:
				orders = LoadTargetCompletionAsyncTask.receivableMoneyDescOrders;
				break;
			case R.id.tv_tag4:
				orders = LoadTargetCompletionAsyncTask.objectiveDescOrders;
				break;
			case R.id.tv_tag5:
				orders = LoadTargetCompletionAsyncTask.rateDescOrders;
				break;
			}
		} else {
			imageId = R.mipmap.arrow_asc;
			switch (button.getId()) {
			case R.id.tv_tag3:
				orders = LoadTargetCompletionAsyncTask.receivableMoneyAscOrders;
				break;
			case R.id.tv_tag4:
				orders = LoadTargetCompletionAsyncTask.objectiveAscOrders;
				break;
			case R.id.tv_tag5:
				orders = LoadTargetCompletionAsyncTask.rateAscOrders;
				break;
			}
		}

		// Compared with equals so that tapping the same button again only flips its direction and
		// does not clear it.
		if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
			selectedOrderButton.orderSelectOff();
		}

		button.orderSelectOn(imageId);

		selectedOrderButton = button;
		// A new order re-queries page 0 with the current range and department.
		queryCompletion(startDate, endDate, departmentId);
	}

	/**
	 * Formats the amount and, when the text contains the ten-thousand unit, shrinks only the last
	 * character. For example, with a 6-character result the span covers index 5 to 6, which
	 * assumes the unit is the final character.
	 */
	private SpannableStringBuilder formatAmount(BigDecimal number) {
		String result = NumberFormatUtils.formatToSmartGroupThousandDecimal(number);
		SpannableStringBuilder builder = new SpannableStringBuilder(result);
		// 根据是否包含“万”字，调整文本大小
		if (result.contains(getString(R.string.ten_thousand))) {
			int textSize = getResources().getDimensionPixelSize(R.dimen.text_small);
			builder.setSpan(new AbsoluteSizeSpan(textSize), builder.length() - 1, builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 选择分类
	 * @param id tab的id
	 */
	private void selectTab(int id) {
		// Changes only the dimension, the first column header and the visible list: department
		// uses the tree list, and the other three use the pull-to-refresh list. Loading is left to
		// the caller.
		switch (id) {
		case R.id.tv_tab0:
			dimension = "saleman";
			staffOrderButton.setText(R.string.staff);
			refreshListView.setVisibility(View.VISIBLE);
			hierachyListView.setVisibility(View.GONE);
			break;
		case R.id.tv_tab1:
			dimension = "brand";
			staffOrderButton.setText(R.string.brand);
			refreshListView.setVisibility(View.VISIBLE);
			hierachyListView.setVisibility(View.GONE);
			break;
		case R.id.tv_tab2:
			dimension = "department";
			staffOrderButton.setText(R.string.department);
			refreshListView.setVisibility(View.GONE);
			hierachyListView.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_tab3:
			dimension = "customer";
			staffOrderButton.setText(R.string.customer);
			refreshListView.setVisibility(View.VISIBLE);
			hierachyListView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Only rows in the salesman dimension react to a tap: they open SaleCollectActivity with the
	 * row's id and name. Taps in the other dimensions do nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TargetCompletionVo targetCompletionVo = (TargetCompletionVo) targetAdapter.getItem(position);
			Bundle bundle = new Bundle();
			if (dimension.equals("saleman")) {
				bundle.putString("saleman_id", targetCompletionVo.getId());
				bundle.putString("saleman_name", targetCompletionVo.getName());
				startActivity(SaleCollectActivity.class, bundle);
			}

		}
	};

	/**
	 * 根据条件加载页面数据
	 * @param page page页码
	 */
	private void loadPage(final int page) {
		// Runs the load task with the current dimension, filters and order. On page 0 it either
		// rebuilds the department tree or replaces the flat list; later pages are appended. The
		// summary is refreshed whenever the result carries one.
		LoadTargetCompletionAsyncTask asyncTask = new LoadTargetCompletionAsyncTask(this, dimension, page,
				fieldFilters, orders);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTargetCompletionAsyncTaskResult>() {
            @Override
            public void action(LoadTargetCompletionAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						targetList = result.getTargetCompletionVos();
						// Every successful load starts a new tree list, so any expanded state is
						// discarded. Only the department branch on page 0 fills it again.
						hierachyModels = new ArrayList<>();
						TargetCompletionCountVo targetCompletionCountVo = result.getTargetCompletionCountVo();
						if (page == 0) {
							pageIndex = 1;
							if (dimension.equals("department")) {
								if (targetList != null) {
									for (int i = 0; i < targetList.size(); i++) {
										HierachModel hierachModel = new HierachModel();
										hierachModel.name = targetList.get(i).getName();
										hierachModel.id = targetList.get(i).getDepartmentId();
										hierachModel.returned_money = formatAmount(targetList.get(i).getReceivableMoney()).toString();
										hierachModel.sale_money = formatAmount(targetList.get(i).getObjective()).toString();
										hierachModel.returned_pr = NumberFormatUtils.formatToDecimal(targetList.get(i).getRate())+percentSign;
										// Top-level rows start at their own position. The tap
										// handler overwrites currentIndex anyway, because inserts
										// and removals shift rows.
										hierachModel.currentIndex = i;
										hierachyModels.add(hierachModel);
									}
									// A new adapter is created on each department page-0 load
									// rather than reloading the old one.
									hierachAdapter = new HierachAdapter(CompleteMonthlyActivity.this, hierachyModels);
									hierachyListView.setAdapter(hierachAdapter);
								}
							} else {
								// Gives the new page to the flat list adapter and shows the footer
								// so more pages can be requested.
								targetAdapter.notifyDataSetChanged(targetList);
								footerView.setVisibility(View.VISIBLE);
							}
						} else {
							pageIndex = pageIndex + 1;
							targetAdapter.addItems(targetList);
							// An empty later page hides the footer, which stops further paging
							// until the next page-0 load shows it again.
							if (targetList.size() == 0) {
								footerView.setVisibility(View.GONE);
							}
						}
						if (CollectionUtils.isEmpty(targetList)) {
							showEmptyMessage(result, page);
						}
						if (targetCompletionCountVo != null) {
							showSummary(targetCompletionCountVo);
						}
						loadErrorViewManager.hide();
						break;
					default:
						AsyncTaskUtils.handleMessage(CompleteMonthlyActivity.this, result,
								6, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String error) {
										loadErrorViewManager.show(error, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showLoading();
												loadPage(0);
											}
										});
									}
								});
						break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result,
							R.string.loading_fail));
					loadErrorViewManager
							.show(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result,
									R.string.loading_fail), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showLoading();
									loadPage(0);
								}
							});
				}
				refreshListView.onRefreshComplete();
				dismissLoading();
			}
		});
		asyncTask.execute();
	}

	/**
	 * 显示日期区间
	 */
	private void showDateRange(Date startDate, Date endDate) {
		// Stores the range's years and zero-based months in the fields, then writes the header.
		// One month is shown when both ends share the same year and month, and a "from … to …"
		// text otherwise. Calendar month 10, for example, is displayed as 11.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startDate.getTime());
		startYear = startCalendar.get(Calendar.YEAR);
		startMonth = startCalendar.get(Calendar.MONTH);

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(endDate.getTime());
		endYear = endCalendar.get(Calendar.YEAR);
		endMonth = endCalendar.get(Calendar.MONTH);

		// 起止月份相同时只显示一个月份，否则显示起止区间
		if (startYear == endYear && startMonth == endMonth) {
			dateText.setText(startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2));
		} else {
			dateText.setText(startYear + getString(R.string.year)
					+ (startMonth + 1) + getString(R.string.month2)
					+ getString(R.string.to_time)
					+ endYear + getString(R.string.year) + (endMonth + 1) + getString(R.string.month2));
		}
	}

	/**
	 * 高亮tab
	 * @param view
	 */
	private void highlightTab(TextView view) {
		// Resets all four tabs to gray on the normal background before marking the given one, so
		// exactly one tab looks selected.
		salemanTab.setTextColor(getColorValue(R.color.gray_text));
		brandTab.setTextColor(getColorValue(R.color.gray_text));
		departmentTab.setTextColor(getColorValue(R.color.gray_text));
		customerTab.setTextColor(getColorValue(R.color.gray_text));

		salemanTab.setBackgroundResource(R.color.normality_color);
		brandTab.setBackgroundResource(R.color.normality_color);
		departmentTab.setBackgroundResource(R.color.normality_color);
		customerTab.setBackgroundResource(R.color.normality_color);

		view.setTextColor(getColorValue(R.color.num_text));
		view.setBackgroundResource(R.drawable.underline_red_bottom);
	}

	/**
	 * 显示月份选择器
	 * @param v 触发的view，用于判断是起始还是截止月份选择器
	 * @param defaultYear 默认年份
	 * @param defaultMonth 默认月份
	 */
	private void showMonthPicker(final View v, int defaultYear, int defaultMonth) {
		// Opens the month picker seeded with the given year and month. It changes only the
		// dialog's pending dates and labels; nothing is queried until confirm. A timestamp of 0 is
		// ignored.
		DialogUtils.showSelectMonth(this, defaultYear, defaultMonth, new DialogUtils.SelectMonthCallback() {
			@Override
			public void callback(long timeStamp) {
				if (timeStamp != 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(timeStamp);
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					// 开始时间
					if (v != null && v.getId() == R.id.txt_start_month) {
						startMonthText.setText(year + getString(R.string.year) + (month + 1) + getString(R.string.month2));
						pickedStartDate = calendar.getTime();
						// 未选择结束时间，默认选择的时间为月末
						if (pickedEndDate == null) {
							pickedEndDate = DateUtils.getLastSecondOfThisMonth();
						}
					} else {
						endMonthText.setText(year + getString(R.string.year) + (month + 1) + getString(R.string.month2));
						Calendar endCalendar = Calendar.getInstance();
						endCalendar.setTimeInMillis(timeStamp);
						// 选择月的下个月的0点-1秒，也就是选择月的最后一秒
						endCalendar.add(Calendar.MONTH, 1);
						// Adding a month and then subtracting 1000 ms turns the first moment of
						// the picked month into its last second. For example, midnight on the 1st
						// of a 30-day month becomes 23:59:59 on day 30.
						endCalendar.add(Calendar.MILLISECOND, -1000);
						pickedEndDate = endCalendar.getTime();
						// 未选择开始时间，默认选择的时间为月初
						if (pickedStartDate == null) {
							pickedStartDate = DateUtils.getFirstSecondOfThisMonth();
						}
					}
				}
			}
		});
	}

	/**
	 * Wires the header, tab, date-icon and sort views to onClick. The views inside the dialog are
	 * wired separately each time showDialog builds it.
	 */
	private void initClick() {
		setViewClickListener(R.id.txt_date, this);
		setViewClickListener(R.id.tv_tab0, this);
		setViewClickListener(R.id.tv_tab1, this);
		setViewClickListener(R.id.tv_tab2, this);
		setViewClickListener(R.id.tv_tab3, this);
		setViewClickListener(R.id.iv_time_select, this);
		setViewClickListener(R.id.tv_tag3, this);
		setViewClickListener(R.id.tv_tag4, this);
		setViewClickListener(R.id.tv_tag5, this);
	}

	/**
	 * Only pull-from-start is enabled, and its listener just ends the refresh. The footer click is
	 * what fetches the next page, using pageIndex and the last filters.
	 */
	private void initListView() {
		refreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_month_finish_and_concurrent_comparison);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(refreshListener);

		footerView = View.inflate(this, R.layout.footer_report, null);
		refreshListView.addFooterView(footerView);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				loadPage(pageIndex);
			}
		});
		refreshListView.setOnItemClickListener(itemClickListener);
		refreshListView.setAdapter(targetAdapter);

	}


	/**
	 * 初始化view
	 */
	private void initViews() {
		// Order matters here. bindViews must run first so the views exist; initAdapter must come
		// before initListView, which attaches targetAdapter; and the error manager needs
		// refreshListView. The start and end fields are then reset to the current month in
		// zero-based form.
		showBackKey();
		bindViews();
		setTitle(R.string.monty_pr);
		currencySymbol = getString(R.string.rmb_tab);
		percentSign = getString(R.string.per_cent);
		startYear = DateUtils.currentYear();
		startMonth = DateUtils.currentMonth() - 1;
		endYear = DateUtils.currentYear();
		endMonth = DateUtils.currentMonth() - 1;
		initAdapter();
		initListView();
		initClick();
		initDefaultOrder();
		loadErrorViewManager = new LoadErrorViewManager(this, refreshListView);
	}

	/**
	 * 绑定所有使用了的view
	 */
	private void bindViews() {
		// dateText is looked up before showDateRange so the header can be written. The salesman
		// tab is marked as selected to match the default dimension.
		twoDigitFormat = new DecimalFormat("00");
		dateText = (TextView) findViewById(R.id.txt_date);
		showDateRange(DateUtils.getFirstSecondOfThisMonth(), DateUtils.getLastSecondOfThisMonth());
		finishRateLabel = (TextView) findViewById(R.id.tv_tag0);
		finishRateText = (TextView) findViewById(R.id.txt_tag0);
		objectiveLabel = (TextView) findViewById(R.id.tv_tag1);
		objectiveText = (TextView) findViewById(R.id.txt_tag1);
		staffOrderButton = (OrderButton) findViewById(R.id.tv_tag2);
		receivableOrderButton = (OrderButton) findViewById(R.id.tv_tag3);
		objectiveOrderButton = (OrderButton) findViewById(R.id.tv_tag4);
		rateOrderButton = (OrderButton) findViewById(R.id.tv_tag5);
		salemanTab = (TextView) findViewById(R.id.tv_tab0);
		brandTab = (TextView) findViewById(R.id.tv_tab1);
		departmentTab = (TextView) findViewById(R.id.tv_tab2);
		customerTab = (TextView) findViewById(R.id.tv_tab3);
		salemanTab.setVisibility(View.VISIBLE);
		salemanTab.setBackgroundResource(R.drawable.underline_red_bottom);
		salemanTab.setTextColor(getColorValue(R.color.num_text));
		departmentTab.setVisibility(View.VISIBLE);
		finishRateLabel.setText(R.string.finishing_rate);
		objectiveLabel.setText(R.string.objective);
		staffOrderButton.setText(R.string.staff);
		receivableOrderButton.setText(R.string.sale_amout);
		objectiveOrderButton.setText(R.string.objective);
		rateOrderButton.setText(R.string.finishing_rate);
	}

	/**
	 * The default sort is sales amount descending. The button is marked checked so its state
	 * matches the down arrow it shows.
	 */
	private void initDefaultOrder() {
		orders = LoadTargetCompletionAsyncTask.receivableMoneyDescOrders;
		OrderButton receivableOrderButton = (OrderButton) findViewById(R.id.tv_tag3);
		receivableOrderButton.orderSelectOn(R.mipmap.arrow_desc);
		receivableOrderButton.setChecked(true);
		selectedOrderButton = receivableOrderButton;
	}

    /**
     * Ends the pull gesture without reloading any data.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			refreshListView.onRefreshComplete();
        }
    };

	/**
	 * 初始化listView的adapter
	 */
	private void initAdapter() {
		// Builds the row adapter. Department rows with an empty name show a placeholder, amounts
		// get the currency symbol, and the row background alternates by whether the position is
		// even or odd.
		targetAdapter = new CommonAdapter<TargetCompletionVo>(this, R.layout.item_returned_report) {
			@Override
			public void convert(final int position, ViewHolder holder, TargetCompletionVo item) {
				if (StringUtils.isNotEmpty(dimension) && dimension.equals("department")) {
					if (StringUtils.isNotEmpty(item.getName())) {
						holder.setText(R.id.txt_customer_name, item.getName());
					} else {
						holder.setText(R.id.txt_customer_name, "[无部门]");
					}
				} else {
					holder.setText(R.id.txt_customer_name, item.getName());
				}
				holder.setText(R.id.txt_returned_money, currencySymbol
						+ NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getReceivableMoney()));
				holder.setText(R.id.txt_sale_money, currencySymbol
						+ NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getObjective()));
				holder.setText(R.id.txt_returned_pr, NumberFormatUtils.formatToDecimal(item.getRate())
						+ percentSign);
				if (position % 2 == 0) {
					holder.setBackground(R.id.layout_back, R.color.main_background);
				} else {
					holder.setBackground(R.id.layout_back, R.color.background_gray);
				}
			}
		};
	}

	/**
	 * Builds a new date dialog on each open, 90 percent of the screen width and centered; a
	 * 1080-pixel-wide screen, for example, gives 972. The month labels start from the displayed
	 * range, while the pending picked dates keep their earlier values.
	 */
	private void showDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Clearing these two flags lets the dialog window take focus and use the input method.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		dialog.getWindow().setAttributes(lp);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (ScreenInfo.WIDTH * 0.9);
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.item_month_date);
		window.setBackgroundDrawableResource(R.drawable.frame);
		startMonthText = (TextView) window.findViewById(R.id.txt_start_month);
		endMonthText = (TextView) window.findViewById(R.id.txt_end_month);
		startMonthText.setText(startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2));
		endMonthText.setText(endYear + getString(R.string.year) + (endMonth + 1) + getString(R.string.month2));
		monthView = (TextView) window.findViewById(R.id.tv_month);
		lastMonthView = (TextView) window.findViewById(R.id.tv_last_month);
		seasonView = (TextView) window.findViewById(R.id.tv_season);
		yearView = (TextView) window.findViewById(R.id.tv_year);
		lastYearView = (TextView) window.findViewById(R.id.tv_last_year);
		confirmView = (TextView) window.findViewById(R.id.tv_confirm);
		startMonthText.setOnClickListener(this);
		endMonthText.setOnClickListener(this);
		monthView.setOnClickListener(this);
		lastMonthView.setOnClickListener(this);
		seasonView.setOnClickListener(this);
		yearView.setOnClickListener(this);
		lastYearView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.tv_tag3:
			applyOrder(receivableOrderButton);
			break;
		case R.id.tv_tag4:
			applyOrder(objectiveOrderButton);
			break;
		case R.id.tv_tag5:
			applyOrder(rateOrderButton);
			break;
		// Each picker opens at the month currently shown for its end of the range.
		case R.id.txt_start_month:
			showMonthPicker(v, startYear, startMonth);
			break;
		case R.id.txt_end_month:
			showMonthPicker(v, endYear, endMonth);
			break;
		case R.id.tv_tab0:
			highlightTab(salemanTab);
			selectTab(R.id.tv_tab0);
			departmentId = null;
			if (startDate == null) {
				startDate = DateUtils.getFirstSecondOfThisMonth(); // 默认显示本月
			}
			if (endDate == null) {
				endDate = DateUtils.getLastSecondOfThisMonth();
			}
			queryCompletion(startDate, endDate, departmentId);
			break;
		case R.id.tv_tab1:
			highlightTab(brandTab);
			selectTab(R.id.tv_tab1);
			departmentId = null;
			if (startDate == null) {
				startDate = DateUtils.getFirstSecondOfThisMonth(); // 默认显示本月
			}
			if (endDate == null) {
				endDate = DateUtils.getLastSecondOfThisMonth();
			}
			queryCompletion(startDate, endDate, departmentId);
			break;
		case R.id.tv_tab2:
			highlightTab(departmentTab);
			selectTab(R.id.tv_tab2);
			// The department tab queries from the top of the tree using the id "root".
			departmentId = "root";
			if (startDate == null) {
				startDate = DateUtils.getFirstSecondOfThisMonth(); // 默认显示本月
			}
			if (endDate == null) {
				endDate = DateUtils.getLastSecondOfThisMonth();
			}
			queryCompletion(startDate, endDate, departmentId);
			break;
		case R.id.tv_tab3:
			highlightTab(customerTab);
			selectTab(R.id.tv_tab3);
			departmentId = null;
			if (startDate == null) {
				startDate = DateUtils.getFirstSecondOfThisMonth(); // 默认显示本月
			}
			if (endDate == null) {
				endDate = DateUtils.getLastSecondOfThisMonth();
			}
			queryCompletion(startDate, endDate, departmentId);
			break;
		// Presets also set the pending dates, so a later confirm in a reopened dialog uses the
		// same range.
		case R.id.tv_month:
			startDate = DateUtils.getFirstSecondOfThisMonth();
			endDate = DateUtils.getLastSecondOfThisMonth();
			pickedStartDate = startDate;
			pickedEndDate = endDate;
			showDateRange(startDate, endDate);
			queryCompletion(startDate, endDate, departmentId);
			dialog.dismiss();
			break;
		case R.id.tv_last_month:
			startDate = DateUtils.getFirstSecondOfUpMonth();
			endDate = DateUtils.getLastSecondOfUpMonth();
			pickedStartDate = startDate;
			pickedEndDate = endDate;
			showDateRange(startDate, endDate);
			queryCompletion(startDate, endDate, departmentId);
			dialog.dismiss();
			break;
		case R.id.tv_season:
			startDate = DateUtils.getFirstSecondOfThisSeason();
			endDate = DateUtils.getLastSecondOfThisSeason();
			pickedStartDate = startDate;
			pickedEndDate = endDate;
			showDateRange(startDate, endDate);
			queryCompletion(startDate, endDate, departmentId);
			dialog.dismiss();
			break;
		case R.id.tv_year:
			startDate = DateUtils.getFirstSecondOfThisYear();
			endDate = DateUtils.getLastSecondOfThisYear();
			pickedStartDate = startDate;
			pickedEndDate = endDate;
			showDateRange(startDate, endDate);
			queryCompletion(startDate, endDate, departmentId);
			dialog.dismiss();
			break;
		case R.id.tv_last_year:
			startDate = DateUtils.getFirstSecondOfLastYear();
			endDate = DateUtils.getLastSecondOfLastYear();
			pickedStartDate = startDate;
			pickedEndDate = endDate;
			showDateRange(startDate, endDate);
			queryCompletion(startDate, endDate, departmentId);
			dialog.dismiss();
			break;
		case R.id.tv_confirm:
			// A missing pending end falls back to the current month, so confirming with only one
			// side picked still gives a full range.
			startDate = pickedStartDate;
			endDate = pickedEndDate;
			if (startDate == null) {
				startDate = DateUtils.getFirstSecondOfThisMonth(); // 默认显示本月
			}
			if (endDate == null) {
				endDate = DateUtils.getLastSecondOfThisMonth();
			}
			// Extends the range to whole days: the start moves to the first second of its day and
			// the end to the last second of its day.
			startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
			endDate = DateUtils.getLastSecondOfTheDay(endDate);
			// A start after the end shows a toast and returns early, so the dialog stays open and
			// no header update or query happens.
			if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
				ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
				return;
			}
			showDateRange(startDate, endDate);
			queryCompletion(startDate, endDate, departmentId);
			dialog.dismiss();
			break;
		case R.id.iv_time_select:
			showDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_finish_concurrent_comparison_report);
		initViews();
		showLoading();
		startDate = DateUtils.getFirstSecondOfThisMonth(); // 默认显示本月
		endDate = DateUtils.getLastSecondOfThisMonth();
		queryCompletion(startDate, endDate, departmentId);
		hierachyListView = (ListView) findViewById(R.id.hierarchy_main);
		hierachyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of the tree list are ignored.
				if (position < hierachyModels.size()) {
					HierachModel hierachModel = hierachyModels.get(position);
					// Refreshes the stored index, because earlier expand or collapse actions shift
					// the rows.
					hierachModel.currentIndex = position;
					// Rows with an empty id never toggle.
					if (StringUtils.isNotEmpty(hierachModel.getId())) {
						hierachModel.setUnfold(!hierachModel.isUnfold());
						if (hierachModel.isUnfold()) {
							// The first unfold fetches the children from the server. Later unfolds
							// reinsert the cached children, including any grandchildren that were
							// left unfolded.
							if (hierachModel.childs == null || hierachModel.childs.size() == 0) {
								loadChildren(0, hierachModel);
							} else {
								hierachyModels.addAll((hierachModel.currentIndex + 1), collectVisibleChildren(hierachModel));
								hierachAdapter.reloadData(hierachyModels);
							}
						} else {
							// Folding removes every visible descendant by equality. The
							// descendants keep their own unfold flags, so unfolding again restores
							// the same shape.
							List children = new ArrayList<>();
							children.addAll(collectVisibleChildren(hierachModel));
							hierachyModels.removeAll(children);
							hierachAdapter.reloadData(hierachyModels);
						}
					}
				}
			}
		});
	}
}
