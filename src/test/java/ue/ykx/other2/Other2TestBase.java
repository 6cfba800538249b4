package ue.ykx.other2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.ykx.AppTestBase;
import ue.ykx.MainActivity;
import ue.ykx.R;

/** Ways of working the lists, rows and dialogs of these screens. */
abstract class Other2TestBase extends AppTestBase {

    /** The user allowed the app its storage at install, as the screens ask on start. */
    @Before
    public void allowStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Lets the screens' background tasks end within this test, so that none delivers its result
     * into the next one.
     */
    @After
    public void letTasksEnd() {
        waitForTasks();
    }

    /** Logs in as the user and opens the 更多 tab of the main screen. */
    protected MainActivity openMore(String mobile) {
        MainActivity main = start(MainActivity.class, logIn(mobile));
        click(main, R.id.tv_other);
        return main;
    }

    /** Waits until the list shows the number of rows. */
    protected static ListView rows(Activity activity, int id, int count) {
        ListView list = list(activity, id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The view of the row as the list draws it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row that shows the text, or -1. */
    protected static int rowWith(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shows(row(list, i), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether a row of the list shows the text. */
    protected static boolean shows(ListView list, String text) {
        return rowWith(list, text) >= 0;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens the chooser the screen started, taps its row and hands the chooser's answer back to
     * the screen, as Android does when the chooser finishes.
     */
    protected static <T extends Activity> T choose(Activity from, Class<T> chooser, int listId, String name) throws Exception {
        Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
        T screen = follow(from, chooser);
        ListView list = list(screen, listId);
        int[] position = {-1};
        waitUntil(() -> (position[0] = rowWith(list, name)) >= 0);
        tapRow(list, position[0]);
        shadowOf(from).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** Answers the dialog on screen with its positive button. */
    protected static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Answers the dialog on screen with the button. */
    protected static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
