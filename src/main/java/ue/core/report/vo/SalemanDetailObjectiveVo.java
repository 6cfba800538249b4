/*
 * Pairs a name with a money amount, an objective and a rate, all BigDecimal except the name and
 * all null until set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SalemanDetailObjectiveVo implements Serializable {

    private BigDecimal money;
    private String name;
    private BigDecimal objective;
    /**
     * rate is set directly by the caller; no method here divides money by objective.
     */
    private BigDecimal rate;

    public BigDecimal getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getObjective() {
        return objective;
    }

    public BigDecimal getRate() {
        return rate;
    }


    public void setMoney(BigDecimal money) {
        this.money = money;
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
}
