/*
 * Checks the customer, route and salesman pickers as they open from other screens: the main menu's
 * goods-sale report, the customer form's route row and the boss screen's report grid. Each test
 * types into the picker's search field, waits for the filtered row count, taps a row, and then
 * reads the Intent or form field that the choice filled. The customer test also checks that
 * backing out of the picker starts nothing.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.StaffAnalysisActivity;

/** Job 4: the customer, route and salesman pickers as other screens open them. */
public class SelectorsTest extends CustomerTestBase {

    @Test
    public void customerPickerForTheGoodsSaleReport() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_customer);
        // The customer tab is loaded with both seeded customers before the menu is opened.
        waitUntil(() -> rows(list(main, R.id.lv_customer)).size() == 2);

        // The middle menu's 商品销售汇总 asks for a customer first.
        click(main, R.id.iv_main_menu);
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_lv);
        // The entry is located by its label rather than a fixed position. The same index is reused
        // when the menu is opened a second time below.
        int item = rows(menu).indexOf("商品销售汇总");
        menu.performItemClick(null, item, item);
        settle();
        ListView picker = list(main, R.id.lv_select_customer);
        waitUntil(() -> rows(picker).size() == 2);

        ((TextView) near(picker, R.id.et_find)).setText("好又多");
        waitUntil(() -> rows(picker).size() == 1);
        tapRow(picker, 0);
        Intent report = asked(main);
        assertEquals(GoodsSaleCollectActivity.class.getName(), report.getComponent().getClassName());
        // The chosen customer's id and name travel to the report as the customer_id and
        // customer_name extras.
        assertEquals("c0000000000000000000000000000001", report.getStringExtra("customer_id"));
        assertEquals("好又多便利店", report.getStringExtra("customer_name"));

        // Closing the picker without a choice opens nothing.
        click(main, R.id.iv_main_menu);
        // The popup is looked up again, since each menu press shows its own popup window.
        menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_lv);
        menu.performItemClick(null, item, item);
        settle();
        ListView reopened = list(main, R.id.lv_select_customer);
        // Backing out must hide the picker and start nothing, so asked returns null.
        near(reopened, R.id.iv_back).performClick();
        settle();
        assertFalse(reopened.isShown());
        assertNull(asked(main));
    }

    @Test
    public void routePickerOnTheCustomerForm() throws Exception {
        logIn(SALESMAN);
        EditCustomerActivity form = start(EditCustomerActivity.class,
                new Intent(app, EditCustomerActivity.class).putExtra("type", 37));
        click(form, R.id.tr_route);
        ListView picker = list(form, R.id.lv_select_common);
        // Three rows: a leading all-routes row whose route is null, followed by the two seeded
        // routes.
        waitUntil(() -> rows(picker).size() == 3);
        // Maps a null route to the all label so the whole list can be compared in order against
        // one expected list.
        assertEquals(List.of("全部", "天河线", "越秀线"), rows(picker).stream()
                .map(row -> ((SelectRouteFragment.RouteWithFloor) row).route == null ? "全部"
                        : ((SelectRouteFragment.RouteWithFloor) row).route.getName())
                .collect(Collectors.toList()));

        // A route without sub-routes is chosen as it is.
        tapRow(picker, 2);
        waitUntil(() -> text(form, R.id.txt_route).equals("越秀线"));

        // 全部 clears the choice.
        click(form, R.id.tr_route);
        ListView again = list(form, R.id.lv_select_common);
        waitUntil(() -> rows(again).size() == 3);
        // Row 0 is the null all-routes entry. Choosing it must empty the route field rather than
        // write a label.
        tapRow(again, 0);
        assertEquals("", text(form, R.id.txt_route));
    }

    @Test
    public void salesmanPickerForStaffAnalysis() throws Exception {
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        RecyclerView reports = (RecyclerView) main.findViewById(R.id.id_recycler_view);
        settle();
        // Position 2 of the boss's report grid must open the salesman picker, and the asserted
        // target class below confirms it leads to staff analysis.
        reports.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        ListView picker = list(main, R.id.lv_select_customer);
        // Any non-empty user list is accepted before filtering. The search must then narrow it to
        // the one matching user.
        waitUntil(() -> !rows(picker).isEmpty());

        ((TextView) near(picker, R.id.et_find)).setText("李业务");
        waitUntil(() -> rows(picker).size() == 1);
        assertEquals("李业务", ((EnterpriseUserVo) rows(picker).get(0)).getName());
        tapRow(picker, 0);
        Intent analysis = asked(main);
        assertEquals(StaffAnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        // The salesman's id is carried under the extra key mSalemanId, which must match exactly as
        // spelled.
        assertEquals("u0000000000000000000000000000002", analysis.getStringExtra("mSalemanId"));
    }
}
