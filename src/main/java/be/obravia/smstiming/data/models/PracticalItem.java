/*
 * Holds one venue info item as plain fields with getters and setters, filled and written back by
 * PracticalItemDM.
 */
package be.obravia.smstiming.data.models;

/**
 * A venue info item; a category's children carry its id as parent id (0 at the top level).
 */
public class PracticalItem {

	private String mId;
	/**
	 * Null until set; PracticalItemDM writes a null type as a content item.
	 */
	private PracticalType mType;
	private int mParentId;
	/**
	 * Stored as an int in F_PI_ORDER; nothing here sorts by it.
	 */
	private int mOrder;
	private String mTitle;
	private String mContent;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public PracticalType getType() {
		return mType;
	}

	public void setType(PracticalType type) {
		mType = type;
	}

	public int getParentId() {
		return mParentId;
	}

	public void setParentId(int parentId) {
		mParentId = parentId;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int order) {
		mOrder = order;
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
