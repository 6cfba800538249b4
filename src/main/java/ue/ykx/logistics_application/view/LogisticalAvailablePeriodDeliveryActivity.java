package ue.ykx.logistics_application.view;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.NumberKeyboardManager;

/**
 * The activity is its own View.OnClickListener, so its views can register this instance as their
 * click handler.
 */
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener
{
	private String customerId;               //客户id
	private String goodsId;
	private boolean billingReturn = false ;  //开单标记
	private boolean enablePriceChangeFlag = true;//是否能够修改单价
	private int billType;

	private ArrayList<SelectorObject> returnReasonOptions;
	private List<String> returnReasons;

	private boolean isFirst = true;
	private String approveModifiedPriceControl;
	private String approveUnnormalPriceControl;

	/**
	 * Compare this with compareTo, not equals: BigDecimal equals also checks scale, so 100 and
	 * 100.00 would count as different.
	 */
	private BigDecimal discountRate = new BigDecimal(100) ; //折让比率
	/**
	 * Kept apart from discountRate so both values exist at once; both start at the same 100.
	 */
	private BigDecimal currentDiscountRate = new BigDecimal(100) ;
	private boolean isChanged = false;

    private boolean isSubmitted = false;

	private SelectorObject selectedCustomer;
	private Order.Type orderType;

	/**
	 * Starts at one rather than zero, so multiplying or dividing by it before a real ratio is set
	 * leaves quantities unchanged and never throws on division by zero.
	 */
	private BigDecimal bigUnitRatio = BigDecimal.ONE;
	private BigDecimal centerUnitRatio = BigDecimal.ONE;
	private boolean autoConvert = true;
	private boolean hasPriceLimit = false;
	private boolean isAutoFill = false;


	private GoodsVo goods;
	private OrderDtlVo bigOrderDtl;

	private OrderDtlVo centerDtl;
	private OrderDtlVo bigDtl;
	private OrderDtlVo giftCenterDtl;
	private OrderDtlVo smallGiftDtl;
	private OrderDtlVo bigGiftDtl;

	private List<OrderDtlVo> smallOrderDtls;
	private List<OrderDtlVo> centerOrderDtls;
	private List<OrderDtlVo> bigOrderDtls;
	private List<OrderDtlVo> giftSmallDtls;
	private List<OrderDtlVo> giftCenterDtls;
	private List<OrderDtlVo> giftBigDtls;

	private PullToRefreshSwipeMenuListView listView;

	private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;
	private TextView confirmView;
	private  Billing billing;

	private TextView labelGoodsCode;
	private EditText editPrice;
	private TextView labelRemain;
	private EditText editStock;
	private EditText bigPriceEdit;
	private EditText bigQtyEdit;
	private EditText centerQtyEdit;
	private EditText qtyEdit;
	private EditText discountEdit;
	private EditText discountEdit2;
	private TextView giftNumSmallText;
	private TextView labelBatch;
	private EditText editBatch;
	private TextView labelExpire;
	private TextView labelTax;
	private TextView labelAvailable;
	private TextView labelLocked;
	private TextView labelTotal;
	private TextView returnReasonText;
	private TextView bigUnitLabel;
	private TextView centerUnitLabel;
	private TextView bigUnitNameLabel;
	private TextView centerUnitNameLabel;
	private TextView giftBigLabel;
	private TextView bigLabel;
	private TextView bigLuLabel;
	private EditText remarkEdit;
	private EditText editRemark;
	private EditText bigPriceEdit2;
	private TextView giftTypeText;
	private TextView goodsNameText;


	private NumberKeyboardManager numberKeyboard;
	private boolean isRefreshing;
	private ArrayList<SelectorObject> giftTypeOptions;
	private List<String> giftTypes;
	private List<GoodsStockAvailablePeriod> availablePeriods;

	private String pendingPeriod;
}
