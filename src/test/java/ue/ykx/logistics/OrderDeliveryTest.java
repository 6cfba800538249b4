/*
 * Robolectric tests of shipping one order. In the first test the warehouse keeper ships an order
 * from its details screen. In the second the shipper lowers the quantity of an order already
 * shipped, using the edit screen. Each test logs a role in, opens the home screen and walks down
 * to the details screen with the base class's list helpers. The edit screen is started through
 * open, which keeps the starting intent in a one-slot array; answer later uses that intent to pass
 * the finished screen's result back to the details screen.
 */
package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import ue.ykx.R;
import ue.ykx.logistics_application.view.EditDeliveryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;

public class OrderDeliveryTest extends LogisticsTestBase {

    @Test
    public void warehouseKeeperShipsOrderFromItsDetails() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        // ordersToShip waits for the home's 待发货订单 count of 2 and returns the list screen once both
        // orders are shown, so the positions below index those two.
        LogisticalOrderActivity toShip = ordersToShip(main);
        ListView orders = list(toShip, R.id.lv_select_owe_order_receive_order_list);
        // Row 1 is the second order to ship, the one whose customer the details screen must show.
        tap(orders, 1);
        NewLogisticalOrderDetailsActivity details = follow(toShip, NewLogisticalOrderDetailsActivity.class);
        ListView lines = list(details, R.id.lv_order_details);
        waitUntil(() -> rows(lines) == 1);
        assertEquals("好又多便利店", text(details, R.id.txt_customer_name));
        assertTrue(text(details, R.id.txt_status).contains("审核"));
        assertTrue(row(lines, 0), row(lines, 0).contains("矿泉水550ml"));
        // The deliver button shows before shipping; the last assertion expects it hidden
        // afterwards.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_deliver).getVisibility());

        click(details, R.id.tv_deliver);
        // confirm presses the positive button of the latest alert dialog, which the deliver tap is
        // expected to raise.
        confirm();
        waitUntil(() -> "发货成功".equals(toast()));
        waitUntil(() -> text(details, R.id.txt_status).contains("发货"));
        assertEquals(View.GONE, details.findViewById(R.id.tv_deliver).getVisibility());
    }

    @Test
    public void shipperChangesShippedQuantity() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        click(main, R.id.tv_order);
        ListView orders = list(main, R.id.lv_order);
        // The shipper's 订单 tab holds four orders; row 2 must already be shipped, since its details
        // are awaited to show 发货 before editing.
        waitUntil(() -> rows(orders) == 4);
        tap(orders, 2);
        NewLogisticalOrderDetailsActivity details = follow(main, NewLogisticalOrderDetailsActivity.class);
        waitUntil(() -> text(details, R.id.txt_status).contains("发货"));
        click(details, R.id.iv_update);
        // One slot: open stores the intent the details screen started, and answer needs that same
        // intent to route the edit screen's result back.
        Intent[] request = new Intent[1];
        EditDeliveryOrderActivity edit = open(details, EditDeliveryOrderActivity.class, request);
        ListView goods = list(edit, R.id.lv_order_goods_list);
        waitUntil(() -> rows(goods) == 1);
        assertTrue(row(goods, 0), row(goods, 0).contains("矿泉水550ml"));
        // 96.00 for the single line fits 2 units at 48.00, the total that entering 1 gives below.
        assertEquals("96.00", text(edit, R.id.txt_total_money));

        // More than was sold can't be shipped.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.layout_num).performClick();
        // Lets the tap on the quantity take effect before the number pad's keys are clicked.
        settle();
        click(edit, R.id.btn_clear);
        // 3 is more than the 2 sold, so btn_ok must be refused with the beyond-sale toast.
        click(edit, R.id.btn_num3);
        click(edit, R.id.btn_ok);
        assertEquals(edit.getString(R.string.toast_ship_num_beyond_sale_num), toast());
        // The pad is cleared before each entry so only the new digit is read.
        click(edit, R.id.btn_clear);
        click(edit, R.id.btn_num1);
        click(edit, R.id.btn_ok);
        assertEquals("48.00", text(edit, R.id.txt_total_money));

        click(edit, R.id.tv_finish);
        waitUntil(() -> "保存成功".equals(toast()));
        assertTrue(edit.isFinishing());
        // The edit screen's result code and intent reach the details screen, which is then
        // expected to show the saved totals.
        answer(details, request[0], edit);
        // The reloaded order's totals are what ships.
        waitUntil(() -> "48.00".equals(text(details, R.id.txt_turnover_amount)));
        assertEquals("48.00", text(details, R.id.txt_amount));
        // The 订单 tab counts what ships, in cases: 1.
        pullDown(main.findViewById(R.id.lv_order));
        // row inflates the row afresh on every poll, so it reads the adapter's current data after
        // the pull-down refresh.
        waitUntil(() -> row(orders, 2).contains("48.00"));
        // The spaces around 1.00 match a whole field, so text such as 11.00 would not pass.
        assertTrue(row(orders, 2), row(orders, 2).contains(" 1.00 "));

        // Opened again, the order ships what was saved.
        click(details, R.id.iv_update);
        // The same slot is overwritten by this second open, so answer would route to the newest
        // request.
        EditDeliveryOrderActivity again = open(details, EditDeliveryOrderActivity.class, request);
        waitUntil(() -> rows(list(again, R.id.lv_order_goods_list)) == 1);
        // The reopened editor starts from the saved quantity, 48.00 rather than the original
        // 96.00.
        assertEquals("48.00", text(again, R.id.txt_total_money));
    }
}
