/*
 * Hosts six category report fragments in one content area, each built from a start date, an end
 * date and a category key. onCreate runs initView, which sets up the fragment manager, a default
 * current-year date range and the tab views, and then initData, which reads the category from the
 * intent and opens tab 0. The fields startDate, endDate, mId and mTag are shared state. They
 * change on a tab click, on the month dialog callback or on a result from the category picker.
 * Each change calls showFragment for the tab held in mTag, so the visible report is rebuilt with
 * the new values.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;

/**
 * 该类是类别分析
 */
public class CategoryAnalysisActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last array returned by the month dialog, which is passed back to the dialog on its
     * next opening; refreshDateRange reads the first field filter of entries 0 and 1 as start and
     * end timestamps.
     */
    private FieldFilterParameter[] dateFilters;//过滤条件
    /**
     * Every assignment makes startDate the first second of its day and endDate the last second of
     * its day; both are null until initViews runs.
     */
    private Date startDate, endDate;//开始结束日期
    private TextView txtDate;// 时间选择文本框
    private ImageView ivGood;
    private String startDateText, endDateText;
    /**
     * Category key handed to every fragment under "mId"; it stays null when no code was passed in
     * and nothing has been picked yet.
     */
    private String mId;// id
    private String mCode;// 编码
    private String extraName;// 名称
    private String extraId;// id
    private TextView tvCustomer;// 顾客
    private TextView tvStaff;//员工
    private TextView tvBenefit;//效益
    private TextView tvEfficiency; // 效率分析
    private TextView tvGrowUp; // 增长分析
    private TextView tvUnsalable; // 滞销
    private FragmentManager fragmentManager;
    private CategoryAnalysisCustomerFragment customerFragment; // 顾客
    private CategoryAnalysisStaffFragment staffFragment; // 员工
    private CategoryAnalysisBenefitFragment benefitFragment;
    private CategoryAnalysisEfficiencyFragment efficiencyFragment;
    private CategoryAnalysisGrowUpFragment growUpFragment;
    private CategoryAnalysisUnsalableFragment unsalableFragment;
    /**
     * Index of the open tab, using the same numbering as showFragment: 0 customer, 1 staff, 2
     * benefit, 3 efficiency, 4 grow-up, 5 unsalable.
     */
    private int mTag = 0;
    private TextView txtTitle;

    /**
     * 描述：隐藏所有已创建的fragment.
     *
     * @param fragmentTransaction the fragment transaction
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Fields stay null until their tab is first opened, so only tabs already shown are hidden.
        if (customerFragment != null) {
            fragmentTransaction.hide(customerFragment);
        }
        if (staffFragment != null) {
            fragmentTransaction.hide(staffFragment);
        }
        if (benefitFragment != null) {
            fragmentTransaction.hide(benefitFragment);
        }
        if (efficiencyFragment != null) {
            fragmentTransaction.hide(efficiencyFragment);
        }
        if (growUpFragment != null) {
            fragmentTransaction.hide(growUpFragment);
        }
        if (unsalableFragment != null) {
            fragmentTransaction.hide(unsalableFragment);
        }

    }

    /**
     * 描述：显示对应标签页的fragment.
     *
     * @param position 编号
     */
    private void showFragment(int position) {
        // Every call builds a new fragment from the current startDate, endDate and mId, so a date
        // or category change rebuilds the open tab. The previous instance of the same tab is
        // removed; instances of other tabs are only hidden.
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Hiding everything first leaves the fragment added below as the only visible one in
        // R.id.content.
        hideFragments(fragmentTransaction);
        // A position outside 0 to 5 adds nothing, but the hides are still committed, which leaves
        // the content area empty.
        switch (position) {
            case 0:
                if (customerFragment != null) fragmentTransaction.remove(customerFragment);
                customerFragment = new CategoryAnalysisCustomerFragment();
                Bundle bd_customer = new Bundle();
                // All six cases use the same three argument keys, holding the dates and id current
                // at the time of the call.
                bd_customer.putSerializable("mStartDate", startDate);
                bd_customer.putSerializable("mEndDate", endDate);
                bd_customer.putSerializable("mId", mId);
                customerFragment.setArguments(bd_customer);
                fragmentTransaction.add(R.id.content,
                        customerFragment);
                break;
            case 1:
                if (staffFragment != null) fragmentTransaction.remove(staffFragment);
                staffFragment = new CategoryAnalysisStaffFragment();
                Bundle bd_staff = new Bundle();
                bd_staff.putSerializable("mStartDate", startDate);
                bd_staff.putSerializable("mEndDate", endDate);
                bd_staff.putSerializable("mId", mId);
                staffFragment.setArguments(bd_staff);
                fragmentTransaction.add(R.id.content, staffFragment);
                break;
            case 2:
                if (benefitFragment != null) fragmentTransaction.remove(benefitFragment);
                benefitFragment = new CategoryAnalysisBenefitFragment();
                Bundle bd_benefit = new Bundle();
                bd_benefit.putSerializable("mStartDate", startDate);
                bd_benefit.putSerializable("mEndDate", endDate);
                bd_benefit.putSerializable("mId", mId);
                benefitFragment.setArguments(bd_benefit);
                fragmentTransaction.add(R.id.content,
                        benefitFragment);
                break;
            case 3:
                if (efficiencyFragment != null) fragmentTransaction.remove(efficiencyFragment);
                efficiencyFragment = new CategoryAnalysisEfficiencyFragment();
                Bundle bd_efficiency = new Bundle();
                bd_efficiency.putSerializable("mStartDate", startDate);
                bd_efficiency.putSerializable("mEndDate", endDate);
                bd_efficiency.putSerializable("mId", mId);
                efficiencyFragment.setArguments(bd_efficiency);
                fragmentTransaction.add(R.id.content,
                        efficiencyFragment);
                break;
            case 4:
                if (growUpFragment != null) fragmentTransaction.remove(growUpFragment);
                growUpFragment = new CategoryAnalysisGrowUpFragment();
                Bundle bd_growUp = new Bundle();
                bd_growUp.putSerializable("mStartDate", startDate);
                bd_growUp.putSerializable("mEndDate", endDate);
                bd_growUp.putSerializable("mId", mId);
                growUpFragment.setArguments(bd_growUp);
                fragmentTransaction.add(R.id.content,
                        growUpFragment);
                break;
            case 5:
                if (unsalableFragment != null) fragmentTransaction.remove(unsalableFragment);
                unsalableFragment = new CategoryAnalysisUnsalableFragment();
                Bundle bd_unsalable = new Bundle();
                bd_unsalable.putSerializable("mStartDate", startDate);
                bd_unsalable.putSerializable("mEndDate", endDate);
                bd_unsalable.putSerializable("mId", mId);
                unsalableFragment.setArguments(bd_unsalable);
                fragmentTransaction.add(R.id.content,
                        unsalableFragment);
                break;

        }
        // The add, remove and hide steps take effect together, once the framework runs the
        // committed transaction.
        fragmentTransaction.commit();
    }

    /**
     * Resets all six tabs to gray text and the normal background, then marks only the given view,
     * so exactly one of the six tabs ends up highlighted.
     */
    private void highlightTab(TextView view) {
        tvCustomer.setTextColor(getColorValue(R.color.gray_text));
        tvStaff.setTextColor(getColorValue(R.color.gray_text));
        tvBenefit.setTextColor(getColorValue(R.color.gray_text));
        tvEfficiency.setTextColor(getColorValue(R.color.gray_text));
        tvGrowUp.setTextColor(getColorValue(R.color.gray_text));
        tvUnsalable.setTextColor(getColorValue(R.color.gray_text));
        tvCustomer.setBackgroundResource(R.color.normality_color);
        tvStaff.setBackgroundResource(R.color.normality_color);
        tvBenefit.setBackgroundResource(R.color.normality_color);
        tvEfficiency.setBackgroundResource(R.color.normality_color);
        tvGrowUp.setBackgroundResource(R.color.normality_color);
        tvUnsalable.setBackgroundResource(R.color.normality_color);
        view.setTextColor(getColorValue(R.color.wechat_result));
        view.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * 注册点击事件.
     */
    private void initClick() {
        // The six tab ids, the category picker icon and the date icon all route to onClick.
        setViewClickListener(R.id.tv_customer, this);
        setViewClickListener(R.id.tv_staff, this);
        setViewClickListener(R.id.tv_benefit, this);
        setViewClickListener(R.id.tv_efficiency, this);
        setViewClickListener(R.id.tv_grow_up, this);
        setViewClickListener(R.id.tv_unsalable, this);
        setViewClickListener(R.id.iv_good, this);
        setViewClickListener(R.id.iv_time_select, this);
    }

    /**
     * 描述：默认显示数据.
     */
    private void initData() {
        // A code is used as mId only when it is non-empty; unlike onActivityResult, this path
        // reads no id extra as a fallback.
        mCode = getIntent().getStringExtra("code");
        extraName = getIntent().getStringExtra("name");
        if (StringUtils.isNotEmpty(mCode)) {
            mId = mCode;
        }
        // txtTitle is looked up here; its text is set only when a name was passed in.
        txtTitle = (TextView) findViewById(R.id.txt_title);
        // Only null is checked here, so an empty name passed in still replaces the layout's title
        // text.
        if (null != extraName) {
            txtTitle.setText(extraName);
        }
        // 列表显示
        showFragment(0);
    }

    /**
     * 描述：初始化布局控件.
     */
    private void initView() {
        // 获取fragmentManager管理fragment
        fragmentManager = getFragmentManager();
        showBackKey();
        // 初始化日期和标签
        initViews();
        // 注册点击事件
        initClick();
    }

    /**
     * 描述：初始化日期范围和标签控件.
     */
    private void initViews() {
        // txtDate must be found before the default range text is written into it.
        txtDate = (TextView) findViewById(R.id.txt_date);
        // 开始时间，初始化为当年第一天
        startDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        // 结束时间，初始化为当年最后一天
        endDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        // initViews runs once from onCreate, when both fields are still null, so the current-year
        // defaults are always applied here.
        if (null == startDate) {
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        }
        if (null == endDate) {
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        }
        txtDate.setText(startDateText + "至" + endDateText);
        // highlightTab needs all six tab views to be found here, before any click arrives.
        tvCustomer = (TextView) findViewById(R.id.tv_customer);
        tvStaff = (TextView) findViewById(R.id.tv_staff);
        tvBenefit = (TextView) findViewById(R.id.tv_benefit);
        tvEfficiency = (TextView) findViewById(R.id.tv_efficiency);
        tvGrowUp = (TextView) findViewById(R.id.tv_grow_up);
        tvUnsalable = (TextView) findViewById(R.id.tv_unsalable);
        ivGood = (ImageView) findViewById(R.id.iv_good);
        ivGood.setVisibility(View.VISIBLE);
        // Highlights tab 0 directly, matching mTag's starting value of 0 and the showFragment(0)
        // call in initData.
        tvCustomer.setTextColor(getColorValue(R.color.wechat_result));
        tvCustomer
                .setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Runs only when there are at least two filters. It parses the first value of each filter as a
     * long, so a non-numeric value throws NumberFormatException. It then rebuilds both dates the
     * same way initViews does and reopens the current tab.
     */
    private void refreshDateRange() {
        if (dateFilters != null && dateFilters.length >= 2) {
            // The formatted text is later parsed by DateUtils.getTheDay, so the output pattern
            // must stay one that getTheDay can read back.
            startDateText = DateFormatUtils.format(Long.parseLong(dateFilters[0].getFieldFilters()[0].getValue().toString()),
                    "----:--:--");
            endDateText = DateFormatUtils.format(Long.parseLong(dateFilters[1].getFieldFilters()[0].getValue().toString()),
                    "----:--:--");
            txtDate.setText(startDateText + "至" + endDateText);
            // Whatever time the timestamps carry, the range is widened to whole days: first second
            // of the start day through last second of the end day.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
            // The branches equal showFragment(mTag) for 0 to 5; any other mTag value leaves the
            // current fragment as it is.
            if (mTag == 0) {
                showFragment(0);
            } else if (mTag == 1) {
                showFragment(1);
            } else if (mTag == 2) {
                showFragment(2);
            } else if (mTag == 3) {
                showFragment(3);
            } else if (mTag == 4) {
                showFragment(4);
            } else if (mTag == 5) {
                showFragment(5);
            }
        }
    }

    /**
     * 描述：从分类选择界面返回后更新标题和当前类别.
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no intent, a different request code or an empty name leaves the title, mId
        // and the open tab unchanged; resultCode is not checked.
        if (null != data) {
            if (requestCode == 1) {
                if (StringUtils.isNotEmpty(data.getStringExtra("name"))) {
                    extraName = data.getStringExtra("name");
                    mCode = data.getStringExtra("code");
                    extraId = data.getStringExtra("id");
                    if (StringUtils.isNotEmpty(extraName)) {
                        txtTitle.setText(extraName);
                    }
                    // A code takes precedence over an id. For example, code "" and id "5" gives
                    // mId "5". When both are empty, mId keeps its earlier value, yet the tab below
                    // is still rebuilt.
                    if (StringUtils.isNotEmpty(mCode)) {
                        mId = mCode;
                    } else if (StringUtils.isNotEmpty(extraId)) {
                        mId = extraId;
                    }
                    // Rebuilds the tab that was open before the picker started, so the chosen
                    // category shows up on that same tab.
                    if (mTag == 0) {
                        showFragment(0);
                    } else if (mTag == 1) {
                        showFragment(1);
                    } else if (mTag == 2) {
                        showFragment(2);
                    } else if (mTag == 3) {
                        showFragment(3);
                    } else if (mTag == 4) {
                        showFragment(4);
                    } else if (mTag == 5) {
                        showFragment(5);
                    }
                }
            }
        }
    }

    /**
     * 描述：点击事件.
     *
     * @param v 点击view
     */
    @Override
    public void onClick(View v) {
        // Each tab click stores its index in mTag, highlights the tab and rebuilds it, even when
        // that tab is already open.
        switch (v.getId()) {
            case R.id.tv_customer:
                mTag = 0;
                highlightTab(tvCustomer);
                // 列表显示
                showFragment(0);
                break;
            case R.id.tv_staff:
                mTag = 1;
                highlightTab(tvStaff);
                showFragment(1);

                break;
            case R.id.tv_benefit:
                mTag = 2;
                highlightTab(tvBenefit);
                showFragment(2);

                break;
            case R.id.tv_grow_up:
                // The grow-up view maps to index 4 and the efficiency view to 3, matching the
                // cases in showFragment rather than the order in which the views are listed here.
                mTag = 4;
                highlightTab(tvGrowUp);
                showFragment(4);

                break;
            case R.id.tv_efficiency:
                mTag = 3;
                highlightTab(tvEfficiency);
                showFragment(3);

                break;
            case R.id.tv_unsalable:
                mTag = 5;
                highlightTab(tvUnsalable);
                showFragment(5);

                break;
            // 时间选择
            case R.id.iv_time_select:
                // The current filters are passed in and the callback stores whatever comes back,
                // including null or a short array; the range is refreshed only when two or more
                // filters arrive.
                DialogUtils.showMothFiltrateDialog(this, dateFilters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] filter) {
                        dateFilters = filter;
                        if (dateFilters != null && dateFilters.length >= 2) {
                            refreshDateRange();
                        }
                    }
                });
                break;
            // 选择分类
            case R.id.iv_good:
                // Request code 1 is the only code that onActivityResult acts on.
                Intent intent = new Intent(this, CategoryAnalysisClassificationReportActivity.class);
                intent.putExtra("categoryAnalysis", "categoryAnalysis");
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_analysis);
        // initView must run before initData, because showFragment needs the fragment manager and
        // the dates that initView sets.
        initView();
        initData();
    }
}
