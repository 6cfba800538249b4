/*
 * Supplies the goods field-filter parameter names to the inherited loader, chosen by the current
 * user's last role. A factory salesman gets only the goods-category filter, and every other role
 * gets brand plus category.
 */
package ue.core.bas.asynctask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.util.PrincipalUtils;

/**
 * 加载开单、调拨等选择商品时的字段过滤器参数列表：只含品牌和商品分类，不含商品状态。
 */
public class LoadGoodsFieldFilterParameterListAsyncTask extends LoadGoodsFieldFilterParameterListForGoodsAsyncTask {

    private static final List<String> fieldFilterParameterNames = Arrays.asList("brand_name", "goods_category_name");

    private static final List<String> fieldFilterParameterNamesNotBrand = Collections.singletonList("goods_category_name");

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Calling equals on the enum constant means a null last role gives false instead of
        // throwing, so that case also gets the two-name list.
        return EnterpriseUser.Role.factorySalesman.equals(PrincipalUtils.getLastRole(context)) ?
                fieldFilterParameterNamesNotBrand : fieldFilterParameterNames;
    }
}
