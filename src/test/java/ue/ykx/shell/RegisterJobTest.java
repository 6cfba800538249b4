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

import org.junit.Test;

import ue.core.common.constant.Urls;
import ue.ykx.AppTestBase;
import ue.ykx.LoginActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;

/**
 * Job 2: register an enterprise or reset the password on the web pages opened from the login
 * screen; the phone number the page ends with fills the name field. The pages are the server's:
 * a test plays the page by moving the web view to the address it ends on.
 */
public class RegisterJobTest extends AppTestBase {

    @Test
    public void registeringFillsTheNameFieldWithTheNewPhoneNumber() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, SALESMAN);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_register);
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Urls.ENTERPRISE_REGESTER_URL, opened.getStringExtra("url"));
        RegisterActivity register = start(RegisterActivity.class, opened);
        assertEquals(app.getString(R.string.enterprise_register), text(register, R.id.txt_title));

        pageMovesTo(register, "https://api.example:443/register/complete.jhtml?mobile=13900000009");

        returnResult(register, login, opened);
        assertEquals("13900000009", text(login, R.id.et_user));
        assertEquals("", text(login, R.id.et_password));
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

    private static void pageMovesTo(RegisterActivity screen, String url) {
        WebView page = screen.findViewById(R.id.wv_register);
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
    }

    private static void returnResult(Activity from, LoginActivity login, Intent request) {
        assertTrue(from.isFinishing());
        shadowOf(login).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
