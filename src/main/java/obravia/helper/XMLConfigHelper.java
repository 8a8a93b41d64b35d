package obravia.helper;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the app's settings from assets/config.xml: sections of named strings and string arrays,
 * e.g. &lt;section name="app"&gt;&lt;string name="apiUrl"&gt;...&lt;/string&gt;&lt;array
 * name="langs"&gt;&lt;item&gt;en&lt;/item&gt;&lt;/array&gt;&lt;/section&gt;.
 */
public class XMLConfigHelper {

	private static HashMap<String, String> sStrings = new HashMap<String, String>();
	private static HashMap<String, String[]> sArrays = new HashMap<String, String[]>();

	public static void init(Context context) {
		sStrings.clear();
		sArrays.clear();
		try {
			InputStream in = context.getAssets().open("config.xml");
			NodeList sections = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("section");
			in.close();
			for (int i = 0; i < sections.getLength(); i++) {
				Element section = (Element) sections.item(i);
				NodeList entries = section.getChildNodes();
				for (int j = 0; j < entries.getLength(); j++) {
					if (entries.item(j).getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element entry = (Element) entries.item(j);
					String key = section.getAttribute("name") + "/" + entry.getAttribute("name");
					if (entry.getTagName().equals("array")) {
						NodeList items = entry.getElementsByTagName("item");
						String[] values = new String[items.getLength()];
						for (int k = 0; k < values.length; k++) {
							values[k] = items.item(k).getTextContent();
						}
						sArrays.put(key, values);
					} else {
						sStrings.put(key, entry.getTextContent());
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot read assets/config.xml", e);
		}
	}

	/**
	 * The value of key in section, or null when it is not set.
	 */
	public static String getString(String section, String key) {
		return sStrings.get(section + "/" + key);
	}

	/**
	 * The value of key in section, or defaultValue when it is not set.
	 */
	public static String getString(String section, String key, String defaultValue) {
		String value = getString(section, key);
		return value != null ? value : defaultValue;
	}

	/**
	 * The items of the array key in section, or null when it is not set.
	 */
	public static String[] getStringArray(String section, String key) {
		return sArrays.get(section + "/" + key);
	}
}
