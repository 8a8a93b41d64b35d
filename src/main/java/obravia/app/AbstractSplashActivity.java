package obravia.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows the splash image for the splash duration, then finishes. onSplashShown runs once the
 * splash is up (after the subclass's onCreate), onSplashFinished when the time is over.
 */
public abstract class AbstractSplashActivity extends Activity {

	private Handler mHandler = new Handler(Looper.getMainLooper());

	protected abstract int getSplashResource();

	protected abstract long getSplashDuration();

	protected abstract void onSplashShown();

	protected abstract void onSplashFinished();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setImageResource(getSplashResource());
		setContentView(splash);

		mHandler.post(new Runnable() {
			public void run() {
				onSplashShown();
			}
		});
		mHandler.postDelayed(new Runnable() {
			public void run() {
				onSplashFinished();
				finish();
			}
		}, getSplashDuration());
	}

	/**
	 * A splash left early (e.g. by back) goes nowhere.
	 */
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
