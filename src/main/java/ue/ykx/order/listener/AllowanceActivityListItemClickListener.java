/*
 * Handles taps on an allowance goods list by opening a number keyboard for the tapped goods and
 * saving what is typed into a Billing kept in a shared list. On each tap it finds or creates the
 * Billing by goods id, prepares order details for each unit (reusing ones already saved), and
 * picks a three-unit, two-unit or single-unit keyboard from the goods' sale mode. When the
 * keyboard is confirmed, it checks the prices, fills or removes each unit's detail, and adds or
 * drops the Billing from the list. It then asks the Callback to recompute totals and refresh.
 * setList lets the host share its own list, so the host sees these edits.
 */
package ue.ykx.order.listener;

import android.view.View;
import android.widget.AdapterView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.order.adapter.AllowanceActivityListAdapter;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.ThreeDetailsKeyboardFragment;

public class AllowanceActivityListItemClickListener implements AdapterView.OnItemClickListener {

    private AllowanceActivity activity;

    /**
     * The billings being edited; starts empty, and setList can swap in the host's list, which is
     * then changed in place by adds and removes below.
     */
    private List<Billing> billings = new ArrayList<Billing>();

    private boolean showingShoppingCart = false;

    private AllowanceActivityListAdapter adapter;

    private NumberKeyboardManager keyboardManager;

    /**
     * Host hooks run after a confirmed keyboard entry, plus cancalEdit at the start of every tap.
     */
    private Callback callback;

    public AllowanceActivityListItemClickListener(AllowanceActivity Activity, AllowanceActivityListAdapter adapter, NumberKeyboardManager keyboardManager, Callback callback) {
        this.activity = Activity;
        this.adapter = adapter;
        this.keyboardManager = keyboardManager;
        this.callback = callback;
    }

    /**
     * Methods the host implements; after a saved entry they are called in the order
     * mCalculateTotal, refreshBillings, listAdapteNnotifyDataSetChanged, returnGoodsVo.
     */
    public interface Callback {

        public abstract void refreshBillings(final List<Billing> billings);

        public abstract void cancalEdit(final boolean isCancal);

        public abstract void listAdapteNnotifyDataSetChanged(final List<Billing> billings);

        public abstract void mCalculateTotal();

        public abstract void returnGoodsVo(final GoodsVo goodsVo);

        public abstract void mRemoveBilling(String goodsId);// 从购物车中删除一条商品对象
    }

    /**
     * Linear search by goods id that returns the first match or null when none is found;
     * StringUtils.equals also counts two null ids as equal.
     */
    private Billing findBilling(String goodsId) {
        Billing b = null;

        for (Billing billing : this.billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                b = billing;
                break;
            }
        }
        return b;
    }

    /**
     * Parses the typed quantity and price, fixes the discount rate at 100, and sets money to price
     * times quantity, e.g. qty "3" and price "2.5" give 7.5. Money is computed last, so it reads
     * the values set just before.
     */
    private void fillOrderDtl(OrderDtlVo orderDtl, String qty, String price) {
        orderDtl.setSaleQty(NumberUtils.toBigDecimal(qty));
        orderDtl.setSalePrice(NumberUtils.toBigDecimal(price));
        orderDtl.setDiscountRate(new BigDecimal(100));
        orderDtl.setMoney(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
    }

    /**
     * Returns the Billing already in the list or a new empty one. A new Billing is only added to
     * the list once a confirmed entry leaves it with data.
     */
    private Billing getBilling(String goodsId) {
        Billing b = this.findBilling(goodsId);
        if (b == null) {
            b = new Billing();
        }
        return b;
    }

    private String getString(int id) {
        return this.activity.getString(id);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tells the host to cancel any edit in progress before a new keyboard opens.
        callback.cancalEdit(true);
        final GoodsVo goods = adapter.getItem(position);
        final Billing billing = this.getBilling(goods.getId());

        OrderDtlVo org = null;

        // Reuses the saved small-unit detail so the keyboard shows the earlier entry. Otherwise it
        // builds one from the goods with its price reset to zero, so a price must be typed before
        // a nonzero quantity passes the checks.
        if (billing.getOrderDtlSmall() != null) {
            org = billing.getOrderDtlSmall();
        } else {
            org = OrderUtils.getOrderDtlSmall(goods);
            org.setSalePrice(BigDecimal.ZERO);
        }
        final OrderDtlVo orderDtlSmall = org;

        // Same rule for the big unit: reuse the saved detail or start from a zero-priced one.
        if (billing.getOrderDtlBig() != null) {
            org = billing.getOrderDtlBig();
        } else {
            org = OrderUtils.getOrderDtlBig(goods);
            org.setSalePrice(BigDecimal.ZERO);
        }
        final OrderDtlVo orderDtlBig = org;

        // Three-unit goods get a keyboard with big, center and small quantity and price fields.
        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {

            if (billing.getOrderDtlCenter() != null) {
                org = billing.getOrderDtlCenter();
            } else {
                org = OrderUtils.getOrderDtlCenter(goods);
                org.setSalePrice(BigDecimal.ZERO);
            }
            final OrderDtlVo center = org;
            final ThreeDetailsKeyboardFragment.Callback threeDetailsKeyboardCallbacks = new ThreeDetailsKeyboardFragment.Callback() {

                @Override
                public boolean callback(final String boxUserQty, final String bigPrice, final String centerUserQty,
                                        final String centerPrice, final String userQty, final String smallPrice) {
                    // Each unit with a nonzero quantity but a zero price is rejected with a toast
                    // naming the goods and returns false before anything is changed. Units are
                    // checked in the order big, center, small, and only the first failure is
                    // reported.
                    if (NumberUtils.isNotZero(boxUserQty) && !NumberUtils.isNotZero(bigPrice)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName())
                                + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                        return false;
                    }
                    if (NumberUtils.isNotZero(centerUserQty) && !NumberUtils.isNotZero(centerPrice)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName())
                                + "”" + getString(R.string.dialog_allowance_center_price_zero1));
                        return false;
                    }
                    if (NumberUtils.isNotZero(userQty) && !NumberUtils.isNotZero(smallPrice)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName())
                                + "”" + getString(R.string.dialog_allowance_price_zero1));
                        return false;
                    }

                    // An empty quantity leaves that unit as it was, a zero removes the unit's
                    // detail from the billing, and any other value fills and stores it.
                    if (StringUtils.isNotEmpty(boxUserQty)) {
                        if (NumberUtils.isNotZero(boxUserQty)) {
                            fillOrderDtl(orderDtlBig, boxUserQty, bigPrice);
                            billing.setOrderDtlBig(orderDtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                    }
                    if (StringUtils.isNotEmpty(centerUserQty)) {
                        if (NumberUtils.isNotZero(centerUserQty)) {
                            fillOrderDtl(center, centerUserQty, centerPrice);
                            billing.setOrderDtlCenter(center);
                        } else {
                            billing.removeOrderDtlCenter();
                        }
                    }
                    if (StringUtils.isNotEmpty(userQty)) {
                        // The small unit is tested with Double.parseDouble instead of
                        // NumberUtils.isNotZero, but a "0" still removes the detail as with the
                        // other units.
                        if (Double.parseDouble(userQty) != 0) {
                            fillOrderDtl(orderDtlSmall, userQty, smallPrice);
                            billing.setOrderDtlSmall(orderDtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }
                    }
                    // The billing stays in the list only while haveData is true. For example,
                    // entering 0 for every unit that had data drops it from the list.
                    if (billing.haveData()) {
                        if (!billings.contains(billing)) {
                            billings.add(billing);
                        }
                    } else {
                        if (billings.contains(billing)) {
                            billings.remove(billing);
                        }
                    }
                    callback.mCalculateTotal();
                    callback.refreshBillings(billings);
                    callback.listAdapteNnotifyDataSetChanged(billings);
                    callback.returnGoodsVo(goods);
                    return true;
                }
            };
            // The same detail objects the callback fills are given to the keyboard, so saved
            // values go into those objects.
            keyboardManager.showThreeDetailsKeyboard(orderDtlBig, center, orderDtlSmall, threeDetailsKeyboardCallbacks);
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            final DoubleDetailsKeyboardFragment.Callback doubleDetailsKeyboardCallbacks = new DoubleDetailsKeyboardFragment.Callback() {

                @Override
                public boolean callback(final String huQty, final String huPrice, final String goodQty,
                                        final String goodPrice) {
                    // Uses the same zero-price check as the three-unit path, reusing the big-unit
                    // message for the first pair.
                    if (NumberUtils.isNotZero(huQty) && !NumberUtils.isNotZero(huPrice)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName())
                                + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                        return false;
                    }
                    if (NumberUtils.isNotZero(goodQty) && !NumberUtils.isNotZero(goodPrice)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName())
                                + "”" + getString(R.string.dialog_allowance_price_zero1));
                        return false;
                    }

                    if (StringUtils.isNotEmpty(huQty)) {
                        if (NumberUtils.isNotZero(huQty)) {
                            fillOrderDtl(orderDtlBig, huQty, huPrice);
                            billing.setOrderDtlBig(orderDtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                    }
                    if (StringUtils.isNotEmpty(goodQty)) {
                        if (Double.parseDouble(goodQty) != 0) {
                            fillOrderDtl(orderDtlSmall, goodQty, goodPrice);
                            billing.setOrderDtlSmall(orderDtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }
                    }
                    // Adds the billing to the list or removes it from the list, following the same
                    // haveData rule as the three-unit path.
                    if (billing.haveData()) {
                        if (!billings.contains(billing)) {
                            billings.add(billing);
                        }
                    } else {
                        if (billings.contains(billing)) {
                            billings.remove(billing);
                        }
                    }
                    callback.mCalculateTotal();
                    callback.refreshBillings(billings);
                    callback.listAdapteNnotifyDataSetChanged(billings);
                    callback.returnGoodsVo(goods);
                    return true;
                }
            };
            keyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall, doubleDetailsKeyboardCallbacks);
        } else {
            // Single-unit goods edit the big detail when sold by entireSales and the small detail
            // for every other or missing sale mode.
            OrderDtlVo detail;
            if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                detail = orderDtlBig;
            } else {
                detail = orderDtlSmall;
            }
            final DetailsKeyboardFragment.Callback callbacks = new DetailsKeyboardFragment.Callback() {
                @Override
                public boolean callback(final String userQty, final String userPrice) {
                    // A nonzero quantity with a zero price is rejected with a toast and returns
                    // false, leaving the billing unchanged.
                    if (NumberUtils.isNotZero(userQty) && !NumberUtils.isNotZero(userPrice)) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName())
                                + "”" + getString(R.string.dialog_goods_allowance_price_zero));
                        return false;
                    }
                    // An empty quantity changes nothing, skips all host callbacks and still
                    // returns true.
                    if (StringUtils.isNotEmpty(userQty)) {
                        // A nonzero quantity fills the unit chosen by sale mode and makes sure the
                        // billing is in the list. mCalculateTotal runs here and again after the
                        // branch.
                        if (Double.parseDouble(userQty) != 0) {

                            if (goods != null && goods.getSaleMode() != null
                                    && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                fillOrderDtl(orderDtlBig, userQty, userPrice);
                                billing.setOrderDtlBig(orderDtlBig);
                            } else {
                                fillOrderDtl(orderDtlSmall, userQty, userPrice);
                                billing.setOrderDtlSmall(orderDtlSmall);
                            }
                            if (!billings.contains(billing)) {
                                billings.add(billing);
                            }
                            callback.mCalculateTotal();
                        } else {
                            if (goods != null && goods.getSaleMode() != null
                                    && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                callback.mRemoveBilling(orderDtlBig.getGoods());
                            } else {
                                callback.mRemoveBilling(orderDtlSmall.getGoods());
                            }
                        }
                        // Runs on both the nonzero and zero paths once a quantity was typed, so
                        // totals and lists are refreshed even after a removal.
                        callback.mCalculateTotal();
                        callback.refreshBillings(billings);
                        callback.listAdapteNnotifyDataSetChanged(billings);
                        callback.returnGoodsVo(goods);
                    }
                    return true;
                }
            };
            keyboardManager.showDetailsKeyboard(detail, callbacks);
        }
    }

    public void setIsShowingShoppingCart(boolean isShowingShoppingCart) {
        this.showingShoppingCart = isShowingShoppingCart;
    }

    /**
     * A null argument is ignored, so the current list is kept; otherwise later edits change the
     * given list directly.
     */
    public void setList(List<Billing> billings) {
        if (billings != null) {
            this.billings = billings;
        }
    }
}
