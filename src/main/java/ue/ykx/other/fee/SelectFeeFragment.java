/*
 * Shows a paged, searchable and sortable list of fees in a dialog-sized fragment, lets the user
 * tick fees and type the amount to apply to each, then hands the ticked fees to a caller-supplied
 * callback. Every load goes through loadingData, which runs LoadFeeListAsyncTask with the keyword,
 * screening parameters, field filters and field orders held in fields. Page 0 replaces the adapter
 * contents and later pages append. Ticks live in the selectedFees map, keyed by fee id, and
 * reloads never clear it. The caller should call setSelectDatas, setFieldFilter and setCallback
 * before the view is created, because onCreateView keeps an existing selection map and starts the
 * first load at once.
 */
package ue.ykx.other.fee;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.vo.FeeVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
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
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;

public class SelectFeeFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Caller-supplied filters from setFieldFilter, passed unchanged to every load; they stay null
     * if never set.
     */
    private FieldFilter[] fieldFilters;

    public interface SelectFeeCallback {
        void callback(Collection<FeeVo> fees);
    }

    private CommonAdapter<FeeVo> adapter;

    private SelectFeeCallback callback;

    /**
     * Screening parameters, replaced from the screen dialog or from onActivityResult and sent with
     * every load.
     */
    private FieldFilterParameter[] mParams;

    private View orderLayout;

    private ScreenManager screenManager;

    private EditStatusManager editStatusManager;

    /**
     * Latest search text; each change reloads from page 0 with it.
     */
    private String mKeyword;

    /**
     * Next page to request when the last row shows or the list is pulled up; loadingData's
     * callback maintains it.
     */
    private int pageIndex;
    private OrderButton selectedOrderButton;
    private OrderViewAnimation orderAnimation;

    private PullToRefreshSwipeMenuListView listView;
    private EditText searchEditText;
    private LoadErrorViewManager loadErrorManager;
    // 选中的费用列表
    private Map<String, FeeVo> selectedFees;
    /**
     * Holds only the most recently loaded non-empty page, so after appends it can be shorter than
     * the adapter's list.
     */
    private List<FeeVo> fees;
    private NumberKeyboardManager keyboardManager;
    private FieldOrder[] fieldOrders;

    // 点击列表项切换选中状态
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The map stores this row's own object, so later money edits on it show up in the
            // finished selection.
            FeeVo fee = adapter.getItem(position);
            if (selectedFees.containsKey(fee.getId())) {
                selectedFees.remove(fee.getId());
            } else {
                selectedFees.put(fee.getId(), fee);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void initView(View view) {
        screenManager = new ScreenManager(getActivity());
        keyboardManager = new NumberKeyboardManager(getActivity());
        setTitle(view, R.string.title_select_fee);
        // 返回按钮
        showBackKey(view, this);
        goneOrder(view);
        setSize(view, 0.9f, 0.7f);
        initDefaultOrder(view);
        // The adapter must exist before initListView attaches it, and the list view must exist
        // before initSearch and the error manager below take it.
        initAdapter();
        initListView(view);
        initSearch(view);
        initOrderLayout(view);
        initClickListeners(view);
        View layoutParent = view.findViewById(R.id.layout_parent);
        loadErrorManager = new LoadErrorViewManager(getActivity(), layoutParent, listView, true);
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_fee);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // With the mode limited to pull-from-start, later pages are requested here when the last
        // row becomes visible.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    private void initDefaultOrder(View view) {
        // The default order is apply date ascending; the time button shows the ascending arrow
        // without being checked.
        fieldOrders = LoadFeeListAsyncTask.applyDateAscOrders;
        OrderButton orderTimeButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
        orderTimeButton.orderSelectOn(R.mipmap.arrow_asc);
        orderTimeButton.setChecked(false);
        selectedOrderButton = orderTimeButton;
    }

    private void initSearch(View view) {
        // The identity check keeps the text watcher from being added twice to the same search box.
        EditText findEditText = (EditText) view.findViewById(R.id.et_find);
        // The new watcher and EditStatusManager are created only when the search box differs from
        // the one already held.
        if (searchEditText != findEditText) {
            searchEditText = findEditText;
            searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String keyWord) {
                    mKeyword = keyWord;
                    loadingData(0);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
    }

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    private void initClickListeners(View view) {
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_screen, view, this);

        setViewClickListener(R.id.ob_archiving_time, view, this);
        setViewClickListener(R.id.ob_arrears, view, this);

        setViewClickListener(R.id.iv_finish, view, this);
    }


    private void initAdapter() {
        adapter = new CommonAdapter<FeeVo>(getActivity(), R.layout.item_select_fee) {
            @Override
            public void convert(final int position, ViewHolder holder, final FeeVo fee) {

                holder.setDate(R.id.txt_proposer_date, fee.getApplyDate());
                holder.setText(R.id.txt_fee_name, fee.getCategoryName());
                holder.setText(R.id.txt_balance_money, fee.getBalance());
                holder.setText(R.id.txt_money, fee.getMoney());
                holder.setText(R.id.txt_remarks, fee.getRemark());
                holder.setText(R.id.txt_goodsBrandName, fee.getGoodsBrandName());

                // Both branches treat an unticked fee the same way: it shows its own money, which
                // is its full balance from loading or the amount typed since. A ticked fee shows
                // the money stored in selectedFees instead.
                if (fee.getMoney().compareTo(BigDecimal.ZERO) == 0) {
                    // For a ticked fee the map's object is used because, after a reload, this row
                    // is a new object whose money was reset to its balance.
                    if (selectedFees.containsKey(fee.getId())) {
                        FeeVo feeVo = selectedFees.get(fee.getId());
                        holder.setText(R.id.txt_money, feeVo.getMoney());
                    } else {
                        holder.setText(R.id.txt_money, fee.getMoney());
                    }
                } else {
                    if (selectedFees.containsKey(fee.getId())) {
                        FeeVo feeVo = selectedFees.get(fee.getId());
                        holder.setText(R.id.txt_money, feeVo.getMoney());
                    } else {
                        holder.setText(R.id.txt_money, fee.getMoney());
                    }
                }

                holder.setPadding(12, getCount());
                if (selectedFees.containsKey(fee.getId())) {
                    holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);
                } else {
                    holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
                }

                holder.getView(R.id.txt_money).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap opens the number keyboard at zero. Entering 0 or nothing
                        // returns true and changes no amount.
                        SharedPreferencesUtils.putInt(getActivity(), "num", "discount", 0);
                        keyboardManager.show(BigDecimal.ZERO, new NumberKeyboardFragment.KeyboardCallback() {
                            @Override
                            public boolean callback(int num, String numStr) {
                                if(StringUtils.isNotEmpty(numStr) && Double.parseDouble(numStr) != 0){
                                    BigDecimal enable = fee.getBalance();
                                    BigDecimal current = NumberUtils.toBigDecimal(ObjectUtils.toString(numStr));
                                    // The limit is the balance's magnitude. For a balance of -50,
                                    // an entry of 60 exceeds 50, so a toast shows and false is
                                    // returned instead of true.
                                    BigDecimal enableCompare = enable.compareTo(NumberUtils.toBigDecimal("0")) == -1 ? enable.abs() : enable;
                                    if (current.compareTo(enableCompare) == 1) {
                                        ToastUtils.showShort(R.string.not_balance);
                                        return false;
                                    }
                                    // The entered magnitude takes the balance's sign: for a
                                    // balance of -50, an entry of 30 is stored as -30.
                                    BigDecimal money = fee.getBalance().compareTo(BigDecimal.ZERO) == -1 ? current.multiply(new BigDecimal(-1)) : current;
                                    fee.setMoney(money);
                                    // Position is the adapter's row index, and fees may hold only
                                    // the latest page, so the bound check avoids writing past its
                                    // end.
                                    if(position < fees.size()){
                                        fees.set(position, fee);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // When the fee is ticked, the entry is replaced with this
                                    // row's object so that the finish callback sees the newly
                                    // typed amount.
                                    if (selectedFees.containsKey(fee.getId())) {
                                        selectedFees.remove(fee.getId());
                                        selectedFees.put(fee.getId(), fee);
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

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    private void selectOrder(OrderButton orderButton) {
        // A checked button gets the descending arrow and an unchecked one the ascending arrow.
        int ArrowID = R.mipmap.arrow_asc;
        boolean isAsc = orderButton.isChecked();
        if (isAsc) {
            ArrowID = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    break;
                case R.id.ob_arrears:
                    break;
            }
        } else {
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    break;
                case R.id.ob_arrears:
                    break;
            }
        }
        // Only one order button shows an indicator at a time: the previous one is switched off
        // before this one is marked.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(ArrowID);
        selectedOrderButton = orderButton;
        // The reload starts again from page 0 with the fieldOrders value already held.
        loadingData(0);
    }

    // 加载数据
    private void loadingData(final int pageIndex) {
        // The parameter shadows the field. The callback reads the parameter to choose between
        // replacing and appending, and writes the field through SelectFeeFragment.this.
        LoadFeeListAsyncTask task = new LoadFeeListAsyncTask(getActivity(), pageIndex, mKeyword, mParams, fieldFilters, fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFeeListAsyncTaskResult, FeeVo>(getActivity(), pageIndex) {

            @Override
            public void callback(List<FeeVo> datas, int dataSize) {
                // An empty page leaves fees as it was, so the money reset below only touches rows
                // that came back.
                if (CollectionUtils.isNotEmpty(datas)) {
                    fees = datas;
                    // Each loaded fee starts with its full balance as the amount to apply.
                    for (FeeVo fee : datas) {
                        // Resetting money overwrites amounts typed on earlier copies of these
                        // rows. Ticked fees keep their typed amounts through the objects held in
                        // selectedFees.
                        fee.setMoney(fee.getBalance());
                    }
                }
                // Page 0 replaces the list and sets the next page to 1; later loads append and
                // advance it by the callback's flag, 1 when rows came back and 0 when none did.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(datas);
                    SelectFeeFragment.this.pageIndex = 1;
                } else {
                    adapter.addItems(datas);
                    SelectFeeFragment.this.pageIndex += dataSize;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrive; an empty result leaves it in
                // whatever state it had.
                if (CollectionUtils.isNotEmpty(datas)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String messages) {
                // The retry button shows the loading indicator and reloads from page 0.
                loadErrorManager.show(messages, new View.OnClickListener() {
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

    public void setCallback(SelectFeeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Parameters change only when the result carries a screening extra, but any OK result with
        // data triggers a reload from page 0.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ScreenResult screenResult = (ScreenResult) data.getSerializableExtra("screening_result");
            if (screenResult != null) {
                mParams = screenResult.getParams();
            }
            loadingData(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Any search-box edit is ended before the clicked action runs.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.ob_order:
                if (orderAnimation == null) {
                    // Created once, bound to the order button first clicked, and reused to toggle
                    // the order panel afterwards.
                    orderAnimation = new OrderViewAnimation(getActivity(), orderLayout, listView, (OrderButton) view);
                }
                orderAnimation.switchShow();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadFeeFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        if (screenResult != null) {
                            // A reload happens only when the screen manager reports the new
                            // parameters differ from the current ones.
                            if (!screenManager.compare(screenResult.getParams(), mParams)) {
                                mParams = screenResult.getParams();
                                showLoading();
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
            case R.id.iv_finish:
                if (callback != null) {
                    // The values view of a HashMap follows the map's hash order, not the order of
                    // the list rows.
                    Collection<FeeVo> fees = selectedFees.values();
                    callback.callback(fees);
                    // With no callback set, nothing happens and the fragment stays open.
                    hideFragment(false);
                }
                break;
            case R.id.iv_back:
                hideFragment(true);
                break;
            default:
                // The archiving-time and arrears buttons have no case of their own and reach
                // selectOrder through this check.
                if (view instanceof OrderButton) {
                    selectOrder((OrderButton) view);
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_fee, container, false);
        // 存放选中的费用
        if (selectedFees == null) {
            selectedFees = new HashMap<String, FeeVo>();
        }
        initView(view);
        // The first load starts as soon as the view is built, so filters and the selection must
        // already be set.
        loadingData(0);
        return view;
    }

    public void setFieldFilter(FieldFilter[] fieldFilters) {
        this.fieldFilters = fieldFilters;
    }

    public void setSelectDatas(Collection<FeeVo> fees) {
        // A fresh map replaces any earlier selection. Null fees and fees without ids are skipped,
        // and for duplicate ids the last one wins.
        selectedFees = new HashMap<String, FeeVo>();
        // The adapter is not refreshed here, so calling this after the list is shown updates the
        // ticks only on its next redraw.
        if (CollectionUtils.isNotEmpty(fees)) {
            for (FeeVo fee : fees) {
                if (fee != null && fee.getId() != null) {
                    selectedFees.put(fee.getId(), fee);
                }
            }
        }
    }
}
