/*
 * Shows an image screen that closes when the image is tapped or Back is pressed, first setting the
 * shared Cache flags FIND_ME to true and SHAKE to false.
 */
package com.mirivio.one_card;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mirivio.one_card.lib.Cache;

public class FindMeActivity extends Activity {

	private ImageView mImageViewFindMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findme);

		mImageViewFindMe = (ImageView) findViewById(R.id.find_me_img);
		mImageViewFindMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back-key path sets the same two flags, so both ways out leave Cache in the
				// same state.
				Cache.FIND_ME = true;
				Cache.SHAKE = false;
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Cache.FIND_ME = true;
			Cache.SHAKE = false;
			FindMeActivity.this.finish();
			// Returning true consumes Back so the default handling does not run; other keys go to
			// super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
