/*
 * Bridges the game's in-app purchase requests to Google Play billing through IabHelper, and
 * reports each outcome back through IAPWrapper. requestProducts must run first: it creates the
 * helper, runs setup and queries the inventory for every ID in productsID, then stores the result
 * in products and reports it through productsReceived. payForProduct then works from that
 * inventory. If the product is already owned, it is either reported as bought (non-consumable) or
 * consumed; otherwise a purchase flow starts with a fresh random payload. The purchase result
 * comes back through onActivityResult into the helper and then to the purchase listener, and
 * consumable items pass through consumption and a payload check before their result is reported.
 * Static fields hold the activity and the adapter used for callbacks, so the most recently
 * constructed instance receives all reports.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.cocos2dx.plugin.util.SkuDetails;

public class IAPPlugin implements InterfaceIAP, IAPList, PreferenceManager.OnActivityResultListener {
	// Debug tag, for logging
	final static String TAG = "IAPPlugin";
	
	/**
	 * Passed to launchPurchaseFlow; onActivityResult relies on mHelper to recognise results
	 * carrying this code.
	 */
	static final int RC_REQUEST = 10001; 	// (arbitrary) request code for the purchase flow

	private static Activity mContext = null;
	private static boolean bDebug = false;
	private static IAPPlugin mAdapter = null;
	/**
	 * Outcome of the latest inventory query or setup attempt, read back through
	 * productsReceivedFlag.
	 */
	private static boolean productReceived = false; 

	/**
	 * Handed to the IabHelper constructor in requestProducts.
	 */
	private static String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAllg8/GHsgeMbIlrp5rFvrWTH3W4yLSc7PBvKvjdMhRqxCiBprdmnAJQTPo4tMeaRounfqK6d16Z5qRGiOEsntO/Cg8vuOgh3CXTPnd37Zi3HNVPJH8jcoC565dO5KXcmurRnbjJlBJn62xdPWm9TnVnpshNfiDlTIq4dPv9nOMUvxplkVPy8G4sbVUPZUs6ju1Q5/u4+5lBKh8unt4jIcG0DdA63vdOjzjkBnJzfo3SpWq7BzUEb4UoqVJ0WoHlIuvYHa6JLnVsWr/ZO5lPPlNTI9iPFkgAGCwll0UuY3eZ7dytHPt+66njNp4gFrT23k+VgTFZ5hYO/1O955NfQIwIDAQAB";
  
    /**
     * Built at class initialisation from productsID, so productsID must already hold these keys.
     * Purchases of these SKUs are reported as successful directly and are never consumed.
     */
    private static String[] nonConsunableProducts = {
    	    productsID.get(eIapProductTypes.CHAPTER_UNLOCK_1_product.getValue()),
    	    productsID.get(eIapProductTypes.CHAPTER_UNLOCK_2_product.getValue()),
    	    productsID.get(eIapProductTypes.CHAPTER_UNLOCK_3_product.getValue()),
    	    productsID.get(eIapProductTypes.CHAPTER_UNLOCK_4_product.getValue()),
    	    productsID.get(eIapProductTypes.CHAPTER_UNLOCK_5_product.getValue()),
    	    productsID.get(eIapProductTypes.UNLIMITED_ENERGY_product.getValue())
    	    };
     
    /**
     * Created lazily in requestProducts and null until then, so onActivityResult and payForProduct
     * both depend on requestProducts having run.
     */
    IabHelper mHelper;
    
    /**
     * Inventory from the last successful query. While it is null, payForProduct reports failure
     * and getPriceOfProduct returns null.
     */
    private Inventory products = null;
    
    /**
     * Developer payload of the current purchase. It is replaced on every payForProduct call and
     * compared in verifyDeveloperPayload.
     */
    private String curPurchaseSecKey = "testSecretKey";
    
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            
            // When the helper is null, nothing is reported, so callers waiting on productsReceived
            // get no callback.
            if (mHelper == null) {
            	// helper was disposed of in the meantime
            }
            else if (result.isFailure()) {
            	productsReceived(false);
            	return;
            } else {
	            Log.d(TAG, "Query inventory was successful.");
	            Log.d(TAG, "Responce" + result.toString());
	            // Stored before productsReceived(true) so that code reacting to the callback can
	            // already read prices.
	            products = inventory;
	            productsReceived(true);
            }
        }
    };
	
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            if (result.isFailure()) {
            	
                Log.d(TAG, "Error purchasing: " + result);
                
                // A failed purchase is reported with a null SKU, because the purchase object may
                // not describe the requested item.
                failPurchase(null);
                return;
            } else {
                Log.d(TAG, "Success!");
             
                // non-consumable products succeed right away, everything else gets consumed first
        		PluginWrapper.runOnMainThread(new Runnable() {

        			@Override
        			public void run() {
		            // Runs on the main thread and checks the bought SKU against the non-consumable
		            // list.
		            for (String pr : nonConsunableProducts) {
			            
			            if (pr.equals(purchase.getSku())) { 
			            	LogD("None consunable purchase - " + purchase.toString());
			                succeedPurchase(purchase.getSku());
			                
			            	return;
			            }
		            }
             
                	// Consumable items are not reported here; their final result comes from
                	// mConsumeFinishedListener.
                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        			}
        		});
            }
            
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Whether or not consumption succeeded, the SKU is removed from the local inventory and
        // the payload check decides the reported result. On a failed consumption, failPurchase has
        // already been called once before that check.
        public void onConsumeFinished(final Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
 
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                Log.e(TAG, "Error while consuming: " + result);
                failPurchase(purchase.getSku());
            }
            setWaitScreen(false);
            
            // Removing the entry makes a later payForProduct for the same SKU launch a new
            // purchase flow instead of consuming again.
            products.erasePurchase(purchase.getSku());
            
            if (verifyDeveloperPayload(purchase))
            	succeedPurchase(purchase.getSku());
            else
            	failPurchase(purchase.getSku());
            Log.d(TAG, "End consumption flow.");
        }
    };
	
	public IAPPlugin(Context context) {
		// The context must be an Activity, since it is cast here and later used for the purchase
		// flow and dialogs.
		mContext = (Activity) context;
		mAdapter = this;
		
		// Registration is what lets billing results from the purchase activity reach
		// onActivityResult.
		Cocos2dxActivity.addOnActivityResultListener(this);
	}
	
	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		// Debug messages are written only after setDebugMode(true).
		if (bDebug) {
			Log.d(TAG, msg);
		}
	}

	private Context getContext() {
		return mContext;
	}

	private Activity getActivity() {
		return mContext;
	}	
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogD("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
 		
        // Pass on the activity result to the helper for handling
        boolean handled = mHelper.handleActivityResult(requestCode, resultCode, data);
        if (handled)
        	LogD("handled = TRUE");
        else
        	LogD("handled = FALSE");
        return handled;
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		LogD("payForProduct invoked " + info.toString());
				
        // A null products means requestProducts has not yet completed successfully. All three
        // cases report code 1.
        if (!networkReachable() || info == null || products == null) {
        	payResult(1, "Network Unreachable");
            return;
        }
        
        // generate CP private key
        SecureRandom sr = new SecureRandom();
    	// 64 random bytes become the payload sent with the purchase and kept in curPurchaseSecKey
    	// for verification.
    	byte[] output = new byte[64];
        sr.nextBytes (output);
        curPurchaseSecKey = new String(output);
        
        // info must map IAP_PRODUCT_KEY to an integer index into productsID; for example "2"
        // selects productsID.get(2). A missing or non-numeric value makes parseInt throw.
        String productTypeNumber = info.get("IAP_PRODUCT_KEY");
		String productID  = productsID.get(Integer.parseInt(productTypeNumber));
				
		LogD("payFoProduct ID - " +productID );
		
		LogD("NonConsunableProducts List: ");
	    for (String pr : nonConsunableProducts) {
	    	LogD(pr);
	    }
		
		// Copied into final locals so the runnable sees the values taken at call time.
		final String productSecKey = curPurchaseSecKey;
        // Non-null only when the queried inventory shows this product as owned.
        final Purchase purchase = products.getPurchase(productID);
        
		PluginWrapper.runOnMainThread(new Runnable() {

		@Override
		public void run() {
		
        // an owned purchase is either reported as done (non-consumable) or consumed; otherwise start the purchase flow
        if (purchase != null)
        {
        	 for (String pr : nonConsunableProducts) {
	            
	            if (pr.equals(purchase.getSku())) { 
	            	LogD("None consunable purchase - " + purchase.toString());
	            	
	            	succeedPurchase(purchase.getSku());
	                
	            	return;
	            }
            }
		        	LogD("Not consumed purchase - " + purchase.toString());	
		            // An owned consumable is consumed, and the consume listener then checks its
		            // payload against the key generated just above.
		            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
        else {
	        // The result returns through onActivityResult to mPurchaseFinishedListener, and
	        // productSecKey travels as the developer payload.
	        mHelper.launchPurchaseFlow(getActivity(), productID, RC_REQUEST,
	        		mPurchaseFinishedListener, productSecKey);
        }
		}
		});

	}

	@Override
	public void setDebugMode(boolean debug) {
		// The helper's logging is switched as well, but only if it already exists; requestProducts
		// later turns helper logging on regardless.
		bDebug = debug;
		if (mHelper != null) {
			mHelper.enableDebugLogging(debug);
		}		
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}

	/**
	 * Callers use 1 for failure. succeedPurchase and failPurchase send 0 and 1 with the SKU as the
	 * message.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("GooglePlay result : " + ret + " msg : " + msg);
	}
		
	private static void productsReceived(boolean success)
	{
		// The flag is set before the wrapper is notified, so productsReceivedFlag is already up to
		// date inside the callback.
		productReceived = success;
		IAPWrapper.onProductsReceived(mAdapter, success);
	}
	
	void succeedPurchase(String sku) {
        IAPWrapper.onPayResult(mAdapter, 0, sku);
	}
    
	void failPurchase(String sku) {
        IAPWrapper.onPayResult(mAdapter, 1, sku);
	}
	
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }
    
    /**
     * A purchase passes only if its payload equals the key generated by the most recent
     * payForProduct call.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
 
        LogD("Verify purchase : " +  payload);
        
        return payload.equals(curPurchaseSecKey);
    }
    

    /**
     * Returns false when there is no active network, when it is unavailable, or when the lookup
     * throws.
     */
    private boolean networkReachable() {
        boolean bRet = false;
        try {
            ConnectivityManager conn = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();            
	        if (netInfo == null) {
	            bRet = false;
	        } else {
	            bRet = netInfo.isAvailable();
	        }
        } catch (Exception e) {
            LogE("Fail to check network status", e);
        }
        LogD("NetWork reachable : " + bRet);
        return bRet;
    }

    /**
     * Intentionally empty; the consume listener calls it, but it has no visible effect.
     */
    void setWaitScreen(boolean set) {
    }
    
    /**
     * Builds the dialog from the stored activity, so it must be called on the UI thread.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    //debug method: shows a dialog for productID and reports the chosen button as the pay result
    void simulateBuying(final String productID)
    {
		// Dialogs have to be built and shown on the UI thread, hence runOnUiThread.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
				bld.setTitle("InAppService");
				bld.setMessage(productID);
				
				//create positive button
				bld.setPositiveButton("BUY", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						payResult(1, "Purchse is completed");
					}
				});

				//Create negative button
				bld.setNegativeButton("Cnacel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						payResult(3, "Purchse is completed");
					}
				});

				Log.d(TAG, "Showing alert dialog: " + productID);
				bld.create().show();
			}
		});
    }
    
    public boolean canMakePayments()
    {
    	return true;
    }
    
    /**
     * Returns true at once; the real outcome arrives later through productsReceived. The helper is
     * created and set up only once, and later calls just query the inventory again.
     */
    public boolean requestProducts()
    {
		PluginWrapper.runOnMainThread(new Runnable() {

		@Override
		public void run() {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        if (mHelper == null) 
        {
	        mHelper = new IabHelper(getContext(), base64EncodedPublicKey);
	        	
	        // enable debug logging (for a production application, you should set this to false).
	        mHelper.enableDebugLogging(true);
	        
		    // Start setup. This is asynchronous and the specified listener
		    // will be called once setup completes.
		    Log.d(TAG, "Starting setup.");
		    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		        public void onIabSetupFinished(IabResult result) {
		            Log.d(TAG, "Setup finished.");
		
		            if (!result.isSuccess()) {
		                // Oh noes, there was a problem.
		                Log.e(TAG, "Problem setting up in-app billing: " + result);
		                // A failed setup is reported as a failed product query, leaving products
		                // unchanged.
		                productsReceived(false);
		                return;
		            }
		
		            // IAB is fully set up. Now, let's get an inventory of stuff we own.
		            Log.d(TAG, "Setup successful. Querying inventory.");
		            
		            if (productsID.size() != 0) {
		            	ArrayList<String> productsNames = new ArrayList<String>(productsID.values());
		            	// Passing true with every ID asks for SKU details too, which
		            	// getPriceOfProduct depends on.
		            	mHelper.queryInventoryAsync(true, productsNames, mGotInventoryListener);
		            }
		            else
		            	mHelper.queryInventoryAsync(mGotInventoryListener);
		        }
		    });
        } else 	{
            if (productsID.size() != 0) {
            	ArrayList<String> productsNames = new ArrayList<String>(productsID.values());
            	mHelper.queryInventoryAsync(true, productsNames, mGotInventoryListener);
            }
            else
            	mHelper.queryInventoryAsync(mGotInventoryListener);
        }
		}
		});
        
        return true;
    }
    
    /**
     * Returns null when the index is not in productsID, the inventory is not loaded yet, or no
     * details exist for that SKU.
     */
    public String getPriceOfProduct(int productIndex)
    {
    	String ret = null;
    	
    	String productID = productsID.get(productIndex);
    	    	
    	if(productID == null)
    	{
    		LogD("");
    	}
    	else if (products != null)
    	{
	    	SkuDetails pr = products.getSkuDetails(productID);
	    	if (pr != null)
	    		ret = pr.getPrice();
    	}
    	
    	return ret;
    }
    
    /**
     * Reflects only the latest query, so it becomes false again after a failed re-query.
     */
    public boolean productsReceivedFlag()
    {
    	return productReceived;
    }
    
    /**
     * Always returns true without showing anything.
     */
    public boolean showErrorConnectionAlert()
    {
		return true;
    }
    
}
