/*
 * Builds the logistics app's "other" tab from a fixed set of entry rows, labels some rows by login
 * role, and sends taps to a controller or straight to other screens. onCreateView finds the views
 * first. It then creates the controller with this fragment as its view, lets the controller check
 * the role and fill texts and icons through the setter methods, and finally runs the permission
 * pass. The permission pass turns each RoleAppPermission code into a cleared visibility flag, but
 * refreshItemVisibility applies those flags only from its second call on, so only refreshView
 * actually hides rows. The same flag drives different rows for the shipper and warehouse-keeper
 * roles.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentController;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentControllerInterface;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.move.MoveOrderListActivity;

public class LogisticalOtherFragment extends BaseActivity.BaseFragment implements View.OnClickListener, LogisticalOtherFragmentInterface {
	/**
	 * Host activity, taken from getActivity() in onCreateView; it is passed to the controller and
	 * to the PrincipalUtils lookups.
	 */
	private BaseActivity baseActivity;
	private View rootView;
	private LogisticalOtherFragmentControllerInterface controller;
	//---------------------人员权限管理---------------------------
	private List<RoleAppPermission> roleAppPermissionList;
	
	/**
	 * Turns the first refreshItemVisibility call, the one made from onCreateView, into a no-op; it
	 * is cleared there and never set back, so every later call applies the flags.
	 */
	private boolean isFirstLoad = true;
	//---------------------人员权限管理---------------------------
	//记录选项是否可见
	private boolean zeroVisible = true;
	/**
	 * Flags start true and initPermissions clears one when a matching permission code is listed;
	 * which row a flag controls depends on the role, e.g. oneVisible drives the owe-order row for
	 * a shipper but the receive-money row for a warehouse keeper.
	 */
	private boolean oneVisible = true;
	private boolean twoVisible = true;
	private boolean threeVisible = true;
	private boolean fourVisible = true;
	private boolean fiveVisible = true;
	private boolean sixVisible = true;
	private boolean sevenVisible = true;
	private boolean eightVisible = true;
	
	//-----------------其他-----------------------------------------
	private ImageView ivLine0;
	private TextView tvLineZero;
	private LinearLayout llLineZero;

	
	/**
	 * Shown only when a last warehouse is recorded; for shippers a refresh later overrides this
	 * with sixVisible.
	 */
	private LinearLayout trThisCarInvoicing;
	//出入库统计
	private LinearLayout trInOutStockCollect;
	
	private TableRow layoutStaffPay;
	
	//销售提成统计
	private TableRow layoutDistributionFees;
	
	//欠单管理
	private  TableRow trOweOrderManage;
	
	private  LinearLayout llReceiveOrderMoney;
	
	//退货管理
	private  LinearLayout llGoodsRejected;
	
	//费用管理
	private  LinearLayout llFee;
	
	private LinearLayout llTakePhoto;
	
	//预警管理
	private LinearLayout llKuCunYuJing;
    
	private TextView tvItemOne;
	private ImageView ivLine1;

	private TextView tvItemTwo;
	private ImageView ivLine2;
	
	private TextView tvItemThree;
	private ImageView ivLine3;
	
	private TextView tvItemFour;
	private ImageView ivLine4;
	
	private TextView tvItemFive;
	private ImageView ivLine5;
	
	private TableRow trCommodityTransfers;
	private ImageView ivCommodityTransfers;
	private TextView txtGoodsMove;
	private TextView tvItemSix;
	private ImageView ivLine6;
	private void initData() {
		// The controller receives this fragment as its view interface, so it must exist before
		// initEvent, and the views it sets must already be assigned by initView.
		controller = new LogisticalOtherFragmentController(baseActivity,this);
	}
	
	/**
	 * Both steps call into the controller created in initData, so initData must run before this.
	 */
	private void initEvent() {
		//检测人员权限
		controller.checkUsersRole();
		//设置界面样式及界面信息
		controller.setViewStyleAndViewInformationByUsersRole();
		
	}

	private void initView() {
		
		// Text and image views are looked up first so the role-based label below and the
		// controller's setters have targets.
		initTextViews();	
		
		initImageViews();
		
		llLineZero = (LinearLayout) rootView.findViewById(R.id.ll_line_0);
		llReceiveOrderMoney  =(LinearLayout)rootView.findViewById(R.id.ll_receive_order_money);
		trOweOrderManage = (TableRow) rootView.findViewById(R.id.tr_owe_order_manage);
		llGoodsRejected = (LinearLayout) rootView.findViewById(R.id.ll_goods_rejected);
		llFee = (LinearLayout) rootView.findViewById(R.id.ll_fee);
		llTakePhoto  = (LinearLayout) rootView.findViewById(R.id.ll_take_photo);
		llKuCunYuJing = (LinearLayout) rootView.findViewById(R.id.ll_ku_cun_yu_jing);
		trThisCarInvoicing  = (LinearLayout) rootView.findViewById(R.id.tr_this_car_invoicing);
		trInOutStockCollect  = (LinearLayout) rootView.findViewById(R.id.tr_in_out_stock_collect);
		layoutStaffPay = (TableRow) rootView.findViewById(R.id.layout_staff_pay);
		layoutDistributionFees = (TableRow) rootView.findViewById(R.id.layout_distribution_fees);
		trCommodityTransfers = (TableRow) rootView.findViewById(R.id.tr_commodity_transfers);

		// A null or empty last warehouse hides the this-car row and its icon, because
		// StringUtils.isEmpty treats null as empty.
		if(StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(baseActivity))){
			trThisCarInvoicing.setVisibility(View.GONE);
			rootView.findViewById(R.id.iv_this_car_invoicing).setVisibility(View.GONE);
		}else{
			trThisCarInvoicing.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.iv_this_car_invoicing).setVisibility(View.VISIBLE);
		}
		//仓管员入库
		if (PrincipalUtils.isLoginAuthorizationIn(
				getActivity(), LoginAuthorization.logisticsApp)
				&& PrincipalUtils.getLastRole(getActivity()) != null
				&& PrincipalUtils.getLastRole(getActivity()).equals(
						EnterpriseUser.Role.whKeeper)) {
			// Reached only for a warehouse keeper logged into the logistics app; for any other
			// role the in/out stock row keeps the visibility the layout gives it.
			rootView.findViewById(R.id.iv_in_out_stock_collect).setVisibility(View.VISIBLE);
			trInOutStockCollect.setVisibility(View.VISIBLE);
		}
		// Listeners are attached once here; later visibility changes do not remove them, so a row
		// that is shown again keeps its handler.
		setClickListeners();
	}

	private void initTextViews() {
		tvLineZero = (TextView) rootView.findViewById(R.id.tv_line_0);
		tvItemOne = (TextView) rootView.findViewById(R.id.tv_item_one);
		tvItemTwo = (TextView) rootView.findViewById(R.id.tv_item_two);
		tvItemThree = (TextView) rootView.findViewById(R.id.tv_item_three);
		tvItemFour = (TextView) rootView.findViewById(R.id.tv_item_four);
		tvItemFive = (TextView) rootView.findViewById(R.id.tv_item_five);
		tvItemSix  = (TextView) rootView.findViewById(R.id.tv_item_six);
		txtGoodsMove = (TextView) rootView.findViewById(R.id.txt_goods_move);
		// Relabels the move entry by role: shipper and warehouse keeper get different texts, and
		// any other role keeps the layout's text.
		if(PrincipalUtils.isLoginAuthorizationIn(baseActivity,
				LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(baseActivity))){
			txtGoodsMove.setText("商品返仓");
		}else if (PrincipalUtils.isLoginAuthorizationIn(baseActivity,
				LoginAuthorization.logisticsApp) && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(baseActivity))){
			txtGoodsMove.setText("商品调拨");
		}
	}

	private void initImageViews() {
		ivLine0 = (ImageView) rootView.findViewById(R.id.iv_line0);
		ivLine1 = (ImageView) rootView.findViewById(R.id.iv_line1);
		ivLine2 = (ImageView) rootView.findViewById(R.id.iv_line2);
		ivLine3 = (ImageView) rootView.findViewById(R.id.iv_line3);
		ivLine4 = (ImageView) rootView.findViewById(R.id.iv_line4);
		ivLine5 = (ImageView) rootView.findViewById(R.id.iv_line5);
		ivLine6 = (ImageView) rootView.findViewById(R.id.iv_line6);
		
		ivCommodityTransfers = (ImageView) rootView.findViewById(R.id.iv_commodity_transfers);
	}
	
	/**
	 * 初始化人员权限相关
	 */
	private void initPermissions(){
		// 人员权限管理
		roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();

		// 物流应用的其它界面
		if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
			// The else-if chain lets each entry clear at most one flag; entries that are null,
			// have a null code or have an unmatched code change nothing, and a duplicate clears
			// the same flag again. Example: a shipper whose list holds innerFee and goodsStock
			// ends with oneVisible and eightVisible false.
			for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
				// The role is read again for every entry; a role other than shipper or warehouse
				// keeper matches neither branch, so no flag is cleared.
				if(PrincipalUtils.isLoginAuthorizationIn(
						getActivity(),LoginAuthorization.logisticsApp) 
						&& PrincipalUtils.getLastRole(
							getActivity())!=null
							&&PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.shipper)){
							if (roleAppPermission != null && roleAppPermission.getCode() != null
									&& roleAppPermission.getCode().equals(RoleAppPermission.Code.receipt)) {
								zeroVisible = false;
							} else if (roleAppPermission != null && roleAppPermission.getCode() != null
									&&roleAppPermission.getCode().equals(RoleAppPermission.Code.innerFee) ) {
								oneVisible = false;
							} else if (roleAppPermission != null && roleAppPermission.getCode() != null
									&&roleAppPermission.getCode().equals(RoleAppPermission.Code.inspectionImage)) {
								twoVisible = false;
							} else if (roleAppPermission != null && roleAppPermission.getCode() != null
									&& roleAppPermission.getCode().equals(RoleAppPermission.Code.deliveryDaily)) {
								threeVisible = false;
							} else if (roleAppPermission != null && roleAppPermission.getCode() != null
									&& roleAppPermission.getCode().equals(RoleAppPermission.Code.deliveryAccounts)) {
								fourVisible = false;
							} else if (roleAppPermission != null && roleAppPermission.getCode() != null
									&&roleAppPermission.getCode().equals(RoleAppPermission.Code.oweOrderManage)) {
								fiveVisible = false;
							} else if (roleAppPermission != null && roleAppPermission.getCode() != null
									&& roleAppPermission.getCode().equals(RoleAppPermission.Code.carInoutStock)) {
								sixVisible = false;
							}else if (roleAppPermission != null && roleAppPermission.getCode() != null
									&& roleAppPermission.getCode().equals(RoleAppPermission.Code.goodsStock)) {
								// goodsStock clears eightVisible for a shipper but twoVisible for
								// a warehouse keeper.
								eightVisible = false;
							}
						
				}else if(PrincipalUtils.isLoginAuthorizationIn(
						getActivity(),LoginAuthorization.logisticsApp) 
						&& PrincipalUtils.getLastRole(
								getActivity())!=null
								&&PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)){
					if (roleAppPermission != null && roleAppPermission.getCode() != null
							&& roleAppPermission.getCode().equals(RoleAppPermission.Code.vehicleScheduling)) {
						zeroVisible = false;
					} else if (roleAppPermission != null && roleAppPermission.getCode() != null
							&&roleAppPermission.getCode().equals(RoleAppPermission.Code.move) ) {
						oneVisible = false;
					} else if (roleAppPermission != null && roleAppPermission.getCode() != null
							&&roleAppPermission.getCode().equals(RoleAppPermission.Code.goodsStock)) {
						twoVisible = false;
					} else if (roleAppPermission != null && roleAppPermission.getCode() != null
							&& roleAppPermission.getCode().equals(RoleAppPermission.Code.availablePeriodStock)) {
						threeVisible = false;
					} 
					else if (roleAppPermission != null && roleAppPermission.getCode() != null
							&& roleAppPermission.getCode().equals(RoleAppPermission.Code.checkStock)) {
						fourVisible = false;
					} else if (roleAppPermission != null && roleAppPermission.getCode() != null
							&&roleAppPermission.getCode().equals(RoleAppPermission.Code.availablePeriodAjust)) {
						fiveVisible = false;
					} else if (roleAppPermission != null && roleAppPermission.getCode() != null
							&& roleAppPermission.getCode().equals(RoleAppPermission.Code.stockWarning)) {
						sixVisible = false;
					}
				}
			}
			
		}
		
		// Runs even when the list is null or empty; in that case every flag stays true and a
		// refresh shows every row the role branch handles.
		refreshItemVisibility();
		
	}
	
	/**
	 * 为组件添加事件侦听
	 */
	private void setClickListeners() {
		// All rows share this fragment as listener, and onClick routes by view id.
		llLineZero.setOnClickListener(this);
			
		llReceiveOrderMoney.setOnClickListener(this);
		
		trOweOrderManage.setOnClickListener(this);
		
		llGoodsRejected.setOnClickListener(this);
		
		llFee.setOnClickListener(this);
		
		llTakePhoto.setOnClickListener(this);
		
		llKuCunYuJing.setOnClickListener(this);
		
		trThisCarInvoicing.setOnClickListener(this);

		trInOutStockCollect.setOnClickListener(this);

		layoutStaffPay.setOnClickListener(this);

		layoutDistributionFees.setOnClickListener(this);
		trCommodityTransfers.setOnClickListener(this);

	}
	
	/**
	 * 根据权限改变显示结果
	 */
	private void refreshItemVisibility() {
		// 第一次调用时不隐藏条目
		if (isFirstLoad) {
			// The first pass only flips the flag, so rows hidden by initView or shown by the
			// layout stay as they are until refreshView runs.
			isFirstLoad = false;
		} else {
			// llLineZero follows zeroVisible for every role, including roles that match neither
			// branch below.
			if (zeroVisible) {
				llLineZero.setVisibility(View.VISIBLE);
			} else {
				llLineZero.setVisibility(View.GONE);
			}
			
			if(PrincipalUtils.isLoginAuthorizationIn(getActivity(),LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(getActivity())!=null
					&&PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.shipper)){
						// For a shipper, flags one to six and eight drive the owe-order,
						// goods-rejected, fee, photo, stock-warning, this-car and transfer rows in
						// that order; llReceiveOrderMoney is not touched.
						if (oneVisible) {
							trOweOrderManage.setVisibility(View.VISIBLE);
						} else {
							trOweOrderManage.setVisibility(View.GONE);
						}

						if (twoVisible) {
							llGoodsRejected.setVisibility(View.VISIBLE);
						} else {
							llGoodsRejected.setVisibility(View.GONE);
						}

						if (threeVisible) {
							llFee.setVisibility(View.VISIBLE);
						} else {
							llFee.setVisibility(View.GONE);
						}

						if (fourVisible) {
							llTakePhoto.setVisibility(View.VISIBLE);
						} else {
							llTakePhoto.setVisibility(View.GONE);
						}

						if (fiveVisible) {
							llKuCunYuJing.setVisibility(View.VISIBLE);
						} else {
							llKuCunYuJing.setVisibility(View.GONE);
						}

						// This replaces the warehouse-based choice made in initView, so with
						// sixVisible true the this-car row shows even when no last warehouse is
						// recorded.
						if (sixVisible) {
							trThisCarInvoicing.setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.iv_this_car_invoicing).setVisibility(View.VISIBLE);
						} else {
							trThisCarInvoicing.setVisibility(View.GONE);
							rootView.findViewById(R.id.iv_this_car_invoicing).setVisibility(View.GONE);
						}
						if (eightVisible) {
							ivCommodityTransfers.setVisibility(View.VISIBLE);
							trCommodityTransfers.setVisibility(View.VISIBLE);
						} else {
							ivCommodityTransfers.setVisibility(View.GONE);
							trCommodityTransfers.setVisibility(View.GONE);
						}
					}else if(PrincipalUtils.isLoginAuthorizationIn(getActivity(),LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(getActivity())!=null
							&&PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)){
					   // For a warehouse keeper, flags one to six drive the rows one place earlier
					   // than in the shipper branch, starting at llReceiveOrderMoney; the this-car
					   // and transfer rows are not touched here.
					   if (oneVisible) {
							llReceiveOrderMoney.setVisibility(View.VISIBLE);
						} else {
							llReceiveOrderMoney.setVisibility(View.GONE);
						}

						if (twoVisible) {
							trOweOrderManage.setVisibility(View.VISIBLE);
						} else {
							trOweOrderManage.setVisibility(View.GONE);
						}

						if (threeVisible) {
							llGoodsRejected.setVisibility(View.VISIBLE);
						} else {
							llGoodsRejected.setVisibility(View.GONE);
						}

						if (fourVisible) {
							llFee.setVisibility(View.VISIBLE);
						} else {
							llFee.setVisibility(View.GONE);
						}

						if (fiveVisible) {
							llTakePhoto.setVisibility(View.VISIBLE);
						} else {
							llTakePhoto.setVisibility(View.GONE);
						}

						if (sixVisible) {
							llKuCunYuJing.setVisibility(View.VISIBLE);
						} else {
							llKuCunYuJing.setVisibility(View.GONE);
						}
					}
			
		}
	}
	
	
	/**********************************************LogisticalOtherFragmentInterface**********************************************/
	
	@Override
	public void hideLineZero() {
		// Called by the controller; the next refreshView sets this row again from zeroVisible.
		llLineZero.setVisibility(View.GONE);
	}
	
	@Override
	public void showLineZero() {
		llLineZero.setVisibility(View.VISIBLE);
	}

	@Override
	public void setItemZeroViewImage(int image) {
		// The argument is a drawable resource id passed on to setImageResource; the controller
		// fills each row's icon and text through these setters.
		ivLine0.setImageResource(image);
		
	}
	
	@Override
	public void setItemZeroText(String text) {
		tvLineZero.setText(text);
		
	}

	@Override
	public void setItemOneText(String text) {
		tvItemOne.setText(text);
	}
	
	@Override
	public void setItemTwoText(String text) {
		tvItemTwo.setText(text);
	}

	@Override
	public void setItemThreeText(String text) {
		tvItemThree.setText(text);
	}
	
	@Override
	public void setItemFourText(String text) {
		tvItemFour.setText(text);	
	}
	
	@Override
	public void setItemFiveText(String text) {
		tvItemFive.setText(text);
	}

	@Override
	public void setItemSixText(String text) {
		tvItemSix.setText(text);
	}

	@Override
	public void setItemOneViewImage(int image) {
		ivLine1.setImageResource(image);
		
	}
	
	@Override
	public void setItemTwoViewImage(int image) {
		ivLine2.setImageResource(image);
	}

	@Override
	public void setItemThreeViewImage(int image) {
		ivLine3.setImageResource(image);
	}
	
	@Override
	public void setItemFourViewImage(int image) {
		ivLine4.setImageResource(image);
		
	}
	
	@Override
	public void setItemFiveViewImage(int image) {
		ivLine5.setImageResource(image);
	}

	@Override
	public void setItemSixViewImage(int image) {
		ivLine6.setImageResource(image);
	}

	
    @Override
    public void hideItem(int id) {
            // Only the stock-warning row id is handled; any other id is ignored.
            switch(id){
            case R.id.ll_ku_cun_yu_jing:
            	llKuCunYuJing.setVisibility(View.GONE);
            	break;
            }
            
    }
	/**********************************fragmen 必要函数***********************************/
	
	@Override
    public void onClick(View v) {
        // Rows zero to eight go to the controller's matching processItem handler, while staff pay,
        // commission and transfer open their screens here.
        switch (v.getId()) {

        case R.id.ll_line_0:
            controller.processItem_00OnClickEvent();
            break;
            
        case R.id.ll_receive_order_money:
            controller.processItem_01OnClickEvent();
            break;
        case R.id.tr_owe_order_manage:
            controller.processItem_02OnClickEvent();
            break;

        case R.id.ll_goods_rejected:
            controller.processItem_03OnClickEvent();
            break;

        case R.id.ll_fee:
            controller.processItem_04OnClickEvent();
            break;

        case R.id.ll_take_photo:
            controller.processItem_05OnClickEvent();
            break;
            
        case R.id.ll_ku_cun_yu_jing:
            controller.processItem_06OnClickEvent();
            break;
        case R.id.tr_this_car_invoicing:
            controller.processItem_07OnClickEvent();
            break;
        case R.id.tr_in_out_stock_collect://出入库汇总
            controller.processItem_08OnClickEvent();
            break;

		case R.id.layout_staff_pay:
			// Staff pay uses an explicit Intent; the other two screens use the
			// startActivity(Class) overload.
			startActivity(new Intent(getActivity(), StaffPayActivity.class));
			break;

		case R.id.layout_distribution_fees:
			startActivity(SalesmanSaleCommissionActivity.class);
			break;
			//商品调拨
		case R.id.tr_commodity_transfers:
			startActivity(MoveOrderListActivity.class);
			break;

        default:
            break;
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored before initView because the warehouse lookup, the role checks and the inflater
		// all read it.
		baseActivity = (BaseActivity) getActivity();
		rootView = LayoutInflater.from(baseActivity).inflate(R.layout.fragment_other_logistical, container, false);
		// Order matters: the views come first so the controller's callbacks in initEvent find
		// them, the controller second, and then the permission pass, which only records flags on
		// this first run.
		initView();
		initData();
		initEvent();
		this.initPermissions();
		return rootView;
	}

	/**
	 * Resets each flag that initPermissions can clear and reruns it; since isFirstLoad is already
	 * false, this is the call that actually shows and hides rows. Example: for a shipper whose
	 * list no longer holds receipt, zeroVisible stays true and llLineZero is shown again.
	 */
	public void refreshView() {
		// 重置选项可见性
		zeroVisible = true;
		oneVisible = true;
		twoVisible = true;
		threeVisible = true;
		fourVisible = true;
		fiveVisible = true;
		sixVisible = true;
		eightVisible = true;
		this.initPermissions();
	}
}
