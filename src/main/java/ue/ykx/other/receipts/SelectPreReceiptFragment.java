/*
 * Shows a list of one customer's pre-receipts in a dialog-sized fragment, lets the user tick
 * several and set how much of each to deduct, then hands the ticked ones back through
 * SelectPreReceiptCallback. The caller sets the customer id, the callback and any earlier
 * selection before the view is created, because onCreateView builds the views and loads page 0 at
 * once. Pages come from LoadPreReceiptListAsyncTask and are kept both in preReceiptList and in the
 * adapter, and each row starts with its full balance as its amount. The selection lives in
 * selectedMap, which row clicks, the amount keyboard and the finish key all share, so an amount
 * edited on a ticked row travels with it.
 */
package ue.ykx.other.receipts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptListAsyncTask;
import ue.core.biz.asynctask.result.LoadPreReceiptListAsyncTaskResult;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.NumberKeyboardFragment;

/**
 * 选择预收款页面
 */
public class SelectPreReceiptFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private PullToRefreshSwipeMenuListView refreshListView;
    private CommonAdapter<PreReceiptVo> adapter;
    private ScreenManager screenManager;
    private SelectPreReceiptCallback selectCallback;
    private EditStatusManager editStatusManager;
    private EditText searchEditText;
    /**
     * Offset for the next page load, passed to the task as its requestCode; 0 means a fresh first
     * page. It is set to 1 after a first page and then grows by each later page's loaded count.
     */
    private int pageIndex;
    /**
     * Current search text, given to every load; it stays null until the user types.
     */
    private String mKeyword;
    /**
     * Only this customer's pre-receipts are requested; it must be set through setCustomerId before
     * the view is created, since onCreateView loads at once.
     */
    private String customerId;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Ticked pre-receipts keyed by id: a row shows as ticked exactly when its id is a key here,
     * and a repeated id keeps a single entry.
     */
    private Map<String, PreReceiptVo> selectedMap;
    /**
     * Every loaded row in adapter order; the amount keyboard writes its result back here by row
     * position.
     */
    private List<PreReceiptVo> preReceiptList;
    private NumberKeyboardManager keyboardManager;

    /**
     * Current filter parameters; the screen dialog and onActivityResult replace them.
     */
    private FieldFilterParameter[] mParams = new FieldFilterParameter[]{
            LoadOrderFieldFilterParameterListAsyncTask.debtOrderFieldFilterParameter
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles the tapped row: an id already in selectedMap is removed, otherwise the row
            // object itself is stored with whatever amount it currently holds. Redrawing then
            // updates the checkbox icons and the amount column.
            PreReceiptVo preReceiptVo = adapter.getItem(position);

            //控制是否选中
            if (selectedMap.containsKey(preReceiptVo.getId())) {
                selectedMap.remove(preReceiptVo.getId());
            } else {
                selectedMap.put(preReceiptVo.getId(), preReceiptVo);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 刷新监听器，处理刷新。
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down always restarts from the first page.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Loading at pageIndex appends the next page; pageIndex only moves forward once that
            // page has arrived.
            loadingData(pageIndex);
        }
    };

    /**
     * 初始化视图
     */
    private void initView(View parentView) {
        screenManager = new ScreenManager(getActivity());
        keyboardManager = new NumberKeyboardManager(getActivity());
        this.setTitle(parentView, R.string.title_select_pre_receipt);
        this.showBackKey(parentView, this);
        this.goneOrder(parentView);
        this.goneScreen(parentView);
        this.setSize(parentView, 0.9f, 0.7f);
        // The adapter is built before the list so initListView can attach it, and the list is
        // built before the search box and the error manager, which both take refreshListView.
        this.initAdapter();
        this.initListView(parentView);
        this.initSearchView(parentView);
        this.initClickListeners(parentView);

        View layoutParentView = parentView.findViewById(R.id.layout_parent);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), layoutParentView, refreshListView, true);
    }

    /**
     * 初始化列表
     */
    private void initListView(View parentView) {
        this.refreshListView = (PullToRefreshSwipeMenuListView) parentView.findViewById(R.id.lv_select_order);
        this.refreshListView.setAdapter(adapter);
        this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        this.refreshListView.setShowBackTop(true);
        this.refreshListView.setOnItemClickListener(itemClickListener);
        this.refreshListView.setOnRefreshListener(refreshListener);

        this.refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last visible row also fetches the next page from the current
                // pageIndex.
                loadingData(pageIndex);
            }
        });
    }

    /**
     * 初始化查找
     */
    private void initSearchView(View parentView) {
        // Guarded so the text watcher and EditStatusManager are created once, even if this runs
        // again on the same fragment.
        if (this.searchEditText == null) {
            this.searchEditText = (EditText) parentView.findViewById(R.id.et_find);
            this.searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String keyWord) {
                    // Each keyword change drops the loaded pages and reloads from page 0 with the
                    // new text.
                    mKeyword = keyWord;
                    loadingData(0);
                }
            });
            this.searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            this.editStatusManager = new EditStatusManager(getActivity(), parentView, this.refreshListView);
        }
    }

    /**
     * 初始化所有点击事件
     */
    private void initClickListeners(View parentView) {
        // Taps on ob_order, ob_archiving_time and ob_arrears reach onClick's default branch and so
        // only cancel editing.
        setViewClickListener(R.id.ob_order, parentView, this);
        setViewClickListener(R.id.ob_screen, parentView, this);
        setViewClickListener(R.id.ob_archiving_time, parentView, this);
        setViewClickListener(R.id.ob_arrears, parentView, this);
        setViewClickListener(R.id.iv_finish, parentView, this);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<PreReceiptVo>(getActivity(), R.layout.item_select_pre_receipt) {
            @Override
            public void convert(final int position, ViewHolder holder, final PreReceiptVo preReceipt) {
                holder.setDate(R.id.txt_pre_receipt_date, preReceipt.getPreReceiptDate());
                if (StringUtils.isNotEmpty(preReceipt.getGoodsBrandName())) {
                    holder.setText(R.id.txt_brand_name, ObjectUtils.toString(preReceipt.getGoodsBrandName()));
                    holder.getView(R.id.txt_brand_name).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.txt_brand_name).setVisibility(View.GONE);
                }

                holder.setText(R.id.txt_pre_balance_money, preReceipt.getBalance());

                //显示
                if (NumberUtils.isNotZero(preReceipt.getBalance())) {
                    if(selectedMap.containsKey(preReceipt.getId())){
                        // A ticked row shows the amount held in selectedMap, which for a selection
                        // passed in through setSelectDatas may differ from the loaded object's own
                        // amount.
                        holder.setText(R.id.txt_money, selectedMap.get(preReceipt.getId()).getPreReceiptMoney());
                    }else{
                        // An unselected row with a non-zero balance shows its own amount: the full
                        // balance set when the row was loaded, or the amount typed since. Selecting
                        // it then carries that amount without any keyboard input.
                        holder.setText(R.id.txt_money, preReceipt.getPreReceiptMoney());
                    }
                }
                if (StringUtils.isNotEmpty(preReceipt.getRemark())) {
                    holder.setText(R.id.txt_remark, preReceipt.getRemark());
                } else {
                    holder.setText(R.id.txt_remark, "");
                }
                holder.setPadding(12, getCount());

                    //控制图标显示
                    if (selectedMap.containsKey(preReceipt.getId())) {
                        holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);
                    } else {
                        holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
                    }


                // Tapping the amount opens the number keyboard starting at 0; an accepted value
                // replaces this row's amount.
                holder.getView(R.id.txt_money).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //默认
                        SharedPreferencesUtils.putInt(getActivity(), "num", "discount", 0);
                        keyboardManager.show(NumberUtils.toBigDecimal("0"), new NumberKeyboardFragment.KeyboardCallback() {
                            @Override
                            public boolean callback(int requestCode, final String content) {
                                // Blank or zero input leaves the amount unchanged and still
                                // returns true.
                                if (StringUtils.isNotBlank(content) &&
                                        Double.parseDouble(content) != 0) {

                                    BigDecimal balance = preReceipt.getBalance();
                                    BigDecimal input = NumberUtils.toBigDecimal(ObjectUtils.toString(content));

                                    //如果预收款是负数，得到绝对值，进行比较
                                    if(balance.compareTo(NumberUtils.toBigDecimal("0")) == -1){
                                        balance = balance.abs();
                                    }
                                    // Together the two tests mean the input is greater than the
                                    // balance; an input equal to the balance is allowed.
                                    if(input.compareTo(balance) != -1 && input.compareTo(balance) != 0){
                                        ToastUtils.showShort("预收抵扣金额不能大于余额");
                                        return false;
                                    }

                                    //如果预收款是负数，这里把input转为负数保存到vo
                                    //如果balance正数不用再次转化
                                    BigDecimal actualMoney = preReceipt.getBalance().compareTo(NumberUtils.toBigDecimal("0")) == -1?
                                            input.multiply(new BigDecimal(-1)) : input;
                                    preReceipt.setPreReceiptMoney(actualMoney);

                                    // Writes the edited object back at its position; position
                                    // comes from the adapter, so this relies on preReceiptList
                                    // holding rows in the same order.
                                    preReceiptList.set(position, preReceipt);
                                    adapter.notifyDataSetChanged();

                                    //更新选中的预收款的输入的金额
                                    if(selectedMap.containsKey(preReceipt.getId())){
                                        selectedMap.remove(preReceipt.getId());
                                        selectedMap.put(preReceipt.getId(), preReceipt);
                                    }
                                }

                                return true;
                            }
                        });

                    }
                });

            }
        };
    }

    /**
     * 加载列表数据（预收款数据）
     */
    private void loadingData(final int requestCode) {
        //获取指定客户的预收款单
        LoadPreReceiptListAsyncTask asyncTask = new LoadPreReceiptListAsyncTask(
                this.getActivity(),
                requestCode,
                this.customerId,
                this.mKeyword,
                true,
                null,
                null);
        // requestCode is both the page offset given to the task and the flag the callback uses to
        // choose between replacing and appending.
        ListAsyncTaskCallback<LoadPreReceiptListAsyncTaskResult, PreReceiptVo> asyncTaskCallback = new ListAsyncTaskCallback<LoadPreReceiptListAsyncTaskResult, PreReceiptVo>(
                this.getActivity(), requestCode) {

            @Override
            public void callback(List<PreReceiptVo> dataList, int loadedCount) {
                // A first-page load starts a new list and later pages are appended, so
                // set(position) calls match the adapter positions.
                if (requestCode == 0 || preReceiptList == null) {
                    preReceiptList = new ArrayList<>();
                }
                if(CollectionUtils.isNotEmpty(dataList)){
                    // The loaded amount is the pre-receipt's own money, so each row with a
                    // non-zero balance starts with its full balance as the amount to deduct.
                    for (PreReceiptVo preReceipt : dataList) {
                        if (NumberUtils.isNotZero(preReceipt.getBalance())) {
                            preReceipt.setPreReceiptMoney(preReceipt.getBalance());
                        }
                    }
                    preReceiptList.addAll(dataList);
                }
                // A first page replaces the adapter contents and resets pageIndex to 1. A later
                // page is appended and pageIndex grows by loadedCount, so a page of 20 moves it
                // from 1 to 21.
                if (requestCode == 0) {
                    adapter.notifyDataSetChanged(dataList);
                    pageIndex = 1;
                } else {
                    adapter.addItems(dataList);
                    pageIndex += loadedCount;
                }

                // The refresh spinner always stops, but the error view is hidden only when rows
                // came back, so an empty page leaves any shown error in place.
                refreshListView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(dataList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // The retry action shows the loading indicator and reloads from page 0.
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        };
        asyncTask.setAsyncTaskCallback(asyncTaskCallback);
        asyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data causes a reload. A result without the screening_result extra
        // still reloads page 0 but keeps the current parameters.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ScreenResult screenResult = (ScreenResult) data
                    .getSerializableExtra("screening_result");
            if (screenResult != null) {
                mParams = screenResult.getParams();
            }
            loadingData(0);
        }
    }


    @Override
    public void onClick(View v) {
        // Any click first ends editing in the search box.
        this.editStatusManager.cancelEdit();
        switch (v.getId()) {

            case R.id.iv_back:
                this.hideFragment(true);
                break;
            case R.id.ob_screen:
                screenManager.show(
                        LoadPreReceiptFieldFilterParameterListAsyncTask.class,
                        mParams, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult screenResult) {
                                // A reload happens only when the dialog returns parameters that
                                // differ from the current ones.
                                if (screenResult != null
                                        && !screenManager.compare(
                                        screenResult.getParams(), mParams)) {
                                    mParams = screenResult.getParams();
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        });
                break;
            case R.id.iv_finish:
                // Without a callback, the finish key does nothing and the fragment stays open.
                if (selectCallback != null) {
                    // Passes the values of selectedMap, which come in no fixed order, and then
                    // closes the fragment.
                    Collection<PreReceiptVo> selectPreReceiptList = selectedMap.values();
                    selectCallback.callback(selectPreReceiptList);
                    this.hideFragment(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_select_order, container, false);
        // A selection set earlier through setSelectDatas is kept; a new map is made only when none
        // was set.
        if(selectedMap == null){
            selectedMap = new HashMap<>();
        }
        this.initView(parentView);
        // Loads page 0 right away, so customerId must already be set.
        this.loadingData(0);
        return parentView;
    }

    public void setCallback(SelectPreReceiptCallback callback) {
        selectCallback = callback;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setSelectDatas(Collection<PreReceiptVo> preReceiptList) {
        // Replaces any earlier selection. Null items and items without an id are skipped, and for
        // a repeated id the later item wins.
        selectedMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(preReceiptList)) {
            for (PreReceiptVo preReceiptVo : preReceiptList) {
                if (preReceiptVo != null && preReceiptVo.getId() != null) {
                    selectedMap.put(preReceiptVo.getId(), preReceiptVo);
                }
            }
        }
    }

    /**
     * Receives the ticked pre-receipts when the finish key is pressed.
     */
    public interface SelectPreReceiptCallback {
        void callback(Collection<PreReceiptVo> preReceiptVos);
    }


}
