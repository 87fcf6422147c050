package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service (a billing service is not rebuilt): it answers from
 * a catalogue that only addProduct() fills and from purchases that only pay() makes; it holds no
 * signing key, so the purchases it reports carry no signature.
 */
public class BillingStore extends IInAppBillingService.Stub {
	private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private final Context mContext;
	private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();

	public BillingStore(Context context) {
		mContext = context;
	}

	public void addProduct(String sku, String price) {
		mPrices.put(sku, price);
	}

	/** The user pays for what the buy intent asked: the answer Play hands back to the game. */
	public Intent pay(Intent buyIntent) throws JSONException {
		String sku = buyIntent.getStringExtra("sku");
		JSONObject purchase = new JSONObject().put("productId", sku).put("purchaseToken", UUID.randomUUID().toString())
			.put("developerPayload", buyIntent.getStringExtra("developerPayload"));
		mOwned.put(sku, purchase);
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (mPrices.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mPrices.get(sku)).toString());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = answer(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mPrices.containsKey(sku)) {
			return answer(ITEM_UNAVAILABLE);
		}
		if (mOwned.containsKey(sku)) {
			return answer(ITEM_ALREADY_OWNED);
		}
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = answer(OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = answer(OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (JSONObject purchase : mOwned.values()) {
			data.add(purchase.toString());
			signatures.add("");
		}
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
			if (owned.getValue().optString("purchaseToken").equals(purchaseToken)) {
				mOwned.remove(owned.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}
}
