package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the ad SDK's interstitial: there is no ad server, so load() makes a placeholder ad
 * ready at once, and show() shows it as a plain dialog on the activity until it is closed.
 */
public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Activity mActivity;
	private final String mAdUnitId;
	private InterstitialAdListener mListener;
	private boolean mReady;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mActivity = activity;
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void load() {
		mReady = true;
		mListener.onInterstitialLoaded(this);
	}

	public boolean isReady() {
		return mReady;
	}

	public void show() {
		if (!mReady) {
			return;
		}
		new AlertDialog.Builder(mActivity)
			.setMessage("Ad " + mAdUnitId)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mReady = false;
					mListener.onInterstitialDismissed(MoPubInterstitial.this);
				}
			})
			.show();
		mListener.onInterstitialShown(this);
	}
}
