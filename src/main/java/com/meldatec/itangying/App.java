/*
 * Sets up process-wide state in onCreate, which runs before any activity is created: the named
 * preferences store, ActivityManager tracking, MultiLanguageUtils lifecycle callbacks, two static
 * references to this instance, and a crash handler.
 */
package com.meldatec.itangying;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.d_2;

import com.meldatec.itangying.mytcpsocket.L;
import com.meldatec.itangying.utils.ActivityManager;
import com.meldatec.itangying.utils.MultiLanguageUtils;
import com.meldatec.itangying.utils.SharedPrefsManager;

import devicesetup.CrashHandler;

public class App extends Application {
    public static App instance;
    public static App shared;
    public App() {
        new d_2(this);
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Activities such as LanguageActivity read values through SharedPrefsManager, so it has to
        // be initialized before they start.
        SharedPrefsManager.initialize(this, "colorear_share_prefs");
        ActivityManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);
        instance = this;
        shared = this;
        L.isDebug = true;
        CrashHandler crashHandler=CrashHandler.INSTANCE;
        // The context is assigned before the handler is installed, so it is already set for any
        // exception the handler receives.
        crashHandler.context = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);//异常捕获
    }
}
