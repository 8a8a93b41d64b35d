package obravia.view.dashboard.data;

import android.content.Context;
import android.content.SharedPreferences;

import obravia.view.dashboard.tile.Tile;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a data manager that supports storing its state (= tile order). Based on {@link SharedPreferences}.
 */
public abstract class StatefulDataManager extends AbstractDataManager {

    private Context mContext;
    private String mId;
    private SharedPreferences mPreferences;

    /**
     * Create a new {@link StatefulDataManager} with an Id. The Id is used to store sharedpreferences that are specific for that datamanager.
     * 
     * @param context
     *            Context.
     * @param id
     *            Id.
     */
    public StatefulDataManager(Context context, String id) {
        mContext = context;
        mId = id;
        // The file name embeds the id, so each manager keeps its own tile order.
        mPreferences = mContext.getSharedPreferences("obravia.dashboard[" + mId + "]", Context.MODE_PRIVATE);
    }

    /**
     * Method that returns the set of initial tiles (unsorted).
     * 
     * @return Initial tiles.
     */
    public abstract Vector<Tile> getInitialTiles();

    /**
     * Retrieve the current tiles. The current tiles will get sorted based on the stored tile order (if it exists).
     */
    @Override
    public Vector<Tile> getTiles() {
        Vector<Tile> tiles = getInitialTiles();
        Vector<Tile> sortedTiles = null;
        try {
            // The stored value is a JSON object holding a "tiles" array of tile ids. With nothing
            // stored, "{}" has no "tiles" key, so the initial order is used.
            JSONObject prefs = new JSONObject(mPreferences.getString("tiles", "{}"));
            if (prefs.has("tiles") && !prefs.isNull("tiles")) {
                JSONArray jsonarray = prefs.getJSONArray("tiles");

                sortedTiles = new Vector<Tile>(jsonarray.length());

                // Tiles named in the stored order come first, in that order. Stored ids with no
                // matching tile are skipped, and a tile missing from the stored order follows in
                // its initial order.
                for (int i = 0; i < jsonarray.length(); i++) {
                    String id = jsonarray.getString(i);
                    Tile findtile = findById(tiles, id);
                    if (findtile != null) {
                        sortedTiles.add(findtile);
                    }
                }
                for (Tile tile : tiles) {
                    if (!sortedTiles.contains(tile)) {
                        sortedTiles.add(tile);
                    }
                }
            } else {
                sortedTiles = tiles;
            }
        } catch (JSONException e) {
            // Unreadable stored JSON falls back to the unsorted initial tiles.
            sortedTiles = tiles;
        }
        return sortedTiles;
    }

    /**
     * Override from {@link AbstractDataManager}. This method will store the order of the tiles in {@link SharedPreferences}.
     */
    @Override
    public void onTilesChanged(Vector<Tile> tiles) {
        try {
            JSONArray jsonarray = new JSONArray();
            for (Tile tile : tiles) {
                jsonarray.put(tile.getTileId());
            }
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("tiles", jsonarray);
            // commit() writes synchronously, so the order is on disk before this returns.
            mPreferences.edit().putString("tiles", jsonobject.toString()).commit();
        } catch (JSONException e) {
            // Don't save the information.
        }
    }

    /**
     * Returns the first tile whose id equals id, or null if none matches or either argument is
     * null.
     */
    private Tile findById(Vector<Tile> tiles, String id) {
        Tile tiletofind = null;

        if (tiles != null && id != null) {
            for (Tile tile : tiles) {
                if (id.equals(tile.getTileId())) {
                    tiletofind = tile;
                    break;
                }
            }
        }

        return tiletofind;
    }

    /**
     * Reset the stored preferences.
     */
    public void reset() {
        // After clearing, getTiles returns the initial order again.
        mPreferences.edit().clear().commit();

    }

}
