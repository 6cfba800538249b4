package ue.ykx.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.bas.entity.Customer;
import ue.core.common.db.SQLiteOpenHelper;
import ue.ykx.AppTestBase;
import ue.ykx.MainActivity;
import ue.ykx.R;

/** What the order screens' tests share: lists, rows, the customer picker and the local orders. */
public abstract class OrderTestBase extends AppTestBase {

    protected static ListView list(View root, int id) {
        return ((PullToRefreshSwipeMenuListView) root.findViewById(id)).getRefreshableView();
    }

    /** Waits until the list shows the given number of rows. */
    protected static ListView rows(ListView list, int count) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == count);
        return list;
    }

    /** The shown row holding a text view with that text. */
    protected static View row(ListView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    protected static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the row's position in the list as a user's tap does. */
    protected static void tapRow(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order tab's add button, then the customer: answers the screen the app opens. */
    protected static Intent billFor(MainActivity main, String customerName) {
        click(main, R.id.tv_order);
        click(main, R.id.iv_add);
        waitUntil(() -> main.findViewById(R.id.lv_select_customer) != null);
        ListView customers = list(main, R.id.lv_select_customer);
        waitUntil(() -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        for (int i = 0; i < customers.getAdapter().getCount(); i++) {
            Object item = customers.getAdapter().getItem(i);
            if (item instanceof Customer && customerName.equals(((Customer) item).getName())) {
                customers.performItemClick(null, i, 0);
            }
        }
        // The screen may ask for permissions first: those requests are passed over.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].hasExtra("customer"));
        return next[0];
    }

    /** Gives the screen the result of the screen it started with that intent. */
    protected static void answer(Activity from, Intent started, Activity screen) {
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * On the salesman's main screen, bills the customer that many boxes (1 to 9) of the goods (a
     * return when returned) and confirms, as BillingTest does; answers the new order's code once
     * it is pushed.
     */
    public static String placeOrder(MainActivity main, String customerName, String goods, int boxes, boolean returned) {
        return placeOrder(main, customerName, returned, false, new String[] {goods}, new int[] {boxes});
    }

    /**
     * As above, with that many boxes (1 to 9) of each of the goods, and paid at once where paid
     * (from the customer's pre-receipt balance as far as it goes).
     */
    public static String placeOrder(MainActivity main, String customerName, boolean returned, boolean paid, String[] goods,
            int[] boxes) {
        // The salesman sells from his car: the app codes his new orders with an S.
        String pushed = "code like 'S%' and is_pushed = 1";
        int before = Integer.parseInt(localOrder("count(*)", pushed));
        Intent toBilling = billFor(main, customerName);
        BillingActivityEvolution billing = start(BillingActivityEvolution.class, toBilling);
        bill(billing, returned, paid, goods, boxes);
        waitUntil(() -> Integer.parseInt(localOrder("count(*)", pushed)) > before);
        answer(main, toBilling, billing);
        return localOrder("code", pushed);
    }

    /** On the billing screen, bills the goods as above and confirms. */
    protected static void bill(BillingActivityEvolution billing, boolean returned, boolean paid, String[] goods, int[] boxes) {
        ListView lines = rows(list(billing, R.id.lv_order), 3);
        if (returned) {
            click(billing, R.id.ob_select_order_type);
        }
        for (int i = 0; i < goods.length; i++) {
            row(lines, goods[i]).findViewById(R.id.layout_num).performClick();
            settle();
            click(billing, billing.getResources().getIdentifier("btn_num" + boxes[i], "id", billing.getPackageName()));
            click(billing, R.id.btn_ok);
        }
        click(billing, R.id.tv_finish);
        Intent confirm = shadowOf(billing).getNextStartedActivity();
        NewFinishActivity finish = start(NewFinishActivity.class, confirm);
        if (paid) {
            // The user waits for the customer's pre-receipt balance, which pays what it can.
            waitForTasks();
        }
        if (paid && !((CheckBox) finish.findViewById(R.id.cb_rec)).isChecked()) {
            click(finish, R.id.cb_rec);
        }
        click(finish, R.id.tv_all);
        answer(billing, confirm, finish);
    }

    /** One column of the local orders, newest first. */
    protected static String localOrder(String column, String where, String... args) {
        Cursor cursor = SQLiteOpenHelper.getDb().rawQuery("select " + column + " from biz_order where " + where
                + " order by create_date desc", args);
        try {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
