/*
 * Holds one fee line: a name and id, the transaction total, the fee rate and the fee amount. The
 * three numbers are stored independently, and nothing here multiplies totalMoney by feeRate. The
 * fee amount matches the rate only if the code that fills the object makes it so.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class FeeReportVo implements Serializable {
    /**
     * 名称
     */
    private String name;

    /**
     * ID号
     */
    private String id;

    /**
     * 交易总额
     */
    private BigDecimal totalMoney;

    /**
     * 费率
     */
    private BigDecimal feeRate;

    /**
     * 手续费
     */
    private BigDecimal feeMoney;

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    /**
     * The rate is stored unchanged, and setting a new rate does not update feeMoney or totalMoney.
     */
    public BigDecimal getFeeRate() {
        return feeRate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public void setFeeRate(BigDecimal feeRate) {
        this.feeRate = feeRate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }
}
