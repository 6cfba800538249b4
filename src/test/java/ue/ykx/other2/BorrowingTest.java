/*
 * Tests the borrowing (借、还) screens on Other2TestBase. A salesman searches the list, then walks
 * the warehouse and customer checks of the screen activity and borrows 2 cases in. The boss
 * confirms a borrowing through its row's second child, then returns one case against it. onServer
 * and the "out" query read the saved borrowings through BorrowInOutDao.findPage, so the assertions
 * cover what was stored as well as what the screens show.
 */
package ue.ykx.other2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.entity.BorrowInOut;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.other.BorrowingManagementActivity;
import ue.ykx.other.BorrowingManagementDetailsActivity;
import ue.ykx.other.BorrowingManagementListActivity;
import ue.ykx.other.BorrowingManagementScreenActivity;
import ue.ykx.selector.BorrowingChooserCustomerActivity;
import ue.ykx.selector.CommonChooserActivity;

public class BorrowingTest extends Other2TestBase {

    private List<BorrowInOut> onServer() throws Exception {
        // Fetches the page of borrowings of kind "in", with the other three arguments left null.
        return DaoUtils.getInstance(app, BorrowInOutDao.class).findPage("in", null, null, null);
    }

    /**
     * 更多 → 借、还管理: a code searched for that no borrowing has leaves the list empty; 新增:
     * warehouse and customer are asked for (the supplier chooser left without a choice keeps the
     * customer), then 2 cases are borrowed in.
     */
    @Test
    public void salesmanBorrowsGoodsIn() throws Exception {
        MainActivity main = openMore(SALESMAN);
        click(main, R.id.layout_borrowing);
        BorrowingManagementListActivity list = follow(main, BorrowingManagementListActivity.class);
        // The list starts with one borrowing; a code that no borrowing has empties it.
        rows(list, R.id.lv_borrowing_management_list, 1);
        type(list, R.id.et_find, "JH20240602");
        rows(list, R.id.lv_borrowing_management_list, 0);
        click(list, R.id.iv_add);
        BorrowingManagementScreenActivity screen = follow(list, BorrowingManagementScreenActivity.class);
        // Pressing tv_all first is refused until a warehouse is picked, and then again until a
        // customer is picked.
        waitForTasks(); // the warehouses load
        click(screen, R.id.tv_all);
        assertEquals("请您选择仓库!", toast());
        click(screen, R.id.tr_warehouse);
        choose(screen, CommonChooserActivity.class, R.id.lv_common_select, "总仓");
        assertEquals("总仓", text(screen, R.id.txt_warehouse));
        click(screen, R.id.tv_all);
        assertEquals("请您选择往来客商!", toast());
        click(screen, R.id.tr_customer_name);
        choose(screen, BorrowingChooserCustomerActivity.class, R.id.lv_supplier, "永辉超市");
        click(screen, R.id.rb_supplier);
        click(screen, R.id.tr_supplier_name);
        // Robolectric delivers a cancelled result for the supplier chooser by hand; switching back
        // to common customer must still hold 永辉超市.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(screen, R.id.rb_common_customer);
        click(screen, R.id.tv_all);
        BorrowingManagementActivity borrow = follow(screen, BorrowingManagementActivity.class);

        ListView goods = rows(borrow, R.id.lv_borrowing_management, 3);
        // Finishing with three goods rows but no quantities is refused with 请添加商品.
        click(borrow, R.id.tv_finish);
        assertEquals("请添加商品", toast());
        // layout_num opens the keypad for that row's quantity.
        row(goods, 0).findViewById(R.id.layout_num).performClick();
        keyIn(borrow, "2");
        click(borrow, R.id.tv_finish);
        yes();
        waitUntil(borrow::isFinishing);
        // The saved "in" borrowings go from one to two, and the new one is second in the page.
        assertEquals(2, onServer().size());
        BorrowInOut saved = onServer().get(1);
        assertEquals(BorrowInOut.ContactType.customer, saved.getContactType());
        assertEquals("永辉超市", saved.getCustomerName());
        assertEquals("总仓", saved.getWarehouse());
    }

    /**
     * The boss confirms a borrowing from its row menu (its details then show it finished), then
     * returns goods against it: more than is left is refused, one case is saved as a return.
     */
    @Test
    public void bossConfirmsThenReturnsBorrowing() throws Exception {
        logIn(BOSS);
        BorrowingManagementListActivity list = start(BorrowingManagementListActivity.class);
        ListView rows = rows(list, R.id.lv_borrowing_management_list, 1);
        ((ViewGroup) row(rows, 0)).getChildAt(1).performClick();
        waitUntil(() -> "确认成功".equals(toast()));
        assertEquals(BorrowInOut.Status.finished, onServer().get(0).getStatus());
        // The server already shows the status as finished; the list's adapter item updates later,
        // so the test waits for it.
        waitUntil(() -> ((BorrowInOut) rows.getAdapter().getItem(0)).getStatus() == BorrowInOut.Status.finished);

        tapRow(rows, 0);
        BorrowingManagementDetailsActivity details = follow(list, BorrowingManagementDetailsActivity.class);
        waitUntil(() -> text(details, R.id.txt_warehouse_number).equals("JH20240601001"));
        assertEquals("【已完成】", text(details, R.id.txt_state));

        ((ViewGroup) row(rows, 0)).getChildAt(1).performClick();
        BorrowingManagementActivity giveBack = follow(list, BorrowingManagementActivity.class);
        ListView borrowed = rows(giveBack, R.id.lv_borrowing_management, 1);
        row(borrowed, 0).findViewById(R.id.layout_num).performClick();
        // 3 is more than is left, so it is refused with a toast; 1 is then accepted.
        keyIn(giveBack, "3");
        assertEquals("借货数量不能大于剩余数量!", toast());
        keyIn(giveBack, "1");
        click(giveBack, R.id.tv_finish);
        yes();
        waitUntil(giveBack::isFinishing);
        // The "out" page now holds two entries, and the second carries the customer 好又多便利店.
        List<BorrowInOut> all = DaoUtils.getInstance(app, BorrowInOutDao.class).findPage("out", null, null, null);
        assertEquals(2, all.size());
        assertEquals("好又多便利店", all.get(1).getCustomerName());
    }
}
