/*
 * Robolectric tests that drive views and dialog helpers directly on a plain Activity, rebuilt
 * before each test, as their host. Each test creates the component, acts on it as a caller would
 * and checks what shows: the dialog's width and the intent it starts, the children a custom view
 * inflates, an animation that follows visibility, and dialog clicks reaching a listener. Private
 * fields are read through reflection by field().
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.b_2;
import androidx.appcompat.app.c_2;
import androidx.appcompat.app.f_2;

import com.meldatec.itangying.view.ConnectDialog;
import com.meldatec.itangying.view.EarVideoView;
import com.meldatec.itangying.view.GifAnimation;
import com.meldatec.itangying.view.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Views and dialog pieces that no screen uses yet, opened as a caller would use them. */
@RunWith(RobolectricTestRunner.class)
public class UnusedComponentsTest {
    /**
     * A bare Activity that hosts the views and dialogs and records the intents they start.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void connectDialogSpansTheScreenAndOpensWifiSettingsOrGoesBack() {
        ConnectDialog dialog = new ConnectDialog(activity);
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The dialog's window is as wide as the display.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, dialog.getWindow().getAttributes().width);

        dialog.findViewById(R.id.rl_enter).performClick();
        assertFalse(dialog.isShowing());
        // The enter row both dismisses the dialog and starts the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        dialog.show();
        dialog.findViewById(R.id.img_back).performClick();
        assertFalse(dialog.isShowing());
        // Back dismisses without starting anything; the earlier intent was already taken off the
        // queue above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void earVideoViewInflatesItsViewsAndDecodesItsLogos() throws Exception {
        EarVideoView view = new EarVideoView(activity, null);
        assertTrue(view.findViewById(R.id.video) instanceof SurfaceView);
        assertTrue(view.findViewById(R.id.video_hard) instanceof SurfaceView);
        View status = view.findViewById(R.id.status);
        assertTrue(status instanceof ImageView);
        assertEquals(View.INVISIBLE, status.getVisibility());
        // Reflection reaches the logo bitmaps the view decodes while it is built.
        assertNotNull(field(view, "m_pausing_logo"));
        // Every slot must hold a bitmap; an empty array would pass this loop.
        for (Bitmap logo : (Bitmap[]) field(view, "m_buffing_logo")) {
            assertNotNull(logo);
        }
    }

    @Test
    public void gifAnimationRunsOnlyWhileShown() {
        // The src attribute makes the view's drawable the loading animation, which is cast below.
        GifAnimation gif = new GifAnimation(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/loading_anim").build());
        AnimationDrawable animation = (AnimationDrawable) gif.getDrawable();
        activity.setContentView(gif);
        // The animation runs only after the view is attached and the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(animation.isRunning());

        // Hiding stops it at once and showing restarts it, with no idle needed.
        gif.setVisibility(View.GONE);
        assertFalse(animation.isRunning());
        gif.setVisibility(View.VISIBLE);
        assertTrue(animation.isRunning());
    }

    @Test
    public void dialogButtonReachesListenerAndDismissesAsDoesItemPick() {
        Dialog dialog = new Dialog(activity);
        dialog.show();
        // The test sets the controller's fields by hand and then fires the click helpers against
        // them.
        f_2 controller = new f_2(dialog);
        List<String> picks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (d, which) -> picks.add((d == dialog) + ":" + which);
        controller.f = new Button(activity);
        // The message carries the listener and the positive button value, -1.
        controller.g = controller.w.obtainMessage(DialogInterface.BUTTON_POSITIVE, listener);
        new a_2(0, controller).onClick(controller.f);
        // Dismissal is posted, so the dialog still shows until the looper runs.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        c_2 params = new c_2();
        params.h = listener;
        params.i = true;
        dialog.show();
        // With params.i true the pick reaches the listener and the dialog stays; with false the
        // pick also dismisses at once.
        new b_2(params, controller).onItemClick(null, null, 2, 2);
        assertTrue(dialog.isShowing());
        params.i = false;
        new b_2(params, controller).onItemClick(null, null, 3, 3);
        assertFalse(dialog.isShowing());
        // Each entry is "got this dialog:which": -1 for the button, then the item positions 2 and
        // 3.
        assertEquals(List.of("true:-1", "true:2", "true:3"), picks);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only fields declared by the runtime class itself are found, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
