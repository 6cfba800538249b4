/*
 * A plain bean holding the name and fee amount of one report row, read and written through getters
 * and setters; both fields start as null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 费用报表细单的一行
 */
public final class FeeDetailReportVo implements Serializable {
    /**
     * 名称(客户、业务员或供应商)
     */
    private String name;

    /**
     * 费用金额
     */
    private BigDecimal feeMoney;

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    public String getName() {
        return name;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public void setName(String name) {
        this.name = name;
    }
}
