package be.obravia.smstiming.data.core;

import android.os.Handler;
import android.os.Looper;

import obravia.data.listeners.SimpleListener;

import java.util.HashMap;
import java.util.Vector;

/**
 * Keeps listeners by key. Notifying a key runs its listeners on the main thread, so a listener
 * may change views even when the notification comes from a worker thread.
 */
public class ListenerManager {

	private static final HashMap<String, Vector<SimpleListener>> sListeners = new HashMap<String, Vector<SimpleListener>>();

	public static synchronized void registerListener(String key, SimpleListener listener) {
		Vector<SimpleListener> listeners = sListeners.get(key);
		if (listeners == null) {
			listeners = new Vector<SimpleListener>();
			sListeners.put(key, listeners);
		}
		listeners.add(listener);
	}

	public static synchronized void unregisterListener(String key, SimpleListener listener) {
		Vector<SimpleListener> listeners = sListeners.get(key);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Posts the listeners registered for the key at this moment to the main thread.
	 */
	public static synchronized void notifyListeners(String key) {
		Vector<SimpleListener> listeners = sListeners.get(key);
		if (listeners == null) {
			return;
		}
		final Vector<SimpleListener> copy = new Vector<SimpleListener>(listeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SimpleListener listener : copy) {
					listener.onNotify();
				}
			}
		});
	}
}
