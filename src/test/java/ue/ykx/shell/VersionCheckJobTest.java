/*
 * Drives the main screen's version check at start through Robolectric. Each test fakes the
 * installed version name, starts MainActivity and waits for the dialog titled by
 * R.string.version_update. Version 0.9 gets an optional offer whose neutral button downloads the
 * file into the public download folder. Version 0.8 gets a dialog that can't be cancelled or put
 * off, and 1.0 gets no dialog at all.
 */
package ue.ykx.shell;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ue.ykx.AppTestBase;
import ue.ykx.MainActivity;
import ue.ykx.R;

/**
 * Job 7: at start the main screen asks the server whether the app's version is current, offers
 * the new one and downloads it.
 */
public class VersionCheckJobTest extends AppTestBase {

    @Test
    public void newVersionIsOfferedAtStartAndDownloaded() {
        logIn(SALESMAN);
        // Set before the screen starts, so the check made at start reads 0.9 as the running
        // version.
        runningVersion("0.9");
        // The device's public download folder.
        File apk = new File(Environment.getExternalStoragePublicDirectory("download"), "ykx.apk");
        // Creates the folder so the download has a place to write its file.
        apk.getParentFile().mkdirs();
        MainActivity main = start(MainActivity.class);

        AlertDialog offer = waitForUpdateDialog();
        assertEquals("新版本：优化开单速度，修复已知问题。", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs what the click posted to the main thread, so the progress dialog is the latest
        // dialog by the time it is read.
        shadowOf(getMainLooper()).idle();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertTrue(apk.length() > 0);
        // What was downloaded isn't signed like this app, so no installer is opened.
        Intent next;
        // Drains every intent the screen asked for; none of them may be a view action.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void mandatoryUpdateCannotBePutOffAndCurrentVersionAsksNothing() {
        logIn(SALESMAN);
        runningVersion("0.8");
        start(MainActivity.class);
        AlertDialog mandatory = waitForUpdateDialog();
        assertEquals("旧版本已停止服务，请立即更新。", shadowOf(mandatory).getMessage().toString());
        assertFalse(shadowOf(mandatory).isCancelable());
        assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        mandatory.dismiss();

        // Clears the last dialog so the null check below sees only what the second start shows.
        ShadowAlertDialog.reset();
        runningVersion("1.0");
        start(MainActivity.class);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Rewrites the version name in the package info that Robolectric keeps for the app, which is
     * the value the app reads as its own version.
     */
    private void runningVersion(String versionName) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    private AlertDialog waitForUpdateDialog() {
        String title = app.getString(R.string.version_update);
        // Matching the title skips other dialogs, such as the progress dialog, that may be the
        // latest one meanwhile.
        waitUntil(() -> {
            Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
