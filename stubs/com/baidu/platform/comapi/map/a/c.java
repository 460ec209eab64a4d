// Stand-in for the Baidu map SDK's map context: the native renderer is not rebuilt, so d() records each redraw.
package com.baidu.platform.comapi.map.a;

import java.util.ArrayList;
import java.util.List;

public class c {

	/** The layer ids asked to redraw, in order. */
	public final List<Integer> redrawn = new ArrayList<Integer>();

	private int layers;

	/** Gives a new layer its id. */
	public int a() {
		return ++layers;
	}

	/** Redraws the layer. */
	public void d(int layerId) {
		redrawn.add(layerId);
	}
}
