/*
 * Tests the classic BillingActivity, chosen by the user flag is_use_new_billing_way1. The flag is
 * set either straight in SharedPreferences or by the toggle in personal settings. The tests cover
 * the category pane's filter, opening without the temporaryWarehouse setting, and a bill that is
 * saved, pushed and listed on the order tab. Each test expects the three goods rows of the data.
 */
package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.screen.bean.NewScreenBean;

public class ClassicBillingTest extends OrderTestBase {

    /** The user setting picks the classic screen; the category pane narrows the goods. */
    @Test
    public void classicBillingFindsGoodsByCategory() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        // Set before billFor, which then builds an intent to the classic screen.
        SharedPreferencesUtils.putBoolean(main, "user", "is_use_new_billing_way1", true);
        BillingActivity billing = start(BillingActivity.class, billFor(main, "好又多便利店"));
        ListView goods = rows(list(billing, R.id.lv_order), 3);
        click(billing, R.id.btn_classify);
        settle();
        ListView categories = (ListView) billing.findViewById(R.id.lv_dalei);
        // Clicks the category named 饼干 by its position; no row view is needed.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("饼干".equals(((NewScreenBean) categories.getAdapter().getItem(i)).getName())) {
                categories.performItemClick(null, i, 0);
            }
        }
        ListView found = (ListView) billing.findViewById(R.id.lv_xiaolei);
        // The goods pane must narrow to the single biscuit goods.
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1
                && "苏打饼干".equals(((GoodsVo) found.getAdapter().getItem(0)).getName()));
    }

    /** A salesman with no temporary warehouse set up still gets the classic bill's goods. */
    @Test
    public void classicBillingOpensWithoutTemporaryWarehouseSetting() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        SharedPreferencesUtils.putBoolean(main, "user", "is_use_new_billing_way1", true);
        Intent toBilling = billFor(main, "好又多便利店");
        // Removed after the main screen and intent are made, so only the billing screen's loading
        // meets the missing setting.
        SQLiteOpenHelper.getDb().execSQL("delete from bas_enterprise_user_setting where code = ?",
                new Object[] {"temporaryWarehouse"});
        BillingActivity billing = start(BillingActivity.class, toBilling);
        // Passes only if the goods list still shows its three rows.
        rows(list(billing, R.id.lv_order), 3);
    }

    /**
     * Classic billing chosen in 我 → 个人设置: a bill for 永辉超市, finished and confirmed on the
     * classic finish screen, is saved, pushed and listed on the order tab.
     */
    @Test
    public void classicBillIsSavedPushedAndListed() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_me);
        click(main, R.id.tr_personal_setting);
        PersonalSettingActivity settings = follow(main, PersonalSettingActivity.class);
        click(settings, R.id.tr_use_new_billing_way);
        // Closing settings returns to the main screen with the toggle applied.
        settings.finish();

        // Ids starting with o0 are the server's orders brought down by the sync, so this matches
        // only the order made here.
        String where = "customer = ? and id not like 'o0%'";
        String customer = "c0000000000000000000000000000002";
        Intent toBilling = billFor(main, "永辉超市");
        // Shows the toggle took effect before any billing starts.
        assertEquals(BillingActivity.class.getName(), toBilling.getComponent().getClassName());
        BillingActivity billing = start(BillingActivity.class, toBilling);
        ListView goods = rows(list(billing, R.id.lv_order), 3);
        row(goods, "矿泉水550ml").findViewById(R.id.layout_num).performClick();
        settle();
        click(billing, R.id.btn_num2);
        click(billing, R.id.btn_ok);
        click(billing, R.id.tv_finish);
        Intent confirm = shadowOf(billing).getNextStartedActivity();
        FinishActivity finish = start(FinishActivity.class, confirm);
        // The classic finish screen confirms with btn_finish.
        click(finish, R.id.btn_finish);
        answer(billing, confirm, finish);
        // is_pushed becomes "1" once the order has reached the server.
        waitUntil(() -> "1".equals(localOrder("is_pushed", where, customer)));
        assertEquals("salesOrder", localOrder("type", where, customer));

        // Hands the billing screen's result back to the main screen so its order tab reloads.
        answer(main, toBilling, billing);
        ListView orders = list(main.mOrderFragment.getView(), R.id.lv_order);
        String code = localOrder("code", where, customer);
        // Rows that are not OrderVo are skipped; the wait ends when a row carries the new order's
        // code.
        waitUntil(() -> {
            for (int i = 0; orders.getAdapter() != null && i < orders.getAdapter().getCount(); i++) {
                if (orders.getAdapter().getItem(i) instanceof OrderVo
                        && code.equals(((OrderVo) orders.getAdapter().getItem(i)).getCode())) {
                    return true;
                }
            }
            return false;
        });
    }
}
