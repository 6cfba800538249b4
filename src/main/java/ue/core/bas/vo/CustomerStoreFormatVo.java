/*
 * Code and display-value pair for a customer store format. It has no base class and no logic
 * beyond its two string properties.
 */
package ue.core.bas.vo;

/**
 * 客户业态（新）
 */
public class CustomerStoreFormatVo {

    private String code; //编码

    private String value; //名称

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
