package be.obravia.smstiming.data.models;

/**
 * Who may see a profile. The ints are the positions of the registration form's visibility list:
 * 0 me only, 1 friends only, 2 everyone.
 */
public enum Visibility {
	MeOnly, FriendsOnly, Everyone;

	/** Any other int gives Everyone, the form's default. */
	public static Visibility parse(int value) {
		switch (value) {
		case 0:
			return MeOnly;
		case 1:
			return FriendsOnly;
		default:
			return Everyone;
		}
	}

	/** A user synced without a visibility (null) counts as Everyone. */
	public static int parse(Visibility visibility) {
		return visibility == MeOnly ? 0 : visibility == FriendsOnly ? 1 : 2;
	}
}
