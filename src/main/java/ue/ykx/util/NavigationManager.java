/*
 * Shows a tappable message overlay as a fragment on top of an activity's content and removes it
 * when tapped. show builds a NavigationFragment, gives it the callback and a string resource id,
 * and adds it over android.R.id.content. The fragment's click handler runs the callback, removes
 * the fragment and clears the static activity reference that show set. Both transactions use
 * commitAllowingStateLoss, so they do not throw when committed after the activity has saved its
 * state.
 */
package ue.ykx.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;

public class NavigationManager {
	
	/**
	 * Each show call overwrites this, and onClick clears it after removing its fragment. A click
	 * removes its fragment through the fragment's own manager.
	 */
	private static Activity currentActivity;
	
	/**
	 * Pass 0 as textResid to keep the layout's own text, and null as callback to just close the
	 * overlay on tap.
	 */
	public static void show(Activity activity, int textResid, NavigationFragment.NavigationCallback callback) {
		NavigationManager.currentActivity = activity;
		FragmentManager fm = activity.getFragmentManager();
        
        NavigationFragment fragment = new NavigationFragment();
        fragment.setCallback(callback);
        fragment.setMessage(textResid);
        
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag is the class name, and each call adds a new fragment, so two calls stack two
        // overlays under the same tag.
        transaction.add(android.R.id.content, fragment, NavigationFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }
	
	public static class NavigationFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

		private NavigationCallback callback;
		private int message;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_navigation:
				if(callback != null){
					// The callback runs before the removal is committed, while the fragment is
					// still attached.
					callback.callback();
				}
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.remove(this);
		        transaction.commitAllowingStateLoss();
		        currentActivity = null;
				break;
			default:
				break;
			}
		}
		
        @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_navigation_msg, container, false);
        	view.findViewById(R.id.v_navigation).setOnClickListener(this);
        	// 0 is not a valid resource id, so it serves as "no message" and txt_msg keeps its
        	// layout text.
        	if(message != 0){
        		((TextView)view.findViewById(R.id.txt_msg)).setText(message);
        	}
			return view;
		}
		
        public void setCallback(NavigationCallback callback) {
        	this.callback = callback;
		}
        
        public void setMessage(int message) {
			this.message = message;
		}
        
        public interface NavigationCallback{
        	void callback();
        }
        
	}
	
}
