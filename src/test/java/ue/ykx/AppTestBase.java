package ue.ykx;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import stubserver.StubServer;
import ue.core.common.constant.CommonAttributes;
import ue.core.ServerTestBase;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ViewPagerTextUtil;
import ue.ykx.util.ViewPagerTextUtils;

/**
 * The app as Android runs it (the manifest's Application, then its screens) against the server
 * stand-in; a user works the screens through their views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String BOSS = "13800000001";
    protected static final String SALESMAN = "13800000002";
    protected static final String LOGISTICS = "13800000003";
    protected static final String PASSWORD = "123456";

    protected YkxApplication app;

    @Before
    public void startServer() throws Exception {
        app = (YkxApplication) RuntimeEnvironment.getApplication();
        ServerTestBase.freshDatabase(app);
        StubServer.start();
    }

    @After
    public void stopServer() throws Exception {
        // The process ends: its background tasks finish here, not in the next test's process; the
        // printer connection and the carousel timers end; the static state it kept is gone, and
        // the next test's device has no photos.
        try {
            long end = System.currentTimeMillis() + 30000;
            while (tasksRunning() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            PrintManager.release();
            ViewPagerTextUtil.getInstance().onDestroy();
            ViewPagerTextUtils.getInstance().onDestroy();
            clear(PrintManager.class, null);
            clear(PrincipalUtils.class, null);
            clear(ViewPagerTextUtils.class, ViewPagerTextUtils.getInstance());
            deleteAll(new File(CommonAttributes.IMAGE_DIRECTORY));
        } finally {
            StubServer.stop();
        }
    }

    /**
     * Whether a background task runs or waits. A task that ends after this test would answer on the
     * main looper of the next one, which Robolectric runs while it sets that test up. execute() queues
     * the app's tasks in AsyncTask's serial executor, which hands each to the pool when the one before
     * ends; between the two the pool looks idle, the serial executor's active task does not.
     */
    private static boolean tasksRunning() throws ReflectiveOperationException {
        Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
        active.setAccessible(true);
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            if (active.get(AsyncTask.SERIAL_EXECUTOR) != null) {
                return true;
            }
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * Gives the class's static fields (and the instance's fields) the values a new process starts
     * with; handlers stay, bound to the main looper.
     */
    private static void clear(Class<?> type, Object instance) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if ((Modifier.isStatic(modifiers) || instance != null) && !Modifier.isFinal(modifiers)
                    && !field.isSynthetic() && !Handler.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                field.set(instance, Array.get(Array.newInstance(field.getType(), 1), 0));
            }
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteAll(child);
        }
        file.delete();
    }

    /** A row of a synced table with the columns each such row has, as the sync would have stored it. */
    protected static ContentValues syncedRow(String id) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("is_deleted", 0);
        row.put("create_date", 1704067200000L);
        row.put("edit_date", 1704067200000L);
        row.put("version", 1);
        row.put("is_pushed", 1);
        row.put("enterprise", "e0000000000000000000000000000001");
        return row;
    }

    /** Lets the main looper and the background tasks run until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Lets the app work for a while (tasks that end without a visible sign). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the app's background tasks are done and their results delivered. */
    protected static void waitForTasks() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitUntil(() -> (quiet[0] = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? quiet[0] + 1 : 0) >= 5);
    }

    /** Keeps the app's background tasks, which run one after another, waiting until the latch counts down. */
    protected static CountDownLatch holdTasks() {
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return busy;
    }

    /** The list of that id on the screen, or the list inside the pull-to-refresh view of that id. */
    @SuppressWarnings("unchecked")
    protected static <T extends AbsListView> T list(Activity activity, int id) {
        View view = activity.findViewById(id);
        return (T) (view instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) view).getRefreshableView() : view);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen the activity asked for, with the intent it gave. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getName() + " but got " + next);
        }
        return start(screen, next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Types the number on the keyboard panel the screen shows and confirms it. */
    protected static void keyIn(Activity activity, String number) {
        shadowOf(getMainLooper()).idle();
        click(activity, R.id.btn_clear);
        for (char digit : number.toCharArray()) {
            click(activity, activity.getResources().getIdentifier(digit == '.' ? "btn_point" : "btn_num" + digit, "id", activity.getPackageName()));
        }
        click(activity, R.id.btn_ok);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen and answers the screen it opens. */
    protected Intent logIn(String mobile) {
        LoginActivity login = start(LoginActivity.class);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // what the screens before this login asked for (the same queue for all screens)
        }
        type(login, R.id.et_user, mobile);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }
}
