/*
 * Checks how LanguageHelper chooses a language while the device is set to French: a configured
 * device language wins, otherwise the first configured language is taken, and loadLanguage writes
 * the choice into the context's resource configuration.
 */
package obravia.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class LanguageHelperTest {

	@Test
	public void deviceLanguageIsChosenWhenConfiguredElseTheFirstAndLoaded() {
		Context context = RuntimeEnvironment.getApplication();
		LanguageHelper.init(context, new String[] { "en", "nl", "fr" });
		assertEquals("fr", LanguageHelper.getSelectedLang());

		LanguageHelper.init(context, new String[] { "nl", "en" });
		assertEquals("nl", LanguageHelper.getSelectedLang());
		LanguageHelper.loadLanguage();
		assertEquals("nl", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
}
