/*
 * Shows a filter list as a fragment and hands the list, the loading and the building of results to
 * NewTreeScreenFragmentController. The fragment owns only the views and passes itself to the
 * controller as the INewTreeScreenFragment, which the controller calls back to set the adapter and
 * the item click listener. The values from setAsyncClass and setParams are read in onCreateView,
 * so they reach the controller only if they are set before the view is created. The finish button
 * passes the controller's final ScreenResult to the ScreenCallback, and the clear footer resets
 * the selection. cancel reports the params that were passed in, with a cancel status.
 */
package ue.ykx.screen.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.controller.NewTreeScreenFragmentController;
import ue.ykx.util.ScreenInfo;

/**
 * 筛选列表Fragment
 */
public class NewTreeScreenFragmentColon extends BaseActivity.BaseFragment implements View.OnClickListener, INewTreeScreenFragment {

    private int type;
    private BaseActivity activity;
    private FieldFilterParameter[] mParams;
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
    private NewTreeScreenFragmentController controller;
    private ListView listView;
    /**
     * Optional: finish and cancel skip the notification when it is null.
     */
    private ScreenCallback callback;
    private String salesmanId;

    public interface ScreenCallback {
        void callback(ScreenResult result);
    }

    /**
     * Must be set before finish or back is tapped, because onClick calls it without a null check.
     */
    private FragmentAction fragmentAction;

    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_screen, container, false);
        // The order matters: initEvent needs listView from initViews and the controller from
        // initData, since the controller sets the adapter through setListViewAdapter.
        initViews(view);
        initData();
        initEvent();
        return view;
    }

    private void initViews(View view) {
        setTitle(view, R.string.screen);
        showBackKey(view, this);
        setSize(view);
        setViewClickListener(R.id.tv_finish, view, this);
        initListView(view);
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_screen);
        // The footer is added in initViews, before initEvent sets the adapter; older ListView
        // versions accept footers only before setAdapter.
        View footView = View.inflate(getActivity(), R.layout.footer_screen_clear, null);
        listView.addFooterView(footView);
        View tvClear = footView.findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(this);
    }

    private void initData() {
        activity = (BaseActivity) getActivity();
        controller = new NewTreeScreenFragmentController(activity, this);
    }

    private void initEvent() {
        controller.createAndSetListViewAdapterAndItemClickListener();
        controller.setAsyncTaskClass(asyncTaskClass);
        controller.setOldParams(mParams);
        // The first load starts only after the adapter, the task class and the old params are in
        // place, so its results land in a ready list.
        controller.loadingClassOneDate();
    }

    @Override
    public void setListViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setListViewAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                // The result is built only when finish is tapped, so later clicks in the list do
                // not reach the callback.
                ScreenResult screen = controller.getFinalScreenResult();
                if (callback != null) {
                    callback.callback(screen);
                }
                fragmentAction.hide(false);
                break;
            case R.id.iv_back:
                fragmentAction.hide(true);
                break;
            case R.id.tv_clear:
                // Only the controller's selection is reset; the fragment stays open.
                controller.cleanScreenResult();
                break;
        }
    }

    public void setCallback(ScreenCallback callback) {
        this.callback = callback;
    }

    public void setParams(FieldFilterParameter[] params) {
        this.mParams = params;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass) {
        this.asyncTaskClass = asyncTaskClass;
    }

    public void setMSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public void cancel() {
        if (callback != null) {
            // The result is built from the params given through setParams, so the caller gets back
            // the filter it started with.
            ScreenResult result = new ScreenResult(mParams);
            result.setStatus(ScreenResult.RESULT_CANCEL);
            callback.callback(result);
        }
    }


    /**
     * 设置size
     */
    public void setSize(View v) {
        // The view's layout params must be MarginLayoutParams, otherwise the cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // A top margin equal to the status bar height keeps the panel below the status bar.
        lp.setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);
        // Right alignment is applied in whatever form the parent layout understands; any other
        // params type keeps only the margin.
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams dl = (RelativeLayout.LayoutParams) lp;
            dl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams dl = (LinearLayout.LayoutParams) lp;
            dl.gravity = Gravity.RIGHT;
        } else if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams dl = (FrameLayout.LayoutParams) lp;
            dl.gravity = Gravity.RIGHT;
        }
        // Setting the params again makes the view request a new layout with the changed margins.
        v.setLayoutParams(lp);
    }

}
