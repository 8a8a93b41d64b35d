/*
 * Builds a dialog without a title bar from the general_dialog_message layout, fills its text view
 * with the message and closes on the OK button.
 */
package be.obravia.smstiming.ui.general.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import obravia.util.Res;

/**
 * A message with an OK button that closes it.
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context, String message) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Res.layout("general_dialog_message"));
		((TextView) findViewById(Res.id("dialog_message_text"))).setText(message);
		findViewById(Res.id("dialog_btn_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
