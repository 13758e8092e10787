/*
 * Callback contract for a0_2.F: the channel decodes each message into an n_2 and calls
 * onMethodCall, and the Result methods encode the reply back onto that message.
 */
package channel;

import androidx.appcompat.app.n_2;

/**
 * Handles the method calls arriving on a method channel (a0_2 kind 9). Each call is answered
 * once through its Result.
 */
public interface MethodCallHandler {

    void onMethodCall(n_2 call, Result result);

    /**
     * The answer to one call: a success value, an error, or "not implemented" (the empty reply).
     */
    interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
