/*
 * Exercises the API service against the stub server, whose data is reset before each test. It
 * covers the device token, logins, registration with picture upload, app and customer data sync
 * into the DMs, news paging, how server answers map to ApiExceptionType, and ranking, friends and
 * membership. The service, settings and DMs all come from the one ApplicationController, so each
 * call's effect is checked in the store or setting it writes to. failure runs a call and returns
 * the ApiException it throws, so each expected error can be checked by type or by class.
 */
package be.obravia.smstiming.web.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.data.models.FacebookFriend;
import be.obravia.smstiming.data.models.Gender;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.Visibility;
import be.obravia.smstiming.data.models.track.Track;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.system.SettingsHelper;
import be.obravia.smstiming.ui.stats.util.RankingItem;
import be.obravia.smstiming.util.ImageUtil;
import be.obravia.smstiming.util.TranslationHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

	private ApplicationController app;
	private IApiService api;
	private SettingsHelper settings;
	private DatabaseManager dm;

	@Before
	public void setUp() {
		ApiStubServer.start();
		ApiStubServer.reset();
		app = ApplicationController.instance();
		api = app.getApiService();
		settings = app.getSettingsHelper();
		dm = app.getDatabaseManager();
	}

	@Test
	public void deviceRegistrationAndTokenResetOnNotAuthorized() throws Exception {
		api.registerDevice("push-1", "en");
		String token = settings.getDeviceToken();
		// A registered device holds a 36-character token.
		assertEquals(36, token.length());

		settings.setDeviceToken("unknown");
		// The unknown token is refused as NotAuthorized, and the service then clears the stored
		// token.
		assertEquals(ApiExceptionType.NotAuthorized, failure(() -> api.basicLogin("anna@example.com")).getExceptionType());
		assertNull(settings.getDeviceToken());

		// the next call registers the device again, also after a registration without a connection
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, registration fails with NoInternetConnection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(ApiExceptionType.NoInternetConnection, failure(() -> {
			api.registerDevice("push-1", "en");
			return null;
		}).getExceptionType());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back and no token stored, the login works and ends with a token
		// different from the first one.
		assertEquals("1", api.basicLogin("anna@example.com").getId());
		assertNotEquals(token, settings.getDeviceToken());
	}

	@Test
	public void loginFoundAndNotFound() throws Exception {
		// Login also accepts the confirmation code, which is AP1001 for Anna.
		User anna = api.basicLogin("AP1001");
		assertEquals("Anna", anna.getFirstname());
		// Finished, first, second and third counts, comma-separated.
		assertEquals("3,1,2,0", anna.getSimpleRaceResults());
		assertEquals(ApiExceptionType.NotFound, failure(() -> api.basicLogin("nobody@example.com")).getExceptionType());
		// This test never calls registerDevice, yet a token is stored after the logins.
		assertEquals(36, settings.getDeviceToken().length());

		// Facebook: an account with the Facebook user's name is offered, then confirmed by its e-mail
		FacebookLoginException possible = (FacebookLoginException) failure(() -> api.facebookLogin("100000000000002", "fb"));
		assertEquals("2", possible.getPossibleUsers().get(0).getId());
		// Confirming needs the account's own e-mail, so Anna's e-mail is refused for Bram's
		// account.
		assertEquals(ApiExceptionType.NotFound, failure(() -> api.confirmFacebookAccount("2", "anna@example.com", "100000000000002", "fb")).getExceptionType());
		assertEquals("Bram", api.confirmFacebookAccount("2", "bram@example.com", "100000000000002", "fb").getFirstname());
		// Once confirmed, the Facebook id logs in to account 2 directly.
		assertEquals("2", api.facebookLogin("100000000000002", "fb").getId());

		// no account: the Facebook profile to register with, or nothing
		assertEquals("Dana", ((FacebookLoginException) failure(() -> api.facebookLogin("100000000000004", "fb"))).getFacebookUser().getFirstname());
		// Exactly ApiException and not the Facebook subclass, so there is no profile to register
		// with.
		assertEquals(ApiException.class, failure(() -> api.facebookLogin("100000000000001", "fb")).getClass());
	}

	@Test
	public void registerWithPictureUpload() throws Exception {
		User chris = api.registerUser(form("chris@example.com"));
		assertEquals("5", chris.getId());
		// A 6-character confirmation code, and no expiry date yet.
		assertEquals(6, chris.getConfirmationCode().length());
		assertNull(chris.getExpireDate());
		// The form's new Date(0) comes back as epoch 0.
		assertEquals(0, chris.getBirthday().getTime());
		// The new user is also stored locally.
		assertEquals("Speedy", dm.getUserDM().getById("5").getNickname());

		byte[] picture = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };
		assertTrue(api.uploadUserPicture(picture, "image/jpeg"));
		// Fetching the profile picture URL returns exactly the uploaded bytes.
		try (InputStream in = new URL(ImageUtil.getProfilePicUrl(app)).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
	}

	@Test
	public void appDataSyncIntoTheDMsWithDeletesAndMods() throws Exception {
		Track stale = new Track();
		stale.setId("3");
		stale.setName("Closed track");
		// A local track the server does not list; the sync deletes it, as checked below.
		dm.getTrackDM().add(stale);
		// a row the app cannot read is skipped, and the rows after it are still stored
		ApiStubServer.data().getJSONArray("Translations").getJSONObject(0).remove("Value");

		api.getAllAppData();
		assertEquals("Show this code at the counter to activate your race licence.", TranslationHelper.getTranslation("SLQRCODEDESC"));
		Track indoor = dm.getTrackDM().getById("1");
		assertEquals("Indoor track", indoor.getName());
		assertTrue(indoor.getImage().startsWith("<svg"));
		assertEquals("Start / finish", dm.getTrackInfoDM().getById("1").getTitle());
		assertEquals("Prices", dm.getPracticalItemDM().getById("2").getTitle());
		assertNull(dm.getTrackDM().getById("3"));
		// The live socket URL also comes from the synced data.
		assertEquals("ws://localhost:18081", app.getLiveSocketUrl());

		// while the stored Mods match, unchanged sections are not sent again
		indoor.setName("Renamed");
		dm.getTrackDM().update(indoor);
		api.getAllAppData();
		assertEquals("Renamed", dm.getTrackDM().getById("1").getName());
		// Clearing the stored Mods makes the next sync send every section again, so the server's
		// name overwrites the local change.
		app.getSharedPreferences("AppMods", Context.MODE_PRIVATE).edit().clear().commit();
		api.getAllAppData();
		assertEquals("Indoor track", dm.getTrackDM().getById("1").getName());
	}

	@Test
	public void customerDataSyncAndMembership() throws Exception {
		// Anna's first message cannot be read; the two unread ones after it are still stored
		ApiStubServer.data().getJSONArray("Messages").getJSONObject(0).remove("Title");
		api.basicLogin("anna@example.com");
		api.getAllCustomerData(false);

		User me = dm.getUserDM().getCurrentUser();
		assertEquals("1", me.getId());
		assertTrue(me.isLoggedIn());
		assertEquals("AP1001", me.getConfirmationCode());
		Cursor races = dm.getDriverDM().cursorGetAllByUserId("1", null, true);
		// Three heats for Anna; other users, such as user 4, and Facebook friends linked to users,
		// such as user 3, are stored too.
		assertEquals(3, races.getCount());
		races.close();
		assertEquals("Flash", dm.getUserDM().getById("4").getNickname());
		assertEquals("3", dm.getFacebookFriendDM().getById("100000000000005").getUserId());
		assertEquals(2, dm.getMessageDM().getUnreadMessagesCount());

		// After message 2 is marked read and the data is synced again, one unread message is left.
		api.markMessagesRead(new Vector<String>(Arrays.asList("2")));
		api.getAllCustomerData(false);
		assertEquals(1, dm.getMessageDM().getUnreadMessagesCount());

		// an expired membership is no valid one until the venue gives one
		assertFalse(api.hasValidMembership());
		ApiStubServer.setMembership("1", true);
		assertTrue(api.hasValidMembership());
	}

	@Test
	public void newsPaging() throws Exception {
		// Ten items per page, newest first: page 1 starts at News 25, page 2 at News 15, and page
		// 3 holds News 5 down to 1, so 5 items.
		assertEquals("News 25", api.getNews("1", 10).get(0).getTitle());
		assertEquals("News 15", api.getNews("2", 10).get(0).getTitle());
		assertEquals(5, api.getNews("3", 10).size());
	}

	@Test
	public void statusToTypeMapping() throws Exception {
		api.registerDevice("push-1", "en");
		String token = settings.getDeviceToken();
		// An e-mail that is not an address and an e-mail already registered both give BadRequest.
		assertEquals(ApiExceptionType.BadRequest, failure(() -> api.registerUser(form("no address"))).getExceptionType());
		assertEquals(ApiExceptionType.BadRequest, failure(() -> api.registerUser(form("anna@example.com"))).getExceptionType());
		// A page size that is not a number gets an answer the handler cannot read.
		assertEquals(ApiExceptionType.UnexpectedServerResponse, failure(() -> ApiHandler.getNews("1", "ten", token)).getExceptionType());

		// unlink checks no token, so a NotAuthorized leaves it stored
		settings.setDeviceToken("unknown");
		assertEquals(ApiExceptionType.NotAuthorized, failure(() -> api.unlink()).getExceptionType());
		assertEquals("unknown", settings.getDeviceToken());
	}

	@Test
	public void rankingFriendsInvitesContactPushIdMembershipAndUnlink() throws Exception {
		api.basicLogin("anna@example.com");

		// best lap a driver, fastest first; a name only where its owner's visibility lets Anna see it
		Vector<RankingItem> ranking = api.getRanking(null, false, "1");
		assertEquals("EvaW AnnaP Flash Brammie", nicknames(ranking));
		RankingItem eva = ranking.get(0);
		// Eva's full name is empty and her private info is hidden, while Anna sees her own full
		// name; Brammie's full name is empty too.
		assertEquals("3 1 32110 '' false", eva.getCustomerId() + " " + eva.getPosition() + " " + eva.getBestTime() + " '" + eva.getFullname() + "' " + eva.isShowPrivateInfo());
		assertEquals("Anna Peeters", ranking.get(1).getFullname());
		assertEquals("", ranking.get(3).getFullname());
		// With the second argument true only Eva and Anna remain; with a date given, Flash drops
		// out.
		assertEquals("EvaW AnnaP", nicknames(api.getRanking(null, true, "1")));
		assertEquals("EvaW AnnaP Brammie", nicknames(api.getRanking("2026-11-25 00:00:00", false, "1")));

		// friends not yet racing here; a friend marked invited stays so on the next fetch
		api.getFacebookFriendsForInvitation();
		FacebookFriend dana = dm.getFacebookFriendDM().getById("100000000000004");
		assertEquals("Dana Claes false", dana.getFirstname() + " " + dana.getLastname() + " " + dana.isInvited());
		dana.setInvited(true);
		dm.getFacebookFriendDM().update(dana);
		dm.getFacebookFriendDM().deleteById("100000000000006");
		api.getFacebookFriendsForInvitation();
		assertTrue(dm.getFacebookFriendDM().getById("100000000000004").isInvited());
		// a friend new on this fetch, listed after an invited one, is not invited yet
		assertFalse(dm.getFacebookFriendDM().getById("100000000000006").isInvited());

		assertTrue(api.sendFacebookInvite("1", "100000000000004", "Race with me"));
		assertTrue(api.sendFacebookMessage("100000000000003", "100000000000005", "Rematch?"));
		api.sendContactInformation("Anna", "anna@example.com", "Opening hours?");
		api.updatePushId("push-2");

		// unlinked, the device no longer answers for Anna's membership
		ApiStubServer.setMembership("1", true);
		assertTrue(api.hasValidMembership());
		assertTrue(api.unlink());
		assertFalse(api.hasValidMembership());

		// no push id: the server is not asked, so the unknown token raises nothing
		settings.setDeviceToken("unknown");
		api.updatePushId("");
	}

	private static String nicknames(Vector<RankingItem> ranking) {
		// Joins the nicknames with spaces, so a whole ranking order is checked in one comparison.
		return ranking.stream().map(RankingItem::getNickname).collect(Collectors.joining(" "));
	}

	private static User form(String email) {
		// A fixed registration form in which only the e-mail varies: nickname Speedy, male,
		// birthday at epoch 0, visible to everyone.
		return new User("Chris", "Maes", "", "Speedy", email, "", "", "", Gender.Male, new Date(0), "", "", "", "", "", null, true, false,
				null, Visibility.Everyone, "");
	}

	private static ApiException failure(Callable<?> call) throws Exception {
		try {
			call.call();
		} catch (ApiException e) {
			return e;
		}
		fail("no ApiException");
		// Never reached, since fail throws; the return is needed for the method to compile.
		return null;
	}
}
