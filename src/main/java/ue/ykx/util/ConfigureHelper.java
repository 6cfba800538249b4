/*
 * Holds a static map of configuration values keyed by Code and turns them into typed settings:
 * flags, integer scales and limits, a split list of settlement types, and start dates counted back
 * from now. initConfigure must be given the map first; before that, or when a key is missing, each
 * getter returns its own default. Values are parsed on every call, so a non-numeric string for an
 * integer setting makes that getter throw NumberFormatException.
 */
package ue.ykx.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ConfigureHelper {

	/**
	 * Holds the caller's map itself, not a copy, so later changes to that map show through every
	 * getter.
	 */
	private static HashMap<Code, String> configMap = null;

	public enum Code {
		PDA_SearchDateRange, // [数据结果]中订单的数据查询日期范围,0表示本月
		PDA_ReportDateRange, // [报表分析]中订单的数据查询日期范围
		PDA_DataDateRange, // [数据管理]中订单的初始数据日期创建范围
		PDA_Price_Scale, // 要求显示到小数点后第几位
		PDA_Qty_Scale, // 要求显示到小数点后第几位
		PDA_Money_Scale, // 要求显示到小数点后第几位
		PDA_Exit_PWD, // 平板系统的退出密码
		Goods_Add_NoBarcode, // 是否允许无码商品新建,0表示不允许,1表示允许
		Goods_Add_SaleOrder, // 是否允许开单时新增商品,0表示不允许,1表示允许
		Stock_Enough, // 当库存小于该值则使用不同的颜色提示();0表示不提示
		Order_LowWholeDiscount, // 当整单的折扣率小于这个值时, 需要管理员确认;配置为：100表示不能改折扣；配置为：0，表示改折扣不需要确认；0<配置<100，表示改折扣要管理员确认。前端控制
		Order_Discount_Memory, // 开单时是否采用订单的折扣率，0表示不采用，1表示采用
		Order_Qty_Memory, // 整送赠是否采用上次订单的值，0表示不采用，1表示采用
		Order_Settletype, // 结算方式（当只有一种结算方式时，开单不显示结算方式，当有多种结算方式时，前端下拉显示这些值，以“,”分隔）
		OrderSearch_SummaryShow, // 在订单查询中是否显示汇总信息,0表示不显示,1表示按单据金额之和汇总,2表示按金额来汇总
		Microshop_Property_One, // 精选微商品目录中的商品多户型下的属性1(颜色、样式等等）
		Microshop_Property_Two, // 精选微商品目录中的商品多户型下的属性2(颜色、样式等等）
		Microshop_Property_Three, // 精选微商品目录中的商品多户型下的属性3(颜色、样式等等）
		Microshop_Property_Four, // 精选微商品目录中的商品多户型下的属性4(颜色、样式等等）

		PDA_Goods_Property_One, // 样式
		PDA_Goods_Property_Two, // 季节
		PDA_Goods_Property_Three, // 性别\目标人群
		PDA_Goods_Property_Four, // 风格
	}

	/**
	 * 是否采用订单的折扣率，0表示不采用，1表示采用
	 */
	public static boolean getOrderDiscountMemory() {
		boolean result = false;
		if (configMap != null) {
			String value = configMap.get(Code.Order_Discount_Memory);
			// Any value other than exactly "1", including null or "true", reads as false.
			result = "1".equals(value);
		}
		return result;
	}

	/**
	 * 如果不能修改折扣率，该值没有意义。 配置为：100表示不能改折扣 配置为：0，表示改折扣不需要确认 0<配置<100，表示改折扣要管理员确认
	 */
	public static int getOrderLowWholeDiscount() {
		// With no value the result is 100, the same as a configured 100.
		int result = 100;
		if (configMap != null) {
			String value = configMap.get(Code.Order_LowWholeDiscount);
			if (value != null) {
				result = Integer.parseInt(value);
			}
		}
		return result;
	}

	/**
	 * 整送赠是否采用上次订单的值，0表示不采用，1表示采用
	 */
	public static boolean getOrderQtyMemory() {
		boolean result = false;
		if (configMap != null) {
			String value = configMap.get(Code.Order_Qty_Memory);
			result = "1".equals(value);
		}
		return result;
	}

	/*****
	 * 结算方式（当只有一种结算方式时，开单不显示结算方式，当有多种结算方式时，前端下拉显示这些值，以“,”分隔）
	 */
	public static List<String> getOrderSettletype() {
		List<String> list = null;
		if (configMap != null) {
			String value = configMap.get(Code.Order_Settletype);
			if (value != null) {
				// Example: "cash,card" gives a two-element list, and "a,," gives just ["a"]
				// because split drops trailing empty strings. The list from Arrays.asList is
				// fixed-size, and a missing value returns null rather than an empty list.
				list = Arrays.asList(value.split(","));

			}
		}
		return list;
	}

	/**
	 * @description 数据管理中订单的初始数据日期范围,值为距今的天数
	 */
	public static Date getPdaDataDateRange() {
		Date date = null;
		if (configMap != null) {
			String value = configMap.get(Code.PDA_DataDateRange);
			if (value != null) {
				int day = Integer.parseInt(value);
				Date now = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(now);
				// Subtracting days through the DATE field rolls across month boundaries: value 10
				// on March 5 of a non-leap year gives February 23, keeping the current time of
				// day.
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) - day);
				date = cal.getTime();

			}
		}
		return date;
	}

	public static String getPdaExitPwd() {
		// Unlike the numeric getters, an unset password gives null rather than a default.
		return configMap == null ? null : configMap.get(Code.PDA_Exit_PWD);
	}

	public static String getPdaGoodsPropertyFour() {
		return configMap == null ? null : configMap.get(Code.PDA_Goods_Property_Four);
	}

	public static String getPdaGoodsPropertyOne() {
		return configMap == null ? null : configMap.get(Code.PDA_Goods_Property_One);
	}

	public static String getPdaGoodsPropertyThree() {
		return configMap == null ? null : configMap.get(Code.PDA_Goods_Property_Three);
	}

	public static String getPdaGoodsPropertyTwo() {
		return configMap == null ? null : configMap.get(Code.PDA_Goods_Property_Two);
	}

	/**
	 * 要求显示到小数点后第几位
	 */
	public static int getPdaMoneyScale() {
		// Money and price scales default to 2 decimal places.
		int result = 2;
		if (configMap != null) {
			String value = configMap.get(Code.PDA_Money_Scale);
			if (value != null) {
				result = Integer.parseInt(value);
			}
		}
		return result;
	}

	/**
	 * 要求显示到小数点后第几位
	 */
	public static int getPdaPriceScale() {
		int result = 2;
		if (configMap != null) {
			String value = configMap.get(Code.PDA_Price_Scale);
			if (value != null) {
				result = Integer.parseInt(value);
			}
		}
		return result;
	}

	/**
	 * @description 要求显示到小数点后第几位,默认0位
	 */
	public static int getPdaQtyScale() {
		// Quantities default to 0 decimals, so they show as whole numbers unless configured.
		int result = 0;
		if (configMap != null) {
			String value = configMap.get(Code.PDA_Qty_Scale);
			if (value != null) {
				result = Integer.parseInt(value);
			}
		}
		return result;
	}

	/**
	 * @description 报表分析中订单的数据查询日期范围,值为距今的天数
	 */
	public static Date getPdaReportDateRange() {
		Date date = null;
		if (configMap != null) {
			String value = configMap.get(Code.PDA_ReportDateRange);
			if (value != null) {
				int day = Integer.parseInt(value);
				Date now = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(now);
				// Same day arithmetic as getPdaDataDateRange, also keeping the current time of
				// day.
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) - day);
				date = cal.getTime();

			}
		}
		return date;
	}

	/**
	 * @description 数据结果中订单的数据查询日期范围,0表示本月;1表示近一个月;2表示近二个月
	 */
	public static Date getPdaSearchDateRange() {
		Date date = null;
		if (configMap != null) {
			String value = configMap.get(Code.PDA_SearchDateRange);
			if (value != null) {
				int month = Integer.parseInt(value);
				Date now = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(now);
				// Months roll back across years, e.g. value 2 in February gives December of the
				// year before, same day and time; value 0 returns the start of the current month.
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - month);
				if (month == 0) {
					cal.set(Calendar.DATE, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
				}
				date = cal.getTime();
			}
		}
		return date;
	}

	/**
	 * 当库存小于该值则使用不同的颜色提示();0表示不提示
	 */
	public static int getStockEnough() {
		// The default 0 matches the configured value that turns the stock hint off.
		int result = 0;
		if (configMap != null) {
			String value = configMap.get(Code.Stock_Enough);
			if (value != null) {
				result = Integer.parseInt(value);
			}
		}
		return result;
	}

	public static void initConfigure(HashMap<Code, String> map) {
		// Replaces the whole map; passing null returns every getter to its default.
		configMap = map;
	}

	/**
	 * 是否允许无码商品新建,0表示不允许,1表示允许
	 */
	public static boolean isGoodsAddNoBarcode() {
		boolean result = false;
		if (configMap != null) {
			String value = configMap.get(Code.Goods_Add_NoBarcode);
			result = "1".equals(value);
		}
		return result;
	}

	/**
	 * 是否允许开单时新增商品,0表示不允许,1表示允许
	 */
	public static boolean isGoodsAddSaleOrder() {
		boolean result = false;
		if (configMap != null) {
			String value = configMap.get(Code.Goods_Add_SaleOrder);
			result = "1".equals(value);
		}
		return result;
	}

	/**
	 * 在订单查询中是否显示汇总信息,0表示不显示,1表示按单据金额之和汇总,2表示按金额来汇总
	 */
	public static boolean isOrderSearchSummaryShow() {
		boolean result = false;
		if (configMap != null) {
			String value = configMap.get(Code.OrderSearch_SummaryShow);
			// Only "1" and "2" return true.
			result = "1".equals(value) || "2".equals(value);
		}
		return result;
	}
}
