/*
 * Screen for choosing the filters of a brand ranking: date range, salesman, customer and customer
 * category. It restores the last filters from shared preferences and loads the customer categories
 * in the background for the category picker. It updates fields and labels as each picker reports
 * back, either through a callback or through onActivityResult. Clearing resets only fields and
 * labels; the finish button writes the filters back to preferences and returns dates, ids and the
 * category name to the caller as the activity result.
 */
package ue.ykx.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerCategoryListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerCategoryListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;

public class BrandRankingScreenActivity extends BaseActivity implements View.OnClickListener {
    private String salesmanId;
    private String customerId;
    private TableRow dateRow;
    private String salesmanName;
    private TextView dateView;
    private TableRow salesmanRow;
    private String beginDate, endDate;
    /**
     * Starts as this month's range and is replaced by the first filter of each picked date
     * parameter; it is not part of the returned result.
     */
    private FieldFilter[] dateFieldFilters = DateUtils.getThisMonthFieldFilter();
    /**
     * Holds the last choice from the date dialog and is passed back to it on the next open; null
     * until the first pick.
     */
    private FieldFilterParameter[] dateFilterParameters;
    private TableRow customerNameRow;
    private ImageView finishView;
    private TextView clearView;
    private TextView salesmanNameView;
    private TextView customerNameView;
    private SelectCustomerManager customerManager;
    private SelectSalesmanManager salesmanManager;
    private String customerName;
    /**
     * Both bounds are taken once, when the activity is created, and feed the default this-month
     * date label.
     */
    private long firstSecondOfMonth = DateUtils.getFirstSecondOfThisMonth().getTime();
    private long lastSecondOfMonth = DateUtils.getLastSecondOfThisMonth().getTime();
    /**
     * Read from the int stored under key "id"; the value 1 makes bindViews reset the filters and
     * persist the empty values.
     */
    private int num = 0;
    private TableRow customerCategoryRow;
    private TextView customerCategoryView;
    private ArrayList<SelectorObject> categorySelectorList;
    private SelectorObject selectorObject;
    private List<String> customerCategories;
    private String customerCategoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barnd_ranking_screen);
        loadCustomerCategory();
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        customerManager = new SelectCustomerManager(this, false);
        salesmanManager = new SelectSalesmanManager(this, false, true);
        // Every filter comes from the preference file "id". Absent keys give empty strings, which
        // the labels show as "all".
        beginDate = SharedPreferencesUtils.getString(this, "id", "begin_date", "");
        endDate = SharedPreferencesUtils.getString(this, "id", "end_date", "");
        salesmanName = SharedPreferencesUtils.getString(this, "id", "saleman_name", "");
        salesmanId = SharedPreferencesUtils.getString(this, "id", "saleman_id", "");
        customerName = SharedPreferencesUtils.getString(this, "id", "customer_name", "");
        customerId = SharedPreferencesUtils.getString(this, "id", "customer_id", "");
        num = SharedPreferencesUtils.getInt(this, "id", "id", 0);
        customerCategoryName = SharedPreferencesUtils.getString(this, "id", "classify_name", "");

        dateRow = (TableRow) findViewById(R.id.tr_date);
        customerNameRow = (TableRow) findViewById(R.id.tr_customer_name);
        salesmanRow = (TableRow) findViewById(R.id.tr_salesman);
        customerCategoryRow = (TableRow) findViewById(R.id.tr_customer_classify);
        finishView = (ImageView) findViewById(R.id.iv_finish);
        bindViews();
        initClick();
    }

    /**
     * 给各个控件绑定数据
     */
    private void bindViews() {
        dateView = (TextView) findViewById(R.id.txt_date);
        salesmanNameView = (TextView) findViewById(R.id.txt_salesman);
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        customerCategoryView = (TextView) findViewById(R.id.txt_customer_classify);

        // The views are found first because resetFilters writes into them. After the reset, the
        // cleared values are written straight back, so the saved filters are empty as well.
        if (num == 1) {
            resetFilters();
            SharedPreferencesUtils.putString(this, "id", "begin_date", beginDate);
            SharedPreferencesUtils.putString(this, "id", "end_date", endDate);
            SharedPreferencesUtils.putString(this, "id", "customer_name", customerName);
            SharedPreferencesUtils.putString(this, "id", "customer_id", customerId);
            SharedPreferencesUtils.putString(this, "id", "saleman_name", salesmanName);
            SharedPreferencesUtils.putString(this, "id", "saleman_id", salesmanId);
            SharedPreferencesUtils.putString(this, "id", "classify_name", customerCategoryName);
        }
        if (StringUtils.isNotEmpty(salesmanName)) {
            salesmanNameView.setText(salesmanName);
        } else {
            salesmanNameView.setText("全部");
        }
        if (StringUtils.isNotEmpty(customerName)) {
            customerNameView.setText(customerName);
        } else {
            customerNameView.setText("全部");
        }
        if (StringUtils.isNotEmpty(customerCategoryName)) {
            customerCategoryView.setText(customerCategoryName);
        } else {
            customerCategoryView.setText("全部客户");
        }
        // The this-month range, formatted yyyy-MM-dd at each end, is shown only when both dates
        // are empty; otherwise the stored strings are joined with 至 as they are.
        if (!StringUtils.isNotEmpty(beginDate) && !StringUtils.isNotEmpty(endDate)) {
            Date firstDay = new Date(firstSecondOfMonth);
            SimpleDateFormat adf = new SimpleDateFormat("yyyy-MM-dd");
            Date lastDay = new Date(lastSecondOfMonth);
            SimpleDateFormat bdf = new SimpleDateFormat("yyyy-MM-dd");
            dateView.setText(adf.format(firstDay) + "至" + bdf.format(lastDay));
        } else {
            dateView.setText(beginDate + "至" + endDate);
        }
        clearView = (TextView) findViewById(R.id.tv_clear);
    }

    /**
     * The selector receives a title resource, the current label as the preselected name, and the
     * options; its answer comes back to onActivityResult under code.
     */
    private void startSelectorActivity(int titleId, String oldValue, ArrayList<SelectorObject> array, int code) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", oldValue);
        intent.putExtra("selector", array);
        startActivityForResult(intent, code);
    }

    /**
     * 初始化控件点击事件
     */
    private void initClick() {
        dateRow.setOnClickListener(this);
        salesmanRow.setOnClickListener(this);
        customerNameRow.setOnClickListener(this);
        clearView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        customerCategoryRow.setOnClickListener(this);
    }

    /**
     * 返回保存筛选条件
     */
    private void saveFilterPreferences() {
        // Writes every filter, including nulls left by a clear, to the same keys that initView
        // reads.
        SharedPreferencesUtils.putString(this, "id", "begin_date", beginDate);
        SharedPreferencesUtils.putString(this, "id", "end_date", endDate);
        SharedPreferencesUtils.putString(this, "id", "customer_name", customerName);
        SharedPreferencesUtils.putString(this, "id", "customer_id", customerId);
        SharedPreferencesUtils.putString(this, "id", "saleman_name", salesmanName);
        SharedPreferencesUtils.putString(this, "id", "saleman_id", salesmanId);
        SharedPreferencesUtils.putString(this, "id", "classify_name", customerCategoryName);
    }

    /**
     * 清空所有数据
     */

    private void resetFilters() {
        // Only fields and labels change here; preferences keep their old values until finish saves
        // them.
        beginDate = null;
        endDate = null;
        customerId = null;
        salesmanId = null;
        customerName = null;
        salesmanName = null;
        customerCategoryName = null;
        Date firstDay = new Date(firstSecondOfMonth);
        SimpleDateFormat adf = new SimpleDateFormat("yyyy-MM-dd");
        Date lastDay = new Date(lastSecondOfMonth);
        SimpleDateFormat bdf = new SimpleDateFormat("yyyy-MM-dd");
        dateView.setText(adf.format(firstDay) + "至" + bdf.format(lastDay));
        customerNameView.setText("全部");
        salesmanNameView.setText("全部");
        customerCategoryView.setText("全部客户");
    }

    /**
     * 加载所有客户分类
     */

    public void loadCustomerCategory() {
        // On success, the list starts with the all-customers label followed by the loaded
        // categories. On failure, handleMessage gets option id 6, which for a database error shows
        // db_load_fail as a toast.
        LoadCustomerCategoryListAsyncTask task = new LoadCustomerCategoryListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerCategoryListAsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS: {
                        customerCategories = new ArrayList<String>();
                        customerCategories.add(getString(R.string.all_customer));
                        customerCategories.addAll(asyncTaskResult.getCustomerCategories());
                        settingCustomerCategorySelector();
                        break;
                    }
                    default: {
                        AsyncTaskUtils.handleMessage(BrandRankingScreenActivity.this, asyncTaskResult, 6);
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * 组装客户分类数据
     */
    public void settingCustomerCategorySelector() {
        // Does nothing when no categories are held, leaving categorySelectorList null for the
        // picker.
        if (CollectionUtils.isNotEmpty(customerCategories)) {
            categorySelectorList = new ArrayList<>();
            // A saved category name takes priority over the default first entry, which is the
            // all-customers label.
            if (StringUtils.isNotEmpty(customerCategoryName)) {
                customerCategoryView.setText(customerCategoryName);
            } else {
                customerCategoryView.setText(ObjectUtils.toString(customerCategories.get(0)));
            }
            int size = customerCategories.size();
            // Builds one SelectorObject per category in list order, so the all-customers entry
            // comes first in the picker.
            for (int i = 0; i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(customerCategories.get(i));
                categorySelectorList.add(selectorObject);
            }
        }
    }

    /**
     * 回调返回的数据
     */
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only RESULT_OK is handled, and data is then expected to carry the chosen name under
         // "name".
         switch (resultCode) {
             case RESULT_OK: {
                 customerCategoryName = data.getStringExtra("name");
                 switch (requestCode) {
                     case Common.CUSTOMER_CATEGORY:
                         // The label changes only for the category request, and only when a name
                         // came back.
                         if (customerCategoryName != null) {
                             customerCategoryView.setText(customerCategoryName);
                         }
                         break;
                     default:
                         break;
                 }
                 break;
             }
         }
     }

    /**
     * 控件的点击事件逻辑处理
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_date:
                DialogUtils.showDateFiltrateDialog(this, dateFilterParameters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] selectDates) {
                        dateFilterParameters = selectDates;
                        // At least two parameters are needed: the first one's first filter is the
                        // start and the second one's is the end. With fewer, nothing changes.
                        if (dateFilterParameters != null && dateFilterParameters.length >= 2) {
                            dateFieldFilters = new FieldFilter[2];
                            dateFieldFilters[0] = dateFilterParameters[0].getFieldFilters()[0];// 得到选择后的开始时间
                            dateFieldFilters[1] = dateFilterParameters[1].getFieldFilters()[0];// 得到选择后的结束时间
                            if (dateFilterParameters != null && dateFilterParameters.length >= 2) {
                                // Each filter value is parsed as a long from its string form and
                                // formatted into the begin and end strings that are shown and
                                // returned.
                                beginDate = DateFormatUtils.format(Long.parseLong(dateFilterParameters[0].getFieldFilters()[0].getValue().toString()),
                                        "----:--:--");
                                endDate = DateFormatUtils.format(Long.parseLong(dateFilterParameters[1].getFieldFilters()[0].getValue().toString()),
                                        "----:--:--");
                                dateView.setText(beginDate + "至" + endDate);
                            }
                        }
                    }
                });
                break;
            case R.id.tr_salesman:
                salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    @Override
                    public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                        if (enterpriseUserVo != null) {
                            // Picking a salesman other than a non-blank current one clears the
                            // chosen customer, because the customer picker below is given
                            // salesmanId. A first pick, or the same salesman again, keeps the
                            // customer.
                            if (StringUtils.isNotBlank(salesmanId) && !salesmanId.equals(enterpriseUserVo.getId())) {
                                customerId = null;
                                customerName = null;
                                customerNameView.setText(R.string.all);
                            }
                            salesmanId = enterpriseUserVo.getId();
                            salesmanName = enterpriseUserVo.getName();
                            salesmanNameView.setText(ObjectUtils.toString(salesmanName));
                        }
                        // Returns true whether or not a salesman was chosen.
                        return true;
                    }
                });
                break;

            case R.id.tr_customer_name:
                // The customer picker is given the current salesmanId, which may be null or empty,
                // together with 130 as it stands.
                customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            customerId = customer.getId();// 客户id
                            customerName = customer.getName();//客户名称
                            customerNameView.setText(ObjectUtils.toString(customerName));
                        }
                        return true;
                    }
                }, salesmanId, 130);
                break;
            case R.id.tr_customer_classify:
                // The current label, which may be the all-customers entry, is sent as the
                // preselected choice; the request code must match the one onActivityResult checks.
                startSelectorActivity(R.string.title_select_customer_category, customerCategoryView.getText().toString(), categorySelectorList, Common.CUSTOMER_CATEGORY);
                break;

            case R.id.tv_clear:
                // Preferences change only when finish is pressed, so a clear alone leaves the
                // saved filters intact.
                resetFilters();
                break;

            case R.id.iv_finish:
                // Saving first lets the next open of this screen restore the same choices. Names
                // go only to preferences; the caller receives dates, ids and the category name.
                saveFilterPreferences();
                Intent intentResult = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("mStartTime", beginDate);
                bundle.putString("mEndTime", endDate);
                bundle.putString("customerId", customerId);
                bundle.putString("salesmanId", salesmanId);
                bundle.putString("customerCategoryName", customerCategoryName);
                intentResult.putExtras(bundle);
                setResult(RESULT_OK, intentResult);
                finish();
                break;
        }
    }

}
