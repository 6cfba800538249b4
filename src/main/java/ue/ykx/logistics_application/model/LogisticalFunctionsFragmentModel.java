/*
 * Builds and drives the grid of logistics function tiles shown to a whKeeper or shipper user.
 * getFunctions loads the role's stored tile list from FunctionDbDao. When none is stored, it seeds
 * the list from HomeSalesmanFragmentUtils defaults and saves them, then drops tiles matched by the
 * role's app-permission codes. setListViewAdapter and setListViewOnItemClickListener hand an
 * adapter and a click handler to the view, and showFunctions redraws it. All of these read the
 * shared functionList field, so setListViewAdapter must run before showFunctions, and a reload is
 * picked up without building a new adapter.
 */
package ue.ykx.logistics_application.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalFunctionsFragmentInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.HomeSalesmanFragmentUtils;
import ue.ykx.util.ToastUtils;

public class LogisticalFunctionsFragmentModel {
    /**
     * Shared by the adapter, both click listeners and getFunctions. getFunctions replaces it
     * wholesale, and it is null when the role matches neither of that method's cases; getCount and
     * removeFunctionByName both tolerate that.
     */
    List<FunctionBean> functionList = new ArrayList();
    private BaseActivity activity;
    private LogisticalFunctionsFragmentInterface view;
    private LogisticalFunctionsFragmentControllerInterface mController;
    /**
     * Read once in the constructor from PrincipalUtils. It decides both which stored list
     * getFunctions loads and which DAO method a toggle tap saves through.
     */
    private final EnterpriseUser.Role userRole;
    /**
     * Created only by setListViewAdapter and null until then, so showFunctions depends on that
     * call having happened first.
     */
    private BaseAdapter listAdapter;
    private final LayoutInflater layoutInflater;

    public LogisticalFunctionsFragmentModel(BaseActivity activity1, LogisticalFunctionsFragmentControllerInterface homeFragmentController, LogisticalFunctionsFragmentInterface functionsFragment) {
        activity = activity1;
        view = functionsFragment;
        mController = homeFragmentController;
        layoutInflater = activity1.getLayoutInflater();
        userRole = PrincipalUtils.getLastRole(activity1);
    }

    /**
     * Removes every entry whose name equals the label, using the iterator's own remove so the list
     * can change while it is being walked. StringUtils.equals treats two nulls as equal and a null
     * against a label as unequal. Does nothing when the list is null.
     */
    private void removeFunctionByName(String name) {
        if (this.functionList == null) {
            return;
        }
        Iterator<FunctionBean> iterator = this.functionList.iterator();

        while (iterator.hasNext()) {
            FunctionBean next = iterator.next();
            if (StringUtils.equals(next.getName(), name)) {
                iterator.remove();
            }
        }
    }

    private void showUnderDevelopmentToast() {
        ToastUtils.showLong("正在开发,敬请期待");
    }

    private void showGoodsTransferPendingToast() {
        ToastUtils.showLong("商品调拨待处理");
    }

    private void startAvailablePeriodGoodsStockList() {
        activity.startActivity(AvailablePeriodGoodsStockListActivity.class);
    }

    private void showAvailablePeriodAdjustUnderDevelopment() {
        ToastUtils.showLong("正在开发,敬请期待");
    }

    private void startGoodsStockInventoryList() {
        activity.startActivity(GoodsStockInventoryListActivity.class);
    }

    private void startGoodsStockList() {
        activity.startActivity(GoodsStockListActivity.class);
    }

    /**
     * Walks the role's permission list and, for each code with a case below, removes the tile
     * carrying the matching label. Codes without a case are ignored, and a null or empty list
     * leaves every tile in place. Example: a list holding only goodsStock removes just the 商品库存
     * tile and nothing else. Runs at the end of getFunctions, after the field has been assigned.
     */
    private void removeUnpermittedFunctions() {
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        if (roleAppPermissionList != null && roleAppPermissionList.size() > 0) {
            Iterator iterator = roleAppPermissionList.iterator();

            while (iterator.hasNext()) {
                RoleAppPermission roleAppPermission = (RoleAppPermission) iterator.next();
                // The cases are bare constants of the code's enum type, and each case maps to
                // exactly one tile label.
                switch (roleAppPermission.getCode()) {
                    case receipt:
                        removeFunctionByName("订单收款");
                        break;
                    case innerFee:
                        removeFunctionByName("配送费用");
                        break;
                    case inspectionImage:
                        removeFunctionByName("巡店拍照");
                        break;
                    case deliveryDaily:
                        removeFunctionByName("配送日报");
                        break;
                    case deliveryAccounts:
                        removeFunctionByName("配送交账");
                        break;
                    case oweOrderManage:
                        removeFunctionByName("欠单管理");
                        break;
                    case carInoutStock:
                        removeFunctionByName("本车进销存");
                        break;
                    case vehicleScheduling:
                        removeFunctionByName("车辆调度");
                        break;
                    case move:
                        removeFunctionByName("商品调拨");
                        break;
                    case goodsStock:
                        removeFunctionByName("商品库存");
                        break;
                    case availablePeriodStock:
                        removeFunctionByName("效期库存");
                        break;
                    case checkStock:
                        removeFunctionByName("库存盘点");
                        break;
                    case availablePeriodAjust:
                        removeFunctionByName("效期调整");
                        break;
                    case stockWarning:
                        removeFunctionByName("库存预警");
                        break;
                    default:
                }
            }
        }

    }

    /**
     * Opens the shared order screen with the type value this tile uses; other tiles reach the same
     * screen with other type values.
     */
    private void startDeliveryAccountsList() {
        Bundle extras = new Bundle();
        extras.putString("type", "pei_song_jiao_zhang");
        activity.startActivity(LogisticalOrderActivity.class, extras);
    }

    /**
     * Loads the role's stored tiles. A missing or empty store is filled with the factory defaults,
     * which are saved so the next call reads them back. Only the field is updated, so callers
     * follow with showFunctions to redraw.
     */
    public void getFunctions() {
        List<FunctionBean> functionList = null;
        switch (this.userRole) {
            case whKeeper:
                functionList = FunctionDbDao.getLogisticalWhKeeperFunctions("logistical_whkeeper");
                if (functionList == null || functionList.size() == 0) {
                    functionList = HomeSalesmanFragmentUtils.createWhKeeperLogisticsItems();
                    FunctionDbDao.saveWhkeeperFunctions(functionList);
                }
                break;
            case shipper:
                functionList = FunctionDbDao.getLogisticalShipperFunctions("logistical_shipper");
                if (functionList == null || functionList.size() == 0) {
                    functionList = HomeSalesmanFragmentUtils.createShipperLogisticsItems();
                    FunctionDbDao.saveShipperFunctions(functionList);
                }
        }

        // Assigned before filtering, because removeUnpermittedFunctions works on the field, not on
        // this local.
        this.functionList = functionList;
        removeUnpermittedFunctions();
    }

    public void manageQianDan() {
        this.activity.startActivity(LogisticalQianDanManageActivity.class);
    }

    public void processBackPress() {
        this.view.processBackPress();
    }

    public void receiveOrdersMoney() {
        this.activity.startActivity(ReceiptsListActivity.class);
    }

    public void setListViewAdapter() {
        // Every method reads functionList through the outer instance on each call, so a list
        // swapped in by getFunctions shows at the next notifyDataSetChanged.
        this.listAdapter = new BaseAdapter() {
            public int getCount() {
                // A null list shows as an empty grid rather than failing.
                return LogisticalFunctionsFragmentModel.this.functionList != null ? LogisticalFunctionsFragmentModel.this.functionList.size() : 0;
            }

            public Object getItem(int position) {
                return LogisticalFunctionsFragmentModel.this.functionList.get(position);
            }

            public long getItemId(int position) {
                return (long) position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                LogisticalFunctionsFragmentModel.Holder viewHolder;
                // A new row is inflated only when there is no view to recycle. A recycled row
                // carries its Holder in its tag, put there by inflateItemView.
                if (convertView == null) {
                    viewHolder = new LogisticalFunctionsFragmentModel.Holder();
                    viewHolder.inflateItemView(parent);
                } else {
                    viewHolder = (LogisticalFunctionsFragmentModel.Holder) convertView.getTag();
                }

                viewHolder.bindData(LogisticalFunctionsFragmentModel.this.functionList.get(position));
                // The toggle listener is reset on every bind, so a recycled row acts on its
                // current position rather than the one it was first built for.
                viewHolder.setToggleClickListener(position);
                return viewHolder.itemView;
            }
        };
        this.view.setGirdViewAdapter(this.listAdapter);
    }

    public void setListViewOnItemClickListener() {
        AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tile by the tapped position in the current list.
                FunctionBean functionBean = LogisticalFunctionsFragmentModel.this.functionList.get(position);
                if (functionBean != null) {
                    Bundle bundle = new Bundle();
                    String name = functionBean.getName();

                    // Dispatch is by display label, so renaming a tile in the stored data or the
                    // defaults detaches it from its action. Labels without a case do nothing, and
                    // several cases only show a toast.
                    switch (name) {
                        case "欠单管理":
                            LogisticalFunctionsFragmentModel.this.manageQianDan();
                            break;
                        case "配送费用":
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(InsideFeeActivity.class);
                            break;
                        case "配送日报":
                            bundle.putString("type", "pei_song_ri_bao");
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(LogisticalDailyActivity.class, bundle);
                            break;
                        case "配送交账":
                            LogisticalFunctionsFragmentModel.this.startDeliveryAccountsList();
                            break;
                        case "巡店拍照":
                            LogisticalFunctionsFragmentModel.this.takeShopPhoto();
                            break;
                        case "订单收款":
                            LogisticalFunctionsFragmentModel.this.receiveOrdersMoney();
                            break;
                        case "订单退货":
                            // Stored with putSerializable while other branches use putString; both
                            // put a String under the same "type" key.
                            bundle.putSerializable("type", "return_order");
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(LogisticalOrderActivity.class, bundle);
                            break;
                        case "订单签收":
                            ToastUtils.showLong("订单签收待处理");
                            break;
                        case "商品汇总":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "客户汇总":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "车辆调度":
                            bundle.putSerializable("type", "che_liang_diao_du");
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(LogisticalOrderActivity.class, bundle);
                            break;
                        case "送货日期":
                            LogisticalFunctionsFragmentModel.this.showUnderDevelopmentToast();
                            break;
                        case "商品调拨":
                            LogisticalFunctionsFragmentModel.this.showGoodsTransferPendingToast();
                            break;
                        case "商品库存":
                            LogisticalFunctionsFragmentModel.this.startGoodsStockList();
                            break;
                        case "效期库存":
                            LogisticalFunctionsFragmentModel.this.startAvailablePeriodGoodsStockList();
                            break;
                        case "库存盘点":
                            LogisticalFunctionsFragmentModel.this.startGoodsStockInventoryList();
                            break;
                        case "效期调整":
                            LogisticalFunctionsFragmentModel.this.showAvailablePeriodAdjustUnderDevelopment();
                            break;
                        case "库存预警":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "业务设置":
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(PersonalSettingActivity.class);
                            break;
                        case "员工缴款":
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(StaffPayActivity.class);
                            break;
                        case "配送提成":
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(SalesmanSaleCommissionActivity.class);
                            break;
                        case "本车进销存":
                            // Passes the current user's id from PrincipalUtils under the
                            // saleman_id key.
                            bundle.putString("saleman_id", PrincipalUtils.getId(LogisticalFunctionsFragmentModel.this.activity));
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(ThisCarInvoicingActivity.class, bundle);
                            break;
                        case "商品返仓":
                            LogisticalFunctionsFragmentModel.this.activity.startActivity(MoveOrderListActivity.class);
                            break;
                    }

                }
            }
        };
        this.view.setGirdViewOnItemClickListener(listViewOnItemClickListener);
    }

    public void showFunctions() {
        // Only redraws. The list must already be loaded by getFunctions, and listAdapter must
        // already exist.
        this.listAdapter.notifyDataSetChanged();
    }

    public void takeShopPhoto() {
        this.activity.startActivity(PatrolPhotographActivity.class);
    }

    /**
     * Per-row view holder. It is an inner class so it can read the outer layoutInflater,
     * functionList and userRole.
     */
    class Holder {
        private TextView nameView;
        private ImageView iconView;
        private TextView toggleView;
        View itemView;

        /**
         * Fills one row. The icon is found by looking up the bean's image name as a field of
         * R.mipmap, and the toggle text reflects the bean's enabled flag.
         */
        private void bindData(FunctionBean bean) {
            nameView.setText(bean.getName());
            int resId = getResId(bean.getImageResString(), R.mipmap.class);
            iconView.setImageResource(resId);
            toggleView.setText(bean.getIsUsing() ? "启用" : "禁用");
        }

        private void setToggleClickListener(final int position) {
            toggleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FunctionBean functionBean = LogisticalFunctionsFragmentModel.this.functionList.get(position);
                    // The new state comes from the toggle's current text, not from the bean, and
                    // is then written to both. Example: text 启用 becomes 禁用 and the bean gets
                    // setIsUsing(false).
                    switch (toggleView.getText().toString()) {
                        case "启用":
                            toggleView.setText("禁用");
                            functionBean.setIsUsing(false);
                            break;
                        case "禁用":
                            toggleView.setText("启用");
                            functionBean.setIsUsing(true);
                            break;
                    }

                    // Saves only the tapped bean, through the DAO method for the role. For other
                    // roles the bean and the view change but nothing is saved.
                    switch (userRole) {
                        case whKeeper:
                            FunctionDbDao.refreshLogisticalWhKeeperPromotionSinglFunction(functionBean);
                            break;
                        case shipper:
                            FunctionDbDao.refreshLogisticalShipperPromotionSingleFunction(functionBean);
                            break;
                    }

                }
            });
        }

        private void initView() {
            iconView = itemView.findViewById(R.id.iv_function_icon);
            toggleView = itemView.findViewById(R.id.tv_add_function);
            nameView = itemView.findViewById(R.id.tv_function_name);
        }

        /**
         * Inflates without attaching, because the adapter returns the view and the grid adds it.
         * It then binds the child views and stores this holder in the tag for reuse in getView.
         */
        void inflateItemView(ViewGroup parent) {
            itemView = layoutInflater.inflate(R.layout.item_select_function, parent, false);
            initView();
            itemView.setTag(this);
        }

        // Looks up a resource id by its field name in the given R class; -1 if not found.
        public int getResId(String variableName, Class<?> c) {
            try {
                // getInt ignores its object argument for static fields, and generated R fields are
                // static. Any exception, not only a missing name, is printed and mapped to the
                // same fallback.
                Field idField = c.getDeclaredField(variableName);
                return idField.getInt(idField);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }
}
