/*
 * Holds the endpoint addresses of one HTTPS server as compile-time string constants, and for most
 * endpoints a vendor JSON media type that names a resource and a version. Every absolute URL is
 * built by appending a path to SCHEME_AUTHORITY, so changing SCHEME, HOST or PORT moves all of
 * them together. Exactly three constants hold only a bare path. Paths containing %s are templates
 * that must be filled, in order, before they form a real address. Constants pair by name, X_URL
 * with X_VERSION, and many pairs share identical strings, so the string alone does not say which
 * operation is meant.
 */
package ue.core.common.constant;

public final class Urls {

    /**
     * 协议
     */
    public static final String SCHEME        = "https";

    /**
     * 主机名
     */
    public static final String HOST          = "api.example";

    /**
     * 端口号
     */
    public static final int    PORT          = 443;

    /**
     * 协议加主机名
     */
    public static final String SCHEME_AUTHORITY       = SCHEME + "://" + HOST + ":" + PORT;

    /**
     * 编码
     */
    public static final String ENCODING      = "UTF-8";


    /**
     *同步数据接口
     */
    public static final String SYNC_URL      = SCHEME_AUTHORITY + "/app/sync";

    /**
     * 同步数据接口版本
     */
    public static final String SYNC_VERSION  = "application/vnd.ykx.sync-v1+json";



    /**
     * 下载App的URL
     */
    public static final String APP_DOWNLOAD_URL = SCHEME_AUTHORITY + "/mgmt/download_app.jhtml";

    /**
     * 注册的URL
     */
    public static final String ENTERPRISE_REGESTER_URL            = SCHEME_AUTHORITY + "/register/index.jhtml";

    public static final String ENTERPRISE_REGESTER_COMPLETE_URL   = "/register/complete.jhtml";

    public static final String ENTERPRISE_REGESTER_RETURN_URL     = "/register/return.jhtml";

    /**
     * 重置密码的URL
     */
    public static final String PASSWORD_RESET_URL                 = SCHEME_AUTHORITY + "/password/index.jhtml";

    public static final String PASSWORD_RESET_COMPLETE_URL        = "/password/complete.jhtml";


    /**
     * 获取体验所需的验证码
     */
    public static final String EXPERIENCE_GET_AUTH_CODE_URL     = SCHEME_AUTHORITY + "/app/demo/captcha";

    /**
     * 获取体验所需的验证码的版本
     */
    public static final String EXPERIENCE_GET_AUTH_CODE_VERSION = "application/vnd.ykx.demo_captcha-v1+json";


    /**
     * 验证验证码是否正确的URL
     */
    public static final String EXPERIENCE_URL     = SCHEME_AUTHORITY + "/app/demo/captcha/%s";

    /**
     * 验证验证码是否正确的版本
     */
    public static final String EXPERIENCE_VERSION = "application/vnd.ykx.demo_captcha-v1+json";

    /**
     * 重新邀请
     */
    public static final String ENTERPRISE_USER_REINVITE_URL     = SCHEME_AUTHORITY + "/app/enterprise_user/%s/reinvite";

    /**
     * 重新邀请版本
     */
    public static final String ENTERPRISE_USER_REINVITE_VERSION = "application/vnd.ykx.enterprise_user-v1+json";

    /**
     * 商户根据id查询
     */
    public static final String ENTERPRISE_FIND_URL     = SCHEME_AUTHORITY + "/app/enterprise/%s";

    /**
     * 商户根据id查询的版本
     */
    public static final String ENTERPRISE_FIND_VERSION = "application/vnd.ykx.enterprise-v1+json";

    /**
     * 商户更新
     */
    public static final String ENTERPRISE_UPDATE_URL     = SCHEME_AUTHORITY + "/app/enterprise/%s";

    /**
     * 商户更新所需的版本
     */
    public static final String ENTERPRISE_UPDATE_VERSION = "application/vnd.ykx.enterprise-v1+json";

    /**
     * 修改状态
     */
    public static final String ENTERPRISE_USER_UPDATE_STATUS_URL     = SCHEME_AUTHORITY + "/app/enterprise_user/%s/status/%s";

    /**
     * 修改状态
     */
    public static final String ENTERPRISE_USER_UPDATE_STATUS_VERSION = "application/vnd.ykx.enterprise_user-v1+json";

    /**
     * 绑定getui_id
     */
    public static final String UPDATE_GETUI_CLIENT_ID_URL     = SCHEME_AUTHORITY + "/app/enterprise_user/getui_client_id/%s";

    /**
     * 绑定getui_id
     */
    public static final String UPDATE_GETUI_CLIENT_ID_VERSION = "application/vnd.ykx.enterprise_user-v1+json";

    /**
     * 登录
     */
    public static final String AUTHENTICATE_URL     = SCHEME_AUTHORITY + "/app/enterprise_user/authenticate";

    /**
     * 登录所需的版本
     */
    public static final String AUTHENTICATE_VERSION = "application/vnd.ykx.enterprise_user-v1+json";

    /**
     * 验证apk版本
     */
    public static final String APP_CHECK_VERSION_URL     = SCHEME_AUTHORITY + "/app/app/version/%s";

    /**
     * 验证apk更新所需的版本
     */
    public static final String APP_CHECK_VERSION_VERSION = "application/vnd.ykx.app-v1+json";

    /**
     * 根据省份城市区找到code
     */
    public static final String AREA_FIND_TREE_PATH_URL     = SCHEME_AUTHORITY + "/app/area/tree_path";

    /**
     * 根据省份城市区找到code
     */
    public static final String AREA_FIND_TREE_PATH_VERSION = "application/vnd.ykx.area-v1+json";

    /**
     * 根据父id查询
     */
    public static final String AREA_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/area";

    /**
     * 根据父id查询版本
     */
    public static final String AREA_FIND_LIST_VERSION = "application/vnd.ykx.area-v1+json";

    /**
     * 查询部门
     */
    public static final String DEPARTMENT_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/department";

    /**
     * 查询部门版本
     */
    public static final String DEPARTMENT_FIND_LIST_VERSION = "application/vnd.ykx.department-v1+json";

    /**
     * 分页查询公告
     */
    public static final String NOTICE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/notice";

    /**
     * 分页查询公告版本
     */
    public static final String NOTICE_FIND_PAGE_VERSION = "application/vnd.ykx.notice-v1+json";


    /**
     * 根据id查询公告
     */
    public static final String NOTICE_FIND_URL     = SCHEME_AUTHORITY + "/app/notice/%s";

    /**
     * 根据id查询公告的版本
     */
    public static final String NOTICE_FIND_VERSION = "application/vnd.ykx.notice-v1+json";

    /**
     * 分页查询企业公告
     */
    public static final String NOTICE_ENTERPRISE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/notice/enterprise";

    /**
     * 分页查询企业公告的版本
     */
    public static final String NOTICE_ENTERPRISE_FIND_PAGE_VERSION = "application/vnd.ykx.notice-v1+json";

    /**
     * 根据id查询企业公告
     */
    public static final String NOTICE_ENTERPRISE_FIND_URL     = SCHEME_AUTHORITY + "/app/notice/enterprise/%s";

    /**
     * 根据id查询企业公告的版本
     */
    public static final String NOTICE_ENTERPRISE_FIND_VERSION = "application/vnd.ykx.notice-v1+json";

    /**
     * 查询某个商户下的所有员工
     */
    public static final String ENTERPRISE_USER_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/enterprise_user";

    /**
     * 查询某个商户下的所有员工的版本
     */
    public static final String ENTERPRISE_USER_FIND_PAGE_VERSION = "application/vnd.ykx.enterprise_user-v1+json";

    /**
     * 商户用户根据id查询详细内容
     */
    public static final String ENTERPRISE_USER_FIND_URL     = SCHEME_AUTHORITY + "/app/enterprise_user/%s";

    /**
     * 商户用户根据id查询详细内容的版本
     */
    public static final String ENTERPRISE_USER_FIND_VERSION = "application/vnd.ykx.enterprise_user-v1+json";

    /**
     * 保存并邀请
     */
    public static final String ENTERPRISE_USER_SAVE_AND_INVITE_URL     = SCHEME_AUTHORITY + "/app/enterprise_user";

    /**
     * 保存并邀请的版本
     */
    public static final String ENTERPRISE_USER_SAVE_AND_INVITE_VERSION = "application/vnd.ykx.enterprise_user-v1+json";


    /**
     * 更新
     */
    public static final String ENTERPRISE_USER_UPDATE_URL     = SCHEME_AUTHORITY + "/app/enterprise_user/%s";

    /**
     * 更新的版本
     */
    public static final String ENTERPRISE_USER_UPDATE_VERSION = "application/vnd.ykx.enterprise_user-v1+json";


    /**
     * 员工删除
     */
    public static final String ENTERPRISE_USER_DELETE_URL     = SCHEME_AUTHORITY + "/app/enterprise_user/%s";

    /**
     * 员工删除的版本
     */
    public static final String ENTERPRISE_USER_DELETE_VERSION = "application/vnd.ykx.enterprise_user-v1+json";

    /**
     * 分页查询当前用户在某段时间内的回款单
     */
    public static final String RECEIPT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/receipt";

    /**
     * 分页查询当前用户在某段时间内回款单的版本
     */
    public static final String RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.receipt-v1+json";

    /**
     * 根据id查询某个回款单
     */
    public static final String RECEIPT_FIND_URL     = SCHEME_AUTHORITY + "/app/receipt/%s";

    /**
     * 根据id查询某个回款单的版本
     */
    public static final String RECEIPT_FIND_VERSION = "application/vnd.ykx.receipt-v1+json";

    /**
     * 员工回款
     */
    public static final String RECEIPT_URL     = SCHEME_AUTHORITY + "/app/receipt";

    /**
     * 员工回款的版本
     */
    public static final String RECEIPT_VERSION = "application/vnd.ykx.receipt-v1+json";

    /**
     * 确认回款单
     */
    public static final String RECEIPT_CONFIRM_URL     = SCHEME_AUTHORITY + "/app/receipt/confirm/%s";

    /**
     * 确认回款单按钮
     */
    public static final String RECEIPT_CONFIRM_VERSION = "application/vnd.ykx.receipt-v1+json";

    /**
     * 查询回款类型
     */
    public static final String RECEIPT_TYPE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/receipt/type";

    /**
     * 查询回款类型版本
     */
    public static final String RECEIPT_TYPE_FIND_PAGE_VERSION = "application/vnd.ykx.receipt-v1+json";


    /**
     * 查询订单应收账款
     */
    public static final String RECEIVABLE_MONEY_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order/receivable_money";

    /**
     * 查询订单应收账款版本
     */
    public static final String RECEIVABLE_MONEY_FIND_PAGE_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 支付宝扫码回款
     */
    public static final String ALIPAY_RECEIPT_URL     = SCHEME_AUTHORITY + "/app/receipt/alipay_receipt";

    /**
     * 支付宝扫码回款版本
     */
    public static final String ALIPAY_RECEIPT_VERSION = "application/vnd.ykx.receipt-v1+json";

    /**
     * 微信扫码回款
     */
    public static final String WECHATPAY_RECEIPT_URL     = SCHEME_AUTHORITY + "/app/receipt/wechatpay_receipt";

    /**
     * 微信扫码回款版本
     */
    public static final String WECHATPAY_RECEIPT_VERSION = "application/vnd.ykx.receipt-v1+json";

    /**
     * 老板扫码回款
     */
    public static final String RECEIPT_FOR_BOSS_URL     = SCHEME_AUTHORITY + "/app/receipt/boss";

    /**
     * 老板扫码回款版本
     */
    public static final String RECEIPT_FOR_BOSS_VERSION = "application/vnd.ykx.receipt-v1+json";

    /**
     * 查询当前用户在某段时间内的订单
     */
    public static final String ORDER_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order";

    /**
     * 查询当前用户在某段时间内的订单版本
     */
    public static final String ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 根据id查询订单
     */
    public static final String ORDER_FIND_URL     = SCHEME_AUTHORITY + "/app/order/%s";

    /**
     * 根据id查询订单的版本
     */
    public static final String ORDER_FIND_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 订单获取销售金额和赊账金额
     */
    public static final String COUNT_RECEIVABLE_MONEY_URL     = SCHEME_AUTHORITY + "/app/order/count_receivable_money";

    /**
     * 订单获取销售金额和赊账金额的版本
     */
    public static final String COUNT_RECEIVABLE_MONEY_VERSION = "application/vnd.ykx.order-v1+json";


    /**
     * 分页查询当前用户在某段时间内订单列表中的具体商品
     */
    public static final String ORDER_DETAIL_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order/%s/order_dtl";

    /**
     * 分页查询当前用户在某段时间内订单列表中的具体商品的版本
     */
    public static final String ORDER_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.order-v1+json";


    /**
     * 订单签收
     */
    public static final String ORDER_SIGN_URL     = SCHEME_AUTHORITY + "/app/order/sign/%s";

    /**
     * 订单签收的版本
     */
    public static final String ORDER_SIGN_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 添加订单之前获取历史价格
     */
    public static final String HISTORY_PRICE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order/goods_history_price";

    /**
     * 添加订单之前获取历史价格版本
     */
    public static final String HISTORY_PRICE_FIND_PAGE_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 添加订单之前获取历史最低价格
     */
    public static final String MIN_HISTORY_PRICE_FIND_URL     = SCHEME_AUTHORITY + "/app/order/goods_min_history_price";

    /**
     * 添加订单之前获取历史最低价格版本
     */
    public static final String MIN_HISTORY_PRICE_FIND_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 近期商品价格
     */
    public static final String GOODS_RECENT_PRICE_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/order/goods_recent_price";

    /**
     * 近期商品价格版本
     */
    public static final String GOODS_RECENT_PRICE_FIND_LIST_VERSION = "application/vnd.ykx.order-v2+json";

    /**
     * 获取单据列表
     */
    public static final String UNAPPROVED_ITEM_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/unapproved_items";

    /**
     * 获取单据列表版本
     */
    public static final String UNAPPROVED_ITEM_FIND_PAGE_VERSION = "application/vnd.ykx.unapproved_items-v1+json";

    /**
     * 获取单据列表版本
     */
    public static final String UNAPPROVED_ITEM_FIND_PAGE_VERSION_V2 = "application/vnd.ykx.unapproved_items-v2+json";

    /**
     * 处理待审批单据
     */
    public static final String PROCESS_UNAPPROVED_ITEM_URL     = SCHEME_AUTHORITY + "/app/unapproved_items/%s";

    /**
     * 处理待审批单据版本
     */
    public static final String PROCESS_UNAPPROVED_ITEM_VERSION = "application/vnd.ykx.unapproved_items-v1+json";


    /**
     * 订单发运
     */
    public static final String ORDER_DELIVER_URL     = SCHEME_AUTHORITY + "/app/order/deliver/%s";

    /**
     * 订单发运的版本
     */
    public static final String ORDER_DELIVER_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 修改订货单
     */
    public static final String ORDER_UPDATE_SHIP_ORDER_URL     = SCHEME_AUTHORITY + "/app/order/update_ship_order/%s";

    /**
     * 修改订货单
     */
    public static final String ORDER_UPDATE_SHIP_ORDER_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 修改审批单
     */
    public static final String ORDER_UPDATE_APPROVE_ORDER_URL     = SCHEME_AUTHORITY + "/app/order/update_approve_order/%s";

    /**
     * 修改审批单
     */
    public static final String ORDER_UPDATE_APPROVE_ORDER_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 删除订单
     */
    public static final String ORDER_DELETE_URL     = SCHEME_AUTHORITY + "/app/order/%s";

    /**
     * 删除订单的版本
     */
    public static final String ORDER_DELETE_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 返单
     */
    public static final String ORDER_ROLL_BACK_URL     = SCHEME_AUTHORITY + "/app/order/roll_back/%s";

    /**
     * 返单的版本
     */
    public static final String ORDER_ROLL_BACK_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 查询赊账单
     */
    public static final String OWE_ORDER_RECEIVABLE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order/owe_order_receivable";

    /**
     * 查询赊账单版本
     */
    public static final String OWE_ORDER_RECEIVABLE_FIND_PAGE_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 缺单查询
     */
    public static final String ORDER_PLACING_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order_placing";

    /**
     * 缺单查询版本
     */
    public static final String ORDER_PLACING_FIND_PAGE_VERSION = "application/vnd.ykx.order_placing-v1+json";

    /**
     * 缺单查询
     */
    public static final String ORDER_PLACING_FIND_URL     = SCHEME_AUTHORITY + "/app/order_placing/%s";

    /**
     * 缺单查询版本
     */
    public static final String ORDER_PLACING_FIND_VERSION = "application/vnd.ykx.order_placing-v1+json";

    /**
     * 缺单中的订单按钮
     */
    public static final String ORDER_PLACING_ORDER_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order_placing/%s/order";

    /**
     * 缺单中的订单按钮版本
     */
    public static final String ORDER_PLACING_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.order_placing-v1+json";


    /**
     * 缺单中的预回款按钮
     */
    public static final String ORDER_PLACING_PRE_RECEIPT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order_placing/%s/pre_receipt";

    /**
     * 缺单中的预回款按钮版本
     */
    public static final String ORDER_PLACING_PRE_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.order_placing-v1+json";


    /**
     * 缺单中的商品明细按钮
     */
    public static final String ORDER_PLACING_GOODS_DETAIL_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/order_placing/%s/goods_dtl";

    /**
     * 缺单中的商品明细版本
     */
    public static final String ORDER_PLACING_GOODS_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.order_placing-v1+json";


    /**
     * 仓管对接报表
     */
    public static final String REPORT_FOR_WHKEEPER_JOINT_URL     = SCHEME_AUTHORITY + "/app/report/whkeeper_joint";

    /**
     * 仓管对接报表
     */
    public static final String REPORT_FOR_WHKEEPER_JOINT_VERSION = "application/vnd.ykx.report_index-v1+json";

    /**
     * 报表首页
     */
    public static final String REPORT_FIND_URL                   = SCHEME_AUTHORITY + "/app/report";

    /**
     * 报表首页
     */
    public static final String REPORT_FIND_VERSION               = "application/vnd.ykx.report_index-v1+json";


    /**
     * 查询缺货情况的URL
     */
    public static final String GOODS_AVAILABLE_PERIOD_STOCK_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/goods_stock/available_period";

    /**
     * 查询缺货情况的版本
     */
    public static final String GOODS_AVAILABLE_PERIOD_STOCK_FIND_PAGE_VERSION = "application/vnd.ykx.goods_stock-v1+json";

    /**
     * 查询销售报表URL
     */
    public static final String SALES_REPORT_FIND_URL         = SCHEME_AUTHORITY + "/app/report/sales";

    /**
     * 查询销售报表版本
     */
    public static final String SALES_REPORT_FIND_VERSION     = "application/vnd.ykx.report_sales-v1+json";

    /**
     * 查询销售明细列表URL
     */
    public static final String SALES_DETAIL_LIST_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/sales/detail_list";

    /**
     * 查询销售明细列表版本
     */
    public static final String SALES_DETAIL_LIST_FIND_PAGE_VERSION = "application/vnd.ykx.report_sales-v1+json";

    /**
     * 分销商排名
     */
    public static final String SALE_RANK_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/sale_rank";

    /**
     * 分销商排名
     */
    public static final String SALE_RANK_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_rank-v1+json";

    /**
     * 分销商排名详情
     */
    public static final String SALE_DETAIL_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/sale_rank/%s/detail";

    /**
     * 分销商排名详情
     */
    public static final String SALE_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_rank-v1+json";

    /**
     * 费用报表
     */
    public static final String FEE_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/fee_report";

    /**
     * 费用报表
     */
    public static final String FEE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_fee-v1+json";

    /**
     * 费用报表v2
     */
    public static final String FEE_REPORT_FIND_PAGE_URL_V2     = SCHEME_AUTHORITY + "/app/report/fee_report";

    /**
     * 费用报表v2
     */
    public static final String FEE_REPORT_FIND_PAGE_VERSION_V2 = "application/vnd.ykx.report_fee-v2+json";

    /**
     * 费用报表行详情
     */
    public static final String FEE_DETAIL_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/fee_report/%s/detail";

    /**
     * 费用报表行详情
     */
    public static final String FEE_DETAIL_REPORT_FIND_PAGE_URL_V2  = SCHEME_AUTHORITY + "/app/report/fee_report/%s/detail";

    /**
     * 费用报表行详情
     */
    public static final String FEE_DETAIL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_fee-v1+json";

    /**
     * 费用报表行详情
     */
    public static final String FEE_DETAIL_REPORT_FIND_PAGE_VERSION_V2 = "application/vnd.ykx.report_fee-v2+json";

    /**
     * 内部费用报表
     */
    public static final String INNER_FEE_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/inner_fee_report";

    /**
     * 内部费用报表
     */
    public static final String INNER_FEE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_inner_fee-v1+json";

    /**
     * 内部费用报表行详情
     */
    public static final String INNER_FEE_DETAIL_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/inner_fee_report/%s/detail";

    /**
     * 内部费用报表行详情
     */
    public static final String INNER_FEE_DETAIL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_inner_fee-v1+json";

    /**
     * 厂家费用报表
     */
    public static final String FACTORY_FEE_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/factory_fee_report";

    /**
     * 厂家费用报表
     */
    public static final String FACTORY_FEE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_factory_fee-v1+json";

    /**
     * 厂家费用报表行详情
     */
    public static final String FACTORY_FEE_DETAIL_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/factory_fee_report/%s/detail";

    /**
     * 厂家费用报表行详情
     */
    public static final String FACTORY_FEE_DETAIL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_factory_fee-v1+json";

    /**
     * 老板端查看下属销量报表
     */
    public static final String MANAGE_REPORT_FIND_URL         = SCHEME_AUTHORITY + "/app/report/manage";

    /**
     * 老板端查看下属销量报表
     */
    public static final String MANAGE_REPORT_FIND_VERSION     = "application/vnd.ykx.report_manage-v1+json";

    /**
     * 动销比动销率查询
     */
    public static final String STOCK_DPR_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/stock_report/dynamic_pin_ratio";

    /**
     * 动销比动销率查询
     */
    public static final String STOCK_DPR_FIND_PAGE_VERSION = "application/vnd.ykx.report_stock-v1+json";

    /**
     * 商品占比查询
     */
    public static final String STOCK_PROPORTION_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/stock_report/proportion";

    /**
     * 商品占比查询
     */
    public static final String STOCK_PROPORTION_FIND_PAGE_VERSION = "application/vnd.ykx.report_stock-v1+json";

    /**
     * 查询商品分析报表
     */
    public static final String GOODS_ANALYSIS_FIND_URL     = SCHEME_AUTHORITY + "/app/report/goods_analyse";

    /**
     * 查询商品分析报表
     */
    public static final String GOODS_ANALYSIS_FIND_VERSION = "application/vnd.ykx.report_goods_analysis-v1+json";

    /**
     * 查询商品分析报表的品牌
     */
    public static final String GOODS_ANALYSIS_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/report/goods_analyse/lists";

    /**
     * 查询商品分析报表的品牌
     */
    public static final String GOODS_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_goods_analysis-v1+json";

    /**
     * 查询品类分析概况
     */
    public static final String CATEGORY_ANALYSIS_COVER_FIND_URL     = SCHEME_AUTHORITY + "/app/report/category_analyse/cover";

    /**
     * 查询品类分析概况
     */
    public static final String CATEGORY_ANALYSIS_COVER_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";

    /**
     * 查询品类分析
     */
    public static final String CATEGORY_ANALYSIS_FIND_URL     = SCHEME_AUTHORITY + "/app/report/category_analyse";

    /**
     * 查询品类分析
     */
    public static final String CATEGORY_ANALYSIS_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";

    /**
     * 查询品类分析二级品牌
     */
    public static final String CATEGORY_ANALYSIS_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/report/category_analyse/lists";

    /**
     * 查询品类分析二级品牌
     */
    public static final String CATEGORY_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";

    /**
     * 查询品类分析增长预测
     */
    public static final String CATEGORY_ANALYSIS_GROW_UP_FIND_URL     = SCHEME_AUTHORITY + "/app/report/category_analyse/grow_up";

    /**
     * 查询品类分析增长预测
     */
    public static final String CATEGORY_ANALYSIS_GROW_UP_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";

    /**
     * 查询品类分析利润
     */
    public static final String CATEGORY_ANALYSIS_PROFIT_FIND_URL     = SCHEME_AUTHORITY + "/app/report/category_analyse/profit";

    /**
     * 查询品类分析利润
     */
    public static final String CATEGORY_ANALYSIS_PROFIT_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";


    /**
     * 查询品类分析滞销查询
     */
    public static final String CATEGORY_ANALYSIS_UNSALABLE_FIND_URL     = SCHEME_AUTHORITY + "/app/report/category_analyse/unsalable";

    /**
     * 查询品类分析滞销查询
     */
    public static final String CATEGORY_ANALYSIS_UNSALABLE_FIND_VERSION = "application/vnd.ykx.report_category_analyse-v1+json";

    /**
     * 查询品牌分析报表
     */
    public static final String BRAND_ANALYSIS_FIND_URL     = SCHEME_AUTHORITY + "/app/report/brand_analyse";

    /**
     * 查询品牌分析报表
     */
    public static final String BRAND_ANALYSIS_FIND_VERSION = "application/vnd.ykx.report_brand_analysis-v1+json";

    /**
     * 查询品牌分析二级品牌
     */
    public static final String BRAND_ANALYSIS_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/report/brand_analyse/lists";

    /**
     * 查询品牌分析二级品牌
     */
    public static final String BRAND_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_brand_analysis-v1+json";

    /**
     * 查询业务员分析报表
     */
    public static final String SALEMAN_ANALYSIS_FIND_URL     = SCHEME_AUTHORITY + "/app/report/saleman_analyse";

    /**
     * 查询业务员分析报表
     */
    public static final String SALEMAN_ANALYSIS_FIND_VERSION = "application/vnd.ykx.report_saleman_analysis-v1+json";

    /**
     * 查询业务员分析列表
     */
    public static final String SALEMAN_ANALYSIS_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/report/saleman_analyse/lists";

    /**
     * 查询业务员分析列表
     */
    public static final String SALEMAN_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_saleman_analysis-v1+json";

    /**
     * 业务员排名
     */
    public static final String SALEMAN_RANK_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/saleman_rank";

    /**
     * 业务员排名
     */
    public static final String SALEMAN_RANK_FIND_PAGE_VERSION = "application/vnd.ykx.report_saleman_rank-v1+json";

    /**
     * 业务员排名详情
     */
    public static final String SALEMAN_DETAIL_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/saleman_rank/%s/detail";

    /**
     * 业务员排名详情
     */
    public static final String SALEMAN_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.report_saleman_rank-v1+json";

    /**
     * 营业走势
     */
    public static final String CUR_CAPITAL_FIND_URL     = SCHEME_AUTHORITY + "/app/report/cur_capital";

    /**
     * 营业走势
     */
    public static final String CUR_CAPITAL_FIND_VERSION = "application/vnd.ykx.report_cur_capital-v1+json";

    /**
     * 营业走势某一项详情
     */
    public static final String CUR_CAPITAL_DETAIL_FIND_URL     = SCHEME_AUTHORITY + "/app/report/cur_capital/%s/detail";

    /**
     * 营业走势某一项详情
     */
    public static final String CUR_CAPITAL_DETAIL_FIND_VERSION = "application/vnd.ykx.report_cur_capital-v1+json";

    /**
     * 分销商增长
     */
    public static final String CUSTOMER_ANALYSIS_FIND_URL     = SCHEME_AUTHORITY + "/app/report/customer_analysis";

    /**
     * 分销商增长
     */
    public static final String CUSTOMER_ANALYSIS_FIND_VERSION_V2 = "application/vnd.ykx.report_customer_analysis-v2+json";

    /**
     * 分销商增长以城市为维度
     */
    public static final String CUSTOMER_ANALYSIS_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/report/customer_analysis/lists";

    /**
     * 分销商增长以城市为维度
     */
    public static final String CUSTOMER_ANALYSIS_FIND_LIST_VERSION = "application/vnd.ykx.report_customer_analysis-v1+json";

    /**
     * 分销商增长以城市为维度，每个城市按月统计柱状图
     */
    public static final String CUSTOMER_ANALYSIS_BEHAVIOR_FIND_URL     = SCHEME_AUTHORITY + "/app/report/customer_analysis/behavior";

    /**
     * 分销商增长以城市为维度，每个城市按月统计柱状图
     */
    public static final String CUSTOMER_ANALYSIS_BEHAVIOR_FIND_VERSION = "application/vnd.ykx.report_customer_analysis-v1+json";


    /**
     * 商品查询
     */
    public static final String GOODS_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods";


    /**
     * 商品查询
     */
    public static final String GOODS_FIND_PAGE_VERSION = "application/vnd.ykx.goods-v1+json";


    /**
     * 新增或修改议价规则
     */
    public static final String GOODS_NEGOTIATED_PRICE_SAVE_OR_UPDATE_URL     = SCHEME_AUTHORITY + "/app/goods_negotiated_price";

    /**
     * 新增或修改议价规则
     */
    public static final String GOODS_NEGOTIATED_PRICE_SAVE_OR_UPDATE_VERSION = "application/vnd.ykx.goods_negotiated_price-v1+json";

    /**
     * 查询当前企业下所有议价规则
     */
    public static final String GOODS_NEGOTIATED_PRICE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/goods_negotiated_price";

    /**
     * 查询当前企业下所有议价规则
     */
    public static final String GOODS_NEGOTIATED_PRICE_FIND_PAGE_VERSION = "application/vnd.ykx.goods_negotiated_price-v1+json";

    /**
     * 销售报表
     */
    public static final String SALE_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/sale_report";

    /**
     * 销售报表
     */
    public static final String SALE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale-v1+json";

    /**
     * 查询系统消息
     */
    public static final String ANNOUNCE_MESSAGE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/announce_message";

    /**
     * 查询系统消息
     */
    public static final String ANNOUNCE_MESSAGE_FIND_PAGE_VERSION = "application/vnd.ykx.message-v1+json";

    /**
     * 阅读系统消息
     */
    public static final String ANNOUNCE_MESSAGE_UPDATE_READ_URL     = SCHEME_AUTHORITY + "/app/announce_message/%s/read";

    /**
     * 阅读系统消息
     */
    public static final String ANNOUNCE_MESSAGE_UPDATE_READ_VERSION = "application/vnd.ykx.message-v1+json";

    /**
     * 通过bizId获取图片路径
     */
    public static final String IMAGE_FIND_BY_BIZID_URL     = SCHEME_AUTHORITY + "/app/image/biz/%s";

    /**
     * 通过bizId获取图片路径
     */
    public static final String IMAGE_FIND_BY_BIZID_VERSION = "application/vnd.ykx.image-v1+json";

    /**
     * 删除商品
     */
    public static final String GOODS_DELETE_URL = SCHEME_AUTHORITY + "/app/goods/%s";
    public static final String GOODS_DELETE_VERSION = "application/vnd.ykx.goods-v1+json";

    /**
     * 修改分销商拜访
     */
    public static final String CUSTOMER_VISIT_UPDATE_URL = SCHEME_AUTHORITY + "/app/customer_visit/%s";
    /**
     * The update URL above, "/app/customer_visit/%s", is character for character the same as
     * CUSTOMER_VISIT_FIND_URL, and both use customer_visit-v1. Nothing in these strings separates
     * an update from a lookup.
     */
    public static final String CUSTOMER_VISIT_UPDATE_VERSION = "application/vnd.ykx.customer_visit-v1+json";

    /**
     * 分销商拜访新增
     */
    public static final String CUSTOMER_VISIT_SAVE_URL = SCHEME_AUTHORITY + "/app/customer_visit";
    /**
     * The save URL has no placeholder and equals CUSTOMER_VISIT_FIND_PAGE_URL exactly. Only the
     * constant name tells a save apart from a page query.
     */
    public static final String CUSTOMER_VISIT_SAVE_VERSION = "application/vnd.ykx.customer_visit-v1+json";

    /**
     * 分页查询分销商拜访
     */
    public static final String CUSTOMER_VISIT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer_visit";
    /**
     * Same customer_visit-v1 media type as the save, update, find and detail-list constants in
     * this group. Bumping one of them to another version leaves the others on v1.
     */
    public static final String CUSTOMER_VISIT_FIND_PAGE_VERSION = "application/vnd.ykx.customer_visit-v1+json";
    /**
     * 分销商拜访明细查询
     */
    public static final String CUSTOMER_VISIT_DTL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/customer_visit/%s/customer_visit_dtl";
    public static final String CUSTOMER_VISIT_DTL_FIND_LIST_VERSION = "application/vnd.ykx.customer_visit-v1+json";
    /**
     * 根据id查询分销商拜访详情
     */
    public static final String CUSTOMER_VISIT_FIND_URL = SCHEME_AUTHORITY + "/app/customer_visit/%s";
    /**
     * Pairs with the lookup URL, which is the same string as CUSTOMER_VISIT_UPDATE_URL. Both
     * constants therefore resolve to one address.
     */
    public static final String CUSTOMER_VISIT_FIND_VERSION = "application/vnd.ykx.customer_visit-v1+json";

    /**
     * 查询可拜访的分销商
     */
    public static final String CUSTOMER_FIND_PAGE_BY_VISIT_URL = SCHEME_AUTHORITY + "/app/customer/customer_visit";
    /**
     * Although the path ends in customer_visit, it sits under /app/customer, and the media type
     * follows that first segment (customer-v1), not customer_visit-v1. Copy the pairing as written
     * rather than inferring it from the path.
     */
    public static final String CUSTOMER_FIND_PAGE_BY_VISIT_VERSION = "application/vnd.ykx.customer-v1+json";
    /**
     * 删除分销商
     */
    public static final String CUSTOMER_DELETE_URL = SCHEME_AUTHORITY + "/app/customer/%s";
    public static final String CUSTOMER_DELETE_VERSION = "application/vnd.ykx.customer-v1+json";
    /**
     * 查询配送报表
     */
    public static final String DELIVERY_REPORT_FIND_URL = SCHEME_AUTHORITY + "/app/report/delivery";
    /**
     * The same report_delivery-v1 string is also held by DELIVERY_ORDER_FIND_PAGE_VERSION and
     * SALE_CUSTOMER_FIND_PAGE_VERSION further down. Those three are separate constants, so a
     * version change must be made in each.
     */
    public static final String DELIVERY_REPORT_FIND_VERSION = "application/vnd.ykx.report_delivery-v1+json";

    /**
     * 查询商品可用数量
     */
    public static final String GOODS_AVAILABLEQTY_FIND_URL = SCHEME_AUTHORITY + "/app/goods/available_qty/%s";
    public static final String GOODS_AVAILABLEQTY_FIND_VERSION = "application/vnd.ykx.goods-v1+json";
    /**
     * 查询店铺形态
     */
    public static final String STORE_FORMAT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer/store_format_new";
    /**
     * The store-format path ends in the literal segment store_format_new, with no placeholder. It
     * reuses customer-v1.
     */
    public static final String STORE_FORMAT_FIND_PAGE_VERSION = "application/vnd.ykx.customer-v1+json";

    /**
     * 查询路线摘要
     */
    public static final String ROUTE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/customer/route";
    /**
     * ROUTE_FIND_PAGE_URL has two media types: this v1 and ROUTE_FIND_PAGE_VERSION_V2 below, which
     * has no URL of its own. Both therefore target the same route path and differ only in the
     * version string.
     */
    public static final String ROUTE_FIND_PAGE_VERSION = "application/vnd.ykx.customer-v1+json";



    /**
     * 查询路线摘要v2
     */
    public static final String ROUTE_FIND_PAGE_VERSION_V2 = "application/vnd.ykx.customer-v2+json";

    /**
     * 查询分销商排名
     */
    public static final String CUSTOMER_RANK_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/customer_rank";
    /**
     * The customer-rank report and its two drill-downs, orders and gatherings, all share
     * report_customer_rank-v1.
     */
    public static final String CUSTOMER_RANK_FIND_PAGE_VERSION = "application/vnd.ykx.report_customer_rank-v1+json";
    public static final String CUSTOMER_ORDER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/customer_rank/%s/orderList";
    /**
     * Identical to CUSTOMER_RANK_FIND_PAGE_VERSION; kept as its own constant so the drill-down can
     * change version independently.
     */
    public static final String CUSTOMER_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_customer_rank-v1+json";

    /**
     * The same shape as the order drill-down, but ending in gatheringList: id "5" yields
     * ".../app/report/customer_rank/5/gatheringList".
     */
    public static final String CUSTOMER_GATHERING_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/customer_rank/%s/gatheringList";
    /**
     * Same report_customer_rank-v1 media type as the other two customer-rank constants.
     */
    public static final String CUSTOMER_GATHERING_FIND_PAGE_VERSION = "application/vnd.ykx.report_customer_rank-v1+json";

    /**
     * 查询分销商应收情况分析报表数据
     */
    public static final String CUSTOMER_RECEIVABLE_DEBT_COUNT_FIND_URL = SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/count";
    /**
     * Three constants share the /app/report/customer_receivable_debt prefix, yet each uses a
     * different media type: this one report_customer_receivable_debt_count-v1, the debt list
     * report_customer_debt-v1, and the receivable list report_customer_receivable-v1. The version
     * cannot be derived from the path prefix.
     */
    public static final String CUSTOMER_RECEIVABLE_DEBT_COUNT_FIND_VERSION = "application/vnd.ykx.report_customer_receivable_debt_count-v1+json";

    /**
     * 销售汇总
     */
    public static final String SALE_TOTAL_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/sale_total";
    /**
     * Sale-total report root; its order list, daily and order-detail constants all reuse
     * report_sale_total-v1.
     */
    public static final String SALE_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_total-v1+json";
    /**
     * Unlike CUSTOMER_ORDER_FIND_PAGE_URL, this orderList path has no placeholder, so it is usable
     * as is. Any selection must travel outside the path.
     */
    public static final String SALE_TOTAL_ORDER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/sale_total/orderList";
    /**
     * Same media type as the sale-total root.
     */
    public static final String SALE_TOTAL_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_total-v1+json";


    /**
     * A fixed path ending in /daily, with no id segment.
     */
    public static final String SALE_TOTAL_DAILY_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/sale_total/daily";
    /**
     * Matches the other sale-total versions.
     */
    public static final String SALE_TOTAL_DAILY_FIND_PAGE_VERSION = "application/vnd.ykx.report_sale_total-v1+json";

    public static final String SALE_TOTAL_ORDER_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/sale_total/%s/orderDetail";
    /**
     * Fourth copy of report_sale_total-v1 in this group.
     */
    public static final String SALE_TOTAL_ORDER_DETAIL_VERSION = "application/vnd.ykx.report_sale_total-v1+json";

    /**
     * 开单汇总
     */
    public static final String BILLING_TOTAL_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/billing_total";
    /**
     * The billing-total report repeats the sale-total layout exactly: root, /orderList, /daily and
     * /%s/orderDetail, all on report_billing_total-v1.
     */
    public static final String BILLING_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_billing_total-v1+json";
    /**
     * A placeholder-free order list under billing_total; it is usable without formatting.
     */
    public static final String BILLING_TOTAL_ORDER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/billing_total/orderList";
    /**
     * Same as BILLING_TOTAL_FIND_PAGE_VERSION.
     */
    public static final String BILLING_TOTAL_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_billing_total-v1+json";

    /**
     * A fixed daily path under billing_total.
     */
    public static final String BILLING_TOTAL_DAILY_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/billing_total/daily";
    /**
     * The billing_total v1 media type again.
     */
    public static final String BILLING_TOTAL_DAILY_FIND_PAGE_VERSION = "application/vnd.ykx.report_billing_total-v1+json";

    /**
     * The id goes between billing_total and orderDetail: "3" gives
     * ".../app/report/billing_total/3/orderDetail".
     */
    public static final String BILLING_TOTAL_ORDER_DETAIL_URL = SCHEME_AUTHORITY + "/app/report/billing_total/%s/orderDetail";
    /**
     * Shares the billing_total version with its three siblings.
     */
    public static final String BILLING_TOTAL_ORDER_DETAIL_VERSION = "application/vnd.ykx.report_billing_total-v1+json";

    /**
     * 欠款分析
     */
    public static final String RECEIVABLE_TOTAL_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/receivable_total";
    /**
     * The receivable-total group has only three endpoints: root, orderList and daily. It has no
     * orderDetail, unlike the sale and billing totals.
     */
    public static final String RECEIVABLE_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_receivable_total-v1+json";
    /**
     * A fixed orderList path under receivable_total, with no placeholder.
     */
    public static final String RECEIVABLE_TOTAL_ORDER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/receivable_total/orderList";
    /**
     * The same report_receivable_total-v1 string.
     */
    public static final String RECEIVABLE_TOTAL_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_receivable_total-v1+json";

    /**
     * A daily path under receivable_total.
     */
    public static final String RECEIVABLE_TOTAL_DAILY_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/receivable_total/daily";
    /**
     * Last of the three identical receivable_total versions.
     */
    public static final String RECEIVABLE_TOTAL_DAILY_FIND_PAGE_VERSION = "application/vnd.ykx.report_receivable_total-v1+json";

    /**
     * 回款汇总
     */
    public static final String RECEIPT_TOTAL_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/receipt_total";
    /**
     * The receipt-total report root; its four drill-downs below reuse report_receipt_total-v1.
     */
    public static final String RECEIPT_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt_total-v1+json";

    /**
     * Despite ORDER in the name, the path ends in receiptList, not orderList. Go by the string
     * when matching paths.
     */
    public static final String RECEIPT_TOTAL_ORDER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/receipt_total/receiptList";
    /**
     * Same receipt_total media type.
     */
    public static final String RECEIPT_TOTAL_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt_total-v1+json";
    /**
     * It ends in preReceiptList. The truck-sale report has a constant with the same final segment
     * but under truck_sale, so the two are different addresses.
     */
    public static final String RECEIPT_TOTAL_PRE_RECEIPT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/receipt_total/preReceiptList";
    /**
     * The same receipt_total version.
     */
    public static final String RECEIPT_TOTAL_PRE_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt_total-v1+json";


    /**
     * A fixed daily path under receipt_total.
     */
    public static final String RECEIPT_TOTAL_DAILY_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/receipt_total/daily";
    /**
     * The last receipt_total version in this group.
     */
    public static final String RECEIPT_TOTAL_DAILY_FIND_PAGE_VERSION = "application/vnd.ykx.report_receipt_total-v1+json";
    /**
     * 商品品类销售报表
     */
    public static final String GOODS_CATEGORY_SALE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/goods_category_sale";
    /**
     * Goods-category sales report with its own report_goods_category_sale-v1 type and no
     * placeholder.
     */
    public static final String GOODS_CATEGORY_SALE_FIND_PAGE_VERSION = "application/vnd.ykx.report_goods_category_sale-v1+json";

    /**
     * 车销报表
     */
    public static final String TRUCK_SALE_REPORT_FIND_URL = SCHEME_AUTHORITY + "/app/report/truck_sale";
    /**
     * The truck-sale report root. Every drill-down below, whose names lack the TRUCK prefix, still
     * lives under /app/report/truck_sale and uses report_truck_sale-v1.
     */
    public static final String TRUCK_SALE_REPORT_FIND_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";
    /**
     * Its path is /app/report/truck_sale/saleGoodsList, although the constant name does not
     * mention truck sales.
     */
    public static final String SALE_GOODS_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/truck_sale/saleGoodsList";
    /**
     * Same truck_sale media type.
     */
    public static final String SALE_GOODS_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";

    /**
     * The name reads PRE_RECEIPT_RECEIPT, but the path is truck_sale/preReceiptList. It differs
     * from RECEIPT_TOTAL_PRE_RECEIPT_FIND_PAGE_URL only in the parent segment.
     */
    public static final String PRE_RECEIPT_RECEIPT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/truck_sale/preReceiptList";
    /**
     * Truck_sale v1 again.
     */
    public static final String PRE_RECEIPT_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";

    /**
     * Two fixed segments follow truck_sale, debt then orderList, with no placeholder.
     */
    public static final String DEBT_ORDER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/truck_sale/debt/orderList";
    /**
     * Truck_sale v1.
     */
    public static final String DEBT_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";

    /**
     * The path is truck_sale/clear/receiptList, fixed and with no id.
     */
    public static final String CLEAR_RECEIPT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/truck_sale/clear/receiptList";
    /**
     * Truck_sale v1.
     */
    public static final String CLEAR_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";

    /**
     * It ends in unship/orderList. The segment is unship, while the constant name splits it as
     * UN_SHIP.
     */
    public static final String UN_SHIP_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/truck_sale/unship/orderList";
    /**
     * Last truck_sale version.
     */
    public static final String UN_SHIP_FIND_PAGE_VERSION = "application/vnd.ykx.report_truck_sale-v1+json";


    /**
     * 库存动态报表
     */
    public static final String GOODS_STOCK_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods_stock";
    /**
     * The stock report has v1 here and GOODS_STOCK_FIND_PAGE_VERSION_V2 below for the same URL.
     * Choosing between them changes only the media type, not the address.
     */
    public static final String GOODS_STOCK_FIND_PAGE_VERSION = "application/vnd.ykx.goods_stock-v1+json";

    /**
     * 库存动态报表
     */
    public static final String GOODS_STOCK_FIND_PAGE_VERSION_V2 = "application/vnd.ykx.goods_stock-v2+json";


    /**
     * 查询缺货情况的URL
     */
    public static final String GOODS_STOCK_AVAILABLE_PERIOD_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/goods_stock/goods_stock_available_period";

    /**
     * 查询缺货情况的版本
     */
    public static final String GOODS_STOCK_AVAILABLE_PERIOD_FIND_PAGE_VERSION = "application/vnd.ykx.goods_stock-v1+json";

    /**
     * 人员位置的上传
     */

    public static final String MAPLOCATION_UPDATE_URL = SCHEME_AUTHORITY + "/app/mapLocation/%s";
    /**
     * The update URL inserts one id after /app/mapLocation/, e.g. "4" gives
     * ".../app/mapLocation/4". Both path and media type use the camelCase mapLocation, which must
     * be kept exact.
     */
    public static final String MAPLOCATION_UPDATE_VERSION = "application/vnd.ykx.mapLocation-v1+json";

    /**
     * 人员位置的查询
     */
    public static final String MAPLOCATION_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/mapLocation";
    /**
     * Page query on the bare /app/mapLocation path, sharing mapLocation-v1 with the update and
     * check-sign constants.
     */
    public static final String MAPLOCATION_FIND_PAGE_VERSION = "application/vnd.ykx.mapLocation-v1+json";

    /**
     * kpi指标完成度
     */
    public static final String TARGET_COMPLETION_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/target_completion_report";


    /**
     * KPI target-completion report version, paired with the URL ending in
     * target_completion_report.
     */
    public static final String TARGET_COMPLETION_FIND_PAGE_VERSION = "application/vnd.ykx.report_target_completion-v1+json";

    /**
     * 是否打卡
     */
    public static final String CHECK_TODAY_SIGN_URL = SCHEME_AUTHORITY + "/app/mapLocation/%s/checkSign";


    /**
     * The check-sign URL puts the id mid-path: "4" gives ".../app/mapLocation/4/checkSign". It
     * reuses the mapLocation media type rather than a report type.
     */
    public static final String CHECK_TODAY_SIGN_VERSION = "application/vnd.ykx.mapLocation-v1+json";

    /**
     * 分销商查询
     */
    public static final String CUSTOMER_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/customer";

    /**
     * Plain customer page query on /app/customer. customer-v1 is also held by the visit-filter,
     * delete, store-format and route constants.
     */
    public static final String CUSTOMER_FIND_PAGE_VERSION = "application/vnd.ykx.customer-v1+json";

    /**
     * 退货查询
     */
    public static final String RETURN_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/return_report";

    /**
     * The return-report version, paired with /app/report/return_report.
     */
    public static final String RETURN_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_return-v1+json";


    /**
     * 路线营收走势报表
     */
    public static final String BILLING_RATE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/billing_rate_report";

    /**
     * The billing-rate report and its route-info sub-path share report_billing_rate-v1.
     */
    public static final String BILLING_RATE_FIND_PAGE_VERSION = "application/vnd.ykx.report_billing_rate-v1+json";

    /**
     * 路线营收走势报表获取路线信息
     */
    public static final String ROUTE_INFO_FIND_URL     = SCHEME_AUTHORITY + "/app/report/billing_rate_report/route_info";

    /**
     * A fixed route_info segment under billing_rate_report, with no placeholder.
     */
    public static final String ROUTE_INFO_FIND_VERSION = "application/vnd.ykx.report_billing_rate-v1+json";

    /**
     * 品牌排名
     */
    public static final String BRAND_RANK_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/brand_rank";

    /**
     * The brand-rank report root.
     */
    public static final String BRAND_RANK_FIND_PAGE_VERSION = "application/vnd.ykx.report_brand_rank-v1+json";

    /**
     * 品牌排名详情
     */
    public static final String BRAND_DETAIL_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/brand_rank/%s/detail";

    /**
     * It follows the rank-detail pattern also used by sale and saleman ranks: id "7" gives
     * ".../app/report/brand_rank/7/detail".
     */
    public static final String BRAND_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.report_brand_rank-v1+json";

    /**
     * 删除内部预收款
     */
    public static final String INNER_PRE_RECEIPT_DELETE_URL     = SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";

    /**
     * The delete URL equals INNER_PRE_RECEIPT_UPDATE_URL and INNER_PRE_RECEIPT_FIND_URL exactly,
     * and all three use inner_pre_receipt-v1. The strings alone cannot tell delete, update and
     * lookup apart.
     */
    public static final String INNER_PRE_RECEIPT_DELETE_VERSION = "application/vnd.ykx.inner_pre_receipt-v1+json";

    /**
     * 修改内部预收款
     */
    public static final String INNER_PRE_RECEIPT_UPDATE_URL     = SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";

    /**
     * The same "/app/inner_pre_receipt/%s" template as delete and find.
     */
    public static final String INNER_PRE_RECEIPT_UPDATE_VERSION = "application/vnd.ykx.inner_pre_receipt-v1+json";

    /**
     * 确认内部预收款
     */
    public static final String INNER_PRE_RECEIPT_CONFIRM_URL = SCHEME_AUTHORITY + "/app/inner_pre_receipt/confirm/%s";

    /**
     * Here the action segment comes before the id: "2" gives
     * ".../app/inner_pre_receipt/confirm/2". Formatting the plain-id template with "confirm" would
     * not produce this address.
     */
    public static final String INNER_PRE_RECEIPT_CONFIRM_VERSION = "application/vnd.ykx.inner_pre_receipt-v1+json";

    /**
     * 内部预收款新增
     */
    public static final String INNER_PRE_RECEIPT_SAVE_URL     = SCHEME_AUTHORITY + "/app/inner_pre_receipt";

    /**
     * The save URL has no placeholder and equals INNER_PRE_RECEIPT_FIND_PAGE_URL.
     */
    public static final String INNER_PRE_RECEIPT_SAVE_VERSION = "application/vnd.ykx.inner_pre_receipt-v1+json";

    /**
     * 内部预收款查看
     */
    public static final String INNER_PRE_RECEIPT_FIND_URL     = SCHEME_AUTHORITY + "/app/inner_pre_receipt/%s";

    /**
     * Single-record lookup; the same template as update and delete.
     */
    public static final String INNER_PRE_RECEIPT_FIND_VERSION = "application/vnd.ykx.inner_pre_receipt-v1+json";

    /**
     * 内部预收款分页查询
     */
    public static final String INNER_PRE_RECEIPT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/inner_pre_receipt";

    /**
     * Page query on the bare inner_pre_receipt path, identical to the save URL.
     */
    public static final String INNER_PRE_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.inner_pre_receipt-v1+json";

    /**
     * 内部费用查询
     */
    public static final String INNER_FEE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/fee/inner_fee";

    /**
     * "/app/fee/inner_fee" is also INNER_FEE_SAVE_URL. Formatting FEE_FIND_URL with "inner_fee"
     * produces this same string, so whatever fills that template decides which endpoint is
     * reached.
     */
    public static final String INNER_FEE_FIND_PAGE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 费用查询
     */
    public static final String FEE_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/fee";

    /**
     * "/app/fee" is shared with FEE_SAVE_URL. Every fee and inner-fee endpoint uses fee-v1 unless
     * a _V2 constant is chosen.
     */
    public static final String FEE_FIND_PAGE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 费用统计
     */
    public static final String FEE_COUNT_URL     = SCHEME_AUTHORITY + "/app/fee/count";

    /**
     * The count path "/app/fee/count" is also what FEE_FIND_URL yields when formatted with
     * "count".
     */
    public static final String FEE_COUNT_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 新增费用
     */
    public static final String INNER_FEE_SAVE_URL     = SCHEME_AUTHORITY + "/app/fee/inner_fee";

    /**
     * The inner-fee save shares its address with the inner-fee page query.
     */
    public static final String INNER_FEE_SAVE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 新增费用
     */
    public static final String FEE_SAVE_URL     = SCHEME_AUTHORITY + "/app/fee";

    /**
     * A fee save has two media types: this v1 and FEE_SAVE_VERSION_V2 below, both for
     * FEE_SAVE_URL.
     */
    public static final String FEE_SAVE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 新增费用V2
     */
    public static final String FEE_SAVE_VERSION_V2 = "application/vnd.ykx.fee-v2+json";

    /**
     * 查询费用，查看详情
     */
    public static final String INNER_FEE_FIND_URL     = SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";

    /**
     * Inner-fee lookup: "6" gives ".../app/fee/inner_fee/6". That is the same template as
     * INNER_FEE_UPDATE_URL and INNER_FEE_DELETE_URL.
     */
    public static final String INNER_FEE_FIND_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 查询费用，查看详情
     */
    public static final String FEE_FIND_URL     = SCHEME_AUTHORITY + "/app/fee/%s";

    /**
     * "/app/fee/%s" is shared by FEE_FIND_URL, FEE_UPDATE_URL and FEE_DELETE_URL.
     */
    public static final String FEE_FIND_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 修改费用
     */
    public static final String INNER_FEE_UPDATE_URL     = SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";

    /**
     * The inner-fee update uses the same template and media type as the inner-fee lookup and
     * delete.
     */
    public static final String INNER_FEE_UPDATE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 修改费用
     */
    public static final String FEE_UPDATE_URL     = SCHEME_AUTHORITY + "/app/fee/%s";

    /**
     * FEE_UPDATE_URL pairs with this v1 or with FEE_UPDATE_VERSION_V2 below; the address is the
     * same either way.
     */
    public static final String FEE_UPDATE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 修改费用v2
     */
    public static final String FEE_UPDATE_VERSION_V2 = "application/vnd.ykx.fee-v2+json";

    /**
     * 修改费用状态
     */
    public static final String FEE_UPDATE_STATUS_URL     = SCHEME_AUTHORITY + "/app/fee/%s/status/%s";

    public static final String FEE_UPDATE_STATUS_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 删除费用
     */
    public static final String INNER_FEE_DELETE_URL     = SCHEME_AUTHORITY + "/app/fee/inner_fee/%s";

    /**
     * The inner-fee delete template equals the inner-fee find and update templates.
     */
    public static final String INNER_FEE_DELETE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 删除费用
     */
    public static final String FEE_DELETE_URL     = SCHEME_AUTHORITY + "/app/fee/%s";

    /**
     * The fee delete template equals the fee find and update templates.
     */
    public static final String FEE_DELETE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 确认费用
     */
    public static final String INNER_FEE_CONFIRM_URL     = SCHEME_AUTHORITY + "/app/fee/inner_fee/confirm/%s";

    /**
     * The action segment precedes the id: "6" gives ".../app/fee/inner_fee/confirm/6".
     */
    public static final String INNER_FEE_CONFIRM_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 确认费用
     */
    public static final String FEE_CONFIRM_URL     = SCHEME_AUTHORITY + "/app/fee/confirm/%s";

    /**
     * Plain fee confirm, ".../app/fee/confirm/%s", without the inner_fee segment.
     */
    public static final String FEE_CONFIRM_VERSION = "application/vnd.ykx.fee-v1+json";
    /**
     * 审核内部费用
     */
    public static final String INNER_FEE_APPROVE_URL     = SCHEME_AUTHORITY + "/app/fee/inner_fee/approve/%s";

    /**
     * Inner-fee approval at ".../app/fee/inner_fee/approve/%s". This class defines no approve
     * endpoint for plain fees.
     */
    public static final String INNER_FEE_APPROVE_VERSION = "application/vnd.ykx.fee-v1+json";

    /**
     * 查询费用类型
     */
    public static final String INNER_FEE_CATEGORY_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/fee_category/inner_fee";

    /**
     * Fee categories have their own fee_category-v1 type, separate from fee-v1. This inner-fee
     * list lives at /app/fee_category/inner_fee.
     */
    public static final String INNER_FEE_CATEGORY_FIND_LIST_VERSION = "application/vnd.ykx.fee_category-v1+json";

    /**
     * 查询费用类型
     */
    public static final String FEE_CATEGORY_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/fee_category";

    /**
     * The plain category list sits on the bare /app/fee_category path.
     */
    public static final String FEE_CATEGORY_FIND_LIST_VERSION = "application/vnd.ykx.fee_category-v1+json";

    /**
     * 商品销售汇总
     */
    public static final String GOODS_SALE_TOTAL_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/goods_sale_total";

    /**
     * Goods sales-total report with its own media type; the path has no placeholder.
     */
    public static final String GOODS_SALE_TOTAL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_goods_sale_total-v1+json";

    /**
     * 出入库明细
     */
    public static final String INOUTSTOCK_TOTAL_DETAIL_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/inoutstock_total/%s";

    /**
     * Detail of in/out stock takes one id directly after inoutstock_total: "15" gives
     * ".../app/report/inoutstock_total/15".
     */
    public static final String INOUTSTOCK_TOTAL_DETAIL_PAGE_VERSION = "application/vnd.ykx.report_inoutstock_total-v1+json";

    /**
     * 出入库查询
     */
    public static final String INOUTSTOCK_TOTAL_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/inoutstock_total";

    /**
     * The in/out stock page query is the same path without the id segment, on the same media type.
     */
    public static final String INOUTSTOCK_TOTAL_FIND_PAGE_VERSION = "application/vnd.ykx.report_inoutstock_total-v1+json";

    /**
     * 整车出入库查询
     */
    public static final String CAR_INOUTSTOCK_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/car_inoutstock_report/%s";

    /**
     * Unlike most FIND_PAGE URLs, the vehicle in/out stock path ends in %s and must be formatted:
     * "3" gives ".../app/report/car_inoutstock_report/3".
     */
    public static final String CAR_INOUTSTOCK_FIND_PAGE_VERSION = "application/vnd.ykx.report_car_inoutstock-v1+json";

    /**
     * 盘点发起
     */
    public static final String CHECK_STOCK_SAVE_URL     = SCHEME_AUTHORITY + "/app/check_stock";

    /**
     * The stock-check save URL equals CHECK_STOCK_FIND_PAGE_URL. Every stock-check constant uses
     * check_stock-v1.
     */
    public static final String CHECK_STOCK_SAVE_VERSION = "application/vnd.ykx.check_stock-v1+json";

    /**
     * 盘点修改
     */
    public static final String CHECK_STOCK_UPDATE_URL     = SCHEME_AUTHORITY + "/app/check_stock/%s";

    /**
     * "/app/check_stock/%s" is shared by update, delete and find.
     */
    public static final String CHECK_STOCK_UPDATE_VERSION = "application/vnd.ykx.check_stock-v1+json";

    /**
     * 盘点删除
     */
    public static final String CHECK_STOCK_DELETE_URL     = SCHEME_AUTHORITY + "/app/check_stock/%s";

    /**
     * The same template as update and find.
     */
    public static final String CHECK_STOCK_DELETE_VERSION = "application/vnd.ykx.check_stock-v1+json";

    /**
     * 盘点头查询
     */
    public static final String CHECK_STOCK_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/check_stock";

    /**
     * Page query of stock-check headers on the bare path, identical to the save URL.
     */
    public static final String CHECK_STOCK_FIND_PAGE_VERSION = "application/vnd.ykx.check_stock-v1+json";

    /**
     * 盘点查询
     */
    public static final String CHECK_STOCK_FIND_URL     = SCHEME_AUTHORITY + "/app/check_stock/%s";

    /**
     * Single stock-check lookup, using the shared %s template.
     */
    public static final String CHECK_STOCK_FIND_VERSION = "application/vnd.ykx.check_stock-v1+json";

    /**
     * 盘点审核
     */
    public static final String CHECK_STOCK_APPROVE_URL     = SCHEME_AUTHORITY + "/app/check_stock/approve/%s";

    /**
     * Approval puts approve before the id: "8" gives ".../app/check_stock/approve/8".
     */
    public static final String CHECK_STOCK_APPROVE_VERSION = "application/vnd.ykx.check_stock-v1+json";

    /**
     * 盘点明细查询
     */
    public static final String CHECK_STOCK_DTL_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/check_stock/%s/check_stock_dtl";

    /**
     * The detail list puts the id first: "8" gives ".../app/check_stock/8/check_stock_dtl".
     */
    public static final String CHECK_STOCK_DTL_FIND_LIST_VERSION = "application/vnd.ykx.check_stock-v1+json";

    /**
     * 车销单是否可以修改
     */
    public static final String ORDER_CAN_TRUCKSALE_UPDATE_URL     = SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleUpdate";

    /**
     * The can-update check at ".../app/order/%s/canTruckSaleUpdate" pairs here with order-v1.
     */
    public static final String ORDER_CAN_TRUCKSALE_UPDATE_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 车销单是否可以修改
     */
    public static final String ORDER_CAN_TRUCKSALE_UPDATE_URL_V1     = SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleUpdate";

    /**
     * Its URL is identical to ORDER_CAN_TRUCKSALE_UPDATE_URL. The constant names end in _V1, but
     * the media type is order-v2, so the suffix does not match the version number.
     */
    public static final String ORDER_CAN_TRUCKSALE_UPDATE_VERSION_V1 = "application/vnd.ykx.order-v2+json";

    /**
     * 车销单是否可以删除
     */
    public static final String ORDER_CAN_TRUCKSALE_DELETE_URL     = SCHEME_AUTHORITY + "/app/order/%s/canTruckSaleDelete";

    /**
     * The can-delete check has a single order-v1 version, with the id before canTruckSaleDelete.
     */
    public static final String ORDER_CAN_TRUCKSALE_DELETE_VERSION = "application/vnd.ykx.order-v1+json";

    /**
     * 商品订货信息查询
     */
    public static final String GOODS_ORDER_INFO_URL = SCHEME_AUTHORITY + "/app/goods/goods_order_info/%s";

    /**
     * Goods order information takes one id: "21" gives ".../app/goods/goods_order_info/21".
     */
    public static final String GOODS_ORDER_INFO_VERSION = "application/vnd.ykx.goods-v1+json";

    /**
     * A fixed path, /app/goods/goods_brand/factory, with no placeholder.
     */
    public static final String GOODS_BRAND_FACTORY_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/goods/goods_brand/factory";

    /**
     * It uses the general goods-v1 type rather than a brand-specific one.
     */
    public static final String GOODS_BRAND_FACTORY_FIND_LIST_VERSION = "application/vnd.ykx.goods-v1+json";

    /**
     * A fixed purchase sub-path under /app/goods; GOODS_DELETE_URL formatted with "purchase"
     * yields this same string.
     */
    public static final String GOODS_FIND_PAGE_FOR_PURCHASE_URL = SCHEME_AUTHORITY + "/app/goods/purchase";

    /**
     * Goods-v1, as for the other /app/goods constants.
     */
    public static final String GOODS_FIND_PAGE_FOR_PURCHASE_VERSION = "application/vnd.ykx.goods-v1+json";

    /**
     * Move confirm puts confirm before the id: "4" gives ".../app/move/confirm/4".
     */
    public static final String MOVE_CONFIRM_URL = SCHEME_AUTHORITY + "/app/move/confirm/%s";

    /**
     * Every move constant in this group uses move-v1.
     */
    public static final String MOVE_CONFIRM_VERSION = "application/vnd.ykx.move-v1+json";

    /**
     * Page query on the bare /app/move path, identical to MOVE_SAVE_URL.
     */
    public static final String MOVE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/move";

    /**
     * Move-v1.
     */
    public static final String MOVE_FIND_PAGE_VERSION = "application/vnd.ykx.move-v1+json";

    /**
     * Goods for a move are queried under /app/goods/require, not under /app/move, so this pair
     * uses goods-v1.
     */
    public static final String MOVE_GOODS_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/goods/require";

    /**
     * Goods-v1, matching the path's /app/goods prefix.
     */
    public static final String MOVE_GOODS_FIND_PAGE_VERSION = "application/vnd.ykx.goods-v1+json";

    /**
     * The save URL equals MOVE_FIND_PAGE_URL.
     */
    public static final String MOVE_SAVE_URL = SCHEME_AUTHORITY + "/app/move";

    /**
     * Move-v1.
     */
    public static final String MOVE_SAVE_VERSION = "application/vnd.ykx.move-v1+json";

    /**
     * "/app/move/%s" is shared by update, delete and find.
     */
    public static final String MOVE_UPDATE_URL = SCHEME_AUTHORITY + "/app/move/%s";

    /**
     * Move-v1.
     */
    public static final String MOVE_UPDATE_VERSION = "application/vnd.ykx.move-v1+json";

    /**
     * The same template as update and find.
     */
    public static final String MOVE_DELETE_URL = SCHEME_AUTHORITY + "/app/move/%s";

    /**
     * Move-v1.
     */
    public static final String MOVE_DELETE_VERSION = "application/vnd.ykx.move-v1+json";

    /**
     * The single-move lookup, with the shared template.
     */
    public static final String MOVE_FIND_URL = SCHEME_AUTHORITY + "/app/move/%s";

    /**
     * Move-v1.
     */
    public static final String MOVE_FIND_VERSION = "application/vnd.ykx.move-v1+json";

    /**
     * 借货
     */
    public static final String BORROWING_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/borrowing";

    /**
     * The borrowing page query uses the bare path, which BORROWING_SAVE_URL also uses. Every
     * borrowing constant is on borrowing-v1.
     */
    public static final String BORROWING_FIND_PAGE_VERSION = "application/vnd.ykx.borrowing-v1+json";

    /**
     * A fixed sub-path, borrow_in_dtl, with no id.
     */
    public static final String BORROWING_IN_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/borrowing/borrow_in_dtl";

    /**
     * Borrowing-v1.
     */
    public static final String BORROWING_IN_FIND_PAGE_VERSION = "application/vnd.ykx.borrowing-v1+json";

    /**
     * Identical to the page-query URL.
     */
    public static final String BORROWING_SAVE_URL = SCHEME_AUTHORITY + "/app/borrowing";

    /**
     * Borrowing-v1.
     */
    public static final String BORROWING_SAVE_VERSION = "application/vnd.ykx.borrowing-v1+json";

    /**
     * "/app/borrowing/%s" is shared by update, delete and find.
     */
    public static final String BORROWING_UPDATE_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";

    /**
     * Borrowing-v1.
     */
    public static final String BORROWING_UPDATE_VERSION = "application/vnd.ykx.borrowing-v1+json";

    /**
     * The same template as update and find.
     */
    public static final String BORROWING_DELETE_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";

    /**
     * Borrowing-v1.
     */
    public static final String BORROWING_DELETE_VERSION = "application/vnd.ykx.borrowing-v1+json";

    /**
     * The single-borrowing lookup, using the shared template.
     */
    public static final String BORROWING_FIND_URL = SCHEME_AUTHORITY + "/app/borrowing/%s";

    /**
     * Borrowing-v1.
     */
    public static final String BORROWING_FIND_VERSION = "application/vnd.ykx.borrowing-v1+json";

    /**
     * The detail segment here is just dtl: "9" gives ".../app/borrowing/9/dtl". The move, purchase
     * and check-stock detail paths spell out the resource name instead.
     */
    public static final String BORROWING_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/borrowing/%s/dtl";

    /**
     * Borrowing-v1.
     */
    public static final String BORROWING_FIND_LIST_VERSION = "application/vnd.ykx.borrowing-v1+json";

    /**
     * Confirm comes before the id: ".../app/borrowing/confirm/9".
     */
    public static final String BORROWING_CONFIRM_URL = SCHEME_AUTHORITY + "/app/borrowing/confirm/%s";

    /**
     * Borrowing-v1.
     */
    public static final String BORROWING_CONFIRM_VERSION = "application/vnd.ykx.borrowing-v1+json";

    /**
     * Purchase confirm, ".../app/purchase/confirm/%s". Every purchase constant uses purchase-v1.
     */
    public static final String PURCHASE_CONFIRM_URL = SCHEME_AUTHORITY + "/app/purchase/confirm/%s";

    /**
     * Purchase-v1.
     */
    public static final String PURCHASE_CONFIRM_VERSION = "application/vnd.ykx.purchase-v1+json";

    /**
     * Approve comes before the id: "2" gives ".../app/purchase/approve/2".
     */
    public static final String PURCHASE_APPROVE_URL = SCHEME_AUTHORITY + "/app/purchase/approve/%s";

    /**
     * Purchase-v1.
     */
    public static final String PURCHASE_APPROVE_VERSION = "application/vnd.ykx.purchase-v1+json";

    /**
     * The page query is identical to PURCHASE_SAVE_URL.
     */
    public static final String PURCHASE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/purchase";

    /**
     * Purchase-v1.
     */
    public static final String PURCHASE_FIND_PAGE_VERSION = "application/vnd.ykx.purchase-v1+json";

    /**
     * The same bare /app/purchase path as the page query.
     */
    public static final String PURCHASE_SAVE_URL = SCHEME_AUTHORITY + "/app/purchase";

    /**
     * Purchase-v1.
     */
    public static final String PURCHASE_SAVE_VERSION = "application/vnd.ykx.purchase-v1+json";

    /**
     * "/app/purchase/%s" is shared by update, delete and find.
     */
    public static final String PURCHASE_UPDATE_URL = SCHEME_AUTHORITY + "/app/purchase/%s";

    /**
     * Purchase-v1.
     */
    public static final String PURCHASE_UPDATE_VERSION = "application/vnd.ykx.purchase-v1+json";

    /**
     * The same template as update and find.
     */
    public static final String PURCHASE_DELETE_URL = SCHEME_AUTHORITY + "/app/purchase/%s";

    /**
     * Purchase-v1.
     */
    public static final String PURCHASE_DELETE_VERSION = "application/vnd.ykx.purchase-v1+json";

    /**
     * The single-purchase lookup, using the shared template.
     */
    public static final String PURCHASE_FIND_URL = SCHEME_AUTHORITY + "/app/purchase/%s";

    /**
     * Purchase-v1.
     */
    public static final String PURCHASE_FIND_VERSION = "application/vnd.ykx.purchase-v1+json";

    /**
     * The move detail list puts the id first: "4" gives ".../app/move/4/move_dtl".
     */
    public static final String MOVE_DTL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/move/%s/move_dtl";

    /**
     * Move-v1, like the rest of the move group above.
     */
    public static final String MOVE_DTL_FIND_LIST_VERSION = "application/vnd.ykx.move-v1+json";

    /**
     * The purchase detail list: "2" gives ".../app/purchase/2/purchase_dtl".
     */
    public static final String PURCHASE_DTL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/purchase/%s/purchase_dtl";

    /**
     * Purchase-v1.
     */
    public static final String PURCHASE_DTL_FIND_LIST_VERSION = "application/vnd.ykx.purchase-v1+json";

    /**
     * Stock correction takes one id after the camelCase correctStock segment: "11" gives
     * ".../app/goods_stock/correctStock/11".
     */
    public static final String GOODS_STOCK_CORRECTSTOCK_URL = SCHEME_AUTHORITY + "/app/goods_stock/correctStock/%s";

    /**
     * The v1 media type for the correction URL.
     */
    public static final String GOODS_STOCK_CORRECTSTOCK_VERSION = "application/vnd.ykx.goods_stock-v1+json";

    /**
     * The v2 alternative for the same correction URL; the address is unchanged.
     */
    public static final String GOODS_STOCK_CORRECTSTOCK_VERSION_V2 = "application/vnd.ykx.goods_stock-v2+json";


    // 车销交账
    public static final String HAND_OVER_ACCOUNTS_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/hand_over_accounts";

    /**
     * The hand-over page query is on the bare path, and the group uses hand_over_accounts-v1
     * throughout.
     */
    public static final String HAND_OVER_ACCOUNTS_FIND_PAGE_VERSION = "application/vnd.ykx.hand_over_accounts-v1+json";

    /**
     * Unlike other SAVE URLs, this one carries an id: "3" gives
     * ".../app/hand_over_accounts/save/3".
     */
    public static final String HAND_OVER_ACCOUNTS_SAVE_URL     = SCHEME_AUTHORITY + "/app/hand_over_accounts/save/%s";

    /**
     * Hand_over_accounts-v1.
     */
    public static final String HAND_OVER_ACCOUNTS_SAVE_VERSION = "application/vnd.ykx.hand_over_accounts-v1+json";

    /**
     * Confirm comes before the id.
     */
    public static final String HAND_OVER_ACCOUNTS_CONFIRM_URL     = SCHEME_AUTHORITY + "/app/hand_over_accounts/confirm/%s";

    /**
     * Hand_over_accounts-v1.
     */
    public static final String HAND_OVER_ACCOUNTS_CONFIRM_VERSION = "application/vnd.ykx.hand_over_accounts-v1+json";

    /**
     * Here the cancel segment is cancel_account, whereas DELIVERY_ACCOUNTS_CANCEL_URL uses plain
     * cancel.
     */
    public static final String HAND_OVER_ACCOUNTS_CANCEL_URL     = SCHEME_AUTHORITY + "/app/hand_over_accounts/cancel_account/%s";

    /**
     * Hand_over_accounts-v1.
     */
    public static final String HAND_OVER_ACCOUNTS_CANCEL_VERSION = "application/vnd.ykx.hand_over_accounts-v1+json";

    // 供应商
    public static final String SUPPLIER_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/supplier";
    /**
     * Supplier page query; SUPPLIER_SAVE_URL is the same string, and all supplier constants use
     * supplier-v1.
     */
    public static final String SUPPLIER_FIND_PAGE_VERSION = "application/vnd.ykx.supplier-v1+json";

    /**
     * Identical to the page-query URL.
     */
    public static final String SUPPLIER_SAVE_URL     = SCHEME_AUTHORITY + "/app/supplier";
    /**
     * Supplier-v1.
     */
    public static final String SUPPLIER_SAVE_VERSION = "application/vnd.ykx.supplier-v1+json";

    /**
     * "/app/supplier/%s" is shared by update, delete and find.
     */
    public static final String SUPPLIER_UPDATE_URL     = SCHEME_AUTHORITY + "/app/supplier/%s";
    /**
     * Supplier-v1.
     */
    public static final String SUPPLIER_UPDATE_VERSION = "application/vnd.ykx.supplier-v1+json";

    /**
     * The same template as update and find.
     */
    public static final String SUPPLIER_DELETE_URL     = SCHEME_AUTHORITY + "/app/supplier/%s";
    /**
     * Supplier-v1.
     */
    public static final String SUPPLIER_DELETE_VERSION = "application/vnd.ykx.supplier-v1+json";


    /**
     * Single-supplier lookup: "1" gives ".../app/supplier/1".
     */
    public static final String SUPPLIER_FIND_URL = SCHEME_AUTHORITY + "/app/supplier/%s";
    /**
     * Supplier-v1.
     */
    public static final String SUPPLIER_FIND_VERSION = "application/vnd.ykx.supplier-v1+json";
    /**
     * A fixed orderList path under the delivery report, with no id.
     */
    public static final String DELIVERY_ORDER_FIND_PAGE_URL= SCHEME_AUTHORITY + "/app/report/delivery/orderList";
    /**
     * The same report_delivery-v1 as DELIVERY_REPORT_FIND_VERSION.
     */
    public static final String DELIVERY_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_delivery-v1+json";
    /**
     * A fixed camelCase saleCustomerList segment under the delivery report.
     */
    public static final String SALE_CUSTOMER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/delivery/saleCustomerList";
    /**
     * Report_delivery-v1.
     */
    public static final String SALE_CUSTOMER_FIND_PAGE_VERSION = "application/vnd.ykx.report_delivery-v1+json";

    /**
     * 验货图片
     */
    public static final String INSPECTION_IMAGE_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/inspection_image";
    /**
     * The inspection-image page query uses the bare path; the group shares inspection_image-v1.
     */
    public static final String INSPECTION_IMAGE_FIND_PAGE_VERSION = "application/vnd.ykx.inspection_image-v1+json";

    /**
     * Single-record lookup: "5" gives ".../app/inspection_image/5".
     */
    public static final String INSPECTION_IMAGE_FIND_URL = SCHEME_AUTHORITY + "/app/inspection_image/%s";
    /**
     * Inspection_image-v1.
     */
    public static final String INSPECTION_IMAGE_FIND_VERSION = "application/vnd.ykx.inspection_image-v1+json";

    /**
     * The detail list puts the id first: ".../app/inspection_image/5/inspection_image_dtl".
     */
    public static final String INSPECTION_IMAGE_DETAIL_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/inspection_image/%s/inspection_image_dtl";
    /**
     * Inspection_image-v1.
     */
    public static final String INSPECTION_IMAGE_DETAIL_FIND_PAGE_VERSION = "application/vnd.ykx.inspection_image-v1+json";

    /**
     * 预回款单
     */
    public static final String PRE_RECEIPT_SAVE_URL = SCHEME_AUTHORITY + "/app/pre_receipt";
    /**
     * The pre-receipt save has a v1 type here and a v2 type on the next constant, both for the
     * same URL.
     */
    public static final String PRE_RECEIPT_SAVE_VERSION = "application/vnd.ykx.pre_receipt-v1+json";

    /**
     * The v2 alternative for PRE_RECEIPT_SAVE_URL; it has no URL constant of its own.
     */
    public static final String PRE_RECEIPT_SAVE_VERSION_V2     = "application/vnd.ykx.pre_receipt-v2+json";

    /**
     * Identical to PRE_RECEIPT_SAVE_URL.
     */
    public static final String PRE_RECEIPT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/pre_receipt";
    /**
     * Pre_receipt-v1.
     */
    public static final String PRE_RECEIPT_FIND_PAGE_VERSION = "application/vnd.ykx.pre_receipt-v1+json";

    /**
     * "/app/pre_receipt/%s" is shared by find, update and delete.
     */
    public static final String PRE_RECEIPT_FIND_URL = SCHEME_AUTHORITY + "/app/pre_receipt/%s";
    /**
     * Pre_receipt-v1.
     */
    public static final String PRE_RECEIPT_FIND_VERSION = "application/vnd.ykx.pre_receipt-v1+json";

    /**
     * Confirm comes before the id: ".../app/pre_receipt/confirm/%s".
     */
    public static final String PRE_RECEIPT_CONFIRM_URL = SCHEME_AUTHORITY + "/app/pre_receipt/confirm/%s";
    /**
     * Pre_receipt-v1.
     */
    public static final String PRE_RECEIPT_CONFIRM_VERSION = "application/vnd.ykx.pre_receipt-v1+json";

    /**
     * The same template as find and delete.
     */
    public static final String PRE_RECEIPT_UPDATE_URL = SCHEME_AUTHORITY + "/app/pre_receipt/%s";
    /**
     * Pre_receipt-v1.
     */
    public static final String PRE_RECEIPT_UPDATE_VERSION = "application/vnd.ykx.pre_receipt-v1+json";

    /**
     * The same template as find and update.
     */
    public static final String PRE_RECEIPT_DELETE_URL = SCHEME_AUTHORITY + "/app/pre_receipt/%s";
    /**
     * Pre_receipt-v1.
     */
    public static final String PRE_RECEIPT_DELETE_VERSION = "application/vnd.ykx.pre_receipt-v1+json";

    /**
     * The commission report root; its two sub-paths share report_employee_commission_calculate-v1.
     */
    public static final String COMMISSION_CALCULATE_TOTAL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/employee_commission_calculate";
    public static final String COMMISSION_CALCULATE_TOTAL_FIND_LIST_VERSION = "application/vnd.ykx.report_employee_commission_calculate-v1+json";
    /**
     * The detail path here has no placeholder, unlike the rank reports' /%s/detail.
     */
    public static final String COMMISSION_CALCULATE_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/employee_commission_calculate/detail";
    public static final String COMMISSION_CALCULATE_FIND_LIST_VERSION = "application/vnd.ykx.report_employee_commission_calculate-v1+json";
    /**
     * A fixed commission_dtl segment, also without an id.
     */
    public static final String COMMISSION_CALCULATE_DTL_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/report/employee_commission_calculate/commission_dtl";
    /**
     * The commission media type again.
     */
    public static final String COMMISSION_CALCULATE_DTL_FIND_LIST_VERSION = "application/vnd.ykx.report_employee_commission_calculate-v1+json";

    /**
     * The pre-receipt report has its own report_pre_receipt-v1, separate from pre_receipt-v1.
     */
    public static final String PRE_RECEIPT_REPORT_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/pre_receipt_report";
    /**
     * Paired with /app/report/pre_receipt_report.
     */
    public static final String PRE_RECEIPT_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_pre_receipt-v1+json";

    /**
     * The balance count takes one id after count_balance: "6" gives
     * ".../app/pre_receipt/count_balance/6".
     */
    public static final String PRE_RECEIPT_COUNT_BALANCE_URL    = SCHEME_AUTHORITY + "/app/pre_receipt/count_balance/%s";
    /**
     * Pre_receipt-v1, shared with the pre-receipt CRUD constants.
     */
    public static final String PRE_RECEIPT_COUNT_BALANCE_VERSION = "application/vnd.ykx.pre_receipt-v1+json";

    /**
     * 新增对帐单
     */
    public static final String DELIVERY_ACCOUNTS_SAVE_URL = SCHEME_AUTHORITY + "/app/delivery_accounts/save";
    /**
     * Unlike most SAVE URLs, this path ends in an explicit save segment, so it differs from
     * DELIVERY_ACCOUNTS_FIND_PAGE_URL.
     */
    public static final String DELIVERY_ACCOUNTS_SAVE_VERSION = "application/vnd.ykx.delivery_accounts-v1+json";

    /**
     * The page query on the bare delivery_accounts path.
     */
    public static final String DELIVERY_ACCOUNTS_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/delivery_accounts";
    /**
     * Delivery_accounts-v1, the same for all four delivery-account constants.
     */
    public static final String DELIVERY_ACCOUNTS_FIND_PAGE_VERSION = "application/vnd.ykx.delivery_accounts-v1+json";

    /**
     * Confirm comes before the id.
     */
    public static final String DELIVERY_ACCOUNTS_CONFIRM_URL = SCHEME_AUTHORITY + "/app/delivery_accounts/confirm/%s";
    public static final String DELIVERY_ACCOUNTS_CONFIRM_VERSION = "application/vnd.ykx.delivery_accounts-v1+json";

    /**
     * Cancel with plain cancel before the id, e.g. ".../app/delivery_accounts/cancel/2".
     */
    public static final String DELIVERY_ACCOUNTS_CANCEL_URL = SCHEME_AUTHORITY + "/app/delivery_accounts/cancel/%s";
    public static final String DELIVERY_ACCOUNTS_CANCEL_VERSION = "application/vnd.ykx.delivery_accounts-v1+json";

    /**
     * The owed-order list puts the id mid-path: "7" gives
     * ".../app/owe_order_receive/7/owe_order_receive_order".
     */
    public static final String OWE_ORDER_RECEIVE_ORDER_FIND_LIST_URL = SCHEME_AUTHORITY + "/app/owe_order_receive/%s/owe_order_receive_order";
    public static final String OWE_ORDER_RECEIVE_ORDER_FIND_LIST_VERSION = "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * The overdue-account report has three fixed views, saleman, customer and orderList, all on
     * report_overdue_account-v1.
     */
    public static final String OVERDUE_ACCOUNT_SALEMAN_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/overdue_account/saleman";
    public static final String OVERDUE_ACCOUNT_SALEMAN_FIND_PAGE_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";

    /**
     * A fixed customer view, with no id.
     */
    public static final String OVERDUE_ACCOUNT_CUSTOMER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/overdue_account/customer";
    public static final String OVERDUE_ACCOUNT_CUSTOMER_FIND_PAGE_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";

    /**
     * A fixed orderList view.
     */
    public static final String OVERDUE_ACCOUNT_ORDER_FIND_PAGE_URL = SCHEME_AUTHORITY + "/app/report/overdue_account/orderList";
    public static final String OVERDUE_ACCOUNT_ORDER_FIND_PAGE_VERSION = "application/vnd.ykx.report_overdue_account-v1+json";

    /**
     * "/app/owe_order_receive/%s" is shared by update, delete and find.
     */
    public static final String OWE_ORDER_RECEIVE_UPDATE_URL = SCHEME_AUTHORITY + "/app/owe_order_receive/%s";
    public static final String OWE_ORDER_RECEIVE_UPDATE_VERSION = "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * The save URL equals OWE_ORDER_RECEIVE_FIND_PAGE_URL.
     */
    public static final String OWE_ORDER_RECEIVE_SAVE_URL = SCHEME_AUTHORITY + "/app/owe_order_receive";
    public static final String OWE_ORDER_RECEIVE_SAVE_VERSION = "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * The same template as update and find.
     */
    public static final String OWE_ORDER_RECEIVE_DELETE_URL = SCHEME_AUTHORITY + "/app/owe_order_receive/%s";
    public static final String OWE_ORDER_RECEIVE_DELETE_VERSION = "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * Identical to the save URL.
     */
    public static final String OWE_ORDER_RECEIVE_FIND_PAGE_URL      = SCHEME_AUTHORITY + "/app/owe_order_receive";
    public static final String OWE_ORDER_RECEIVE_FIND_PAGE_VERSION  = "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * Single-record lookup, using the shared template.
     */
    public static final String OWE_ORDER_RECEIVE_FIND_URL           = SCHEME_AUTHORITY + "/app/owe_order_receive/%s";
    public static final String OWE_ORDER_RECEIVE_FIND_VERSION       = "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * The constant says APPROVED, but the path segment is approve: "7" gives
     * ".../app/owe_order_receive/approve/7".
     */
    public static final String OWE_ORDER_RECEIVE_APPROVED_URL       = SCHEME_AUTHORITY + "/app/owe_order_receive/approve/%s";
    public static final String OWE_ORDER_RECEIVE_APPROVED_VERSION   = "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * Confirm comes before the id.
     */
    public static final String OWE_ORDER_RECEIVE_CONFIRM_URL        = SCHEME_AUTHORITY + "/app/owe_order_receive/confirm/%s";
    public static final String OWE_ORDER_RECEIVE_CONFIRM_VERSION    = "application/vnd.ykx.owe_order_receive-v1+json";

    /**
     * The vehicle-scheduling page query equals VEHICLE_SCHEDULING_SAVE_URL; the group uses
     * vehicle_scheduling-v1.
     */
    public static final String VEHICLE_SCHEDULING_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/vehicle_scheduling";
    public static final String VEHICLE_SCHEDULING_FIND_PAGE_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * Identical to the page-query URL.
     */
    public static final String VEHICLE_SCHEDULING_SAVE_URL          = SCHEME_AUTHORITY + "/app/vehicle_scheduling";
    public static final String VEHICLE_SCHEDULING_SAVE_VERSION      = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * A fixed ship_vehicle_list sub-path.
     */
    public static final String SHIP_VEHICLE_FIND_PAGE_URL           = SCHEME_AUTHORITY + "/app/vehicle_scheduling/ship_vehicle_list";
    public static final String SHIP_VEHICLE_FIND_PAGE_VERSION       = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * A fixed driver_list sub-path.
     */
    public static final String DRIVER_FIND_PAGE_URL                 = SCHEME_AUTHORITY + "/app/vehicle_scheduling/driver_list";
    public static final String DRIVER_FIND_PAGE_VERSION             = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * "/app/vehicle_scheduling/%s" is shared by find, update and delete.
     */
    public static final String VEHICLE_SCHEDULING_FIND_URL          = SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
    public static final String VEHICLE_SCHEDULING_FIND_VERSION      = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * The same template as find and delete.
     */
    public static final String VEHICLE_SCHEDULING_UPDATE_URL        = SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
    public static final String VEHICLE_SCHEDULING_UPDATE_VERSION    = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * The same template as find and update.
     */
    public static final String VEHICLE_SCHEDULING_DELETE_URL        = SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s";
    public static final String VEHICLE_SCHEDULING_DELETE_VERSION    = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * Begin comes before the id: "3" gives ".../app/vehicle_scheduling/begin/3".
     */
    public static final String VEHICLE_SCHEDULING_BEGIN_URL         = SCHEME_AUTHORITY + "/app/vehicle_scheduling/begin/%s";
    public static final String VEHICLE_SCHEDULING_BEGIN_VERSION     = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * End mirrors begin: ".../app/vehicle_scheduling/end/3".
     */
    public static final String VEHICLE_SCHEDULING_END_URL           = SCHEME_AUTHORITY + "/app/vehicle_scheduling/end/%s";
    public static final String VEHICLE_SCHEDULING_END_VERSION       = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * The order detail puts the id first: ".../app/vehicle_scheduling/3/order_dtl".
     */
    public static final String VEHICLE_SCHEDULING_DTL_FIND_LIST_URL     = SCHEME_AUTHORITY + "/app/vehicle_scheduling/%s/order_dtl";
    public static final String VEHICLE_SCHEDULING_DTL_FIND_LIST_VERSION = "application/vnd.ykx.vehicle_scheduling-v1+json";

    /**
     * The purchase-rate report and its brand view share report_purchase_rate-v1.
     */
    public static final String PURCHASE_RATE_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/purchase_rate";
    public static final String PURCHASE_RATE_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_purchase_rate-v1+json";

    /**
     * The brand view is a fixed /brand segment, with no id.
     */
    public static final String PURCHASE_RATE_DETAIL_REPORT_FIND_PAGE_URL     = SCHEME_AUTHORITY + "/app/report/purchase_rate/brand";
    public static final String PURCHASE_RATE_DETAIL_REPORT_FIND_PAGE_VERSION = "application/vnd.ykx.report_purchase_rate-v1+json";

    /**
     * The debt list, under the customer_receivable_debt prefix, with its own
     * report_customer_debt-v1.
     */
    public static final String CUSTOMER_DEBT_FIND_PAGE_URL      = SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/debtList";
    public static final String CUSTOMER_DEBT_FIND_PAGE_VERSION  = "application/vnd.ykx.report_customer_debt-v1+json";

    /**
     * The receivable list, under the same prefix but with report_customer_receivable-v1.
     */
    public static final String CUSTOMER_RECEIVABLE_FIND_PAGE_URL      = SCHEME_AUTHORITY + "/app/report/customer_receivable_debt/receivableList";
    public static final String CUSTOMER_RECEIVABLE_FIND_PAGE_VERSION  = "application/vnd.ykx.report_customer_receivable-v1+json";

    /**
     * The account-balance page query on the bare path.
     */
    public static final String ACCOUNT_BALANCE_FIND_PAGE_URL      = SCHEME_AUTHORITY + "/app/account_balance";
    public static final String ACCOUNT_BALANCE_FIND_PAGE_VERSION  = "application/vnd.ykx.account_balance-v1+json";

    /**
     * The concurrent-comparison report has its own media type and no placeholder.
     */
    public static final String CONCURRENT_COMPARISON_FIND_PAGE_URL      = SCHEME_AUTHORITY + "/app/report/concurrent_comparison_report";
    public static final String CONCURRENT_COMPARISON_FIND_PAGE_VERSION  = "application/vnd.ykx.report_concurrent_comparison-v1+json";

    /**
     * The accounts sub-path reuses account_balance-v1.
     */
    public static final String ACCOUNT_FIND_PAGE_URL      = SCHEME_AUTHORITY + "/app/account_balance/accounts";
    public static final String ACCOUNT_FIND_PAGE_VERSION  = "application/vnd.ykx.account_balance-v1+json";

    /**
     * A fixed camelCase deliveryGoodsOrder segment under /app/goods, on goods-v1.
     */
    public static final String GOODS_FIND_PAGE_FOR_DELIVERY_URL= SCHEME_AUTHORITY + "/app/goods/deliveryGoodsOrder";
    public static final String GOODS_FIND_PAGE_FOR_DELIVERY_VERSION = "application/vnd.ykx.goods-v1+json";

    /**
     * This receipt report uses report_receipt-v1, which differs from RECEIPT_FIND_PAGE_VERSION
     * (receipt-v1) and RECEIPT_TOTAL_FIND_PAGE_VERSION (report_receipt_total-v1).
     */
    public static final String RECEIPT_REPORT_FIND_PAGE_URL             = SCHEME_AUTHORITY + "/app/report/receipt_report";
    public static final String RECEIPT_REPORT_FIND_PAGE_VERSION         = "application/vnd.ykx.report_receipt-v1+json";

    /**
     * 提交意见反馈
     */
    public static final String FEEDBACK_SAVE_URL     = SCHEME_AUTHORITY + "/app/feedback/submit_feedback";
    /**
     * Feedback-v1, paired with the fixed submit_feedback path.
     */
    public static final String FEEDBACK_SAVE_VERSION = "application/vnd.ykx.feedback-v1+json";

    /**
     * Declared private so that no instance can be created; together with the final class, the
     * fields are reachable only statically.
     */
    private Urls() {}
}
