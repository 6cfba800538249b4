package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import ue.core.biz.asynctask.ApproveInnerFeeAsyncTask;
import ue.core.biz.asynctask.ConfirmInnerFeeAsyncTask;
import ue.core.biz.asynctask.SaveInnerFeeAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.util.SelectBrandsActivity;

/** The analyses: category, goods, brand, staff and customer. */
public class AnalysisReportTest extends ReportTestBase {

    /** 品类分析 of the category 饮料, picked on the category screen. */
    private CategoryAnalysisActivity drinks() throws Exception {
        CategoryAnalysisClassificationReportActivity categories = classification(R.id.tr_category_analysis);
        pick(categories.findViewById(R.id.lv_dalei), "饮料");
        click(categories, R.id.tv_finish);
        return start(CategoryAnalysisActivity.class, next(categories));
    }

    private CategoryAnalysisClassificationReportActivity classification(int row) throws Exception {
        MainBossActivity main = bossReports();
        click(main, row);
        return follow(main, CategoryAnalysisClassificationReportActivity.class);
    }

    @Test
    public void categoryAnalysisOfAPickedCategory() throws Exception {
        order("矿泉水550ml", 2, false);
        CategoryAnalysisClassificationReportActivity categories = classification(R.id.tr_category_analysis);
        ListView first = categories.findViewById(R.id.lv_dalei);
        waitUntil(() -> first.getAdapter().getCount() == 3);

        click(categories, R.id.tv_finish);
        assertEquals("请选择有效的品类进行分析！", toast());

        pick(first, "饮料");
        click(categories, R.id.tv_finish);
        Intent next = next(categories);
        assertEquals("饮料", next.getStringExtra("name"));
        assertEquals("01", next.getStringExtra("code"));
        CategoryAnalysisActivity analysis = start(CategoryAnalysisActivity.class, next);
        // the one ordering customer of the two: 50% covered
        waitUntil(() -> text(analysis, R.id.top_one_good_name).equals("好又多便利店"));
        assertEquals("1", text(analysis, R.id.txt_number_of_customers));
        assertEquals("50.00%", text(analysis, R.id.txt_customer_coverage));
        assertEquals("86元", text(analysis, R.id.top_one_money));
        assertEquals("2箱", text(analysis, R.id.top_one_num));
    }

    /**
     * 账款 of the shop scrolled row by row: only its order past due shows its days in red, also
     * where the list reuses that order's row for an order due later.
     */
    @Test
    public void customerAccountsScrolledShowOnlyTheOverdueOrderAsOverdue() throws Exception {
        logIn(SALESMAN);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 2, new Date(System.currentTimeMillis() - 86400000L));
        for (int i = 0; i < 4; i++) {
            order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 2, null);
        }
        CustomerAnalysisActivity analysis = start(CustomerAnalysisActivity.class, chosen(R.id.tr_customer_analysis, "好又多便利店"));
        click(analysis, R.id.tv_accounts);
        ListView accounts = rowsOf(analysis, R.id.lv_customer_analysis_accounts);
        StringBuilder shown = new StringBuilder();
        for (int position = 0; position < accounts.getAdapter().getCount(); position++) {
            accounts.setSelection(position);
            settle();
            View row = accounts.getChildAt(position - accounts.getFirstVisiblePosition());
            TextView days = row.findViewById(R.id.txt_overdue_days);
            TextView code = row.findViewById(R.id.txt_order_num);
            shown.append('[').append(days.getText()).append(code.getCurrentTextColor() == 0xFFE62D36 ? " red]" : "]");
        }
        assertEquals("[1天 red][][][][]", shown.toString());
    }

    /**
     * 客户效能 of 李业务 and 效能 of the shop, each of ten thousand yuan and more, left before their
     * loads end: the loads end with their screens gone, and the app goes on.
     */
    @Test
    public void efficiencyTabsLeftBeforeTheirLoadsEnd() throws Exception {
        logIn(SALESMAN);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 500, null);
        Intent salesman = chosen(R.id.tr_staff_analysis, "李业务");
        Intent shop = chosen(R.id.tr_customer_analysis, "好又多便利店");
        CountDownLatch busy = holdTasks();
        ActivityController<? extends Activity> staff = tapped(StaffAnalysisActivity.class, salesman, R.id.tv_customer_efficiency);
        ActivityController<? extends Activity> customer = tapped(CustomerAnalysisActivity.class, shop, R.id.tv_efficiency);
        staff.pause().stop().destroy();
        customer.pause().stop().destroy();
        busy.countDown();
        waitForTasks();
    }

    /**
     * 商品分析 of the water, 品类分析 of 饮料, 品牌分析 of 清泉 and the category report, each tab
     * opened and the screens left before their loads end: the loads end with the screens gone, and
     * the app goes on.
     */
    @Test
    public void analysesLeftBeforeTheirLoadsEnd() throws Exception {
        order("矿泉水550ml", 2, false);
        Intent water = water();
        CategoryAnalysisClassificationReportActivity categories = classification(R.id.tr_category_analysis);
        pick(categories.findViewById(R.id.lv_dalei), "饮料");
        click(categories, R.id.tv_finish);
        Intent drinks = next(categories);
        MainBossActivity main = bossReports();
        click(main, R.id.tr_brand_analysis);
        SelectBrandsActivity brands = follow(main, SelectBrandsActivity.class);
        pick(rowsOf(brands, R.id.lv_select_brand), "清泉");
        Intent brand = next(brands);
        CountDownLatch busy = holdTasks();
        List<ActivityController<? extends Activity>> screens = Arrays.asList(
                tapped(GoodsAnalysisActivity.class, water, R.id.tv_customer, R.id.tv_staff, R.id.tv_benefit,
                        R.id.tv_efficiency, R.id.tv_grow_up, R.id.tv_goods_price, R.id.txt_actual_price),
                tapped(CategoryAnalysisActivity.class, drinks, R.id.tv_customer, R.id.tv_staff, R.id.tv_benefit,
                        R.id.tv_efficiency, R.id.tv_grow_up, R.id.tv_unsalable),
                tapped(BrandDialysisActivity.class, brand, R.id.tv_customer, R.id.tv_customer_goods, R.id.tv_staff,
                        R.id.tv_benefit, R.id.tv_customer_efficiency, R.id.tv_grow_up, R.id.tv_customer_promotion),
                tapped(CategoryAnalysisReportActivity.class, new Intent(app, CategoryAnalysisReportActivity.class),
                        R.id.tv_tag2, R.id.tv_tag3, R.id.tv_tag4));
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        busy.countDown();
        waitForTasks();
    }

    /** 价格分析 of the water: 价格结构's error while the server is down goes once 实际价格 loads its rows. */
    @Test
    public void goodsPriceErrorGoesOnceTheOtherPriceTabLoads() throws Exception {
        GoodsAnalysisActivity analysis = start(GoodsAnalysisActivity.class, water());
        waitForTasks();
        StubServer.stop();
        click(analysis, R.id.tv_goods_price);
        waitUntil(() -> shown(analysis, R.id.txt_error) != null && shown(analysis, R.id.txt_error).isShown());
        StubServer.start();
        // the server starts again from its data file: the boss's sale of the water this month
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 2, null);
        click(analysis, R.id.txt_actual_price);
        rowsOf(analysis, R.id.lv_goods_analysis_price);
        assertTrue(!shown(analysis, R.id.txt_error).isShown());
    }

    /** The category's benefit: the allowance the salesman gave the shop on its water (24 bottles at 0.50) as 折让. */
    @Test
    public void categoryBenefitShowsTheAllowanceGiven() throws Exception {
        logIn(SALESMAN);
        allowance();
        CategoryAnalysisClassificationReportActivity categories = classification(R.id.tr_category_analysis);
        ListView first = categories.findViewById(R.id.lv_dalei);
        waitUntil(() -> first.getAdapter().getCount() == 3);
        pick(first, "饮料");
        click(categories, R.id.tv_finish);
        CategoryAnalysisActivity analysis = start(CategoryAnalysisActivity.class, next(categories));
        click(analysis, R.id.tv_benefit);
        waitUntil(() -> shown(analysis, R.id.txt_allowance_money) != null
                && ((android.widget.TextView) shown(analysis, R.id.txt_allowance_money)).getText().toString().contains("12.00"));
    }

    @Test
    public void goodsAnalysisOfAPickedGoods() throws Exception {
        order("矿泉水550ml", 2, false);
        CategoryAnalysisClassificationReportActivity categories = classification(R.id.tr_goods_analysis);
        ListView first = categories.findViewById(R.id.lv_dalei);
        waitUntil(() -> first.getAdapter().getCount() == 3);
        click(categories, R.id.tv_finish);
        assertEquals("请选择单品进行分析！", toast());

        // all categories: every goods shows in the third column
        pick(first, "全部");
        pick(categories.findViewById(R.id.lv_xiaolei), "矿泉水550ml");
        click(categories, R.id.tv_finish);
        Intent next = next(categories);
        assertEquals("g0000000000000000000000000000001", next.getStringExtra("id"));
        GoodsAnalysisActivity analysis = start(GoodsAnalysisActivity.class, next);
        waitUntil(() -> text(analysis, R.id.top_one_good_name).equals("好又多便利店"));
        assertEquals("86元", text(analysis, R.id.top_one_money));
    }

    @Test
    public void brandAnalysisOfAPickedBrand() throws Exception {
        order("矿泉水550ml", 2, false);
        MainBossActivity main = bossReports();
        click(main, R.id.tr_brand_analysis);
        SelectBrandsActivity brands = follow(main, SelectBrandsActivity.class);
        pick(rowsOf(brands, R.id.lv_select_brand), "清泉");
        Intent next = next(brands);
        assertEquals("清泉", next.getStringExtra("brandName"));
        BrandDialysisActivity analysis = start(BrandDialysisActivity.class, next);
        waitUntil(() -> text(analysis, R.id.top_one_good_name).equals("好又多便利店"));
        assertEquals("50.00%", text(analysis, R.id.txt_customer_coverage));
    }

    @Test
    public void staffAnalysisOfAPickedSalesman() throws Exception {
        order("矿泉水550ml", 2, false);
        Intent next = chosen(R.id.tr_staff_analysis, "李业务");
        assertEquals("u0000000000000000000000000000002", next.getStringExtra("mSalemanId"));
        StaffAnalysisActivity analysis = start(StaffAnalysisActivity.class, next);
        waitUntil(() -> text(analysis, R.id.top_one_good_name).equals("好又多便利店"));
        assertEquals("1", text(analysis, R.id.txt_number_of_customers));
    }

    /** 后三 of the goods and the category analysis lists the customer that bought least first, 前三 the one that bought most. */
    @Test
    public void afterThreeAndTopThreeTabsOrderTheCustomers() throws Exception {
        order("矿泉水550ml", 2, false);
        order("c0000000000000000000000000000002", MoneyReportTest.WATER, 24, 2, null);
        CategoryAnalysisClassificationReportActivity goods = classification(R.id.tr_goods_analysis);
        pick(goods.findViewById(R.id.lv_dalei), "全部");
        pick(goods.findViewById(R.id.lv_xiaolei), "矿泉水550ml");
        click(goods, R.id.tv_finish);
        for (Activity analysis : new Activity[] {start(GoodsAnalysisActivity.class, next(goods)), drinks()}) {
            waitUntil(() -> text(analysis, R.id.top_one_good_name).equals("好又多便利店"));
            click(analysis, R.id.after_three);
            waitUntil(() -> text(analysis, R.id.top_one_good_name).equals("永辉超市"));
            click(analysis, R.id.top_three);
            waitUntil(() -> text(analysis, R.id.top_one_good_name).equals("好又多便利店"));
        }
    }

    /** 已审未支付内部费用 of the brand and of the salesman: his approved inner fee of 清泉 (30), not also the paid one (50). */
    @Test
    public void unpaidInnerFeeRowShowsTheApprovedFeeNotYetPaid() throws Exception {
        order("矿泉水550ml", 2, false);
        for (int money : new int[] {30, 50}) {
            InnerFee fee = new InnerFee();
            fee.setApplicant("u0000000000000000000000000000002");
            fee.setApplyDate(new Date());
            fee.setMoney(BigDecimal.valueOf(money));
            fee.setGoodsBrandName("清泉");
            fee.setInnerCategoryName("差旅费");
            fee.setPayMode(InnerFee.PayMode.cash);
            run(new SaveInnerFeeAsyncTask(app, fee));
            run(new ApproveInnerFeeAsyncTask(app, fee.getId()));
            if (money == 50) {
                run(new ConfirmInnerFeeAsyncTask(app, fee.getId()));
            }
        }
        MainBossActivity main = bossReports();
        click(main, R.id.tr_brand_analysis);
        SelectBrandsActivity brands = follow(main, SelectBrandsActivity.class);
        pick(rowsOf(brands, R.id.lv_select_brand), "清泉");
        Intent brand = next(brands);
        Intent salesman = chosen(R.id.tr_staff_analysis, "李业务");
        for (Activity analysis : new Activity[] {start(BrandDialysisActivity.class, brand), start(StaffAnalysisActivity.class, salesman)}) {
            click(analysis, R.id.tv_benefit);
            waitUntil(() -> "30.00".equals(text(analysis, R.id.txt_has_been_careful_not_to_pay_money)));
        }
    }

    /**
     * 成长 of each analysis: this month's lines of the category, goods, brand or salesman by month
     * (the salesman's 2 boxes of water at 43.20, not the boss's biscuits); 品类分析's 滞销 lists its goods.
     */
    @Test
    public void growthTabsByMonthAndTheCategorysUnsalableGoods() throws Exception {
        order("矿泉水550ml", 2, false);
        logIn(BOSS);
        order(MoneyReportTest.SHOP, "g0000000000000000000000000000002", 12, 5, null);
        String month = "[" + String.format("%tY-%<tm", new Date()) + "|2.00|86.40|-|]";
        CategoryAnalysisActivity category = drinks();
        assertEquals(month, growth(category));
        click(category, R.id.tv_unsalable);
        // its goods with no sale this year: the cola, never sold, not the water sold today nor the biscuits
        String unsalable = rows(rowsOf(category, R.id.lv_drug_analysis_report));
        assertShows(unsalable, "[可乐330ml|");
        assertTrue(unsalable, !unsalable.contains("矿泉水550ml") && !unsalable.contains("苏打饼干"));

        CategoryAnalysisClassificationReportActivity goods = classification(R.id.tr_goods_analysis);
        pick(goods.findViewById(R.id.lv_dalei), "全部");
        pick(goods.findViewById(R.id.lv_xiaolei), "矿泉水550ml");
        click(goods, R.id.tv_finish);
        assertEquals(month, growth(start(GoodsAnalysisActivity.class, next(goods))));

        MainBossActivity main = bossReports();
        click(main, R.id.tr_brand_analysis);
        SelectBrandsActivity brands = follow(main, SelectBrandsActivity.class);
        pick(rowsOf(brands, R.id.lv_select_brand), "清泉");
        assertEquals(month, growth(start(BrandDialysisActivity.class, next(brands))));

        assertEquals(month, growth(start(StaffAnalysisActivity.class, chosen(R.id.tr_staff_analysis, "李业务"))));
    }

    /**
     * 滞销 of a range that ends before the water's sale today, then of one after it: each lists the
     * water with its last sale before the range, counted in cases, and its stock in whole cases.
     */
    @Test
    public void unsalableGoodsOfARangeWithTheirLastSaleBeforeIt() throws Exception {
        logIn(BOSS);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 30, 2, null);
        CategoryAnalysisActivity category = drinks();
        click(category, R.id.tv_unsalable);
        // 上月: the data's sale of 2024-06-01 (24瓶, 1箱), not today's
        click(category, R.id.iv_time_select);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_last_month).performClick();
        settle();
        ListView lastMonth = shownList(category, R.id.lv_drug_analysis_report);
        waitUntil(() -> rows(lastMonth).contains("2024-06-01"));
        assertShows(rows(lastMonth), "|2024-06-01|好又多便利店|1件|48.00|");

        // next year: today's sale, 30瓶 (1.25箱, shown whole); the stock of 480瓶 in whole cases, 20
        click(category, R.id.iv_time_select);
        Dialog range = ShadowDialog.getLatestDialog();
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        for (int[] day : new int[][] {{R.id.tv_dia_start_time, Calendar.JANUARY, 1}, {R.id.tv_dia_end_time, Calendar.DECEMBER, 31}}) {
            range.findViewById(day[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.getDatePicker().updateDate(next, day[1], day[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        range.findViewById(R.id.btn_dia_done).performClick();
        settle();
        ListView nextYear = shownList(category, R.id.lv_drug_analysis_report);
        waitUntil(() -> rows(nextYear).contains(today()));
        assertShows(rows(nextYear), "[矿泉水550ml|0|" + today() + "|好又多便利店|1件|60.00|20|480瓶|]");
    }

    /** 订单接单率 (fillRate) of the salesman's orders this month: his truck sale shipped whole, his order waiting for approval not. */
    @Test
    public void staffEfficiencyFillRateOfTheSalesmansOrders() throws Exception {
        logIn(SALESMAN);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 2, null);
        order("矿泉水550ml", 2, false);
        StaffAnalysisActivity analysis = start(StaffAnalysisActivity.class, chosen(R.id.tr_staff_analysis, "李业务"));
        click(analysis, R.id.tv_customer_efficiency);
        waitUntil(() -> "50.00%".equals(text(analysis, R.id.txt_order_receipt_rate)));
    }

    /**
     * 效益 of the water and 客户效能 of 李业务, whose loads wait behind other tasks while the cola's
     * and 赵经理's analyses open: each still shows its own goods' and salesman's figures.
     */
    @Test
    public void waitingAnalysesKeepTheirOwnGoodsAndSalesman() throws Exception {
        logIn(SALESMAN);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 2, null);
        order("矿泉水550ml", 2, false);
        Intent[] next = new Intent[4];
        String[] picked = {"矿泉水550ml", "可乐330ml", "李业务", "赵经理"};
        for (int i = 0; i < 2; i++) {
            CategoryAnalysisClassificationReportActivity goods = classification(R.id.tr_goods_analysis);
            pick(goods.findViewById(R.id.lv_dalei), "全部");
            pick(goods.findViewById(R.id.lv_xiaolei), picked[i]);
            click(goods, R.id.tv_finish);
            next[i] = next(goods);
            next[2 + i] = chosen(R.id.tr_staff_analysis, picked[2 + i]);
        }
        CountDownLatch busy = holdTasks();
        GoodsAnalysisActivity water = start(GoodsAnalysisActivity.class, next[0]);
        click(water, R.id.tv_benefit);
        StaffAnalysisActivity salesman = start(StaffAnalysisActivity.class, next[2]);
        click(salesman, R.id.tv_customer_efficiency);
        start(GoodsAnalysisActivity.class, next[1]);
        start(StaffAnalysisActivity.class, next[3]);
        busy.countDown();
        waitUntil(() -> "50.00%".equals(text(salesman, R.id.txt_order_receipt_rate)));
        waitUntil(() -> "3.00".equals(text(water, R.id.txt_ship_luqty_money)));
    }

    /** 整单满足率 of the shop's orders this month counts its sale orders, as the staff analysis does: not its allowance. */
    @Test
    public void customerEfficiencyFillRateOfItsSaleOrders() throws Exception {
        logIn(SALESMAN);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 24, 2, null);
        allowance();
        order("矿泉水550ml", 2, false);
        CustomerAnalysisActivity analysis = start(CustomerAnalysisActivity.class, chosen(R.id.tr_customer_analysis, "好又多便利店"));
        click(analysis, R.id.tv_efficiency);
        waitUntil(() -> "50.00%".equals(text(analysis, R.id.txt_fulfillment_rate)));
    }

    @Test
    public void customerAnalysisOfAPickedCustomer() throws Exception {
        MainBossActivity main = bossReports();
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 48, 2, null);
        click(main, R.id.tr_customer_analysis);
        pick(rowsOf(main, R.id.lv_select_customer), "好又多便利店");
        Intent next = next(main);
        assertEquals(MoneyReportTest.SHOP, next.getStringExtra("CUSTOMER_ID"));
        CustomerAnalysisActivity analysis = start(CustomerAnalysisActivity.class, next);
        // this year's goods of the customer: the order's
        waitUntil(() -> text(analysis, R.id.top_one_good_name).equals("矿泉水550ml"));
        assertEquals("96元", text(analysis, R.id.top_one_money));
    }

    @Test
    public void customerAnalysisReportComputesNetSalesAndHasNoFeeDetail() throws Exception {
        logIn(BOSS);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 48, 2, null);
        order("c0000000000000000000000000000002", MoneyReportTest.WATER, 24, 2, null);
        Intent intent = new Intent(app, CustomerAnalysisReportActivity.class);
        intent.putExtra("type", 125);
        intent.putExtra("customer_id", MoneyReportTest.SHOP);
        intent.putExtra("customer_name", "好又多便利店");
        CustomerAnalysisReportActivity report = start(CustomerAnalysisReportActivity.class, intent);
        // the shop's sales this month 96 at a cost of 48 x 1.1 = 52.80: gross profit 43.20, 45%
        waitUntil(() -> texts(report).contains("96.00"));
        assertShows(texts(report), "43.20", "45.00%");

        click(report, R.id.tr_approval_to_be_paid);
        assertEquals("暂无费用明细", toast());
    }

    @Test
    public void categoryReportCoverageGrowthAndItsBarChart() throws Exception {
        logIn(BOSS);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 48, 2, null);
        CategoryAnalysisReportActivity report = start(CategoryAnalysisReportActivity.class);
        // one of the two customers bought this year
        assertShows(rows(rowsOf(report, R.id.lv_category_analysis_report)), "好又多便利店", "C001", "96", "100.00%");
        assertShows(texts(report), "50.00%");

        click(report, R.id.tv_tag2);
        String month = String.format("%tY-%<tm", new Date());
        waitUntil(() -> rows(growthList(report)).contains(month));
        assertShows(rows(growthList(report)), "[" + month + "|2.00|96.00|-|]");

        click(report, R.id.iv_bar_chart);
        ScrollBarActivity bars = follow(report, ScrollBarActivity.class);
        View chart = bars.findViewById(R.id.chart1);
        // quantity bars (red) and the far taller amount bars (blue) are drawn
        waitUntil(() -> pixels(chart, 0xFFE62D36) > 0);
        assertTrue(pixels(chart, 0xFF2D8EFF) > pixels(chart, 0xFFE62D36));
    }

    /** 滞销 of the category report narrowed to the brand 麦香, then back to 全部品牌: the cola of 清泉 shows again. */
    @Test
    public void categoryReportUnsalableGoodsBackToAllBrands() throws Exception {
        logIn(BOSS);
        CategoryAnalysisReportActivity report = start(CategoryAnalysisReportActivity.class);
        click(report, R.id.tv_tag4);
        ListView unsalable = shownList(report, R.id.lv_drug_analysis_report);
        waitUntil(() -> rows(unsalable).contains("[可乐330ml|"));
        for (String brand : new String[] {"麦香", "全部品牌"}) {
            click(report, R.id.txt_brand_report);
            shadowOf(report).receiveResult(next(report), Activity.RESULT_OK, new Intent().putExtra("name", brand));
            waitUntil(() -> rows(unsalable).contains("[可乐330ml|") == brand.equals("全部品牌"));
        }
    }

    /** The logged-in salesman's allowance to the shop on its water (24 bottles at 0.50), saved and synced. */
    /** What the boss's 报表 row (员工分析 or 客户分析) starts once that salesman or customer is picked in its chooser. */
    private Intent chosen(int row, String picked) {
        MainBossActivity main = bossReports();
        click(main, row);
        pick(rowsOf(main, R.id.lv_select_customer), picked);
        return next(main);
    }

    /** What 商品分析 starts once the water is picked in its chooser. */
    private Intent water() throws Exception {
        CategoryAnalysisClassificationReportActivity goods = classification(R.id.tr_goods_analysis);
        pick(goods.findViewById(R.id.lv_dalei), "全部");
        pick(goods.findViewById(R.id.lv_xiaolei), "矿泉水550ml");
        click(goods, R.id.tv_finish);
        return next(goods);
    }

    /** The screen started with the intent and each of its tabs tapped in turn. */
    private static ActivityController<? extends Activity> tapped(Class<? extends Activity> screen, Intent intent, int... tabs) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        for (int tab : tabs) {
            click(controller.get(), tab);
        }
        return controller;
    }

    private void allowance() throws Exception {
        run(new SyncAsyncTask(app, true));
        Order allowance = new Order();
        allowance.setType(Order.Type.allowancesOrder);
        allowance.setCustomer(MoneyReportTest.SHOP);
        allowance.setDeliveryWarehouse("w0000000000000000000000000000001");
        allowance.setReceivableMoney(BigDecimal.ZERO);
        allowance.setReceiptMoney(BigDecimal.ZERO);
        allowance.setIsTruckSale(false);
        OrderDtl line = new OrderDtl();
        line.setGoods(MoneyReportTest.WATER);
        line.setSaleUnit("瓶");
        line.setSaleQty(BigDecimal.valueOf(24));
        line.setSalePrice(new BigDecimal("0.5"));
        line.setOriginalSalePrice(new BigDecimal("0.5"));
        line.setIsGift(false);
        run(new SaveOrderAsyncTask(app, allowance, Collections.singletonList(line), null, null, null, false, false, true));
        run(new SyncAsyncTask(app, false));
    }

    /** The rows of the analysis's 成长 tab. */
    private static String growth(android.app.Activity analysis) {
        click(analysis, R.id.tv_grow_up);
        return rows(rowsOf(analysis, R.id.lv_grow_up));
    }

    /** The growth tab's list (the hidden coverage tab holds one with the same id). */
    private static ListView growthList(CategoryAnalysisReportActivity report) {
        return shownList(report, R.id.lv_category_analysis_report);
    }

    /** The pull-to-refresh list with the id that is shown (hidden tabs or earlier ranges hold one with the same id). */
    private static ListView shownList(android.app.Activity screen, int id) {
        return ((PullToRefreshSwipeMenuListView) shown(screen, id)).getRefreshableView();
    }

    /** How many pixels of the colour the view draws. */
    private static int pixels(View view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    /** 效率 of a goods while the server is down shows the error, and its retry loads the figures once the server answers. */
    @Test
    public void goodsEfficiencyFailedLoadShowsTheErrorAndItsRetry() throws Exception {
        CategoryAnalysisClassificationReportActivity goods = classification(R.id.tr_goods_analysis);
        pick(goods.findViewById(R.id.lv_dalei), "全部");
        pick(goods.findViewById(R.id.lv_xiaolei), "矿泉水550ml");
        click(goods, R.id.tv_finish);
        GoodsAnalysisActivity analysis = start(GoodsAnalysisActivity.class, next(goods));
        waitForTasks();
        StubServer.stop();
        click(analysis, R.id.tv_efficiency);
        waitUntil(() -> shown(analysis, R.id.txt_error) != null && shown(analysis, R.id.txt_error).isShown());
        StubServer.start();
        shown(analysis, R.id.btn_again_load).performClick();
        waitUntil(() -> !shown(analysis, R.id.txt_error).isShown());
    }

    /** The category report narrowed to 饮料, then to the goods 苏打饼干: its coverage, growth and profit tabs show the biscuits' sale. */
    @Test
    public void categoryReportOfACategoryThenOfAGoods() throws Exception {
        logIn(BOSS);
        order(MoneyReportTest.SHOP, MoneyReportTest.WATER, 48, 2, null);
        order(MoneyReportTest.SHOP, "g0000000000000000000000000000002", 12, 5, null);
        CategoryAnalysisReportActivity report = start(CategoryAnalysisReportActivity.class);
        click(report, R.id.tv_tag2);
        click(report, R.id.tv_tag3);
        String month = String.format("%tY-%<tm", new Date());
        for (String[] step : new String[][] {{"饮料", null, "96.00", "2.00|96.00"}, {"全部", "苏打饼干", "60.00", "1.00|60.00"}}) {
            click(report, R.id.txt_classify);
            Intent ask = next(report);
            CategoryAnalysisClassificationReportActivity categories = start(CategoryAnalysisClassificationReportActivity.class, ask);
            pick(categories.findViewById(R.id.lv_dalei), step[0]);
            if (step[1] != null) {
                pick(categories.findViewById(R.id.lv_xiaolei), step[1]);
            }
            click(categories, R.id.tv_finish);
            shadowOf(report).receiveResult(ask, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
            waitUntil(() -> texts(shown(report, R.id.txt_ship_money)).equals(step[2] + "|"));
            click(report, R.id.tv_tag2);
            waitUntil(() -> rows(growthList(report)).contains("[" + month + "|" + step[3] + "|"));
            click(report, R.id.tv_tag1);
            waitUntil(() -> rows(growthList(report)).contains("|" + step[2] + "|"));
            click(report, R.id.tv_tag3);
        }
    }
}
