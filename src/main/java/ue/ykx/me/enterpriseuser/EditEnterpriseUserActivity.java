/*
 * Shows a form that either invites a new enterprise user (intent extra "type" 1) or edits an
 * existing one (type 2). onCreate reads the intent and, in edit mode, starts the customer-list and
 * user-detail loads, builds the customer grid, and then wires the form fields. Department and role
 * are picked in CommonSelectorActivity under request codes 39 and 40, and onActivityResult writes
 * the chosen names back into text views. The customer grid lists assigned customers and then blank
 * Customer entries that act as plus and minus tiles, and the tile callbacks keep the four customer
 * lists in step. submit validates the form, turns the role text back into an enum, fills the
 * EnterpriseUserVo and sends it through the invite or update task.
 */
package ue.ykx.me.enterpriseuser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadDepartmentListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.SaveAndInviteEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadDepartmentListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Department;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EnterpriseUserCustomerManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class EditEnterpriseUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Position picked in the department selector, whose row 0 is the "please select" entry.
     * onActivityResult turns a pick of 0 into -1, which makes submit clear the department. The
     * default 0 means nothing was picked, so submit leaves the loaded department as it is.
     */
    private int departmentIndex;
    private String userId;                //销售人员ID
    private int type;                    //bundle中的type，1：新增销售人员，2：更新销售人员
    /**
     * Role labels in the order the role selector lists them, filled by initTextViews. The first
     * entry is the default role text for a new user. Boss is not among them, so the boss role
     * cannot be chosen here.
     */
    private static String[] roleNames;                //角色数组
    /**
     * Localized male or female string, or null when secrecy is chosen. It is copied into the VO
     * unchanged on submit.
     */
    private String sex;

//    基础数据
    private List<Department> departments;            //部门集合
//    查询相关数据
    private EnterpriseUserVo enterpriseUserVo;
//    展示数据
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText qqText;
    private EditText emailEdit;
    private EditText remarksEdit;
    private TextView roleText;
    private TextView departmentText;
    private CheckBox maleCheckBox, femaleCheckBox, secrecyCheckBox;
//    选择器相关信息
    private SelectorObject selectorObject;                //设置选择器中的数据
    private ArrayList<SelectorObject> roleSelectorList;        //角色选择器
    /**
     * Stays null until loadDepartment returns a non-empty list. Index 0 is the "please select"
     * row, so selector row i maps to departments.get(i - 1).
     */
    private ArrayList<SelectorObject> departmentSelectorList;                //设置部门选择器
    /**
     * Null for a new user until submit resolves it from roleText. Set from the loaded user in edit
     * mode. A boss role blocks the role selector and the role mapping in submit.
     */
    private EnterpriseUser.Role role;
    //客户管理相关
    private TextView customerCountText;
    /**
     * Customers loaded from the server for this user. submit falls back to this list when
     * selectedCustomers is empty.
     */
    private List<Customer> originalCustomers; //原始客户列表
    /**
     * Customers added through the plus tile in the latest pick. They are removed again if the plus
     * picker returns nothing, or if the minus picker removes them.
     */
    private List<Customer> addedCustomers;    //增加的客户列表
    /**
     * List shown in the grid after a plus-tile pick. Its ids are what submit sends in edit mode.
     */
    private List<Customer> selectedCustomers; //用户选择的客户列表
    /**
     * Base list handed to the customer pickers. It is often the same object as selectedCustomers
     * or originalCustomers, not a copy, so removing from it changes them too.
     */
    private List<Customer> candidateCustomers;//候选的客户列表
    private GridView customerGrid;
    private CommonAdapter<Customer> customerAdapter;
    /**
     * Adapter position of the plus tile, which always follows the real customers, and the minus
     * tile sits at customerAddIndex + 1. For example, three customers put plus at 3 and minus at
     * 4.
     */
    private int customerAddIndex;//加号图标的位置
    private EnterpriseUserCustomerManager customerManager;
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Points at the live instance from onCreate onward. onDestroy clears it only while it still
     * refers to this instance, so a newer instance is not wiped.
     */
    public static Activity INSTANCE = null;

    /**
     * Cleared by the first plus-tile pick, so a customer list that finishes loading later no
     * longer overwrites the user's edits.
     */
    private boolean customerUntouched = true;

    /**
     * Handles taps on the plus and minus tiles of the customer grid. A tap on a real customer
     * matches neither branch and is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == customerAddIndex) {//加号图标
                // Opens the customer picker with the current added and candidate lists. The
                // callback receives the customers chosen in this pick, which may be empty.
                customerManager.show(new EnterpriseUserManageCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public void callback(Collection<Customer> customers) {
                        customerUntouched = false;
                        selectedCustomers = new ArrayList<>();

                        //从候选的客户中适配
                        if (CollectionUtils.isNotEmpty(candidateCustomers)) {
                            // selectedCustomers becomes the candidate list object itself, so every
                            // change made below also shows up in candidateCustomers.
                            selectedCustomers = candidateCustomers;
                        }

                        //如果有客户选择
                        if (CollectionUtils.isNotEmpty(customers)) {

                            // Takes out the customers added by the previous pick before appending
                            // the new ones, so picking again replaces the last additions instead
                            // of stacking them. For example, with candidates [A,B,X] and added
                            // [X], a new pick of [Y] gives selected [A,B,Y] and added [Y].
                            if (CollectionUtils.isNotEmpty(selectedCustomers) && CollectionUtils.isNotEmpty(addedCustomers)) {
                                for (int i = 0; i < selectedCustomers.size(); i++) {
                                    for (int j = 0; j < addedCustomers.size(); j++) {
                                        if (selectedCustomers.get(i).getId().equals(addedCustomers.get(j).getId())) {
                                            selectedCustomers.remove(i);
                                            // Steps back to make up for the shift caused by
                                            // remove. The break moves on to the next selected item
                                            // once a match is found.
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }

                            // Replaced rather than extended, so addedCustomers only ever holds the
                            // latest pick's non-null customers.
                            addedCustomers = new ArrayList<>();
                            for (Customer customer : customers) {
                                if (customer != null) {
                                    selectedCustomers.add(customer);
                                    addedCustomers.add(customer);
                                }
                            }
                            // The adapter is loaded with the real customers and then gets two
                            // blank Customers. Their empty ids make convert draw them as the plus
                            // and minus icons.
                            customerAdapter.notifyDataSetChanged(selectedCustomers);
                            //增加加号图标
                            Customer c = new Customer();
                            customerAdapter.addItem(c);
                            //增加减号图标
                            Customer addCustomer = new Customer();
                            customerAdapter.addItem(addCustomer);
                            customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(selectedCustomers)));
                            // The plus tile sits right after the real customers, at the list's
                            // size.
                            customerAddIndex = selectedCustomers.size();
                        } else {
                            //当候选的客户列表有数据时
                            if (CollectionUtils.isNotEmpty(selectedCustomers)
                                    && CollectionUtils.isNotEmpty(addedCustomers)) {
                                // An empty pick undoes the previous additions by dropping them
                                // from both lists. For example, selected [A,B,X] with added [X]
                                // becomes [A,B], and added becomes empty.
                                for (int i = 0; i < selectedCustomers.size(); i++) {
                                    for (int j = 0; j < addedCustomers.size(); j++) {
                                        if (selectedCustomers.get(i).getId().equals(addedCustomers.get(j).getId())) {
                                            selectedCustomers.remove(i);
                                            addedCustomers.remove(j);
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                            // From now on the candidates are the same list object as the
                            // selection.
                            candidateCustomers = selectedCustomers;
                            customerAdapter.notifyDataSetChanged(selectedCustomers);
                            //增加加号图标
                            Customer c = new Customer();
                            customerAdapter.addItem(c);
                            // The minus tile is added only when there is something to remove. With
                            // an empty list the plus tile alone sits at position 0.
                            if (CollectionUtils.isNotEmpty(selectedCustomers)) {
                                customerAddIndex = selectedCustomers.size();
                                //增加减号图标
                                Customer addCustomer = new Customer();
                                customerAdapter.addItem(addCustomer);
                            } else {
                                customerAddIndex = 0;
                            }
                            customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(selectedCustomers)));
                        }
                    }
                }, addedCustomers,candidateCustomers, 1,false, null);
            } else if (position - 1 == customerAddIndex) {//减号图标
                candidateCustomers=new ArrayList<Customer>();
                // When nothing has been picked yet, candidateCustomers is originalCustomers
                // itself. Removals then go straight into originalCustomers, which is the list
                // submit falls back to.
                if(CollectionUtils.isEmpty(selectedCustomers)){
                    candidateCustomers=originalCustomers;
                }else{
                    candidateCustomers=selectedCustomers;
                }

                // Opens the picker over the current candidates. The callback receives the
                // customers to remove.
                customerManager.show(new EnterpriseUserManageCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public void callback(Collection<Customer> customers) {
                        if (CollectionUtils.isNotEmpty(customers)) {
                            for (Customer customer : customers) {
                                if (customer != null) {
                                    // Drops each removed customer from the pending additions by
                                    // id, so an undo-style empty pick later will not look for it.
                                    if (CollectionUtils.isNotEmpty(addedCustomers)) {
                                        for (int i = 0; i < addedCustomers.size(); i++) {
                                            if (customer.getId().equals(addedCustomers.get(i).getId())) {
                                                addedCustomers.remove(addedCustomers.get(i));
                                                i = 0;
                                            }
                                        }
                                    }

                                    for (int i = 0; i < candidateCustomers.size(); i++) {
                                        if (customer.getId().equals(candidateCustomers.get(i).getId())) {
                                            candidateCustomers.remove(candidateCustomers.get(i));
                                            i = 0;
                                        }
                                    }

                                }
                            }
                            // Rebuilds the grid from the shrunken candidate list, then appends the
                            // plus tile at its size. The minus tile is appended only if customers
                            // remain.
                            customerAdapter.notifyDataSetChanged(candidateCustomers);
                            customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(candidateCustomers)));

                            //更改加号图标位置
                            customerAddIndex = candidateCustomers.size();
                            Customer c = new Customer();
                            customerAdapter.addItem(c);
                            if (CollectionUtils.isNotEmpty(candidateCustomers)) {
                                if(candidateCustomers.size()>0){
                                    Customer c1 = new Customer();
                                    customerAdapter.addItem(c1);
                                }
                            }

                        }
                    }
                }, candidateCustomers, null, 4,false,null);
            }
        }
    };

    //    性别选择器的监听
    private CompoundButton.OnCheckedChangeListener sexCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                selectSex(buttonView);
            }
        }
    };

    /**
     * Maps a role to its label resource. The labels must match those in roleNames and in submit's
     * reverse mapping, because the role travels through the displayed text. A null role makes the
     * enum switch throw a NullPointerException.
     */
    private int roleToStringRes(EnterpriseUser.Role role) {
        int r = 0;
        switch (role) {
            case boss:
                r = R.string.boss;
                break;
            case manager:
                r = R.string.manager;
                break;
            case manager2:
                r = R.string.manager2;
                break;
            case manager3:
                r = R.string.manager3;
                break;
            case director:
                r = R.string.director;
                break;
            case salesman:
                r = R.string.salesman;
                break;
            case billMaker:
                r = R.string.bill_maker;
                break;
            case wholeSalesman:
                r = R.string.whole_salesman;
                break;
            case factorySalesman:
                r = R.string.factory_salesman;
                break;
            case whKeeper:
                r = R.string.whKeeper;
                break;
            case purchaser:
                r = R.string.purchaser;
                break;
            case customer:
                r = R.string.customer;
                break;
            case logistics:
                r = R.string.logistics;
                break;
            case accountant:
                r = R.string.accountant;
                break;
            case shipper:
                r = R.string.enterprise_user_role_shipper;
                break;
            case other:
                r = R.string.other;
                break;
        }
        return r;
    }

    /**
     * 描述：启动选择器
     *
     * @param title       标题
     * @param name        当前选中的名称
     * @param selectorIds 选择器数据集合
     * @param requestCode 请求码
     */
    private void startSelector(int title, String name, ArrayList<SelectorObject> selectorIds, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorIds);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 描述：设置选择器数据
     */
    public void settingSelectorData() {
//      设置部门选择器
        if (CollectionUtils.isNotEmpty(departments)) {
            departmentSelectorList = new ArrayList<SelectorObject>();
            selectorObject = new SelectorObject();
            selectorObject.setName(getString(R.string.please_select));
            departmentSelectorList.add(selectorObject);
            for (int i = 0; i < departments.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(departments.get(i).getName());
                departmentSelectorList.add(selectorObject);
            }
        }
    }

    /**
     * 保存性别信息
     *
     * @param selectedBox
     */
    private void selectSex(CompoundButton selectedBox) {
        maleCheckBox.setChecked(false);
        femaleCheckBox.setChecked(false);
        secrecyCheckBox.setChecked(false);
        selectedBox.setChecked(true);
        maleCheckBox.setClickable(true);
        femaleCheckBox.setClickable(true);
        secrecyCheckBox.setClickable(true);
        selectedBox.setClickable(false);
        if (selectedBox.equals(maleCheckBox)) {
            sex = getString(R.string.male);
        } else if (selectedBox.equals(femaleCheckBox)) {
            sex = getString(R.string.female);
        } else if (selectedBox.equals(secrecyCheckBox)) {
            sex = null;
        }

    }

    /**
     * 更新店员信息
     */
    private void updateEnterpriseUser(EnterpriseUserVo enterpriseUserVo, List<String> customerIds) {
        UpdateEnterpriseUserAsyncTask asyncTask = new UpdateEnterpriseUserAsyncTask(this, enterpriseUserVo, customerIds);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult taskResult) {
                switch (taskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, taskResult, R.string.update_success));
                        EditEnterpriseUserActivity.this.setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, taskResult, 2);
                        break;
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * 展示加载后的数据
     *
     * @param e
     */
    private void fillView(EnterpriseUserVo e) {
        if (e != null) {
            customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(originalCustomers)));
            nameEdit.setText(ObjectUtils.toString(e.getName()));
            roleText.setText(this.getString(roleToStringRes(e.getRole())));
            departmentText.setText(ObjectUtils.toString(e.getDepartmentName()));
            mobileEdit.setText(ObjectUtils.toString(e.getMobile()));
            qqText.setText(ObjectUtils.toString(e.getQq()));
            emailEdit.setText(ObjectUtils.toString(e.getEmail()));

            if (e.getSex() == null || "".equals(e.getSex())) {
                secrecyCheckBox.setChecked(true);
                sex = null;
            } else if (e.getSex().equals(getString(R.string.male))) {
                maleCheckBox.setChecked(true);
                sex = getString(R.string.male);
            } else if (e.getSex().equals(getString(R.string.female))) {
                femaleCheckBox.setChecked(true);
                sex = getString(R.string.female);
            }
            role = e.getRole();
            // Only a non-boss role gets the dropdown arrow, matching onClick, which ignores role
            // taps for a boss.
            if (role != EnterpriseUser.Role.boss) {
                Drawable drawable = getResources().getDrawable(R.mipmap.green_arrows_bottom);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                roleText.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * 描述：启动异步，发送新建成员请求后台
     *
     * @param enterpriseUserVo
     */
    private void saveAndInvite(EnterpriseUserVo enterpriseUserVo) {
        SaveAndInviteEnterpriseUserAsyncTask asyncTask = new SaveAndInviteEnterpriseUserAsyncTask(this, enterpriseUserVo);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult taskResult) {
                switch (taskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, taskResult, R.string.invite_success));
                        EditEnterpriseUserActivity.this.setResult(RESULT_OK);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, taskResult, R.string.mobile_already_exists));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, taskResult, 7);
                        break;
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_salesman);
        customerManager = new EnterpriseUserCustomerManager(this);
        INSTANCE = this;
        //初始化bunder变量
        initIntentData();
        if (type == 2) {
            //初始化适配器
            initCustomerAdapter();
            //初始化客户GridView
            initGridView();
        }
        //初始化view
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here, so a newer instance that has already
        // replaced it is not cleared.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }

    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.txt_invite, this);
        setViewClickListener(R.id.tr_department, this);
        setViewClickListener(R.id.tr_role, this);
    }

    /**
     * Runs after initTextViews, because the type 1 branch puts an arrow on roleText. The mobile
     * number is editable only when inviting, and in edit mode it is shown but locked.
     */
    private void initEditText() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        qqText = (EditText) findViewById(R.id.et_qq);
        emailEdit = (EditText) findViewById(R.id.et_email);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);

        switch (type) {
            case 1:
                mobileEdit.setEnabled(true);
                Drawable drawable = getResources().getDrawable(R.mipmap.green_pen);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mobileEdit.setCompoundDrawables(null, null, drawable, null);

                Drawable drawable2 = getResources().getDrawable(R.mipmap.green_arrows_right);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                roleText.setCompoundDrawables(null, null, drawable2, null);
                break;
            case 2:
                mobileEdit.setEnabled(false);
                break;
        }
    }

    /**
     * 描述：初始化文本控件及角色数组
     */
    private void initTextViews() {
        roleText = (TextView) findViewById(R.id.txt_role);
        departmentText = (TextView) findViewById(R.id.txt_department);
        customerCountText = (TextView) findViewById(R.id.txt_customer_number);
        roleNames = new String[]{getString(R.string.manager), getString(R.string.manager2),getString(R.string.manager3), getString(R.string.accountant), getString(R.string.logistics), getString(R.string.whKeeper), getString(R.string.purchaser), getString(R.string.bill_maker), getString(R.string.salesman), getString(R.string.director), getString(R.string.whole_salesman), getString(R.string.factory_salesman), getString(R.string.customer), getString(R.string.enterprise_user_role_shipper), getString(R.string.other)};
        roleText.setText(roleNames[0]);
    }

    /**
     * 描述：加载传过来的数据对类中的变量初始化
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("id");
            type = intent.getIntExtra("type", 0);
            switch (type) {
                case 1:
                    setTitle(R.string.title_invite_salesman);
                    findViewById(R.id.txt_invite).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_customer_manage).setVisibility(View.GONE);
                    break;
                case 2:
                    setTitle(R.string.title_update_salesman);
                    //加载客户总数据
                    loadCustomerData(userId);
                    findViewById(R.id.layout_customer_manage).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
                    showLoading();
                    loadSalesmanData(userId);
                    break;
            }
        }
    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        customerGrid = (GridView) findViewById(R.id.myGrid);
        customerGrid.setAdapter(customerAdapter);
        customerGrid.setOnItemClickListener(itemClickListener);
    }

    /**
     * Each tile first gets the default image, then its remote header image keyed by the customer
     * id. A blank placeholder, recognized by its empty id, is redrawn as the plus or minus icon
     * according to its position relative to customerAddIndex.
     */
    private void initCustomerAdapter() {
        customerAdapter = new CommonAdapter<Customer>(this, R.layout.manage_grid_item) {
            @Override
            public void convert(int position, ViewHolder holder, Customer item) {
                holder.setImageResource(R.id.grid_item_image, R.mipmap.icon_load_image_default);
                holder.setImageUri(R.id.grid_item_image, "https://images.example:443" + item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.grid_item_name, item.getName());
                if (StringUtils.isEmpty(item.getId())) {//为空，判断是否为加号或减号图标
                    if (position == customerAddIndex) {
                        holder.setImageResource(R.id.grid_item_image, R.mipmap.icon_add2);
                    } else if (position - 1 == customerAddIndex) {
                        holder.setImageResource(R.id.grid_item_image, R.mipmap.minus);
                    }
                }

            }
        };
    }

    /**
     * 描述：填充客户列表
     */
    private void fillCustomerGrid() {
        if (CollectionUtils.isNotEmpty(originalCustomers)) {
            customerAddIndex = originalCustomers.size();
            customerAdapter.notifyDataSetChanged(originalCustomers);
            //增加加号图标
            Customer c = new Customer();
            customerAdapter.addItem(c);
        }
        //客户列表不为空时为减号图标，否则为加号图标
        Customer addCustomer = new Customer();
        customerAdapter.addItem(addCustomer);
    }

    /**
     * 描述：提交数据
     */
    private void submit() {
        if (enterpriseUserVo == null) {
            enterpriseUserVo = new EnterpriseUserVo();
        }

        String name = ObjectUtils.toString(nameEdit.getText());
        String departmentIdstr = ObjectUtils.toString(departmentText.getText());
        String mobileStr = ObjectUtils.toString(mobileEdit.getText());
        String qqStr = ObjectUtils.toString(qqText.getText());
        String emailStr = ObjectUtils.toString(emailEdit.getText());
        //判断姓名是否合法
        if ("".equals(name.trim()) || StringUtils.isEmpty(name)) {
            ToastUtils.showLong(R.string.names_not_null);
            return;
        }

        //手机号不能为空并且是合法的手机号
        if (StringUtils.isEmpty(mobileStr)) {
            ToastUtils.showLong(R.string.mobile_not_null);
            return;
        } else if (!FieldLengthLimit.isMobile(mobileStr)) {
            ToastUtils.showLong(R.string.mobile_fail);
            return;
        }

        enterpriseUserVo.setName(name);

        // A boss keeps the role from the loaded VO. Other users get the enum whose label equals
        // the displayed text. If the text matches no label, an earlier role is kept, and only a
        // still-null role stops the submit.
        if (role != EnterpriseUser.Role.boss) {
            String role_name = ObjectUtils.toString(roleText.getText());
            if (getString(R.string.manager).equals(role_name)) {
                role = EnterpriseUser.Role.manager;
            } else if (getString(R.string.manager2).equals(role_name)) {
                role = EnterpriseUser.Role.manager2;
            } else if (getString(R.string.manager3).equals(role_name)) {
                role = EnterpriseUser.Role.manager3;
            } else if (getString(R.string.director).equals(role_name)) {
                role = EnterpriseUser.Role.director;
            } else if (getString(R.string.salesman).equals(role_name)) {
                role = EnterpriseUser.Role.salesman;
            } else if (getString(R.string.bill_maker).equals(role_name)) {
                role = EnterpriseUser.Role.billMaker;
            } else if (getString(R.string.whole_salesman).equals(role_name)) {
                role = EnterpriseUser.Role.wholeSalesman;
            } else if (getString(R.string.factory_salesman).equals(role_name)) {
                role = EnterpriseUser.Role.factorySalesman;
            } else if (getString(R.string.whKeeper).equals(role_name)) {
                role = EnterpriseUser.Role.whKeeper;
            } else if (getString(R.string.purchaser).equals(role_name)) {
                role = EnterpriseUser.Role.purchaser;
            } else if (getString(R.string.customer).equals(role_name)) {
                role = EnterpriseUser.Role.customer;
            } else if (getString(R.string.logistics).equals(role_name)) {
                role = EnterpriseUser.Role.logistics;
            } else if (getString(R.string.accountant).equals(role_name)) {
                role = EnterpriseUser.Role.accountant;
            } else if (getString(R.string.enterprise_user_role_shipper).equals(role_name)) {
                role = EnterpriseUser.Role.shipper;
            } else if (getString(R.string.other).equals(role_name)) {
                role = EnterpriseUser.Role.other;
            }

            if (role == null) {
                ToastUtils.showLong(R.string.role_not_null);
                return;
            } else {
                enterpriseUserVo.setRole(role);
            }
        }

        //当departments不为空的时候
        if (CollectionUtils.isNotEmpty(departments) && departmentIndex >= 0) {
            if (departmentIndex != 0) {
                enterpriseUserVo.setDepartment(departments.get(departmentIndex - 1).getId());
                enterpriseUserVo.setDepartmentName(departmentIdstr);
            }
        } else if (departmentIndex < 0) {
            enterpriseUserVo.setDepartment(null);
            enterpriseUserVo.setDepartmentName(null);
        }

        enterpriseUserVo.setMobile(mobileStr);
        enterpriseUserVo.setSex(sex);
        enterpriseUserVo.setQq(qqStr);
        enterpriseUserVo.setEmail(emailStr);
        // Type 1 sends the invite. Type 2 sends the customer ids from selectedCustomers if any,
        // else from originalCustomers, else null.
        switch (type) {
            case 1:
                saveAndInvite(enterpriseUserVo);
                showLoading(R.string.in_process_of_invite);
                break;
            case 2:
                List<String> ids = null;
                if (CollectionUtils.isNotEmpty(selectedCustomers)) {
                    ids = new ArrayList<String>();
                    for (int i = 0, len = selectedCustomers.size(); i < len; i++) {
                        ids.add(selectedCustomers.get(i).getId());
                    }

                    updateEnterpriseUser(enterpriseUserVo, ids);
                } else if (CollectionUtils.isNotEmpty(originalCustomers)) {
                    ids = new ArrayList<String>();
                    for (int i = 0, len = originalCustomers.size(); i < len; i++) {
                        ids.add(originalCustomers.get(i).getId());
                    }
                    updateEnterpriseUser(enterpriseUserVo, ids);
                } else {
                    updateEnterpriseUser(enterpriseUserVo, null);
                }
                showLoading(R.string.in_process_of_update);
                break;
        }

    }

    /**
     * 描述：初始化性别选择器
     */
    private void initSexCheckBoxes() {
        maleCheckBox = (CheckBox) findViewById(R.id.cb_male);
        femaleCheckBox = (CheckBox) findViewById(R.id.cb_female);
        secrecyCheckBox = (CheckBox) findViewById(R.id.cb_secrecy);
        secrecyCheckBox.setChecked(true);
        maleCheckBox.setOnCheckedChangeListener(sexCheckedListener);
        femaleCheckBox.setOnCheckedChangeListener(sexCheckedListener);
        secrecyCheckBox.setOnCheckedChangeListener(sexCheckedListener);
    }

    /**
     * 描述：构建客户总数的显示内容
     * @param customers
     * @return
     */
    private SpannableStringBuilder buildCustomerCountText(List<Customer> customers) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(customers!=null){
            builder.append(" (").append(ObjectUtils.toString(customers.size())).append(")");
        }else{
            builder.append(" (").append(ObjectUtils.toString(getString(R.string.zero))).append(")");
        }
        return builder;
    }

    /**
     * The department load is started first because it is asynchronous. initTextViews must come
     * before initEditText, which uses roleText, and the sex boxes must exist before fillView can
     * check one.
     */
    public void initViews() {
        showBackKey();

        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_salesman));
        loadDepartment();
        initTextViews();
        initEditText();
        initSexCheckBoxes();
        initClick();

    }

    /**
     * 加载客户总数据
     *
     */
    public void loadCustomerData(String userId) {
        LoadCustomerListAsyncTask task = new LoadCustomerListAsyncTask(this,userId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerListAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerListAsyncTaskResult taskResult) {
                switch (taskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        originalCustomers = taskResult.getCustomers();
                        //客户没有修改时候，才重新加载客户列表
                        if(customerUntouched){
                            candidateCustomers=new ArrayList<>();
                            candidateCustomers=originalCustomers;
                            fillCustomerGrid();
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, taskResult, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * 描述：加载部门
     */
    public void loadDepartment() {
        LoadDepartmentListAsyncTask task = new LoadDepartmentListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDepartmentListAsyncTaskResult>() {
            @Override
            public void action(LoadDepartmentListAsyncTaskResult taskResult) {
                switch (taskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        departments = taskResult.getDepartments();
                        settingSelectorData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, taskResult, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * 获取销售人员详情
     */
    public void loadSalesmanData(String userId) {
        LoadEnterpriseUserDetailAsyncTask loadEnterpriseUserDetailAsyncTask = new LoadEnterpriseUserDetailAsyncTask(this, userId);
        loadEnterpriseUserDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            private void showLoadError(String errorText) {
                loadErrorViewManager.show(errorText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadSalesmanData(getIntent().getStringExtra("id"));
                    }
                });
            }
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult taskResult) {
                if (taskResult != null) {
                    switch (taskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            enterpriseUserVo = taskResult.getEnterpriseUser();
                            if (enterpriseUserVo != null) {
                                fillView(enterpriseUserVo);
                                loadErrorViewManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, taskResult, R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, taskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorText) {
                                    showLoadError(errorText);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, taskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, taskResult, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadEnterpriseUserDetailAsyncTask.execute();
        showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String selectedName = data.getStringExtra("name");
            if (requestCode == 39) {
//                部门
                if (selectedName != null) {
                    departmentText.setText(selectedName);
                    departmentIndex = data.getIntExtra("index", -1);
                    if (departmentIndex == 0) {
                        departmentIndex = -1;
                    }
                }
            } else if (requestCode == 40) {
//                角色
                if (selectedName != null) {
                    roleText.setText(selectedName);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_save:
                submit();
                break;
            case R.id.txt_invite:
                if (PrincipalUtils.isExperience()) {
                    ToastUtils.showShort(R.string.experience_code_not_invite_salesman);
                } else {
                    submit();
                }
                break;
            case R.id.tr_department:
                startSelector(R.string.title_select_department, departmentText.getText().toString(), departmentSelectorList, 39);
                break;
            case R.id.tr_role:
                if (role != EnterpriseUser.Role.boss) {
                    roleSelectorList = new ArrayList<SelectorObject>();
                    for (int i = 0, len = roleNames.length; i < len; i++) {
                        selectorObject = new SelectorObject();
                        selectorObject.setName(roleNames[i]);
                        roleSelectorList.add(selectorObject);
                    }
                    startSelector(R.string.title_select_role, roleText.getText().toString(), roleSelectorList, 40);
                }
                break;
        }

    }

}
