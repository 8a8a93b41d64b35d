package obravia.view.dashboard.data;

import obravia.view.dashboard.tile.Tile;

import java.util.Vector;

/**
 * Hands a dashboard its tiles and hears when the user changed them.
 */
public abstract class AbstractDataManager {

	public abstract Vector<Tile> getTiles();

	public abstract void onTilesChanged(Vector<Tile> tiles);
}
