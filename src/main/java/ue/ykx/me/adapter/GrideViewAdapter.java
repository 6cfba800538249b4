/*
 * Backs a grid of business shortcuts: each BossBusinessItemBean in the list becomes one cell
 * showing an icon and a name, and tapping the cell opens the screen chosen by that item's name.
 * The host activity supplies the list through setmItemList; getView then reuses cells through the
 * ViewHolder stored in each cell's tag. ViewHolder.bind fills the cell and attaches a fresh click
 * listener on every bind, so a recycled cell always acts on its current item. Navigation goes
 * through the hosting BaseActivity, and one shortcut first asks for a salesman through a
 * SelectSalesmanManager.
 */
package ue.ykx.me.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.database.BossBusinessItemBean;
import ue.ykx.me.accountfor.AccountForListActivity;
import ue.ykx.me.accountfor.DeliveryAccountActivity;
import ue.ykx.order.OrderBossActivity;
import ue.ykx.order.OweOrderReceiveListActivity;
import ue.ykx.other.BorrowingManagementListActivity;
import ue.ykx.other.FreeClockActivity;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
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
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * Grid adapter whose cells act as launch buttons for the host activity's screens.
 */
public class GrideViewAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so the count and lookups work before any data is supplied.
     */
    private List<BossBusinessItemBean> itemList=new ArrayList<>();
    private BaseActivity activity;
    /**
     * Built in ViewHolder.createViews and reassigned each time a new cell is inflated; the
     * commission shortcut's click handler uses whichever instance it holds at click time.
     */
    private SelectSalesmanManager salesmanManager;

    public GrideViewAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Returns the list size, which is zero for the initial empty list.
        return (itemList != null & itemList.size() >= 0) ? itemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position must be within 0..size-1, since it is passed straight to List.get.
        return (itemList != null & itemList.size() >= 0) ? itemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids are only stable while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled cell, so a new holder inflates one;
        // otherwise the holder saved in the recycled view's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder(parent);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding happens on both paths, so a reused cell gets the new item's text, icon and click
        // action.
        holder.bind(itemList.get(position));
        return holder.rootView;

    }

    /**
     * A null argument is ignored and the current list is kept; a non-null list is stored by
     * reference, so later changes made by the caller show up here.
     */
    public void setmItemList(List<BossBusinessItemBean> itemList) {
        if (itemList != null) {
            this.itemList = itemList;
        }
    }

    /**
     * Holds the inflated cell and its icon and label views so getView avoids repeated findViewById
     * calls.
     */
    private class ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView nameView;

        public ViewHolder(ViewGroup parent) {
            createViews(parent);
            // Storing the holder in the tag is what lets getView get it back from a recycled
            // convertView.
            rootView.setTag(this);
        }

        /**
         * Sets the label and icon, then replaces the click listener, so all per-item state is
         * rewritten on every bind.
         */
        private void bind(BossBusinessItemBean item) {

            // An item whose name equals the R.string.name resource shows the signed-in user's name
            // from PrincipalUtils instead of the literal label; every other item shows its own
            // name.
            if (StringUtils.equals(item.name, activity.getString(R.string.name))) {
                nameView.setText(PrincipalUtils.getName(activity));
            } else {
                nameView.setText(item.name);
            }
            // image_url is passed to setImageResource, so it has to hold a drawable resource id,
            // not a web address.
            iconView.setImageResource(item.image_url);
            initEvent(item);
        }

        private void createViews(ViewGroup parent) {
            salesmanManager = new SelectSalesmanManager(activity, false, true);

            // Inflating with the parent but attachToRoot false gives the cell the grid's layout
            // params while leaving the grid to add the view itself.
            rootView = LayoutInflater.from(activity).inflate(R.layout.item_salesman_home_function, parent, false);
            iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
            nameView = (TextView) rootView.findViewById(R.id.tv_icon_name);

        }

        /**
         * Chooses the action from the item's name text, so a changed label or different wording
         * makes a tap do nothing.
         */
        public void initEvent(final BossBusinessItemBean bean) {
            rootView.setOnClickListener(new View.OnClickListener() {
                // Each listener gets its own Bundle, so the extras placed by one case are not
                // carried over to another listener.
                Bundle extras = new Bundle();

                @Override
                public void onClick(View v) {
                    // The switch compares full label strings; a name that matches no case falls
                    // through and the tap has no effect.
                    switch(bean.name){
                        case "商品":
                            activity.startActivity(GoodsListActivity.class);
                            break;
                        case "销售提成":
                            // Opens the salesman picker first; the commission screen opens only
                            // after a salesman has been chosen.
                            salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                                @Override
                                public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                                    // A null selection opens nothing, and the callback still
                                    // returns true.
                                    if (enterpriseUserVo != null) {
                                        Bundle bundle = new Bundle();
                                        // The chosen salesman's id and name travel to the
                                        // commission screen under the keys saleman_id and
                                        // saleman_name.
                                        bundle.putString("saleman_id", enterpriseUserVo.getId());
                                        bundle.putString("saleman_name", enterpriseUserVo.getName());
                                        activity.startActivityForResult(SalesmanSaleCommissionActivity.class, bundle);
                                    }
                                    return true;
                                }
                            });
                            break;
                        case "库存盘点":
                            activity.startActivity(GoodsStockInventoryListActivity.class);
                            break;
                        case "开单":
                            // The same order screen is opened for two shortcuts, using request
                            // codes 66 and 65, so the host's result handling can tell which
                            // shortcut started it.
                            activity.startActivityForResult(OrderBossActivity.class, 66);
                            break;
                        case "订单":
                            activity.startActivityForResult(OrderBossActivity.class, 65);
                            break;
                        case "客户费用":
                            // Passes visit=true in the extras when opening the fee screen from
                            // this shortcut.
                            extras.putBoolean("visit", true);
                            activity.startActivity(FeeManageActivity.class, extras);
                            break;
                        case "特价促销":
                            activity.startActivity(PromotionActivity.class);
                            break;
                        case "组合促销":
                            ToastUtils.showShort("还没完工喔！");
                            break;
                        case "价格":
                            activity.startActivity(GoodsPriceActivity.class);
                            break;
                        case "拜访计划":
                            activity.startActivity(VisitPlanListActivity.class);
                            break;
                        case "巡店拍照":
                            activity.startActivity(PatrolPhotographActivity.class);
                            break;
                        case "员工缴款":
                            activity.startActivity(StaffPayActivity.class);
                            break;
                        case "商品库存":
                            activity.startActivity(GoodsStockListActivity.class);
                            break;
                        case "欠单领用":
                            activity.startActivity(OweOrderReceiveListActivity.class);
                            break;
                        case "效期库存":
                            activity.startActivity(AvailablePeriodGoodsStockListActivity.class);
                            break;
                        case "订单收款":
                            // Opens the receipts list with if_on_line=true in the extras.
                            extras.putBoolean("if_on_line", true);
                            activity.startActivity(ReceiptsListActivity.class, extras);
                            break;
                        case "配送交账":
                            activity.startActivity(DeliveryAccountActivity.class);
                            break;
                        case "车销交账":
                            activity.startActivity(AccountForListActivity.class);
                            break;
                        case "自由打卡":
                            activity.startActivity(FreeClockActivity.class);
                            break;
                        case "预收款项":
                            activity.startActivity(PreReceiptListActivity.class);
                            break;
                        case "调拨确认":
                            activity.startActivity(MoveOrderListActivity.class);
                            break;
                        case "借货管理":
                            activity.startActivity(BorrowingManagementListActivity.class);
                            break;
                        case "内部费用":
                            activity.startActivity(InsideFeeActivity.class);
                            break;
                        case "采购入库":
                            activity.startActivity(SupplierActivity.class);
                            break;
                    }

                }
            });
        }
    }
}
