/*
 * Holds one best-times group as plain fields with getters and setters, filled and written back by
 * BestTimesDM.
 */
package be.obravia.smstiming.data.models.track;

/**
 * A best-times group of a track.
 */
public class BestTimes {

	private String mId;
	private String mName;
	/**
	 * Id of the track, stored in F_TR_ID.
	 */
	private String mTrackId;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getTrackId() {
		return mTrackId;
	}

	public void setTrackId(String trackId) {
		mTrackId = trackId;
	}
}
