package ue.ykx.logistics_application.view;
import android.view.View;

import java.math.BigDecimal;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;

/**
 * Price-limit check and field formatting for an order line. The minimum and maximum prices on each
 * detail line are at whole-unit scale. They are converted to the line's own unit before comparing.
 */
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {
    private OrderDtlVo bigDtl;
    private OrderDtlVo centerDtl;
    private GoodsVo goods;
    private boolean isAutoFill = false;
    private boolean billingReturn = false;
    /**
     * Read by checkSalePrice together with isAutoFill. "1" blocks an out-of-range price and "0"
     * only warns. Any other value, null included, skips the range check, and so does isAutoFill
     * being false.
     */
    private String approveUnnormalPriceControl;
    private int billType;
    //小单位对大单位的单位关系
    private BigDecimal bigUnitRatio = BigDecimal.ONE;
    //中单位对小单位的单位关系
    private BigDecimal centerUnitRatio = BigDecimal.ONE;
    private OrderDtlVo bigOrderDtl;

    /**
     * Decides whether confirm() runs now, only after a yes in a warning dialog, or not at all.
     * Only the first detail with a non-zero sale quantity is checked, in the order bigOrderDtl,
     * centerDtl, bigDtl. Once one has a quantity, the later ones are never compared against their
     * limits. If no detail has a quantity, it falls through to confirm().
     */
    private void checkSalePrice() {
        //计算最小与最大销售价
        if (billType == 41 || billingReturn) {
            // Bill type 41 and returns skip every price-limit check.
            confirm();
            return;
        }

        // Read together, the two conditions send only isAutoFill plus "1" to the blocking branch
        // below. Only isAutoFill plus "0" reaches the warning branch. Every other combination
        // confirms at once.
        if (!isAutoFill || !StringUtils.isNotEmpty(approveUnnormalPriceControl) || !approveUnnormalPriceControl.equals("1")) {
            if (!isAutoFill || !StringUtils.isNotEmpty(approveUnnormalPriceControl) || !approveUnnormalPriceControl.equals("0")) {
                confirm();
                return;
            }
            // 超出价格上下限时询问是否继续
            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                // A missing sale price counts as zero, so any positive lower limit flags it rather
                // than compareTo failing on null.
                BigDecimal salePrice;
                if (bigOrderDtl.getSalePrice() != null) {
                    salePrice = bigOrderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                // compareTo ignores scale, so a price equal to a limit passes even when written
                // differently, such as 10.0 against 10. The lower limit is tested before the upper
                // one.
                if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                            R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
                            });
                } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                            R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
                            });
                } else {
                    confirm();
                }
            } else if (centerDtl != null && NumberUtils.isNotZero(centerDtl.getSaleQty())) {
                BigDecimal salePrice;
                if (centerDtl.getSalePrice() != null) {
                    salePrice = centerDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minSalePrice = centerDtl.getMinSalePrice();
                BigDecimal maxSalePrice = centerDtl.getMaxSalePrice();
                // The limits are per whole unit. Dividing by bigUnitRatio gives the per-piece
                // price, and multiplying by centerUnitRatio gives the middle-pack price. With a
                // lower limit of 120, bigUnitRatio 12 and centerUnitRatio 6, the compared limit is
                // 120 / 12 * 6 = 60. With both ratios left at ONE, the limit is used unchanged.
                // The converted value is also what the dialog shows.
                if (minSalePrice != null) {
                    minSalePrice = NumberUtils.divide(minSalePrice, bigUnitRatio);
                    minSalePrice = NumberUtils.multiply(minSalePrice, centerUnitRatio);
                }
                if (maxSalePrice != null) {
                    maxSalePrice = NumberUtils.divide(maxSalePrice, bigUnitRatio);
                    maxSalePrice = NumberUtils.multiply(maxSalePrice, centerUnitRatio);
                }
                if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                            R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
                            });
                } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                            R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
                            });
                } else {
                    confirm();
                }
            } else if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getSaleQty())) {
                BigDecimal salePrice;
                if (bigDtl.getSalePrice() != null) {
                    salePrice = bigDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minSalePrice = bigDtl.getMinSalePrice();
                BigDecimal maxSalePrice = bigDtl.getMaxSalePrice();
                // bigDtl's limits are only divided by bigUnitRatio, so they are compared at
                // per-piece scale, matching its 散件 message. A limit of 120 with bigUnitRatio 12
                // becomes 10.
                if (minSalePrice != null) {
                    minSalePrice = NumberUtils.divide(minSalePrice, bigUnitRatio);
                }
                if (maxSalePrice != null) {
                    maxSalePrice = NumberUtils.divide(maxSalePrice, bigUnitRatio);
                }
                if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                            R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
                            });
                } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                            R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        case R.id.tv_yes:
                                            confirm();
                                            break;
                                    }
                                }
                            });
                } else {
                    confirm();
                }
            } else {
                confirm();
            }
            // Returning here keeps the warning path from also running the blocking checks below.
            return;
        }

        // 超出价格上下限时不允许下单
        if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
            BigDecimal salePrice;
            if (bigOrderDtl.getSalePrice() != null) {
                salePrice = bigOrderDtl.getSalePrice();
            } else {
                salePrice = BigDecimal.ZERO;
            }
            BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
            BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
            // Blocking variant: confirm() is never called on this path. The confirm button only
            // clears the loading state.
            if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "，不能下单。",
                        R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                switch (viewId) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
            } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "，不能下单。",
                        R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                switch (viewId) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
            } else {
                confirm();
            }
        } else if (centerDtl != null && NumberUtils.isNotZero(centerDtl.getSaleQty())) {
            BigDecimal salePrice;
            if (centerDtl.getSalePrice() != null) {
                salePrice = centerDtl.getSalePrice();
            } else {
                salePrice = BigDecimal.ZERO;
            }
            BigDecimal minSalePrice = centerDtl.getMinSalePrice();
            BigDecimal maxSalePrice = centerDtl.getMaxSalePrice();
            // Same conversion as in the warning path. The two must stay in step, or a price could
            // pass one branch and fail the other for the same limits.
            if (minSalePrice != null) {
                minSalePrice = NumberUtils.divide(minSalePrice, bigUnitRatio);
                minSalePrice = NumberUtils.multiply(minSalePrice, centerUnitRatio);
            }
            if (maxSalePrice != null) {
                maxSalePrice = NumberUtils.divide(maxSalePrice, bigUnitRatio);
                maxSalePrice = NumberUtils.multiply(maxSalePrice, centerUnitRatio);
            }
            if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "，不能下单。",
                        R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                switch (viewId) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
            } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "，不能下单。",
                        R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                switch (viewId) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
            } else {
                confirm();
            }
        } else if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getSaleQty())) {
            BigDecimal salePrice;
            if (bigDtl.getSalePrice() != null) {
                salePrice = bigDtl.getSalePrice();
            } else {
                salePrice = BigDecimal.ZERO;
            }
            BigDecimal minSalePrice = bigDtl.getMinSalePrice();
            BigDecimal maxSalePrice = bigDtl.getMaxSalePrice();
            if (minSalePrice != null) {
                // Same per-piece scaling as in the warning path for bigDtl.
                minSalePrice = NumberUtils.divide(minSalePrice, bigUnitRatio);
            }
            if (maxSalePrice != null) {
                maxSalePrice = NumberUtils.divide(maxSalePrice, bigUnitRatio);
            }
            if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "，不能下单。",
                        R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                switch (viewId) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
            } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "，不能下单。",
                        R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                switch (viewId) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
            } else {
                confirm();
            }
        } else {
            confirm();
        }
    }

    /**
     * Strips grouping commas for an edit field, so "1,200" becomes "1200". A value that isNotZero
     * rejects gives an empty string, so the field shows blank instead of zero. The argument must
     * not be null, since replaceAll is called on it.
     */
    public String getEtText(String qtyOrPrice) {
        return NumberUtils.isNotZero(qtyOrPrice.replaceAll(",", "")) ? qtyOrPrice.replaceAll(",", "") : "";
    }

    /**
     * The numeric counterpart: formats with grouping, passing len through to the formatter, then
     * drops the commas so the text can be edited and parsed back. A value that isNotZero rejects
     * gives an empty string.
     */
    public String getEtText(BigDecimal qtyOrPrice, int... len) {
        return NumberUtils.isNotZero(qtyOrPrice) ? NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyOrPrice, len).replaceAll(",", "") : "";
    }

    /**
     * Joins category, brand and spec with "/", skipping empty parts. goods must be set before this
     * is called.
     */
    public String getTypeBrandSpec() {
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(goods.getCategoryName())) {
            typeBrandSpec = goods.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getBrandName())) {
            typeBrandSpec += goods.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getSpec())) {
            typeBrandSpec += goods.getSpec();
        } else {
            // With no spec, the last part added ends in "/", which is cut here. Category "Tea" and
            // brand "Green" give "Tea/Green" rather than "Tea/Green/". With all three empty, the
            // result stays "".
            if (typeBrandSpec.length() > 0) {
                typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
            }
        }
        return typeBrandSpec;
    }
}
