// Stand-in for Baidu's location SDK, a device service that can't be had here: it reports the
// device's last known location from Android's LocationManager (GPS, else network), taken as the
// BD-09 point, to the listener on the main thread; null when the device has none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** Reports the location once more, when started. */
	public void requestLocation() {
		handler.post(new Runnable() {
			public void run() {
				if (started && listener != null)
					listener.onReceiveLocation(lastKnown());
			}
		});
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location == null ? null : new BDLocation(location.getLatitude(), location.getLongitude());
	}
}
