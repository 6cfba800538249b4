/*
 * Opens the enterprise picker fragment with the given enterprise users and a callback, then
 * displays it through the base fragment manager.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.List;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.ykx.SelectEnterpriseFragment;

public class SelectEnterpriseManager extends BaseFragmentManager {
    private SelectEnterpriseFragment enterpriseFragment;

    public SelectEnterpriseManager(Activity activity) {
        super(activity);
    }

    public void show(List<EnterpriseUserVo> enterpriseUsers, SelectEnterpriseFragment.Callback callback) {
        // The users and the callback are set before show, so the fragment has both when it
        // appears.
        enterpriseFragment = (SelectEnterpriseFragment) getFragment(SelectEnterpriseFragment.class);
        enterpriseFragment.setEnterpriseUsers(enterpriseUsers);
        enterpriseFragment.setCallback(callback);
        show(enterpriseFragment);
    }
}
