/*
 * Drives the pre-receipt screens as a salesman through the OtherScreens helpers. One test opens
 * the list, is refused a save without a customer, then picks 永辉超市, keys in 200 by bank transfer
 * and saves. It then finds that row back in the list and checks its customer, receipt mode and
 * finished status. The other test opens a pre-receipt from the first row of the order-goods list
 * and checks the brand it fills in.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;

import org.junit.Test;

import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
import ue.ykx.R;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;

public class PreReceiptTest extends OtherScreens {

    @Test
    public void salesmanTakesPreReceipt() throws Exception {
        Activity list = openFromOther(SALESMAN, R.id.layout_pre_receipt);
        assertTrue(list instanceof PreReceiptListActivity);
        // The list shows the last seven months' pre-receipts: none of the data's (of 2024).
        AbsListView rows = rows(list, R.id.lv_pre_receipt_list, 0);
        click(list, R.id.iv_add);
        Activity edit = next(list);
        assertTrue(edit instanceof EditPreReceiptActivity);
        settle();
        click(edit, R.id.iv_save);
        // Saving before any field is filled must be refused with the customer_not_null toast, and
        // the screen stays open for the steps below.
        waitUntil(() -> edit.getString(R.string.customer_not_null).equals(toast()));

        click(edit, R.id.tr_customer_name);
        AbsListView customers = rows(edit, R.id.lv_select_customer, 2);
        tapRow(customers, customer(customers, "永辉超市"));
        // Picking the customer loads its total pre-receipt balance in the background; waiting for
        // 300.00 makes sure that load has finished before the amount is typed.
        waitUntil(() -> text(edit, R.id.txt_customer_total_pre_receipt_balance).equals("300.00"));
        type(edit, R.id.et_pre_receipt_money, "200");
        choose(edit, R.id.tr_receipt_type, edit.getString(R.string.bank_transfer));
        click(edit, R.id.iv_save);
        settle();
        // The save asks for a confirmation; only after confirm() does the screen finish and show
        // the save_success toast.
        confirm();
        waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.save_success), toast());

        back(list, edit);
        // The list held no rows before, so after returning it must hold exactly the one new
        // pre-receipt.
        waitUntil(() -> data(rows).getCount() == 1);
        PreReceiptVo taken = null;
        // Scans the single row and keeps it only if its amount is 200, so a row with another
        // amount leaves taken null.
        for (int i = 0; i < 1; i++) {
            PreReceiptVo row = (PreReceiptVo) data(rows).getItem(i);
            if (row.getPreReceiptMoney().intValue() == 200) {
                taken = row;
            }
        }
        assertEquals("永辉超市", taken.getCustomerName());
        assertEquals(PreReceipt.ReceiptMode.transfer, taken.getReceiptMode());
        assertEquals(PreReceipt.Status.finished, taken.getStatus());
    }

    /** 订货列表's 预收款 of DH20240601001 (清泉, the first of the goods brands): the pre-receipt shows the placing's brand. */
    @Test
    public void placingsPreReceiptShowsItsBrand() throws Exception {
        Activity placings = openFromOther(SALESMAN, R.id.layout_order_goods_list);
        // Row 0 of the order list is the placing named in the javadoc; its tv_pre_receipts button,
        // not a tap on the row, opens the pre-receipt screen.
        row(rows(placings, R.id.lv_common_list, 1), 0).findViewById(R.id.tv_pre_receipts).performClick();
        Activity edit = next(placings);
        // The brand is filled in after the screen opens, so the test waits until it is non-empty
        // before comparing it.
        waitUntil(() -> !text(edit, R.id.txt_brand).isEmpty());
        assertEquals("清泉", text(edit, R.id.txt_brand));
    }
}
