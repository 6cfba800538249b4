package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ue.core.common.db.SQLiteOpenHelper;
import ue.ykx.AppTestBase;
import ue.ykx.R;

/** Helpers for the customer part's tests: the lists, dialogs, settings and server rows its screens use. */
public abstract class CustomerTestBase extends AppTestBase {

    /**
     * The next screen the activity asked for, leaving out the permission requests it made
     * meanwhile; null if none.
     */
    protected static Intent asked(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the activity to ask for a screen and gives that request. */
    protected static Intent waitAsked(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = asked(from)) != null);
        return next[0];
    }

    /** Starts the screen the activity asked for, which must be of that class. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = waitAsked(from);
        assertEquals(screen.getName(), next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        return start(screen, next);
    }

    /** The rows the list holds now. */
    @SuppressWarnings("unchecked")
    protected static <T> List<T> rows(ListView list) {
        List<T> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((T) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** The view of that id on the same screen part (a picker) as the list. */
    protected static View near(ListView list, int id) {
        View part = list;
        while (part.findViewById(id) == null) {
            part = (View) part.getParent();
        }
        return part.findViewById(id);
    }

    /** Taps the row as a user would. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the swipe menu item {@code index} of the row. */
    protected static void tapMenu(ListView list, int position, int index) {
        ((LinearLayout) list.getAdapter().getView(position, null, list)).getChildAt(1 + index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the dialog on screen. */
    protected static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog.findViewById(R.id.tv_yes).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A setting of the enterprise as the sync would have stored it. */
    protected static void setting(String code, String value) {
        ContentValues row = syncedRow("set-" + code);
        row.put("code", code);
        row.put("value", value);
        SQLiteOpenHelper.getDb().insertWithOnConflict("bas_setting", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The rows of a synced table as the server stand-in holds them (a pull from version 0). */
    protected static JSONArray serverTable(String table) throws Exception {
        String body = "jsonData=" + URLEncoder.encode("{\"ap\":[{\"t\":\"" + table + "\",\"sv\":0}]}", "UTF-8");
        JSONObject message = JSON.parseObject(request("POST", "/app/sync", "application/x-www-form-urlencoded", body));
        return JSON.parseObject(message.getString("content")).getJSONObject("aplr").getJSONArray(table);
    }

    /** The row of that id in the server stand-in's table, or null. */
    protected static JSONObject serverRow(String table, String id) throws Exception {
        for (Object row : serverTable(table)) {
            if (id.equals(((JSONObject) row).getString("id"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    /** The camera the screen asked for takes a small JPEG into the file it names and hands it back. */
    protected static void photograph(Activity form, Intent camera) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** A plain request to the server stand-in, as another client of the back office would send. */
    protected static String request(String method, String path, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example:443" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** Lets the app locate the device (GPS on, permission given). */
    protected static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The device's GPS reports this position. */
    protected static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
