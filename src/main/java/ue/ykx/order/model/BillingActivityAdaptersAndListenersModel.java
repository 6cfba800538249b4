/*
 * Builds and wires the billing screen's goods list. It sets up a row adapter that draws each goods
 * item or history record with its quantities, price, gifts and background state, plus a swipe menu
 * to edit or remove a line, long-press and search listeners, and the routes into the order editor
 * screens and number keyboards. No billing data is stored here: every read and write goes through
 * the controller, and the view only receives finished adapters and listeners.
 * createGoodsListViewAdapter must run before the long-press and swipe-menu setup, because both
 * read mBillingAdapter. A keyboard opened from a row first passes a sale-price bound check that
 * depends on the approval settings.
 */
package ue.ykx.order.model;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.AvailablePeriodActivity;
import ue.ykx.order.CombinedPromotionGoodsActivity;
import ue.ykx.order.HistoricalPriceActivity;
import ue.ykx.order.PlaceOrderActivity;
import ue.ykx.order.PlaceOrderThreeUnitActivity;
import ue.ykx.order.PlaceOrderUnitActivity;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.BillingActivityForMVCInterface;

/**
 * Keeps only the activity, controller and view passed in, plus the two adapters made by
 * createGoodsListViewAdapter. Later listeners use those adapters to look up the goods at a list
 * position and to redraw rows after a billing is removed.
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public class BillingActivityAdaptersAndListenersModel implements BillingActivityAdaptersAndListenersModelInterface {

    // Host screen. It supplies resources and strings, starts the editor and price-history screens
    // with request codes, shows dialogs and dismisses the loading indicator at the end of each
    // keyboard, dialog and image path.
    private BaseActivity activity;
    // Single source for settings, the current order and customer, history records and billings.
    // Every keyboard, billing removal and status refresh triggered from a row is sent back through
    // it.
    private BillingActivityControllerInterface controller;
    // Receives the adapter and listeners built here. Each row action calls cancelEditTextEdit on
    // it first, so any text edit in progress is ended before a keyboard, editor or dialog opens.
    private BillingActivityForMVCInterface view;

    // Null until createGoodsListViewAdapter runs. The long-press listener and the swipe-menu
    // creator both call getItem on it by list position, and the delete action calls
    // notifyDataSetChanged on it, so those methods depend on the adapter having been created
    // first.
    private CommonAdapter<GoodsVo> mBillingAdapter;
    // Created together with the goods adapter and handed only to the controller, not to the view.
    // Its callbacks open the matching keyboard directly, without the sale-price bound check that
    // showKeyboard applies to goods rows.
    private ShoppingCartAdapter shoppingCartAdapter;

    // Only stores its three collaborators. No adapter or listener exists until the create methods
    // are called.
    public BillingActivityAdaptersAndListenersModel(BaseActivity activity,
                                                    BillingActivityControllerInterface controller,
                                                    BillingActivityForMVCInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void createGoodsListViewAdapter() {
        // All display settings are read once here into final locals that the adapter closes over.
        // A later change to these controller values is not seen by rows until this method runs
        // again and builds a new adapter.
        final boolean isRecord = controller.getIsRecord();
        final List<Record> records = controller.getRecords();
        final boolean isShowGoodsImage = controller.getIsShowGoodsImage();
        final boolean isShowGoodsSpec = controller.getIsShowGoodsSpec();
        final int priceType = controller.getSetOrderGoodsPriceType();
        final boolean isFirstShowGoodsCode = controller.getIsFirstShowGoodsCode();
        final int type = controller.getType();
        // convert binds one row in one of two modes. In history-record mode the row is filled from
        // a Record taken by position; otherwise it is filled from the GoodsVo, with a matching
        // Record looked up by goods id only for stock detail and background colour.
        mBillingAdapter = new CommonAdapter<GoodsVo>(activity, R.layout.item_billing) {

            @Override
            public void convert(final int position, ViewHolder viewHolder, final GoodsVo goodsVo) {
                // The icon is set to the default image before any branch runs. A row whose image
                // is later hidden or whose URL fails to load therefore never keeps an image from
                // an earlier binding.
                viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                if (isRecord) {// 历史开单记录
                    // The position is wrapped by the record count, so the adapter can hold more
                    // items than there are records. With 3 records, position 4 maps to index 4 % 3
                    // = 1, the second record.
                    Record record = records.get(position % records.size());
                    if (record != null) {
                        if (isShowGoodsImage) {// 配置自定义设置
                            viewHolder.setImageUrl(R.id.iv_icon, record.getHeaderImageUrl(), record.getGoodsId());
                        } else {
                            viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                        }
                        // Stock and unit figures come from the record's own goods (lu and mid
                        // quantities, sale mode), while the unit names come from the record. The
                        // Record's small stock detail is passed as the stock argument.
                        setQtyTexts(viewHolder, record.getHasStockDtl(),
                                record.getOrderQty(), record.getQty(),
                                record.getOrderStockDtlSmall(),
                                record.getGoods().getLuQty(),
                                record.getGoods().getMidQty(),
                                record.getGoods().getSaleMode(),
                                record.getLuUnit(),
                                record.getMidUnit(),
                                record.getUnit());
                        viewHolder.setText(R.id.txt_goods_name, record.getGoodsName());
                        if (isShowGoodsSpec) {
                            viewHolder.setText(R.id.txt_type_brand_spec, record.getSpec());
                        } else {
                            viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }
                        // Picks the shown price and unit from the sale mode. When priceType is 22,
                        // entireSales uses the lu price and unit and every other mode uses the
                        // base ones; otherwise sparePartsSales uses the base ones and every other
                        // mode the lu ones. For example, a threeUnitSales record shows its base
                        // price under 22 and its lu price under any other value.
                        final BigDecimal salePrice;
                        final String unit;
                        if (record.getGoods().getSaleMode() != null) {
                            if (priceType == 22) {
                                salePrice = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales)
                                        ? record.getLuPrice() : record.getPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales)
                                        ? record.getLuUnit() : record.getUnit();
                            } else {
                                salePrice = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales)
                                        ? record.getPrice() : record.getLuPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales)
                                        ? record.getUnit() : record.getLuUnit();
                            }
                        } else {
                            // With no sale mode on the record's goods, the price and unit fall
                            // back to the list item's GoodsVo rather than the record.
                            salePrice = goodsVo.getPrice();
                            unit = goodsVo.getUnit();
                        }
                        // The discount is applied separately for the shown text and for the
                        // price-click payload, so both use the same discounted value. The group
                        // flag is read from the GoodsVo's package promotion even in record mode.
                        setPriceAndGift(viewHolder, record.getGoodsId(), applyDiscount(salePrice), unit, record, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                        setPriceClick(viewHolder, record.getGoodsId(), record.getGoodsName(), record.getPriceSource(), applyDiscount(salePrice), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    }
                } else {// 普通开单
                    // In normal mode the record lookup only supplies the small stock detail for
                    // the quantity text here and the background colour in setItemBackground. A
                    // goods item with no record gets a null stock detail.
                    Record record = findRecordByGoodsId(goodsVo.getId());
                    OrderStockDtlVo orderStockDtlSmall = null;
                    if (null != record) {
                        orderStockDtlSmall = record.getOrderStockDtlSmall();
                    }
                    setQtyTexts(viewHolder, goodsVo.getHasStockDtl(),
                            goodsVo.getOrderQty(), goodsVo.getQty(),
                            orderStockDtlSmall,
                            goodsVo.getLuQty(),
                            goodsVo.getMidQty(),
                            goodsVo.getSaleMode(),
                            goodsVo.getLuUnit(),
                            goodsVo.getMidUnit(),
                            goodsVo.getUnit());
                    if (isShowGoodsImage) {// 配置自定义设置
                        viewHolder.setImageUrl(R.id.iv_icon, goodsVo.getHeaderImageUrl(), goodsVo.getId());
                    } else {
                        viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                    }
                    viewHolder.setText(R.id.txt_goods_name, goodsVo.getName());
                    // Only one tip is shown, in this order: goods with an available period first,
                    // then package-promotion goods, each with its own text and colour. Every other
                    // item has the tip view hidden.
                    if (goodsVo.getAvailablePeriod() != null) {// 有效期商品
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, activity.getResources().getColor(R.color.main_color));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, activity.getResources().getColor(R.color.num_text));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {//普通商品
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }
                    // Either the code or the barcode is preferred, depending on the setting. If
                    // the preferred value is empty, the other one is shown in its place.
                    if (isFirstShowGoodsCode) {// 优先显示商品编码
                        if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        }
                    } else {// 优先显示商品条形码
                        if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        }
                    }
                    if (isShowGoodsSpec) {
                        viewHolder.setText(R.id.txt_type_brand_spec, goodsVo.getSpec());
                    } else {
                        viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }
                    final BigDecimal salePrice;
                    final String unit;
                    // Uses the same priceType 22 and sale-mode rule as the record branch, applied
                    // to the GoodsVo's own prices and units.
                    if (goodsVo.getSaleMode() != null) {
                        if (priceType == 22) {
                            salePrice = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)
                                    ? goodsVo.getLuPrice() : goodsVo.getPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)
                                    ? goodsVo.getLuUnit() : goodsVo.getUnit();
                        } else {
                            salePrice = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)
                                    ? goodsVo.getPrice() : goodsVo.getLuPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)
                                    ? goodsVo.getUnit() : goodsVo.getLuUnit();
                        }
                    } else {
                        salePrice = goodsVo.getPrice();
                        // With no sale mode, the base price is kept. The unit switches to the lu
                        // unit only when the goods carries a package promotion, so group goods
                        // show their price per lu unit.
                        unit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }
                    setPriceAndGift(viewHolder, goodsVo.getId(), applyDiscount(salePrice), unit, record, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    setPriceClick(viewHolder, goodsVo.getId(), goodsVo.getName(), goodsVo.getPriceSource(), applyDiscount(salePrice), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                }
                // Tapping the quantity area builds or fetches the goods' Billing at the unit level
                // that matches its sale mode, then goes through showKeyboard. That is where the
                // price-bound checks run before any keyboard opens.
                viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.cancelEditTextEdit();
                        if (goodsVo != null) {
                            if (isRecord) {// 历史订单
                                // The record is read again by wrapped position at click time,
                                // using the records list captured when the adapter was built.
                                Record record = records.get(position % records.size());
                                Billing billing = new Billing();
                                if (record != null) {
                                    // threeUnitSales records get a centre-level billing,
                                    // entireSales a big-level one, and all others a small-level
                                    // one, each seeded from the record's stock detail. The
                                    // keyboard is then opened with the record's goods, not the
                                    // list item.
                                    if (record.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        billing = controller.getBillingToCenter(record.getGoodsId(), record.getOrderStockDtl());
                                    } else if (record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        billing = controller.getBillingToBig(record.getGoodsId(), record.getOrderStockDtl());
                                    } else {
                                        billing = controller.getBillingToSmall(record.getGoodsId(), record.getOrderStockDtl());
                                    }
                                }
                                showKeyboard(billing, record.getGoods());
                            } else {
                                Billing billing;
                                // In normal mode, threeUnitSales and entireSales goods both
                                // request a big-level billing from the GoodsVo, and every other
                                // mode requests a small-level one.
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    billing = controller.getBillingToBig(goodsVo.getId(), goodsVo);
                                    // When type is 2, the goods' current qty is copied into the
                                    // detail that matches the sale mode (centre for three-unit
                                    // goods) before the keyboard opens. A null detail is left
                                    // untouched.
                                    if (type == 2) {
                                        if (billing.getOrderDtlCenter() != null) {
                                            billing.getOrderDtlCenter().setQty(goodsVo.getQty());
                                        }
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing = controller.getBillingToBig(goodsVo.getId(), goodsVo);
                                    if (type == 2) {
                                        if (billing.getOrderDtlBig() != null) {
                                            billing.getOrderDtlBig().setQty(goodsVo.getQty());
                                        }
                                    }
                                } else {
                                    billing = controller.getBillingToSmall(goodsVo.getId(), goodsVo);
                                    if (type == 2) {
                                        if (billing.getOrderDtlSmall() != null) {
                                            billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                                        }
                                    }
                                }
                                showKeyboard(billing, goodsVo);
                            }
                        }
                    }
                });
                // Tapping the icon loads the goods' image list by id and, if any image URL is
                // found, opens the large-image view.
                viewHolder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadGoodsImages(goodsVo.getId());
                    }
                });
            }

            // 开单|退货数量 库存数量
            private void setQtyTexts(final ViewHolder viewHolder,
                                     final Boolean hasStockDtl,
                                     final BigDecimal orderQty,
                                     final BigDecimal qty,
                                     final OrderStockDtlVo stock,
                                     final BigDecimal qtyToBig,
                                     final BigDecimal qtyToMid,
                                     final Goods.SaleMode saleMode,
                                     final String unitToBig,
                                     final String unitToMid,
                                     final String unitToSmall) {
                // Quantity text is written only when the controller supplies exactly two quantity
                // kinds. Each kind is formatted by OrderUtils from the same stock, unit and
                // truck-sale inputs. With any other count, both quantity views are left as they
                // are.
                OrderUtils.OrderGoodsQty[] orderGoodsQties = controller.getOrderGoodsQtys();
                boolean isTruckSale = controller.getIsTruckSale();
                if (orderGoodsQties != null && orderGoodsQties.length == 2) {
                    String orderGoodsQty1Text = OrderUtils.getThreeUnitOrderGoodsQtyText(activity,
                            orderGoodsQties[0],
                            hasStockDtl, orderQty, qty, stock, isTruckSale, qtyToBig, qtyToMid, saleMode, unitToBig, unitToMid, unitToSmall);
                    String orderGoodsQty2Text = OrderUtils.getThreeUnitOrderGoodsQtyText(activity,
                            orderGoodsQties[1],
                            hasStockDtl, orderQty, qty, stock, isTruckSale, qtyToBig, qtyToMid, saleMode, unitToBig, unitToMid, unitToSmall);
                    viewHolder.setText(R.id.tv_qty, orderGoodsQty1Text);
                    // The second quantity is appended to a separate view with a leading slash, for
                    // example "/" followed by its text, and only when that text is not empty.
                    if (StringUtils.isNotEmpty(orderGoodsQty2Text)) {
                        viewHolder.setText(R.id.txt_qty, "/" + orderGoodsQty2Text);
                    }
                }
            }

            // 开单|退货价格 订货单价-  单位
            private void setPriceAndGift(final ViewHolder viewHolder,
                                         final String goodsId,
                                         final BigDecimal salePrice,
                                         final String unit,
                                         final Record record,
                                         final boolean isGroupGoods) {
                // Reads the goods' Billing and the order discount once and uses them for the gift
                // text, the ordered counts, the price text and, at the end, the row background.
                Billing billing = controller.getBilling(goodsId);
                BigDecimal discountRate = controller.getDiscount();
                // Gift counts are joined in big, centre, small order. The view is cleared first so
                // that a billing with only a centre or small gift does not keep text from an
                // earlier binding.
                if (billing.haveGift()) {// 赠单
                    viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    viewHolder.setText(R.id.txt_gift, "");
                    if (billing.getGiftBig() != null) {
                        viewHolder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftBig()));
                    }
                    if (billing.getGiftCenter() != null) {
                        viewHolder.append(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftCenter()));
                    }
                    if (billing.getGiftSmall() != null) {
                        viewHolder.append(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftSmall()));
                    }
                } else {
                    viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                }
                // When the billing has order details, the price comes from the billing itself
                // (discount and group flag applied there), and the passed salePrice and unit are
                // not used. Each existing level gets its count shown in the number colour.
                if (billing.haveOrderDtl()) {// 有订货数量
                    viewHolder.setText(R.id.txt_price, billing.getSalePrice(activity, discountRate, isGroupGoods));
                    if (billing.getOrderDtlSmall() != null) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        viewHolder.setTextColor(R.id.txt_num_small, activity.getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        viewHolder.setTextColor(R.id.txt_num_center, activity.getResources().getColor(R.color.num_text));
                    }
                    // With a big detail present, a centre or small detail that also exists hides
                    // the gift row. A missing centre or small detail hides its own count view
                    // instead. For example, big plus small shows two counts and no gift row.
                    if (billing.getOrderDtlBig() != null) {
                        viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        }

                        viewHolder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        }

                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                    } else {
                        viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    if (billing.haveGift()) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                    viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                    viewHolder.setText(R.id.txt_num_small, "0");
                    viewHolder.setTextColor(R.id.txt_num_small, activity.getResources().getColor(R.color.common_gray_text));
                    // Group goods show a plain grey price with the unit after a slash and the
                    // price label text reset. Other goods show an underlined price in the report
                    // colour, which marks it as the tappable link to price history.
                    if (isGroupGoods) {
                        String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(salePrice, FieldLengthLimit.UNIT_PRICE_SCALE)
                                + activity.getString(R.string.yuan);
                        viewHolder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ? priceText + "/" + unit : priceText);
                        viewHolder.setText(R.id.tv_price, R.string.price_colon);
                        viewHolder.setTextColor(R.id.tv_price, activity.getResources().getColor(R.color.common_gray_text));
                        viewHolder.setTextColor(R.id.txt_price, activity.getResources().getColor(R.color.common_gray_text));
                    } else {
                        viewHolder.setText(R.id.txt_price, formatPriceText(salePrice, unit));
                        viewHolder.setTextColor(R.id.tv_price, activity.getResources().getColor(R.color.report_num02));
                        viewHolder.setTextColor(R.id.txt_price, activity.getResources().getColor(R.color.report_num02));
                    }
                }
                // Runs after the counts so the background reflects the same billing that was just
                // drawn.
                setItemBackground(viewHolder, billing, record);
            }

            // 已开单或退货
            private void setItemBackground(ViewHolder viewHolder, Billing billing, Record record) {
                // Background priority: an ordered line, then any goods that has a history record,
                // then a gift-only line, and otherwise the default selector drawable.
                if (billing.haveOrderDtl()) {
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (record != null) {
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order_stock);
                } else if (billing.haveGift()) {
                    viewHolder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }

            // 价格点击时触发
            private void setPriceClick(ViewHolder viewHolder,
                                       final String goodsId,
                                       final String goodsName,
                                       final OrderDtl.PriceSource priceSource,
                                       final BigDecimal salePrice,
                                       final boolean isGroup) {
                // The customer is read at bind time and captured by the click listener, so the
                // price history opens for the customer current when the row was bound.
                final Customer customer = controller.getCustomer();
                viewHolder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Group goods ignore the tap. For other goods the history screen receives
                        // the customer, goods id and name, price source and the discounted price,
                        // formatted to the unit-price scale.
                        if (!isGroup) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(salePrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            activity.startActivity(HistoricalPriceActivity.class, bundle);
                        }
                    }
                });
            }

            // 带下划线的价格文本
            private Spanned formatPriceText(BigDecimal price, String unit) {
                // Builds the amount at the unit-price scale, then adds the currency string and,
                // when a unit exists, a slash and the unit. The whole text is wrapped in an HTML u
                // tag so it shows underlined; with no unit the slash is left out.
                StringBuilder priceText = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                priceText.append(activity.getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    priceText.append("/");
                    priceText.append(unit);
                }
                return Html.fromHtml("<u>" + priceText.toString() + "</u>");
            }

        };
        // Each cart callback forwards to the controller keyboard for its unit count: one, three or
        // two units.
        shoppingCartAdapter = new ShoppingCartAdapter(activity, R.layout.item_cart, type, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showSingleUnitKeyboard(Billing billing, GoodsVo goods) {
                controller.showNumberKeyboard(billing, goods);
            }

            @Override
            public void showTripleUnitKeyboard(Billing billing, GoodsVo goods) {
                controller.showThreeKeyboard(billing, goods);
            }

            @Override
            public void showDoubleUnitKeyboard(Billing billing, GoodsVo goods) {
                controller.showDoubleKeyboard(billing, goods);
            }
        });
        // Both adapters go to the controller, but only the goods adapter is set on the view's
        // list.
        controller.setGoodsListViewAdapter(mBillingAdapter, shoppingCartAdapter);
        view.setListViewAdapter(mBillingAdapter);
    }

    @Override
    public void createGoodsListViewMotionListener() {
    }

    @Override
    public void createGoodsListViewOnItemLongClickListener() {
        // A long press ends any text edit, then shows the info dialog for the goods at that
        // position in mBillingAdapter.
        AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                view.cancelEditTextEdit();
                DialogUtils.showGoodsInfoDialog(activity, mBillingAdapter.getItem(position));
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        };
        view.setListViewOnItemLongClickListner(listener);

    }

    @Override
    public void createGoodsListViewSwipeMenuCreator() {
        // The record flag, records list and type are captured once, so the menu for each position
        // is built against values fixed at setup time.
        final boolean isRecord = controller.getIsRecord();
        final List<Record> records = controller.getRecords();
        final int type = controller.getType();
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                final GoodsVo goodsVo = mBillingAdapter.getItem(position);
                final String goodsId;
                final Record record;
                // In record mode the goods id comes from the wrapped record, while goodsVo is
                // still the adapter item at the raw position. In normal mode the record is found
                // by the item's id.
                if (isRecord) {// 历史订单
                    record = records.get(position % records.size());
                    goodsId = record.getGoodsId();
                } else {
                    goodsId = goodsVo.getId();
                    record = findRecordByGoodsId(goodsId);
                }
                final Billing billing = controller.getBilling(goodsId);
                SwipeMenuItem openItem = new SwipeMenuItem(activity.getApplicationContext());
                // set item background
                switch (type) {
                    case 1:
                        openItem.setBackground(R.color.main_color);
                        break;
                    case 41:
                        openItem.setBackground(R.color.delete_back);
                        break;
                    default:
                        openItem.setBackground(R.color.main_color);
                        break;
                }

                // set item width
                openItem.setWidth(ScreenInfo.dpCpx(72));
                // If any order or gift detail exists, the open item is titled edit and its
                // background is forced back to the main colour, overriding the type-41 colour.
                // Otherwise the title is the return label for type 41 and the billing label for
                // every other type.
                if (billing.getOrderDtlSmall() != null
                        || billing.getOrderDtlCenter() != null
                        || billing.getOrderDtlBig() != null
                        || billing.getGiftBig() != null
                        || billing.getGiftCenter() != null
                        || billing.getGiftSmall() != null) {
                    openItem.setTitle(R.string.edit);
                    openItem.setBackground(R.color.main_color);
                } else {
                    if (type == 41) {
                        openItem.setTitle(R.string.billing_return);
                    } else {
                        openItem.setTitle(R.string.billing);
                    }
                }
                // set item title fontsize
                openItem.setTitleSize(16);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // A package-promotion goods opens the combined-promotion screen; every other goods
                // opens the goods editor with its billing and record.
                openItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.cancelEditTextEdit();
                        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                            openCombinedPromotion(billing, goodsVo);
                        } else {
                            openGoodsEditor(billing, record, goodsVo);
                        }
                    }
                });
                // add to menu
                menu.addMenuItem(openItem);
                // create "delete" item
                if (billing.haveData()) {
                    // The repeal item is added only when the billing has data, so a line with
                    // nothing entered offers just the open item.
                    SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                    // set item background
                    deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
                    // set item width
                    deleteItem.setWidth(ScreenInfo.dpCpx(72));
                    // set item title
                    deleteItem.setTitle(R.string.repeal);
                    // set item title fontsize
                    deleteItem.setTitleSize(16);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.cancelEditTextEdit();
                            // The billing is removed before the list is redrawn and the status bar
                            // refreshed, so both show the state after removal.
                            controller.removeBilling(billing);
                            mBillingAdapter.notifyDataSetChanged();
                            controller.refreshStatusBar();
                        }
                    });
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        view.setListViewSwipeMenuCreator(creator);
    }

    @Override
    public void createGoodsListViewSwipeMenuOnItemClickListener() {
    }

    @Override
    public void createEditTextTextChangeListener() {
        // The billings list is captured once when the listener is created and then filtered on
        // each search.
        final List<Billing> billings = controller.getBillings();
        SearchKeyWordListener listener = new SearchKeyWordListener(activity) {
            @Override
            public void searchKeyWord(String keyword) {
                // The keyword is stored on the controller before either branch runs, so a goods
                // reload started below uses the new keyword.
                controller.setKeyword(keyword);
                if (controller.shoppingCartIsShowing()) {
                    // While the cart is showing, a non-empty keyword keeps only billings whose
                    // goods name contains it. The match uses String.contains and is
                    // case-sensitive.
                    if (StringUtils.isNotEmpty(keyword)) {
                        List<Billing> searchBillings = new ArrayList<Billing>();
                        if (billings != null && billings.size() > 0) {
                            for (Billing billing : billings) {
                                if (billing.getGoodsName().contains(keyword)) {
                                    searchBillings.add(billing);
                                }
                                controller.shoppingCartListViewAdapterNotifyDataSetChanged(searchBillings);
                            }
                        }
                    } else {
                        // An empty keyword hands the full captured billings list back to the cart
                        // adapter.
                        controller.shoppingCartListViewAdapterNotifyDataSetChanged(billings);
                    }
                } else {
                    // With the cart hidden, goods data is reloaded from 0 so the list reflects the
                    // new keyword.
                    controller.loadingGoodsData(0);
                }
            }
        };
        view.setEditTextTextChangeListener(listener);
    }

    // Gathers every order setting from the controller into one Bundle, then starts one of four
    // editor screens based on the goods' available period and sale mode. The result comes back to
    // the activity under that screen's request code together with the type.
    private void openGoodsEditor(Billing billing, Record record, GoodsVo goodsVo) {
        BigDecimal discountRate = controller.getDiscount();
        OrderVo order = controller.getOrder();
        boolean isAllowNegativeInventory = controller.getIsAllowNegativeInventory();
        boolean isAllowSaleNegativeInventory = controller.getIsAllowSaleNegativeInventory();
        boolean isBillingReturn = controller.getIsBillingReturn();
        OrderUtils.OrderGoodsQty[] orderGoodsQties = controller.getOrderGoodsQtys();
        boolean isTruckSale = controller.getIsTruckSale();
        boolean isPriceChangeByluQty = controller.getIsPriceChangeByluQty();
        boolean useDiscountRate = controller.getUseDiscountRate();
        boolean manualApproveOrderModifiedPrice = controller.getManualApproveOrderModifiedPrice();
        boolean manualApproveOrderUnnormalPrice = controller.getManualApproveOrderUnnormalPrice();
        boolean manualApproveOrderGift = controller.getManualApproveOrderGift();
        boolean isRecord = controller.getIsRecord();
        String approveOrderUnnormalPriceControl = controller.getApproveOrderUnnormalPriceControl();//订货单价异常控制
        String approveOrderModifiedPriceControl = controller.getApproveOrderModifiedPriceControl();//订货单价修改控制
        String approveOrderGiftControl = controller.getApproveOrderGiftControl();//赠品控制
        int type = controller.getType();
        Bundle bundle = new Bundle();
        // The billing-return flag is added only when type is 2.
        if (type == 2) {
            bundle.putBoolean("is_billing_return", isBillingReturn);
        }
        // Both quantity kinds are passed only when exactly two are configured, as in setQtyTexts.
        if (orderGoodsQties != null) {
            if (orderGoodsQties.length == 2) {
                bundle.putSerializable("order_goods_qty1", orderGoodsQties[0]);
                bundle.putSerializable("order_goods_qty2", orderGoodsQties[1]);
            }
        }
        bundle.putBoolean("is_truck_sale", isTruckSale);
        bundle.putBoolean("is_allow_negative_inventory", isAllowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", isAllowSaleNegativeInventory);
        bundle.putBoolean("is_price_change_by_lu_qty", isPriceChangeByluQty);
        bundle.putBoolean("is_use_discount_rate", useDiscountRate);
        bundle.putBoolean("manual_approve_order_modified_price", manualApproveOrderModifiedPrice);
        bundle.putString("approve_order_modified_price_control", approveOrderModifiedPriceControl);
        bundle.putBoolean("manual_approve_order_unnormal_price", manualApproveOrderUnnormalPrice);
        bundle.putString("approve_order_unnormal_price_control", approveOrderUnnormalPriceControl);
        bundle.putBoolean("manual_approve_order_gift", manualApproveOrderGift);
        bundle.putString("approve_order_gift_control", approveOrderGiftControl);
        bundle.putString("customer_id", order.getCustomer());
        bundle.putString("delivery_warehouse", order.getDeliveryWarehouse());
        // A goods with no price-change setting is passed as allowing price change. This is read
        // from the goodsVo passed in, before any swap to the record's goods below.
        if (goodsVo.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goodsVo.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }
        // 历史记录中的商品没有编码时使用记录里的商品
        goodsVo = isRecord && StringUtils.isEmpty(goodsVo.getId()) && record != null
                ? record.getGoods() : goodsVo;

        // Goods with an available period go to the period screen unless the order is of the
        // oweGoodsOrder type. An order with no type also skips this screen and falls to the
        // sale-mode routing.
        if (goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && !order.getType().equals(Order.Type.oweGoodsOrder)) {// 有效期商品
            bundle.putSerializable("goods", goodsVo);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(discountRate));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            activity.startActivityForResult(AvailablePeriodActivity.class,
                    bundle, 59, type);
        } else {
            // Three-unit goods send the goods, billing, discount and order type and status to the
            // three-unit editor. No record or stock detail is included.
            if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 多单位
                bundle.putSerializable("goods", goodsVo);
                bundle.putSerializable("billing", billing);
                bundle.putString("discount", ObjectUtils.toString(discountRate));
                bundle.putSerializable("orderType", order.getType());
                bundle.putSerializable("orderStatus", order.getStatus());
                activity.startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, type);
            } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 多单位
                bundle.putSerializable("record", record);
                bundle.putSerializable("goods", goodsVo);
                bundle.putSerializable("billing", billing);
                bundle.putString("discount", ObjectUtils.toString(discountRate));
                bundle.putSerializable("orderType", order.getType());
                bundle.putSerializable("orderStatus", order.getStatus());
                activity.startActivityForResult(PlaceOrderUnitActivity.class, bundle,
                        Common.REQUEST_PLACE_ORDER_UNIT, type);
            } else {
                // The record's small stock detail is passed whenever a record exists, whatever the
                // sale mode.
                if (record != null) {
                    bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
                }
                // sparePartsSales uses the small gift. Every other mode, including a null mode,
                // uses the big gift.
                if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {// 散件
                    bundle.putSerializable("gift", billing.getGiftSmall());
                } else {// 整件
                    bundle.putSerializable("gift", billing.getGiftBig());
                }
                // An existing small detail is used first, then an existing big one; for type 2,
                // the goods' qty and orderQty are copied into it first. Only when neither exists
                // is a new detail built.
                if (billing.getOrderDtlSmall() != null) {
                    if (type == 2) {
                        billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                        billing.getOrderDtlSmall().setOrderQty(goodsVo.getOrderQty());
                    }
                    bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
                } else if (billing.getOrderDtlBig() != null) {
                    if (type == 2) {
                        billing.getOrderDtlBig().setQty(goodsVo.getQty());
                        billing.getOrderDtlBig().setOrderQty(goodsVo.getOrderQty());
                    }
                    bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
                } else {
                    OrderDtlVo orderDtl;
                    // A new detail is built from the record's small stock detail when there is
                    // one. Its price and unit follow the record goods' mode: sparePartsSales uses
                    // the base price and unit, other modes use the lu ones, and a null mode uses
                    // the base ones.
                    if (record != null && record.getOrderStockDtlSmall() != null) {
                        orderDtl = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
                        if (record.getGoods().getSaleMode() != null) {
                            orderDtl.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales)
                                    ? record.getGoods().getPrice() : record.getGoods().getLuPrice());
                            orderDtl.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales)
                                    ? record.getGoods().getUnit() : record.getGoods().getLuUnit());
                        } else {
                            orderDtl.setSalePrice(record.getGoods().getPrice());
                            orderDtl.setSaleUnit(record.getGoods().getUnit());
                        }

                    } else {
                        // With no usable record, spare-parts goods get a new small detail and all
                        // others a new big detail, built from the goods.
                        if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {// 散件
                            orderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
                        } else {
                            orderDtl = OrderUtils.getOrderDtlBig(goodsVo);
                        }
                    }
                    // The discount rate is set only on a newly built detail. A detail taken from
                    // the billing keeps the rate it already has.
                    orderDtl.setDiscountRate(discountRate);
                    bundle.putSerializable("order_dtl", orderDtl);
                }
                Goods.SaleMode saleModel = goodsVo.getSaleMode();
                // The sale mode is stored on the controller before launch, and may be needed when
                // the editor result comes back.
                controller.setGoodsSaleMode(saleModel);
                bundle.putSerializable("saleMode", saleModel);
                bundle.putSerializable("orderType", order.getType());
                bundle.putSerializable("orderStatus", order.getStatus());
                bundle.putSerializable("goods", goodsVo);
                activity.startActivityForResult(PlaceOrderActivity.class, bundle,
                        Common.REQUEST_PLACE_ORDER, type);
            }
        }
    }

    // Applies the discount only when the rate is above zero, treating it as a percentage. For
    // example, 12.50 at rate 80 gives 12.50 × 80 / 100 = 10.00. A null, zero or negative rate
    // returns the price unchanged.
    private BigDecimal applyDiscount(BigDecimal salePrice) {
        BigDecimal discountRate = controller.getDiscount();
        if (null != discountRate && discountRate.compareTo(BigDecimal.ZERO) == 1) {
            return salePrice.multiply(discountRate).divide(new BigDecimal(100));
        }
        return salePrice;
    }

    // Opens the combined-promotion screen with request code 72. It passes the order detail,
    // truck-sale and negative-inventory flags, the order type and a delivery warehouse.
    private void openCombinedPromotion(Billing billing, GoodsVo goods) {
        BigDecimal discountRate = controller.getDiscount();
        OrderVo order = controller.getOrder();
        boolean isAllowNegativeInventory = controller.getIsAllowNegativeInventory();
        boolean isAllowSaleNegativeInventory = controller.getIsAllowSaleNegativeInventory();
        Customer customer = controller.getCustomer();
        int type = controller.getType();
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtl;
        // An existing big detail is reused as it is. Otherwise a new big detail is built from the
        // goods and given the current discount rate.
        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtl = billing.getOrderDtlBig();
        } else {
            orderDtl = OrderUtils.getOrderDtlBig(goods);
            orderDtl.setDiscountRate(discountRate);
        }
        bundle.putSerializable("order_dtl", orderDtl);
        // The truck-sale flag is read through isTrucSale, while openGoodsEditor reads
        // getIsTruckSale.
        bundle.putBoolean("is_truck_sale", controller.isTrucSale());
        bundle.putSerializable("orderType", order.getType());
        bundle.putBoolean("is_allow_negative_inventory", isAllowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", isAllowSaleNegativeInventory);
        // The delivery warehouse comes from the customer here, whereas openGoodsEditor takes it
        // from the order.
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());
        activity.startActivityForResult(CombinedPromotionGoodsActivity.class, bundle,
                72, type);
    }

    // Chooses the keyboard by sale mode: three-unit goods get the three keyboard, bulkSales the
    // double keyboard, and all others the number keyboard. For sales, a price check can come
    // first: it runs only when manual approval of unusual prices is on and the control value is
    // "1" or "0"; in every other case the keyboard opens at once.
    private void showKeyboard(final Billing billing, final GoodsVo goodsVo) {
        int type = controller.getType();
        boolean isBillingReturn = controller.getIsBillingReturn();//退货开单
        boolean manualApproveOrderUnnormalPrice = controller.getManualApproveOrderUnnormalPrice();// 手工审批权限_异常订货单价
        String approveOrderUnnormalPriceControl = controller.getApproveOrderUnnormalPriceControl();// 订货单价异常控制

        // When type is 41 or the billing-return flag is set, no price check runs and the keyboard
        // for the sale mode opens directly.
        if (type == 41 || isBillingReturn) {// 退货不做价格控制
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                controller.showThreeKeyboard(billing, goodsVo);
            } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                controller.showDoubleKeyboard(billing, goodsVo);
            } else {
                controller.showNumberKeyboard(billing, goodsVo);
            }
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 三单位键盘
            // With control "1", a price outside the bounds blocks the keyboard. The dialog's
            // confirm only dismisses loading, and the keyboard is not opened on this path.
            if (manualApproveOrderUnnormalPrice &&
                    StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) &&
                    approveOrderUnnormalPriceControl.equals("1")) {
                // For each level, the billing's existing detail is used if present; otherwise one
                // is built from the goods. Only the first non-null level in big, centre, small
                // order is checked.
                final OrderDtlVo orderDtlBig;
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
                }
                final OrderDtlVo orderDtlCenter;
                if (billing.getOrderDtlCenter() != null) {
                    orderDtlCenter = billing.getOrderDtlCenter();
                } else {
                    orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
                }
                final OrderDtlVo orderDtlSmall;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
                }
                final BigDecimal luQty = goodsVo.getLuQty();
                final BigDecimal midQty = goodsVo.getMidQty();
                // The big level is compared against its own bounds without conversion. A null sale
                // price counts as zero, so with a minimum of 5 and no price, 0 < 5 and the
                // below-bound dialog is shown.
                if (orderDtlBig != null) {
                    BigDecimal salePrice;
                    if (orderDtlBig.getSalePrice() != null) {
                        salePrice = orderDtlBig.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    final BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    final BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    // The lower bound is tested first, so a price below the minimum is never also
                    // tested against the maximum. A price equal to either bound passes.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlBig.getGoodsName()
                                        + "\u7684\u6574\u4ef6\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            // Only the confirm id is handled. It dismisses the
                                            // loading indicator and leaves the keyboard closed.
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlBig.getGoodsName()
                                        + "\u7684\u6574\u4ef6\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlCenter != null) {
                    BigDecimal salePrice;
                    if (orderDtlCenter.getSalePrice() != null) {
                        salePrice = orderDtlCenter.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    // The centre level's bounds are treated as big-unit values and converted
                    // through NumberUtils by dividing by luQty and multiplying by midQty. For
                    // example, a minimum of 120 with luQty 12 and midQty 4 gives 120 / 12 × 4 =
                    // 40.
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                    }

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlCenter.getGoodsName()
                                        + "\u7684\u4e2d\u5305\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlCenter.getGoodsName()
                                        + "\u7684\u4e2d\u5305\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        // The price is within the converted centre bounds, or they are null, so
                        // the three-unit keyboard opens.
                        controller.showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice;
                    if (orderDtlSmall.getSalePrice() != null) {
                        salePrice = orderDtlSmall.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // Small-level bounds are converted by dividing by luQty only. For example, a
                    // maximum of 120 with luQty 12 becomes 10 per small unit.
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlSmall.getGoodsName()
                                        + "\u7684\u6563\u4ef6\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlSmall.getGoodsName()
                                        + "\u7684\u6563\u4ef6\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showThreeKeyboard(billing, goodsVo);
                    }
                } else {
                    // With no detail at any level, there is nothing to check and the keyboard
                    // opens directly.
                    controller.showThreeKeyboard(billing, goodsVo);
                }
            } else if (manualApproveOrderUnnormalPrice &&
                    StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) &&
                    approveOrderUnnormalPriceControl.equals("0")) {
                // With control "0", the same levels and conversions are checked, but the dialog
                // only warns. Yes opens the keyboard and no dismisses loading.
                final OrderDtlVo orderDtlBig;
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
                }
                final OrderDtlVo orderDtlCenter;
                if (billing.getOrderDtlCenter() != null) {
                    orderDtlCenter = billing.getOrderDtlCenter();
                } else {
                    orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
                }
                final OrderDtlVo orderDtlSmall;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
                }
                final BigDecimal luQty = goodsVo.getLuQty();
                final BigDecimal midQty = goodsVo.getMidQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice;
                    if (orderDtlBig.getSalePrice() != null) {
                        salePrice = orderDtlBig.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    final BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    final BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlBig.getGoodsName()
                                        + "\u7684\u6574\u4ef6\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                // Confirming continues to the same three-unit
                                                // keyboard that a price within the bounds would
                                                // open.
                                                controller.showThreeKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlBig.getGoodsName()
                                        + "\u7684\u6574\u4ef6\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showThreeKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlCenter != null) {
                    BigDecimal salePrice;
                    if (orderDtlCenter.getSalePrice() != null) {
                        salePrice = orderDtlCenter.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Same centre conversion as in the blocking branch: divide by luQty, then
                        // multiply by midQty.
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                    }

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlCenter.getGoodsName()
                                        + "\u7684\u4e2d\u5305\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showThreeKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlCenter.getGoodsName()
                                        + "\u7684\u4e2d\u5305\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showThreeKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice;
                    if (orderDtlSmall.getSalePrice() != null) {
                        salePrice = orderDtlSmall.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Same small conversion as in the blocking branch: divide by luQty only.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlSmall.getGoodsName()
                                        + "\u7684\u6563\u4ef6\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showThreeKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlSmall.getGoodsName()
                                        + "\u7684\u6563\u4ef6\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showThreeKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showThreeKeyboard(billing, goodsVo);
                    }
                } else {
                    controller.showThreeKeyboard(billing, goodsVo);
                }
            } else {
                // Approval is off or the control is neither "1" nor "0", so no price check runs
                // for three-unit goods.
                controller.showThreeKeyboard(billing, goodsVo);
            }

        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 多单位
            // bulkSales goods are checked on two levels only, big then small, and open the double
            // keyboard. Small bounds are divided by luQty, and there is no centre level.
            if (manualApproveOrderUnnormalPrice &&
                    StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) &&
                    approveOrderUnnormalPriceControl.equals("1")) {
                final OrderDtlVo orderDtlBig;
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
                }
                final OrderDtlVo orderDtlSmall;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
                }
                // luQty is used only for the small-level conversion. The big-level bounds are
                // compared as stored.
                final BigDecimal luQty = goodsVo.getLuQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice;
                    if (orderDtlBig.getSalePrice() != null) {
                        salePrice = orderDtlBig.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    final BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    final BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlBig.getGoodsName()
                                        + "\u7684\u6574\u4ef6\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlBig.getGoodsName()
                                        + "\u7684\u6574\u4ef6\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showDoubleKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice;
                    if (orderDtlSmall.getSalePrice() != null) {
                        salePrice = orderDtlSmall.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlSmall.getGoodsName()
                                        + "\u7684\u6563\u4ef6\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlSmall.getGoodsName()
                                        + "\u7684\u6563\u4ef6\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showDoubleKeyboard(billing, goodsVo);
                    }
                } else {
                    // With neither a big nor a small detail, the double keyboard opens without a
                    // check.
                    controller.showDoubleKeyboard(billing, goodsVo);
                }
            } else if (manualApproveOrderUnnormalPrice &&
                    StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) &&
                    approveOrderUnnormalPriceControl.equals("0")) {
                final OrderDtlVo orderDtlBig;
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
                }
                final OrderDtlVo orderDtlSmall;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
                }
                final BigDecimal luQty = goodsVo.getLuQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice;
                    if (orderDtlBig.getSalePrice() != null) {
                        salePrice = orderDtlBig.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    final BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    final BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlBig.getGoodsName()
                                        + "\u7684\u6574\u4ef6\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                // Confirming the warning opens the double keyboard,
                                                // the same as a price within the bounds.
                                                controller.showDoubleKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlBig.getGoodsName()
                                        + "\u7684\u6574\u4ef6\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showDoubleKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showDoubleKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice;
                    if (orderDtlSmall.getSalePrice() != null) {
                        salePrice = orderDtlSmall.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlSmall.getGoodsName()
                                        + "\u7684\u6563\u4ef6\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showDoubleKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtlSmall.getGoodsName()
                                        + "\u7684\u6563\u4ef6\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showDoubleKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showDoubleKeyboard(billing, goodsVo);
                    }
                } else {
                    controller.showDoubleKeyboard(billing, goodsVo);
                }
            } else {
                // No applicable control value, so bulkSales goods skip the price check.
                controller.showDoubleKeyboard(billing, goodsVo);
            }
        } else {//整件 散件
            // Single-unit goods check one detail chosen by sale mode: entireSales uses the big one
            // and sparePartsSales the small one, each taken from the billing or built from the
            // goods.
            if (manualApproveOrderUnnormalPrice &&
                    StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("1")) {
                OrderDtlVo orderDtl;
                if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                    orderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                } else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
                    orderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                } else {
                    // Any other sale mode has no detail to check, so it falls through to the
                    // number keyboard without a check.
                    orderDtl = null;
                }
                if (orderDtl != null) {
                    BigDecimal salePrice;
                    if (orderDtl.getSalePrice() != null) {
                        salePrice = orderDtl.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    final BigDecimal minSalePrice = orderDtl.getMinSalePrice();
                    final BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
                    // Bounds are compared as stored with no unit conversion, since the chosen
                    // detail already matches the goods' single sale unit.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtl.getGoodsName()
                                        + "\u7684\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtl.getGoodsName()
                                        + "\u7684\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]\uff0c\u4e0d\u80fd\u4e0b\u5355\u3002",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showNumberKeyboard(billing, goodsVo);
                    }
                } else {
                    controller.showNumberKeyboard(billing, goodsVo);
                }
            } else if (manualApproveOrderUnnormalPrice &&
                    StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("0")) {
                OrderDtlVo orderDtl;
                if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                    orderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                } else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
                    orderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                } else {
                    orderDtl = null;
                }
                if (orderDtl != null) {
                    BigDecimal salePrice;
                    if (orderDtl.getSalePrice() != null) {
                        salePrice = orderDtl.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    final BigDecimal minSalePrice = orderDtl.getMinSalePrice();
                    final BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtl.getGoodsName()
                                        + "\u7684\u9500\u552e\u4ef7\u4e0b\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                // Confirming the warning opens the number keyboard
                                                // despite the out-of-bound price.
                                                controller.showNumberKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(activity,
                                R.string.tips, "[\u5df2\u8d85\u8fc7\u8be5\u5546\u54c1\uff1a" + orderDtl.getGoodsName()
                                        + "\u7684\u9500\u552e\u4ef7\u4e0a\u9650\uff1a"
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "\uff01]  \u662f\u5426\u7ee7\u7eed\uff1f",
                                R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes://确定
                                                controller.showNumberKeyboard(billing, goodsVo);
                                                break;
                                            case R.id.tv_no://取消
                                                activity.dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        controller.showNumberKeyboard(billing, goodsVo);
                    }
                } else {
                    controller.showNumberKeyboard(billing, goodsVo);
                }
            } else {
                // With approval off or another control value, single-unit goods open the number
                // keyboard directly.
                controller.showNumberKeyboard(billing, goodsVo);
            }
        }

    }

    // Scans the controller's current records in order and returns the first whose goods id equals
    // the given id, or null when none match. Each call reads the list afresh.
    private Record findRecordByGoodsId(String goodsId) {
        List<Record> records = controller.getRecords();
        for (Record record : records) {
            if (record.getGoodsId().equals(goodsId)) {
                return record;
            }
        }
        return null;
    }

    // Loads all images for one goods id in the background and shows them in the large-image view
    // through the controller. Every outcome ends by dismissing the loading indicator.
    private void loadGoodsImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(activity, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {

            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                // A null result gets a long toast with the load-failure text. A non-null result is
                // handled by its status.
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS://加载成功
                            ArrayList<String> srcList = new ArrayList<String>();
                            List<Image> imageList = result.getImageList();
                            if (CollectionUtils.isNotEmpty(imageList)) {
                                // Only images with a non-empty source URL are kept. A list whose
                                // images all lack URLs is treated the same as an empty one.
                                for (int i = 0, size = imageList.size(); i < size; i++) {
                                    String imageUrl = imageList.get(i).getSourceUrl();
                                    if (StringUtils.isNotEmpty(imageUrl)) {
                                        srcList.add(imageUrl);
                                    }
                                }
                                // No usable URL shows a short toast with the no-image text.
                                // Otherwise the URLs are passed on in their original order.
                                if (CollectionUtils.isEmpty(srcList)) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.no_image_data));
                                } else {
                                    controller.selectLargeImage(srcList);
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.no_image_data));
                            }
                            break;
                        default:
                            // Any non-success status is handed to AsyncTaskUtils.handleMessage
                            // with code 6 and no extra action.
                            AsyncTaskUtils.handleMessage(activity, result, 6, null);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_fail));
                }
                // Runs after every branch, including failure and null results, so loading is
                // always dismissed once the callback runs.
                activity.dismissLoading();
            }
        });
        // The task runs asynchronously; the callback above receives its result.
        task.execute();
    }

}
