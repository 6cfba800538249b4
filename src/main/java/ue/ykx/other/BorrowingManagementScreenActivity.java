/*
 * Lets the user pick filters for the borrowing management list: a warehouse and either a customer
 * or a supplier. On creation it binds the views and starts an async load of warehouse names, which
 * are turned into selector objects for the warehouse chooser. It then reads the "type" extra. Each
 * row click opens a chooser for a result, and onActivityResult stores the returned name and id in
 * fields and labels. The confirm click checks those fields, packs them with the borrow type into a
 * Bundle, opens BorrowingManagementActivity and closes this screen.
 */
package ue.ykx.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.BorrowingChooserCustomerActivity;
import ue.ykx.selector.BorrowingChooserSupplierActivity;
import ue.ykx.selector.CommonChooserActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * 借货管理筛选
 *
 */
public class BorrowingManagementScreenActivity extends BaseActivity implements View.OnClickListener {

    private TextView warehouseView;
    private TextView confirmButton;
    private TextView customerNameView;
    private TextView supplierNameView;
    private LinearLayout finishNewLayout;

    /**
     * Borrow type from the starting intent's "type" extra, forwarded unchanged as "borrow_type"
     * when confirming.
     */
    private String type = null;
    /**
     * Set only by a warehouse chooser result with a non-null name; confirming is refused while it
     * is empty.
     */
    private String warehouseName;
    //选择器分类 customer 往来客商 supplier 供应商
    private String selectorType = "customer";
    /**
     * Filled from the customer chooser result; a non-empty customerName or supplierName is enough
     * to pass the second confirm check.
     */
    private String customerId;
    private String customerName;
    private String supplierId;
    private String supplierName;
    private RadioGroup currentCustomersGroup;
    private RadioButton commonCustomerRadio;
    private RadioButton supplierRadio;

    /**
     * Built by settingSelector and handed to the warehouse chooser; it stays null until a
     * non-empty warehouse list has loaded.
     */
    private ArrayList<SelectorObject> selectorObjects;
    private SelectorObject selectorObject;

    /**
     * Replaced by a new list on every successful load.
     */
    private ArrayList<String> warehouseNames;

    /**
     * 打开通用选择器
     */
    private void startCommonChooser(int title, String currentValue, ArrayList<SelectorObject> _selector, int requestCode, int type) {
        // The request code and the "type" extra are separate values; onActivityResult matches only
        // on the request code.
        Intent intent = new Intent(this, CommonChooserActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("name", currentValue);
        intent.putExtra("selector", _selector);
        startActivityForResult(intent, requestCode);
    }


    /**
     * 绑定点击事件
     */
    private void initClick() {
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tr_warehouse, this);
        setViewClickListener(R.id.tr_customer_name, this);
        setViewClickListener(R.id.tr_supplier_name, this);
    }

    /**
     * 获取传递过来的数据
     */
    private void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
    }

    /**
     * 初始化view及绑定点击事件
     */
    private void initView() {
        // Found first because initWindow sets its layout params.
        finishNewLayout = (LinearLayout) findViewById(R.id.ll_finish_new);
        showBackKey();
        initViews();
        initWindow();
        initClick();
        // The load is asynchronous, so selectorObjects is filled some time after onCreate returns.
        loadCarSalesWarehouse();
    }

    /**
     * 设置布局宽度
     */
    private void initWindow() {
        // Width is the screen width minus ScreenInfo.dpCpx(40); for example, a 1080 screen width
        // with dpCpx returning 120 gives a 960 wide layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenInfo.getScreenWidth(this) - ScreenInfo.dpCpx(40), LinearLayout.LayoutParams.WRAP_CONTENT);
        finishNewLayout.setLayoutParams(params);
    }

    /**
     * 初始化xml组件，类型转换
     */
    private void initViews() {
        currentCustomersGroup = (RadioGroup) findViewById(R.id.rg_current_customers);
        commonCustomerRadio = (RadioButton) findViewById(R.id.rb_common_customer);
        supplierRadio = (RadioButton) findViewById(R.id.rb_supplier);
        // Checked before the listener is attached, so the listener does not run for this initial
        // state and the rows keep the visibility set in the layout.
        commonCustomerRadio.setChecked(true);
        currentCustomersGroup.setOnCheckedChangeListener(new MyRadioButtonListener());

        warehouseView = (TextView) findViewById(R.id.txt_warehouse);
        confirmButton = (TextView) findViewById(R.id.tv_all);
        confirmButton.setVisibility(TextView.VISIBLE);
        confirmButton.setText("确认");
        warehouseView = (TextView) findViewById(R.id.txt_warehouse);
        supplierNameView = (TextView) findViewById(R.id.txt_supplier_name);
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
    }

    /**
     * 加载仓库列表
     */
    public void loadCarSalesWarehouse() {
        LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, null);
        loadWarehouseListAsyncTask.setAsyncTaskCallback(
                new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
                    @Override
                    public void action(LoadWarehouseListAsyncTaskResult result) {
                        // Only SUCCESS fills the list; any other status is passed to
                        // AsyncTaskUtils.handleMessage and leaves the previous list in place.
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                List<String> carSalesUserWarehouse = result.getWarehouses();
                                // A new list is created even when the result is empty;
                                // settingSelector then keeps the old selectorObjects.
                                warehouseNames = new ArrayList<String>();
                                if (CollectionUtils.isNotEmpty(carSalesUserWarehouse)) {
                                    int carSalesWarehouseSize = carSalesUserWarehouse.size();
                                    for (int i = 0; i < carSalesWarehouseSize; i++) {
                                        warehouseNames.add(carSalesUserWarehouse.get(i));
                                    }
                                }
                                settingSelector();
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(BorrowingManagementScreenActivity.this, result, 6);
                                break;
                        }
                    }
                }
        );
        loadWarehouseListAsyncTask.execute();
    }

    /**
     * 设置选择仓库对象
     */
    public void settingSelector() {
        // With no names the old selectorObjects, or null on the first load, is kept.
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            selectorObjects = new ArrayList<SelectorObject>();
            int warehouseNamesSize = warehouseNames.size();
            for (int i = 0; i < warehouseNamesSize; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNames.get(i));
                selectorObjects.add(selectorObject);
            }
        }
    }

    /**
     * 单选按钮触发监听
     */
    class MyRadioButtonListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only row visibility changes; selectorType and the stored names stay, so a name
            // chosen earlier still counts in the confirm check.
            switch (checkedId) {
                case R.id.rb_common_customer:
                    findViewById(R.id.tr_customer_name).setVisibility(View.VISIBLE);
                    findViewById(R.id.tr_supplier_name).setVisibility(View.GONE);
                    break;
                case R.id.rb_supplier:
                    findViewById(R.id.tr_supplier_name).setVisibility(View.VISIBLE);
                    findViewById(R.id.tr_customer_name).setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_management_screen);
        // type is read only when confirming, after both calls have returned, so it does not matter
        // that initView starts the load first.
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves every field untouched.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            // 43 is the request code the warehouse row uses, and a null name is ignored here.
            if (requestCode == 43) {
                if (name != null) {
                    warehouseView.setText(name);
                    warehouseName = name;
                }
            } else if (requestCode == 158) {
                // Supplier and customer results store name and id even when null, and switch
                // selectorType. For example, a customer choice followed by a supplier choice
                // leaves selectorType "supplier" while the customer fields keep their values.
                selectorType = "supplier";
                supplierName = name;
                supplierId = id;
                supplierNameView.setText(name);
            } else if (requestCode == Common.REQUEST_CUSTOMER) {
                selectorType = "customer";
                customerName = name;
                customerId = id;
                customerNameView.setText(name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //确认
            case R.id.tv_all:
                // Warehouse is checked before the counterparty, so with both missing only the
                // warehouse message is shown.
                if (StringUtils.isEmpty(warehouseName)) {
                    ToastUtils.showShort("请您选择仓库!");
                } else if (StringUtils.isEmpty(customerName) && StringUtils.isEmpty(supplierName)) {
                    ToastUtils.showShort("请您选择往来客商!");
                } else {
                    Bundle bundle = new Bundle();
                    // Sends the label text, which after a chooser result equals warehouseName.
                    bundle.putString("warehouse", warehouseView.getText().toString());
                    bundle.putString("selector_type", selectorType);
                    // selectorType follows the last choice made in a chooser, not the radio button.
                    // So the name and id sent come from whichever chooser last answered a choice.
                    if (selectorType.equals("customer")) {
                        // Both branches use the keys "supplier_name" and "supplier_id"; only
                        // selector_type tells the receiver which kind of counterparty they hold.
                        bundle.putSerializable("supplier_name", customerNameView.getText().toString());
                        bundle.putSerializable("supplier_id", customerId);
                    } else {
                        bundle.putSerializable("supplier_name", supplierNameView.getText().toString());
                        bundle.putSerializable("supplier_id", supplierId);
                    }
                    bundle.putString("borrow_type", type);
                    startActivity(BorrowingManagementActivity.class, bundle);
                    // Closing this screen means Back from the list does not return to the filters.
                    finish();
                }
                break;

            //选择仓库
            case R.id.tr_warehouse:
                // Passes the label's current text as the "name" extra, and 43 as both the request
                // code and the chooser type.
                startCommonChooser(R.string.title_select_require_goods_warehouse, warehouseView.getText().toString(), selectorObjects, 43, 43);
                break;
            //选择供应商
            case R.id.tr_supplier_name:
                // Request code 158 routes the answer to the supplier branch of onActivityResult.
                startActivityForResult(BorrowingChooserSupplierActivity.class, 158);
                break;
            //选择往来客商
            case R.id.tr_customer_name:
                // Common.REQUEST_CUSTOMER routes the answer to the customer branch of
                // onActivityResult.
                startActivityForResult(BorrowingChooserCustomerActivity.class, Common.REQUEST_CUSTOMER);
                break;
            default:
                break;
        }
    }

}
