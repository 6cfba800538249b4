/*
 * Declares what the order-entry screen offers so a controller and model can drive it without
 * holding its views. Views are named by int ids, lists receive ready-made adapters, listeners and
 * swipe-menu creators, and errors and dialogs are shown from strings or ints. Every method returns
 * void, so callers get no result back and rely on the implementer applying each change.
 */
package ue.ykx.view;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baoyz.swipemenulistview.SwipeMenuCreator;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.util.SearchKeyWordListener;

/**
 * 开单界面(MVC)供控制器和模型调用的视图操作
 */
public interface BillingActivityForMVCInterface {

    void cancelEditTextEdit();

    void closeDrawer(int gravity);

    void finishActivity();

    void hideErrorView();

    void hideView(int id);

    void initTitleTextViewAndTextViewText(OrderVo orderVo);

    void listViewOnRefreshComplete();

    void selectGoodsOff();

    void selectGoodsOn(int tabId);

    void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom);

    void setDiscountViewText(String discountViewText);

    void setDownTitleText(String text);

    void setEditTextTextChangeListener(SearchKeyWordListener searchBarTextChangeListener);

    void setListAdapter(BaseAdapter orderAdapter);

    void setListViewAdapter(CommonAdapter<GoodsVo> adapter);

    void setListViewMenuCreator(SwipeMenuCreator createMenu);

    void setListViewOnItemLongClickListner(AdapterView.OnItemLongClickListener onItemLongClickListener);

    void setListViewSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator);

    void setShoppingCartIconImageResource(int shoppingCartNormalIcon);

    void setTextViewBackgroundResource(int textView, int texeViewBackgroundResource);

    /**
     * textView is a view id, not a view, as in the colour and background setters, so implementers
     * look the view up themselves.
     */
    void setTextViewText(int textView, String text);

    void setTextViewTextColor(int textView, int color);

    void showErrorView(String loadError, String tag);

    void showGoSettingDialog(int resMsg);

    void showView(int id);
}
