/*
 * Shows one customer's record, identified by the "id" intent extra, and lets the user act on it.
 * onCreate reads the role permission list and the "type" extra, starts loading the salesman-edit
 * setting, turns the permission list into view flags, binds the views and then requests the
 * customer detail. When the detail arrives, fillCustomer writes every field and starts two further
 * lookups: one for the settlement name and one for the store format label. Clicks go through
 * onClick, which needs the loaded customer for most targets and opens report, fee, price,
 * navigation, image and edit screens with bundles built from it. An edit screen started with
 * request code 2 reports back through onActivityResult, which reloads the detail or closes this
 * screen.
 */
package ue.ykx.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadCustomerStoreFormatListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettlementDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerStoreFormatListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettlementDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.CustomerStoreFormatVo;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.CommunicationUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.RoundAngleImage;

/**
 * Acts as the click listener for every view registered in initClick and for the header image set
 * up in fillCustomer, so all clicks on this screen end in onClick.
 */
public class CustomerDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Customer returned by the last detail load and assigned only in that callback. While it is
     * null, onClick ignores every target except approve, header image and the contact toggle.
     */
    private CustomerVo customer;

    /**
     * Role permission entries read once in onCreate. checkPermissions treats the presence of a
     * code as a restriction that clears one of the view flags.
     */
    private List<RoleAppPermission> rolePermissions;

    //销售员是否可以修改客户资料
    private boolean salesmanCanEditCustomer;

    /**
     * Wraps the details scroll view and shows a message with a retry action that reloads the
     * customer when a load fails.
     */
    private LoadErrorViewManager loadErrorViewManager;

    // 来源类型
    private int sourceType;

    //固定资料
    private TextView businessLicenseText;            //营业执照号
    private TextView customerCodeText;                // 客户编码
    private TextView customerDiscountText;            // 整单折扣
    private TextView customerNameText;                // 客户名称
    private TextView customerCategoryText;            // 客户分类
    private TextView priceTypeText;                    // 价格类型
    private TextView settleTypeText;                // 结算类型
    private TextView settleCustomerText;            // 结算客户
    private TextView salesmanText;                    // 营销人员
    private TextView contactPersonText;                // 联系人

    private TextView mobileText;                     // 手机

    private TextView phoneText;                        // 固定电话

    private TextView emailText;                        // QQ/邮箱
    private TextView provinceAndCityText;            // 省份/城市
    private TextView addressText;                    // 收货地址
    private TextView routeText;                        // 路线

    private TextView remarksText;                    // 备注
    private TextView creditLimitText;                // 信用额度
    private TextView creditDaysText;                // 信用账期
    private TextView tradeMoneySumText;         //交易金额
    private TextView debtText;                  //应收总额
    private TextView receivableText;               //出库应收
    private TextView preReceiptBalanceText;                 //预收款项
    private TextView contactsBalanceText;            //往来余额

    private TextView deliveryWarehouseText;                 //提货仓库
    private TextView carSalesCustomerText;                 //车销客户
    private TextView archivingTimeText;                 //建档时间
    private TextView newlyTradingTimeText;                //最新交易时间
    private TextView navigationText;                //导航

    //终端信息
    private TextView storeFormatText;                //业态
    private TextView storeNatureText;                //卖场性质
    private TextView importedGoodsScaleText;            //进口商品规模
    private TextView isNewStoreText;                  //是否新店
    private TextView highEndSupermarketText;                  //是否高端商超

    private RoundAngleImage iconImage;

    /**
     * Despite the name, true means the next tap on the contact toggle will show the contact
     * section. It starts true and is flipped on each tap.
     */
    private boolean contactInfoVisible = true;

    /**
     * True only after a detail load returned a non-null customer. The edit icon opens the editor
     * only while it is true, and a failed or empty reload sets it back to false.
     */
    private boolean customerLoaded;

    /**
     * 是否可以查看[出库应收]
     */
    private boolean canViewReceivable = true;

    /**
     * 是否可以从[客户]详情跳转到[出库应收]的[完整报表]界面
     */
    private boolean canViewReport = true;

    /**
     * 是否可以查看[预收款]
     */
    private boolean canViewPreReceipt = true;

    /**
     * Maps the imported goods scale to a display string. Null, or any constant the switch does not
     * list, gives the empty string.
     */
    private String importedGoodsScaleLabel(Customer.ImportedGoodsScale importedGoodsScale) {
        if (importedGoodsScale != null) {
            switch (importedGoodsScale) {
                case nullValue:
                    return this.getString(R.string.nothing);
                case lessThan30:
                    return this.getString(R.string.thirty_below);
                case moreThan29:
                    return this.getString(R.string.thirty_and_above);
            }
        }
        return "";
    }

    /**
     * Same mapping for store nature: null or an unlisted constant gives the empty string.
     */
    private String storeNatureLabel(Customer.StoreNatureNew storeNatureNew) {
        if (storeNatureNew != null) {
            switch (storeNatureNew) {
                case nullValue:
                    return this.getString(R.string.nothing);
                case nationalKA:
                    return this.getString(R.string.national_KA);
                case provincialRegion:
                    return this.getString(R.string.provincial_region_KA);

            }
        }
        return "";
    }

    /**
     * Writes the loaded customer into the bound text views, so bindViews must have run first; a
     * null customer leaves the screen unchanged. Settlement type and store format are not read
     * from the customer directly. They are fetched by two asynchronous lookups started here and
     * written when those return, so they can appear after the rest of the fields. Boolean fields
     * are shown as the yes/deny strings.
     */
    private void fillCustomer(CustomerVo c) {
        if (c != null) {
            // For an approval request (type 53) whose status is still created, the approve button
            // bar is shown and the approval title set in onCreate stays. In every other case the
            // title switches to the plain details title, including a type 53 request that is no
            // longer in created status.
            if (sourceType == 53 && (c.getStatus() != null) && c.getStatus().equals(Customer.Status.created))
            {
                findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            } else {
                super.setTitle(R.string.title_customer_details);
            }
            // The header image gets its click listener only here, so it can be tapped only after a
            // customer has loaded. The customer id is passed to the image loader along with the
            // URL.
            iconImage = (RoundAngleImage) findViewById(R.id.iv_icon);
            iconImage.setOnClickListener(this);
            ImageLoaderUtils.loadImage(iconImage, c.getHeaderImageUrl(), c.getId());
            // Only a non-empty settlement code triggers the lookup; otherwise the settlement type
            // text keeps its layout value.
            if (StringUtils.isNotEmpty(c.getSettlement())) {
                loadSettlement(c.getSettlement());
            }
            customerCodeText.setText(c.getCode());
            customerNameText.setText(c.getName());
            customerCategoryText.setText(c.getCategoryName());
            // A null or empty price category name falls back to the negotiated price label.
            if (StringUtils.isNotEmpty(c.getGoodsPriceCategoryName())) {
                priceTypeText.setText(c.getGoodsPriceCategoryName());
            } else {
                priceTypeText.setText(getString(R.string.negotiated_price));
            }
            settleCustomerText.setText(c.getSettleCustomerName());
            if (StringUtils.isNotEmpty(c.getSalesmanName())) {
                salesmanText.setText(ObjectUtils.toString(c.getSalesmanName()));
            } else {
                salesmanText.setText(R.string.no);
            }
            contactPersonText.setText(c.getContactPerson());
            mobileText.setText(c.getMobile());
            phoneText.setText(c.getPhone());
            emailText.setText(c.getEmail());
            businessLicenseText.setText(c.getLicense());
            // Province, city and county are joined with no separator, so parts "A", "B" and "C"
            // show as "ABC".
            provinceAndCityText.setText(ObjectUtils.toString(c.getProvinceName()) + ObjectUtils.toString(c.getCityName()) + ObjectUtils.toString(c.getCountyName()));
            addressText.setText(c.getAddress());
            routeText.setText(c.getRoute());
            remarksText.setText(c.getRemark());
            creditDaysText.setText(ObjectUtils.toString(c.getCreditDays()));
            creditLimitText.setText(NumberFormatUtils.formatToGroupDecimal(c.getCreditLimit()));
            tradeMoneySumText.setText(NumberFormatUtils.formatToGroupDecimal(c.getTradeMoneySum()));
            debtText.setText(NumberFormatUtils.formatToGroupDecimal(c.getDebtMoney()));
            receivableText.setText(NumberFormatUtils.formatToGroupDecimal(c.getReceivableMoney()));
            preReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(c.getPreReceiptBalance()));
            // Contact balance is the receivable total minus the advance receipt balance. For
            // example, debt 500.00 and pre-receipt balance 120.00 give 380.00.
            BigDecimal b = NumberUtils.subtract(c.getDebtMoney(), c.getPreReceiptBalance());
            contactsBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(b));
            // A discount rate that NumberUtils reports as zero is shown as 100; any other rate is
            // shown as stored. Either way, 2 is passed as the decimal count, so a rate of 0
            // displays as 100 and a rate of 95 displays as 95.
            customerDiscountText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.isNotZero(c.getDiscountRate()) ? c.getDiscountRate() : new BigDecimal(100), 2));
            deliveryWarehouseText.setText(c.getDeliveryWarehouse());
            archivingTimeText.setText(DateFormatUtils.format(c.getCreateDate()));
            newlyTradingTimeText.setText(DateFormatUtils.format(c.getLastTradeDate()));
            if (c.getIsTruckSale()) {
                carSalesCustomerText.setText(R.string.yes);
            } else {
                carSalesCustomerText.setText(R.string.deny);
            }
            // Store format needs a lookup of the format list to turn the code into its label; an
            // empty code skips the lookup.
            if (StringUtils.isNotEmpty(c.getStoreFormatNew())) {
                loadStoreFormat(c.getStoreFormatNew());
            }
            storeNatureText.setText(ObjectUtils.toString(storeNatureLabel(c.getStoreNatureNew())));
            importedGoodsScaleText.setText(ObjectUtils.toString(importedGoodsScaleLabel(c.getImportedGoodsScale())));
            if (c.getIsStore()) {
                isNewStoreText.setText(R.string.yes);
            } else {
                isNewStoreText.setText(R.string.deny);
            }
            if (c.getTallSupermarket()) {
                highEndSupermarketText.setText(R.string.yes);
            } else {
                highEndSupermarketText.setText(R.string.deny);
            }
        }
    }

    /**
     * Registers this activity as the listener for the action rows and icons. The header image is
     * registered later, in fillCustomer, once a customer is loaded.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.tv_price_table, this);
        setViewClickListener(R.id.icon_sms, this);
        setViewClickListener(R.id.icon_phone, this);
        setViewClickListener(R.id.contact_info, this);
        setViewClickListener(R.id.tv_fee_receipts, this);
        setViewClickListener(R.id.tv_order_detail, this);
        setViewClickListener(R.id.tv_navigation, this);
        setViewClickListener(R.id.tv_consent, this);

        setViewClickListener(R.id.tr_out_of_account_receivable, this);
        setViewClickListener(R.id.tr_pre_receipt_balance, this);
    }

    /**
     * Caches every text view from the layout. It must run before fillCustomer, or the setters
     * would hit null fields; onCreate ensures this by calling initViews before
     * loadCustomerDetails.
     */
    private void bindViews() {
        businessLicenseText = (TextView) findViewById(R.id.txt_business_license_number);
        customerCodeText = (TextView) findViewById(R.id.txt_customer_code);
        customerDiscountText = (TextView) findViewById(R.id.txt_customer_discount);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        customerCategoryText = (TextView) findViewById(R.id.txt_customer_category);
        priceTypeText = (TextView) findViewById(R.id.txt_price_type);
        settleTypeText = (TextView) findViewById(R.id.txt_settle_type);
        settleCustomerText = (TextView) findViewById(R.id.txt_settle_customer);
        salesmanText = (TextView) findViewById(R.id.txt_salesman);
        contactPersonText = (TextView) findViewById(R.id.txt_contact_person);

        mobileText = (TextView) findViewById(R.id.txt_mobile);

        phoneText = (TextView) findViewById(R.id.txt_phone);

        emailText = (TextView) findViewById(R.id.txt_qq_email);
        provinceAndCityText = (TextView) findViewById(R.id.txt_province_and_city);
        addressText = (TextView) findViewById(R.id.txt_address_demand);
        routeText = (TextView) findViewById(R.id.txt_route);

        remarksText = (TextView) findViewById(R.id.txt_remarks);
        creditLimitText = (TextView) findViewById(R.id.txt_credit_limit);
        creditDaysText = (TextView) findViewById(R.id.txt_credit_days);
        tradeMoneySumText = (TextView) findViewById(R.id.txt_trade_money_sum);
        debtText = (TextView) findViewById(R.id.txt_debt);
        receivableText = (TextView) findViewById(R.id.txt_receivable);
        preReceiptBalanceText = (TextView) findViewById(R.id.txt_pre_receipt_balance);
        contactsBalanceText = (TextView) findViewById(R.id.txt_contacts_balance);

        deliveryWarehouseText = (TextView) findViewById(R.id.txt_delivery_warehouse);
        carSalesCustomerText = (TextView) findViewById(R.id.txt_car_sales_customer);
        archivingTimeText = (TextView) findViewById(R.id.txt_archiving_time);
        newlyTradingTimeText = (TextView) findViewById(R.id.txt_newly_trading_time);
        navigationText = (TextView) findViewById(R.id.tv_navigation);

        //终端信息
        storeFormatText = (TextView) findViewById(R.id.txt_store_format);
        storeNatureText = (TextView) findViewById(R.id.txt_store_nature);
        importedGoodsScaleText = (TextView) findViewById(R.id.txt_imported_goods_scale);
        isNewStoreText = (TextView) findViewById(R.id.txt_is_new_store);
        highEndSupermarketText = (TextView) findViewById(R.id.txt_is_high_end_supermarket);
    }

    /**
     * 检查访问[完整报表]、[预收款]、[应收报表]等界面的权限
     */
    private void checkPermissions() {
        // A null or empty list keeps all three flags true, so every linked screen stays reachable.
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission p : rolePermissions) {
                // Each entry matches at most one code, and continue skips the remaining
                // comparisons once a code has matched. Null entries and entries without a code are
                // ignored.
                if ((p != null) && (p.getCode() != null) && p.getCode().equals(RoleAppPermission.Code.preReceipt)) {
                    this.canViewPreReceipt = false;
                    continue;
                }
                if ((p != null) && (p.getCode() != null) && p.getCode().equals(RoleAppPermission.Code.report)) {
                    // The report restriction counts only for a management app login. For other
                    // logins the report code changes nothing, and the receivable screen is
                    // governed by canViewReceivable instead.
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        this.canViewReport = false;
                    }
                    continue;
                }
                if ((p != null) && (p.getCode() != null) && p.getCode().equals(RoleAppPermission.Code.receivableTotal)) {

                    this.canViewReceivable = false;
                }
            }
        }
    }

    /**
     * Fetches the setting that allows salesmen to change customers and uses it to decide whether
     * the edit icon is visible. It is started in onCreate before the customer load, and both loads
     * dismiss the loading indicator in their callbacks. On success this can hide the icon that
     * onCreate made visible for approval requests.
     */
    private void loadSalesmanSetting() {

        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.allowSalesmanToCudCustomer);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                // A missing setting leaves the flag false; false is also passed as
                                // the fallback value to getBooleanValue.
                                salesmanCanEditCustomer = setting.getBooleanValue(false);
                            }
                            // Management app logins always see the edit icon. Salesman app logins
                            // see it only when the setting allows it, and every other login has it
                            // hidden.
                            if (PrincipalUtils.isLoginAuthorizationIn(CustomerDetailsActivity.this, LoginAuthorization.mgmtApp)
                                    || (PrincipalUtils.isLoginAuthorizationIn(CustomerDetailsActivity.this, LoginAuthorization.salesmanApp) && salesmanCanEditCustomer)) {
                                findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.iv_update).setVisibility(View.GONE);
                            }
                            break;
                        default:
                            // Non-success statuses go to the shared handler, and the icon
                            // visibility is left as it was.
                            AsyncTaskUtils.handleMessage(CustomerDetailsActivity.this, result, 6);
                    }

                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CustomerDetailsActivity.this, null, R.string.loading_user_fail));
                }
                // The indicator is dismissed for every outcome, including a null result.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 当点击用户头像时，加载用户头像原图大小
     */
    private void loadImages() {
        Intent intent = getIntent();
        String customerId = intent.getStringExtra("id");
        // Requests the image list for the customer id taken from the intent extras. The loading
        // indicator was shown by the header image click and is dismissed in this callback for
        // every outcome.
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, customerId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {

            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ArrayList<String> imageUrls = new ArrayList<String>();
                            List<Image> images = result.getImageList();
                            if (CollectionUtils.isNotEmpty(images)) {
                                ArrayList<String> sourceUrls = new ArrayList<String>();
                                int size = images.size();
                                // Only images with a non-empty source URL are kept. A list whose
                                // images all lack URLs therefore ends in the same no-image toast
                                // as an empty list.
                                for (int i = 0; i < size; i++) {
                                    String sourceUrl = images.get(i).getSourceUrl();
                                    if (StringUtils.isNotEmpty(sourceUrl)) {
                                        sourceUrls.add(sourceUrl);
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(sourceUrls)) {
                                    // For example, three images where one has an empty source URL
                                    // open the viewer with two URLs.
                                    selectLargeImage(sourceUrls);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils
                                            .getMessageString(CustomerDetailsActivity.this, result, R.string.no_image_data));
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils
                                        .getMessageString(CustomerDetailsActivity.this, result, R.string.no_image_data));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CustomerDetailsActivity.this, result, 6, null);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CustomerDetailsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();

    }

    /**
     * Opens the image viewer screen with the URL list stored under the "goods_image_url" key.
     */
    private void selectLargeImage(ArrayList<String> imageUrls) {

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imageUrls);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * Resolves a settlement code to its name and writes it into the settlement type text. A
     * success with no settlement leaves the text unchanged.
     */
    private void loadSettlement(String settlementCode) {
        LoadSettlementDetailAsyncTask task = new LoadSettlementDetailAsyncTask(this, settlementCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettlementDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettlementDetailAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (result.getSettlement() != null) {
                            String name = result.getSettlement().getName();
                            settleTypeText.setText(ObjectUtils.toString(name));
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(CustomerDetailsActivity.this, result, 6);
                }
            }
        });

        task.execute();
    }

    /**
     * Submits the customer application as approved. The "id" extra is used as the approval item
     * id, so on a type 53 screen the same id drives both the detail load and the approval.
     */
    public void customerApprove() {
        Intent intent = getIntent();
        String approvalId = intent.getStringExtra("id");
        ProcessUnApprovedItmeAsyncTask task = new ProcessUnApprovedItmeAsyncTask(this, approvalId, UnApprovedItemVo.Type.customerApply, "approve");
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(CustomerDetailsActivity.this, result, R.string.approved_success));
                        findViewById(R.id.layout_button).setVisibility(View.GONE);
                        // RESULT_OK tells the screen that started this one that the application
                        // was processed. The button bar is hidden so the approve action cannot be
                        // triggered again here.
                        CustomerDetailsActivity.this.setResult(RESULT_OK);
                        break;
                    // Database errors get their own message; any other status goes to the shared
                    // handler.
                    case AsyncTaskResult.ERROR_DB:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(CustomerDetailsActivity.this, result, R.string.db_error_approved_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(CustomerDetailsActivity.this, result, 6);
                }
            }
        });
        task.execute();
    }

    /**
     * The order matters: views are bound before listeners are set. The error view manager wraps
     * the details scroll view so load failures can be shown there with a retry action.
     */
    public void initViews() {
        super.showBackKey();
        bindViews();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_customer_details));
    }

    /**
     * Loads the customer named by the "id" extra and is the only place that assigns customer. It
     * is called from onCreate, from the retry action and after a successful edit, and each run
     * overwrites customer and refills the views.
     */
    public void loadCustomerDetails() {
        Intent intent = getIntent();
        String customerId = intent.getStringExtra("id");
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, customerId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {

            private void showLoadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        showLoading();
                        loadCustomerDetails();
                    }
                });
            }

            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:

                            // customer is assigned before the null check. A successful response
                            // without a customer therefore also clears the previous customer and
                            // blocks the click targets that need it.
                            customer = result.getCustomer();
                            if (customer != null) {

                                fillCustomer(customer);
                                customerLoaded = true;
                            } else {
                                customerLoaded = false;
                                showLoadError(AsyncTaskUtils.getMessageString(CustomerDetailsActivity.this, result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Other statuses go through the shared handler, which calls back with
                            // a message when a load error should be shown. The retry view and
                            // customerLoaded are updated only in that callback.
                            AsyncTaskUtils.handleMessage(CustomerDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String message) {

                                    showLoadError(message);
                                    customerLoaded = false;
                                }
                            });
                    }
                } else {
                    // A null result both shows the retry view and raises a long toast with the
                    // same loading-failed message.
                    showLoadError(AsyncTaskUtils.getMessageString(CustomerDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils
                            .showLong(AsyncTaskUtils.getMessageString(CustomerDetailsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        // The indicator is shown after the task is started, and the callback dismisses it for
        // every outcome.
        task.execute();
        this.showLoading();
    }

    /**
     * Turns a store format code into its label by fetching the format list and scanning it. The
     * caller only passes a non-empty code.
     */
    public void loadStoreFormat(final String code) {
        LoadCustomerStoreFormatListAsyncTask task = new LoadCustomerStoreFormatListAsyncTask(this, 0,
                null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerStoreFormatListAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerStoreFormatListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<CustomerStoreFormatVo> vos = result.getCustomerStoreFormatVos();
                        if (vos != null && vos.size() > 0) {
                            for (int i = 0, size = vos.size(); i < size; i++) {
                                // The first entry whose code equals the customer's code wins. With
                                // no match, or an empty list, the store format text keeps its
                                // layout value.
                                if (code.equals(vos.get(i).getCode())) {
                                    storeFormatText.setText(ObjectUtils.toString(vos.get(i).getValue()));
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(CustomerDetailsActivity.this, result, 6);
                }
            }
        });
        task.execute();
    }

    /**
     * Handles results from screens started for a result. Only request code 2, used by the edit
     * icon, is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("test", "test :" + requestCode + " " + resultCode);
        // After a successful edit, the detail is reloaded and RESULT_OK is passed on so the caller
        // can refresh as well.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                loadCustomerDetails();
                setResult(RESULT_OK);
            }
        } else if (resultCode == 4) {
            if (requestCode == 2) {
                setResult(4);
                finish();
            }
        }
    }

    /**
     * Most targets read fields of customer, so the guard returns early while it is null. Approve,
     * header image and the contact toggle are let through because they use the intent extras or
     * views instead.
     */
    @Override
    public void onClick(View v) {
        // The intent and bundle are created on every click, but only the branches that start a
        // screen fill and use them.
        Intent i = new Intent();
        Bundle b = new Bundle();
        if (customer == null && v.getId() != R.id.tv_consent && v.getId() != R.id.iv_icon && v.getId() != R.id.contact_info) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_consent:
                customerApprove();
                break;
            case R.id.iv_icon:
                showLoading();
                loadImages();
                break;
            case R.id.tv_price_table:
                b.putString("id", customer.getId());
                b.putString("name", customer.getName());
                b.putString("price", "customer");
                b.putString("goodsPriceCategory", customer.getGoodsPriceCategoryName());
                startActivityForResult(GoodsPriceActivity.class, b);
                break;
            // 显示或隐藏详细联系信息
            case R.id.contact_info:
                // Each tap toggles the contact section and swaps the arrow image: up when open,
                // down when closed.
                View v1 = findViewById(R.id.view_icon);
                if (contactInfoVisible) {
                    findViewById(R.id.layout_contact_info).setVisibility(View.VISIBLE);
                    v1.setBackgroundResource(R.mipmap.green_arrows_top);
                    contactInfoVisible = false;
                } else {
                    findViewById(R.id.layout_contact_info).setVisibility(View.GONE);
                    v1.setBackgroundResource(R.mipmap.green_arrows_bottom);
                    contactInfoVisible = true;
                }
                break;
            // 发送短信，客户没有手机号时提示
            case R.id.icon_sms:
                // Only a null or empty mobile number triggers the toast. Any other value is handed
                // to the SMS sender as is.
                if (StringUtils.isEmpty(customer.getMobile())) {
                    ToastUtils.showShort(R.string.mobile_null);
                } else {
                    CommunicationUtils.sendSMS(this, customer.getMobile());
                }
                break;
            case R.id.icon_phone:
                // Same rule as for SMS: only a null or empty mobile number is reported instead of
                // dialling.
                if (StringUtils.isEmpty(customer.getMobile())) {
                    ToastUtils.showShort(R.string.mobile_null);
                } else {
                    CommunicationUtils.call(this, customer.getMobile());
                }
                break;
            // The whole customer object goes to the navigation screen as a serializable extra,
            // with the request code taken from Common.
            case R.id.tv_navigation:
                b.putSerializable("customer", customer);
                startActivityForResult(NavigationActivity.class, b, Common.NAVIGATION_REQUEST);
                break;
            case R.id.tv_fee_receipts:
                i.setClass(this, FeeManageActivity.class);
                i.putExtra("type", 15);
                i.putExtra("id", customer.getId());
                // The "if_on_line" flag from this screen's own intent is forwarded, defaulting to
                // false when absent.
                i.putExtra("if_on_line", getIntent().getBooleanExtra("if_on_line", false));
                i.putExtra("name", customer.getName());
                startActivity(i);
                break;
            case R.id.tr_out_of_account_receivable:

                b.putInt("type", 15);

                // Management app logins are gated by canViewReport and all other logins by
                // canViewReceivable. Either way, the same report screen opens with type 15 and the
                // customer id and name.
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    if (canViewReport) {
                        b.putString("customer_id", customer.getId());
                        b.putString("customer_name", customer.getName());
                        startActivity(ReceivableCollectReportActivity.class, b);
                    } else {
                        ToastUtils.showLong("您没有查看“出库应收”的权限。");
                    }
                } else {
                    if (canViewReceivable) {
                        b.putString("customer_id", customer.getId());
                        b.putString("customer_name", customer.getName());
                        startActivity(ReceivableCollectReportActivity.class, b);
                    } else {
                        ToastUtils.showLong("您没有查看“出库应收”的权限。");
                    }
                }
                break;
            case R.id.tr_pre_receipt_balance:
                // Blocked only when the role list contained the pre-receipt code; 67 is sent as
                // the "tag" extra.
                if (canViewPreReceipt) {
                    b.putInt("tag", 67);
                    b.putString("customer_id", customer.getId());
                    b.putString("customer_name", customer.getName());
                    startActivity(PreReceiptListActivity.class, b);
                } else {
                    ToastUtils.showLong("您没有查看“预收款项”的权限。");
                }
                break;
            case R.id.tv_order_detail:
                i.setClass(this, SaleCollectActivity.class);
                i.putExtra("id", customer.getId());
                i.putExtra("name", customer.getName());
                startActivity(i);
                break;
            case R.id.iv_update:
                // Edit opens only once a customer has loaded. Request code 2 is what
                // onActivityResult checks for the editor's result.
                if (customerLoaded) {
                    b.putString("id", customer.getId());
                    startActivityForResult(EditCustomerActivity.class, b, 2);

                }
                break;
        }
    }

    /**
     * The setup order matters. The permission list and source type are read before anything that
     * uses them, and checkPermissions runs after rolePermissions is set. initViews binds the views
     * before loadCustomerDetails can fill them. Type 53 marks an approval request: it gets the
     * approval title and a visible edit icon, both of which fillCustomer and the salesman setting
     * callback may change later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        sourceType = getIntent().getIntExtra("type", -1);
        if (sourceType == 53) {
            super.setTitle(R.string.unapproved_item_type_customer_apply);
            findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
        } else {
            super.setTitle(R.string.title_customer_details);
        }
        loadSalesmanSetting();
        checkPermissions();
        initViews();

        showLoading();
        loadCustomerDetails();
    }
}
