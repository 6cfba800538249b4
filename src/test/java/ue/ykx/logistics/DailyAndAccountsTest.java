package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.ykx.R;
import ue.ykx.logistics_application.view.LogisticalAccountForListActivity;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;

public class DailyAndAccountsTest extends LogisticsTestBase {

    @Test
    public void shipperReadsDeliveryDaily() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        // The shipper's functions, not the warehouse keeper's.
        assertTrue(functions(main), functions(main).startsWith("订单收款|订单退货|员工缴款|配送费用|配送提成|巡店拍照|配送日报|")
                && !functions(main).contains("车辆调度"));
        function(main, "配送日报");
        LogisticalDailyActivity daily = follow(main, LogisticalDailyActivity.class);
        waitUntil(() -> "3笔".equals(text(daily, R.id.txt_today_shipped_num)));
        assertEquals("1笔", text(daily, R.id.txt_pr));
        assertEquals("1/3", text(daily, R.id.txt_discount_money));

        // A range that starts after it ends is refused.
        click(daily, R.id.iv_time_select);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) range.findViewById(R.id.txt_start_time)).setText("2024-06-02 00:00");
        ((TextView) range.findViewById(R.id.txt_end_time)).setText("2024-06-01 23:59");
        range.findViewById(R.id.tv_ok).performClick();
        assertEquals(daily.getString(R.string.screening_stime_gt_etime_info), toast());
        assertTrue(range.isShowing());
    }

    @Test
    public void shipperCancelsUnconfirmedHandOver() throws Exception {
        logIn(SHIPPER);
        LogisticalAccountForListActivity accounts = start(LogisticalAccountForListActivity.class);
        ListView handOvers = list(accounts, R.id.lv_account_for_list);
        waitUntil(() -> rows(handOvers) == 1);
        assertTrue(row(handOvers, 0), row(handOvers, 0).contains("赵配送") && row(handOvers, 0).contains("96.00"));

        // No new hand-over while one waits for confirmation.
        click(accounts, R.id.iv_add);
        assertEquals("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。", toast());

        swipe(handOvers, 0, "取消");
        waitUntil(() -> "撤销成功".equals(toast()));
        // Undone, it is no longer listed (赵配送 handed over nothing before it).
        waitUntil(() -> rows(handOvers) == 0);
    }
}
