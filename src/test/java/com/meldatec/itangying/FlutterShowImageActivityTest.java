/*
 * Checks the image viewer screen that is opened with a "value" extra: it builds a route from the
 * tapped file and the shared Configuration.images list, and it answers calls arriving on a named
 * channel. Each test fills the static list first, then starts the activity through Robolectric
 * with a full lifecycle. Channel calls are encoded with StandardMethodCodec and sent through the
 * engine's messenger, and the replies are decoded back. tearDown empties the list so later tests
 * start from nothing.
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.n_2;

import codec.StandardMethodCodec;

import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.view.GridView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messenger.DartMessenger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterShowImageActivityTest extends AlbumBase {

    /**
     * Calls are sent under this name, so a reply comes back only if the activity listens on the
     * same name.
     */
    private static final String CHANNEL = "com.meldatec.itangying/show_image";

    @After
    public void tearDown() {
        // Configuration.images is static and outlives a test, so a leftover entry would show up in
        // the next test's route or deletion check.
        Configuration.images.clear();
    }

    private static GridView.Filez filez(String path, String name, int type) {
        GridView.Filez f = new GridView.Filez();
        f.path = path;
        f.name = name;
        f.type = type;
        return f;
    }

    /**
     * Without an extra the intent carries no "value" key, which is how the no-file case is
     * produced; setup() drives the activity up to resumed.
     */
    private static FlutterShowImageActivity start(GridView.Filez extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlutterShowImageActivity.class);
        if (extra != null) {
            intent.putExtra("value", extra);
        }
        return Robolectric.buildActivity(FlutterShowImageActivity.class, intent).setup().get();
    }

    @Test
    public void routeCarriesTheFileAndImagesAndNoExtraFinishes() {
        // The space in the path and, below, the "&" and the "é" are chosen to exercise how the
        // route escapes its query values.
        GridView.Filez first = filez("/a b/x.jpg", "x.jpg", 1);
        Configuration.images.addAll(Arrays.asList(first, filez("/c&d/y.mp4", "y é.mp4", 0)));

        FlutterShowImageActivity activity = start(first);

        // Each value is form-encoded: "/" becomes %2F and a space becomes "+", so "/a b/x.jpg"
        // becomes "%2Fa+b%2Fx.jpg"; "&" becomes %26 and "é" becomes its two UTF-8 bytes %C3%A9.
        // The list follows in index order as mediaFiles[i][path|name|type].
        assertEquals("/showImageActivity?initialPath=%2Fa+b%2Fx.jpg&initialName=x.jpg&initialType=1"
                + "&mediaFiles[0][path]=%2Fa+b%2Fx.jpg&mediaFiles[0][name]=x.jpg&mediaFiles[0][type]=1"
                + "&mediaFiles[1][path]=%2Fc%26d%2Fy.mp4&mediaFiles[1][name]=y+%C3%A9.mp4&mediaFiles[1][type]=0",
                activity.initialRoute);
        assertFalse(activity.isFinishing());
        // Without a file to show, the activity finishes at once instead of opening.
        assertTrue(start(null).isFinishing());
    }

    @Test
    public void channelCallsShareAndDeleteTheFileAndUnknownGetsEmptyReply() throws Exception {
        File file = image("p1.jpg", 4);
        GridView.Filez shown = filez(file.getAbsolutePath(), file.getName(), 1);
        GridView.Filez other = filez("/other/p2.jpg", "p2.jpg", 1);
        Configuration.images.addAll(Arrays.asList(shown, other));
        FlutterShowImageActivity activity = start(shown);
        DartMessenger messenger = activity.engine.executor.messenger;
        List<ByteBuffer> replies = new ArrayList<>();

        // "rotate" is a method the channel does not handle, which is what produces the empty reply
        // checked last.
        for (String method : new String[]{"share", "delete", "rotate"}) {
            ByteBuffer call = StandardMethodCodec.INSTANCE.encodeMethodCall(new n_2(method, file.getAbsolutePath(), 16, false));
            // Each reply is appended as it arrives, so a size of 3 right after the loop shows
            // every call was answered synchronously, and index i holds the reply to the i-th call.
            messenger.send(CHANNEL, call, replies::add);
        }

        assertEquals(3, replies.size());
        assertEquals(true, StandardMethodCodec.INSTANCE.decodeEnvelope(replies.get(0)));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.meldatec.itangying.FileProvider/files/mdk/image/p1.jpg", stream.toString());

        assertEquals(true, StandardMethodCodec.INSTANCE.decodeEnvelope(replies.get(1)));
        assertFalse(file.exists());
        // Delete removes only the shown entry from the shared list, leaving the other file in
        // place.
        assertEquals(Arrays.asList(other), Configuration.images);

        // A null envelope is how an unhandled method answers, as opposed to an error reply.
        assertNull(replies.get(2));
    }
}
