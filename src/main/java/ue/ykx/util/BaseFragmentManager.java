/*
 * Shows one fragment at a time as an overlay over the whole activity window, and removes it again.
 * show adds a placeholder fragment and then the target fragment into the window's decor view,
 * wires both to this object as their FragmentAction, and registers this object with the activity.
 * hide removes the target and the placeholders and unregisters this object. The current fragment
 * and the shown flag are the state the two share, and hide does nothing until show has set them.
 */
package ue.ykx.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.base.PlaceholderFragment;
import ue.ykx.base.PlaceholderFragment2;

/***
 * 用于作为Fragment的管理基类
 */

public class BaseFragmentManager implements FragmentAction {

    private boolean shown;
    private BaseActivity baseActivity;
    private FragmentManager fragmentManager;
    private PlaceholderFragment placeholderFragment;
    private PlaceholderFragment2 placeholderFragment2;
    /**
     * The subclass's simple name, used for fragment lookups and as the suffix of transaction tags,
     * so managers of different classes use distinct tags.
     */
    private String TAG = getClass().getSimpleName();
    private BaseActivity.BaseFragment currentFragment;

    /**
     * activity must be a BaseActivity; any other type fails this cast.
     */
    public BaseFragmentManager(Activity activity) {
        baseActivity = (BaseActivity) activity;
        fragmentManager = baseActivity.getFragmentManager();
    }

    public <T extends android.app.Fragment> T getFragment(Class<? extends Fragment> aClass) {
        // Returns null when no activity is held; otherwise it delegates to the activity's
        // getFragment with this manager's tag.
        return baseActivity != null ? baseActivity.getFragment(aClass, TAG) : null;
    }

    @Override
    public void hide(boolean animation) {
        // The boolean is ignored, so this form always hides with the default close transition.
        hide(0);
    }

    public void hide(int animation) {
        // Runs only after show has set currentFragment and at least one placeholder; otherwise the
        // call does nothing.
        if ((null != currentFragment && null != placeholderFragment)
                || (null != currentFragment && null != placeholderFragment2)) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (animation == 0) {
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            } else {
                fragmentTransaction.setCustomAnimations(0, animation);
            }
            // The target is removed in its own transaction first, so it can leave with its own
            // exit animation before the placeholders fade out.
            fragmentTransaction.remove(currentFragment);
            fragmentTransaction.commitAllowingStateLoss();

            // Both placeholders are removed, whichever one show added.
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.visible_anim, R.anim.gone_anim);
            fragmentTransaction.remove(placeholderFragment);
            fragmentTransaction.remove(placeholderFragment2);
            fragmentTransaction.commitAllowingStateLoss();

            shown = false;
            // Unregistering here and clearing currentFragment makes a second hide call do nothing.
            baseActivity.removeFragmentAction();
            currentFragment = null;
        }
    }

    /***
     * @return 当前Fragment是否正在显示
     */
    @Override
    public boolean isShow() {
        return shown;
    }

    public void show(BaseActivity.BaseFragment fragment) {
        show(fragment, 0);
    }

    public void show(BaseActivity.BaseFragment fragment, int animation) {
        if (null != fragment) {
            // The placeholders are fetched again on each show and told to report back to this
            // manager.
            placeholderFragment = getFragment(PlaceholderFragment.class);
            placeholderFragment2 = getFragment(PlaceholderFragment2.class);
            placeholderFragment.setFragmentAction(this);
            placeholderFragment2.setFragmentAction(this);
            // Giving the decor view this id lets the transactions below add fragments into the
            // whole window rather than into one of the activity's layouts.
            baseActivity.getWindow().getDecorView().setId(R.id.layout_context);

            currentFragment = fragment;
            currentFragment.setFragmentAction(this);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.visible_anim, R.anim.gone_anim);
            // If the fragment is already added, nothing is committed and shown keeps its old
            // value, although currentFragment has already been replaced.
            if (!currentFragment.isAdded()) {
                // 33 使用第二个占位Fragment，且不再使用自定义动画
                if (animation == 33) {
                    // Animation 33 adds the second placeholder and is then set to 0, so the
                    // fragment opens with the standard open transition; any other non-zero value
                    // is used as the fragment's enter animation.
                    fragmentTransaction.add(R.id.layout_context, placeholderFragment2, placeholderFragment2.getClass().getName() + TAG);
                    animation = 0;
                } else {
                    fragmentTransaction.add(R.id.layout_context, placeholderFragment, placeholderFragment.getClass().getName() + TAG);
                }
                // The placeholder is committed before the fragment, so the fragment is added after
                // it and sits above it in the container.
                fragmentTransaction.commitAllowingStateLoss();

                fragmentTransaction = fragmentManager.beginTransaction();
                if (animation == 0) {
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                } else {
                    fragmentTransaction.setCustomAnimations(animation, 0);
                }
                fragmentTransaction.add(R.id.layout_context, fragment, currentFragment.getClass().getName() + TAG);
                fragmentTransaction.commitAllowingStateLoss();
                shown = true;
                baseActivity.setFragmentAction(this);
            }
        }
    }
}
