/*
 * Shows a drawer panel of goods sold on a truck-sale list, with each item's order, return, gift
 * and return-gift quantities, a name search, a sort by code and a screen filter that reloads the
 * data. The host pushes an initial list through setParameter and a date range through
 * setOtherParameter, which builds mParams; loadingData later sends mParams with otherParameter
 * when the screen filter changes. goodsList holds the full list; filterGoods derives the shown
 * rows from it and searchKeyWord, and sorting, searching and reloading all end by calling it.
 * setParameter needs onCreateView to have run first, and setOtherParameter needs onCreate to have
 * set activity.
 */
package ue.ykx.other.carsalesdaily.fragment;

import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.vo.SaleGoodsVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.other.carsalesdaily.BackPressListener;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 商品数据清单
 */

public class GoodsDataListFragment extends BaseActivity.BaseFragment implements View.OnClickListener, BackPressListener {

    /**
     * Two date filters built by setOtherParameter, replaced by a changed screen result in onClick
     * and sent with every reload.
     */
    public FieldFilterParameter[] mParams;
    private View rootView;
    /**
     * Stays null until the search listener first fires; while null, filterGoods shows goodsList
     * without filtering.
     */
    private String searchKeyWord;
    private EditText searchEdit;
    private ImageView backImage;
    private CommonAdapter<SaleGoodsVo> adapter;

    private OrderViewAnimation orderAnimation;
    private View orderLayout;
    private OrderButton orderButton;
    private OrderButton screenButton;
    private PullToRefreshSwipeMenuListView listView;
    private OrderButton codeOrderButton;
    /**
     * The order button whose arrow is currently shown, so selectOrder can switch the previous one
     * off.
     */
    private OrderButton selectedOrderButton;
    /**
     * Read once in initView from the "user" preferences; it decides whether rows may show the spec
     * line.
     */
    private boolean showSpec;
    private BaseActivity activity;
    private FragmentAction fragmentAction;
    /**
     * Passed unchanged to LoadSaleGoodsListAsyncTask together with mParams.
     */
    private String otherParameter;
    private FieldFilter[] otherFilters;
    /**
     * Full list behind the adapter; sorting reorders it in place and a successful reload replaces
     * it.
     */
    private List<SaleGoodsVo> goodsList = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private ScreenManager screenManager;

    @Override
    public void hideFragment(boolean isAnimate) {
        if (fragmentAction != null) {
            fragmentAction.hide(isAnimate);
        }
    }

    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    /**
     * Copies the entries rather than keeping the caller's list, so sorting here never reorders the
     * caller's list; list must not be null. Each call also runs initEvent, which adds one more
     * text listener to searchEdit.
     */
    public void setParameter(List<SaleGoodsVo> list, DrawerLayout mDrawerLayout) {
        if (this.goodsList != null) {
            this.goodsList.clear();
        }
        for (SaleGoodsVo vo : list) {
            this.goodsList.add(vo);
        }
        this.mDrawerLayout = mDrawerLayout;
        initData();
        initEvent();
    }

    /**
     * Stores the extra parameter and turns the startDate and endDate filters into mParams.
     * Example: startDate "1000" and endDate "2000" give two nonzero timestamps, a label of the two
     * formatted dates joined by the "to" string, and filters ge startDate 1000 and le endDate
     * 2000.
     */
    public void setOtherParameter(String otherParameter, FieldFilter[] filters) {
        this.otherParameter = otherParameter;
        otherFilters = filters;
        //过滤时间段 =开始日期 + 结束日期
        long startTimestamp = 0, endTimestamp = 0;
        if (otherFilters != null && otherFilters.length > 0) {
            for (FieldFilter filter : otherFilters) {
                if (filter.getField().equals("startDate")) {
                    startTimestamp = NumberUtils.toLong(filter.getValue());
                } else if (filter.getField().equals("endDate")) {
                    endTimestamp = NumberUtils.toLong(filter.getValue());
                }
            }
        }
        // The label is set only when both bounds were found; with either missing it stays null,
        // and the missing bound is still sent as 0.
        String search = null;
        if (startTimestamp != 0 && endTimestamp != 0) {
            search = DateFormatUtils.format(startTimestamp) + activity.getString(R.string.to) + DateFormatUtils.format(endTimestamp);
        }
        mParams = new FieldFilterParameter[]{new FieldFilterParameter("time_date", "start_date",
                search, FieldFilter.ge("startDate", startTimestamp)), new FieldFilterParameter("time_date", "end_date",
                search, FieldFilter.le("endDate", endTimestamp))};
    }

    /**
     * 返回事件监听
     */
    @Override
    public void backPress() {
        // screenShowing is set when the screen opens and cleared in its callback, so back first
        // closes an open screen instead of leaving the activity.
        if (screenShowing) {
            screenManager.hide(true);
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * 商品列表
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Row clicks are received but do nothing.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private void selectOrder(OrderButton button) {
        int orderImageResId = 0;
        // Only ob_code sorts; any other id leaves orderImageResId at 0 and skips sorting, yet
        // still becomes the selected button below.
        switch (button.getId()) {
            case R.id.ob_code://编号
                if (button.isChecked()) {
                    orderImageResId = R.mipmap.arrow_desc;
                    if (goodsList != null) {
                        // Sorts goodsList in place, so later search filtering keeps this order. A
                        // checked button means descending by code and an unchecked one ascending.
                        // A null code sorts as an empty one.
                        Collections.sort(goodsList, new Comparator<SaleGoodsVo>() {
                            @Override
                            public int compare(SaleGoodsVo lhs, SaleGoodsVo rhs) {
                                return StringUtils.defaultString(rhs.getCode()).compareTo(StringUtils.defaultString(lhs.getCode()));
                            }
                        });
                    }
                    // Re-applies the current search to the newly sorted list so the shown rows
                    // follow the new order.
                    filterGoods();
                } else {
                    orderImageResId = R.mipmap.arrow_asc;
                    if (goodsList != null) {
                        Collections.sort(goodsList, new Comparator<SaleGoodsVo>() {
                            @Override
                            public int compare(SaleGoodsVo lhs, SaleGoodsVo rhs) {
                                return StringUtils.defaultString(lhs.getCode()).compareTo(StringUtils.defaultString(rhs.getCode()));
                            }
                        });
                    }
                    filterGoods();
                }
                break;
            default:
                break;
        }

        // The previous button is switched off only when it differs, so clicking the same button
        // again just updates its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
            selectedOrderButton.orderSelectOff();
        }
        button.orderSelectOn(orderImageResId);
        selectedOrderButton = button;
    }

    /**
     * 默认选择编号的顺序
     *
     * @param button
     */
    private void selectDefaultOrder(OrderButton button) {
        // Ignores its argument and finds ob_code again; it shows the ascending arrow and marks the
        // button checked without sorting, so rows keep their received order until the user picks
        // an order.
        OrderButton codeOrderButtonView = (OrderButton) rootView.findViewById(R.id.ob_code);
        codeOrderButtonView.orderSelectOn(R.mipmap.arrow_asc);
        codeOrderButtonView.setChecked(true);
        selectedOrderButton = codeOrderButtonView;
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_goods_list);
        createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void createAdapter() {
        // Rows use item_car_sales_goods_list; convert fills every view of a row each time, hiding
        // the quantity lines that do not apply.
        adapter = new CommonAdapter<SaleGoodsVo>(activity, R.layout.item_car_sales_goods_list) {
            @Override
            public void convert(final int position, ViewHolder helper, final SaleGoodsVo item) {
                helper.setText(R.id.tv_name, item.getName());
                // The barcode is preferred, then the code; with both empty the text is cleared so
                // a reused row keeps nothing from its previous item.
                if (!TextUtils.isEmpty(item.getBarcode())) {
                    helper.setText(R.id.tv_code_or_number, item.getBarcode());
                } else if (!TextUtils.isEmpty(item.getCode())) {
                    helper.setText(R.id.tv_code_or_number, item.getCode());
                } else {
                    helper.setText(R.id.tv_code_or_number, "");
                }
                //订货量
                if (item.getSaleQty() != null && item.getSaleQty().compareTo(BigDecimal.ZERO) == 1) {
                    // Reached only when saleQty compares above zero (compareTo returns 1); null,
                    // zero or negative hides the line. The other three quantities follow the same
                    // rule.
                    helper.setText(R.id.tv_qty, "[订]" + OrderUtils.getOrderQtyUnitText(item.getSaleMode(), item.getSaleQty(), item.getLuUnitQty(), item.getMidUnitQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                    helper.setVisibility(R.id.tv_qty, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_qty, View.GONE);
                }
                //退订量
                if (item.getSaleBackQty() != null && item.getSaleBackQty().compareTo(BigDecimal.ZERO) == 1) {
                    // Return quantities use the back-quantity text helper, while order and gift
                    // quantities use the order helper.
                    helper.setText(R.id.tv_back_qty, "[退订]" + OrderUtils.getOrderBackQtyUnitText(item.getSaleMode(), item.getSaleBackQty(), item.getLuUnitQty(), item.getMidUnitQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                    helper.setVisibility(R.id.tv_back_qty, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_back_qty, View.GONE);
                }
                //赠品量
                if (item.getSaleGiftQty() != null && item.getSaleGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                    helper.setText(R.id.tv_gift, "[赠]" + OrderUtils.getOrderQtyUnitText(item.getSaleMode(), item.getSaleGiftQty(), item.getLuUnitQty(), item.getMidUnitQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                    helper.setVisibility(R.id.tv_gift, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_gift, View.GONE);
                }
                //退赠品量
                if (item.getSaleBackGiftQty() != null && item.getSaleBackGiftQty().compareTo(BigDecimal.ZERO) == 1) {
                    helper.setText(R.id.tv_back_gift, "[退赠]" + OrderUtils.getOrderBackQtyUnitText(item.getSaleMode(), item.getSaleBackGiftQty(), item.getLuUnitQty(), item.getMidUnitQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                    helper.setVisibility(R.id.tv_back_gift, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_back_gift, View.GONE);
                }
                // The spec line needs both the preference and a non-empty spec; otherwise it is
                // hidden.
                if (showSpec) {
                    if (!TextUtils.isEmpty(item.getSpec())) {
                        helper.setVisibility(R.id.tv_specifications, View.VISIBLE);
                        helper.setText(R.id.tv_specifications, item.getSpec());
                    } else {
                        helper.setVisibility(R.id.tv_specifications, View.GONE);
                    }
                } else {

                    helper.setVisibility(R.id.tv_specifications, View.GONE);
                }
                // Resets the icon to the placeholder before asking for the item's image by URL and
                // id, so a reused row does not keep the previous item's picture.
                helper.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                helper.setImageUrl(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());
            }
        };
    }

    /**
     * 加载商品信息
     */
    private void loadingData() {
        // Requests the truck-sale goods list with the current mParams and otherParameter; onClick
        // shows the loading view before calling this and the callback dismisses it.
        LoadSaleGoodsListAsyncTask asyncTask = new LoadSaleGoodsListAsyncTask(activity, 0, null, otherParameter, LoadSaleGoodsListAsyncTask.LISTTYPE_TRUCK_SALE, mParams, null, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleGoodsListAsyncTaskResult result) {
                activity.dismissLoading();
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            // Only status 0 replaces the list. Any other status keeps the current
                            // list and shows the task's message, defaulting to loading_fail. A
                            // null result only dismisses the loading view.
                            goodsList = result.getSaleGoodsVos();
                            filterGoods();
                            break;
                        }
                        default: {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_fail));
                            break;
                        }
                    }
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 搜索框监听事件
     */
    private void bindSearchListener() {
        // Each keyword the listener reports is stored and applied at once to the current
        // goodsList.
        searchEdit.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String searchWord) {
                GoodsDataListFragment.this.searchKeyWord = searchWord;
                filterGoods();
            }
        });
    }

    /**
     * Keeps goods whose name contains the keyword, case-sensitive and in goodsList order; an empty
     * keyword keeps every item. Example: keyword "tea" over "green tea" and "coffee" shows only
     * "green tea". No match passes null to the adapter.
     */
    private void filterGoods() {
        List<SaleGoodsVo> newGoodsList = new ArrayList<SaleGoodsVo>();
        if (searchKeyWord != null) {
            for (SaleGoodsVo vo : goodsList) {
                if (vo.getName().contains(searchKeyWord)) {
                    newGoodsList.add(vo);
                }
            }
            if (newGoodsList.size() != 0) {
                adapter.notifyDataSetChanged(newGoodsList);
            } else {
                adapter.notifyDataSetChanged(null);
            }
        } else {
            adapter.notifyDataSetChanged(goodsList);
        }
    }

    @Override
    public Application getApplication() {
        // Supplies the hosting activity's Application for BaseFragment.
        return getActivity().getApplication();
    }

    /**
     * True from opening the screen until its callback runs; backPress reads it.
     */
    private boolean screenShowing = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back presses are routed here only when the host is a CarSalesDailyActivity.
        if (activity instanceof CarSalesDailyActivity) {
            ((CarSalesDailyActivity) activity).setBackPressListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because setOtherParameter, the adapter and loading all use it, so they must
        // run after onCreate.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView builds the adapter here, which is why setParameter must come after the view
        // exists.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_car_sales_goods_list, container, false);
        initView();
        return rootView;
    }


    /**
     * 关闭Fragment重写
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears Fragment's private child manager by reflection so a later attach does not
            // reuse the one from the previous attachment; any reflection failure is rethrown as a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes the right-hand drawer passed in through setParameter.
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.ob_order:
                // The order panel animation is built on the first click and reused to toggle the
                // panel afterwards.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            case R.id.ob_code:
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
                break;
            case R.id.ob_screen:
                screenShowing = true;
                // Opens the screen filter seeded with the current mParams; screenShowing lets
                // backPress close it.
                screenManager.show(LoadSaleGoodsListFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Reloads only when there is a result, its params differ from the current
                        // ones per screenManager.compare and it was not cancelled.
                        if (result != null && !screenManager.compare(result.getParams(), mParams) && result.getStatus() != ScreenResult.RESULT_CANCEL) {
                            mParams = result.getParams();
                            mParams = result.getParams();
                            activity.showLoading();
                            loadingData();
                        }
                        // Cleared on every callback, including cancelled or unchanged results.
                        screenShowing = false;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Sets the default code order indicator and starts listening to the search box; called from
     * setParameter.
     */
    public void initEvent() {
        selectDefaultOrder(codeOrderButton);
        bindSearchListener();
    }

    private void initSetTitle() {
        setTitle(R.string.title_goods_list);
        backImage = (ImageView) rootView.findViewById(R.id.iv_back);
        if (backImage != null) {
            backImage.setVisibility(View.VISIBLE);
        }
        backImage.setOnClickListener(this);
        ImageView addImage = (ImageView) rootView.findViewById(R.id.iv_add);
        if (addImage != null) {
            addImage.setVisibility(View.GONE);
        }
    }

    public void initView() {
        screenManager = new ScreenManager(activity);
        initSetTitle();

        orderButton = (OrderButton) rootView.findViewById(R.id.ob_order);
        orderButton.setOnClickListener(this);
        orderLayout = rootView.findViewById(R.id.layout_order);
        screenButton = (OrderButton) rootView.findViewById(R.id.ob_screen);
        screenButton.setOnClickListener(this);
        searchEdit = (EditText) rootView.findViewById(R.id.et_find);
        codeOrderButton = (OrderButton) rootView.findViewById(R.id.ob_code);
        codeOrderButton.setOnClickListener(this);
        // Defaults to false when the preference is absent.
        showSpec = SharedPreferencesUtils.getBoolean(activity, "user", "is_show_the_goods_format", false);

        initListView();
    }

    public void initData() {
        // Shows the full list as received, unfiltered and unsorted, then dismisses the loading
        // view.
        adapter.notifyDataSetChanged(goodsList);
        activity.dismissLoading();
    }

    public void setTitle(int id) {
        // Sets the title text from a string resource id on the txt_title view of this layout.
        TextView title = ((TextView) rootView.findViewById(R.id.txt_title));
        title.setText(id);
    }
}
