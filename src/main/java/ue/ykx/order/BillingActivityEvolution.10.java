package ue.ykx.order;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private OrderVo order;
    private TextView clickedTab;
    private List<Record> records;
    private boolean goodsLoaded;
    private boolean actionLocked;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private int orderType;
    private EditStatusManager editStatusManager;
    private boolean isLocked;
    private boolean isPrinting;
    private boolean isDelivery;
    private Customer customer;

    /**
     * Passed to Billing.getSalePrice when a row already has order details.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private int goodsPriceType = 0;

    private boolean isMixBilling = false;                   // 是否以当前选择的类型开单
    private int commonType = 1;                             // 当前选择货品的类型

    private ShoppingCartAdapter cartAdapter;

    /********************************************** 判断区 **********************************************/

    /**
     * 是否车销
     */
    private boolean isTruckSale() {
        // In mixed billing the add order decides first, then the return order. With neither, or
        // outside mixed billing with no order, a non-empty last-warehouse value counts as a truck
        // sale.
        return isMixBilling
                ? addOrder != null ? BooleanUtils.isTrue(addOrder.getIsTruckSale())
                                   : returnOrder != null ? BooleanUtils.isTrue(returnOrder.getIsTruckSale()) : StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))
                : order != null ? BooleanUtils.isTrue(order.getIsTruckSale()) : StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
    }

    /********************************************** 内部类 **************************************************/

    // 商品适配器
    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * Creates the goods list adapter and the shopping cart adapter. The cart adapter is built with
     * the current orderType, so orderType should be set before this runs.
     */
    private void initBillingAdapter() {

        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {

            // Builds the price text, then the yuan string, then "/unit" only when a unit is given.
            // The result is wrapped in <u> so it shows underlined.
            private Spanned formatPriceText(BigDecimal price, String unit) {
                StringBuilder str = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                str.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    str.append("/");
                    str.append(unit);
                }

                return Html.fromHtml("<u>" + str.toString() + "</u>");
            }

            // 绑定三单位显示
            private void setThreeUnitQtys(ViewHolder viewHolder, Boolean hasStockDtl,
                                          BigDecimal orderQty, BigDecimal packageOrderQty, OrderStockDtlVo orderStockDtl,
                                          BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode,
                                          String luUnit, String midUnit, String unit) {
                // Only an array of exactly two entries is used. Index 0 gives the order quantity
                // text and index 1 the gift quantity text. With any other length, the quantity
                // views keep whatever they showed before.
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String orderQtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivityEvolution.this,
                            orderGoodsQtys[0], hasStockDtl, orderQty, packageOrderQty, orderStockDtl, isTruckSale(),
                            luQty, midQty, saleMode, luUnit, midUnit, unit);
                    String giftQtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivityEvolution.this,
                            orderGoodsQtys[1], hasStockDtl, orderQty, packageOrderQty, orderStockDtl, isTruckSale(),
                            luQty, midQty, saleMode, luUnit, midUnit, unit);
                    viewHolder.setText(R.id.tv_qty, orderQtyText);
                    if (StringUtils.isNotEmpty(giftQtyText)) {
                        // The gift quantity follows the order quantity after a slash. When the
                        // gift text is empty, txt_qty is not touched.
                        viewHolder.setText(R.id.txt_qty, "/" + giftQtyText);
                    }
                }
            }

            // 绑定价格点击事件
            private void bindPriceClick(ViewHolder viewHolder, String goodsId, String goodsName,
                                      final OrderDtl.PriceSource priceSource, final BigDecimal price,
                                      final boolean isPackagePromotion) {
                viewHolder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Package promotion items do not open the price history.
                        if (!isPackagePromotion) {
                            Bundle bundle = new Bundle();
                            // customer must be set by the time the price is tapped.
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            // The price is passed as formatted text at unit-price scale, the same
                            // way the row displays it.
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, bundle);
                        }
                    }
                });
            }

            private void bindQtyAndPrice(ViewHolder viewHolder, String goodsId, BigDecimal price, String unit, Record item, boolean isPackagePromotion) {
                Billing current = getBilling(goodsId);
                // Gift quantities are concatenated big, middle, small. The text is cleared first,
                // so a gift with only middle or small units does not start with old text.
                if (current.haveGift()) {
                    viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    viewHolder.setText(R.id.txt_gift, "");
                    if (current.getGiftBig() != null) {
                        viewHolder.setText(R.id.txt_gift, OrderUtils.getNumText(current.getGiftBig()));
                    }

                    if (current.getGiftCenter() != null) {
                        viewHolder.append(R.id.txt_gift, OrderUtils.getNumText(current.getGiftCenter()));
                    }

                    if (current.getGiftSmall() != null) {
                        viewHolder.append(R.id.txt_gift, OrderUtils.getNumText(current.getGiftSmall()));
                    }

                } else {
                    viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                }

                if (current.haveOrderDtl()) {
                    // With order details present, the price text comes from the Billing using
                    // defaultDiscountRate, not from the price argument.
                    viewHolder.setText(R.id.txt_price, current.getSalePrice(BillingActivityEvolution.this, defaultDiscountRate, isPackagePromotion));
                    if (current.getOrderDtlSmall() != null) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_small, OrderUtils.getNumText(current.getOrderDtlSmall()));
                        viewHolder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));

                    }
                    if (current.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(current.getOrderDtlCenter()));
                        viewHolder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // When the big unit is shown alongside the middle or small unit, the gift row
                    // is hidden. Each of those two units that is absent has its text view hidden
                    // instead.
                    if (current.getOrderDtlBig() != null) {
                        viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (current.getOrderDtlCenter() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                        }

                        if (current.getOrderDtlSmall() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        }

                        viewHolder.setText(R.id.txt_num_big, OrderUtils.getNumText(current.getOrderDtlBig()));
                    } else if (current.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (current.getOrderDtlBig() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        }

                        if (current.getOrderDtlSmall() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        }

                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(current.getOrderDtlCenter()));
                    } else {
                        viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    if (current.haveGift()) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }

                    viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                    viewHolder.setVisibility(R.id.txt_num_big, View.GONE);

                    // 订单数量为零 数量显示
                    viewHolder.setText(R.id.txt_num_small, "0");
                    viewHolder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));

                    // A package promotion with no order quantity shows its price as plain gray
                    // text. This matches bindPriceClick, which opens no history for promotions.
                    if (isPackagePromotion) {
                        String tempStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        viewHolder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ? (tempStr + "/" + unit) : tempStr);

                        // 价格前缀灰色
                        viewHolder.setText(R.id.tv_price, R.string.price_colon);
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));

                        // 售价灰色显示
                        viewHolder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        // 售卖价显示
                        viewHolder.setText(R.id.txt_price, formatPriceText(price, unit));

                        // 价格前缀显示
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));

                        // 售价显示
                        viewHolder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));

                    }
                }

                // The background is set last, once quantities and price are known for this row.
                setItemBackground(viewHolder, current, item);
            }

            // Background priority: an order detail first, then an existing record, then a
            // gift-only entry, then the default selector.
            private void setItemBackground(ViewHolder viewHolder, Billing current, Record item) {
                // 设置记录背景
                if (current.haveOrderDtl()) {
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order);       // 有订单明细背景
                } else if (item != null) {
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order_stock); // 有记录背景
                } else if (current.haveGift()) {
                    viewHolder.setBackground(R.id.layout_item, R.color.gift_order);           // 赠品背景
                } else {
                    viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);        // 默认背景
                }
            }

            @Override
            public void convert(final int position, ViewHolder viewHolder, final GoodsVo goodsVo) {
                // 设置加载图片
                viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                if (goodsLoaded) {

                    // 循环取记录
                    final Record item = records.get(position % records.size());
                    if (item != null) {
                        // Goods images load only when isPrinting is true. Otherwise the icon is
                        // hidden.
                        if (isPrinting) {
                            viewHolder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getGoodsId());
                        } else {
                            viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                        }

                        setThreeUnitQtys(viewHolder, item.getHasStockDtl(), item.getOrderQty(), item.getQty(), item.getOrderStockDtlSmall(),
                                item.getGoods().getLuQty(), item.getGoods().getMidQty(), item.getGoods().getSaleMode(),
                                item.getLuUnit(),
                                item.getMidUnit(),
                                item.getUnit());

                        viewHolder.setText(R.id.txt_goods_name, item.getGoodsName());

                        // The spec line is shown only when locked and hidden otherwise.
                        if (isLocked) {
                            viewHolder.setText(R.id.txt_type_brand_spec, item.getSpec());
                        } else {
                            viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }

                        // 按售卖方式取价格和单位
                        BigDecimal showPrice;
                        String showUnit;
                        // Price and unit follow the sale mode. With goodsPriceType 22, only
                        // entireSales shows the large-unit price. Otherwise, only sparePartsSales
                        // shows the base price, and every other mode, three-unit included, shows
                        // the large-unit price.
                        if (item.getGoods().getSaleMode() != null) {
                            if (goodsPriceType == 22) {
                                showPrice = item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? item.getLuPrice() : item.getPrice();
                                showUnit = item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? item.getLuUnit() : item.getUnit();
                            } else {
                                showPrice = item.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? item.getPrice() : item.getLuPrice();
                                showUnit = item.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? item.getUnit() : item.getLuUnit();
                            }
                        } else {
                            showPrice = goodsVo.getPrice();
                            showUnit = goodsVo.getUnit();
                        }

                        // The same discounted price is shown in the row and passed to the
                        // historical price screen.
                        bindQtyAndPrice(viewHolder, item.getGoodsId(), applyDiscount(showPrice), showUnit, item, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                        bindPriceClick(viewHolder, item.getGoodsId(), item.getGoodsName(), item.getPriceSource(), applyDiscount(showPrice), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    }
                } else {
                    // When goods are not yet loaded, the record is looked up by goods id. It may
                    // be null, and then there is no stock detail.
                    Record item = findRecord(goodsVo.getId());
                    OrderStockDtlVo stockDtl = item != null ? item.getOrderStockDtlSmall() : null;

                    setThreeUnitQtys(viewHolder, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), stockDtl,
                            goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getSaleMode(),
                            goodsVo.getLuUnit(),
                            goodsVo.getMidUnit(),
                            goodsVo.getUnit());

                    // 商品小图
                    if (isPrinting) {
                        viewHolder.setImageUrl(R.id.iv_icon, goodsVo.getHeaderImageUrl(), goodsVo.getId());
                    } else {
                        viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                    }

                    viewHolder.setText(R.id.txt_goods_name, goodsVo.getName());
                    // 商品名提示
                    if (goodsVo.getAvailablePeriod() != null) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }

                    // 新品标签
                    if (BooleanUtils.isTrue(goodsVo.getIsNew())) {
                        viewHolder.setText(R.id.tv_goods_news, R.string.goods_news);
                        viewHolder.setTextColor(R.id.tv_goods_news, getResources().getColor(R.color.num_text));
                        viewHolder.setVisibility(R.id.tv_goods_news, View.VISIBLE);
                    } else {
                        viewHolder.setVisibility(R.id.tv_goods_news, View.GONE);
                    }

                    // Delivery rows prefer the goods code and fall back to the barcode. Other rows
                    // prefer the barcode and fall back to the code.
                    if (isDelivery) {
                        if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        }
                    } else {
                        if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        }
                    }

                    if (isLocked) {
                        viewHolder.setText(R.id.txt_type_brand_spec, goodsVo.getSpec());
                    } else {
                        viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }

                    // 按售卖方式取价格和单位
                    BigDecimal showPrice;
                    String showUnit;
                    // Same price and unit rules as the loaded branch. The difference is that goods
                    // with no sale mode show the large unit when they belong to a package
                    // promotion.
                    if (goodsVo.getSaleMode() != null) {
                        if (goodsPriceType == 22) {
                            showPrice = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                            showUnit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo.getUnit();
                        } else {
                            showPrice = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                            showUnit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                        }
                    } else {
                        showPrice = goodsVo.getPrice();
                        showUnit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }

                    bindQtyAndPrice(viewHolder, goodsVo.getId(), applyDiscount(showPrice), showUnit, item, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    bindPriceClick(viewHolder, goodsVo.getId(), goodsVo.getName(), goodsVo.getPriceSource(), applyDiscount(showPrice), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                }

                // 点击键盘输入
                viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pending edit is cancelled before the lock check, so a tap ends
                        // editing even while actions are locked.
                        editStatusManager.cancelEdit();
                        if (actionLocked) {
                            return;
                        }

                        Billing current;
                        if (goodsVo != null) {
                            if (goodsLoaded) {
                                // 循环取记录
                                Record item = records.get(position % records.size());
                                if (item != null) {
                                    // The keyboard opens on a unit chosen by the record's sale
                                    // mode: three-unit goods start at the middle unit, whole-sale
                                    // goods at the big unit, and all others at the small unit.
                                    if (item.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        current = getBillingToCenter(item.getGoodsId(), item.getOrderStockDtl());
                                    } else if (item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        current = getBillingToBig(item.getGoodsId(), item.getOrderStockDtl());
                                    } else {
                                        current = getBillingToSmall(item.getGoodsId(), item.getOrderStockDtl());
                                    }
                                } else {
                                    // A missing record gets an empty Billing. It is tagged with
                                    // the current goods type only in mixed billing.
                                    current = new Billing();
                                    if (isMixBilling) {
                                        current.setCommonType(commonType);
                                    }
                                }
                                // 选择键盘
                                selectKeyboard(current, item.getGoods());
                            } else {
                                // In this branch, three-unit goods open on the big unit, the same
                                // as whole-sale goods.
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    current = getBillingToBig(goodsVo.getId(), goodsVo);
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    current = getBillingToBig(goodsVo.getId(), goodsVo);
                                } else {
                                    current = getBillingToSmall(goodsVo.getId(), goodsVo);
                                }
                                // Unlike the loaded branch, the current goods type is always set
                                // here, whether or not billing is mixed.
                                current.setCommonType(commonType);
                                // 选择键盘
                                selectKeyboard(current, goodsVo);
                            }
                        }
                    }
                });
                // 点击图片
                viewHolder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImages(goodsVo.getId());
                    }
                });
            }
        };

        // 购物车适配器
        cartAdapter = new ShoppingCartAdapter(this, R.layout.item_cart, orderType, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showDoubleUnitKeyboard(Billing current, GoodsVo goodsVo) {
                showDoubleKeyboard(current, goodsVo);
            }

            @Override
            public void showSingleUnitKeyboard(Billing current, GoodsVo goodsVo) {
                showNumberKeyboard(current, goodsVo);
            }

            @Override
            public void showTripleUnitKeyboard(Billing current, GoodsVo goodsVo) {
                showThreeKeyboard(current, goodsVo);
            }
        });
    }

    /**
     * order must be non-null. A null type falls through to the plain billing title.
     */
    private void refreshTitle() {
        if (order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            setTitle(R.string.billing_return, order.getCustomerName());
            // The tab is only hidden here, and this method never shows it again.
            clickedTab.setVisibility(View.GONE);
        } else if (order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
            setTitle(R.string.owe_goods_order, order.getCustomerName());
        } else {
            setTitle(R.string.billing, order.getCustomerName());
        }
    }

}
