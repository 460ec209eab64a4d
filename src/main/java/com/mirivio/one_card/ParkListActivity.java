/*
 * Lists the places held in the shared Cache.PARKS through a SimpleAdapter. Tapping a row stores
 * that entry in Cache.SELECTED_PARK and opens ParkInfoActivity with the entry's fields as extras.
 * A static self-reference lets ParkInfoActivity finish this screen, and it is cleared when this
 * instance is destroyed.
 */
package com.mirivio.one_card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mirivio.one_card.lib.Cache;
import com.mirivio.one_card.tool.UIHelper;

import java.util.Map;

public class ParkListActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to that instance.
	 * Destroying an older instance therefore never wipes a newer one's reference.
	 */
	public static ParkListActivity parkListActivity=null;
	private ImageView moImgBack;
	private ImageView moImgIco;
	private ListView moListParks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_list);
		initParams();
		initWidgets();
		setEventListeners();
		parkListActivity=this;
		
	}

	@Override
	protected void onDestroy() {
		if (parkListActivity == this) {
			parkListActivity = null;
		}
		super.onDestroy();
	}

	private void initParams() {
		moImgBack = (ImageView) findViewById(R.id.pack_list_back);
		moImgBack.setOnClickListener(UIHelper.finish(this));
		moListParks = (ListView) findViewById(R.id.park_list_list);
	}

	private void initWidgets() {
		// Only "name", "addess" and "dist" are displayed. The entries' "num", "tel", "lat" and
		// "lng" values are passed on when a row is tapped.
		SimpleAdapter loListAdapter = new SimpleAdapter(this, Cache.PARKS,
				R.layout.item_park_list,
				new String[] { "name", "addess", "dist" },
				new int[] {
						R.id.item_park_list_park_name, 
						R.id.item_park_list_address,
						R.id.item_park_list_distance });
		moListParks.setAdapter(loListAdapter);
	}

	private void setEventListeners() {
		moListParks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The list position indexes Cache.PARKS directly, because the adapter was built
				// from that same list.
				Map<String, String> moPark = Cache.PARKS.get(index);				
				Cache.SELECTED_PARK = moPark;
				//下面函数中会传当前选定停车场
				gotoParkInfoActivity(moPark);
			}
		});
	}

	/**
	 * Each value is copied under the same key ParkInfoActivity reads. A key missing from the map
	 * becomes a null extra, which hides that row there.
	 */
	private void gotoParkInfoActivity(Map<String, String> poPark) {
		Intent loIntent = new Intent();
		loIntent.setClass(this, ParkInfoActivity.class);
		loIntent.putExtra("name", poPark.get("name"));
		loIntent.putExtra("num", poPark.get("num"));
		loIntent.putExtra("tel", poPark.get("tel"));
		loIntent.putExtra("addess", poPark.get("addess"));
		loIntent.putExtra("dist", poPark.get("dist"));
		loIntent.putExtra("lat", poPark.get("lat"));
		loIntent.putExtra("lng", poPark.get("lng"));
		startActivity(loIntent);
	}
}
