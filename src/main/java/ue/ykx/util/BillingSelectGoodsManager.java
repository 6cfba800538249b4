/*
 * Specialises the overlay manager for goods selection: show gives the goods picker its data and
 * callback before displaying it, and hide can also cancel the selection.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.List;

import ue.core.bas.vo.GoodsVo;
import ue.ykx.other.goods.SelectGoodsFragment;

/**
 * desc：选择货品片段管理工具类
 */

public class BillingSelectGoodsManager extends BaseFragmentManager {
    private SelectGoodsFragment selectGoodsFragment;

    public BillingSelectGoodsManager(Activity activity) {
        super(activity);
    }

    /**
     * @param cancel 为true时同时取消货品选择
     * @see BaseFragmentManager#hide(boolean)
     */
    @Override
    public void hide(boolean cancel) {
        // The base call ignores the flag and removes the overlay; cancel then reaches the fragment
        // stored by the last show.
        super.hide(cancel);
        if (cancel) {
            selectGoodsFragment.cancel();
        }
    }

    public void show(SelectGoodsFragment.SelectGoodsCallback selectGoodsCallback, List<GoodsVo> goodsVoList) {
        selectGoodsFragment = getFragment(SelectGoodsFragment.class);
        selectGoodsFragment.setGoodsData(goodsVoList);
        selectGoodsFragment.setCallback(selectGoodsCallback);
        show(selectGoodsFragment);
    }
}
