/*
 * Drives the screen for creating or editing one customer visit: a date, a remark, the salesman
 * name and a grid of visited customers followed by an add (+) cell and, when customers exist, a
 * minus (−) cell. The intent's "type" picks the mode, and in update mode the stored visit is
 * fetched first, after which refreshAddButtons lays out the grid. The + and − cells open the
 * customer-selection dialog through EnterpriseUserCustomerManager, and its callbacks rewrite the
 * shared lists visitCustomers, addedCustomers, currentCustomers and previousCustomers, which can
 * end up as the same list object. Saving builds a CustomerVisitVo plus one CustomerVisitDtl per
 * customer and sends them through the save or update async task, which finishes the screen on
 * success.
 */
package ue.ykx.other.visit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerVisitDetailAsyncTask;
import ue.core.bas.asynctask.SaveCustomerVisitAsyncTask;
import ue.core.bas.asynctask.UpdateCustomerVisitAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerVisitDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.entity.CustomerVisitDtl;
import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerDetailsActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EnterpriseUserCustomerManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户拜访——编辑拜访
 */
public class EditCustomerVisitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent extra "id"; it is passed to the detail load in update mode and copied
     * onto the vo at save time only when it is non-empty.
     */
    private String visitId;                                     //拜访id(按id查数据库)
    private CustomerVisitVo customerVisitVo;                    //拜访对象
    private LoadErrorViewManager loadErrorViewManager;          //加载错误页面
    private CommonAdapter<Customer> customerAdapter;            //顾客适配器
    /**
     * Rebuilt from the loaded detail rows, carrying only each customer's id, name and header image
     * URL; save uses it only when currentCustomers is empty.
     */
    private List<Customer> visitCustomers;                      //顾客集合(拜访)
    /**
     * Customers picked in the most recent + dialog; it is handed back to that dialog, and its
     * entries are stripped from currentCustomers before a new pick is appended.
     */
    private List<Customer> addedCustomers;                      //顾客集合(增加)
    /**
     * Set by the first + dialog callback; once it is non-empty, saving builds detail rows from it
     * instead of from visitCustomers.
     */
    private List<Customer> currentCustomers;                    //当前的顾客集合(添加+拜访)
    /**
     * Assigned by reference from visitCustomers or currentCustomers, so removing items through it
     * also changes whichever list it points at.
     */
    private List<Customer> previousCustomers;                   //上一次弹窗的客户
    private GridView customerGrid;
    /**
     * Adapter index of the + placeholder; the − placeholder sits at addPosition + 1 and every
     * lower index is a real customer. With 3 customers, + is at 3 and − is at 4.
     */
    private int addPosition;
    private EnterpriseUserCustomerManager customerManager; // 负责操作客户管理Fragment
    private TextView salesmanText;                         // 业务员
    private TextView customerNumberText;                   // 客户数量
    private TextView visitDateText;                        // 拜访时间(开始)
    private EditText remarkEdit;                           // 拜访任务(标注)
    /**
     * Taken from the intent extra "type", defaulting to 0; only TYPE_SAVE and TYPE_UPDATE match
     * the branches in loadIntentData, initAdapter and submitVisitDetails.
     */
    private int operationType;                             // 操作类型 (新增add  or 编辑update)
    private final static int TYPE_SAVE = 1;                //新增保存类型
    private final static int TYPE_UPDATE = 2;              //编辑保存类型
    /**
     * Cleared by the first + dialog callback, so a load result that arrives later no longer points
     * previousCustomers at visitCustomers.
     */
    private boolean useVisitCustomers = true;             //是否复用拜访顾客集合

    /**
     * Static handle to the live screen; onDestroy clears it only when it still refers to the
     * instance being destroyed.
     */
    public static Activity INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer_visit);
        customerManager = new EnterpriseUserCustomerManager(this);
        INSTANCE = this;
        // Must run before initAdapter, which reads the operationType set here. The load started in
        // update mode reports back to views that initViews creates.
        loadIntentData();           //加载数据
        initAdapter();
        initGrid();
        initViews();                 //初始化控件
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced INSTANCE, so it is cleared only when it still
        // points here.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }

    /**
     * 表格点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The + cell passes addedCustomers and previousCustomers to the selection dialog along
            // with the literal 1; the callback then rebuilds the grid from the result.
            if (position == addPosition) {
                customerManager.show(new EnterpriseUserManageCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public void callback(Collection<Customer> customers) {
                        useVisitCustomers = false;
                        //点击弹窗+号选择的客户
                        currentCustomers = new ArrayList<Customer>();
                        // When earlier customers exist, currentCustomers becomes that same list
                        // object, so the removals and appends below edit previousCustomers as
                        // well.
                        if (CollectionUtils.isNotEmpty(previousCustomers)) {
                            //把上一次的客户也加进去
                            currentCustomers = previousCustomers;
                        }
                        // A non-empty pick replaces the previous + addition. Example: current
                        // [A,B,C] with added [C] and a pick of [C,D]: C is stripped to give [A,B],
                        // then C and D are appended to give [A,B,C,D], and added becomes [C,D].
                        if (customers != null && customers.size() > 0) {
                            //如果有添加和拜访的客户,那么删除添加和拜访中重合的
                            if (CollectionUtils.isNotEmpty(currentCustomers) && CollectionUtils.isNotEmpty(addedCustomers)) {
                                // After a removal, i = -1 makes the next increment restart the
                                // scan at index 0, and the break leaves the inner loop because
                                // index i now holds a different element.
                                for (int i = 0; i < currentCustomers.size(); i++) {
                                    for (int m = 0; m < addedCustomers.size(); m++) {
                                        if (currentCustomers.get(i).getId().equals(addedCustomers.get(m).getId())) {
                                            currentCustomers.remove(i);
                                            i = -1;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Only the non-null customers of this pick count as added, replacing
                            // the previous addition.
                            addedCustomers = new ArrayList<Customer>();
                            for (Customer customer : customers) {
                                //加入当前的客户集合
                                if (customer != null) {
                                    currentCustomers.add(customer);
                                    addedCustomers.add(customer);
                                }
                            }
                            // The real customers fill the grid first, and the two empty
                            // placeholders are appended after them, so + lands at index size and −
                            // at size + 1.
                            customerAdapter.notifyDataSetChanged(currentCustomers);
                            //添加一个空customer，让add+号一直在最后
                            Customer addCustomer1 = new Customer();
                            customerAdapter.addItem(addCustomer1);
                            //添加一个空customer，让minus-号一直在最后
                            Customer minusCustomer1 = new Customer();
                            customerAdapter.addItem(minusCustomer1);
                            //计数
                            customerNumberText.setText(ObjectUtils.toString(buildCustomerCountText(currentCustomers)));
                            //设置位置
                            addPosition = currentCustomers.size();
                        } else {
                            //如果有添加和拜访的客户,那么删除添加中和拜访中重合的
                            if (CollectionUtils.isNotEmpty(currentCustomers) && CollectionUtils.isNotEmpty(addedCustomers)) {
                                for (int i = 0; i < currentCustomers.size(); i++) {
                                    for (int m = 0; m < addedCustomers.size(); m++) {
                                        if (currentCustomers.get(i).getId().equals(addedCustomers.get(m).getId())) {
                                            currentCustomers.remove(i);
                                            addedCustomers.remove(m);
                                            i = -1;
                                            break;
                                        }
                                    }
                                }
                            }
                            // previousCustomers now shares the trimmed list, so the next dialog
                            // opens with it.
                            previousCustomers = currentCustomers;
                            customerAdapter.notifyDataSetChanged(currentCustomers);
                            //如果弹窗没选择任何客户 还是刷新一下清空集合 并且添加回add还有minus
                            //添加一个空customer，让add+号一直在最后
                            Customer addCustomer2 = new Customer();
                            // Only the + placeholder is always added; the − follows it only when
                            // customers remain.
                            customerAdapter.addItem(addCustomer2);
                            //如果还有客户，就把“减”加回来
                            if (CollectionUtils.isNotEmpty(currentCustomers) && CollectionUtils.isNotEmpty(currentCustomers)) {
                                //设置位置
                                addPosition = currentCustomers.size();
                                //添加一个空customer，让minus-号一直在最后
                                Customer minusCustomer2 = new Customer();
                                customerAdapter.addItem(minusCustomer2);
                            } else {
                                // With no customers left, the lone placeholder at index 0 is the +
                                // cell.
                                addPosition = 0;
                            }
                            customerNumberText.setText(ObjectUtils.toString(buildCustomerCountText(currentCustomers)));
                        }
                    }
                }, addedCustomers, previousCustomers, 1, true, PrincipalUtils.getId(
                        EditCustomerVisitActivity.this));
            } else if (position-1 == addPosition) {
                //点击减号的
                previousCustomers = new ArrayList<Customer>();
                //因为每点一次加号，前面的加号减号都刷新一次了,而且2个集合又都存有顾客数据，所以要判断选择的上一次和这一次的
                if (CollectionUtils.isEmpty(currentCustomers)) {
                    //如果没加号只有拜访数据，就给上一次集合赋值拜访顾客集合
                    previousCustomers = visitCustomers;
                } else {
                    //既有拜访，又有增加。把两集合合一赋值给上一次集合。进行“-”操作
                    previousCustomers = currentCustomers;
                }
                // The − dialog receives the shown list with a null second list and the literal 4;
                // each customer it returns is removed from both addedCustomers and the shown list.
                customerManager.show(new EnterpriseUserManageCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public void callback(Collection<Customer> customers) {
                        //判断不为空
                        if (CollectionUtils.isNotEmpty(customers)) {
                            for (Customer customer : customers) {
                                if (customer != null) {
                                    //如果增加集合不为空，那么删除增加集合中重复的
                                    if (CollectionUtils.isNotEmpty(addedCustomers)) {
                                        // Matches are found by customer id; after a removal the
                                        // scan resumes from i = 0.
                                        for (int i = 0; i < addedCustomers.size(); i++) {
                                            if (customer.getId().equals(addedCustomers.get(i).getId())) {
                                                addedCustomers.remove(addedCustomers.get(i));
                                                i = 0;
                                            }
                                        }
                                    }
                                    //之前的集合数据 也需要删除重复的
                                    for (int i = 0; i < previousCustomers.size(); i++) {
                                        if (customer.getId().equals(previousCustomers.get(i).getId())) {
                                            previousCustomers.remove(previousCustomers.get(i));
                                            i = 0;
                                        }
                                    }
                                }
                            }
                            // Redraws from the trimmed list: + goes at its size, and − is added
                            // only while at least one customer is left.
                            customerAdapter.notifyDataSetChanged(previousCustomers);
                            customerNumberText.setText(ObjectUtils.toString(buildCustomerCountText(previousCustomers)));
                            addPosition = previousCustomers.size();
                            //添加一个空customer，让add+号一直在最后
                            Customer addCustomer2 = new Customer();
                            customerAdapter.addItem(addCustomer2);
                            if (CollectionUtils.isNotEmpty(previousCustomers)) {
                                //添加一个空customer，让minus-号一直在最后
                                Customer minusCustomer2 = new Customer();
                                customerAdapter.addItem(minusCustomer2);
                            }
                        }
                    }
                }, previousCustomers, null, 4, true, PrincipalUtils.getId(
                        EditCustomerVisitActivity.this));
            } else {
                // Any other index is a real customer, whose id, the tag "visit" and an online flag
                // open the detail screen with request code 2.
                Customer customer = customerAdapter.getItem(position);
                Bundle args = new Bundle();
                args.putString("id", customer.getId());
                args.putString("tag", "visit");
                args.putBoolean("if_on_line", true);
                startActivityForResult(CustomerDetailsActivity.class, args, 2);
            }
        }
    };

    /**
     * 保存或更新拜访
     * @param customerVisitDtls
     */
    private void submitVisitDetails(List<CustomerVisitDtl> customerVisitDtls) {
        // The loading indicator is dismissed inside the save or update task callback; the vo type
        // is always set to customer before dispatch.
        showLoading();
        customerVisitVo.setType(CustomerVisit.Type.customer);
        if (operationType == TYPE_SAVE) {
            saveVisit(customerVisitVo, customerVisitDtls);
        } else if (operationType == TYPE_UPDATE) {
            updateVisit(customerVisitVo, customerVisitDtls);
        }
    }

    /**
     * 显示拜访基本信息
     * @param visitVo 拜访vo对象
     */
    private void showVisitInfo(CustomerVisitVo visitVo) {
        // The salesman name is wrapped as " (name)" to match the style of the count label.
        visitDateText.setText(DateFormatUtils.format(visitVo.getVisitDate()));
        remarkEdit.setText(visitVo.getRemark());
        salesmanText.setText(" (" + visitVo.getSalesmanName() + ")");
    }

    /**
     * 上传服务器表和子表数据
     * @param customerVisitVo     vo对象
     * @param customerVisitDtlVos vo子表对象(多条)
     */
    private void saveVisit(final CustomerVisitVo customerVisitVo,
                           List<CustomerVisitDtl> customerVisitDtlVos) {
        // Sends the vo and the detail rows under the current user's id. On SUCCESS it toasts,
        // returns RESULT_OK and finishes; on ERROR_ALREADY_EXISTS it toasts and stays open; other
        // statuses go to AsyncTaskUtils.handleMessage with 5.
        SaveCustomerVisitAsyncTask saveCustomerVisitAsyncTask = new SaveCustomerVisitAsyncTask(this,
                PrincipalUtils.getId(this), customerVisitVo,
                customerVisitDtlVos);
        saveCustomerVisitAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result, R.string.save_success));
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result,
                                R.string.error_already_exists));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(
                                EditCustomerVisitActivity.this, result,
                                5
                        );
                }
                // Runs after every status branch, so the indicator from submitVisitDetails is
                // always hidden once the task reports back.
                dismissLoading();
            }
        });
        saveCustomerVisitAsyncTask.execute();
    }

    /**
     * 更新vo和子表数据到云端
     * @param customerVisitVo     vo对象
     * @param customerVisitDtlVos vo子表对象(多条)
     */
    private void updateVisit(final CustomerVisitVo customerVisitVo,
                             List<CustomerVisitDtl> customerVisitDtlVos) {
        // Mirrors saveVisit, except that the toasts use fixed strings instead of a message taken
        // from the result.
        UpdateCustomerVisitAsyncTask saveCustomerVisitAsyncTask = new
                UpdateCustomerVisitAsyncTask(this, PrincipalUtils.getId(this), customerVisitVo,
                customerVisitDtlVos);
        saveCustomerVisitAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(R.string.update_success);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showShort(R.string.error_already_exists);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(
                                EditCustomerVisitActivity.this, result,
                                5
                        );
                }
                dismissLoading();
            }
        });
        saveCustomerVisitAsyncTask.execute();
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        // Both the save icon and the date label route to this activity's onClick.
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.txt_visit_date, this);
    }

    /**
     * 初始化输入框
     */
    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_visit_task);
    }

    /**
     * 初始化textView
     */
    private void initTextViews() {
        customerNumberText = (TextView) findViewById(R.id.txt_visit_customer_number);
        salesmanText = (TextView) findViewById(R.id.txt_salesman);
        // A null list makes the count read as the zero string until customers are loaded or
        // picked.
        customerNumberText.setText(ObjectUtils.toString(buildCustomerCountText(null)));
        visitDateText = (TextView) findViewById(R.id.txt_visit_date);
        // Defaults to the first second of today; saveVisitFromForm and onClick later parse this
        // text with "yyyy-MM-dd".
        visitDateText.setText(DateFormatUtils.format(DateUtils.getFirstSecondOfToday()));
    }

    /**
     * 加载Intent传输过来的值
     */
    private void loadIntentData() {
        // The save icon is made visible before the mode is known.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // Without an intent, operationType stays 0, so neither mode's title is set and no load
        // starts.
        if (intent != null) {
            //拜访id
            visitId = intent.getStringExtra("id");
            //保存或更新类型
            operationType = intent.getIntExtra("type", 0);
            //确定标题，并且去拜访数据库
            switch (operationType) {
                // Save mode only sets the title. Update mode also shows loading and fetches the
                // stored visit, and the fetch's callback finishes building the grid.
                case TYPE_SAVE:
                    setTitle(R.string.add_customer_visit);
                    break;
                case TYPE_UPDATE:
                    setTitle(R.string.update_customer_visit);
                    showLoading();
                    loadCustomerVisitData(visitId);
                    break;
            }
        }
    }

    /**
     * 初始化顾客表格
     */
    private void initGrid() {
        // The adapter must already exist here, which is why initAdapter runs first in onCreate.
        customerGrid = (GridView) findViewById(R.id.myGrid);
        customerGrid.setAdapter(customerAdapter);
        customerGrid.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 刷新加减号
     */
    private void refreshAddButtons() {
        //如果有拜访数据
        if (visitCustomers != null && visitCustomers.size() > 0) {
            //定义加减好的位置，由于修改编辑界面，前面的数据由customer适配，后面的加减由其他控制
            addPosition = visitCustomers.size();
            // addPosition is set just before this, so the placeholders appended below are
            // recognised by convert.
            customerAdapter.notifyDataSetChanged(visitCustomers);
            //添加一个空customer，让add+号一直在最后
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
                //客户端才可以加号
                Customer customer = new Customer();
                customerAdapter.addItem(customer);
            }
        }
        //客户端才可以加号
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            //添加一个空customer，作为加号或减号
            Customer customer = new Customer();
            // When customers were loaded this is the second placeholder (the −); otherwise it is
            // the only one (the +).
            customerAdapter.addItem(customer);
        }
    }

    /**
     * 设置拜访日期的箭头
     */
    private void setDateDrawable() {
        // setCompoundDrawables draws using the drawable's bounds, so they must be set first or the
        // arrow will not show.
        Drawable drawable = getResources().getDrawable(R.mipmap.green_arrows_right);
        // 这一步别忘了
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        visitDateText.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Placeholder cells are the Customers with an empty id. Their icon depends only on their
        // index relative to addPosition, so addPosition must be updated whenever the placeholders
        // move.
        customerAdapter = new CommonAdapter<Customer>(this, R.layout.manage_grid_item) {
            @Override
            public void convert(int position, ViewHolder holder, Customer customer) {
                //加载默认
                holder.setImageResource(R.id.grid_item_image, R.mipmap.icon_load_image_default);
                //头像
                holder.setImageUri(R.id.grid_item_image, customer.getHeaderImageUrl(), customer.getId());
                //名字
                holder.setText(R.id.grid_item_name, customer.getName());
                //Customer中Id为空可以区分加减
                if (StringUtils.isEmpty(customer.getId())) {
                    //加减号区分的位置
                    if (position == addPosition) {
                        //+号
                        holder.setImageResource(R.id.grid_item_image, R.mipmap.icon_add2);
                    } else if (position-1 == addPosition) {
                        //减号
                        holder.setImageResource(R.id.grid_item_image, R.mipmap.minus);
                    }
                }
            }
        };

        // In save mode addPosition is still 0, so this single placeholder at index 0 shows as the
        // + cell.
        if (operationType == TYPE_SAVE) {
            //如果是保存，添加一个空customer，让添加+号一直存在(type=1)
            Customer customer = new Customer();
            customerAdapter.addItem(customer);
        }
    }

    /**
     * 根据表单组装拜访数据并保存
     */
    private void saveVisitFromForm() {
        // In update mode the loaded vo is reused, so the fields read from the server are kept and
        // only those set below are overwritten.
        if (customerVisitVo == null) {
            customerVisitVo = new CustomerVisitVo();
        }
        if (StringUtils.isNotEmpty(visitId)) {
            customerVisitVo.setId(visitId);
        }
        //业务员
        customerVisitVo.setSalesman(PrincipalUtils.getId(this));
        //拜访开始时间
        Date visitDate = null;
        // A label that does not parse as "yyyy-MM-dd" leaves the visit date null, and that null is
        // saved.
        try {
            visitDate = DateUtils.parseDate(ObjectUtils.toString((visitDateText.getText().toString())),
                    "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        customerVisitVo.setVisitDate(visitDate);
        //拜访任务
        customerVisitVo.setRemark(remarkEdit.getText().toString());
        //要拜访的客户
        List<CustomerVisitDtl> customerVisitDtlVos = new ArrayList<CustomerVisitDtl>();
        //如果点击弹窗加号或者+-号选了数据
        if (CollectionUtils.isNotEmpty(currentCustomers)) {
            for (int i = 0, size = currentCustomers.size(); i < size; i++) {
                CustomerVisitDtl customerVisitDtlVo = new CustomerVisitDtl();
                customerVisitDtlVo.setCustomerVisit(customerVisitVo.getId());
                customerVisitDtlVo.setCustomer(currentCustomers.get(i).getId());
                customerVisitDtlVo.setVisitDate(customerVisitVo.getVisitDate());
                customerVisitDtlVo.setRemark(customerVisitVo.getRemark());
                customerVisitDtlVos.add(customerVisitDtlVo);
            }
            submitVisitDetails(customerVisitDtlVos);
        } else if (CollectionUtils.isNotEmpty(visitCustomers)) {
            //如果只加载了拜访顾客
            for (int i = 0, size = visitCustomers.size(); i < size; i++) {
                CustomerVisitDtl customerVisitDtlVo = new CustomerVisitDtl();
                customerVisitDtlVo.setCustomerVisit(customerVisitVo.getId());
                customerVisitDtlVo.setCustomer(visitCustomers.get(i).getId());
                customerVisitDtlVo.setVisitDate(customerVisitVo.getVisitDate());
                customerVisitDtlVo.setRemark(customerVisitVo.getRemark());
                customerVisitDtlVos.add(customerVisitDtlVo);
            }
            submitVisitDetails(customerVisitDtlVos);
        } else {
            //如果载入后什么都没干直接点保存
            submitVisitDetails(null);
        }
    }

    /**
     * 制作选择客户个数的方法
     * @return SpannableStringBuilder
     */
    private SpannableStringBuilder buildCustomerCountText(List<Customer> currentCustomers) {
        // Renders " (n)" for a non-empty list, for example " (3)" for three customers; for a null
        // or empty list it renders the zero string in the same brackets.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //选择为空时显示零
        if (CollectionUtils.isNotEmpty(currentCustomers)) {
            builder.append(" (").append(ObjectUtils.toString(currentCustomers.size())).append(")");
        } else {
            builder.append(" (").append(ObjectUtils.toString(getString(R.string.zero))).append(")");
        }
        return builder;
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        showBackKey();
        // Error and retry messages are shown over the edit form's scroll view.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_customer_visit));
        initTextViews();
        initEditText();
        initClick();
        setDateDrawable();
    }

    /**
     * 加载拜访数据
     * @param id
     */
    public void loadCustomerVisitData(String id) {
        // On SUCCESS with a vo, it fills the form and rebuilds visitCustomers. A null vo, any
        // other status or a null result shows the error view with a retry option instead. Every
        // path ends by dismissing loading and running refreshAddButtons.
        LoadCustomerVisitDetailAsyncTask task = new LoadCustomerVisitDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerVisitDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerVisitDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customerVisitVo = result.getCustomerVisitVo();
                            if (customerVisitVo != null) {
                                showVisitInfo(customerVisitVo);
                                //拜访的附属客户或者门店
                                List<CustomerVisitDtlVo> customerVisitDtlVos = result.getCustomerVisitDtlVos();
                                visitCustomers = new ArrayList<Customer>();
                                if (CollectionUtils.isNotEmpty(customerVisitDtlVos)) {
                                    //拜访的客户
                                    for (int i = 0, size = customerVisitDtlVos.size(); i < size; i++) {
                                        Customer customer = new Customer();
                                        customer.setId(customerVisitDtlVos.get(i).getCustomer());
                                        customer.setName(customerVisitDtlVos.get(i).getCustomerName());
                                        customer.setHeaderImageUrl(customerVisitDtlVos.get(i).getHeaderImageUrl());
                                        visitCustomers.add(customer);
                                    }
                                    // The count is only updated when detail rows exist; otherwise
                                    // the label keeps its earlier value.
                                    customerNumberText.setText(ObjectUtils.toString(buildCustomerCountText(visitCustomers)));
                                }
                                // previousCustomers is tied to the loaded customers only until the
                                // first + dialog clears useVisitCustomers.
                                if (useVisitCustomers) {
                                    previousCustomers = new ArrayList<Customer>();
                                    //如果载入后点击弹窗了。之前的customer已经被使用，之后点击的加号是initnull过的。如果没有点击弹窗这里只是第一次复值，这里没做销毁操作
                                    previousCustomers = visitCustomers;
                                }
                                loadErrorViewManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result,
                                        R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(
                                    EditCustomerVisitActivity.this, result,
                                    6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            showLoadError(errorMessage);
                                        }
                                    }
                            );
                    }
                } else {
                    // A null result shows both the error view and a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result,
                            R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerVisitActivity.this, result,
                            R.string.loading_fail));
                }
                dismissLoading();
                refreshAddButtons();
            }

            /**
             * 加载报错，返回重试的方法
             * @param message
             */
            private void showLoadError(String message) {
                // Retry re-reads the id from the intent and starts the same load again with
                // loading shown.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadCustomerVisitData(getIntent().getStringExtra("id"));
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Handles only the date label and the save icon, which are the views registered in
        // initClick.
        switch (v.getId()) {
            case R.id.txt_visit_date:
                try {
                    // Before the picker opens, the end of the currently shown day is stored as a
                    // millisecond string in the label's tag; a parse failure leaves the tag
                    // unchanged.
                    long time = DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(visitDateText.getText()), "yyyy-MM-dd")).getTime();
                    v.setTag(time + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 开始日期选择监听器
                DialogUtils.dateDialog(EditCustomerVisitActivity.this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView textView) {
                        // A picked date stores its last second in milliseconds as the tag and
                        // shows the formatted date, which saveVisitFromForm later parses back.
                        textView.setTag((DateUtils.getLastSecondOfTheDay(date).getTime()));
                        textView.setText(DateFormatUtils.format(date));
                    }
                });
                break;
            case R.id.iv_save:
                // Builds the vo and the detail rows from the current form state and submits them
                // in the current mode.
                saveVisitFromForm();
                break;
        }
    }
}
