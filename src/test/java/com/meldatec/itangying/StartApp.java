package com.meldatec.itangying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldatec.itangying.tools.Configuration;

import device.EarCameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command (see README): Robolectric hosts the app as Android would start it, App first,
 * then LoadingActivity, with the camera stand-in on loopback. It prints the screen that shows and
 * its texts, then taps the views named in -Dtaps (id names, comma separated; "back" presses back)
 * and prints each screen that follows. Surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Configuration.SERVER_IP = "127.0.0.1";
        EarCameraStandIn device = new EarCameraStandIn("earpick_001", "1.0.0", 75);
        device.start();
        try {
            screens.push(Robolectric.buildActivity(LoadingActivity.class).setup().get());
            settle();
            print();
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (tap.isBlank()) continue;
                System.out.println("> tap " + tap);
                if (tap.equals("back")) {
                    screens.peek().onBackPressed();
                } else {
                    View root = shownRoot();
                    View view = root.findViewById(root.getResources().getIdentifier(tap.trim(), "id", root.getContext().getPackageName()));
                    if (view == null) throw new IllegalArgumentException("no view " + tap + " on this screen");
                    view.performClick();
                }
                settle();
                print();
            }
        } finally {
            device.stop();
        }
    }

    /** Lets queued work and the device's answers run, then follows started and finished screens. */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(screens.peek()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(cls, next).setup().get());
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
            }
        }
    }

    private View shownRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return screens.peek().getWindow().getDecorView();
    }

    private void print() {
        View root = shownRoot();
        System.out.println("== " + screens.peek().getClass().getSimpleName()
                + (root != screens.peek().getWindow().getDecorView() ? " (dialog)" : "")
                + (screens.peek().isFinishing() ? " (finishing)" : ""));
        printTexts(root);
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println("  [" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
