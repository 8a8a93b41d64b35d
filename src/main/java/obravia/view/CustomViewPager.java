/*
 * Fans ViewPager page-change callbacks out to a list of listeners. The constructor installs one
 * internal listener through the superclass setter. Each of its three callbacks walks mListeners in
 * the order they were added and forwards the same arguments. Listeners join only through
 * addOnPageChangeListener.
 */
package obravia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Vector;

/**
 * A ViewPager that tells page changes to any number of listeners (addOnPageChangeListener).
 */
public class CustomViewPager extends ViewPager {

	/**
	 * A listener added twice stays in the list twice, so it is called twice for every event.
	 */
	private Vector<OnPageChangeListener> mListeners = new Vector<OnPageChangeListener>();

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls the superclass setter directly so the fan-out listener is the one the ViewPager
		// holds. A later call to setOnPageChangeListener on this pager replaces it, and then no
		// added listener hears anything.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				for (OnPageChangeListener listener : mListeners) {
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			public void onPageSelected(int position) {
				for (OnPageChangeListener listener : mListeners) {
					listener.onPageSelected(position);
				}
			}

			public void onPageScrollStateChanged(int state) {
				for (OnPageChangeListener listener : mListeners) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.add(listener);
	}
}
