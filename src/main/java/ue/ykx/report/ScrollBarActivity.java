/*
 * Shows a growth-analysis bar chart. onCreate reads a month range and brand, category and goods
 * conditions from the launching Intent, turns the months into start and end Dates (the current
 * year when either month is missing), and passes them to setmParame. setmParame writes the values
 * into static FieldFilter objects held by the report task classes, gathers them into the filters
 * array and calls loadData. loadData runs the grow-up report task with that array. On success it
 * stores the rows and their count, and only then does initChart configure the BarChart and call
 * setData, which draws one quantity bar and one money bar per period.
 */
package ue.ykx.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.report.asynctask.LoadCategoryAnalyseCoverReportAsyncTask;
import ue.core.report.asynctask.LoadCategoryAnalyseGrowUpReportAsyncTask;
import ue.core.report.asynctask.LoadManageReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalyseGrowUpReportAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.MyMarkerView;

/**
 * 柱状图类
 */
public class ScrollBarActivity extends BaseActivity implements
		OnChartValueSelectedListener {

	/**
	 * Assigned only in initChart, so it stays null until a load succeeds with a non-null row list.
	 */
	private BarChart mChart;
	/**
	 * One row per period from the last successful load; setData reads it without a null check.
	 */
	private List<CategoryAnalyseGrowUpVo> growUpVos;
	/**
	 * Raw Intent extras; the month range is used only when both are non-empty.
	 */
	private String startMonth = null; // 开始日期
	private String endMonth = null; // 结束日期
	/**
	 * Built in onCreate and handed to setmParame, which passes them on as millisecond values.
	 */
	private Date startDate;       //查询开始日期
	private Date endDate;                 //查询结束日期
	private String brandName;                    //查询品牌
	private String goodsCategoryName ;          //查询分类
	private String goodsId ;                         //查询货品
	/**
	 * Row count of the last successful load, set to 0 when the task returns no list; initChart
	 * passes it to setData as the visible x range.
	 */
	private int num = 0;
	/**
	 * Rebuilt on each setmParame call. Its elements are the task classes' static filter objects
	 * themselves, so every setValue call also changes what any other reader of those static fields
	 * sees.
	 */
	private FieldFilter[] filters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scroll);

		initView();

		Intent intent = getIntent();
		startMonth = intent.getStringExtra("mStartMonth");
		endMonth = intent.getStringExtra("mEndMonth");
		//如果月查询没有设置日期，那么从接口请求的数据是全年
		if(StringUtils.isNotEmpty(startMonth) && StringUtils.isNotEmpty(endMonth) ){
			// Date(String) uses the old Date.parse rules and throws IllegalArgumentException on
			// text it cannot parse. The start is moved to the first second of its day and the end
			// to the last second of its day, so a range whose two values fall on the same day
			// still spans that whole day.
			startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(new Date(startMonth)).getTime();
			endDate = DateUtils.getLastSecondOfTheDay(new Date(endMonth));
		}else {    //全年
			// Reached when either month is empty or null, so one missing bound widens the query to
			// the whole current year.
			startDate = DateUtils.getFirstSecondOfThisYear();
			endDate = DateUtils.getLastSecondOfThisYear();
		}
		brandName = intent.getStringExtra("brandName");           	  //品牌查询条件
		goodsCategoryName = intent.getStringExtra("goodsCategoryName");//分类查询条件
		goodsId = intent.getStringExtra("goodsId");                   //货品查询条件

		// Every path through setmParame ends in exactly one loadData call, so each onCreate sends
		// one report query.
		setmParame(startDate, endDate, brandName, goodsCategoryName, goodsId);
	}

	private void initView() {
		setTitle("成长分析");
		showBackKey();
	}

	/**
	 * Runs only from the load callback, after growUpVos has been set to a non-null list, because
	 * setData below reads that list.
	 */
	private void initChart() {
		mChart = (BarChart) findViewById(R.id.chart1);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setDescription("成长分析表");
		mChart.setNoDataTextDescription("You need to provide data for the chart.");

		mChart.setDrawValueAboveBar(true);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(true);

		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);

		// Together with pinch zoom, this leaves only horizontal zooming.
		mChart.setScaleYEnabled(false);  //设置成长分析上下不能缩放
		mChart.setDoubleTapToZoomEnabled(false);  //设置双击不能图标,放大缩小

		mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM); //同样的位置
		// Fixes the lower end of the left axis at -10000 instead of deriving it from the data.
		mChart.getAxisLeft().setAxisMinValue(-10000f);

		//注意:当x轴的数值过多时设置具有提示的标示点
		MyMarkerView mv = new MyMarkerView(this,R.layout.custom_marker_view);
		mChart.setMarkerView(mv);

		Legend cLegend = mChart.getLegend();
		// A later setPosition call below replaces this one, so the legend ends up centred below
		// the chart.
		cLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		cLegend.setTextSize(10f); //标注的字体大小
		cLegend.setFormSize(10f);//标注左边图形的大小
		cLegend.setForm(Legend.LegendForm.CIRCLE);    //标注左边的图形
		cLegend.setWordWrapEnabled(true);//设置正常范围内可以换行
		cLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);  //标注在表格的中间下边

		//设置x轴上物体的倾斜角度
		mChart.getXAxis().setLabelRotationAngle(-20);
		//设置左边Y起始值不为0
		YAxis yAxis = mChart.getAxisLeft();
		yAxis.setDrawGridLines(true);
		// Leaves extra room above the tallest bar so the value labels drawn above bars stay
		// visible.
		yAxis.setSpaceTop(30f);                          //设置把图形向上偏移距离
		yAxis.setStartAtZero(false);                   //设置y轴不从零开始

		mChart.getAxisRight().setEnabled(false);      //把右边的坐标轴去掉

		// num equals growUpVos.size() here, so the visible x range matches the number of periods.
		setData(num);
	}

	@Override
	public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
		// Selection is only logged and changes no state.
		Log.i("Activity", "Selected: " + entry.toString() + ", dataSet: " + dataSetIndex);
	}

	@Override
	public void onNothingSelected() {
		Log.i("Activity", "Nothing selected.");
	}

	/**
	 * Builds three lists from the same rows, with index i as the shared x position. Each period's
	 * label, quantity bar and money bar therefore line up, e.g. three periods give three labels
	 * and two sets of three entries.
	 */
	public void setData(int count) {

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < growUpVos.size(); i++) {
			xVals.add(growUpVos.get(i).getPeriod());
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < growUpVos.size(); i++) {
			// For the usual numeric types, intValue drops the fractional part, so 12.7 charts as
			// 12.
			int shipmentQty = growUpVos.get(i).getTotalLuQty().intValue();
			yVals1.add(new BarEntry(shipmentQty, i));
		}

		ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
		for (int i = 0; i < growUpVos.size(); i++) {
			// Money is truncated to an int in the same way before charting.
			int shipmentMoney = growUpVos.get(i).getReceivableMoney().intValue();
			yVals2.add(new BarEntry(shipmentMoney,i));
		}

		BarDataSet qtyDataSet = new BarDataSet(yVals1, "净出货数量");
		qtyDataSet.setColor(Color.parseColor("#E62D36"));        //设置柱的颜色

		BarDataSet moneyDataSet = new BarDataSet(yVals2, "净出货金额");
		moneyDataSet.setColor(Color.parseColor("#2d8eff"));

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(qtyDataSet);
		dataSets.add(moneyDataSet);

		// Passing both sets with one label list makes the chart draw them as a group per period,
		// quantity first, then money.
		BarData data = new BarData(xVals, dataSets);
		data.setDrawValues(true);
		data.setValueTextColor(Color.BLACK);
		data.setValueTextSize(13f);

		data.setGroupSpace(80f);
		mChart.setData(data);

		mChart.animateXY(800, 800);
		// count is the period count, so 12 periods allow at most 12 x values on screen at once; an
		// empty result passes 0.
		mChart.setVisibleXRangeMaximum(count);
		mChart.invalidate();
	}

	/**
	 * 获取数据
	 */
	private void loadData() {

		// The task gets the filters array exactly as setmParame last built it, with the
		// application context.
		LoadCategoryAnalyseGrowUpReportAsyncTask task = new LoadCategoryAnalyseGrowUpReportAsyncTask(getApplication(), filters);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalyseGrowUpReportAsyncTaskResult>() {
			@Override
			public void action(LoadCategoryAnalyseGrowUpReportAsyncTaskResult result) {
				// A null result shows the loading_fail message in a toast instead.
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							growUpVos = result.getCategoryAnalyseGrowUpVos();
							// A null list leaves the chart uninitialised and sets num to 0, so
							// nothing is drawn.
							if (growUpVos != null) {
								num = growUpVos.size();
								initChart();
							} else {
								num = 0;
							}
							break;
						default:
							// Non-success statuses go to the shared handler with code 6; the error
							// callback here does nothing more.
							AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String errorMessage) {

								}
							});
							break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
				}
				// Runs for every outcome, including failures.
				dismissLoading();
			}
		});
		task.execute();
	}

	//传参
	public void setmParame(Date startDate, Date endDate, String brandName, String goodsCategoryName,
						   String goodsId){
		//分品牌分分类加参数
		if(StringUtils.isNotEmpty(goodsCategoryName)){
			// With a category, the brand decides the set. The literal 全部品牌 gives dates plus
			// category (3 filters). Any other non-empty brand adds the brand filter (4). An empty
			// brand goes to the branch below. goodsId is not read on this path.
			if(StringUtils.isNotEmpty(brandName)){   //品牌
				if(brandName.equals("全部品牌")){             //全部品牌
					filters = new FieldFilter[3];
					// Each value is set on the shared filter before the filter is placed in the
					// array; dates are sent as getTime milliseconds.
					LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
					LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
					LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(goodsCategoryName); //分类名称
					filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
					filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
					filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
					loadData();
				}else{                                         //具体的品牌
					filters = new FieldFilter[4];
					LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
					LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
					LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName);            //品牌名称
					LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(goodsCategoryName); //分类名称
					filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
					filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
					filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
					filters[3] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
					loadData();
				}
			}else{                                                 //默认品牌
				// An empty brand takes its date filters from LoadManageReportAsyncTask and its
				// category filter from LoadCategoryAnalyseCoverReportAsyncTask.
				filters = new FieldFilter[3];
				LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
				LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
				LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter.setValue(goodsCategoryName); //分类名称
				filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsCategoryNameFieldFilter;
				loadData();
			}
		}else{
			//分品牌查询
			if(StringUtils.isNotEmpty(brandName)){   //品牌
				if(brandName.equals("全部品牌")){             //全部品牌
					filters = new FieldFilter[2];
					LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
					LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
					filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
					filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
				}else{                                         //具体的品牌
					filters = new FieldFilter[3];
					LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
					LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
					LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName);            //品牌名称
					filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
					filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
					filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
				}
			}else{                                                 //默认品牌
				filters = new FieldFilter[2];
				LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
				LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
				filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
			}
			//货品查询
			if(StringUtils.isNotEmpty(goodsId)){
				// With no category, goodsId picks one of the two groups below; each branch there
				// assigns filters again and calls loadData.
				if(StringUtils.isNotEmpty(brandName)){   //品牌
					if(brandName.equals("全部品牌")){             //全部品牌
						// For example, brand 全部品牌 with goodsId G1 yields [start, end, goodsId].
						filters = new FieldFilter[3];
						LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
						LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
						LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);                 //货品ID
						filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
						filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
						filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
						loadData();
					}else{                                         //具体的品牌
						// A specific brand with a goods ID gives four filters, in the order start,
						// end, brand, goods.
						filters = new FieldFilter[4];
						LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
						LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
						LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName);            //品牌名称
						LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);                 //货品ID
						filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
						filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
						filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
						filters[3] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
						loadData();
					}
				}else{                                                 //默认品牌
					// An empty brand combines the manage task's date filters with the cover task's
					// goods filter.
					filters = new FieldFilter[3];
					LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
					LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
					LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter.setValue(goodsId); //货品ID
					filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
					filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
					filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.goodsIdFieldFilter;
					loadData();
				}

			}else{      //分品牌查询
				// With neither category nor goods, only the brand condition narrows the dates.
				if(StringUtils.isNotEmpty(brandName)){   //品牌
					if(brandName.equals("全部品牌")){             //全部品牌
						filters = new FieldFilter[2];
						LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
						LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
						filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
						filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
						loadData();
					}else{                                         //具体的品牌
						filters = new FieldFilter[3];
						LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
						LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
						LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter.setValue(brandName);            //品牌名称
						filters[0] = LoadCategoryAnalyseCoverReportAsyncTask.startDateFieldFilter;
						filters[1] = LoadCategoryAnalyseCoverReportAsyncTask.endDateFieldFilter;
						filters[2] = LoadCategoryAnalyseCoverReportAsyncTask.brandNamesFieldFilter;
						loadData();
					}
				}else{                                                 //默认品牌
					// With no brand, category or goods, only the two date filters are sent, e.g.
					// an Intent with no extras queries the current year alone.
					filters = new FieldFilter[2];
					LoadManageReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());    //开始日期
					LoadManageReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());		//结束日期
					filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
					filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
					loadData();
				}

			}
		}

	}
}
