package ue.core.bas.vo;

/**
 * 客户选择类型
 */
public enum CustomerSelectType {

    all, //全部客户

    customerVisit //拜访客户
}
