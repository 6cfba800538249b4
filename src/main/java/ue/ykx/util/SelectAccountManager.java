/*
 * Shows the hand-over account selection fragment after giving it the callback, the available
 * accounts, the preselected accounts, the amount and whether the print option is visible. Both
 * show methods end in the same setup path, and the shorter one always makes the print option
 * visible. The fragment is obtained by its class through getFragment, then displayed with the
 * inherited show(fragment).
 */
package ue.ykx.util;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import ue.core.biz.entity.HandOverPayAccounts;
import ue.ykx.me.accountfor.SelectAccountFragment;

/**
 * 选择交账支付账户管理类
 */
public class SelectAccountManager extends BaseFragmentManager {

    public SelectAccountManager(Activity activity) {
        super(activity);
    }

    /**
     * 显示账户选择，并显示打印选项
     */
    public void show(SelectAccountFragment.SelectAccountCallback callback, List<HandOverPayAccounts> accounts,
                     Collection<HandOverPayAccounts> selectedAccounts, BigDecimal actualPayInMoney) {
        show(callback, accounts, selectedAccounts, actualPayInMoney, true);
    }

    /**
     * @param accounts               可选的账户
     * @param selectedAccounts       已选的账户
     * @param actualPayInMoney       应缴金额
     * @param printingButtonVisible  打印选项是否显示
     */
    public void show(SelectAccountFragment.SelectAccountCallback callback, List<HandOverPayAccounts> accounts,
                     Collection<HandOverPayAccounts> selectedAccounts, BigDecimal actualPayInMoney,
                     boolean printingButtonVisible) {
        // All five values are set on the fragment before show(fragment) is called.
        SelectAccountFragment fragment = (SelectAccountFragment) getFragment(SelectAccountFragment.class);
        fragment.setCallback(callback);
        fragment.setDatas(accounts);
        fragment.setSelectDatas(selectedAccounts);
        fragment.setActualPayInMoney(actualPayInMoney);
        fragment.setPrintingButtonVisibility(printingButtonVisible);
        show(fragment);
    }
}
