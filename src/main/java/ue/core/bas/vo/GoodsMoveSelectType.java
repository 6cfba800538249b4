/*
 * Lists four choices of which goods to select for a goods move.
 */
package ue.core.bas.vo;

/**
 * 商品迁移选择类型
 *
 */
public enum GoodsMoveSelectType {

    historySale,//历史销售

    promotion, //促销商品

    all,

    goodsMoveSelectType,

    ;
}
