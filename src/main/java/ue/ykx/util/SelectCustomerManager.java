/*
 * Shows the customer picker fragment, or the route customer list, through the base fragment
 * manager. Each show overload fetches the fragment with getFragment. It then copies the flags
 * fixed at construction into it, along with the stored salesman id and the per-call options, and
 * displays it. The simpler overloads pass default values on to the fuller ones. Because the
 * fragment is configured on every call, settings from an earlier call do not carry over, except
 * the salesmanId field.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.other.visit.SelectRouteCustomerFragment;

/**
 * 选择客户管理类
 */
public class SelectCustomerManager extends BaseFragmentManager {

    /**
     * true by default through the one-argument constructor; the four-argument constructor sets all
     * three flags explicitly.
     */
    private boolean isAdd = false;
    private boolean isShowAll = false;
    private boolean isShowScreen = true;    //筛选按钮显示标志（true:显示， false:不显示）
    private SelectCustomerFragment customerFragment;
    private SelectRouteCustomerFragment routeCustomerFragment;
    /**
     * Set only by show(callback, salesmanId, type) and never cleared, so later show calls without
     * a salesman id still send the last one given.
     */
    private String salesmanId;


    /**
     * @param activity 当前业务所在Activity
     */
    public SelectCustomerManager(Activity activity) {
        this(activity, true);
    }

    /**
     * @param activity 当前业务所在Activity
     * @param isAdd    新增客户按钮显示标志（true:显示， false:不显示）
     */
    public SelectCustomerManager(Activity activity, boolean isAdd) {
        super(activity);
        this.isAdd = isAdd;
    }

    /**
     * @param activity    当前业务所在Activity
     * @param isAdd       新增客户按钮显示标志（true:显示， false:不显示）
     * @param isShowAll   所有客户选择列表标志（true:是， false:否）
     * @param isShowScreen 筛选按钮显示标志（true:显示， false:不显示）
     */
    public SelectCustomerManager(Activity activity, boolean isAdd, boolean isShowAll, boolean isShowScreen) {
        super(activity);
        this.isAdd = isAdd;
        this.isShowAll = isShowAll;
        this.isShowScreen = isShowScreen;
    }

    /**
     * 隐藏所有客户选择列表主界面，并取消客户选择交互
     */
    @Override
    public void hide(boolean isCancelCBP) {
        super.hide(isCancelCBP);
        // Only the customer picker is cancelled; the route customer fragment is only hidden by the
        // base class.
        if (isCancelCBP && customerFragment != null) {
            customerFragment.cancel();
        }
    }

    /**
     * 主函数
     *
     * @param callback 客户选择回调
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback) {
        // Type -1 is the default mode, which does not require signing in.
        show(callback, -1);
    }

    /**
     * 显示所有客户选择列表主界面
     *
     * @param callback 客户选择回调
     * @param type        客户选择列表显示模式（默认-1，不签到, 1:直销，2:巡销）
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback, int type) {
        // Every setter runs before show(customerFragment), so the fragment is configured before it
        // is displayed.
        customerFragment = (SelectCustomerFragment) getFragment(SelectCustomerFragment.class);
        customerFragment.setCallback(callback);
        customerFragment.setIsAdd(isAdd);
        customerFragment.setIsShowAll(isShowAll);
        customerFragment.setSalesmanId(salesmanId);
        customerFragment.setIsShowScreen(isShowScreen);
        customerFragment.setType(type);
        show(customerFragment);
    }

    /**
     * 显示所有客户选择列表主界面
     *
     * @param callback     客户选择回调
     * @param type           客户选择列表显示模式（默认-1，不签到, 1:直销，2:巡销）
     * @param needToSignIn 电子签到是否必填（如果为直销，设置为true，否则为false）
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback, int type, boolean needToSignIn) {
        customerFragment = (SelectCustomerFragment) getFragment(SelectCustomerFragment.class);
        customerFragment.setCallback(callback);
        customerFragment.setIsAdd(isAdd);
        customerFragment.setIsShowAll(isShowAll);
        customerFragment.setSalesmanId(salesmanId);
        customerFragment.setIsShowScreen(isShowScreen);
        customerFragment.setType(type);
        // Adds the sign-in requirement on top of the settings that show(callback, type) applies.
        customerFragment.initNeedToSignIn(needToSignIn);
        show(customerFragment);
    }

    /**
     * 显示所有客户选择列表主界面
     *
     * @param callback         客户选择回调
     * @param type               客户选择列表显示模式（默认-1，不签到, 1:直销，2:巡销）
     * @param needToSignIn     电子签到是否必填（如果为直销，设置为true，否则为false）
     * @param bIsBillingOnlyMy 客户是否只显示本人管理的客户
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback, int type, boolean needToSignIn, boolean bIsBillingOnlyMy) {
        customerFragment = (SelectCustomerFragment) getFragment(SelectCustomerFragment.class);
        customerFragment.setCallback(callback);
        customerFragment.setIsAdd(isAdd);
        customerFragment.setIsShowAll(isShowAll);
        customerFragment.setSalesmanId(salesmanId);
        customerFragment.setIsShowScreen(isShowScreen);
        customerFragment.setType(type);
        customerFragment.initNeedToSignIn(needToSignIn);
        // Also restricts the list to customers managed by the current user when bIsBillingOnlyMy
        // is true.
        customerFragment.initIsBillingOnlyMy(bIsBillingOnlyMy);
        show(customerFragment);
    }

    public void show(String route, List<Customer> cts) {
        // Uses a separate fragment from the customer picker and leaves customerFragment unchanged,
        // so hide(true) does not cancel this one.
        routeCustomerFragment = (SelectRouteCustomerFragment) getFragment(SelectRouteCustomerFragment.class);
        routeCustomerFragment.setRoute(route);
        routeCustomerFragment.setRouteCustomer(cts);
        show(routeCustomerFragment);
    }

    /**
     * 主函数
     *
     * @param callback 客户选择回调
     * @param salesmanId 默认加载业务员salesManId的客户列表(空时按默认显示客户列表)
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback, String salesmanId, int type) {
        // Stores the id before delegating, because show(callback, type) reads the field rather
        // than a parameter.
        this.salesmanId = salesmanId;
        show(callback, type);
    }


    /**
     * 主函数
     *
     * @param callback 客户选择回调
     * @param needToSignIn 电子签到是否必填（如果为直销，设置为true，否则为false）
     */
    public void show(SelectCustomerFragment.SelectCustomerCallback callback, boolean needToSignIn) {
        // Uses the default type -1 while still passing the sign-in flag.
        show(callback, -1, needToSignIn);
    }
}
