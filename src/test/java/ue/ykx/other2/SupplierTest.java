/*
 * Drives the boss's supplier and purchase screens: adding and deleting a supplier, approving and
 * confirming a purchase from its row, placing a purchase, and checking that a confirmed purchase
 * adds to stock. openSuppliers reaches the supplier list from the 我 tab of MainBossActivity, and
 * suppliers() and purchases() read the stored records back for the assertions. On the purchase
 * list, the second child of a row view is its menu; one tap on it takes a created purchase to
 * approved, and the next takes it to finished.
 */
package ue.ykx.other2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import ue.core.bas.dao.SupplierDao;
import ue.core.bas.vo.SupplierVo;
import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.supplier.BossPurchaseActivity;
import ue.ykx.supplier.EditSupplierActivity;
import ue.ykx.supplier.PurchaseActivity;
import ue.ykx.supplier.PurchaseDetailsActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.supplier.SupplierDetailsActivity;

public class SupplierTest extends Other2TestBase {

    /**
     * Unfiltered, and read afresh on each call.
     */
    private List<SupplierVo> suppliers() throws Exception {
        return DaoUtils.getInstance(app, SupplierDao.class).findPage(null, null, null);
    }

    /**
     * Unfiltered, and read afresh on each call, so the status checks see the saved state.
     */
    private List<PurchaseVo> purchases() throws Exception {
        return DaoUtils.getInstance(app, PurchaseDao.class).findPage(null, null, null);
    }

    /**
     * Each test that uses this enters as the boss through the 我 tab.
     */
    private SupplierActivity openSuppliers() throws Exception {
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        click(main, R.id.tv_me);
        click(main, R.id.title_supplier);
        return follow(main, SupplierActivity.class);
    }

    /** 我 → 供应商 → 新增: a nameless supplier is refused; a named one is saved; another is deleted from its details. */
    @Test
    public void bossAddsAndDeletesSupplier() throws Exception {
        SupplierActivity list = openSuppliers();
        rows(list, R.id.lv_supplier, 1);
        click(list, R.id.iv_add);
        EditSupplierActivity add = follow(list, EditSupplierActivity.class);
        click(add, R.id.iv_save);
        // The name is checked first, so the save with nothing filled in is refused.
        assertEquals("名称不能为空", toast());
        type(add, R.id.et_name, "麦香食品厂");
        type(add, R.id.et_mobile, "13700000002");
        click(add, R.id.iv_save);
        waitUntil(add::isFinishing);
        // The new supplier is stored after the one already there, so it is index 1.
        assertEquals("麦香食品厂", suppliers().get(1).getName());
        assertEquals("13700000002", suppliers().get(1).getMobile());
        ListView rows = rows(list, R.id.lv_supplier, 2);

        // The wait below shows that row 1 is the stored 清泉饮品厂, so the list puts the new supplier
        // above it.
        tapRow(rows, 1);
        SupplierDetailsActivity details = follow(list, SupplierDetailsActivity.class);
        waitUntil(() -> text(details, R.id.txt_name).equals("清泉饮品厂"));
        click(details, R.id.iv_update);
        EditSupplierActivity edit = follow(details, EditSupplierActivity.class);
        assertEquals("清泉饮品厂", text(edit, R.id.et_name));
        // Deleting from the editor leaves only the new supplier, as the checks below show.
        click(edit, R.id.btn_delete);
        waitUntil(edit::isFinishing);
        assertEquals(1, suppliers().size());
        assertEquals("麦香食品厂", suppliers().get(0).getName());
    }

    /** Supplier details → 采购明细: the created purchase is approved, then confirmed, from its row menu; its details show it. */
    @Test
    public void bossApprovesAndConfirmsPurchase() throws Exception {
        SupplierActivity list = openSuppliers();
        tapRow(rows(list, R.id.lv_supplier, 1), 0);
        SupplierDetailsActivity details = follow(list, SupplierDetailsActivity.class);
        waitUntil(() -> text(details, R.id.txt_name).equals("清泉饮品厂"));
        click(details, R.id.tv_purchase_detail);
        PurchaseActivity purchases = follow(details, PurchaseActivity.class);
        ListView rows = rows(purchases, R.id.lv_purchases, 1);

        ((ViewGroup) row(rows, 0)).getChildAt(1).performClick();
        // The first menu tap approves the purchase; the wait reads the adapter's item, which
        // changes only once the list has reloaded.
        waitUntil(() -> ((PurchaseVo) rows.getAdapter().getItem(0)).getStatus() == Purchase.Status.approved);
        assertEquals("审核成功", toast());
        ((ViewGroup) row(rows, 0)).getChildAt(1).performClick();
        // The same menu tap on an approved purchase confirms it.
        waitUntil(() -> ((PurchaseVo) rows.getAdapter().getItem(0)).getStatus() == Purchase.Status.finished);
        assertEquals("确认成功", toast());
        // The stored record agrees with the list.
        assertEquals(Purchase.Status.finished, purchases().get(0).getStatus());

        tapRow(rows, 0);
        PurchaseDetailsActivity purchase = follow(purchases, PurchaseDetailsActivity.class);
        waitUntil(() -> text(purchase, R.id.txt_supplier_name).equals("清泉饮品厂"));
        // The stored purchase's details show two lines.
        rows(purchase, R.id.lv_order_details, 2);
    }

    /** Supplier row → 采购: nothing ordered is refused; 5 cases of water are saved as a new purchase. */
    @Test
    public void bossPlacesPurchase() throws Exception {
        SupplierActivity list = openSuppliers();
        ListView suppliers = rows(list, R.id.lv_supplier, 1);
        row(suppliers, 0).findViewById(R.id.tv_purchase).performClick();
        BossPurchaseActivity order = follow(list, BossPurchaseActivity.class);
        ListView goods = rows(order, R.id.lv_order_bp, 3);
        click(order, R.id.iv_cart_dp);
        // The cart with nothing chosen is refused.
        assertEquals("请添加商品", toast());

        row(goods, 0).findViewById(R.id.layout_num).performClick();
        // keyIn enters the count for the row whose layout_num was tapped.
        keyIn(order, "5");
        click(order, R.id.tv_finish);
        waitUntil(order::isFinishing);
        assertEquals(2, purchases().size());
        PurchaseVo saved = purchases().get(1);
        assertEquals("sp000000000000000000000000000001", saved.getSupplier());
        assertEquals(Purchase.Status.created, saved.getStatus());
        // 5 cases of water come to 132, which is 26.4 a case.
        assertEquals(0, new BigDecimal("132").compareTo(saved.getTotalMoney()));
    }

    /**
     * Supplier row → 采购 2 cases of water and 3 of biscuits, then 采购明细: approved and confirmed,
     * the purchase puts 48 bottles and 36 bags in stock, which 库存查询 shows in cases.
     */
    @Test
    public void confirmedPurchaseFillsStockByItsUnits() throws Exception {
        // This takes the same path as openSuppliers but keeps main, because the stock list is
        // opened from it at the end.
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        click(main, R.id.tv_me);
        click(main, R.id.title_supplier);
        SupplierActivity list = follow(main, SupplierActivity.class);
        row(rows(list, R.id.lv_supplier, 1), 0).findViewById(R.id.tv_purchase).performClick();
        BossPurchaseActivity order = follow(list, BossPurchaseActivity.class);
        ListView goods = rows(order, R.id.lv_order_bp, 3);
        // Rows are found by goods name, so the counts do not depend on the order of the goods.
        row(goods, rowWith(goods, "矿泉水550ml")).findViewById(R.id.layout_num).performClick();
        keyIn(order, "2");
        row(goods, rowWith(goods, "苏打饼干")).findViewById(R.id.layout_num).performClick();
        keyIn(order, "3");
        click(order, R.id.tv_finish);
        waitUntil(order::isFinishing);
        // After the save, the order screen has started the purchase list, which follow() opens.
        PurchaseActivity purchases = follow(order, PurchaseActivity.class);
        ListView rows = rows(purchases, R.id.lv_purchases, 2);
        // There are two purchases, the stored CG20240601001 and the new one; mine is the index of
        // the new one, so 1 if the stored one is first, else 0.
        int mine = ((PurchaseVo) rows.getAdapter().getItem(0)).getCode().equals("CG20240601001") ? 1 : 0;
        ((ViewGroup) row(rows, mine)).getChildAt(1).performClick();
        waitUntil(() -> ((PurchaseVo) rows.getAdapter().getItem(mine)).getStatus() == Purchase.Status.approved);
        ((ViewGroup) row(rows, mine)).getChildAt(1).performClick();
        // Only once it is finished does the purchase count toward stock, which is read next.
        waitUntil(() -> ((PurchaseVo) rows.getAdapter().getItem(mine)).getStatus() == Purchase.Status.finished);

        // main is still the boss screen, and the stock list opens from its layout_goods_qty entry.
        click(main, R.id.layout_goods_qty);
        GoodsStockListActivity stock = follow(main, GoodsStockListActivity.class);
        ListView stockRows = rows(stock, R.id.lv_goods_stock_list, 3);
        // 20 + 2 cases of 24 bottles, 10 + 3 cases of 12 bags.
        assertEquals("22箱", stockText(stockRows, "矿泉水550ml"));
        assertEquals("13箱", stockText(stockRows, "苏打饼干"));
    }

    /** The stock the stock list's row of the goods shows. */
    private static String stockText(ListView list, String goods) {
        // Reads txt_goods_stock from a freshly built view of the goods' row.
        View row = row(list, rowWith(list, goods));
        return ((TextView) row.findViewById(R.id.txt_goods_stock)).getText().toString();
    }
}
