/*
 * Lets the user split one goods line of a bill across stock batches keyed by production date.
 * onCreate reads the goods, the incoming Billing and several flags from the intent, rebuilds
 * earlier batch entries from that billing, and then loads the chosen warehouse's batches
 * asynchronously into the list. Tapping a row opens a six-field keyboard, either the sale or the
 * return variant, whose values setPeriodQty writes into that batch's six detail rows. The finish
 * button merges all batches back into the billing's per-slot lists and single template rows and
 * returns the billing as the result. periodDtls is the shared state that every one of these steps
 * reads or writes.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.AvailablePeriodKeyboardFragment;
import ue.ykx.view.AvailablePeriodReturnFragment;

/**
 * 有效期商品开单：按生产日期批次录入订货和赠品数量，结果以"billing"交回开单界面（请求码59）
 */
public class AvailablePeriodActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its sale mode and luQty/midQty drive the stock check, and it is the source for every newly
     * created detail row.
     */
    private GoodsVo goods;
    private Billing billing;
    /**
     * Discount percentage stamped on every saved detail; 100 is the default handed to
     * NumberUtils.toBigDecimal.
     */
    private BigDecimal discountRate;
    /**
     * True for returns: quantities are then stored negative and stock is never checked.
     */
    private boolean isReturn;
    /**
     * True only for sales where the relevant negative-inventory flag is off.
     */
    private boolean checkStock;
    private NumberKeyboardManager keyboardManager;
    private CommonAdapter<GoodsStockAvailablePeriod> adapter;
    /* 各批次录入的明细，依次为大、中、小、大赠品、中赠品、小赠品 */
    private final Map<String, OrderDtlVo[]> periodDtls = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_period);
        setTitle(R.string.title_available_period);
        showBackKey();

        Intent intent = getIntent();
        goods = (GoodsVo) intent.getSerializableExtra("goods");
        billing = (Billing) intent.getSerializableExtra("billing");
        // A missing billing becomes an empty one, so readBillingLists and the finish step need no
        // null checks.
        if (billing == null) {
            billing = new Billing();
        }
        discountRate = NumberUtils.toBigDecimal(intent.getStringExtra("discount"), new BigDecimal(100));
        Order.Type orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // Any one of three signals marks a return: a type extra of 41, the is_billing_return flag,
        // or a returnOrder order type.
        isReturn = intent.getIntExtra("type", -1) == 41 || intent.getBooleanExtra("is_billing_return", false)
                || Order.Type.returnOrder.equals(orderType);
        boolean truckSale = intent.getBooleanExtra("is_truck_sale", false);
        // Truck sales and warehouse sales read different negative-inventory flags. For example, a
        // warehouse sale with is_allow_sale_negative_inventory false gives true, and any return
        // gives false.
        checkStock = !isReturn && !(truckSale ? intent.getBooleanExtra("is_allow_negative_inventory", false)
                : intent.getBooleanExtra("is_allow_sale_negative_inventory", false));
        // Fills periodDtls before any batch is shown, so earlier entries appear on their rows once
        // the load completes.
        readBillingLists();

        keyboardManager = new NumberKeyboardManager(this);
        ((TextView) findViewById(R.id.txt_goods_name)).setText(goods.getName());
        adapter = new CommonAdapter<GoodsStockAvailablePeriod>(this, R.layout.item_available_period) {
            @Override
            public void convert(int position, ViewHolder holder, GoodsStockAvailablePeriod period) {
                holder.setText(R.id.txt_production_date, period.getProductionDate());
                holder.setText(R.id.txt_qty, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(period.getQty()));
                // A batch with no entry yet yields null, which getQtyText turns into an empty
                // string.
                holder.setText(R.id.txt_num, getQtyText(periodDtls.get(period.getProductionDate())));
            }
        };
        ListView listView = (ListView) findViewById(R.id.lv_available_period);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showKeyboard(adapter.getItem(position));
            }
        });
        setViewClickListener(R.id.tv_finish, this);

        // Truck sales take the last warehouse stored by PrincipalUtils; other sales use the
        // delivery_warehouse extra.
        String warehouse = truckSale ? PrincipalUtils.getLastWarehouse(this) : intent.getStringExtra("delivery_warehouse");
        loadAvailablePeriods(warehouse);
    }

    /**
     * 再次编辑时，按生产日期取回已录入的批次明细
     */
    private void readBillingLists() {
        List<List<OrderDtlVo>> lists = new ArrayList<>();
        lists.add(billing.getOrderDtlBigList());
        lists.add(billing.getOrderDtlCenterList());
        lists.add(billing.getOrderDtlSmallList());
        lists.add(billing.getGiftBigList());
        lists.add(billing.getGiftCenterList());
        lists.add(billing.getGiftSmallList());
        // Index i of the lists matches slot i of each periodDtls array, so big orders land in slot
        // 0 and small gifts in slot 5. Details that share a production date fill the same array.
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i) != null) {
                for (OrderDtlVo dtl : lists.get(i)) {
                    // Replaces the default zero row for that slot with the saved detail, keeping
                    // its price and quantity.
                    getPeriodDtls(dtl.getProductionDate())[i] = dtl;
                }
            }
        }
    }

    /**
     * Returns the six rows for a production date. On first request it builds them from the goods
     * via OrderUtils with that date and a zero quantity, then stores them so later calls share the
     * same array.
     */
    private OrderDtlVo[] getPeriodDtls(String productionDate) {
        OrderDtlVo[] dtls = periodDtls.get(productionDate);
        if (dtls == null) {
            dtls = new OrderDtlVo[]{OrderUtils.getOrderDtlBig(goods), OrderUtils.getOrderDtlCenter(goods),
                    OrderUtils.getOrderDtlSmall(goods), OrderUtils.getGiftBig(goods), OrderUtils.getGiftCenter(goods),
                    OrderUtils.getGiftSmall(goods)};
            for (OrderDtlVo dtl : dtls) {
                dtl.setProductionDate(productionDate);
                dtl.setSaleQty(BigDecimal.ZERO);
            }
            periodDtls.put(productionDate, dtls);
        }
        return dtls;
    }

    private void loadAvailablePeriods(String warehouse) {
        LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(this, 0, null,
                true, goods.getId(), warehouse, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    List<GoodsStockAvailablePeriod> periods = result.getGoodsStockAvailablePeriod();
                    // 没有批次库存时，用一个未知日期的批次承载商品的全部数量
                    if (periods == null || periods.isEmpty()) {
                        GoodsStockAvailablePeriod period = new GoodsStockAvailablePeriod();
                        period.setProductionDate("xxxx-xx-xx");
                        // A null goods quantity becomes zero so the placeholder row still formats.
                        period.setQty(goods.getQty() != null ? goods.getQty() : BigDecimal.ZERO);
                        periods = new ArrayList<>();
                        periods.add(period);
                    }
                    adapter.notifyDataSetChanged(periods);
                } else {
                    // Both a failure status and a null result take this branch.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(AvailablePeriodActivity.this, result, R.string.loading_fail));
                }
                // Runs on both branches, closing the indicator shown right after execute.
                dismissLoading();
            }
        });
        task.execute();
        showLoading();
    }

    private void showKeyboard(final GoodsStockAvailablePeriod period) {
        // Gets or creates the rows, so tapping a batch adds an entry to periodDtls even if nothing
        // is typed; zero rows are skipped at finish.
        final OrderDtlVo[] dtls = getPeriodDtls(period.getProductionDate());
        if (isReturn) {
            // Both keyboards take the six rows in slot order and route their six strings to
            // setPeriodQty, handing its boolean result back to the keyboard.
            keyboardManager.showAvailableFragment(goods.getSaleMode(), dtls[0], dtls[1], dtls[2], dtls[3], dtls[4], dtls[5],
                    new AvailablePeriodReturnFragment.Callback() {
                        @Override
                        public boolean callback(String big, String center, String small, String bigGift, String centerGift, String smallGift) {
                            return setPeriodQty(period, dtls, new String[]{big, center, small, bigGift, centerGift, smallGift});
                        }
                    });
        } else {
            keyboardManager.showAvailableKeyboard(true, goods.getSaleMode(), dtls[0], dtls[1], dtls[2], dtls[3], dtls[4], dtls[5],
                    new AvailablePeriodKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String big, String center, String small, String bigGift, String centerGift, String smallGift) {
                            return setPeriodQty(period, dtls, new String[]{big, center, small, bigGift, centerGift, smallGift});
                        }
                    });
        }
    }

    /**
     * 写入一个批次的数量；销售时订货加赠品不能超过该批次库存，退货数量取负
     */
    private boolean setPeriodQty(GoodsStockAvailablePeriod period, OrderDtlVo[] dtls, String[] nums) {
        BigDecimal[] qtys = new BigDecimal[nums.length];
        for (int i = 0; i < nums.length; i++) {
            // Absolute values are taken so return and sale entries are handled alike; the sign is
            // applied when storing.
            qtys[i] = NumberUtils.toBigDecimal(nums[i]).abs();
        }
        // Orders and gifts are each converted to stock units and summed. For example, with luQty
        // 12 and midQty 6 outside entire sales, 1 big, 2 center and 3 small ordered plus 1 small
        // gift gives 12+12+3+1=28, which is refused if the batch holds 20.
        if (checkStock && NumberUtils.greaterThan(NumberUtils.add(toStockUnit(qtys[0], qtys[1], qtys[2]),
                toStockUnit(qtys[3], qtys[4], qtys[5])), period.getQty())) {
            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
            // Returning false leaves the batch rows unchanged.
            return false;
        }
        for (int i = 0; i < qtys.length; i++) {
            // Every slot is overwritten, so a zero entry replaces any earlier quantity.
            dtls[i].setSaleQty(isReturn ? qtys[i].negate() : qtys[i]);
        }
        // Redraws the list so this batch's quantity text updates.
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * 批次库存的单位：整件销售为大单位，其余为小单位
     */
    private BigDecimal toStockUnit(BigDecimal big, BigDecimal center, BigDecimal small) {
        // In entire-sales mode the center and small counts are ignored.
        if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
            return big;
        }
        // Converts to small units, with luQty and midQty as multipliers for big and center units.
        return NumberUtils.add(NumberUtils.add(NumberUtils.multiply(big, goods.getLuQty()),
                NumberUtils.multiply(center, goods.getMidQty())), small);
    }

    /**
     * Appends quantity and sale unit for each nonzero slot, prefixing slots 3 to 5 with the gift
     * tag. Returns an empty string for null or all-zero rows.
     */
    private String getQtyText(OrderDtlVo[] dtls) {
        StringBuilder text = new StringBuilder();
        if (dtls != null) {
            for (int i = 0; i < dtls.length; i++) {
                if (NumberUtils.isNotZero(dtls[i].getSaleQty())) {
                    text.append(i > 2 ? getString(R.string.gift_tag) : "")
                            .append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtls[i].getSaleQty()))
                            .append(dtls[i].getSaleUnit()).append(" ");
                }
            }
        }
        return text.toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_finish) {
            List<List<OrderDtlVo>> lists = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                lists.add(new ArrayList<OrderDtlVo>());
            }
            // totals[i] accumulates slot i across every batch.
            BigDecimal[] totals = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (OrderDtlVo[] dtls : periodDtls.values()) {
                for (int i = 0; i < dtls.length; i++) {
                    // Zero rows are dropped, so a batch opened but left empty contributes nothing.
                    if (NumberUtils.isNotZero(dtls[i].getSaleQty())) {
                        // Each kept batch row gets this screen's discount rate.
                        dtls[i].setDiscountRate(discountRate);
                        lists.get(i).add(dtls[i]);
                        totals[i] = NumberUtils.add(totals[i], dtls[i].getSaleQty());
                    }
                }
            }
            // 单行明细作为模板保存价格和折扣，数量为各批次之和
            OrderDtlVo big = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            OrderDtlVo center = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
            OrderDtlVo small = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
            OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
            OrderDtlVo giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods);
            OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
            // The templates are captured above, before removeOrderDtl and removeGift run on the
            // billing.
            billing.removeOrderDtl();
            billing.removeGift();
            OrderDtlVo[] templates = {big, center, small, giftBig, giftCenter, giftSmall};
            for (int i = 0; i < templates.length; i++) {
                // Each template carries the summed quantity and no production date. For example,
                // batches holding 2 and 3 big units give a big template of 5.
                templates[i].setSaleQty(totals[i]);
                templates[i].setProductionDate(null);
            }
            // Templates are set back only where their total is nonzero.
            if (NumberUtils.isNotZero(totals[0])) billing.setOrderDtlBig(big);
            if (NumberUtils.isNotZero(totals[1])) billing.setOrderDtlCenter(center);
            if (NumberUtils.isNotZero(totals[2])) billing.setOrderDtlSmall(small);
            if (NumberUtils.isNotZero(totals[3])) billing.setGiftBig(giftBig);
            if (NumberUtils.isNotZero(totals[4])) billing.setGiftCenter(giftCenter);
            if (NumberUtils.isNotZero(totals[5])) billing.setGiftSmall(giftSmall);
            // The per-batch lists, possibly empty, are set for all six slots whatever the totals.
            billing.setOrderDtlBig(lists.get(0));
            billing.setOrderDtlCenter(lists.get(1));
            billing.setOrderDtlSmall(lists.get(2));
            billing.setGiftBig(lists.get(3));
            billing.setGiftCenter(lists.get(4));
            billing.setGiftSmall(lists.get(5));
            billing.setDiscountRate(discountRate);

            // Reuses the launching intent so its other extras return along with the updated
            // billing.
            Intent intent = getIntent();
            intent.putExtra("billing", billing);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
