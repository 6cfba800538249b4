/*
 * Robolectric tests drive the salesman's and the boss's home screens through their real views.
 * Each test logs in, starts the main activity, waits for the figures it loads, then reads or taps
 * the function grids. The helper opens taps a view and reports what it led to: the started
 * activity's simple class name, a visible salesman or customer picker, or else the last toast.
 * This lets a whole grid be checked as one map string. tiles and row read FunctionBean names
 * straight from the adapters, and functionChooser finds the chooser fragment that the 更多 tile
 * shows.
 */
package ue.ykx.shell;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.database.BossBusinessItemBean;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.home.fragment.SelectFunctionFragment;
import ue.ykx.order.OrderTestBase;

/**
 * Job 4 (home): the salesman's home with its figures and function grid, choosing the shown
 * functions; the boss's home figures.
 */
public class HomeJobTest extends ShellTestBase {

    @Test
    public void salesmanHomeShowsFiguresAndChosenFunctionJoinsTheGrid() {
        // An order is placed through the order screens first, so the counts read on the reopened
        // home include it.
        OrderTestBase.placeOrder(start(MainActivity.class, logIn(SALESMAN)), "好又多便利店", "矿泉水550ml", 2, false);
        // Started without an intent, the activity runs in the session the logIn above left behind.
        MainActivity main = start(MainActivity.class);
        // The salesman drives a car (his last warehouse is set): the car-sales figures. Today's
        // order is unpaid, as is the data's shipped one.
        waitUntil(() -> "待还欠货单".equals(text(main, R.id.tv_un_check_or_repay_order)));
        assertEquals("0", text(main, R.id.txt_un_check_or_repay_order));
        assertEquals("1", text(main, R.id.txt_un_send_or_have_order_acount_order));
        // The 2 counts both unpaid orders the comment above names: today's and the data's shipped
        // one.
        assertEquals("2", text(main, R.id.txt_un_receopt_order));

        GridView grid = main.findViewById(R.id.gv_items_one);
        assertTrue(tiles(grid).contains("车销日报"));
        assertFalse(tiles(grid).contains("销售汇总"));
        // The adapter's last position is the 更多 tile rather than a function, so with 18 items it
        // sits at index 17.
        int more = grid.getAdapter().getCount() - 1;
        assertEquals("更多", tiles(grid).get(more));
        // getView builds a fresh tile carrying the adapter's click listener, so clicking it runs
        // the same code as a tap. idle then runs the posted work that shows the chooser.
        grid.getAdapter().getView(more, null, grid).performClick();
        shadowOf(getMainLooper()).idle();

        ListView choices = main.findViewById(R.id.ll_funcition_list);
        View row = row(choices, "销售汇总");
        // The row's button label flips on each click. The choice reaches the grid only after the
        // chooser's tv_right is clicked below.
        assertEquals("禁用", text(row, R.id.tv_add_function));
        row.findViewById(R.id.tv_add_function).performClick();
        assertEquals("启用", text(row, R.id.tv_add_function));
        functionChooser(main).getView().findViewById(R.id.tv_right).performClick();
        // Runs the grid refresh that was posted when the chooser closed.
        shadowOf(getMainLooper()).idle();

        assertTrue(tiles(grid).contains("销售汇总"));
        // 更多 must stay last after the grid grows by one tile.
        assertEquals("更多", tiles(grid).get(grid.getAdapter().getCount() - 1));
        boolean shown = false;
        // The stored "carSales" rows are checked as well as the grid, so the choice must be
        // persisted. The |= keeps shown true once any row matches.
        for (FunctionBean function : FunctionDbDao.getFunctions("carSales")) {
            shown |= function.getName().equals("销售汇总") && function.getIsUsing();
        }
        assertTrue(shown);
    }

    @Test
    public void salesmanWithoutCarSeesVisitSalesFiguresAndFunctions() {
        // This account is logged in by hand because it belongs to several enterprises, and one
        // must be picked before a main screen opens.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, "13800000005");
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        waitUntil(() -> enterprisePicker(login) != null && enterprisePicker(login).getView() != null);
        ListView enterprises = enterprisePicker(login).getView().findViewById(R.id.lv_enterprise);
        // Picks the first enterprise. The view passed is a fresh one for position 0.
        enterprises.performItemClick(enterprises.getAdapter().getView(0, null, enterprises), 0, 0);
        // A one-element array lets the lambda store the intent it polls for, since a lambda may
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        MainActivity main = start(MainActivity.class, next[0]);

        // He has no orders: none waits.
        waitUntil(() -> "待审核订单".equals(text(main, R.id.tv_un_check_or_repay_order)));
        // The labels here differ from the car salesman's because this one has no car, so the home
        // shows the visit-sales figures.
        assertEquals("0", text(main, R.id.txt_un_check_or_repay_order));
        assertEquals("待发货订单", text(main, R.id.tv_un_send_or_have_order_acount_order));
        assertEquals("0", text(main, R.id.txt_un_send_or_have_order_acount_order));
        List<String> tiles = tiles(main.findViewById(R.id.gv_items_one));
        assertTrue(tiles.contains("访销日报"));
        assertTrue(tiles.contains("数据同步"));
    }

    @Test
    public void bossHomeShowsTodaysFigures() {
        OrderTestBase.placeOrder(start(MainActivity.class, logIn(SALESMAN)), "好又多便利店", "矿泉水550ml", 2, false);
        // Placing the order as the salesman and then switching the session to the boss lets the
        // boss's figures count that order.
        logIn(BOSS);
        MainBossActivity boss = start(MainBossActivity.class);
        // Order counts on the boss home end with this string resource, and money values start with
        // rmb_tab.
        String pen = app.getString(R.string.pen);
        // today's order, shipped at once from the salesman's car
        waitUntil(() -> ("1" + pen).equals(text(boss, R.id.txt_today_shipped_num)));
        assertEquals(app.getString(R.string.rmb_tab) + "86.40", text(boss, R.id.txt_today_shipped_money));
        assertEquals("1" + pen, text(boss, R.id.txt_yesterday_shipped_num));
    }

    /**
     * Every tile of the boss's 业务 tab opens its screen (销售提成 first asks for the salesman; 组合促销
     * is not built yet and says so).
     */
    @Test
    public void bossBusinessTilesOpenTheirScreens() {
        MainBossActivity boss = start(MainBossActivity.class, logIn(BOSS));
        click(boss, R.id.tv_business);
        // LinkedHashMap keeps insertion order, so toString lists the tiles grid by grid in adapter
        // order, as the expected string does.
        Map<String, String> opened = new LinkedHashMap<>();
        for (int grid : new int[] {R.id.gv_items_one, R.id.gv_items_two}) {
            GridView tiles = boss.findViewById(grid);
            for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
                // The name comes from the item bean. A repeated name would keep its first position
                // but hold the later tile's result.
                opened.put(((BossBusinessItemBean) tiles.getAdapter().getItem(i)).name,
                        opens(boss, tiles.getAdapter().getView(i, null, tiles)));
            }
        }
        // Comparing the whole map at once shows every tile's outcome in a single failure message.
        assertEquals("{商品=GoodsListActivity, 价格=GoodsPriceActivity, 特价促销=PromotionActivity, 组合促销=还没完工喔！, "
                + "拜访计划=VisitPlanListActivity, 巡店拍照=PatrolPhotographActivity, 员工缴款=StaffPayActivity, "
                + "欠单领用=OweOrderReceiveListActivity, 客户费用=FeeManageActivity, 内部费用=InsideFeeActivity, "
                + "销售提成=SelectSalesmanFragment, 借货管理=BorrowingManagementListActivity, 开单=OrderBossActivity, "
                + "订单=OrderBossActivity, 订单收款=ReceiptsListActivity, 预收款项=PreReceiptListActivity, "
                + "商品库存=GoodsStockListActivity, 效期库存=AvailablePeriodGoodsStockListActivity, "
                + "库存盘点=GoodsStockInventoryListActivity, 调拨确认=MoveOrderListActivity, "
                + "车销交账=AccountForListActivity, 配送交账=DeliveryAccountActivity, 采购入库=SupplierActivity, "
                + "自由打卡=FreeClockActivity}", opened.toString());
    }

    /** Every tile on the salesman's home opens its screen (客户分析 first asks for the customer). */
    @Test
    public void salesmanHomeTilesOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        GridView grid = main.findViewById(R.id.gv_items_one);
        Map<String, String> opened = new LinkedHashMap<>();
        // Stops before the last tile, 更多, because it opens the chooser instead of a screen.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            opened.put(((FunctionBean) grid.getAdapter().getItem(i)).getName(), opens(main, grid.getAdapter().getView(i, null, grid)));
        }
        // The tiles in use are stored on the device (another test may have added one): each opens
        // a screen, or the customer picker first.
        assertTrue(opened.toString(), opened.size() >= 17);
        for (Map.Entry<String, String> tile : opened.entrySet()) {
            // The null check fails first when a tap yields no screen, picker or toast. matches
            // needs the whole name to end in Activity or SelectCustomerFragment.
            assertTrue(tile.toString(), tile.getValue() != null && tile.getValue().matches(".*(Activity|SelectCustomerFragment)"));
        }
    }

    /** A row of the chooser (更多) opens what the tile of its name opens. */
    @Test
    public void salesmanChooserRowOpensItsScreen() {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        GridView grid = main.findViewById(R.id.gv_items_one);
        // Opens the chooser through the last tile, the same way a tap on 更多 would.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        shadowOf(getMainLooper()).idle();
        // row finds the chooser row by name, so the result is checked against the screen that tile
        // opens.
        assertEquals("FreeClockActivity", opens(main, row(main.findViewById(R.id.ll_funcition_list), "自由打卡")));
    }

    /**
     * Taps the tile and answers what it opened: the screen's class, else the picker shown, else
     * the toast.
     */
    private static String opens(Activity activity, View tile) {
        // getNextStartedActivity removes one queued intent per call. The empty loop drains what
        // earlier taps started, so the intent read after this tap belongs to it.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the screens asked for before this tap
        }
        tile.performClick();
        shadowOf(getMainLooper()).idle();
        Intent next;
        // Intents without a component are skipped, and the first explicit one is taken.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        if (next != null) {
            // The regex strips everything up to the last dot, so ue.ykx.me.SettingActivity becomes
            // SettingActivity.
            return next.getComponent().getClassName().replaceAll(".*\\.", "");
        }
        // Reached only when no screen started. A picker counts only when visible, since an
        // attached but hidden fragment would otherwise match.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if ((fragment instanceof SelectSalesmanFragment || fragment instanceof SelectCustomerFragment) && fragment.isVisible()) {
                return fragment.getClass().getSimpleName();
            }
        }
        // Last resort: the text of the latest toast, such as the 组合促销 message.
        return toast();
    }

    /**
     * Reads every position, including 更多, so callers find it at the last index. Each item, 更多
     * included, is cast to FunctionBean.
     */
    private static List<String> tiles(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((FunctionBean) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Builds a view only for the first row whose name matches. A missing name throws
     * AssertionError, so it fails as a test failure that names the row.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FunctionBean) list.getAdapter().getItem(i)).getName())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns the first attached SelectFunctionFragment. The fragment is only there once 更多 has
     * been tapped.
     */
    private static SelectFunctionFragment functionChooser(MainActivity main) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof SelectFunctionFragment) {
                return (SelectFunctionFragment) fragment;
            }
        }
        throw new AssertionError("no function chooser");
    }
}
