package ue.ykx.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ue.core.bas.asynctask.ExperienceLoginAsyncTask;
import ue.core.bas.asynctask.SendExperienceCaptchaAsyncTask;
import ue.core.bas.asynctask.result.ExperienceLoginAsyncTaskResult;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.ExperienceSelectRoleActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;

/**
 * Job 3: try the app without an account. No screen of the app asks for the captcha or opens the
 * role choice, so the test does their part with the app's own tasks (send the captcha, log in
 * with it) and starts the role choice directly.
 */
public class ExperienceJobTest extends ShellTestBase {

    @Test
    public void bossRoleIsTriedWithTheCaptcha() {
        AsyncTaskResult[] sent = new AsyncTaskResult[1];
        SendExperienceCaptchaAsyncTask send = new SendExperienceCaptchaAsyncTask(app, "13900000009");
        send.setAsyncTaskCallback(result -> sent[0] = result);
        send.execute();
        waitUntil(() -> sent[0] != null);
        assertEquals(0, sent[0].getStatus());

        ExperienceLoginAsyncTaskResult[] login = new ExperienceLoginAsyncTaskResult[1];
        ExperienceLoginAsyncTask task = new ExperienceLoginAsyncTask(app, "13900000009", "8888");
        task.setAsyncTaskCallback(result -> login[0] = (ExperienceLoginAsyncTaskResult) result);
        task.execute();
        waitUntil(() -> login[0] != null);
        app.setExperienceUserList(login[0].getEnterpriseUser());

        ExperienceSelectRoleActivity roles = start(ExperienceSelectRoleActivity.class);
        click(roles, R.id.tr_boss_role);
        waitUntil(() -> app.getString(R.string.sync_success).equals(toast()));
        started(roles, MainBossActivity.class);
        assertTrue(PrincipalUtils.isExperience());
        assertEquals("王老板", PrincipalUtils.getName(app));
    }

    @Test
    public void aRoleWithoutDemoAccountShowsNoData() {
        ExperienceSelectRoleActivity roles = start(ExperienceSelectRoleActivity.class);
        click(roles, R.id.tr_boss_role);
        assertEquals(app.getString(R.string.no_data), toast());
    }
}
