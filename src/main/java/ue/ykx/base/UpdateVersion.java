/*
 * Downloads an APK over HTTP on a background thread to ykx.apk in the public download directory,
 * reporting byte progress to a caller-supplied ProgressDialog. When the copy finishes, the dialog
 * is cancelled and the file is handed to the system package installer, then this process is
 * killed. Before installing, the archive must declare this app's package name and carry exactly
 * the same set of signing certificates as the installed app; any mismatch or error silently skips
 * the install. downLoadFile must come first, since it stores the dialog that finishDownload
 * cancels.
 */
package ue.ykx.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateVersion {

  private Context context;

  private ProgressDialog progressDialog;

  public UpdateVersion(Context context) {
    this.context = context;

  }

  private void finishDownload() {
    progressDialog.cancel();
    update();
  }

  private void update() {
    // This path must match the file that downLoadFile writes.
    File apk = new File(Environment.getExternalStoragePublicDirectory("download"), "ykx.apk");
    if (!isSignedLikeThisApp(apk)) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(Uri.fromFile(apk),
        "application/vnd.android.package-archive");
    // The installer runs as a new task in its own process, so it continues after this process is
    // killed below.
    context.startActivity(intent);
    // 杀进程
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  private boolean isSignedLikeThisApp(File apk) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
      PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      // Rejects archives that cannot be read, that carry no signatures, or that name a different
      // package.
      if (archive == null || archive.signatures == null || archive.signatures.length == 0
          || installed.signatures == null || !context.getPackageName().equals(archive.packageName)) {
        return false;
      }
      // Comparing as sets ignores certificate order and duplicates, so the check passes whenever
      // both sides hold the same certificates.
      return new HashSet<Signature>(Arrays.asList(archive.signatures))
          .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public void downLoadFile(final String url, final ProgressDialog progressDialog) {
    this.progressDialog = progressDialog;
    new Thread() {
      @Override
      public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
          conn = (HttpURLConnection) new URL(url).openConnection();
          // Asking for identity encoding keeps the body uncompressed, so getContentLength reports
          // the real byte count used as the progress maximum; it is -1 when the server sends no
          // length.
          conn.setRequestProperty("Accept-Encoding", "identity");
          int length = conn.getContentLength();
          progressDialog.setMax(length);
          is = conn.getInputStream();
          int count = 0;
          if (is != null) {
            File file = new File(Environment.getExternalStoragePublicDirectory("download"), "ykx.apk");
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int ch = -1;
            // For example, a 2500-byte body read as 1024, 1024 and 452 bytes moves progress to
            // 1024, 2048 and 2500, and the next read returns -1.
            while ((ch = is.read(buf)) != -1) {
              fos.write(buf, 0, ch);
              count += ch;
              progressDialog.setProgress(count);
            }
          }
          fos.flush();
          if (fos != null) {
            fos.close();
          }
          // This runs on the download thread, so the signature check, install intent and process
          // kill all start from here.
          finishDownload();

        } catch (Exception e) {
          e.printStackTrace();
          // On any failure the dialog closes and nothing is installed, though bytes already
          // written stay in the file.
          progressDialog.cancel();
        } finally {
          if (fos != null) {
            try {
              fos.close();
            } catch (Exception ignored) {
            }
          }
          if (is != null) {
            try {
              is.close();
            } catch (Exception ignored) {
            }
          }
          if (conn != null) {
            conn.disconnect();
          }
        }
      }
    }.start();
  }
}
