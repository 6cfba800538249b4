/*
 * Robolectric tests of the owe-order receipt screens, driven by taps and by the shared order
 * helpers. The salesman's test walks from the list to the add screen and on to the owed-order
 * picker, and hands each finished screen's result back to the screen that opened it. That
 * hand-back is needed because Robolectric delivers no activity result unless a test passes it on.
 * The boss's test stays on one receipt's details screen and steps its status forward twice.
 */
package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.core.biz.entity.OweOrderReceive;
import ue.core.common.util.DateFormatUtils;

import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.util.Utils;

public class OweOrderReceiveTest extends OrderTestBase {

    /**
     * Other tab → owe-order receipts → add → pick two owed orders → save: the list shows the new
     * receipt, received today by the salesman.
     */
    @Test
    public void salesmanAddsOweOrderReceipt() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_other);
        click(main, R.id.layout_owe_order_receive);
        OweOrderReceiveListActivity receipts = follow(main, OweOrderReceiveListActivity.class);
        ListView list = rows(list(receipts, R.id.lv_owe_order_receive_list), 2);

        click(receipts, R.id.iv_add);
        Intent toAdd = shadowOf(receipts).getNextStartedActivity();
        AddOweOrderReceiveActivity add = start(AddOweOrderReceiveActivity.class, toAdd);
        click(add, R.id.iv_save);
        // Saving before any owed order is picked is refused with a toast, and the add screen stays
        // open.
        assertEquals(add.getString(R.string.toast_please_add_owe_order), toast());

        click(add, R.id.ob_owe_order_select);
        Intent toSelect = shadowOf(add).getNextStartedActivity();
        SelectOweOrderReceiveOrderActivity select = start(SelectOweOrderReceiveOrderActivity.class, toSelect);
        ListView owed = rows(list(select, R.id.lv_select_owe_order_receive_order_list), 2);
        tapRow(owed, "XS20240531003");
        tapRow(owed, "XS20240601002");
        click(select, R.id.iv_add);
        // The picker's result is passed to the add screen here; without it, the add screen's list
        // would stay empty and the save would be refused again.
        answer(add, toSelect, select);
        ListView picked = rows(list(add, R.id.lv_add_owe_order_receive), 2);

        click(add, R.id.iv_save);
        // The add screen sets its result only as it finishes, so the receipt list is answered only
        // after that.
        waitUntil(add::isFinishing);
        answer(receipts, toAdd, add);
        // The list starts with two rows, so three rows mean the saved receipt has been listed.
        rows(list, 3);
        // The new receipt's row: received today, by the salesman who sent it.
        assertTrue(holds(row(list, DateFormatUtils.format(new Date())), "李业务"));
    }

    /** The boss approves the open receipt, then confirms it: each reload shows the status the server stored. */
    @Test
    public void bossApprovesThenConfirmsOweOrderReceipt() throws Exception {
        logIn(BOSS);
        OweOrderReceiveDetailsActivity details = start(OweOrderReceiveDetailsActivity.class,
                new Intent(app, OweOrderReceiveDetailsActivity.class).putExtra("id", "q0000000000000000000000000000001"));
        // The order matters: the receipt is approved before it is finished, and each pass waits
        // for the status label of the step it just confirmed.
        for (OweOrderReceive.Status next : new OweOrderReceive.Status[] {OweOrderReceive.Status.approved, OweOrderReceive.Status.finished}) {
            // The update button is tapped only once it is shown again after a reload.
            waitUntil(() -> details.findViewById(R.id.iv_update).isShown());
            click(details, R.id.iv_update);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String status = Utils.getOweOrderReceiveStatus(app, next).toString();
            waitUntil(() -> status.equals(text(details, R.id.txt_status)));
        }
    }
}
