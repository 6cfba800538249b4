package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.ykx.MainActivity;
import ue.ykx.R;

/** The rules a sale order must pass before it is saved. */
public class BillingRulesTest extends OrderTestBase {

    private BillingActivityEvolution billing;
    private ListView goods;

    private void openBilling() throws Exception {
        openBilling(start(MainActivity.class, logIn(SALESMAN)));
    }

    /** The salesman's billing screen for 好又多便利店 from his main screen. */
    private void openBilling(MainActivity main) {
        billing = start(BillingActivityEvolution.class, billFor(main, "好又多便利店"));
        goods = rows(list(billing, R.id.lv_order), 3);
    }

    private void boxesOfWater(int... digits) {
        row(goods, "矿泉水550ml").findViewById(R.id.layout_num).performClick();
        settle();
        int[] keys = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5,
                R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
        for (int digit : digits) {
            click(billing, keys[digit]);
        }
        click(billing, R.id.btn_ok);
    }

    /** A truck sale can't take more than the truck's warehouse holds (480 of the boxed water): nothing goes in the cart. */
    @Test
    public void truckSaleAboveStockIsRefused() throws Exception {
        openBilling();
        boxesOfWater(5, 0, 0);
        assertEquals(billing.getString(R.string.toast_order_num_beyond_this_car), toast());
        click(billing, R.id.tv_finish);
        assertEquals(billing.getString(R.string.toast_please_add_goods), toast());
    }

    /**
     * The salesman's own credit (limit 100, locked when exceeded): an order whose debt takes him
     * past it is refused on the confirm screen, and nothing goes back to be saved.
     */
    @Test
    public void orderBeyondSalesmanCreditIsLocked() throws Exception {
        openBilling();
        boxesOfWater(3);
        assertConfirmIsLocked();
    }

    /**
     * The salesman's debt (GET /app/enterprise_user/{id}) counts his earlier unpaid truck sale: one
     * box (43.20) passes the limit of 100, two more (86.40) then take him past it and are locked.
     */
    @Test
    public void secondTruckSaleBeyondSalesmanCreditIsLocked() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        placeOrder(main, "好又多便利店", "矿泉水550ml", 1, false);
        openBilling(main);
        boxesOfWater(2);
        assertConfirmIsLocked();
    }

    /** 完成, then 确认 on the confirm screen: refused for the exceeded credit, nothing goes back to be saved. */
    private void assertConfirmIsLocked() {
        click(billing, R.id.tv_finish);
        NewFinishActivity finish = start(NewFinishActivity.class, shadowOf(billing).getNextStartedActivity());
        settle();
        click(finish, R.id.tv_all);
        assertEquals(finish.getString(R.string.credit_limit_is_exceeded),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(finish).getResultIntent());
    }

    /**
     * 历史价格 of the water for the customer: the order just placed (2 boxes at 43.20, the lowest,
     * marked) before the data's earlier one (a box at 48).
     */
    @Test
    public void priceHistoryListsTheCustomersEarlierPrices() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        placeOrder(main, "好又多便利店", "矿泉水550ml", 2, false);
        openBilling(main);
        row(goods, "矿泉水550ml").findViewById(R.id.layout_price).performClick();
        HistoricalPriceActivity history = start(HistoricalPriceActivity.class, shadowOf(billing).getNextStartedActivity());
        ListView prices = rows(list(history, R.id.lv_historical_price), 2);
        View today = row(prices, "2箱");
        assertEquals(0, prices.getPositionForView(today));
        assertTrue(holds(today, new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(holds(today, "86.40"));
        assertTrue(holds(row(prices, "1箱"), "2024-06-01"));
    }
}
