package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import ue.ykx.MainBossActivity;
import ue.ykx.R;

/** Rankings from the boss's report tab and the details each row opens. */
public class RankingTest extends ReportTestBase {

    private RankingActivity ranking(int row) throws Exception {
        MainBossActivity main = bossReports();
        click(main, row);
        RankingActivity ranking = follow(main, RankingActivity.class);
        rowsOf(ranking, R.id.lv_report_rank);
        return ranking;
    }

    @Test
    public void saleRankShowsGoodsAndOpensTheirSales() throws Exception {
        RankingActivity ranking = ranking(R.id.tr_sell_rank);
        assertShows(rows(list(ranking, R.id.lv_report_rank)), "[矿泉水550ml|10箱|5|480.00|45.00%|", "[苏打饼干|3箱|3|306.00|38.82%|");
        assertEquals("786.00", text(ranking, R.id.txt_all_sale_amout));
        assertEquals("334.80", text(ranking, R.id.txt_all_money));

        clickRow(list(ranking, R.id.lv_report_rank), 0);
        RankingDetailsActivity details = follow(ranking, RankingDetailsActivity.class);
        assertShows(rows(rowsOf(details, R.id.lv_ranking_details)),
                "[好又多便利店|2024-05-01|XS20240501001|李业务|6箱|288.00|]", "|赠：1箱|0.00|]");
        assertEquals("2", text(details, R.id.txt_entry_num));
        assertEquals("288.00", text(details, R.id.txt_total_money));
    }

    @Test
    public void keywordWithoutMatchEmptiesTheRanking() throws Exception {
        RankingActivity ranking = ranking(R.id.tr_sell_rank);
        type(ranking, R.id.et_find, "饼干");
        waitUntil(() -> list(ranking, R.id.lv_report_rank).getAdapter().getCount() == 1);
        assertTrue(rows(list(ranking, R.id.lv_report_rank)).startsWith("[苏打饼干|"));

        type(ranking, R.id.et_find, "牛奶");
        waitUntil(() -> list(ranking, R.id.lv_report_rank).getAdapter().getCount() == 0);
        assertEquals(app.getString(R.string.no_data), toast());
    }

    @Test
    public void brandRankOpensTheBrandsOrders() throws Exception {
        RankingActivity ranking = ranking(R.id.tr_brand_ranking);
        assertShows(rows(list(ranking, R.id.lv_report_rank)), "[清泉|10整6散|480.00|216.00|5|480.00/1,000.00|48.00%|", "[脆香|3整|");
        assertEquals("786.00", text(ranking, R.id.txt_all_sale_amout));

        clickRow(list(ranking, R.id.lv_report_rank), 0);
        RankingDetailsActivity details = follow(ranking, RankingDetailsActivity.class);
        assertShows(rows(rowsOf(details, R.id.lv_ranking_details)), "矿泉水550ml", "XS20240501001");
    }

    @Test
    public void customerRankOpensReceiptsAndAReceipt() throws Exception {
        RankingActivity ranking = ranking(R.id.tr_customer_rank);
        ListView list = list(ranking, R.id.lv_report_rank);
        View row = list.getAdapter().getView(0, null, list);
        // a customer row opens its receipts from the receipts cell
        assertShows(texts(row), "好又多便利店", "400.00", "52.00%");
        row.findViewById(R.id.tr_receipts).performClick();

        RankingDetailsActivity receipts = follow(ranking, RankingDetailsActivity.class);
        assertShows(rows(rowsOf(receipts, R.id.lv_ranking_details)), "SK20240503001", "|现金|400.00|");
        assertEquals("400.00", text(receipts, R.id.txt_total_money));

        clickRow(list(receipts, R.id.lv_ranking_details), 0);
        CustomerReceiptDetailActivity receipt = follow(receipts, CustomerReceiptDetailActivity.class);
        waitUntil(() -> text(receipt, R.id.txt_receipts).length() > 0);
        assertEquals("好又多便利店", text(receipt, R.id.txt_customer_name));
        assertEquals("520.00", text(receipt, R.id.txt_receivable));
        assertEquals("400.00", text(receipt, R.id.txt_receipts));
        assertEquals("月中收款", text(receipt, R.id.txt_remarks));
    }

    @Test
    public void salesmanRankOpensTheSalesmansCustomers() throws Exception {
        RankingActivity ranking = ranking(R.id.tr_counterman_rank);
        assertShows(rows(list(ranking, R.id.lv_report_rank)), "李业务", "400.00", "786.00/2,000.00", "39.30%");
        assertEquals("400.00", text(ranking, R.id.txt_all_money));

        clickRow(list(ranking, R.id.lv_report_rank), 0);
        Intent next = next(ranking);
        assertEquals(R.string.customer_rank, next.getIntExtra("rank_type", 0));
        assertEquals("u0000000000000000000000000000002", next.getStringExtra("saleman_id"));
        RankingActivity customers = start(RankingActivity.class, next);
        assertShows(rows(rowsOf(customers, R.id.lv_report_rank)), "好又多便利店");
    }
}
