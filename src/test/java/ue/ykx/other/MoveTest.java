package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import ue.core.bas.entity.Goods;
import ue.core.biz.dao.MoveDao;
import ue.core.biz.entity.Move;
import ue.core.common.util.DaoUtils;
import ue.ykx.R;
import ue.ykx.order.EditMoveOrderFinishActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.EditMoveOrderActivity;
import ue.ykx.other.move.MoveOrderDetailsActivity;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.other.move.MoveOrderListActivity;

public class MoveTest extends OtherScreens {

    @Test
    public void warehouseKeeperMovesGoods() throws Exception {
        Activity moves = openMoves();
        assertTrue(moves instanceof MoveOrderListActivity);
        settle();
        click(moves, R.id.iv_add);
        Dialog warehouses = ShadowDialog.getLatestDialog();
        warehouses.findViewById(R.id.btn_ok).performClick();
        assertEquals(moves.getString(R.string.warehouse_out_not_null), toast());
        Activity edit = fromMainToCar(moves, warehouses);
        assertTrue(edit instanceof EditMoveOrderActivity);

        AbsListView goods = rows(edit, R.id.lv_move_goods_list, 1);
        settle();
        row(goods, 0).findViewById(R.id.layout_num).performClick();
        settle();
        keyIn(edit, "5");
        click(edit, R.id.tv_finish);
        Activity finish = next(edit);
        assertTrue(finish instanceof EditMoveOrderFinishActivity);
        click(finish, R.id.tv_all);
        back(edit, finish);
        waitUntil(edit::isFinishing);
        back(moves, edit);
        MoveDao dao = DaoUtils.getInstance(app, MoveDao.class);
        // The server's moves come down with the sync; the new one is the move it had not.
        waitUntil(() -> localMoves(dao).size() == 2 && localMoves(dao).stream().allMatch(Move::getIsPushed));
        Move move = localMoves(dao).stream().filter(m -> !m.getId().startsWith("mv")).findFirst().get();
        assertEquals("总仓", move.getWarehouseOut());
        assertEquals("车销仓", move.getWarehouseIn());
        assertEquals(5, move.getTotalLuQty().intValue());
    }

    @Test
    public void warehouseKeeperConfirmsMove() throws Exception {
        // The list shows this month's moves; the move of the data file is older, so its details
        // open with the intent the list's row builds.
        logIn(WAREHOUSE_KEEPER);
        Intent intent = new Intent(app, MoveOrderDetailsActivity.class).putExtra("id", "mv000000000000000000000000000001");
        Activity details = start(MoveOrderDetailsActivity.class, intent);
        waitUntil(() -> text(details, R.id.txt_no).equals("YK001"));
        assertEquals("车销仓", text(details, R.id.txt_warehouse_in));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_confirm_move_order).getVisibility());
        click(details, R.id.tv_confirm_move_order);
        confirm();
        waitUntil(() -> details.findViewById(R.id.tv_confirm_move_order).getVisibility() == View.GONE);
        assertEquals(details.getString(R.string.save_success), toast());
    }

    /**
     * 商品移仓 总仓 → 车销仓 of 4 cases of water and 2 of biscuits, then confirmed from its details:
     * 96 bottles and 24 bags move, as each warehouse's stock list shows in cases.
     */
    @Test
    public void confirmedMoveMovesCasesOfTwoGoods() throws Exception {
        Activity moves = openMoves();
        settle();
        click(moves, R.id.iv_add);
        Dialog warehouses = ShadowDialog.getLatestDialog();
        Activity edit = fromMainToCar(moves, warehouses);
        AbsListView goods = rows(edit, R.id.lv_move_goods_list, 2);
        settle();
        String[][] moved = {{"矿泉水550ml", "4"}, {"苏打饼干", "2"}};
        for (String[] line : moved) {
            row(goods, goods(goods, line[0])).findViewById(R.id.layout_num).performClick();
            settle();
            keyIn(edit, line[1]);
        }
        click(edit, R.id.tv_finish);
        Activity finish = next(edit);
        click(finish, R.id.tv_all);
        back(edit, finish);
        waitUntil(edit::isFinishing);
        back(moves, edit);
        MoveDao dao = DaoUtils.getInstance(app, MoveDao.class);
        waitUntil(() -> localMoves(dao).size() == 2 && localMoves(dao).stream().allMatch(Move::getIsPushed));
        Move move = localMoves(dao).stream().filter(m -> !m.getId().startsWith("mv")).findFirst().get();

        Activity details = start(MoveOrderDetailsActivity.class, new Intent(app, MoveOrderDetailsActivity.class).putExtra("id", move.getId()));
        waitUntil(() -> text(details, R.id.txt_no).equals(move.getCode()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_confirm_move_order).getVisibility());
        click(details, R.id.tv_confirm_move_order);
        confirm();
        waitUntil(() -> details.findViewById(R.id.tv_confirm_move_order).getVisibility() == View.GONE);
        assertEquals("6整0散", text(details, R.id.txt_total_num));

        // Each warehouse's stock list, as the stock by category opens it.
        for (String[] warehouse : new String[][] {{"总仓", "16箱", "8箱"}, {"车销仓", "4箱", "2箱"}}) {
            Activity stock = start(GoodsStockListActivity.class,
                    new Intent(app, GoodsStockListActivity.class).putExtra("load_type", "category_stock").putExtra("warehouse", warehouse[0]));
            AbsListView list = rows(stock, R.id.lv_goods_stock_list, 2);
            assertEquals(warehouse[1], stockText(list, "矿泉水550ml"));
            assertEquals(warehouse[2], stockText(list, "苏打饼干"));
        }
    }

    /** In the cart of water and biscuits, a search for 苏打 then undoing its one row leaves the water. */
    @Test
    public void undoingASearchedCartRowRemovesThatGoods() throws Exception {
        Activity moves = openMoves();
        settle();
        click(moves, R.id.iv_add);
        Activity edit = fromMainToCar(moves, ShadowDialog.getLatestDialog());
        AbsListView goods = rows(edit, R.id.lv_move_goods_list, 2);
        settle();
        for (String name : new String[] {"矿泉水550ml", "苏打饼干"}) {
            row(goods, goods(goods, name)).findViewById(R.id.layout_num).performClick();
            settle();
            keyIn(edit, "1");
        }
        click(edit, R.id.layout_cart);
        type(edit, R.id.et_find, "苏打");
        settle();
        assertEquals(1, data(goods).getCount());
        swipeMenu(goods, 0);
        assertEquals(1, data(goods).getCount());
        assertEquals("矿泉水550ml", ((MoveOrder) data(goods).getItem(0)).getGoodsName());
    }

    /**
     * A new move 车销仓 → 总仓, its warehouses swapped before its goods show, is a return move: it is
     * filled once from stock, and the 5 cases of water typed then stay when the tab reloads.
     */
    @Test
    public void returnMoveKeepsTypedQuantityOnReload() throws Exception {
        Activity moves = openMoves();
        settle();
        click(moves, R.id.iv_add);
        Dialog warehouses = ShadowDialog.getLatestDialog();
        warehouses.findViewById(R.id.txt_warehouse_out).performClick();
        pick(moves, "车销仓");
        warehouses.findViewById(R.id.txt_warehouse_in).performClick();
        pick(moves, "总仓");
        warehouses.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> shadowOf(moves).peekNextStartedActivity() != null);
        CountDownLatch settings = holdTasks();
        Activity edit = next(moves);
        CountDownLatch loads = holdTasks();
        settings.countDown();
        AbsListView list = list(edit, R.id.lv_move_goods_list);
        waitUntil(() -> data(list) != null);
        click(edit, R.id.iv_move);
        loads.countDown();
        waitForTasks();
        row(list, goods(list, "矿泉水550ml")).findViewById(R.id.layout_num).performClick();
        settle();
        keyIn(edit, "5");
        String typed = text(edit, R.id.txt_total);
        click(edit, R.id.tv_all);
        waitForTasks();
        assertEquals(typed, text(edit, R.id.txt_total));
    }

    /** The boss's 分级 of a move he edits loads its goods from the server: with the server gone, it says so. */
    @Test
    public void classifiedMoveGoodsLoadFailureIsShown() throws Exception {
        logIn(BOSS);
        Activity details = start(MoveOrderDetailsActivity.class,
                new Intent(app, MoveOrderDetailsActivity.class).putExtra("id", "mv000000000000000000000000000001"));
        waitUntil(() -> text(details, R.id.txt_no).equals("YK001"));
        click(details, R.id.iv_update);
        waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Activity edit = next(details);
        waitUntil(() -> data(list(edit, R.id.lv_move_goods_list)) != null);
        waitForTasks();
        StubServer.stop();
        click(edit, R.id.btn_classify);
        waitForTasks();
        assertEquals(edit.getString(R.string.toast_network_error), toast());
    }

    /** In the new move's warehouse dialog, 总仓 out and 车销仓 in, then OK: answers the move's edit screen. */
    private static Activity fromMainToCar(Activity moves, Dialog warehouses) throws Exception {
        warehouses.findViewById(R.id.txt_warehouse_out).performClick();
        pick(moves, "总仓");
        warehouses.findViewById(R.id.txt_warehouse_in).performClick();
        pick(moves, "车销仓");
        warehouses.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> shadowOf(moves).peekNextStartedActivity() != null);
        return next(moves);
    }

    /** The position of the goods' row. */
    private static int goods(AbsListView list, String name) {
        for (int i = 0; i < data(list).getCount(); i++) {
            if (name.equals(((Goods) data(list).getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no goods " + name);
    }

    /** The stock the goods' row of a stock list shows. */
    private static String stockText(AbsListView list, String name) {
        return ((TextView) row(list, goods(list, name)).findViewById(R.id.txt_goods_stock)).getText().toString();
    }

    /** The moves in the phone's database. */
    private static List<Move> localMoves(MoveDao dao) {
        try {
            return dao.findPage(false, null, null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
