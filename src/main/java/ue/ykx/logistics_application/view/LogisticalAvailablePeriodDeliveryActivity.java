/*
 * Lets the user split one goods line of a bill across production-date batches. For each batch the
 * user enters ship and gift quantities, and can also edit unit prices, total money and the
 * discount rate. initData reads the launch extras, refreshView fills the single big, center and
 * small sale and gift details, and loadAvailablePeriods turns the distinct production dates of the
 * six batch lists into rows. A row tap opens a keyboard whose callback checks the amounts and
 * writes them through applyShipQuantities. Text watchers keep prices, money and rate in step
 * through recalculatePrices, and confirm returns the updated Billing.
 */
package ue.ykx.logistics_application.view;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.Common;
import ue.ykx.util.NumberKeyboardManager;
import android.widget.AdapterView;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.AvailablePeriodKeyboardFragment;
import android.content.Intent;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.util.FieldLengthLimit;
import android.app.Activity;
import org.apache.commons.lang3.BooleanUtils;
import ue.core.common.util.PrincipalUtils;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import java.util.Timer;
import java.util.TimerTask;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.adapter.ViewHolder;
import java.util.HashSet;
import java.util.Set;
import ue.ykx.util.DialogUtils;
import android.os.Bundle;
import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.util.AsyncTaskUtils;

/**
 * The activity is its own View.OnClickListener, so its views can register this instance as their
 * click handler.
 *
 * This screen records delivery and gift quantities per stock batch, keyed by production date.
 * Amounts are entered in large, middle and small units.
 *
 * Edits the prices and ship quantities of one goods in up to three units. Sale and gift
 * details for each unit are kept in step through bigUnitRatio and centerUnitRatio.
 *
 * Edits one goods line of a bill split into big, center and small units plus matching gift lines,
 * and returns the updated billing to the caller.
 *
 * Edits one delivery line in three units (big, center, smallest). Each unit has a sales detail and
 * a gift detail. Money, unit prices, ship quantities and discount rate are kept in step through
 * text watchers.
 *
 * This screen lists stock periods by production date for one goods item. The item's order details
 * are held in six lists: normal and gift, each split into big, center and small units. Each row's
 * totals and the edit fields are both derived from these lists.
 *
 * Price-limit check and field formatting for an order line. The minimum and maximum prices on each
 * detail line are at whole-unit scale. They are converted to the line's own unit before comparing.
 *
 * Edits one goods item of a billing: a big, center and small sale line plus matching big, center
 * and small gift lines. Names don't track roles: bigDtl holds the small sale line, editDiscount
 * the big ship quantity, and discountEdit the discount money.
 */
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Comes from the "customer_id" extra. It is used for the recent-price lookup and is passed to
	 * the price selector.
	 */
	private String customerId;               //客户id
	/**
	 * Set only when the goods has a non-empty id, and sent to the price selector as goods_id.
	 */
	private String goodsId;
	// 是否是销后退补货
	private boolean billingReturn = false ;  //开单标记
	/**
	 * Comes from the "enable_price_change" extra. When it is false on a non-return bill, the three
	 * price fields are not focusable, and typed money is turned into a discount rate instead of
	 * new unit prices.
	 */
	private boolean enablePriceChangeFlag = true;//是否能够修改单价
	/**
	 * Comes from the "type" extra and is -1 when that extra is absent. The value 41 alone marks a
	 * return bill. The watchers also treat 2 as a return bill, but only together with
	 * billingReturn.
	 */
	private int billType;

	/**
	 * Built by settingSelector from returnReasons and passed to the selector screen. It is null
	 * until the reason list has loaded.
	 */
	private ArrayList<SelectorObject> returnReasonOptions;
	/**
	 * Reason names from the asynchronous load. They are only requested for return bills, so on
	 * other bills this stays null.
	 */
	private List<String> returnReasons;
	/**
	 * Every text watcher returns at once while this is true. The setText calls made by refreshView
	 * during setup therefore do not write back into the details or start recalculation. initData
	 * clears it once the screen is filled.
	 */
	private boolean isFirst = true;
	/**
	 * Only the value "1" is tested. Together with hasPriceLimit it locks the price fields, and
	 * typed money then produces a discount rate while the prices stay as they are.
	 */
	private String approveModifiedPriceControl;
	/**
	 * Read by checkSalePrice together with isAutoFill. "1" blocks a price outside the line's
	 * range, "0" asks whether to continue, and any other value skips the range check.
	 */
	private String approveUnnormalPriceControl;

	/**
	 * Compare this with compareTo, not equals: BigDecimal equals also checks scale, so 100 and
	 * 100.00 would count as different.
	 * A percentage where 100 means no discount. Amounts are multiplied by discountRate / 100.
	 * This is a percent: 100 means no discount, and the discount field applies only 1 to 100.
	 * Discount rates are percentages (money × rate / 100), so 100 means no discount. This default
	 * applies only when no sale line carries a rate.
	 */
	private BigDecimal discountRate = new BigDecimal(100) ; //折让比率
	/**
	 * The rate shown when the screen opened. confirm compares it with the first sale line that has
	 * a rate. If they differ, all three sale lines are flagged as having an updated rate.
	 */
	private BigDecimal currentDiscountRate = new BigDecimal(100) ;
	/**
	 * Comes from "is_price_change_by_lu_qty". Only when it is true does recalculatePrices work out
	 * the other units' prices from the edited one through the unit ratios. When it is false, each
	 * price field changes only its own line.
	 */
	private boolean isChanged = false;

    /**
     * Comes from "is_use_discount_rate". It makes the discount row visible and keeps the money
     * field editable even when prices are locked.
     */
    private boolean isSubmitted = false;

	private SelectorObject selectedCustomer;
	/**
	 * Comes from the "orderType" extra. When that is missing it is set to returnOrder or
	 * salesOrder according to billingReturn. A returnOrder makes the keyboard callback negate the
	 * entered amounts and skip the availability check.
	 */
	private Order.Type orderType;

	/**
	 * Starts at one rather than zero, so multiplying or dividing by it before a real ratio is set
	 * leaves quantities unchanged and never throws on division by zero.
	 * Number of small units per larger unit, as the price math below uses them. The default of 1
	 * leaves prices unchanged when no ratio is set.
	 * This is the number of smallest units per big unit. With the default 1, the total quantity is
	 * a plain sum of the three counts.
	 */
	//小单位对大单位的单位关系
	private BigDecimal bigUnitRatio = BigDecimal.ONE;
    /**
     * This is the number of smallest units per center unit. It defaults to 1 in the same way.
     */
    //中单位对小单位的单位关系
	private BigDecimal centerUnitRatio = BigDecimal.ONE;

    // 是否自动转化单位
	private boolean autoConvert = true;
	/**
	 * Comes from "manual_approve_order_modified_price". It has an effect only while
	 * approveModifiedPriceControl equals "1".
	 */
	private boolean hasPriceLimit = false;
	/**
	 * Comes from "manual_approve_order_unnormal_price". It gates the sale-price range check in
	 * checkSalePrice.
	 */
	private boolean isAutoFill = false;


	/**
	 * The goods being edited. It comes from the "goods" extra, or refreshView rebuilds it from the
	 * billing's detail when the extra is absent. Its sale mode selects one of four layouts and
	 * calculations throughout the class: three-unit, bulk (big and small), entire (big only), or
	 * small only.
	 */
	private GoodsVo goods;

    // 订单明细大单位VO
	private OrderDtlVo bigOrderDtl;
    // 订单明细中单位VO
	private OrderDtlVo centerDtl;
	/**
	 * Its price, rate and money are per smallest unit. recalculatePrices multiplies its price by
	 * the ratios to get the big and center prices.
	 */
	private OrderDtlVo bigDtl;
	private OrderDtlVo giftCenterDtl;
	/**
	 * Gift line for the smallest unit. It follows the small sale price, and editStock's watcher
	 * sets its ship quantity.
	 */
	private OrderDtlVo smallGiftDtl;
	/**
	 * Gift line for the big unit. It follows the big sale price, and editRemark's watcher sets its
	 * ship quantity.
	 */
	private OrderDtlVo bigGiftDtl;
    // 本次送货明细小单位VO
	private List<OrderDtlVo> smallOrderDtls;
    // 本次送货明细中单位VO
	private List<OrderDtlVo> centerOrderDtls;
    // 本次送货明细大单位VO
	private List<OrderDtlVo> bigOrderDtls;
    // 本次送货赠品小单位VO
	private List<OrderDtlVo> giftSmallDtls;
    // 本次送货赠品中单位VO
	private List<OrderDtlVo> giftCenterDtls;
    // 本次送货赠品大单位VO
	private List<OrderDtlVo> giftBigDtls;

	/**
	 * Lists one row per distinct production date. The rows are clicked through
	 * onItemClickListener.
	 */
	private PullToRefreshSwipeMenuListView listView;

	/**
	 * Each row is a GoodsStockAvailablePeriod that carries only a production date. convert works
	 * out every quantity shown on a row from the six detail lists.
	 */
	private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;
	private TextView confirmView;
	/**
	 * The goods line being edited. The single details and batch lists are read from it,
	 * applyShipQuantities stores the lists back on it, and confirm returns the same object in the
	 * result intent.
	 */
	private  Billing billing;

	/**
	 * Shows the category/brand/spec text built by getTypeBrandSpec.
	 */
	private TextView labelGoodsCode;
	/**
	 * Price field for the center unit (et_price_center).
	 */
	private EditText editPrice;
	/**
	 * Label showing the small unit's sale quantity.
	 */
	private TextView labelRemain;
	/**
	 * Read-only field for the small gift ship quantity.
	 */
	private EditText editStock;
	/**
	 * Price field for the smallest unit (et_price_small). Its watcher writes into bigDtl.
	 */
	private EditText bigPriceEdit;
	/**
	 * Read-only field for the small ship quantity. refreshQuantityTexts fills it with the sum over
	 * all batches.
	 */
	private EditText bigQtyEdit;
	private EditText centerQtyEdit;
	private EditText qtyEdit;
	/**
	 * Money field (et_money). refreshTotalMoney writes the total here, and typed money is spread
	 * back into prices or a rate.
	 */
	private EditText discountEdit;
	/**
	 * Discount percentage field (et_discount). confirm requires its value to be between 1 and 100.
	 */
	private EditText discountEdit2;
	/**
	 * Label showing the small gift sale quantity.
	 */
	private TextView giftNumSmallText;
	/**
	 * Label for the most recent big-unit price.
	 */
	private TextView labelBatch;
	/**
	 * Read-only field for the center gift ship quantity.
	 */
	private EditText editBatch;
	/**
	 * Unit label next to the most recent small-unit price. It is hidden when that price is null.
	 */
	private TextView labelExpire;
	/**
	 * Label for the most recent small-unit price.
	 */
	private TextView labelTax;
	/**
	 * Unit label next to the most recent big-unit price.
	 */
	private TextView labelAvailable;
	/**
	 * Unit label next to the most recent center-unit price.
	 */
	private TextView labelLocked;
	/**
	 * Label for the most recent center-unit price.
	 */
	private TextView labelTotal;
	/**
	 * Shows the chosen return reason, which confirm copies onto every single detail.
	 */
	private TextView returnReasonText;
	/**
	 * Label showing the big unit's sale quantity.
	 */
	private TextView bigUnitLabel;
	/**
	 * Label showing the center unit's sale quantity.
	 */
	private TextView centerUnitLabel;
	/**
	 * Label showing the big gift sale quantity.
	 */
	private TextView bigUnitNameLabel;
	/**
	 * Label showing the center gift sale quantity.
	 */
	private TextView centerUnitNameLabel;
	/**
	 * Heading with the small unit's name.
	 */
	private TextView giftBigLabel;
	/**
	 * Heading with the center unit's name.
	 */
	private TextView bigLabel;
	/**
	 * Heading with the big unit's name.
	 */
	private TextView bigLuLabel;
	/**
	 * Remark text, copied onto all six single details by confirm.
	 */
	private EditText remarkEdit;
	/**
	 * Read-only field for the big gift ship quantity (et_ship_gift_num_big).
	 */
	private EditText editRemark;
	/**
	 * Price field for the big unit (et_price_big). Its watcher writes into bigOrderDtl.
	 */
	private EditText bigPriceEdit2;
	/**
	 * Shows the gift type, which confirm copies onto the three gift lines.
	 */
	private TextView giftTypeText;
	private TextView goodsNameText;


	private NumberKeyboardManager numberKeyboard;
	private boolean isRefreshing;
	/**
	 * Built by settingSelector from giftTypes and passed to the selector screen.
	 */
	private ArrayList<SelectorObject> giftTypeOptions;
	private List<String> giftTypes;
	/**
	 * Null until loadAvailablePeriods finds at least one production date. refreshTotalMoney sums
	 * the batch lists when this has entries, and the three single sale lines otherwise.
	 */
	private List<GoodsStockAvailablePeriod> availablePeriods;//商品可用生产日期列表

	/**
	 * Price source text of the last pick in GoodsPriceSelectActivity, sent back as price_source on
	 * the next pick. It is null until a price has been picked.
	 */
	private String pendingPeriod;






    /**
     * Handles a tap on a batch row. It finds that batch's six details, limits the entry to what
     * the batch sold, and opens the keyboard. The keyboard callback validates the typed amounts,
     * may re-split them across units, and then writes them.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row carries only a production date, so every detail of the batch is found by
            // comparing that date.
            GoodsStockAvailablePeriod goodsStockAvailablePeriod = periodAdapter.getItem(position);
            final String productionDate = goodsStockAvailablePeriod.getProductionDate();

            // =============== 本次送货和赠品 ===============
            // 本次送货：订单明细大单位VO
            OrderDtlVo bigOrderDtl = OrderUtils.getOrderDtlBig(goods);
            // 本次送货：订单明细中单位VO
            OrderDtlVo centerDtl = OrderUtils.getOrderDtlCenter(goods);
            // 本次送货：订单明细小单位VO
            OrderDtlVo smallOrderDtl = OrderUtils.getOrderDtlSmall(goods);
            // 本次送货赠品：订单明细大单位VO
            OrderDtlVo bigGiftOrderDtl = OrderUtils.getGiftBig(goods);
            // 本次送货赠品：订单明细中单位VO
            OrderDtlVo centerGiftOrderDtl = OrderUtils.getGiftCenter(goods);
            // 本次送货赠品：订单明细小单位VO
            OrderDtlVo smallGiftOrderDtl = OrderUtils.getGiftSmall(goods);

            // 从当前商品已填写的大单位本次送货数据中查询与当前点击行批号相同的大单位本次送货数据
            if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
                // The first detail with the same production date is used. When no detail matches,
                // the fresh detail from OrderUtils stays in place, and the batch then counts as
                // having sold nothing in that unit.
                for (OrderDtlVo bigOrderDtlVo : bigOrderDtls) {
                    if (bigOrderDtlVo.getProductionDate().equals(productionDate)) {
                        bigOrderDtl = bigOrderDtlVo;
                        break;
                    }
                }
            }
            // 从当前商品已填写的中单位本次送货数据中查询与当前点击行批号相同的中单位本次送货数据
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                for (OrderDtlVo centerOrderDtlVo : centerOrderDtls) {
                    if (centerOrderDtlVo.getProductionDate().equals(productionDate)) {
                        centerDtl = centerOrderDtlVo;
                        break;
                    }
                }
            }
            // 从当前商品已填写的小单位本次送货数据中查询与当前点击行批号相同的小单位本次送货数据
            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                for (OrderDtlVo smallOrderDtlVo : smallOrderDtls) {
                    if (smallOrderDtlVo.getProductionDate().equals(productionDate)) {
                        smallOrderDtl = smallOrderDtlVo;
                        break;
                    }
                }
            }
            // 从当前商品已填写的本次送货赠品大单位数据中查询与当前点击行批号相同的大单位本次送货赠品数据
            if (CollectionUtils.isNotEmpty(giftBigDtls)) {
                for (OrderDtlVo giftBigDtl : giftBigDtls) {
                    if (giftBigDtl.getProductionDate().equals(productionDate)) {
                        bigGiftOrderDtl = giftBigDtl;
                        break;
                    }
                }
            }
            // 从当前商品已填写的本次送货赠品中单位数据中查询与当前点击行批号相同的中单位本次送货赠品数据
            if (CollectionUtils.isNotEmpty(giftCenterDtls)) {
                for (OrderDtlVo giftCenterDtl : giftCenterDtls) {
                    if (giftCenterDtl.getProductionDate().equals(productionDate)) {
                        centerGiftOrderDtl = giftCenterDtl;
                        break;
                    }
                }
            }
            // 从当前商品已填写的本次送货赠品小单位数据中查询与当前点击行批号相同的小单位本次送货赠品数据
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                for (OrderDtlVo smallGiftDtl : giftSmallDtls) {
                    if (smallGiftDtl.getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                        smallGiftOrderDtl = smallGiftDtl;
                        break;
                    }
                }
            }
            // =============== 本次送货和赠品 ===============

            // 可供小单位销售数量
            BigDecimal availableSmallSaleQty = smallOrderDtl.getSaleQty() != null ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO;
            // 可供小单位赠品数量
            BigDecimal availableSmallGiftQty = smallGiftOrderDtl.getSaleQty() != null ? smallGiftOrderDtl.getSaleQty() : BigDecimal.ZERO;

            //总售出数
            final BigDecimal availableSmallSaleQtyTotal;
            // The availability limit is the batch's sale quantity converted to smallest units. For
            // example, with 12 per big unit and 6 per center unit, a sale of 2 big, 1 center and 3
            // small gives 2×12 + 1×6 + 3 = 33. The gift limit is summed the same way from the gift
            // details.
            if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) { // 三单位制
                // 将大单位和中单位换算为小单位后，与当前商品可用的小单位销售数量之和
                availableSmallSaleQtyTotal = NumberUtils.add(
                        availableSmallSaleQty,
                        NumberUtils.add(
                                NumberUtils.multiply(bigOrderDtl.getSaleQty(), goods.getLuQty()),
                                NumberUtils.multiply(centerDtl.getSaleQty(), goods.getMidQty())
                        )
                );
                // 将大单位和中单位换算为小单位后，与当前商品可用的小单位赠品数量之和
                availableSmallGiftQty = NumberUtils.add(
                        availableSmallGiftQty,
                        NumberUtils.add(
                                NumberUtils.multiply(bigGiftOrderDtl.getSaleQty(), goods.getLuQty()),
                                NumberUtils.multiply(centerGiftOrderDtl.getSaleQty(), goods.getMidQty())
                        )
                );
            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) { // 两单位制
                // 将大单位换算为小单位后，与当前商品可用的小单位销售数量之和
                availableSmallSaleQtyTotal = NumberUtils.add(availableSmallSaleQty, NumberUtils.multiply(bigOrderDtl.getSaleQty(), goods.getLuQty()));
                // 将大单位换算为小单位后，与当前商品可用的小单位赠品数量之和
                availableSmallGiftQty = NumberUtils.add(availableSmallGiftQty, NumberUtils.multiply(bigGiftOrderDtl.getSaleQty(), goods.getLuQty()));
            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) { // 整件销售
                // 可用的销售数量
                availableSmallSaleQtyTotal = bigOrderDtl.getSaleQty() != null ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO;
                // 可用的赠品数量
                availableSmallGiftQty = bigGiftOrderDtl.getSaleQty() != null ? bigGiftOrderDtl.getSaleQty() : BigDecimal.ZERO;
            } else {
                // Small-only sales: the batch's small sale quantity is the limit as it is, and the
                // gift limit stays the small gift quantity.
                availableSmallSaleQtyTotal = availableSmallSaleQty;
            }
            // Copied into a final local so the anonymous callback below can read it.
            final BigDecimal availableSmallGiftQtyTotal = availableSmallGiftQty;
            // The keyboard is seeded with this batch's six details. The callback receives the six
            // typed strings. When it returns false, nothing has been written to any detail.
            numberKeyboardManager.showAvailableShipKeyboard(
                    true,
                    goods.getSaleMode(),
                    bigOrderDtl,
                    centerDtl,
                    smallOrderDtl,
                    bigGiftOrderDtl,
                    centerGiftOrderDtl,
                    smallGiftOrderDtl,
                    new AvailablePeriodKeyboardFragment.Callback() {

                        @Override
                        public boolean callback(String numBig, String numCenter, String numSmall, String numGiftBig, String numGiftCenter, String numGiftSmall) {
                            // Any non-empty field counts as an entry. When all six are empty the
                            // callback returns true without changing anything.
                            final boolean hasNum = !StringUtils.isEmpty(numBig) || !StringUtils.isEmpty(numCenter) || !StringUtils.isEmpty(numSmall)
                                    || !StringUtils.isEmpty(numGiftBig) || !StringUtils.isEmpty(numGiftCenter) || !StringUtils.isEmpty(numGiftSmall)
                                    ;

                            if (hasNum) {


                                // 输入的数量大于零时，对应单位的价格不能为零
                                if (billType != 41 && !billingReturn) {
                                    // Return bills skip this zero-price check. The prices checked
                                    // belong to the screen's single sale lines, which the price
                                    // fields edit, not to this batch's details.
                                    if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        // A quantity typed for a unit whose price is zero stops
                                        // the entry with a toast naming the goods.
                                        if (NumberUtils.isNotZero(numBig)) {
                                            if (!NumberUtils.isNotZero(LogisticalAvailablePeriodDeliveryActivity.this.bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                                return false;
                                            }
                                        }
                                        if (NumberUtils.isNotZero(numCenter)) {
                                            if (!NumberUtils.isNotZero(LogisticalAvailablePeriodDeliveryActivity.this.centerDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_center_price_zero1));
                                                return false;
                                            }
                                        }
                                        if (NumberUtils.isNotZero(numSmall)) {
                                            if (!NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                                return false;
                                            }
                                        }
                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        // Bulk goods have no center unit, so only the big and
                                        // small amounts are checked.
                                        if (NumberUtils.isNotZero(numBig)) {
                                            if (!NumberUtils.isNotZero(LogisticalAvailablePeriodDeliveryActivity.this.bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                                return false;
                                            }
                                        }
                                        if (NumberUtils.isNotZero(numSmall)) {
                                            if (!NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                                return false;
                                            }
                                        }
                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        // Entire-sales goods only have a big unit, so only numBig
                                        // is checked.
                                        if (NumberUtils.isNotZero(numBig)) {
                                            if (!NumberUtils.isNotZero(LogisticalAvailablePeriodDeliveryActivity.this.bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                                return false;
                                            }
                                        }
                                    } else {
                                        // Small-only goods: only a small amount needs a small
                                        // price.
                                        if (NumberUtils.isNotZero(numSmall)) {
                                            if (!NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                                return false;
                                            }
                                        }
                                    }
                                }


                                // 当前商品中的一大单位所对应的小单位数
                                BigDecimal goodsLuQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                // 当前商品中的中单位所对应的小单位数
                                BigDecimal goodsMidQty =  OrderUtils.getOrderDtlSmall(goods).getMidQty();
                                // 如果需要转换单位并且中小单位中任意一个数量大于零时，先换算为小单位总量，再重新分配到大中小单位
                                if (autoConvert && (NumberUtils.isNotZero(numCenter) || NumberUtils.isNotZero(numSmall))) {
                                    // Re-splits the typed amounts across units. Everything is
                                    // converted to smallest units and then divided back out with
                                    // integer division. With 12 per big and 6 per center, 1 big, 3
                                    // center and 5 small give 35. Then 35÷12 = 2 rest 11, and 11÷6
                                    // = 1 rest 5, so the result is 2 big, 1 center and 5 small. An
                                    // entry with only a big amount skips this step.
                                    BigDecimal total = BigDecimal.ZERO;

									// 将大单位转化为小单位，得到总量（小单位）
									if (NumberUtils.isNotZero(numBig)) {
										total = NumberUtils.multiply(NumberUtils.toBigDecimal(numBig), goodsLuQty);
									}

									// 将中单位转化为小单位，得到总量（小单位）
									if (NumberUtils.isNotZero(numCenter)) {
										total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(numCenter), goodsMidQty));
									}

									// 加上小单位，得到总量（小单位）
									if (NumberUtils.isNotZero(numSmall)) {
										total = NumberUtils.add(total, NumberUtils.toBigDecimal(numSmall));
									}

                                    // 商品销售方式为三单位制或两单位制时
                                    if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                                        // A zero big ratio leaves the typed strings as they were
                                        // and avoids dividing by zero. With no center ratio, the
                                        // whole remainder goes to the small unit.
                                        if (NumberUtils.isNotZero(goodsLuQty)) {
                                            // 使用总量（小单位）除以一大单位对应的小单位数得到商和余数，商则为大单位数
                                            BigDecimal[] bigGoodsQtys = total.divideAndRemainder(goodsLuQty);
                                            // 商(大单位)转换成字符串
                                            numBig = ObjectUtils.toString(bigGoodsQtys[0]);
                                            // 进行下一级单位转换
                                            if (NumberUtils.isNotZero(goodsMidQty)) {
                                                /**
                                                 * 若总量（小单位总数）在除整的过程中有余数则，用该余数（小单位）进行下一级单位
                                                 * 的除整，得到的商转换成相应的单位数字符，余数则为下级单位数
                                                 */
                                                BigDecimal[] midGoodsQtys = (bigGoodsQtys[1]).divideAndRemainder(goodsMidQty);
                                                numCenter = ObjectUtils.toString(midGoodsQtys[0]);
                                                numSmall = ObjectUtils.toString(midGoodsQtys[1]);
                                            } else {
                                                numSmall = ObjectUtils.toString(bigGoodsQtys[1]);
                                            }
                                        }
                                    }
                                }


                                // The gift amounts are re-split the same way, using the same
                                // ratios taken from the goods' small detail.
                                if (autoConvert && (NumberUtils.isNotZero(numGiftCenter) || NumberUtils.isNotZero(numGiftSmall))) {

                                    // 将大中小单位的赠品数量转换为小单位数量，再重新分配到大中小单位
                                    BigDecimal total = BigDecimal.ZERO;

									if (NumberUtils.isNotZero(numGiftBig)) {
										total = NumberUtils.multiply(NumberUtils.toBigDecimal(numGiftBig), goodsLuQty);
									}
                                    if (NumberUtils.isNotZero(numGiftCenter)) {
                                        total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(numGiftCenter), goodsMidQty));
                                    }
                                    if (NumberUtils.isNotZero(numGiftSmall)) {
                                        total = NumberUtils.add(total, NumberUtils.toBigDecimal(numGiftSmall));
                                    }

                                    // 商品销售方式为三单位制或两单位制时
                                    if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                                        if (NumberUtils.isNotZero(goodsLuQty)) {
                                            // 使用总量（小单位）除以一大单位对应的小单位数得到商和余数，商则为大单位数
                                            BigDecimal[] bigGoodsQtys = total.divideAndRemainder(goodsLuQty);
                                            // 商(大单位)转换成字符串
                                            numGiftBig = ObjectUtils.toString(bigGoodsQtys[0]);
                                            // 进行下一级单位转换
                                            if (NumberUtils.isNotZero(goodsMidQty)) {
                                                /**
                                                 * 若总量（小单位总数）在除整的过程中有余数则，用该余数（小单位）进行下一级单位
                                                 * 的除整，得到的商转换成相应的单位数字符，余数则为下级单位数
                                                 */
                                                BigDecimal[] midGoodsQtys = (bigGoodsQtys[1]).divideAndRemainder(goodsMidQty);
                                                numGiftCenter = ObjectUtils.toString(midGoodsQtys[0]);
                                                numGiftSmall = ObjectUtils.toString(midGoodsQtys[1]);
                                            } else {
                                                numGiftSmall = ObjectUtils.toString(bigGoodsQtys[1]);
                                            }
                                        }
                                    }
                                }




                                // On a return order the six amounts are stored as negatives and no
                                // availability check is made. refreshQuantityTexts strips the
                                // minus sign again for display.
                                if (orderType != null && orderType.equals(Order.Type.returnOrder)) { // 退订
                                    // 退订的数量取负值
                                    // 大单位负值
                                    final BigDecimal absBigNum =
                                            NumberUtils.toMinusBigDecimal(numBig);
                                    // 中单位负值
                                    final BigDecimal absCenterNum = NumberUtils.toMinusBigDecimal(numCenter);
                                    // 小单位负值
                                    final BigDecimal absSmallNum = NumberUtils.toMinusBigDecimal(numSmall);

                                    // 大单位赠品负值
                                    final BigDecimal absGiftBigNum =
                                            NumberUtils.toMinusBigDecimal(numGiftBig);
                                    // 中单位赠品负值
                                    final BigDecimal absGiftCenterNum = NumberUtils.toMinusBigDecimal(numGiftCenter);
                                    // 小单位赠品负值
                                    final BigDecimal absGiftSmallNum = NumberUtils.toMinusBigDecimal(numGiftSmall);


                                    applyShipQuantities(productionDate, absBigNum, absCenterNum, absSmallNum, absGiftBigNum, absGiftCenterNum, absGiftSmallNum);
                                    refreshQuantityTexts();
                                } else {
                                    // The typed strings are parsed once here and reused both for
                                    // the availability check and for the write.
                                    BigDecimal bigNum = NumberUtils.toBigDecimal(numBig);
                                    BigDecimal centerNum = NumberUtils.toBigDecimal(numCenter);
                                    BigDecimal smallNum = NumberUtils.toBigDecimal(numSmall);

                                    BigDecimal giftBigNum = NumberUtils.toBigDecimal(numGiftBig);
                                    BigDecimal giftCenterNum = NumberUtils.toBigDecimal(numGiftCenter);
                                    BigDecimal giftSmallNum = NumberUtils.toBigDecimal(numGiftSmall);

                                    // 本次填写的送货数量（换算为小单位）
                                    BigDecimal availableShipSmallTotal = BigDecimal.ZERO;
                                    // 本次填写的赠品数量（换算为小单位）
                                    BigDecimal availableGiftSmallTotal = BigDecimal.ZERO;
                                    // 三单位制
                                    if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        // 大单位数量*一大单位对应的小单位数+中单位数量*一中单位对应的小单位数+小单位数量
                                        availableShipSmallTotal = NumberUtils.add(
                                                smallNum,
                                                NumberUtils.add(
                                                        NumberUtils.multiply(bigNum, goodsLuQty),
                                                        NumberUtils.multiply(centerNum, goodsMidQty)
                                                )
                                        );
                                        // The gift total is converted to smallest units the same
                                        // way, so it can be compared with
                                        // availableSmallGiftQtyTotal.
                                        availableGiftSmallTotal = NumberUtils.add(
                                                giftSmallNum,
                                                NumberUtils.add(
                                                        NumberUtils.multiply(giftBigNum, goodsLuQty),
                                                        NumberUtils.multiply(giftCenterNum, goodsMidQty)
                                                )
                                        );
                                    }
                                    // 两单位制
                                    else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        // 大单位数量*一大单位对应的小单位数+小单位数量
                                        availableShipSmallTotal = NumberUtils.add(
                                                smallNum,
                                                NumberUtils.multiply(bigNum, goodsLuQty)
                                        );
                                        // Bulk goods convert only the big unit, for example 1 big
                                        // + 4 small = 16 with 12 per big unit.
                                        availableGiftSmallTotal = NumberUtils.add(
                                                giftSmallNum,
                                                NumberUtils.multiply(giftBigNum, goodsLuQty)
                                        );

                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        // 整件销售取大单位数量
                                        availableShipSmallTotal = bigNum;
                                        // Entire sales compare in big units, which matches the
                                        // big-unit limits worked out above.
                                        availableGiftSmallTotal = giftBigNum;
                                    } else {
                                        availableShipSmallTotal = smallNum;
                                        availableGiftSmallTotal = giftSmallNum;
                                    }

                                    // 不能填写大于可供销售数量的值
                                    if (NumberUtils.toDouble(availableShipSmallTotal) > NumberUtils.toDouble(availableSmallSaleQtyTotal)) {
                                        // Both sides are compared as doubles in the same unit.
                                        // Against a limit of 33, an entry of 34 is refused and
                                        // nothing is written.
                                        ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                        return false;
                                    }
                                    // 不能填写大于可供赠品数量的值
                                    if (NumberUtils.toDouble(availableGiftSmallTotal) > NumberUtils.toDouble(availableSmallGiftQtyTotal)) {
                                        ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                        return false;
                                    }

                                    // The six amounts are written to this batch's details and the
                                    // ship fields are refreshed only after both checks pass.
                                    applyShipQuantities(productionDate, bigNum, centerNum, smallNum, giftBigNum, giftCenterNum, giftSmallNum);
                                    refreshQuantityTexts();
                                }

                                // Redraws the rows so the tapped batch shows its new ship and gift
                                // quantities.
                                periodAdapter.notifyDataSetChanged();
                            }
                            // Accepts the entry, including the case where every field was left
                            // empty.
                            return true;
                        }
                    });
        }
    };

    /**
     * Field for the big ship quantity (et_ship_num_big). It is made read-only in initEditText.
     */
    private EditText editDiscount;


    /**
     * Gift line for the center unit. It follows the center price, and editBatch's watcher sets its
     * ship quantity.
     */
    private OrderDtlVo centerGiftDtl;

    private boolean isTruckSale;

    private SelectorObject selectorObject;

    /**
     * Created in onCreate before initView. The row click handler uses it to open the ship
     * keyboard.
     */
    private NumberKeyboardManager numberKeyboardManager;




    /**
     * Fetches the most recent prices this customer paid for the goods. The callback writes the
     * big, center and small recent prices into labelBatch, labelTotal and labelTax, and hides each
     * unit label whose price is null. A null result or an empty list shows the no-recent-price
     * text in all three labels. A result with any other status leaves the labels untouched.
     */
    private void loadRecentPrices(String customerId) {
        List<String> goodsIds = new ArrayList<>();
        goodsIds.add(goods.getId());
        LoadGoodsRecentPriceListAsyncTask priceTask = new LoadGoodsRecentPriceListAsyncTask(this, goodsIds, customerId, goods.getUnit(), goods
                .getLuUnit() , false);
        priceTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) { //有最近售价记录
                                // Only one goods id was sent, so the first record is the one for
                                // this goods.
                                GoodsRecentPriceVo goodsRecentPriceVo = result.getGoodsRecentPrices().get(0);
                                 BigDecimal recentLuPrice = goodsRecentPriceVo.getRecentLuPrice();
 				                 BigDecimal recentMidPrice = goodsRecentPriceVo.getRecentMidPrice();
 				                 BigDecimal recentPrice = goodsRecentPriceVo.getRecentPrice();

                                //大单位最近售价
                                if (recentLuPrice == null) {
                                    labelBatch.setText(R.string.recent_price_null);
                                    labelAvailable.setVisibility(View.GONE);
                                } else {
                                    labelBatch.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice,  FieldLengthLimit.UNIT_PRICE_SCALE));
                                    labelAvailable.setVisibility(View.VISIBLE);
                                }
                                //中单位最近售价
                                if (recentMidPrice == null) {
                                    labelTotal.setText(R.string.recent_price_null);
                                    labelLocked.setVisibility(View.GONE);
                                } else {
                                    labelTotal.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice,  FieldLengthLimit.UNIT_PRICE_SCALE));
                                    labelLocked.setVisibility(View.VISIBLE);
                                }
                                //小单位最近售价
                                if (recentPrice == null) {
                                    labelTax.setText(R.string.recent_price_null);
                                    labelExpire.setVisibility(View.GONE);
                                } else {
                                    labelTax.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    labelExpire.setVisibility(View.VISIBLE);
                                }
                                } else { //无最近售价记录
                                        labelBatch.setText(R.string.recent_price_null);
                                        labelTotal.setText(R.string.recent_price_null);
                                        labelTax.setText(R.string.recent_price_null);
                                        labelAvailable.setVisibility(View.GONE);
                                        labelLocked.setVisibility(View.GONE);
                                        labelExpire.setVisibility(View.GONE);
                                }
                            break;
                            default:
                            break;
                    }
                } else {
                    labelBatch.setText(R.string.recent_price_null);
                    labelTotal.setText(R.string.recent_price_null);
                    labelTax.setText(R.string.recent_price_null);
                    labelAvailable.setVisibility(View.GONE);
                    labelLocked.setVisibility(View.GONE);
                    labelExpire.setVisibility(View.GONE);
                }
            }
        });
        priceTask.execute();
    }






    /***
     * 启动通用选择器
     *
     * @param typeId 标题资源id
     */
    private void startSelector(final int typeId, String name ,  ArrayList<SelectorObject>selectorList, int requestCode) {
        // The picked name comes back in onActivityResult under the same request code. If the
        // options have not loaded yet, the selector extra is null.
        Intent selector = new Intent(this, CommonSelectorActivity.class);
        selector.putExtra("title",  typeId);
        selector.putExtra("name",  name);
        selector.putExtra("selector", selectorList);
        startActivityForResult(selector, requestCode);
    }





    /**
     * 价格改变 重新计算价格
     * @param view
     */
    private void recalculatePrices(EditText view) {
        // Runs after a price, quantity, money or rate edit and is given the edited view. When
        // isChanged is set, a price edit works out the other units' prices from the ratios. After
        // that, every batch detail takes its unit's single-line price, the rates are synchronized,
        // and the money field is refreshed unless the edit came from the money field itself.
        switch (view.getId()) {
            case R.id.et_price_small:
                // The small price is the base. With 12 per big and 6 per center, a small price of
                // 2.00 gives a big price of 24.00 and a center price of 12.00. The matching gift
                // lines take the same prices.
                if (isChanged) {
                    if (bigDtl != null && bigUnitRatio.compareTo(BigDecimal.ZERO) ==  1  ) {

                        if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                	            ||  goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
			                BigDecimal bigPrice = NumberUtils.multiply(bigDtl.getSalePrice(), bigUnitRatio);
                        if (bigOrderDtl != null) {
                            bigOrderDtl.setSalePrice(bigPrice);
                        }
                        if (bigGiftDtl != null) {
                            bigGiftDtl.setSalePrice(bigPrice);
                        }
                        if (smallGiftDtl != null) {
                            smallGiftDtl.setSalePrice(bigDtl.getSalePrice());
                        }
                        bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
						}

						// The center price is only worked out for three-unit goods, which are the
						// only ones with a center unit.
						if (goods != null && goods.getSaleMode() != null  &&
							 goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
							 && bigDtl != null && NumberUtils.isNotZero(centerUnitRatio)   && centerUnitRatio.compareTo(BigDecimal.ZERO) ==  1) {
							 BigDecimal centerPrice = NumberUtils.multiply(bigDtl.getSalePrice(), centerUnitRatio);
							if (centerDtl != null) {
								centerDtl.setSalePrice(centerPrice);
								}
							if (centerGiftDtl != null) {
								  centerGiftDtl.setSalePrice(centerPrice);
								}
							 editPrice.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
						}
					 
					}
				}
				break;
			case R.id.et_price_center:
				// A center price is first turned back into a small price, 12.00 ÷ 6 = 2.00. The
				// big price then comes from that small price, 2.00 × 12 = 24.00.
				if (isChanged) {
					if (goods != null && goods.getSaleMode() != null &&  goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) &&
						 centerDtl != null && NumberUtils.isNotZero(centerUnitRatio) && centerUnitRatio.compareTo(BigDecimal.ZERO) ==  1  ) {
						BigDecimal bigPrice = NumberUtils.divide(centerDtl.getSalePrice(), centerUnitRatio);
		                if (bigDtl != null) {
		                    bigDtl.setSalePrice(bigPrice);
		                }
		                if (centerGiftDtl != null) {
		                    centerGiftDtl.setSalePrice(centerDtl.getSalePrice());
		                }
			                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
				                if (bigDtl != null && NumberUtils.isNotZero(bigUnitRatio) && bigUnitRatio.compareTo(BigDecimal.ZERO) ==  1) {
				                    BigDecimal smallPrice = NumberUtils.multiply(bigDtl.getSalePrice(), bigUnitRatio);
				                    if (bigOrderDtl != null) {
					                    bigOrderDtl.setSalePrice(smallPrice);
					                }
					                if (bigGiftDtl != null) {
					                    bigGiftDtl.setSalePrice(smallPrice);
					                }
					                bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
					                 }
					 
					}
					
				} 
			break;
		case R.id.et_price_big:
			// A big price of 24.00 with 12 per big gives a small price of 2.00. For three-unit
			// goods the center price then becomes 2.00 × 6 = 12.00.
			if (isChanged) {
				if (goods != null && goods.getSaleMode() != null &&  ( goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))
				  && bigOrderDtl != null &&  bigUnitRatio.compareTo(BigDecimal.ZERO) ==  1 ) {
				  BigDecimal bigPrice = NumberUtils.divide(bigOrderDtl.getSalePrice(), bigUnitRatio);
	                if (bigDtl != null) {
	                    bigDtl.setSalePrice(bigPrice);
	                }
	                if (smallGiftDtl != null) {
	                    smallGiftDtl.setSalePrice(bigPrice);
	                }
	                if (bigGiftDtl != null) {
	                    bigGiftDtl.setSalePrice(bigOrderDtl.getSalePrice());
	                }
	                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
	                if (goods != null && goods.getSaleMode() != null &&  goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) 
	                	 	&& bigDtl != null &&  NumberUtils.isNotZero(centerUnitRatio)   && centerUnitRatio.compareTo(BigDecimal.ZERO) ==  1 ) {
	                 BigDecimal centerPrice = NumberUtils.multiply(bigDtl.getSalePrice(), centerUnitRatio);
	                 if (centerDtl != null) {
	                     	centerDtl.setSalePrice(centerPrice);
	                     }
	               if (centerGiftDtl != null) {
	                     	centerGiftDtl.setSalePrice(centerPrice);
	                    	 }
	                 editPrice.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
	                }
					}
				}
			break;
		default:
			break;
	}
	 // Every batch detail of a unit gets that unit's single-line price, so batch money in
	 // refreshTotalMoney uses the edited price.
	 if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
            for (int j = 0,n = bigOrderDtls.size(); j < n; j++) {
                bigOrderDtls.get(j).setSalePrice(bigOrderDtl.getSalePrice());
            }
}
if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
            for (int j = 0,n = centerOrderDtls.size(); j < n; j++) {
                centerOrderDtls.get(j).setSalePrice(centerDtl.getSalePrice());
            }
}
if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
            for (int j = 0,n = smallOrderDtls.size(); j < n; j++) {
                smallOrderDtls.get(j).setSalePrice(bigDtl.getSalePrice());
            }
}
        // Runs for every view, not only price fields. A line whose rate was cleared is refilled
        // from the others before money is recomputed.
        syncDiscountRates();
        // refreshTotalMoney writes into discountEdit. Skipping it when the money field itself was
        // edited keeps the amount the user is typing from being replaced.
        if (view.getId() != discountEdit.getId()) {
        refreshTotalMoney();
        }
    }

    
    /**
     * Writes one batch's six amounts. In each list, the first detail whose production date equals
     * proDate gets the new ship quantity. A sale detail also gets money = price × quantity × rate
     * ÷ 100, for example 24 × 3 × 95 ÷ 100 = 68.4. Each non-empty list is then stored back on
     * billing. A list with no detail for the batch is left unchanged.
     */
    private void applyShipQuantities(String proDate, BigDecimal bigQty ,  BigDecimal centerQty  , BigDecimal smallQty, BigDecimal giftBigQty, BigDecimal giftCenterQty, BigDecimal giftSmallQty){
            if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
            for (int j = 0,n = bigOrderDtls.size(); j < n; j++) {
                if (bigOrderDtls.get(j) != null) {
                   OrderDtlVo dtlVo = bigOrderDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        bigOrderDtls.get(j).setShipQty(bigQty);
                        BigDecimal subtotal1 = NumberUtils.multiply(dtlVo.getSalePrice(), bigQty);
                        BigDecimal     	subtotal = NumberUtils.multiply(subtotal1, NumberUtils.divide(dtlVo.getDiscountRate(), new BigDecimal(100)));
                        bigOrderDtls.get(j).setMoney(subtotal);
                        break;
                    }
                }
            }
            billing.setOrderDtlBig(bigOrderDtls);
            }
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
            for (int j = 0,n = centerOrderDtls.size(); j < n; j++) {
                if (centerOrderDtls.get(j) != null) {
                   OrderDtlVo dtlVo = centerOrderDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        centerOrderDtls.get(j).setShipQty(centerQty);
                        BigDecimal subtotal1 = NumberUtils.multiply(dtlVo.getSalePrice(), centerQty);
                        BigDecimal     	subtotal = NumberUtils.multiply(subtotal1, NumberUtils.divide(dtlVo.getDiscountRate(), new BigDecimal(100)));
                        centerOrderDtls.get(j).setMoney(subtotal);
                        break;
                    }
                }
            }
            billing.setOrderDtlCenter(centerOrderDtls);
            }
            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
            for (int j = 0,n = smallOrderDtls.size(); j < n; j++) {
                if (smallOrderDtls.get(j) != null) {
                   OrderDtlVo dtlVo = smallOrderDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        smallOrderDtls.get(j).setShipQty(smallQty);
                        BigDecimal subtotal1 = NumberUtils.multiply(dtlVo.getSalePrice(), smallQty);
                        BigDecimal     	subtotal = NumberUtils.multiply(subtotal1, NumberUtils.divide(dtlVo.getDiscountRate(), new BigDecimal(100)));
                        smallOrderDtls.get(j).setMoney(subtotal);
                        break;
                    }
                }
            }
            billing.setOrderDtlSmall(smallOrderDtls);
            }
            // Gift details get no money here. Only their ship quantity and the screen's current
            // discountRate are written.
            if (CollectionUtils.isNotEmpty(giftBigDtls)) {
            for (int j = 0,n = giftBigDtls.size(); j < n; j++) {
                if (giftBigDtls.get(j) != null) {
                   OrderDtlVo dtlVo = giftBigDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        giftBigDtls.get(j).setShipQty(giftBigQty);
                        giftBigDtls.get(j).setDiscountRate(discountRate);
                        break;
                    }
                }
            }
            billing.setGiftBig(giftBigDtls);
            }
            if (CollectionUtils.isNotEmpty(giftCenterDtls)) {
            for (int j = 0,n = giftCenterDtls.size(); j < n; j++) {
                if (giftCenterDtls.get(j) != null) {
                   OrderDtlVo dtlVo = giftCenterDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        giftCenterDtls.get(j).setShipQty(giftCenterQty);
                        giftCenterDtls.get(j).setDiscountRate(discountRate);
                        break;
                    }
                }
            }
            billing.setGiftCenter(giftCenterDtls);
            }
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
            for (int j = 0,n = giftSmallDtls.size(); j < n; j++) {
                if (giftSmallDtls.get(j) != null) {
                   OrderDtlVo dtlVo = giftSmallDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        giftSmallDtls.get(j).setShipQty(giftSmallQty);
                        giftSmallDtls.get(j).setDiscountRate(discountRate);
                        break;
                    }
                }
            }
            billing.setGiftSmall(giftSmallDtls);
            }
    }



		  /**
     * 根据销售模式设置显示
     */
		private void bindSaleModeViews(String title1, String title2, String title3,
													String unitInfo1, String unitInfo2, String remark) {

					// The six arguments are the formatted sale quantities of the big, center and
					// small sale lines and of the three gift lines. Rows the sale mode does not
					// use are hidden. Bulk hides the center row, entire hides the center and small
					// rows, and the last branch keeps only the small unit.
					if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
						bigUnitLabel.setText(title1);
						centerUnitLabel.setText(title2);
					        labelRemain.setText(title3);
						bigUnitNameLabel.setText(unitInfo1);
						centerUnitNameLabel.setText(unitInfo2);
						giftNumSmallText.setText(remark);
					} else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
						bigUnitLabel.setText(title1);	
						labelRemain.setText(title3);
						bigUnitNameLabel.setText(unitInfo1);
						giftNumSmallText.setText(remark);

						// Bulk goods have no center unit, so its label, price, ship and gift
						// fields and heading are hidden.
						centerUnitLabel.setVisibility(View.GONE);
						centerUnitNameLabel.setVisibility(View.GONE);
						editPrice.setVisibility(View.GONE);
						centerQtyEdit.setVisibility(View.GONE);
						editBatch.setVisibility(View.GONE);
						labelLocked.setVisibility(View.GONE);
                		bigLabel.setVisibility(View.GONE);

					} else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
						bigUnitLabel.setText(title1);
						bigUnitNameLabel.setText(unitInfo1);
	
						centerUnitLabel.setVisibility(View.GONE);
						centerUnitNameLabel.setVisibility(View.GONE);
						editPrice.setVisibility(View.GONE);
						centerQtyEdit.setVisibility(View.GONE);
						editBatch.setVisibility(View.GONE);
						labelRemain.setVisibility(View.GONE);
						giftNumSmallText.setVisibility(View.GONE);

						// bigPriceEdit, bigQtyEdit and editStock are the small price, ship and
						// gift fields. They are hidden in entire-sales mode, which sells only big
						// units.
						bigPriceEdit.setVisibility(View.GONE);
						bigQtyEdit.setVisibility(View.GONE);
						editStock.setVisibility(View.GONE);
						labelLocked.setVisibility(View.GONE);
                		bigLabel.setVisibility(View.GONE);
						labelExpire.setVisibility(View.GONE);
						giftBigLabel.setVisibility(View.GONE);


					} else {
						// Small-only layout. The big price, big ship and big gift fields are
						// hidden along with the whole center row.
						labelRemain.setText(title3);
						giftNumSmallText.setText(remark);

						bigUnitLabel.setVisibility(View.GONE);
						bigUnitNameLabel.setVisibility(View.GONE);
						bigPriceEdit2.setVisibility(View.GONE);
						editDiscount.setVisibility(View.GONE);
						editRemark.setVisibility(View.GONE);
		
						centerUnitLabel.setVisibility(View.GONE);
						centerUnitNameLabel.setVisibility(View.GONE);
						editPrice.setVisibility(View.GONE);
						centerQtyEdit.setVisibility(View.GONE);
						editBatch.setVisibility(View.GONE);
						labelAvailable.setVisibility(View.GONE);
						bigLuLabel.setVisibility(View.GONE);
						labelLocked.setVisibility(View.GONE);
                		bigLabel.setVisibility(View.GONE);
					}
				}

				
       /**
        * Replaces the rate field's text with a string resource and puts the cursor at the end. The
        * rate field's focus handler uses it to show a clamped value.
        */
       private void setRemarkFromResource(int resId) {
				discountEdit2.setText(getString(resId));
				discountEdit2.setSelection(discountEdit2.getText().toString().length());
	}


    /**
     * Final validation and hand-back. On sale bills it rejects zero prices on lines with a sale
     * quantity; on return bills it stamps the chosen reason instead. It then requires a rate from
     * 1 to 100, copies remark and gift type onto the single details, and flags a changed rate.
     * Shipped is checked against sold in smallest units before billing is returned with RESULT_OK.
     */
    private void confirm() {
        //非退货单需要验证
        if (!(billType == 41 || billingReturn)) {
            // Lines are checked in the order small, center, big, and only the first failure is
            // reported. Any further failure shows on the next tap.
            if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getSaleQty()) && Boolean.FALSE.equals(NumberUtils.isNotZero(bigDtl.getSalePrice()))) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigDtl.getGoodsName()) + "”"
                        + getString(R.string.dialog_price_zero1));
                return;
            } else if (centerDtl != null && NumberUtils.isNotZero(centerDtl.getSaleQty()) && Boolean.FALSE.equals(NumberUtils.isNotZero(centerDtl.getSalePrice()))) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "”"
                        + getString(R.string.dialog_center_price_zero1));
                return;
            } else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && Boolean.FALSE.equals(NumberUtils.isNotZero(bigOrderDtl.getSalePrice()))) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "”"
                        + getString(R.string.dialog_lu_price_zero1));
                return;
            }
        } else {
            // Return bills skip the price check and copy the selected reason onto every single
            // detail instead.
            if (bigOrderDtl != null) {
                bigOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (centerDtl != null) {
                centerDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (bigDtl != null) {
                bigDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (bigGiftDtl != null) {
                bigGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (centerGiftDtl != null) {
                centerGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (smallGiftDtl != null) {
                smallGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
        }
        // The rate is parsed again from the field text. A value the watcher ignored, such as 0 or
        // 150, therefore stops the confirm here.
        if (NumberUtils.toBigDecimal(discountEdit2.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1
                || NumberUtils.toBigDecimal(discountEdit2.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
            ToastUtils.showShort(R.string.discount_tips);
            return;
        }

        if (bigOrderDtl != null) {
            bigOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerDtl != null) {
            centerDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (bigDtl != null) {
            bigDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (bigGiftDtl != null) {
            bigGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (bigGiftDtl != null) {
            // Only the three gift lines carry a gift type.
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        // The rate compared is that of the first line that has one, in the order big, center,
        // small. A zero currentDiscountRate never sets the flag.
        if (bigOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(bigOrderDtl.getDiscountRate()) != 0) {
                bigOrderDtl.setIsUpateDiscountRate(true);
                centerDtl.setIsUpateDiscountRate(true);
                bigDtl.setIsUpateDiscountRate(true);
            }
        } else if (centerDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(centerDtl.getDiscountRate()) != 0) {
                bigOrderDtl.setIsUpateDiscountRate(true);
                centerDtl.setIsUpateDiscountRate(true);
                bigDtl.setIsUpateDiscountRate(true);
            }
        } else if (bigDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(bigDtl.getDiscountRate()) != 0) {
                bigOrderDtl.setIsUpateDiscountRate(true);
                centerDtl.setIsUpateDiscountRate(true);
                bigDtl.setIsUpateDiscountRate(true);
            }
        }

        // Sold and shipped totals are built in smallest units. The single lines' sale quantities
        // are compared with the ship quantities summed over all batches. For example, 2 big sold
        // with 12 per big is 24, and batches shipping 1 big and 10 small give 22, which passes.
        BigDecimal saleTotal = BigDecimal.ZERO;
        BigDecimal giftSaleTotal = BigDecimal.ZERO;
        BigDecimal shipTotal = BigDecimal.ZERO;
        BigDecimal giftShipTotal = BigDecimal.ZERO;

        // A missing goods gives zero ratios, and the isNotZero checks below then skip the big and
        // center terms.
        BigDecimal luQty = goods != null ? goods.getLuQty() : BigDecimal.ZERO;
        BigDecimal midQty = goods != null ? goods.getMidQty() : BigDecimal.ZERO;

        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            if (NumberUtils.isNotZero(luQty) && bigOrderDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, NumberUtils.multiply(bigOrderDtl.getSaleQty(),
                        luQty));
            }
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, NumberUtils.multiply(bigGiftDtl.getSaleQty(),
                        luQty));
            }

            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigOrderDtls)) {
                for (OrderDtlVo bigOrderDtl : bigOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, NumberUtils.multiply(bigOrderDtl.getShipQty(),
                            luQty));
                }
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(giftBigDtls)) {
                for (OrderDtlVo giftBigDtl : giftBigDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, NumberUtils.multiply(giftBigDtl.getShipQty(),
                            luQty));
                }
            }

            if (NumberUtils.isNotZero(midQty) && centerDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, NumberUtils.multiply(centerDtl.getSaleQty(),
                        midQty));
            }
            if (NumberUtils.isNotZero(midQty) && centerGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, NumberUtils.multiply(centerGiftDtl.getSaleQty(),
                        midQty));
            }

            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(centerOrderDtls)) {
                for (OrderDtlVo centerOrderDtl : centerOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, NumberUtils.multiply(centerOrderDtl.getShipQty(),
                            midQty));
                }
            }
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(giftCenterDtls)) {
                for (OrderDtlVo giftCenterDtl : giftCenterDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, NumberUtils.multiply(giftCenterDtl.getShipQty(), midQty));
                }
            }

            if (bigDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, bigDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, smallGiftDtl.getSaleQty());
            }

            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                for (OrderDtlVo smallOrderDtl : smallOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, smallOrderDtl.getShipQty());
                }
            }
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                for (OrderDtlVo giftSmallDtl : giftSmallDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, giftSmallDtl.getShipQty());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            if (NumberUtils.isNotZero(luQty) && bigOrderDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, NumberUtils.multiply(bigOrderDtl.getSaleQty(),
                        luQty));
            }
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, NumberUtils.multiply(bigGiftDtl.getSaleQty(),
                        luQty));
            }

            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigOrderDtls)) {
                for (OrderDtlVo bigOrderDtl : bigOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, NumberUtils.multiply(bigOrderDtl.getShipQty(),
                            luQty));
                }
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(giftBigDtls)) {
                for (OrderDtlVo giftBigDtl : giftBigDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, NumberUtils.multiply(giftBigDtl.getShipQty(),
                            luQty));
                }
            }

            if (bigDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, bigDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, smallGiftDtl.getSaleQty());
            }

            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                for (OrderDtlVo smallOrderDtl : smallOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, smallOrderDtl.getShipQty());
                }
            }
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                for (OrderDtlVo giftSmallDtl : giftSmallDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, giftSmallDtl.getShipQty());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            // Entire sales compare in big units, with no ratio applied.
            if (bigOrderDtl != null) {
                saleTotal = bigOrderDtl.getSaleQty();
            }

            if (bigGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, bigGiftDtl.getSaleQty());
            }


            if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
                for (OrderDtlVo bigOrderDtl : bigOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, bigOrderDtl.getShipQty());
                }
            }
            if (CollectionUtils.isNotEmpty(giftBigDtls)) {
                for (OrderDtlVo giftBigDtl : giftBigDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, giftBigDtl.getShipQty());
                }
            }

        } else {
            // Small-only goods compare the small sale line against the small batch ship quantities
            // directly.
            if (bigDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, bigDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, smallGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                for (OrderDtlVo smallOrderDtl : smallOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, smallOrderDtl.getShipQty());
                }
            }
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                for (OrderDtlVo giftSmallDtl : giftSmallDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, giftSmallDtl.getShipQty());
                }
            }
        }

        //验证配送数量不可以大于销售数量
        if (shipTotal.doubleValue() > saleTotal.doubleValue()) {
            // Shipped may equal sold but must not exceed it. On either failure the screen stays
            // open with a toast.
            ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
        } else if (giftShipTotal.doubleValue() > giftSaleTotal.doubleValue()) {
            ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
        } else {
            // The result reuses the launching intent, so its extras go back to the caller together
            // with the updated billing.
            Intent intent = getIntent();
            intent.putExtra("billing", billing);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    private void initClick() {
        // All five views share this activity as click listener. onClick tells them apart by view
        // id.
        setViewClickListener(R.id.tv_add, this);
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }


    /**
     * Reads the launch extras and fills the screen. refreshView needs the flags, billing and
     * discountRate read above it. The ratios and batch lists are set only when goods has an id;
     * otherwise the six lists stay null. isFirst is cleared after this setup so later edits reach
     * the watchers.
     */
    private void initData() {
        Intent intent = getIntent();
        this.billType = intent.getIntExtra("type", -1);
        this.billingReturn = intent.getBooleanExtra("is_billing_return", false);
        // Gift types are loaded on every bill, return reasons only on return bills. Both loads
        // finish asynchronously and end in settingSelector.
        loadGiftType();

        if (billType == 41 || billingReturn) {
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        this.orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // Without an explicit order type, billingReturn decides between return and sales order.
        if (this.orderType == null) {
            if (this.billingReturn) {
                this.orderType = Order.Type.returnOrder;
            } else {
                this.orderType = Order.Type.salesOrder;
            }
        }
        enablePriceChangeFlag = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        goods = (GoodsVo) intent.getSerializableExtra("goods");
        billing = (Billing) intent.getSerializableExtra("billing");
        isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
        isSubmitted = intent.getBooleanExtra("is_use_discount_rate", false);
        isChanged = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        hasPriceLimit = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        isAutoFill = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        // The caller's rate. refreshView uses it only when none of the three sale lines carries a
        // rate, and the gift watchers stamp it onto gift lines.
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        refreshView();
        // Recent prices, unit ratios and batch rows depend on having a goods id.
        if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
            goodsId = goods.getId();
            loadRecentPrices(customerId);
            bigUnitRatio = goods.getLuQty();
            centerUnitRatio = goods.getMidQty();
            loadAvailablePeriods();
        }
        isFirst = false;

        // The remark field shows the remark of the first single detail present in the billing,
        // sale lines before gift lines.
        if (billing != null && billing.getOrderDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlCenter().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        } else if (billing != null && billing.getGiftBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftBig().getRemark()));
        } else if (billing != null && billing.getGiftCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftCenter().getRemark()));
        } else if (billing != null && billing.getGiftSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftSmall().getRemark()));
        }

        // The gift type shown is that of the first gift line with a non-empty type.
        // settingSelector repeats this once the gift type list arrives.
        if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
            giftTypeText.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
        } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
            giftTypeText.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
        } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
            giftTypeText.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
        }

        //初始化单价可否编辑
        if (!(billType == 41 || billingReturn)) {
            // On non-return bills, the caller flag sets the price fields' starting state. The
            // approval lock and the user's principal setting below can each lock them afterwards,
            // but neither of them unlocks fields.
            if (enablePriceChangeFlag) {
                bigPriceEdit2.setBackgroundResource(R.drawable.et_frame_gray);
                editPrice.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit2.setFocusable(true);
                editPrice.setFocusable(true);
                bigPriceEdit.setFocusable(true);
            } else {
                bigPriceEdit2.setFocusable(false);
                editPrice.setFocusable(false);
                bigPriceEdit.setFocusable(false);
                bigPriceEdit2.setBackgroundResource(R.drawable.et_frame_not_edit);
                editPrice.setBackgroundResource(R.drawable.et_frame_not_edit);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // 改价需要审核时不可编辑
            if (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl)
                    && approveModifiedPriceControl.equals("1")) {
                // An approval requirement for changed prices locks the three price fields whatever
                // the caller flag said.
                bigPriceEdit2.setFocusable(false);
                editPrice.setFocusable(false);
                bigPriceEdit.setFocusable(false);
                bigPriceEdit2.setBackgroundResource(R.drawable.et_frame_not_edit);
                editPrice.setBackgroundResource(R.drawable.et_frame_not_edit);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // The user-level setting from PrincipalUtils is the last lock applied.
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                bigPriceEdit2.setFocusable(false);
                editPrice.setFocusable(false);
                bigPriceEdit.setFocusable(false);
                bigPriceEdit2.setBackgroundResource(R.drawable.et_frame_not_edit);
                editPrice.setBackgroundResource(R.drawable.et_frame_not_edit);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // The money field is locked only when prices are locked by the caller flag or by the
            // approval control, and only while isSubmitted is false. The principal setting alone
            // does not lock it.
            if (!enablePriceChangeFlag || hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl)
                    && approveModifiedPriceControl.equals("1")) {
                if (!isSubmitted) { // 启用折扣率时不设置不可编辑
                    discountEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                    discountEdit.setFocusable(false);
                }
            }
        }
        // 启用折扣率时显示折扣行
        if (isSubmitted) {
            // The discount row is visible only when the caller enabled discount rates.
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }


    /**
     * Binds every edit field and adds its watcher. Price, quantity, money and rate watchers write
     * the value into the matching single detail and call recalculatePrices. The gift watchers only
     * set ship quantity and rate. Ship and gift fields are made non-focusable, so only code writes
     * them: refreshView, refreshQuantityTexts and the money watcher.
     */
    private void initEditText() {

        remarkEdit = (EditText) findViewById(R.id.et_remark);


        discountEdit = (EditText) findViewById(R.id.et_money);
        // Money field watcher. Empty text resets the money to zero. Otherwise the money becomes
        // either new unit prices at a full rate or a discount rate at fixed prices, depending on
        // bill type, price permissions and the approval lock.
        discountEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        // Cleared money with price changes allowed and no approval lock sets every
                        // price to zero. In the other cases the prices stay and the rate becomes
                        // zero.
                        if (enablePriceChangeFlag
                                && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                            if (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerDtl.setMoney(BigDecimal.ZERO);
                                centerDtl.setDiscountRate(BigDecimal.ZERO);
                                bigDtl.setMoney(BigDecimal.ZERO);
                                bigDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigPriceEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                editPrice.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerDtl.setMoney(BigDecimal.ZERO);
                                centerDtl.setSalePrice(BigDecimal.ZERO);
                                bigDtl.setMoney(BigDecimal.ZERO);
                                bigDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigOrderDtl.setMoney(BigDecimal.ZERO);
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            centerDtl.setMoney(BigDecimal.ZERO);
                            centerDtl.setDiscountRate(BigDecimal.ZERO);
                            bigDtl.setMoney(BigDecimal.ZERO);
                            bigDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        discountEdit.setSelection(discountEdit.getText().toString().length());
                    } else if (!(StringUtils.isNotEmpty(s) && s.equals("-")
                            && (billType == 41 || (billType == 2 && billingReturn)))) {
                        // a lone minus sign is kept only on return bills
                        if (StringUtils.isNotEmpty(s) && s.equals("-")
                                && billType != 41 && !(billType == 2 && billingReturn)) {
                            discountEdit.setText("");
                        } else {
                            // The quantities are read from the big, center and small ship fields.
                            // Whether the bill is a return is passed on to formatEditTextData.
                            BigDecimal money = formatEditTextData(discountEdit, s,
                                    billType == 41 || (billType == 2 && billingReturn), FieldLengthLimit.UNIT_PRICE_SCALE);
                            BigDecimal bigQty = formatEditTextData(editDiscount, ObjectUtils.toString(editDiscount.getText().toString()), billType == 41 || (billType == 2 && billingReturn));
                            BigDecimal centerQty = formatEditTextData(centerQtyEdit, ObjectUtils.toString(centerQtyEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));
                            BigDecimal smallQty = formatEditTextData(bigQtyEdit, ObjectUtils.toString(bigQtyEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));

                            // total quantity in the smallest unit
                            BigDecimal totalSaleQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigQty, bigUnitRatio), NumberUtils.multiply(centerQty, centerUnitRatio)), smallQty);
                            // Nothing is worked out when money or total quantity is zero, which
                            // also avoids dividing by zero below.
                            if (NumberUtils.isNotZero(money) && NumberUtils.isNotZero(totalSaleQty)) {
                                if (billType != 41 && !(billType == 2 && billingReturn)) {
                                    if (enablePriceChangeFlag
                                            && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                                        if (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                            // With an approval lock on price changes, the prices
                                            // stay and the rate is money divided by list value.
                                            // For 54.00 over 30 small units at 2.00, that is 54 ÷
                                            // 60 × 100 = 90. The rate goes to the three sale lines
                                            // only.
                                            BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(money,
                                                    NumberUtils.multiply(totalSaleQty, bigDtl.getSalePrice())), new BigDecimal(100));
                                            discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                            bigDtl.setDiscountRate(discountRate);
                                            centerDtl.setDiscountRate(discountRate);
                                            bigOrderDtl.setDiscountRate(discountRate);
                                        } else {
                                            // the money is spread back over the unit prices at full rate
                                            BigDecimal salePrice = NumberUtils.divide(money, totalSaleQty);
                                            BigDecimal centerPrice = NumberUtils.multiply(salePrice, centerUnitRatio);
                                            BigDecimal bigPrice = NumberUtils.multiply(salePrice, bigUnitRatio);
                                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(salePrice));
                                            bigDtl.setSalePrice(salePrice);
                                            bigDtl.setDiscountRate(new BigDecimal(100));
                                            smallGiftDtl.setSalePrice(salePrice);
                                            smallGiftDtl.setDiscountRate(new BigDecimal(100));
                                            editPrice.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                                            centerDtl.setSalePrice(centerPrice);
                                            centerDtl.setDiscountRate(new BigDecimal(100));
                                            centerGiftDtl.setSalePrice(centerPrice);
                                            centerGiftDtl.setDiscountRate(new BigDecimal(100));
                                            bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                            bigOrderDtl.setSalePrice(bigPrice);
                                            bigOrderDtl.setDiscountRate(new BigDecimal(100));
                                            bigGiftDtl.setSalePrice(bigPrice);
                                            bigGiftDtl.setDiscountRate(new BigDecimal(100));
                                            discountEdit2.setText("100");
                                        }
                                    } else {
                                        // prices stay fixed, the money becomes a discount rate
                                        BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(money,
                                                NumberUtils.multiply(totalSaleQty, bigDtl.getSalePrice())), new BigDecimal(100));
                                        discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                        bigDtl.setDiscountRate(discountRate);
                                        centerDtl.setDiscountRate(discountRate);
                                        bigOrderDtl.setDiscountRate(discountRate);

                                        // Unlike the approval-lock branch, this branch also puts
                                        // the rate on the three gift lines.
                                        smallGiftDtl.setDiscountRate(discountRate);
                                        centerGiftDtl.setDiscountRate(discountRate);
                                        bigGiftDtl.setDiscountRate(discountRate);
                                    }
                                } else {
                                    // On return bills the money is spread back into the prices at
                                    // a full rate, whatever the price permissions are.
                                    BigDecimal salePrice = NumberUtils.divide(money, totalSaleQty);
                                    BigDecimal centerPrice = NumberUtils.multiply(salePrice, centerUnitRatio);
                                    BigDecimal bigPrice = NumberUtils.multiply(salePrice, bigUnitRatio);
                                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(salePrice));
                                    bigDtl.setSalePrice(salePrice);
                                    bigDtl.setDiscountRate(new BigDecimal(100));
                                    smallGiftDtl.setSalePrice(salePrice);
                                    smallGiftDtl.setDiscountRate(new BigDecimal(100));
                                    editPrice.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                                    centerDtl.setSalePrice(centerPrice);
                                    centerDtl.setDiscountRate(new BigDecimal(100));
                                    centerGiftDtl.setSalePrice(centerPrice);
                                    centerGiftDtl.setDiscountRate(new BigDecimal(100));
                                    bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                    bigOrderDtl.setSalePrice(bigPrice);
                                    bigOrderDtl.setDiscountRate(new BigDecimal(100));
                                    bigGiftDtl.setSalePrice(bigPrice);
                                    bigGiftDtl.setDiscountRate(new BigDecimal(100));
                                    discountEdit2.setText("100");
                                }
                                // Each single line's money is then recomputed from its sale
                                // quantity, price and rate. For example, 2.00 × 10 at rate 90
                                // gives 18.00.
                                BigDecimal smallL = NumberUtils.multiply(bigDtl.getSalePrice(), bigDtl.getSaleQty());
                                BigDecimal bigL = NumberUtils.divide(bigDtl.getDiscountRate(), new BigDecimal(100));
                                BigDecimal smallM = NumberUtils.multiply(smallL, bigL);
                                bigDtl.setMoney(smallM);
                                BigDecimal centerL = NumberUtils.multiply(centerDtl.getSalePrice(), centerDtl.getSaleQty());
                                BigDecimal centerM = NumberUtils.multiply(centerL, NumberUtils.divide(centerDtl.getDiscountRate(), new BigDecimal(100)));
                                centerDtl.setMoney(centerM);
                                BigDecimal bigL2 = NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty());

                                BigDecimal bigM = NumberUtils.multiply(bigL2, NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
                                bigOrderDtl.setMoney(bigM);

                                // Passing the money field makes recalculatePrices skip
                                // refreshTotalMoney, so the typed text is not overwritten.
                                recalculatePrices(discountEdit);
                            } else {
                                // Money or quantity is zero. The same three-way choice as for
                                // empty text decides between zeroing the prices and zeroing the
                                // rate.
                                if (enablePriceChangeFlag
                                        && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                                    if (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigDtl.setMoney(BigDecimal.ZERO);
                                        centerDtl.setMoney(BigDecimal.ZERO);
                                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                                        discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                        centerDtl.setDiscountRate(BigDecimal.ZERO);
                                        bigDtl.setDiscountRate(BigDecimal.ZERO);
                                    } else {
                                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigDtl.setMoney(BigDecimal.ZERO);
                                        centerDtl.setMoney(BigDecimal.ZERO);
                                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                                        bigPriceEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        editPrice.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                        centerDtl.setSalePrice(BigDecimal.ZERO);
                                        bigDtl.setSalePrice(BigDecimal.ZERO);
                                        bigGiftDtl.setSalePrice(BigDecimal.ZERO);
                                        centerGiftDtl.setSalePrice(BigDecimal.ZERO);
                                        smallGiftDtl.setSalePrice(BigDecimal.ZERO);
                                    }
                                } else {
                                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    bigDtl.setMoney(BigDecimal.ZERO);
                                    centerDtl.setMoney(BigDecimal.ZERO);
                                    bigOrderDtl.setMoney(BigDecimal.ZERO);
                                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                    centerDtl.setDiscountRate(BigDecimal.ZERO);
                                    bigDtl.setDiscountRate(BigDecimal.ZERO);
                                }
                                discountEdit.setSelection(discountEdit.getText().toString().length());
                            }
                        }
                    }
                }
            }

        });

        bigPriceEdit2 = (EditText) findViewById(R.id.et_price_big);
        bigPriceEdit2.setOnClickListener(this);
        // Big price watcher. It stores the parsed price on bigOrderDtl and lets recalculatePrices
        // work out the other units. Clearing the field zeroes that line's price and money and sets
        // the money field to 0.
        bigPriceEdit2.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(bigPriceEdit2);
                    } else {
                        if (billType == 41 || (billType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            bigPriceEdit2.setText(ObjectUtils.toString(s));
                            bigPriceEdit2.setSelection(bigPriceEdit2.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(bigPriceEdit2, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        bigOrderDtl.setSalePrice(salePrice);
                        recalculatePrices(bigPriceEdit2);
                    }
                }
            }

        });

        editPrice = (EditText) findViewById(R.id.et_price_center);
        editPrice.setOnClickListener(this);
        // Center price watcher. It writes into centerDtl in the same way as the big price watcher.
        editPrice.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerDtl.setMoney(BigDecimal.ZERO);
                        centerDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(editPrice);
                    } else {
                        if (billType == 41 || (billType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            editPrice.setText(ObjectUtils.toString(s));
                            editPrice.setSelection(editPrice.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(editPrice, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        centerDtl.setSalePrice(salePrice);
                        recalculatePrices(editPrice);
                    }
                }
            }

        });

        bigPriceEdit = (EditText) findViewById(R.id.et_price_small);
        bigPriceEdit.setOnClickListener(this);
        // Small price watcher. It writes into bigDtl, the small sale line, in the same way.
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigDtl.setMoney(BigDecimal.ZERO);
                        bigDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(bigPriceEdit);
                    } else {
                        if (billType == 41 || (billType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            bigPriceEdit.setText(ObjectUtils.toString(s));
                            bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(bigPriceEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        bigDtl.setSalePrice(salePrice);
                        recalculatePrices(bigPriceEdit);
                    }
                }
            }

        });

        // Made read-only. refreshQuantityTexts writes the sum of all batches' big ship quantities
        // here, and the watcher copies that total onto bigOrderDtl.
        editDiscount = (EditText) findViewById(R.id.et_ship_num_big);
        editDiscount.setFocusable(false);
        editDiscount.setBackgroundResource(R.drawable.et_frame_not_edit);
        editDiscount.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(editDiscount);
                    } else {
                        BigDecimal qty = formatEditTextData(editDiscount, s, billType == 41 || (billType == 2 && billingReturn));
                        bigOrderDtl.setShipQty(qty);
                        recalculatePrices(editDiscount);
                    }
                }
            }

        });

        // Read-only center ship field. Its watcher copies the batch total onto centerDtl.
        centerQtyEdit = (EditText) findViewById(R.id.et_ship_num_center);
        centerQtyEdit.setFocusable(false);
        centerQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        centerQtyEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerDtl.setMoney(BigDecimal.ZERO);
                        centerDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(centerQtyEdit);
                    } else {
                        BigDecimal qty = formatEditTextData(centerQtyEdit, s, billType == 41 || (billType == 2 && billingReturn));
                        centerDtl.setShipQty(qty);
                        recalculatePrices(centerQtyEdit);
                    }
                }
            }

        });

        // Read-only small ship field. Its watcher copies the batch total onto bigDtl.
        bigQtyEdit = (EditText) findViewById(R.id.et_ship_num_small);
        bigQtyEdit.setFocusable(false);
        bigQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        bigQtyEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigDtl.setMoney(BigDecimal.ZERO);
                        bigDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(bigQtyEdit);
                    } else {
                        BigDecimal qty = formatEditTextData(bigQtyEdit, s, billType == 41 || (billType == 2 && billingReturn));
                        bigDtl.setShipQty(qty);
                        recalculatePrices(bigQtyEdit);
                    }
                }
            }

        });

        // Read-only big gift ship field. Its watcher updates bigGiftDtl.
        editRemark = (EditText) findViewById(R.id.et_ship_gift_num_big);
        editRemark.setFocusable(false);
        editRemark.setBackgroundResource(R.drawable.et_frame_not_edit);
        editRemark.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    // Grouping commas are removed before parsing. Emptying the field clears the
                    // gift on the big sale line and zeroes the big gift ship quantity. A value
                    // also stamps the current discountRate onto the gift line. No money is worked
                    // out for gifts.
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        bigOrderDtl.setGift(null);
                        bigGiftDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal bigGiftQty = formatEditTextData(editRemark, s, billType == 41 || (billType == 2 && billingReturn));
                        bigGiftDtl.setShipQty(bigGiftQty);
                        bigGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }

        });

        // Read-only center gift ship field. Its watcher updates centerGiftDtl in the same way.
        editBatch = (EditText) findViewById(R.id.et_ship_gift_num_center);
        editBatch.setFocusable(false);
        editBatch.setBackgroundResource(R.drawable.et_frame_not_edit);
        editBatch.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        centerDtl.setGift(null);
                        centerGiftDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal centerGiftQty = formatEditTextData(editBatch, s, billType == 41 || (billType == 2 && billingReturn));
                        centerGiftDtl.setShipQty(centerGiftQty);
                        centerGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }

        });

        // Read-only small gift ship field. Its watcher updates smallGiftDtl in the same way.
        editStock = (EditText) findViewById(R.id.et_ship_gift_num_small);
        editStock.setFocusable(false);
        editStock.setBackgroundResource(R.drawable.et_frame_not_edit);
        editStock.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        bigDtl.setGift(null);
                        smallGiftDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal smallGiftQty = formatEditTextData(editStock, s, billType == 41 || (billType == 2 && billingReturn));
                        smallGiftDtl.setShipQty(smallGiftQty);
                        smallGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }

        });

        discountEdit2 = (EditText) findViewById(R.id.et_discount);
        discountEdit2.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() > 0) {
                        // The typed rate is stored in discountRate even when it is out of range,
                        // and gift edits use that field. The sale lines only take the rate after
                        // the range check below.
                        discountRate = formatEditTextData(discountEdit2, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        // only a rate between 1 and 100 is applied
                        if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0)
                                && (discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                            bigOrderDtl.setDiscountRate(discountRate);
                            centerDtl.setDiscountRate(discountRate);
                            bigDtl.setDiscountRate(discountRate);
                            recalculatePrices(discountEdit2);
                        }
                    }
                }
            }
        });
        // On focus loss the rate is clamped. Empty text or a value above 100 becomes 100, and a
        // value below 1 becomes 1, so 150 becomes 100 and 0.5 becomes 1. A value already in range
        // is applied again unchanged. The result is then pushed onto the three sale lines.
        discountEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (discountEdit2.getText().toString().trim().length() <= 0) {
                        discountRate = new BigDecimal(100);
                        setRemarkFromResource(R.string.hundred);
                    } else if (NumberUtils.toBigDecimal(discountEdit2.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                        discountRate = BigDecimal.ONE;
                        setRemarkFromResource(R.string.keyboard_one);
                    } else if (NumberUtils.toBigDecimal(discountEdit2.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                        discountRate = new BigDecimal(100);
                        setRemarkFromResource(R.string.hundred);
                    }
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerDtl.setDiscountRate(discountRate);
                    bigDtl.setDiscountRate(discountRate);
                    recalculatePrices(discountEdit2);
                }
            }
        });

        // A one-shot Timer asks the input method to show the keyboard for the small ship field 200
        // ms after setup. The task runs on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) bigQtyEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(bigQtyEdit, 0);
            }

        }, 200);
    }



    private void initListView() {
        // The adapter is attached here, empty. loadAvailablePeriods fills it later through
        // notifyDataSetChanged.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(periodAdapter);
    }



    private void initTextViews() {
        // Several field names differ from their ids. labelBatch, labelTotal and labelTax show the
        // big, center and small recent prices, and bigLuLabel, bigLabel and giftBigLabel show the
        // three unit names.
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
     * center and small gift details. The small gift field sums ship quantity like the others. An
     * empty or null list shows "0".
     */
    private void refreshQuantityTexts() {

        // Each total is the sum of ship quantities over all batches of one list.
        BigDecimal qty = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
            for (OrderDtlVo orderDtlVo : bigOrderDtls) {
                qty = NumberUtils.add(qty, orderDtlVo.getShipQty());
            }
            // The minus sign is removed because return orders store negative amounts. Grouping
            // commas are removed as well.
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
                qtyGiftSmall = NumberUtils.add(qtyGiftSmall, orderDtlVo.getShipQty());
            }
            editStock.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyGiftSmall).replace("-", "").replace(",", ""));

        } else {
            editStock.setText("0");
        }
        // For goods other than three-unit or bulk, the fields of the unit that mode uses are
        // written again with the same text: the big fields in entire mode, the small fields
        // otherwise.
        if (goods == null || goods.getSaleMode() == null || !(goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
            if (goods == null || goods.getSaleMode() == null || !goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                bigQtyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty3).replace("-", "").replace(",", ""));
                editStock.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyGiftSmall).replace("-", "").replace(",", ""));
            } else {
                editDiscount.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty).replace("-", "").replace(",", ""));
                editRemark.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyGiftBig).replace("-", "").replace(",", ""));
            }
        }
        // Every field's cursor is moved to the end of its new text.
        editDiscount.setSelection(editDiscount.getText().toString().length());
        centerQtyEdit.setSelection(centerQtyEdit.getText().toString().length());
        bigQtyEdit.setSelection(bigQtyEdit.getText().toString().length());
        editRemark.setSelection(editRemark.getText().toString().length());
        editBatch.setSelection(editBatch.getText().toString().length());
        editStock.setSelection(editStock.getText().toString().length());
    }



    /**
     * Views, list and watchers are all bound here, before initData reads the extras and fills
     * them.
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
        // Rows use item_available_period_delivery. Each row shows the sale and ship quantities and
        // the gift sale and ship quantities of its batch.
        periodAdapter = new CommonAdapter<GoodsStockAvailablePeriod>(this, R.layout.item_available_period_delivery) {
            @Override
            public void convert(int position, ViewHolder holder, final GoodsStockAvailablePeriod bean) {
                String date = bean.getProductionDate();

                // A row with an empty production date shows a fixed placeholder instead of a date.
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

                // All details with the row's production date are added together, so two details
                // for the same batch show as one total.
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

                // getQtyUnitText2 formats the three quantities with the goods' unit names,
                // following the sale mode.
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


                // Gift quantities are summed per batch the same way from the three gift lists.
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


    /**
     * 重新计算总金额
     */
    private void refreshTotalMoney() {
        BigDecimal bigPackgeMoney = BigDecimal.ZERO;//大包装总金额小计
        BigDecimal centerPackgeMoney = BigDecimal.ZERO;//中包装总金额小计
        BigDecimal smallPackgeMoney = BigDecimal.ZERO;//小包装总金额小计
        // With batches loaded, money comes from the ship quantity of every batch detail; otherwise
        // it comes from the three single lines. A zero or missing rate counts as 100. So 2.00 × 10
        // at rate 0 gives 20.00, and at rate 90 gives 18.00.
        if(CollectionUtils.isNotEmpty(availablePeriods)){//可用生产日期列表不为空
            if(CollectionUtils.isNotEmpty(bigOrderDtls)){//大包装商品订单明细
                for(int i = 0, size = bigOrderDtls.size(); i < size; i++){
                    //金额=标准价格x数量x（折扣率/100）
                    BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtls.get(i).getSalePrice(),
                            bigOrderDtls.get(i).getShipQty()), NumberUtils.divide(NumberUtils.isNotZero(bigOrderDtls.get(i)
                            .getDiscountRate()) ? bigOrderDtls.get(i).getDiscountRate() : new BigDecimal(100),new BigDecimal(100)));
                    // Each batch detail keeps its own money, and the unit subtotal adds them up.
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
            // Without batches, the three single lines are priced from their own ship quantities.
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
        // Above the money limit nothing is written, so the previous money and line totals remain.
        if (FieldLengthLimit.isGreaterThanMax(totalMoney.doubleValue())) {
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        } else {
            discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(totalMoney));//显示总金额
            discountEdit.setSelection(discountEdit.getText().length());//设置光标位置
            // The single lines end up holding their unit's money over all batches. confirm later
            // returns these inside billing.
            bigOrderDtl.setMoney(bigPackgeMoney);
            centerDtl.setMoney(centerPackgeMoney);
            bigDtl.setMoney(smallPackgeMoney);
        }
    }


    /**
     * 同步折扣率
     */
    private void syncDiscountRates(){
        // The big line's rate takes priority over the center line's, and the center's over the
        // small's. The chosen rate is copied to the other two lines. When no line has a rate, all
        // three get 100.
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
        // Missing or empty lists are replaced with new empty ones, so all six fields are non-null
        // afterwards.
        if(billing != null){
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
        // Dates are collected from all six lists, skipping null details and empty dates.
        List<String> productionDates = new ArrayList<>();//商品可用生产日期列表
        if(CollectionUtils.isNotEmpty(smallOrderDtls)){//小包装商品订单明细不为空
            for(OrderDtlVo smallOrderDtl : smallOrderDtls) {//小包装订单明细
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
            // The HashSet drops repeats while extractList keeps the order in which dates were
            // first seen. Dates A, B, A collected from the lists become A, B.
            Set<String> extractUrls = new HashSet<>();//提取不含重复元素的集合
            List<String> extractList = new ArrayList<>();//提取不含重复元素的列表
            for(String URL: productionDates) {//循环列表中的所有元素
                boolean addflags = extractUrls.add(URL);//第一次添加时添加成功，第二次添加是添加失败
                if(addflags) {
                    extractList.add(URL);//生产日期不重复
                }
            }
            productionDates.clear();//清空原集合
            productionDates.addAll(extractList);//添加不含重复元素的列表到原集合里面
        }
        //不重复的生产日期信息集合
        if(CollectionUtils.isNotEmpty(productionDates)){
            // With no dates at all, availablePeriods keeps its previous value and the list stays
            // empty.
            availablePeriods = new ArrayList<>();
            for(String productionDate : productionDates){
                GoodsStockAvailablePeriod availablePeriod = new GoodsStockAvailablePeriod();
                availablePeriod.setProductionDate(productionDate);
                availablePeriods.add(availablePeriod);
            }
            periodAdapter.notifyDataSetChanged(availablePeriods);
        }
    }


    /**
     * Decides how the sale-price range is enforced before confirm. With isAutoFill and control
     * "0", a price outside the range asks whether to continue. With control "1", such a price
     * shows a dialog and confirm does not run. Any other setting confirms directly. Only the first
     * sale line with a quantity is checked, in the order big, center, small.
     */
    private void checkSalePrice() {
        //计算最小与最大销售价
        if (billType == 41 || billingReturn) {
            // Return bills are not range-checked.
            confirm();
            return;
        }

        if (!isAutoFill || !StringUtils.isNotEmpty(approveUnnormalPriceControl) || !approveUnnormalPriceControl.equals("1")) {
            // Here isAutoFill with control "1" was already ruled out, so only control "0"
            // continues to the warning dialogs.
            if (!isAutoFill || !StringUtils.isNotEmpty(approveUnnormalPriceControl) || !approveUnnormalPriceControl.equals("0")) {
                confirm();
                return;
            }
            // 超出价格上下限时询问是否继续
            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                BigDecimal salePrice;
                if (bigOrderDtl.getSalePrice() != null) {
                    salePrice = bigOrderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                // A missing limit counts as no limit on that side. A null price is compared as
                // zero.
                if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                            R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    switch (viewId) {
                                        case R.id.tv_no:
                                            dismissLoading();
                                            break;
                                        // Yes confirms despite the warning. No only dismisses the
                                        // loading state, and the screen stays open.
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
                // Center limits are scaled from big units. A minimum of 24.00 with 12 per big and
                // 6 per center becomes 24 ÷ 12 × 6 = 12.00.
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
                // Small limits are divided by the big ratio, so 24.00 ÷ 12 = 2.00.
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
            // Ends the warning path, so the blocking check below runs only for control "1".
            return;
        }

        // 超出价格上下限时不允许下单
        if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
            // Blocking path. A price outside the range shows a single-button dialog whose button
            // only dismisses loading, and confirm is not called.
            BigDecimal salePrice;
            if (bigOrderDtl.getSalePrice() != null) {
                salePrice = bigOrderDtl.getSalePrice();
            } else {
                salePrice = BigDecimal.ZERO;
            }
            BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
            BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
            if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                // The limit shown in the message is the big-unit value, unscaled.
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
            // The same scaling as in the warning path: big-unit limits ÷ big ratio × center ratio.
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
            // Small limits: big-unit limits ÷ big ratio.
            if (minSalePrice != null) {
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
     * Removes grouping commas and returns empty text for zero, so a zero quantity shows as a blank
     * field.
     */
    public String getEtText(String qtyOrPrice) {
        return NumberUtils.isNotZero(qtyOrPrice.replaceAll(",", "")) ? qtyOrPrice.replaceAll(",", "") : "";
    }


    /**
     * Formats with the given decimal places, removes commas and shows zero as blank.
     */
    public String getEtText(BigDecimal qtyOrPrice, int... len) {
        return NumberUtils.isNotZero(qtyOrPrice) ? NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyOrPrice, len).replaceAll(",", "") : "";
    }


    /**
     * Joins category, brand and spec with "/", leaving out empty parts. When spec is empty the
     * trailing slash is cut, so category "A" and brand "B" give "A/B".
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
            if (typeBrandSpec.length() > 0) {
                typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
            }
        }
        return typeBrandSpec;
    }


    /**
     * Loads gift types asynchronously. On success settingSelector rebuilds the options. Any other
     * status is passed to AsyncTaskUtils for the message.
     */
    public void loadGiftType() {
        final LoadGiftTypeListAsyncTask task = new LoadGiftTypeListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeListAsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS: {
                        giftTypes = asyncTaskResult.getGiftTypes();
                        settingSelector();
                        break;
                    }
                    default: {
                        AsyncTaskUtils.handleMessage(LogisticalAvailablePeriodDeliveryActivity.this, asyncTaskResult, 6);
                        break;
                    }
                }
            }
        });
        task.execute();
    }


    //加载退货原因
    public void loadReturnGoodsReason() {
        // Loads return reasons asynchronously. On success settingSelector rebuilds the options.
        final LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS: {
                        returnReasons = asyncTaskResult.getReturnReasons();
                        settingSelector();
                        break;
                    }
                    default: {
                        AsyncTaskUtils.handleMessage(LogisticalAvailablePeriodDeliveryActivity.this, asyncTaskResult, 6);
                        break;
                    }
                }
            }
        });
        task.execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three selector results are told apart by request code. The return reason and gift
        // type change only when a name came back.
        if (resultCode == RESULT_OK) {
            String text = data.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON) {
                if (text != null) {
                    returnReasonText.setText(text);
                }
            } else if (requestCode == Common.GIFT_TYPE) {
                if (text != null) {
                    giftTypeText.setText(text);
                }
            } else if (requestCode == Common.PRICE_TYPE) {
                GoodsVo goodsVo = (GoodsVo) data.getSerializableExtra("goods");
                if (goodsVo != null) {
                    // The price source is kept as text and sent back as price_source on the next
                    // price pick.
                    pendingPeriod = goodsVo.getPriceSource().toString();
                    // The returned unit prices go into the price fields the sale mode uses.
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        editPrice.setText(NumberFormatUtils.formatToDecimal(goodsVo.getMidPrice()));
                        bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getPrice()));
                        bigPriceEdit2.setSelection(bigPriceEdit2.getText().toString().length());
                        editPrice.setSelection(editPrice.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getPrice()));
                        bigPriceEdit2.setSelection(bigPriceEdit2.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        bigPriceEdit2.setSelection(bigPriceEdit2.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                        // Spare-parts goods use only the small price field, which takes the
                        // returned luPrice.
                        bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().length());
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Price fields stay clickable even when they are not focusable. A click on a locked field
        // explains with a toast that the price cannot be changed.
        switch (v.getId()) {
            case R.id.et_price_center:
            case R.id.et_price_big:
            case R.id.et_price_small:
                if (!enablePriceChangeFlag || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this)) || (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(), returnReasonOptions, Common.RETURN_GOODS_REASON);
                break;
            case R.id.tr_gift_type:
                startSelector(R.string.title_select_gift_type, giftTypeText.getText().toString(), giftTypeOptions, Common.GIFT_TYPE);
                break;
            case R.id.tv_price_type:
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", customerId);
                bundle.putString("goods_id", goodsId);

                // The current price sent to the selector is the big price for entire sales and the
                // small price otherwise.
                if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    bundle.putString("select_value", ObjectUtils.toString(bigPriceEdit2.getText().toString()));
                } else {
                    bundle.putString("select_value", ObjectUtils.toString(bigPriceEdit.getText().toString()));
                }
                bundle.putString("price_source", pendingPeriod);
                startActivityForResult(GoodsPriceSelectActivity.class, bundle, Common.PRICE_TYPE);
                break;
            case R.id.tv_confirm:
                // Confirm goes through the price-range check first. checkSalePrice decides whether
                // and when confirm runs.
                checkSalePrice();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_period_delivery);
        // The keyboard manager is created before the views are bound, so it exists when the first
        // row is tapped.
        numberKeyboardManager = new NumberKeyboardManager(this);
        initView();
        initData();
    }


    /**
     * Fills the screen from billing while isFirst still blocks the watchers. When no goods was
     * passed, a GoodsVo is rebuilt from the billing's detail. Each of the six single details comes
     * from billing or, when missing, is created fresh by OrderUtils for the goods. Prices, ship
     * quantities, rate, sale labels and money are then written to the fields.
     */
    public void refreshView() {
        if (goods == null && billing != null && billing.haveData()) {
            OrderDtlVo dtlLuVo = billing.getOrderDtl();
            goods = new GoodsVo();
            goods.setId(dtlLuVo.getGoods());
            goods.setName(dtlLuVo.getGoodsName());
            goods.setHasStockDtl(dtlLuVo.getHasStockDtl());
            goods.setOrderQty(dtlLuVo.getOrderQty());
            goods.setLuOrderQty(dtlLuVo.getLuOrderQty());
            goods.setQty(dtlLuVo.getQty());
            goods.setLuQty(dtlLuVo.getLuQty());
            goods.setPrice(dtlLuVo.getPrice());
            goods.setLuPrice(dtlLuVo.getLuPrice());
            goods.setUnit(dtlLuVo.getUnit());
            goods.setLuUnit(dtlLuVo.getLuUnit());
            goods.setCategoryName(dtlLuVo.getCategoryName());
            goods.setBrandName(dtlLuVo.getBrandName());
            goods.setSpec(dtlLuVo.getSpec());
            goods.setCode(dtlLuVo.getCode());
            goods.setBarcode(dtlLuVo.getBarcode());
            goods.setHeaderImageUrl(dtlLuVo.getHeaderImageUrl());
            goods.setEnableMultiUnit(dtlLuVo.getEnableMultiUnit());
            goods.setMinSalePrice(dtlLuVo.getMinSalePrice());
            goods.setMaxSalePrice(dtlLuVo.getMaxSalePrice());
        }
        if (goods != null) {
            goodsNameText.setText(ObjectUtils.toString(goods.getName()));
            labelGoodsCode.setText(getTypeBrandSpec());
            if (billing != null) {
                // The big sale line also supplies the initial big recent-price label text, which
                // loadRecentPrices later replaces.
                bigOrderDtl = billing.getOrderDtlBig() == null ? OrderUtils.getOrderDtlBig(goods) : billing.getOrderDtlBig();
                labelBatch.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                bigPriceEdit2.setText(getEtText(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String shipNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty()).replaceAll(",", "");
                // Ship quantities are shown without sign and are blank when zero.
                if (shipNum != null)
                    shipNum = shipNum.replace("-", "");
                editDiscount.setText(getEtText(shipNum));

                centerDtl = billing.getOrderDtlCenter() == null ? OrderUtils.getOrderDtlCenter(goods) : billing.getOrderDtlCenter();
                labelTotal.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(centerDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                editPrice.setText(getEtText(centerDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String shipNum1 = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerDtl.getShipQty()).replaceAll(",", "");
                if (shipNum1 != null)
                    shipNum1 = shipNum1.replace("-", "");
                centerQtyEdit.setText(getEtText(shipNum1));

                bigDtl = billing.getOrderDtlSmall() == null ? OrderUtils.getOrderDtlSmall(goods) : billing.getOrderDtlSmall();
                labelTax.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                bigPriceEdit.setText(getEtText(bigDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String shipNum2 = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDtl.getShipQty()).replaceAll(",", "");
                if (shipNum2 != null)
                    shipNum2 = shipNum2.replace("-", "");
                bigQtyEdit.setText(getEtText(shipNum2));
                // A user preference chooses whether the big or the small ship field gets focus; it
                // defaults to big.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    editDiscount.requestFocus();
                } else {
                    bigQtyEdit.requestFocus();
                }
                // The rate shown is the first non-zero rate among big, center and small. If there
                // is none, the caller's rate is shown and copied onto all three lines.
                if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));
                    discountRate = bigOrderDtl.getDiscountRate();
                    currentDiscountRate = bigOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(centerDtl.getDiscountRate())) {
                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerDtl.getDiscountRate()));
                    discountRate = centerDtl.getDiscountRate();
                    currentDiscountRate = centerDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(bigDtl.getDiscountRate())) {
                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDtl.getDiscountRate()));
                    discountRate = bigDtl.getDiscountRate();
                    currentDiscountRate = bigDtl.getDiscountRate();
                } else {
                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                    currentDiscountRate = discountRate;
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerDtl.setDiscountRate(discountRate);
                    bigDtl.setDiscountRate(discountRate);
                }
                // Return bills relabel the ship column with the return text.
                if (billType == 41 || (billType == 2 && billingReturn)) {
                    TextView textView = (TextView) findViewById(R.id.tv_ship_num);
                    textView.setText(R.string.ship_return_num);
                }
                // The three gift lines are set up the same way, each falling back to a fresh
                // OrderUtils detail.
                bigGiftDtl = billing.getGiftBig() == null ? OrderUtils.getGiftBig(goods) : billing.getGiftBig();
                String bigGiftNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getShipQty()).replaceAll(",", "");
                if (bigGiftNum != null)
                    bigGiftNum = bigGiftNum.replace("-", "");
                editRemark.setText(getEtText(bigGiftNum));

                centerGiftDtl = billing.getGiftCenter() == null ? OrderUtils.getGiftCenter(goods) : billing.getGiftCenter();
                String smallGiftNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getShipQty()).replaceAll(",", "");
                if (smallGiftNum != null)
                    smallGiftNum = smallGiftNum.replace("-", "");
                editBatch.setText(getEtText(smallGiftNum));

                smallGiftDtl = billing.getGiftSmall() == null ? OrderUtils.getGiftSmall(goods) : billing.getGiftSmall();
                String giftStockNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getShipQty()).replaceAll(",", "");
                if (giftStockNum != null)
                    giftStockNum = giftStockNum.replace("-", "");
                editStock.setText(getEtText(giftStockNum));

                bindSaleModeViews(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getSaleQty()));

                // The money field shows the sum of the three lines' money scaled by the first
                // non-null rate. 200.00 at rate 90 shows 180.00.
                BigDecimal totalMoney = NumberUtils.add(NumberUtils.add(bigOrderDtl.getMoney(), centerDtl.getMoney()), bigDtl.getMoney());
                BigDecimal discountMoney = bigOrderDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, bigOrderDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : centerDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, centerDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : bigDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, bigDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : NumberUtils.multiply(totalMoney, discountRate).divide(new BigDecimal(100));
                discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(discountMoney));
                // Labels the price units with each sale line's own unit name.
                setShowPriceUnit(bigOrderDtl.getSaleUnit(), centerDtl.getSaleUnit(), bigDtl.getSaleUnit());
            }
        }
    }


    /**
     * Each non-empty unit name labels its recent-price unit and its unit heading, with a size
     * marker in brackets. An empty name leaves the layout's text in place.
     */
    public void setShowPriceUnit(String bigSaleUnit, String centerSaleUnit, String smallSaleUnit) {
        if (StringUtils.isNotEmpty(bigSaleUnit)) {
            labelAvailable.setText(getString(R.string.yuan) + "/" + bigSaleUnit);
            bigLuLabel.setText(bigSaleUnit + "(大)");
        }

        if (StringUtils.isNotEmpty(centerSaleUnit)) {
            labelLocked.setText(getString(R.string.yuan) + "/" + centerSaleUnit);
            bigLabel.setText(centerSaleUnit + "(中)");
        }

        if (StringUtils.isNotEmpty(smallSaleUnit)) {
            labelExpire.setText(getString(R.string.yuan) + "/" + smallSaleUnit);
            giftBigLabel.setText(smallSaleUnit + "(小)");
        }
    }


    /**
     * Called after either list loads, so each call rebuilds the options for every list that is
     * present. Return reasons default to the first reason. On bills of type 2 or 41, or with
     * billingReturn, the reason of the first non-null single detail replaces that default.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            returnReasonOptions = new ArrayList<>();
            returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            for (int i = 0, size = returnReasons.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                returnReasonOptions.add(selectorObject);
            }
            // The single sale lines are filled in refreshView, so on these bills the reason of a
            // sale line is usually the one shown.
            if (billType == 2 || billType == 41 || billingReturn) {
                if (bigOrderDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(bigOrderDtl.getReturnReason()));
                } else if (centerDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(centerDtl.getReturnReason()));
                } else if (bigDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(bigDtl.getReturnReason()));
                } else if (bigGiftDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(bigGiftDtl.getReturnReason()));
                } else if (centerGiftDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(centerGiftDtl.getReturnReason()));
                } else if (smallGiftDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(smallGiftDtl.getReturnReason()));
                }
            }
        }

        // Gift type starts at a fixed default text, which the first gift line with a type
        // replaces.
        if (CollectionUtils.isNotEmpty(giftTypes)) {
            giftTypeOptions = new ArrayList<>();
            giftTypeText.setText("标准");
            for (int i = 0, size = giftTypes.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(giftTypes.get(i));
                giftTypeOptions.add(selectorObject);
            }
            if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
            } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
            } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
            }
        }
    }
}
