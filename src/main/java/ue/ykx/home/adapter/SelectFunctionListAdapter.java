/*
 * Backs a list screen where the user enables or disables home-screen function shortcuts and taps
 * one to open its screen. Incoming FunctionBean lists are sorted into three groups by number, each
 * led by a header bean. Beans are then filtered by role and by the role permission list kept in
 * PrincipalUtils. Each toggle click moves the bean between the selected and removed lists, flips
 * its using flag and buffers it through FunctionDbDao. The data-sync row runs a sync task, then a
 * permission reload, and finally rebuilds the list from FunctionDbDao.
 */
package ue.ykx.home.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.SettingActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.FreeClockActivity;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.report.CustomerAnalysisReportActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.RankingActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.HomeSalesmanFragmentUtils;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

/**
 * Two view types are used: group-title rows and function rows, each with its own holder kept in
 * the row view's tag.
 */
public class SelectFunctionListAdapter extends BaseAdapter {

    final int TYPE_TITLE = 100;
    /**
     * Grouping works on bean numbers relative to this value: 1 to 199 go to the function group,
     * 200 to 299 to the report group, 300 to 399 to the setting group.
     */
    final int TYPE_DEFAULT = 200;

    /**
     * The flattened list that is actually displayed: a header bean followed by its members, for
     * each group in order.
     */
    private List<FunctionBean> functions = new ArrayList<>();
    /**
     * 选中要添加的对象
     */
    private List<FunctionBean> selectedFunctions = new ArrayList<>();
    /**
     * Holds whatever list reference the caller passes to addAlreadyDatas; no copy is made.
     */
    private List<FunctionBean> alreadyDatas = new ArrayList<>();
    /**
     * Beans toggled from using to not using, kept mutually exclusive with selectedFunctions by the
     * toggle click handler.
     */
    private List<FunctionBean> removeFunctions = new ArrayList<>();

    private MainActivity activity;
    private SelectCustomerManager customerManager;
    /**
     * Read once at construction, so the number-208 filter in refreshDatas and setDatas uses the
     * role as it was when the adapter was created.
     */
    private final EnterpriseUser.Role role;

    /**
     * The customer picker is built here once and reused by both rows that need a customer before
     * opening a report.
     */
    public SelectFunctionListAdapter(MainActivity activity) {
        this.activity = activity;
        customerManager = new SelectCustomerManager(activity, false);
        role = PrincipalUtils.getLastRole(activity);
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it are visible here.
     */
    public void addAlreadyDatas(List<FunctionBean> alreadyDatas) {
        this.alreadyDatas = alreadyDatas;
    }

    /**
     * Replaces the displayed list: it clears first, groups the input, then drops
     * permission-disabled entries. A null or empty input leaves the current list in place but
     * still applies the permission filter and refreshes the view.
     */
    public void refreshDatas(List<FunctionBean> functions) {
        if (functions != null && functions.size() > 0) {
            this.functions.clear();
            List<FunctionBean> functionList = new ArrayList<>();
            functionList.add(HomeSalesmanFragmentUtils.createFunctionTypeBean());
            List<FunctionBean> reportList = new ArrayList<>();
            reportList.add(HomeSalesmanFragmentUtils.createReportTypeBean());
            List<FunctionBean> settingList = new ArrayList<>();
            settingList.add(HomeSalesmanFragmentUtils.createSettingTypeBean());
            // Example: numbers 12, 205 and 310 land in the function, report and setting groups
            // respectively, while 0, a negative number or 400 and above match no branch and are
            // dropped.
            for (FunctionBean bean : functions) {
                if (bean.getNumber() > 0 && bean.getNumber() < TYPE_DEFAULT) {
                    functionList.add(bean);
                } else if (bean.getNumber() >= TYPE_DEFAULT && bean.getNumber() < TYPE_DEFAULT + 100) {
                    reportList.add(bean);
                } else if (bean.getNumber() >= TYPE_DEFAULT + 100 && bean.getNumber() < TYPE_DEFAULT + 200) {
                    settingList.add(bean);
                }
            }
            // Concatenating the three lists in this order puts each header bean directly in front
            // of its members in the display.
            this.functions.addAll(functionList);
            this.functions.addAll(reportList);
            this.functions.addAll(settingList);
            // Every bean numbered 208 is removed for any role other than director, wherever it
            // sits in the list.
            if(!role.equals(EnterpriseUser.Role.director)){
                Iterator<FunctionBean> iterator = this.functions.iterator() ;
                while (iterator.hasNext()){
                    if(iterator.next().getNumber()==208){
                        iterator.remove();
                    }
                }
            }
        }
        // Runs after grouping, so names listed in the role permission list are stripped from all
        // three groups. The header beans stay unless one of them carries a matching name.
        removeDisabledFunctions(this.functions);
        notifyDataSetChanged();
    }

    /**
     * Removing and re-adding moves the bean to the end of the list, past the setting group.
     * contains() and remove() depend on FunctionBean equality.
     */
    public void refreshItem(FunctionBean function) {
        if (function != null && functions.contains(function)) {
            functions.remove(function);
            functions.add(function);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends at the end of the list and only when no equal bean is already present, so a call
     * with a duplicate changes nothing.
     */
    public void addItem(FunctionBean function) {
        if (function != null && !functions.contains(function)) {
            this.functions.add(function);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike refreshDatas, this appends the grouped beans to whatever is already displayed and
     * applies no permission filter. Calling it twice with the same input shows every group twice.
     * An empty or null input does nothing and skips the view refresh.
     */
    public void setDatas(List<FunctionBean> functions) {
        if (functions != null && functions.size() > 0) {
            List<FunctionBean> functionList = new ArrayList<>();
            functionList.add(HomeSalesmanFragmentUtils.createFunctionTypeBean());
            List<FunctionBean> reportList = new ArrayList<>();
            reportList.add(HomeSalesmanFragmentUtils.createReportTypeBean());
            List<FunctionBean> settingList = new ArrayList<>();
            settingList.add(HomeSalesmanFragmentUtils.createSettingTypeBean());
            for (FunctionBean bean : functions) {
                if (bean.getNumber() > 0 && bean.getNumber() < TYPE_DEFAULT) {
                    functionList.add(bean);
                } else if (bean.getNumber() >= TYPE_DEFAULT && bean.getNumber() < TYPE_DEFAULT + 100) {
                    reportList.add(bean);
                } else if (bean.getNumber() >= TYPE_DEFAULT + 100 && bean.getNumber() < TYPE_DEFAULT + 200) {
                    settingList.add(bean);
                }
            }
            this.functions.addAll(functionList);
            this.functions.addAll(reportList);
            this.functions.addAll(settingList);
            if(!role.equals(EnterpriseUser.Role.director)){
                Iterator<FunctionBean> iterator = this.functions.iterator() ;
                while (iterator.hasNext()){
                    if(iterator.next().getNumber()==208){
                        iterator.remove();
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * An empty list yields zero, so the list view asks for no rows.
     */
    @Override
    public int getCount() {
        if (functions == null || functions == null || functions.size() <= 0) {
            return 0;
        } else {
            return functions.size();
        }
    }

    /**
     * Returns null on an empty list. Otherwise a position past the end throws from ArrayList.get.
     */
    @Override
    public Object getItem(int position) {
        if (functions == null || functions == null || functions.size() <= 0) {
            return null;
        } else {
            return functions.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Only a camp of "title" gives the group-title layout. Every other camp value, including
     * unrecognised ones, gives the function-row layout.
     */
    @Override
    public int getItemViewType(int position) {
        FunctionBean functionBean = functions.get(position);
        switch (functionBean.getCamp()) {
            case "carSales":
                return 1;
            case "promotionSales":
                return 1;
            case "title":
                return 2;
            default:
                return 1;
        }
    }

    public List<FunctionBean> getRemoveFunctions() {
        return removeFunctions;
    }

    public List<FunctionBean> getSelectedFunctions() {
        return selectedFunctions;
    }


    /**
     * The list view hands back a convertView only for the same view type, so the tag cast matches
     * the holder type built for that type. The holder is rebound on every call because recycled
     * rows carry the previous bean's data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder(parent);
                convertView = holder.rootView;
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.bind(functions.get(position));
        } else if (type == 2) {
            GroupTitleViewHolder holder;
            if (convertView == null) {
                holder = new GroupTitleViewHolder(parent);
                convertView = holder.rootView;
            } else {
                holder = (GroupTitleViewHolder) convertView.getTag();
            }
            holder.bind(functions.get(position));
        }
        return convertView;
    }

    /**
     * Binds one function row: icon, name, enable/disable toggle and the click that opens the
     * function.
     */
    class Holder {

        private View rootView = null;
        private ImageView iconView;
        private TextView nameView;
        private TextView toggleView;

        public Holder(ViewGroup parent) {
            initViews(parent);
            rootView.setTag(this);
        }

        /**
         * Listeners are replaced on every bind, so each click acts on the bean currently shown in
         * this recycled row, not on the one it was first built for.
         */
        private void bindToggle(final FunctionBean functionBean) {
            if (functionBean.getIsUsing()) {
                toggleView.setText("启用");
            } else {
                toggleView.setText("禁用");
                if (selectedFunctions.contains(functionBean)) {

                }
            }
            // The toggle flips getIsUsing and records the change in exactly one of the two
            // tracking lists. Disabling adds the bean to removeFunctions and drops it from
            // selectedFunctions; enabling does the reverse. Repeated clicks never create duplicate
            // entries.
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (functionBean.getIsUsing()) {
                        if (selectedFunctions.contains(functionBean)) {
                            selectedFunctions.remove(functionBean);
                        }
                        if (!removeFunctions.contains(functionBean)) {
                            removeFunctions.add(functionBean);
                        }
                        toggleView.setText("禁用");
                        functionBean.setIsUsing(false);
                    } else {
                        if (!selectedFunctions.contains(functionBean)) {
                            selectedFunctions.add(functionBean);
                        }
                        if (removeFunctions.contains(functionBean)) {
                            removeFunctions.remove(functionBean);
                        }
                        toggleView.setText("启用");
                        functionBean.setIsUsing(true);
                    }
                    // Buffers the changed bean for persistence after every flip, in either
                    // direction.
                    FunctionDbDao.bufferRefreshFunctions(functionBean);
                }
            });
            // Rows are routed by their display name, so a bean whose name matches no case does
            // nothing when tapped.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This bundle is shared only by the ranking cases, each of which puts a
                    // different string resource id under rank_type for RankingActivity.
                    Bundle bundle = new Bundle();
                    switch (functionBean.getName()) {
                        case "销售汇总":
                            // The report screen opens only after a customer is picked; a null
                            // customer from the picker means nothing is launched. The callback
                            // returns true in both cases.
                            customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {

                                @Override
                                public boolean callback(Customer customer) {
                                    if (customer != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("customer_id", customer.getId());
                                        bundle.putString("customer_name", customer.getName());
                                        activity.startActivityForResult(GoodsSaleCollectActivity.class, bundle);
                                    }
                                    return true;
                                }
                            },89);
                            break;
                        case "出货汇总":
                            activity.startActivity(SaleCollectActivity.class);
                            break;
                        case "车销日报":
                            activity.startActivity(CarSalesDailyActivity.class);
                            break;
                        case "坊销日报":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        case "拜访计划":
                            activity.startActivity(VisitPlanListActivity.class);
                            break;
                        case "巡店拍照":
                            activity.startActivity(PatrolPhotographActivity.class);
                            break;
                        case "自由打卡":
                            activity.startActivity(FreeClockActivity.class);
                            break;
                        case "客户费用":
                            // A plain Intent is built here because an extra is needed; the type
                            // extra is 14.
                            Intent intent = new Intent();
                            intent.setClass(activity, FeeManageActivity.class);
                            intent.putExtra("type", 14);
                            activity.startActivity(intent);
                            break;
                        case "内部费用":
                            activity.startActivity (InsideFeeActivity.class);
                            break;
                        case "订单收款":
                            activity.startActivity (ReceiptsListActivity.class);
                            break;
                        case "车销要货":
                            activity.startActivity(MoveOrderListActivity.class);
                            break;
                        case "车销交账":
                            activity.startActivity(SalesmanAccountForListActivity.class);
                            break;
                        case "销售提成":
                            activity.startActivity(SalesmanSaleCommissionActivity.class);
                            break;
                        case "逾期应收":
                            // The role is read again at click time rather than taken from the role
                            // field. Directors get load_type salesman; any other role, or no role,
                            // gets customer.
                            Bundle b = new Bundle();
                            if (PrincipalUtils.getLastRole(activity) != null &&
                                    PrincipalUtils.getLastRole(activity).equals(EnterpriseUser.Role.director)) {
                                b.putString("load_type", "salesman");
                            } else {
                                b.putString("load_type", "customer");
                            }
                            activity.startActivityForResult(OverdueAccountsActivity.class, b, 70);
                            break;
                        case "应收汇总":
                            activity.startActivity(ReceivableCollectReportActivity.class);
                            break;
                        case "客户分析":
                            customerManager.show (new SelectCustomerFragment.SelectCustomerCallback() {

                                @Override
                                public boolean callback(Customer customer) {
                                    if (customer != null) {
                                        Bundle bundle = new Bundle ();
                                        bundle.putString ("customer_id", customer.getId ());
                                        bundle.putString ("customer_name", customer.getName ());
                                        activity.startActivityForResult (CustomerAnalysisReportActivity.class, bundle);
                                    }
                                    return true;
                                }
                            },97);
                            break;
                        case "客户排行":
                            bundle.putInt("rank_type", R.string.customer_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "品牌排行":
                            bundle.putInt("rank_type", R.string.brand_ranking);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "畅销排行":
                            bundle.putInt("rank_type", R.string.sell_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "业务排行":
                            bundle.putInt("rank_type", R.string.counterman_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "收款汇总":
                            activity.startActivity(ReceiptCollectReportActivity.class);
                            break;
                        case "访销日报":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        case "员工排行":
                            bundle.putInt("rank_type", R.string.counterman_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "访销计划":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        case "预订货单":
                            activity.startActivity(OrderGoodsListActivity.class);
                            break;
                        case "本车库存":
                            // Opening the car stock screen needs a last-used warehouse. With an
                            // empty or null warehouse a toast is shown instead and nothing starts.
                            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity))) {
                                bundle.putString("saleman_id", PrincipalUtils.getId(activity));
                                activity.startActivity(ThisCarInvoicingActivity.class, bundle);
                            } else {
                                ToastUtils.showShort(R.string.toast_selector_my_warehouse);
                            }
                            break;
                        case "预收款项":
                            activity.startActivity(PreReceiptListActivity.class);
                            break;
                        case "个人设置":
                            activity.startActivity(SettingActivity.class);
                            break;
                        // Shows the loading dialog before starting the sync. The dialog is
                        // dismissed in the sync callback, not here.
                        case "数据同步":
                            activity.showLoading(R.string.common_sync_data);
                            activity.updateLoadingMessage(R.string.common_sync_data_slow);
                            synchronizationData();
                            break;
                        case "业务设置":
                            activity.startActivity(PersonalSettingActivity.class);
                            break;
                    }

                }
            });
        }

        /**
         * getResId resolves the bean's image name to a mipmap field of R, so the name must match a
         * mipmap resource field exactly.
         */
        private void bind(FunctionBean functionBean) {
            int imageRes = getResId(functionBean.getImageResString(), R.mipmap.class);
            iconView.setImageResource(imageRes);
            nameView.setText(functionBean.getName());
            bindToggle(functionBean);
        }


        /**
         * Inflates with the application context and attachToRoot false, because the list view
         * attaches the row itself.
         */
        private void initViews(ViewGroup parent) {
            rootView = LayoutInflater.from(YkxApplication.getContext()).inflate(R.layout.item_select_function, parent, false);
            iconView = (ImageView) rootView.findViewById(R.id.iv_function_icon);
            nameView = (TextView) rootView.findViewById(R.id.tv_function_name);
            toggleView = (TextView) rootView.findViewById(R.id.tv_add_function);
            toggleView.setTextColor(YkxApplication.getContext().getResources().getColor(R.color.screen_txt_select));
        }

        /**
         * Looks up a static int field by name through reflection. idField.getInt ignores its
         * argument for a static field. Any lookup or access failure is printed and turned into -1.
         */
        public int getResId(String variableName, Class<?> c) {
            try {
                Field idField = c.getDeclaredField(variableName);
                return idField.getInt(idField);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Holds the single TextView of a group header row and shows the header bean's name in it.
     */
    class GroupTitleViewHolder {

        private TextView titleView;
        private View rootView;

        public GroupTitleViewHolder(ViewGroup parent) {
            this.rootView = createGroupTitleView(parent);
            this.rootView.setTag(this);
        }

        private void bind(FunctionBean functionBean) {
            titleView.setText(functionBean.getName());
        }

        public View createGroupTitleView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(YkxApplication.getContext());
            View rootView = inflater.inflate(R.layout.item_select_function_group_title, parent, false);
            titleView = (TextView) rootView.findViewById(R.id.tv_function_name);
            return rootView;
        }
    }


    /**
     * Removes every bean whose name equals the given name. StringUtils.equals is null-safe, so
     * beans with a null name are kept unless the name passed in is also null.
     */
    private void removeByName(String name, List<FunctionBean> functions) {
        for (Iterator<FunctionBean> it = functions.iterator(); it.hasNext(); ) {
            FunctionBean function = it.next();
            if (StringUtils.equals(function.getName(), name)) {
                it.remove();
            }
        }
    }

    /**
     * Each permission code in PrincipalUtils' list removes the matching display name or names.
     * Codes with no case here leave the list untouched. A null or empty permission list removes
     * nothing.
     */
    private void removeDisabledFunctions(List<FunctionBean> functions) {
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        if (roleAppPermissionList != null && roleAppPermissionList.size() > 0) {
            for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                switch (roleAppPermission.getCode()) {
                    case customerVisit:
                        removeByName("拜访计划", functions);
                        break;
                    case clock:
                        removeByName("自由打卡", functions);
                        break;
                    case inspectionImage:
                        removeByName("巡店拍照", functions);
                        break;
                    case fee:
                        removeByName("客户费用", functions);
                        break;
                    case innerFee:
                        removeByName("内部费用", functions);
                        break;
                    case receipt:
                        removeByName("订单收款", functions);
                        break;
                    case move:
                        removeByName("车销要货", functions);
                        break;
                    case handOverAccounts:
                        removeByName("车销交账", functions);
                        break;
                    case overdueAccounts:
                        removeByName("逾期应收", functions);
                        break;
                    case customerAnalysis:
                        removeByName("客户分析", functions);
                        break;
                    case goodsSaleTotal:
                        removeByName("销售汇总", functions);
                        break;
                    case receiptTotal:
                        removeByName("收款汇总", functions);
                        break;
                    case customerRank:
                        removeByName("客户排行", functions);
                        break;
                    case brandRank:
                        removeByName("品牌排行", functions);
                        break;
                    case saleRank:
                        removeByName("畅销排行", functions);
                        break;
                    case salemanRank:
                        removeByName("员工排行", functions);
                        break;
                    // This one code removes two rows at once.
                    case truckSale:
                        removeByName("车销日报", functions);
                        removeByName("访销日报", functions);
                        break;
                    case carInoutStock:
                        removeByName("本车库存", functions);
                        break;
                    case preReceipt:
                        removeByName("预收款项", functions);
                        break;
                    case saleTotal:
                        removeByName("出货汇总", functions);
                        break;
                    case receivableTotal:
                        removeByName("应收汇总", functions);
                        break;
                    case businessSetting:
                        removeByName("业务设置", functions);
                        break;
                    case personalSetting:
                        removeByName("个人设置", functions);
                        break;
                }
            }
        }
    }


    /**
     * The sync task gets the image file fields of three tables plus the frequent table set. Only a
     * successful sync goes on to reload unit-price scale and role permissions; the other listed
     * statuses just show a toast.
     */
    public void synchronizationData() {
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(activity, TableFieldConfiguration.getImageFileFields("biz_order", "bas_inspection_image_dtl", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        FieldLengthLimit.loadUnitPriceScale(activity);
                        loadRolePermissions();
                        break;
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.toast_sync_fail));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(activity.getString(R.string.toast_network_error));
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                }
                // Runs after the switch for every status, including ones with no case. On success
                // the loading dialog is therefore already gone while the permission reload is
                // still running.
                activity.dismissLoading();
            }
        });
        syncAsyncTask.execute();
    }

    /**
     * Reloads the permission list for the current role. On success it rebuilds the displayed list
     * through refreshDatas, so newly listed permission codes take effect immediately.
     */
    private void loadRolePermissions() {
        LoadRoleAppPermissionListAsyncTask loadRoleAppPermissionListAsyncTask = new LoadRoleAppPermissionListAsyncTask(activity, PrincipalUtils.getLastRole(activity));
        loadRoleAppPermissionListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {

            @Override
            public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                // A null result is ignored silently. Every non-success status shows the same
                // failure toast.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showShort(R.string.sync_success);
                            List<RoleAppPermission> roleAppPermissionList = result.getRoleAppPermissions();
                            // A null permission list keeps the previously stored one, so
                            // removeDisabledFunctions keeps filtering with the old list.
                            if (roleAppPermissionList != null) {
                                PrincipalUtils.setRoleAppPermissionList(roleAppPermissionList);
                            }
                            // The source list depends on whether a warehouse was last used: the
                            // carSales functions if one was, the promotionSales functions if not.
                            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity))) {
                                refreshDatas(FunctionDbDao.getFunctions("carSales"));
                            } else {
                                refreshDatas(FunctionDbDao.getPromotionFunctions("promotionSales"));
                            }
                            ToastUtils.showShort(R.string.sync_success);
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;

                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                        default:
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                    }
                }
            }
        });
        loadRoleAppPermissionListAsyncTask.execute();
    }
}
