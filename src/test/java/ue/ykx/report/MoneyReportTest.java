package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;

import ue.ykx.MainBossActivity;
import ue.ykx.R;

/** The money reports: receipts, receivables, overdue accounts and fees. */
public class MoneyReportTest extends ReportTestBase {

    /** Opens the group, waits for its day rows and taps the day row at that child position. */
    private static void openDay(ExpandableListView list, int child) {
        list.performItemClick(list.getExpandableListAdapter().getGroupView(0, false, null, list), 0, 0);
        waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) > child);
        list.expandGroup(0);
        settle();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
    }

    @Test
    public void todaysReceiptsOpenTheSalesmansReceiptsAndPreReceipts() throws Exception {
        MainBossActivity main = bossHome();
        click(main, R.id.layout_today_rec);
        ReceiptReportActivity report = follow(main, ReceiptReportActivity.class);
        ListView list = rowsOf(report, R.id.lv_receipt_report);
        // profit 10000 of 40000 received: 25%
        assertShows(rows(list), "李业务", "4.00", "25.00%", "1.00");
        assertShows(texts(report), "4.0000万");

        // the last seven days: the receipts screen gets no single day
        click(report, R.id.tv_tag2);
        settle();
        clickRow(list, 0);
        Intent next = next(report);
        assertEquals(73, next.getIntExtra("screen", 0));
        assertEquals("u0000000000000000000000000000002", next.getStringExtra("saleman_id"));
        DayReceiptActivity receipts = start(DayReceiptActivity.class, next);
        assertShows(rows(rowsOf(receipts, R.id.lv_day_receipt)), "好又多便利店", "SK20240603001", "400", "李业务", "已完成");
        assertEquals("1", text(receipts, R.id.txt_entry_num));
        assertEquals("400.00", text(receipts, R.id.txt_all_receipt));

        click(report, R.id.tr_tag2);
        waitUntil(() -> rows(list).contains("0.50"));
        assertShows(texts(report), "0.5000万");
    }

    @Test
    public void receiptCollectMonthOpensTheDaysReceipts() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_receipt_collect);
        ReceiptCollectReportActivity collect = follow(main, ReceiptCollectReportActivity.class);
        ExpandableListView months = list(collect, R.id.lv_receipt_collect);
        waitUntil(() -> months.getExpandableListAdapter().getGroupCount() == 1);
        assertShows(groups(months), "2024", "400.00");

        openDay(months, 0);
        assertShows(groups(months), "|03|", "520", "400");
        Intent next = next(collect);
        assertEquals("2024-06-03", next.getStringExtra("receipt_total_day"));
        DayReceiptActivity receipts = start(DayReceiptActivity.class, next);
        assertShows(rows(rowsOf(receipts, R.id.lv_day_receipt)), "SK20240603001");
    }

    @Test
    public void receivableCollectMonthOpensTheDaysOrders() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_receivable_collect);
        ReceivableCollectReportActivity collect = follow(main, ReceivableCollectReportActivity.class);
        ExpandableListView months = list(collect, R.id.lv_receivable_collect);
        waitUntil(() -> months.getExpandableListAdapter().getGroupCount() == 1);
        assertShows(groups(months), "2024", "786");

        openDay(months, 0);
        Intent next = next(collect);
        assertEquals("receivable_key", next.getStringExtra("tag"));
        assertEquals("2024-06-03", next.getStringExtra("order_create_date"));
        DaySaleActivity orders = start(DaySaleActivity.class, next);
        assertShows(rows(rowsOf(orders, R.id.lv_day_sale)), "XS20240603001", "480", "400");
        assertEquals(app.getString(R.string.all_receipt_colon), text(orders, R.id.tv_total_profit_or_receipt));
    }

    @Test
    public void overdueAccountsBySalesmanThenCustomerThenOrders() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_overdue_accounts);
        OverdueAccountsActivity salesmen = follow(main, OverdueAccountsActivity.class);
        ListView list = rowsOf(salesmen, R.id.lv_orverdue_accounts);
        assertShows(rows(list), "[1|李业务|¥300.00|¥386.00|2笔|]");
        assertShows(texts(salesmen), "¥3.0000万");

        clickRow(list, 0);
        Intent next = next(salesmen);
        assertEquals("customer", next.getStringExtra("load_type"));
        OverdueAccountsActivity customers = start(OverdueAccountsActivity.class, next);
        ListView customerList = rowsOf(customers, R.id.lv_orverdue_accounts);
        assertShows(rows(customerList), "好又多便利店", "¥80.00", "¥120.00");

        clickRow(customerList, 0);
        DaySaleActivity orders = follow(customers, DaySaleActivity.class);
        assertShows(rows(rowsOf(orders, R.id.lv_day_sale)), "XS20240415001", "2024-05-15", "80", "19");
        assertEquals(app.getString(R.string.amount_overdue_money_colon), text(orders, R.id.tv_amount));
        assertEquals("80.00", text(orders, R.id.txt_amount));
    }

    @Test
    public void feeReportOpensTheCustomersFees() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_fee_report);
        FeeReportActivity fees = follow(main, FeeReportActivity.class);
        ListView list = rowsOf(fees, R.id.lv_fee_report);
        assertShows(rows(list), "好又多便利店", "26.00", "520.00", "5.00%");

        clickRow(list, 0);
        FeeReposrtDetailsActivity details = follow(fees, FeeReposrtDetailsActivity.class);
        assertShows(rows(rowsOf(details, R.id.lv_fee_report_details)), "陈列费", "20.00", "促销费", "6.00");
        assertShows(texts(details), "好又多便利店", "26.00", "5.00%");
    }

    @Test
    public void receivablesAndArrearsOfCustomers() {
        logIn(BOSS);
        Intent intent = new Intent(app, CustomerReceivableArrearsReportActivity.class);
        intent.putExtra("type", 49);
        CustomerReceivableArrearsReportActivity receivables = start(CustomerReceivableArrearsReportActivity.class, intent);
        assertShows(rows(rowsOf(receivables, R.id.lv_customer_receivable_arrears_report)), "[1|好又多便利店|¥120.00|¥80.00|1笔|]", "[2|永辉超市|");
        assertShows(texts(receivables), "180", "80");

        intent.putExtra("type", 50);
        CustomerReceivableArrearsReportActivity arrears = start(CustomerReceivableArrearsReportActivity.class, intent);
        ListView list = rowsOf(arrears, R.id.lv_customer_receivable_arrears_report);
        assertTrue(rows(list), !rows(list).contains("永辉超市"));
        assertShows(rows(list), "好又多便利店");
    }
}
