package obravia.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is no such resource.
 */
public class Res {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static int layout(String name) {
		return get(name, "layout");
	}

	public static int id(String name) {
		return get(name, "id");
	}

	public static int string(String name) {
		return get(name, "string");
	}

	public static int drawable(String name) {
		return get(name, "drawable");
	}

	public static int color(String name) {
		return get(name, "color");
	}

	private static int get(String name, String type) {
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}
}
