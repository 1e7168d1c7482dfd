// Stand-in for the in-app ad SDK's callback interface: the activities implement it, the
// stand-in AirPlay never calls it.
package com.inapp.sdk;

public interface AdCallbackListener {

	enum AdType {
		smartwall
	}

	void onAdError(String message);

	void onAdCached(AdType adType);

	void onSmartWallAdShowing();

	void onSmartWallAdClosed();

	void onVideoAdShowing();

	void onVideoAdFinished();

	void onSDKIntegrationError(String message);
}
