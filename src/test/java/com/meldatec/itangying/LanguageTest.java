/*
 * Drives LanguageActivity under Robolectric. It checks that the rows follow the activity's
 * languages array, that exactly one tick marks the choice stored under "sp_language", and that the
 * stored locale is applied. It also checks that choosing a row stores its code, closes the open
 * activities and restarts MainActivity in that language. The helpers read the same
 * SharedPreferences file the app writes, and restart() runs the queued restart so later activities
 * see the new setting. Following the system stores an empty value and brings back the system
 * locale.
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** LanguageActivity: its rows, the tick on the stored choice, and a choice restarting the app in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /** app_init_tips of values-fr. */
    private static final String FRENCH_TIP = "Appuyez sur Démarrer pour trouver votre caméra auriculaire";
    /**
     * The application context is used both for the preferences and for seeing the restart, because
     * the restart is started from it and not from an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static LanguageActivity open() {
        return Robolectric.buildActivity(LanguageActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        // The file and key names must match the ones the app uses, or stored() and the seeded "de"
        // would miss the app's value.
        return app.getSharedPreferences("colorear_share_prefs", Context.MODE_PRIVATE);
    }

    private String stored() {
        return prefs().getString("sp_language", null);
    }

    private static Locale locale(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    /** Index of the ticked row, -1 for follow-system, -2 for none. */
    private static int ticked(LanguageActivity activity) {
        // The follow-system row gets its own tick, so it is checked before the language rows.
        int found = activity.findViewById(R.id.img_system_select).getVisibility() == View.VISIBLE ? -1 : -2;
        for (int i = 0; i < activity.languageContainer.getChildCount(); i++) {
            if (activity.languageContainer.getChildAt(i).findViewById(R.id.img_select).getVisibility() == View.VISIBLE) {
                // Any second tick fails here, whether it is two rows or a row plus follow-system,
                // because found is no longer -2 by then.
                assertEquals("one tick", -2, found);
                found = i;
            }
        }
        return found;
    }

    /** Lets the queued restart run and returns the restart it asked for. */
    private Intent restart() {
        // The restart is posted rather than run at once, so the main looper must run before any
        // started intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // NEW_TASK is needed because the start comes from the application context, which has no
        // task of its own.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    @Test
    public void rowsInArrayOrderAndStoredChoiceTickedAndApplied() {
        LanguageActivity activity = open();
        // One row per entry of languages, with no extras and nothing left out.
        assertEquals(activity.languages.length, activity.languageContainer.getChildCount());
        for (int i = 0; i < activity.languages.length; i++) {
            View row = activity.languageContainer.getChildAt(i);
            String name = activity.getString(activity.languages[i].nameRes);
            assertEquals(name, ((TextView) row.findViewById(R.id.txt_local)).getText().toString());
        }
        // A row names its language under the current locale and in its own.
        View ja = activity.languageContainer.getChildAt(5);
        // txt_local is in the test's default English locale, while txt_cur shows the language in
        // its own script.
        assertEquals("Japanese", ((TextView) ja.findViewById(R.id.txt_local)).getText().toString());
        assertEquals("日本語", ((TextView) ja.findViewById(R.id.txt_cur)).getText().toString());
        // With nothing stored, follow-system is the ticked choice.
        assertEquals(-1, ticked(activity));

        // as left by an earlier run of the app
        prefs().edit().putString("sp_language", "de").commit();
        // A fresh activity reads the preference at creation, so opening another one applies the
        // seeded "de".
        LanguageActivity later = open();
        assertEquals("de", later.languages[3].code);
        // Index 3 is where "de" sits in the array, per the previous assertion, so the tick follows
        // the stored code and not a fixed row.
        assertEquals(3, ticked(later));
        assertEquals("de", locale(later).getLanguage());
    }

    @Test
    public void choosingRestartsInThatLanguageAndFollowSystemUndoes() {
        // A second open activity, used to show that choosing a language finishes all open
        // activities and not only the language screen.
        Activity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
        LanguageActivity activity = open();
        int fr = 2;
        assertEquals("fr", activity.languages[fr].code);
        activity.languageContainer.getChildAt(fr).performClick();
        assertEquals("fr", stored());
        assertTrue(note.isFinishing());
        assertTrue(activity.isFinishing());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, restart()).setup();
        // The French app_init_tips on MainActivity's text_view shows the restart really picked up
        // values-fr.
        assertEquals(FRENCH_TIP, ((TextView) main.get().findViewById(R.id.text_view)).getText().toString());
        // MainActivity is destroyed before the next open so it does not stay alive alongside the
        // activities checked below.
        main.pause().stop().destroy();

        LanguageActivity again = open();
        assertEquals("fr", locale(again).getLanguage());
        assertEquals(fr, ticked(again));

        again.findViewById(R.id.rl_follow_system).performClick();
        // Follow-system stores an empty string rather than removing the key, so stored() returns
        // "" and not null.
        assertEquals("", stored());
        assertTrue(again.isFinishing());
        restart();
        LanguageActivity third = open();
        // After follow-system the activity's locale matches the system one, not the French one
        // stored before.
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), locale(third));
        assertEquals(-1, ticked(third));
    }
}
