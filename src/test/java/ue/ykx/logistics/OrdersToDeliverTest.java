/*
 * Robolectric tests of the order lists. In the first test the warehouse keeper searches 待发货订单 and
 * ships from it. In the second the shipper signs from the 订单 tab, and in the third the keeper
 * filters that tab by order status. Lists are read through rows and row, and actions go through
 * each row's swipe menu. The filter test finds its option groups and options by name rather than
 * by fixed position, then climbs the view tree to reach the finish button.
 */
package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.model.ScreenModel;

public class OrdersToDeliverTest extends LogisticsTestBase {

    @Test
    public void warehouseKeeperSearchesAndShipsFromTheList() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        LogisticalOrderActivity toShip = ordersToShip(main);
        assertEquals("待发货订单", text(toShip, R.id.txt_title));
        ListView orders = list(toShip, R.id.lv_select_owe_order_receive_order_list);
        assertTrue(row(orders, 0).contains("XS20240601002"));
        assertTrue(row(orders, 1).contains("XS20240601001"));

        // Part of an order number narrows the list to the one match, the second order to ship.
        type(toShip, R.id.et_find, "601001");
        waitUntil(() -> rows(orders) == 1);
        assertTrue(row(orders, 0).contains("好又多便利店"));

        // After the search, position 0 is the found order and not the first row of the unfiltered
        // list.
        swipe(orders, 0, "发货");
        waitUntil(() -> "发货成功".equals(toast()));
        // Shipped on the server: it has left the list of orders to ship.
        waitUntil(() -> rows(orders) == 0);
        // Clearing the search shows what remains to ship: only the other order, since the shipped
        // one has left the list.
        click(toShip, R.id.iv_cancel);
        waitUntil(() -> rows(orders) == 1);
        assertTrue(row(orders, 0).contains("XS20240601002"));
    }

    @Test
    public void shipperSignsShippedOrderFromOrderTab() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        click(main, R.id.tv_order);
        ListView orders = list(main, R.id.lv_order);
        waitUntil(() -> rows(orders) == 4);
        // Signing an order that isn't shipped does nothing.
        swipe(orders, 0, "签收");
        // No toast is expected, so rather than wait for one the test lets pending work run and
        // then checks no success toast appeared.
        settle();
        assertNotEquals("签收成功", toast());
        // Row 2 is checked as shipped before its swipe, so the later 【签收】 can only come from this
        // signing.
        assertTrue(row(orders, 2), row(orders, 2).contains("XS20240531003") && row(orders, 2).contains("【发货】"));

        swipe(orders, 2, "签收");
        waitUntil(() -> "签收成功".equals(toast()));
        // row builds the view anew from the adapter on each poll, so the wait sees the reloaded
        // status.
        waitUntil(() -> row(orders, 2).contains("【签收】"));
    }

    @Test
    public void warehouseKeeperFiltersOrderTabByStatus() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        click(main, R.id.tv_order);
        ListView orders = list(main, R.id.lv_order);
        waitUntil(() -> rows(orders) == 4);
        // ob_screen opens the filter panel that holds the expandable option groups.
        click(main, R.id.ob_screen);
        ExpandableListView groups = main.findViewById(R.id.elv_screen);
        ExpandableListAdapter options = groups.getExpandableListAdapter();
        int group = 0;
        // Groups are located by their name, so the test does not rely on their order.
        while (!"status".equals(((ScreenModel) options.getGroup(group)).getName())) {
            group++;
        }
        // Copied into a final local because the lambda below may only capture effectively final
        // variables, and group changes in the loop.
        final int status = group;
        // A click on the group's flat position acts as a tap on its header; the wait then needs
        // more than one child option.
        groups.performItemClick(groups, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(status)), 0);
        waitUntil(() -> options.getChildrenCount(status) > 1);
        int child = 0;
        // Options are matched by display code, which does not depend on the shown text.
        while (!"order_status_shipped".equals(((FieldFilterParameter) options.getChild(status, child)).getDisplayCode())) {
            child++;
        }
        // The option and the order-kind group are named from their strings.
        options.getChildView(status, child, false, null, groups);
        assertEquals("已发货", ((FieldFilterParameter) options.getChild(status, child)).getDisplayName());
        int kind = 0;
        while (!"category_name".equals(((ScreenModel) options.getGroup(kind)).getName())) {
            kind++;
        }
        assertEquals("类别", ((ScreenModel) options.getGroup(kind)).getTitle());
        // The child's flat position exists only while its group is expanded, as the earlier group
        // click left it.
        groups.performItemClick(groups, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(status, child)), 0);
        View screen = groups;
        // tv_finish sits in an ancestor of the option list, and findViewById searches each
        // ancestor's whole subtree as the loop climbs.
        while (screen.findViewById(R.id.tv_finish) == null) {
            screen = (View) screen.getParent();
        }
        screen.findViewById(R.id.tv_finish).performClick();
        // Of the four orders, only one has the shipped status, and it alone must remain.
        waitUntil(() -> rows(orders) == 1);
        assertTrue(row(orders, 0).contains("XS20240531003"));
    }
}
