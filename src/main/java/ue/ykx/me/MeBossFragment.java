/*
 * Builds the boss-facing "me" screen: a header with the enterprise and user names plus a set of
 * entries, each of which opens another activity on click. Five entries are tied to role permission
 * codes and are hidden when the current permission list contains that code. onCreateView loads the
 * list, binds the header and click listeners, then hides entries. onResume refreshes the names and
 * recomputes all five visibilities from a freshly fetched list, so the screen reflects the current
 * values whenever the fragment returns.
 */
package ue.ykx.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerBossActivity;
import ue.ykx.me.accountfor.AccountForListActivity;
import ue.ykx.me.editbusinessinfo.BusinessInfoActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.OrderBossActivity;
import ue.ykx.other.carrequiregoods.CarRequireGoodsActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.promotion.PromotionActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.supplier.SupplierActivity;

/**
 * 我
 */
public class MeBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Host activity, captured in onCreateView and passed to PrincipalUtils when loading the last
     * role.
     */
    private BaseActivity baseActivity;
    private View rootView;

    private EnterpriseUser.Role lastRole;
    private TextView enterpriseNameView;
    private TextView userNameView;

    /**
     * Permission list from the last load. A code's presence hides its entry rather than showing
     * it.
     */
    private List<RoleAppPermission> rolePermissions;

    /**
     * Fills the names once on creation; onResume sets them again. These views must be bound here
     * before onResume runs, because onResume uses them directly.
     */
    private void initHeaderViews(View view) {
        enterpriseNameView = (TextView) view.findViewById(R.id.txt_enterprise_name);
        userNameView = (TextView) view.findViewById(R.id.txt_my_name);

        enterpriseNameView.setText(PrincipalUtils.getEnterpriseName(getActivity()));
        userNameView.setText(PrincipalUtils.getName(getActivity()));
    }

    /**
     * Registers each entry against the inflated root view. Every id registered here has a matching
     * case in onClick.
     */
    private void bindClickListeners(View view) {
        setViewClickListener(R.id.layout_business_info, view, this);
        setViewClickListener(R.id.layout_goods, view, this);
        setViewClickListener(R.id.layout_goods_price, view, this);
        setViewClickListener(R.id.layout_promotion, view, this);
        setViewClickListener(R.id.layout_fee_manage, view, this);
        setViewClickListener(R.id.layout_billing, view, this);
        setViewClickListener(R.id.layout_order, view, this);
        setViewClickListener(R.id.layout_receipts, view, this);
        setViewClickListener(R.id.layout_pre_receipt, view, this);
        setViewClickListener(R.id.layout_account_for, view, this);
        setViewClickListener(R.id.layout_visit, view, this);
        setViewClickListener(R.id.layout_my_info, view, this);
        setViewClickListener(R.id.layout_salesman, view, this);
        setViewClickListener(R.id.layout_customer, view, this);
        setViewClickListener(R.id.title_supplier, view, this);
        setViewClickListener(R.id.layout_account_for, view, this);
        setViewClickListener(R.id.layout_car_require_goods, view, this);
        setViewClickListener(R.id.layout_new_car_require_goods, view, this);
        setViewClickListener(R.id.layout_goods_qty, view, this);
        setViewClickListener(R.id.layout_available_period_qty, view, this);
        setViewClickListener(R.id.layout_stock_inventory, view, this);
        setViewClickListener(R.id.layout_help, view, this);
        setViewClickListener(R.id.layout_setting, view, this);
        setViewClickListener(R.id.tr_personal_setting, view, this);
        setViewClickListener(R.id.layout_patrol_photograph, view, this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        lastRole = PrincipalUtils.getLastRole(baseActivity);
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
    }

    /**
     * Only hides entries. For each permission whose code has a case, the matching entry is set to
     * GONE; other codes are ignored and a null list changes nothing. Entries are made visible
     * again only in onResume. businessSetting hides tr_personal_setting and personalSetting hides
     * layout_setting, matching the labels used in onClick.
     */
    private void initEvent() {
        if (rolePermissions != null) {
            for (RoleAppPermission roleAppPermission : rolePermissions) {
                // A permission with a null code would make this enum switch throw
                // NullPointerException.
                switch (roleAppPermission.getCode()) {
                    case enterpriseUser:// 业务员
                        setViewVisibity(R.id.layout_salesman, rootView, View.GONE);
                        break;
                    case customer:// 客户管理
                        setViewVisibity(R.id.layout_customer, rootView, View.GONE);
                        break;
                    case supplier:// 供应商
                        setViewVisibity(R.id.title_supplier, rootView, View.GONE);
                        break;
                    case businessSetting:// 经营设置
                        setViewVisibity(R.id.tr_personal_setting, rootView, View.GONE);
                        break;
                    case personalSetting:// 个人设置
                        setViewVisibity(R.id.layout_setting, rootView, View.GONE);
                        break;
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Created on every click, but only the receipts entry passes it on.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.layout_order:// 查看订单
                // Order viewing and billing both open OrderBossActivity for a result, and request
                // codes 65 and 66 tell the two apart.
                startActivityForResult(OrderBossActivity.class, 65);
                break;

            case R.id.layout_promotion:// 促销单
                startActivity(PromotionActivity.class);
                break;
            case R.id.title_supplier:// 供应商
                startActivity(SupplierActivity.class);
                break;
            case R.id.layout_business_info:// 经营信息
                startActivity(BusinessInfoActivity.class);
                break;
            case R.id.layout_my_info:// 个人信息
                startActivity(MyInfoActivity.class);
                break;
            case R.id.layout_goods:// 商品管理
                startActivity(GoodsListActivity.class);
                break;
            case R.id.layout_goods_price:// 商品调价
                startActivity(GoodsPriceActivity.class);
                break;
            case R.id.layout_fee_manage:// 费用管理
                startActivity(FeeManageActivity.class);
                break;
            case R.id.layout_visit:// 拜访
                startActivity(VisitPlanListActivity.class);
                break;
            case R.id.layout_patrol_photograph:// 巡店拍照
                startActivity(PatrolPhotographActivity.class);
                break;
            case R.id.layout_salesman:// 业务员管理
                startActivity(EnterpriseUserManageActivity.class);
                break;
            case R.id.layout_customer:// 客户管理
                startActivity(CustomerBossActivity.class);
                break;
            case R.id.layout_billing:// 开单
                startActivityForResult(OrderBossActivity.class, 66);
                break;
            case R.id.layout_receipts:// 查看收款单
                // ReceiptsListActivity opened from this screen always gets if_on_line set to true.
                bundle.putBoolean("if_on_line", true);
                startActivity(ReceiptsListActivity.class, bundle);
                break;
            case R.id.layout_pre_receipt:// 预收款
                startActivity(PreReceiptListActivity.class);
                break;
            case R.id.layout_account_for:// 查看对账
                startActivity(AccountForListActivity.class);
                break;
            case R.id.layout_car_require_goods:// 车销请货
                startActivity(CarRequireGoodsActivity.class);
                break;
            case R.id.layout_new_car_require_goods:// 车销请货新版
                startActivity(MoveOrderListActivity.class);
                break;
            case R.id.layout_goods_qty:// 查询商品库存
                startActivity(GoodsStockListActivity.class);
                break;
            case R.id.layout_available_period_qty:// 可用效期库存查询
                startActivity(AvailablePeriodGoodsStockListActivity.class);
                break;
            case R.id.layout_stock_inventory:// 盘点单查询
                startActivity(GoodsStockInventoryListActivity.class);
                break;
            case R.id.layout_help:// 帮助
                startActivity(HelpActivity.class);
                break;
            case R.id.tr_personal_setting:// 经营设置
                startActivity(PersonalSettingActivity.class);
                break;
            case R.id.layout_setting:// 个人设置
                startActivity(SettingActivity.class);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: rootView must be assigned and initData must have loaded rolePermissions
        // before initEvent looks up views and reads the list.
        baseActivity = (BaseActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_boss_me, container, false);
        initData();
        initHeaderViews(rootView);
        bindClickListeners(rootView);
        initEvent();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so the header matches the current PrincipalUtils values.
        enterpriseNameView.setText(PrincipalUtils.getEnterpriseName(getActivity()));
        userNameView.setText(PrincipalUtils.getName(getActivity()));

        List<RoleAppPermission> _rolePermissions = PrincipalUtils.getRoleAppPermissionList();

        // All five codes are re-checked. With a null or empty list, all five
        // entries are shown.
        if (_rolePermissions != null && _rolePermissions.size() > 0) {
            boolean isEnterpriseUser = false;
            boolean isCustomer = false;
            boolean isSupplier = false;
            boolean isBusinessSetting = false;
            boolean isPersonalSetting = false;

            // Each of the five flags becomes true if any permission in the list carries that code.
            // Repeated codes have no further effect, and other codes are ignored.
            for (RoleAppPermission roleAppPermission : _rolePermissions) {
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.enterpriseUser)) {
                    isEnterpriseUser = true;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.customer)) {
                    isCustomer = true;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.supplier)) {
                    isSupplier = true;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.businessSetting)) {
                    isBusinessSetting = true;
                }
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.personalSetting)) {
                    isPersonalSetting = true;
                }
            }

            if (isEnterpriseUser) {
                setViewVisibity(R.id.layout_salesman, rootView, View.GONE);
            } else {
                setViewVisibity(R.id.layout_salesman, rootView, View.VISIBLE);
            }

            if (isCustomer) {// 客户管理
                setViewVisibity(R.id.layout_customer, rootView, View.GONE);
            } else {
                setViewVisibity(R.id.layout_customer, rootView, View.VISIBLE);
            }
            if (isSupplier) {// 供应商
                setViewVisibity(R.id.title_supplier, rootView, View.GONE);
            } else {
                setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
            }
            if (isBusinessSetting) {// 经营设置
                setViewVisibity(R.id.tr_personal_setting, rootView, View.GONE);
            } else {
                setViewVisibity(R.id.tr_personal_setting, rootView, View.VISIBLE);
            }
            if (isPersonalSetting) {// 个人设置
                setViewVisibity(R.id.layout_setting, rootView, View.GONE);
            } else {
                setViewVisibity(R.id.layout_setting, rootView, View.VISIBLE);
            }

            // Only a non-empty list replaces the stored list. In the null-or-empty branch, the
            // field keeps the earlier list while all five entries are shown.
            rolePermissions = _rolePermissions;
        } else {
            setViewVisibity(R.id.layout_salesman, rootView, View.VISIBLE);
            setViewVisibity(R.id.layout_customer, rootView, View.VISIBLE);
            setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
            setViewVisibity(R.id.tr_personal_setting, rootView, View.VISIBLE);
            setViewVisibity(R.id.layout_setting, rootView, View.VISIBLE);
        }

    }
}
