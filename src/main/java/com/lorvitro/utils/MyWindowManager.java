package com.lorvitro.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.lorvitro.view.FloatWindowView;

/**
 * Adds and removes the small floating window of a screen (a window of that screen, above its
 * content at the bottom right, leaving touches elsewhere to the screen).
 */
public class MyWindowManager {

	public static FloatWindowView createSmallWindow(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		FloatWindowView view = new FloatWindowView(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		params.x = 20;
		params.y = 160;
		windowManager.addView(view, params);
		return view;
	}

	public static void removeSmallWindow(FloatWindowView view, Context context) {
		if (view != null && view.getParent() != null) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
		}
	}
}
