/*
 * Fragment that adds nothing to BaseActivity.BaseFragment; creating its view simply returns
 * whatever the superclass builds.
 */
package ue.ykx.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ue.ykx.base.BaseActivity;

public class LogisticOrderFragment extends BaseActivity.BaseFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
