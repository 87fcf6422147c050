package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

/**
 * Hands the plug-ins' work to the game's GL thread or to the main thread.
 */
public class PluginWrapper {
	private static Context sContext = null;
	private static Handler sMainThreadHandler = null;
	private static GLSurfaceView sGLSurfaceView = null;

	/**
	 * Must run before runOnMainThread, which uses the handler made here.
	 */
	public static void init(Context context) {
		sContext = context;
		sMainThreadHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Must be set before runOnGLThread is first called.
	 */
	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
	}

	/**
	 * r runs later on the GL thread, after the events queued before it.
	 */
	public static void runOnGLThread(Runnable r) {
		sGLSurfaceView.queueEvent(r);
	}

	public static void runOnMainThread(Runnable r) {
		sMainThreadHandler.post(r);
	}
}
