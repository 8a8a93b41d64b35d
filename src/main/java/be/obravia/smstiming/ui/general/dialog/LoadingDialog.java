package be.obravia.smstiming.ui.general.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import obravia.util.Res;

/**
 * A spinner with a text, shown while the app waits on the server. It cannot be cancelled; the
 * screen that shows it dismisses it.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Res.layout("general_dialog_loading"));
		setCancelable(false);
		((TextView) findViewById(Res.id("dialog_loading_text"))).setText(text);
	}
}
