/*
 * Keeps the app's chosen language in preferences and pushes it into resource configurations.
 * changeLanguage stores the choice and applies it at once. The callbacks object, once registered
 * on the application, re-applies the stored locale to each new activity. storedLocale falls back
 * to the system's first locale when nothing is stored. Reads and writes go through
 * SharedPrefsManager, which must be initialized first.
 */
package com.meldatec.itangying.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The language chosen in LanguageActivity is kept as "sp_language" and "sp_country"; both empty
 * means the app follows the system's language.
 */
public final class MultiLanguageUtils {
    public static final String SP_LANGUAGE = "sp_language";
    public static final String SP_COUNTRY = "sp_country";

    /**
     * Applies the stored language to each activity as it is created, before its layout is
     * inflated.
     */
    public static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs on every creation, so an activity recreated after changeLanguage picks up the
            // new locale.
            applyLocale(activity, storedLocale());
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private MultiLanguageUtils() {
    }

    /**
     * Stores the language and country (null is stored as empty, so null, null means follow the
     * system) and applies the resulting locale to the context and to the application.
     */
    public static void changeLanguage(Context context, String language, String country) {
        SharedPrefsManager.putString(SP_LANGUAGE, language == null ? "" : language);
        SharedPrefsManager.putString(SP_COUNTRY, country == null ? "" : country);
        // Read back from preferences rather than built from the arguments, so a null or empty
        // language resolves to the system locale exactly as on later launches.
        Locale locale = storedLocale();
        applyLocale(context, locale);
        Context app = context.getApplicationContext();
        // The application context has its own Resources, so it is updated too. The check avoids
        // applying twice when context already is the application.
        if (app != null && app != context) {
            applyLocale(app, locale);
        }
    }

    /**
     * The system's locales, first the preferred one, read from the system resources, which the
     * app's own locale changes leave alone.
     */
    @SuppressWarnings("deprecation")
    public static SystemLocales getSystemLanguage() {
        Configuration config = Resources.getSystem().getConfiguration();
        List<Locale> list = new ArrayList<>();
        // From API 24 the configuration holds a ranked locale list. Earlier versions hold a single
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (int i = 0; i < config.getLocales().size(); i++) {
                list.add(config.getLocales().get(i));
            }
        } else {
            list.add(config.locale);
        }
        // Keeps the list non-empty, which storedLocale relies on when it takes element 0.
        if (list.isEmpty()) {
            list.add(Locale.getDefault());
        }
        return new SystemLocales(new Locales(list));
    }

    /**
     * The stored locale, or the system's first locale when no language is stored.
     */
    private static Locale storedLocale() {
        String language = SharedPrefsManager.getString(SP_LANGUAGE, "");
        if (TextUtils.isEmpty(language)) {
            // The system is read on each call, so following the system also follows later changes
            // to its language.
            return getSystemLanguage().a.a.get(0);
        }
        // An empty country gives a language-only locale, for example "de" with "" gives plain
        // German.
        return new Locale(language, SharedPrefsManager.getString(SP_COUNTRY, ""));
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        // The current configuration is copied so only the locale changes. Orientation, density,
        // font scale and the rest are kept.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Changes these Resources in place, so strings loaded after this call use the new locale.
        // Views already inflated keep their text.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Holder of the system's locale list, read as getSystemLanguage().a.a.
     */
    public static final class SystemLocales {
        public final Locales a;

        public SystemLocales(Locales a) {
            this.a = a;
        }
    }

    /**
     * The locales in preference order; never empty.
     */
    public static final class Locales {
        public final List<Locale> a;

        public Locales(List<Locale> a) {
            this.a = a;
        }
    }
}
