package obravia.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Chooses the app's language: the device language when it is one of the configured ones, else the
 * first configured one.
 */
public class LanguageHelper {

	private static Context sContext;
	private static String sSelectedLang;

	public static void init(Context context, String[] langs) {
		sContext = context.getApplicationContext();
		String deviceLang = Locale.getDefault().getLanguage();
		sSelectedLang = langs[0];
		for (String lang : langs) {
			if (lang.equals(deviceLang)) {
				sSelectedLang = lang;
			}
		}
	}

	public static String getSelectedLang() {
		return sSelectedLang;
	}

	/**
	 * Applies the selected language to the app's resources.
	 */
	public static void loadLanguage() {
		Locale locale = new Locale(sSelectedLang);
		Locale.setDefault(locale);
		Resources resources = sContext.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
