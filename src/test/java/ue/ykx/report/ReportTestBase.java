package ue.ykx.report;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;


import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;

import ue.core.biz.asynctask.ReceiptAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.Receipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.AppTestBase;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.order.OrderTestBase;

/**
 * Report screens as a user works them: opened from the boss's home or report tab, read through the
 * texts they show.
 */
public abstract class ReportTestBase extends AppTestBase {

    /** The salesman bills 好又多便利店 that many boxes of the goods (a return when returned); answers the order's code. */
    protected String order(String goods, int boxes, boolean returned) {
        return OrderTestBase.placeOrder(start(MainActivity.class, logIn(SALESMAN)), "好又多便利店", goods, boxes, returned);
    }

    /** Today as the app writes a date. */
    protected static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The boss's main screen after login, on the report tab. */
    protected MainBossActivity bossReports() {
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        settle();
        click(main, R.id.tv_report);
        return main;
    }

    /** The boss's main screen after login, on the home tab. */
    protected MainBossActivity bossHome() {
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        settle();
        return main;
    }

    /** The view with the id that is shown (fragments on one screen may hold the same id). */
    protected static View shown(Activity screen, int id) {
        List<View> found = new ArrayList<>();
        find(screen.getWindow().getDecorView(), id, found);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Waits for the screen's pull-to-refresh list to show rows, and answers them. */
    protected static ListView rowsOf(Activity screen, int id) {
        ListView list = list(screen, id);
        waitUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /** Taps a row of a list as a user does. */
    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the row of the list whose texts start with the text. */
    protected static void pick(ListView list, String text) {
        waitUntil(() -> rows(list).contains("[" + text + "|"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).startsWith(text + "|")) {
                clickRow(list, i);
                return;
            }
        }
    }

    /** The texts of each group of an expandable list, with the group's children after it. */
    protected static String groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            all.append('[').append(texts(adapter.getGroupView(i, false, null, list))).append(']');
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                all.append('{').append(texts(adapter.getChildView(i, j, j == adapter.getChildrenCount(i) - 1, null, list))).append('}');
            }
        }
        return all.toString();
    }

    /**
     * Opens the screen's month range dialog (iv_time_select), picks next January as the start
     * month in its month picker (day spinner hidden) and confirms.
     */
    protected static void confirmStartAfterEnd(Activity screen) {
        click(screen, R.id.iv_time_select);
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.txt_start_month).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        range.findViewById(R.id.tv_confirm).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** All texts a view shows, joined by "|". */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** The texts of each row the list's adapter makes. */
    protected static String rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            all.append('[').append(texts(adapter.getView(i, null, (ViewGroup) list))).append(']');
        }
        return all.toString();
    }

    /** All texts the screen shows, joined by "|". */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Fails, naming what was shown, unless each part is shown. */
    protected static void assertShows(String shown, String... parts) {
        for (String part : parts) {
            if (!shown.contains(part)) {
                throw new AssertionError("\"" + part + "\" not in " + shown);
            }
        }
    }

    /** The intent of the screen the activity asked for. */
    protected static Intent next(Activity from) {
        shadowOf(getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the app's task on its background thread, then its callback. */
    protected static void run(BaseAsyncTask task) throws Exception {
        task.execute();
        task.get(60, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * An order the logged-in user takes with the app's own save and sync tasks: the quantity (in
     * base units) of the goods at the unit price, for the customer, from the first warehouse, to
     * be paid by the due date (null: none); answers its id.
     */
    protected String order(String customer, String goods, double qty, double price, Date due) throws Exception {
        run(new SyncAsyncTask(app, true));
        Order order = new Order();
        order.setType(Order.Type.salesOrder);
        order.setCustomer(customer);
        order.setDeliveryWarehouse("w0000000000000000000000000000001");
        order.setReceivableMoney(BigDecimal.ZERO);
        order.setReceiptMoney(BigDecimal.ZERO);
        order.setIsTruckSale(false);
        order.setPreReceiptDate(due);
        OrderDtl line = new OrderDtl();
        line.setGoods(goods);
        line.setSaleUnit("瓶");
        line.setSaleQty(BigDecimal.valueOf(qty));
        line.setSalePrice(BigDecimal.valueOf(price));
        line.setOriginalSalePrice(BigDecimal.valueOf(price));
        line.setIsGift(false);
        run(new SaveOrderAsyncTask(app, order, Collections.singletonList(line), null, null, null, false, false, true));
        run(new SyncAsyncTask(app, false));
        return order.getId();
    }

    /** A cash receipt the logged-in user takes with the receipt screen's task, paying the order (null: none). */
    protected void receipt(String customer, double money, String order) throws Exception {
        Map<String, String> paid = new HashMap<>();
        paid.put("id", order);
        paid.put("current_receipt_money", String.valueOf(money));
        run(new ReceiptAsyncTask(app, true, customer, order == null ? null : Collections.singletonList(paid), null, null, null, BigDecimal.valueOf(money),
                BigDecimal.valueOf(money), null, null, null, new Date(), "现金", Receipt.PayMode.cash, null, null, null));
    }
}
