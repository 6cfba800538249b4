/*
 * Shows a paged list of enterprise users that can be searched, sorted and filtered, and runs
 * delete, reinvite, resign and rehire tasks on them. Every reload goes through loadingData, which
 * sends the shared keyWord, mParams and orders to LoadEnterpriseUserListAsyncTask. A page 0 load
 * replaces the adapter contents, and a later page appends rows and advances page. Each row's swipe
 * menu is built from its status and role, and each menu action runs one async task; on success
 * that task sets the activity result to OK and reloads from page 0. Row taps and the add button
 * open EditEnterpriseUserActivity for a result, and initViews must run its init steps in the order
 * they depend on each other.
 */
package ue.ykx.me.enterpriseuser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.DeleteEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.RehireEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.ReinviteEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.ResignEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.CommunicationUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class EnterpriseUserManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initListView; EditStatusManager receives it in initEditText, so the list must
     * exist before that step runs.
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Created in initAdapter; the swipe menu creator and all click listeners read rows back from
     * it by position, so it must exist before initListView attaches it to the list.
     */
    private CommonAdapter<EnterpriseUserVo> adapter;
    private ScreenManager screenManager;
    /**
     * Created in initEditText; onClick asks it to cancel any edit before handling a button.
     */
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorManager;
    /**
     * The order panel view, handed to OrderViewAnimation on the first ob_order click.
     */
    private View orderLayout;
    /**
     * Created lazily on the first ob_order click and reused afterwards to toggle the order panel.
     */
    private OrderViewAnimation orderViewAnimation;
    /**
     * The order button whose arrow is currently shown; selectOrder turns it off when a different
     * button is chosen.
     */
    private OrderButton selectedOrderButton;
    /**
     * Sort sent with every list request; initDefaultOrder sets the descending department order and
     * selectOrder replaces it.
     */
    private FieldOrder[] orders;
    /**
     * Search text from the find box; null until the first search, and each new value restarts the
     * list from page 0.
     */
    private String keyWord;
    /**
     * Filter parameters from the screen panel; replaced only when the panel returns parameters
     * that screenManager.compare reports as different.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Page index that the next appended load requests; a page 0 load resets it to 1, and each
     * appended load adds the callback's count to it.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;

    /**
     * recycle listview menu eventual creator
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Runs for each row as its menu is built, reading that row's status and role from the
        // adapter at the given position.
        @Override
        public void create(SwipeMenu menu, int position) {

            EnterpriseUser.Status status = adapter.getItem(position).getStatus();
            EnterpriseUser.Role    role   = adapter.getItem(position).getRole();

            SwipeMenuItem mainItem   = new SwipeMenuItem(EnterpriseUserManageActivity.this);
            SwipeMenuItem deleteItem = new SwipeMenuItem(EnterpriseUserManageActivity.this);

            mainItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setWidth(ScreenInfo.dpCpx(88));

            mainItem.setTitleSize(16);
            deleteItem.setTitleSize(16);

            mainItem.setTitleColor(Color.WHITE);
            deleteItem.setTitleColor(Color.WHITE);

            // Boss rows get a gray main item and no delete background, yet still get items; the
            // click listener ignores boss rows entirely.
            if (role == EnterpriseUser.Role.boss) {
                mainItem.setBackground(R.color.selected_gray);
            } else {
                mainItem.setBackground(R.color.main_color);
                deleteItem.setBackground(R.color.delete_back);
            }

            // A row with a null status gets no menu items at all.
            if (status != null) {
                switch (status) {
                    case invited:
                        mainItem.setTitle(R.string.again_invite);
                        deleteItem.setTitle(R.string.delete);

                        // The delete item is added before the main item, so for invited rows
                        // delete is index 0 and reinvite is index 1; incumbency and resigned rows
                        // carry only the main item at index 0.
                        menu.addMenuItem(deleteItem);
                        break;
                    case incumbency:
                        mainItem.setTitle(R.string.remove);

                        break;
                    case resigned:
                        mainItem.setTitle(R.string.restart);
                }

                menu.addMenuItem(mainItem);
            }
        }
    };

    /**
     * recycle listview menu click eventual listener
     */
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        // The action is chosen from the row's status, not from the item title, and index matters
        // only for invited rows, which are the only ones with two items. Returning false lets the
        // swipe list close the open menu after the click.
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

            EnterpriseUser.Status status = adapter.getItem(position).getStatus();

            if (adapter.getItem(position).getRole() != EnterpriseUser.Role.boss) {
                switch (status) {
                    case invited:
                        // Index 0 is the delete item because the creator adds it first.
                        if (index == 0) {
                            // While PrincipalUtils.isExperience() is true, every action here is
                            // refused with a toast and no task runs.
                            if(PrincipalUtils.isExperience()) {
                                ToastUtils.showShort(R.string.experience_code_not_delete_salesman);
                            } else {
                                // Deletion waits for confirmation: the neutral button carries the
                                // positive label and starts the task, and the negative button,
                                // with no listener, only dismisses the dialog.
                                new AlertDialog.Builder(EnterpriseUserManageActivity.this)
                                        .setTitle(R.string.tips)
                                        .setMessage(R.string.dialog_pending_delete_message)
                                        .setCancelable(true)
                                        .setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Reads the row by position again when the user
                                                // confirms, then deletes it by id.
                                                deleteUser(adapter.getItem(position).getId());
                                            }
                                        })
                                        .setNegativeButton(R.string.negative, null)
                                        .create()
                                        .show();
                            }
                        } else if (index == 1) {
                            if(PrincipalUtils.isExperience()) {
                                ToastUtils.showShort(R.string.experience_code_not_invite_salesman);
                            } else {
                                // Reinviting starts at once, without a confirmation dialog.
                                reinviteUser(adapter.getItem(position).getId());
                            }
                        }
                        break;
                    // Incumbency and resigned rows have a single item, so the index is not checked
                    // for them.
                    case incumbency:
                        if(PrincipalUtils.isExperience()) {
                            ToastUtils.showShort(R.string.experience_code_not_resigned_salesman);
                        } else {
                            new AlertDialog.Builder(EnterpriseUserManageActivity.this)
                                    .setTitle(R.string.tips)
                                    .setMessage(R.string.dialog_pending_remove_message)
                                    .setCancelable(true)
                                    .setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            resignUser(adapter.getItem(position).getId());
                                        }
                                    })
                                    .setNegativeButton(R.string.negative, null)
                                    .create()
                                    .show();
                        }
                        break;
                    case resigned:
                        if(PrincipalUtils.isExperience()) {
                            ToastUtils.showShort(R.string.experience_code_not_restart_salesman);
                        } else {
                            new AlertDialog.Builder(EnterpriseUserManageActivity.this)
                                    .setTitle(R.string.tips)
                                    .setMessage(R.string.dialog_pending_restart_message)
                                    .setCancelable(true)
                                    .setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            rehireUser(adapter.getItem(position).getId());
                                        }
                                    })
                                    .setNegativeButton(R.string.negative, null)
                                    .create()
                                    .show();
                        }
                        break;
                }

            }
            return false;
        }
    };

    /**
     * recycle listview item click eventual listener
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Opens the editor for the tapped row, with type 2 and the row's id, under request code 2;
        // onActivityResult reloads the list when the editor returns OK.
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            Bundle bundle = new Bundle();
            EnterpriseUserVo user=adapter.getItem(position);
            bundle.putInt("type", 2);
            bundle.putString("id", user.getId());
            startActivityForResult(EditEnterpriseUserActivity.class,bundle,2);
        }
    };

    /**
     * Pull down restarts at page 0 behind the loading indicator; pull up appends the page held in
     * page without showing the indicator.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    /**
     * resign user
     *
     * @param id
     */
    private void resignUser(String id) {
        ResignEnterpriseUserAsyncTask asyncTask = new ResignEnterpriseUserAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // On success, shows the text that AsyncTaskUtils.getMessageString builds from the
                // result and the remove string, and marks this activity's result OK. It then
                // reloads page 0 so the row shows its new status. Any other status goes to
                // AsyncTaskUtils.handleMessage together with this action's code.
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseUserManageActivity.this, asyncTaskResult, R.string.remove_success));
                        // The activity that started this screen receives RESULT_OK when this one
                        // finishes.
                        setResult(RESULT_OK);
                        loadingData(0);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EnterpriseUserManageActivity.this, asyncTaskResult, 8);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * again invite user
     *
     * @param id
     */
    private void reinviteUser(String id) {
        ReinviteEnterpriseUserAsyncTask asyncTask = new ReinviteEnterpriseUserAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // Same success and failure handling as resignUser, with the invite success text
                // and this action's own code for handleMessage.
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseUserManageActivity.this, asyncTaskResult, R.string.invite_success));
                        setResult(RESULT_OK);
                        loadingData(0);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EnterpriseUserManageActivity.this, asyncTaskResult, 7);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * rehire user
     *
     * @param id
     */
    private void rehireUser(String id) {
        RehireEnterpriseUserAsyncTask asyncTask = new RehireEnterpriseUserAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // Same handling as the other actions: the restart text on success, then RESULT_OK
                // and a page 0 reload; other statuses go to handleMessage with this action's code.
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseUserManageActivity.this, asyncTaskResult, R.string.restart_success));
                        setResult(RESULT_OK);
                        loadingData(0);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EnterpriseUserManageActivity.this, asyncTaskResult, 9);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * delete user
     *
     * @param id
     */
    private void deleteUser(String id) {
        DeleteEnterpriseUserAsyncTask asyncTask = new DeleteEnterpriseUserAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // After a successful delete, the page 0 reload drops the removed row; failures go
                // to handleMessage with the delete action's code.
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseUserManageActivity.this, asyncTaskResult, R.string.delete_success));
                        setResult(RESULT_OK);
                        loadingData(0);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EnterpriseUserManageActivity.this, asyncTaskResult, 4);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * get user role res from role
     *
     * @param role
     * @return
     */
    private int getRoleNameRes(EnterpriseUser.Role role) {
        // A null role, or any role not listed below, falls through to R.string.no.
        if (role != null) {
            switch (role) {
                case boss:
                    return R.string.boss;
                case manager:
                    return R.string.manager;
                case manager2:
                    return R.string.manager2;
                case manager3:
                    return R.string.manager3;
                case director:
                    return R.string.director;
                case salesman:
                    return R.string.salesman;
                case billMaker:
                    return R.string.bill_maker;
                case wholeSalesman:
                    return R.string.whole_salesman;
                case factorySalesman:
                    return R.string.factory_salesman;
                case whKeeper:
                    return R.string.whKeeper;
                case purchaser:
                    return R.string.purchaser;
                case customer:
                    return R.string.customer;
                case logistics:
                    return R.string.logistics;
                case accountant:
                    return R.string.accountant;
                case shipper:
                    return R.string.enterprise_user_role_shipper;
                case other:
                    return R.string.other;
            }
        }
        return R.string.no;
    }

    /**
     * set different views by order rules, auto order
     *
     * @param orderButton the selected orderButton
     */
    private void selectOrder(OrderButton orderButton) {
        // A checked button means descending order with the down arrow, and an unchecked one means
        // ascending order with the up arrow. Only ob_department and ob_customer_num change orders;
        // any other id keeps the previous orders and only redraws the arrow.
        int orderRes = 0;
        if (orderButton.isChecked()) {
            orderRes = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_department:
                    orders = LoadEnterpriseUserListAsyncTask.departmentNameDescOrders;
                    break;
                case R.id.ob_customer_num:
                    orders = LoadEnterpriseUserListAsyncTask.totalCustomersDescOrders;
                    break;
            }
        } else {
            orderRes = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_department:
                    orders = LoadEnterpriseUserListAsyncTask.departmentNameAscOrders;
                    break;
                case R.id.ob_customer_num:
                    orders = LoadEnterpriseUserListAsyncTask.totalCustomersAscOrders;
                    break;
            }
        }
        // Only the chosen button keeps an arrow; choosing the same button again skips
        // orderSelectOff and just redraws its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderRes);
        selectedOrderButton = orderButton;
        // A new sort changes the whole result, so the list reloads from page 0 rather than
        // appending.
        showLoading();
        loadingData(0);
    }

    private void initClick() {
        // All five buttons route to onClick; ob_customer_num and ob_department have no case of
        // their own there and reach its default branch.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_customer_num, this);
        setViewClickListener(R.id.ob_department, this);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Each reported keyword is stored before reloading, so later pages and refreshes keep the
        // same search.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                EnterpriseUserManageActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());

        // Takes listView, so initListView must have run first.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_salesman_manage);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull down and pull up. Pull up and reaching the last row can both ask for
        // the same page; loadingData drops the second request while the first is still pending.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(mOnMenuItemClickListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<EnterpriseUserVo>(this, R.layout.item_salesman_manage) {

            @Override
            public void convert(int position, ViewHolder holder, final EnterpriseUserVo user) {
                // Binds every field on each call, so a reused row view never keeps values from the
                // row it showed before.
                holder.getView(R.id.iv_icon_salesman).setVisibility(View.GONE);
                holder.setText(R.id.txt_salesman_name, user.getName());
                holder.setText(R.id.txt_role, getString(getRoleNameRes(user.getRole())));
                holder.setText(R.id.txt_status, Utils.getSalesmanStatus(EnterpriseUserManageActivity.this, user.getStatus()));
                // A user without a department shows the stay_distribution text instead of an empty
                // field.
                if (user.getDepartmentName() != null) {
                    holder.setText(R.id.txt_department, user.getDepartmentName());
                } else {
                    holder.setText(R.id.txt_department, getString(R.string.stay_distribution));
                }
                holder.setText(R.id.txt_mobile, user.getMobile());
                holder.setText(R.id.txt_total_customers, NumberFormatUtils.formatToInteger(user.getTotalCustomers()));
                // A fresh listener in every convert ties the phone icon to the user now shown in
                // that row.
                holder.getView(R.id.icon_phone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunicationUtils.call(EnterpriseUserManageActivity.this, user.getMobile());
                    }
                });

                holder.setPaddingRC(12, getCount());
            }
        };
    }

    /**
     * Runs before the first load so that request is already sorted by department, descending; the
     * button is marked checked so its state matches the descending arrow.
     */
    private void initDefaultOrder() {
        OrderButton obDepartment = (OrderButton) findViewById(R.id.ob_department);
        orders = LoadEnterpriseUserListAsyncTask.departmentNameDescOrders;
        obDepartment.orderSelectOn(R.mipmap.arrow_desc);
        obDepartment.setChecked(true);
        selectedOrderButton = obDepartment;
    }

    /**
     * loading data
     *
     * @param page the number of lists currently displayed page.
     */
    private void loadingData(final int page) {
        // Page 0 is never blocked, but a repeat request for a later page already in flight returns
        // here. For example, if loadingPage is 1, a second call for page 1 stops. A page 0 call
        // overwrites loadingPage, so an older later-page reply no longer matches it.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        // Sends the current keyWord, mParams and orders, so callers must set those before calling.
        LoadEnterpriseUserListAsyncTask asyncTask = new LoadEnterpriseUserListAsyncTask(this, page, keyWord, mParams, orders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult, EnterpriseUserVo>(this, page) {

            @Override
            public void callback(List<EnterpriseUserVo> data, int count) {
                // Clears the pending marker only if no newer request has replaced it since this
                // one started.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                // Page 0 replaces the list and makes 1 the next page to append; a later page
                // appends rows and adds count, so page 1 with count 1 moves page to 2.
                if (page == 0) {
                    adapter.notifyDataSetChanged(data);
                    EnterpriseUserManageActivity.this.page = 1;
                } else {
                    adapter.addItems(data);
                    EnterpriseUserManageActivity.this.page += count;
                }
                // Ends the pull indicator whichever direction started the load.
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(data)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // The error view's retry reloads page 0 behind the loading indicator.
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * Order matters here. loadErrorManager and orders are set before any load, and the adapter is
     * built before initListView attaches it. listView exists before initEditText hands it to
     * EditStatusManager, and the first page 0 load runs last.
     */
    public void initViews() {
        setTitle(R.string.employees);
        screenManager = new ScreenManager(this);

        // The error view is tied to the same list view that initListView looks up later.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_salesman_manage));

        showBackKey();

        initDefaultOrder();
        initAdapter();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();

        showLoading();
        loadingData(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesman_manage);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the add button and 2 from row taps; either one reloads page 0,
        // but only when the editor returns RESULT_OK.
        if (resultCode == RESULT_OK && (requestCode == 2 || requestCode == 1)) {
            showLoading();
            loadingData(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Ends any search-box edit before any button is handled.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add:
                Bundle inviteBundle = new Bundle();
                // Type 1 without an id opens the editor for a new user under request code 1.
                inviteBundle.putInt("type", 1);
                startActivityForResult(EditEnterpriseUserActivity.class, inviteBundle, 1);
                break;
            case R.id.ob_order:
                // Built on the first tap with the tapped button, then reused for every later
                // toggle.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // Opens the filter panel seeded with the current mParams.
                screenManager.show(LoadEnterpriseUserFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {

                    @Override
                    public void callback(ScreenResult screenResult) {
                        // A null result, or parameters equal to the current ones, leaves the list
                        // untouched and skips a needless reload.
                        if (screenResult != null
                                && !screenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();

                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                // ob_department and ob_customer_num land here and go to selectOrder.
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
                break;
        }

    }
}
