/*
 * Renders the logistics home screen: a grid of function shortcuts, labelled counters, a rotating
 * notice strip and a right-side drawer that holds the function-menu fragment. onCreateView
 * inflates the layout and then runs initView, initData, initEvent and loadNoticeListData in that
 * order. That order matters because the controller built in initData drives the text, grid and
 * drawer setup in initEvent, and that setup needs the views found in initView. The controller
 * sends values back through the LogisticalHomeFragmentInterface setters in this class, and each
 * tappable row or panel is forwarded to a matching controller method. Notices load asynchronously
 * into the text switcher, and a failed load shows an error view with a retry.
 */
package ue.ykx.logistics_application.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadNoticeListAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentController;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalMainActivityControllerInterface;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.message.MessagesActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.ViewPagerTextUtils;

public class LogisticalHomeFragment extends BaseActivity.BaseFragment implements View.OnClickListener,LogisticalHomeFragmentInterface{

    /**
     * Host activity, cast in onCreateView; it is handed to the controller and used for the role
     * lookup in onClick.
     */
    private LogisticalMainActivity mainActivity;

    public View rootView;
    private ImageView refreshImage;
    private TextView leftBracketText, rightBracketText;
    private TextView todayReceiveAndBillingText;
    private TextView overdueAndReceivableText;
    private TextView monthlyCompleteText;
    private TextView unReceiptOrderText;
    private TextView unCheckOrRepayOrderText;
    private TextView unSendOrHaveOrderAccountOrderText;
    private TextView unAccountCheckOrCheckEnquiryOrderText;
    private TextView wattingToSignInText;
    private TextView leftBracketL2Text, rightBracketL2Text;
    private TextView accuratelyAndPlanBillingText;
    private TextView wattingToReceiptText;
    private TextView leftBracketL3Text, rightBracketL3Text;
    private GridView gridView;
    private TextView todaySignInText;
    private TextView leftBracketL4Text, rightBracketR4Text;
    private TextView todayReceiptText;
    private TextView alreadySignText;
    private TextView wattingToConfirmText;
    private TextView todaySendText;
    private TextView todayTiChengText;
    private TextSwitcher homeTextSwitcher;
    private DrawerLayout drawerLayout;
    private FrameLayout rightScreenLayout;
    // 功能菜单Fragment
    private LogisticalFunctionsFragment functionsFragment;
    private FragmentManager fragmentManager;
    private LoadErrorViewManager loadErrorViewManager;
    private TableRow tableRowL1, tableRowR1, tableRowL2, tableRowR2;
    private LinearLayout layoutLine1Left, layoutLine1Right, layoutLine2Left, layoutLine2Right;
    /**
     * Display strings built from notices by showNotices, one per notice in the same order; cleared
     * and refilled on each load, so switcher positions line up with notices.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Notice list from the last successful load; it starts empty and is replaced as a whole on
     * each load, never merged.
     */
    private List<Notice> notices = new ArrayList<>();

    /**
     * Created in initData and null before it, so every method that calls it depends on
     * onCreateView having already run.
     */
    public LogisticalHomeFragmentControllerInterface mController;

    //初始化view
    private void initView() {
        initTextViews();
        initDrawerAndFunctions();
        initGridView();
        initLayoutViews();
        // Must come after initLayoutViews, because the listeners go on the refresh image, table
        // rows and layouts that it looks up, which are still null before that.
        setClickListeners();
    }

    /**
     * 初始化相关的数据...
     */
    private void initData() {

        // The controller gets the host activity and this fragment as its view, and calls back into
        // the setters below.
        mController = new LogisticalHomeFragmentController(mainActivity, this);

        // Stored here because showFunctionsFragment, run later from initEvent, starts its
        // transaction from it.
        fragmentManager = getFragmentManager();
    }

    /**
     * 初始化相关的事件...
     */
    private void initEvent() {
        mController.checkTheUsersRole();//检查用户是属于哪一种用户 , 安装不同的角色来显示不同的功能菜单
        mController.setTextViewTextByUsersRole();
        mController.showOrdersMessage();
        mController.setGridView();
        // The menu fragment is added to the drawer before the controller fetches the functions and
        // shows them.
        showFunctionsFragment();
        mController.getFunctionsFromDatabase();
        mController.showFunctions();

    }

    /**
     * 初始化所有的textview
     */
    private void initTextViews() {

        leftBracketText = (TextView) rootView.findViewById(R.id.left_bracket);
        rightBracketText = (TextView) rootView.findViewById(R.id.right_bracket);
        leftBracketL2Text = (TextView) rootView.findViewById(R.id.left_bracket_l2);
        rightBracketL2Text = (TextView) rootView.findViewById(R.id.right_bracket_l2);
        leftBracketL3Text = (TextView) rootView.findViewById(R.id.left_bracket_l3);
        rightBracketL3Text = (TextView) rootView.findViewById(R.id.right_bracket_l3);
        leftBracketL4Text = (TextView) rootView.findViewById(R.id.left_bracket_l4);
        rightBracketR4Text = (TextView) rootView.findViewById(R.id.right_bracket_r4);
        todayReceiveAndBillingText = (TextView) rootView.findViewById(R.id.tv_today_receive_and_billing);
        todaySendText = (TextView) rootView.findViewById(R.id.txt_today_send);
        accuratelyAndPlanBillingText = (TextView) rootView.findViewById(R.id.tv_accurately_and_plan_billing);
        todaySignInText = (TextView) rootView.findViewById(R.id.txt_today_sign_in);
        overdueAndReceivableText = (TextView) rootView.findViewById(R.id.tv_overdue_and_receivable);
        todayReceiptText = (TextView) rootView.findViewById(R.id.txt_today_receipt);
        monthlyCompleteText = (TextView) rootView.findViewById(R.id.tv_monthly_complete);
        todayTiChengText = (TextView) rootView.findViewById(R.id.txt_today_ti_cheng);
        unReceiptOrderText = (TextView) rootView.findViewById(R.id.tv_un_receipt_order);
        wattingToSignInText = (TextView) rootView.findViewById(R.id.txt_watting_to_sign_in);
        unCheckOrRepayOrderText = (TextView) rootView.findViewById(R.id.tv_un_check_or_repay_order);
        wattingToReceiptText = (TextView) rootView.findViewById(R.id.txt_watting_to_receipt);
        unSendOrHaveOrderAccountOrderText = (TextView) rootView.findViewById(R.id.tv_un_send_or_have_order_acount_order);
        wattingToConfirmText = (TextView) rootView.findViewById(R.id.txt_watting_to_confirm);
        unAccountCheckOrCheckEnquiryOrderText = (TextView) rootView.findViewById(R.id.tv_un_acount_check_or_check_enquiry_order);
        alreadySignText = (TextView) rootView.findViewById(R.id.txt_already_took_qian_dan);
        homeTextSwitcher = (TextSwitcher) rootView.findViewById(R.id.home_textswitcher);
    }

    /**
     * 初始化抽屉和抽屉里面的菜单Fragment
     */
    private void initDrawerAndFunctions() {
        // 主页右边抽屉view
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.dl_main);
        // 主页请求数据失败时用的...
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), drawerLayout);

        // Container inside the drawer that showFunctionsFragment fills with functionsFragment.
        rightScreenLayout = (FrameLayout) rootView.findViewById(R.id.fl_right_screen);

        // 初始化菜单Fragment
        functionsFragment = new LogisticalFunctionsFragment();

        // 1为抽屉没打开的模式 锁住
        drawerLayout.setDrawerLockMode(1);

    }

    /**
     * 显示侧滑菜单Fragment的方法
     */
    private void showFunctionsFragment() {

        // Adds the menu fragment to the drawer container, tagged with its class name;
        // commitAllowingStateLoss lets the commit proceed even after the host's state was saved,
        // at the cost of that change not being restored.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_right_screen, functionsFragment, functionsFragment.getClass().getName());
        transaction.show(functionsFragment);
        transaction.commitAllowingStateLoss();

    }


    /**
     * 初始化菜单的gridview
     */
    private void initGridView() {
        gridView = (GridView) rootView.findViewById(R.id.gv_items);
    }

    private void setClickListeners() {

        refreshImage.setOnClickListener(this);
        tableRowL1.setOnClickListener(this);
        tableRowR1.setOnClickListener(this);
        tableRowL2.setOnClickListener(this);
        tableRowR2.setOnClickListener(this);
        layoutLine1Left.setOnClickListener(this);
        layoutLine1Right.setOnClickListener(this);
        layoutLine2Left.setOnClickListener(this);
        layoutLine2Right.setOnClickListener(this);
    }

    /**
     * 初始化几个布局
     */
    private void initLayoutViews() {
        refreshImage = (ImageView) rootView.findViewById(R.id.iv_refresh);
        tableRowL1 = (TableRow) rootView.findViewById(R.id.tr_l1);
        tableRowR1 = (TableRow) rootView.findViewById(R.id.tr_r1);
        tableRowL2 = (TableRow) rootView.findViewById(R.id.tr_l2);
        tableRowR2 = (TableRow) rootView.findViewById(R.id.tr_r2);
        layoutLine1Left = (LinearLayout) rootView.findViewById(R.id.layout_line1_left);
        layoutLine1Right = (LinearLayout) rootView.findViewById(R.id.layout_line1_right);
        layoutLine2Left = (LinearLayout) rootView.findViewById(R.id.layout_line2_left);
        layoutLine2Right = (LinearLayout) rootView.findViewById(R.id.layout_line2_right);
    }

    /**
     * 载入公告数据
     */
    private void showNotices() {
        if (notices != null) {
            // Each entry is the title, the notice date in yyyy-MM-dd and the content, joined by
            // single spaces; e.g. title "Stock" and content "arrived" give "Stock <date> arrived".
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            // Cleared first so that a reload replaces the old entries instead of appending to
            // them.
            list.clear();

            for (int i = 0; i < notices.size(); i++) {
                list.add(notices.get(i).getTitle() + " " + sf.format(notices.get(i).getNoticeDate()) + " " + notices.get(i).getContent());
            }
            // The rebuilt list goes to the shared ViewPagerTextUtils instance, which drives the
            // text switcher; the click listener below is registered statically on that utility.
            ViewPagerTextUtils.getInstance().setText(getActivity(), homeTextSwitcher, list);
            ViewPagerTextUtils.setOnClickListener(new ViewPagerTextUtils.OnClickListener() {
                @Override
                public void onClick(int position) {

                    list.get(position);
                    // A tap on any entry opens the messages screen; the tapped position is not
                    // passed along.
                    Intent intent = new Intent(getActivity(), MessagesActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Each tappable row or panel id maps to one controller handler; ids not listed here reach
        // default and do nothing.
        switch (v.getId()) {
            case R.id.iv_refresh:
                mController.refreshData();
                break;
            case R.id.tr_l1:
                mController.processTrL1ClickableEvent();
                break;
            case R.id.tr_r1:
                mController.processTrR1ClickableEvent();
                break;
            case R.id.tr_l2:
                mController.processTrL2ClickableEvent();
                break;
            case R.id.tr_r2:
                mController.processTrR2ClickableEvent();
                break;
            case R.id.layout_line1_left:
                mController.processLayoutL1L();
                break;
            case R.id.layout_line1_right:
                mController.processLayoutL1R();
                break;
            case R.id.layout_line2_left:
                mController.processLayoutL2L();
                break;
            case R.id.layout_line2_right:
                mController.processLayoutL2R();
                // Besides the controller handler, this panel also opens the sales commission
                // screen when the user's last role is shipper.
                if (PrincipalUtils.getLastRole(mainActivity).equals(EnterpriseUser.Role.shipper)) {
                    startActivity(SalesmanSaleCommissionActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment can only be hosted by LogisticalMainActivity; any other
        // host throws ClassCastException here.
        mainActivity = (LogisticalMainActivity) getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(mainActivity);
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        rootView = layoutInflater.inflate(R.layout.fragment_logistical_home, container, false);
        initView();
        initData();
        initEvent();
        // Runs after initView has created loadErrorViewManager, which the load callback shows or
        // hides.
        loadNoticeListData();//载入公告信息
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the shared text-switcher utility before the fragment itself is torn down.
        ViewPagerTextUtils.getInstance().onDestroy();
        super.onDestroy();
    }

    /*
     *获取菜单需要初始化的Controller
     */
    @Override
    public LogisticalFunctionsFragmentControllerInterface getLogisticalFunctionsFragmentController() {
        // Returns whatever controller the menu fragment holds at the moment of the call.
        return functionsFragment.mController;
    }

    @Override
    public LogisticalMainActivityControllerInterface getRootActivityController() {
        return mainActivity.mController;
    }

    /**
     * 返回View Model接口
     *
     * @return 返回View Model接口
     */
    public LogisticalHomeFragmentViewModelInterface getViewModel() {
        // Delegates to the controller; LogisticalMainActivity.getHomeFragmentViewModel reaches the
        // view model through this method.
        return mController.getViewModel();
    }

    /**
     * 隐藏菜单
     */
    @Override
    public void hideDrawableView() {
        // Closes the right drawer and records the closed state in the controller, mirroring the
        // open state that showDrawableView sets.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        mController.setDrawableViewIsOpen(false);
    }

    public void loadNoticeListData() {
        // Each call creates and executes a new task; the callback handles three outcomes: success,
        // another status, or a null result.
        LoadNoticeListAsyncTask loadNoticeListAsyncTask = new LoadNoticeListAsyncTask(getActivity());
        loadNoticeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // On success the notices are replaced, the strip is rebuilt and any
                            // error view left from an earlier failed attempt is hidden.
                            notices = result.getNotices();
                            showNotices();
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // Any other status goes to AsyncTaskUtils.handleMessage; when that
                            // reports a load error, the error view is shown with a retry handler.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String msg) {
                                            loadErrorViewManager.show(msg, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // A retry shows the loading indicator, lets a
                                                    // MainBossActivity host refresh its message state,
                                                    // and starts a fresh load through this same method.
                                                    showLoading();
                                                    if (getActivity() instanceof MainBossActivity) {
                                                        ((MainBossActivity) getActivity()).loadingMessageState();
                                                    }
                                                    loadNoticeListData();
                                                }
                                            });
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result gets a short toast with the generic loading-failed message.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            getActivity(), null, R.string.loading_fail));
                }
                // Reached on every outcome (success, error status or null), so a loading indicator
                // shown by a retry is always dismissed.
                dismissLoading();
            }
        });
        loadNoticeListAsyncTask.execute();
    }

    @Override
    public void setGRidViewOnItemLontClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        // These grid setters let the controller supply the adapter and listeners; gridView must
        // already have been found by initGridView.
        gridView.setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    public void setGirdViewAdapter(BaseAdapter baseAdapter) {
        gridView.setAdapter(baseAdapter);
    }

    @Override
    public void setGridViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        gridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setTextLeftFourText(String text) {
        // Each setTextXxx method writes one counter; the position in the method name (left or
        // right, one to four) maps to the TextView set inside it.
        unSendOrHaveOrderAccountOrderText.setText(text);
    }

    @Override
    public void setTextLeftOneText(String text) {
        todayReceiveAndBillingText.setText(text);
    }

    @Override
    public void setTextLeftThreeText(String text) {
        unReceiptOrderText.setText(text);
    }

    @Override
    public void setTextLeftTwoText(String text) {
        overdueAndReceivableText.setText(text);
    }

    @Override
    public void setTextRightFourText(String text) {
        unAccountCheckOrCheckEnquiryOrderText.setText(text);
    }

    @Override
    public void setTextRightOneText(String text) {
        accuratelyAndPlanBillingText.setText(text);
    }

    @Override
    public void setTextRightThreeText(String text) {
        unCheckOrRepayOrderText.setText(text);
    }

    @Override
    public void setTextRightTwoText(String text) {
        monthlyCompleteText.setText(text);
    }

    @Override
    public void showAlreadyQianHuo(String text) {
        // StringUtils.isNotEmpty is false for both null and "", so an empty value hides the
        // bracket pair and leaves only blank text, while e.g. "3" makes both bracket views
        // visible. The three show methods below follow the same rule.
        if (StringUtils.isNotEmpty(text)) {
            leftBracketL4Text.setVisibility(View.VISIBLE);
            rightBracketR4Text.setVisibility(View.VISIBLE);
        } else {
            leftBracketL4Text.setVisibility(View.GONE);
            rightBracketR4Text.setVisibility(View.GONE);
        }
        alreadySignText.setText(text);
    }

    /**
     * 展现菜单
     */
    @Override
    public void showDrawableView() {
        // Menu data is refreshed before the drawer opens so that it shows the current functions;
        // the open state is then recorded in the controller.
        mController.refreshFunctionMenusData();
        drawerLayout.openDrawer(Gravity.RIGHT);
        mController.setDrawableViewIsOpen(true);
    }

    @Override
    public void showTodayReceive(String l, String r) {
        // Joins the two values with a slash, e.g. "2" and "5" give "2/5"; a null part prints as
        // "null" through string concatenation. The three methods below use the same format.
        todayReceiptText.setText(l + "/" + r);
    }

    @Override
    public void showTodaySend(String l, String r) {
        todaySendText.setText(l + "/" + r);
    }

    @Override
    public void showTodaySignIn(String l, String r) {
        todaySignInText.setText(l + "/" + r);
    }

    @Override
    public void showTodayTiCheng(String l, String r) {
        todayTiChengText.setText(l + "/" + r);
    }

    @Override
    public void showWattingToConfirmReturnOrder(String text) {
        if (StringUtils.isNotEmpty(text)) {
            leftBracketL3Text.setVisibility(View.VISIBLE);
            rightBracketL3Text.setVisibility(View.VISIBLE);
        } else {
            leftBracketL3Text.setVisibility(View.GONE);
            rightBracketL3Text.setVisibility(View.GONE);
        }
        wattingToConfirmText.setText(text);
    }

    @Override
    public void showWattingToReceipt(String text) {
        if (StringUtils.isNotEmpty(text)) {
            leftBracketL2Text.setVisibility(View.VISIBLE);
            rightBracketL2Text.setVisibility(View.VISIBLE);
        } else {
            leftBracketL2Text.setVisibility(View.GONE);
            rightBracketL2Text.setVisibility(View.GONE);
        }
        wattingToReceiptText.setText(text);
    }

    @Override
    public void showWattingToSignIn(String text) {
        if (StringUtils.isNotEmpty(text)) {
            leftBracketText.setVisibility(View.VISIBLE);
            rightBracketText.setVisibility(View.VISIBLE);
        } else {
            leftBracketText.setVisibility(View.GONE);
            rightBracketText.setVisibility(View.GONE);
        }
        wattingToSignInText.setText(text);
    }
}
