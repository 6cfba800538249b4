package ue.ykx.other;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import ue.core.bas.entity.Customer;
import ue.ykx.AppTestBase;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;

/**
 * The ways the users reach the screens of goods, fees, moves, receipts, pre-receipts and
 * promotions, and the lists, pickers and dialogs those screens show.
 */
abstract class OtherScreens extends AppTestBase {

    protected static final String WAREHOUSE_KEEPER = "13800000017";

    /** The user has let the app locate the phone, use the camera and write its files. */
    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in, opens the "更多" tab and taps the menu row; answers the screen it starts. */
    protected Activity openFromOther(String mobile, int row) throws Exception {
        MainActivity main = start(MainActivity.class, logIn(mobile));
        click(main, R.id.tv_other);
        click(main, row);
        return next(main);
    }

    /** Logs the boss in, opens the "我" tab of the boss's main screen and taps the row. */
    protected Activity openFromBossMe(int row) throws Exception {
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        click(main, R.id.tv_me);
        click(main, row);
        return next(main);
    }

    /** The warehouse keeper's list of moves, from the "其他" tab of the logistics main screen. */
    protected Activity openMoves() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(WAREHOUSE_KEEPER));
        click(main, R.id.tv_other);
        click(main, R.id.tr_commodity_transfers);
        return next(main);
    }

    /** Starts whatever screen the activity asked for last. */
    @SuppressWarnings("unchecked")
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            fail("no screen started: " + intent);
        }
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Starts the screen the activity asked for last, waits until its list shows the given number
     * of rows, then leaves it as Android does (paused, stopped, destroyed): answers that list.
     */
    @SuppressWarnings("unchecked")
    protected static AbsListView leftBehind(Activity from, int listId, int count) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<Activity> left = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        AbsListView list = rows(left.get(), listId, count);
        left.pause().stop().destroy();
        return list;
    }

    /** Hands the result of a finished child screen back to the screen that started it. */
    protected static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** The rows of the list's own adapter, without its header and footer views. */
    protected static ListAdapter data(AbsListView list) {
        ListAdapter adapter = list.getAdapter();
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /** Waits until the list shows at least the given number of rows. */
    protected static AbsListView rows(Activity activity, int id, int count) {
        AbsListView list = list(activity, id);
        waitUntil(() -> data(list) != null && data(list).getCount() >= count);
        return list;
    }

    /** The view of a row, as the list shows it. */
    protected static View row(AbsListView list, int position) {
        return data(list).getView(position, null, list);
    }

    protected static void tapRow(AbsListView list, int position) {
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(row(list, position), position + headers, data(list).getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    /** A row with the swipe menu items beside it, as the swipe list shows it. */
    protected static ViewGroup menuRow(AbsListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (ViewGroup) adapter.getView(position, null, list);
    }

    /** Taps the last item of the swipe menu beside a row. */
    protected static void swipeMenu(AbsListView list, int position) {
        ViewGroup row = menuRow(list, position);
        row.getChildAt(row.getChildCount() - 1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the row that opens a CommonSelectorActivity, picks the named option and returns. */
    protected static void choose(Activity screen, int row, String option) throws Exception {
        click(screen, row);
        pick(screen, option);
    }

    /** Picks the named option in the CommonSelectorActivity the screen opens and returns. */
    protected static void pick(Activity screen, String option) throws Exception {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity selector = next(screen);
        if (!(selector instanceof CommonSelectorActivity)) {
            fail("expected a selector but got " + selector);
        }
        AbsListView options = list(selector, R.id.lv_common_select);
        for (int i = 0; i < data(options).getCount(); i++) {
            if (option.equals(((SelectorObject) data(options).getItem(i)).getName())) {
                tapRow(options, i);
                back(screen, selector);
                return;
            }
        }
        fail("no option " + option);
    }

    /** Answers yes on the dialog the screen shows last. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The position of the named customer in a customer picker's list. */
    protected static int customer(AbsListView customers, String name) {
        for (int i = 0; i < data(customers).getCount(); i++) {
            if (name.equals(((Customer) data(customers).getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no customer " + name);
    }
}
