/*
 * Responds to a tap on a billing row. When the billings list is not empty, it takes the billing at
 * the tapped position, finds its goods by id, and copies the goods' order quantity into the
 * billing's big-unit detail. When the type set by setType is 63, it also checks that the billing
 * has data, resolving its small, center and big details, and shows a loading-failure toast
 * otherwise. setBillings, setGoodsVos and setType must be called before clicks.
 */
package ue.ykx.order.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * 订单列表点击事件
 */
public class ShoppingCartListOnItemClickListenerForBililng implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // An empty list returns at once, so the position is never used as an index into an empty
        // list.
        if (CollectionUtils.isNotEmpty(billings)) {
            Billing billing = billings.get(position);
            GoodsVo goodsVo = findGoods(billing.getGoodsId());

            // Needs a big detail, matching goods and an order quantity on those goods; if any is
            // missing the detail is left untouched.
            if (billing.getOrderDtlBig() != null && goodsVo != null && goodsVo.getOrderQty() != null) {
                billing.getOrderDtlBig().setOrderQty(goodsVo.getOrderQty());
                // The goods quantity is copied only when the billing's quantity is zero or absent,
                // so a quantity already entered is kept.
                if (!NumberUtils.isNotZero(billing.getQty())) {
                    billing.getOrderDtlBig().setQty(goodsVo.getQty());
                }
            }

            if (type == 63) {
                if (billing.haveData()) {
                    final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                    if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(billing.getOrderDtl());
                        final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                    }
                } else {
                    ToastUtils.showShort(R.string.loading_fail);
                }
            }
        }
    }

    private List<Billing> billings = new ArrayList<Billing>();
    private List<GoodsVo> goodsVos = new ArrayList<GoodsVo>();
    private Context mContext;
    /**
     * Stays -1 until setType is called, and -1 skips the type-dependent branch.
     */
    private int type = -1;

    public ShoppingCartListOnItemClickListenerForBililng(Context context){
        this.mContext = context;
    }

    /**
     * Returns the first goods with an equal id, or null when the list is null or holds no match.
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

    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }

    public void setGoodsVos(List<GoodsVo> goodsVos) {
        this.goodsVos = goodsVos;
    }

    public void setType(int type) {
        this.type = type;
    }
}
