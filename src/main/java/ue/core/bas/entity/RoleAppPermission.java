/*
 * Grants one app feature to one role within an enterprise, as a row of
 * bas_role_sys_app_permission. The Code enum lists the features, grouped by inline comments into
 * app, back-office, truck-sale and report entries. Each instance holds a single Code together with
 * an EnterpriseUser.Role, the enterprise and a sysAppPermission String. The class only holds these
 * values and performs no permission check itself.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 角色App权限
 */
public final class RoleAppPermission extends SyncEntity {

    private static final long serialVersionUID = 5224365826237640171L;

    /**
     * The table name differs from the class name, so search for bas_role_sys_app_permission when
     * tracing where these rows are stored.
     */
    public static final String TABLE = "bas_role_sys_app_permission";

    /**
     * 权限
     *
     * @see Code
     */
    private Code code;

    /**
     * @see Enterprise
     */
    private String enterprise;

    /**
     * 角色
     */
    private EnterpriseUser.Role role;

    /**
     * App权限
     */
    private String sysAppPermission;

    /**
     * 权限
     */
    public enum Code {
        /**
         * 审批商品
         */
        approvedItems,
        /**
         * 商品
         */
        goods,
        /**
         * 商品定价
         */
        goodsPrice,
        /**
         * 时段促销
         */
        timePromotion,
        /**
         * 费用申请
         */
        fee,
        /**
         * 客户拜访
         */
        customerVisit,
        /**
         * 巡店拍照
         */
        inspectionImage,
        //app -- 后台
        /**
         * 员工管理
         */
        enterpriseUser,
        /**
         * 门店管理
         */
        customer,
        /**
         * 厂家管理
         */
        supplier,
        /**
         * 开票
         */
        billing,
        /**
         * 开票（仅我的客户）
         */
        billingOnlyMy,
        /**
         * 订单
         */
        order,
        /**
         * 收款
         */
        receipt,

        /**
         * 收款单查询
         */
        preReceipt,

        /**
         * 内部收款单
         */
        innerPreReceipt,

        /**
         * 交接对账
         */
        handOverAccounts,
        /**
         * 移库
         */
        move,
        /**
         * 库存
         */
        goodsStock,
        /**
         * 库存调整
         */
        stockCorrect,
        /**
         * 库存效期调整
         */
        availablePeriodStock,
        /**
         * 库存盘点
         */
        checkStock,
        /**
         * 个人设置
         */
        personalSetting,
        /**
         * 企业设置
         */
        businessSetting,
        /**
         * 欠单收货
         */
        oweOrderReceive,
        /**
         * 内部费用
         */
        innerFee,

        // 车销
        /**
         * 车辆调度
         */
        vehicleScheduling,

        /**
         * 库存效期调整
         */
        availablePeriodAjust,

        /**
         * 库存预警
         */
        stockWarning,

        /**
         * 配送日报
         */
        deliveryDaily,

        /**
         * 配送对账
         */
        deliveryAccounts,

        /**
         * 欠单管理
         */
        oweOrderManage,

        /**
         * 员工销售
         */
        salesManSale,

        /**
         * 借用管理
         */
        borrowing,

        /**
         * 签到
         */
        clock,

        /**
         * 企业管理
         */
        enterpriseSetting,

        //报表
        /***
         * 报表首页
         */
        reportIndex,

        /**
         * 今日销售
         */
        todaySale,

        /**
         * 工作总结
         */
        workSummary,

        /**
         * 实时金额
         */
        currentMoney,

        /**
         * 目标完成情况
         */
        targetCompletion,

        /**
         * 同期对比
         */
        concurrentComparison,

        /**
         * 月度销售
         */
        monthSale,

        /***
         * 首页
         */
        report,

        /**
         * 管理统计
         */
        manageReport,

        /**
         * 销售统计
         */
        manageSale,

        /**
         * 资金统计
         */
        manageOther,

        /**
         * 现金日报
         */
        manageCash,

        /**
         * 应收统计
         */
        salesReport,

        /**
         * 逾期明细
         */
        overdueAccounts,

        /**
         * 费用统计
         */
        feeReport,

        /**
         * 客户费用
         */
        customerFeeReport,

        /**
         * 内部费用
         */
        innerFeeReport,

        /**
         * 厂家费用
         */
        factoryFeeReport,

        /**
         * 客户分析
         */
        customerAnalysis,

        /**
         * 员工分析
         */
        salemanAnalysis,

        /**
         * 产品分类分析
         */
        categoryAnalysis,

        /**
         * 品牌分析
         */
        brandAnalysis,

        /**
         * 单品分析
         */
        goodsAnalysis,

        /**
         * 库存分析
         */
        stockAnalysis,

        /**
         * 品牌排行
         */
        brandRank,

        /**
         * 销售排行
         */
        saleRank,

        /**
         * 客户排行
         */
        customerRank,

        /**
         * 员工排行
         */
        salemanRank,

        /**
         * 进销存概览
         */
        purchaseRate,

        /**
         * 销售金额
         */
        saleTotal,

        /**
         * 回款金额
         */
        receiptTotal,

        /**
         * 应收货款
         */
        receivableTotal,

        /**
         * 厂家产品销售
         */
        goodsSaleTotal,

        /**
         * 厂家分类销售
         */
        goodsCategorySale,

        /**
         * 出入库
         */
        inOutStockTotal,

        /**
         * 车辆出入库
         */
        carInoutStock,

        /**
         * 车销订单
         */
        truckSale,

        /**
         * 销售利润
         */
        profit,

        /**
         * 无销售不可查看进价
         */
        costPrice
    }

    /**
     * 权限
     *
     * @see Code
     */
    public Code getCode() {
        // Returns null until setCode runs. Code constants have no fields, so name() is their only
        // text form, and renaming one breaks any stored data that records the old name.
        return code;
    }

    /**
     * @see Enterprise
     */
    public String getEnterprise() {
        return enterprise;
    }

    /**
     * 角色
     */
    public EnterpriseUser.Role getRole() {
        // The role type is declared in EnterpriseUser. Role, enterprise and code are independent
        // fields, and no uniqueness of the combination is enforced here.
        return role;
    }

    /**
     * App权限
     */
    public String getSysAppPermission() {
        // sysAppPermission is a separate String, not derived from code; each must be set on its
        // own for a row to carry both.
        return sysAppPermission;
    }

    /**
     * Accepts null, which leaves the row without a feature code.
     */
    public void setCode(Code code) {
        this.code = code;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    /**
     * Stores the role as given, with no check against the enterprise.
     */
    public void setRole(EnterpriseUser.Role role) {
        this.role = role;
    }

    public void setSysAppPermission(String sysAppPermission) {
        this.sysAppPermission = sysAppPermission;
    }

}
