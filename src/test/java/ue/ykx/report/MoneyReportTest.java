package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import ue.core.biz.asynctask.DeliverOrderAsyncTask;
import ue.core.biz.asynctask.SaveFeeAsyncTask;
import ue.core.biz.asynctask.SavePreReceiptAsyncTask;
import ue.core.biz.entity.Fee;
import ue.core.biz.entity.PreReceipt;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainBossActivity;
import ue.ykx.R;

/** The money reports: receipts, receivables, overdue accounts and fees. */
public class MoneyReportTest extends ReportTestBase {

    static final String SHOP = "c0000000000000000000000000000001";
    static final String WATER = "g0000000000000000000000000000001";

    /** Opens the group, waits for its day rows and taps the day row at that child position. */
    private static void openDay(ExpandableListView list, int child) {
        list.performItemClick(list.getExpandableListAdapter().getGroupView(0, false, null, list), 0, 0);
        waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) > child);
        list.expandGroup(0);
        settle();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
    }

    /** Saves this month's 陈列费 of that money for the customer. */
    private void displayFee(String customer, int money) throws Exception {
        Fee fee = new Fee();
        fee.setCustomer(customer);
        fee.setCategoryName("陈列费");
        fee.setMoney(BigDecimal.valueOf(money));
        fee.setMonth(new Date());
        fee.setApplyDate(new Date());
        run(new SaveFeeAsyncTask(app, fee));
    }

    @Test
    public void todaysReceiptsOpenTheTakersReceiptsAndYesterdayHasNone() throws Exception {
        MainBossActivity main = bossHome();
        receipt(SHOP, 20000, null);
        click(main, R.id.layout_today_rec);
        ReceiptReportActivity report = follow(main, ReceiptReportActivity.class);
        ListView list = rowsOf(report, R.id.lv_receipt_report);
        assertShows(rows(list), "王老板", "2.00");
        assertShows(texts(report), "2.0000万");

        clickRow(list, 0);
        DayReceiptActivity receipts = follow(report, DayReceiptActivity.class);
        assertShows(rows(rowsOf(receipts, R.id.lv_day_receipt)), "好又多便利店", "2.00万", "王老板");
        assertEquals("1", text(receipts, R.id.txt_entry_num));
        // a keyword no receipt has: the list empties
        type(receipts, R.id.et_find, "不存在的客户");
        ListView found = list(receipts, R.id.lv_day_receipt);
        waitUntil(() -> !rows(found).contains("好又多便利店"));

        click(report, R.id.tv_tag1);
        waitUntil(() -> !rows(list).contains("王老板"));
    }

    /** 今日收款's 预收款: the pre-receipt taken today, not the data's of 2024 (YS001, YS002 of 李业务). */
    @Test
    public void todaysPreReceiptsAreTheOneTakenToday() throws Exception {
        MainBossActivity main = bossHome();
        PreReceipt pre = new PreReceipt();
        pre.setCustomer(SHOP);
        pre.setPreReceiptMoney(BigDecimal.valueOf(120));
        pre.setPreReceiptDate(new Date());
        pre.setReceiptMode(PreReceipt.ReceiptMode.cash);
        run(new SavePreReceiptAsyncTask(app, pre, null));
        click(main, R.id.layout_today_rec);
        ReceiptReportActivity report = follow(main, ReceiptReportActivity.class);
        click(report, R.id.tr_tag2);
        waitUntil(() -> rows(list(report, R.id.lv_receipt_report)).contains("王老板"));
        assertFalse(rows(list(report, R.id.lv_receipt_report)).contains("李业务"));
        assertEquals("0.0120万", text(report, R.id.txt_receipt_total));
    }

    @Test
    public void receiptCollectMonthOpensTheDaysReceipts() throws Exception {
        MainBossActivity main = bossReports();
        receipt(SHOP, 300, null);
        click(main, R.id.tr_receipt_collect);
        ReceiptCollectReportActivity collect = follow(main, ReceiptCollectReportActivity.class);
        ExpandableListView months = list(collect, R.id.lv_receipt_collect);
        waitUntil(() -> months.getExpandableListAdapter().getGroupCount() > 0);
        // this month's receipt first, then the data's of 2024
        assertShows(groups(months), "300.00", "2024", "400.00");

        openDay(months, 0);
        Intent next = next(collect);
        assertEquals(String.format("%tF", new Date()), next.getStringExtra("receipt_total_day"));
        DayReceiptActivity receipts = start(DayReceiptActivity.class, next);
        assertShows(rows(rowsOf(receipts, R.id.lv_day_receipt)), "好又多便利店", "300.00");
    }

    /** The receipts of the last seven days (screen 73) of no salesman or customer: today's, not the data's of 2024. */
    @Test
    public void sevenDaysReceiptsLeaveOutOlderOnes() throws Exception {
        logIn(BOSS);
        receipt(SHOP, 300, null);
        Intent intent = new Intent(app, DayReceiptActivity.class);
        intent.putExtra("screen", 73);
        ListView list = rowsOf(start(DayReceiptActivity.class, intent), R.id.lv_day_receipt);
        assertShows(rows(list), "300.00");
        assertFalse(rows(list).contains("SK2024"));
    }

    @Test
    public void receivableCollectMonthOpensTheDaysOrdersOfTheCustomer() throws Exception {
        MainBossActivity main = bossReports();
        order(SHOP, WATER, 24, 2, null);
        click(main, R.id.tr_receivable_collect);
        ReceivableCollectReportActivity collect = follow(main, ReceivableCollectReportActivity.class);
        ExpandableListView months = list(collect, R.id.lv_receivable_collect);
        waitUntil(() -> months.getExpandableListAdapter().getGroupCount() > 0);
        assertShows(groups(months), "48");

        openDay(months, 0);
        Intent next = next(collect);
        assertEquals(String.format("%tF", new Date()), next.getStringExtra("order_create_date"));
        DaySaleActivity orders = start(DaySaleActivity.class, next);
        assertShows(rows(rowsOf(orders, R.id.lv_day_sale)), "好又多便利店", "48");

        // the other customer's receivables have nothing of this month
        next.putExtra("customer_id", "c0000000000000000000000000000002");
        DaySaleActivity others = start(DaySaleActivity.class, next);
        settle();
        assertFalse(rows(list(others, R.id.lv_day_sale)).contains("好又多便利店"));
    }

    @Test
    public void overdueAccountsBySalesmanThenCustomerThenOrders() throws Exception {
        MainBossActivity main = bossReports();
        // the data's shipped orders are past due: the supermarket's 96, and its 102 once shipped; the
        // shop's are not shipped (48 approved, 480 not yet approved), nor is its new order
        run(new DeliverOrderAsyncTask(app, "o0000000000000000000000000000002"));
        order(SHOP, WATER, 10, 3, null);
        click(main, R.id.tr_overdue_accounts);
        OverdueAccountsActivity salesmen = follow(main, OverdueAccountsActivity.class);
        ListView list = rowsOf(salesmen, R.id.lv_orverdue_accounts);
        assertShows(rows(list), "李业务|¥198.00|¥198.00|2笔|");
        assertFalse(rows(list).contains("王老板"));

        clickRow(list, 0);
        OverdueAccountsActivity customers = follow(salesmen, OverdueAccountsActivity.class);
        ListView customerList = rowsOf(customers, R.id.lv_orverdue_accounts);
        assertShows(rows(customerList), "永辉超市|¥198.00|¥198.00|2笔|");
        assertFalse(rows(customerList).contains("好又多便利店"));

        clickRow(customerList, 0);
        DaySaleActivity orders = follow(customers, DaySaleActivity.class);
        assertShows(rows(rowsOf(orders, R.id.lv_day_sale)), "XS20240601002", "XS20240531003");
        assertEquals("198.00", text(orders, R.id.txt_amount));
    }

    /**
     * An order billed today to be paid by yesterday, then shipped: past due on the home's 逾期应收
     * (beside the data's shipped 96) and in the overdue accounts it opens, by the one rule, on the
     * same orders: the accounts' total is the home's 144 (not the data's unshipped ones too).
     */
    @Test
    public void anOrderPastItsDueDateIsOverdueOnTheHomeAndInTheOverdueAccounts() throws Exception {
        logIn(BOSS);
        run(new DeliverOrderAsyncTask(app, order(SHOP, WATER, 24, 2, new Date(System.currentTimeMillis() - 86400000L))));
        MainBossActivity main = bossHome();
        waitUntil(() -> "¥144.00".equals(text(main, R.id.txt_overdue_receivable_money)));
        click(main, R.id.layout_overdue_receivable);
        OverdueAccountsActivity salesmen = follow(main, OverdueAccountsActivity.class);
        assertShows(rows(rowsOf(salesmen, R.id.lv_orverdue_accounts)), "王老板|¥48.00|¥48.00|1笔|");
        assertEquals("¥0.0144万", text(salesmen, R.id.txt_total));
    }

    @Test
    public void feeReportOpensTheCustomersFees() throws Exception {
        MainBossActivity main = bossReports();
        order(SHOP, WATER, 24, 2, null);
        displayFee(SHOP, 12);
        click(main, R.id.tr_fee_report);
        FeeReportActivity fees = follow(main, FeeReportActivity.class);
        ListView list = rowsOf(fees, R.id.lv_fee_report);
        // 12 of fees against 48 of sales this month
        assertShows(rows(list), "好又多便利店", "12.00", "48.00", "25.00%");

        clickRow(list, 0);
        FeeReposrtDetailsActivity details = follow(fees, FeeReposrtDetailsActivity.class);
        assertShows(rows(rowsOf(details, R.id.lv_fee_report_details)), "陈列费", "12.00");
    }

    /** By fee 永辉超市's 30 leads; sorted by shipment amount the shop with the sales of 48 does. */
    @Test
    public void feeReportSortsByTheChosenColumn() throws Exception {
        MainBossActivity main = bossReports();
        order(SHOP, WATER, 24, 2, null);
        displayFee(SHOP, 12);
        displayFee("c0000000000000000000000000000002", 30);
        click(main, R.id.tr_fee_report);
        FeeReportActivity fees = follow(main, FeeReportActivity.class);
        ListView list = rowsOf(fees, R.id.lv_fee_report);
        waitUntil(() -> rows(list).startsWith("[永辉超市|"));

        click(fees, R.id.ob_shipment_amount);
        waitUntil(() -> rows(list).startsWith("[好又多便利店|"));
    }

    @Test
    public void receivablesAndArrearsOfCustomers() throws Exception {
        logIn(BOSS);
        Intent intent = new Intent(app, CustomerReceivableArrearsReportActivity.class);
        intent.putExtra("type", 49);
        Matcher before = shopRow(start(CustomerReceivableArrearsReportActivity.class, intent));
        order(SHOP, WATER, 100, 3, null);
        // this order of 300 (due today) adds to the shop's receivables, not to what is past due (the data's orders)
        String row = "好又多便利店|¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(
                new BigDecimal(before.group(1).replace(",", "")).add(BigDecimal.valueOf(300))) + "|" + before.group(2);
        CustomerReceivableArrearsReportActivity receivables = start(CustomerReceivableArrearsReportActivity.class, intent);
        assertShows(rows(rowsOf(receivables, R.id.lv_customer_receivable_arrears_report)), row);

        intent.putExtra("type", 50);
        CustomerReceivableArrearsReportActivity arrears = start(CustomerReceivableArrearsReportActivity.class, intent);
        assertShows(rows(rowsOf(arrears, R.id.lv_customer_receivable_arrears_report)), row);
    }

    /** The shop's row of the list: its receivable money (group 1), then what is past due and its bills (group 2). */
    private static Matcher shopRow(CustomerReceivableArrearsReportActivity screen) {
        Matcher row = Pattern.compile("好又多便利店\\|¥([\\d,.]+)\\|(¥[\\d,.]+\\|\\d+笔\\|)")
                .matcher(rows(rowsOf(screen, R.id.lv_customer_receivable_arrears_report)));
        assertTrue(row.find());
        return row;
    }
}
