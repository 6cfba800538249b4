/*
 * Checks two rules of the report screens: a sale rank loaded while the stub server is stopped
 * shows txt_error over an empty list, and btn_again_load after a restart loads again, ending in
 * the no_data toast. A salesman opening the sale rank from ReportFormsActivity sees goods and
 * sales but neither the row's profit layout nor the profit total.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import stubserver.StubServer;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.me.ReportFormsActivity;

/** What the report screens rest on: a failed load offers a retry, profit is the boss's. */
public class ReportRulesTest extends ReportTestBase {

    @Test
    public void aFailedLoadShowsTheErrorAndTheRetryLoadsAgain() throws Exception {
        MainBossActivity main = bossReports();
        // Stopped before the tap so the very first load fails.
        StubServer.stop();
        click(main, R.id.tr_sell_rank);
        RankingActivity ranking = follow(main, RankingActivity.class);
        waitUntil(() -> ranking.findViewById(R.id.txt_error) != null && ranking.findViewById(R.id.txt_error).isShown());
        assertEquals(0, list(ranking, R.id.lv_report_rank).getAdapter().getCount());

        // The server answers again (started afresh from its data: no sales this month).
        StubServer.start();
        click(ranking, R.id.btn_again_load);
        waitUntil(() -> app.getString(R.string.no_data).equals(toast()));
    }

    @Test
    public void aSalesmanSeesSalesButNoProfitUnlessTheSettingAllows() throws Exception {
        // The order helper logs the salesman in, so the ReportFormsActivity below opens as the
        // salesman.
        order("矿泉水550ml", 2, false);
        ReportFormsActivity forms = start(ReportFormsActivity.class);
        click(forms, R.id.tr_sell_rank);
        RankingActivity ranking = follow(forms, RankingActivity.class);
        waitUntil(() -> text(ranking, R.id.txt_all_sale_amout).equals("86.40"));
        View row = rowsOf(ranking, R.id.lv_report_rank).getAdapter().getView(0, null, list(ranking, R.id.lv_report_rank));
        assertShows(texts(row), "矿泉水550ml", "86.40");
        assertEquals(View.GONE, row.findViewById(R.id.layout_profit).getVisibility());
        assertTrue(ranking.findViewById(R.id.txt_all_money).getVisibility() != View.VISIBLE);
    }
}
