/*
 * Runs the screen that creates a customer record or edits one. The integer intent extra "type"
 * picks the mode: 2 syncs data and then loads an existing customer into the form, while 37 and 38
 * set up a blank form from default settings. Several background tasks fill lists for categories,
 * price types, settlements, settle customers, warehouses and store formats, and each list feeds a
 * selector screen. Selector results come back through onActivityResult by request code and update
 * both the displayed text and fields such as settlementId, settleCustomerId and the store indexes.
 * saveForm then reads the views and those fields, checks them against the required-field setting,
 * fills customerVo, and passes it to the save or update task. finishWithResult decides where to go
 * after the task succeeds.
 */
package ue.ykx.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.DeleteCustomerAsyncTask;
import ue.core.bas.asynctask.LoadCustomerCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerStoreFormatListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceCategoryDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettlementDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettlementListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.SaveCustomerAsyncTask;
import ue.core.bas.asynctask.UpdateCustomerAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerStoreFormatListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettlementDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettlementListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Route;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Settlement;
import ue.core.bas.vo.CustomerStoreFormatVo;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.editbusinessinfo.SelectRegionActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.CommonSelectManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.RoundAngleImage;

/**
 * A single activity instance is the click listener for every row registered in initClick, so
 * onClick tells the rows apart by view id. Most of the state below is shared between asynchronous
 * load callbacks, selector results and saveForm, and no single method owns it.
 */
public class EditCustomerActivity extends BaseActivity implements View.OnClickListener{
  private EditText codeEdit;
  private ImageView truckSaleIcon;
  private EditText nameEdit;
  private EditText licenseEdit;
  private EditText contactPersonEdit;
  private EditText mobileEdit;
  private EditText phoneEdit;
  private EditText emailEdit;
  private EditText addressEdit;
  private EditText remarkEdit;
  private RoundAngleImage headerImage;
  private TextView viceTitle;
  private TextView categoryText;
  private TextView priceTypeText;
  private TextView settleTypeText;
  private TextView settleCustomerText;
  private TextView salesmanText;
  private TextView deliveryWarehouseText;
  private TextView creditLimitText;
  private TextView creditDaysText;
  private TextView provinceCityText;
  private TextView routeText;
  private LoadErrorViewManager loadErrorViewManager;
  private TextView managementModelText;
  private TextView storeFormatText;
  private TextView storeNatureText;
  private TextView goodsScaleText;
  private EditText discountEdit;
  private ImageView newStoreIcon;
  private ImageView addressIcon;
  private ImageView highEndSupermarketIcon;
  private TableRow storeNatureRow;
  private TableRow goodsScaleRow;
  private View storeNatureTag;
  private View goodsScaleTag;
  /**
   * Checkbox state for the new-store row. showCustomer sets it and the tr_if_new_store click
   * toggles it, and saveForm copies it into the customer.
   */
  private boolean isStore = false;
  /**
   * Derived rather than picked by the user. updateTallSupermarketState recomputes it from the
   * displayed store format and goods scale, and showCustomer seeds it from the loaded record.
   */
  private boolean tallSupermarket = false;
  /**
   * Starts true in bindTextViews when the principal has a last warehouse. showCustomer overwrites
   * it from the loaded record in edit mode.
   */
  private boolean truckSale = false;
  /**
   * Tracks whether the contact block is hidden. It starts collapsed and each tap on contact_info
   * flips both the visibility and the arrow icon.
   */
  private boolean contactInfoCollapsed = true;
  /**
   * Becomes true once a loaded customer already has both longitude and dimension. While it is
   * true, the address icon no longer starts a location request.
   */
  private boolean locationFixed = false;
  private boolean locationRequested = false;
  /**
   * Set by saveForm when a required field's new value differs from a non-empty stored value.
   * Nothing in this class resets it, so once set it stays true for later saves from the same
   * screen.
   */
  private boolean fieldChanged = false;
  private boolean headerImageChanged = false;
  /**
   * Filled from the createCustomerNeedApprove setting, which is only loaded in edit mode. Together
   * with fieldChanged or headerImageChanged, it makes an update reset the customer status to
   * created.
   */
  private boolean needApprove = false;
  /**
   * Mode read from the intent: 2 for edit, 37 or 38 for a new customer. Many branches test it, so
   * readIntentType must run before initEditText and before any callback that checks it.
   */
  private int type;
  /**
   * Index returned by the settle-customer selector. Position 0 is the "this customer" entry, so a
   * real customer sits one slot lower in the customers list.
   */
  private int settleCustomerIndex;
  /**
   * -1 means no salesman is highlighted. loadEnterpriseUsers sets it to the index of the current
   * salesman so the list dialog opens on that entry.
   */
  private int salesmanIndex = -1;
  /**
   * Index into goodsScaleNames: 0 is the 30%-and-above entry, 1 is below 30%, and -1 is none.
   * saveForm maps it to an ImportedGoodsScale value.
   */
  private int goodsScaleIndex = -1;
  /**
   * Index into storeNatureNames: 0 is national KA, 1 is provincial or region KA, and -1 is none.
   * saveForm maps it to a StoreNatureNew value.
   */
  private int storeNatureIndex = -1;
  /**
   * Passed to UpdateCustomerAsyncTask. The eliminate dialog sets it to true and the normal save
   * button sets it back to false before each save.
   */
  private Boolean eliminate = false;
  private String provinceName;
  private String cityName;
  private String countyName;
  private String fullName;
  private String provinceCode;
  private String cityCode;
  private String countyCode;
  private String priceTypeName;
  private String warehouseName;
  private String salesmanId;
  private String routeCode;
  /**
   * Id from the defaultSettlement setting, set only in new-customer mode.
   * settingSettlementSelector reads it only if it already holds a value when the settlement list
   * arrives.
   */
  private String defaultSettlementId;
  /**
   * Id of the chosen settlement. The settlement list, the selector result and saveForm's name
   * match can all overwrite it, and saveForm's name match runs last.
   */
  private String settlementId;
  private String settleCustomerId;
  /**
   * Code stored on the customer. showCustomer sets it before loadStoreFormat so the list callback
   * can turn it into the display value.
   */
  private String storeFormatCode;
  private String storeFormatValue;
  private CustomerVo customerVo;
  private CommonSelectManager commonSelectManager;
  private List<EnterpriseUserVo> enterpriseUsers;
  private List<CustomerStoreFormatVo> storeFormatVos;
  /**
   * The name lists below are parallel to their source lists. A selector or dialog index can
   * therefore be used directly to look up the matching entity, for example enterpriseUsers or
   * settlements.
   */
  private List<String> customerCategories;
  private List<Customer> customers;
  private List<Settlement> settlements;
  private List<String> salesmanNames;
  private ArrayList<String> warehouseNames;
  private List<String> priceTypeNames;
  private List<String> settleCustomerNames;
  private List<String> storeFormatNames;
  private List<String> requiredFields;
  /**
   * Static, but bindTextViews rebuilds these arrays from string resources every time the screen
   * binds. Their order defines what storeNatureIndex and goodsScaleIndex mean.
   */
  private static String[] storeNatureNames;
  private static String[] goodsScaleNames;
  /**
   * Selector lists passed to CommonSelectorActivity. Each stays null until its data has loaded,
   * or, for store nature and goods scale, until the row is first tapped.
   */
  private ArrayList<SelectorObject> categorySelectors;
  private ArrayList<SelectorObject> priceTypeSelectors;
  private ArrayList<SelectorObject> settleTypeSelectors;
  private ArrayList<SelectorObject> settleCustomerSelectors;
  private ArrayList<SelectorObject> warehouseSelectors;
  private ArrayList<SelectorObject> storeFormatSelectors;
  private ArrayList<SelectorObject> storeNatureSelectors;
  private ArrayList<SelectorObject> goodsScaleSelectors;
  private NewLocationUtils locationUtils;
  private String mAddress;
  /**
   * Set by the location callback and read by saveForm, which copies its longitude and dimension
   * into the customer only when a fix has arrived.
   */
  private MapLocation mapLocation;

  /**
   * Shared scratch object. Each selector-building loop assigns a new instance here before adding
   * it, so no entry is reused across lists.
   */
  private SelectorObject selectorObject;

  public EditCustomerActivity() {
    // Created at construction so updateLocationStatus, which initViews calls before any customer
    // has loaded, can read coordinates without a null check.
    customerVo = new CustomerVo();
    mAddress = "";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_customer);
    // Starts the required-field setting load first. Its callback only touches views, and
    // setContentView has already inflated them.
    loadSetting(Setting.Code.customerRequiredField);//用户必填项
    // Has to precede initEvent, which installs a callback on the locationUtils object created
    // here.
    initData();
    initViews();
    initEvent();
  }

  public void initViews(){
    // Created before anything else because the route row's click handler uses it.
    commonSelectManager =new CommonSelectManager(this,false);
    loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_customer));
    // Only principals holding the mgmtApp authorization see the eliminate action. The click
    // listener is registered for everyone, but the view stays hidden otherwise.
    if(PrincipalUtils.isLoginAuthorizationIn(EditCustomerActivity.this, LoginAuthorization.mgmtApp)){
      findViewById(R.id.iv_eliminate).setVisibility(View.VISIBLE);//消灭客户
    }
    showBackKey();
    // Must run before initEditText, which reads type to decide focus. In edit mode it also starts
    // the sync that eventually fills the form.
    readIntentType();
    // Text and image views are bound before initClick because initClick writes salesmanText and
    // registers a listener on addressIcon.
    bindTextViews();
    initEditText();
    bindImageViews();
    initClick();
    // These five list loads run in parallel. Each callback fills its own selector list and default
    // text without waiting for the others.
    loadCustomerCategory();//客户分类
    loadSettlementListData();//结算方式
    loadPriceType();//价格类型
    loadSettleCustomer();//结算客户
    loadDeliveryWarehouse();//送货仓库
    updateLocationStatus();
  }

  public void loadCustomerCategory(){
    // On success stores the category names and builds their selector. Any other status goes to the
    // shared message handler.
    LoadCustomerCategoryListAsyncTask task = new LoadCustomerCategoryListAsyncTask(this);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerCategoryListAsyncTaskResult>() {
      @Override
      public void action(LoadCustomerCategoryListAsyncTaskResult result) {
        switch (result.getStatus()){
          case AsyncTaskResult.SUCCESS:
            customerCategories = result.getCustomerCategories();
            settingCustomerCategorySelector();
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  //送货仓库
  public void loadDeliveryWarehouse(){
    // Copies the names into a fresh list, so warehouseNames is non-null even on an empty result.
    // The selector setup then does nothing for an empty list.
    LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, true);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
      @Override
      public void action(LoadWarehouseListAsyncTaskResult result) {
        switch (result.getStatus()){
          case AsyncTaskResult.SUCCESS:
            List<String> names  = result.getWarehouses();
            warehouseNames = new ArrayList<>();
            if(names != null && names.size() > 0){
              for(int i = 0,size = names.size(); i < size; i++){
                warehouseNames.add(names.get(i));
              }
            }
            settingDeliveryWarehouseSelector();
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  /**
   * Used for the defaultDeliveryWarehouse setting. The callback order with loadDeliveryWarehouse
   * does not matter: if this result lands first, warehouseName makes the list keep it, and if it
   * lands second, it overwrites the first-item default.
   */
  public void loadDeliveryWarehouseDetails(String name){
    LoadWarehouseDetailAsyncTask task = new LoadWarehouseDetailAsyncTask(this, name);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseDetailAsyncTaskResult>() {
      @Override
      public void action(LoadWarehouseDetailAsyncTaskResult result) {
        switch (result.getStatus()){
          case AsyncTaskResult.SUCCESS:
            warehouseName =result.getWarehouse().getName();
            if(StringUtils.isNotEmpty(warehouseName)) {
              deliveryWarehouseText.setText(ObjectUtils.toString(warehouseName));
            }
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  //业务员
  public void loadEnterpriseUsers(){
    LoadEnterpriseUserListAsyncTask task = new LoadEnterpriseUserListAsyncTask(this, LoadEnterpriseUserListAsyncTask.incumbencyFilters, LoadEnterpriseUserListAsyncTask.nameAscOrders);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult>() {
      @Override
      public void action(LoadEnterpriseUserListAsyncTaskResult result) {
        switch (result.getStatus()){
          case AsyncTaskResult.SUCCESS:
            enterpriseUsers = new ArrayList<>();
            enterpriseUsers = result.getEnterpriseUsers();
            int size = 0;
            if(enterpriseUsers !=null&&enterpriseUsers.size()>0){
              salesmanNames = new ArrayList<>();
              size = enterpriseUsers.size();
              String name;
              // Builds salesmanNames in the same order as enterpriseUsers, so a dialog position
              // maps straight to a user. It also records the position of the customer's current
              // salesman id in salesmanIndex.
              for(int i = 0; i < size; i++){
                EnterpriseUserVo enterpriseUser = enterpriseUsers.get(i);
                name = StringUtils.trimToEmpty(enterpriseUser.getName());
                salesmanNames.add(name);
                if(customerVo.getSalesman() != null){
                  String id = enterpriseUser.getId();
                  if(id.equals(customerVo.getSalesman())){
                    salesmanIndex = i;
                  }
                }
              }
              showSalesmanSelector();
            }else{
              ToastUtils.showShort(R.string.no_data);
            }
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
            break;
        }

      }
    });
    task.execute();
  }

  //价格类型
  public void loadPriceType(){
    LoadGoodsPriceCategoryListAsyncTask task = new LoadGoodsPriceCategoryListAsyncTask(this);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsPriceCategoryListAsyncTaskResult>() {
      @Override
      public void action(LoadGoodsPriceCategoryListAsyncTaskResult result) {
        switch (result.getStatus()){
          case AsyncTaskResult.SUCCESS:
            priceTypeNames = new ArrayList<>();
            List<String> names = result.getGoodsPriceCategories();
            if(names != null && names.size() > 0) {
              for(int i = 0, size = names.size(); i < size; i++) {
                priceTypeNames.add(names.get(i));
              }
            }
            settingPriceTypeSelector();
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  public void loadPriceTypeDetails(String name){
    LoadGoodsPriceCategoryDetailAsyncTask task = new LoadGoodsPriceCategoryDetailAsyncTask(this, name);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsPriceCategoryDetailAsyncTaskResult>() {
      @Override
      public void action(LoadGoodsPriceCategoryDetailAsyncTaskResult result) {
        switch (result.getStatus()){
          case AsyncTaskResult.SUCCESS:
            priceTypeName = result.getGoodsPriceCategory().getName();
            priceTypeText.setText(ObjectUtils.toString(priceTypeName));
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  //结算客户
  public void loadSettleCustomer(){
    LoadCustomerListAsyncTask task = new LoadCustomerListAsyncTask(this);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerListAsyncTaskResult>() {
      @Override
      public void action(LoadCustomerListAsyncTaskResult result) {
        switch (result.getStatus()){
          case AsyncTaskResult.SUCCESS:
            settleCustomerNames = new ArrayList<>();
            customers = result.getCustomers();
            settleCustomerNames.add(EditCustomerActivity.this.getString(R.string.this_customer));
            for(int i=0, size= customers.size();i<size;i++){
              settleCustomerNames.add(customers.get(i).getName());
            }
            settingSettleCustomerSelector();
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  //结算方式
  public void loadSettlementListData(){
    LoadSettlementListAsyncTask task = new LoadSettlementListAsyncTask(this);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettlementListAsyncTaskResult>() {
      @Override
      public void action(LoadSettlementListAsyncTaskResult result) {
        switch (result.getStatus()) {
          case AsyncTaskResult.SUCCESS:
            if (CollectionUtils.isNotEmpty(result.getSettlements())) {
              settlements = result.getSettlements();
            }
            settingSettlementSelector();
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  /**
   * Called for new customers and again from showCustomer. In edit mode it also turns the stored
   * storeFormatCode into its display value by matching codes, so the code must be set before this
   * call.
   */
  public void loadStoreFormat(){
    LoadCustomerStoreFormatListAsyncTask task = new LoadCustomerStoreFormatListAsyncTask(this, 0, null, null, null);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerStoreFormatListAsyncTaskResult>() {
      @Override
      public void action(LoadCustomerStoreFormatListAsyncTaskResult result) {
        switch(result.getStatus()){
          case AsyncTaskResult.SUCCESS:
               storeFormatNames = new ArrayList<>();
               storeFormatVos = result.getCustomerStoreFormatVos();
               int size = 0;
               if(storeFormatVos != null && storeFormatVos.size() > 0){
                 size = storeFormatVos.size();
                 for(int i = 0; i < size; i++){
                   if(type == 2){
                     if(StringUtils.isNotEmpty(storeFormatCode)){
                       if(storeFormatCode.equals(storeFormatVos.get(i).getCode())){
                         storeFormatValue = storeFormatVos.get(i).getValue();
                       }
                     }
                   }
                   storeFormatNames.add(storeFormatVos.get(i).getValue());
                 }
               }
               settingStoreFormatSelector();
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  public void settingCustomerCategorySelector(){
    // Shows the first category as the current value and then builds one selector entry per name,
    // in list order.
    if(CollectionUtils.isNotEmpty(customerCategories)){
      categorySelectors = new ArrayList<>();
      categoryText.setText(ObjectUtils.toString(customerCategories.get(0)));
      int size = 0;
      size = customerCategories.size();
      for(int i = 0; i < size; i++){
        selectorObject = new SelectorObject();
        selectorObject.setName(customerCategories.get(i));
        categorySelectors.add(selectorObject);
      }
    }

  }
  public void settingSettlementSelector(){
    if(CollectionUtils.isNotEmpty(settlements)){
      settleTypeSelectors = new ArrayList<>();
      // When a default id exists, the first settlement whose id matches is shown and its id
      // stored. If none match, both the text and settlementId keep their previous values.
      if(StringUtils.isNotEmpty(defaultSettlementId)){
        int size = settlements.size();
        for(int i = 0; i < size; i++){
          if(ObjectUtils.toString(settlements.get(i).getId()).equals(defaultSettlementId)){
            settlementId = settlements.get(i).getId();
            settleTypeText.setText(ObjectUtils.toString(settlements.get(i).getName()));
            break;
          }
        }
      }else{
        settleTypeText.setText(ObjectUtils.toString(settlements.get(0).getName()));
        settlementId = settlements.get(0).getId();
      }

      int size = settlements.size();
      for(int i = 0; i < size; i++){
        selectorObject = new SelectorObject();
        selectorObject.setName(ObjectUtils.toString(settlements.get(i).getName()));
        settleTypeSelectors.add(selectorObject);
      }
    }
  }

  /**
   * In edit mode it shows the value resolved from the customer's code. In new mode it shows the
   * first format. Either way the selector lists every format in load order.
   */
  public void settingStoreFormatSelector(){
    if(CollectionUtils.isNotEmpty(storeFormatNames)){
      storeFormatSelectors = new ArrayList<>();
      if(type == 2){
        storeFormatText.setText(ObjectUtils.toString(storeFormatValue));
      }else{
        storeFormatText.setText(ObjectUtils.toString(storeFormatNames.get(0)));
      }
      int size = 0;
      size = storeFormatNames.size();
      for(int i = 0; i < size; i++){
        selectorObject = new SelectorObject();
        selectorObject.setName(storeFormatNames.get(i));
        storeFormatSelectors.add(selectorObject);
      }
    }
  }

  public void settingDeliveryWarehouseSelector(){
    // A non-empty warehouseName, which the default-warehouse lookup may already have set, wins
    // over the first list entry.
    if(CollectionUtils.isNotEmpty(warehouseNames)){
      warehouseSelectors = new ArrayList<>();
      if(StringUtils.isNotEmpty(warehouseName)) {
        deliveryWarehouseText.setText(ObjectUtils.toString(warehouseName));
      }else{
        deliveryWarehouseText.setText(ObjectUtils.toString(warehouseNames.get(0)));
      }
      int size = 0;
      size = warehouseNames.size();
      for(int i = 0; i < size; i++){
        selectorObject = new SelectorObject();
        selectorObject.setName(warehouseNames.get(i));
        warehouseSelectors.add(selectorObject);
      }
    }
  }

  public void settingPriceTypeSelector(){
    if(CollectionUtils.isNotEmpty(priceTypeNames)){
      priceTypeSelectors = new ArrayList<>();
      if(StringUtils.isNotEmpty(priceTypeName)) {
        priceTypeText.setText(ObjectUtils.toString(priceTypeName));
      }else{
        priceTypeText.setText(ObjectUtils.toString(priceTypeNames.get(0)));
      }
      int size = 0;
      size = priceTypeNames.size();
      for(int i = 0; i < size; i++){
        selectorObject = new SelectorObject();
        selectorObject.setName(priceTypeNames.get(i));
        priceTypeSelectors.add(selectorObject);
      }
    }
  }

  /**
   * Position 0 here is the "this customer" label, so a new form starts with no separate settle
   * customer.
   */
  public void settingSettleCustomerSelector(){
    if(CollectionUtils.isNotEmpty(settleCustomerNames)){
      settleCustomerSelectors = new ArrayList<>();
      settleCustomerText.setText(ObjectUtils.toString(settleCustomerNames.get(0)));
      int size = 0;
      size = settleCustomerNames.size();
      for(int i = 0; i < size; i++){
        selectorObject = new SelectorObject();
        selectorObject.setName(settleCustomerNames.get(i));
        settleCustomerSelectors.add(selectorObject);
      }
    }
  }

  /**
   * Scans every format and keeps the code of the last one whose value equals the given text. With
   * no match, it returns whatever storeFormatCode already held, and with an empty value or list it
   * returns null.
   */
  private String findStoreFormatCode(String value){
    if(CollectionUtils.isNotEmpty(storeFormatVos) && StringUtils.isNotEmpty(value)){
      int size = storeFormatVos.size();
      for(int i = 0; i < size; i++){
        if(value.equals(storeFormatVos.get(i).getValue())){
          storeFormatCode = storeFormatVos.get(i).getCode();
        }
      }
      return storeFormatCode;
    }
    return null;
  }

  /**
   * Starts from manual and returns automatic only when the settlement with this id has an
   * orderDate deadline. A null id, an unknown id or an empty list all give manual.
   */
  private Customer.SettleType resolveSettleType(String id){
    Customer.SettleType settleType = Customer.SettleType.manual;
    if(CollectionUtils.isNotEmpty(settlements)){
      int size = settlements.size();
      for(int i = 0; i < size; i++){
        if(settlements.get(i).getId().equals(id)){
          switch (settlements.get(i).getDeadline()){
            case orderDate:
              return Customer.SettleType.automatic;
            default:
              break;
          }
        }
      }
    }
    return settleType;
  }

  /**
   * Syncs the customer and image tables before loading the record. The callback loads the details
   * whatever the sync status, and even with a null result, so a failed sync still shows the
   * locally stored customer.
   */
  public void syncData(){
    SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this,
        TableFieldConfiguration.getImageFileFields("bas_customer", "bas_image"),
        TableFieldConfiguration.FREQUENT_TABLES);
    syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
      @Override
      public void action(AsyncTaskResult result) {
        if(result != null) {
          switch (result.getStatus()){
            case AsyncTaskResult.SUCCESS:
              LogUtils.i("客户表静默同步成功");
              break;
            default:
              LogUtils.i("客户表静默同步失败");
          }
        }
        // The edited customer's id comes from the "id" intent extra, the same key finishWithResult
        // uses when it hands a new id on.
        String id = getIntent().getStringExtra("id");
        showLoading();
        loadCustomerDetails(id);
      }
    });
    syncAsyncTask.execute();
  }

  private void initClick(){
    setViewClickListener(R.id.iv_save,this);
    setViewClickListener(R.id.tr_customer_category,this);
    setViewClickListener(R.id.tr_price_type,this);
    setViewClickListener(R.id.tr_settle_type,this);
    setViewClickListener(R.id.tr_settle_customer,this);
    setViewClickListener(R.id.tr_delivery_warehouse,this);
    setViewClickListener(R.id.tr_car_sales_customer,this);
    setViewClickListener(R.id.tr_province_and_city,this);
    setViewClickListener(R.id.tr_if_new_store,this);
    setViewClickListener(R.id.tr_store_format,this);
    setViewClickListener(R.id.tr_store_nature,this);
    setViewClickListener(R.id.tr_imported_goods_scale,this);
    setViewClickListener(R.id.btn_delete_customer,this);
    setViewClickListener(R.id.iv_eliminate,this);
    addressIcon.setOnClickListener(this);

    // Without mgmtApp authorization, the salesman row gets no listener, its arrow background is
    // cleared, and the salesman is fixed to the logged-in principal's name and id.
    if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
      setViewClickListener(R.id.tr_salesman, this);
    }else{
      findViewById(R.id.icon_salesman).setBackgroundResource(0);
      salesmanText.setText(PrincipalUtils.getName(this));
      salesmanId = PrincipalUtils.getId(this);
    }

    setViewClickListener(R.id.contact_info,this);
    setViewClickListener(R.id.tr_route,this);
  }

  private void initData(){
    locationUtils = new NewLocationUtils(this);
  }

  private void readIntentType() {
    Intent intent = getIntent();
    if(intent != null){
      // Defaults to 0 when the extra is missing. Only 2, 37 and 38 get a title and setup, so any
      // other value leaves the form without defaults.
      type = intent.getIntExtra("type", 0);
      switch(type){
        case 2:
          // The approval setting matters only for updates, so it is loaded only in edit mode.
          loadSetting(Setting.Code.createCustomerNeedApprove);//创建客户是否需要审批
          setTitle(R.string.title_update_customer);
          syncData();//同步本客户的关联的数据
          break;
        case 37:
          setupNewCustomer();
          break;
        case 38:
          setupNewCustomer();
          break;
      }
    }
  }

  /**
   * Each default-setting load shows its own cancelable loading dialog and dismisses it in its
   * callback. Price type and warehouse defaults then need a second lookup by name, while the
   * settlement default is just stored as an id.
   */
  private void setupNewCustomer(){
    setTitle(R.string.title_new_add_customer);
    loadDefaultSetting(Setting.Code.defaultGoodsPriceCategoryName);
    loadDefaultSetting(Setting.Code.defaultSettlement);
    loadDefaultSetting(Setting.Code.defaultDeliveryWarehouse);
    loadStoreFormat();//门店格式
  }

  private void initEditText(){
    licenseEdit = (EditText) findViewById(R.id.et_business_license_number);
    nameEdit = (EditText) findViewById(R.id.et_customer_name);
    codeEdit = (EditText) findViewById(R.id.et_customer_code);
    discountEdit = (EditText) findViewById(R.id.et_customer_discount);
    // Runs right after binding discountEdit so the starting value of 100 is in place before any
    // customer data can replace it.
    setupDiscountInput();
    contactPersonEdit = (EditText) findViewById(R.id.et_contact_person);
    mobileEdit = (EditText) findViewById(R.id.et_mobile);
    phoneEdit = (EditText) findViewById(R.id.et_phone);
    emailEdit = (EditText) findViewById(R.id.et_qq_email);
    addressEdit = (EditText) findViewById(R.id.et_address_demand);
    remarkEdit = (EditText) findViewById(R.id.et_remarks);
    // New forms start typing in the name field. In edit mode no field takes focus.
    if(type != 2) {
      nameEdit.requestFocus();
    }
  }

  private void initEvent(){
    // Failure stops location updates and dismisses any loading dialog. Success fills the address
    // from the fix and keeps mapLocation so saveForm can store its coordinates.
    locationUtils.setCallback(new NewLocationUtils.LocationCallback(){
      @Override
      public void failed() {
        ToastUtils.showLocation("定位失败,请打开定位后重试");
        locationUtils.stop();
        dismissLoading();
      }

      @Override
      public void succeed(BDLocation location, MapLocation mapLocation) {
        if(mapLocation != null) {
          EditCustomerActivity.this.mapLocation =mapLocation;
          addressEdit.setText(EditCustomerActivity.this.mapLocation.getLocation());
        }
      }
    });
  }

  private void bindTextViews(){
    findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
    categoryText = (TextView) findViewById(R.id.txt_customer_category);
    priceTypeText = (TextView) findViewById(R.id.txt_price_type);
    settleTypeText = (TextView) findViewById(R.id.txt_settle_type);
    settleCustomerText = (TextView) findViewById(R.id.txt_settle_customer);
    salesmanText = (TextView) findViewById(R.id.txt_salesman);
    deliveryWarehouseText = (TextView) findViewById(R.id.txt_delivery_warehouse);
    creditLimitText = (TextView) findViewById(R.id.txt_credit_limit);
    creditDaysText = (TextView) findViewById(R.id.txt_credit_days);
    truckSaleIcon = (ImageView) findViewById(R.id.iv_car_sales_customer);
    // Credit limit and days are shown formatted from null until showCustomer supplies real values.
    // The user cannot edit them from this screen.
    creditLimitText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(null));
    creditDaysText.setText(NumberFormatUtils.formatToInteger(null));
    routeText = (TextView) findViewById(R.id.txt_route);
    provinceCityText = (TextView) findViewById(R.id.txt_province_and_city);
    managementModelText = (TextView) findViewById(R.id.txt_management_model);
    storeFormatText = (TextView) findViewById(R.id.txt_store_format);
    storeNatureRow = (TableRow) findViewById(R.id.tr_store_nature);
    storeNatureText = (TextView) findViewById(R.id.txt_store_nature);
    goodsScaleRow = (TableRow) findViewById(R.id.tr_imported_goods_scale);
    goodsScaleText = (TextView) findViewById(R.id.txt_imported_goods_scale);

    storeNatureNames = new String[]{EditCustomerActivity.this.getString(R.string.national_KA), EditCustomerActivity.this.getString(R.string.provincial_region_KA)};
    goodsScaleNames = new String[]{EditCustomerActivity.this.getString(R.string.thirty_and_above), EditCustomerActivity.this.getString(R.string.thirty_below)};
    // A non-empty last warehouse on the principal makes new customers default to truck sale.
    if(StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))){
      truckSale = true;
      truckSaleIcon.setImageResource(R.mipmap.square_checkbox_checked);
    }
    viceTitle = (TextView) findViewById(R.id.vice_title);
    viceTitle.setVisibility(View.VISIBLE);
    managementModelText.setText(getString(R.string.distributor_management));
  }

  private void bindImageViews(){
    newStoreIcon = (ImageView) findViewById(R.id.iv_if_new_store);
    highEndSupermarketIcon = (ImageView) findViewById(R.id.iv_if_high_end_supermarket);
    storeNatureTag = findViewById(R.id.iv_store_nature_tag);
    goodsScaleTag = findViewById(R.id.iv_imported_goods_scale_tag);
    addressIcon  = (ImageView) findViewById(R.id.iv_get_address);
    addressIcon.setImageResource(R.mipmap.icon_location_128px);
    headerImage = (RoundAngleImage) findViewById(R.id.iv_icon);
    headerImage.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Hides the keyboard before any handling, so popups and selector screens do not open under it.
    Utils.hideSoftInput(this, nameEdit);
    switch(v.getId()){
      case R.id.tr_salesman: //业务员
        // The users are loaded only on the first tap. Later taps reuse the cached names and users,
        // and the load callback itself opens the dialog.
        if(salesmanNames == null || enterpriseUsers == null) {
          loadEnterpriseUsers();
        } else {
          showSalesmanSelector();
        }
        break;
      case R.id.iv_icon: //门店照片
        final List<String> items = Arrays.asList(new String[]{"拍摄一张新图片", "从图库选择一张图片"});
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        View layout = View.inflate(this, R.layout.dialog_user_defined_selected, null);
        dialogBuilder.setView(layout);
        final Dialog dialog = dialogBuilder.create();
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        tv_title.setText(R.string.select_the_way_of_create_new_picture);
        ListView lv_items = (ListView) layout.findViewById(R.id.lv_items);
        lv_items.setAdapter(new BaseAdapter() {
          @Override
          public int getCount() {
            return items != null ? items.size() : 0;
          }
          @Override
          public Object getItem(int position) {
            return items != null ? items.get(position) : null;
          }
          @Override
          public long getItemId(int position) {
            return position;
          }
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            View layout = LayoutInflater.from(EditCustomerActivity.this).inflate(R.layout.item_select_function, parent, false);
            ImageView iv_function_icon = (ImageView) layout.findViewById(R.id.iv_function_icon);
            iv_function_icon.setVisibility(View.GONE);
            TextView tv_add_function = (TextView) layout.findViewById(R.id.tv_add_function);
            tv_add_function.setVisibility(View.GONE);
            TextView tv_function_name = (TextView) layout.findViewById(R.id.tv_function_name);
            tv_function_name.setText(items.get(position));
            return layout;
          }
        });
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 takes a photo with the camera and position 1 picks from the gallery. The
            // dialog is dismissed only after a choice, and any other position leaves it open.
            switch (position) {
              case 0:
                captureImage();
                dialog.dismiss();
                break;
              case 1:
                pickImageFromGallery();
                dialog.dismiss();
                break;
              default:
                break;
            }
          }
        });
        dialog.show();
        break;
      case R.id.contact_info: //客户联系人
        View icon = findViewById(R.id.view_icon);
        if(contactInfoCollapsed){
          findViewById(R.id.layout_contact_info).setVisibility(View.VISIBLE);
          icon.setBackgroundResource(R.mipmap.green_arrows_top);
          contactInfoCollapsed = false;
        }else{
          findViewById(R.id.layout_contact_info).setVisibility(View.GONE);
          icon.setBackgroundResource(R.mipmap.green_arrows_bottom);
          contactInfoCollapsed = true;
        }
        break;

      case R.id.tr_customer_category:
        // Each selector gets the currently displayed text as its preselected name. Its request
        // code, such as 32 for category, later routes the result in onActivityResult.
        startSelector(R.string.title_select_customer_category, categoryText.getText().toString(), categorySelectors, 32);
        break;
      case R.id.tr_price_type:
        startSelector(R.string.title_select_price_type, priceTypeText.getText().toString(), priceTypeSelectors, 33);
        break;
      case R.id.tr_settle_type:
        startSelector(R.string.title_select_settle_way, settleTypeText.getText().toString(), settleTypeSelectors, 35);
        break;
      case R.id.tr_settle_customer:
        startSelector(R.string.title_select_settle_customer, settleCustomerText.getText().toString(), settleCustomerSelectors, 34);
        break;
      case R.id.tr_delivery_warehouse:
        startSelector(R.string.title_select_delivery_warehouse, deliveryWarehouseText.getText().toString(), warehouseSelectors, 42);
        break;
      case R.id.tr_car_sales_customer:
        if (truckSale == true) {
          truckSaleIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
          truckSale = false;
        } else {
          truckSaleIcon.setImageResource(R.mipmap.square_checkbox_checked);
          truckSale = true;
        }
        break;
      case R.id.tr_province_and_city:
        Bundle bundle = new Bundle();
        bundle.putString("provinceCode", provinceCode);
        bundle.putString("provinceName", provinceName);
        bundle.putString("cityCode", cityCode);
        bundle.putString("cityName", cityName);
        bundle.putString("countyCode", countyCode);
        bundle.putString("countyName", countyName);
        bundle.putString("name", fullName);
        // Passes the current region codes and names so the region screen can start from them.
        // Request code 2 brings the new region back.
        startActivityForResult(SelectRegionActivity.class, bundle, 2);
        break;
      case R.id.iv_get_address:
        // A location request starts only while the customer has no stored coordinates. Once a
        // loaded customer has them, the icon is also disabled.
        if(!locationFixed) {
          startLocation();
          locationRequested = true;
        }
        break;
      case R.id.tr_route:
        // The route callback stores both name and code, or clears both when no route comes back.
        // It returns true in both cases.
        commonSelectManager.show(new SelectRouteFragment.SelectRouteCallback() {
          @Override
          public boolean callback(Route route) {
            if(route!=null) {
              routeText.setText(route.getName());
              routeCode = route.getCode();
            }else{
              routeText.setText("");
              routeCode = null;
            }
            return true;
          }
        },routeCode,routeText.getText().toString(),0);
        break;
      case R.id.tr_store_format:
        startSelector(R.string.title_select_store_format, storeFormatText.getText().toString(), storeFormatSelectors, 164);
        break;
      case R.id.tr_store_nature://门店性质
        // Built fresh on each tap from storeNatureNames, so entry order matches what
        // storeNatureIndex means: 0 is national KA and 1 is provincial or region KA.
        storeNatureSelectors = new ArrayList<>();
        for(int i = 0; i < storeNatureNames.length; i++){
          selectorObject = new SelectorObject();
          selectorObject.setName(storeNatureNames[i]);
          storeNatureSelectors.add(selectorObject);
        }
        startSelector(R.string.title_select_store_nature, storeNatureText.getText().toString(), storeNatureSelectors, 163);
        break;
      case R.id.tr_imported_goods_scale://进口商品规模
        goodsScaleSelectors = new ArrayList<>();
        for(int i = 0; i < goodsScaleNames.length; i++){
          selectorObject = new SelectorObject();
          selectorObject.setName(goodsScaleNames[i]);
          goodsScaleSelectors.add(selectorObject);
        }
        startSelector(R.string.title_select_imported_goods_scale, goodsScaleText.getText().toString(), goodsScaleSelectors, 162);
        break;
      case R.id.tr_if_new_store:
        if(isStore){
          newStoreIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
          isStore = false;
        }else{
          newStoreIcon.setImageResource(R.mipmap.square_checkbox_checked);
          isStore = true;
        }
        break;
      case R.id.btn_delete_customer:
        showLoading(R.string.in_process_of_delete);
        // Deletes by the id of the loaded customer. The button is made visible only in
        // showCustomer, so the id comes from a loaded record.
        deleteCustomer(customerVo.getId());
        break;
      case R.id.iv_eliminate://消灭客户
        // Confirming goes straight to updateCustomer with eliminate true. None of saveForm's
        // checks run and the customer fields are not re-read from the form.
        DialogUtils.showDialog(this, R.string.eliminate, getString(R.string.dialog_eliminate),
            R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            eliminate = true;
            updateCustomer(customerVo);
          }
        });
        break;
      case R.id.iv_save: //保存
        // Clears any eliminate flag left by an earlier dialog so an ordinary save does not carry
        // it.
        eliminate = false;
        saveForm();
        break;
      default:
        return;
    }
  }

  /**
   * Fills every view and the matching id fields from a loaded customer. The settlement name, the
   * store format and the header image are then filled asynchronously.
   */
  private void showCustomer(CustomerVo customerVo){
    if(customerVo != null){
      nameEdit.setText(customerVo.getName());
      nameEdit.setSelection(ObjectUtils.toString(nameEdit.getText()).length());
      codeEdit.setText(customerVo.getCode());
      categoryText.setText(ObjectUtils.toString(customerVo.getCategoryName()));
      if(StringUtils.isNotEmpty(customerVo.getGoodsPriceCategoryName())){
        priceTypeText.setText(ObjectUtils.toString(customerVo.getGoodsPriceCategoryName()));
      }else{
        priceTypeText.setText(getString(R.string.negotiated_price));
      }
      if(StringUtils.isNotEmpty(customerVo.getSettlement())){
        loadSettlementName(customerVo.getSettlement());
      }
      settleCustomerText.setText(ObjectUtils.toString(customerVo.getSettleCustomerName()));
      settleCustomerId = customerVo.getSettleCustomer();
      salesmanText.setText(customerVo.getSalesmanName());
      salesmanId = customerVo.getSalesman();
      // Shows 100 when the stored discount rate is not a non-zero value, which matches saveForm's
      // default of 100 for an empty field.
      discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.isNotZero(customerVo.getDiscountRate())?customerVo.getDiscountRate():new BigDecimal(100), 2));
      contactPersonEdit.setText(customerVo.getContactPerson());
      mobileEdit.setText(customerVo.getMobile());
      phoneEdit.setText(customerVo.getPhone());
      emailEdit.setText(customerVo.getEmail());
      remarkEdit.setText(customerVo.getRemark());
      licenseEdit.setText(customerVo.getLicense());
      provinceName = ObjectUtils.toString(customerVo.getProvinceName());
      cityName = ObjectUtils.toString(customerVo.getCityName());
      countyName = ObjectUtils.toString(customerVo.getCountyName());
      // The region line is the three names joined with no separator. For example, province P, city
      // C and county K show as PCK.
      fullName = provinceName + cityName + countyName;
      provinceCode = customerVo.getProvinceCode();
      cityCode = customerVo.getCityCode();
      countyCode = customerVo.getCountyCode();
      provinceCityText.setText(fullName);
      addressEdit.setText(customerVo.getAddress());
      routeText.setText(customerVo.getRoute());
      routeCode = customerVo.getRouteCode();
      creditLimitText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(customerVo.getCreditLimit()));
      creditDaysText.setText(ObjectUtils.toString(customerVo.getCreditDays()));
      deliveryWarehouseText.setText(ObjectUtils.toString(customerVo.getDeliveryWarehouse()));
      truckSale = customerVo.getIsTruckSale();
      if(truckSale) {
        truckSaleIcon.setImageResource(R.mipmap.square_checkbox_checked);
      }else{
        truckSaleIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
      }
      // Set before loadStoreFormat so that call's callback can find the matching display value.
      storeFormatCode = customerVo.getStoreFormatNew();
      loadStoreFormat();
      // The text helpers also set storeNatureIndex and goodsScaleIndex, so saving without touching
      // these rows writes the loaded values back unchanged.
      storeNatureText.setText(ObjectUtils.toString(storeNatureText(customerVo.getStoreNatureNew())));
      goodsScaleText.setText(ObjectUtils.toString(goodsScaleText(customerVo.getImportedGoodsScale())));
      tallSupermarket = customerVo.getTallSupermarket();
      if(tallSupermarket){
        highEndSupermarketIcon.setImageResource(R.mipmap.square_checkbox_checked);
      }else {
        highEndSupermarketIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
      }
      isStore = customerVo.getIsStore();
      if(isStore){
        newStoreIcon.setImageResource(R.mipmap.square_checkbox_checked);
      }else{
        newStoreIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
      }

      // The delete button shows for mgmtApp principals, or when the customer's salesman name
      // equals the logged-in principal's name.
      if(PrincipalUtils.isLoginAuthorizationIn(EditCustomerActivity.this, LoginAuthorization.mgmtApp)||
          StringUtils.isNotEmpty(customerVo.getSalesmanName())&&customerVo.getSalesmanName().equals(PrincipalUtils.getName(this))){
        findViewById(R.id.btn_delete_customer).setVisibility(View.VISIBLE);
      }else {
        findViewById(R.id.btn_delete_customer).setVisibility(View.GONE);
      }
      ImageLoaderUtils.loadImage(headerImage,customerVo.getHeaderImageUrl(),customerVo.getId());
    }
  }

  /**
   * Maps the stored enum to display text and sets goodsScaleIndex to match the order of
   * goodsScaleNames. A null value returns an empty string and leaves the index unchanged.
   */
  private String goodsScaleText(Customer.ImportedGoodsScale importedGoodsScale){
    if(importedGoodsScale != null){
      switch(importedGoodsScale){
        case lessThan30:
          goodsScaleIndex = 1;
          return getString(R.string.thirty_below);
        case moreThan29:
          goodsScaleIndex = 0;
          return getString(R.string.thirty_and_above);
        case nullValue:
          goodsScaleIndex = -1;
          return getString(R.string.nothing);
      }
    }
    return "";
  }

  /**
   * Same pattern for store nature. nullValue shows the "nothing" text and resets the index to -1.
   */
  private String storeNatureText(Customer.StoreNatureNew storeNatureNew){
    if(storeNatureNew != null){
      switch (storeNatureNew){
        case nationalKA:
          storeNatureIndex = 0;
          return getString(R.string.national_KA);
        case provincialRegion:
          storeNatureIndex = 1;
          return getString(R.string.provincial_region_KA);
        case nullValue:
          storeNatureIndex = -1;
          return getString(R.string.nothing);
      }
    }
    return "";
  }

  /**
   * Opens the shared selector screen with a title resource, the preselected name and the entries.
   * The request code comes back to onActivityResult and decides which field the choice updates.
   */
  private void startSelector(int titleResId, String defaultName, ArrayList<SelectorObject> selectorObjects, int type){
    Intent intent = new Intent(this, CommonSelectorActivity.class);
    intent.putExtra("title", titleResId);
    intent.putExtra("name", defaultName);
    intent.putExtra("selector", selectorObjects);
    startActivityForResult(intent, type);
  }

  private void startLocation() {
    locationUtils.start();
  }

  //管理端salesman
  private void showSalesmanSelector(){
    // Position -1 clears the salesman, its id and the name on customerVo. Any other position
    // indexes both salesmanNames and enterpriseUsers, which were built in the same order.
    DialogUtils.showSelectorList(this, getString(R.string.title_select_salesman),
        false, salesmanNames, salesmanIndex,
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(salesmanNames!=null&&enterpriseUsers!=null) {
              if(position!=-1) {
                salesmanText.setText(StringUtils.trimToEmpty(salesmanNames.get(position)));
                EnterpriseUserVo enterpriseUser = enterpriseUsers.get(position);
                salesmanId = enterpriseUser.getId();
                customerVo.setSalesmanName(enterpriseUser.getName());
              }else{
                salesmanText.setText("");
                salesmanId = null;
                customerVo.setSalesmanName(null);
              }
              salesmanIndex=position;
            }
          }
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled results are ignored, so every field keeps its value when the user backs out of a
    // picker.
    if(resultCode == RESULT_OK){
      if(requestCode == 101){
        try {
          // The camera writes the photo to the fixed img file under IMAGE_DIRECTORY, and this call
          // turns that file into the stored header image url for the customer's name.
          String headerImageUrl = ImageLoaderUtils.saveImageBackUrl(CommonAttributes.IMAGE_DIRECTORY + "/img", customerVo.getName(), false);
          // Only edits count as a photo change for approval. A new customer's photo never sets
          // this flag.
          if(type == 2){
            headerImageChanged = true;
          }
          customerVo.setHeaderImageUrl(headerImageUrl);
          ImageLoaderUtils.loadImage(headerImage, customerVo.getHeaderImageUrl(), customerVo.getId());
        }catch (Exception e){
          e.printStackTrace();
          ToastUtils.showShort("图片保存失败");
        }
      }else if(requestCode == 102){
        try {
          if (data != null) {
            Uri uri = data.getData();
            String path = "";
            // A uri with an authority is resolved through the media DATA column to a file path. A
            // uri without one is used as a plain file path.
            if(StringUtils.isNotEmpty(uri.getAuthority())) {
              Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
              if (null != cursor){
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
              }else{
                path = "";
              }
            }else{
              path = uri.getPath();
            }
            String headerImageUrl = ImageLoaderUtils.saveImageBackUrl(path, customerVo.getName(), false);
            customerVo.setHeaderImageUrl(headerImageUrl);
            if(type == 2) {
              headerImageChanged = true;
            }
            ImageLoaderUtils.loadImage(headerImage, customerVo.getHeaderImageUrl(), customerVo.getId());
          }
        }catch (Exception e){
          e.printStackTrace();
          ToastUtils.showShort("图片读取失败");
        }
      }else if(requestCode == 2 && data != null){
        provinceCode = data.getStringExtra("provinceCode");
        provinceName = data.getStringExtra("provinceName");
        cityCode = data.getStringExtra("cityCode");
        cityName = data.getStringExtra("cityName");
        countyCode = data.getStringExtra("countyCode");
        countyName = data.getStringExtra("countyName");
        fullName = data.getStringExtra("name");
        provinceCityText.setText(ObjectUtils.toString(fullName));
      }else{
        // Every remaining request code is a selector result that returns the chosen text as "name"
        // and, for some codes, its position as "index".
        String name = data.getStringExtra("name");
        if(requestCode == 32) {
          if (name != null) {
            categoryText.setText(name);
          }
        }else if(requestCode == 33) {
          if (name != null) {
            priceTypeText.setText(name);
          }
        }else if(requestCode == 35) {
          if (name != null) {
            settleTypeText.setText(name);
            // The index is usable directly because settleTypeSelectors was built in settlements
            // order.
            int index = data.getIntExtra("index", 0);
            settlementId = settlements.get(index).getId();
          }
        }else if(requestCode == 34) {
          if (name != null) {
            settleCustomerText.setText(name);
            settleCustomerIndex = data.getIntExtra("index", 0);
            // Index 0 is the "this customer" entry and means no separate settle customer. For
            // example, index 2 stores customers.get(1).getId().
            if (settleCustomerIndex == 0) {
              settleCustomerId = null;
            } else {
              settleCustomerId = customers.get(settleCustomerIndex - 1).getId();
            }
          }
        }else if(requestCode == 36) {
          if (name != null) {
            salesmanText.setText(name);
          }
        }else if(requestCode == 42) {
          if (name != null) {
            deliveryWarehouseText.setText(name);
          }
        }else if(requestCode == 164) {
          if (name != null){
            // Only the four listed formats keep the nature and scale rows usable. Any other format
            // disables both rows, shows the "nothing" text, resets both indexes to -1, and greys
            // the arrows, so saveForm stores nullValue for both.
            if(!name.equals("大卖场") &&
                !name.equals("大型超市（大超）") &&
                !name.equals("小型超市（小超）") &&
                !name.equals("便利店")){
                storeNatureRow.setEnabled(false);
                goodsScaleRow.setEnabled(false);
                storeNatureText.setText(EditCustomerActivity.this.getString(R.string.nothing));
                goodsScaleText.setText(EditCustomerActivity.this.getString(R.string.nothing));
                storeNatureTag.setBackgroundResource(R.mipmap.gray_arrows_right);
                goodsScaleTag.setBackgroundResource(R.mipmap.gray_arrows_right);
                storeNatureIndex = -1;
                goodsScaleIndex = -1;
            }else{
              // Switching back to a listed format re-enables the rows and clears a leftover
              // "nothing" text, so the user has to choose both values again.
              String storeNature = ObjectUtils.toString(storeNatureText.getText().toString());
              String goodsScale = ObjectUtils.toString(goodsScaleText.getText().toString());
              if(StringUtils.isNotEmpty(storeNature)) {
                if (storeNature.equals(EditCustomerActivity.this.getString(R.string.nothing))) {
                  storeNatureText.setText("");
                }
              }
              if(StringUtils.isNotEmpty(goodsScale)) {
                if (goodsScale.equals(EditCustomerActivity.this.getString(R.string.nothing))) {
                  goodsScaleText.setText("");
                }
              }
              storeNatureRow.setEnabled(true);
              goodsScaleRow.setEnabled(true);
              storeNatureTag.setBackgroundResource(R.mipmap.green_arrows_right);
              goodsScaleTag.setBackgroundResource(R.mipmap.green_arrows_right);
            }
          storeFormatText.setText(name);
          }
          // Runs after the format text is updated, so the high-end state reflects the new format.
          updateTallSupermarketState();
        }else if(requestCode == 163) {
          if (name != null){
            storeNatureText.setText(name);
            storeNatureIndex = data.getIntExtra("index",-1);
          }
        }else if(requestCode == 162){
          if(name != null){
            goodsScaleText.setText(name);
            goodsScaleIndex = data.getIntExtra("index", -1);
          }
          updateTallSupermarketState();
        }
      }
    }
  }

  private void captureImage(){
    // On Android 6 and later without camera permission, it asks for the permission, or sends the
    // user to settings when a rationale would be shown. The capture then has to be started again
    // by another tap.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      if(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
        requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
      }else{
        goSettingPermissions("相机");
      }
    }else {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The capture writes to the same fixed file that the 101 branch of onActivityResult reads
      // back.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonAttributes.IMAGE_DIRECTORY + "/img")));
      startActivityForResult(intent, 101);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Handles only a denial where no rationale should be shown, which after a denial means the
    // user chose not to be asked again. The user is then sent to the settings screen, and a grant
    // here does nothing further.
    if (requestCode == Common.REQUEST_CODE_ASK_PERMISSIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults != null && grantResults.length > 0
        && grantResults[0] != PackageManager.PERMISSION_GRANTED
        && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
      goSettingPermissions("相机");
    }
  }

  private void pickImageFromGallery(){
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    startActivityForResult(intent, 102);
  }

  //门店格式:大卖场,大型超市（大超）  进口商品规模: 30%及以上--->高端超
  private void updateTallSupermarketState(){
    // Compares the displayed texts with literal strings. For example, format "大卖场" with scale
    // "30%及以上" checks the box, and any other pair, or an empty text, clears it.
    String storeFormat = ObjectUtils.toString(storeFormatText.getText().toString());
    String goodsScale = ObjectUtils.toString(goodsScaleText.getText().toString());
    if(StringUtils.isNotEmpty(storeFormat)&&StringUtils.isNotEmpty(goodsScale)){
      if((storeFormat.equals("大卖场")||storeFormat.equals("大型超市（大超）"))&&goodsScale.equals("30%及以上")){
        tallSupermarket = true;
      }else{
        tallSupermarket = false;
      }
    }else{
      tallSupermarket = false;
    }

    if(tallSupermarket){
      highEndSupermarketIcon.setImageResource(R.mipmap.square_checkbox_checked);
    }else{
      highEndSupermarketIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
    }
  }
  //保存
  private void saveForm() {
    // Validation runs in a fixed order and stops at the first failure with one toast: name, name
    // length, then each required field, then category, email and warehouse. Nothing is written to
    // customerVo until every check has passed.
    if (customerVo == null) {
      customerVo = new CustomerVo();
    }
    String code = ObjectUtils.toString(codeEdit.getText());
    String discount = discountEdit.getText().toString();
    BigDecimal discountRate = null;
    // An empty discount field saves as 100. Otherwise the text, already limited by the discount
    // watcher, is parsed directly.
    if(StringUtils.isNotEmpty(discount)) {
      discountRate = new BigDecimal(discount);
    }else{
      discountRate = new BigDecimal(100);
    }
    String name = ObjectUtils.toString(nameEdit.getText());
    String category = ObjectUtils.toString(categoryText.getText());
    String priceType = ObjectUtils.toString(priceTypeText.getText());
    // The negotiated-price label is display-only and is saved as no price category.
    if(priceType.equals(getString(R.string.negotiated_price))){
      priceType = null;
    }
    String salesman = ObjectUtils.toString(salesmanText.getText());
    String warehouse = ObjectUtils.toString(deliveryWarehouseText.getText());
    String contactPerson = ObjectUtils.toString(contactPersonEdit.getText());
    String mobile = ObjectUtils.toString(mobileEdit.getText());
    String phone = ObjectUtils.toString(phoneEdit.getText());
    String email = ObjectUtils.toString(emailEdit.getText());
    String license = ObjectUtils.toString(licenseEdit.getText());
    String address = ObjectUtils.toString(addressEdit.getText());
    String route = ObjectUtils.toString(routeText.getText());
    String remark = ObjectUtils.toString(remarkEdit.getText());
    BigDecimal creditLimit = NumberUtils.toBigDecimal(ObjectUtils.toString(creditLimitText.getText()));
    storeFormatValue = ObjectUtils.toString(storeFormatText.getText());
    ObjectUtils.toString(storeNatureText.getText());
    ObjectUtils.toString(goodsScaleText.getText());

    if(mapLocation!=null) {
      String locationX = mapLocation.getLongitude();
      String locationY = mapLocation.getDimension();
      customerVo.setLongitude(locationX);
      customerVo.setDimension(locationY);
    }

    String creditDaysStr = ObjectUtils.toString(creditDaysText.getText());
    Integer creditDays = StringUtils.isEmpty(creditDaysStr) ? null : Integer.valueOf(creditDaysStr);

    // The name is mandatory whether or not the required-field setting lists it. The listed-name
    // check further down adds only the change tracking.
    if ("".equals(name.trim()) || StringUtils.isEmpty(name)) {
      ToastUtils.showLong(R.string.customer_name_not_null);
    }else if(!FieldLengthLimit.isCustomerName(name)){
      ToastUtils.showLong(R.string.customer_name_fail);
    }else {
      String headerImageUrl = ObjectUtils.toString(customerVo.getHeaderImageUrl());

      // Every required-field rule is skipped when the setting was empty or has not loaded yet.
      // Contact person, mobile and address still get a format check when filled, but only while
      // some required-field list exists.
      if(CollectionUtils.isNotEmpty(requiredFields)){
        if(requiredFields.contains("名称")){
          if ("".equals(name.trim()) || StringUtils.isEmpty(name)) {
            ToastUtils.showLong(R.string.customer_name_not_null);
            return;
          }else{
            // Change tracking only fires when both the stored and the new value are non-empty and
            // differ. For example, a mobile going from empty to a number does not set
            // fieldChanged.
            if(type == 2) {
              if(StringUtils.isNotEmpty(customerVo.getName())){
                if(StringUtils.isNotEmpty(name)){
                  if(!customerVo.getName().equals(name)){
                    fieldChanged = true;
                  }
                }
              }
            }
          }
        }
        if(requiredFields.contains("门店照片")){
          if ("".equals(headerImageUrl.trim()) || StringUtils.isEmpty(headerImageUrl)) {
            ToastUtils.showLong(R.string.header_image_url_not_null);
            return;
          }
        }
        if(requiredFields.contains("联系人")){
          if ("".equals(contactPerson.trim()) || StringUtils.isEmpty(contactPerson)) {
            ToastUtils.showLong(R.string.contact_person_not_null);
            return;
          }else if(!FieldLengthLimit.isContactPerson(contactPerson)) {
            ToastUtils.showLong(R.string.contact_person_fail);
            return;
          }else{
            if(type == 2) {
              if(StringUtils.isNotEmpty(customerVo.getContactPerson())){
                if(StringUtils.isNotEmpty(contactPerson)){
                  if(!customerVo.getContactPerson().equals(contactPerson)){
                    fieldChanged = true;
                  }
                }
              }
            }
          }
        }else{
          if(StringUtils.isNotEmpty(contactPerson) && !FieldLengthLimit.isContactPerson(contactPerson)){
            ToastUtils.showLong(R.string.contact_person_fail);
            return;
          }
        }
        if(requiredFields.contains("手机")){
          if ("".equals(mobile.trim()) || StringUtils.isEmpty(mobile)) {
            ToastUtils.showLong(R.string.mobile_not_null);
            return;
          }else if(!FieldLengthLimit.isMobile(mobile)){
            ToastUtils.showLong(R.string.mobile_fail);
            return;
          }else{
            if(type == 2) {
              if(StringUtils.isNotEmpty(customerVo.getMobile())){
                if(StringUtils.isNotEmpty(mobile)){
                  if(!customerVo.getMobile().equals(mobile)){
                    fieldChanged = true;
                  }
                }
              }
            }
          }
        }else{
          if(StringUtils.isNotEmpty(mobile)) {
            if (!FieldLengthLimit.isMobile(mobile)) {
              ToastUtils.showLong(R.string.mobile_fail);
              return;
            }
          }
        }
        if(requiredFields.contains("电话")){
          if ("".equals(phone.trim()) || StringUtils.isEmpty(phone)) {
            ToastUtils.showLong(R.string.phone_not_null);
            return;
          }else{
            if(type == 2) {
              if(StringUtils.isNotEmpty(customerVo.getPhone())){
                if(StringUtils.isNotEmpty(phone)){
                  if(!customerVo.getPhone().equals(phone)){
                    fieldChanged = true;
                  }
                }
              }
            }
          }
        }
        if(requiredFields.contains("社会信用代码")){
          if ("".equals(license.trim()) || StringUtils.isEmpty(license)) {
            ToastUtils.showLong(R.string.business_license_number_not_null);
            return;
          }else{
            if(type == 2) {
              if(StringUtils.isNotEmpty(customerVo.getLicense())){
                if(StringUtils.isNotEmpty(license)){
                  if(!customerVo.getLicense().equals(license)){
                    fieldChanged = true;
                  }
                }
              }
            }
          }
        }
        if(requiredFields.contains("地址")){
          if ("".equals(address.trim()) || StringUtils.isEmpty(address)) {
            ToastUtils.showLong(R.string.address_demand_not_null);
            return;
          }else if(StringUtils.isNotEmpty(address) && !FieldLengthLimit.isAddress(address)){
            ToastUtils.showLong(R.string.address_fail);
            return;
          }else{
            if(type == 2) {
              if(StringUtils.isNotEmpty(customerVo.getAddress())){
                if(StringUtils.isNotEmpty(address)){
                  if(!customerVo.getAddress().equals(address)){
                    fieldChanged = true;
                  }
                }
              }
            }
          }
        }else{
          if(StringUtils.isNotEmpty(address) && !FieldLengthLimit.isAddress(address)){
              ToastUtils.showLong(R.string.address_fail);
              return;
          }
        }
        if(requiredFields.contains("线路")){
          if ("".equals(route.trim()) || StringUtils.isEmpty(route)) {
            ToastUtils.showLong(R.string.route_not_null);
            return;
          }else{
            if(type == 2) {
              if(StringUtils.isNotEmpty(customerVo.getRoute())){
                if(StringUtils.isNotEmpty(route)){
                  if(!customerVo.getRoute().equals(route)){
                    fieldChanged = true;
                  }
                }
              }
            }
          }
        }
      }

      // These checks run even when no required-field list exists. Category and delivery warehouse
      // must be non-empty, and the email must pass FieldLengthLimit.isEmail.
      if (StringUtils.isEmpty(category)) {
        ToastUtils.showLong(R.string.customer_category_not_null);
      }  else if (!FieldLengthLimit.isEmail(email)) {
        ToastUtils.showLong(R.string.email_fail);
      } else if (ObjectUtils.toString(warehouse.trim()) == null || ObjectUtils.toString(warehouse.trim()).equals("")) {
        ToastUtils.showLong(R.string.delivery_warehouse_not_null);
      }else {
        customerVo.setCode(code);
        customerVo.setName(name);
        if(discountRate != null) {
          customerVo.setDiscountRate(discountRate);
        }
        customerVo.setCategoryName(category);
        customerVo.setGoodsPriceCategoryName(priceType);
        // Resolves settlementId again from the displayed settlement name, because
        // loadSettlementName sets only the text. When names repeat, the last matching settlement
        // wins.
        if(settlements != null) {
          for (int i = 0; i < settlements.size(); i++) {
            if (settleTypeText.getText().toString().equals(settlements.get(i).getName())) {
              settlementId = settlements.get(i).getId();
            }
          }
        }
        // Uses settlementId after the loop above has matched settlements by displayed name.
        customerVo.setSettleType(resolveSettleType(settlementId));
        if(StringUtils.isNotEmpty(settlementId)) {
          customerVo.setSettlement(ObjectUtils.toString(settlementId));
        }
        customerVo.setSettleCustomer(settleCustomerId);
        customerVo.setSalesman(salesmanId);
        customerVo.setSalesmanName(salesman);
        customerVo.setContactPerson(contactPerson);
        customerVo.setMobile(mobile);
        customerVo.setPhone(phone);
        customerVo.setEmail(email);
        customerVo.setLicense(license);
        customerVo.setProvinceCode(provinceCode);
        customerVo.setProvinceName(provinceName);
        customerVo.setCityCode(cityCode);
        customerVo.setCityName(cityName);
        customerVo.setCountyCode(countyCode);
        customerVo.setCountyName(countyName);
        customerVo.setAddress(address);
        customerVo.setRoute(route);
        customerVo.setRouteCode(routeCode);
        customerVo.setDeliveryWarehouse(warehouse);
        customerVo.setRemark(remark);
        customerVo.setIsTruckSale(truckSale);
        customerVo.setCreditLimit(creditLimit);
        customerVo.setCreditDays(creditDays);
        // Turns the displayed format back into a code through the loaded format list.
        customerVo.setStoreFormatNew(findStoreFormatCode(storeFormatValue));
        Customer.StoreNatureNew storeNatureNew;
        // Index values follow the order of storeNatureNames. Anything else, including -1 for a
        // disabled row, saves as nullValue.
        switch(storeNatureIndex){
          case 0:
            storeNatureNew = Customer.StoreNatureNew.nationalKA;
            break;
          case 1:
            storeNatureNew = Customer.StoreNatureNew.provincialRegion;
            break;
          default:
            storeNatureNew = Customer.StoreNatureNew.nullValue;
            break;
        }
        customerVo.setStoreNatureNew(storeNatureNew);
        Customer.ImportedGoodsScale importedGoodsScale;
        // These index values must stay in step with the order of goodsScaleNames: 0 is 30% and
        // above, and 1 is below 30%. goodsScaleIndex starts at -1, so until a selection or a loaded
        // value changes it, this branch stores nullValue.
        switch (goodsScaleIndex){
          case 0:
            importedGoodsScale = Customer.ImportedGoodsScale.moreThan29;
            break;
          case 1:
            importedGoodsScale = Customer.ImportedGoodsScale.lessThan30;
            break;
          default:
            importedGoodsScale = Customer.ImportedGoodsScale.nullValue;
            break;
        }
        customerVo.setImportedGoodsScale(importedGoodsScale);
        customerVo.setTallSupermarket(tallSupermarket);
        customerVo.setIsStore(isStore);
        // The save button stays disabled until the save or update callback re-enables it, which
        // blocks double submission.
        findViewById(R.id.iv_save).setEnabled(false);
        switch (type) {
          case 2:
            // Only edits can reset the status. When approval is needed and a required field or the
            // photo changed, the customer goes back to created.
            if(BooleanUtils.isTrue(needApprove)){
              if((BooleanUtils.isTrue(fieldChanged)||BooleanUtils.isTrue(headerImageChanged))) {
                customerVo.setStatus(Customer.Status.created);
              }
            }
            showLoading(R.string.in_process_of_update);
            updateCustomer(customerVo);
            break;
          case 37:
            showLoading(R.string.in_process_of_save);
            saveCustomer(customerVo);
            break;
          case 38:
            showLoading(R.string.in_process_of_save);
            saveCustomer(customerVo);
            break;
        }
      }
    }
  }

  /**
   * Edits just report success and close. New customers leave only once the save has filled in an
   * id: type 37 opens the details screen for that id, type 38 returns the id to the caller, and
   * both announce the new customer by broadcast.
   */
  private void finishWithResult() {
    if(type == 2) {
      setResult(RESULT_OK);
      finish();
    } else if((type == 37 ||  type == 38) && StringUtils.isNotEmpty(customerVo.getId())) {
      Intent intent = new Intent();
      intent.putExtra("id", customerVo.getId());
      if(type == 37) {
        intent.setClass(EditCustomerActivity.this, CustomerDetailsActivity.class);
        setResult(RESULT_OK);
        startActivity(intent);
      } else if(type == 38) {
        setResult(RESULT_OK, intent);
      }
      BroadcastManager.sendBroadcast("ue.ykx.broadcast.add.customer",customerVo);
      finish();
    }
  }

  private void updateCustomer(final Customer customer) {
    // Also used by the eliminate dialog, which is why the eliminate flag is passed in here rather
    // than read later.
    UpdateCustomerAsyncTask task = new UpdateCustomerAsyncTask(this, customer,eliminate);
    task.setAsyncTaskCallback(new AsyncTaskCallback() {
      @Override
      public void action(AsyncTaskResult result) {
        switch (result.getStatus()) {
          case AsyncTaskResult.SUCCESS:
            // The callback keeps running after finishWithResult, so the toast below still shows.
            finishWithResult();
            String message = AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.update_success);
            ToastUtils.showShort(message);
            break;
          case AsyncTaskResult.ERROR_ALREADY_EXISTS:
            String message2 = AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.code_already_exists);
            ToastUtils.showLong(message2);
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, 2);
            break;
        }
        // Runs for every status so a failed update leaves the form editable again.
        findViewById(R.id.iv_save).setEnabled(true);
        dismissLoading();
      }
    });
    task.execute();
  }

  private void saveCustomer(final Customer customer) {
    // Same callback handling as updateCustomer, except for the success text and the handler
    // argument used on failure.
    SaveCustomerAsyncTask task = new SaveCustomerAsyncTask(this, customer);
    task.setAsyncTaskCallback(new AsyncTaskCallback() {
      @Override
      public void action(AsyncTaskResult result) {
        switch (result.getStatus()) {
          case AsyncTaskResult.SUCCESS:
            finishWithResult();
            String message = AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.add_success);
            ToastUtils.showShort(message);
            break;
          case AsyncTaskResult.ERROR_ALREADY_EXISTS:
            String message2 = AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.code_already_exists);
            ToastUtils.showLong(message2);
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, 5);
            break;
        }
        findViewById(R.id.iv_save).setEnabled(true);
        dismissLoading();
      }
    });
    task.execute();
  }

  private void deleteCustomer(String id){
    DeleteCustomerAsyncTask task = new DeleteCustomerAsyncTask(this, id);
    task.setAsyncTaskCallback(new AsyncTaskCallback() {
      @Override
      public void action(AsyncTaskResult result) {
        switch (result.getStatus()){
          case AsyncTaskResult.SUCCESS:
            // On success the activity closes with result code 4, and referenced-data failures get
            // their own message.
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.delete_success));
            setResult(4);
            finish();
            break;
          case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
            ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.db_error_delete_customer_fail));
            break;
          default:
            ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.db_load_fail));
            break;
        }
        dismissLoading();
      }
    });
    task.execute();
  }

  /**
   * One task per setting code. The price type and warehouse defaults trigger a lookup by name,
   * while the settlement default is only stored for settingSettlementSelector to use.
   */
  private void loadDefaultSetting(final Setting.Code code){
    showCancelableLoading(R.string.load_setting_detail);
    LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
      @Override
      public void action(LoadSettingDetailAsyncTaskResult result) {
        if(result != null){
          switch (result.getStatus()){
            case AsyncTaskResult.SUCCESS:
              Setting setting = result.getSetting();
              if(setting != null){
                switch (code) {
                  case defaultGoodsPriceCategoryName:
                    if(StringUtils.isNotEmpty(setting.getStringValue())){
                      loadPriceTypeDetails(setting.getStringValue());
                    }
                    break;
                  case defaultSettlement:
                    defaultSettlementId = setting.getStringValue();
                    break;
                  case defaultDeliveryWarehouse:
                    if(StringUtils.isNotEmpty(setting.getStringValue())){
                      loadDeliveryWarehouseDetails(setting.getStringValue());
                    }
                    break;
                }

              }
              break;
            default:
              AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
              break;
          }
        }else{
          ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.loading_user_fail));
        }
        dismissLoading();
      }
    });
    task.execute();
  }

  private void loadSetting(final Setting.Code code){
    showCancelableLoading(R.string.load_setting_detail);
    LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
      @Override
      public void action(LoadSettingDetailAsyncTaskResult result) {
        if(result != null){
          switch (result.getStatus()){
            case AsyncTaskResult.SUCCESS:
              Setting setting = result.getSetting();
              if(setting != null){
                switch (code) {
                  case customerRequiredField:
                    if(StringUtils.isNotEmpty(setting.getValue())){
                      requiredFields = new ArrayList<>();
                      // The setting value is split only on the full-width comma. For example,
                      // "A，B" yields the two entries A and B, and an ASCII comma stays inside a
                      // single entry.
                      String[] s = setting.getValue().split("，");
                      for(String str : s){
                        requiredFields.add(str);
                      }
                      showRequiredFieldTags();
                    }
                    break;
                  case createCustomerNeedApprove:
                    // A missing boolean value counts as no approval needed.
                    needApprove = setting.getBooleanValue() == null ? false : setting.getBooleanValue().booleanValue();
                    break;
                }

              }
              break;
            default:
              AsyncTaskUtils.handleMessage(EditCustomerActivity.this,result, 6);
              break;
          }
        }else{
          ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, null, R.string.loading_user_fail));
        }
        dismissLoading();
      }
    });
    task.execute();
  }

  /**
   * Shows the required marker for six of the field tokens. Name and photo can be required by
   * saveForm but get no marker here.
   */
  private void showRequiredFieldTags(){
    if(CollectionUtils.isNotEmpty(requiredFields)){
      if(requiredFields.contains("联系人")){
        findViewById(R.id.tv_contact_person_tag).setVisibility(View.VISIBLE);
      }
      if(requiredFields.contains("手机")){
        findViewById(R.id.tv_mobile_tag).setVisibility(View.VISIBLE);
      }
      if(requiredFields.contains("电话")){
        findViewById(R.id.tv_phone_tag).setVisibility(View.VISIBLE);
      }
      if(requiredFields.contains("地址")){
        findViewById(R.id.tv_address_demand_tag).setVisibility(View.VISIBLE);
      }
      if(requiredFields.contains("线路")){
        findViewById(R.id.tv_route_tag).setVisibility(View.VISIBLE);
      }
      if(requiredFields.contains("社会信用代码")){
        findViewById(R.id.tv_business_license_number_tag).setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Sets only the displayed settlement name. saveForm later recovers the id by matching this name
   * against the loaded settlements.
   */
  private void loadSettlementName(final String id) {
    LoadSettlementDetailAsyncTask task = new LoadSettlementDetailAsyncTask(this, id);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettlementDetailAsyncTaskResult>() {
      @Override
      public void action(LoadSettlementDetailAsyncTaskResult result) {
        switch (result.getStatus()) {
          case AsyncTaskResult.SUCCESS:
            if(result.getSettlement()!=null){
              String name = result.getSettlement().getName();
              settleTypeText.setText(ObjectUtils.toString(name));
            }
            break;
          default:
            AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, 6);
            break;
        }
      }
    });
    task.execute();
  }

  private void loadCustomerDetails(final String id) {
    LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, id);
    task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
      @Override
      public void action(LoadCustomerDetailAsyncTaskResult result) {
        if (result != null) {
          switch (result.getStatus()) {
            case AsyncTaskResult.SUCCESS:
              customerVo = result.getCustomer();
              if (customerVo != null) {
                showCustomer(customerVo);
                // A loaded customer with both coordinates is treated as already located, and its
                // address icon is switched and disabled so it cannot start another fix.
                if(StringUtils.isNotEmpty(customerVo.getLongitude()) && StringUtils.isNotEmpty(customerVo.getDimension())){
                  locationFixed = true;
                  addressIcon.setImageResource(R.mipmap.icon_location_normal_128px);
                  addressIcon.setEnabled(false);
                }else{
                  locationFixed = false;
                }
                updateLocationStatus();
              } else {
                showLoadError(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.loading_fail));
              }
              break;
            default:
              AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, 6);
              break;
          }
        } else {
          showLoadError(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.loading_fail));
          ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.loading_fail));
        }
        dismissLoading();
      }

      // The retry action on the error view shows loading and repeats the same load with the same
      // id.
      private void showLoadError(String message) {
        loadErrorViewManager.show(message, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showLoading();
            loadCustomerDetails(id);
          }
        });
      }
    });
    task.execute();
  }

  /**
   * Reads coordinates from customerVo only, so a new live fix stored in mapLocation does not
   * change this subtitle.
   */
  private void updateLocationStatus() {
    if(StringUtils.isNotEmpty(customerVo.getLongitude()) && StringUtils.isNotEmpty(customerVo.getDimension())) {
      viceTitle.setText("(已定位)");
    } else {
      viceTitle.setText("(未定位)");
    }
  }

  private void setupDiscountInput(){
    // Set before the watcher is attached, so this starting value is never checked.
    discountEdit.setText("100");
    discountEdit.addTextChangedListener(new YkxTextWatcher() {
      @Override
      public void input(String s, int start, int before, int count) {
        if(StringUtils.isNotEmpty(s)){
          double d = Double.parseDouble(s);
          // Values above 200 are cut back. For example, 250 becomes "250.0", which does not start
          // with "100", so the field is set to "25". A value of 1000 becomes "1000.0", which does
          // start with "100", so the field is set to "100".
          if(d > 200){
            ToastUtils.showLong(R.string.message_max_is_two_hundred);
            String str = Double.toString(d);
            if(str.substring(0, 3).equals("100")){
              discountEdit.setText("100");
              discountEdit.setSelection(discountEdit.getText().toString().length());
            }else {
              String str2 = str.substring(0, 2);
              discountEdit.setText(str2);
              discountEdit.setSelection(discountEdit.getText().toString().length());
            }
          }
          // Values below 1 reset to "1". Each reset calls setText again inside the watcher, but
          // the new value is in range, so the second pass changes nothing.
          if(d < 1){
            ToastUtils.showLong(R.string.message_min_is_one);
            discountEdit.setText("1");
            discountEdit.setSelection(discountEdit.getText().toString().length());
          }
        }
      }
    });
    FieldLengthLimit.setPriceInput(discountEdit);
  }

}
