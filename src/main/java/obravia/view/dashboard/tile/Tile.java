package obravia.view.dashboard.tile;

/**
 * A dashboard tile, known by its id.
 */
public interface Tile {

	public String getTileId();
}
