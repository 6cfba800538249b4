package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
import ue.ykx.R;

public class OrderDetailsTest extends OrderTestBase {

    /** As OrderFragment opens a row: the order's id, online. */
    private static OrderDetailsActivity open(String id) {
        return start(OrderDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("id", id).putExtra("if_on_line", true).putExtra("temporary_order", false));
    }

    /** The boss ships an approved order; the server marks it shipped and the screen shows it. */
    @Test
    public void bossShipsApprovedOrder() throws Exception {
        logIn(BOSS);
        OrderDetailsActivity details = open("o0000000000000000000000000000002");
        waitUntil(() -> "永辉超市".equals(text(details, R.id.txt_customer_name)));
        assertEquals("【已审核】", text(details, R.id.txt_status));
        assertEquals("102.00", text(details, R.id.txt_amount));
        assertEquals(details.getString(R.string.shipped), text(details, R.id.tv_deliver));
        click(details, R.id.tv_deliver);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "【发货】".equals(text(details, R.id.txt_status)));
        assertEquals(details.getString(R.string.shipped_success), toast());
        assertEquals(View.GONE, details.findViewById(R.id.tv_deliver).getVisibility());
    }

    /** A shipped order can't be shipped again: the screen offers no ship button. */
    @Test
    public void shippedOrderOffersNoShipping() throws Exception {
        logIn(BOSS);
        OrderDetailsActivity details = open("o0000000000000000000000000000003");
        waitUntil(() -> "【发货】".equals(text(details, R.id.txt_status)));
        assertEquals(View.GONE, details.findViewById(R.id.tv_deliver).getVisibility());
    }

    /**
     * As the details screen's edit icon opens an allowance order (the order and type 2, its lines
     * in the application): the goods row counts the 3 boxes billed in the middle unit.
     */
    @Test
    public void editedAllowanceShowsMiddleUnitQuantity() throws Exception {
        start(MainActivity.class, logIn(SALESMAN));
        OrderVo order = shopAllowance(false);
        order.setStatus(Order.Status.created);
        OrderDtlVo line = water("盒", 3, new BigDecimal(12));
        line.setMidUnit("盒");
        line.setMidQty(new BigDecimal(6));
        app.setOrderDetailsList(Arrays.asList(line));
        AllowanceActivity allowance = start(AllowanceActivity.class, new Intent(app, AllowanceActivity.class)
                .putExtra("order", order).putExtra("isAmend", true).putExtra("type", 2));
        // The screen opens on the order's lines; the user goes to all goods.
        waitForTasks();
        click(allowance, R.id.tv_all);
        View row = row(rows(list(allowance, R.id.lv_allowance), 3), "矿泉水550ml");
        assertEquals("3", ((TextView) row.findViewById(R.id.txt_num_center)).getText().toString());
    }

    /**
     * A new allowance order saved with printing ticked while Bluetooth is off: the app asks to
     * switch it on; refused, the saved order's screen closes, so it can't be saved twice.
     */
    @Test
    public void allowanceSavedForPrintClosesWhenBluetoothIsRefused() throws Exception {
        start(MainActivity.class, logIn(SALESMAN));
        OrderVo order = shopAllowance(true);
        OrderDtlVo line = water("箱", 1, new BigDecimal("43.2"));
        line.setOriginalSalePrice(new BigDecimal("43.2"));
        line.setMoney(new BigDecimal("43.2"));
        app.setOrderDetailsList(Arrays.asList(line));
        AllowanceActivity allowance = start(AllowanceActivity.class, new Intent(app, AllowanceActivity.class)
                .putExtra("order", order).putExtra("type", 1).putExtra("tag", 1));
        waitForTasks();
        click(allowance, R.id.tv_finish);
        Intent confirm = shadowOf(allowance).getNextStartedActivity();
        FinishActivity finish = start(FinishActivity.class, confirm);
        click(finish, R.id.cb_finish_print);
        click(finish, R.id.btn_finish);
        answer(allowance, confirm, finish);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(allowance).getNextStartedActivity()) != null
                && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next[0].getAction()));
        shadowOf(allowance).receiveResult(next[0], Activity.RESULT_CANCELED, null);
        assertTrue(allowance.isFinishing());
        assertEquals(allowance.getString(R.string.bluetooth_open_failed), toast());
    }

    /** An allowance order for the shop, as the screens that open AllowanceActivity hand it over. */
    private static OrderVo shopAllowance(boolean truckSale) {
        OrderVo order = new OrderVo();
        order.setCustomer("c0000000000000000000000000000001");
        order.setCustomerName("好又多便利店");
        order.setType(Order.Type.allowancesOrder);
        order.setIsAllowances(true);
        order.setIsTruckSale(truckSale);
        return order;
    }

    /** A line of the water (24 bottles a case) of that quantity in that unit at that price. */
    private static OrderDtlVo water(String saleUnit, int quantity, BigDecimal price) {
        OrderDtlVo line = new OrderDtlVo();
        line.setGoods("g0000000000000000000000000000001");
        line.setGoodsName("矿泉水550ml");
        line.setUnit("瓶");
        line.setLuUnit("箱");
        line.setLuQty(new BigDecimal(24));
        line.setSaleUnit(saleUnit);
        line.setSaleQty(new BigDecimal(quantity));
        line.setSalePrice(price);
        line.setIsGift(false);
        return line;
    }
}
