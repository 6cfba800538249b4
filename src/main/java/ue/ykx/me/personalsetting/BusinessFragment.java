/*
 * Builds the boss home page's two grids of business menu entries, each entry carrying a label, an
 * icon, an id and a permission code. Entries whose code matches a code in the current role
 * permission list are removed. A section title is hidden when its grid ends up empty. onCreateView
 * builds and filters the lists first, then binds the views and attaches the lists to two adapters.
 * onResume rebuilds and refilters the same lists from a freshly fetched permission list and tells
 * both adapters to redraw.
 */
package ue.ykx.me.personalsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.database.BossBusinessItemBean;
import ue.ykx.me.adapter.GrideViewAdapter;
import ue.ykx.view.MyNewGridView;

/**
 * 老板首页业务功能菜单
 */

public class BusinessFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private BaseActivity activity;

    private MyNewGridView gridViewOne;
    private GrideViewAdapter adapterOne;
    private List<BossBusinessItemBean> itemsOne;

    private GridView gridViewTwo;
    private GrideViewAdapter adapterTwo;
    private List<BossBusinessItemBean> itemsTwo;
    /**
     * Permission list whose codes decide which menu entries are dropped; onResume replaces it only
     * when the newly fetched list is non-empty.
     */
    private List<RoleAppPermission> rolePermissions;

    private TextView titleOne;
    private TextView titleTwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boss_business, container, false);
        // initData must run before initEvent so the lists are built and filtered before they reach
        // the adapters; bindViews must also come before initEvent, which reads the grid and title
        // views.
        initData();
        bindViews(view);
        initEvent();
        return view;
    }

    private void bindViews(View view) {
        gridViewOne = (MyNewGridView) view.findViewById(R.id.gv_items_one);
        gridViewTwo = (MyNewGridView) view.findViewById(R.id.gv_items_two);
        titleOne = (TextView) view.findViewById(R.id.tv_title_one);
        titleTwo = (TextView) view.findViewById(R.id.tv_title_two);
    }

    private void initData() {
        // The hosting activity is cast to BaseActivity and used as the adapters' context, so this
        // fragment only works inside a BaseActivity.
        activity = (BaseActivity) getActivity();
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        itemsOne = new ArrayList<>();
        itemsTwo = new ArrayList<>();
        adapterOne = new GrideViewAdapter(activity);
        adapterTwo = new GrideViewAdapter(activity);

        populateItems();
        removePermittedItems();
    }

    private void initEvent() {
        adapterOne.setmItemList(itemsOne);
        gridViewOne.setAdapter(adapterOne);
        adapterTwo.setmItemList(itemsTwo);
        gridViewTwo.setAdapter(adapterTwo);
        // Titles are only hidden here; onResume is what makes them visible again if later
        // permissions leave entries in a grid.
        if (itemsOne.size() == 0) {
            titleOne.setVisibility(View.GONE);
        }
        if (itemsTwo.size() == 0) {
            titleTwo.setVisibility(View.GONE);
        }
    }

    /**
     * For each permission, every entry in both lists whose code equals that permission's code is
     * dropped. Iterator.remove lets the list shrink during the loop without a
     * ConcurrentModificationException. A null or empty permission list leaves both lists
     * untouched. One permission can drop several entries: the first grid has two entries coded
     * timePromotion.
     */
    private void removePermittedItems() {
        if (rolePermissions != null && rolePermissions.size() > 0) {
            for (RoleAppPermission rolePermission : rolePermissions) {
                for (Iterator<BossBusinessItemBean> iterator = itemsOne.iterator(); iterator.hasNext(); ) {
                    final BossBusinessItemBean bossBusinessItemBean = iterator.next();
                    if (rolePermission.getCode().equals(bossBusinessItemBean.code)) {
                        iterator.remove();
                    }
                }
                for (Iterator<BossBusinessItemBean> iterator = itemsTwo.iterator(); iterator.hasNext(); ) {
                    final BossBusinessItemBean bossBusinessItemBean = iterator.next();
                    if (rolePermission.getCode().equals(bossBusinessItemBean.code)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Appends to itemsOne and itemsTwo without clearing them, so callers must clear the lists
     * first, as onResume does. The label, icon and code arrays of each grid are matched by index
     * and hold 12 entries each. The icon loop calls get(i) for every icon, and the code loop
     * indexes the code array for every item, so the three arrays of a grid must keep the same
     * length.
     */
    private void populateItems() {
        // 业务员信息维护栏
        int[] title_one = {R.string.title_goods, R.string.goods_price, R.string.no_sales, R.string.combination_promotion, R.string.visit_plan,
                R.string.patrol_photograph, R.string.staff_pay, R.string.owe_order_receive, R.string.add_fee_colon_slimp, R.string.inside_fee,
                R.string.sale_commission, R.string.lending_money_management};
        int[] icon_one = {R.mipmap.icon_goods, R.mipmap.icon_goods_price, R.mipmap.icon_special_promotion, R.mipmap.icon_combination_promotion,
                R.mipmap.icon_visit, R.mipmap.icon_patrol_photograph, R.mipmap.icon_staff_pay, R.mipmap.icon_owe_order_receive,
                R.mipmap.icon_customer_fee, R.mipmap.icon_fee, R.mipmap.icon_sales_commission, R.mipmap.icon_borrowing};
        RoleAppPermission.Code[] codes_one = {RoleAppPermission.Code.goods, RoleAppPermission.Code.goodsPrice, RoleAppPermission.Code.timePromotion,
                RoleAppPermission.Code.timePromotion, RoleAppPermission.Code.customerVisit, RoleAppPermission.Code.inspectionImage,
                RoleAppPermission.Code.innerPreReceipt, RoleAppPermission.Code.oweOrderReceive, RoleAppPermission.Code.fee,
                RoleAppPermission.Code.innerFee, RoleAppPermission.Code.goodsStock, RoleAppPermission.Code.borrowing};
        for (int aTitle_one : title_one) {
            BossBusinessItemBean item = new BossBusinessItemBean();
            item.name = getResources().getString(aTitle_one);
            itemsOne.add(item);
        }
        for (int i = 0; i < icon_one.length; i++) {
            BossBusinessItemBean item = itemsOne.get(i);
            item.image_url = icon_one[i];
            // First-grid ids are the position in the unfiltered list, 0 through 11.
            item.id = i;
        }
        for (int i = 0; i < itemsOne.size(); i++) {
            final BossBusinessItemBean bossBusinessItemBean = itemsOne.get(i);
            bossBusinessItemBean.code = codes_one[i];
        }

        // 业务员单据处理栏
        int[] title_two = {R.string.billing, R.string.order, R.string.order_receipts, R.string.pre_receipt, R.string.title_goods_stock, R.string.title_available_period_qty,
                R.string.stock_inventory, R.string.transfers_to_confirm, R.string.handOverAccounts_staff_pay_type, R.string.deliveryAccounts_staff_pay_type,
                R.string.purchasing_system, R.string.free_clock};
        int[] icon_two = {R.mipmap.icon_billing, R.mipmap.icon_order, R.mipmap.icon_receipts, R.mipmap.icon_pre_receipt, R.mipmap.icon_goods_stock,
                R.mipmap.icon_available_period_stock, R.mipmap.icon_check_stock, R.mipmap.icon_transfers_to_confirm, R.mipmap.icon_car_require_goods,
                R.mipmap.icon_delivery_accounts_staff_pay_type, R.mipmap.icon_purchasing_system, R.mipmap.icon_free_clock};
        RoleAppPermission.Code[] codes_two = {RoleAppPermission.Code.billing, RoleAppPermission.Code.order, RoleAppPermission.Code.receipt, RoleAppPermission.Code.preReceipt,
                RoleAppPermission.Code.availablePeriodStock, RoleAppPermission.Code.salesManSale, RoleAppPermission.Code.checkStock, RoleAppPermission.Code.move,
                RoleAppPermission.Code.handOverAccounts, RoleAppPermission.Code.deliveryAccounts, RoleAppPermission.Code.supplier, RoleAppPermission.Code.clock};
        for (int aTitle_two : title_two) {
            BossBusinessItemBean item = new BossBusinessItemBean();
            item.name = getResources().getString(aTitle_two);
            itemsTwo.add(item);
        }
        for (int j = 0; j < icon_two.length; j++) {
            BossBusinessItemBean itemTwo = itemsTwo.get(j);
            itemTwo.image_url = icon_two[j];
            // itemsOne.size() is read before any filtering, so every second-grid entry gets the
            // same id, 12 with the current arrays.
            itemTwo.id = itemsOne.size();
            itemTwo.code = codes_two[j];
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission list is fetched again, so a permission change made while this page was
        // hidden is applied when it returns.
        List<RoleAppPermission> roleList = PrincipalUtils.getRoleAppPermissionList();
        // When the fetched list is null, both grids keep their previous contents and titles.
        if (roleList != null) {
            itemsOne.clear();
            itemsTwo.clear();
            // Both lists are cleared before populateItems, because it appends rather than
            // replaces.
            populateItems();
            // With an empty list the grids show the full unfiltered entries, and rolePermissions
            // keeps its earlier value.
            if (roleList.size() > 0) {
                rolePermissions = roleList;
                removePermittedItems();
            }
            adapterOne.setmItemList(itemsOne);
            adapterOne.notifyDataSetChanged();
            adapterTwo.setmItemList(itemsTwo);
            adapterTwo.notifyDataSetChanged();
            // Both branches are needed because an earlier pass may have hidden the title.
            if (itemsOne.size() == 0) {
                titleOne.setVisibility(View.GONE);
            } else {
                titleOne.setVisibility(View.VISIBLE);
            }
            if (itemsTwo.size() == 0) {
                titleTwo.setVisibility(View.GONE);
            } else {
                titleTwo.setVisibility(View.VISIBLE);
            }
        }
    }
}
