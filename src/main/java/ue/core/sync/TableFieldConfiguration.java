/*
 * Builds, once at class load, the registry of synchronized tables and their columns. Each
 * registerTable call appends the table name to the all-tables array, to its weight group, to the
 * history array if flagged, and to either the frequent or the infrequent array. It also stores the
 * table's column list, which starts with the shared common columns. A separate map names each
 * table's image URL columns. getFields, getImageFileFields and getTables answer lookups against
 * these structures, which the sync task and service use to pick which tables to send in each call.
 */
package ue.core.sync;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import ue.core.common.util.HashMapUtils;

/**
 * 表字段信息配置类。
 */
public final class TableFieldConfiguration {
    /**
     * 所有同步表。
     */
    public static String[] TABLES = new String[0];

    /**
     * 常用同步表。
     */
    public static String[] FREQUENT_TABLES = new String[0];

    /**
     * 非常用同步表。
     */
    public static String[] INFREQUENT_TABLES = new String[0];

    /**
     * 历史数据同步表。
     */
    public static String[] HISTORY_DATA_TABLES = new String[0];

    /**
     * 根据数据重要性分组的同步表。
     */
    private static final Map<DataWeight, String[]> tablesByWeight = new HashMap<>(HashMapUtils.bestInitialCapacity(3));

    /**
     * 根据表名称分组的字段列表。
     */
    private static final Map<String, String[]> fieldsByTable = new HashMap<>();

    /**
     * 根据表名称分组的图片字段列表。
     */
    private static Map<String, String[]> imageFieldsByTable = new HashMap<>();

    /**
     * 每个表的公共字段。
     */
    private static final String[] commonFields;

    static {
        // This must run before the first registerTable call. If it ran later, commonFields would
        // still be null there, and ArrayUtils.addAll with a null first array returns only the
        // second, so those tables would silently lose their common columns.
        commonFields = new String[]{
                "id", "is_deleted", "create_date", "edit_date",
                "creator", "editor", "version"};

        // Registration order fixes the order of names in every array, including each weight group,
        // and so sets the order of the per-table and paired calls in a full sync.
        registerTable("bas_setting", DataWeight.medium, false, true, "enterprise", "code", "value", "remark");
        registerTable("bas_enterprise_user_setting", DataWeight.low, false, true, "enterprise", "enterprise_user", "role_owners", "code", "value", "remark");
        registerTable("bas_customer", DataWeight.medium, false, true, "enterprise", "code", "name", "pinyin_acronym", "status", "category_name",
                "group", "salesman", "salesman_name", "goods_price_category_name", "route_code", "route", "settle_type",
                "settlement", "settle_customer", "settle_date", "credit_limit", "credit_days", "debt_bills", "debt_money", "receivable_money",
                "pre_receipt_balance", "trade_money_sum", "discount_rate", "allow_order_online", "is_truck_sale", "last_trade_date",
                "last_trade_money", "last_receipt_date", "last_visit_date", "contact_person", "mobile", "phone", "email", "license",
                "province_code", "province_name", "city_code", "city_name", "county_code", "county_name",
                "address", "longitude", "dimension", "delivery_warehouse", "header_image", "header_image_url",
                "store_format_new", "store_nature_new", "model", "imported_goods_scale", "tall_supermarket", "is_store",
                "property1", "property2", "property3", "remark");

        registerTable("bas_customer_category", DataWeight.low, false, true, "enterprise", "name");
        registerTable("bas_goods", DataWeight.high, false, true, "enterprise", "code", "name", "pinyin_acronym",
                "status", "barcode", "lu_barcode", "mid_barcode", "category_code", "category_name", "brand_name",
                "spec", "unit", "sale_mode", "enable_multi_unit", "lu_unit", "lu_qty", "mid_unit", "mid_qty",
                "retail_price", "cost_price", "fixed_cost", "min_sale_price", "max_sale_price", "enable_price_change",
                "header_image", "header_image_url", "property1", "property2", "property3", "package_promotion", "description", "available_period", "is_default_gift", "is_new", "remark");

        registerTable("bas_goods_category", DataWeight.low, false, true, "enterprise", "code", "name", "parent", "is_leaf");
        registerTable("bas_goods_brand", DataWeight.low, false, true, "enterprise", "name", "is_objective");
        registerTable("bas_goods_price_category", DataWeight.low, false, true, "enterprise", "name");
        registerTable("bas_warehouse", DataWeight.low, false, true, "enterprise", "name", "is_delivery");
        registerTable("bas_unit", DataWeight.low, false, true, "enterprise", "name", "remark");
        registerTable("bas_goods_price", DataWeight.high, false, true, "enterprise", "goods", "category_name", "price",
                "mid_price", "lu_price", "remark");

        registerTable("bas_goods_history_price", DataWeight.high, false, true, "enterprise", "goods", "price", "mid_price", "lu_price",
                "category_name", "customer", "remark");

        registerTable("bas_goods_negotiated_price", DataWeight.high, false, true, "enterprise", "customer", "goods", "price",
                "mid_price", "lu_price", "remark");

        registerTable("bas_time_promotion", DataWeight.medium, false, true, "enterprise", "name", "begin_date",
                "end_date", "type", "enable", "remark");

        registerTable("bas_time_promotion_goods_dtl", DataWeight.medium, false, true, "enterprise", "time_promotion", "goods",
                "price", "mid_price", "lu_price", "remark");

        registerTable("bas_time_promotion_customer_dtl", DataWeight.medium, false, true, "enterprise",
                "time_promotion", "customer", "customer_category", "remark");

        // Weight "no" tables land in a group that full sync never asks for, since it requests only
        // high, medium and low. Frequent is false, so they go to the infrequent array rather than
        // the frequent one.
        registerTable("bas_image", DataWeight.no, false, false, "enterprise", "type", "biz_id", "source_url",
                "large_url", "medium_url", "thumbnail_url", "sort");

        registerTable("bas_inspection_image_category", DataWeight.low, false, true, "enterprise", "name", "remark");

        registerTable("bas_inspection_image", DataWeight.no, false, false, "enterprise", "customer",
                "shooter", "shooter_name", "shoot_date", "remark");

        registerTable("bas_inspection_image_dtl", DataWeight.no, false, false, "enterprise", "inspection_image",
                "category_name", "image", "image_url", "remark");

        registerTable("bas_package_promotion", DataWeight.medium, false, true, "enterprise", "name", "begin_date",
                "end_date", "type", "enable", "package_money", "source_money", "remark");

        registerTable("bas_package_promotion_goods_dtl", DataWeight.medium, false, true, "enterprise", "package_promotion", "goods",
                "unit", "qty", "source_price", "price", "money", "is_gift", "remark");

        registerTable("bas_package_promotion_customer_dtl", DataWeight.medium, false, true, "enterprise",
                "package_promotion", "customer", "customer_category", "remark");

        registerTable("bas_settlement", DataWeight.low, false, true, "enterprise", "name", "deadline", "days", "remark");
        registerTable("bas_enterprise_user_customer_relation", DataWeight.high, false, true, "enterprise",
                "type", "enterprise_user", "customer", "route");

        registerTable("bas_return_reason", DataWeight.low, false, true, "enterprise", "reason", "remark");
        registerTable("bas_role_sys_app_permission", DataWeight.medium, false, true, "enterprise", "role", "sys_app_permission", "code");
        registerTable("bas_bill_code", DataWeight.low, false, true, "enterprise", "type", "prefix", "postfix", "remark");
        registerTable("bas_gift_type", DataWeight.low, false, true, "enterprise", "type", "remark");
        registerTable("bas_customer_brand_price", DataWeight.high, false, true, "enterprise", "customer", "goods_brand", "price_category", "remark");
        registerTable("bas_home_goods", DataWeight.medium, false, true, "enterprise", "type", "goods", "remark");

        // The historyData flag is true only for the biz_order family, biz_receipt, biz_move and
        // biz_move_dtl, eight tables in all. These make up the history array used by the
        // range-bounded sync.
        registerTable("biz_order", DataWeight.high, true, true, "enterprise", "customer", "code", "order_date",
                "type", "is_return", "is_allowances", "is_cancelled", "status", "total_qty",
                "total_money", "total_cost", "receivable_money", "receipt_money", "is_updated_sale_price",
                "is_out_of_sale_price_range", "has_gift", "is_truck_sale", "operator", "operator_name",
                "department", "settle_type", "settlement", "prints", "receipt", "out_date", "shipper",
                "shipper_name", "ship_date", "ship_vehicle", "approve_date", "approver",
                "approver_name", "unapproved_reason", "source_order", "delivery_warehouse",
                "pre_receipt_date", "signature_image", "signature_image_url", "preferential",
                "pre_receipt_money", "discount_money", "total_volume", "total_weight", "remark");

        registerTable("biz_order_dtl", DataWeight.high, true, true, "enterprise", "order", "goods", "reduce_stock",
                "is_gift", "sale_unit", "ship_unit", "sale_qty", "ship_qty", "sale_price", "price_source",
                "discount_rate", "money", "original_sale_price", "min_sale_price", "max_sale_price", "price",
                "cost_price", "unapproved_reason", "qty", "unit", "delivery_warehouse", "package_promotion",
                "package_qty", "package_sale_price", "time_promotion", "return_reason", "production_date",
                "gift_type", "remark");

        registerTable("biz_order_stock_dtl", DataWeight.high, true, true, "enterprise", "order", "goods", "current_qty",
                "remark");

        registerTable("biz_order_placing_order", DataWeight.high, true, true, "enterprise", "order_placing", "order",
                "current_return_goods_money");

        registerTable("biz_order_receipt", DataWeight.high, true, true, "enterprise", "order", "receipt", "current_receipt_money");

        registerTable("biz_receipt", DataWeight.high, true, true, "enterprise", "customer", "code", "status",
                "receipt_date", "receipt_bills", "receipt_money", "receivable_money", "fee_money",
                "pre_receipt_money", "discount_money", "type", "operator", "operator_name", "department",
                "pay_mode", "account", "account_money", "wechat_pay_account", "wechat_pay_money",
                "alipay_account", "alipay_money", "remark");

        registerTable("biz_goods_stock", DataWeight.high, false, true, "enterprise", "goods", "warehouse", "qty");
        registerTable("biz_goods_stock_available_period", DataWeight.high, false, true, "enterprise", "goods",
                "goods_stock", "warehouse", "production_date", "qty", "remark");
        registerTable("biz_map_location", DataWeight.high, false, true, "enterprise", "record_date", "type",
                "source_id", "longitude", "dimension", "location", "remark");

        registerTable("biz_move", DataWeight.high, true, true, "enterprise", "warehouse_out", "warehouse_in", "code",
                "status", "move_date", "total_lu_qty", "total_mid_qty", "total_qty", "total_money",
                "operator", "operator_name", "handlers", "handlers_name", "signature_image", "signature_image_url",
                "remark");

        registerTable("biz_move_dtl", DataWeight.high, true, true, "enterprise", "move", "goods",
                "move_unit", "move_qty", "move_price", "move_money",
                "unit", "qty", "price", "package_promotion", "package_qty", "production_date", "remark");

        // 临时单表：不参与按重要性的同步，不属于常用同步表，且只有公共字段。
        registerTable("biz_temporary_order", DataWeight.no, false, false);
        // With no extra columns, each of these tables gets exactly the seven common columns.
        registerTable("biz_temporary_order_dtl", DataWeight.no, false, false);

        // These entries are kept apart from the column lists and are not checked against them.
        // Each name here does appear among its table's registered columns, for example
        // header_image_url for bas_customer.
        imageFieldsByTable.put("biz_order", new String[]{"signature_image_url"});
        imageFieldsByTable.put("bas_inspection_image_dtl", new String[]{"image_url"});
        imageFieldsByTable.put("bas_image", new String[]{"source_url", "large_url", "medium_url",
                "thumbnail_url"});
        imageFieldsByTable.put("bas_customer", new String[]{"header_image_url"});
        imageFieldsByTable.put("bas_goods", new String[]{"header_image_url"});
        imageFieldsByTable.put("biz_move", new String[]{"signature_image_url"});
    }

    // 不允许实例化。
    private TableFieldConfiguration() {
    }

    /**
     * Each ArrayUtils.add returns a new, longer array, so every call replaces the public array
     * reference instead of growing it in place. Nothing checks for duplicates: registering a name
     * twice would list it twice in the arrays and replace its column list.
     */
    private static void registerTable(String tableName, DataWeight weight, boolean historyData, boolean frequent, String... fields) {
        TABLES = ArrayUtils.add(TABLES, tableName);

        // The first table of a weight creates that group's array; later tables are appended to it.
        // The result is put back into the map because a new array is made each time.
        String[] tables = tablesByWeight.get(weight);
        if (tables == null) {
            tables = new String[]{tableName};
        } else {
            tables = ArrayUtils.add(tables, tableName);
        }
        tablesByWeight.put(weight, tables);

        // A table can be both history and frequent, so the history array overlaps the frequent and
        // infrequent arrays rather than splitting them.
        if (historyData) {
            HISTORY_DATA_TABLES = ArrayUtils.add(HISTORY_DATA_TABLES, tableName);
        }

        if (frequent) {
            FREQUENT_TABLES = ArrayUtils.add(FREQUENT_TABLES, tableName);
        } else {
            INFREQUENT_TABLES = ArrayUtils.add(INFREQUENT_TABLES, tableName);
        }

        // Common columns come first. For example, bas_customer_category ends up with id,
        // is_deleted, create_date, edit_date, creator, editor, version, enterprise and name, nine
        // entries.
        fields = ArrayUtils.addAll(commonFields, fields);
        fieldsByTable.put(tableName, fields);
    }

    /**
     * 根据指定的表名称获取字段列表。
     *
     * @param table 表名称。
     * @return 字段列表。
     */
    public static String[] getFields(String table) {
        // Returns null for a name that was never registered.
        return fieldsByTable.get(table);
    }

    /**
     * 获取指定表的带有图片的列表。
     *
     * @param tables 表名列表。
     * @return 带有图片的列表。
     */
    public static Map<String, String[]> getImageFileFields(String... tables) {
        // A null or empty argument gives null rather than an empty map, so callers must handle
        // both null and an empty result.
        if (ArrayUtils.isEmpty(tables)) {
            return null;
        }

        // Tables with no image columns are left out. For example, asking for bas_goods and
        // bas_unit gives a map holding only bas_goods with header_image_url.
        Map<String, String[]> result = new HashMap<>(HashMapUtils.bestInitialCapacity(tables.length));

        for (String table : tables) {
            String[] fields = imageFieldsByTable.get(table);

            if (fields != null) {
                result.put(table, fields);
            }
        }

        return result;
    }

    /**
     * 获取指定重要性的表。
     *
     * @param weight 重要性。
     * @return 表名列表。
     */
    public static String[] getTables(DataWeight weight) {
        // A null weight skips the lookup, and a weight with no registered tables also finds
        // nothing; both cases fall through to the empty array below. So callers never get null
        // back.
        String[] tables = null;

        if (weight != null) {
            tables = tablesByWeight.get(weight);
        }

        if (tables == null) {
            tables = ArrayUtils.EMPTY_STRING_ARRAY;
        }

        // This is the same array object held in the weight map, not a copy.
        return tables;
    }

    /**
     * 数据重要性枚举类。
     */
    public enum DataWeight {
        /**
         * Tables tagged "no" are left out of the weighted batches of a full sync.
         */
        no,
        low,
        medium,
        high
    }
}
