package be.obravia.smstiming.util;

import android.content.Context;

import be.obravia.smstiming.data.models.Translation;
import be.obravia.smstiming.system.ApplicationController;

/**
 * Looks up the venue's synced texts by code.
 */
public class TranslationHelper {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * The synced text for the code, or "" when there is none.
	 */
	public static String getTranslation(String code) {
		Translation translation = ((ApplicationController) sContext).getDatabaseManager().getTranslationDM().getById(code);
		return translation == null || translation.getTranslation() == null ? "" : translation.getTranslation();
	}
}
