/*
 * Shows the note layout, calling the inherited setupWindow with true before setting the content
 * view.
 */
package com.meldatec.itangying;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class NoteActivity extends CheckPermission {

    @SuppressLint("MissingSuperCall")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setupWindow(savedInstanceState, true);
        setContentView(R.layout.activity_note);
    }
}
