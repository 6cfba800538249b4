/*
 * Drives a grid of home-screen function tiles. An ordered FunctionBean list holds the tiles in
 * use, and one shared "更多" tile is kept last. initData and refreshDatas load the beans flagged as
 * in use. addData, removeData and each cell's delete button change that flag, save it through
 * FunctionDbDao and redraw. A Holder per cell binds the name and icon and dispatches taps by
 * display name to screens, to customer pickers, or to a data sync that reloads role permissions
 * and asks the host to refresh. Long presses toggle an edit mode that is kept in adapter fields
 * shared by all holders.
 */
package ue.ykx.adapter;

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
import ue.ykx.report.CustomerAnalysisActivity;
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
 * Positions map directly onto the functions list, so getItemId returns the position, and once the
 * list is filled the last position holds moreBean.
 */
public class HomeSalesmanFragmentGrideViewAdapter extends BaseAdapter {
    /**
     * Host screen used to start activities, show and dismiss loading, and receive the cancel-edit
     * callback; it is also the context for role, warehouse and user-id lookups.
     */
    private final MainActivity          activity;
    private final RefreshView           refreshViewListener;
    /**
     * Invoked when the "更多" tile is tapped.
     */
    private GetRemoveFunctions                  moreFunctionsListener;
    /**
     * Tiles in display order. addData and removeData match entries by name, while the delete
     * handler removes by object.
     */
    private List<FunctionBean>          functions             = new ArrayList<>();
    /**
     * The long-press and delete handlers call this directly, so setReturnEditingFunctionState must
     * run before either can fire.
     */
    private ReturnEditingFunctionState  editingStateCallback;                     // 接口

    /**
     * The delete button adds each bean here at most once; tapping the "更多" tile empties the list.
     */
    List<FunctionBean> removedFunctions = new ArrayList<>();                      // 被删除的功能集合

    /**
     * Shared by all holders; it is true while one cell shows its delete button.
     */
    private boolean     isEditing   = false;
    /**
     * Root view of the cell whose delete button was last shown by a long press; its Holder is read
     * back through the view tag.
     */
    private View        editingView = null;
    private Holder      lastHolder  = null;
    /**
     * Single shared tile kept at the end of the list. Long press and delete compare against it by
     * identity, so it never enters edit mode and cannot be deleted.
     */
    FunctionBean moreBean    = HomeSalesmanFragmentUtils.createBean("更多", R.mipmap.more_function,
            "more_function", "000", true, 0, "both");
    /**
     * Created in initData and used by the "销售汇总" and "客户分析" taps, so those taps need initData to
     * have run first.
     */
    private SelectCustomerManager selectCustomerManager;

    /**
     * Only stores the collaborators; the tile list stays empty until initData or refreshDatas
     * fills it.
     */
    public HomeSalesmanFragmentGrideViewAdapter(MainActivity activity, GetRemoveFunctions listener, RefreshView refreshViewListener) {
        this.activity = activity;
        this.moreFunctionsListener = listener;
        this.refreshViewListener = refreshViewListener;

    }

    /**
     * Adds beans whose names are not already shown. moreBean is taken out first so new tiles land
     * before it, then put back last. Example: with [A, B, 更多] and input [B, C], names is [A, B],
     * so only C is marked in use, saved and appended, giving [A, B, C, 更多]. A null or empty input
     * leaves the tiles as they are but still redraws.
     */
    public void addData(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            functions.remove(moreBean);
            //获取现在已存在的功能名称集合，以便于比较数据是否已存在
            List<String> names = new ArrayList<>();
            // names is built once before the loop, so two beans with the same new name in one
            // input are both added.
            for (FunctionBean f : functions) {
                names.add(f.getName());
            }
            for (FunctionBean f : list) {
                if (!names.contains(f.getName())) {
                    //若是不存在，则更新数据库，并添加到集合中显示出来
                    f.setIsUsing(true);
                    FunctionDbDao.refreshSingleFunction(f);
                    functions.add(f);
                }
            }
            functions.add(moreBean);
        }
        notifyDataSetChanged();
    }

    /**
     * The count includes the "更多" tile, so a filled grid shows one more cell than there are in-use
     * functions.
     */
    @Override
    public int getCount() {
        return (functions.size() == 0) ? 0 : functions.size();
    }

    @Override
    public Object getItem(int position) {
        if (functions != null)
            return functions.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled cell carries its Holder as the view tag; a null convertView gets a new Holder
        // that inflates and tags a fresh cell.
        if (convertView == null) {
            holder = new Holder(parent);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bind(functions.get(position), position);
        //默认所有删除键不可见
        holder.deleteView.setVisibility(View.GONE);
        return holder.rootView;
    }

    /**
     * 初始化填充数据
     */

    public void initData(List<FunctionBean> list) {
        // For any role other than director, "员工排行" beans are removed from the caller's own list
        // through the iterator. Beans with isUsing set are then appended to whatever functions
        // already holds, with moreBean placed after them. No redraw is requested here. This also
        // creates the SelectCustomerManager that the picker taps rely on.
        if (!PrincipalUtils.getLastRole(activity).equals(EnterpriseUser.Role.director)) {
            Iterator<FunctionBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getName().equals("员工排行")) {
                    iterator.remove();
                }
            }
        }
        for (FunctionBean f : list) {
            if (f.getIsUsing()) {
                functions.add(f);
            }
        }
        functions.add(moreBean);
        selectCustomerManager = new SelectCustomerManager(activity, false);
    }

    public void refreshDatas(List<FunctionBean> list) {
        // Applies the same director filter as initData, again to the caller's list.
        if (!PrincipalUtils.getLastRole(activity).equals(EnterpriseUser.Role.director)) {
            Iterator<FunctionBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getName().equals("员工排行")) {
                    iterator.remove();
                }
            }
        }
        // A non-empty list replaces all tiles with its in-use beans plus moreBean and redraws; an
        // empty list keeps the current tiles.
        if (list != null && list.size() > 0) {
            functions.clear();
            for (FunctionBean f : list) {
                if (f.getIsUsing()) {
                    functions.add(f);
                }
            }
            functions.add(moreBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Marks each input bean whose name is currently shown as not in use, saves it, and removes
     * every tile with that name. Example: with [A, B, C, 更多] and input [B, D], B is saved as
     * unused and removed while D is ignored, giving [A, C, 更多]. moreBean is lifted out and
     * re-appended as in addData.
     */
    public void removeData(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            functions.remove(moreBean);
            List<String> names = new ArrayList<>();
            for (FunctionBean f : functions) {
                names.add(f.getName());
            }
            for (FunctionBean f : list) {
                //若是已存在,则更新数据库，并从集合中移除
                if (names.contains(f.getName())) {
                    f.setIsUsing(false);
                    FunctionDbDao.refreshSingleFunction(f);
                    Iterator<FunctionBean> iterator = functions.iterator();
                    while (iterator.hasNext()) {
                        // StringUtils.equals compares null names without throwing, and the loop
                        // removes all tiles carrying the name, not only the first.
                        if (StringUtils.equals(iterator.next().getName(), f.getName())) {
                            iterator.remove();
                        }
                    }
                }
            }
            functions.add(moreBean);
            notifyDataSetChanged();
        }
    }

    public interface GetRemoveFunctions {
        void getMoreFunctions();
    }

    /**
     * Called after role permissions reload successfully, following a data sync.
     */
    public interface RefreshView {
        void refreshView();
    }

    /**
     * Receives the edit mode after each long press on a tile other than "更多" and after each
     * delete.
     */
    public interface ReturnEditingFunctionState {
        void isEditingFunctions(boolean isEditing);
    }

    /**
     * 设置编辑状态回调
     *
     * @param observerListener 编辑状态回调接口
     */
    public void setReturnEditingFunctionState(ReturnEditingFunctionState observerListener) {
        this.editingStateCallback = observerListener;
    }

    /**
     * One per inflated cell, stored as the cell's tag so recycled views and editingView can be
     * mapped back to it. Every bind reinstalls its listeners, so they act on the bean the cell
     * currently shows.
     */
    class Holder {

        private final View rootView;
        private ImageView iconView;
        private TextView  nameView;
        /**
         * Looked up in bind rather than at inflation, so it stays null until the first bind.
         */
        private ImageView deleteView;

        public Holder(ViewGroup parent) {
            rootView = inflateItemView(parent);
            rootView.setTag(this);
        }

        /**
         * 设置点击、长按和删除监听器
         */
        private void bindClickListeners(final FunctionBean functionBean) {

            // Dispatches on the display name, so a tile whose name matches no case does nothing
            // when tapped. The shared bundle is filled only by the ranking and "本车库存" cases.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    //通过名判断点击的是哪个建，跳转到相关的界面
                    switch (functionBean.getName()) {
                        //预订货单
                        case "预订货单":
                            activity.startActivity(OrderGoodsListActivity.class);
                            break;
                        //拜访计划
                        case "拜访计划":
                            activity.startActivity(VisitPlanListActivity.class);
                            break;
                        //巡店拍照
                        case "巡店拍照":
                            activity.startActivity(PatrolPhotographActivity.class);
                            break;
                        //订单收款
                        case "订单收款":
                            activity.startActivity(ReceiptsListActivity.class);
                            break;
                        //业务设置
                        case "业务设置":
                            activity.startActivity(PersonalSettingActivity.class);
                            break;
                        //销售汇总
                        case "销售汇总":
                            // Opens the customer picker. A chosen customer's id and name go to
                            // GoodsSaleCollectActivity, which is started for a result. The
                            // callback returns true whether or not a customer was chosen.
                            selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                                @Override
                                public boolean callback(Customer customer) {
                                    if (customer != null) {
                                        Bundle b = new Bundle();
                                        b.putString("customer_id", customer.getId());
                                        b.putString("customer_name", customer.getName());
                                        activity.startActivityForResult(GoodsSaleCollectActivity.class, b);
                                    }
                                    return true;
                                }
                            }, 89);
                            break;
                        //逾期应收
                        case "逾期应收":
                            Bundle b = new Bundle();
                            // A director opens the report with load_type "salesman"; any other
                            // role, or no role, gets "customer".
                            if (PrincipalUtils.getLastRole(activity) != null && PrincipalUtils.getLastRole(activity).equals(
                                    EnterpriseUser.Role.director)) {
                                b.putString("load_type", "salesman");
                            } else {
                                b.putString("load_type", "customer");
                            }
                            activity.startActivityForResult(OverdueAccountsActivity.class, b, 70);
                            break;
                        //应收汇总
                        case "应收汇总":
                            activity.startActivity(ReceivableCollectReportActivity.class);
                            break;
                        //业务排行
                        case "业务排行":
                            // The ranking cases all open RankingActivity and differ only by the
                            // rank_type string resource; "业务排行" and "员工排行" both pass
                            // counterman_rank.
                            bundle.putInt("rank_type", R.string.counterman_rank);
                            activity.startActivity(RankingActivity.class, bundle);

                            break;
                        case "客户排行":
                            bundle.putInt("rank_type", R.string.customer_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "员工排行":
                            bundle.putInt("rank_type", R.string.counterman_rank);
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
                        case "个人设置":
                            activity.startActivity(SettingActivity.class);
                            break;
                        case "自由打卡":
                            activity.startActivity(FreeClockActivity.class);
                            break;
                        //销售提成
                        case "销售提成":
                            activity.startActivity(SalesmanSaleCommissionActivity.class);
                            break;
                            //收款汇总
                        case "收款汇总":
                            activity.startActivity(ReceiptCollectReportActivity.class);
                            break;
                        //车销要货
                        case "车销要货":
                            activity.startActivity(MoveOrderListActivity.class);
                            break;
                        //车销交账
                        case "车销交账":
                            activity.startActivity(SalesmanAccountForListActivity.class);
                            break;
                        //本车库存
                        case "本车库存":
                            // The stock screen opens only when a last warehouse is recorded, and
                            // it receives the current user's id as saleman_id. Otherwise the
                            // toast_selector_my_warehouse toast is shown.
                            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity))) {
                                bundle.putString("saleman_id", PrincipalUtils.getId(activity));
                                activity.startActivity(ThisCarInvoicingActivity.class, bundle);
                            } else {
                                ToastUtils.showShort(R.string.toast_selector_my_warehouse);
                            }
                            break;
                        //更多
                        case "更多":
                            // The listener runs first; the deletion record is cleared right after
                            // it returns.
                            moreFunctionsListener.getMoreFunctions();
                            removedFunctions.clear();//清除所有的删除记录
                            break;
                        // Opens the same screen as "访销日报".
                        case "访销计划":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        //车销日报
                        case "车销日报":
                            activity.startActivity(CarSalesDailyActivity.class);
                            break;
                        //访销日报
                        case "访销日报":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        //内部费用
                        case "内部费用":
                            activity.startActivity(InsideFeeActivity.class);
                            break;
                        //客户费用
                        case "客户费用":
                            // Passes the integer extra type = 14 to FeeManageActivity through an
                            // explicit Intent instead of a bundle.
                            Intent intent = new Intent();
                            intent.setClass(activity, FeeManageActivity.class);
                            intent.putExtra("type", 14);
                            activity.startActivity(intent);
                            break;
                        //预收款项
                        case "预收款项":
                            activity.startActivity(PreReceiptListActivity.class);
                            break;
                        //数据同步
                        case "数据同步":
                            // The loading dialog opens before the sync starts and is dismissed in
                            // synchronizationData's callback once the sync reports any status.
                            activity.showLoading(R.string.common_sync_data);
                            activity.updateLoadingMessage(R.string.common_sync_data_slow);
                            synchronizationData();
                            break;
                        case "客户分析":
                            // Same picker flow as "销售汇总", but the customer goes to
                            // CustomerAnalysisActivity under the CUSTOMER_ID and CUSTOMER_NAME
                            // keys, started without a result.
                            selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                                @Override
                                public boolean callback(Customer customer) {
                                    if (customer != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("CUSTOMER_ID", customer.getId());
                                        bundle.putString("CUSTOMER_NAME", customer.getName());
                                        activity.startActivity(CustomerAnalysisActivity.class, bundle);
                                    }
                                    return true;
                                }
                            }, 97);
                            break;
                        case "出货汇总":
                            activity.startActivity(SaleCollectActivity.class);
                            break;
                    }
                }
            });
            //长按进入编辑状态,使删除键可见
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The "更多" tile ignores long presses. While editing, pressing the same cell
                    // hides its button and ends edit mode, and pressing another cell hides the old
                    // button through its tag and moves the button here. When not editing, this
                    // cell shows its button and becomes editingView. If isEditing is true but
                    // editingView is null, nothing changes, though the state is still reported.
                    // Returning true consumes the press, so no click follows.
                    if (functionBean != moreBean) {
                        if (isEditing) {
                            if (editingView != null) {
                                if (editingView == v) {
                                    deleteView.setVisibility(View.GONE);
                                    isEditing = false;
                                } else {
                                    hideDeleteView(editingView);
                                    deleteView.setVisibility(View.VISIBLE);
                                    editingView = v;
                                }
                            }
                        } else {
                            if (editingView != null) {
                                if (editingView == v) {
                                    deleteView.setVisibility(View.VISIBLE);
                                    isEditing = true;
                                } else {
                                    editingView = v;
                                    deleteView.setVisibility(View.VISIBLE);
                                    isEditing = true;
                                }
                            } else {
                                editingView = v;
                                deleteView.setVisibility(View.VISIBLE);
                                isEditing = true;
                            }
                        }
                        editingStateCallback.isEditingFunctions(isEditing);
                    }
                    return true;
                }
            });
            //删除键监听器,同时在更多界面添加点击过的集合中添加元素
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the bean by identity, marks it unused and saves it through
                    // FunctionDbDao. removedFunctions gains it only if it is not already there.
                    if (functionBean != moreBean) {
                        functions.remove(functionBean);
                        functionBean.setIsUsing(false);
                        FunctionDbDao.refreshSingleFunction(functionBean);
                        // Set to INVISIBLE here; the redraw below runs getView, which then sets
                        // every delete button to GONE.
                        deleteView.setVisibility(View.INVISIBLE);
                        isEditing = false;
                        if (!removedFunctions.contains(functionBean)) {
                            removedFunctions.add(functionBean);
                        }
                        editingStateCallback.isEditingFunctions(isEditing);
                        notifyDataSetChanged();
                    }
                }
            });
            //点击滑动事件,用来监听，同时取消编辑状态
            activity.setCancelEditFunctions(new MainActivity.CancelEditFunctions() {
                @Override
                public void cancel() {
                    // Each bind installs a new cancel callback on the activity, but the body reads
                    // only the shared editingView, so it behaves the same whichever cell installed
                    // it. It expects a long press to have set editingView. It hides that holder's
                    // delete button, clears edit mode and redraws.
                    Holder holder = (Holder) editingView.getTag();
                    holder.deleteView.setVisibility(View.GONE);
                    isEditing = false;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Rebinds a possibly recycled cell to a bean: it sets the text, resolves the icon by
         * reflection and rewires all listeners to this bean.
         */
        private void bind(FunctionBean functionBean, int pos) {
            //显示后台拿到的功能
            nameView.setText(functionBean.getName());
            // getImageResString must equal a field name declared in R.mipmap; otherwise getResId
            // returns -1.
            int resId = getResId(functionBean.getImageResString(), R.mipmap.class);
            iconView.setImageResource(resId);
            deleteView = (ImageView) rootView.findViewById(R.id.iv_delete);
            bindClickListeners(functionBean);
        }

        /**
         * Hides the delete button of whichever holder is tagged on the given view, which may
         * differ from this holder.
         */
        private void hideDeleteView(View editingView) {
            Holder holder = (Holder) editingView.getTag();
            holder.deleteView.setVisibility(View.GONE);
        }

        /**
         * Inflated with the application context and not attached, so the grid can add it. The icon
         * and name views are cached here, while the delete view is looked up in bind.
         */
        private View inflateItemView(ViewGroup parent) {
            View view = LayoutInflater.from(YkxApplication.getContext()).inflate(R.layout.item_salesman_home_function, parent, false);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_icon_name);
            return view;
        }

        /**
         * 查询角色对应的app权限
         */

        private void loadRolePermissions() {
            // Reloads the app permissions for the current role. On success, a non-null list is
            // stored through PrincipalUtils before the host's refreshView is called. Every other
            // status shows the same failure toast, and a null result does nothing.
            LoadRoleAppPermissionListAsyncTask loadRoleAppPermissionListAsyncTask = new
                    LoadRoleAppPermissionListAsyncTask(activity, PrincipalUtils.getLastRole(activity));
            loadRoleAppPermissionListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {
                @Override
                public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                    if (result != null) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                ToastUtils.showShort(R.string.sync_success);
                                List<RoleAppPermission> roleAppPermissions = result.getRoleAppPermissions();
                                if (null != roleAppPermissions) {
                                    PrincipalUtils.setRoleAppPermissionList(roleAppPermissions);
                                }
                                refreshViewListener.refreshView();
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

        /**
         * Reads a static int field of the given class by name; for a static field, getInt ignores
         * its argument. Any lookup failure, such as an unknown name, is printed and yields -1.
         */
        public int getResId(String iconName, Class<?> c) {
            int rId = 0;
            try {
                Field field = c.getDeclaredField(iconName);
                rId = field.getInt(field);
            } catch (Exception e) {
                e.printStackTrace();
                rId = -1;
            }
            return rId;
        }

        /**
         * Syncs TableFieldConfiguration.FREQUENT_TABLES together with the image file fields of
         * biz_order, bas_inspection_image_dtl and bas_image. On success it reloads the unit price
         * scale and then the role permissions, and error statuses show a toast. dismissLoading
         * runs after the switch for every status, closing the dialog opened by the "数据同步" tap.
         */
        public void synchronizationData() {
            SyncAsyncTask syncAsyncTask = new SyncAsyncTask(activity, TableFieldConfiguration.getImageFileFields("biz_order",
                    "bas_inspection_image_dtl", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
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
                        default:
                            break;
                    }
                    activity.dismissLoading();
                }
            });
            syncAsyncTask.execute();
        }
    }

}
