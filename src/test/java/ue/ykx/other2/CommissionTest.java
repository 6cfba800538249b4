/*
 * Drives the salesman's commission screens end to end: it places an order, opens the monthly
 * commission list from the 更多 tab, expands the first month and opens its only item to check the
 * product and the commission total. The order placed first is what gives the current month an
 * item. The clicks, waits and hand-offs between screens go through the base class helpers.
 */
package ue.ykx.other2;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;

import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.order.OrderTestBase;
import ue.ykx.other.commission.SaleCommissionDetailsActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;

public class CommissionTest extends Other2TestBase {

    /** 更多 → 提成统计: the month's totals, its commission items, then one item's details. */
    @Test
    public void salesmanOpensMonthAndItemDetails() throws Exception {
        MainActivity main = openMore(SALESMAN);
        // Without this order the current month would have no commission item, so group 0 would
        // never get the one child waited for below.
        OrderTestBase.placeOrder(main, "好又多便利店", "矿泉水550ml", 2, false);
        click(main, R.id.tv_other);
        click(main, R.id.layout_sale_commission);
        SalesmanSaleCommissionActivity commission = follow(main, SalesmanSaleCommissionActivity.class);
        // The pull-to-refresh wrapper holds the real ExpandableListView; the groups and children
        // are counted through its adapter.
        ExpandableListView months = ((PullToRefreshExpandableListView) commission.findViewById(R.id.lv_salesman_sale_commission)).getRefreshableView();
        // this month's, and the data's orders of May and June 2024
        waitUntil(() -> months.getExpandableListAdapter().getGroupCount() == 3);

        // On an ExpandableListView a flat position of 0 is the first group header, so this click
        // expands the current month.
        months.performItemClick(null, 0, 0);
        waitUntil(() -> months.getExpandableListAdapter().getChildrenCount(0) == 1);
        // Once group 0 is expanded with one child, flat position 1 is that child, so this click
        // opens its details screen rather than the next month.
        months.performItemClick(null, 1, 0);
        SaleCommissionDetailsActivity details = follow(commission, SaleCommissionDetailsActivity.class);
        assertEquals(true, shows(rows(details, R.id.lv_sale_commission_details_list, 1), "矿泉水550ml"));
        // 5% of the 86.40 sold, the data's commission rule
        assertEquals("4.32", text(details, R.id.txt_total_money));
    }
}
