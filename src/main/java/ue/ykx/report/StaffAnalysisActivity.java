/*
 * Shows one salesman's business analysis as six tabbed fragments that all receive the same start
 * date, end date and salesman id as arguments. onCreate binds the views, reads the salesman from
 * the intent and opens tab 0. Tab clicks set mTag, restyle the tab row and call showFragment.
 * Picking another salesman or date range updates the shared fields and rebuilds the fragment for
 * the current mTag, since fresh arguments are the only way new values reach a fragment. The date
 * range starts as the current calendar year.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SelectSalesmanManager;

/**
 * 业务员经营分析
 */
public class StaffAnalysisActivity extends BaseActivity implements  View.OnClickListener{

    private String salesmanName;//业务员名称
    private String salesmanId;//业务员ID

    /**
     * Each fragment field stays null until its tab is first opened, then holds the newest
     * instance; showFragment replaces it on every visit.
     */
    private StaffAnalysisCustomerFragment customerFragment;//客户分析
    private StaffAnalysisGoodsFragment goodsFragment;//商品分析
    private StaffAnalysisBenefitFragment benefitFragment;//效益分析
    private StaffAnalysisEfficiencyFragment efficiencyFragment;//客户效能分析
    private StaffAnalysisGrowUpFragment growUpFragment;//客户增长分析
    private StaffAnalysisCostFragment costFragment;//促销费用分析
    /**
     * Index of the selected tab, 0 to 5, matching the cases in showFragment; only onClick sets it,
     * and the salesman and date callbacks read it to rebuild the same tab.
     */
    private int mTag = 0;

    private FragmentManager fragmentManager;//Fragment管理类

    private SelectSalesmanManager salesmanManager;

    private TextView tabCustomer;//客户分析
    private TextView tabBenefit;//效益分析
    private TextView tabEfficiency;//客户效能
    private TextView tabGrowUp;//客户增长
    private TextView tabPromotion;//促销费用分析
    private TextView tabGoods;//商品分析

    private TextView titleText;//标题设置，显示业务员名字
    private TextView dateText;//日期区间选择
    /**
     * Text form of the range, shown in dateText and parsed back into startDate and endDate.
     */
    private String startDateStr;
    private String endDateStr;

    /**
     * Start of the first day and end of the last day of the range, passed unchanged to whichever
     * fragment is built next.
     */
    private Date startDate;//分析起始时间
    private Date endDate;//分析截止时间
    /**
     * Last selection returned by the date dialog and handed to the dialog on each open; null until
     * the first pick, so applyDateFilter does nothing before then.
     */
    private FieldFilterParameter[] dateFilters;

    /**
     * Hides every fragment built so far; a null field means that tab was never opened and is
     * skipped.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (null != customerFragment) {
            fragmentTransaction.hide(customerFragment);
        }
        if (null != goodsFragment) {
            fragmentTransaction.hide(goodsFragment);
        }
        if (null != benefitFragment) {
            fragmentTransaction.hide(benefitFragment);
        }
        if (null != efficiencyFragment) {
            fragmentTransaction.hide(efficiencyFragment);
        }
        if (null != growUpFragment) {
            fragmentTransaction.hide(growUpFragment);
        }
        if (null != costFragment) {
            fragmentTransaction.hide(costFragment);
        }

    }

    /**
     * 展现选中的fragment
     *
     * @param selectTag 选中的fragment标签
     */
    private void showFragment(int selectTag) {
        // One transaction holds the hide, remove and add steps, so the container changes only at
        // commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Runs before the switch reassigns a field; the instance that field held until now is
        // then removed. A tag outside 0 to 5 leaves every fragment hidden and adds none.
        hideFragments(transaction);
        switch (selectTag) {
            case 0://客户分析
                // The old instance is removed and a new one built rather than shown again, so its
                // arguments always carry the current startDate, endDate and salesmanId, for
                // example after a new date range is picked.
                if (null != customerFragment) {
                    transaction.remove(customerFragment);
                }
                 customerFragment = new StaffAnalysisCustomerFragment();
                Bundle customerArguments = new Bundle();
                customerArguments.putSerializable("mStartDate",startDate);
                customerArguments.putSerializable("mEndDate",endDate);
                customerArguments.putSerializable("mSalemanId",salesmanId);
                customerFragment.setArguments(customerArguments);
                // Fragments of other tabs stay added but hidden, so the container holds at most
                // one instance per tab, and only the one added here is visible.
                transaction.add(R.id.content, customerFragment);
                break;
            // Cases 1 to 5 repeat case 0's remove, rebuild and add steps for their own field and
            // fragment type, with the same three argument keys.
            case 1://商品分析
                if (null != goodsFragment) {
                    transaction.remove(goodsFragment);
                }
                 goodsFragment = new StaffAnalysisGoodsFragment();
                Bundle goodArguments = new Bundle();
                goodArguments.putSerializable("mStartDate",startDate);
                goodArguments.putSerializable("mEndDate",endDate);
                goodArguments.putSerializable("mSalemanId",salesmanId);
                goodsFragment.setArguments(goodArguments);
                transaction.add(R.id.content, goodsFragment);
                break;
            case 2://效益分析
                if (null != benefitFragment) {
                    transaction.remove(benefitFragment);
                }
                 benefitFragment = new StaffAnalysisBenefitFragment();
                Bundle benefitArguments = new Bundle();
                benefitArguments.putSerializable("mStartDate",startDate);
                benefitArguments.putSerializable("mEndDate",endDate);
                benefitArguments.putSerializable("mSalemanId",salesmanId);
                benefitFragment.setArguments(benefitArguments);
                transaction.add(R.id.content, benefitFragment);
                break;
            case 3://客户效能分析
                if (null != efficiencyFragment) {
                    transaction.remove(efficiencyFragment);
                }
                 efficiencyFragment = new StaffAnalysisEfficiencyFragment();
                Bundle efficiencyArguments = new Bundle();
                efficiencyArguments.putSerializable("mStartDate",startDate);
                efficiencyArguments.putSerializable("mEndDate",endDate);
                efficiencyArguments.putSerializable("mSalemanId",salesmanId);
                efficiencyFragment.setArguments(efficiencyArguments);
                transaction.add(R.id.content, efficiencyFragment);
                break;
            case 4://客户增长分析
                if (null != growUpFragment) {
                    transaction.remove(growUpFragment);
                }
                 growUpFragment = new StaffAnalysisGrowUpFragment();
                Bundle growUpArguments = new Bundle();
                growUpArguments.putSerializable("mStartDate",startDate);
                growUpArguments.putSerializable("mEndDate",endDate);
                growUpArguments.putSerializable("mSalemanId",salesmanId);
                growUpFragment.setArguments(growUpArguments);
                transaction.add(R.id.content, growUpFragment);
                break;
            case 5://促销分析
                if (null != costFragment) {
                    transaction.remove(costFragment);
                }
                 costFragment = new StaffAnalysisCostFragment();
                Bundle costArguments = new Bundle();
                costArguments.putSerializable("mStartDate",startDate);
                costArguments.putSerializable("mEndDate",endDate);
                costArguments.putSerializable("mSalemanId",salesmanId);
                costFragment.setArguments(costArguments);
                transaction.add(R.id.content, costFragment);
                break;
        }
        // Until commit runs, none of the hide, remove or add steps above take effect.
        transaction.commit();
    }

    /**
     * 选中的标签高亮
     */
    private void highlightTab(TextView view) {
        // All six tabs are first reset to the plain gray look, so only the passed view ends up
        // highlighted, whichever tab was highlighted before.
        tabCustomer.setTextColor(getColorValue(R.color.gray_text));
        tabGoods.setTextColor(getColorValue(R.color.gray_text));
        tabBenefit.setTextColor(getColorValue(R.color.gray_text));
        tabEfficiency.setTextColor(getColorValue(R.color.gray_text));
        tabGrowUp.setTextColor(getColorValue(R.color.gray_text));
        tabPromotion.setTextColor(getColorValue(R.color.gray_text));

        tabCustomer.setBackgroundResource(R.color.normality_color);
        tabGoods.setBackgroundResource(R.color.normality_color);
        tabBenefit.setBackgroundResource(R.color.normality_color);
        tabEfficiency.setBackgroundResource(R.color.normality_color);
        tabGrowUp.setBackgroundResource(R.color.normality_color);
        tabPromotion.setBackgroundResource(R.color.normality_color);

        view.setTextColor(getColorValue(R.color.wechat_result));
        view.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Routes each tab, the date picker icon and the salesman icon to onClick, which tells them
     * apart by view id.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_customer, this);//客户分析
        setViewClickListener(R.id.tv_customer_goods, this);//商品分析
        setViewClickListener(R.id.tv_staff, this);
        setViewClickListener(R.id.tv_benefit, this);//效益分析
        setViewClickListener(R.id.tv_customer_efficiency, this);//客户效能分析
        setViewClickListener(R.id.tv_grow_up, this);//客户增长分析
        setViewClickListener(R.id.tv_customer_promotion, this);//促销费用分析
        setViewClickListener(R.id.iv_time_select,this);
        setViewClickListener(R.id.iv_customer,this);
    }

    private void initData(){
        // The salesman arrives through intent extras under these exact keys, and its id is later
        // sent to the fragments under the same "mSalemanId" key.
        salesmanName = getIntent().getStringExtra("mSalemanName");
        salesmanId = getIntent().getStringExtra("mSalemanId");
        // An empty or missing name leaves the title as it was; the id is kept either way.
        if(StringUtils.isNotEmpty(salesmanName)){
            setTitle(salesmanName);
        }
    }

    private void initView(){
        // The salesman picker is built once here and reused on every press of the salesman icon.
        salesmanManager = new SelectSalesmanManager(this,false,true);

        // showFragment needs fragmentManager, so initView must run before the first showFragment
        // call in onCreate.
        fragmentManager = this.getFragmentManager();//获取fragment管理器

        showBackKey();//标题左边返回键
        bindViews();
        initClick();
    }

    private void bindViews() {
        dateText = (TextView) findViewById(R.id.txt_date);

        // The defaults come from the first and last second of the current year, formatted with the
        // yyyyMmDd pattern for display.
        startDateStr = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        endDateStr = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        // Both dates are null on first bind, so the default year range is always applied then.
        if(startDate == null){//初始化默认时间》》本年
            // The string is parsed back to a day and widened to its first second, and the end to
            // its last second, so both edge days are fully inside the range.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateStr)).getTime();
        }
        if(endDate == null){
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateStr));
        }
        dateText.setText(startDateStr + "至" + endDateStr);

        titleText = (TextView) findViewById(R.id.txt_title);

        tabCustomer = (TextView) findViewById(R.id.tv_customer);
        tabBenefit = (TextView) findViewById(R.id.tv_benefit);
        tabEfficiency = (TextView) findViewById(R.id.tv_customer_efficiency);
        tabGrowUp = (TextView) findViewById(R.id.tv_grow_up);
        tabPromotion = (TextView) findViewById(R.id.tv_customer_promotion);
        tabGoods = (TextView) findViewById(R.id.tv_customer_goods);

        // The salesman icon is shown here so the salesman can be changed from this screen.
        findViewById(R.id.iv_customer).setVisibility(View.VISIBLE);

        //默认显示第一页 有客户分析
        tabCustomer.setTextColor(getColorValue(R.color.wechat_result));
        // Matches mTag's starting value of 0 and the showFragment(0) call in onCreate, so the
        // customer tab is marked before any click.
        tabCustomer.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * 应用日期过滤器
     */
    private void applyDateFilter() {
        // Fewer than two filters give no start and end pair, so the shown range and dates stay as
        // they were.
        if (dateFilters == null || dateFilters.length < 2) {
            return;
        }
        // Only the first field filter of each parameter is read, and its value must be a
        // millisecond count in text form; a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        startDateStr = DateFormatUtils.format(Long.parseLong(dateFilters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
        endDateStr = DateFormatUtils.format(Long.parseLong(dateFilters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");

        dateText.setText(startDateStr + "至" + endDateStr);
        // Same day widening as in bindViews: first second of the start day, last second of the end
        // day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateStr)).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateStr));

        //刷新fragment的Arguments
        if(mTag == 0){//客户分析
            // Each branch passes the value it tests, so for 0 to 5 the chain acts as
            // showFragment(mTag); with mTag 1, for example, the goods tab is rebuilt with the new
            // range.
            showFragment(0);
        }else if(mTag == 1){//商品分析
            showFragment(1);
        }else if(mTag == 2){//效益分析
            showFragment(2);
        }else if(mTag == 3){//客户效能
            showFragment(3);
        }else if(mTag == 4){//客户增长
            showFragment(4);
        }else if(mTag == 5){//促销费用分析
            showFragment(5);
        }


    }
    @Override
    public void onClick(View view) {
        // Tab cases always set mTag before highlightTab and showFragment, so later rebuilds target
        // the tab the user last chose.
        switch (view.getId()) {
            case R.id.tv_customer:
                mTag = 0;
                highlightTab(tabCustomer);
                showFragment(0);
                break;

            case R.id.tv_customer_goods:
                mTag = 1;
                highlightTab(tabGoods);
                showFragment(1);
                break;

            case R.id.tv_benefit:
                mTag = 2;
                highlightTab(tabBenefit);
                showFragment(2);
                break;

            case R.id.tv_customer_efficiency:
                mTag = 3;
                highlightTab(tabEfficiency);
                showFragment(3);
                break;

            case R.id.tv_grow_up:
                mTag = 4;
                highlightTab(tabGrowUp);
                showFragment(4);
                break;

            case R.id.tv_customer_promotion:
                mTag = 5;
                highlightTab(tabPromotion);
                showFragment(5);
                break;

            case R.id.iv_customer:
                // The chosen salesman arrives in this callback and the result is applied only
                // there.
                salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    @Override
                    public boolean callback(EnterpriseUserVo vo) {
                        // A null selection leaves the salesman, title and fragments unchanged.
                        if (vo != null) {
                            salesmanName = vo.getName();
                            salesmanId = vo.getId();
                            // The title view shows the new name; the old fragment keeps its old
                            // arguments until the rebuild below.
                            titleText.setText(salesmanName);

                            //刷新fragment
                            if(mTag == 0){//客户分析
                                // Rebuilding the current tab is how the new salesmanId reaches the
                                // fragment.
                                showFragment(0);
                            }else if(mTag == 1){//商品分析
                                showFragment(1);
                            }else if(mTag == 2){//效益分析
                                showFragment(2);
                            }else if(mTag == 3){//客户效能
                                showFragment(3);
                            }else if(mTag == 4){//客户增长
                                showFragment(4);
                            }else if(mTag == 5){//促销费用分析
                                showFragment(5);
                            }
                        }
                        // True is returned for both a chosen salesman and a null one.
                        return true;
                    }
                });

                break;

            case R.id.iv_time_select:
                // The previous selection is handed to the dialog, and the result is handled only
                // in the callback.
                DialogUtils.showMothFiltrateDialog(this, dateFilters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] dateFilter) {
                        // The result is stored even when it has fewer than two entries; only a
                        // full pair updates the range.
                        dateFilters = dateFilter;
                        if (dateFilters != null && dateFilters.length >= 2) {
                            applyDateFilter();//更新 分析起始时间  终止时间。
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
        setContentView(R.layout.activity_staff_analysis);

        // initView runs first because bindViews sets the default dates and initData needs nothing
        // from it; showFragment(0) must come last, once fragmentManager, the dates and salesmanId
        // are all set.
        initView();
        initData();

        showFragment(0);//默认到客户分析页面分析
    }
}
