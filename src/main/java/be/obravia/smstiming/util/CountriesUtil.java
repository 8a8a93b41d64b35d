package be.obravia.smstiming.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * The countries of the registration form, from the string array "countries". A country's id is its
 * place in that list, counted from 1.
 */
public class CountriesUtil {

	private static ArrayList<String[]> sCountries = new ArrayList<String[]>();

	public static void load(Context context) {
		String[] names = context.getResources().getStringArray(
				context.getResources().getIdentifier("countries", "array", context.getPackageName()));
		ArrayList<String[]> countries = new ArrayList<String[]>();
		for (int i = 0; i < names.length; i++) {
			countries.add(new String[] {
					String.valueOf(i + 1), names[i]
			});
		}
		sCountries = countries;
	}

	/** Id and name of each country, in list order. */
	public static ArrayList<String[]> getCountries() {
		return sCountries;
	}

	public static ArrayList<String> getCountryNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (String[] country : sCountries) {
			names.add(country[1]);
		}
		return names;
	}
}
