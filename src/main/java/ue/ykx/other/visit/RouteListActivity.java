/*
 * Lets the user create or edit a route-type customer visit: it loads the route list, lets the user
 * tick route names, pick a visit date and enter a remark, then saves or updates the visit.
 * onCreate picks the route filter from the login type, handleIntent reads the mode (1 add, 2 edit)
 * and in edit mode loads the stored visit, and initView builds the views and starts the route
 * load. The ticked route names live in selectedRoutes, which the item click, the visit-detail load
 * and the adapter's checkbox drawing all share. A long press on a route instead loads and shows
 * that route's customers.
 */
package ue.ykx.other.visit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerListByRouteAsyncTask;
import ue.core.bas.asynctask.LoadCustomerRoutesListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerVisitDetailAsyncTask;
import ue.core.bas.asynctask.SaveCustomerVisitAsyncTask;
import ue.core.bas.asynctask.UpdateCustomerVisitAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListByRouteAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerRoutesListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerVisitDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.vo.CustomerRouteVo;
import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

public class RouteListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows an error panel over the route list with a retry action; it is used both for route-list
     * load errors and for visit-detail load errors.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView routeListView;
    private CommonAdapter<CustomerRouteVo> routeAdapter;

    //>>>>>是否以app(FALSE)或mgmtApp(TRUE)登录
    private Boolean allRoutesAccess = false;
    //>>>>>操作员编号（当allRoutesAccess为false时才有）
    private String salesmanId;

    /**
     * Visit id from the intent; copied onto the visit before submitting, so an update targets the
     * stored record.
     */
    private String visitId;
    /**
     * Mode from the intent extra "type": 1 saves a new visit, 2 loads and then updates an existing
     * one; it defaults to 0 when the extra is absent.
     */
    private int visitType;
    /**
     * Names of the ticked routes. It stays null until the first tap or until a visit detail is
     * loaded, so readers check for empty before using it.
     */
    private List<String> selectedRoutes;
    /**
     * In edit mode this holds the visit returned by the detail load, and submitVisit overwrites
     * its fields; in add mode it is created on first submit.
     */
    private CustomerVisitVo customerVisit;

    private TextView visitDateText;
    private EditText remarkEdit;

    /**
     * Toggles the tapped route's name in selectedRoutes. Routes are matched by name, so two rows
     * with the same name would tick and untick together.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String routeName = routeAdapter.getItem(position).getName();
            // Creates the list lazily, because it may still be null when nothing has been selected
            // or loaded.
            if(CollectionUtils.isEmpty(selectedRoutes)){
                selectedRoutes = new ArrayList<String>();
            }
            if(!selectedRoutes.contains(routeName)){
                selectedRoutes.add(routeName);
            }else{
                selectedRoutes.remove(routeName);
            }
            // Redraws the rows so that convert repaints each checkbox from the updated selection.
            routeAdapter.notifyDataSetChanged();
        }
    };

    /**
     * A long press shows the route's customers instead of toggling it; returning true consumes the
     * event, so the plain click listener does not also fire.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            String routeName = routeAdapter.getItem(position).getName();
            loadRouteCustomerData(routeName);
            return true;
        }
    };
    /**
     * Both pull directions reload the entire route list, because loadingData takes no page or
     * offset and replaces the adapter contents.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Only pull-down shows the loading indicator; pull-up and last-item reloads run
            // without it.
            showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData();
        }
    };

    private void showVisit(CustomerVisitVo customerVisit) {
        visitDateText.setText(DateFormatUtils.format(customerVisit.getVisitDate()));
        remarkEdit.setText(customerVisit.getRemark());
        // Puts the cursor after the last character of the loaded remark so that typing appends to
        // it.
        remarkEdit.setSelection(ObjectUtils.toString(remarkEdit.getText()).length());
    }

    /**
     * Sends the new visit with the ticked route names. On success it returns RESULT_OK to the
     * caller and closes; on a duplicate or other error it stays open. Either way it hides the
     * loading indicator that submitVisit showed.
     */
    private void saveVisit(CustomerVisitVo customerVisit, List<String> routeNames) {
        SaveCustomerVisitAsyncTask task = new SaveCustomerVisitAsyncTask(this, PrincipalUtils.getId(this), customerVisit, routeNames, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(RouteListActivity.this, result, R.string.save_success));
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(RouteListActivity.this, result, R.string.error_already_exists_route));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(RouteListActivity.this, result, 5);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Same flow as saveVisit for an existing visit, except that the success and duplicate toasts
     * use fixed strings instead of a message taken from the result.
     */
    private void updateVisit(CustomerVisitVo customerVisit, List<String> routeNames) {
        UpdateCustomerVisitAsyncTask task = new UpdateCustomerVisitAsyncTask(this, PrincipalUtils.getId(this), customerVisit, routeNames, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(R.string.update_success);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showShort(R.string.error_already_exists_route);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(RouteListActivity.this, result, 5);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.txt_visit_date, this);
    }

    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_visit_task);
    }

    /**
     * Needs routeAdapter to exist already, so initView calls initAdapter first.
     */
    private void initListView() {
        routeListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_route_list);
        routeListView.setAdapter(routeAdapter);
        routeListView.setShowBackTop(true);
        routeListView.setMode(PullToRefreshBase.Mode.BOTH);
        routeListView.setOnRefreshListener(refreshListener);
        // The long-click listener is set on the inner list view returned by getRefreshableView,
        // not on the pull-to-refresh wrapper.
        routeListView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);//注册item长按事件
        routeListView.setOnItemClickListener(itemClickListener);
        // Reaching the last row also reloads the full list instead of fetching more rows.
        routeListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData();
            }
        });
    }

    /**
     * Order matters here: initVisitDate must run before initArrowDrawable, which draws on
     * visitDateText, and initAdapter must run before initListView, which attaches the adapter. The
     * views built here are also the ones the edit-mode detail callback started by handleIntent
     * writes to.
     */
    private void initView() {
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_route_list));
        showBackKey();
        initVisitDate();
        initEditText();
        initClick();
        initArrowDrawable();
        initAdapter();
        initListView();
        showLoading();
        loadingData();
    }

    /**
     * The date shown by default is today's, formatted from its first second; submitVisit later
     * parses this text back as yyyy-MM-dd.
     */
    private void initVisitDate() {
        visitDateText = (TextView) findViewById(R.id.txt_visit_date);
        visitDateText.setText(DateFormatUtils.format(DateUtils.getFirstSecondOfToday()));
    }


    /**
     * Each row shows its 1-based position (row 0 shows "1"), the route name, its customer count in
     * parentheses, and a checkbox that is ticked when the name is in selectedRoutes.
     */
    private void initAdapter() {
        routeAdapter = new CommonAdapter<CustomerRouteVo>(this, R.layout.item_route_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, CustomerRouteVo customerRouteVo) {
                viewHolder.setText(R.id.txt_code, ObjectUtils.toString(position + 1));
                viewHolder.setText(R.id.txt_route_name, customerRouteVo.getName());
                viewHolder.setText(R.id.txt_customer_num, "(" + NumberFormatUtils.formatToInteger(customerRouteVo.getCustomerNum()) + ")");
                if (CollectionUtils.isNotEmpty(selectedRoutes) && selectedRoutes.contains(customerRouteVo.getName())) {
                    viewHolder.setImageResource(R.id.iv_customer_route_default, R.mipmap.square_checkbox_checked);
                } else {
                    viewHolder.setImageResource(R.id.iv_customer_route_default, R.mipmap.square_checkbox_unchecked);
                }
            }
        };
    }

    /**
     * Runs from onCreate before initView. For mode 2 it starts the detail load at once; for mode 1
     * it only sets the title, and for any other value it does neither.
     */
    private void handleIntent() {
        //显示保存按钮
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent != null) {
            //获取拜访路线id
            visitId = intent.getStringExtra("id");
            //获取拜访路线类型
            visitType = intent.getIntExtra("type", 0);
            switch (visitType) {
                case 1:
                    setTitle(R.string.add_route_visit);
                    break;
                case 2:
                    setTitle(R.string.update_route_visit);
                    //加载
                    showLoading();
                    loadRouteVisitData(visitId);
                    break;
            }
        }
    }


    /**
     * Fetches all routes when logged in as mgmtApp, otherwise only the operator's routes
     * (salesmanId). A non-empty result replaces the adapter rows and hides any error panel; an
     * empty result only shows a toast and leaves the rows already shown in place. Both cases end
     * the pull-to-refresh animation and hide the loading indicator.
     */
    private void loadingData() {
        LoadCustomerRoutesListAsyncTask task = new LoadCustomerRoutesListAsyncTask(this, allRoutesAccess, salesmanId);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerRoutesListAsyncTaskResult, CustomerRouteVo>(this, 0) {

            @Override
            public void callback(List<CustomerRouteVo> resultList, int method) {
                if (CollectionUtils.isNotEmpty(resultList)) {
                    routeAdapter.notifyDataSetChanged(resultList);
                }else {
                    ToastUtils.showLong(R.string.no_route);
                }
                routeListView.onRefreshComplete();
                if(CollectionUtils.isNotEmpty(resultList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMsg) {
                // On error the panel's retry button shows the loading indicator and repeats the
                // same load.
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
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


    private void initArrowDrawable() {
        Drawable arrowDrawable = getResources().getDrawable(R.mipmap.green_arrows_right);
        // setCompoundDrawables draws a drawable with the bounds it already has, so the bounds are
        // set to the image's minimum size first; otherwise the arrow would not appear.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        visitDateText.setCompoundDrawables(null, null, arrowDrawable, null);
    }

    /**
     * Builds the visit from the screen and submits it in the current mode. In edit mode it reuses
     * the loaded visit object, so any fields the screen does not set keep their loaded values. If
     * the date text does not parse as yyyy-MM-dd, the exception is only printed and the visit date
     * is set to null. selectedRoutes is passed as it stands, which may be null when no route was
     * ever ticked.
     */
    private void submitVisit() {
        if (customerVisit == null) {
            customerVisit = new CustomerVisitVo();
        }
        if (StringUtils.isNotEmpty(visitId)) {
            customerVisit.setId(visitId);
        }
        customerVisit.setSalesman(PrincipalUtils.getId(this));
        Date visitDate = null;
        try {
            visitDate = DateUtils.parseDate(ObjectUtils.toString(visitDateText.getText().toString()), "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        customerVisit.setVisitDate(visitDate);
        customerVisit.setType(CustomerVisit.Type.route);
        customerVisit.setRemark(remarkEdit.getText().toString());
        showLoading();
        if(visitType == 1){
            saveVisit(customerVisit, selectedRoutes);
        }else if(visitType == 2){
            updateVisit(customerVisit, selectedRoutes);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Before opening the picker, the date view's tag is set to the last second of the
            // shown day in milliseconds; for example, a text of 2020-05-01 gives that day's
            // 23:59:59 as epoch millis. The picker callback updates both the tag and the text the
            // same way for the chosen date.
            case R.id.txt_visit_date:
                String visitDate = ObjectUtils.toString(visitDateText.getText());
                try {
                    Date vd = DateUtils.parseDate(visitDate, "yyyy-MM-dd");
                    vd = DateUtils.getLastSecondOfTheDay(vd);
                    v.setTag("" + vd.getTime());
                }catch(ParseException e){
                    e.printStackTrace();
                }
                DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster(){
                    @Override
                    public void onClick(Date date, TextView v) {
                        v.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        v.setText(DateFormatUtils.format(date));
                    }
                });
                break;
            case R.id.iv_save:
                submitVisit();
                break;
        }
    }

    /**
     * Sets the route filter before handleIntent and initView, because both can start loads that
     * read allRoutesAccess and salesmanId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_list);
        // A mgmtApp login may see every route, so no salesman id is passed; an app login is
        // limited to the operator's own id.
        if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)){//以mgmtApp登录
            allRoutesAccess = true;
            salesmanId = null;
        }else{//以app登录
            salesmanId = PrincipalUtils.getId(this);
            allRoutesAccess = false;
        }
        handleIntent();
        initView();
    }

    /**
     * Loads the customers of one route, filtered by salesmanId (null for mgmtApp logins), and
     * opens SelectCustomerManager with them. An empty list shows a "no data" toast, and a failure
     * shows a toast built from the result. It calls dismissLoading even though the long press that
     * starts it shows no loading indicator.
     */
    public void loadRouteCustomerData(final String routeName){
        LoadCustomerListByRouteAsyncTask task1 = new LoadCustomerListByRouteAsyncTask(RouteListActivity.this, routeName, salesmanId, null, null);
        task1.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerListByRouteAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerListByRouteAsyncTaskResult result) {
                if(result != null){
                    switch(result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            List<Customer> customersList = result.getCustomers();
                            if (CollectionUtils.isNotEmpty(customersList)) {
                                new SelectCustomerManager(RouteListActivity.this).show(routeName, customersList);
                            } else {
                                ToastUtils.showLong(R.string.no_data);
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(RouteListActivity.this, result, R.string.loading_fail));
                            break;
                    }
                }else{
                    // For a null result, the message falls back to the loading_fail string.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(RouteListActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task1.execute();
    }

    /**
     * 加载拜访路线明细
     * @param customerVisitId
     */
    public void loadRouteVisitData(final String customerVisitId) {
        // On success it shows the visit's date and remark, rebuilds selectedRoutes from the detail
        // rows, and redraws the list so the matching checkboxes appear ticked. Failures show the
        // error panel, whose retry repeats this load with the same id.
        LoadCustomerVisitDetailAsyncTask task = new LoadCustomerVisitDetailAsyncTask(this, customerVisitId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerVisitDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerVisitDetailAsyncTaskResult result) {
                if(result != null){
                    switch(result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            customerVisit = result.getCustomerVisitVo();
                            if (customerVisit != null) {
                                showVisit(customerVisit);
                                List<CustomerVisitDtlVo> customerVisitDtlVos = result.getCustomerVisitDtlVos();
                                // Replaces any earlier selection with the stored one. Detail rows
                                // that share a route add its name only once; for example, rows
                                // with routes A, A, B give [A, B].
                                selectedRoutes = new ArrayList<String>();
                                if(CollectionUtils.isNotEmpty(customerVisitDtlVos)){
                                    int count = customerVisitDtlVos.size();
                                    for (int i = 0; i < count; i++) {
                                        if(!selectedRoutes.contains(customerVisitDtlVos.get(i).getRoute())){
                                            selectedRoutes.add(customerVisitDtlVos.get(i).getRoute());
                                        }
                                    }
                                }
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(RouteListActivity.this, result, R.string.loading_fail));
                            }
                            // Redraws even when the visit is null, so the rows reflect the current
                            // selection.
                            routeAdapter.notifyDataSetChanged();
                            if (customerVisit != null) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(RouteListActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback(){
                                @Override
                                public void loadError(String errorMsg){
                                    showLoadError(errorMsg);
                                }
                            });
                            break;
                    }
                }else{
                    // For a null result, both the error panel and a toast are shown with the same
                    // fallback message.
                    showLoadError(AsyncTaskUtils.getMessageString(RouteListActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(RouteListActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
            private void showLoadError(String errorMsg) {
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadRouteVisitData(customerVisitId);
                    }
                });
            }
        });
        task.execute();
    }
}
