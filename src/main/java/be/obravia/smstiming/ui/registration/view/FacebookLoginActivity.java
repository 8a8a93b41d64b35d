package be.obravia.smstiming.ui.registration.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import obravia.helper.FacebookHelper;
import obravia.util.Res;

import be.obravia.smstiming.data.datamanagers.UserDM;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.general.STActivity;
import be.obravia.smstiming.ui.settings.view.SettingsActivity;
import be.obravia.smstiming.util.AsyncTaskResult;
import be.obravia.smstiming.web.api.ApiException;
import be.obravia.smstiming.web.api.ApiExceptionType;
import be.obravia.smstiming.web.api.FacebookLoginException;
import be.obravia.smstiming.widget.PageHeader;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;

/**
 * Signs in with Facebook, then finds the account of that Facebook user. The result is
 * SettingsActivity's: OK when an account was found (and saved as the current user), NOT_FOUND when
 * there is none, CANCEL otherwise. Accounts that may be the user's are listed, and the chosen one
 * is confirmed with its e-mail address.
 */
public class FacebookLoginActivity extends STActivity {

	private TextView mErrorText;
	private ListView mAccountsList;
	private ArrayList<User> mPossibleUsers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout("registration_activity_facebooklogin"));
		((PageHeader) findViewById("page_header")).setText(getString("SLSIGNINFACEBOOK"));
		mErrorText = (TextView) findViewById("error_text");
		mAccountsList = (ListView) findViewById("accounts_list");

		findViewById("confirm_button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mAccountsList.getCheckedItemPosition();
				if (position != ListView.INVALID_POSITION) {
					findAccount(mPossibleUsers.get(position).getId(),
							((EditText) findViewById("email_edittext")).getText().toString().trim());
				}
			}
		});

		// Back, a failed sign-in or a failed look-up leave this result.
		setResult(SettingsActivity.CANCEL);
		FacebookHelper.login(self, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				findAccount(null, null);
			}

			@Override
			public void onFacebookError(FacebookError e) {
				finish();
			}

			@Override
			public void onError(DialogError e) {
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}

	/**
	 * Without a user id, looks the account up by the Facebook user; with one, confirms that
	 * account with its e-mail address.
	 */
	private void findAccount(final String userId, final String email) {
		new AsyncTask<Void, Void, AsyncTaskResult<User>>() {
			@Override
			protected void onPreExecute() {
				mErrorText.setVisibility(View.GONE);
				showLoadingDialog();
			}

			@Override
			protected AsyncTaskResult<User> doInBackground(Void... params) {
				String facebookId = FacebookHelper.getFacebookId(self);
				String facebookToken = FacebookHelper.getFacebookToken(self);
				try {
					User user = userId == null
							? ApplicationController.instance().getApiService().facebookLogin(facebookId, facebookToken)
							: ApplicationController.instance().getApiService().confirmFacebookAccount(userId, email, facebookId, facebookToken);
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
				ApiException error = (ApiException) result.getError();
				if (error == null) {
					setResult(SettingsActivity.OK);
					finish();
				} else if (error instanceof FacebookLoginException
						&& ((FacebookLoginException) error).getPossibleUsers() != null) {
					showPossibleUsers(((FacebookLoginException) error).getPossibleUsers());
				} else if (userId == null && error.getExceptionType() == ApiExceptionType.NotFound) {
					// Signing in (no signed-in user yet), the registration form opens with the
					// Facebook profile; linking from Settings keeps the signed-in user.
					UserDM userDM = ApplicationController.instance().getDatabaseManager().getUserDM();
					User current = userDM.getCurrentUser();
					if (error instanceof FacebookLoginException && (current == null || !current.isLoggedIn())) {
						userDM.updateCurrentUser(((FacebookLoginException) error).getFacebookUser());
					}
					setResult(SettingsActivity.NOT_FOUND);
					finish();
				} else {
					ChooseSignInTypeActivity.showLoginError(mErrorText, error);
				}
			}
		}.execute();
	}

	private void showPossibleUsers(ArrayList<User> possibleUsers) {
		mPossibleUsers = possibleUsers;
		ArrayList<String> names = new ArrayList<String>();
		for (User user : possibleUsers) {
			names.add(user.getFirstname() + " " + user.getLastname());
		}
		mAccountsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		findViewById("accounts_panel").setVisibility(View.VISIBLE);
	}
}
