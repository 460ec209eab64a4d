// Stand-in for the Baidu map SDK's overlay item: point g, index a, count b, widths c, d, e and its bitmap.
package com.baidu.platform.comapi.map.a;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class r {
	public GeoPoint g;
	public int a;
	public int b;
	public int c;
	public int d;
	public int e;
	public Bitmap bitmap;

	public void b(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
