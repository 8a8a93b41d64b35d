/*
 * Wraps the remote timing service for the app: every public call here sends a request through the
 * static methods of ApiHandler, parses the JSON text that comes back, and either returns model
 * objects or writes them into the local database through the DatabaseManager's data managers. Most
 * calls first run checkInternetConnectionAndDeviceToken, which registers the device when no device
 * token is stored yet. A NotAuthorized answer clears the stored token, so the next call of that
 * kind registers the device again. The two sync methods, getAllAppData and getAllCustomerData,
 * send the stored "mods" map from SharedPreferences. They then upsert each returned section in its
 * own transaction under dm.lock, apply deletes, replace the stored mods, and download or preload
 * images.
 */
package be.obravia.smstiming.web.api;

import android.content.Context;
import android.content.SharedPreferences;

import obravia.helper.FacebookHelper;
import obravia.helper.LanguageHelper;
import obravia.helper.XMLConfigHelper;
import obravia.util.App;
import obravia.util.Logcat;
import obravia.util.NetworkManager;
import obravia.util.NetworkManager2;
import obravia.util.imageloader.ImageLoader;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.core.ListenerManager;
import be.obravia.smstiming.data.datamanagers.BestTimesDM;
import be.obravia.smstiming.data.datamanagers.DriverDM;
import be.obravia.smstiming.data.datamanagers.FacebookFriendDM;
import be.obravia.smstiming.data.datamanagers.HeatDM;
import be.obravia.smstiming.data.datamanagers.MessageDM;
import be.obravia.smstiming.data.datamanagers.PracticalItemDM;
import be.obravia.smstiming.data.datamanagers.TrackDM;
import be.obravia.smstiming.data.datamanagers.TrackInfoDM;
import be.obravia.smstiming.data.datamanagers.TranslationDM;
import be.obravia.smstiming.data.datamanagers.UserDM;
import be.obravia.smstiming.data.models.FacebookFriend;
import be.obravia.smstiming.data.models.Gender;
import be.obravia.smstiming.data.models.Message;
import be.obravia.smstiming.data.models.PracticalItem;
import be.obravia.smstiming.data.models.PracticalType;
import be.obravia.smstiming.data.models.Translation;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.race.Driver;
import be.obravia.smstiming.data.models.race.Heat;
import be.obravia.smstiming.data.models.race.SortingMode;
import be.obravia.smstiming.data.models.track.BestTimes;
import be.obravia.smstiming.data.models.track.Track;
import be.obravia.smstiming.data.models.track.TrackInfo;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.system.GCMHelper;
import be.obravia.smstiming.ui.stats.util.RankingItem;
import be.obravia.smstiming.util.ImageUtil;
import be.obravia.smstiming.util.ParseUtils;
import be.obravia.smstiming.web.api.parsers.FacebookUserParser;
import be.obravia.smstiming.web.api.parsers.MessageParser;
import be.obravia.smstiming.web.api.parsers.PossibleUsersParser;
import be.obravia.smstiming.web.api.parsers.UserParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves all calls. The device token itself is not kept here but in the app's
 * settings helper, so every instance sees the same token.
 */
public class ApiService implements IApiService {

	/**
	 * Log tag used for the error and debug lines written below.
	 */
	private final static String TAG = "API";
	
	/**
	 * Used for the connectivity check, for reading SharedPreferences, for the Facebook id and
	 * token, and to build image URLs.
	 */
	private Context mContext;
	
	public ApiService(Context context) {
		mContext = context;
	}
	
	/**
	 * Shared by all instances through the static field. Its pattern uses 24-hour hours and second
	 * precision.
	 */
	public static SimpleDateFormat sCurFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * True only while registerDevice parses the response and pushes a changed push id.
	 * checkInternetConnectionAndDeviceToken reads it to refuse a nested registration instead of
	 * recursing.
	 */
	private boolean registeringDevice;
	
	/**
	 * Gets a device token from the server and stores it. Only the connection is checked, not the
	 * token, because this call is what creates the token. The platform id and web client id come
	 * from the XML config.
	 */
	@Override
	public void registerDevice(String pushId, String lang) throws ApiException {
		checkInternetConnection();
		
		String response = ApiHandler.registerDevice(pushId, XMLConfigHelper.getString("app", "platformid"), XMLConfigHelper.getString("app", "webclientid"), lang);
		
		// Set after the request and before updatePushId. updatePushId runs the token check, and if
		// the token were still empty, that check would throw NotAuthorized rather than call
		// registerDevice again.
		registeringDevice = true;
		try {
			JSONObject json = new JSONObject(response);
			
			// A response without "Token" throws JSONException and ends up as
			// UnexpectedServerResponse, with nothing stored.
			setDeviceToken(json.getString("Token"));
			
			// If GCM now holds a different registration id than the one just sent, the server is
			// told the newer id. This makes a second request right after registration.
			String savedPushId = GCMHelper.get().getRegistrationId();
			if (savedPushId != null && !savedPushId.equals(pushId)) {
				updatePushId(savedPushId);
			}
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "register device: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} finally {
			// Reset in finally so a failed parse or a failed push-id update does not leave later
			// token checks refusing to register.
			registeringDevice = false;
		}
	}
	
	/**
	 * Sends a new push id for the stored device token. A null or empty id is ignored without any
	 * request. Only ApiExceptions from the request itself go through checkNotAuthorizedException.
	 * Exceptions from the connection and token check propagate as thrown.
	 */
	@Override
	public void updatePushId(String pushId) throws ApiException {
		if (pushId == null || pushId.length() <= 0) return;
		
		checkInternetConnectionAndDeviceToken();

		try {
			ApiHandler.updatePushId(pushId, getDeviceToken());
		} catch (ApiException e) {
			throw checkNotAuthorizedException(e);
		}
	}
	
	/**
	 * Logs in with free-form input plus the stored Facebook id and token. Returns the parsed
	 * customer, or throws NotFound when the server reports no match.
	 */
	@Override
	public User basicLogin(String input) throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		String response = null;
		
		try {
			response = ApiHandler.basicLogin(input, getDeviceToken(), FacebookHelper.getFacebookId(mContext), FacebookHelper.getFacebookToken(mContext));
			
			JSONObject json = new JSONObject(response);
			
			// "Result" is read as text and parsed case-insensitively, so only "true" counts as
			// success and any other value is a failed login.
			boolean result = Boolean.parseBoolean(json.getString("Result"));
			// Read before the result is checked, so a response that lacks "Customer" fails as
			// UnexpectedServerResponse even when Result is false.
			String customer = json.getString("Customer");
			if (!result) {
				throw new ApiException(ApiExceptionType.NotFound);
			}
			
			return UserParser.parse(customer);
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "register device: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} catch (ApiException e) {
			// This also catches the NotFound thrown above. checkNotAuthorizedException hands back
			// the same exception and clears the token only for NotAuthorized.
			throw checkNotAuthorizedException(e);
		}
	}
	
	/**
	 * Tries three outcomes in order. First, a known customer is returned. Second, a list of
	 * possible matching users is thrown inside a FacebookLoginException. Third, a Facebook user
	 * parsed from the whole response is thrown the same way. If none applies, a plain NotFound is
	 * thrown.
	 */
	@Override
	public User facebookLogin(String userId, String token) throws ApiException,
			FacebookLoginException {
		checkInternetConnectionAndDeviceToken();
		
		String response = null;
		
		try {
			response = ApiHandler.facebookLogin(userId, token, getDeviceToken());
			JSONObject json = new JSONObject(response);
			String customer = json.getString("Customer");
			User user = UserParser.parse(customer);
			
			// A null parse result means the server did not return a customer, so the fallbacks
			// below are tried.
			if (user != null) {
				return user;
			}
			
			// Read only when no customer was parsed. A missing "PossibleUsers" key throws
			// JSONException before the Facebook user fallback is reached.
			customer = json.getString("PossibleUsers");
			ArrayList<User> possibleUsers = PossibleUsersParser.parse(customer);
			if (possibleUsers != null) {
				throw new FacebookLoginException(ApiExceptionType.NotFound, possibleUsers);
			}
			
			// Unlike the two steps above, this parser gets the complete response text, not one
			// field.
			user = FacebookUserParser.parse(response);
			if (user != null) {
				throw new FacebookLoginException(ApiExceptionType.NotFound, user);
			}
			
			throw new ApiException(ApiExceptionType.NotFound);
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "register device: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} catch (ApiException e) {
			throw checkNotAuthorizedException(e);
		}
	}

	/**
	 * Links a Facebook identity to an existing customer account by id and email. The confirmed
	 * customer is returned. The result is not stored locally here.
	 */
	@Override
	public User confirmFacebookAccount(String userId, String email, String facebookId, String facebookAccessToken) throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		String response = null;
		
		try {
			response = ApiHandler.confirmFacebookAccount(userId, email, facebookId, facebookAccessToken, getDeviceToken());
			
			JSONObject json = new JSONObject(response);
			
			String customer = json.getString("Customer");
			
			User user = UserParser.parse(customer);
			
			if (user != null) {
				return user;
			}
			// A response whose customer cannot be parsed is reported as an unexpected server
			// response, not as NotFound.
			throw new ApiException(ApiExceptionType.UnexpectedServerResponse);
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "register device: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} catch (ApiException e) {
			throw checkNotAuthorizedException(e);
		}
		
	}
	
	/**
	 * Sends the edited user with the Facebook id and token. The customer echoed back is stored
	 * with addOrUpdate. The return value is null when that customer could not be parsed, and then
	 * nothing is stored.
	 */
	@Override
	public User updateUser(User user) throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		String response = null;
		
		try {
			response = ApiHandler.updateUser(user, FacebookHelper.getFacebookId(mContext), FacebookHelper.getFacebookToken(mContext), getDeviceToken());
			
			JSONObject json = new JSONObject(response);
			
			String customer = json.getString("Customer");
			User parsedUser = UserParser.parse(customer);
			
			if (parsedUser != null) {
				Logcat.d("UserDM", "ApiService updateUser");
				UserDM dm = ApplicationController.instance().getDatabaseManager().getUserDM();
				dm.addOrUpdate(parsedUser);
			}
			
			return parsedUser;
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "update user: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} catch (ApiException e) {
			throw checkNotAuthorizedException(e);
		}
	}
	
	/**
	 * Same flow as updateUser, but the returned customer is stored with add instead of
	 * addOrUpdate.
	 */
	@Override
	public User registerUser(User user) throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		String response = null;
		
		try {
			response = ApiHandler.registerUser(user, FacebookHelper.getFacebookId(mContext), FacebookHelper.getFacebookToken(mContext), getDeviceToken());
			
			JSONObject json = new JSONObject(response);
			
			String customer = json.getString("Customer");
			User parsedUser = UserParser.parse(customer);
			
			if (parsedUser != null) {
				Logcat.d("UserDM", "ApiService registerUser");
				ApplicationController.instance().getDatabaseManager().getUserDM().add(parsedUser);
			}
			
			return parsedUser;
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "register user: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} catch (ApiException e) {
			throw checkNotAuthorizedException(e);
		}
	}
	
	/**
	 * Uploads raw picture bytes with their content type and returns the server's "Result" flag,
	 * parsed as in basicLogin.
	 */
	@Override
	public boolean uploadUserPicture(byte[] picture, String contentType) throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		String response = null;
		
		try {
			response = ApiHandler.uploadUserPicture(picture, getDeviceToken(), contentType);
			
			JSONObject json = new JSONObject(response);
			return Boolean.parseBoolean(json.getString("Result"));
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "register device: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} catch (ApiException e) {
			throw checkNotAuthorizedException(e);
		}
	}
	
	/**
	 * Only the connection is checked. The stored token is passed as it is, even when it is empty,
	 * and the response is not read.
	 */
	@Override
	public void sendContactInformation(String name, String email, String question) throws ApiException {
		checkInternetConnection();
		
		ApiHandler.sendContactInformation(name, email, question, getDeviceToken());
	}
	
	/**
	 * Sends a Facebook message through the server and returns its "Result" flag. ApiExceptions
	 * from the request are not passed through checkNotAuthorizedException here, so a NotAuthorized
	 * answer leaves the stored token in place.
	 */
	@Override
	public boolean sendFacebookMessage(String userId, String destinationId, String message) throws ApiException {
		checkInternetConnection();
		
		String response = ApiHandler.sendFacebookMessage(userId, destinationId, message, getDeviceToken());
		
		try {
			JSONObject json = new JSONObject(response);
			return Boolean.parseBoolean(json.getString("Result"));
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "sendFacebookMessage: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
	}
	
	@Override
	public boolean sendFacebookInvite(String customerId, String destinationId, String message) throws ApiException {
		checkInternetConnection();
		
		String response = ApiHandler.sendFacebookInvite(customerId, destinationId, message, getDeviceToken());
		
		try {
			JSONObject json = new JSONObject(response);
			return Boolean.parseBoolean(json.getString("Result"));
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "sendFacebookInvite: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
	}
	
	/**
	 * Stores the server's list of Facebook friends who can be invited. Nothing is returned;
	 * callers read the result from FacebookFriendDM.
	 */
	@Override
	public void getFacebookFriendsForInvitation() throws ApiException {
		checkInternetConnection();
		
		String response = ApiHandler.getFacebookFriendsForInvitation(getDeviceToken());
		
		try {
			JSONObject json = new JSONObject(response);
			
			JSONArray friends = json.getJSONArray("Friends");
			JSONObject friend;
			
			// One instance is refilled for every row. Any field not set in this loop, apart from
			// the invited flag, keeps whatever value the previous row left on it.
			FacebookFriend rowItem = new FacebookFriend();
			FacebookFriendDM dm = ApplicationController.instance().getDatabaseManager().getFacebookFriendDM();
			
			int friendsLength = friends.length();
			for (int i = 0; i < friendsLength; i++) {
				friend = friends.getJSONObject(i);
				rowItem.setId(friend.getString("ID"));
				rowItem.setFirstname(friend.getString("FirstName"));
				rowItem.setLastname(friend.getString("LastName"));
				
				// The local row decides the invited flag, so a friend already marked invited stays
				// marked when the list is refreshed.
				FacebookFriend existingFriend = dm.getById(rowItem.getId());
				if (existingFriend != null) {
					rowItem.setInvited(existingFriend.isInvited());
					dm.update(rowItem);
				} else {
					// A friend seen for the first time starts as not invited.
					rowItem.setInvited(false);
					dm.add(rowItem);
				}
			}
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "getFacebookFriendsForInvitation: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
	}
	
	/**
	 * Fetches a ranking list and converts each row into a RankingItem. The best time is turned
	 * into milliseconds. The list keeps the server's order and is not stored locally.
	 */
	@Override
	public Vector<RankingItem> getRanking(String minimalDateString, boolean facebookOnly, String bestTimesGroup) throws ApiException {
		checkInternetConnection();
		
		String response = ApiHandler.getRanking(minimalDateString, facebookOnly, bestTimesGroup, getDeviceToken());
		Vector<RankingItem> items = new Vector<RankingItem>();
		
		try {
			JSONObject json = new JSONObject(response);
			
			JSONArray ranking = json.getJSONArray("Ranking");
			JSONObject item;
			
			int rankingLength = ranking.length();
			for (int i = 0; i < rankingLength; i++) {
				item = ranking.getJSONObject(i);
				// The time is expected as hours:minutes:seconds, with a fractional seconds part.
				// For example, "00:01:23.5" gives 23.5 + 1 × 60 + 0 × 3600 = 83.5 seconds, which
				// becomes 83500 ms.
				String timeString = item.getString("BestTime");
				// A string with fewer than three parts throws ArrayIndexOutOfBoundsException, and
				// a non-numeric part throws NumberFormatException. Neither is a JSONException, so
				// neither is turned into an ApiException below.
				String[] timeParts = timeString.split(":");
				double time = Double.parseDouble(timeParts[2]);
				time += Integer.parseInt(timeParts[1]) * 60;
				time += Integer.parseInt(timeParts[0]) * 60 * 60;
				
				RankingItem rowItem = new RankingItem();
				// A JSON null customer id becomes an empty string. Any other value is read as a
				// long and turned into text.
				rowItem.setCustomerId(item.isNull("CustomerID") ? "" : item.getLong("CustomerID") + "");
				rowItem.setNickname(item.getString("Nickname"));
				rowItem.setFullname(item.getString("FullName"));
				rowItem.setShowPrivateInfo(item.getBoolean("ShowPrivateInfo"));
				// Seconds times 1000, with any fraction beyond whole milliseconds cut off by the
				// cast.
				rowItem.setBestTime((long) (time * 1000));
				rowItem.setPosition(item.getInt("Position"));
				
				items.add(rowItem);
			}
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "getRanking: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
		
		return items;
	}
	
	/**
	 * Fetches one page of news messages. The page number is passed through as text, and the page
	 * size is turned into text. The messages are returned and not stored.
	 */
	@Override
	public Vector<Message> getNews(String pageNumber, int pageSize) throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		Vector<Message> items = new Vector<Message>();
		
		try {
			String response = ApiHandler.getNews(pageNumber, pageSize + "", getDeviceToken());
			
			JSONObject json = new JSONObject(response);
			
			JSONArray news = json.getJSONArray("News");
			
			int newsLength = news.length();
			for (int i = 0; i < newsLength; i++) {
				// Each entry is read as a string. An object entry is therefore turned into its
				// JSON text before MessageParser parses it.
				items.add(MessageParser.parse(news.getString(i)));
			}
		} catch (JSONException e) {
			if (Logcat.enabled()) e.printStackTrace();
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} catch (ApiException e) {
			throw checkNotAuthorizedException(e);
		}

		return items;
	}
	
	/**
	 * Tells the server which message ids were read. The response is ignored and the local messages
	 * are not changed here.
	 */
	@Override
	public void markMessagesRead(Vector<String> ids) throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		ApiHandler.markMessagesRead(ids, getDeviceToken());
	}
	
	/**
	 * Syncs the shared app content: translations, tracks, track info, best-time groups, practical
	 * info, the live timing settings and deletes. Sections missing from the response, or null in
	 * it, are skipped and leave their stored rows as they are.
	 */
	@Override
	public void getAllAppData() throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		// Holds the "mods" state from the last successful sync. It is sent to the server and is
		// replaced at the end of this method.
		SharedPreferences mods = mContext.getSharedPreferences("AppMods", Context.MODE_PRIVATE);
		
		// Every stored entry is sent as it is. The stored values are the ints written by the mods
		// step below.
		String response = ApiHandler.getAllAppData((HashMap) mods.getAll(), getDeviceToken());
		
		// Maps a track id to the URL of its image. These downloads are done after all database
		// work, outside the lock and the transactions.
		HashMap<String, String> resourcesToDownload = new HashMap<String, String>();
		// URLs for the image loader to fetch ahead of time, collected while rows are stored.
		Vector<String> imagesToPreload = new Vector<String>();
		ImageLoader il = ImageLoader.getInstance(ApplicationController.instance());
		
		try {
			JSONObject json = new JSONObject(response);
			
			DatabaseManager dm = ApplicationController.instance().getDatabaseManager();
			TranslationDM translationDM = dm.getTranslationDM();
			TrackDM trackDM = dm.getTrackDM();
			TrackInfoDM trackinfoDM = dm.getTrackInfoDM();
			BestTimesDM besttimesDM = dm.getBestTimesDM();
			PracticalItemDM practicalitemDM = dm.getPracticalItemDM();
			
			// A section that is present but not an array throws JSONException. That ends the whole
			// sync as UnexpectedServerResponse, and the stored mods are left unchanged.
			if (json.has("Translations") && !json.isNull("Translations")) {
				JSONArray translations = json.getJSONArray("Translations");
				
				if (translations != null) {
					int translationsLength = translations.length(); 
					if (translationsLength != 0) {
						Translation translationItem = new Translation();
						
						// The lock keeps other code that takes dm.lock from interleaving with this
						// batch. The single transaction commits all rows of the section at once.
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							// A row that throws is skipped, and the loop goes on with the next one,
							// so the rest of the section is still stored. Every section below works
							// the same way.
							for (int i = 0; i < translationsLength; i++) {
								try {
									JSONObject translation = translations.getJSONObject(i);
									
									translationItem.setId(translation.getString("Code"));
									translationItem.setTranslation(translation.getString("Value"));
									
									translationDM.addOrUpdate(translationItem);
								} catch (Exception e) {}
							}
							
							// Reached even when some rows failed, because each row catches its own
							// exception. The rows that did succeed are committed.
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			if (json.has("Resources") && !json.isNull("Resources")) {
				JSONArray resources = json.getJSONArray("Resources");
				
				if (resources != null) {
					int resourcesLength = resources.length();
					if (resourcesLength != 0) {
						Track trackItem = new Track();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < resourcesLength; i++) {
								try {
									JSONObject resource = resources.getJSONObject(i);
									
									trackItem.setId(resource.getString("ID"));
									trackItem.setName(resource.getString("Name"));
									// Cleared on every row so no image from an earlier row is
									// carried over. The image is filled in later by the download
									// step, which reads the track back by id.
									trackItem.setImage(null);
									
									trackDM.addOrUpdate(trackItem);
									
									// The key is the track id, so a duplicate id in the response
									// leaves only one download for that track.
									resourcesToDownload.put(trackItem.getId(), ImageUtil.getResourceImage(trackItem.getId()));
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			if (json.has("ResourceInfo") && !json.isNull("ResourceInfo")) {
				JSONArray resourceinfo = json.getJSONArray("ResourceInfo");
				
				if (resourceinfo != null) {
					int resourceinfoLength = resourceinfo.length();
					if (resourceinfoLength != 0) {
						TrackInfo trackinfoItem = new TrackInfo();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < resourceinfoLength; i++) {
								try {
									JSONObject resourceinfoDailyItem = resourceinfo.getJSONObject(i);
									
									trackinfoItem.setId(resourceinfoDailyItem.getString("ID"));
									trackinfoItem.setTrackId(resourceinfoDailyItem.getString("ResourceID"));
									// X and Y must be ints. A non-numeric value makes getInt
									// throw, and that row is skipped.
									trackinfoItem.setxCoordinate(resourceinfoDailyItem.getInt("X"));
									trackinfoItem.setyCoordinate(resourceinfoDailyItem.getInt("Y"));
									trackinfoItem.setTitle(resourceinfoDailyItem.getString("Title"));
									trackinfoItem.setContent(resourceinfoDailyItem.getString("Content"));
									
									trackinfoDM.addOrUpdate(trackinfoItem);
									
									// Only rows that were stored add a URL, because an exception
									// earlier in the row skips this line.
									imagesToPreload.add(ImageUtil.getWebResourceImage(mContext, trackinfoItem.getId()));
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			if (json.has("BestTimesGroups") && !json.isNull("BestTimesGroups")) {
				JSONArray besttimesgroups = json.getJSONArray("BestTimesGroups");
				
				if (besttimesgroups != null) {
					int besttimesgroupsLength = besttimesgroups.length();
					if (besttimesgroupsLength != 0) {
						BestTimes besttimesgroupsItem = new BestTimes();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < besttimesgroupsLength; i++) {
								try {
									JSONObject besttimesgroup = besttimesgroups.getJSONObject(i);
									
									besttimesgroupsItem.setId(besttimesgroup.getString("ID"));
									besttimesgroupsItem.setName(besttimesgroup.getString("Name"));
									besttimesgroupsItem.setTrackId(besttimesgroup.getString("ResourceID"));
									
									besttimesDM.addOrUpdate(besttimesgroupsItem);
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			if (json.has("WebInfo") && !json.isNull("WebInfo")) {
				JSONArray webinfo = json.getJSONArray("WebInfo");
				
				if (webinfo != null) {
					int webinfoLength = webinfo.length();
					if (webinfoLength != 0) {
						PracticalItem practicalItem = new PracticalItem();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < webinfoLength; i++) {
								try {
									JSONObject webinfoDailyItem = webinfo.getJSONObject(i);
									
									practicalItem.setId(webinfoDailyItem.getString("ID"));
									// Kind and ParentID are read as ints. Kind is mapped through
									// PracticalType.parse.
									practicalItem.setType(PracticalType.parse(webinfoDailyItem.getInt("Kind")));
									practicalItem.setParentId(webinfoDailyItem.getInt("ParentID"));
									practicalItem.setOrder(webinfoDailyItem.getInt("Order"));
									practicalItem.setTitle(webinfoDailyItem.getString("Title"));
									practicalItem.setContent(webinfoDailyItem.getString("Content"));
									
									practicalitemDM.addOrUpdate(practicalItem);
									
									imagesToPreload.add(ImageUtil.getWebInfoHeaderImage(mContext, practicalItem.getId()));
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			if (json.has("Settings") && !json.isNull("Settings")) {
				JSONObject settings = json.getJSONObject("Settings");
				
				if (settings != null) {
					// An empty server name is ignored, so the socket URL set earlier stays in use.
					if (settings.has("LiveTimingServer") && !settings.isNull("LiveTimingServer")) {
						String server = settings.getString("LiveTimingServer");
						
						if (server.length() != 0) {
							ApplicationController.instance().setLiveSocketUrl(server);
						}
					}
					
					// The port is applied whenever it is present and not null, with no range check
					// here.
					if (settings.has("LiveTimingPort") && !settings.isNull("LiveTimingPort")) {
						ApplicationController.instance().setLiveSocketPort(settings.getInt("LiveTimingPort"));
					}
				}
			}
			
			// Delete ids are read as ints. An entry that is not a number makes that entry throw
			// and be skipped. Each kind is deleted in its own transaction.
			if (json.has("Deletes") && !json.isNull("Deletes")) {
				JSONObject deletes = json.getJSONObject("Deletes");
				
				if (deletes != null && deletes.length() != 0) {
					if (deletes.has("Resources") && !deletes.isNull("Resources")) {
						JSONArray deleteResources = deletes.getJSONArray("Resources");
						
						if (deleteResources.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteResources.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										trackDM.deleteById(deleteResources.getInt(i));
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
					
					if (deletes.has("WebInfo") && !deletes.isNull("WebInfo")) {
						JSONArray deleteResources = deletes.getJSONArray("WebInfo");
						
						if (deleteResources.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteResources.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										practicalitemDM.deleteById(deleteResources.getInt(i));
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
					
					if (deletes.has("ResourceInfo") && !deletes.isNull("ResourceInfo")) {
						JSONArray deleteResourceinfos = deletes.getJSONArray("ResourceInfo");
						
						if (deleteResourceinfos.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteResourceinfos.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										// Track info is looked up first, by the id turned into
										// text, so its cached image can be dropped. An id with no
										// stored row is skipped without a delete.
										TrackInfo trackitem = trackinfoDM.getById(deleteResourceinfos.getInt(i) + "");
										
										if (trackitem != null) {
											// The image URL is built the same way as in the
											// preload step, so it names the same cache entry.
											il.removeImage(ImageUtil.getWebResourceImage(mContext, trackitem.getId()));
											trackinfoDM.deleteById(trackitem.getId());
										}
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
					
					if (deletes.has("BestTimesGroups") && !deletes.isNull("BestTimesGroups")) {
						JSONArray deleteBesttimes = deletes.getJSONArray("BestTimesGroups");
						
						if (deleteBesttimes.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteBesttimes.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										besttimesDM.deleteById(deleteBesttimes.getInt(i));
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
					
				}
			}
			
			// Runs after all sections and deletes, so the mods are only replaced when everything
			// above parsed. A failed sync sends the old mods again next time.
			if (json.has("Mods") && !json.isNull("Mods")) {
				JSONObject responsemods = json.getJSONObject("Mods");
				
				if (responsemods != null && responsemods.length() != 0) {
					// The old entries are cleared and committed before the new ones are written. A
					// mods object that is present but empty leaves the old entries as they are.
					mods.edit().clear().commit();
					
					SharedPreferences.Editor e = mods.edit();
					
					Iterator<?> keys = responsemods.keys();
					
					while (keys.hasNext() ) {
						String key = (String) keys.next();
						// Every value must be an int. A value that is not throws JSONException
						// after the clear above has already been committed.
						e.putInt(key, responsemods.getInt(key));
					}
					
					e.commit();
				}
			}
			
			// Each track id collected above is fetched with a plain GET. The response body, read
			// as a string, is stored as that track's image.
			if (resourcesToDownload.size() != 0) {
				String url, id, resourceResponse;
				HttpGet resourceRequest;
				NetworkManager2.NetworkResponse resourceNetworkResponse;
				Track item;
				
				for (Iterator<String> i = resourcesToDownload.keySet().iterator(); i.hasNext(); ) {
					id = i.next();
					url = resourcesToDownload.get(id);
					
					resourceRequest = new HttpGet(url);
					
					try {
						// A network failure for one URL is only printed in debug builds, and the
						// loop goes on with the next track. That track keeps the null image set
						// earlier.
						resourceNetworkResponse = NetworkManager2.getNetworkResponse(resourceRequest);
						if (resourceNetworkResponse.hasContent()) {
							resourceResponse = resourceNetworkResponse.getContentString();
							
							item = trackDM.getById(id);
							
							if (item != null) {
								// A track deleted in this same sync is no longer found by getById,
								// so its downloaded image is dropped.
								item.setImage(resourceResponse);
								
								trackDM.update(item);
							}
						}
					} catch (ClientProtocolException e) {
						if (App.DEBUGGABLE) e.printStackTrace();
					} catch (IOException e) {
						if (App.DEBUGGABLE) e.printStackTrace();
					}
				}
			}
			
			// Each URL is handed to the image loader with only the URL set, so it is fetched
			// without being shown anywhere.
			if (imagesToPreload.size() != 0) {
				for (String url: imagesToPreload) {
					il.DisplayImage(url, null, null);
				}
			}
		} catch (JSONException e) {
			if (Logcat.enabled()) e.printStackTrace();
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
	}
	
	/**
	 * Syncs the data of the logged-in customer: Facebook friends, heats, drivers, messages, other
	 * customers, the logged-in customer's own profile and deletes. It follows the same section,
	 * transaction, delete and mods pattern as getAllAppData, using its own mods store.
	 */
	@Override
	public void getAllCustomerData(boolean refreshFromFacebook) throws ApiException {
		checkInternetConnectionAndDeviceToken();
		
		// Kept apart from the "AppMods" store, so the two syncs track their changes independently.
		SharedPreferences mods = mContext.getSharedPreferences("CustomerMods", Context.MODE_PRIVATE);
		
		// The stored Facebook token and the refresh flag are sent with the mods. Whether the
		// server consults Facebook depends on refreshFromFacebook.
		String response = ApiHandler.getAllCustomerData((HashMap) mods.getAll(), FacebookHelper.getFacebookToken(mContext), refreshFromFacebook, getDeviceToken());
		
		Vector<String> imagesToPreload = new Vector<String>();
		ImageLoader il = ImageLoader.getInstance(ApplicationController.instance());
		
		try {
			JSONObject json = new JSONObject(response);
			
			DatabaseManager dm = ApplicationController.instance().getDatabaseManager();
			FacebookFriendDM facebookfriendDM = dm.getFacebookFriendDM();
			HeatDM heatDM = dm.getHeatDM();
			DriverDM driverDM = dm.getDriverDM();
			MessageDM messageDM = dm.getMessageDM();
			UserDM userDM = dm.getUserDM();
			
			if (json.has("FacebookFriends") && !json.isNull("FacebookFriends")) {
				JSONArray facebookfriends = json.getJSONArray("FacebookFriends");
				
				if (facebookfriends != null) {
					int facebookfriendsLength = facebookfriends.length();
					if (facebookfriendsLength != 0) {
						FacebookFriend facebookfriendItem = new FacebookFriend();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < facebookfriendsLength; i++) {
								try {
									JSONObject facebookfriend = facebookfriends.getJSONObject(i);
									
									facebookfriendItem.setId(facebookfriend.getString("FacebookID"));
									facebookfriendItem.setUserId(facebookfriend.getString("CustomerID"));
									// A JSON null last race becomes an empty string instead of the
									// text "null".
									facebookfriendItem.setPrevRaceTogether(facebookfriend.isNull("LastRaceWithUser") ? "" : facebookfriend.getString("LastRaceWithUser"));
									facebookfriendItem.setFirstname(facebookfriend.getString("CustomerFirstName"));
									facebookfriendItem.setLastname(facebookfriend.getString("CustomerLastName"));
									
									facebookfriendDM.addOrUpdate(facebookfriendItem);
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			if (json.has("Heats") && !json.isNull("Heats")) {
				JSONArray heats = json.getJSONArray("Heats");
				
				if (heats != null) {
					int heatsLength = heats.length();
					if (heatsLength != 0) {
						Heat heat = new Heat();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < heatsLength; i++) {
								try {
									JSONObject heatsitem = heats.getJSONObject(i);
									
									heat.setId(heatsitem.getString("ID"));
									heat.setName(heatsitem.getString("Description"));
									// Start times go through ParseUtils.parseDate. A value it
									// cannot parse makes the row throw and be skipped.
									heat.setStartTime(ParseUtils.parseDate(heatsitem.getString("StartTime")));
									heat.setSortingMode(SortingMode.parse(heatsitem.getInt("Sorting")));
									heat.setActive(heatsitem.getBoolean("Active"));
									heat.setTrackId(heatsitem.getString("ResourceID"));
									heat.setBestTimesId(heatsitem.getString("BestTimesID"));
									
									heatDM.addOrUpdate(heat);
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			if (json.has("Drivers") && !json.isNull("Drivers")) {
				JSONArray drivers = json.getJSONArray("Drivers");
				
				if (drivers != null) {
					int driversLength = drivers.length();
					if (driversLength != 0) {
						Driver driver = new Driver();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < driversLength; i++) {
								try {
									JSONObject driversitem = drivers.getJSONObject(i);
									
									driver.setId(driversitem.getString("ID"));
									driver.setHeatId(driversitem.getString("HeatID"));
									driver.setUserId(driversitem.getString("CustomerID"));
									driver.setNickName(driversitem.getString("Nickname"));
									driver.setPosition(driversitem.getInt("Position"));
									// Best time and average are turned into milliseconds by
									// ParseUtils.getMillis before they are stored.
									driver.setLow(ParseUtils.getMillis(driversitem.getString("BestTime")));
									driver.setAverage(ParseUtils.getMillis(driversitem.getString("Average")));
									driver.setGap(driversitem.getString("Gap"));
									
									driverDM.addOrUpdate(driver);
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			if (json.has("Messages") && !json.isNull("Messages")) {
				JSONArray messages = json.getJSONArray("Messages");
				
				if (messages != null) {
					int messagesLength = messages.length();
					if (messagesLength != 0) {
						Message message = new Message();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < messagesLength; i++) {
								try {
									JSONObject messagesitem = messages.getJSONObject(i);
									
									message.setId(messagesitem.getString("ID"));
									message.setTitle(messagesitem.getString("Title"));
									message.setCreated(ParseUtils.parseDate(messagesitem.getString("Created")).getTime());
									// Any non-null "Read" value marks the message as read,
									// whatever that value is.
									if (messagesitem.isNull("Read")) {
										message.setRead(false);
									} else {
										message.setRead(true);
									}
									message.setContent(messagesitem.getString("Content"));
									
									messageDM.addOrUpdate(message);
									
									imagesToPreload.add(ImageUtil.getMessageHeaderImage(mContext, message.getId()));
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
					
					// Called whenever the messages array exists, even when it is empty. Listeners
					// refresh their unread count after the batch is committed.
					ListenerManager.notifyListeners("unreadmessagecount");
				}
			}
			
			if (json.has("Customers") && !json.isNull("Customers")) {
				JSONArray customers = json.getJSONArray("Customers");
				
				if (customers != null) {
					int customersLength = customers.length();
					if (customersLength != 0) {
						User user = new User();
						
						synchronized (dm.lock) {
							dm.getDatabase().beginTransaction();
							
							for (int i = 0; i < customersLength; i++) {
								try {
									JSONObject customer = customers.getJSONObject(i);
									
									user.setId(customer.getString("ID"));
									user.setFirstname(customer.getString("FirstName"));
									user.setLastname(customer.getString("LastName"));
									user.setNickname(customer.getString("Nickname"));
									user.setGender(Gender.parse(customer.getInt("Gender")));
									
									userDM.addOrUpdate(user);
								} catch (Exception e) {}
							}
							
							dm.getDatabase().setTransactionSuccessful();
							dm.getDatabase().endTransaction();
						}
					}
				}
			}
			
			// Unlike the sections above, this block has no per-field try. A missing or mistyped
			// field throws JSONException, which skips the deletes and the mods update and fails
			// the whole sync.
			if (json.has("LoggedInCustomer") && !json.isNull("LoggedInCustomer")) {
				JSONObject customer = json.getJSONObject("LoggedInCustomer");
				
				User user = new User();
				user.setId(customer.getString("ID"));
				user.setNickname(customer.getString("Nickname"));
				user.setFirstname(customer.getString("FirstName"));
				user.setLastname(customer.getString("LastName"));
				user.setLastname2(customer.getString("LastName2"));
				user.setGender(Gender.parse(customer.getInt("Gender")));
				
				// The nested statistics object is required. It is folded into one comma-separated
				// string.
				JSONObject results = customer.getJSONObject("SimpleRaceStatistics");
				
				int firstplaces = results.getInt("FirstPlaces");
				int secondplaces = results.getInt("SecondPlaces");
				int thirdplaces = results.getInt("ThirdPlaces");
				int races = results.getInt("TotalRaces");
				// Stored as total races, then first, second and third places. For example, 12
				// races with 3 wins, 2 seconds and 1 third become "12,3,2,1".
				user.setSimpleRaceResults(races + "," + firstplaces + "," + secondplaces + "," + thirdplaces);
				
				user.setAllowMail(customer.getBoolean("AcceptsMail"));
				user.setAcceptSocialMessages(customer.getBoolean("AcceptsSocialMessages"));
				
				String birthday = customer.getString("Birthdate");
				// A JSON null comes back from getString as the text "null", which is checked here
				// so the birthday is stored as null instead of being parsed.
				user.setBirthday(birthday == null || birthday.equals("null") ? null : ParseUtils.parseDate(birthday));
				user.setStreet(customer.getString("Street"));
				user.setHouseNumber(customer.getString("Number"));
				user.setBox(customer.getString("Box"));
				user.setPostalCode(customer.getString("ZIP"));
				user.setCity(customer.getString("City"));
				user.setCountryId(customer.getString("Country"));
				user.setEmail(customer.getString("Email"));
				user.setPhoneNumber(customer.getString("Phone"));
				user.setMobileNumber(customer.getString("Mobile"));
				
				String membership = customer.getString("MembershipExpiration");
				user.setExpireDate(membership == null || membership.equals("null") ? null : ParseUtils.parseDate(membership));
				user.setConfirmationCode(customer.getString("CC"));
				
				// Both flags are set before saving so the user store records this user as the
				// current, logged-in user.
				user.setCurrentUser(true);
				user.setLoggedIn(true);
				
				// Saved outside dm.lock and outside any transaction, unlike the batch sections.
				userDM.saveCurrentUser(user);
			}
			
			// Deletes run after the upserts, so a row both updated and deleted in one response
			// ends up deleted.
			if (json.has("Deletes") && !json.isNull("Deletes")) {
				JSONObject deletes = json.getJSONObject("Deletes");
				
				// Same delete pattern as the app data sync: int ids, one transaction per kind,
				// a failing row skipped.
				if (deletes != null && deletes.length() != 0) {
					if (deletes.has("FacebookFriends") && !deletes.isNull("FacebookFriends")) {
						JSONArray deleteArray = deletes.getJSONArray("FacebookFriends");
						
						if (deleteArray.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteArray.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										facebookfriendDM.deleteById(deleteArray.getInt(i));
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
					
					if (deletes.has("Heats") && !deletes.isNull("Heats")) {
						JSONArray deleteArray = deletes.getJSONArray("Heats");
						
						if (deleteArray.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteArray.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										heatDM.deleteById(deleteArray.getInt(i));
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
					
					if (deletes.has("Drivers") && !deletes.isNull("Drivers")) {
						JSONArray deleteArray = deletes.getJSONArray("Drivers");
						
						if (deleteArray.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteArray.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										driverDM.deleteById(deleteArray.getInt(i));
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
					
					if (deletes.has("Messages") && !deletes.isNull("Messages")) {
						JSONArray deleteArray = deletes.getJSONArray("Messages");
						
						if (deleteArray.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteArray.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										messageDM.deleteById(deleteArray.getInt(i));
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
					
					if (deletes.has("Customers") && !deletes.isNull("Customers")) {
						JSONArray deleteArray = deletes.getJSONArray("Customers");
						
						if (deleteArray.length() != 0) {
							synchronized (dm.lock) {
								dm.getDatabase().beginTransaction();
								
								int deletesLength = deleteArray.length();
								for (int i = 0; i < deletesLength; i++) {
									try {
										userDM.deleteById(deleteArray.getInt(i));
									} catch (Exception e) {}
								}
								
								dm.getDatabase().setTransactionSuccessful();
								dm.getDatabase().endTransaction();
							}
						}
					}
				}
			}
			
			// As in the app data sync, the mods are only replaced once everything above has
			// parsed.
			if (json.has("Mods") && !json.isNull("Mods")) {
				JSONObject responsemods = json.getJSONObject("Mods");
				
				if (responsemods != null && responsemods.length() != 0) {
					mods.edit().clear().commit();
					
					SharedPreferences.Editor e = mods.edit();
					
					Iterator<?> keys = responsemods.keys();
					
					while (keys.hasNext() ) {
						String key = (String) keys.next();
						e.putInt(key, responsemods.getInt(key));
					}
					
					e.commit();
				}
			}
			
			// Message header images collected above are handed to the image loader so they are
			// cached ahead of display.
			if (imagesToPreload.size() != 0) {
				for (String url: imagesToPreload) {
					il.DisplayImage(url, null, null);
				}
			}
		} catch (JSONException e) {
			if (Logcat.enabled()) e.printStackTrace();
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
		
		// Listeners are told only after a sync that parsed without error. A JSONException throws
		// before this line is reached.
		ListenerManager.notifyListeners("customerdata");
	}
	
	/**
	 * Asks the server to unlink the device and returns its "Result" flag. The stored token is left
	 * as it is.
	 */
	@Override
	public boolean unlink() throws ApiException {
		checkInternetConnection();
		
		String response = ApiHandler.unlink(getDeviceToken());
		
		try {
			JSONObject json = new JSONObject(response);
			return Boolean.parseBoolean(json.getString("Result"));
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "unlink: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
	}
	
	/**
	 * Returns the server's "Result" flag for the current membership. Only the connection is
	 * checked, so an empty token is sent as it is.
	 */
	@Override
	public boolean hasValidMembership() throws ApiException {
		checkInternetConnection();
		
		String response = ApiHandler.hasValidMembership(getDeviceToken());
		
		try {
			JSONObject json = new JSONObject(response);
			return Boolean.parseBoolean(json.getString("Result"));
		} catch (JSONException e) {
			if (App.DEBUGGABLE) e.printStackTrace();
			Logcat.e(TAG, "hasValidMembership: server response: " + response);
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
	}
	
	/**
	 * Makes sure a device token exists before an authenticated call, registering the device inline
	 * when it does not. The registration runs on the calling thread as a network request.
	 */
	private void checkInternetConnectionAndDeviceToken() throws ApiException {
		checkInternetConnection();
		
		String deviceToken = getDeviceToken();
		// Both null and empty count as no token, which is also the state
		// checkNotAuthorizedException leaves behind.
		if (deviceToken == null || deviceToken.length() == 0) {
			// Reached when registerDevice leads back here before its token is usable. Throwing
			// NotAuthorized ends that chain instead of starting a second registration.
			if (registeringDevice) {
				throw new ApiException(ApiExceptionType.NotAuthorized);
			}
			
			// The GCM sender id comes from the XML config and is set before each registration
			// attempt.
			GCMHelper.get().setSenderId(XMLConfigHelper.getString("obravia", "c2dmsender"));
			GCMHelper.get().register();
			
			// Uses whatever registration id GCM holds after register() and the currently selected
			// language.
			registerDevice(GCMHelper.get().getRegistrationId(), LanguageHelper.getSelectedLang());
		}
	}
	
	/**
	 * Throws NoInternetConnection when NetworkManager reports no data connection, before any
	 * request is made.
	 */
	private void checkInternetConnection() throws ApiException {
		if (!NetworkManager.hasDataConnection(mContext)) {
			throw new ApiException(ApiExceptionType.NoInternetConnection);
		}
	}
	
	/**
	 * Returns the exception it is given, so callers can write throw
	 * checkNotAuthorizedException(e).
	 */
	private ApiException checkNotAuthorizedException(ApiException e) {
		if (e != null && e.getExceptionType() == ApiExceptionType.NotAuthorized) {
			// Clearing the token makes the next call that checks the token register the device
			// again.
			setDeviceToken(null);
			
		}
		
		Logcat.d(TAG, "ApiException type: " + e.getExceptionType());
		return e;
	}
	
	/**
	 * Reads the token from the settings helper on every call, so a change made elsewhere is seen
	 * at once.
	 */
	public String getDeviceToken() {
		return ApplicationController.instance().getSettingsHelper().getDeviceToken();
	}

	/**
	 * Null is passed here to drop the token after a NotAuthorized answer.
	 */
	private void setDeviceToken(String token) {
		ApplicationController.instance().getSettingsHelper().setDeviceToken(token);
	}
	
}
