/*
 * Builds the swipe buttons for each row of a goods list: a first button that starts or edits
 * ordering for that row's goods, and a second button that undoes it when the goods already has
 * billing data. Callers fill two lists through the init and add methods. create picks the row's
 * goods by position and matches a billing record by goods id. Each button click calls mCancelEdit
 * on the callback before its own action. The value set through initType changes the first button's
 * colour and title.
 */
package ue.ykx.order.swipe_menu_creaters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.ScreenInfo;

/**
 * 开单列表侧滑按钮创建
 */
public class BillingActivityListSwipeMenuCreator implements SwipeMenuCreator {

    /**
     * Indexed directly by row position in create, so it must follow the list's row order and hold
     * at least as many entries as there are rows.
     */
    private List<GoodsVo> goodsVoList = new ArrayList<>();
    /**
     * Billing records matched to goods by goods id; it may hold fewer entries than goodsVoList.
     */
    private List<Billing> billingList = new ArrayList<>();
    private Context context;
    /**
     * Stays -1 until initType is called; 41 gives the return colour and title, and any other value
     * takes the main colour.
     */
    private int menuType = -1;
    private SwipeMenuCallback callback;

    public interface SwipeMenuCallback {
        void listAdapterRefreshData();
        void mStartPackagePromotionOrder(Billing billing, GoodsVo goodsVo);
        void mStartPlaceOrder(Billing billing, Record record, GoodsVo goodsVo);
        void mRemoveBilling(Billing billing);
        void mCancelEdit();
    }

    public BillingActivityListSwipeMenuCreator(Context context, SwipeMenuCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Linear scan that returns the first match, so with duplicate goods ids the earliest record
     * wins; StringUtils.equals also treats two null ids as equal.
     */
    private Billing findBilling(String goodsId) {
        for (Billing tempBilling : billingList) {
            if (StringUtils.equals(tempBilling.getGoodsId(), goodsId)) {
                return tempBilling;
            }
        }
        return null;
    }

    /**
     * Never returns null: an unmatched goods gets a fresh Billing, which is not added to
     * billingList, so create can call its getters without checks.
     */
    private Billing getBilling(String goodsId) {
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
        }
        return billing;
    }

    /**
     * Appends without removing duplicates; null or empty input is ignored.
     */
    public void addBillingList(List<Billing> billingList) {
        if(billingList!=null&&billingList.size()>0){
            this.billingList.addAll(billingList);
        }
    }

    public void addGoodsVoList(List<GoodsVo> goodsVoList) {
        if (goodsVoList != null && goodsVoList.size() > 0) {
            this.goodsVoList.addAll(goodsVoList);
        }
    }

    /**
     * Replaces the contents, but null or empty input keeps the old list, so it cannot be used to
     * clear the list.
     */
    public void initGoodsVoList(List<GoodsVo> goodsVoList) {
        if(goodsVoList!= null && goodsVoList.size() > 0){
            this.goodsVoList.clear();
            this.goodsVoList.addAll(goodsVoList);
        }
    }

    /**
     * @param type
     * 用于改变按钮样式
     */
    public void initType(int type) {
        menuType = type;
    }

    /**
     * Same replace rule as initGoodsVoList: null or empty input leaves the current records in
     * place.
     */
    public void initBillingList(List<Billing> billingList) {
        if (billingList != null && billingList.size() > 0) {
            this.billingList.clear();
            this.billingList.addAll(billingList);
        }
    }

    @Override
    public void create(SwipeMenu menu, int position) {
        // Throws IndexOutOfBoundsException when goodsVoList is shorter than the row count.
        final GoodsVo goodsVo = goodsVoList.get(position);
        final Billing billing = getBilling(goodsVo.getId());

        // 开单
        SwipeMenuItem billingSwipeMenuItem = new SwipeMenuItem(context);
        switch (menuType) {
            case 1:
                billingSwipeMenuItem.setBackground(R.color.main_color);
                break;
            case 41:
                billingSwipeMenuItem.setBackground(R.color.delete_back);
                break;
            default:
                billingSwipeMenuItem.setBackground(R.color.main_color);
                break;
        }
        billingSwipeMenuItem.setWidth(ScreenInfo.dpCpx(72));
        // With none of the six order or gift details set, the button starts a new order (a return
        // when the type is 41); otherwise it edits, and the background is forced back to the main
        // colour even for type 41.
        if (billing.getOrderDtlSmall() == null && billing.getOrderDtlCenter() == null && billing.getOrderDtlBig() == null
                && billing.getGiftBig() == null && billing.getGiftCenter() == null && billing.getGiftSmall() == null) {
            if (menuType == 41) {
                billingSwipeMenuItem.setTitle(R.string.billing_return);
            } else {
                billingSwipeMenuItem.setTitle(R.string.billing);
            }
        } else {
            billingSwipeMenuItem.setTitle(R.string.edit);
            billingSwipeMenuItem.setBackground(R.color.main_color);
        }
        billingSwipeMenuItem.setTitleSize(16);
        billingSwipeMenuItem.setTitleColor(Color.WHITE);
        billingSwipeMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.mCancelEdit();
                // Goods with a non-empty package promotion go to the package order flow; all
                // others go to the normal order flow with a null record.
                if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                    callback.mStartPackagePromotionOrder(billing, goodsVo);
                } else {
                    callback.mStartPlaceOrder(billing, null, goodsVo);
                }
            }
        });
        menu.addMenuItem(billingSwipeMenuItem);

        // 撤销
        if (billing.haveData()) {
            SwipeMenuItem cancelSwipeMenuItem = new SwipeMenuItem(context);
            cancelSwipeMenuItem.setBackground(R.drawable.btn_slide_delete_selector);
            cancelSwipeMenuItem.setWidth(ScreenInfo.dpCpx(72));
            cancelSwipeMenuItem.setTitle(R.string.repeal);
            cancelSwipeMenuItem.setTitleSize(16);
            cancelSwipeMenuItem.setTitleColor(Color.WHITE);
            cancelSwipeMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.mCancelEdit();
                    // Removes the record first and then refreshes the list so the row redraws
                    // without its order data.
                    callback.mRemoveBilling(billing);
                    callback.listAdapterRefreshData();
                }
            });
            menu.addMenuItem(cancelSwipeMenuItem);
        }
    }
}
