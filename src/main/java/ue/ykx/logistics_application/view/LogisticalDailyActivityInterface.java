/*
 * Declares the calls a daily delivery report screen must accept from its controller. They fill in
 * money totals, the report contents, and the date, title and delivery fee texts. They also show or
 * hide the confirm, print and time-select controls, and several take a view visibility value.
 */
package ue.ykx.logistics_application.view;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.report.vo.DeliveryReportVo;

public interface LogisticalDailyActivityInterface {
    void showMeTheMoney(BigDecimal totalAmountDue, BigDecimal totalVerificationAmount,
                        BigDecimal collectAmountSum);

    void showPeiSongRiBaoInformation(DeliveryReportVo report);

    void closeClickAble(int type);

    void hideConfirmButton();

    void hidePirntView();

    void setConfirmButtonVisibility(int visibility);

    void setDateTextViewText(Date beginDate, Date endDate);

    void setHeJiDiKOuTextViewText(String text);

    void setPeiSongFeiYongCount(String count);

    void setPeiSongFeiYongTextViewText(String text);

    void setPeiSongShiJiaoTextViewText(String text);

    void setPrintButtonVisibility(int visibility);

    void setSelectTimeButtonVisibility(int visibility);

    void setTitleText(String title);

    void showPeiSongJiaoZhangInformation(DeliveryReportVo report);

    void showSelectTimeButton();
}
