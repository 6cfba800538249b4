// The host's part of starting the program (see DESIGN.md "Starting the program"):
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// Robolectric creates the Application named in src/main/AndroidManifest.xml; this class starts the
// server stand-in and the manifest's launcher activity, lets the main looper run and prints what
// the screen shows.

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            // The launcher activity is looked up in the manifest, as Android's launcher does.
            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(getMainLooper()).idle();
            System.out.println("== " + launcher.getName());
            print(activity.getWindow().getDecorView());
        } finally {
            StubServer.stop();
        }
    }

    /**
     * Prints the text and the hint of each visible view that shows one.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String name = view.getClass().getSimpleName();
            if (textView.getText().length() > 0) {
                System.out.println(name + ": " + textView.getText());
            }
            if (textView.getHint() != null && textView.getHint().length() > 0) {
                System.out.println(name + " (hint): " + textView.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
