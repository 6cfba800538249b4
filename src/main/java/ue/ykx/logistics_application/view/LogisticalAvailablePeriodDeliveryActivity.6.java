package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.OrderUtils;

/**
 * This screen lists stock periods by production date for one goods item. The item's order details
 * are held in six lists: normal and gift, each split into big, center and small units. Each row's
 * totals and the edit fields are both derived from these lists.
 */
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;
    private GoodsVo goods;
    private TextView goodsNameText;
    private TextView labelGoodsCode;

    private TextView labelBatch, labelTotal, labelTax;
    private TextView bigLuLabel, bigLabel, giftBigLabel;
    private TextView bigUnitLabel, centerUnitLabel, labelRemain;
    private TextView bigUnitNameLabel, centerUnitNameLabel, giftNumSmallText;
    private TextView labelAvailable, labelLocked, labelExpire;

    private TextView confirmView;
    private TextView returnReasonText, giftTypeText;

    private EditText editDiscount;
    private EditText centerQtyEdit;
    private EditText bigQtyEdit;
    private EditText editRemark;
    private EditText editBatch;
    private EditText editStock;

    private List<OrderDtlVo> smallOrderDtls;
    private List<OrderDtlVo> centerOrderDtls;
    private List<OrderDtlVo> bigOrderDtls;
    private List<OrderDtlVo> giftSmallDtls;
    private List<OrderDtlVo> giftCenterDtls;
    private List<OrderDtlVo> giftBigDtls;


    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(periodAdapter);
    }


    /**
     * The confirm button is hidden by default in the shared title bar and is made visible here.
     */
    private void initTextViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
        labelGoodsCode = (TextView) findViewById(R.id.txt_type_brand_spec);
        labelBatch = (TextView) findViewById(R.id.txt_recent_price_big);
        labelTotal = (TextView) findViewById(R.id.txt_recent_price_center);
        labelTax = (TextView) findViewById(R.id.txt_recent_price_small);
        bigLuLabel = (TextView) findViewById(R.id.txt_big_unit);
        bigLabel = (TextView) findViewById(R.id.txt_center_unit);
        giftBigLabel = (TextView) findViewById(R.id.txt_small_unit);
        bigUnitLabel = (TextView) findViewById(R.id.txt_sale_num_big);
        centerUnitLabel = (TextView) findViewById(R.id.txt_sale_num_center);
        labelRemain = (TextView) findViewById(R.id.txt_sale_num_small);
        bigUnitNameLabel = (TextView) findViewById(R.id.txt_gift_num_big);
        centerUnitNameLabel = (TextView) findViewById(R.id.txt_gift_num_center);
        giftNumSmallText = (TextView) findViewById(R.id.txt_gift_num_small);
        labelAvailable = (TextView) findViewById(R.id.tv_recent_price_unit_big);
        labelLocked = (TextView) findViewById(R.id.tv_recent_price_unit_center);
        labelExpire = (TextView) findViewById(R.id.tv_recent_price_unit_small);
        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);
        giftTypeText = (TextView) findViewById(R.id.txt_gift_type);

    }




    /**
     * Fills six edit fields with ship totals: big, center and small normal details, then big,
     * center and small gift details. The small gift field is the one exception, and it sums sale
     * quantity instead. An empty or null list shows "0".
     */
    private void refreshQuantityTexts() {

        BigDecimal qty = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
            for (OrderDtlVo orderDtlVo : bigOrderDtls) {
                qty = NumberUtils.add(qty, orderDtlVo.getShipQty());
            }
            // The minus sign and grouping commas are removed, so the field holds a bare unsigned
            // number. For example, a total of -1,200 is shown as 1200.
            editDiscount.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty).replace("-", "").replace(",", ""));

        } else {
            editDiscount.setText("0");
        }
        BigDecimal qty2 = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
            for (OrderDtlVo orderDtlVo : centerOrderDtls) {
                qty2 = NumberUtils.add(qty2, orderDtlVo.getShipQty());
            }
            centerQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty2).replace("-", "").replace(",", ""));

        } else {
            centerQtyEdit.setText("0");
        }
        BigDecimal qty3 = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
            for (OrderDtlVo orderDtlVo : smallOrderDtls) {
                qty3 = NumberUtils.add(qty3, orderDtlVo.getShipQty());
            }
            bigQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty3).replace("-", "").replace(",", ""));

        } else {
            bigQtyEdit.setText("0");
        }

        // The three gift totals use the same formatting and empty-list rule as the normal totals
        // above.
        BigDecimal qtyGiftBig = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(giftBigDtls)) {
            for (OrderDtlVo orderDtlVo : giftBigDtls) {
                qtyGiftBig = NumberUtils.add(qtyGiftBig, orderDtlVo.getShipQty());
            }
            editRemark.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyGiftBig).replace("-", "").replace(",", ""));

        } else {
            editRemark.setText("0");
        }
        BigDecimal qtyGiftCenter = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(giftCenterDtls)) {
            for (OrderDtlVo orderDtlVo : giftCenterDtls) {
                qtyGiftCenter = NumberUtils.add(qtyGiftCenter, orderDtlVo.getShipQty());
            }
            editBatch.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyGiftCenter).replace("-", "").replace(",", ""));

        } else {
            editBatch.setText("0");
        }
        BigDecimal qtyGiftSmall = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
            for (OrderDtlVo orderDtlVo : giftSmallDtls) {
                qtyGiftSmall = NumberUtils.add(qtyGiftSmall, orderDtlVo.getSaleQty());
            }
            editStock.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyGiftSmall).replace("-", "").replace(",", ""));

        } else {
            editStock.setText("0");
        }
        // The outer branch is taken when goods or its sale mode is null, or the mode is neither
        // three-unit nor bulk. In that branch, a null goods or null mode goes to the first inner
        // branch, just as any mode other than entire does. Each branch writes back the totals
        // computed above.
        if (goods == null || goods.getSaleMode() == null || !(goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
            if (goods == null || goods.getSaleMode() == null || !goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                bigQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty3).replace("-", "").replace(",", ""));
                editStock.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyGiftSmall).replace("-", "").replace(",", ""));
            } else {
                editDiscount.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty).replace("-", "").replace(",", ""));
                editRemark.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyGiftBig).replace("-", "").replace(",", ""));
            }
        }
        // This runs after every setText, so the cursor ends up after the final text in all six
        // fields. Setting the selection earlier would use the length of text that is later
        // replaced.
        editDiscount.setSelection(editDiscount.getText().toString().length());
        centerQtyEdit.setSelection(centerQtyEdit.getText().toString().length());
        bigQtyEdit.setSelection(bigQtyEdit.getText().toString().length());
        editRemark.setSelection(editRemark.getText().toString().length());
        editBatch.setSelection(editBatch.getText().toString().length());
        editStock.setSelection(editStock.getText().toString().length());
    }


    /**
     * Order matters: initListView hands periodAdapter to the list, so initAdapter must run first
     * or the list gets a null adapter. The text and edit fields are looked up before initClick and
     * initEditText run.
     */
    private void initView() {
        setTitle(R.string.title_available_period);
        showBackKey();
        initAdapter();
        initListView();
        initTextViews();
        initClick();
        initEditText();
    }

    private void initAdapter() {
        // Each row is one production date. It shows the sale and ship totals for that date, summed
        // across the three unit lists, first for the normal details and then for the gift details.
        periodAdapter = new CommonAdapter<GoodsStockAvailablePeriod>(this, R.layout.item_available_period_delivery) {
            @Override
            public void convert(int position, ViewHolder holder, final GoodsStockAvailablePeriod bean) {
                // An empty date shows the "xxxx-xx-xx" placeholder. Details with an empty date
                // never match any row, so such a row always shows zero totals.
                String date = bean.getProductionDate();

                holder.setText(R.id.txt_production_date, StringUtils.isEmpty(date) ? "xxxx-xx-xx" : date);
                //销售数量
                BigDecimal bigSaleQty = BigDecimal.ZERO;
                BigDecimal centerSaleQty = BigDecimal.ZERO;
                BigDecimal smallSaleQty = BigDecimal.ZERO;
                String orderQty;

                BigDecimal bigShipQty = BigDecimal.ZERO;
                BigDecimal centerShipQty = BigDecimal.ZERO;
                BigDecimal smallShipQty = BigDecimal.ZERO;
                String shipQty;

                // Every row scans all six lists in full, so binding cost grows with rows times
                // details. Null entries and entries without a production date are skipped.
                if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                    int size = smallOrderDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (smallOrderDtls.get(i) != null && StringUtils.isNotEmpty(smallOrderDtls.get(i).getProductionDate())
                                && smallOrderDtls.get(i).getProductionDate().equals(bean.getProductionDate())) {

                            smallSaleQty = NumberUtils.add(smallSaleQty, smallOrderDtls.get(i).getSaleQty());
                            smallShipQty = NumberUtils.add(smallShipQty, smallOrderDtls.get(i).getShipQty());
                        }
                    }

                }
                if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                    int size = centerOrderDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (centerOrderDtls.get(i) != null && StringUtils.isNotEmpty(centerOrderDtls.get(i).getProductionDate())
                                && centerOrderDtls.get(i).getProductionDate().equals(bean.getProductionDate())) {

                            centerSaleQty = NumberUtils.add(centerSaleQty, centerOrderDtls.get(i).getSaleQty());
                            centerShipQty = NumberUtils.add(centerShipQty, centerOrderDtls.get(i).getShipQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
                    int size = bigOrderDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (bigOrderDtls.get(i) != null && StringUtils.isNotEmpty(bigOrderDtls.get(i).getProductionDate())
                                && bigOrderDtls.get(i).getProductionDate().equals(bean.getProductionDate())) {

                            bigSaleQty = NumberUtils.add(bigSaleQty, bigOrderDtls.get(i).getSaleQty());
                            bigShipQty = NumberUtils.add(bigShipQty, bigOrderDtls.get(i).getShipQty());
                        }
                    }
                }

                // goods must be set before any row is bound, since its sale mode and the big,
                // middle and small unit names are read here without a null check. The same three
                // sums feed both texts, in big, center, small order.
                orderQty = OrderUtils.getQtyUnitText2(goods.getSaleMode(), bigSaleQty, centerSaleQty, smallSaleQty, goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                shipQty = OrderUtils.getQtyUnitText2(goods.getSaleMode(), bigShipQty, centerShipQty, smallShipQty, goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                holder.setText(R.id.txt_sale_num, orderQty);
                holder.setText(R.id.txt_ship_num, shipQty);


                //销售赠送数量
                BigDecimal bigSaleQty2 = BigDecimal.ZERO;
                BigDecimal centerSaleQty2 = BigDecimal.ZERO;
                BigDecimal smallSaleQty2 = BigDecimal.ZERO;
                String orderQty2;

                BigDecimal bigShipQty2 = BigDecimal.ZERO;
                BigDecimal centerShipQty2 = BigDecimal.ZERO;
                BigDecimal smallShipQty2 = BigDecimal.ZERO;
                String shipQty2;


                // This is the same matching as above, applied to the gift lists, with gift sale
                // and gift ship totals kept apart.
                if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                    int size = giftSmallDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (giftSmallDtls.get(i) != null && StringUtils.isNotEmpty(giftSmallDtls.get(i).getProductionDate())
                                && giftSmallDtls.get(i).getProductionDate().equals(bean.getProductionDate())) {
                            smallSaleQty2 = NumberUtils.add(smallSaleQty2, giftSmallDtls.get(i).getSaleQty());
                            smallShipQty2 = NumberUtils.add(smallShipQty2, giftSmallDtls.get(i).getShipQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(giftCenterDtls)) {
                    int size = giftCenterDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (giftCenterDtls.get(i) != null && StringUtils.isNotEmpty(giftCenterDtls.get(i).getProductionDate())
                                && giftCenterDtls.get(i).getProductionDate().equals(bean.getProductionDate())) {

                            centerSaleQty2 = NumberUtils.add(centerSaleQty2, giftCenterDtls.get(i).getSaleQty());
                            centerShipQty2 = NumberUtils.add(centerShipQty2, giftCenterDtls.get(i).getShipQty());
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(giftBigDtls)) {
                    int size = giftBigDtls.size();
                    for (int i = 0; i < size; i++) {
                        if (giftBigDtls.get(i) != null && StringUtils.isNotEmpty(giftBigDtls.get(i).getProductionDate())
                                && giftBigDtls.get(i).getProductionDate().equals(bean.getProductionDate())) {

                            bigSaleQty2 = NumberUtils.add(bigSaleQty2, giftBigDtls.get(i).getSaleQty());
                            bigShipQty2 = NumberUtils.add(bigShipQty2, giftBigDtls.get(i).getShipQty());
                        }
                    }
                }

                orderQty2 = OrderUtils.getQtyUnitText2(goods.getSaleMode(), bigSaleQty2, centerSaleQty2, smallSaleQty2, goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                shipQty2 = OrderUtils.getQtyUnitText2(goods.getSaleMode(), bigShipQty2, centerShipQty2, smallShipQty2, goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                holder.setText(R.id.txt_gift_num, orderQty2);
                holder.setText(R.id.txt_ship_gift_num, shipQty2);


            }
        };
    }



}
