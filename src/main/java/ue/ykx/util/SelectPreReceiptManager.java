/*
 * Opens the pre-receipt picker fragment, filtered to one customer and with given receipts
 * pre-selected, through the base fragment manager.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.Collection;

import ue.core.biz.vo.PreReceiptVo;
import ue.ykx.other.receipts.SelectPreReceiptFragment;

/**
 * 预收款选择管理类
 */
public class SelectPreReceiptManager extends BaseFragmentManager {

    /**
     * @param activity 当前业务所在Activity
     */
    public SelectPreReceiptManager(Activity activity) {
        super(activity);
    }

    /**
     * 主函数
     *
     * @param callback 选择预收款回调
     */
    @Deprecated
    public void show(SelectPreReceiptFragment.SelectPreReceiptCallback callback) {
    }

    /**
     * 显示预收款选择列表主界面
     *
     * @param callback 选择预收款回调
     * @param receipts     默认选中预收款列表
     * @param customerId  过滤客户ID
     */
    public void show(SelectPreReceiptFragment.SelectPreReceiptCallback callback, Collection<PreReceiptVo> receipts, String customerId) {
        // The customer id, the preselected receipts and the callback are all set before show.
        SelectPreReceiptFragment SelectPreReceiptFragment = (SelectPreReceiptFragment) getFragment(SelectPreReceiptFragment.class);
        SelectPreReceiptFragment.setCustomerId(customerId);
        SelectPreReceiptFragment.setSelectDatas(receipts);
        SelectPreReceiptFragment.setCallback(callback);
        show(SelectPreReceiptFragment);
    }

}
