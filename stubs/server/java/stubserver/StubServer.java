// Stands in for the app's server (see DESIGN.md "The server stand-in"): a plain HTTPS program over
// the data file named by -Dserver.data (default stubs/server/data.json).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every path with the app's Message JSON ({@code status}, {@code content}; 0 is success).
 * The data file holds {@code paths} (a JSON array is a collection of entities with an {@code id},
 * anything else is the fixed content of that path, e.g. a report) and {@code tables} (the rows of
 * the synced tables, each with a {@code version}). Users are the collection
 * {@code /app/enterprise_user}; their {@code mobile} and {@code password} are the login, which
 * hands out the access token. A request with a Bearer token that login didn't hand out answers 401
 * Unauthorized. {@code actions} maps an action path to the fields a PUT to {@code <action path>/<id>}
 * sets on the entity with that id in the collection one level up (e.g. {@code /app/order/deliver}
 * to {@code {"status": "shipped"}} for {@code /app/order}); booleans compare as 1 and 0, as SQL
 * stores them. An action path may hold {@code {id}} inside (e.g.
 * {@code /app/enterprise_user/{id}/status/incumbency}): a PUT to it sets the fields on the entity
 * with that id in the collection before {@code {id}}. Fixed content made of just {@code status} and {@code content} is a whole answer,
 * given as is (e.g. a version check answering that an update is due).
 */
public final class StubServer {

    private static final String AUTHENTICATE = "/app/enterprise_user/authenticate";
    private static final String ENTERPRISES = "/app/enterprise";
    private static final String USERS = "/app/enterprise_user";

    private static HttpsServer server;
    private static JSONObject paths;
    private static JSONObject tables;
    private static JSONObject actions;
    /**
     * Tokens handed out by login; kept over a stop and start, as a real server's sessions are.
     */
    private static final Set<String> tokens = new HashSet<>();
    private static long version;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /**
     * Starts the server on the loopback address, port 443, with the data of -Dserver.data. Does
     * nothing when it already runs (also when another class loader of this JVM started it).
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("server.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));
        paths = data.getJSONObject("paths");
        tables = data.getJSONObject("tables");
        actions = data.containsKey("actions") ? data.getJSONObject("actions") : new JSONObject();
        version = 0;
        for (String table : tables.keySet()) {
            for (Object row : tables.getJSONArray(table)) {
                version = Math.max(version, ((JSONObject) row).getLongValue("version"));
            }
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "stubs/server/keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException e) {
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", StubServer::handle);
        https.start();
        server = https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (StubServer.class) {
                String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
                if (auth != null && !path.endsWith(AUTHENTICATE)
                        && !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                    code = 401;
                    answer = "";
                } else {
                    answer = answer(exchange.getRequestMethod(), path, form(exchange.getRequestURI().getRawQuery()),
                            body(exchange.getRequestHeaders().getFirst("Content-Type"), body), body);
                }
            }
        } catch (RuntimeException e) {
            answer = message(1, e.toString());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String message(int status, Object content) {
        JSONObject message = new JSONObject();
        message.put("status", status);
        message.put("content", content == null || content instanceof String ? content
                : JSON.toJSONString(content, SerializerFeature.WriteMapNullValue));
        return message.toJSONString();
    }

    private static String answer(String method, String path, Map<String, String> query, Map<String, String> form,
            String body) {
        if (path.endsWith(AUTHENTICATE)) {
            return login(form.get("mobile"), form.get("password"));
        }
        if (form.containsKey("jsonData")) {
            return message(0, sync(JSON.parseObject(form.get("jsonData"))));
        }
        Object here = paths.get(path);
        String parent = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        String id = path.substring(path.lastIndexOf('/') + 1);
        JSONArray collection = paths.get(parent) instanceof JSONArray ? paths.getJSONArray(parent) : null;
        JSONObject entity = collection == null ? null : find(collection, id);
        if ("PUT".equals(method) && actions.containsKey(parent)) {
            String owner = parent.substring(0, parent.lastIndexOf('/'));
            JSONObject target = paths.get(owner) instanceof JSONArray ? find(paths.getJSONArray(owner), id) : null;
            if (target != null) {
                target.putAll(actions.getJSONObject(parent));
            }
            return message(0, "");
        }
        for (String action : actions.keySet()) {
            int at = action.indexOf("/{id}/");
            if ("PUT".equals(method) && at > 0 && path.matches(Pattern.quote(action).replace("{id}", "\\E[^/]+\\Q"))) {
                JSONObject target = paths.get(action.substring(0, at)) instanceof JSONArray
                        ? find(paths.getJSONArray(action.substring(0, at)), path.substring(at + 1).split("/")[0]) : null;
                if (target != null) {
                    target.putAll(actions.getJSONObject(action));
                }
                return message(0, "");
            }
        }
        switch (method) {
        case "GET":
            if (here instanceof JSONArray) {
                return message(0, list((JSONArray) here, query));
            }
            if (here instanceof JSONObject && ((JSONObject) here).size() == 2 && ((JSONObject) here).containsKey("status")
                    && ((JSONObject) here).containsKey("content")) {
                return message(((JSONObject) here).getIntValue("status"), ((JSONObject) here).get("content"));
            }
            if (here instanceof JSONObject) {
                return message(0, lists((JSONObject) here, query));
            }
            return message(0, here != null ? here : entity != null ? entity : new JSONArray());
        case "POST":
            JSONObject posted = entity(body, form, query);
            if (here != null && !(here instanceof JSONArray)) {
                return message(0, here);
            }
            if (posted == null) {
                return message(0, "");
            }
            String newId = UUID.randomUUID().toString().replace("-", "");
            posted.put("id", newId);
            // A new bill the app sends without a status starts in its first state, as the server's would.
            posted.putIfAbsent("status", "created");
            if (here == null) {
                paths.put(path, here = new JSONArray());
            }
            ((JSONArray) here).add(posted);
            return message(0, newId);
        case "PUT":
            JSONObject replacement = entity(body, form, query);
            if (entity != null && replacement != null) {
                replacement.put("id", id);
                collection.set(collection.indexOf(entity), replacement);
            }
            return message(0, "");
        case "DELETE":
            if (entity != null) {
                collection.remove(entity);
            }
            return message(0, "");
        default:
            return message(1, "Unsupported method " + method + ".");
        }
    }

    /**
     * Every user whose mobile and password match, each with a new access token and its enterprise
     * as an object, as EnterpriseUserDao.login reads them.
     */
    private static String login(String mobile, String password) {
        JSONArray users = new JSONArray();
        for (Object row : paths.getJSONArray(USERS)) {
            JSONObject user = (JSONObject) row;
            if (mobile != null && mobile.equals(user.getString("mobile")) && password != null
                    && password.equals(user.getString("password"))) {
                JSONObject vo = (JSONObject) user.clone();
                vo.remove("password");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                vo.put("appAccessToken", token);
                vo.put("enterprise", find(paths.getJSONArray(ENTERPRISES), user.getString("enterprise")));
                users.add(vo);
            }
        }
        return users.isEmpty() ? message(1, "手机号或密码错误") : message(0, users);
    }

    /**
     * Answers the rows of each pulled table (ap) newer than its start version, or created in its date
     * range, or with its id, as they stood before this request; then stores the pushed rows (apt)
     * under a new version each table.
     */
    private static JSONObject sync(JSONObject appSync) {
        JSONObject pullResult = new JSONObject(true);
        JSONArray pulls = appSync.getJSONArray("ap");
        for (Object item : pulls == null ? new JSONArray() : pulls) {
            JSONObject pull = (JSONObject) item;
            JSONArray rows = new JSONArray();
            for (Object row : tables.containsKey(pull.getString("t")) ? tables.getJSONArray(pull.getString("t")) : new JSONArray()) {
                JSONObject record = (JSONObject) row;
                if (pull.get("sv") != null ? record.getLongValue("version") > pull.getLongValue("sv")
                        : pull.get("i") != null ? pull.getString("i").equals(record.getString("id"))
                        : record.getLongValue("create_date") >= pull.getLongValue("bd")
                                && record.getLongValue("create_date") <= pull.getLongValue("ed")) {
                    rows.add(record);
                }
            }
            pullResult.put(pull.getString("t"), rows);
        }
        JSONObject pushResult = new JSONObject(true);
        JSONObject pushed = appSync.getJSONObject("apt");
        for (String table : pushed == null ? new ArrayList<String>() : pushed.keySet()) {
            version++;
            JSONArray rows = tables.containsKey(table) ? tables.getJSONArray(table) : new JSONArray();
            tables.put(table, rows);
            for (Object row : pushed.getJSONArray(table)) {
                JSONObject record = (JSONObject) row;
                record.put("version", version);
                JSONObject old = find(rows, record.getString("id"));
                if (old != null) {
                    rows.set(rows.indexOf(old), record);
                } else {
                    rows.add(record);
                }
            }
            pushResult.put(table, version);
        }
        JSONObject result = new JSONObject(true);
        result.put("apsr", pushResult);
        result.put("aplr", pullResult);
        return result;
    }

    /**
     * The rows that pass fieldFilters, sorted by fieldOrders, page {@code page} (from 0) of
     * {@code rows} rows. Like SQLUtils, a like filter joins the "or" group unless isAnd is true,
     * any other filter the "and" group unless isAnd is false. A filter names a column
     * ({@code alias.some_field}); it is matched to the property someField (or some_field) and left
     * out for rows that have neither. A parentId parameter keeps the rows of a tree whose parentId
     * equals it (the children of that node).
     */
    private static JSONArray list(JSONArray all, Map<String, String> query) {
        JSONArray filters = query.containsKey("fieldFilters") ? JSON.parseArray(query.get("fieldFilters")) : new JSONArray();
        JSONArray rows = new JSONArray();
        for (Object row : all) {
            boolean and = true;
            if (query.containsKey("parentId") && ((JSONObject) row).containsKey("parentId")) {
                and = compare(((JSONObject) row).get("parentId"), query.get("parentId")) == 0;
            }
            boolean or = false;
            boolean hasOr = false;
            for (Object item : filters) {
                JSONObject filter = (JSONObject) item;
                boolean inOr = "like".equals(filter.getString("operator")) ? !Boolean.TRUE.equals(filter.getBoolean("isAnd"))
                        : Boolean.FALSE.equals(filter.getBoolean("isAnd"));
                Boolean matches = matches(filter, (JSONObject) row);
                if (matches != null && inOr) {
                    hasOr = true;
                    or |= matches;
                } else if (matches != null) {
                    and &= matches;
                }
            }
            if (and && (or || !hasOr)) {
                rows.add(row);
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
     * Fixed content (a report) with each of its lists of rows filtered, ordered and paged as a
     * collection is.
     */
    private static JSONObject lists(JSONObject content, Map<String, String> query) {
        JSONObject answer = new JSONObject(true);
        for (Map.Entry<String, Object> entry : content.entrySet()) {
            Object value = entry.getValue();
            boolean rows = value instanceof JSONArray && !((JSONArray) value).isEmpty()
                    && ((JSONArray) value).get(0) instanceof JSONObject;
            answer.put(entry.getKey(), rows ? list((JSONArray) value, query) : value);
        }
        return answer;
    }

    /**
     * Whether the row passes the filter, or null when the filter can't judge it (no such field
     * in the row, no value to compare with, or a subquery, which is SQL).
     */
    private static Boolean matches(JSONObject filter, JSONObject row) {
        String field = filter.getString("field");
        Object actual = value(row, field);
        String operator = filter.getString("operator");
        if ("isNull".equals(operator) || "isNotNull".equals(operator)) {
            return (actual == null) == "isNull".equals(operator);
        }
        Object expected = filter.get("value");
        if (expected == null || Boolean.TRUE.equals(filter.getBoolean("isSubquery")) || !(row.containsKey(property(field)) || row.containsKey(column(field)))) {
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

    private static Object value(JSONObject row, String field) {
        return row.containsKey(property(field)) ? row.get(property(field)) : row.get(column(field));
    }

    private static String column(String field) {
        return field.substring(field.lastIndexOf('.') + 1);
    }

    private static String property(String field) {
        StringBuilder name = new StringBuilder();
        for (String part : column(field).split("_")) {
            name.append(name.length() == 0 ? part : part.isEmpty() ? "" : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return name.toString();
    }

    /**
     * Numbers by value, anything else by its text; null first.
     */
    private static int compare(Object a, Object b) {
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

    private static JSONObject find(JSONArray rows, String id) {
        for (Object row : rows) {
            if (row instanceof JSONObject && id != null && id.equals(((JSONObject) row).getString("id"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    /**
     * The entity a request carries: its JSON body, or the first form or query field holding a JSON
     * object (such as feeJson).
     */
    private static JSONObject entity(String body, Map<String, String> form, Map<String, String> query) {
        List<String> candidates = new ArrayList<>(form.values());
        candidates.addAll(query.values());
        candidates.add(0, body);
        for (String candidate : candidates) {
            if (candidate != null && candidate.trim().startsWith("{")) {
                return JSON.parseObject(candidate);
            }
        }
        return null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int at = pair.indexOf('=');
            form.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), StandardCharsets.UTF_8),
                    at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * The fields of a form-urlencoded or multipart body (file parts are kept as text and not used).
     */
    private static Map<String, String> body(String contentType, String body) {
        if (contentType == null) {
            return new HashMap<>();
        }
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            return form(body);
        }
        Map<String, String> fields = new HashMap<>();
        if (contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : body.split(Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headEnd > 0 && nameAt > 0 && nameAt < headEnd) {
                    fields.put(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)),
                            part.substring(headEnd + 4, part.length() - 2));
                }
            }
        }
        return fields;
    }
}
