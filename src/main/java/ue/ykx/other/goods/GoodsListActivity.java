/*
 * Shows a paged list of goods that can be searched, sorted, filtered, scanned by code and edited.
 * onCreate registers a broadcast receiver, builds the views and loads page 0. Search text, order
 * buttons, the screening screen, pull-down and error retries all end in loadingData(0). Pull-up
 * and reaching the last row request the next page. Each load sends keyWord, mParams and
 * orderFields to LoadGoodsListAsyncTask, and its callback either replaces the adapter's data or
 * appends to it. Row positions are saved in fields before a delete or a detail screen starts, so
 * the later callback or activity result can remove the right row.
 */
package ue.ykx.other.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.DeleteGoodsAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListForGoodsAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ProductScreeningActivity;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 商品 列表
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh list with a swipe menu. Its mode is set to BOTH, so pulling down reloads
     * page 0 and pulling up loads the next page.
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Index of the next page to request. A page-0 load sets it to 1, and each later page adds that
     * page's maxPageIndex to it.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private CommonAdapter<GoodsVo> goodsAdapter;
    private String keyWord;

    private View orderLayout;
    private EditStatusManager editStatusManager;
    private ScreenManager screenManager;
    private OrderViewAnimation orderAnimation;
    private OrderButton selectedOrderButton;
    private FieldOrder[] orderFields;
    /**
     * Adapter row chosen in the delete dialog. It is read only when the delete task reports back,
     * so it must still hold that row at that time.
     */
    private int deletePosition;
    private LoadErrorViewManager loadErrorManager;
    private EditText searchEditText;
    private boolean showGoodsFormat;
    /**
     * Saved on each row click so that result code 4 from the detail screen removes that row.
     */
    private int clickedPosition;//点击的行

    /**
     * Sent with every list load. setmParame replaces the whole array. If setmParame gets no brand,
     * category or known status, the array is left as it was.
     */
    private FieldFilterParameter[] mParams = new FieldFilterParameter[]{
            LoadGoodsFieldFilterParameterListForGoodsAsyncTask
                    .enabledStatusFieldFilterParameter};// 全局标记筛选条件，如无特殊需要，则默认为启用状态

    /**
     * Scratch array that setmParame fills. It is shared by the brand and category parameters it
     * builds.
     */
    private FieldFilter[] fieldFilters;

    // 打开筛选界面的次数
    private int num = 0;
    // 品牌id;
    private String brandFilter;
    // 分类id;
    private String categoryCode;
    // 状态
    private String statusFilter;
    /**
     * Inserts a goods item sent with the add-goods action at the top of the list and scrolls to
     * it. A broadcast with no "serializable" extra is ignored.
     */
    private BroadcastReceiver addGoodsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.add.goods".equals(intent.getAction())) {
                GoodsVo goodsVo = (GoodsVo) intent.getSerializableExtra("serializable");
                if (goodsVo != null) {
                    goodsAdapter.addItem(0, goodsVo);
                    listView.setSelection(0);
                }
            }
        }
    };

    /**
     * The receiver is registered before the views are built, so an item broadcast during setup is
     * not lost. onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);

        initBroadcast();
        initViews();
    }

    /**
     * Must be balanced by the unregister in onDestroy, or the receiver would outlive the activity
     * while still holding its adapter.
     */
    public void initBroadcast() {
        BroadcastManager.registerReceiver(addGoodsReceiver,
                "ue.ykx.broadcast.add.goods");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(addGoodsReceiver);
    }

    /**
     * 初始化
     */
    public void initViews() {
        setTitle(R.string.title_goods);
        screenManager = new ScreenManager(this);// 创建Manager
        // The error view is tied to the list view, so a load error takes the list's place on
        // screen until hide() is called.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_list));

        // Only users with the mgmtApp authorization see the add button. The same check in
        // initListView decides whether the swipe delete menu is installed.
        if (!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            findViewById(R.id.iv_add).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
        }
        // Read once here, so a changed preference shows only when the activity is created again.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format",
                false);
        // Order matters here. The adapter must exist before initListView attaches it. orderFields
        // must be set before the first load. listView must exist before initEditText passes it to
        // EditStatusManager. The first load comes last.
        initAdapter();
        showBackKey();
        initDefaultOrder();
        initListView();
        initEditText();
        initOrderLayout();//排序栏

        initClick();

        showLoading();
        loadingData(0);
    }

    /**
     * 初始化编辑框
     */
    private void initEditText() {
        searchEditText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        // Each keyword the listener reports is stored and page 0 is reloaded with it. No loading
        // dialog is shown for these reloads.
        searchEditText.addTextChangedListener(new SearchKeyWordListener(GoodsListActivity.this) {

            @Override
            public void searchKeyWord(String s) {
                keyWord = s;
                loadingData(0);

            }
        });
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(GoodsListActivity.this, searchEditText,
                listView, true);
    }

    /**
     * 注册点击事件
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.iv_select, this);
        setViewClickListener(R.id.iv_scan, this);

        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);

        setViewClickListener(R.id.ob_edit_date, this);
        setViewClickListener(R.id.ob_name, this);
        setViewClickListener(R.id.ob_code, this);
    }

    @Override
    public void onClick(View v) {
        // Any handled click first leaves search edit mode, so the keyboard and edit state do not
        // linger over the next screen.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_add:
                // Type 1 and request code 1 open the editor in add mode. A RESULT_OK for code 1
                // reloads page 0.
                bundle.putInt("type", 1);
                startActivityForResult(EditGoodsActivity.class, bundle, 1);
                break;
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.ob_order:
                // The animation is created the first time it is needed, bound to the order layout,
                // the list and this button. Later clicks only toggle it.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                //点击按钮动画
                orderAnimation.switchVisility();
                break;
            case R.id.iv_back:
                num = 0;
                // The screening counter is reset in preferences before leaving.
                SharedPreferencesUtils.putInt(this, "id", "num", num);
                finish();
                break;
            case R.id.ob_screen:
                // The counter is saved before the screening screen opens. Its result comes back
                // under request code 0 and goes to setmParame.
                num = num + 1;
                SharedPreferencesUtils.putInt(this, "id", "num", num);
                Intent intent = new Intent(this, ProductScreeningActivity.class);
                startActivityForResult(intent, 0);
                break;
            default:
                // The three sort buttons (ob_edit_date, ob_name, ob_code) are OrderButtons and
                // reach applyOrder through this branch.
                if (v instanceof OrderButton) {
                    applyOrder((OrderButton) v);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Results from add (1) and detail (2) reload page 0. A scan result's "result" string
            // goes to a code lookup.
            if (requestCode == 2 || requestCode == 1) {
                loadingData(0);
            } else if (requestCode == Common.SCANNIN_GREQUEST_CODE) {
                loadGoodsByCode(data.getStringExtra("result"));
            }
            // This runs only for a screening result that has data. setmParame
            // always ends in loadingData(0), so the filters from the extras are applied and the
            // list reloads.
            if (requestCode == 0 && data != null) {
                brandFilter = data.getStringExtra("mGoodsBrand");//品牌
                categoryCode = data.getStringExtra("mGoodsCategoryCode");//分类

                statusFilter = data.getStringExtra("mGoodsStatus");
                setmParame(brandFilter, categoryCode, statusFilter);

            }
        } else if (resultCode == 4) {// 删除
            // Result code 4 is checked for any request code. It removes the row saved in
            // clickedPosition without reloading.
            goodsAdapter.removeItem(clickedPosition);
        }
    }

    /**
     * 适配器
     */
    private void initAdapter() {
        goodsAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_goods_list) {

            @Override
            public void convert(int position, ViewHolder holder, GoodsVo item) {
                // The placeholder is set first so a row shows the default image until the goods
                // image URI is loaded.
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                holder.setImageUri(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());

                holder.setText(R.id.txt_goods_name, item.getName());
                holder.setText(R.id.txt_goods_barcode, item.getBarcode());
                // A code is shown in brackets, for example "A01" becomes "[A01]". An empty code
                // goes through ObjectUtils.toString without brackets.
                if (StringUtils.isNotEmpty(item.getCode())) {
                    holder.setText(R.id.txt_goods_code,
                            "[" + (ObjectUtils.toString(item.getCode())) + "]");
                } else {

                    holder.setText(R.id.txt_goods_code, ObjectUtils.toString(item.getCode()));
                }
                // The spec gets a leading slash so it can follow the brand name. For example,
                // brand "X" and spec "500g" give "X/500g" when showGoodsFormat is true.
                String sepc = "";
                if (StringUtils.isNotEmpty(item.getSpec())) {
                    sepc = "/" + item.getSpec();
                }

                if (showGoodsFormat) {
                    holder.setText(R.id.txt_type_brand_specification,
                            item.getBrandName() + sepc);
                } else {
                    holder.setText(R.id.txt_type_brand_specification,
                            item.getBrandName());
                }

                // The quantity text is built by OrderUtils from the sale mode and the three unit
                // levels: large, middle and base.
                holder.setText(
                        R.id.txt_goods_qty,
                        OrderUtils
                                .getQtyUnitText(item.getSaleMode(), item.getQty(), item.getLuQty(),
                                        item.getMidQty(), item.getLuUnit(), item.getMidUnit(),
                                        item.getUnit()));
                // The retail price is formatted with thousands grouping to the unit-price scale.
                holder.setText(R.id.txt_goods_selling_price, NumberFormatUtils
                        .formatToSmartGroupThousandDecimal(item.getRetailPrice(),
                                FieldLengthLimit.UNIT_PRICE_SCALE));
            }
        };
    }

    /**
     * 初始化排序布局
     */
    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 初始化排序按钮
     */
    private void initDefaultOrder() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_code);
        // The default sort is by code ascending, with create date ascending as the second key,
        // because ArrayUtils.addAll puts the code orders first.
        orderFields = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                LoadGoodsListAsyncTask.createDateAscOrders);
        orderButton.orderSelectOn(R.mipmap.arrow_asc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * 排序点击事件
     *
     **/
    private void applyOrder(OrderButton v) {
        int orderMode;
        // A button that reports checked gets the descending arrow and the Desc orders. Otherwise
        // it gets ascending. A button whose id is not listed still gets the arrow but keeps the
        // previous orderFields.
        if (v.isChecked()) {
            orderMode = R.mipmap.arrow_desc;
            switch (v.getId()) {
                case R.id.ob_code:
                    orderFields = LoadGoodsListAsyncTask.codeDescOrders;
                    break;
                case R.id.ob_edit_date:
                    orderFields = LoadGoodsListAsyncTask.createDateDescOrders;
                    break;
                case R.id.ob_name:
                    orderFields = LoadGoodsListAsyncTask.nameDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            orderMode = R.mipmap.arrow_asc;
            switch (v.getId()) {
                case R.id.ob_code:
                    orderFields = LoadGoodsListAsyncTask.codeAscOrders;
                    break;
                case R.id.ob_edit_date:
                    orderFields = LoadGoodsListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_name:
                    orderFields = LoadGoodsListAsyncTask.nameAscOrders;
                    break;
                default:
                    break;
            }
        }
        // Only one sort button shows an arrow at a time, so the one selected before is switched
        // off when a different one is used.
        if (selectedOrderButton != null && !selectedOrderButton.equals(v)) {
            selectedOrderButton.orderSelectOff();
        }
        v.orderSelectOn(orderMode);
        selectedOrderButton = (OrderButton) v;

        // 排序后刷新
        showLoading();
        loadingData(0);
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_list);
        listView.setAdapter(goodsAdapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);

        // The swipe delete menu and its click handler are installed only with the mgmtApp
        // authorization, the same check that shows the add button.
        if (PrincipalUtils
                .isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            listView.setMenuCreator(mSwipeMenuCreator);
            listView.setOnMenuItemClickListener(menuItemClickListener);
        }

        listView.setOnItemClickListener(itemClickListener);
        // Requests the same page as pull-up. When both fire for one page, the loadingPage guard in
        // loadingData drops the second call.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * 加载数据
     *
     * @param pageIndex 页码
     */
    private void loadingData(final int pageIndex) {
        // Only a repeat request for a later page that is still running is dropped. Page 0 always
        // goes through, so a refresh is never blocked. For example, with page 3 in flight, a
        // second loadingData(3) returns here, while loadingData(0) runs.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        // Recorded before the task starts, so a call made while this one runs sees it.
        loadingPage = pageIndex;
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, pageIndex, null,
                keyWord, false, mParams, orderFields);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(
                this, pageIndex) {

            @Override
            public void callback(List<GoodsVo> pageData, int maxPageIndex) {
                // The marker is cleared only if it still names this page. A request for another
                // page started later keeps its marker.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                // Page 0 replaces the whole list and sets the next page to 1. Later pages are
                // appended.
                if (pageIndex == 0) {
                    goodsAdapter.notifyDataSetChanged(pageData);
                    page = 1;
                } else {
                    goodsAdapter.addItems(pageData);
                    page += maxPageIndex;
                }
                listView.onRefreshComplete();
                // An empty page leaves the error view as it is. Only a page with rows hides it.
                if (CollectionUtils.isNotEmpty(pageData)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // Retry from the error view always restarts at page 0 with a loading dialog,
                // whatever page failed.
                loadErrorManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }

        });
        task.execute();
    }

    /**
     * 点击某一行，跳转到详情
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Bundle bundle = new Bundle();
            // The position is stored before the detail screen opens, because its result code 4 is
            // handled later in onActivityResult.
            clickedPosition = position;
            bundle.putString("id", goodsAdapter.getItem(position).getId());
            startActivityForResult(GoodsDetailsActivity.class, bundle, 2);
            editStatusManager.cancelEdit();
        }
    };

    // #############################################滑动事件
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int index) {
            // 创建第一个菜单项
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());

            // 设置item的背景
            openItem.setBackground(R.color.delete_back);
            openItem.setWidth(ScreenInfo.dpCpx(88));
            openItem.setTitle(R.string.delete);
            openItem.setTitleSize(16);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };
    // item点击监听器
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Nothing is deleted until the user confirms. Only the yes button records the row,
            // starts the delete by goods id and shows a progress dialog.
            DialogUtils.showDialog(getContext(), R.string.delete,
                    getString(R.string.dialog_delete), R.string.yes,
                    R.string.deny, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePosition = position;
                            GoodsVo goodsVo = goodsAdapter.getItem(position);
                            deteleGoods(goodsVo.getId());
                            showLoading(R.string.in_process_of_delete);
                        }
                    });
            return false;
        }
    };

    // ###################################上下刷新
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down reloads from page 0 with a loading dialog. Pull-up appends the next page
            // without one.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    /**
     * 删除
     */
    public void deteleGoods(String goodsId) {
        // When the server result arrives, the row saved in deletePosition is removed only on
        // SUCCESS. If the goods is still referenced by other data, a long toast is shown instead.
        // All other statuses go to AsyncTaskUtils.handleMessage with code 4.
        DeleteGoodsAsyncTask task = new DeleteGoodsAsyncTask(this, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS://删除成功
                        goodsAdapter.removeItem(deletePosition);
                        ToastUtils.showShort(AsyncTaskUtils
                                .getMessageString(GoodsListActivity.this, result,
                                        R.string.delete_success));
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA://数据库错误
                        ToastUtils.showLong(AsyncTaskUtils
                                .getMessageString(GoodsListActivity.this, result,
                                        R.string.db_error_delete_goods_fail));
                        break;
                    default://其他错误
                        AsyncTaskUtils.handleMessage(GoodsListActivity.this, result,
                                4);
                        break;
                }
                // Runs after every branch, so the progress dialog opened in the confirm dialog
                // always closes.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Turns the screening result into mParams and reloads page 0 in every branch. No loading
     * dialog is shown for this reload.
     */
    public void setmParame(String brand, String categoryCode, String status) {
        FieldFilterParameter statusParam = null;
        // The status labels 启用, 待售 and 封存 map to the enabled, waitSales and disabled statuses. Any
        // other label leaves statusParam null, and the branches below then fall back to the
        // enabled filter.
        if (StringUtils.isNotEmpty(status)) {
            if (status.equals("启用")) {
                statusParam = new FieldFilterParameter("status", "goods_status_enabled",
                        null, FieldFilter.eq("status", Goods.Status.enabled, "g"));
            } else if (status.equals("待售")) {
                statusParam = new FieldFilterParameter("status", "goods_status_waitSales",
                        null, FieldFilter.eq("status", Goods.Status.waitSales, "g"));
            } else if (status.equals("封存")) {
                statusParam = new FieldFilterParameter("status", "goods_status_disabled",
                        null, FieldFilter.eq("status", Goods.Status.disabled, "g"));
            }
        }

        // 品牌id不为空
        if (StringUtils.isNotEmpty(brand)) {
            if (StringUtils.isNotEmpty(categoryCode)) {
                // Both parameters built here are given the same two-element array, so each one
                // carries both the brand filter and the category filter.
                fieldFilters = new FieldFilter[2];
                FieldFilterParameter fieldFilterParameter = new FieldFilterParameter();
                // setValue writes into a static filter object held by LoadGoodsListAsyncTask, so
                // the brand value stays on that shared object until the next screening.
                LoadGoodsListAsyncTask.brandFieldFilter_l.setValue(brand);
                fieldFilters[0] = LoadGoodsListAsyncTask.brandFieldFilter_l;
                fieldFilterParameter.setFieldFilters(fieldFilters);

                FieldFilterParameter fieldFilterParameters = new FieldFilterParameter();
                LoadGoodsListAsyncTask.goodsIdsFieldFilter_l.setValue(categoryCode);
                fieldFilters[1] = LoadGoodsListAsyncTask.goodsIdsFieldFilter_l;
                fieldFilterParameters.setFieldFilters(fieldFilters);

                if (statusParam != null) {
                    mParams = new FieldFilterParameter[]{fieldFilterParameter,
                            fieldFilterParameters, statusParam};
                } else {
                    mParams = new FieldFilterParameter[]{fieldFilterParameter,
                            fieldFilterParameters,
                            LoadGoodsFieldFilterParameterListForGoodsAsyncTask.enabledStatusFieldFilterParameter};
                }

                loadingData(0);
            } else {// 品牌id不为空,分类id为空
                // With a brand and no category, one brand filter is sent, plus either the chosen
                // status or the enabled default.
                fieldFilters = new FieldFilter[1];
                FieldFilterParameter fieldFilterParameter = new FieldFilterParameter();
                LoadGoodsListAsyncTask.brandFieldFilter_l.setValue(brand);
                fieldFilters[0] = LoadGoodsListAsyncTask.brandFieldFilter_l;
                fieldFilterParameter.setFieldFilters(fieldFilters);

                if (statusParam != null) {
                    mParams = new FieldFilterParameter[]{fieldFilterParameter,
                            statusParam};
                } else {
                    mParams = new FieldFilterParameter[]{fieldFilterParameter,
                            LoadGoodsFieldFilterParameterListForGoodsAsyncTask.enabledStatusFieldFilterParameter};
                }

                loadingData(0);
            }
        } else {// 品牌id为空
            if (StringUtils.isNotEmpty(categoryCode)) {
                // With a category and no brand, one category filter is sent, plus either the
                // chosen status or the enabled default.
                fieldFilters = new FieldFilter[1];
                FieldFilterParameter fieldFilterParameter = new FieldFilterParameter();
                LoadGoodsListAsyncTask.goodsIdsFieldFilter_l.setValue(categoryCode);
                fieldFilters[0] = LoadGoodsListAsyncTask.goodsIdsFieldFilter_l;
                fieldFilterParameter.setFieldFilters(fieldFilters);

                if (statusParam != null) {
                    mParams = new FieldFilterParameter[]{fieldFilterParameter,
                            statusParam};
                } else {
                    mParams = new FieldFilterParameter[]{fieldFilterParameter,
                            LoadGoodsFieldFilterParameterListForGoodsAsyncTask.enabledStatusFieldFilterParameter};
                }

                loadingData(0);
            } else {// 为空
                // With neither brand nor category and no known status, mParams is left as it was.
                // The earlier filters then stay in effect for the reload.
                if (statusParam != null)
                    mParams = new FieldFilterParameter[]{statusParam};
                loadingData(0);
            }
        }
    }

    private void loadGoodsByCode(final String code) {
        // Looks goods up by the scanned code instead of by page, so neither page nor loadingPage
        // changes.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, code, false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<GoodsVo> goods = result.getGoodses();
                            if (CollectionUtils.isNotEmpty(goods)) {
                                // Several matches replace the list contents, while page stays
                                // where it was. A single match opens its detail screen under
                                // request code 2. No match shows a toast.
                                if (goods.size() > 1) {
                                    goodsAdapter.notifyDataSetChanged(goods);
                                    listView.onRefreshComplete();
                                    loadErrorManager.hide();
                                } else {
                                    Bundle extras = new Bundle();
                                    String goodsId = goods.get(0).getId();
                                    extras.putString("id", goodsId);
                                    startActivityForResult(GoodsDetailsActivity.class,
                                            extras, 2);
                                }

                            } else {
                                ToastUtils.showShort(R.string.not_code);
                            }
                            break;
                        default:
                            // Other statuses are handled with code 6. An error goes to the error
                            // view, whose retry runs this same code lookup again.
                            AsyncTaskUtils.handleMessage(GoodsListActivity.this,
                                    result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result still produces a loading-failed message, shown both in the
                    // error view and as a long toast.
                    String message = AsyncTaskUtils.getMessageString(
                            GoodsListActivity.this, result, R.string.loading_fail);
                    showLoadError(message);
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            GoodsListActivity.this, result, R.string.loading_fail));
                }
                // Runs after every outcome, so a loading dialog left open from an earlier step is
                // closed.
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsByCode(code);
                    }
                });
            }
        });
        task.execute();
    }

}
