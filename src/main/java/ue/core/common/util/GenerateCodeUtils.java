/*
 * Builds a daily sequential code made of a yyMMdd date, the principal's inner code and a counter
 * equal to today's count of non-deleted rows for this principal plus one, with an optional prefix.
 * A single count query runs against the SQLite database, and the cursor is closed in finally
 * whether or not the query succeeds.
 */
package ue.core.common.util;

import android.content.Context;
import android.database.Cursor;

import java.text.DecimalFormat;
import java.util.Date;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.common.db.SQLiteOpenHelper;
import ue.core.exception.DbException;

public class GenerateCodeUtils
{
    /**
     * FastDateFormat is thread-safe, so one static instance serves every call.
     */
    private static final FastDateFormat dateFormat = FastDateFormat.getInstance("yyMMdd");
    
    private GenerateCodeUtils()
    {
    }
    
    /**
     * code-generation-rule:[prefix][date][inner code][counter], the counter is padded to at least two digits
     * 
     * @throws DbException
     */
    public static String generateCode(Context context, String tableName, String accountFieldName, String... aheadStrings) throws DbException
    {
        Date currentDate = DateUtils.now();
        String result = DateFormatUtils.format(currentDate, dateFormat) + PrincipalUtils.getInnerCode(context);
        
        int todayCount = 0;
        Cursor cursor = null;
        try
        {
            // The table and column names are concatenated into the SQL while the values are bound;
            // create_date is compared inclusively against today's millisecond bounds, from
            // 00:00:00.000 to 23:59:59.999.
            String sql = "select count(1) from " + tableName + " where is_deleted = 0 and " + accountFieldName
                    + " = ? and create_date >= ? and create_date <= ?";
            
            String[] values =
            { PrincipalUtils.getId(context), String.valueOf(DateUtils.getFirstSecondOfTheDay(currentDate).getTime()),
                    String.valueOf(DateUtils.getLastSecondOfTheDay(currentDate).getTime()) };
            cursor = SQLiteOpenHelper.getDb().rawQuery(sql, values);
            if (cursor != null && cursor.getCount() > 0)
            {
                if (cursor.moveToNext())
                {
                    todayCount = cursor.getInt(0);
                }
            }
        }
        catch (RuntimeException e)
        {
            // Runtime failures from the query or cursor are rethrown as the checked DbException.
            throw new DbException(e);
        }
        finally
        {
            SQLiteOpenHelper.closeCursor(cursor);
        }
        // The counter is at least two digits: 0 rows gives "01", 4 rows give "05", and 99 rows
        // give "100".
        DecimalFormat numberFormat = new DecimalFormat("00");
        String currentCode = numberFormat.format(todayCount + 1);
        
        result += currentCode;
        
        // Only the first ahead string is used as the prefix, and only when it is not null.
        if (ArrayUtils.isNotEmpty(aheadStrings) && aheadStrings[0] != null)
        {
            return aheadStrings[0] + result;
        }
        else
        {
            return result;
        }
    }
}
