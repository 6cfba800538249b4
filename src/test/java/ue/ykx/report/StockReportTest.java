/*
 * Checks the in/out stock collect after one truck sale. The collect row gives the goods' start,
 * remaining, in and out quantities. Clicking the row passes the goods id to the detail screen. The
 * detail screen lists the order's movement and refuses a start date after the end.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ue.ykx.MainBossActivity;
import ue.ykx.R;

/** Goods in and out of stock, summed per goods, and the movements of a goods. */
public class StockReportTest extends ReportTestBase {

    @Test
    public void inOutStockOfAGoodsAndAStartAfterTheEnd() throws Exception {
        // 2 cases of the 20 in stock go out with the salesman's truck sale (a line of 2 箱)
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossReports();
        click(main, R.id.tr_in_out_stock_collect);
        InOutStockTotalCollectReportActivity total = follow(main, InOutStockTotalCollectReportActivity.class);
        ListView list = rowsOf(total, R.id.lv_this_car_invoicing);
        // Columns: 20 cases at the start, 18 left, none in and 2 out.
        assertShows(rows(list), "[矿泉水550ml|G001|20箱|18箱|0箱|2箱|]");

        clickRow(list, 0);
        Intent next = next(total);
        assertEquals(MoneyReportTest.WATER, next.getStringExtra("goods_id"));
        InOutStockTotalCollectDetailActivity detail = start(InOutStockTotalCollectDetailActivity.class, next);
        // The order's movement: nothing in, 2 out, 18 left after it.
        assertShows(rows(rowsOf(detail, R.id.lv_in_out_stock_total_collect_detail)), "|【订单】|0箱|2箱|18箱|]");
        assertEquals("矿泉水550ml", text(detail, R.id.txt_goods_name));

        click(detail, R.id.txt_start_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is the first month, and the start moves into
        // next year, past the end date.
        picker.getDatePicker().updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the pick's handlers run and post the toast before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.screening_sdate_gt_edate_info), toast());
    }
}
