package ue.ykx.shell;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import ue.core.common.constant.Urls;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.AppTestBase;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.me.SettingActivity;

/**
 * Job 2: register an enterprise or reset the password on the web pages opened from the login
 * screen, or change it from the settings; the phone number the page ends with fills the name field.
 * The pages are the server's: a test sends their forms as the web view does and moves the web view
 * to the address the answer redirects to.
 */
public class RegisterJobTest extends AppTestBase {

    @Test
    public void registeringAnEnterpriseLetsItsBossLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, SALESMAN);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_register);
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Urls.ENTERPRISE_REGESTER_URL, opened.getStringExtra("url"));
        RegisterActivity register = start(RegisterActivity.class, opened);
        assertEquals(app.getString(R.string.enterprise_register), text(register, R.id.txt_title));

        // The page's form, sent as the web view sends it; a password typed twice differently is refused.
        String url = opened.getStringExtra("url");
        assertTrue(html(send(url, null)).contains("name=\"enterpriseName\""));
        String form = "enterpriseName=" + URLEncoder.encode("新开商行", "UTF-8") + "&contactPerson="
                + URLEncoder.encode("钱老板", "UTF-8") + "&mobile=13900000009&password=654321&confirmPassword=";
        assertTrue(html(send(url, form + "654320")).contains("两次输入的密码不一致"));
        pageMovesTo(register, movesTo(send(url, form + "654321")));

        returnResult(register, login, opened);
        assertEquals("13900000009", text(login, R.id.et_user));
        assertEquals("", text(login, R.id.et_password));
        assertEquals(MainBossActivity.class.getName(), logInWith(login, "654321").getComponent().getClassName());
        assertEquals("新开商行", PrincipalUtils.getEnterpriseName(app));
        assertEquals("钱老板", PrincipalUtils.getName(app));
    }

    @Test
    public void changingThePasswordInTheSettingsThenLoggingInWithIt() throws Exception {
        logIn(SALESMAN);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.tr_modify_password);
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        RegisterActivity page = start(RegisterActivity.class, opened);
        String url = opened.getStringExtra("url");
        assertTrue(html(send(url, null)).contains("value=\"" + SALESMAN + "\""));
        pageMovesTo(page, movesTo(send(url, "mobile=" + SALESMAN + "&password=654321&confirmPassword=654321")));
        returnResult(page, settings, opened);
        assertEquals(app.getString(R.string.operation_complete), toast());

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, SALESMAN);
        assertEquals(MainActivity.class.getName(), logInWith(login, "654321").getComponent().getClassName());
    }

    @Test
    public void resettingThePasswordFillsTheNameField() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_paw);
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Urls.PASSWORD_RESET_URL, opened.getStringExtra("url"));
        RegisterActivity reset = start(RegisterActivity.class, opened);
        assertEquals(app.getString(R.string.reset_password), text(reset, R.id.txt_title));

        pageMovesTo(reset, "https://api.example:443/password/complete.jhtml?mobile=13800000002");

        returnResult(reset, login, opened);
        assertEquals(SALESMAN, text(login, R.id.et_user));
    }

    @Test
    public void backOnTheRegisterPageStaysInThePageAndLeavingKeepsTheName() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, SALESMAN);
        click(login, R.id.tv_register);
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = start(RegisterActivity.class, opened);
        WebView page = register.findViewById(R.id.wv_register);

        register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript: back()", shadowOf(page).getLastLoadedUrl());
        assertFalse(register.isFinishing());

        pageMovesTo(register, "https://api.example:443/register/return.jhtml");
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
        assertEquals(SALESMAN, text(login, R.id.et_user));
    }

    /**
     * Registers a new enterprise on the page (its boss: the mobile, the test password) and gives it,
     * as its back office would (rows pushed to the server's sync), what no screen of the app makes:
     * a warehouse, a customer category, a goods category and a brand, and the settings that let its
     * salesmen add customers and the app locate.
     */
    public static void newEnterprise(String mobile) throws Exception {
        String account = "&mobile=" + mobile + "&password=" + PASSWORD;
        movesTo(send(Urls.ENTERPRISE_REGESTER_URL, "enterpriseName=" + URLEncoder.encode("新开商行", "UTF-8")
                + "&contactPerson=" + URLEncoder.encode("钱老板", "UTF-8") + account + "&confirmPassword=" + PASSWORD));
        String enterprise = JSON.parseArray(JSON.parseObject(html(send(Urls.AUTHENTICATE_URL, account))).getString("content"))
                .getJSONObject(0).getJSONObject("enterprise").getString("id");
        String rows = "{'apt':{'bas_warehouse':[{'enterprise':'E','name':'总仓','is_delivery':1}],"
                + "'bas_customer_category':[{'enterprise':'E','name':'便利店'}],"
                + "'bas_goods_category':[{'enterprise':'E','code':'01','name':'饮料','is_leaf':1}],"
                + "'bas_goods_brand':[{'enterprise':'E','name':'清泉','is_objective':0}],"
                + "'bas_setting':[{'enterprise':'E','code':'allowSalesmanToCudCustomer','value':'true'},"
                + "{'enterprise':'E','code':'canAppLocation','value':'true'}]}}";
        html(send("https://api.example:443/app/sync", "jsonData="
                + URLEncoder.encode(rows.replace("'E'", "'" + enterprise + "'"), "UTF-8")));
    }

    /** Loads the page (GET) or sends its form (POST) as the web view does. */
    public static HttpURLConnection send(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String html(HttpURLConnection page) throws Exception {
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The address the answer redirects to. */
    public static String movesTo(HttpURLConnection answer) throws Exception {
        assertEquals(302, answer.getResponseCode());
        return new URL(answer.getURL(), answer.getHeaderField("Location")).toString();
    }

    /** Logs in on the login screen with the password and answers the screen it opens. */
    private static Intent logInWith(LoginActivity login, String password) {
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null
                && !next[0].getComponent().getClassName().equals(RegisterActivity.class.getName()));
        return next[0];
    }

    private static void pageMovesTo(RegisterActivity screen, String url) {
        WebView page = screen.findViewById(R.id.wv_register);
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
    }

    private static void returnResult(Activity from, Activity opener, Intent request) {
        assertTrue(from.isFinishing());
        shadowOf(opener).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
