/*
 * Checks that TranslationHelper returns the stored text for a translation id, and an empty string
 * for an id that was never stored. The translation is written straight to the TranslationDM, so no
 * sync is needed.
 */
package be.obravia.smstiming.util;

import static org.junit.Assert.assertEquals;

import be.obravia.smstiming.data.models.Translation;
import be.obravia.smstiming.system.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslationHelperTest {

	@Test
	public void syncedTextOrEmpty() {
		Translation translation = new Translation();
		translation.setId("SLQRCODEDESC");
		translation.setTranslation("Show this code at the cashier");
		ApplicationController.instance().getDatabaseManager().getTranslationDM().addOrUpdate(translation);

		assertEquals("Show this code at the cashier", TranslationHelper.getTranslation("SLQRCODEDESC"));
		assertEquals("", TranslationHelper.getTranslation("SLUNKNOWN"));
	}
}
