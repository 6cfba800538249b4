/*
 * Opens on-screen numeric keyboard fragments for entering goods quantities and amounts, each
 * pre-filled from the records the caller passes. Every show method follows the same steps. It gets
 * a fragment of one keyboard class through the base manager's getFragment and pushes context into
 * it through setters: goods id, order id, warehouse and unit quantities. It then seeds the
 * fragment's text slots, attaches the caller's callback and displays it with the
 * down_sliding_show_obj animation. Quantity slots are named Big, Center and Small, with Gift
 * counterparts; each is seeded as formatted text from its own record, or "0" when that record is
 * null. The overload chosen decides whether sale, ship, move, purchase or stock quantities are
 * read, and two overloads let ship units redirect a quantity into another unit's slot.
 */
package ue.ykx.util;

import android.app.Activity;

import java.math.BigDecimal;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.view.AvailablePeriodKeyboardFragment;
import ue.ykx.view.AvailablePeriodReturnFragment;
import ue.ykx.view.CheckStockKeyboardFragment;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardGiftFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.NumberKeyboardGiftFragment;
import ue.ykx.view.NumberKeyboardPresentFragment;
import ue.ykx.view.OweOrderReceiveKeyboardFragment;
import ue.ykx.view.ThreeDetailsKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardGiftFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;

/**
 * Holds no state of its own: everything a keyboard needs is pushed into the fragment on each call.
 * Any fragment field that a given method does not set keeps whatever the fragment already holds.
 */
public class NumberKeyboardManager extends BaseFragmentManager {

	/**
	 * Only hands the activity to the base manager, whose getFragment, show and hide every method
	 * here relies on.
	 */
	public NumberKeyboardManager(Activity activity) {
		super(activity);
	}

	/**
	 * Always hides with the slide-down animation; the flag is ignored.
	 */
	@Override
	public void hide(boolean animation) {
		// Calls the int overload of the base hide, so every boolean hide request made on this
		// manager is redirected to that single animation.
		super.hide(R.anim.down_sliding_hide_obj);
	}

	/**
	 * Uses the older KeyboardCallback interface and sets only the text and the callback. The
	 * goods, order, warehouse, sale unit and car-sale fields of the fragment are left as they
	 * were.
	 */
	@Deprecated
	public void show(BigDecimal numDefault, NumberKeyboardFragment.KeyboardCallback callback) {
		NumberKeyboardFragment fragment = getFragment(NumberKeyboardFragment.class);
		// replaceAll strips every comma from the formatted value, so a grouped string such as
		// 1,234 reaches the keyboard as 1234; the newer overload does not strip commas.
		fragment.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(numDefault).replaceAll(",", ""));
		fragment.setKeyboardCallback(callback);
		// show is the last step in every method here, after all setters, so the fragment already
		// has its data and callback when the base manager displays it.
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Single-value keyboard for one goods line: the fragment gets the car-sale flag, goods id,
	 * warehouse, sale unit and order id, plus the default quantity as text, and reports back
	 * through the newer Callback interface.
	 */
	public void show(boolean isCarSale, BigDecimal numDefault, String mSaleUnit, String goodsId, String orderId, String mDeliveryWarehouse,
							NumberKeyboardFragment.Callback callback) {
		NumberKeyboardFragment fragment = getFragment(NumberKeyboardFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setdDeliveryWarehouse(mDeliveryWarehouse);
		// The formatted value is passed through ObjectUtils.toString before setText; commas are
		// kept here, unlike in the deprecated overload.
		fragment.setText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(numDefault)));
		fragment.setSaleUnit(mSaleUnit);
		fragment.setCallback(callback);
		fragment.setmOrderId(orderId);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Same setup as the single keyboard, but on the gift fragment, which carries a second text for
	 * the gift quantity. That text is formatted exactly like the main one.
	 */
	public void show(boolean isCarSale, BigDecimal numDefault, BigDecimal giftNum, String mSaleUnit, String goodsId, String orderId, String mDeliveryWarehouse,
					 NumberKeyboardGiftFragment.Callback callback) {
		NumberKeyboardGiftFragment fragment = getFragment(NumberKeyboardGiftFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setdDeliveryWarehouse(mDeliveryWarehouse);
		fragment.setText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(numDefault)));
		fragment.setGiftText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftNum)));
		fragment.setSaleUnit(mSaleUnit);
		fragment.setCallback(callback);
		fragment.setmOrderId(orderId);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Mirrors the gift overload step for step on the present fragment; only the fragment class and
	 * callback type differ, so a change to one of the two usually belongs in the other as well.
	 */
	public void showPresent(boolean isCarSale, BigDecimal numDefault, BigDecimal giftNum, String mSaleUnit, String goodsId, String orderId, String mDeliveryWarehouse,
					 NumberKeyboardPresentFragment.Callback callback) {
		NumberKeyboardPresentFragment fragment = getFragment(NumberKeyboardPresentFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setdDeliveryWarehouse(mDeliveryWarehouse);
		fragment.setText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(numDefault)));
		fragment.setGiftText(ObjectUtils.toString(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftNum)));
		fragment.setSaleUnit(mSaleUnit);
		fragment.setCallback(callback);
		fragment.setmOrderId(orderId);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Hands the whole order detail to the fragment without seeding any quantity text, so whatever
	 * the keyboard shows is derived by the fragment from that record.
	 */
	public void showDetailsKeyboard(OrderDtlVo orderDtl, DetailsKeyboardFragment.Callback callback) {
		DetailsKeyboardFragment fragment = getFragment(DetailsKeyboardFragment.class);
		fragment.setOrderDtl(orderDtl);
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Stock-check keyboard: the three defaults come straight from the caller as numbers rather
	 * than from detail records. Each is formatted with formatToDecimal with no null check in this
	 * method.
	 */
	public void showCheckStockKeyboard(GoodsStockVo goodsStockVo, BigDecimal numBigDefault, BigDecimal numCenterDefault,
									   BigDecimal numSmallDefault, CheckStockKeyboardFragment.Callback callback) {
		CheckStockKeyboardFragment fragment = getFragment(CheckStockKeyboardFragment.class);
		fragment.setGoodsStockVo(goodsStockVo);
		fragment.setNumBig(NumberFormatUtils.formatToDecimal(numBigDefault));
		fragment.setNumCenter(NumberFormatUtils.formatToDecimal(numCenterDefault));
		fragment.setNumSmall(NumberFormatUtils.formatToDecimal(numSmallDefault));
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Purchase variant: car-sale is forced to true, and no order id, warehouse or unit quantities
	 * are set. Each slot is seeded from its own purchase detail's purchaseQty.
	 */
	public void showThreeKeyboard(String goodsId, PurchaseDtl purchaseDtlBig, PurchaseDtl purchaseDtlCenter, PurchaseDtl purchaseDtlSmall, ThreeKeyboardFragment.Callback callback) {
		ThreeKeyboardFragment fragment = getFragment(ThreeKeyboardFragment.class);
		fragment.setIsCarSale(true);
		fragment.setGoodsId(goodsId);
		fragment.setPurchaseDtlBig(purchaseDtlBig);
		fragment.setPurchaseDtlCenter(purchaseDtlCenter);
		fragment.setPurchaseDtlSmall(purchaseDtlSmall);
		// Each slot is decided on its own. With Big and Small details present and Center null, the
		// slots read Big's qty, 0 and Small's qty.
		if(purchaseDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(purchaseDtlBig.getPurchaseQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(purchaseDtlCenter != null){
			fragment.setNumCenter(NumberFormatUtils.formatToDecimal(purchaseDtlCenter.getPurchaseQty()));
		}else{
			fragment.setNumCenter("0");
		}
		if(purchaseDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(purchaseDtlSmall.getPurchaseQty()));
		}else{
			fragment.setNumSmall("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Keeps the older signature working by delegating to the ship-mode overload with ship mode
	 * off, so all three slots are seeded from saleQty.
	 */
	public void showThreeKeyboard(boolean isCarSale, String goodsId, String orderId, String mDeliveryWarehouse, BigDecimal mLuQty, BigDecimal mMidQty, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter, OrderDtlVo orderDtlSmall, ThreeKeyboardFragment.Callback callback) {
		showThreeKeyboard(isCarSale, false, goodsId, orderId, mDeliveryWarehouse,mLuQty, mMidQty, orderDtlBig, orderDtlCenter, orderDtlSmall, callback);
	}

	/**
	 * Three-unit gift keyboard: six records, three sold and three gift, are stored on the
	 * fragment, and each of the six slots is seeded from its own record's saleQty.
	 */
	public void showThreeKeyboard(boolean isCarSale, String goodsId, String orderId, String mDeliveryWarehouse, BigDecimal mLuQty, BigDecimal mMidQty, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter, OrderDtlVo orderDtlSmall,
								  OrderDtlVo orderDtlBigGift, OrderDtlVo orderDtlCenterGift, OrderDtlVo orderDtlSmallGift, ThreeKeyboardGiftFragment.Callback callback) {
		ThreeKeyboardGiftFragment fragment = getFragment(ThreeKeyboardGiftFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setDeliveryWarehouse(mDeliveryWarehouse);
		fragment.setLuQty(mLuQty);
		fragment.setMidQty(mMidQty);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlCenter(orderDtlCenter);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setOrderDtlBigGift(orderDtlBigGift);
		fragment.setOrderDtlCenterGift(orderDtlCenterGift);
		fragment.setOrderDtlSmallGift(orderDtlSmallGift);
		fragment.setmOrderId(orderId);
		if(orderDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(orderDtlCenter != null){
			fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlCenter.getSaleQty()));
		}else{
			fragment.setNumCenter("0");
		}
		if(orderDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
		}else{
			fragment.setNumSmall("0");
		}
		// Gift slots never borrow from sold records: a null gift record yields 0 even when the
		// sold record for the same unit is present.
		if(orderDtlBigGift != null){
			fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(orderDtlBigGift.getSaleQty()));
		}else{
			fragment.setNumBigGift("0");
		}
		if(orderDtlCenterGift != null){
			fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(orderDtlCenterGift.getSaleQty()));
		}else{
			fragment.setNumCenterGift("0");
		}
		if(orderDtlSmallGift != null){
			fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(orderDtlSmallGift.getSaleQty()));
		}else{
			fragment.setNumSmallGift("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Same steps as the three-unit gift overload but on the present fragment with its own callback
	 * type; a change to one of the two usually belongs in the other as well.
	 */
	public void showThreeKeyboardPresent(boolean isCarSale, String goodsId, String orderId, String mDeliveryWarehouse, BigDecimal mLuQty, BigDecimal mMidQty, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter, OrderDtlVo orderDtlSmall,
										 OrderDtlVo orderDtlBigGift, OrderDtlVo orderDtlCenterGift, OrderDtlVo orderDtlSmallGift, ThreeKeyboardPresentFragment.Callback callback) {
		ThreeKeyboardPresentFragment fragment = getFragment(ThreeKeyboardPresentFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setDeliveryWarehouse(mDeliveryWarehouse);
		fragment.setLuQty(mLuQty);
		fragment.setMidQty(mMidQty);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlCenter(orderDtlCenter);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setOrderDtlBigGift(orderDtlBigGift);
		fragment.setOrderDtlCenterGift(orderDtlCenterGift);
		fragment.setOrderDtlSmallGift(orderDtlSmallGift);
		fragment.setmOrderId(orderId);
		if(orderDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(orderDtlCenter != null){
			fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlCenter.getSaleQty()));
		}else{
			fragment.setNumCenter("0");
		}
		if(orderDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
		}else{
			fragment.setNumSmall("0");
		}
		if(orderDtlBigGift != null){
			fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(orderDtlBigGift.getSaleQty()));
		}else{
			fragment.setNumBigGift("0");
		}
		if(orderDtlCenterGift != null){
			fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(orderDtlCenterGift.getSaleQty()));
		}else{
			fragment.setNumCenterGift("0");
		}
		if(orderDtlSmallGift != null){
			fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(orderDtlSmallGift.getSaleQty()));
		}else{
			fragment.setNumSmallGift("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * In ship mode each detail's shipQty goes to the slot whose unit equals its shipUnit, tested
	 * in the order lu unit, mid unit, base unit. Details are handled Big, then Center, then Small,
	 * so a later detail whose ship unit matches the same slot overwrites the earlier value. A
	 * detail whose ship unit matches none of its three units sets no slot at all, and in ship
	 * mode any slot that no detail sets starts at zero.
	 */
	public void showThreeKeyboard(boolean isCarSale, boolean bShipMode, String goodsId, String orderId, String mDeliveryWarehouse, BigDecimal mLuQty, BigDecimal mMidQty, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter, OrderDtlVo orderDtlSmall, ThreeKeyboardFragment.Callback callback) {
		ThreeKeyboardFragment fragment = getFragment(ThreeKeyboardFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setDeliveryWarehouse(mDeliveryWarehouse);
		fragment.setLuQty(mLuQty);
		fragment.setMidQty(mMidQty);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlCenter(orderDtlCenter);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setmOrderId(orderId);
		// The preset is needed because in ship mode a detail may write into another unit's slot
		// and leave its own untouched.
		if(BooleanUtils.isTrue(bShipMode)) {
			fragment.setNumBig("0");
			fragment.setNumCenter("0");
			fragment.setNumSmall("0");
		}
		if(orderDtlBig != null){
			// Example: a Big detail with lu unit box, mid unit pack, unit pc, ship unit pack and
			// shipQty 3 fails the first test and passes the second. It puts 3 in the Center slot
			// even though it is the Big detail. Each test needs both strings non-empty, so a
			// missing unit only skips that test.
			if(BooleanUtils.isTrue(bShipMode)) {
				if (StringUtils.isNotEmpty(orderDtlBig.getLuUnit()) && StringUtils.isNotEmpty(orderDtlBig.getShipUnit()) && orderDtlBig.getLuUnit().equals(orderDtlBig.getShipUnit())) {
					fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getShipQty()));
				} else if (StringUtils.isNotEmpty(orderDtlBig.getMidUnit()) && StringUtils.isNotEmpty(orderDtlBig.getShipUnit()) && orderDtlBig.getMidUnit().equals(orderDtlBig.getShipUnit())) {
					fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlBig.getShipQty()));
				} else if (StringUtils.isNotEmpty(orderDtlBig.getUnit()) && StringUtils.isNotEmpty(orderDtlBig.getShipUnit()) && orderDtlBig.getUnit().equals(orderDtlBig.getShipUnit())) {
					fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlBig.getShipQty()));
				}
			}else{
				// Outside ship mode each detail fills only its own slot, from saleQty, and no slot
				// was preset.
				fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()));
			}
		}else{
			// A null detail resets its own slot to 0 in either mode. Since Big is handled first,
			// in ship mode this only repeats the preset.
			fragment.setNumBig("0");
		}
		if(orderDtlCenter != null){
			if(BooleanUtils.isTrue(bShipMode)) {
				if (StringUtils.isNotEmpty(orderDtlCenter.getLuUnit()) && StringUtils.isNotEmpty(orderDtlCenter.getShipUnit()) && orderDtlCenter.getLuUnit().equals(orderDtlCenter.getShipUnit())) {
					fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlCenter.getShipQty()));
				} else if (StringUtils.isNotEmpty(orderDtlCenter.getMidUnit()) && StringUtils.isNotEmpty(orderDtlCenter.getShipUnit()) && orderDtlCenter.getMidUnit().equals(orderDtlCenter.getShipUnit())) {
					fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlCenter.getShipQty()));
				} else if (StringUtils.isNotEmpty(orderDtlCenter.getUnit()) && StringUtils.isNotEmpty(orderDtlCenter.getShipUnit()) && orderDtlCenter.getUnit().equals(orderDtlCenter.getShipUnit())) {
					fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlCenter.getShipQty()));
				}
			}else{
				fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlCenter.getSaleQty()));
			}
		}else{
			// Because Center is handled after Big, this reset can replace a value the Big detail
			// placed in Center. Example: Big shipping 3 in the mid unit with a null Center detail
			// ends with Center 0.
			fragment.setNumCenter("0");
		}
		if(orderDtlSmall != null){
			if(BooleanUtils.isTrue(bShipMode)) {
				if (StringUtils.isNotEmpty(orderDtlSmall.getLuUnit()) && StringUtils.isNotEmpty(orderDtlSmall.getShipUnit()) && orderDtlSmall.getLuUnit().equals(orderDtlSmall.getShipUnit())) {
					fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlSmall.getShipQty()));
				} else if (StringUtils.isNotEmpty(orderDtlSmall.getMidUnit()) && StringUtils.isNotEmpty(orderDtlSmall.getShipUnit()) && orderDtlSmall.getMidUnit().equals(orderDtlSmall.getShipUnit())) {
					fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlSmall.getShipQty()));
				} else if (StringUtils.isNotEmpty(orderDtlSmall.getUnit()) && StringUtils.isNotEmpty(orderDtlSmall.getShipUnit()) && orderDtlSmall.getUnit().equals(orderDtlSmall.getShipUnit())) {
					fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getShipQty()));
				}
			}else{
				fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
			}
		}else{
			// Small is handled last, so this reset replaces any Small value placed there by the
			// Big or Center detail.
			fragment.setNumSmall("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Move-order variant of the three-unit keyboard: slots come from each move detail's moveQty,
	 * and no order id is set on the fragment.
	 */
	public void showThreeKeyboard(boolean isCarSale, String goodsId, String deliveryWarehouse, BigDecimal mLuQty, BigDecimal mMidQty, MoveDtl moveDtlBig, MoveDtl moveDtlCenter, MoveDtl moveDtlSmall, ThreeKeyboardFragment.Callback callback) {
		ThreeKeyboardFragment fragment = getFragment(ThreeKeyboardFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setDeliveryWarehouse(deliveryWarehouse);
		fragment.setLuQty(mLuQty);
		fragment.setMidQty(mMidQty);
		fragment.setMoveDtlBig(moveDtlBig);
		fragment.setMoveDtlCenter(moveDtlCenter);
		fragment.setMoveDtlSmall(moveDtlSmall);
		if(moveDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(moveDtlBig.getMoveQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(moveDtlCenter != null){
			fragment.setNumCenter(NumberFormatUtils.formatToDecimal(moveDtlCenter.getMoveQty()));
		}else{
			fragment.setNumCenter("0");
		}
		if(moveDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(moveDtlSmall.getMoveQty()));
		}else{
			fragment.setNumSmall("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Delegates with ship mode off, so both slots come from saleQty.
	 */
	public void showDoubleKeyboard(boolean isCarSale, String goodsId, String orderId, String mDeliveryWarehouse, BigDecimal mLuQty, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlSmall, DoubleKeyboardFragment.Callback callback) {
		showDoubleKeyboard(isCarSale, false, goodsId, orderId, mDeliveryWarehouse, mLuQty, orderDtlBig, orderDtlSmall, callback);
	}

	/**
	 * Two-unit keyboard. Unlike the three-unit version, ship mode here compares each detail's ship
	 * unit with its own sale unit and presets no slot, so a slot is written only by the steps
	 * below.
	 */
	public void showDoubleKeyboard(boolean isCarSale, boolean bShipMode, String goodsId, String orderId, String mDeliveryWarehouse, BigDecimal mLuQty, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlSmall, DoubleKeyboardFragment.Callback callback) {
		DoubleKeyboardFragment fragment = getFragment(DoubleKeyboardFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setDeliveryWarehouse(mDeliveryWarehouse);
		fragment.setLuQty(mLuQty);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setmOrderId(orderId);
		if(orderDtlBig != null){
			if(BooleanUtils.isTrue(bShipMode)) {
				// Example: a Big detail with sale unit box, ship unit pc and shipQty 12 fails this
				// test, so Big becomes 0 and 12 goes to Small. A Small detail handled next can
				// then replace that 12.
				if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit()) && StringUtils.isNotEmpty(orderDtlBig.getShipUnit()) && orderDtlBig.getSaleUnit().equals(orderDtlBig.getShipUnit())) {
					fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getShipQty()));
				} else {
					fragment.setNumBig("0");
					fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlBig.getShipQty()));
				}
			}else{
				// Outside ship mode Big simply takes saleQty and never touches Small.
				fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()));
			}
		}else{
			fragment.setNumBig("0");
		}
		if(orderDtlSmall != null){
			if(BooleanUtils.isTrue(bShipMode)) {
				if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit()) && StringUtils.isNotEmpty(orderDtlSmall.getShipUnit()) && orderDtlSmall.getSaleUnit().equals(orderDtlSmall.getShipUnit())) {
					// A Small detail whose ship unit differs from its sale unit writes nothing.
					// Small then keeps the value set by the Big detail, or whatever the fragment
					// already held if Big set none.
					fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getShipQty()));
				}
			}else{
				fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
			}
		}else{
			// A null Small detail resets Small to 0 in both modes, discarding any ship quantity
			// the Big detail moved there.
			fragment.setNumSmall("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Move-order two-unit keyboard: quantities come from moveQty. The order id is still set on the
	 * fragment, unlike in the three-unit move variant.
	 */
	public void showDoubleKeyboard(boolean isCarSale, String goodsId, String orderId, String deliveryWarehouse, BigDecimal mLuQty, MoveDtl moveDtlBig, MoveDtl moveDtlSmall, DoubleKeyboardFragment.Callback callback) {
		DoubleKeyboardFragment fragment = getFragment(DoubleKeyboardFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setDeliveryWarehouse(deliveryWarehouse);
		fragment.setLuQty(mLuQty);
		fragment.setMoveDtlBig(moveDtlBig);
		fragment.setMoveDtlSmall(moveDtlSmall);
		fragment.setmOrderId(orderId);
		if(moveDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(moveDtlBig.getMoveQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(moveDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(moveDtlSmall.getMoveQty()));
		}else{
			fragment.setNumSmall("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Two-unit gift keyboard: four records, two sold and two gift, each seed their own slot from
	 * saleQty, or 0 when null, with no ship-unit handling.
	 */
	public void showDoubleKeyboard(boolean isCarSale, String goodsId, String orderId, String mDeliveryWarehouse, BigDecimal mLuQty, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlSmall, OrderDtlVo orderDtlBigGift, OrderDtlVo orderDtlSmallGift, DoubleKeyboardGiftFragment.Callback callback) {
		DoubleKeyboardGiftFragment fragment = getFragment(DoubleKeyboardGiftFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setDeliveryWarehouse(mDeliveryWarehouse);
		fragment.setLuQty(mLuQty);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setOrderDtlBigGift(orderDtlBigGift);
		fragment.setOrderDtlSmallGift(orderDtlSmallGift);
		fragment.setmOrderId(orderId);
		if(orderDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(orderDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
		}else{
			fragment.setNumSmall("0");
		}
		if(orderDtlBigGift != null){
			fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(orderDtlBigGift.getSaleQty()));
		}else{
			fragment.setNumBigGift("0");
		}
		if(orderDtlSmallGift != null){
			fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(orderDtlSmallGift.getSaleQty()));
		}else{
			fragment.setNumSmallGift("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Same steps as the two-unit gift overload but on the present fragment with its own callback
	 * type.
	 */
	public void showDoubleKeyboardPresent(boolean isCarSale, String goodsId, String orderId, String mDeliveryWarehouse, BigDecimal mLuQty, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlSmall, OrderDtlVo orderDtlBigGift, OrderDtlVo orderDtlSmallGift, DoubleKeyboardPresentFragment.Callback callback) {
		DoubleKeyboardPresentFragment fragment = getFragment(DoubleKeyboardPresentFragment.class);
		fragment.setIsCarSale(isCarSale);
		fragment.setGoodsId(goodsId);
		fragment.setDeliveryWarehouse(mDeliveryWarehouse);
		fragment.setLuQty(mLuQty);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setOrderDtlBigGift(orderDtlBigGift);
		fragment.setOrderDtlSmallGift(orderDtlSmallGift);
		fragment.setmOrderId(orderId);
		if(orderDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(orderDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
		}else{
			fragment.setNumSmall("0");
		}
		if(orderDtlBigGift != null){
			fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(orderDtlBigGift.getSaleQty()));
		}else{
			fragment.setNumBigGift("0");
		}
		if(orderDtlSmallGift != null){
			fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(orderDtlSmallGift.getSaleQty()));
		}else{
			fragment.setNumSmallGift("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Purchase two-unit variant: car-sale is forced to true and slots come from purchaseQty. No
	 * order id, warehouse or lu quantity is set.
	 */
	public void showDoubleKeyboard(String goodsId, PurchaseDtl purchaseDtlBig, PurchaseDtl purchaseDtlSmall, DoubleKeyboardFragment.Callback callback) {
		DoubleKeyboardFragment fragment = getFragment(DoubleKeyboardFragment.class);
		fragment.setIsCarSale(true);
		fragment.setGoodsId(goodsId);
		fragment.setPurchaseDtlBig(purchaseDtlBig);
		fragment.setPurchaseDtlSmall(purchaseDtlSmall);
		if(purchaseDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(purchaseDtlBig.getPurchaseQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(purchaseDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(purchaseDtlSmall.getPurchaseQty()));
		}else{
			fragment.setNumSmall("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Stock-detail variant: slots come from currentQty. None of the goods, car-sale, order or
	 * warehouse setters are called, so the fragment keeps whatever those fields already hold.
	 */
	public void showDoubleKeyboard(OrderStockDtlVo orderStockDtlBig, OrderStockDtlVo orderStockDtlSmall, DoubleKeyboardFragment.Callback callback) {
		DoubleKeyboardFragment fragment = getFragment(DoubleKeyboardFragment.class);
		fragment.setOrderStockDtlBig(orderStockDtlBig);
		fragment.setOrderStockDtlSmall(orderStockDtlSmall);
		if(orderStockDtlBig != null){
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderStockDtlBig.getCurrentQty()));
		}else{
			fragment.setNumBig("0");
		}
		if(orderStockDtlSmall != null){
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderStockDtlSmall.getCurrentQty()));
		}else{
			fragment.setNumSmall("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Opens the return fragment for available-period entry with the goods' sale mode. All six
	 * slots, sold and gift, come from saleQty and fall back to 0 for each null record.
	 */
	public void showAvailableFragment(Goods.SaleMode saleMode, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter, OrderDtlVo orderDtlSmall,
	 								  OrderDtlVo orderDtlBigGift, OrderDtlVo orderDtlCenterGift, OrderDtlVo orderDtlSmallGift,
									  AvailablePeriodReturnFragment.Callback callback) {
		AvailablePeriodReturnFragment fragment = getFragment(AvailablePeriodReturnFragment.class);
		fragment.setMSaleMode(saleMode);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlCenter(orderDtlCenter);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setOrderDtlBigGift(orderDtlBigGift);
		fragment.setOrderDtlCenterGift(orderDtlCenterGift);
		fragment.setOrderDtlSmallGift(orderDtlSmallGift);
		if (orderDtlBig != null) {
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()));
		} else {
			fragment.setNumBig("0");
		}
		if (orderDtlCenter != null) {
			fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlCenter.getSaleQty()));
		} else {
			fragment.setNumCenter("0");
		}
		if (orderDtlSmall != null) {
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
		} else {
			fragment.setNumSmall("0");
		}
		if (orderDtlBigGift != null) {
			fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(orderDtlBigGift.getSaleQty()));
		} else {
			fragment.setNumBigGift("0");
		}
		if (orderDtlCenterGift != null) {
			fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(orderDtlCenterGift.getSaleQty()));
		} else {
			fragment.setNumCenterGift("0");
		}
		if (orderDtlSmallGift != null) {
			fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(orderDtlSmallGift.getSaleQty()));
		} else {
			fragment.setNumSmallGift("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Move variant of the available-period keyboard: slots come from moveQty. setMIsAddGift is not
	 * called, so that flag keeps its current value on the fragment.
	 */
	public void showAvailableKeyboard(Goods.SaleMode saleMode, MoveDtl moveDtlBig, MoveDtl moveDtlCenter, MoveDtl moveDtlSmall,
									  MoveDtl moveDtlBigGift, MoveDtl moveDtlCenterGift, MoveDtl moveDtlSmallGift,
									  AvailablePeriodKeyboardFragment.Callback callback) {
		AvailablePeriodKeyboardFragment fragment = getFragment(AvailablePeriodKeyboardFragment.class);
		fragment.setMSaleMode(saleMode);
		fragment.setMoveDtlBig(moveDtlBig);
		fragment.setMoveDtlCenter(moveDtlCenter);
		fragment.setMoveDtlSmall(moveDtlSmall);
		fragment.setMoveDtlBigGift(moveDtlBigGift);
		fragment.setMoveDtlCenterGift(moveDtlCenterGift);
		fragment.setMoveDtlSmallGift(moveDtlSmallGift);
		if (moveDtlBig != null) {
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(moveDtlBig.getMoveQty()));
		} else {
			fragment.setNumBig("0");
		}
		if (moveDtlCenter != null) {
			fragment.setNumCenter(NumberFormatUtils.formatToDecimal(moveDtlCenter.getMoveQty()));
		} else {
			fragment.setNumCenter("0");
		}
		if (moveDtlSmall != null) {
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(moveDtlSmall.getMoveQty()));
		} else {
			fragment.setNumSmall("0");
		}
		if (moveDtlBigGift != null) {
			fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(moveDtlBigGift.getMoveQty()));
		} else {
			fragment.setNumBigGift("0");
		}
		if (moveDtlCenterGift != null) {
			fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(moveDtlCenterGift.getMoveQty()));
		} else {
			fragment.setNumCenterGift("0");
		}
		if (moveDtlSmallGift != null) {
			fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(moveDtlSmallGift.getMoveQty()));
		} else {
			fragment.setNumSmallGift("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Order variant of the available-period keyboard: the add-gift flag is set explicitly and
	 * every slot comes from saleQty.
	 */
	public void showAvailableKeyboard(boolean isAddGift,Goods.SaleMode saleMode, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter,
									  OrderDtlVo orderDtlSmall, OrderDtlVo orderDtlBigGift, OrderDtlVo orderDtlCenterGift, OrderDtlVo orderDtlSmallGift,
									  AvailablePeriodKeyboardFragment.Callback callback) {
		AvailablePeriodKeyboardFragment fragment = getFragment(AvailablePeriodKeyboardFragment.class);
		fragment.setMIsAddGift(isAddGift);
		fragment.setMSaleMode(saleMode);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlCenter(orderDtlCenter);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setOrderDtlBigGift(orderDtlBigGift);
		fragment.setOrderDtlCenterGift(orderDtlCenterGift);
		fragment.setOrderDtlSmallGift(orderDtlSmallGift);
		if (orderDtlBig != null) {
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty()));
		} else {
			fragment.setNumBig("0");
		}
		if (orderDtlCenter != null) {
			fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlCenter.getSaleQty()));
		} else {
			fragment.setNumCenter("0");
		}
		if (orderDtlSmall != null) {
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
		} else {
			fragment.setNumSmall("0");
		}
		if (orderDtlBigGift != null) {
			fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(orderDtlBigGift.getSaleQty()));
		} else {
			fragment.setNumBigGift("0");
		}
		if (orderDtlCenterGift != null) {
			fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(orderDtlCenterGift.getSaleQty()));
		} else {
			fragment.setNumCenterGift("0");
		}
		if (orderDtlSmallGift != null) {
			fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(orderDtlSmallGift.getSaleQty()));
		} else {
			fragment.setNumSmallGift("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Same as the order variant except that every slot, gift slots included, reads shipQty. No
	 * unit matching is done, so each record feeds only its own slot, unlike the ship mode of the
	 * three- and two-unit keyboards.
	 */
	public void showAvailableShipKeyboard(boolean isAddGift,Goods.SaleMode saleMode, OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter,
									  OrderDtlVo orderDtlSmall, OrderDtlVo orderDtlBigGift, OrderDtlVo orderDtlCenterGift, OrderDtlVo orderDtlSmallGift,
									  AvailablePeriodKeyboardFragment.Callback callback) {
		AvailablePeriodKeyboardFragment fragment = getFragment(AvailablePeriodKeyboardFragment.class);
		fragment.setMIsAddGift(isAddGift);
		fragment.setMSaleMode(saleMode);
		fragment.setOrderDtlBig(orderDtlBig);
		fragment.setOrderDtlCenter(orderDtlCenter);
		fragment.setOrderDtlSmall(orderDtlSmall);
		fragment.setOrderDtlBigGift(orderDtlBigGift);
		fragment.setOrderDtlCenterGift(orderDtlCenterGift);
		fragment.setOrderDtlSmallGift(orderDtlSmallGift);
		if (orderDtlBig != null) {
			fragment.setNumBig(NumberFormatUtils.formatToDecimal(orderDtlBig.getShipQty()));
		} else {
			fragment.setNumBig("0");
		}
		if (orderDtlCenter != null) {
			fragment.setNumCenter(NumberFormatUtils.formatToDecimal(orderDtlCenter.getShipQty()));
		} else {
			fragment.setNumCenter("0");
		}
		if (orderDtlSmall != null) {
			fragment.setNumSmall(NumberFormatUtils.formatToDecimal(orderDtlSmall.getShipQty()));
		} else {
			fragment.setNumSmall("0");
		}
		if (orderDtlBigGift != null) {
			fragment.setNumBigGift(NumberFormatUtils.formatToDecimal(orderDtlBigGift.getShipQty()));
		} else {
			fragment.setNumBigGift("0");
		}
		if (orderDtlCenterGift != null) {
			fragment.setNumCenterGift(NumberFormatUtils.formatToDecimal(orderDtlCenterGift.getShipQty()));
		} else {
			fragment.setNumCenterGift("0");
		}
		if (orderDtlSmallGift != null) {
			fragment.setNumSmallGift(NumberFormatUtils.formatToDecimal(orderDtlSmallGift.getShipQty()));
		} else {
			fragment.setNumSmallGift("0");
		}
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Passes both records in one setter call so the fragment receives the pair together; no
	 * quantity text is formatted here.
	 */
	public void showDoubleDetailsKeyboard(OrderDtlVo orderDtlBig, OrderDtlVo orderDtlSmall, DoubleDetailsKeyboardFragment.Callback callback) {
		DoubleDetailsKeyboardFragment fragment = getFragment(DoubleDetailsKeyboardFragment.class);
		fragment.setOrderDtl(orderDtlBig, orderDtlSmall);
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Passes the three records in one setter call, Big, Center, Small in that order; the fragment
	 * derives its own display from them.
	 */
	public void showThreeDetailsKeyboard(OrderDtlVo orderDtlBig, OrderDtlVo orderDtlCenter, OrderDtlVo orderDtlSmall, ThreeDetailsKeyboardFragment.Callback callback) {
		ThreeDetailsKeyboardFragment fragment = getFragment(ThreeDetailsKeyboardFragment.class);
		fragment.setOrderDtl(orderDtlBig, orderDtlCenter, orderDtlSmall);
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}

	/**
	 * Collection keyboard for owed orders: the bill count arrives as an Integer but goes through
	 * the same formatToDecimal as the money amount, so both reach the fragment as text.
	 */
	public void showOweOrderReceiveKeyboard(Integer oweOrderCount, BigDecimal onceOweOrderMoney, OweOrderReceiveKeyboardFragment.Callback callback) {
		OweOrderReceiveKeyboardFragment fragment = getFragment(OweOrderReceiveKeyboardFragment.class);
		fragment.setBills(NumberFormatUtils.formatToDecimal(oweOrderCount));
		fragment.setThisReceiptMoney(NumberFormatUtils.formatToDecimal(onceOweOrderMoney));
		fragment.setCallback(callback);
		show(fragment, R.anim.down_sliding_show_obj);
	}


}
