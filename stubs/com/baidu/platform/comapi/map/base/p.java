// Stand-in for the Baidu map SDK's overlay layer base: holds the layer's items for the map context.
package com.baidu.platform.comapi.map.base;

import com.baidu.platform.comapi.map.a.c;
import com.baidu.platform.comapi.map.a.r;

import java.util.ArrayList;
import java.util.List;

public class p {

	protected c a;
	protected int mType;
	protected String c_3;
	protected int mLayerID;

	/** The items shown on this layer. */
	public final List<r> items = new ArrayList<r>();

	public p(c mapContext) {
		a = mapContext;
		mLayerID = mapContext.a();
	}

	public int getLayerID() {
		return mLayerID;
	}

	protected void a(r item) {
		items.add(item);
	}

	protected void c(r item) {
		items.remove(item);
	}
}
