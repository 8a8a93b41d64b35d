package be.obravia.smstiming.ui.information.view;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import obravia.helper.ScreenHelper;
import obravia.helper.analytics.TrackerHelper;
import obravia.util.App;
import obravia.util.NetworkManager2;
import obravia.util.Res;
import obravia.view.NetworkImageView;

import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.ui.general.dialog.MessageDialog;
import be.obravia.smstiming.ui.registration.view.ChooseSignInTypeActivity;
import be.obravia.smstiming.util.ImageUtil;
import be.obravia.smstiming.util.TranslationHelper;
import be.obravia.smstiming.web.api.ApiException;
import be.obravia.smstiming.widget.PageHeader;

import com.sms.timing.hezemans.BackgroundSynchronizerManager;
import com.sms.timing.hezemans.IBackgroundSynchronizerListener;

/**
 * Profile/race-license screen. A logged-in user sees the QR code and driver stats, otherwise a
 * connect panel. While a preregistered user has no valid membership, the server is polled.
 */
public class ProfileActivity extends DashboardActivity implements
		IBackgroundSynchronizerListener {
	private boolean mPollingEnabled = true;
	private boolean mPollingStarted = false;
	private boolean mUnregistered = false;
	private boolean mPreregistered = false;
	private TextView ccCode;
	private TextView mTxtQrCode;
	private TextView mTxtCashier;
	private TextView mTxtLinkThisApp;
	private NetworkImageView qrImage;
	private View mViewLoggedIn;
	private View mViewNotLoggedIn;
	private View mViewProfile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Res.layout("information_activity_profile"));
		TrackerHelper.onCreate(self);

		// The dashboard is shown by default. It is hidden if the extra says false or the intent
		// data string contains "dashboard".
		boolean showDashboard = getIntent()
				.getBooleanExtra("fromDashboard", true);
		if (getIntent().getDataString() != null) {
			if (getIntent().getDataString().contains("dashboard")) {
				showDashboard = false;
			}
		}

		setActivityType(false, showDashboard);

		if (getIntent().getBooleanExtra("alreadyloggedin", false)) {
			// The dialog appears about 500 ms after onCreate. The sleep runs off the UI thread and
			// the dialog is created on it. An interrupted sleep only shortens the wait.
			new Thread() {
				public void run() {
					super.run();
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Dialog resultDialog = new MessageDialog(self,
									getString("SLALLREADYLOGGEDIN"));
							resultDialog.show();
						}
					});
				}
			}.start();
		}

		((PageHeader) findViewById("page_header")).setText(getString(Res.string("SLPROFILEHEADERTEXT")));

		mTxtQrCode = (TextView) findViewById("qrcode_text");
		mTxtQrCode.setText(TranslationHelper.getTranslation("SLMOBILEQRCODEPROFILEDESC"));

		mTxtLinkThisApp = (TextView) findViewById("txtLinkthisapp");
		mTxtLinkThisApp.setText(TranslationHelper.getTranslation("SLMOBILELINKTHISAPP"));

		mTxtCashier = (TextView) findViewById("cashier_text");
		mTxtCashier.setText(TranslationHelper.getTranslation("SLQRCODEDESC"));

		mViewLoggedIn = findViewById("loggedin_panel");
		mViewNotLoggedIn = findViewById("notloggedin_panel");
		mViewProfile = findViewById("profile_layout");
		loadUI();

		ImageButton btnRefresh = (ImageButton) findViewById("btnRefresh");
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkManager2.hasDataConnection()){
					// Customer data is fetched in the background, then the UI is rebuilt. An
					// ApiException is swallowed (printed only when debuggable), so loadUI still
					// runs on whatever data is stored.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							showLoadingDialog();
						}
	
						@Override
						protected Void doInBackground(Void... params) {
							try {
								ApplicationController.instance().getApiService()
										.getAllCustomerData(false);
							} catch (ApiException e) {
								if(App.DEBUGGABLE)e.printStackTrace();
							}
	
							return null;
						}
	
						@Override
						protected void onPostExecute(Void result) {
							hideLoadingDialog();
							loadUI();
						}
					}.execute();
				}else{
					showNoInternetDialog();
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The tracked path depends on flags set in initializeViews, which onCreate already ran:
		// "/racelicense/unregistered", "/racelicense/preregistered" or "/racelicense".
		TrackerHelper.onStart("/racelicense"
				+ (mUnregistered ? "/unregistered"
						: (mPreregistered ? "/preregistered" : "")));

		// This activity listens for background sync results. onDestroy removes it.
		BackgroundSynchronizerManager.getInstance().startIfNeeds(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackerHelper.onStop();
	}

	@Override
	public void onValidMembership() {
		// Posted to the UI thread, so the callback may arrive from any thread. It stops polling
		// and reloads the views, ignoring any exception.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPollingEnabled = false;
				try {
					loadUI();
				} catch (Exception e) {
				}
			}
		});
	}

	private void loadUI() {
		User user = ApplicationController.instance().getDatabaseManager()
				.getUserDM().getCurrentUser();

		initializeViews(user);
	}

	private void initializeViews(User user) {
		// check for an existing or a authorized logged in user
		if (user != null && user.isLoggedIn()) {
			// Full brightness unless the state is still INITIALIZING_CLOSED. onDashboardHidden and
			// onDashboardVisible also change brightness.
			if (getCurrentState() != STATE_INITIALIZING_CLOSED) {
				WindowManager.LayoutParams layout = getWindow()
						.getAttributes();
				layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
				this.getWindow().setAttributes(layout);
			}
			mViewNotLoggedIn.setVisibility(View.GONE);
			mViewLoggedIn.setVisibility(View.VISIBLE);
			// No expire date marks a preregistered user: only the cashier text shows, and polling
			// starts while membership is not valid.
			if (user.getExpireDate() == null) {
				mPreregistered = true;
				mViewProfile.setVisibility(View.GONE);
				mTxtQrCode.setVisibility(View.GONE);
				mTxtCashier.setVisibility(View.VISIBLE);
				try {
					if (!ApplicationController.instance().getApiService()
							.hasValidMembership()) {
						// pollServer sleeps, so it runs on its own thread. mPollingStarted keeps
						// later loadUI calls from starting another loop.
						new Thread() {
							public void run() {
								if (!mPollingStarted) {
									mPollingStarted = true;

									pollServer();
								}
							}
						}.start();
					}
				} catch (ApiException e1) {
					e1.printStackTrace();
				}
			} else {

				mTxtCashier.setVisibility(View.GONE);
				mViewProfile.setVisibility(View.VISIBLE);
				mTxtQrCode.setVisibility(View.VISIBLE);

				NetworkImageView profilePicImage = (NetworkImageView) findViewById(Res
						.id("profilepic_image"));
				profilePicImage.setImageUrl(
						ImageUtil.getProfilePicUrl(self),
						Res.drawable("default_pic"));

				TextView nameText = (TextView) findViewById("name_text");
				nameText.setText(user.getFirstname() + " "
						+ user.getLastname());
				TextView nickText = (TextView) findViewById("nickname_text");
				nickText.setText("\"" + user.getNickname() + "\"");

				// count driver info
				Cursor drives = ApplicationController.instance()
						.getDatabaseManager().getDriverDM()
						.cursorGetAllByUserId(user.getId(), null, true);
				// Every row counts as finished. Positions 1, 2 and 3 add gold, silver and bronze.
				// Example: positions 1, 3, 3, 7 give finished 4, gold 1, silver 0, bronze 2.
				int cursor_length = drives.getCount();
				int finishedCount = cursor_length;
				int firstCount = 0;
				int secondCount = 0;
				int thirdCount = 0;
				if (cursor_length != 0) {
					drives.moveToFirst();
					int columnIndex = drives
							.getColumnIndex("F_DR_POSITION");
					for (int i = 0; i < cursor_length; i++) {
						int place = drives.getInt(columnIndex);
						switch (place) {
						case 1:
							firstCount += 1;
							break;
						case 2:
							secondCount += 1;
							break;
						case 3:
							thirdCount += 1;
							break;
						default:
							break;
						}
						drives.moveToNext();
					}
				}
				drives.close();
				TextView finishedText = (TextView) findViewById("finished_text");
				finishedText.setText("x " + finishedCount);
				TextView goldText = (TextView) findViewById("gold_text");
				goldText.setText("x " + firstCount);
				TextView silverText = (TextView) findViewById("silver_text");
				silverText.setText("x " + secondCount);
				TextView bronzeText = (TextView) findViewById("bronze_text");
				bronzeText.setText("x " + thirdCount);
			}
			// cc code views
			ccCode = (TextView) findViewById("cccode_text");
			ccCode.setText(user.getConfirmationCode());

			/** generate the qr image **/
			// fill the qr image
			qrImage = (NetworkImageView) findViewById("qrcode_image");
			// The requested QR image is 200 dp square, converted to pixels and truncated to int.
			qrImage.setImageUrl(ApplicationController.instance().getApiUrl()
					+ "/API/MOBILEUSER/TagImage?token="
					+ ApplicationController.instance().getSettingsHelper()
							.getDeviceToken() + "&width="
					+ (int) ScreenHelper.dp2px(this, 200F) + "&height="
					+ (int) ScreenHelper.dp2px(this, 200F), false);
			qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The screen stays on while the QR code view is shown.
			qrImage.setKeepScreenOn(true);

		} else {
			// no user logged in, show the connect panel
			mUnregistered = true;
			mViewLoggedIn.setVisibility(View.GONE);
			mViewNotLoggedIn.setVisibility(View.VISIBLE);
			Button connectButton = (Button) findViewById("connect_button");
			connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sign-in opens without the dashboard, and this screen finishes so it is
					// rebuilt later.
					Intent intent = new Intent(ProfileActivity.this,
							ChooseSignInTypeActivity.class);
					intent.putExtra("fromDashboard", false);
					startActivity(intent);
					finish();
				}
			});

		}
	}

	/**
	 * An exception from the membership check counts as not valid. On success the UI thread sends
	 * the profile-found notice and stops polling, and this thread fetches all customer data.
	 * Otherwise it waits 5 minutes (300000 ms) and tries again.
	 */
	private void pollServer() {
		if (mPollingEnabled) {
			boolean hasValidMembership = false;

			try {
				hasValidMembership = ApplicationController.instance()
						.getApiService().hasValidMembership();
			} catch (Exception e1) {
			}

			if (hasValidMembership) {

				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								ApplicationController.instance()
										.sendProfileFound();
							} catch (Exception e) {
							}

							mPollingEnabled = false;
						}
					});
				} catch (Exception e1) {
				}

				try {
					ApplicationController.instance().getApiService()
							.getAllCustomerData(true);
				} catch (Exception e1) {
				}
			} else {

				if (mPollingEnabled) {
					try {
						Thread.sleep(5 * 60 * 1000);
					} catch (Exception e1) {
					}

					// Re-checked after the sleep so that onDestroy or onValidMembership ends the
					// loop at its next wake-up.
					if (mPollingEnabled) {
						pollServer();
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		BackgroundSynchronizerManager.getInstance().removeListener(this);

		// A poll thread already sleeping ends only after its current wait.
		mPollingEnabled = false;

		super.onDestroy();
	}
	
	@Override
	public void onDashboardHidden() {
		super.onDashboardHidden();
	
		WindowManager.LayoutParams layout = getWindow()
				.getAttributes();
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		this.getWindow().setAttributes(layout);
	}
	
	@Override
	public void onDashboardVisible() {
		super.onDashboardVisible();
	
		WindowManager.LayoutParams layout = getWindow()
				.getAttributes();
		// Dropping the brightness override lets the system setting apply again.
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		this.getWindow().setAttributes(layout);
	}

}
