package ue.ykx.order;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * Order entry screen that lists goods for billing, shows the running cart and opens quantity
 * keyboards. Rows can come either from the goods list or from the saved records.
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener ,EditListHandler.ActionControl{


    private TextView headerText;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private ShoppingCartAdapter shoppingCartAdapter;

    private TextView cartCountView;

    private TextView billingCountText;

    private TextView amountText;

    private TextView quantityTextView;

    private TextView amountTextView;

    private ImageView cartIcon;

    private View orderStockIcon;

    private View bottomView;

    private View emptyView;

    private TextView discountRateView;

    private int orderType;

    private boolean discountEnabled = false;

    private boolean keyboardShown = false;

    private boolean showGoodsImage;

    /**
     * Only the value 22 changes behaviour here. It makes the whole-unit price apply only to
     * entireSales goods, instead of to every mode except sparePartsSales.
     */
    private int billingType = 0;

    protected boolean autoFillEnabled = false;

    private Customer customer;

    private BigDecimal defaultDiscountRate = new BigDecimal(100);

    private ShoppingCartFragment shoppingCartFragment;

    private NewScreenFragmentEdit editScreenFragment;

    private NewScreenFragmentColon colonScreenFragment;

    /**
     * The edit status manager.
     */
    private EditStatusManager editStatusManager;

    private Map<Setting.Code, Setting> settingMap;

    private FragmentManager fragmentManager;

    /**
     * Read by the row binder only when it holds exactly two entries. The first gives the main
     * quantity text and the second the text after "/".
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    /**
     * While true, tapping a row's quantity area opens no keyboard, although any edit in progress
     * is still cancelled.
     */
    private boolean fieldsLocked;

    /**
     * When true, each row is bound from records by position, and the adapter's GoodsVo is used
     * only for fallback price, unit and promotion flags.
     */
    private boolean recordMode;

    private List<Record> records;

    private void initTitleViews() {
        headerText = (TextView) findViewById(R.id.txt_title_small);
        headerText.setVisibility(View.VISIBLE);
        cartCountView = (TextView) findViewById(R.id.txt_set_entry_num0);
        billingCountText = (TextView) findViewById(R.id.txt_set_entry_num);
        quantityTextView = (TextView) findViewById(R.id.txt_total);
        amountText = (TextView) findViewById(R.id.txt_amount);
        amountTextView = (TextView) findViewById(R.id.tv_yet_record);
        discountRateView = (TextView) findViewById(R.id.txt_discount);
    }

    private void initActionViews() {
        orderStockIcon = findViewById(R.id.iv_order_stock);
        bottomView = findViewById(R.id.tv_finish);
        emptyView = findViewById(R.id.tv_temporary);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
    }

    /**
     * Both screen fragments get autoFillEnabled as "isChecked" when they are created. Changing the
     * field later does not reach them.
     */
    private void initFragments() {
        editScreenFragment = new NewScreenFragmentEdit();
        Bundle data = new Bundle();
        data.putBoolean("isChecked", autoFillEnabled);
        editScreenFragment.setArguments(data);
        showFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
        shoppingCartFragment = new ShoppingCartFragment();
        colonScreenFragment = new NewScreenFragmentColon();
        Bundle data2 = new Bundle();
        data2.putBoolean("isChecked", autoFillEnabled);
        colonScreenFragment.setArguments(data2);
        showFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
        fragmentManager = getFragmentManager();
    }

    /**
     * Loads settings asynchronously. The loading indicator is dismissed on success, on error
     * status and on a null result alike.
     */
    private void loadSettings() {
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult loadSettingListAsyncTaskResult) {
                if (loadSettingListAsyncTaskResult != null) {
                    switch (loadSettingListAsyncTaskResult.getStatus()) {
                        // Status 0 is the only path that stores and applies settings. Any other
                        // status leaves settingMap unchanged.
                        case 0:
                            settingMap = loadSettingListAsyncTaskResult.getSettings();
                            applySettings(settingMap);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivity.this, loadSettingListAsyncTaskResult, 6);
                            break;
                    }
                } else {
                    // A null result has no status to inspect, so only the generic load-failure
                    // text is shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, loadSettingListAsyncTaskResult, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }

    private void initAdapters() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {


            // Builds underlined text: the price, then the yuan string, then "/" and the unit when
            // the unit is non-empty. A null or empty unit gives just the price and the currency.
            private Spanned formatPriceText(BigDecimal price, String unit) {
                StringBuilder priceText = new StringBuilder();
                priceText.append(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                priceText.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    priceText.append("/");
                    priceText.append(unit);
                }
                return Html.fromHtml("<u>" + priceText.toString() + "</u>");
            }


            // Writes nothing unless orderGoodsQtys has exactly two entries. The "/" suffix is set
            // only when the second text is non-empty.
            private void bindQtyText(ViewHolder viewHolder, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty,
                                     OrderStockDtlVo smallStockDtl, BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode, String luUnitName, String midUnitName, String smallUnitName) {
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String qtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivity.this, orderGoodsQtys[0], hasStockDtl, orderQty, qty, smallStockDtl, isTruckSale(), luQty, midQty, saleMode, luUnitName, midUnitName, smallUnitName);
                    String smallQtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivity.this, orderGoodsQtys[1], hasStockDtl, orderQty, qty, smallStockDtl, isTruckSale(), luQty, midQty, saleMode, luUnitName, midUnitName, smallUnitName);
                    viewHolder.setText(R.id.tv_qty, qtyText);
                    if (StringUtils.isNotEmpty(smallQtyText)) {
                        viewHolder.setText(R.id.txt_qty, "/" + smallQtyText);
                    }
                }
            }

            // Callers pass the package-promotion flag as disabled, so the historical price screen
            // opens only for goods without a package promotion. The customer must be set before
            // the tap.
            private void bindPriceClick(ViewHolder viewHolder, final String goodsId, final String goodsName, final OrderDtl.PriceSource priceSource, final BigDecimal price, final boolean disabled) {
                viewHolder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!disabled) {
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


            // The gift line is cleared first and then built in big, center, small order, so only
            // the units that are present appear, each appended after the previous one.
            private void bindBillingInfo(ViewHolder viewHolder, String goodsId, BigDecimal price, String unit, final Record record, final boolean packagePromotion) {
                Billing billing = getBilling(goodsId);
                if (billing.haveGift()) {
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
                // With an order detail, the quantity text uses the primary colour. Unit views are
                // shown for the units that exist, and the price comes from the Billing with
                // defaultDiscountRate.
                if (billing.haveOrderDtl()) {
                    viewHolder.setText(R.id.txt_price, billing.getSalePrice(BillingActivity.this, defaultDiscountRate, packagePromotion));
                    if (billing.getOrderDtlSmall() != null) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        viewHolder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        viewHolder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // With a big quantity, the center and small views are hidden unless they have
                    // their own values. In that case the gift layout is hidden instead.
                    if (billing.getOrderDtlBig() != null) {
                        viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null)
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        else
                            viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                        if (billing.getOrderDtlSmall() != null)
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        else
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        viewHolder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null)
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        else
                            viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        if (billing.getOrderDtlSmall() != null)
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        else
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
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
                    viewHolder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    // Package-promotion goods get plain gray price text without the underline,
                    // which matches their price tap being disabled.
                    if (packagePromotion) {
                        String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        if (StringUtils.isNotEmpty(unit)) {
                            priceText += "/" + unit;
                        }
                        viewHolder.setText(R.id.txt_price, priceText);
                        viewHolder.setText(R.id.tv_price, R.string.price_colon);
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        viewHolder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        viewHolder.setText(R.id.txt_price, formatPriceText(price, unit));
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        viewHolder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                bindItemBackground(viewHolder, billing, record);
            }

            // Background priority: an ordered item first, then an item with a record, then a
            // gift-only item, and otherwise the default selector.
            private void bindItemBackground(ViewHolder viewHolder, Billing billing, Record record) {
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

            @Override
            public void convert(final int position, ViewHolder viewHolder, final GoodsVo goods) {
                // Set before any branch, so the default image stays whenever no URL is bound.
                viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                if (recordMode) {
                    // The modulo wraps the position into records. An empty records list throws
                    // ArithmeticException here.
                    final Record item = records.get(position % records.size());
                    if (item != null) {
                        if (showGoodsImage) {
                            viewHolder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getGoodsId());
                        } else {
                            viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                        }
                        bindQtyText(viewHolder, item.getHasStockDtl(), item.getOrderQty(), item.getQty(), item.getOrderStockDtlSmall(), item.getGoods().getLuQty(), item.getGoods().getMidQty(), item.getGoods().getSaleMode(),
                                item.getLuUnit(), item.getMidUnit(), item.getUnit());
                        viewHolder.setText(R.id.txt_goods_name, item.getGoodsName());
                        if (keyboardShown) {
                            viewHolder.setText(R.id.txt_type_brand_spec, item.getSpec());
                        } else {
                            viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }
                        BigDecimal salePrice = null;
                        String unit = null;
                        // For threeUnitSales goods the two branches differ. Type 22 picks the
                        // small-unit price and unit, and every other type picks the large-unit
                        // ones.
                        if (item.getGoods().getSaleMode() != null) {
                            if (billingType == 22) {
                                salePrice = item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? item.getLuPrice() : item.getPrice();
                                unit = item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? item.getLuUnit() : item.getUnit();
                            } else {
                                salePrice = item.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? item.getPrice() : item.getLuPrice();
                                unit = item.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? item.getUnit() : item.getLuUnit();
                            }
                        } else {
                            // Without a sale mode on the record's goods, the price and unit fall
                            // back to the adapter's GoodsVo for this position.
                            salePrice = goods.getPrice();
                            unit = goods.getUnit();
                        }
                        // applyRate is applied before both the displayed price and the price sent
                        // to the history screen, so the two always agree.
                        bindBillingInfo(viewHolder, item.getGoodsId(), applyRate(salePrice), unit, item, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                        bindPriceClick(viewHolder, item.getGoodsId(), item.getGoodsName(), item.getPriceSource(), applyRate(salePrice), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    }
                } else {
                    BigDecimal salePrice = null;
                    String unit = null;
                    // The matching record, if any, supplies only the small-unit stock detail for
                    // the quantity text and the row background.
                    Record record = findRecord(goods.getId());
                    OrderStockDtlVo orderStockDtlVo = null;
                    if (record != null) {
                        orderStockDtlVo = record.getOrderStockDtlSmall();
                    }
                    bindQtyText(viewHolder, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(), orderStockDtlVo, goods
                            .getLuQty(), goods.getMidQty(), goods.getSaleMode(), goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                    if (showGoodsImage) {
                        viewHolder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                    } else {
                        viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                    }
                    viewHolder.setText(R.id.txt_goods_name, goods.getName());
                    if (goods.getAvailablePeriod() != null) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }

                    // With discount enabled the goods code is preferred over the barcode.
                    // Otherwise the barcode is preferred, and either one falls back to the other
                    // when empty.
                    if (discountEnabled) {
                        if (StringUtils.isNotEmpty(goods.getCode())) {
                            viewHolder.setText(R.id.txt_goods_code, goods.getCode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goods.getBarcode());
                        }
                    } else {
                        if (StringUtils.isNotEmpty(goods.getBarcode())) {
                            viewHolder.setText(R.id.txt_goods_code, goods.getBarcode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goods.getCode());
                        }
                    }
                    if (keyboardShown) {
                        viewHolder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                    } else {
                        viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }
                    // new goods hint
                    if (BooleanUtils.isTrue(goods.getIsNew())) {
                        viewHolder.setText(R.id.tv_goods_news, R.string.goods_news);
                        viewHolder.setTextColor(R.id.tv_goods_news, getResources().getColor(R.color.num_text));
                        viewHolder.setVisibility(R.id.tv_goods_news, View.VISIBLE);
                    } else {
                        viewHolder.setVisibility(R.id.tv_goods_news, View.GONE);
                    }

                    if (goods.getSaleMode() != null) {
                        if (billingType == 22) {
                            salePrice = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuPrice() : goods.getPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuUnit() : goods.getUnit();
                        } else {
                            salePrice = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getPrice() : goods.getLuPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getUnit() : goods.getLuUnit();
                        }
                    } else {
                        salePrice = goods.getPrice();
                        // Without a sale mode, package-promotion goods show the base price against
                        // the large unit. All other goods use the base unit.
                        unit = StringUtils.isEmpty(goods.getPackagePromotion()) ? goods.getUnit() : goods.getLuUnit();
                    }
                    bindBillingInfo(viewHolder, goods.getId(), applyRate(salePrice), unit, record, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    bindPriceClick(viewHolder, goods.getId(), goods.getName(), goods.getPriceSource(), applyRate(salePrice), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                }
                // The tap cancels any edit in progress before checking whether a keyboard may
                // open.
                viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editStatusManager.cancelEdit();
                        if (!fieldsLocked && goods != null) {
                            if (recordMode) {
                                final Record item = records.get(position % records.size());
                                // In record mode, threeUnitSales targets the center unit,
                                // entireSales the big unit and every other mode the small unit,
                                // all built from the record's stock detail. The sale mode must be
                                // non-null here.
                                Billing billing = item != null ? ((item.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales)) ? getBillingToCenter(item.getGoodsId(), item.getOrderStockDtl()) : (
                                        item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? getBillingToBig(item.getGoodsId(), item.getOrderStockDtl()) : getBillingToSmall(item.getGoodsId(), item.getOrderStockDtl()))) : new Billing();
                                chooseKeyboard(billing, item.getGoods());
                            } else {
                                // Outside record mode, threeUnitSales targets the big unit just
                                // like entireSales. Only the remaining modes target the small
                                // unit.
                                Billing billing = goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) ? getBillingToBig(goods.getId(), goods) : (goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? getBillingToBig(goods.getId(), goods) : getBillingToSmall(goods.getId(), goods));
                                chooseKeyboard(billing, goods);
                            }
                        }
                    }
                });
                viewHolder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImages(goods.getId());
                    }
                });
            }
        };

        // Cart rows ask for a keyboard by unit count: two units opens the double keyboard, one
        // unit the number keyboard, and three units the three-unit keyboard.
        shoppingCartAdapter = new ShoppingCartAdapter(this, R.layout.item_cart, orderType, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showDoubleUnitKeyboard(Billing billing, GoodsVo goods) {
                showDoubleKeyboard(billing, goods);
            }

            @Override
            public void showSingleUnitKeyboard(Billing billing, GoodsVo goods) {
                showNumverKeyboard(billing, goods);
            }

            @Override
            public void showTripleUnitKeyboard(Billing billing, GoodsVo goods) {
                showThreeKeyboard(billing, goods);
            }
        });
    }

}
