/*
 * Shows a bottom-anchored dialog with a grid of goods categories and reports the tapped one to an
 * OverKindClassifyCallback, with the leading "all" entry reported as null. initData asks a
 * field-filter-parameter task for its field names and starts loadCategoryItems for each name equal
 * to goods_category_name. That async load fills the adapter after prepending the "all" entry.
 * initWindowSize must run before the dialog is created, and setCallback before any tap.
 */
package ue.ykx.order.dao.new_screen_fragment.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.new_screen_fragment.OverKindClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.OverClassListAdapter;

/**
 * 加载大类
 */

public class OverKindClassifyDialogFragment extends DialogFragment {

    private GridView classifyGridView;
    private TextView titleView;
    private View rootView;
    private BaseActivity activity;
    private OverClassListAdapter kindAdapter;
    /**
     * Set by setCallback and called without a null check on every tap.
     */
    private OverKindClassifyCallback kindCallback;
    private int windowWidth;
    private int windowHeight;

    /**
     * Both the display name and the code "all" must match for null to be reported.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FieldFilterParameter parameter = (FieldFilterParameter) kindAdapter.getItem(position);

            if (StringUtils.equals(parameter.getDisplayName(), "\u5168\u90e8") && StringUtils.equals(parameter.getCode(), "all")){
                kindCallback.kindCallback(null);
            }else {
                kindCallback.kindCallback(parameter);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be a BaseActivity; the three init steps must run
        // in this order so the adapter exists before initEvent binds it.
        activity = (BaseActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_over_classify_dialog, container, false);
        initView();
        initData();
        initEvent();
        return rootView;
    }

    /**
     * Every index whose name equals goods_category_name starts its own load; if the name appears
     * twice, the later result replaces the grid.
     */
    private void initData() {
        kindAdapter = new OverClassListAdapter(activity);

        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
        List<String> names;
        if (asyncTask != null){
            names = asyncTask.getFieldFilterParameterNames();
        }else {
            names = null;
        }
        for (int i=0; i<names.size(); i++){
            if (names.get(i).equals("goods_category_name")){
                loadCategoryItems(names.get(i), i);
            }
        }
    }

    private void initEvent() {
        classifyGridView.setAdapter(kindAdapter);
        classifyGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * This dialog has no search setup, so the layout's search views stay as the layout defines
     * them.
     */
    private void initView() {
        classifyGridView = (GridView) rootView.findViewById(R.id.lv_top_classify);

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        titleView.setText("\u5927\u7c7b");
    }

    /**
     * 加载商品大类 和 配置信息
     */
    private void loadCategoryItems(String fieldName, int position){
        // Only a SUCCESS result with a non-null list changes the grid; a null result or any other
        // status is ignored without a message.
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(fieldName);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null){
                    switch (result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            List<FieldFilterParameter> itemIs = result.getFieldFilterParameters();
                            if (itemIs != null){
                                FieldFilterParameter parameter = new FieldFilterParameter();
                                parameter.setDisplayName("\u5168\u90e8");
                                parameter.setCode("all");

                                // The returned list is changed in place; an empty list leaves the
                                // grid showing only the "all" entry.
                                itemIs.add(0,parameter);
                                kindAdapter.setDatas(itemIs);
                                kindAdapter.notifyDataSetChanged();
                            }

                            break;

                        default:break;
                    }
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载配置信息
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String fieldName){
        // If construction throws, the trace is printed and null is returned.
        LoadFieldFilterParameterListAsyncTask asyncTask = null;
        try {
            asyncTask = new LoadGoodsFieldFilterParameterListAsyncTask();
            asyncTask.setContext(getActivity());
            asyncTask.setName(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asyncTask;
    }

    /**
     * Only the height is read, as the dialog height in onCreateDialog.
     */
    public void initWindowSize(int windowWidth, int windowHeight){
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
    }

    /**
     * The dialog is full width, anchored to the bottom, and cancels on a touch outside it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_over_classify_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = windowHeight;
        window.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * Must be called before the user taps a grid item.
     */
    public void setCallback(OverKindClassifyCallback callback){
        this.kindCallback = callback;
    }
}
