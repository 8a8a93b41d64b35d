/*
 * Builds a title-less dialog whose text is coloured by outcome, and on show schedules its own
 * dismissal on the main thread.
 */
package be.obravia.smstiming.ui.general.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import obravia.util.Res;

/**
 * Shows a success or failure text and closes itself after the given time, then tells its
 * listener.
 */
public class ResultDialog extends Dialog {

	public interface ResultDialogListener {
		void OnClose();
	}

	private final long mDuration;
	private final ResultDialogListener mListener;

	public ResultDialog(Context context, boolean success, String text, long duration, ResultDialogListener listener) {
		super(context);
		mDuration = duration;
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Res.layout("general_dialog_result"));
		// Not cancellable, so the back key cannot skip the timed close.
		setCancelable(false);
		TextView textView = (TextView) findViewById(Res.id("dialog_result_text"));
		textView.setText(text);
		// Success picks app_highlightcolor, failure app_errortextcolor.
		textView.setTextColor(context.getResources().getColor(
				Res.color(success ? "app_highlightcolor" : "app_errortextcolor")));
	}

	@Override
	public void show() {
		super.show();
		// Posted on the main looper, so dismiss and OnClose run on the UI thread; a duration of
		// 2000 closes it two seconds after show.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (mListener != null) {
					mListener.OnClose();
				}
			}
		}, mDuration);
	}
}
