// Part of the server stand-in (see StubServer): the server's web pages that the app opens in
// RegisterActivity: the enterprise registration (Urls.ENTERPRISE_REGESTER_URL) and the password
// reset (Urls.PASSWORD_RESET_URL, and the settings' address with ?mobile=). Each is a plain HTML
// form posting back to its own address; the post does the work in the store, then redirects to
// complete.jhtml?mobile=, which RegisterActivity watches for.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class Pages {

    private static final String ENTERPRISES = "/app/enterprise";
    private static final String USERS = "/app/enterprise_user";

    private Pages() {
    }

    /** The page at the request's path, or null where the path is no page. */
    static Object page(Request r) {
        boolean post = "POST".equals(r.method);
        switch (r.path) {
        case "/register/index.jhtml":
            return post ? register(r) : registerForm(r, "");
        case "/password/index.jhtml":
            return post ? resetPassword(r) : passwordForm(r, "", r.query.get("mobile"));
        default:
            return null;
        }
    }

    /** A new enterprise with its boss, who can then log in with the mobile and password. */
    private static Answer register(Request r) {
        String name = field(r, "enterpriseName");
        String mobile = field(r, "mobile");
        String password = password(r, "password");
        String error = name.isEmpty() || field(r, "contactPerson").isEmpty() || !mobile.matches("1\\d{10}")
                || password.isEmpty() ? "请填写企业名称、联系人、11位手机号和密码"
                : !password.equals(password(r, "confirmPassword")) ? "两次输入的密码不一致" : "";
        for (Object row : Store.all(ENTERPRISES)) {
            error = error.isEmpty() && name.equals(((JSONObject) row).getString("name")) ? "该企业已注册" : error;
        }
        if (!error.isEmpty()) {
            return registerForm(r, error);
        }
        JSONObject enterprise = new JSONObject();
        enterprise.put("code", "E" + String.format("%03d", Store.all(ENTERPRISES).size() + 1));
        enterprise.put("name", name);
        enterprise.put("contactPerson", field(r, "contactPerson"));
        enterprise.put("mobile", mobile);
        String enterpriseId = Store.insert(ENTERPRISES, enterprise, r);

        JSONObject boss = new JSONObject();
        boss.put("enterprise", enterpriseId);
        boss.put("enterpriseName", name);
        boss.put("name", field(r, "contactPerson"));
        boss.put("mobile", mobile);
        boss.put("password", password);
        boss.put("innerCode", "001");
        boss.put("role", "boss");
        boss.put("status", "incumbency");
        boss.put("appLoginAuthorization", "mgmtApp");
        for (String right : new String[] {"enableDeleteOrder", "enableUpdateOrder", "enableBillingReturnOrder",
                "enablePriceChange"}) {
            boss.put(right, true);
        }
        Store.insert(USERS, boss, r);
        return complete(mobile);
    }

    /** The new password for every user row of the mobile. */
    private static Answer resetPassword(Request r) {
        String mobile = field(r, "mobile");
        String password = password(r, "password");
        if (password.isEmpty() || !password.equals(password(r, "confirmPassword"))) {
            return passwordForm(r, password.isEmpty() ? "请填写新密码" : "两次输入的密码不一致", mobile);
        }
        boolean found = false;
        for (Object item : Store.all(USERS)) {
            JSONObject user = (JSONObject) item;
            if (!mobile.isEmpty() && mobile.equals(user.getString("mobile"))) {
                user.put("password", password);
                Store.touch(user);
                found = true;
            }
        }
        return found ? complete(mobile) : passwordForm(r, "该手机号未注册", mobile);
    }

    private static Answer registerForm(Request r, String error) {
        return html("企业注册", error, "<script>function back() { location.href = 'return.jhtml'; }</script>"
                + input("企业名称", "enterpriseName", "text", field(r, "enterpriseName"))
                + input("联系人", "contactPerson", "text", field(r, "contactPerson"))
                + input("手机号", "mobile", "tel", field(r, "mobile"))
                + input("密码", "password", "password", "")
                + input("确认密码", "confirmPassword", "password", ""), "注册");
    }

    private static Answer passwordForm(Request r, String error, String mobile) {
        return html("重置密码", error, input("手机号", "mobile", "tel", mobile == null ? "" : mobile)
                + input("新密码", "password", "password", "")
                + input("确认密码", "confirmPassword", "password", ""), "确定");
    }

    /** Redirects to complete.jhtml?mobile= beside the page (in the register or password folder). */
    private static Answer complete(String mobile) {
        return Answer.raw(302, "text/html; charset=UTF-8", "complete.jhtml?mobile=" + URLEncoder.encode(mobile, StandardCharsets.UTF_8));
    }

    private static Answer html(String title, String error, String fields, String submit) {
        return Answer.raw(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p style=\"color:#c00\">" + escape(error)
                + "</p><form method=\"post\">" + fields + "<p><button type=\"submit\">" + submit
                + "</button></p></form></body></html>");
    }

    private static String input(String label, String name, String type, String value) {
        return "<p><label>" + label + "<br><input name=\"" + name + "\" type=\"" + type + "\" value=\""
                + escape(value) + "\"></label></p>";
    }

    /** A posted field, trimmed; "" when not posted. */
    private static String field(Request r, String name) {
        String value = r.form.get(name);
        return value == null ? "" : value.trim();
    }

    /** A posted password, as typed; "" when not posted. */
    private static String password(Request r, String name) {
        String value = r.form.get(name);
        return value == null ? "" : value;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
