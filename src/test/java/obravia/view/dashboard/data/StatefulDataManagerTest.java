/*
 * Checks that StatefulDataManager saves the tile order under its name and rebuilds it in new
 * instances. tiles() makes tiles whose id is the given string, ids() joins the ids, and manager()
 * returns a new manager with initial tiles a, b, c, so each assertion reads what an earlier
 * instance saved.
 */
package obravia.view.dashboard.data;

import static org.junit.Assert.assertEquals;

import obravia.view.dashboard.tile.Tile;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatefulDataManagerTest {

	private static Vector<Tile> tiles(String... ids) {
		Vector<Tile> tiles = new Vector<Tile>();
		for (final String id : ids) {
			tiles.add(() -> id);
		}
		return tiles;
	}

	private static String ids(Vector<Tile> tiles) {
		StringBuilder ids = new StringBuilder();
		for (Tile tile : tiles) ids.append(tile.getTileId());
		return ids.toString();
	}

	private static StatefulDataManager manager() {
		return new StatefulDataManager(RuntimeEnvironment.getApplication(), "main") {
			@Override
			public Vector<Tile> getInitialTiles() {
				return tiles("a", "b", "c");
			}
		};
	}

	@Test
	public void theStoredOrderComesBackUntilReset() {
		// Nothing saved yet, so the initial order comes back.
		assertEquals("abc", ids(manager().getTiles()));

		// Saving c, x, a, b gives cab: x is dropped because it is not among the initial tiles.
		manager().onTilesChanged(tiles("c", "x", "a", "b"));
		assertEquals("cab", ids(manager().getTiles()));

		// a tile the stored order does not know yet follows the stored ones
		manager().onTilesChanged(tiles("c", "a"));
		// Saved order c, a; the initial tile b follows them, giving cab again.
		assertEquals("cab", ids(manager().getTiles()));

		// reset forgets the saved order, so a, b, c returns.
		manager().reset();
		assertEquals("abc", ids(manager().getTiles()));
	}
}
