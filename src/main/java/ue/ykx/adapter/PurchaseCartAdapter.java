/*
 * Binds each BossPurchase row of a purchase list: goods name, code and spec, price and money,
 * purchased and gift quantities per unit, and a background that marks rows that have purchase
 * details or gifts. convert, overriding CommonAdapter, fills the top fields and then calls
 * bindPurchaseNumbers, which sets per-unit quantity visibility and finishes with bindBackground
 * and bindTextColors. The goods list, set by initGoods or refreshGoods, is the state read when a
 * row's layout_num is tapped. At that point findGoods matches the row's goods id, and
 * PurchaseCartCallback receives a triple-, double- or single-unit keyboard request depending on
 * the goods' sale mode. The purchases list is filled by initPurchases and replaced by
 * refreshPurchases, which hands it to CommonAdapter's notifyDataSetChanged(List).
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.BossPurchase;
import ue.ykx.PurchaseUtils;
import ue.ykx.R;

/**
 * 采购清单项适配器
 */
public class PurchaseCartAdapter extends CommonAdapter<BossPurchase> {

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * Receives the keyboard requests issued by the layout_num click listener that convert
     * installs.
     */
    private PurchaseCartCallback callback;
    private boolean parameter = false;

    /**
     * Appended to by initPurchases and replaced wholesale by refreshPurchases.
     */
    private List<BossPurchase> purchases = new ArrayList<>();
    /**
     * Starts as an empty list; initGoods may swap in the caller's own list object.
     */
    private List<GoodsVo> goods = new ArrayList<>();

    /**
     * 构造方法
     *
     * @param context        上下文对象
     * @param layoutResId    布局文件
     * @param purchaseCallback 采购清单回调
     */
    public PurchaseCartAdapter(Context context, int layoutResId, PurchaseCartCallback purchaseCallback) {
        super(context, layoutResId);
        mContext = context;
        callback = purchaseCallback;
    }

    /**
     * goods starts non-null and initGoods only assigns non-null lists, so this returns the live
     * list rather than a copy, and changes made to it are seen by findGoods.
     */
    public List<GoodsVo> getGoods() {
        if (goods != null) {
            return goods;
        }
        return null;
    }

    /**
     * 根据商品id获取商品
     *
     * @param goodsId
     * @return
     */
    private GoodsVo findGoods(String goodsId) {
        // Scans the list linearly and returns the first GoodsVo whose id equals goodsId, or null
        // when none matches. StringUtils.equals treats two nulls as equal, so a null goodsId
        // matches a goods whose id is null.
        if (goods != null) {
            for (GoodsVo goodsVo : goods) {
                if (StringUtils.equals(goodsVo.getId(), goodsId)) {
                    return goodsVo;
                }
            }
        }
        return null;
    }

    private void bindPurchaseNumbers(ViewHolder viewHolder, BossPurchase item) {
        // The gift text is built from the big, center and small gift quantities in that order,
        // each part added only if non-null; with only center and small gifts, the text is the
        // center part followed by the small part.
        if (item.haveGift()) {
            viewHolder.setVisibility(R.id.layout_gift2, View.VISIBLE);
            // Clearing first matters: the big part is set only when present and the other two are
            // appended, so without it the previous text would remain.
            viewHolder.setText(R.id.txt_gift2, "");
            if (item.getGiftBig() != null) {
                viewHolder.setText(R.id.txt_gift2, PurchaseUtils.getNumText(item.getGiftBig()));
            }
            if (item.getGiftCenter() != null) {
                viewHolder.append(R.id.txt_gift2, PurchaseUtils.getNumText(item.getGiftCenter()));
            }
            if (item.getGiftSmall() != null) {
                viewHolder.append(R.id.txt_gift2, PurchaseUtils.getNumText(item.getGiftSmall()));
            }

        } else {
            viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
        }
        if (item.havePurchaseDtl()) {

            // Each unit (small, center, big) is shown, filled and colored num_text only when its
            // detail exists with a non-zero quantity; compareTo is used so that 0 and 0.00 both
            // count as zero.
            if (item.getPurchaseDtlSmall() != null && item.getPurchaseDtlSmall().getPurchaseQty() != null
                    && item.getPurchaseDtlSmall().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                viewHolder.setText(R.id.txt_num_small, PurchaseUtils.getNumText(item.getPurchaseDtlSmall()));
                viewHolder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.num_text));
            }

            if (item.getPurchaseDtlCenter() != null && item.getPurchaseDtlCenter().getPurchaseQty() != null
                    && item.getPurchaseDtlCenter().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                viewHolder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(item.getPurchaseDtlCenter()));
                viewHolder.setTextColor(R.id.txt_num_center, mContext.getResources().getColor(R.color.num_text));
            }

            // When big has a quantity, center is hidden if it has none and small is hidden only if
            // its detail is null; otherwise layout_gift2 is hidden. For example, big 2 with center
            // 3 leaves both quantities shown and hides the gift row.
            if (item.getPurchaseDtlBig() != null && item.getPurchaseDtlBig().getPurchaseQty() != null
                    && item.getPurchaseDtlBig().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);

                if (item.getPurchaseDtlCenter() == null || item.getPurchaseDtlCenter().getPurchaseQty() == null
                        || item.getPurchaseDtlCenter().getPurchaseQty().compareTo(BigDecimal.ZERO) == 0) {
                    viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
                }
                if (item.getPurchaseDtlSmall() == null) {
                    viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
                }
                viewHolder.setText(R.id.txt_num_big, PurchaseUtils.getNumText(item.getPurchaseDtlBig()));

            } else if (item.getPurchaseDtlCenter() != null && item.getPurchaseDtlCenter().getPurchaseQty() != null
                    && item.getPurchaseDtlCenter().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                // Reached only when big has no quantity but center does; big and small are hidden
                // only when their detail objects are null.
                viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);

                if (item.getPurchaseDtlBig() == null) {
                    viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
                }
                if (item.getPurchaseDtlSmall() == null) {
                    viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
                }

                viewHolder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(item.getPurchaseDtlCenter()));
            } else {
                // Neither big nor center has a quantity, so both are hidden and small keeps
                // whatever the first block set.
                viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
            }
        } else {
            // Without purchase details, small shows a gray "0" placeholder, unless the row has a
            // gift, in which case it is hidden.
            if (item.haveGift()) {
                viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }
            viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
            viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
            viewHolder.setText(R.id.txt_num_small, "0");
            viewHolder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.common_gray_text));
        }
        // Background and text colors are applied last, after every visibility change above.
        bindBackground(viewHolder, item);
        bindTextColors(viewHolder, item);
    }

    /**
     * Shorthand for resolving a string resource through the stored context.
     */
    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Priority is purchase details first, then gift, then the selector drawable. Because this runs
     * at the end of convert, its choice replaces the setBackground calls made earlier in convert.
     */
    private void bindBackground(ViewHolder viewHolder, BossPurchase item) {
        if (item.havePurchaseDtl()) {
            viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
        } else if (item.haveGift()) {
            viewHolder.setBackground(R.id.layout_item, R.color.gift_order);
        } else {
            viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * The same three fields get gray_texts on every bind, whatever the item holds.
     */
    private void bindTextColors(ViewHolder viewHolder, BossPurchase item) {
        viewHolder.newSetTextColor(R.id.txt_goods_name, R.color.gray_texts);
        viewHolder.newSetTextColor(R.id.txt_bind_num, R.color.gray_texts);
        viewHolder.newSetTextColor(R.id.tv_bind_num, R.color.gray_texts);
    }

    @Override
    public void convert(int position, ViewHolder viewHolder, final BossPurchase item) {
        if (item != null) {
            // The is_costPrice flag defaults to false when unset; false hides layout_bottom on
            // rows with purchase details instead of filling in price and money.
            Boolean isCostPrice = SharedPreferencesUtils.getBoolean(mContext, "id", "is_costPrice", false);
            if (item.havePurchaseDtl()) {
                if (item.haveGift()) {
                    viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    viewHolder.setText(R.id.txt_gift, item.getGiftNumText());
                } else {
                    viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                }
                viewHolder.setText(R.id.txt_bind_num, item.getPurchaseDtlNumText());
                if (isCostPrice != null && BooleanUtils.isFalse(isCostPrice)) {
                    viewHolder.setVisibility(R.id.layout_bottom, View.GONE);
                } else {
                    viewHolder.setText(R.id.txt_price, item.getPurchasePrice(mContext));
                    viewHolder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(item.getMoney()));
                }
                viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
            } else {
                // Rows without purchase details show the price followed by the yuan label and,
                // when the unit is non-empty, "/unit"; the gift layout is always visible, the
                // bound number reads "0" and the money reads 0.
                viewHolder.setPrice(R.id.txt_price, item.getPurchasePrice());
                viewHolder.append(R.id.txt_price, getString(R.string.yuan));
                if (StringUtils.isNotEmpty(item.getPurchaseUnit())) {
                    viewHolder.append(R.id.txt_price, "/" + item.getPurchaseUnit());
                }
                viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
                viewHolder.setText(R.id.txt_gift, item.getGiftNumText());
                viewHolder.setText(R.id.txt_bind_num, "0");
                viewHolder.setBackground(R.id.layout_item, R.color.gift_order);
                viewHolder.setText(R.id.txt_money, new BigDecimal(0));
            }
            viewHolder.setText(R.id.txt_goods_name, item.getGoodsName());
            // The barcode is preferred over the goods code. For example, an empty barcode with
            // code "A1" shows "A1/", and when both are empty the field is blank.
            String code = StringUtils.isNotEmpty(item.getBarcode()) ? item.getBarcode() : item.getCode();
            // 有条码或商品编号时显示
            code = StringUtils.isEmpty(code) ? "" : code + "/";
            viewHolder.setText(R.id.txt_barcode, code);
            String spec = StringUtils.isEmpty(item.getSpec()) ? "" : item.getSpec();
            viewHolder.setText(R.id.txt_spec, spec);
            viewHolder.setText(R.id.tv_bind_num, R.string.bind_num);
            // 绑定采购数量及赠品数量
            bindPurchaseNumbers(viewHolder, item);

            // A new listener is set on each bind and captures this call's item, so a tap acts on
            // the item most recently bound to this view.
            viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //  通过订单明细的商品id查找商品详情，并弹出相应的键盘
                    GoodsVo goodsVo = findGoods(item.getGoodsId());
                    // If no goods matches the row's goods id, the tap does nothing.
                    if (goodsVo != null) {
                        // threeUnitSales selects the triple-unit keyboard, bulkSales the
                        // double-unit keyboard, and any other sale mode the single-unit keyboard.
                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            callback.showTripleUnitKeyboard(item, goodsVo);
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            callback.showDoubleUnitKeyboard(item, goodsVo);
                        } else {
                            callback.showSingleUnitKeyboard(item, goodsVo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from the layout_num tap handler with the row's BossPurchase and its matching GoodsVo;
     * each tap calls exactly one method, chosen by the goods' sale mode.
     */
    public interface PurchaseCartCallback {
        /**
         * 点击编辑订单项,显示三单位键盘
         *
         * @param purchase 订单项
         * @param goods    商品
         */
        void showTripleUnitKeyboard(BossPurchase purchase, GoodsVo goods);

        /**
         * 点击编辑订单项,显示双单位键盘
         *
         * @param purchase 订单项
         * @param goods    商品
         */
        void showDoubleUnitKeyboard(BossPurchase purchase, GoodsVo goods);

        /**
         * 点击编辑订单项,显示单单位键盘
         *
         * @param purchase 订单项
         * @param goods    商品
         */
        void showSingleUnitKeyboard(BossPurchase purchase, GoodsVo goods);


    }

    /**
     * 加载采购清单项
     *
     * @param purchaseList 采购清单项
     */
    public void initPurchases(List<BossPurchase> purchaseList) {
        // Appends without clearing or refreshing, so repeated calls accumulate entries.
        if (purchaseList != null) {
            this.purchases.addAll(purchaseList);
        }
    }

    /**
     * 加载商品
     *
     * @param goodsList 商品列表
     */
    public void initGoods(List<GoodsVo> goodsList) {
        if (goodsList != null) {
            // Stores the caller's list object itself, so a later refreshGoods clears and refills
            // that same object.
            this.goods = goodsList;
        }
    }

    public void initParameter(boolean b) {
        this.parameter = b;
    }

    /**
     * A null list keeps the current goods but still triggers a refresh.
     */
    public void refreshGoods(List<GoodsVo> goodsList) {
        if (goodsList != null) {
            this.goods.clear();
            this.goods.addAll(goodsList);
        }
        notifyDataSetChanged();
    }

    /**
     * A null list skips both the replacement and the refresh.
     */
    public void refreshPurchases(List<BossPurchase> purchaseList) {
        if (purchaseList != null) {
            this.purchases.clear();
            this.purchases.addAll(purchaseList);
            notifyDataSetChanged(this.purchases);
        }
    }
}
