package org.cocos2dx.plugin;

/**
 * Hands the IAP plug-ins' results to the game's native code, on the GL thread.
 */
public class IAPWrapper {
	/**
	 * Native code learns which plug-in answered from its class name. The call is only queued, so
	 * this returns before native code sees the result.
	 */
	public static void onPayResult(InterfaceIAP obj, final int ret, final String msg) {
		final String className = obj.getClass().getName();
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnPayResult(className, ret, msg);
			}
		});
	}

	/**
	 * Queued on the GL thread in the same way as onPayResult.
	 */
	public static void onProductsReceived(InterfaceIAP obj, final boolean success) {
		final String className = obj.getClass().getName();
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnProductsReceived(className, success);
			}
		});
	}

	private static native void nativeOnPayResult(String className, int ret, String msg);
	private static native void nativeOnProductsReceived(String className, boolean success);
}
