/*
 * Holds shared constants: string keys for passing and storing named values, int codes that tell
 * requests, screens, selections and operations apart, and action strings for broadcasts. Interface
 * fields are implicitly public, static and final, and these are all primitive or String constants
 * with constant initializers, so their values are inlined into every class that uses them; after
 * changing one, every user must be recompiled. Nothing enforces uniqueness: several int codes
 * share a value and a few keys share a string. Compare a received value only against constants
 * from the same channel.
 */
package ue.ykx.util;

public interface Common {

	/**
	 * ZENO is 0, the same value as GROUP_SCREEN_ITEM_VIEW, so the two cannot be told apart
	 * wherever only the number is compared.
	 */
	int ZENO = 0;
	/**
	 * Both result codes are negative, while every other int constant here is zero or greater, so
	 * neither can collide with a request, view or operation code below.
	 */
	int RESULT_OK = -1;
	int RESULT_SCREEN = -2;
	String ENTERPRISE_ARRAY = "enterprise_array";
	String IF_ON_LINE = "if_on_line";
	String ID = "id";
	String USER = "user";
	String NAME = "name";
	String CODE = "code";
	/**
	 * Lookups use the string value, which is spelled "cuont", so readers and writers of this key
	 * must both go through the constant rather than a literal built from the name.
	 */
	String COUNT = "cuont";
	String STATUS = "status";
	String TYPE = "type";
	String TITLE = "title";
	String ISAPPCHECKSTOCKHIDESTOCK = "is_app_check_stock_hide_stock";
	String ZHI_FU_BAO_ID = "zhi_fu_bao_id";
	String WEI_XIN_ID = "wei_xin_id";
	String IMG_PATH = "img_path";
	String PROPERTY_1 = "property1";
	String PROPERTY_2 = "property2";
	String PROPERTY_3 = "property3";
	/**
	 * Holds the three property keys in order, so index 0 gives "property1" and index 2 gives
	 * "property3"; code that walks it by index gets the keys in that sequence.
	 */
	String[] PROPERTYS = {PROPERTY_1, PROPERTY_2, PROPERTY_3};
	String ORDER_CREATE_DATE = "order_create_date";
	String CREATE_DATE = "create_date";
	String SALE_TOTAL_ORDER = "sale_total_order";
	String SALE_TOTAL_DAY = "sale_total_day";
	String RECEIPT_TOTAL_DAY = "receipt_total_day";
	String RECEIVABLE_TOTAL_DAY = "receivable_total_day";
	String SUM_RECEIPT_MONEY = "sum_receipt_money";
	String QR_CODE_URL = "qr_code_url";
	String IS_SIGNATURE = "is_signature";
	String IS_PRINT = "is_print";

    //fee_account
    int FEE_CATEGORY = 0x1b;  // 27
    int FEE_DETAILS = 16;
    String FEE_REPORT_DETAILS = "fee_report_details";
    String FEE_REPORT_DETAILS_KEY = "fee_report_details_key";

    //REGION ORDER_AND_BILLING
    String ORDER_DTL = "order_dtl";
    String BILLING = "billing";

    //REGION PROMOTION_SALES
    String PROMOTION_SALES = "promotionSales";

    String ORDER_NUM = "order_num";
    String RETURN_BILLINGS = "return_billings";
    String RETURN_ORDER = "return_order";
    String BILLINGS = "billings";
    String RETURN_ORDER_ID = "return_order_id";
    String RETURN_SERIALIZABLE = "return_serializable";
    String RETURN_ORDER_DTLS = "return_order_dtls";
    String PURCHASE = "purchase";
    String BILLING_EVO = "billingEvo";
    String UNFILLED_ORDER = "unfilled_order";
    String MOVE = "move";
    String MOVE_DTLS = "move_dtls";
    String ADD_BILLINGS = "add_billings";
    String ADD_ORDER_ID = "add_order_id";
    String ADD_SERIALIZABLE = "add_serializable";
    String ADD_ORDER_DTLS = "add_order_dtls";
    String GIFTS = "gifts";
    String NUM = "num";
    String RECEIPT_TYPE = "receipt_type";
    String WAREHOUSE = "warehouse";
    String PRE_RECEIPT_ID = "pre_receipt_id";
    String OBJECT = "object";
    String CUSTOMER = "customer";
    int PRICE_TYPE = 33;
    String IS_MIX_BILLING = "isMixBilling";
    String ORDER = "order";
    /**
     * The value reads "order_id_and_type", with the parts in the opposite order to the name, so
     * only the constant, not the name, shows the real key.
     */
    String ORDER_TYPE_AND_ID = "order_id_and_type";
    String CUSTOMER_ID = "customer_id";
    String SUPPLIER_ID = "supplier_id";
    String SUPPLIER_NAME = "supplier_name";
    String ORDER_DTLS = "order_dtls";
    String IS_SINGLE_BILLING = "isSingleBilling";
    String SERIALIZABLE = "serializable";
    String ORDER_ID = "order_id";
    String ADD_ORDER = "add_order";
    /**
     * The three payment keys are not spelled alike: this one reads "paid_bay_cash" while the other
     * two start with "paid_by_", so matching on a shared prefix would miss the cash key.
     */
    String CASH = "paid_bay_cash";
    String ZHI_FU_BAO = "paid_by_aliPay";
    String WEI_XIN = "paid_by_weChat";
    String DISCOUNT = "discount";
    String IS_FINISH = "is_finish";
    String ORDER_MONEY = "money";
    String IS_SAVE = "is_save";
    String IS_PRINT_GOODS_INFO = "is_print_goods_info";
    String IS_DEFAULT_BIG_NUM_PRINT = "is_default_big_num_print";
    String PERSONAL_SETTING = "personal_setting";
    String LAST_TIME_USER_NAME = "last_time_user_name";

    //region get_order_goods response key String
    String ORDER_GOODS_ID = "order_goods_id";
    String ORDER_SAL_PRICE = "sal_price";
    String ORDER_SAL_QTY = "sal_qty";
    String ORDER_GOODS_QTY1 = "order_goods_qty1";
    String ORDER_GOODS_QTY2 = "order_goods_qty2";
    //endregion

    //region  brand_dialysis
    String IS_CHECKED = "is_checked";
    String CUSTOMER_NAME = "customer_name";
    String THIS_RODER_GOODS_MONEY = "this_order_goods_money";
    String THIS_DELIVERY_ORDER = "this_delivery_order";
    String THIS_QTY_MONEY = "this_qty_money";
    String CUSTOMER_DEBT = "customer_debt";
    String NOT_USED_MONEY = "not_used_money";
    String IS_RECEIPT = "is_receipt";
    String IS_REC = "is_rec";
    String IS_PRICE_CHANGE_BY_LU_QTY = "is_price_change_by_lu_qty";
    //endregion

    //region Gift_type
    String IS_OPEN_THE_GIFT = "is_open_the_gift";
    String IS_OPEN_THE_GIFT_NUM = "is_open_the_gift_num";
    /**
     * GIFTTYPE is a string key whose value is "gitf_type", while GIFT_TYPE just below is an int
     * code (128); the names differ only by an underscore, so check which one a call site expects.
     */
    String GIFTTYPE = "gitf_type";
    int GIFT_TYPE = 128;
    int GIFT_TYPE_LIST = 140;
    /**
     * 0x9e is 158 and 0x9f is 159. RETURN_DEFAULT_WAREHOUSE and SUPPLIER also have the value 158.
     * A switch can hold only one of the three as a case label, so a receiver of 158 must know from
     * context which one was sent.
     */
    int COODS_PRODUCT = 0x9e;
    int COODS_GIFT = 0x9f;
    //endregion

    //endregion

    //region order_type
    int AUTO_GOODS_TYPE = 0x4b;
    String AUTO_GOODS_TYPE_VALUE = "auto_goods_type_value";
    int DIY_DAY = 0x4a;
    int SEVEN_DAY = 0x49;
    int CUSTOMER_LIST = 0x42;
    int SCREEN = 23;
    String SCREEN_KEY = "screen";
    int REJECTED = 0x4c;
    int APPROVED = 53;
    String IS_MIX_UPDATA = "is_mix_updata";
    //endregion

    int EDITFIN_MOVE_ORDER_FINISH = 111;

    //region switch
    String BROADCAST_SWITCH_ALL_CUSTOMER= "ue.ykx.broadcast.switch.all.customer";
    String BROADCAST_UPDATE_SUPPLIER= "ue.ykx.broadcast.update.supplier";
    String BROADCAST_ADD_SUPPLIER= "ue.ykx.broadcast.add.supplier";
    /**
     * The action string is "ue.ykx.broadcast.order.mix.finish", distinct from
     * BROADCAST_ORDER_FINISH's "ue.ykx.broadcast.order.finish". A receiver registered for one
     * action does not get the other.
     */
    String  BROADCAST_TWO_ORDER_FINISH="ue.ykx.broadcast.order.mix.finish";
    //endregion

    int RECEIPTS = 0x14;
    String STARTMONTH = "start_month";
    String ENDMONTH = "end_month";
    String START_DATE = "start_date";
    String START_DATE_VALUE = "start_date_value";
    String END_DATE_VALUE = "end_date_value";
    /**
     * The value reads "time_date" rather than matching the name, so compare against the constant
     * itself.
     */
    String TIME_DATA = "time_date";
    String NEW_SCREEN_FRAGMENT = "new_screen_fragment";
    String NEW_SCREEN_FRAGMENT_COLON = "new_screen_fragment_colon";
    String SCREENING_REQUEST = "screening_req";
    String SCREENING_RESULT = "screening_result";
    String LISTTYPE_DELIVERY = "delivery";
    //扫一扫关键字
    int SCANNIN_GREQUEST_CODE = 64;
    String LISTTYPE_TRUCK_SALE = "truckSale";
    int REQUEST_PLACE_ORDER_UNIT = 59;
    int REQUEST_PLACE_ORDER_THREE_UNIT = 78;
    int REQUEST_CUSTOMER = 26;
    /**
     * 0x3e is 62, so REQUEST_PLACE_ORDER (58), REQUEST_PLACE_ORDER_UNIT (59), REQUEST_ORDER_STOCK
     * (60), REQUEST_FINISH (61) and REQUEST_SCRAWL (62) form a run with no gaps.
     */
    int REQUEST_SCRAWL = 0x3e;
    int REQUEST_ORDER_STOCK = 60;
    int REQUEST_FINISH = 61;
    //单次搜索
    int REQUEST_FINISH_SINGLE = 611;
    int REQUEST_CODE_ASK_PERMISSIONS = 123;
    int REQUEST_ACCESS_COARSE_LOCATION = 79;
    int REQUEST_ACCESS_FINE_LOCATION = 80;

    int REQUEST_PLACE_ORDER = 58;
    int OTHER = 14;
    int CUSTOMER_DETAILS = 15;
    int RECEIVABLE_DETAILS = 17;
    int RECEIPTS_DETAILS = 18;
    int DETAILS = 3;
    int ORDER_LIST = 65;

    int STORE_STATUS = 161;//门店状态信息
    int IMPORTED_GOODS_SCALE = 162;
    int STORE_NATURE = 163;//门店性质
    int STORE_FORMAT = 164;//门店业态

    String  CATEGORY_ANALYSIS= "category_analysis";
    /**
     * 122801 is far above every other code here, so it cannot clash with any of them.
     */
    int FROM_HOME_FRAGMENT = 122801;
    //主页业务员的FRAGMENT
    int HOME_SELESMAN_FRAGMENT = 124;

    //region 注册
    String ORDINARY_CUSTOMER = "ordinary_customer";
    /**
     * 0x31 is 49, one below ARREARS (50).
     */
    int RECEIVABLE = 0x31;
    String CASH_ID = "cash_id";
    String ACCOUNT_NUMBER = "account_number";
    //endregion

    //region all interface same const
    // 程序的标签
    String TAG = "tag";
    String GOODS = "goods";
    /**
     * ADD, UPDATE and DELETE are 1, 2 and 4, but SAVE is 5 and LOAD is 6. OR-ing them as flags is
     * ambiguous: 1 | 4 gives 5, the same as SAVE. These are distinct codes, not bits. ADD and
     * UPDATE also equal NORMAL_SCREEN_ITEM_VIEW and DATE_SCREEN_ITEM_VIEW.
     */
    int ADD = 1;
    int UPDATE = 2;
    int DELETE = 4;
    int SAVE = 5;
    int LOAD = 6;
    String LOAD_TYPE = "load_type";
    int ADD_AND_RETURN = 96;
    String PRECISION = "precision";
    String COMMISSION_DTL = "commission_dtl";
    int COMBINED_PROMOTION_ORDER = 72;
    int SALE_MODE = 68;
    /**
     * 0x7d is 125, between HOME_SELESMAN_FRAGMENT (124) and ACCOUNT_KEY (127).
     */
    int CUSTOMER_MORE = 0x7d;
    String CUSTOMER_INVENTORY = "customer_inventory";
    int SALESMAN_SWIPE_WIDTH = 104;
    int INVITE = 7;
    int REMOVE = 8;
    int RESTART = 9;
    //帐号
    String ACCOUNT = "account";
    String VISIT = "visit";
    /**
     * 0x45 is 69, one above SALE_MODE (68).
     */
    int SYNC_CODE = 0x45;
    //管理附加
    String ENABLE_PRICE_CHANGE = "enable_price_change";
    int CONCURRENT = 48;
    /**
     * 0x91 is 145, which sits between RETURN_WAREHOUSE (144) and RECORD_AUDIO (146).
     */
    int WAREHOUSE_KEY = 0x91;
    String RECEIVABLE_KEY = "receivable_key";
    String DEBT_KEY = "debt_key";
    int SET_ORDER_GOODS_PRICE_TYPE_ZHENG = 11;
    int SET_ORDER_GOODS_PRICE_TYPE_SAN = 22;
    /**
     * 0x47 is 71, between OVERDUE_RECEIVABLE (70) and COMBINED_PROMOTION_ORDER (72).
     */
    int CAR_SALES_DAILY = 0x47;
    int OWE_GOODS_ORDER = 82;
    //排序
    String RANK_TYPE = "rank_type";
    int ACCOUNT_FOR = 101;
    int ACCOUNT_KEY = 127;
    int ARREARS = 50;
    int DELIVERY_WAREHOUSE = 42;
    /**
     * Same string as CAR_SALES_WAREHOUSE_KEY. A value stored under either constant is found under
     * the other, so the two cannot hold separate values in the same map or bundle.
     */
    String DELIVERY_WAREHOUSE_2 = "delivery_warehouse";
    String DATE_FIELD_FILTERS = "date_field_filters";
    /**
     * The value is spelled "feild_filter", so a key typed from the constant's name would not match
     * it.
     */
    String FIELD_FILTER = "feild_filter";
    String FIELD_FILTER_PAREAMETER = "field_filter_parameter";
    int SCROLL_LOADING_MORE_DEFAULT = 85;
    /**
     * 0x56 and 0x57 are 86 and 87, so the three scroll-loading codes run 85, 86, 87.
     */
    int SCROLL_LOADING_MORE_CLASS_ONE = 0x56;
    int SCROLL_LOADING_MORE_CLASS_TWO = 0x57;
    /**
     * 0x5e is 94 and, below, 0x5b is 91.
     */
    int READ_PHONE_STATE_PERMISSIONS = 0x5e;
    String PRICE = "price";
    int WRITE_SD_PERMISSIONS = 0x5b;

    String PRICE_SOURCE = "price_source";
    int PRICE_SELECT_TYPE = 93;
    int ADD_CUSTOMER = 37;
    int ORDER_ADD_CUSTOMER = 38;
    //TRUCK_SALE
    String IS_TRUCK_SALE = "is_truck_sale";
    String CAR_SALES = "carSales";
    String CAR_SALES_CUSTOMER = "car_sales_customer";
    int CAR_SALES_WAREHOUSE = 43;
    String BRAND_NAME = "brand_name";
    String POSITION = "position";
    /**
     * Shares "delivery_warehouse" with DELIVERY_WAREHOUSE_2, unlike the int CAR_SALES_WAREHOUSE
     * (43) just above it.
     */
    String CAR_SALES_WAREHOUSE_KEY = "delivery_warehouse";
    String ACCOUNTS_DATE = "accounts_date";
    String SELECTOR = "selector";
    int SELECTOR_GOODS_WAY = 51;
    String CLASSIFY_NAME = "classify_name";
    String VILUE = "vilue";
    String ORDER_RECORD_DATE = "order_record_date";
    String CUSTOMER_RECEIVABLE = "customer_receivable";
    String CATEGORY_STOCK = "category_stock";
    String FIRST_TIME_OPEN_PRICE = "first_time_open_price";
    String PRINT_NUM = "print_num";
    String LIST_SIZE = "list_size";
    String GOOD_STATUS = "good_status";
    String DAI_QIAN_SHOU_DING_DAN = "dai_qian_shou_ding_dan";
    String JIN_RI_QIAN_SHOU = "jin_ri_qian_shou";
    String JIN_RI_QIAN_SHOU_FROM_DAILY = "jin_ri_qian_shou_from_daily";
    String WEI_SHOU_KUAN_QIAN_DAN_FROM_DAILY = "wei_shou_kaun_qian_dan_from_daily";
    String JIN_RI_TUI_HUO = "jin_ri_tui_huo";
    String JIN_RI_TUI_HUO_FROM_DAILY = "jin_ri_tui_huo_from_daily";
    String DAI_QUE_REN_TUI_DAN = "dai_que_ren_tui_dan";
    String DAI_FA_HUO_DING_DAN = "dai_fa_huo_ding_dan";
    String JIN_RI_FA_HUO = "jin_ri_fa_huo";
    String JIN_RI_PEI_SONG = "jin_ri_pei_song";
    /**
     * The value reads "jin_ri_ri_ku", which does not follow the name, so go by the constant.
     */
    String JIN_RI_RU_KU = "jin_ri_ri_ku";
    String JIN_RI_SONG_HUO = "jin_ri_song_huo";
    String DAI_SHOU_KUAN_DING_DAN = "dai_shou_kuan_ding_dan";
    String JIN_RI_SHOU_KUAN = "jin_ri_shou_Kuan";
    String YI_LING_YONG_QIAN_DAN = "yi_ling_yong_qian_dan";
    String DAI_QIAN_SHOU_DING_DAN_FROM_DAILY = "dai_qian_shou_ding_dan_from_daily";
    String DAI_RU_KU_DING_DAN = "dai_ru_ku_ding_dan";
    String PEI_SONG_JIAO_ZHANG = "pei_song_jiao_zhang";
    String DAI_QUE_REN_DIAO_BO = "dai_que_ren_diao_bo";
    String JIN_RI_DIAO_BO = "jin_ri_diao_bo";
    String PEI_SONG_RI_BAO = "pei_song_ri_bao";
    String CUSTOMER_ORDER = "customer_order";
    String CHE_LIANG_DIAO_DU = "che_liang_diao_du";
    String GIFT = "gift";
    String QIAN_SHOU_KE_HU_QIANG_DAN = "qian_shou_ke_hu_qing_dan";
    String QIAN_SHOU_SHANG_PIN_QING_DAN = "qian_shou_shang_pin_qing_dan";
    String JIN_RI_TI_CHENG = "jin_ri_ti_cheng";
    String IS_COSTPRIC = "is_costPrice";
    String IS_SALE_COLLECT = "is_sale_collect";
    String MAPLOCATION = "mapLocation";
    String LOCATION_KEY = "location_key";
    String IS_ALLOW_GET_LOCATION = "is_allow_get_location";
    String IS_SHOW_LOCATION_MESSAGE = "is_show_location_message";
    String TOTAL_PROFIT = "total_profit";
    int NOT_PRINT_ORDER_STATUS = 57;
    int ALLOWANCE = 63;
    int MONTH = 47;
    String IS_ACCOUNT_PRINT = "is_account_print";
    String PRE_ORDER_GOODS_CODE = "pre_order_goods_code";
    int SALESMAN = 36;
    String SALESMAN_KEY = "salesman";
    String CAN_SALE_MAN_RECEIPT_USE_DISCOUNT = "can_sale_man_receipt_use_discount";
    String BORROW_ID = "borrow_id";
    String BORROWING = "borrowing";
    String GOODS_ID = "goods_id";
    String GOODS_NAME = "goods_name";
    String SIGNIN_SUCCEED = "sign_in_succeed";
    String SIGNOUT_SUCCEED = "sign_out_succeed";
    String LIST_TYPE = "list_type";
    String SHIPMENT = "shipment";
    String MNUM = "mnum";
    String RECORD = "record";
    String RECORDS = "records";
    String CLICKNUM = "click_num";
    String GBK = "GBK";
    int RETURN_DEFAULT_WAREHOUSE = 158;
    String BROADCAST_ADD_CUSTOMER = "ue.ykx.broadcast.add.customer";
    String BROADCAST_ADD_FEE = "ue.ykx.broadcast.add.fee";
    String BROADCAST_ADD_GOODS = "ue.ykx.broadcast.add.goods";
    String BROADCAST_ADD_ORDER_FINISH = "ue.ykx.broadcast.add.order.finish";
    String BROADCAST_HIDE_FRAGMENT = "ue.ykx.broadcast.hide.fragment";
    String BROADCAST_SHOW_FRAGMENT = "ue.ykx.broadcast.show.fragment";
    /**
     * Every broadcast action here starts with "ue.ykx.broadcast."; sender and receiver match on
     * the full string, so both must use the same constant.
     */
    String BROADCAST_ORDER_FINISH = "ue.ykx.broadcast.order.finish";
    String BROADCAST_RETURN_ORDER_FINISH = "ue.ykx.broadcast.return.order.finish";
    String BROADCAST_ORDER_UPDATE = "ue.ykx.broadcast.order.update";
    int CUSTOMER_RECEIPTS = 22;
    int ORDER_RECEIPTS = 21;
    String SALEMAN_ID = "saleman_id";
    String SALEMAN_NAME = "saleman_name";
    String SALEMAN_DETAIL = "saleman_detail";
    String BRAND_DETAIL = "brand_detail";
    int CUSTOMER_CATEGORY = 32;
    int GOODS_BRAND = 30;
    String GOODS_BRANDS = "goods_brands";
    int GOODS_BRAND_NAME = 52;
    String GOODS_CATEGORYLEVES = "goods_categoryLeves";
    String GOODS_CATEGORY_CODE = "goods_category_code";
    String GOODS_CATEGORY_NAME = "goods_category_name";
    int GOODS_UNIT = 54;
    int MID_GOODS_UNIT = 95;
    /**
     * 89 is also PRE_RECEIPT_CUSTOMER's value, so the two cannot both be case labels in one
     * switch.
     */
    int GOODS_SALE_COLLECT = 89;
    int GOODS_SALE_LIST = 90;
    int TODAY = 45;
    int YESTERDAY = 46;
    String BEGIN_DATE = "begin_date";
    String END_DATE = "end_date";
    int NEGOTIATED = 19;
    int SIGN = 129;
    String BRAND_DIALYSIS = "brand_dialysis";
    int WEIXIN = 25;
    int ALIAPY = 24;
    int PAYMENT_WAY = 28;
    int SETTLE_CUSTOMER = 34;
    int SETTLE_WAY = 35;
    String SELECTOR_TYPE = "selector_type";
    String BORROW_TYPE = "borrow_type";
    String IS_USE_DISCOUNT_RATE = "is_use_discount_rate";
    String PRICE_PRIORITY_TYPE = "price_priority_type";
    String IS_CLASSIFICATION_CHOOSE = "isClassificationChoose";
    String MANUAL_APPROVE_ORDER_GIFT = "manual_approve_order_gift";
    String APPROVE_ORDER_GIFT_CONTROL = "approve_order_gift_control";
    String APPROVE_ORDER_UNNORMAL_PRICE_CONTROL = "approve_order_unnormal_price_control";
    String MANUAL_APPROVE_ORDER_UNNORMAL_PRICE = "manual_approve_order_unnormal_price";
    String APPROVE_ORDER_UNNORMAL_CREDIT_DAYS_CONTROL ="approve_order_unnormal_credit_days_control";
    String MANUAL_APPROVE_ORDER_UNNORMAL_CREDIT_DAYS = "manual_approve_order_unnormal_credit_days";
    String APPROVE_ORDER_UNNORMAL_CREDIT_LIMIT_CONTROL = "approve_order_unnormal_credit_limit_control";
    String MANUAL_APPROVE_ORDER_UNNORMAL_CREDIT_LIMIT = "manual_approve_order_unnormal_credit_limit";
    String APPROVE_ORDER_MODIFIED_PRICE_CONTROL = "approve_order_modified_price_control";
    String MANUAL_APPROVE_ORDER_MODIFIED_PRICE = "manual_approve_order_modified_price";
    String DEFAULT_RETURN_WAREHOUSE = "default_return_warehouse";
    String ORDER_STOCK_DTL = "order_stock_dtl";
    String BORROWINOUT = "borrowinout";
    String BORROWINOUT_DTLS = "borrowinout_dtls";
    String ORDER_STOCK_DTLS = "order_stock_dtls";
    String DAILY_BILLING = "daily_billing";
    String PARENT = "parent";
    //endregion

    String IS_CAN_ORDER_ALL_STOCK = "is_can_order_all_stock";
    String IS_ALLOW_NEGATIVE_INVENTORY = "is_allow_negative_inventory";
    String IS_ALLOW_SALE_NEGATIVE_INVENTORY = "is_allow_sale_negative_inventory";

    //region 默认显示的goods__picture
    String GOODS_IMAGE_URL = "goods_image_url";
    String IS_SHOW_THE_GOODS_IMAGE = "is_show_the_goods_image";
    String IS_SHOW_THE_GOODS_FORMAT = "is_show_the_goods_format";
    String IS_FIRST_SHOW_GOODS_CODE = "is_first_show_goods_code";
    int SHOW_GOODS_FORMAT = 81;
    //endregion

    //region zero.区域化入参命名
    int GROUP_SCREEN_ITEM_VIEW = 0;
    //endregion

    int PLACE_PURCHASE_KEY = 0x94;
    int PRE_AUTOMATIC_DOWNLOAD_TIME= 0x94;
    //region one,两个字符时的宫格试图
    int NORMAL_SCREEN_ITEM_VIEW = 1;
    int DATE_SCREEN_ITEM_VIEW = 2;
    /**
     * 0x0c is 12 and 0x10 is 16.
     */
    int ITEM_PADDING = 0x0c;
    int ITEM_PADDING_SIX = 4;
    int SELECT_ITEM_PADDING = 8;
    int SWIPE_SIZE = 0x10;
    //endregion

    int SWIPE_WIDTH = 88;

    //region 分类分析  入参
    int VISIT_SALES_DAILY = 84;
    int OVERDUE_RECEIVABLE = 70;
    String OVERDUE_RECEIVABLE_KEY = "overdue_receivable_key";
    //endregion



    String SET_ORDER_GOODS_PRICE_TYPE = "set_order_goods_price_type";


    /**
     * Same number as GOODS_SALE_COLLECT (89).
     */
    int PRE_RECEIPT_CUSTOMER = 89;

    int  RECORD_AUDIO=146;



    int CHECK_STOCK_WAREHOUSE_KEY =103;
    int TEMPORARY_DELIVERY_WAREHOUSE_KEY =102;


    String CHECK_STOCK_DTLS ="check_stock_dtls";
    String CHECK_STOCK="check_stock";
    int LU_GOODS_UNIT =55;

    int NOT_AUTOMATIC_AUDIT =56;

    int SELECT = 67;//跳转至选择页面



    /**
     * 152 is shared with SELECT_AUXILIARY_MARKI_KEY and CASH_ACCOUNT, so these three need separate
     * handling paths rather than one switch.
     */
    int MOVE_ORDER_OPERATION = 152;
    int BILLING_RETURN =41;
    int BILLING_PR = 98;
    String IS_BILLING_RETURN ="is_billing_return";

    String BILLING_GOODS_QUANTITY_CHANGE ="billing_goods_quantity_change";

    String GOODS_ANALYSIS = "goods_analysis";



    /**
     * 0x96 is 150 and 0x97 is 151, so LAST_MONTH (149), THIS_SEASON and YEAR form a run.
     */
    int THIS_SEASON = 0x96;

    int YEAR=0x97;

    /**
     * 0x2c is 44, between CAR_SALES_WAREHOUSE (43) and TODAY (45).
     */
    int BILLING_NUM_TIPS=0x2c;

    /**
     * 0x8d is 141, right after GIFT_TYPE_LIST (140).
     */
    int ORDER_GOODS_KEY= 0x8d;

    /**
     * 153 is also BANK_ACCOUNT's value.
     */
    int NORMAL_ORDER_OPERATION = 153;

    /**
     * 0x8e is 142 and 0x8f is 143, which fills the run from WAREHOUSE_OUT_KEY (138) up to
     * RETURN_WAREHOUSE (144).
     */
    int TO_BE_CONFIRMED_ALLOCATION= 0x8e;
    int TO_BE_PUT_INTO_STORAGE_ORDER= 0x8f;

    int WAREHOUSE_IN_KEY =139;
    int RETURN_WAREHOUSE =144;
    int RETURN_GOODS_REASON = 83;
    int WAREHOUSE_OUT_KEY=  138;
    String WAREHOUSE_IN = "warehouse_in";
    int SELECT_AUXILIARY_MARKI_KEY = 152;

    /**
     * The stored key reads "is_use_new_billing_way1" although the name says old; what a true or
     * false value means is decided by whatever code reads it, not by this name.
     */
    String IS_USE_OLD_BILLING_WAY="is_use_new_billing_way1";

    int SELECT_SHIP_KEY=133;

    String LOGISTICAL_WHKEEPER ="logistical_whkeeper";

    String LOGISTICAL_SHIPPER ="logistical_shipper";

    int VEHICLE_SCHEDULING_KEY =134;
    int SHIPPED_GOODS_ORDER=136;
    int RETURN_GOODS_ORDER_CONFIRM=137;
    int DELIVERY_KEY=135;

    int SELECT_OWE_ORDER_RECEIVE = 130;

    String SELECT_VALUE = "select_value";
    int SELECT_CAR_KEY=131;
    int SELECT_DRIVER_KEY =132;


    int CUSTOMER_ANALYSIS_REPORT= 97;
    int PROJECT_BILL=155;
    int PROJECT_STOCK=156;
    int PROJECT_RECEIPTS=157;
    int PURITY_PROFITS=99;

    int TODAY_SHIPPED=100;

    /**
     * 154 is also ALL_ACCOUNT's value.
     */
    int PRE_RECEIPT_REPORT = 154;
    String PRE_RECEIPT_TYPE = "pre_receipt_type";
    int PRE_RECEIPT_CONFIRM=77;

    String TEMPORARY_DELIVERY_WAREHOUSE = "temporary_delivery_warehouse";

    String TEMPORARY_COMMODITY = "temporary_commodity";

    String TEMPORARY_ORDER ="temporary_order";
    int ALL_ACCOUNT=154;
    int PURCHASE_WAREHOUSE =147;
    String  SET_ORDER_GOODS_PRICE_TYPE_SELECT= "set_order_goods_price_type_select";
    int BANK_ACCOUNT =153;

    int LAST_MONTH=149;

    int PRE_SELECT_DELAYED_TIME =92;


    int GOODS_STATUS=31;
    int GOODS_CATEGORY =29;
    int CASH_ACCOUNT =152;

    String GOODSPRICECATEGORY = "goodsPriceCategory";

    /**
     * These message codes are 1 and 2, the same as ADD and UPDATE, so they only stay distinct
     * where message codes are handled apart from operation codes.
     */
    int  MESSAGE_OBTAIN_WIDGET_INFO=1;
    int  MESSAGE_LOCATION_FOCUS=2;

    /**
     * 1260 to 1262 are consecutive and shared with no other code here.
     */
    int DIALOG_SHOWING = 1260;
    int DIALOG_DISMISSING = 1261;
    int NAVIGATION_REQUEST = 1262;

    /**
     * These four are string keys; the int PRE_SELECT_DELAYED_TIME (92) and
     * PRE_AUTOMATIC_DOWNLOAD_TIME (148) are a different kind of value despite the similar names.
     */
    String SEARCH_DELAYED_TIME = "delayed_time";

    String SEARCH_AUTOMATIC_DOWNLOAD_TIME ="automatic_download_time";

    String SEARCH_DELAYED_TIME_SELECT = "delayed_time_select";

    String SEARCH_AUTOMATIC_DOWNLOAD_TIME_SELECT="automatic_download_time_select";


    int SUPPLIER = 158;

    int MANUFACTURERS=160;

    /**
     * 0x27 is 39 and 0x28 is 40, just before BILLING_RETURN (41).
     */
    int DEPARTMENT=0x27;
    int ROLE=0x28;
    /**
     * Same value, "truckSale", as LISTTYPE_TRUCK_SALE, so the two are interchangeable as list-type
     * keys.
     */
    String CUSTOMER_LISTTYPE_TRUCK_SALE = "truckSale";


    /**
     * Same value, "delivery", as LISTTYPE_DELIVERY.
     */
    String CUSTOMER_LISTTYPE_DELIVERY = "delivery";

    String LOGIN_AUTHORIZATION = "login_authorization";

    String DETAILSOBJECT = "detailsobject";

    String INSIDE_FEE_SCREEN = "inside_fee_screen";

    String INSIDE_TYPE = "inside_type";
    String CAN_TRUCK_SALE_FEE = "can_truck_sale_fee";

}
