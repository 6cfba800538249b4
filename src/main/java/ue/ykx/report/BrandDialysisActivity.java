/*
 * Shows one brand's report as seven switchable tab pages for a date range that defaults to the
 * current year. onCreate binds the views, reads the brand from the launching intent and shows tab
 * 0. A tab click stores its index in mTag, restyles the tab strip with highlightTab and calls
 * showFragment. The date dialog callback and the brand-picker result both update the shared
 * startDate, endDate and brandName, then re-run showFragment for mTag. showFragment needs
 * fragmentManager, both dates and brandName to be set first, so the order of calls in onCreate
 * matters.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import ue.ykx.util.SelectBrandsActivity;

/**
 * Also the single click listener for every tab and for both icons. onClick tells them apart by
 * view id.
 */
public class BrandDialysisActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab index mapping used by mTag and showFragment: tvCustomer 0, tvCustomerGoods 1, tvStaff 2,
     * tvBenefit 3, tvCustomerEfficiency 4, tvGrowUp 5, tvCustomerPromotion 6, which shows
     * costFragment. titleText is rewritten when a brand is picked.
     */
    private TextView titleText, tvCustomer, tvCustomerGoods, tvStaff, tvBenefit, tvCustomerEfficiency, tvGrowUp,
            tvCustomerPromotion;

    private TextView dateText;
    /**
     * Display strings for the range, joined with 至 in dateText.
     */
    private String startDateStr;
    private String endDateStr;
    /**
     * Values handed to each fragment. startDate is moved to the first second of its day and
     * endDate to the last second, so the range covers the whole final day.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Last result of the date dialog, passed back to the dialog when it is opened again.
     * applyDateFilter reads element 0 as the start and element 1 as the end.
     */
    private FieldFilterParameter[] dateFilters;
    private String brandName;
    /**
     * Index of the selected tab, 0 to 6. It starts at 0 to match the initial highlight in
     * bindViews and showFragment(0) in onCreate.
     */
    private int mTag = 0;

    /**
     * Each fragment field holds the latest instance created for its tab. It is null until that tab
     * is first shown, and both hideAllFragments and showFragment read it.
     */
    private BrandDialysisCustomerFragment customerFragment;
    private BrandDialysisGoodsFragment goodsFragment;
    private BrandDialysisStaffFragment staffFragment;
    private BrandDialysisBenefitFragment benefitFragment;
    private BrandDialysisEfficiencyFragment efficiencyFragment;
    private BrandDialysisGrowUpFragment growUpFragment;
    private BrandDialysisCostFragment costFragment;
    /**
     * Assigned in initView, and showFragment dereferences it, so no tab can be shown before
     * initView runs.
     */
    private FragmentManager fragmentManager;

    /**
     * Instances for tabs other than the chosen one stay in the container, so hiding them all is
     * what leaves only the newly added page visible.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (customerFragment != null) transaction.hide(customerFragment);
        if (goodsFragment != null) transaction.hide(goodsFragment);
        if (staffFragment != null) transaction.hide(staffFragment);
        if (benefitFragment != null) transaction.hide(benefitFragment);
        if (efficiencyFragment != null) transaction.hide(efficiencyFragment);
        if (growUpFragment != null) transaction.hide(growUpFragment);
        if (costFragment != null) transaction.hide(costFragment);
    }

    //显示选中的fragment
    private void showFragment(int position) {
        // Each call adds a brand-new instance whose arguments carry the current startDate, endDate
        // and brandName, so changes to the date range or brand reach the page only through this
        // call; the previous instance of the same tab is removed.
        FragmentTransaction lastFragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(lastFragmentTransaction);
        // A position outside 0 to 6 matches no case, so the transaction only hides everything and
        // the content area ends up empty.
        switch (position) {
            case 0:
                // Removing the old instance keeps at most one per tab in the container. Without
                // it, hidden copies built with older dates or brand would pile up.
                if (customerFragment != null) lastFragmentTransaction.remove(customerFragment);
                customerFragment = new BrandDialysisCustomerFragment();
                Bundle customerBundle = new Bundle();
                customerBundle.putSerializable("mStartDate", startDate);
                customerBundle.putSerializable("mEndDate", endDate);
                customerBundle.putSerializable("mBrandName", brandName);
                customerFragment.setArguments(customerBundle);
                lastFragmentTransaction.add(R.id.content, customerFragment);
                break;
            case 1:
                if (goodsFragment != null) lastFragmentTransaction.remove(goodsFragment);
                goodsFragment = new BrandDialysisGoodsFragment();
                Bundle goodsBundle = new Bundle();
                goodsBundle.putSerializable("mStartDate", startDate);
                goodsBundle.putSerializable("mEndDate", endDate);
                goodsBundle.putSerializable("mBrandName", brandName);
                goodsFragment.setArguments(goodsBundle);
                lastFragmentTransaction.add(R.id.content, goodsFragment);
                break;
            case 2:
                if (staffFragment != null) lastFragmentTransaction.remove(staffFragment);
                staffFragment = new BrandDialysisStaffFragment();
                Bundle staffBundle = new Bundle();
                staffBundle.putSerializable("mStartDate", startDate);
                staffBundle.putSerializable("mEndDate", endDate);
                staffBundle.putSerializable("mBrandName", brandName);
                staffFragment.setArguments(staffBundle);
                lastFragmentTransaction.add(R.id.content, staffFragment);
                break;
            case 3:
                if (benefitFragment != null) lastFragmentTransaction.remove(benefitFragment);
                benefitFragment = new BrandDialysisBenefitFragment();
                Bundle benefitBundle = new Bundle();
                benefitBundle.putSerializable("mStartDate", startDate);
                benefitBundle.putSerializable("mEndDate", endDate);
                benefitBundle.putSerializable("mBrandName", brandName);
                benefitFragment.setArguments(benefitBundle);
                lastFragmentTransaction.add(R.id.content, benefitFragment);
                break;
            case 4:
                if (efficiencyFragment != null) lastFragmentTransaction.remove(efficiencyFragment);
                efficiencyFragment = new BrandDialysisEfficiencyFragment();
                Bundle efficiencyBundle = new Bundle();
                efficiencyBundle.putSerializable("mStartDate", startDate);
                efficiencyBundle.putSerializable("mEndDate", endDate);
                efficiencyBundle.putSerializable("mBrandName", brandName);
                efficiencyFragment.setArguments(efficiencyBundle);
                lastFragmentTransaction.add(R.id.content, efficiencyFragment);
                break;
            case 5:
                if (growUpFragment != null) lastFragmentTransaction.remove(growUpFragment);
                growUpFragment = new BrandDialysisGrowUpFragment();
                Bundle growUpBundle = new Bundle();
                growUpBundle.putSerializable("mStartDate", startDate);
                growUpBundle.putSerializable("mEndDate", endDate);
                growUpBundle.putSerializable("mBrandName", brandName);
                growUpFragment.setArguments(growUpBundle);
                lastFragmentTransaction.add(R.id.content, growUpFragment);
                break;
            case 6:
                if (costFragment != null) lastFragmentTransaction.remove(costFragment);
                costFragment = new BrandDialysisCostFragment();
                Bundle costBundle = new Bundle();
                costBundle.putSerializable("mStartDate", startDate);
                costBundle.putSerializable("mEndDate", endDate);
                costBundle.putSerializable("mBrandName", brandName);
                costFragment.setArguments(costBundle);
                lastFragmentTransaction.add(R.id.content, costFragment);
                break;
        }
        // The hide, remove and add steps only take effect together when this committed transaction
        // runs.
        lastFragmentTransaction.commit();
    }

    /**
     * Every tab is reset to gray text on the normal background before the passed view is marked.
     * The argument should therefore be one of the seven tab fields, or two tabs would appear
     * selected.
     */
    private void highlightTab(TextView view) {
        tvCustomer.setTextColor(getColorValue(R.color.gray_text));
        tvCustomerGoods.setTextColor(getColorValue(R.color.gray_text));
        tvStaff.setTextColor(getColorValue(R.color.gray_text));
        tvBenefit.setTextColor(getColorValue(R.color.gray_text));
        tvCustomerEfficiency.setTextColor(getColorValue(R.color.gray_text));
        tvGrowUp.setTextColor(getColorValue(R.color.gray_text));
        tvCustomerPromotion.setTextColor(getColorValue(R.color.gray_text));
        tvCustomer.setBackgroundResource(R.color.normality_color);
        tvCustomerGoods.setBackgroundResource(R.color.normality_color);
        tvStaff.setBackgroundResource(R.color.normality_color);
        tvBenefit.setBackgroundResource(R.color.normality_color);
        tvCustomerEfficiency.setBackgroundResource(R.color.normality_color);
        tvGrowUp.setBackgroundResource(R.color.normality_color);
        tvCustomerPromotion.setBackgroundResource(R.color.normality_color);
        view.setTextColor(getColorValue(R.color.wechat_result));
        view.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Every registration points at this activity, so each id listed here must have a matching case
     * in onClick to do anything.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_customer, this);
        setViewClickListener(R.id.tv_customer_goods, this);
        setViewClickListener(R.id.tv_staff, this);
        setViewClickListener(R.id.tv_benefit, this);
        setViewClickListener(R.id.tv_customer_efficiency, this);
        setViewClickListener(R.id.tv_grow_up, this);
        setViewClickListener(R.id.tv_customer_promotion, this);
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.iv_brand_name, this);
    }

    /**
     * The brand may be missing from the intent. Then the title is left alone and fragments receive
     * a null mBrandName until a brand is picked.
     */
    private void initData() {
        brandName = getIntent().getStringExtra("brandName");
        if (StringUtils.isNotEmpty(brandName)) setTitle(brandName);
    }

    /**
     * findViewById in bindViews needs the layout that onCreate sets before calling this method.
     */
    private void initView() {
        fragmentManager = getFragmentManager();
        showBackKey();
        bindViews();
        initClick();
    }

    private void bindViews() {
        dateText = (TextView) findViewById(R.id.txt_date);
        // The default range runs from the start to the end of the current year, formatted with the
        // same pattern as both strings.
        startDateStr = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        endDateStr = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));

        // The null checks only fill dates that are still unset, and the strings are parsed back so
        // the Date values match the displayed text.
        if (startDate == null)
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateStr)).getTime();
        if (endDate == null) endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateStr));
        dateText.setText(startDateStr + "至" + endDateStr);

        titleText = (TextView) findViewById(R.id.txt_title);
        //顾客分析
        tvCustomer = (TextView) findViewById(R.id.tv_customer);
        //员工业绩
        tvStaff = (TextView) findViewById(R.id.tv_staff);
        tvBenefit = (TextView) findViewById(R.id.tv_benefit);
        tvCustomerEfficiency = (TextView) findViewById(R.id.tv_customer_efficiency);
        tvGrowUp = (TextView) findViewById(R.id.tv_grow_up);
        tvCustomerPromotion = (TextView) findViewById(R.id.tv_customer_promotion);
        //商品分析
        tvCustomerGoods = (TextView) findViewById(R.id.tv_customer_goods);
        //品牌选择
        findViewById(R.id.iv_brand_name).setVisibility(View.VISIBLE);
        //初始化设置为选种状态
        tvCustomer.setTextColor(getColorValue(R.color.wechat_result));
        // Tab 0 is styled directly here instead of through highlightTab, matching the initial mTag
        // of 0.
        tvCustomer.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * 应用日期筛选
     */
    private void applyDateFilter() {
        // Returns with nothing changed when the dialog gave fewer than two filters.
        if (dateFilters == null || dateFilters.length < 2) return;
        // The first field filter's value is turned into text and parsed as a long, so a value that
        // is not numeric throws NumberFormatException here.
        startDateStr = DateFormatUtils.format(Long.parseLong(dateFilters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
        endDateStr = DateFormatUtils.format(Long.parseLong(dateFilters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
        dateText.setText(startDateStr + "至" + endDateStr);
        // The Date values are rebuilt from the freshly formatted strings and normalized to the
        // start and end of their days.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateStr)).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateStr));
        //当选择日期之后马上刷新当前页面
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
        } else if (mTag == 6) {
            showFragment(6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result is handled. Cancelled results leave the brand and the pages
        // unchanged.
        if (resultCode == RESULT_OK) {
            String brandName = data.getStringExtra("brandName");
            // 61 is the request code onClick uses for the brand picker. A null brand is ignored,
            // and the local variable shadows the field until the field is assigned.
            if (requestCode == 61 && brandName != null) {
                // On this path the title view's text is set directly, while initData goes through
                // setTitle.
                titleText.setText(brandName);
                this.brandName = brandName;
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
                } else if (mTag == 6) {
                    showFragment(6);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //顾客分析
            case R.id.tv_customer:
                // mTag is stored before showing the page so that later date or brand changes
                // reload this same tab.
                mTag = 0;
                highlightTab(tvCustomer);
                showFragment(0);
                break;
            //商品分析
            case R.id.tv_customer_goods:
                mTag = 1;
                highlightTab(tvCustomerGoods);
                showFragment(1);
                break;
            //员工业绩
            case R.id.tv_staff:
                mTag = 2;
                highlightTab(tvStaff);
                showFragment(2);
                break;
            case R.id.tv_benefit:
                mTag = 3;
                highlightTab(tvBenefit);
                showFragment(3);
                break;
            case R.id.tv_customer_efficiency:
                mTag = 4;
                highlightTab(tvCustomerEfficiency);
                showFragment(4);
                break;
            case R.id.tv_grow_up:
                mTag = 5;
                highlightTab(tvGrowUp);
                showFragment(5);
                break;
            case R.id.tv_customer_promotion:
                mTag = 6;
                highlightTab(tvCustomerPromotion);
                showFragment(6);
                break;
            case R.id.iv_time_select:
                // The current filters go into the dialog. The callback stores the result even when
                // it is too short to apply, so the next dialog receives that result.
                DialogUtils.showMothFiltrateDialog(this, dateFilters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] fieldFilterParameters) {
                        dateFilters = fieldFilterParameters;
                        if (dateFilters == null || dateFilters.length < 2) return;
                        applyDateFilter();
                    }
                });
                break;
            case R.id.iv_brand_name:
                // The extra's key and value are both "brand_dialysis". The chosen brand comes back
                // through onActivityResult with request code 61.
                Bundle bundle = new Bundle();
                bundle.putSerializable("brand_dialysis", "brand_dialysis");
                startActivityForResult(SelectBrandsActivity.class, bundle, 61);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order here is fixed: the layout must exist before initView binds views, and
        // showFragment(0) runs last because it needs fragmentManager, the default dates and the
        // intent's brand name.
        setContentView(R.layout.activity_barnd_dialysis);
        initView();
        initData();
        showFragment(0);
    }
}
