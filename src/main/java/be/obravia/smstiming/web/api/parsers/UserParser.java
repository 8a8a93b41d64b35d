/*
 * Builds a User from one customer JSON object, reading each field with the strict getters, so a
 * missing key throws JSONException to the caller. The race statistics are packed into one
 * comma-separated string, and the two dates are parsed only when they are not JSON null.
 */
package be.obravia.smstiming.web.api.parsers;

import be.obravia.smstiming.data.models.Gender;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.util.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Customer object: the same fields ApiService.getAllCustomerData reads for
 * LoggedInCustomer. The user is neither marked current nor logged in; the caller does that.
 */
public class UserParser {

	/**
	 * Null for a missing customer (JSON null, which getString hands over as "null").
	 */
	public static User parse(String json) throws JSONException {
		if (json == null || json.length() == 0 || json.equals("null")) {
			return null;
		}

		// Text that is not a JSON object throws JSONException here, and the caller gets it as is.
		JSONObject customer = new JSONObject(json);

		User user = new User();
		user.setId(customer.getString("ID"));
		user.setNickname(customer.getString("Nickname"));
		user.setFirstname(customer.getString("FirstName"));
		user.setLastname(customer.getString("LastName"));
		user.setLastname2(customer.getString("LastName2"));
		user.setGender(Gender.parse(customer.getInt("Gender")));

		JSONObject results = customer.getJSONObject("SimpleRaceStatistics");
		// The order is total, first, second, third; for example, 12 races with 3, 2 and 1 podium
		// places give "12,3,2,1".
		user.setSimpleRaceResults(results.getInt("TotalRaces") + "," + results.getInt("FirstPlaces") + ","
				+ results.getInt("SecondPlaces") + "," + results.getInt("ThirdPlaces"));

		user.setAllowMail(customer.getBoolean("AcceptsMail"));
		user.setAcceptSocialMessages(customer.getBoolean("AcceptsSocialMessages"));
		// isNull is checked first because getString would hand a JSON null to parseDate as the
		// text "null".
		user.setBirthday(customer.isNull("Birthdate") ? null : ParseUtils.parseDate(customer.getString("Birthdate")));
		user.setStreet(customer.getString("Street"));
		user.setHouseNumber(customer.getString("Number"));
		user.setBox(customer.getString("Box"));
		user.setPostalCode(customer.getString("ZIP"));
		user.setCity(customer.getString("City"));
		user.setCountryId(customer.getString("Country"));
		user.setEmail(customer.getString("Email"));
		user.setPhoneNumber(customer.getString("Phone"));
		user.setMobileNumber(customer.getString("Mobile"));
		user.setExpireDate(customer.isNull("MembershipExpiration") ? null : ParseUtils.parseDate(customer.getString("MembershipExpiration")));
		user.setConfirmationCode(customer.getString("CC"));
		return user;
	}
}
