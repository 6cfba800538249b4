/*
 * Single-method hook that hands back the chosen kind's filter parameter.
 */
package ue.ykx.order.dao.new_screen_fragment;

import ue.core.common.query.FieldFilterParameter;

/**
 * 种类分类选择后的回调
 */
public interface OverKindClassifyCallback {

    void kindCallback(FieldFilterParameter params);
}
