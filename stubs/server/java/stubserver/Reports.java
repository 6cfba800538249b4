// Stands in for the server's sales reports and home figures: computed from the store's
// rows and the request's parameters, written from the app's DAOs and screens.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The sales side of {@code /app/report}. Every report works on copies of the stored orders (not
 * cancelled, rejected or opening) and their lines, each line carrying its order's and goods'
 * fields; the request narrows them ({@link #keep}: startDate/endDate, orderDate, year/month,
 * salesman, customer, goods, brand, category, truck sale) and {@link Sums#group} groups them. The
 * lists then go through {@link Store#list}, which applies the keyword likes, fieldOrders and
 * page/rows to the computed rows. What each path groups and sums:
 * <pre>
 * /app/report                      today/yesterday/month counts and money of orders, shipments, signs,
 *                                  receipts, pre-receipts, returns, purchases, moves, fees; waiting
 *                                  orders per status (to sign: every shipped one), owe orders taken; debt,
 *                                  overdue debt ({@link #owed}), stock money; month target
 *                                  (a salesman, shipper or keeper sees his own); the accounts' balance
 *                                  (cur_capital)
 * delivery (+/orderList, /saleCustomerList)  orders the shipper (or the session's user) shipped/signed
 *                                  in the range, their receipts (the money they pay on older orders:
 *                                  owe-order receipts), inner fees, unsigned and unpaid orders; per customer
 * whkeeper_joint                   today's purchases, shipments, moves or returns (type)
 * sale_report                      orders by customer or salesman (dimension): money, profit, rate
 * sale_total, billing_total        shipped (by out date) or billed (by order date) orders by month,
 *                                  /daily by day and brand lines against targets, /orderList the
 *                                  orders, /{id}/orderDetail the order's lines
 * goods_sale_total                 lines by goods: sold, gift, returned, allowance quantity (cases for
 *                                  whole-case goods) and money
 * goods_category_sale              lines by goods category (or the goods of categoryCode): large, middle
 *                                  and small units
 * sales (+/detail_list)            order money by status, receipts, pre-receipts; the orders or receipts
 * sale_rank, brand_rank            lines by goods or brand (+/{id}/detail the lines of one)
 * customer_rank, saleman_rank      orders by customer or salesman, receipts, debt, targets
 *                                  (+/{id}/gatheringList receipts, /{id}/orderList, /{id}/detail orders)
 * category/goods/brand/saleman_analyse (+/lists, /profit, /unsalable)  the lines of the category,
 *                                  goods, brand or salesman: money, cost, returns, allowances, covered
 *                                  customers, top customers, salesmen and goods (in fieldOrders); the
 *                                  share of their orders shipped whole; the inner fees of the salesman
 *                                  or brand (unfinished: approved) and a year before; /unsalable the
 *                                  goods with no sale line in the range, each with its last sale
 *                                  before it and its stock in cases
 * target_completion_report         orders by dimension against the monthly targets of the range (of the
 *                                  departmentId asked: its sub-departments)
 * concurrent_comparison_report     orders by dimension in the range and in the same range a year before
 * return_report                    returns against sales by customer
 * billing_rate_report (+/route_info)  sign-ins (biz_map_location) and ordering customers by salesman
 * manage                           sales, returns, costs, fees, receipts, purchases, stock of the range
 * truck_sale (+/saleGoodsList, /clear/receiptList, /debt/orderList, /preReceiptList, /unship/orderList)
 *                                  the salesman's orders (cashReceipt: the money paid at billing,
 *                                  preReceipt: that paid from pre-receipts, by them and the receipts),
 *                                  receipts (clearReceipt: all but those an order paid at billing names,
 *                                  before their fee, discount and pre-receipt), pre-receipts taken
 *                                  (preReceiptReceipt), inner fees and the stock of his car warehouse
 *                                  (truckSaleWarehouse setting)
 * employee_commission_calculate (+/detail, /commission_dtl)  the salesman's month lines × commission_rule
 * </pre>
 * Starting data the store lacks: {@code sale_objective} (monthly targets of a salesman, brand or
 * customer) and {@code commission_rule} (rate of a category, brand or goods on sale money).
 */
final class Reports {

    private static final String ORDERS = "/app/order";
    private static final long DAY = 86400000L;
    private static final List<String> STATUSES = Arrays.asList("rejected", "created", "approved", "shipped", "signed",
            "finished");
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private Reports() {
    }

    /** The report's content, or null when the path is not one of these reports. */
    static Object answer(Request r) {
        if (!"GET".equals(r.method) || !(r.path + "/").startsWith("/app/report/")) {
            return null;
        }
        String[] parts = r.path.substring("/app/report".length()).split("/");
        String name = parts.length > 1 ? parts[1] : "";
        String sub = parts.length > 2 ? parts[parts.length - 1] : "";
        String id = parts.length > 3 ? parts[2] : null;
        switch (name) {
        case "":
            return home(r);
        case "delivery":
            return delivery(r, sub);
        case "whkeeper_joint":
            return whkeeperJoint(r);
        case "sale_report":
            return saleReport(r);
        case "sale_total":
        case "billing_total":
            return saleTotal(r, "sale_total".equals(name), sub, id);
        case "goods_sale_total":
            return goodsSaleTotal(r);
        case "goods_category_sale":
            return goodsCategorySale(r);
        case "sales":
            return sales(r, sub);
        case "sale_rank":
        case "brand_rank":
            return lineRank(r, "sale_rank".equals(name), id);
        case "customer_rank":
        case "saleman_rank":
            return orderRank(r, "customer_rank".equals(name), sub, id);
        case "category_analyse":
        case "goods_analyse":
        case "brand_analyse":
        case "saleman_analyse":
            return "cover".equals(sub) || "grow_up".equals(sub) ? null : analysis(r, sub);
        case "target_completion_report":
        case "concurrent_comparison_report":
            return completion(r, "target_completion_report".equals(name));
        case "return_report":
            return returnReport(r);
        case "billing_rate_report":
            return billingRate(r, sub);
        case "manage":
            return manage(r);
        case "truck_sale":
            return truckSale(r, r.path.substring(r.path.indexOf("truck_sale") + 10));
        case "employee_commission_calculate":
            return commission(r, sub);
        default:
            return null;
        }
    }

    // ---- the store's rows as the reports read them

    /**
     * Copies of r's enterprise's orders (not cancelled, rejected or opening) with operator, kind
     * (sale, return, allowance), money (positive), received, debt, out date, their lines, cost,
     * profit and quantity.
     */
    private static List<JSONObject> orders(Request r) {
        return orders(Store.rows(ORDERS, r));
    }

    /** Copies of the stored orders, as {@link #orders(Request)} answers them. */
    private static List<JSONObject> orders(List<JSONObject> rows) {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject stored : rows) {
            String type = stored.getString("type");
            if (Store.isTrue(stored.get("isCancelled")) || "rejected".equals(stored.getString("status"))
                    || "beginSalesOrder".equals(type)) {
                continue;
            }
            JSONObject o = Store.view(stored);
            o.put("operator", text(stored, "operator", "operatorId"));
            o.putIfAbsent("customerName", name("/app/customer", o.getString("customer")));
            o.putIfAbsent("operatorName", name("/app/enterprise_user", o.getString("operator")));
            o.put("kind", kindOf(stored));
            BigDecimal money = number(stored, "receivableMoney", "totalMoney").abs();
            BigDecimal received = number(stored, "receiptMoney").abs();
            o.put("money", money);
            o.put("received", received);
            o.put("debt", money.subtract(received).max(BigDecimal.ZERO));
            Object out = first(stored, "outDate", "shipDate");
            o.put("outDate", out != null || !atLeast(o, "shipped") ? out : stored.get("orderDate"));
            List<JSONObject> lines = new ArrayList<>();
            for (JSONObject line : Store.lines(ORDERS, stored.getString("id"))) {
                lines.add(line(o, line));
            }
            o.put("lines", lines);
            o.put("cost", Sums.sum(lines, "cost"));
            o.put("profit", money.subtract(Sums.sum(lines, "cost")));
            o.put("totalQty", lines.isEmpty() ? number(stored, "totalQty").abs() : Sums.sum(lines, "qty"));
            orders.add(o);
        }
        return orders;
    }

    /** The order's view with its profit (totalProfit, the details screen's 毛利): its money less its lines' cost. */
    static JSONObject withProfit(JSONObject stored, JSONObject view) {
        for (JSONObject o : orders(List.of(stored))) {
            view.put("totalProfit", o.get("profit"));
        }
        return view;
    }

    /** A line with its goods' and its order's fields: quantity in base units, money, cost, profit. */
    private static JSONObject line(JSONObject order, JSONObject stored) {
        String goodsId = text(stored, "goods", "goodsId");
        JSONObject goods = goodsId == null ? null : Store.find("/app/goods", goodsId);
        goods = goods == null ? new JSONObject() : goods;
        JSONObject l = new JSONObject(true);
        l.put("goodsId", goodsId);
        l.put("goodsName", first(goods, "name") != null ? goods.get("name") : stored.get("goodsName"));
        for (String field : new String[] {"code", "barcode", "spec", "unit", "luUnit", "midUnit", "saleMode", "brandName",
                "categoryCode", "categoryName"}) {
            l.put("code".equals(field) ? "goodsCode" : field, first(goods, field) != null ? goods.get(field) : stored.get(field));
        }
        BigDecimal conversion = number(goods, "luQty");
        l.put("luUnitQty", conversion);
        l.put("midUnitQty", number(goods, "midQty"));
        BigDecimal saleQty = number(stored, "saleQty").abs();
        // The app's qty counts the line's unit (a box, or the goods' unit); the cost is the quantity in
        // base units x the cost price of a base unit.
        BigDecimal lineQty = stored.get("qty") != null ? number(stored, "qty").abs() : saleQty;
        String unit = text(stored, "unit", "saleUnit");
        BigDecimal qty = lineQty.multiply(conversion.signum() > 0 && unit != null && unit.equals(l.get("luUnit")) ? conversion
                : BigDecimal.ONE);
        boolean gift = Store.isTrue(stored.get("isGift"));
        BigDecimal money = number(stored, "money").abs();
        BigDecimal cost = qty.multiply(stored.get("costPrice") != null ? number(stored, "costPrice") : number(goods, "costPrice"));
        l.put("saleQty", saleQty);
        l.put("saleUnit", stored.get("saleUnit"));
        l.put("salePrice", first(stored, "salePrice", "price"));
        l.put("qty", qty);
        l.put("luQty", conversion.signum() > 0 ? qty.divideToIntegralValue(conversion) : BigDecimal.ZERO);
        l.put("restQty", conversion.signum() > 0 ? qty.remainder(conversion) : qty);
        l.put("gift", gift);
        l.put("giftQty", gift ? qty : BigDecimal.ZERO);
        l.put("soldQty", gift ? BigDecimal.ZERO : qty);
        l.put("money", money);
        l.put("cost", cost);
        l.put("profit", money.subtract(cost));
        l.put("promotionMoney", stored.get("timePromotion") != null || stored.get("packagePromotion") != null
                ? number(stored, "originalSalePrice").multiply(saleQty).subtract(money).max(BigDecimal.ZERO) : BigDecimal.ZERO);
        l.put("remark", stored.get("remark"));
        for (String field : new String[] {"code", "orderDate", "outDate", "customer", "customerName", "operator", "operatorName",
                "status", "kind", "isTruckSale", "department", "shipper"}) {
            l.put(field, order.get(field));
        }
        l.put("orderId", order.get("id"));
        return l;
    }

    /** The stored order's kind: return, allowance or sale (the sale orders every analysis counts). */
    static String kindOf(JSONObject stored) {
        String type = stored.getString("type");
        return "returnOrder".equals(type) || Store.isTrue(stored.get("isReturn")) ? "return"
                : "allowancesOrder".equals(type) || Store.isTrue(stored.get("isAllowances")) ? "allowance" : "sale";
    }

    /**
     * Whether the order is owed money in the overdue figures, the home's 逾期应收 and the overdue
     * accounts it opens (MoneyReports): a sale order (not an opening one) shipped or later.
     */
    static boolean owed(JSONObject order) {
        return "sale".equals(kindOf(order)) && !"beginSalesOrder".equals(order.getString("type")) && atLeast(order, "shipped");
    }

    /** Every line of the orders. */
    private static List<JSONObject> lines(List<JSONObject> orders) {
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject order : orders) {
            lines.addAll(rows(order, "lines"));
        }
        return lines;
    }

    /** Whether the order or line passes the request: date range on dateField and the person, customer and goods filters. */
    private static boolean keep(JSONObject row, Request r, String dateField) {
        return in(row.get(dateField), range(r)) && matches(row, "operator", param(r, "salemanId", "salesmanId", "salesman",
                "enterpriseUserId", "operator")) && matches(row, "customer", param(r, "customerId", "customer"))
                && (!row.containsKey("goodsId") || matches(row, "goodsId", param(r, "goodsId"))
                        && matches(row, "brandName", param(r, "brandNames", "brand_name", "goods_brand_name"))
                        && category(row, param(r, "goodsCategoryName")) && category(row, param(r, "categoryCode")))
                && matches(row, "isTruckSale", param(r, "isTruckSale", "is_truck_sale"))
                && (param(r, "beginStatus") == null || atLeast(row, param(r, "beginStatus")))
                && (param(r, "customerCategory") == null
                        || param(r, "customerCategory").equals(text(find("/app/customer", row.getString("customer")), "categoryName")));
    }

    /** Whether the line's goods are in the category (its name, or its code or a parent's: the screens send either). */
    private static boolean category(JSONObject line, String category) {
        return category == null || category.equals(line.get("categoryName"))
                || String.valueOf(line.get("categoryCode")).startsWith(category);
    }

    private static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> keep) {
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject row : rows) {
            if (keep.test(row)) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static Predicate<JSONObject> kind(String kind) {
        return row -> kind.equals(row.get("kind"));
    }

    /** Sale orders of the request (by order date, or out date for shipped ones). */
    private static List<JSONObject> sales(Request r, boolean shipped) {
        return filter(orders(r), o -> "sale".equals(o.get("kind")) && (!shipped || atLeast(o, "shipped"))
                && keep(o, r, shipped ? "outDate" : "orderDate"));
    }

    /** The rows of the collection in r's enterprise (the salesman's own when person is given) in the range on dateField. */
    private static List<JSONObject> bills(Request r, String collection, String dateField, long[] range, String person) {
        return filter(Store.rows(collection, r), row -> in(first(row, dateField), range) && mine(row, person));
    }

    // ---- the reports

    /** Home figures (HomeBossFragment, HomeSalesmanFragment, LogisticalHomeFragment). */
    private static JSONObject home(Request r) {
        String role = r.user == null ? "" : String.valueOf(r.user.get("role"));
        String me = r.user == null ? null : r.user.getString("id");
        String person = "salesman".equals(role) ? me : null;
        List<JSONObject> orders = filter(orders(r), o -> person == null || person.equals(o.get("operator")));
        // 待签收 counts what its list (待签收订单) shows: every shipped sale order, the shipper's or not.
        int unsigned = filter(orders, o -> "sale".equals(o.get("kind")) && "shipped".equals(o.get("status"))).size();
        if ("shipper".equals(role)) {
            orders = filter(orders, o -> me.equals(text(o, "shipper", "shipperId")) || !atLeast(o, "shipped"));
        }
        List<JSONObject> sales = filter(orders, kind("sale"));
        List<JSONObject> returns = filter(orders, kind("return"));
        long[] today = day(0);
        long[] yesterday = day(-1);
        long[] month = month(0);
        JSONObject home = new JSONObject(true);
        List<JSONObject> todayOrders = filter(sales, o -> in(o.get("orderDate"), today));
        put(home, "todayOrder", todayOrders, "money");
        put(home, "yesterdayOrder", filter(sales, o -> in(o.get("orderDate"), yesterday)), "money");
        List<JSONObject> shipped = filter(sales, o -> atLeast(o, "shipped") && in(o.get("outDate"), today));
        put(home, "todaySaleOrder", shipped, "money");
        put(home, "todayShip", shipped, "money");
        put(home, "todaySign", filter(sales, o -> atLeast(o, "signed") && in(first(o, "consignDate", "outDate"), today)), "money");
        put(home, "todayReturn", filter(returns, o -> in(o.get("orderDate"), today)), "money");
        put(home, "todayReceipt", bills(r, "/app/receipt", "receiptDate", today, person), "receiptMoney");
        put(home, "yesterdayReceipt", bills(r, "/app/receipt", "receiptDate", yesterday, person), "receiptMoney");
        put(home, "todayPreReceipt", bills(r, "/app/pre_receipt", "preReceiptDate", today, person), "preReceiptMoney");
        put(home, "todayPurchase", bills(r, "/app/purchase", "purchaseDate", today, null), "totalMoney");
        put(home, "todayMove", bills(r, "/app/move", "moveDate", today, person), "totalMoney");
        List<JSONObject> monthSales = filter(sales, o -> in(o.get("orderDate"), month));
        put(home, "monthOrder", monthSales, "money");
        put(home, "monthReceipt", bills(r, "/app/receipt", "receiptDate", month, person), "receiptMoney");
        put(home, "monthReturn", filter(returns, o -> in(o.get("orderDate"), month)), "money");
        List<JSONObject> monthPurchases = bills(r, "/app/purchase", "purchaseDate", month, null);
        home.put("monthPurchaseNum", monthPurchases.size());
        home.put("monthPurchaseMoney", Sums.sum(monthPurchases, "totalMoney"));
        home.put("monthReturnRate", rate(home.getBigDecimal("monthReturnMoney"), home.getBigDecimal("monthOrderMoney")));
        home.put("monthFeeMoney", Sums.sum(bills(r, "/app/fee", "applyDate", month, person), "money"));
        home.put("monthPofit", Sums.sum(monthSales, "profit"));
        home.put("receivableMoney", home.get("monthOrderMoney"));
        BigDecimal objective = objective(r, "salesman", person, month);
        home.put("objective", objective);
        home.put("rate", rate(home.getBigDecimal("monthOrderMoney"), objective));
        BigDecimal last = Sums.sum(filter(sales, o -> in(o.get("orderDate"), month(-1))), "money");
        home.put("lmonthReceivableMoney", last);
        BigDecimal lastYear = Sums.sum(filter(sales, o -> in(o.get("orderDate"), month(-12))), "money");
        home.put("overSamePeriod", lastYear.signum() == 0 ? null : rate(home.getBigDecimal("monthOrderMoney").subtract(lastYear), lastYear));
        home.put("orderCustomerNum", distinct(todayOrders, "customer"));
        home.put("visitCustomerNum", visited(r, person, today, todayOrders).size());
        List<JSONObject> out = filter(orders, Reports::owed);
        home.put("totalDebtMoney", Sums.sum(out, "debt"));
        home.put("totalMoney", Sums.sum(out, "debt"));
        home.put("overdueAccountMoney", Sums.sum(filter(out, o -> due(o) < today[0]), "debt"));
        home.put("todayOverOrderNum", filter(sales, o -> in(due(o), today) && isPositive(o, "debt")).size());
        home.put("stockMoney", stockMoney(r, null));
        home.put("accountBalance", Sums.sum(((JSONArray) MoneyReports.capital(r, null)).toJavaList(JSONObject.class), "balance"));
        home.put("unApprovedOrderNum", filter(sales, o -> "created".equals(o.get("status"))).size());
        home.put("unShippedOrderNum", filter(sales, o -> "approved".equals(o.get("status"))).size());
        home.put("unSignOrderNum", unsigned);
        home.put("unFinishedOrderNum", filter(sales, o -> atLeast(o, "shipped") && !"finished".equals(o.get("status"))).size());
        home.put("unReceiptOrderNum", filter(sales, o -> atLeast(o, "shipped") && isPositive(o, "debt")).size());
        home.put("createdReturnOrderNum", filter(returns, o -> "created".equals(o.get("status"))).size());
        List<JSONObject> owe = filter(orders, o -> "oweGoodsOrder".equals(o.get("type")) && !"finished".equals(o.get("status")));
        home.put("oweGoodsOrderNum", owe.size());
        // 已领用欠单: the owe orders the user took (owe_order_receive lines) and has not finished.
        int taken = 0;
        for (JSONObject receive : Store.rows("/app/owe_order_receive", r)) {
            if (me != null && me.equals(text(receive, "receiver", "receiverId")) && !"finished".equals(receive.getString("status"))) {
                taken += Store.lines("/app/owe_order_receive", receive.getString("id")).size();
            }
        }
        home.put("oweOrderNum", taken);
        home.put("unFinishedPurchase", filter(Store.rows("/app/purchase", r), p -> !"finished".equals(p.get("status"))).size());
        home.put("moveNum", filter(Store.rows("/app/move", r), m -> "created".equals(m.get("status")) && mine(m, person)).size());
        home.put("todayCalculateCommission", commissionOf(r, me, today));
        home.put("monthCalculateCommission", commissionOf(r, me, month));
        return home;
    }

    /**
     * Delivery daily (LogisticalDailyActivity): the shipper's (enterpriseUserId, else the one of the
     * deliveryAccountsId's hand-over, else the session's user, as the daily sends only the dates)
     * orders and receipts of the range.
     */
    private static Object delivery(Request r, String sub) {
        String param = param(r, "enterpriseUserId", "shipperId", "salemanId");
        JSONObject accounts = find("/app/delivery_accounts", param(r, "deliveryAccountsId"));
        String shipper = param != null ? param : accounts != null ? text(accounts, "operatorId", "operator")
                : r.user == null ? null : r.user.getString("id");
        long[] range = range(r);
        List<JSONObject> mine = filter(orders(r), o -> shipper == null || shipper.equals(text(o, "shipper", "shipperId")));
        if ("orderList".equals(sub)) {
            return orderList(filter(mine, o -> in(o.get("outDate"), range)), r);
        }
        if ("saleCustomerList".equals(sub)) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : Sums.group(filter(mine, o -> in(o.get("outDate"), range)), o -> o.get("customer"))) {
                List<JSONObject> members = rows(g, "rows");
                JSONObject row = new JSONObject(true);
                row.put("id", g.get("key"));
                row.put("name", members.get(0).get("customerName"));
                row.put("receivableMoney", Sums.sum(filter(members, kind("sale")), "money"));
                row.put("receiptMoney", Sums.sum(members, "received"));
                row.put("returnMoney", Sums.sum(filter(members, kind("return")), "money"));
                rows.add(row);
            }
            return content("rsCustomerList", Store.list(rows, r.query));
        }
        List<JSONObject> sales = filter(mine, kind("sale"));
        JSONObject report = new JSONObject(true);
        put(report, "todayShip", filter(sales, o -> atLeast(o, "shipped") && in(o.get("outDate"), range)), "money");
        put(report, "todaySign", filter(sales, o -> atLeast(o, "signed") && in(first(o, "consignDate", "outDate"), range)), "money");
        put(report, "return", filter(mine, o -> "return".equals(o.get("kind")) && in(o.get("orderDate"), range)), "money");
        put(report, "unSignOrder", filter(sales, o -> "shipped".equals(o.get("status"))), "money");
        put(report, "oweOrderDebt", filter(sales, o -> atLeast(o, "signed") && isPositive(o, "debt")), "debt");
        List<JSONObject> receipts = bills(r, "/app/receipt", "receiptDate", range, shipper);
        put(report, "todayReceipt", receipts, "receiptMoney");
        List<BigDecimal> old = new ArrayList<>();
        receipts.forEach(rc -> old.add(paidBefore(rc, range)));
        old.removeIf(paid -> paid.signum() <= 0);
        report.put("oweOrderReceiptNum", old.size());
        report.put("oweOrderReceiptMoney", old.stream().reduce(BigDecimal.ZERO, BigDecimal::add));
        put(report, "fee", filter(receipts, rc -> isPositive(rc, "feeMoney")), "feeMoney");
        put(report, "discount", filter(receipts, rc -> isPositive(rc, "discountMoney")), "discountMoney");
        put(report, "preReceipt", bills(r, "/app/pre_receipt", "preReceiptDate", range, shipper), "preReceiptMoney");
        report.put("accountMoney", Sums.sum(receipts, "accountMoney"));
        report.put("wechatPayMoney", Sums.sum(receipts, "wechatPayMoney"));
        report.put("alipayMoney", Sums.sum(receipts, "alipayMoney"));
        report.put("feeDiscountNum", report.getIntValue("feeNum") + report.getIntValue("discountNum"));
        report.put("feeDiscountMoney", report.getBigDecimal("feeMoney").add(report.getBigDecimal("discountMoney")));
        report.put("isGroupAccountMoney", groupAccountMoney(r));
        List<JSONObject> innerFees = innerFees(r, range, shipper);
        report.put("innerFeeMoneyNum", innerFees.size());
        report.put("innerFeeMoney", Sums.sum(innerFees, "money"));
        report.put("startDate", range[0] < 0 ? null : range[0]);
        return report;
    }

    /**
     * The money the receipt pays (biz_order_receipt, or its orders) on orders dated before the
     * range: an owe order's receipt where it is not zero.
     */
    private static BigDecimal paidBefore(JSONObject receipt, long[] range) {
        Map<String, BigDecimal> paid = new HashMap<>();
        for (Object link : Store.all("biz_order_receipt")) {
            if (receipt.getString("id").equals(((JSONObject) link).getString("receipt"))) {
                paid.merge(((JSONObject) link).getString("order"), number((JSONObject) link, "currentReceiptMoney"), BigDecimal::add);
            }
        }
        for (Object order : receipt.get("orders") instanceof JSONArray ? receipt.getJSONArray("orders") : new JSONArray()) {
            JSONObject line = order instanceof JSONObject ? (JSONObject) order : new JSONObject();
            paid.putIfAbsent(order instanceof JSONObject ? text(line, "id", "order", "orderId") : String.valueOf(order),
                    number(line, "current_receipt_money", "currentReceiptMoney"));
        }
        BigDecimal money = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> entry : paid.entrySet()) {
            JSONObject order = find(ORDERS, entry.getKey());
            long date = order == null ? -1 : ms(first(order, "orderDate"));
            if (date >= 0 && range[0] >= 0 && date < range[0]) {
                money = money.add(entry.getValue());
            }
        }
        return money;
    }

    /** Today's purchases, shipments, moves or returns (InventoryOrderActivity), by type. */
    private static Object whkeeperJoint(Request r) {
        long[] today = day(0);
        String type = String.valueOf(r.param("type"));
        List<JSONObject> rows;
        if ("purchase".equals(type) || "move".equals(type)) {
            rows = bills(r, "/app/" + type, type + "Date", today, null);
        } else {
            rows = filter(orders(r), o -> ("ship".equals(type) ? "sale".equals(o.get("kind")) && atLeast(o, "shipped")
                    && in(o.get("outDate"), today) : "return".equals(o.get("kind")) && in(o.get("orderDate"), today)));
            rows.forEach(o -> o.remove("lines"));
        }
        return Store.list(rows, r.query);
    }

    /** Sale report (SaleReportActivity): orders of the range by customer or salesman. */
    private static Object saleReport(Request r) {
        boolean byCustomer = "customer".equals(r.param("dimension"));
        String type = param(r, "reportType");
        List<JSONObject> orders = sales(r, "saleOutDate".equals(type));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Sums.group(orders, o -> o.get(byCustomer ? "customer" : "operator"), "money", "profit", "totalQty")) {
            JSONObject first = rows(g, "rows").get(0);
            JSONObject row = new JSONObject(true);
            row.put("customerId", byCustomer ? g.get("key") : null);
            row.put("operatorId", first.get("operator"));
            row.put("name", byCustomer ? first.get("customerName") : first.get("operatorName"));
            row.put("operatorName", first.get("operatorName"));
            row.put("money", g.get("money"));
            row.put("profit", g.get("profit"));
            row.put("profitRate", rate(g.getBigDecimal("profit"), g.getBigDecimal("money")));
            row.put("totalQty", g.get("totalQty"));
            rows.add(row);
        }
        JSONObject count = new JSONObject(true);
        count.put("orderNum", orders.size());
        count.put("totalReceivableMoney", Sums.sum(orders, "money"));
        count.put("custmerNum", distinct(orders, "customer"));
        return content("rsSaleList", Store.list(rows, r.query), "cSaleList", count);
    }

    /** Sale total (shipped, by out date) or billing total (billed, by order date) by month, day, order and line. */
    private static Object saleTotal(Request r, boolean shipped, String sub, String id) {
        if ("orderDetail".equals(sub)) {
            JSONObject order = null;
            for (JSONObject o : orders(r)) {
                order = o.getString("id").equals(id) ? o : order;
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject line : order == null ? new ArrayList<JSONObject>() : rows(order, "lines")) {
                JSONObject row = new JSONObject(true);
                row.put("name", line.get("goodsName"));
                row.put("saleQty", line.get("saleQty"));
                row.put("salePrice", line.get("salePrice"));
                row.put("money", line.get("money"));
                row.put("status", order.get("status"));
                row.put("remark", order.get("remark"));
                rows.add(row);
            }
            return content("rsOrderDetails", rows, "cOrderDetails", counts(rows.size(), Sums.sum(rows, "money")));
        }
        String date = shipped ? "outDate" : "orderDate";
        List<JSONObject> orders = sales(r, shipped);
        if ("orderList".equals(sub)) {
            return orderList(orders, r);
        }
        if ("daily".equals(sub)) {
            List<JSONObject> days = new ArrayList<>();
            for (JSONObject g : Sums.group(orders, o -> format(o.get(date), "yyyy-MM-dd"), "money", "profit")) {
                String[] ymd = g.getString("key").split("-");
                JSONObject day = new JSONObject(true);
                day.put("yeard", ymd[0]);
                day.put("monthd", ymd[1]);
                day.put("dayd", ymd[2]);
                day.put("orderNum", g.get("count"));
                day.put("receivableMoney", g.get("money"));
                day.put("profit", g.get("profit"));
                days.add(day);
            }
            List<JSONObject> brands = new ArrayList<>();
            for (JSONObject g : Sums.group(filter(lines(orders), l -> l.get("brandName") != null),
                    l -> l.get("brandName"), "money")) {
                brands.add(objectiveRow(g.getString("key"), g.getBigDecimal("money"), objective(r, "brandName", g.getString("key"),
                        range(r)), "receivableMoney"));
            }
            return content("rsObjective", brands, "rsSaleTotal", days);
        }
        List<JSONObject> months = new ArrayList<>();
        for (JSONObject g : Sums.group(orders, o -> format(o.get(date), "yyyy-M"), "money", "received")) {
            String[] ym = g.getString("key").split("-");
            long[] span = month(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
            BigDecimal objective = param(r, "customerId") != null ? objective(r, "customer", param(r, "customerId"), span)
                    : objective(r, "salesman", param(r, "salemanId"), span);
            JSONObject month = new JSONObject(true);
            month.put("year", ym[0]);
            month.put("month", ym[1]);
            month.put("customerId", param(r, "customerId"));
            month.put("receivableMoney", g.get("money"));
            month.put("receiptMoney", g.get("received"));
            month.put("objective", objective);
            month.put("rate", rate(g.getBigDecimal("money"), objective));
            months.add(month);
        }
        months.sort((a, b) -> Long.compare(ms(b.get("year") + "-" + String.format("%02d", b.getIntValue("month"))),
                ms(a.get("year") + "-" + String.format("%02d", a.getIntValue("month")))));
        JSONObject count = new JSONObject(true);
        count.put("totalMoney", Sums.sum(orders, "money"));
        count.put("totalReceiptMoney", Sums.sum(orders, "received"));
        return content("rsSaleTotal", months, "count", count);
    }

    /** The orders as SaleTotalOrderVo rows, filtered, ordered and paged, with their count and money. */
    private static JSONObject orderList(List<JSONObject> orders, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders) {
            JSONObject row = new JSONObject(true);
            for (String field : new String[] {"id", "code", "customer", "customerName", "operatorName", "status", "outDate",
                    "totalQty", "profit", "type", "preReceiptDate"}) {
                row.put(field, o.get(field));
            }
            row.put("orderId", o.get("id"));
            row.put("name", o.get("customerName"));
            row.put("orderDate", format(o.get("orderDate"), "yyyy-MM-dd"));
            row.put("receivableMoney", o.get("money"));
            row.put("receiptMoney", o.get("received"));
            row.put("debtMoney", o.get("debt"));
            long overdue = overdueDays(due(o));
            row.put("overdueDay", overdue > 0 && isPositive(o, "debt") ? overdue : 0);
            row.put("overdueMoney", overdue > 0 ? o.get("debt") : BigDecimal.ZERO);
            row.put("preReceiptDate", due(o) < 0 ? null : format(due(o), "yyyy-MM-dd"));
            rows.add(row);
        }
        JSONArray page = Store.list(rows, r.query);
        JSONArray all = Store.list(rows, without(r.query, "page", "rows"));
        List<JSONObject> matched = all.toJavaList(JSONObject.class);
        return content("rsOrderList", page, "cOrderList", counts(matched.size(), Sums.sum(matched, "receivableMoney")));
    }

    /** Goods sale total (GoodsSaleCollectActivity, truck saleGoodsList): lines by goods. */
    private static List<JSONObject> goodsRows(List<JSONObject> lines) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Sums.group(lines, l -> l.get("goodsId"))) {
            List<JSONObject> members = rows(g, "rows");
            List<JSONObject> sold = filter(members, kind("sale"));
            List<JSONObject> back = filter(members, kind("return"));
            JSONObject first = members.get(0);
            JSONObject row = new JSONObject(true);
            row.put("id", g.get("key"));
            row.put("name", first.get("goodsName"));
            for (String field : new String[] {"barcode", "spec", "saleMode", "unit", "luUnit", "midUnit", "luUnitQty", "midUnitQty",
                    "brandName", "categoryCode", "categoryName"}) {
                row.put(field, first.get(field));
            }
            row.put("code", first.get("goodsCode"));
            // The quantities in the unit the app reads for the goods' sale mode (cases for whole-case goods).
            JSONObject goods = Store.find("/app/goods", g.getString("key"));
            row.put("saleQty", Actions.saleUnits(goods, Sums.sum(sold, "soldQty")));
            row.put("giftQty", Actions.saleUnits(goods, Sums.sum(sold, "giftQty")));
            row.put("saleGiftQty", Actions.saleUnits(goods, Sums.sum(sold, "giftQty")));
            row.put("saleBackQty", Actions.saleUnits(goods, Sums.sum(back, "qty")));
            row.put("receivableMoney", Sums.sum(sold, "money"));
            row.put("promotionMoney", Sums.sum(sold, "promotionMoney"));
            row.put("returnMoney", Sums.sum(back, "money"));
            row.put("allowancesMoney", Sums.sum(filter(members, kind("allowance")), "money"));
            rows.add(row);
        }
        return rows;
    }

    private static Object goodsSaleTotal(Request r) {
        List<JSONObject> rows = goodsRows(filter(lines(orders(r)), l -> keep(l, r, "orderDate")));
        List<JSONObject> matched = Store.list(rows, without(r.query, "page", "rows")).toJavaList(JSONObject.class);
        JSONObject count = new JSONObject(true);
        count.put("totalMoney", Sums.sum(matched, "receivableMoney"));
        count.put("promotionMoney", Sums.sum(matched, "promotionMoney"));
        count.put("totalCount", matched.size());
        return content("rsGoodsSaleTotal", Store.list(rows, r.query), "cGoodsSaleTotal", count);
    }

    /**
     * Category sale (SaleCategoryStatisticsActivity): sale lines by top category, or by the
     * subcategories of categoryCode (codes two characters longer).
     */
    private static Object goodsCategorySale(Request r) {
        String parent = param(r, "categoryCode") == null ? "" : param(r, "categoryCode");
        List<JSONObject> lines = filter(lines(orders(r)), l -> "sale".equals(l.get("kind")) && keep(l, r, "orderDate")
                && l.get("categoryCode") != null && l.getString("categoryCode").startsWith(parent)
                && l.getString("categoryCode").length() > parent.length());
        for (JSONObject l : lines) {
            // What is left over whole large units, in middle units and then small ones.
            BigDecimal mid = number(l, "midUnitQty");
            l.put("midSaleQty", mid.signum() > 0 ? l.getBigDecimal("restQty").divideToIntegralValue(mid) : BigDecimal.ZERO);
            l.put("smallQty", mid.signum() > 0 ? l.getBigDecimal("restQty").remainder(mid) : l.get("restQty"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Sums.group(lines, l -> l.getString("categoryCode").substring(0, Math.min(parent.length() + 2,
                l.getString("categoryCode").length())), "qty", "money", "luQty", "midSaleQty", "smallQty")) {
            JSONObject category = findBy("bas_goods_category", "code", g.getString("key"));
            JSONObject row = new JSONObject(true);
            row.put("categoryId", category == null ? null : category.get("id"));
            row.put("categoryCode", g.get("key"));
            row.put("categoryName", category == null ? rows(g, "rows").get(0).get("categoryName") : category.get("name"));
            row.put("name", row.get("categoryName"));
            row.put("code", g.get("key"));
            row.put("qty", g.get("qty"));
            row.put("money", g.get("money"));
            row.put("luSaleQty", g.get("luQty"));
            row.put("midSaleQty", g.get("midSaleQty"));
            row.put("saleQty", g.get("smallQty"));
            rows.add(row);
        }
        return content("rsGoodsCategory", Store.list(rows, without(r.query, "categoryCode")), "cGoodsCategory",
                Arrays.asList(totals(Sums.sum(rows, "qty"), Sums.sum(rows, "money"))));
    }

    /**
     * Sales journal (SalesJournalActivity): order money by status, receipts and pre-receipts of the
     * range, as the truck sale's report counts them (clear receipts before their fee, discount and
     * pre-receipt; the pre-receipts taken; the pre-receipt that orders and receipts used); the lists.
     */
    private static Object sales(Request r, String sub) {
        List<JSONObject> sales = sales(r, false);
        long[] range = range(r);
        List<JSONObject> receipts = bills(r, "/app/receipt", "receiptDate", range, null);
        List<JSONObject> preReceipts = bills(r, "/app/pre_receipt", "preReceiptDate", range, null);
        if ("detail_list".equals(sub)) {
            String list = String.valueOf(r.param("listType"));
            String type = String.valueOf(param(r, "type"));
            List<JSONObject> rows = new ArrayList<>();
            if ("receipt".equals(list)) {
                for (JSONObject receipt : "preReceipt".equals(type) ? preReceipts : receipts) {
                    JSONObject row = Store.view(receipt);
                    row.put("orderDate", first(receipt, "receiptDate", "preReceiptDate"));
                    row.put("receiptMoney", first(receipt, "receiptMoney", "preReceiptMoney"));
                    row.put("totalMoney", first(receipt, "receivableMoney", "preReceiptMoney"));
                    row.putIfAbsent("customerName", name("/app/customer", receipt.getString("customer")));
                    rows.add(row);
                }
            } else {
                List<JSONObject> orders = "orderOut".equals(list) ? filter(sales(r, true), o -> !"unReceipt".equals(type)
                        || isPositive(o, "debt")) : filter(sales, o -> "create".equals(type) ? "created".equals(o.get("status"))
                        : "approved".equals(type) ? "approved".equals(o.get("status")) : !"shipped".equals(type) || atLeast(o, "shipped"));
                for (JSONObject o : orders) {
                    JSONObject row = new JSONObject(true);
                    for (String field : new String[] {"id", "code", "customerName", "operatorName", "orderDate", "outDate", "totalQty",
                            "type"}) {
                        row.put(field, o.get(field));
                    }
                    JSONObject customer = find("/app/customer", o.getString("customer"));
                    row.put("customerCode", customer == null ? null : customer.get("code"));
                    row.put("totalMoney", o.get("money"));
                    row.put("receiptMoney", o.get("received"));
                    row.put("balance", o.get("debt"));
                    rows.add(row);
                }
            }
            return content("rsList", Store.list(rows, without(r.query, "type")));
        }
        JSONObject report = new JSONObject(true);
        report.put("saleMoney", Sums.sum(sales, "money"));
        report.put("saleCreateMoney", Sums.sum(filter(sales, o -> "created".equals(o.get("status"))), "money"));
        report.put("saleApprovedMoney", Sums.sum(filter(sales, o -> "approved".equals(o.get("status"))), "money"));
        report.put("saleShippedMoney", Sums.sum(filter(sales, o -> atLeast(o, "shipped")), "money"));
        List<JSONObject> out = sales(r, true);
        report.put("saleOutMoney", Sums.sum(out, "money"));
        report.put("saleUnSignedMoney", Sums.sum(filter(out, o -> "shipped".equals(o.get("status"))), "money"));
        report.put("unReceiptMoney", Sums.sum(out, "debt"));
        report.put("cashReceiptMoney", Sums.sum(out, "receiptMoney"));
        report.put("preReceiptReceiptMoney", Sums.sum(preReceipts, "preReceiptMoney"));
        List<JSONObject> clear = clear(r, receipts);
        report.put("clearReceiptMoney", Sums.sum(clear, "receivableMoney"));
        report.put("discountMoney", Sums.sum(receipts, "discountMoney"));
        report.put("feeMoney", Sums.sum(receipts, "feeMoney"));
        report.put("preReceiptMoney", Sums.sum(preReceiptUsed(out, clear), "preReceiptMoney"));
        return report;
    }

    /** Goods rank (sale_rank) or brand rank: sale lines by goods or brand; /{id}/detail the lines of one. */
    private static Object lineRank(Request r, boolean goods, String id) {
        String key = goods ? "goodsId" : "brandName";
        List<JSONObject> lines = filter(lines(orders(r)), l -> "sale".equals(l.get("kind")) && keep(l, r, "orderDate"));
        String prefix = goods ? "SaleRankDetail" : "BrandRankDetail";
        if (id != null) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : filter(lines, l -> id.equals(String.valueOf(l.get(key))))) {
                JSONObject row = new JSONObject(true);
                for (String field : new String[] {"code", "customerName", "goodsName", "saleQty", "saleUnit", "money", "operatorName"}) {
                    row.put(field, l.get(field));
                }
                row.put("orderDate", format(l.get("orderDate"), "yyyy-MM-dd"));
                row.put("ifGift", l.get("gift"));
                rows.add(row);
            }
            return content("rs" + prefix, Store.list(rows, r.query), "c" + prefix, counts(rows.size(), Sums.sum(rows, "money")));
        }
        BigDecimal total = Sums.sum(lines, "money");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Sums.group(lines, l -> l.get(key), "qty", "money", "profit", "luQty", "restQty")) {
            List<JSONObject> members = rows(g, "rows");
            JSONObject first = members.get(0);
            JSONObject row = new JSONObject(true);
            BigDecimal conversion = first.getBigDecimal("luUnitQty");
            boolean whole = goods && conversion != null && conversion.signum() > 0;
            row.put("goodsId", goods ? g.get("key") : null);
            row.put("name", goods ? first.get("goodsName") : g.get("key"));
            for (String field : new String[] {"unit", "luUnit", "midUnit", "saleMode", "categoryCode", "brandName"}) {
                row.put(field, first.get(field));
            }
            row.put("luQty", whole ? g.getBigDecimal("qty").divideToIntegralValue(conversion) : g.get("luQty"));
            row.put("qty", whole ? g.getBigDecimal("qty").remainder(conversion) : g.get("restQty"));
            row.put("totalNum", g.get("qty"));
            row.put("orderNum", distinct(members, "orderId"));
            row.put("totalMoney", g.get("money"));
            row.put("totalPofit", g.get("profit"));
            row.put("totalPofitRate", rate(g.getBigDecimal("profit"), g.getBigDecimal("money")));
            row.put("moneyRate", rate(g.getBigDecimal("money"), total));
            if (!goods) {
                BigDecimal objective = objective(r, "brandName", g.getString("key"), range(r));
                row.put("mreceivableMoney", g.get("money"));
                row.put("objective", objective);
                row.put("rate", rate(g.getBigDecimal("money"), objective));
            }
            rows.add(row);
        }
        List<JSONObject> matched = Store.list(rows, without(r.query, "page", "rows")).toJavaList(JSONObject.class);
        JSONObject count = totals(Sums.sum(matched, "totalNum"), Sums.sum(matched, "totalMoney"));
        count.put("totalCount", matched.size());
        count.put("totalProfit", Sums.sum(matched, "totalPofit"));
        return content(goods ? "rsGoods" : "rsBrandRank", Store.list(rows, r.query), goods ? "cGoods" : "cBrandRank", count);
    }

    /** Customer or salesman rank: sale orders by customer or salesman, with receipts, debt and targets; the details of one. */
    private static Object orderRank(Request r, boolean customers, String sub, String id) {
        String key = customers ? "customer" : "operator";
        List<JSONObject> orders = sales(r, false);
        long[] range = range(r);
        if ("gatheringList".equals(sub)) {
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> receipts = bills(r, "/app/receipt", "receiptDate", range, null);
            for (JSONObject receipt : filter(receipts, rc -> String.valueOf(rc.get("customer")).equals(id))) {
                JSONObject row = Store.view(receipt);
                row.put("receiptId", receipt.get("id"));
                row.put("receiptDate", format(receipt.get("receiptDate"), "yyyy-MM-dd"));
                row.putIfAbsent("customerName", name("/app/customer", id));
                row.put("type", receipt.get("type") != null ? receipt.get("type") : payMode(receipt.getString("payMode")));
                rows.add(row);
            }
            return content("rsGatheringList", Store.list(rows, r.query), "cGatheringList",
                    counts(rows.size(), Sums.sum(rows, "receiptMoney")));
        }
        if (id != null) {
            List<JSONObject> mine = filter(orders, o -> id.equals(o.get(key)));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine) {
                JSONObject row = new JSONObject(true);
                for (String field : new String[] {"code", "customerName", "operatorName", "totalQty"}) {
                    row.put(field, o.get(field));
                }
                row.put("orderId", o.get("id"));
                row.put("orderDate", format(o.get("orderDate"), "yyyy-MM-dd"));
                row.put("receivableMoney", o.get("money"));
                rows.add(row);
            }
            List<JSONObject> brands = new ArrayList<>();
            for (JSONObject g : Sums.group(filter(lines(mine), l -> l.get("brandName") != null), l -> l.get("brandName"), "money")) {
                brands.add(objectiveRow(g.getString("key"), g.getBigDecimal("money"), objective(r, "brandName", g.getString("key"), range),
                        "money"));
            }
            String prefix = customers ? "OrderList" : "SalemanOrder";
            return content(customers ? "rsOrderList" : "rsSalemanOrder", Store.list(rows, r.query), "rsObjective", brands,
                    customers ? "cOrderList" : "cSalemanOrder", counts(rows.size(), Sums.sum(rows, "receivableMoney")));
        }
        List<JSONObject> receipts = bills(r, "/app/receipt", "receiptDate", range, null);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Sums.group(orders, o -> o.get(key), "money", "profit", "debt")) {
            JSONObject first = rows(g, "rows").get(0);
            String who = g.getString("key");
            BigDecimal gathered = Sums.sum(filter(receipts, rc -> who.equals(customers ? rc.get("customer")
                    : text(rc, "operator", "operatorId"))), "receiptMoney");
            BigDecimal objective = objective(r, customers ? "customer" : "salesman", who, range);
            JSONObject row = new JSONObject(true);
            row.put("id", who);
            row.put("name", first.get(customers ? "customerName" : "operatorName"));
            row.put("orderTotal", g.get("count"));
            row.put("receivableMoney", g.get("money"));
            row.put("mreceivableMoney", g.get("money"));
            row.put("profit", g.get("profit"));
            row.put("gatheringMoney", gathered);
            row.put("cusReceivableMoney", g.get("debt"));
            row.put("sreceivableMoney", g.get("debt"));
            row.put("debtMoney", g.get("debt"));
            row.put("objective", objective);
            row.put("rate", rate(g.getBigDecimal("money"), objective));
            rows.add(row);
        }
        List<JSONObject> matched = Store.list(rows, without(r.query, "page", "rows")).toJavaList(JSONObject.class);
        JSONObject count = new JSONObject(true);
        count.put("totalMoney", Sums.sum(matched, "receivableMoney"));
        count.put("totalProfit", Sums.sum(matched, "profit"));
        count.put("totalReceiptMoney", Sums.sum(matched, "gatheringMoney"));
        return content(customers ? "rsCustomer" : "rsSalemanRank", Store.list(rows, r.query), customers ? "cCustomer" : "cSalemanRank",
                count);
    }

    /**
     * Category, goods, brand or salesman analysis: the lines of the range narrowed by
     * goodsCategoryName, goodsId, brandNames or salemanId; /lists ranks them by reportType (growUp:
     * by month as MoneyReports' grow_up, unsalable: the goods as /unsalable).
     */
    private static Object analysis(Request r, String sub) {
        String type = String.valueOf(param(r, "reportType"));
        if ("lists".equals(sub) && ("growUp".equals(type) || "unsalable".equals(type))) {
            return content("lists", "growUp".equals(type) ? MoneyReports.category(r, "grow_up") : analysis(r, type));
        }
        List<JSONObject> lines = filter(lines(orders(r)), l -> keep(l, r, "orderDate"));
        List<JSONObject> sold = filter(lines, kind("sale"));
        if ("lists".equals(sub)) {
            return content("lists", Store.list(top(sold, "goods".equals(type) ? "goodsId" : "saleman".equals(type) ? "operator"
                    : "brand".equals(type) ? "brandName" : "customer", type), r.query));
        }
        if ("unsalable".equals(sub)) {
            long[] range = range(r);
            List<JSONObject> saleLines = filter(lines(orders(r)), kind("sale"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject goods : Store.rows("/app/goods", r)) {
                List<JSONObject> own = filter(saleLines, l -> goods.getString("id").equals(l.get("goodsId")));
                if (own.stream().anyMatch(l -> in(l.get("orderDate"), range))) {
                    continue;
                }
                JSONObject last = null;
                for (JSONObject l : filter(own, l -> range[0] < 0 || ms(l.get("orderDate")) < range[0])) {
                    last = last == null || ms(l.get("orderDate")) > ms(last.get("orderDate")) ? l : last;
                }
                JSONObject row = Store.view(goods);
                row.put("orderDate", last == null ? null : last.get("orderDate"));
                row.put("customerName", last == null ? null : last.get("customerName"));
                row.put("orderQty", last == null ? null : Actions.cases(goods, last.getBigDecimal("qty")));
                row.put("orderMoney", last == null ? null : last.get("money"));
                row.put("noOrderDays", last == null ? null : (System.currentTimeMillis() - ms(last.get("orderDate"))) / DAY);
                row.put("qty", stockQty(r, goods.getString("id"), null));
                Actions.units(row, goods, "qty");
                row.put("luQty", row.get("luStockQty"));
                rows.add(row);
            }
            return Store.list(filter(rows, row -> category(row, param(r, "goodsCategoryName"))
                    && matches(row, "brandName", param(r, "brandNames")) && matches(row, "id", param(r, "goodsId"))), r.query);
        }
        JSONObject report = new JSONObject(true);
        report.put("saleOrderMoney", Sums.sum(sold, "money"));
        report.put("saleCostMoney", Sums.sum(sold, "cost"));
        report.put("saleReturnMoney", Sums.sum(filter(lines, kind("return")), "money"));
        report.put("returnCostMoney", Sums.sum(filter(lines, kind("return")), "cost"));
        report.put("saleAllowancesMoney", Sums.sum(filter(lines, kind("allowance")), "money"));
        report.put("allowanceMoney", report.get("saleAllowancesMoney"));
        List<JSONObject> gifts = filter(sold, l -> Store.isTrue(l.get("gift")));
        report.put("giftCostMoney", Sums.sum(gifts, "cost"));
        report.put("shipMoney", report.get("saleOrderMoney"));
        report.put("shipLuQty", Sums.sum(sold, "luQty"));
        report.put("shipCost", report.get("saleCostMoney"));
        report.put("giftLuQty", Sums.sum(gifts, "luQty"));
        report.put("giftCost", report.get("giftCostMoney"));
        report.put("salePurityMoney", report.getBigDecimal("saleOrderMoney").subtract(report.getBigDecimal("saleReturnMoney")));
        int customers = distinct(sold, "customer");
        int enabled = filter(Store.rows("/app/customer", r), c -> !"disabled".equals(c.get("status"))).size();
        report.put("customerAchieveNums", customers);
        report.put("orderCustomerNum", customers);
        report.put("enabledCustomerNums", enabled);
        report.put("customerCoverRate", rate(new BigDecimal(customers), new BigDecimal(enabled)));
        report.put("orderNum", distinct(sold, "orderId"));
        Set<Object> soldOrders = new HashSet<>();
        for (JSONObject l : sold) {
            soldOrders.add(l.get("orderId"));
        }
        report.put("fillRate", MoneyReports.fillRate(filter(Store.rows(ORDERS, r), o -> soldOrders.contains(o.get("id")))));
        report.put("stockQty", stockQty(r, param(r, "goodsId"), null));
        // The top lists in the request's fieldOrders (its fieldFilters are the report's, not theirs).
        Map<String, String> sort = new HashMap<>(r.query);
        sort.keySet().retainAll(Arrays.asList("fieldOrders"));
        report.put("customerLists", Store.list(top(sold, "customer", "customer"), sort));
        report.put("salemanLists", Store.list(top(sold, "operator", "saleman"), sort));
        report.put("goodsLists", Store.list(top(sold, "goodsId", "goods"), sort));
        // The salesman's (applicant) inner fees of the brand (goodsBrandName) in the range and a year
        // before; unfinished: approved, not yet paid.
        long[] range = range(r);
        for (long[] span : new long[][] {range, {shift(range[0], -12), shift(range[1], -12)}}) {
            List<JSONObject> fees = filter(innerFees(r, span, param(r, "salemanId")),
                    fee -> matches(fee, "goodsBrandName", param(r, "brandNames")));
            report.put((span == range ? "" : "ex") + "innerFeeMoney", Sums.sum(fees, "money"));
            report.put((span == range ? "" : "ex") + "unFinishedInnerFeeMoney",
                    Sums.sum(filter(fees, fee -> "approved".equals(fee.get("status"))), "money"));
        }
        return report;
    }

    /** The lines grouped by the field as SaleReportVo rows, most money first. */
    private static List<JSONObject> top(List<JSONObject> lines, String field, String type) {
        BigDecimal total = Sums.sum(lines, "money");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Sums.group(lines, l -> l.get(field), "money", "profit", "luQty", "restQty", "qty")) {
            JSONObject first = rows(g, "rows").get(0);
            JSONObject row = new JSONObject(true);
            row.put("reportType", type);
            row.put("id", g.get("key"));
            row.put("name", first.get("customer".equals(field) ? "customerName" : "operator".equals(field) ? "operatorName"
                    : "goodsId".equals(field) ? "goodsName" : field));
            row.put("money", g.get("money"));
            row.put("moneyRate", rate(g.getBigDecimal("money"), total));
            row.put("profit", g.get("profit"));
            row.put("profitRate", rate(g.getBigDecimal("profit"), g.getBigDecimal("money")));
            row.put("luQty", g.get("luQty"));
            row.put("luUnit", first.get("luUnit"));
            row.put("qty", g.get("restQty"));
            row.put("unit", first.get("unit"));
            row.put("totalQty", g.get("qty"));
            rows.add(row);
        }
        rows.sort((a, b) -> b.getBigDecimal("money").compareTo(a.getBigDecimal("money")));
        return rows;
    }

    /**
     * Target completion (orders of the range by dimension against the monthly targets of its
     * months) or same-period comparison (against the same range a year before).
     */
    private static Object completion(Request r, boolean targets) {
        String dimension = String.valueOf(r.param("dimension"));
        String field = "brand".equals(dimension) ? "brandName" : "customer".equals(dimension) ? "customer"
                : "department".equals(dimension) ? "department" : "operator";
        long[] range = range(r);
        long[] before = {shift(range[0], -12), shift(range[1], -12)};
        String department = param(r, "departmentId");
        List<JSONObject> sales = filter(orders(r), kind("sale"));
        for (JSONObject o : sales) {
            o.put("department", branch(o, department));
        }
        List<JSONObject> all = filter(sales, o -> department == null || o.get("department") != null);
        Function<long[], List<JSONObject>> rowsOf = span -> {
            return filter("brandName".equals(field) ? lines(all) : all, o -> in(o.get("orderDate"), span));
        };
        List<JSONObject> now = rowsOf.apply(range);
        List<JSONObject> then = rowsOf.apply(before);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Sums.group(now, o -> o.get(field), "money")) {
            JSONObject first = rows(g, "rows").get(0);
            String key = g.getString("key");
            JSONObject row = new JSONObject(true);
            row.put("id", key);
            row.put("departmentId", "department".equals(field) ? key : null);
            row.put("name", "operator".equals(field) ? first.get("operatorName") : "customer".equals(field) ? first.get("customerName")
                    : "department".equals(field) ? name("/app/department", key) : key);
            if (targets) {
                BigDecimal objective = objective(r, "operator".equals(field) ? "salesman" : field, key, range);
                row.put("receivableMoney", g.get("money"));
                row.put("objective", objective);
                row.put("rate", rate(g.getBigDecimal("money"), objective));
            } else {
                BigDecimal last = Sums.sum(filter(then, o -> key.equals(String.valueOf(o.get(field)))), "money");
                row.put("creceivableMoney", g.get("money"));
                row.put("lreceivableMoney", last);
                row.put("overSamePeriod", last.signum() == 0 ? null : rate(g.getBigDecimal("money").subtract(last), last));
            }
            rows.add(row);
        }
        JSONObject count = new JSONObject(true);
        BigDecimal money = Sums.sum(now, "money");
        if (targets) {
            BigDecimal objective = Sums.sum(rows, "objective");
            count.put("receivableMoney", money);
            count.put("objective", objective);
            count.put("rate", rate(money, objective));
            return content("rsTargetCompletion", Store.list(rows, without(r.query, "departmentId")), "cTargetCompletion", count);
        }
        BigDecimal last = Sums.sum(then, "money");
        count.put("monthOrderMoney", money);
        count.put("overSamePeriod", last.signum() == 0 ? null : rate(money.subtract(last), last));
        return content("rsConcurrentComparison", Store.list(rows, r.query), "cConcurrentComparison", count);
    }

    /**
     * The order's department (its own, else its salesman's) as the departmentId asked for sees it:
     * none asked, that department; "root", its top department; a department, the one of its
     * sub-departments the order's lies in (or itself); null when the order's lies outside it.
     */
    private static String branch(JSONObject order, String asked) {
        String own = text(order, "department", "departmentId");
        own = own != null ? own : text(find("/app/enterprise_user", order.getString("operator")), "department");
        List<String> chain = new ArrayList<>();
        for (String at = own; at != null && !chain.contains(at); at = text(find("/app/department", at), "parentId")) {
            chain.add(at);
        }
        if (asked == null || chain.isEmpty()) {
            return asked == null ? own : null;
        }
        int at = chain.indexOf(asked);
        return "root".equals(asked) ? chain.get(chain.size() - 1) : at < 0 ? null : chain.get(Math.max(0, at - 1));
    }

    /**
     * Return report (ReturnedReportActivity): return lines against sale lines of the range (this
     * month without one) by goods, customer, salesman, department or return reason (dimension).
     */
    private static Object returnReport(Request r) {
        long[] range = range(r)[0] < 0 && range(r)[1] < 0 ? month(0) : range(r);
        String dimension = String.valueOf(r.param("dimension"));
        String key = "customer".equals(dimension) ? "customer" : "saleman".equals(dimension) ? "operator"
                : "department".equals(dimension) ? "department" : "returnReason".equals(dimension) ? "returnReason" : "goodsId";
        List<JSONObject> lines = filter(lines(orders(r)), l -> in(l.get("orderDate"), range));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Sums.group(lines, l -> l.get(key))) {
            List<JSONObject> members = rows(g, "rows");
            BigDecimal sold = Sums.sum(filter(members, kind("sale")), "money");
            BigDecimal back = Sums.sum(filter(members, kind("return")), "money");
            JSONObject first = members.get(0);
            JSONObject row = new JSONObject(true);
            row.put("id", g.get("key"));
            row.put("name", "goodsId".equals(key) ? first.get("goodsName") : "customer".equals(key) ? first.get("customerName")
                    : "operator".equals(key) ? first.get("operatorName") : "department".equals(key)
                    ? name("/app/department", g.getString("key")) : g.get("key"));
            row.put("receivableMoney", sold);
            row.put("returnMoney", back);
            row.put("returnRate", rate(back, sold));
            row.put("calculateReturnRate", sold.signum() != 0);
            rows.add(row);
        }
        List<JSONObject> returns = filter(orders(r), o -> "return".equals(o.get("kind")) && in(o.get("orderDate"), range));
        BigDecimal sold = Sums.sum(filter(orders(r), o -> "sale".equals(o.get("kind")) && in(o.get("orderDate"), range)), "money");
        JSONObject count = new JSONObject(true);
        count.put("monthReturnNum", returns.size());
        count.put("monthReturnMoney", Sums.sum(returns, "money"));
        count.put("monthReturnMoneyAppraise", Sums.sum(returns, "money"));
        count.put("monthOrderMoney", sold);
        count.put("monthReturnRate", rate(Sums.sum(returns, "money"), sold));
        return content("rsReturnList", Store.list(filter(rows, row -> isPositive(row, "returnMoney")), r.query), "cReturnList", count);
    }

    /** Billing rate (BillingRateActivity): per salesman, customers signed in at and customers ordering in the range. */
    private static Object billingRate(Request r, String sub) {
        long[] range = range(r);
        List<JSONObject> sales = sales(r, false);
        if ("route_info".equals(sub)) {
            String saleman = param(r, "salemanId");
            Set<String> visited = visited(r, saleman, range, new ArrayList<>());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject customer : Store.rows("/app/customer", r)) {
                String id = customer.getString("id");
                if (saleman != null && !saleman.equals(customer.get("salesman")) && !visited.contains(id)) {
                    continue;
                }
                JSONObject row = new JSONObject(true);
                row.put("id", id);
                row.put("name", customer.get("name"));
                row.put("ifvisit", visited.contains(id));
                for (JSONObject place : locations(r, saleman, range)) {
                    if (id.equals(place.get("sourceId"))) {
                        row.put("time", place.get("recordDate"));
                        row.put("signinDate", place.get("recordDate"));
                        row.put("signinDimension", place.get("dimension"));
                        row.put("signinLongitude", place.get("longitude"));
                        row.put("signinLocation", place.get("location"));
                    }
                }
                List<JSONObject> ordered = filter(sales, o -> id.equals(o.get("customer")));
                if (!ordered.isEmpty()) {
                    row.put("orderDate", ordered.get(ordered.size() - 1).get("orderDate"));
                    row.put("receivableMoney", Sums.sum(ordered, "money"));
                }
                rows.add(row);
            }
            return content("rsRouteInfo", Store.list(rows, r.query));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : Store.rows("/app/enterprise_user", r)) {
            String id = user.getString("id");
            List<JSONObject> mine = filter(sales, o -> id.equals(o.get("operator")));
            Set<String> visits = visited(r, id, range, mine);
            if (visits.isEmpty()) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.put("id", id);
            row.put("name", user.get("name"));
            row.put("visitCustomerNum", visits.size());
            row.put("orderCustomerNum", distinct(mine, "customer"));
            row.put("rate", rate(new BigDecimal(distinct(mine, "customer")), new BigDecimal(visits.size())));
            row.put("receivableMoney", Sums.sum(mine, "money"));
            rows.add(row);
        }
        JSONObject count = new JSONObject(true);
        BigDecimal visits = Sums.sum(rows, "visitCustomerNum");
        BigDecimal ordering = Sums.sum(rows, "orderCustomerNum");
        count.put("visitCustomerNum", visits);
        count.put("orderCustomerNum", ordering);
        count.put("rate", rate(ordering, visits));
        count.put("receivableMoney", Sums.sum(rows, "receivableMoney"));
        return content("rsBillingRateList", Store.list(rows, r.query), "cBillingRateList", count);
    }

    /** Business report (BusinessReportActivity): the range's sales, returns, costs, fees, receipts, purchases and stock. */
    private static Object manage(Request r) {
        long[] range = range(r);
        List<JSONObject> lines = filter(lines(orders(r)), l -> keep(l, r, "orderDate"));
        List<JSONObject> sold = filter(lines, kind("sale"));
        List<JSONObject> back = filter(lines, kind("return"));
        List<JSONObject> fees = bills(r, "/app/fee", "applyDate", range, null);
        List<JSONObject> purchases = bills(r, "/app/purchase", "purchaseDate", range, null);
        List<JSONObject> bought = filter(purchases, p -> !Store.isTrue(p.get("isReturn")));
        JSONObject report = new JSONObject(true);
        report.put("saleOrderMoney", Sums.sum(sold, "money"));
        report.put("saleReturnMoney", Sums.sum(back, "money"));
        report.put("saleAllowancesMoney", Sums.sum(filter(lines, kind("allowance")), "money"));
        report.put("saleCostMoney", Sums.sum(sold, "cost"));
        report.put("returnCostMoney", Sums.sum(back, "cost"));
        report.put("giftCostMoney", Sums.sum(filter(sold, l -> Store.isTrue(l.get("gift"))), "cost"));
        report.put("approvedFeeMoney", Sums.sum(filter(fees, f -> !"created".equals(f.get("status"))), "money"));
        report.put("unFinishedFeeMoney", Sums.sum(filter(fees, f -> !"finished".equals(f.get("status"))), "money"));
        report.put("paidFeeMoney", Sums.sum(filter(fees, f -> "finished".equals(f.get("status"))), "money"));
        report.put("saleReceiptMoney", Sums.sum(bills(r, "/app/receipt", "receiptDate", range, null), "receiptMoney"));
        report.put("preReceiptMoney", Sums.sum(bills(r, "/app/pre_receipt", "preReceiptDate", range, null), "preReceiptMoney"));
        report.put("purchaseMoney", Sums.sum(bought, "totalMoney"));
        report.put("purchaseReturnMoney", Sums.sum(filter(purchases, p -> Store.isTrue(p.get("isReturn"))), "totalMoney"));
        report.put("purchasePurityMoney", report.getBigDecimal("purchaseMoney").subtract(report.getBigDecimal("purchaseReturnMoney")));
        report.put("paymentMoney", Sums.sum(bought, "paidMoney"));
        BigDecimal stock = stockMoney(r, null);
        report.put("aveStockMoney", stock);
        BigDecimal cost = report.getBigDecimal("saleCostMoney");
        long days = range[0] < 0 || range[1] < 0 ? 30 : Math.max(1, (range[1] - range[0] + 1) / DAY);
        report.put("turnoverDay", cost.signum() == 0 ? null : stock.multiply(new BigDecimal(days)).divide(cost, 0, RoundingMode.HALF_UP));
        return report;
    }

    /** The receipts that no order names as paid at its billing: the clear receipts (清欠). */
    private static List<JSONObject> clear(Request r, List<JSONObject> receipts) {
        Set<String> billed = new HashSet<>();
        Store.rows(ORDERS, r).forEach(o -> billed.add(text(o, "receipt")));
        return filter(receipts, rc -> !billed.contains(rc.getString("id")));
    }

    /** The orders and clear receipts that paid from pre-receipts (预收抵扣: their preReceiptMoney). */
    private static List<JSONObject> preReceiptUsed(List<JSONObject> orders, List<JSONObject> clear) {
        List<JSONObject> used = filter(orders, o -> isPositive(o, "preReceiptMoney"));
        used.addAll(filter(clear, rc -> isPositive(rc, "preReceiptMoney")));
        return used;
    }

    /** Truck sale daily (CarSalesDailyActivity, VisitSalesDailyActivity) and its lists: the salesman's bills of the range. */
    private static Object truckSale(Request r, String sub) {
        long[] range = range(r);
        String person = param(r, "salemanId", "enterpriseUserId");
        List<JSONObject> mine = filter(orders(r), o -> keep(o, r, "orderDate"));
        List<JSONObject> sales = filter(mine, kind("sale"));
        List<JSONObject> receipts = bills(r, "/app/receipt", "receiptDate", range, person);
        List<JSONObject> clear = clear(r, receipts);
        List<JSONObject> preReceipts = bills(r, "/app/pre_receipt", "preReceiptDate", range, person);
        switch (sub) {
        case "/saleGoodsList":
            return content("rsGoodsList", Store.list(goodsRows(lines(mine)), r.query));
        case "/clear/receiptList":
            return content("rsReceiptList", Store.list(views(clear), r.query));
        case "/preReceiptList":
            return content("rsPreReceiptList", Store.list(views(preReceipts), r.query));
        case "/debt/orderList":
            return orderList(filter(sales, o -> isPositive(o, "debt")), r);
        case "/unship/orderList":
            return orderList(filter(sales, o -> !atLeast(o, "shipped")), r);
        default:
            break;
        }
        JSONObject report = new JSONObject(true);
        put(report, "todayOrder", sales, "money");
        put(report, "return", filter(mine, kind("return")), "money");
        put(report, "allowances", filter(mine, kind("allowance")), "money");
        put(report, "shipOrder", filter(sales, o -> atLeast(o, "shipped")), "money");
        put(report, "unShipOrder", filter(sales, o -> !atLeast(o, "shipped")), "money");
        put(report, "cashReceipt", filter(sales, o -> isPositive(o, "receiptMoney")), "receiptMoney");
        put(report, "preReceipt", preReceiptUsed(sales, clear), "preReceiptMoney");
        put(report, "clearReceipt", clear, "receivableMoney");
        put(report, "fee", filter(receipts, rc -> isPositive(rc, "feeMoney")), "feeMoney");
        put(report, "discount", filter(receipts, rc -> isPositive(rc, "discountMoney")), "discountMoney");
        put(report, "preReceiptReceipt", preReceipts, "preReceiptMoney");
        report.put("todayReceiptNum", report.getIntValue("cashReceiptNum") + report.getIntValue("clearReceiptNum"));
        report.put("todayReceiptMoney", report.getBigDecimal("cashReceiptMoney").add(report.getBigDecimal("clearReceiptMoney")));
        report.put("feeDiscountNum", report.getIntValue("feeNum") + report.getIntValue("discountNum"));
        report.put("feeDiscountMoney", report.getBigDecimal("feeMoney").add(report.getBigDecimal("discountMoney")));
        report.put("orderCustomerNum", distinct(sales, "customer"));
        report.put("visitCustomerNum", visited(r, person, range, sales).size());
        report.put("debtOrderMoney", Sums.sum(sales, "debt"));
        report.put("hisDebtOrderMoney", Sums.sum(filter(orders(r), o -> "sale".equals(o.get("kind"))
                && (person == null || person.equals(o.get("operator")))), "debt"));
        String warehouse = carWarehouse(r, person);
        BigDecimal luQty = BigDecimal.ZERO;
        BigDecimal midQty = BigDecimal.ZERO;
        BigDecimal qty = BigDecimal.ZERO;
        for (JSONObject stock : filter(Store.rows("biz_goods_stock", r), s -> warehouse != null && warehouse.equals(s.get("warehouse")))) {
            JSONObject goods = find("/app/goods", stock.getString("goods"));
            JSONObject held = (JSONObject) stock.clone();
            Actions.units(held, goods == null ? new JSONObject() : goods, "qty");
            luQty = luQty.add(held.getBigDecimal("luStockQty"));
            midQty = midQty.add(held.getBigDecimal("midStockQty"));
            qty = qty.add(held.getBigDecimal("scatStockQty"));
        }
        report.put("stockLuQty", luQty);
        report.put("stockMidQty", midQty);
        report.put("stockQty", qty);
        report.put("stockMoney", warehouse == null ? BigDecimal.ZERO : stockMoney(r, warehouse));
        List<JSONObject> innerFees = innerFees(r, range, person);
        report.put("innerFeeMoneyNum", innerFees.size());
        report.put("innerFeeMoney", Sums.sum(innerFees, "money"));
        report.put("isGroupAccountMoney", groupAccountMoney(r));
        report.put("startDate", range[0] < 0 ? null : range[0]);
        return report;
    }

    /**
     * Commission (SalesmanSaleCommissionActivity): the salesman's (salemanId, the boss's pick; else
     * the requesting user's own, as the home's) sale lines of each month × commission_rule.
     */
    private static Object commission(Request r, String sub) {
        String person = param(r, "salemanId") != null ? param(r, "salemanId")
                : r.user == null ? null : r.user.getString("id");
        long month = ms(r.param("month"));
        List<JSONObject> lines = filter(lines(orders(r)), l -> "sale".equals(l.get("kind")) && (person == null
                || person.equals(l.get("operator"))) && (month < 0 || in(l.get("orderDate"), month(month))));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject rule : Store.rows("commission_rule", r)) {
            String field = text(rule, "dimension") == null ? "categoryName" : "goods".equals(rule.get("dimension")) ? "goodsName"
                    : "brand".equals(rule.get("dimension")) ? "brandName" : "categoryName";
            for (JSONObject g : Sums.group(filter(lines, l -> rule.get("value") == null || String.valueOf(rule.get("value"))
                    .equals(String.valueOf(l.get(field)))), l -> l.get("operator") + "|" + format(l.get("orderDate"), "yyyy-MM")
                    + "|" + l.get(field), "money", "qty", "profit")) {
                JSONObject first = rows(g, "rows").get(0);
                JSONObject row = new JSONObject(true);
                BigDecimal base = g.getBigDecimal("saleQty".equals(rule.get("base")) ? "qty" : "saleProfit".equals(rule.get("base"))
                        ? "profit" : "money");
                row.put("commissionId", rule.get("id"));
                row.put("id", rule.get("id") + "|" + g.get("key"));
                row.put("name", rule.get("name"));
                row.put("type", rule.get("type"));
                row.put("code", rule.get("code"));
                row.put("employeeId", first.get("operator"));
                row.put("employeeName", first.get("operatorName"));
                row.put("month", ms(format(first.get("orderDate"), "yyyy-MM") + "-01"));
                row.put("yeard", format(first.get("orderDate"), "yyyy"));
                row.put("monthd", format(first.get("orderDate"), "M"));
                row.put("dimension", rule.get("dimension"));
                row.put("goods".equals(rule.get("dimension")) ? "goods" : "brand".equals(rule.get("dimension")) ? "brand" : "category",
                        first.get(field));
                row.put("base", rule.get("base") == null ? "saleMoney" : rule.get("base"));
                row.put("saleMoney", g.get("money"));
                row.put("saleQty", g.get("qty"));
                row.put("saleProfit", g.get("profit"));
                row.put(row.getString("base") + "Rate", rule.get("rate"));
                BigDecimal calculated = base.multiply(number(rule, "rate")).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                row.put("commissionCalculate", calculated);
                row.put("calculateCommission", calculated);
                row.put("adjustCommission", BigDecimal.ZERO);
                row.put("actualCommission", calculated);
                rows.add(row);
            }
        }
        if ("commission_dtl".equals(sub)) {
            String rule = r.param("commissionId");
            return content("rsCommissionDtl", filter(rows, row -> rule == null || rule.equals(row.get("commissionId"))));
        }
        Function<JSONObject, Object> key = "detail".equals(sub) ? row -> row.get("commissionId") + "|" + row.get("employeeId")
                + "|" + row.get("month") : row -> row.get("employeeId") + "|" + row.get("month");
        List<JSONObject> totals = new ArrayList<>();
        for (JSONObject g : Sums.group(rows, key, "calculateCommission", "adjustCommission", "actualCommission")) {
            JSONObject first = rows(g, "rows").get(0);
            g.remove("key");
            g.remove("count");
            for (String field : new String[] {"month", "yeard", "monthd", "employeeId", "employeeName", "commissionId", "name", "type",
                    "code"}) {
                g.put(field, first.get(field));
            }
            g.put("id", first.get("commissionId") + "|" + first.get("employeeId") + "|" + first.get("month"));
            totals.add(g);
        }
        totals.sort((a, b) -> Long.compare(b.getLongValue("month"), a.getLongValue("month")));
        return content("detail".equals(sub) ? "rsCalculateDtl" : "rsCalculate", totals);
    }

    /** The salesman's (everyone's when null) commission on the sale lines of the range. */
    private static BigDecimal commissionOf(Request r, String person, long[] range) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject rule : Store.rows("commission_rule", r)) {
            String field = "goods".equals(rule.get("dimension")) ? "goodsName" : "brand".equals(rule.get("dimension")) ? "brandName"
                    : "categoryName";
            List<JSONObject> lines = filter(lines(orders(r)), l -> "sale".equals(l.get("kind")) && in(l.get("orderDate"), range)
                    && (person == null || person.equals(l.get("operator")))
                    && (rule.get("value") == null || String.valueOf(rule.get("value")).equals(String.valueOf(l.get(field)))));
            BigDecimal base = Sums.sum(lines, "saleQty".equals(rule.get("base")) ? "qty" : "saleProfit".equals(rule.get("base"))
                    ? "profit" : "money");
            total = total.add(base.multiply(number(rule, "rate")).divide(HUNDRED, 2, RoundingMode.HALF_UP));
        }
        return total;
    }

    // ---- targets, visits, stock

    /**
     * The monthly targets (sale_objective) of the rows whose field equals value (all rows that
     * have the field when value is null), times the months the range touches.
     */
    private static BigDecimal objective(Request r, String field, String value, long[] range) {
        BigDecimal monthly = BigDecimal.ZERO;
        for (JSONObject target : Store.rows("sale_objective", r)) {
            if (target.get(field) != null && (value == null || value.equals(String.valueOf(target.get(field))))) {
                monthly = monthly.add(number(target, "money"));
            }
        }
        long start = range[0] < 0 ? month(0)[0] : range[0];
        long end = range[1] < 0 ? month(0)[1] : range[1];
        Calendar from = calendar(start);
        Calendar to = calendar(end);
        int months = Math.max(1, (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH)
                - from.get(Calendar.MONTH) + 1);
        return monthly.multiply(new BigDecimal(months));
    }

    private static JSONObject objectiveRow(String name, BigDecimal money, BigDecimal objective, String moneyField) {
        JSONObject row = new JSONObject(true);
        row.put("name", name);
        row.put(moneyField, money);
        row.put("objective", objective);
        row.put("rate", rate(money, objective));
        return row;
    }

    /** Sign-ins (biz_map_location, type signIn) of the salesman (everyone's when null) in the range. */
    private static List<JSONObject> locations(Request r, String person, long[] range) {
        return filter(Store.rows("biz_map_location", r), l -> "signIn".equals(l.get("type")) && in(l.get("recordDate"), range)
                && mine(l, person));
    }

    /** The customers the salesman signed in at in the range, and those of his orders (a visit too). */
    private static Set<String> visited(Request r, String person, long[] range, List<JSONObject> orders) {
        Set<String> customers = new HashSet<>();
        for (JSONObject location : locations(r, person, range)) {
            customers.add(location.getString("sourceId"));
        }
        for (JSONObject order : orders) {
            customers.add(order.getString("customer"));
        }
        return customers;
    }

    /** Whether the bill is the person's (any when null): its operator, applicant or creator (an id or, as the app fills it, a name). */
    private static boolean mine(JSONObject row, String person) {
        if (person == null) {
            return true;
        }
        String name = name("/app/enterprise_user", person);
        for (String field : new String[] {"operator", "operatorId", "applicant", "creator"}) {
            if (row.get(field) != null) {
                return person.equals(row.getString(field)) || row.getString(field).equals(name);
            }
        }
        return false;
    }

    /** Stock (biz_goods_stock) at each goods' cost price, of one warehouse or all. */
    private static BigDecimal stockMoney(Request r, String warehouse) {
        BigDecimal money = BigDecimal.ZERO;
        for (JSONObject stock : Store.rows("biz_goods_stock", r)) {
            if (warehouse == null || warehouse.equals(stock.get("warehouse"))) {
                money = money.add(number(stock, "qty").multiply(number(find("/app/goods", stock.getString("goods")), "costPrice")));
            }
        }
        return money;
    }

    private static BigDecimal stockQty(Request r, String goods, String warehouse) {
        return Sums.sum(filter(Store.rows("biz_goods_stock", r), s -> (goods == null || goods.equals(s.get("goods")))
                && (warehouse == null || warehouse.equals(s.get("warehouse")))), "qty");
    }

    /** The car warehouse that 个人设置 sets for the salesman (truckSaleWarehouse, a name or id), as a warehouse id. */
    private static String carWarehouse(Request r, String person) {
        for (JSONObject setting : Store.rows("bas_enterprise_user_setting", r)) {
            String value = text(setting, "value");
            if (person != null && person.equals(Store.value(setting, "enterpriseUser"))
                    && "truckSaleWarehouse".equals(setting.get("code")) && value != null) {
                JSONObject warehouse = find("bas_warehouse", value);
                warehouse = warehouse != null ? warehouse : findBy("bas_warehouse", "name", value);
                return warehouse == null ? value : warehouse.getString("id");
            }
        }
        return null;
    }

    /** The person's inner fees (/app/fee/inner_fee, by apply date in the range), neither discarded nor refused. */
    private static List<JSONObject> innerFees(Request r, long[] range, String person) {
        return filter(Store.rows("/app/fee/inner_fee", r), fee -> in(first(fee, "applyDate", "createDate"), range)
                && !"discard".equals(fee.get("status")) && !"unapproved".equals(fee.get("status"))
                && (person == null || person.equals(text(fee, "applicant", "applicantId", "operator", "operatorId"))));
    }

    /** Whether money is handed in to several accounts: the enterprise keeps more than one cash account. */
    private static boolean groupAccountMoney(Request r) {
        return filter(Store.rows("/app/account_balance/accounts", r), a -> "cash".equals(a.get("type"))).size() > 1;
    }

    // ---- small helpers

    /** Puts {prefix}Num (rows) and {prefix}Money (the field's sum). */
    private static void put(JSONObject report, String prefix, List<JSONObject> rows, String field) {
        report.put(prefix + "Num", rows.size());
        report.put(prefix + "Money", Sums.sum(rows, field));
    }

    private static JSONObject content(Object... pairs) {
        JSONObject content = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            content.put((String) pairs[i], pairs[i + 1]);
        }
        return content;
    }

    /** A one-element CountVo list: totalCount and totalMoney. */
    private static List<JSONObject> counts(int count, BigDecimal money) {
        JSONObject total = new JSONObject(true);
        total.put("totalCount", count);
        total.put("totalMoney", money);
        return Arrays.asList(total);
    }

    private static JSONObject totals(BigDecimal qty, BigDecimal money) {
        JSONObject total = new JSONObject(true);
        total.put("totalQty", qty);
        total.put("totalMoney", money);
        return total;
    }

    private static List<JSONObject> views(List<JSONObject> rows) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject view = Store.view(row);
            view.putIfAbsent("customerName", name("/app/customer", row.getString("customer")));
            view.putIfAbsent("name", view.get("customerName"));
            views.add(view);
        }
        return views;
    }

    /** The group's member rows (a group of Sums.group, or an order's lines), removed from the group. */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> rows(JSONObject holder, String field) {
        Object rows = "rows".equals(field) ? holder.remove(field) : holder.get(field);
        if (rows instanceof JSONArray) {
            return ((JSONArray) rows).toJavaList(JSONObject.class);
        }
        return rows == null ? new ArrayList<>() : new ArrayList<>((Collection<JSONObject>) rows);
    }

    private static int distinct(List<JSONObject> rows, String field) {
        Set<Object> values = new HashSet<>();
        for (JSONObject row : rows) {
            if (row.get(field) != null) {
                values.add(row.get(field));
            }
        }
        return values.size();
    }

    /** part / whole in percent (two places), 0 for no whole. */
    private static BigDecimal rate(BigDecimal part, BigDecimal whole) {
        return whole == null || whole.signum() == 0 ? BigDecimal.ZERO
                : part.multiply(HUNDRED).divide(whole, 2, RoundingMode.HALF_UP);
    }

    private static boolean atLeast(JSONObject order, String status) {
        return STATUSES.indexOf(String.valueOf(order.get("status"))) >= STATUSES.indexOf(status);
    }

    private static boolean isPositive(JSONObject row, String field) {
        return Store.number(row.get(field)).signum() > 0;
    }

    /**
     * The day the order falls due, the one rule of every overdue figure (MoneyReports' too): the
     * due date the app sends with it (preReceiptDate), else its date plus its customer's credit
     * days; -1 without either date.
     */
    static long due(JSONObject order) {
        long promised = ms(order.get("preReceiptDate"));
        if (promised >= 0 || ms(order.get("orderDate")) < 0) {
            return promised;
        }
        JSONObject customer = find("/app/customer", order.getString("customer"));
        return ms(order.get("orderDate")) + number(customer, "creditDays").longValue() * DAY;
    }

    /** The whole days from the due day to today: 0 when it falls due today or later, or has no date. */
    static long overdueDays(long due) {
        long today = day(0)[0];
        if (due < 0 || due >= today) {
            return 0;
        }
        return Math.round((double) (today - startOfDay(due)) / DAY);
    }

    /** Whether the value of the row's field is the wanted one (any of a JSON array or a comma list); true when none is wanted. */
    private static boolean matches(JSONObject row, String field, String wanted) {
        if (wanted == null) {
            return true;
        }
        List<String> values = new ArrayList<>();
        if (wanted.startsWith("[")) {
            for (Object value : JSON.parseArray(wanted)) {
                values.add(String.valueOf(value));
            }
        } else {
            values.addAll(Arrays.asList(wanted.split(",")));
        }
        Object actual = row.get(field);
        if (actual instanceof Boolean || "isTruckSale".equals(field)) {
            return Store.isTrue(actual) == Store.isTrue(wanted);
        }
        return values.contains(String.valueOf(actual));
    }

    /** The first filter or parameter of these names that has a value. */
    private static String param(Request r, String... names) {
        for (String name : names) {
            String value = r.filter(name);
            value = value == null || value.isEmpty() || "null".equals(value) ? r.param(name) : value;
            if (value != null && !value.isEmpty() && !"null".equals(value)) {
                return value;
            }
        }
        return null;
    }

    private static Object first(JSONObject row, String... fields) {
        for (String field : row == null ? new String[0] : fields) {
            if (row.get(field) != null && !"".equals(row.get(field))) {
                return row.get(field);
            }
        }
        return null;
    }

    private static String text(JSONObject row, String... fields) {
        Object value = first(row, fields);
        return value == null ? null : value.toString();
    }

    private static BigDecimal number(JSONObject row, String... fields) {
        return Store.number(first(row, fields));
    }

    private static JSONObject find(String collection, String id) {
        return id == null ? null : Store.find(collection, id);
    }

    private static JSONObject findBy(String collection, String field, String value) {
        for (Object row : Store.all(collection)) {
            if (value != null && value.equals(((JSONObject) row).getString(field))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    private static String name(String collection, String id) {
        return text(find(collection, id), "name");
    }

    private static String payMode(String mode) {
        int at = Arrays.asList("cash", "alipay", "wechatpay", "transfer", "mix").indexOf(mode);
        return at < 0 ? mode : new String[] {"现金", "支付宝", "微信支付", "转账", "混合支付"}[at];
    }

    /** The query without the parameters and the fieldFilters on these fields (which the computed rows answer otherwise). */
    private static Map<String, String> without(Map<String, String> query, String... names) {
        Map<String, String> copy = new HashMap<>(query);
        List<String> dropped = Arrays.asList(names);
        copy.keySet().removeAll(dropped);
        if (copy.containsKey("fieldFilters")) {
            JSONArray filters = JSON.parseArray(copy.get("fieldFilters"));
            filters.removeIf(item -> dropped.contains(((JSONObject) item).getString("field")));
            copy.put("fieldFilters", filters.toJSONString());
        }
        return copy;
    }

    // ---- dates

    /** Epoch ms of a number, a number text or a date text; -1 for none. */
    private static long ms(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.matches("-?\\d{9,}") ? Long.parseLong(text) : Sums.time(text.isEmpty() ? null : text);
    }

    /**
     * The request's date range {start, end} in ms (-1 when open): the startDate/endDate filters,
     * or the month of the selectDate filter, or the orderDate day, or the year (and month) parameters.
     */
    private static long[] range(Request r) {
        long start = ms(param(r, "startDate"));
        long end = ms(param(r, "endDate"));
        if (end >= 0 && String.valueOf(param(r, "endDate")).length() <= 10 && !String.valueOf(param(r, "endDate")).matches("\\d+")) {
            end += DAY - 1;
        }
        if (param(r, "selectDate") != null) {
            return month(ms(param(r, "selectDate")));
        }
        String day = r.param("orderDate");
        if (day != null && !day.isEmpty()) {
            start = ms(day);
            end = start + DAY - 1;
        }
        String year = r.param("year");
        if (year != null && year.matches("\\d+")) {
            String month = r.param("month");
            boolean whole = month == null || !month.matches("\\d+");
            long[] span = month(Integer.parseInt(year), whole ? 1 : Integer.parseInt(month));
            start = span[0];
            end = whole ? month(Integer.parseInt(year), 12)[1] : span[1];
        }
        return new long[] {start, end};
    }

    private static boolean in(Object date, long[] range) {
        long time = ms(date);
        if (range[0] < 0 && range[1] < 0) {
            return true;
        }
        return time >= 0 && (range[0] < 0 || time >= range[0]) && (range[1] < 0 || time <= range[1]);
    }

    private static Calendar calendar(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return calendar;
    }

    /** The first ms of the day holding the time. */
    private static long startOfDay(long ms) {
        Calendar calendar = calendar(ms);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The day `offset` days from today, {first ms, last ms}. */
    private static long[] day(int offset) {
        Calendar calendar = calendar(startOfDay(System.currentTimeMillis()));
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new long[] {calendar.getTimeInMillis(), calendar.getTimeInMillis() + DAY - 1};
    }

    /** The month `offset` months from this one. */
    private static long[] month(int offset) {
        Calendar calendar = calendar(System.currentTimeMillis());
        calendar.add(Calendar.MONTH, offset);
        return month(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }

    /** The month holding the time. */
    private static long[] month(long ms) {
        Calendar calendar = calendar(ms);
        return month(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }

    private static long[] month(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        return new long[] {start, calendar.getTimeInMillis() - 1};
    }

    /** The time moved by months (-1 stays -1). */
    private static long shift(long ms, int months) {
        if (ms < 0) {
            return ms;
        }
        Calendar calendar = calendar(ms);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    private static String format(Object date, String pattern) {
        long time = ms(date);
        return time < 0 ? "" : new SimpleDateFormat(pattern).format(new Date(time));
    }
}
