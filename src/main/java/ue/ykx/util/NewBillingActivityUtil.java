package ue.ykx.util;

import android.content.Context;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

public class NewBillingActivityUtil {

    private int num = 0;
    /**
     * Display labels returned by the setBillingOrderTypeText overloads, for ordering, return, owed
     * goods and allowance.
     */
    private static String orderText = "订货";
    private static String returnText = "退货";
    private static String oweText = "欠货";
    private static String allowanceText = "折让";


    public GetDatas getDatas;

    public  interface GetDatas {
        void initOrderButton(boolean isAlive);

        void getOrder(OrderVo order);

        void getBillings(List<Billing> billings);

        void isBillingReturn(boolean isReturn);

    }

    /**
     * 将OrderDtl按大中小单位及赠品分类封装到Billing中
     *
     * @param orderDtls orderDtlList
     * @param billings  billingList
     */
    private static void classifyOrderDtls(List<OrderDtlVo> orderDtls, List<Billing> billings) {
        // For each billing, rescans the whole detail list and builds six fresh lists: sale and
        // gift, each split into big, middle and small unit. The lists hold only rows that carry a
        // production date, have no package promotion and match the billing's goods ID. The list
        // setters run after every matching row, so the billing ends up with every matching row of
        // that kind. A billing with no matching gift rows keeps its previous gift values, and one
        // with no matching sale rows keeps its previous sale values. Null or empty inputs do
        // nothing.
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(orderDtls)) {

                    List<OrderDtlVo> orderDtlList;
                    List<OrderDtlVo> orderDtlListCenter = new ArrayList<>();
                    List<OrderDtlVo> orderDtlListSmall = new ArrayList<>();
                    List<OrderDtlVo> giftBigDtlList;
                    List<OrderDtlVo> giftCenterDtlList = new ArrayList<>();
                    List<OrderDtlVo> giftSmallDtlList = new ArrayList<>();

                    //创建用来存储大单位明细的可变数组
                    orderDtlList = new ArrayList<>();
                    //赠品大单位的订单明细列表
                    giftBigDtlList = new ArrayList<>();

                    for (OrderDtlVo orderDtl : orderDtls) {

                        // Rows without a production date, or tied to a package promotion, are
                        // skipped here. The builders below place such rows directly in their
                        // slots.
                        if (StringUtils.isNotEmpty(orderDtl.getProductionDate()) && StringUtils.isEmpty(orderDtl.getPackagePromotion())) {
                            if (billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(orderDtl.getGoods())) {//判断billing与订单明细是同一个商品
                                if (BooleanUtils.isTrue(orderDtl.getIsGift())) {//判断是否是赠品
                                    // The unit rule used throughout this class works as follows. A
                                    // row counts as big unit when its sale unit equals luUnit and
                                    // the sale mode is bulk, entire or three-unit sales. It counts
                                    // as middle unit when its sale unit equals midUnit under
                                    // three-unit sales only. Anything else, including a null sale
                                    // mode, falls to small unit. Example: a three-unit goods sold
                                    // in its middle unit goes to the center list.
                                    if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//赠品大单位
                                        giftBigDtlList.add(orderDtl);
                                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//赠品中单位
                                        giftCenterDtlList.add(orderDtl);
                                    } else {//赠品小单位
                                        giftSmallDtlList.add(orderDtl);
                                    }
                                    // All three gift lists are set again after each matching gift
                                    // row, so rows added earlier in the same pass stay in them.
                                    billing.setGiftBig(giftBigDtlList);
                                    billing.setGiftCenter(giftCenterDtlList);
                                    billing.setGiftSmall(giftSmallDtlList);
                                } else {
                                    if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//大单位
                                        orderDtlList.add(orderDtl);
                                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//中单位
                                        orderDtlListCenter.add(orderDtl);
                                    } else {
                                        orderDtlListSmall.add(orderDtl);
                                    }
                                    billing.setOrderDtlBig(orderDtlList);
                                    billing.setOrderDtlCenter(orderDtlListCenter);
                                    billing.setOrderDtlSmall(orderDtlListSmall);
                                }
                            }

                        }
                    }
                }
            }


        }
    }

    /**
     * 判断billings集合中是否有id满足条件,有取出该billing,否则创建一个新的billing
     *
     * @param id
     * @param billings
     * @return
     */
    private static Billing findOrNewBilling(String id, List<Billing> billings) {
        // The lookup ignores commonType, and the first billing with an equal goods ID wins. A
        // newly created billing is not added to the list here, so callers must add it themselves.
        Billing billing = findBillingByGoodsId(id, billings);
        if (billing == null) {
            billing = new Billing();
        }
        return billing;
    }

    /**
     * 复制billing中的数据到一个新的Billing
     *
     * @param billing
     * @param goods
     * @return
     */

    public static Billing colonBilling(Billing billing, GoodsVo goods) {
        // Builds a new Billing and hands it every non-null value of the source, so null values
        // leave the new billing's own defaults in place. For each unit, the list getter is applied
        // after the single-detail getter, so when both are non-null the list value is the one set
        // last.
        Billing billings = new Billing();
        if (billing.getOrderDtlBig() != null) {
            billings.setOrderDtlBig(billing.getOrderDtlBig());
        }
        if (billing.getOrderDtlBigList() != null) {
            billings.setOrderDtlBig(billing.getOrderDtlBigList());
        }
        if (billing.getOrderDtlCenter() != null) {
            billings.setOrderDtlCenter(billing.getOrderDtlCenter());
        }
        if (billing.getOrderDtlCenterList() != null) {
            billings.setOrderDtlCenter(billing.getOrderDtlCenterList());
        }
        if (billing.getOrderDtlSmall() != null) {
            billings.setOrderDtlSmall(billing.getOrderDtlSmall());
        }
        if (billing.getOrderDtlSmallList() != null) {
            billings.setOrderDtlSmall(billing.getOrderDtlSmallList());
        }

        // Goods-derived details are set after the sale-detail copies, so for sale details they are
        // the last values set. The source's non-null gift details below are set after them, so
        // those take the place of the goods-derived gifts.
        if (goods != null) {
            billings.setGiftBig(goods);
            billings.setGiftCenter(goods);
            billings.setGiftSmall(goods);
            billings.setOrderDtlBig(goods);
            billings.setOrderDtlCenter(goods);
            billings.setOrderDtlSmall(goods);
        }
        if (billing.getBigMoney() != null) {
            billings.setBigMoney(billing.getBigMoney());
        }
        if (billing.getBigSalePrice() != null) {
            billings.setBigSalePrice(billing.getBigSalePrice());
        }
        if (billing.getBigSaleQty() != null) {
            billings.setBigSaleQty(billing.getBigSaleQty());
        }
        // commonType is copied unconditionally, unlike the other fields.
        billings.setCommonType(billing.getCommonType());
        if (billing.getCenterMoney() != null) {
            billings.setCenterMoney(billing.getCenterMoney());
        }
        if (billing.getCenterSalePrice() != null) {
            billings.setCenterSalePrice(billing.getCenterSalePrice());
        }
        if (billing.getCenterSaleQty() != null) {
            billings.setCenterSaleQty(billing.getCenterSaleQty());
        }
        if (billing.getDiscountRate() != null) {
            billings.setDiscountRate(billing.getDiscountRate());
        }
        if (billing.getGiftBig() != null) {
            billings.setGiftBig(billing.getGiftBig());
        }
        if (billing.getGiftBigList() != null) {
            billings.setGiftBig(billing.getGiftBigList());
        }
        if (billing.getGiftCenter() != null) {
            billings.setGiftCenter(billing.getGiftCenter());
        }
        if (billing.getGiftCenterList() != null) {
            billings.setGiftCenter(billing.getGiftCenterList());
        }
        if (billing.getGiftSmall() != null) {
            billings.setGiftSmall(billing.getGiftSmall());
        }
        if (billing.getGiftSmallList() != null) {
            billings.setGiftSmall(billing.getGiftSmallList());
        }
        if (billing.getLuUnit() != null) {
            billings.setLuUnit(billing.getLuUnit());
        }
        if (billing.getLuQty() != null) {
            billings.setLuQty(billing.getLuQty());
        }
        if (billing.getMidUnit() != null) {
            billings.setMidUnit(billing.getMidUnit());
        }
        if (billing.getMidQty() != null) {
            billings.setMidQty(billing.getMidQty());
        }
        if (billing.getPackagePromotionId() != null) {
            billings.setPackagePromotionId(billing.getPackagePromotionId());
        }
        if (billing.getSmallMoney() != null) {
            billings.setSmallMoney(billing.getSmallMoney());
        }
        if (billing.getSmallSalePrice() != null) {
            billings.setSmallSalePrice(billing.getSmallSalePrice());
        }
        if (billing.getSmallSaleQty() != null) {
            billings.setSmallSaleQty(billing.getSmallSaleQty());
        }
        return billings;
    }

    /**
     * 根据传过来的订单和退单初始化订货按钮、订货记录与退货状态
     *
     * @param orders         订单
     * @param returnOrder    退单
     * @param type           传过来的类型
     * @param isGuest        为true时不设置客户的配送仓库
     * @param customer       获取的用户信息
     * @param resultListener 结果回调
     */
    public static void creatUpdataOrder(OrderVo orders, OrderVo returnOrder, int type, boolean isGuest, Customer customer, CreateOrderResult resultListener) {
        // A new order is built only when neither order exists. Type 41 gives a return order
        // flagged isReturn, 82 gives an owe-goods order, and any other code gives a sales order.
        // The customer supplies ID, name and truck-sale flag, with a null flag counting as false.
        // The order button is enabled only if the customer has a last trade date. The customer's
        // delivery warehouse is applied unless isGuest is set.
        if ((orders == null && returnOrder == null)) {
            OrderVo order = new OrderVo();
            order.setIsReturn(type == 41);
            if (type == 41) {
                order.setType(Order.Type.returnOrder);
            } else if (type == 82) {
                order.setType(Order.Type.oweGoodsOrder);
            } else {
                order.setType(Order.Type.salesOrder);
            }
            if (customer != null) {
                order.setCustomer(customer.getId());
                order.setCustomerName(customer.getName());
                //判断是否是车销或者录入
                order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
                if (customer.getLastTradeDate() != null) {
                    resultListener.initOrderButton(true);
                } else {
                    resultListener.initOrderButton(false);
                }
                if (!isGuest) {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
            order.setTotalMoney(BigDecimal.ZERO);
        } else {
            //如果存在,那就不需要查找是否有订货记录
            resultListener.initOrderButton(false);
            resultListener.initRecord(false);

            if (orders.getType().equals(Order.Type.returnOrder)) {
                resultListener.isBillingReturn(true);
            } else {
                resultListener.isBillingReturn(false);
            }
        }

    }


    /**
     * 将订单明细按商品封装成Billing,有生产日期且无促销ID时合并同单位的数量
     *
     * @param orderDtls 订单明细
     * @param type      新建billing的类型
     */
    public static void createBillings(List<OrderDtlVo> orderDtls, int type, ReturnBillings returnBillingse) {
        // Walks the details in order and reuses the billing for the same goods, so repeated goods
        // accumulate into one Billing. Each Billing is appended once, with commonType set to type.
        // Null details still hand an empty list to the callback.
        List<Billing> billingList = new ArrayList<>();
        if (orderDtls != null) {
            for (OrderDtlVo orderDtl : orderDtls) {
                //调用静态方法判断billings集合中是否有id满足条件,有取出该billing,否则创建一个新的billing
                Billing billing = findOrNewBilling(orderDtl.getGoods(), billingList);
                //把orderDtl里面的促销ID存进billing里面
                billing.setPackagePromotionId(orderDtl.getPackagePromotion());
                // On this merge path, OrderUtils builds a new detail from the row, and price,
                // discount rate, remark and return reason are copied over from the row. The
                // detail's sale quantity is the row's quantity plus any non-zero quantity already
                // in the same slot. Example: an earlier big-unit row of 3 followed by this row of
                // 2 leaves the big detail at 5.
                if (StringUtils.isNotEmpty(orderDtl.getProductionDate()) && StringUtils.isEmpty(orderDtl.getPackagePromotion())) {//有生产日期且无促销ID时合并数量
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) {//判断是否是赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//赠品大单位
                            // oldQuantity stays zero when the slot is empty or holds zero, and in
                            // that case the row's own quantity is used unchanged.
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                                oldQuantity = billing.getGiftBig().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getGiftBig(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());

                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setGiftBig(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftBig(orderDtlVo);
                            }
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//赠品中单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                                oldQuantity = billing.getGiftCenter().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getGiftCenter(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());

                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setGiftCenter(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftCenter(orderDtlVo);
                            }
                        } else {//赠品小单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                                oldQuantity = billing.getGiftSmall().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getGiftSmall(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setGiftSmall(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftSmall(orderDtlVo);
                            }
                        }
                    } else {//非赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//大单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                                oldQuantity = billing.getOrderDtlBig().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlBig(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());

                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setOrderDtlBig(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlBig(orderDtlVo);
                            }
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//中单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                                oldQuantity = billing.getOrderDtlCenter().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlCenter(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());

                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setOrderDtlCenter(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlCenter(orderDtlVo);
                            }
                        } else {//小单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                                oldQuantity = billing.getOrderDtlSmall().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlSmall(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setOrderDtlSmall(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlSmall(orderDtlVo);
                            }
                        }
                    }
                } else {//无生产日期或者有促销ID时直接设置明细

                    // On this direct path, the row object itself is stored in its slot. It
                    // replaces whatever an earlier row for the same goods left there, so
                    // quantities are not summed.
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) {//判断是否是赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//赠品大单位
                            billing.setGiftBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//赠品中单位
                            billing.setGiftCenter(orderDtl);
                        } else {//赠品小单位
                            // A small-unit row that belongs to a package promotion is stored in
                            // the big slot instead of the small one. The sale rows below follow
                            // the same rule, and so do the other builders.
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())){
                                billing.setGiftBig(orderDtl);
                            }else {
                                billing.setGiftSmall(orderDtl);
                            }

                        }
                    } else {//非赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//大单位
                            billing.setOrderDtlBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//中单位
                            billing.setOrderDtlCenter(orderDtl);
                        } else {//小单位
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())){
                                billing.setOrderDtlBig(orderDtl);
                            }else {
                                billing.setOrderDtlSmall(orderDtl);
                            }

                        }
                    }
                }
                // The contains check keeps a reused billing from being added twice. Only a newly
                // added billing receives type here, so a reused billing keeps the commonType it
                // was given when first added.
                if (!billingList.contains(billing)) {
                    billing.setCommonType(type);
                    billingList.add(billing);
                }
            }

        }
        // The list goes through the callback even when it is empty.
        returnBillingse.getBillings(billingList);
    }

    /**
     * Receives the list built by either createBillings overload.
     */
    public interface ReturnBillings {
        void getBillings(List<Billing> billings);
    }

    /**
     * 将订单明细按商品封装成Billing,把三种单位包装起来
     *
     * @param orderDtls
     * @param returnBillings
     */
    public static void createBillings(List<OrderDtlVo> orderDtls, ReturnBillings returnBillings) {
        // Groups rows like the typed overload but without the production-date merge. Every row is
        // placed directly in its slot, so a later row for the same goods and slot replaces an
        // earlier one. commonType is never set here.
        List<Billing> billings = new ArrayList<>();

        if (orderDtls != null) {
            for (OrderDtlVo orderDtl : orderDtls) {
                //调用静态方法判断billings集合中是否有id满足条件,有取出该billing,否则创建一个新的billing
                Billing billing = findOrNewBilling(orderDtl.getGoods(), billings);
                //把orderDtl里面的促销ID存进billing里面
                billing.setPackagePromotionId(orderDtl.getPackagePromotion());
                if (BooleanUtils.isTrue(orderDtl.getIsGift())) {//判断是否是赠品
                    if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//赠品大单位
                        billing.setGiftBig(orderDtl);
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//赠品中单位
                        billing.setGiftCenter(orderDtl);
                    } else {//赠品小单位
                        if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())){
                            billing.setGiftBig(orderDtl);
                        }else {
                            billing.setGiftSmall(orderDtl);
                        }

                    }
                } else {//非赠品
                    if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//大单位
                        billing.setOrderDtlBig(orderDtl);
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//中单位
                        billing.setOrderDtlCenter(orderDtl);
                    } else {//小单位
                        if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())){
                            billing.setOrderDtlBig(orderDtl);
                        }else {
                            billing.setOrderDtlSmall(orderDtl);
                        }

                    }
                }
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }
            }

        }

        returnBillings.getBillings(billings);
    }

    /**
     * Builds a sales order and a matching return order together, filling both from the same
     * customer and starting both totals at zero. The order button is reported from the customer's
     * last trade date. Both delivery warehouses are set unless isGuest is set. With a null
     * customer, both orders lack customer data and the order button is not reported.
     */
    public static void createOrder(Customer customer, boolean isGuest, CreateOrderResult mHolder) {
        OrderVo order = new OrderVo();
        OrderVo returnOrder = new OrderVo();
        order.setIsReturn(false);
        returnOrder.setIsReturn(true);
        order.setType(Order.Type.salesOrder);
        returnOrder.setType(Order.Type.returnOrder);
        if (customer != null) {
            order.setCustomer(customer.getId());
            order.setCustomerName(customer.getName());
            //判断是否是车销或者录入
            order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
            returnOrder.setCustomer(customer.getId());
            returnOrder.setCustomerName(customer.getName());
            //判断是否是车销或者录入
            returnOrder.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));

            if (customer.getLastTradeDate() != null) {
                mHolder.initOrderButton(true);
            } else {
                mHolder.initOrderButton(false);
            }
            if (!isGuest) {
                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
        order.setTotalMoney(BigDecimal.ZERO);
        returnOrder.setTotalMoney(BigDecimal.ZERO);
        mHolder.getAddOrder(order);
        mHolder.getReturnOrder(returnOrder);
    }

    /**
     * 根据订单类型创建一个新的订单
     *
     * @param returnFlag
     * @param orderTybe
     * @param customer
     * @param callback
     */
    public static void createSingleOrder(boolean returnFlag, int orderTybe, Customer customer, Callback callback) {
        // isReturn comes from returnFlag rather than from the type code, so the flag and the type
        // are set independently. Type 41 gives a return order, 82 an owe-goods order, and any
        // other code a sales order.
        OrderVo order = new OrderVo();
        order.setIsReturn(returnFlag);
        if (orderTybe == 41) {
            order.setType(Order.Type.returnOrder);
        } else if (orderTybe == 82) {
            order.setType(Order.Type.oweGoodsOrder);
        } else {
            order.setType(Order.Type.salesOrder);
        }
        if (customer != null) {
            order.setCustomer(customer.getId());
            order.setCustomerName(customer.getName());
            //判断是否是车销或者录入
            order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));

            if (customer.getLastTradeDate() != null) {
                callback.mInitOrderButton(true);
            } else {
                callback.mInitOrderButton(false);
            }
            // The warehouse is taken from the customer only for customers that are not truck sale.
            // A null truck-sale flag counts as not truck sale.
            if (!BooleanUtils.isTrue(customer.getIsTruckSale())) {
                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
        order.setTotalMoney(BigDecimal.ZERO);
        callback.returnOrder(order);
    }

    /**
     * Receives createSingleOrder's order-button state and then the new order.
     */
    public interface Callback {

        void mInitOrderButton(boolean isALive);

        void returnOrder(OrderVo order);

    }

    /**
     * createOrder calls initOrderButton, getAddOrder and getReturnOrder. creatUpdataOrder calls
     * initOrderButton, initRecord and isBillingReturn.
     */
    public interface CreateOrderResult {
        void initOrderButton(boolean isAlive);

        void getAddOrder(OrderVo order);

        void getReturnOrder(OrderVo returnOrder);

        void isBillingReturn(boolean isReturn);

        void initRecord(boolean isRecord);
    }

    /**
     * 遍历出传过来集合中的billing对象的id与goodsId进行比较,返回一个满足条件的billing
     *
     * @param goodsId  商品的id
     * @param billings
     * @return
     */
    private static Billing findBillingByGoodsId(String goodsId, List<Billing> billings) {
        // Linear scan that returns the first billing whose goods ID equals goodsId, or null if
        // none does. StringUtils.equals treats two nulls as equal. billings must be non-null
        // because the for-each dereferences it.
        Billing billing = null;
        for (Billing billingList : billings) {
            if (StringUtils.equals(billingList.getGoodsId(), goodsId)) {
                billing = billingList;
                break;
            }
        }
        return billing;
    }

    public static Billing findBilling(String id, int type, List<Billing> billings, List<Billing> returnBillings) {
        Billing billing = null;

        // Only codes 41 and 1 search: 41 looks in returnBillings and 1 looks in billings, each
        // stopping at the first match. Every other code, 2 included, returns null, so callers that
        // pass such a code always end up building a new billing.
        switch (type) {
            case 41:
                if ((returnBillings != null)) {
                    for (Billing items : returnBillings) {
                        if (StringUtils.equals(items.getGoodsId(), id)) {
                            billing = items;
                            break;
                        }
                    }
                }
                break;
            case 1:
                if (billings != null) {
                    for (Billing item : billings) {
                        if (item.getGoodsId().equals(id)) {
                            billing = item;
                            break;
                        }
                    }
                }
                break;
        }
        return billing;
    }

    public static Billing getBilling(String goodsId, int Type, List<Billing> billings) {
        // Looks up by goods ID alone, through findBillingByGoodsId. Only a newly created billing
        // is given Type, and a found billing keeps its own commonType.
        Billing billing = findBillingByGoodsId(goodsId, billings);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(Type);
        }
        return billing;
    }

    /**
     * 判断billings集合中是否有id满足条件,有取出该billing,否则创建一个新的billing
     *
     * @param id
     * @param billings
     * @return
     */
    public static Billing getBilling(String id, int type, List<Billing> billings, List<Billing> returnBillings) {
        // The list searched depends on type through findBilling, and a newly created billing gets
        // type. The new billing is not added to any list.
        Billing billing = findBilling(id, type, billings, returnBillings);

        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(type);
        }
        return billing;
    }

    /**
     * 根据商品的销售方式取得billing,类型为2时更新对应单位明细的数量
     *
     * @param goodsVo
     * @param commonType
     * @param items
     * @param returnBillings
     * @return
     */
    public static Billing getBilling(GoodsVo goodsVo, int commonType, List<Billing> items, List<Billing> returnBillings) {
        Billing billing;
        // Three-unit and entire-sales goods go through getBillingToBig, and all other goods
        // through getBillingToSmall. With commonType 2, findBilling matches nothing, so the
        // billing is always new. The goods' qty is then written into the center detail for
        // three-unit goods, the big detail for entire sales, or the small detail otherwise, when
        // that detail exists. goodsVo's sale mode must be non-null, because equals is called on
        // it.
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            //通过商品类型返回billing,判断是否有商品满足,并进行处理
            billing = getBillingToBig(goodsVo.getId(), goodsVo, commonType, items, returnBillings);
            if (commonType == 2) {
                if (billing.getOrderDtlCenter() != null) {
                    billing.getOrderDtlCenter().setQty(goodsVo.getQty());
                }
            }
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            //通过商品类型返回billing,判断是否有商品满足,并进行处理
            billing = getBillingToBig(goodsVo.getId(), goodsVo, commonType, items, returnBillings);
            if (commonType == 2) {
                if (billing.getOrderDtlBig() != null) {
                    billing.getOrderDtlBig().setQty(goodsVo.getQty());
                }
            }
        } else {
            billing = getBillingToSmall(goodsVo.getId(), goodsVo, commonType, items, returnBillings);
            if (commonType == 2) {
                if (billing.getOrderDtlSmall() != null) {
                    billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                }
            }
        }
        return billing;
    }

    /**
     * 通过商品类型返回billing,判断是否有商品满足,如果满足就直接返回billing,如果不满足,就需要新建一个billing,并把数据添加进去再返回
     * 该方法还需要判断类型
     *
     * @param id
     * @param data
     * @param commonType
     * @param billings
     * @return
     */
    public static Billing getBillingToBig(String id, Object data, int commonType, List<Billing> billings) {
        // Matches on both goods ID and commonType, and scans the whole list without stopping, so
        // the last matching billing wins. A new billing holds a big-unit detail built directly
        // from a GoodsVo, or through OrderUtils from an OrderStockDtlVo. Any other data type
        // leaves the new billing empty. Unlike the five-argument version, commonType is not set on
        // the new billing.
        Billing billing = null;
        //循环遍历集合中的数据,验证商品id与类型是否一致
        for (Billing item : billings) {
            if (StringUtils.equals(id, item.getGoodsId())) {
                if (item.getCommonType() == commonType) {
                    //验证通过将该项的内存地址赋给billing
                    billing = item;
                }
            }
        }
        if (billing == null) {
            //如果billing还是空的,就需要重新分配内存,并再次通过类型存数据
            billing = new Billing();
            if (data instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) data);
            } else if (data instanceof OrderStockDtlVo) {
                OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlBig((OrderStockDtlVo) data);
                billing.setOrderDtlBig(orderDtlVo);
            }
        }
        return billing;
    }

    /**
     * 通过商品类型返回billing,判断是否有商品满足,如果满足就直接返回billing,如果不满足,就需要新建一个billing,并把数据添加进去再返回
     * 该方法还需要判断类型
     *
     * @param id
     * @param data
     * @param commonType
     * @param billings
     * @param returnBillings
     * @return
     */
    public static Billing getBillingToBig(String id, Object data, int commonType, List<Billing> billings, List<Billing> returnBillings) {
        // Delegates the lookup to findBilling, so only commonType 1 or 41 can find an existing
        // billing. Otherwise it returns a new billing that carries commonType and a big-unit
        // detail built from data. The new billing is not added to any list.
        Billing billing;
        //获得一个完整的billing
        billing = findBilling(id, commonType, billings, returnBillings);

        if (billing == null) {
            //如果billing还是空的,就需要重新分配内存,并再次通过类型存数据
            billing = new Billing();
            billing.setCommonType(commonType);
            if (data instanceof GoodsVo) {

                billing.setOrderDtlBig((GoodsVo) data);
            } else if (data instanceof OrderStockDtlVo) {
                OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlBig((OrderStockDtlVo) data);
                billing.setOrderDtlBig(orderDtlVo);

            }
        }
        return billing;
    }

    /**
     * 通过商品类型返回billing,判断是否有商品满足,如果满足就直接返回billing,如果不满足,就需要新建一个billing,并把数据添加进去再返回
     * 该方法还需要判断类型
     *
     * @param id
     * @param data
     * @param commonType
     * @param billings
     * @param returnBillings
     * @return
     */
    public static Billing getBillingToCenter(String id, Object data, int commonType, List<Billing> billings, List<Billing> returnBillings) {
        // Same as the five-argument getBillingToBig, except the new billing's detail goes into the
        // middle-unit slot.
        Billing billing;
        //获得一个完整的billing
        billing = findBilling(id, commonType, billings, returnBillings);

        if (billing == null) {
            //如果billing还是空的,就需要重新分配内存,并再次通过类型存数据
            billing = new Billing();
            billing.setCommonType(commonType);
            if (data instanceof GoodsVo) {
                billing.setOrderDtlCenter((GoodsVo) data);
            } else if (data instanceof OrderStockDtlVo) {
                OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlCenter((OrderStockDtlVo) data);
                billing.setOrderDtlCenter(orderDtlVo);
            }
        }
        return billing;
    }

    /**
     * 通过商品类型返回billing,判断是否有商品满足,如果满足就直接返回billing,如果不满足,就需要新建一个billing,并把数据添加进去再返回
     * 该方法还需要判断类型
     *
     * @param id
     * @param data
     * @param commonType
     * @param billings
     * @return
     */
    public static Billing getBillingToSmall(String id, Object data, int commonType, List<Billing> billings) {
        // Mirrors the four-argument getBillingToBig for the small-unit slot. The last billing
        // matching both goods ID and commonType wins, and a new billing gets no commonType.
        Billing billing = null;
        //循环遍历集合中的数据,验证商品id与类型是否一致
        for (Billing item : billings) {
            if (StringUtils.equals(id, item.getGoodsId())) {
                if (item.getCommonType() == commonType) {
                    //验证通过将该项的内存地址赋给billing
                    billing = item;
                }
            }
        }
        if (billing == null) {
            //如果billing还是空的,就需要重新分配内存,并再次通过类型存数据
            billing = new Billing();
            if (data instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) data);
            } else if (data instanceof OrderStockDtlVo) {
                OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlSmall((OrderStockDtlVo) data);
                billing.setOrderDtlSmall(orderDtlVo);
            }
        }
        return billing;
    }

    /**
     * 通过商品类型返回billing,判断是否有商品满足,如果满足就直接返回billing,如果不满足,就需要新建一个billing,并把数据添加进去再返回
     * 该方法还需要判断类型
     *
     * @param id
     * @param data
     * @param commonType
     * @param billings
     * @param returnBillings
     * @return
     */
    public static Billing getBillingToSmall(String id, Object data, int commonType, List<Billing> billings, List<Billing> returnBillings) {
        // Mirrors the five-argument getBillingToBig, storing the new billing's detail in the
        // small-unit slot.
        Billing billing;
        //获得一个完整的billing
        billing = findBilling(id, commonType, billings, returnBillings);

        if (billing == null) {
            //如果billing还是空的,就需要重新分配内存,并再次通过类型存数据
            billing = new Billing();
            billing.setCommonType(commonType);
            if (data instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) data);
            } else if (data instanceof OrderStockDtlVo) {
                OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlSmall((OrderStockDtlVo) data);
                billing.setOrderDtlSmall(orderDtlVo);
            }
        }
        return billing;
    }


    /**
     * 取orderDtl中的数据封装成billing,并按数量正负设置订货或退货类型
     *
     * @param orderDtls 订单明细
     * @return
     */
    public static List<Billing> getBillings(List<OrderDtlVo> orderDtls) {
        // Unlike createBillings, each row starts with its own fresh Billing rather than one looked
        // up by goods. Afterwards, classifyOrderDtls attaches to each billing the lists of
        // production-dated, non-promotion rows for its goods. The final loop then derives the type
        // from the stored quantities.
        List<Billing> billings = new ArrayList<>();
        if (orderDtls != null) {
            for (OrderDtlVo orderDtl : orderDtls) {
                Billing billing = new Billing();
                //把orderDtl里面的促销ID存进billing里面
                billing.setPackagePromotionId(orderDtl.getPackagePromotion());
                if (StringUtils.isNotEmpty(orderDtl.getProductionDate()) && StringUtils.isEmpty(orderDtl.getPackagePromotion())) {//有生产日期且无促销ID时合并数量
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) {//判断是否是赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//赠品大单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                                oldQuantity = billing.getGiftBig().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getGiftBig(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());

                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setGiftBig(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftBig(orderDtlVo);
                            }
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//赠品中单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                                oldQuantity = billing.getGiftCenter().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getGiftCenter(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());

                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setGiftCenter(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftCenter(orderDtlVo);
                            }
                        } else {//赠品小单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                                oldQuantity = billing.getGiftSmall().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getGiftSmall(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setGiftSmall(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftSmall(orderDtlVo);
                            }

                        }
                    } else {//非赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//大单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                                oldQuantity = billing.getOrderDtlBig().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlBig(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());

                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setOrderDtlBig(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlBig(orderDtlVo);
                            }

                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//中单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                                oldQuantity = billing.getOrderDtlCenter().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlCenter(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setOrderDtlCenter(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlCenter(orderDtlVo);
                            }
                        } else {//小单位
                            BigDecimal oldQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                                oldQuantity = billing.getOrderDtlSmall().getSaleQty();
                            }
                            OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlSmall(orderDtl);
                            orderDtlVo.setSalePrice(orderDtl.getSalePrice());
                            orderDtlVo.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlVo.setRemark(orderDtl.getRemark());
                            orderDtlVo.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(oldQuantity)) {
                                orderDtlVo.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), oldQuantity));
                                billing.setOrderDtlSmall(orderDtlVo);
                            } else {
                                orderDtlVo.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlSmall(orderDtlVo);
                            }
                        }
                    }
                } else {//无生产日期或者有促销ID时直接设置明细

                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) {//判断是否是赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//赠品大单位
                            billing.setGiftBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//赠品中单位
                            billing.setGiftCenter(orderDtl);
                        } else {//赠品小单位
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())){
                                billing.setGiftBig(orderDtl);
                            }else {
                                billing.setGiftSmall(orderDtl);
                            }

                        }
                    } else {//非赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//大单位
                            billing.setOrderDtlBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//中单位
                            billing.setOrderDtlCenter(orderDtl);
                        } else {//小单位
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())){
                                billing.setOrderDtlBig(orderDtl);
                            }else {
                                billing.setOrderDtlSmall(orderDtl);
                            }

                        }
                    }

                }
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }

            }
            // Classification runs only after every row has a billing, so each billing is matched
            // against the full detail list. It runs only when the details are non-null.
            classifyOrderDtls(orderDtls, billings);
        }
        for (Billing billing : billings) {
            // compareTo != -1 means zero or positive. A billing becomes 1 when its big, middle and
            // small sale quantities are all zero or positive, and 41 when any of them is negative.
            // Example: big 2, middle 0, small -1 gives 41. All three details and their sale
            // quantities are read without null checks, so all of them must be present.
            if (billing.getOrderDtlBig().getSaleQty().compareTo(BigDecimal.ZERO) != -1 &&
                    billing.getOrderDtlCenter().getSaleQty().compareTo(BigDecimal.ZERO) != -1 &&
                    billing.getOrderDtlSmall().getSaleQty().compareTo(BigDecimal.ZERO) != -1) {
                billing.setCommonType(1);
            } else {
                billing.setCommonType(41);
            }
        }
        return billings;
    }

    /**
     * 订货与退货类型互换
     *
     * @param orderType
     * @return
     */
    public static int setBillingOrderType(int orderType) {
        // Swaps ordering (1) and return (41), and maps every other code to -1.
        switch (orderType) {
            case 1:
                return 41;
            case 41:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * 根据类型返回类型的文字
     *
     * @param orderType
     * @return
     */
    public static String setBillingOrderTypeText(int orderType) {
        String type;
        // 1 gives the ordering label and 41 the return label. Every other code falls back to the
        // ordering label.
        switch (orderType) {
            case 1:
                type = orderText;
                break;
            case 41:
                type = returnText;
                break;
            default:
                type = orderText;


        }
        return type;
    }

    public static String setBillingOrderTypeText(Order.Type type){
        String orderType;
        // Maps each listed order type to its label, and unlisted types fall back to the ordering
        // label. Switching on a null enum throws, so type must be non-null.
        switch (type) {
            case salesOrder:
                orderType = orderText;
                break;
            case returnOrder:
                orderType = returnText;
                break;
            case oweGoodsOrder:
                orderType = oweText;
                break;
            case allowancesOrder:
                orderType = allowanceText;
                break;
            default:
                orderType = orderText;
                break;

        }
        return orderType;

    }

    /**
     * 加载商品列表数据
     *
     * @param goodsVos 为null时才加载
     */
    public static void loadingData(BaseActivity mActivity, OrderVo orderVo, final int mode, GoodsSelectType selectedType, String _name, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders, int id, int offset, List<GoodsVo> goodsVos, LoadErrorViewManager loadErrorViewManager, boolean refresh, LoadingDataCallback loadingDataCallback) {
        // Does nothing when goodsVos is non-null, so callers pass null to request a load. The last
        // brand IDs stored for the activity are split on commas into a brand filter, and an extra
        // gift entry is appended. Example: a stored value holding two IDs yields a three-entry
        // list. An empty stored value leaves the filter null.
        if (goodsVos == null) {
            String b = PrincipalUtils.getLastBrand(mActivity);
            List<String> bran = null;
            if (StringUtils.isNotEmpty(b)) {
                bran = new ArrayList<>();
                String[] ids = b.split(",");
                if (ids != null && ids.length > 0) {
                    for (String s : ids) {
                        bran.add(s);
                    }
                    bran.add("赠品");
                }
            }
            ue.core.common.util.LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
            // The goods task is keyed by id, the order's customer and delivery warehouse, the
            // selected type, the name filter, and the given filters and sort orders.
            LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(mActivity, id, bran, orderVo.getCustomer(), orderVo.getDeliveryWarehouse(), selectedType, _name, false, fieldFilterParameters, fieldOrders);
            // The third constructor argument is true for every selection except history.
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(mActivity, id, selectedType != GoodsSelectType.history) {
                @Override
                public void callback(List<GoodsVo> result, int offset) {
                    ue.core.common.util.LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                    // id 0 or -1 starts a fresh page: the adapter data is replaced and the page
                    // counter is set to 1. Any other id appends the result and uses the offset
                    // reported to the callback.
                    if (id == 0 || id == -1) {
                        loadingDataCallback.initializeAdapterDataAndMpage(result, 1);//初始化适配器数据和offset
                    } else {
                        loadingDataCallback.adapterAddDataAndRefreshMpage(result, offset);//适配器数据添加数据和刷新offset
                    }
                    // An empty history list on a refresh turns the order button off and reloads
                    // through mLoadingData(0).
                    if (CollectionUtils.isEmpty(result)) {//如果订货历史没有数据,重新加载
                        if (selectedType == GoodsSelectType.history) {
                            if (refresh) {
                                //初始化订货按钮
                                loadingDataCallback.mInitOrderButton(false);
                                loadingDataCallback.mLoadingData(0);
                            }
                        }
                    }

                    // After each result, the view is refreshed, and the error view is hidden
                    // whenever a non-null list arrived, even an empty one. The loading view is
                    // then hidden and the first-load flag cleared. mode 2 with refresh also opens
                    // the cart with code 2.
                    loadingDataCallback.refreshView();
                    if (result != null) {//如果数据加载成功，就把错误提示移除
                        loadingDataCallback.hidleErrorView();
                    }
                    loadingDataCallback.hideLodingView();
                    if (mode == 2) {
                        if (refresh) {
                            loadingDataCallback.mStartCart(2);
                        }
                    }
                    loadingDataCallback.refreshIsFirst(false);
                    // Outside the promotion selection, goods that carry a package promotion ID are
                    // removed one by one through mRemoveItem, after the whole result has already
                    // been handed to the adapter above.
                    if (!selectedType.equals(GoodsSelectType.promotion)) {//如果筛选类型不是促销
                        if (CollectionUtils.isNotEmpty(result)) {//循环遍历数据
                            for (GoodsVo goodsVo : result) {
                                if (goodsVo != null) {//判断item中的数据是否为空
                                    if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {//如果有促销ID就不显示
                                        loadingDataCallback.mRemoveItem(goodsVo);
                                    }
                                }
                            }
                        }
                    }

                }

                @Override
                public void loadError(String errorMsg) {
                    // Errors show the load-error view, whose retry button reloads through
                    // mLoadingData(0).
                    loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            loadingDataCallback.mLoadingData(0);
                        }
                    });
                }
            });
            task.execute();
        }

    }

    /**
     * 获取商品选择类型设置,判断数据长度确定不同的显示方式,并根据客户与车销状态设置订单
     *
     * @param mActivity
     * @param customer  用户信息
     * @param orderVo   订单对像
     */
    public static void loadingSelectType(Context mActivity, Customer customer, OrderVo orderVo, boolean mChecked, LoadingSelectTypeCallback loadingSelectTypeCallback) {
        // Loads the enterprise setting for goods selection types. When it returns, it chooses
        // between showing the type buttons and sending the user to settings. It then continues
        // with the customer load or truck-sale setup, and finally hands the order back through
        // getOrder.
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(mActivity, EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult asyncTaskResult) {

                GoodsSelectType[] goodsSelectTypes = null;
                if (asyncTaskResult != null) {

                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS://获取商品类型设置成功
                            // A successful status with no setting leaves goodsSelectTypes null,
                            // which leads to the settings-dialog branch below.
                            if (asyncTaskResult.getEnterpriseUserSetting() != null) {//判断是否设置了商品类型
                                goodsSelectTypes = asyncTaskResult.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);//获取商品选择类型集合
                                loadingSelectTypeCallback.getGoodsSelectTypes(goodsSelectTypes);
                            }
                            // More than one type is required. With exactly one type or none, the
                            // settings dialog is shown and the method returns early, skipping the
                            // customer load, truck-sale setup and getOrder. Example: a setting
                            // with two types shows both buttons and sets the order button from the
                            // customer's last trade date, treating a null customer as having none.
                            if (goodsSelectTypes != null && goodsSelectTypes.length > 1) {//判断商品设置类型长度是否大于1
                                loadingSelectTypeCallback.hideAllButton(true);//初始化所有BUTTON
                                loadingSelectTypeCallback.showButton(goodsSelectTypes);//显示所返回的商品类型
                                if (customer == null || customer.getLastTradeDate() == null) {//判断是否没有上次交易日期
                                    loadingSelectTypeCallback.mInitOrderButton(false);//初始化订货按钮
                                } else {
                                    loadingSelectTypeCallback.mInitOrderButton(true);//初始化订货按钮
                                }
                            } else {//如果没有设置商品类型弹出提示对话框
                                loadingSelectTypeCallback.mShowGoSettingDialog(R.string.toast_selector_goods_type);
                                return;
                            }
                            break;

                        // Any other status only shows a toast, and the customer and truck-sale
                        // steps below still run.
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(mActivity, asyncTaskResult, R.string.loading_select_type_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(mActivity, null, R.string.loading_select_type_fail));
                }
                // A missing customer triggers the customer load instead of truck-sale setup. The
                // order is still handed back afterwards.
                if (customer == null) {//判断是否获得用户信息
                    loadingSelectTypeCallback.mSetLoadingMessage(R.string.loading_customer);//显示加载用户信息提示语
                    loadingSelectTypeCallback.mLoadingCustomer();//获取用户信息
                } else {
                    // In truck-sale mode, the order is set to automatic settlement with the
                    // last-used warehouse, and the allowNegativeInventory setting is requested
                    // next.
                    if (mChecked) {//判断是否是车销
                        loadingSelectTypeCallback.mSetLoadingMessage(R.string.loading_truc_sale_data);//显示加载车销数据提示语
                        orderVo.setSettleType(Customer.SettleType.automatic);//默认结算类型为自动结算
                        orderVo.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(mActivity));//新增订单的配送仓库
                        loadingSelectTypeCallback.mLoadSettingDetail(Setting.Code.allowNegativeInventory);//初始化是否允许负数库存
                    }
                }
                loadingSelectTypeCallback.getOrder(orderVo);//返回获取的订单对象
            }
        });
        task.execute();
    }

    /**
     * Hooks used by loadingSelectType. Which of them fire depends on the setting result, the
     * number of types and whether a customer is known.
     */
    public interface LoadingSelectTypeCallback {
        //获取商品选择类型设置内容
        void getGoodsSelectTypes(GoodsSelectType[] goodsSelectTypes);

        //初始化所有Button
        void hideAllButton(boolean isAlive);

        //显示所返回的商品类型
        void showButton(GoodsSelectType[] goodsSelectTypes);

        //初始化订货按钮
        void mInitOrderButton(boolean isAlive);

        //加载用户数据
        void mLoadingCustomer();

        //进入商品类型设置界面
        void mShowGoSettingDialog(int messageResId);

        //显示加载提示语
        void mSetLoadingMessage(int messageResId);
        //返回获取的当前订货对象
        void getOrder(OrderVo orderVo);

        //获取是否允许负数库存(车销)
        void mLoadSettingDetail(Setting.Code allowNegativeInven);
    }

    /**
     * Hooks used by loadingUserData: the quantity setting, the settings dialog, the goods load,
     * and dismiss-and-finish on failure.
     */
    public interface LoadingUserDataCallback {
        /**
         * 获取订货数量设置
         *
         * @param orderGoodsQtys
         */
        void getOrderGoodsQtys(OrderUtils.OrderGoodsQty[] orderGoodsQtys);

        void mLoadingData(int type);

        void mShowGoSettingDialog(int messageResId);

        void dismissingLoadingAndFinish();
    }

    /**
     * Hooks used by loadingData to update the goods adapter, the loading and error views, and the
     * cart after each load.
     */
    public interface LoadingDataCallback {
        void mInitOrderButton(boolean isAlive);

        void hidleErrorView();

        void refreshIsFirst(boolean isFirst);

        void mStartCart(int code);

        void hideLodingView();

        void adapterAddDataAndRefreshMpage(List<GoodsVo> result, int offset);

        void initializeAdapterDataAndMpage(List<GoodsVo> result, int offset);

        void mRemoveItem(GoodsVo goodsVo);

        void refreshView();

        void mLoadingData(int type);
    }

    /**
     * Hooks used by loadingCustomer to return the customer and the order, request a setting, or
     * end the screen on failure.
     */
    public interface LoadingCustomerCallback {
        void mLoadSettingDetail(Setting.Code allowNegativeInven);

        void returnOrder(OrderVo orderVo);

        void returnCustomer(Customer customer);
        void dismissLoadingAndFinish();
    }

    /**
     * 加载客户信息并设置到订单中,如果是车销,加载是否允许负数库存
     *
     * @param mActivity
     * @param orderVo
     * @param mChecked
     */
    public static void loadingCustomer(Context mActivity, OrderVo orderVo, int oderMode, boolean mChecked, LoadingCustomerCallback loadingCustomerCallback) {
        // Loads the order's customer and, on success, copies truck-sale, settlement and warehouse
        // data into orderVo before returning it. Every failure path shows a toast and asks the
        // caller to dismiss and finish.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(mActivity, orderVo.getCustomer());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    Customer customer;
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS://获取用户信息成功
                            customer = result.getCustomer();//获取用户信息
                            // returnCustomer runs before the null check, so the caller can receive
                            // a null customer together with a successful status.
                            loadingCustomerCallback.returnCustomer(customer);
                            if (customer != null) {
                                // With oderMode 2, the order keeps its existing truck-sale flag.
                                // Otherwise the flag follows the customer, with a null flag
                                // counting as false.
                                if (oderMode != 2) {
                                    orderVo.setIsTruckSale(customer.getIsTruckSale() != null && customer.getIsTruckSale());//设置是否车销
                                }
                                // Truck-sale mode takes the settle type and settlement from the
                                // customer and the warehouse from the last-used one, then requests
                                // allowNegativeInventory. Otherwise the customer's own delivery
                                // warehouse is used.
                                if (mChecked) {//判断是否是车销
                                    orderVo.setSettleType(customer.getSettleType());//设置订单结算类型
                                    orderVo.setSettlement(customer.getSettlement());//设置订单结算
                                    orderVo.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(mActivity));//设置订单的配送仓库
                                    loadingCustomerCallback.mLoadSettingDetail(Setting.Code.allowNegativeInventory);//初始化是否允许负数库存
                                } else {
                                    orderVo.setDeliveryWarehouse(customer.getDeliveryWarehouse());//设置订单的配送仓库
                                }
                                loadingCustomerCallback.returnOrder(orderVo);//返回订单对象
                            } else {//如果用户信息获取失败显示提示
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(mActivity, result, R.string.loading_customer_fail));
                                loadingCustomerCallback.dismissLoadingAndFinish();
                            }
                            break;
                        default://获取用户信息失败显示错误信息统一调用类型
                            // Other statuses go through AsyncTaskUtils.handleMessage with 6. Its
                            // error callback shows the failure toast and ends the screen.
                            AsyncTaskUtils.handleMessage(mActivity, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(mActivity, result, R.string.loading_customer_fail));
                                    loadingCustomerCallback.dismissLoadingAndFinish();
                                }
                            });
                            break;
                    }
                } else {//获取用户信息失败时
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(mActivity, null, R.string.loading_customer_fail));
                    loadingCustomerCallback.dismissLoadingAndFinish();
                }
            }
        });
        task.execute();
    }

    /**
     * 获取用户订货数量设置内容并交给回调,并执行加载商品数据的方法
     *
     * @param mActivity 加载数据的页面
     * @param mChecked  判断当前模式是车销还是录入
     */
    public static void loadingUserData(BaseActivity mActivity, boolean mChecked, LoadingUserDataCallback userDataCallback) {
        // Shows a cancelable loading message, then loads the order-quantity setting. mChecked
        // selects the truck-sale setting, otherwise the non-truck-sale one is loaded.
        mActivity.showCancelableLoading(R.string.load_user_data);
        EnterpriseUserSetting.Code code = mChecked ? EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale : EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale;
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(mActivity, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    EnterpriseUserSetting enterpriseUserSetting;
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            enterpriseUserSetting = asyncTaskResult.getEnterpriseUserSetting();
                            // A missing setting shows the settings dialog instead of reporting
                            // quantities. In both cases the method continues to the goods load
                            // below.
                            if (enterpriseUserSetting != null) {
                                userDataCallback.getOrderGoodsQtys(enterpriseUserSetting.getEnumsValue(OrderUtils.OrderGoodsQty.class));//获得用户设置的订货数量类型
                            } else {//用户没有设置订货数量
                                //显示对话框提示设置订货数量
                                userDataCallback.mShowGoSettingDialog(R.string.toast_selector_billing_num_tips);
                            }
                            // The loading message switches to the common text before
                            // mLoadingData(0) starts the goods load.
                            mActivity.showCancelableLoading(R.string.common_loading);
                            userDataCallback.mLoadingData(0);//加载商品数据
                            break;
                        default:
                            // Failures end with a short toast and dismissingLoadingAndFinish, and
                            // the goods load is not started.
                            AsyncTaskUtils.handleMessage(mActivity, asyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(mActivity, asyncTaskResult, R.string.loading_user_fail));
                                    userDataCallback.dismissingLoadingAndFinish();
                                }
                            });
                            break;
                    }
                } else {//用户信息加载失败
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(mActivity, null, R.string.loading_user_fail));
                    userDataCallback.dismissingLoadingAndFinish();
                }
            }
        });
        task.execute();
    }

    /**
     * Hooks used by loadSettingDetail. Only the hook matching the requested code fires, plus
     * mLoadingUserData when the code is allowSaleNegativeInventory.
     */
    public interface LoadSettingDetailCallback {
        //是否允许负数库存
        void getIsAllowNegativeInventory(boolean allowNegativeInventory);

        //是否允许销售负数库存
        void getIsAllowSaleNegativeInventory(boolean allowSaleInventoryVal);
        //获取折率
        void getDisCount(BigDecimal disCountRate);
        //显示或隐藏折率
        void showOrHideRateView(int visibility);

        void mLoadingUserData();

        void mGetLocationPermissions();
    }
    /**
     * 获取设置内容
     *
     * @param mActivity   加载页面
     * @param code        设置内容的CODE
     * @param customer    客户信息
     */
    public static void loadSettingDetail(BaseActivity mActivity, Setting.Code code, Customer customer, LoadSettingDetailCallback loadSettingDetailCallback) {
        // Shows a loading message, loads one setting by code, and reports the value through the
        // callback that matches the code.
        mActivity.showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(mActivity, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {

                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case allowNegativeInventory:
                                        // getBooleanValue is given false here and true for
                                        // allowSaleNegativeInventory below, so the two settings
                                        // use opposite fallbacks.
                                        boolean allowNegativeInventoriesVal = setting.getBooleanValue(false);
                                        //是否允许负数库存
                                        loadSettingDetailCallback.getIsAllowNegativeInventory(allowNegativeInventoriesVal);
                                        break;
                                    case allowSaleNegativeInventory:
                                        boolean allowSaleInventoryVal = setting.getBooleanValue(true);
                                       //是否允许销售负数库存
                                        loadSettingDetailCallback.getIsAllowSaleNegativeInventory(allowSaleInventoryVal);
                                        break;
                                    case useDiscountRate:
                                        if (setting.getBooleanValue(false)) {
                                            //显示折让折率
                                            loadSettingDetailCallback.showOrHideRateView(View.VISIBLE);
                                            BigDecimal discount;
                                            // When the discount setting is on, the rate view is
                                            // shown and the customer's discount rate is used if it
                                            // is non-zero, otherwise 100. Example: a customer rate
                                            // of 0 yields 100. When the setting is off, the rate
                                            // view is hidden.
                                            if (customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                                //获取折率
                                                discount = customer.getDiscountRate();
                                            } else {
                                                discount = new BigDecimal(100);
                                            }
                                            loadSettingDetailCallback.getDisCount(discount);

                                        } else {
                                             //隐藏折让折率
                                            loadSettingDetailCallback.showOrHideRateView(View.GONE);
                                        }
                                        break;
                                    // Location permission is requested only when the setting is
                                    // on. When it is off, no callback fires.
                                    case canAppLocation:
                                        if (setting.getBooleanValue(false)){
                                            loadSettingDetailCallback.mGetLocationPermissions();
                                        }
                                        break;

                                }

                            }
                            break;
                        default:
                            // Other statuses are handled by AsyncTaskUtils.handleMessage with 6,
                            // and no further callback is made.
                            AsyncTaskUtils.handleMessage(mActivity, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(mActivity, null, R.string.loading_user_fail));
                }
                // This check sits outside the status handling, so for allowSaleNegativeInventory
                // the user-data load starts even when the setting failed to load. Codes are
                // compared by their string form.
                if (code.toString().equals(Setting.Code.allowSaleNegativeInventory.toString())) {
                    //获取用户数据
                    loadSettingDetailCallback.mLoadingUserData();
                }
            }
        });
        task.execute();
    }

    /**
     * 单一单位的数量键盘,价格有效或可跳过校验时显示键盘,否则选中该商品
     *
     * @param billing      当前商品的billing
     * @param customer     客户信息
     * @param order        订单对像
     * @param skipCheck    跳过校验
     * @param mChecked     判断是否是车销
     * @param numberKeyboardManager 键盘
     */
    public static void showNumverKeyboard(Billing billing, GoodsVo goodsVo, int orderType, Customer customer, OrderVo order, BigDecimal disCount, NumberKeyboardManager numberKeyboardManager, boolean skipCheck, boolean mChecked, boolean numOfReturn, boolean disConnected,boolean skipRecord, KeyboardCallBack keyboardCallBack) {
        // The keyboard opens for type 41, when skipCheck is set, or when the detail for the sale
        // mode already has a non-zero price: the big detail for entire sales, the small detail for
        // spare-parts sales. Three-unit and bulk goods qualify only through 41 or skipCheck. In
        // every other case, the goods is passed to mSetSelectGoods instead.
        if (orderType == 41 || skipCheck || (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSalePrice())) || (Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) && billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSalePrice()))) {
            BigDecimal salePrice = BigDecimal.ZERO;
            String luUnit;
            // salePrice holds the billing's current big-unit sale quantity for entire sales, and
            // its small-unit sale quantity otherwise. The keyboard receives it together with the
            // matching unit name.
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                salePrice = billing.getBigSaleQty();
                luUnit = billing.getLuUnit();
            } else {
                salePrice = billing.getSmallSaleQty();
                luUnit = billing.getUnit();
            }
            // Stock is looked up with the customer's delivery warehouse, so customer must be
            // non-null here.
            numberKeyboardManager.show(mChecked, salePrice, luUnit, goodsVo.getId(), order.getId(), customer.getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {
                @Override
                public boolean callback(String quantity, String stockQty) {
                    // Stock text may contain thousands separators. Removing the commas turns 1,200
                    // into 1200 before parsing.
                    if (StringUtils.isNotEmpty(stockQty)) {//如果库存数量不为空，就消除所有逗号
                        stockQty = stockQty.replace(",", "");
                    }
                    // Empty input changes nothing and returns true. Zero input removes the
                    // billing's order detail through mRemoveOrderDtl, then the list is refreshed.
                    if (StringUtils.isNotEmpty(quantity)) {//判断数量是否为空
                        if (NumberUtils.isNotZero(quantity)) {//判断数量不等于0
                            double saleQty = NumberUtils.toDouble(quantity);
                            double cartQty = NumberUtils.toDouble(billing.getQty());
                            // Return orders store the typed quantity negated in the unit of the
                            // sale mode, so 5 becomes -5, and skip every stock and truck check.
                            if (BooleanUtils.isTrue(order.getIsReturn())) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-saleQty));
                                } else {
                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-saleQty));
                                }

                            } else {
                                // For orderType 2, the goods' existing order quantity for this
                                // unit is added to both the truck limit and the stock limit.
                                // Example: billing qty 6, order qty 4 and stock 10 give cartQty 10
                                // and orderQty 14.
                                double orderQty = 0;
                                if (orderType == 2) {
                                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        cartQty += NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                        orderQty = NumberUtils.toDouble(stockQty) + NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                    } else {
                                        cartQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                        orderQty = NumberUtils.toDouble(stockQty) + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                    }
                                } else {
                                    orderQty = NumberUtils.toDouble(stockQty);
                                }
                                // Owe-goods orders skip every limit. In non-truck mode, while
                                // connected and with a known stock, quantities above the raw stock
                                // are rejected first and then quantities above orderQty. Truck
                                // mode rejects quantities above cartQty unless skipRecord is set.
                                // Each rejection shows a toast and returns false without changing
                                // the billing.
                                if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                    if (StringUtils.isNotEmpty(stockQty)) {
                                        if (!mChecked) {//判断模式是否是车销模式
                                            if (!disConnected) {
                                                if (saleQty > NumberUtils.toDouble(stockQty)) {//判断大于库存不允许下单
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }

                                        }
                                    }

                                    if (mChecked) {
                                        if(!skipRecord){
                                            if (saleQty > cartQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }

                                        }
                                    }

                                    if (StringUtils.isNotEmpty(stockQty)) {
                                        if (!mChecked) {//判断模式是否是车销模式
                                            if (!disConnected) {
                                                if (saleQty > orderQty) {//判断大于库存为提示
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                }


                                // Accepted non-return quantities are stored as typed: in the big
                                // slot for entire sales and in the small slot otherwise.
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(quantity));
                                } else {
                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(quantity));
                                }
                            }
                            // For both return and non-return input, the sale mode is reported, the
                            // discount rate applied and the billing handed back through
                            // mSetBilling before the list refresh.
                            keyboardCallBack.returnGoodsSaleMode(goodsVo.getSaleMode());
                            //添加折率
                            billing.setDiscountRate(disCount);
                            keyboardCallBack.mSetBilling(billing);//设置billing
                        } else {
                            keyboardCallBack.mRemoveOrderDtl(billing);//从集合中移除orderDtl
                        }
                        keyboardCallBack.mNotifyDataSetChanged();//刷新数据
                    }
                    return true;
                }
            });
        } else {
            keyboardCallBack.mSetSelectGoods(goodsVo);

        }
    }

    public interface KeyboardCallBack {
        void returnGoodsSaleMode(Goods.SaleMode saleMode);

        void mSetSelectGoods(GoodsVo goodsVo);

        void mRemoveBilling(Billing billing);

        void mNotifyDataSetChanged();

        void mSetBilling(Billing billing);

        void mRemoveOrderDtl(Billing billing);
    }

    /**
     * 大小两种单位的数量键盘,输入后向适配器设置Billing对像
     *
     * @param billing      当前商品的billing
     * @param customer     客户信息
     * @param order        订单对像
     * @param mChecked     判断是否是车销
     * @param skipCheck    跳过校验
     * @param skipCarLimit 跳过车销校验
     */
    public static void showDoubleKeyboard(Billing billing, GoodsVo goodsVo, int orderType, Customer customer, OrderVo order, BigDecimal disconnected, NumberKeyboardManager numberKeyboardManager, boolean skipCheck, boolean mChecked, boolean showKeyboard, boolean used, boolean skipCarLimit, KeyboardCallBack keyboardCallBack) {
        // Reuses the billing's existing big and small details, or builds new ones from the goods,
        // so the keyboard starts from the current values.
        OrderDtlVo orderDtlBig;
        OrderDtlVo orderDtlSmall;
        if (billing.getOrderDtlBig() != null) {
            orderDtlBig = billing.getOrderDtlBig();
        } else {//如果没有大单位就重新生成一个大单位商品
            orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
        }
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmall = billing.getOrderDtlSmall();
        } else {//如果没有小单位就重新生成一个小单位商品
            orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
        }
        // The keyboard opens for type 41, when skipCheck is set, or when both the big and small
        // details have non-zero prices. Otherwise the goods goes to mSetSelectGoods.
        if (orderType == 41 || skipCheck || (NumberUtils.isNotZero(orderDtlBig.getSalePrice()) && NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {
            // These aliases are the same detail objects the keyboard receives.
            // saveBigSmallOrderDtl writes quantities into them and puts them back on the billing.
            OrderDtlVo orderDtlBigVo = orderDtlBig;
            OrderDtlVo orderDtlSmallVo = orderDtlSmall;
            numberKeyboardManager.showDoubleKeyboard(mChecked, goodsVo.getId(), order.getId(), customer.getDeliveryWarehouse(), goodsVo.getLuQty(), orderDtlBig, orderDtlSmall, new DoubleKeyboardFragment.Callback() {
                @Override
                public boolean callback(String bigQty, String smallQty, String stockQty) {
                    if (StringUtils.isNotEmpty(stockQty)) {//如果库存数量不为空，就消除所有逗号
                        stockQty = stockQty.replace(",", "");
                    }
                    // When both fields are empty, the callback returns true without saving
                    // anything.
                    if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {//判断大单位与小单位是否为空
                        // The big-to-small conversion count comes from a small-unit detail built
                        // from the goods. A zero count becomes 1, so the division below never
                        // divides by zero.
                        BigDecimal trackingNumber = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();//获取大单位换算小单位数量
                        if (!NumberUtils.isNotZero(trackingNumber)) {//判断大单位换算小单位数量是否为0
                            trackingNumber = BigDecimal.ONE;//如果是0，就设值为1
                        }
                        // With showKeyboard set, surplus small units are carried into big units.
                        // Example: conversion 12, big 1 and small 30 give 30 divided by 12, which
                        // is 2 remainder 6, so big becomes 3 and small becomes 6.
                        if (showKeyboard) {//判断是否按换算数量进位
                            if (NumberUtils.isNotZero(smallQty)) {//小单位数量不为0
                                BigDecimal[] division = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(trackingNumber);//用小单位除以换算数量获取大单位数量与剩余小单位数量
                                bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), division[0]));//大单位数量加上换算得到的大单位数量
                                smallQty = ObjectUtils.toString(division[1]);//把剩余的小单位数量赋值给小单位
                            }
                        }

                        // Return orders save both quantities negated and skip every limit check.
                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                            saveBigSmallOrderDtl(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(smallQty));
                        } else {
                            BigDecimal bigAndMidQty = NumberUtils.toBigDecimal(bigQty);//大单位
                            BigDecimal smallAndQty = NumberUtils.toBigDecimal(smallQty);//小单位
                            BigDecimal stockValue = NumberUtils.toBigDecimal(stockQty);//获取输入框中的库存
                            // bigTrackingNumber is the goods' small-unit qty, and it serves as the
                            // truck-sale limit in small units.
                            BigDecimal bigTrackingNumber = OrderUtils.getOrderDtlSmall(goodsVo).getQty();//获取小单位数量
                            // cartQty converts the input to small units as big times the
                            // conversion count plus small. Example: conversion 12, big 2 and small
                            // 3 give 27.
                            double cartQty = NumberUtils.add(NumberUtils.multiply(bigAndMidQty, trackingNumber), smallAndQty).doubleValue();//计算出总单位
                            double bigTrackingNumberVal = NumberUtils.toDouble(bigTrackingNumber);//小单位数量
                            double stockValueVal = NumberUtils.toDouble(stockValue);//输入框中的库存
                            if (trackingNumber == null || trackingNumber.compareTo(BigDecimal.ZERO) == 0) {//判断换算数量是否为空，或者是0的情况
                                trackingNumber = BigDecimal.ONE;//把它改为1
                            }

                            // First check pass, skipped for owe-goods orders. It compares the
                            // plain sum of the two fields with the stock (non-truck mode, used not
                            // set, stock known) or with the truck limit (truck mode without
                            // skipCarLimit). With big 2 and small 3, that sum is 5.
                            if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                if (!mChecked && !used) {
                                    if (StringUtils.isNotEmpty(stockQty)) {
                                        if (NumberUtils.toDouble(NumberUtils.add(bigAndMidQty, smallAndQty)) > NumberUtils.toDouble(stockValue)) {//判断大单位与小单位数量大于库存时提示
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }

                                    }
                                }


                                if (mChecked) {
                                    if(!skipCarLimit){
                                        if (NumberUtils.toDouble(NumberUtils.add(bigAndMidQty, smallAndQty)) > NumberUtils.toDouble(bigTrackingNumber)) {//判断大单位与小单位数量大于小单位的值时提示
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }

                                    }

                                }
                            }

                            // For orderType 2, the goods' existing small-unit order quantity is
                            // added to both limits before the converted comparison below.
                            if (orderType == 2) {
                                bigTrackingNumberVal = bigTrackingNumberVal + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                stockValueVal = stockValueVal + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                            }
                            // The second pass compares the converted cartQty with the raised
                            // limits, under the same mode conditions as the first. Any failure
                            // shows a toast and returns false with nothing saved.
                            if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                if (mChecked) {
                                    if(!skipCarLimit){
                                        if (cartQty > bigTrackingNumberVal) {//获取大单位与小单位数量大于小单位的值时提示
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }

                                    }

                                }
                                if (!mChecked && !used) {
                                    if (StringUtils.isNotEmpty(stockQty)) {
                                        if (cartQty > stockValueVal) {//判断大单位与小单位数量大于库存时提示
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }

                                    }
                                }

                            }
                            // Only input that passed both check passes reaches this save.
                            saveBigSmallOrderDtl(bigAndMidQty, smallAndQty);
                        }
                        //修改适配器集合中的数据来更新显示的数量
                        keyboardCallBack.mNotifyDataSetChanged();
                    }
                    return true;
                }

                // Non-zero quantities are written together with the discount rate from the
                // disconnected argument and set on the billing, while a zero quantity removes that
                // unit's detail. The billing is then removed through the callback if it has
                // neither details nor gifts, and set again otherwise.
                private void saveBigSmallOrderDtl(BigDecimal bigQty, BigDecimal smallQty) {
                    if (NumberUtils.isNotZero(bigQty)) {//判断大单位数量不为0时向大单位保存数据的容器赋值
                        orderDtlBigVo.setSaleQty(bigQty);
                        orderDtlBigVo.setDiscountRate(disconnected);
                        //设置大单位明细到Billing
                        billing.setOrderDtlBig(orderDtlBigVo);
                    } else {//移除大单位明细
                        billing.removeOrderDtlBig();
                    }
                    if (NumberUtils.isNotZero(smallQty)) {//判断小单位不为0
                        orderDtlSmallVo.setSaleQty(smallQty);
                        orderDtlSmallVo.setDiscountRate(disconnected);
                        billing.setOrderDtlSmall(orderDtlSmallVo);
                    } else {
                        billing.removeOrderDtlSmall();
                    }
                    //如果billing中既没有明细也没有赠品,就调用删除
                    if (!billing.haveOrderDtl() && !billing.haveGift()) {
                        keyboardCallBack.mRemoveBilling(billing);
                    } else {
                        keyboardCallBack.mSetBilling(billing);
                    }
                }
            });
        } else {
            keyboardCallBack.mSetSelectGoods(goodsVo);

        }
    }

    /**
     * 大中小三种单位的数量键盘,输入后向适配器设置Billing对像
     *
     * @param billing     当前商品的billing
     * @param customer    客户信息
     * @param order       订单对像
     * @param mChecked    是否按换算数量进位
     * @param numOfReturn 判断是否是车销
     * @param skipCheck   跳过校验
     * @param skipRecord  跳过车销校验
     */
    public static void showThreeKeyboard(Billing billing, GoodsVo goodsVo, Customer customer, OrderVo order, boolean mChecked, boolean isNoLimit, boolean numOfReturn, int orderType, boolean skipCheck, boolean skipRecord,NumberKeyboardManager numberKeyboardManager,KeyboardCallBack keyboardCallBack) {
        // Works like showDoubleKeyboard with a middle unit added. Here mChecked controls carrying
        // between units, and numOfReturn selects the truck-sale limits. isNoLimit disables the
        // stock limit, and skipRecord disables the truck limit.
        OrderDtlVo orderDtlBig;
        OrderDtlVo orderDtlCenter;
        OrderDtlVo orderDtlSmall;
        if (billing.getOrderDtlBig() != null) {
            orderDtlBig = billing.getOrderDtlBig();
        } else {//如果没有大单位就重新生成一个大单位商品
            orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
        }
        if (billing.getOrderDtlCenter() != null) {
            orderDtlCenter = billing.getOrderDtlCenter();
        } else {//如果没有中单位就重新生成一个中单位商品
            orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
        }
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmall = billing.getOrderDtlSmall();
        } else {//如果没有小单位就重新生成一个小单位商品
            orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
        }
        // The keyboard opens for type 41, when skipCheck is set, or when all three details have
        // non-zero prices. Otherwise the goods goes to mSetSelectGoods.
        if (orderType == 41 || skipCheck || (NumberUtils.isNotZero(orderDtlBig.getSalePrice()) && NumberUtils.isNotZero(orderDtlCenter.getSalePrice()) && NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {
            OrderDtlVo orderDtlBigVo = orderDtlBig;
            OrderDtlVo orderDtlCenterVo = orderDtlCenter;
            OrderDtlVo orderDtlSmallVo = orderDtlSmall;
            // numOfReturn fills the mode argument that the other keyboards fill with mChecked.
            // Both of the goods' conversion counts are passed to the keyboard as well.
            numberKeyboardManager.showThreeKeyboard(numOfReturn, goodsVo.getId(), order.getId(), customer.getDeliveryWarehouse(), goodsVo.getLuQty(), goodsVo.getMidQty(), orderDtlBig, orderDtlCenter, orderDtlSmall, new ThreeKeyboardFragment.Callback() {
                @Override
                public boolean callback(String bigQty, String midQty, String smallQty, String stockQty) {

                    if (StringUtils.isNotEmpty(stockQty)) {//如果库存数量不为空就消除所有逗号
                        stockQty = stockQty.replace(",", "");
                    }
                    if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(midQty) || StringUtils.isNotEmpty(smallQty)) {//判断大单位小单位中单位必须有一个不为空
                        // Both conversion counts come from a small-unit detail built from the
                        // goods: luQty converts big to small and midQty converts middle to small.
                        // A zero count becomes 1 so the divisions below stay valid.
                        BigDecimal trackingLuNumber = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                        BigDecimal trackingMidNumber = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                        if (!NumberUtils.isNotZero(trackingLuNumber)) {//判断大单位换算小单位数量是否为0
                            trackingLuNumber = BigDecimal.ONE;
                        }
                        if (!NumberUtils.isNotZero(trackingMidNumber)) {//判断中单位换算小单位数量是否为0
                            trackingMidNumber = BigDecimal.ONE;
                        }
                        // With mChecked set, all input is converted to small units and
                        // redistributed from the largest unit down. Example: luQty 24, midQty 6
                        // and input 1, 5, 3 give 24 + 30 + 3 = 57. 57 divided by 24 is 2 remainder
                        // 9, and 9 divided by 6 is 1 remainder 3, so the fields become 2, 1 and 3.
                        if (mChecked) {//判断是否按换算数量进位
                            if (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(midQty)) {//小单位与中单位有一个有数据就执行换算
                                BigDecimal sum = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigQty)) {
                                    sum = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), trackingLuNumber);
                                }
                                if (NumberUtils.isNotZero(midQty)) {
                                    sum = NumberUtils.add(sum, NumberUtils.multiply(NumberUtils.toBigDecimal(midQty), trackingMidNumber));
                                }
                                if (NumberUtils.isNotZero(smallQty)) {
                                    sum = NumberUtils.add(sum, NumberUtils.toBigDecimal(smallQty));
                                }
                                BigDecimal[] division = sum.divideAndRemainder(trackingLuNumber);//获得大单位数量
                                BigDecimal[] midDivision = division[1].divideAndRemainder(trackingMidNumber);
                                bigQty = ObjectUtils.toString(division[0]);//大单位数量
                                midQty = ObjectUtils.toString(midDivision[0]);//中单位数量
                                smallQty = ObjectUtils.toString(midDivision[1]);//小单位数量
                            }
                        }
                        // Return orders save all three quantities negated, without any limit
                        // checks.
                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                            saveThreeOrderDtl(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(midQty), NumberUtils.toMinusBigDecimal(smallQty));
                        } else {
                            BigDecimal bigTrackingValue = NumberUtils.toBigDecimal(bigQty);//大单位
                            BigDecimal midTrackingValue = NumberUtils.toBigDecimal(midQty);//中单位
                            BigDecimal smallTrackingValue = NumberUtils.toBigDecimal(smallQty);//小单位
                            BigDecimal stockValue = NumberUtils.toBigDecimal(stockQty);//获取输入框中的库存
                            BigDecimal bigTrackingNumber = OrderUtils.getOrderDtlSmall(goodsVo).getQty();//获取小单位数量
                            // cartQty is the input in small units: big times luQty, plus middle
                            // times midQty, plus small.
                            double cartQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigTrackingValue, trackingLuNumber), NumberUtils.multiply(midTrackingValue, trackingMidNumber)), smallTrackingValue).doubleValue();//将大单位与中单位与小单位数量换算为小单位数量
                            double bigTrackingNumberVal = NumberUtils.toDouble(bigTrackingNumber);//小单位数量
                            double stockValueVal = NumberUtils.toDouble(stockValue);//转成库存总数
                            // First pass against the unadjusted limits, skipped for owe-goods
                            // orders. It checks the stock when stock is known and neither
                            // numOfReturn nor isNoLimit is set. It checks the goods' small-unit
                            // qty in truck mode unless skipRecord is set. Both comparisons use the
                            // converted small-unit total.
                            if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                if (StringUtils.isNotEmpty(stockQty) && !numOfReturn && !isNoLimit) {
                                    if (NumberUtils.toDouble(NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigTrackingValue, trackingLuNumber), NumberUtils.multiply(midTrackingValue, trackingMidNumber)), smallTrackingValue)) > NumberUtils.toDouble(stockValue)) {//将当前所输入的大中小单位转为小单位后与库存比较不能超出库存
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }
                                if (numOfReturn && !skipRecord) {//判断模式是车销模式
                                    if (NumberUtils.toDouble(NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigTrackingValue, trackingLuNumber), NumberUtils.multiply(midTrackingValue, trackingMidNumber)), smallTrackingValue)) > NumberUtils.toDouble(bigTrackingNumber)) {//将当前所输入的大中小单位转为小单位后与小单位比较不能超出小单位数量
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }
                                }
                            }
                            // For orderType 2, the existing small-unit order quantity raises both
                            // limits for the second pass. Example: a truck limit of 50 with an
                            // order qty of 10 gives 60.
                            if (orderType == 2) {
                                bigTrackingNumberVal += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                stockValueVal += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                            }
                            if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                if (numOfReturn && !skipRecord) {//判断模式是车销模式
                                    if (cartQty > bigTrackingNumberVal) {//将当前所输入的大中小单位转为小单位后与小单位比较不能超出小单位数量
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }
                                }
                                if (StringUtils.isNotEmpty(stockQty) && !numOfReturn && !isNoLimit) {
                                    if (cartQty > stockValueVal) {//将当前所输入的大中小单位转为小单位后与库存比较不能超出库存
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }
                            }
                            saveThreeOrderDtl(bigTrackingValue, midTrackingValue, smallTrackingValue);
                        }
                        keyboardCallBack.mNotifyDataSetChanged();
                    }
                    return true;
                }

                /**
                 * 保存各单位的数量
                 * @param big 当前的大单位数量
                 * @param center 当前的中单位数量
                 * @param small 当前的小单位数量
                 */
                private void saveThreeOrderDtl(BigDecimal big, BigDecimal center, BigDecimal small) {
                    // Same save rule as the two-unit keyboard, but discount rates are left
                    // untouched. Non-zero quantities are set and their details placed on the
                    // billing, a zero quantity removes that unit's detail, and a billing with
                    // neither details nor gifts is removed through the callback. orderDtlCenter
                    // and orderDtlCenterVo are the same object, as are the two small-unit locals.
                    if (NumberUtils.isNotZero(big)) {//如果大单位数量有值向大单位容器中存值
                        orderDtlBigVo.setSaleQty(big);
                        //设置大单位明细到Billing
                        billing.setOrderDtlBig(orderDtlBigVo);
                    } else {//大单位中如果没有值就移除大单位明细
                        billing.removeOrderDtlBig();
                    }
                    if (NumberUtils.isNotZero(center)) {//如果中单位数量有值向中单位容器中存值
                        orderDtlCenter.setSaleQty(center);
                        billing.setOrderDtlCenter(orderDtlCenterVo);
                    } else {//中单位中如果没有值就移除中单位明细
                        billing.removeOrderDtlCenter();
                    }
                    if (NumberUtils.isNotZero(small)) {//小单位如果有值向小单位的容器中存值
                        orderDtlSmall.setSaleQty(small);
                        billing.setOrderDtlSmall(orderDtlSmallVo);
                    } else {//小单位中如果没有值就移除小单位明细
                        billing.removeOrderDtlSmall();
                    }
                    if (!billing.haveOrderDtl() && !billing.haveGift()) {//如果当前Billing中既没有明细也没有赠品就移除
                        keyboardCallBack.mRemoveBilling(billing);
                    } else {
                        keyboardCallBack.mSetBilling(billing);
                    }
                }
            });
        } else {
            keyboardCallBack.mSetSelectGoods(goodsVo);

        }
    }

}
