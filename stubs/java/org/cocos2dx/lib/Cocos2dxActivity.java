package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager.OnActivityResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the C++ engine's activity (the engine is not rebuilt here): it keeps the running
 * activity for getContext(), shows the view made by onCreateView() and hands activity results to
 * the listeners that the plug-ins register.
 */
public abstract class Cocos2dxActivity extends Activity {
	private static Activity sContext;
	private static final List<OnActivityResultListener> sListeners = new ArrayList<OnActivityResultListener>();

	public static Context getContext() {
		return sContext;
	}

	public static void addOnActivityResultListener(OnActivityResultListener listener) {
		sListeners.add(listener);
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// a new engine start creates its plug-ins anew
		sListeners.clear();
		setContentView(onCreateView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (OnActivityResultListener listener : sListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
