/*
 * Handles a tap on a shopping-cart row in allowance mode by opening a number keyboard that edits
 * the tapped billing's unit details. The billing at the tapped position is matched to its goods by
 * id. Its existing small, center and big details are reused, or new ones are built with a zero
 * price. The goods' sale mode picks a three-row, two-row or one-row keyboard. The keyboard
 * callback rejects a nonzero quantity that has a zero price, writes quantity, price and money into
 * the details, and attaches them to or detaches them from the billing. It then keeps the shared
 * billings list in step and asks the host Callback to recompute and redraw. setBillings and
 * setGoodsVos must be called before any click, because both lookups read those lists.
 */
package ue.ykx.order.listener;

import android.content.Context;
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
import ue.ykx.order.dao.Billing;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.ThreeDetailsKeyboardFragment;

public class ShoppingCartListOnItemClickListenerForAllowance implements AdapterView.OnItemClickListener {

    private Context context;
    private NumberKeyboardManager app;
    private int type;
    private Callback callback;

    /**
     * Keeps the context for string lookups, the keyboard manager that shows the keyboards, and the
     * host callback that every edit reports to.
     */
    public ShoppingCartListOnItemClickListenerForAllowance(Context context, NumberKeyboardManager app, int type, Callback callback){
        this.context=context;
        this.app=app;
        this.type=type;
        this.callback=callback;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // The adapter position is used directly as an index, so the list given to setBillings must
        // be the one the adapter displays.
        final Billing billing = billings.get(position);
        if(billing.haveData()){
            // This may be null when no goods has a matching id; in that case the one-row keyboard
            // below is shown.
            final GoodsVo goodsVo = findGoods(billing.getGoodsId());
            // newly created details start with a zero sale price
            final OrderDtlVo orderDtlSmall;
            // Reusing the billing's own detail shows the previously entered quantity and price in
            // the keyboard instead of blank values.
            if (billing.getOrderDtlSmall() != null) {
                orderDtlSmall = billing.getOrderDtlSmall();
            } else {
                orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
                orderDtlSmall.setSalePrice(BigDecimal.ZERO);
            }
            final OrderDtlVo orderDtlBig;
            if (billing.getOrderDtlBig() != null) {
                orderDtlBig = billing.getOrderDtlBig();
            } else {
                orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
                orderDtlBig.setSalePrice(BigDecimal.ZERO);
            }

            // Three-unit goods get big, center and small rows; only this branch builds or reuses a
            // center detail.
            if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                final OrderDtlVo orderDtlCenter;
                if (billing.getOrderDtlCenter() != null) {
                    orderDtlCenter = billing.getOrderDtlCenter();
                } else {
                    orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
                    orderDtlCenter.setSalePrice(BigDecimal.ZERO);
                }
                app.showThreeDetailsKeyboard(orderDtlBig, orderDtlCenter, orderDtlSmall, new ThreeDetailsKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigQty, String bigSalePrice, String centerQty, String centerSalePrice, String smallQty, String smallSalePrice) {
                        // A nonzero big quantity with a zero or empty price is refused before
                        // anything is written, so the billing stays unchanged.
                        if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigSalePrice)) {
                            ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                            return false;
                        }

                        if (NumberUtils.isNotZero(centerQty) && !NumberUtils.isNotZero(centerSalePrice)) {
                            ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_center_price_zero1));
                            return false;
                        }

                        // Proceeds only when the small quantity is zero or its price is nonzero;
                        // for example, small quantity "3" with price "0" falls to the else branch
                        // and its toast.
                        if (!NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(smallSalePrice)) {
                            // An empty field leaves that detail as it was, "0" detaches it, and
                            // any other quantity fills it; for example, bigQty "2" with price "5"
                            // stores money 10.
                            if (StringUtils.isNotEmpty(bigQty)) {
                                if (NumberUtils.isNotZero(bigQty)) {
                                    fillOrderDtl(orderDtlBig, bigQty, bigSalePrice);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                            }
                            if (StringUtils.isNotEmpty(centerQty)) {
                                if (NumberUtils.isNotZero(centerQty)) {
                                    fillOrderDtl(orderDtlCenter, centerQty, centerSalePrice);
                                    billing.setOrderDtlCenter(orderDtlCenter);
                                } else {
                                    billing.removeOrderDtlCenter();
                                }
                            }
                            if (StringUtils.isNotEmpty(smallQty)) {
                                if (Double.parseDouble(smallQty) != 0) {
                                    fillOrderDtl(orderDtlSmall, smallQty, smallSalePrice);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }
                            // Keeps list membership matching the billing's content: it is added
                            // once when it holds data and removed when every detail was cleared.
                            if (billing.haveData()) {
                                if (!billings.contains(billing)) {
                                    billings.add(billing);
                                }
                            } else if (billings.contains(billing)) {
                                billings.remove(billing);
                            }
                            // The total is recomputed first, so the refreshed list, adapter and
                            // status bar all show the new amounts.
                            callback.mCalculateTotal();
                            callback.refreshBillings(billings);
                            callback.listAdapteNnotifyDataSetChanged(billings);
                            callback.mRefreshStatusBar();
                        } else {
                            ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                            return false;
                        }
                        return true;
                    }
                });
            }else if(goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                // Bulk goods get big and small rows only, and the same empty, zero and nonzero
                // rules apply to each row.
                app.showDoubleDetailsKeyboard(orderDtlBig,orderDtlSmall,new DoubleDetailsKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigQty, String bigSalePrice, String smallQty, String smallSalePrice) {
                        if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigSalePrice)) {
                            ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                            return false;
                        }

                        if (!NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(smallSalePrice)) {
                            if (StringUtils.isNotEmpty(bigQty)) {
                                if (NumberUtils.isNotZero(bigQty)) {
                                    fillOrderDtl(orderDtlBig, bigQty, bigSalePrice);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                            }
                            if (StringUtils.isNotEmpty(smallQty)) {
                                if (Double.parseDouble(smallQty) != 0) {
                                    fillOrderDtl(orderDtlSmall, smallQty, smallSalePrice);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }
                            if (billing.haveData()) {
                                if (!billings.contains(billing)) {
                                    billings.add(billing);
                                }
                            } else if (billings.contains(billing)) {
                                billings.remove(billing);
                            }
                            callback.mCalculateTotal();
                            callback.refreshBillings(billings);
                            callback.listAdapteNnotifyDataSetChanged(billings);
                            callback.mRefreshStatusBar();
                        } else {
                            ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                            return false;
                        }
                        return true;
                    }
                });
            }else{
                // Whole-unit goods edit the big detail; any other mode, or unknown goods, edits
                // the small detail.
                final OrderDtlVo orderDtl = goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)?orderDtlBig:orderDtlSmall;
                app.showDetailsKeyboard(orderDtl, new DetailsKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String qty,String salePrice) {
                        // Unlike the multi-row keyboards, there is only one quantity and price
                        // pair to check here.
                        if ((NumberUtils.isNotZero(qty) && !NumberUtils.isNotZero(salePrice))) {
                            ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo != null ? goodsVo.getName() : null) + "”" + getString(R.string.dialog_goods_allowance_price_zero));
                            return false;
                        } else {
                            // An empty quantity changes nothing, yet still returns true.
                            if (StringUtils.isNotEmpty(qty)) {
                                if (Double.parseDouble(qty) != 0) {
                                    //保存修改Billing
                                    if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        fillOrderDtl(orderDtlBig, qty, salePrice);
                                        billing.setOrderDtlBig(orderDtlBig);
                                    } else {
                                        fillOrderDtl(orderDtlSmall, qty, salePrice);
                                        billing.setOrderDtlSmall(orderDtlSmall);
                                    }
                                    // This path only adds the billing; a zero quantity instead
                                    // hands removal to the host by goods id.
                                    if (!billings.contains(billing)) {
                                        billings.add(billing);
                                    }
                                    // The total is recomputed here only on the save path; the
                                    // removal path only calls mRemoveBilling before the list,
                                    // adapter and status bar refresh.
                                    callback.mCalculateTotal();
                                } else {
                                    //删除billing
                                    if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        callback.mRemoveBilling(orderDtlBig.getGoods());
                                    } else {
                                        callback.mRemoveBilling(orderDtlSmall.getGoods());
                                    }
                                }
                                //更新UI
                                callback.refreshBillings(billings);
                                callback.listAdapteNnotifyDataSetChanged(billings);
                                callback.mRefreshStatusBar();
                            }
                            return true;
                        }
                    }
                });
            }
        }else{
            ToastUtils.showShort(R.string.loading_fail);
        }
        // Runs straight after the keyboard is shown, or after the loading toast, before any
        // keyboard input arrives.
        callback.mCancelEdit();
    }

    private String getString(int resourceId){
        return context.getString(resourceId);
    }

    /**
     * Quantity and price are stored first because money is computed from the values read back from
     * the detail; for example, qty "4" and price "2.5" give money 10.
     */
    private void fillOrderDtl(OrderDtlVo orderDtl, String qty, String price){
        orderDtl.setSaleQty(NumberUtils.toBigDecimal(qty));
        orderDtl.setSalePrice(NumberUtils.toBigDecimal(price));
        orderDtl.setMoney(NumberUtils.multiply(orderDtl.getSalePrice(),orderDtl.getSaleQty()));
    }

    /**
     * Linear scan that returns the first goods whose id equals goodsId, or null when the list is
     * null or has no match.
     */
    private GoodsVo findGoods(String goodsId) {
        if (goodsVos != null) {
            for (GoodsVo goodsVo : goodsVos) {
                if (StringUtils.equals(goodsVo.getId(), goodsId))
                    return goodsVo;
            }
        }
        return null;
    }

    /**
     * Implemented by the host screen, which owns the totals, the list adapter and the status bar
     * that this listener updates.
     */
    public interface Callback {
        void mCancelEdit();

        void mRemoveBilling(String goodsId);

        void mCalculateTotal();

        void mRefreshStatusBar();

        void refreshBillings(List<Billing> billings);

        void listAdapteNnotifyDataSetChanged(List<Billing> billings);
    }

    /**
     * setBillings replaces this with the caller's list by reference, so the add and remove calls
     * above change the caller's list directly.
     */
    private List<Billing> billings = new ArrayList<Billing>();

    /**
     * Searched by findGoods on every click; an empty list makes every lookup return null.
     */
    private List<GoodsVo> goodsVos = new ArrayList<GoodsVo>();

    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }

    public void setGoodsVos(List<GoodsVo> goodsVos) {
        this.goodsVos = goodsVos;
    }

}
