/*
 * Minimal fragment that only inflates the fragment_me layout and keeps its root view and host
 * activity.
 */
package ue.ykx.logistics_application.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;

public class LogisticalMeFragment extends BaseActivity.BaseFragment {

    View rootView;
    BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires a BaseActivity host.
        activity = (BaseActivity)getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        rootView = layoutInflater.inflate(R.layout.fragment_me,container,false);

        return rootView;
    }
}
