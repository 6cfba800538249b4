/*
 * Does null-tolerant arithmetic on boxed numbers and BigDecimal. Add, subtract and negate treat
 * null as zero, while multiply and divide return zero when an operand is null and divide also does
 * so for a zero divisor. Parsing helpers return a default value instead of failing on bad input.
 * Two spherical helpers work in metres on a sphere of radius 6371000 m, one giving the distance
 * between two points and one giving a bounding box. The class keeps no mutable state, and its
 * methods do not depend on each other, apart from the overload chains for the parsers.
 */
package ue.core.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 数值计算工具
 *
 */
public class NumberUtils {
    /**
     * Serves as the default for negate, toBigDecimal and toMinusBigDecimal. Since BigDecimal is
     * immutable, one shared instance is enough.
     */
    private static final BigDecimal ZERO_BIG_DECIMAL = BigDecimal.ZERO;

    private static final Long ZERO_LONG = 0L;

    /**
     * Only the BigDecimal divide uses this rounding mode.
     */
    private static final RoundingMode DIVISION_ROUNDING_MODE = RoundingMode.HALF_UP;

    private NumberUtils() {
    }

    /**
     * Null operands count as 0, so add(null, 2.5) is 2.5 and add(null, null) is 0.0, never null.
     */
    public static Double add(Double addent, Double augend) {
        double addentValue = addent == null ? 0 : addent;
        double augendValue = augend == null ? 0 : augend;
        addent = addentValue + augendValue;
        return addent;
    }

    public static Float add(Float addent, Float augend) {
        float addentValue = addent == null ? 0 : addent;
        float augendValue = augend == null ? 0 : augend;
        addent = addentValue + augendValue;
        return addent;
    }

    /**
     * The int sum wraps on overflow, so Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
     */
    public static Integer add(Integer addent, Integer augend) {
        int addentValue = (addent == null) ? 0 : addent;
        int augendValue = (augend == null) ? 0 : augend;
        addent = addentValue + augendValue;
        return addent;
    }

    public static Long add(Long addent, Long augend) {
        long addentValue = (addent == null) ? 0 : addent;
        long augendValue = (augend == null) ? 0 : augend;
        addent = addentValue + augendValue;
        return addent;
    }

    public static BigDecimal add(BigDecimal addent, BigDecimal augend) {
        addent = (addent == null) ? BigDecimal.ZERO : addent;
        augend = (augend == null) ? BigDecimal.ZERO : augend;
        addent = addent.add(augend);
        return addent;
    }

    /**
     * 除法
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 商
     */
    public static Double divide(Double dividend, Double divisor) {
        double quotient = 0;

        // A null or zero divisor yields 0 rather than Infinity or NaN, so divide(1.0, 0.0) is 0.0.
        // Since -0.0 != 0 is false, a -0.0 divisor also yields 0.
        if (dividend != null && divisor != null && divisor != 0) {
            quotient = dividend / divisor;
        }
        return quotient;
    }

    /**
     * 除法
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 商
     */
    public static Float divide(Float dividend, Float divisor) {
        float quotient = 0;

        if (dividend != null && divisor != null && divisor != 0) {
            quotient = dividend / divisor;
        }
        return quotient;
    }

    /**
     * 除法
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 商
     */
    public static Integer divide(Integer dividend, Integer divisor) {
        int quotient = 0;

        if (dividend != null && divisor != null && divisor != 0) {
            // Integer division truncates toward zero, so 7/2 is 3 and -7/2 is -3.
            quotient = dividend / divisor;
        }
        return quotient;
    }

    /**
     * 除法
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 商
     */
    public static Long divide(Long dividend, Long divisor) {
        long quotient = 0;

        if (dividend != null && divisor != null && divisor != 0) {
            quotient = dividend / divisor;
        }
        return quotient;
    }

    /**
     * 除法
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 商
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        BigDecimal quotient = BigDecimal.ZERO;

        // compareTo is used so that a divisor such as 0.00 counts as zero, which equals would not
        // do because it also compares scale.
        if (dividend != null && divisor != null && divisor.compareTo(BigDecimal.ZERO) != 0) {
            // The quotient always has scale 6 with HALF_UP, so 1/3 gives 0.333333 and 2/3 gives
            // 0.666667.
            quotient = dividend.divide(divisor, 6, DIVISION_ROUNDING_MODE);
        }

        return quotient;
    }

    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        //  角度换算为弧度
        latitude1 = Math.toRadians(latitude1);
        longitude1 = Math.toRadians(longitude1);
        latitude2 = Math.toRadians(latitude2);
        longitude2 = Math.toRadians(longitude2);
        //  需要代入公式的部分
        double t1 = Math.cos(latitude1) * Math.cos(longitude1) * Math.cos(latitude2) * Math.cos(longitude2);
        double t2 = Math.cos(latitude1) * Math.sin(longitude1) * Math.cos(latitude2) * Math.sin(longitude2);
        double t3 = Math.sin(latitude1) * Math.sin(latitude2);
        // Clamping keeps acos in its domain, because rounding can push the dot product for
        // identical points slightly past 1, and that would make the result NaN.
        double tt = Math.acos(Math.max(-1, Math.min(1, t1 + t2 + t3)));
        //返回距离
        return 6371000 * tt;
    }

    /**
     * Returns four values in the order [minLat, maxLat, minLng, maxLng], in degrees, for a square
     * of half-width distance metres around the point.
     */
    public static List<Double> getDistancePoint(double latitude, double longitude, double distance) {
        List<Double> points = new ArrayList<>();
        //计算经度弧度,从弧度转换为角度
        double dlng = 2 * Math.asin(Math.sin(distance / (2 * 6371000)) / Math.cos(Math.toRadians(latitude)));
        dlng = Math.abs(Math.toDegrees(dlng));
        //计算纬度角度
        double dlat = Math.abs(distance / 6371000);
        dlat = Math.abs(Math.toDegrees(dlat));
        points.add(latitude - dlat);
        points.add(latitude + dlat);
        points.add(longitude - dlng);
        points.add(longitude + dlng);
        return points;
    }

    /**
     * Greater Than
     *
     * @return boolean
     */
    public static boolean greaterThan(BigDecimal addent, BigDecimal augend) {
        // Compares through doubleValue, so BigDecimals that differ only beyond double precision
        // count as equal. A null on either side gives false.
        if (addent != null && augend != null && addent.doubleValue() > augend.doubleValue()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为0
     *
     * @return boolean
     */
    public static boolean isEmpty(BigDecimal hours) {
        // Only a non-null value equal to zero in any scale, such as 0 or 0.00, gives true, and
        // null gives false.
        if (hours != null && hours.compareTo(BigDecimal.ZERO) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否不为0
     *
     * @return boolean
     */
    public static boolean isNotZero(Integer days) {
        if (days != null && days != 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否不为0
     *
     * @return boolean
     */
    public static boolean isNotZero(String hours) {
        // Blank text gives false, "0.0" gives false, and text that is not numeric throws
        // NumberFormatException from parseDouble.
        if (StringUtils.isNotBlank(hours) && Double.parseDouble(hours) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否不为0
     *
     * @return boolean
     */
    public static boolean isNotZero(BigDecimal hours) {
        // Goes through doubleValue, so a tiny nonzero value such as 1E-400 converts to 0.0 and
        // gives false.
        if (hours != null && hours.doubleValue() != 0) {
            return true;
        }
        return false;
    }

    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so "" matches while "-1" and "1.5" do not. A null
        // argument throws NullPointerException from matcher, and the pattern is compiled again on
        // each call.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    /**
     * 乘法
     *
     * @param multiplicand 被乘数
     * @param multiplier   乘数
     * @return 积
     */
    public static Double multiply(Double multiplicand, Double multiplier) {
        // 初始化积
        double product = 0;

        if (multiplicand != null && multiplier != null) {
            product = multiplicand * multiplier;
        }

        return product;
    }

    /**
     * 乘法
     *
     * @param multiplicand 被乘数
     * @param multiplier   乘数
     * @return 积
     */
    public static Float multiply(Float multiplicand, Float multiplier) {
        // 初始化积
        float product = 0;

        if (multiplicand != null && multiplier != null) {
            product = multiplicand * multiplier;
        }

        return product;
    }

    /**
     * 乘法
     *
     * @param multiplicand 被乘数
     * @param multiplier   乘数
     * @return 积
     */
    public static Integer multiply(Integer multiplicand, Integer multiplier) {
        // 初始化积
        int product = 0;

        // The int product wraps on overflow instead of failing.
        if (multiplicand != null && multiplier != null) {
            product = multiplicand * multiplier;
        }

        return product;
    }

    /**
     * 乘法
     *
     * @param multiplicand 被乘数
     * @param multiplier   乘数
     * @return 积
     */
    public static Long multiply(Long multiplicand, Long multiplier) {
        // 初始化积
        long product = 0;

        if (multiplicand != null && multiplier != null) {
            product = multiplicand * multiplier;
        }

        return product;
    }

    /**
     * 乘法
     *
     * @param multiplicand 被乘数
     * @param multiplier   乘数
     * @return 积
     */
    public static BigDecimal multiply(BigDecimal multiplicand, BigDecimal multiplier) {
        BigDecimal product = BigDecimal.ZERO;

        if (multiplicand != null && multiplier != null) {
            // BigDecimal multiplication is exact, and the scale of the product is the sum of the
            // operand scales.
            product = multiplicand.multiply(multiplier);
        }

        return product;
    }

    public static Double negate(Double addent) {
        addent = (addent == null) ? 0 : -addent;
        return addent;
    }

    public static Float negate(Float addent) {
        addent = (addent == null) ? 0 : -addent;
        return addent;
    }

    public static Integer negate(Integer addent) {
        // Negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE.
        addent = (addent == null) ? 0 : -addent;
        return addent;
    }

    public static Long negate(Long addent) {
        addent = (addent == null) ? 0 : -addent;
        return addent;
    }

    public static BigDecimal negate(BigDecimal addent) {
        addent = (addent == null) ? ZERO_BIG_DECIMAL : addent.negate();
        return addent;
    }

    /**
     * Computes the first argument minus the second with nulls taken as 0, so subtract(null, 3.0)
     * is -3.0.
     */
    public static Double subtract(Double addent, Double augend) {
        double addentValue = (addent == null) ? 0 : addent;
        double augendValue = (augend == null) ? 0 : augend;
        addent = addentValue - augendValue;
        return addent;
    }

    public static Float subtract(Float addent, Float augend) {
        float addentValue = (addent == null) ? 0 : addent;
        float augendValue = (augend == null) ? 0 : augend;
        addent = addentValue - augendValue;
        return addent;
    }

    public static Integer subtract(Integer addent, Integer augend) {
        int addentValue = (addent == null) ? 0 : addent;
        int augendValue = (augend == null) ? 0 : augend;
        addent = addentValue - augendValue;
        return addent;
    }

    public static Long subtract(Long addent, Long augend) {
        long addentValue = (addent == null) ? 0 : addent;
        long augendValue = (augend == null) ? 0 : augend;
        addent = addentValue - augendValue;
        return addent;
    }

    public static BigDecimal subtract(BigDecimal addent, BigDecimal augend) {
        addent = (addent == null) ? BigDecimal.ZERO : addent;
        augend = (augend == null) ? BigDecimal.ZERO : augend;
        addent = addent.subtract(augend);
        return addent;
    }

    public static BigDecimal toBigDecimal(String value) {
        return toBigDecimal(value, ZERO_BIG_DECIMAL);
    }

    /**
     * All commas are removed first, so "1,234.50" parses as 1234.50. Null and empty input both end
     * in a RuntimeException from the constructor, which is caught, and the default is returned.
     */
    public static BigDecimal toBigDecimal(String value, BigDecimal defaultValue) {
        BigDecimal ret = defaultValue;
        try {
            ret = new BigDecimal(StringUtils.remove(value, ","));
        } catch (RuntimeException e) {
            // ignore it
        }
        return ret;
    }

    public static double toDouble(String value) {
        // Only null and empty text give 0, and any other text that is not numeric throws
        // NumberFormatException.
        return StringUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
    }

    public static double toDouble(BigDecimal value) {
        return value == null ? 0 : value.doubleValue();
    }

    public static Long toLong(Object index) {
        return toLong(index, ZERO_LONG);
    }

    public static Long toLong(Object index, Long defaultValue) {
        Long ret = defaultValue;
        if (index != null) {
            String value = (index instanceof String) ? (String) index : index.toString();
            try {
                // Long.parseLong rejects decimals, so a Double 12.0, whose text is "12.0", returns
                // the default value.
                ret = Long.parseLong(value);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return ret;
    }

    public static BigDecimal toMinusBigDecimal(String remainQuantity) {
        // Prefixes a minus sign and then parses, so "1,000" gives -1000, while "-5" becomes "--5",
        // fails to parse and gives 0.
        return StringUtils.isNotEmpty(remainQuantity) ? toBigDecimal("-" + remainQuantity, ZERO_BIG_DECIMAL) : ZERO_BIG_DECIMAL;
    }
}
