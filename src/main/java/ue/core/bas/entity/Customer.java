/*
 * Holds one customer record as a mutable bean for the table named by TABLE, gathering identity,
 * contact, region, store, settlement, credit and trading figures in one object. Every accessor
 * only stores or returns its field, so no value is checked, derived or kept in step with another
 * here: codes and their names, counts and amounts, and the salesman id and name are all set
 * separately. Its five nested enums fix the allowed constants for the enum-typed fields, and
 * fastjson writes the salesman field under the JSON key salesmanId.
 */
package ue.core.bas.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 客户
 */
public class Customer extends SyncEntity {
    /**
     * Serialization version; Java serialization checks it when reading a stored instance, so
     * changing it rejects earlier streams.
     */
    private static final long serialVersionUID = -6787998935820237824L;

    /**
     * 关联表
     */
    public static final String TABLE = "bas_customer";

    /**
     * 所属企业
     */
    private String enterprise;
    /**
     * 分组
     */
    private String group;
    /**
     * 助记码
     */
    private String code;
    /**
     * 名称
     */
    private String name;
    /**
     * 拼音首字母
     */
    private String pinyinAcronym;
    /**
     * 联系人
     */
    private String contactPerson;
    /**
     * 手机
     */
    private String mobile;
    /**
     * 电话
     */
    private String phone;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 状态
     */
    private Status status;
    /**
     * 业务员
     */
    @JSONField(name = "salesmanId")
    private String salesman;
    /**
     * 结款客户id
     */
    private String settleCustomer;
    /**
     * 业务员名称
     */
    private String salesmanName;
    /**
     * 路线id
     */
    private String route;
    /**
     * 路线编码
     */
    private String routeCode;
    /**
     * 是否是门店
     */
    private Boolean isStore;
    /**
     * 折扣率
     */
    private BigDecimal discountRate;
    /**
     * 仓库
     */
    private String deliveryWarehouse;
    /**
     * 商品价格分类
     */
    private String goodsPriceCategoryName;
    /**
     * 客户分类
     */
    private String categoryName;
    /**
     * 省
     */
    private String provinceCode;
    /**
     * 省名称
     */
    private String provinceName;
    /**
     * 市
     */
    private String cityCode;
    /**
     * 市名称
     */
    private String cityName;
    /**
     * 区、县
     */
    private String countyCode;
    /**
     * 区、县名称
     */
    private String countyName;
    /**
     * 地址
     */
    private String address;
    /**
     * 头像图片
     */
    private String headerImage;
    /**
     * 维度
     */
    private String dimension;
    /**
     * 经度
     */
    private String longitude;
    /**
     * 是否支持线上订货
     */
    private Boolean allowOrderOnline;
    /**
     * 营业执照
     */
    private String license;
    /**
     * 头像图片路径
     */
    private String headerImageUrl;
    /**
     * 门店信息
     */
    private String storeFormatNew;
    /**
     * 门店性质
     */
    private StoreNatureNew storeNatureNew;
    /**
     * 结款类型
     */
    private SettleType settleType;
    /**
     * 结款周期/天
     */
    private Integer settleDate;
    /**
     * 结算方式
     */
    private String settlement;
    /**
     * 是否高超
     */
    private Boolean tallSupermarket;
    /**
     * 信用额度
     */
    private BigDecimal creditLimit;
    /**
     * 级别分类
     */
    private Model model;
    /**
     * 进口商品
     */
    private ImportedGoodsScale importedGoodsScale;
    /**
     * 信用天数
     */
    private Integer creditDays;
    /**
     * 最后访问日期
     */
    private Date lastVisitDate;
    /**
     * 最后交易日期
     */
    private Date lastTradeDate;
    /**
     * 最后交易金额
     */
    private BigDecimal lastTradeMoney;
    /**
     * 最后收款日期
     */
    private Date lastReceiptDate;
    /**
     * 应收款
     */
    private BigDecimal receivableMoney;
    /**
     * 预收余额
     */
    private BigDecimal preReceiptBalance;
    /**
     * 欠款单数
     */
    private Integer debtBills;
    /**
     * 欠款金额
     */
    private BigDecimal debtMoney;
    /**
     * 备注
     */
    private String remark;
    /**
     * 是否支持车销
     */
    private Boolean isTruckSale;
    /**
     * 交易金额总计
     */
    private BigDecimal tradeMoneySum;

    /**
     * 进口商品规模
     */
    public enum ImportedGoodsScale {

        /**
         * 大于29
         */
        moreThan29,
        /**
         * 小于30
         */
        lessThan30,
        /**
         * 空白
         */
        nullValue,
    }

    /**
     * 直营or经销管理
     */
    public enum Model {
        /**
         * 直营
         */
        directOperationOfTheCompany,
        /**
         * 经销管理
         */
        dealerManagement,
    }

    /**
     * 门店性质新
     */
    public enum StoreNatureNew {
        /**
         * 空白
         */
        nullValue,

        /**
         * 全国KA
         */
        nationalKA,
        /**
         * 直营营区
         */
        directBattalionArea,
        /**
         * 省分区
         */
        provincialRegion
    }

    /**
     * 结款类型
     */
    public enum SettleType {
        /**
         * 自动
         */
        automatic,
        /**
         * 手动
         */
        manual
    }

    /**
     * 状态
     */
    public enum Status {
        /**
         * 新建
         */
        created,
        /**
         * 启用
         */
        enabled,
        /**
         * 禁用
         */
        disabled
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns a Boolean that is null until set; the same holds for isStore, tallSupermarket and
     * isTruckSale, so unboxing any of them unchecked can throw NullPointerException.
     */
    public Boolean getAllowOrderOnline() {
        return allowOrderOnline;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * City code and name are independent fields: setCityCode leaves cityName as it was, so code
     * that changes a city must set both to keep them matching; the province and county pairs
     * behave the same way.
     */
    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCode() {
        return code;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public String getCountyName() {
        return countyName;
    }

    /**
     * Integer wrapper that may be null; arithmetic such as creditDays + 1 unboxes it and throws
     * NullPointerException when it is unset.
     */
    public Integer getCreditDays() {
        return creditDays;
    }

    /**
     * BigDecimal equality depends on scale: a limit of 500.0 and one of 500.00 differ under
     * equals, but compareTo returns 0, so compare amounts with compareTo.
     */
    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    /**
     * The count of debt bills and debtMoney are set separately, so nothing here guarantees that a
     * zero count comes with a zero amount.
     */
    public Integer getDebtBills() {
        return debtBills;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    /**
     * Holds the warehouse as a String value, not an object; the class does not resolve it to
     * anything.
     */
    public String getDeliveryWarehouse() {
        return deliveryWarehouse;
    }

    /**
     * Coordinates are kept as text in dimension and longitude; they must be parsed, for example
     * with new BigDecimal, before any numeric use, and parsing fails on a blank or non-numeric
     * value.
     */
    public String getDimension() {
        return dimension;
    }

    /**
     * Stored as given, with whatever scale the caller used; no range check keeps it between any
     * bounds.
     */
    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    /**
     * Contact strings are stored unchecked, so an empty or malformed mobile, phone or email passes
     * through exactly as given.
     */
    public String getEmail() {
        return email;
    }

    public String getEnterprise() {
        return enterprise;
    }

    /**
     * Only the price category name is stored here, with no matching code field, unlike the region
     * and route values.
     */
    public String getGoodsPriceCategoryName() {
        return goodsPriceCategoryName;
    }

    public String getGroup() {
        return group;
    }

    /**
     * headerImage and headerImageUrl are independent strings; setting one leaves the other
     * unchanged.
     */
    public String getHeaderImage() {
        return headerImage;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    /**
     * Two empty states exist, a null field and the nullValue constant, so code testing for a blank
     * scale must check both.
     */
    public Customer.ImportedGoodsScale getImportedGoodsScale() {
        return importedGoodsScale;
    }

    public Boolean getIsStore() {
        return isStore;
    }

    public Boolean getIsTruckSale() {
        return isTruckSale;
    }

    /**
     * Returns the stored Date object itself, so a caller calling setTime on it changes this
     * customer's value too; the other date getters do the same.
     */
    public Date getLastReceiptDate() {
        return lastReceiptDate;
    }

    public Date getLastTradeDate() {
        return lastTradeDate;
    }

    public BigDecimal getLastTradeMoney() {
        return lastTradeMoney;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public String getLicense() {
        return license;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns directOperationOfTheCompany, dealerManagement, or null when never set; Model has no
     * blank constant, unlike StoreNatureNew and ImportedGoodsScale.
     */
    public Customer.Model getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Name and pinyinAcronym are separate fields; setName does not recompute the acronym, so a
     * caller renaming a customer must update both.
     */
    public String getPinyinAcronym() {
        return pinyinAcronym;
    }

    public BigDecimal getPreReceiptBalance() {
        return preReceiptBalance;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    /**
     * receivableMoney, preReceiptBalance and tradeMoneySum are plain stored values; none is
     * computed from the last-trade or debt fields in this class.
     */
    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoute() {
        return route;
    }

    /**
     * route and routeCode are set independently; changing the route does not refresh routeCode.
     */
    public String getRouteCode() {
        return routeCode;
    }

    /**
     * fastjson reads and writes this field under the JSON key salesmanId, set by the JSONField
     * annotation, while Java callers still use getSalesman and setSalesman; salesmanName is not
     * looked up from it.
     */
    public String getSalesman() {
        return salesman;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    /**
     * Holds the settlement customer as a String; nothing here requires it to match or differ from
     * this customer.
     */
    public String getSettleCustomer() {
        return settleCustomer;
    }

    public Integer getSettleDate() {
        return settleDate;
    }

    /**
     * settleType and settleDate are independent: a manual type may still carry a settleDate, and
     * settleDate may be null.
     */
    public SettleType getSettleType() {
        return settleType;
    }

    public String getSettlement() {
        return settlement;
    }

    /**
     * Returns null until set; created, enabled and disabled have ordinals 0, 1 and 2, so any
     * stored ordinal() changes meaning if the constants are reordered.
     */
    public Status getStatus() {
        return status;
    }

    public String getStoreFormatNew() {
        return storeFormatNew;
    }

    /**
     * nullValue is declared first, so its ordinal is 0 and that of nationalKA is 1; as with
     * ImportedGoodsScale, a null field is a separate empty state from nullValue.
     */
    public Customer.StoreNatureNew getStoreNatureNew() {
        return storeNatureNew;
    }

    public Boolean getTallSupermarket() {
        return tallSupermarket;
    }

    public BigDecimal getTradeMoneySum() {
        return tradeMoneySum;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAllowOrderOnline(Boolean allowOrderOnline) {
        this.allowOrderOnline = allowOrderOnline;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setCreditDays(Integer creditDays) {
        this.creditDays = creditDays;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setDebtBills(Integer debtBills) {
        this.debtBills = debtBills;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoodsPriceCategoryName(String goodsPriceCategoryName) {
        this.goodsPriceCategoryName = goodsPriceCategoryName;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    /**
     * Accepts null as well as nullValue, without converting one into the other.
     */
    public void setImportedGoodsScale(Customer.ImportedGoodsScale importedGoodsScale) {
        this.importedGoodsScale = importedGoodsScale;
    }

    public void setIsStore(Boolean isStore) {
        this.isStore = isStore;
    }

    public void setIsTruckSale(Boolean isTruckSale) {
        this.isTruckSale = isTruckSale;
    }

    /**
     * Stores the caller's Date reference, so later changes the caller makes to that object show
     * through getLastReceiptDate.
     */
    public void setLastReceiptDate(Date lastReceiptDate) {
        this.lastReceiptDate = lastReceiptDate;
    }

    public void setLastTradeDate(Date lastTradeDate) {
        this.lastTradeDate = lastTradeDate;
    }

    public void setLastTradeMoney(BigDecimal lastTradeMoney) {
        this.lastTradeMoney = lastTradeMoney;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setModel(Customer.Model model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPinyinAcronym(String pinyinAcronym) {
        this.pinyinAcronym = pinyinAcronym;
    }

    public void setPreReceiptBalance(BigDecimal preReceiptBalance) {
        this.preReceiptBalance = preReceiptBalance;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    public void setSettleCustomer(String settleCustomer) {
        this.settleCustomer = settleCustomer;
    }

    /**
     * Takes any Integer, including zero or a negative number of days; no range is enforced.
     */
    public void setSettleDate(Integer settleDate) {
        this.settleDate = settleDate;
    }

    public void setSettleType(SettleType settleType) {
        this.settleType = settleType;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setStoreFormatNew(String storeFormatNew) {
        this.storeFormatNew = storeFormatNew;
    }

    public void setStoreNatureNew(Customer.StoreNatureNew storeNatureNew) {
        this.storeNatureNew = storeNatureNew;
    }

    public void setTallSupermarket(Boolean tallSupermarket) {
        this.tallSupermarket = tallSupermarket;
    }

    /**
     * Overwrites the total outright; nothing adds lastTradeMoney to it when a trade is recorded.
     */
    public void setTradeMoneySum(BigDecimal tradeMoneySum) {
        this.tradeMoneySum = tradeMoneySum;
    }
}
