/*
 * Builds the home-screen function tiles for each field role as lists of FunctionBean objects.
 * Every entry comes from createBean with a display name, a mipmap icon given both as a resource
 * int and as its name string, a string id, an enabled flag, an int number and a camp tag naming
 * the role list. Car-sales and promotion-sales each have a primary list and an alternative list,
 * which the getAll methods join in that order. Shipper and warehouse-keeper roles get one list
 * each, and three header beans with camp "title" serve as category labels. Every call builds new
 * lists and new beans from literals.
 */
package ue.ykx.util;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;
import ue.ykx.home.bean.FunctionBean;

/**
 * Has no fields and only static methods, so no call depends on another having been made first.
 */
public class HomeSalesmanFragmentUtils {
    /**
     * 创建一个业务员角色需要的功能模块
     *
     * @return 功能模块对象列表
     */
    public static List<FunctionBean> createCarSalesItems() {
        // List order is the order the tiles are built in. Of the 20 entries, only the sales
        // summary, customer ranking and staff ranking pass false for isUsing.
        List<FunctionBean> beanList = new ArrayList<>();
        // The id string and the number int are separate literals that do not follow each other, so
        // editing a row means setting both by hand.
        beanList.add(createBean("拜访计划", R.mipmap.icon_visit, "icon_visit", "101", true, 101, "carSales"));
        beanList.add(createBean("自由打卡", R.mipmap.icon_free_clock, "icon_free_clock", "100", true, 100, "carSales"));
        beanList.add(createBean("巡店拍照", R.mipmap.icon_patrol_photograph, "icon_patrol_photograph", "102", true, 102, "carSales"));
        beanList.add(createBean("客户费用", R.mipmap.icon_customer_fee, "icon_customer_fee", "103", true, 103, "carSales"));
        beanList.add(createBean("内部费用", R.mipmap.icon_fee, "icon_fee", "116", true, 116, "carSales"));
        beanList.add(createBean("订单收款", R.mipmap.icon_receipts, "icon_receipts", "104", true, 104, "carSales"));
        beanList.add(createBean("预订货单", R.mipmap.icon_pre_order, "icon_pre_order", "122", true, 122, "carSales"));
        beanList.add(createBean("车销要货", R.mipmap.icon_car_move, "icon_car_move", "114", true, 105, "carSales"));
        beanList.add(createBean("车销交账", R.mipmap.icon_car_require_goods, "icon_car_require_goods", "117", true, 117, "carSales"));
        // From this entry on, the numbers move from the 100 band (100 to 122 above) to the 200
        // band (201 to 211).
        beanList.add(createBean("逾期应收", R.mipmap.icon_overdue_receivable, "icon_overdue_receivable", "105", true, 201, "carSales"));
        beanList.add(createBean("客户分析", R.mipmap.icon_customer_analysis, "icon_customer_analysis", "106", true, 202, "carSales"));
        beanList.add(createBean("销售汇总", R.mipmap.icon_sales_collect, "icon_sales_collect", "107", false, 203, "carSales"));
        beanList.add(createBean("销售提成", R.mipmap.icon_sales_commission, "icon_sales_commission", "118", true, 211, "carSales"));
        beanList.add(createBean("收款汇总", R.mipmap.icon_receipts_collect, "icon_receipts_collect", "108", true, 204, "carSales"));
        beanList.add(createBean("客户排行", R.mipmap.icon_customer_rank, "icon_customer_rank", "109", false, 205, "carSales"));
        beanList.add(createBean("品牌排行", R.mipmap.icon_brand_ranking, "icon_brand_ranking", "110", true, 206, "carSales"));
        beanList.add(createBean("畅销排行", R.mipmap.icon_sell_rank, "icon_sell_rank", "111", true, 207, "carSales"));
        beanList.add(createBean("员工排行", R.mipmap.icon_counterman_rank, "icon_counterman_rank", "112", false, 208, "carSales"));
        beanList.add(createBean("车销日报", R.mipmap.icon_car_sales_daily, "icon_car_sales_daily", "113", true, 209, "carSales"));
        beanList.add(createBean("本车库存", R.mipmap.icon_this_car_invoicing, "icon_this_car_invoicing", "115", true, 210, "carSales"));
        return beanList;
    }

    /**
     * 创建一个业务员角色需要的备选功能模块
     *
     * @return 功能模块对象列表
     */
    public static List<FunctionBean> createCarSalesAlternativeFunctions() {
        // All six entries pass false for isUsing, unlike most primary entries. They keep camp
        // "carSales", so after getAllCarSalesFunctions merges the two lists, camp cannot tell
        // primary and alternative entries apart.
        List<FunctionBean> beanList = new ArrayList<>();
        beanList.add(createBean("数据同步", R.mipmap.icon_sync, "icon_sync", "116", false, 106, "carSales"));
        beanList.add(createBean("预收款项", R.mipmap.icon_pre_receipt, "icon_pre_receipt", "117", false, 107, "carSales"));
        beanList.add(createBean("出货汇总", R.mipmap.shipment_collect, "shipment_collect", "118", false, 212, "carSales"));
        beanList.add(createBean("应收汇总", R.mipmap.receivable_collect, "receivable_collect", "119", false, 213, "carSales"));
        // The settings entries use the 300 band. Personal settings is 302 and is listed before
        // business settings at 301, so list order does not follow number order.
        beanList.add(createBean("个人设置", R.mipmap.icon_setting, "icon_setting", "120", false, 302, "carSales"));
        beanList.add(createBean("业务设置", R.mipmap.icon_personal_setting, "icon_personal_setting", "121", false, 301, "carSales"));
        return beanList;
    }

    /**
     * 创建一个业务员角色需要的功能模块
     *
     * @return 功能模块对象列表
     */
    public static List<FunctionBean> createPromotionSalesItems() {
        // Mirrors the car-sales set with camp "promotionSales", but it has 22 entries. Data sync
        // and business settings sit in this primary list and are enabled, so they are left out of
        // the promotion alternatives.
        List<FunctionBean> beanList = new ArrayList<>();
        beanList.add(createBean("拜访计划", R.mipmap.icon_visit, "icon_visit", "201", true, 101, "promotionSales"));
        beanList.add(createBean("自由打卡", R.mipmap.icon_free_clock, "icon_free_clock", "100", true, 100, "promotionSales"));
        beanList.add(createBean("巡店拍照", R.mipmap.icon_patrol_photograph, "icon_patrol_photograph", "202", true, 102, "promotionSales"));
        beanList.add(createBean("客户费用", R.mipmap.icon_customer_fee, "icon_customer_fee", "203", true, 103, "promotionSales"));
        beanList.add(createBean("内部费用", R.mipmap.icon_fee, "icon_fee", "216", true, 216, "promotionSales"));
        beanList.add(createBean("订单收款", R.mipmap.icon_receipts, "icon_receipts", "204", true, 104, "promotionSales"));
        beanList.add(createBean("预订货单", R.mipmap.icon_pre_order, "icon_pre_order", "222", true, 122, "promotionSales"));
        beanList.add(createBean("数据同步", R.mipmap.icon_sync, "icon_sync", "214", true, 106, "promotionSales"));
        beanList.add(createBean("车销要货", R.mipmap.icon_car_move, "icon_car_move", "217", true, 105, "promotionSales"));
        beanList.add(createBean("车销交账", R.mipmap.icon_car_require_goods, "icon_car_require_goods", "221", true, 117, "promotionSales"));
        beanList.add(createBean("逾期应收", R.mipmap.icon_overdue_receivable, "icon_overdue_receivable", "205", true, 201, "promotionSales"));
        beanList.add(createBean("客户分析", R.mipmap.icon_customer_analysis, "icon_customer_analysis", "206", true, 202, "promotionSales"));
        beanList.add(createBean("销售汇总", R.mipmap.icon_sales_collect, "icon_sales_collect", "207", false, 203, "promotionSales"));
        beanList.add(createBean("销售提成", R.mipmap.icon_sales_commission, "icon_sales_commission", "214", true, 212, "promotionSales"));
        beanList.add(createBean("收款汇总", R.mipmap.icon_receipts_collect, "icon_receipts_collect", "208", true, 204, "promotionSales"));
        beanList.add(createBean("客户排行", R.mipmap.icon_customer_rank, "icon_customer_rank", "209", false, 205, "promotionSales"));
        beanList.add(createBean("品牌排行", R.mipmap.icon_brand_ranking, "icon_brand_ranking", "210", true, 206, "promotionSales"));
        beanList.add(createBean("畅销排行", R.mipmap.icon_sell_rank, "icon_sell_rank", "211", true, 207, "promotionSales"));
        beanList.add(createBean("员工排行", R.mipmap.icon_counterman_rank, "icon_counterman_rank", "212", false, 208, "promotionSales"));
        // Both daily-report entries share the icon_car_sales_daily resource and differ only in
        // name, id ("213" vs "220") and number (211 vs 209).
        beanList.add(createBean("访销日报", R.mipmap.icon_car_sales_daily, "icon_car_sales_daily", "213", true, 211, "promotionSales"));
        beanList.add(createBean("车销日报", R.mipmap.icon_car_sales_daily, "icon_car_sales_daily", "220", true, 209, "promotionSales"));
        beanList.add(createBean("业务设置", R.mipmap.icon_personal_setting, "icon_personal_setting", "215", true, 301, "promotionSales"));
        return beanList;
    }

    /**
     * 创建一个业务员角色需要的备选功能模块
     *
     * @return 功能模块对象列表
     */
    public static List<FunctionBean> createPromotionSalesAlternativeFunctions() {
        // Four entries, all disabled; data sync and business settings are missing here because the
        // primary promotion list already holds them.
        List<FunctionBean> beanList = new ArrayList<>();
        beanList.add(createBean("预收款项", R.mipmap.icon_pre_receipt, "icon_pre_receipt", "216", false, 107, "promotionSales"));
        beanList.add(createBean("出货汇总", R.mipmap.shipment_collect, "shipment_collect", "217", false, 212, "promotionSales"));
        beanList.add(createBean("应收汇总", R.mipmap.receivable_collect, "receivable_collect", "218", false, 213, "promotionSales"));
        beanList.add(createBean("个人设置", R.mipmap.icon_setting, "icon_setting", "219", false, 302, "promotionSales"));
        return beanList;
    }

    /**
     * 创建一个送货员角色需要的功能模块
     *
     * @return 功能模块对象列表
     */
    public static List<FunctionBean> createShipperLogisticsItems() {
        // The shipper set uses camp "logistical_shipper" and four-digit ids. Its 12 numbers start
        // at 102 rather than 100 or 101, and every entry is enabled.
        List<FunctionBean> beanList = new ArrayList<>();
        beanList.add(createBean("订单收款", R.mipmap.icon_receipts, "icon_receipts", "2802", true, 102, "logistical_shipper"));
        beanList.add(createBean("订单退货", R.mipmap.icon_order_return, "icon_order_return", "2803", true, 103, "logistical_shipper"));
        beanList.add(createBean("员工缴款", R.mipmap.icon_staff_pay, "icon_staff_pay", "2812", true, 112, "logistical_shipper"));
        beanList.add(createBean("配送费用", R.mipmap.icon_delivery_fee, "icon_delivery_fee", "2804", true, 104, "logistical_shipper"));
        beanList.add(createBean("配送提成", R.mipmap.icon_delivery_commission, "icon_delivery_commission", "2813", true, 113, "logistical_shipper"));
        beanList.add(createBean("巡店拍照", R.mipmap.icon_patrol_photograph, "icon_patrol_photograph", "2805", true, 105, "logistical_shipper"));
        beanList.add(createBean("配送日报", R.mipmap.icon_delivery_daily, "icon_delivery_daily", "2806", true, 106, "logistical_shipper"));
        beanList.add(createBean("配送交账", R.mipmap.icon_delivery_accounts_staff_pay_type, "icon_delivery_accounts_staff_pay_type", "2807", true, 107, "logistical_shipper"));
        beanList.add(createBean("欠单管理", R.mipmap.icon_owe_order_management, "icon_owe_order_management", "2808", true, 108, "logistical_shipper"));
        beanList.add(createBean("本车进销存", R.mipmap.icon_this_car_invoicing, "icon_this_car_invoicing", "2809", true, 109, "logistical_shipper"));
        beanList.add(createBean("商品返仓", R.mipmap.icon_goods_return, "icon_goods_return", "2902", true, 113, "logistical_shipper"));
        beanList.add(createBean("业务设置", R.mipmap.icon_personal_setting, "icon_personal_setting", "2810", true, 110, "logistical_shipper"));
        return beanList;
    }

    /**
     * 创建一个仓管员角色需要的功能模块
     *
     * @return 功能模块对象列表
     */
    public static List<FunctionBean> createWhKeeperLogisticsItems() {
        // Each of the 7 warehouse entries pairs its id with a number by the last digits, for
        // example "2901" with 101 and "2907" with 107. Only the validity-adjustment and
        // stock-warning entries start disabled.
        List<FunctionBean> beanList = new ArrayList<>();
        beanList.add(createBean("车辆调度", R.mipmap.icon_vehicle_scheduling, "icon_vehicle_scheduling", "2901", true, 101, "logistical_whkeeper"));
        beanList.add(createBean("商品调拨", R.mipmap.icon_goods_scheduling, "icon_goods_scheduling", "2902", true, 102, "logistical_whkeeper"));
        beanList.add(createBean("库存盘点", R.mipmap.icon_check_stock, "icon_check_stock", "2903", true, 103, "logistical_whkeeper"));
        beanList.add(createBean("商品库存", R.mipmap.icon_goods_stock, "icon_goods_stock", "2904", true, 104, "logistical_whkeeper"));
        beanList.add(createBean("效期库存", R.mipmap.icon_available_period_stock, "icon_available_period_stock", "2905", true, 105, "logistical_whkeeper"));
        beanList.add(createBean("效期调整", R.mipmap.icon_validity_adjustment, "icon_validity_adjustment", "2906", false, 106, "logistical_whkeeper"));
        beanList.add(createBean("库存预警", R.mipmap.icon_stock_early_warning, "icon_stock_early_warning", "2907", false, 107, "logistical_whkeeper"));
        return beanList;
    }

    /**
     * 获取所有的车销功能
     *
     * @return 车销功能列表
     */
    public static List<FunctionBean> getAllCarSalesFunctions() {
        // Primary entries come first and then the alternatives, giving 20 + 6 = 26 beans for car
        // sales. Neither source list is shared, so changing the result does not affect later
        // calls.
        List<FunctionBean> beanList = new ArrayList<>();
        beanList.addAll(createCarSalesItems());
        beanList.addAll(createCarSalesAlternativeFunctions());
        return beanList;
    }

    /**
     * 获取所有的访促销功能
     *
     * @return 访促销功能列表
     */
    public static List<FunctionBean> getAllPromotionSalesFunctions() {
        // Same join as for car sales: 22 primary entries and then 4 alternatives, 26 beans in all.
        List<FunctionBean> beanList = new ArrayList<>();
        beanList.addAll(createPromotionSalesItems());
        beanList.addAll(createPromotionSalesAlternativeFunctions());
        return beanList;
    }

    /**
     * 创建一个分类对应的功能模块对象
     *
     * @return 功能模块对象
     */
    public static FunctionBean createReportTypeBean() {
        // A header bean, not a function. It has imageRes 0, which Android treats as no resource, a
        // null icon name, an empty id, number 0 and isUsing false. Camp "title" is what separates
        // it from the role entries, which all use a role camp.
        return createBean("报表类", 0, null, "", false, 0, "title");
    }

    /**
     * 创建一个分类对应的功能模块对象
     *
     * @return 功能模块对象
     */
    public static FunctionBean createFunctionTypeBean() {
        // Same header shape as the report header, with only the label changed.
        return createBean("功能类", 0, null, "", false, 0, "title");
    }

    /**
     * 创建一个分类对应的功能模块对象
     *
     * @return 功能模块对象
     */
    public static FunctionBean createSettingTypeBean() {
        // Third header, built the same way. Its label and the 300-band settings numbers in the
        // sales lists fit together.
        return createBean("设置类", 0, null, "", false, 0, "title");
    }

    /**
     * 创建一个功能模块对象
     *
     * @param name      模块名称
     * @param imageRes  模块图标资源对应的int型代码
     * @param imageName 模块图标资源名称
     * @param id        模块ID
     * @param isUsing   模块是否启用
     * @param number    模块编号
     * @param camp      模块所属阵营
     * @return 功能模块对象
     */
    public static FunctionBean createBean(String name, int imageRes, String imageName, String id, boolean isUsing, int number, String camp) {
        // Copies each argument into a new bean through its setters without checking anything. Null
        // names, empty ids or a zero resource go through unchanged, and the header factories
        // depend on this to build beans with no icon.
        FunctionBean bean = new FunctionBean();
        bean.setName(name);
        bean.setImageRes(imageRes);
        // The icon is stored twice, as the compiled resource int and as its name string. Both must
        // match when a row is edited, because the factories pass them side by side, for example
        // R.mipmap.icon_visit with "icon_visit".
        bean.setImageResString(imageName);
        bean.setId(id);
        bean.setIsUsing(isUsing);
        bean.setNumber(number);
        // Camp is the last field set and tags the bean with the role list or "title" it came from.
        bean.setCamp(camp);
        return bean;
    }
}
