/*
 * Checks guard rules on several screens: delivering more than the unused money, the pay-type
 * branch in the staff pay editor, the supplier e-mail check, and the discount range and line flow
 * of the purchase page. Screens are started directly after logIn instead of through the main menu.
 * A refusal is shown by the toast text together with no next activity or a screen that stays open.
 */
package ue.ykx.other2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.util.DaoUtils;
import ue.ykx.R;
import ue.ykx.other.EditStaffPayActivity;
import ue.ykx.other.ordergoods.OrderGoodsDeliveryOrderActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.supplier.BossPurchaseActivity;
import ue.ykx.supplier.EditSupplierActivity;
import ue.ykx.supplier.PlacePurchaseThreeUnitActivity;
import ue.ykx.supplier.SupplierActivity;

/** Rules the jobs rest on: what a screen refuses and which branch a choice takes. */
public class Other2RulesTest extends Other2TestBase {

    /** Delivering more than the order's unused pre-receipt (11 cases = 528 > 500) is refused. */
    @Test
    public void deliveryBeyondUnusedMoneyIsRefused() throws Exception {
        logIn(SALESMAN);
        // The list is started directly after logIn, and its first row is the order the delivery is
        // made from.
        OrderGoodsListActivity list = start(OrderGoodsListActivity.class);
        row(rows(list, R.id.lv_common_list, 1), 0).findViewById(R.id.tv_deliver_goods).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        OrderGoodsDeliveryOrderActivity deliver = follow(list, OrderGoodsDeliveryOrderActivity.class);
        ListView goods = rows(deliver, R.id.lv_goods_list, 1);
        row(goods, 0).findViewById(R.id.layout_num).performClick();
        // At 48 a case, 11 cases come to 528, which is over the 500 unused, while 10 would come to
        // exactly 480.
        keyIn(deliver, "11");
        click(deliver, R.id.tv_finish);
        assertEquals("还货总额不能大于尚未使用额！", toast());
        // No started activity shows that the finish tap went no further than the toast.
        assertNull(shadowOf(deliver).getNextStartedActivity());
    }

    /** A staff pay by bank transfer asks for the account instead of WeChat and Alipay amounts. */
    @Test
    public void staffPayByTransferAsksForAccount() throws Exception {
        logIn(SALESMAN);
        // The editor is opened with a "type" extra of 1, and it shows cash as the pay type by
        // default.
        EditStaffPayActivity edit = start(EditStaffPayActivity.class,
                new Intent(app, EditStaffPayActivity.class).putExtra("type", 1));
        assertEquals("现金", text(edit, R.id.txt_receipts_type));
        assertEquals(View.GONE, edit.findViewById(R.id.tr_bank_account).getVisibility());

        click(edit, R.id.tr_receipts_type);
        // choose() taps the named row and returns the chooser's result to the editor, which then
        // switches which rows it shows.
        choose(edit, CommonSelectorActivity.class, R.id.lv_common_select, "银行转账");
        assertEquals("银行转账", text(edit, R.id.txt_receipts_type));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tr_bank_account).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.tr_pay_wechat).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.tr_pay_treasure).getVisibility());
    }

    /** A supplier's e-mail, when given, must be an address. */
    @Test
    public void supplierWithBadEmailIsRefused() throws Exception {
        logIn(BOSS);
        SupplierActivity list = start(SupplierActivity.class);
        click(list, R.id.iv_add);
        EditSupplierActivity add = follow(list, EditSupplierActivity.class);
        type(add, R.id.et_name, "麦香食品厂");
        // The value has no @ or domain, so the save is refused even though the name is filled in.
        type(add, R.id.et_qq_email, "maixiang");
        click(add, R.id.iv_save);
        assertEquals("邮箱格式不正确", toast());
        // The editor staying open shows that nothing was saved.
        assertEquals(false, add.isFinishing());
    }

    /**
     * The purchase page of a goods row (its row menu) refuses a discount outside 1-100; with 3
     * cases confirmed the line joins the order, which is then saved.
     */
    @Test
    public void purchasePageChecksDiscountThenFillsOrder() throws Exception {
        logIn(BOSS);
        SupplierActivity list = start(SupplierActivity.class);
        // The purchase button on the first supplier's row opens the purchase page for that
        // supplier.
        row(rows(list, R.id.lv_supplier, 1), 0).findViewById(R.id.tv_purchase).performClick();
        BossPurchaseActivity order = follow(list, BossPurchaseActivity.class);
        ListView goods = rows(order, R.id.lv_order_bp, 3);
        ((ViewGroup) row(goods, 1)).getChildAt(1).performClick();
        // The request intent is kept so that the line's result can be delivered against the same
        // request later.
        Intent asked = shadowOf(order).peekNextStartedActivityForResult().intent;
        PlacePurchaseThreeUnitActivity line = follow(order, PlacePurchaseThreeUnitActivity.class);
        assertEquals("苏打饼干", text(line, R.id.txt_goods_name));
        // A rate of 0 is just below the 1–100 range; 100 is accepted below.
        type(line, R.id.et_discount, "0");
        click(line, R.id.tv_confirm);
        assertEquals("折扣率须在1~100之间", toast());

        type(line, R.id.et_discount, "100");
        type(line, R.id.et_purchase_num_big, "3");
        click(line, R.id.tv_confirm);
        assertEquals(true, line.isFinishing());
        // The confirmed line's result is handed back as Android would when the page finishes, so
        // the line is in the order before the order is saved.
        shadowOf(order).receiveResult(asked, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        click(order, R.id.tv_finish);
        waitUntil(order::isFinishing);
        List<PurchaseVo> purchases = DaoUtils.getInstance(app, PurchaseDao.class).findPage(null, null, null);
        // There is one purchase already stored, so the new one is second.
        assertEquals(2, purchases.size());
        // 3 cases come to 187.2, which is 62.4 a case with the rate at 100.
        assertEquals(0, new BigDecimal("187.2").compareTo(purchases.get(1).getTotalMoney()));
    }
}
