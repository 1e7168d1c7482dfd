// Stand-in for the in-app ad SDK's smart wall: it shows no ads and reports nothing.
package com.inapp.sdk;

import android.app.Activity;

public class AirPlay {

	public AirPlay(Activity activity, AdCallbackListener listener, boolean caching) {
	}

	public void startSmartWallAd() {
	}

	public void showCachedAd(Activity activity, AdCallbackListener.AdType adType) {
	}
}
