/*
 * Handler subclass bound to a looper the caller chooses, so anything posted to it runs on that
 * looper's thread.
 */
package devicesetup;

import android.os.Handler;
import android.os.Looper;

/**
 * The Bluetooth scan's Handler on the given looper. MainActivity only creates it; no message is
 * sent to it, so it keeps Handler's default handling.
 */
public final class BleScanHandler extends Handler {
    public BleScanHandler(Looper looper) {
        super(looper);
    }
}
