/*
 * Handles pre-receipts, which are read either from the remote app API or from the local SQLite
 * database depending on a bossFront flag. When bossFront is true, findPage and countBalance call
 * the server. Otherwise they turn the same FieldFilter objects into a WHERE, ORDER and LIMIT
 * clause through SQLUtils and query biz_pre_receipt joined to bas_customer under aliases p and c;
 * this is why the filters here carry the alias "p". Confirm, delete, find, save and update each
 * pass an API URL. getFieldFilterParameters supplies the filter choices, taking customers and
 * salesmen from lazily created CustomerDao and EnterpriseUserDao instances.
 */
package ue.core.biz.dao;

import android.database.Cursor;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

public final class PreReceiptDao extends BaseDao {
    /**
     * Attributes for the ordinary list; the boss list adds salesman in front. Each name has a case
     * in getFieldFilterParameters.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_name", "pre_receipt_date", "status");
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("salesman", "customer_name", "pre_receipt_date", "status");

    /**
     * Date bounds on pre_receipt_date qualified with alias "p", which matches the local SQL, so
     * the same filters work in the joined query.
     */
    private static final List<FieldFilterParameter> preReceiptDateFilters = Arrays.asList(
        new FieldFilterParameter("pre_receipt_date", "begin_date", null,
            FieldFilter.ge("pre_receipt_date", 0, "p")),
        new FieldFilterParameter("pre_receipt_date", "end_date", null,
            FieldFilter.le("pre_receipt_date", 0, "p")));
    /**
     * Two status choices, created and finished, each an equality filter on p.status.
     */
    private static final List<FieldFilterParameter> statusFilters = Arrays.asList(
        new FieldFilterParameter("status", "created_receipt", null,
            FieldFilter.eq("status", PreReceipt.Status.created, "p")),
        new FieldFilterParameter("status", "finished_receipt", null,
            FieldFilter.eq("status", PreReceipt.Status.finished, "p")));

    private EnterpriseUserDao enterpriseUserDao;
    private CustomerDao customerDao;

    /**
     * Both DAO getters create their instance through DaoUtils with this context on the first call
     * and reuse it afterwards.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null)
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);

        return enterpriseUserDao;
    }

    private CustomerDao getCustomerDao() {
        if (customerDao == null)
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);

        return customerDao;
    }

    /**
     * Sends a PUT with no body to the confirm path; the reply is not used.
     */
    public void confirm(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/pre_receipt/confirm/%s", id);
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.pre_receipt-v1+json"));
    }

    /**
     * bossFront is unboxed, so a null value throws NullPointerException. customerId is read only
     * in the server branch and fieldFilters only in the local branch.
     */
    public BigDecimal countBalance(Boolean bossFront, String customerId, FieldFilter[] fieldFilters)
            throws DbException, HttpException {
        BigDecimal balance = BigDecimal.ZERO;
        if (bossFront) {
            String url = String.format("https://api.example:443/app/pre_receipt/count_balance/%s", customerId);
            String response = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                    "application/vnd.ykx.pre_receipt-v1+json", null));
            // If parsing gives null, the balance falls back to zero, so this branch never returns
            // null.
            balance = JSONUtils.parseObject(response, BigDecimal.class);
            if (balance == null)
                balance = BigDecimal.ZERO;
        } else {
            // Orders and paging are passed as null because the query returns a single sum, so only
            // the WHERE part is needed.
            SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, null, null);
            // Deleted pre-receipts are excluded, and customers are joined only when they are not
            // deleted, so the filters in the clause may refer to either alias.
            String sql = "select sum(p.balance) balance "
                    + "from biz_pre_receipt p left join bas_customer c on p.customer = c.id and c.is_deleted = 0 "
                    + "where p.is_deleted = 0 " + clause;
            Cursor cursor = null;
            try {
                // SUM over no matching rows still returns one row whose value is NULL. getString
                // then gives null, the blank check skips it and the balance stays zero. For two
                // rows with balances 100 and 25.5, the string "125.5" becomes a BigDecimal of
                // 125.5.
                cursor = getDb().rawQuery(sql, clause.getParameters());
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    if (StringUtils.isNotBlank(cursor.getString(0)))
                        balance = new BigDecimal(cursor.getString(0));
                }
            } catch (RuntimeException e) {
                // Runtime failures from the query or from parsing are rethrown as DbException, and
                // the finally block closes the cursor on every path.
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }

        return balance;
    }

    public void delete(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        deleteEntity("https://api.example:443/app/pre_receipt/%s", "application/vnd.ykx.pre_receipt-v1+json", id);
    }

    public PreReceiptVo find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        return getObject("https://api.example:443/app/pre_receipt/%s", "application/vnd.ykx.pre_receipt-v1+json", id, PreReceiptVo.class);
    }

    /**
     * Same bossFront split as countBalance: true pages through the server, while false runs the
     * local query with filters, orders and paging turned into SQL.
     */
    public List<PreReceiptVo> findPage(Boolean bossFront, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        List<PreReceiptVo> preReceipts;
        if (bossFront) {
            String url = "https://api.example:443/app/pre_receipt";
            preReceipts = queryList(url, "application/vnd.ykx.pre_receipt-v1+json", fieldFilters, fieldOrders, pageable, PreReceiptVo.class);
        } else {
            SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);
            // Columns are read by name, so the select list and the if chain below must stay in
            // step. code and status are quoted with backquotes in the SQL, but the cursor reports
            // their names without them, so the plain names still match.
            String sql = "select p.id, p.customer, p.`code`, p.`status`, p.pre_receipt_date, p.pre_receipt_money, "
                    + "p.balance, p.operator, p.operator_name, c.name customer_name "
                    + "from biz_pre_receipt p left join bas_customer c on p.customer = c.id and c.is_deleted = 0 "
                    + "where p.is_deleted = 0" + clause;
            Cursor cursor = null;
            try {
                cursor = getDb().rawQuery(sql, clause.getParameters());
                // An empty result returns Collections.emptyList, which cannot be modified; a
                // non-empty one is a new ArrayList sized to the row count.
                if (cursor != null && cursor.getCount() > 0) {
                    preReceipts = new ArrayList<>(cursor.getCount());
                    PreReceiptVo preReceipt;
                    while (cursor.moveToNext()) {
                        preReceipt = new PreReceiptVo();
                        // Each column of the row is matched against the known names, and any
                        // column with another name is ignored. customer_name comes from the LEFT
                        // JOIN and is null when no undeleted customer matches. Dates are read as
                        // long values and money columns as doubles before TypeUtils converts them.
                        for (int i = 0, j = cursor.getColumnCount(); i < j; i++) {
                            String columnName = cursor.getColumnName(i);
                            if ("id".equals(columnName))
                                preReceipt.setId(cursor.getString(i));
                            else if ("customer".equals(columnName))
                                preReceipt.setCustomer(cursor.getString(i));
                            else if ("code".equals(columnName))
                                preReceipt.setCode(cursor.getString(i));
                            else if ("status".equals(columnName))
                                preReceipt.setStatus(TypeUtils.toEnum(cursor.getString(i), PreReceipt.Status.class));
                            else if ("pre_receipt_date".equals(columnName))
                                preReceipt.setPreReceiptDate(TypeUtils.toDate(cursor.getLong(i)));
                            else if ("pre_receipt_money".equals(columnName))
                                preReceipt.setPreReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            else if ("balance".equals(columnName))
                                preReceipt.setBalance(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            else if ("operator".equals(columnName))
                                preReceipt.setOperator(cursor.getString(i));
                            else if ("operator_name".equals(columnName))
                                preReceipt.setOperatorName(cursor.getString(i));
                            else if ("customer_name".equals(columnName))
                                preReceipt.setCustomerName(cursor.getString(i));
                        }

                        preReceipts.add(preReceipt);
                    }
                } else
                    preReceipts = Collections.emptyList();
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }

        return preReceipts;
    }

    public List<FieldFilterParameter> getFieldFilterParameters(String attribute) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        switch (attribute) {
            case "customer_name":
                // Customer choices use alias "p" so that they fit the local SQL.
                fieldFilterParameters = getCustomerDao().findCustomerFieldFilterParameters(attribute, "p");
                break;
            case "salesman":
                // Loads the enterprise users that match salesmanFilters, sorted by name. Each one
                // becomes a choice that filters p.operator by that user's id.
                List<EnterpriseUserVo> salesmen = getEnterpriseUserDao().findPage(
                    EnterpriseUserDao.salesmanFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(salesmen)) {
                    fieldFilterParameters = new ArrayList<>(salesmen.size());
                    for (EnterpriseUserVo salesman : salesmen)
                        fieldFilterParameters.add(new FieldFilterParameter(attribute, null, salesman.getName(),
                            FieldFilter.eq("operator", salesman.getId(), "p")));
                }
                break;
            case "pre_receipt_date":
                fieldFilterParameters = preReceiptDateFilters;
                break;
            case "status":
                fieldFilterParameters = statusFilters;
                break;
        }

        // An unknown attribute or an empty salesman list gives an empty list; a null attribute
        // throws NullPointerException from the String switch.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * The caller's entity is changed before it is sent. Status becomes created, operator id and
     * name come from PrincipalUtils for this context, an empty remark becomes null and enterprise
     * is cleared.
     */
    public void save(PreReceipt entity, String orderPlaceingId) throws DbException, HttpException {
        checkNotNull(entity, "PreReceipt is empty.");

        entity.setStatus(PreReceipt.Status.created);
        entity.setOperator(PrincipalUtils.getId(context));
        entity.setOperatorName(PrincipalUtils.getName(context));
        entity.setRemark(TypeUtils.toNullIfEmpty(entity.getRemark()));
        entity.setEnterprise(null);

        // The entity JSON goes as a query-string parameter, and orderPlacingId is added only when
        // it is not blank. This call uses the v2 media type, while the other calls in this class
        // use v1.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("entityJson", JSONUtils.toJSONString(entity));
        if (StringUtils.isNotBlank(orderPlaceingId))
            params.addQueryStringParameter("orderPlacingId", orderPlaceingId);

        // the server answers with the id of the saved receipt
        String response = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST,
            "https://api.example:443/app/pre_receipt",
            "application/vnd.ykx.pre_receipt-v2+json", params));
        // An empty reply leaves the entity's id unchanged.
        if (StringUtils.isNotEmpty(response))
            entity.setId(response);
    }

    /**
     * An id is required. Unlike save, status, operator and enterprise stay as the caller set them;
     * only the remark is changed before putEntity sends the entity.
     */
    public void update(PreReceipt entity) throws DbException, HttpException {
        checkNotNull(entity, "PreReceipt is empty.");
        checkStringNotEmpty(entity.getId(), "PreReceipt ID is empty.");

        entity.setRemark(TypeUtils.toNullIfEmpty(entity.getRemark()));

        putEntity("https://api.example:443/app/pre_receipt/%s", "application/vnd.ykx.pre_receipt-v1+json", entity);
    }
}
