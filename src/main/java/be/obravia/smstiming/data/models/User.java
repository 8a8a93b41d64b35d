/*
 * Holds a customer's profile and flags as plain fields, and compares two users the way the
 * registration form needs. The long constructor fills only the form's fields, leaving the id, the
 * expiry date and the current-user and logged-in flags at null or false, so such a user is not yet
 * registered. equalsUserForRegistration leans on two helpers: same treats null and empty text as
 * equal, and day reduces a date to its calendar day. getBirthdayDay needs a birthday to be set.
 */
package be.obravia.smstiming.data.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A customer. The current user is the one this device is linked to; a registered user has a
 * membership expiry date, a preregistered one has none yet.
 */
public class User {

	private String mId;
	private boolean mCurrentUser;
	private boolean mLoggedIn;
	/**
	 * Null until the venue gives a membership expiry date; isRegistered checks only this field.
	 */
	private Date mExpireDate;
	private Date mBirthday;
	private String mFirstname;
	private String mLastname;
	/**
	 * A second last name, kept beside mLastname and compared on its own.
	 */
	private String mLastname2;
	private String mNickname;
	private String mEmail;
	private String mMobileNumber;
	private String mPhoneNumber;
	/**
	 * Only the long constructor sets this field; there is no setter.
	 */
	private String mIdPassport;
	/**
	 * Null until set; the comparison uses ==, so a null gender does not equal Unknown.
	 */
	private Gender mGender;
	private String mStreet;
	private String mHouseNumber;
	private String mBox;
	private String mPostalCode;
	private String mCity;
	private String mCountryId;
	private boolean mAllowMail;
	private boolean mAcceptSocialMessages;
	private String mSimpleRaceResults;
	/**
	 * May be null; the comparison maps null to Everyone through Visibility.parse.
	 */
	private Visibility mVisibility;
	private String mConfirmationCode;

	/**
	 * Leaves every field at null or false for callers to fill through the setters.
	 */
	public User() {
	}

	/**
	 * The registration form's values, in the order the user table stores them.
	 */
	public User(String firstname, String lastname, String lastname2, String nickname, String email, String mobileNumber,
			String phoneNumber, String idPassport, Gender gender, Date birthday, String street, String houseNumber,
			String box, String postalCode, String city, String countryId, boolean allowMail,
			boolean acceptSocialMessages, String simpleRaceResults, Visibility visibility, String confirmationCode) {
		// Parameters are taken as given, nulls included; same and day later treat null text and a
		// null birthday as empty.
		mFirstname = firstname;
		mLastname = lastname;
		mLastname2 = lastname2;
		mNickname = nickname;
		mEmail = email;
		mMobileNumber = mobileNumber;
		mPhoneNumber = phoneNumber;
		mIdPassport = idPassport;
		mGender = gender;
		mBirthday = birthday;
		mStreet = street;
		mHouseNumber = houseNumber;
		mBox = box;
		mPostalCode = postalCode;
		mCity = city;
		mCountryId = countryId;
		mAllowMail = allowMail;
		mAcceptSocialMessages = acceptSocialMessages;
		mSimpleRaceResults = simpleRaceResults;
		mVisibility = visibility;
		mConfirmationCode = confirmationCode;
	}

	/**
	 * A user is registered once the venue has given a membership expiry date; without one the
	 * user is only preregistered.
	 */
	public boolean isRegistered() {
		// Only the expiry date decides this; the logged-in and current-user flags play no part.
		return mExpireDate != null;
	}

	/**
	 * Day of the month of the birthday, in the default time zone.
	 */
	public int getBirthdayDay() {
		// setTime needs mBirthday to be set, because a null birthday throws a NullPointerException
		// before any day is read.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mBirthday);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Compares the values the registration form edits and shows from the stored user. A null text
	 * equals an empty one and birthdays compare by day, the form's epoch 0 being no birthday. The
	 * id/passport number is left out: the user table does not keep it.
	 */
	public boolean equalsUserForRegistration(User other) {
		// other must not be null, since its fields are read directly. Besides the passport number,
		// these fields are left out: id, the two flags, the expiry date, simple race results and
		// the confirmation code. For example, a nickname of null here and empty text there passes
		// same, while a gender of null against Unknown fails the == test.
		return same(mFirstname, other.mFirstname) && same(mLastname, other.mLastname)
				&& same(mLastname2, other.mLastname2) && same(mNickname, other.mNickname)
				&& same(mEmail, other.mEmail) && same(mMobileNumber, other.mMobileNumber)
				&& same(mPhoneNumber, other.mPhoneNumber) && mGender == other.mGender
				&& same(day(mBirthday), day(other.mBirthday)) && same(mStreet, other.mStreet)
				&& same(mHouseNumber, other.mHouseNumber) && same(mBox, other.mBox)
				&& same(mPostalCode, other.mPostalCode) && same(mCity, other.mCity)
				&& same(mCountryId, other.mCountryId) && mAllowMail == other.mAllowMail
				&& mAcceptSocialMessages == other.mAcceptSocialMessages
				&& Visibility.parse(mVisibility) == Visibility.parse(other.mVisibility);
	}

	private static boolean same(String a, String b) {
		// Each null becomes empty text before equals, so null and an empty string match.
		// same(null, "") is true, while same("a", "A") is false because the test is
		// case-sensitive.
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	private static String day(Date date) {
		// Returns null for no birthday or for epoch 0, so two such dates match through same.
		// Otherwise it returns yyyyMMdd in the default time zone, so two times on the same
		// calendar day give the same string and compare equal.
		return date == null || date.getTime() == 0 ? null : new SimpleDateFormat("yyyyMMdd").format(date);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public boolean isCurrentUser() {
		return mCurrentUser;
	}

	public void setCurrentUser(boolean currentUser) {
		mCurrentUser = currentUser;
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		mLoggedIn = loggedIn;
	}

	public Date getExpireDate() {
		return mExpireDate;
	}

	public void setExpireDate(Date expireDate) {
		mExpireDate = expireDate;
	}

	public Date getBirthday() {
		return mBirthday;
	}

	public void setBirthday(Date birthday) {
		mBirthday = birthday;
	}

	public String getFirstname() {
		return mFirstname;
	}

	public void setFirstname(String firstname) {
		mFirstname = firstname;
	}

	public String getLastname() {
		return mLastname;
	}

	public void setLastname(String lastname) {
		mLastname = lastname;
	}

	public String getLastname2() {
		return mLastname2;
	}

	public void setLastname2(String lastname2) {
		mLastname2 = lastname2;
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String nickname) {
		mNickname = nickname;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getMobileNumber() {
		return mMobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		mMobileNumber = mobileNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public String getIdPassport() {
		return mIdPassport;
	}

	public Gender getGender() {
		return mGender;
	}

	public void setGender(Gender gender) {
		mGender = gender;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		mStreet = street;
	}

	public String getHouseNumber() {
		return mHouseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		mHouseNumber = houseNumber;
	}

	public String getBox() {
		return mBox;
	}

	public void setBox(String box) {
		mBox = box;
	}

	public String getPostalCode() {
		return mPostalCode;
	}

	public void setPostalCode(String postalCode) {
		mPostalCode = postalCode;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getCountryId() {
		return mCountryId;
	}

	public void setCountryId(String countryId) {
		mCountryId = countryId;
	}

	public boolean isAllowMail() {
		return mAllowMail;
	}

	public void setAllowMail(boolean allowMail) {
		mAllowMail = allowMail;
	}

	public boolean isAcceptSocialMessages() {
		return mAcceptSocialMessages;
	}

	public void setAcceptSocialMessages(boolean acceptSocialMessages) {
		mAcceptSocialMessages = acceptSocialMessages;
	}

	public String getSimpleRaceResults() {
		return mSimpleRaceResults;
	}

	public void setSimpleRaceResults(String simpleRaceResults) {
		mSimpleRaceResults = simpleRaceResults;
	}

	public Visibility getVisibility() {
		return mVisibility;
	}

	public void setVisibility(Visibility visibility) {
		mVisibility = visibility;
	}

	public String getConfirmationCode() {
		return mConfirmationCode;
	}

	public void setConfirmationCode(String confirmationCode) {
		mConfirmationCode = confirmationCode;
	}
}
