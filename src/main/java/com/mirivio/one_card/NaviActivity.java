/*
 * Copies the start and end coordinates and names from the launching intent into fields; this
 * screen sets no layout.
 */
package com.mirivio.one_card;

import android.app.Activity;
import android.os.Bundle;

public class NaviActivity extends Activity {

	private double startLat;
	private double startLon;
	
	private String startName;
	
	private double endLat;
	private double endLon;
	
	private String endName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing coordinate extra reads as 0, and a missing name reads as null.
		startLat = getIntent().getDoubleExtra("startLat", 0);
		startLon = getIntent().getDoubleExtra("startLon", 0);
		startName = getIntent().getStringExtra("startName");
		endLat = getIntent().getDoubleExtra("endLat", 0);
		endLon = getIntent().getDoubleExtra("endLon", 0);
		endName = getIntent().getStringExtra("endName");
	}
}
