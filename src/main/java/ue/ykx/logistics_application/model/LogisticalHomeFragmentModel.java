/*
 * Builds the logistics home screen: a grid of function shortcuts and a panel of today's delivery
 * or warehouse figures, with the view and controller interfaces supplied by the caller. The
 * function list comes from the controller and is trimmed to in-use entries and then by role
 * permissions. It is shared by the grid adapter, the click and long-click listeners and the delete
 * action, so all of them index the same list. getOrdersMessage loads a ReportVo in the background,
 * refreshOrderStatistics turns it into display strings chosen by role, and showAllOrdersMessage
 * pushes them to the fragment. setGridViewAdapter has to run before showFunctions or
 * removeFunction, because both notify gridAdapter.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadReportAsyncTask;
import ue.core.report.asynctask.result.LoadReportAsyncTaskResult;
import ue.core.report.vo.ReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalHomeFragmentInterface;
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
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

/**
 * 物流助手首页
 */
public class LogisticalHomeFragmentModel implements HomeLogisticsFragmentModelInterface {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private BaseAdapter gridAdapter;
    /**
     * Null until showFunctions runs; the adapter reports zero items meanwhile, and positions
     * handed to listeners index straight into this list.
     */
    private List<FunctionBean> functions;

    /**
     * These strings keep their shipper meanings in the names, but for a warehouse keeper
     * refreshOrderStatistics fills them with purchase, shipped, moved and returned figures
     * instead.
     */
    public String todaySendMoney;//今日配送金额
    public String todayReceiveMoney;//今日收款金额
    public String todaySignInMoney;//今日签收金额
    public String todayTiChengMoney;//今日提成金额
    public String todaySendCount;//今日配送笔数
    public String todayReceiveCount;//今日收款笔数
    public String todaySignInCount;//今日签收笔数
    /**
     * For shippers this holds the month's commission amount, suffixed 元; for warehouse keepers it
     * holds today's return order count, suffixed 笔.
     */
    public String todayTiChengCount;
    /**
     * Like the three fields below, these counts carry no unit suffix and are only set by
     * refreshOrderStatistics, so they stay null until a report loads.
     */
    private String waitingSignInCount;//待签收订单数量
    private String waitingReceiptCount;//待收款订单数量
    private String waitingReturnOrderCount;//待确认退单
    private String oweOrderCount;//已欠货单数
    private LogisticalHomeFragmentControllerInterface mController;
    private LogisticalHomeFragmentInterface homeFragment;
    private ReportVo reportVo;
    /**
     * Read once here and used only by removeFunction; refreshOrderStatistics and the permission
     * filter read the role again on each call.
     */
    private final EnterpriseUser.Role role;
    private final SelectCustomerManager selectCustomerManager;

    public LogisticalHomeFragmentModel(BaseActivity activity
            , LogisticalHomeFragmentControllerInterface controller
            , LogisticalHomeFragmentInterface homeFragment) {

        this.activity = activity;
        this.mController = controller;
        this.homeFragment = homeFragment;
        role = PrincipalUtils.getLastRole(activity);
        this.inflater = LayoutInflater.from(activity);

        selectCustomerManager = new SelectCustomerManager(activity, false);
        // The model only creates this manager and hands it to the controller; nothing else in this
        // class calls it.
        controller.setSelectCustomerManager(selectCustomerManager);
    }

    /**
     * Removes every entry with this name, not just the first, using the iterator so the list can
     * shrink while being walked; StringUtils.equals treats a null name as matching only a null
     * argument.
     */
    private void removeFunctionByName(String functionName) {
        Iterator<FunctionBean> functionBeanIterator = functions.iterator();

        while (functionBeanIterator.hasNext()) {
            FunctionBean function = functionBeanIterator.next();

            if (StringUtils.equals(function.getName(), functionName))
                functionBeanIterator.remove();

        }
    }

    /**
     * Called from a row's delete icon: marks the entry unused, saves that flag for the two
     * logistics roles, then drops it from the grid list.
     */
    private void removeFunction(int position) {
        final FunctionBean func = functions.get(position);
        func.setIsUsing(false);

        // Only warehouse keepers and shippers have the change stored; for any other role the entry
        // leaves the current list but nothing is written through FunctionDbDao.
        switch (role) {
            case whKeeper:
                FunctionDbDao.refreshLogisticalWhKeeperPromotionSinglFunction(func);
                break;

            case shipper:
                FunctionDbDao.refreshLogisticalShipperPromotionSingleFunction(func);
        }
        // Removal comes after the save because the save still needs the entry; notifying the
        // adapter then rebinds every row, so each delete listener gets its new position.
        functions.remove(position);
        gridAdapter.notifyDataSetChanged();
    }

    private void showDeliveryDateNotReady() {
        ToastUtils.showLong("送货日期正在开发，敬请期待");
    }

    /**
     * 开始商品调拨
     */
    private void startMoveOrderList() {
        activity.startActivity(MoveOrderListActivity.class);
    }

    /**
     * 开始效期库存
     */
    private void startAvailablePeriodStockList() {
        activity.startActivity(AvailablePeriodGoodsStockListActivity.class);
    }

    private void showUnderDevelopment() {
        ToastUtils.showLong("正在开发,敬请期待");
    }

    /**
     * 库存盘点
     */
    private void startInventoryCheck() {
        activity.startActivity(GoodsStockInventoryListActivity.class);
    }

    /**
     * 启动商品库存列表
     */
    private void startGoodsStockList() {
        activity.startActivity(GoodsStockListActivity.class);
    }

    // ----------------------------------- override method -----------------------------------

    @Override
    public void refreshData() {
        getOrdersMessage();
    }

    @Override
    public void takeShopPhoto() {
        activity.startActivity(PatrolPhotographActivity.class);
    }

    @Override
    public void setGridViewAdapter() {
        // The adapter reads the functions field on every call, so when showFunctions assigns a new
        // list, a notifyDataSetChanged is enough to show it.
        gridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Returning zero for a null list lets the grid be attached before showFunctions
                // has loaded anything.
                if (functions != null) {
                    return functions.size();
                } else {
                    return 0;
                }
            }

            @Override
            public Object getItem(int position) {

                return functions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;

                // New rows get a Holder stored as the view's tag in createView; recycled rows read
                // it back, which the long-click listener also depends on.
                if (convertView == null) {
                    holder = new Holder();
                    holder.createView(parent);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.bindFunction(functions.get(position));
                // The delete listener is replaced on every bind so that a recycled row removes the
                // item it now shows, not the one it showed before.
                holder.bindDeleteAction(position);

                return holder.itemView;
            }
        };

        homeFragment.setGirdViewAdapter(gridAdapter);
    }

    @Override
    public void setGridViewOnItemClickListener() {
        // Dispatches on the display name of the tapped function, so a renamed entry or one with no
        // matching case does nothing when tapped.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FunctionBean function = functions.get(position);
                if (function != null) {
                    Bundle bundle = new Bundle();
                    switch (function.getName()) {
                        case "订单签收":
                            ToastUtils.showLong("订单签收待处理");
                            break;
                        case "订单退货":
                            // LogisticalOrderActivity serves several screens; the "type" extra
                            // selects one of return_order, che_liang_diao_du or
                            // pei_song_jiao_zhang (the last set in startDeliveryHandover).
                            bundle.putSerializable("type", "return_order");
                            activity.startActivity(LogisticalOrderActivity.class, bundle);
                            break;
                        case "订单收款":
                            receiveOrdersMoney();
                            break;
                        case "巡店拍照":
                            takeShopPhoto();
                            break;
                        case "配送交账":
                            startDeliveryHandover();
                            break;
                        case "送货日期":
                            showDeliveryDateNotReady();
                            break;
                        case "商品调拨":
                            startMoveOrderList();
                            break;
                        // Both the transfer and return-to-warehouse entries open the same move
                        // order list; the permission filter decides which one a given role keeps.
                        case "商品返仓":
                            startMoveOrderList();
                            break;
                        case "商品库存":
                            startGoodsStockList();
                            break;
                        case "效期库存":
                            startAvailablePeriodStockList();
                            break;
                        case "库存预警":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "车辆调度":
                            bundle.putSerializable("type", "che_liang_diao_du");
                            activity.startActivity(LogisticalOrderActivity.class, bundle);
                            break;
                        case "效期调整":
                            showUnderDevelopment();
                            break;
                        case "库存盘点":
                            startInventoryCheck();
                            break;
                        case "欠单管理":
                            manageQianDan();
                            break;
                        case "配送费用":
                            activity.startActivity(InsideFeeActivity.class);
                            break;
                        case "配送日报":
                            bundle.putString("type", "pei_song_ri_bao");
                            activity.startActivity(LogisticalDailyActivity.class, bundle);
                            break;
                        case "商品汇总":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "客户汇总":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "业务设置":
                            activity.startActivity(PersonalSettingActivity.class);
                            break;
                        // "更多" is the fixed entry that opens the drawer; the long-click handler
                        // never shows a delete icon for it.
                        case "更多":
                            homeFragment.showDrawableView();
                            break;
                        case "员工缴款":
                            activity.startActivity(StaffPayActivity.class);
                            break;
                        case "配送提成":
                            activity.startActivity(SalesmanSaleCommissionActivity.class);
                            break;
                        case "本车进销存":
                            // The current user's id goes in as saleman_id, so the stock report
                            // opens already limited to that user.
                            bundle.putString("saleman_id", PrincipalUtils.getId(activity));
                            activity.startActivity(ThisCarInvoicingActivity.class, bundle);
                            break;
                    }
                }
            }
        };

        homeFragment.setGridViewOnItemClickListener(onItemClickListener);
    }

    /**
     * 删除的图标 选中的效果展示
     */
    @Override
    public void setGridViewOnItemLongClickListener() {
        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The holder comes from the row's tag, set in createView.
                Holder holder = (Holder) view.getTag();
                FunctionBean bean = (FunctionBean) gridAdapter.getItem(position);

                if (!bean.getName().equals("更多")) {

                    // Each long press flips the delete icon between shown and hidden; the tap on
                    // the icon itself does the removal.
                    if (holder.deleteView.getVisibility() == View.VISIBLE) {
                        holder.deleteView.setVisibility(View.GONE);
                    } else {
                        holder.deleteView.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true consumes the long press, so the ordinary click handler does not
                // also open the function.
                return true;
            }
        };

        homeFragment.setGRidViewOnItemLontClickListener(onItemLongClickListener);
    }

    /**
     * 签收
     */
    @Override
    public void showWattingToSignIn(String count) {
        homeFragment.showWattingToSignIn(count);
    }

    /**
     * 收款
     */
    @Override
    public void showWattingToReceipt(String count) {
        homeFragment.showWattingToReceipt(count);
    }

    /**
     * 配送日报
     */
    @Override
    public void peiSongRiBao() {
    }

    @Override
    public void getOrdersMessage() {

        // The loading indicator is dismissed at the end of the callback whatever the outcome,
        // including a null result or an unhandled status.
        activity.showLoading();
        LoadReportAsyncTask loadReportAsyncTask = new LoadReportAsyncTask(activity);
        loadReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReportAsyncTaskResult>() {
            @Override
            public void action(LoadReportAsyncTaskResult result) {
                if (result != null) {
                    // Only SUCCESS replaces reportVo and refreshes the panel; on errors the
                    // earlier figures stay on screen and only a toast is shown.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            reportVo = result.getReportVo();
                            refreshOrderStatistics();
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong("获取数据失败");
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLong("无法连接网络,请检查网络设置");
                            break;
                    }
                } else {
                    // A null result gets the general loading-failure message instead of a
                    // status-specific one.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                }

                activity.dismissLoading();
            }
        });
        loadReportAsyncTask.execute();
    }

    /**
     * 刷新显示的数据
     */
    private void refreshOrderStatistics() {
        // With no report loaded nothing is pushed to the view, so the panel keeps whatever it
        // showed before.
        if (null != reportVo) {
            //配送
            if (PrincipalUtils.getLastRole(activity).equals(EnterpriseUser.Role.shipper)) {
                // Each amount is formatted as a decimal plus 元 and each count as an integer plus
                // 笔, so the send panel gets today's shipped money and shipped order count side by
                // side.
                todaySendMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayShipMoney()) + "元";
                todaySendCount = NumberFormatUtils.formatToInteger(reportVo.getTodayShipNum()) + "笔";

                todaySignInMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodaySignMoney()) + "元";
                todaySignInCount = NumberFormatUtils.formatToInteger(reportVo.getTodaySignNum()) + "笔";

                todayReceiveMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayReceiptMoney()) + "元";
                todayReceiveCount = NumberFormatUtils.formatToInteger(reportVo.getTodayReceiptNum()) + "笔";

                todayTiChengMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayCalculateCommission()) + "元";
                todayTiChengCount = NumberFormatUtils.formatToInteger(reportVo.getMonthCalculateCommission()) + "元";

                // The four pending counters go out as bare numbers; in showAllOrdersMessage they
                // feed the sign-in, receipt, return-confirm and owed-goods badges.
                waitingSignInCount = NumberFormatUtils.formatToInteger(reportVo.getUnSignOrderNum());
                waitingReceiptCount = NumberFormatUtils.formatToInteger(reportVo.getUnReceiptOrderNum());

                waitingReturnOrderCount = NumberFormatUtils.formatToInteger(reportVo.getCreatedReturnOrderNum());

                oweOrderCount = NumberFormatUtils.formatToInteger(reportVo.getOweOrderNum());
                //仓管
            } else if (PrincipalUtils.getLastRole(activity).equals(EnterpriseUser.Role.whKeeper)) {
                // The same slots are reused for warehouse keepers: send shows purchases, sign-in
                // shows shipments, receive shows moves and commission shows returns.
                todaySendMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayPurchaseMoney()) + "元";
                todaySendCount = NumberFormatUtils.formatToInteger(reportVo.getTodayPurchaseNum()) + "笔";

                todaySignInMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayShipMoney()) + "元";
                todaySignInCount = NumberFormatUtils.formatToInteger(reportVo.getTodayShipNum()) + "笔";

                todayReceiveMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayMoveMoney()) + "元";
                todayReceiveCount = NumberFormatUtils.formatToInteger(reportVo.getTodayMoveNum()) + "笔";

                todayTiChengMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayReturnMoney()) + "元";
                todayTiChengCount = NumberFormatUtils.formatToInteger(reportVo.getTodayReturnNum()) + "笔";

                // Here the four badges show unfinished purchases, unshipped orders, moves and
                // created return orders, in the same order as for shippers.
                waitingSignInCount = NumberFormatUtils.formatToInteger(reportVo.getUnFinishedPurchase());
                waitingReceiptCount = NumberFormatUtils.formatToInteger(reportVo.getUnShippedOrderNum());

                waitingReturnOrderCount = NumberFormatUtils.formatToInteger(reportVo.getMoveNum());

                oweOrderCount = NumberFormatUtils.formatToInteger(reportVo.getCreatedReturnOrderNum());
            }
            // Reached for any role; if the role is neither of the two above, the fields keep their
            // earlier values, which are null on the first load.
            showAllOrdersMessage();
        }
    }

    @Override
    public void receiveOrdersMoney() {
        activity.startActivity(ReceiptsListActivity.class);
    }

    @Override
    public void showTodaySignIn(String money, String count) {
        homeFragment.showTodaySignIn(money, count);
    }

    @Override
    public void showTodaySend(String money, String count) {
        homeFragment.showTodaySend(money, count);
    }

    @Override
    public void showTodayReceive(String money, String count) {
        homeFragment.showTodayReceive(money, count);
    }

    @Override
    public void showTodayTiCheng(String money, String count) {
        homeFragment.showTodayTiCheng(money, count);
    }

    @Override
    public void manageQianDan() {
        activity.startActivity(LogisticalQianDanManageActivity.class);
    }

    @Override
    public void showWattingToConfirmReturnOrder(String count) {
        homeFragment.showWattingToConfirmReturnOrder(count);
    }

    @Override
    public void showAlreadyQianHuo(String count) {
        homeFragment.showAlreadyQianHuo(count);
    }

    @Override
    public void showFunctions() {
        // Whatever the controller returns is trimmed in place: entries not marked in use go first,
        // then any left after the permission check; functions then points at this list.
        functions = mController.getFunctions();


        Iterator<FunctionBean> functionBeanIterator = functions.iterator();

        while (functionBeanIterator.hasNext()) {
            if (!functionBeanIterator.next().getIsUsing())
                functionBeanIterator.remove();
        }

        // Filtering after the in-use pass means a function the user deleted stays hidden even when
        // the role is allowed to use it.
        filterFunctionsByPermission();
        // Needs gridAdapter to exist already, so setGridViewAdapter must have run first.
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAllOrdersMessage() {
        // Pushes all eight values in one pass, so any field not set by refreshOrderStatistics
        // reaches the view as null.
        showTodaySend(todaySendMoney, todaySendCount);
        showTodaySignIn(todaySignInMoney, todaySignInCount);
        showTodayReceive(todayReceiveMoney, todayReceiveCount);
        showTodayTiCheng(todayTiChengMoney, todayTiChengCount);
        showWattingToSignIn(waitingSignInCount);
        showWattingToReceipt(waitingReceiptCount);
        showWattingToConfirmReturnOrder(waitingReturnOrderCount);
        showAlreadyQianHuo(oweOrderCount);

    }

    /**
     * Each permission code in the list hides the grid entry it matches, so a code being present
     * removes that function; a null or empty list leaves the grid unchanged.
     */
    private void filterFunctionsByPermission() {
        List<RoleAppPermission> permissionList = PrincipalUtils.getRoleAppPermissionList();

        if (permissionList != null && permissionList.size() > 0) {
            for (RoleAppPermission permission : permissionList) {
                switch (permission.getCode()) {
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
                        // The move permission depends on login and role: with the logistics app
                        // authorization a shipper loses the return-to-warehouse entry and a
                        // warehouse keeper loses the transfer entry; otherwise neither is removed.
                        if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.logisticsApp)
                                && PrincipalUtils.getLastRole(activity).equals(EnterpriseUser.Role.shipper)) {
                            removeFunctionByName("商品返仓");
                        } else if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.logisticsApp)
                                && PrincipalUtils.getLastRole(activity).equals(EnterpriseUser.Role.whKeeper))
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
                }
            }
        }

    }

    /**
     * 配送交账
     */
    private void startDeliveryHandover() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "pei_song_jiao_zhang");
        activity.startActivity(LogisticalOrderActivity.class, bundle);
    }

    class Holder {
        View itemView;
        private ImageView iconView;
        private ImageView deleteView;
        private TextView nameText;

        /**
         * The icon is looked up by name in R.mipmap, so the bean's image string has to match a
         * mipmap resource name exactly.
         */
        private void bindFunction(FunctionBean function) {
            nameText.setText(function.getName());
            int res = getResId(function.getImageResString(), R.mipmap.class);
            iconView.setImageResource(res);
        }

        private void bindDeleteAction(final int position) {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFunction(position);
                    // The icon is hidden straight away because, after the rebind, this row may
                    // show the next function, and a visible icon would invite a second, unintended
                    // delete.
                    deleteView.setVisibility(View.GONE);
                }
            });
        }

        private void initView() {
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            nameText = (TextView) itemView.findViewById(R.id.tv_icon_name);
        }

        void createView(ViewGroup parent) {

            // Inflating with the parent but attachToRoot false gives the row the grid's layout
            // params while leaving it to the adapter to return it.
            itemView = inflater.inflate(R.layout.item_salesman_home_function, parent, false);
            // The tag lets getView reuse this holder for recycled views and lets the long-click
            // handler reach deleteView.
            itemView.setTag(this);
            initView();
        }

        /**
         * Resolves a resource id by reading the static int field with this name on the given
         * class, for example R.mipmap; a missing or unreadable field logs the exception and yields
         * -1.
         */
        public int getResId(String name, Class<?> claa) {
            int rainbowListID = 0;
            try {
                Field rainbowList = claa.getDeclaredField(name);
                // For a static field the object passed to getInt is ignored, so passing the Field
                // itself still returns the stored resource id.
                rainbowListID = rainbowList.getInt(rainbowList);
            } catch (Exception e) {

                e.printStackTrace();
                rainbowListID = -1;
            }

            return rainbowListID;
        }
    }
}
