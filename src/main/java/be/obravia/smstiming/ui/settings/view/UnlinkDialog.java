/*
 * Confirmation dialog opened from settings that, on OK, resets the device to a signed-out state
 * and restarts at the splash screen. OK starts the server unlink on a background thread, then
 * proceeds without waiting for it. It stops background syncing, clears the two modification
 * preference stores, restores the database and removes the cached profile picture and tag image.
 * Finally it dismisses itself, finishes all activities and launches SplashActivity. Cancel only
 * dismisses.
 */
package be.obravia.smstiming.ui.settings.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import obravia.helper.ScreenHelper;
import obravia.helper.analytics.TrackerHelper;
import obravia.util.Res;
import obravia.util.imageloader.ImageLoader;

import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.launcher.view.SplashActivity;
import be.obravia.smstiming.util.ImageUtil;
import be.obravia.smstiming.web.api.ApiException;

import com.sms.timing.hezemans.BackgroundSynchronizerManager;

public class UnlinkDialog extends Dialog {
    /**
     * Standard Android constructor
     */
    public UnlinkDialog(Context context) {
        // Theme_Translucent gives the dialog a see-through full-window background.
        super(context, android.R.style.Theme_Translucent);
    }

    /**
     * Standard Android on create method that gets called when the dialog is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires requestWindowFeature before setContentView; calling it after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.layout("settings_dialog_unlink"));
        
        TextView textView1 = (TextView) findViewById(Res.id("slUnlinkConfirmBox1"));
		// The labels come from the layout and are upper-cased at runtime with the default locale;
		// the two buttons are handled the same way.
		textView1.setText(textView1.getText().toString().toUpperCase());
		TextView textView2 = (TextView) findViewById(Res.id("slUnlinkConfirmBox2"));
		textView2.setText(textView2.getText().toString().toUpperCase());
		
        Button btnOk = (Button) findViewById(Res.id("btnOk"));
        btnOk.setText(btnOk.getText().toString().toUpperCase());
        Button btnCancel = (Button) findViewById(Res.id("btnCancel"));
        btnCancel.setText(btnCancel.getText().toString().toUpperCase());

        btnOk.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		TrackerHelper.trackPageView("/settings/unlink/ok");
        		// Notify Server and Logout
        		new Thread() {
        			// Nothing below waits for this thread, and a failed unlink only prints a stack
        			// trace.
        			public void run() {
        				try {
							ApplicationController.instance().getApiService().unlink();
						} catch (ApiException e) {
							e.printStackTrace();
						}
        			}
        		}.start();
        		
        		// Logout background syncing
        		BackgroundSynchronizerManager.getInstance().logout();
        		
        		// Reset modifications
        		getContext().getSharedPreferences("AppMods", Context.MODE_PRIVATE).edit().clear().commit();
        		getContext().getSharedPreferences("CustomerMods", Context.MODE_PRIVATE).edit().clear().commit();
        		
        		// Reset database
        		ApplicationController.instance().getDatabaseManager().restoreDatabase();
        		
        		// Reset images
        		ImageLoader.getInstance(getContext()).removeImage(ImageUtil.getProfilePicUrl(getContext()));
	    		// This must match the URL QrCodeActivity builds, character for character, or the
	    		// cached tag image stays. It reads the same device token and the same 200dp size
	    		// converted to pixels.
	    		ImageLoader.getInstance(getContext()).removeImage(ApplicationController.instance().getApiUrl() + "/API/MOBILEUSER/TagImage?token=" + ApplicationController.instance().getSettingsHelper().getDeviceToken() + "&width=" + (int) ScreenHelper.dp2px(getContext(), 200) + "&height=" + (int) ScreenHelper.dp2px(getContext(), 200));
        		
        		// The dialog is dismissed while its owning activity is still running, before
        		// finishAllActivities closes it.
        		dismiss();
        		
        		// Restart from the splash screen
        		ApplicationController.instance().finishAllActivities();
				Intent i = new Intent(getContext(), SplashActivity.class);
				// CLEAR_TOP removes any activities above an existing SplashActivity in the task.
				// The launch uses the dialog's own context, which here is the activity that
				// created it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(i);
        	}
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		TrackerHelper.trackPageView("/settings/unlink/cancel");
        		dismiss();
        	}
        });
    }
}
