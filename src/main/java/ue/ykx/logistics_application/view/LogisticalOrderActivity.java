/*
 * Shows a pull-to-refresh, swipe-menu list of logistics orders and hands nearly all behaviour to a
 * LogisticalOrderActivityController. onCreate binds the views and then builds the controller with
 * this activity as both context and view interface. It then has the controller install the text
 * watcher, adapter, item-click, motion, swipe-menu and error-view handlers, process the launch
 * intent and load data. The controller drives the screen back through the
 * LogisticalOrderActivityInterface methods, and onClick routes button taps to controller actions.
 * Both back paths report RESULT_OK to the caller.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.biz.entity.Move;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderActivityController;
import ue.ykx.logistics_application.controller.LogisticalOrderActivityControllerInterface;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.view.OrderButton;

/**
 * 物流模块-单据列表
 */
public class LogisticalOrderActivity extends BaseActivity implements View.OnClickListener,
        LogisticalOrderActivityInterface {
    private PullToRefreshSwipeMenuListView listView;
    private EditText searchEditText;
    private ImageView addOrderButton;
    private ImageView cleanKeywordButton;
    private TextView orderDownloadTextView;
    /**
     * dateOrderButton and dateSortButton are both looked up from R.id.ob_order_date, so they hold
     * the same view, and setPaiXuText and getRiQiPaiXuOrderButton act on one widget.
     */
    private OrderButton dateOrderButton;
    private OrderButton sortButton;
    private OrderButton screenButton;
    private OrderButton dateSortButton;
    /**
     * Stays null until initData runs, and every controller call in this class relies on onCreate
     * having created it first.
     */
    public LogisticalOrderActivityControllerInterface mController;
    /**
     * The launch intent, captured in initData and handed to the controller's processIntent.
     */
    private Intent intent;

    /**
     * Binds every widget before any listener is attached; bindClickListeners runs after the
     * binders because it dereferences the fields they set.
     */
    private void initView() {
        setTitle(R.string.tui_huo_ding_dan);
        showBackKey();
        bindDownloadAndDateViews();
        bindAddAndCancelViews();
        bindOrderButtons();
        initEditText();
        initListView();
        bindClickListeners();
    }

    private void bindDownloadAndDateViews() {
        orderDownloadTextView = findViewById(R.id.tv_order_download);
        dateSortButton = findViewById(R.id.ob_order_date);
    }

    private void bindAddAndCancelViews() {
        addOrderButton = findViewById(R.id.iv_add);
        cleanKeywordButton = findViewById(R.id.iv_cancel);
    }

    private void bindOrderButtons() {
        sortButton = findViewById(R.id.ob_order);
        screenButton = findViewById(R.id.ob_screen);
        dateOrderButton = findViewById(R.id.ob_order_date);
        // The date button starts with the ascending arrow and unchecked.
        dateOrderButton.orderSelectOn(R.mipmap.arrow_asc);
        dateOrderButton.setChecked(false);
    }

    private void initEditText() {
        searchEditText = findViewById(R.id.et_find);
    }

    private void bindClickListeners() {
        sortButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        dateOrderButton.setOnClickListener(this);
        addOrderButton.setOnClickListener(this);
        orderDownloadTextView.setOnClickListener(this);
        cleanKeywordButton.setOnClickListener(this);
    }

    private void initListView() {
        listView = findViewById(R.id.lv_select_owe_order_receive_order_list);
        // BOTH enables pull-down refresh as well as pull-up loading on the list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
    }

    /**
     * Every step goes through mController, so this must run after initData; processIntent and the
     * initial getOrderDatas(0) load come only after the create* calls have set up the list.
     */
    private void initEvent() {
        mController.createEditTextViewTextChangeListener();
        mController.createListViewAdapter();
        mController.createListViewOnItemClickListener();
        mController.createListViewMotionListener();
        mController.createSlipLeftMenu();
        mController.createLoadErroViewManager();
        mController.processIntent(intent);
        mController.getOrderDatas(0);
    }

    private void initData() {
        // The activity is passed twice, once as the context and once as the view interface the
        // controller calls back into.
        mController = new LogisticalOrderActivityController(this, this);
        intent = getIntent();
    }

    @Override
    public void onBackKey() {
        // Like onBackClick, leaving through the back key reports RESULT_OK with no data.
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public void onBackClick(View v) {
        setResult(RESULT_OK, null);
        super.onBackClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 41 or 69 starts a sync. RESULT_OK under any other code does
        // nothing, and every non-OK result reloads with getOrderDatas(0).
        if (resultCode == RESULT_OK) {
            if (requestCode == 41 || requestCode == Common.SYNC_CODE) {
                //返回后获取同步数据
                mController.getSynchronizationData();
            }
        } else {
            mController.getOrderDatas(0);
        }
    }

    @Override
    public PullToRefreshSwipeMenuListView getListView() {
        return listView;
    }

    @Override
    public void hidePaiXuAnButtn() {
        sortButton.setVisibility(View.GONE);
    }

    @Override
    public void showAddOrderButton() {
        addOrderButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAddOrderButton() {
        addOrderButton.setVisibility(View.GONE);
    }

    @Override
    public void hideOrderDownloadTextView() {
        orderDownloadTextView.setVisibility(View.GONE);
    }

    @Override
    public void showOrderDownloadTextView() {
        orderDownloadTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPaiXuText(String str) {
        dateSortButton.setText(str);
    }

    @Override
    public void setListLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        listView.setOnLastItemVisibleListener(listener);
    }

    @Override
    public void setListViewAdapter(BaseAdapter listAdapte) {
        // All three adapter setters replace whatever adapter the list already holds, so the last
        // one set is the one shown.
        listView.setAdapter(listAdapte);
    }

    @Override
    public void setDaiQueRenDiaoBoAdapter(CommonAdapter<Move> adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void setCheLiangDiaoDuListViewAdapter(CommonAdapter<VehicleSchedulingVo> adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public View getPaiXuButton() {
        return sortButton;
    }

    @Override
    public OrderButton getRiQiPaiXuOrderButton() {
        return dateOrderButton;
    }

    @Override
    public void setTitleText(String str) {
        setTitle(str);
    }

    @Override
    public void cleanKeyWord() {
        // Clearing goes through setText, so any watcher added via
        // setEditTextViewTextChangeListener also sees the emptied text.
        searchEditText.setText(null);
    }

    @Override
    public void setListViewOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void hideShaiXuanButton() {
        screenButton.setVisibility(View.GONE);
    }

    @Override
    public void setListViewOnRefreshListener2(
            PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> listener) {
        listView.setOnRefreshListener(listener);
    }

    @Override
    public void setEditTextViewTextChangeListener(TextWatcher listener) {
        // addTextChangedListener adds rather than replaces, so each call stacks another watcher on
        // the field.
        searchEditText.addTextChangedListener(listener);
    }

    @Override
    public void setCleanEditTextsTextButtonVisibility(int visibility) {
        cleanKeywordButton.setVisibility(visibility);
    }

    @Override
    public void setListViewItemSlipMenu(SwipeMenuCreator creator) {
        listView.setMenuCreator(creator);
    }

    @Override
    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        listView.setOnMenuItemClickListener(listener);
    }

    @Override
    public View getAnimationView() {
        // Looked up on every call rather than cached in a field.
        return findViewById(R.id.layout_order);
    }

    @Override
    public LoadErrorViewManager createLoadErrorViewManager() {
        // Builds a new manager, tied to the list view, each time it is called.
        return new LoadErrorViewManager(this, listView);
    }

    @Override
    public void setListViewOnRefreshCompleted() {
        listView.onRefreshComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, whose findViewById calls need the inflated
        // layout. initData then precedes initEvent, which uses mController and intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_owe_order_receive_order_list);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_download:
                // Opens the sync screen under Common.SYNC_CODE. A RESULT_OK from it comes back
                // through onActivityResult and triggers getSynchronizationData.
                startActivityForResult(SyncBusinessDataActivity.class, Common.SYNC_CODE);
                break;
            case R.id.ob_order_date:
                mController.startPaiXu();
                break;
            case R.id.ob_order:
                mController.paiXu();
                break;
            case R.id.ob_screen:
                mController.shaiXuan();
                break;
            case R.id.iv_add:
                mController.createNewOrder();
                break;
            case R.id.iv_cancel:
                mController.cleanKeyword();
                break;
            case R.id.iv_back:
                // Goes through onBackClick so the OK result is set before the base class handles
                // the click.
                onBackClick(v);
                break;
            // Clicks from any other view id are ignored.
            default:
                break;
        }
    }
}
