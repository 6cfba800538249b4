/*
 * Checks the target reports against one or two orders placed today. It covers the monthly
 * completion per salesman and as a department tree, the same-month comparison by brand, the
 * customer completion sort, and purchase objectives after a saved purchase. Completion rates are
 * sales divided by the seeded targets, so the expected figures follow from those targets and the
 * test's own orders.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import ue.core.biz.asynctask.SavePurchaseAsyncTask;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.PurchaseDtl;
import ue.ykx.MainBossActivity;
import ue.ykx.R;

/** Targets and comparisons: monthly completion, same-period comparison and purchase objectives. */
public class TargetReportTest extends ReportTestBase {

    @Test
    public void monthlyCompletionBySalesmanAndAReversedRange() throws Exception {
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossHome();
        click(main, R.id.layout_monty_pr);
        CompleteMonthlyActivity completion = follow(main, CompleteMonthlyActivity.class);
        ListView list = rowsOf(completion, R.id.lv_month_finish_and_concurrent_comparison);
        // 86.40 of the monthly target of 2,000
        assertShows(rows(list), "[李业务|¥86.40|¥2,000.00|4.32%|]");
        assertShows(texts(completion), "4.32%");

        // A salesman row opens his sale collect, carrying his id as saleman_id.
        clickRow(list, 0);
        Intent next = next(completion);
        assertEquals("u0000000000000000000000000000002", next.getStringExtra("saleman_id"));
        assertEquals(SaleCollectActivity.class.getName(), next.getComponent().getClassName());

        confirmStartAfterEnd(completion);
        assertEquals(app.getString(R.string.screening_stime_gt_etime_info), toast());
    }

    /** By department: 销售部 with 李业务's 86.40 (his 销售一组 lies under it); unfolded, the sub-department asked for. */
    @Test
    public void completionByDepartmentUnfoldsItsSubDepartment() throws Exception {
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossHome();
        click(main, R.id.layout_monty_pr);
        CompleteMonthlyActivity completion = follow(main, CompleteMonthlyActivity.class);
        // tv_tab2 switches to the department tree, which first shows only the top department and
        // loads asynchronously.
        click(completion, R.id.tv_tab2);
        ListView tree = completion.findViewById(R.id.hierarchy_main);
        waitUntil(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1 && rows(tree).contains("销售部"));
        assertShows(rows(tree), "86.40");
        // Clicking the top row unfolds it and adds its sub-department as a second row.
        clickRow(tree, 0);
        waitUntil(() -> tree.getAdapter().getCount() == 2);
        assertShows(rows(tree), "销售部", "销售一组");
    }

    @Test
    public void sameMonthLastYearByBrand() throws Exception {
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossHome();
        click(main, R.id.layout_period_shipment);
        MonthFinishAndConcurrentComparisonReportActivity comparison = follow(main, MonthFinishAndConcurrentComparisonReportActivity.class);
        ListView list = rowsOf(comparison, R.id.lv_month_finish_and_concurrent_comparison);
        // 86.40 this month (in ten thousands), nothing in the same month last year
        assertEquals("[清泉|¥0.01|¥0.00|0.00%|]", rows(list).replace("[点击加载更多|]", ""));
    }

    /** The month's target completion (type 47) by customer: by sales amount, most first, then, tapped, least first. */
    @Test
    public void targetCompletionSortsAsItsArrowShows() throws Exception {
        logIn(BOSS);
        // Two customers with different amounts, 10.00 and 48.00 in the rows expected below, so the
        // sort order can be seen.
        order("c0000000000000000000000000000002", MoneyReportTest.WATER, 10, 1, null);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 2, null);
        Intent intent = new Intent(app, MonthFinishAndConcurrentComparisonReportActivity.class);
        // The report type is read from the intent extra rather than chosen on a screen.
        intent.putExtra("type", 47);
        MonthFinishAndConcurrentComparisonReportActivity completion = start(MonthFinishAndConcurrentComparisonReportActivity.class, intent);
        // tv_tab3 shows completion by customer, largest sales amount first, so the 48.00 customer
        // leads.
        click(completion, R.id.tv_tab3);
        ListView list = rowsOf(completion, R.id.lv_month_finish_and_concurrent_comparison);
        waitUntil(() -> rows(list).startsWith("[好又多便利店|¥48.00|"));

        // tv_tag3 flips the sort, so the 10.00 customer comes first.
        click(completion, R.id.tv_tag3);
        waitUntil(() -> rows(list).startsWith("[永辉超市|¥10.00|"));
    }

    @Test
    public void purchaseObjectiveOfABrandByMonth() throws Exception {
        MainBossActivity main = bossReports();
        Purchase purchase = new Purchase();
        purchase.setSupplier("sp000000000000000000000000000001");
        purchase.setWarehouse("w0000000000000000000000000000001");
        purchase.setPurchaseDate(new Date());
        purchase.setType(Purchase.Type.purchase);
        purchase.setIsReturn(false);
        PurchaseDtl line = new PurchaseDtl();
        line.setGoods(MoneyReportTest.WATER);
        line.setQty(BigDecimal.valueOf(2400));
        line.setMoney(BigDecimal.valueOf(3000));
        // Saves a purchase of 2,400 of the goods for 3,000 through the app's own task before the
        // report is opened.
        run(new SavePurchaseAsyncTask(app, purchase, Collections.singletonList(line)));
        click(main, R.id.tr_procurement_objectives);
        ProcurementObjectivesActivity objectives = follow(main, ProcurementObjectivesActivity.class);
        ExpandableListView brands = list(objectives, R.id.lv_procurement_objectives);
        waitUntil(() -> groups(brands).contains("清泉"));
        // 3,000 bought this year of the brand's 12 x 1,000 a month: 25%
        assertShows(groups(brands), "清泉", "25");

        // Clicking the brand group loads its 12 months as children.
        brands.performItemClick(brands.getExpandableListAdapter().getGroupView(0, false, null, brands), 0, 0);
        waitUntil(() -> brands.getExpandableListAdapter().getChildrenCount(0) == 12);
        // The month shows the 3,000 bought; 300 matches 3,000 over the month's 1,000 target as a
        // percentage.
        assertShows(groups(brands), "3,000", "300");
    }
}
