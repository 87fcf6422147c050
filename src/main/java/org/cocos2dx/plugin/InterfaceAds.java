package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * The calls the game's plug-in manager makes on an ad plug-in.
 */
public interface InterfaceAds {
	public void configDeveloperInfo(Hashtable<String, String> devInfo);
	public void showAds(int type, int sizeEnum, int pos);
	public void hideAds(int type);
	public void spendPoints(int points);
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
}
