// Plain stand-in for Flutter's engine (FlutterEngine and its DartExecutor), used because Flutter's
// engine can't be had here. It runs no Dart code; it only carries the messenger.
package engine;

import messenger.DartMessenger;

/**
 * One engine: executor is where Dart code would run, and its messenger carries the channels.
 */
public class FlutterEngineHolder {

    /**
     * Flutter's FlutterEngine offers this only through getDartExecutor().
     */
    public final DartExecutor executor = new DartExecutor();

    /**
     * Holds the messenger between the platform and the Dart side.
     */
    public static class DartExecutor {
        public final DartMessenger messenger = new DartMessenger();
    }
}
