/*
 * Robolectric tests for SettingActivity and the two pages it links to. open() keeps every
 * ActivityController it builds so clearDevice() can destroy them all after each test and also
 * reset the shared Ear singleton, whose firmware version would otherwise carry into the next test.
 * The version check feeds a device report from a background thread, then drains the main looper
 * before reading the label, because the screen updates it through posted work.
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldatec.itangying.mytcpsocket.Ear;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The settings screen and the privacy and help pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Controllers in the order opened; the last one holds the activity open() returns.
     */
    private final List<ActivityController<SettingActivity>> opened = new ArrayList<>();

    /** Destroyed, so they leave MyEarMsgClient's listeners. */
    private SettingActivity open() {
        opened.add(Robolectric.buildActivity(SettingActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void clearDevice() {
        // Clearing Ear keeps this test's reported version from showing on screens a later test
        // opens.
        Ear.getInstance().clear();
        opened.forEach(ActivityController::destroy);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String clickAndNext(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Reads the intent the click queued with Robolectric instead of starting the next screen;
        // it throws if the click started nothing, since the intent is then null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsShowVersionsAndOpenPages() throws Exception {
        SettingActivity settings = open();
        assertEquals("v1.0.0", text(settings, R.id.tv_ver));
        // With no device report yet, the product version shows the unknown string.
        assertEquals(settings.getString(R.string.unknown), text(settings, R.id.tv_product_ver));

        // as MyEarMsgClient does when the device reports its status
        Ear.getInstance().setFmVersion("2.3.4");
        // Called off the main thread, as a socket listener would call it; join waits at most 10 s,
        // so a stuck call fails at the asserts instead of hanging.
        Thread device = new Thread(() -> settings.onReceivedDevicedInfo("earpick_001"));
        device.start();
        device.join(10_000);
        // The label changes only once the posted UI work runs here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v2.3.4", text(settings, R.id.tv_product_ver));
        // A screen opened later reads the stored version from Ear without a new report.
        SettingActivity later = open();
        assertEquals("v2.3.4", text(later, R.id.tv_product_ver));

        assertEquals(LanguageActivity.class.getName(), clickAndNext(settings, R.id.rl_language));
        assertEquals(PrivacyActivity.class.getName(), clickAndNext(settings, R.id.rl_privacy));
        assertEquals(NoteActivity.class.getName(), clickAndNext(settings, R.id.rl_help));
        settings.findViewById(R.id.iv_Back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyAndHelpPagesShowAndGoBack() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView web = privacy.findViewById(R.id.web_privacy);
        assertEquals("https://www.vendor.example/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        privacy.findViewById(R.id.iv_Back).performClick();
        assertTrue(privacy.isFinishing());

        NoteActivity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
        // innerText collects the text of the whole content view, so the help text is found
        // wherever the page places it.
        String shown = shadowOf(shadowOf(note).getContentView()).innerText();
        assertTrue(shown, shown.contains(note.getString(R.string.help_text)));
        note.findViewById(R.id.iv_Back).performClick();
        assertTrue(note.isFinishing());
    }
}
