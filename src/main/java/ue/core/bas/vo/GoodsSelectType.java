package ue.core.bas.vo;

/**
 * 开单时商品选择类型
 */
public enum GoodsSelectType {

    all, //全部商品

    checked, //已选商品

    history, //历史购买

    inStock, //有库存

    packagePromotion, //套餐促销

    promotion, //促销商品

    recommend //推荐商品
}
