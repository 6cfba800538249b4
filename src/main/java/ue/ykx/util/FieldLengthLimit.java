/*
 * Static helpers for checking and shaping user input. They include text validators that accept
 * blank input and otherwise delegate to ValidationUtils, range checks against MAX and MIN, and
 * truncation of extra decimal places. There is also trailing-zero removal, a duplicate user-name
 * check and a price watcher for EditText. The shared UNIT_PRICE_SCALE starts at 2 and is replaced
 * only when loadUnitPriceScale succeeds, so readers see 2 until that background load finishes.
 */
package ue.ykx.util;

import android.content.Context;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ValidationUtils;
import ue.ykx.R;

/**
 * 字段长度/格式
 */

public class FieldLengthLimit {

    /**
     * Mutable and not final; the async callback in loadUnitPriceScale writes it.
     */
    public static int UNIT_PRICE_SCALE = 2;

    /**
     * The bounds are doubles, so every comparison against them happens in double precision, not
     * BigDecimal.
     */
    public static final double MAX = 9999999999999.99;
    public static final double MIN = -9999999999999.99;
    public static final int PRICE = 2;

    /**
     * 判断手机号
     */
    public static boolean isMobile(String mobile) {
        // A blank or whitespace-only value counts as valid, which makes the field optional, and a
        // null value throws from trim. The same rule holds for the four checks that follow.
        if ("".equals(mobile.trim())) {
            return true;
        }
        return ValidationUtils.isMobile(mobile);
    }

    /**
     * 判断姓名
     *
     * @return
     */
    public static boolean isContactPerson(String contactPerson) {
        if ("".equals(contactPerson.trim())) {
            return true;
        }
        return ValidationUtils.isContactPerson(contactPerson);
    }

    /**
     * 判断地址
     *
     * @return
     */
    public static boolean isAddress(String address) {
        if ("".equals(address.trim())) {
            return true;
        }
        return ValidationUtils.isAddress(address);
    }


    /**
     * 判断邮箱
     *
     * @return
     */
    public static boolean isEmail(String email) {
        if ("".equals(email.trim())) {
            return true;
        }
        return ValidationUtils.isEmail(email);
    }

    /**
     * 判断客户名称
     *
     * @return
     */
    public static boolean isCustomerName(String customerName) {
        if ("".equals(customerName.trim())) {
            return true;
        }
        return ValidationUtils.isCustomerName(customerName);
    }

    /**
     * 将有效数据保留几位小数
     *
     * @param price
     * @return BigDecimal
     */
    public static BigDecimal saveDecimalPoint(BigDecimal price) {
        // Values above MAX are replaced by MAX before formatting, while values below MIN pass
        // through unchanged. The formatted text is then turned back into a BigDecimal.
        return NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(price.doubleValue() > MAX ? new BigDecimal(MAX) : price));
    }

    /**
     * 判断小于最小值
     */
    public static boolean isLessThanMin(double price) {
        return price < MIN;
    }

    /**
     * 判断大于最大值
     */
    public static boolean isGreaterThanMax(double price) {
        return price > MAX;
    }

    /**
     * 判断大于最大值
     */
    public static boolean isGreaterThanMax(String price) {
        try {
            // Null or empty input is treated as 0 and so returns false. Text that does not parse
            // prints a stack trace and also returns false.
            if (StringUtils.isEmpty(price)) {
                price = "0";
            }
            return Double.parseDouble(price) > MAX;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 去后面的0
     *
     * @param str
     * @return
     */
    public static String omitZero(String str) {
        // Text without a decimal point is returned as is, so "100" keeps its zeros.
        if (!str.contains(".")) {
            return str;
        }
        int index = 0;
        int length = str.length();
        int i;
        // Scans from the end: index counts trailing zeros, and the first non-zero character ends
        // the scan. For "12.500", two zeros give index 2, then '5' stops the scan and the result
        // is "12.5". For "12.00", two zeros are followed by the point, which sets index 3, and the
        // result is "12".
        end:
        for (i = 0; i < length; i++) {
            if (str.charAt(length - i - 1) == '0') {
                index = i + 1;
            } else {
                if (str.charAt(length - i - 1) == '.') {
                    index = i + 1;
                    str = str.substring(0, length - index);
                } else {
                    str = str.substring(0, length - index);
                }
                break end;
            }
        }
        return str;
    }


    /**
     * 不需要输入保留几位小数
     *
     * @param edittext
     * @param str
     * @return
     */
    public static String radixPointCheck(EditText edittext, String str, int... scale) {
        // Here before actually holds the digits after the point, and the limit is 2 when no scale
        // is given. For "3.14159" with scale 2 there are five fraction digits, so three are cut,
        // giving "3.14". The box is rewritten and the caret moved to the end only when something
        // was cut.
        if (str.contains(".")) {
            int s = 2;
            if (scale != null && scale.length > 0) s = scale[0];
            String before = str.substring(str.indexOf(".") + 1);
            String after = str;
            if (before.length() > s) {
                after = str.substring(0, str.length() -
                        (before.length() - s));
                edittext.setText(after);
                edittext.setSelection(after.length());
            }
            return after;
        }
        return str;
    }

    /**
     * 不需要输入保留几位小数
     *
     * @param str
     * @return
     */
    public static String radixPointCheck(String str, int... scale) {
        // Same truncation as above without touching a view. Text with no point, or with at most s
        // fraction digits, is returned unchanged.
        if (str.contains(".")) {
            int s = 2;
            if (scale != null && scale.length > 0) s = scale[0];
            String before = str.substring(str.indexOf(".") + 1);
            String after = str;
            if (before.length() > s) {
                after = str.substring(0, str.length() -
                        (before.length() - s));
            }
            return after;
        }
        return str;
    }


    /**
     * 判断用户名是否存在
     *
     * @param name
     * @return
     */
    public static boolean isUserExist(String name, List<EnterpriseUser> users) {
        // A null list means no match. Otherwise each user's name is compared with equals, and the
        // first match returns true.
        if (users != null) {
            Iterator<EnterpriseUser> iterator = users.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getName().equals(name)) return true;
            }
        }
        return false;
    }

    /**
     * 是否大于最小值
     *
     * @param paramBigDecimal
     * @return
     */
    public static boolean judgePrice(BigDecimal paramBigDecimal) {
        // A value exactly at MIN counts as valid.
        if (paramBigDecimal.doubleValue() >= MIN) {
            return true;
        }
        return false;
    }

    /**
     * 判断金额大小
     *
     * @return
     */
    public static boolean priceSize(String money) {
        // The text must parse as a number or parseDouble throws; MAX itself is allowed.
        double dMoney = Double.parseDouble(money);
        if (dMoney <= MAX) {
            return true;
        }
        return false;
    }


    /**
     * 金额限制
     *
     * @param edittext
     */
    public static void setPriceInput(EditText edittext, int... scales) {
        edittext.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Empty text is skipped. Any other change passes the current text and the given
                // scales to formatEditTextData.
                if (StringUtils.isNotEmpty(s) && s.length() > 0) {
                    formatEditTextData(edittext, s, scales);
                }
            }
        });
    }


    /**
     * Loads the unit price scale setting in the background. On success, a non-null setting sets
     * UNIT_PRICE_SCALE from getIntegerValue with PRICE passed in, and a null setting leaves it
     * unchanged. Other statuses go to AsyncTaskUtils.handleMessage, and a null result shows a
     * loading-failure toast.
     */
    public static void loadUnitPriceScale(Context context) {
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(context, Setting.Code.unitPriceScale);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                UNIT_PRICE_SCALE = setting.getIntegerValue(PRICE);
                            }
                            break;
                        }
                        default:
                            AsyncTaskUtils.handleMessage(context, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(context, null, R.string.loading_user_fail));
                }
            }
        });
        task.execute();
    }
}
