/*
 * Opens the production-date batch screen directly, with the extras the billing screen would pass
 * for a sale: the goods, an empty Billing, discount "100", the sales-order type and type 1. It
 * then checks quantity entry per batch and the Billing that finishing returns.
 */
package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;

public class AvailablePeriodTest extends OrderTestBase {

    /**
     * Biscuits by production date, as the billing screen opens them (request 59) for a sale: more
     * than a batch holds is refused, the batches' quantities add up on the order line.
     */
    @Test
    public void salesmanSplitsQuantityByProductionDate() throws Exception {
        logIn(SALESMAN);
        GoodsVo goods = new GoodsVo();
        goods.setId("g0000000000000000000000000000002");
        goods.setName("苏打饼干");
        goods.setSaleMode(Goods.SaleMode.entireSales);
        goods.setUnit("袋");
        goods.setLuUnit("箱");
        // 12 bags make a case, and the case price of 90 equals 12 × 7.5.
        goods.setLuQty(new BigDecimal(12));
        goods.setLuPrice(new BigDecimal(90));
        goods.setPrice(new BigDecimal("7.5"));
        goods.setAvailablePeriod(new BigDecimal(365));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvailablePeriodActivity.class)
                .putExtra("goods", goods).putExtra("billing", new Billing()).putExtra("discount", "100")
                .putExtra("orderType", Order.Type.salesOrder).putExtra("type", 1);
        AvailablePeriodActivity periods = start(AvailablePeriodActivity.class, intent);
        ListView batches = (ListView) periods.findViewById(R.id.lv_available_period);
        // The data holds two batches of this goods.
        waitUntil(() -> batches.getAdapter() != null && batches.getAdapter().getCount() == 2);

        tapRow(batches, "2026-05-01");
        click(periods, R.id.btn_num4);
        click(periods, R.id.btn_ok);
        // 4 cases on the 2026-05-01 batch is more than it holds, so the entry is refused.
        assertEquals(periods.getString(R.string.toast_order_num_beyond_sale_qty), toast());
        // Back deletes the refused 4, so the next key makes the entry 2 rather than 42.
        click(periods, R.id.btn_back);
        click(periods, R.id.btn_num2);
        click(periods, R.id.btn_ok);
        tapRow(batches, "2026-06-01");
        click(periods, R.id.btn_num5);
        click(periods, R.id.btn_ok);
        // The batch row counts cases, the goods' large unit.
        assertEquals(true, holds(row(batches, "2026-05-01"), "2箱"));
        click(periods, R.id.tv_finish);

        Billing billing = (Billing) shadowOf(periods).getResultIntent().getSerializableExtra("billing");
        // The large-unit line adds both batches: 2 + 5 = 7.
        assertEquals(7, billing.getOrderDtlBig().getSaleQty().intValue());
        // One order line for each batch with a quantity.
        assertEquals(2, billing.getOrderDtlBigList().size());
    }
}
