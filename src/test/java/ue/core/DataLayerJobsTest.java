/*
 * Drives the data layer's login, sync, customer list, receivable list and supplier tasks against
 * the test server through ServerTestBase.run, which executes a task and returns what its callback
 * received. Tests usually call signIn first, which logs in and saves the first enterprise user so
 * later tasks carry its token. Sync and list checks then read the local SQLite database directly
 * with number(). Each test gets a fresh database and a newly started server, so expected counts,
 * codes and ids come from the server's data file.
 */
package ue.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ue.core.bas.asynctask.DeleteSupplierAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageDetailAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageListAsyncTask;
import ue.core.bas.asynctask.LoadSupplierDetailAsyncTask;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.SaveSupplierAsyncTask;
import ue.core.bas.asynctask.UpdateSupplierAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSupplierDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Supplier;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.SupplierVo;
import ue.core.biz.asynctask.LoadReceivableMoneyListAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadReceivableMoneyListAsyncTaskResult;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;

/**
 * The jobs of the data layer, each through the app's own tasks against the server stand-in.
 */
public class DataLayerJobsTest extends ServerTestBase {

    @Test
    public void logInSavesTokenAndWrongPasswordGivesLoginError() throws Exception {
        // Right mobile and password give status 0 and at least one enterprise user, the first of
        // which belongs to the expected enterprise.
        LoginAsyncTaskResult result = run(new LoginAsyncTask(context, SALESMAN, PASSWORD));
        assertEquals(0, result.getStatus());
        EnterpriseUserVo user = result.getEnterpriseUsers()[0];
        assertEquals("u0000000000000000000000000000002", user.getId());
        assertEquals("e0000000000000000000000000000001", user.getEnterprise());
        assertEquals("示例商贸有限公司", user.getEnterpriseName());
        // Saving the user is what stores the token; getAccessToken then returns exactly the one
        // the server issued.
        PrincipalUtils.save(context, user, false);
        assertEquals(user.getAppAccessToken(), PrincipalUtils.getAccessToken(context));
        assertNotNull(user.getAppAccessToken());

        // The same mobile with another password must report ERROR_LOGIN specifically.
        LoginAsyncTaskResult wrong = run(new LoginAsyncTask(context, SALESMAN, "654321"));
        assertEquals(LoginAsyncTaskResult.ERROR_LOGIN, wrong.getStatus());
    }

    @Test
    public void syncPullsTheServerTablesAndPushesUnpushedRows() throws Exception {
        signIn(SALESMAN);
        // The first sync must bring every customer row of the server's data file, counted through
        // dataRows, and mark each warehouse row as already pushed.
        assertEquals(0, run(new SyncAsyncTask(context, true)).getStatus());
        assertEquals(dataRows("bas_customer"), number("select count(*) from bas_customer"));
        // Stock comes across too: the data file's quantity for this goods lands in
        // biz_goods_stock.
        assertEquals(20, number("select qty from biz_goods_stock where goods = 'g0000000000000000000000000000001'"));
        assertEquals(dataRows("bas_warehouse"), number("select count(*) from bas_warehouse where is_pushed = 1"));

        // An order taken without a network stays in the local database, unpushed.
        assertEquals(0, run(new SaveOrderAsyncTask(context, order(false), lines("g0000000000000000000000000000001", "瓶", 24, 2),
                null, null, null, false, false, false)).getStatus());
        // lines() builds exactly one detail row, so one unpushed order and one unpushed detail are
        // expected.
        assertEquals(1, number("select count(*) from biz_order where is_pushed = 0"));
        assertEquals(1, number("select count(*) from biz_order_dtl where is_pushed = 0"));

        // The second sync pushes them: afterwards no order or detail row may remain unpushed or at
        // version 0.
        assertEquals(0, run(new SyncAsyncTask(context, false)).getStatus());
        assertEquals(0, number("select count(*) from biz_order where is_pushed = 0 or version = 0"));
        assertEquals(0, number("select count(*) from biz_order_dtl where is_pushed = 0 or version = 0"));
    }

    @Test
    public void localCustomersAreFilteredOrderedAndPaged() throws Exception {
        signIn(SALESMAN);
        assertEquals(0, run(new SyncAsyncTask(context, true)).getStatus());
        // Descending and ascending creation order reverse the same two rows, so exactly two
        // customers were synced and both orders are honoured.
        assertEquals(Arrays.asList("永辉超市", "好又多便利店"),
                customers(0, null, LoadCustomerListAsyncTask.createDateDescOrders));
        assertEquals(Arrays.asList("好又多便利店", "永辉超市"),
                customers(0, null, LoadCustomerListAsyncTask.createDateAscOrders));
        // The keyword matches the pinyin acronym (any case) or the other text columns.
        assertEquals(Arrays.asList("永辉超市"), customers(0, "yh", null));
        assertEquals(Arrays.asList("好又多便利店"), customers(0, "陈店长", null));
        // The task's number is the page, 20 rows a page.
        assertEquals(new ArrayList<String>(), customers(1, null, null));
    }

    /**
     * Runs one customer list query and returns the customer names in delivered order; a non-zero
     * status fails the calling test at once.
     */
    private List<String> customers(int page, String keyword, FieldOrder[] orders) throws Exception {
        LoadCustomerListAsyncTaskResult result = run(new LoadCustomerListAsyncTask(context, page, keyword, false, null, orders));
        assertEquals(0, result.getStatus());
        List<String> names = new ArrayList<String>();
        for (Customer customer : result.getCustomers()) {
            names.add(customer.getName());
        }
        return names;
    }

    /** A customer's receivable orders, newest first as asked, though another customer's task was made meanwhile. */
    @Test
    public void receivableOrdersAreTheTasksOwnCustomersInTheAskedOrder() throws Exception {
        signIn(SALESMAN);
        // The task for the second customer is built first and asked for the newest order date
        // first.
        LoadReceivableMoneyListAsyncTask task = new LoadReceivableMoneyListAsyncTask(context, 0,
                "c0000000000000000000000000000002", null, true, null, LoadReceivableMoneyListAsyncTask.orderDateDescOrders);
        // Built but never run: the check is that creating another customer's task leaves the first
        // task's customer and order untouched.
        new LoadReceivableMoneyListAsyncTask(context, 0, "c0000000000000000000000000000001", null, true, null, null);
        LoadReceivableMoneyListAsyncTaskResult result = run(task);
        assertEquals(0, result.getStatus());
        List<String> codes = new ArrayList<String>();
        for (ReceivableMoneyVo vo : result.getReceivableMonies()) {
            codes.add(vo.getOrderCode());
        }
        // Only the second customer's two order codes, newest first, show both parameters survived.
        assertEquals(Arrays.asList("XS20240601002", "XS20240531003"), codes);
    }

    @Test
    public void supplierIsSavedUpdatedAndDeletedOnTheServer() throws Exception {
        // Supplier changes are made while signed in as BOSS.
        signIn(BOSS);
        Supplier supplier = new Supplier();
        supplier.setName("康师傅经销部");
        supplier.setMobile("");
        // Saving assigns the new id to the same Supplier object passed in, which the later calls
        // reuse.
        assertEquals(0, run(new SaveSupplierAsyncTask(context, supplier)).getStatus());
        assertNotNull(supplier.getId());
        assertEquals("康师傅经销部", supplierOnServer(supplier.getId()).getName());
        // An empty mobile is read back from the server as null.
        assertNull(supplierOnServer(supplier.getId()).getMobile());

        supplier.setName("康师傅总代理");
        assertEquals(0, run(new UpdateSupplierAsyncTask(context, supplier)).getStatus());
        assertEquals("康师傅总代理", supplierOnServer(supplier.getId()).getName());

        assertEquals(0, run(new DeleteSupplierAsyncTask(context, supplier.getId())).getStatus());
        // After deletion the detail task still succeeds but returns no supplier.
        assertNull(supplierOnServer(supplier.getId()));

        // A token the server didn't hand out (e.g. revoked): 401, the task's unauthenticated status.
        LoginAsyncTaskResult login = run(new LoginAsyncTask(context, BOSS, PASSWORD));
        // The token is swapped for one the server never issued and saved, so every following task
        // sends it.
        login.getEnterpriseUsers()[0].setAppAccessToken("revoked");
        PrincipalUtils.save(context, login.getEnterpriseUsers()[0], false);
        // Deleting, loading an image detail and loading the image list each report
        // ERROR_UNAUTHENTICATED_API with the bad token.
        assertEquals(AsyncTaskResult.ERROR_UNAUTHENTICATED_API,
                run(new DeleteSupplierAsyncTask(context, supplier.getId())).getStatus());
        assertEquals(AsyncTaskResult.ERROR_UNAUTHENTICATED_API,
                run(new LoadInspectionImageDetailAsyncTask(context, true, "i0000000000000000000000000000001")).getStatus());
        assertEquals(AsyncTaskResult.ERROR_UNAUTHENTICATED_API,
                run(new LoadInspectionImageListAsyncTask(context, 0, null, true, null, null)).getStatus());
    }

    /**
     * Loads a supplier by id from the server, failing the caller on a non-zero status; null means
     * the server has no such supplier.
     */
    private SupplierVo supplierOnServer(String id) throws Exception {
        LoadSupplierDetailAsyncTaskResult result = run(new LoadSupplierDetailAsyncTask(context, id));
        assertEquals(0, result.getStatus());
        return result.getSuppliers();
    }
}
