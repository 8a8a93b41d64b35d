/*
 * Settings screen built on DashboardActivity with buttons to edit or create a race profile,
 * resync, unlink, and link Facebook. Which buttons show, and where the edit button leads, depend
 * on two things read in onCreate: whether a Facebook token is stored and whether a current user
 * exists. Resync clears local modification stores and the cached profile picture, then fetches app
 * and customer data in an AsyncTask behind a loading dialog. The Facebook login screen is started
 * for a result under CODE, and its result code decides whether this screen is reopened or
 * registration begins.
 */
package be.obravia.smstiming.ui.settings.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import obravia.helper.FacebookHelper;
import obravia.helper.analytics.TrackerHelper;
import obravia.util.App;
import obravia.util.NetworkManager2;
import obravia.util.imageloader.ImageLoader;

import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.ui.registration.view.ChooseSignInTypeActivity;
import be.obravia.smstiming.ui.registration.view.FacebookLoginActivity;
import be.obravia.smstiming.ui.registration.view.RegisterActivity;
import be.obravia.smstiming.util.ImageUtil;
import be.obravia.smstiming.web.api.ApiException;
import be.obravia.smstiming.widget.PageHeader;

public class SettingsActivity extends DashboardActivity {

	/**
	 * CODE is the request code used for FacebookLoginActivity; OK, CANCEL and NOT_FOUND are the
	 * only result codes onActivityResult acts on, and any other value is ignored.
	 */
	public static final int CODE = 39;
	public static final int OK = 111;
	public static final int CANCEL = 333;
	public static final int NOT_FOUND = 444;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView("settings_activity_settings");
		this.setActivityType(false, true);

		TrackerHelper.onCreate(self);
		
		PageHeader pageHeader = (PageHeader) findViewById("page_header");
		pageHeader.setText(this.getString("SLSETTINGS"));

		Button btnEditRaceprofile = (Button) this.findViewById("btnEditRaceprofile");
		Button btnResync = (Button) this.findViewById("btnResync");
		Button btnUnlink = (Button) this.findViewById("btnUnlink");
		Button btnLink = (Button) this.findViewById("btnLink");

		// The link button is hidden once a non-empty Facebook token is stored.
		if (FacebookHelper.getFacebookToken(self) != null && FacebookHelper.getFacebookToken(self).length() != 0) {
			btnLink.setVisibility(View.GONE);
		} else {
			btnLink.setVisibility(View.VISIBLE);
		}

		User user = ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();
		// With no current user, the link and unlink buttons are hidden regardless of the token
		// check above, and the edit button turns into a register button.
		if (user == null) {
			btnEditRaceprofile.setText(this.getString("SLREGISTERBUTTON"));
			btnUnlink.setVisibility(View.GONE);
			btnLink.setVisibility(View.GONE);
			
			btnEditRaceprofile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TrackerHelper.trackPageView("/settings/register");
					Intent intent = new Intent(self, ChooseSignInTypeActivity.class);
					startActivity(intent);
				}
			});
			
		} else {
			btnEditRaceprofile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TrackerHelper.trackPageView("/settings/edit-profile");
					Intent intent = new Intent(self, RegisterActivity.class);
					// The same RegisterActivity that gotoRegister opens is started here with
					// onlyUpdateUser set to true; gotoRegister passes no extra.
					intent.putExtra("onlyUpdateUser", true);
					startActivity(intent);
				}
			});
		}

		btnResync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackerHelper.trackPageView("/settings/resync");
				// Without a connection nothing is cleared or fetched; only the no-internet dialog
				// appears.
				if (NetworkManager2.hasDataConnection()) {
					// Reset all modifications
					getSharedPreferences("AppMods", MODE_PRIVATE).edit().clear().commit();
					getSharedPreferences("CustomerMods", MODE_PRIVATE).edit().clear().commit();
					
					// Reset profile picture
					ImageLoader.getInstance(self).removeImage(ImageUtil.getProfilePicUrl(self));

					// Start syncing
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							showLoadingDialog();
						}
						@Override
						protected Void doInBackground(Void... params) {
							// Separate try blocks mean a failed app data fetch does not stop the
							// customer data fetch.
							try {
								ApplicationController.instance().getApiService().getAllAppData();
							} catch (ApiException e1) {
								if (App.DEBUGGABLE) {
									e1.printStackTrace();
								}
							}
							try {
								// The user is read again on the background thread rather than
								// reusing the one from onCreate, so a login made since the screen
								// opened still counts.
								User user = ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();
								if (user != null && user.isLoggedIn()) {
									ApplicationController.instance().getApiService().getAllCustomerData(false);
								}
							} catch (ApiException e1) {
								if (App.DEBUGGABLE) {
									e1.printStackTrace();
								}
							}
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							// Both exceptions are caught in doInBackground, so the loading dialog
							// is hidden whether or not the fetches succeeded.
							hideLoadingDialog();
						}
					}.execute();
				} else {
					showNoInternetDialog();
				}
			}
		});
		btnUnlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TrackerHelper.trackPageView("/settings/unlink");
				UnlinkDialog d = new UnlinkDialog(self);
				d.show();
			}
		});

		btnLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TrackerHelper.trackPageView("/settings/facebook-connect");
				Intent intent = new Intent(self, FacebookLoginActivity.class);
				startActivityForResult(intent, CODE);
			}
		});

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TrackerHelper.onStart("/settings");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		TrackerHelper.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// OK and CANCEL both start a fresh instance of this class, whose onCreate re-reads the
		// Facebook token and user to set button visibility; NOT_FOUND goes to registration
		// instead.
		if (requestCode == CODE) {
			if (resultCode == SettingsActivity.OK) {
				Intent intent = new Intent(self, self.getClass());
				startActivity(intent);
			} else if (resultCode == SettingsActivity.CANCEL) {
				Intent intent = new Intent(self, self.getClass());
				startActivity(intent);				
			} else if (resultCode == SettingsActivity.NOT_FOUND) {
				gotoRegister();
			}
		}
	}

	private void gotoRegister() {
		Intent i = new Intent(self, RegisterActivity.class);
		startActivity(i);
	}

}
