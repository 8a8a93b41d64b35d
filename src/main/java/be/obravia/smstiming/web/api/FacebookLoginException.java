package be.obravia.smstiming.web.api;

import java.util.ArrayList;

import be.obravia.smstiming.data.models.User;

/**
 * A Facebook login that found no account: it carries either the accounts that may be the user's
 * (to confirm one with its e-mail) or the user's Facebook profile (to register with).
 */
public class FacebookLoginException extends ApiException {

	private static final long serialVersionUID = 1L;

	private ArrayList<User> mPossibleUsers;
	private User mFacebookUser;

	public FacebookLoginException(ApiExceptionType exceptionType, ArrayList<User> possibleUsers) {
		super(exceptionType);
		mPossibleUsers = possibleUsers;
	}

	public FacebookLoginException(ApiExceptionType exceptionType, User facebookUser) {
		super(exceptionType);
		mFacebookUser = facebookUser;
	}

	/** The accounts to choose from, or null. */
	public ArrayList<User> getPossibleUsers() {
		return mPossibleUsers;
	}

	/** The Facebook profile when no account matched it, or null. */
	public User getFacebookUser() {
		return mFacebookUser;
	}
}
