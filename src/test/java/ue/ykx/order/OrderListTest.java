package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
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
        // Its total in cases, as the app counts its own orders' (1 case of biscuits).
        assertEquals("1.00", ((TextView) orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders)
                .findViewById(R.id.txt_total)).getText().toString());

        tapRow(orders, "永辉超市");
        Intent details = shadowOf(boss).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("o0000000000000000000000000000002", details.getStringExtra("id"));

        // A customer's name is searched through the order's customer.
        type(boss, R.id.et_find, "永辉");
        rows(orders, 2);

        // The server's orders have been pushed: 驳回 on another's order does nothing, and says nothing of a sync.
        ViewGroup row = (ViewGroup) orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
        TextView reject = (TextView) row.getChildAt(2);
        assertEquals(boss.getString(R.string.rejected), reject.getText().toString());
        reject.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(boss.getString(R.string.order_no_sync_not_rejected), toast());
        rows(orders, 2);
    }

    /**
     * The salesman's own truck sale (finished, nothing received) is rejected from its row's 驳回
     * item: the server's answer lets it, and the order leaves the server and the list.
     */
    @Test
    public void salesmanRejectsOwnTruckSaleOrder() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        String code = placeOrder(main, "好又多便利店", "矿泉水550ml", 2, false);
        ListView orders = rows(list(main.mOrderFragment.getView(), R.id.lv_order), 1);
        assertEquals(code, code(orders, 0));
        // The silent sync after the bill pushes the order and lists it again as pushed.
        waitUntil(() -> ((OrderVo) orders.getAdapter().getItem(orders.getHeaderViewsCount())).getIsPushed());

        ViewGroup row = (ViewGroup) orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
        TextView reject = (TextView) row.getChildAt(2);
        assertEquals(main.getString(R.string.rejected), reject.getText().toString());
        reject.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> main.getString(R.string.rejected_success).equals(toast()));
        waitUntil(() -> "1".equals(localOrder("is_deleted", "code = ?", code)));
        rows(orders, 0);
    }

    /**
     * An order billed offline is not pushed: 驳回 on its new row (as the finish broadcast added it)
     * says it must be synced first.
     */
    @Test
    public void unpushedNewOrderIsNotRejected() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        BillingActivityEvolution billing = start(BillingActivityEvolution.class, billFor(main, "好又多便利店"));
        rows(list(billing, R.id.lv_order), 3);
        StubServer.stop();
        bill(billing, false, false, new String[] {"苏打饼干"}, new int[] {1});
        ListView orders = rows(list(main.mOrderFragment.getView(), R.id.lv_order), 1);
        ViewGroup row = (ViewGroup) orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
        row.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.order_no_sync_not_rejected), toast());
    }

    /** Opening the order list leaves its window undimmed; only the shown title popup dims it. */
    @Test
    public void orderListOpensUndimmed() throws Exception {
        logIn(BOSS);
        OrderBossActivity boss = start(OrderBossActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderBossActivity.class).putExtra("type", 65));
        assertEquals(1f, boss.getWindow().getAttributes().alpha, 0f);
    }
}
