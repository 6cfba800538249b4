package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;

public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener{
    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;//商品可用生产日期列表适配器
    private List<GoodsStockAvailablePeriod> availablePeriods;//商品可用生产日期列表
    private List<OrderDtlVo> smallOrderDtls;//小包装商品订单明细
    private List<OrderDtlVo> centerOrderDtls;//中包装商品订单明细
    private List<OrderDtlVo> bigOrderDtls;//大包装商品订单明细
    private List<OrderDtlVo> giftSmallDtls;//赠送小包装商品订单明细
    private List<OrderDtlVo> giftCenterDtls;//赠送中包装商品订单明细
    private List<OrderDtlVo> giftBigDtls;//赠送大包装商品订单明细

    private EditText discountEdit;
    private Billing billing;
    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo centerDtl;
    private OrderDtlVo bigDtl;

    /**
     * 重新计算总金额
     */
    private void refreshTotalMoney() {
        BigDecimal bigPackgeMoney = BigDecimal.ZERO;//大包装总金额小计
        BigDecimal centerPackgeMoney = BigDecimal.ZERO;//中包装总金额小计
        BigDecimal smallPackgeMoney = BigDecimal.ZERO;//小包装总金额小计
        // With production dates loaded, money is summed over every row of the paid lists.
        // Otherwise only the three single details are priced. availablePeriods keeps whatever it
        // last held, because loadAvailablePeriods only replaces it when at least one date was
        // found.
        if(CollectionUtils.isNotEmpty(availablePeriods)){//可用生产日期列表不为空
            if(CollectionUtils.isNotEmpty(bigOrderDtls)){//大包装商品订单明细
                for(int i = 0, size = bigOrderDtls.size(); i < size; i++){
                    //金额=标准价格x数量x（折扣率/100）
                    BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtls.get(i).getSalePrice(),
                            bigOrderDtls.get(i).getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(bigOrderDtls.get(i)
                            .getDiscountRate()) ? bigOrderDtls.get(i).getDiscountRate() : new BigDecimal(100),new BigDecimal(100)));
                    // This writes into the list held by billing whenever the list came from
                    // billing, so the money is visible to other holders of that list.
                    bigOrderDtls.get(i).setMoney(money);//大包装金额小记
                    bigPackgeMoney = NumberUtils.add(bigPackgeMoney, money);//大包装总金额小计累加
                }
            }
            if(CollectionUtils.isNotEmpty(centerOrderDtls)){
                for(int i = 0, size = centerOrderDtls.size(); i < size; i++){
                    //金额=标准价格x数量x（折扣率/100）
                    BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtls.get(i).getSalePrice(),
                            centerOrderDtls.get(i).getShipQty()),NumberUtils.divide(NumberUtils.isNotZero(centerOrderDtls.get(i)
                            .getDiscountRate()) ? centerOrderDtls.get(i).getDiscountRate() : new BigDecimal(100),new BigDecimal(100)));
                    centerOrderDtls.get(i).setMoney(money);
                    centerPackgeMoney = NumberUtils.add(centerPackgeMoney, money);
                }
            }
            if(CollectionUtils.isNotEmpty(smallOrderDtls)){
                for(int i = 0, size = smallOrderDtls.size(); i < size; i++){
                    //金额=标准价格x数量x（折扣率/100）
                    BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtls.get(i).getSalePrice(),
                            smallOrderDtls.get(i).getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(smallOrderDtls.get(i)
                            .getDiscountRate()) ? smallOrderDtls.get(i).getDiscountRate() : new BigDecimal(100),new BigDecimal(100)));
                    smallOrderDtls.get(i).setMoney(money);
                    smallPackgeMoney = NumberUtils.add(smallPackgeMoney, money);
                }
            }
        } else {
            if(bigOrderDtl != null){//大包装商品订单明细
                //金额=标准价格x数量x（折扣率/100）
                BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(),
                        bigOrderDtl.getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(bigOrderDtl
                        .getDiscountRate()) ? bigOrderDtl.getDiscountRate() : new BigDecimal(100),new BigDecimal(100)));
                bigOrderDtl.setMoney(money);//大包装金额小记
                bigPackgeMoney = NumberUtils.add(bigPackgeMoney, money);//大包装总金额小计累加
            }
            if(centerDtl != null){
                //金额=标准价格x数量x（折扣率/100）
                BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(centerDtl.getSalePrice(),
                        centerDtl.getShipQty()),NumberUtils.divide(NumberUtils.isNotZero(centerDtl.getDiscountRate())
                        ? centerDtl.getDiscountRate() : new BigDecimal(100),new BigDecimal(100)));
                centerDtl.setMoney(money);
                centerPackgeMoney = NumberUtils.add(centerPackgeMoney, money);
            }
            if(bigDtl != null){
                //金额=标准价格x数量x（折扣率/100）
                BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(bigDtl.getSalePrice(),
                        bigDtl.getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(bigDtl.getDiscountRate())
                        ? bigDtl.getDiscountRate() : new BigDecimal(100),new BigDecimal(100)));
                bigDtl.setMoney(money);
                smallPackgeMoney = NumberUtils.add(smallPackgeMoney, money);
            }
        }
        BigDecimal totalMoney = NumberUtils.add(NumberUtils.add(bigPackgeMoney, centerPackgeMoney), smallPackgeMoney);//计算总金额
        // When the total is over the limit, only a toast is shown. The edit text and the three
        // single details keep their old values, but the row money set above has already been
        // written.
        if (FieldLengthLimit.isGreaterThanMax(totalMoney.doubleValue())) {
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        } else {
            discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(totalMoney));//显示总金额
            // Puts the cursor after the newly set text.
            discountEdit.setSelection(discountEdit.getText().length());//设置光标位置
            // This runs after the per-row pricing, so each single detail ends up holding its
            // subtotal in place of its own row money.
            bigOrderDtl.setMoney(bigPackgeMoney);
            centerDtl.setMoney(centerPackgeMoney);
            bigDtl.setMoney(smallPackgeMoney);
        }
    }

    /**
     * 同步折扣率
     */
    private void syncDiscountRates(){
        // bigOrderDtl, centerDtl and bigDtl are all read here, so none of them may be null. When
        // all three rates are zero, each is set to 100.
        if(!NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) && !NumberUtils.isNotZero(centerDtl.getDiscountRate()) &&
                !NumberUtils.isNotZero(bigDtl.getDiscountRate())){
            bigOrderDtl.setDiscountRate(new BigDecimal(100));
            centerDtl.setDiscountRate(new BigDecimal(100));
            bigDtl.setDiscountRate(new BigDecimal(100));
        } else if(NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())){
            centerDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
            bigDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
        } else if(NumberUtils.isNotZero(centerDtl.getDiscountRate())){
            bigOrderDtl.setDiscountRate(centerDtl.getDiscountRate());
            bigDtl.setDiscountRate(centerDtl.getDiscountRate());
        } else if(NumberUtils.isNotZero(bigDtl.getDiscountRate())){
            bigOrderDtl.setDiscountRate(bigDtl.getDiscountRate());
            centerDtl.setDiscountRate(bigDtl.getDiscountRate());
        }
    }

    /**
     * 加载可用生产日期
     */
    private void loadAvailablePeriods(){
        if(billing != null){
            // A non-empty billing list is kept by reference rather than copied. An empty list is
            // swapped for a fresh one, so later code never sees a missing list.
            smallOrderDtls = CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList()) ? billing.getOrderDtlSmallList() : new ArrayList<OrderDtlVo>();//小包装商品订单明细
            centerOrderDtls = CollectionUtils.isNotEmpty(billing.getOrderDtlCenterList()) ? billing.getOrderDtlCenterList() : new ArrayList<OrderDtlVo>();//中包装商品订单明细
            bigOrderDtls = CollectionUtils.isNotEmpty(billing.getOrderDtlBigList()) ? billing.getOrderDtlBigList() : new ArrayList<OrderDtlVo>();//大包装商品订单明细
            giftSmallDtls = CollectionUtils.isNotEmpty(billing.getGiftSmallList()) ? billing.getGiftSmallList() : new ArrayList<OrderDtlVo>();//赠送小包装商品订单明细
            giftCenterDtls = CollectionUtils.isNotEmpty(billing.getGiftCenterList()) ? billing.getGiftCenterList() : new ArrayList<OrderDtlVo>();//赠送中包装商品订单明细
            giftBigDtls = CollectionUtils.isNotEmpty(billing.getGiftBigList()) ? billing.getGiftBigList() : new ArrayList<OrderDtlVo>();//赠送大包装商品订单明细
        } else {
            smallOrderDtls = new ArrayList<>();//小包装商品订单明细
            centerOrderDtls = new ArrayList<>();//中包装商品订单明细
            bigOrderDtls = new ArrayList<>();//大包装商品订单明细
            giftSmallDtls = new ArrayList<>();//赠送小包装商品订单明细
            giftCenterDtls = new ArrayList<>();//赠送中包装商品订单明细
            giftBigDtls = new ArrayList<>();//赠送大包装商品订单明细
        }
        // Dates are gathered in a fixed order: small, center and big paid details, then small,
        // center and big gifts. This order decides the list order after duplicates are removed.
        List<String> productionDates = new ArrayList<>();//商品可用生产日期列表
        if(CollectionUtils.isNotEmpty(smallOrderDtls)){//小包装商品订单明细不为空
            for(OrderDtlVo smallOrderDtl : smallOrderDtls) {//小包装订单明细
                // Null rows and rows without a production date add nothing.
                if (smallOrderDtl != null && StringUtils.isNotEmpty(smallOrderDtl.getProductionDate())) {//商品生产日期不为空
                    productionDates.add(smallOrderDtl.getProductionDate());//添加商品可用生产日期
                }
            }
        }
        if(CollectionUtils.isNotEmpty(centerOrderDtls)) {//中包装商品订单明细不为空
            for(OrderDtlVo centerOrderDtl : centerOrderDtls){//中包装订单明细
                if (centerOrderDtl != null && StringUtils.isNotEmpty(centerOrderDtl.getProductionDate())) {
                    if (centerOrderDtl != null && StringUtils.isNotEmpty(centerOrderDtl.getProductionDate())) {
                        productionDates.add(centerOrderDtl.getProductionDate());//添加商品可用生产日期
                    }
                }
            }
        }
        if(CollectionUtils.isNotEmpty(bigOrderDtls)) {//大包装商品订单明细不为空
            for(OrderDtlVo bigOrderDtl : bigOrderDtls){//大包装订单明细
                if (bigOrderDtl != null && StringUtils.isNotEmpty(bigOrderDtl.getProductionDate())) {
                    productionDates.add(bigOrderDtl.getProductionDate());//添加商品可用生产日期
                }
            }
        }
        if(CollectionUtils.isNotEmpty(giftSmallDtls)){//赠送小包装订单明细不为空
            for(OrderDtlVo giftSmallDtl : giftSmallDtls){//赠送小包装订单明细
                if(giftSmallDtl != null && StringUtils.isNotEmpty(giftSmallDtl.getProductionDate())){
                    productionDates.add(giftSmallDtl.getProductionDate());//添加商品可用生产日期
                }
            }
        }
        if(CollectionUtils.isNotEmpty(giftCenterDtls)){
            for(OrderDtlVo giftCenterDtl : giftCenterDtls){//赠送中包装订单明细
                if(giftCenterDtl != null && StringUtils.isNotEmpty(giftCenterDtl.getProductionDate())){
                    productionDates.add(giftCenterDtl.getProductionDate());//添加商品可用生产日期
                }
            }
        }
        if(CollectionUtils.isNotEmpty(giftBigDtls)){
            for(OrderDtlVo giftBigDtl : giftBigDtls){//赠送大包装订单明细
                if(giftBigDtl != null && StringUtils.isNotEmpty(giftBigDtl.getProductionDate())){
                    productionDates.add(giftBigDtl.getProductionDate());//添加商品可用生产日期
                }
            }
        }
        //去除集合中的生产日期重复数据
        if(CollectionUtils.isNotEmpty(productionDates)) {//商品可用生产日期列表不为空
            Set<String> extractUrls = new HashSet<>();//提取不含重复元素的集合
            List<String> extractList = new ArrayList<>();//提取不含重复元素的列表
            for(String URL: productionDates) {//循环列表中的所有元素
                // Set.add returns false for a date already seen. This keeps the first occurrence
                // of each date in its original position, so "A, B, A, C" becomes "A, B, C".
                boolean addflags = extractUrls.add(URL);//第一次添加时添加成功，第二次添加是添加失败
                if(addflags) {
                    extractList.add(URL);//生产日期不重复
                }
            }
            // The list is refilled in place, so productionDates keeps the same object.
            productionDates.clear();//清空原集合
            productionDates.addAll(extractList);//添加不含重复元素的列表到原集合里面
        }
        //不重复的生产日期信息集合
        if(CollectionUtils.isNotEmpty(productionDates)){
            // A new list is built only when at least one date exists. With no dates,
            // availablePeriods and the adapter keep their previous contents. Each period carries
            // only its production date.
            availablePeriods = new ArrayList<>();
            for(String productionDate : productionDates){
                GoodsStockAvailablePeriod availablePeriod = new GoodsStockAvailablePeriod();
                availablePeriod.setProductionDate(productionDate);
                availablePeriods.add(availablePeriod);
            }
            periodAdapter.notifyDataSetChanged(availablePeriods);
        }
    }
}
