/*
 * Supplies a fragment whose whole view is a plain View filled with the placeholder3 colour and
 * built in code rather than inflated. Tapping it asks the FragmentAction given through
 * setFragmentAction to hide with true, and does nothing if no action was set.
 */
package ue.ykx.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ue.ykx.R;

public class PlaceholderFragment2 extends BaseActivity.BaseFragment {

  private FragmentAction fragmentAction;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = new View(getActivity());
    view.setBackgroundColor(getActivity().getResources().getColor(R.color.placeholder3));

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The field is read at click time, so an action set after the view was created still takes
        // effect.
        if (fragmentAction != null) {
          fragmentAction.hide(true);
        }
      }
    });

    return view;
  }

  @Override
  public void setFragmentAction(FragmentAction fragmentAction) {
    this.fragmentAction = fragmentAction;
  }

}
