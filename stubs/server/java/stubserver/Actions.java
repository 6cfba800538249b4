// Part of the server stand-in (see StubServer): action paths and answers computed from the store.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What the server does on the app's action paths (approve, confirm, deliver, sign ... change the
 * entity they act on), the answers it computes from its store (sign-in checks, balances, stock,
 * the orders that can be received, a customer's earlier prices of a goods, images, what waits for
 * approval, a salesman's truck-sale debt, a stock-taking's lines with their goods' units), what it
 * fills in on the bills and users the app stores, what a bill the sync pushes does besides being
 * stored, and the quantities of the rows the sync pulls in the unit the app reads.
 */
final class Actions {

    /** The status an action word gives the entity it acts on. */
    private static final Map<String, String> STATUS = Map.of("approve", "approved", "confirm", "finished",
            "deliver", "shipped", "sign", "signed", "begin", "beginned", "end", "ended");

    /** The code prefix of each kind of bill (as the app's own codes: XS20240601001). */
    private static final Map<String, String> CODES = Map.ofEntries(Map.entry("/app/order", "XS"),
            Map.entry("/app/receipt", "SK"), Map.entry("/app/pre_receipt", "YS"), Map.entry("/app/purchase", "CG"),
            Map.entry("/app/move", "YK"), Map.entry("/app/check_stock", "PD"), Map.entry("/app/borrowing", "JH"),
            Map.entry("/app/fee", "FY"), Map.entry("/app/fee/inner_fee", "NF"), Map.entry("/app/inner_pre_receipt", "NJ"),
            Map.entry("/app/owe_order_receive", "QD"), Map.entry("/app/vehicle_scheduling", "DD"),
            Map.entry("/app/delivery_accounts", "PS"), Map.entry("/app/order_placing", "DH"));

    /** Where the uploaded files are served. */
    static final String UPLOADS = "/upload/";

    /** Uploaded files by their served path. */
    private static final Map<String, byte[]> files = new HashMap<>();

    private Actions() {
    }

    /** The answer of an action path or a computed path, or null where the path is none of these. */
    static Object answer(Request r) {
        if (r.path.startsWith(UPLOADS)) {
            byte[] file = files.get(r.path);
            if (file == null) {
                return Answer.raw(404, "text/plain", "");
            }
            // Served as what its bytes are (a signature is a PNG, a photo a JPEG).
            String type = null;
            try {
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
            } catch (IOException e) {
                // A byte array reads without fail.
            }
            return Answer.raw(200, type != null ? type : "application/octet-stream", file);
        }
        String[] p = r.path.split("/");
        if (p.length < 3 || !"app".equals(p[1])) {
            return null;
        }
        switch (r.method) {
        case "GET":
            return get(r, p);
        case "PUT":
            return put(r, p);
        case "POST":
            return post(r, p);
        default:
            return null;
        }
    }

    private static Object get(Request r, String[] p) {
        String path = r.path;
        String last = p[p.length - 1];
        if (path.matches("/app/mapLocation/[^/]+/checkSign")) {
            return checkSign(r, p[3]);
        }
        if (path.startsWith("/app/pre_receipt/count_balance/")) {
            return balance(r, last);
        }
        if (path.equals("/app/goods_stock")) {
            return stock(r);
        }
        if (path.equals("/app/goods_stock/available_period")) {
            return periods(r);
        }
        if (path.equals("/app/goods_stock/goods_stock_available_period")) {
            return Store.list(Store.rows("biz_goods_stock_available_period", r), r.query);
        }
        if (path.equals("/app/borrowing/borrow_in_dtl")) {
            // The id of table b names the borrowing, not the line.
            JSONObject byBorrowing = aliased(r, "b", "id");
            return Store.list(borrowedIn(r, byBorrowing == null ? null : byBorrowing.getString("value")),
                    without(r, byBorrowing));
        }
        if (path.startsWith("/app/image/biz/")) {
            return images(r, last);
        }
        if (path.matches("/app/order/[^/]+/canTruckSale(Delete|Update)")) {
            return canChange(Store.find("/app/order", p[3]), last.endsWith("Delete"));
        }
        if (path.equals("/app/order") && Store.isTrue(r.param("isForVehicleScheduling"))) {
            return Store.list(toSchedule(r), r.query);
        }
        if (path.equals("/app/order/receivable_money") || path.equals("/app/order/owe_order_receivable")) {
            return Store.list(receivable(r, last.startsWith("owe")), r.query);
        }
        if (path.equals("/app/order/goods_history_price") || path.equals("/app/order/goods_min_history_price")) {
            return historyPrices(r, last.startsWith("goods_min"));
        }
        if (path.equals("/app/order/count_receivable_money")) {
            JSONObject count = new JSONObject();
            count.put("debtMoney", Sums.sum(Store.list(receivable(r, false), filtersOnly(r)).toJavaList(JSONObject.class),
                    "debtMoney"));
            return count;
        }
        if (path.equals("/app/customer_visit")) {
            return Store.list(visits(r), r.query);
        }
        if (path.equals("/app/customer/customer_visit")) {
            return Store.list(plannedToday(r), r.query);
        }
        if (path.equals("/app/goods/purchase") || path.equals("/app/goods/require")
                || path.equals("/app/goods/deliveryGoodsOrder")) {
            return Store.list(goods(r, last), r.query);
        }
        if (path.startsWith("/app/goods/available_qty/")) {
            String warehouse = warehouse(r.param("warehouse"), r);
            JSONObject qty = new JSONObject();
            qty.put("stockQty", qty(last, warehouse, r));
            qty.put("availableQty", available(last, warehouse, r.param("curOrderId"), r));
            return qty;
        }
        if (path.equals("/app/vehicle_scheduling/driver_list")) {
            Set<String> drivers = new LinkedHashSet<>();
            for (String name : new String[] {"/app/vehicle_scheduling/ship_vehicle_list", "/app/vehicle_scheduling"}) {
                for (JSONObject row : Store.rows(name, r)) {
                    if (row.getString("driver") != null && !row.getString("driver").isEmpty()) {
                        drivers.add(row.getString("driver"));
                    }
                }
            }
            return new JSONArray(new ArrayList<>(drivers));
        }
        if (path.matches("/app/vehicle_scheduling/[^/]+/order_dtl")) {
            JSONObject schedule = Store.find("/app/vehicle_scheduling", p[3]);
            List<JSONObject> orders = new ArrayList<>();
            for (Object id : schedule == null || schedule.getJSONArray("orderIds") == null ? new JSONArray()
                    : schedule.getJSONArray("orderIds")) {
                JSONObject order = Store.find("/app/order", id.toString());
                if (order != null) {
                    orders.add(order);
                }
            }
            return schedule == null || schedule.getJSONArray("orderIds") == null ? null : Store.list(orders, r.query);
        }
        if (path.matches("/app/check_stock/[^/]+/check_stock_dtl")) {
            return Store.list(checkStockLines(p[3]), r.query);
        }
        if (path.equals("/app/hand_over_accounts")) {
            return Store.list(handOvers(r), r.query);
        }
        if (path.equals("/app/unapproved_items")) {
            return Store.list(unapproved(r), r.query);
        }
        if (path.matches("/app/enterprise_user/[^/]+")) {
            JSONObject user = Store.find("/app/enterprise_user", last);
            if (user != null && Store.visible(user, r) && !Store.isTrue(user.get("isDeleted"))) {
                JSONObject view = Store.view(user);
                view.put("debtMoney", truckSaleDebt(last, r));
                return view;
            }
        }
        if (path.startsWith("/app/app/version/")) {
            return version(last);
        }
        return null;
    }

    private static Object put(Request r, String[] p) {
        String path = r.path;
        String last = p[p.length - 1];
        if (path.matches("/app/enterprise_user/[^/]+/status/[^/]+")) {
            // The app sends the user's present status: in office becomes resigned, resigned in office.
            return change(Store.find("/app/enterprise_user", p[3]), "status",
                    "incumbency".equals(last) ? "resigned" : "incumbency");
        }
        if (path.matches("/app/enterprise_user/[^/]+/reinvite")) {
            return change(Store.find("/app/enterprise_user", p[3]), "inviteDate", System.currentTimeMillis());
        }
        if (path.startsWith("/app/enterprise_user/getui_client_id/")) {
            return change(r.user, "getuiClientId", last);
        }
        if (path.matches("/app/fee/[^/]+/status/[^/]+")) {
            return feeStatus(Store.find("/app/fee", p[3]), last, r);
        }
        if (path.matches("/app/announce_message/[^/]+/read")) {
            return change(Store.find("/app/announce_message", p[3]), "isRead", true);
        }
        if (path.matches("/app/unapproved_items/[^/]+")) {
            return approval(r, last, r.param("type"), r.param("actionName"));
        }
        if (path.startsWith("/app/goods_stock/correctStock/")) {
            return correctStock(r, last);
        }
        String verb = p[p.length - 2];
        if (p.length > 4 && (STATUS.containsKey(verb) || "roll_back".equals(verb) || verb.startsWith("cancel"))) {
            String collection = String.join("/", Arrays.copyOfRange(p, 0, p.length - 2));
            JSONObject entity = Store.find(collection, last);
            if (entity == null || Store.isTrue(entity.get("isDeleted"))) {
                return new Answer(101, "单据不存在或已被修改");
            }
            return act(collection, verb, entity, r);
        }
        return null;
    }

    private static Object post(Request r, String[] p) {
        String path = r.path;
        String last = p[p.length - 1];
        if (path.matches("/app/order/update_ship_order/[^/]+")) {
            JSONObject order = Store.find("/app/order", last);
            Object answer = updateLines(order, r);
            if (order != null) {
                sumOrder(order);
                Store.touch(order);
            }
            return answer;
        }
        if (path.matches("/app/order/update_approve_order/[^/]+")) {
            JSONObject order = Store.find("/app/order", last);
            if (order == null) {
                return new Answer(101, "单据不存在或已被修改");
            }
            JSONObject header = json(r, "orderJson");
            if (header != null) {
                header.remove("status");
                order.putAll(header);
            }
            Object answer = updateLines(order, r);
            sumOrder(order);
            Store.touch(order);
            return answer;
        }
        if (path.equals("/app/receipt/boss")) {
            return bossReceipt(r);
        }
        if (path.equals("/app/delivery_accounts/save") || path.matches("/app/delivery_accounts/confirm/[^/]+")) {
            JSONObject accounts = json(r, "deliveryAccountsJson");
            accounts = accounts == null ? new JSONObject() : accounts;
            JSONObject old = path.endsWith("/save") ? null : Store.find("/app/delivery_accounts", last);
            if (old != null) {
                old.putAll(accounts);
                accounts = old;
            }
            accounts.put("status", Store.isTrue(r.param("isConfirm")) ? "finished" : "created");
            accounts.put("innerFeeIds", r.param("innerFeeids"));
            accounts.put("innerPreReceiptIds", r.param("innerPreReceiptIds"));
            fill("/app/delivery_accounts", accounts, r);
            return Store.insert("/app/delivery_accounts", accounts, r);
        }
        if (path.matches("/app/hand_over_accounts/(save|confirm)/[^/]+")) {
            return handOver(r, p[3], last);
        }
        return null;
    }

    /** Sets the field of the entity (a missing entity answers that it was changed meanwhile). */
    private static Object change(JSONObject entity, String field, Object value) {
        if (entity == null) {
            return new Answer(101, "数据不存在或已被修改");
        }
        entity.put(field, value);
        Store.touch(entity);
        return "";
    }

    /** An action word on a bill: its new status, and what the action does besides. */
    private static Object act(String collection, String verb, JSONObject e, Request r) {
        long now = System.currentTimeMillis();
        if ("roll_back".equals(verb)) {
            e.put("status", r.param("status") != null ? r.param("status") : "created");
        } else if (verb.startsWith("cancel")) {
            // Cancelling a delivery or a hand-over account undoes it.
            e.put("isDeleted", 1);
        } else {
            e.put("status", STATUS.get(verb));
        }
        switch (collection + " " + verb) {
        case "/app/order deliver":
            // The shipper is the run's 配送员 (given when the order was put on a run) or what the app sent.
            e.put("shipDate", now);
            shipOut(e, r);
            break;
        case "/app/order sign":
            e.put("consignDate", now);
            e.putIfAbsent("consignee", userId(r));
            e.putIfAbsent("consigneeName", userName(r));
            break;
        case "/app/check_stock approve":
            // A stock-taking ends finished; the counted quantities become the stock.
            e.put("status", "finished");
            for (JSONObject line : lines("/app/check_stock", e, "check_stock_dtl")) {
                String goods = goodsOf(line);
                BigDecimal counted = base(Store.find("/app/goods", goods), line.get("actualLuQty"), line.get("actualMidQty"),
                        line.get("actualQty"));
                stock(goods, e.get("warehouse"), counted.subtract(qty(goods, warehouse(e.get("warehouse"), r), r)), r);
            }
            break;
        case "/app/purchase confirm":
            e.put("inDate", now);
            boolean returns = "returnsPurchase".equals(e.getString("type")) || Store.isTrue(e.get("isReturn"));
            for (JSONObject line : lines("/app/purchase", e, "purchase_dtl")) {
                BigDecimal qty = purchased(line);
                stock(goodsOf(line), e.get("warehouse"), returns ? qty.negate() : qty, r);
            }
            break;
        case "/app/move confirm":
            for (JSONObject line : lines("/app/move", e, "move_dtl")) {
                BigDecimal qty = base(line, "qty", "unit");
                stock(goodsOf(line), e.get("warehouseOut"), qty.negate(), r);
                stock(goodsOf(line), e.get("warehouseIn"), qty, r);
            }
            break;
        case "/app/borrowing confirm":
            e.put("confirmDate", now);
            e.put("confirmorName", userName(r));
            break;
        case "/app/fee confirm":
            // Paid in cash the applicant receives the money; any other way the fee is paid.
            return feeStatus(e, "cash".equals(e.getString("payMode")) ? "received" : "paid", r);
        case "/app/fee/inner_fee approve":
            e.put("approveDate", now);
            e.put("approver", userId(r));
            e.put("approverName", userName(r));
            break;
        case "/app/owe_order_receive approve":
        case "/app/owe_order_receive confirm":
            for (JSONObject line : Store.lines("/app/owe_order_receive", e.getString("id"))) {
                line.put("status", "approve".equals(verb) ? "received" : "finishedReceipt");
            }
            break;
        case "/app/vehicle_scheduling begin":
            e.put("beginDate", now);
            break;
        case "/app/vehicle_scheduling end":
            e.put("endDate", now);
            break;
        default:
            break;
        }
        Store.touch(e);
        return "";
    }

    /** A fee's new status, with who did it and when. */
    private static Object feeStatus(JSONObject fee, String status, Request r) {
        if (fee == null) {
            return new Answer(101, "单据不存在或已被修改");
        }
        long now = System.currentTimeMillis();
        fee.put("status", status);
        if ("approved".equals(status) || "unapproved".equals(status)) {
            fee.put("approver", userId(r));
            fee.put("approverName", userName(r));
            fee.put("approveDate", now);
        } else if ("received".equals(status)) {
            fee.put("receiver", userId(r));
            fee.put("receiverName", userName(r));
            fee.put("receiveDate", now);
        } else if ("paid".equals(status)) {
            fee.put("payer", userId(r));
            fee.put("payerName", userName(r));
            fee.put("payDate", now);
        }
        Store.touch(fee);
        return "";
    }

    /**
     * The boss's approval of a bill (the path names the bill): approve or reject it, and mark its
     * approval item approved.
     */
    private static Object approval(Request r, String id, String type, String action) {
        boolean approve = "approve".equals(action);
        JSONObject bill;
        String status;
        if ("feeApply".equals(type)) {
            bill = Store.find("/app/fee", id);
            return bill == null ? new Answer(101, "单据不存在或已被修改")
                    : done(r, id, feeStatus(bill, approve ? "approved" : "unapproved", r));
        } else if ("innerFeeApply".equals(type)) {
            bill = Store.find("/app/fee/inner_fee", id);
            status = approve ? "approved" : null;
        } else if ("customerApply".equals(type)) {
            bill = Store.find("/app/customer", id);
            status = approve ? "enabled" : "disabled";
        } else {
            bill = Store.find("/app/order", id);
            status = approve ? "approved" : "rejected";
        }
        if (bill == null) {
            return new Answer(101, "单据不存在或已被修改");
        }
        if (status == null) {
            bill.put("isDeleted", 1);
        } else {
            bill.put("status", status);
        }
        if (!"customerApply".equals(type)) {
            bill.put("approver", userId(r));
            bill.put("approverName", userName(r));
            bill.put("approveDate", System.currentTimeMillis());
            if (!approve && r.param("unapprovedReason") != null) {
                bill.put("unapprovedReason", r.param("unapprovedReason"));
            }
        }
        Store.touch(bill);
        return done(r, id, "");
    }

    /**
     * What waits for the boss's approval: the stored approval items, and an item for each created
     * order, fee or inner fee that none of them names yet (its id the bill's).
     */
    private static List<JSONObject> unapproved(Request r) {
        List<JSONObject> items = new ArrayList<>(Store.rows("/app/unapproved_items", r));
        Set<String> named = new LinkedHashSet<>();
        for (JSONObject item : items) {
            named.add(item.getString("itemId"));
        }
        for (String collection : new String[] {"/app/order", "/app/fee", "/app/fee/inner_fee"}) {
            for (JSONObject bill : Store.rows(collection, r)) {
                if (!"created".equals(bill.getString("status")) || Store.isTrue(bill.get("isCancelled"))
                        || named.contains(bill.getString("id"))) {
                    continue;
                }
                boolean order = "/app/order".equals(collection);
                JSONObject item = new JSONObject(true);
                item.put("id", bill.getString("id"));
                item.put("enterprise", bill.get("enterprise"));
                item.put("itemId", bill.getString("id"));
                item.put("type", !order ? ("/app/fee".equals(collection) ? "feeApply" : "innerFeeApply")
                        : first(bill, "type") != null ? bill.getString("type")
                        : Store.isTrue(bill.get("isReturn")) ? "returnOrder" : "salesOrder");
                item.put("status", "unApproved");
                String applicant = order ? first(bill, "operator", "operatorId") : first(bill, "applicant", "applicantId");
                JSONObject user = applicant == null ? null : Store.find("/app/enterprise_user", applicant);
                item.put("applicant", user != null ? user.getString("name") : first(bill, "operatorName", "applicantName"));
                item.put("customerName", bill.get("customerName"));
                item.put("feeName", order ? "" : first(bill, "categoryName", "innerCategoryName"));
                item.put("money", Store.number(order ? first(bill, "receivableMoney", "totalMoney") : bill.get("money")).abs());
                item.put("applyDate", order ? bill.get("orderDate") : first(bill, "applyDate", "createDate"));
                items.add(item);
            }
        }
        return items;
    }

    /** The salesman's debt: what his truck-sale orders (not cancelled or rejected) still lack of their receivable money. */
    private static BigDecimal truckSaleDebt(String salesman, Request r) {
        BigDecimal debt = BigDecimal.ZERO;
        for (JSONObject order : Store.rows("/app/order", r)) {
            String type = order.getString("type");
            if (salesman.equals(first(order, "operator", "operatorId")) && Store.isTrue(order.get("isTruckSale"))
                    && !Store.isTrue(order.get("isCancelled")) && !"rejected".equals(order.getString("status"))
                    && !"returnOrder".equals(type) && !"allowancesOrder".equals(type) && !"beginSalesOrder".equals(type)
                    && !Store.isTrue(order.get("isReturn"))) {
                debt = debt.add(Store.number(order.get("receivableMoney")).abs().subtract(Store.number(order.get("receiptMoney")).abs())
                        .max(BigDecimal.ZERO));
            }
        }
        return debt;
    }

    /** Marks the approval items of the bill approved (processed). */
    private static Object done(Request r, String billId, Object answer) {
        for (JSONObject item : Store.rows("/app/unapproved_items", r)) {
            if (billId.equals(item.getString("itemId")) || billId.equals(item.getString("id"))) {
                item.put("status", "approved");
                Store.touch(item);
            }
        }
        return answer;
    }

    /** Sets a goods' stock in a warehouse to the corrected quantity (large, middle and base units). */
    private static Object correctStock(Request r, String goodsId) {
        JSONObject goods = Store.find("/app/goods", goodsId);
        if (goods == null) {
            return new Answer(101, "商品不存在");
        }
        BigDecimal qty = base(goods, r.param("correctStockLuQty"), r.param("correctStockMidQty"), r.param("correctStockQty"));
        String warehouse = warehouse(r.param("warehouse"), r);
        stock(goodsId, warehouse, qty.subtract(qty(goodsId, warehouse, r)), r);
        return "";
    }

    /** Updates the order's lines the request names (by id) with the values it sends. */
    private static Object updateLines(JSONObject order, Request r) {
        if (order == null) {
            return new Answer(101, "单据不存在或已被修改");
        }
        JSONArray sent = r.form.containsKey("orderDtlJson") ? JSON.parseArray(r.form.get("orderDtlJson")) : new JSONArray();
        List<JSONObject> lines = Store.lines("/app/order", order.getString("id"));
        for (Object item : sent) {
            JSONObject line = (JSONObject) item;
            JSONObject stored = null;
            for (JSONObject old : lines) {
                if (old.getString("id") != null && old.getString("id").equals(line.getString("id"))) {
                    stored = old;
                }
            }
            line.remove("enterprise");
            if (stored != null) {
                stored.putAll(line);
                Store.touch(stored);
            } else {
                line.put("order", order.getString("id"));
                Store.insert("biz_order_dtl", line, r);
            }
        }
        Store.touch(order);
        return "";
    }

    /**
     * The order's quantity and money summed from its lines, its debt from what was received; the
     * quantity is what each line ships (its ship quantity in its ship unit, else its quantity in
     * its unit), whole-case goods in cases.
     */
    private static void sumOrder(JSONObject order) {
        List<JSONObject> lines = Store.lines("/app/order", order.getString("id"));
        if (lines.isEmpty()) {
            return;
        }
        BigDecimal money = Sums.sum(lines, "money");
        BigDecimal qty = BigDecimal.ZERO;
        for (JSONObject line : lines) {
            boolean ship = line.get("shipQty") != null;
            qty = qty.add(saleUnits(Store.find("/app/goods", goodsOf(line)),
                    base(line, ship ? "shipQty" : "qty", ship ? "shipUnit" : "unit")));
        }
        order.put("totalQty", qty);
        order.put("totalMoney", money);
        order.put("receivableMoney", money.subtract(Store.number(order.get("preferential")))
                .subtract(Store.number(order.get("discountMoney"))));
        order.put("debtMoney", Store.number(order.get("receivableMoney")).subtract(Store.number(order.get("receiptMoney"))));
    }

    /**
     * A receipt the boss takes: stored where the receipts are, with the orders it pays (their
     * received money grows), the pre-receipts it uses and the place it was taken.
     */
    private static Object bossReceipt(Request r) {
        JSONObject receipt = json(r, "receiptJson");
        if (receipt == null) {
            return new Answer(1, "收款单为空");
        }
        receipt.putIfAbsent("id", UUID.randomUUID().toString().replace("-", ""));
        if (receipt.get("customerId") != null) {
            receipt.putIfAbsent("customer", receipt.get("customerId"));
        }
        JSONArray orders = r.form.containsKey("ordersJson") ? JSON.parseArray(r.form.get("ordersJson")) : new JSONArray();
        receipt.put("orders", orders);
        for (Object item : orders) {
            JSONObject paid = (JSONObject) item;
            JSONObject order = Store.find("/app/order", paid.getString("id"));
            if (order != null) {
                BigDecimal money = Store.number(paid.get("current_receipt_money"));
                order.put("receiptMoney", Store.number(order.get("receiptMoney")).add(money));
                order.put("debtMoney", Store.number(order.get("receivableMoney")).subtract(Store.number(order.get("receiptMoney"))));
                Store.touch(order);
                JSONObject link = new JSONObject();
                link.put("order", order.getString("id"));
                link.put("receipt", receipt.getString("id"));
                link.put("currentReceiptMoney", money);
                Store.insert("biz_order_receipt", link, r);
            }
        }
        if (r.form.containsKey("preReceiptsJson")) {
            receipt.put("preReceipts", JSON.parseArray(r.form.get("preReceiptsJson")));
        }
        if (r.form.containsKey("feeJson")) {
            receipt.put("fees", JSON.parseArray(r.form.get("feeJson")));
        }
        fill("/app/receipt", receipt, r);
        String id = Store.insert("/app/receipt", receipt, r);
        JSONObject location = json(r, "mapLocationJson");
        if (location != null) {
            location.put("sourceId", id);
            Store.insert("biz_map_location", location, r);
        }
        return id;
    }

    /**
     * A salesman's hand-over of the money taken up to the end date: saved (finished at once when
     * the boss confirms it) or, for a saved one, confirmed; its money is what the accounts got.
     */
    private static Object handOver(Request r, String verb, String id) {
        JSONObject handOver;
        if ("save".equals(verb)) {
            JSONObject salesman = Store.find("/app/enterprise_user", id);
            handOver = new JSONObject();
            handOver.put("salesman", id);
            handOver.put("salesmanName", salesman == null ? null : salesman.getString("name"));
            handOver.put("status", "created");
        } else {
            handOver = Store.find("/app/hand_over_accounts", id);
            if (handOver == null || Store.isTrue(handOver.get("isDeleted"))) {
                return new Answer(101, "交账单不存在或已被修改");
            }
            handOver.put("status", "finished");
        }
        JSONArray accounts = r.param("accountJson") == null ? new JSONArray() : JSON.parseArray(r.param("accountJson"));
        BigDecimal money = BigDecimal.ZERO;
        for (Object account : accounts) {
            money = money.add(Store.number(((JSONObject) account).get("accounts_money")));
        }
        handOver.put("accounts", accounts);
        handOver.put("lastHandOverMoney", money);
        handOver.put("lastHandOverDate", r.param("endDate") != null ? Long.valueOf(r.param("endDate")) : System.currentTimeMillis());
        handOver.put("innerFeeIds", r.param("innerFeeids"));
        handOver.put("operator", userId(r));
        return Store.insert("/app/hand_over_accounts", handOver, r);
    }

    /**
     * The hand-overs of the list, with the salesman's name. The app sends no salesman with it: the
     * boss's (mgmtApp) list, where he confirms them, is the last hand-over of each salesman who
     * handed over; any other user's (the salesman's, the shipper's) is his own hand-overs, the
     * latest first, as the app takes its first row for his last.
     */
    private static List<JSONObject> handOvers(Request r) {
        boolean own = r.user != null && !"mgmtApp".equals(r.user.getString("appLoginAuthorization"));
        Map<String, JSONObject> last = new LinkedHashMap<>();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject handOver : Store.rows("/app/hand_over_accounts", r)) {
            String salesman = first(handOver, "salesman", "salesmanId");
            if (own) {
                if (userId(r).equals(salesman)) {
                    mine.add(handOver);
                }
                continue;
            }
            JSONObject old = last.get(salesman);
            if (old == null || Sums.time(handOver.get("lastHandOverDate")) >= Sums.time(old.get("lastHandOverDate"))) {
                last.put(salesman, handOver);
            }
        }
        mine.sort((a, b) -> Long.compare(Sums.time(b.get("lastHandOverDate")), Sums.time(a.get("lastHandOverDate"))));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject handOver : own ? mine : last.values()) {
            String salesman = first(handOver, "salesman", "salesmanId");
            JSONObject row = (JSONObject) handOver.clone();
            JSONObject user = salesman == null ? null : Store.find("/app/enterprise_user", salesman);
            row.put("salesman", salesman);
            row.put("salesmanId", salesman);
            row.put("salesmanName", user == null ? row.get("salesmanName") : user.get("name"));
            rows.add(row);
        }
        return rows;
    }

    /** "0", or the id of the latest sign (of the type) at the place or by the user today. */
    private static Object checkSign(Request r, String sourceId) {
        JSONObject latest = null;
        for (JSONObject sign : Store.rows("biz_map_location", r)) {
            if (sourceId.equals(sign.getString("sourceId")) && (r.param("type") == null || r.param("type").equals(sign.getString("type")))
                    && Sums.time(first(sign, "recordDate", "createDate")) >= startOfToday()
                    && (latest == null || Sums.time(first(sign, "recordDate", "createDate")) >= Sums.time(first(latest, "recordDate", "createDate")))) {
                latest = sign;
            }
        }
        // The app reads the answer as a JSON string.
        return latest == null ? "0" : JSON.toJSONString(latest.getString("id"));
    }

    /** What the customer paid in advance less what its receipts took from it. */
    private static Object balance(Request r, String customer) {
        BigDecimal balance = BigDecimal.ZERO;
        for (JSONObject pre : Store.rows("/app/pre_receipt", r)) {
            if (customer.equals(first(pre, "customer", "customerId"))) {
                balance = balance.add(Store.number(pre.get("preReceiptMoney")));
            }
        }
        for (JSONObject receipt : Store.rows("/app/receipt", r)) {
            if (customer.equals(first(receipt, "customer", "customerId"))) {
                balance = balance.subtract(Store.number(receipt.get("preReceiptMoney")));
            }
        }
        return balance;
    }

    /**
     * The stock of each goods (in a warehouse, or in all), or of each goods category, that the
     * search finds, with its value at cost; and the totals of all rows found (large, middle and
     * loose units, money). A goods' stock and available quantity are in the unit the app reads
     * for its sale mode (cases for whole-case goods, else base units), a category's in base units.
     */
    private static Object stock(Request r) {
        String warehouse = r.filter("warehouse") == null ? null : warehouse(r.filter("warehouse"), r);
        Map<String, JSONObject> byGoods = new HashMap<>();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject stock : Store.rows("biz_goods_stock", r)) {
            JSONObject goods = Store.find("/app/goods", goodsOf(stock));
            if (goods == null || warehouse != null && !warehouse.equals(warehouse(stock.get("warehouse"), r))) {
                continue;
            }
            JSONObject row = byGoods.get(goods.getString("id"));
            if (row == null) {
                row = (JSONObject) goods.clone();
                row.put("goodsId", goods.getString("id"));
                row.put("goodsStockId", stock.getString("id"));
                row.put("warehouse", warehouseName(stock.get("warehouse"), r));
                row.put("stockQty", BigDecimal.ZERO);
                byGoods.put(goods.getString("id"), row);
                rows.add(row);
            }
            row.put("stockQty", Store.number(row.get("stockQty")).add(Store.number(stock.get("qty"))));
        }
        for (JSONObject row : rows) {
            row.put("qty", row.get("stockQty"));
            row.put("money", Store.number(row.get("stockQty")).multiply(Store.number(row.get("costPrice"))));
            units(row, row, "stockQty");
            // The stock and what is available in the unit the app reads for the goods' sale mode.
            row.put("stockQty", saleUnits(row, Store.number(row.get("qty"))));
            row.put("availableQty", saleUnits(row, available(row.getString("goodsId"), warehouse, null, r)));
        }
        Map<String, String> all = filtersOnly(r);
        List<JSONObject> found = Store.list(rows, all).toJavaList(JSONObject.class);
        if ("goodsCategory".equals(r.param("dimension"))) {
            BigDecimal money = Sums.sum(found, "money");
            List<JSONObject> categories = new ArrayList<>();
            for (JSONObject group : Sums.group(found, row -> row.getString("categoryCode"), "qty", "money",
                    "luStockQty", "midStockQty", "scatStockQty")) {
                JSONObject goods = (JSONObject) ((List<?>) group.get("rows")).get(0);
                group.remove("rows");
                // A category's stock in base units.
                group.put("stockQty", group.remove("qty"));
                group.put("categoryCode", group.remove("key"));
                group.put("code", group.get("categoryCode"));
                group.put("categoryName", goods.get("categoryName"));
                group.put("name", goods.get("categoryName"));
                group.put("stockRate", money.signum() == 0 ? BigDecimal.ZERO
                        : Store.number(group.get("money")).multiply(BigDecimal.valueOf(100)).divide(money, 2, RoundingMode.HALF_UP));
                categories.add(group);
            }
            found = categories;
        }
        JSONObject totals = new JSONObject();
        totals.put("luStockQty", Sums.sum(found, "luStockQty"));
        totals.put("midStockQty", Sums.sum(found, "midStockQty"));
        totals.put("stockQty", Sums.sum(found, "scatStockQty"));
        totals.put("money", Sums.sum(found, "money"));
        JSONObject answer = new JSONObject();
        Map<String, String> page = new HashMap<>(r.query);
        page.remove("fieldFilters");
        answer.put("goodsStock", Store.list(found, page));
        answer.put("cgoodsStock", totals);
        return answer;
    }

    /** The quantity of the field in large, middle and loose units: luStockQty, midStockQty, scatStockQty. */
    static void units(JSONObject row, JSONObject goods, String field) {
        BigDecimal qty = Store.number(row.get(field));
        BigDecimal lu = Store.number(goods.get("luQty"));
        BigDecimal mid = Store.number(goods.get("midQty"));
        BigDecimal luUnits = lu.signum() > 0 ? qty.divideToIntegralValue(lu) : BigDecimal.ZERO;
        qty = qty.subtract(luUnits.multiply(lu));
        BigDecimal midUnits = mid.signum() > 0 ? qty.divideToIntegralValue(mid) : BigDecimal.ZERO;
        row.put("luStockQty", luUnits);
        row.put("midStockQty", midUnits);
        row.put("scatStockQty", qty.subtract(midUnits.multiply(mid)));
    }

    /**
     * The stock's batches (biz_goods_stock_available_period) with their goods: each batch's expiry
     * from its production date and the goods' shelf life (days), and the days left until then
     * (availablePeriodDate, negative once expired); with availablePeriodDate asked, only the
     * batches with at most that many days left.
     */
    private static Object periods(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        String within = r.param("availablePeriodDate");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (JSONObject batch : Store.rows("biz_goods_stock_available_period", r)) {
            JSONObject goods = Store.find("/app/goods", goodsOf(batch));
            if (goods == null) {
                continue;
            }
            JSONObject row = (JSONObject) goods.clone();
            row.putAll(batch);
            row.put("goodsStockId", batch.getString("id"));
            row.put("goodsId", goods.getString("id"));
            row.put("warehouse", warehouseName(batch.get("warehouse"), r));
            row.put("goodsSaleMode", goods.get("saleMode"));
            row.put("stockUnit", goods.get("unit"));
            row.put("midStockUnit", goods.get("midUnit"));
            row.put("luStockUnit", goods.get("luUnit"));
            row.put("goodsMidQty", goods.get("midQty"));
            row.put("goodsLuQty", goods.get("luQty"));
            row.put("price", goods.get("costPrice"));
            row.put("money", Store.number(batch.get("qty")).multiply(Store.number(goods.get("costPrice"))));
            long produced = Sums.time(batch.get("productionDate"));
            if (produced >= 0 && goods.get("availablePeriod") != null) {
                Calendar expiry = Calendar.getInstance();
                expiry.setTimeInMillis(produced);
                expiry.add(Calendar.DAY_OF_MONTH, Store.number(goods.get("availablePeriod")).intValue());
                long left = Math.floorDiv(expiry.getTimeInMillis() - startOfToday(), 24L * 3600 * 1000);
                row.put("expiryDate", day.format(expiry.getTime()));
                row.put("availablePeriodDate", String.valueOf(left));
                if (within != null && within.matches("-?\\d+") && left > Long.parseLong(within)) {
                    continue;
                }
            }
            rows.add(row);
        }
        return Store.list(rows, r.query);
    }

    /** The lines of the goods borrowed in that are not all returned yet, with their borrowing's contact and date. */
    private static List<JSONObject> borrowedIn(Request r, String borrowingId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject borrowing : Store.rows("/app/borrowing", r)) {
            if (borrowingId != null && !borrowingId.equals(borrowing.getString("id"))) {
                continue;
            }
            for (JSONObject line : lines("/app/borrowing", borrowing, "dtl")) {
                BigDecimal left = Store.number(line.get("inQty")).subtract(Store.number(line.get("returnQty")));
                if (left.signum() > 0) {
                    JSONObject row = (JSONObject) line.clone();
                    row.put("borrowInOut", borrowing.getString("id"));
                    row.put("contact", first(borrowing, "contact", "contactId"));
                    row.put("inDate", borrowing.get("inDate"));
                    // What is left to return, in the unit borrowed.
                    row.put("otherQty", left);
                    row.put("qty", left);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The images pushed for the entity, their files' addresses on this server. */
    private static Object images(Request r, String bizId) {
        JSONArray images = new JSONArray();
        for (JSONObject image : Store.rows("bas_image", r)) {
            if (bizId.equals(image.getString("bizId"))) {
                JSONObject view = (JSONObject) image.clone();
                for (String url : new String[] {"sourceUrl", "largeUrl", "mediumUrl", "thumbnailUrl"}) {
                    String value = view.getString(url);
                    if (value != null && value.startsWith("/")) {
                        view.put(url, "https://api.example:443" + value);
                    }
                }
                images.add(view);
            }
        }
        return images;
    }

    /**
     * Keeps the files a sync uploads (their part's file name) and points each pushed value that
     * names such a file (the device's path of it) to the file on this server.
     */
    static void upload(Map<String, byte[]> uploaded, JSONObject pushed) {
        Map<String, String> served = new HashMap<>();
        for (Map.Entry<String, byte[]> file : uploaded.entrySet()) {
            String name = file.getKey().substring(file.getKey().lastIndexOf('/') + 1);
            files.put(UPLOADS + "image/" + name, file.getValue());
            served.put(name, UPLOADS + "image/" + name);
        }
        for (String table : pushed == null || served.isEmpty() ? new ArrayList<String>() : pushed.keySet()) {
            for (Object record : pushed.getJSONArray(table)) {
                for (Map.Entry<String, Object> field : ((JSONObject) record).entrySet()) {
                    if (field.getValue() instanceof String) {
                        String value = (String) field.getValue();
                        String name = value.substring(value.lastIndexOf('/') + 1);
                        if (value.contains("/") && served.containsKey(name)) {
                            field.setValue(served.get(name));
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether the order may be deleted (rejected) or changed: "0" yes, "1" shipped (for a change:
     * money partly received), "2" money received (for a change: all of it received once, ask
     * first), "3" not in a state that allows it.
     */
    private static Object canChange(JSONObject order, boolean delete) {
        if (order == null || Store.isTrue(order.get("isDeleted"))) {
            return "3";
        }
        String status = order.getString("status");
        boolean truckSale = Store.isTrue(order.get("isTruckSale"));
        BigDecimal received = Store.number(order.get("receiptMoney"));
        boolean open = "created".equals(status) || truckSale && "finished".equals(status);
        if (delete) {
            return received.signum() != 0 ? "2" : open ? "0" : "shipped".equals(status) || "signed".equals(status)
                    || "finished".equals(status) ? "1" : "3";
        }
        if (!open && !"approved".equals(status)) {
            return "3";
        }
        return received.signum() == 0 ? "0"
                : received.compareTo(Store.number(order.get("receivableMoney"))) == 0 ? "2" : "1";
    }

    /**
     * The orders with money still to receive (approved or later): their code, customer and debt
     * as the receipt screens read them; for owe-order receipts, those not taken by one yet, or
     * with a receiver filter (r.receiver, 已领用欠单) those the receiver took and has not finished.
     */
    private static List<JSONObject> receivable(Request r, boolean notTaken) {
        JSONObject receiver = notTaken ? aliased(r, "r", "receiver") : null;
        Set<String> taken = new LinkedHashSet<>();
        if (notTaken) {
            for (JSONObject receive : Store.rows("/app/owe_order_receive", r)) {
                if (!"finished".equals(receive.getString("status")) && (receiver == null
                        || receiver.getString("value").equals(first(receive, "receiver", "receiverId")))) {
                    for (JSONObject line : Store.lines("/app/owe_order_receive", receive.getString("id"))) {
                        taken.add(first(line, "orderId", "order"));
                    }
                }
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : Store.rows("/app/order", r)) {
            BigDecimal debt = Store.number(order.get("receivableMoney")).subtract(Store.number(order.get("receiptMoney")));
            String status = order.getString("status");
            if (receiver != null ? !taken.contains(order.getString("id")) : debt.signum() == 0 || "created".equals(status)
                    || "rejected".equals(status) || taken.contains(order.getString("id"))) {
                continue;
            }
            JSONObject row = Store.view(order);
            row.put("debtMoney", debt);
            row.put("orderId", order.getString("id"));
            row.put("orderCode", order.getString("code"));
            row.put("customerId", order.get("customer"));
            row.put("operator", first(order, "operator", "operatorId"));
            rows.add(row);
        }
        return rows;
    }

    /** The orders a vehicle run can take: approved or shipped, and on no run that is still out. */
    private static List<JSONObject> toSchedule(Request r) {
        Set<String> taken = new LinkedHashSet<>();
        for (JSONObject run : Store.rows("/app/vehicle_scheduling", r)) {
            if (!"ended".equals(run.getString("status")) && !"finished".equals(run.getString("status"))
                    && run.getJSONArray("orderIds") != null) {
                for (Object id : run.getJSONArray("orderIds")) {
                    taken.add(id.toString());
                }
            }
        }
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : Store.rows("/app/order", r)) {
            String status = order.getString("status");
            if (("approved".equals(status) || "shipped".equals(status)) && !taken.contains(order.getString("id"))) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * The goods a bill picks from, with their stock: for a purchase its cost price and the stock
     * of the warehouse; for a move (require) the stock of the warehouses moved out of and into;
     * for a delivery of placed orders the quantity those orders placed.
     */
    private static List<JSONObject> goods(Request r, String kind) {
        String in = warehouse(r.param("purchase".equals(kind) ? "warehouse" : "inWarehouse"), r);
        String out = warehouse(r.param("deliveryGoodsOrder".equals(kind) ? "deliveryWarehouse" : "outWarehouse"), r);
        Map<String, BigDecimal> placed = new HashMap<>();
        Map<String, BigDecimal> placedMoney = new HashMap<>();
        if ("deliveryGoodsOrder".equals(kind)) {
            for (String id : r.param("orderPlacingIdsJson") == null ? new String[0] : r.param("orderPlacingIdsJson").split(",")) {
                for (JSONObject line : Store.lines("/app/order_placing", id, "goods_dtl")) {
                    placed.merge(goodsOf(line), Store.number(line.get("qty")), BigDecimal::add);
                    placedMoney.merge(goodsOf(line), Store.number(line.get("money")), BigDecimal::add);
                }
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject goods : Store.rows("/app/goods", r)) {
            String id = goods.getString("id");
            if ("disabled".equals(goods.getString("status")) || "deliveryGoodsOrder".equals(kind) && !placed.containsKey(id)) {
                continue;
            }
            JSONObject row = (JSONObject) goods.clone();
            row.put("goodsId", id);
            row.put("price", goods.get("costPrice"));
            row.put("luPrice", Store.number(goods.get("costPrice")).multiply(Store.number(goods.get("luQty"))));
            if ("deliveryGoodsOrder".equals(kind)) {
                // At the price the orders were placed at.
                BigDecimal price = placed.get(id).signum() == 0 ? BigDecimal.ZERO
                        : placedMoney.get(id).divide(placed.get(id), 4, RoundingMode.HALF_UP).stripTrailingZeros();
                row.put("price", price);
                row.put("luPrice", price.multiply(Store.number(goods.get("luQty"))));
                row.put("qty", placed.get(id));
                row.put("stockQty", qty(id, out, r));
            } else if ("purchase".equals(kind)) {
                // Bought by the large unit (by the base unit where sold as spare parts).
                if (!"sparePartsSales".equals(goods.getString("saleMode"))) {
                    row.put("costPrice", row.get("luPrice"));
                }
                row.put("stockQty", qty(id, in, r));
            } else {
                // Moved from the out warehouse into the in warehouse, in large and loose units.
                JSONObject outStock = new JSONObject();
                outStock.put("q", qty(id, out, r));
                units(outStock, goods, "q");
                row.put("outStockQty", outStock.get("scatStockQty"));
                row.put("outStockMidQty", outStock.get("midStockQty"));
                row.put("outStockLuQty", outStock.get("luStockQty"));
                JSONObject inStock = new JSONObject();
                inStock.put("q", qty(id, in, r));
                units(inStock, goods, "q");
                row.put("stockQty", inStock.get("scatStockQty"));
                row.put("stockMidQty", inStock.get("midStockQty"));
                row.put("stockLuQty", inStock.get("luStockQty"));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The app version check against the current version: 0 current, 140 a newer version (may
     * update), 141 older than the oldest still served (must update).
     */
    private static Object version(String version) {
        List<JSONObject> versions = Store.rows("/app/app/version", null);
        JSONObject app = versions.isEmpty() ? null : versions.get(versions.size() - 1);
        if (app == null || compareVersions(version, app.getString("appVersion")) >= 0) {
            return "";
        }
        boolean mandatory = compareVersions(version, app.getString("minAppVersion")) < 0;
        JSONObject content = new JSONObject();
        content.put("description", app.get(mandatory ? "mandatoryDescription" : "description"));
        content.put("downloadUrl", app.get("downloadUrl"));
        return new Answer(mandatory ? 141 : 140, content);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Fills in what the server fills in on an entity the app stores in the collection: the code
     * of a new bill, the operator, the names of what it refers to, and the totals of its lines (a
     * purchase's and a move's where the app sent none); a user's app and enterprise name.
     */
    static void fill(String name, JSONObject entity, Request r) {
        String collection = Store.collection(name);
        if (CODES.containsKey(collection) && (entity.getString("code") == null || entity.getString("code").isEmpty())) {
            entity.put("code", code(CODES.get(collection), r));
        }
        if (CODES.containsKey(collection) && r.user != null && first(entity, "operator", "operatorId") == null) {
            entity.put("operator", userId(r));
        }
        if (CODES.containsKey(collection) && r.user != null) {
            entity.putIfAbsent("operatorName", userName(r));
        }
        name(entity, "customerName", "/app/customer", "customer", "customerId");
        name(entity, "supplierName", "/app/supplier", "supplier", "supplierId");
        name(entity, "salesmanName", "/app/enterprise_user", "salesman", "salesmanId");
        name(entity, "receiverName", "/app/enterprise_user", "receiver", "receiverId");
        name(entity, "applicantName", "/app/enterprise_user", "applicant", "applicantId");
        switch (collection) {
        case "/app/purchase": {
            List<JSONObject> lines = array(entity, "purchaseDtl");
            if (!lines.isEmpty()) {
                // In base units, each line's purchase quantity by its purchase unit.
                BigDecimal qty = BigDecimal.ZERO;
                for (JSONObject line : lines) {
                    qty = qty.add(purchased(line));
                }
                entity.putIfAbsent("totalQty", qty);
                entity.putIfAbsent("totalMoney", Sums.sum(lines, "money"));
                entity.putIfAbsent("payableMoney", entity.get("totalMoney"));
            }
            entity.put("debtMoney", Store.number(entity.get("payableMoney")).subtract(Store.number(entity.get("paidMoney"))));
            break;
        }
        case "/app/move": {
            List<JSONObject> lines = array(entity, "moveDtls");
            if (!lines.isEmpty()) {
                // Only what the app did not send: the quantity in base units, the money.
                BigDecimal qty = BigDecimal.ZERO;
                for (JSONObject line : lines) {
                    qty = qty.add(base(line, "qty", "unit"));
                }
                entity.putIfAbsent("totalQty", qty);
                entity.putIfAbsent("totalMoney", Sums.sum(lines, "moveMoney"));
            }
            break;
        }
        case "/app/borrowing": {
            List<JSONObject> lines = array(entity, "borrowDtls");
            if (!lines.isEmpty()) {
                entity.put("totalMoney", Sums.sum(lines, "inMoney").add(Sums.sum(lines, "outMoney")));
            }
            break;
        }
        case "/app/owe_order_receive": {
            // Received now, by the salesman who sends it.
            entity.putIfAbsent("receiveDate", System.currentTimeMillis());
            if (r.user != null && first(entity, "salesman", "salesmanId") == null) {
                entity.put("salesman", userId(r));
                entity.put("salesmanName", userName(r));
            }
            List<JSONObject> lines = array(entity, "oweOrderReceiveOrders");
            BigDecimal money = BigDecimal.ZERO;
            for (JSONObject line : lines) {
                JSONObject order = Store.find("/app/order", first(line, "orderId", "order"));
                if (order != null) {
                    line.putIfAbsent("code", order.get("code"));
                    line.putIfAbsent("orderDate", order.get("orderDate"));
                    line.putIfAbsent("customerName", Store.view(order).get("customerName"));
                    line.put("receivableMoney", order.get("receivableMoney"));
                    line.put("receiptMoney", order.get("receiptMoney"));
                    line.put("debtMoney", Store.number(order.get("receivableMoney")).subtract(Store.number(order.get("receiptMoney"))));
                    line.putIfAbsent("currentReceiptMoney", line.get("debtMoney"));
                }
                line.putIfAbsent("bills", 1);
                money = money.add(Store.number(line.get("currentReceiptMoney")));
            }
            if (!lines.isEmpty()) {
                entity.put("receiveBills", lines.size());
                entity.put("receiveMoney", money);
            }
            break;
        }
        case "/app/vehicle_scheduling": {
            // The orders it carries (sent as ids joined by commas), its vehicle, weight and volume.
            String ids = r.param("orderIdsJson");
            if (ids != null) {
                JSONArray orderIds = new JSONArray();
                BigDecimal weight = BigDecimal.ZERO;
                BigDecimal volume = BigDecimal.ZERO;
                for (String id : ids.split(",")) {
                    JSONObject order = Store.find("/app/order", id.trim());
                    if (order != null) {
                        orderIds.add(id.trim());
                        weight = weight.add(Store.number(order.get("totalWeight")));
                        volume = volume.add(Store.number(order.get("totalVolume")));
                    }
                }
                entity.put("orderIds", orderIds);
                entity.put("totalWeight", weight);
                entity.put("totalVolume", volume);
            }
            JSONObject vehicle = Store.find("/app/vehicle_scheduling/ship_vehicle_list", first(entity, "shipVehicleId", "shipVehicle"));
            if (vehicle != null) {
                entity.put("plateNumber", vehicle.get("plateNumber"));
                entity.put("volume", vehicle.get("volume"));
                entity.put("weight", vehicle.get("weight"));
            }
            // Its orders go to its 配送员 (principals, a user's name) on its vehicle.
            JSONArray carried = entity.getJSONArray("orderIds");
            String principals = first(entity, "principals");
            String shipper = null;
            for (JSONObject user : principals == null ? new ArrayList<JSONObject>() : Store.rows("/app/enterprise_user", r)) {
                if (principals.equals(user.getString("name"))) {
                    shipper = user.getString("id");
                }
            }
            for (Object id : carried == null || principals == null ? new JSONArray() : carried) {
                JSONObject order = Store.find("/app/order", id.toString());
                if (order != null) {
                    if (shipper != null) {
                        order.put("shipper", shipper);
                    }
                    order.put("shipperName", principals);
                    order.put("shipVehicle", entity.get("plateNumber"));
                    Store.touch(order);
                }
            }
            break;
        }
        case "/app/receipt":
            entity.putIfAbsent("receiptBills", array(entity, "orders").size());
            break;
        case "/app/enterprise_user": {
            // A new user logs in to his role's app (as the data's users), under his enterprise's name.
            String role = String.valueOf(entity.get("role"));
            entity.putIfAbsent("appLoginAuthorization", role.matches("boss|manager\\d?|accountant") ? "mgmtApp"
                    : role.matches("whKeeper|logistics|shipper") ? "logisticsApp" : "customer".equals(role) ? "customerApp" : "salesmanApp");
            String enterpriseId = first(entity, "enterprise");
            JSONObject enterprise = Store.find("/app/enterprise", enterpriseId != null ? enterpriseId : r.enterprise());
            entity.putIfAbsent("enterpriseName", enterprise == null ? null : enterprise.get("name"));
            break;
        }
        case "/app/fee":
            // The photos sent with the fee (feeImageFile0..2) are kept and served.
            String[] urls = {"feeImageUrl", "feeImageUrl1", "feeImageUrl2"};
            for (int i = 0; i < urls.length; i++) {
                byte[] file = r.files.get("feeImageFile" + i);
                if (file != null) {
                    String path = UPLOADS + "image/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    files.put(path, file);
                    entity.put(urls[i], "https://api.example:443" + path);
                }
            }
            break;
        default:
            break;
        }
    }

    /** A new bill code: the prefix, today's date and the day's next number (XS20240601003). */
    private static String code(String prefix, Request r) {
        String day = prefix + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int next = 1;
        for (String name : CODES.keySet()) {
            if (!CODES.get(name).equals(prefix)) {
                continue;
            }
            for (JSONObject row : Store.rows(name, r)) {
                String code = row.getString("code");
                if (code != null && code.startsWith(day) && code.substring(day.length()).matches("\\d+")) {
                    next = Math.max(next, Integer.parseInt(code.substring(day.length())) + 1);
                }
            }
        }
        return String.format("%s%03d", day, next);
    }

    /** Sets the name of the entity the row refers to (by the first of the fields it has) where it lacks one. */
    private static void name(JSONObject row, String nameField, String collection, String... fields) {
        String id = first(row, fields);
        JSONObject entity = id == null ? null : Store.find(collection, id);
        if (entity != null && (row.getString(nameField) == null || row.getString(nameField).isEmpty())) {
            row.put(nameField, entity.get("name"));
        }
    }

    /** The lines the app sent with the entity in its array field. */
    private static List<JSONObject> array(JSONObject entity, String field) {
        List<JSONObject> lines = new ArrayList<>();
        for (Object line : entity.getJSONArray(field) == null ? new JSONArray() : entity.getJSONArray(field)) {
            lines.add((JSONObject) line);
        }
        return lines;
    }

    /**
     * The lines of a stock-taking, each with what CheckStockDtlVo reads of the goods it counts
     * (goodsSaleMode, goodsUnit, goodsLuUnit, goodsLuQty ..., luBarcode, midBarcode, headerImageUrl).
     */
    private static List<JSONObject> checkStockLines(String id) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject line : Store.lines("/app/check_stock", id, "check_stock_dtl")) {
            JSONObject row = (JSONObject) line.clone();
            JSONObject goods = Store.find("/app/goods", goodsOf(line));
            if (goods != null) {
                for (String field : new String[] {"saleMode", "name", "code", "barcode", "spec", "unit", "midUnit", "luUnit",
                        "midQty", "luQty"}) {
                    row.putIfAbsent("goods" + Character.toUpperCase(field.charAt(0)) + field.substring(1), goods.get(field));
                }
                for (String field : new String[] {"luBarcode", "midBarcode", "headerImageUrl"}) {
                    row.putIfAbsent(field, goods.get(field));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** The stored lines of the entity: those of the sub-collection, else those it was sent with. */
    private static List<JSONObject> lines(String collection, JSONObject entity, String sub) {
        List<JSONObject> lines = Store.lines(collection, entity.getString("id"), sub);
        return lines.isEmpty() ? Store.lines(collection, entity.getString("id")) : lines;
    }

    /** A JSON object the request sends in the field (form or query). */
    private static JSONObject json(Request r, String field) {
        String value = r.param(field);
        return value == null || !value.trim().startsWith("{") ? null : JSON.parseObject(value);
    }

    /** The request's fieldFilter on the field of the table alias, or null. */
    private static JSONObject aliased(Request r, String alias, String field) {
        for (Object item : r.filters()) {
            JSONObject filter = (JSONObject) item;
            if ((alias + "." + field).equals(filter.getString("field"))
                    || field.equals(filter.getString("field")) && alias.equals(filter.getString("tableAlias"))) {
                return filter;
            }
        }
        return null;
    }

    /** The request's query without the fieldFilter (when there is one). */
    private static Map<String, String> without(Request r, JSONObject filter) {
        Map<String, String> query = new HashMap<>(r.query);
        JSONArray filters = r.filters();
        filters.remove(filter);
        query.put("fieldFilters", filters.toJSONString());
        return query;
    }

    /**
     * The earlier prices (HistoricalPriceActivity): a row per stored line of the sale orders that
     * count (not deleted, cancelled, returned, allowances or still created, as the app's own query
     * joins them) with its order's customer and date, filtered by the customer and goods, ordered
     * and paged as asked; or the lowest sale price of those rows.
     */
    private static Object historyPrices(Request r, boolean min) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : Store.rows("/app/order", r)) {
            if (Store.isTrue(order.get("isCancelled")) || Store.isTrue(order.get("isReturn"))
                    || Store.isTrue(order.get("isAllowances")) || "created".equals(order.getString("status"))) {
                continue;
            }
            for (JSONObject line : Store.lines("/app/order", order.getString("id"))) {
                JSONObject row = new JSONObject(true);
                row.put("id", line.get("id"));
                row.put("customer", order.get("customer"));
                row.put("goods", first(line, "goods", "goodsId"));
                row.put("orderDate", order.get("orderDate"));
                for (String field : new String[] {"priceSource", "salePrice", "saleQty", "saleUnit", "money"}) {
                    row.put(field, line.get(field));
                }
                rows.add(row);
            }
        }
        if (!min) {
            return Store.list(rows, r.query);
        }
        BigDecimal lowest = null;
        for (Object row : Store.list(rows, filtersOnly(r))) {
            Object price = ((JSONObject) row).get("salePrice");
            lowest = price == null ? lowest : lowest == null ? Store.number(price) : lowest.min(Store.number(price));
        }
        return lowest;
    }

    /** The visit plans, each with its number of customers (its lines) and the names of the routes they came from. */
    private static List<JSONObject> visits(Request r) {
        List<JSONObject> visits = new ArrayList<>();
        for (JSONObject stored : Store.rows("/app/customer_visit", r)) {
            JSONObject visit = (JSONObject) stored.clone();
            List<JSONObject> lines = Store.lines("/app/customer_visit", stored.getString("id"), "customer_visit_dtl");
            Set<String> routes = new LinkedHashSet<>();
            for (JSONObject line : lines) {
                // The app names a line's route by its name (as a customer's route), else by its id.
                if (line.get("route") != null) {
                    JSONObject route = Store.find("/app/customer/route", line.getString("route"));
                    routes.add(route != null ? route.getString("name") : line.getString("route"));
                }
            }
            visit.put("customerNum", lines.size());
            visit.put("routes", routes.isEmpty() ? null : String.join(",", routes));
            visits.add(visit);
        }
        return visits;
    }

    /** 我的客户: the customers of the user's visit plans for today (the plan's or the line's visit date). */
    private static List<JSONObject> plannedToday(Request r) {
        long today = startOfToday();
        Set<String> planned = new LinkedHashSet<>();
        for (JSONObject visit : Store.rows("/app/customer_visit", r)) {
            String salesman = first(visit, "salesmanId", "salesman");
            if (salesman != null && !salesman.equals(userId(r))) {
                continue;
            }
            for (JSONObject line : Store.lines("/app/customer_visit", visit.getString("id"), "customer_visit_dtl")) {
                long date = Sums.time(line.get("visitDate") != null ? line.get("visitDate") : visit.get("visitDate"));
                String customer = first(line, "customerId", "customer");
                if (date >= today && date < today + 24L * 3600 * 1000 && customer != null) {
                    planned.add(customer);
                }
            }
        }
        List<JSONObject> customers = new ArrayList<>();
        for (JSONObject customer : Store.rows("/app/customer", r)) {
            if (planned.contains(customer.getString("id"))) {
                customers.add(customer);
            }
        }
        return customers;
    }

    /** The request's query without its paging: the rows a total is taken over. */
    private static Map<String, String> filtersOnly(Request r) {
        Map<String, String> query = new HashMap<>(r.query);
        query.remove("page");
        query.remove("rows");
        return query;
    }

    /** Adds the quantity to the goods' stock in the warehouse (a new stock row where it has none). */
    private static void stock(String goods, Object warehouse, BigDecimal delta, Request r) {
        if (goods == null || delta.signum() == 0) {
            return;
        }
        String id = warehouse(warehouse, r);
        for (JSONObject stock : Store.rows("biz_goods_stock", r)) {
            if (goods.equals(goodsOf(stock)) && id != null && id.equals(warehouse(stock.get("warehouse"), r))) {
                stock.put("qty", Store.number(stock.get("qty")).add(delta));
                Store.touch(stock);
                return;
            }
        }
        JSONObject stock = new JSONObject();
        stock.put("goods", goods);
        stock.put("warehouse", id);
        stock.put("qty", delta);
        Store.insert("biz_goods_stock", stock, r);
    }

    /** The goods' stock in the warehouse (in all warehouses where none is given), in base units. */
    private static BigDecimal qty(String goods, String warehouse, Request r) {
        BigDecimal qty = BigDecimal.ZERO;
        for (JSONObject stock : Store.rows("biz_goods_stock", r)) {
            if (goods.equals(goodsOf(stock)) && (warehouse == null || warehouse.equals(warehouse(stock.get("warehouse"), r)))) {
                qty = qty.add(Store.number(stock.get("qty")));
            }
        }
        return qty;
    }

    /** The stock less what approved orders (other than the one being changed) are yet to ship. */
    private static BigDecimal available(String goods, String warehouse, String exceptOrder, Request r) {
        BigDecimal qty = qty(goods, warehouse, r);
        for (JSONObject order : Store.rows("/app/order", r)) {
            if ("approved".equals(order.getString("status")) && !order.getString("id").equals(exceptOrder)
                    && !Store.isTrue(order.get("isReturn"))
                    && (warehouse == null || warehouse.equals(warehouse(order.get("deliveryWarehouse"), r)))) {
                for (JSONObject line : Store.lines("/app/order", order.getString("id"))) {
                    if (goods.equals(goodsOf(line))) {
                        qty = qty.subtract(base(line, "qty", "unit"));
                    }
                }
            }
        }
        return qty;
    }

    /** The base quantity of so many large, middle and base units of the goods. */
    private static BigDecimal base(JSONObject goods, Object lu, Object mid, Object qty) {
        BigDecimal luQty = goods == null ? BigDecimal.ZERO : Store.number(goods.get("luQty"));
        BigDecimal midQty = goods == null ? BigDecimal.ZERO : Store.number(goods.get("midQty"));
        return Store.number(qty).add(Store.number(mid).multiply(midQty)).add(Store.number(lu).multiply(luQty));
    }

    /**
     * The line's quantity (its field qty) in base units: counted in the line's unit (its field
     * unit), the goods' large, middle or base unit.
     */
    static BigDecimal base(JSONObject line, String qty, String unit) {
        JSONObject goods = Store.find("/app/goods", goodsOf(line));
        String name = goods == null || line.getString(unit) == null || line.getString(unit).equals(goods.getString("unit"))
                ? null : line.getString(unit);
        boolean lu = name != null && name.equals(goods.getString("luUnit"));
        boolean mid = name != null && !lu && name.equals(goods.getString("midUnit"));
        return base(goods, lu ? line.get(qty) : null, mid ? line.get(qty) : null, lu || mid ? null : line.get(qty));
    }

    /** The base quantity of a purchase line: its purchase quantity in its purchase unit (its qty in its unit where it has none). */
    private static BigDecimal purchased(JSONObject line) {
        return line.get("purchaseQty") != null ? base(line, "purchaseQty", "purchaseUnit") : base(line, "qty", "unit");
    }

    /** The base quantity in the unit the app reads for the goods' sale mode: whole cases for whole-case goods, else base units. */
    static BigDecimal saleUnits(JSONObject goods, BigDecimal qty) {
        return goods == null || !"entireSales".equals(goods.getString("saleMode")) ? qty : cases(goods, qty);
    }

    /** The base quantity in the goods' large units (cases), where it has them. */
    static BigDecimal cases(JSONObject goods, BigDecimal qty) {
        BigDecimal lu = goods == null ? BigDecimal.ZERO : Store.number(goods.get("luQty"));
        if (lu.signum() <= 0) {
            return qty;
        }
        return qty.remainder(lu).signum() == 0 ? qty.divideToIntegralValue(lu) : qty.divide(lu, 4, RoundingMode.HALF_UP);
    }

    /**
     * A stock row or an order line as the sync answers it (a record of its table): a whole-case
     * goods' quantity in cases, as the app reads it (the line then in the goods' large unit).
     */
    static void pulled(String table, JSONObject record) {
        JSONObject goods = Store.find("/app/goods", goodsOf(record));
        if ("biz_goods_stock".equals(table)) {
            record.put("qty", saleUnits(goods, Store.number(record.get("qty"))));
        } else if ("biz_order_dtl".equals(table) && goods != null && "entireSales".equals(goods.getString("saleMode"))) {
            record.put("qty", saleUnits(goods, base(record, "qty", "unit")));
            record.put("unit", goods.get("luUnit"));
        }
    }

    /**
     * Takes the order's lines out of the stock of their (or its) delivery warehouse, as a delivery
     * does; a return puts them back.
     */
    private static void shipOut(JSONObject order, Request r) {
        for (JSONObject line : Store.lines("/app/order", order.getString("id"))) {
            stock(goodsOf(line), first(line, "deliveryWarehouse") != null ? line.get("deliveryWarehouse")
                    : order.get("deliveryWarehouse"), Store.isTrue(order.get("isReturn")) ? shipped(line) : shipped(line).negate(), r);
        }
    }

    /**
     * What a row the sync pushes does besides being stored (called once all rows of the push are
     * stored, for each new one): a finished truck sale (not an owe-goods or allowance order) with
     * a delivery warehouse leaves stock, as the app's own stock does; a delivery's link to an order
     * placing uses up that much of the placing's money.
     */
    static void pushed(String table, JSONObject row, Request r) {
        if ("/app/order".equals(Store.collection(table)) && Store.isTrue(row.get("isTruckSale"))
                && "finished".equals(row.getString("status")) && !"oweGoodsOrder".equals(row.getString("type"))
                && !Store.isTrue(row.get("isAllowances")) && first(row, "deliveryWarehouse") != null) {
            shipOut(row, r);
        }
        if ("biz_order_placing_order".equals(table)) {
            JSONObject placing = Store.find("/app/order_placing", first(row, "orderPlacing", "orderPlacingId"));
            if (placing != null) {
                BigDecimal money = Store.number(row.get("currentReturnGoodsMoney"));
                placing.put("deliverMoney", Store.number(placing.get("deliverMoney")).add(money));
                placing.put("unusedMoney", Store.number(placing.get("unusedMoney")).subtract(money));
                Store.touch(placing);
            }
        }
    }

    /** The base quantity the line ships: its quantity in base units, scaled by the ship quantity where that differs from the sale quantity. */
    private static BigDecimal shipped(JSONObject line) {
        BigDecimal qty = base(line, "qty", "unit");
        BigDecimal sale = Store.number(line.get("saleQty"));
        if (line.get("shipQty") != null && sale.signum() != 0) {
            return qty.multiply(Store.number(line.get("shipQty"))).divide(sale, 4, RoundingMode.HALF_UP);
        }
        return qty;
    }

    /** The id of a warehouse given by id or by name. */
    private static String warehouse(Object ref, Request r) {
        if (ref == null || ref.toString().isEmpty()) {
            return null;
        }
        if (Store.find("bas_warehouse", ref.toString()) != null) {
            return ref.toString();
        }
        for (JSONObject warehouse : Store.rows("bas_warehouse", r)) {
            if (ref.toString().equals(warehouse.getString("name"))) {
                return warehouse.getString("id");
            }
        }
        return ref.toString();
    }

    private static String warehouseName(Object ref, Request r) {
        JSONObject warehouse = ref == null ? null : Store.find("bas_warehouse", warehouse(ref, r));
        return warehouse == null ? (ref == null ? null : ref.toString()) : warehouse.getString("name");
    }

    private static String goodsOf(JSONObject row) {
        return first(row, "goods", "goodsId");
    }

    /** The first of the fields that holds a value (as text). */
    private static String first(JSONObject row, String... fields) {
        for (String field : fields) {
            Object value = row.get(field);
            if (value != null && !value.toString().isEmpty()) {
                return value.toString();
            }
        }
        return null;
    }

    private static String userId(Request r) {
        return r.user == null ? null : r.user.getString("id");
    }

    private static String userName(Request r) {
        return r.user == null ? null : r.user.getString("name");
    }

    private static long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }
}
