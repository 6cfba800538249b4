package ue.ykx.order;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.OrderUtils;

/**
 * Billing screen. Each goods row is bound either from a loaded record, picked by position, or from
 * the goods item itself, depending on goodsLoaded.
 */
public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private NewShoppingCartAdapter shoppingCartAdapter;

    private boolean goodsLoaded;
    /**
     * Read by position modulo its size while goodsLoaded is true.
     */
    private List<Record> records;
    private boolean isInitialized;

    private List<Billing> addBillings;
    private List<Billing> returnBillings;
    private Customer customer;
    private int orderType;
    /**
     * Used only when it holds exactly two entries.
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    // 折率
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    /**
     * The value 22 switches the sale-mode price rule used in convert.
     */
    private int priceType = 0;

    private boolean isKeyboardShown;
    private EditStatusManager editStatusManager;
    /**
     * Blocks quantity taps; any open edit is still cancelled first.
     */
    private boolean editLocked;

    private void initAdapters() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {

            /** 构建带下划线的单价显示文本（格式：X元/单位） */
            private Spanned buildPriceText(BigDecimal price, String unit) {
                StringBuilder sb = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                sb.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    sb.append("/");
                    sb.append(unit);
                }
                // The text passes through Html.fromHtml, so any markup characters in the unit are
                // read as HTML.
                return Html.fromHtml("<u>" + sb.toString() + "</u>");
            }

            private void bindQtyText(ViewHolder holder, Boolean hasStockDtl, BigDecimal orderQty,
                                     BigDecimal qty, OrderStockDtlVo stockDtl, BigDecimal luQty, BigDecimal midQty,
                                     Goods.SaleMode saleMode, String luUnit, String midUnit, String unit) {
                // Quantity text is bound only when exactly two formats are set. The first goes to
                // tv_qty and the second to txt_qty. Otherwise both views are left unchanged.
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String tv_qty = OrderUtils.getThreeUnitOrderGoodsQtyText(NewBillingActivity.this, orderGoodsQtys[0], hasStockDtl, orderQty, qty, stockDtl, isTrucSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
                    String txt_qty = OrderUtils.getThreeUnitOrderGoodsQtyText(NewBillingActivity.this, orderGoodsQtys[1], hasStockDtl, orderQty, qty, stockDtl, isTrucSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
                    holder.setText(R.id.tv_qty, tv_qty);

                    // An empty second text leaves txt_qty unchanged rather than showing a lone
                    // "/".
                    if (StringUtils.isNotEmpty(txt_qty)) {
                        holder.setText(R.id.txt_qty, "/" + txt_qty);
                    }
                }
            }

            private void bindPriceClick(ViewHolder holder, String goodsId, String goodsName, OrderDtl.PriceSource priceSource, BigDecimal price, boolean isPriceLocked) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A locked price ignores taps. The price is sent as text formatted to
                        // UNIT_PRICE_SCALE, not as a number.
                        if (!isPriceLocked){
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, bundle);
                        }
                    }
                });
            }

            private void bindItemPrice(ViewHolder holder,GoodsVo vo, String goodsId, BigDecimal price, String unit, Record r, boolean hasPromotion) {
                Billing billing = NewBillingActivityUtil.getBilling(goodsId, orderType, addBillings, returnBillings);
                // Only one gift count is shown. The first non-null of big, center and small wins.
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    if (billing.getGiftBig() != null) {
                        holder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftBig()));
                    } else if (billing.getGiftCenter() != null) {
                        holder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftCenter()));
                    } else {
                        holder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftSmall()));
                    }
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }
                if (billing.haveOrderDtl()) {
                    holder.setText(R.id.txt_price, billing.getSalePrice(NewBillingActivity.this, defaultDiscountRate, hasPromotion));
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        // 设置字体组件和字符的颜色
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // When a big detail exists, any center or small detail also hides the gift
                    // layout, and each level that is absent has its count view hidden.
                    if (billing.getOrderDtlBig() != null) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE); //隐藏赠品
                        } else {
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE); //隐藏赠品
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE); //隐藏赠品
                        } else {
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE); //隐藏赠品
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    // With no order detail, the row shows a gray "0" at the small level and hides
                    // the other levels.
                    holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    // Promotion items get plain gray text and the price label. Other items get the
                    // underlined price in the report color.
                    if(hasPromotion){
                        String formatPrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        String qty = StringUtils.isNotEmpty(unit) ? formatPrice + "/" + unit : formatPrice;
                        holder.setText(R.id.txt_price, qty);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, buildPriceText(price, unit));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                // The background is set last, after the counts and gift views have been bound.
                setItemBackground(holder, billing, vo, r);
            }

            // Background priority is order detail, then a stock record, then a gift, then the
            // default selector.
            private void setItemBackground(ViewHolder holder, Billing billing, GoodsVo vo, Record r) {
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (r != null) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order_stock);
                } else if (billing.haveGift()) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
                boolean empty = NumberUtils.isEmpty(vo.getQty());

                boolean isExistsOrderDtl = billing.haveOrderDtl();

                // 数量为空但已有订单明细（且类型不为41）时标为橘黄色
                if ((empty && isExistsOrderDtl && billing.getCommonType() != 41)) {
                    holder.setBackground(R.id.layout_item, R.color.orange);
                }
            }

            @Override
            public void convert(final int position, ViewHolder holder, final GoodsVo goods) {
                // The placeholder is set first, so a recycled row starts from it before any goods
                // image is bound.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                if (goodsLoaded) {
                    // The index wraps by records.size(), so positions past the end reuse records
                    // from the start. An empty records list makes the modulo divide by zero and
                    // throw ArithmeticException.
                    Record r = records.get(position % records.size());
                    // A null record skips all binding, so the row keeps whatever it showed before.
                    if (r != null) {
                        if (isInitialized) {
                            holder.setImageUrl(R.id.iv_icon, r.getHeaderImageUrl(), r.getGoodsId());
                        } else {
                            holder.setVisibility(R.id.iv_icon, View.GONE);
                        }
                        bindQtyText(holder, r.getHasStockDtl(), r.getOrderQty(), r.getQty(), r.getOrderStockDtlSmall(), r.getGoods().getLuQty(), r.getGoods().getMidQty(), r.getGoods().getSaleMode(), r.getLuUnit(), r.getMidUnit(), r.getUnit());
                        holder.setText(R.id.txt_goods_name, r.getGoodsName());
                        // 按设置显示规格
                        if (isKeyboardShown) {
                            holder.setText(R.id.txt_type_brand_spec, r.getSpec());
                        } else {
                            holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }
                        BigDecimal price;
                        String unit;
                        if (r.getGoods().getSaleMode() != null) {
                            // With priceType 22, only entireSales shows the lu price and lu unit;
                            // every other mode shows the base price. With any other priceType,
                            // only sparePartsSales shows the base price; threeUnitSales and
                            // entireSales both show the lu price.
                            if (priceType == 22) {
                                price = r.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? r.getLuPrice() : r.getPrice();
                                unit = r.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? r.getLuUnit() : r.getUnit();
                            }
                            else
                            {
                                price = r.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? r.getPrice() : r.getLuPrice();
                                unit = r.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? r.getUnit() : r.getLuUnit();
                            }
                        } else {
                            // When the record's goods has no sale mode, the list item's own price
                            // and unit are used.
                            price = goods.getPrice();
                            unit = goods.getUnit();
                        }
                        // The same applyPercent result goes to both the row text and the price
                        // click, so the row and the history screen get the same value.
                        bindItemPrice(holder,r.getGoods(), r.getGoodsId(), applyPercent(price), unit, r, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                        // The package-promotion flag is passed as isPriceLocked, so promotion
                        // items never open the historical price screen.
                        bindPriceClick(holder, r.getGoodsId(), r.getGoodsName(), r.getPriceSource(), applyPercent(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    }
                } else {
                    Record r = findRecordByGoodsId(goods.getId());
                    // Stock detail comes only from a matching record; everything else is read from
                    // the goods item.
                    OrderStockDtlVo orderStockDtl = r != null ? r.getOrderStockDtlSmall() : null;
                    bindQtyText(holder, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(), orderStockDtl, goods.getLuQty(), goods.getMidQty(), goods.getSaleMode(), goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                    if (isInitialized) {
                        holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                    } else {
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                    }
                    holder.setText(R.id.txt_goods_name, goods.getName());
                    // An available period takes precedence over the package-promotion tip.
                    if(goods.getAvailablePeriod() != null){
                        holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())){
                        holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }
                    // The barcode is shown if present; otherwise the code is shown.
                    if (StringUtils.isNotEmpty(goods.getBarcode())) {
                        holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goods.getCode());
                    }
                    if (isKeyboardShown) {
                        holder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                    } else {
                        holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }
                    BigDecimal price;
                    String unit;
                    if (goods.getSaleMode() != null) {
                        if (priceType == 22) {
                            price = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuPrice() : goods.getPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuUnit() : goods.getUnit();
                        } else {
                            price = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getPrice() : goods.getLuPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getUnit() : goods.getLuUnit();
                        }
                    }else {
                        price = goods.getPrice();
                        // With no sale mode, a package-promotion item pairs the base price with
                        // its lu unit. The loaded-record branch above always uses the goods unit
                        // instead.
                        unit = StringUtils.isEmpty(goods.getPackagePromotion()) ? goods.getUnit() : goods.getLuUnit();
                    }
                    bindItemPrice(holder, goods, goods.getId(), applyPercent(price), unit, r, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    bindPriceClick(holder, goods.getId(), goods.getName(), goods.getPriceSource(),applyPercent(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                }
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current edit is cancelled before the lock check, so a tap on a
                        // locked list still ends any open edit.
                        editStatusManager.cancelEdit();
                        // 如果禁用列表框编辑
                        if (editLocked) return;
                        if (goods != null) {
                            if (goodsLoaded) {
                                // This uses the same wrapped index as convert, so a tap resolves
                                // the same record the row displayed.
                                Record r = records.get(position % records.size());
                                // The unit level follows the sale mode: threeUnitSales uses
                                // center, entireSales uses big, and everything else uses small. A
                                // null record falls back to a new Billing.
                                Billing billing = r != null ? (r.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales) ? NewBillingActivityUtil.getBillingToCenter(r.getGoodsId(), r.getOrderStockDtl(), orderType, addBillings, returnBillings)
                                        : (r.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? NewBillingActivityUtil.getBillingToBig(r.getGoodsId(), r.getOrderStockDtl(), orderType, addBillings, returnBillings)
                                        : NewBillingActivityUtil.getBillingToSmall(r.getGoodsId(), r.getOrderStockDtl(), orderType, addBillings, returnBillings))) : new Billing();

                                checkPriceAndShowKeyboard(billing, r.getGoods());
                            } else {
                                // 按商品的销售方式（SaleMode）取得订单行
                                Billing billing = goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) ? NewBillingActivityUtil.getBillingToBig(goods.getId(), goods, orderType, addBillings, returnBillings) :
                                        (goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? NewBillingActivityUtil.getBillingToBig(goods.getId(), goods, orderType, addBillings, returnBillings) :
                                                NewBillingActivityUtil.getBillingToSmall(goods.getId(), goods, orderType, addBillings, returnBillings));
                                // Only orderType 2 copies the list quantity into the detail at the
                                // matching level. Other order types keep the quantity already in
                                // the billing.
                                if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    if (orderType == 2 && billing.getOrderDtlCenter() != null) {
                                        billing.getOrderDtlCenter().setQty(goods.getQty());
                                    }
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    if (orderType == 2 && billing.getOrderDtlBig() != null) {
                                        billing.getOrderDtlBig().setQty(goods.getQty());
                                    }
                                } else if (orderType == 2 && billing.getOrderDtlSmall() != null) {
                                    billing.getOrderDtlSmall().setQty(goods.getQty());
                                }
                                // The billing is added only after the quantity copy, so it carries
                                // the synced quantity.
                                addBillingAtPosition(billing, position, goods);
                            }
                        }
                    }
                });
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImages(goods.getId());
                    }
                });
            }
        };

        // The cart adapter hands every keyboard request to the activity, so both lists open the
        // same keyboards.
        shoppingCartAdapter = new NewShoppingCartAdapter(this, R.layout.item_cart_new) {
            @Override
            protected void showThreeKeyboard(Billing billing, GoodsVo goods) {
                NewBillingActivity.this.showThreeKeyboard(billing, goods);
            }

            @Override
            public void showNumverKeyboard(Billing billing, GoodsVo goods) {
                NewBillingActivity.this.showNumverKeyboard(billing, goods);
            }

            @Override
            protected void showDoubleKeyboard(Billing billing, GoodsVo vo) {
                NewBillingActivity.this.showDoubleKeyboard(billing, vo);
            }
        };
    }
}
