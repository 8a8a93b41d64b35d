package be.obravia.smstiming.data.models;

/**
 * Kind of a venue info item, stored and sent as an int: 0 a category with child items, 1 a
 * content item.
 */
public enum PracticalType {
	Category, Content;

	/** Any int other than 0 gives Content. */
	public static PracticalType parse(int value) {
		return value == 0 ? Category : Content;
	}

	public static int parse(PracticalType type) {
		return type == Category ? 0 : 1;
	}
}
