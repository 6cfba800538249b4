/*
 * Exercises receipt taking on the salesman's and the boss's receipts lists. Each test reaches a
 * new receipt through newReceipt, which taps add, picks the customer and returns the next
 * activity. The tests cover order and pre-receipt selection with a keyed-in partial amount, the
 * receiptOrders setting that spreads a typed amount, the details screen, and the QR-code screen
 * that a server message turns into the pay result. accountBalance reads 本期资金 from a fresh boss
 * home before and after a receipt, so two calls bracket the saved money.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;

import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.vo.Message;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.other.receipts.PayResultActivity;
import ue.ykx.other.receipts.ReceiptQRcodeActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.receipts.ReceiptsDetailsActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.util.UserManager;

public class ReceiptsTest extends OtherScreens {

    @Test
    public void salesmanTakesReceiptForOrder() throws Exception {
        Activity receipts = openFromOther(SALESMAN, R.id.layout_receipts);
        assertTrue(receipts instanceof ReceiptsListActivity);
        settle();
        Activity receipt = newReceipt(receipts, "永辉超市");
        assertTrue(receipt instanceof ReceiptsActivity);
        settle();
        click(receipt, R.id.tv_receipt_confirm);
        // Confirming with neither an order nor a deduction chosen is refused with this toast.
        waitUntil(() -> "请您选择订单或者抵扣费用！".equals(toast()));

        click(receipt, R.id.tr_this_receivable);
        AbsListView orders = rows(receipt, R.id.lv_select_order, 2);
        assertEquals(2, data(orders).getCount());
        // Typing into the search box shows the iv_cancel button; tapping it must empty the box and
        // hide the button again.
        type(receipt, R.id.et_find, "XS2024");
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.iv_cancel).getVisibility());
        click(receipt, R.id.iv_cancel);
        assertEquals("", text(receipt, R.id.et_find));
        assertEquals(View.GONE, receipt.findViewById(R.id.iv_cancel).getVisibility());
        // Lets the order list reload after the search is cleared, before row 0 is ticked.
        settle();
        tapRow(orders, 0);
        click(receipt, R.id.iv_finish);
        // With no amount keyed in, the ticked order's whole debt of 96.00 becomes the receivable
        // amount.
        assertEquals("96.00", text(receipt, R.id.et_this_receivable_money));
        click(receipt, R.id.tv_receipt_confirm);
        waitUntil(receipt::isFinishing);
        assertEquals(receipt.getString(R.string.receipt_success), toast());
    }

    /** An amount keyed in on an order before ticking it is what the receipt takes, not its debt. */
    @Test
    public void salesmanTakesPartOfAnOrder() throws Exception {
        Activity receipts = openFromOther(SALESMAN, R.id.layout_receipts);
        settle();
        Activity receipt = newReceipt(receipts, "永辉超市");
        settle();
        click(receipt, R.id.tr_this_receivable);
        AbsListView orders = rows(receipt, R.id.lv_select_order, 2);
        // Tapping the row's amount opens a keypad; 50 is keyed in before the row is ticked, so the
        // receipt takes 50.00 rather than the order's 96.00.
        row(orders, 0).findViewById(R.id.txt_money).performClick();
        keyIn(receipt, "50");
        tapRow(orders, 0);
        click(receipt, R.id.iv_finish);
        assertEquals("50.00", text(receipt, R.id.et_this_receivable_money));
    }

    /**
     * With receipts across orders allowed, the customer's whole-number debt shows, and an amount
     * typed in is spread over the customer's orders and taken, and the box is left as typed.
     */
    @Test
    public void typedAmountIsSpreadAndLeftAsTyped() throws Exception {
        Activity receipts = openFromOther(SALESMAN, R.id.layout_receipts);
        settle();
        // Writes the receiptOrders setting straight into the local database after the list is open
        // but before the receipt screen opens, so that the new screen reads the value "2".
        SQLiteOpenHelper.getDb().execSQL("update bas_setting set value = ? where code = ?", new Object[] {"2", "receiptOrders"});
        Activity receipt = newReceipt(receipts, "永辉超市");
        waitUntil(() -> "198.00".equals(text(receipt, R.id.txt_customer_debt_money)));
        settle();
        type(receipt, R.id.et_this_receivable_money, "50");
        // An array holds the count, because the anonymous watcher can only change a captured
        // effectively-final reference.
        int[] rewrites = {0};
        ((TextView) receipt.findViewById(R.id.et_this_receivable_money)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rewrites[0]++;
            }
            public void afterTextChanged(Editable s) {}
        });
        // The watcher is added only after typing, so it counts only later rewrites of the box; the
        // three settles give any delayed rewrite time to happen before the count is checked.
        settle();
        settle();
        settle();
        assertEquals("50.00", text(receipt, R.id.txt_receipt_money));
        // The spread amount shows as 50.00 in txt_receipt_money, while the input box keeps the raw
        // "50" the user typed.
        assertEquals("50", text(receipt, R.id.et_this_receivable_money));
        assertEquals(0, rewrites[0]);
    }

    /** An amount keyed in on a pre-receipt before ticking it is what the receipt deducts, not its balance. */
    @Test
    public void salesmanDeductsPartOfAPreReceipt() throws Exception {
        Activity receipts = openFromOther(SALESMAN, R.id.layout_receipts);
        settle();
        Activity receipt = newReceipt(receipts, "永辉超市");
        settle();
        click(receipt, R.id.tv_pre_receipt);
        // The pre-receipt tab reuses lv_select_order, here with the customer's one pre-receipt.
        AbsListView preReceipts = rows(receipt, R.id.lv_select_order, 1);
        row(preReceipts, 0).findViewById(R.id.txt_money).performClick();
        // 100 is keyed in before the pre-receipt is ticked, so the deduction is 100.00 rather than
        // the pre-receipt's balance.
        keyIn(receipt, "100");
        tapRow(preReceipts, 0);
        click(receipt, R.id.iv_finish);
        assertEquals("100.00", text(receipt, R.id.et_pre_receipt));
    }

    /**
     * The boss takes money for an order of 永辉超市; the receipt then stands in the receipts list,
     * and his home's 本期资金 (the accounts' balance) takes in its 96.00.
     */
    @Test
    public void bossTakesReceiptForOrder() throws Exception {
        Activity receipts = openFromBossMe(R.id.layout_receipts);
        // The balance is read before the list is loaded, so the later reading differs only by this
        // receipt.
        BigDecimal before = accountBalance();
        rows(receipts, R.id.lv_receipts_list, 1);
        Activity receipt = newReceipt(receipts, "永辉超市");
        settle();
        click(receipt, R.id.tr_this_receivable);
        tapRow(rows(receipt, R.id.lv_select_order, 2), 0);
        click(receipt, R.id.iv_finish);
        click(receipt, R.id.tv_receipt_confirm);
        waitUntil(receipt::isFinishing);
        back(receipts, receipt);
        // The boss's list grows from one receipt to two.
        rows(receipts, R.id.lv_receipts_list, 2);
        // For example, if the balance before is 1000.00, the home must now show 1096.00.
        // BigDecimal.equals also compares scale, so both readings need two decimals.
        assertEquals(before.add(new BigDecimal("96.00")), accountBalance());
    }

    /** The new receipt for that customer, picked from the receipts list's add button. */
    private static Activity newReceipt(Activity receipts, String name) throws Exception {
        // Taps add, picks the named customer from the two-row chooser and returns whatever
        // activity the chooser's result starts.
        click(receipts, R.id.iv_add);
        AbsListView customers = rows(receipts, R.id.lv_select_customer, 2);
        tapRow(customers, customer(customers, name));
        return next(receipts);
    }

    /** 本期资金 as the boss's home shows it. */
    private static BigDecimal accountBalance() {
        // A new boss home is started on each call, so its figure reflects the data at that moment.
        MainBossActivity home = start(MainBossActivity.class);
        // The figure loads in the background; waiting for any digit means it has arrived, and
        // settle lets it finish updating.
        waitUntil(() -> text(home, R.id.txt_now_sum_of_money).matches(".*\\d.*"));
        settle();
        // Strips everything but digits and dots, so "¥1,096.00" parses as 1096.00.
        return new BigDecimal(text(home, R.id.txt_now_sum_of_money).replaceAll("[^\\d.]", ""));
    }

    @Test
    public void salesmanOpensReceiptDetails() throws Exception {
        Activity receipts = openFromOther(SALESMAN, R.id.layout_receipts);
        // The newest first: the shipper's delivery receipt of 06-01, then the salesman's of 05-03.
        tapRow(rows(receipts, R.id.lv_receipts_list, 2), 1);
        Activity details = next(receipts);
        assertTrue(details instanceof ReceiptsDetailsActivity);
        waitUntil(() -> text(details, R.id.txt_customer_name).equals("好又多便利店"));
        assertEquals("400.00", text(details, R.id.txt_receipts));
        assertEquals("月中收款", text(details, R.id.txt_remarks));
    }

    /** An online payment's code is shown; the server's paid message turns the screen into the result. */
    @Test
    public void paidQrCodeOpensPayResult() throws Exception {
        logIn(SALESMAN);
        Intent intent = new Intent(app, ReceiptQRcodeActivity.class).putExtra("receipt_type", 25)
                .putExtra("qr_code_url", "weixin://wxpay/bizpayurl?pr=ykx0001");
        Activity code = start(ReceiptQRcodeActivity.class, intent);
        // The code layout becomes visible only once the screen has built the QR code from
        // qr_code_url.
        waitUntil(() -> code.findViewById(R.id.layout_qr_code).getVisibility() == View.VISIBLE);
        assertEquals(code.getString(R.string.open_WeChat), text(code, R.id.txt_pay_mode));

        // The message is handled synchronously: right after the call the code screen is finishing
        // and the result screen is next, showing 88.5 as 88.50.
        UserManager.handleMessage(app, new Message(104, "wechatpay,88.5"));
        assertTrue(code.isFinishing());
        Activity result = next(code);
        assertTrue(result instanceof PayResultActivity);
        assertEquals("88.50", text(result, R.id.txt_pay_money));
        click(result, R.id.tv_finish);
        // Finishing the result screen leads to the receipts list.
        assertTrue(next(result) instanceof ReceiptsListActivity);
    }
}
