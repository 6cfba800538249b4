/*
 * Hosts six customer analysis tabs, each a fragment built for one customer and one date range.
 * onCreate sets up the views and click handlers, reads the customer from the intent, defaults the
 * range to the current year and shows tab 0. A tab click records its index in mTag, highlights the
 * tab and rebuilds its fragment. Picking another customer or date range updates the shared
 * customerId, startDate and endDate and rebuilds the tab in mTag. Every rebuild replaces the
 * earlier instance of that tab and hides the rest in one transaction.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import ue.core.bas.entity.Customer;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.view.CustomerAnalysiPromotionFragment;
import ue.ykx.view.CustomerAnalysisAccountsFragment;
import ue.ykx.view.CustomerAnalysisBenefitFragment;
import ue.ykx.view.CustomerAnalysisCostFragment;
import ue.ykx.view.CustomerAnalysisEfficiencyFragment;
import ue.ykx.view.CustomerAnalysisGoodsFragment;

public class CustomerAnalysisActivity extends BaseActivity implements View.OnClickListener{

    //客户id、名字
    private String customerId;
    private String customerName;
    //默认是销售走势标签index
    private int mTag = 0;

    /**
     * Shared range handed to every tab fragment. startDate is the first second of its day and
     * endDate the last second of its day, so both end days are included.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Display forms of the range, shown in dateView as start and end joined by a separator.
     */
    private String startDateText;
    private String endDateText;

    private TextView promotionTab;//促销返利
    private TextView costTab;//投入成本
    private TextView accountsTab;//应收账款
    private TextView goodsTab;//销量走势
    private TextView benefitTab;//销售效益
    private TextView efficiencyTab;//推销效率

    private TextView titleView;

    private FragmentManager fragmentManager;

    private CustomerAnalysisEfficiencyFragment efficiencyFragment;

    private CustomerAnalysisGoodsFragment goodsFragment;

    private CustomerAnalysisBenefitFragment benefitFragment;

    private CustomerAnalysisAccountsFragment accountsFragment;

    private CustomerAnalysisCostFragment costFragment;

    private CustomerAnalysiPromotionFragment promotionFragment;

    private ImageView customerIcon;
    private TextView dateView;

    /**
     * Last range chosen in the date dialog, null until the dialog first returns, and passed back
     * into the dialog each time it opens. Entries 0 and 1 carry the start and the end as a long
     * time value in their first field filter.
     */
    private FieldFilterParameter[] dateFilters;

    private SelectCustomerManager customerManager;

    /**
     * Hides every tab fragment created so far. A tab never opened is still null and is skipped.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (goodsFragment != null) {
            transaction.hide(goodsFragment);
        }

        if (benefitFragment != null) {
            transaction.hide(benefitFragment);
        }

        if (efficiencyFragment != null) {
            transaction.hide(efficiencyFragment);
        }

        if (accountsFragment != null) {
            transaction.hide(accountsFragment);
        }
        if (costFragment != null) {
            transaction.hide(costFragment);
        }

        if(promotionFragment != null){
            transaction.hide(promotionFragment);
        }
    }

    /**
     * Every call builds a new fragment from the current startDate, endDate and customerId and adds
     * it to R.id.content after hiding the others. Changing the customer or the range therefore
     * takes effect by calling this again. The earlier instance of the same tab is removed.
     * Positions outside 0 to 5 only hide the fragments.
     */
    private void showFragment(int position){

        // Hiding the others and the remove and add for the chosen tab go into one transaction, so
        // they are applied together.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideAllFragments(ft);
        switch(position){
            case 0:
                if (goodsFragment != null) ft.remove(goodsFragment);
                goodsFragment = new CustomerAnalysisGoodsFragment();

                // Each tab receives the same three values under these keys, so a changed key must
                // match what the tab fragment reads.
                Bundle bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mCustomerId", customerId);

                goodsFragment.setArguments(bundle);
                ft.add(R.id.content, goodsFragment);
                break;
            case 1:
                if (benefitFragment != null) ft.remove(benefitFragment);
                benefitFragment = new CustomerAnalysisBenefitFragment();

                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("mStartDate", startDate);
                bundle1.putSerializable("mEndDate", endDate);
                bundle1.putSerializable("mCustomerId", customerId);

                benefitFragment.setArguments(bundle1);

                ft.add(R.id.content, benefitFragment);
                break;
            case 2:
                if (efficiencyFragment != null) ft.remove(efficiencyFragment);
                efficiencyFragment = new CustomerAnalysisEfficiencyFragment();

                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("mStartDate", startDate);
                bundle2.putSerializable("mEndDate", endDate);
                bundle2.putSerializable("mCustomerId", customerId);

                efficiencyFragment.setArguments(bundle2);

                ft.add(R.id.content, efficiencyFragment);
                break;
            case 3:
                if (accountsFragment != null) ft.remove(accountsFragment);
                accountsFragment = new CustomerAnalysisAccountsFragment();

                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("mStartDate", startDate);
                bundle3.putSerializable("mEndDate", endDate);
                bundle3.putSerializable("mCustomerId", customerId);

                accountsFragment.setArguments(bundle3);
                ft.add(R.id.content, accountsFragment);
                break;
            case 4:
                if (costFragment != null) ft.remove(costFragment);
                costFragment = new CustomerAnalysisCostFragment();

                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("mStartDate", startDate);
                bundle4.putSerializable("mEndDate", endDate);
                bundle4.putSerializable("mCustomerId", customerId);

                costFragment.setArguments(bundle4);
                ft.add(R.id.content, costFragment);
                break;
            case 5:
                if (promotionFragment != null) ft.remove(promotionFragment);
                promotionFragment = new CustomerAnalysiPromotionFragment();

                Bundle bundle5 = new Bundle();
                bundle5.putSerializable("mStartDate", startDate);
                bundle5.putSerializable("mEndDate", endDate);
                bundle5.putSerializable("mCustomerId", customerId);

                promotionFragment.setArguments(bundle5);
                ft.add(R.id.content, promotionFragment);
                break;
            default:
                break;
        }

        // commit schedules the transaction rather than applying it at once.
        ft.commit();
    }

    /**
     * Resets all six tabs to gray text on the normal background, then marks the given one with the
     * highlight color and underline. The reset must come first, or it would unmark the chosen tab.
     */
    private void highlightTab(TextView tab) {
        benefitTab.setTextColor(getColorValue(R.color.gray_text));
        efficiencyTab.setTextColor(getColorValue(R.color.gray_text));
        goodsTab.setTextColor(getColorValue(R.color.gray_text));
        accountsTab.setTextColor(getColorValue(R.color.gray_text));
        costTab.setTextColor(getColorValue(R.color.gray_text));
        promotionTab.setTextColor(getColorValue(R.color.gray_text));

        benefitTab.setBackgroundResource(R.color.normality_color);
        efficiencyTab.setBackgroundResource(R.color.normality_color);
        goodsTab.setBackgroundResource(R.color.normality_color);
        accountsTab.setBackgroundResource(R.color.normality_color);
        costTab.setBackgroundResource(R.color.normality_color);
        promotionTab.setBackgroundResource(R.color.normality_color);

        tab.setTextColor(getColorValue(R.color.wechat_result));
        tab.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Routes the six tab labels, the customer icon and the date icon to onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_benefit, this);
        setViewClickListener(R.id.tv_efficiency, this);
        setViewClickListener(R.id.tv_goods, this);
        setViewClickListener(R.id.tv_accounts, this);
        setViewClickListener(R.id.tv_cost, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.iv_customer, this);
        setViewClickListener(R.id.iv_time_select, this);
    }

    /**
     * Both extras may be absent. titleView is looked up only when a name is present, and the
     * customer picker callback later writes to it.
     */
    private void initData() {
        customerId = getIntent().getStringExtra("CUSTOMER_ID");
        customerName = getIntent().getStringExtra("CUSTOMER_NAME");
        if(customerName != null){
            titleView = (TextView)findViewById(R.id.txt_title);
            titleView.setText(customerName);
        }
    }

    /**
     * Creates fragmentManager, the customer picker and the tab views, all of which onClick and
     * showFragment use later.
     */
    private void initView() {
        fragmentManager = getFragmentManager();
        customerManager = new SelectCustomerManager(this, false);
        showBackKey();
        initViews();
        initClick();
    }

    private void initViews(){
        dateView = (TextView)findViewById(R.id.txt_date);
        // The default range is this whole year. Its first and last second are formatted as
        // yyyyMmDd text, then parsed back and moved to the first and last second of those days.
        startDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        endDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        //对时间重新赋值
        if(startDate == null) {
            // On the first call from onCreate both fields are still null, so the year defaults
            // always apply there.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        }

        if(endDate == null){
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        }
        dateView.setText(startDateText + "至" + endDateText);
        goodsTab = (TextView)findViewById(R.id.tv_goods);
        benefitTab = (TextView)findViewById(R.id.tv_benefit);
        efficiencyTab = (TextView)findViewById(R.id.tv_efficiency);
        accountsTab = (TextView)findViewById(R.id.tv_accounts);
        costTab = (TextView)findViewById(R.id.tv_cost);
        promotionTab = (TextView)findViewById(R.id.tv_promotion);
        customerIcon = (ImageView)findViewById(R.id.iv_customer);
        customerIcon.setVisibility(View.VISIBLE);
        // onCreate shows tab 0 first, so its label starts highlighted without going through
        // highlightTab.
        goodsTab.setTextColor(getColorValue(R.color.wechat_result));
        goodsTab.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Turns the dialog's chosen range into new dates and rebuilds the current tab with them. Each
     * of the first two parameters holds its date in the value of its first field filter. That
     * value is parsed as a long, formatted with the pattern given here and parsed back by
     * DateUtils.getTheDay, and then the start and end are moved to the first and last second of
     * their days.
     */
    private void refreshDateRange() {
        if (dateFilters != null && dateFilters.length >= 2) {
            startDateText = DateFormatUtils.format(Long.parseLong(dateFilters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
            endDateText =  DateFormatUtils.format(Long.parseLong(dateFilters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
            dateView.setText(startDateText + "至" + endDateText);

            //对时间重新赋值
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
            // Rebuilds the tab recorded in mTag. For 2, for example, a new efficiency fragment
            // receives the new range. Values outside 0 to 5 rebuild nothing.
            if(mTag == 0){
                showFragment(0);
            }else if(mTag == 1){
                showFragment(1);
            }else if(mTag == 2){
                showFragment(2);
            }else if(mTag == 3) {
                showFragment(3);
            } else if(mTag == 4){
                showFragment(4);
            }else if(mTag == 5){
                showFragment(5);
            }
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Each tab case sets mTag first, so later customer or range changes rebuild the tab now
        // showing.
        switch(v.getId()){
            case R.id.tv_promotion:
                mTag = 5;
                highlightTab(promotionTab);
                showFragment(5);
                break;
            case R.id.tv_benefit:
                mTag = 1;
                highlightTab(benefitTab);
                showFragment(1);
                break;
            case R.id.tv_cost:
                mTag = 4;
                highlightTab(costTab);
                showFragment(4);
                break;
            case R.id.tv_efficiency:
                mTag = 2;
                highlightTab(efficiencyTab);
                showFragment(2);
                break;
            case R.id.tv_goods:
                mTag = 0;
                highlightTab(goodsTab);
                showFragment(0);
                break;
            case R.id.tv_accounts:
                mTag = 3;
                highlightTab(accountsTab);
                showFragment(3);
                break;
            case R.id.iv_customer:
                // A null customer leaves everything as it was. Otherwise the new id and name
                // replace the current ones, and the tab in mTag is rebuilt for that customer with
                // the unchanged date range.
                customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            customerId = customer.getId();
                            customerName = customer.getName();
                            titleView.setText(ObjectUtils.toString(customerName));
                            if(mTag == 0){
                                showFragment(0);
                            }else if(mTag == 1){
                                showFragment(1);
                            }else if(mTag == 2){
                                showFragment(2);
                            }else if(mTag == 3) {
                                showFragment(3);
                            } else if(mTag == 4){
                                showFragment(4);
                            }else if(mTag == 5){
                                showFragment(5);
                            }
                        }
                        return true;
                    }
                }, null, 130);
                break;
            case R.id.iv_time_select:
                // The dialog gets the previous selection, which is null before the first choice.
                // The callback stores whatever it returns, even null or a shorter array, but
                // refreshes only when at least a start and an end parameter are present, and
                // refreshDateRange repeats that check.
                DialogUtils.showMothFiltrateDialog(this, dateFilters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] dateFilterParameters) {
                        dateFilters = dateFilterParameters;
                        if (dateFilters != null && dateFilters.length >= 2) {
                            refreshDateRange();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_analysis);
        // showFragment(0) runs last because it needs fragmentManager and the default dates from
        // initView and the customerId from initData.
        initView();
        initData();
        showFragment(0);
    }
}
