/*
 * Fragment hosted by BaseActivity that adds nothing of its own and returns whatever view
 * BaseFragment's onCreateView produces.
 */
package ue.ykx.logistic_side;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ue.ykx.base.BaseActivity;

public class StockFragment extends BaseActivity.BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
