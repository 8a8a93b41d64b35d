package be.obravia.smstiming.data.models;

/**
 * Gender of a user, stored and sent as an int: 0 unknown, 1 male, 2 female.
 */
public enum Gender {
	Unknown, Male, Female;

	/** Any other int gives Unknown. */
	public static Gender parse(int value) {
		switch (value) {
		case 1:
			return Male;
		case 2:
			return Female;
		default:
			return Unknown;
		}
	}

	public static int parse(Gender gender) {
		return gender == Male ? 1 : gender == Female ? 2 : 0;
	}
}
