/*
 * Shows a bottom-anchored dialog with a searchable grid of goods brands and reports the tapped
 * brand to an OverBrandClassifyCallback. The host must call initWindowSize, initParameters and
 * setCallback before the dialog is created and shown, because onCreateDialog reads the height,
 * loadGoodsBrands reads the parameters, and taps call the callback. onCreateView builds the views,
 * then initData reads the stored recent brands and starts the first load, and initEvent binds the
 * adapter to the grid. Each keyword change reruns loadGoodsBrands, whose async result rebuilds the
 * grid with a leading entry (code "all") that is reported as null.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.new_screen_fragment.OverBrandClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.OverClassBrandListAdapter;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 品牌
 */

public class OverBrandClassifyFragment extends DialogFragment implements View.OnClickListener{
    private ImageView cancelIcon;
    private EditText searchEditText;
    private TextView titleView;
    private GridView classifyGridView;
    private View rootView;
    private BaseActivity activity;
    private OverClassBrandListAdapter brandAdapter;
    /**
     * Set by initParameters; only the first field filter of the first element is read, and only
     * when a load runs with no keyword.
     */
    private FieldFilterParameter[] filterParameters;
    private int windowWidth;
    /**
     * Used as the dialog height in onCreateDialog, so it stays 0 unless initWindowSize runs before
     * the dialog is created.
     */
    private int windowHeight;
    private OverBrandClassifyCallback brandCallback;
    /**
     * Current search text, or null when the box is empty; it is passed to every brand load.
     */
    private String mKeyword;
    /**
     * Names from the stored last-brand string; when non-empty, the grid shows only loaded brands
     * matching these names, in this list's order.
     */
    private List<String> lastBrands;

    /**
     * The entry whose display name equals the literal given to the leading entry is reported as
     * null, and every other entry as its own parameter; brandCallback must already be set, since
     * it is called without a null check.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FieldFilterParameter parameter = (FieldFilterParameter) brandAdapter.getItem(position);

            if (StringUtils.equals(parameter.getDisplayName(), "\u5168\u90e8")){
                brandCallback.brandCallback(null);
            }else {
                brandCallback.brandCallback(parameter);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be a BaseActivity.
        activity = (BaseActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_over_classify_dialog, container, false);
        // The order matters: initView finds the views, initData creates brandAdapter, and only
        // then can initEvent attach that adapter to the grid.
        initView();
        initData();
        initEvent();
        return rootView;
    }

    private void initData() {
        brandAdapter = new OverClassBrandListAdapter(activity);

        // The name list returned here is discarded; getAsyncTask may return null, so the call is
        // guarded.
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
        if (asyncTask != null){
            asyncTask.getFieldFilterParameterNames();
        }
        // A stored value such as "A,B" gives lastBrands [A, B]; a null or empty value leaves
        // lastBrands null, so every loaded brand is shown.
        String lastBrand = PrincipalUtils.getLastBrand(activity);
        lastBrands = null;
        if (StringUtils.isNotEmpty(lastBrand)){
            lastBrands = new ArrayList<>();

            String[] lastBrandArr = lastBrand.split(",");
            if (lastBrandArr != null && lastBrandArr.length > 0){
                for (String name : lastBrandArr){
                    lastBrands.add(name);
                }
            }
        }

        // The first load runs while mKeyword is still null, so it takes the no-keyword path that
        // copies the first passed-in filter.
        loadGoodsBrands();
    }

    private void initEditText(){
        searchEditText = (EditText) rootView.findViewById(R.id.et_find);
        // The layout is shared with other dialogs, so its search-result icon, classify button and
        // order-type view are hidden here.
        rootView.findViewById(R.id.iv_search_result).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_classify).setVisibility(View.GONE);
        rootView.findViewById(R.id.ob_select_order_type).setVisibility(View.GONE);

        cancelIcon = (ImageView) rootView.findViewById(R.id.iv_cancel);
        cancelIcon.setOnClickListener(this);

        searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String s) {
                // A non-empty keyword shows the clear icon; an empty one resets mKeyword to null
                // and hides it, and both paths reload the brands.
                if (StringUtils.isNotEmpty(s) && s.length() > 0){
                    mKeyword = s;
                    cancelIcon.setVisibility(View.VISIBLE);
                    loadGoodsBrands();
                }else {
                    mKeyword = null;
                    cancelIcon.setVisibility(View.GONE);
                    loadGoodsBrands();
                }
            }
        });

        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
    }

    private void initEvent() {
        classifyGridView.setAdapter(brandAdapter);
        classifyGridView.setOnItemClickListener(itemClickListener);
    }

    private void initView() {
        classifyGridView = (GridView) rootView.findViewById(R.id.lv_top_classify);

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        titleView.setText("\u54c1\u724c");

        initEditText();
    }

    /**
     * 加载配置信息
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String fieldName){
        // Builds a goods field-filter-parameter task bound to the current activity and the given
        // field name; if construction throws, the trace is printed and null is returned, so
        // callers must check for null.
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
     * 加载商品品牌
     */
    private void loadGoodsBrands() {
        // With a keyword, this parameter stays empty and the keyword alone is sent to the task.
        FieldFilterParameter filterParameter = new FieldFilterParameter();
        FieldFilter filter = new FieldFilter();
        // True when there is no keyword and parameters were supplied; filterParameters[0] must
        // then hold at least one field filter, or indexing fails.
        if ((!StringUtils.isNotEmpty(mKeyword) || mKeyword == "")  && filterParameters != null){
            FieldFilter oldFilter = filterParameters[0].getFieldFilters()[0];
            FieldFilterParameter oldParameter = filterParameters[0];
            String field = oldFilter.getField();
            boolean issame = oldFilter.getIsSubquery();
            // The old operator is read but not used; the copy always uses like.
            oldFilter.getOperator();
            String alias = oldFilter.getTableAlias();
            Object value = oldFilter.getValue();

            filter.setField(field);
            filter.setIsSubquery(issame);
            filter.setOperator(FieldFilter.Operator.like);
            filter.setTableAlias(alias);
            filter.setValue(value);
            filterParameter.setFieldFilters(new FieldFilter[]{filter});
            filterParameter.setChildNames(oldParameter.getChildNames());
            filterParameter.setCode(oldParameter.getCode());
            filterParameter.setDisplayName(oldParameter.getDisplayName());
            filterParameter.setId(oldParameter.getId());
            filterParameter.setName(oldParameter.getName());
            filterParameter.setSpreaded(oldParameter.getSpreaded());
        }
        // The task gets the keyword, a true flag and a one-element parameter array.
        LoadGoodsBrandListAsyncTask asyncTask = new LoadGoodsBrandListAsyncTask(activity,mKeyword,true,
                new FieldFilterParameter[]{filterParameter});
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                // A null result shows the same message as an ERROR status.
                if (result != null){
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<String> brands = result.getGoodsBrands();
                            // Each brand string becomes a parameter matching brand_name equal to
                            // that string on table alias g, so brand "X" gives field brand_name,
                            // operator eq, value X.
                            if (brands != null && brands.size() > 0) {
                                FieldFilterParameter parameter;
                                List<FieldFilterParameter> parameters = new ArrayList<>();
                                for (String brand : brands) {
                                    parameter = new FieldFilterParameter();
                                    parameter.setDisplayName(brand);
                                    parameter.setName("brand_name");
                                    FieldFilter filter = new FieldFilter();
                                    filter.setField("brand_name");
                                    filter.setIsSubquery(false);
                                    filter.setOperator(FieldFilter.Operator.eq);
                                    filter.setTableAlias("g");
                                    filter.setValue(brand);
                                    parameter.setFieldFilters(new FieldFilter[]{filter});
                                    parameters.add(parameter);
                                }

                                FieldFilterParameter filterParameter = new FieldFilterParameter();
                                filterParameter.setDisplayName("\u5168\u90e8");
                                filterParameter.setCode("all");

                                // With recent brands, only their matches are kept, in lastBrands
                                // order: lastBrands [B, A] with loaded [A, B, C] gives [leading
                                // entry, B, A]. Recent names that were not loaded are dropped, and
                                // a repeated name adds duplicate entries.
                                List<FieldFilterParameter> lastBrandParameters;
                                if (lastBrands != null && lastBrands.size() > 0){
                                    lastBrandParameters = new ArrayList<>();

                                    for (String brandN : lastBrands){
                                        for (FieldFilterParameter parameter1 : parameters){
                                            if (StringUtils.equals(brandN,parameter1.getDisplayName())){
                                                lastBrandParameters.add(parameter1);
                                            }
                                        }
                                    }

                                    // In both branches the leading entry is inserted at index 0,
                                    // so it always shows first.
                                    lastBrandParameters.add(0,filterParameter);
                                    brandAdapter.setDatas(lastBrandParameters);
                                }else {
                                    parameters.add(0, filterParameter);
                                    brandAdapter.setDatas(parameters);
                                }
                            } else {
                                // An empty or null brand list clears the grid completely, with no
                                // leading entry.
                                brandAdapter.setDatas(null);
                            }
                            break;

                        // ERROR and other statuses show different failure messages.
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLocation("\u52a0\u8f7d\u5931\u8d25,\u8bf7\u91cd\u65b0\u540c\u6b65\u540e\u91cd\u8bd5");
                            break;

                        default:
                            ToastUtils.showLocation("\u52a0\u8f7d\u5931\u8d25,\u8bf7\u9000\u51fa\u540e\u91cd\u8bd5");
                            break;
                    }
                }else {
                    ToastUtils.showLocation("\u52a0\u8f7d\u5931\u8d25,\u8bf7\u91cd\u65b0\u540c\u6b65\u540e\u91cd\u8bd5");
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * The dialog is full width and anchored to the bottom, uses windowHeight as its height, and
     * closes on a touch outside it.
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
     * Stores the array reference; call this before the view is created so the first load can use
     * it.
     */
    public void initParameters(FieldFilterParameter[] filterParameters){
        this.filterParameters = filterParameters;
    }

    /**
     * Only the height is read later, in onCreateDialog.
     */
    public void initWindowSize(int windowWidth, int windowHeight){
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
    }

    /**
     * The clear icon hides itself, clears the keyword and empties the search box.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_cancel:
                cancelIcon.setVisibility(View.GONE);
                mKeyword = null;
                searchEditText.setText("");
                break;

            default:break;
        }
    }

    /**
     * Must be set before the user taps a grid item.
     */
    public void setCallback(OverBrandClassifyCallback callback){
        this.brandCallback = callback;
    }
}
