/*
 * An Android screen for picking goods while billing an order. The activity acts only as the view,
 * and a BillingActivityController makes the decisions. onCreate first looks up every widget. It
 * then creates the controller, gives it the launch Intent and starts the business-data load. Last,
 * it has the controller build the search watcher, list adapter, swipe menu and pull listeners,
 * then load the default list. The controller changes the screen through the
 * BillingActivityForMVCInterface methods here: titles, tab highlight, cart icon, totals, error
 * view and the go-to-settings dialog.
 */
package ue.ykx.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.controller.BillingActivityController;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;

public class BillingActivityForMVC extends BaseActivity implements View.OnClickListener,BillingActivityForMVCInterface {

    private FrameLayout rightScreenLayout;

    private ImageView scanIcon;
    private ImageView cancelIcon;
    private OrderButton classifyButton;

    /** 商品搜索EditText */
    private EditText searchEditText;

    private FrameLayout cartLayout;
    private ImageView cartIcon;
    private TextView cartNumText;

    private TextView amountText;
    private TextView discountText;
    private TextView titleText;
    private TextView viceTitleText;
    private TextView titleSmallText;
    private TextView temporaryText;
    private TextView finishText;
    private OrderButton orderTypeButton;
    private TextView yetRecordHeader;

    //下拉刷新的ListView
    private PullToRefreshSwipeMenuListView listView;

    private TableRow stateLayout;
    private TableRow rateRow;
    private TextView usuallyOrdersTab;
    private TextView promotionTab;
    private TextView yetRecordTab;
    private TextView allTab;
    private TextView selectedTab;
    private TextView setEntryNumLabel;
    private TextView setEntryNumText;
    private TextView amountLabel;

    //加载失败时显示错误信息,和点击时的响应
    private LoadErrorViewManager errorViewManager;

    /**
     * Created in initData. Every lifecycle and click path below goes through it, so it must be set
     * before initEvent or onActivityResult uses it.
     */
    private BillingActivityControllerInterface controller;

    /**
     * Results from launched activities go to the controller after the base class handles them, so
     * any request code is interpreted there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.processOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Many views are registered with this listener in bindClickListeners, but only the classify
     * button id is matched in this switch; it asks the controller to load goods by classification.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_classify :
                controller.getGoodsByClassify();
                break;
        }
    }

    /**
     * The order matters. initView fills listView, which initData needs for the error manager.
     * initData creates the controller, which initEvent calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_billing);
        initView();
        initData();
        initEvent();
    }

    private void setClickListener(View viewById) {
        viewById.setOnClickListener(this);
    }


    private TextView findTextView(int viewById) {
        return (TextView) findViewById(viewById);
    }

    /**
     * 还原未选中时的 textView 样式
     */
    private void resetTabStyle(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.common_gray_text));
            textView.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }

    /**
     * The controller gets this activity as both its context and its view interface. The error view
     * manager wraps the already-found listView, so it can take the list's place when a load fails.
     */
    private void initData() {
        Intent intent = getIntent();
        controller=new BillingActivityController(this,this);
        controller.processIntnet(intent);
        controller.loadingBusinessData();
        errorViewManager = new LoadErrorViewManager(this , listView);
    }

    /**
     * The search watcher and list plumbing are wired before the default data is requested, so the
     * first results arrive at a list that already has its adapter and listeners.
     */
    private void initEvent() {
        initSearchListener();
        loadListView();
        initExtraEvents();
        controller.loadingDefaultDataAndShowInTheListView();
    }

    private void initListView() {//初始化ListView
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
    }

    /**
     * The lookups only read the inflated layout, so their order is free. bindClickListeners must
     * run last because it touches views that the earlier steps assign.
     */
    private void initView() {
        initTitleViews();
        initSearchViews();
        initTabViews();
        initCartViews();
        initListView();
        initAmountViews();
        initRightScreen();
        bindClickListeners();
    }

    /**
     * Some views are bound directly and some through setClickListener; both register this activity
     * as the listener.
     */
    private void bindClickListeners() {
        titleSmallText.setOnClickListener(this);
        temporaryText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        classifyButton.setOnClickListener(this);
        usuallyOrdersTab.setOnClickListener(this);
        setClickListener(promotionTab);
        setClickListener(yetRecordTab);
        setClickListener(allTab);
        setClickListener(cartLayout);
    }

    private void initRightScreen() {
        rightScreenLayout = (FrameLayout) findViewById(R.id.fl_right_screen);
    }

    private void initAmountViews() {
        stateLayout = (TableRow) findViewById(R.id.layout_state);
        setEntryNumLabel = findTextView(R.id.tv_set_entry_num);
        setEntryNumText = findTextView(R.id.txt_set_entry_num);
        amountLabel = findTextView(R.id.tv_amount);
        amountText = findTextView(R.id.txt_amount);
        rateRow = (TableRow) findViewById(R.id.tr_rate);
        discountText = findTextView(R.id.txt_discount);
    }

    private void initTabViews() {
        usuallyOrdersTab = findTextView(R.id.tv_usually_orders);
        promotionTab = findTextView(R.id.tv_promotion);
        yetRecordTab = findTextView(R.id.tv_yet_record);
        allTab = findTextView(R.id.tv_all);
    }

    private void initCartViews() {
        cartLayout = (FrameLayout) findViewById(R.id.layout_cart);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        cartNumText = findTextView(R.id.txt_set_entry_num0);
    }

    private void initTitleViews() {
        showBackKey();
        titleText = (TextView) findViewById(R.id.txt_title);
        viceTitleText = (TextView) findViewById(R.id.vice_title);
        titleSmallText = (TextView) findViewById(R.id.txt_title_small);
        temporaryText = findTextView(R.id.tv_temporary);
        finishText = findTextView(R.id.tv_finish);
        // The same view id as yetRecordTab, so both fields point at one view; the return-order
        // title branch hides it through this reference.
        yetRecordHeader = (TextView) findViewById(R.id.tv_yet_record);
    }

    private void initSearchViews() {
        orderTypeButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        searchEditText = (EditText) findViewById(R.id.et_find);
        classifyButton = (OrderButton) findViewById(R.id.btn_classify);
        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        cancelIcon = (ImageView) findViewById(R.id.iv_cancel);
    }

    /**
     * Mode BOTH turns on pull-down and pull-up. The controller builds the adapter, long-click
     * listener, swipe menu, swipe-item click handler and pull listener; the setters in this class
     * are the entry points for attaching them to listView.
     */
    private void loadListView() {//加载ListView监听
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        controller.createListViewAdapter();
        controller.createListViewOnItemLongClickListener();
        controller.createSwipeMenuCreator();
        controller.createSwipeMenuItemOnClickListner();
        controller.createPullDownAndPullUpMotionListener();
    }

    private void initSearchListener() {
        //设置EditText的text改变监听
        controller.createSearchBarTextSatausListner();
    }

    private void initExtraEvents() {
    }

    @Override
    public void cancelEditTextEdit() {
    }

    @Override
    public void closeDrawer(int gravity) {
    }

    @Override
    public void finishActivity() {//关闭
        finish();
    }

    @Override
    public void hideErrorView() {//隐藏错误
        errorViewManager.hide();
    }

    @Override
    public void hideView(int id) {//隐藏某View
        findViewById(id).setVisibility(View.GONE);
    }

    /**
     * A null type falls through to the plain billing title. A return order uses the return title
     * and hides the tv_yet_record view; an owe-goods order gets its own title. The customer name
     * goes to setTitle in every case.
     */
    @Override
    public void initTitleTextViewAndTextViewText(OrderVo orderVo) {
        if ( orderVo.getType() != null && orderVo.getType().equals( Order.Type.returnOrder ) ) {
            setTitle(R.string.billing_return, orderVo.getCustomerName());
            yetRecordHeader.setVisibility(View.GONE);
        } else if ( orderVo.getType() != null && orderVo.getType().equals( Order.Type.oweGoodsOrder ) ) {
            setTitle(R.string.owe_goods_order, orderVo.getCustomerName());
        } else {
            setTitle(R.string.billing, orderVo.getCustomerName());
        }
    }

    @Override
    public void listViewOnRefreshComplete() {//停止刷新
        listView.onRefreshComplete();
    }

    /**
     * Restores only the tab remembered by selectGoodsOn; when nothing has been selected yet,
     * resetTabStyle's null check makes this a no-op.
     */
    @Override
    public void selectGoodsOff() {
        resetTabStyle(selectedTab);
    }

    /**
     * A tabId of 0 leaves the tabs untouched. The id R.id.tv_in_stock maps to yetRecordTab, so
     * callers pass that id rather than tv_yet_record for this tab.
     */
    @Override
    public void selectGoodsOn(int tabId) {
        TextView selected = null;
        if (tabId != 0) {
            switch ( tabId ) {
                case R.id.tv_usually_orders :
                    selected = usuallyOrdersTab;
                    break;
                case R.id.tv_promotion :
                    selected = promotionTab;
                    break;
                case R.id.tv_in_stock :
                    selected = yetRecordTab;
                    break;
                case R.id.tv_all :
                    selected = allTab;
                    break;
            }

            // Clears the chosen tab's style before the selected colour and background overwrite
            // it. The earlier tab is not restyled here; selectGoodsOff is what restores it.
            resetTabStyle(selected);

            selected.setTextColor(getResources().getColor(R.color.order_selected_text));
            selected.setBackgroundResource(R.drawable.btn_select_goods_on);
            // Remembered so selectGoodsOff can later return this tab to the unselected look.
            selectedTab = selected;
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right,
                                                        int bottom) {
        titleSmallText
                .setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void setDiscountViewText(String discountViewText) {
        discountText.setText(discountViewText);

    }

    @Override
    public void setDownTitleText(String text) {
        titleSmallText.setText(text);
    }

    @Override
    public void setEditTextTextChangeListener(SearchKeyWordListener searchBarTextChangeListener) {
        searchEditText.addTextChangedListener(searchBarTextChangeListener);
    }

    /**
     * This and setListViewAdapter both replace the list's adapter, so whichever the controller
     * calls last decides what the list shows.
     */
    @Override
    public void setListAdapter(BaseAdapter orderAdapter) {
        listView.setAdapter(orderAdapter);
    }

    @Override
    public void setListViewAdapter(CommonAdapter<GoodsVo> adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void setListViewMenuCreator(SwipeMenuCreator createMenu) {
        listView.setMenuCreator(createMenu);
    }

    /**
     * The long-click listener goes on the inner ListView from getRefreshableView, since the
     * pull-to-refresh wrapper is not itself the AdapterView.
     */
    @Override
    public void setListViewOnItemLongClickListner(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    public void setListViewSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {

    }

    @Override
    public void setShoppingCartIconImageResource(int shoppingCartNormalIcon) {
        cartIcon.setImageResource(shoppingCartNormalIcon);
    }

    /**
     * The id is cast to TextView, so it must name a TextView in activity_new_billing; the same
     * holds for setTextViewText and setTextViewTextColor.
     */
    @Override
    public void setTextViewBackgroundResource(int textView, int texeViewBackgroundResource) {
        TextView viewById = (TextView) findViewById(textView);
        viewById.setBackgroundResource(texeViewBackgroundResource);
    }

    @Override
    public void setTextViewText(int textView, String text) {
        TextView viewById= (TextView) findViewById(textView);
        viewById.setText(text);
    }

    @Override
    public void setTextViewTextColor(int textView, int color) {
        TextView viewById= (TextView) findViewById(textView);
        viewById.setTextColor(color);
    }

    /**
     * The tag says which load failed, and tapping the error view retries that load.
     * "loadingShoppingCartGoodsData" reloads the goods list, "loadingGoodsData" reloads the
     * general data, and showLoading runs before either.
     */
    @Override
    public void showErrorView(String loadError, final String tag) {
        errorViewManager.show(loadError, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                switch (tag) {
                    case "loadingShoppingCartGoodsData":
                        controller.loadGoodsDataList();
                        break;
                    case "loadingGoodsData":
                        controller.loadingData();
                        break;
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, and its one neutral button is the
     * only way out of it.
     */
    @Override
    public void showGoSettingDialog(int resMsg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.personal_setting);
        dialog.setMessage(resMsg);
        dialog.setCancelable(false);
        dialog.setNeutralButton(R.string.go_setup,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The neutral button opens personal settings and finishes this activity,
                        // so the user returns through settings instead of to this billing screen.
                        Intent intent = new Intent(BillingActivityForMVC.this,
                                PersonalSettingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        dialog.create().show();
    }

    @Override
    public void showView(int id) {//显示某View
        findViewById(id).setVisibility(View.VISIBLE);
    }
}
