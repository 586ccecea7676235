// Stand-in for AndBase's AbAppUtil (com.ab, not served by any registry): device helpers.
package com.ab.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class AbAppUtil {
	/** The screen's size and density. */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		dm.setTo(context.getResources().getDisplayMetrics());
		return dm;
	}
}
