/*
 * Binds each move order of the shopping-cart list to a row: the goods name, a code-or-barcode line
 * optionally joined with the spec, a price line chosen by the goods sale mode, a total money
 * figure and up to three per-unit move quantity labels. setParamter sets the two display flags,
 * and convert reads them on every bind, so rows already bound keep their old text until convert
 * runs again for them. convert calls calcTotalMoney and bindMoveNumTexts for each row. Both read
 * the big, center and small move details of the order together with the prices of its goods
 * object.
 */
package ue.ykx.other.move.adapter;

import android.content.Context;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.util.OrderUtils;

public class MoveShoppingCarListAdapter extends CommonAdapter<MoveOrder> {
	// 填充dtl数据时是否显示商品规格
	private boolean showSpec = false;
	// 填充dtl数据时编号优先显示还是条码优先显示
	private boolean preferCode = false;

	private List<MoveOrder> orders = new ArrayList<>();

	public MoveShoppingCarListAdapter(Context context, List<MoveOrder> datas,
			int layoutId) {
		super(context, datas, layoutId);
	}

	/**
	 * 设置填充数据时参数
	 *
	 * @param showSpec
	 * @param preferCode
	 */
	public void setParamter(boolean showSpec, boolean preferCode) {
		// Only stores the flags; they take effect the next time convert binds each row.
		this.showSpec = showSpec;
		this.preferCode = preferCode;
	}

	/**
	 * 绑定调拨数字text
	 * 
	 * @param holder
	 * @param mo
	 */
	private void bindMoveNumTexts(ViewHolder holder, MoveOrder mo) {
		// 计算并绑定调拨数
		String bigText = "";
		String centerText = "";
		String smallText = "";
		// Each label text starts empty and stays empty when the order has no details or lacks that
		// unit, so the view is hidden below rather than shown blank.
		if (mo.haveMoveOrderDtl()) {
			// 设置调拨数text
			if (mo.getMoveOrderDtlBig() != null) {
				bigText = OrderUtils.getMoveNumText(mo.getMoveOrderDtlBig());
			}
			if (mo.getMoveOrderDtlCenter() != null) {
				centerText = OrderUtils
						.getMoveNumText(mo.getMoveOrderDtlCenter());
			}
			if (mo.getMoveOrderDtlSmall() != null) {
				smallText = OrderUtils.getMoveNumText(mo.getMoveOrderDtlSmall());
			}
		}

		// Visibility is set on both branches because list rows are reused. A label hidden for one
		// order must be made visible again when the row later shows an order that has that unit.
		if (StringUtils.isNotEmpty(bigText)) {
			holder.setVisibility(R.id.txt_move_qty, View.VISIBLE);
			holder.setText(R.id.txt_move_qty, bigText);
		} else {
			holder.setVisibility(R.id.txt_move_qty, View.GONE);
		}
		if (StringUtils.isNotEmpty(centerText)) {
			holder.setVisibility(R.id.txt_center_move_qty, View.VISIBLE);
			holder.setText(R.id.txt_center_move_qty, centerText);
		} else {
			holder.setVisibility(R.id.txt_center_move_qty, View.GONE);
		}
		if (StringUtils.isNotEmpty(smallText)) {
			holder.setVisibility(R.id.txt_small_move_qty, View.VISIBLE);
			holder.setText(R.id.txt_small_move_qty, smallText);
		} else {
			holder.setVisibility(R.id.txt_small_move_qty, View.GONE);
		}
	}

	/**
	 * 计算总金额
	 * 
	 * @param mo
	 * @return
	 */
	private BigDecimal calcTotalMoney(MoveOrder mo) {
		// Sums quantity times unit price for each unit present: big uses the large-unit price,
		// center the middle price and small the base price.
		BigDecimal bigTotalMoney = BigDecimal.ZERO;
		BigDecimal centerTotalMoney = BigDecimal.ZERO;
		BigDecimal smallTotalMoney = BigDecimal.ZERO;
		BigDecimal totalMoney = BigDecimal.ZERO;

		// A null order, or one with no details, yields zero. Example: a big quantity of 2 at large
		// price 30 and a small quantity of 5 at price 1.5 give 60 + 0 + 7.5 = 67.5.
		if (mo != null) {
			if (mo.haveMoveOrderDtl()) {
				if (mo.getMoveOrderDtlBig() != null)
					bigTotalMoney = NumberUtils.add(
							bigTotalMoney,
							NumberUtils.multiply(
									mo.getMoveOrderDtlBig().getMoveQty(),
									mo.getGoodsVoForMove().getLuPrice()));
				if (mo.getMoveOrderDtlCenter() != null)
					centerTotalMoney = NumberUtils.add(
							centerTotalMoney,
							NumberUtils.multiply(
									mo.getMoveOrderDtlCenter().getMoveQty(),
									mo.getGoodsVoForMove().getMidPrice()));
				if (mo.getMoveOrderDtlSmall() != null)
					smallTotalMoney = NumberUtils.add(
							smallTotalMoney,
							NumberUtils.multiply(
									mo.getMoveOrderDtlSmall().getMoveQty(),
									mo.getGoodsVoForMove().getPrice()));
			}
		}

		totalMoney = NumberUtils.add(bigTotalMoney, centerTotalMoney);
		totalMoney = NumberUtils.add(totalMoney, smallTotalMoney);
		return totalMoney;
	}

	@Override
	public void convert(int position, ViewHolder holder, MoveOrder mo) {

		holder.setText(R.id.txt_goods_name, ObjectUtils.toString(mo
				.getGoodsName()));

		// Chooses which identifier to show. With preferCode the code wins and the barcode is the
		// fallback; otherwise the barcode wins and the code is the fallback.
		String codeOrSepc = "";
		// 计算要显示的商品编号(或条码)和规格
		if (showSpec) {
			String code = "";
			// 需要显示规格
			if (StringUtils.isNotEmpty(mo.getGoodsVoForMove().getCode())
					|| StringUtils.isNotEmpty(mo.getGoodsVoForMove()
							.getBarcode())) {
				// 当编号或条码不为空时，才取编号(条码)
				// 商品编号(条码)
				if (preferCode) {
					// 优先显示编号
					if (StringUtils.isNotEmpty(mo.getGoodsVoForMove()
							.getCode())) {
						// 编号不为空显示编号，否则显示条码
						code = mo.getGoodsVoForMove().getCode();
					} else {
						// 编号为空显示条码
						code = ObjectUtils.toString(mo.getGoodsVoForMove()
								.getBarcode());
					}
				} else {
					// 优先显示条形码
					if (StringUtils.isNotEmpty(mo.getGoodsVoForMove()
							.getBarcode())) {
						// 条码不为空显示条码，否则显示编号
						code = mo.getGoodsVoForMove().getBarcode();
					} else {
						// 条码为空显示编号
						code = ObjectUtils
								.toString(mo.getGoodsVoForMove().getCode());
					}
				}
			}
			// 商品规格
			if (StringUtils.isNotEmpty(code)
					&& StringUtils.isNotEmpty(mo.getGoodsVoForMove()
							.getSpec())) {
				// 如果编号(条码)和规格都不为空，则需要中间的斜杠，否则直接把空串加到另一头
				codeOrSepc = code + "/" + mo.getGoodsVoForMove().getSpec();
			} else {
				// Without both parts no slash is added: code A01 with an empty spec gives A01, and
				// an empty code with spec 500ml gives 500ml.
				codeOrSepc = code
						+ ObjectUtils.toString(mo.getGoodsVoForMove()
								.getSpec());
			}

		} else {
			// 不显示规格
			// 商品编号(条码)
			if (preferCode) {
				// 优先显示编号
				if (StringUtils.isNotEmpty(mo.getGoodsVoForMove().getCode())) {
					// 编号不为空显示编号，否则显示条码
					codeOrSepc = mo.getGoodsVoForMove().getCode();
				} else {
					// 编号为空显示条码
					codeOrSepc = ObjectUtils.toString(mo.getGoodsVoForMove()
							.getBarcode());
				}
			} else {
				// 优先显示条形码
				if (StringUtils.isNotEmpty(mo.getGoodsVoForMove().getBarcode())) {
					// 条码不为空显示条码，否则显示编号
					codeOrSepc = mo.getGoodsVoForMove().getBarcode();
				} else {
					// 条码为空显示编号
					codeOrSepc = ObjectUtils.toString(mo.getGoodsVoForMove()
							.getCode());
				}
			}

		}

		// 绑定显示编号和规格
		holder.setText(R.id.txt_code_spec, codeOrSepc);

		// The price line follows the sale mode, as price-元/unit pairs joined by two spaces.
		// threeUnitSales lists the large, middle and base prices, bulkSales the large and base
		// prices, entireSales only the large price, and any other mode only the base price. With
		// no goods object the line is empty.
		holder.setText(R.id.txt_price, ObjectUtils.toString(mo
				.getGoodsVoForMove() != null ? (
				(mo.getGoodsVoForMove().getSaleMode()
						.equals(Goods.SaleMode.threeUnitSales)) ? NumberFormatUtils
						.formatToGroupDecimal(mo.getGoodsVoForMove()
								.getLuPrice())
						+ "元/"
						+ ObjectUtils.toString(mo.getGoodsVoForMove().getLuUnit())
						+ "  "
						+ NumberFormatUtils.formatToGroupDecimal(mo
								.getGoodsVoForMove().getMidPrice())
						+ "元/"
						+ ObjectUtils.toString(mo.getGoodsVoForMove().getMidUnit())
						+ "  "
						+ NumberFormatUtils.formatToGroupDecimal(mo
								.getGoodsVoForMove().getPrice())
						+ "元/"
						+ ObjectUtils.toString(mo.getGoodsVoForMove().getUnit()) : (
						(mo.getGoodsVoForMove().getSaleMode()
								.equals(Goods.SaleMode.bulkSales)) ? NumberFormatUtils
								.formatToGroupDecimal(mo.getGoodsVoForMove()
										.getLuPrice())
								+ "元/"
								+ ObjectUtils.toString(mo.getGoodsVoForMove().getLuUnit())
								+ "  "
								+ NumberFormatUtils
										.formatToGroupDecimal(mo
												.getGoodsVoForMove().getPrice())
								+ "元/" + ObjectUtils.toString(mo.getGoodsVoForMove().getUnit())
								: (mo.getGoodsVoForMove().getSaleMode()
										.equals(Goods.SaleMode.entireSales)) ? NumberFormatUtils
										.formatToGroupDecimal(mo
												.getGoodsVoForMove()
												.getLuPrice())
										+ "元/"
										+ ObjectUtils.toString(mo.getGoodsVoForMove().getLuUnit())
										: NumberFormatUtils
												.formatToGroupDecimal(mo
														.getGoodsVoForMove()
														.getPrice())
												+ "元/"
												+ ObjectUtils.toString(mo.getGoodsVoForMove()
														.getUnit()))) : ""));

		// Money is recomputed from the current details on every bind, so quantities changed
		// through the keyboard show up once the list is refreshed.
		holder.setText(
				R.id.txt_money,
				NumberFormatUtils.formatToGroupDecimal(calcTotalMoney(mo))
						+ "元");
		bindMoveNumTexts(holder, mo);
	}

	public void setDatas(List<MoveOrder> datas) {

	}
}
