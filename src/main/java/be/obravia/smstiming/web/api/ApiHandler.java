/*
 * Each public method names one server call and passes alternating name/value strings to call. call
 * joins the pairs that have a value into a URL-encoded body and hands it to post;
 * uploadUserPicture skips call and posts raw bytes. post opens the connection, writes the body and
 * maps the status code; on 200, read returns the whole reply as UTF-8 text. The only value shared
 * between calls is the server address, read from ApplicationController on every request, and each
 * call blocks until a reply arrives or a timeout expires.
 */
package be.obravia.smstiming.web.api;

import android.text.TextUtils;

import be.obravia.smstiming.data.models.Gender;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.Visibility;
import be.obravia.smstiming.system.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Sends each API call to the API server (apiUrl + "/API/MOBILEUSER/" + call) as a form POST with
 * the device token as "token", and returns the reply body. HTTP 401, 400 and 404 become
 * NotAuthorized, BadRequest and NotFound; no connection NoInternetConnection; any other failure
 * UnexpectedServerResponse.
 */
public class ApiHandler {

	/**
	 * Milliseconds, used for both timeouts: up to 20 s to connect, then up to 20 s of silence
	 * while reading the reply.
	 */
	private static final int TIMEOUT = 20000;

	public static String registerDevice(String pushId, String platformId, String webClientId, String lang) throws ApiException {
		return call("RegisterDevice", "pushId", pushId, "platformId", platformId, "webClientId", webClientId, "lang", lang);
	}

	public static String updatePushId(String pushId, String deviceToken) throws ApiException {
		return call("UpdatePushId", "pushId", pushId, "token", deviceToken);
	}

	/**
	 * Input is the customer's e-mail address or confirmation code.
	 */
	public static String basicLogin(String input, String deviceToken, String facebookId, String facebookToken) throws ApiException {
		// Null Facebook values drop out of the body, so a plain sign-in sends only the input and
		// the device token.
		return call("BasicLogin", "input", input, "token", deviceToken, "facebookId", facebookId, "facebookToken", facebookToken);
	}

	public static String facebookLogin(String userId, String token, String deviceToken) throws ApiException {
		return call("FacebookLogin", "facebookId", userId, "facebookToken", token, "token", deviceToken);
	}

	public static String confirmFacebookAccount(String userId, String email, String facebookId, String facebookAccessToken, String deviceToken) throws ApiException {
		return call("ConfirmFacebookAccount", "customerId", userId, "email", email, "facebookId", facebookId, "facebookToken", facebookAccessToken, "token", deviceToken);
	}

	public static String updateUser(User user, String facebookId, String facebookToken, String deviceToken) throws ApiException {
		return call("UpdateUser", userParams(user, facebookId, facebookToken, deviceToken));
	}

	public static String registerUser(User user, String facebookId, String facebookToken, String deviceToken) throws ApiException {
		return call("RegisterUser", userParams(user, facebookId, facebookToken, deviceToken));
	}

	/**
	 * The picture goes as the request body, the token in the query string.
	 */
	public static String uploadUserPicture(byte[] picture, String deviceToken, String contentType) throws ApiException {
		// form URL-encodes the token for the query string, e.g. "a+b" becomes "token=a%2Bb"; the
		// body is the picture itself, not a form.
		return post("UploadUserPicture?" + form("token", deviceToken), contentType, picture);
	}

	public static String sendContactInformation(String name, String email, String question, String deviceToken) throws ApiException {
		return call("SendContactInformation", "name", name, "email", email, "question", question, "token", deviceToken);
	}

	public static String sendFacebookMessage(String userId, String destinationId, String message, String deviceToken) throws ApiException {
		return call("SendFacebookMessage", "facebookId", userId, "destinationId", destinationId, "message", message, "token", deviceToken);
	}

	public static String sendFacebookInvite(String customerId, String destinationId, String message, String deviceToken) throws ApiException {
		return call("SendFacebookInvite", "customerId", customerId, "destinationId", destinationId, "message", message, "token", deviceToken);
	}

	public static String getFacebookFriendsForInvitation(String deviceToken) throws ApiException {
		return call("GetFacebookFriendsForInvitation", "token", deviceToken);
	}

	public static String getRanking(String minimalDateString, boolean facebookOnly, String bestTimesGroup, String deviceToken) throws ApiException {
		// Concatenation turns the boolean into the text "true" or "false".
		return call("GetRanking", "minimalDate", minimalDateString, "facebookOnly", facebookOnly + "", "bestTimesGroup", bestTimesGroup, "token", deviceToken);
	}

	/**
	 * Pages count from 1.
	 */
	public static String getNews(String pageNumber, String pageSize, String deviceToken) throws ApiException {
		return call("GetNews", "pageNumber", pageNumber, "pageSize", pageSize, "token", deviceToken);
	}

	public static String markMessagesRead(Vector<String> ids, String deviceToken) throws ApiException {
		// Ids are joined with commas, e.g. 4, 7 and 9 give "4,7,9", sent encoded as 4%2C7%2C9; an
		// empty vector sends an empty ids value.
		return call("MarkMessagesRead", "ids", TextUtils.join(",", ids), "token", deviceToken);
	}

	/**
	 * The stored Mods go as one JSON object; the server leaves out the sections that did not change.
	 */
	@SuppressWarnings("rawtypes")
	public static String getAllAppData(HashMap mods, String deviceToken) throws ApiException {
		// The whole map becomes one JSON text, sent as a single form value.
		return call("GetAllAppData", "mods", new JSONObject(mods).toString(), "token", deviceToken);
	}

	@SuppressWarnings("rawtypes")
	public static String getAllCustomerData(HashMap mods, String facebookToken, boolean refreshFromFacebook, String deviceToken) throws ApiException {
		return call("GetAllCustomerData", "mods", new JSONObject(mods).toString(), "facebookToken", facebookToken, "refreshFromFacebook", refreshFromFacebook + "", "token", deviceToken);
	}

	public static String unlink(String deviceToken) throws ApiException {
		return call("Unlink", "token", deviceToken);
	}

	public static String hasValidMembership(String deviceToken) throws ApiException {
		return call("HasValidMembership", "token", deviceToken);
	}

	/**
	 * The registration form's values under the names the server's Customer uses. The birthday is
	 * sent in ApiService's date pattern.
	 */
	private static String[] userParams(User user, String facebookId, String facebookToken, String deviceToken) {
		// Stays null when no birthday is set, which drops Birthdate from the body.
		String birthdate = null;
		if (user.getBirthday() != null) {
			// The shared formatter is locked because a SimpleDateFormat used by several threads at
			// once can produce corrupted output.
			synchronized (ApiService.sCurFormater) {
				birthdate = ApiService.sCurFormater.format(user.getBirthday());
			}
		}
		// Names and values alternate. A null field is dropped by call, but Gender, Visibility and
		// the booleans are turned into text with + "", so they are always sent.
		return new String[] { "FirstName", user.getFirstname(), "LastName", user.getLastname(), "LastName2", user.getLastname2(),
				"Nickname", user.getNickname(), "Email", user.getEmail(), "Mobile", user.getMobileNumber(),
				"Phone", user.getPhoneNumber(), "IdPassport", user.getIdPassport(), "Gender", Gender.parse(user.getGender()) + "",
				"Birthdate", birthdate, "Street", user.getStreet(), "Number", user.getHouseNumber(), "Box", user.getBox(),
				"ZIP", user.getPostalCode(), "City", user.getCity(), "Country", user.getCountryId(),
				"AcceptsMail", user.isAllowMail() + "", "AcceptsSocialMessages", user.isAcceptSocialMessages() + "",
				"Visibility", Visibility.parse(user.getVisibility()) + "",
				"facebookId", facebookId, "facebookToken", facebookToken, "token", deviceToken };
	}

	/**
	 * Posts the name/value pairs form-encoded; pairs with a null value are left out.
	 */
	private static String call(String call, String... params) throws ApiException {
		StringBuilder body = new StringBuilder();
		// Steps two at a time: params[i] is a name and params[i + 1] is its value, so the count
		// must be even. For example, ("a","1","b",null,"c","x y") gives "a=1&c=x+y".
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				// The separator is added only once a pair is already in the body, so skipped null
				// pairs leave no stray '&'.
				if (body.length() != 0) body.append('&');
				body.append(form(params[i], params[i + 1]));
			}
		}
		return post(call, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String form(String name, String value) {
		// Only the value is encoded and the name is written as it is; URLEncoder throws on a null
		// value, so callers pass non-null values.
		return name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String post(String call, String contentType, byte[] body) throws ApiException {
		HttpURLConnection connection;
		try {
			// The address is rebuilt on every request, so a changed API URL applies from the next
			// call.
			connection = (HttpURLConnection) new URL(ApplicationController.instance().getApiUrl() + "/API/MOBILEUSER/" + call).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.connect();
		} catch (IOException e) {
			// Every failure up to connect, a malformed address included, is reported as
			// NoInternetConnection.
			throw new ApiException(e, ApiExceptionType.NoInternetConnection);
		}

		try {
			// The body must be written and closed before getResponseCode, which completes the
			// request and waits for the status.
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// Only 200 reads the body. For example, a 404 from a sign-in look-up becomes NotFound,
			// which the sign-in screens show as no account found; 201 or 500 become
			// UnexpectedServerResponse.
			switch (connection.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				return read(connection.getInputStream());
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				// ApiException is not an IOException, so the catch below lets it pass unchanged.
				throw new ApiException(ApiExceptionType.NotAuthorized);
			case HttpURLConnection.HTTP_BAD_REQUEST:
				throw new ApiException(ApiExceptionType.BadRequest);
			case HttpURLConnection.HTTP_NOT_FOUND:
				throw new ApiException(ApiExceptionType.NotFound);
			default:
				throw new ApiException(ApiExceptionType.UnexpectedServerResponse);
			}
		} catch (IOException e) {
			// I/O failures after connecting, such as a read timeout, count as
			// UnexpectedServerResponse, not NoInternetConnection.
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		} finally {
			// Runs whether the call returns or throws, so the connection is released on every path
			// past connect.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in chunks of up to 4096 bytes until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// Decoding the whole reply at once keeps multi-byte UTF-8 characters intact when they span
		// two chunks.
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
