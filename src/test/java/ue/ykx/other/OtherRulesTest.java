/*
 * Robolectric tests that drive the goods, fee, move and pre-receipt screens through the helpers of
 * OtherScreens and check their rules. Each validation test fills a form one field at a time and
 * taps save or OK after each step, so exactly one check fails each time and its toast can be
 * compared with the expected string resource. The steps must run in this order, because each one
 * leaves the earlier fields filled. The pre-receipt test first writes a confirmed record through
 * the app's async tasks, so that the list has a row to open.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ue.core.biz.asynctask.ConfirmPreReceiptAsyncTask;
import ue.core.biz.asynctask.SavePreReceiptAsyncTask;
import ue.core.biz.entity.PreReceipt;
import ue.ykx.MainActivity;
import ue.ykx.R;

/** The checks and permissions the goods, fee, move and pre-receipt jobs rest on. */
public class OtherRulesTest extends OtherScreens {

    @Test
    public void salesmanCannotAddGoodsOrChangePrices() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_other);
        click(main, R.id.layout_goods);
        Activity goods = next(main);
        // Waiting for three rows means the screen has finished loading before the visibility of
        // its add button is read.
        rows(goods, R.id.lv_goods_list, 3);
        assertEquals(View.GONE, goods.findViewById(R.id.iv_add).getVisibility());

        click(main, R.id.layout_goods_price);
        Activity prices = next(main);
        AbsListView list = rows(prices, R.id.lv_goods_price, 3);
        // A row has no swipe menu beside it: only the row itself.
        assertEquals(1, menuRow(list, 0).getChildCount());
    }

    @Test
    public void bulkGoodsNeedALargeUnitOfMoreThanOneOfAnotherUnit() throws Exception {
        Activity goods = openFromBossMe(R.id.layout_goods);
        click(goods, R.id.iv_add);
        Activity edit = next(goods);
        settle();
        type(edit, R.id.et_goods_name, "散装瓜子");
        click(edit, R.id.tr_goods_category);
        // The list must show at least two categories, and position 1 is the second one.
        tapRow(rows(edit, R.id.lv_select_common, 2), 1);
        choose(edit, R.id.tr_goods_brand, "麦香");
        choose(edit, R.id.tr_sale_mode, edit.getString(R.string.bulk_sales));
        // Name, category, brand and bulk mode are all filled here, so the first check that fails
        // is the missing large-unit quantity.
        click(edit, R.id.iv_save);
        assertEquals(edit.getString(R.string.lu_qty_not_null), toast());

        // A quantity of 1 is rejected on its own: the large unit must hold more than one of the
        // other unit.
        type(edit, R.id.et_lu_qty, "1");
        click(edit, R.id.iv_save);
        assertEquals(edit.getString(R.string.lu_qty_eq_one), toast());

        // Both units start as the first unit of the list.
        type(edit, R.id.et_lu_qty, "20");
        choose(edit, R.id.tr_lu_unit, "箱");
        choose(edit, R.id.tr_goods_unit, "箱");
        click(edit, R.id.iv_save);
        assertEquals(edit.getString(R.string.unit_lu_unit_not_equal), toast());
    }

    @Test
    public void feeNeedsCategoryAndMoney() throws Exception {
        Activity fees = openFromOther(SALESMAN, R.id.layout_fee);
        click(fees, R.id.iv_add);
        Activity edit = next(fees);
        settle();
        click(edit, R.id.tr_customer_name);
        // A customer is chosen first, so the next save fails on the missing category and not on
        // the customer.
        tapRow(rows(edit, R.id.lv_select_customer, 2), 0);
        click(edit, R.id.iv_save);
        assertEquals(edit.getString(R.string.fee_category_not_null), toast());

        // With the category set and no money typed, the next check to fail is the money.
        choose(edit, R.id.tr_fee_category, "陈列费");
        click(edit, R.id.iv_save);
        assertEquals(edit.getString(R.string.money_not_null), toast());
    }

    @Test
    public void moveNeedsTwoDifferentWarehouses() throws Exception {
        Activity moves = openMoves();
        settle();
        click(moves, R.id.iv_add);
        Dialog warehouses = ShadowDialog.getLatestDialog();
        warehouses.findViewById(R.id.txt_warehouse_out).performClick();
        pick(moves, "总仓");
        // Only the out warehouse is set, so the dialog reports that a warehouse is still missing.
        warehouses.findViewById(R.id.btn_ok).performClick();
        assertEquals(moves.getString(R.string.warehouse_out_in_null), toast());

        warehouses.findViewById(R.id.txt_warehouse_in).performClick();
        // The in warehouse is set to the same warehouse as the out one, so this triggers the check
        // that the two must differ.
        pick(moves, "总仓");
        warehouses.findViewById(R.id.btn_ok).performClick();
        assertEquals(moves.getString(R.string.warehouse_out_not_warehouse_in_common), toast());
    }

    @Test
    public void finishedPreReceiptOpensReadOnly() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        // The list shows the last seven months' pre-receipts (the data's are of 2024): one taken and confirmed now.
        PreReceipt pre = new PreReceipt();
        pre.setCustomer("c0000000000000000000000000000001");
        pre.setPreReceiptMoney(BigDecimal.valueOf(100));
        pre.setPreReceiptDate(new Date());
        pre.setReceiptMode(PreReceipt.ReceiptMode.cash);
        // Each get blocks for up to 60 seconds until its task finishes, so the confirm runs on the
        // saved record and the list reads it.
        new SavePreReceiptAsyncTask(app, pre, null).execute().get(60, TimeUnit.SECONDS);
        new ConfirmPreReceiptAsyncTask(app, pre.getId()).execute().get(60, TimeUnit.SECONDS);
        click(main, R.id.tv_other);
        click(main, R.id.layout_pre_receipt);
        Activity list = next(main);
        tapRow(rows(list, R.id.lv_pre_receipt_list, 1), 0);
        Activity details = next(list);
        waitUntil(() -> !text(details, R.id.txt_customer_name).isEmpty());
        assertEquals(View.GONE, details.findViewById(R.id.iv_save).getVisibility());
        click(details, R.id.tr_customer_name);
        // Tapping the customer row of a finished pre-receipt puts no customer picker on the
        // details screen.
        assertNull(details.findViewById(R.id.lv_select_customer));
    }
}
