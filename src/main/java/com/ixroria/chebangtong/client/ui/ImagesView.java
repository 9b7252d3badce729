/*
 * Full-screen viewer: it hands the URL from the "imagesurl" extra to ImageDownloader, which fills
 * a single ImageView. Tapping the image finishes the activity and returns to the caller, with no
 * title bar shown meanwhile.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

/**
 * Shows the image at the "imagesurl" extra full size; a tap closes it.
 */
public class ImagesView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagesview);
		ImageView imagesbig = (ImageView) findViewById(R.id.imagesbig);
		new ImageDownloader(this).download(getIntent().getStringExtra("imagesurl"), imagesbig);
		imagesbig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
