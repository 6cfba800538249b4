/*
 * Screen activity whose creation only defers to the base class, setting no layout or views.
 */
package ue.ykx.other.customercheck;

import android.os.Bundle;

import ue.ykx.base.BaseActivity;

/**
 * 编辑客户检验的activity
 */
public class EditCustomerCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
