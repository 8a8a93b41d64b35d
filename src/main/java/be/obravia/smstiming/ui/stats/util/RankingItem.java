/*
 * Holds one ranking row as a plain mutable bean with no checks; every field keeps Java's default
 * (null, false or 0) until its setter runs.
 */
package be.obravia.smstiming.ui.stats.util;

/**
 * One line of a ranking; the best time is in milliseconds.
 */
public class RankingItem {

	private String mCustomerId;
	private String mNickname;
	private String mFullname;
	private boolean mShowPrivateInfo;
	/**
	 * 62345 here stands for 1:02.345; any long is stored as given, including 0 or a negative
	 * value.
	 */
	private long mBestTime;
	/**
	 * Set from outside; nothing here derives it from mBestTime.
	 */
	private int mPosition;

	public String getCustomerId() {
		return mCustomerId;
	}

	public void setCustomerId(String customerId) {
		mCustomerId = customerId;
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String nickname) {
		mNickname = nickname;
	}

	public String getFullname() {
		return mFullname;
	}

	public void setFullname(String fullname) {
		mFullname = fullname;
	}

	public boolean isShowPrivateInfo() {
		return mShowPrivateInfo;
	}

	public void setShowPrivateInfo(boolean showPrivateInfo) {
		mShowPrivateInfo = showPrivateInfo;
	}

	public long getBestTime() {
		return mBestTime;
	}

	public void setBestTime(long bestTime) {
		mBestTime = bestTime;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}
}
