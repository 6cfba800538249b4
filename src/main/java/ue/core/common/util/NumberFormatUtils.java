/*
 * Formats numbers as text through shared DecimalFormat patterns, and each public method ends in
 * format(obj, default, pattern), which returns the default text when obj is null. When a caller
 * passes a decimal count, a new pattern is built for that call only from the first element of the
 * varargs. The two ten-thousand methods parse obj through toString, divide by 10000 and append the
 * static unit text that setThousand can replace for all later calls. Rounding is set to HALF_UP on
 * the shared instances once, in the static block.
 */
package ue.core.common.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 数值的格式化工具
 *
 */
public class NumberFormatUtils {
    /**
     * 一般整型格式
     */
    public static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("#0");

    /**
     * 整型格式，输出默认值
     */
    public static final String DEFAULT_INTEGER = INTEGER_FORMAT.format(0);

    /**
     * Always shows two decimal places and at least one integer digit, so 0.5 gives "0.50". Like
     * every pattern built here, the decimal separator comes from the default locale.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.00");

    /**
     * Formats zero once at class load, so it always has the same two-place shape as
     * DECIMAL_FORMAT.
     */
    public static final String DEFAULT_DECIMAL = DECIMAL_FORMAT.format(0);

    /**
     * This is a pattern string, not a formatter, and it is only used as the integer prefix in
     * formatToSmartGroupNoDecimalPlaceDecimal.
     */
    public static final String GROUP_INTEGER_FORMAT = "###,###,###,###,###,##0";

    public static final String DEFAULT_GROUP_INTEGER = "0";

    public static final DecimalFormat GROUP_DECIMAL_FORMAT = new DecimalFormat("###,###,###,###,###,##0.00");

    public static final String DEFAULT_GROUP_DECIMAL = GROUP_DECIMAL_FORMAT.format(0);

    /**
     * Uses the same pattern as GROUP_DECIMAL_FORMAT but is its own instance, and only the
     * ten-thousand methods use it.
     */
    public static final DecimalFormat GROUP_DECIMAL_THOUSAND_FORMAT = new DecimalFormat("###,###,###,###,###,##0.00");

    public static final String DEFAULT_GROUP_DECIMAL_THOUSAND = GROUP_DECIMAL_THOUSAND_FORMAT.format(0);

    /**
     * 默认格式
     */
    public static final DecimalFormat DEFAULT_FORMAT = GROUP_DECIMAL_FORMAT;

    /**
     * With HALF_UP, 0.125 at two places gives "0.13", where the DecimalFormat default of HALF_EVEN
     * would give "0.12".
     */
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

    /**
     * Because DEFAULT_FORMAT is GROUP_DECIMAL_FORMAT, this holds the same text as
     * DEFAULT_GROUP_DECIMAL.
     */
    private static final String DEFAULT_ZERO_TEXT = DEFAULT_FORMAT.format(0);

    /**
     * This static text is read on each call, so a setThousand call changes the output of both
     * ten-thousand methods from then on.
     */
    private static String tenThousandUnit = "万";


    /**
     * 设置缺省为四舍五入模式
     */
    static {
        INTEGER_FORMAT.setRoundingMode(ROUNDING_MODE);
        DECIMAL_FORMAT.setRoundingMode(ROUNDING_MODE);
        GROUP_DECIMAL_FORMAT.setRoundingMode(ROUNDING_MODE);
        GROUP_DECIMAL_THOUSAND_FORMAT.setRoundingMode(ROUNDING_MODE);
    }

    private NumberFormatUtils() {
    }

    /**
     * 格式化
     */
    public static String format(Object obj) {
        return format(obj, DEFAULT_ZERO_TEXT, DEFAULT_FORMAT);
    }

    /**
     * 格式化
     */
    public static String format(Object obj, String defaultVal, DecimalFormat decimalFormat) {
        // DecimalFormat.format(Object) only accepts Number, so a non-null String such as "12"
        // throws IllegalArgumentException instead of being parsed.
        return (obj != null) ? decimalFormat.format(obj) : defaultVal;
    }

    /**
     * 自定义保留小数位格式化
     */
    public static String formatToDecimal(Object obj, int... decimals) {
        DecimalFormat decimalFormat = DECIMAL_FORMAT;
        // Only decimals[0] is read and any further values are ignored. For example, 3 builds the
        // pattern "#0.000".
        if (ArrayUtils.isNotEmpty(decimals)) {
            int decimal = decimals[0];
            String format = "#0.";
            for (int index = 0; index < decimal; index++) {
                format += "0";
            }
            decimalFormat = new DecimalFormat(format);
            decimalFormat.setRoundingMode(ROUNDING_MODE);
        }
        // A null obj still gives DEFAULT_DECIMAL with two places, even when a different decimal
        // count was requested.
        return format(obj, DEFAULT_DECIMAL, decimalFormat);
    }

    /**
     * 按格式化规则进行格式化
     *
     * @param decimals 保留小数位
     */
    public static String formatToGroupDecimal(Object obj, int... decimals) {
        DecimalFormat decimalFormat = GROUP_DECIMAL_FORMAT;
        if (ArrayUtils.isNotEmpty(decimals)) {
            int decimal = decimals[0];
            String format = "###,###,###,###,###,##0";
            // The dot is only added for a positive count, so a count of 0 formats 1234.5 as
            // "1,235" under HALF_UP.
            if(decimal>0) {
            	format +=".";
            }
            for (int index = 0; index < decimal; index++) {
                format += "0";
            }
            decimalFormat = new DecimalFormat(format);
            decimalFormat.setRoundingMode(ROUNDING_MODE);
        }
        return format(obj, DEFAULT_GROUP_DECIMAL, decimalFormat);
    }

    /**
     * 按万位化格式化规则进行格式化
     *
     * @param decimals             保留小数位
     * @param isAddTenThousandUnit 是否追加万位单位
     */
    public static String formatToGroupThousandDecimal(Object obj, boolean isAddTenThousandUnit, int... decimals) {
        String value;
        if (obj == null) {
            value = DEFAULT_GROUP_DECIMAL_THOUSAND;
        } else {
            // Parsing toString lets both Number and numeric String values through, but text with
            // commas or letters throws NumberFormatException. A BigDecimal is reduced to double
            // precision.
            double doubleValue = Double.parseDouble(obj.toString());
            DecimalFormat decimalFormat = GROUP_DECIMAL_THOUSAND_FORMAT;
            if (ArrayUtils.isNotEmpty(decimals)) {
                int decimal = decimals[0];
                String format = "###,###,###,###,###,##0";
                if(decimal>0) {
                	format +=".";
                }
                for (int index = 0; index < decimal; index++) {
                    format += "0";
                }
                decimalFormat = new DecimalFormat(format);
                decimalFormat.setRoundingMode(ROUNDING_MODE);
            }
            // The value is scaled to units of ten thousand, so 123456 becomes 12.3456 and prints
            // as "12.35" with the default two places.
            value = format((Number) (doubleValue / 10000), DEFAULT_GROUP_DECIMAL_THOUSAND, decimalFormat);
            // The unit is appended whatever the magnitude is, so 500 prints as "0.05" followed by
            // the unit.
            if (isAddTenThousandUnit) {
                value += tenThousandUnit;
            }
        }
        return value;
    }

    /**
     * 格式化成整型字符串
     */
    public static String formatToInteger(Object obj) {
        // Uses HALF_UP with no decimals, so 2.5 gives "3" and 1234567 gives "1234567" with no
        // grouping.
        return format(obj, DEFAULT_INTEGER, INTEGER_FORMAT);
    }

    /**
     * 按智能格式化规则进行格式化，根据数值大小自动删除多余的0
     *
     * @param decimals
     *            保留小数位
     */
    public static String formatToSmartGroupNoDecimalPlaceDecimal(Object obj, int... decimals) {
        // When no count is passed, up to two decimals are kept.
        int decimal = 2;
        if (ArrayUtils.isNotEmpty(decimals)) {
            decimal = decimals[0];
        }
        String format = GROUP_INTEGER_FORMAT;
        if (decimal > 0) {
            format += ".";
        }
        for (int index = 0; index < decimal; index++) {
            // Each '#' is an optional digit, so trailing zeros are dropped: 1234.50 gives
            // "1,234.5" and 3.00 gives "3".
            format += "#";
        }
        // No rounding mode is set on this instance, so it keeps HALF_EVEN, and 0.125 gives "0.12"
        // here.
        DecimalFormat decimalFormat = new DecimalFormat(format);
        // A null obj gives the literal "0", unlike the other methods, which return a two-decimal
        // default.
        return format(obj, "0", decimalFormat);
    }

    /**
     * 按智能化万位化格式化规则进行格式化
     *
     * @param decimals 保留小数位
     */
    public static String formatToSmartGroupThousandDecimal(Object obj, int... decimals) {
        String value;
        if (obj == null) {
            value = DEFAULT_GROUP_DECIMAL_THOUSAND;
        } else {
            // Parsing happens before the range check, so any input that is not numeric throws even
            // when it would have been formatted as is.
            double doubleValue = Double.parseDouble(obj.toString());
            DecimalFormat decimalFormat = GROUP_DECIMAL_THOUSAND_FORMAT;
            if (ArrayUtils.isNotEmpty(decimals)) {
                int decimal = decimals[0];
                String format = "###,###,###,###,###,##0";
                if(decimal>0) {
                	format +=".";
                }
                for (int index = 0; index < decimal; index++) {
                    format += "0";
                }
                decimalFormat = new DecimalFormat(format);
                decimalFormat.setRoundingMode(ROUNDING_MODE);
            }
            // Only values strictly between -10000 and 10000 skip the unit, so 9999.5 gives
            // "9,999.50" and 10000 gives "1.00" plus the unit. In this branch a Number obj is
            // formatted as it is, and any other obj is formatted from the parsed value.
            if (doubleValue < 10000 && doubleValue > -10000) {
                // 不足一万，不显示单位，按原值输出
                value = format(obj instanceof Number ? obj : (Object) doubleValue, DEFAULT_GROUP_DECIMAL_THOUSAND, decimalFormat);
            } else {
                // 达到一万的数值，按万位单位输出
                value = format((Number) (doubleValue / 10000), DEFAULT_GROUP_DECIMAL_THOUSAND, decimalFormat);
                value += tenThousandUnit;
            }
        }
        return value;
    }

    /**
     * Replaces the unit for every later ten-thousand call. A null value would be appended as the
     * text "null" by string concatenation.
     */
    public static void setThousand(String thousand) {
        tenThousandUnit = thousand;
    }
}
