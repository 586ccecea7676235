/*
 * Scales views laid out for a design width to the real screen width, using widthPixels /
 * designWidth as the factor for fixed width, height and the four margins. adaAllView walks a view
 * tree depth-first and adapts each view it reaches. adaView records each view's first values in a
 * weak map, so a repeat call rescales from those originals instead of compounding.
 */
package com.lorvitro.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 屏幕适配：按 屏幕宽度 / 设计宽度 的比例缩放控件的固定宽高和外边距。
 */
public class AppAdaTool {
	/** 每个控件首次适配前的 {宽, 高, 左, 上, 右, 下}，重复适配时都从它算起 */
	private static Map<View, int[]> originals = new WeakHashMap<View, int[]>();

	/**
	 * 适配 view 及其所有子控件
	 */
	public static void adaAllView(Context context, View view, float designWidth) {
		adaView(context, view, designWidth);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				adaAllView(context, group.getChildAt(i), designWidth);
			}
		}
	}

	/**
	 * 适配一个控件。 Only sizes given in pixels are scaled; match_parent and wrap_content stay.
	 */
	public static void adaView(Context context, View view, float designWidth) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A non-positive design width is skipped because it would give an infinite or negative
		// factor.
		if (lp == null || designWidth <= 0) {
			return;
		}
		// For example, a 1080-pixel screen and a designWidth of 720 give 1.5: a width of 100
		// becomes 150, and a margin of 15 becomes 22 because the int cast truncates 22.5.
		float scale = context.getResources().getDisplayMetrics().widthPixels
				/ designWidth;
		int[] org = originals.get(view);
		if (org == null) {
			org = new int[] { lp.width, lp.height, 0, 0, 0, 0 };
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				org[2] = mlp.leftMargin;
				org[3] = mlp.topMargin;
				org[4] = mlp.rightMargin;
				org[5] = mlp.bottomMargin;
			}
			originals.put(view, org);
		}
		// Negative constants and 0 fail this test, so those values are left as they are.
		if (org[0] > 0) {
			lp.width = (int) (org[0] * scale);
		}
		if (org[1] > 0) {
			lp.height = (int) (org[1] * scale);
		}
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).setMargins((int) (org[2] * scale),
					(int) (org[3] * scale), (int) (org[4] * scale),
					(int) (org[5] * scale));
		}
		// Setting the params back makes the view take up the changed values and request a new
		// layout.
		view.setLayoutParams(lp);
	}
}
