package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.scrawl.ScrawlView;

public class BillingTest extends OrderTestBase {

    /** The customer's order made here, not the server's orders the sync brought down. */
    private static final String NEW_ORDER = "customer = ? and id not like 'o0%'";

    /**
     * Sale order: customer, two boxes of water on the number keyboard, finish, the customer's
     * signature, confirm; the order is saved, pushed to the server with its signature (served
     * as the PNG it is) and shown on the order tab. (Native graphics: the pad saves a real PNG.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void salesmanPlacesSaleOrder() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        Intent toBilling = billFor(main, "好又多便利店");
        BillingActivityEvolution billing = start(BillingActivityEvolution.class, toBilling);
        ListView goods = rows(list(billing, R.id.lv_order), 3);

        click(billing, R.id.tv_finish);
        assertEquals(billing.getString(R.string.toast_please_add_goods), toast());

        row(goods, "矿泉水550ml").findViewById(R.id.layout_num).performClick();
        settle();
        click(billing, R.id.btn_num2);
        click(billing, R.id.btn_ok);
        click(billing, R.id.tv_finish);
        Intent confirm = shadowOf(billing).getNextStartedActivity();
        NewFinishActivity finish = start(NewFinishActivity.class, confirm);
        // Signed by the customer on the pad (签名).
        click(finish, R.id.cb_finish_signature);
        click(finish, R.id.tv_all);
        answer(billing, confirm, finish);
        Intent toPad = shadowOf(billing).getNextStartedActivity();
        ScrawlActivity pad = start(ScrawlActivity.class, toPad);
        ScrawlView view = pad.findViewById(R.id.handwriteview);
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        for (int x = 20; x <= 200; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, x == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100, 0));
            view.draw(new Canvas(screen));
        }
        click(pad, R.id.btn_save);
        answer(billing, toPad, pad);
        waitUntil(() -> "1".equals(localOrder("is_pushed", NEW_ORDER, "c0000000000000000000000000000001")));

        // The server serves the pushed signature as the PNG it is.
        String id = localOrder("id", NEW_ORDER, "c0000000000000000000000000000001");
        HttpURLConnection order = get("/app/order/" + id);
        String signature = JSON.parseObject(JSON.parseObject(new String(order.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getString("content")).getString("signatureImageUrl");
        assertEquals("image/png", get(signature).getContentType());

        assertEquals("salesOrder", localOrder("type", NEW_ORDER, "c0000000000000000000000000000001"));
        assertEquals(86.4, Double.parseDouble(localOrder("total_money", NEW_ORDER, "c0000000000000000000000000000001")), 0.001);
        assertEquals(Boolean.TRUE, billing.isFinishing());
        answer(main, toBilling, billing);
        ListView orders = rows(list(main.mOrderFragment.getView(), R.id.lv_order), 1);
        assertEquals(localOrder("code", NEW_ORDER, "c0000000000000000000000000000001"),
                ((OrderVo) orders.getAdapter().getItem(orders.getHeaderViewsCount())).getCode());
    }

    /**
     * Whole-case goods count cases on the billing row and in its stock check: the car's 480
     * bottles of water are 20 cases, the last order's 24 bottles 1 case; 21 cases are more than
     * the car holds.
     */
    @Test
    public void wholeCaseGoodsCountCases() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        BillingActivityEvolution billing = start(BillingActivityEvolution.class, billFor(main, "好又多便利店"));
        View water = row(rows(list(billing, R.id.lv_order), 3), "矿泉水550ml");
        assertEquals("上次销量：1箱", ((TextView) water.findViewById(R.id.tv_qty)).getText().toString());
        assertEquals("/车：20箱", ((TextView) water.findViewById(R.id.txt_qty)).getText().toString());
        water.findViewById(R.id.layout_num).performClick();
        settle();
        keyIn(billing, "21");
        assertEquals(billing.getString(R.string.toast_order_num_beyond_this_car), toast());
    }

    /** 历史价格 of a line at the customer's recent price (最近价, as the price picker offers it) names that price. */
    @Test
    public void priceHistoryOfARecentPrice() throws Exception {
        start(MainActivity.class, logIn(SALESMAN));
        HistoricalPriceActivity history = start(HistoricalPriceActivity.class, new Intent()
                .putExtra("customer_id", "c0000000000000000000000000000001")
                .putExtra("goods_id", "g0000000000000000000000000000001")
                .putExtra("goods_name", "矿泉水550ml")
                .putExtra("price_source", OrderDtl.PriceSource.lastPrice)
                .putExtra("price", "1.80"));
        assertEquals("最近价格：1.80", text(history, R.id.txt_price));
    }

    private static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL("https://api.example:443" + path).openConnection();
    }

    /** Mixed billing: a sale line and a return line make two orders, a sale and a return. */
    @Test
    public void mixedBillingSplitsIntoSaleAndReturnOrders() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        BillingActivityEvolution billing = start(BillingActivityEvolution.class, billFor(main, "好又多便利店"));
        ListView goods = rows(list(billing, R.id.lv_order), 3);
        row(goods, "矿泉水550ml").findViewById(R.id.layout_num).performClick();
        settle();
        click(billing, R.id.btn_num2);
        click(billing, R.id.btn_ok);
        click(billing, R.id.ob_select_order_type);
        row(goods, "苏打饼干").findViewById(R.id.layout_num).performClick();
        settle();
        click(billing, R.id.btn_num1);
        click(billing, R.id.btn_ok);
        click(billing, R.id.tv_finish);
        Intent confirm = shadowOf(billing).getNextStartedActivity();
        NewFinishActivity finish = start(NewFinishActivity.class, confirm);
        click(finish, R.id.tv_all);
        answer(billing, confirm, finish);

        String newOrder = "customer = ? and type = ? and code like 'S%' and is_pushed = 1";
        waitUntil(() -> localOrder("total_money", newOrder, "c0000000000000000000000000000001", "returnOrder") != null
                && localOrder("total_money", newOrder, "c0000000000000000000000000000001", "salesOrder") != null);
        assertEquals(86.4, Double.parseDouble(localOrder("total_money", newOrder, "c0000000000000000000000000000001", "salesOrder")), 0.001);
        assertEquals(-90, Double.parseDouble(localOrder("total_money", newOrder, "c0000000000000000000000000000001", "returnOrder")), 0.001);
    }

    /**
     * The price picker of a line (价格来源) offers the prices the customer has: 好又多便利店 has
     * no negotiated price for the water, so only its price system's 1.8 is listed.
     */
    @Test
    public void pricePickerOffersOnlyPricesTheCustomerHas() throws Exception {
        start(MainActivity.class, logIn(SALESMAN));
        GoodsPriceSelectActivity picker = start(GoodsPriceSelectActivity.class, new Intent()
                .putExtra("customer_id", "c0000000000000000000000000000001")
                .putExtra("goods_id", "g0000000000000000000000000000001"));
        ListView prices = list(picker, R.id.lv_common_select);
        waitForTasks();
        settle();
        assertEquals(1, prices.getAdapter().getCount() - prices.getHeaderViewsCount() - prices.getFooterViewsCount());
        GoodsVo price = (GoodsVo) prices.getAdapter().getItem(prices.getHeaderViewsCount());
        assertEquals(OrderDtl.PriceSource.normalPrice, price.getPriceSource());
        assertEquals(1.8, price.getPrice().doubleValue(), 0.001);
    }
}
