/*
 * Hosts the logistics app's four bottom tabs (home, order, other, me) and switches a shared
 * content area between their fragments. onCreate builds the views and fragments first, then the
 * controllers, then shows the home tab, because the order controller receives the order fragment
 * object when it is constructed. Tab clicks pass the tab's view id to
 * LogisticalMainActivityController.replaceFragment, and replaceFragmentById, which takes those
 * same ids, hides the current fragment and adds or shows the chosen one. Back presses go to the
 * controller, and the platform back behaviour runs only through processOnBackPressed.
 */
package ue.ykx.logistics_application.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalMainActivityController;
import ue.ykx.logistics_application.controller.LogisticalOrderFragmentController;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.me.MeFragment;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.util.Common;

public class LogisticalMainActivity extends BaseActivity implements LogisticalMainActivityInterFace, View.OnClickListener {

    private TextView titleText;    //标题
    private TextView temporaryText; //暂存
    private ImageView addImage;    //添加
    private RelativeLayout titleLayout; //标题布局
    private LinearLayout tagLayout; //添加按钮和暂存父布局（标签）
    private TextView homeTab, orderTab, otherTab, meTab;
    /**
     * Fragment currently shown in layout_content; replaceFragmentById hides it before showing the
     * next one.
     */
    private BaseActivity.BaseFragment currentFragment;    //当前的fragment
    private FragmentManager fragmentManager; //fragment管理器
    private TextView syncText;   //同步按钮
    private LogisticalHomeFragment homeFragment;    //首页
    private LogisticalOrderFragment orderFragment;   //订单
    private LogisticalOtherFragment otherFragment;   //其他
    private MeFragment meFragment;     //我
    private LogisticalOrderFragmentController orderFragmentController;
    /**
     * Set in onCreate and cleared in onDestroy, giving other code static access to the live
     * instance.
     */
    public static Activity INSTANCE;


    /**
     * Created in initData; the back-press and tab-switch paths both go through it.
     */
    public LogisticalMainActivityController mController;


    /**
     * 更新Tab样式
     */
    private void updateTabStyle(TextView currentText) {
        // All four tabs are reset to gray text and "off" icons, then the given tab gets the main
        // colour and its "on" icon; any exception while styling is printed and ignored, so the tab
        // switch still goes ahead.
        try {
            Resources resources = getResources();
            //所有Tab设为未选中状态
            homeTab.setTextColor(resources.getColor(R.color.gray_text));
            orderTab.setTextColor(resources.getColor(R.color.gray_text));
            otherTab.setTextColor(resources.getColor(R.color.gray_text));
            meTab.setTextColor(resources.getColor(R.color.gray_text));
            homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_off, 0, 0);
            orderTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_off, 0, 0);
            otherTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_off, 0, 0);
            meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_off, 0, 0);
            //将当前的Tab字体颜色变为选中的颜色
            currentText.setTextColor(getResources().getColor(R.color.main_color));
            // Matched on view id, so a view that is not one of the four tabs gets the selected
            // colour but no icon change.
            switch (currentText.getId()) {
                case R.id.tv_home:
                    homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_on, 0, 0);
                    break;
                case R.id.tv_order:
                    orderTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_on, 0, 0);
                    break;
                case R.id.tv_other:
                    otherTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_on, 0, 0);
                    break;
                case R.id.tv_me:
                    meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_on, 0, 0);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化相关Controller...
     */
    private void initData() {
        mController = new LogisticalMainActivityController(this, this);
        // Needs orderFragment, so initView must run before this; onCreate keeps that order.
        orderFragmentController = new LogisticalOrderFragmentController(this, orderFragment);
        fragmentManager = this.getFragmentManager();
    }

    /**
     * 初始化相关的事件....
     */
    private void initEvent() {

        // The storage permission request and the update check run before the first fragment is
        // shown.
        writeExternalStoragePermissions();

        // 检查是由有新的更新，如果有新的更新就更新
        check4Update(this, false);

        //展示默认的Fragment
        mController.showDefaultFragment();
        //更改TAB
        updateTabStyle(homeTab);

    }

    /**
     * 初始化标题
     */
    private void initTitle() {

        titleLayout = (RelativeLayout) findViewById(R.id.title_main);
        temporaryText = (TextView) findViewById(R.id.tv_temporary);
        addImage = (ImageView) findViewById(R.id.iv_add);
        tagLayout = (LinearLayout) findViewById(R.id.layout_tag);
        titleText = (TextView) findViewById(R.id.txt_title);

        syncText = (TextView) findViewById(R.id.tv_sync);
        syncText.setOnClickListener(this);

    }

    /**
     * 初始化控件
     */
    private void initView() {

        initTitle();//初始化标题
        initTabViews();

        //初始化fragment
        homeFragment = new LogisticalHomeFragment();
        orderFragment = new LogisticalOrderFragment();
        otherFragment = new LogisticalOtherFragment();
        meFragment = new MeFragment();

        //设置tab点击监听事件
        setTabClickListeners();

    }

    /**
     * 初始化Tab项
     */
    private void initTabViews() {
        homeTab = (TextView) findViewById(R.id.tv_home);
        orderTab = (TextView) findViewById(R.id.tv_order);
        otherTab = (TextView) findViewById(R.id.tv_other);
        meTab = (TextView) findViewById(R.id.tv_me);

    }

    /**
     * 设置Tab点击监听器
     */
    private void setTabClickListeners() {

        homeTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        addImage.setOnClickListener(this);

    }

    /**
     * 获取HomeFragment的ViewModel
     */
    @Override
    public LogisticalHomeFragmentViewModelInterface getHomeFragmentViewModel() {
        // Delegates to the home fragment, whose view model comes from its controller; this works
        // only after the home fragment's view has been created.
        return homeFragment.getViewModel();
    }

    @Override
    public void hideTitle() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the home-fragment request code triggers a refresh, whatever the result code; all
        // other results just reach the base class.
        if (requestCode == Common.FROM_HOME_FRAGMENT) {

            homeFragment.mController.refreshData();
        }
    }

    @Override
    public void onBackClick(View backView) {
        super.onBackClick(backView);
    }

    /**
     * 重写返回按钮的点击事件
     */
    @Override
    public void onBackPressed() {
        // The default back handling is not called here; it happens only when processOnBackPressed
        // runs.
        mController.checkHomeFragmentFunctionsMenuIsShowingOrNot();
    }

    @Override
    public void onClick(View v) {
        // Tab ids go through the controller and then restyle the tab, and the non-home tabs also
        // hide the sync button; the add image creates an order through the order controller, and
        // the sync button opens the sync screen for a result.
        switch (v.getId()) {
            case R.id.tv_home:
                //替换最外层Fragment
                mController.replaceFragment(R.id.tv_home);
                //改变首页TAB的样式
                updateTabStyle(homeTab);
                break;
            case R.id.tv_order:
                //替换最外层Fragment
                mController.replaceFragment(R.id.tv_order);
                //隐藏同步按钮
                syncText.setVisibility(View.GONE);
                //改变订单TAB的样式
                updateTabStyle(orderTab);
                break;
            case R.id.tv_other:
                //替换最外层Fragment
                mController.replaceFragment(R.id.tv_other);
                //隐藏同步按钮
                syncText.setVisibility(View.GONE);
                //改变更多TAB的样式
                updateTabStyle(otherTab);
                break;
            case R.id.tv_me:
                //替换最外层Fragment
                mController.replaceFragment(R.id.tv_me);
                //隐藏同步按钮
                syncText.setVisibility(View.GONE);
                //改变我的TAB的样式
                updateTabStyle(meTab);
                break;
            case R.id.iv_add:
                //新建订单
                orderFragmentController.createNewOrder();
                break;
            case R.id.tv_sync:
                startActivityForResult(SyncBusinessDataActivity.class, Common.SYNC_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistical_main);
        INSTANCE = this;
        //初始化控件
        initView();
        //初始化相关Controller
        initData();
        //初始化事件
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points to this activity, so a newer instance that has already
        // replaced it is kept.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }

    /**
     * 处理onBackPressed事件
     */
    @Override
    public void processOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * 替换Fragment
     *
     * @param resourceId 资源ID
     */
    @Override
    public void replaceFragmentById(int resourceId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Null only before any fragment has been recorded as current.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        BaseActivity.BaseFragment fragment = null;
        switch (resourceId) {
            case R.id.tv_home:
                fragment = homeFragment;
                // The home tab reloads and redisplays its functions every time it is selected.
                homeFragment.mController.getFunctionsFromDatabase();
                homeFragment.mController.showFunctions();
                hideTitle();
                break;
            case R.id.tv_order:
                fragment = orderFragment;
                showTitle();
                setTitleText("订单");
                break;
            case R.id.tv_other:
                fragment = otherFragment;
                showTitle();
                setTitleText("更多");
                break;
            case R.id.tv_me:
                fragment = meFragment;
                showTitle();
                setTitleText("我的");
                break;
            default:
                break;
        }
        // Fragments are tagged with their class name, so the first visit adds a fragment and later
        // visits only show the instance the manager keeps; e.g. the first tap on the order tab
        // adds it, and the next tap shows it.
        if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
            transaction.add(R.id.layout_content, fragment, fragment.getClass().getName());
        } else {
            transaction.show(fragment);
        }
        if (resourceId == R.id.tv_other) {
            // The other tab refreshes its view on every selection, not only on the first one.
            otherFragment.refreshView();
        }
        currentFragment = fragment;
        // commitAllowingStateLoss keeps a tab switch made after the state was saved from throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitleText(String titleString) {
        // The home title leaves the header unchanged; the other three titles set the text and hide
        // the temporary label, tag layout and add button; any other string is ignored.
        switch (titleString) {
            case "首页":
                break;
            case "订单":
                titleText.setText(titleString);
                temporaryText.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                addImage.setVisibility(View.GONE);
                break;
            case "更多":
                titleText.setText(titleString);
                temporaryText.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                addImage.setVisibility(View.GONE);
                break;
            case "我的":
                titleText.setText(titleString);
                temporaryText.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                addImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * 显示默认的Fragment
     */
    @Override
    public void showDefaultFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace clears whatever is in layout_content and tags the home fragment with its class
        // name, so replaceFragmentById later finds it and shows it instead of adding it again.
        transaction.replace(R.id.layout_content, homeFragment, homeFragment.getClass().getName());
        transaction.commitAllowingStateLoss();
        currentFragment = homeFragment;
        hideTitle();
    }

    /**
     * 显示标题
     */
    @Override
    public void showTitle() {
        titleLayout.setVisibility(View.VISIBLE);
    }
}
