/*
 * Lets the user pick a goods brand or a manufacturer from one shared list, shown in two tabs.
 * onCreate reads the launch extra, builds the views and adapter, and loads brands. Tab clicks and
 * keyword edits reload the list through one of two async tasks. Each task's callback swaps its
 * result into the same adapter. Tapping a row either returns the name to the caller or opens the
 * brand analysis screen, depending on whether the "brand_dialysis" extra was present.
 */
package ue.ykx.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadGoodsBrandFactoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandFactoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.report.BrandDialysisActivity;

public class SelectBrandsActivity extends BaseActivity implements View.OnClickListener {

    private List<String> goodsBrands;
    private List<String> factories;
    private LinearLayout finishLayout;
    private PullToRefreshSwipeMenuListView listView;
    private TableRow brandReportRow;
    private TextView brandReportText;
    private TableRow manufacturersRow;
    private TextView manufacturersText;
    /**
     * Set to "brands" or "manufacturers" by the tab clicks in onClick; it starts as "brands" to
     * match the tab highlighted in initView.
     */
    private String mType = "brands";
    /**
     * Stays null until the user types; loadGoodsBrands passes its current value to the brand task
     * each time.
     */
    private String mKeyword;//检索关键字
    private CommonAdapter<String> adapter;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;//编辑状态管理者
    /**
     * Non-null whenever the launching Intent carried the "brand_dialysis" extra, whatever its
     * value; the row click handler checks only for null.
     */
    private String brandDialysis = null;//来自品牌透析

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_brands);
        // initView must run before loadGoodsBrands, because the load callback writes into adapter,
        // listView and loadErrorViewManager, which initView creates.
        initData();
        initView();
        loadGoodsBrands();
    }

    private void initData() {
        brandDialysis = getIntent().getStringExtra("brand_dialysis");
    }

    private void initView() {
        finishLayout = (LinearLayout) findViewById(R.id.ll_finish_new);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_select_brand);
        brandReportRow = (TableRow) findViewById(R.id.tr_brand_report);
        brandReportText = (TextView) findViewById(R.id.tv_brand_report);
        manufacturersText = (TextView) findViewById(R.id.tv_manufacturers);
        manufacturersRow = (TableRow) findViewById(R.id.tr_manufacturers);
        findViewById(R.id.ob_order).setVisibility(View.GONE);
        findViewById(R.id.ob_screen).setVisibility(View.GONE);
        // Highlights the brand tab directly instead of through selectTab, so the first screen
        // matches the initial mType of "brands".
        brandReportText.setTextColor(getColorValue(R.color.main_color));
        brandReportRow.setBackgroundResource(R.drawable.underline_green_bottom);
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        showBackKey();
        initWindow();
        initListView();
        initEditText();
        initAdapter();
        setTitle("选择品牌/厂家");
        initClick();
    }

    private void initClick() {
        setViewClickListener(R.id.tr_brand_report, this);
        setViewClickListener(R.id.tr_manufacturers, this);
    }

    private void initWindow() {
        // Width is the screen width minus ScreenInfo.dpCpx(40); for example, if that returns 120
        // on a 1080-pixel-wide screen, the layout is 960 pixels wide and as tall as its content.
        finishLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenInfo.getScreenWidth(this) - ScreenInfo.dpCpx(40), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 初始化输入框
     */
    private void initEditText() {
        EditText etFind = (EditText) findViewById(R.id.et_find);
        etFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String text) {
                // Each keyword change reloads the brand list with the new keyword, whichever tab
                // is selected at the time.
                mKeyword = text;
                loadGoodsBrands();
            }
        });
        YkxFocusChangeListener focusChangeListener = new YkxFocusChangeListener();
        etFind.setOnFocusChangeListener(focusChangeListener);
        editStatusManager = new EditStatusManager(this, etFind, listView);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<String>(this, R.layout.item_select_brand) {
            @Override
            public void convert(int position, ViewHolder holder, String item) {
                holder.setText(R.id.txt_brand_name, item);
                holder.setPadding(4, getCount());
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_brand_report://品牌报表
                mType = "brands";
                // The toolbar is shown on the brand tab and hidden on the manufacturer tab below,
                // so it is visible only while brands are listed.
                findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
                selectTab(brandReportText, brandReportRow);
                loadGoodsBrands();
                break;
            case R.id.tr_manufacturers://厂家报表
                mType = "manufacturers";
                findViewById(R.id.layout_toolbar).setVisibility(View.GONE);
                selectTab(manufacturersText, manufacturersRow);
                loadFactories();
                break;
            default:
                break;
        }
    }


    private void selectTab(TextView tv, TableRow tr) {
        // Resets both tabs to their unselected colours and backgrounds first, then marks the given
        // pair; without the reset, the previous tab would keep its highlight.
        brandReportText.setTextColor(getColorValue(R.color.common_text_black));
        manufacturersText.setTextColor(getColorValue(R.color.gray_text));
        brandReportRow.setBackgroundResource(R.color.normality_color);
        manufacturersRow.setBackgroundResource(R.color.normality_color);
        tv.setTextColor(getColorValue(R.color.main_color));
        tr.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    private void loadGoodsBrands() {
        // Sends the current keyword with the request; the result later replaces the adapter's rows
        // with brand names.
        LoadGoodsBrandListAsyncTask asyncTask = new LoadGoodsBrandListAsyncTask(SelectBrandsActivity.this, mKeyword, true, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        goodsBrands = result.getGoodsBrands();
                        adapter.notifyDataSetChanged(goodsBrands);
                        // The error view is hidden only for a non-empty list; an empty success
                        // leaves it in whatever state it was already in.
                        if (CollectionUtils.isNotEmpty(goodsBrands)) {
                            loadErrorViewManager.hide();
                        }
                        break;
                    default:
                        // Any status other than SUCCESS is passed to AsyncTaskUtils.handleMessage
                        // together with the code 6.
                        AsyncTaskUtils.handleMessage(SelectBrandsActivity.this, result, 6);
                        break;
                }
                // Runs after both success and failure, so the pull-to-refresh indicator and the
                // loading dialog are closed either way.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    private void loadFactories() {
        // Takes no keyword, so the manufacturer list ignores anything typed into the search box.
        LoadGoodsBrandFactoryListAsyncTask asyncTask = new LoadGoodsBrandFactoryListAsyncTask(SelectBrandsActivity.this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandFactoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandFactoryListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        factories = result.getFactory();
                        // Factory names go into the same adapter that brands use, so the row click
                        // handler treats a factory name like a brand name.
                        adapter.notifyDataSetChanged(factories);
                        if (CollectionUtils.isNotEmpty(factories)) {
                            loadErrorViewManager.hide();
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(SelectBrandsActivity.this, result, 6);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String brandName = adapter.getItem(position);
            // Launched for a result: the chosen name goes back under the "brandName" key and this
            // screen closes.
            if (brandDialysis != null) {
                Intent intent = new Intent();
                intent.putExtra("brandName", brandName);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Bundle bundle = new Bundle();
                // Otherwise opens BrandDialysisActivity with the name in a Bundle and closes this
                // screen, so Back does not return here.
                bundle.putSerializable("brandName", brandName);
                startActivity(BrandDialysisActivity.class, bundle);
                finish();
            }
        }
    };
}
