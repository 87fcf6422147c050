package com.mopub.mobileads;

/** Stand-in for the ad SDK's error codes (there is no ad server here, see MoPubInterstitial). */
public enum MoPubErrorCode {
	NO_FILL, NETWORK_FAILURE
}
