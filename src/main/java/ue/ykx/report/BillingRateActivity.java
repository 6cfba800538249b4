/*
 * Shows, for one chosen day, a list of each salesperson's order count, billed amount and visit
 * count, with totals above the list. onCreate binds the views, builds the adapter and list, then
 * loads page 0 for today. The date picker, pull-down refresh and the error view's retry all call
 * loadingData(0), whose callback refills the list, updates the totals and closes the refresh and
 * loading indicators. Tapping a row opens route playback for that salesperson with the displayed
 * date.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadBillingRateAsyncTask;
import ue.core.report.asynctask.result.LoadBillingRateAsyncTaskResult;
import ue.core.report.vo.BillingRateCountVo;
import ue.core.report.vo.BillingRateVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 开单率
 */
public class BillingRateActivity extends BaseActivity implements View.OnClickListener {

    private CommonAdapter<BillingRateVo> adapter;  //开单率Adapter
    private PullToRefreshSwipeMenuListView listView; //开单率列表
    private TextView dateText,billingTotalNumView,billingTotalMoneyView,visitTotalNumView; //时间、开单总人次、开单总额、拜访总人次
    private LoadErrorViewManager loadErrorViewManager;//加载失败
    /**
     * Starts as today's range; the date picker replaces it with a range ending at the chosen time,
     * and every load passes the current value.
     */
    private FieldFilter[]  dateFilters = DateUtils.getTodayFieldFilter(); //日期范围查询条件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_rate);
        // initView must run before loading: it creates the adapter, list view and error manager
        // that the load callback uses.
        initView();
        showLoading();
        loadingData(0);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        setTitle(R.string.routes_playback); //设置标题
        showBackKey(); //显示返回键
        bindViews(); //绑定组件
        initAdapter(); //初始化开单率Adapter
        initListView(); //初始化开单率列表
        initClick();  //初始化点击事件
        // Fills the totals from a freshly constructed count object until the first load returns.
        showSummary(new BillingRateCountVo()); //显示汇总数据
        // Created after initListView so that listView is no longer null when passed in.
        loadErrorViewManager = new LoadErrorViewManager(this, listView); //加载失败
    }

    /**
     * 绑定组件
     */
    private void bindViews() {
        billingTotalNumView   = (TextView) findViewById(R.id.txt_billing_total_num);
        billingTotalMoneyView = (TextView) findViewById(R.id.txt_billing_total_money);
        visitTotalNumView     = (TextView) findViewById(R.id.txt_visit_total_num);
        dateText              = (TextView) findViewById(R.id.txt_date);
        // showDatePicker later parses this text back with the pattern yyyy-MM-dd, so the label
        // format and that pattern must stay compatible.
        dateText.setText(DateFormatUtils.format(DateUtils.getLastSecondOfToday()));
    }

    /**
     * 点击事件处理
     */
    private void initClick() {
        setViewClickListener(R.id.iv_time_select,this);
    }

    /**
     * 初始化开单率列表
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView)findViewById(R.id.lv_billing_rate);
        // Only pull-down from the top is enabled, so a refresh always reloads page 0 and never
        // appends a page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(onRefreshListener);   //下拉刷新（由最新数据开始）
        listView.setOnItemClickListener(onItemClickListener); //点击跳转到业务员路线回放
        listView.setAdapter(adapter);
    }

    /**
     * 页面加载数据
     */
    private class DataAsyncTaskCallback implements AsyncTaskCallback<LoadBillingRateAsyncTaskResult> {

        /**
         * Kept so an empty result can show "no data" for page 0 and "no more data" for any later
         * page.
         */
        private int pageIndex;

        public DataAsyncTaskCallback(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        /**
         * 显示列表失败
         * @param errorMessage 错误信息
         */
        private void showLoadError(String errorMessage){
            // The retry button reloads page 0 with the loading indicator, whichever page failed.
            loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    loadingData(0);
                }
            });

        }
        @Override
        public void action(LoadBillingRateAsyncTaskResult result) {
            if (null != result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<BillingRateVo> billingRateVos = result.getBillingRateVos();
                        BillingRateCountVo  billingRateCountVo = result.getBillingRateCountVo();
                        // The adapter receives the result list before the empty check, so it also
                        // gets null or empty lists.
                        adapter.notifyDataSetChanged(billingRateVos);  //更新列表
                        //加载数据为空时
                        if (CollectionUtils.isEmpty(billingRateVos)) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingRateActivity.this, result, R.string.no_data));
                            }else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingRateActivity.this, result, R.string.no_more_data));
                            }
                        }
                        //显示汇总数据
                        if(null != billingRateCountVo ){
                            showSummary(billingRateCountVo);
                        }
                        loadErrorViewManager.hide();
                        break;
                    default:
                        // Non-success statuses go to the shared handler, whose error callback
                        // shows the retry view.
                        AsyncTaskUtils.handleMessage(BillingRateActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showLoadError(errorMessage);
                            }
                        });
                        break;
                }
            } else {
                // A null result is reported twice: as a long toast and in the error view with a
                // retry button.
                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingRateActivity.this, result, R.string.loading_fail));
                showLoadError(AsyncTaskUtils.getMessageString(BillingRateActivity.this, result, R.string.loading_fail));
            }
            // Runs after every branch so the pull-to-refresh indicator and the loading dialog
            // always close.
            listView.onRefreshComplete();
            dismissLoading();
        }

    }

    /**
     * 初始化开单率Adapter
     */
    private void initAdapter() {
        adapter = new CommonAdapter<BillingRateVo>(this,R.layout.item_billing_rate) {
            @Override
            public void convert(int position, ViewHolder holder, BillingRateVo item) {
                holder.setText(R.id.txt_salesman_name, ObjectUtils.toString(item.getName()));  //业务员名称
                holder.setText(R.id.txt_billing_money, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE)); //开单总额
                holder.setText(R.id.txt_billing_num, NumberFormatUtils.formatToInteger(item.getOrderCustomerNum())); //开单总人次
                holder.setText(R.id.txt_visit_num, NumberFormatUtils.formatToInteger(item.getVisitCustomerNum())); //拜访总人次
                // Alternates row backgrounds by position: rows 0 and 2 get main_background, row 1
                // gets background_gray.
                if(position%2==0){
                    holder.setBackground(R.id.layout_back,R.color.main_background);
                }else{
                    holder.setBackground(R.id.layout_back,R.color.background_gray);
                }
            }
        };
    }

    /**
     * 加载开单率数据
     * @param pageIndex 加载分页
     */
    private void loadingData(int pageIndex){
        // Each call starts a new task with whatever dateFilters holds at that moment; the callback
        // records pageIndex for its empty-result message.
        LoadBillingRateAsyncTask task = new LoadBillingRateAsyncTask(this, pageIndex, this.dateFilters, null);
        task.setAsyncTaskCallback(new DataAsyncTaskCallback(pageIndex));
        task.execute();
    }

    /**
     * 设置汇总数据
     */
    private void showSummary(BillingRateCountVo billingRateCountVo){
        billingTotalNumView.setText(NumberFormatUtils.formatToInteger(billingRateCountVo.getOrderCustomerNum())); //开单客户数
        billingTotalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(billingRateCountVo.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE)); //应收金额
        // The tips string goes after the formatted amount, so setText has to run before append.
        billingTotalMoneyView.append(getString(R.string.billing_pr_tips));
        visitTotalNumView.setText(NumberFormatUtils.formatToInteger(billingRateCountVo.getVisitCustomerNum())); //拜访客户数
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_time_select:
                // The date text view is both the picker's anchor and the place where the picked
                // date is written.
                showDatePicker(dateText);
                break;
        }
    }

    /**
     * 显示时间选择
     * @param datePickItem 时间选择组件
     */
    private void showDatePicker(View datePickItem) {
        try {
            // Tags the view with the end of the shown day as a millisecond string; if the text
            // fails to parse, the error is only printed and the previous tag stays.
            datePickItem.setTag("" + DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(dateText.getText()), "yyyy-MM-dd")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DialogUtils.dateDialog(this, (TextView) datePickItem, new DialogUtils.YkxDatePickerLinster() {
            @Override
            public void onClick(Date date, TextView dateTextView) {
                // This tag is a Long, while the tag set before the dialog opens is a String.
                dateTextView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                dateTextView.setText(DateFormatUtils.format(date));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                // Adding 1 ms and then going back one day gives the lower bound; for example, if
                // the picked time were a day's last millisecond, +1 ms reaches the next midnight
                // and -1 day returns to the start of the picked day.
                calendar.add(Calendar.MILLISECOND,1);
                calendar.add(Calendar.DATE, -1);
                // The new range runs from that lower bound to the picked time, and page 0 is
                // reloaded with it right away.
                dateFilters = DateUtils.backTime2(calendar.getTime().getTime(),date.getTime());
                loadingData(0);
            }
        });
    }

    /**
     * 加载列表监听
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull-down refresh always reloads from page 0 with the current date range.
            loadingData(0);
        }
    };

    /**
     * 点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            BillingRateVo billingRateVo = (BillingRateVo) adapter.getItem(position);
            Bundle b = new Bundle();
            // Sends the row's id and name plus the date as displayed text, not the dateFilters
            // range.
            b.putString("saleman_id", billingRateVo.getId());
            b.putString("name", billingRateVo.getName());
            b.putString("begin_date", ObjectUtils.toString(dateText.getText()));
            startActivity(CarSalesRoutesPlaybackActivity.class, b);
        }
    };


}
