// Part of the server stand-in (see StubServer): the one filter-group-sum helper the reports use.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Sums {

    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "yyyyMMdd"};

    private Sums() {
    }

    /**
     * The rows grouped by their key, in first-seen order: each group has "key", "count" (its rows),
     * the sum of each sum field and "rows" (its rows; remove it before answering).
     */
    static List<JSONObject> group(List<JSONObject> rows, Function<JSONObject, Object> key, String... sums) {
        Map<Object, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            JSONObject group = groups.computeIfAbsent(key.apply(row), k -> {
                JSONObject created = new JSONObject(true);
                created.put("key", k);
                created.put("count", 0);
                created.put("rows", new ArrayList<JSONObject>());
                for (String sum : sums) {
                    created.put(sum, BigDecimal.ZERO);
                }
                return created;
            });
            group.put("count", group.getIntValue("count") + 1);
            group.getObject("rows", List.class).add(row);
            for (String sum : sums) {
                group.put(sum, group.getBigDecimal(sum).add(Store.number(Store.value(row, sum))));
            }
        }
        return new ArrayList<>(groups.values());
    }

    static BigDecimal sum(Collection<JSONObject> rows, String field) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            sum = sum.add(Store.number(Store.value(row, field)));
        }
        return sum;
    }

    /** Epoch milliseconds of a number or a date text; -1 for none. */
    static long time(Object value) {
        if (value == null || value.toString().isBlank()) {
            return -1;
        }
        if (value instanceof Number || value.toString().matches("\\d{10,}")) {
            return Long.parseLong(value.toString());
        }
        for (String format : FORMATS) {
            if (format.length() == value.toString().trim().length()) {
                try {
                    return new SimpleDateFormat(format).parse(value.toString().trim()).getTime();
                } catch (ParseException e) {
                    // another format
                }
            }
        }
        return -1;
    }

    /** Whether the date lies in the range; an end without a time of day counts its whole day; a missing bound is open. */
    static boolean between(Object date, Object start, Object end) {
        long at = time(date);
        long from = time(start);
        long to = time(end);
        String text = end == null || end instanceof Number ? "" : end.toString().trim();
        if (to >= 0 && text.length() == 7) {
            to = time(java.time.YearMonth.parse(text).plusMonths(1) + "-01") - 1;
        } else if (to >= 0 && (text.length() == 10 || text.length() == 8)) {
            to += 24L * 3600 * 1000 - 1;
        }
        return at >= 0 && (from < 0 || at >= from) && (to < 0 || at <= to);
    }
}
