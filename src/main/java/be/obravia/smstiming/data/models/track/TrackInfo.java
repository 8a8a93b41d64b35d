/*
 * Holds one info point of a track drawing as plain fields with getters and setters, filled and
 * written back by TrackInfoDM.
 */
package be.obravia.smstiming.data.models.track;

/**
 * An info point on a track drawing, at x and y.
 */
public class TrackInfo {

	private String mId;
	private String mTrackId;
	/**
	 * mX and mY are reached through getxCoordinate/setxCoordinate and
	 * getyCoordinate/setyCoordinate, and are stored in F_TI_X and F_TI_Y.
	 */
	private int mX;
	private int mY;
	private String mTitle;
	private String mContent;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getTrackId() {
		return mTrackId;
	}

	public void setTrackId(String trackId) {
		mTrackId = trackId;
	}

	public int getxCoordinate() {
		return mX;
	}

	public void setxCoordinate(int x) {
		mX = x;
	}

	public int getyCoordinate() {
		return mY;
	}

	public void setyCoordinate(int y) {
		mY = y;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}
}
