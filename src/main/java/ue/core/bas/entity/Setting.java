package ue.core.bas.entity;

import java.lang.reflect.Array;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.entity.SyncEntity;

/**
 * 设置
 */
public final class Setting extends SyncEntity {

    /**
     * Fixed for Java serialization; changing it breaks reading instances serialized under the old
     * value.
     */
    private static final long serialVersionUID = 6237944957853961216L;

    /**
     * 值拼接符
     */
    public static final String SEPARATOR = "*&*";

    /**
     * Table name. Every setting keeps its value as text, and each typed getter below parses that
     * same string.
     */
    public static final String TABLE = "bas_setting";

    /**
     * 代码
     *
     * @see Code
     */
    private Code code;

    /**
     * @see Enterprise
     */
    private String enterprise;

    /**
     * 备注
     */
    private String remark;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * 值
     */
    private String value;

    /**
     * 代码
     */
    public enum Code {
        /**
         * 允许业务员新建及修改客户
         */
        allowSalesmanToCudCustomer,
        /**
         * 允许业务员新建及修改产品
         */
        allowSalesmanToCudGoods,

        /**
         * 允许业务员读取产品成本价
         */
        allowSalesmanToRGoodsCostPrice,
        /**
         * 允许库存为负数
         */
        allowNegativeInventory,

        /**
         * 允许销售负库存
         */
        allowSaleNegativeInventory,
        /**
         * 是否自动完成审核
         */
        autoapproveOrder,

        /**
         * 是否自动完成上架请求
         */
        autoDeliverOrder,

        /**
         * 手工审核改价
         *
         * @see Whether
         */
        manualApproveOrderModifiedPrice,

        /**
         * 审核上报员修改价格控制
         *
         * @see ApproveOrderModifiedPriceControl
         */
        approveOrderModifiedPriceControl,

        /**
         * 手工审核非正常定价
         *
         * @see Whether
         */
        manualApproveOrderUnnormalPrice,

        /**
         * 审核上报员非正常定价控制
         *
         * @see ApproveOrderUnnormalPriceControl
         */
        approveOrderUnnormalPriceControl,

        /**
         * 手工审核赠送
         *
         * @see Whether
         */
        manualApproveOrderGift,

        /**
         * 审核上报员赠送控制
         *
         * @see ApproveOrderGiftControl
         */
        approveOrderGiftControl,

        /**
         * 手工审核非正常授信额度
         *
         * @see Whether
         */
        manualApproveOrderUnnormalCreditLimit,

        /**
         * 审核上报员非正常授信额度控制
         *
         * @see ApproveOrderUnnormalCreditLimitControl
         */
        approveOrderUnnormalCreditLimitControl,

        /**
         * 手工审核非正常账期
         *
         * @see Whether
         */
        manualApproveOrderUnnormalCreditDays,

        /**
         * 审核上报员非正常账期控制
         *
         * @see ApproveOrderUnnormalCreditDaysControl
         */
        approveOrderUnnormalCreditDaysControl,

        /**
         * 手工审核非正常现款
         *
         * @see Whether
         */
        manualApproveOrderUnnormalReceivableMoney,

        /**
         * 手工审核非正常现款比例
         *
         * @see Whether
         */
        manualApproveOrderUnnormalReceivableMoneyRate,

        /**
         * 审核上报员非正常现款控制(新版无效)
         */
        approveOrderUnnormalReceivableMoneyRateControl,

        /**
         * 审核上报员非法库存控制
         *
         * @see ApproveOrderAvailableQtyControl
         */
        approveOrderAvailableQtyControl,

        /**
         * 预警动销率
         */
        warnDynamicSales,

        /**
         * 预警动销进度
         */
        warnDynamicSalesRate,

        /**
         * 预警现款回笼
         */
        warnCashOnHand,

        /**
         * 预警现款回笼进度
         */
        warnCashOnHandRate,

        /**
         * 预警回款金额
         */
        warnReceivableMoney,

        /**
         * 预警回款天数
         */
        warnReceivableMoneyDays,

        /**
         * 通知进货
         */
        notifyPurchase,

        /**
         * 允许打印订单
         */
        allowPrintOrder,

        /**
         * 打印订单【待审核】
         */
        allowPrintOrderCreated,

        /**
         * 打印订单【已拒绝】
         */
        allowPrintOrderRejected,

        /**
         * 打印订单【已审核】
         */
        allowPrintOrderApproved,

        /**
         * 打印订单【待签收】
         */
        allowPrintOrderShipped,

        /**
         * 打印订单【已签收】
         */
        allowPrintOrderSigned,

        /**
         * 打印订单【已完成】
         */
        allowPrintOrderFinished,

        /**
         * 下单单价小数位
         *
         * @see {@link UnitPriceScale}
         */
        unitPriceScale,

        /**
         * 允许审核
         *
         * @see Role#teamLeader
         * @see Role#manager
         */
        audit,

        /**
         * 允许下单
         *
         * @see Role#teamLeader
         * @see Role#manager
         */
        placeOrder,

        /**
         * 允许费用申请
         *
         * @see Role#teamLeader
         * @see Role#manager
         */
        feeApply,

        /**
         * 单据打印份数
         *
         * @see PrintNum
         */
        printNum,

        /**
         * 门店其他字段1
         */
        customerProperty1,

        /**
         * 门店其他字段2
         */
        customerProperty2,

        /**
         * 门店其他字段3
         */
        customerProperty3,

        /**
         * 产品其他字段1
         */
        goodsProperty1,

        /**
         * 产品其他字段2
         */
        goodsProperty2,

        /**
         * 产品其他字段3
         */
        goodsProperty3,

        /**
         * 订单号前缀编码
         *
         * @see OrderCodePrefix
         */
        orderCodePrefix,

        /**
         * 取价优先级
         *
         * @see PricePriority
         */
        pricePriority,

        /**
         * APP打印订单模板
         *
         * @see AppPrintTemplate
         */
        appPrintTemplate,

        /**
         * 使用折扣率
         *
         * @see UseDiscountRate
         */
        useDiscountRate,

        /**
         * 是否根据gps定位变更拜访客户
         */
        priceChangeByluQty,

        /**
         * 允许app显示利润
         * 0 不允许，1 允许
         */
        allowSalesmanReportProfit,


        /**
         * 车销 要求新增门店时显示建立距离，缺省为3000米
         */
        carRequireHistorySaleDays,

        /**
         * 车销 默认产品价格分类名称，缺省不用
         */
        defaultGoodsPriceCategoryName,

        /**
         * 默认出货仓
         */
        defaultDeliveryWarehouse,

        /**
         * 车销 必须选择结算方式，缺省允许空
         */
        defaultSettlement,

        /**
         * 车销 必须选择价格来源，缺省true进价，false售价
         */
        carRequirePriceSource,

        /**
         * 要求退货填写退货原因，缺省false
         */
        requireReturnReason,

        /**
         * 可以打印套餐，缺省true
         */
        canPrintPackagePromotion,

        /**
         * 回单单据客户签名类型
         * 1：订单；2：收款单；
         */
        receiptOrders,

        /**
         * 是否判断签到签离定位
         */
        canAppLocation,

        /**
         * 新版取价优先级
         * 以;为分隔，以下标改变排序
         */
        newPricePriority,

        /**
         * 转货单货物排序方式 0-默认不排序 1-商品规格 2-商品sku 缺省为0
         */
        moveDtlSortType,

        /**
         * 是否使用签到签离地址判断偏差距离。缺省 是
         */
        useAttendanceLocation,

        /**
         * 定位偏差值 单位毫米 缺省 500
         */
        locationDeviation,

        /**
         * 限制业务员在客户表中添加新门店的级别范围 单位 级 缺省1--3
         */
        goodsCategoryLevels,

        /**
         * 要求收款时填写的产品类型 0--不限 缺省 0
         */
        canPreReceiptGoodsBrand,

        /**
         *是否允许内部费用，缺省是
         */
        canApplyInnerFeeandApprove,

        /**
         * 创建门店是否需要审核，创建门店 缺省否
         */
        createCustomerNeedApprove,

        /**
         * 业务员收款能否选择折扣金额,缺省 否
         */
        canSaleManReceiptUseDiscount,

        /**
         * 车销能否填写业务费用，总费用 和费用明细 缺省 否
         */
        canTruckSaleFee,

        /**
         * 业务员是否确认转货单发货,缺省否
         */
        salemanConfirmDeliverMove,

        /**
         * 创建客户必填字段 1--电话 2--地址 3--经营品牌,多个选项时以,分隔,缺省1&2
         */
        customerRequiredField,

        /**
         * 可选仓库时是否显示全部品牌，缺省1  0--否表示只展示包含品牌库存的仓库，1--是表示显示所有仓库
         */
        canOrderAllStock,

        /**
         * 实销实配分析时间范围天数 ，缺省30天
         */
        stockAnalyseDays,

        /**
         * 售卖、转货、转货确认是否按照默认取价方案根据成本价自动取价,缺省否
         */
        underCostPrice,

        /**
         * 售卖、转货、转货确认是否按照默认取价方案根据成本价自动取价时允许直接下单的成本率,缺省102意为售价小于成本价的102%时允许直接下单
         */
        underCostPriceControl,

        /**
         * App是否隐藏盘点、库存查询中的库存量，缺省是
         */
        appCheckStockHideStock,

        /**
         * 新销售订单页面默认商品赠送方式,缺省是抵扣
         */
        defaultGiftType,

        /**
         * 操作是否需要地址判断偏差值,缺省否
         */
        operationsUnLocationControl,

        /**
         * 默认退货仓库 0 缺省品牌仓 1 辅销仓
         */
        defaultReturnWarehouse,

        /**
         * 销售开单页,上次销售价格获取规则,缺省是配送完成,1--配送完成，2--有成本价记录，缺省是 1
         */
        lastSalePriceSourceOrderStatus,

        /**
         * App 销售页面能否调整价格分类
         */
        canAppBillingChangeMold,

        /**
         * 手工审核非正常个人授信额度
         *
         * @see Whether
         */
        manualApproveOrderUnnormalPersonalCreditLimit,

        /**
         * 审核上报员非正常个人授信额度控制
         *
         * @see ApproveOrderUnnormalPersonalCreditLimitControl
         */
        approveOrderUnnormalPersonalCreditLimitControl;

        /**
         * Code declares no toString, so getEnumValue(Code.class) matches stored text against
         * constant names. Renaming a constant makes existing text stop matching.
         */
        private Code() {
        }

    }

    /**
     * Trims value, then maps true/yes/1 to TRUE and false/no/0 to FALSE; the words are
     * case-insensitive. Anything else, including null or blank, gives null and never an exception:
     * " YES " gives TRUE, "2" gives null.
     */
    public Boolean getBooleanValue() {
        Boolean b = null;

        if (StringUtils.isNotBlank(value)) {
            // 去两端空格
            String s = this.value.trim();

            if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)
                    || "1".equals(s)) {
                b = Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(s)
                    || "no".equalsIgnoreCase(s) || "0".equals(s)) {
                b = Boolean.FALSE;
            }
        }

        return b;
    }

    /**
     * {@linkplain #getBooleanValue()} 的增强方法，将 b 作为默认值
     *
     * @param b
     * @return
     */
    public Boolean getBooleanValue(Boolean b) {
        Boolean boo = getBooleanValue();
        // Falls back to b only when the text is missing or not recognised, so a recognised "false"
        // wins over a TRUE default.
        return null != boo ? boo : b;
    }

    public Byte getByteValue() {
        // Throws NumberFormatException for non-numeric text or values outside -128..127, such as
        // "300"; blank gives null.
        return StringUtils.isNotBlank(value) ? Byte.parseByte(value.trim())
                : null;
    }

    /**
     * {@linkplain #getByteValue()} 的增强方法，将 b 作为默认值
     *
     * @param b
     * @return
     */
    public Byte getByteValue(Byte b) {
        Byte byte1 = null;
        // The catch turns unparsable text into a missing value, so "300" with default 5 returns 5.
        // The other defaulted getters follow the same pattern.
        try {
            byte1 = getByteValue();
        } catch (RuntimeException _ex) {
        }
        return null != byte1 ? byte1 : b;
    }

    /**
     * 代码
     *
     * @see Code
     */
    public Code getCode() {
        return this.code;
    }

    public Double getDoubleValue() {
        // parseDouble also accepts forms such as "1e3" and "NaN", so those parse rather than fall
        // back to the default.
        return StringUtils.isNotBlank(value) ? Double.parseDouble(this.value
                .trim()) : null;
    }

    /**
     * {@linkplain #getDoubleValue()} 的增强方法，将 d 作为默认值
     *
     * @param d
     * @return
     */
    public Double getDoubleValue(Double d) {
        Double double1 = null;
        try {
            double1 = getDoubleValue();
        } catch (RuntimeException _ex) {
        }
        return null != double1 ? double1 : d;
    }

    /**
     * @see Enterprise
     */
    public String getEnterprise() {
        return this.enterprise;
    }

    /**
     * 根据 value 获取指定枚举类型的值，若 value 不属于 clazz，则返回 null
     *
     * @param clazz
     *            枚举类型
     * @return
     * @throws IllegalArgumentException
     *             若 clazz 不是一个枚举类型
     */
    public <T> T getEnumValue(Class<T> clazz) {
        // Checked before value, so a bad clazz throws even when value is blank.
        if (clazz == null || !Enum.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(
                    "The first argument must be Class of a enum.");
        }
        if (StringUtils.isNotBlank(value)) {
            for (final T e : clazz.getEnumConstants()) {
                // Exact, case-sensitive match on toString() without trimming, unlike the numeric
                // getters: "audit " does not match Code.audit and yields null.
                if (value.equals(e.toString())) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * {@linkplain #getEnumValue(Class)} 的增强方法，将 e 作为默认值
     *
     * @param clazz
     * @param e
     * @return
     */
    public <T> T getEnumValue(Class<T> clazz, T e) {
        T certainenum = null;
        try {
            // A null or non-enum clazz throws IllegalArgumentException inside, which is caught, so
            // this overload returns e instead.
            certainenum = getEnumValue(clazz);
        } catch (RuntimeException _ex) {
        }
        return null != certainenum ? certainenum : e;
    }

    /**
     * 根据 value 获取指定枚举类型的值列表，若 value 为空，则返回 null
     * <p/>
     * 若 value 中的每一部分不属于 clazz 中的值，则将对应那一部分的枚举值置为 null
     * <p/>
     * 比如 value =
     * "goodsCategory*&*promotionMold*&goodsBrand"，clazz中有一枚举值（promotionMold）
     * ，返回数组中对应昨 promotionMold 枚举值位置的下标为 promotionMold，其余下标为 null
     *
     * @param clazz
     *            枚举类型
     * @return
     * @throws IllegalArgumentException
     *             若 clazz 不是一个枚举类型
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T[] getEnumsValue(Class<T> clazz) {
        if (clazz == null || !(clazz.isAssignableFrom(Enum.class)
                || Enum.class.isAssignableFrom(clazz))) {
            throw new IllegalArgumentException(
                    "The first argument must be Class of a enum.");
        }

        if (StringUtils.isNotBlank(value)) {
            // One array slot per part, in the order the parts appear in value.
            String[] strs = getStringsValue();
            int len = strs.length;
            T[] ts = (T[]) Array.newInstance(clazz, len);
            for (int i = 0; i < len; i++) {
                for (final T e : clazz.getEnumConstants()) {
                    if (strs[i].equals(e.toString())) {
                        // An unmatched part leaves its slot null, so with constants A and B,
                        // "A*&*X*&*B" yields [A, null, B].
                        ts[i] = e;
                        break;
                    }
                }
            }
            return ts;
        }
        return null;
    }

    /**
     * {@link #getEnumsValue(Class)} 的增强方法，将 ts 作为默认值
     *
     * @param clazz
     * @param ts
     * @return
     */
    public <T> T[] getEnumsValue(Class<T> clazz, T[] ts) {
        T[] possibleTs = null;
        try {
            possibleTs = getEnumsValue(clazz);
        } catch (RuntimeException _ex) {
        }
        // All or nothing: one unmatched part discards the parsed array and returns ts. A blank
        // value or a bad clazz also returns ts.
        if (null != possibleTs) {
            for (T t : possibleTs) {
                if (null == t) {
                    // 若其中一个没有获取到的值，则返回 ts
                    return ts;
                }
            }
            return possibleTs;
        } else {
            return ts;
        }
    }

    public Float getFloatValue() {
        return StringUtils.isNotBlank(value) ? Float
                .parseFloat(value.trim()) : null;
    }

    /**
     * {@linkplain #getFloatValue()} 的增强方法，将 f 作为默认值
     *
     * @param f
     * @return
     */
    public Float getFloatValue(Float f) {
        Float float1 = null;
        try {
            float1 = getFloatValue();
        } catch (RuntimeException _ex) {
        }
        return null != float1 ? float1 : f;
    }

    public Integer getIntegerValue() {
        // "3000000000" exceeds the int range and throws NumberFormatException here; the defaulted
        // overload returns its default instead.
        return StringUtils.isNotBlank(value) ? Integer.parseInt(value
                .trim()) : null;
    }

    /**
     * {@linkplain #getIntegerValue()} 的增强方法，将 i 作为默认值
     *
     * @param i
     * @return
     */
    public Integer getIntegerValue(Integer i) {
        Integer integer = null;
        try {
            integer = getIntegerValue();
        } catch (RuntimeException _ex) {
        }
        return null != integer ? integer : i;
    }

    public Long getLongValue() {
        return StringUtils.isNotBlank(value) ? Long.parseLong(value.trim())
                : null;
    }

    /**
     * {@linkplain #getLongValue()} 的增强方法，将 l 作为默认值
     *
     * @param l
     * @return
     */
    public Long getLongValue(Long l) {
        Long long1 = null;
        try {
            long1 = getLongValue();
        } catch (RuntimeException _ex) {
        }
        return null != long1 ? long1 : l;
    }

    /**
     * 备注
     */
    public String getRemark() {
        return this.remark;
    }

    public Short getShortValue() {
        // The range is -32768..32767, so "40000" throws NumberFormatException.
        return StringUtils.isNotBlank(value) ? Short.parseShort(value.trim())
                : null;
    }

    /**
     * {@linkplain #getShortValue()} 的增强方法，将 s 作为默认值
     *
     * @param s
     * @return
     */
    public Short getShortValue(Short s) {
        Short short1 = null;
        try {
            short1 = getShortValue();
        } catch (RuntimeException _ex) {
        }
        return null != short1 ? short1 : s;
    }

    /**
     * {@linkplain #getValue()}
     *
     * @return
     */
    public String getStringValue() {
        return this.value;
    }

    /**
     * {@linkplain #getValue()}
     *
     * @param s
     * @return
     */
    public String getStringValue(String s) {
        return null != this.value ? this.value : s;
    }

    /**
     * 根据 value 获取指定分隔符分隔的值，若 value 为空，则返回 null
     * <p/>
     * *&amp;* 为 value 中的值之间的分隔符
     *
     * @return 上面例子返回 goodsCategory, promotionMold, goodsBrand
     */
    public String[] getStringsValue() {
        // Splits on the whole SEPARATOR and keeps empty parts, so "a*&*b" gives [a, b] and "a&b"
        // gives [a&b]. Parts are not trimmed. A null value gives null; an empty string gives an
        // empty array.
        return StringUtils.splitByWholeSeparatorPreserveAllTokens(value, SEPARATOR);
    }

    /**
     * {@link #getStringsValue()} 的增强方法，将 s 作为默认值
     *
     * @param s
     * @return
     */
    public String[] getStringsValue(String[] s) {
        String[] strings = null;
        try {
            strings = getStringsValue();
        } catch (RuntimeException _ex) {
        }
        // Only a null value reaches the default. An empty string yields an empty array, which is
        // returned as is.
        return null != strings ? strings : s;
    }

    /**
     * 值
     */
    public String getValue() {
        return this.value;
    }

    /**
     * 代码
     *
     * @see Code
     */
    public void setCode(Code code) {
        this.code = code;
    }

    /**
     * @see Enterprise
     */
    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    /**
     * {@linkplain #setValue(String)} 的增强方法，将 object 值设置到 value 属性中
     *
     * <p>
     * 注：若 object 为 null ，则 value 属性不变
     * </p>
     *
     * @param object
     */
    public void setObjectValue(Object object) {
        if (null != object) {
            // Stores object.toString(); for enums without an override that is the name
            // getEnumValue matches. Null leaves value as it was; call setValue(null) to clear it.
            value = object.toString();
        }
    }

    /**
     * {@linkplain #setValue(String)} 的增强方法，将 objects 数组元素用拼接符拼接设置到 value 属性中
     * <p/>
     * 注：若 objects 为 <code>null</code> ，则 value 属性将被修改为
     * <code>null</code>
     *
     * @param objects
     * @see ArrayUtils#isEmpty(Object[])
     */
    public void setObjectsValue(Object... objects) {
        // A null or empty array clears value.
        if (ArrayUtils.isEmpty(objects)) {
            value = null;
        } else {
            // StringUtils.join writes null elements as empty strings, so (A, null, B) stores
            // "A*&**&*B", which getStringsValue reads back as [A, , B].
            value = StringUtils.join(objects, SEPARATOR);
        }
    }

    /**
     * 备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 值
     */
    public void setValue(String value) {
        this.value = value;
    }

}
