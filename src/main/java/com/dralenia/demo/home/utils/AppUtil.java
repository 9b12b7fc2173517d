package com.dralenia.demo.home.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppUtil {

	/**
	 * Return the drawable of given name from the application's resources, or null if there is none.
	 */
	public static Drawable getDrawableByName(String name, Context context) {
		// getIdentifier gives 0 when no drawable has this name, hence the null below.
		int resourceId = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		return resourceId == 0 ? null : context.getResources().getDrawable(resourceId);
	}
}
