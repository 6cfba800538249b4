package ue.ykx.report;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import ue.core.biz.asynctask.DeliverOrderAsyncTask;
import ue.core.biz.asynctask.ReceiptAsyncTask;
import ue.core.biz.entity.Receipt;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.me.ReportFormsActivity;

/** The sales reports, opened from the boss's home and report tab (and the salesman's report list). */
public class SalesReportTest extends ReportTestBase {

    @Test
    public void todaysOrdersBySalesmanOpenTheSalesmansOrders() throws Exception {
        MainBossActivity main = bossHome();
        click(main, R.id.layout_today_sale);
        SaleReportActivity report = follow(main, SaleReportActivity.class);
        ListView list = rowsOf(report, R.id.lv_sale_report);
        assertShows(rows(list), "李业务", "5.20", "1.50", "28.85%");
        assertShows(text(report, R.id.txt_sale_total), "5.2000");
        assertEquals("4" + app.getString(R.string.pen), text(report, R.id.txt_sale_number));

        click(report, R.id.tv_right);
        waitUntil(() -> rows(list).contains("好又多便利店"));

        clickRow(list, 0);
        Intent next = next(report);
        assertEquals("billing", next.getStringExtra("tag"));
        assertEquals("c0000000000000000000000000000001", next.getStringExtra("customer_id"));
        DaySaleActivity orders = start(DaySaleActivity.class, next);
        assertShows(rows(rowsOf(orders, R.id.lv_day_sale)), "好又多便利店", "XS20240603001", "2024-06-03", "480", "216.00/45.00%");
        assertEquals("1", text(orders, R.id.txt_entry_num));
        assertEquals("480.00", text(orders, R.id.txt_amount));
    }

    @Test
    public void shipmentCollectMonthOpensItsDaysAndOrders() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_shipment_collect);
        SaleCollectActivity collect = follow(main, SaleCollectActivity.class);
        ExpandableListView months = list(collect, R.id.elv_sale_collect);
        waitUntil(() -> months.getExpandableListAdapter().getGroupCount() == 1);
        assertShows(groups(months), "2024年6月", "786");
        assertShows(text(collect, R.id.txt_all_shipment), "786");
        assertShows(text(collect, R.id.txt_all_returned), "400");

        months.performItemClick(months.getExpandableListAdapter().getGroupView(0, false, null, months), 0, 0);
        waitUntil(() -> months.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertShows(groups(months), "|清泉|480.00/1,000.00|48.00|", "|03|2|480.00|216.00/45.00%|");

        months.expandGroup(0);
        settle();
        months.performItemClick(null, months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Intent next = next(collect);
        assertEquals("shipment", next.getStringExtra("tag"));
        assertEquals("2024-06-03", next.getStringExtra("order_create_date"));
        DaySaleActivity orders = start(DaySaleActivity.class, next);
        assertShows(rows(rowsOf(orders, R.id.lv_day_sale)), "XS20240603001", "400");
    }

    @Test
    public void goodsSaleCollectOfAPickedSalesman() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_goods_sale_collect);
        pick(rowsOf(main, R.id.lv_select_customer), "李业务");
        Intent next = next(main);
        assertEquals("u0000000000000000000000000000002", next.getStringExtra("saleman_id"));
        GoodsSaleCollectActivity collect = start(GoodsSaleCollectActivity.class, next);
        assertShows(rows(rowsOf(collect, R.id.lv_goods_sale_collect_list)), "矿泉水550ml", "480.00", "12.00", "苏打饼干", "25.50");
        assertEquals("李业务", text(collect, R.id.txt_title_small));
        assertEquals("2", text(collect, R.id.txt_quantity_commodity_sale));
        assertShows(text(collect, R.id.txt_total_sale_purity_money), "786");
    }

    @Test
    public void categoryStatisticsAndTheGoodsOfACategory() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_sale_category_statistics);
        SaleCategoryStatisticsActivity statistics = follow(main, SaleCategoryStatisticsActivity.class);
        assertShows(rows(rowsOf(statistics, R.id.lv_sale_category_statistics)), "饮料|01|", "饼干|02|");
        assertShows(texts(statistics), "786.00", "300");

        // A category without subcategories opens its goods, as the statistics screen does.
        Intent intent = new Intent(app, GoodsSaleDetailsReportActivity.class);
        intent.putExtra("load_type", "category_stock");
        intent.putExtra("category_code", "01");
        intent.putExtra("category_name", "饮料");
        GoodsSaleDetailsReportActivity goods = start(GoodsSaleDetailsReportActivity.class, intent);
        ListView list = rowsOf(goods, R.id.lv_goods_sale_details);
        assertEquals(1, list.getAdapter().getCount());
        assertShows(rows(list), "矿泉水550ml", "480");
        clickRow(list, 0);
        Intent details = next(goods);
        assertEquals("g0000000000000000000000000000001", details.getStringExtra("id"));
        assertEquals(R.string.sale_details, details.getIntExtra("rank_type", 0));
    }

    @Test
    public void saleDetailsOfAnOrder() {
        SaleTotalOrderVo order = new SaleTotalOrderVo();
        order.setId("o0000000000000000000000000000101");
        order.setCode("XS20240603001");
        order.setCustomerName("好又多便利店");
        logIn(BOSS);
        Intent intent = new Intent(app, SaleDetailsActivity.class);
        intent.putExtra("sale_total_order", order);
        SaleDetailsActivity details = start(SaleDetailsActivity.class, intent);
        waitUntil(() -> text(details, R.id.txt_entry_num).equals("1"));
        assertEquals("XS20240603001", text(details, R.id.txt_no));
        assertEquals("送到后门", text(details, R.id.txt_remarks));
        assertShows(rows(list(details, R.id.lv_sale_details)), "矿泉水550ml", "480");
    }

    @Test
    public void salesJournalDailyOpensTheBillingList() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_sales_journal);
        SalesJournalActivity journal = follow(main, SalesJournalActivity.class);
        waitUntil(() -> text(journal, R.id.txt_billing).contains("786"));
        assertShows(text(journal, R.id.txt_have_outbound), "480");

        click(journal, R.id.txt_billing);
        ListView billing = rowsOf(journal, R.id.lv_sales_journal);
        assertShows(rows(billing), "好又多便利店", "C001", "XS20240603001", "2024-06-03", "480", "李业务");
    }

    @Test
    public void stockPinRatioAndProportion() throws Exception {
        MainBossActivity main = bossReports();
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 240, 2, null);
        click(main, R.id.tr_inentory_analysis);
        QtyReportActivity qty = follow(main, QtyReportActivity.class);
        ListView list = rowsOf(qty, R.id.lv_list);
        // 480 sold of 528 in stock: 90.91%; 100 / 90.91% x 30 days (no setting) = 33 days of stock
        waitUntil(() -> rows(list).contains("[矿泉水550ml|¥0.05|90.91%|33|]"));

        click(qty, R.id.tr_tag2);
        // 528 of the 1,872 all stock is worth
        waitUntil(() -> rows(list).contains("28.21%"));
        assertShows(rows(list), "矿泉水550ml|20箱|¥0.05|28.21%");
    }

    @Test
    public void fundsWithCashAndDepositSubtotals() throws Exception {
        MainBossActivity main = bossHome();
        Map<String, String> bank = new HashMap<>();
        bank.put("account", "a0000000000000000000000000000002");
        run(new ReceiptAsyncTask(app, true, MoneyReportTest.SHOP, null, null, null, null, BigDecimal.valueOf(300),
                BigDecimal.valueOf(300), null, null, null, new Date(), "转账", Receipt.PayMode.transfer, bank, null, null));
        click(main, R.id.layout_out_of_now_sum_of_money);
        SumOfMoneyReportActivity funds = follow(main, SumOfMoneyReportActivity.class);
        click(funds, R.id.tv_today);
        ExpandableListView accounts = list(funds, R.id.lv_list);
        // the bank account took 300 today on its 5,060 (opening 5,000 and a factory fee of 60)
        waitUntil(() -> groups(accounts).contains("[建设银行|300.00|0.00|5,360.00|]"));
        assertShows(groups(accounts), "[现金|", "[现金小计|", "[存款小计|300.00|0.00|6,160.00|]");

        accounts.performItemClick(null, 2, 0);
        waitUntil(() -> accounts.getExpandableListAdapter().getChildrenCount(2) > 0);
        assertShows(groups(accounts), "5,060.00", "5,360.00");

        click(funds, R.id.tv_yesterday);
        waitUntil(() -> groups(accounts).contains("[建设银行|0.00|0.00|5,060.00|]"));
    }

    @Test
    public void returnsOfTheMonthAndAReversedRange() throws Exception {
        MainBossActivity main = bossHome();
        click(main, R.id.layout_returned);
        ReturnedReportActivity returns = follow(main, ReturnedReportActivity.class);
        assertShows(rows(rowsOf(returns, R.id.lv_returned_report)), "好又多便利店", "26", "5.00%");
        assertShows(texts(returns), "3.31%", "786");

        confirmStartAfterEnd(returns);
        assertEquals(app.getString(R.string.screening_stime_gt_etime_info), toast());
    }

    @Test
    public void billingRateOfEachSalesman() throws Exception {
        MainBossActivity main = bossHome();
        click(main, R.id.layout_billing_pr);
        BillingRateActivity rate = follow(main, BillingRateActivity.class);
        assertShows(rows(rowsOf(rate, R.id.lv_billing_rate)), "李业务", "786", "|6|", "|8|");
        assertShows(texts(rate), "786.00（开单金额/目标）");
    }

    @Test
    public void businessReportComputesProfitsAndRefusesAReversedRange() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_business_report);
        BusinessReportActivity business = follow(main, BusinessReportActivity.class);
        // net sales 1000 - 50 - 30 = 920, gross profit 920 - 600 = 320, margin 34.78%
        waitUntil(() -> texts(business).contains("34.78%"));
        assertShows(texts(business), "320");

        confirmStartAfterEnd(business);
        assertEquals(app.getString(R.string.screening_stime_gt_etime_info), toast());
    }

    @Test
    public void truckStockOfTheSalesman() throws Exception {
        logIn(SALESMAN);
        run(new DeliverOrderAsyncTask(app, order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 48, 2, null)));
        ReportFormsActivity forms = start(ReportFormsActivity.class);
        click(forms, R.id.layout_this_car_invoicing);
        ThisCarInvoicingActivity truck = follow(forms, ThisCarInvoicingActivity.class);
        // the salesman's warehouse: 20 cases, 2 out with the order he shipped
        assertShows(rows(rowsOf(truck, R.id.lv_this_car_invoicing)), "矿泉水550ml", "G001", "18箱", "0箱", "2箱");
    }
}
