/*
 * Builds a title-less dialog from the registration_dialog_picturesource layout whose two buttons
 * forward to the listener's OnTakePicture and OnChoosePicture.
 */
package be.obravia.smstiming.ui.registration.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import obravia.util.Res;

/**
 * Lets the user pick where the profile picture comes from: the camera or the gallery.
 */
public class ChoosePictureSourceDialog extends Dialog {

	public interface ChoosePictureSourceDialogListener {
		void OnTakePicture();

		void OnChoosePicture();
	}

	/**
	 * The listener is final because the click handlers capture it; the dialog does not dismiss
	 * itself, so the listener must close it when needed.
	 */
	public ChoosePictureSourceDialog(Context context, final ChoosePictureSourceDialogListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Res.layout("registration_dialog_picturesource"));
		findViewById(Res.id("btnTakePicture")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnTakePicture();
			}
		});
		findViewById(Res.id("btnChoosePicture")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnChoosePicture();
			}
		});
	}
}
