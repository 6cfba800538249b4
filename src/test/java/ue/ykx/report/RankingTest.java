/*
 * Drives the boss's rankings end to end: each test has the salesman bill 2 boxes of 矿泉水550ml to
 * 好又多便利店, opens a ranking from the boss's report tab and reads its rows as "|"-joined texts.
 * Tapping a row is checked to start a details screen or, for the salesman rank, a customer rank
 * scoped by the intent's saleman_id, which the test then starts itself. Filters and keyword search
 * go through the screen's own views, and results are awaited because the lists load
 * asynchronously.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import ue.ykx.MainBossActivity;
import ue.ykx.R;

/** Rankings from the boss's report tab and the details each row opens, of an order the test places. */
public class RankingTest extends ReportTestBase {

    /**
     * Logs the boss in afresh, taps the report-tab row with that view id (not a list position),
     * follows the started RankingActivity and waits until its list has rows beyond headers and
     * footers, so callers can read rows at once.
     */
    private RankingActivity ranking(int row) throws Exception {
        MainBossActivity main = bossReports();
        click(main, row);
        RankingActivity ranking = follow(main, RankingActivity.class);
        rowsOf(ranking, R.id.lv_report_rank);
        return ranking;
    }

    @Test
    public void saleRankShowsTheOrderedGoodsAndOpensItsSales() throws Exception {
        // The order's code is kept because the details row must show it.
        String code = order("矿泉水550ml", 2, false);
        RankingActivity ranking = ranking(R.id.tr_sell_rank);
        // 2 boxes at 43.20; profit 86.40 - 48 bottles x 1.10 cost
        assertShows(rows(list(ranking, R.id.lv_report_rank)), "[矿泉水550ml|2箱|1|86.40|38.89%|");
        assertEquals("86.40", text(ranking, R.id.txt_all_sale_amout));
        // The profit total is 86.40 less 52.80 of cost, 33.60; as a share of 86.40 it gives the
        // row's 38.89%.
        assertEquals("33.60", text(ranking, R.id.txt_all_money));

        clickRow(list(ranking, R.id.lv_report_rank), 0);
        RankingDetailsActivity details = follow(ranking, RankingDetailsActivity.class);
        // The closing "|]" pins this as the row's whole text, ending at the amount.
        assertShows(rows(rowsOf(details, R.id.lv_ranking_details)), "[好又多便利店|" + today() + "|" + code + "|李业务|2箱|86.40|]");
        assertEquals("1", text(details, R.id.txt_entry_num));
        assertEquals("86.40", text(details, R.id.txt_total_money));
    }

    /** The sale rank's date filter confirmed from today to today keeps today's order. */
    @Test
    public void saleRankFilteredToTodayKeepsTodaysOrder() throws Exception {
        order("矿泉水550ml", 2, false);
        RankingActivity ranking = ranking(R.id.tr_sell_rank);
        click(ranking, R.id.ob_screen);
        ListView filter = list(ranking, R.id.lv_screen);
        // Two rows are needed: tapping the date row at 0 opens the range row at 1, whose tv_ok
        // confirms today to today.
        waitUntil(() -> filter.getAdapter() != null && filter.getAdapter().getCount() > 1);
        clickRow(filter, 0);
        // The range row opens below the date row, both ends on today.
        filter.getAdapter().getView(1, null, filter).findViewById(R.id.tv_ok).performClick();
        // tv_finish applies the filter and reloads, so the wait proves today's order survives the
        // range.
        click(ranking, R.id.tv_finish);
        waitUntil(() -> rows(list(ranking, R.id.lv_report_rank)).startsWith("[矿泉水550ml|2箱|"));
    }

    @Test
    public void keywordWithoutMatchEmptiesTheRanking() throws Exception {
        order("矿泉水550ml", 2, false);
        RankingActivity ranking = ranking(R.id.tr_sell_rank);
        type(ranking, R.id.et_find, "牛奶");
        // A keyword no goods has empties the adapter, and the screen also toasts no_data.
        waitUntil(() -> list(ranking, R.id.lv_report_rank).getAdapter().getCount() == 0);
        assertEquals(app.getString(R.string.no_data), toast());

        // A prefix of the goods name brings back exactly the one row.
        type(ranking, R.id.et_find, "矿泉");
        waitUntil(() -> list(ranking, R.id.lv_report_rank).getAdapter().getCount() == 1);
        assertTrue(rows(list(ranking, R.id.lv_report_rank)).startsWith("[矿泉水550ml|"));
    }

    @Test
    public void brandRankAgainstTheBrandsTargetOpensItsOrders() throws Exception {
        String code = order("矿泉水550ml", 2, false);
        RankingActivity ranking = ranking(R.id.tr_brand_ranking);
        // 86.40 against the brand's target of 1,000.00 gives 8.64%; 33.60 is the same profit as in
        // the sale rank.
        assertShows(rows(list(ranking, R.id.lv_report_rank)), "[清泉|2整|86.40|33.60|1|86.40/1,000.00|8.64%|");
        assertEquals("86.40", text(ranking, R.id.txt_all_sale_amout));

        clickRow(list(ranking, R.id.lv_report_rank), 0);
        RankingDetailsActivity details = follow(ranking, RankingDetailsActivity.class);
        assertShows(rows(rowsOf(details, R.id.lv_ranking_details)), "矿泉水550ml", code);
    }

    @Test
    public void customerRankAgainstTheCustomersTarget() throws Exception {
        order("矿泉水550ml", 2, false);
        RankingActivity ranking = ranking(R.id.tr_customer_rank);
        ListView list = list(ranking, R.id.lv_report_rank);
        // The row view is built from the adapter so that its tr_receipts part, not the row, can be
        // tapped.
        View row = list.getAdapter().getView(0, null, list);
        // 86.40 of the customer's monthly target of 500
        assertShows(texts(row), "好又多便利店", "86.40", "17.28%");
        row.findViewById(R.id.tr_receipts).performClick();
        RankingDetailsActivity receipts = follow(ranking, RankingDetailsActivity.class);
        settle();
        // No receipt is taken in this test, so the receipts details stay empty once settled.
        assertEquals(0, list(receipts, R.id.lv_ranking_details).getAdapter().getCount());
    }

    @Test
    public void salesmanRankOpensTheSalesmansCustomersAndNoOthers() throws Exception {
        order("矿泉水550ml", 2, false);
        RankingActivity ranking = ranking(R.id.tr_counterman_rank);
        // 86.40 of the salesman's monthly target of 2,000
        assertShows(rows(list(ranking, R.id.lv_report_rank)), "李业务", "86.40/2,000.00", "4.32%");

        clickRow(list(ranking, R.id.lv_report_rank), 0);
        Intent next = next(ranking);
        assertEquals(R.string.customer_rank, next.getIntExtra("rank_type", 0));
        assertEquals("u0000000000000000000000000000002", next.getStringExtra("saleman_id"));
        RankingActivity customers = start(RankingActivity.class, next);
        assertShows(rows(rowsOf(customers, R.id.lv_report_rank)), "好又多便利店");

        // Another salesman's id brings no rows, only the no_data toast.
        next.putExtra("saleman_id", "u0000000000000000000000000000005");
        RankingActivity others = start(RankingActivity.class, next);
        waitUntil(() -> app.getString(R.string.no_data).equals(toast()));
        assertEquals(0, list(others, R.id.lv_report_rank).getAdapter().getCount());
    }
}
