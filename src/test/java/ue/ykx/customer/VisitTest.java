/*
 * Covers visit planning and signing in and out at a customer. Plans are made from the visit list's
 * add menu, either per customer through the edit form or per route through the route list, and
 * each is checked on the stub server's customer_visit endpoint and back in the plan list. The
 * sign-in tests switch on location checks through settings, open a customer's more panel from the
 * customer list, and feed location fixes with locate. One test restarts the stub server on a copy
 * of its data without the map-location table, then restores the system property so later server
 * starts read the original file.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.CustomerRouteVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.other.visit.EditCustomerVisitActivity;
import ue.ykx.other.visit.RouteListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;

/** Job 6: visit plans by customer and by route, and signing in and out at a customer. */
public class VisitTest extends CustomerTestBase {

    /**
     * Id of the first seeded customer. It locates that customer's row in lists whose order is not
     * fixed, and it is the expected source_id of a sign-in.
     */
    private static final String C1 = "c0000000000000000000000000000001";

    /**
     * Logs in as the salesman and opens the visit plan list from the other tab, giving each test
     * the same starting screen.
     */
    private VisitPlanListActivity visitPlans() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_other);
        click(main, R.id.layout_visit);
        VisitPlanListActivity plans = open(main, VisitPlanListActivity.class);
        settle();
        return plans;
    }

    /** Picks the add menu's entry (线路拜访 or 客户拜访). */
    private static void add(VisitPlanListActivity plans, String kind) {
        click(plans, R.id.iv_add);
        // The add menu is a popup window, so it is found as the application's latest popup rather
        // than among the activity's views.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_lv);
        // The position is found by label, so either entry can be chosen without depending on menu
        // order.
        int item = rows(menu).indexOf(kind);
        menu.performItemClick(null, item, item);
    }

    /**
     * Fetches the visits from the stub server and unwraps the JSON array held as a string in the
     * content field. Callers read element 0 as the visit they just saved.
     */
    private static JSONArray serverVisits() throws Exception {
        return JSON.parseArray(JSON.parseObject(request("GET", "/app/customer_visit", null, null)).getString("content"));
    }

    @Test
    public void salesmanPlansCustomerVisit() throws Exception {
        VisitPlanListActivity plans = visitPlans();
        add(plans, "客户拜访");
        Intent request = waitAsked(plans);
        assertEquals(EditCustomerVisitActivity.class.getName(), request.getComponent().getClassName());
        EditCustomerVisitActivity visit = start(EditCustomerVisitActivity.class, request);
        type(visit, R.id.et_visit_task, "新品推广");

        // The grid's + picks the customers to visit.
        GridView grid = (GridView) visit.findViewById(R.id.myGrid);
        // Grid position 0 is the add cell that opens the customer picker.
        grid.performItemClick(null, 0, 0);
        settle();
        ListView customers = list(visit, R.id.lv_salesman_manage_customer);
        waitUntil(() -> rows(customers).size() == 2);
        tapRow(customers, 0);
        tapRow(customers, 1);
        // Both customers are ticked, then the confirm text commits them. The count label shows the
        // total in parentheses with a leading space.
        near(customers, R.id.txt_invite).performClick();
        settle();
        assertEquals(" (2)", text(visit, R.id.txt_visit_customer_number));

        click(visit, R.id.iv_save);
        waitUntil(visit::isFinishing);
        assertEquals(visit.getString(R.string.save_success), toast());
        // The server copy stores the task text as remark, the plan kind as type, and the logged-in
        // salesman's id.
        JSONObject saved = serverVisits().getJSONObject(0);
        assertEquals("新品推广", saved.getString("remark"));
        assertEquals("customer", saved.getString("type"));
        assertEquals("u0000000000000000000000000000002", saved.getString("salesmanId"));

        // Back on the plan list, the new visit shows.
        ListView list = list(plans, R.id.lv_visit_plan_list);
        // The result must be delivered to the same request Intent for the plan list to reload.
        shadowOf(plans).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("新品推广", ((CustomerVisitVo) rows(list).get(0)).getRemark());

        // Reopened, the plan keeps the customers it was saved with, by their names.
        tapRow(list, 0);
        // Tapping the row asks for the edit form again. Starting it from that Intent makes it load
        // the saved plan.
        EditCustomerVisitActivity reopened = start(EditCustomerVisitActivity.class, waitAsked(plans));
        waitUntil(() -> " (2)".equals(text(reopened, R.id.txt_visit_customer_number)));
        GridView shown = (GridView) reopened.findViewById(R.id.myGrid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) shown.getAdapter().getView(i, null, shown).findViewById(R.id.grid_item_name)).getText().toString());
        }
        // The names are compared as sets because the order of the two customers in the grid is not
        // fixed.
        assertEquals(new HashSet<>(Arrays.asList("永辉超市", "好又多便利店")), new HashSet<>(names));
    }

    @Test
    public void salesmanPlansRouteVisit() throws Exception {
        VisitPlanListActivity plans = visitPlans();
        add(plans, "线路拜访");
        RouteListActivity routes = open(plans, RouteListActivity.class);
        ListView list = list(routes, R.id.lv_route_list);
        waitUntil(() -> rows(list).size() == 2);

        // A long press lists the route's customers.
        int tianhe = 0;
        // Searches for the route's row by name because the two routes' order is not fixed. The
        // loop relies on that route being present.
        while (!"天河线".equals(((CustomerRouteVo) rows(list).get(tianhe)).getName())) {
            tianhe++;
        }
        // The long-click listener is invoked directly with a null view to open the route's
        // customer list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, tianhe, tianhe);
        settle();
        ListView routeCustomers = list(routes, R.id.lv_select_customer);
        // Only the first row is checked: it must be customer 1, the route's customer.
        assertEquals("好又多便利店", ((Customer) rows(routeCustomers).get(0)).getName());
        near(routeCustomers, R.id.iv_back).performClick();
        settle();

        // A plain tap selects the route. Saving then posts a visit whose type is route.
        tapRow(list, tianhe);
        type(routes, R.id.et_visit_task, "线路巡访");
        click(routes, R.id.iv_save);
        waitUntil(routes::isFinishing);
        JSONObject saved = serverVisits().getJSONObject(0);
        assertEquals("route", saved.getString("type"));
        assertEquals("线路巡访", saved.getString("remark"));
    }

    /**
     * A route visit planned for today on 天河线: the plan list counts its one customer and names the
     * route, and the customer tab's 我的客户 lists that customer only.
     */
    @Test
    public void todaysRoutePlanCountsAndListsItsCustomers() throws Exception {
        VisitPlanListActivity plans = visitPlans();
        add(plans, "线路拜访");
        Intent request = waitAsked(plans);
        RouteListActivity routes = start(RouteListActivity.class, request);
        ListView list = list(routes, R.id.lv_route_list);
        waitUntil(() -> rows(list).size() == 2);
        // With exactly two routes, checking the first row's name is enough to find the index of
        // the wanted route.
        int tianhe = "天河线".equals(((CustomerRouteVo) rows(list).get(0)).getName()) ? 0 : 1;
        tapRow(list, tianhe);
        type(routes, R.id.et_visit_task, "线路巡访");
        click(routes, R.id.iv_save);
        waitUntil(routes::isFinishing);

        ListView planList = list(plans, R.id.lv_visit_plan_list);
        shadowOf(plans).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(() -> rows(planList).size() == 1);
        // The row view is built from the adapter so its customer count and the route name shown in
        // the remarks field can be read.
        android.view.View row = planList.getAdapter().getView(0, null, planList);
        assertEquals("1", ((TextView) row.findViewById(R.id.txt_customer_num)).getText().toString());
        assertEquals("天河线", ((TextView) row.findViewById(R.id.txt_remarks)).getText().toString());

        // No login Intent is passed because the salesman's earlier login still holds.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_customer);
        ListView customers = list(main, R.id.lv_customer);
        waitUntil(() -> rows(customers).size() == 1);
        assertEquals("好又多便利店", ((Customer) rows(customers).get(0)).getName());
    }

    /** The more panel of customer 1 with signing in required, as the customer list opens it. */
    private CustomerMoreActivity morePanel() throws Exception {
        Intent next = logIn(SALESMAN);
        // The settings turn on location use, attendance location and a deviation of 500 before the
        // main screen starts, so the list passes 500.0 to the panel as the precision extra checked
        // below.
        setting("canAppLocation", "true");
        setting("useAttendanceLocation", "true");
        setting("locationDeviation", "500");
        allowLocation();
        MainActivity main = start(MainActivity.class, next);
        click(main, R.id.tv_customer);
        ListView list = list(main, R.id.lv_customer);
        waitUntil(() -> rows(list).size() == 2);
        // Picks customer 1's row, whichever of the two positions it holds.
        int c1 = C1.equals(((Customer) rows(list).get(0)).getId()) ? 0 : 1;
        list.getAdapter().getView(c1, null, list).findViewById(R.id.tv_more).performClick();
        Intent more = waitAsked(main);
        assertEquals(CustomerMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(500.0, more.getDoubleExtra("precision", -1), 0);
        CustomerMoreActivity panel = start(CustomerMoreActivity.class, more);
        // The sign-in row is awaited before any click, so the clicks land on a visible control.
        waitUntil(() -> shown(panel.findViewById(R.id.tr_sign_in_and_out)));
        return panel;
    }

    @Test
    public void salesmanSignsInAtCustomer() throws Exception {
        // A new enterprise: the server holds none of its sign-ins (the data file without them).
        String data = System.getProperty("server.data");
        // Parsed with OrderedField so the rewritten copy keeps the original key order.
        JSONObject fresh = JSON.parseObject(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8), Feature.OrderedField);
        // With this table removed, the restarted server holds no sign-ins, which the first
        // sign-out attempt relies on.
        fresh.getJSONObject("tables").remove("biz_map_location");
        Path copy = Files.createTempFile("data", ".json");
        copy.toFile().deleteOnExit();
        Files.write(copy, fresh.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The server is restarted while the property points at the copy. Resetting the property
        // straight after means any later restart reads the original data again.
        StubServer.stop();
        System.setProperty("server.data", copy.toString());
        StubServer.start();
        System.setProperty("server.data", data);
        CustomerMoreActivity panel = morePanel();

        // Signing out comes after signing in.
        click(panel, R.id.tv_sign_out);
        // With no sign-in recorded today, the sign-out must be refused by toast.
        waitUntil(() -> "只有签到后才能签退".equals(toast()));

        click(panel, R.id.tv_sign_in);
        settle();
        // The fix is given after settle, once the sign-in click has been processed. The test
        // expects this point to lie within the allowed deviation.
        locate(23.1380, 113.3250);
        waitUntil(panel::isFinishing);
        assertEquals("签到成功", toast());
        // Looks up today's local sign-in for customer 1. The test treats "0" as no record, and
        // otherwise uses the returned id to fetch the matching server row.
        String signIn = DaoUtils.getInstance(app, MapLocationDao.class).checkTodaySign(false, C1, MapLocation.Type.signIn);
        assertNotEquals("0", signIn);
        JSONObject row = serverRow("biz_map_location", signIn);
        assertEquals("signIn", row.getString("type"));
        assertEquals(C1, row.getString("source_id"));

        // The sync goes on working after a sign-in (我 → 同步数据).
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_me);
        click(main, R.id.layout_sync_data);
        waitUntil(() -> app.getString(R.string.sync_success).equals(toast()));
        // So does the next login's on this phone.
        logIn(SALESMAN);
        waitUntil(() -> app.getString(R.string.sync_success).equals(toast()));

        // The server now knows today's sign-in: signing out is let through.
        CustomerMoreActivity again = start(CustomerMoreActivity.class, panel.getIntent());
        waitUntil(() -> shown(again.findViewById(R.id.tr_sign_in_and_out)));
        click(again, R.id.tv_sign_out);
        settle();
        locate(23.1380, 113.3250);
        waitUntil(again::isFinishing);
        assertEquals("签退成功", toast());
    }

    @Test
    public void signingInFarFromTheCustomerIsRefused() throws Exception {
        CustomerMoreActivity panel = morePanel();
        // The server's row count before the attempt. A refused sign-in must leave it unchanged.
        int before = serverTable("biz_map_location").size();
        click(panel, R.id.tv_sign_in);
        settle();
        // The test expects this fix to lie outside the 500 deviation from the customer.
        locate(23.2000, 113.4000);
        waitUntil(() -> "您所处的位置离客户太远,无法签到".equals(toast()));
        assertEquals(before, serverTable("biz_map_location").size());
    }

    /** With no deviation set, the list opens the panel without "precision"; signing in still answers. */
    @Test
    public void signingInWithoutADeviationAnswers() throws Exception {
        // Copies the panel's Intent and drops precision to mimic a list with no deviation set. The
        // expected answer is the failure toast, not silence.
        Intent noDeviation = new Intent(morePanel().getIntent());
        noDeviation.removeExtra("precision");
        CustomerMoreActivity panel = start(CustomerMoreActivity.class, noDeviation);
        waitUntil(() -> shown(panel.findViewById(R.id.tr_sign_in_and_out)));
        click(panel, R.id.tv_sign_in);
        settle();
        locate(23.1380, 113.3250);
        waitUntil(panel::isFinishing);
        assertEquals("签到失败", toast());
    }
}
