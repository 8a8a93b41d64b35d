package be.obravia.smstiming.ui.registration.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obravia.util.Res;

import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.general.STActivity;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.settings.view.SettingsActivity;
import be.obravia.smstiming.util.AsyncTaskResult;
import be.obravia.smstiming.web.api.ApiException;
import be.obravia.smstiming.web.api.ApiExceptionType;
import be.obravia.smstiming.widget.PageHeader;

/**
 * The three ways in: Facebook, an existing account by its e-mail or confirmation code, or a new
 * registration.
 */
public class ChooseSignInTypeActivity extends STActivity {

	private EditText mLoginEditText;
	private TextView mErrorText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout("registration_activity_choosesignin"));
		((PageHeader) findViewById("page_header")).setText(getString("SLSIGNIN"));

		mLoginEditText = (EditText) findViewById("login_edittext");
		mErrorText = (TextView) findViewById("error_text");

		findViewById("facebook_button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Answered in onActivityResult with SettingsActivity's result codes.
				startActivityForResult(new Intent(self, FacebookLoginActivity.class), SettingsActivity.CODE);
			}
		});
		findViewById("login_button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(mLoginEditText.getText().toString().trim());
			}
		});
		findViewById("register_button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRegister(false);
			}
		});
	}

	/**
	 * Looks the account up by its e-mail or confirmation code. A found account becomes the current
	 * user; otherwise the reason shows on the screen.
	 */
	private void login(final String input) {
		new AsyncTask<Void, Void, AsyncTaskResult<User>>() {
			@Override
			protected void onPreExecute() {
				mErrorText.setVisibility(View.GONE);
				showLoadingDialog();
			}

			@Override
			protected AsyncTaskResult<User> doInBackground(Void... params) {
				try {
					User user = ApplicationController.instance().getApiService().basicLogin(input);
					ApplicationController.instance().getDatabaseManager().getUserDM().saveCurrentUser(user);
					ApplicationController.instance().getApiService().getAllCustomerData(false);
					return new AsyncTaskResult<User>(user);
				} catch (ApiException e) {
					return new AsyncTaskResult<User>(e);
				}
			}

			@Override
			protected void onPostExecute(AsyncTaskResult<User> result) {
				hideLoadingDialog();
				if (result.getError() == null) {
					gotoProfile();
				} else {
					showLoginError(mErrorText, (ApiException) result.getError());
				}
			}
		}.execute();
	}

	/**
	 * Shows why a sign-in found no account: none, no connection, or another failure.
	 */
	static void showLoginError(TextView errorText, ApiException error) {
		ApiExceptionType type = error.getExceptionType();
		errorText.setText(Res.string(type == ApiExceptionType.NotFound ? "SLACCOUNTNOTFOUND"
				: type == ApiExceptionType.NoInternetConnection ? "SLLOGINNOCONNECTION" : "SLLOGINFAILED"));
		errorText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SettingsActivity.CODE) {
			// CANCEL stays on this screen.
			if (resultCode == SettingsActivity.OK) {
				gotoProfile();
			} else if (resultCode == SettingsActivity.NOT_FOUND) {
				gotoRegister(true);
			}
		}
	}

	/**
	 * The profile opens without the dashboard and tells that the account was already there. As it
	 * opens it finishes the earlier screens, this one included.
	 */
	private void gotoProfile() {
		Intent intent = new Intent(self, ProfileActivity.class);
		intent.putExtra("fromDashboard", false);
		intent.putExtra("alreadyloggedin", true);
		startActivity(intent);
	}

	/**
	 * "fb" true marks a registration that follows a Facebook sign-in.
	 */
	private void gotoRegister(boolean facebook) {
		Intent intent = new Intent(self, RegisterActivity.class);
		intent.putExtra("fb", facebook);
		startActivity(intent);
	}
}
