package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import ue.ykx.R;
import ue.ykx.logistics_application.view.LogisticalMainActivity;

public class LogisticalMainTest extends LogisticsTestBase {

    @Test
    public void warehouseKeeperSeesHomeAndTabs() throws Exception {
        Intent next = logIn(LOGISTICS);
        assertEquals(LogisticalMainActivity.class.getName(), next.getComponent().getClassName());
        LogisticalMainActivity main = start(LogisticalMainActivity.class, next);
        // Home: the figures of the report, the warehouse keeper's functions.
        waitUntil(() -> "2".equals(text(main, R.id.txt_watting_to_receipt)));
        // The warehouse keeper's functions in use, not the shipper's.
        assertEquals("车辆调度|商品调拨|库存盘点|商品库存|效期库存|更多|", functions(main));

        click(main, R.id.tv_order);
        assertEquals("订单", text(main, R.id.txt_title));
        ListView orders = list(main, R.id.lv_order);
        waitUntil(() -> rows(orders) == 4);
        assertTrue(row(orders, 0), row(orders, 0).contains("XS20240601002"));

        click(main, R.id.tv_other);
        assertEquals("更多", text(main, R.id.txt_title));
        click(main, R.id.tv_me);
        assertEquals("我的", text(main, R.id.txt_title));
    }
}
