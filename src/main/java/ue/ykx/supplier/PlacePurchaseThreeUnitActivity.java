/*
 * Edits one goods line of a purchase order across big, center and small units, with purchase
 * quantities, gift quantities, unit prices, a discount rate and a remark. onCreate reads the
 * order, the goods and several flags from the launching Intent. refreshView then fills six
 * PurchaseDtlVo entries (three purchase, three gift), reusing the order's own entries where
 * present and otherwise building defaults through PurchaseUtils, and shows stock split into units.
 * Text watchers write every edit straight into the matching entry and call recalculateMoney, which
 * may carry a price change to the other units through luQty/midQty and rebuilds the total. isFirst
 * keeps the watchers inert while refreshView fills the fields. On confirm the remark is copied to
 * all entries, syncPurchaseDtls writes or removes each entry on the order, and the order is
 * returned as the activity result.
 */
package ue.ykx.supplier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.BossPurchase;
import ue.ykx.PurchaseUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * Holds the entries and view references for one goods line; state is built once in onCreate and
 * handed back through bossPurchase when confirm runs.
 */
public class PlacePurchaseThreeUnitActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Read from the "enable_price_change" extra, default true; loadSetting uses it, together with
     * useDiscountRate, to decide whether the money field is locked.
     */
    private boolean enablePriceChange=true ;//标记元素可用性
    /**
     * Watchers ignore input while this is true, so the setText calls made by refreshView in
     * initData do not write back into entries that are still being assigned.
     */
    private boolean isFirst = true;//初次为true，之后为false
    private GoodsVo goods;//商品
    private TextView txtGoodsName;//商品名称
    private TextView txtTypeBrandSpec;//类型名称
    private TextView txtBigUnit;//大单位
    private TextView txtCenterUnit;//中单位
    private TextView txtSmallUnit;//小单位
    private EditText etPriceBig;//大单位 进货单价(元)
    private EditText etPriceCenter;//中单位 进货单价(元)
    private EditText etPriceSmall;//小单位 进货单价(元)
    private EditText etPurchaseNumBig;//大单位 进货数量
    private EditText etPurchaseNumCenter;//中单位 进货数量
    private EditText etPurchaseNumSmall;//小单位 进货数量
    private EditText etGiftBig;//大单位 赠送数量
    private EditText etGiftCenter;//中单位 赠送数量
    private EditText etGiftSmall;//小单位 赠送数量
    private EditText etDiscount;//折扣率
    private EditText etMoney;//金额
    private EditText etRemark;//备注
    private TextView txtQtyBig;//大单位库存
    private TextView txtQtyCenter;//中单位库存
    private TextView txtQtySmall;//小单位库存
    private TextView tvConfirm;//确定

    /**
     * Order passed in under the "purchase" extra; syncPurchaseDtls mutates it and confirm returns
     * it under the same key.
     */
    private BossPurchase bossPurchase;

    /**
     * Percentage that confirm and the focus listener keep between 1 and 100; starts at 100 and is
     * replaced in initData by the "discount" extra.
     */
    private BigDecimal discountRate = new BigDecimal(100);//当前折扣率
    /**
     * When true, editing one unit price recomputes the prices of the other units; initData sets it
     * from the Intent and the priceChangeByluQty setting load overwrites it later.
     */
    private boolean isPriceChangeByLuQty = false; //进货价格是否联动
    /**
     * Controls whether the discount row is shown once the useDiscountRate setting is loaded.
     */
    private boolean useDiscountRate = false;//是否启用了折扣率
    /**
     * Small units per big unit; multiplier or divisor for price linking and for the stock split.
     * Stays ONE unless initData takes it from goods.
     */
    private BigDecimal luQty = BigDecimal.ONE;//大包装数量
    /**
     * Small units per center unit; used the same way as luQty for the center unit.
     */
    private BigDecimal midQty = BigDecimal.ONE;//中包装数量

    /**
     * The three purchase entries are assigned in refreshView; most watchers dereference them
     * without a null check, so they must exist before isFirst is cleared.
     */
    private PurchaseDtlVo purchaseDtlBig;//大分录
    private PurchaseDtlVo purchaseDtlCenter;//中分录
    private PurchaseDtlVo purchaseDtlSmall;//小分录
    /**
     * Gift entries take their quantities from the gift fields and have their prices copied from
     * the purchase entries when prices are linked; they never count toward the money total.
     */
    private PurchaseDtlVo giftDtlBig;//赠品大分录
    private PurchaseDtlVo giftDtlCenter;//赠品中分录
    private PurchaseDtlVo giftDtlSmall;//赠品小分录
    
    /**
     * Loaded from the "user" preferences; when true, syncPurchaseDtls regroups quantities into the
     * largest units before writing the order.
     */
    private boolean billingGoodsQuantityChange = false;//商品数量改变时是否联动计费商品数量
    
    //是否是借货
    private Boolean borrowing = false;
    
    //单价联动，并重新计算金额
    private void recalculateMoney(EditText et){
        switch (et.getId()) {
            case R.id.et_price_small: {//收小单位 进货单价
                if(goods != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    //大联动,更新大价格和金额
                    if(isPriceChangeByLuQty && purchaseDtlSmall != null && luQty.compareTo(BigDecimal.ZERO) == 1){
                        // Big price is the small price times luQty; the gift small entry takes the
                        // unchanged small price.
                        BigDecimal price = NumberUtils.multiply(purchaseDtlSmall.getPurchasePrice(), luQty);
                        if(purchaseDtlBig != null){
                            purchaseDtlBig.setPurchasePrice(price);
                        }
                        if(giftDtlBig != null){
                            giftDtlBig.setPurchasePrice(price);
                        }
                        if(giftDtlSmall != null){
                            giftDtlSmall.setPurchasePrice(purchaseDtlSmall.getPurchasePrice());
                        }

                        etPriceBig.setText(NumberFormatUtils.formatToDecimal(price,FieldLengthLimit.UNIT_PRICE_SCALE));
                        
                        //中联动,更新中价格和金额
                        if(purchaseDtlSmall != null && midQty.compareTo(BigDecimal.ZERO) == 1){
                            BigDecimal midPrice = NumberUtils.multiply(purchaseDtlSmall.getPurchasePrice(), midQty);
                            if(purchaseDtlCenter != null){
                                purchaseDtlCenter.setPurchasePrice(midPrice);
                            }
                            if(giftDtlCenter != null){
                                giftDtlCenter.setPurchasePrice(midPrice);
                            }
                            etPriceCenter.setText(NumberFormatUtils.formatToDecimal(midPrice,FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                } else if(goods != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                    //大联动,更新大价格和金额
                    if(isPriceChangeByLuQty && purchaseDtlSmall != null && luQty.compareTo(BigDecimal.ZERO) == 1){
                        BigDecimal price = NumberUtils.multiply(purchaseDtlSmall.getPurchasePrice(), luQty);
                        if(purchaseDtlBig != null){
                            purchaseDtlBig.setPurchasePrice(price);
                        }
                        if(giftDtlBig != null){
                            giftDtlBig.setPurchasePrice(price);
                        }
                        if(giftDtlSmall != null){
                            giftDtlSmall.setPurchasePrice(purchaseDtlSmall.getPurchasePrice());
                        }

                        etPriceBig.setText(NumberFormatUtils.formatToDecimal(price,FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                }
                break;}
            case R.id.et_price_center:{//收中单位 进货单价
                if(goods != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    //小联动,更新小价格和金额
                    if(isPriceChangeByLuQty && purchaseDtlCenter != null && midQty.compareTo(BigDecimal.ZERO) == 1){
                        // Divides by midQty, which the condition above has checked is positive, so
                        // the divisor is never zero here.
                        BigDecimal price = NumberUtils.divide(purchaseDtlCenter.getPurchasePrice(), midQty);
                        if(purchaseDtlSmall != null){
                            purchaseDtlSmall.setPurchasePrice(price);
                        }
                        if(giftDtlSmall != null){
                            giftDtlSmall.setPurchasePrice(price);
                        }
                        if(giftDtlCenter != null){
                            giftDtlCenter.setPurchasePrice(purchaseDtlCenter.getPurchasePrice());
                        }

                        etPriceSmall.setText(NumberFormatUtils.formatToDecimal(price,FieldLengthLimit.UNIT_PRICE_SCALE));
                        
                        //大联动,更新大价格和金额
                        if(purchaseDtlSmall != null && luQty.compareTo(BigDecimal.ZERO) == 1){
                            BigDecimal bigPrice = NumberUtils.multiply(purchaseDtlSmall.getPurchasePrice(), luQty);
                            if(purchaseDtlBig != null){
                                purchaseDtlBig.setPurchasePrice(bigPrice);
                            }
                            if(giftDtlBig != null){
                                giftDtlBig.setPurchasePrice(bigPrice);
                            }
                            etPriceBig.setText(NumberFormatUtils.formatToDecimal(bigPrice,FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;}
            case R.id.et_price_big:{//收大单位 进货单价
                if(goods != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    //小联动,更新小价格和金额
                    if(isPriceChangeByLuQty && purchaseDtlBig != null && luQty.compareTo(BigDecimal.ZERO) == 1){
                        BigDecimal price = NumberUtils.divide(purchaseDtlBig.getPurchasePrice(), luQty);
                        if(purchaseDtlSmall != null){
                            purchaseDtlSmall.setPurchasePrice(price);
                        }
                        if(giftDtlSmall != null){
                            giftDtlSmall.setPurchasePrice(price);
                        }
                        if(giftDtlBig != null){
                            giftDtlBig.setPurchasePrice(purchaseDtlBig.getPurchasePrice());
                        }

                        etPriceSmall.setText(NumberFormatUtils.formatToDecimal(price,FieldLengthLimit.UNIT_PRICE_SCALE));
                        
                        //中联动,更新中价格和金额
                        if(purchaseDtlSmall != null && midQty.compareTo(BigDecimal.ZERO) == 1){
                            BigDecimal midPrice = NumberUtils.multiply(purchaseDtlSmall.getPurchasePrice(), midQty);
                            if(purchaseDtlCenter != null){
                                purchaseDtlCenter.setPurchasePrice(midPrice);
                            }
                            if(giftDtlCenter != null){
                                giftDtlCenter.setPurchasePrice(midPrice);
                            }
                            etPriceCenter.setText(NumberFormatUtils.formatToDecimal(midPrice,FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                } else if(goods != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                    //小联动,更新小价格和金额
                    if(isPriceChangeByLuQty && purchaseDtlBig != null && luQty.compareTo(BigDecimal.ZERO) == 1){
                        BigDecimal price = NumberUtils.divide(purchaseDtlBig.getPurchasePrice(), luQty);
                        if(purchaseDtlSmall != null){
                            purchaseDtlSmall.setPurchasePrice(price);
                        }
                        if(giftDtlSmall != null){
                            giftDtlSmall.setPurchasePrice(price);
                        }
                        if(giftDtlBig != null){
                            giftDtlBig.setPurchasePrice(purchaseDtlBig.getPurchasePrice());
                        }

                        etPriceSmall.setText(NumberFormatUtils.formatToDecimal(price,FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                }
                break;}
            default:
                break;
        }

        // Each unit's amount is price times purchase quantity. With big 2 at 30, center 1 at 15
        // and small 3 at 2.5, the amounts are 60, 15 and 7.5 and the total is 82.5.
        BigDecimal big = NumberUtils.multiply(purchaseDtlBig.getPurchasePrice(), purchaseDtlBig.getPurchaseQty());//收大单位 实际金额
        BigDecimal center = NumberUtils.multiply(purchaseDtlCenter.getPurchasePrice(), purchaseDtlCenter.getPurchaseQty());//收中单位 实际金额
        BigDecimal small = NumberUtils.multiply(purchaseDtlSmall.getPurchasePrice(), purchaseDtlSmall.getPurchaseQty());//收小单位 实际金额
        BigDecimal money = NumberUtils.add(NumberUtils.add(big,center),small);
        // An over-limit total is replaced by the fixed ceiling and a toast; only the displayed
        // total is capped, and each entry still receives its own uncapped product below.
        if(FieldLengthLimit.isGreaterThanMax(money.doubleValue())){
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        // When the trigger is the money field itself, both the field and the entries' money are
        // left as they are.
        if(et.getId() != etMoney.getId()){
            etMoney.setText(NumberFormatUtils.formatToGroupDecimal(money));
            // Moves the cursor to the end after the programmatic setText.
            etMoney.setSelection(etMoney.getText().length());
            purchaseDtlBig.setMoney(big);
            purchaseDtlCenter.setMoney(center);
            purchaseDtlSmall.setMoney(small);
        }
    }

    /**
     * Loads one setting asynchronously and applies it according to the code it was asked for. A
     * cancelable loading indicator is shown first and dismissed in the callback whatever the
     * outcome. onCreate calls it only with priceChangeByluQty.
     */
    private void loadSetting(final Setting.Code code) {
        showCancelableLoading(R.string.load_setting_detail);

        LoadSettingDetailAsyncTask task =
                new LoadSettingDetailAsyncTask(PlacePurchaseThreeUnitActivity.this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if(result != null){
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS://加载成功
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case priceChangeByluQty:
                                        // The loaded value replaces the one initData read from the
                                        // Intent, so linking follows the setting once the load
                                        // completes.
                                        isPriceChangeByLuQty = setting.getBooleanValue(false);
                                        break;
                                    case useDiscountRate:
                                        useDiscountRate = setting.getBooleanValue(false);
                                        // The discount row is shown or hidden to match the loaded
                                        // flag.
                                        if (useDiscountRate) {
                                            //使用折扣率
                                            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
                                        } else {
                                            findViewById(R.id.tr_discount).setVisibility(View.GONE);
                                        }
                                        // The money field is made non-editable only when price
                                        // changes are disabled and no discount rate is in use.
                                        if (!enablePriceChange && !useDiscountRate) {
                                            etMoney.setBackgroundResource(R.drawable.et_frame_not_edit);
                                            etMoney.setFocusable(false);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:{
                            // Any status other than SUCCESS is passed to
                            // AsyncTaskUtils.handleMessage with the result.
                            AsyncTaskUtils.handleMessage(PlacePurchaseThreeUnitActivity.this, result, 6);
                        }
                    }
                } else {
                    // A null result shows a toast built from the loading_user_fail string.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(PlacePurchaseThreeUnitActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Writes the given string as the field's actual text, not as a hint, and puts the cursor at
     * the end; the text change also reaches etDiscount's watcher.
     */
    private void setDiscountHint(int id) {
        etDiscount.setText(getString(id));
        etDiscount.setSelection(etDiscount.getText().toString().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only the confirm and cancel ids have actions; the other ids registered in initClick reach
     * the default branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_confirm:
                confirm();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the discount again because the text watcher only pushes in-range values and the
     * focus listener runs only on focus loss. A value below 1 or above 100, for example 0.5 or
     * 150, leaves the screen open with a toast. A valid value copies the one remark into all six
     * entries, syncs them into the order and returns RESULT_OK.
     */
    private void confirm(){//确定按钮点击事件
        if (NumberUtils.toBigDecimal(etDiscount.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1
                || NumberUtils.toBigDecimal(etDiscount.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1
                ) {
            ToastUtils.showShort(R.string.discount_tips);
        } else {
            if (purchaseDtlBig != null) {//用户备注
                purchaseDtlBig.setRemark(ObjectUtils.toString(etRemark.getText()));
            }
            if (purchaseDtlCenter != null) {//用户备注
                purchaseDtlCenter.setRemark(ObjectUtils.toString(etRemark.getText()));
            }
            if (purchaseDtlSmall != null) {//用户备注
                purchaseDtlSmall.setRemark(ObjectUtils.toString(etRemark.getText()));
            }
            if (giftDtlBig != null) {//赠品备注
                giftDtlBig.setRemark(ObjectUtils.toString(etRemark.getText()));
            }
            if (giftDtlCenter != null) {//赠品备注
                giftDtlCenter.setRemark(ObjectUtils.toString(etRemark.getText()));
            }
            if (giftDtlSmall != null) {//赠品备注
                giftDtlSmall.setRemark(ObjectUtils.toString(etRemark.getText()));
            }

            // Reuses the launching Intent, so the caller gets its original extras back plus the
            // updated order.
            Intent intent = getIntent();
            //将分录数据同步到采购单
            syncPurchaseDtls();
            intent.putExtra("purchase", bossPurchase);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate; the rest of the setup follows this order.
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_purchase_three_unit);
        // Read once here; syncPurchaseDtls uses it when confirm runs.
        billingGoodsQuantityChange = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        // initView must come first: it finds the views and attaches the watchers that initData's
        // refreshView then fills.
        initView();
        initData();
        // The load is asynchronous, so its result arrives after initData and overrides the
        // Intent's linking flag.
        loadSetting(Setting.Code.priceChangeByluQty);
    }

    /**
     * Registers this activity as the click handler; onClick acts only on tv_confirm and
     * btn_cancel.
     */
    private void initClick(){
        setViewClickListener(R.id.tv_confirm,this);
        setViewClickListener(R.id.btn_cancel,this);
        setViewClickListener(R.id.btn_confirm,this);
        setViewClickListener(R.id.tr_return_goods_reason,this);
        setViewClickListener(R.id.tr_gift_type,this);
        setViewClickListener(R.id.tv_price_type,this);
    }

    /**
     * Reads every input from the launching Intent, populates the screen with watchers still off,
     * then turns the watchers on and restores the remark.
     */
    private void initData(){
        Intent intent = getIntent();
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        goods = ((GoodsVo)intent.getSerializableExtra("goods"));
        bossPurchase = ((BossPurchase)intent.getSerializableExtra("purchase"));//从里面取出进货单vo
        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate",false);
        isPriceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        // Parsed from the "discount" string extra; this value is not written to the discount field
        // or to the entries here.
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        // Unit conversions come from goods only when it has a non-empty id; otherwise both stay
        // ONE, so linked prices are equal across units.
        if(goods != null && StringUtils.isNotEmpty(goods.getId())){
            luQty = goods.getLuQty();
            midQty = goods.getMidQty();
        }

        borrowing = intent.getBooleanExtra("borrowing",false);
        if(BooleanUtils.isTrue(borrowing)){
        	findViewById(R.id.layout_gift).setVisibility(View.GONE);
        }
        // Runs while isFirst is still true, so each setText inside refreshView leaves the entries
        // as loaded.
        refreshView();
        // From here on, every edit in a watched field is written to its entry.
        isFirst = false;

        // The remark comes from the first purchase entry the order holds, checked big, center,
        // then small; gift remarks are not read.
        if (bossPurchase != null && bossPurchase.getPurchaseDtlBig() != null) {
            etRemark.setText(ObjectUtils.toString(bossPurchase.getPurchaseDtlBig().getRemark()));
        }else if (bossPurchase != null && bossPurchase.getPurchaseDtlCenter() != null) {
            etRemark.setText(ObjectUtils.toString(bossPurchase.getPurchaseDtlCenter().getRemark()));
        }else if (bossPurchase != null && bossPurchase.getPurchaseDtlSmall() != null) {
            etRemark.setText(ObjectUtils.toString(bossPurchase.getPurchaseDtlSmall().getRemark()));
        }
    }

    /**
     * Finds each input field and attaches a watcher that mirrors its text into the matching entry.
     * Price and quantity watchers also call recalculateMoney; gift watchers only store the
     * quantity and discount. Every watcher does nothing while isFirst is true.
     */
    private void initEditText() {
        etRemark = ((EditText) findViewById(R.id.et_remark));
        etMoney = ((EditText) findViewById(R.id.et_money));//单据金额
        // The money watcher has an empty body, so typing a total changes no entry.
        etMoney.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
            }
        });

        etPriceBig = ((EditText) findViewById(R.id.et_price_big));//收大单位 进货单价
        etPriceBig.setOnClickListener(this);
        etPriceBig.addTextChangedListener(new YkxTextWatcher() {
            public void input(String s, int start, int before, int count) {
                if(!isFirst) {
                    // Clearing the field zeroes this entry's price and money and shows 0, then
                    // recalculateMoney immediately replaces that 0 with the total of the other two
                    // units.
                    if (s.length() <= 0) {
                        etMoney.setText(NumberFormatUtils.formatToGroupDecimal(0));//单据金额显示为0
                        purchaseDtlBig.setMoney(BigDecimal.ZERO);
                        purchaseDtlBig.setPurchasePrice(BigDecimal.ZERO);//进货单价的值
                        recalculateMoney(etPriceBig);//重新计算金额
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etPriceBig, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        // Stores the value parsed by formatEditTextData at unit-price scale;
                        // recalculateMoney then links the other prices when linking is enabled.
                        purchaseDtlBig.setPurchasePrice(value);
                        recalculateMoney(etPriceBig);//重新计算金额
                    }
                }
            }
        });
        etPriceCenter = ((EditText) findViewById(R.id.et_price_center));//收中单位 进货单价
        etPriceCenter.setOnClickListener(this);
        etPriceCenter.addTextChangedListener(new YkxTextWatcher() {
            public void input(String s, int start, int before, int count) {
                if(!isFirst) {
                    if (s.length() <= 0) {
                        etMoney.setText(NumberFormatUtils.formatToGroupDecimal(0));//单据金额显示为0
                        purchaseDtlCenter.setMoney(BigDecimal.ZERO);
                        purchaseDtlCenter.setPurchasePrice(BigDecimal.ZERO);//进货单价的值
                        recalculateMoney(etPriceCenter);//重新计算金额
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etPriceCenter, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        purchaseDtlCenter.setPurchasePrice(value);
                        recalculateMoney(etPriceCenter);//重新计算金额
                    }
                }
            }
        });
        etPriceSmall = ((EditText) findViewById(R.id.et_price_small));//收小单位 进货单价
        etPriceSmall.setOnClickListener(this);
        etPriceSmall.addTextChangedListener(new YkxTextWatcher() {
            public void input(String s, int start, int before, int count) {
                if(!isFirst) {
                    if (s.length() <= 0) {
                        etMoney.setText(NumberFormatUtils.formatToGroupDecimal(0));//单据金额显示为0
                        purchaseDtlSmall.setMoney(BigDecimal.ZERO);
                        purchaseDtlSmall.setPurchasePrice(BigDecimal.ZERO);//进货单价的值
                        recalculateMoney(etPriceSmall);//重新计算金额
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etPriceSmall, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        purchaseDtlSmall.setPurchasePrice(value);
                        recalculateMoney(etPriceSmall);//重新计算金额
                    }
                }
            }
        });
        etPurchaseNumBig = ((EditText) findViewById(R.id.et_purchase_num_big));//收大单位 进货数量
        etPurchaseNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    // A cleared quantity counts as zero; quantity fields reach only the default
                    // branch of recalculateMoney, so only the total changes.
                    if (s.length() <= 0) {
                        etMoney.setText(NumberFormatUtils.formatToGroupDecimal(0));//单据金额显示为0
                        purchaseDtlBig.setMoney(BigDecimal.ZERO);//单据金额为0
                        purchaseDtlBig.setPurchaseQty(BigDecimal.ZERO);//进货数量为0
                        recalculateMoney(etPurchaseNumBig);//重新计算金额
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etPurchaseNumBig, s, false);
                        // Stores the quantity parsed by formatEditTextData; the new total is this
                        // quantity times the entry's current price plus the other two units.
                        purchaseDtlBig.setPurchaseQty(value);
                        recalculateMoney(etPurchaseNumBig);//重新计算金额
                    }
                }
            }
        });
        etPurchaseNumCenter = ((EditText) findViewById(R.id.et_purchase_num_center));//收中单位 进货数量
        etPurchaseNumCenter.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        etMoney.setText(NumberFormatUtils.formatToGroupDecimal(0));//单据金额显示为0
                        purchaseDtlCenter.setMoney(BigDecimal.ZERO);//单据金额为0
                        purchaseDtlCenter.setPurchaseQty(BigDecimal.ZERO);//进货数量为0
                        recalculateMoney(etPurchaseNumCenter);//重新计算金额
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etPurchaseNumCenter, s, false);
                        purchaseDtlCenter.setPurchaseQty(value);
                        recalculateMoney(etPurchaseNumCenter);//重新计算金额
                    }
                }
            }
        });
        etPurchaseNumSmall = ((EditText) findViewById(R.id.et_purchase_num_small));//收小单位 进货数量
        etPurchaseNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        etMoney.setText(NumberFormatUtils.formatToGroupDecimal(0));//单据金额显示为0
                        purchaseDtlSmall.setMoney(BigDecimal.ZERO);//单据金额为0
                        purchaseDtlSmall.setPurchaseQty(BigDecimal.ZERO);//进货数量为0
                        recalculateMoney(etPurchaseNumSmall);//重新计算金额
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etPurchaseNumSmall, s, false);
                        purchaseDtlSmall.setPurchaseQty(value);
                        recalculateMoney(etPurchaseNumSmall);//重新计算金额
                    }
                }
            }
        });
        etGiftBig = ((EditText) findViewById(R.id.et_gift_big));//收大单位 赠送数量
        etGiftBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                	// Grouping commas are stripped before the empty check, so a field holding only
                	// commas counts as empty.
                	s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        // Clearing a gift quantity neither triggers a money recalculation nor
                        // touches the gift entry's discount rate.
                        giftDtlBig.setPurchaseQty(BigDecimal.ZERO);//进货数量为0
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etGiftBig, s, false);
                        giftDtlBig.setPurchaseQty(value);
                        // Gift entries take whatever discountRate holds at the time, which can be
                        // an out-of-range value still being typed into the discount field.
                        giftDtlBig.setDiscountRate(discountRate);//赠品联动 折扣率
                    }
                }
            }
        });
        etGiftCenter = ((EditText) findViewById(R.id.et_gift_center));//收中单位 赠送数量
        etGiftCenter.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                	s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        giftDtlCenter.setPurchaseQty(BigDecimal.ZERO);//进货数量为0
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etGiftCenter, s, false);
                        giftDtlCenter.setPurchaseQty(value);
                        giftDtlCenter.setDiscountRate(discountRate);//赠品联动 折扣率
                    }
                }
            }
        });
        etGiftSmall = ((EditText) findViewById(R.id.et_gift_small));//收小单位 赠送数量
        etGiftSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                	s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        giftDtlSmall.setPurchaseQty(BigDecimal.ZERO);//进货数量为0
                    } else {
                        //取照顾最大值的格式化输入框内容
                        BigDecimal value = formatEditTextData(etGiftSmall, s, false);
                        giftDtlSmall.setPurchaseQty(value);
                        giftDtlSmall.setDiscountRate(discountRate);//赠品联动 折扣率
                    }
                }
            }
        });
        etDiscount = ((EditText) findViewById(R.id.et_discount));//折扣率
        etDiscount.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // discountRate is assigned before the range test, so it holds the typed value even
                // when out of range; the entries and the total change only for values from 1 to
                // 100 inclusive.
                if (!isFirst) {
                    if (s.length() > 0) {
                        discountRate = formatEditTextData(etDiscount, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        // Accepts 1 ≤ rate ≤ 100; for example 85 is applied to all three purchase
                        // entries, while 0.5 or 120 is stored in discountRate only.
                        if ((discountRate.compareTo(BigDecimal.ONE) == 1
                                || discountRate.compareTo(BigDecimal.ONE) == 0)
                                && (discountRate.compareTo(new BigDecimal(100)) == -1
                                || discountRate.compareTo(new BigDecimal(100)) == 0
                        )) {
                            //折扣率联动
                            purchaseDtlBig.setDiscountRate(discountRate);
                            purchaseDtlCenter.setDiscountRate(discountRate);
                            purchaseDtlSmall.setDiscountRate(discountRate);
                            recalculateMoney(etDiscount);//重新计算金额
                        }
                    }
                }
            }
        });
        // On focus loss the field is clamped: empty becomes 100, below 1 becomes 1, above 100
        // becomes 100, and an in-range value is kept. The result is then pushed to the three
        // purchase entries and the total is recomputed, even when nothing changed.
        etDiscount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//失去焦点时
                    if (etDiscount.getText().toString().trim().length() <= 0) {//内容为空
                        discountRate = new BigDecimal(100);
                        // setDiscountHint writes the clamped text, which passes through the text
                        // watcher again with that value.
                        setDiscountHint(R.string.hundred);
                    } else if (NumberUtils.toBigDecimal(etDiscount.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {//小于1
                        discountRate = BigDecimal.ONE;
                        setDiscountHint(R.string.keyboard_one);
                    } else if (NumberUtils.toBigDecimal(etDiscount.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {//大于100
                        discountRate = new BigDecimal(100);
                        setDiscountHint(R.string.hundred);
                    }
                    //折扣率联动
                    purchaseDtlBig.setDiscountRate(discountRate);
                    purchaseDtlCenter.setDiscountRate(discountRate);
                    purchaseDtlSmall.setDiscountRate(discountRate);
                    recalculateMoney(etDiscount);//重新计算金额
                }
            }
        });
        // Requests the soft keyboard for the small-unit quantity field 200 ms after setup, from
        // the Timer's thread, whichever field refreshView gave focus to.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) etPurchaseNumSmall.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(etPurchaseNumSmall, 0);
            }
        }, 200);
    }

    /**
     * Sets up the window and finds or wires every view; refreshView relies on all of these
     * references being set.
     */
    private void initView() {
        setTitle(R.string.title_place_order);
        showBackKey();
        initWindow();
        initTextViews();
        initClick();
        initEditText();
    }

    /**
     * Makes the confirm view visible and keeps references to the name, spec, unit-label and stock
     * text views.
     */
    private void initTextViews() {
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);//确定
        tvConfirm.setVisibility(View.VISIBLE);

        txtGoodsName = (TextView)findViewById(R.id.txt_goods_name);//商品名
        txtTypeBrandSpec = (TextView)findViewById(R.id.txt_type_brand_spec);//商品 类型 / 品牌/ 规格
        
        txtBigUnit = (TextView)findViewById(R.id.txt_big_unit);//大单位
        txtCenterUnit = (TextView)findViewById(R.id.txt_center_unit);//中单位
        txtSmallUnit = (TextView)findViewById(R.id.txt_small_unit);//小单位
        
        txtQtyBig = (TextView)findViewById(R.id.txt_qty_big);//大单位库存
        txtQtyCenter = (TextView)findViewById(R.id.txt_qty_center);//中单位库存
        txtQtySmall = (TextView)findViewById(R.id.txt_qty_small);//小单位库存
    }

    /**
     * Converts each set of quantities to small units and, when billingGoodsQuantityChange is on,
     * regroups them. For example, with luQty 12 and midQty 6, a total of 20 small units becomes
     * big 1 (20/12 leaves 8), center 1 (8/6 leaves 2) and small 2. It then writes each entry with
     * a non-zero quantity to the order and removes each one whose quantity is zero.
     */
    private void syncPurchaseDtls(){
        BigDecimal smallQty = BigDecimal.ZERO;//所有小包装和
        if(purchaseDtlBig != null && NumberUtils.isNotZero(purchaseDtlBig.getPurchaseQty())){
            // Uses goods.getLuQty() and getMidQty() directly, not the luQty and midQty fields, so
            // goods must be present whenever an entry has a non-zero quantity.
            smallQty = NumberUtils.multiply(purchaseDtlBig.getPurchaseQty(), goods.getLuQty());
        }
        if(purchaseDtlCenter != null && NumberUtils.isNotZero(purchaseDtlCenter.getPurchaseQty())){
            smallQty = NumberUtils.add(smallQty, NumberUtils.multiply(purchaseDtlCenter.getPurchaseQty(), goods.getMidQty()));
        }
        if(purchaseDtlSmall != null && NumberUtils.isNotZero(purchaseDtlSmall.getPurchaseQty())){
            smallQty = NumberUtils.add(smallQty, purchaseDtlSmall.getPurchaseQty());
        }
        // Regrouping runs only for a non-zero total; the divisors must be non-zero here, because
        // BigDecimal.divideAndRemainder throws ArithmeticException on zero.
        if(billingGoodsQuantityChange && NumberUtils.isNotZero(smallQty)) {
            BigDecimal[] bigQty = smallQty.divideAndRemainder(goods.getLuQty());//大包装和
            BigDecimal[] midQty = bigQty[1].divideAndRemainder(goods.getMidQty());//中包装和
            if (purchaseDtlBig == null) {
                purchaseDtlBig = new PurchaseDtlVo();
            }
            purchaseDtlBig.setPurchaseQty(bigQty[0]);
            if (purchaseDtlCenter == null) {
                purchaseDtlCenter = new PurchaseDtlVo();
            }
            purchaseDtlCenter.setPurchaseQty(midQty[0]);
            if (purchaseDtlSmall == null) {
                purchaseDtlCenter = new PurchaseDtlVo();
            }
            purchaseDtlSmall.setPurchaseQty(midQty[1]);
        }

        // Gift quantities go through the same conversion and regrouping, independently of the
        // purchase quantities.
        BigDecimal giftSmallQty = BigDecimal.ZERO;//所有小包装和
        if(giftDtlBig != null && NumberUtils.isNotZero(giftDtlBig.getPurchaseQty())){
            giftSmallQty = NumberUtils.multiply(giftDtlBig.getPurchaseQty(), goods.getLuQty());
        }
        if(giftDtlCenter != null && NumberUtils.isNotZero(giftDtlCenter.getPurchaseQty())){
            giftSmallQty = NumberUtils.add(giftSmallQty, NumberUtils.multiply(giftDtlCenter.getPurchaseQty(), goods.getMidQty()));
        }
        if(giftDtlSmall != null && NumberUtils.isNotZero(giftDtlSmall.getPurchaseQty())){
            giftSmallQty = NumberUtils.add(giftSmallQty, giftDtlSmall.getPurchaseQty());
        }
        if(billingGoodsQuantityChange && NumberUtils.isNotZero(giftSmallQty)) {
            BigDecimal[] bigQty = giftSmallQty.divideAndRemainder(goods.getLuQty());//大包装和
            BigDecimal[] midQty = bigQty[1].divideAndRemainder(goods.getMidQty());//中包装和
            if (giftDtlBig == null) {
                giftDtlBig = new PurchaseDtlVo();
            }
            giftDtlBig.setPurchaseQty(bigQty[0]);
            if (giftDtlCenter == null) {
                giftDtlCenter = new PurchaseDtlVo();
            }
            giftDtlCenter.setPurchaseQty(midQty[0]);
            if (giftDtlSmall == null) {
                giftDtlSmall = new PurchaseDtlVo();
            }
            giftDtlSmall.setPurchaseQty(midQty[1]);
        }

        // The three purchase entries are dereferenced without null checks; they are set only when
        // refreshView found an order. An entry with quantity 0 is removed from the order rather
        // than kept empty.
        if (NumberUtils.isNotZero(purchaseDtlBig.getPurchaseQty())) {
            bossPurchase.setPurchaseDtlBig(purchaseDtlBig);
        }else{
            bossPurchase.removePurchaseDtlBig();
        }
        if (NumberUtils.isNotZero(purchaseDtlCenter.getPurchaseQty())) {
            bossPurchase.setPurchaseDtlCenter(purchaseDtlCenter);
        }else{
            bossPurchase.removePurchaseDtlCenter();
        }
        if(NumberUtils.isNotZero(purchaseDtlSmall.getPurchaseQty())){
            bossPurchase.setPurchaseDtlSmall(purchaseDtlSmall);
        }else{
            bossPurchase.removePurchaseDtlSmall();
        }
        
        // Gift entries are null-checked, and a null or zero-quantity gift is removed from the
        // order.
        if(giftDtlBig != null && NumberUtils.isNotZero(giftDtlBig.getPurchaseQty())){
            bossPurchase.setGiftBig(giftDtlBig);
        }else{
            bossPurchase.removeGiftBig();
        }
        if(giftDtlCenter != null && NumberUtils.isNotZero(giftDtlCenter.getPurchaseQty())){
            bossPurchase.setGiftCenter(giftDtlCenter);
        }else{
            bossPurchase.removeGiftCenter();
        }
        if(giftDtlSmall != null && NumberUtils.isNotZero(giftDtlSmall.getPurchaseQty())){
            bossPurchase.setGiftSmall(giftDtlSmall);
        }else{
            bossPurchase.removeGiftSmall();
        }
    }

    /**
     * Shows name and spec, splits stock into units according to the sale mode, then assigns all
     * six entries from the order (or from defaults) and writes their values into the fields. It
     * needs goods for everything and bossPurchase for the entries.
     */
    private void refreshView() {
        if(goods != null){
            txtGoodsName.setText(ObjectUtils.toString(goods.getName()));
            txtTypeBrandSpec.setText(getTypeBrandSpec());

            // These placeholders stay visible when luQty is zero, since the split below is then
            // skipped.
            txtQtyBig.setText("大");
            txtQtyCenter.setText("中");
            txtQtySmall.setText("小");
            // Bulk stock splits into big and small only; for example, stock 30 with luQty 12 shows
            // big 2 and small 6.
            if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//散装
                if (NumberUtils.isNotZero(luQty)) {
                    BigDecimal qty = goods.getQty() != null ? goods.getQty() : BigDecimal.ZERO;
                    BigDecimal[] values = qty.divideAndRemainder(luQty);
                    txtQtyBig.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(values[0]));
                    txtQtySmall.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(values[1]));
                }

                txtCenterUnit.setVisibility(View.GONE);//隐藏中单位
                txtQtyCenter.setVisibility(View.GONE);
                etPriceCenter.setVisibility(View.GONE);
                etPurchaseNumCenter.setVisibility(View.GONE);
                etGiftCenter.setVisibility(View.GONE);
            } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整件
                txtQtyBig.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getQty()));

                txtCenterUnit.setVisibility(View.GONE);//隐藏中单位
                txtQtyCenter.setVisibility(View.GONE);
                etPriceCenter.setVisibility(View.GONE);
                etPurchaseNumCenter.setVisibility(View.GONE);
                etGiftCenter.setVisibility(View.GONE);

                txtSmallUnit.setVisibility(View.GONE);//隐藏小单位
                txtQtySmall.setVisibility(View.GONE);
                etPriceSmall.setVisibility(View.GONE);
                etPurchaseNumSmall.setVisibility(View.GONE);
                etGiftSmall.setVisibility(View.GONE);
            } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {//配件
                txtQtySmall.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getQty()));

                txtBigUnit.setVisibility(View.GONE);//隐藏大单位
                txtQtyBig.setVisibility(View.GONE);
                etPriceBig.setVisibility(View.GONE);
                etPurchaseNumBig.setVisibility(View.GONE);
                etGiftBig.setVisibility(View.GONE);

                txtCenterUnit.setVisibility(View.GONE);//隐藏中单位
                txtQtyCenter.setVisibility(View.GONE);
                etPriceCenter.setVisibility(View.GONE);
                etPurchaseNumCenter.setVisibility(View.GONE);
                etGiftCenter.setVisibility(View.GONE);
            } else {
                if(NumberUtils.isNotZero(luQty)){
                    BigDecimal qty = goods.getQty() != null ? goods.getQty() : BigDecimal.ZERO;
                    BigDecimal[] values = qty.divideAndRemainder(luQty);
                    txtQtyBig.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(values[0]));
                    if (NumberUtils.isNotZero(midQty)) {
                        BigDecimal[] midValues = values[1].divideAndRemainder(midQty);
                        txtQtyCenter.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midValues[0]));
                        txtQtySmall.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midValues[1]));
                    } else {
                        // With midQty zero, the center count is shown as 0 and the whole remainder
                        // goes to small units.
                        txtQtyCenter.setText("0");
                        txtQtySmall.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(values[1]));
                    }
                }
            }
            if (bossPurchase != null) {
                // Uses the order's own entry when it has one, otherwise a default built from
                // goods, so the three purchase entries are non-null after this block.
                purchaseDtlBig = bossPurchase.getPurchaseDtlBig() != null ? bossPurchase.getPurchaseDtlBig() :
                        PurchaseUtils.getPurchaseDtlBig(goods);
                // getEtText returns an empty string for a zero price, so the field shows blank
                // rather than 0.
                etPriceBig.setText(getEtText(purchaseDtlBig.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));//进货单价
                // Commas and minus signs are stripped for display only, so -3 shows as 3 while the
                // entry keeps its sign.
                String bigQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseDtlBig.getPurchaseQty()).replaceAll(",","");
                if (bigQty != null) {
					bigQty = bigQty.replace("-", "");
				}
                etPurchaseNumBig.setText(getEtText(bigQty));//进货数量
                
                purchaseDtlCenter = bossPurchase.getPurchaseDtlCenter() != null ? bossPurchase.getPurchaseDtlCenter() :
                        PurchaseUtils.getPurchaseDtlCenter(goods);
                etPriceCenter.setText(getEtText(purchaseDtlCenter.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));//进货单价
                String centerQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseDtlCenter.getPurchaseQty()).replaceAll(",","");
                if (centerQty != null) {
					centerQty = centerQty.replace("-", "");
				}
                etPurchaseNumCenter.setText(getEtText(centerQty));//进货数量
                
                purchaseDtlSmall = bossPurchase.getPurchaseDtlSmall() != null ? bossPurchase.getPurchaseDtlSmall() :
                        PurchaseUtils.getPurchaseDtlSmall(goods);
                etPriceSmall.setText(getEtText(purchaseDtlSmall.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));//进货单价
                String smallQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseDtlSmall.getPurchaseQty()).replaceAll(",","");
                if (smallQty != null) {
					smallQty = smallQty.replace("-", "");
				}
                etPurchaseNumSmall.setText(getEtText(smallQty));//进货数量
                
                // Initial focus goes to the big quantity field unless the
                // "is_default_big_num_print" preference is false.
                if(SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)){
                    etPurchaseNumBig.requestFocus();
                }else{
                    etPurchaseNumSmall.requestFocus();
                }
                
                // Gift entries are resolved the same way as purchase entries, from the order first
                // and otherwise from PurchaseUtils.
                giftDtlBig = bossPurchase.getGiftBig() != null ? bossPurchase.getGiftBig() :
                        PurchaseUtils.getGiftBig(goods);
                String bigGiftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftDtlBig.getPurchaseQty()).replaceAll(",","");
                if (bigGiftQty != null) {
                	bigGiftQty = bigGiftQty.replace("-", "");
				}
                etGiftBig.setText(getEtText(bigGiftQty));//赠送数量
                
                giftDtlCenter = bossPurchase.getGiftCenter() != null ? bossPurchase.getGiftCenter() :
                        PurchaseUtils.getGiftCenter(goods);
                String centerGiftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftDtlCenter.getPurchaseQty()).replaceAll(",","");
                if (centerGiftQty != null) {
					centerGiftQty = centerGiftQty.replace("-", "");
				}
                etGiftCenter.setText(getEtText(centerGiftQty));//赠送数量
                
                giftDtlSmall = bossPurchase.getGiftSmall() != null ? bossPurchase.getGiftSmall() :
                        PurchaseUtils.getGiftSmall(goods);
                String smallGiftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftDtlSmall.getPurchaseQty()).replaceAll(",","");
                if (smallGiftQty != null) {
					smallGiftQty = smallGiftQty.replace("-", "");
				}
                etGiftSmall.setText(getEtText(smallGiftQty));//赠送数量

                // The total shown is the sum of the money already stored on the entries, not
                // recomputed from price and quantity.
                BigDecimal totalPrice = NumberUtils.add(NumberUtils.add(purchaseDtlBig.getMoney(),purchaseDtlCenter.getMoney()),purchaseDtlSmall.getMoney());
                etMoney.setText(NumberFormatUtils.formatToGroupDecimal(totalPrice));//单据金额
                
                setShowPriceUnit(purchaseDtlBig.getPurchaseUnit(),purchaseDtlCenter.getPurchaseUnit(),purchaseDtlSmall.getPurchaseUnit());
            }
        }
    }
    
    /**
     * Appends a size marker to each non-empty unit name; an empty name leaves that label's
     * existing text unchanged.
     */
    private void setShowPriceUnit(String purchaseUnitBig,String purchaseUnitCenter,String purchaseUnitSmall){
    	
        if (StringUtils.isNotEmpty(purchaseUnitBig)) {
            txtBigUnit.setText(purchaseUnitBig+"(大)");
        }
        if (StringUtils.isNotEmpty(purchaseUnitCenter)) {
            txtCenterUnit.setText(purchaseUnitCenter+"(中)");
        }
        if (StringUtils.isNotEmpty(purchaseUnitSmall)) {
            txtSmallUnit.setText(purchaseUnitSmall+"(小)");
        }
    }
    
    /**
     * Strips grouping commas and returns blank when NumberUtils.isNotZero treats the text as zero.
     * For example, "1,200" becomes "1200" and "0" becomes "".
     */
    public String getEtText(String purchasePrice) {
    	purchasePrice = purchasePrice.replaceAll(",","");
    	if(!NumberUtils.isNotZero(purchasePrice)){
    		return "";
    	}
    	return purchasePrice;
    }
    
    /**
     * Formats a non-zero value with the optional scale passed through, then removes commas; zero
     * returns "".
     */
    public String getEtText(BigDecimal bigDecimal, int... scale) {
    	if(NumberUtils.isNotZero(bigDecimal)){
    		return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimal, scale).replaceAll(",","");
    	}
    	
        return "";
    }
    
    /**
     * Joins category, brand and spec with "/". Category A, brand B and an empty spec give "A/B/",
     * whose trailing slash is cut to leave "A/B"; when all three are empty it returns "". Reads
     * goods without a null check, so callers must have goods.
     */
    public String getTypeBrandSpec(){
        String typeBrandSpec = "";//规格
        if (StringUtils.isNotEmpty(goods.getCategoryName())) {
            typeBrandSpec += goods.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getBrandName())) {
            typeBrandSpec += goods.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getSpec())) {
            typeBrandSpec += goods.getSpec();
        } else if (typeBrandSpec.length() > 0) {
            typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
        }
        return typeBrandSpec;
    }

    /**设置popwindow显示规格*/
    public void initWindow() {
        // Sizes the window to 90% of ScreenInfo.WIDTH, truncated to int, so 1080 gives 972, and
        // centers it.
        Window window = getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        params.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }
}
