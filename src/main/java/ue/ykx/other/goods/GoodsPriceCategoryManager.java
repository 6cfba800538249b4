/*
 * Shows the price category picker. show fetches a GoodsPriceCategoryFragment through the base
 * manager, gives it the names list and callback, then displays it. The data and callback are set
 * before display so the fragment has both when it appears.
 */
package ue.ykx.other.goods;

import android.app.Activity;

import java.util.List;

import ue.ykx.util.BaseFragmentManager;

/**
 * 报价类别选择管理类
 */
public class GoodsPriceCategoryManager extends BaseFragmentManager {

    public GoodsPriceCategoryManager(Activity activity) {
        super(activity);
    }

    /**
     * 显示报价类别列表
     *
     * @param callback           选择报价类别回调
     * @param priceCategories    报价类别名称列表
     */
    public void show(GoodsPriceCategoryFragment.GoodsPriceCategoryCallback callback, List<String> priceCategories) {
        GoodsPriceCategoryFragment fragment = getFragment(GoodsPriceCategoryFragment.class);
        fragment.setGoodsPriceCategoryData(priceCategories);
        fragment.setCallback(callback);
        show(fragment);
    }
}
