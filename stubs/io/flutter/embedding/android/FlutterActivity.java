// Plain stand-in for Flutter's engine (io.flutter.embedding.android.FlutterActivity), used
// because Flutter's engine can't be had here. It draws nothing; it keeps the engine and the
// route the page would show, so callers can read them.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import engine.FlutterEngineHolder;

/**
 * An Activity that hosts a Flutter page: onCreate creates the engine and lets the subclass
 * configure it; onStart takes getInitialRoute() as the page to show, as Flutter's activity does
 * when it starts the Dart entrypoint (after the subclass's onCreate has read its extras).
 */
public class FlutterActivity extends Activity {

    public FlutterEngineHolder engine;
    /**
     * The route of the page shown, or null before onStart.
     */
    public String initialRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngineHolder();
        configureFlutterEngine(engine);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (initialRoute == null) {
            initialRoute = getInitialRoute();
        }
    }

    /**
     * Registers plugins and channels on the engine. This stand-in has no plugins of its own.
     */
    public void configureFlutterEngine(FlutterEngineHolder flutterEngine) {
    }

    /**
     * The intent's "route" extra, or "/" without one.
     */
    public String getInitialRoute() {
        // Flutter's activity also checks the manifest's io.flutter.InitialRoute metadata before
        // falling back, while this stub reads only the extra.
        String route = getIntent().getStringExtra("route");
        return route != null ? route : "/";
    }
}
