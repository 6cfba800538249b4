/*
 * Builds and empties the app's local SQLite schema through static helpers that are never
 * instantiated. createSchema runs createTables, which issues one plain CREATE TABLE per table, and
 * then createIndexes. cleanData walks the table names in TableFieldConfiguration.TABLES and
 * deletes every row from each, leaving the tables themselves in place. migrate and createIndexes
 * have empty bodies, so a version upgrade and the index step change nothing in the database. Every
 * statement goes through SQLiteDatabase.execSQL one at a time, and none of these methods opens a
 * transaction of its own.
 */
package ue.core.common.db;

import android.database.sqlite.SQLiteDatabase;

import ue.core.sync.TableFieldConfiguration;

/**
 * Holds only static helpers, and the class is final, so behaviour cannot be extended by
 * subclassing; callers reach it through the class name with an open SQLiteDatabase.
 */
public final class DbBuilder {

	/**
	 * The private constructor stops anyone from creating instances, since every member is static
	 * and there is no per-instance state to hold.
	 */
	private DbBuilder() {
	}
	
	/**
	 * Package-private and empty, so any oldVersion/newVersion pair, including a downgrade, leaves
	 * the schema exactly as it was. It does not call createSchema either, which matters because
	 * createTables uses plain "create table" and would throw on the first table that already
	 * exists in an upgraded database.
	 */
	static void migrate(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

    /**
     * Deletes data but keeps the schema, so the database can be refilled without running
     * createSchema again. The statements run in the order of TABLES, one per name. Because no
     * transaction is opened here, a failure on one name, such as a name with no matching table,
     * throws SQLException after the earlier tables are already emptied, unless the caller wraps
     * the call in a transaction. An empty TABLES does nothing.
     */
    public static void cleanData(SQLiteDatabase database) {

        // The loop covers only the names TableFieldConfiguration.TABLES holds; a table created in
        // createTables but absent from that list keeps its rows.
        for (String table : TableFieldConfiguration.TABLES) {
            // A DELETE with no WHERE clause removes every row. The name is wrapped in backticks so
            // SQLite reads it as an identifier, the same quoting createTables uses. For example,
            // if TABLES held "bas_unit", the statement run would be: delete from `bas_unit`.
            database.execSQL("delete from `" + table + "`");
        }
	}

	/**
	 * Intended for a database with none of these tables yet, because any existing table makes its
	 * CREATE TABLE statement throw and stops the remaining statements. Tables come first so that
	 * any index statements added to createIndexes later can refer to tables that already exist.
	 */
	static void createSchema(SQLiteDatabase database) {

		// Creates each table in sequence. If a statement fails partway, the tables created before
		// it stay, unless the caller's transaction is rolled back.
		createTables(database);

		// Runs after every table exists. The method body is empty, so only the automatic index
		// SQLite builds for each primary key is present.
		createIndexes(database);
	}

	/**
	 * Every table starts with the same columns: a text id as primary key, then is_deleted,
	 * create_date, edit_date, creator, editor, version, is_pushed and enterprise. The two
	 * biz_temporary_order tables are the exception, since they lack version and is_pushed. Flags
	 * and dates are stored in integer columns, amounts and quantities in real columns, and
	 * references to other rows in text columns. No foreign keys are declared, so SQLite does not
	 * check that a referenced id exists.
	 */
	private static void createTables(SQLiteDatabase database) {

// @formatter:off 
        {//sql-part#1
			// Order header table. The not null columns, such as customer, code, type, status,
			// total_qty, total_money, receivable_money, receipt_money, operator, settle_type and
			// delivery_warehouse, must be given on every insert or SQLite raises a constraint
			// error. Its detail rows live in biz_order_dtl and biz_order_stock_dtl, which point
			// back through their `order` column.
			database
					.execSQL("create table `biz_order` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `customer` text not null, `code` text not null, `order_date` integer not null, `type` text not null, `is_return` integer not null, `is_allowances` integer, `is_cancelled` integer not null, `status` text not null, `total_qty` real not null, `total_money` real not null, `total_cost` real, `receivable_money` real not null, `receipt_money` real not null, `is_updated_sale_price` integer not null, `is_out_of_sale_price_range` integer not null, `has_gift` integer, `is_truck_sale` integer, `operator` text not null, `operator_name` text not null, `department` text , `settle_type` text not null, `settlement` text, `prints` integer not null, `receipt` text, `out_date` integer, `ship_code` text, `shipper` text, `shipper_name` text, `ship_vehicle` text, `ship_date` integer, `consignee` text, `consignee_name` text, `consign_date` integer, `approve_date` integer, `approver` text, `approver_name` text, `unapproved_reason` text, `source_order` text, `delivery_warehouse` text not null, `settle_date` integer, `pre_receipt_date` integer, `signature_image` text, `signature_image_url` text, `preferential` real, `pre_receipt_money` real, `discount_money` real, `total_volume` real, `total_weight` real, `remark` text )");
			// The backticks around every identifier are needed here because `group` is an SQL
			// keyword and would not parse unquoted. Unlike code, name and category_name are not
			// null. Coordinates are held as text in longitude and dimension, and the same pair of
			// columns appears in biz_map_location.
			database
					.execSQL("create table `bas_customer` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `code` text, `name` text not null, `pinyin_acronym` text, `status` text, `category_name` text not null, `group` text, `salesman` text, `salesman_name` text, `goods_price_category_name` text, `route_code` text, `route` text, `settle_type` text not null, `settlement` text, `settle_customer` text not null, `settle_date` integer , `credit_limit` real not null, `credit_days` integer not null, `debt_bills` integer not null, `debt_money` real not null, `out_receivable_money` real, `receivable_money` real not null, `pre_receipt_balance` real, `trade_money_sum` real not null, `discount_rate` real, `allow_order_online` integer not null, `is_truck_sale` integer not null, `last_trade_date` integer, `last_trade_money` real, `last_receipt_date` integer, `last_visit_date` integer, `contact_person` text, `mobile` text, `phone` text, `email` text, `license` text, `province_code` text, `province_name` text, `city_code` text, `city_name` text, `county_code` text, `county_name` text, `address` text, `longitude` text, `dimension` text, `delivery_warehouse` text not null, `header_image` text, `header_image_url` text, `store_format_new` text, `store_nature_new` text, `model` text, `imported_goods_scale` text, `tall_supermarket` integer, `is_store` integer, `property1` text, `property2` text, `property3` text, `remark` text )");
			// Carries only the shared columns plus a required name and an optional remark. Several
			// other lookup tables share this shape, including bas_goods_price_category, bas_unit
			// and bas_inspection_image_category.
			database
					.execSQL("create table `bas_customer_category` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `remark` text )");
            // Only name and status are required beyond the shared columns. The lu_*, mid_* and
            // base unit, barcode and quantity columns describe the larger and middle packaging
            // levels that the mid_price and lu_price columns in the price tables also use.
            database
                    .execSQL("create table `bas_goods` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `code` text, `name` text not null, `pinyin_acronym` text, `barcode` text, `lu_barcode` text, `mid_barcode` text, `category_code` text, `category_name` text, `brand_name` text, `spec` text, `unit` text, `sale_mode` text, `enable_multi_unit` integer, `lu_unit` text, `lu_qty` real, `mid_unit` text, `mid_qty` real, `status` text not null, `retail_price` real, `cost_price` real, `fixed_cost` real, `purchase_price` real, `min_sale_price` real, `max_sale_price` real, `enable_price_change` integer, `sort` integer, `description` text, `header_image` text, `header_image_url` text, `property1` text, `property2` text, `property3` text, `package_promotion` text, `available_period` real, `is_default_gift` integer, `is_new` integer, `remark` text )");
            // Categories can nest through the text parent column, which holds another row's id by
            // convention only, since nothing checks that the id exists.
            database
                    .execSQL("create table `bas_goods_category` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `parent` text, `is_leaf` integer, `code` text, `name` text not null, `shortname` text, `remark` text )");
            database
                    .execSQL("create table `bas_goods_brand` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `is_objective` integer not null, `remark` text )");
			// Per-customer price for a goods row, at three unit levels. All three price columns
			// accept null, so readers must handle a missing level.
			database
					.execSQL("create table `bas_goods_negotiated_price` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `customer` text not null, `goods` text not null, `price` real, `mid_price` real, `lu_price` real, `remark` text )");
			database
					.execSQL("create table `bas_goods_price_category` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `remark` text )");
            database
                    .execSQL("create table `bas_warehouse` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `is_delivery` integer not null, `remark` text )");
            database
                    .execSQL("create table `bas_unit` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `remark` text )");
            database
                    .execSQL("create table `bas_image` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `type` text not null, `biz_id` text not null, `source_url` text, `large_url` text, `medium_url` text, `thumbnail_url` text, `sort` integer, `remark` text )");
			// Unlike bas_goods_negotiated_price, customer may be null here, and a category_name
			// column is present as well.
			database
					.execSQL("create table `bas_goods_history_price` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `goods` text not null, `price` real, `mid_price` real, `lu_price` real, `category_name` text, `customer` text, `remark` text )");
			// Key/value settings looked up by the required code column. Nothing here makes code
			// unique, so two rows may share the same code.
			database.execSQL("create table `bas_setting` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `code` text not null, `value` text, `remark` text )");
            // Unlike the history and negotiated price tables, category_name is not null here, so
            // every row is tied to a price category.
            database
                    .execSQL("create table `bas_goods_price` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `goods` text not null, `category_name` text not null, `price` real, `mid_price` real, `lu_price` real, `remark` text )");
            // The begin_date and end_date integers bound the promotion. Goods and customer links
            // live in the two _dtl tables that follow, each keyed back through its time_promotion
            // column.
            database
                    .execSQL("create table `bas_time_promotion` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `begin_date` integer not null, `end_date` integer not null, `type` text not null, `enable` integer not null, `remark` text )");
            database
                    .execSQL("create table `bas_time_promotion_goods_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `time_promotion` text not null, `goods` text not null, `price` real not null, `mid_price` real, `lu_price` real, `remark` text )");
            // Both customer and customer_category accept null, so a row can point at a single
            // customer, a category, or neither.
            database
                    .execSQL("create table `bas_time_promotion_customer_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `time_promotion` text not null, `customer` text, `customer_category` text, `remark` text )");
            database
                    .execSQL("create table `bas_inspection_image_category` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `remark` text )");
            // Header for a set of inspection photos. Each photo is a row in
            // bas_inspection_image_dtl whose inspection_image column holds this row's id.
            database
                    .execSQL("create table `bas_inspection_image` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `customer` text not null, `shooter` text not null, `shooter_name` text not null, `shoot_date` integer not null, `remark` text )");
            database
                    .execSQL("create table `bas_inspection_image_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `inspection_image` text not null, `category_name` text not null, `image` text not null, `image_url` text not null, `remark` text )");
			// `order` is an SQL keyword and is used here as a column name, so the backtick quoting
			// is needed. current_qty is required, while unit and qty are optional.
			database
					.execSQL("create table `biz_order_stock_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `order` text not null, `goods` text not null, `current_unit` text, `current_qty` real not null, `unit` text, `qty` real, `remark` text )");
            database
                    .execSQL("create table `biz_goods_stock` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `goods` text not null, `warehouse` text not null, `storage_location` text, `qty` real not null, `uplimit_qty` real, `downlimit_qty` real, `remark` text )");
			// Splits stock by production_date, which is stored as text rather than as an integer
			// like the other dates. goods_stock links each row to a biz_goods_stock row.
			database
					.execSQL("create table `biz_goods_stock_available_period` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `goods` text not null, `goods_stock` text not null, `warehouse` text not null, `storage_location` text, `production_date` text, `qty` real not null, `uplimit_qty` real, `downlimit_qty` real, `remark` text )");
			// Order line table, again with an `order` column that only parses because it is
			// quoted. Inserts must supply reduce_stock, is_gift, sale_qty, ship_qty, sale_price,
			// money and original_sale_price. sale_unit and ship_unit may differ from the base unit
			// and qty columns.
			database
					.execSQL("create table `biz_order_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `order` text not null, `goods` text not null, `reduce_stock` integer not null, `is_gift` integer not null, `sale_unit` text, `ship_unit` text, `sale_qty` real not null, `ship_qty` real not null, `sale_price` real not null, `discount_rate` real, `money` real not null, `original_sale_price` real not null, `min_sale_price` real, `max_sale_price` real, `unit` text, `qty` real, `cost_price` real, `price` real, `source_dtl` text, `source_price` real, `price_source` text, `unapproved_reason` text, `delivery_warehouse` text, `package_promotion` text, `package_qty` real, `package_sale_price` real, `time_promotion` text, `return_reason` text, `production_date` text, `gift_type` text, `remark` text )");
			// Stock movement record. source_id and source_dtl_id are optional text links to the
			// header and detail row that caused the movement.
			database
					.execSQL("create table `biz_goods_inout` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `type` text not null, `warehouse` text not null, `goods` text not null, `qty` real not null, `source_id` text, `source_dtl_id` text, `bill_code` text, `cost_price` real, `purchase_price` real, `selling_price` real, `remark` text )");
            // Receipt header. The payment split columns (account_money, wechat_pay_money,
            // alipay_money) are nullable, while receipt_money, receivable_money, fee_money and
            // discount_money are required.
            database
                    .execSQL("create table `biz_receipt` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `customer` text not null, `code` text, `status` text not null, `receipt_date` integer not null, `receipt_bills` integer not null, `receipt_money` real not null, `receivable_money` real not null, `fee_money` real not null, `pre_receipt_money` real, `discount_money` real not null, `type` text, `pay_mode` text, `account` text, `account_money` real, `wechat_pay_account` text, `wechat_pay_money` real, `alipay_account` text, `alipay_money` real, `operator` text not null, `operator_name` text not null, `department` text , `remark` text )");
            // Link table between orders and receipts, holding the amount applied to each pair. It
            // has no remark column, unlike most tables.
            database
                    .execSQL("create table `biz_order_receipt` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `order` text not null, `receipt` text not null, `current_receipt_money` real not null )");
			database
					.execSQL("create table `biz_pre_receipt` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `customer` text not null, `code` text, `status` text not null, `pre_receipt_date` integer not null, `pre_receipt_money` real not null, `balance` real, `operator` text not null, `operator_name` text not null, `remark` text )");
			// Link table applying a pre-receipt to a receipt, with the same shape as
			// biz_order_receipt.
			database
					.execSQL("create table `biz_receipt_pre_receipt` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `receipt` text not null, `pre_receipt` text not null, `current_pre_receipt_money` real not null )");
            // Per-user variant of bas_setting. role_owners is a required integer alongside the
            // code/value pair.
            database
                    .execSQL("create table `bas_enterprise_user_setting` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `enterprise_user` text not null, `role_owners` integer not null, `code` text not null, `value` text, `remark` text )");
            // Bundle promotion carrying both package_money and source_money, next to the same date
            // range and enable flag as bas_time_promotion.
            database
                    .execSQL("create table `bas_package_promotion` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `begin_date` integer not null, `end_date` integer not null, `type` text not null, `enable` integer not null, `package_money` real not null, `source_money` real not null, `remark` text )");
			// Each bundle line stores unit, qty, source_price, price and money as required
			// columns, plus an is_gift flag.
			database
					.execSQL("create table `bas_package_promotion_goods_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `package_promotion` text not null, `goods` text not null, `unit` text not null, `qty` real not null, `source_price` real not null, `price` real not null, `money` real not null, `is_gift` integer not null, `remark` text )");
			database
					.execSQL("create table `bas_package_promotion_customer_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `package_promotion` text not null, `customer` text, `customer_category` text, `remark` text )");
            database
                    .execSQL("create table `bas_settlement` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `name` text not null, `deadline` text not null, `days` integer not null, `remark` text )");
            // Links a user to either a customer or a route. Both are nullable, and the required
            // type column sets which one applies.
            database
                    .execSQL("create table `bas_enterprise_user_customer_relation` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `type` text not null, `enterprise_user` text not null, `customer` text, `route` text, `remark` text )");
            database
                    .execSQL("create table `biz_map_location` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `record_date` integer not null, `type` text not null, `source_id` text not null, `longitude` text not null, `dimension` text not null, `location` text, `remark` text )");
            database
                    .execSQL("create table `bas_return_reason` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `reason` text not null, `remark` text )");
            // Transfer between warehouse_out and warehouse_in. Its lines sit in biz_move_dtl and
            // are keyed through the `move` column.
            database
                    .execSQL("create table `biz_move` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `warehouse_out` text not null, `warehouse_in` text not null, `code` text, `status` text not null, `move_date` integer not null, `total_lu_qty` real, `total_mid_qty` real, `total_qty` real, `total_money` real, `operator` text not null, `operator_name` text not null, `handlers` text, `handlers_name` text, `signature_image` text, `signature_image_url` text, `remark` text )");
			database
					.execSQL("create table `biz_move_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `move` text not null, `goods` text not null, `move_unit` text, `move_qty` real, `move_price` real, `move_money` real, `unit` text, `qty` real, `price` real, `package_promotion` text, `package_qty` real, `production_date` text, `remark` text )");
			// Maps a role to an app permission. Both role and sys_app_permission are required, as
			// is code, and the table has no remark column.
			database
					.execSQL("create table `bas_role_sys_app_permission` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `role` text not null, `sys_app_permission` text not null, `code` text not null )");
			// Each prefix and postfix pair is keyed by the required type column.
			database
					.execSQL("create table `bas_bill_code` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `type` text not null, `prefix` text, `postfix` text,`remark` text )");
            // Copies most biz_order columns but has no version or is_pushed, and also no
            // total_volume or total_weight. Several columns required in biz_order accept null
            // here, such as receipt_money, settle_type and prints, so rows built for this table
            // may be missing them.
            database
					.execSQL("create table `biz_temporary_order` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `enterprise` text not null, `customer` text not null, `code` text, `order_date` integer not null, `type` text not null, `is_return` integer not null, `is_allowances` integer, `is_cancelled` integer not null, `status` text not null, `total_qty` real not null, `total_money` real not null, `total_cost` real, `receivable_money` real not null, `receipt_money` real, `is_updated_sale_price` integer, `is_out_of_sale_price_range` integer, `has_gift` integer, `is_truck_sale` integer, `operator` text not null, `operator_name` text not null, `department` text , `settle_type` text, `settlement` text, `prints` integer, `receipt` text, `out_date` integer, `ship_code` text, `shipper` text, `shipper_name` text, `ship_vehicle` text, `ship_date` integer, `consignee` text, `consignee_name` text, `consign_date` integer, `approve_date` integer, `approver` text, `approver_name` text, `unapproved_reason` text, `source_order` text, `delivery_warehouse` text not null, `settle_date` integer, `pre_receipt_date` integer, `signature_image` text, `signature_image_url` text, `preferential` real, `pre_receipt_money` real, `discount_money` real, `remark` text )");
			// Mirrors biz_order_dtl without version, is_pushed or time_promotion. Its `order`
			// column links to biz_temporary_order by convention.
			database
					.execSQL("create table `biz_temporary_order_dtl` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `enterprise` text not null, `order` text not null, `goods` text not null, `reduce_stock` integer not null, `is_gift` integer not null, `sale_unit` text, `ship_unit` text, `sale_qty` real not null, `ship_qty` real not null, `sale_price` real not null, `discount_rate` real, `money` real not null, `original_sale_price` real not null, `min_sale_price` real, `max_sale_price` real, `unit` text, `qty` real, `cost_price` real, `price` real, `source_dtl` text, `source_price` real, `price_source` text, `unapproved_reason` text, `delivery_warehouse` text, `package_promotion` text, `package_qty` real, `package_sale_price` real, `return_reason` text, `production_date` text, `gift_type` text, `remark` text )");
			database
					.execSQL("create table `bas_gift_type` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `type` text not null, `remark` text )");
			// Links an order_placing id to an order, with the required amount
			// current_return_goods_money; `order` is quoted like the other tables that use it.
			database
                    .execSQL("create table `biz_order_placing_order` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `order_placing` text not null, `order` text not null, `current_return_goods_money` real not null )");
			// Assigns a price category per customer and brand. All three references are required.
			database
		            .execSQL("create table `bas_customer_brand_price` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `customer` text not null, `goods_brand` text not null, `price_category` text not null, `remark` text )");
			database
                    .execSQL("create table `bas_home_goods` ( `id` text primary key, `is_deleted` integer not null, `create_date` integer not null, `edit_date` integer not null, `creator` text, `editor` text, `version` integer not null, `is_pushed` integer not null, `enterprise` text not null, `type` text not null, `goods` text not null, `remark` text )");
        }
	}

	/**
	 * The body is empty, so no secondary indexes exist; lookups filtering on columns such as
	 * customer, goods or `order` get no index from this class.
	 */
	private static void createIndexes(SQLiteDatabase database) {
	}

}
