package ue.ykx.logistics;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.shadows.ShadowAlertDialog;

import ue.ykx.AppTestBase;
import ue.ykx.R;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;

/**
 * The logistics app's two roles: the warehouse keeper (LOGISTICS) and the shipper.
 */
public abstract class LogisticsTestBase extends AppTestBase {

    protected static final String SHIPPER = "13800000009";

    /** The rows of the list, without its header views. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The texts of the row's views (and of its swipe menu items), joined by spaces. */
    protected static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        StringBuilder texts = new StringBuilder();
        collect(row, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the row's swipe menu item with this title. */
    protected static void swipe(ListView list, int position, String title) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        for (int i = 1; i < row.getChildCount(); i++) {
            if (title.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                row.getChildAt(i).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title + " in row " + position);
    }

    /** Taps the row as a user does. */
    protected static void tap(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        shadowOf(getMainLooper()).idle();
    }

    /** Drags the list down from its top, as a user asks for a refresh. */
    protected static void pullDown(View pullToRefresh) {
        long now = SystemClock.uptimeMillis();
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 900, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The names of the functions on the home screen's grid, each followed by "|". */
    protected static String functions(Activity main) {
        android.widget.GridView grid = main.findViewById(ue.ykx.R.id.gv_items);
        waitUntil(() -> grid.getAdapter().getCount() > 1);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(((FunctionBean) grid.getAdapter().getItem(i)).getName()).append('|');
        }
        return names.toString();
    }

    /** Taps the function of this name on the home screen's grid. */
    protected static void function(Activity main, String name) {
        android.widget.GridView grid = main.findViewById(ue.ykx.R.id.gv_items);
        waitUntil(() -> grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((FunctionBean) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no function " + name);
    }

    /** 待发货订单 from the warehouse keeper's home (its count 2): answers the screen once it lists the two orders. */
    protected static LogisticalOrderActivity ordersToShip(Activity main) throws Exception {
        waitUntil(() -> "2".equals(text(main, R.id.txt_watting_to_receipt)));
        click(main, R.id.tr_r1);
        LogisticalOrderActivity toShip = follow(main, LogisticalOrderActivity.class);
        waitUntil(() -> rows(list(toShip, R.id.lv_select_owe_order_receive_order_list)) == 2);
        return toShip;
    }

    /** Starts the screen the activity asked for; {@link #answer} hands its result back. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen, Intent[] request) {
        request[0] = shadowOf(from).getNextStartedActivity();
        if (request[0] == null || !request[0].getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getName() + " but got " + request[0]);
        }
        return start(screen, request[0]);
    }

    /** Gives the result the finished screen set to the screen that asked for it. */
    protected static void answer(Activity from, Intent request, Activity finished) {
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the dialog on screen with its positive button. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
