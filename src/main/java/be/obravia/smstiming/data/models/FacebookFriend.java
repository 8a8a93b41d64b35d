/*
 * Holds one Facebook friend as plain fields with getters and setters; FacebookFriendDM fills it
 * from a row and writes it back.
 */
package be.obravia.smstiming.data.models;

/**
 * A Facebook friend of the current user; userId is the friend's customer id, when the friend has one.
 */
public class FacebookFriend {

	/**
	 * The Facebook id, stored in the table's _id column.
	 */
	private String mId;
	private String mUserId;
	private String mFirstname;
	private String mLastname;
	/**
	 * Stored as 1 or 0 by FacebookFriendDM.
	 */
	private boolean mInvited;
	/**
	 * Kept as the text the row holds; no parsing happens here.
	 */
	private String mPrevRaceTogether;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getFirstname() {
		return mFirstname;
	}

	public void setFirstname(String firstname) {
		mFirstname = firstname;
	}

	public String getLastname() {
		return mLastname;
	}

	public void setLastname(String lastname) {
		mLastname = lastname;
	}

	public boolean isInvited() {
		return mInvited;
	}

	public void setInvited(boolean invited) {
		mInvited = invited;
	}

	public String getPrevRaceTogether() {
		return mPrevRaceTogether;
	}

	public void setPrevRaceTogether(String prevRaceTogether) {
		mPrevRaceTogether = prevRaceTogether;
	}
}
