/*
 * Declares the calls the app makes to the API server, and each one reports a failure by throwing
 * ApiException. A Facebook login that finds no account throws FacebookLoginException instead of
 * returning a user. When that exception carries possible accounts, the caller confirms one through
 * confirmFacebookAccount with that account's e-mail. When it carries only a Facebook profile, that
 * profile is the data to register with.
 */
package be.obravia.smstiming.web.api;

import java.util.Vector;

import be.obravia.smstiming.data.models.Message;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.ui.stats.util.RankingItem;

/**
 * The calls the app makes to the venue's API server.
 */
public interface IApiService {

	void registerDevice(String pushId, String lang) throws ApiException;

	void updatePushId(String pushId) throws ApiException;

	User basicLogin(String input) throws ApiException;

	/**
	 * FacebookLoginException extends ApiException, so a caller must catch it before ApiException
	 * to reach its possible users or profile.
	 */
	User facebookLogin(String userId, String token) throws ApiException, FacebookLoginException;

	User confirmFacebookAccount(String userId, String email, String facebookId, String facebookAccessToken) throws ApiException;

	User updateUser(User user) throws ApiException;

	User registerUser(User user) throws ApiException;

	boolean uploadUserPicture(byte[] picture, String contentType) throws ApiException;

	void sendContactInformation(String name, String email, String question) throws ApiException;

	boolean sendFacebookMessage(String userId, String destinationId, String message) throws ApiException;

	boolean sendFacebookInvite(String customerId, String destinationId, String message) throws ApiException;

	void getFacebookFriendsForInvitation() throws ApiException;

	Vector<RankingItem> getRanking(String minimalDateString, boolean facebookOnly, String bestTimesGroup) throws ApiException;

	Vector<Message> getNews(String pageNumber, int pageSize) throws ApiException;

	void markMessagesRead(Vector<String> ids) throws ApiException;

	void getAllAppData() throws ApiException;

	void getAllCustomerData(boolean refreshFromFacebook) throws ApiException;

	boolean unlink() throws ApiException;

	boolean hasValidMembership() throws ApiException;
}
