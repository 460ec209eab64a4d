// Stand-in for the AdsMogo ad SDK, which no registry serves: what the SDK's caller hands to its config sources.
package com.adsmogo.interstitial;

import android.app.Activity;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;

import java.lang.ref.WeakReference;

public interface AdsMogoConfigInterface {

	AdsMogoConfigCenter getAdsMogoConfigCenter();

	WeakReference<Activity> getActivityReference();
}
