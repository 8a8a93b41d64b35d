/*
 * Looks settings up by section and key: a missing key gives null, or the default when one is
 * passed, and the same key under another section is not found. getStringArray returns a list
 * setting in its stored order.
 */
package obravia.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLConfigHelperTest {

	@Test
	public void settingsAreLookedUpBySectionWithOrWithoutDefault() {
		assertEquals("http://localhost:18080", XMLConfigHelper.getString("app", "apiUrl"));
		assertEquals("http://localhost:18080", XMLConfigHelper.getString("app", "apiUrl", "x"));
		assertNull(XMLConfigHelper.getString("obravia", "apiUrl"));
		assertEquals("x", XMLConfigHelper.getString("app", "missing", "x"));
		assertArrayEquals(new String[] { "en", "nl", "fr" }, XMLConfigHelper.getStringArray("obravia", "languagehelper_langs"));
	}
}
