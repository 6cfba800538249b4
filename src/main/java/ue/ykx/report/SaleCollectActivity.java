/*
 * Shows a monthly sales summary in either shipment or billing mode, filtered by the salesman or
 * customer passed in the launching intent. onCreate decides whether profit figures are visible,
 * reads the intent extras, builds the views and loads the first list for the current mode.
 * loadingData and loadBillingTotalList both feed bindSaleTotals, which turns each month row into a
 * SaleCollectModel for the adapter and fills in the total amounts. Expanding a month fetches its
 * daily and per-object rows into that model the first time, and tapping a day row opens
 * DaySaleActivity. The shared isShipmentMode flag decides which loader every tab, refresh,
 * expansion and child click uses, and a non-empty salesmanId always takes precedence over
 * customerId.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadBillingTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadBillingTotalListAsyncTask;
import ue.core.report.asynctask.LoadSaleTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadSaleTotalListAsyncTask;
import ue.core.report.asynctask.result.LoadBillingTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBillingTotalListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleTotalListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;
import ue.core.report.vo.SaleTotalVo;
import ue.ykx.R;
import ue.ykx.adapter.SaleCollectAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.SaleCollectModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * @description 销售汇总
 */
public class SaleCollectActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 当前角色
	 */
	private EnterpriseUser.Role currentRole;
    /**
     * 是否显示利润
     */
    private boolean isProfitVisible;
    /**
     * 角色权限
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Item受点击的索引
     */
    private int expandedGroupIndex = -1;
    /**
     * 加载状态管理器
     */
    private LoadErrorViewManager loadErrorViewManager;

	/**
	 * 交货汇总列表
	 */
	private PullToRefreshExpandableListView refreshListView;
    /**
     * 业务员Id
     */
    private String salesmanId;
    /**
     * 搜索业务员管理器
     */
    private SelectSalesmanManager selectSalesmanManager;
    /**
     * 搜索客户管理器
     */
    private SelectCustomerManager selectCustomerManager;
	/**
	 * 交货汇总适配器
	 */
	private SaleCollectAdapter saleCollectAdapter;
    /**
     * 客户Id
     */
    private String customerId;
	/**
	 * 数据页码
	 */
	private int pageIndex;
	/**
	 * 业务员或客户布局
	 */
	private LinearLayout salesmanLayout;
    /**
     * 客户名称
     */
    private String customerName;
	/**
	 * 业务员名称
	 */
	private String salesmanName;
    /**
     * 业务员或客户
     */
    private TextView salesmanLabel;
    /**
     * 业务员或客户名称
     */
    private TextView salesmanValueView;
	/**
	 * 总金额
	 */
	private TextView allShipmentView;
	/**
	 * 总收款金额
	 */
	private TextView allReturnedView;
	/**
	 * 出货汇总Tab按钮
	 */
	private TextView shipmentCollectTab;
	/**
	 * 开发票汇总Tab按钮
	 */
	private TextView billingCollectTab;

    /**
     * 是否是出货汇总
     */
    private boolean isShipmentMode = true;

    /**
     * The order of steps matters here. Profit visibility is decided before initView so that
     * initListView can hand it to the adapter. The intent extras are also read before initView,
     * because initSalesmanViews and initListView read customerName, salesmanName and
     * isShipmentMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_collect);

        // Cached for the profit check below and for the director tab labels in initSalesmanViews.
        currentRole = PrincipalUtils.getLastRole(this);

        //查询利润权限
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            loadSetting(Setting.Code.allowSalesmanReportProfit);
        } else {
            // For all other logins, profit starts visible. A boss always keeps it. Any other
            // non-null role loses it as soon as its permission list holds an entry whose code is
            // profit; for example, a director with a profit entry ends with false.
            isProfitVisible = true;
            if (currentRole != null && !currentRole.equals(EnterpriseUser.Role.boss)) {
                rolePermissions = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(rolePermissions)) {
                    for (RoleAppPermission permission : rolePermissions) {
                        if (permission != null && permission.getCode() != null
                                && permission.getCode().equals(RoleAppPermission.Code.profit)) {
                            isProfitVisible = false;
                            break;
                        }
                    }
                }
            }
        }

        //客户Id和业务员Id
        customerId = getIntent().getStringExtra("id");
        // Extras: "id" and "name" describe a customer, while "saleman_id" and "saleman_name"
        // describe a salesman; any of them may be absent and then stay null.
        salesmanId = getIntent().getStringExtra("saleman_id");
		customerName = getIntent().getStringExtra("name");
		salesmanName = getIntent().getStringExtra("saleman_name");
        // A missing "tag" extra means shipment mode; only an explicit false starts on the billing
        // summary.
        isShipmentMode = getIntent().getBooleanExtra("tag", true);

        // 初始化视图
		initView();
		// This loader is dismissed by the first list load's callback, whether the load succeeds,
		// fails or returns null.
		showLoading();
        if (isShipmentMode) {
            loadingData(0);
        } else {
            loadBillingTotalList(0);
        }
    }

    // 初始化视图
    private void initView() {
        // Both pickers are created up front; onClick later decides which one to open based on the
        // salesman and customer values.
        selectCustomerManager = new SelectCustomerManager(this, false);
        selectSalesmanManager = new SelectSalesmanManager(this, false, true);
        // Directors see the department variant of the title; every other role sees the plain
        // sale-collect title.
        if (PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.director)) {
            setTitle(R.string.sale_collect_apartment);
        } else {
            setTitle(R.string.sale_collect);
        }
		showBackKey();
        initSalesmanViews();
        initClick();
        initListView();
        // Created after initListView because it wraps refreshListView, which has to be found
        // first.
        loadErrorViewManager = new LoadErrorViewManager(this, refreshListView);
		salesmanLayout = (LinearLayout) findViewById(R.id.ll_salesman);
    }

    //初始化业务员或客户、合计金额和Tab控件
    private void initSalesmanViews() {
		// When neither name was passed, the label and value keep the text defined in the layout.
		salesmanValueView = (TextView) findViewById(R.id.txt_salesman);
		salesmanLabel = (TextView) findViewById(R.id.tv_salesman);
		//传递的业务员名称不为空，设置并显示业务员
		if (StringUtils.isNotEmpty(salesmanName)) {
			salesmanLabel.setText("业务员:");
			salesmanValueView.setText(salesmanName);
		}
        //传递的客户名称不为空，设置并显示客户
        if (StringUtils.isNotEmpty(customerName)) {
            // Runs after the salesman branch, so when both names were passed the customer text
            // overwrites the salesman text.
            salesmanLabel.setText("客户名称:");
            salesmanValueView.setText(customerName);
        }
		allShipmentView = (TextView) findViewById(R.id.txt_all_shipment);
		allReturnedView = (TextView) findViewById(R.id.txt_all_returned);
		shipmentCollectTab = (TextView) findViewById(R.id.tv_report_shipment_collect);
		billingCollectTab = (TextView) findViewById(R.id.tv_report_billing_collect);
		// Directors get department wording on both tabs, matching the title chosen in initView.
		if (currentRole.equals(EnterpriseUser.Role.director)) {
			shipmentCollectTab.setText(R.string.sale_collect_apartment);
			billingCollectTab.setText(R.string.report_billing_collect_apartment);
		}
		//判读是否是出货汇总Tab，不是则切换到开发票Tab
		if (!isShipmentMode) {
			// Only billing mode calls selectTab at start-up; the shipment tab's initial look comes
			// from the layout.
			selectTab(billingCollectTab,shipmentCollectTab,R.drawable.btn_selector_right);
		}
    }

    //初始化按钮事件
    private void initClick() {
        // All three views route to this activity's onClick, which switches on the view id.
        setViewClickListener(R.id.tv_report_shipment_collect, this);
        setViewClickListener(R.id.tv_report_billing_collect, this);
        setViewClickListener(R.id.ll_salesman, this);
    }

    //初始化销售汇总表默认数据
    private void initListView() {
        refreshListView = (PullToRefreshExpandableListView) findViewById(R.id.elv_sale_collect);
        saleCollectAdapter = new SaleCollectAdapter(this);
        // This is the value known at this point; if loadSetting finishes later, its callback
        // pushes the new value into the adapter again.
        saleCollectAdapter.isAllowSalesmanReportProfit(isProfitVisible);
        //将开发票汇总适配器设为非出货汇总
        if (!isShipmentMode) {
            // The adapter's billing flag mirrors isShipmentMode here, and onClick sets it again on
            // each tab switch.
            saleCollectAdapter.isBillingCollect(true);
        }
		refreshListView.setAdapter(saleCollectAdapter);
		// BOTH enables pull-down and pull-up; both handlers below reload page 0 of the current
		// mode, replacing the list.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setShowBackTop(true);
        refreshListView.setOnGroupClickListener(groupClickListener);
		refreshListView.setOnChildClickListener(childClickListener);
        refreshListView.setOnRefreshListener(refreshListener);
    }

    /**
     * 数据刷新事件
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase
            .OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            // Pull-down reloads the first page with the loader that matches the active tab.
            if (isShipmentMode) {
                loadingData(0);
            } else {
                loadBillingTotalList(0);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            // Pull-up also passes 0, so it repeats the same request. The pageIndex argument only
            // chooses between the "no data" and "no more data" toasts and whether the error view
            // may appear.
            if (isShipmentMode) {
                loadingData(0);
            } else {
                loadBillingTotalList(0);
            }
        }
    };

    /**
     * 展开点击事件
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Tapping the same group twice resets the index to -1; tapping another group stores
            // its position. For example, taps on 2, 2 and then 3 leave -1 and then 3.
            if (groupPosition == expandedGroupIndex) {
                expandedGroupIndex = -1;
            } else {
                expandedGroupIndex = groupPosition;
            }
            SaleCollectModel saleCollectModel = saleCollectAdapter.getGroup(groupPosition);
            // A null objective list marks a month whose detail has never been loaded, so the
            // detail is fetched once per model. On success, the loader expands the group itself.
            if (saleCollectModel.getSaleTotalObjectiveVos() == null) {
                showLoading();
                if (isShipmentMode) {
                    loadSaleDailyList(saleCollectModel, groupPosition);
                } else {
                    loadBillingDailyList(saleCollectModel, groupPosition);
                }
            }
            saleCollectAdapter.notifyDataSetChanged();
            // Returning false lets ExpandableListView do its own expand and collapse, so a month
            // that is already loaded toggles at once.
            return false;
        }
    };

	/**
	 * @description 出货汇总-加载出货单列表
	 */
	private void loadingData(final int pageIndex){
        LoadSaleTotalListAsyncTask loadSaleTotalListAsyncTask = null;
        // A non-empty salesmanId wins: the task is built with a null customer and the salesman id.
        // Otherwise customerId alone is passed.
        if (StringUtils.isNotEmpty(salesmanId)) {
            loadSaleTotalListAsyncTask = new LoadSaleTotalListAsyncTask(this, null, salesmanId);
        } else {
            loadSaleTotalListAsyncTask = new LoadSaleTotalListAsyncTask(this, customerId);
        }
		loadSaleTotalListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleTotalListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleTotalVo> saleTotalVos = result.getSaleTotalVos();
							CountVo countVo = result.getCountVo();
                            // An empty result shows "no data" for page 0 and "no more data"
                            // otherwise. The pageIndex field is incremented only when rows arrive.
                            if (saleTotalVos == null || saleTotalVos.size() == 0) {
                                if (pageIndex == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, result, R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, result, R.string.no_more_data));
                                }
                            } else {
                                SaleCollectActivity.this.pageIndex++;
                            }
							// Also runs for an empty list, which replaces the rows shown before
							// with nothing.
							bindSaleTotals(saleTotalVos, countVo);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // On failure, handleMessage decides the message. The full-screen error
                            // view with retry is shown only when page 0 was being loaded.
                            AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorInfo) {
                                    if (pageIndex == 0) {
                                        showLoadError(errorInfo);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the retry error view for page 0 and, in every case, a
                    // load-failure toast.
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                }
                // Reached on every path, so both the pull-to-refresh indicator and the loading
                // dialog are always closed.
                refreshListView.onRefreshComplete();
				dismissLoading();
            }

            // The retry button shows the loader and restarts the shipment list from page 0;
            // loadBillingTotalList has its own copy that restarts billing.
            public void showLoadError(String errorInfo) {
                loadErrorViewManager.show(errorInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
		loadSaleTotalListAsyncTask.execute();
    }

    /**
	 * @description 绑定汇总列表和合计金额
	 * @param saleTotals 销售汇总集合
	 * @param countVo 合计金额
	 */
	private void bindSaleTotals(List<SaleTotalVo> saleTotals, CountVo countVo) {
		// Builds a new list on every call, skipping null entries, and passes it to the adapter so
		// earlier groups are replaced rather than appended. Because the models are new, any daily
		// detail loaded before has to be fetched again on the next expansion.
		List<SaleCollectModel> saleCollectModelList = new ArrayList<>();
		for (int i = 0; i < saleTotals.size(); i++) {
			SaleTotalVo saleTotalVo = saleTotals.get(i);
			if (saleTotalVo != null) {
				SaleCollectModel model = new SaleCollectModel(saleTotalVo);
				saleCollectModelList.add(model);
			}
		}
		saleCollectAdapter.notifyDataSetChanged(saleCollectModelList);

		// When countVo is null, the totals from the previous load stay on screen.
		if (countVo != null) {
			allShipmentView.setText(NumberFormatUtils.formatToGroupThousandDecimal(countVo.getTotalMoney(),
					true, 4));
			allReturnedView.setText(NumberFormatUtils.formatToGroupThousandDecimal(countVo.getTotalReceiptMoney(),
					true, 4));
		}
	}

	/**
     * 子节点点击事件
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The first saleTotalObjectiveSize children are per-object rows and do nothing; only
            // the day rows after them open DaySaleActivity. For example, with 3 object rows, taps
            // on children 0 to 2 are ignored and a tap on child 3 opens the day screen.
            SaleCollectModel model = saleCollectAdapter.getGroup(groupPosition);
            if(model != null && childPosition >= model.saleTotalObjectiveSize()){
                Bundle bundle = new Bundle();
                SaleTotalDayVo saleTotalDayVo = model.getSaleTotalDayChild(childPosition);
                // If no day row is found, the date and profit extras are left out, but the screen
                // still opens with the tag and ids.
                if (saleTotalDayVo != null) {
                    bundle.putString("order_create_date", saleTotalDayVo.getOrderDate());
                    bundle.putString("total_profit", NumberFormatUtils.formatToSmartGroupThousandDecimal(saleTotalDayVo.getProfit()));
                }
                // The tag string tells DaySaleActivity which summary the day belongs to, following
                // the active tab.
                if (isShipmentMode) {
                    bundle.putString("tag", "shipment");
                } else {
                    bundle.putString("tag", "billing");
                }
                // Both ids are passed as they stand, so either may be null.
                bundle.putString("customer_id", customerId);
                bundle.putString("saleman_id", salesmanId);
				startActivity(DaySaleActivity.class, bundle);
            }
            // Returning false leaves the list's default child-click handling in place.
            return false;
        }
    };

    /**
     * 点击处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_report_shipment_collect:
                // Each tab switch highlights its tab, sets the adapter mode and sets
                // isShipmentMode before loading. Later refreshes, expansions and child clicks read
                // that flag, so they follow the new tab. pageIndex resets to 0 so the empty-result
                // toasts start over.
                selectTab(shipmentCollectTab, billingCollectTab, R.drawable.btn_selector_left);
                saleCollectAdapter.isBillingCollect(false);
                showLoading();
                isShipmentMode = true;
                pageIndex = 0;
                loadingData(0);
                break;
            case R.id.tv_report_billing_collect:
                selectTab(billingCollectTab, shipmentCollectTab, R.drawable.btn_selector_right);
                saleCollectAdapter.isBillingCollect(true);
                showLoading();
                isShipmentMode = false;
                pageIndex = 0;
                loadBillingTotalList(0);
                break;
            case R.id.ll_salesman:
                //业务员的Id和名称都为空时，按客户选择；否则按业务员选择
                if (StringUtils.isEmpty(salesmanId) && StringUtils.isEmpty(salesmanName)) {
                    //客户的Id或名称不为空
                    if (StringUtils.isNotEmpty(customerId) || StringUtils.isNotEmpty(customerName)) {
                        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                            @Override
                            public boolean callback(Customer customer) {
                                if (customer != null) {
                                    // A picked customer replaces the id and name, updates the
                                    // shown value and reloads through loadingData, the shipment
                                    // loader; a null pick changes nothing.
                                    customerId = customer.getId();
                                    customerName = customer.getName();
                                    salesmanValueView.setText(ObjectUtils.toString(customerName));
                                    loadingData(0);
                                }
                                return true;
                            }
                        }, salesmanId, 130);
                    }
                } else {
                    selectSalesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                        @Override
                        public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                            if (enterpriseUserVo != null) {
                                // A picked salesman replaces the id and name, and the later load
                                // uses the salesman filter; a null pick changes nothing.
                                salesmanId = enterpriseUserVo.getId();
                                salesmanName = enterpriseUserVo.getName();
                                salesmanValueView.setText(ObjectUtils.toString(salesmanName));
                                loadingData(0);
                            }
                            return true;
                        }
                    });
                }
                break;
        }
    }

    /**
     * @description 设置当前TAB
     */
    private void selectTab(TextView position, TextView builtTab, int selectResource) {
        // The selected tab gets main_text coloured text and the given selector drawable: left for
        // shipment, right for billing. The other tab gets main_color text and a background colour
        // of 0, which Android treats as fully transparent.
        position.setTextColor(getColorValue(R.color.main_text));
        position.setBackgroundResource(selectResource);
        builtTab.setTextColor(getColorValue(R.color.main_color));
        builtTab.setBackgroundColor(0);
    }

    /**
     * @description 加载利润权限设置
     */
    private void loadSetting(final Setting.Code code) {
        // Uses a cancelable loader while the setting loads; dismissLoading at the end of the
        // callback closes it whatever the outcome.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask loadUserDetailAsyncTask = new LoadSettingDetailAsyncTask(this, code);
        loadUserDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case allowSalesmanReportProfit:
                                        // The fallback passed to getBooleanValue is true only when
                                        // the login also holds management-app authorisation;
                                        // otherwise it is false.
                                        boolean visiable = true;
                                        if (!PrincipalUtils.isLoginAuthorizationIn(SaleCollectActivity.this, LoginAuthorization.mgmtApp)) {
                                            visiable = false;
                                        }
                                        isProfitVisible = setting.getBooleanValue(visiable);
                                        // The adapter is checked for null because this callback
                                        // may, in principle, run before initListView created it.
                                        // When it exists, the new value is applied and the list
                                        // redrawn.
                                        if (saleCollectAdapter != null) {
                                            saleCollectAdapter.isAllowSalesmanReportProfit(isProfitVisible);
                                            saleCollectAdapter.notifyDataSetChanged();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            // On failure, handleMessage reports the error and isProfitVisible
                            // keeps the value it already had.
                            AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result only shows a toast, and profit visibility stays unchanged.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadUserDetailAsyncTask.execute();
    }

	/**
	 * 按天加载出货汇总
	 */
	private void loadSaleDailyList(final SaleCollectModel saleCollectModel, final int groupPosition) {
		LoadSaleTotalDailyListAsyncTask loadSaleDailyListAsyncTask = null;
		// Uses the same filter precedence as loadingData, plus the year and month held by the
		// tapped month's model.
		if (StringUtils.isNotEmpty(salesmanId)) {
			loadSaleDailyListAsyncTask = new LoadSaleTotalDailyListAsyncTask(this, saleCollectModel.getYear(),
					saleCollectModel.getMonth(), null, salesmanId);
		} else {
			loadSaleDailyListAsyncTask = new LoadSaleTotalDailyListAsyncTask(this, saleCollectModel.getYear(),
					saleCollectModel.getMonth(), customerId);
		}

		loadSaleDailyListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleTotalDailyListAsyncTaskResult>() {
			@Override
			public void action(LoadSaleTotalDailyListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<SaleTotalObjectiveVo> saleTotalObjectiveVos = result.getSaleTotalObjectiveVos();
							List<SaleTotalDayVo> saleTotalDayVoList = result.getSaleTotalDayVos();
							// Both lists are stored on the model before the adapter refreshes, so
							// the redraw sees the new children. expandGroup then keeps the month
							// open once its detail arrives.
							saleCollectModel.setSaleTotalObjectives(saleTotalObjectiveVos);
							saleCollectModel.setSaleTotalDays(saleTotalDayVoList);
							saleCollectAdapter.notifyDataSetChanged();
							refreshListView.expandGroup(groupPosition);
							saleCollectModel.setIsSucceed(true);
							break;
						default:
							// On failure, the model records the error text and a failed flag, and
							// its objective list stays null, so the next tap on the group tries
							// again.
							AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String errorInfo) {
									saleCollectModel.setIsSucceed(false);
									saleCollectModel.setErrorInfoResId(errorInfo);
								}
							});
							break;
					}
				} else {
					// A null result only shows a toast; the model's flags are left as they were,
					// so the next tap also retries.
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
				}
				// Closes the loader that onGroupClick showed before starting this task.
				dismissLoading();
			}
		});
		loadSaleDailyListAsyncTask.execute();
	}

	/**
	 * 按天加载开发票汇总
	 */
	private void loadBillingDailyList(final SaleCollectModel billingCollectModel, final int groupPosition) {
		// The billing counterpart of loadSaleDailyList: same filter precedence, same model updates
		// and the same retry-on-next-tap behaviour, but it uses the billing daily task.
		LoadBillingTotalDailyListAsyncTask loadBillingDailyListAsyncTask = null;
		if (StringUtils.isNotEmpty(salesmanId)) {
			loadBillingDailyListAsyncTask = new LoadBillingTotalDailyListAsyncTask(this, billingCollectModel.getYear(),
					billingCollectModel.getMonth(), null, salesmanId);
		} else {
			loadBillingDailyListAsyncTask = new LoadBillingTotalDailyListAsyncTask(this, billingCollectModel.getYear(),
					billingCollectModel.getMonth(), customerId);
		}

		loadBillingDailyListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalDailyListAsyncTaskResult>() {
			@Override
			public void action(LoadBillingTotalDailyListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<SaleTotalObjectiveVo> saleTotalObjectiveVos = result.getSaleTotalObjectiveVos();
							List<SaleTotalDayVo> saleTotalDayVoList = result.getSaleTotalDayVos();
							billingCollectModel.setSaleTotalObjectives(saleTotalObjectiveVos);
							billingCollectModel.setSaleTotalDays(saleTotalDayVoList);
							saleCollectAdapter.notifyDataSetChanged();
							refreshListView.expandGroup(groupPosition);
							billingCollectModel.setIsSucceed(true);
							break;
						default:
							AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String errorInfo) {
									billingCollectModel.setIsSucceed(false);
									billingCollectModel.setErrorInfoResId(errorInfo);
								}
							});
							break;
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
				}
				dismissLoading();
			}
		});
		loadBillingDailyListAsyncTask.execute();
	}

	/**
	 * 加载开发票汇总列表
	 */
    private void loadBillingTotalList(final int pageIndex) {
        LoadBillingTotalListAsyncTask loadBillingTotalListAsyncTask = null;
        // Mirrors loadingData with billing tasks. The results go through the same bindSaleTotals,
        // so both modes share one group list in the adapter.
        if (StringUtils.isNotEmpty(salesmanId)) {
            loadBillingTotalListAsyncTask = new LoadBillingTotalListAsyncTask(this, null, salesmanId);
        } else {
            loadBillingTotalListAsyncTask = new LoadBillingTotalListAsyncTask(this, customerId);
        }
        loadBillingTotalListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadBillingTotalListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleTotalVo> saleTotalVos = result.getSaleTotalVos();
                            CountVo countVo = result.getCountVo();
                            // Same empty handling as the shipment list: the toast depends on
                            // pageIndex, and the field is incremented only when rows arrive.
                            if (saleTotalVos == null || saleTotalVos.size() == 0) {
                                if (pageIndex == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, result, R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, result, R.string.no_more_data));
                                }
                            } else {
                                SaleCollectActivity.this.pageIndex++;
                            }
                            bindSaleTotals(saleTotalVos, countVo);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // The error view with retry is shown only when page 0 was being
                            // loaded; later pages fail silently apart from the handleMessage
                            // output.
                            AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorInfo) {
                                    if (pageIndex == 0) {
                                        showLoadError(errorInfo);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the retry error view for page 0 and, in every case, a
                    // load-failure toast.
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                }
                // Always runs, closing the pull indicator and the loading dialog that a tab
                // switch, retry or onCreate showed.
                refreshListView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button restarts the billing list from page 0 with a fresh task.
            public void showLoadError(String errorInfo) {
                loadErrorViewManager.show(errorInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadBillingTotalList(0);
                    }
                });
            }
        });
        loadBillingTotalListAsyncTask.execute();
    }
}
