package be.obravia.smstiming.data.models.track;

/**
 * A track of the venue; image is the drawing of the track as the server sends it (SVG text).
 */
public class Track {

	private String mId;
	private String mName;
	private String mImage;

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

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}
}
