/*
 * Holds one heat as plain fields with getters and setters, linked by id to a track and to a
 * best-times group.
 */
package be.obravia.smstiming.data.models.race;

import java.util.Date;

/**
 * A heat (race session) with its track and best-times group.
 */
public class Heat {

	private String mId;
	private String mName;
	/**
	 * Null until set; SortingMode.parse turns a null mode into 0, which reads back as BestTime.
	 */
	private SortingMode mSortingMode;
	private boolean mActive;
	private String mTrackId;
	/**
	 * Id of a BestTimes group, whose own F_TR_ID names a track.
	 */
	private String mBestTimesId;
	/**
	 * A Date, unlike Message, which keeps its time as a long.
	 */
	private Date mStartTime;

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

	public SortingMode getSortingMode() {
		return mSortingMode;
	}

	public void setSortingMode(SortingMode sortingMode) {
		mSortingMode = sortingMode;
	}

	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	public String getTrackId() {
		return mTrackId;
	}

	public void setTrackId(String trackId) {
		mTrackId = trackId;
	}

	public String getBestTimesId() {
		return mBestTimesId;
	}

	public void setBestTimesId(String bestTimesId) {
		mBestTimesId = bestTimesId;
	}

	public Date getStartTime() {
		return mStartTime;
	}

	public void setStartTime(Date startTime) {
		mStartTime = startTime;
	}
}
