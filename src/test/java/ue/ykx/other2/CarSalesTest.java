package ue.ykx.other2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ue.core.common.util.DateFormatUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.OrderTestBase;
import ue.ykx.other.carrequiregoods.CarRequireGoodsActivity;
import ue.ykx.other.carrequiregoods.JsInterface;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;
import ue.ykx.other.carsalesdaily.LocationMapActivity;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.other.carsalesdaily.activity.CustomerInventoryActivity;
import ue.ykx.other.carsalesdaily.activity.GoodsDataListActivity;
import ue.ykx.other.move.MoveOrderDetailsActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.selector.CommonSelectorActivity;

public class CarSalesTest extends Other2TestBase {

    /** Taps the tile of the salesman's home grid with the name. */
    private static void tapTile(MainActivity main, String name) {
        GridView grid = main.findViewById(R.id.gv_items_one);
        int[] position = {-1};
        waitUntil(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((FunctionBean) grid.getAdapter().getItem(i)).getName())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        grid.getAdapter().getView(position[0], null, grid).performClick();
    }

    /**
     * 首页 → 车销日报: the day's figures and what the salesman hands in; a start date after the end
     * is refused, an earlier one reloads the range; then the goods, the customers' stock and the
     * route of the day with its map.
     */
    @Test
    public void salesmanReadsCarSalesDaily() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        OrderTestBase.placeOrder(main, "好又多便利店", "矿泉水550ml", 2, false);
        tapTile(main, "车销日报");
        CarSalesDailyActivity daily = follow(main, CarSalesDailyActivity.class);
        // today's order: one customer ordering of the one visited
        waitUntil(() -> text(daily, R.id.txt_today_shipped_num).equals("1笔"));
        assertEquals("1/1", text(daily, R.id.txt_billing_pr));
        assertEquals("100.00%", text(daily, R.id.txt_pr));
        assertEquals("0.00", text(daily, R.id.txt_amount_to_deductions));

        String today = DateFormatUtils.format(new Date());
        String tomorrow = DateFormatUtils.format(DateUtils.addDays(new Date(), 1));
        String lastWeek = DateFormatUtils.format(DateUtils.addDays(new Date(), -7));
        click(daily, R.id.iv_time_select);
        Dialog dates = ShadowDialog.getLatestDialog();
        ((TextView) dates.findViewById(R.id.txt_start_time)).setText(tomorrow);
        dates.findViewById(R.id.tv_ok).performClick();
        assertEquals("开始时间不能晚于结束时间", toast());
        assertEquals(today, text(daily, R.id.txt_date));
        ((TextView) dates.findViewById(R.id.txt_start_time)).setText(lastWeek);
        dates.findViewById(R.id.tv_ok).performClick();
        assertEquals(lastWeek + "至" + today, text(daily, R.id.txt_date));

        click(daily, R.id.txt_goods_info_list);
        GoodsDataListActivity goods = follow(daily, GoodsDataListActivity.class);
        assertTrue(shows(rows(goods, R.id.lv_goods_list, 1), "矿泉水550ml/6900000000001"));

        click(daily, R.id.tv_customer_inventory);
        CustomerInventoryActivity stock = follow(daily, CustomerInventoryActivity.class);
        assertTrue(shows(rows(stock, R.id.lv_goods_list, 1), "好又多便利店"));

        click(daily, R.id.layout_routes_playback);
        CarSalesRoutesPlaybackActivity routes = follow(daily, CarSalesRoutesPlaybackActivity.class);
        assertTrue(shows(rows(routes, R.id.lv_routes_playback, 2), "好又多便利店"));
        click(routes, R.id.iv_time_select);
        LocationMapActivity map = follow(routes, LocationMapActivity.class);
        assertEquals("位置地图", text(map, R.id.txt_title));
        assertEquals(2, ((List<?>) map.getIntent().getSerializableExtra("locationDatas")).size());
    }

    /**
     * 车销日报 narrowed to yesterday alone: 客户存量 lists yesterday's customers, so today's order
     * is not among them.
     */
    @Test
    public void customerStockKeepsPickedDay() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        OrderTestBase.placeOrder(main, "好又多便利店", "矿泉水550ml", 2, false);
        tapTile(main, "车销日报");
        CarSalesDailyActivity daily = follow(main, CarSalesDailyActivity.class);
        String yesterday = DateFormatUtils.format(DateUtils.addDays(new Date(), -1));
        click(daily, R.id.iv_time_select);
        Dialog dates = ShadowDialog.getLatestDialog();
        ((TextView) dates.findViewById(R.id.txt_start_time)).setText(yesterday);
        ((TextView) dates.findViewById(R.id.txt_end_time)).setText(yesterday);
        dates.findViewById(R.id.tv_ok).performClick();
        click(daily, R.id.tv_customer_inventory);
        CustomerInventoryActivity stock = follow(daily, CustomerInventoryActivity.class);
        waitForTasks();
        assertEquals(0, list(stock, R.id.lv_goods_list).getAdapter().getCount());
    }

    /**
     * 订单 + → 好又多便利店: a truck sale of 3 cases of water and 2 of biscuits, paid, is pushed by
     * the sync; 车销日报's goods show it in cases, and the boss's stock list shows the 72 bottles
     * and 24 bags gone from stock.
     */
    @Test
    public void pushedTruckSaleLeavesStock() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        OrderTestBase.placeOrder(main, "好又多便利店", false, true, new String[] {"矿泉水550ml", "苏打饼干"}, new int[] {3, 2});
        tapTile(main, "车销日报");
        CarSalesDailyActivity daily = follow(main, CarSalesDailyActivity.class);
        click(daily, R.id.txt_goods_info_list);
        GoodsDataListActivity goods = follow(daily, GoodsDataListActivity.class);
        ListView sold = rows(goods, R.id.lv_goods_list, 2);
        assertEquals("订单商品 3箱", tag(sold, "矿泉水550ml/6900000000001"));
        assertEquals("订单商品 2箱", tag(sold, "苏打饼干/6900000000002"));

        MainBossActivity boss = start(MainBossActivity.class, logIn(BOSS));
        click(boss, R.id.tv_me);
        click(boss, R.id.layout_goods_qty);
        GoodsStockListActivity stock = follow(boss, GoodsStockListActivity.class);
        ListView stockRows = rows(stock, R.id.lv_goods_stock_list, 3);
        // 20 - 3 cases of water, 10 - 2 of biscuits.
        assertEquals("17箱", stockText(stockRows, "矿泉水550ml"));
        assertEquals("8箱", stockText(stockRows, "苏打饼干"));
    }

    /** The order tag of the goods' row. */
    private static String tag(ListView list, String goods) {
        return ((TextView) row(list, rowWith(list, goods)).findViewById(R.id.tv_tag1)).getText().toString();
    }

    /** The stock the stock list's row of the goods shows. */
    private static String stockText(ListView list, String goods) {
        return ((TextView) row(list, rowWith(list, goods)).findViewById(R.id.txt_goods_stock)).getText().toString();
    }

    /** 访销日报 shows the same day's sales figures. */
    @Test
    public void salesmanReadsVisitSalesDaily() throws Exception {
        OrderTestBase.placeOrder(start(MainActivity.class, logIn(SALESMAN)), "好又多便利店", "矿泉水550ml", 2, false);
        VisitSalesDailyActivity daily = start(VisitSalesDailyActivity.class);
        waitUntil(() -> text(daily, R.id.txt_today_shipped_num).equals("1笔"));
        assertEquals("1/1", text(daily, R.id.txt_billing_pr));
    }

    /**
     * 更多 → 车销申领: without a car warehouse the salesman is sent to set one up; with it the
     * request page opens for that warehouse and is handed the user's goods choice setting.
     */
    @Test
    public void salesmanSetsUpCarThenRequestsGoods() throws Exception {
        MainActivity main = openMore(SALESMAN);
        click(main, R.id.layout_car_require_goods);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("去设置", ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).getText().toString());
        answer(android.app.AlertDialog.BUTTON_NEUTRAL);
        PersonalSettingActivity settings = follow(main, PersonalSettingActivity.class);
        waitForTasks();
        click(settings, R.id.tr_car_sales_warehouse);
        choose(settings, CommonSelectorActivity.class, R.id.lv_common_select, "车销仓");
        type(settings, R.id.et_temporary_commodity, "10");
        click(settings, R.id.iv_save);
        waitUntil(settings::isFinishing);

        click(main, R.id.layout_car_require_goods);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        CarRequireGoodsActivity request = follow(main, CarRequireGoodsActivity.class);
        assertEquals("车销仓", request.getIntent().getStringExtra("delivery_warehouse"));
        WebView page = request.findViewById(R.id.wv_car_require_goods);
        assertEquals("file:///android_asset/foodProject/enquiryList.html", shadowOf(page).getLastLoadedUrl());
        JsInterface bridge = (JsInterface) shadowOf(page).getJavascriptInterface("myjs");
        waitUntil(() -> "0".equals(JSON.parseObject(bridge.getAppData()).getString("moveAutoGoodsSelectType")));
        assertEquals(Boolean.FALSE, JSON.parseObject(bridge.getAppData()).getBoolean("isBoss"));

        // The page is the app's asset; the request it saved, handed to the bridge, goes to the printer.
        String html = new String(app.getAssets().open("foodProject/enquiryList.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("myjs.carRequireOrderPrint("));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bridge.carRequireOrderPrint("{\"salemainfo\":{\"code\":\"S001\",\"moveDate\":\"2024-06-01\",\"totalLuQty\":\"2\","
                + "\"totalQty\":\"\",\"totalMoney\":\"52.80\"},\"goodsInfo\":[]}");
        assertEquals(BluetoothListActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * 更多 → 交账管理 lists the salesman's own hand-overs, not the shipper's unconfirmed one of the
     * data, so after a sale (176.40) paid at billing from the customer's pre-receipt he hands the
     * money over into the default account and his list then shows it: the sale once (not again as
     * the receipt it pushes) with the data's receipt SK20240503001 as 代客回款 before its fee and
     * pre-receipt (520.00: 400.00 in hand, fee 20.00, pre-receipt 100.00), the fee and the
     * pre-receipt money of the sale and the receipt deducted (结算应收 400.00, the money in hand) and
     * the pre-receipts taken, YS001 and YS002 (800.00), added.
     */
    @Test
    public void salesmanHandsOverFromAccountsManagement() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        OrderTestBase.placeOrder(main, "好又多便利店", false, true, new String[] {"矿泉水550ml", "苏打饼干"}, new int[] {2, 1});
        click(main, R.id.tv_other);
        click(main, R.id.layout_car_sales_account_for);
        SalesmanAccountForListActivity accounts = follow(main, SalesmanAccountForListActivity.class);
        waitForTasks();
        // A search that matches none of his hand-overs hides them, not from the add check below.
        type(accounts, R.id.et_find, "赵配送");
        settle();
        waitForTasks();
        click(accounts, R.id.iv_add);
        CarSalesAccountForDetailsActivity details = follow(accounts, CarSalesAccountForDetailsActivity.class);
        waitForTasks();
        assertEquals("2笔 696.40", text(details, R.id.txt_today_rec_num) + " " + text(details, R.id.txt_today_rec_money));
        assertEquals("1笔 520.00", text(details, R.id.txt_instead_num) + " " + text(details, R.id.txt_instead_money));
        assertEquals("20.00|276.40|400.00", text(details, R.id.txt_fee_money) + "|"
                + text(details, R.id.txt_receivable_in_advance_deduction_money) + "|" + text(details, R.id.txt_settle_accounts_receives_money));
        assertEquals("1,200.00", text(details, R.id.txt_car_sales_pay_in));
        click(details, R.id.tv_confirm);
        CheckBox print = details.findViewById(R.id.cb_finish_print);
        if (print.isChecked()) {
            print.performClick();
        }
        click(details, R.id.iv_finish);
        yes();
        waitUntil(details::isFinishing);
        assertEquals(app.getString(R.string.hand_over_accounts_success), toast());

        shadowOf(accounts).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitForTasks();
        click(accounts, R.id.iv_add);
        assertEquals("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。", toast());
        type(accounts, R.id.et_find, "");
        ListView handOvers = rows(accounts, R.id.lv_account_for_list, 1);
        assertTrue(shows(handOvers, "李业务") && !shows(handOvers, "赵配送") && shows(handOvers, "1,200.00"));
    }

    /**
     * 车销日报's 我的货量 is the stock of the car warehouse 个人设置 sets (车销仓, empty at first, not
     * his own 总仓), and follows the move into it that the keeper confirms (YK001: 3 boxes of water).
     */
    @Test
    public void carSalesDailyStockIsTheCarWarehouses() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        PersonalSettingActivity settings = start(PersonalSettingActivity.class);
        waitForTasks();
        click(settings, R.id.tr_car_sales_warehouse);
        choose(settings, CommonSelectorActivity.class, R.id.lv_common_select, "车销仓");
        click(settings, R.id.iv_save);
        waitUntil(settings::isFinishing);
        tapTile(main, "车销日报");
        CarSalesDailyActivity empty = follow(main, CarSalesDailyActivity.class);
        waitForTasks();
        assertEquals("0/0/0", text(empty, R.id.txt_my_lu_qty) + "/" + text(empty, R.id.txt_my_mid_qty) + "/" + text(empty, R.id.txt_my_qty));

        logIn("13800000017");
        MoveOrderDetailsActivity move = start(MoveOrderDetailsActivity.class,
                new Intent(app, MoveOrderDetailsActivity.class).putExtra("id", "mv000000000000000000000000000001"));
        waitUntil(() -> text(move, R.id.txt_no).equals("YK001"));
        click(move, R.id.tv_confirm_move_order);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> move.findViewById(R.id.tv_confirm_move_order).getVisibility() == View.GONE);

        MainActivity again = start(MainActivity.class, logIn(SALESMAN));
        tapTile(again, "车销日报");
        CarSalesDailyActivity daily = follow(again, CarSalesDailyActivity.class);
        waitUntil(() -> "3".equals(text(daily, R.id.txt_my_lu_qty)));
        assertEquals("0/0", text(daily, R.id.txt_my_mid_qty) + "/" + text(daily, R.id.txt_my_qty));
    }
}
