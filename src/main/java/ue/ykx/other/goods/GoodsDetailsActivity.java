/*
 * Shows a read-only detail screen for the one goods record whose id comes from the launching
 * intent's "id" extra. On create it binds the views, then starts two separate async loads. A
 * setting lookup decides whether the cost-price rows stay visible, and a goods detail load hands
 * its result to bindGoods, which fills the views and splits prices per unit according to the sale
 * mode. A failed detail load shows an error view whose click retries the load. Tapping the icon
 * fetches the image list and opens SelectGoodsImageActivity; tapping the edit button, once goods
 * are loaded, opens EditGoodsActivity with request code 2, whose result either reloads this screen
 * or closes it and passes the code on to the caller.
 */
package ue.ykx.other.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsDetailAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.RoundAngleImage;

/**
 * 商品详情
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last goods taken from a SUCCESS detail result. It changes only on SUCCESS, and goodsLoaded
     * is set true only when it is non-null, so onClick can read its id whenever goodsLoaded is
     * true.
     */
    private GoodsVo goods;
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Role permissions of the signed-in principal. They are read once in onCreate, before the
     * setting load starts, because that load's callback scans them for the costPrice code.
     */
    private List<RoleAppPermission> rolePermissions;

    private LoadErrorViewManager loadErrorViewManager;

    private RoundAngleImage goodsIcon;
    private ImageView updateButton;// 修改

    private TextView nameText;
    private TextView codeText;
    private TextView categoryText;
    private TextView brandText;
    private TextView barcodeText;
    private TextView specText;
    private TextView newProductText;
    private TextView giftText;

    private TableRow primeCostRow;
    private TextView costPriceText;
    private TextView primeCostPriceText;
    private TextView retailPriceText;
    private TextView minSalePriceText;
    private TextView maxSalePriceText;

    private TextView saleModeText;
    private TextView unitText;
    private ImageView multiUnitImage;
    private TextView luUnitText;
    private TextView luQtyText;
    private TextView midUnitText;
    private TextView midQtyText;

    private TextView descriptionText;
    private TextView statusText;
    private TextView remarkText;

    /**
     * 是否允许业务员查看成本价
     */
    private boolean allowSalesmanCostPrice;

    /**
     * True only after a detail load returned non-null goods. It is set false on an empty SUCCESS
     * result or an error reported through handleMessage's callback, and it gates the edit button
     * in onClick.
     */
    private boolean goodsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        // The permissions must be read and the views bound before the two async loads start, since
        // both callbacks use them. The setting load and the goods load run independently and may
        // finish in either order, and each calls dismissLoading when done.
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        initViews();
        checkCostPriceVisibility();
        showLoading();
        loadGoodsDetails();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        setTitle(R.string.title__goods_details);
        showBackKey();
        // The error view manager is built around the sv_goods_details scroll view, which showError
        // and hide later act on when a detail load fails or succeeds.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_goods_details));

        goodsIcon = (RoundAngleImage) findViewById(R.id.iv_icon_goods);
        updateButton = (ImageView) findViewById(R.id.iv_update);
        goodsIcon.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        // 判断权限
        if (!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            updateButton.setVisibility(View.GONE);
        } else {
            updateButton.setVisibility(View.VISIBLE);
        }
        codeText = (TextView) findViewById(R.id.txt_goods_code);
        barcodeText = (TextView) findViewById(R.id.txt_goods_barcode);
        nameText = (TextView) findViewById(R.id.txt_goods_name);
        categoryText = (TextView) findViewById(R.id.txt_goods_type);
        brandText = (TextView) findViewById(R.id.txt_goods_brand);
        specText = (TextView) findViewById(R.id.txt_goods_specification);
        retailPriceText = (TextView) findViewById(R.id.txt_retail_price);
        newProductText = (TextView) findViewById(R.id.txt_new_product);
        giftText = (TextView) findViewById(R.id.txt_goods_gift);

        primeCostPriceText = (TextView) findViewById(R.id.txt_prime_cost_price);
        primeCostRow = (TableRow) findViewById(R.id.tr_prime_cost_price);
        // The prime cost row is shown here for mgmtApp principals. checkCostPriceVisibility may
        // hide it again once the setting load finishes, so the final visibility depends on that
        // callback.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            primeCostRow.setVisibility(View.VISIBLE);
        } else {
            primeCostRow.setVisibility(View.GONE);
        }

        costPriceText = (TextView) findViewById(R.id.txt_cost_price);
        minSalePriceText = (TextView) findViewById(R.id.txt_min_sale_price);
        maxSalePriceText = (TextView) findViewById(R.id.txt_max_sale_price);

        saleModeText = (TextView) findViewById(R.id.txt_sale_mode);
        unitText = (TextView) findViewById(R.id.txt_unit);
        multiUnitImage = (ImageView) findViewById(R.id.iv_enable_multi_unit);
        luUnitText = (TextView) findViewById(R.id.txt_lu_unit);
        midUnitText = (TextView) findViewById(R.id.txt_mid_unit);

        luQtyText = (TextView) findViewById(R.id.txt_lu_qty);
        luQtyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                // 保留两位小数
                int posDot = temp.indexOf(".");
                // posDot > 0 skips text with no dot (-1) and text that starts with a dot. For
                // "12.3456" the dot is at 2 and four digits follow, so the character at index 5 is
                // deleted, giving "12.346". That edit re-enters afterTextChanged, which deletes
                // once more to give "12.34". Each pass removes one character, and the passes stop
                // when at most two decimals remain.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        midQtyText = (TextView) findViewById(R.id.txt_mid_qty);
        midQtyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                //保留两位小数
                int posDot = temp.indexOf(".");
                // The same two-decimal trim as the luQty watcher, applied to the midQty text,
                // including the repeated passes when more than one extra decimal is present.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        descriptionText = (TextView) findViewById(R.id.txt_description);
        statusText = (TextView) findViewById(R.id.txt_goods_status);
        remarkText = (TextView) findViewById(R.id.txt_remarks);

    }

    /**
     * 回填商品信息
     */
    private void bindGoods(GoodsVo goods) {
        // A null goods leaves every view untouched. Each price is written only when it is
        // non-null, so a reload that returns a null price keeps the text from the previous bind.
        if (goods != null) {
            ImageLoaderUtils.loadImage(goodsIcon, goods.getHeaderImageUrl(), goods.getId());
            codeText.setText(goods.getCode());
            barcodeText.setText(goods.getBarcode());
            nameText.setText(goods.getName());
            categoryText.setText(goods.getCategoryName());
            brandText.setText(goods.getBrandName());
            specText.setText(goods.getSpec());
            if (goods.getRetailPrice() != null) {
                retailPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getRetailPrice()));
            }
            // All four price blocks follow one rule by sale mode. threeUnitSales shows the stored
            // price, then the price per luQty times midQty, then the price per luQty. bulkSales
            // shows the stored price and the price per luQty. Any other or null mode shows only
            // the stored price. A null or zero luQty, or midQty for three units, falls back to the
            // single price, which also keeps BigDecimal.divide from throwing on a zero divisor.
            if (goods.getFixedCost() != null) {
                // Example: fixedCost 120, luQty 24, midQty 6 shows 120, then 120/24 = 5.000000 at
                // scale 6 times 6 = 30, then 120/24 = 5, each rounded half-up to UNIT_PRICE_SCALE
                // and joined by "/". Dividing at scale 6 before multiplying means the middle value
                // is rounded only once at the end: 100 with luQty 3 and midQty 2 becomes 33.333333
                // × 2 = 66.666666 before the final rounding.
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    if (goods.getLuQty() == null || goods.getLuQty().compareTo(BigDecimal.ZERO) == 0
                            || goods.getMidQty() == null || goods.getMidQty().compareTo(BigDecimal.ZERO) == 0) {
                        costPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getFixedCost()));
                    } else {
                        // 成本价计算
                        costPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getFixedCost()) + "/"
                                + getString(R.string.rmb_tab) + formatPrice((goods.getFixedCost().divide(goods.getLuQty(), 6, BigDecimal.ROUND_HALF_UP).multiply(goods.getMidQty()).setScale(FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP))) + "/"
                                + getString(R.string.rmb_tab) + formatPrice(goods.getFixedCost().divide(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP)));
                    }
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    // bulkSales example: fixedCost 120 with luQty 24 shows 120 and 5 joined by
                    // "/". With luQty 0 or null, only 120 is shown.
                    if (goods.getLuQty() == null || goods.getLuQty().compareTo(BigDecimal.ZERO) == 0) {
                        costPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getFixedCost()));
                    } else {
                        costPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getFixedCost()) + "/"
                                + getString(R.string.rmb_tab) + formatPrice((goods.getFixedCost().divide(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP))));
                    }
                } else {
                    costPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getFixedCost()));
                }
            }
            // The same per-mode split applied to costPrice, written into the prime cost row that
            // initViews and checkCostPriceVisibility show or hide.
            if (goods.getCostPrice() != null) {
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    if (goods.getLuQty() == null || goods.getLuQty().compareTo(BigDecimal.ZERO) == 0
                            || goods.getMidQty() == null || goods.getMidQty().compareTo(BigDecimal.ZERO) == 0) {
                        primeCostPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getCostPrice()));
                    } else {
                        // 成本价计算
                        primeCostPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getCostPrice()) + "/"
                                + getString(R.string.rmb_tab) + formatPrice((goods.getCostPrice().divide(goods.getLuQty(), 6, BigDecimal.ROUND_HALF_UP).multiply(goods.getMidQty()).setScale(FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP))) + "/"
                                + getString(R.string.rmb_tab) + formatPrice(goods.getCostPrice().divide(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP)));
                    }
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    if (goods.getLuQty() == null || goods.getLuQty().compareTo(BigDecimal.ZERO) == 0) {
                        primeCostPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getCostPrice()));
                    } else {
                        primeCostPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getCostPrice()) + "/"
                                + getString(R.string.rmb_tab) + formatPrice((goods.getCostPrice().divide(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP))));
                    }
                } else {
                    primeCostPriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getCostPrice()));
                }
            }
            // The minimum sale price is split per sale mode exactly as the cost prices are, with
            // the same zero and null fallback to the single price.
            if (goods.getMinSalePrice() != null) {
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    if (goods.getLuQty() == null || goods.getLuQty().compareTo(BigDecimal.ZERO) == 0
                            || goods.getMidQty() == null || goods.getMidQty().compareTo(BigDecimal.ZERO) == 0) {
                        minSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMinSalePrice()));
                    } else {
                        minSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMinSalePrice()) + "/"
                                + getString(R.string.rmb_tab) + formatPrice((goods.getMinSalePrice().divide(goods.getLuQty(), 6, BigDecimal.ROUND_HALF_UP).multiply(goods.getMidQty()).setScale(FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP))) + "/"
                                + getString(R.string.rmb_tab) + formatPrice(goods.getMinSalePrice().divide(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP)));
                    }
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    if (goods.getLuQty() == null || goods.getLuQty().compareTo(BigDecimal.ZERO) == 0) {
                        minSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMinSalePrice()));
                    } else {
                        minSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMinSalePrice()) + "/"
                                + getString(R.string.rmb_tab) + formatPrice((goods.getMinSalePrice().divide(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP))));
                    }
                } else {
                    minSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMinSalePrice()));
                }
            }
            // The maximum sale price is split the same way, so all four price rows always show the
            // same number of parts for a given goods record.
            if (goods.getMaxSalePrice() != null) {
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    if (goods.getLuQty() == null || goods.getLuQty().compareTo(BigDecimal.ZERO) == 0
                            || goods.getMidQty() == null || goods.getMidQty().compareTo(BigDecimal.ZERO) == 0) {
                        maxSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMaxSalePrice()));
                    } else {
                        maxSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMaxSalePrice()) + "/"
                                + getString(R.string.rmb_tab) + formatPrice((goods.getMaxSalePrice().divide(goods.getLuQty(), 6, BigDecimal.ROUND_HALF_UP).multiply(goods.getMidQty()).setScale(FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP))) + "/"
                                + getString(R.string.rmb_tab) + formatPrice(goods.getMaxSalePrice().divide(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP)));
                    }
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    if (goods.getLuQty() == null || goods.getLuQty().compareTo(BigDecimal.ZERO) == 0) {
                        maxSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMaxSalePrice()));
                    } else {
                        maxSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMaxSalePrice()) + "/"
                                + getString(R.string.rmb_tab) + formatPrice((goods.getMaxSalePrice().divide(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE, BigDecimal.ROUND_HALF_UP))));
                    }
                } else {
                    maxSalePriceText.setText(getString(R.string.rmb_tab) + formatPrice(goods.getMaxSalePrice()));
                }
            }

            // getStatusLabel and getSaleModeLabel return null for a null or unlisted value, and
            // that result is passed through ObjectUtils.toString before display.
            statusText.setText(ObjectUtils.toString(getStatusLabel(goods.getStatus())));
            saleModeText.setText(ObjectUtils.toString(getSaleModeLabel(goods.getSaleMode())));

            unitText.setText(goods.getUnit());
            // getEnableMultiUnit returns a Boolean, so null is treated like false and shows the
            // unchecked box.
            if (goods.getEnableMultiUnit() != null && goods.getEnableMultiUnit()) {
                multiUnitImage.setImageResource(R.mipmap.square_checkbox_checked);
            } else {
                multiUnitImage.setImageResource(R.mipmap.square_checkbox_unchecked);
            }
            luUnitText.setText(goods.getLuUnit());
            // luQty and midQty are formatted to UNIT_PRICE_SCALE decimals, and a null quantity
            // leaves its field as it was. Setting this text also runs the two-decimal watchers
            // added in initViews.
            if (goods.getLuQty() != null) {
                luQtyText.setText(NumberFormatUtils.formatToDecimal(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE));
            }
            midUnitText.setText(goods.getMidUnit());
            if (goods.getMidQty() != null) {
                midQtyText.setText(NumberFormatUtils.formatToDecimal(goods.getMidQty(), FieldLengthLimit.UNIT_PRICE_SCALE));
            }

            // The mid unit and mid quantity rows are shown only for threeUnitSales, matching the
            // price blocks, which use midQty only in that mode.
            if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                findViewById(R.id.tr_mid_qty).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_mid_unit).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tr_mid_qty).setVisibility(View.GONE);
                findViewById(R.id.tr_mid_unit).setVisibility(View.GONE);
            }
            descriptionText.setText(goods.getDescription());

            // A null or false flag is shown with the deny label and true with the yes label.
            newProductText.setText(getYesNoLabel(goods.getIsNew()));
            giftText.setText(getYesNoLabel(goods.getIsDefaultGift()));

            remarkText.setText(goods.getRemark());


        }
    }

    /**
     * 格式化价格。
     */
    private SpannableStringBuilder formatPrice(BigDecimal price) {
        // Formats the price through formatToSmartGroupThousandDecimal. When the result contains
        // the ten_thousand string, only its final character is drawn at the text_small size;
        // otherwise the text is returned with no spans.
        String formatPrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(price);
        SpannableStringBuilder ss = new SpannableStringBuilder(formatPrice);
        if (formatPrice.contains(getString(R.string.ten_thousand))) {
            ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ss.length() - 1, ss.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;

    }

    /**
     * 获取状态标签
     *
     * @param status 状态枚举值
     * @return 状态标签
     */
    private String getStatusLabel(Goods.Status status) {
        // Only enabled and disabled have labels; a null or any other status returns null.
        if (status != null) {
            switch (status) {
                case enabled:
                    return getString(R.string.goods_status_enabled);
                case disabled:
                    return getString(R.string.goods_status_disabled);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * 获取商品销售模式标签
     *
     * @param saleMode 销售模式枚举值
     * @return 销售模式标签
     */
    private String getSaleModeLabel(Goods.SaleMode saleMode) {
        // Each of the four listed sale modes maps to its own label; null or any other value
        // returns null.
        if (saleMode != null) {
            switch (saleMode) {
                case sparePartsSales:
                    return getString(R.string.spare_parts_sales);
                case entireSales:
                    return getString(R.string.entire_sales);
                case bulkSales:
                    return getString(R.string.bulk_sales);
                case threeUnitSales:
                    return getString(R.string.three_sales);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * 获取是/否标签
     *
     * @param bool Boolean
     * @return 是/否标签
     */
    private String getYesNoLabel(Boolean bool) {
        // Null and false both map to the deny label, and only true maps to yes.
        return bool != null ? BooleanUtils.isTrue(bool) ? getString(R.string.yes) : getString(R.string.deny) : getString(R.string.deny);
    }

    /**
     * 检验成本价是否可见
     */
    private void checkCostPriceVisibility() {
        // Shows a cancelable loading dialog, then loads the allowSalesmanToRGoodsCostPrice
        // setting. The callback decides the cost-price row visibility and dismisses the dialog on
        // every path.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, Setting.Code.allowSalesmanToRGoodsCostPrice);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                // A missing setting leaves allowSalesmanCostPrice at its previous
                                // value, which is false on the first load.
                                allowSalesmanCostPrice = setting.getBooleanValue(false);
                            }
                            // The branches are checked in order. A salesmanApp principal with the
                            // setting on sees the cost price row, and the prime row is left as
                            // initViews set it. Otherwise a mgmtApp principal loses both cost rows
                            // if any role permission carries the costPrice code, and keeps the
                            // initViews visibility if none does. Every other principal loses both
                            // rows. A salesman with the setting off who also holds mgmtApp falls
                            // into the second branch.
                            if (PrincipalUtils.isLoginAuthorizationIn(GoodsDetailsActivity.this, LoginAuthorization.salesmanApp) && allowSalesmanCostPrice) {
                                findViewById(R.id.tr_cost_price).setVisibility(View.VISIBLE);
                            } else if (PrincipalUtils.isLoginAuthorizationIn(GoodsDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                if (CollectionUtils.isNotEmpty(rolePermissions)) {
                                    for (RoleAppPermission roleAppPermission : rolePermissions) {
                                        if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                                            findViewById(R.id.tr_cost_price).setVisibility(View.GONE);
                                            findViewById(R.id.tr_prime_cost_price).setVisibility(View.GONE);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                findViewById(R.id.tr_cost_price).setVisibility(View.GONE);
                                findViewById(R.id.tr_prime_cost_price).setVisibility(View.GONE);
                            }
                            break;
                        default:
                            // Non-success statuses are reported through
                            // AsyncTaskUtils.handleMessage, and the rows keep the visibility that
                            // initViews gave them.
                            AsyncTaskUtils.handleMessage(GoodsDetailsActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result only raises a toast, so row visibility also stays as initViews
                    // left it.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * 加载图片集
     */
    private void loadImageList() {
        // Loads images for the id in the intent rather than from the goods field, so it works even
        // before the detail load has finished.
        String goodsId = getIntent().getStringExtra("id");
        LoadImageListAsyncTask loadImageList = new LoadImageListAsyncTask(this, true, goodsId);
        loadImageList.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ArrayList<String> imageUrls = new ArrayList<String>();
                            List<Image> images = result.getImageList();
                            // Entries with empty source URLs are dropped. If the list was empty,
                            // or nothing remains after filtering, a no_image_data toast is shown
                            // instead of opening the image screen.
                            if (CollectionUtils.isNotEmpty(images)) {
                                int size = images.size();
                                for (int i = 0; i < size; i++) {
                                    String imageUrl = images.get(i).getSourceUrl();
                                    if (StringUtils.isNotEmpty(imageUrl)) {
                                        imageUrls.add(imageUrl);
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(imageUrls)) {
                                    selectLargeImage(imageUrls);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.no_image_data));
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.no_image_data));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(GoodsDetailsActivity.this, result, 6, null);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.loading_fail));
                }
                // Closes the loading that onClick showed before starting this request, on success,
                // error and null result alike.
                dismissLoading();
            }
        });
        loadImageList.execute();
    }

    /**
     * 将图片传递在imageUrls中，传入下一页面
     */
    private void selectLargeImage(ArrayList<String> imageUrls) {
        // Passes the collected URLs under the goods_image_url key to SelectGoodsImageActivity.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imageUrls);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * 加载商品详情
     */
    public void loadGoodsDetails() {
        // Reads the goods id from the intent's id extra on every call, so retries and reloads
        // after editing fetch the same record with a new task each time.
        String goodsId = getIntent().getStringExtra("id");
        LoadGoodsDetailAsyncTask loadGoodsDetailAsyncTask = new LoadGoodsDetailAsyncTask(this, goodsId);
        loadGoodsDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // goods is overwritten even when the result holds null, but
                            // goodsLoaded then turns false, which keeps the edit button from
                            // reading it.
                            goods = result.getGoods();
                            if (goods != null) {
                                bindGoods(goods);
                                goodsLoaded = true;
                                loadErrorViewManager.hide();
                            } else {
                                goodsLoaded = false;
                                showError(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // On an error status, handleMessage reports it and calls loadError,
                            // which shows the retry view and clears goodsLoaded.
                            AsyncTaskUtils.handleMessage(GoodsDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorText) {
                                    showError(errorText);
                                    goodsLoaded = false;
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the retry view and a long toast but leaves goodsLoaded
                    // and goods unchanged.
                    showError(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsDetailsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // Shows the error view with errorText. Clicking it shows loading and calls
            // loadGoodsDetails again, which starts a fresh task.
            private void showError(String errorText) {
                loadErrorViewManager.show(errorText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsDetails();

                    }
                });
            }
        });
        loadGoodsDetailAsyncTask.execute();
        // showLoading runs right after execute, and the callback's dismissLoading closes it once
        // the result arrives.
        showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one onClick uses for EditGoodsActivity. RESULT_OK reloads the
        // details and passes RESULT_OK on to this screen's caller. Result code 4 is passed on and
        // this screen finishes. Any other code, including a cancel, changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                loadGoodsDetails();
                setResult(RESULT_OK);
            }
        } else if (resultCode == 4) {
            if (requestCode == 2) {
                setResult(4);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the icon shows loading before the image list request, and the request's
            // callback dismisses it.
            case R.id.iv_icon_goods:
                showLoading();
                loadImageList();
                break;
            case R.id.iv_update:
                // The editor opens only after goods loaded, so goods.getId() is called on non-null
                // goods. The type 2 extra and request code 2 go to EditGoodsActivity, and
                // onActivityResult checks the same request code.
                if (goodsLoaded) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putString("id", goods.getId());
                    startActivityForResult(EditGoodsActivity.class, bundle, 2);
                }
                break;
            default:
                break;
        }
    }
}
