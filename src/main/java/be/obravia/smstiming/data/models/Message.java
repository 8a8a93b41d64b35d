/*
 * Holds one message as plain fields with getters and setters, filled and written back by
 * MessageDM.
 */
package be.obravia.smstiming.data.models;

/**
 * A news item or an inbox message; created is in epoch milliseconds.
 */
public class Message {

	private String mId;
	private String mTitle;
	private String mContent;
	/**
	 * Kept as a long and stored in the integer column F_ME_CREATED.
	 */
	private long mCreated;
	/**
	 * False until set; MessageDM counts the rows stored with 0 as unread.
	 */
	private boolean mRead;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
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

	public long getCreated() {
		return mCreated;
	}

	public void setCreated(long created) {
		mCreated = created;
	}

	public boolean isRead() {
		return mRead;
	}

	public void setRead(boolean read) {
		mRead = read;
	}
}
