// Part of the server stand-in (see StubServer): the money and stock reports under /app/report,
// computed from the store's rows and the request's parameters.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * What each path groups and sums: rows of the user's enterprise, in the request's date range
 * (fieldFilters startDate/endDate) and of its customerId/salemanId, as {@link Sums#group} groups.
 * <pre>
 * receipt_total[/daily]             receipts (type=preReceipt: pre-receipts) by month [days of year/month]
 * receipt_total/receiptList|preReceiptList  receipts | pre-receipts of the receiptDate
 * receipt_report, pre_receipt_report  receipts | pre-receipts by salesman or customer (dimension); profit
 *                                   of a receipt is its share of the profit of the orders it settles
 * receivable_total[/daily|/orderList]  orders by month [days; orders of the orderDate]: unpaid, received
 * overdue_account/saleman|customer|orderList  unpaid shipped orders (Reports.owed) by salesman [its customers;
 *                                   a customer's orders]: unpaid, past due (preReceiptDate, else order date + credit days)
 * customer_receivable_debt/*        unpaid orders by customer: unpaid, past due
 * cur_capital[/{account}/detail]    accounts (/app/account_balance/accounts, openingBalance): in from
 *                                   receipts, pre-receipts, factory fees; out to purchases, paid fees, inner fees
 * fee_report, inner_fee_report, factory_fee_report [/{name}/detail]  fees by customer, inner fees by
 *                                   applicant, factory fees (factory_fee) by supplier [by category], against
 *                                   their sales or purchases
 * purchase_rate[/brand]             purchase lines of the year by brand [month] against purchase_objective
 * stock_report/dynamic_pin_ratio|proportion  stock by goods x cost; order lines of the stockAnalyseDays
 * inoutstock_total[/{goods}], car_inoutstock_report/{salesman}  stock movements (shipped orders, finished
 *                                   purchases and moves) by goods [of one goods]; the end is today's stock
 * customer_analysis[/lists|/behavior]  orders, lines, fees, factory fees, visits, pre-receipts of the
 *                                   customerId; the share of its sale orders shipped whole (fillRate)
 * category_analyse/cover|grow_up   order lines of the goods or salesman picked (goodsId, brandNames,
 *                                   goodsCategoryName, salemanId) by customer (allowances and gifts apart) |
 *                                   by month (also the analyses' growUp lists; Reports answers the other
 *                                   category_analyse paths)
 * </pre>
 */
final class MoneyReports {

    private static final String REPORT = "/app/report/";
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    private static final long DAY = 24L * 3600 * 1000;

    private MoneyReports() {
    }

    /** The report at the request's path, computed from the store, or null where the path is no report of these. */
    static Object answer(Request r) {
        if (!"GET".equals(r.method) || !r.path.startsWith(REPORT)) {
            return null;
        }
        String[] p = r.path.substring(REPORT.length()).split("/");
        String sub = p.length > 1 ? p[1] : "";
        switch (p[0]) {
        case "receipt_total":
            return receiptTotal(r, sub);
        case "receipt_report":
        case "pre_receipt_report":
            return receiptReport(r, p[0].startsWith("pre"));
        case "receivable_total":
            return receivableTotal(r, sub);
        case "overdue_account":
            return overdue(r, sub);
        case "customer_receivable_debt":
            return receivableDebt(r, sub);
        case "cur_capital":
            return p.length > 2 ? capital(r, sub) : capital(r, null);
        case "fee_report":
        case "inner_fee_report":
        case "factory_fee_report":
            return fees(r, p[0], p.length > 2 ? sub : null);
        case "purchase_rate":
            return purchaseRate(r, !sub.isEmpty());
        case "stock_report":
            return stock(r, "proportion".equals(sub));
        case "inoutstock_total":
            return inOut(r, warehouses(r), sub.isEmpty() ? null : sub);
        case "car_inoutstock_report":
            JSONObject user = Store.find("/app/enterprise_user", sub);
            return inOut(r, Arrays.asList(user == null ? "" : warehouseId(user.get("warehouse"))), null);
        case "customer_analysis":
            return customer(r, sub);
        case "category_analyse":
            return category(r, sub);
        default:
            return null;
        }
    }

    // ---- receipts ----

    private static Object receiptTotal(Request r, String sub) {
        boolean pre = "preReceipt".equals(r.param("type")) || "preReceiptList".equals(sub);
        List<JSONObject> rows = bills(r, pre ? "/app/pre_receipt" : "/app/receipt", "customer", "operator");
        if (sub.endsWith("List")) {
            String day = r.param("receiptDate");
            rows.removeIf(row -> day != null && !Sums.between(row.get("date"), day, day));
            for (JSONObject row : rows) {
                row.put("receiptDate", format(row.get("date"), "yyyy-MM-dd"));
            }
            JSONArray all = listed(rows, r);
            JSONObject answer = new JSONObject(true);
            JSONObject count = count(all, "totalCount", "totalReceiptMoney", "receiptMoney", "feeMoney", "feeMoney",
                    "preReceiptMoney", "preReceiptMoney", "balance", "balance");
            answer.put(pre ? "rsPreReceiptList" : "rsReceiptList", page(all, r));
            answer.put(pre ? "cPreReceiptList" : "cReceiptList", pre ? count : new JSONArray(Arrays.asList(count)));
            return answer;
        }
        boolean daily = "daily".equals(sub);
        if (daily && r.param("year") != null && r.param("month") != null) {
            String month = r.param("year") + "-" + Integer.parseInt(r.param("month").trim());
            rows.removeIf(row -> !month.equals(format(row.get("date"), "yyyy-M")));
        }
        String[] sums = {"receiptMoney", "receivableMoney", "feeMoney", "discountMoney", "preReceiptMoney", "balance"};
        JSONArray periods = new JSONArray();
        for (JSONObject group : byPeriod(rows, daily ? "yyyy-MM-dd" : "yyyy-M", sums)) {
            String[] key = group.getString("key").split("-");
            JSONObject row = sums(group, sums);
            row.put("preReceiptBalance", row.remove("balance"));
            row.put(daily ? "yeard" : "year", key[0]);
            row.put(daily ? "monthd" : "month", key[1]);
            if (daily) {
                row.put("dayd", key[2]);
                row.put("receiptNum", group.get("count"));
            }
            periods.add(row);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("rsReceiptTotal", periods);
        answer.put("count", count(rows, "totalCount", "totalReceiptMoney", "receiptMoney", "feeMoney", "feeMoney",
                "preReceiptMoney", "preReceiptMoney", "balance", "balance", "totalMoney", "receivableMoney"));
        return answer;
    }

    private static Object receiptReport(Request r, boolean pre) {
        List<JSONObject> rows = bills(r, pre ? "/app/pre_receipt" : "/app/receipt", "customer", "operator");
        boolean byCustomer = "customer".equals(r.param("dimension"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject group : Sums.group(rows, row -> row.getString(byCustomer ? "customer" : "operator"),
                "receiptMoney", "preReceiptMoney", "receiptProfit")) {
            JSONObject first = Store.view(rows(group).get(0));
            JSONObject row = new JSONObject(true);
            row.put("customerId", byCustomer ? group.get("key") : null);
            row.put("name", byCustomer ? first.get("customerName") : first.get("operatorName"));
            row.put("operatorId", byCustomer ? null : group.get("key"));
            row.put("operatorName", first.get("operatorName"));
            row.put("receiptMoney", group.get(pre ? "preReceiptMoney" : "receiptMoney"));
            row.put("receiptProfit", group.get("receiptProfit"));
            out.add(row);
        }
        JSONArray all = listed(out, r);
        JSONObject count = new JSONObject(true);
        List<JSONObject> preReceipts = pre ? rows : bills(r, "/app/pre_receipt", "customer", "operator");
        count.put("receiptNum", rows.size());
        count.put("totalReceiptMoney", Sums.sum(rows, "receiptMoney"));
        count.put("receiptCustmerNum", Sums.group(rows, row -> row.get("customer")).size());
        count.put("preReceiptNum", preReceipts.size());
        count.put("preReceiptMoney", Sums.sum(preReceipts, "preReceiptMoney"));
        JSONObject answer = new JSONObject(true);
        answer.put(pre ? "rsPreReceiptList" : "rsReceiptList", page(all, r));
        answer.put(pre ? "cPreReceiptList" : "cReceiptList", count);
        return answer;
    }

    /**
     * The rows of the collection in the request's range and of its customerId/salemanId, each a
     * copy with "date" (its bill date) and, for a receipt, "receiptProfit".
     */
    private static List<JSONObject> bills(Request r, String name, String customer, String salesman) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : Store.rows(name, r)) {
            Object date = first(row, "receiptDate", "preReceiptDate", "month", "applyDate", "purchaseDate", "createDate");
            if (person(row, r, customer, salesman) && inRange(date, r)) {
                JSONObject copy = (JSONObject) row.clone();
                copy.put("date", date);
                for (String field : new String[] {"customer", "operator", "applicant", "supplier"}) {
                    copy.put(field, first(row, field, field + "Id"));
                }
                if ("/app/receipt".equals(name)) {
                    copy.put("receiptProfit", receiptProfit(row));
                }
                rows.add(copy);
            }
        }
        return rows;
    }

    /** The receipt's share of the profit of the orders it settles (biz_order_receipt). */
    private static BigDecimal receiptProfit(JSONObject receipt) {
        BigDecimal profit = BigDecimal.ZERO;
        for (Object item : Store.all("biz_order_receipt")) {
            JSONObject link = (JSONObject) item;
            JSONObject order = Store.find("/app/order", link.getString("order"));
            if (receipt.getString("id").equals(link.getString("receipt")) && order != null) {
                profit = profit.add(num(link, "currentReceiptMoney").multiply(rate(profit(order), num(order, "receivableMoney")))
                        .divide(HUNDRED, 2, RoundingMode.HALF_UP));
            }
        }
        return profit;
    }

    // ---- receivables ----

    private static Object receivableTotal(Request r, String sub) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : orders(r)) {
            rows.add(debt(order));
        }
        if ("orderList".equals(sub)) {
            String day = r.param("orderDate");
            rows.removeIf(row -> day != null && !Sums.between(row.get("orderDate"), day, day));
            return orderList(rows, r, "totalReceiptMoney", "receiptMoney");
        }
        boolean daily = "daily".equals(sub);
        if (daily && r.param("year") != null && r.param("month") != null) {
            String month = r.param("year") + "-" + Integer.parseInt(r.param("month").trim());
            rows.removeIf(row -> !month.equals(format(row.get("orderDate"), "yyyy-M")));
        }
        for (JSONObject row : rows) {
            row.put("date", row.get("orderDate"));
        }
        JSONArray periods = new JSONArray();
        for (JSONObject group : byPeriod(rows, daily ? "yyyy-MM-dd" : "yyyy-M", "unpaid", "receiptMoney", "receivableMoney")) {
            String[] key = group.getString("key").split("-");
            JSONObject row = new JSONObject(true);
            row.put(daily ? "yeard" : "year", key[0]);
            row.put(daily ? "monthd" : "month", key[1]);
            if (daily) {
                row.put("dayd", key[2]);
                row.put("orderNum", group.get("count"));
                row.put("saleMoney", group.get("receivableMoney"));
            }
            row.put("receivableMoney", group.get("unpaid"));
            row.put("receiptMoney", group.get("receiptMoney"));
            periods.add(row);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("rsSaleTotal", periods);
        answer.put("count", count(rows, "totalCount", "totalMoney", "unpaid", "totalReceiptMoney", "receiptMoney"));
        return answer;
    }

    private static Object overdue(Request r, String sub) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : orders(r)) {
            JSONObject row = debt(order);
            if (Reports.owed(order) && row.getBigDecimal("unpaid").signum() != 0) {
                rows.add(row);
            }
        }
        if ("orderList".equals(sub)) {
            rows.removeIf(row -> row.getIntValue("overdueBills") == 0);
            return orderList(rows, r, "overdueMoney", "overdueMoney");
        }
        boolean bySalesman = "saleman".equals(sub);
        JSONArray all = listed(debts(rows, bySalesman ? "operator" : "customer", true), r);
        JSONObject count = new JSONObject(true);
        count.put("operatorNum", all.size());
        count.put("totalOverdueBills", Sums.sum(javaList(all), "overdueBills").intValue());
        count.put("totalOverdueMoney", Sums.sum(javaList(all), "overdueMoney"));
        JSONObject answer = new JSONObject(true);
        answer.put("rsOverdueAccount", page(all, r));
        answer.put("cOverdueAccount", count);
        return answer;
    }

    private static Object receivableDebt(Request r, String sub) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : orders(r)) {
            JSONObject row = debt(order);
            if (row.getBigDecimal("unpaid").signum() != 0) {
                rows.add(row);
            }
        }
        JSONArray all = listed(debts(rows, "customer", "debtList".equals(sub)), r);
        if ("count".equals(sub)) {
            JSONObject count = new JSONObject(true);
            count.put("totalReceivableMoney", Sums.sum(javaList(all), "receivableMoney"));
            count.put("totalDebtMoney", Sums.sum(javaList(all), "debtMoney"));
            count.put("totalDebtBills", Sums.sum(javaList(all), "debtBills").intValue());
            return new JSONArray(Arrays.asList(count));
        }
        return page(all, r);
    }

    /** The unpaid orders grouped by customer or salesman (key field): unpaid, past due; only those past due when asked. */
    private static List<JSONObject> debts(List<JSONObject> rows, String key, boolean pastDueOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject group : Sums.group(rows, row -> row.getString(key), "unpaid", "overdueMoney", "overdueBills")) {
            JSONObject first = Store.view(rows(group).get(0));
            JSONObject row = new JSONObject(true);
            row.put("id", group.get("key"));
            row.put("customerId", "customer".equals(key) ? group.get("key") : null);
            row.put("name", "customer".equals(key) ? first.get("customerName") : first.get("operatorName"));
            row.put("receivableMoney", group.get("unpaid"));
            row.put("overdueMoney", group.get("overdueMoney"));
            row.put("overdueBills", group.getBigDecimal("overdueBills").intValue());
            row.put("debtMoney", group.get("overdueMoney"));
            row.put("debtBills", group.getBigDecimal("overdueBills").intValue());
            if (!pastDueOnly || group.getBigDecimal("overdueMoney").signum() != 0) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * A copy of the order as the order lists show it, with "unpaid" and, when its due date
     * (Reports.due: preReceiptDate, else the order date plus the customer's credit days) is before
     * today, overdueMoney, overdueDay and overdueBills 1.
     */
    private static JSONObject debt(JSONObject order) {
        JSONObject row = Store.view(order);
        long due = Reports.due(order);
        BigDecimal unpaid = num(order, "receivableMoney").subtract(num(order, "receiptMoney"));
        long days = Reports.overdueDays(due);
        boolean overdue = days > 0 && unpaid.signum() > 0;
        row.put("operator", first(order, "operator", "operatorId"));
        row.put("unpaid", unpaid);
        row.put("profit", profit(order));
        row.put("overdueMoney", overdue ? unpaid : BigDecimal.ZERO);
        row.put("overdueBills", overdue ? 1 : 0);
        row.put("overdueDay", overdue ? days : 0);
        row.put("preReceiptDate", due < 0 ? null : format(due, "yyyy-MM-dd"));
        return row;
    }

    /** The orders' rows (dates as yyyy-MM-dd) and their count: number, receivable money and the one sum named. */
    private static Object orderList(List<JSONObject> rows, Request r, String countName, String field) {
        for (JSONObject row : rows) {
            row.put("orderDate", format(row.get("orderDate"), "yyyy-MM-dd"));
        }
        JSONArray all = listed(rows, r);
        JSONObject answer = new JSONObject(true);
        answer.put("rsOrderList", page(all, r));
        answer.put("cOrderList", new JSONArray(Arrays.asList(
                count(all, "totalCount", "totalMoney", "receivableMoney", countName, field))));
        return answer;
    }

    // ---- capital ----

    /** The accounts' money in and out in the range and their balances; with an account id, that account's detail. */
    static Object capital(Request r, String account) {
        List<JSONObject> accounts = Store.rows("/app/account_balance/accounts", r);
        String defaultAccount = accounts.isEmpty() ? null : accounts.get(0).getString("id");
        for (JSONObject row : accounts) {
            defaultAccount = Store.isTrue(row.get("isDefault")) ? row.getString("id") : defaultAccount;
        }
        List<JSONObject> moves = new ArrayList<>();
        move(moves, r, "/app/receipt", "saleReceipt", 1, "receiptMoney", "receiptDate", null);
        move(moves, r, "/app/pre_receipt", "preReceipt", 1, "preReceiptMoney", "preReceiptDate", null);
        move(moves, r, "factory_fee", "factoryFee", 1, "money", "month", null);
        move(moves, r, "/app/purchase", "payment", -1, "paidMoney", "purchaseDate", null);
        move(moves, r, "/app/fee", "fee", -1, "money", "payDate", "paid");
        move(moves, r, "/app/fee/inner_fee", "innerFee", -1, "money", "confirmDate", "finished");
        JSONArray list = new JSONArray();
        for (JSONObject row : accounts) {
            String id = row.getString("id");
            JSONObject detail = new JSONObject(true);
            detail.put("accountId", id);
            detail.put("accountName", row.get("name"));
            BigDecimal begin = num(row, "openingBalance");
            for (String kind : new String[] {"saleReceipt", "preReceipt", "factoryFee", "otherReceipt", "payment",
                    "advancePayment", "fee", "innerFee", "otherPay"}) {
                detail.put(kind, BigDecimal.ZERO);
            }
            BigDecimal in = BigDecimal.ZERO;
            BigDecimal out = BigDecimal.ZERO;
            long start = Sums.time(r.filter("startDate"));
            long end = Sums.time(r.filter("endDate"));
            for (JSONObject move : moves) {
                String to = move.getString("account");
                long at = Sums.time(move.get("date"));
                BigDecimal money = move.getBigDecimal("money");
                if (!id.equals(to) && !(id.equals(defaultAccount) && Store.find("/app/account_balance/accounts", to) == null)
                        || end >= 0 && at > end) {
                    continue;
                }
                if (start >= 0 && at < start) {
                    begin = begin.add(money);
                    continue;
                }
                detail.put(move.getString("kind"), detail.getBigDecimal(move.getString("kind")).add(money.abs()));
                in = money.signum() > 0 ? in.add(money) : in;
                out = money.signum() < 0 ? out.subtract(money) : out;
            }
            detail.put("beginBalance", begin);
            detail.put("totalReceipt", in);
            detail.put("totalPay", out);
            detail.put("endBalance", begin.add(in).subtract(out));
            if (id.equals(account)) {
                return detail;
            }
            JSONObject vo = new JSONObject(true);
            vo.put("accountId", id);
            vo.put("name", row.get("name"));
            vo.put("type", row.get("type"));
            vo.put("receiptMoney", in);
            vo.put("payMoney", out);
            vo.put("balance", detail.get("endBalance"));
            list.add(vo);
        }
        return account == null ? list : new JSONObject();
    }

    /** Adds the collection's rows (of the status, when given) as money moves in (sign 1) or out (-1) of their account. */
    private static void move(List<JSONObject> moves, Request r, String name, String kind, int sign, String money, String date,
            String status) {
        for (JSONObject row : Store.rows(name, r)) {
            if (status == null || status.equals(row.getString("status"))) {
                JSONObject move = new JSONObject();
                move.put("kind", kind);
                move.put("account", first(row, "account", "accountId"));
                move.put("date", first(row, date, "createDate"));
                move.put("money", num(row, money).multiply(BigDecimal.valueOf(sign)));
                moves.add(move);
            }
        }
    }

    // ---- fees ----

    /**
     * Fees by customer (with the customer's sales), inner fees by applicant (with the applicant's
     * sales), factory fees by supplier (with the purchases from it); with a name, the fees of that
     * customer, applicant or supplier by category.
     */
    private static Object fees(Request r, String report, String name) {
        boolean inner = report.startsWith("inner");
        boolean factory = report.startsWith("factory");
        String collection = inner ? "/app/fee/inner_fee" : factory ? "factory_fee" : "/app/fee";
        String who = inner ? "applicant" : factory ? "supplier" : "customer";
        List<JSONObject> fees = bills(r, collection, "customer", "applicant");
        fees.removeIf(fee -> "discard".equals(fee.getString("status")) || "unapproved".equals(fee.getString("status"))
                || fee.get(who) == null || r.filter("goods_brand") != null && !r.filter("goods_brand").equals(fee.get("goodsBrandName")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject group : Sums.group(fees, fee -> fee.getString(who), "money")) {
            JSONObject first = rows(group).get(0);
            String id = group.getString("key");
            JSONObject entity = Store.find(factory ? "/app/supplier" : inner ? "/app/enterprise_user" : "/app/customer", id);
            Object title = first(first, who + "Name");
            title = title != null ? title : entity == null ? id : entity.get("name");
            if (name != null) {
                rows.addAll(name.equals(title) || name.equals(id) ? feesBy(rows(group)) : new ArrayList<>());
                continue;
            }
            BigDecimal total = BigDecimal.ZERO;
            if (factory) {
                for (JSONObject purchase : bills(r, "/app/purchase", null, null)) {
                    total = id.equals(purchase.getString("supplier")) ? total.add(num(purchase, "totalMoney")) : total;
                }
            } else {
                for (JSONObject order : orders(r)) {
                    boolean his = id.equals(inner ? first(order, "operator", "operatorId") : order.get("customer"));
                    total = his && inRange(order.get("orderDate"), r) ? total.add(num(order, "receivableMoney")) : total;
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("id", id);
            row.put("name", title);
            row.put("feeMoney", group.get("money"));
            row.put("totalMoney", total);
            row.put("feeRate", rate(group.getBigDecimal("money"), total));
            rows.add(row);
        }
        if (name != null) {
            return rows;
        }
        JSONArray all = listed(rows, r);
        String key = inner ? "InnerFeeList" : factory ? "FactoryFeeList" : "FeeList";
        JSONObject answer = new JSONObject(true);
        answer.put("rs" + key, page(all, r));
        answer.put("c" + key, new JSONArray(Arrays.asList(count(all, "totalCount", "feeMoney", "feeMoney", "totalMoney", "totalMoney"))));
        return answer;
    }

    // ---- purchases ----

    /** Purchases of the year by brand against twelve times its monthly objective; with /brand, that brand by month. */
    private static Object purchaseRate(Request r, boolean byMonth) {
        String year = r.param("year") != null ? r.param("year") : format(System.currentTimeMillis(), "yyyy");
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject purchase : Store.rows("/app/purchase", r)) {
            Object date = first(purchase, "purchaseDate", "createDate");
            if (year.equals(format(date, "yyyy")) && !Store.isTrue(purchase.get("isReturn"))) {
                for (JSONObject line : Store.lines("/app/purchase", purchase.getString("id"), "purchase_dtl")) {
                    JSONObject row = goodsRow(line);
                    row.put("month", format(date, "M"));
                    row.put("money", num(line, "money"));
                    lines.add(row);
                }
            }
        }
        Map<Object, BigDecimal> objectives = new LinkedHashMap<>();
        for (JSONObject objective : Store.rows("purchase_objective", r)) {
            objectives.put(objective.get("brandName"), num(objective, "monthObjective"));
        }
        for (JSONObject line : lines) {
            objectives.putIfAbsent(line.get("brandName") == null ? "" : line.get("brandName"), BigDecimal.ZERO);
        }
        JSONArray rows = new JSONArray();
        JSONObject answer = new JSONObject(true);
        if (byMonth) {
            BigDecimal month = objectives.getOrDefault(r.param("brand"), BigDecimal.ZERO);
            lines.removeIf(line -> r.param("brand") != null && !r.param("brand").equals(line.get("brandName")));
            BigDecimal bought = BigDecimal.ZERO;
            for (int m = 1; m <= 12; m++) {
                String key = String.valueOf(m);
                List<JSONObject> ofMonth = new ArrayList<>(lines);
                ofMonth.removeIf(line -> !key.equals(line.get("month")));
                bought = bought.add(Sums.sum(ofMonth, "money"));
                JSONObject row = new JSONObject(true);
                row.put("monthd", key);
                row.put("objective", month);
                row.put("purchaseMoney", Sums.sum(ofMonth, "money"));
                row.put("monthRate", rate(Sums.sum(ofMonth, "money"), month));
                row.put("rate", rate(bought, month.multiply(BigDecimal.valueOf(m))));
                rows.add(row);
            }
            answer.put("rsPurchaseRateDetail", rows);
            return answer;
        }
        for (Map.Entry<Object, BigDecimal> brand : objectives.entrySet()) {
            List<JSONObject> ofBrand = new ArrayList<>(lines);
            ofBrand.removeIf(line -> !brand.getKey().equals(line.get("brandName") == null ? "" : line.get("brandName")));
            JSONObject row = new JSONObject(true);
            row.put("name", brand.getKey());
            row.put("purchaseMoney", Sums.sum(ofBrand, "money"));
            row.put("totalObjective", brand.getValue().multiply(BigDecimal.valueOf(12)));
            row.put("rate", rate(row.getBigDecimal("purchaseMoney"), row.getBigDecimal("totalObjective")));
            rows.add(row);
        }
        answer.put("rsPurchaseRate", rows);
        answer.put("count", count(javaList(rows), "totalCount", "totalObjective", "totalObjective", "totalMoney", "purchaseMoney"));
        return answer;
    }

    // ---- stock ----

    /**
     * Stock by goods at cost: its share of all stock (proportion), or against the sales of the
     * last stockAnalyseDays (setting, 30 without one) as the dynamic pin ratio.
     */
    private static Object stock(Request r, boolean proportion) {
        List<String> warehouses = warehouses(r);
        List<JSONObject> stock = new ArrayList<>();
        for (JSONObject row : Store.rows("biz_goods_stock", r)) {
            if (warehouses == null || warehouses.contains(row.getString("warehouse"))) {
                JSONObject goods = goodsRow(row);
                goods.put("stockQty", num(row, "qty"));
                goods.put("stockMoney", num(row, "qty").multiply(num(goods, "costPrice")));
                stock.add(goods);
            }
        }
        String days = "30";
        for (JSONObject setting : Store.rows("bas_setting", r)) {
            days = "stockAnalyseDays".equals(setting.getString("code")) ? setting.getString("value") : days;
        }
        long since = System.currentTimeMillis() - DAY * Long.parseLong(days.trim());
        List<JSONObject> sold = lines(orders(r));
        sold.removeIf(line -> Sums.time(line.get("orderDate")) < since);
        List<JSONObject> rows = new ArrayList<>();
        BigDecimal all = Sums.sum(stock, "stockMoney");
        for (JSONObject group : Sums.group(stock, row -> row.get("goods"), "stockQty", "stockMoney")) {
            JSONObject row = rows(group).get(0);
            row.putAll(sums(group, "stockQty", "stockMoney"));
            row.put("name", row.get("goodsName"));
            row.put("stockRate", rate(row.getBigDecimal("stockMoney"), all));
            List<JSONObject> ofGoods = new ArrayList<>(sold);
            ofGoods.removeIf(line -> !group.get("key").equals(line.get("goods")));
            row.put("saleMoney", Sums.sum(ofGoods, "money"));
            row.put("dynamicPinRatio", rate(row.getBigDecimal("saleMoney"), row.getBigDecimal("stockMoney")));
            rows.add(bigUnits(row, "stockQty"));
        }
        JSONArray list = page(listed(rows, r), r);
        if (!proportion) {
            return list;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("rsProportionList", list);
        answer.put("sumStockMoney", all);
        return answer;
    }

    /**
     * Each goods' stock at the start and end of the range with what came in and went out of the
     * warehouses (null: all); with a goods id, that goods' movements with the stock after each.
     */
    private static Object inOut(Request r, List<String> warehouses, String goodsId) {
        long end = Sums.time(r.filter("endDate"));
        List<JSONObject> moves = movements(r, warehouses);
        Map<String, JSONObject> byGoods = new LinkedHashMap<>();
        for (JSONObject row : Store.rows("biz_goods_stock", r)) {
            if (warehouses == null || warehouses.contains(row.getString("warehouse"))) {
                total(byGoods, row).put("endQty", total(byGoods, row).getBigDecimal("endQty").add(num(row, "qty")));
            }
        }
        for (JSONObject move : moves) {
            JSONObject total = total(byGoods, move);
            BigDecimal qty = move.getBigDecimal("qty");
            if (end >= 0 && Sums.time(move.get("date")) > end) {
                total.put("endQty", total.getBigDecimal("endQty").subtract(qty));
            } else if (inRange(move.get("date"), r)) {
                total.put(qty.signum() > 0 ? "inQty" : "outQty", total.getBigDecimal(qty.signum() > 0 ? "inQty" : "outQty").add(qty.abs()));
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject total : byGoods.values()) {
            total.put("startQty", total.getBigDecimal("endQty").subtract(total.getBigDecimal("inQty")).add(total.getBigDecimal("outQty")));
            total.put("qty", total.get("endQty"));
            rows.add(bigUnits((JSONObject) total.clone(), "startQty", "inQty", "outQty", "endQty", "qty"));
        }
        if (goodsId == null) {
            return page(listed(rows, r), r);
        }
        JSONArray detail = new JSONArray();
        BigDecimal settle = byGoods.containsKey(goodsId) ? byGoods.get(goodsId).getBigDecimal("startQty") : BigDecimal.ZERO;
        moves.sort(Comparator.comparingLong(move -> Sums.time(move.get("date"))));
        for (JSONObject move : moves) {
            if (goodsId.equals(move.get("goods")) && inRange(move.get("date"), r)) {
                BigDecimal qty = move.getBigDecimal("qty");
                settle = settle.add(qty);
                move.put("inQty", qty.signum() > 0 ? qty : BigDecimal.ZERO);
                move.put("outQty", qty.signum() < 0 ? qty.negate() : BigDecimal.ZERO);
                move.put("settleQty", settle);
                move.put("createDate", Sums.time(move.get("date")));
                detail.add(bigUnits(move, "qty", "inQty", "outQty", "settleQty"));
            }
        }
        return page(detail, r);
    }

    private static JSONObject total(Map<String, JSONObject> byGoods, JSONObject row) {
        return byGoods.computeIfAbsent(Store.value(row, "goods") + "", goods -> {
            JSONObject total = goodsRow(row);
            total.put("id", goods);
            total.put("name", total.get("goodsName"));
            total.put("endQty", BigDecimal.ZERO);
            total.put("inQty", BigDecimal.ZERO);
            total.put("outQty", BigDecimal.ZERO);
            return total;
        });
    }

    /**
     * The stock movements in or out of the warehouses (null: all), in base units: shipped, signed
     * or finished orders and truck sales (returns in), finished purchases (returns out), finished
     * moves out of one warehouse and into the other.
     */
    private static List<JSONObject> movements(Request r, List<String> warehouses) {
        List<JSONObject> moves = new ArrayList<>();
        for (JSONObject order : orders(r)) {
            if (Arrays.asList("shipped", "signed", "finished").contains(order.getString("status")) || Store.isTrue(order.get("isTruckSale"))) {
                for (JSONObject line : Store.lines("/app/order", order.getString("id"))) {
                    Object warehouse = first(line, "deliveryWarehouse");
                    warehouse = warehouse != null ? warehouse : order.get("deliveryWarehouse");
                    addMove(moves, warehouses, line, warehouse, Store.isTrue(order.get("isReturn")) ? 1 : -1, order, "order",
                            first(order, "shipDate", "orderDate"));
                }
            }
        }
        for (JSONObject purchase : Store.rows("/app/purchase", r)) {
            if ("finished".equals(purchase.getString("status"))) {
                for (JSONObject line : Store.lines("/app/purchase", purchase.getString("id"), "purchase_dtl")) {
                    addMove(moves, warehouses, line, purchase.get("warehouse"), Store.isTrue(purchase.get("isReturn")) ? -1 : 1,
                            purchase, "purchase", first(purchase, "inDate", "purchaseDate"));
                }
            }
        }
        for (JSONObject move : Store.rows("/app/move", r)) {
            if ("finished".equals(move.getString("status"))) {
                for (JSONObject line : Store.lines("/app/move", move.getString("id"))) {
                    addMove(moves, warehouses, line, move.get("warehouseOut"), -1, move, "move", move.get("moveDate"));
                    addMove(moves, warehouses, line, move.get("warehouseIn"), 1, move, "move", move.get("moveDate"));
                }
            }
        }
        return moves;
    }

    private static void addMove(List<JSONObject> moves, List<String> warehouses, JSONObject line, Object warehouse, int sign,
            JSONObject bill, String type, Object date) {
        String id = warehouseId(warehouse);
        if (warehouses == null || warehouses.contains(id)) {
            JSONObject move = goodsRow(line);
            move.put("warehouse", id);
            move.put("qty", Actions.base(line, "qty", "unit").multiply(BigDecimal.valueOf(sign)));
            move.put("code", bill.get("code"));
            move.put("billCode", bill.get("code"));
            move.put("sourceId", bill.get("id"));
            move.put("type", type);
            move.put("date", date);
            moves.add(move);
        }
    }

    /** The warehouses the request names (warehouses ids, or a warehouse filter by id or name); null for all. */
    private static List<String> warehouses(Request r) {
        String named = r.param("warehouses") != null ? r.param("warehouses") : r.filter("warehouse");
        if (named == null || named.isBlank() || "全部".equals(named)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String one : named.split(",")) {
            ids.add(warehouseId(one.trim()));
        }
        return ids;
    }

    /** The id of a warehouse given by id or name. */
    private static String warehouseId(Object warehouse) {
        for (Object row : Store.all("bas_warehouse")) {
            if (warehouse != null && warehouse.equals(((JSONObject) row).get("name"))) {
                return ((JSONObject) row).getString("id");
            }
        }
        return warehouse == null ? null : warehouse.toString();
    }

    // ---- customer analysis ----

    /** The customer's orders, lines, fees, visits and balances in the range; /lists by reportType, /behavior. */
    private static Object customer(Request r, String sub) {
        String customerId = r.param("customerId") != null ? r.param("customerId") : r.filter("customerId");
        String salesman = r.param("salemanId") != null ? r.param("salemanId") : r.filter("salemanId");
        List<JSONObject> orders = orders(r);
        orders.removeIf(order -> customerId != null && !customerId.equals(order.getString("customer"))
                || salesman != null && !salesman.equals(first(order, "operator", "operatorId"))
                || !inRange(order.get("orderDate"), r));
        List<JSONObject> lines = lines(orders);
        List<JSONObject> fees = bills(r, "/app/fee", "customer", "applicant");
        fees.removeIf(fee -> customerId != null && !customerId.equals(fee.getString("customer")));
        if ("lists".equals(sub)) {
            String type = r.filter("reportType");
            List<JSONObject> rows = new ArrayList<>();
            if ("goods".equals(type) || "brand".equals(type)) {
                BigDecimal all = Sums.sum(lines, "money");
                for (JSONObject group : Sums.group(lines, line -> line.get("goods".equals(type) ? "goods" : "brandName"),
                        "money", "qty", "cost")) {
                    JSONObject row = rows(group).get(0);
                    row.putAll(sums(group, "qty"));
                    row.put("name", "goods".equals(type) ? row.get("goodsName") : group.get("key"));
                    row.put("totalMoney", group.get("money"));
                    row.put("moneyRate", rate(group.getBigDecimal("money"), all));
                    row.put("totalPofit", group.getBigDecimal("money").subtract(group.getBigDecimal("cost")));
                    row.put("totalPofitRate", rate(row.getBigDecimal("totalPofit"), group.getBigDecimal("money")));
                    row.put("orderNum", Sums.group(rows(group), line -> line.get("order")).size());
                    rows.add(row);
                }
                rows.sort(Comparator.comparing(row -> row.getBigDecimal("totalMoney").negate()));
            } else if ("receivable".equals(type)) {
                for (JSONObject order : orders) {
                    JSONObject row = debt(order);
                    row.put("orderDate", format(row.get("orderDate"), "yyyy-MM-dd"));
                    rows.add(row);
                }
                rows.removeIf(row -> row.getBigDecimal("unpaid").signum() == 0);
            } else if ("fee".equals(type)) {
                rows = feesBy(fees);
            } else if (type != null && type.endsWith("Promotion")) {
                lines.removeIf(line -> line.get(type) == null);
                for (JSONObject group : Sums.group(lines, line -> line.get(type) + "/" + line.get("goods"), "qty", "money")) {
                    JSONObject row = rows(group).get(0);
                    JSONObject promotion = Store.find("timePromotion".equals(type) ? "bas_time_promotion" : "bas_package_promotion",
                            row.getString(type));
                    row.put("promotionName", promotion == null ? null : promotion.get("name"));
                    row.put("beginDate", promotion == null ? null : Sums.time(promotion.get("beginDate")));
                    row.put("endDate", promotion == null ? null : Sums.time(promotion.get("endDate")));
                    row.put("saleQty", group.get("qty"));
                    row.put("saleMoney", group.get("money"));
                    rows.add(row);
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("lists", page(listed(rows, r), r));
            return answer;
        }
        JSONObject vo = new JSONObject(true);
        JSONObject customer = customerId == null ? null : Store.find("/app/customer", customerId);
        List<JSONObject> returns = new ArrayList<>(orders);
        returns.removeIf(order -> !Store.isTrue(order.get("isReturn")));
        List<JSONObject> sales = new ArrayList<>(orders);
        sales.removeIf(order -> !"sale".equals(Reports.kindOf(order)));
        vo.put("customerId", customerId);
        vo.put("name", customer == null ? null : customer.get("name"));
        vo.put("orderNum", sales.size());
        vo.put("orderTotalNum", orders.size());
        vo.put("orderCustomerNum", Sums.group(orders, order -> order.get("customer")).size());
        vo.put("totalMoney", Sums.sum(sales, "receivableMoney"));
        vo.put("billingOrderMoney", vo.get("totalMoney"));
        vo.put("saleOrderMoney", vo.get("totalMoney"));
        vo.put("saleReturnMoney", Sums.sum(returns, "receivableMoney").abs());
        vo.put("returnOrderNum", returns.size());
        vo.put("returnOrderMoney", vo.get("saleReturnMoney"));
        vo.put("goodsReturnRate", rate(vo.getBigDecimal("saleReturnMoney"), vo.getBigDecimal("totalMoney")));
        vo.put("discountMoney", Sums.sum(orders, "discountMoney"));
        List<JSONObject> allowances = new ArrayList<>(orders);
        allowances.removeIf(order -> !"allowancesOrder".equals(order.getString("type")));
        vo.put("saleAllowancesMoney", Sums.sum(allowances, "receivableMoney").abs());
        List<JSONObject> gifts = new ArrayList<>(lines);
        gifts.removeIf(line -> !Store.isTrue(line.get("isGift")));
        List<JSONObject> sold = new ArrayList<>(lines);
        sold.removeAll(gifts);
        sold.removeIf(line -> Store.isTrue(line.get("isReturn")));
        vo.put("saleCostMoney", Sums.sum(sold, "cost"));
        vo.put("giftCostMoney", Sums.sum(gifts, "cost"));
        for (String status : new String[] {"shipped", "signed"}) {
            List<JSONObject> of = new ArrayList<>(sales);
            of.removeIf(order -> !status.equals(order.getString("status")) && !("signed".equals(status) && "finished".equals(order.getString("status"))));
            vo.put("shipped".equals(status) ? "shippedOrderMoney" : "signedOrderMoney", Sums.sum(of, "receivableMoney"));
        }
        vo.put("finishedOrderMoney", vo.get("signedOrderMoney"));
        BigDecimal max = BigDecimal.ZERO;
        long last = -1;
        for (JSONObject order : sales) {
            max = max.max(num(order, "receivableMoney"));
            if (Sums.time(order.get("orderDate")) > last) {
                last = Sums.time(order.get("orderDate"));
                vo.put("lastTradeDate", last);
                vo.put("lastTradeMoney", num(order, "receivableMoney"));
            }
        }
        vo.put("maxTotalMoney", max);
        vo.put("perOrderMoney", sales.isEmpty() ? BigDecimal.ZERO
                : vo.getBigDecimal("totalMoney").divide(BigDecimal.valueOf(sales.size()), 2, RoundingMode.HALF_UP));
        long from = Sums.time(r.filter("startDate"));
        long to = Sums.time(r.filter("endDate"));
        long days = from >= 0 ? ((to >= 0 ? to : System.currentTimeMillis()) - from) / DAY + 1 : 0;
        vo.put("days", days);
        vo.put("perOrderDays", sales.isEmpty() ? BigDecimal.ZERO : BigDecimal.valueOf(days).divide(BigDecimal.valueOf(sales.size()), 2, RoundingMode.HALF_UP));
        List<JSONObject> visits = new ArrayList<>();
        for (JSONObject visit : Store.rows("/app/customer_visit", r)) {
            for (JSONObject line : Store.lines("/app/customer_visit", visit.getString("id"), "customer_visit_dtl")) {
                Object date = first(line, "visitDate") != null ? line.get("visitDate") : visit.get("visitDate");
                // The app names a visit line's customer customerId.
                if ((customerId == null || customerId.equals(String.valueOf(first(line, "customerId", "customer")))) && inRange(date, r)) {
                    visits.add(new JSONObject(Map.of("date", date)));
                }
            }
        }
        vo.put("visitCustomerNum", visits.size());
        vo.put("visitRate", rate(BigDecimal.valueOf(Sums.group(visits, visit -> format(visit.get("date"), "yyyy-MM-dd")).size()),
                BigDecimal.valueOf(days)));
        vo.put("dealRate", rate(BigDecimal.valueOf(Math.min(sales.size(), visits.size())), BigDecimal.valueOf(visits.size())));
        List<JSONObject> goods = Store.rows("/app/goods", r);
        vo.put("goodsDealNum", Sums.group(sold, line -> line.get("goods")).size());
        vo.put("totalGoodsNum", goods.size());
        vo.put("goodsCoverage", rate(vo.getBigDecimal("goodsDealNum"), BigDecimal.valueOf(goods.size())));
        vo.put("fillRate", fillRate(sales));
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject group : Sums.group(sold, line -> line.get("goods"), "money", "qty")) {
            JSONObject row = rows(group).get(0);
            BigDecimal[] units = group.getBigDecimal("qty").divideAndRemainder(num(row, "luQty").signum() == 0 ? BigDecimal.ONE : num(row, "luQty"));
            row.put("money", group.get("money"));
            row.put("luQty", units[0]);
            row.put("qty", units[1]);
            row.put("name", row.get("goodsName"));
            ranked.add(row);
        }
        ranked.sort(Comparator.comparing(row -> row.getBigDecimal("money").negate()));
        vo.put("goodsLists", ranked);
        if ("behavior".equals(sub)) {
            return vo;
        }
        List<JSONObject> debts = new ArrayList<>();
        for (JSONObject order : orders(r)) {
            if (customerId == null || customerId.equals(order.getString("customer"))) {
                debts.add(debt(order));
            }
        }
        vo.put("overdueMoney", Sums.sum(debts, "overdueMoney"));
        List<JSONObject> preReceipts = Store.rows("/app/pre_receipt", r);
        preReceipts.removeIf(pre -> customerId != null && !customerId.equals(first(pre, "customer", "customerId")));
        vo.put("preBalance", Sums.sum(preReceipts, "balance"));
        vo.put("creditLimitMoney", customer == null ? null : num(customer, "creditLimit"));
        vo.put("creditDays", customer == null ? null : num(customer, "creditDays"));
        List<JSONObject> approved = new ArrayList<>(fees);
        approved.removeIf(fee -> !"approved".equals(fee.getString("status")));
        List<JSONObject> paid = new ArrayList<>(fees);
        paid.removeIf(fee -> !"paid".equals(fee.getString("status")));
        List<JSONObject> open = new ArrayList<>(fees);
        open.removeIf(fee -> !"created".equals(fee.getString("status")));
        vo.put("approvedFeeMoney", Sums.sum(approved, "money"));
        vo.put("paidFeeMoney", Sums.sum(paid, "money"));
        vo.put("unFinishedFeeMoney", Sums.sum(open, "money"));
        vo.put("approvedFeeDetail", feesBy(approved));
        vo.put("paidFeeDetail", feesBy(paid));
        // 厂方返利实收: the factory fees (factory_fee) of the range received for the customer
        List<JSONObject> rebates = bills(r, "factory_fee", "customer", "operator");
        rebates.removeIf(fee -> customerId != null && !customerId.equals(fee.getString("customer")));
        vo.put("factoryMoney", Sums.sum(rebates, "money"));
        return vo;
    }

    /**
     * 整单满足率: the share (per cent) of the sale orders shipped whole: shipped, signed or
     * finished, each line's shipQty (where it has one) not below its saleQty.
     */
    static BigDecimal fillRate(List<JSONObject> sales) {
        int filled = 0;
        for (JSONObject order : sales) {
            boolean whole = Arrays.asList("shipped", "signed", "finished").contains(order.getString("status"));
            for (JSONObject line : Store.lines("/app/order", order.getString("id"))) {
                whole &= line.get("shipQty") == null || num(line, "shipQty").compareTo(num(line, "saleQty")) >= 0;
            }
            filled += whole ? 1 : 0;
        }
        return rate(BigDecimal.valueOf(filled), BigDecimal.valueOf(sales.size()));
    }

    /** The fees by category: name, feeMoney. */
    private static List<JSONObject> feesBy(List<JSONObject> fees) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject group : Sums.group(fees, fee -> first(fee, "categoryName", "innerCategoryName"), "money")) {
            JSONObject row = new JSONObject(true);
            row.put("name", group.get("key"));
            row.put("feeMoney", group.get("money"));
            rows.add(row);
        }
        return rows;
    }

    // ---- category analysis (goods, brand, category or salesman picked) ----

    static Object category(Request r, String sub) {
        if (!Arrays.asList("cover", "grow_up").contains(sub)) {
            return null;
        }
        Predicate<JSONObject> picked = row -> (r.filter("goodsId") == null || r.filter("goodsId").equals(row.get("goods")))
                && (r.filter("salemanId") == null || r.filter("salemanId").equals(row.get("operator")))
                && (r.filter("brandNames") == null || Arrays.asList(r.filter("brandNames").split(",")).contains(row.get("brandName")))
                && (r.filter("goodsCategoryName") == null || r.filter("goodsCategoryName").equals(row.get("categoryName"))
                        || r.filter("goodsCategoryName").equals(row.get("categoryCode")));
        List<JSONObject> lines = lines(orders(r));
        lines.removeIf(picked.negate());
        lines.removeIf(line -> !inRange(line.get("orderDate"), r) || Store.isTrue(line.get("isReturn")));
        if ("grow_up".equals(sub)) {
            JSONArray rows = new JSONArray();
            lines.sort(Comparator.comparingLong(line -> Sums.time(line.get("orderDate"))));
            for (JSONObject group : Sums.group(lines, line -> format(line.get("orderDate"), "yyyy-MM"), "totalLuQty", "money")) {
                JSONObject row = new JSONObject(true);
                row.put("period", group.get("key"));
                row.put("curDate", Sums.time(group.get("key")));
                row.put("totalLuQty", group.get("totalLuQty"));
                row.put("receivableMoney", group.get("money"));
                rows.add(row);
            }
            return rows;
        }
        List<JSONObject> allowances = new ArrayList<>(lines);
        allowances.removeIf(line -> !Store.isTrue(line.get("isAllowance")));
        lines.removeAll(allowances);
        List<JSONObject> gifts = new ArrayList<>(lines);
        gifts.removeIf(line -> !Store.isTrue(line.get("isGift")));
        lines.removeAll(gifts);
        BigDecimal all = Sums.sum(lines, "money");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject group : Sums.group(lines, line -> line.get("customer"), "money")) {
            JSONObject customer = Store.find("/app/customer", group.getString("key"));
            JSONObject row = new JSONObject(true);
            row.put("customerId", group.get("key"));
            row.put("name", customer == null ? null : customer.get("name"));
            row.put("code", customer == null ? null : customer.get("code"));
            row.put("categoryName", customer == null ? null : customer.get("categoryName"));
            row.put("shipSummary", group.get("money"));
            row.put("shipSummaryRate", rate(group.getBigDecimal("money"), all));
            rows.add(row);
        }
        List<JSONObject> enabled = Store.rows("/app/customer", r);
        enabled.removeIf(customer -> "disabled".equals(customer.getString("status")));
        JSONObject count = new JSONObject(true);
        count.put("customerAchieveNums", rows.size());
        count.put("enabledCustomerNums", enabled.size());
        count.put("customerCoverRate", rate(BigDecimal.valueOf(rows.size()), BigDecimal.valueOf(enabled.size())));
        JSONObject answer = new JSONObject(true);
        answer.put("rsCoverAnalyse", page(listed(rows, r), r));
        answer.put("cCoverAnalyse", count);
        return answer;
    }

    // ---- rows ----

    /** The orders the user sees that count: not rejected or cancelled, of the request's customerId/salemanId. */
    private static List<JSONObject> orders(Request r) {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : Store.rows("/app/order", r)) {
            if (!"rejected".equals(order.getString("status")) && !Store.isTrue(order.get("isCancelled"))
                    && person(order, r, "customer", "operator")) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** The lines of the orders, each with its goods (goodsRow), order, customer, date, money, base qty, lu qty and cost. */
    private static List<JSONObject> lines(List<JSONObject> orders) {
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject order : orders) {
            for (JSONObject line : Store.lines("/app/order", order.getString("id"))) {
                JSONObject row = goodsRow(line);
                // the app's qty counts the line's unit (a box, or the goods' unit), as the stock changes read it
                BigDecimal qty = Actions.base(line, "qty", "unit");
                BigDecimal cost = line.get("costPrice") != null ? num(line, "costPrice") : num(row, "costPrice");
                row.put("order", order.get("id"));
                row.put("customer", order.get("customer"));
                row.put("operator", first(order, "operator", "operatorId"));
                row.put("orderDate", order.get("orderDate"));
                row.put("isReturn", Store.isTrue(order.get("isReturn")));
                row.put("isAllowance", Store.isTrue(order.get("isAllowances")) || "allowancesOrder".equals(order.getString("type")));
                row.put("isGift", Store.isTrue(line.get("isGift")));
                row.put("qty", qty);
                row.put("totalLuQty", lu(qty, row));
                row.put("money", num(line, "money"));
                row.put("cost", cost.multiply(qty));
                row.put("timePromotion", line.get("timePromotion"));
                row.put("packagePromotion", line.get("packagePromotion"));
                lines.add(row);
            }
        }
        return lines;
    }

    /** A row naming the goods of the line (or stock row): goods, goodsName, code, units, brand, category, cost. */
    private static JSONObject goodsRow(JSONObject line) {
        Object id = first(line, "goods", "goodsId");
        JSONObject goods = id == null ? null : Store.find("/app/goods", id.toString());
        JSONObject row = new JSONObject(true);
        row.put("goods", id);
        row.put("goodsId", id);
        for (String field : new String[] {"code", "barcode", "spec", "saleMode", "unit", "luUnit", "luQty", "midUnit", "midQty",
                "brandName", "categoryName", "categoryCode", "costPrice", "pinyinAcronym"}) {
            row.put(field, goods == null ? null : goods.get(field));
        }
        row.put("goodsName", goods == null ? line.get("goodsName") : goods.get("name"));
        return row;
    }

    /** The row with its quantities in large units where its goods sells whole large units only (as the app shows those). */
    private static JSONObject bigUnits(JSONObject row, String... fields) {
        for (String field : fields) {
            row.put(field, "entireSales".equals(row.getString("saleMode")) ? lu(num(row, field), row).stripTrailingZeros() : row.get(field));
        }
        return row;
    }

    /** The quantity in the goods' large units. */
    private static BigDecimal lu(BigDecimal qty, JSONObject goods) {
        BigDecimal lu = num(goods, "luQty");
        return lu.signum() == 0 ? qty : qty.divide(lu, 2, RoundingMode.HALF_UP);
    }

    /** The order's profit: its receivable money less the cost of its lines (or its totalCost). */
    private static BigDecimal profit(JSONObject order) {
        if (order.get("totalCost") != null) {
            return num(order, "receivableMoney").subtract(num(order, "totalCost"));
        }
        return num(order, "receivableMoney").subtract(Sums.sum(lines(Arrays.asList(order)), "cost"));
    }

    // ---- helpers ----

    /** Whether the row is of the request's customerId and salemanId in those fields (either absent: any). */
    private static boolean person(JSONObject row, Request r, String customer, String salesman) {
        String customerId = r.param("customerId");
        String salemanId = r.param("salemanId");
        Object buyer = customer == null ? null : first(row, customer, customer + "Id");
        Object seller = salesman == null ? null : first(row, salesman, salesman + "Id");
        return (customer == null || customerId == null || customerId.isEmpty() || customerId.equals(String.valueOf(buyer)))
                && (salesman == null || salemanId == null || salemanId.isEmpty() || salemanId.equals(String.valueOf(seller)));
    }

    /** Whether the date lies in the request's range (fieldFilters startDate/endDate, or month_date); no range: any. */
    private static boolean inRange(Object date, Request r) {
        Object start = r.filter("startDate") != null ? r.filter("startDate") : r.filter("month_date");
        Object end = r.filter("endDate");
        if (Sums.time(start) < 0 && Sums.time(end) < 0) {
            return true;
        }
        return Sums.between(date, Sums.time(start) < 0 ? null : Sums.time(start), Sums.time(end) < 0 ? null : Sums.time(end));
    }

    /** The rows grouped by the period of their "date" (pattern yyyy-M or yyyy-MM-dd), newest first, with the sums. */
    private static List<JSONObject> byPeriod(List<JSONObject> rows, String pattern, String... sums) {
        List<JSONObject> dated = new ArrayList<>(rows);
        dated.removeIf(row -> Sums.time(row.get("date")) < 0);
        dated.sort(Comparator.comparingLong(row -> -Sums.time(row.get("date"))));
        return Sums.group(dated, row -> format(row.get("date"), pattern), sums);
    }

    /** The group's sums (no key, count or rows). */
    private static JSONObject sums(JSONObject group, String... sums) {
        JSONObject row = new JSONObject(true);
        for (String sum : sums) {
            row.put(sum, group.get(sum));
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> rows(JSONObject group) {
        return (List<JSONObject>) group.get("rows");
    }

    /** A count row: the name of the row count, then pairs of a total's name and the field it sums. */
    private static JSONObject count(List<?> rows, String countName, String... pairs) {
        JSONObject count = new JSONObject(true);
        count.put(countName, rows.size());
        for (int i = 0; i < pairs.length; i += 2) {
            count.put(pairs[i], Sums.sum(javaList(rows), pairs[i + 1]));
        }
        return count;
    }

    private static List<JSONObject> javaList(List<?> rows) {
        List<JSONObject> list = new ArrayList<>();
        for (Object row : rows) {
            list.add((JSONObject) row);
        }
        return list;
    }

    /** The rows that pass the request's fieldFilters (keyword likes ...), in its fieldOrders; every page. */
    private static JSONArray listed(List<JSONObject> rows, Request r) {
        Map<String, String> query = new HashMap<>(r.query);
        query.remove("page");
        return Store.list(rows, query);
    }

    /** Page {@code page} (from 0) of {@code rows} rows, as BaseDao asks; all without paging. */
    private static JSONArray page(JSONArray rows, Request r) {
        if (r.param("page") == null || r.param("rows") == null) {
            return rows;
        }
        int size = Integer.parseInt(r.param("rows"));
        int from = Math.min(rows.size(), Integer.parseInt(r.param("page")) * size);
        return new JSONArray(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
    }

    private static Object first(JSONObject row, String... fields) {
        for (String field : fields) {
            Object value = Store.value(row, field);
            if (value != null && !value.toString().isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static BigDecimal num(JSONObject row, String field) {
        return Store.number(Store.value(row, field));
    }

    /** part / whole in per cent, two decimals; 0 of nothing. */
    private static BigDecimal rate(BigDecimal part, BigDecimal whole) {
        return whole.signum() == 0 ? BigDecimal.ZERO : part.multiply(HUNDRED).divide(whole, 2, RoundingMode.HALF_UP);
    }

    private static String format(Object date, String pattern) {
        long time = Sums.time(date);
        return time < 0 ? null : new SimpleDateFormat(pattern).format(new Date(time));
    }
}
