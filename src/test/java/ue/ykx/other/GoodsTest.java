package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ue.core.bas.vo.GoodsPriceVo;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.entity.Goods;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.report.vo.StockProportionVo;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.other.goods.EditGoodsActivity;
import ue.ykx.other.goods.GoodsDetailsActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsStockInventoryActivity;
import ue.ykx.other.goods.GoodsStockInventoryDetailsActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.goods.SelectGoodsCategoryFragment;
import ue.ykx.shell.RegisterJobTest;

public class GoodsTest extends OtherScreens {

    @Test
    public void salesmanSearchesGoodsAndOpensDetails() throws Exception {
        Activity goods = openFromOther(SALESMAN, R.id.layout_goods);
        assertTrue(goods instanceof GoodsListActivity);
        AbsListView list = rows(goods, R.id.lv_goods_list, 3);
        type(goods, R.id.et_find, "饼干");
        waitUntil(() -> data(list).getCount() == 1);
        tapRow(list, 0);
        Activity details = next(goods);
        assertTrue(details instanceof GoodsDetailsActivity);
        waitUntil(() -> text(details, R.id.txt_goods_name).equals("苏打饼干"));
        assertEquals("麦香", text(details, R.id.txt_goods_brand));
    }

    @Test
    public void bossAddsGoods() throws Exception {
        Activity goods = openFromBossMe(R.id.layout_goods);
        AbsListView list = rows(goods, R.id.lv_goods_list, 3);
        click(goods, R.id.iv_add);
        Activity edit = next(goods);
        assertTrue(edit instanceof EditGoodsActivity);
        settle();
        click(edit, R.id.iv_save);
        assertEquals(edit.getString(R.string.goods_name_not_null), toast());

        Activity details = saveGreenTea(edit, 2);
        assertTrue(details instanceof GoodsDetailsActivity);
        waitUntil(() -> text(details, R.id.txt_goods_name).equals("绿茶500ml"));
        assertEquals("饮料", text(details, R.id.txt_goods_type));
        assertEquals("绿茶500ml", ((GoodsVo) data(list).getItem(0)).getName());
    }

    /** A goods list the boss has left takes none of the goods he adds afterwards. */
    @Test
    public void leftGoodsListTakesNoLaterGoods() throws Exception {
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        click(main, R.id.tv_me);
        click(main, R.id.layout_goods);
        AbsListView leftList = leftBehind(main, R.id.lv_goods_list, 3);

        click(main, R.id.layout_goods);
        Activity goods = next(main);
        AbsListView list = rows(goods, R.id.lv_goods_list, 3);
        click(goods, R.id.iv_add);
        Activity edit = next(goods);
        settle();
        saveGreenTea(edit, 2);
        assertEquals("绿茶500ml", ((GoodsVo) data(list).getItem(0)).getName());
        assertEquals(3, data(leftList).getCount());
    }

    /**
     * In a new enterprise the boss's first goods leaves 同步数据 (我 → 设置) and his next login
     * working: its row keeps the version the push answered, so the sync does not take the table
     * for new.
     */
    @Test
    public void newEnterprisesFirstGoodsKeepsTheSyncWorking() throws Exception {
        RegisterJobTest.newEnterprise("13900000009");
        MainBossActivity main = start(MainBossActivity.class, logIn("13900000009"));
        click(main, R.id.tv_me);
        click(main, R.id.layout_goods);
        Activity goods = next(main);
        click(goods, R.id.iv_add);
        Activity edit = next(goods);
        settle();
        saveGreenTea(edit, 1);

        click(main, R.id.layout_setting);
        Activity settings = next(main);
        click(settings, R.id.tr_sync_data);
        waitUntil(() -> app.getString(R.string.sync_success).equals(toast()));
        assertEquals(MainBossActivity.class.getName(), logIn("13900000009").getComponent().getClassName());
    }

    /**
     * Saves 绿茶500ml of the first of the enterprise's categories (their count) and brand 清泉 on the
     * add screen; answers the screen it opens.
     */
    private static Activity saveGreenTea(Activity edit, int categories) throws Exception {
        type(edit, R.id.et_goods_name, "绿茶500ml");
        click(edit, R.id.tr_goods_category);
        tapRow(rows(edit, R.id.lv_select_common, categories), 0);
        choose(edit, R.id.tr_goods_brand, "清泉");
        click(edit, R.id.iv_save);
        waitUntil(edit::isFinishing);
        return next(edit);
    }

    /** A category of the add screen's picker tapped a second time folds up again and stays chosen. */
    @Test
    public void categoryTappedTwiceStaysChosen() throws Exception {
        Activity edit = categoryPicker();
        AbsListView categories = rows(edit, R.id.lv_select_common, 2);
        tapRow(categories, 0);
        waitUntil(() -> text(edit, R.id.txt_goods_category).equals("饮料"));
        tapRow(categories, 0);
        settle();
        assertEquals("饮料", text(edit, R.id.txt_goods_category));
        assertEquals(2, data(categories).getCount());
    }

    /** A keyword typed in the add screen's category picker leaves only the categories it names. */
    @Test
    public void categoryPickerSearchFindsTheCategory() throws Exception {
        Activity edit = categoryPicker();
        AbsListView categories = rows(edit, R.id.lv_select_common, 2);
        type(edit, R.id.et_find, "饼干");
        waitUntil(() -> data(categories).getCount() == 1);
        assertEquals("饼干", ((SelectGoodsCategoryFragment.GoodsCategoryWithFloor) data(categories).getItem(0)).goodsCategory.getName());
    }

    /** The boss's add-goods screen with its category picker open. */
    private Activity categoryPicker() throws Exception {
        Activity goods = openFromBossMe(R.id.layout_goods);
        click(goods, R.id.iv_add);
        Activity edit = next(goods);
        settle();
        click(edit, R.id.tr_goods_category);
        return edit;
    }

    /** A category chosen on the goods filter is still in its answer when the filter is finished again unchanged. */
    @Test
    public void goodsFilterKeepsItsCategoryWhenFinishedAgain() throws Exception {
        Activity goods = openFromBossMe(R.id.layout_goods);
        AbsListView list = rows(goods, R.id.lv_goods_list, 3);
        click(goods, R.id.ob_screen);
        Activity filter = next(goods);
        click(filter, R.id.tr_goods_category);
        tapRow(rows(filter, R.id.lv_select_common, 2), 0);
        waitUntil(() -> text(filter, R.id.txt_goods_category).equals("饮料"));
        click(filter, R.id.iv_finish);
        back(goods, filter);
        waitUntil(() -> data(list).getCount() == 2);

        click(goods, R.id.ob_screen);
        Activity again = next(goods);
        assertEquals("饮料", text(again, R.id.txt_goods_category));
        click(again, R.id.iv_finish);
        assertEquals("01", shadowOf(again).getResultIntent().getStringExtra("mGoodsCategoryCode"));
    }

    @Test
    public void bossChangesGoodsPrice() throws Exception {
        Activity prices = openFromBossMe(R.id.layout_goods_price);
        assertTrue(prices instanceof GoodsPriceActivity);
        AbsListView list = rows(prices, R.id.lv_goods_price, 3);
        assertEquals("批发价", text(prices, R.id.txt_price_category));
        swipeMenu(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_selling_price_big)).setText("45");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> toast() != null && toast().equals(prices.getString(R.string.update_success)));
        waitUntil(() -> ((GoodsPriceVo) data(list).getItem(0)).getLuPrice().intValue() == 45);
    }

    @Test
    public void bossLooksUpStock() throws Exception {
        Activity stock = openFromBossMe(R.id.layout_goods_qty);
        assertTrue(stock instanceof GoodsStockListActivity);
        AbsListView list = rows(stock, R.id.lv_goods_stock_list, 3);
        assertEquals("32整 0中 6散 ", text(stock, R.id.txt_qty_total));
        type(stock, R.id.et_find, "可乐");
        waitUntil(() -> data(list).getCount() == 1);
        assertEquals(30, ((GoodsStockVo) data(list).getItem(0)).getStockQty().intValue());
        // 30 cans of 12 a case.
        assertEquals("2整 0中 6散 ", text(stock, R.id.txt_qty_total));
    }

    /** The boss's 本期库存 (the stock by goods category), from his home screen. */
    private Activity openThisQty() throws Exception {
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        click(main, R.id.layout_this_qty);
        return next(main);
    }

    /** 本期库存 switched to the goods lists them by stock, from the most, as its stock button shows. */
    @Test
    public void thisQtyGoodsStartByStock() throws Exception {
        Activity stock = openThisQty();
        rows(stock, R.id.lv_goods_stock_list, 2);
        click(stock, R.id.tv_right);
        AbsListView list = rows(stock, R.id.lv_goods_stock_list, 3);
        assertEquals("矿泉水550ml", ((GoodsStockVo) data(list).getItem(0)).getName());
    }

    /** A keyword typed in 本期库存's category stock finds the category, not its goods. */
    @Test
    public void thisQtySearchFindsTheCategory() throws Exception {
        Activity stock = openThisQty();
        AbsListView list = rows(stock, R.id.lv_goods_stock_list, 2);
        type(stock, R.id.et_find, "饼干");
        waitUntil(() -> data(list).getCount() == 1);
        assertEquals("饼干", ((GoodsStockVo) data(list).getItem(0)).getName());
    }

    /** 本期库存's category stock scrolled to its end asks for the page after the first, and there is none. */
    @Test
    public void thisQtyScrolledToItsEndAsksForTheNextPage() throws Exception {
        Activity stock = openThisQty();
        AbsListView list = rows(stock, R.id.lv_goods_stock_list, 2);
        // A slow drag up by 200 pixels, released with the finger at rest.
        View pull = stock.findViewById(R.id.lv_goods_stock_list);
        for (int i = 0; i <= 4; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, 210 - i * 50, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 1400, MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil(() -> stock.getString(R.string.no_more_data).equals(toast()));
        assertEquals(2, data(list).getCount());
    }

    /** A stats tab of the boss's 本期库存 analysis tapped again reloads its list in the tab's own order. */
    @Test
    public void stockStatsTabReloadsItsList() throws Exception {
        Activity stock = openThisQty();
        click(stock, R.id.tv_current_inventory);
        click(stock, R.id.tr_tag2);
        AbsListView list = rows(stock, R.id.lv_list, 3);
        waitUntil(() -> ((StockProportionVo) data(list).getItem(1)).getName().equals("苏打饼干"));
        // 数量, by the stock quantity the rows show, from the most.
        click(stock, R.id.ob_tag1);
        waitUntil(() -> ((StockProportionVo) data(list).getItem(1)).getName().equals("矿泉水550ml"));
        // The tab starts again by stock money, from the most.
        click(stock, R.id.tr_tag2);
        waitUntil(() -> ((StockProportionVo) data(list).getItem(1)).getName().equals("苏打饼干"));
    }

    @Test
    public void salesmanTakesStock() throws Exception {
        Activity checks = openFromOther(SALESMAN, R.id.layout_stock_inventory);
        settle();
        click(checks, R.id.iv_add);
        pick(checks, "总仓");
        Activity count = next(checks);
        assertTrue(count instanceof GoodsStockInventoryActivity);
        click(count, R.id.iv_save);
        assertEquals(count.getString(R.string.toast_please_add_inventory_goods), toast());

        AbsListView stock = rows(count, R.id.lv_goods_stock_inventory, 3);
        row(stock, 0).findViewById(R.id.layout_num).performClick();
        settle();
        keyIn(count, "18");
        click(count, R.id.iv_save);
        waitUntil(count::isFinishing);
        back(checks, count);
        AbsListView list = rows(checks, R.id.lv_goods_stock_inventory_list, 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("总仓", ((CheckStock) data(list).getItem(i)).getWarehouse());
        }
    }

    @Test
    public void bossApprovesStockTaking() throws Exception {
        Activity checks = openFromBossMe(R.id.layout_stock_inventory);
        tapRow(rows(checks, R.id.lv_goods_stock_inventory_list, 1), 0);
        Activity details = next(checks);
        assertTrue(details instanceof GoodsStockInventoryDetailsActivity);
        waitUntil(() -> details.findViewById(R.id.iv_print).getVisibility() == View.VISIBLE);
        click(details, R.id.iv_print);
        confirm();
        waitUntil(() -> details.getString(R.string.save_success).equals(toast()));
    }

    /**
     * 盘点 总仓: the stock of whole-case goods shows in cases (10 cases of biscuits, 20 of water);
     * counted as 13 and 19 cases, the stock-taking's details hold differences of 3 and -1 cases.
     */
    @Test
    public void stockTakingCountsWholeCaseGoodsInCases() throws Exception {
        Activity checks = openFromOther(SALESMAN, R.id.layout_stock_inventory);
        settle();
        click(checks, R.id.iv_add);
        pick(checks, "总仓");
        Activity count = next(checks);
        AbsListView stock = rows(count, R.id.lv_goods_stock_inventory, 3);
        String[][] counted = {{"苏打饼干", "10箱", "13"}, {"矿泉水550ml", "20箱", "19"}};
        for (String[] goods : counted) {
            int position = position(stock, goods[0]);
            assertEquals(goods[1], ((TextView) row(stock, position).findViewById(R.id.txt_num_big)).getText().toString());
            row(stock, position).findViewById(R.id.layout_num).performClick();
            settle();
            keyIn(count, goods[2]);
        }
        click(count, R.id.iv_save);
        waitUntil(count::isFinishing);
        back(checks, count);
        AbsListView list = rows(checks, R.id.lv_goods_stock_inventory_list, 2);
        int mine = "PD001".equals(((CheckStock) data(list).getItem(0)).getCode()) ? 1 : 0;
        tapRow(list, mine);
        Activity details = next(checks);
        AbsListView lines = rows(details, R.id.lv_stock_inventory_details, 2);
        for (int i = 0; i < 2; i++) {
            CheckStockDtlVo line = (CheckStockDtlVo) data(lines).getItem(i);
            boolean biscuits = line.getGoods().equals("g0000000000000000000000000000002");
            assertEquals(biscuits ? 3 : -1, line.getLuQtyDifference().intValue());
            // The row shows the counted quantity in the goods' unit.
            assertEquals(biscuits ? "13箱" : "19箱", ((TextView) row(lines, i).findViewById(R.id.txt_actual_qty)).getText().toString());
        }
    }

    /** With the small unit chosen first (个人设置), whole-case biscuits counted as 13 are still 13 cases. */
    @Test
    public void stockTakingCountsWholeCaseGoodsWithSmallUnitFirst() throws Exception {
        Activity checks = openFromOther(SALESMAN, R.id.layout_stock_inventory);
        SharedPreferencesUtils.putBoolean(checks, "user", "is_default_big_num_print", false);
        settle();
        click(checks, R.id.iv_add);
        pick(checks, "总仓");
        Activity count = next(checks);
        AbsListView stock = rows(count, R.id.lv_goods_stock_inventory, 3);
        row(stock, position(stock, "苏打饼干")).findViewById(R.id.layout_num).performClick();
        settle();
        keyIn(count, "13");
        click(count, R.id.iv_save);
        waitUntil(count::isFinishing);
        back(checks, count);
        AbsListView list = rows(checks, R.id.lv_goods_stock_inventory_list, 2);
        tapRow(list, "PD001".equals(((CheckStock) data(list).getItem(0)).getCode()) ? 1 : 0);
        Activity details = next(checks);
        CheckStockDtlVo line = (CheckStockDtlVo) data(rows(details, R.id.lv_stock_inventory_details, 1)).getItem(0);
        assertEquals(3, line.getLuQtyDifference().intValue());
    }

    /** The position of the goods' row. */
    private static int position(AbsListView list, String name) {
        for (int i = 0; i < data(list).getCount(); i++) {
            if (name.equals(((Goods) data(list).getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no goods " + name);
    }
}
