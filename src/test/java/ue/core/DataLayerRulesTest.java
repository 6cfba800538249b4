/*
 * Checks the rules the data-layer tasks depend on: how SaveOrderAsyncTask prices, converts and
 * stocks a truck sale, how SQLUtils builds a where clause with bound parameters, how BaseDao maps
 * server statuses to exceptions, and how the number and date helpers round and format. Only the
 * truck-sale test needs the server and a sync.
 */
package ue.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.vo.Message;
import ue.core.common.vo.SQLClause;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.SQLParseException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.SyncAsyncTask;

/**
 * The rules the jobs rest on: order totals and stock, the SQL of local queries, the server's
 * statuses, number and date formats.
 */
public class DataLayerRulesTest extends ServerTestBase {

    private static final String COLA = "g0000000000000000000000000000003";

    @Test
    public void truckSaleTotalsInBaseUnitsTakesStockAndRefusesShortStock() throws Exception {
        signIn(SALESMAN);
        assertEquals(0, run(new SyncAsyncTask(context, true)).getStatus());

        // 2 cases of 12 cans at 30.00 a case, 90 % rate; stock 30 cans, cost 24.00 a case.
        Order sale = order(true);
        List<OrderDtl> lines = lines(COLA, "箱", 2, 30);
        // The rate is a percentage: 90 takes 10 % off, giving 2 × 30 × 0.90 = 54 receivable.
        lines.get(0).setDiscountRate(new BigDecimal("90"));
        assertEquals(0, run(new SaveOrderAsyncTask(context, sale, lines, null, null, null, false, false, false)).getStatus());
        // compareTo, not equals, since BigDecimal.equals also compares scale and 54 would not
        // equal 54.00.
        assertEquals(0, new BigDecimal("54").compareTo(sale.getReceivableMoney()));
        assertEquals(0, new BigDecimal("2").compareTo(sale.getTotalQty()));
        // Cost is 2 cases × 24.00 = 48, while the total quantity stays in sale units, 2.
        assertEquals(0, new BigDecimal("48").compareTo(sale.getTotalCost()));
        assertEquals(Order.Status.finished, sale.getStatus());
        // The line is rewritten in the base unit: 2 × 12 = 24 cans at 30 / 12 = 2.5 each.
        assertEquals("罐", lines.get(0).getUnit());
        assertEquals(0, new BigDecimal("24").compareTo(lines.get(0).getQty()));
        assertEquals(0, new BigDecimal("2.5").compareTo(lines.get(0).getPrice()));
        // Stock drops to 30 − 24 = 6, and with nothing received the customer's debt reads the full
        // 54.
        assertEquals(6, number("select qty from biz_goods_stock where goods = '" + COLA + "'"));
        assertEquals(54, number("select debt_money from bas_customer where id = '" + sale.getCustomer() + "'"));

        // One more case is more than the 6 cans left: refused, and nothing of it is kept.
        long orders = number("select count(*) from biz_order");
        AsyncTaskResult shortStock = run(new SaveOrderAsyncTask(context, order(true), lines(COLA, "箱", 1, 30),
                null, null, null, false, false, false));
        assertEquals(AsyncTaskResult.ERROR_ONHAND_NUM, shortStock.getStatus());
        assertTrue(shortStock.getMessage().contains("可乐330ml"));
        assertEquals(6, number("select qty from biz_goods_stock where goods = '" + COLA + "'"));
        assertEquals(orders, number("select count(*) from biz_order"));
    }

    @Test
    public void localQueryClauseGroupsLikeFiltersQuotesKeywordsAndPages() throws Exception {
        // Filters come out regrouped: the comparison, then in, then plain equality, then the
        // aliased enum equality, with both likes last, joined by or in brackets.
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.where,
                new FieldFilter[] { FieldFilter.like("name", "%超市%"), FieldFilter.eq("status", "enabled"),
                        FieldFilter.like("code", "%C%"), FieldFilter.in("id", Arrays.asList("a", "b")),
                        FieldFilter.ge("debt_money", 10), FieldFilter.eq("type", Order.Type.salesOrder, "o") },
                new FieldOrder[] { FieldOrder.desc("group"), FieldOrder.asc("name") }, new Pageable(2, 10));
        // Numbers and enum values are written into the SQL, the enum quoted and prefixed with its
        // alias; strings and in-list items become ? marks; group is back-quoted; Pageable(2, 10)
        // gives offset 2 × 10 = 20, so pages count from 0.
        assertEquals(" where debt_money >= 10 and id in ( ?, ? ) and status = ? and o.type = 'salesOrder'"
                + " and ( name like ? or code like ? ) order by `group` desc, name asc limit 10 offset 20", clause.toString());
        // Parameters follow the ? marks left to right: the two in-list items, the equality value,
        // then the two like patterns.
        assertArrayEquals(new String[] { "a", "b", "enabled", "%超市%", "%C%" }, clause.getParameters());
        try {
            // An empty in list throws SQLParseException instead of producing in ( ); reaching the
            // next line fails the test.
            SQLUtils.toWhereClause(SQLUtils.Connector.and, FieldFilter.in("id", Collections.emptyList()));
            throw new AssertionError("an empty in list must not make SQL");
        } catch (SQLParseException expected) {
        }
    }

    /** BaseDao's own mapping of the server's Message statuses. */
    private static final class StatusDao extends BaseDao {
        String parse(int status) throws Exception {
            return parseMessage(new Message(status, "服务器说明"));
        }
    }

    @Test
    public void serverStatusesBecomeTheirExceptions() throws Exception {
        StatusDao dao = new StatusDao();
        assertEquals("服务器说明", dao.parse(Message.SUCCESS));
        Class<?>[] expected = { UpdateDirtyDataException.class, DeleteReferencedDataException.class,
                AlreadyExistsException.class, OnhandNumException.class, DbException.class, DbException.class };
        // statuses[i] pairs with expected[i]; the last two both map to DbException.
        int[] statuses = { 101, 102, 103, 105, Message.RECEIPT_SCANPAY, Message.ERROR };
        for (int i = 0; i < statuses.length; i++) {
            try {
                dao.parse(statuses[i]);
                // AssertionError is an Error, so the catch below does not swallow it and the test
                // fails.
                throw new AssertionError("status " + statuses[i] + " passed");
            } catch (Exception e) {
                assertEquals(expected[i], e.getClass());
                assertEquals("服务器说明", e.getMessage());
            }
        }
    }

    @Test
    public void moneyAndDateFormats() {
        // Rounding is half-up: .885 gives .89 where half-even would give .88, and 2.345 below
        // gives 2.35.
        assertEquals("1,234,567.89", NumberFormatUtils.formatToGroupDecimal(new BigDecimal("1234567.885")));
        assertEquals("2.35", NumberFormatUtils.formatToDecimal(new BigDecimal("2.345")));
        // 123456 is shown in units of 10000: 12.3456 rounds to 12.35 with the 万 suffix, while
        // 9999.5 is grouped with two decimals.
        assertEquals("12.35万", NumberFormatUtils.formatToSmartGroupThousandDecimal(123456, 2));
        assertEquals("9,999.50", NumberFormatUtils.formatToSmartGroupThousandDecimal(9999.5, 2));
        // Trailing zeros of the fraction are dropped: 1234.50 prints as 1,234.5.
        assertEquals("1,234.5", NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(new BigDecimal("1234.50")));
        // Division keeps six decimal places, and dividing by zero gives ZERO instead of throwing.
        assertEquals(new BigDecimal("0.666667"), NumberUtils.divide(new BigDecimal("2"), new BigDecimal("3")));
        assertEquals(BigDecimal.ZERO, NumberUtils.divide(BigDecimal.ONE, BigDecimal.ZERO));
        assertEquals(new BigDecimal("1234.50"), NumberUtils.toBigDecimal("1,234.50"));

        // Calendar.set leaves the current milliseconds in place, which is why the checks below
        // include the millisecond field.
        Calendar leapDay = Calendar.getInstance();
        leapDay.set(2024, Calendar.FEBRUARY, 29, 13, 45, 10);
        Calendar start = Calendar.getInstance();
        start.setTime(DateUtils.getFirstSecondOfTheDay(leapDay.getTime()));
        // Start of the day keeps the leap date and zeroes the time down to the millisecond; months
        // count from 0.
        assertEquals(Arrays.asList(2024, Calendar.FEBRUARY, 29, 0, 0, 0, 0), fields(start));
        Calendar end = Calendar.getInstance();
        end.setTime(DateUtils.getLastSecondOfTheDay(leapDay.getTime()));
        // End of the day is the last millisecond, 23:59:59.999, not just the last second.
        assertEquals(Arrays.asList(2024, Calendar.FEBRUARY, 29, 23, 59, 59, 999), fields(end));
    }

    private static List<Integer> fields(Calendar c) {
        return Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
    }
}
