package org.cocos2dx.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from the store, as its JSON describes them.
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		// A missing field does not throw. The price is the store's formatted text, such as
		// "$0.99".
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
