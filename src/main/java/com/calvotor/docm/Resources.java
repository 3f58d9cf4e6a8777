/*
 * Looks up the app's resources by name, for code that names them as strings: the id of a string,
 * layout or view id in the app's own package, or 0 when there is none of that name.
 */
package com.calvotor.docm;

import android.content.Context;

public class Resources {
	public static int getStringResource(Context context, String name) {
		return getResource(context, name, "string");
	}

	public static int getLayoutResource(Context context, String name) {
		return getResource(context, name, "layout");
	}

	public static int getIdResource(Context context, String name) {
		return getResource(context, name, "id");
	}

	private static int getResource(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
