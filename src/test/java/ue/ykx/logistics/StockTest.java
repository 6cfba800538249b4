/*
 * Checks the warehouse keeper's two stock tiles on the logistics main screen. Today's stock-in
 * list opens empty. Today's shipments list picks up an order once it is shipped and the list is
 * pulled down. Both tests first wait for the main screen's waiting-to-receipt count to read "2",
 * so the data has loaded before a tile is tapped.
 */
package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ue.ykx.R;
import ue.ykx.logistics_application.view.InventoryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;

public class StockTest extends LogisticsTestBase {

    @Test
    public void warehouseKeeperSeesTodaysStockIn() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        // Clicking before this count shows could open the tile on a screen that has not finished
        // loading.
        waitUntil(() -> "2".equals(text(main, R.id.txt_watting_to_receipt)));
        click(main, R.id.layout_line1_left);
        InventoryOrderActivity stockIn = follow(main, InventoryOrderActivity.class);
        assertEquals("今日入库", text(stockIn, R.id.txt_title));
        // The data's purchase is of 2024-06-01: none is put in today.
        waitUntil(() -> app.getString(R.string.no_data).equals(toast()));
        assertEquals(0, rows(list(stockIn, R.id.lv_order_inventory)));
    }

    /** 今日发货 pulled down lists the order shipped since it opened. */
    @Test
    public void warehouseKeeperRefreshesTodaysShipments() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        waitUntil(() -> "2".equals(text(main, R.id.txt_watting_to_receipt)));
        click(main, R.id.layout_line1_right);
        InventoryOrderActivity shipped = follow(main, InventoryOrderActivity.class);
        waitUntil(() -> app.getString(R.string.no_data).equals(toast()));
        // The order is shipped from the orders-to-ship list opened from the main screen, while the
        // shipments screen stays open behind it.
        swipe(list(ordersToShip(main), R.id.lv_select_owe_order_receive_order_list), 0, "发货");
        waitUntil(() -> "发货成功".equals(toast()));
        // The shipments list loaded empty before the shipment, so only this refresh can bring its
        // row count from 0 to 1.
        pullDown(shipped.findViewById(R.id.lv_order_inventory));
        waitUntil(() -> rows(list(shipped, R.id.lv_order_inventory)) == 1);
    }
}
