/*
 * Binds goods rows for a stock-move order to a list view and turns keypad input into per-unit move
 * detail lines. For each row, convert picks a code or barcode label, shows prices and quantities
 * by sale mode, and shows any quantities already entered, found by goods id in the shared
 * moveOrders list. Tapping the quantity area opens a one-, two- or three-unit keypad through the
 * NumberKeyboardManager. Its callback may check the total against stock, then builds or drops
 * MoveDtl lines on a MoveOrder and reports each change through Callback. setParameter,
 * setEditStatusManager and setInterface must run before rows are bound or tapped, because binding
 * and clicks call into those fields.
 */
package ue.ykx.other.move.adapter;

import android.content.Context;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.other.move.EditMoveOrderActivity;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 移库单商品列表适配器
 *
 * @see CommonAdapter
 */
public class GoodsVoForMoveListAdapter extends CommonAdapter<GoodsVoForMove> {
    //=============================================== 接口 ================================================

    public interface Callback {
        /**
         * Called by addMoveOrder each time a positive unit quantity is stored, after the row is
         * already in moveOrders; in the two- and three-unit paths it can fire once per unit within
         * a single confirm.
         */
        void mSetMoveOrders(MoveOrder moveOrder);

        /**
         * Called when every quantity typed in a confirmed keypad entry is zero; the adapter leaves
         * its own moveOrders list unchanged and lets the receiver do the removal.
         */
        void mRemoveMoveOrder(MoveOrder moveOrder);

        /**
         * Fired once per confirmed keypad entry in which at least one field was non-empty, after
         * all detail lines for that entry are updated.
         */
        void mNotifyDataSetChanged();

        /**
         * Fired at the end of every confirmed keypad callback that gets past the stock check,
         * including one where every field was left empty.
         */
        void mCalculateTotal();
    }

    //=============================================== 变量 ================================================

    private Callback callback;
    /**
     * Must be set before a row is tapped, since the click handler calls cancelEdit on it first.
     */
    private EditStatusManager editStatusManager;
    //显示编号和规格
    private boolean showCodeWithSpec = false;
    //优先按编号
    private boolean preferCode = false;
    /**
     * Only read while binding the quantity labels; setReturn does not refresh the list, so a
     * change shows on the next bind.
     */
    private boolean returnMode = false;
    /**
     * Opens the keypad for a row; without it, a tap on the quantity area has no keypad to show.
     */
    private NumberKeyboardManager keyboardManager;
    //校验库存上限
    private boolean checkStockLimit;
    /**
     * Used for the authorization check in convert and for colour lookups in bindMoveNumbers, so
     * setParameter must run before the first bind.
     */
    private EditMoveOrderActivity editActivity = null;
    //移库单行
    private List<MoveOrder> moveOrders = new ArrayList<>();
    /**
     * Passed to every keypad call, so the keypad works against the outbound warehouse set here.
     */
    private String warehouseOut = "";
    /**
     * Only the promotion value changes behaviour: with it, new detail lines copy the goods'
     * package promotion when one is present.
     */
    private GoodsMoveSelectType goodsMoveSelectType = GoodsMoveSelectType.all;


    // ====================================== 构造函数 ===========================================

    public GoodsVoForMoveListAdapter(Context context, int layoutId, boolean checkStockLimit) {
        // checkStockLimit is fixed here and has no setter, so stock checking stays the same for
        // the adapter's lifetime.
        super(context, layoutId);
        this.checkStockLimit = checkStockLimit;
    }

    // ====================================== 重写父类函数 ===========================================
    @Override
    public void convert(int position, ViewHolder viewHolder, final GoodsVoForMove goodsVo) {
        //商品名称
        viewHolder.setText(R.id.txt_goods_name, goodsVo.getName());
        // The label has two forms: with showCodeWithSpec it is code-or-barcode joined to the spec,
        // otherwise it is only code or barcode, chosen by preferCode. Example: showCodeWithSpec
        // true, preferCode false, barcode empty, code "A01", spec "500ml" gives "A01/500ml".
        String codeSpec;
        if (showCodeWithSpec) {
            String code = "";
            // When the goods have neither code nor barcode, code stays empty and only the spec can
            // appear.
            if (StringUtils.isNotEmpty(goodsVo.getCode()) || StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                if (preferCode) {
                    if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                        code = goodsVo.getCode();
                    } else {
                        code = ObjectUtils.toString(goodsVo.getBarcode());
                    }
                } else {
                    if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                        code = goodsVo.getBarcode();
                    } else {
                        code = ObjectUtils.toString(goodsVo.getCode());
                    }
                }
            }
            // The slash is added only when both parts are non-empty, so a goods item with spec
            // "500ml" and no code shows "500ml" with no leading slash.
            if (StringUtils.isNotEmpty(code) && StringUtils.isNotEmpty(goodsVo.getSpec())) {
                codeSpec = code + "/" + ObjectUtils.toString(goodsVo.getSpec());
            } else {
                codeSpec = ObjectUtils.toString(code) + ObjectUtils.toString(goodsVo.getSpec());
            }
        } else {
            // Without the spec, the preferred identifier is used when non-empty, otherwise the
            // other one; ObjectUtils.toString turns a missing fallback into text for the label.
            if (preferCode) {
                if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                    codeSpec = goodsVo.getCode();
                } else {
                    codeSpec = ObjectUtils.toString(goodsVo.getBarcode());
                }
            } else {
                if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                    codeSpec = goodsVo.getBarcode();
                } else {
                    codeSpec = ObjectUtils.toString(goodsVo.getCode());
                }
            }
        }
        //商品编号和规格
        viewHolder.setText(R.id.txt_code_spec, codeSpec);
        //上次销售
        viewHolder.setText(R.id.txt_previous_sales_qty, buildQtyText(goodsVo, R.id.txt_previous_sales_qty));
        //移库
        viewHolder.setText(R.id.txt_move_qty, buildQtyText(goodsVo, R.id.txt_move_qty));
        //车上库存
        viewHolder.setText(R.id.txt_this_car_qty, buildQtyText(goodsVo, R.id.txt_this_car_qty));
        // Salesman-app users only get the move label switched between return and move wording.
        // Other users get both column labels set, and return mode swaps which warehouse wording
        // goes on each column.
        if (PrincipalUtils.isLoginAuthorizationIn(editActivity, LoginAuthorization.salesmanApp)) {
            if (returnMode) {
                viewHolder.setText(R.id.tv_move_qty, R.string.return_qty_colon);
            } else {
                viewHolder.setText(R.id.tv_move_qty, R.string.move_qty_colon);
            }
        } else {
            if (returnMode) {
                viewHolder.setText(R.id.tv_move_qty, R.string.transferred_to_warehouse);
                viewHolder.setText(R.id.tv_this_car_qty, R.string.bring_up_warehouse);
            } else {
                viewHolder.setText(R.id.tv_move_qty, R.string.bring_up_warehouse);
                viewHolder.setText(R.id.tv_this_car_qty, R.string.transferred_to_warehouse);
            }
        }


        //各单位单价
        if (Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode())) {
            viewHolder.setVisibility(R.id.txt_big_price, View.VISIBLE);
            viewHolder.setVisibility(R.id.txt_center_price, View.VISIBLE);
            viewHolder.setVisibility(R.id.txt_small_price, View.VISIBLE);
            viewHolder.setText(R.id.txt_big_price, new StringBuilder()
                    .append(NumberFormatUtils.formatToGroupDecimal(goodsVo.getLuPrice()))
                    .append("元")
                    .append(StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? "/" + goodsVo.getLuUnit() : "")
                    .toString());
            viewHolder.setText(R.id.txt_center_price, new StringBuilder()
                    .append(NumberFormatUtils.formatToGroupDecimal(goodsVo.getMidPrice()))
                    .append("元")
                    .append(StringUtils.isNotEmpty(goodsVo.getMidUnit()) ? "/" + goodsVo.getMidUnit() : "")
                    .toString());
            viewHolder.setText(R.id.txt_small_price, new StringBuilder()
                    .append(NumberFormatUtils.formatToGroupDecimal(goodsVo.getPrice()))
                    .append("元")
                    .append(StringUtils.isNotEmpty(goodsVo.getUnit()) ? "/" + goodsVo.getUnit() : "")
                    .toString());
        } else if (Goods.SaleMode.bulkSales.equals(goodsVo.getSaleMode())) {
            viewHolder.setVisibility(R.id.txt_big_price, View.VISIBLE);
            viewHolder.setVisibility(R.id.txt_center_price, View.GONE);
            viewHolder.setVisibility(R.id.txt_small_price, View.VISIBLE);
            viewHolder.setText(R.id.txt_big_price, new StringBuilder()
                    .append(NumberFormatUtils.formatToGroupDecimal(goodsVo.getLuPrice()))
                    .append("元")
                    .append(StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? "/" + goodsVo.getLuUnit() : "")
                    .toString());
            viewHolder.setText(R.id.txt_small_price, new StringBuilder()
                    .append(NumberFormatUtils.formatToGroupDecimal(goodsVo.getPrice()))
                    .append("元")
                    .append(StringUtils.isNotEmpty(goodsVo.getUnit()) ? "/" + goodsVo.getUnit() : "")
                    .toString());
        } else if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
            viewHolder.setVisibility(R.id.txt_big_price, View.VISIBLE);
            viewHolder.setVisibility(R.id.txt_center_price, View.GONE);
            viewHolder.setVisibility(R.id.txt_small_price, View.GONE);
            viewHolder.setText(R.id.txt_big_price, new StringBuilder()
                    .append(NumberFormatUtils.formatToGroupDecimal(goodsVo.getLuPrice()))
                    .append("元")
                    .append(StringUtils.isNotEmpty(goodsVo.getLuUnit()) ? "/" + goodsVo.getLuUnit() : "")
                    .toString());
        } else {
            viewHolder.setVisibility(R.id.txt_big_price, View.GONE);
            viewHolder.setVisibility(R.id.txt_center_price, View.GONE);
            viewHolder.setVisibility(R.id.txt_small_price, View.VISIBLE);
            viewHolder.setText(R.id.txt_small_price, new StringBuilder()
                    .append(NumberFormatUtils.formatToGroupDecimal(goodsVo.getPrice()))
                    .append("元")
                    .append(StringUtils.isNotEmpty(goodsVo.getUnit()) ? "/" + goodsVo.getUnit() : "")
                    .toString());
        }

        // Runs on every bind, so the entered quantities and the row highlight follow moveOrders
        // after each notifyDataSetChanged.
        bindMoveNumbers(viewHolder, goodsVo.getGoodsId());

        //点击事件
        viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editStatusManager.cancelEdit();
                //去掉键盘上的折扣点击状态
                SharedPreferencesUtils.putInt(mContext, "num", "discount", 0);
                //点击数量
                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    editThreeUnitQty(getOrderForGoods(goodsVo.getGoodsId()), goodsVo);
                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    editBigSmallQty(getOrderForGoods(goodsVo.getGoodsId()), goodsVo);
                } else {
                    editSingleQty(getOrderForGoods(goodsVo.getGoodsId()), goodsVo);
                }
            }
        });
    }

    // ================================= 设置函数 =======================================

    /**
     * 设置
     *
     * @param editMoveOrderActivity
     * @param showCodeWithSpec
     * @param preferCode
     * @param keyboardManager
     */
    public void setParameter(EditMoveOrderActivity editMoveOrderActivity, boolean showCodeWithSpec, boolean preferCode,
                             NumberKeyboardManager keyboardManager
    ) {
        // Stores the screen, the code-label options and the keypad manager used by convert and the
        // click handler; it does not refresh the list, so a later call shows on the next bind.
        this.editActivity = editMoveOrderActivity;
        this.showCodeWithSpec = showCodeWithSpec;
        this.preferCode = preferCode;
        this.keyboardManager = keyboardManager;
    }

    /**
     * 编辑状态管理器
     *
     * @param editStatusManager
     */
    public void setEditStatusManager(EditStatusManager editStatusManager) {
        this.editStatusManager = editStatusManager;
    }


    /**
     * 设置移库单
     *
     * @param moveOrders
     */
    public void setMoveOrders(List<MoveOrder> moveOrders) {
        // Keeps the caller's list reference itself. addMoveOrder appends to this same list, so the
        // caller sees rows added here.
        this.moveOrders = moveOrders;
        notifyDataSetChanged();
    }

    /**
     * 设置出库仓库
     *
     * @param warehouseOut
     */
    public void setWarehouseOut(String warehouseOut) {
        // Refreshes so later keypads get the new outbound warehouse; rows already on screen look
        // the same.
        this.warehouseOut = warehouseOut;
        notifyDataSetChanged();
    }

    /**
     * 设置商品类型
     *
     * @param goodsMoveSelectType
     */
    public void setGoodsMoveSelectType(GoodsMoveSelectType goodsMoveSelectType) {
        // Only affects detail lines created after this point; lines already stored keep their
        // package promotion or lack of one.
        this.goodsMoveSelectType = goodsMoveSelectType;
        notifyDataSetChanged();
    }

    /**
     * 设置为退货
     *
     * @param returnMode
     */
    public void setReturn(boolean returnMode) {
        this.returnMode = returnMode;
    }


    /**
     * 设置接口
     */
    public void setInterface(Callback callback) {
        this.callback = callback;
    }

    // ================================= 功能函数 ==========================================

    /**
     * 生成数量文本
     *
     * @param goodsVoForMove
     * @param txViewId
     * @return
     */
    private String buildQtyText(GoodsVoForMove goodsVoForMove, int txViewId) {

        // Picks the quantity set from the target view id: last sale, outbound stock or on-car
        // stock. Any other id returns an empty string.
        String qtyText = "";
        switch (txViewId) {
            case R.id.txt_previous_sales_qty:
            /* 上次销售*/
                if (Goods.SaleMode.threeUnitSales.equals(goodsVoForMove.getSaleMode())) { //三管
                    // Pieces are joined with no separator: quantity then unit for each level the
                    // sale mode uses, big to small. Example: three-unit goods give lu quantity +
                    // lu unit + mid quantity + mid unit + small quantity + small unit.
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getSaleLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getSaleMidQty()) + ObjectUtils.toString(goodsVoForMove.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getSaleQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goodsVoForMove.getSaleMode())) {//大小管
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getSaleLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getSaleQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goodsVoForMove.getSaleMode())) {//整件
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getSaleLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit());
                } else {//散装
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getSaleQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                }
                break;
            case R.id.txt_move_qty:
            /* 移库*/
                if (Goods.SaleMode.threeUnitSales.equals(goodsVoForMove.getSaleMode())) { //三管
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getOutStockLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getOutStockMidQty()) + ObjectUtils.toString(goodsVoForMove.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getOutStockQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goodsVoForMove.getSaleMode())) {//大小管
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getOutStockLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getOutStockQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goodsVoForMove.getSaleMode())) {//整件
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getOutStockLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit());
                } else {//散装
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getOutStockQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                }
                break;
            case R.id.txt_this_car_qty:
            /* 车上库存*/
                if (Goods.SaleMode.threeUnitSales.equals(goodsVoForMove.getSaleMode())) { //三管
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getStockLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getStockMidQty()) + ObjectUtils.toString(goodsVoForMove.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getStockQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goodsVoForMove.getSaleMode())) {//大小管
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getStockLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getStockQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goodsVoForMove.getSaleMode())) {//整件
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getStockLuQty()) + ObjectUtils.toString(goodsVoForMove.getLuUnit());
                } else {//散装
                    qtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsVoForMove.getStockQty()) + ObjectUtils.toString(goodsVoForMove.getUnit());
                }
                break;
        }
        return qtyText;
    }


    /**
     * 如果 移库单行有行项目背景
     * 色需要特殊显示
     *
     * @param viewHolder
     * @param move
     */
    private void updateItemBackground(ViewHolder viewHolder, MoveOrder move) {
        // Rows that hold any move detail get the fixed selected colour; others get the selector
        // drawable, so the highlight clears once a row's details are removed.
        if (move.haveMoveOrderDtl()) {
            viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
        } else {
            viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * 获取商品的移库单行
     */
    private MoveOrder getOrderForGoods(String goodsId) {
        // The new MoveOrder is not added to moveOrders here; it only joins the list when a keypad
        // confirm stores a positive quantity through addMoveOrder.
        MoveOrder moveOrder = findOrderByGoodsId(goodsId);
        if (moveOrder == null) {
            moveOrder = new MoveOrder();
        }
        return moveOrder;
    }


    /**
     * 从本地订单行中
     * 根据goodsId取单行
     */
    private MoveOrder findOrderByGoodsId(String goodsId) {
        // Linear scan returning the first row whose goods id matches. A null or empty list gives
        // null, and StringUtils.equals is null-safe, so a null id matches a row whose goods id is
        // null.
        if (CollectionUtils.isNotEmpty(moveOrders)) {
            for (MoveOrder order : moveOrders) {
                if (StringUtils.equals(order.getGoodsId(), goodsId)) {
                    return order;
                }
            }
        }
        return null;
    }

    /**
     * 显示商品的大、中、小单位移库数量
     */
    private void bindMoveNumbers(ViewHolder viewHolder, String goodsId) {
        // Each branch sets visibility on all three quantity fields, because recycled row views can
        // still hold another row's state.
        MoveOrder moveOrder = getOrderForGoods(goodsId);
        // With details, each unit field is shown only if that unit has a line, in the normal
        // number colour.
        if (moveOrder.haveMoveOrderDtl()) {
            if (moveOrder.getMoveOrderDtlSmall() != null) {
                viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                viewHolder.setText(R.id.txt_num_small, OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlSmall()));
                viewHolder.setTextColor(R.id.txt_num_small,
                        editActivity.getResources().getColor(R.color.num_text));
            } else {
                viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
            }
            if (moveOrder.getMoveOrderDtlCenter() != null) {
                viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                viewHolder.setText(R.id.txt_num_center, OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlCenter()));
                viewHolder.setTextColor(R.id.txt_num_center,
                        editActivity.getResources().getColor(R.color.num_text));
            } else {
                viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
            }
            if (moveOrder.getMoveOrderDtlBig() != null) {
                viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                viewHolder.setText(R.id.txt_num_big, OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlBig()));
                viewHolder.setTextColor(R.id.txt_num_big,
                        editActivity.getResources().getColor(R.color.num_text));
            } else {
                viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
            }
        } else {
            // With no details, the small field shows a grey "0" and the other two fields are
            // hidden.
            viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
            viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
            viewHolder.setText(R.id.txt_num_small, "0");
            viewHolder.setTextColor(R.id.txt_num_small,
                    editActivity.getResources().getColor(R.color.common_gray_text));
        }
        updateItemBackground(viewHolder, moveOrder);
    }

    /**
     * 添加订单项
     *
     * @param moveOrder
     */
    private void addMoveOrder(MoveOrder moveOrder) {
        // The contains guard stops the same order being listed twice when one confirm stores
        // several units. mSetMoveOrders still fires on every call.
        if (!moveOrders.contains(moveOrder)) {
            moveOrders.add(moveOrder);
        }
        callback.mSetMoveOrders(moveOrder);
    }

    /**
     * 调出双单位输入框
     *
     * @param moveOrder
     * @param goodsVo
     */
    private void editBigSmallQty(final MoveOrder moveOrder, final GoodsVoForMove goodsVo) {
        // Keypad start values come from the order's existing lines, or from defaults built from
        // the goods when a unit has no line yet.
        MoveDtl moveDtlBig;
        MoveDtl moveDtlSmall;
        if (moveOrder.getMoveOrderDtlBig() != null) {
            moveDtlBig = moveOrder.getMoveOrderDtlBig();
        } else {
            moveDtlBig = MoveOrderUtils.getMoveOrderDtlBig(goodsVo);
        }
        if (moveOrder.getMoveOrderDtlSmall() != null) {
            moveDtlSmall = moveOrder.getMoveOrderDtlSmall();
        } else {
            moveDtlSmall = MoveOrderUtils.getMoveOrderDtlSmall(goodsVo);
        }

        // Stock is checked in small units: the big quantity times goodsVo.getLuQty(), plus the
        // small quantity.
        keyboardManager.showDoubleKeyboard(false, goodsVo.getGoodsId(), null, warehouseOut, goodsVo.getLuQty(), moveDtlBig, moveDtlSmall, new DoubleKeyboardFragment.Callback() {

            @Override
            public boolean callback(String bigMoveQtyStr, String smallMoveQtyStr, String stockQty) {
                // stockQty arrives as text that may contain grouping commas; they are stripped so
                // it can be parsed as a number.
                if (StringUtils.isNotEmpty(stockQty)) {
                    stockQty = stockQty.replace(",", "");
                }
                // If both fields are empty, nothing on the order changes; the callback only
                // recalculates totals and returns true.
                if (StringUtils.isNotEmpty(bigMoveQtyStr) || StringUtils.isNotEmpty(smallMoveQtyStr)) {
                    BigDecimal bigMoveQty = NumberUtils.toBigDecimal(bigMoveQtyStr);
                    BigDecimal smallMoveQty = NumberUtils.toBigDecimal(smallMoveQtyStr);

                    // The check runs before the all-zero test and in double arithmetic. Example:
                    // luQty 12, 2 big and 5 small gives 2×12+5 = 29; stock "1,000" becomes 1000
                    // and passes, stock "20" shows the toast. On failure it returns false before
                    // any order change or total update.
                    if (checkStockLimit) {
                        BigDecimal luQty = goodsVo.getLuQty();
                        double moveQty = 0;
                        if (StringUtils.isNotEmpty(bigMoveQtyStr)) {
                            moveQty = NumberUtils.multiply(bigMoveQty, luQty).doubleValue();
                        }
                        if (StringUtils.isNotEmpty(smallMoveQtyStr)) {
                            moveQty = NumberUtils.add(moveQty, NumberUtils.toDouble(smallMoveQty)).doubleValue();
                        }
                        if (moveQty > NumberUtils.toDouble(stockQty)) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                    }

                    // Both quantities zero removes the whole order through the callback instead of
                    // clearing single units here.
                    if (!NumberUtils.isNotZero(bigMoveQty) && !NumberUtils.isNotZero(smallMoveQty)) {
                        callback.mRemoveMoveOrder(moveOrder);
                    } else {
                        // Only a positive quantity creates a line; zero or negative removes that
                        // unit's line. Each positive unit gets a new MoveDtl, replacing any
                        // earlier line on the order.
                        if (NumberUtils.isNotZero(bigMoveQty) && bigMoveQty.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtlBigInner = new MoveDtl();
                            moveDtlBigInner.setGoods(goodsVo.getGoodsId());
                            // The package promotion is copied only in promotion selection mode and
                            // only when the goods have one.
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                moveDtlBigInner.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            moveDtlBigInner.setMoveUnit(goodsVo.getLuUnit());
                            moveDtlBigInner.setMoveQty(bigMoveQty);
                            moveOrder.setMoveOrderDtlBig(goodsVo, moveDtlBigInner);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }

                        // Handled separately from the big unit, so one confirm can keep one unit
                        // and drop the other. Example: big 0 and small 3 removes the big line and
                        // stores a small line of 3.
                        if (NumberUtils.isNotZero(smallMoveQty) && smallMoveQty.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtlSmallInner = new MoveDtl();
                            moveDtlSmallInner.setGoods(goodsVo.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                moveDtlSmallInner.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            moveDtlSmallInner.setMoveUnit(goodsVo.getUnit());
                            moveDtlSmallInner.setMoveQty(smallMoveQty);
                            moveOrder.setMoveOrderDtlSmall(goodsVo, moveDtlSmallInner);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    }
                    // Refresh happens only when something was typed; total recalculation on the
                    // next line runs in every case that reaches it.
                    callback.mNotifyDataSetChanged();
                }
                callback.mCalculateTotal();
                return true;
            }
        });
    }


    /**
     * 调出三单位输入框
     *
     * @param moveOrder
     * @param goodsVo
     */
    private void editThreeUnitQty(final MoveOrder moveOrder, final GoodsVoForMove goodsVo) {
        // Like editBigSmallQty, existing unit lines seed the keypad and defaults fill any missing
        // unit.
        MoveDtl moveOrderDtlBig;
        MoveDtl moveOrderDtlCenter;
        MoveDtl moveOrderDtlSmall;
        if (moveOrder.getMoveOrderDtlBig() != null) {
            moveOrderDtlBig = moveOrder.getMoveOrderDtlBig();
        } else {
            moveOrderDtlBig = MoveOrderUtils.getMoveOrderDtlBig(goodsVo);
        }
        if (moveOrder.getMoveOrderDtlCenter() != null) {
            moveOrderDtlCenter = moveOrder.getMoveOrderDtlCenter();
        } else {
            moveOrderDtlCenter = MoveOrderUtils.getMoveOrderDtlCenter(goodsVo);
        }
        if (moveOrder.getMoveOrderDtlSmall() != null) {
            moveOrderDtlSmall = moveOrder.getMoveOrderDtlSmall();
        } else {
            moveOrderDtlSmall = MoveOrderUtils.getMoveOrderDtlSmall(goodsVo);
        }
        // The keypad gets both conversion factors, goodsVo.getLuQty() and goodsVo.getMidQty(),
        // along with the three starting lines.
        keyboardManager.showThreeKeyboard(false, goodsVo.getGoodsId(), warehouseOut, goodsVo.getLuQty(), goodsVo.getMidQty(), moveOrderDtlBig, moveOrderDtlCenter, moveOrderDtlSmall, new ThreeKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigMoveQtyStr, String centreMoveQtyStr, String smallMoveQtyStr, String stockQty) {
                // Grouping commas are removed so the stock text can be parsed as a number.
                if (StringUtils.isNotEmpty(stockQty)) {
                    stockQty = stockQty.replace(",", "");
                }
                // If all three fields are empty, the order is left unchanged and only totals are
                // recalculated.
                if (StringUtils.isNotEmpty(bigMoveQtyStr) || StringUtils.isNotEmpty(centreMoveQtyStr) || StringUtils.isNotEmpty(smallMoveQtyStr)) {
                    BigDecimal bigMoveQty = NumberUtils.toBigDecimal(bigMoveQtyStr);
                    BigDecimal midMoveQty = NumberUtils.toBigDecimal(centreMoveQtyStr);
                    BigDecimal smallMoveQty = NumberUtils.toBigDecimal(smallMoveQtyStr);

                    // Here the all-zero test comes before the stock check, so clearing a row is
                    // never blocked by the stock limit.
                    if (!NumberUtils.isNotZero(bigMoveQty) && !NumberUtils.isNotZero(midMoveQty) && !NumberUtils.isNotZero(smallMoveQty)) {
                        callback.mRemoveMoveOrder(moveOrder);
                    } else {
                        // Stock is summed in small units with BigDecimal. Example: luQty 24,
                        // midQty 6, entries 1/2/3 give 24+12+3 = 39. If that is greater than the
                        // parsed stock, the toast shows and false is returned with the order
                        // unchanged.
                        if (checkStockLimit) {
                            BigDecimal luQty = goodsVo.getLuQty();
                            BigDecimal midQty = goodsVo.getMidQty();
                            BigDecimal moveQty = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigMoveQtyStr)) {
                                moveQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigMoveQtyStr), luQty);
                            }
                            if (NumberUtils.isNotZero(centreMoveQtyStr)) {
                                moveQty = NumberUtils.add(moveQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centreMoveQtyStr), midQty));
                            }
                            if (NumberUtils.isNotZero(smallMoveQtyStr)) {
                                moveQty = NumberUtils.add(moveQty, NumberUtils.toBigDecimal(smallMoveQtyStr));
                            }
                            if (moveQty.compareTo(NumberUtils.toBigDecimal(stockQty)) == 1) {
                                ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                return false;
                            }
                        }

                        // A positive big quantity gets a new line in the big unit; zero or
                        // negative removes the big line.
                        if (NumberUtils.isNotZero(bigMoveQty) && bigMoveQty.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtlBig = new MoveDtl();
                            moveDtlBig.setGoods(goodsVo.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                moveDtlBig.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            moveDtlBig.setMoveUnit(goodsVo.getLuUnit());
                            moveDtlBig.setMoveQty(bigMoveQty);
                            moveOrder.setMoveOrderDtlBig(goodsVo, moveDtlBig);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }

                        // Same rule for the middle unit, using goodsVo.getMidUnit() and the
                        // order's centre-line setter and remover.
                        if (NumberUtils.isNotZero(midMoveQty) && midMoveQty.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtlCenter = new MoveDtl();
                            moveDtlCenter.setGoods(goodsVo.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                moveDtlCenter.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            moveDtlCenter.setMoveUnit(goodsVo.getMidUnit());
                            moveDtlCenter.setMoveQty(midMoveQty);
                            moveOrder.setMoveOrderDtlCenter(goodsVo, moveDtlCenter);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlCetner();
                        }

                        // Same rule for the small unit; the three units are judged one by one, so
                        // any mix of kept and dropped lines can result.
                        if (NumberUtils.isNotZero(smallMoveQty) && smallMoveQty.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtlSmall = new MoveDtl();
                            moveDtlSmall.setGoods(goodsVo.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                moveDtlSmall.setPackagePromotion(goodsVo.getPackagePromotion());
                            }
                            moveDtlSmall.setMoveUnit(goodsVo.getUnit());
                            moveDtlSmall.setMoveQty(smallMoveQty);
                            moveOrder.setMoveOrderDtlSmall(goodsVo, moveDtlSmall);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    }
                    // Refresh only after non-empty input; totals are recalculated on the next line
                    // in every case that reaches it.
                    callback.mNotifyDataSetChanged();
                }
                callback.mCalculateTotal();
                return true;
            }
        });

    }

    /**
     * 编辑单个数量
     *
     * @param moveOrder
     * @param goodsVo
     */
    private void editSingleQty(final MoveOrder moveOrder, final GoodsVoForMove goodsVo) {
        // Whole-case goods edit the big-unit quantity and unit; every other single-unit mode edits
        // the small unit, so the keypad opens with that unit's current value.
        BigDecimal qty = BigDecimal.ZERO;
        String unitId = "";
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            qty = moveOrder.getBigMoveQty();
            unitId = moveOrder.getBigMoveUnit();

        } else {
            qty = moveOrder.getSmallMoveQty();
            unitId = moveOrder.getSmallMoveUnit();
        }
        keyboardManager.show(false, qty, unitId, goodsVo.getGoodsId(), null, warehouseOut, new NumberKeyboardFragment.Callback() {

            @Override
            public boolean callback(String moveQtyStr, String stockQty) {
                // Grouping commas are removed before the stock text is parsed.
                if (StringUtils.isNotEmpty(stockQty)) {
                    stockQty = stockQty.replace(",", "");
                }
                // Empty input changes nothing and only recalculates totals; a zero entry removes
                // the whole order through the callback.
                if (StringUtils.isNotEmpty(moveQtyStr)) {
                    if (NumberUtils.isNotZero(moveQtyStr)) {
                        MoveDtl moveDtl = new MoveDtl();
                        moveDtl.setGoods(goodsVo.getGoodsId());
                        if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                            moveDtl.setPackagePromotion(goodsVo.getPackagePromotion());
                        }
                        // The entered number is compared directly with the parsed stock. A value
                        // greater than stock shows the toast and returns false before the order
                        // changes.
                        if (checkStockLimit && NumberUtils.toBigDecimal(moveQtyStr).compareTo(NumberUtils.toBigDecimal(stockQty)) == 1) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                        // Whole-case goods store the entry as the big-unit line; other modes store
                        // it as the small-unit line.
                        if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                            moveDtl.setMoveUnit(goodsVo.getLuUnit());
                            moveDtl.setMoveQty(NumberUtils.toBigDecimal(moveQtyStr));
                            moveOrder.setMoveOrderDtlBig(goodsVo, moveDtl);
                        } else {
                            moveDtl.setMoveUnit(goodsVo.getUnit());
                            moveDtl.setMoveQty(NumberUtils.toBigDecimal(moveQtyStr));
                            moveOrder.setMoveOrderDtlSmall(goodsVo, moveDtl);
                        }
                        // Runs after the line is set, so the order is listed and reported with its
                        // new quantity.
                        addMoveOrder(moveOrder);
                    } else {
                        // Removal is left to the receiver; this adapter's list still holds the
                        // order until the receiver changes it.
                        callback.mRemoveMoveOrder(moveOrder);
                    }
                    callback.mNotifyDataSetChanged();
                }
                // Totals are recalculated after every confirmed entry that passed the stock check,
                // including empty input.
                callback.mCalculateTotal();
                return true;
            }
        });
    }

}
