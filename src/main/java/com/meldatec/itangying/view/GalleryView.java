/*
 * Shows one large image with a title over a D3Gallery. Choosing a gallery item or calling
 * updateImage loads that file into the image and records it as the selected file. A tap on the
 * image toggles the gallery and title, and a drag hides them. onAttachedToWindow wires both
 * listeners, so the layout must hold views with ids img, title and gallery by then.
 */
package com.meldatec.itangying.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldatec.itangying.R;

import java.io.File;

public class GalleryView extends RelativeLayout {
    /**
     * Null until a gallery item is chosen or updateImage runs; each attach resets it to null.
     */
    private File selectedFile;

    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared on release and on move.
     */
    private float x, y;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ImageView imageView = (ImageView) findViewById(R.id.img);
        final TextView title = (TextView) findViewById(R.id.title);
        final D3Gallery dgy = (D3Gallery) findViewById(R.id.gallery);
        // Any file recorded before this attach, including one set by updateImage, is discarded
        // here.
        selectedFile = null;
        dgy.setOnItemListener(new D3Gallery.OnItemListener() {
            @Override
            public void onItemSelected(String name, Drawable icon, File file,
                                       int position) {
                selectedFile = file;
                title.setText(name);
                // decodeFile returns null for a file it cannot decode; the old image then stays,
                // while the title and selectedFile have already changed.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A release or cancel within 2 pixels of the press on both axes counts as
                        // a tap. For example, down at (100, 100) and up at (101, 102) toggles, but
                        // up at (103, 100) does not.
                        if (Math.abs(x - event.getRawX()) <= 2
                                && Math.abs(y - event.getRawY()) <= 2) {
                            if (dgy.getVisibility() == View.VISIBLE) {
                                dgy.setVisibility(View.INVISIBLE);
                                title.setVisibility(View.INVISIBLE);
                            } else {
                                dgy.setVisibility(View.VISIBLE);
                                title.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The gallery hides only when the finger has moved 2 or more pixels on
                        // both axes at once; a purely horizontal or vertical move of any length
                        // does not hide it.
                        if (Math.abs(x - event.getRawX()) >= 2
                                && Math.abs(y - event.getRawY()) >= 2
                                && dgy.getVisibility() == View.VISIBLE) {
                            dgy.setVisibility(View.INVISIBLE);
                            title.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the image view's own handling.
                return false;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void updateImage(String name, String path) {
        // Looks the views up on each call, so this works before attach; the gallery selection is
        // not moved.
        ImageView imageView = (ImageView) findViewById(R.id.img);
        TextView title = (TextView) findViewById(R.id.title);
        selectedFile = new File(path);
        title.setText(name);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryView(Context context) {
        this(context, null);
    }
}
