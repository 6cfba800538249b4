// Part of the server stand-in (see StubServer): its one store. The rows the sync pulls and pushes
// and the REST collections are the same rows, kept with camelCase properties.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

final class Store {

    /** The REST collection of each synced table that the app also reads over REST. */
    private static final Map<String, String> PATHS = Map.ofEntries(
            Map.entry("bas_customer", "/app/customer"), Map.entry("bas_goods", "/app/goods"),
            Map.entry("biz_order", "/app/order"), Map.entry("biz_receipt", "/app/receipt"),
            Map.entry("biz_pre_receipt", "/app/pre_receipt"), Map.entry("biz_goods_stock", "/app/goods_stock"),
            Map.entry("biz_move", "/app/move"), Map.entry("biz_map_location", "/app/mapLocation"),
            Map.entry("bas_warehouse", "/app/warehouse"),
            Map.entry("bas_image", "/app/image"), Map.entry("bas_inspection_image", "/app/inspection_image"),
            Map.entry("bas_goods_negotiated_price", "/app/goods_negotiated_price"),
            Map.entry("biz_goods_stock_available_period", "/app/goods_stock/available_period"));

    /** The lines of an entity: owner collection and sub-collection to the lines' collection and the field naming the owner. */
    private static final Map<String, String[]> LINES = Map.of(
            "/app/order/order_dtl", new String[] {"biz_order_dtl", "order"},
            "/app/move/move_dtl", new String[] {"biz_move_dtl", "move"},
            "/app/inspection_image/inspection_image_dtl", new String[] {"bas_inspection_image_dtl", "inspectionImage"});

    /**
     * The joins of the app's queries: a table alias (or a reference field) to the field of the row
     * that refers to the joined entity, that entity's collection and the field it is found by.
     */
    private static final Map<String, String[]> JOINS = Map.of(
            "c", new String[] {"customer", "/app/customer", "id"},
            "customer", new String[] {"customer", "/app/customer", "id"},
            "g", new String[] {"goods", "/app/goods", "id"},
            "goods", new String[] {"goods", "/app/goods", "id"},
            "bgc", new String[] {"categoryCode", "bas_goods_category", "code"},
            "supplier", new String[] {"supplier", "/app/supplier", "id"},
            "operator", new String[] {"operator", "/app/enterprise_user", "id"},
            "salesman", new String[] {"salesman", "/app/enterprise_user", "id"},
            "warehouse", new String[] {"warehouse", "bas_warehouse", "id"},
            "deliveryWarehouse", new String[] {"deliveryWarehouse", "bas_warehouse", "id"});

    private static final Map<String, JSONArray> collections = new HashMap<>();
    private static long version;

    private Store() {
    }

    /**
     * Fills the store from the data file: {@code paths} (each JSON array a collection of
     * entities; {@code /app/X/{id}/Y} arrays are lines of entity {@code id}) and {@code tables}
     * (rows of the synced tables, snake_case). A row that stands in both is one row.
     */
    static void load(JSONObject data) {
        collections.clear();
        version = 1;
        JSONObject paths = data.getJSONObject("paths");
        for (String path : paths.keySet()) {
            if (!isRows(paths.get(path))) {
                continue;
            }
            String[] parts = path.split("/");
            boolean lines = parts.length == 5 && !"report".equals(parts[2]);
            for (Object row : paths.getJSONArray(path)) {
                JSONObject entity = (JSONObject) row;
                String name = path;
                if (lines) {
                    String[] line = lineCollection("/app/" + parts[2], parts[4]);
                    name = line[0];
                    entity.put(line[1], parts[3]);
                }
                merge(name, entity);
            }
        }
        JSONObject tables = data.getJSONObject("tables");
        for (String table : tables.keySet()) {
            for (Object row : tables.getJSONArray(table)) {
                merge(table, fromTable((JSONObject) row));
            }
        }
        for (JSONArray rows : collections.values()) {
            for (Object row : rows) {
                JSONObject entity = (JSONObject) row;
                entity.putIfAbsent("version", 1);
                entity.putIfAbsent("isDeleted", 0);
                entity.putIfAbsent("createDate", entity.containsKey("orderDate") ? entity.get("orderDate") : System.currentTimeMillis());
                entity.putIfAbsent("editDate", entity.get("createDate"));
                version = Math.max(version, ((JSONObject) row).getLongValue("version"));
            }
        }
    }

    /** Whether the data file's value is a collection: a JSON array of objects. */
    static boolean isRows(Object value) {
        return value instanceof JSONArray && ((JSONArray) value).stream().allMatch(row -> row instanceof JSONObject);
    }

    private static void merge(String name, JSONObject row) {
        JSONObject old = find(name, row.getString("id"));
        if (old == null) {
            all(name).add(row);
        } else {
            old.putAll(row);
        }
    }

    /** The collection's key: a table's REST path where it has one, else the name as given. */
    static String collection(String name) {
        String path = PATHS.get(name);
        return path != null ? path : name;
    }

    /** The live rows of the collection, of all enterprises, deleted ones included. */
    static JSONArray all(String name) {
        return collections.computeIfAbsent(collection(name), key -> new JSONArray());
    }

    static boolean exists(String name) {
        return collections.containsKey(collection(name));
    }

    /** The rows the request's user sees: its enterprise's (and rows of no enterprise), not deleted. */
    static List<JSONObject> rows(String name, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object item : all(name)) {
            JSONObject row = (JSONObject) item;
            if (!isTrue(row.get("isDeleted")) && visible(row, r)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static boolean visible(JSONObject row, Request r) {
        String enterprise = r == null ? null : r.enterprise();
        return enterprise == null || row.getString("enterprise") == null || enterprise.equals(row.getString("enterprise"));
    }

    static JSONObject find(String name, String id) {
        return find(all(name), "id", id);
    }

    private static JSONObject find(List<Object> rows, String field, Object value) {
        for (Object row : rows) {
            if (row instanceof JSONObject && value != null && value.toString().equals(((JSONObject) row).getString(field))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    /** Stores a new row (or replaces the row of its id) with an id, its enterprise, dates and version; answers the id. */
    static String insert(String name, JSONObject row, Request r) {
        row.putIfAbsent("id", UUID.randomUUID().toString().replace("-", ""));
        if (r != null && r.enterprise() != null) {
            row.putIfAbsent("enterprise", r.enterprise());
        }
        row.putIfAbsent("createDate", System.currentTimeMillis());
        row.putIfAbsent("isDeleted", 0);
        JSONObject old = find(name, row.getString("id"));
        if (old != null) {
            all(name).set(all(name).indexOf(old), row);
        } else {
            all(name).add(row);
        }
        touch(row);
        return row.getString("id");
    }

    /** Marks a changed row with a new version, so the sync pulls it again. */
    static void touch(JSONObject row) {
        row.put("version", ++version);
        row.put("editDate", System.currentTimeMillis());
    }

    private static String[] lineCollection(String owner, String sub) {
        String[] line = LINES.get(collection(owner) + "/" + sub);
        if (line == null) {
            String[] segments = collection(owner).split("/");
            line = new String[] {collection(owner) + "/" + sub, camel(segments[segments.length - 1])};
        }
        return line;
    }

    /** The stored lines of entity {@code id}: those of its first kind of lines (e.g. an order's order_dtl). */
    static List<JSONObject> lines(String name, String id) {
        for (String key : LINES.keySet()) {
            if (key.startsWith(collection(name) + "/")) {
                return lines(name, id, key.substring(collection(name).length() + 1));
            }
        }
        return lines(name, id, null);
    }

    /**
     * The stored lines of entity {@code id} in the sub-collection {@code sub}: the rows of the
     * lines' collection that name it, else the array the app sent with the entity whose field
     * name starts with the sub-collection's name (or its only array of lines).
     */
    static List<JSONObject> lines(String name, String id, String sub) {
        List<JSONObject> lines = new ArrayList<>();
        if (sub != null) {
            String[] line = lineCollection(name, sub);
            for (Object row : all(line[0])) {
                if (id.equals(((JSONObject) row).getString(line[1])) && !isTrue(((JSONObject) row).get("isDeleted"))) {
                    lines.add((JSONObject) row);
                }
            }
            if (!lines.isEmpty()) {
                return lines;
            }
        }
        // The lines of a synced table's bill are only its own named array, never another array of the entity.
        boolean named = sub != null && LINES.containsKey(collection(name) + "/" + sub);
        JSONObject entity = find(name, id);
        JSONArray only = null;
        int arrays = 0;
        boolean matched = false;
        for (Map.Entry<String, Object> field : entity == null ? new JSONObject().entrySet() : entity.entrySet()) {
            if (field.getValue() instanceof JSONArray && (((JSONArray) field.getValue()).isEmpty()
                    || ((JSONArray) field.getValue()).get(0) instanceof JSONObject)) {
                if (sub != null && field.getKey().toLowerCase().startsWith(camel(sub).toLowerCase())) {
                    only = (JSONArray) field.getValue();
                    arrays = 1;
                    matched = true;
                    break;
                }
                only = (JSONArray) field.getValue();
                arrays++;
            }
        }
        for (Object row : arrays == 1 && (!named || matched) ? only : new JSONArray()) {
            lines.add((JSONObject) row);
        }
        return lines;
    }

    /**
     * The value of a field of the row: {@code some_field} or {@code someField}; with a table alias
     * ({@code c.name}, or a filter's tableAlias) the field of the entity the row refers to through
     * that alias, or the row's own field where it refers to none (the alias is the row's table).
     */
    static Object value(JSONObject row, String field) {
        int dot = field.lastIndexOf('.');
        return value(row, dot < 0 ? null : field.substring(0, dot), field.substring(dot + 1));
    }

    static Object value(JSONObject row, String alias, String field) {
        JSONObject joined = alias == null ? null : joined(row, alias);
        JSONObject source = joined != null ? joined : row;
        return source.containsKey(camel(field)) ? source.get(camel(field)) : source.get(field);
    }

    static boolean has(JSONObject row, String alias, String field) {
        JSONObject joined = alias == null ? null : joined(row, alias);
        JSONObject source = joined != null ? joined : row;
        return source.containsKey(camel(field)) || source.containsKey(field);
    }

    /** The entity the row refers to through the alias (one hop through its goods where the row has no such field). */
    private static JSONObject joined(JSONObject row, String alias) {
        String[] join = JOINS.get(alias);
        if (join == null) {
            return null;
        }
        if (!row.containsKey(join[0]) && row.get("goods") instanceof String && !"goods".equals(join[0])) {
            JSONObject goods = find("/app/goods", row.getString("goods"));
            return goods == null ? null : joined(goods, alias);
        }
        return find(all(join[1]), join[2], row.get(join[0]));
    }

    /**
     * A copy of the row with the names and codes of what it refers to (customerName ...) where it
     * lacks them, marked pushed (isPushed): what the server holds has been pushed.
     */
    static JSONObject view(JSONObject row) {
        JSONObject view = (JSONObject) row.clone();
        view.remove("password");
        view.put("isPushed", true);
        for (Map.Entry<String, String[]> join : JOINS.entrySet()) {
            String field = join.getValue()[0];
            // The reference is named as the entity (customer) or with Id (customerId).
            Object ref = row.get(field) instanceof String ? row.get(field) : row.get(field + "Id");
            if (join.getKey().equals(field) && ref instanceof String) {
                JSONObject entity = find(all(join.getValue()[1]), join.getValue()[2], ref);
                if (entity != null) {
                    view.putIfAbsent(field + "Name", entity.get("name"));
                    view.putIfAbsent(field + "Code", entity.get("code"));
                }
            }
        }
        return view;
    }

    /**
     * The rows that pass fieldFilters, in the order of fieldOrders, page {@code page} (from 0) of
     * {@code rows} rows, each as {@link #view}. Like SQLUtils, a like filter joins the "or" group
     * unless isAnd is true, any other filter the "and" group unless isAnd is false. A filter on a
     * field that neither the row nor its joined entity has is left out for that row. A parentId
     * parameter keeps the rows of a tree whose parentId equals it (the children of that node).
     */
    static JSONArray list(List<JSONObject> all, Map<String, String> query) {
        JSONArray filters = query.containsKey("fieldFilters") ? JSON.parseArray(query.get("fieldFilters")) : new JSONArray();
        JSONArray rows = new JSONArray();
        for (JSONObject row : all) {
            boolean and = true;
            if (query.containsKey("parentId") && row.containsKey("parentId")) {
                and = compare(row.get("parentId"), query.get("parentId")) == 0;
            }
            boolean or = false;
            boolean hasOr = false;
            for (Object item : filters) {
                JSONObject filter = (JSONObject) item;
                boolean inOr = "like".equals(filter.getString("operator")) ? !Boolean.TRUE.equals(filter.getBoolean("isAnd"))
                        : Boolean.FALSE.equals(filter.getBoolean("isAnd"));
                Boolean matches = matches(filter, row);
                if (matches != null && inOr) {
                    hasOr = true;
                    or |= matches;
                } else if (matches != null) {
                    and &= matches;
                }
            }
            if (and && (or || !hasOr)) {
                rows.add(view(row));
            }
        }
        if (query.containsKey("fieldOrders")) {
            Comparator<Object> order = (a, b) -> 0;
            for (Object item : JSON.parseArray(query.get("fieldOrders"))) {
                JSONObject fieldOrder = (JSONObject) item;
                Comparator<Object> byField = (a, b) -> compare(value((JSONObject) a, fieldOrder.getString("field")),
                        value((JSONObject) b, fieldOrder.getString("field")));
                order = order.thenComparing("desc".equals(fieldOrder.getString("direction")) ? byField.reversed() : byField);
            }
            rows.sort(order);
        }
        if (query.containsKey("page") && query.containsKey("rows")) {
            int size = Integer.parseInt(query.get("rows"));
            int from = Math.min(rows.size(), Integer.parseInt(query.get("page")) * size);
            return new JSONArray(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        }
        return rows;
    }

    /**
     * Whether the row passes the filter, or null when the filter can't judge it (no such field
     * in the row or its joined entity, no value to compare with, or a subquery, which is SQL).
     */
    private static Boolean matches(JSONObject filter, JSONObject row) {
        String field = filter.getString("field");
        int dot = field.lastIndexOf('.');
        String alias = dot >= 0 ? field.substring(0, dot) : filter.getString("tableAlias");
        field = field.substring(dot + 1);
        Object actual = value(row, alias, field);
        String operator = filter.getString("operator");
        if ("isNull".equals(operator) || "isNotNull".equals(operator)) {
            return (actual == null) == "isNull".equals(operator);
        }
        Object expected = filter.get("value");
        if (expected == null || Boolean.TRUE.equals(filter.getBoolean("isSubquery")) || !has(row, alias, field)) {
            return null;
        }
        switch (operator) {
        case "eq":
            return compare(actual, expected) == 0;
        case "ne":
            return compare(actual, expected) != 0;
        case "gt":
            return compare(actual, expected) > 0;
        case "ge":
            return compare(actual, expected) >= 0;
        case "lt":
            return compare(actual, expected) < 0;
        case "le":
            return compare(actual, expected) <= 0;
        case "like":
            String regex = "\\Q" + expected.toString().replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
            return actual != null && Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                    .matcher(actual.toString()).matches();
        case "in":
            for (Object element : expected instanceof JSONArray ? (JSONArray) expected : new JSONArray()) {
                if (compare(actual, element) == 0) {
                    return true;
                }
            }
            return false;
        default:
            return null;
        }
    }

    /** Numbers by value, anything else by its text; null first. */
    static int compare(Object a, Object b) {
        a = a instanceof Boolean ? (Boolean) a ? 1 : 0 : a;
        b = b instanceof Boolean ? (Boolean) b ? 1 : 0 : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }

    static BigDecimal number(Object value) {
        if (value == null || value.toString().isBlank()) {
            return BigDecimal.ZERO;
        }
        return value instanceof Boolean ? (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    static boolean isTrue(Object value) {
        return value != null && (Boolean.TRUE.equals(value) || "1".equals(value.toString()) || "true".equals(value.toString()));
    }

    static String camel(String column) {
        StringBuilder name = new StringBuilder();
        for (String part : column.split("_")) {
            name.append(name.length() == 0 ? part : part.isEmpty() ? "" : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return name.toString();
    }

    static String snake(String property) {
        return property.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    /** A pushed record of a synced table as a stored row. */
    static JSONObject fromTable(JSONObject record) {
        JSONObject row = new JSONObject(true);
        for (Map.Entry<String, Object> column : record.entrySet()) {
            row.put(camel(column.getKey()), column.getValue());
        }
        return row;
    }

    /** A stored row as a record of a synced table: its plain values, booleans as 1 and 0. */
    static JSONObject toTable(JSONObject row) {
        JSONObject record = new JSONObject(true);
        for (Map.Entry<String, Object> field : row.entrySet()) {
            Object value = field.getValue();
            if (!(value instanceof JSONArray || value instanceof JSONObject)) {
                record.put(snake(field.getKey()), value instanceof Boolean ? (Boolean) value ? 1 : 0 : value);
            }
        }
        return record;
    }
}
