/*
 * Concrete dashboard screen that adds the settings and external-link buttons, analytics for the
 * dashboard callbacks, and background membership checks on top of the shell. onResume starts the
 * background synchronizer with this screen as its listener and refreshes the Facebook token.
 * onDestroy removes the screen from the synchronizer and unregisters every listener recorded
 * through registerListener.
 */
package be.obravia.smstiming.ui.dashboard.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import obravia.data.listeners.SimpleListener;
import obravia.helper.FacebookHelper;
import obravia.helper.XMLConfigHelper;
import obravia.helper.analytics.TrackerHelper;
import obravia.util.App;
import obravia.util.Logcat;

import be.obravia.smstiming.data.core.ListenerManager;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.settings.view.SettingsActivity;
import be.obravia.smstiming.util.CustomVariableHelper;
import be.obravia.smstiming.util.TranslationHelper;

import java.util.HashMap;
import java.util.Map;

import com.sms.timing.hezemans.BackgroundSynchronizerManager;
import com.sms.timing.hezemans.IBackgroundSynchronizerListener;

public class DashboardActivity extends CoreDashboardActivity implements IBackgroundSynchronizerListener {

	/** The listeners this screen registered, with their keys; onDestroy removes them. */
	private final HashMap<SimpleListener, String> mListeners = new HashMap<SimpleListener, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImageButton btnSettings = (ImageButton) findViewById("dashboard_btn_settings");
		final ImageButton btnSmsTiming = (ImageButton) findViewById("dashboard_btn_smstiming");

		// The label is upper-cased and bolded across its full length.
		final SpannableString spanString = new SpannableString(getString("SLSETTINGS").toUpperCase());
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
		final TextView textSettings = (TextView) findViewById("dashboard_btn_settings_text");
		textSettings.setText(spanString);
		textSettings.setTextColor(Color.WHITE);

		// Both the label and the icon open the settings screen.
		textSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSettingsClick();
			}
		});

		btnSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSettingsClick();
			}
		});
		btnSmsTiming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSmsTimingClick();
			}
		});

	}

	@Override
	public void onValidMembership() {

		// The callback may arrive off the UI thread, so the navigation is posted to it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					// ProfileActivity à l'avant plan
					if (!ApplicationController.instance().getTopActivity().getClass().equals(ProfileActivity.class)) {

						final Intent intent = new Intent(self, ProfileActivity.class);
						// An explicit false keeps startActivity from marking this launch as coming
						// from the dashboard.
						intent.putExtra(CoreDashboardActivity.INTENT_FROM_DASHBOARD, false);
						startActivity(intent);
						ApplicationController.instance().finishHistoryActivities();

					}
				} catch (final Exception e) {
					// nothing
				}

			}
		});
	}

	private void btnSettingsClick() {
		final Intent intent = new Intent(this, SettingsActivity.class);
		// Goes through openActivity, so an open drawer first animates closed before settings
		// starts.
		openActivity(intent);
	}

	private void btnSmsTimingClick() {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			String url = TranslationHelper.getTranslation("SMSTIMINGMOBILEAPPLINK");

			// Picks the query separator: a link without "?" gets "?" and one with an existing
			// query gets "&", so the tracking parameters are always appended as valid query pairs.
			url += url.contains("?") ? "&" : "?";

			intent.setData(Uri.parse(url + "utm_source=app&utm_medium=android&utm_campaign="
					+ XMLConfigHelper.getString("app", "companyname")));
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// ignore
		}
		// Debug builds also run a full data sync on every tap of this button. Customer data is
		// fetched only when a logged-in user exists, and errors are only printed.
		if (App.DEBUGGABLE) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					Logcat.d("SYNC", "onPre");
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						ApplicationController.instance().getApiService().getAllAppData();
						User user = ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();
						if (user != null && user.isLoggedIn()) {
							ApplicationController.instance().getApiService().getAllCustomerData(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					Logcat.d("SYNC", "onPost");
				}

			}.execute();
		}

	}

	@Override
	public void onDashboardShownByBack() {

		super.onDashboardShownByBack();
		// Sends the event after the base behaviour, which is currently empty.
		TrackerHelper.trackEvent("ui", "back", "button", 0); // Track event BACK
																// button
	}

	@Override
	public void onDashboardShownBySwipe() {

		super.onDashboardShownBySwipe();
		TrackerHelper.trackEvent("ui", "slideup", "button", 0); // Track event
																// SLIDE button
	}

	@Override
	public void onDashboardVisible() {
		// The base call locks the orientation before the page view is tracked.
		super.onDashboardVisible();
		TrackerHelper.trackPageView("/home"); // && Track View DASHBOARD
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Failures to start the synchronizer or extend the token are ignored, so resume always
			// finishes.
			BackgroundSynchronizerManager.getInstance().startIfNeeds(this);
		} catch (Exception e) {
		}

		try {
			FacebookHelper.facebook.extendAccessToken(getApplicationContext(), null);
		} catch (Exception e) {
		}
		CustomVariableHelper.addCustomVariables(this);

	}

	@Override
	public void onDestroy() {
		// onResume adds this screen to the background membership check.
		BackgroundSynchronizerManager.getInstance().removeListener(this);
		// Unregisters each entry with the key recorded at registration, before the base class
		// releases the sound player.
		for (Map.Entry<SimpleListener, String> listener : mListeners.entrySet()) {
			ListenerManager.unregisterListener(listener.getValue(), listener.getKey());
		}
		super.onDestroy();
	}

	/** Registers the listener with ListenerManager for as long as this screen lives. */
	protected void registerListener(String key, SimpleListener listener) {
		ListenerManager.registerListener(key, listener);
		mListeners.put(listener, key);
	}

}
