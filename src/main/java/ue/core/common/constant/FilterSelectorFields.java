/*
 * Defines string keys for filter selector fields and their options. As interface constants, each
 * key is implicitly public, static and final. A key that names one option joins a group prefix to
 * that option, as the fee_status_ keys do. Every key named with _DATE ends in
 * DATE_TYPE_FIELD_SUFIX. Any comparison against these keys is between exact strings, so the casing
 * and spelling of each value matter.
 */
package ue.core.common.constant;

/**
 * The interface has no methods. The keys are compile-time constants, so Java inlines their values
 * into the code that reads them, and a changed value needs that code rebuilt.
 */
public interface FilterSelectorFields {
  /**
   * A plain field key like this carries no group prefix, unlike the option keys further down.
   */
  public static final String APPLICANT = "applicant";
  /**
   * Holds the same value as UNAPPROVED_ITEM_DATE. A switch cannot list both as case labels, and a
   * map keyed by value would hold them as one entry.
   */
  public static final String APPLY_DATE = "apply_date";
  public static final String BEGIN_DATE = "begin_date";
  /**
   * Borrow states follow the pattern used by every *_STATUS_* group here: group prefix plus state.
   * This group has only created and finished.
   */
  public static final String BORROW_STATUS_CREATED = "borrow_status_created";
  public static final String BORROW_STATUS_FINISHED = "borrow_status_finished";
  public static final String BRAND_NAME = "brand_name";
  /**
   * category is a prefix of category_one, category_two and category_three, so a startsWith test on
   * CATEGORY also matches the numbered keys.
   */
  public static final String CATEGORY = "category";
  public static final String CATEGORY_NAME = "category_name";
  public static final String CATEGORY_ONE = "category_one";
  public static final String CATEGORY_THREE = "category_three";
  public static final String CATEGORY_TWO = "category_two";
  public static final String CHECKER = "checker";
  public static final String CHECK_DATE = "check_date";
  /**
   * Check-stock states share the check_stock_status_ prefix, which does not begin with any other
   * group's prefix.
   */
  public static final String CHECK_STOCK_STATUS_CREATED = "check_stock_status_created";
  public static final String CHECK_STOCK_STATUS_FINISHED = "check_stock_status_finished";
  public static final String CREATED_RECEIPT = "created_receipt";
  public static final String CUSTOMER_NAME = "customer_name";
  public static final String CUSTOMER_CATEGORY_NAME = "customer_category_name";
  public static final String DEPARTMENT = "department";
  /**
   * Every value ending in this suffix is a *_DATE key, such as order_date or time_date, and no
   * other value here ends with it. An endsWith test on it therefore selects exactly the date keys.
   */
  public static final String DATE_TYPE_FIELD_SUFIX = "_date";
  public static final String DRIVER = "driver";
  public static final String END_DATE = "end_date";
  /**
   * enterprise_user is a prefix of both the enterprise_user_role_ and the enterprise_user_status_
   * keys, so a startsWith test on it matches roles and statuses alike.
   */
  public static final String ENTERPRISE_USER = "enterprise_user";
  public static final String ENTERPRISE_USER_ROLE_ACCOUNTANT = "enterprise_user_role_accountant";
  /**
   * Only the string value, which spells out bill_maker, takes part in comparisons. The constant
   * name never appears at run time.
   */
  public static final String ENTERPRISE_USER_ROLE_BILLMAKR = "enterprise_user_role_bill_maker";
  public static final String ENTERPRISE_USER_ROLE_BOSS = "enterprise_user_role_boss";
  public static final String ENTERPRISE_USER_ROLE_CUSTOMER = "enterprise_user_role_customer";
  public static final String ENTERPRISE_USER_ROLE_DIRECTOR = "enterprise_user_role_director";
  public static final String ENTERPRISE_USER_ROLE_FACTORY_SALESMAN = "enterprise_user_role_factory_salesman";
  public static final String ENTERPRISE_USER_ROLE_LOGISTICS = "enterprise_user_role_logistics";
  public static final String ENTERPRISE_USER_ROLE_MANAGER = "enterprise_user_role_manager";
  /**
   * manager, manager2 and manager3 are separate roles. enterprise_user_role_manager is a prefix of
   * the other two, so only equality tells them apart.
   */
  public static final String ENTERPRISE_USER_ROLE_MANAGER2 = "enterprise_user_role_manager2";
  public static final String ENTERPRISE_USER_ROLE_MANAGER3 = "enterprise_user_role_manager3";
  public static final String ENTERPRISE_USER_ROLE_OTHER = "enterprise_user_role_other";
  public static final String ENTERPRISE_USER_ROLE_PURCHASER = "enterprise_user_role_purchaser";
  public static final String ENTERPRISE_USER_ROLE_SALESMAN = "enterprise_user_role_salesman";
  public static final String ENTERPRISE_USER_ROLE_SHIPPER = "enterprise_user_role_shipper";
  public static final String ENTERPRISE_USER_ROLE_WHKEEPER = "enterprise_user_role_whkeeper";
  /**
   * This group key is also the prefix of its three options, for example
   * enterprise_user_status_invited.
   */
  public static final String ENTERPRISE_USER_STATUS = "enterprise_user_status";
  public static final String ENTERPRISE_USER_STATUS_INCUMBENCY = "enterprise_user_status_incumbency";
  public static final String ENTERPRISE_USER_STATUS_INVITED = "enterprise_user_status_invited";
  public static final String ENTERPRISE_USER_STATUS_RESIGNED = "enterprise_user_status_resigned";
  /**
   * The fee_status_ group has six states: approved, created, discard, paid, received and
   * unapproved.
   */
  public static final String FEE_CATEGORY_NAME = "fee_category_name";
  public static final String FEE_STATUS_APPROVED = "fee_status_approved";
  public static final String FEE_STATUS_CREATED = "fee_status_created";
  public static final String FEE_STATUS_DISCARD = "fee_status_discard";
  public static final String FEE_STATUS_PAID = "fee_status_paid";
  public static final String FEE_STATUS_RECEIVED = "fee_status_received";
  public static final String FEE_STATUS_UNAPPROVED = "fee_status_unapproved";
  public static final String FINISHED_RECEIPT = "finished_receipt";
  public static final String GOODS_BRAND = "goods_brand";
  /**
   * Owe-order receive states use the owe_order_receive_status_ prefix, with approved, created and
   * finished.
   */
  public static final String OWE_ORDER_RECEIVE_STATUS_APPROVED = "owe_order_receive_status_approved";
  public static final String OWE_ORDER_RECEIVE_STATUS_CREATED = "owe_order_receive_status_created";
  public static final String OWE_ORDER_RECEIVE_STATUS_FINISHED = "owe_order_receive_status_finished";
  public static final String GOODS_CATEGORY_NAME = "goods_category_name";
  public static final String GOODS_PRICE_CATEGORY_NAME = "goods_price_category_name";
  public static final String GOODS_STATUS_DISABLED = "goods_status_disabled";
  public static final String GOODS_STATUS_ENABLED = "goods_status_enabled";
  /**
   * The value ends in the camelCase word waitSales. Comparison is exact, so goods_status_waitsales
   * would not match.
   */
  public static final String GOODS_STATUS_WAITSALES = "goods_status_waitSales";
  public static final String HANDLERS = "handlers";
  public static final String ROLE = "role";
  /**
   * Inner-fee keys start with inner_fee_, so a startsWith test for fee_status_ does not match
   * inner_fee_status_created.
   */
  public static final String INNER_FEE_CATEGORY_NAME = "inner_fee_category_name";
  public static final String INNER_FEE_STATUS_APPROVED = "inner_fee_status_approved";
  public static final String INNER_FEE_STATUS_CREATED = "inner_fee_status_created";
  public static final String INNER_FEE_STATUS_FINISHED = "inner_fee_status_finished";
  /**
   * pre_receipt_date is a suffix of this value, so an endsWith test on PRE_RECEIPT_DATE matches
   * both keys.
   */
  public static final String INNER_PRE_RECEIPT_DATE = "inner_pre_receipt_date";
  public static final String IN_DATE = "in_date";
  public static final String LAST_HAND_OVER_DATE = "last_hand_over_date";
  public static final String MONTH_DATE = "month_date";
  public static final String MOVE_DATE = "move_date";
  public static final String MOVE_STATUS_CREATED = "move_status_created";
  public static final String MOVE_STATUS_FINISHED = "move_status_finished";
  public static final String NEGOTIATED_PRICE = "negotiated_price";
  public static final String NOTICE_DATE = "notice_date";
  public static final String OPERATOR = "operator";
  /**
   * The order_category_ group has six values. Its deliveryGoods and oweGoods options keep
   * camelCase tails, which must match exactly.
   */
  public static final String ORDER_CATEGORY_ALLOWANCED = "order_category_allowanced";
  public static final String ORDER_CATEGORY_CANCELLED = "order_category_cancelled";
  public static final String ORDER_CATEGORY_DELIVERYGOODS = "order_category_deliveryGoods";
  public static final String ORDER_CATEGORY_INDEBTED = "order_category_indebted";
  public static final String ORDER_CATEGORY_OWEGOODS = "order_category_oweGoods";
  public static final String ORDER_CATEGORY_RETURNED = "order_category_returned";
  public static final String ORDER_DATE = "order_date";
  /**
   * The order_status_ group has seven states: approved, created, consigned, finished, rejected,
   * shipped and signed.
   */
  public static final String ORDER_STATUS_APPROVED = "order_status_approved";
  public static final String ORDER_STATUS_CREATED = "order_status_created";
  public static final String ORDER_STATUS_CONSIGNED = "order_status_consigned";
  public static final String ORDER_STATUS_FINISHED = "order_status_finished";
  public static final String ORDER_STATUS_REJECTED = "order_status_rejected";
  public static final String ORDER_STATUS_SHIPPED = "order_status_shipped";
  public static final String ORDER_STATUS_SIGNED = "order_status_signed";
  public static final String OUT_DATE = "out_date";
  /**
   * package_promotion_type and time_promotion_type share the ending _promotion_type, so only their
   * leading word separates them.
   */
  public static final String PACKAGE_PROMOTION_TYPE = "package_promotion_type";
  public static final String PAY_DATE = "pay_date";
  public static final String PRE_RECEIPT_DATE = "pre_receipt_date";
  public static final String PRINCIPALS = "principals";
  public static final String PRODUCTION_DATE = "production_date";
  public static final String PURCHASE_DATE = "purchase_date";
  public static final String PURCHASER = "purchaser";
  public static final String PURCHASE_STATUS_APPROVED = "purchase_status_approved";
  public static final String PURCHASE_STATUS_CREATED = "purchase_status_created";
  public static final String PURCHASE_STATUS_FINISHED = "purchase_status_finished";
  /**
   * The value ends in camelCase stockedIn, unlike the lowercase states beside it.
   */
  public static final String PURCHASE_STATUS_STOCKEDIN = "purchase_status_stockedIn";
  public static final String RECEIPT_DATE = "receipt_date";
  public static final String RECEIPT_TYPE = "receipt_type";
  /**
   * The constant name RECEIVE differs from its value receiver, so code should refer to this key by
   * the constant.
   */
  public static final String RECEIVE = "receiver";
  public static final String RECEIVE_DATE = "receive_date";
  public static final String ROUTE = "route";
  public static final String SALESMAN = "salesman";
  public static final String SEND_DATE = "send_date";
  public static final String SHIP_DATE = "ship_date";
  public static final String SHOOT_DATE = "shoot_date";
  public static final String SHOOTER = "shooter";
  /**
   * The unapproved-item status options start with unapproved_item_status_ rather than status, so
   * they do not share this key as a prefix.
   */
  public static final String STATUS = "status";
  public static final String STATUS_APPROVED = "unapproved_item_status_approved";
  public static final String STATUS_UNAPPROVED = "unapproved_item_status_unapproved";
  public static final String START_DATE = "start_date";
  /**
   * stock_qty is the group key and also the prefix of the three stock quantity options after it.
   */
  public static final String STOCKQTY = "stock_qty";
  public static final String STOCKQTY_ALL = "stock_qty_all";
  public static final String STOCKQTY_WITHOUT_NEGATIVE = "stock_qty_without_negative";
  public static final String STOCKQTY_WITHOUT_ZERO = "stock_qty_without_zero";
  /**
   * time is a prefix of both time_date and time_promotion_type, so only an equality test singles
   * it out.
   */
  public static final String TIME = "time";
  public static final String TIME_DATE = "time_date";
  public static final String TIME_PROMOTION_TYPE = "time_promotion_type";
  public static final String TYPE_ALLOWANCESORDER = "unapproved_item_type_allowances_order";
  public static final String TYPE_BEGINSALESORDER = "unapproved_item_type_begin_sales_order";
  public static final String TYPE_CUSTOMERAPPLY = "unapproved_item_type_customer_apply";
  public static final String TYPE_FEEAPPLY = "unapproved_item_type_fee_apply";
  public static final String TYPE_INNERFEEAPPLY = "unapproved_item_type_inner_fee_apply";
  public static final String TYPE_RETURNORDER = "unapproved_item_type_return_order";
  public static final String TYPE_SALESORDER = "unapproved_item_type_sales_order";
  /**
   * Equals APPLY_DATE. If either value changes while the other stays, the two keys stop matching.
   */
  public static final String UNAPPROVED_ITEM_DATE = "apply_date";
  /**
   * This value is the prefix of every TYPE_ key above, so startsWith on it selects all seven type
   * options.
   */
  public static final String UNAPPROVED_ITEM_TYPE = "unapproved_item_type";
  public static final String VISIT_DATE = "visit_date";
  /**
   * A plain field key with no options in this interface.
   */
  public static final String WAREHOUSE = "warehouse";
}
