/*
 * Shows the album screen, where two GridView widgets share one control layout and the title text
 * switches which of them is visible. setupWindow inflates the layout, binds both grids to that
 * layout with indices 0 and 1, wires the back, title and share clicks to onClick, and replaces the
 * VM StrictMode policy. onClick closes the screen or swaps the grids, and onResume re-shows
 * whichever grid is visible.
 */
package com.meldatec.itangying;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldatec.itangying.view.GridView;

public class PhotoActivity extends CheckPermission  implements View.OnClickListener {

	public ImageView backButton;

	@Override
	public final void setupWindow(Bundle savedInstanceState, boolean light) {
		// The light argument is not used; the base setup always runs with true.
		super.setupWindow(savedInstanceState, true);
		setContentView(R.layout.activity_photo);
		// Both grids share the screen's control layout: gridView1 lists images, gridView2 videos.
		ViewGroup controlLayout = (ViewGroup) findViewById(R.id.layout_control);
		((GridView) findViewById(R.id.gridView1)).setControlView(controlLayout, 0);
		((GridView) findViewById(R.id.gridView2)).setControlView(controlLayout, 1);

		backButton = (ImageView) findViewById(R.id.iv_Back);
		TextView photo = (TextView) findViewById(R.id.text_photo);

		backButton.setOnClickListener(this);
		photo.setOnClickListener(this);
		View shareButton = findViewById(R.id.iv_share);
		shareButton.setOnClickListener(this);

		// replace the default VM policy so that file URIs can be handed to other apps
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	@Override
	public void onClick(View v) {
		// Back closes the album; text_photo shows the other grid, which rebinds the bars, and names it.
		if (v.getId() == R.id.iv_Back) {
			this.close(v);
		} else if (v.getId() == R.id.text_photo) {
			GridView images = (GridView) findViewById(R.id.gridView1);
			GridView videos = (GridView) findViewById(R.id.gridView2);
			// The image grid's state picks the direction. If it is visible, the screen switches to
			// videos; if it is GONE or INVISIBLE, it switches back to images.
			boolean toVideos = images.getVisibility() == View.VISIBLE;
			(toVideos ? images : videos).setVisibility(View.GONE);
			(toVideos ? videos : images).setVisibility(View.VISIBLE);
			((TextView) v).setText(toVideos ? R.string.videos : R.string.pictures);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		GridView mGridView1 = (GridView) this.findViewById(R.id.gridView1);
		// Hiding and re-showing a visible grid gives it a visibility change on every resume, so
		// the grid can react to it. A grid that is not visible is left alone.
		if (mGridView1.getVisibility() == View.VISIBLE) {
			mGridView1.setVisibility(View.INVISIBLE);
			mGridView1.setVisibility(View.VISIBLE);
		}

		GridView mGridView2 = (GridView) this.findViewById(R.id.gridView2);
		if (mGridView2.getVisibility() == View.VISIBLE) {
			mGridView2.setVisibility(View.INVISIBLE);
			mGridView2.setVisibility(View.VISIBLE);
		}
	}
}
