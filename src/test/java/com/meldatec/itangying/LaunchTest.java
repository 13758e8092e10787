/*
 * Covers app start-up: App's static instance and the crash handler it installs as the default. It
 * checks LoadingActivity's consent dialog, which blocks MainActivity until the user agrees and
 * then starts it one second later. With consent already stored under "AGREE" in the "file"
 * preferences, no dialog is shown. Disagreeing calls System.exit(0), which is intercepted here.
 * Timing is checked by advancing the paused main looper with idleFor, and started intents are read
 * from the application shadow.
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import devicesetup.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start (App, LoadingActivity and its consent dialog) and the crash handler App installs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Started activities are read from the application shadow, which is where this test finds the
     * MainActivity start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences consent() {
        return app.getSharedPreferences("file", Context.MODE_PRIVATE);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAsksConsentAndAgreeStartsMainOneSecondLater() {
        assertSame(app, App.instance);
        // Installing the handler as the process-wide default is what lets an exception on any
        // thread reach it.
        assertSame(CrashHandler.INSTANCE, Thread.getDefaultUncaughtExceptionHandler());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.privacy_title), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        WebView web = dialog.findViewById(R.id.web_content);
        assertEquals("https://www.appvendor.example/privacy.html", shadowOf(web).getLastLoadedUrl());
        // Three seconds pass with no answer, and nothing starts, so MainActivity waits on consent
        // rather than on a timer alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());

        dialog.findViewById(R.id.btn_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(consent().getBoolean("AGREE", false));
        // 900 ms then 100 ms brackets the delay: nothing has started at 900 ms and MainActivity
        // has started at exactly 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(loading.isFinishing());
        // Two more seconds bring no second start, so agreeing schedules MainActivity only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());
    }

    @Test
    public void storedConsentSkipsDialogAndStartsMainUnlessPaused() {
        consent().edit().putBoolean("AGREE", true).commit();
        // The activity is paused at once, yet MainActivity still starts because the message posted
        // in onResume ran inside setup().
        ActivityController<LoadingActivity> paused = Robolectric.buildActivity(LoadingActivity.class).setup().pause();
        // onResume's message already ran during setup.
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(paused.get().isFinishing());

        // Without setup's later steps, the pause comes before the start runs, so two seconds later
        // nothing is started and the activity stays open.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).create().start().resume().pause().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());
        assertFalse(loading.isFinishing());
    }

    @Test
    public void disagreeExitsTheProcess() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Integer> exits = new ArrayList<>();
        SecurityManager old = System.getSecurityManager();
        // System.exit would end the test JVM, so a temporary SecurityManager records the status
        // and blocks the exit by throwing.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.btn_disagree).performClick();
        } catch (RuntimeException expected) {
            // android:onClick wraps what the method throws
        } finally {
            // The old manager is restored even if the click fails, so later tests can exit and run
            // normally.
            System.setSecurityManager(old);
        }
        // Exactly one exit, with status 0, and no consent stored.
        assertEquals(List.of(0), exits);
        assertFalse(consent().getBoolean("AGREE", false));
    }

    @Test
    public void uncaughtExceptionIsWrittenAndPassedOn() throws Exception {
        List<Throwable> passed = new ArrayList<>();
        // The handler's private "previous" field is swapped by reflection so the exception passed
        // on to it can be caught and restored afterwards.
        Field previous = CrashHandler.class.getDeclaredField("previous");
        previous.setAccessible(true);
        Object old = previous.get(CrashHandler.INSTANCE);
        previous.set(CrashHandler.INSTANCE, (Thread.UncaughtExceptionHandler) (t, e) -> passed.add(e));
        IllegalStateException boom = new IllegalStateException("boom in worker");
        try {
            Thread worker = new Thread(() -> {
                throw boom;
            }, "worker");
            worker.start();
            // The join is bounded at 10 s so a hanging handler cannot stall the run.
            worker.join(10_000);
        } finally {
            // Restoring in finally keeps the shared CrashHandler.INSTANCE unchanged for other
            // tests.
            previous.set(CrashHandler.INSTANCE, old);
        }
        assertEquals(List.of(boom), passed);
        // The log is read from crash/crash.log under the app's external files dir, which is where
        // the handler writes it.
        File log = new File(app.getExternalFilesDir("crash"), "crash.log");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("thread worker"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom in worker"));
        // The throw happens in a lambda inside this class, so the stack trace must name
        // LaunchTest, which shows frames are written and not just the message.
        assertTrue(text, text.contains("at " + LaunchTest.class.getName()));
    }
}
