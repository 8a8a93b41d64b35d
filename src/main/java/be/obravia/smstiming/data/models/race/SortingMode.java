package be.obravia.smstiming.data.models.race;

/**
 * How a heat ranks its drivers, stored and sent as an int: 0 by best lap time, 1 by position.
 */
public enum SortingMode {
	BestTime, Position;

	/** Any int other than 1 gives BestTime. */
	public static SortingMode parse(int value) {
		return value == 1 ? Position : BestTime;
	}

	public static int parse(SortingMode mode) {
		return mode == Position ? 1 : 0;
	}
}
