/*
 * Drives LoginActivity with typed fields and clicks, and checks where each account lands. logIn
 * returns the intent of the role's main screen, and PrincipalUtils shows which user and enterprise
 * the session stored. Refused logins are checked through their toast and through the absence of
 * any started activity. Logging out goes through the settings dialog and must clear the stored id.
 */
package ue.ykx.shell;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.SelectEnterpriseFragment;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.me.SettingActivity;

/**
 * Job 1: log in with name and password, choose the enterprise, land on the role's main screen;
 * log out.
 */
public class LoginJobTest extends ShellTestBase {

    @Test
    public void bossLogsInToBossScreen() {
        // logIn returns the intent the login screen started, so its component names the role's
        // main screen.
        Intent next = logIn(BOSS);
        assertEquals(MainBossActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王老板", PrincipalUtils.getName(app));
        assertEquals("示例商贸有限公司", PrincipalUtils.getEnterpriseName(app));
    }

    @Test
    public void logisticsLogsInToLogisticsScreen() {
        Intent next = logIn(LOGISTICS);
        assertEquals(LogisticalMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheirMessages() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, "");
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        // The empty-field messages are read right after the click, with no wait. The wrong
        // password needs waitUntil because its message follows the server's reply.
        assertEquals(app.getString(R.string.user_not_null), toast());

        type(login, R.id.et_user, SALESMAN);
        type(login, R.id.et_password, "");
        click(login, R.id.tv_login);
        assertEquals(app.getString(R.string.password_not_null), toast());

        type(login, R.id.et_password, "654321");
        click(login, R.id.tv_login);
        waitUntil(() -> app.getString(R.string.user_or_password_incorrect).equals(toast()));
        settle();
        // Null here means the failed login started no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The name tried last comes back on the next start.
        assertEquals(SALESMAN, text(start(LoginActivity.class), R.id.et_user));
    }

    @Test
    public void customerAppUserIsRefused() {
        LoginActivity login = start(LoginActivity.class);
        // This account's user is refused at login, so only the message shows.
        type(login, R.id.et_user, "13800000004");
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        waitUntil(() -> app.getString(R.string.no_login_authorization).equals(toast()));
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userOfSeveralEnterprisesChoosesOne() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user, "13800000005");
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        SelectEnterpriseFragment[] picker = new SelectEnterpriseFragment[1];
        // Waits for both the fragment and its view, because the view exists only once the fragment
        // is attached. findViewById on a null view would throw.
        waitUntil(() -> (picker[0] = enterprisePicker(login)) != null && picker[0].getView() != null);
        ListView list = picker[0].getView().findViewById(R.id.lv_enterprise);
        assertEquals(2, list.getAdapter().getCount());
        // Index 1 picks the second of the two enterprises. It is used as both position and id in
        // the click.
        int second = 1;
        View row = list.getAdapter().getView(second, null, list);
        assertEquals("示例食品批发部", text(row, R.id.txt_name));

        list.performItemClick(row, second, second);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainBossActivity.class.getName(), next[0].getComponent().getClassName());
        // The session stores the picked enterprise rather than the first one listed.
        assertEquals("示例食品批发部", PrincipalUtils.getEnterpriseName(app));
        // The boss screen offers to switch to the other enterprise.
        MainBossActivity boss = start(MainBossActivity.class, next[0]);
        assertEquals(View.VISIBLE, boss.findViewById(R.id.tv_switch_enterprise).getVisibility());
    }

    @Test
    public void loggingOutReturnsToLogin() throws Exception {
        logIn(SALESMAN);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_me);
        click(main, R.id.layout_setting);
        SettingActivity setting = follow(main, SettingActivity.class);
        click(setting, R.id.tr_logout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button confirms the logout. idle runs its handler, which starts the login
        // screen and finishes the settings screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();

        Intent next = started(setting, LoginActivity.class);
        // The isLogout extra tells the login screen it was reached by logging out.
        assertTrue(next.getBooleanExtra("isLogout", false));
        assertTrue(setting.isFinishing());
        // A null id shows the session was cleared.
        assertNull(PrincipalUtils.getId(app));
    }
}
