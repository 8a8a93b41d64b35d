/*
 * Shows the user's tag image, loaded from the API for the stored device token, next to the current
 * user's confirmation code. While it is on screen, the window runs at full brightness and the
 * screen stays on. The continue button starts an AsyncTask that fetches customer data and notifies
 * "customerdata" listeners when the fetch succeeds. Without waiting for that task, it opens the
 * profile screen and starts the background synchronizer.
 */
package be.obravia.smstiming.ui.registration.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import obravia.helper.ScreenHelper;
import obravia.util.Res;
import obravia.view.NetworkImageView;

import be.obravia.smstiming.data.core.ListenerManager;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.general.STActivity;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.util.TranslationHelper;
import be.obravia.smstiming.web.api.ApiException;
import be.obravia.smstiming.widget.PageHeader;

import com.sms.timing.hezemans.BackgroundSynchronizerManager;

public class QrCodeActivity extends STActivity {

	private NetworkImageView qrImage;
	
	public QrCodeActivity() {
		super("/signin/thankyou");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout("registration_activity_qrcode"));
		
		PageHeader pageHeader = (PageHeader) findViewById("page_header");
        pageHeader.setText(getString("SLTHANKYOU"));
		
		initializeViews();
		
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Full brightness keeps the code readable for a scanner while this window is shown.
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layout);
	}
	
	private void initializeViews() {
		// Retrieve image url
		qrImage = (NetworkImageView) findViewById("qrcode_image");
		// Width and height are the same 200dp size converted to pixels and cast to int, so the
		// image is requested square. UnlinkDialog rebuilds this exact URL to drop the cached
		// image, so the two strings must stay identical.
		qrImage.setImageUrl(ApplicationController.instance().getApiUrl() + "/API/MOBILEUSER/TagImage?token=" + ApplicationController.instance().getSettingsHelper().getDeviceToken() + "&width=" + (int) ScreenHelper.dp2px(this, 200) + "&height=" + (int) ScreenHelper.dp2px(this, 200), false);
		// Scale image
		qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Prevent screen from going to sleep
		qrImage.setKeepScreenOn(true);
		
		// Go back to the dashboard
		Button continueButton = (Button) findViewById("continue_button");
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// doInBackground keeps the network fetch off the UI thread, and onPostExecute runs
				// back on the UI thread to notify listeners.
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						Boolean success = true;
						try {
							ApplicationController.instance().getApiService().getAllCustomerData(false);
						}
						catch (ApiException e) {
							// A failed fetch only skips the listener notification; nothing is
							// shown to the user.
							success = false;
						}
						return success;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							ListenerManager.notifyListeners("customerdata");	
						}
					}
				}.execute();				
				// This runs right after execute() returns, so the profile screen opens before the
				// fetch completes.
				gotoDashboard();
				
				BackgroundSynchronizerManager.getInstance().startIfNeeds();
			}
		});
		
		// Update cc text
		User user = ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();
		TextView ccCodeText = (TextView) findViewById("cccode_text_QR");
		// getCurrentUser must return a user here; a null result would throw at
		// getConfirmationCode.
		ccCodeText.setText(user.getConfirmationCode());	
		
		TextView txtMessageText = (TextView) findViewById("message_text");
		txtMessageText.setText(TranslationHelper.getTranslation("SLQRCODEDESC"));
	}

	private void gotoDashboard() { 
		Intent i = new Intent(this, ProfileActivity.class);
		i.putExtra("fromDashboard", false);
		startActivity(i);
	}
	
}
