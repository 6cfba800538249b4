/*
 * Runs a four-tab category analysis report screen. A filter bar of start date, end date, goods
 * category and goods brand drives the tab fragments through EventBus. onCreate inflates the
 * layout, wires views and clicks, starts the brand list load, creates or restores the four
 * fragments under fixed tags, shows the first tab and then loads settings. Each filter change is
 * stored in shared fields and posted as a MyEvent, so the fragments react without direct
 * references. The category and brand pickers report back through onActivityResult under request
 * codes 1 and 30, and the same fields feed the bar chart screen.
 */
package ue.ykx.report;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MyEvent;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.CoverageAnalysisFragment;
import ue.ykx.view.DrugAnalysisFragment;
import ue.ykx.view.GrowthAnalysisFragment;
import ue.ykx.view.ProfitabilityAnalysisFragment;

/**
 * @classDescription: 分类分析报表界面
 */

public class CategoryAnalysisReportActivity extends BaseActivity implements View.OnClickListener {

    private TextView startMonthView;
    private TextView endMonthView;
    private TextView classifyView;
    private TextView brandView;
    private TextView tabCoverage;
    private TextView tabGrowth;
    private TextView tabProfitability;
    private TextView tabDrug;
    private TableRow monthRow;
    private TableRow dimensionRow;
    private FragmentManager fragmentManager;
    private CoverageAnalysisFragment coverageFragment;
    private GrowthAnalysisFragment growthFragment;
    private ProfitabilityAnalysisFragment profitabilityFragment;
    private DrugAnalysisFragment drugFragment;
    /**
     * Created in initView but not read anywhere else in this class.
     */
    private ScreenManager screenManager;
    /**
     * Wraps the R.id.content container that holds the fragments; setButtonBackground hides its
     * error view on every tab switch.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Stays null until a date picker returns; each picker callback then fills the other bound by
     * parsing the text of the opposite date view.
     */
    private Date startDate;
    private Date endDate;
    private ImageView barChartView;
    /**
     * After a successful load this list always starts with the "all brands" label, followed by the
     * fetched brand names.
     */
    private List<String> goodsBrandNames;
    private String goodsCategoryLevels;
    private String brandName;
    private SelectorObject selectorObject;
    /**
     * Stays null until the brand load succeeds, so opening the brand selector before then passes a
     * null list.
     */
    private ArrayList<SelectorObject> brandSelectorObjects;
    /**
     * Holds Date.toString text, not the yyyy-MM-dd text shown in the views; it is null until a
     * date has been picked.
     */
    private String startMonth;
    private String endMonth;
    private String classifyName;
    /**
     * Set from the category picker result and forwarded to the bar chart screen under the extra
     * key "goodsCategoryName".
     */
    private String goodsCategoryCode;
    private String goodsCategoryId;
    private Map<Setting.Code, Setting> settings;

    /**
     * The title is a string resource id, not text; the chosen entry comes back in onActivityResult
     * under the same requestCode with a "name" extra.
     */
    private void openSelector(int title, String currentName, ArrayList<SelectorObject> selectorObjects, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", currentName);
        intent.putExtra("selector", selectorObjects);
        startActivityForResult(intent, requestCode);
    }

    //隐藏所有的fragment
    private void hideAllFragments(FragmentTransaction transaction) {
        if (coverageFragment != null) {
            transaction.hide(coverageFragment);
        }
        if (growthFragment != null) {
            transaction.hide(growthFragment);
        }
        if (profitabilityFragment != null) {
            transaction.hide(profitabilityFragment);
        }
        if (drugFragment != null) {
            transaction.hide(drugFragment);
        }
    }

    /**
     * A new formatter is built on each call, giving a dash-separated four-digit year, two-digit
     * month and two-digit day.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void saveSettings(Map<Setting.Code, Setting> settings) {
        // A null map is ignored. Only the goodsCategoryLevels entry is used, and every other
        // setting code falls through to default.
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case goodsCategoryLevels:
                        goodsCategoryLevels = entry.getValue().getValue();
                        //将商品分类等级缓存到本地
                        SharedPreferencesUtils.putString(this, "user", "goods_categoryLeves", goodsCategoryLevels);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //4个选项卡的切换
    private void showTabFragment(int tab) {
        // Each call uses its own transaction: it hides all existing fragments, then adds the
        // chosen fragment on first use or shows it again later.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideAllFragments(transaction);
        switch (tab) {
            // Tabs 0 to 2 show both filter rows. Tab 3 hides the month row but keeps the dimension
            // row, and any other index only hides everything.
            case 0:
                if (coverageFragment == null) {
                    coverageFragment = new CoverageAnalysisFragment();
                    // Added without a tag, unlike the tagged adds in onCreate; onCreate normally
                    // fills all four fields, so this branch runs only when a field is still null.
                    transaction.add(R.id.content, coverageFragment);
                } else {
                    transaction.show(coverageFragment);
                }
                monthRow.setVisibility(View.VISIBLE);
                dimensionRow.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (growthFragment == null) {
                    growthFragment = new GrowthAnalysisFragment();
                    transaction.add(R.id.content, growthFragment);
                } else {
                    transaction.show(growthFragment);
                }
                monthRow.setVisibility(View.VISIBLE);
                dimensionRow.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (profitabilityFragment == null) {
                    profitabilityFragment = new ProfitabilityAnalysisFragment();
                    transaction.add(R.id.content, profitabilityFragment);
                } else {
                    transaction.show(profitabilityFragment);
                }
                monthRow.setVisibility(View.VISIBLE);
                dimensionRow.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (drugFragment == null) {
                    drugFragment = new DrugAnalysisFragment();
                    transaction.add(R.id.content, drugFragment);
                } else {
                    transaction.show(drugFragment);
                }
                monthRow.setVisibility(View.GONE);
                dimensionRow.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Committed on its own, separate from any transaction the caller has open.
        transaction.commit();
    }

    /*
    设置点击监听
     */
    private void initClick() {
        // Registers this activity as the listener for nine views: the two date fields, the brand
        // and category fields, the four tabs and the bar chart icon. onClick routes them by view
        // id.
        setViewClickListener(R.id.txt_start_month, this);
        setViewClickListener(R.id.txt_end_month, this);
        setViewClickListener(R.id.txt_brand_report, this);
        setViewClickListener(R.id.txt_classify, this);
        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.iv_bar_chart, this);
    }

    /**
     * findViews must run before initClick and loadGoodsBrand, because the brand callback writes
     * into brandView. This runs before onCreate assigns fragmentManager.
     */
    private void initView() {
        showBackKey();
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.content));
        findViews();
        initClick();
        // Starts an asynchronous fetch; the brand selector list is filled only when its callback
        // succeeds.
        loadGoodsBrand();
    }

    private void findViews() {
        //findViewById
        tabCoverage = (TextView) this.findViewById(R.id.tv_tag1);
        tabGrowth = (TextView) this.findViewById(R.id.tv_tag2);
        tabProfitability = (TextView) this.findViewById(R.id.tv_tag3);
        tabDrug = (TextView) this.findViewById(R.id.tv_tag4);
        //设置四个选项卡名称
        tabCoverage.setText(R.string.coverage_analysis);
        tabGrowth.setText(R.string.growth_analysis);
        tabProfitability.setText(R.string.profitability_analysis);
        tabDrug.setText(R.string.drug_analysis);

        startMonthView = (TextView) this.findViewById(R.id.txt_start_month);
        endMonthView = (TextView) this.findViewById(R.id.txt_end_month);
        //设置开始日期和结束日期
        startMonthView.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd)));
        endMonthView.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd)));
        brandView = (TextView) this.findViewById(R.id.txt_brand_report);
        classifyView = (TextView) this.findViewById(R.id.txt_classify);
        // Shows the "all" label while no category has been chosen.
        classifyView.setText("全部");
        barChartView = (ImageView) this.findViewById(R.id.iv_bar_chart);
        monthRow = (TableRow) this.findViewById(R.id.tr_time_month);
        dimensionRow = (TableRow) this.findViewById(R.id.tr_dimension);
    }

    /**
     * 获取商品分类设置
     */
    private void loadSettings() {
        // The callback replaces the settings map and caches the category level. It calls
        // dismissLoading on success, on failure and on a null result alike.
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(CategoryAnalysisReportActivity.this);
        AsyncTaskCallback callback = new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            settings = result.getSettings();
                            saveSettings(settings);
                            break;
                        default:
                            // Non-success statuses are passed to the shared handler with the fixed
                            // argument 6.
                            AsyncTaskUtils.handleMessage(CategoryAnalysisReportActivity.this, result, 6);
                            break;
                    }
                } else {
                    // Reached only when result is null, so the toast text comes from the
                    // loading_user_fail fallback resource.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CategoryAnalysisReportActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        };
        loadSettingListAsyncTask.setAsyncTaskCallback(callback);
        loadSettingListAsyncTask.execute();
    }

    private void settingSelectorData() {
        // The list is non-empty after any successful load because the "all" label is always added
        // first. The brand view is reset to that label and each name becomes one SelectorObject in
        // the same order.
        if (CollectionUtils.isNotEmpty(goodsBrandNames)) {
            brandSelectorObjects = new ArrayList<>();
            brandView.setText(R.string.all_goodsbrandname);
            for (int i = 0; i < goodsBrandNames.size(); i++) {
                // Reuses the selectorObject field as scratch, so after the loop it holds the last
                // brand entry.
                selectorObject = new SelectorObject();
                selectorObject.setName(goodsBrandNames.get(i));
                brandSelectorObjects.add(selectorObject);
            }
        }
    }

    //获取商品品牌
    public void loadGoodsBrand() {
        LoadGoodsBrandListAsyncTask loadGoodsBrandListAsyncTask = new LoadGoodsBrandListAsyncTask(this);
        loadGoodsBrandListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                // The result is read without a null check, unlike loadSettings.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // Builds a fresh list on each success, so a repeated load replaces the
                        // previous brands rather than appending to them. For example, fetched
                        // brands A and B give "all", A, B.
                        goodsBrandNames = new ArrayList<>();
                        goodsBrandNames.add(getString(R.string.all_goodsbrandname));
                        goodsBrandNames.addAll(result.getGoodsBrands());
                        settingSelectorData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(CategoryAnalysisReportActivity.this, result, 6);
                        break;
                }
            }
        });
        loadGoodsBrandListAsyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The brand branch requires RESULT_OK, request code 30 and a non-null name; its event
        // carries only the brand name.
        if (resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == 30 && name != null) {
                brandView.setText(name);
                brandName = name;
                MyEvent event = new MyEvent();
                event.setBrandName(brandName);
                // Fragments subscribed to MyEvent receive the new brand filter; the other MyEvent
                // fields stay unset on this event.
                EventBus.getDefault().post(event);
            }
        }
        // The category branch does not check resultCode; it runs whenever data exists, the request
        // code is 1 and the name is non-empty. Its event carries the code and id but not the name.
        if (data != null && requestCode == 1 && StringUtils.isNotEmpty(data.getStringExtra("name"))) {
            String name = data.getStringExtra("name");
            goodsCategoryCode = data.getStringExtra("code");
            goodsCategoryId = data.getStringExtra("id");
            if (name != null) {
                classifyView.setText(name);
            }
            MyEvent event = new MyEvent();
            event.setCode(goodsCategoryCode);
            event.setId(goodsCategoryId);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 选项卡切换
             */
            case R.id.tv_tag1:
                // setButtonBackground first clears all four tabs. The outer tabs then get the
                // rounded left or right drawables, while the middle tabs get the plain main color.
                setButtonBackground(R.id.tv_tag1);
                findViewById(R.id.tv_tag1).setBackgroundResource(R.drawable.btn_selector_left);
                showTabFragment(0);
                barChartView.setVisibility(View.GONE);
                break;
            case R.id.tv_tag2:
                setButtonBackground(R.id.tv_tag2);
                findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
                showTabFragment(1);
                // Of the four tabs, only the growth tab shows the bar chart icon.
                barChartView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_tag3:
                setButtonBackground(R.id.tv_tag3);
                findViewById(R.id.tv_tag3).setBackgroundResource(R.color.main_color);
                showTabFragment(2);
                barChartView.setVisibility(View.GONE);
                break;
            case R.id.tv_tag4:
                setButtonBackground(R.id.tv_tag4);
                findViewById(R.id.tv_tag4).setBackgroundResource(R.drawable.btn_selector_right);
                showTabFragment(3);
                barChartView.setVisibility(View.GONE);
                break;
            /**
             * 选择开始日期
             */
            case R.id.txt_start_month:
                // The picker shows year, month and day only, and it opens at the current date
                // rather than the date already in the view.
                TimePickerView startPvTime = new TimePickerView.Builder(CategoryAnalysisReportActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        startMonthView.setText(formatDate(date));
                        startDate = date;
                        if (endDate == null) {
                            // Fills the missing end bound from the text already shown, so the
                            // posted event always carries both bounds.
                            endDate = DateUtils.getTheDay(endMonthView.getText().toString());
                        }
                        // String.valueOf gives Date.toString text, and subscribers and the bar
                        // chart screen receive that format.
                        startMonth = String.valueOf(startDate);
                        endMonth = String.valueOf(endDate);
                        MyEvent myEvents = new MyEvent();
                        myEvents.setStartTime(startMonth);
                        myEvents.setEndTime(endMonth);
                        EventBus.getDefault().post(myEvents);
                    }
                })
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .build();
                startPvTime.setDate(Calendar.getInstance());
                startPvTime.show();
                break;
            /**
             * 选择结束日期
             */
            case R.id.txt_end_month:
                // Mirrors the start picker: it sets the end bound, fills a missing start bound
                // from the start view's text and posts both bounds.
                TimePickerView endPvTime = new TimePickerView.Builder(CategoryAnalysisReportActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        endMonthView.setText(formatDate(date));
                        endDate = date;
                        if (startDate == null) {
                            startDate = DateUtils.getTheDay(startMonthView.getText().toString());
                        }
                        startMonth = String.valueOf(startDate);
                        endMonth = String.valueOf(endDate);
                        MyEvent myEvents = new MyEvent();
                        myEvents.setStartTime(startMonth);
                        myEvents.setEndTime(endMonth);
                        EventBus.getDefault().post(myEvents);
                    }
                })
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .build();
                endPvTime.setDate(Calendar.getInstance());
                endPvTime.show();
                break;
            /**
             * 选择商品分类
             */
            case R.id.txt_classify:
                Intent intent = new Intent(this, CategoryAnalysisClassificationReportActivity.class);
                // Passes classifyName, which no code in this class assigns.
                intent.putExtra("name", classifyName);
                startActivityForResult(intent, 1);
                break;
            case R.id.txt_brand_report:
                // The brand selector opens only for logins that hold the mgmtApp authorization;
                // otherwise the tap does nothing.
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    openSelector(R.string.title_select_goods_brand, brandView.getText().toString(), brandSelectorObjects, 30);
                }
                break;
            /**
             * 跳转条形图
             */
            case R.id.iv_bar_chart:
                // Forwards the current filter fields; any filter not yet chosen is sent as null,
                // for example startMonth before any date is picked.
                Intent barChartIntent = new Intent(this, ScrollBarActivity.class);
                barChartIntent.putExtra("mStartMonth", startMonth);
                barChartIntent.putExtra("mEndMonth", endMonth);
                barChartIntent.putExtra("brandName", brandName);
                barChartIntent.putExtra("goodsCategoryName", goodsCategoryCode);
                barChartIntent.putExtra("goodsId", goodsCategoryId);
                startActivity(barChartIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView depends on the inflated layout, so it must run after setContentView.
        setContentView(R.layout.activity_category_analysis_report);
        initView();
        //获得fragment管理容器
        fragmentManager = getFragmentManager();
        //事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //设置默认fragment
        if (savedInstanceState != null) {
            // After a restore, the framework has already re-added the tagged fragments; looking
            // them up by tag keeps them from being added a second time.
            coverageFragment = (CoverageAnalysisFragment) fragmentManager.findFragmentByTag("coverage");
            growthFragment = (GrowthAnalysisFragment) fragmentManager.findFragmentByTag("growth");
            profitabilityFragment = (ProfitabilityAnalysisFragment) fragmentManager.findFragmentByTag("profitability");
            drugFragment = (DrugAnalysisFragment) fragmentManager.findFragmentByTag("drug");
        }
        // Any fragment not restored is created and added under its tag, so all four exist from the
        // start and later tab switches only hide or show them.
        if (coverageFragment == null) {
            coverageFragment = new CoverageAnalysisFragment();
            transaction.add(R.id.content, coverageFragment, "coverage");
        }
        if (growthFragment == null) {
            growthFragment = new GrowthAnalysisFragment();
            transaction.add(R.id.content, growthFragment, "growth");
        }
        if (profitabilityFragment == null) {
            profitabilityFragment = new ProfitabilityAnalysisFragment();
            transaction.add(R.id.content, profitabilityFragment, "profitability");
        }
        if (drugFragment == null) {
            drugFragment = new DrugAnalysisFragment();
            transaction.add(R.id.content, drugFragment, "drug");
        }
        //隐藏所有fragment
        hideAllFragments(transaction);
        transaction.show(coverageFragment);
        // showTabFragment opens and commits its own transaction before this one is committed;
        // coverageFragment is already set, so it only hides all four and shows the coverage tab,
        // and it sets the row visibility.
        showTabFragment(0);
        transaction.commit();
        // Runs last, and its callback calls dismissLoading when the settings load finishes.
        loadSettings();
    }

    /**
     * 改变选项卡背景
     */
    public void setButtonBackground(int clickId) {
        // Resource 0 clears the background of every tab, so only the caller's later call gives the
        // selected tab its background.
        tabCoverage.setBackgroundResource(0);
        tabGrowth.setBackgroundResource(0);
        tabProfitability.setBackgroundResource(0);
        tabDrug.setBackgroundResource(0);
        tabCoverage.setTextColor(getResources().getColor(R.color.main_color));
        tabGrowth.setTextColor(getResources().getColor(R.color.main_color));
        tabProfitability.setTextColor(getResources().getColor(R.color.main_color));
        tabDrug.setTextColor(getResources().getColor(R.color.main_color));
        ((TextView) findViewById(clickId)).setTextColor(getResources().getColor(R.color.main_text));
        loadErrorViewManager.hide();
    }
}
