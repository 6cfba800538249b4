package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import ue.ykx.R;
import ue.ykx.logistics_application.view.InventoryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;

public class StockTest extends LogisticsTestBase {

    @Test
    public void warehouseKeeperSeesTodaysStockIn() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        waitUntil(() -> "2".equals(text(main, R.id.txt_watting_to_receipt)));
        click(main, R.id.layout_line1_left);
        InventoryOrderActivity stockIn = follow(main, InventoryOrderActivity.class);
        assertEquals("今日入库", text(stockIn, R.id.txt_title));
        ListView purchases = list(stockIn, R.id.lv_order_inventory);
        waitUntil(() -> rows(purchases) == 1);
        assertTrue(row(purchases, 0), row(purchases, 0).contains("清泉饮料厂") && row(purchases, 0).contains("CG20240601001"));
    }
}
