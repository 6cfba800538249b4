/*
 * Describes one event in a route's activity feed, such as a visit sign-in, order, photo, receipt,
 * clock-in, fee or store inspection. It carries the event's id, name, type and time, plus
 * per-activity timestamps, coordinates, place text and money amounts. Each activity has its own
 * group of date, latitude, longitude and location fields rather than one shared set. Which group
 * is filled depends on the code that builds the object, and unfilled fields stay null. The class
 * only stores values: no field is derived or checked, and coordinates are kept as Strings.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * BO对象,线路动态中的具体动态信息
 */
public final class RouteInfoVo implements Serializable {

    /** ID */
    private String id;

    /** 名称 */
    private String name;

    /** 是否拜访 */
    private Boolean ifvisit;

    /** 类型 */
    private String type;

    /** 日期 */
    private Date time;

    /** 照片数 */
    private Integer photoNum;

    /** 签到时间 */
    private Date signinDate;

    /** 签到纬度 */
    private String signinDimension;

    /** 签到经度 */
    private String signinLongitude;

    /** 签到位置 */
    private String signinLocation;

    /** 下单时间 */
    private Date orderDate;

    /** 下单纬度 */
    private String orderDimension;

    /** 下单经度 */
    private String orderLongitude;

    /** 下单位置 */
    private String orderLocation;

    /** 拍照时间 */
    private Date shootDate;

    /** 申请时间 */
    private Date applyDate;

    /** 需收款 */
    private BigDecimal receivableMoney;

    /** 收款时间 */
    private Date receiptDate;

    /** 收款纬度 */
    private String receiptDimension;

    /** 收款经度 */
    private String receiptLongitude;

    /** 收款位置 */
    private String receiptLocation;

    /** 已收款 */
    private BigDecimal receiptMoney;

    /** 打卡纬度 */
    private String clockDimension;

    /** 打卡经度 */
    private String clockLongitude;

    /** 打卡位置 */
    private String clockLocation;

    /** 费用纬度 */
    private String feeDimension;

    /** 费用经度 */
    private String feeLongitude;
    /** 费用位置 */
    private String feeLocation;

    /** 费用金额 */
    private BigDecimal feeMoney;

    /** 巡店纬度 */
    private String inspectionDimension;

    /** 巡店经度 */
    private String inspectionLongitude;

    /** 巡店位置 */
    private String inspectionLocation;

    /**
     * Returns the same Date instance that was set, not a copy; Date is mutable, so changing the
     * returned object changes the value held here too.
     */
    public Date getApplyDate() {
        return this.applyDate;
    }

    /**
     * Coordinates are Strings with no parsing or range check, so a malformed value is returned
     * exactly as it was stored.
     */
    public String getClockDimension() {
        return this.clockDimension;
    }

    public String getClockLocation() {
        return this.clockLocation;
    }

    public String getClockLongitude() {
        return this.clockLongitude;
    }

    public String getFeeDimension() {
        return this.feeDimension;
    }

    public String getFeeLocation() {
        return this.feeLocation;
    }

    public String getFeeLongitude() {
        return this.feeLongitude;
    }

    /**
     * The fee amount sits beside feeDimension, feeLongitude and feeLocation but is not tied to
     * them; any of the four may be null independently.
     */
    public BigDecimal getFeeMoney() {
        return this.feeMoney;
    }

    /**
     * The id plays no part in equality, because this class does not override equals or hashCode,
     * so two instances with the same id are still distinct keys in a HashSet.
     */
    public String getId() {
        return this.id;
    }

    /**
     * Three states are possible: true, false, or null when never set; unboxing null to boolean
     * throws NullPointerException.
     */
    public Boolean getIfvisit() {
        return this.ifvisit;
    }

    public String getInspectionDimension() {
        return this.inspectionDimension;
    }

    public String getInspectionLocation() {
        return this.inspectionLocation;
    }

    public String getInspectionLongitude() {
        return this.inspectionLongitude;
    }

    public String getName() {
        return this.name;
    }

    public Date getOrderDate() {
        return this.orderDate;
    }

    public String getOrderDimension() {
        return this.orderDimension;
    }

    public String getOrderLocation() {
        return this.orderLocation;
    }

    public String getOrderLongitude() {
        return this.orderLongitude;
    }

    /**
     * Reads photoNum under the accessor name getPhoteNum, so JavaBeans introspection reports the
     * property as photeNum.
     */
    public Integer getPhoteNum() {
        return this.photoNum;
    }

    public Date getReceiptDate() {
        return this.receiptDate;
    }

    public String getReceiptDimension() {
        return this.receiptDimension;
    }

    public String getReceiptLocation() {
        return this.receiptLocation;
    }

    public String getReceiptLongitude() {
        return this.receiptLongitude;
    }

    /**
     * receiptMoney and receivableMoney are independent; no outstanding amount is derived from them
     * in this class.
     */
    public BigDecimal getReceiptMoney() {
        return this.receiptMoney;
    }

    public BigDecimal getReceivableMoney() {
        return this.receivableMoney;
    }

    public Date getShootDate() {
        return this.shootDate;
    }

    public Date getSigninDate() {
        return this.signinDate;
    }

    public String getSigninDimension() {
        return this.signinDimension;
    }

    public String getSigninLocation() {
        return this.signinLocation;
    }

    public String getSigninLongitude() {
        return this.signinLongitude;
    }

    /**
     * The general event time is separate from signinDate, orderDate and the other per-activity
     * dates; none of them is copied into it here.
     */
    public Date getTime() {
        return this.time;
    }

    /**
     * A free String; no set of allowed values is enforced here.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Keeps the caller's Date instance, so a later change the caller makes to that object shows
     * through getApplyDate.
     */
    public void setApplyDate(final Date applyDate) {
        this.applyDate = applyDate;
    }

    public void setClockDimension(final String clockDimension) {
        this.clockDimension = clockDimension;
    }

    public void setClockLocation(final String clockLocation) {
        this.clockLocation = clockLocation;
    }

    public void setClockLongitude(final String clockLongitude) {
        this.clockLongitude = clockLongitude;
    }

    public void setFeeDimension(final String feeDimension) {
        this.feeDimension = feeDimension;
    }

    public void setFeeLocation(final String feeLocation) {
        this.feeLocation = feeLocation;
    }

    public void setFeeLongitude(final String feeLongitude) {
        this.feeLongitude = feeLongitude;
    }

    public void setFeeMoney(final BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Accepts null, which getIfvisit then returns as null rather than false.
     */
    public void setIfvisit(final Boolean ifvisit) {
        this.ifvisit = ifvisit;
    }

    public void setInspectionDimension(final String inspectionDimension) {
        this.inspectionDimension = inspectionDimension;
    }

    public void setInspectionLocation(final String inspectionLocation) {
        this.inspectionLocation = inspectionLocation;
    }

    public void setInspectionLongitude(final String inspectionLongitude) {
        this.inspectionLongitude = inspectionLongitude;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setOrderDate(final Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderDimension(final String orderDimension) {
        this.orderDimension = orderDimension;
    }

    public void setOrderLocation(final String orderLocation) {
        this.orderLocation = orderLocation;
    }

    public void setOrderLongitude(final String orderLongitude) {
        this.orderLongitude = orderLongitude;
    }

    /**
     * Writes photoNum; together with getPhoteNum this forms the bean property photeNum, and no
     * non-negative check is made.
     */
    public void setPhoteNum(final Integer photoNum) {
        this.photoNum = photoNum;
    }

    public void setReceiptDate(final Date receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setReceiptDimension(final String receiptDimension) {
        this.receiptDimension = receiptDimension;
    }

    public void setReceiptLocation(final String receiptLocation) {
        this.receiptLocation = receiptLocation;
    }

    public void setReceiptLongitude(final String receiptLongitude) {
        this.receiptLongitude = receiptLongitude;
    }

    public void setReceiptMoney(final BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setReceivableMoney(final BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setShootDate(final Date shootDate) {
        this.shootDate = shootDate;
    }

    /**
     * Like the other Date setters, this stores the reference it is given without copying it.
     */
    public void setSigninDate(final Date signinDate) {
        this.signinDate = signinDate;
    }

    public void setSigninDimension(final String signinDimension) {
        this.signinDimension = signinDimension;
    }

    public void setSigninLocation(final String signinLocation) {
        this.signinLocation = signinLocation;
    }

    public void setSigninLongitude(final String signinLongitude) {
        this.signinLongitude = signinLongitude;
    }

    /**
     * Stores the reference as given; it is not filled from any of the per-activity dates.
     */
    public void setTime(final Date time) {
        this.time = time;
    }

    public void setType(final String type) {
        this.type = type;
    }

}
