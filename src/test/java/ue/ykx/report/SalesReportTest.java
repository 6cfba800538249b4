/*
 * Drives the sales report screens end to end under Robolectric. Most tests first create data
 * through the app's own order, pre-receipt or receipt tasks. Each then opens a report from the
 * boss's home, the boss's report tab or ReportFormsActivity, and checks the rows and totals the
 * screen renders. Moving between screens is done by reading the intent a screen started, checking
 * its extras, and starting the target activity with that intent. The expected figures combine the
 * seeded data with the order placed in the test, so they depend on that data and on today's date.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ue.core.biz.asynctask.ReceiptAsyncTask;
import ue.core.biz.asynctask.SavePreReceiptAsyncTask;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.entity.Receipt;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.me.ReportFormsActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.order.OrderTestBase;
import ue.ykx.view.OrderButton;

/** The sales reports, opened from the boss's home and report tab (and the salesman's report list). */
public class SalesReportTest extends ReportTestBase {

    /**
     * Today's order shows in the report by salesman, and by customer it leads on to the customer's
     * day list and the order's details; switching to the tv_tag1 period then drops it.
     */
    @Test
    public void todaysOrderBySalesmanAndCustomerButNotYesterday() throws Exception {
        // order() returns the new order's code, which identifies its row in the customer's day
        // list below.
        String code = order("矿泉水550ml", 2, false);
        MainBossActivity main = bossHome();
        click(main, R.id.layout_today_sale);
        SaleReportActivity report = follow(main, SaleReportActivity.class);
        ListView list = rowsOf(report, R.id.lv_sale_report);
        // 2 boxes at 43.20, in ten thousands; profit 86.40 - 48 bottles x 1.10 cost
        assertShows(rows(list), "[0.01|李业务|0.00|38.89%|]");
        // 86.40 over 10,000 is 0.00864, which the total shows as 0.0086万 and the salesman row
        // rounds to 0.01.
        assertEquals("0.0086万", text(report, R.id.txt_sale_total));
        assertEquals("1" + app.getString(R.string.pen), text(report, R.id.txt_sale_number));

        // tv_right switches to rows by customer, which load asynchronously, hence the wait on the
        // customer's name.
        click(report, R.id.tv_right);
        waitUntil(() -> rows(list).contains("好又多便利店"));
        clickRow(list, 0);
        // next() reads the intent the report started; the test checks its customer id and then
        // starts the day list with it.
        Intent next = next(report);
        assertEquals("c0000000000000000000000000000001", next.getStringExtra("customer_id"));
        DaySaleActivity orders = start(DaySaleActivity.class, next);
        assertShows(rows(rowsOf(orders, R.id.lv_day_sale)), code, today(), "86.40");
        // The order's own 毛利 on its details screen agrees with the report's.
        clickRow(rowsOf(orders, R.id.lv_day_sale), 0);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, next(orders));
        // 86.40 - 52.80 cost = 33.60 margin, and 33.60 / 86.40 = 38.89%, the same rate as the
        // report row.
        waitUntil(() -> "33.60".equals(text(details, R.id.txt_gross_margin)));
        assertEquals("38.89%", text(details, R.id.txt_gross_profit_rate));

        // Back on the report, tv_tag1 reloads for another period; once the customer row is gone
        // the order count reads 0.
        click(report, R.id.tv_tag1);
        waitUntil(() -> !rows(list).contains("好又多便利店"));
        assertEquals("0" + app.getString(R.string.pen), text(report, R.id.txt_sale_number));
    }

    /**
     * 今日订单 → 按客户 → 永辉超市: an order paid at billing wholly from the customer's pre-receipt
     * (162.00: 2 cases of water and 1 of biscuits) reads as received once, 162.00, not 324.00.
     */
    @Test
    public void orderPaidFromPreReceiptIsReceivedOnce() throws Exception {
        // Places the order through the salesman's own screens for the customer, with two goods and
        // their quantities, and returns its code.
        String code = OrderTestBase.placeOrder(start(MainActivity.class, logIn(SALESMAN)), "永辉超市", false, true,
                new String[] {"矿泉水550ml", "苏打饼干"}, new int[] {2, 1});
        MainBossActivity main = bossHome();
        click(main, R.id.layout_today_sale);
        SaleReportActivity report = follow(main, SaleReportActivity.class);
        ListView list = rowsOf(report, R.id.lv_sale_report);
        click(report, R.id.tv_right);
        waitUntil(() -> rows(list).contains("永辉超市"));
        clickRow(list, 0);
        DaySaleActivity orders = start(DaySaleActivity.class, next(report));
        assertShows(rows(rowsOf(orders, R.id.lv_day_sale)), code, "162.00|162.00");
    }

    /** 今日订单 counts the order billed today that waits for approval, as the home's figure does. */
    @Test
    public void todaysOrderAwaitingApprovalShowsInTheOrderReport() throws Exception {
        MainBossActivity main = bossHome();
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 2, null);
        click(main, R.id.layout_today_sale);
        SaleReportActivity report = follow(main, SaleReportActivity.class);
        // The report loads after it opens, so the count is awaited; 1 means the order still
        // waiting for approval is counted.
        waitUntil(() -> ("1" + app.getString(R.string.pen)).equals(text(report, R.id.txt_sale_number)));
        assertShows(rows(list(report, R.id.lv_sale_report)), "王老板");
        // The order's 48 in units of ten thousand reads 0.0048万.
        assertEquals("0.0048万", text(report, R.id.txt_sale_total));
    }

    /**
     * The salesman's shipment collect groups by month, then by brand and day. The billing collect
     * adds approved orders not yet shipped. Another salesman's collect is empty.
     */
    @Test
    public void orderInTheShipmentAndBillingCollectsOfItsSalesmanOnly() throws Exception {
        String code = order("矿泉水550ml", 2, false);
        ReportFormsActivity forms = start(ReportFormsActivity.class);
        click(forms, R.id.layout_shipment_collect);
        SaleCollectActivity collect = follow(forms, SaleCollectActivity.class);
        ExpandableListView months = list(collect, R.id.elv_sale_collect);
        // the newest month first (the data's order was shipped in May 2024)
        waitUntil(() -> months.getExpandableListAdapter().getGroupCount() == 2);
        // The current month's group is labelled in the yyyy年M月 form, so the expected header is
        // built from the current date.
        String month = new SimpleDateFormat("yyyy年M月").format(new Date());
        assertShows(groups(months), "[" + month + "|86.40|");

        // Clicking the group view at position 0 makes the screen load that month's children: one
        // brand row and one day row.
        months.performItemClick(months.getExpandableListAdapter().getGroupView(0, false, null, months), 0, 0);
        waitUntil(() -> months.getExpandableListAdapter().getChildrenCount(0) == 2);
        // the brand against its monthly target of 1,000; the day with its order and profit
        String day = today().substring(8);
        // 86.40 of the 1,000.00 target is 8.64%.
        assertShows(groups(months), "|清泉|86.40/1,000.00|8.64|", "|" + day + "|1|86.40|");
        // A child's flat position can only be found once its group is expanded, so the group is
        // expanded and the looper settled before the click.
        months.expandGroup(0);
        settle();
        // Packed position (group 0, child 1) is the day row, and its click opens that day's
        // orders.
        months.performItemClick(null, months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        DaySaleActivity orders = start(DaySaleActivity.class, next(collect));
        ListView list = rowsOf(orders, R.id.lv_day_sale);
        assertShows(rows(list), code, "86.40");

        Intent intent = new Intent(app, SaleDetailsActivity.class);
        // The adapter counts header views first, so the first order sits at getHeaderViewsCount().
        // Its vo goes under sale_total_order, the extra the details screen reads.
        intent.putExtra("sale_total_order", (SaleTotalOrderVo) list.getAdapter().getItem(list.getHeaderViewsCount()));
        SaleDetailsActivity details = start(SaleDetailsActivity.class, intent);
        // One entry, for the order's single goods.
        waitUntil(() -> text(details, R.id.txt_entry_num).equals("1"));
        assertShows(rows(list(details, R.id.lv_sale_details)), "矿泉水550ml", "86.40");

        // billed: also the data's orders of June 2024, approved but not shipped
        click(collect, R.id.tv_report_billing_collect);
        // The wait ends when a billed-only month group appears; the current month still shows the
        // same 86.40.
        waitUntil(() -> groups(months).contains("[2024年6月|"));
        assertShows(groups(months), "[" + month + "|86.40|");

        // another salesman's collect holds none of it
        Intent other = new Intent(app, SaleCollectActivity.class);
        // A salesman id other than the ordering one; he has no orders, so his collect should have
        // no groups.
        other.putExtra("saleman_id", "u0000000000000000000000000000005");
        other.putExtra("saleman_name", "赵经理");
        SaleCollectActivity others = start(SaleCollectActivity.class, other);
        // No row is awaited because none should appear, so settle() lets the load finish before
        // the groups are counted.
        settle();
        assertEquals(0, ((ExpandableListView) list(others, R.id.elv_sale_collect)).getExpandableListAdapter().getGroupCount());
    }

    /**
     * Lists only the goods sold by the salesman picked from the list; picking the other salesman
     * gives a no-data toast and an empty list.
     */
    @Test
    public void goodsSaleCollectOfThePickedSalesmanOnly() throws Exception {
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossReports();
        click(main, R.id.tr_goods_sale_collect);
        // pick() chooses the salesman's row, and the collect screen then starts with the intent
        // the main screen sent.
        pick(rowsOf(main, R.id.lv_select_customer), "李业务");
        GoodsSaleCollectActivity collect = start(GoodsSaleCollectActivity.class, next(main));
        assertShows(rows(rowsOf(collect, R.id.lv_goods_sale_collect_list)), "矿泉水550ml", "86.40");
        // One goods sold, and the total is the order's net sale money.
        assertEquals("1", text(collect, R.id.txt_quantity_commodity_sale));
        assertShows(text(collect, R.id.txt_total_sale_purity_money), "86.40");

        click(main, R.id.tr_goods_sale_collect);
        pick(rowsOf(main, R.id.lv_select_customer), "赵经理");
        GoodsSaleCollectActivity other = start(GoodsSaleCollectActivity.class, next(main));
        waitUntil(() -> app.getString(R.string.no_data).equals(toast()));
        assertEquals(0, list(other, R.id.lv_goods_sale_collect_list).getAdapter().getCount());
    }

    @Test
    public void categoryStatisticsAndTheGoodsOfACategory() throws Exception {
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossReports();
        click(main, R.id.tr_sale_category_statistics);
        SaleCategoryStatisticsActivity statistics = follow(main, SaleCategoryStatisticsActivity.class);
        ListView categories = rowsOf(statistics, R.id.lv_sale_category_statistics);
        // The drinks category with code 01 shows; the biscuit category, unsold in this test, does
        // not.
        assertShows(rows(categories), "饮料|01|");
        assertFalse(rows(categories).contains("饼干"));
        assertShows(texts(statistics), "86.40");

        // A category without subcategories opens its goods, as the statistics screen does.
        Intent intent = new Intent(app, GoodsSaleDetailsReportActivity.class);
        // These extras match what the statistics screen sends; category_code must equal the 01 of
        // the row above.
        intent.putExtra("load_type", "category_stock");
        intent.putExtra("category_code", "01");
        intent.putExtra("category_name", "饮料");
        GoodsSaleDetailsReportActivity goods = start(GoodsSaleDetailsReportActivity.class, intent);
        ListView list = rowsOf(goods, R.id.lv_goods_sale_details);
        // no range here: the goods of the category in all orders, the data's and the test's
        assertEquals(1, list.getAdapter().getCount());
        assertShows(rows(list), "[矿泉水550ml|");
        clickRow(list, 0);
        Intent details = next(goods);
        // The row click asks for that goods' sale details, identified by its id and the
        // sale_details rank type.
        assertEquals("g0000000000000000000000000000001", details.getStringExtra("id"));
        assertEquals(R.string.sale_details, details.getIntExtra("rank_type", 0));
    }



    /**
     * Today's journal counts the order in both billing and outbound. Tapping billing lists the
     * order with its customer, codes, money and salesman.
     */
    @Test
    public void salesJournalOfTodayOpensTheBillingList() throws Exception {
        String code = order("矿泉水550ml", 2, false);
        SalesJournalActivity journal = journal();
        waitUntil(() -> text(journal, R.id.txt_billing).contains("86.40"));
        assertShows(text(journal, R.id.txt_have_outbound), "86.40");

        // Tapping the billing figure fills lv_sales_journal with the billed orders.
        click(journal, R.id.txt_billing);
        ListView billing = rowsOf(journal, R.id.lv_sales_journal);
        assertShows(rows(billing), "好又多便利店", "C001", code, "86.40", "李业务");
    }

    /**
     * 销售日报 receives the pre-receipts taken (预收款项) and deducts the pre-receipt that orders and
     * clear receipts used (预收款抵扣); 清欠 counts a receipt before its fee and pre-receipt.
     */
    @Test
    public void salesJournalReceivesPreReceiptsTakenAndDeductsThoseUsed() throws Exception {
        // The pre-receipt below is saved under the salesman's login.
        logIn(SALESMAN);
        PreReceipt pre = new PreReceipt();
        pre.setCustomer("c0000000000000000000000000000002");
        pre.setPreReceiptMoney(BigDecimal.valueOf(88));
        pre.setPreReceiptDate(new Date());
        pre.setReceiptMode(PreReceipt.ReceiptMode.cash);
        // run() executes the save task. Its 88 in cash shows both as pre-receipt taken and as
        // official receipts, with nothing deducted yet.
        run(new SavePreReceiptAsyncTask(app, pre, null));
        SalesJournalActivity journal = journal();
        waitUntil(() -> text(journal, R.id.txt_pre_receipt).contains("88.00"));
        assertShows(text(journal, R.id.txt_pre_receipt_deduction), "0.00");
        assertShows(text(journal, R.id.txt_official_receipts), "88.00");

        // 苏打饼干 1箱 (90.00), paid at billing from 永辉超市's pre-receipts
        OrderTestBase.placeOrder(start(MainActivity.class, logIn(SALESMAN)), "永辉超市", false, true, new String[] {"苏打饼干"}, new int[] {1});
        SalesJournalActivity paid = journal();
        // Official receipts stay at 88.00 because the 90.00 paid from the pre-receipt only enters
        // the deduction.
        waitUntil(() -> text(paid, R.id.txt_the_day_of_delivery_and_collection).contains("90.00"));
        assertShows(text(paid, R.id.txt_pre_receipt_deduction), "90.00");
        assertShows(text(paid, R.id.txt_official_receipts), "88.00");

        // SK20240503001: 520.00 receivable, paid 400.00 with a 20.00 fee and 100.00 of pre-receipt
        pickDay(paid, R.id.txt_start_month, 2024, 5, 3);
        pickDay(paid, R.id.txt_end_month, 2024, 5, 3);
        // each pick shows a new daily fragment over the earlier ones
        waitUntil(() -> texts(shown(paid, R.id.txt_liquidation)).contains("520.00"));
        assertShows(texts(shown(paid, R.id.txt_report_fee_deduction)), "20.00");
        assertShows(texts(shown(paid, R.id.txt_pre_receipt_deduction)), "100.00");
        assertShows(texts(shown(paid, R.id.txt_official_receipts)), "400.00");
    }

    /**
     * Opens the sales journal from the boss's report tab and returns it once the screen has been
     * followed.
     */
    private SalesJournalActivity journal() throws Exception {
        MainBossActivity main = bossReports();
        click(main, R.id.tr_sales_journal);
        return follow(main, SalesJournalActivity.class);
    }

    /** Picks the day on the journal's date label in its picker (year, month and day wheels) and confirms. */
    private static void pickDay(Activity journal, int label, int... day) throws Exception {
        click(journal, label);
        // The label click shows the picker as the latest dialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are gathered depth-first, so the i-th value goes to the i-th wheel found; more
        // values than wheels would throw on get(i).
        wheels(picker.getWindow().getDecorView(), wheels);
        for (int i = 0; i < day.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            // NumberPicker.setValue does not notify the change listener, so the test calls the
            // listener itself with the old and new values, as a scroll would.
            wheel.setValue(day[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, day[i]);
        }
        // The positive button applies the picked day, and settle() lets the journal reload.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Collects every NumberPicker under view in depth-first order; a picker's own children are not
     * searched.
     */
    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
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

        // tr_tag2 switches to each goods' share of what all stock is worth.
        click(qty, R.id.tr_tag2);
        // 528 of the 1,872 all stock is worth
        waitUntil(() -> rows(list).contains("28.21%"));
        // 528 / 1,872 = 0.2821, shown as 28.21%.
        assertShows(rows(list), "矿泉水550ml|20箱|¥0.05|28.21%");
    }

    @Test
    public void fundsWithCashAndDepositSubtotals() throws Exception {
        MainBossActivity main = bossHome();
        Map<String, String> bank = new HashMap<>();
        bank.put("account", "a0000000000000000000000000000002");
        // A 300 transfer receipt into the account named in the map, with both money arguments set
        // to 300.
        run(new ReceiptAsyncTask(app, true, MoneyReportTest.SHOP, null, null, null, null, BigDecimal.valueOf(300),
                BigDecimal.valueOf(300), null, null, null, new Date(), "转账", Receipt.PayMode.transfer, bank, null, null));
        click(main, R.id.layout_out_of_now_sum_of_money);
        SumOfMoneyReportActivity funds = follow(main, SumOfMoneyReportActivity.class);
        // tv_today limits the funds to today's movements.
        click(funds, R.id.tv_today);
        ExpandableListView accounts = list(funds, R.id.lv_list);
        // the bank account took 300 today on its 5,060 (opening 5,000 and a factory fee of 60)
        waitUntil(() -> groups(accounts).contains("[建设银行|300.00|0.00|5,360.00|]"));
        // 6,160.00 less this account's 5,360.00 leaves 800.00 from the data's other deposits in
        // the deposit subtotal.
        assertShows(groups(accounts), "[现金|", "[现金小计|", "[存款小计|300.00|0.00|6,160.00|]");

        // Flat position 2 is a group row; clicking it loads its children, after which the opening
        // 5,060.00 and the closing 5,360.00 both appear.
        accounts.performItemClick(null, 2, 0);
        waitUntil(() -> accounts.getExpandableListAdapter().getChildrenCount(2) > 0);
        assertShows(groups(accounts), "5,060.00", "5,360.00");

        // Yesterday the account had no movement and closed at 5,060.00.
        click(funds, R.id.tv_yesterday);
        waitUntil(() -> groups(accounts).contains("[建设银行|0.00|0.00|5,060.00|]"));
    }

    /**
     * A biscuit return this month is listed by goods, then by customer against the month's sales;
     * a start after the end is refused with a toast.
     */
    @Test
    public void returnsOfTheMonthAndAReversedRange() throws Exception {
        order("矿泉水550ml", 2, false);
        order("苏打饼干", 1, true);
        MainBossActivity main = bossHome();
        click(main, R.id.layout_returned);
        ReturnedReportActivity returns = follow(main, ReturnedReportActivity.class);
        ListView list = rowsOf(returns, R.id.lv_returned_report);
        assertShows(rows(list), "[苏打饼干|90.00|0.00|");
        // by customer: 90.00 returned against 86.40 sold this month
        click(returns, R.id.tv_tag1);
        waitUntil(() -> rows(list).contains("好又多便利店"));
        // 90.00 returned / 86.40 sold = 1.0417, shown as 104.17%.
        assertShows(rows(list), "[好又多便利店|90.00|86.40|104.17%|]");
        assertShows(texts(returns), "104.17%", "86.40");

        // With the start after the end, the screen does not reload and answers with the
        // reversed-range toast.
        confirmStartAfterEnd(returns);
        assertEquals(app.getString(R.string.screening_stime_gt_etime_info), toast());
    }

    @Test
    public void returnsByGoodsNameTheirSaleMoneyAndRateColumns() throws Exception {
        MainBossActivity main = bossHome();
        click(main, R.id.layout_returned);
        ReturnedReportActivity returns = follow(main, ReturnedReportActivity.class);
        click(returns, R.id.tv_tag0);
        // The by-goods tab labels its sort buttons with sale money and return rate.
        assertEquals(app.getString(R.string.sale_money), ((OrderButton) returns.findViewById(R.id.ob_sale_money)).getText());
        assertEquals(app.getString(R.string.returned_pr), ((OrderButton) returns.findViewById(R.id.ob_returned_pr)).getText());
    }

    @Test
    public void billingRateOfEachSalesman() throws Exception {
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossHome();
        click(main, R.id.layout_billing_pr);
        BillingRateActivity rate = follow(main, BillingRateActivity.class);
        // the ordering customer counts as visited
        assertShows(rows(rowsOf(rate, R.id.lv_billing_rate)), "[李业务|86.40|1|1|]");
    }

    @Test
    public void businessReportComputesProfitsAndRefusesAReversedRange() throws Exception {
        // The business report derives its profit from the one order, and it refuses a reversed
        // range with the same toast as the returns report.
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossReports();
        click(main, R.id.tr_business_report);
        BusinessReportActivity business = follow(main, BusinessReportActivity.class);
        // net sales 86.40, gross profit 86.40 - 52.80 = 33.60, margin 38.89%
        waitUntil(() -> texts(business).contains("38.89%"));
        assertShows(texts(business), "33.60");

        confirmStartAfterEnd(business);
        assertEquals(app.getString(R.string.screening_stime_gt_etime_info), toast());
    }

    @Test
    public void truckStockOfTheSalesman() throws Exception {
        order("矿泉水550ml", 2, false);
        ReportFormsActivity forms = start(ReportFormsActivity.class);
        click(forms, R.id.layout_this_car_invoicing);
        ThisCarInvoicingActivity truck = follow(forms, ThisCarInvoicingActivity.class);
        // the salesman's warehouse: 20 cases, 2 out with his truck sale (a line of 2 箱)
        assertShows(rows(rowsOf(truck, R.id.lv_this_car_invoicing)), "[矿泉水550ml|G001|550ml*24|18箱|0箱|2箱|]");
    }
}
