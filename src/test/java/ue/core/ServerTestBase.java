package ue.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alibaba.fastjson.JSON;

import stubserver.StubServer;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;

/**
 * Starts the server stand-in and does what the app's start does (a fresh local database, the HTTP
 * clients); runs the app's tasks as a screen does. The data layer needs no screen, so the plain
 * Application hosts it (ue.ykx stays out of the build until its screens compile).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public abstract class ServerTestBase {

    protected static final String BOSS = "13800000001";
    protected static final String SALESMAN = "13800000002";
    protected static final String PASSWORD = "123456";

    protected Context context;

    @Before
    public void startAppAndServer() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        freshDatabase(context);
        HttpUtils.refresh(context);
    }

    /** A new process: the database helper is made again over this test's files. */
    public static void freshDatabase(Context context) throws Exception {
        Field instance = SQLiteOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((SQLiteOpenHelper) instance.get(null)).close();
        }
        instance.set(null, null);
        SQLiteOpenHelper.init(context);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Runs the task on its background thread and hands back what its callback got. */
    @SuppressWarnings("unchecked")
    protected <R extends AsyncTaskResult> R run(BaseAsyncTask task) throws Exception {
        final AsyncTaskResult[] delivered = new AsyncTaskResult[1];
        task.setAsyncTaskCallback((AsyncTaskCallback<AsyncTaskResult>) result -> delivered[0] = result);
        task.execute();
        task.get(60, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        return (R) delivered[0];
    }

    /** Logs in as the login screen does: the task, then the first enterprise user is saved. */
    protected void signIn(String mobile) throws Exception {
        LoginAsyncTaskResult result = run(new LoginAsyncTask(context, mobile, PASSWORD));
        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        PrincipalUtils.save(context, result.getEnterpriseUsers()[0], false);
    }

    /** How many rows of the table the server stand-in's data file holds. */
    protected static long dataRows(String table) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("server.data"))), StandardCharsets.UTF_8);
        return JSON.parseObject(data).getJSONObject("tables").getJSONArray(table).size();
    }

    /** The number the query answers (a count, a quantity, money). */
    protected static long number(String sql) {
        return DatabaseUtils.longForQuery(SQLiteOpenHelper.getDb(), sql, null);
    }

    /** A sales order to the first customer of the data, from its warehouse, nothing received. */
    protected static Order order(boolean truckSale) {
        Order order = new Order();
        order.setType(Order.Type.salesOrder);
        order.setCustomer("c0000000000000000000000000000001");
        order.setDeliveryWarehouse("w0000000000000000000000000000001");
        order.setReceivableMoney(BigDecimal.ZERO);
        order.setReceiptMoney(BigDecimal.ZERO);
        order.setIsTruckSale(truckSale);
        return order;
    }

    protected static List<OrderDtl> lines(String goods, String unit, double qty, double price) {
        OrderDtl line = new OrderDtl();
        line.setGoods(goods);
        line.setSaleUnit(unit);
        line.setSaleQty(BigDecimal.valueOf(qty));
        line.setSalePrice(BigDecimal.valueOf(price));
        line.setOriginalSalePrice(BigDecimal.valueOf(price));
        line.setIsGift(false);
        return Collections.singletonList(line);
    }
}
