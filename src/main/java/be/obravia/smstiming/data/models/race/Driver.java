/*
 * Holds one driver's heat result as plain fields with getters and setters, filled and written back
 * by DriverDM.
 */
package be.obravia.smstiming.data.models.race;

/**
 * One driver's result in a heat: lap times (low is the best lap) in milliseconds, gap as the server sends it.
 */
public class Driver {

	private String mId;
	private String mHeatId;
	/**
	 * The customer id the result belongs to; DriverDM.cursorGetAllByUserId selects rows by it.
	 */
	private String mUserId;
	private String mNickName;
	/**
	 * Stored as an int in F_DR_POSITION.
	 */
	private int mPosition;
	/**
	 * Longs, because DriverDM reads them with cgLong and stores them in F_DR_LOW and F_DR_AVERAGE.
	 */
	private long mLow;
	private long mAverage;
	/**
	 * Text rather than a number, so no arithmetic happens on it here.
	 */
	private String mGap;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getHeatId() {
		return mHeatId;
	}

	public void setHeatId(String heatId) {
		mHeatId = heatId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public long getLow() {
		return mLow;
	}

	public void setLow(long low) {
		mLow = low;
	}

	public long getAverage() {
		return mAverage;
	}

	public void setAverage(long average) {
		mAverage = average;
	}

	public String getGap() {
		return mGap;
	}

	public void setGap(String gap) {
		mGap = gap;
	}
}
