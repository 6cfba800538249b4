/*
 * Exercises the customer list screens: keyword search on the salesman's customer tab, sorting by
 * archiving time, filtering by category through the expandable filter panel, the boss's paged
 * list, and recovery after the server stops answering a refresh. customerTab is the shared
 * starting point: it logs in, opens the tab and waits for the first two customers, so each
 * salesman test begins from a loaded list. Server data is added through plain HTTP requests, and
 * pulls on the list are simulated with raw touch events.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import stubserver.StubServer;
import ue.core.bas.entity.Customer;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;

/** Job 1: the customer list (search, filter, sort, page). */
public class CustomerListTest extends CustomerTestBase {

    /**
     * Maps the rows to customer names so a whole ordering can be compared with one equals.
     */
    private static List<String> names(ListView list) {
        return CustomerListTest.<Customer>rows(list).stream().map(Customer::getName).collect(Collectors.toList());
    }

    private MainActivity customerTab() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_customer);
        ListView list = list(main, R.id.lv_customer);
        // Waiting here means callers never see the list before its background first load has
        // filled it.
        waitUntil(() -> rows(list).size() == 2);
        return main;
    }

    @Test
    public void salesmanSearchesCustomersByKeyword() throws Exception {
        MainActivity main = customerTab();
        ListView list = list(main, R.id.lv_customer);

        type(main, R.id.et_find, "永辉");
        waitUntil(() -> names(list).equals(List.of("永辉超市")));

        // A keyword no customer has: the list empties and says so.
        type(main, R.id.et_find, "不存在的客户");
        waitUntil(() -> rows(list).isEmpty());
        // toast gives the latest toast, so the empty result must also announce the no-data
        // message.
        assertEquals(main.getString(R.string.no_data), toast());
    }

    @Test
    public void filterByCategoryAndSortByArchivingTime() throws Exception {
        MainActivity main = customerTab();
        ListView list = list(main, R.id.lv_customer);
        assertEquals(List.of("好又多便利店", "永辉超市"), names(list));

        // Sort: newest archived first.
        click(main, R.id.ob_archiving_time);
        waitUntil(() -> names(list).equals(List.of("永辉超市", "好又多便利店")));

        // Filter: the category group lists the categories; picking 便利店 keeps its customer only.
        click(main, R.id.ob_screen);
        ExpandableListView screen = (ExpandableListView) main.findViewById(R.id.elv_screen);
        // With every group collapsed, flat position 0 is the category group's header; clicking it
        // expands that group.
        screen.performItemClick(null, 0, 0);
        waitUntil(() -> screen.isGroupExpanded(0));
        // Child 1 of group 0 must be this category; the flat position 2 clicked next is that same
        // child, since the header takes position 0 and child 0 takes position 1.
        assertEquals("便利店", ((ue.core.common.query.FieldFilterParameter) screen.getExpandableListAdapter()
                .getChild(0, 1)).getDisplayName());
        screen.performItemClick(null, 2, 0);
        // The chosen filter is applied only on finish, which reloads the list.
        click(main, R.id.tv_finish);
        waitUntil(() -> names(list).equals(List.of("好又多便利店")));
    }

    @Test
    public void bossPagesThroughCustomers() throws Exception {
        // Twenty-one extra customers plus the two already listed make 23, more than the first page
        // of 20; each gets a distinct, rising create date.
        for (int i = 0; i < 21; i++) {
            // Whole customers, as the sync hands them to the app's table too.
            request("POST", "/app/customer", "application/json", "{\"id\":\"x" + i + "\",\"name\":\"测试客户" + i + "\",\"status\":\"enabled\",\"createDate\":"
                    + (1600000000000L + i) + ",\"categoryName\":\"便利店\",\"settleType\":\"automatic\",\"settleCustomer\":\"x" + i
                    + "\",\"creditLimit\":0,\"creditDays\":0,\"debtBills\":0,\"debtMoney\":0,\"receivableMoney\":0,\"tradeMoneySum\":0,"
                    + "\"allowOrderOnline\":0,\"isTruckSale\":0,\"deliveryWarehouse\":\"w0000000000000000000000000000001\"}");
        }
        // The boss reaches the customers from the me tab (客户管理).
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        click(main, R.id.tv_me);
        click(main, R.id.layout_customer);
        CustomerBossActivity customers = open(main, CustomerBossActivity.class);
        ListView list = list(customers, R.id.lv_cusomer);
        // The first page holds 20 of the 23 rows.
        waitUntil(() -> rows(list).size() == 20);

        // Scrolled to its end, pulling the list up loads the next page.
        list.setSelection(19);
        // settle lets the selection scroll finish so the list is at its end before the pull.
        settle();
        View pull = customers.findViewById(R.id.lv_cusomer);
        // Pressing at y 900 and releasing at y 100 is an upward drag of 800 pixels, the gesture
        // that asks for the next page.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 900, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 100, 0));
        // The second page adds the remaining three rows: 20 + 3 = 23.
        waitUntil(() -> rows(list).size() == 23);
        // Index 22 is the last of 23 rows; the extra customer with the earliest create date must
        // land there.
        assertEquals("测试客户0", names(list).get(22));
    }

    /** A refresh the server does not answer keeps its error and retry on screen; the retry reloads. */
    @Test
    public void failedRefreshShowsItsError() throws Exception {
        MainActivity main = customerTab();
        ListView list = list(main, R.id.lv_customer);
        // With the server stopped, the refresh's request fails.
        StubServer.stop();
        View pull = main.findViewById(R.id.lv_customer);
        // This drag runs downward, from y 100 to y 900, the opposite of the page pull, so it
        // triggers a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 900, 0));
        // waitForTasks lets the failing request finish before the retry button is looked up.
        waitForTasks();
        View retry = main.findViewById(R.id.btn_again_load);
        assertTrue(retry.isShown());

        // The server must be back before the retry, or the reload would fail again.
        StubServer.start();
        retry.performClick();
        waitUntil(() -> rows(list).size() == 2);
    }
}
