/*
 * Drives a salesman's home screen: a report panel of today's and this month's money and order
 * counts, a scrolling notice line, a grid of function tiles, and a right-hand drawer for choosing
 * more tiles. onCreateView runs initData, initView and initEvent, then loads notices. initData
 * must come first because it builds the adapter, the date filters and the fragment manager that
 * the later steps use. Tiles come from FunctionDbDao, from the car-sales set or the
 * promotion-sales set depending on whether a last warehouse is recorded, and are then pruned by
 * role and by permission codes. Three async tasks fill the report, the notices and the truck-sale
 * data, and their error paths go through a LoadErrorViewManager that the host supplies, with a
 * retry that reruns the same load.
 */
package ue.ykx.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadNoticeListAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Notice;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadReportAsyncTask;
import ue.core.report.asynctask.LoadTruckSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadTruckSaleReportAsyncTaskResult;
import ue.core.report.vo.ReportVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.HomeSalesmanFragmentGrideViewAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.home.fragment.SelectFunctionFragment;
import ue.ykx.message.MessagesActivity;
import ue.ykx.order.SingleOrderActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.HomeSalesmanFragmentUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.ViewPagerTextUtil;

public class HomeSalesmanFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Told the grid's editing state by the adapter callback registered in updateReport, so the
     * host must set it through setIsEditingFunctionsInterface before the first report arrives.
     */
    private IsEditingFunctions editingCallback;
    /**
     * Told each time the right drawer opens or closes from code, kept in step with drawerOpen.
     */
    private IsShowingRightFragment rightFragmentCallback;
    private StartActivityFromFragment startActivityCallback;
    private GridView itemGridView;

    private MainActivity mainActivity;
    private DrawerLayout drawerLayout;
    private ImageView refreshImage;
    private TextView todayReceiptAndBillingText;
    private TextView monthCommissionText;
    private TextView unReceiptOrderText;
    private TextView unReceiptOrderCountText;
    private TextView monthCompletePercentText;
    private TextView monthCompleteText;
    private TextView overdueReceivableText;
    private TextSwitcher noticeSwitcher;
    /**
     * Three label/count pairs whose wording and source fields switch in updateReport between the
     * warehouse layout and the order-status layout.
     */
    private TextView pendingLabelText1, pendingLabelText2, pendingLabelText3;
    private TextView pendingCountText1, pendingCountText2, pendingCountText3;
    private HomeSalesmanFragmentGrideViewAdapter itemAdapter;
    private SelectFunctionFragment selectFunctionFragment;
    private FragmentManager fragmentManager;
    /**
     * Mirrors whether the right drawer is open; gestures are locked, so only openRightDrawer and
     * the two close handlers change it.
     */
    private boolean drawerOpen = false;
    /**
     * Tile list shown in the grid; initData and reloadFunctionItems reassign it, and
     * removeFunctionByName then prunes it in place.
     */
    private List<FunctionBean> items;
    /**
     * A non-empty value selects the car-sales tiles and the warehouse labels; an empty or null
     * value selects the promotion-sales set.
     */
    private String lastWarehouse;
    /**
     * 今日
     */
    private Date today;
    /**
     * Id of the logged-in user, written into the report filters, so it must be set before
     * setDateFilters runs.
     */
    private String userId;

    /**
     * Notices from the last successful load; each success replaces the whole list.
     */
    private List<Notice> notices = new ArrayList<>();
    /**
     * Display lines for the notice switcher, one per notice, built by showNoticeTexts.
     */
    private List<String> list = new ArrayList<>();

    /**
     * Prefix for every amount built by formatAmount, read from a string resource in initData.
     */
    private String currencySymbol;

    /**
     * Supplied by the host through getLoadErrorViewManager; every load callback uses it without a
     * null check, so it must be set before any task finishes.
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * Filters for the truck-sale report, built by setDateFilters; the retry in
     * loadCarSaleDailyData reuses them, so a retry asks for the same range.
     */
    private FieldFilter[] fieldFilters;
    /**
     * True once the order-receipt permission code has been met; updateReceiptFlag persists it
     * every time it runs.
     */
    private Boolean receiptFlag = false;
    private View rootView;
    /**
     * Last report received from LoadReportAsyncTask.
     */
    private ReportVo reportVo;

    /**
     * Removes every tile whose name equals functionName, duplicates included, going through the
     * iterator so the list can shrink inside the loop. StringUtils.equals lets a tile with a null
     * name pass without error. It works on the items field, so callers must assign items first.
     */
    private void removeFunctionByName(String functionName) {
        Iterator<FunctionBean> it = items.iterator();
        while (it.hasNext()) {
            if (StringUtils.equals(it.next().getName(), functionName)) {
                it.remove();
            }
        }
    }

    /**
     * A null title resets the flag to false, the receipt title sets it to true, and any other
     * title leaves it as it was. In every case the current value is then written to the shared
     * preferences file "name" under "is_receipt".
     */
    private void updateReceiptFlag(String title) {
        if (title == null) {
            receiptFlag = false;
        } else if (title != null && title.equals("订单收款")) {
            receiptFlag = true;
        }
        SharedPreferencesUtils.putBoolean(getActivity(), "name", "is_receipt", receiptFlag);
    }

    private void setDateFilters(Date start, Date end) {
        // This fragment's own filters, built like LoadTruckSaleReportAsyncTask's shared static
        // ones, so another screen setting those cannot change what this fragment's task or retry
        // sends.
        // The range runs from the first second of the start day to the last second of the end day.
        // With start and end both set to today, it covers the whole of today.
        fieldFilters = new FieldFilter[3];
        // The first filter limits the report to the current user.
        fieldFilters[0] = FieldFilter.eq("enterpriseUserId", userId, "");
        // Both bounds are sent as epoch milliseconds.
        fieldFilters[1] = FieldFilter.ge("startDate", DateUtils.getFirstSecondOfTheDay(start).getTime(), "");
        fieldFilters[2] = FieldFilter.le("endDate", DateUtils.getLastSecondOfTheDay(end).getTime(), "");
    }

    /**
     * Draws one report into the panel. Each money cell shows two amounts as "first/second", each
     * built by formatAmount; counts go through formatToInteger, and the rate gets a trailing
     * percent sign. It ends by dismissing the loading indicator, so a successful load hides the
     * indicator here as well as in the task callback.
     */
    private void updateReport(ReportVo reportVo) {

        todayReceiptAndBillingText.setText(formatAmount(reportVo.getTodayReceiptMoney()) + "/"
                + formatAmount(reportVo.getTodayOrderMoney()));

        // The order inside each cell is fixed: today's commission before the month's, the overdue
        // part before the total receivable, and money received before the monthly target.
        monthCommissionText.setText(formatAmount(reportVo.getTodayCalculateCommission()) + "/"
                + formatAmount(reportVo.getMonthCalculateCommission()));

        overdueReceivableText.setText(formatAmount(reportVo.getOverdueAccountMoney()) + "/"
                + formatAmount(reportVo.getTotalMoney()));

        monthCompletePercentText.setText(NumberFormatUtils.formatToDecimal(reportVo.getRate()) + "%");

        // The brackets around the monthly figures are made visible here, so they appear only after
        // a report has been drawn.
        TextView leftBraket = (TextView) rootView.findViewById(R.id.tv_left_breaket);
        leftBraket.setVisibility(View.VISIBLE);
        TextView rightBraket = (TextView) rootView.findViewById(R.id.tv_rignth_breaket);
        rightBraket.setVisibility(View.VISIBLE);
        monthCompleteText.setText(formatAmount(reportVo.getReceivableMoney()) + "/"
                + formatAmount(reportVo.getObjective()));

        unReceiptOrderCountText.setText(NumberFormatUtils.formatToInteger(reportVo.getUnReceiptOrderNum()));

        /*---根据是否有warehouse判断显示---*/
        if (StringUtils.isNotEmpty(lastWarehouse)) {
            // With a warehouse, the three pending cells show owed-goods orders, today's orders and
            // move requests awaiting approval. Without one, they show unapproved, unshipped and
            // unfinished orders.
            pendingLabelText1.setText("待还欠货单");
            pendingCountText1.setText(NumberFormatUtils.formatToInteger(reportVo.getOweGoodsOrderNum()));

            pendingLabelText2.setText("今天订单数");
            pendingCountText2.setText(NumberFormatUtils.formatToInteger(reportVo.getTodayOverOrderNum()));

            pendingLabelText3.setText("待批要货单");
            pendingCountText3.setText(NumberFormatUtils.formatToInteger(reportVo.getMoveNum()));
        } else {
            pendingLabelText1.setText("待审核订单");
            pendingCountText1.setText(NumberFormatUtils.formatToInteger(reportVo.getUnApprovedOrderNum()));

            pendingLabelText2.setText("待发货订单");
            pendingCountText2.setText(NumberFormatUtils.formatToInteger(reportVo.getUnShippedOrderNum()));

            pendingLabelText3.setText("待对账订单");
            pendingCountText3.setText(NumberFormatUtils.formatToInteger(reportVo.getUnFinishedOrderNum()));
        }

        TextView leftBracket = (TextView) rootView.findViewById(R.id.left_bracket);
        TextView rightBracket = (TextView) rootView.findViewById(R.id.right_bracket);
        if (StringUtils.isNotEmpty(pendingCountText3.getText())) {
            leftBracket.setVisibility(View.VISIBLE);
            rightBracket.setVisibility(View.VISIBLE);
        }
        TextView leftBracketL2 = (TextView) rootView.findViewById(R.id.left_bracket_l2);
        TextView rightBracketL2 = (TextView) rootView.findViewById(R.id.right_bracket_l2);
        if (StringUtils.isNotEmpty(pendingCountText3.getText())) {
            leftBracketL2.setVisibility(View.VISIBLE);
            rightBracketL2.setVisibility(View.VISIBLE);
        }
        TextView leftBracketL3 = (TextView) rootView.findViewById(R.id.left_bracket_l3);
        TextView rightBracketL3 = (TextView) rootView.findViewById(R.id.right_bracket_l3);
        if (StringUtils.isNotEmpty(pendingCountText3.getText())) {
            leftBracketL3.setVisibility(View.VISIBLE);
            rightBracketL3.setVisibility(View.VISIBLE);
        }
        TextView leftBracketL4 = (TextView) rootView.findViewById(R.id.left_bracket_l4);
        TextView rightBracketL4 = (TextView) rootView.findViewById(R.id.right_bracket_r4);
        if (StringUtils.isNotEmpty(pendingCountText3.getText())) {
            leftBracketL4.setVisibility(View.VISIBLE);
            rightBracketL4.setVisibility(View.VISIBLE);
        }

        // The adapter's editing-state callback is registered again on every report and forwards
        // the state to editingCallback.
        itemAdapter.setReturnEditingFunctionState(new HomeSalesmanFragmentGrideViewAdapter.ReturnEditingFunctionState() {
            @Override
            public void isEditingFunctions(boolean isEditingFunctions) {
                editingCallback.isEditing(isEditingFunctions);
            }
        });

        dismissLoading();
    }

    /**
     * 格式化金额，含“万”时末位字符使用小号字体。
     */
    private SpannableStringBuilder formatAmount(BigDecimal bigDecimal) {
        // The ten-thousand unit is taken to be the last character. When the text contains it, only
        // the final character gets the small size: for a seven-character value the span covers
        // index 6 to 7. Values without the unit stay at one size.
        String value = currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDecimal);
        SpannableStringBuilder builder = new SpannableStringBuilder(value);

        if (value.contains(getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Opens SingleOrderActivity for one order type under request code 124; onActivityResult
     * reloads the report when the result says the order was changed.
     */
    private void startOrderActivity(int orderType) {
        Bundle bundle = new Bundle();
        bundle.putInt("ORDER_TYPE", orderType);
        startActivityForResult(SingleOrderActivity.class, bundle, 124);
    }

    /**
     * Registers this fragment on the four statistics panels and the four order rows.
     * monthCommissionText must already be bound, which initStatTextViews does just before.
     */
    private void initClick() {
        setViewClickListener(R.id.layout_left_1, rootView, this);
        setViewClickListener(R.id.layout_left_2, rootView, this);
        setViewClickListener(R.id.layout_right_1, rootView, this);
        setViewClickListener(R.id.layout_right_2, rootView, this);
        setViewClickListener(R.id.tr_l1, rootView, this);
        setViewClickListener(R.id.tr_r1, rootView, this);
        setViewClickListener(R.id.tr_l2, rootView, this);
        setViewClickListener(R.id.tr_r2, rootView, this);
        monthCommissionText.setOnClickListener(this);
    }

    /**
     * Binds to the host, which must be a MainActivity or the cast fails, and builds the tile list.
     * It uses stored tiles for the chosen set; when storage is empty it uses the defaults and
     * seeds storage with every function of that set. Non-directors lose the staff-ranking tile,
     * and permission codes prune the rest, before the adapter gets the list. It then builds
     * today's filters, starts the truck-sale load, and fetches the fragment manager last.
     */
    private void initData() {
        mainActivity = (MainActivity) getActivity();
        // On a back press from the host, the drawer is closed and the listener told false, whether
        // or not the drawer was open.
        mainActivity.setReturnToHomePage(new MainActivity.ReturnToHomePage() {
            @Override
            public void returnBackPressed(boolean isBackPressedDown) {
                if (isBackPressedDown) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    drawerOpen = false;
                    rightFragmentCallback.isShowing(drawerOpen);
                }

            }
        });
        lastWarehouse = PrincipalUtils.getLastWarehouse(mainActivity);
        currencySymbol = getString(R.string.rmb_tab);
        items = new ArrayList<FunctionBean>();
        // The adapter is created over the empty list; itemAdapter.initData(items) further down
        // gives it the real tiles.
        itemAdapter = new HomeSalesmanFragmentGrideViewAdapter(mainActivity,
                new HomeSalesmanFragmentGrideViewAdapter.GetRemoveFunctions() {
            @Override
            public void getMoreFunctions() {
                // Tapping "more" fills the selector with the full function list for the current
                // set, opens the drawer, and then clears FunctionDbDao's buffer list.
                if (StringUtils.isNotEmpty(lastWarehouse)) {
                    selectFunctionFragment.listAdapter.refreshDatas(FunctionDbDao.getFunctions("carSales"));
                } else {
                    selectFunctionFragment.listAdapter.refreshDatas(FunctionDbDao.getPromotionFunctions("promotionSales"));
                }
                openRightDrawer();
                FunctionDbDao.clearBufferList();
            }
        }, new HomeSalesmanFragmentGrideViewAdapter.RefreshView() {
            @Override
            public void refreshView() {
                // Rebuilds the tiles from storage and reapplies the role and permission pruning
                // before redrawing, the same steps onHiddenChanged runs.
                reloadFunctionItems();
                removeRestrictedFunctions();
                itemAdapter.refreshDatas(items);
            }
        });
        if (StringUtils.isNotEmpty(lastWarehouse)) {
            items = FunctionDbDao.getFunctions("carSales");
            // A null or empty stored list counts as first use: the defaults are shown, and the
            // full function set is saved so later loads find it.
            if (items == null || items.size() == 0) {
                items = HomeSalesmanFragmentUtils.createCarSalesItems();
                FunctionDbDao.saveFunctions(HomeSalesmanFragmentUtils.getAllCarSalesFunctions());
            }
        } else {
            items = FunctionDbDao.getPromotionFunctions("promotionSales");
            if (items == null || items.size() == 0) {
                items = HomeSalesmanFragmentUtils.createPromotionSalesItems();
                FunctionDbDao
                        .savePromotionSalesFunctions(HomeSalesmanFragmentUtils.getAllPromotionSalesFunctions());
            }
        }
        // Only directors keep the staff-ranking tile.
        if (!PrincipalUtils.getLastRole(mainActivity).equals(EnterpriseUser.Role.director)) {
            Iterator<FunctionBean> it = items.iterator();
            while (it.hasNext()) {
                if (it.next().getName().equals("员工排行")) {
                    it.remove();
                }
            }
        }
        removeRestrictedFunctions();
        itemAdapter.initData(items);

        today = DateUtils.now();
        userId = PrincipalUtils.getId(mainActivity);
        setDateFilters(today, DateUtils.now());
        // 组装车销日报界面数据
        loadCarSaleDailyData();

        // Must be set before initView runs, because initSelectFunctionFragment begins a
        // transaction on it.
        fragmentManager = getFragmentManager();
    }

    /**
     * Runs after initView because it needs the grid and the refresh image bound there. It attaches
     * the adapter, starts the report load, and wires the refresh button and the tab-change
     * listener.
     */
    private void initEvent() {
        itemGridView.setAdapter(itemAdapter);
        loadingData();

        refreshImage.setOnClickListener(this);
        mainActivity.setFragmentChangeListener(new MainActivity.FragmentChangeListener() {
            @Override
            public void fragmentChange(int position) {
                // On a tab change, an open drawer is closed and the listener told; a closed drawer
                // is left alone.
                if (drawerOpen) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    drawerOpen = false;
                    rightFragmentCallback.isShowing(drawerOpen);
                }
            }
        });
    }

    /**
     * Binds the views, locks the drawer, wires clicks and mounts the function selector.
     * initStatTextViews must run before initClick because initClick attaches a listener to
     * monthCommissionText.
     */
    private void initView() {
        noticeSwitcher = (TextSwitcher) rootView.findViewById(R.id.home_textswitcher);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.dl_main);
        // Locking closed blocks only gestures; openRightDrawer still opens the drawer from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);// 禁止手势滑动

        itemGridView = (GridView) rootView.findViewById(R.id.gv_items_one);

        initStatTextViews();
        initClick();

        initSelectFunctionFragment();
        refreshImage = (ImageView) rootView.findViewById(R.id.iv_refresh);
    }

    /**
     * Labels are drawn in fake bold while counts keep their normal weight; the receipt-and-billing
     * amount also gets the delete_back color.
     */
    private void initStatTextViews() {
        todayReceiptAndBillingText = (TextView) rootView.findViewById(R.id.txt_today_receiva_and_billing);
        todayReceiptAndBillingText.setTextColor(mainActivity.getResources().getColor(R.color.delete_back));
        monthCommissionText = (TextView) rootView.findViewById(R.id.txt_this_month_today_commission);
        overdueReceivableText = (TextView) rootView.findViewById(R.id.txt_overdue_and_receivable);
        monthCompleteText = (TextView) rootView.findViewById(R.id.txt_monthly_complete);
        monthCompletePercentText = (TextView) rootView.findViewById(R.id.txt_monthly_complete_percent);
        unReceiptOrderText = (TextView) rootView.findViewById(R.id.tv_un_receipt_order);
        unReceiptOrderText.getPaint().setFakeBoldText(true);
        unReceiptOrderCountText = (TextView) rootView.findViewById(R.id.txt_un_receopt_order);
        pendingLabelText1 = (TextView) rootView.findViewById(R.id.tv_un_check_or_repay_order);
        pendingLabelText1.getPaint().setFakeBoldText(true);
        pendingCountText1 = (TextView) rootView.findViewById(R.id.txt_un_check_or_repay_order);
        pendingLabelText2 = (TextView) rootView.findViewById(R.id.tv_un_send_or_have_order_acount_order);
        pendingLabelText2.getPaint().setFakeBoldText(true);
        pendingCountText2 = (TextView) rootView.findViewById(R.id.txt_un_send_or_have_order_acount_order);
        pendingLabelText3 = (TextView) rootView.findViewById(R.id.tv_un_acount_check_or_check_enquiry_order);
        pendingLabelText3.getPaint().setFakeBoldText(true);
        pendingCountText3 = (TextView) rootView.findViewById(R.id.txt_un_acount_check_or_check_enquiry_order);
    }

    private void initSelectFunctionFragment() {
        // Places a new selector in the right-screen container. When the selection is saved, the
        // grid is refilled straight from storage, for the set matching the warehouse read fresh
        // from the principal rather than from lastWarehouse.
        selectFunctionFragment = new SelectFunctionFragment();
        selectFunctionFragment.setInterface(new SelectFunctionFragment.ReturnSelectedFunctions() {

            @Override
            public void refreshFunctions() {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(mainActivity))) {
                    itemAdapter.refreshDatas(FunctionDbDao.getFunctions("carSales"));
                } else {
                    itemAdapter.refreshDatas(FunctionDbDao.getPromotionFunctions("promotionSales"));
                }
            }
        });
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_right_screen, selectFunctionFragment);
        fragmentTransaction.commit();
    }

    /**
     * Each notice becomes one line made of its title, its date in yyyy-MM-dd form and its content,
     * joined by single spaces, appended to list and handed to the switcher. A tap on any line
     * opens MessagesActivity, whatever its position. A null notices list leaves the switcher
     * untouched.
     */
    private void showNoticeTexts() {
        if (notices != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < notices.size(); i++) {
                list.add(notices.get(i).getTitle() + " " + sdf.format(notices.get(i).getNoticeDate()) + " "
                        + notices.get(i).getContent());
            }
            ViewPagerTextUtil.getInstance().setText(getActivity(), noticeSwitcher, list);

            ViewPagerTextUtil.setOnClickListener(new ViewPagerTextUtil.OnClickListener() {

                @Override
                public void onClick(int position) {
                    list.get(position);
                    startActivity(new Intent(getActivity(), MessagesActivity.class));
                }
            });
        }
    }

    /**
     * Each permission code in the list removes its matching tiles from items. truckSale removes
     * both daily-report tiles, and receipt also sets the receipt flag. A null or empty list
     * returns before anything changes, so the flag keeps its value, and codes not named in the
     * switch are ignored.
     */
    private void removeRestrictedFunctions() {
        List<RoleAppPermission> lst = PrincipalUtils.getRoleAppPermissionList();
        if (lst == null || lst.size() <= 0) {
            return;
        }
        for (RoleAppPermission item : lst) {
            switch (item.getCode()) {
                case customerVisit:
                    removeFunctionByName("拜访计划");
                    break;
                case inspectionImage:
                    removeFunctionByName("巡店拍照");
                    break;
                case clock:
                    removeFunctionByName("自由打卡");
                    break;
                case fee:
                    removeFunctionByName("客户费用");
                    break;
                case innerFee:
                    removeFunctionByName("内部费用");
                    break;
                case receipt:
                    removeFunctionByName("订单收款");
                    updateReceiptFlag("订单收款");
                    break;
                case move:
                    removeFunctionByName("车销要货");
                    break;
                case handOverAccounts:
                    removeFunctionByName("车销交账");
                    break;
                case overdueAccounts:
                    removeFunctionByName("逾期应收");
                    break;
                case customerAnalysis:
                    removeFunctionByName("客户分析");
                    break;
                case goodsSaleTotal:
                    removeFunctionByName("销售汇总");
                    break;
                case receiptTotal:
                    removeFunctionByName("收款汇总");
                    break;
                case customerRank:
                    removeFunctionByName("客户排行");
                    break;
                case brandRank:
                    removeFunctionByName("品牌排行");
                    break;
                case saleRank:
                    removeFunctionByName("畅销排行");
                    break;
                case salemanRank:
                    removeFunctionByName("员工排行");
                    break;
                case truckSale:
                    removeFunctionByName("车销日报");
                    removeFunctionByName("访销日报");
                    break;
                case carInoutStock:
                    removeFunctionByName("本车库存");
                    break;
                case preReceipt:
                    removeFunctionByName("预收款项");
                    break;
                case saleTotal:
                    removeFunctionByName("出货汇总");
                    break;
                case receivableTotal:
                    removeFunctionByName("应收汇总");
                    break;
                case businessSetting:
                    removeFunctionByName("业务设置");
                    break;
                case personalSetting:
                    removeFunctionByName("个人设置");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 重新加载功能选项
     */
    private void reloadFunctionItems() {
        // Uses the same source choice and first-use seeding as initData. Callers must still run
        // removeRestrictedFunctions and refresh the adapter, as both callers do.
        if (StringUtils.isNotEmpty(lastWarehouse)) {
            items = FunctionDbDao.getFunctions("carSales");
            if (items == null || items.size() == 0) {
                items = HomeSalesmanFragmentUtils.createCarSalesItems();
                FunctionDbDao.saveFunctions(HomeSalesmanFragmentUtils.getAllCarSalesFunctions());
            }
        } else {

            items = FunctionDbDao.getPromotionFunctions("promotionSales");
            if (items == null || items.size() == 0) {
                items = HomeSalesmanFragmentUtils.createPromotionSalesItems();
                FunctionDbDao
                        .savePromotionSalesFunctions(HomeSalesmanFragmentUtils.getAllPromotionSalesFunctions());
            }
        }
        if (!PrincipalUtils.getLastRole(mainActivity).equals(EnterpriseUser.Role.director)) {
            removeFunctionByName("员工排行");
        }
    }

    private void openRightDrawer() {
        // The state and the listener are updated before the drawer is opened.
        drawerOpen = true;
        rightFragmentCallback.isShowing(drawerOpen);
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Stores the manager that every load's error path uses; the host must call it before any load
     * completes.
     */
    public void getLoadErrorViewManager(LoadErrorViewManager loadErrorManager) {

        this.loadErrorManager = loadErrorManager;
    }

    /**
     * Requests the truck-sale report for the range in fieldFilters and shows the loading indicator
     * after starting the task; the callback dismisses it on every path. Failures show the error
     * view, whose retry reruns this method with the same filters, and a null result also raises a
     * long toast.
     */
    public void loadCarSaleDailyData() {

        LoadTruckSaleReportAsyncTask task = new LoadTruckSaleReportAsyncTask(mainActivity, fieldFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadTruckSaleReportAsyncTaskResult>() {

            private void showError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // The retry calls the whole method again, which builds a fresh task, since
                        // an AsyncTask instance can run only once.
                        loadCarSaleDailyData();
                    }
                });
            }

            @Override
            public void action(LoadTruckSaleReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (result.getTruckSaleReportVo() != null) {

                            }
                            break;
                        default:
                            // Any status other than success is passed to
                            // AsyncTaskUtils.handleMessage, whose loadError callback shows the
                            // error view with a retry.
                            AsyncTaskUtils.handleMessage(mainActivity, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showError(message);
                                }
                            });
                            break;
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(mainActivity, result, R.string.loading_fail));
                    ToastUtils
                            .showLong(AsyncTaskUtils.getMessageString(mainActivity, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
        showLoading();
    }

    /**
     * 全局消息滚动显示
     */
    public void loadNoticeListData() {
        // Loads notices for the scrolling line. A success replaces notices, rebuilds the switcher
        // text and hides the error view. Other statuses go through handleMessage, whose retry
        // reloads and first asks the host for its message state when the host is a
        // MainBossActivity. A null result only shows a short toast.
        LoadNoticeListAsyncTask task = new LoadNoticeListAsyncTask(this.getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeListAsyncTaskResult>() {

            @Override
            public void action(LoadNoticeListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            notices = result.getNotices();
                            // 消息
                            showNoticeTexts();
                            loadErrorManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(HomeSalesmanFragment.this.getActivity(), result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            loadErrorManager.show(message, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showLoading();
                                                    if (HomeSalesmanFragment.this.getActivity() instanceof MainBossActivity) {
                                                        ((MainBossActivity) HomeSalesmanFragment.this.getActivity())
                                                                .loadingMessageState();
                                                    }
                                                    loadNoticeListData();
                                                }
                                            });
                                        }
                                    });
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(HomeSalesmanFragment.this.getActivity(),
                            null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    public void loadingData() {
        // Loads the main report. A success stores the report, draws it when present and hides the
        // error view, and ERROR and ERROR_NETWORK show fixed toasts. Other statuses use
        // handleMessage with a retry that reruns this method. Callers that want the indicator call
        // showLoading first, as onClick and onActivityResult do, and the callback dismisses it on
        // every path.
        final LoadReportAsyncTask task = new LoadReportAsyncTask(this.getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReportAsyncTaskResult>() {
            @Override
            public void action(LoadReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            reportVo = result.getReportVo();
                            if (reportVo != null) {
                                updateReport(reportVo);
                            }
                            loadErrorManager.hide();
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong("获取数据失败");
                            dismissLoading();
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLong("无法连接网络,请检查网络设置");
                            dismissLoading();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(HomeSalesmanFragment.this.getActivity(), result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            loadErrorManager.show(message, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showLoading();
                                                    if (HomeSalesmanFragment.this.getActivity() instanceof MainBossActivity) {
                                                        ((MainBossActivity) HomeSalesmanFragment.this.getActivity())
                                                                .loadingMessageState();
                                                    }
                                                    loadingData();
                                                }
                                            });
                                        }
                                    });
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(HomeSalesmanFragment.this.getActivity(),
                            null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, because the fragment returns
        // it and the framework attaches it.
        Context context = YkxApplication.getContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_salesman_home, container, false);
        // Order matters: initData creates the adapter and the fragment manager, initView binds the
        // views and mounts the selector, and initEvent attaches the adapter and starts the report
        // load.
        initData();
        initView();
        initEvent();
        loadNoticeListData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Calls onDestroy on the shared ViewPagerTextUtil instance that drives the notice
        // switcher, before the fragment's own teardown.
        ViewPagerTextUtil.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the tiles are rebuilt from storage so that
        // changes made elsewhere appear. The receipt flag is cleared before pruning, so it ends
        // true only if the receipt code is still present.
        if (!hidden) {
            reloadFunctionItems();
            updateReceiptFlag(null);
            removeRestrictedFunctions();
            itemAdapter.refreshDatas(items);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK under request code 124 is acted on.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 124:
                        boolean orderHasBeenRevise = data.getBooleanExtra("ORDER_HAD_BEEN_REVISE",
                                false);
                        // The ORDER_TYPE extra picks the case. Each known type, 101 to 104 and 202
                        // to 204, reloads the report only when ORDER_HAD_BEEN_REVISE is true; for
                        // example, type 203 with false does nothing. A missing type reads as -1
                        // and falls to default.
                        int orderType = data.getIntExtra("ORDER_TYPE", -1);
                        switch (orderType) {
                            case 101:
                                if (orderHasBeenRevise) {
                                    showLoading();
                                    loadingData();
                                }
                                break;

                            case 102:
                                if (orderHasBeenRevise) {
                                    showLoading();
                                    loadingData();
                                }
                                break;

                            case 103:
                                if (orderHasBeenRevise) {
                                    showLoading();
                                    loadingData();
                                }
                                break;
                            case 104:
                                if (orderHasBeenRevise) {
                                    showLoading();
                                    loadingData();
                                }
                                break;
                            case 202:
                                if (orderHasBeenRevise) {
                                    showLoading();
                                    loadingData();
                                }
                                break;
                            case 203:
                                if (orderHasBeenRevise) {
                                    showLoading();
                                    loadingData();
                                }
                                break;
                            case 204:
                                if (orderHasBeenRevise) {
                                    showLoading();
                                    loadingData();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The bundle is filled only for the overdue-accounts panel.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_refresh:
                showLoading();
                loadingData();
                break;

            case R.id.tr_l1:
                // The first order row always opens type 101; the other two rows open a 1xx type
                // when lastWarehouse is set and a 2xx type when it is null.
                startOrderActivity(101);
                break;

            case R.id.tr_r1:
                if (lastWarehouse != null) {
                    startOrderActivity(102);
                } else {
                    startOrderActivity(202);
                }
                break;

            case R.id.tr_l2:
                if (lastWarehouse != null) {
                    startOrderActivity(103);
                } else {
                    startOrderActivity(203);
                }
                break;

            case R.id.tr_r2:
                if (lastWarehouse != null) {
                    // With a warehouse, the move-order list opens under request code 124 with
                    // base_place 104, so its result passes through onActivityResult like the order
                    // screens.
                    Bundle placeBundle = new Bundle();
                    placeBundle.putInt("base_place", 104);
                    startActivityForResult(MoveOrderListActivity.class, placeBundle, 124);
                } else {
                    startOrderActivity(204);
                }
                break;

            // Statistics functions:
            case R.id.layout_left_1:
                // Request code 124 lets a result carrying an order type reload the report.
                startActivityForResult(ReceiptsListActivity.class, 124);
                break;
            case R.id.layout_right_1:
                startActivity(SalesmanSaleCommissionActivity.class);
                break;
            case R.id.layout_left_2:
                // Directors see overdue accounts by salesman and everyone else by customer; the
                // role is checked for null before equals.
                if (PrincipalUtils.getLastRole(getActivity()) != null
                        && PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.director)) {
                    bundle.putString("load_type", "salesman");
                } else {
                    bundle.putString("load_type", "customer");
                }
                startActivityForResult(OverdueAccountsActivity.class, bundle, 70);
                break;
            case R.id.layout_right_2:
                startActivity(SaleCollectActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the listener the adapter's editing callback forwards to.
     */
    public void setIsEditingFunctionsInterface(IsEditingFunctions isEditingFunctions) {
        this.editingCallback = isEditingFunctions;
    }

    /**
     * Sets the listener told on every drawer open and on each close made from code.
     */
    public void setIsShowingRightFragmentInterface(IsShowingRightFragment isShowingRightFragment) {
        this.rightFragmentCallback = isShowingRightFragment;
    }

    /**
     * Stores the hook for later use by the host.
     */
    public void setStartActivityFromFragment(StartActivityFromFragment activityFromFragment) {
        this.startActivityCallback = activityFromFragment;
    }

    /**
     * Receives the grid's editing state, forwarded from the adapter's callback.
     */
    public interface IsEditingFunctions {
        public void isEditing(boolean isEditingFunctions);
    }

    /**
     * Receives true when the right drawer opens and false when code closes it.
     */
    public interface IsShowingRightFragment {
        void isShowing(boolean isDrawerShowing);
    }

    /**
     * Hook that takes an intent and an activity; this fragment only stores it.
     */
    public interface StartActivityFromFragment {
        void mStartActivity(Intent intent, Activity activity);
    }

}
