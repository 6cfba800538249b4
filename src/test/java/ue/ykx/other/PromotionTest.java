/*
 * Checks the time-promotion screens for a salesman. The list shows one promotion, 夏季饮料特价, and
 * tapping its row opens the details. The details list first shows two goods lines; after the
 * tv_customer tab is tapped, the same list view shows one customer line.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;

import org.junit.Test;

import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
import ue.ykx.R;
import ue.ykx.other.promotion.PromotionActivity;
import ue.ykx.other.promotion.PromotionDetailsActivity;

public class PromotionTest extends OtherScreens {

    @Test
    public void salesmanReadsPromotion() throws Exception {
        Activity promotions = openFromOther(SALESMAN, R.id.layout_promotion);
        assertTrue(promotions instanceof PromotionActivity);
        AbsListView list = rows(promotions, R.id.lv_promotions, 1);
        assertEquals("夏季饮料特价", ((TimePromotion) data(list).getItem(0)).getName());
        tapRow(list, 0);
        Activity details = next(promotions);
        assertTrue(details instanceof PromotionDetailsActivity);
        // The details load in the background, and the promotion's name lands in txt_cuetomer_name;
        // the remarks are checked once the name is there.
        waitUntil(() -> text(details, R.id.txt_cuetomer_name).equals("夏季饮料特价"));
        assertEquals("六月饮料促销", text(details, R.id.txt_remarks));

        AbsListView rows = rows(details, R.id.lv_promotion_details, 2);
        assertEquals("矿泉水550ml", ((TimePromotionGoodsDtlVo) data(rows).getItem(0)).getGoodsName());
        // intValue drops the fraction of the BigDecimal, so a luPrice of 36.50 would also pass as
        // 36.
        assertEquals(36, ((TimePromotionGoodsDtlVo) data(rows).getItem(0)).getLuPrice().intValue());
        click(details, R.id.tv_customer);
        assertEquals(details.getString(R.string.customer), text(details, R.id.tv_customer));
        // The customer tab refills lv_promotion_details in place, so the rows are fetched again,
        // this time expecting one.
        rows = rows(details, R.id.lv_promotion_details, 1);
        assertEquals(1, data(rows).getCount());
        assertEquals("永辉超市", ((TimePromotionCustomerDtlVo) data(rows).getItem(0)).getCustomerName());
    }
}
