package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the engine's GL view: there is no renderer here, so the events queued for the GL
 * thread run in order on a thread of their own that stands for it.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor();
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	@Override
	public void queueEvent(Runnable r) {
		sGLThread.execute(r);
	}
}
