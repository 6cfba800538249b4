/*
 * Binds each Billing row of the cart list into its item view: per-unit quantities, price, amount,
 * gift, image, name and optional spec. Unit names come from the GoodsVo list given to setGoodsVos,
 * matched by goods id. setParameter must run before binding, since the constructor never stores
 * its context and string and price lookups read that field. Rows with order detail get the
 * selected background and computed figures, while rows without it show the list price and zero
 * totals on the gift background.
 */
package ue.ykx.order.adapter;

import android.content.Context;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.order.dao.Billing;

/**
 * 购物车界面修改反单方案的单据明细
 * 
 */
public class ShoppingCarFragmentForOldListAdapter extends CommonAdapter<Billing> {

	private boolean showSpec = false; // 是否显示品牌规格
	private int orderType = -1; //单据类型
	/**
	 * Set only by setParameter, so it stays null until then; getString and getAdapterContext both
	 * read it.
	 */
	private Context context; // 上下文
	private List<GoodsVo> goodsVos = new ArrayList<GoodsVo>(); // 商品资料集合

	/**
	 * 初始化ItemListView适配器。
	 * 
	 * context
	 */
	public ShoppingCarFragmentForOldListAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * 设置ItemListView适配器的参数
	 * 
	 * @param showSpec
	 *            是否显示品牌规格
	 * @param context
	 *            上下文
	 * @param orderType
	 * 			  单据类型
	 */
	public void setParameter(boolean showSpec, Context context, int orderType) {
		this.showSpec = showSpec;
		this.context = context;
		this.orderType = orderType;
	}

	/**
	 * 获取String资源。
	 * 
	 * @param id
	 *            ID
	 */
	private String getString(int id) {
		return context.getString(id);
	}

	/**
	 * 获取Adapter上下文。
	 */
	private Context getAdapterContext() {
		return context;
	}

	/**
	 * 实现ItemListView适配器的参数
	 * 
	 * position
	 *            位置
	 * viewHolder
	 *            ViewHolder
	 * item
	 *            数据
	 */
	@Override
	public void convert(int position, ViewHolder viewHolder, Billing item) {
		if (null != item) {
			// Never null, because an unknown id yields a blank GoodsVo, so the unit lookups below
			// run without a null check.
			GoodsVo goodsVo = getGoodsVo(item.getGoodsId());
			// Each of the three unit levels is shown only when the row holds detail for it, and is
			// hidden otherwise so a recycled view does not keep an earlier row's quantity.
			if (item.getOrderDtlBig() != null) {
				viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);
				viewHolder.newSetTextColor(R.id.txt_num_big, R.color.num_text);
				viewHolder.setText(R.id.txt_num_big,
						NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getBigSaleQty()));
				// The unit name is appended right after the number, so a big quantity of 2 with
				// unit "box" reads "2box" with no space.
				if (StringUtils.isNotEmpty(goodsVo.getLuUnit())) { //单位
					viewHolder.append(R.id.txt_num_big, goodsVo.getLuUnit());
				}
			} else {
				viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
			}

			if (item.getOrderDtlCenter() != null) {
				viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
				viewHolder.newSetTextColor(R.id.txt_num_center, R.color.num_text);
				viewHolder.setText(R.id.txt_num_center,
						NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCenterSaleQty()));
				if (StringUtils.isNotEmpty(goodsVo.getMidUnit())) { //单位
					viewHolder.append(R.id.txt_num_center, goodsVo.getMidUnit());
				}
			} else {
				viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
			}

			if (item.getOrderDtlSmall() != null) {
				viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
				viewHolder.newSetTextColor(R.id.txt_num_small, R.color.num_text);
				viewHolder.setText(R.id.txt_num_small,
						NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getSmallSaleQty()));
				if (StringUtils.isNotEmpty(goodsVo.getUnit())) { //单位
					viewHolder.append(R.id.txt_num_small, goodsVo.getUnit());
				}
			} else {
				viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
			}

			if (item.haveOrderDtl()) {
				if (item.haveGift()) {
					viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
					viewHolder.setText(R.id.txt_gift, item.getGiftNumText());
				} else {
					viewHolder.setVisibility(R.id.layout_gift, View.GONE);
				}

				viewHolder.setText(R.id.txt_bind_num, item.getOrderDtlNumText()); //绑定数量，小单位数量
				viewHolder.setText(R.id.txt_price, item.getSalePrice(getAdapterContext()));
				viewHolder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(item.getMoney()));
				viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
			} else {
				 // Without order detail the price line is built as list price, then the yuan
				 // string, then "/unit" when a unit exists, and the bind number and money are
				 // forced to zero.
				 viewHolder.setPrice(R.id.txt_price, item.getPrice());
				 viewHolder.append(R.id.txt_price, getString(R.string.yuan));
				 if(StringUtils.isNotEmpty(item.getUnit())){
					 viewHolder.append(R.id.txt_price, "/" + item.getUnit());
				 }
				// The gift panel is shown unconditionally here, unlike the haveGift check in the
				// branch above.
				viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
				viewHolder.setText(R.id.txt_gift, item.getGiftNumText());

				viewHolder.setText(R.id.txt_bind_num, "0");
				viewHolder.setBackground(R.id.layout_item, R.color.gift_order);
				viewHolder.setText(R.id.txt_money, new BigDecimal(0));
			}
			viewHolder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getGoodsId());
			viewHolder.setText(R.id.txt_goods_name, item.getGoodsName());
			if (showSpec) {
				viewHolder.setText(R.id.txt_type_brand_spec, item.getSpec());
			} else {
				viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
			}
			// Only order type 41 swaps the quantity label to return_num, and only 63 swaps the
			// price label to allowance_price_colon.
			if (orderType == 41) {
				viewHolder.setText(R.id.tv_bind_num, R.string.return_num);
			}
			if (orderType == 63) {
				viewHolder.setText(R.id.tv_price, R.string.allowance_price_colon);
			}
		}
	}

	/**
	 * 获取商品资料VO
	 * 
	 * @param id
	 *            ID
	 */
	public GoodsVo getGoodsVo(String id) {
		// Returns the first match, comparing with equals on each stored id, so every stored
		// GoodsVo needs a non-null id.
		for (GoodsVo goodsvo : goodsVos) {
			if (goodsvo.getId().equals(id)) {
				return goodsvo;
			}
		}
		return new GoodsVo();
	}

	/**
	 * 设置数据
	 * 
	 * @param goodsVos
	 *            商品资料集合
	 */
	public void setGoodsVos(List<GoodsVo> goodsVos) {
		// A null list is ignored, leaving the previous list, initially empty, in place.
		if (goodsVos != null)
			this.goodsVos = goodsVos;
	}

}
