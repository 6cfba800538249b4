package ue.ykx.order;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
}
