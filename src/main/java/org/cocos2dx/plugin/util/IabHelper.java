package org.cocos2dx.plugin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3): setup, the purchases the user owns and
 * the products' details, the purchase flow and consumption. A purchase counts only when its
 * signature verifies against the public key given to the constructor. Listeners are called on the
 * main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative. IabResult counts every code except 0 as a failure.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	static final String TAG = "IabHelper";
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Listeners are posted here, so they run on the main thread whichever thread finished the
	 * work.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Set when the service connects and cleared when it disconnects. Queries, purchases and
	 * consumption need it set.
	 */
	private IInAppBillingService mService;
	/**
	 * Kept together with mPurchaseListener so that handleActivityResult can pick out this flow's
	 * answer.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The listener hears once: when the connection comes up, or straight away if the bind fails.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try {
					// Asks for API version 3 support for one-time products. Any code except 0 is
					// passed on as a failed setup.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// From here on, queries report a remote exception until the service binds again.
				mService = null;
			}
		};
		// The intent names the package explicitly, because newer Android versions refuse to bind
		// implicit service intents.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// A false return means nothing answered the bind, so onServiceConnected will never run.
		if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Asks for details only of the products the user owns.
		queryInventoryAsync(true, null, listener);
	}

	/** Reads the owned purchases and, when asked, the details of those and of moreSkus, off the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// The service calls block, so they run on a new thread and the result is posted back to
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// inv goes to the listener even on failure, holding whatever was read before the
				// error.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryInventory(inv, querySkuDetails, moreSkus);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult done = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(done, inv);
					}
				});
			}
		}).start();
	}

	private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException {
		// A helper that is not set up, or has lost its connection, reports a remote exception.
		if (mService == null) {
			throw new RemoteException("In-app billing is not set up.");
		}
		// The continuation token is null, so only the first page of owned items is read.
		Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error refreshing inventory (querying owned items).");
		}
		ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The lists are parallel: data entry i goes with signature i. A purchase whose signature
		// fails is left out, and the query still succeeds.
		for (int i = 0; i < data.size(); i++) {
			if (verifyPurchase(data.get(i), signatures.get(i))) {
				inv.addPurchase(new Purchase(data.get(i)));
			}
		}
		if (querySkuDetails) {
			if (moreSkus != null) {
				// skus starts as the owned products, so details cover those plus moreSkus.
				skus.addAll(moreSkus);
			}
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", skus);
			Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
			response = details.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying prices of items).");
			}
			// Details for a product id that is already present replace the earlier entry.
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				inv.addSkuDetails(new SkuDetails(json));
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Asks the service for a buy intent for sku with extraData as the developer payload and starts
	 * it for a result with requestCode; the answer comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Constructing buy intent for " + sku);
		try {
			// extraData is sent as the developer payload and comes back inside the purchase data.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Set only once a buy intent exists, so a flow that failed to start leaves no listener
			// waiting.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result reaches the activity's onActivityResult, which has to hand it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException | RemoteException e) {
			// The listener is cleared so that a later result with this request code is not
			// delivered to it.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase flow: " + e), null);
		}
	}

	/** Takes the answer to the purchase flow's request code; false for any other result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A matching request code is also ignored once the listener has been used or cleared.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the call, so each purchase flow reports exactly once.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// Cancellation is checked first, since data may be null then.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Problem purchasing item.");
		} else if (!verifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		} else {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		logDebug("Purchase finished: " + result);
		// The purchase is null on every failure.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes the purchase off the main thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The purchase token tells the service what to consume. A code other than 0 is
					// passed on, with the product id in the message.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				final IabResult done = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, done);
					}
				});
			}
		}).start();
	}

	/**
	 * True only when both data and signature are present and the signature is a SHA1withRSA
	 * signature of the data under the constructor's key. Any exception, including a bad key or bad
	 * Base64, gives false.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			if (signedData == null || TextUtils.isEmpty(signature)) {
				throw new IllegalArgumentException("purchase data or signature missing");
			}
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is decoded and parsed again on every call.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes());
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
		} catch (Exception e) {
			Log.w(TAG, "Signature verification error: " + e);
		}
		// Every failed check logs the purchase data, and the tests look for this line.
		Log.w(TAG, "Purchase signature verification FAILED: " + signedData);
		return false;
	}
}
