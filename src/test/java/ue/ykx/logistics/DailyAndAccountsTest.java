/*
 * Tests the shipper side of the logistics app: the delivery daily's counts over date ranges, that
 * those counts cover only the shipper's own work, signing an order, and cancelling a hand-over
 * that is still waiting for confirmation. Range dialogs are driven through pickDay, which writes a
 * day into a date field and accepts the date picker that the field opens. The expected counts
 * depend on the seeded data's dated orders and on orders placed, received or signed earlier in the
 * same test, so the order of steps matters.
 */
package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ue.core.common.util.DateFormatUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.logistics_application.view.LogisticalAccountForListActivity;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.order.OrderTestBase;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;

public class DailyAndAccountsTest extends LogisticsTestBase {

    @Test
    public void shipperReadsDeliveryDaily() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        // The shipper's functions, not the warehouse keeper's.
        assertTrue(functions(main), functions(main).startsWith("订单收款|订单退货|员工缴款|配送费用|配送提成|巡店拍照|配送日报|")
                && !functions(main).contains("车辆调度"));
        function(main, "配送日报");
        LogisticalDailyActivity daily = follow(main, LogisticalDailyActivity.class);

        // The data's order he shipped on 2024-05-31 (96.00, unpaid), and none the next day.
        click(daily, R.id.iv_time_select);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        // With start and end on the same seeded day, the daily counts that day's one shipped
        // order.
        pickDay(range, R.id.txt_start_time, 31);
        pickDay(range, R.id.txt_end_time, 31);
        range.findViewById(R.id.tv_ok).performClick();
        waitUntil(() -> "1笔".equals(text(daily, R.id.txt_today_shipped_num)));
        click(daily, R.id.iv_time_select);
        range = ShadowAlertDialog.getLatestAlertDialog();
        // The end is moved before the start, so the fields never hold a start later than the end
        // while both move forward one day.
        pickDay(range, R.id.txt_end_time, 1);
        pickDay(range, R.id.txt_start_time, 1);
        range.findViewById(R.id.tv_ok).performClick();
        waitUntil(() -> "0笔".equals(text(daily, R.id.txt_today_shipped_num)));

        // A range that starts after it ends is refused.
        click(daily, R.id.iv_time_select);
        range = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) range.findViewById(R.id.txt_start_time)).setText("2024-06-02 00:00");
        ((TextView) range.findViewById(R.id.txt_end_time)).setText("2024-06-01 23:59");
        range.findViewById(R.id.tv_ok).performClick();
        assertEquals(daily.getString(R.string.screening_stime_gt_etime_info), toast());
        assertTrue(range.isShowing());
    }

    /**
     * 配送日报 of today is the shipper's own though it sends only the dates: the salesman's return
     * placed today is not his 退货; his receipt today for the orders of 05-31 (96.00) and 06-01
     * (102.00) is an owe order's receipt (欠款), from 06-01 on for the 96.00 it pays on the older.
     */
    @Test
    public void shipperDailyIsHisOwn() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        functions(main);
        OrderTestBase.placeOrder(start(MainActivity.class, logIn(SALESMAN)), "好又多便利店", "苏打饼干", 1, true);
        // The shipper logs in again so every later step runs under his account.
        logIn(SHIPPER);

        function(main, "订单收款");
        ReceiptsListActivity receipts = follow(main, ReceiptsListActivity.class);
        settle();
        click(receipts, R.id.iv_add);
        ListView customers = list(receipts, R.id.lv_select_customer);
        waitUntil(() -> rows(customers) >= 2);
        // Picks the row of the customer who owes the two orders, at whichever of the two positions
        // it holds.
        tap(customers, row(customers, 0).contains("永辉超市") ? 0 : 1);
        ReceiptsActivity receipt = follow(receipts, ReceiptsActivity.class);
        settle();
        click(receipt, R.id.tr_this_receivable);
        ListView orders = list(receipt, R.id.lv_select_order);
        waitUntil(() -> rows(orders) >= 2);
        settle();
        // Both owed orders are ticked, and their sum fills the receivable field: 96.00 + 102.00 =
        // 198.00.
        tap(orders, 0);
        tap(orders, 1);
        click(receipt, R.id.iv_finish);
        assertEquals("198.00", text(receipt, R.id.et_this_receivable_money));
        click(receipt, R.id.tv_receipt_confirm);
        waitUntil(receipt::isFinishing);

        function(main, "配送日报");
        LogisticalDailyActivity daily = follow(main, LogisticalDailyActivity.class);
        // Today's daily must show the receipt as one owe-order clearing of the full 198.00, with
        // no returns.
        waitUntil(() -> "1笔".equals(text(daily, R.id.txt_clean_up_defaults_order)));
        assertEquals("198.00", text(daily, R.id.txt_clean_up_defaults_order_money));
        assertEquals("0笔", text(daily, R.id.txt_returned_num));
        click(daily, R.id.iv_time_select);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        // The end is set to tomorrow, formatted with DateFormatUtils, before the start is moved,
        // so the start never passes the end.
        pickDay(range, R.id.txt_end_time, DateFormatUtils.format(DateUtils.addDays(new Date(), 1)));
        pickDay(range, R.id.txt_start_time, 1);
        range.findViewById(R.id.tv_ok).performClick();
        waitUntil(() -> "96.00".equals(text(daily, R.id.txt_clean_up_defaults_order_money)));
        assertEquals("1笔", text(daily, R.id.txt_clean_up_defaults_order));
    }

    /** A range that ends today counts all of today so far: the order he signs now counts from 06-02 to today. */
    @Test
    public void shipperDailyEndingTodayCountsToday() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        function(main, "配送日报");
        LogisticalDailyActivity daily = follow(main, LogisticalDailyActivity.class);
        // The zero count is awaited first, so the later count of 1 can only come from the
        // signature made below.
        waitUntil(() -> "0笔".equals(text(daily, R.id.txt_pr)));

        click(main, R.id.tr_l1);
        LogisticalOrderActivity toSign = follow(main, LogisticalOrderActivity.class);
        ListView orders = list(toSign, R.id.lv_select_owe_order_receive_order_list);
        // Exactly one order is expected to be waiting for the shipper's signature.
        waitUntil(() -> rows(orders) == 1);
        tap(orders, 0);
        NewLogisticalOrderDetailsActivity details = follow(toSign, NewLogisticalOrderDetailsActivity.class);
        // Signing waits until the details show the shipped status.
        waitUntil(() -> text(details, R.id.txt_status).contains("发货"));
        click(details, R.id.iv_sign);
        confirm();
        waitUntil(() -> "签收成功".equals(toast()));

        // The dialog's end is today already.
        click(daily, R.id.iv_time_select);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        pickDay(range, R.id.txt_start_time, 2);
        range.findViewById(R.id.tv_ok).performClick();
        waitUntil(() -> "1笔".equals(text(daily, R.id.txt_pr)));
    }

    /** Picks a day of May 2024 (31) or June 2024 (1 to 30) in the range dialog's date field. */
    private static void pickDay(AlertDialog range, int field, int day) {
        pickDay(range, field, day == 31 ? "2024-05-31" : "2024-06-0" + day);
    }

    /** Picks the day (yyyy-MM-dd) in the range dialog's date field. */
    private static void pickDay(AlertDialog range, int field, String day) {
        ((TextView) range.findViewById(field)).setText(day + " 00:00");
        // Writing the text first and then accepting the picker that the click opens is how the
        // field receives the day. The main looper is idled so the dialog exists before it is
        // fetched, and so its result is applied before the method returns.
        range.findViewById(field).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void shipperCancelsUnconfirmedHandOver() throws Exception {
        logIn(SHIPPER);
        LogisticalAccountForListActivity accounts = start(LogisticalAccountForListActivity.class);
        ListView handOvers = list(accounts, R.id.lv_account_for_list);
        waitUntil(() -> rows(handOvers) == 1);
        // The single seeded pending hand-over must show the shipper's name and 96.00, and the row
        // text is the failure message.
        assertTrue(row(handOvers, 0), row(handOvers, 0).contains("赵配送") && row(handOvers, 0).contains("96.00"));

        // No new hand-over while one waits for confirmation.
        click(accounts, R.id.iv_add);
        // While a hand-over waits for confirmation, adding a new one must be refused by toast.
        assertEquals("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。", toast());

        // Swiping row 0 reveals the cancel action, which is pressed by its label.
        swipe(handOvers, 0, "取消");
        waitUntil(() -> "撤销成功".equals(toast()));
        // Undone, it is no longer listed (赵配送 handed over nothing before it).
        waitUntil(() -> rows(handOvers) == 0);
    }
}
