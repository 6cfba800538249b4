/*
 * Shows a keypad for entering one goods line's quantity in big and small units, and hands both
 * texts plus a stock figure to a Callback. Setters store the detail objects, ids, luQty and the
 * car-sale flag. bindKeyboard then reads those fields to label units and show or hide rows. When
 * isCarSale is false it also starts loadAvailableQty, so all of these must be set before binding.
 * The async result fills the stock row and availableQtyText, which enterClick passes on with the
 * two quantities. initLayoutSwitch and onClick move the highlighted row and the setSelectTv target
 * between the two inputs.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 录入双键盘Fragment
 */
public class DoubleKeyboardFragment extends BaseKeyboardFragment {

    /**
     * Receives the entered quantities. packUpClick passes three nulls. availableQty stays null
     * until a stock load has succeeded with an availableQty value.
     */
    public interface Callback {

        /**
         * @param numBig 输入的大件商品数量
         * @param numSmall 输入的小件商品数量
         * @param availableQty 可用库存
         */
        boolean callback(String numBig, String numSmall, String availableQty);
    }

    private TextView textNumBig;
    private TextView textNumSmall;
    private TextView textSaleQty;

    private Callback callback;

    private String numBig;

    private String numSmall;

    /**
     * Detail objects of four kinds, each held as a big/small pair. initInputViews takes unit
     * labels from the first kind whose big object is non-null, in this order: order line, move,
     * purchase, order stock.
     */
    private OrderStockDtlVo orderStockDtlSmall;

    private OrderStockDtlVo orderStockDtlBig;

    private OrderDtlVo orderDtlBig;

    private OrderDtlVo orderDtlSmall;

    private MoveDtl moveDtlBig;

    private MoveDtl moveDtlSmall;

    private PurchaseDtl purchaseDtlSmall;

    private PurchaseDtl purchaseDtlBig;

    private View layoutBig;
    private View layoutSmall;
    private View viewLine;
    private TableRow trSaleQty;

    /**
     * Defaults to true, which hides the stock row and skips the stock load.
     */
    private boolean isCarSale = true;
    
    private String goodsId;
   
    private String deliveryWarehouse;
    
    /**
     * Total available quantity as formatted text; stays null until a successful load that carries
     * availableQty.
     */
    private String availableQtyText;
    
    private String mOrderId;
    
	/**
	 * Divisor that splits the available quantity into a big-unit count and a small-unit remainder.
	 */
	private BigDecimal luQty = BigDecimal.ONE;

	private TextView txtRecentDiscountRate;

	private View vRecentDiscountRate;

	private TableRow trRecentDiscountRate;

	/**
	 * Read from preferences in initInputViews; zero hides the recent-discount row.
	 */
	private int recentDiscountRate = 0;


    /**
     * Picks the starting row from the is_default_big_num_print preference, which is true when
     * unset. The chosen row gets the selected background, the other gets the plain one, and
     * setSelectTv targets the chosen row's text view. This overrides the setSelectTv(textNumBig)
     * at the end of initInputViews, so it must run afterwards.
     */
    private void initLayoutSwitch(View rootView) {
        layoutBig = rootView.findViewById(R.id.layout_big);
        layoutSmall = rootView.findViewById(R.id.layout_small);

        layoutBig.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        boolean isDefaultBigNumPrint = SharedPreferencesUtils.getBoolean(getActivity(), "user",
                "is_default_big_num_print", true);

        if (isDefaultBigNumPrint) {
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);

            setSelectTv(textNumBig);
        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);

            setSelectTv(textNumSmall);
        }
    }

    private void initInputViews(View rootView) {
        viewLine = rootView.findViewById(R.id.v_line);
        trSaleQty = (TableRow)rootView.findViewById(R.id.tr_sale_qty);
        textSaleQty = (TextView)rootView.findViewById(R.id.txt_sale_qty);
      
        /** 最近折扣率 */
        txtRecentDiscountRate = (TextView) rootView.findViewById(R.id.txt_recent_discount_rate);
        vRecentDiscountRate = rootView.findViewById(R.id.v_recent_discount_rate);
        trRecentDiscountRate = (TableRow) rootView.findViewById(R.id.tr_recent_discount_rate);

        //读取本地保存的最近折扣率
        recentDiscountRate = SharedPreferencesUtils.getInt(getActivity(), "num", "discount", 0);
        if (recentDiscountRate != 0) {
        	trRecentDiscountRate.setVisibility(View.VISIBLE);
        	vRecentDiscountRate.setVisibility(View.VISIBLE);
        	txtRecentDiscountRate.setText(String.valueOf(recentDiscountRate) + "%");
        } else {
        	trRecentDiscountRate.setVisibility(View.GONE);
        	vRecentDiscountRate.setVisibility(View.GONE);
        }
        
        // The stock line and its divider show only when isCarSale is false, and only then is the
        // load started. goodsId, mOrderId and deliveryWarehouse must already be set by then.
        if(isCarSale){
            viewLine.setVisibility(View.GONE);
            trSaleQty.setVisibility(View.GONE);
        }else{
            viewLine.setVisibility(View.VISIBLE);
            trSaleQty.setVisibility(View.VISIBLE);
            loadAvailableQty();
        }
        
        textNumBig = (TextView)rootView.findViewById(R.id.txt_num_big);
        // Quantity watcher: empty text becomes "0" and the text passes radixPointCheck at its
        // default scale. Past the maximum, a toast shows and the final character is dropped. '-'
        // is not filtered here; setNumBig and setNumSmall strip it from initial values only.
        textNumBig.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int before, int count) {
                if (StringUtils.isEmpty(input)) {
                    textNumBig.setText("0");
                } else {
                    String text = FieldLengthLimit.radixPointCheck(input);
                    if (FieldLengthLimit.isGreaterThanMax(text)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        text = text.substring(0, text.length() - 1);
                    }
                    textNumBig.setText(text);
                }
            }
        });
        textNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        textNumSmall = (TextView)rootView.findViewById(R.id.txt_num_small);
        textNumSmall.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int before, int count) {
                if (StringUtils.isEmpty(input)) {
                    textNumSmall.setText("0");
                } else {
                    String text = FieldLengthLimit.radixPointCheck(input);
                    if (FieldLengthLimit.isGreaterThanMax(text)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        text = text.substring(0, text.length() - 1);
                    }
                    textNumSmall.setText(text);
                }
            }
        });
        textNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        TextView txtUnitBig = (TextView)rootView.findViewById(R.id.txt_unit_big);
        TextView txtUnitSmall = (TextView)rootView.findViewById(R.id.txt_unit_small);

        // A unit label changes only when the matching object has a non-empty unit. A small label
        // is set only inside the branch of its big counterpart's kind, so a small object of
        // another kind is ignored.
        if (orderDtlBig != null) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                txtUnitBig.setText(orderDtlBig.getSaleUnit());
            }
            if (orderDtlSmall != null) {
                if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                    txtUnitSmall.setText(orderDtlSmall.getSaleUnit());
                }
            }

        } else if (moveDtlBig != null) {
            if (StringUtils.isNotEmpty(moveDtlBig.getMoveUnit())) {
                txtUnitBig.setText(moveDtlBig.getMoveUnit());
            }
            if (moveDtlSmall != null) {
                if (StringUtils.isNotEmpty(moveDtlSmall.getMoveUnit())) {
                    txtUnitSmall.setText(moveDtlSmall.getMoveUnit());
                }
            }
        } else if (purchaseDtlBig != null) {
            if (StringUtils.isNotEmpty(purchaseDtlBig.getPurchaseUnit())) {
                txtUnitBig.setText(purchaseDtlBig.getPurchaseUnit());
            }
            if (purchaseDtlSmall != null) {
                if (StringUtils.isNotEmpty(purchaseDtlSmall.getPurchaseUnit())) {
                    txtUnitSmall.setText(purchaseDtlSmall.getPurchaseUnit());
                }
            }
        } else if (orderStockDtlBig != null) {
            if (StringUtils.isNotEmpty(orderStockDtlBig.getSaleUnit())) {
                txtUnitBig.setText(orderStockDtlBig.getSaleUnit());
            }
            if (orderStockDtlSmall != null) {
                if (StringUtils.isNotEmpty(orderStockDtlSmall.getSaleUnit())) {
                    txtUnitSmall.setText(orderStockDtlSmall.getSaleUnit());
                }
            }
        }

        // Provisional target; initLayoutSwitch, called next in bindKeyboard, sets the final one.
        setSelectTv(textNumBig);
    }

	/**
	 * 加载当前库存件数
	 */
	private void loadAvailableQty() {
		// Built from goodsId, mOrderId and deliveryWarehouse as they stand when the rows are
		// bound.
		LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(
				this.getActivity(), goodsId, mOrderId, deliveryWarehouse);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
				// A null result shows the sale_qty_null text; a non-SUCCESS status leaves the row
				// untouched.
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						Map goods = result.getGoods();
						if (goods != null && goods.size() > 0) {
							if (goods.get("availableQty") != null) {
								
								// The map value is turned into text and then into a BigDecimal,
								// and is also kept, formatted, in availableQtyText for enterClick.
								BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
								availableQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty);
								
								// Guards the division below, since BigDecimal.divideAndRemainder
								// throws ArithmeticException on a zero divisor.
								if(luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0){
									luQty = BigDecimal.ONE;
								}
				                // out[0] is the count of whole luQty-sized units and out[1] the
				                // remainder: 25 with luQty 12 gives 2 and 1.
				                BigDecimal[] out = availableQty.divideAndRemainder(luQty);
				                
				                // The row reads count, big unit, remainder, small unit, for
				                // example 2, the big unit, 1, the small unit. Only the order-line
				                // and move pairs build this text; any other kind leaves it empty.
				                String text = "";
				                if(orderDtlBig != null){
				                	text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(out[0]) + orderDtlBig.getSaleUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(out[1]) + orderDtlSmall.getSaleUnit();
				                }else if(moveDtlBig != null){
				                	text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(out[0]) + moveDtlBig.getMoveUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(out[1]) + moveDtlSmall.getMoveUnit();
				                }
								textSaleQty.setText(ObjectUtils.toString(text));
							} else {
								textSaleQty.setText(R.string.sale_qty_null);
							}
						} else {
							textSaleQty.setText(R.string.sale_qty_null);
						}
						break;
					default:
						break;
					}
				}else{
					textSaleQty.setText(R.string.sale_qty_null);
				}
			}
		});

		task.execute();
	}

    @Override
    protected void bindKeyboard(View rootView) {
        // Inputs are built first because initLayoutSwitch passes textNumBig or textNumSmall to
        // setSelectTv and must override the target set at the end of initInputViews.
        super.bindKeyboard(rootView);
        this.initInputViews(rootView);
        this.initLayoutSwitch(rootView);
    }

    @Override
    public boolean enterClick(View view) {
        // Sends the current texts and the latest stock text, which may still be null if the async
        // load has not finished.
        String tmpNumBig = textNumBig.getText().toString();
        String tmpNumSmall = textNumSmall.getText().toString();
        return callback.callback(tmpNumBig, tmpNumSmall, availableQtyText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_double_keyboard;
    }

    public String getmOrderId() {
		return mOrderId;
	}

	@Override
    public void onClick(View view) {
        // Same highlight switch as initLayoutSwitch, applied on tap; other ids fall through
        // without change.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_big:
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(textNumBig);
                break;
            case R.id.layout_small:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(textNumSmall);
                break;
        }
    }

    @Override
    public boolean packUpClick(View view) {
        // Three nulls tell the callback the keypad was dismissed, and its result is returned.
        return callback.callback(null, null, null);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Read only when the stock task is built at bind time.
     */
    public void setDeliveryWarehouse(String deliveryWarehouse) {
		this.deliveryWarehouse = deliveryWarehouse;
	}

    public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * Read only in initInputViews, so it must be called before binding.
	 */
	public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    /**
     * May be null or zero; the stock callback replaces either with one before dividing.
     */
    public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}

    public void setMoveDtlBig(MoveDtl moveDtl) {
        this.moveDtlBig = moveDtl;
    }

    public void setMoveDtlSmall(MoveDtl moveDtl) {
        this.moveDtlSmall = moveDtl;
    }

    /**
     * 设置大包初始数量
     * 
     * @param num 大包数量
     */
    public void setNumBig(String num) {
        if (num != null) {
            // Null keeps the earlier value, and every '-' is removed after omitZero.
            this.numBig = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    /**
     * 设置小包初始数量
     * 
     * @param num 小包数量
     */
    public void setNumSmall(String num) {
        if (num != null) {
            this.numSmall = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    /**
     * This object and orderDtlSmall supply the unit labels and the unit names in the stock text,
     * so they must be set before binding.
     */
    public void setOrderDtlBig(OrderDtlVo orderDtl) {
        this.orderDtlBig = orderDtl;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public void setOrderStockDtlBig(OrderStockDtlVo orderStockDtl) {
        this.orderStockDtlBig = orderStockDtl;
    }
    
    public void setOrderStockDtlSmall(OrderStockDtlVo orderStockDtlSmall) {
        this.orderStockDtlSmall = orderStockDtlSmall;
    }


    public void setPurchaseDtlBig(PurchaseDtl purchaseDtl) {
        this.purchaseDtlBig = purchaseDtl;
    }
    
    public void setPurchaseDtlSmall(PurchaseDtl purchaseDtl) {
        this.purchaseDtlSmall = purchaseDtl;
    }

	/**
	 * Read when the stock task is built, so it must be set before bindKeyboard.
	 */
	public void setmOrderId(String mOrderId) {
		this.mOrderId = mOrderId;
	}
}
