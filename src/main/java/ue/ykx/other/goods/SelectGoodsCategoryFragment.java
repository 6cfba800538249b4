/*
 * Shows goods categories in a pull-to-refresh list inside a fragment and reports the user's pick
 * through SelectGoodsCategoryCallback. onCreateView builds the views, then loadCategories with
 * type "0" fetches the top level, filtered by the search keyword. Tapping a top-level row calls
 * loadCategories with type "1" to fetch its children and insert them right below it, collapsing
 * the row expanded before. Tapping a child row marks it selected and hands its GoodsCategory to
 * the callback, and a top-level row that has no children is handed over directly.
 * goodsCategoryList is the list the adapter shows, and lastExpandedFloor remembers which row's
 * children are in it.
 */
package ue.ykx.other.goods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.ykx.R;
import ue.ykx.adapter.SelectGoodsCategoryFragmentListViewAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * Callers configure it through the setters before the view is created: initAdapter and the first
 * top-level load read selectedCode and selectedCategoryName, and initOrderButtons reads
 * isShowScreen.
 */
public class SelectGoodsCategoryFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    // 是否显示筛选按钮；
    private boolean isShowScreen = true;
    /**
     * Code of the preselected category; a top-level load also derives a parent code from it by
     * dropping the last two characters.
     */
    private String selectedCode;
    /**
     * Name copied onto the top-level row whose code equals selectedCode or its parent code.
     */
    private String selectedCategoryName;
    /**
     * Receives the picked category, or null for the 全部 row, cancel and back; its return value is
     * used only by the 全部 branch of the item click listener.
     */
    private SelectGoodsCategoryCallback callback;
    private int type;
    private BaseActivity activity;
    //视图
    private EditText searchEditText;
    private PullToRefreshSwipeMenuListView listView;
    private LayoutInflater mInflater;
    private SelectGoodsCategoryFragmentListViewAdapter adapter;
    private View orderLayout;
    private View rootView;
    private ScreenManager screenManager;
    /**
     * Created in initSearchView; onClick calls cancelEdit on it, so clicks rely on initSearchView
     * having run.
     */
    private EditStatusManager editStatusManager;

    /**
     * Current search keyword; empty means no filtering. It stays set, so a pull-down refresh
     * reloads with the same filter.
     */
    private String mKeyword;
    /**
     * Rows shown by the adapter: top-level rows, with an expanded row's children inserted directly
     * after it.
     */
    private List<GoodsCategoryWithFloor> goodsCategoryList;

    /**
     * Row whose children are currently inserted; a new expansion removes them and clears its
     * isDeploy, and collapsing it by tap resets this to null.
     */
    private GoodsCategoryWithFloor lastExpandedFloor;

    /**
     * Error view over the list, created last in setupViews; its retry reloads the top level.
     */
    private LoadErrorViewManager loadErrorManager;

    /**
     * Three kinds of tap: a child row (isGroundFloor) is selected and dispatched, a row whose
     * displayName is 全部 reports null, and any other top-level row toggles its children.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            GoodsCategoryWithFloor goodsCategoryWithFloor = (GoodsCategoryWithFloor) adapter.getItem(position);
            if (goodsCategoryWithFloor.isGroundFloor) {
                // Highlight the tapped child before reporting it; this path ignores the callback's
                // return value and does not hide the fragment itself.
                adapter.setSelectCode(goodsCategoryWithFloor.goodsCategory.getCode());
                adapter.notifyDataSetChanged();
                dispatchCategory(goodsCategoryWithFloor.goodsCategory);
            } else {
                if (goodsCategoryWithFloor.displayName != null && goodsCategoryWithFloor.displayName.equals("全部")) {
                    // Null means no category; the fragment hides and the keyboard closes when a
                    // callback exists and returns true.
                    boolean dismiss = callback != null ? callback.callback(null) : false;
                    if (dismiss) {
                        hideFragment(false);
                        Utils.hideSoftInput(getActivity(), searchEditText);
                    }
                } else {
                    // Not expanded yet: mark it first, then fetch its children by category id; the
                    // load inserts them after position and collapses the previously expanded row.
                    if (!goodsCategoryWithFloor.isDeploy) {
                        goodsCategoryWithFloor.isDeploy = true;
                        loadCategories("1", position, goodsCategoryWithFloor.goodsCategory.getId());
                    } else {
                        // Collapse: remove the child rows stored on this row and forget it as the
                        // expanded one, so the next expansion has nothing to remove.
                        goodsCategoryWithFloor.isDeploy = false;
                        if (goodsCategoryWithFloor.childList != null) {
                            goodsCategoryList.removeAll(goodsCategoryWithFloor.childList);
                        }
                        adapter.setGoodsCategoryList(goodsCategoryList);
                        adapter.notifyDataSetChanged();
                        lastExpandedFloor = null;
                    }
                }
            }
            // Called after every branch; for an expansion the child load is still running, and its
            // own callback dismisses loading again.
            dismissLoading();
        }
    };

    /**
     * The list uses PULL_FROM_START, so pull-down is the active gesture; it reloads the top level
     * with the current keyword, dropping any expansion.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadCategories("0", -1, null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

        }
    };

    /**
     * Forwards the category and ignores the callback's return value.
     */
    private void dispatchCategory(GoodsCategory goodsCategory) {
        if (callback != null) {
            callback.callback(goodsCategory);
        }
    }

    /**
     * loadType "0" rebuilds the top-level list (id null, floorIndex -1); "1" loads the children of
     * category id and inserts them after row floorIndex. The request runs asynchronously and all
     * list changes happen in its callback.
     */
    private void loadCategories(final String loadType, final int floorIndex, final String id) {
        final LoadGoodsCategoryListAsyncTask asyncTask = new LoadGoodsCategoryListAsyncTask(getActivity(), id);

        // The callback's goodsCategoryList parameter shadows the field, hence the
        // SelectGoodsCategoryFragment.this prefix wherever the field is meant.
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult, GoodsCategory>(getActivity(), 0, false) {
            @Override
            public void callback(List<GoodsCategory> goodsCategoryList, int serviceErrorMessageId) {
                if (CollectionUtils.isNotEmpty(goodsCategoryList)) {
                    switch (loadType) {
                        case "0":
                            // A fresh list replaces the old one, so any inserted child rows
                            // disappear with it.
                            SelectGoodsCategoryFragment.this.goodsCategoryList = new ArrayList<>();
                            String parentCode = null;
                            if (selectedCode != null) {
                                // Parent code of the preselected category, e.g. selectedCode
                                // "0102" gives "01", so the top-level row holding the selection
                                // shows its name too.
                                parentCode = selectedCode.substring(0, selectedCode.length() - 2);
                            }
                            for (GoodsCategory goodsCategory : goodsCategoryList) {
                                // A search keyword keeps only the categories whose name or code
                                // holds it.
                                if (StringUtils.isNotEmpty(mKeyword) && !StringUtils.contains(goodsCategory.getName(), mKeyword)
                                        && !StringUtils.contains(goodsCategory.getCode(), mKeyword)) {
                                    continue;
                                }
                                GoodsCategoryWithFloor goodsCategoryWithFloor = new GoodsCategoryWithFloor();
                                goodsCategoryWithFloor.goodsCategory = goodsCategory;
                                // Top-level rows expand on tap rather than being selected, and
                                // start collapsed.
                                goodsCategoryWithFloor.isGroundFloor = false;
                                goodsCategoryWithFloor.isDeploy = false;
                                if (StringUtils.equals(goodsCategory.getCode(), selectedCode)) {
                                    goodsCategoryWithFloor.selectedGoodsCategoryName = selectedCategoryName;
                                } else if (StringUtils.equals(goodsCategory.getCode(), parentCode)) {
                                    goodsCategoryWithFloor.selectedGoodsCategoryName = selectedCategoryName;
                                } else {
                                    goodsCategoryWithFloor.selectedGoodsCategoryName = null;
                                }
                                SelectGoodsCategoryFragment.this.goodsCategoryList.add(goodsCategoryWithFloor);
                            }
                            break;
                        case "1":
                            List<GoodsCategoryWithFloor> childList = new ArrayList<>();
                            for (GoodsCategory goodsCategory : goodsCategoryList) {
                                GoodsCategoryWithFloor goodsCategoryWithFloor = new GoodsCategoryWithFloor();
                                goodsCategoryWithFloor.goodsCategory = goodsCategory;
                                // Children are marked isGroundFloor so a tap on them selects
                                // instead of expanding.
                                goodsCategoryWithFloor.isGroundFloor = true;
                                goodsCategoryWithFloor.isDeploy = false;
                                goodsCategoryWithFloor.selectedGoodsCategoryName = null;
                                childList.add(goodsCategoryWithFloor);
                            }
                            // The tapped row, found by the position captured at click time;
                            // floorIndex + 1 puts its children right below it.
                            GoodsCategoryWithFloor parent = SelectGoodsCategoryFragment.this.goodsCategoryList.get(floorIndex);
                            parent.childList = childList;
                            if (floorIndex != -1)
                                SelectGoodsCategoryFragment.this.goodsCategoryList.addAll(floorIndex + 1, childList);
                            // The earlier expanded row's children are removed by identity and its
                            // flag cleared, leaving the new children in place.
                            if (lastExpandedFloor != null) {
                                SelectGoodsCategoryFragment.this.goodsCategoryList.removeAll(lastExpandedFloor.childList);
                                lastExpandedFloor.isDeploy = false;
                                adapter.notifyDataSetChanged();
                            }
                            // Remember the new expanded row for the next expansion or collapse.
                            lastExpandedFloor = parent;
                            break;
                        default:
                            break;
                    }
                    // Point the adapter at the field's current list; for type "0" this is a new
                    // list object.
                    adapter.setGoodsCategoryList(SelectGoodsCategoryFragment.this.goodsCategoryList);
                    adapter.notifyDataSetChanged();
                } else {
                    switch (loadType) {
                        case "0":
                            // No top-level match, e.g. a keyword found in no name or code: show an
                            // empty list.
                            SelectGoodsCategoryFragment.this.goodsCategoryList = new ArrayList<>();
                            adapter.setGoodsCategoryList(SelectGoodsCategoryFragment.this.goodsCategoryList);
                            adapter.notifyDataSetChanged();
                            break;
                        case "1":
                            // A top-level row with no children is itself the pick, so it goes
                            // straight to the callback.
                            GoodsCategoryWithFloor goodsCategoryWithFloor = SelectGoodsCategoryFragment.this.goodsCategoryList.get(floorIndex);
                            dispatchCategory(goodsCategoryWithFloor.goodsCategory);
                            break;
                        default:
                            break;
                    }
                }
                // Ends both the loading indicator and the pull-to-refresh animation whether or not
                // anything loaded.
                dismissLoading();
                listView.onRefreshComplete();
            }

            @Override
            public void loadError(String errorMessage) {
                // Retry reloads the top level, even when the failed load was a child load.
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCategories("0", -1, null);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * Order matters: the adapter must exist before initListView attaches it, and listView must
     * exist before initSearchView and LoadErrorViewManager take it.
     */
    private void setupViews(View rootView) {
        screenManager = new ScreenManager(getActivity());
        rootView.findViewById(R.id.ob_order).setVisibility(View.GONE);
        setTitle(rootView, R.string.title_select_goods_category);
        showBackKey(rootView, this);
        setSize(rootView, 0.9f, 0.7f);
        initAdapter();
        initListView(rootView);
        initSearchView(rootView);
        initOrderView(rootView);
        initOrderButtons(rootView);
        View parentView = rootView.findViewById(R.id.layout_parent);
        loadErrorManager = new LoadErrorViewManager(getActivity(), parentView, listView, true);
    }

    private void initListView(View rootView) {

        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_select_common);
        listView.setAdapter(adapter);
        // Only pull-from-start is enabled, so the pull-up handler has nothing to do.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
    }

    private void initSearchView(View rootView) {
        // Guarded so the text watcher and EditStatusManager are created once per fragment
        // instance.
        if (searchEditText == null) {
            searchEditText = (EditText) rootView.findViewById(R.id.et_find);
            searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
                @Override
                public void searchKeyWord(String keyWord) {
                    mKeyword = keyWord;
                    // Every keyword change rebuilds the list from the top level, kept to the
                    // categories that hold the keyword.
                    loadCategories("0", -1, null);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            editStatusManager = new EditStatusManager(getActivity(), rootView, listView);
        }
    }


    private void initOrderView(View rootView) {
        orderLayout = rootView.findViewById(R.id.layout_order);

    }

    private void initOrderButtons(View rootView) {
        setViewClickListener(R.id.ob_order, rootView, this);
        setViewClickListener(R.id.ob_screen, rootView, this);
        setViewClickListener(R.id.ob_archiving_time, rootView, this);
        setViewClickListener(R.id.ob_arrears, rootView, this);
        rootView.findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        setViewClickListener(R.id.iv_finish_white, rootView, this);
        // isShowScreen is read here, so setIsShowScreen must be called before onCreateView to
        // change the layout.
        if (isShowScreen) {
            rootView.findViewById(R.id.ob_screen).setVisibility(View.VISIBLE);
            setViewClickListener(R.id.ob_screen, rootView, this);
        } else {
            rootView.findViewById(R.id.ob_screen).setVisibility(View.GONE);
        }
    }

    /**
     * Runs after setupViews and before the first load, giving the list an empty starting value for
     * the load callback to replace.
     */
    private void initData() {
        goodsCategoryList = new ArrayList<>();
        activity = (BaseActivity) getActivity();
        mInflater = activity.getLayoutInflater();
    }

    private void initAdapter() {
        adapter = new SelectGoodsCategoryFragmentListViewAdapter((BaseActivity) getActivity());
        // Applies a code set before the view existed; setSelectGoodsCategoryCode covers later
        // changes.
        if (selectedCode != null) {
            adapter.setSelectCode(selectedCode);
        }
    }

    /**
     * Reports no selection; the callback's return value is ignored.
     */
    public void cancel() {
        if (callback != null)
            callback.callback(null);
    }

    @Override
    public void onClick(final View v) {
        // Any click first ends search editing.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back:
                // Back reports null before hiding, unlike the finish button, which hides without
                // calling the callback.
                callback.callback(null);
                hideFragment(true);
                break;
            case R.id.iv_finish_white:
                hideFragment(false);
                Utils.hideSoftInput(getActivity(), searchEditText);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_common, container, false);
        setupViews(rootView);
        initData();
        loadCategories("0", -1, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setCallback(SelectGoodsCategoryCallback callback) {
        this.callback = callback;
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
    }

    /**
     * 设置选择的商品分类编码
     *
     * @param goodsCategoryCode
     */
    public void setSelectGoodsCategoryCode(String goodsCategoryCode) {
        this.selectedCode = goodsCategoryCode;
        // Before onCreateView the adapter is null; initAdapter then applies the code.
        if (adapter != null)
            adapter.setSelectCode(selectedCode);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置选择的商品分类名称
     *
     * @param goodsCategoryName
     */
    public void setmSelectGoodsCategoryName(String goodsCategoryName) {
        // Read during a top-level load, so it takes effect from the next such load.
        this.selectedCategoryName = goodsCategoryName;
    }

    /**
     * One list row: a category plus its expansion state and, for a top-level row, the child rows
     * inserted under it.
     */
    public final class GoodsCategoryWithFloor {

        /**
         * Compared against 全部 in the item click listener; rows built in loadCategories leave it
         * null.
         */
        public String displayName;
        public GoodsCategory goodsCategory;
        /**
         * True from the tap that starts loading this row's children until the row is collapsed.
         */
        public boolean isDeploy;
        /**
         * True for child rows, which are selected on tap; false for top-level rows, which expand.
         */
        public boolean isGroundFloor;
        /**
         * Name of the preselected category when this top-level row is that category or its parent;
         * null otherwise.
         */
        public String selectedGoodsCategoryName;
        /**
         * Child rows last inserted under this row, removed by identity on collapse.
         */
        public List<GoodsCategoryWithFloor> childList;

        public boolean getGroundFloor() {
            return isGroundFloor;
        }

        public void setGroundFloor(boolean groundFloor) {
            isGroundFloor = groundFloor;
        }
    }

    /**
     * 获取分类监听
     */
    public interface SelectGoodsCategoryCallback {

        /**
         * 调用, 在业务处理完毕后, 是否要关闭 Fragment
         *
         * @param goodsCategory
         * @return
         */
        boolean callback(GoodsCategory goodsCategory);
    }
}
