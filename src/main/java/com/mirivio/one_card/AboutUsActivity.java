package com.mirivio.one_card;

import android.app.Activity;
import android.os.Bundle;

import com.mirivio.one_card.tool.UIHelper;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// The back button only finishes this screen, returning to the one below it.
		findViewById(R.id.about_us_back).setOnClickListener(UIHelper.finish(this));
	}
}
