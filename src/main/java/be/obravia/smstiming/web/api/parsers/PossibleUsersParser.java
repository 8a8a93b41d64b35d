package be.obravia.smstiming.web.api.parsers;

import be.obravia.smstiming.data.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads PossibleUsers: the accounts whose name matches the Facebook user, each with its ID and
 * names only (the e-mail address confirms the choice).
 */
public class PossibleUsersParser {

	/**
	 * Null when there are none (JSON null or an empty list).
	 */
	public static ArrayList<User> parse(String json) throws JSONException {
		if (json == null || json.length() == 0 || json.equals("null")) {
			return null;
		}

		JSONArray customers = new JSONArray(json);
		if (customers.length() == 0) {
			return null;
		}

		ArrayList<User> users = new ArrayList<User>();
		for (int i = 0; i < customers.length(); i++) {
			JSONObject customer = customers.getJSONObject(i);

			User user = new User();
			user.setId(customer.getString("ID"));
			user.setFirstname(customer.getString("FirstName"));
			user.setLastname(customer.getString("LastName"));
			user.setNickname(customer.getString("Nickname"));
			users.add(user);
		}
		return users;
	}
}
