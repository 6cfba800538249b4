/*
 * Turns goods records into purchase detail lines and turns quantities into display text.
 * getPurchaseDtl fills one PurchaseDtlVo for a given unit level (big, center or small) as either a
 * purchase or a gift line, deriving that unit's price from the goods cost price.
 * getPurchaseParameter gathers the up to six such lines held by each BossPurchase and keeps the
 * ones with a nonzero quantity. The remaining methods build quantity text: either by splitting a
 * smallest-unit quantity into big, middle and small counts, or by joining counts already split by
 * the caller.
 */
package ue.ykx;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;

public class PurchaseUtils {

	/**
	 * Walks each BossPurchase in order (big, center, small purchase lines, then big, center, small
	 * gift lines) and skips null slots. The result is a new list, so the input rows are not
	 * changed.
	 */
	public static List<PurchaseDtlVo> getPurchaseParameter(List<BossPurchase> purchases){
		List<PurchaseDtlVo> dtls = new ArrayList<PurchaseDtlVo>();
		for(BossPurchase obj:purchases){
			if (obj.getPurchaseDtlBig()!=null){
				dtls.add(obj.getPurchaseDtlBig());
			}
			if (obj.getPurchaseDtlCenter()!=null){
				dtls.add(obj.getPurchaseDtlCenter());
			}
			if (obj.getPurchaseDtlSmall()!=null){
				dtls.add(obj.getPurchaseDtlSmall());
			}
			if (obj.getGiftBig()!=null){
				dtls.add(obj.getGiftBig());
			}
			if (obj.getGiftCenter()!=null){
				dtls.add(obj.getGiftCenter());
			}
			if (obj.getGiftSmall()!=null){
				dtls.add(obj.getGiftSmall());
			}
		}
		// Lines whose purchase quantity fails NumberUtils.isNotZero are dropped, so a row the user
		// never filled in adds nothing.
		List<PurchaseDtlVo> result = new ArrayList<PurchaseDtlVo>();
		if (CollectionUtils.isNotEmpty(dtls)){
			for(PurchaseDtlVo obj:dtls){
				if (NumberUtils.isNotZero(obj.getPurchaseQty()))
					result.add(obj);
			}
		}
		return result;
	}
	/**
	 * These six wrappers differ only in the unit flag and the gift flag passed to getPurchaseDtl.
	 */
	public static PurchaseDtlVo getPurchaseDtlBig(GoodsVo goods){
		return getPurchaseDtl(goods,"big",false);
	}

	public static PurchaseDtlVo getPurchaseDtlCenter(GoodsVo goods){
		return getPurchaseDtl(goods,"center",false);
	}

	public static PurchaseDtlVo getPurchaseDtlSmall(GoodsVo goods){
		return getPurchaseDtl(goods,"small",false);
	}

	public static PurchaseDtlVo getGiftBig(GoodsVo goods){
		return getPurchaseDtl(goods,"big",true);
	}

	public static PurchaseDtlVo getGiftCenter(GoodsVo goods){
		return getPurchaseDtl(goods,"center",true);
	}

	public static PurchaseDtlVo getGiftSmall(GoodsVo goods){
		return getPurchaseDtl(goods,"small",true);
	}

	/**
	 * Copies the goods identity fields, then picks the unit and price for the flag. Money always
	 * starts at zero, whatever the price.
	 */
	public static PurchaseDtlVo getPurchaseDtl(GoodsVo goods, String flag, boolean isGift){
		PurchaseDtlVo returnDtl = new PurchaseDtlVo();
		if (goods!=null){
			returnDtl.setGoods(goods.getId());
			returnDtl.setGoodsName(goods.getName());
			returnDtl.setBarcode(goods.getBarcode());
			returnDtl.setGoodsCode(goods.getCode());
			returnDtl.setSpec(goods.getSpec());

			// flag is compared with equals, so it must not be null. Any value other than "big" or
			// "center" takes the small-unit branch.
			if (flag.equals("big")){


				returnDtl.setPurchaseUnit(goods.getLuUnit());
				// The cost price is taken as the price of one big unit and is only rounded to
				// UNIT_PRICE_SCALE.
				returnDtl.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(goods.getCostPrice(),FieldLengthLimit.UNIT_PRICE_SCALE)));
			}else if(flag.equals("center")){

				// A luQty or midQty that isNotZero rejects is replaced by 1, so the divisions
				// below never divide by zero.
				BigDecimal midQty = NumberUtils.isNotZero(goods.getMidQty())?goods.getMidQty():BigDecimal.ONE;
				BigDecimal luQty = NumberUtils.isNotZero(goods.getLuQty())?goods.getLuQty():BigDecimal.ONE;
				// Middle units per big unit is luQty/midQty. For example, cost 120, luQty 24 and
				// midQty 6 give 24/6 = 4, so the price is 120/4 = 30 per middle unit.
				BigDecimal price =  NumberUtils.divide(goods.getCostPrice(),(NumberUtils.divide(luQty,midQty)));
				returnDtl.setPurchaseUnit(goods.getMidUnit());
				returnDtl.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(price,FieldLengthLimit.UNIT_PRICE_SCALE)));
			}else{
				// With cost 120 and luQty 24, the small-unit price is 120/24 = 5.
				BigDecimal luQty = NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE;
				BigDecimal price = NumberUtils.divide(goods.getCostPrice(),luQty);
				returnDtl.setPurchaseUnit(goods.getUnit());
				returnDtl.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(price,FieldLengthLimit.UNIT_PRICE_SCALE)));
			}
		}
		// These two fields are set even when goods is null, so a null goods still yields a line
		// with only the gift flag and zero money.
		returnDtl.setIsGift(isGift);
		returnDtl.setMoney(BigDecimal.ZERO);
		return returnDtl;
	}
    /**
     * Formats the quantity with no decimal places and appends the purchase unit only when one is
     * set.
     */
    public static String getNumText(PurchaseDtlVo dtl){
		String numText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(dtl.getPurchaseQty());
		numText = StringUtils.isNotEmpty(dtl.getPurchaseUnit())?numText+dtl.getPurchaseUnit() : numText;
		return numText;
	}

	/**
	 * purchaseQty is counted in the smallest unit. luQty is small units per big unit and midQty is
	 * small units per middle unit, matching the prices in getPurchaseDtl.
	 */
	public static String getQtyUnitText(Goods.SaleMode saleMode, BigDecimal purchaseQty, BigDecimal luQty, BigDecimal midQty,String lastUnit,String unit,String secondUnit){

		// A null quantity is shown as zero rather than failing in divideAndRemainder.
		purchaseQty = purchaseQty!=null? purchaseQty:BigDecimal.ZERO;
		//三级
		if(saleMode!= null && saleMode.equals(Goods.SaleMode.threeUnitSales)){
			if(NumberUtils.isNotZero(luQty)){
				// For example, 40 with luQty 24 gives 1 big unit and a remainder of 16. The 16
				// with midQty 6 gives 2 middle and 4 small, so the text reads 1, lastUnit, 2,
				// unit, 4, secondUnit.
				BigDecimal[] quotientAndRemainder = purchaseQty.divideAndRemainder(luQty);
				if(NumberUtils.isNotZero(midQty)){
					BigDecimal[] quotientAndRemainderIn = quotientAndRemainder[1].divideAndRemainder(midQty);
					return  NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[0])  +  lastUnit
							+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainderIn[0]) + unit
							+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainderIn[1]) +secondUnit;
				}else{
					// With no middle size, the middle count is shown as 0 and the whole remainder
					// goes to the small unit.
					return  NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[0])  +  lastUnit
							+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + unit
							+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[1]) +secondUnit;
				}
			}else{
				// Without a big-unit size, the quantity cannot be split, so all of it is shown in
				// secondUnit.
				return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty)+secondUnit;
			}
			//两级
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.bulkSales)){
			if(NumberUtils.isNotZero(luQty)){
				BigDecimal[] quotientAndRemainder = purchaseQty.divideAndRemainder(luQty);
				return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[0]) +  lastUnit
						+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[1]) + secondUnit ;
			}else{
				return (NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty))+ secondUnit ;
			}

			//单级
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.entireSales)){

			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty)+lastUnit;

			//备件
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {

			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty)+secondUnit ;

			//通用
		}else{
			// An unknown or null sale mode shows the bare number with no unit.
			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty)+"" ;
		}
	}

	/**
	 * Splits the quantity the same way as getQtyUnitText, but negates every part. Unlike
	 * getQtyUnitText, a null purchaseQty is not replaced by zero here.
	 */
	public static String getPurchaseBackQtyUnitText(Goods.SaleMode saleMode, BigDecimal purchaseQty, BigDecimal luQty, BigDecimal midQty,String lastUnit,String unit,String secondUnit){


		if(saleMode!= null && saleMode.equals(Goods.SaleMode.threeUnitSales)){
			if(NumberUtils.isNotZero(luQty)){
				BigDecimal[] quotientAndRemainder = purchaseQty.divideAndRemainder(luQty);
				if(NumberUtils.isNotZero(midQty)){
					BigDecimal[] quotientAndRemainderIn = quotientAndRemainder[1].divideAndRemainder(midQty);
					// BigDecimal remainders take the sign of the dividend, so a quantity of -40
					// with 24 and 6 splits into -1, -2 and -4, and these are shown as 1, 2 and 4.
					return  NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[0].negate())  +  lastUnit
							+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainderIn[0].negate()) + unit
							+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainderIn[1].negate()) +secondUnit;
				}else{
					return  NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[0].negate())  +  lastUnit
							+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + unit
							+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[1].negate()) +secondUnit;
				}
			}else{
				return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty.negate())+secondUnit;
			}
			//两级
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.bulkSales)){
			if(NumberUtils.isNotZero(luQty)){
				BigDecimal[] quotientAndRemainder = purchaseQty.divideAndRemainder(luQty);
				return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[0].negate()) +  lastUnit
						+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(quotientAndRemainder[1].negate()) + secondUnit ;
			}else{
				return (NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty.negate()))+ secondUnit ;
			}

			//单级
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.entireSales)){

			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty.negate())+lastUnit;

			//备件
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {

			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty.negate())+secondUnit ;

			//通用
		}else{
			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty.negate())+"" ;
		}
	}

	/**
	 * Does no division: the caller passes counts already split, with purchaseQty as the big count,
	 * luQty as the middle count and midQty as the small count.
	 */
	public static String getQtyUnitText2(Goods.SaleMode saleMode, BigDecimal purchaseQty, BigDecimal luQty, BigDecimal midQty,String lastUnit,String unit,String secondUnit){


		//三级
		if(saleMode!= null && saleMode.equals(Goods.SaleMode.threeUnitSales)){
			return  NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty)  +  lastUnit
					+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty) + unit
					+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty) +secondUnit;
			//两级
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.bulkSales)){
			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty) +  lastUnit
					+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty) + secondUnit ;
			//单级
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.entireSales)){

			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseQty)+lastUnit;

			//备件
		}else if(saleMode!= null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {

			// Spare-part and default modes show only the value passed as midQty.
			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty)+secondUnit ;

			//通用
		}else{
			return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty)+"" ;
		}
	}

}
