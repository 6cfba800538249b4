/*
 * Shows the salesman picker fragment with the display flags fixed at construction, and cancels its
 * selection when hidden with cancellation.
 */
package ue.ykx.util;

import android.app.Activity;

import ue.ykx.customer.SelectSalesmanFragment;

/**
 * 选择业务员管理类
 */
public class SelectSalesmanManager extends BaseFragmentManager {

    private boolean isShowAll;
    private boolean isShowScreen;    //筛选按钮显示标志（true:显示， false:不显示）
    private SelectSalesmanFragment salesmanFragment;

    /**
     * @param activity  当前业务所在Activity
     * @param isShowAll   显示全部标志（true:是， false:否）
     * @param isShowScreen 筛选按钮显示标志（true:显示， false:不显示）
     */
    public SelectSalesmanManager(Activity activity, boolean isShowAll, boolean isShowScreen) {
        super(activity);
        this.isShowAll = isShowAll;
        this.isShowScreen = isShowScreen;
    }

    /**
     * 隐藏业务员选择列表主界面，并取消业务员选择交互
     */
    @Override
    public void hide(boolean isCancelCBP) {
        super.hide(isCancelCBP);
        // The null check covers hide being called before any show has created the fragment.
        if (isCancelCBP && salesmanFragment != null) {
            salesmanFragment.cancel();
        }
    }

    /**
     * 主函数
     *
     * @param callback 业务员选择回调
     */
    public void show(SelectSalesmanFragment.SelectSalesmanCallback callback) {
        // The flags are applied on every show, so each time the fragment appears it uses this
        // manager's settings.
        salesmanFragment = (SelectSalesmanFragment) getFragment(SelectSalesmanFragment.class);
        salesmanFragment.setCallback(callback);
        salesmanFragment.setIsShowAll(isShowAll);
        salesmanFragment.setIsShowScreen(isShowScreen);
        show(salesmanFragment);
    }

}
