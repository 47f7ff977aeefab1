/*
 * Stand-in for the Cocos2d-x engine's activity (the engine itself is not rebuilt): it makes the
 * game view and sets it as content, and its "GL thread" is the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class Cocos2dxActivity extends Activity
{
	private static Context _context;
	private Cocos2dxGLSurfaceView _glSurfaceView;
	private final Handler _glHandler = new Handler(Looper.getMainLooper());

	public static Context getContext()
	{
		return _context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_context = this;
		_glSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(_glSurfaceView);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView()
	{
		return _glSurfaceView;
	}

	public void runOnGLThread(Runnable runnable)
	{
		_glHandler.post(runnable);
	}
}
