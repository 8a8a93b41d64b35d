package be.obravia.smstiming.ui.general;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import android.support.v4.app.FragmentActivity;

import obravia.helper.analytics.TrackerHelper;
import obravia.util.Res;

import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.general.dialog.LoadingDialog;
import be.obravia.smstiming.ui.general.dialog.MessageDialog;

/**
 * Base of every screen: registers itself with the ApplicationController as it opens, looks views
 * and strings up by resource name and shows the shared dialogs. A screen given an analytics page
 * reports it while started.
 */
public class STActivity extends FragmentActivity {

	protected final Activity self = this;
	private String mPage;
	private LoadingDialog mLoadingDialog;

	public STActivity() {
	}

	public STActivity(String page) {
		mPage = page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationController.instance().registerNewActivityOpened(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mPage != null) {
			TrackerHelper.onStart(mPage);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mPage != null) {
			TrackerHelper.onStop();
		}
	}

	public View findViewById(String name) {
		return findViewById(Res.id(name));
	}

	public String getString(String key) {
		return getString(Res.string(key));
	}

	protected void showNoInternetDialog() {
		new MessageDialog(this, getString("SLNOINTERNETCONNECTION")).show();
	}

	public void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this, getString("SLCONNECTINGSERVERS"));
		}
		mLoadingDialog.show();
	}

	public void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Called from any thread once a membership is found for the current user.
	 */
	public void showProfileFound() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MessageDialog(self, getString("SLPROFILEFOUND")).show();
			}
		});
	}
}
