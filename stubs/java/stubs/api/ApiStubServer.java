/*
 * Stand-in for the venue's API server (see the class comment below).
 */
package stubs.api;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the venue's API server, on localhost:18080. It keeps the venue's state, filled from
 * stubs/data/venue.json, and answers the app's calls (POST /API/MOBILEUSER/<call>, form encoded,
 * the device token as "token") with the JSON ApiService reads. An unknown token gives 401, a call
 * for something that does not exist 404, invalid customer fields 400.
 * Mods: each synced section's value is the hash of its content; a section whose Mods value the app
 * sent back unchanged is left out, and the data file's Deletes come with the sections sent.
 * A membership is valid only after setMembership(id, true).
 * It also serves the QR tag image of a token, uploaded profile pictures, track drawings and the
 * booking page (GET /booking).
 */
public class ApiStubServer {

	public static final int PORT = 18080;
	private static final String DATA_FILE = "stubs/data/venue.json";
	private static final String[] APP_SECTIONS = { "Translations", "Resources", "ResourceInfo", "BestTimesGroups", "WebInfo" };
	private static final String[] CUSTOMER_FIELDS = { "ID", "FirstName", "LastName", "LastName2", "Nickname", "Gender", "Birthdate",
			"Street", "Number", "Box", "ZIP", "City", "Country", "Email", "Phone", "Mobile", "AcceptsMail", "AcceptsSocialMessages",
			"MembershipExpiration", "CC" };
	private static final String[] FORM_TEXTS = { "FirstName", "LastName", "LastName2", "Nickname", "Email", "Mobile", "Phone",
			"IdPassport", "Street", "Number", "Box", "ZIP", "City", "Country" };

	private static HttpServer sServer;
	private static JSONObject sData;
	private static Map<String, JSONObject> sDevices;
	private static Map<String, String> sPictureTypes;
	private static Map<String, byte[]> sPictures;

	/** Loads the data file if needed and serves on localhost:18080; later calls do nothing. */
	public static synchronized void start() {
		if (sServer != null)
			return;
		if (sData == null)
			reset();
		try {
			sServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind port " + PORT, e);
		}
		sServer.createContext("/", ApiStubServer::handle);
		sServer.start();
	}

	/** Forgets devices and pictures and reloads the venue from the data file. */
	public static synchronized void reset() {
		try {
			sData = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + DATA_FILE, e);
		}
		sDevices = new HashMap<String, JSONObject>();
		sPictureTypes = new HashMap<String, String>();
		sPictures = new HashMap<String, byte[]>();
	}

	/** The venue's data as the server holds it, for a test's own call to change. */
	public static synchronized JSONObject data() {
		return sData;
	}

	/** Gives the customer a membership that runs a year from now (valid) or none. */
	public static synchronized void setMembership(String customerId, boolean valid) {
		try {
			JSONObject customer = find(sData.getJSONArray("Customers"), "ID", customerId);
			customer.put("MembershipExpiration", valid ? format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)) : JSONObject.NULL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		synchronized (ApiStubServer.class) {
			try {
				String path = exchange.getRequestURI().getPath();
				byte[] request = exchange.getRequestBody().readAllBytes();
				Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
					params.putAll(params(new String(request, StandardCharsets.UTF_8)));

				Object reply;
				if (path.equals("/booking")) {
					type = "text/html; charset=utf-8";
					reply = bookingPage();
				} else if (path.startsWith("/API/MOBILEUSER/")) {
					String call = path.substring("/API/MOBILEUSER/".length());
					if (call.equals("TagImage")) {
						type = "image/png";
						reply = tagImage(params);
					} else if (call.equals("ProfilePicture")) {
						String id = customerId(device(params));
						if (id == null || !sPictures.containsKey(id))
							throw new Status(404);
						type = sPictureTypes.get(id);
						reply = sPictures.get(id);
					} else if (call.equals("ResourceImage")) {
						type = "image/svg+xml; charset=utf-8";
						reply = sData.getJSONObject("Drawings").optString(params.get("id"), null);
						if (reply == null)
							throw new Status(404);
					} else {
						reply = call(call, params, contentType, request);
					}
				} else {
					throw new Status(404);
				}
				body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			} catch (Status e) {
				status = e.code;
				body = new byte[0];
			} catch (Exception e) {
				System.out.println("[api stand-in] " + exchange.getRequestURI().getPath() + ": " + e);
				status = 500;
				body = new byte[0];
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The JSON calls ApiHandler sends. */
	private static JSONObject call(String call, Map<String, String> p, String contentType, byte[] request) throws Exception {
		JSONObject reply = new JSONObject();
		if (call.equals("RegisterDevice")) {
			String token = UUID.randomUUID().toString();
			sDevices.put(token, new JSONObject().put("pushId", value(p, "pushId")).put("lang", value(p, "lang")));
			return reply.put("Token", token);
		}
		if (call.equals("SendContactInformation")) {
			System.out.println("[api stand-in] question from " + p.get("name") + " <" + p.get("email") + ">: " + p.get("question"));
			return reply.put("Result", true);
		}

		JSONObject device = device(p);
		JSONObject customer = find(customers(), "ID", customerId(device));
		switch (call) {
		case "UpdatePushId":
			device.put("pushId", value(p, "pushId"));
			return reply.put("Result", true);
		case "BasicLogin": {
			String input = value(p, "input").trim();
			JSONObject found = null;
			for (JSONObject c : list(customers()))
				if (input.length() > 0 && (input.equalsIgnoreCase(c.getString("Email")) || input.equalsIgnoreCase(c.getString("CC"))))
					found = c;
			if (found != null)
				link(device, found, p.get("facebookId"));
			return reply.put("Result", found != null).put("Customer", found == null ? JSONObject.NULL : customerJson(found));
		}
		case "FacebookLogin": {
			String facebookId = value(p, "facebookId");
			JSONObject found = facebookId.length() == 0 ? null : find(customers(), "FacebookID", facebookId);
			if (found != null)
				return reply.put("Customer", customerJson(link(device, found, null)));
			JSONObject profile = facebookId.length() == 0 ? null : find(sData.getJSONArray("FacebookUsers"), "FacebookID", facebookId);
			JSONArray possible = new JSONArray();
			for (JSONObject c : list(customers()))
				if (profile != null && c.isNull("FacebookID") && c.getString("FirstName").equalsIgnoreCase(profile.getString("FirstName"))
						&& c.getString("LastName").equalsIgnoreCase(profile.getString("LastName")))
					possible.put(pick(c, "ID", "FirstName", "LastName", "Nickname"));
			return reply.put("Customer", JSONObject.NULL).put("PossibleUsers", possible).put("FacebookUser", profile == null ? JSONObject.NULL : profile);
		}
		case "ConfirmFacebookAccount": {
			JSONObject found = find(customers(), "ID", p.get("customerId"));
			if (found == null || !found.getString("Email").equalsIgnoreCase(value(p, "email")))
				throw new Status(404);
			return reply.put("Customer", customerJson(link(device, found, value(p, "facebookId"))));
		}
		case "RegisterUser":
		case "UpdateUser": {
			boolean register = call.equals("RegisterUser");
			if (!register && customer == null)
				throw new Status(404);
			String email = value(p, "Email");
			JSONObject sameEmail = email.length() == 0 ? null : find(customers(), "Email", email);
			JSONObject self = register ? null : customer;
			if (value(p, "FirstName").length() == 0 || value(p, "LastName").length() == 0
					|| (email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) || (sameEmail != null && sameEmail != self)
					|| (p.get("Birthdate") != null && parse(p.get("Birthdate")) == null))
				throw new Status(400);
			if (register) {
				customer = new JSONObject().put("ID", nextId(customers()) + "").put("CC", newConfirmationCode())
						.put("MembershipExpiration", JSONObject.NULL).put("FacebookID", JSONObject.NULL).put("FacebookFriends", new JSONArray());
				customers().put(customer);
			}
			for (String field : FORM_TEXTS)
				customer.put(field, value(p, field));
			customer.put("Gender", Integer.parseInt(p.get("Gender"))).put("Visibility", Integer.parseInt(p.get("Visibility")))
					.put("Birthdate", p.get("Birthdate") == null ? JSONObject.NULL : p.get("Birthdate"))
					.put("AcceptsMail", Boolean.parseBoolean(p.get("AcceptsMail")))
					.put("AcceptsSocialMessages", Boolean.parseBoolean(p.get("AcceptsSocialMessages")));
			return reply.put("Customer", customerJson(link(device, customer, p.get("facebookId"))));
		}
		case "UploadUserPicture":
			if (customer != null) {
				sPictureTypes.put(customer.getString("ID"), contentType);
				sPictures.put(customer.getString("ID"), request);
			}
			return reply.put("Result", customer != null);
		case "SendFacebookMessage":
		case "SendFacebookInvite":
			System.out.println("[api stand-in] " + call + " to Facebook user " + p.get("destinationId") + ": " + p.get("message"));
			return reply.put("Result", true);
		case "GetFacebookFriendsForInvitation": {
			JSONArray friends = new JSONArray();
			for (String facebookId : facebookFriends(customer))
				if (find(customers(), "FacebookID", facebookId) == null) {
					JSONObject profile = find(sData.getJSONArray("FacebookUsers"), "FacebookID", facebookId);
					friends.put(new JSONObject().put("ID", facebookId).put("FirstName", profile.getString("FirstName")).put("LastName", profile.getString("LastName")));
				}
			return reply.put("Friends", friends);
		}
		case "GetRanking":
			return reply.put("Ranking", ranking(customer, p));
		case "GetNews": {
			JSONArray all = sData.getJSONArray("News");
			JSONArray page = new JSONArray();
			int size = Integer.parseInt(p.get("pageSize"));
			int first = (Math.max(1, Integer.parseInt(p.get("pageNumber"))) - 1) * size;
			for (int i = first; i < Math.min(first + size, all.length()); i++)
				page.put(all.getJSONObject(i));
			return reply.put("News", page);
		}
		case "MarkMessagesRead": {
			List<String> ids = Arrays.asList(value(p, "ids").split(","));
			for (JSONObject message : list(sData.getJSONArray("Messages")))
				if (customer != null && message.getString("CustomerID").equals(customer.getString("ID")) && ids.contains(message.getString("ID")))
					message.put("Read", true);
			return reply.put("Result", true);
		}
		case "GetAllAppData": {
			Map<String, Object> sections = new HashMap<String, Object>();
			for (String section : APP_SECTIONS)
				sections.put(section, sData.getJSONArray(section));
			return sync(reply.put("Settings", sData.getJSONObject("Settings")), sections, p);
		}
		case "GetAllCustomerData":
			return sync(reply, customerSections(customer), p);
		case "Unlink":
			device.remove("CustomerID");
			return reply.put("Result", true);
		case "HasValidMembership": {
			Date expiration = customer == null || customer.isNull("MembershipExpiration") ? null : parse(customer.getString("MembershipExpiration"));
			return reply.put("Result", expiration != null && expiration.after(new Date()));
		}
		default:
			throw new Status(404);
		}
	}

	/**
	 * Puts each section whose content hash differs from the app's Mods value, with the data file's
	 * Deletes of those sections, and the hashes as the new Mods.
	 */
	private static JSONObject sync(JSONObject reply, Map<String, Object> sections, Map<String, String> p) throws JSONException {
		JSONObject appMods = new JSONObject(p.get("mods") == null ? "{}" : p.get("mods"));
		JSONObject mods = new JSONObject();
		JSONObject deletes = new JSONObject();
		JSONObject allDeletes = sData.getJSONObject("Deletes");
		for (Map.Entry<String, Object> section : sections.entrySet()) {
			int mod = String.valueOf(section.getValue()).hashCode();
			mods.put(section.getKey(), mod);
			if (!appMods.has(section.getKey()) || appMods.getInt(section.getKey()) != mod) {
				reply.put(section.getKey(), section.getValue());
				if (allDeletes.has(section.getKey()))
					deletes.put(section.getKey(), allDeletes.get(section.getKey()));
			}
		}
		return reply.put("Deletes", deletes).put("Mods", mods);
	}

	/**
	 * The customer's data: the heats the customer and the customer's Facebook friends drove, all
	 * drivers of those heats, the other customers among them, the customer's messages and friends.
	 */
	private static Map<String, Object> customerSections(JSONObject customer) throws JSONException {
		Map<String, Object> sections = new HashMap<String, Object>();
		JSONArray friends = new JSONArray();
		Set<String> people = new HashSet<String>();
		if (customer != null) {
			people.add(customer.getString("ID"));
			for (String facebookId : facebookFriends(customer)) {
				JSONObject friend = find(customers(), "FacebookID", facebookId);
				if (friend != null) {
					people.add(friend.getString("ID"));
					friends.put(new JSONObject().put("FacebookID", facebookId).put("CustomerID", friend.getString("ID"))
							.put("LastRaceWithUser", lastRaceTogether(customer.getString("ID"), friend.getString("ID")))
							.put("CustomerFirstName", friend.getString("FirstName")).put("CustomerLastName", friend.getString("LastName")));
				}
			}
		}
		Set<String> heatIds = new HashSet<String>();
		for (JSONObject driver : list(sData.getJSONArray("Drivers")))
			if (people.contains(driver.getString("CustomerID")))
				heatIds.add(driver.getString("HeatID"));
		JSONArray heats = new JSONArray();
		for (JSONObject heat : list(sData.getJSONArray("Heats")))
			if (heatIds.contains(heat.getString("ID")))
				heats.put(heat);
		JSONArray drivers = new JSONArray();
		Set<String> others = new HashSet<String>();
		for (JSONObject driver : list(sData.getJSONArray("Drivers")))
			if (heatIds.contains(driver.getString("HeatID"))) {
				drivers.put(driver);
				others.add(driver.getString("CustomerID"));
			}
		JSONArray otherCustomers = new JSONArray();
		for (JSONObject c : list(customers()))
			if (others.contains(c.getString("ID")) && c != customer)
				otherCustomers.put(pick(c, "ID", "FirstName", "LastName", "Nickname", "Gender"));
		JSONArray messages = new JSONArray();
		for (JSONObject message : list(sData.getJSONArray("Messages")))
			if (customer != null && message.getString("CustomerID").equals(customer.getString("ID")))
				messages.put(message);
		sections.put("FacebookFriends", friends);
		sections.put("Heats", heats);
		sections.put("Drivers", drivers);
		sections.put("Customers", otherCustomers);
		sections.put("Messages", messages);
		sections.put("LoggedInCustomer", customer == null ? JSONObject.NULL : customerJson(customer));
		return sections;
	}

	/**
	 * Best lap per customer in the best-times group's heats since the minimal date, fastest first;
	 * facebookOnly keeps the customer and the customer's Facebook friends. Names are shown as the
	 * customer's visibility allows (0 me only, 1 friends only, 2 everyone).
	 */
	private static JSONArray ranking(JSONObject customer, Map<String, String> p) throws JSONException {
		Date minimal = p.get("minimalDate") == null ? null : parse(p.get("minimalDate"));
		Set<String> friends = new HashSet<String>();
		for (String facebookId : facebookFriends(customer)) {
			JSONObject friend = find(customers(), "FacebookID", facebookId);
			if (friend != null)
				friends.add(friend.getString("ID"));
		}
		String me = customer == null ? null : customer.getString("ID");
		Map<String, JSONObject> best = new HashMap<String, JSONObject>();
		for (JSONObject driver : list(sData.getJSONArray("Drivers"))) {
			JSONObject heat = find(sData.getJSONArray("Heats"), "ID", driver.getString("HeatID"));
			String id = driver.getString("CustomerID");
			boolean inGroup = heat.getString("BestTimesID").equals(p.get("bestTimesGroup"))
					&& (minimal == null || !parse(heat.getString("StartTime")).before(minimal));
			boolean wanted = !Boolean.parseBoolean(p.get("facebookOnly")) || id.equals(me) || friends.contains(id);
			if (inGroup && wanted && (!best.containsKey(id) || millis(driver) < millis(best.get(id))))
				best.put(id, driver);
		}
		List<JSONObject> drivers = new ArrayList<JSONObject>(best.values());
		drivers.sort((a, b) -> Long.compare(millis(a), millis(b)));
		JSONArray ranking = new JSONArray();
		for (JSONObject driver : drivers) {
			JSONObject c = find(customers(), "ID", driver.getString("CustomerID"));
			int visibility = c.optInt("Visibility", 2);
			boolean show = c.getString("ID").equals(me) || visibility == 2 || (visibility == 1 && friends.contains(c.getString("ID")));
			ranking.put(new JSONObject().put("CustomerID", Long.parseLong(c.getString("ID"))).put("Nickname", c.getString("Nickname"))
					.put("FullName", show ? c.getString("FirstName") + " " + c.getString("LastName") : "").put("ShowPrivateInfo", show)
					.put("BestTime", driver.getString("BestTime")).put("Position", ranking.length() + 1));
		}
		return ranking;
	}

	/** Start time of the newest heat both customers drove, or null. */
	private static Object lastRaceTogether(String a, String b) throws JSONException {
		Object last = JSONObject.NULL;
		Date lastDate = null;
		for (JSONObject heat : list(sData.getJSONArray("Heats"))) {
			boolean withA = false, withB = false;
			for (JSONObject driver : list(sData.getJSONArray("Drivers")))
				if (driver.getString("HeatID").equals(heat.getString("ID"))) {
					withA |= driver.getString("CustomerID").equals(a);
					withB |= driver.getString("CustomerID").equals(b);
				}
			Date start = parse(heat.getString("StartTime"));
			if (withA && withB && (lastDate == null || start.after(lastDate))) {
				lastDate = start;
				last = heat.getString("StartTime");
			}
		}
		return last;
	}

	/** A driver's best lap ("h:mm:ss.fff") in milliseconds. */
	private static long millis(JSONObject driver) {
		double seconds = 0;
		for (String part : driver.optString("BestTime").split(":"))
			seconds = seconds * 60 + Double.parseDouble(part);
		return Math.round(seconds * 1000);
	}

	/**
	 * A customer as Customer and LoggedInCustomer carry it, with race counts from the drivers. The country is
	 * stored by the id the app sends (its place in Countries, from 1) and answered by its name.
	 */
	private static JSONObject customerJson(JSONObject customer) throws JSONException {
		JSONObject json = pick(customer, CUSTOMER_FIELDS);
		String country = customer.optString("Country");
		if (country.matches("\\d+") && Integer.parseInt(country) >= 1 && Integer.parseInt(country) <= sData.getJSONArray("Countries").length())
			json.put("Country", sData.getJSONArray("Countries").getString(Integer.parseInt(country) - 1));
		int races = 0;
		int[] places = new int[4];
		for (JSONObject driver : list(sData.getJSONArray("Drivers")))
			if (driver.getString("CustomerID").equals(customer.getString("ID"))) {
				races++;
				if (driver.getInt("Position") <= 3)
					places[driver.getInt("Position")]++;
			}
		return json.put("SimpleRaceStatistics", new JSONObject().put("TotalRaces", races).put("FirstPlaces", places[1])
				.put("SecondPlaces", places[2]).put("ThirdPlaces", places[3]));
	}

	/** Links the device to the customer, and the Facebook id to the customer when one is given. */
	private static JSONObject link(JSONObject device, JSONObject customer, String facebookId) throws JSONException {
		device.put("CustomerID", customer.getString("ID"));
		if (facebookId != null && facebookId.length() > 0)
			customer.put("FacebookID", facebookId);
		return customer;
	}

	private static byte[] tagImage(Map<String, String> p) throws Exception {
		device(p);
		int width = p.get("width") == null ? 200 : Integer.parseInt(p.get("width"));
		int height = p.get("height") == null ? 200 : Integer.parseInt(p.get("height"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(p.get("token"), BarcodeFormat.QR_CODE, width, height), "PNG", png);
		return png.toByteArray();
	}

	private static String bookingPage() throws JSONException {
		StringBuilder tracks = new StringBuilder();
		for (JSONObject track : list(sData.getJSONArray("Resources")))
			tracks.append("<li>").append(track.getString("Name")).append("</li>");
		return "<html><head><title>Booking</title></head><body><h1>Book a race</h1><ul>" + tracks
				+ "</ul><p>Call the venue or ask at the counter.</p></body></html>";
	}

	/** The device of the request's token; 401 when there is none. */
	private static JSONObject device(Map<String, String> p) {
		JSONObject device = p.get("token") == null ? null : sDevices.get(p.get("token"));
		if (device == null)
			throw new Status(401);
		return device;
	}

	private static String customerId(JSONObject device) {
		return device.optString("CustomerID", null);
	}

	private static String newConfirmationCode() throws JSONException {
		Random random = new Random();
		String code;
		do {
			code = String.valueOf(100000 + random.nextInt(900000));
		} while (find(customers(), "CC", code) != null);
		return code;
	}

	private static int nextId(JSONArray items) throws JSONException {
		int max = 0;
		for (JSONObject item : list(items))
			max = Math.max(max, Integer.parseInt(item.getString("ID")));
		return max + 1;
	}

	private static List<String> facebookFriends(JSONObject customer) throws JSONException {
		List<String> ids = new ArrayList<String>();
		JSONArray friends = customer == null ? null : customer.optJSONArray("FacebookFriends");
		for (int i = 0; friends != null && i < friends.length(); i++)
			ids.add(friends.getString(i));
		return ids;
	}

	private static JSONArray customers() throws JSONException {
		return sData.getJSONArray("Customers");
	}

	private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
		for (JSONObject item : list(items))
			if (value != null && !item.isNull(key) && item.getString(key).equalsIgnoreCase(value))
				return item;
		return null;
	}

	private static List<JSONObject> list(JSONArray items) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++)
			list.add(items.getJSONObject(i));
		return list;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : keys)
			json.put(key, from.has(key) ? from.get(key) : JSONObject.NULL);
		return json;
	}

	private static String value(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null && encoded.length() > 0)
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	/** Dates as the app reads and sends them. */
	private static Date parse(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** Ends a request with an HTTP status. */
	private static class Status extends RuntimeException {

		private static final long serialVersionUID = 1L;

		final int code;

		Status(int code) {
			this.code = code;
		}
	}
}
