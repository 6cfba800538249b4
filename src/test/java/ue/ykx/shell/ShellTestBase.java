package ue.ykx.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ue.ykx.AppTestBase;
import ue.ykx.SelectEnterpriseFragment;

/** Looks on the screens of the start, home and message jobs. */
abstract class ShellTestBase extends AppTestBase {

    /** The next screen of the given class that was asked for, passing over other intents. */
    static Intent started(Activity from, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError("expected " + screen.getName());
    }

    /** The text view in the tree that shows exactly this text, or null. */
    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The enterprise picker the login screen shows, or null. */
    static SelectEnterpriseFragment enterprisePicker(Activity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof SelectEnterpriseFragment) {
                return (SelectEnterpriseFragment) fragment;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
