/*
 * A Runnable whose run method does one of two jobs, chosen by the kind given at construction; any
 * other kind does nothing. b is cast only for kind 13, so for kind 11 its value is never read.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.devicesetup.SavePhotoTask;

import com.meldatec.itangying.App;
import com.meldatec.itangying.MainActivity;
import com.meldatec.itangying.R;

/**
 * Kind 11 (LanguageActivity): b is the list of activities finishAllActivities() just finished;
 * MainActivity is started again in a new task, so the app comes back in the chosen language.
 * Kind 13 (SavePhotoTask, on the UI thread): b is the task; a toast says the photo was saved.
 */
public final class x0_2 implements Runnable {

    public final int a;
    public final Object b;

    public x0_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 11: {
                // The application context outlives the finished activities in b.
                Intent intent = new Intent(App.instance, MainActivity.class);
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK drops whatever remains of the old task, so MainActivity becomes the
                // task's only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                App.instance.startActivity(intent);
                break;
            }
            case 13: {
                Context context = ((SavePhotoTask) this.b).owner.activity;
                Toast.makeText(context, context.getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }
}
