package org.cocos2dx.plugin.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the user's verified purchases, by product id.
 */
public class Inventory {
	/**
	 * Both maps are keyed by product id, and a second entry under the same id replaces the first.
	 */
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * Removing an id that is not present does nothing.
	 */
	public void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
