/*
 * Computes day, week, month, quarter and year boundaries from the current clock or a given Date,
 * and wraps start/end milliseconds into query filter arrays. Most boundaries start from
 * getFirstSecondOfTheDayReturnCalendar, which rolls a Calendar back to midnight; the private week,
 * month, season and year start calendars build on it, and the public getters shift those by whole
 * units and subtract one millisecond to get an inclusive end instant. Each named period then has
 * two forms: a FieldFilter pair built by backTime2 and a FieldFilterParameter pair built by
 * backTime. Every method makes its own Calendar from Calendar.getInstance(), so no state is shared
 * and results follow the default time zone and locale.
 */
package ue.core.common.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;

/**
 * Extending the Commons Lang DateUtils lets inherited helpers such as parseDate be called
 * unqualified, as getTheDay does; the private constructor blocks instantiation.
 */
public final class DateUtils extends org.apache.commons.lang3.time.DateUtils
{
    private DateUtils()
    {
    }
    
    /**
     * 月份时间传参
     * 
     * @param startDateTime 开始时间
     */
    public static FieldFilterParameter[] backMonthTime(long startDateTime)
    {
        // Builds only a lower bound, wrapping FieldFilter.ge on month_date itself; no end
        // parameter is produced.
        FieldFilterParameter startParameter = new FieldFilterParameter("month_date", "month_datebegin_date", null, FieldFilter.ge("month_date",
                Long.valueOf(startDateTime)));
        return new FieldFilterParameter[] {startParameter};
    }
    
    /**
     * 月份时间传参
     * 
     * @param startDateTime 开始时间
     * @param endDateTime 结束时间
     */
    public static FieldFilterParameter[] backMonthTime(long startDateTime, long endDateTime)
    {
        FieldFilterParameter startParameter = new FieldFilterParameter("month_date", "month_datebegin_date", null, FieldFilter.ge("startDate",
                Long.valueOf(startDateTime)));
        // An end of 0 means no end was given: the end becomes start plus one calendar month minus
        // 1 ms, so a start at midnight on the 1st yields the last millisecond of that same month;
        // a start on day 31 lands one millisecond before the last day of a 30-day month, because
        // Calendar.add clamps the day.
        if (endDateTime == 0)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDateTime);
            calendar.add(Calendar.MONTH, +1);
            calendar.add(Calendar.MILLISECOND, -1);
            endDateTime = calendar.getTimeInMillis();
            //将开始时间的月份加一个月；再将毫秒数减一
            //再作为FieldFilterParameter的参数传过去 
        }
        FieldFilterParameter endParameter = new FieldFilterParameter("month_date", "month_dateend_date", null, FieldFilter.le("endDate",
                Long.valueOf(endDateTime)));
        return new FieldFilterParameter[] {startParameter, endParameter};
    }
    
    public static FieldFilterParameter[] backTime(long startDateTime, long endDateTime)
    {
        FieldFilterParameter startParameter = new FieldFilterParameter("startDate", "startDate", null, FieldFilter.ge("startDate",
                Long.valueOf(startDateTime)));
        // Unlike backMonthTime, the default end here is exactly one month after the start with no
        // millisecond subtracted.
        if (endDateTime == 0)
        {
            // 未指定结束时间时取开始时间一个月后
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDateTime);
            calendar.add(Calendar.MONTH, +1);
            endDateTime = calendar.getTimeInMillis();
        }
        FieldFilterParameter endParameter = new FieldFilterParameter("endDate", "endDate", null, FieldFilter.le("endDate", Long.valueOf(endDateTime)));
        return new FieldFilterParameter[] {startParameter, endParameter};
    }
    
    /**
     * No defaulting happens here: an end of 0 is passed through unchanged.
     */
    public static FieldFilter[] backTime2(long startDateTime, long endDateTime)
    {
        FieldFilter startFilter = FieldFilter.ge("startDate", startDateTime);
        FieldFilter endFilter = FieldFilter.le("endDate", endDateTime);
        FieldFilter[] filters = new FieldFilter[] {startFilter, endFilter};
        return filters;
    }
    
    public static int currentDayOfMonth()
    {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    public static int currentMonth()
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }
    
    public static int currentYear()
    {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }
    
    public static FieldFilterParameter[] getCustomDayFieldFilterParameter(Date startDate, Date endDate)
    {
        // Widens the range to whole days, from startDate's 00:00:00.000 to endDate's 23:59:59.999;
        // a null date on either side falls back to today, because the day helpers treat null as
        // now.
        Date dateStart = getFirstSecondOfTheDay(startDate);
        Date dateEnd = getLastSecondOfTheDay(endDate);
        
        return backTime(dateStart.getTime(), dateEnd.getTime());
    }
    
    public static Date getFirstSecondOfAnyDay(int min)
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        // min counts days back from today's midnight: 0 gives today at 00:00, 3 gives three days
        // earlier at 00:00, and a negative value moves forward.
        calendar.add(Calendar.DAY_OF_YEAR, -min);
        return calendar.getTime();
    }
    
    public static Date getFirstSecondOfLastYear()
    {
        Calendar calendar = getYearStartCalendar();
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
    }
    
    public static Date getFirstSecondOfSecondMonth()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        // Moves today's midnight back two calendar months, keeping the day of month rather than
        // snapping to the 1st.
        calendar.add(Calendar.MONTH, -2);
        return calendar.getTime();
    }
    
    /**
     * 获取7天前的开始时间
     * 
     * @return Date
     */
    public static Date getFirstSecondOfSevenDay()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        calendar.add(Calendar.DATE, -7);
        return calendar.getTime();
    }
    
    /**
     * 获取上1个月的开始时间
     * 
     * @return Date
     */
    public static Date getFirstSecondOfSevenMonth()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        // The result is today's day of month one month earlier at midnight, not the 1st of last
        // month; day 31 clamps to the last day of a shorter month.
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取指定时间的当天的开始时间
     * 
     * @param date 指定日期
     * @return Date
     */
    public static Date getFirstSecondOfTheDay(Date date)
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(date);
        return calendar.getTime();
    }
    
    /**
     * A null date means now. Subtracting each time field in turn reaches midnight: at 14:30:15.250
     * it subtracts 14 h, 30 min, 15 s and 250 ms to give 00:00:00.000. The Calendar itself is
     * returned so callers can keep adding units before calling getTime.
     */
    public static Calendar getFirstSecondOfTheDayReturnCalendar(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        if (date != null)
            calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        calendar.add(Calendar.HOUR_OF_DAY, -hour);
        calendar.add(Calendar.MINUTE, -minute);
        calendar.add(Calendar.SECOND, -second);
        calendar.add(Calendar.MILLISECOND, -millisecond);
        return calendar;
    }
    
    /**
     * 获取本月的开始时间
     * 
     * @return Date
     */
    public static Date getFirstSecondOfThisMonth()
    {
        Calendar calendar = getMonthStartCalendar();
        return calendar.getTime();
    }
    
    public static Date getFirstSecondOfThisSeason()
    {
        Calendar calendar = getSeasonStartCalendar();
        return calendar.getTime();
    }
    
    /**
     * 获取本周的开始时间
     * 
     * @return Date
     */
    public static Date getFirstSecondOfThisWeek()
    {
        Calendar calendar = getWeekStartCalendar();
        return calendar.getTime();
    }
    
    public static Date getFirstSecondOfThisYear()
    {
        Calendar calendar = getYearStartCalendar();
        return calendar.getTime();
    }
    
    /**
     * 获取今天的开始时间
     * 
     * @return Date
     */
    public static Date getFirstSecondOfToday()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        return calendar.getTime();
    }
    
    /**
     * 获取上个月的开始时间
     * 
     * @return Date
     */
    public static Date getFirstSecondOfUpMonth()
    {
        Calendar calendar = getMonthStartCalendar();
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取昨天的开始时间
     * 
     * @return Date
     */
    public static Date getFirstSecondOfYesterday()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取45天前的开始时间
     * 
     * @return Date
     */
    public static Date getFirstSecondOffortyFiveDays()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        calendar.add(Calendar.DATE, -45);
        return calendar.getTime();
    }
    
    public static Date getLastSecondOfLastYear()
    {
        Calendar calendar = getYearStartCalendar();
        // Start of this year minus 1 ms is the last millisecond of the previous year.
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    public static Date getLastSecondOfNextMonth()
    {
        Calendar calendar = getMonthStartCalendar();
        // Two months after the start of this month, minus 1 ms, is the last millisecond of next
        // month.
        calendar.add(Calendar.MONTH, 2);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取指定时间的当天的最后一秒
     * 
     * @param date 指定日期
     * @return Date
     */
    public static Date getLastSecondOfTheDay(Date date)
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(date);
        // Midnight plus one day minus 1 ms gives 23:59:59.999 of the same day; a null date gives
        // the end of today.
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取本月的最后时间
     * 
     * @return Date
     */
    public static Date getLastSecondOfThisMonth()
    {
        Calendar calendar = getMonthStartCalendar();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    public static Date getLastSecondOfThisSeason()
    {
        Calendar calendar = getSeasonStartCalendar();
        // A quarter spans three months, so start plus 3 months minus 1 ms is the quarter's last
        // millisecond.
        calendar.add(Calendar.MONTH, 3);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取本周的最后时间
     * 
     * @return Date
     */
    public static Date getLastSecondOfThisWeek()
    {
        Calendar calendar = getWeekStartCalendar();
        // The week starts on Monday, so adding 7 days and subtracting 1 ms gives Sunday
        // 23:59:59.999.
        calendar.add(Calendar.DAY_OF_WEEK, 7);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    public static Date getLastSecondOfThisYear()
    {
        Calendar calendar = getYearStartCalendar();
        calendar.add(Calendar.YEAR, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取今天的最后时间
     * 
     * @return Date
     */
    public static Date getLastSecondOfToday()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取上个月的最后时间
     * 
     * @return Date
     */
    public static Date getLastSecondOfUpMonth()
    {
        Calendar calendar = getMonthStartCalendar();
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取昨天的最后时间
     * 
     * @return Date
     */
    public static Date getLastSecondOfYesterday()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        // Today's midnight minus 1 ms is yesterday's last millisecond.
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
    
    /**
     * 获取七天的的查询条件
     */
    public static FieldFilter[] getSevenDayFieldFilter()
    {
        // The start is midnight seven days ago and the end is the close of today, so the range
        // covers the seven previous days plus today.
        Date dateStart = getFirstSecondOfSevenDay();
        Date dateEnd = getLastSecondOfToday();
        
        return backTime2(dateStart.getTime(), dateEnd.getTime());
    }
    
    /**
     * 根据7天的时间传参
     * 
     * @return FieldFilterParameter
     */
    public static FieldFilterParameter[] getSevenDayFieldFilterParameter()
    {
        Date dateStart = getFirstSecondOfSevenDay();
        Date dateEnd = getLastSecondOfToday();
        
        return backTime(dateStart.getTime(), dateEnd.getTime());
    }
    
    /**
     * 15天前的开始时间
     * 
     * @return Date
     */
    public static Date getStartingSecondsHalfMonthAgo()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        calendar.add(Calendar.DATE, -15);
        return calendar.getTime();
    }
    
    /***
     * 通过时间，获取所在月第一天的零点零分零秒，格式例如：new Date(1437148800000)
     */
    public static String getSupportBeginDayofMonth(Date date)
    {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // Setting the fields directly, rather than adding offsets, pins the first day of the month
        // at 00:00:00.000.
        ca.set(Calendar.DATE, 1);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        // Turning the milliseconds into text and keeping the first 10 characters drops the last
        // three digits, truncating to whole seconds while the value has 13 digits.
        String date1 = ca.getTime().getTime() + "";
        date1 = date1.substring(0, 10);
        return date1;
    }
    
    /***
     * 通过时间，获取所在月最后一天的23时59分59秒，格式例如：new Date(1437148800000):
     */
    public static String getSupportEndDayofMonth(Date date)
    {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // getActualMaximum gives 28 to 31 depending on the month and leap year, so the last day is
        // exact.
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
        ca.set(Calendar.HOUR_OF_DAY, 23);
        ca.set(Calendar.MINUTE, 59);
        ca.set(Calendar.SECOND, 59);
        ca.set(Calendar.MILLISECOND, 999);
        String date1 = ca.getTime().getTime() + "";
        date1 = date1.substring(0, 10);
        return date1;
    }
    
    /**
     * 获取指定时间
     * 
     * @param dateTime 指定时间
     * @return Date
     */
    public static Date getTheDay(String dateTime)
    {
        Date now = null;
        try
        {
            // Expects yyyy-MM-dd; on a ParseException the trace is printed and now stays null.
            now = parseDate(ObjectUtils.toString(dateTime), "yyyy-MM-dd");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // If parsing failed, the current time is used, so the result is today's midnight.
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(now == null ? now() : now);
        return calendar.getTime();
    }
    
    /**
     * 本月的查询条件
     */
    public static FieldFilter[] getThisMonthFieldFilter()
    {
        Date dateStart = getFirstSecondOfThisMonth();
        Date dateEnd = getLastSecondOfThisMonth();
        // The FieldFilter variants pass through backTime2 and the FieldFilterParameter variants
        // through backTime; both receive inclusive bounds ending at .999 ms.
        return backTime2(dateStart.getTime(), dateEnd.getTime());
        
    }
    
    /**
     * 根据本月的时间传递参数
     * 
     * @return FieldFilterParameter
     */
    public static FieldFilterParameter[] getThisMonthFieldFilterParameter()
    {
        Date dateStart = getFirstSecondOfThisMonth();
        Date dateEnd = getLastSecondOfThisMonth();
        return backTime(dateStart.getTime(), dateEnd.getTime());
        
    }
    
    /**
     * 本季度的查询条件
     */
    public static FieldFilter[] getThisSeasonFieldFilter()
    {
        Date dateStart = getFirstSecondOfThisSeason();
        Date dateEnd = getLastSecondOfThisSeason();
        return backTime2(dateStart.getTime(), dateEnd.getTime());
        
    }
    
    /**
     * 根据本季度的时间传递参数
     * 
     * @return FieldFilterParameter
     */
    public static FieldFilterParameter[] getThisSeasonFieldFilterParameter()
    {
        Date dateStart = getFirstSecondOfThisSeason();
        Date dateEnd = getLastSecondOfThisSeason();
        return backTime(dateStart.getTime(), dateEnd.getTime());
    }
    
    /**
     * 本年的查询条件
     */
    public static FieldFilter[] getThisYearFieldFilter()
    {
        Date dateStart = getFirstSecondOfThisYear();
        Date dateEnd = getLastSecondOfThisYear();
        return backTime2(dateStart.getTime(), dateEnd.getTime());
        
    }
    
    /**
     * 根据本年的时间传递参数
     * 
     * @return FieldFilterParameter
     */
    public static FieldFilterParameter[] getThisYearFieldFilterParameter()
    {
        Date dateStart = getFirstSecondOfThisYear();
        Date dateEnd = getLastSecondOfThisYear();
        return backTime(dateStart.getTime(), dateEnd.getTime());
    }
    
    /**
     * 今天的查询条件
     */
    public static FieldFilter[] getTodayFieldFilter()
    {
        Date dateStart = getFirstSecondOfToday();
        Date dateEnd = getLastSecondOfToday();
        return backTime2(dateStart.getTime(), dateEnd.getTime());
        
    }
    
    /**
     * 根据今天的时间传递参数
     * 
     * @return FieldFilterParameter
     */
    public static FieldFilterParameter[] getTodayFieldFilterParameter()
    {
        Date dateStart = getFirstSecondOfToday();
        Date dateEnd = getLastSecondOfToday();
        return backTime(dateStart.getTime(), dateEnd.getTime());
    }
    
    /**
     * 上个月的查询条件
     */
    public static FieldFilter[] getUpMonthFieldFilter()
    {
        Date dateStart = getFirstSecondOfUpMonth();
        Date dateEnd = getLastSecondOfUpMonth();
        return backTime2(dateStart.getTime(), dateEnd.getTime());
    }
    
    /**
     * 根据上个月的时间传递参数
     * 
     * @return FieldFilterParameter
     */
    public static FieldFilterParameter[] getUpMonthFieldFilterParameter()
    {
        Date dateStart = getFirstSecondOfUpMonth();
        Date dateEnd = getLastSecondOfUpMonth();
        return backTime(dateStart.getTime(), dateEnd.getTime());
    }
    
    /**
     * 昨天的查询条件
     */
    public static FieldFilter[] getYesterdayFieldFilter()
    {
        Date dateStart = getFirstSecondOfYesterday();
        Date dateEnd = getLastSecondOfYesterday();
        return backTime2(dateStart.getTime(), dateEnd.getTime());
    }
    
    /**
     * 根据昨天的时间传递参数
     * 
     * @return FieldFilterParameter
     */
    public static FieldFilterParameter[] getYesterdayFieldFilterParameter()
    {
        Date dateStart = getFirstSecondOfYesterday();
        Date dateEnd = getLastSecondOfYesterday();
        return backTime(dateStart.getTime(), dateEnd.getTime());
    }
    
    private static Calendar getWeekStartCalendar()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (day + 5) % 7 gives the days since
        // Monday: Monday 2→0, Saturday 7→5, Sunday 1→6. Subtracting that moves back to Monday at
        // midnight.
        calendar.add(Calendar.DAY_OF_WEEK, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar;
    }
    
    private static Calendar getMonthStartCalendar()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        // Subtracting (day − 1) days moves to the 1st: on day 17 it adds −16.
        calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_MONTH) + 1);
        return calendar;
    }
    
    private static Calendar getSeasonStartCalendar()
    {
        Calendar calendar = getMonthStartCalendar();
        // MONTH is zero-based, so MONTH % 3 counts the months into the quarter: May (4) gives 1
        // and steps back to April. Quarters therefore start in January, April, July and October.
        calendar.add(Calendar.MONTH, -(calendar.get(Calendar.MONTH) % 3));
        return calendar;
    }
    
    private static Calendar getYearStartCalendar()
    {
        Calendar calendar = getFirstSecondOfTheDayReturnCalendar(null);
        // Same approach as the month start: on day-of-year 45 it adds −44 to reach the first day
        // of the year.
        calendar.add(Calendar.DAY_OF_YEAR, -calendar.get(Calendar.DAY_OF_YEAR) + 1);
        return calendar;
    }
    
    public static Date now()
    {
        return new Date();
    }
    
    public static long nowMillis()
    {
        return System.currentTimeMillis();
    }
}
