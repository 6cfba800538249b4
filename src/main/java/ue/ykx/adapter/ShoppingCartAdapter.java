/*
 * Binds shopping-cart rows, one Billing each, into a CommonAdapter list layout. convert writes the
 * price, quantity, amount, gift badge, name, barcode and spec, and picks labels by the adapter's
 * sourceType and the billing's commonType. bindNumbers then sets the big, center and small
 * quantity views, and setItemBackground and setTextColors apply the final background and colors. A
 * tap on the quantity area looks up the matching GoodsVo by goods id and asks the
 * ShoppingCartCallback for a one-, two- or three-unit keyboard chosen by the goods' sale mode. The
 * billings and goods lists are loaded through the init and refresh methods.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.OrderUtils;

/**
 * 购物车数量和价格adapter
 */
public class ShoppingCartAdapter extends CommonAdapter<Billing>{
	/**
	 * Used to read strings, colors and the sale price text.
	 */
	private Context mContext;
	/**
	 * The adapter's own list: initBillings appends to it and refreshBillings replaces its contents
	 * before passing it to notifyDataSetChanged(List).
	 */
	private List<Billing> billings = new ArrayList<>();
	/**
	 * Searched by goods id when a row's quantity area is tapped.
	 */
	private List<GoodsVo> goods = new ArrayList<>();
	private ShoppingCartCallback callback;
	private boolean parameterEnabled = false;
	/**
	 * Comes from the constructor's customerType; 41 relabels the quantity as a return number, 63
	 * relabels the price as an allowance price, and the default -1 changes neither.
	 */
	private int sourceType = -1;

	public ShoppingCartAdapter(Context context, int layoutId, int customerType, ShoppingCartCallback callback) {
		super(context, layoutId);
		mContext = context;
		this.callback = callback;
		this.sourceType = customerType;
	}
	public void initParameter(boolean parameterEnabled) {
		this.parameterEnabled = parameterEnabled;
	}
	/**
	 * Adds to any rows already held, so calling it twice keeps both batches.
	 */
	public void initBillings(List<Billing> billings){
		if(billings!=null){
			this.billings.addAll(billings);
		}
	}
	/**
	 * Keeps the caller's list itself, so a later refreshGoods clears and refills that same list;
	 * null leaves the current list in place.
	 */
	public void initGoods(List<GoodsVo> goodsHAVEStock){
		if(goodsHAVEStock!=null){
			this.goods = goodsHAVEStock;
		}
	}

	/**
	 * A null list is ignored with no redraw.
	 */
	public void refreshBillings(List<Billing> billings){
		if(billings!=null) {
			this.billings.clear();
			this.billings.addAll(billings);
			this.notifyDataSetChanged(this.billings);
		}
	}
	/**
	 * Unlike refreshBillings, this redraws even when given null.
	 */
	public void refreshGoods(List<GoodsVo> goods){
		if(goods!=null) {
			this.goods.clear();
			this.goods.addAll(goods);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 获取当前商品信息
	 * @param id 商品ID
	 * @return 商品信息
	 */
	private GoodsVo findGoods(String id){
		// Linear scan that returns the first goods with an equal id, or null when none matches.
		if(goods!=null){
			for(GoodsVo vo :goods){
				if(StringUtils.equals(vo.getId(),id)){
					return vo;
				}
			}
		}
		return null;
	}

	@Override
	public void convert(final int position, ViewHolder holder, final Billing billing) {
		if(billing!=null){
			// A row with no order detail is a gift-only row: it shows the unit price with the yuan
			// string and "/unit" when a unit is set, a bind number of "0" and a money value of 0.
			if(!billing.haveOrderDtl()){// 订单明细为空
				holder.setPrice(R.id.txt_price, billing.getPrice());
				holder.append(R.id.txt_price, getString(R.string.yuan));
				if(StringUtils.isNotEmpty(billing.getUnit())){
					holder.append(R.id.txt_price, "/"+billing.getUnit());
				}
				holder.setVisibility(R.id.layout_gift, View.VISIBLE);
				holder.setText(R.id.txt_gift, billing.getGiftNumText());
				holder.setText(R.id.txt_bind_num, "0");
				holder.setBackground(R.id.layout_item, R.color.gift_order);
				holder.setText(R.id.txt_money,new BigDecimal(0));
			}else{
				// With order detail, the gift badge appears only when the billing has gifts.
				if(billing.haveGift()){
					holder.setVisibility(R.id.layout_gift, View.VISIBLE);
					holder.setText(R.id.txt_gift, billing.getGiftNumText());
				}else{
					holder.setVisibility(R.id.layout_gift, View.GONE);
				}
				holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
				holder.setText(R.id.txt_price,billing.getSalePrice(mContext));
				holder.setText(R.id.txt_money,NumberFormatUtils.formatToGroupDecimal(billing.getMoney()));
				holder.setBackground(R.id.layout_item, R.color.selected_order);
			}
			holder.setText(R.id.txt_goods_name,billing.getGoodsName());
			String barcode;
			// The barcode falls back to the code, and a trailing "/" separates it from the spec;
			// if both are empty nothing is shown.
			if(StringUtils.isNotEmpty(billing.getBarcode())){
				barcode = billing.getBarcode();
			}else{
				barcode = billing.getCode();
			}
			holder.setText(R.id.txt_barcode,StringUtils.isEmpty(barcode)? "":barcode+"/");
			holder.setText(R.id.txt_spec,StringUtils.isEmpty(billing.getSpec())? "":billing.getSpec());
			if(sourceType == 41){//退货一单
				holder.setText(R.id.tv_bind_num,R.string.return_num);
			}
			// Runs after the sourceType 41 check, so a commonType of 1 turns the label back to
			// bind_num even in a return order.
			if(billing.getCommonType() != -1){
				if(billing.getCommonType() == 1){//组合商品
					holder.setText(R.id.tv_bind_num,R.string.bind_num);
				}else{//退货商品
					holder.setText(R.id.tv_bind_num,R.string.return_num);
				}
			}
			if (sourceType == 63){// 客户津贴商品
				holder.setText(R.id.tv_price,R.string.allowance_price_colon);
			}
			findGoods(billing.getGoodsId());
			bindNumbers(holder, billing);
			// A new listener is set on each bind so that it captures this row's billing, and the
			// goods lookup happens at tap time against the current goods list.
			holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsVo goodsVo = findGoods(billing.getGoodsId());
					if (goodsVo != null) {
						// threeUnitSales opens the triple-unit keyboard, bulkSales opens the
						// double-unit keyboard, and every other sale mode opens the single-unit
						// keyboard.
						if(goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){//3单位销售
							callback.showTripleUnitKeyboard(billing,goodsVo);
						}else if(goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){
							callback.showDoubleUnitKeyboard(billing,goodsVo);
						}else{
							callback.showSingleUnitKeyboard(billing, goodsVo);
						}
					}
				}
			});
		}
	}


	private void setTextColors(ViewHolder holder,Billing billing) {
		// Only commonType 41 gets delete_back; 1 and all other values use gray_texts.
		switch (billing.getCommonType()) {
			case 1:
				holder.newSetTextColor(R.id.txt_goods_name, R.color.gray_texts);
				holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_texts);
				holder.newSetTextColor(R.id.tv_bind_num, R.color.gray_texts);
				break;
			case 41:
				holder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
				holder.newSetTextColor(R.id.txt_bind_num,R.color.delete_back);
				holder.newSetTextColor(R.id.tv_bind_num,R.color.delete_back);
				break;
			default:
				holder.newSetTextColor(R.id.txt_goods_name, R.color.gray_texts);
				holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_texts);
				holder.newSetTextColor(R.id.tv_bind_num, R.color.gray_texts);
				break;
		}

	}

	/**
	 * 显示订单明细数字（大、中、小）
	 * 如果所有数字都为空，则显示小数字为0
	 * @param holder
	 * @param billing
	 */
	private void bindNumbers(ViewHolder holder, Billing billing){
		// The gift text is cleared first, then the present big, center and small gift numbers are
		// joined in that order.
		if(billing.haveGift()){
			holder.setVisibility(R.id.layout_gift2, View.VISIBLE);
			holder.setText(R.id.txt_gift2, "");
			if(billing.getGiftBig()!=null){
				holder.setText(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftBig()));
			}
			if(billing.getGiftCenter()!=null){
				holder.append(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftCenter()));
			}
			if(billing.getGiftSmall()!=null){
				holder.append(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftSmall()));
			}
		}else{
			holder.setVisibility(R.id.layout_gift2, View.GONE);
		}
		// Small and center quantities are shown in num_text color when they are non-zero, and then
		// the largest non-zero level decides which other levels are hidden.
		if(billing.haveOrderDtl()){
			if(billing.getOrderDtlSmall()!=null && billing.getOrderDtlSmall().getSaleQty()!=null
					&& billing.getOrderDtlSmall().getSaleQty().compareTo(BigDecimal.ZERO)!=0){
				holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
				holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
				holder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.num_text));
			}
			if(billing.getOrderDtlCenter()!=null && billing.getOrderDtlCenter().getSaleQty()!=null
					&& billing.getOrderDtlCenter().getSaleQty().compareTo(BigDecimal.ZERO)!=0){
				holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
				holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
				holder.setTextColor(R.id.txt_num_center, mContext.getResources().getColor(R.color.num_text));
			}
			// Example: big 2, center 0, small null shows only big, because center falls to the
			// hide branch and small has no detail.
			if(billing.getOrderDtlBig()!=null && billing.getOrderDtlBig().getSaleQty()!=null
					&& billing.getOrderDtlBig().getSaleQty().compareTo(BigDecimal.ZERO)!=0){
				holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
				if(billing.getOrderDtlCenter()!=null && billing.getOrderDtlCenter().getSaleQty()!=null
						&& billing.getOrderDtlCenter().getSaleQty().compareTo(BigDecimal.ZERO)!=0){
					holder.setVisibility(R.id.layout_gift2, View.GONE);
				}else{
					holder.setVisibility(R.id.txt_num_center, View.GONE);
				}
				if(billing.getOrderDtlSmall()!=null){
					holder.setVisibility(R.id.layout_gift2, View.GONE);
				}else{
					holder.setVisibility(R.id.txt_num_small, View.GONE);
				}
				holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
			}else if(billing.getOrderDtlCenter()!=null && billing.getOrderDtlCenter().getSaleQty()!=null
					&& billing.getOrderDtlCenter().getSaleQty().compareTo(BigDecimal.ZERO)!=0){
				holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
				if(billing.getOrderDtlBig()!=null){
					holder.setVisibility(R.id.layout_gift2, View.GONE);
				}else{
					holder.setVisibility(R.id.txt_num_big, View.GONE);
				}
				if(billing.getOrderDtlSmall()!=null){
					holder.setVisibility(R.id.layout_gift2, View.GONE);
				}else{
					holder.setVisibility(R.id.txt_num_small, View.GONE);
				}
				holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
			}else{
				holder.setVisibility(R.id.txt_num_big, View.GONE);
				holder.setVisibility(R.id.txt_num_center, View.GONE);
			}
		}else{
			// With no order detail, small shows "0" in gray, and it is hidden when a gift is
			// present.
			if (billing.haveGift()){
				holder.setVisibility(R.id.txt_num_small, View.GONE);
			}else {
				holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
			}
			holder.setVisibility(R.id.txt_num_center, View.GONE);
			holder.setVisibility(R.id.txt_num_big, View.GONE);
			holder.setText(R.id.txt_num_small, "0");
			holder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.common_gray_text));
		}
		// These run last, so their background and colors replace what convert set earlier.
		setItemBackground(holder, billing);
		setTextColors(holder,billing);
	}

	/**
	 * 设置item背景
	 * @param holder
	 * @param billing
	 */
	private void setItemBackground(ViewHolder holder, Billing billing) {
		// Order detail wins over gifts: a detail row gets selected_order, a gift row or commonType
		// 41 gets gift_order, and any other row gets the item_order_selector drawable.
		if(billing.haveOrderDtl()){
			holder.setBackground(R.id.layout_item, R.color.selected_order);
		}else if(billing.haveGift() || billing.getCommonType() == 41){
			holder.setBackground(R.id.layout_item, R.color.gift_order);
		}else{
			holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
		}
	}
	
	private String getString(int res){
		return mContext.getString(res);
	}

	public List<GoodsVo> getGoods() {
		return goods !=null? goods : null;
	}

	/**
	 * Each tap on the quantity area calls one of these, passing the tapped billing and its goods.
	 */
	public interface ShoppingCartCallback {
		void showSingleUnitKeyboard(Billing billing,GoodsVo goods);
		void showDoubleUnitKeyboard(Billing billing,GoodsVo goods);
		void showTripleUnitKeyboard(Billing billing,GoodsVo goods);

	}

}
