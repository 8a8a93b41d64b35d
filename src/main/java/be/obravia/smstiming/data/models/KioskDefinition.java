package be.obravia.smstiming.data.models;

/**
 * A kiosk definition of the venue, known by its id.
 */
public class KioskDefinition {

	private String mId;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}
}
