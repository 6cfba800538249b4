/*
 * Robolectric tests of the shipper's side once orders are shipped. They cover signing an order
 * from its details screen, reloading 待签收订单 after the download screen, and deleting owe-order
 * takings in 欠单管理. The roles log in one after another in the same run. In the download test the
 * keeper ships an order while the shipper's list screen stays open, and the shipper logs back in
 * before the test returns to that screen. Screens started for a result go through open and answer
 * with a one-slot intent array.
 */
package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.ykx.R;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.me.SyncBusinessDataActivity;

public class SigningTest extends LogisticsTestBase {

    @Test
    public void shipperSignsShippedOrder() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        // The shipper starts with one order awaiting signature, and tr_l1 opens that list.
        waitUntil(() -> "1".equals(text(main, R.id.txt_watting_to_sign_in)));
        click(main, R.id.tr_l1);
        LogisticalOrderActivity toSign = follow(main, LogisticalOrderActivity.class);
        assertEquals("待签收订单", text(toSign, R.id.txt_title));
        ListView orders = list(toSign, R.id.lv_select_owe_order_receive_order_list);
        waitUntil(() -> rows(orders) == 1);
        tap(orders, 0);
        NewLogisticalOrderDetailsActivity details = follow(toSign, NewLogisticalOrderDetailsActivity.class);
        waitUntil(() -> text(details, R.id.txt_status).contains("发货"));
        // The logged-in shipper is shown as the order's delivery driver.
        assertEquals("赵配送", text(details, R.id.txt_deliver_driver));

        // Saying no to the confirmation signs nothing.
        click(details, R.id.iv_sign);
        // The negative button is pressed directly, since confirm only presses the positive one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // An enabled sign button and an unchanged status show that the refusal signed nothing.
        assertTrue(details.findViewById(R.id.iv_sign).isEnabled());
        assertTrue(text(details, R.id.txt_status).contains("发货"));

        click(details, R.id.iv_sign);
        confirm();
        waitUntil(() -> "签收成功".equals(toast()));
        waitUntil(() -> text(details, R.id.txt_status).contains("签收"));
        assertEquals(View.GONE, details.findViewById(R.id.iv_sign).getVisibility());
    }

    /** Back from 下载, 待签收订单 lists the order the warehouse keeper shipped meanwhile. */
    @Test
    public void shipperDownloadsOrderShippedMeanwhile() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        waitUntil(() -> "1".equals(text(main, R.id.txt_watting_to_sign_in)));
        click(main, R.id.tr_l1);
        LogisticalOrderActivity toSign = follow(main, LogisticalOrderActivity.class);
        ListView orders = list(toSign, R.id.lv_select_owe_order_receive_order_list);
        waitUntil(() -> rows(orders) == 1);

        // The shipper's list screen stays open while the keeper works from a new home screen.
        LogisticalMainActivity keeper = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        // Shipping the keeper's first order adds one to the shipper's orders to sign, so 1 becomes
        // 2.
        swipe(list(ordersToShip(keeper), R.id.lv_select_owe_order_receive_order_list), 0, "发货");
        waitUntil(() -> "发货成功".equals(toast()));
        // Called only to log the shipper back in; its returned intent is not used.
        logIn(SHIPPER);

        Intent[] request = new Intent[1];
        click(toSign, R.id.tv_order_download);
        SyncBusinessDataActivity download = open(toSign, SyncBusinessDataActivity.class, request);
        // Leaving by back still ends the screen, and answer passes its result to toSign, which
        // must then list both orders.
        click(download, R.id.iv_back);
        answer(toSign, request[0], download);
        waitUntil(() -> rows(orders) == 2);
    }

    @Test
    public void shipperDeletesOnlyUnapprovedOweOrderTaking() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        function(main, "欠单管理");
        LogisticalQianDanManageActivity owed = follow(main, LogisticalQianDanManageActivity.class);
        ListView takings = list(owed, R.id.lv_owe_order_receive_list);
        // Two takings: row 0 at 48.00, which may be deleted, and row 1, a finished one.
        waitUntil(() -> rows(takings) == 2);
        assertTrue(row(takings, 0), row(takings, 0).contains("48.00"));

        // A finished taking stays.
        swipe(takings, 1, "删除");
        // A refused delete shows nothing to wait for, so the count staying at 2 is the check.
        settle();
        assertEquals(2, rows(takings));

        swipe(takings, 0, "删除");
        waitUntil(() -> "删除成功".equals(toast()));
        waitUntil(() -> rows(takings) == 1);
        // The taking left is the finished one at 150.00, which was at row 1.
        assertTrue(row(takings, 0).contains("150.00"));
    }
}
