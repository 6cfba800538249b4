/*
 * Opens a quantity keyboard when a shopping-cart row of a move order is clicked, and writes the
 * entered quantities back into that order's big, center and small move details. The kind of
 * keyboard follows the goods sale mode: three inputs for threeUnitSales, two for bulkSales and one
 * otherwise. Results go back to the screen through ReturnResult. An order whose quantities are all
 * zero is removed, the list is refreshed after any non-empty entry, and the status bar is
 * refreshed with the whole order list after every keyboard callback. setMoveOrders and
 * setmNumberKeyboardManager must be called before clicks arrive.
 */
package ue.ykx.other.move.listener;

import android.view.View;
import android.widget.AdapterView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.util.NumberUtils;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

public class MoveShoppingCarListOnItemClickListener implements
		AdapterView.OnItemClickListener {

	// 调拨订单列表数据源
	private List<MoveOrder> moveOrders = new ArrayList<>();
	/**
	 * Null until setmNumberKeyboardManager is called, and a click on an order that has details
	 * uses it to open the keyboard.
	 */
	private NumberKeyboardManager numberKeyboardManager = null;
	// 调出仓库
	private String warehouseOut="";
	//回调方法
	private ReturnResult resultCallback;

	//回调方法接口
	public interface ReturnResult{
		//取消编辑
		void myCancelEdit();
		void myRefreshStatusBar(List<MoveOrder> moveOrders);
		void myNotifyDataSetChanged();
		void myRemoveMoveOrder(MoveOrder moveOrder);
	}

	public MoveShoppingCarListOnItemClickListener(ReturnResult result){
		this.resultCallback = result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// A click on a row that holds no order of the list, such as a footer, is ignored.
		if (CollectionUtils.isNotEmpty(this.moveOrders)
				&& this.moveOrders.contains(parent.getItemAtPosition(position))) {
			final MoveOrder mo = (MoveOrder) parent.getItemAtPosition(position);
			// An order without any details opens no keyboard; for it, only myCancelEdit runs.
			MoveDtl bigDtl, centerDtl, smallDtl;
			// 初始化调拨明细
			if (mo.haveMoveOrderDtl()) {
				// 填充已存在的调拨明细
				smallDtl = mo.getMoveOrderDtlSmall() != null ? mo
						.getMoveOrderDtlSmall() : MoveOrderUtils
						.getMoveOrderDtlSmall(mo.getGoodsVoForMove());
				// Existing details are reused, so the keyboard opens with the stored quantities;
				// missing ones are built from the goods object. The center detail is built only in
				// the three-unit branch.
				bigDtl = mo.getMoveOrderDtlBig() != null ? mo
						.getMoveOrderDtlBig() : MoveOrderUtils
						.getMoveOrderDtlBig(mo.getGoodsVoForMove());

				// 显示数字键盘
				if (mo.getGoodsVoForMove() != null
						&& (mo.getGoodsVoForMove().getSaleMode() != null && mo
								.getGoodsVoForMove().getSaleMode()
								.equals(Goods.SaleMode.threeUnitSales))) {
					// 三单位商品
					centerDtl = mo.getMoveOrderDtlCenter() != null ? mo
							.getMoveOrderDtlCenter() : MoveOrderUtils
							.getMoveOrderDtlCenter(mo.getGoodsVoForMove());
					// Final copies let the anonymous callback write into the same detail objects
					// that the keyboard was given.
					final MoveDtl mBigDtl = bigDtl;
					final MoveDtl mCenterDtl = centerDtl;
					final MoveDtl mSmallDtl = smallDtl;
					// 显示三个数量输入框
					numberKeyboardManager.showThreeKeyboard(false,
							mo.getGoodsVoForMove().getGoodsId(),
							warehouseOut,
							mo.getGoodsVoForMove().getLuQty(),
							mo.getGoodsVoForMove().getMidQty(), bigDtl,
							centerDtl, smallDtl, new ThreeKeyboardFragment.Callback() {

								@Override
								public boolean callback(String text1,
														String text2, String text3,
														String amountWarehouseId1) {
									// If the big, center and small texts are all empty, nothing
									// is stored. Only the status
									// bar is refreshed.
									if (StringUtils.isNotEmpty(text1)
											|| StringUtils.isNotEmpty(text2)
											|| StringUtils.isNotEmpty(text3)) {
										BigDecimal bigNum = NumberUtils
												.toBigDecimal(text1);
										BigDecimal centerNum = NumberUtils
												.toBigDecimal(text2);
										BigDecimal smallNum = NumberUtils
												.toBigDecimal(text3);
										// When all three values parse as zero, for example texts
										// 0, 0 and 0, the whole order is removed instead of its
										// details being edited.
										if (!NumberUtils.isNotZero(bigNum)
												&& !NumberUtils
														.isNotZero(centerNum)
												&& !NumberUtils
														.isNotZero(smallNum)) {
											// 数量全为0，从列表中移除当前商品
											resultCallback.myRemoveMoveOrder(mo);
										} else {
											// 有数量，大于0才设置，否则移除
											if (NumberUtils.isNotZero(bigNum)
													&& bigNum
														.compareTo(BigDecimal.ZERO) == 1) {
												// Each unit is stored only when strictly positive;
												// otherwise its detail is dropped. Texts 2, 0 and 3
												// set big to 2, remove center and set small to 3.
												mBigDtl.setMoveQty(bigNum);
												mo.setMoveOrderDtlBig(
														mo.getGoodsVoForMove(),
														mBigDtl);
											} else {
												mo.removeMoveOrderDtlBig();
											}
											if (NumberUtils.isNotZero(centerNum)
													&& centerNum
														.compareTo(BigDecimal.ZERO) == 1) {
												mCenterDtl
														.setMoveQty(centerNum);

												mo.setMoveOrderDtlCenter(
														mo.getGoodsVoForMove(),
														mCenterDtl);
											} else {
												mo.removeMoveOrderDtlCetner();
											}
											if (NumberUtils.isNotZero(smallNum)
													&& smallNum
														.compareTo(BigDecimal.ZERO) == 1) {
												mSmallDtl
														.setMoveQty(smallNum);
												mo.setMoveOrderDtlSmall(
														mo.getGoodsVoForMove(),
														mSmallDtl);
											} else {
												mo.removeMoveOrderDtlSmall();
											}

										}
										// 刷新列表
										resultCallback.myNotifyDataSetChanged();
									}
									// 刷新数据列表和界面状态栏
									resultCallback
											.myRefreshStatusBar(moveOrders);
									return true;
								}
							});
				} else if (mo.getGoodsVoForMove() != null
						&& (mo.getGoodsVoForMove().getSaleMode() != null && mo
								.getGoodsVoForMove().getSaleMode()
								.equals(Goods.SaleMode.bulkSales))) {
					// 散装商品,显示两个数量输入框
					final MoveDtl mBigDtl = bigDtl;
					final MoveDtl mSmallDtl = smallDtl;
					numberKeyboardManager.showDoubleKeyboard(false,
							mo.getGoodsVoForMove().getGoodsId(),
							null,
							warehouseOut,
							mo.getGoodsVoForMove().getLuQty(), bigDtl, smallDtl,
							new DoubleKeyboardFragment.Callback() {

								@Override
								public boolean callback(String text1,
														String text2,
														String amountWarehouseId) {
									// Same pattern with two inputs, but here any non-zero value is
									// stored, so a negative entry is kept rather than dropped as
									// in the three-unit branch.
									if (StringUtils.isNotEmpty(text1)
											|| StringUtils.isNotEmpty(text2)) {
										// 有数量
										BigDecimal bigNum = NumberUtils
												.toBigDecimal(text1);
										BigDecimal smallNum = NumberUtils
												.toBigDecimal(text2);
										if (!NumberUtils.isNotZero(bigNum)
												&& !NumberUtils
														.isNotZero(smallNum)) {
											// 数量全为0，从列表中移除当前商品
											resultCallback.myRemoveMoveOrder(mo);
										} else {
											// 有数量
											if (NumberUtils.isNotZero(bigNum)) {
												mBigDtl.setMoveQty(bigNum);
												mo.setMoveOrderDtlBig(
														mo.getGoodsVoForMove(),
														mBigDtl);
											} else {
												mo.removeMoveOrderDtlBig();
											}
											if (NumberUtils.isNotZero(smallNum)) {
												mSmallDtl.setMoveQty(smallNum);
												mo.setMoveOrderDtlSmall(
														mo.getGoodsVoForMove(),
														mSmallDtl);
											} else {
												mo.removeMoveOrderDtlSmall();
											}
										}
										// 刷新列表
										resultCallback.myNotifyDataSetChanged();
									}
									// 刷新数据列表和界面状态栏
									resultCallback.myRefreshStatusBar(moveOrders);
									return true;
								}
							});
				} else {
					// 购销商品，显示单个数量输入框
					BigDecimal num = BigDecimal.ZERO;
					String unit = "";
					// The single keyboard edits the big detail for entireSales and the small
					// detail for every other mode. The same test in the callback picks the detail
					// to write, so the two tests must stay in step.
					if (mo.getGoodsVoForMove() != null
							&& (mo.getGoodsVoForMove().getSaleMode() != null && mo
									.getGoodsVoForMove().getSaleMode()
									.equals(Goods.SaleMode.entireSales))) {
						num = bigDtl.getMoveQty();
						unit = bigDtl.getMoveUnit();
					} else {
						num = smallDtl.getMoveQty();
						unit = smallDtl.getMoveUnit();
					}
					final MoveDtl mBigDtl = bigDtl;
					final MoveDtl mSmallDtl = smallDtl;
					// The keyboard opens with the current quantity and unit of the chosen detail.
					numberKeyboardManager.show(false,num, unit, mo.getGoodsId(),
							null, warehouseOut,
							new NumberKeyboardFragment.Callback() {

								@Override
								public boolean callback(String text, String ids) {
									// Empty text changes nothing; a zero value removes the whole
									// order; any other value is stored on the chosen detail.
									if (StringUtils.isNotEmpty(text)) {
										// 有数量
										if (NumberUtils.isNotZero(text)) {
											// 非0
											if (mo.getGoodsVoForMove() != null
													&& (mo.getGoodsVoForMove()
															.getSaleMode() != null && mo
															.getGoodsVoForMove()
															.getSaleMode()
															.equals(Goods.SaleMode.entireSales))) {
												mBigDtl.setMoveQty(NumberUtils
														.toBigDecimal(text));
												mo.setMoveOrderDtlBig(mo
														.getGoodsVoForMove(),
														mBigDtl);
											} else {
												mSmallDtl.setMoveQty(NumberUtils
														.toBigDecimal(text));
												mo.setMoveOrderDtlSmall(mo
														.getGoodsVoForMove(),
														mSmallDtl);
											}
										} else {
											// 0
											resultCallback.myRemoveMoveOrder(mo);
										}
										// 刷新列表
										resultCallback.myNotifyDataSetChanged();
									}
									// 刷新数据列表和界面状态栏
									resultCallback.myRefreshStatusBar(moveOrders);
									return true;
								}
							});
				}
			}
			// 取消编辑
			resultCallback.myCancelEdit();

		}
	}

	
	// get,set
	
	public void setMoveOrders(List<MoveOrder> moveOrders) {
		// The listener keeps this list reference itself. Only orders contained in it react to
		// clicks, and it is what myRefreshStatusBar receives.
		this.moveOrders = moveOrders;
	}

	/**
	 * Passed to every keyboard as the outgoing warehouse id.
	 */
	public void setWarehouseOut(String warehouseOut) {
		this.warehouseOut = warehouseOut;
	}

	public void setmNumberKeyboardManager(NumberKeyboardManager numberKeyboardManager) {
		this.numberKeyboardManager = numberKeyboardManager;
	}
}
