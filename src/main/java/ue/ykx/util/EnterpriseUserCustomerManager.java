/*
 * Shows and hides the enterprise-user customer-selection fragment with left-sliding animations.
 * show fetches the fragment by class from the base manager and hands it the type, visit flag,
 * salesman id, selected and default customers and the callback. Only then does it display the
 * fragment.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.Collection;

import ue.core.bas.entity.Customer;
import ue.ykx.R;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment;

public class EnterpriseUserCustomerManager extends BaseFragmentManager {

    public EnterpriseUserCustomerManager(Activity context) {
        super(context);
    }

    @Override
    public void hide(boolean onDestroy) {
        super.hide(R.anim.left_sliding_hide_obj);
    }

    public void show(EnterpriseUserManageCustomerFragment.SelectCustomerCallback callback, Collection<Customer> selectDatas, Collection<Customer> defaultDatas, int type, boolean isNotVisit, String salesmanId) {
        EnterpriseUserManageCustomerFragment fragment = (EnterpriseUserManageCustomerFragment) getFragment(EnterpriseUserManageCustomerFragment.class);
        fragment.setType(type);
        fragment.isNotVisit(isNotVisit);
        fragment.setSalesmanId(salesmanId);
        fragment.setSelectDatas(selectDatas);
        fragment.setDefaultDatas(defaultDatas);
        fragment.setCallback(callback);
        show(fragment, R.anim.left_sliding_show_obj);
    }

}
