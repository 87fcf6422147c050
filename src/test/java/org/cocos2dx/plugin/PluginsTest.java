package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.flurry.android.FlurryAgent;
import com.nordadex.td.DemolitionCrush;
import com.nordadex.td.Game;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The ad and analytics plug-ins, created and called as the game's plug-in manager does. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	private static Hashtable<String, String> params(String... keysAndValues) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Arguments alternate key and value. An odd count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	@Test
	public void interstitialIsLoadedOnceShownAndReloadedWhenClosed() {
		AdsMopub ads = new AdsMopub(Game.launch());
		assertFalse(ads.adIsAvailable());
		ads.configDeveloperInfo(params());
		// Configuring a second time must not start a second MoPub init.
		ads.configDeveloperInfo(params());
		// The init runs on the main thread, so idle before reading the log.
		Game.idle();
		assertEquals(1, Game.logged("AdsMopub").stream().filter(line -> line.equals("MoPub init from main thread")).count());
		assertTrue(ads.adIsAvailable());

		ads.showAds(0, 0, 0);
		Game.idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// Closing the ad loads the next one, so an ad is available again.
		ad.dismiss();
		Game.idle();
		assertTrue(ads.adIsAvailable());
	}

	@Test
	public void flurryGetsTheSessionAndEvents() {
		AnalyticsFlurry flurry = new AnalyticsFlurry(Game.launch());
		// The expected log shows these settings arriving before the session starts.
		flurry.setSessionContinueMillis(30000);
		flurry.setCaptureUncaughtException(true);
		flurry.startSession("FLURRY_KEY");
		flurry.logEvent("level_start");
		flurry.logEvent("level_won", params("level", "3"));
		flurry.logEvent("level_lost", params("level", "4", "bombs", "2"));
		Game.idle();
		flurry.logTimedEventBegin("boss_fight");
		flurry.logTimedEventEnd("boss_fight");
		flurry.stopSession();
		List<String> lines = Game.logged("FlurryAgent");
		assertEquals("[continue session millis 30000, capture uncaught exceptions true, log enabled false, log level 2,"
			+ " session started FLURRY_KEY,"
			+ " event level_start, event level_won {level=3}, event level_lost {level=4, bombs=2}, event boss_fight timed,"
			+ " event boss_fight ended, session ended FLURRY_KEY]", lines.toString());
		// The SDK version reported is FlurryAgent's own release version.
		assertEquals(FlurryAgent.getReleaseVersion(), flurry.getSDKVersion());
	}

	@Test
	public void googleAnalyticsSendsSessionAndEventHits() {
		DemolitionCrush game = Game.launch();
		// Calls made before startSession send no hits.
		new AnalyticsGoogle(game).stopSession();
		new AnalyticsGoogle(game).logEvent("ignored", params("category", "level"));
		Game.idle();
		assertTrue(Game.logged("GAv3").isEmpty());

		AnalyticsGoogle analytics = new AnalyticsGoogle(game);
		// startSession sends the start appview with the tracking id. Event hits take only
		// category, action and label from the map, and the eventId is not sent.
		analytics.startSession("UA-1234-1");
		analytics.logEvent("ignored", params("category", "level", "action", "won", "label", "3"));
		analytics.logEvent("ignored", params("category", "shop", "action", "open", "label", "menu"));
		Game.idle();
		// stopSession sends the end appview hit.
		analytics.stopSession();
		assertEquals("[log level ERROR,"
			+ " hit {&cd=My Screen, &sc=start, &t=appview, &tid=UA-1234-1},"
			+ " hit {&cd=My Screen, &ea=won, &ec=level, &el=3, &t=event, &tid=UA-1234-1},"
			+ " hit {&cd=My Screen, &ea=open, &ec=shop, &el=menu, &t=event, &tid=UA-1234-1},"
			+ " hit {&cd=My Screen, &sc=end, &t=appview, &tid=UA-1234-1}]", Game.logged("GAv3").toString());
	}
}
