package be.obravia.smstiming.data.models;

/**
 * A synced text of the venue: its code (the id) and the translation.
 */
public class Translation {

	private String mId;
	private String mTranslation;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getTranslation() {
		return mTranslation;
	}

	public void setTranslation(String translation) {
		mTranslation = translation;
	}
}
