/*
 * Plain holder for a sales-journal query: a start date, an end date, a string and an int option,
 * with getters, setters and a toString that prints all four.
 */
package ue.ykx.util;

import java.util.Date;

public class EventSalesJournal {
    private Date mStartDate;//开始日期
    private Date mEndDate;//结束日期
    private String mProjectColon;//冒号
    public Date getmEndDate() {
        return mEndDate;
    }

    public String getmProjectColon() {
        return mProjectColon;
    }

    public Date getmStartDate() {
        return mStartDate;
    }

    public int getmType() {
        return mType;
    }

    public void setmEndDate(Date mEndDate) {
        this.mEndDate = mEndDate;
    }

    public void setmProjectColon(String mProjectColon) {
        this.mProjectColon = mProjectColon;
    }

    public void setmStartDate(Date mStartDate) {
        this.mStartDate = mStartDate;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    private int mType;//选项参数

    /**
     * Dates print through Date.toString and the string is wrapped in single quotes; a null field
     * prints as null.
     */
    @Override
    public String toString() {
        return "EventSalesJournal{" +
                "mStartDate=" + mStartDate +
                ", mEndDate=" + mEndDate +
                ", mProjectColon='" + mProjectColon + '\'' +
                ", mType=" + mType +
                '}';
    }
}
