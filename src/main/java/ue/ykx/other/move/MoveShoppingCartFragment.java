/*
 * Shows a cart of move orders in a fragment sized to part of the screen, where the user can search
 * it, edit it through the item click listener, swipe a row away, empty it, and hand it back
 * through MoveCallback. The host must call setMoveOrders and setWarehouseOut before onCreateView,
 * because initViews builds the adapter and click listener from those fields. The fragment edits
 * the caller's list object directly, so every removal or clear is visible to the caller. After
 * each change, refreshStatusBar recomputes the entry count and quantity totals for the list it is
 * given.
 */
package ue.ykx.other.move;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.move.adapter.MoveShoppingCarListAdapter;
import ue.ykx.other.move.listener.MoveShoppingCarListOnItemClickListener;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.util.YkxTextWatcher;

public class MoveShoppingCartFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private List<MoveOrder> lastMoveOrders;
    /**
     * Holds the latest filtered result and is replaced with a new list on each searchForKeyword
     * call.
     */
    private List<MoveOrder> searchResults;
    /**
     * The list passed in through setMoveOrders; swipe removal, removeMoveOrder and the clear
     * action all edit it in place.
     */
    private List<MoveOrder> moveOrders;
    private MoveCallback callback;
    private String warehouseOut;
    private EditStatusManager editStatusManager;
    private TextView totalView;
    private TextView entryNumView;
    private boolean showGoodsFormat;
    private boolean showGoodsCode;
    private NumberKeyboardManager mNumberKeyboardManager;
    private PullToRefreshSwipeMenuListView listView;
    private MoveShoppingCarListAdapter adapter;
    private MoveShoppingCarListOnItemClickListener itemClickListener;

    /**
     * Each row gets one swipe action. It removes the order shown in that row from moveOrders,
     * recomputes the totals and rebinds the adapter to the full list.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position indexes the adapter's current list, which may be a search result,
                    // so the order is looked up there and then removed from the full list by
                    // equality.
                    moveOrders.remove(adapter.getItem(position));
                    refreshStatusBar(moveOrders);
                    adapter.notifyDataSetChanged(moveOrders);

                }
            });
            menu.addMenuItem(deleteItem);
        }
    };

    private void initViews(View view) {
        // Both display flags are read here so that initAdapter can pass them on.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_show_the_goods_format", false);
        showGoodsCode = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_first_show_goods_code", false);
        mNumberKeyboardManager = new NumberKeyboardManager(getActivity());
        setTitle(view, R.string.cart);
        setSize(view, 0.9f, 0.7f);
        showBackKey(view, this);
        goneOrder(view);
        goneScreen(view);

        // initSummary runs first so the two summary TextViews exist before refreshStatusBar writes
        // them. The adapter and click listener must exist before initListView attaches them.
        // initSearch follows initListView because EditStatusManager is given listView.
        initSummary(view);
        initAdapter();
        initListener();
        initListView(view);
        initSearch(view);
        initClickListeners(view);

    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_cart);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(itemClickListener);
        listView.setMenuCreator(mSwipeMenuCreator);
    }

    private void initSearch(View view) {
        EditText editText = (EditText) view.findViewById(R.id.et_find);
        editText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // A non-empty query filters both the rows and the totals, and each call builds a
                // new searchResults list. Clearing the text restores the full list.
                if (text.length() > 0) {
                    adapter.notifyDataSetChanged(searchForKeyword(text));
                    refreshStatusBar(searchForKeyword(text));
                } else {
                    adapter.notifyDataSetChanged(moveOrders);
                    refreshStatusBar(moveOrders);
                }

            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(getActivity(), view, listView);
    }

    private void initClickListeners(View view) {

        setViewClickListener(R.id.iv_back, view, this);
        setViewClickListener(R.id.tv_finish, view, this);
        setViewClickListener(R.id.tv_a_key_to_empty, view, this);
    }

    private void initSummary(View view) {
        view.findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
        entryNumView = (TextView) view.findViewById(R.id.txt_set_entry_num);
        totalView = (TextView) view.findViewById(R.id.txt_total);
        refreshStatusBar(moveOrders);
    }

    /**
     * Called back by the item click listener. The listener is given the list again after the
     * removal, and List.remove drops only the first equal element when there are duplicates.
     */
    private void removeMoveOrder(MoveOrder moveOrder) {
        if (moveOrders.contains(moveOrder)) {
            moveOrders.remove(moveOrder);
            refreshStatusBar(moveOrders);
            itemClickListener.setMoveOrders(moveOrders);
        }
    }

    private void initAdapter() {
        adapter = new MoveShoppingCarListAdapter(getActivity(), moveOrders, R.layout.item_move_cart);
        adapter.setParamter(showGoodsFormat, showGoodsCode);
    }

    private void initListener() {
        // These callbacks let the listener cancel edits, redraw rows, refresh totals and remove
        // orders without holding a reference to the fragment.
        itemClickListener = new MoveShoppingCarListOnItemClickListener(new MoveShoppingCarListOnItemClickListener.ReturnResult() {
            @Override
            public void myCancelEdit() {
                editStatusManager.cancelEdit();
            }

            @Override
            public void myNotifyDataSetChanged() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void myRefreshStatusBar(List<MoveOrder> moveOrderList) {
                refreshStatusBar(moveOrderList);
            }

            @Override
            public void myRemoveMoveOrder(MoveOrder moveOrder) {
                removeMoveOrder(moveOrder);
            }
        });
        itemClickListener.setMoveOrders(moveOrders);
        itemClickListener.setmNumberKeyboardManager(mNumberKeyboardManager);
        // The String reference is copied here, so a later setWarehouseOut call does not reach the
        // listener.
        itemClickListener.setWarehouseOut(warehouseOut);
    }

    //底部状态栏数据
    private void refreshStatusBar(List<MoveOrder> _moveOrders) {
        // Sums the move quantities of the big, center and small detail lines over orders that have
        // details. For example, order A (big 2, small 5) and order B (big 1) give bigQty 3,
        // centerQty 0 and smallQty 5. A null or empty list leaves every total at zero and num at
        // 0.
        BigDecimal smallQty = BigDecimal.ZERO;
        BigDecimal centerQty = BigDecimal.ZERO;
        BigDecimal bigQty = BigDecimal.ZERO;
        int num = 0;
        if (CollectionUtils.isNotEmpty(_moveOrders)) {
            for (MoveOrder moveOrder : _moveOrders) {
                if (moveOrder.haveMoveOrderDtl()) {
                    if (moveOrder.getMoveOrderDtlBig() != null) {
                        bigQty = NumberUtils.add(bigQty, moveOrder.getMoveOrderDtlBig().getMoveQty());
                    }
                    if (moveOrder.getMoveOrderDtlCenter() != null) {
                        centerQty = NumberUtils.add(centerQty, moveOrder.getMoveOrderDtlCenter().getMoveQty());
                    }
                    if (moveOrder.getMoveOrderDtlSmall() != null) {
                        smallQty = NumberUtils.add(smallQty, moveOrder.getMoveOrderDtlSmall().getMoveQty());
                    }
                }
            }
            // Counts only orders that have detail lines, so in the example above num is 2.
            for (MoveOrder moveOrder : _moveOrders) {
                if (moveOrder.haveMoveOrderDtl()) {
                    num++;
                }
            }
        }
        this.entryNumView.setText(num + "");
        this.totalView.setText(ObjectUtils.toString(new StringBuilder()
                .append("整:")
                .append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty))
                .append(NumberUtils.isNotZero(centerQty) ? (" 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty)) : "")
                .append("  散:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallQty))
                .toString()
        ));
    }

    /**
     * Sends the same not-finished signal as the back button, without hiding the fragment.
     */
    public void cancel(){
        if (callback != null) {
            callback.moveCallback(moveOrders, false);
        }
    }

    @Override
    public void onClick(View view) {
        // Any open quantity edit is closed before the list is reported or cleared.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.iv_back:
                if (callback != null) {
                    callback.moveCallback(moveOrders, false);
                }
                hideFragment(true);
                break;
            case R.id.tv_finish:
                if (callback != null) {
                    callback.moveCallback(moveOrders, true);
                }
                hideFragment(true);
                break;
            case R.id.tv_a_key_to_empty:
                // Removing the list from itself empties it in place, so the caller's list becomes
                // empty too.
                moveOrders.removeAll(moveOrders);
                refreshStatusBar(moveOrders);
                adapter.notifyDataSetChanged(moveOrders);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_move_shopping_cart, container, false);
        initViews(view);
        return view;
    }

    /**
     * For the host to call after changing the shared list from outside. It always shows the full
     * list, which drops any search filter from the adapter.
     */
    public void refreshView() {
        adapter.notifyDataSetChanged(moveOrders);
        refreshStatusBar(moveOrders);
    }

    /**
     * Matching uses case-sensitive substring tests. Because && binds tighter than ||, a barcode
     * counts only when the goods object exists and its barcode is non-empty.
     */
    public List<MoveOrder> searchForKeyword(String keyword) {
        searchResults = new ArrayList<>();
        for (MoveOrder moveOrder : moveOrders) {
            //商品名称和商品条码都支持搜索
            if (moveOrder.getGoodsName().contains(keyword) ||
                    moveOrder.getGoodsVoForMove() != null && StringUtils.isNotEmpty(moveOrder.getGoodsVoForMove().getBarcode()) &&
                            moveOrder.getGoodsVoForMove().getBarcode().contains(keyword)) {
                searchResults.add(moveOrder);
            }
        }
        return searchResults;
    }

    public void setCallback(MoveCallback callback) {
        this.callback = callback;
    }

    /**
     * Both fields point to the same list object, and no copy is made.
     */
    public void setMoveOrders(List<MoveOrder> moveOrders) {
        this.moveOrders = moveOrders;
        this.lastMoveOrders = moveOrders;
    }

    public void setWarehouseOut(String warehouseOut) {
        this.warehouseOut = warehouseOut;
    }

    /**
     * direction is true from the finish button and false from back or cancel; this class never
     * reads the returned boolean.
     */
    public interface MoveCallback {
        boolean moveCallback(List<MoveOrder> moveOrders, boolean direction);
    }

}
