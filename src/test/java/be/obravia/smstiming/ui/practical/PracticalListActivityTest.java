/*
 * Builds a two-level practical-info tree in PracticalItemDM and walks the list screen through it.
 * Opening a category shows its children, opening a content item hides the list and shows its text,
 * and back climbs one level at a time. The header shows the path as titles joined by slashes.
 */
package be.obravia.smstiming.ui.practical;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import be.obravia.smstiming.data.datamanagers.PracticalItemDM;
import be.obravia.smstiming.data.models.PracticalItem;
import be.obravia.smstiming.data.models.PracticalType;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.practical.view.PracticalListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PracticalListActivityTest {

	@Test
	public void intoACategoryToAContentItemAndBackUp() {
		PracticalItemDM dm = ApplicationController.instance().getDatabaseManager().getPracticalItemDM();
		// Item 1 is a root category (parent 0). Item 3 has parent 1, so it sits inside Karting,
		// while item 2 is root content.
		addItem(dm, "1", PracticalType.Category, 0, 2, "Karting", "");
		addItem(dm, "2", PracticalType.Content, 0, 1, "Opening hours", "Daily");
		addItem(dm, "3", PracticalType.Content, 1, 1, "Prices", "10 EUR a race");

		PracticalListActivity activity = Robolectric.buildActivity(PracticalListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById("practical_list");
		TextView header = (TextView) activity.findViewById("page_header");
		TextView content = (TextView) activity.findViewById("practical_content");
		// Root rows follow order: Opening hours (order 1) before Karting (order 2).
		assertEquals("Opening hours", list.getAdapter().getItem(0));
		assertEquals("Karting", list.getAdapter().getItem(1));

		// performItemClick(view, position, id) with a null view; position 1 is Karting.
		list.performItemClick(null, 1, 1);
		assertEquals("Venue info/Karting", header.getText().toString());
		// Inside Karting only Prices is listed.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("Venue info/Karting/Prices", header.getText().toString());
		// Opening a content item hides the list and shows the item's content text.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("10 EUR a race", content.getText().toString());

		// Back from content returns to the category with the list visible again; a second back
		// returns to the root.
		activity.onBackPressed();
		assertEquals("Venue info/Karting", header.getText().toString());
		assertEquals(View.VISIBLE, list.getVisibility());
		activity.onBackPressed();
		assertEquals("Venue info", header.getText().toString());
		// The root lists its two items again.
		assertEquals(2, list.getAdapter().getCount());
	}

	private static void addItem(PracticalItemDM dm, String id, PracticalType type, int parentId, int order,
			String title, String content) {
		PracticalItem item = new PracticalItem();
		item.setId(id);
		item.setType(type);
		item.setParentId(parentId);
		item.setOrder(order);
		item.setTitle(title);
		item.setContent(content);
		dm.addOrUpdate(item);
	}
}
