/*
 * Shows six analysis views for one goods item or category, switching between fragments that all
 * draw on the same date range and id. onCreate builds the header and default year range, resolves
 * mId from the Intent, then opens the first tab. Each tab change, date change or new goods
 * selection calls showFragment with a tab index, which builds a new fragment carrying startDate,
 * endDate and mId and adds it to R.id.content while hiding the others. mTag remembers the open tab
 * so date and goods changes rebuild that same tab.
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

public class GoodsAnalysisActivity extends BaseActivity implements View.OnClickListener {
    private TextView customerTab, staffTab, efficiencyTab, benefitTab, growUpTab, priceTab, titleView;
    private GoodsAnalysisCustomerFragment customerFragment;
    private GoodsAnalysisStaffFragment staffFragment;
    private GoodsAnalysisEfficiencyFragment efficiencyFragment;
    private GoodsAnalysisBenefitFragment benefitFragment;
    private GoodsAnalysisGrowUpFragment growUpFragment;
    private GoodsAnalysisPriceFragment priceFragment;
    private FragmentManager fragmentManager;
    private TextView dateRangeView;
    /**
     * Range every fragment receives; set to the current year in initHeaderViews and replaced in
     * applyDateFilter.
     */
    private Date startDate, endDate;
    private String startDateText;
    private String endDateText;
    /**
     * Last filters chosen in the month dialog, null until the first choice; handed back to the
     * dialog as its current selection.
     */
    private FieldFilterParameter[] dateFilters;
    private ImageView goodImageView;
    private String code;//分类
    private String itemId;//商品id
    private String itemName;//商品名称
    /**
     * Id sent to the fragments: code when it is non-empty, otherwise itemId; if both are empty it
     * keeps its previous value.
     */
    private String mId;
    /**
     * Index order matches showFragment: 0 customer, 1 staff, 2 benefit, 3 efficiency, 4 grow-up, 5
     * price.
     */
    private int mTag = 0;//tab位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_analysis);
        // Order matters: initView sets fragmentManager and the default dates, and initData sets
        // mId, before showFragment(0) reads them.
        initView();
        initData();
        showFragment(0);
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Only tabs opened at least once have an instance; the rest are null and skipped.
        if (customerFragment != null) {
            transaction.hide(customerFragment);
        }
        if (staffFragment != null) {
            transaction.hide(staffFragment);
        }
        if (benefitFragment != null) {
            transaction.hide(benefitFragment);
        }
        if (efficiencyFragment != null) {
            transaction.hide(efficiencyFragment);
        }
        if (growUpFragment != null) {
            transaction.hide(growUpFragment);
        }
        if (priceFragment != null) {
            transaction.hide(priceFragment);
        }
    }

    /**
     * 根据选择切换显示Fragment
     *
     * @param index index值
     */
    private void showFragment(int index) {
        // Fragments of other tabs are hidden, not removed, so they stay in the manager until their
        // own tab is opened again and replaces them.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // An index outside 0 to 5 only hides every existing fragment and commits.
        switch (index) {
            case 0:
                // A new instance is built on every call so it receives the current dates and mId.
                // The previous instance is removed from R.id.content.
                if (customerFragment != null) {
                    transaction.remove(customerFragment);
                }
                customerFragment = new GoodsAnalysisCustomerFragment();
                Bundle cBundle = new Bundle();
                cBundle.putSerializable("mStartDate", startDate);
                cBundle.putSerializable("mEndDate", endDate);
                cBundle.putSerializable("mId", mId);
                customerFragment.setArguments(cBundle);
                transaction.add(R.id.content, customerFragment);
                break;
            case 1:
                if (staffFragment != null) {
                    transaction.remove(staffFragment);
                }
                staffFragment = new GoodsAnalysisStaffFragment();
                Bundle sBundle = new Bundle();
                sBundle.putSerializable("mStartDate", startDate);
                sBundle.putSerializable("mEndDate", endDate);
                sBundle.putSerializable("mId", mId);
                staffFragment.setArguments(sBundle);
                transaction.add(R.id.content, staffFragment);
                break;
            case 2:
                if (benefitFragment != null) {
                    transaction.remove(benefitFragment);
                }
                benefitFragment = new GoodsAnalysisBenefitFragment();
                Bundle bBundle = new Bundle();
                bBundle.putSerializable("mStartDate", startDate);
                bBundle.putSerializable("mEndDate", endDate);
                bBundle.putSerializable("mId", mId);
                benefitFragment.setArguments(bBundle);
                transaction.add(R.id.content, benefitFragment);
                break;
            case 3:
                if (efficiencyFragment != null) {
                    transaction.remove(efficiencyFragment);
                }
                efficiencyFragment = new GoodsAnalysisEfficiencyFragment();
                Bundle eBundle = new Bundle();
                eBundle.putSerializable("mStartDate", startDate);
                eBundle.putSerializable("mEndDate", endDate);
                eBundle.putSerializable("mId", mId);
                efficiencyFragment.setArguments(eBundle);
                transaction.add(R.id.content, efficiencyFragment);
                break;
            case 4:
                if (growUpFragment != null) {
                    transaction.remove(growUpFragment);
                }
                growUpFragment = new GoodsAnalysisGrowUpFragment();
                Bundle gBundle = new Bundle();
                gBundle.putSerializable("mStartDate", startDate);
                gBundle.putSerializable("mEndDate", endDate);
                gBundle.putSerializable("mId", mId);
                growUpFragment.setArguments(gBundle);
                transaction.add(R.id.content, growUpFragment);
                break;
            case 5:
                if (priceFragment != null) {
                    transaction.remove(priceFragment);
                }
                priceFragment = new GoodsAnalysisPriceFragment();
                Bundle pBundle = new Bundle();
                pBundle.putSerializable("mStartDate", startDate);
                pBundle.putSerializable("mEndDate", endDate);
                pBundle.putSerializable("mId", mId);
                priceFragment.setArguments(pBundle);
                transaction.add(R.id.content, priceFragment);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 顶部tab选中
     * 选中tab显示下划线背景，其余恢复默认颜色
     *
     * @param textView tab
     */
    private void selectTab(TextView textView) {
        // Every tab is reset to gray text and the plain background before the chosen one gets the
        // highlight color and underline.
        customerTab.setTextColor(getColorValue(R.color.gray_text));
        staffTab.setTextColor(getColorValue(R.color.gray_text));
        benefitTab.setTextColor(getColorValue(R.color.gray_text));
        efficiencyTab.setTextColor(getColorValue(R.color.gray_text));
        growUpTab.setTextColor(getColorValue(R.color.gray_text));
        priceTab.setTextColor(getColorValue(R.color.gray_text));
        customerTab.setBackgroundResource(R.color.normality_color);
        staffTab.setBackgroundResource(R.color.normality_color);
        benefitTab.setBackgroundResource(R.color.normality_color);
        efficiencyTab.setBackgroundResource(R.color.normality_color);
        growUpTab.setBackgroundResource(R.color.normality_color);
        priceTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getColorValue(R.color.wechat_result));
        textView.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    private void initClick() {
        // The six tabs, the goods picker icon and the date icon all send their clicks to onClick.
        setViewClickListener(R.id.tv_customer, this);
        setViewClickListener(R.id.tv_staff, this);
        setViewClickListener(R.id.tv_benefit, this);
        setViewClickListener(R.id.tv_efficiency, this);
        setViewClickListener(R.id.tv_grow_up, this);
        setViewClickListener(R.id.tv_goods_price, this);
        setViewClickListener(R.id.iv_good, this);
        setViewClickListener(R.id.iv_time_select, this);
    }

    private void initData() {
        itemId = getIntent().getStringExtra("id");
        code = getIntent().getStringExtra("code");
        itemName = getIntent().getStringExtra("name");
        // A category code takes precedence over an item id: with both extras set, mId takes the
        // code.
        if (StringUtils.isNotEmpty(code)) {
            mId = code;
        } else if (StringUtils.isNotEmpty(itemId)) {
            mId = itemId;
        }
        // The title is looked up and set only when a name was passed; otherwise titleView stays
        // null.
        if (itemName != null) {
            titleView = (TextView) findViewById(R.id.txt_title);
            titleView.setText(itemName);
        }
    }

    private void initView() {
        fragmentManager = getFragmentManager();
        showBackKey();
        initHeaderViews();
        initClick();
    }

    private void initHeaderViews() {
        dateRangeView = (TextView) findViewById(R.id.txt_date);
        // Defaults to the current year: its first and last second are formatted as day strings and
        // parsed back into day-boundary dates.
        startDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        endDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        // Both dates are still null when onCreate reaches this, so the year defaults always apply
        // on first launch.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        }
        // Shown as the start and end strings joined by 至.
        dateRangeView.setText(startDateText + "至" + endDateText);
        customerTab = (TextView) findViewById(R.id.tv_customer);
        staffTab = (TextView) findViewById(R.id.tv_staff);
        benefitTab = (TextView) findViewById(R.id.tv_benefit);
        efficiencyTab = (TextView) findViewById(R.id.tv_efficiency);
        growUpTab = (TextView) findViewById(R.id.tv_grow_up);
        priceTab = (TextView) findViewById(R.id.tv_goods_price);
        goodImageView = (ImageView) findViewById(R.id.iv_good);
        goodImageView.setVisibility(View.VISIBLE);
        // The customer tab starts highlighted to match mTag 0 and the showFragment(0) call in
        // onCreate.
        customerTab.setTextColor(getColorValue(R.color.wechat_result));
        customerTab.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    private void applyDateFilter() {
        // Needs both a start and an end filter; null or a shorter array leaves the dates and the
        // open tab unchanged.
        if (dateFilters == null || dateFilters.length < 2) {
            return;
        }
        // The first FieldFilter of each parameter holds a time as a number; it is parsed with
        // Long.parseLong, formatted to a day string and shown, then turned back into the first
        // second of the start day and the last second of the end day.
        startDateText = DateFormatUtils.format(Long.parseLong(dateFilters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
        endDateText = DateFormatUtils.format(Long.parseLong(dateFilters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
        dateRangeView.setText(startDateText + "至" + endDateText);
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        // Rebuilds the open tab so its new fragment gets the new dates; an mTag outside 0 to 5
        // rebuilds nothing.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the goods picker uses request code 1; resultCode is not checked, and a reply
        // without a non-empty name changes nothing.
        if (data != null) {
            if (requestCode == 1) {
                if (StringUtils.isNotEmpty(data.getStringExtra("name"))) {
                    itemName = data.getStringExtra("name");
                    code = data.getStringExtra("code");
                    itemId = data.getStringExtra("id");
                    if (StringUtils.isNotEmpty(itemName)) {
                        // the title view is only looked up in initData when a name was passed in
                        if (titleView == null) {
                            titleView = (TextView) findViewById(R.id.txt_title);
                        }
                        titleView.setText(itemName);
                    }
                    // Same rule as initData: code first, then id; if both are empty mId keeps the
                    // previous selection.
                    if (StringUtils.isNotEmpty(code)) {
                        mId = code;
                    } else if (StringUtils.isNotEmpty(itemId)) {
                        mId = itemId;
                    }
                    // The open tab is rebuilt with the new mId while the date range stays as
                    // chosen.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab click stores its index in mTag before rebuilding, so later date or goods
            // changes return to this tab.
            case R.id.tv_customer:
                mTag = 0;
                selectTab(customerTab);
                showFragment(0);
                break;
            case R.id.tv_staff:
                mTag = 1;
                selectTab(staffTab);
                showFragment(1);
                break;
            case R.id.tv_benefit:
                mTag = 2;
                selectTab(benefitTab);
                showFragment(2);
                break;
            // Grow-up is index 4 and efficiency index 3, matching showFragment's cases rather than
            // the order of the cases in this switch.
            case R.id.tv_grow_up:
                mTag = 4;
                selectTab(growUpTab);
                showFragment(4);
                break;
            case R.id.tv_efficiency:
                mTag = 3;
                selectTab(efficiencyTab);
                showFragment(3);
                break;
            case R.id.tv_goods_price:
                mTag = 5;
                selectTab(priceTab);
                showFragment(5);
                break;
            case R.id.iv_time_select:
                // The dialog receives the current filters, null at first, and its callback stores
                // the new ones before applying them.
                DialogUtils.showMothFiltrateDialog(this, dateFilters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] filterParameters) {
                        dateFilters = filterParameters;
                        applyDateFilter();
                    }
                });
                break;
            case R.id.iv_good:
                // Opens the category picker for a result with request code 1, which
                // onActivityResult handles; the "goodsAnalysis" extra goes to that screen.
                Intent intent = new Intent(this, CategoryAnalysisClassificationReportActivity.class);
                intent.putExtra("goodsAnalysis", "goodsAnalysis");
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }
}
