/*
 * Builds the "other" functions menu. onCreateView inflates the layout, reads the signed-in user's
 * role permission list into rolePermissions, and hides some entries for customer-app logins. It
 * then registers this fragment as the click listener of each entry and hides every entry whose
 * permission code appears in the list. onClick maps each entry to the screen it opens; the
 * car-sales request entry first loads the user's truck-sale warehouse setting in the background
 * and decides from that. refreshView can be called later to re-read the permission list and set
 * each permission-driven entry to shown or hidden, but only after the first load has finished.
 */
package ue.ykx.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.order.OweOrderReceiveListActivity;
import ue.ykx.other.carrequiregoods.CarRequireGoodsActivity;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.customercheck.CustomerCheckListActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.promotion.PromotionActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

/** 其它 */
public class OtherFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
	/**
	 * Inflated layout from onCreateView; initEvent and refreshView look up entries in it, so it
	 * must be set before either of them runs.
	 */
	private View rootView;
	/**
	 * Today's date as text, fixed when the view is created and sent as begin_date when work
	 * playback opens; a view kept alive past midnight still sends the day it was created.
	 */
	private String beginDate;
	
	/** 标记是否是第一次加载（加载fragment后的第一次，而不是onresume的第一次） */
	private boolean firstLoad = true;
	
	/**
	 * Only ever set to true, right before being sent as the isRFA extra, so every playback launch
	 * from here passes true.
	 */
	private boolean rfa = false;
	
	/** 临时交货仓库 */
	private String temporaryDeliveryWarehouse = "";
	
	/** 封装了当前登录人员拥有的功能权限列表 */
	private List<RoleAppPermission> rolePermissions;
	
	/**
	 * Same object as getActivity(), kept as BaseActivity for the principal id and name lookups in
	 * onClick.
	 */
	private BaseActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_other, container, false);
		
		// The pattern yyyy-MM-dd gives a ten-character string: a four-digit year, then a two-digit
		// month and day, joined by dashes.
		beginDate  = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd")); 

		activity = (BaseActivity)getActivity();
		
		// Must run before initEvent, which reads rolePermissions; if the lookup yields null or an
		// empty list, initEvent hides nothing.
		initData();
		initAuthorizedViews(rootView);
		// Listeners are bound even on entries that initAuthorizedViews just hid; a gone view
		// receives no clicks, and refreshView may show it again.
		bindClickListeners(rootView);
		
		// Runs last so that permission hiding is applied on top of the customer-app hiding; it
		// also clears firstLoad, which unlocks refreshView.
		initEvent();
		
		return rootView;
	}
	
	/**
	 * Only defers to the base class; the menu is not refreshed here, so the host must call
	 * refreshView itself.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
    /**
     * Hides entries and icons when the login authorization includes customerApp, and reloads the
     * temporary delivery warehouse from the user preferences, with an empty string as the default.
     * It only ever hides views, so refreshView can re-run it after showing entries without undoing
     * anything else, which keeps the customer-app hiding in place.
     */
    private void initAuthorizedViews(View view) {
    	// 客户端登录时隐藏部分功能
		if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.customerApp)) {
			// These are hidden independently of the permission pass, so a customer-app login does
			// not see them after creation or after a refresh, whatever its permissions say.
			view.findViewById(R.id.layout_promotion).setVisibility(View.GONE);
			view.findViewById(R.id.layout_receipts).setVisibility(View.GONE);
			view.findViewById(R.id.layout_visit).setVisibility(View.GONE);
			view.findViewById(R.id.layout_patrol_photograph).setVisibility(View.GONE);
			view.findViewById(R.id.layout_customer_check).setVisibility(View.GONE);
			view.findViewById(R.id.iv_goods_price).setVisibility(View.GONE);
			view.findViewById(R.id.iv_fee).setVisibility(View.GONE);
			view.findViewById(R.id.iv_patrol_photograph).setVisibility(View.GONE);
			view.findViewById(R.id.iv__customer_check).setVisibility(View.GONE);
			
			view.findViewById(R.id.layout_staff_pay);
			
		}
		
		// Read again on each call, so a value saved to preferences after creation is picked up by
		// the next refreshView.
		temporaryDeliveryWarehouse = SharedPreferencesUtils.getString(getApplication(), "user", "temporary_delivery_warehouse", "");
    }
	
	/**
	 * Each entry routes to onClick through the base-class helper setViewClickListener, applied to
	 * the root view. Adding a menu entry needs a listener here and a matching case in onClick.
	 */
	private void bindClickListeners(View rootView) {
		setViewClickListener(R.id.layout_goods, rootView, this);
		setViewClickListener(R.id.layout_goods_price, rootView, this);
		setViewClickListener(R.id.layout_promotion, rootView, this);
		setViewClickListener(R.id.layout_order_goods_list, rootView, this);
		setViewClickListener(R.id.layout_fee, rootView, this);
		setViewClickListener(R.id.layout_inside_fee, rootView, this);
		setViewClickListener(R.id.layout_staff_pay, rootView, this);
		setViewClickListener(R.id.layout_receipts, rootView, this);
		setViewClickListener(R.id.layout_pre_receipt, rootView, this);
		
		setViewClickListener(R.id.layout_sale_commission, rootView, this);
		
		setViewClickListener(R.id.layout_visit, rootView, this);
		setViewClickListener(R.id.layout_patrol_photograph, rootView, this);
		
		setViewClickListener(R.id.layout_customer_check, rootView, this);

		setViewClickListener(R.id.layout_stock_inventory, rootView, this);
		setViewClickListener(R.id.layout_owe_order_receive, rootView, this);
		setViewClickListener(R.id.layout_borrowing, rootView, this);
		
		// Hidden for every login after its listener is set, and neither initEvent nor refreshView
		// ever sets it visible, so the customer check entry stays out of view throughout this
		// code.
		rootView.findViewById(R.id.iv__customer_check).setVisibility(View.GONE);
		rootView.findViewById(R.id.layout_customer_check).setVisibility(View.GONE);

		// Two entries with different handlers: layout_car_require_goods goes through the warehouse
		// check in loadCarSalesWarehouseDetails, while layout_new_car_require_goods opens the move
		// order list and is the entry tied to the move permission.
		setViewClickListener(R.id.layout_car_require_goods, rootView, this);
		setViewClickListener(R.id.layout_new_car_require_goods, rootView, this);
		
		setViewClickListener(R.id.layout_car_sales_account_for, rootView, this);
		
		setViewClickListener(R.id.layout_work_playback, rootView, this);
		
		setViewClickListener(R.id.layout_free_clock, rootView, this);
	}
	
	/**
	 * Stored for later comparison in refreshView, which compares by reference and replaces it
	 * after each non-null lookup.
	 */
	private void initData() {
		rolePermissions = PrincipalUtils.getRoleAppPermissionList();
	}
	
	/**
	 * Applies the stored permission list once, at creation: each known code found sets a flag, and
	 * each set flag hides the matching entry. For example, a list holding only the goods and fee
	 * codes hides layout_goods and layout_fee and leaves the rest as the layout declares. Apart
	 * from layout_new_car_require_goods, nothing is set visible here, unlike refreshView, which
	 * sets both states.
	 */
	private void initEvent(){
		// A null or empty list skips all hiding, but firstLoad is still cleared below.
		if(rolePermissions != null && rolePermissions.size() > 0) {
			/*参数标记*/
			int goodsFlag = 0, goodsPriceFlag = 0, promotionFlag = 0, visitFlag = 0, 
					patrolPhotographFlag = 0, moveFlag = 0,
					feeFlag = 0, innerFeeFlag = 0, receiptFlag = 0,
					preReceiptFlag = 0, oweOrderReceiveFlag=0, workSummaryFlag = 0,
					checkStockFlag = 0, handOverAccountsFlag = 0, clockFlag = 0, borrowingFlag = 0;
			
			// Duplicate codes just set the same flag again; codes with no case here are ignored.
			for (RoleAppPermission permission : rolePermissions) {
				//设置动态是否可用
				switch (permission.getCode()){
					case goods:// 商品
						goodsFlag=1;
						break;
					case goodsPrice:// 参考售价
						goodsPriceFlag=1;
						break;
					case timePromotion:// 时价促销
						promotionFlag=1;
						break;
					case customerVisit:// 客户拜访
						visitFlag=1;
						break;
					case inspectionImage:// 巡查拍照
						patrolPhotographFlag=1;
						break;
					case move:// 商品移仓
						moveFlag=1;
						break;
					case fee:// 园区费用
						feeFlag=1;
						break;
					case innerFee:// 内部费用
						innerFeeFlag=1;
						break;
					case receipt:// 货款回收
						receiptFlag=1;
						break;
					case preReceipt:// 客户预收
						preReceiptFlag=1;
						break;
					case oweOrderReceive:// 补收记录
						oweOrderReceiveFlag=1;
						break;
					case workSummary:// 我的工作
						workSummaryFlag=1;
						break;
					case checkStock:// 商品盘点
						checkStockFlag=1;
						break;
					case handOverAccounts:// 业务员交账
						handOverAccountsFlag=1;
						break;
					case clock:// 自由打卡
						clockFlag=1;
						break;
					case borrowing:// 借、还管理
						borrowingFlag=1;
						break;
				}
			}
			
			// 商品
			if(goodsFlag!=0){
				setViewVisibity(R.id.layout_goods, rootView, View.GONE); 
			}
			
			// 参考售价
			if(goodsPriceFlag!=0){
				setViewVisibity(R.id.layout_goods_price, rootView, View.GONE); 
			}
			
			// 时价促销
			if(promotionFlag!=0){
				setViewVisibity(R.id.layout_promotion, rootView, View.GONE); 
			}
			
			// 客户拜访
			if(visitFlag!=0){
				setViewVisibity(R.id.layout_visit, rootView, View.GONE); 
			}
			
			// 巡查拍照
			if(patrolPhotographFlag!=0){
				setViewVisibity(R.id.layout_patrol_photograph, rootView, View.GONE); 
			}
			
			// 商品移仓
			if(moveFlag!=0){
				// This is the only entry given an explicit visible state on first load, so it
				// shows whenever move is absent, whatever the layout declares.
				setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.GONE);
			}else{
				setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.VISIBLE);
			}
			
			// 园区费用
			if(feeFlag!=0){
				setViewVisibity(R.id.layout_fee, rootView, View.GONE);
			}
			
			// 内部费用
			if(innerFeeFlag!= 0){
				setViewVisibity(R.id.layout_inside_fee, rootView, View.GONE);
			}
			
			// 货款回收
			if(receiptFlag != 0){
				setViewVisibity(R.id.layout_receipts, rootView, View.GONE);
			}
			
			// 客户预收
			if(preReceiptFlag != 0){
				setViewVisibity(R.id.layout_pre_receipt, rootView, View.GONE);
			}
			
			// 补收记录
			if(oweOrderReceiveFlag!=0){
				setViewVisibity(R.id.layout_owe_order_receive, rootView, View.GONE);
			}
			
			// 我的工作
			if(workSummaryFlag!=0){
				setViewVisibity(R.id.layout_work_playback, rootView, View.GONE);
			}
			
			// 商品盘点
			if(checkStockFlag!=0){
				setViewVisibity(R.id.layout_stock_inventory, rootView, View.GONE);
			}
			
			// 业务员交账
			if(handOverAccountsFlag !=0){
				setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.GONE);
			}
			
			// 自由打卡
			if(clockFlag !=0){
				setViewVisibity(R.id.layout_free_clock, rootView, View.GONE);
			}
			
			// 借、还管理
			if(borrowingFlag !=0){
				setViewVisibity(R.id.layout_borrowing, rootView, View.GONE);
			}
		}
		
		// Cleared even when no permissions were applied, so refreshView works from this point on.
		firstLoad = false;
	}
	
	/**
	 * Gives true only when the principal's last warehouse is a non-empty string; null gives false.
	 */
	private boolean hasLastWarehouse(){
		return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity()));
	}

    /**
     * 检测车销业务员车销销售仓库
     */
    public void loadCarSalesWarehouseDetails() {
        // Requests the truckSaleWarehouse setting of the current enterprise user. The result
        // arrives later in the callback, so this method returns before anything is shown.
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(getActivity(),EnterpriseUserSetting.Code.truckSaleWarehouse);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>(){
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                // A null result and a non-success status both end in the same loading-failure
                // toast.
                if(result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // Read only on SUCCESS; an empty value leads to setup, and any other
                            // value is a warehouse passed on below.
                            String value = result.getEnterpriseUserSetting().getValue();
                            // When no warehouse is configured, the car-sale setup dialog is shown
                            // instead of opening a screen.
                            if(StringUtils.isEmpty(value)){
                                DialogUtils.setupCarSale(getActivity());
                            } else if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity()))&& StringUtils.isNotEmpty(value)) {
                                 /** 1、装车申领车销销售仓库
	                             * 2、车销销售配置了仓库（TruckSaleWarehouse）取“企业用户配置”中Code为truckSaleWarehouse的值
                                 */
                                Bundle bundle = new Bundle();
                                // The configured warehouse is passed on as delivery_warehouse; the
                                // last warehouse checked above only gates the launch and is not
                                // the value sent.
                                bundle.putString("delivery_warehouse", value);
                                startActivity(CarRequireGoodsActivity.class,bundle);
                            } else {
                                // Reached when a warehouse is configured but the principal has no
                                // last warehouse.
                                ToastUtils.showShort(R.string.this_saleman_no_warehouse);
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
            }
        });
        task.execute();
    }

	@Override
	public void onClick(View v) {
		// Built on every click, but used only by the fee, order goods and inside fee cases; the
		// others launch by class through the base helper.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_promotion: // 时价促销
			startActivity(PromotionActivity.class);
			break;
		case R.id.layout_fee: // 园区费用
			intent.setClass(getActivity(), FeeManageActivity.class);
			// The fee screen receives an int extra named type with the value 14.
			intent.putExtra("type", 14);
			startActivity(intent);
			break;
		case R.id.layout_goods: // 商品信息
			startActivity(GoodsListActivity.class);
			break;
		case R.id.layout_goods_price: // 参考售价
			startActivity(GoodsPriceActivity.class);
			break;
		case R.id.layout_visit:// 客户拜访
			startActivity(VisitPlanListActivity.class);
			break;
		case R.id.layout_patrol_photograph:// 巡查拍照
			startActivity(PatrolPhotographActivity.class);
			break;
		case R.id.layout_receipts:// 货款回收
			startActivity(ReceiptsListActivity.class);
			break;
		case R.id.layout_pre_receipt:// 客户预收
			startActivity(PreReceiptListActivity.class);
			break;
		case R.id.layout_car_require_goods:// 车销申领
			// Does not open a screen directly; the outcome depends on the asynchronous warehouse
			// lookup.
			loadCarSalesWarehouseDetails();
			break;
		case R.id.layout_new_car_require_goods:// 商品移仓
			startActivity(MoveOrderListActivity.class);
			break;
		case R.id.layout_stock_inventory: // 商品盘点
			startActivity(GoodsStockInventoryListActivity.class);
			break;
		case R.id.layout_order_goods_list: // 订货列表
			intent.setClass(getActivity(), OrderGoodsListActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_inside_fee: // 内部费用
			intent.setClass(getActivity(), InsideFeeActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_staff_pay: // 员工垫付
			startActivity(StaffPayActivity.class);
			break;
		case R.id.layout_sale_commission: // 提成统计
			startActivity(SalesmanSaleCommissionActivity.class);
			break;
		case R.id.layout_work_playback: // 工作回放
			rfa = true;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRFA", rfa);
			// The playback screen receives the signed-in principal's id and name together with the
			// date captured when the view was created.
			bundle.putString("saleman_id", PrincipalUtils.getId(activity));
			bundle.putString("name", PrincipalUtils.getName(activity));
			bundle.putString("begin_date", ObjectUtils.toString(beginDate));
			startActivity(CarSalesRoutesPlaybackActivity.class, bundle);
			break;
		case R.id.layout_customer_check:// 客户核查
			startActivity(CustomerCheckListActivity.class);
			break;
		case R.id.layout_car_sales_account_for://交账管理
			startActivity(SalesmanAccountForListActivity.class);
			break;
		case R.id.layout_owe_order_receive://补收记录
			startActivity(OweOrderReceiveListActivity.class);
			break;
		// Uses the same gate as hasLastWarehouse: without a last warehouse, a long toast is shown
		// instead of the screen.
		case R.id.layout_borrowing://借、还管理
			// 检测车销业务员车销销售仓库
			if(BooleanUtils.isTrue(hasLastWarehouse()))
				startActivity(BorrowingManagementListActivity.class);
			else
				ToastUtils.showLong("车销业务员才能进入！");
			break;
		case R.id.layout_free_clock://自由打卡
			startActivity(FreeClockActivity.class);
			break;
		}
	}

	/**
	 * Public entry point for the host to re-read permissions. It does nothing until initEvent has
	 * cleared firstLoad, which also keeps it from touching a null rootView before onCreateView
	 * runs. Unlike initEvent, it sets each permission-driven entry to either visible or gone.
	 */
	public void refreshView() {
		if(!firstLoad) {	// 首次加载完成前不刷新
			List<RoleAppPermission> rolePermissionsTemp = PrincipalUtils.getRoleAppPermissionList();
			// A null lookup shows every entry (but those hidden for customer-app logins) and leaves
			// rolePermissions unchanged, so the next non-null list is always treated as new.
			if(rolePermissionsTemp != null) {
				// Reference check: the same list instance as last time skips every view update,
				// while a new instance is reapplied even if its contents are equal.
				if(rolePermissionsTemp != rolePermissions) {
					// An empty list shows every permission-driven entry, the same result as a null
					// lookup.
					if(rolePermissionsTemp.size() > 0) {
						/*参数标记*/
						int goodsFlag = 0, goodsPriceFlag = 0, promotionFlag = 0, visitFlag = 0, 
								patrolPhotographFlag = 0, moveFlag = 0,
								feeFlag = 0, innerFeeFlag = 0, receiptFlag = 0,
								preReceiptFlag = 0, oweOrderReceiveFlag = 0,
								handOverAccountsFlag = 0, workSummaryFlag = 0,
								checkStockFlag = 0, clockFlag = 0, borrowingFlag = 0;
						
						// Same code-to-flag mapping as in initEvent; a code added to one loop
						// needs adding to the other as well.
						for (RoleAppPermission permission : rolePermissionsTemp) {
							
							//设置动态是否可用
							switch (permission.getCode()){
							case goods:// 商品
								goodsFlag=1;
								break;
							case goodsPrice:// 参考售价
								goodsPriceFlag=1;
								break;
							case timePromotion:// 时价促销
								promotionFlag=1;
								break;
							case customerVisit:// 客户拜访
								visitFlag=1;
								break;
							case inspectionImage:// 巡查拍照
								patrolPhotographFlag=1;
								break;
							case move:// 商品移仓
								moveFlag=1;
								break;
							case fee:// 园区费用
								feeFlag=1;
								break;
							case innerFee:// 内部费用
								innerFeeFlag=1;
								break;
							case receipt:// 货款回收
								receiptFlag=1;
								break;
							case preReceipt:// 客户预收
								preReceiptFlag=1;
								break;
							case oweOrderReceive:// 补收记录
								oweOrderReceiveFlag=1;
								break;
							case workSummary:// 我的工作
								workSummaryFlag=1;
								break;
							case checkStock:// 商品盘点
								checkStockFlag=1;
								break;
							case handOverAccounts:// 业务员交账
								handOverAccountsFlag=1;
								break;
							case clock:// 自由打卡
								clockFlag=1;
								break;
							case borrowing: // 借、还管理
								borrowingFlag=1;
								break;
							}
						}
						
						// 商品
						if(goodsFlag!=0){
							// Each entry is set both ways so that a permission removed since the
							// last refresh makes its entry reappear. For example, goods present
							// before and absent now turns layout_goods from gone back to visible.
							setViewVisibity(R.id.layout_goods, rootView, View.GONE); 
						}else{
							setViewVisibity(R.id.layout_goods, rootView, View.VISIBLE);
						}
						
						// 业务员交账
						if(handOverAccountsFlag !=0){
							setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.VISIBLE);
						}
						
						// 参考售价
						if(goodsPriceFlag!=0){
							setViewVisibity(R.id.layout_goods_price, rootView, View.GONE); 
						}else{
							setViewVisibity(R.id.layout_goods_price, rootView, View.VISIBLE);
						}
						
						// 时价促销
						if(promotionFlag!=0){
							setViewVisibity(R.id.layout_promotion, rootView, View.GONE); 
						}else{
							setViewVisibity(R.id.layout_promotion, rootView, View.VISIBLE);
						}
						
						// 客户拜访
						if(visitFlag!=0){
							setViewVisibity(R.id.layout_visit, rootView, View.GONE); 
						}else{
							setViewVisibity(R.id.layout_visit, rootView, View.VISIBLE);
						}
						
						// 巡查拍照
						if(patrolPhotographFlag!=0){
							setViewVisibity(R.id.layout_patrol_photograph, rootView, View.GONE); 
						}else{
							setViewVisibity(R.id.layout_patrol_photograph, rootView, View.VISIBLE);
						}
						
						// 商品移仓
						if(moveFlag!=0){
							// The move code controls layout_new_car_require_goods, the entry that
							// opens the move order list, not layout_car_require_goods.
							setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.VISIBLE);
						}
						
						// 园区费用
						if(feeFlag!=0){
							setViewVisibity(R.id.layout_fee, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_fee, rootView, View.VISIBLE);
						}
						
						// 内部费用
						if(innerFeeFlag!= 0){
							setViewVisibity(R.id.layout_inside_fee, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_inside_fee, rootView, View.VISIBLE);
						}
						
						// 货款回收
						if(receiptFlag != 0){
							setViewVisibity(R.id.layout_receipts, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_receipts, rootView, View.VISIBLE);
						}
						
						// 客户预收
						if(preReceiptFlag != 0){
							setViewVisibity(R.id.layout_pre_receipt, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_pre_receipt, rootView, View.VISIBLE);
						}

						// 补收记录
						if(oweOrderReceiveFlag!=0){
							setViewVisibity(R.id.layout_owe_order_receive, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_owe_order_receive, rootView, View.VISIBLE);
						}
						
						// 我的工作
						if(workSummaryFlag!=0){
							setViewVisibity(R.id.layout_work_playback, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_work_playback, rootView, View.VISIBLE);
						}

						// 商品盘点
						if(checkStockFlag!=0){
							setViewVisibity(R.id.layout_stock_inventory, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_stock_inventory, rootView, View.VISIBLE);
						}
						
						// 自由打卡
						if(clockFlag !=0){
							setViewVisibity(R.id.layout_free_clock, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_free_clock, rootView, View.VISIBLE);
						}

						// 借、还管理
						if(borrowingFlag !=0){
							setViewVisibity(R.id.layout_borrowing, rootView, View.GONE);
						}else{
							setViewVisibity(R.id.layout_borrowing, rootView, View.VISIBLE);
						}
					} else {
						// layout_customer_check, layout_staff_pay, layout_order_goods_list and any
						// other entry missing from this list keep whatever visibility they already
						// have.
						setViewVisibity(R.id.layout_goods, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_goods_price, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_promotion, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_visit, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_patrol_photograph, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_fee, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_inside_fee, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_receipts, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_pre_receipt, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_owe_order_receive, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_work_playback, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_stock_inventory, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_free_clock, rootView, View.VISIBLE);
						setViewVisibity(R.id.layout_borrowing, rootView, View.VISIBLE);
					}
				}
				// Stored after the views are updated, and also when the reference check skipped
				// the update.
				rolePermissions = rolePermissionsTemp;
			} else {
				setViewVisibity(R.id.layout_goods, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_goods_price, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_promotion, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_visit, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_patrol_photograph, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_new_car_require_goods, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_fee, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_inside_fee, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_receipts, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_pre_receipt, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_owe_order_receive, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_car_sales_account_for, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_work_playback, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_stock_inventory, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_free_clock, rootView, View.VISIBLE);
				setViewVisibity(R.id.layout_borrowing, rootView, View.VISIBLE);
			}
			// As in onCreateView, the entries hidden for customer-app logins stay hidden.
			initAuthorizedViews(rootView);
		}
	}
}
