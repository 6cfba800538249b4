package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ue.core.biz.vo.OrderVo;
import ue.ykx.R;

public class OrderListTest extends OrderTestBase {

    private static String code(ListView list, int position) {
        return ((OrderVo) list.getAdapter().getItem(position + list.getHeaderViewsCount())).getCode();
    }

    /** The boss's order list (MeBossFragment's layout_order, request 65): search, sort, open one. */
    @Test
    public void bossSearchesSortsAndOpensOrders() throws Exception {
        logIn(BOSS);
        OrderBossActivity boss = start(OrderBossActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderBossActivity.class).putExtra("type", 65));
        ListView orders = rows(list(boss, R.id.lv_order), 4);

        type(boss, R.id.et_find, "XS20240601");
        rows(orders, 2);
        click(boss, R.id.ob_order);
        click(boss, R.id.ob_billing_time);
        waitUntil(() -> "XS20240601001".equals(code(orders, 0)));
        click(boss, R.id.ob_billing_time);
        waitUntil(() -> "XS20240601002".equals(code(orders, 0)));

        tapRow(orders, "永辉超市");
        Intent details = shadowOf(boss).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("o0000000000000000000000000000002", details.getStringExtra("id"));

        // A customer's name is searched through the order's customer.
        type(boss, R.id.et_find, "永辉");
        rows(orders, 2);
    }
}
