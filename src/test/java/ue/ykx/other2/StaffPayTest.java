/*
 * Covers staff pay from both sides: a salesman adds a cash pay through the editor, and the boss
 * approves and then rejects a pay from its details screen. Each step checks the screen and also
 * the stored records, read back through InnerPreReceiptDao by onServer. The results of the child
 * screens are handed back to the list with receiveResult so that it reloads.
 */
package ue.ykx.other2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.other.EditStaffPayActivity;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.StaffPayDetailsActivity;

public class StaffPayTest extends Other2TestBase {

    /**
     * Reads all pays with no filters, afresh on each call, so that each assertion sees the latest
     * state.
     */
    private List<InnerPreReceiptVo> onServer() throws Exception {
        return DaoUtils.getInstance(app, InnerPreReceiptDao.class).findPage(null, null, null);
    }

    /** 更多 → 员工垫付 → 新增: a zero amount is refused, a cash amount is saved on the server. */
    @Test
    public void salesmanAddsCashPay() throws Exception {
        MainActivity main = openMore(SALESMAN);
        click(main, R.id.layout_staff_pay);
        StaffPayActivity pays = follow(main, StaffPayActivity.class);
        // Waiting for the one stored pay makes sure the list has loaded before 新增 is tapped.
        rows(pays, R.id.lv_staff_pay_list, 1);
        click(pays, R.id.iv_add);
        EditStaffPayActivity edit = follow(pays, EditStaffPayActivity.class);

        // Saving with no amount entered is refused with the empty check.
        click(edit, R.id.iv_save);
        assertEquals("金额不能为空", toast());

        type(edit, R.id.et_pay_cash, "88.5");
        // The total shown as 88.50 proves that the typed amount was taken in and formatted to two
        // places.
        waitUntil(() -> text(edit, R.id.txt_pay_staff_count_money).equals("88.50"));
        settle(); // the save button takes one tap a second
        click(edit, R.id.iv_save);
        waitUntil(edit::isFinishing);
        // The one stored pay plus the new one gives 2, and the new one is last.
        assertEquals(2, onServer().size());
        InnerPreReceiptVo saved = onServer().get(1);
        assertEquals(0, new BigDecimal("88.5").compareTo(saved.getInnerPreReceiptMoney()));
        assertEquals(InnerPreReceipt.Status.created, saved.getStatus());
        assertEquals("李业务", saved.getSalesmanName());
        // The editor's own intent stands for the request the list made, so its result reaches the
        // list, which redraws with the new row.
        shadowOf(pays).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(shows(rows(pays, R.id.lv_staff_pay_list, 2), "88.50"));
    }

    /**
     * The boss opens a pay from the list and approves it; back on the list it shows as approved.
     * He opens it again and rejects (deletes) it, and the list goes empty.
     */
    @Test
    public void bossApprovesThenRejects() throws Exception {
        logIn(BOSS);
        StaffPayActivity pays = start(StaffPayActivity.class);
        ListView list = rows(pays, R.id.lv_staff_pay_list, 1);
        tapRow(list, 0);
        StaffPayDetailsActivity details = follow(pays, StaffPayDetailsActivity.class);
        // The details load in the background; 150.00 is the stored pay's amount.
        waitUntil(() -> text(details, R.id.txt_money).equals("150.00"));
        assertEquals("[ 未审核 ]", text(details, R.id.txt_status));

        click(details, R.id.tv_approve);
        yes();
        waitUntil(() -> text(details, R.id.txt_status).equals("[ 已完成 ]"));
        // The stored status moves from created to finished, not just the text on the screen.
        assertEquals(InnerPreReceipt.Status.finished, onServer().get(0).getStatus());
        details.onBackPressed();
        // After backing out, the details' result is handed to the list so it reloads and shows the
        // new status.
        shadowOf(pays).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitUntil(() -> shows(list, "【已完成】"));

        tapRow(list, 0);
        StaffPayDetailsActivity again = follow(pays, StaffPayDetailsActivity.class);
        waitUntil(() -> text(again, R.id.txt_money).equals("150.00"));
        click(again, R.id.tv_reject);
        yes();
        waitUntil(again::isFinishing);
        assertEquals("驳回成功", toast());
        // Rejecting removes the record altogether instead of only changing its status.
        assertTrue(onServer().isEmpty());
        shadowOf(pays).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // A count of 0 waits until the reloaded list is empty.
        rows(pays, R.id.lv_staff_pay_list, 0);
    }
}
