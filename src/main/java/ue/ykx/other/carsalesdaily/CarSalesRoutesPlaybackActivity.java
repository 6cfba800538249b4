/*
 * Shows one salesperson's route for a single day as a numbered timeline of clock records and
 * customer visits, with each visit's order, receipt, fee, photo and sign-in activity. onCreate
 * reads the salesperson and day from the intent, falling back to the signed-in user and today.
 * initView then starts a settings task whose callback reads the location-display setting, builds
 * the adapter and list view, and only then runs the first route load. loadingData fetches routes
 * for the current fieldFilters, puts timed entries first, fills the adapter and keeps a copy in
 * routeList for the map screen. The date picker and the refresh gesture rewrite the shared time
 * range and reload through the same method.
 */
package ue.ykx.other.carsalesdaily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadRouteInfoAsyncTask;
import ue.core.report.asynctask.result.LoadRouteInfoAsyncTaskResult;
import ue.core.report.vo.RouteInfoVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.report.RankingDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * Handles two header buttons: the map button opens the route locations, and the date button, wired
 * only for the isRFA case, picks another day.
 */
public class CarSalesRoutesPlaybackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These initial values never reach a query: onCreate calls readIntentExtras first, which
     * replaces both with the first and last second of the chosen day. pickDate changes them again
     * later. The order and receipt drill-downs pass the current pair on as their range.
     */
    private long mStartTime = DateUtils.getFirstSecondOfThisMonth().getTime();
    private long endTime = DateUtils.getLastSecondOfToday().getTime();
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Comes from the canAppLocation setting and stays false if that load fails. When false, rows
     * hide the order and receipt location lines and the sign-in line shows a fixed success text
     * instead of an address.
     */
    private boolean canAppLocation;
    private PullToRefreshSwipeMenuListView routesListView;
    private CommonAdapter<RouteInfoVo> adapter;
    /**
     * Rebuilt as a new list on every successful load, holding timed entries first and untimed
     * entries after them.
     */
    private List<RouteInfoVo> routeInfoList;
    private String salesmanId;
    private String personName;
    private String beginDate;
    private TextView dateText;
    /**
     * Filters sent to the route task. After readIntentExtras they are always rebuilt from
     * mStartTime and endTime through backTime2, so they keep the same range as those two fields.
     */
    private FieldFilter[] fieldFilters = DateUtils.getTodayFieldFilter();
    /**
     * Holds the same entries as routeInfoList but is cleared and refilled in place rather than
     * replaced. It is the list handed to the map screen.
     */
    private List<RouteInfoVo> routeList = new ArrayList<>();
    /**
     * Set from the "isRFA" intent extra. The date-picker button is shown and wired only when this
     * is true.
     */
    private boolean isRfa=false;

    /**
     * Both handlers reload the whole day, since there is no paging. initListView sets
     * PULL_FROM_START, so only the pull-down handler is reachable.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase
            .OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData();
        }
    };

    /**
     * The callback runs the rest of the screen setup whatever the outcome: it builds the adapter
     * and list view and starts the first route load. Nothing in the list exists until this task
     * finishes.
     */
    private void loadSetting(final Setting.Code code) {
        showCancelableLoading(R.string.load_setting_detail);

        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case canAppLocation:
                                        // A missing value reads as false, which hides every
                                        // location-dependent display.
                                        canAppLocation =  setting.getBooleanValue(Boolean.valueOf(false));
                                        // Overrides the unconditional VISIBLE set in initView, so
                                        // the map button stays only when location display is
                                        // allowed.
                                        if (canAppLocation){
                                            findViewById(R.id.iv_time_select).setVisibility(View.VISIBLE);
                                        }else {
                                            findViewById(R.id.iv_time_select).setVisibility(View.GONE);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                            break;

                        default:
                            AsyncTaskUtils.handleMessage(CarSalesRoutesPlaybackActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result means no status at all, so only a generic failure toast is
                    // shown and canAppLocation keeps its false default.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CarSalesRoutesPlaybackActivity.this, null,
                            R.string.loading_user_fail));
                }
                // Outside the status checks on purpose: a failed or empty setting load still leads
                // to a working list, just without location details.
                initAdapter();
                initListView();
                showLoading();
                loadingData();
                dismissLoading();
            }

        });

        task.execute();
    }



    /**
     * Opens a date dialog on the date text. A pick moves the query range to that day and reloads
     * the routes.
     */
    private void pickDate(View view) {
        //默认值日期
        try {
            // Gives the view, as its tag, the last second of the day currently shown, so the
            // dialog has the shown day to start from. If the text is not in yyyy-MM-dd form, the
            // ParseException is only printed and the dialog still opens.
            view.setTag("" + DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(dateText.getText()), "yyyy-MM-dd")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //日期控件
        DialogUtils.dateDialog(this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
            @Override
            public void onClick(Date date, TextView view) {
                // Keeps the tag in step with the new pick as the last second of that day, so
                // reopening the dialog starts from it.
                view.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                view.setText(DateFormatUtils.format(date));
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date.getTime());
                c.add(Calendar.MILLISECOND, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                // The query range runs from one day before the picked instant plus 1 ms up to that
                // instant. For example, a pick at 23:59:59.999 on the 5th gives a start of
                // 00:00:00.000 on the 5th. mStartTime and endTime take the same range, so the
                // order and receipt drill-downs follow the picked day.
                mStartTime = c.getTime().getTime();
                endTime = date.getTime();
                // Filters are rebuilt from the new range before the reload. Unlike the refresh and
                // retry paths, this reload shows no loading indicator.
                fieldFilters = DateUtils.backTime2(mStartTime, endTime);
                loadingData();
            }
        });
    }

    /**
     * Must run after initAdapter, because it attaches the adapter that exists at that moment.
     */
    private void initListView() {
        routesListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_routes_playback);
        routesListView.setAdapter(adapter);
        routesListView.setShowBackTop(true);
        routesListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        routesListView.setOnRefreshListener(refreshListener);
    }

    /**
     * Runs after readIntentExtras, because the title name, the date text and isRfa all come from
     * the intent.
     */
    private void initView() {
        if (StringUtils.isNotEmpty(personName)) {
            setTitle(R.string.routes_playback,personName);
        } else {
            setTitle(R.string.routes_playback);
        }
        if (BooleanUtils.isTrue(isRfa)) {
            findViewById(R.id.iv_time_select_cs).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_time_select_cs).setOnClickListener(this);
        }
        // Shown here by default. The loadSetting callback may hide it again once the setting is
        // known.
        findViewById(R.id.iv_time_select).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_time_select).setOnClickListener(this);
        showBackKey();
        initDateText();
        // Asynchronous: the adapter, the list and the first load all come from its callback, not
        // from this method.
        loadSetting(Setting.Code.canAppLocation);
        // Wraps the list view. It is assigned before the settings task can finish, and
        // loadingData's callback relies on that to hide it or show errors in it.
        loadErrorViewManager =new LoadErrorViewManager(this,findViewById(R.id.lv_routes_playback));
    }

    private void initDateText() {
        dateText = (TextView) findViewById(R.id.txt_date);
        dateText.setText(beginDate);
    }

    /**
     * Each row is one of two kinds. A row whose type is non-empty is a clock record; any other row
     * is a customer visit. Every optional line is shown or hidden explicitly in each branch
     * because rows are recycled.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<RouteInfoVo>(this, R.layout.item_routes_palyback) {
            @Override
            public void convert(final int position, ViewHolder holder, final RouteInfoVo routeInfo) {
                if (StringUtils.isNotEmpty(routeInfo.getType())) {
                    // Any non-empty type other than "clockIn", including unknown values, gets the
                    // clock-out label.
                    if (routeInfo.getType().equals("clockIn")){
                        holder.setText(R.id.txt_customer_name, "上班打卡");
                    }else
                        holder.setText(R.id.txt_customer_name, "下班打卡");
                    holder.setText(R.id.txt_time, DateFormatUtils.format(routeInfo.getTime(), FastDateFormat.getInstance("HH:mm")));
                    holder.getView(R.id.txt_order_location).setVisibility(View.VISIBLE);
                    // Clock rows reuse the order-location line to show the clock location, and
                    // they show it without checking canAppLocation.
                    holder.setText(R.id.txt_order_location, routeInfo.getClockLocation());
                    holder.getView(R.id.txt_order).setVisibility(View.GONE);
                    holder.getView(R.id.txt_receipt).setVisibility(View.GONE);
                    holder.getView(R.id.txt_receipt_location).setVisibility(View.GONE);
                    holder.getView(R.id.txt_fee).setVisibility(View.GONE);
                    holder.getView(R.id.txt_photo).setVisibility(View.GONE);
                    holder.getView(R.id.txt_photo_location).setVisibility(View.GONE);
                    holder.getView(R.id.txt_sign_in).setVisibility(View.GONE);
                    holder.getView(R.id.txt_not).setVisibility(View.GONE);
                    holder.getView(R.id.tv_if_visit).setVisibility(View.GONE);
                    // The timeline number is the row position plus one, so numbering follows the
                    // order set in loadingData.
                    holder.setText(R.id.txt_code, ObjectUtils.toString(position + 1));
                }else {
                    holder.setText(R.id.txt_time, DateFormatUtils.format(routeInfo.getTime(), FastDateFormat.getInstance("HH:mm")));
                    holder.setText(R.id.txt_code, ObjectUtils.toString(position + 1));
                    holder.setText(R.id.txt_customer_name, routeInfo.getName());
                    //开单数据

                    if (routeInfo.getReceivableMoney() != null) {
                        holder.getView(R.id.txt_order).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_order, DateFormatUtils.format(routeInfo.getOrderDate(), FastDateFormat.getInstance("HH:mm")) + "【订单】" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan));
                        //开单位置
                        if(canAppLocation){
                            if (StringUtils.isNotEmpty(routeInfo.getOrderLocation())){
                                holder.getView(R.id.txt_order_location).setVisibility(View.VISIBLE);
                                holder.setText(R.id.txt_order_location,routeInfo.getOrderLocation());
                            }else {
                                holder.getView(R.id.txt_order_location).setVisibility(View.GONE);
                            }
                        }else {
                            holder.getView(R.id.txt_order_location).setVisibility(View.GONE);
                        }

                    } else {
                        holder.getView(R.id.txt_order).setVisibility(View.GONE);
                        holder.getView(R.id.txt_order_location).setVisibility(View.GONE);
                    }

                    //收款数据
                    if (routeInfo.getReceiptMoney() != null) {
                        holder.getView(R.id.txt_receipt).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_receipt, DateFormatUtils.format(routeInfo.getReceiptDate(), FastDateFormat.getInstance("HH:mm")) + "【收款】" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getReceiptMoney(), FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan));
                        //收款位置
                        if (canAppLocation) {
                            if (StringUtils.isNotEmpty(routeInfo.getReceiptLocation())) {
                                holder.getView(R.id.txt_receipt_location).setVisibility(View.VISIBLE);
                                holder.setText(R.id.txt_receipt_location, routeInfo.getReceiptLocation());
                            } else {
                                holder.getView(R.id.txt_receipt_location).setVisibility(View.GONE);
                            }
                        } else {
                            holder.getView(R.id.txt_receipt_location).setVisibility(View.GONE);
                        }


                    } else {
                        holder.getView(R.id.txt_receipt).setVisibility(View.GONE);
                        holder.getView(R.id.txt_receipt_location).setVisibility(View.GONE);
                    }

                    // Shows the fee line only when the fee amount is non-zero.
                    if (NumberUtils.isNotZero(routeInfo.getFeeMoney())) {
                        holder.getView(R.id.txt_fee).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_fee, DateFormatUtils.format(routeInfo.getApplyDate(), FastDateFormat.getInstance("HH:mm")) + "【费用】" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getFeeMoney(), FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan));
                    } else {
                        holder.getView(R.id.txt_fee).setVisibility(View.GONE);
                    }
                    // A null photo count counts the same as zero.
                    if (routeInfo.getPhoteNum() != null && routeInfo.getPhoteNum() != 0) {
                        holder.getView(R.id.txt_photo).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_photo, DateFormatUtils.format(routeInfo.getShootDate(), FastDateFormat.getInstance("HH:mm")) + "【拍照】" + NumberFormatUtils.formatToInteger(routeInfo.getPhoteNum()) + "张");

                        if (canAppLocation){
                            if (StringUtils.isNotEmpty(routeInfo.getInspectionLocation())){
                                holder.getView(R.id.txt_photo_location).setVisibility(View.VISIBLE);
                                holder.setText(R.id.txt_photo_location,routeInfo.getInspectionLocation());
                            }else {
                                holder.getView(R.id.txt_photo_location).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.getView(R.id.txt_photo).setVisibility(View.GONE);
                        holder.getView(R.id.txt_photo_location).setVisibility(View.GONE);
                    }
                    // Needs both a sign-in date and a sign-in location. With location display off,
                    // the line shows a fixed success text instead of the address.
                    if (StringUtils.isNotEmpty(routeInfo.getSigninLocation()) && routeInfo.getSigninDate() != null) {
                        holder.getView(R.id.txt_sign_in).setVisibility(View.VISIBLE);
                        if (canAppLocation){
                            holder.setText(R.id.txt_sign_in, DateFormatUtils.format(routeInfo.getSigninDate(), FastDateFormat.getInstance("HH:mm")) + "【签到】" + routeInfo.getSigninLocation());
                        }else {
                            holder.setText(R.id.txt_sign_in, DateFormatUtils.format(routeInfo.getSigninDate(), FastDateFormat.getInstance("HH:mm")) + "【签到】成功");
                        }
                    } else {
                        holder.getView(R.id.txt_sign_in).setVisibility(View.GONE);
                    }
                    // Shown only when every activity line is absent: no order or receipt amount, a
                    // zero fee, no photos, and no sign-in line (missing sign-in date or location).
                    if (routeInfo.getReceivableMoney() == null && routeInfo.getReceiptMoney() == null &&!NumberUtils.isNotZero(routeInfo.getFeeMoney()) && (routeInfo.getPhoteNum() == null || routeInfo.getPhoteNum() == 0)
                            && (routeInfo.getSigninDate() == null || StringUtils.isEmpty(routeInfo.getSigninLocation()))) {

                        holder.getView(R.id.txt_not).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.txt_not).setVisibility(View.GONE);
                    }
                    // A null visit flag counts as not visited.
                    if (routeInfo.getIfvisit()!=null && routeInfo.getIfvisit()) {
                        holder.getView(R.id.tv_if_visit).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_if_visit).setVisibility(View.GONE);
                    }
                    // Rows without a time are drawn in gray. These are the entries loadingData
                    // moves to the end of the list.
                    if (routeInfo.getTime()==null) {
                        holder.setBackground(R.id.txt_code, R.drawable.time_cycle_gray);
                        holder.setTextColor(R.id.txt_customer_name, getResources().getColor(R.color.common_gray_text));
                        holder.setBackground(R.id.v_line_top, R.color.routes_palyback_line);
                        holder.setBackground(R.id.v_line_bottom, R.color.routes_palyback_line);
                    } else {
                        holder.setBackground(R.id.txt_code, R.drawable.time_cycle);
                        holder.setTextColor(R.id.txt_customer_name, getResources().getColor(R.color.common_text_black));
                        holder.setBackground(R.id.v_line_top, R.color.main_color);
                        holder.setBackground(R.id.v_line_bottom, R.color.main_color);
                    }
                    // Opens daily sales for this customer over the current mStartTime..endTime
                    // range. It reads the fields at click time, so a later date pick is respected.
                    holder.setClick(R.id.txt_order, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", routeInfo.getId());
                            bundle.putString("tag", "billing");
                            bundle.putLong("begin_date", mStartTime);
                            bundle.putLong("end_date", endTime);
                            bundle.putInt("screen", 74);
                            startActivity(DaySaleActivity.class, bundle);
                        }
                    });
                    // Opens the customer's receipt details for the same current range. The
                    // rank_type value is a string resource id.
                    holder.setClick(R.id.txt_receipt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("rank_type", R.string.customer_receipts_details);
                            bundle.putString("id", routeInfo.getId());
                            bundle.putLong("begin_date", mStartTime);
                            bundle.putLong("end_date", endTime);
                            startActivity(RankingDetailsActivity.class, bundle);
                        }
                    });

                }
            }
        };
    }

    /**
     * Uses salesmanId and the current fieldFilters. On success it replaces the adapter data and
     * routeList. On failure it shows the error view with a retry that calls this method again.
     * Both outcomes end the refresh gesture and dismiss loading.
     */
    private void loadingData() {
        LoadRouteInfoAsyncTask task = new LoadRouteInfoAsyncTask(this, salesmanId,fieldFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadRouteInfoAsyncTaskResult>() {

            @Override
            public void action(LoadRouteInfoAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<RouteInfoVo> routeInfoList1=result.getRouteInfoVos();
                            // A fresh list each time, so the adapter gets a new list rather than
                            // one being changed after it was handed over.
                            routeInfoList=new ArrayList<>();
                            List<RouteInfoVo> rfaInfoList=new ArrayList<>();
                            if (CollectionUtils.isNotEmpty(routeInfoList1)){
                                // A stable split by time. For example, server order [A(time), B(no
                                // time), C(time)] becomes [A, C, B]: timed entries keep their
                                // order and untimed entries go after them.
                                for(int i=0,len=routeInfoList1.size();i<len;i++){
                                    if (routeInfoList1.get(i).getTime()!=null){
                                        routeInfoList.add(routeInfoList1.get(i));
                                    }else {
                                        rfaInfoList.add(routeInfoList1.get(i));
                                    }
                                }
                                if(CollectionUtils.isNotEmpty(rfaInfoList)){
                                    for(int j=0,len=rfaInfoList.size();j<len;j++){
                                        routeInfoList.add(rfaInfoList.get(j));
                                    }
                                }
                            }
                            // A null or empty server list leaves routeInfoList empty, which clears
                            // the adapter before the no-data toast below.
                            adapter.notifyDataSetChanged(routeInfoList);
                            if(routeList!=null) {
                                routeList.clear();
                            }
                            // Copies the entries into the map list in place, so routeList keeps
                            // holding the last successful load.
                            routeList.addAll(routeInfoList);
                            if( CollectionUtils.isEmpty(routeInfoList)){
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(CarSalesRoutesPlaybackActivity.this,result, R.string.no_more_data));
                            }
                            loadErrorViewManager.hide();
                            break;

                        default:
                            // A non-success status goes to the shared handler. Its error callback
                            // puts the message in the error view with a retry button.
                            AsyncTaskUtils.handleMessage(CarSalesRoutesPlaybackActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showError(errorMessage);
                                }

                            });
                            break;
                    }
                } else {
                    // A null result gets both a long toast and the error view with the same
                    // message.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarSalesRoutesPlaybackActivity.this, result, R.string.loading_fail));
                    showError(AsyncTaskUtils.getMessageString(CarSalesRoutesPlaybackActivity.this, result, R.string.loading_fail));;
                }
                // Runs for every outcome, so the pull-to-refresh header never stays stuck open.
                routesListView.onRefreshComplete();
                dismissLoading();
            }
            // The retry reuses this method with whatever fieldFilters hold at the time of the
            // click.
            private void showError(String errorMsg){
                loadErrorViewManager.show(errorMsg,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Sets who and which day to show, then derives mStartTime, endTime and fieldFilters from that
     * day. Everything later in onCreate depends on these values.
     */
    private void readIntentExtras() {
        isRfa = getIntent().getBooleanExtra("isRFA", false);
        // Only a management login may view another salesperson. That case takes the id, display
        // name and day from the extras.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            salesmanId = getIntent().getStringExtra("saleman_id");
            personName = getIntent().getStringExtra("name");
            beginDate = getIntent().getStringExtra("begin_date");
        } else {
            // Otherwise the signed-in user is shown. personName and beginDate stay null here, so
            // the title has no name and the day falls back to today.
            salesmanId = PrincipalUtils.getId(this);
        }
        if (StringUtils.isEmpty(beginDate)) {
            // The yyyy-MM-dd format here matches the format pickDate later parses back from the
            // date text.
            beginDate = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd"));
        }
        // The range covers the whole chosen day, from its first second to its last second. Both
        // query filters and the drill-downs use it.
        mStartTime = DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime();
        endTime = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime();
        fieldFilters = DateUtils.backTime2(mStartTime, endTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_time_select:
                Intent intent=new Intent();
                // Passes the entries of the last successful load, untimed entries included. Before
                // any load finishes, the list is empty.
                intent.putExtra("locationDatas", (Serializable) routeList);
                intent.setClass(this, LocationMapActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_time_select_cs:
                // Only reachable when isRfa is true, since initView wires this button only in that
                // case.
                pickDate(dateText);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sales_routes_playback);
        // Must come before initView, because the title, the date text and the date button depend
        // on the intent values.
        readIntentExtras();
        initView();
        fineLocationPermissions();
    }
}
