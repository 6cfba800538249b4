/*
 * Runs a sales journal screen with four tabs (daily, billing, stock removal, receipts), each shown
 * by a fragment that receives the current start and end dates and, for the last three, a project
 * filter string. Tab clicks, the preset date buttons, the two date pickers and selector results
 * all end in showFragment, which hides the existing fragments and adds a fresh instance for the
 * tab held in mTag. The project filter is picked in CommonSelectorActivity and comes back through
 * onActivityResult under request codes 155, 156 and 157, one per filtering tab. An EventBus
 * EventSalesJournal can also set the dates, project and tab; the activity registers in onCreate
 * and unregisters in onDestroy.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.EventSalesJournal;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.view.SalesJournalBillingFragment;
import ue.ykx.view.SalesJournalDailyFragment;
import ue.ykx.view.SalesJournalReceiptsFragment;
import ue.ykx.view.SalesJournalStockRemovalFragment;

/**
 * 销售日报
 */
public class SalesJournalActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created in initView on the content container; setButtonBackground and
     * setDateButtonBackground hide it, so it must exist before any tab or date button is clicked.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private TextView dailyTagText;//日报签
    private TextView billingTagText;//开单签
    private TextView stockRemovalTagText;//缺货签
    private TextView receiptsTagText;//回款签
    private TextView yesterdayButton;//昨日按钮
    private TextView todayButton;// 今日按钮
    private TextView lastMonthButton;// 上个月按钮
    private TextView thisMonthButton;//本月按钮
    private TextView thisSeasonButton;// 本季度按钮
    private TextView thisYearButton;// 本年按钮
    private TextView startMonthText;//开始月份
    private TextView endMonthText;//结束月份
    private SalesJournalDailyFragment dailyFragment;//日报
    private SalesJournalStockRemovalFragment stockRemovalFragment;//缺货
    private SalesJournalReceiptsFragment receiptsFragment;//回款
    private SalesJournalBillingFragment billingFragment;//开单
    private TextView projectBillText;//项目冒号后的文字
    private TextView projectStockText;//项目冒号后的文字
    private TextView projectReceiptsText;//项目冒号后的文字
    private FragmentManager fragmentManager;
    /**
     * Clickable row holding the three project labels; showFragment hides it on the daily tab and
     * shows it on the other three, with only the matching label visible.
     */
    private TableRow projectRow;//应项目显示

    //选择器中需要的内容
    private static String[]billingOptions;//筛选字符数组
    /**
     * Like billingOptions, filled from string resources in bindViews; index 1 is the default
     * receipts label, while billing and stock default to index 0.
     */
    private static String[]receiptsOptions;
    private static String[]stockOptions;
    /**
     * Lists passed to CommonSelectorActivity; each holds one SelectorObject per option string, in
     * array order.
     */
    private ArrayList<SelectorObject> billingSelectors;//筛选的字符数组
    private ArrayList<SelectorObject> receiptsSelectors;
    private ArrayList<SelectorObject> stockSelectors;
    /**
     * Only a loop temporary for bindViews; each iteration assigns a new instance, so no two list
     * entries share an object.
     */
    private SelectorObject selectorObject;
    /**
     * Project text from the last EventSalesJournal that carried one; showFragment uses it only
     * while pendingTag matches the tab being built.
     */
    private String selectedProject;//收到的项目内容
    /**
     * Stays null until a date button, picker or event sets it; showFragment passes these fields,
     * possibly null, straight into each fragment's arguments.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Last tab index received by event; it keeps its old value when an event carries -1.
     */
    private int type = 0;
    /**
     * Set by selectTab to the event's tab and cleared to 0 once showFragment has put
     * selectedProject into that tab's arguments.
     */
    private int pendingTag = 0;
    private int mTag = 0;//默认0为日报，1为开单，2为缺货，3为回款


    /**
     * 选择器显示
     */
    private void startSelectorActivity(int title, String name, ArrayList<SelectorObject> selector, int requestCode) {
        // The requestCode comes back in onActivityResult, which uses it to pick which project
        // label receives the chosen name; name carries the label currently shown.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selector);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 隐藏Fragment里面的View
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only hides, it never removes: each fragment stays added in R.id.content, and the null
        // checks skip tabs never opened.
        if (dailyFragment != null) {
            transaction.hide(dailyFragment);
        }
        if (billingFragment != null) {
            transaction.hide(billingFragment);
        }
        if (stockRemovalFragment != null) {
            transaction.hide(stockRemovalFragment);
        }
        if (receiptsFragment != null) {
            transaction.hide(receiptsFragment);
        }
    }

    /**
     * 选择哪一个签
     */
    private void selectTab(Date startDate, Date endDate, String project, int type) {
        // Only types 1 to 3 switch tabs; type 0 or any other value changes nothing on screen. The
        // fragment takes its dates from the startDate and endDate fields, which onPostingEvent has
        // already set before calling.
        if (type == 1) {
            mTag = 1;
            // pendingTag equal to the tab makes showFragment take selectedProject instead of the
            // label text.
            pendingTag = type;
            // Clears every tab's background first; the next line then marks this tab, middle tabs
            // with a plain color and the last tab with a right-edge drawable.
            setButtonBackground(R.id.tv_tag2);
            findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
            projectBillText.setText(project);
            showFragment(1);

        } else if (type == 2) {
            mTag = 2;
            pendingTag = type;
            setButtonBackground(R.id.tv_tag3);
            findViewById(R.id.tv_tag3).setBackgroundResource(R.color.main_color);
            projectStockText.setText(project);
            showFragment(2);
        } else if (type == 3) {
            mTag = 3;
            pendingTag = type;
            setButtonBackground(R.id.tv_tag4);
            findViewById(R.id.tv_tag4).setBackgroundResource(R.drawable.btn_selector_right);
            projectReceiptsText.setText(project);
            showFragment(3);
        }

    }

    /**
     * 转化日期为限定格式
     */
    private String formatDate(Date date) {
        // A new formatter per call uses the default locale and time zone and writes a four-digit
        // year and zero-padded month and day, so single-digit months and days get a leading 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);

    }

    /**
     * 显示碎片
     */
    private void showFragment(int index) {
        // Every call builds a new fragment for the index, so switching tabs or changing a filter
        // always reloads from fresh arguments; an index outside 0 to 3 only hides the current
        // fragments and commits.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (index) {
            case 0: {
                // The daily tab takes no project filter, so the whole project row and all three
                // labels are hidden.
                projectRow.setVisibility(View.GONE);
                projectBillText.setVisibility(View.GONE);
                projectStockText.setVisibility(View.GONE);
                projectReceiptsText.setVisibility(View.GONE);

                dailyFragment = new SalesJournalDailyFragment();
                Bundle bundle = new Bundle();
                // The same two keys are written in all four cases; renaming one means changing it
                // in every case.
                bundle.putSerializable("noConfisrmStartDate", startDate);
                bundle.putSerializable("noConfirmEndDate", endDate);
                dailyFragment.setArguments(bundle);
                transaction.add(R.id.content, dailyFragment);
                break;
            }
            case 1: {
                projectRow.setVisibility(View.VISIBLE);
                projectBillText.setVisibility(View.VISIBLE);
                projectStockText.setVisibility(View.GONE);
                projectReceiptsText.setVisibility(View.GONE);

                billingFragment = new SalesJournalBillingFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("noConfisrmStartDate", startDate);
                bundle.putSerializable("noConfirmEndDate", endDate);

                // An event-driven switch hands over selectedProject once, then pendingTag is
                // cleared so later reloads of this tab use whatever the label shows, e.g. a name
                // picked in the selector.
                if (pendingTag == 1) {
                    bundle.putString("mProjectColon", selectedProject);
                    pendingTag = 0;
                } else {
                    bundle.putString("mProjectColon", projectBillText.getText().toString());
                }

                billingFragment.setArguments(bundle);
                transaction.add(R.id.content, billingFragment);
                break;
            }

            case 2: {
                projectRow.setVisibility(View.VISIBLE);
                projectBillText.setVisibility(View.GONE);
                projectStockText.setVisibility(View.VISIBLE);
                projectReceiptsText.setVisibility(View.GONE);

                stockRemovalFragment = new SalesJournalStockRemovalFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("noConfisrmStartDate", startDate);
                bundle.putSerializable("noConfirmEndDate", endDate);
                // Same one-time hand-over as the billing case, keyed on 2.
                if (pendingTag == 2) {
                    bundle.putString("mProjectColon", selectedProject);
                    pendingTag = 0;
                } else {
                    bundle.putString("mProjectColon", projectStockText.getText().toString());
                }
                stockRemovalFragment.setArguments(bundle);
                transaction.add(R.id.content, stockRemovalFragment);
                break;
            }
            case 3: {
                projectRow.setVisibility(View.VISIBLE);
                projectBillText.setVisibility(View.GONE);
                projectStockText.setVisibility(View.GONE);
                projectReceiptsText.setVisibility(View.VISIBLE);

                receiptsFragment = new SalesJournalReceiptsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("noConfisrmStartDate", startDate);
                bundle.putSerializable("noConfirmEndDate", endDate);
                // Same one-time hand-over as the billing case, keyed on 3.
                if (pendingTag == 3) {
                    bundle.putString("mProjectColon", selectedProject);
                    pendingTag = 0;
                } else {
                    bundle.putString("mProjectColon", projectReceiptsText.getText().toString());
                }
                receiptsFragment.setArguments(bundle);
                transaction.add(R.id.content, receiptsFragment);
                break;
            }
            default: {
                break;
            }
        }
        // One commit applies both the hides and the add, so the old fragment disappears as the new
        // one appears.
        transaction.commit();
    }

    /**
     * 显示日期并重新加载当前签的碎片
     */

    private void loadData(Date start, Date end) {

        // Missing ends fall back to today's bounds for the two labels only; e.g. start set and end
        // null shows the start day through today. The fragments still get the startDate and
        // endDate fields through showFragment.
        Date startMonth;
        Date endMonth;
        // 开始日期不为空，结束日期为空
        if (start != null && end == null) {
            startMonth = start;
            endMonth = DateUtils.getLastSecondOfToday();
            // 结束日期不为空，开始日期为空
        } else if (start == null && end != null) {
            startMonth = DateUtils.getFirstSecondOfToday();
            endMonth = end;
        } else if (start == null) {
            startMonth = DateUtils.getFirstSecondOfToday();
            endMonth = DateUtils.getLastSecondOfToday();
        } else {
            startMonth = start;
            endMonth = end;
        }
        startMonthText.setText(ObjectUtils.toString(DateFormatUtils.format(startMonth, DateFormatUtils.yyyyMmDd)));
        endMonthText.setText(ObjectUtils.toString(DateFormatUtils.format(endMonth, DateFormatUtils.yyyyMmDd)));
        // Rebuilds the fragment for the current tab so it picks up the new dates and label text;
        // an mTag outside 0 to 3 only refreshes the labels.
        if(mTag == 0) {
            showFragment(0);
        }else if(mTag == 1){
            showFragment(1);
        }else if(mTag == 2){
            showFragment(2);
        }else if(mTag == 3){
            showFragment(3);
        }
    }
    /**
     * 给对应的View设置监听器
     * */
    private void initClick(){
        // Must run after bindViews, since projectRow is wired directly and is only assigned there.
        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.txt_start_month, this);
        setViewClickListener(R.id.txt_end_month, this);
        setViewClickListener(R.id.btn_dia_yesterday, this);
        setViewClickListener(R.id.btn_dia_today, this);
        setViewClickListener(R.id.btn_last_month, this);
        setViewClickListener(R.id.btn_dia_month, this);
        setViewClickListener(R.id.btn_dia_season, this);
        setViewClickListener(R.id.btn_dia_year, this);
        projectRow.setOnClickListener(this);
    }

    /**
     * 初始化View的方法
     */
    private void initView() {
        //获取加载错误信息View
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.content));
        //bindView绑定View
        bindViews();
        //默认显示的是日报（Fragment）
        showFragment(0);
        showBackKey();
        // Listeners are attached last, once the views and the first fragment exist.
        initClick();
    }

    /**
     * bindView绑定View的方法
     */
    private void bindViews() {
        // Tab labels come from resources; the date labels below start at today's first and last
        // second, so a picker callback can read a date back when the other field is still null.
        dailyTagText = (TextView) findViewById(R.id.tv_tag1);
        billingTagText = (TextView) findViewById(R.id.tv_tag2);
        stockRemovalTagText = (TextView) findViewById(R.id.tv_tag3);
        receiptsTagText = (TextView) findViewById(R.id.tv_tag4);

        dailyTagText.setText(R.string.daily);
        billingTagText.setText(R.string.billing);
        stockRemovalTagText.setText(R.string.stock_removal);
        receiptsTagText.setText(R.string.receipts);

        yesterdayButton = (TextView) findViewById(R.id.btn_dia_yesterday);
        todayButton = (TextView) findViewById(R.id.btn_dia_today);
        lastMonthButton = (TextView) findViewById(R.id.btn_last_month);
        thisMonthButton = (TextView) findViewById(R.id.btn_dia_month);
        thisSeasonButton = (TextView) findViewById(R.id.btn_dia_season);
        thisYearButton = (TextView) findViewById(R.id.btn_dia_year);

        startMonthText = (TextView) findViewById(R.id.txt_start_month);
        endMonthText = (TextView) findViewById(R.id.txt_end_month);
        startMonthText.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfToday(), DateFormatUtils.yyyyMmDd)));
        endMonthText.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfToday(), DateFormatUtils.yyyyMmDd)));

        projectBillText = (TextView) findViewById(R.id.txt_project_bill);
        projectStockText = (TextView) findViewById(R.id.txt_project_stock);
        projectReceiptsText = (TextView) findViewById(R.id.txt_project_receipts);
        projectRow = (TableRow) findViewById(R.id.tr_project);

        //选择器中的内容
        billingOptions= new String[]{
                getString(R.string.all), getString(R.string.un_reviewed), getString(R.string.reviewed_not_stock_removal),
                getString(R.string.have_outbound)
        };

        // Billing starts on its first option; this text is what showFragment passes when no event
        // project is pending.
        projectBillText.setText(ObjectUtils.toString(billingOptions[0]));
        billingSelectors = new ArrayList<>();
        for (int i = 0; i < billingOptions.length; i++) {
            selectorObject = new SelectorObject();
            selectorObject.setName(billingOptions[i]);
            billingSelectors.add(selectorObject);
        }

        receiptsOptions= new String[]{
                getString(R.string.pre_receipt), getString(R.string.the_day_of_delivery_and_collection_b), getString(R.string.debts)
        };

        // Receipts start on the second option rather than the first.
        projectReceiptsText.setText(ObjectUtils.toString(receiptsOptions[1]));
        receiptsSelectors = new ArrayList<>();
        for (int i = 0; i < receiptsOptions.length; i++) {
            selectorObject = new SelectorObject();
            selectorObject.setName(receiptsOptions[i]);
            receiptsSelectors.add(selectorObject);
        }

        stockOptions = new String[]{
                getString(R.string.all), getString(R.string.not_sign), getString(R.string.sign_un_collected_funds),
                getString(R.string.finishedReceipt_owe_order_receive)
        };

        // Stock removal starts on its first option.
        projectStockText.setText(ObjectUtils.toString(stockOptions[0]));
        stockSelectors = new ArrayList<>();
        for (int i = 0; i < stockOptions.length; i++) {
            selectorObject = new SelectorObject();
            selectorObject.setName(stockOptions[i]);
            stockSelectors.add(selectorObject);
        }

    }

    /**
     * 选择器中内容更换的ActivityResult处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a null intent or a missing name leaves the labels and the
        // fragment unchanged. Each request code updates only its own label, then loadData rebuilds
        // the fragment for mTag.
        if (data != null) {
            String name = data.getStringExtra("name");
            // 155, 156 and 157 are the codes sent from the tr_project case in onClick for billing,
            // stock removal and receipts.
            if (requestCode == 155) {
                if (name != null) {
                    projectBillText.setText(name);
                    loadData(startDate,endDate);
                }
            } else if (requestCode == 156) {
                if (name != null) {
                    projectStockText.setText(name);
                    loadData(startDate, endDate);
                }
            } else if (requestCode == 157) {
                if (name != null) {
                    projectReceiptsText.setText(name);
                    loadData(startDate, endDate);
                }
            }
        }
    }


    /**
     * 点击事件的监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tag1:
                //日报
                mTag = 0;
                // Tab clicks rebuild the tab's fragment with the current date fields and label
                // text; the first tab gets a left-edge drawable and the last a right-edge one.
                setButtonBackground(R.id.tv_tag1);
                findViewById(R.id.tv_tag1).setBackgroundResource(R.drawable.btn_selector_left);
                showFragment(mTag);
                break;
            case R.id.tv_tag2:
                mTag = 1;
                //开单
                setButtonBackground(R.id.tv_tag2);
                findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
                showFragment(mTag);
                break;
            case R.id.tv_tag3:
                //缺货
                mTag = 2;
                setButtonBackground(R.id.tv_tag3);
                findViewById(R.id.tv_tag3).setBackgroundResource(R.color.main_color);
                showFragment(mTag);
                break;
            case R.id.tv_tag4:
                //回款
                mTag = 3;
                setButtonBackground(R.id.tv_tag4);
                findViewById(R.id.tv_tag4).setBackgroundResource(R.drawable.btn_selector_right);
                showFragment(mTag);
                break;
            case R.id.txt_start_month:
                // 开始日期
                TimePickerView pvts = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        startMonthText.setText(formatDate(date));
                        startDate = date;
                        if (endDate == null) {
                            endDate = DateUtils.getTheDay(endMonthText.getText().toString());
                        }
                        loadData(startDate, endDate);
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "").build();
                //弹出选择器时把时间重设为当前时间
                pvts.setDate(Calendar.getInstance());
                pvts.show();
                break;
            case R.id.txt_end_month:
                // 结束日期
                TimePickerView pvte = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endMonthText.setText(formatDate(date));
                        endDate = date;
                        if (startDate == null) {
                            startDate = DateUtils.getTheDay(startMonthText.getText().toString());
                        }
                        loadData(startDate, endDate);
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "").build();
                //弹出选择器时把时间重设为当前时间
                pvte.setDate(Calendar.getInstance());
                pvte.show();
                break;
            case R.id.btn_dia_yesterday:
                //昨日
                setDateButtonBackground(R.id.btn_dia_yesterday);
                startDate = DateUtils.getFirstSecondOfYesterday();
                endDate = DateUtils.getLastSecondOfYesterday();
                loadData(startDate, endDate);
                break;
            case R.id.btn_dia_today:
                // 今日
                setDateButtonBackground(R.id.btn_dia_today);
                startDate = DateUtils.getFirstSecondOfToday();
                endDate = DateUtils.getLastSecondOfToday();
                loadData(startDate, endDate);
                break;
            case R.id.btn_last_month:
                // 上个月
                setDateButtonBackground(R.id.btn_last_month);
                // Previous calendar month, from its first second to its last.
                startDate = DateUtils.getFirstSecondOfUpMonth();
                endDate = DateUtils.getLastSecondOfUpMonth();
                loadData(startDate, endDate);
                break;
            case R.id.btn_dia_month:
                // 本月
                setDateButtonBackground(R.id.btn_dia_month);
                startDate = DateUtils.getFirstSecondOfThisMonth();
                endDate = DateUtils.getLastSecondOfThisMonth();
                loadData(startDate, endDate);
                break;
            case R.id.btn_dia_season:
                // 本季度
                setDateButtonBackground(R.id.btn_dia_season);
                // Current quarter, from its first second to its last.
                startDate = DateUtils.getFirstSecondOfThisSeason();
                endDate = DateUtils.getLastSecondOfThisSeason();
                loadData(startDate, endDate);
                break;
            case R.id.btn_dia_year:
                // 本年
                setDateButtonBackground(R.id.btn_dia_year);
                startDate = DateUtils.getFirstSecondOfThisYear();
                endDate = DateUtils.getLastSecondOfThisYear();
                loadData(startDate, endDate);
                break;
            // The daily tab (mTag 0) opens no selector; its project row is hidden there anyway.
            case R.id.tr_project:
                if (mTag == 1) {
                    startSelectorActivity(R.string.title_select_project, projectBillText.getText().toString(), billingSelectors, 155);
                } else if (mTag == 2) {
                    startSelectorActivity(R.string.title_select_project, projectStockText.getText().toString(), stockSelectors, 156);
                } else if (mTag == 3) {
                    startSelectorActivity(R.string.title_select_project, projectReceiptsText.getText().toString(), receiptsSelectors, 157);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and fragmentManager must be
        // assigned before initView, whose showFragment(0) begins a transaction with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_journal);
        EventBus.getDefault().register(this);
        fragmentManager = getFragmentManager();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so no event reaches this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收销售日报事件，切换到对应的签
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostingEvent(EventSalesJournal eventSalesJournal) {
        // 事件传过来的日期
        if (eventSalesJournal.getmStartDate() != null) {
            // Start is moved to the first second of its day and end to the last second of its day,
            // so a range covers both days in full.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(eventSalesJournal.getmStartDate()).getTime();
        }

        if (eventSalesJournal.getmEndDate() != null) {
            endDate = DateUtils.getLastSecondOfTheDay(eventSalesJournal.getmEndDate());
        }

        // A null project and a type of -1 mean no change: the fields keep earlier values, so a
        // partial event reuses the last project and tab.
        if (eventSalesJournal.getmProjectColon() != null) {
            selectedProject = eventSalesJournal.getmProjectColon();
        }

        if (eventSalesJournal.getmType() != -1) {
            type = eventSalesJournal.getmType();
        }
        // Called even when nothing changed; with type still 0 it switches nothing.
        selectTab(startDate, endDate, selectedProject, type);
    }

    /**
     * 签内文字颜色与按钮背景色切换
     */
    public void setButtonBackground(int id) {
        // Resets all four tabs to no background and the normal text color, then recolors only the
        // given id; callers set that tab's background afterwards, so this must run first or the
        // mark would be wiped.
        dailyTagText.setBackgroundResource(0);
        billingTagText.setBackgroundResource(0);
        stockRemovalTagText.setBackgroundResource(0);
        receiptsTagText.setBackgroundResource(0);

        dailyTagText.setTextColor(getResources().getColor(R.color.main_color));
        billingTagText.setTextColor(getResources().getColor(R.color.main_color));
        stockRemovalTagText.setTextColor(getResources().getColor(R.color.main_color));
        receiptsTagText.setTextColor(getResources().getColor(R.color.main_color));

        TextView btnText = (TextView) findViewById(id);
        btnText.setTextColor(getResources().getColor(R.color.main_text));
        // Any load-error view that is showing is hidden on a tab change.
        loadErrorViewManager.hide();
    }

    /**
     * 日期按钮文字颜色与背景切换
     */
    public void setDateButtonBackground(int id) {
        // Unlike the tab version, this sets the selected button's background itself, after
        // resetting all six buttons.
        yesterdayButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        todayButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        lastMonthButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        thisMonthButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        thisSeasonButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        thisYearButton.setBackgroundResource(R.drawable.btn_screen_data_selector);

        yesterdayButton.setTextColor(getResources().getColor(R.color.main_color));
        todayButton.setTextColor(getResources().getColor(R.color.main_color));
        lastMonthButton.setTextColor(getResources().getColor(R.color.main_color));
        thisMonthButton.setTextColor(getResources().getColor(R.color.main_color));
        thisSeasonButton.setTextColor(getResources().getColor(R.color.main_color));
        thisYearButton.setTextColor(getResources().getColor(R.color.main_color));

        TextView btnText = (TextView) findViewById(id);
        btnText.setTextColor(getResources().getColor(R.color.main_text));
        btnText.setBackgroundResource(R.drawable.btn_selector_green);
        // Any load-error view that is showing is hidden when a preset range is picked.
        loadErrorViewManager.hide();

    }
}
