/*
 * Shows a splash layout for two seconds, then opens NavigationActivity with the extras of the
 * launching intent and finishes itself.
 */
package com.gardatix.pinpoint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class RenvoDexSplashScreen extends AppCompatActivity {

	private final static String TAG = ShareMyScreenRenvoDexActivity.class.getSimpleName();

	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSupportActionBar returns null when the theme has no action bar; the catch covers that
		// case.
		try {
			getSupportActionBar().hide();
		} catch (NullPointerException npe) {
			// no action bar to hide
		}

		setContentView(R.layout.renvodex_splash_screen);
		mHandler.postDelayed(new Runnable() {

			// Opens the navigation screen once the delay has passed
			@Override
			public void run() {
				// Copies the extras of the intent that started the splash, so NavigationActivity
				// receives the same launch data.
				Intent i = new Intent(RenvoDexSplashScreen.this, NavigationActivity.class).putExtras(getIntent());
				startActivity(i);

				finish();
			}
		}, 2 * 1000); // wait for 2 seconds
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed runnable, so leaving the splash early does not start
		// NavigationActivity afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
