/*
 * Builds styled text for list rows and bracketed status badges, and gathers small Android helpers.
 * Most status methods follow one pattern: they turn an enum name into a resource name, often by
 * adding the text of a tag string resource. They then look up both a string and a color by that
 * name through getString and getColor, which fall back to an empty string and black when no
 * resource matches. The tag methods start from an entity field such as a code or a name and append
 * colored suffixes for return, gift, promotion or sync state. The rest cover password hashing,
 * query-string parsing, keyboard and touch handling, preferences and starting intents.
 */
package ue.ykx.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.Fee;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.entity.OweOrderReceiveOrder;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.ykx.R;

/**
 * Holds only static members and keeps no state between calls; the one exception is
 * isFirstTimeOpenPrice, which writes to shared preferences.
 */
public class Utils {
    /**
     * Returns the goods name, or the unknown_customer string when the name is null or empty. For
     * gift lines it then appends the gift tag in parentheses, first cut to a display width of 12
     * by formatStringForLength.
     */
    public static SpannableStringBuilder addGiftTag(Context context, OrderDtlVo orderDtlVo) {
        String goodsName = orderDtlVo.getGoodsName();
        if (StringUtils.isEmpty(goodsName)) {
            goodsName = context.getString(R.string.unknown_customer);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(goodsName);
        // A null isGift counts as not a gift. The null check comes first because unboxing a null
        // Boolean would throw.
        if (orderDtlVo.getIsGift() != null && orderDtlVo.getIsGift()) {
            // anchor marks where the appended text starts. The color span therefore covers the
            // leading space, both parentheses and the tag, but not the name.
            int anchor = builder.length();
            String tag = context.getString(R.string.gift_tag);
            // An empty tag string skips the suffix, so no empty parentheses are shown.
            if (StringUtils.isNotEmpty(tag)) {
                tag = Utils.formatStringForLength(tag, 12);
                builder.append(" (").append(tag).append(")");
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.num_text)), anchor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Shows the handler's name, or the operator's name when the handler name is null, empty or
     * only whitespace, and marks moves that are not yet pushed.
     */
    public static SpannableStringBuilder addMoveOrderTag(Context context, Move move) {
        String operatorName;
        if (StringUtils.isNotBlank(move.getHandlersName())) {
            operatorName = ObjectUtils.toString(move.getHandlersName());
        } else {
            operatorName = ObjectUtils.toString(move.getOperatorName());
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(operatorName);
        builder.setSpan(null, builder.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A null isPushed is treated like false, so a move with unknown sync state is still
        // flagged. The appended tag gets two spans over the same range: the main color and the
        // text_middle_small pixel size, so it renders smaller than the name.
        if (move.getIsPushed() == null || !move.getIsPushed()) {
            int anchor = builder.length();
            builder.append(context.getString(R.string.not_synchronization_tag));

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_middle_small));

            builder.setSpan(foregroundColorSpan, anchor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(absoluteSizeSpan, anchor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Starts from the customer name and appends the source-order tag in the main color only when
     * the order's source order is non-empty.
     */
    public static SpannableStringBuilder addSourceOrderTag(Context context, OrderVo orderVo) {
        String customerName = ObjectUtils.toString(orderVo.getCustomerName());
        SpannableStringBuilder builder = new SpannableStringBuilder(customerName);
        int anchor = builder.length();

        // 为来源订单添加标签
        if (StringUtils.isNotEmpty(orderVo.getSourceOrder())) {
            anchor = builder.length();
            builder.append(context.getString(R.string.source_order_tag));
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)), anchor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Returns only a status label with no base text: the synchronized tag in the main color when
     * isPushed is true, otherwise the not-synchronized tag in delete_back. BooleanUtils.isTrue
     * sends a null flag to the not-synchronized branch, and the span covers the whole builder from
     * 0.
     */
    public static SpannableStringBuilder addTag(Context context, InspectionImageVo image) {
        SpannableStringBuilder spannedForImage = new SpannableStringBuilder();

        String imageTag = null;
        ForegroundColorSpan foregroundColorSpan = null;
        if (BooleanUtils.isTrue(image.getIsPushed())) {
            imageTag = context.getString(R.string.yes_synchronization_tag);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
        } else {
            imageTag = context.getString(R.string.not_synchronization_tag);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.delete_back));
        }
        spannedForImage.append(imageTag);
        spannedForImage.setSpan(foregroundColorSpan, 0, spannedForImage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannedForImage;
    }

    /**
     * Formats the sale price with thousands grouping at the unit-price scale. It appends the
     * promotion tag in num_text only when the price came from a promotion. The equals call is made
     * on the enum constant, so a null price source simply adds no tag.
     */
    public static SpannableStringBuilder addTag(Context context, HistoryPriceVo vo) {
        SpannableStringBuilder builder = new SpannableStringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));

        // 为促销价添加标签
        if (OrderDtl.PriceSource.promotionPrice.equals(vo.getPriceSource())) {
            int anchor = builder.length();
            builder.append(context.getString(R.string.promotion_tag));
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.num_text)), anchor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Builds the order code, then at most one type tag, then, independently, a not-synchronized
     * tag. The type checks run in a fixed order: return, allowance, owe-goods, delivery-goods; the
     * first match wins, so an order flagged both return and allowance shows only the return tag.
     * Example: an unpushed owe-goods order yields the code, the owe-goods tag in num_text, then
     * the not-synchronized tag in the main color.
     */
    public static SpannableStringBuilder addTag(Context context, OrderVo orderVo) {
        String code = ObjectUtils.toString(orderVo.getCode());
        SpannableStringBuilder builder = new SpannableStringBuilder(code);
        int anchor = builder.length();

        // 为退货订单添加标签
        ForegroundColorSpan foregroundColorSpan = null;
        if (BooleanUtils.isTrue(orderVo.getIsReturn())) {
            builder.append(context.getString(R.string.return_tag));
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));
        } else if (BooleanUtils.isTrue(orderVo.getIsAllowances())) {
            builder.append(context.getString(R.string.allowance_tag));
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.selected_color4));
        } else if (orderVo.getType() != null && orderVo.getType().equals(Order.Type.oweGoodsOrder)) {
            builder.append(context.getString(R.string.owe_goods_tag));
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));
        } else if (orderVo.getType() != null && orderVo.getType().equals(Order.Type.deliveryGoodsOrder)) {
            builder.append(context.getString(R.string.deliver_goods_tag));
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.deliver_goods));
        }
        // The type span runs from the end of the code to the current end, so it covers exactly the
        // one tag appended above.
        builder.setSpan(foregroundColorSpan, anchor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // anchor moves to the new end so the sync tag gets its own span and color, separate from
        // the type tag.
        if (orderVo.getIsPushed() == null || !orderVo.getIsPushed()) {
            anchor = builder.length();
            builder.append(context.getString(R.string.not_synchronization_tag));
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)), anchor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Same layout as the order version, but only the returns-purchase type gets a tag, and
     * purchases get no sync marker.
     */
    public static SpannableStringBuilder addTag(Context context, PurchaseVo purchaseVo) {
        String code = ObjectUtils.toString(purchaseVo.getCode());
        SpannableStringBuilder builder = new SpannableStringBuilder(code);

        int anchor = builder.length();
        ForegroundColorSpan foregroundColorSpan = null;
        if (purchaseVo.getType() != null && purchaseVo.getType().equals(Purchase.Type.returnsPurchase)) {
            builder.append(context.getString(R.string.return_tag));
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.num_text));
        }
        builder.setSpan(foregroundColorSpan, anchor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Full-width brackets wrapped around every bracketed status label below, so badge text reads
     * as 【label】.
     */
    public static final String BRACKET_LEFT = "【";
    public static final String BRACKET_RIGHT = "】";

    /**
     * Returns the SHA-1 digest of the password's UTF-8 bytes as 40 lowercase hex characters. Any
     * exception, including the NullPointerException from a null password, is printed and an empty
     * string is returned, so an empty result signals failure.
     */
    public static String encryptPassword(String password) {
        String passwordHash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(password.getBytes("UTF-8"));
            byte[] messageDigest = md.digest();
            // Create Hex String
            passwordHash = bytesToHex(messageDigest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passwordHash;
    }

    /**
     * Writes two hex digits per byte. Formatter treats a negative byte as unsigned for %x, so -1
     * becomes ff and 10 becomes 0a; a 20-byte SHA-1 digest therefore gives 40 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        // The text is read before close, because toString on a closed Formatter throws
        // FormatterClosedException.
        String hex = formatter.toString();
        formatter.close();
        return hex;
    }

    /**
     * 格式化用于标签显示内容，避免长度过长。可能含有中、英混排的内容
     * 中文两个字符，英文一个字符
     */
    public static String formatStringForLength(String target, int characterLimit) {
        // Walks the string one char at a time, adding 2 for each char in the common CJK ideograph
        // range and 1 for anything else, until the running width passes characterLimit.
        int lengthCount = 0;
        for (int i = 0; i < target.length(); i++) {
            String temp = target.substring(i, i + 1);
            if (temp.matches("[\u4e00-\u9fa5]")) {
                lengthCount = lengthCount + 2;
            } else {
                lengthCount++;
            }
            // On overflow the cut point comes from the index, not the width. It steps back one
            // position when the previous char is CJK and two otherwise, keeps that many leading
            // chars and adds an ellipsis. Example with limit 12 and ABCDEFGHIJKLMN: width reaches
            // 13 at i = 12, the previous char L is not CJK, i becomes 10, and the result is
            // ABCDEFGHIJ…. Seven CJK chars overflow at i = 6 (width 14), so five are kept.
            if (lengthCount > characterLimit) {
                String lastCharacter = target.substring(i - 1, i);
                //判断是否是中文字符
                if (lastCharacter.matches("[\u4e00-\u9fa5]")) {
                    i--;
                    lengthCount = i;
                } else {
                    i = i - 2;
                    lengthCount = i;
                }
                return target.substring(0, lengthCount) + "…";
            }
        }

        // Text whose total width stays within the limit comes back unchanged, including the empty
        // string.
        return target;
    }

    /**
     * Looks up a string resource named by the status enum name followed by the text of
     * tag_account, and a color resource by the same name, then brackets the label and colors all
     * of it. If either resource is missing, the label is empty or the color is black. The color
     * name is built with plain concatenation, so a null status puts the text null before the tag.
     */
    public static SpannableStringBuilder getAccountsStatus(Context context, HandOverAccounts.Status status) {
        String tagAccount = context.getString(R.string.tag_account);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(ObjectUtils.toString(getString(context, ObjectUtils.toString(status) + tagAccount))).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagAccount))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Same pattern as getAccountsStatus, with the borrow in/out tag as the suffix for both the
     * label and the color.
     */
    public static SpannableStringBuilder getBorrowInOutStatus(Context context, BorrowInOut.Status status) {
        String tagBorrowInOut = context.getString(R.string.tag_borrow_in_out);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(ObjectUtils.toString(getString(context, ObjectUtils.toString(status) + tagBorrowInOut))).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagBorrowInOut))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Reads the delivery_warehouse entry of the personal_setting preferences; an unset value comes
     * back as an empty string.
     */
    public static String getCarSalesWarehouse(Context context) {
        return SharedPreferencesUtils.getString(context, "personal_setting", "delivery_warehouse", "");
    }

    /**
     * Same name-building pattern with the check-stock tag. The label skips ObjectUtils.toString,
     * but getString already returns an empty string on a miss, so the result is the same.
     */
    public static SpannableStringBuilder getCheckStockStatus(Context context, CheckStock.Status status) {
        String tagCheckStock = context.getString(R.string.tag_check_stock);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagCheckStock)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagCheckStock))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Resolves a color by resource name at runtime. A missing name yields id 0 from getColorResId,
     * which Resources.getColor rejects with an exception; that is caught and printed, so the
     * caller gets Color.BLACK instead of a crash.
     */
    public static int getColor(Context context, String resName) {
        int colorResId = getColorResId(context, resName);
        int color = Color.BLACK;
        try {
            color = context.getResources().getColor(colorResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * An empty or null name returns 0 without calling getIdentifier. getIdentifier also returns 0
     * when no color of that name exists in this package.
     */
    public static int getColorResId(Context context, String resName) {
        return StringUtils.isEmpty(resName) ? 0 : context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    /**
     * Builds the label from fixed string ids for the created, approved and finished statuses,
     * while the color is still looked up by the bare enum name. Any other status leaves statusText
     * null. status must not be null, because switching on a null enum throws NullPointerException.
     */
    public static SpannableStringBuilder getDaiRuKuOrderStatus(Context context, Purchase.Status status) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String statusText = null;
        switch (status) {
            case created:
                statusText = getString(context, R.string.created_check_stock);
                break;
            case approved:
                statusText = getString(context, R.string.approve);
                break;
            case finished:
                statusText = getString(context, R.string.finish);
                break;
            default:
                break;
        }
        builder.append(BRACKET_LEFT).append(statusText).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString((status)))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The label uses the enum name plus tag_receipt, but the color uses the bare enum name, unlike
     * the accounts variants, which add the tag to both.
     */
    public static SpannableStringBuilder getDayReceiptStatus(Context context, ReceiptTotalOrderVo.Status status) {
        String tagReceipt = context.getString(R.string.tag_receipt);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagReceipt)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString((status)))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Mirrors getAccountsStatus exactly but takes the delivery accounts status enum.
     */
    public static SpannableStringBuilder getDeliveryAccountsStatus(Context context, DeliveryAccounts.Status status) {
        String tagAccount = context.getString(R.string.tag_account);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(ObjectUtils.toString(getString(context, ObjectUtils.toString(status) + tagAccount))).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagAccount))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The label comes from the enum name plus tag_fee; the color comes from the bare enum name.
     */
    public static SpannableStringBuilder getFeeStatus(Context context, Fee.Status status) {
        String tagFee = context.getString(R.string.tag_fee);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagFee)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString((status)))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The three literal labels are shown as they are. Any other value is treated as a string
     * resource name and replaced by its text, so a null, empty or unknown value gives empty
     * brackets. The whole badge, brackets included, is gray whatever the value.
     */
    public static SpannableStringBuilder getInOutWarehousesType(Context context, String status) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (StringUtils.isNotEmpty(status) && (status.equals("期初") || status.equals("期末") || status.equals("最新商品库存"))) {
            builder.append(BRACKET_LEFT).append(ObjectUtils.toString(status)).append(BRACKET_RIGHT);
        } else {
            builder.append(BRACKET_LEFT).append(ObjectUtils.toString(getString(context, status))).append(BRACKET_RIGHT);
        }
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Label and color both use the enum name plus the inner-fee tag.
     */
    public static SpannableStringBuilder getInnerFeeStatus(Context context, InnerFee.Status status) {
        String tagInnerFee = context.getString(R.string.tag_inner_fee);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(ObjectUtils.toString(getString(context, ObjectUtils.toString(status) + tagInnerFee))).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagInnerFee))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * A null flag counts as unread; unread badges use the main color and read ones gray.
     */
    public static SpannableStringBuilder getMessageStatus(Context context, Boolean read) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ForegroundColorSpan foregroundColorSpan;
        if (read == null || !read) {
            builder.append(BRACKET_LEFT).append(context.getString(R.string.unread)).append(BRACKET_RIGHT);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
        } else {
            builder.append(BRACKET_LEFT).append(context.getString(R.string.read)).append(BRACKET_RIGHT);
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text));
        }
        builder.setSpan(foregroundColorSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Label and color both use the enum name plus tag_move.
     */
    public static SpannableStringBuilder getMoveOrderStatus(Context context, Move.Status status) {
        String tagMove = context.getString(R.string.tag_move);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagMove)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagMove))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Takes the same enum as getMoveOrderStatus but adds the inventory-move tag and takes the
     * color from the bare enum name, so the two methods can give different colors for one status.
     */
    public static SpannableStringBuilder getMoveStatus(Context context, Move.Status status) {
        String tagInventoryMove = context.getString(R.string.tag_inventory_move);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagInventoryMove)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString((status)))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Passing the enum itself selects the Object overload of getString, so the resource name is
     * just the enum name, shared by the label and the color, with no tag suffix.
     */
    public static SpannableStringBuilder getOrderStatus(Context context, Order.Status status) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(ObjectUtils.toString(getString(context, status))).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Uses one caller-supplied resource name for both lookups: no matching string gives empty
     * brackets, and no matching color gives a black badge.
     */
    public static SpannableStringBuilder getOrderStatus(Context context, String resName) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, resName)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(resName))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Label and color both use the enum name plus the owe-order-receive tag.
     */
    public static SpannableStringBuilder getOweOrderReceiveOrderStatus(Context context, OweOrderReceiveOrder.Status status) {
        String tagOweOrderReceive = context.getString(R.string.tag_owe_order_receive);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagOweOrderReceive)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagOweOrderReceive))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Uses the same owe-order-receive tag as getOweOrderReceiveOrderStatus, so a status name that
     * appears in both enums resolves to the same resources.
     */
    public static SpannableStringBuilder getOweOrderReceiveStatus(Context context, OweOrderReceive.Status status) {
        String tagOweOrderReceive = context.getString(R.string.tag_owe_order_receive);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagOweOrderReceive)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagOweOrderReceive))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The suffix comes from tag_receipt, the same tag getReceiptStatus uses, and the color comes
     * from the bare enum name.
     */
    public static SpannableStringBuilder getPreReceiptStatus(Context context, PreReceipt.Status status) {
        String tagPreReceipt = context.getString(R.string.tag_receipt);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagPreReceipt)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString((status)))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The label comes from the enum name plus tag_purchase; the color comes from the bare enum
     * name. getDaiRuKuOrderStatus takes the same enum but uses fixed string ids.
     */
    public static SpannableStringBuilder getPurchaseStatus(Context context, Purchase.Status status) {
        String tagPurchase = context.getString(R.string.tag_purchase);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagPurchase)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString((status)))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The label comes from the enum name plus tag_receipt; the color comes from the bare enum
     * name.
     */
    public static SpannableStringBuilder getReceiptStatus(Context context, Receipt.Status status) {
        String tagReceipt = context.getString(R.string.tag_receipt);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, ObjectUtils.toString(status) + tagReceipt)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString((status)))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The enum name alone, passed through the Object overload, names both the string and the
     * color.
     */
    public static SpannableStringBuilder getSalesmanStatus(Context context, EnterpriseUser.Status status) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, status)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Label and color both use the enum name plus the staff-pay tag.
     */
    public static SpannableStringBuilder getStaffPayStatus(Context context, InnerPreReceipt.Status status) {
        String tagStaffPay = context.getString(R.string.tag_staff_pay);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(ObjectUtils.toString(getString(context, ObjectUtils.toString(status) + tagStaffPay))).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagStaffPay))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Unlike the other status helpers, this one adds no brackets. It returns only the colored type
     * label built from the enum name plus the staff-pay-type tag.
     */
    public static SpannableStringBuilder getStaffPayTypeStatus(Context context, InnerPreReceipt.Type type) {
        String tagStaffPayType = context.getString(R.string.tag_staff_pay_type);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ObjectUtils.toString(getString(context, ObjectUtils.toString(type) + tagStaffPayType)));
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(type + tagStaffPayType))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Plain lookup by id; unlike the name-based overload, it does not catch a missing resource.
     */
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Converts any object, typically an enum, to text through ObjectUtils.toString and looks that
     * text up as a resource name.
     */
    public static String getString(Context context, Object object) {
        return getString(context, ObjectUtils.toString(object));
    }

    /**
     * Resolves the name to an id first. An unknown or empty name gives id 0, the lookup throws,
     * and the exception is printed, so the method returns an empty string instead.
     */
    public static String getString(Context context, String resName) {
        int stringResId = getStringResId(context, resName);
        String string = "";

        try {
            string = context.getResources().getString(stringResId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    /**
     * Returns 0 for an empty or null name without searching. getIdentifier also returns 0 when the
     * name is not found, which getString treats as a miss.
     */
    public static int getStringResId(Context context, String resName) {
        return StringUtils.isEmpty(resName) ? 0 : context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    /**
     * Only approved and unApproved produce a badge, each with a fixed string id and a fixed color
     * name; any other status returns an empty builder. A null status throws, as switching on a
     * null enum does.
     */
    public static SpannableStringBuilder getUnApprovedItemStatus(Context context, UnApprovedItemVo.Status status) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        switch (status) {
            case approved:
                builder.append(BRACKET_LEFT).append(Utils.getString(context, R.string.unapproved_item_status_approved)).append(BRACKET_RIGHT);
                builder.setSpan(new ForegroundColorSpan(getColor(context, "unapproved_item_approved")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case unApproved:
                builder.append(BRACKET_LEFT).append(Utils.getString(context, R.string.unapproved_item_status_unapproved)).append(BRACKET_RIGHT);
                builder.setSpan(new ForegroundColorSpan(getColor(context, "unapproved_item_unapproved")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }

        return builder;
    }

    /**
     * Splits the part after the first ? into a map, first by & and then at the first =, without
     * URL decoding. Example: for p?a=1&b=x=y&c the map holds a to 1, b to x=y and c to an empty
     * string. A URL with no ? gives an empty map, a trailing ? adds an empty key, a repeated key
     * keeps its last value, and a # fragment stays attached to the final value.
     */
    public static Map<String, String> getUrlHeader(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        int index = url.indexOf("?");
        if (index >= 0) {
            String pairs = url.substring(index + 1);
            for (String value : pairs.split("&")) {
                String[] keyValue = value.split("=", 2);
                headers.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return headers;
    }

    /**
     * Takes a plain string status, so both lookups use status plus the vehicle-scheduling tag; a
     * null status becomes the text null by concatenation.
     */
    public static SpannableStringBuilder getVehicleSchedulingStatus(Context context, String status) {
        String tagVehicleScheduling = context.getString(R.string.tag_vehicle_scheduling);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(BRACKET_LEFT).append(getString(context, status + tagVehicleScheduling)).append(BRACKET_RIGHT);
        builder.setSpan(new ForegroundColorSpan(getColor(context, ObjectUtils.toString(status + tagVehicleScheduling))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Hides the keyboard using the view's window token. The null check covers a context that
     * returns no input method service.
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW. If no app can open it, it is only logged.
     */
    public static void openInBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the system package installer on a file URI with the APK MIME type.
     * FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity context. Unlike openInBrowser,
     * an ActivityNotFoundException here propagates to the caller.
     */
    public static void installApk(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Logs the locale's country code and returns true only for CN or TW. Other country codes give
     * false even when the language is Chinese.
     */
    public static boolean isChinese(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        LogUtils.i("Country = " + country);
        return country.equals("CN") || country.equals("TW");
    }

    /**
     * Returns true only once per preference store. The first call sees the default true and
     * immediately writes false, so every later call returns false.
     */
    public static boolean isFirstTimeOpenPrice(Context context) {
        boolean isFirstTime = SharedPreferencesUtils.getBoolean(context, "user",
                "first_time_open_price", true);
        if (isFirstTime) {
            SharedPreferencesUtils.putBoolean(context, "user", "first_time_open_price", false);
        }
        return isFirstTime;
    }

    /**
     * 扫描键的键值为139，侧边扫描只限11以上版本
     */
    public static boolean isScanKey(int keyCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && keyCode == 139) {
            return true;
        }
        return false;
    }

    //根据触摸坐标判断是否需要隐藏输入键盘
    public static boolean isShouldHideInput(View v, MotionEvent ev) {
        // Only an EditText can ask for the keyboard to be hidden; any other view, or null, gives
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            // The view's window rectangle is built from its top-left position plus its width and
            // height. The comparisons are strict, so a touch exactly on an edge counts as outside
            // and returns true.
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves the cursor to the end of the current text; empty text is left alone.
     */
    public static void setSelection(EditText editText) {
        String text = editText.getText().toString();
        if (!StringUtils.isEmpty(text) && text.length() > 0) {
            editText.setSelection(text.length());
        }
    }
}
