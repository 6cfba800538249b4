/*
 * Opens the historical price screen for one goods item, passing its id, name, price source and the
 * current price formatted at unit-price scale. The clickLocked value is fixed when the listener is
 * built, so a listener made while locked never opens the screen.
 */
package ue.ykx.supplier;

import android.os.Bundle;
import android.view.View;

import java.math.BigDecimal;

import ue.core.biz.entity.OrderDtl;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.order.HistoricalPriceActivity;
import ue.ykx.util.FieldLengthLimit;

class PriceHistoryClickListener implements View.OnClickListener {
    final BossPurchaseActivity activity;
    final boolean clickLocked;
    final String goodsId;
    final String goodsName;
    final OrderDtl.PriceSource priceSource;
    final BigDecimal currentPrice;
    PriceHistoryClickListener(BossPurchaseActivity act, boolean clickLocked, String goodsId, String goodsName,
                              OrderDtl.PriceSource priceSource, BigDecimal currentPrice) {
        this.activity = act;
        this.clickLocked = clickLocked;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.priceSource = priceSource;
        this.currentPrice = currentPrice;
    }

    @Override
    public void onClick(View v) {
        if (!clickLocked) {
            Bundle bundle = new Bundle();
            bundle.putString("goods_id", goodsId);
            bundle.putString("goods_name", goodsName);
            bundle.putSerializable("price_source", priceSource);
            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(currentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
            // The screen is started through the activity given at construction.
            activity.startActivity(HistoricalPriceActivity.class, bundle);
        }
    }
}
