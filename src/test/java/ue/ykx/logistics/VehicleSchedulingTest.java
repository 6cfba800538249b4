/*
 * Drives the 车辆调度 screens reached from the logistics main screen. One test plans a run with a
 * vehicle, a driver, a delivery person and one order, then checks it on the server and on the
 * order's details. One test refuses a main delivery person who is already an assistant. One test
 * deletes, starts and ends runs. openSchedules is the shared way in, and pick fills one selector
 * row of the plan. The tests expect the data to start with two runs and two approved orders.
 */
package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import ue.ykx.R;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.logistics_application.view.VehicleSchedulingActivity;
import ue.ykx.order.SelectOweOrderReceiveOrderActivity;
import ue.ykx.selector.CommonMultiSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;

public class VehicleSchedulingTest extends LogisticsTestBase {

    private LogisticalOrderActivity openSchedules() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        function(main, "车辆调度");
        LogisticalOrderActivity schedules = follow(main, LogisticalOrderActivity.class);
        // The title tells this list apart from the orders-to-ship list, which uses the same
        // activity class.
        assertEquals("车辆调度", text(schedules, R.id.txt_title));
        return schedules;
    }

    private void pick(VehicleSchedulingActivity plan, int row, String name) throws Exception {
        // A one-element array lets open hand back the request intent it captured, which answer
        // needs to return the selector's result to the plan.
        Intent[] request = new Intent[1];
        click(plan, row);
        CommonSelectorActivity selector = open(plan, CommonSelectorActivity.class, request);
        ListView names = list(selector, R.id.lv_common_select);
        int at = 0;
        // The first row whose text contains the name is chosen, so a partial name such as "刘司机" is
        // enough.
        while (!row(names, at).contains(name)) {
            at++;
        }
        tap(names, at);
        // The selector's result goes back under the plan's own request, so the plan fills the
        // clicked row.
        answer(plan, request[0], selector);
    }

    @Test
    public void warehouseKeeperPlansRunWithDriverAndOrders() throws Exception {
        LogisticalOrderActivity schedules = openSchedules();
        ListView runs = list(schedules, R.id.lv_select_owe_order_receive_order_list);
        // Two runs come from the data; after the save the list must show three.
        waitUntil(() -> rows(runs) == 2);
        click(schedules, R.id.iv_add);
        VehicleSchedulingActivity plan = follow(schedules, VehicleSchedulingActivity.class);
        // Lets the new plan finish loading before its save is tried.
        settle();

        // Nothing to save without orders, nor without a vehicle.
        click(plan, R.id.iv_save);
        assertEquals("请添加订单", toast());
        Intent[] request = new Intent[1];
        click(plan, R.id.ob_order_select);
        SelectOweOrderReceiveOrderActivity orders = open(plan, SelectOweOrderReceiveOrderActivity.class, request);
        ListView choice = list(orders, R.id.lv_select_owe_order_receive_order_list);
        // The approved orders: the shipped one is on a run already.
        waitUntil(() -> rows(choice) == 2);
        // Keeps the first order's XS number; (?s) lets the match run across line breaks in the row
        // text. It is used later to find the same order in a list whose order may differ.
        String carried = row(choice, 0).replaceAll("(?s).*(XS\\d+).*", "$1");
        tap(choice, 0);
        click(orders, R.id.iv_add);
        answer(plan, request[0], orders);
        assertEquals(1, rows(list(plan, R.id.lv_vehicle_scheduling)));
        click(plan, R.id.iv_save);
        assertEquals("请选择车辆", toast());

        // Vehicle, then driver, then main delivery person; the later checks on the order's details
        // expect this vehicle and delivery person.
        pick(plan, R.id.tr_plate_number, "粤B67890");
        pick(plan, R.id.tr_driver, "刘司机");
        pick(plan, R.id.tr_principals, "赵配送");
        assertEquals("粤B67890", text(plan, R.id.txt_plate_number));
        click(plan, R.id.iv_save);
        waitUntil(() -> "保存成功".equals(toast()));
        // A successful save closes the plan screen.
        assertTrue(plan.isFinishing());

        // The new run is on the server, as created, with its code, vehicle and order.
        pullDown(schedules.findViewById(R.id.lv_select_owe_order_receive_order_list));
        waitUntil(() -> rows(runs) == 3);
        // The new run's code is "DD", then today's date as yyyyMMdd, then "001". The data's runs
        // carry earlier-dated codes such as DD20240601002.
        String code = "DD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "001";
        // The row's own text is the failure message, so a mismatch shows what was listed.
        assertTrue(row(runs, 0), row(runs, 0).contains(code));
        tap(runs, 0);
        LogisticalOrderDetailActivity run = follow(schedules, LogisticalOrderDetailActivity.class);
        // On the run's details this field holds the vehicle plate.
        waitUntil(() -> "粤B67890".equals(text(run, R.id.txt_customer_name)));
        waitUntil(() -> rows(list(run, R.id.lv_order_details)) == 1);

        // The run's order goes to its 配送员 on its vehicle: the order's details show them.
        LogisticalMainActivity main = start(LogisticalMainActivity.class);
        // This row opens the approved orders awaiting shipping.
        click(main, R.id.tr_r1);
        LogisticalOrderActivity toShip = follow(main, LogisticalOrderActivity.class);
        ListView approved = list(toShip, R.id.lv_select_owe_order_receive_order_list);
        waitUntil(() -> rows(approved) == 2);
        // Taps whichever of the two rows holds the order put on the run.
        tap(approved, row(approved, 0).contains(carried) ? 0 : 1);
        NewLogisticalOrderDetailsActivity order = follow(toShip, NewLogisticalOrderDetailsActivity.class);
        // The delivery row shows only once the details carry the run's assignment.
        waitUntil(() -> order.findViewById(R.id.tr_deliver).getVisibility() == View.VISIBLE);
        assertEquals("赵配送", text(order, R.id.txt_deliver_driver));
        assertEquals("粤B67890", text(order, R.id.txt_deliver_car));
    }

    /** A main delivery person who is one of the assistants already, the second as well as the first, is refused. */
    @Test
    public void mainDeliveryPersonIsNotAlsoAnAssistant() throws Exception {
        LogisticalOrderActivity schedules = openSchedules();
        click(schedules, R.id.iv_add);
        VehicleSchedulingActivity plan = follow(schedules, VehicleSchedulingActivity.class);
        settle();
        Intent[] request = new Intent[1];
        click(plan, R.id.tr_auxiliary_marki);
        CommonMultiSelectActivity select = open(plan, CommonMultiSelectActivity.class, request);
        ListView names = list(select, R.id.lv_common_select);
        // Taps both named people, wherever they sit in the list.
        for (int at = 0; at < rows(names); at++) {
            if (row(names, at).contains("张物流") || row(names, at).contains("赵配送")) {
                tap(names, at);
            }
        }
        click(select, R.id.tv_all);
        answer(plan, request[0], select);
        // Both names are joined with a comma and a space, in list order.
        assertEquals("张物流, 赵配送", text(plan, R.id.txt_auxiliary_marki));

        // 赵配送 is the second assistant chosen, so the refusal covers more than the first one.
        pick(plan, R.id.tr_principals, "赵配送");
        assertEquals("主配送员和辅助配送员重复，请重新选择！", toast());
        // After the refusal the main delivery person field stays empty.
        assertEquals("", text(plan, R.id.txt_principals));
    }

    @Test
    public void warehouseKeeperDeletesBeginsAndEndsRuns() throws Exception {
        LogisticalOrderActivity schedules = openSchedules();
        ListView runs = list(schedules, R.id.lv_select_owe_order_receive_order_list);
        waitUntil(() -> rows(runs) == 2);
        // The first row is the data's run DD20240601002; deleting it leaves one run.
        assertTrue(row(runs, 0).contains("DD20240601002"));
        swipe(runs, 0, "删除");
        waitUntil(() -> "删除成功".equals(toast()));
        assertEquals(1, rows(runs));

        tap(runs, 0);
        LogisticalOrderDetailActivity run = follow(schedules, LogisticalOrderDetailActivity.class);
        // The remaining run has not left, so its button offers 出车.
        waitUntil(() -> "出车".equals(text(run, R.id.tv_deliver)));
        assertEquals("粤A12345", text(run, R.id.txt_customer_name));
        assertEquals(1, rows(list(run, R.id.lv_order_details)));
        // One button moves the run through its states: 出车 turns it into 收车, and after 收车 the
        // button is gone.
        click(run, R.id.tv_deliver);
        waitUntil(() -> "出车成功".equals(toast()));
        waitUntil(() -> "收车".equals(text(run, R.id.tv_deliver)));
        // A run on its way can't be edited.
        click(run, R.id.iv_update);
        assertEquals("已出车，不能修改", toast());
        click(run, R.id.tv_deliver);
        waitUntil(() -> "收车成功".equals(toast()));
        waitUntil(() -> run.findViewById(R.id.tv_deliver).getVisibility() == View.GONE);

        // A run that has left can't be deleted.
        pullDown(schedules.findViewById(R.id.lv_select_owe_order_receive_order_list));
        // No toast is awaited here, so settle gives the reload and the swipe time to run.
        settle();
        swipe(runs, 0, "删除");
        settle();
        // The count stays at 1, so the run that has left is not deleted.
        assertEquals(1, rows(runs));
    }
}
