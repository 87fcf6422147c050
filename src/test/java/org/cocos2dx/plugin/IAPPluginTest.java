package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.BillingStore;
import com.nordadex.td.DemolitionCrush;
import com.nordadex.td.Game;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/** The purchase plug-in, created and called as the game's plug-in manager does. */
@RunWith(RobolectricTestRunner.class)
public class IAPPluginTest {
	private static final String IAP = "org.cocos2dx.plugin.IAPPlugin";

	/** The device's part: Google Play's billing service answers the bind, here the store stand-in. */
	private static BillingStore store(DemolitionCrush game) {
		// The tests' assertions tie product index 2 to tnt_pack and index 12 to ruby_1.
		BillingStore store = new BillingStore(game);
		store.addProduct("tnt_pack", "$0.99");
		store.addProduct("ruby_1", "$1.99");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// With this in place, binding the billing intent connects to store instead of failing.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingStore"), store);
		return store;
	}

	private static Hashtable<String, String> product(String index) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("IAP_PRODUCT_KEY", index);
		return info;
	}

	@Test
	public void productsAndPricesComeFromTheStore() throws Exception {
		DemolitionCrush game = Game.launch();
		store(game);
		IAPPlugin iap = new IAPPlugin(game);
		iap.requestProducts();
		assertEquals("nativeOnProductsReceived " + IAP + " true", Game.said());
		assertTrue(iap.productsReceivedFlag());
		// Prices are looked up by the game's product index. Index 3 has no product and gives null.
		assertEquals("$0.99", iap.getPriceOfProduct(2));
		assertEquals("$1.99", iap.getPriceOfProduct(12));
		assertNull(iap.getPriceOfProduct(3));
	}

	@Test
	public void noBillingServiceMeansNoProducts() throws Exception {
		// No bind target is registered, so setup fails and the products are reported as false.
		IAPPlugin iap = new IAPPlugin(Game.launch());
		iap.requestProducts();
		assertEquals("nativeOnProductsReceived " + IAP + " false", Game.said());
		assertFalse(iap.productsReceivedFlag());
	}

	@Test
	public void purchasesNeedTheNetworkAndAVerifiedAnswer() throws Exception {
		DemolitionCrush game = Game.launch();
		BillingStore store = store(game);
		IAPPlugin iap = new IAPPlugin(game);
		iap.requestProducts();
		assertEquals("nativeOnProductsReceived " + IAP + " true", Game.said());

		ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Without an active network the purchase fails at once with code 1 and never reaches the
		// store.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		iap.payForProduct(product("2"));
		assertEquals("nativeOnPayResult " + IAP + " 1 Network Unreachable", Game.said());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		iap.payForProduct(product("2"));
		// Idle runs the posted launch, so the intent sender request exists.
		Game.idle();
		IntentSenderRequest buy = shadowOf(game).getLastIntentSenderRequest();
		// 10001 is the request code the plug-in's purchase flow uses.
		assertEquals(10001, buy.requestCode);
		buy.send();
		Intent buyIntent = shadowOf(game).getNextStartedActivity();
		assertEquals("tnt_pack", buyIntent.getStringExtra("sku"));
		// A cancel reaches native code as code 1 with a null message.
		shadowOf(game).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals("nativeOnPayResult " + IAP + " 1 null", Game.said());

		iap.payForProduct(product("2"));
		Game.idle();
		shadowOf(game).getLastIntentSenderRequest().send();
		// This answer fails signature verification, as the log line shows, and native code gets
		// code 1.
		Intent paid = store.pay(shadowOf(game).getNextStartedActivity());
		shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, paid);
		assertTrue(Game.logged("IabHelper").contains("Purchase signature verification FAILED: " + paid.getStringExtra("INAPP_PURCHASE_DATA")));
		assertEquals("nativeOnPayResult " + IAP + " 1 null", Game.said());
	}

	@Test
	public void simulatedBuyingReportsTheChosenButton() throws Exception {
		IAPPlugin iap = new IAPPlugin(Game.launch());
		iap.simulateBuying("tnt_pack");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("InAppService", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes reports code 1 and No reports code 3, both with the same message.
		assertEquals("nativeOnPayResult " + IAP + " 1 Purchse is completed", Game.said());
		iap.simulateBuying("tnt_pack");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("nativeOnPayResult " + IAP + " 3 Purchse is completed", Game.said());
	}
}
