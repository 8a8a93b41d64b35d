package be.obravia.smstiming.web.api.parsers;

import be.obravia.smstiming.data.models.Gender;
import be.obravia.smstiming.data.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the FacebookUser of a Facebook login reply: the Facebook profile of a user with no
 * account, to register with.
 */
public class FacebookUserParser {

	/**
	 * Null when the reply has no FacebookUser.
	 */
	public static User parse(String json) throws JSONException {
		JSONObject response = new JSONObject(json);
		if (response.isNull("FacebookUser")) {
			return null;
		}

		JSONObject profile = response.getJSONObject("FacebookUser");

		User user = new User();
		user.setFirstname(profile.getString("FirstName"));
		user.setLastname(profile.getString("LastName"));
		user.setEmail(profile.getString("Email"));
		user.setGender(Gender.parse(profile.getInt("Gender")));
		return user;
	}
}
