/*
 * Starts the app through Start.Host with no stored user, after starting and resetting
 * ApiStubServer, and checks that SplashActivity is on top first and ChooseSignInTypeActivity after
 * three seconds of waiting.
 */
package start;

import static org.junit.Assert.assertEquals;

import be.obravia.smstiming.ui.launcher.view.SplashActivity;
import be.obravia.smstiming.ui.registration.view.ChooseSignInTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void withNoStoredUserTheSplashLeadsToTheSignInChoice() throws Exception {
		ApiStubServer.start();
		ApiStubServer.reset();
		Start.Host host = new Start.Host();
		host.launch();
		assertEquals(SplashActivity.class, host.top().getClass());
		host.waitFor(3);
		assertEquals(ChooseSignInTypeActivity.class, host.top().getClass());
	}
}
