/*
 * Single-method hook that hands back the chosen brand's filter parameter.
 */
package ue.ykx.order.dao.new_screen_fragment;

import ue.core.common.query.FieldFilterParameter;

/**
 * 品牌分类选择后的回调
 */
public interface OverBrandClassifyCallback {

    void brandCallback(FieldFilterParameter params);
}
