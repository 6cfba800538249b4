/*
 * Runs the boss-side main screen, where a bottom row of TextView tabs swaps a content area between
 * six fragments and adjusts the title bar's buttons and badges for each tab. onCreate starts an
 * async settings load, reads role permissions, wires views and builds the fragments with home
 * shown, then asks for unread announcements. onResume reads the permissions again and shows or
 * hides the approved and report tabs. Picking another enterprise from the stored JSON list saves
 * that principal and runs a sync, after which the screen rebuilds its fragments or hands over to
 * MainActivity. currentFragment is shared state: switchFragment writes it, and initTitle and the
 * unread-message callback read it.
 */
package ue.ykx;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadAnnounceMessageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadAnnounceMessageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.AnnounceMessage;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.approved.ApprovedBossFragment;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerBossFragment;
import ue.ykx.home.HomeBossFragment;
import ue.ykx.me.MeBossFragment;
import ue.ykx.me.personalsetting.BusinessFragment;
import ue.ykx.report.ReportBossFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.SelectEnterpriseManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.UserManager;

/**
 * Every tab and the title-bar buttons use this activity as their click listener, so onClick routes
 * on the clicked view's id.
 */
public class MainBossActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Obtained in initFragments; switchFragment needs it, so no tab may be switched before
     * initFragments has run.
     */
    private FragmentManager fragmentManager;

    /**
     * The fragment now shown in R.id.layout_content. initFragments sets it to homeFragment and
     * switchFragment keeps it up to date. initTitle and loadingMessageState compare it by
     * reference with homeFragment.
     */
    private Fragment currentFragment;
    private CustomerBossFragment customerFragment;
    private ApprovedBossFragment approvedFragment;
    private ReportBossFragment reportFragment;
    private HomeBossFragment homeFragment;
    private MeBossFragment meFragment;
    private BusinessFragment businessFragment;

    /**
     * Time in milliseconds of the last back press that only showed the exit toast. Starting at 0
     * means the first press always shows the toast.
     */
    private long lastBackPressTime = 0;

    private TextView switchEnterpriseTab;

    private TextView homeTab;
    private TextView customerTab;
    private TextView approvedTab;
    private TextView meTab;
    private TextView reportTab;
    private TextView businessTab;

    private ImageView menuButton;
    private ImageView backButton;
    private ImageView addButton;
    private ImageView messageButton;
    private View messagePrompt;
    /**
     * Stays true once set. selectTab reads it only when the home tab is selected, to show or hide
     * messagePrompt.
     */
    private boolean hasUnreadMessages = false;
    /**
     * Set in initTabs when the stored "enterprise_array" string is not empty. selectTab uses it to
     * show the switch-enterprise tab on the home tab only.
     */
    private boolean hasEnterprises = false;

    private View rootView;
    private RelativeLayout titleLayout;

    /**
     * Taken from the goodsCategoryLevels setting in applySettings and also written to shared
     * preferences.
     */
    private String goodsCategoryLevel;

    /**
     * Holds the last settings map that loaded successfully. It stays null until the async load in
     * loadSettings returns SUCCESS.
     */
    private Map<Setting.Code, Setting> settings;

    public static Activity INSTANCE = null;
    /**
     * Filled by initData before initView reads it, and read again on each onResume.
     */
    private List<RoleAppPermission> rolePermissions;

    /**
     * Does nothing when fragment is null or already current. Fragments are tagged with their class
     * name. The first time a fragment is shown it is added under that tag, and later it is only
     * shown again, so each fragment keeps its view state while hidden. For example, home → report
     * → home adds the report fragment once and then shows the existing home fragment.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment != null && !fragment.equals(currentFragment)) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }

            if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
                fragmentTransaction.add(R.id.layout_content, fragment, fragment.getClass().getName());
            } else {
                fragmentTransaction.show(fragment);
            }

            currentFragment = fragment;
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, at the cost of losing it if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Resets all six tabs to gray text and their "off" icons, then highlights v. The switch sets
     * the title, the tab's "on" icon and the title-bar buttons. Only the customer tab shows the
     * add button. Only the home tab can show the unread-message dot and the switch-enterprise tab,
     * and both depend on flags set elsewhere.
     */
    private void selectTab(TextView v) {
        Resources resources = getResources();
        homeTab.setTextColor(resources.getColor(R.color.gray_text));
        customerTab.setTextColor(resources.getColor(R.color.gray_text));
        approvedTab.setTextColor(resources.getColor(R.color.gray_text));
        reportTab.setTextColor(resources.getColor(R.color.gray_text));
        meTab.setTextColor(resources.getColor(R.color.gray_text));
        businessTab.setTextColor(resources.getColor(R.color.gray_text));

        homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_off, 0, 0);
        reportTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_report_off, 0, 0);
        approvedTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_approved_off, 0, 0);
        customerTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_customer_off, 0, 0);
        meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_off, 0, 0);
        businessTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_off, 0, 0);

        v.setTextColor(resources.getColor(R.color.main_color));

        switch (v.getId()) {
            case R.id.tv_home:
                this.setTitle(R.string.pivotal_operating_table);
                homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_on, 0, 0);

                if (hasUnreadMessages) {
                    messagePrompt.setVisibility(View.VISIBLE);
                } else {
                    messagePrompt.setVisibility(View.GONE);
                }

                if (hasEnterprises) {
                    switchEnterpriseTab.setVisibility(View.VISIBLE);
                } else {
                    switchEnterpriseTab.setVisibility(View.GONE);
                }

                messageButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                break;
            case R.id.tv_customer:
                this.setTitle(R.string.common_customer);
                customerTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_customer_on, 0, 0);

                switchEnterpriseTab.setVisibility(View.GONE);
                messagePrompt.setVisibility(View.GONE);

                messageButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_approved:
                this.setTitle(R.string.approve);
                approvedTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_approved_on, 0, 0);

                switchEnterpriseTab.setVisibility(View.GONE);
                messagePrompt.setVisibility(View.GONE);

                messageButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                break;
            case R.id.tv_report:
                this.setTitle(R.string.report);
                reportTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_report_on, 0, 0);

                switchEnterpriseTab.setVisibility(View.GONE);
                messagePrompt.setVisibility(View.GONE);

                messageButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                break;
            case R.id.tv_me:
                this.setTitle(R.string.common_me);
                meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_on, 0, 0);

                switchEnterpriseTab.setVisibility(View.GONE);
                messagePrompt.setVisibility(View.GONE);

                messageButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                break;
            case R.id.tv_business:
                this.setTitle(R.string.business);
                businessTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_on, 0, 0);

                switchEnterpriseTab.setVisibility(View.GONE);
                messagePrompt.setVisibility(View.GONE);

                messageButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A null map is ignored. Only the goodsCategoryLevels entry is used, and every other code
     * falls through to default. Its value is kept in a field and saved under the "user"
     * preferences key "goods_categoryLeves", so code that reads that key must use this exact
     * spelling.
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            Set<Map.Entry<Setting.Code, Setting>> entries = settings.entrySet();
            for (Map.Entry<Setting.Code, Setting> entry : entries) {
                switch (entry.getKey()) {
                    case goodsCategoryLevels:
                        goodsCategoryLevel = entry.getValue().getValue();
                        SharedPreferencesUtils.putString(this, "user",
                                "goods_categoryLeves", goodsCategoryLevel);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Must run before initView, because initView hides tabs based on this list.
     */
    private void initData() {
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
    }

    /**
     * Hides the whole title bar while home is current and shows it for every other fragment. It
     * reads currentFragment, so callers invoke it after switchFragment or after initFragments has
     * set the field.
     */
    private void initTitle() {
        if (currentFragment == homeFragment) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The decor view is kept in rootView so that setViewVisibity can find the approved and report
     * tabs inside it, both here and in onResume. Buttons and tabs are wired before initFragments
     * because initFragments calls selectTab, which uses all of them.
     */
    private void initView() {
        rootView = getWindow().getDecorView();

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

        initButtons();
        initTabs();
        initFragments();
        // A permission entry with code approvedItems hides the approved tab, and one with code
        // report hides the report tab. A null or empty list leaves both tabs as they are.
        if (rolePermissions != null && rolePermissions.size() > 0) {
            for (RoleAppPermission rolePermission : rolePermissions) {
                if (rolePermission.getCode().equals(RoleAppPermission.Code.approvedItems)) {
                    setViewVisibity(R.id.tv_approved,rootView, View.GONE);
                }

                if (rolePermission.getCode().equals(RoleAppPermission.Code.report)) {
                    setViewVisibity(R.id.tv_report,rootView, View.GONE);
                }
            }
        }


    }

    /**
     * The customer tab is hidden at once and gets no click listener here, so its onClick case is
     * reached only if it is made visible and given a listener elsewhere.
     */
    private void initTabs() {
        homeTab = (TextView) findViewById(R.id.tv_home);
        homeTab.setOnClickListener(this);

        businessTab = (TextView) findViewById(R.id.tv_business);
        businessTab.setOnClickListener(this);

        reportTab = (TextView) findViewById(R.id.tv_report);
        reportTab.setOnClickListener(this);

        approvedTab = (TextView) findViewById(R.id.tv_approved);

        customerTab = (TextView) findViewById(R.id.tv_customer);
        customerTab.setVisibility(View.GONE);
        approvedTab.setOnClickListener(this);


        meTab = (TextView) findViewById(R.id.tv_me);
        meTab.setOnClickListener(this);

        switchEnterpriseTab = (TextView) findViewById(R.id.tv_switch_enterprise);
        switchEnterpriseTab.setOnClickListener(this);
        // The switch-enterprise tab is shown only when an enterprise list has been stored before.
        // The string is only checked for emptiness here; onClick parses it.
        String enterpriseArryString = SharedPreferencesUtils.getString(this, "user",
                "enterprise_array", "");
        if (StringUtils.isNotEmpty(enterpriseArryString)) {
            hasEnterprises = true;
            switchEnterpriseTab.setVisibility(View.VISIBLE);
        }
    }

    private void initButtons() {
        menuButton = (ImageView) findViewById(R.id.iv_menu);
        backButton = (ImageView) findViewById(R.id.iv_back);
        addButton = (ImageView) findViewById(R.id.iv_add);

        messageButton = (ImageView) findViewById(R.id.iv_msg);
        messagePrompt = findViewById(R.id.v_msg_prompt);

        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * Picks up the six fragment instances and removes five of them in one transaction. It then
     * replaces the content with homeFragment, tagged by class name as switchFragment expects, and
     * sets home as current. initTitle and selectTab run before the commit so the title bar matches
     * home. syncData calls this again after an enterprise switch to rebuild the screen.
     */
    private void initFragments() {
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        customerFragment = (CustomerBossFragment) getFragment(CustomerBossFragment.class);
        approvedFragment = (ApprovedBossFragment) getFragment(ApprovedBossFragment.class);
        reportFragment = (ReportBossFragment) getFragment(ReportBossFragment.class);
        homeFragment = (HomeBossFragment) getFragment(HomeBossFragment.class);
        meFragment = (MeBossFragment) getFragment(MeBossFragment.class);
        businessFragment = (BusinessFragment) getFragment(BusinessFragment.class);
        removeFragment(transaction, reportFragment);
        removeFragment(transaction, customerFragment);
        removeFragment(transaction, approvedFragment);
        removeFragment(transaction, meFragment);
        removeFragment(transaction, businessFragment);
        transaction.replace(R.id.layout_content, homeFragment, homeFragment.getClass().getName());
        currentFragment = homeFragment;

        initTitle();
        selectTab(homeTab);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs in the background. On SUCCESS the map is stored and applied. Any other status goes to
     * AsyncTaskUtils.handleMessage, and a null result shows a toast. In every case dismissLoading
     * is called afterwards.
     */
    private void loadSettings() {
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            settings = result.getSettings();
                            applySettings(settings);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(MainBossActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(MainBossActivity.this, result,
                            R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });

        loadSettingListAsyncTask.execute();
    }

    /**
     * Back must be pressed twice within 2000 ms to leave. For example, with lastBackPressTime at
     * 0, a press at 10000 gives 10000 > 2000, so it shows the toast and stores 10000. A press at
     * 11500 gives 1500, so it finishes and kills the process with System.exit(0). A press at 12001
     * gives 2001 and only toasts again. A gap of exactly 2000 exits.
     */
    public void exit() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastUtils.showLong("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Starts an async load of announcements filtered by
     * LoadAnnounceMessageListAsyncTask.isNotReadFilters. Any non-empty result marks that unread
     * messages exist.
     */
    public void loadingMessageState() {
        LoadAnnounceMessageListAsyncTask loadAnnounceMessageListAsyncTask = new LoadAnnounceMessageListAsyncTask(this,
                0, null, null, LoadAnnounceMessageListAsyncTask.isNotReadFilters, null);
        loadAnnounceMessageListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback
                <LoadAnnounceMessageListAsyncTaskResult, AnnounceMessage>(this, 0, false) {
            @Override
            public void callback(List<AnnounceMessage> announceMessages, int localCount) {
                if (CollectionUtils.isNotEmpty(announceMessages)) {
                    // The flag is only ever set to true here, never back to false. The prompt is
                    // shown at once only while the home tab is selected. selectTab applies the flag
                    // again only for the home tab.
                    hasUnreadMessages = true;
                    if (currentFragment == homeFragment) {
                        messagePrompt.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        loadAnnounceMessageListAsyncTask.execute();
    }

    /**
     * If the task can be moved to the back, the app is only sent to the background and
     * UserManager.setIsExit(false) is recorded. Otherwise the base handling runs.
     */
    @Override
    public void onBackKey() {
        if (moveTaskToBack(false)) {
            UserManager.setIsExit(false);
        } else {
            super.onBackKey();
        }
    }

    /**
     * If the approved or report fragment is visible and reports that it is showing its screen
     * fragment, the default back handling runs, so the press applies to that screen first. In any
     * other case the press goes to the double-press exit.
     */
    @Override
    public void onBackPressed() {
        if ((approvedFragment != null) && approvedFragment.isVisible() && approvedFragment.getIsShowScreenFragment()) {
            super.onBackPressed();
        } else if ((reportFragment != null) && reportFragment.isVisible() && reportFragment.getIsShowScreenFragment()) {
            super.onBackPressed();
        } else {
            exit();
        }
    }

    /**
     * Each tab case runs selectTab, then switchFragment, then initTitle. initTitle must come after
     * switchFragment because it reads the updated currentFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home:
                selectTab((TextView) v);
                switchFragment(homeFragment);
                initTitle();
                break;
            case R.id.tv_business:
                selectTab((TextView) v);
                switchFragment(businessFragment);
                initTitle();
                break;
            case R.id.tv_customer:
                selectTab((TextView) v);
                switchFragment(customerFragment);
                initTitle();
                break;
            case R.id.tv_approved:
                selectTab((TextView) v);
                switchFragment(approvedFragment);
                initTitle();
                break;
            case R.id.tv_report:
                selectTab((TextView) v);
                switchFragment(reportFragment);
                initTitle();
                break;
            case R.id.tv_me:
                selectTab((TextView) v);
                switchFragment(meFragment);
                initTitle();
                break;
            case R.id.tv_switch_enterprise:
                // Re-reads and parses the stored list on each click, so any change written after
                // the last pick is picked up. An empty or unparsable-to-empty list leaves the
                // click with no effect.
                String enterpriseArrayString = SharedPreferencesUtils.getString(this, "user",
                        "enterprise_array", "");
                List<EnterpriseUserVo> enterpriseUserVos = JSONUtils.parseArray(enterpriseArrayString,
                        EnterpriseUserVo.class);
                if (CollectionUtils.isNotEmpty(enterpriseUserVos)) {
                    final String userId = PrincipalUtils.getId(this);
                    // The current user's enterprise is listed first
                    Collections.sort(enterpriseUserVos, new Comparator<EnterpriseUserVo>() {
                        @Override
                        public int compare(EnterpriseUserVo lhs, EnterpriseUserVo rhs) {
                            return StringUtils.equals(lhs.getId(), userId) ? -1 :
                                    StringUtils.equals(rhs.getId(), userId) ? 1 : 0;
                        }
                    });
                    // The callback receives the picked enterprise. A null pick only shows an error
                    // toast. Otherwise it saves the principal, shows a cancelable loading dialog
                    // and starts syncData. It then writes the sorted list back to preferences, so
                    // the stored order matches the order just shown.
                    SelectEnterpriseManager selectEnterpriseManager = new SelectEnterpriseManager(this);
                    final List<EnterpriseUserVo> finalEnterpriseUserVos = enterpriseUserVos;
                    selectEnterpriseManager.show(enterpriseUserVos, new SelectEnterpriseFragment.Callback() {
                        @Override
                        public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                            if (enterpriseUserVo != null) {
                                PrincipalUtils.save(MainBossActivity.this.getApplication(), enterpriseUserVo, false);
                                showCancelableLoading(R.string.common_sync_data);
                                updateLoadingMessage(R.string.common_sync_data_slow);
                                syncData(enterpriseUserVo);

                                String enterpriseArrayJsonString = JSONUtils.toJSONString(finalEnterpriseUserVos);
                                SharedPreferencesUtils.putString(MainBossActivity.this, "user",
                                        "enterprise_array", enterpriseArrayJsonString);
                            } else {
                                ToastUtils.showShort(R.string.toast_load_enterprise_error);
                            }
                            return true;
                        }
                    });
                }
                break;
            // The add button is forwarded to the customer fragment only while that fragment is
            // visible. Clicks on the menu, back and message buttons reach the default case and do
            // nothing here.
            case R.id.iv_add:
                if (customerFragment.isVisible()) {
                    customerFragment.onClick(v);
                }
                break;
            default:
                break;
        }

    }

    /**
     * loadSettings starts first and runs in the background while the views are built. initData
     * must come before initView, since initView reads the permissions. loadingMessageState runs
     * last, after messagePrompt and homeFragment exist, because its callback touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_boss);
        loadSettings();
        // INSTANCE is static and keeps pointing at this activity until another instance overwrites
        // it or this activity is destroyed.
        INSTANCE = this;
        initData();
        initView();
        writeExternalStoragePermissions();
        check4Update(this, false);
        loadingMessageState();

        FieldLengthLimit.loadUnitPriceScale(this);
    }

    /**
     * Reads the permissions again on each resume and resets both tabs from scratch, so a change
     * made while away is reflected. For example, a list holding one approvedItems entry hides the
     * approved tab and shows the report tab. A null or empty list shows both tabs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        if (rolePermissions != null && rolePermissions.size() > 0) {
            boolean isApprovedItem = false;
            boolean isReportItem = false;
            for (RoleAppPermission rolePermission : rolePermissions) {
                if (rolePermission.getCode().equals(RoleAppPermission.Code.approvedItems)) {
                    isApprovedItem = true;
                }

                if (rolePermission.getCode().equals(RoleAppPermission.Code.report)) {
                    isReportItem = true;
                }
            }

            if( isApprovedItem){
                setViewVisibity(R.id.tv_approved,rootView, View.GONE);

            }else{
                setViewVisibity(R.id.tv_approved,rootView, View.VISIBLE);

            }

            if( isReportItem){
                setViewVisibity(R.id.tv_report,rootView, View.GONE);

            }else{
                setViewVisibity(R.id.tv_report,rootView, View.VISIBLE);

            }

        } else {
            setViewVisibity(R.id.tv_approved,rootView, View.VISIBLE);
            setViewVisibity(R.id.tv_report,rootView, View.VISIBLE);

        }
    }

    /**
     * INSTANCE is cleared only if it still points at this activity, so a newer instance that has
     * already replaced it keeps its reference.
     */
    @Override
    protected void onDestroy() {
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }

    /**
     * After a successful sync, the enterprise's app login authorization decides what happens next.
     * mgmtApp rebuilds the fragments here and reloads home data. salesmanApp opens MainActivity
     * and finishes this one. Any other value only shows a toast. ERROR and ERROR_NETWORK show
     * their own toasts, other statuses show nothing, and the loading dialog from onClick is
     * dismissed in every case.
     */
    public void syncData(final EnterpriseUserVo enterpriseUserVo) {
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this, true);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(MainBossActivity.this, result,
                                R.string.sync_success));
                        if (enterpriseUserVo.getAppLoginAuthorization().equals(LoginAuthorization.mgmtApp)) {
                            initFragments();
                            homeFragment.loadingData();
                        } else if (enterpriseUserVo.getAppLoginAuthorization().equals(LoginAuthorization.salesmanApp)) {
                            startActivity(MainActivity.class);
                            finish();
                        } else {
                            ToastUtils.showShort(R.string.no_login_authorization);
                        }

                        break;
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(MainBossActivity.this, result,
                                R.string.toast_sync_fail));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(MainBossActivity.this, result,
                                R.string.toast_network_error));
                        break;
                }
                dismissLoading();
            }
        });

        syncAsyncTask.execute();
    }
}
