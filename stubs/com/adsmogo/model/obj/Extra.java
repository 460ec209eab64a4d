// Stand-in for the AdsMogo ad SDK, which no registry serves: the extra part of an ad config.
package com.adsmogo.model.obj;

public class Extra {
	/** When the ad server last changed this config. */
	public String timestamp = "";
	/** 1 when the audience report sends the location. */
	public int locationOn;
}
