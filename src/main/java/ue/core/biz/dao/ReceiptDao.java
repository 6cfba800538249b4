/*
 * Records customer payments (receipts) against outstanding orders, prepayments and fees, and reads
 * receipts back either from the local SQLite database or, when the caller passes isBoss, from the
 * server. In the local path, receipt calls fillSyncParams to build a sync table and then posts it.
 * That table holds a new receipt row, the customer's reduced debt totals, the updated orders with
 * their order-receipt link rows and an optional location row. After the push, receipt stamps the
 * returned per-table versions onto those same records and writes them into the local database. The
 * boss path, submitReceipt, sends a ReceiptVo plus JSON lists straight to the server and writes
 * nothing locally. Both paths require per-line amounts to sum, at two decimals, to the totals the
 * caller passes; helper DAOs and synchronizers are created lazily and cached in fields.
 */
package ue.core.biz.dao;

import android.database.Cursor;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.GenerateCodeUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.Message;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.CustomerSynchronizer;
import ue.core.sync.synchronizer.OrderSynchronizer;
import ue.core.sync.vo.AppPushResult;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * 收款数据访问对象。
 */
public final class ReceiptDao extends BaseDao {
    // 用于检索的常量字段过滤参数（boss接口）
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("salesman",
            "customer_name", "receipt_date", "receipt_type", "status");
    // 用于检索的常量字段过滤参数（客户收款）
    public static final List<String> customerReceiptFieldFilterParameterNames = Arrays.asList(
            "receipt_date", "receipt_type", "status");
    // 用于检索的常量字段过滤参数
    public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_name",
            "receipt_date", "receipt_type", "status");
    // 收款日期范围类别的字段过滤参数
    private static final List<FieldFilterParameter> dateRangeFilterParameters = Arrays.asList(
            new FieldFilterParameter("receipt_date", "begin_date", null, FieldFilter.ge("receipt_date", 0, "r")),
            new FieldFilterParameter("receipt_date", "end_date", null, FieldFilter.le("receipt_date", 0, "r"))
    );
    // 收款状态类别的字段过滤参数
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "created_receipt", null, FieldFilter.eq("status", Receipt.Status.created, "r")),
            new FieldFilterParameter("status", "finished_receipt", null, FieldFilter.eq("status", Receipt.Status.finished, "r"))
    );
    /**
     * These four collaborators start null and are created by their matching getters on first use,
     * then reused for the life of this DAO instance.
     */
    private EnterpriseUserDao enterpriseUserDao;
    private CustomerSynchronizer customerSynchronizer;
    private CustomerDao customerDao;
    private OrderSynchronizer orderSynchronizer;

    /**
     * Builds every record of one receipt and writes the request body into params, while filling
     * syncTable with the same SyncRecord objects. The caller can therefore push the records and
     * later store them locally without rebuilding them. receivableMoney must be non-null, because
     * subtract is called on it directly. Order, customer and amount checks all run before anything
     * is added to params, so a failed check leaves params empty.
     */
    private void fillSyncParams(RequestParams params, SyncTable syncTable, String customerId
            , List<Map<String, String>> orders
            , List<Map<String, String>> preReceipts
            , List<String> feeIds
            , List<Map<String, String>> fees
            , BigDecimal totalMoney
            , BigDecimal receivableMoney
            , BigDecimal preReceiptMoney
            , BigDecimal feeMoney
            , BigDecimal discountMoney
            , Date date
            , String type
            , Receipt.PayMode payMode
            , Map<String, String> account
            , MapLocation location
            , String remark) throws DbException, HttpException, UpdateDirtyDataException {
        // One timestamp is reused for create, edit, receipt and record dates, so every row
        // produced by a single call carries the same instant.
        Long now = DateUtils.nowMillis();
        String enterpriseUserId = PrincipalUtils.getId(context);
        String enterpriseUserName = PrincipalUtils.getName(context);
        String enterpriseId = PrincipalUtils.getEnterpriseId(context);
        String receiptId = UUIDUtils.generate();
        // The cash actually received is the receivable minus the prepayment used, the fee and the
        // discount, with a null amount counted as zero; e.g. receivable 100, prepayment 20, fee 5,
        // discount null gives 75.
        BigDecimal receiptMoney = receivableMoney.subtract(preReceiptMoney == null ? BigDecimal.ZERO : preReceiptMoney)
                .subtract(feeMoney == null ? BigDecimal.ZERO : feeMoney)
                .subtract(discountMoney == null ? BigDecimal.ZERO : discountMoney);

        // ↓↓↓ 生成receipt记录 ↓↓↓
        String[] fields = TableFieldConfiguration.getFields("biz_receipt");
        // The record is sized from the configured column count of biz_receipt; the same pattern is
        // used below for the link and location rows.
        SyncRecord receiptRecord = new SyncRecord(fields.length);
        receiptRecord.put("id", receiptId);
        receiptRecord.put("is_deleted", CommonAttributes.FALSE);
        receiptRecord.put("create_date", now);
        receiptRecord.put("edit_date", now);
        receiptRecord.put("creator", enterpriseUserName);
        receiptRecord.put("editor", enterpriseUserName);
        receiptRecord.put("version", CommonAttributes.INITIAL_VERSION);
        // Rows are marked as already pushed because they are sent in this very request and only
        // written locally afterwards by the caller.
        receiptRecord.put("is_pushed", CommonAttributes.TRUE);

        receiptRecord.put("enterprise", enterpriseId);
        receiptRecord.put("customer", customerId);
        // The receipt code comes from GenerateCodeUtils for table biz_receipt, keyed on the
        // operator column with prefix S.
        receiptRecord.put("code", GenerateCodeUtils.generateCode(context, "biz_receipt", "operator", "S"));
        receiptRecord.put("status", TypeUtils.toString(Receipt.Status.created));
        receiptRecord.put("receipt_date", now);
        // The bill count is the number of orders passed in, and 0 when orders is null or empty.
        receiptRecord.put("receipt_bills", CollectionUtils.isNotEmpty(orders) ? orders.size() : 0);
        receiptRecord.put("receipt_money", receiptMoney);
        receiptRecord.put("receivable_money", receivableMoney);
        receiptRecord.put("fee_money", feeMoney);
        receiptRecord.put("pre_receipt_money", preReceiptMoney);
        receiptRecord.put("discount_money", discountMoney);
        receiptRecord.put("type", type);
        receiptRecord.put("operator", enterpriseUserId);
        receiptRecord.put("operator_name", enterpriseUserName);
        receiptRecord.put("pay_mode", TypeUtils.toString(payMode));
        receiptRecord.put("remark", remark);
        // The account map's camelCase keys are copied as raw strings into the snake_case columns;
        // when account is null these six columns are simply not put.
        if (account != null) {
            receiptRecord.put("account", account.get("account"));
            receiptRecord.put("account_money", account.get("accountMoney"));
            receiptRecord.put("wechat_pay_account", account.get("wechatPayAccount"));
            receiptRecord.put("wechat_pay_money", account.get("wechatPayMoney"));
            receiptRecord.put("alipay_account", account.get("alipayAccount"));
            receiptRecord.put("alipay_money", account.get("alipayMoney"));
        }
        // ↑↑↑ 生成receipt记录 ↑↑↑

        // ↓↓↓ 生成customer记录 ↓↓↓
        SyncRecord customerRecord = getCustomerSynchronizer().find(customerId);
        // A missing customer is reported through throwDbException before any customer field is
        // read or changed.
        if (customerRecord == null) {
            throwDbException("The customer does not exist.");
        }
        // cover overwrites fields on the customer record fetched from its synchronizer. Besides
        // the last receipt date, debt_bills drops by the number of orders, e.g. 5 open bills minus
        // 2 orders paid leaves 3.
        customerRecord.cover("last_receipt_date", now);
        // 减少sum，count

        customerRecord.cover("debt_bills", TypeUtils.toInteger(customerRecord.get("debt_bills")) - (CollectionUtils.isNotEmpty(orders) ? orders.size() : 0));
        // Both debt_money and receivable_money on the customer drop by the full receivableMoney
        // and not by receiptMoney. For example, a debt of 500 and a receivable of 120 leave 380.
        // The value passes double, then BigDecimal, then back to double because the customer row
        // stores doubles.
        customerRecord.cover("debt_money", TypeUtils.toDouble(TypeUtils.toBigDecimal(TypeUtils.toDouble(customerRecord.get("debt_money")).doubleValue()).subtract(receivableMoney)));
        customerRecord.cover("receivable_money", TypeUtils.toDouble(TypeUtils.toBigDecimal(TypeUtils.toDouble(customerRecord.get("receivable_money")).doubleValue()).subtract(receivableMoney)));
        // ↑↑↑ 生成customer记录 ↑↑↑

        // ↓↓↓ 生成order记录 ↓↓↓
        List<SyncRecord> orderRecords = new ArrayList<>();
        // Start as empty lists; they are replaced by presized lists only when orders are present,
        // and are put into the sync table only in that case.
        List<SyncRecord> orderReceiptRecords = new ArrayList<>();
        SyncRecord orderRecord;
        SyncRecord orderReceiptRecord;
        if(CollectionUtils.isNotEmpty(orders))
        {
            orderRecords = new ArrayList<>(orders.size());
            orderReceiptRecords = new ArrayList<>(orders.size());
            BigDecimal receiptMoneySum = BigDecimal.ZERO;
            for (Map<String, String> order : orders) {
                // Each order map must carry an id; the stored order row is fetched from the order
                // synchronizer, and its money fields are read as strings and parsed to BigDecimal.
                orderRecord = getOrderSynchronizer().find(String.valueOf(order.get("id")));
                BigDecimal orderReceiptMoney = NumberUtils.toBigDecimal(String.valueOf(orderRecord.get("receipt_money")));
                BigDecimal orderReceivableMoney = NumberUtils.toBigDecimal(String.valueOf(orderRecord.get("receivable_money")));
                // The amount being paid against this order now comes from the caller's map, not
                // from the stored row.
                BigDecimal currentReceiptMoney = NumberUtils.toBigDecimal(String.valueOf(order.get("current_receipt_money")));

                // 收款金额存在脏数据 抛出异常
                if (orderReceivableMoney.subtract(orderReceiptMoney).abs().compareTo(currentReceiptMoney.abs()) < 0) {
                    // The stale-data check compares the order's remaining balance with the current
                    // payment, both as absolute values. If the remaining balance is smaller than
                    // the payment, the order was changed elsewhere. Example: receivable 100,
                    // already received 70, paying 40 now gives 30 < 40, so this throws.
                    throw new UpdateDirtyDataException("您编辑的数据已被修改,请同步并刷新数据!");
                }

                // Received money on the order accumulates, e.g. 70 + 30 = 100. The order's receipt
                // field is pointed at this new receipt, so a later receipt replaces the link.
                orderRecord.cover("receipt_money", TypeUtils.toDouble(NumberUtils.add(orderReceiptMoney, currentReceiptMoney)));
                orderRecord.cover("receipt", receiptId);
                // Only when a single order is paid are the receipt-level prepayment, fee and
                // discount folded into that order. With several orders, the order rows keep their
                // own values and the split is not recorded per order.
                if (orders.size() <= 1) {

                    BigDecimal preReceiptMoneyOrder = orderRecord.get("pre_receipt_money") != null ?
                            NumberUtils.toBigDecimal(String.valueOf(orderRecord.get("pre_receipt_money"))) : BigDecimal.ZERO;

                    BigDecimal discountMoneyOrder = orderRecord.get("discount_money") != null ?
                            NumberUtils.toBigDecimal(String.valueOf(orderRecord.get("discount_money"))) : BigDecimal.ZERO;

                    BigDecimal preferentialOrder = orderRecord.get("preferential") != null ?
                            NumberUtils.toBigDecimal(String.valueOf(orderRecord.get("preferential"))) : BigDecimal.ZERO;

                    // 更新预收款
                    orderRecord.cover("pre_receipt_money", preReceiptMoneyOrder.add(preReceiptMoney == null ? BigDecimal.ZERO : preReceiptMoney));

                    // 更新输入的优惠金额
                    orderRecord.cover("preferential", preferentialOrder.add(feeMoney == null ? BigDecimal.ZERO : feeMoney));

                    // 更新收款折扣
                    orderRecord.cover("discount_money", discountMoneyOrder.add(discountMoney == null ? BigDecimal.ZERO : discountMoney));

                }
                // The record added here is the same object fetched and covered above, so the sync
                // table holds the modified order.
                orderRecords.add(orderRecord);

                // 插入到orderReceipt之中
                fields = TableFieldConfiguration.getFields("biz_order_receipt");
                orderReceiptRecord = new SyncRecord(fields.length);
                // Each link row gets a new UUID and ties one order to this receipt with the amount
                // paid against that order.
                orderReceiptRecord.put("id", UUIDUtils.generate());
                orderReceiptRecord.put("is_deleted", CommonAttributes.FALSE);
                orderReceiptRecord.put("create_date", now);
                orderReceiptRecord.put("edit_date", now);
                orderReceiptRecord.put("creator", enterpriseUserName);
                orderReceiptRecord.put("editor", enterpriseUserName);
                orderReceiptRecord.put("version", CommonAttributes.INITIAL_VERSION);
                orderReceiptRecord.put("is_pushed", CommonAttributes.TRUE);

                orderReceiptRecord.put("enterprise", enterpriseId);
                orderReceiptRecord.put("order", String.valueOf(order.get("id")));
                orderReceiptRecord.put("receipt", receiptId);
                // 收款金额
                orderReceiptRecord.put("current_receipt_money", TypeUtils.toDouble(currentReceiptMoney));
                orderReceiptRecords.add(orderReceiptRecord);
                // The running sum of current amounts is checked after the loop against
                // receivableMoney.
                receiptMoneySum = receiptMoneySum.add(currentReceiptMoney);
            }
            // The sum is rounded half-down to two places and compared with compareTo, so differing
            // scales still match. For example, 33.333 + 33.333 + 33.334 = 100.000 rounds to 100.00
            // and equals 100. A sum of 50.005 becomes 50.00, not 50.01.
            if (receiptMoneySum.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(receivableMoney) != 0) {
                throwDbException("receivableMoney.");
            }
        }
        // ↑↑↑ 生成order记录 ↑↑↑

        // 预收款处理
        BigDecimal currentPreReceiptMoneySum = BigDecimal.ZERO;
        String preReceiptsJson = null;
        // The prepayment lines are only summed and checked here; they are not added to the sync
        // table, but are sent as JSON in the preReceiptsJson body field.
        if(CollectionUtils.isNotEmpty(preReceipts)){
            for (Map<String, String> preReceipt : preReceipts){
                currentPreReceiptMoneySum= currentPreReceiptMoneySum.add(NumberUtils.toBigDecimal(String.valueOf(preReceipt.get("current_pre_receipt_money"))));
            }
            // When prepayment lines are present, a total must also be given, and it must equal
            // their sum rounded half-down to two places.
            if (preReceiptMoney == null) {
                throwDbException("PreReceiptMoney.");
            }
            if (currentPreReceiptMoneySum.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(preReceiptMoney) != 0) {
                throwDbException("PreReceiptMoney.");
            }
            preReceiptsJson = JSONUtils.toJSONString(preReceipts);
        }
        String feeJson = null;
        BigDecimal totalFeeMoney = BigDecimal.ZERO;
        // Fee lines follow the same rule as prepayments. current_fee_money values must sum,
        // rounded half-down to two places, to a non-null feeMoney, and the lines travel as
        // feeJson.
        if(CollectionUtils.isNotEmpty(fees)){
            for (Map<String, String> fee : fees) {
                totalFeeMoney= totalFeeMoney.add(NumberUtils.toBigDecimal(String.valueOf(fee.get("current_fee_money"))));
            }
            if (feeMoney == null) {
                throwDbException("feeMoney is null.");
            }
            if (totalFeeMoney.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(feeMoney) != 0) {
                throwDbException("feeMoney.");
            }
            feeJson =   JSONUtils.toJSONString(fees);
        }

        // ↓↓↓ 生成map_location记录 ↓↓↓
        SyncRecord mapLocationRecord = null;
        // A location row is built only when both longitude and dimension are non-blank; source_id
        // links it to the new receipt.
        if (location != null && StringUtils.isNotBlank(location.getLongitude()) && StringUtils.isNotBlank(location.getDimension())) {
            fields = TableFieldConfiguration.getFields("biz_map_location");
            mapLocationRecord = new SyncRecord(fields.length);
            mapLocationRecord.put("id", UUIDUtils.generate());
            mapLocationRecord.put("is_deleted", CommonAttributes.FALSE);
            mapLocationRecord.put("create_date", now);
            mapLocationRecord.put("edit_date", now);
            mapLocationRecord.put("creator", enterpriseUserName);
            mapLocationRecord.put("editor", enterpriseUserName);
            mapLocationRecord.put("version", CommonAttributes.INITIAL_VERSION);
            mapLocationRecord.put("is_pushed", CommonAttributes.TRUE);

            mapLocationRecord.put("enterprise", enterpriseId);
            mapLocationRecord.put("record_date", now);
            mapLocationRecord.put("type", TypeUtils.toString(MapLocation.Type.receipt));
            mapLocationRecord.put("source_id", receiptId);
            mapLocationRecord.put("longitude", location.getLongitude());
            mapLocationRecord.put("dimension", location.getDimension());
            mapLocationRecord.put("location", location.getLocation());
        }
        // ↑↑↑ 生成map_location记录 ↑↑↑

        syncTable.put("biz_receipt", Arrays.asList(receiptRecord));
        syncTable.put("bas_customer", Arrays.asList(customerRecord));

        if(CollectionUtils.isNotEmpty(orders))
        {
            syncTable.put("biz_order", orderRecords);
            syncTable.put("biz_order_receipt", orderReceiptRecords);
        }

        if (mapLocationRecord != null) {
            syncTable.put("biz_map_location", Arrays.asList(mapLocationRecord));
        }


        // The sync table is wrapped in AppSync and serialized; a null JSON result aborts with
        // SyncException before any body field is set.
        String jsonData = JSONUtils.toJSONString(new AppSync(syncTable, null));
        if (jsonData == null) {
            throw new SyncException("Encountered an error when converting order and order details to json.");
        }
        // jsonData carries the records, and enterpriseUserId identifies the operator sending them.
        params.addBodyParameter("jsonData", jsonData);
        params.addBodyParameter("enterpriseUserId", enterpriseUserId);

        // Each fee id is added as a repeated body field of the same name, feeIds, once per entry.
        if(CollectionUtils.isNotEmpty(feeIds)){
            for (String feeId : feeIds) {
                params.addBodyParameter("feeIds", feeId);
            }
        }

        if(StringUtils.isNotBlank(feeJson)){
            params.addBodyParameter("feeJson", feeJson);
        }

        // The receipt id is also sent on its own, next to the copy inside jsonData.
        params.addBodyParameter("receiptId", receiptId);

        if(StringUtils.isNotBlank(preReceiptsJson)){
            params.addBodyParameter("preReceiptsJson", preReceiptsJson);
        }
    }

    // 直接向服务器提交收款（boss接口）
    private void submitReceipt(String customerId
            , List<Map<String, String>> orders
            , List<Map<String, String>> preReceipts
            , List<Map<String, String>> fees
            , BigDecimal receivableMoney
            , BigDecimal preReceiptMoney
            , BigDecimal feeMoney
            , BigDecimal discountMoney
            , String type
            , Receipt.PayMode payMode
            , Map<String, String> account
            , MapLocation location
            , String remark) throws DbException, HttpException, UpdateDirtyDataException {
        // Unlike fillSyncParams, this path looks up no local customer or order rows and runs no
        // stale-data check. Its date is reused for both the receipt date and the location record
        // date.
        Date date = DateUtils.now();
        String receiptId = UUIDUtils.generate();
        // Same derivation as the local path: receivable minus prepayment, fee and discount, with
        // nulls counted as zero.
        BigDecimal receiptMoney = receivableMoney.subtract(preReceiptMoney == null ? BigDecimal.ZERO : preReceiptMoney)
                .subtract(feeMoney == null ? BigDecimal.ZERO : feeMoney)
                .subtract(discountMoney == null ? BigDecimal.ZERO : discountMoney);

        // ↓↓↓ 生成receipt记录 ↓↓↓
        ReceiptVo receiptVo = new ReceiptVo();
        receiptVo.setId(receiptId);
        receiptVo.setCustomer(customerId);
        receiptVo.setStatus(Receipt.Status.created);
        receiptVo.setReceiptDate(date);
        receiptVo.setReceiptBills(CollectionUtils.isNotEmpty(orders) ? orders.size() : 0);
        receiptVo.setReceiptMoney(receiptMoney);
        receiptVo.setReceivableMoney(receivableMoney);
        receiptVo.setFeeMoney(feeMoney);
        receiptVo.setPreReceiptMoney(preReceiptMoney);
        receiptVo.setDiscountMoney(discountMoney);
        receiptVo.setType(type);
        receiptVo.setPayMode(payMode);
        receiptVo.setRemark(remark);
        // The enterprise is explicitly left null in the payload.
        receiptVo.setEnterprise(null);
        if (account != null) {
            receiptVo.setAccount(account.get("account"));
            // Each money string is parsed only when its key is present, so missing keys leave that
            // amount unset rather than zero.
            if (account.get("accountMoney") != null) {
                receiptVo.setAccountMoney(NumberUtils.toBigDecimal(String.valueOf(account.get("accountMoney"))));
            }

            receiptVo.setWechatPayAccount(account.get("wechatPayAccount"));
            if (account.get("wechatPayMoney") != null) {
                receiptVo.setWechatPayMoney(NumberUtils.toBigDecimal(String.valueOf(account.get("wechatPayMoney"))));
            }

            receiptVo.setAlipayAccount(account.get("alipayAccount"));
            if (account.get("alipayMoney") != null) {
                receiptVo.setAlipayMoney(NumberUtils.toBigDecimal(String.valueOf(account.get("alipayMoney"))));
            }
        }
        // ↑↑↑ 生成receipt记录 ↑↑↑


        BigDecimal totalOrderMoney = BigDecimal.ZERO;
        String ordersJson = null;
        if(CollectionUtils.isNotEmpty(orders)){
            for(Map<String, String> order : orders){
                // Each order's current amount is rounded half-up to two places and written back
                // into the caller's map. The caller's list is therefore changed, and the JSON
                // carries the rounded strings; e.g. 33.335 becomes 33.34.
                BigDecimal currentReceiptMoney = NumberUtils.toBigDecimal(String.valueOf(order.get("current_receipt_money"))).setScale(2, BigDecimal.ROUND_HALF_UP);
                totalOrderMoney = totalOrderMoney.add(currentReceiptMoney);
                order.put("current_receipt_money", currentReceiptMoney.toString());
            }
            if (receivableMoney == null) {
                throwDbException("receivableMoney is null.");
            }

            // The rounded order amounts must sum to receivableMoney under compareTo; rounding each
            // line first means 33.335 + 66.665 becomes 33.34 + 66.67 = 100.01.
            if (totalOrderMoney.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(receivableMoney) != 0) {
                throwDbException("receivableMoney.");
            }

            ordersJson =   JSONUtils.toJSONString(orders);

        }

        BigDecimal preReceiptMoneySum = BigDecimal.ZERO;
        String preReceiptsJson = null;
        // Prepayment lines are checked exactly as in fillSyncParams and sent as preReceiptsJson.
        if(CollectionUtils.isNotEmpty(preReceipts)) {
            for (Map<String, String> preReceipt : preReceipts) {
                preReceiptMoneySum = preReceiptMoneySum.add(NumberUtils.toBigDecimal(String.valueOf(preReceipt.get("current_pre_receipt_money"))));
            }
            if (preReceiptMoney == null) {
                throwDbException("PreReceiptMoney.");
            }
            if (preReceiptMoneySum.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(preReceiptMoney) != 0) {
                throwDbException("PreReceiptMoney.");
            }
            preReceiptsJson = JSONUtils.toJSONString(preReceipts);
        }

        BigDecimal feeMoneySum = BigDecimal.ZERO;
        String feeJson = null;

        // Fee lines must sum, rounded half-down to two places, to a non-null feeMoney before they
        // are serialized as feeJson.
        if(CollectionUtils.isNotEmpty(fees)) {
            for (Map<String, String> fee : fees) {

                feeMoneySum = feeMoneySum.add(NumberUtils.toBigDecimal(String.valueOf(fee.get("current_fee_money"))));
            }
            if (feeMoney == null) {
                throwDbException("feeMoney is null.");
            }
            if (feeMoneySum.setScale(2, BigDecimal.ROUND_HALF_DOWN).compareTo(feeMoney) != 0) {
                throwDbException("feeMoney.");
            }
            feeJson = JSONUtils.toJSONString(fees);
        }


        // ↓↓↓ 生成map_location记录 ↓↓↓
        String mapLocationJson = null;
        if (location != null && StringUtils.isNotBlank(location.getLongitude()) && StringUtils.isNotBlank(location.getDimension())) {
            // The caller's MapLocation is changed in place, receiving the record date and the
            // receipt type before it is serialized.
            location.setRecordDate(date);
            location.setType(MapLocation.Type.receipt);
            mapLocationJson = JSONUtils.toJSONString(location);
        }
        // ↑↑↑ 生成map_location记录 ↑↑↑

        RequestParams params = new RequestParams();

        // Every JSON part is added as a body field only when it is non-blank, so absent parts are
        // simply omitted from the POST.
        String receiptJson = JSONUtils.toJSONString(receiptVo);
        if(StringUtils.isNotBlank(receiptJson)){
            params.addBodyParameter("receiptJson", receiptJson);
        }
        if(StringUtils.isNotBlank(ordersJson)){
            params.addBodyParameter("ordersJson", ordersJson);
        }
        if(StringUtils.isNotBlank(feeJson)){
            params.addBodyParameter("feeJson", feeJson);
        }
        if(StringUtils.isNotBlank(preReceiptsJson)) {
            params.addBodyParameter("preReceiptsJson", preReceiptsJson);
        }
        if(StringUtils.isNotBlank(mapLocationJson)){
            params.addBodyParameter("mapLocationJson", mapLocationJson);
        }
        String url = "https://api.example:443/app/receipt/boss";
        // The body is posted to the boss receipt endpoint; the string returned by parseMessage is
        // not used here.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.receipt-v1+json", params);
        parseMessage(message);
    }

    /**
     * Created through DaoUtils on the first call and reused afterwards; only the salesman filter
     * options use it.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }

    private CustomerSynchronizer getCustomerSynchronizer() {
        if (customerSynchronizer == null) {
            // The synchronizer is looked up by table name bas_customer and cast, so it must be
            // registered for that table.
            customerSynchronizer = (CustomerSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_customer");
        }
        return customerSynchronizer;
    }

    private CustomerDao getCustomerDao() {
        if (customerDao == null) {
            // Created through DaoUtils on the first call; it supplies the customer-name filter
            // options.
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }
        return customerDao;
    }

    private OrderSynchronizer getOrderSynchronizer() {
        if (orderSynchronizer == null) {
            // Looked up by table name biz_order and cast; fillSyncParams uses it to fetch each
            // order row.
            orderSynchronizer = (OrderSynchronizer) CoreSynchronizer.getSynchronizer(context, "biz_order");
        }
        return orderSynchronizer;
    }

    /**
     * 确认收款
     *
     * @param id 待确认的收款单id
     * @throws DbException   本地数据库异常
     * @throws HttpException 网络异常
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException {
        // An empty id is rejected before any network call.
        checkStringNotEmpty(id, "ID is empty.");

        // The id is placed into the URL path and confirmed with a PUT; nothing local is changed.
        String url = String.format("https://api.example:443/app/receipt/confirm/%s", id);
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.receipt-v1+json");
        parseMessage(message);
    }

    /**
     * 查找收款单vo。
     *
     * @param id 收款单id
     * @return ReceiptVo 若找到，则返回收款单vo；否则，返回null
     * @throws DbException   本地数据库异常
     * @throws HttpException 网络异常
     */
    public ReceiptVo find(Boolean isBoss, String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        ReceiptVo receiptVo;
        // isBoss is a Boolean that is unboxed here, so a null value raises NullPointerException.
        if (!isBoss) {
            // The left join still returns the receipt when its customer is missing or deleted;
            // customer_name is then null. limit 1 yields at most one row.
            String sql = "select r.id, r.customer, r.code, r.status, r.receipt_date, r.receipt_bills, "
                    + "r.receipt_money, r.receivable_money, r.fee_money, r.discount_money, r.pre_receipt_money, r.type, r.operator_name, r.account, r.account_money, r.wechat_pay_account, r.wechat_pay_money, r.alipay_account, r.alipay_money, r.remark, "
                    + "c.name customer_name "
                    + "from biz_receipt r "
                    + "left join bas_customer c on r.customer = c.id and c.is_deleted = 0 " + "where r.id = ? and r.is_deleted = 0 limit 1";
            Cursor cursor = null;
            try {
                cursor = getDb().rawQuery(sql, new String[]{id});
                // An empty result returns null. Otherwise a single moveToNext reads the one row.
                if (cursor != null && cursor.getCount() > 0) {
                    receiptVo = new ReceiptVo();
                    if (cursor.moveToNext()) {
                        // Columns are matched by name, so the select order does not matter, and
                        // any column not named below is ignored.
                        int columnCount = cursor.getColumnCount();
                        for (int i = 0; i < columnCount; i++) {
                            String columnName = cursor.getColumnName(i);
                            if ("id".equals(columnName)) {
                                receiptVo.setId(cursor.getString(i));
                            } else if ("customer".equals(columnName)) {
                                receiptVo.setCustomer(cursor.getString(i));
                            } else if ("code".equals(columnName)) {
                                receiptVo.setCode(cursor.getString(i));
                            } else if ("status".equals(columnName)) {
                                receiptVo.setStatus(TypeUtils.toEnum(cursor.getString(i), Receipt.Status.class));
                            } else if ("receipt_date".equals(columnName)) {
                                receiptVo.setReceiptDate(TypeUtils.toDate(cursor.getLong(i)));
                            } else if ("receipt_bills".equals(columnName)) {
                                receiptVo.setReceiptBills(cursor.getInt(i));
                            } else if ("receipt_money".equals(columnName)) {
                                receiptVo.setReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("receivable_money".equals(columnName)) {
                                receiptVo.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("fee_money".equals(columnName)) {
                                receiptVo.setFeeMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("pre_receipt_money".equals(columnName)) {
                                receiptVo.setPreReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("discount_money".equals(columnName)) {
                                receiptVo.setDiscountMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("type".equals(columnName)) {
                                receiptVo.setType(cursor.getString(i));
                            } else if ("operator_name".equals(columnName)) {
                                receiptVo.setOperatorName(cursor.getString(i));
                            } else if ("account".equals(columnName)) {
                                receiptVo.setAccount(cursor.getString(i));
                            } else if ("account_money".equals(columnName)) {
                                // The nullable payment amounts are set only when the column is not
                                // NULL. Cursor.getDouble would otherwise turn NULL into 0, so the
                                // field stays unset instead.
                                if (!cursor.isNull(i)) {
                                    receiptVo.setAccountMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("wechat_pay_account".equals(columnName)) {
                                receiptVo.setWechatPayAccount(cursor.getString(i));
                            } else if ("wechat_pay_money".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    receiptVo.setWechatPayMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("alipay_account".equals(columnName)) {
                                receiptVo.setAlipayAccount(cursor.getString(i));
                            } else if ("alipay_money".equals(columnName)) {
                                if (!cursor.isNull(i)) {
                                    receiptVo.setAlipayMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("customer_name".equals(columnName)) {
                                receiptVo.setCustomerName(cursor.getString(i));
                            } else if ("remark".equals(columnName)) {
                                receiptVo.setRemark(cursor.getString(i));
                            }
                        }
                    }
                } else {
                    receiptVo = null;
                }
            } catch (RuntimeException e) {
                // Any runtime failure while querying or reading is rethrown as DbException; the
                // finally block closes the cursor on every path.
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        } else {
            // The server path fills %s with the id inside getObject and returns the parsed
            // ReceiptVo.
            String url = "https://api.example:443/app/receipt/%s";
            receiptVo = getObject(url, "application/vnd.ykx.receipt-v1+json", id, ReceiptVo.class);
        }

        return receiptVo;
    }

    /**
     * 查找分页收款vo。
     *
     * @param filters  字段过滤
     * @param orders   排序集合
     * @param pageable 分页
     * @return List ReceiptVo 若找到，则返回收款单vo列表；否则，返回空列表
     * @throws DbException   本地数据库异常
     * @throws HttpException 网络异常
     */
    public List<ReceiptVo> findPage(Boolean isBoss, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        List<ReceiptVo> receiptVos;
        if (!isBoss) {
            // Filters, orders and paging become one SQL fragment with bound parameters. Filters
            // built above use table alias r, which matches the receipt alias in this query.
            SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, orders, pageable);
            // The list query selects fewer columns than find: no prepayment, account,
            // payment-channel or remark fields, so those stay unset in each vo.
            String sql = "select r.id, r.customer, r.code, r.status, r.receipt_date, r.receipt_bills, "
                    + "r.receipt_money, r.receivable_money, r.fee_money, r.discount_money, r.type, r.operator_name, c.name customer_name "
                    + "from biz_receipt r "
                    + "left join bas_customer c on r.customer = c.id and c.is_deleted = 0 "
                    + "where r.is_deleted = 0"
                    + sqlClause;
            Cursor cursor = null;
            try {
                cursor = getDb().rawQuery(sql, sqlClause.getParameters());
                if (cursor != null && cursor.getCount() > 0) {
                    // The list is presized to the row count. An empty result returns
                    // Collections.emptyList, which cannot be modified.
                    receiptVos = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ReceiptVo receiptVo = new ReceiptVo();
                        int columnCount = cursor.getColumnCount();
                        for (int i = 0; i < columnCount; i++) {
                            String columnName = cursor.getColumnName(i);
                            if ("id".equals(columnName)) {
                                receiptVo.setId(cursor.getString(i));
                            } else if ("customer".equals(columnName)) {
                                receiptVo.setCustomer(cursor.getString(i));
                            } else if ("code".equals(columnName)) {
                                receiptVo.setCode(cursor.getString(i));
                            } else if ("status".equals(columnName)) {
                                receiptVo.setStatus(TypeUtils.toEnum(cursor.getString(i), Receipt.Status.class));
                            } else if ("receipt_date".equals(columnName)) {
                                receiptVo.setReceiptDate(TypeUtils.toDate(cursor.getLong(i)));
                            } else if ("receipt_bills".equals(columnName)) {
                                receiptVo.setReceiptBills(cursor.getInt(i));
                            } else if ("receipt_money".equals(columnName)) {
                                receiptVo.setReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("receivable_money".equals(columnName)) {
                                receiptVo.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("fee_money".equals(columnName)) {
                                receiptVo.setFeeMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("discount_money".equals(columnName)) {
                                receiptVo.setDiscountMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("type".equals(columnName)) {
                                receiptVo.setType(cursor.getString(i));
                            } else if ("operator_name".equals(columnName)) {
                                receiptVo.setOperatorName(cursor.getString(i));
                            } else if ("customer_name".equals(columnName)) {
                                receiptVo.setCustomerName(cursor.getString(i));
                            }
                        }
                        receiptVos.add(receiptVo);
                    }
                } else {
                    receiptVos = Collections.emptyList();
                }
            } catch (RuntimeException e) {
                // Runtime errors become DbException, and the cursor is always closed in finally.
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        } else {
            String url = "https://api.example:443/app/receipt";
            // The server path passes the same filters, orders and paging to queryList for the
            // receipt endpoint.
            receiptVos = queryList(url, "application/vnd.ykx.receipt-v1+json", filters, orders, pageable, ReceiptVo.class);
        }
        return receiptVos;
    }

    /**
     * 获取收款类型。
     *
     * @return 收款类型列表；本地无数据时返回null
     * @throws DbException   本地数据库异常
     * @throws HttpException 网络异常
     */
    public List<String> findTypeList(Boolean isBoss) throws DbException, HttpException {
        List<String> typeList = null;
        if (!isBoss) {
            // Distinct non-null types are listed with the most used first, e.g. a type used 12
            // times comes before one used 3 times.
            String sql = "select type from biz_receipt where is_deleted = 0 and type is not null group by type order by count(1) desc";
            Cursor cursor = null;
            try {
                cursor = getDb().rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0) {
                    typeList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(0);
                        // Blank type strings are skipped, so the list can be shorter than the row
                        // count.
                        if (StringUtils.isNotBlank(type)) {
                            typeList.add(type);
                        }
                    }
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        } else {
            String url = "https://api.example:443/app/receipt/type";
            // The server returns the type list in its message; the parsed string is read as a JSON
            // array of strings.
            Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.receipt-v1+json");
            List<String> list = JSONUtils.parseArray(parseMessage(message), String.class);
            typeList = list;
        }

        return typeList;
    }

    /**
     * 获得字段过滤参数的集合。
     *
     * @param fieldName 已命名字段名
     * @return List FieldFilterParameter
     * @throws DbException   本地数据库异常
     * @throws HttpException 网络异常
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters;
        // fieldName must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (fieldName) {
            case "salesman":
                // Salesman options are the enterprise users matching the salesman filters, sorted
                // by name. Each one filters receipts by operator id.
                List<EnterpriseUserVo> enterpriseUserVos = getEnterpriseUserDao().findPage(EnterpriseUserDao.salesmanFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(enterpriseUserVos)) {
                    fieldFilterParameters = new ArrayList<>(enterpriseUserVos.size());
                    for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVos) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, enterpriseUserVo.getName(), FieldFilter.eq("operator", enterpriseUserVo.getId(), "r")));
                    }
                } else {
                    fieldFilterParameters = null;
                }
                break;
            case "customer_name":
                // Customer-name options come from CustomerDao with the receipt alias r.
                fieldFilterParameters = getCustomerDao().findCustomerFieldFilterParameters(fieldName, "r");
                break;
            case "receipt_date":
                // Date and status options are the shared constant lists above and are returned as
                // they are.
                fieldFilterParameters = dateRangeFilterParameters;
                break;
            case "receipt_type":
                // Type options always come from the server list here, whatever mode the caller is
                // in; each type becomes an equality filter on r.type.
                List<String> types = findTypeList(true);
                if (CollectionUtils.isNotEmpty(types)) {
                    fieldFilterParameters = new ArrayList<>(types.size());
                    for (String type : types) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, type, FieldFilter.eq("type", type, "r")));
                    }
                } else {
                    fieldFilterParameters = null;
                }
                break;
            case "status":
                fieldFilterParameters = statusFilterParameters;
                break;
            default:
                fieldFilterParameters = null;
                break;
        }
        // Any case that produced null, including an unknown field name, returns an empty list
        // instead.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * 收款
     *
     * @throws DbException   本地数据库异常
     * @throws HttpException 网络异常
     */
    public void receipt(Boolean isBoss
            , String customerId
            , List<Map<String, String>> orders
            , List<Map<String, String>> preReceipts
            , List<String> feeIds
            , List<Map<String, String>> fees
            , BigDecimal totalMoney
            , BigDecimal receivableMoney
            , BigDecimal preReceiptMoney
            , BigDecimal feeMoney
            , BigDecimal discountMoney
            , Date date
            , String type
            , Receipt.PayMode payMode
            , Map<String, String> account
            , MapLocation location
            , String remark) throws DbException, HttpException, UpdateDirtyDataException {
        if (isBoss) {
            // Boss mode posts directly and does not touch the local database; feeIds, totalMoney
            // and date are not passed on.
            submitReceipt(customerId, orders, preReceipts, fees, receivableMoney, preReceiptMoney, feeMoney, discountMoney, type, payMode, account, location, remark);
        } else {
            RequestParams params = new RequestParams();
            // Capacity 6 covers the six tables fillSyncParams can add: receipt, customer, order,
            // order-receipt link, location, plus one to spare.
            SyncTable syncTable = new SyncTable(6);

            fillSyncParams(params, syncTable, customerId, orders, preReceipts, feeIds, fees, totalMoney, receivableMoney, preReceiptMoney, feeMoney, discountMoney, date, type, payMode, account, location, remark);

            // The push result maps each table name to the version the server assigned.
            AppPushResult appPushResult = CoreSynchronizer.sync(context, HttpRequest.HttpMethod.POST, "https://api.example:443/app/receipt", "application/vnd.ykx.receipt-v1+json", params)
                    .getAppPushResult();
            if (MapUtils.isNotEmpty(appPushResult)) {
                // Every record in each table has its version covered with that table's returned
                // version, so local rows match the server before they are stored.
                for (Map.Entry<String, List<SyncRecord>> syncTableEntry : syncTable.entrySet()) {
                    Long version = appPushResult.get(syncTableEntry.getKey());
                    List<SyncRecord> syncRecords = syncTableEntry.getValue();
                    for (SyncRecord syncRecord : syncRecords) {
                        syncRecord.cover("version", version);
                    }
                }
            }


            // The same records are written into the local database, whether or not a push result
            // came back.
            CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
        }
    }

    /**
     * 在线支付收款
     */
    public String receiptByOnlinePay(String customerId
            , List<Map<String, String>> orders
            , List<Map<String, String>> preReceipts
            , List<String> feeIds
            , List<Map<String, String>> fees
            , BigDecimal totalMoney
            , BigDecimal receivableMoney
            , BigDecimal preReceiptMoney
            , BigDecimal feeMoney
            , BigDecimal discountMoney
            , Date date
            , String type
            , Receipt.PayMode payMode
            , MapLocation location
            , String remark) throws DbException, HttpException {

        // Only the sync table is used to build jsonData; nothing is written to the local database
        // here. The account map is passed as null, so no account columns are sent.
        SyncTable syncTable = new SyncTable(3);
        RequestParams params = new RequestParams();
        fillSyncParams(params, syncTable, customerId, orders, preReceipts, feeIds, fees, totalMoney, receivableMoney, preReceiptMoney, feeMoney, discountMoney, date, type, payMode, null, location, remark);
        String url = null;
        String contentType = null;
        // The endpoint depends on the payment mode: alipay and wechatpay each have their own URL,
        // with the same content type.
        if (payMode == Receipt.PayMode.alipay) { // 阿里支付
            url = "https://api.example:443/app/receipt/alipay_receipt";
            contentType = "application/vnd.ykx.receipt-v1+json";
        } else if (payMode == Receipt.PayMode.wechatpay) { // 微信支付
            url = "https://api.example:443/app/receipt/wechatpay_receipt";
            contentType = "application/vnd.ykx.receipt-v1+json";
        }

        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, contentType, params);
        // Returns the string that parseMessage extracts from the server reply.
        return parseMessage(message);
    }
}
