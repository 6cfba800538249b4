/*
 * Shows the order (receivable) selection fragment after passing it the filters, the receipt mode,
 * the preselected orders and the callback, in that order.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.Collection;

import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.query.FieldFilter;
import ue.ykx.order.SelectOrderFragment;

/**
 * 订单选择管理类
 */
public class SelectOrderManager extends BaseFragmentManager {

    public SelectOrderManager(Activity activity) {
        super(activity);
    }

    /**
     * 显示订单(应收款)选择列表
     *
     * @param callback          选择订单回调
     * @param selectedOrders    默认选中的订单
     * @param receiptOrderType  订单收款方式设置(单笔/多笔)
     * @param filters           数据过滤条件列表
     */
    public void show(SelectOrderFragment.SelectOrderCallback callback, Collection<ReceivableMoneyVo> selectedOrders, String receiptOrderType, FieldFilter... filters) {
        SelectOrderFragment fragment = getFragment(SelectOrderFragment.class);
        // filters is varargs, so a call with no filters passes an empty array, not null.
        fragment.setFieldFilter(filters);
        fragment.setReceiptOrders(receiptOrderType);
        fragment.setSelectDatas(selectedOrders);
        fragment.setCallback(callback);
        show(fragment);
    }
}
