/*
 * Runs the owe-order receive list screen: it builds the list adapter, wires search,
 * pull-to-refresh paging, swipe-to-delete, filtering and sorting, and opens the detail or create
 * screens. Every reload goes through loadingData, which reads the current filter parameters and
 * field orders from the controller and the keyword held here. Its result either replaces the
 * adapter's rows or appends to them, and it updates nextOffset for the next pull-up.
 * setListViewAdapter must run before any listener or load fires, because the swipe menu, the item
 * click and the load callback all read the adapter field without a null check.
 */
package ue.ykx.logistics_application.model;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.DeleteOweOrderReceiveAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveListAsyncTask;
import ue.core.biz.asynctask.result.LoadOweOrderReceiveListAsyncTaskResult;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalQianDanManageControllerInterface;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivityInterface;
import ue.ykx.order.AddOweOrderReceiveActivity;
import ue.ykx.order.OweOrderReceiveDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.OrderButton;

public class LogisticalQianDanManageModel implements LogisticalQianDanManageModelInterface{


    /**
     * Holds the state shared with other parts of the screen: filter parameters, field orders, the
     * screen (filter) manager and the sort animation.
     */
    private LogisticalQianDanManageControllerInterface controller;

    /**
     * The current search text, sent with every load; null or empty after cleanUpKeyword or when
     * the box is emptied.
     */
    private String mKeyword;
    BaseActivity activity;
    LogisticalQianDanManageActivityInterface view;
    private CommonAdapter<OweOrderReceive> adapter;
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener;
    private SwipeMenuCreator swipeMenuCreator;
    private List<OrderVo> orderVoList = new ArrayList<OrderVo>();
    private FieldOrder[] fieldOrders = LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders;

    LoadErrorViewManager errorViewManager;
    /**
     * Offset for the next pull-up load; it is reset by every load that starts at offset 0.
     */
    private int nextOffset = 0;
    public LogisticalQianDanManageModel(BaseActivity activity,
                                        LogisticalQianDanManageActivityInterface view,
                                        LogisticalQianDanManageControllerInterface controller) {
        this.activity = activity;
        this.view = view;
        // Cached once at construction, so the view must already expose its error view manager when
        // this model is created.
        this.errorViewManager = this.view.getErrorViewManager();
        this.controller = controller;
    }

    /**取消文字按钮显示，执行清空文字方法*/
    @Override
    public void cleanUpKeyword() {
        mKeyword = null;
        view.cleanEditTextViewText();
    }
    /**搜索时文字变化监听*/
    @Override
    public void createEditTExtChangeListener() {
        // Each keyword change restarts the list from offset 0, so results never mix pages from an
        // old keyword with a new one.
        SearchKeyWordListener mKeyWorkListener = new SearchKeyWordListener(activity) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                if (StringUtils.isNotEmpty(mKeyword)) {
                    view.showCancelView();
                } else {//文字变为空时
                    view.hideCancelView();
                }
                loadingData(0);
            }
        };
        view.setEditTextListner(mKeyWorkListener);
    }
    /**创建新的欠单*/
    @Override
    public void createNewOweOrder() {
        // Request code 1 is the code the hosting activity receives back when the create screen
        // finishes.
        activity.startActivityForResult(AddOweOrderReceiveActivity.class, 1);
    }
    /**注册下拉刷新和上拉加载的监听*/
    @Override
    public void createPullDownAndPullUpListner() {
        PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Pull-down always reloads the first page and replaces the current rows.
                loadingData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Pull-up continues from the offset stored by the previous successful load.
                loadingData(nextOffset);
            }

        };
        view.setPutToRefreshListener(mOnRefreshListener);
    }
    /**监听滑动到删除*/
    @Override
    public void createSwipeMenuItemClickListener() {
        mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                OweOrderReceive item = (OweOrderReceive) adapter.getItem(position);
                // Only receives still in the created status are deleted; swiping on any other
                // status shows the menu but does nothing when it is tapped.
                if (item.getStatus().equals(OweOrderReceive.Status.created)) {
                    deleteReceive(item);
                }
                return false;
            }
        };
        view.setSwipeMenuItemClickListener(mOnMenuItemClickListener);
    }
    /**
     * 请求接口删除欠单
     * @param data
     */
    private void deleteReceive(OweOrderReceive data) {
        // The loading indicator stays up until the reload finishes. On success it is dismissed by
        // loadingData's callback, and on failure it is dismissed right here.
        activity.showLoading();
        DeleteOweOrderReceiveAsyncTask asyncTask = new DeleteOweOrderReceiveAsyncTask(activity, data.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showLocation("删除成功");
                        // Reloading from offset 0 refreshes the whole list instead of removing the
                        // deleted row locally.
                        loadingData(0);
                        break;
                    default:
                        ToastUtils.showLocation("删除失败");
                        activity.dismissLoading();
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    private void loadingData(final int offset) {

        // Filters and sort order are read from the controller at call time, so changes made by
        // screen() or startPaiXu() take effect on the next load.
        FieldFilterParameter[] fieldFilterParameters = controller.getParams();
        FieldOrder[] fieldOrders = controller.getFieldOrders();

        LoadOweOrderReceiveListAsyncTask asyncTask = new LoadOweOrderReceiveListAsyncTask(activity, offset, mKeyword, fieldFilterParameters, fieldOrders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOweOrderReceiveListAsyncTaskResult, OweOrderReceive>(activity, offset) {
            @Override
            public void callback(List<OweOrderReceive> items, int loadedCount) {
                // An offset of 0 means a full refresh: the adapter's rows are replaced, not
                // appended to.
                if (offset == 0) {//下拉刷新调用
                    adapter.notifyDataSetChanged(items);
                    nextOffset = 1;//下拉刷新后设置下个页码为1
                } else {
                    //本次读取为向下滚动加载数据，在原有基础数据后面追加
                    adapter.addItems(items);
                    // Example: after a refresh nextOffset is 1; a pull-up that returns 20 rows
                    // sets it to 21, and the next pull-up requests from 21.
                    nextOffset = nextOffset + loadedCount;//下次请求页码为当前页码加上读取到的条数
                }
                view.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves
                // whatever error view was already shown.
                if (CollectionUtils.isNotEmpty(items)) {
                    errorViewManager.hide();
                }
                activity.dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry button reloads from the first page and shows the loading indicator
                // itself, because this callback does not show it.
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        asyncTask.execute();//执行异步请求
    }
    /**加载默认数据*/
    @Override
    public void loadingDefaultData() {
        loadingData(0);
    }
    /**筛选欠单*/
    @Override
    public void screen() {
        FieldFilterParameter[] previousFieldFilterParameters = controller.getParams();
        // The previous parameters are passed in so the filter screen can show what is currently
        // applied.
        controller.getScreenManager().show(LoadOweOrderReceiveFieldFilterParameterListAsyncTask.class,
                    previousFieldFilterParameters, new ScreenFragment.ScreenCallback() {
                @Override
                 public void callback(ScreenResult result) {
                    FieldFilterParameter[] fieldFilterParameters = result.getParams();
                    // A null parameter array leaves the current filter and the list as they are;
                    // only a non-null result is stored and triggers a reload.
                    if (fieldFilterParameters != null) {
                         controller.setParams(fieldFilterParameters);
                             loadingData(0);
                    }
                }
        });

    }
    /**
     * 创建适配器，设置数据
     */
    @Override
    public void setListViewAdapter(){

        adapter = new CommonAdapter<OweOrderReceive>(activity, R.layout.item_owe_order_receive_list) {
            @Override
            public void convert(int position, ViewHolder holder, OweOrderReceive item) {
                // ObjectUtils.toString is used for the name fields so that a missing receiver or
                // salesman name is still passed to setText as a string.
                holder.setText(R.id.txt_receive_person, ObjectUtils.toString(item.getReceiverName()));
                holder.setText(R.id.txt_receive_date, DateFormatUtils.format(item.getReceiveDate()));
                holder.setText(R.id.txt_status, Utils.getOweOrderReceiveStatus(activity, item.getStatus()));
                holder.setText(R.id.txt_salesman, ObjectUtils.toString(item.getSalesmanName()));
                holder.setText(R.id.txt_bills, NumberFormatUtils.formatToInteger(item.getReceiveBills()));
                holder.setText(R.id.txt_receive_money, NumberFormatUtils.formatToGroupDecimal(item.getReceiveMoney()));
            }
        };
        view.setAdapter(adapter);
    }
    /**监听条目点击跳转到详细*/
    @Override
    public void setListViewOnItemCLickListener() {
        AdapterView.OnItemClickListener listViewOnItemCLickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets only the receive's id under the key "id", so it has to
                // load the rest of the record itself.
                OweOrderReceive item = (OweOrderReceive) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getId());
                activity.startActivityForResult(OweOrderReceiveDetailsActivity.class, bundle);
            }
        };
        view.setOnItemClickListener(listViewOnItemCLickListener);
    }
    @Override
    public void setSwipeMenuManager() {
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                OweOrderReceive item = (OweOrderReceive) adapter.getItem(position);
                // A delete item is added only for rows that the adapter resolves; a null item gets
                // an empty menu.
                if (item != null) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                    // set item width
                    deleteItem.setWidth(ScreenInfo.dpCpx(88));
                    //右侧显示文字为删除
                    deleteItem.setTitle(R.string.delete);
                    //文字大小为16sp
                    deleteItem.setTitleSize(16);
                    //文字颜色为白色
                    deleteItem.setTitleColor(-1);
                    // The color value is passed as a resource id, the same way the title is passed
                    // as a string resource id.
                    deleteItem.setBackground(R.color.delete_back);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        view.setSwipeMenuCreator(swipeMenuCreator);
    }

    @Override
    public void sort() {
        OrderViewAnimation orderViewAnimation = controller.getOrderViewAnimation();
        // The animation is built once from the view's animation view, list and sort button, then
        // stored in the controller so later calls toggle the same instance.
        if (orderViewAnimation == null) {
            View animationView=  view.getAnimationView();
            PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView=view.getListView();
            View orderButton =view.getPaiXuButton();

            orderViewAnimation = new OrderViewAnimation(animationView, pullToRefreshSwipeMenuListView,
                    (OrderButton) orderButton);
        }
        orderViewAnimation.switchVisility();
        controller.setOrderViewAnimation(orderViewAnimation);
    }

    @Override
    public void startPaiXu() {
        OrderButton kaiShiPaiXuOrderButton= view.getKaiShiPaiXuOrderButton();
        int imageId;
        // A checked button means descending order with a down arrow; unchecked means ascending
        // with an up arrow.
        if (kaiShiPaiXuOrderButton.isChecked()) {  //desc
            imageId = R.mipmap.arrow_desc;
            // Only the receive-date button maps to a field order. Any other button id changes the
            // arrow but keeps the previous order.
            switch (kaiShiPaiXuOrderButton.getId()) {
                case R.id.ob_receive_date:
                    controller.setFieldOrder(LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders);
                    break;
            }
            kaiShiPaiXuOrderButton.setChecked(true);
        }else {
            imageId = R.mipmap.arrow_asc;
            // As in the descending branch, only the receive-date button selects the ascending
            // receive-date order.
            switch (kaiShiPaiXuOrderButton.getId()) {
                case R.id.ob_receive_date:
                    controller.setFieldOrder(LoadOweOrderReceiveListAsyncTask.receiveDateAscOrders);
                    break;
            }
            kaiShiPaiXuOrderButton.setChecked(false);
        }
        kaiShiPaiXuOrderButton.orderSelectOn(imageId);
        activity.showLoading();
        // The new order is stored in the controller before this reload, so the first page comes
        // back already sorted.
        loadingData(0);
    }
}
