/*
 * Exercises the order-goods list: it opens an order's details, delivers against the order, and
 * checks that a saved and synced delivery lowers the order's unused money. Each test enters
 * through the 更多 tab. The delivery screen is reached from a row's 送货 button, and its finish tap
 * either refuses an empty delivery or starts a next activity whose intent carries the built
 * OrderVo. The private helpers placings, deliver and pushedLinks let the second test open these
 * screens twice and read the local database directly.
 */
package ue.ykx.other2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import java.math.BigDecimal;

import org.junit.Test;

import ue.core.biz.vo.OrderVo;
import ue.core.common.db.SQLiteOpenHelper;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.order.NewFinishActivity;
import ue.ykx.other.ordergoods.OrderGoodsDeliveryOrderActivity;
import ue.ykx.other.ordergoods.OrderGoodsDetailsActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;

public class OrderGoodsTest extends Other2TestBase {

    /** 更多 → 订货列表: an order's details, then delivering 5 cases of it (nothing chosen is refused). */
    @Test
    public void salesmanDeliversOrderedGoods() throws Exception {
        MainActivity main = openMore(SALESMAN);
        click(main, R.id.layout_order_goods_list);
        OrderGoodsListActivity list = follow(main, OrderGoodsListActivity.class);
        // Waiting for the single row also makes sure the adapter has loaded before row(0) is built
        // from it.
        ListView orders = rows(list, R.id.lv_common_list, 1);

        tapRow(orders, 0);
        OrderGoodsDetailsActivity details = follow(list, OrderGoodsDetailsActivity.class);
        waitUntil(() -> text(details, R.id.txt_order_code).equals("DH20240601001"));
        assertEquals("好又多便利店", text(details, R.id.txt_customer_name));

        // row() builds a fresh view through the adapter, so clicking its button runs the same
        // listener the drawn row would.
        row(orders, 0).findViewById(R.id.tv_deliver_goods).performClick();
        Intent[] next = new Intent[1];
        // peekNextStartedActivity leaves the intent in the queue, so the next line can still open
        // the delivery screen from it.
        waitUntil(() -> (next[0] = shadowOf(list).peekNextStartedActivity()) != null);
        OrderGoodsDeliveryOrderActivity deliver = follow(list, OrderGoodsDeliveryOrderActivity.class);
        ListView goods = rows(deliver, R.id.lv_goods_list, 1);
        assertEquals("500.00", text(deliver, R.id.txt_not_used_money));
        click(deliver, R.id.tv_finish);
        // With no count entered for any goods, the finish tap is refused with this toast.
        assertEquals("请添加商品", toast());

        row(goods, 0).findViewById(R.id.layout_num).performClick();
        keyIn(deliver, "5");
        click(deliver, R.id.tv_finish);
        // Only the intent is inspected here; getNextStartedActivity takes it off the queue without
        // starting the screen.
        Intent finish = shadowOf(deliver).getNextStartedActivity();
        assertNotNull(finish);
        OrderVo order = (OrderVo) finish.getSerializableExtra("add_order");
        assertEquals("c0000000000000000000000000000001", order.getCustomer());
        // compareTo ignores scale, so 240 and 240.00 both pass; 5 cases giving 240 means 48 a
        // case, which matches 3 cases at 144.00 in the next test.
        assertEquals(0, new BigDecimal("240").compareTo(order.getTotalMoney()));
    }

    /**
     * 订货列表: a delivery of 3 cases (144.00) from DH20240601001, saved and pushed with its link to
     * the placing, uses up that much of its money: the next delivery starts from 356.00.
     */
    @Test
    public void deliveryUsesUpPlacingMoney() throws Exception {
        MainActivity main = openMore(SALESMAN);
        // The order tab, which syncs each order saved, has been shown once.
        click(main, R.id.tv_order);
        click(main, R.id.tv_other);
        OrderGoodsListActivity list = placings(main);
        OrderGoodsDeliveryOrderActivity deliver = deliver(list);
        row(rows(deliver, R.id.lv_goods_list, 1), 0).findViewById(R.id.layout_num).performClick();
        keyIn(deliver, "3");
        click(deliver, R.id.tv_finish);
        Intent confirm = shadowOf(deliver).getNextStartedActivity();
        // The finish screen is started by hand from the captured intent; tapping tv_all on it sets
        // the result handed back below.
        NewFinishActivity finish = start(NewFinishActivity.class, confirm);
        click(finish, R.id.tv_all);
        // receiveResult gives the delivery screen the finish screen's result code and data, as
        // Android would when it closes.
        shadowOf(deliver).receiveResult(confirm, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        waitUntil(deliver::isFinishing);
        // The delivery only counts once the sync has marked its link row pushed, so the figure
        // below is read after that.
        waitUntil(() -> pushedLinks() == 1);

        // 500.00 - 144.00 = 356.00, read from a freshly opened list and delivery screen.
        assertEquals("356.00", text(deliver(placings(main)), R.id.txt_not_used_money));
    }

    /** 更多 → 订货列表. */
    private static OrderGoodsListActivity placings(MainActivity main) throws Exception {
        click(main, R.id.layout_order_goods_list);
        return follow(main, OrderGoodsListActivity.class);
    }

    /** The placing's 送货: its delivery screen. */
    private static OrderGoodsDeliveryOrderActivity deliver(OrderGoodsListActivity list) throws Exception {
        row(rows(list, R.id.lv_common_list, 1), 0).findViewById(R.id.tv_deliver_goods).performClick();
        // This waits until the tap has started an activity, so follow() has an intent to open.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return follow(list, OrderGoodsDeliveryOrderActivity.class);
    }

    /** How many of the phone's links of deliveries to placings the sync pushed. */
    private static int pushedLinks() {
        // try-with-resources closes the cursor; count(*) gives a single row, and the 0 branch
        // covers a cursor with none.
        try (Cursor cursor = SQLiteOpenHelper.getDb().rawQuery("select count(*) from biz_order_placing_order where is_pushed = 1", null)) {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        }
    }
}
