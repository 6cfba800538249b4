/*
 * Drives the customer screens through the app's own activities: from the main screen's customer
 * tab into a customer's details and the row's more panel, a details screen started for an id the
 * data lacks, and a customer's order list with its search box. Each test logs in as the salesman
 * first. It then starts or opens screens and waits for their background loads before asserting on
 * shown text or on list rows.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.other.photograph.PatrolPhotographActivity;

/** Job 2: a customer's details, the more panel and the customer's orders. */
public class CustomerDetailsTest extends CustomerTestBase {

    @Test
    public void salesmanOpensDetailsAndMoreFromTheList() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_customer);
        ListView list = list(main, R.id.lv_customer);
        // The list loads in the background, so the test waits until both expected customers are
        // rows before tapping one.
        waitUntil(() -> rows(list).size() == 2);

        tapRow(list, 0);
        // open takes the intent the tap asked for, checks its class and starts it, so the details
        // screen gets exactly the extras the list put on it.
        CustomerDetailsActivity details = open(main, CustomerDetailsActivity.class);
        waitUntil(() -> text(details, R.id.txt_customer_name).equals("好又多便利店"));
        assertEquals("C001", text(details, R.id.txt_customer_code));
        assertEquals("便利店", text(details, R.id.txt_customer_category));
        assertEquals("陈店长", text(details, R.id.txt_contact_person));
        assertEquals("13900000001", text(details, R.id.txt_mobile));
        assertEquals("天河路2号", text(details, R.id.txt_address_demand));
        assertEquals("天河线", text(details, R.id.txt_route));
        assertEquals("李业务", text(details, R.id.txt_salesman));
        assertEquals("总仓", text(details, R.id.txt_delivery_warehouse));

        // The row's more button opens the panel for that customer; its patrol photo entry lists
        // that customer's photos.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_more).performClick();
        CustomerMoreActivity more = open(main, CustomerMoreActivity.class);
        click(more, R.id.tv_select_patrol_photograph);
        // asked skips any permission-request intents the panel started first, leaving the photo
        // screen's intent.
        Intent photos = asked(more);
        assertEquals(PatrolPhotographActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("c0000000000000000000000000000001", photos.getStringExtra("customer_id"));
    }

    @Test
    public void unknownCustomerShowsLoadError() throws Exception {
        logIn(SALESMAN);
        CustomerDetailsActivity details = start(CustomerDetailsActivity.class,
                new Intent(app, CustomerDetailsActivity.class).putExtra("id", "c-none"));
        // The error view is polled until it exists, because it appears only after the background
        // lookup finds no customer for that id.
        waitUntil(() -> details.findViewById(R.id.txt_error) != null);
        assertEquals(details.getString(R.string.loading_fail), text(details, R.id.txt_error));
    }

    @Test
    public void customerOrdersListAndSearch() throws Exception {
        logIn(SALESMAN);
        CustomerOrderListActivity orders = start(CustomerOrderListActivity.class,
                new Intent(app, CustomerOrderListActivity.class).putExtra("id", "c0000000000000000000000000000002")
                        .putExtra("name", "永辉超市"));
        ListView list = list(orders, R.id.lv_order_detail);
        waitUntil(() -> rows(list).size() == 2);
        // The two orders must appear in exactly this sequence, so a change in the screen's sort
        // order fails here too.
        assertEquals(List.of("XS20240601002", "XS20240531003"), codes(list));

        type(orders, R.id.et_find, "0531");
        // Typing refilters in the background; the fragment 0531 matches only the second code, so
        // the list must shrink to that one row.
        waitUntil(() -> codes(list).equals(List.of("XS20240531003")));
    }

    private static List<String> codes(ListView list) {
        // Each adapter item is treated as an order value through the base's generic rows; an item
        // of another type fails with a class cast when its code is read.
        return CustomerDetailsTest.<OrderVo>rows(list).stream().map(OrderVo::getCode).collect(Collectors.toList());
    }
}
