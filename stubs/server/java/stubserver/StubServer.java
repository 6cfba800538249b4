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
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every path with the app's Message JSON ({@code status}, {@code content}; 0 is success)
 * from one store ({@link Store}): the data file's {@code paths} (JSON arrays are collections of
 * entities with an {@code id}) and {@code tables} (the synced tables' rows) are the starting rows.
 * Users are the collection {@code /app/enterprise_user}; their {@code mobile} and {@code password}
 * are the login, which hands out the access token; a request with a Bearer token that login didn't
 * hand out answers 401 Unauthorized. A user sees its own enterprise's rows. In turn: the server's
 * pages ({@link Pages}), the sync, the reports ({@link Reports}, {@link MoneyReports}), the action
 * paths and computed answers ({@link Actions}), then the plain REST of the collections: GET of
 * {@code .../{id}} answers the entity (an order with its profit), GET of {@code /app/X/{id}/Y} its
 * lines, GET of a collection filters, orders and pages it as BaseDao asks; POST stores the whole
 * request (its JSON body, or each form field: a JSON object's fields, a JSON array as the entity's
 * lines under the field's name less "Json", plain values) with a new id and answers the id; PUT
 * replaces; DELETE marks the row deleted (so the sync deletes it too).
 */
public final class StubServer {

    private static final String AUTHENTICATE = "/app/enterprise_user/authenticate";
    private static final String ENTERPRISES = "/app/enterprise";
    private static final String USERS = "/app/enterprise_user";
    private static final String DEMO = "/app/demo/captcha";

    private static HttpsServer server;
    /** The demo accounts: their enterprise and the captcha that signs in to them. */
    private static JSONObject demo;
    /** Tokens handed out by login, to the user's id; kept over a stop and start, as a real server's sessions are. */
    private static final Map<String, String> tokens = new HashMap<>();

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
        Store.load(data);
        demo = data.getJSONObject("demo");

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
        // The car goods request page (a file:// page of the app) reads the answers across origins,
        // and asks first (OPTIONS) before a request with a token.
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        if ("OPTIONS".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE");
            exchange.getResponseHeaders().set("Access-Control-Allow-Headers", "Authorization, Content-Type, Accept");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        int code = 200;
        Object answer;
        String contentType = "application/json; charset=UTF-8";
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (StubServer.class) {
                String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
                String userId = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                if (auth != null && !path.endsWith(AUTHENTICATE) && userId == null) {
                    code = 401;
                    answer = "";
                } else {
                    Request request = new Request(exchange.getRequestMethod(), path,
                            form(exchange.getRequestURI().getRawQuery()), new HashMap<>(),
                            new String(body, StandardCharsets.UTF_8), userId == null ? null : Store.find(USERS, userId));
                    body(exchange.getRequestHeaders().getFirst("Content-Type"), body, request);
                    answer = answer(request);
                    if (answer instanceof Answer && ((Answer) answer).contentType != null) {
                        code = ((Answer) answer).status;
                        contentType = ((Answer) answer).contentType;
                        answer = ((Answer) answer).content;
                    } else {
                        answer = answer instanceof Answer ? message(((Answer) answer).status, ((Answer) answer).content)
                                : message(0, answer);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = message(1, e.toString());
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (code == 302) {
            exchange.getResponseHeaders().set("Location", answer.toString());
            bytes = new byte[0];
        }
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

    /** The content of a success, or an {@link Answer}. */
    private static Object answer(Request r) {
        if (r.path.endsWith(AUTHENTICATE)) {
            return login(r.form.get("mobile"), r.form.get("password"));
        }
        if (r.path.endsWith(DEMO)) {
            // The captcha of the demo accounts is the data file's; there is no SMS to send it by.
            return "";
        }
        if (r.path.startsWith(DEMO + "/")) {
            return demo(r.path.substring(DEMO.length() + 1));
        }
        Object answer = Pages.page(r);
        JSONObject appSync = r.form.containsKey("jsonData") ? JSON.parseObject(r.form.get("jsonData")) : null;
        // The sync, also where a receipt sends its rows the sync's way (ReceiptDao to /app/receipt).
        if (answer == null && (r.path.endsWith("/app/sync") || appSync != null && appSync.containsKey("apt"))) {
            Map<String, byte[]> uploaded = new HashMap<>();
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                uploaded.put(r.fileNames.get(file.getKey()), file.getValue());
            }
            Actions.upload(uploaded, appSync.getJSONObject("apt"));
            answer = sync(appSync, r);
        }
        answer = answer != null ? answer : Reports.answer(r);
        answer = answer != null ? answer : MoneyReports.answer(r);
        answer = answer != null ? answer : Actions.answer(r);
        return answer != null ? answer : rest(r);
    }

    private static Object rest(Request r) {
        String path = r.path;
        String[] parts = path.split("/");
        String parent = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        String id = parts[parts.length - 1];
        JSONObject entity = Store.find(parent, id);
        if (entity != null && (Store.isTrue(entity.get("isDeleted")) || !Store.visible(entity, r))) {
            entity = null;
        }
        switch (r.method) {
        case "GET":
            if (entity != null) {
                return "/app/order".equals(parent) ? Reports.withProfit(entity, Store.view(entity)) : Store.view(entity);
            }
            if (parts.length == 5) {
                return Store.list(Store.lines("/" + parts[1] + "/" + parts[2], parts[3], parts[4]), r.query);
            }
            List<JSONObject> rows = Store.rows(path, r);
            if (USERS.equals(path)) {
                rows.removeIf(user -> "customerApp".equals(user.getString("appLoginAuthorization")));
            }
            return Store.list(rows, r.query);
        case "POST":
            if (entity != null) {
                // The app also updates a stored entity by a POST to its address.
                return rest(new Request("PUT", path, r.query, r.form, r.body, r.user));
            }
            JSONObject posted = entity(r);
            if (posted.isEmpty()) {
                return "";
            }
            // A new bill the app sends without a status starts in its first state, as the server's would.
            posted.putIfAbsent("status", "created");
            Actions.fill(path, posted, r);
            return Store.insert(path, posted, r);
        case "PUT":
            JSONObject replacement = entity(r);
            if (entity != null && !replacement.isEmpty()) {
                for (String kept : new String[] {"id", "enterprise", "createDate", "code", "isDeleted"}) {
                    if (entity.containsKey(kept)) {
                        replacement.putIfAbsent(kept, entity.get(kept));
                    }
                }
                Actions.fill(parent, replacement, r);
                Store.insert(parent, replacement, r);
            }
            return "";
        case "DELETE":
            if (entity != null) {
                entity.put("isDeleted", 1);
                Store.touch(entity);
            }
            return "";
        default:
            return new Answer(1, "Unsupported method " + r.method + ".");
        }
    }

    /**
     * Every user whose mobile and password match, each with a new access token and its enterprise
     * as an object, as EnterpriseUserDao.login reads them.
     */
    private static Object login(String mobile, String password) {
        JSONArray users = new JSONArray();
        for (Object row : Store.all(USERS)) {
            JSONObject user = (JSONObject) row;
            if (mobile != null && mobile.equals(user.getString("mobile")) && password != null
                    && password.equals(user.getString("password")) && !Store.isTrue(user.get("isDeleted"))) {
                users.add(session(user));
            }
        }
        return users.isEmpty() ? new Answer(1, "手机号或密码错误") : users;
    }

    /** The user as login hands it out: with a new access token and its enterprise as an object. */
    private static JSONObject session(JSONObject user) {
        JSONObject vo = Store.view(user);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("id"));
        vo.put("appAccessToken", token);
        vo.put("enterprise", Store.find(ENTERPRISES, user.getString("enterprise")));
        return vo;
    }

    /**
     * With the data file's demo captcha: the staff of the demo enterprise who use this app, the boss
     * first and then the salesmen, as the role screen picks them by position; each as a JSON text
     * (EnterpriseUserDao.experience parses each element again).
     */
    private static Object demo(String captcha) {
        if (!captcha.equals(demo.getString("captcha"))) {
            return new Answer(1, "验证码错误");
        }
        JSONArray users = new JSONArray();
        for (String app : new String[] {"mgmtApp", "salesmanApp"}) {
            for (Object row : Store.all(USERS)) {
                JSONObject user = (JSONObject) row;
                if (demo.getString("enterprise").equals(user.getString("enterprise")) && !Store.isTrue(user.get("isDeleted"))
                        && app.equals(user.getString("appLoginAuthorization"))) {
                    users.add(session(user).toJSONString());
                }
            }
        }
        return users;
    }

    /**
     * Answers the rows of each pulled table (ap) of the user's enterprise newer than its start
     * version, or created in its date range, or with its id, as they stood before this request (a
     * whole-case goods' stock and order lines in cases, {@link Actions#pulled});
     * then stores the pushed rows (apt), each under a new version, and does what a new one does
     * besides ({@link Actions#pushed}).
     */
    private static JSONObject sync(JSONObject appSync, Request r) {
        JSONObject pullResult = new JSONObject(true);
        JSONArray pulls = appSync.getJSONArray("ap");
        for (Object item : pulls == null ? new JSONArray() : pulls) {
            JSONObject pull = (JSONObject) item;
            JSONArray rows = new JSONArray();
            for (JSONObject record : Store.exists(pull.getString("t")) ? visible(pull.getString("t"), r) : new ArrayList<JSONObject>()) {
                if (pull.get("sv") != null ? record.getLongValue("version") > pull.getLongValue("sv")
                        : pull.get("i") != null ? pull.getString("i").equals(record.getString("id"))
                        : record.getLongValue("createDate") >= pull.getLongValue("bd")
                                && record.getLongValue("createDate") <= pull.getLongValue("ed")) {
                    JSONObject pulled = Store.toTable(record);
                    // A shared row (of no enterprise) is one of the user's enterprise for the app's tables.
                    pulled.putIfAbsent("enterprise", r.enterprise());
                    Actions.pulled(pull.getString("t"), pulled);
                    rows.add(pulled);
                }
            }
            pullResult.put(pull.getString("t"), rows);
        }
        JSONObject pushResult = new JSONObject(true);
        JSONObject pushed = appSync.getJSONObject("apt");
        List<Map.Entry<String, JSONObject>> added = new ArrayList<>();
        for (String table : pushed == null ? new ArrayList<String>() : pushed.keySet()) {
            long version = 0;
            for (Object row : pushed.getJSONArray(table)) {
                JSONObject record = Store.fromTable((JSONObject) row);
                JSONObject old = Store.find(table, record.getString("id"));
                if (old != null) {
                    old.putAll(record);
                    Store.touch(old);
                    version = old.getLongValue("version");
                } else {
                    Store.insert(table, record, r);
                    version = record.getLongValue("version");
                    added.add(Map.entry(table, record));
                }
            }
            pushResult.put(table, version);
        }
        // What the new rows do besides being stored, once all of the push is (an order's lines come with it).
        for (Map.Entry<String, JSONObject> row : added) {
            Actions.pushed(row.getKey(), row.getValue(), r);
        }
        JSONObject result = new JSONObject(true);
        result.put("apsr", pushResult);
        result.put("aplr", pullResult);
        return result;
    }

    /** The table's rows of the user's enterprise, deleted ones included (the sync deletes them). */
    private static List<JSONObject> visible(String table, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object row : Store.all(table)) {
            if (Store.visible((JSONObject) row, r)) {
                rows.add((JSONObject) row);
            }
        }
        return rows;
    }

    /**
     * The entity a request carries: its JSON body; else its form fields (and the JSON in its query):
     * the fields of each JSON object, each JSON array of lines under the field's name less "Json",
     * each plain value.
     */
    private static JSONObject entity(Request r) {
        if (r.body.trim().startsWith("{")) {
            return JSON.parseObject(r.body);
        }
        Map<String, String> fields = new HashMap<>(r.form);
        for (Map.Entry<String, String> field : r.query.entrySet()) {
            if (field.getValue().trim().startsWith("{") || field.getValue().trim().startsWith("[")) {
                fields.putIfAbsent(field.getKey(), field.getValue());
            }
        }
        JSONObject entity = new JSONObject(true);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String value = field.getValue().trim();
            if (value.startsWith("{")) {
                entity.putAll(JSON.parseObject(value));
            }
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String value = field.getValue().trim();
            if (value.startsWith("[")) {
                entity.put(field.getKey().replaceFirst("Json$", ""), JSON.parseArray(value));
            } else if (!value.startsWith("{")) {
                entity.putIfAbsent(field.getKey(), field.getValue());
            }
        }
        return entity;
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
     * Reads the fields of a form-urlencoded or multipart body into the request; a multipart file
     * part's bytes go to its files.
     */
    private static void body(String contentType, byte[] body, Request r) {
        if (contentType == null) {
            return;
        }
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            r.form.putAll(form(r.body));
        }
        if (contentType.startsWith("multipart/form-data")) {
            // ISO-8859-1 keeps one char a byte, so the parts' offsets are the bytes' offsets.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : text.split(Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headEnd > 0 && nameAt > 0 && nameAt < headEnd) {
                    String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                    byte[] bytes = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    int fileAt = part.substring(0, headEnd).indexOf("filename=\"");
                    if (fileAt >= 0) {
                        r.files.put(name, bytes);
                        r.fileNames.put(name, new String(part.substring(fileAt + 10, part.indexOf('"', fileAt + 10))
                                .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    } else {
                        r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }
}
