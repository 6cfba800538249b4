/*
 * Runs the boss's approval list end to end. approvals() logs the boss in, opens the approvals tab
 * and waits for the three seeded items, which the tests read as a fee, an order and a new customer
 * in that order. Each test then approves, rejects or opens an item and checks the list or screen
 * that follows. Every approve or reject is confirmed in an alert dialog through answer(), which
 * idles the main looper so the resulting work and its toast can run.
 */
package ue.ykx.shell;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.order.OrderDetailsActivity;

/**
 * Job 4 (approvals): the boss lists what waits for approval and approves or rejects it.
 */
public class ApprovalJobTest extends ShellTestBase {

    /**
     * After the fee is approved, the list reloads to two items with the order first; after the
     * order is rejected, only the new customer is left.
     */
    @Test
    public void bossApprovesAFeeAndRejectsAnOrder() {
        ListView list = approvals();
        View fee = list.getAdapter().getView(0, null, list);
        assertEquals("李业务", text(fee, R.id.txt_proposer));
        assertEquals(app.getString(R.string.unapproved_item_type_fee_apply), text(fee, R.id.txt_type));
        // The details line joins the customer, the fee type and the amount into one string.
        assertEquals("永辉超市  陈列费 150.00元", text(fee, R.id.txt_details));

        // The row's consent button is found by its label, and the positive answer confirms the
        // dialog it opens.
        withText(fee, app.getString(R.string.consent)).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> app.getString(R.string.operation_complete).equals(toast()));
        // The approved fee no longer waits: the reloaded list starts with the order.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // Toasts are reset so the wait below sees the rejection's own toast, not the one left by
        // the approval.
        ShadowToast.reset();
        View order = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.unapproved_item_type_sales_order), text(order, R.id.txt_type));
        withText(order, app.getString(R.string.reject)).performClick();
        // Rejecting first asks for confirmation with the dialog_rejected message.
        assertEquals(app.getString(R.string.dialog_rejected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> app.getString(R.string.operation_complete).equals(toast()));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(app.getString(R.string.unapproved_item_type_customer_apply),
                text(list.getAdapter().getView(0, null, list), R.id.txt_type));
    }

    @Test
    public void aNewCustomerCanOnlyBeApproved() {
        ListView list = approvals();
        // Position 2 is the new-customer application.
        View customer = list.getAdapter().getView(2, null, list);
        assertEquals(app.getString(R.string.unapproved_item_type_customer_apply), text(customer, R.id.txt_type));
        assertEquals("永辉超市", text(customer, R.id.txt_details));
        assertNotNull(withText(customer, app.getString(R.string.consent)));
        // withText gives null because a customer row has no reject button, while the fee row at
        // position 0 does have one.
        assertNull(withText(customer, app.getString(R.string.reject)));
        assertNotNull(withText(list.getAdapter().getView(0, null, list), app.getString(R.string.reject)));
    }

    /** The boss opens the salesman's order that waits for approval and approves it on its details screen. */
    @Test
    public void bossApprovesAnOrderFromItsDetails() {
        ListView list = approvals();
        // Position 1 is the order. Clicking it starts the details screen, and idling lets the
        // start be recorded before started() reads it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(getMainLooper()).idle();
        Intent toDetails = started((MainBossActivity) list.getContext(), OrderDetailsActivity.class);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, toDetails);
        // The details load asynchronously, and the unapproved status shows they have arrived.
        waitUntil(() -> "【未审核】".equals(text(details, R.id.txt_status)));
        assertEquals("李业务", text(details, R.id.txt_operator));
        // The approve and reject buttons are shown for an unapproved order.
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_button).getVisibility());
        click(details, R.id.tv_consent);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Approving finishes the details screen, after which the completion toast is read.
        waitUntil(details::isFinishing);
        assertEquals(app.getString(R.string.operation_complete), toast());
    }

    private ListView approvals() {
        logIn(BOSS);
        MainBossActivity boss = start(MainBossActivity.class);
        click(boss, R.id.tv_approved);
        // The list sits inside a pull-to-refresh wrapper, so its inner ListView is taken.
        ListView list = ((PullToRefreshSwipeMenuListView) boss.findViewById(R.id.lv_eaa)).getRefreshableView();
        // 3 is the number of seeded waiting items; the wait also covers an adapter that is not yet
        // set.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Toasts shown while loading are dropped, so each test reads only its own.
        ShadowToast.reset();
        return list;
    }

    /**
     * Clicks the given button of the latest alert dialog, then runs the main looper's queued work.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
