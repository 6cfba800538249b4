/*
 * Persists temporary sales orders in the local SQLite tables biz_temporary_order and
 * biz_temporary_order_dtl, and reads them back. save turns each package promotion line into its
 * component goods lines. It then fills the header defaults, converts every detail to the goods'
 * base unit through applySaleUnit, and inserts the details and then the header, with computed
 * totals, in one transaction. find and findPage map header rows joined with the customer name and
 * settlement deadline. findOrderDtlList reads details joined with goods data and folds the
 * component rows of each package back into a single package line. delete removes a header and its
 * details together, and the helper DAOs are created on first use and cached in fields.
 */
package ue.core.biz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Settlement;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

/**
 * Relies on BaseDao for context, getDb, closeCursor, endTransaction and the check and throw
 * helpers used below.
 */
public final class TemporaryOrderDao extends BaseDao {

    /**
     * Cached collaborator DAOs; each stays null until its getter is first called and is then
     * reused for the life of this object.
     */
    private SettingDao settingDao;
    private CustomerDao customerDao;
    private GoodsDao goodsDao;
    private PackagePromotionDao packagePromotionDao;

    /**
     * Lazy lookup through DaoUtils with the inherited context; the same pattern backs the three
     * getters below.
     */
    private SettingDao getSettingDao() {
        if (settingDao == null) {
            settingDao = DaoUtils.getInstance(context, SettingDao.class);
        }
        return settingDao;
    }

    private CustomerDao getCustomerDao() {
        if (customerDao == null) {
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }
        return customerDao;
    }

    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }
        return goodsDao;
    }

    private PackagePromotionDao getPackagePromotionDao() {
        if (packagePromotionDao == null) {
            packagePromotionDao = DaoUtils.getInstance(context, PackagePromotionDao.class);
        }
        return packagePromotionDao;
    }

    /**
     * Physically removes a temporary order and all of its detail rows; it does not set is_deleted,
     * unlike the filters the readers use.
     */
    public void delete(String id)
            throws DbException {

        checkStringNotEmpty(id, "ID is empty.");

        SQLiteDatabase db = null;
        try {
            db = getDb();
            // Both deletes share one transaction, so a failure in the second leaves the header
            // deletion uncommitted as well.
            db.beginTransaction();

            // 删除订单
            String sql = "delete from biz_temporary_order where id = ?";
            Object[] bindArgs = new Object[]{id};
            // Details are matched on the backquoted `order` column, because order is an SQL
            // keyword; deleting details whose header is already gone simply affects no rows.
            db.execSQL(sql, bindArgs);

            // 删除订单明细
            sql = "delete from biz_temporary_order_dtl where `order` = ? ";
            bindArgs = new Object[]{id};
            db.execSQL(sql, bindArgs);

            // Reached only when both statements ran without throwing; endTransaction in finally
            // runs in every case, so without this mark the work is not committed.
            db.setTransactionSuccessful();

        } catch (RuntimeException re) {
            throw new DbException(re);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * Loads one temporary order header by id, or returns null when no live row exists; details are
     * read separately through findOrderDtlList.
     */
    public OrderVo find(String id)
            throws DbException, HttpException {

        checkStringNotEmpty(id, "ID is empty.");

        Cursor cursor = null;
        try {
            // Left joins keep the order even when its customer or settlement is missing or
            // soft-deleted, because the is_deleted tests sit in the join conditions; customer_name
            // and settlement_deadline then come back null. debt_money is computed in SQL, for
            // example receivable 100 minus receipt 40 gives 60.
            String sql = "select o.id, o.edit_date, o.enterprise, o.customer, c.name customer_name, o.code, o.order_date, o.type, o.is_return, o.is_allowances, o.is_truck_sale, o.status, o.total_qty, o.total_money, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, o.operator, o.operator_name, o.settle_type, o.settlement, s.deadline settlement_deadline, o.shipper_name, o.ship_vehicle, o.ship_date, o.unapproved_reason, o.source_order, o.delivery_warehouse, o.signature_image, o.signature_image_url, o.preferential, o.pre_receipt_money, o.discount_money, o.remark from biz_temporary_order o left join bas_customer c on o.customer = c.id and c.is_deleted = 0 left join bas_settlement s on o.settlement = s.id and s.is_deleted = 0 where o.id = ? and o.is_deleted = 0 limit 1";
            SQLiteDatabase db = getDb();
            cursor = db.rawQuery(sql, new String[] {id});

            OrderVo order = null;
            // A cursor with zero rows leaves order null, which is what the caller receives for an
            // unknown or deleted id.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    order = new OrderVo();
                    // Marks the value object as coming from the temporary tables rather than from
                    // regular orders.
                    order.setIsTemporary(true);

                    // Columns are dispatched by name rather than by position, so reordering the
                    // select list is harmless and any unmatched column is silently ignored.
                    int columnCount = cursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            order.setId(cursor.getString(i));
                        } else if ("edit_date".equals(columnName)) {
                            // Dates are stored as long values and converted back through
                            // TypeUtils.toDate.
                            order.setEditDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("enterprise".equals(columnName)) {
                            order.setEnterprise(cursor.getString(i));
                        } else if ("customer".equals(columnName)) {
                            order.setCustomer(cursor.getString(i));
                        } else if ("customer_name".equals(columnName)) {
                            order.setCustomerName(cursor.getString(i));
                        } else if ("code".equals(columnName)) {
                            order.setCode(cursor.getString(i));
                        } else if ("order_date".equals(columnName)) {
                            order.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("type".equals(columnName)) {
                            // Enum columns hold the constant name as text and are mapped back with
                            // TypeUtils.toEnum.
                            order.setType(TypeUtils.toEnum(cursor.getString(i), Order.Type.class));
                        } else if ("is_return".equals(columnName)) {
                            // Booleans are stored as integers and converted through
                            // TypeUtils.toBoolean.
                            order.setIsReturn(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("is_allowances".equals(columnName)) {
                            order.setIsAllowances(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("is_truck_sale".equals(columnName)) {
                            order.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("status".equals(columnName)) {
                            order.setStatus(TypeUtils.toEnum(cursor.getString(i), Order.Status.class));
                        } else if ("total_qty".equals(columnName)) {
                            // Amounts are read as double and then wrapped as BigDecimal, so they
                            // carry the precision of a double. These columns are not null-checked
                            // here, unlike the nullable detail columns in findOrderDtlList.
                            order.setTotalQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("total_money".equals(columnName)) {
                            order.setTotalMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("receivable_money".equals(columnName)) {
                            order.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("receipt_money".equals(columnName)) {
                            order.setReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("debt_money".equals(columnName)) {
                            // Derived column from the select list, not a stored field.
                            order.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("operator".equals(columnName)) {
                            order.setOperator(cursor.getString(i));
                        } else if ("operator_name".equals(columnName)) {
                            order.setOperatorName(cursor.getString(i));
                        } else if ("settle_type".equals(columnName)) {
                            order.setSettleType(TypeUtils.toEnum(cursor.getString(i), Customer.SettleType.class));
                        } else if ("settlement".equals(columnName)) {
                            order.setSettlement(cursor.getString(i));
                        } else if ("settlement_deadline".equals(columnName)) {
                            order.setSettlementDeadline(TypeUtils.toEnum(cursor.getString(i), Settlement.Deadline.class));
                        } else if ("shipper_name".equals(columnName)) {
                            order.setShipperName(cursor.getString(i));
                        } else if ("ship_vehicle".equals(columnName)) {
                            order.setShipVehicle(cursor.getString(i));
                        } else if ("ship_date".equals(columnName)) {
                            order.setShipDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("unapproved_reason".equals(columnName)) {
                            order.setUnapprovedReason(cursor.getString(i));
                        } else if ("source_order".equals(columnName)) {
                            order.setSourceOrderId(cursor.getString(i));
                        } else if ("delivery_warehouse".equals(columnName)) {
                            order.setDeliveryWarehouse(cursor.getString(i));
                        } else if ("signature_image".equals(columnName)) {
                            order.setSignatureImage(cursor.getString(i));
                        } else if ("signature_image_url".equals(columnName)) {
                            order.setSignatureImageUrl(cursor.getString(i));
                        } else if ("preferential".equals(columnName)) {
                            order.setPreferential(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("pre_receipt_money".equals(columnName)) {
                            order.setPreReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("discount_money".equals(columnName)) {
                            order.setDiscountMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("remark".equals(columnName)) {
                            order.setRemark(cursor.getString(i));
                        }
                    }
                }
            }

            // Only the first row is read; the query already limits the result to one row.
            return order;

        } catch (RuntimeException re) {
            // Runtime failures from SQLite or from the conversions are rethrown as DbException.
            throw new DbException(re);
        } finally {
            // Runs on every path, including the early null return and exceptions.
            closeCursor(cursor);
        }
    }

    /**
     * Returns the live detail rows of one temporary order with goods data joined. Component rows
     * of a package promotion are replaced by one synthetic package line per promotion, and the
     * result is empty, never null, when no rows exist.
     */
    public List<OrderDtlVo> findOrderDtlList(String orderId)
            throws DbException, HttpException {

        checkStringNotEmpty(orderId, "ID is empty.");

        Cursor cursor = null;
        List<OrderDtlVo> dtls;
        try {
            // Goods are left-joined, so a detail whose goods row is missing or soft-deleted still
            // appears, with null goods fields.
            String sql = "select d.id, d.goods, d.is_gift, d.sale_unit, d.sale_qty, d.sale_price, d.discount_rate, d.money, d.original_sale_price, d.min_sale_price, d.max_sale_price, d.cost_price, d.delivery_warehouse, d.package_promotion, d.package_qty, d.return_reason, d.production_date, d.gift_type, d.remark, g.code goods_code, g.barcode, g.lu_barcode, g.mid_barcode, g.name goods_name, g.sale_mode, g.category_name, g.brand_name, g.spec, g.property1, g.property2, g.property3, g.header_image_url, g.enable_multi_unit, g.lu_unit, g.mid_unit, g.unit, g.retail_price, g.available_period from biz_temporary_order_dtl d left join bas_goods g on d.goods = g.id and g.is_deleted = 0 where d.is_deleted = 0 and d.`order` = ?";
            SQLiteDatabase db = getDb();
            cursor = db.rawQuery(sql, new String[]{orderId});

            if (cursor != null && cursor.getCount() > 0) {
                // Capacity is the row count; the later merge step may replace this list with a
                // shorter or longer one.
                dtls = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    OrderDtlVo dtl = new OrderDtlVo();
                    int columnCount = cursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            dtl.setId(cursor.getString(i));
                        } else if ("goods".equals(columnName)) {
                            dtl.setGoods(cursor.getString(i));
                        } else if ("is_gift".equals(columnName)) {
                            dtl.setIsGift(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("sale_unit".equals(columnName)) {
                            dtl.setSaleUnit(cursor.getString(i));
                        } else if ("sale_qty".equals(columnName)) {
                            dtl.setSaleQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("sale_price".equals(columnName)) {
                            dtl.setSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("discount_rate".equals(columnName)) {
                            // Nullable numeric columns are checked with isNull so that a stored
                            // null stays null on the value object instead of turning into a
                            // number.
                            if (!cursor.isNull(i)) {
                                dtl.setDiscountRate(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("money".equals(columnName)) {
                            dtl.setMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("original_sale_price".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                dtl.setOriginalSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("min_sale_price".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                dtl.setMinSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("max_sale_price".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                dtl.setMaxSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("cost_price".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                dtl.setCostPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("delivery_warehouse".equals(columnName)) {
                            dtl.setDeliveryWarehouse(cursor.getString(i));
                        } else if ("package_promotion".equals(columnName)) {
                            dtl.setPackagePromotion(cursor.getString(i));
                        } else if ("package_qty".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                dtl.setPackageQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("return_reason".equals(columnName)) {
                            dtl.setReturnReason(cursor.getString(i));
                        } else if ("production_date".equals(columnName)) {
                            dtl.setProductionDate(cursor.getString(i));
                        } else if ("gift_type".equals(columnName)) {
                            dtl.setGiftType(cursor.getString(i));
                        } else if ("remark".equals(columnName)) {
                            dtl.setRemark(cursor.getString(i));

                        } else if ("goods_code".equals(columnName)) {
                            // From here on, the fields come from the joined bas_goods columns,
                            // renamed in the select list where they would clash with detail
                            // columns.
                            dtl.setGoodsCode(cursor.getString(i));
                        } else if ("barcode".equals(columnName)) {
                            dtl.setBarcode(cursor.getString(i));
                        } else if ("lu_barcode".equals(columnName)) {
                            dtl.setLuBarcode(cursor.getString(i));
                        } else if ("mid_barcode".equals(columnName)) {
                            dtl.setMidBarcode(cursor.getString(i));
                        } else if ("goods_name".equals(columnName)) {
                            dtl.setGoodsName(cursor.getString(i));
                        } else if ("sale_mode".equals(columnName)) {
                            dtl.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                        } else if ("category_name".equals(columnName)) {
                            dtl.setCategoryName(cursor.getString(i));
                        } else if ("brand_name".equals(columnName)) {
                            dtl.setBrandName(cursor.getString(i));
                        } else if ("spec".equals(columnName)) {
                            dtl.setSpec(cursor.getString(i));
                        } else if ("property1".equals(columnName)) {
                            dtl.setProperty1(cursor.getString(i));
                        } else if ("property2".equals(columnName)) {
                            dtl.setProperty2(cursor.getString(i));
                        } else if ("property3".equals(columnName)) {
                            dtl.setProperty3(cursor.getString(i));
                        } else if ("header_image_url".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                // The stored value is a path; a fixed host prefix is prepended to
                                // form the full image URL, and a null path leaves the URL unset.
                                dtl.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
                            }
                        } else if ("enable_multi_unit".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                dtl.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                            }
                        } else if ("lu_unit".equals(columnName)) {
                            dtl.setLuUnit(cursor.getString(i));
                        } else if ("mid_unit".equals(columnName)) {
                            dtl.setMidUnit(cursor.getString(i));
                        } else if ("unit".equals(columnName)) {
                            dtl.setUnit(cursor.getString(i));
                        } else if ("retail_price".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                dtl.setRetailPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("available_period".equals(columnName)) {
                            if (!cursor.isNull(i)) {
                                dtl.setAvailablePeriod(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        }
                    }

                    dtls.add(dtl);
                }
            } else {
                // The immutable shared empty list is returned when there are no rows, so callers
                // must not add to it; the merge below is skipped in that case.
                dtls = Collections.emptyList();
            }

        } catch (RuntimeException re) {
            throw new DbException(re);
        } finally {
            closeCursor(cursor);
        }

        // 套装明细合并为一条套装商品明细
        if (CollectionUtils.isNotEmpty(dtls)) {
            // tempDtls collects the output in first-seen order: ordinary lines are copied as they
            // are, and each package promotion adds at most one synthetic line.
            List<OrderDtlVo> tempDtls = new ArrayList<>();
            // Promotion ids already handled; later component rows of the same promotion are
            // skipped without another lookup.
            List<String> packagePromotionIds = new ArrayList<>();
            for (OrderDtlVo dtl : dtls) {
                // Any row with a package promotion is never copied into the result itself; it is
                // represented only by the synthetic line built below.
                if (StringUtils.isNotBlank(dtl.getPackagePromotion())) {
                    String packagePromotionId = dtl.getPackagePromotion();
                    if (!packagePromotionIds.contains(packagePromotionId)) {
                        // If the promotion no longer exists, its id is not recorded, so every
                        // further row of that promotion repeats this lookup and all of them are
                        // dropped.
                        PackagePromotion packagePromotion = getPackagePromotionDao().find(packagePromotionId);
                        if (packagePromotion != null) {
                            // Looks for goods linked to the promotion; only the first match is
                            // used to describe the package line.
                            List<GoodsVo> giftList = getGoodsDao().findPage(false, new FieldFilter[]{FieldFilter.eq("package_promotion", packagePromotionId, "g")}, null, null);
                            if (CollectionUtils.isNotEmpty(giftList)) {
                                // The package line borrows its id, codes, names, properties and
                                // units from this goods record.
                                GoodsVo gift = giftList.get(0);
                                OrderDtlVo orderDtl = new OrderDtlVo();
                                orderDtl.setOrder(dtl.getOrder());
                                orderDtl.setGoods(gift.getId());
                                orderDtl.setPackagePromotion(packagePromotionId);
                                // The first component row carries packageQty, which save writes as
                                // the number of packages, so it becomes the sale quantity of the
                                // merged line.
                                orderDtl.setPackageQty(dtl.getPackageQty());
                                orderDtl.setSaleQty(dtl.getPackageQty());
                                // The unit price comes from the current promotion's package money,
                                // not from the package_sale_price stored with the rows; a null
                                // price counts as zero in the money below.
                                orderDtl.setSalePrice(packagePromotion.getPackageMoney());
                                orderDtl.setSaleUnit(gift.getLuUnit());
                                // A missing discount rate defaults to ONE_HUNDRED, meaning no
                                // discount.
                                orderDtl.setDiscountRate(dtl.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED : dtl.getDiscountRate());
                                // Money is qty times price times rate over ONE_HUNDRED, rounded
                                // half up to two places. For example 3 packages at 20.00 with rate
                                // 90 give 3 × 20 × 90 / 100 = 54.00.
                                orderDtl.setMoney(orderDtl.getSaleQty().multiply(orderDtl.getSalePrice() != null ? orderDtl.getSalePrice() : BigDecimal.ZERO).multiply(orderDtl.getDiscountRate()).divide(CommonAttributes.ONE_HUNDRED, 2, BigDecimal.ROUND_HALF_UP));
                                orderDtl.setIsGift(false);
                                orderDtl.setGoodsCode(gift.getCode());
                                orderDtl.setBarcode(gift.getBarcode());
                                orderDtl.setGoodsName(gift.getName());
                                orderDtl.setBrandName(gift.getBrandName());
                                orderDtl.setCategoryName(gift.getCategoryName());
                                orderDtl.setSpec(gift.getSpec());
                                orderDtl.setProperty1(gift.getProperty1());
                                orderDtl.setProperty2(gift.getProperty2());
                                orderDtl.setProperty3(gift.getProperty3());
                                orderDtl.setLuUnit(gift.getLuUnit());
                                orderDtl.setUnit(gift.getUnit());
                                tempDtls.add(orderDtl);
                            }
                            // Recorded even when no linked goods were found, so a promotion with
                            // no goods yields no line at all, and its rows are still skipped.
                            packagePromotionIds.add(packagePromotionId);
                        }
                    }
                } else {
                    // Lines without a package promotion pass through unchanged.
                    tempDtls.add(dtl);
                }
            }
            // The merged list is a new mutable ArrayList.
            dtls = tempDtls;
        }

        return dtls;
    }

    /**
     * Lists temporary order headers with a reduced column set. Filters, orders and paging are
     * turned into SQL by SQLUtils, with their values bound as parameters.
     */
    public List<OrderVo> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {

        // Filters are combined with AND; the returned clause supplies both the SQL text and its
        // parameter values.
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(
            SQLUtils.Connector.and,
            filters,
            orders,
            pageable);

        // The clause text is appended right after the soft-delete test, so it must fit after
        // o.is_deleted = 0.
        String sql = "select o.id, o.customer, c.name customer_name, o.code, o.order_date, o.type, o.is_return, o.is_allowances, o.is_truck_sale, o.status, o.total_qty, o.total_money, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, o.operator, o.operator_name, o.settle_type, o.settlement, o.source_order, s.deadline settlement_deadline from biz_temporary_order o left join bas_customer c on o.customer = c.id and c.is_deleted = 0 left join bas_settlement s on o.settlement = s.id and s.is_deleted = 0 where o.is_deleted = 0" + clause;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDb();
            // Filter values go in as bind arguments rather than being concatenated into the SQL.
            cursor = db.rawQuery(sql, clause.getParameters());

            List<OrderVo> orders0;
            if (cursor != null && cursor.getCount() > 0) {
                orders0 = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    OrderVo order0 = new OrderVo();
                    // Same column-name mapping as in find, but only for the columns this query
                    // selects; the other fields stay unset.
                    order0.setIsTemporary(true);

                    int columnCount = cursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            order0.setId(cursor.getString(i));
                        } else if ("customer".equals(columnName)) {
                            order0.setCustomer(cursor.getString(i));
                        } else if ("customer_name".equals(columnName)) {
                            order0.setCustomerName(cursor.getString(i));
                        } else if ("code".equals(columnName)) {
                            order0.setCode(cursor.getString(i));
                        } else if ("order_date".equals(columnName)) {
                            order0.setOrderDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("type".equals(columnName)) {
                            order0.setType(TypeUtils.toEnum(cursor.getString(i), Order.Type.class));
                        } else if ("is_return".equals(columnName)) {
                            order0.setIsReturn(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("is_allowances".equals(columnName)) {
                            order0.setIsAllowances(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("is_truck_sale".equals(columnName)) {
                            order0.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("status".equals(columnName)) {
                            order0.setStatus(TypeUtils.toEnum(cursor.getString(i), Order.Status.class));
                        } else if ("total_qty".equals(columnName)) {
                            order0.setTotalQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("total_money".equals(columnName)) {
                            order0.setTotalMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("receivable_money".equals(columnName)) {
                            order0.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("receipt_money".equals(columnName)) {
                            order0.setReceiptMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("debt_money".equals(columnName)) {
                            order0.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("operator".equals(columnName)) {
                            order0.setOperator(cursor.getString(i));
                        } else if ("operator_name".equals(columnName)) {
                            order0.setOperatorName(cursor.getString(i));
                        } else if ("settle_type".equals(columnName)) {
                            order0.setSettleType(TypeUtils.toEnum(cursor.getString(i), Customer.SettleType.class));
                        } else if ("settlement".equals(columnName)) {
                            order0.setSettlement(cursor.getString(i));
                        } else if ("source_order".equals(columnName)) {
                            order0.setSourceOrderId(cursor.getString(i));
                        } else if ("settlement_deadline".equals(columnName)) {
                            order0.setSettlementDeadline(TypeUtils.toEnum(cursor.getString(i), Settlement.Deadline.class));
                        }
                    }

                    orders0.add(order0);
                }
            } else {
                // The empty result is a mutable list, unlike the empty result of findOrderDtlList.
                orders0 = new ArrayList<>(1);
            }

            return orders0;

        } catch (RuntimeException re) {
            throw new DbException(re);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Creates a new temporary order from the header and its details and assigns a fresh id to the
     * order and to each stored detail. Package promotion lines are expanded first, header fields
     * are defaulted, and then details and header are inserted in one transaction with totals
     * computed from the details.
     */
    public void save(Order order, List<? extends OrderDtl> dtls)
            throws DbException {

        checkNotNull(order, "Order is empty.");
        // Both checks run before any lookup or write; an empty detail list is rejected.
        checkCollectionNotEmpty(dtls, "Order details are empty.");

        // 判断收款金额
        if (BigDecimal.ZERO.compareTo(order.getReceiptMoney()) != 0 && order.getReceivableMoney().compareTo(order.getReceiptMoney()) != 0) {
            // The receipt must be either zero or equal to the receivable amount. With receivable
            // 100, a receipt of 0 or 100 passes, but 40 throws before anything is written.
            throwDbException("Partial receipting is not supported.");
        }

        // 创建订单明细
        List<OrderDtl> dtls0 = new ArrayList<>();
        // Builds dtls0, the list that is actually stored; the caller's package lines are replaced
        // by their component goods.
        for (OrderDtl dtl : dtls) {

            // 套产品单品处理
            if (StringUtils.isNotBlank(dtl.getPackagePromotion())) {
                // Component goods and their per-package quantities come from the promotion
                // definition.
                List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtls = getPackagePromotionDao().findPackagePromotionGoodsDtlList(dtl.getPackagePromotion());
                if (CollectionUtils.isNotEmpty(packagePromotionGoodsDtls)) {
                    for (PackagePromotionGoodsDtlVo packagePromotionGoodsDtl : packagePromotionGoodsDtls) {
                        OrderDtl orderDtl = new OrderDtl();
                        orderDtl.setGoods(packagePromotionGoodsDtl.getGoods());
                        orderDtl.setPackagePromotion(dtl.getPackagePromotion());
                        // The package line's sale quantity and price are kept on every component
                        // as packageQty and packageSalePrice, which findOrderDtlList later uses to
                        // rebuild a single package line.
                        orderDtl.setPackageQty(dtl.getSaleQty());
                        orderDtl.setPackageSalePrice(dtl.getSalePrice());
                        orderDtl.setIsGift(packagePromotionGoodsDtl.getIsGift());
                        orderDtl.setSaleUnit(packagePromotionGoodsDtl.getUnit());
                        orderDtl.setSalePrice(packagePromotionGoodsDtl.getPrice());
                        // The component quantity is its per-package qty times the number of
                        // packages, for example 2 per package × 3 packages = 6.
                        orderDtl.setSaleQty(packagePromotionGoodsDtl.getQty().multiply(dtl.getSaleQty()));
                        orderDtl.setDiscountRate(dtl.getDiscountRate());
                        // The ship quantity starts equal to the sale quantity.
                        orderDtl.setShipQty(orderDtl.getSaleQty());
                        orderDtl.setPriceSource(OrderDtl.PriceSource.promotionPrice);
                        orderDtl.setOriginalSalePrice(packagePromotionGoodsDtl.getSourcePrice());
                        orderDtl.setMinSalePrice(packagePromotionGoodsDtl.getMinSalePrice());
                        orderDtl.setMaxSalePrice(packagePromotionGoodsDtl.getMaxSalePrice());
                        orderDtl.setRemark(packagePromotionGoodsDtl.getRemark());
                        dtls0.add(orderDtl);
                    }
                }

                // The package line itself is never inserted; if the promotion has no component
                // rows, the line disappears from the saved order.
                continue;
            }

            dtls0.add(dtl);
        }

        Date now = DateUtils.now();
        // The order id is generated once and shared as the `order` foreign key by every detail
        // inserted below.
        String orderId = UUIDUtils.generate();

        order.setId(orderId);
        order.setIsDeleted(false);
        // The creation and edit timestamps and the creator and editor all come from the current
        // principal and the same now value.
        order.setCreateDateAndEditDate(now);
        order.setCreatorAndEditor(PrincipalUtils.getName(context));
        order.setEnterprise(PrincipalUtils.getEnterpriseId(context));
        order.setOrderDate(now);
        // The return and allowance flags are derived solely from the type: returnOrder sets the
        // return flag, allowancesOrder sets the allowance flag, and every other listed type clears
        // both.
        switch (order.getType()) {
            case beginSalesOrder:
                order.setIsAllowances(false);
                order.setIsReturn(false);
                break;

            case salesOrder:
                order.setIsAllowances(false);
                order.setIsReturn(false);
                break;

            case returnOrder:
                order.setIsAllowances(false);
                order.setIsReturn(true);
                break;

            case allowancesOrder:
                order.setIsAllowances(true);
                order.setIsReturn(false);
                break;

            case oweGoodsOrder:
                order.setIsAllowances(false);
                order.setIsReturn(false);
                break;
        }

        order.setIsCancelled(false);
        // Every new order starts as created; the truck-sale branch below may override this status.
        order.setStatus(Order.Status.created);
        // Operator fields supplied by the caller are kept, and blanks fall back to the current
        // principal.
        if (StringUtils.isBlank(order.getOperator())) {
            order.setOperator(PrincipalUtils.getId(context));
        }
        if (StringUtils.isBlank(order.getOperatorName())) {
            order.setOperatorName(PrincipalUtils.getName(context));
        }
        // Settle type and settlement are always taken from the customer record, replacing whatever
        // the caller set.
        order.setSettleType(getCustomerDao().findSettleType(order.getCustomer()));
        order.setSettlement(getCustomerDao().findSettlement(order.getCustomer()));
        order.setSourceOrderId(TypeUtils.toNullIfEmpty(order.getSourceOrder()));
        // Optional amounts default to zero so the header insert never binds null for them.
        order.setPreferential(order.getPreferential() != null ? order.getPreferential() : BigDecimal.ZERO);
        order.setPreReceiptMoney(order.getPreReceiptMoney() != null ? order.getPreReceiptMoney() : BigDecimal.ZERO);
        order.setDiscountMoney(order.getDiscountMoney() != null ? order.getDiscountMoney() : BigDecimal.ZERO);
        order.setRemark(TypeUtils.toNullIfEmpty(order.getRemark()));
        order.setPrints(0);
        // A null truck-sale flag becomes false. A true flag makes oweGoodsOrder approved, while
        // every other type becomes finished with settle and out dates set to now.
        if (order.getIsTruckSale() == null) {
            order.setIsTruckSale(false);
        } else if (BooleanUtils.isTrue(order.getIsTruckSale())) {
            if (order.getType().equals(Order.Type.oweGoodsOrder)) {
                order.setStatus(Order.Status.approved);
            } else {
                order.setStatus(Order.Status.finished);
                order.setSettleDate(now);
                order.setOutDate(now);
            }
        }

        SQLiteDatabase db = null;
        try {
            db = getDb();
            db.beginTransaction();

            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalMoney = BigDecimal.ZERO;
            BigDecimal totalCost = BigDecimal.ZERO;
            // Flags aggregated over all details and written to the header after the loop.
            boolean isUpdatedSalePrice = false;
            boolean isOutOfSalePriceRange = false;
            boolean hasGift = false;
            // Detail ids share a prefix: a generated id with its last three characters removed.
            String temp = UUIDUtils.generate();
            String auto = temp.substring(0, temp.length() - 3);
            // Starts at 99, so the pre-increment gives suffixes 100, 101 and so on; the first 900
            // ids have the same length as a generated id.
            int autoNum = 99;

            // 插入订单明细
            for (OrderDtl orderDtl : dtls0) {
                String id0 = auto + String.valueOf(++autoNum);
                orderDtl.setId(id0);
                orderDtl.setIsDeleted(false);
                orderDtl.setCreateDateAndEditDate(now);
                orderDtl.setCreatorAndEditor(order.getCreator());
                orderDtl.setEnterprise(order.getEnterprise());
                orderDtl.setOrder(orderId);
                // Relies on the return flag set by the type switch above; returns do not reduce
                // stock and other lines do.
                orderDtl.setReduceStock(!order.getIsReturn());
                BigDecimal money = BigDecimal.ZERO;
                // Gift lines always have zero money; others use price × qty, with a rate other
                // than ONE_HUNDRED applied as a percentage, for example 30 × 2 × 90 / 100 = 54.
                if (BooleanUtils.isNotTrue(orderDtl.getIsGift())) {
                    money = orderDtl.getSalePrice().multiply(orderDtl.getSaleQty());
                    BigDecimal discountRate = orderDtl.getDiscountRate();
                    if (discountRate != null && CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0) {
                        money = money.multiply(discountRate).divide(CommonAttributes.ONE_HUNDRED);
                    }
                }
                // Must be set before applySaleUnit, which derives the base-unit price from this
                // money.
                orderDtl.setMoney(money);
                // Empty strings are stored as null.
                orderDtl.setPackagePromotion(TypeUtils.toNullIfEmpty(orderDtl.getPackagePromotion()));
                orderDtl.setReturnReason(TypeUtils.toNullIfEmpty(orderDtl.getReturnReason()));
                orderDtl.setProductionDate(TypeUtils.toNullIfEmpty(orderDtl.getProductionDate()));
                orderDtl.setGiftType(TypeUtils.toNullIfEmpty(orderDtl.getGiftType()));
                orderDtl.setRemark(TypeUtils.toNullIfEmpty(orderDtl.getRemark()));

                // 车销，或自动审核且自动配送时，记录成本价
                Setting autoapproveOrder = getSettingDao().find(Setting.Code.autoapproveOrder);
                Setting autoDeliverOrder = getSettingDao().find(Setting.Code.autoDeliverOrder);
                // Cost is recorded for truck sales, or when both the autoapproveOrder and
                // autoDeliverOrder settings exist and are true; in any other case costPrice keeps
                // the value the caller supplied. Both settings are read for every detail.
                if (BooleanUtils.isTrue(order.getIsTruckSale())
                        || (autoapproveOrder != null && autoapproveOrder.getBooleanValue(false) && autoDeliverOrder != null && autoDeliverOrder.getBooleanValue(false))) {
                    // Assumes the goods row exists; its cost price defaults to zero when unset.
                    Goods orderDtlGoods = getGoodsDao().find(orderDtl.getGoods());
                    BigDecimal costPrice = (orderDtlGoods.getCostPrice() != null ? orderDtlGoods.getCostPrice() : BigDecimal.ZERO);
                    if (orderDtlGoods.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        // For bulkSales and threeUnitSales goods the cost is divided by luQty to
                        // six places, for example 24 / 12 = 2.000000, with luQty treated as 1 when
                        // null.
                        costPrice = costPrice.divide(orderDtlGoods.getLuQty() != null ? orderDtlGoods.getLuQty() : BigDecimal.ONE, 6, BigDecimal.ROUND_HALF_UP);
                    }
                    orderDtl.setCostPrice(costPrice);
                }

                // 处理多单位
                applySaleUnit(orderDtl);

                // applySaleUnit has run by this point, so qty, unit and price are in the base
                // unit, while the sale quantity and money are totalled as entered.
                totalQty = totalQty.add(orderDtl.getSaleQty());
                totalMoney = totalMoney.add(orderDtl.getMoney());
                // Cost totals use base-unit qty times cost price; lines without a cost price add
                // nothing.
                totalCost = orderDtl.getCostPrice() != null ? totalCost.add(orderDtl.getCostPrice().multiply(orderDtl.getQty())) : totalCost;
                // Once one line has a sale price that differs from its original price, on a
                // non-gift line with a known original, the flag stays true for the rest of the
                // loop.
                if (!isUpdatedSalePrice && (BooleanUtils.isTrue(orderDtl.getIsGift()) || orderDtl.getOriginalSalePrice() == null || orderDtl.getOriginalSalePrice().compareTo(orderDtl.getSalePrice()) == 0)) {
                    isUpdatedSalePrice = false;
                } else {
                    isUpdatedSalePrice = true;
                }
                // Set if any line's sale price falls below its min or above its max; a missing
                // bound is not checked.
                isOutOfSalePriceRange = isOutOfSalePriceRange
                        || (orderDtl.getMinSalePrice() != null && orderDtl.getSalePrice().compareTo(orderDtl.getMinSalePrice()) < 0)
                        || (orderDtl.getMaxSalePrice() != null && orderDtl.getSalePrice().compareTo(orderDtl.getMaxSalePrice()) > 0);
                // Set if any detail is a gift.
                hasGift = hasGift || BooleanUtils.isTrue(orderDtl.getIsGift());

                String sql = "insert into biz_temporary_order_dtl ( id, is_deleted, create_date, edit_date, creator, editor, enterprise, `order`, goods, reduce_stock, is_gift, sale_unit, ship_unit, sale_qty, ship_qty, sale_price, price_source, qty, unit, discount_rate, money, original_sale_price, min_sale_price, max_sale_price, price, cost_price, delivery_warehouse, package_promotion, package_qty, package_sale_price, return_reason, production_date, gift_type, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                Object[] bindArgs = new Object[]{
                    id0, TypeUtils.toInteger(orderDtl.getIsDeleted()), TypeUtils.toLong(now), TypeUtils.toLong(now), orderDtl.getCreator(), orderDtl.getEditor(), orderDtl.getEnterprise(), orderDtl.getOrder(),
                    orderDtl.getGoods(), TypeUtils.toInteger(orderDtl.getReduceStock()), TypeUtils.toInteger(orderDtl.getIsGift()), orderDtl.getSaleUnit(), orderDtl.getSaleUnit(), Double.valueOf(TypeUtils.toDouble(orderDtl.getSaleQty())), Double.valueOf(TypeUtils.toDouble(orderDtl.getSaleQty())), Double.valueOf(TypeUtils.toDouble(orderDtl.getSalePrice())),
                    TypeUtils.toString(orderDtl.getPriceSource()), Double.valueOf(TypeUtils.toDouble(orderDtl.getQty())), orderDtl.getUnit(), orderDtl.getDiscountRate() != null ? orderDtl.getDiscountRate() : CommonAttributes.ONE_HUNDRED, Double.valueOf(TypeUtils.toDouble(orderDtl.getMoney())), TypeUtils.toDouble(orderDtl.getOriginalSalePrice(), null), TypeUtils.toDouble(orderDtl.getMinSalePrice(), null), TypeUtils.toDouble(orderDtl.getMaxSalePrice(), null), TypeUtils.toDouble(orderDtl.getPrice(), null), TypeUtils.toDouble(orderDtl.getCostPrice(), null),
                    order.getDeliveryWarehouse(), orderDtl.getPackagePromotion(), TypeUtils.toDouble(orderDtl.getPackageQty(), null), TypeUtils.toDouble(orderDtl.getPackageSalePrice(), null), orderDtl.getReturnReason(), orderDtl.getProductionDate(), orderDtl.getGiftType(), orderDtl.getRemark()
                };
                db.execSQL(sql, bindArgs);
            }

            // The totals are checked only after every detail has been inserted; a failure here
            // throws before the transaction is marked successful.
            checkNumberRange(totalQty, "Total qty is out of range.");
            checkNumberRange(totalMoney, "Total money is out of range.");
            checkNumberRange(totalCost, "Total cost is out of range.");
            // Totals are copied onto the caller's order object as well as into the insert below.
            order.setTotalQty(totalQty);
            order.setTotalMoney(totalMoney);
            order.setTotalCost(totalCost);
            order.setIsUpdatedSalePrice(isUpdatedSalePrice);
            order.setIsOutOfSalePriceRange(isOutOfSalePriceRange);
            order.setHasGift(hasGift);

            // 插入订单
            String sql = "insert into biz_temporary_order ( id, is_deleted, create_date, edit_date, creator, editor, enterprise, customer, code, order_date, settle_date, out_date, type, is_return, is_allowances, is_cancelled, status, total_qty, total_money, total_cost, receivable_money, receipt_money, is_updated_sale_price, is_out_of_sale_price_range, has_gift, is_truck_sale, operator, operator_name, settle_type, settlement, prints, receipt, source_order, delivery_warehouse, signature_image, signature_image_url, preferential, pre_receipt_money, discount_money, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Both create_date and edit_date are bound from the create date, and the computed
            // totals are bound directly.
            Object[] bindArgs = new Object[]{
                orderId, TypeUtils.toInteger(order.getIsDeleted()), TypeUtils.toLong(order.getCreateDate()), TypeUtils.toLong(order.getCreateDate()), order.getCreator(), order.getEditor(), order.getEnterprise(), order.getCustomer(),
                order.getCode(), TypeUtils.toLong(order.getOrderDate()), TypeUtils.toLong(order.getSettleDate()), TypeUtils.toLong(order.getOutDate()), TypeUtils.toString(order.getType()), TypeUtils.toInteger(order.getIsReturn()), TypeUtils.toInteger(order.getIsAllowances()), TypeUtils.toInteger(order.getIsCancelled()), TypeUtils.toString(order.getStatus()), Double.valueOf(TypeUtils.toDouble(totalQty)), Double.valueOf(TypeUtils.toDouble(totalMoney)), Double.valueOf(TypeUtils.toDouble(totalCost)), Double.valueOf(TypeUtils.toDouble(order.getReceivableMoney())), Double.valueOf(TypeUtils.toDouble(order.getReceiptMoney())), TypeUtils.toInteger(order.getIsUpdatedSalePrice()), TypeUtils.toInteger(order.getIsOutOfSalePriceRange()), TypeUtils.toInteger(order.getHasGift()), TypeUtils.toInteger(order.getIsTruckSale()), order.getOperator(), order.getOperatorName(), TypeUtils.toString(order.getSettleType()), order.getSettlement(), order.getPrints(), order.getReceipt(), order.getSourceOrder(), order.getDeliveryWarehouse(), order.getSignatureImage(), order.getSignatureImageUrl(), order.getPreferential(), order.getPreReceiptMoney(), order.getDiscountMoney(), order.getRemark()
            };
            db.execSQL(sql, bindArgs);

            // Marked only after the header insert, so details are never committed without their
            // header.
            db.setTransactionSuccessful();

        } catch (RuntimeException re) {
            throw new DbException(re);
        } finally {
            endTransaction(db);
        }
    }

    // 处理多单位：按基本单位换算数量和价格
    private void applySaleUnit(OrderDtl orderDtl)
            throws DbException {
        // Converts a detail from its sale unit into the goods' base unit and fills qty, unit and
        // price. It reads the goods record for the mode, units and pack counts, and it requires
        // money to be set already.
        GoodsVo goods = getGoodsDao().find(orderDtl.getGoods());
        goods.getEnableMultiUnit();
        // Unit names are compared as strings with the detail's sale unit to pick a branch.
        Goods.SaleMode saleMode = goods.getSaleMode();
        String saleUnit = orderDtl.getSaleUnit();
        BigDecimal saleQty = orderDtl.getSaleQty();
        String unit = goods.getUnit();
        String midUnit = goods.getMidUnit();
        String luUnit = goods.getLuUnit();
        BigDecimal midQty = goods.getMidQty();
        BigDecimal luQty = goods.getLuQty();

        // 按大包单位销售
        if ((saleMode.equals(Goods.SaleMode.bulkSales) || saleMode.equals(Goods.SaleMode.threeUnitSales)) && luUnit != null && StringUtils.equals(luUnit, saleUnit)) {
            // Sale in the lu unit of bulkSales or threeUnitSales goods: qty becomes saleQty ×
            // luQty, using 1 when luQty is null.
            orderDtl.setUnit(unit);
            // The product is rounded half up to two decimals.
            orderDtl.setQty(saleQty.multiply(luQty != null ? luQty : BigDecimal.ONE).setScale(2, BigDecimal.ROUND_HALF_UP));
            // The base price is money over qty to ten places, which bakes in any discount.
            BigDecimal price = orderDtl.getMoney().divide(orderDtl.getQty(), 10, BigDecimal.ROUND_HALF_DOWN);
            BigDecimal discountRate = orderDtl.getDiscountRate();
            if (discountRate != null && CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0) {
                // The discount is taken back out: price / rate × ONE_HUNDRED. For 2 at 30 with
                // luQty 12 and rate 90, money 54 over qty 24 gives 2.25, and 2.25 / 90 × 100 gives
                // 2.5, which equals 30 / 12.
                price = price.divide(orderDtl.getDiscountRate(), 10, BigDecimal.ROUND_HALF_DOWN).multiply(CommonAttributes.ONE_HUNDRED);
            }
            orderDtl.setPrice(price);

        // 按中包单位销售
        } else if (saleMode.equals(Goods.SaleMode.threeUnitSales) && midUnit != null && midQty != null && StringUtils.equals(midUnit, saleUnit)) {
            // Sale in the mid unit of threeUnitSales goods with a known midQty: the same
            // conversion using midQty.
            orderDtl.setUnit(unit);
            orderDtl.setQty(saleQty.multiply(midQty).setScale(2, BigDecimal.ROUND_HALF_UP));
            BigDecimal price = orderDtl.getMoney().divide(orderDtl.getQty(), 10, BigDecimal.ROUND_HALF_DOWN);
            BigDecimal discountRate = orderDtl.getDiscountRate();
            if (discountRate != null && CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0) {
                price = price.divide(orderDtl.getDiscountRate(), 10, BigDecimal.ROUND_HALF_DOWN).multiply(CommonAttributes.ONE_HUNDRED);
            }
            orderDtl.setPrice(price);

        } else {
            // Any other sale unit, including the base unit itself, is stored as it is: qty equals
            // the sale quantity and price equals the sale price.
            orderDtl.setUnit(saleUnit);
            orderDtl.setQty(saleQty);
            orderDtl.setPrice(orderDtl.getSalePrice());
        }
    }
}
