/*
 * Pairs a name with an objective amount, a receivable amount and a rate, all set through plain
 * accessors and null until set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleTotalObjectiveVo implements Serializable {

    private String name;
    private BigDecimal objective;
    /**
     * rate is not computed from receivableMoney and objective here; it holds whatever the caller
     * sets, so this class never divides by a zero objective.
     */
    private BigDecimal rate;
    private BigDecimal receivableMoney;

    public String getName() {
        return name;
    }

    public BigDecimal getObjective() {
        return objective;
    }

    public BigDecimal getRate() {
        return rate;
    }


    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjective(BigDecimal objective) {
        this.objective = objective;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }


    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }
}
