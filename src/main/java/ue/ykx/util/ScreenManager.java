/*
 * Opens one of several filter fragments sliding in from the left, each given an async task class
 * for loading filter parameters, the current parameters and a callback. Each show method fetches
 * its fragment through the base manager's getFragment, keeps it in a field and sets it up; most
 * also record in type whether a tree-style filter was the last shown. hide reads type and the
 * fragment fields to pick which fragment to cancel. compare checks two parameter arrays for equal
 * elements in order.
 */
package ue.ykx.util;

import android.app.Activity;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenFragment2;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;

public class ScreenManager extends BaseFragmentManager {
    /**
     * Nothing here clears these fields once set, so hide cancels by which fields are non-null, not
     * by which fragment is on screen.
     */
    private TreeScreenFragment treeScreenFragment;
    private ScreenFragment screenFragment;
    private ScreenFragment2 screenFragment2;
    private NewTreeScreenFragment newTreeScreenFragment;
    private NewTreeScreenFragmentColon newTreeScreenFragmentColon;
    private String type;

    public ScreenManager(Activity activity) {
        super(activity);
    }

    /**
     * Null and empty arrays count as equal to each other; otherwise lengths must match and
     * elements must be equal index by index, so [a, b] against [b, a] gives false.
     */
    public boolean compare(FieldFilterParameter[] curParams, FieldFilterParameter[] nextParams) {
        boolean result = false;
        if ((curParams == null || curParams.length==0) && (nextParams == null || nextParams.length==0)) {
            return true;
        }
        if (curParams == null || curParams.length==0) {
            return false;
        }
        if (nextParams == null || nextParams.length==0) {
            return false;
        }
        if (curParams.length != nextParams.length) {
            return false;
        }
        for (int i = 0; i < curParams.length; i++) {
            if (!curParams[i].equals(nextParams[i])) {
                return false;
            }
        }
        result = true;
        return result;
    }

    @Override
    public void hide(boolean isCancel) {
        // The hide animation runs whether or not this hide is a cancel.
        super.hide(R.anim.left_sliding_hide_obj);
        if (isCancel) {
            // type is set by the tree-style show methods and cleared by the plain screen show
            // methods, so after a tree-style show, later cancels take this branch until a plain
            // screen filter is shown. Only the first non-null fragment in each chain is cancelled.
            if (StringUtils.isNotEmpty(type)){
                if (treeScreenFragment!=null){
                    treeScreenFragment.cancel();
                }else if (newTreeScreenFragment != null) {
                    newTreeScreenFragment.cancel();
                } else if (newTreeScreenFragmentColon != null) {
                    newTreeScreenFragmentColon.cancel();
                }
            }else {
                if (screenFragment!=null){
                    screenFragment.cancel();
                }else if (screenFragment2 != null) {
                    screenFragment2.cancel();
                } else if (newTreeScreenFragmentColon != null) {
                    newTreeScreenFragmentColon.cancel();
                }
            }
        }
    }

    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] params, int type, ScreenFragment.ScreenCallback callBack) {
        // Delegates with a null salesman id.
        show(clazz, params, null, type, callBack);
    }

    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] params, String mSalesmanId, int type, ScreenFragment.ScreenCallback callBack) {
        // Clearing type marks this as a plain filter, so a later cancel goes down the plain chain.
        this.type = null;
        // The fragment returned by getFragment is cast to the requested class and kept in the
        // field that hide checks.
        screenFragment = (ScreenFragment) getFragment(ScreenFragment.class);
        screenFragment.setFragmentAction(this);
        screenFragment.setAsyncClass(clazz);
        screenFragment.setParams(params);
        screenFragment.setMSalesmanId(mSalesmanId);
        screenFragment.setType(type);
        screenFragment.setCallback(callBack);
        show(screenFragment, R.anim.left_sliding_show_obj);
    }

    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] params, String type, TreeScreenFragment.ScreenCallbacks callBack) {
        // A non-empty type sends later cancels down the tree chain; a null or empty type leaves
        // them on the plain chain.
        this.type=type;
        treeScreenFragment = (TreeScreenFragment) getFragment(TreeScreenFragment.class);
        treeScreenFragment.setFragmentAction(this);
        treeScreenFragment.setAsyncClass(clazz);
        treeScreenFragment.setParams(params);
        treeScreenFragment.setCallback(callBack);
        show(treeScreenFragment, R.anim.left_sliding_show_obj);
    }

    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] params, ScreenFragment.ScreenCallback callBack) {
        // Same setup as the salesman variant, minus the salesman id and type, and it also clears
        // type.
        this.type = null;
        screenFragment = (ScreenFragment) getFragment(ScreenFragment.class);
        screenFragment.setFragmentAction(this);
        screenFragment.setAsyncClass(clazz);
        screenFragment.setParams(params);
        screenFragment.setCallback(callBack);
        show(screenFragment, R.anim.left_sliding_show_obj);
    }

    public void show(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] params, ScreenFragment2.ScreenCallback2 callBack) {
        // Clears type, but screenFragment2 is reached by a cancel only while screenFragment is
        // still null.
        this.type = null;
        screenFragment2 = (ScreenFragment2) getFragment(ScreenFragment2.class);
        screenFragment2.setFragmentAction(this);
        screenFragment2.setAsyncClass(clazz);
        screenFragment2.setParams(params);
        screenFragment2.setCallback(callBack);
        show(screenFragment2, R.anim.left_sliding_show_obj);
    }

    /**
     * Sets type like the tree show method, yet a cancel reaches newTreeScreenFragment only while
     * treeScreenFragment is still null.
     */
    public void showDemoFragment(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] params, String type, NewTreeScreenFragment.ScreenCallbacks callBack) {
        this.type=type;
        newTreeScreenFragment = (NewTreeScreenFragment) getFragment(NewTreeScreenFragment.class);
        newTreeScreenFragment.setFragmentAction(this);
        newTreeScreenFragment.setAsyncClass(clazz);
        newTreeScreenFragment.setParams(params);
        newTreeScreenFragment.setCallback(callBack);
        show(newTreeScreenFragment, R.anim.left_sliding_show_obj);
    }

    /**
     * Leaves type as it was, so which chain a cancel follows depends on the previous show; this
     * fragment is last in both chains and is cancelled only when the fields ahead of it are null.
     */
    public void showNewScreenFragment(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] params, NewTreeScreenFragmentColon.ScreenCallback callBack) {

        newTreeScreenFragmentColon = (NewTreeScreenFragmentColon) getFragment(NewTreeScreenFragmentColon.class);
        newTreeScreenFragmentColon.setFragmentAction(this);
        newTreeScreenFragmentColon.setAsyncClass(clazz);
        newTreeScreenFragmentColon.setParams(params);
        newTreeScreenFragmentColon.setCallback(callBack);
        show(newTreeScreenFragmentColon, R.anim.left_sliding_show_obj);
    }

    public void showNewTreeScreenFragment(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz, FieldFilterParameter[] params, String type, NewTreeScreenFragmentColon.ScreenCallback callBack) {
        // Same setup as showNewScreenFragment, except that type is set here, sending later cancels
        // down the tree chain when it is non-empty.
        this.type=type;
        newTreeScreenFragmentColon = (NewTreeScreenFragmentColon) getFragment(NewTreeScreenFragmentColon.class);
        newTreeScreenFragmentColon.setFragmentAction(this);
        newTreeScreenFragmentColon.setAsyncClass(clazz);
        newTreeScreenFragmentColon.setParams(params);
        newTreeScreenFragmentColon.setCallback(callBack);
        show(newTreeScreenFragmentColon, R.anim.left_sliding_show_obj);
    }

}
