package ue.ykx.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import ue.ykx.R;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;

public class LogisticalMainTest extends LogisticsTestBase {

    @Test
    public void warehouseKeeperSeesHomeAndTabs() throws Exception {
        Intent next = logIn(LOGISTICS);
        assertEquals(LogisticalMainActivity.class.getName(), next.getComponent().getClassName());
        LogisticalMainActivity main = start(LogisticalMainActivity.class, next);
        // Home: the figures of the report, the warehouse keeper's functions.
        waitUntil(() -> "2".equals(text(main, R.id.txt_watting_to_receipt)));
        // The warehouse keeper's functions in use, not the shipper's.
        assertEquals("车辆调度|商品调拨|库存盘点|商品库存|效期库存|更多|", functions(main));

        click(main, R.id.tv_order);
        assertEquals("订单", text(main, R.id.txt_title));
        ListView orders = list(main, R.id.lv_order);
        waitUntil(() -> rows(orders) == 4);
        assertTrue(row(orders, 0), row(orders, 0).contains("XS20240601002"));

        click(main, R.id.tv_other);
        assertEquals("更多", text(main, R.id.txt_title));
        click(main, R.id.tv_me);
        assertEquals("我的", text(main, R.id.txt_title));
    }

    /**
     * The home's figures of the day stand beside their labels: an order the warehouse keeper
     * ships from his home's 待发货订单 counts under his 今日发货, not under 今日入库 or 今日调拨.
     */
    @Test
    public void homeFiguresStandBesideTheirLabels() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        LogisticalOrderActivity toShip = ordersToShip(main);
        ListView orders = list(toShip, R.id.lv_select_owe_order_receive_order_list);
        swipe(orders, 0, "发货");
        waitUntil(() -> "发货成功".equals(toast()));
        click(main, R.id.iv_refresh);
        waitUntil(() -> "1".equals(text(main, R.id.txt_watting_to_receipt)));
        assertEquals("今日入库=0.00元/0笔|今日发货=102.00元/1笔|今日调拨=0.00元/0笔|今日退货=0.00元/0笔|", figures(main));
    }

    /** Every function on the shipper's home opens its screen. */
    @Test
    public void shipperHomeFunctionsOpenTheirScreens() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        GridView grid = main.findViewById(R.id.gv_items);
        waitUntil(() -> grid.getAdapter().getCount() > 1);
        Map<String, String> opened = new LinkedHashMap<>();
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            opened.put(((FunctionBean) grid.getAdapter().getItem(i)).getName(), opens(main, grid, i));
        }
        assertEquals("{订单收款=ReceiptsListActivity, 订单退货=LogisticalOrderActivity, 员工缴款=StaffPayActivity, "
                + "配送费用=InsideFeeActivity, 配送提成=SalesmanSaleCommissionActivity, 巡店拍照=PatrolPhotographActivity, "
                + "配送日报=LogisticalDailyActivity, 配送交账=LogisticalOrderActivity, 欠单管理=LogisticalQianDanManageActivity, "
                + "本车进销存=ThisCarInvoicingActivity, 商品返仓=MoveOrderListActivity, 业务设置=PersonalSettingActivity}",
                opened.toString());
    }

    /** The rows of the shipper's drawer (更多) open what his home's tiles of their names open. */
    @Test
    public void shipperDrawerRowsOpenTheirScreens() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        function(main, "更多");
        ListView drawer = main.findViewById(R.id.ll_funcition_list);
        Map<String, String> opened = new LinkedHashMap<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            String name = ((FunctionBean) drawer.getAdapter().getItem(i)).getName();
            if (name.matches("员工缴款|配送提成|本车进销存|商品返仓")) {
                opened.put(name, opens(main, drawer, i));
            }
        }
        assertEquals("{员工缴款=StaffPayActivity, 配送提成=SalesmanSaleCommissionActivity, "
                + "本车进销存=ThisCarInvoicingActivity, 商品返仓=MoveOrderListActivity}", opened.toString());
    }

    /** Taps the item and answers the screen it opened (its class's simple name), or null. */
    private static String opens(LogisticalMainActivity main, AdapterView<?> items, int i) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the screens asked for before this tap
        }
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** The shipper who logs in after the warehouse keeper on the same phone sees his own home. */
    @Test
    public void shipperAfterKeeperSeesShipperHome() throws Exception {
        LogisticalMainActivity keeper = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        assertTrue(functions(keeper), functions(keeper).startsWith("车辆调度|"));
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        assertTrue(functions(main), functions(main).startsWith("订单收款|订单退货|"));
        assertEquals("今日送货", text(main, R.id.tv_today_receive_and_billing));
    }

    /**
     * The shipper's home counts what its lists show: 待签收 the shipped orders 待签收订单 lists, one
     * the keeper shipped (no shipper's) too; 已领用欠单 the owe order he took (QD20240601001's), which
     * its list shows, not the orders nobody took.
     */
    @Test
    public void shipperHomeCountsWhatItsListsShow() throws Exception {
        LogisticalMainActivity keeper = start(LogisticalMainActivity.class, logIn(LOGISTICS));
        swipe(list(ordersToShip(keeper), R.id.lv_select_owe_order_receive_order_list), 0, "发货");
        waitUntil(() -> "发货成功".equals(toast()));
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        waitUntil(() -> "2".equals(text(main, R.id.txt_watting_to_sign_in)));
        assertEquals("1", text(main, R.id.txt_already_took_qian_dan));
        click(main, R.id.tr_l1);
        LogisticalOrderActivity toSign = follow(main, LogisticalOrderActivity.class);
        waitUntil(() -> rows(list(toSign, R.id.lv_select_owe_order_receive_order_list)) == 2);
        click(main, R.id.tr_r2);
        ListView taken = list(follow(main, LogisticalOrderActivity.class), R.id.lv_select_owe_order_receive_order_list);
        waitUntil(() -> rows(taken) == 1);
        assertTrue(row(taken, 0), row(taken, 0).contains("XS20240601001"));
    }

    /** 配送提成 lists the shipper's own commission, as his home's 今日提成 does: none, not 李业务's. */
    @Test
    public void shipperCommissionIsHisOwn() throws Exception {
        LogisticalMainActivity main = start(LogisticalMainActivity.class, logIn(SHIPPER));
        function(main, "配送提成");
        SalesmanSaleCommissionActivity commission = follow(main, SalesmanSaleCommissionActivity.class);
        waitForTasks();
        assertEquals("暂无数据", toast());
        assertEquals(0, ((ExpandableListView) list(commission, R.id.lv_salesman_sale_commission)).getExpandableListAdapter().getGroupCount());
    }

    /** Each of the four day labels with the figure in its box, as "label=figure|". */
    private static String figures(LogisticalMainActivity main) {
        StringBuilder shown = new StringBuilder();
        for (int label : new int[] {R.id.tv_today_receive_and_billing, R.id.tv_accurately_and_plan_billing,
                R.id.tv_overdue_and_receivable, R.id.tv_monthly_complete}) {
            ViewGroup box = (ViewGroup) main.findViewById(label).getParent();
            shown.append(text(main, label)).append('=').append(((TextView) box.getChildAt(1)).getText()).append('|');
        }
        return shown.toString();
    }
}
