package obravia.data.listeners;

/**
 * Listener without arguments, notified when something it watches changes.
 */
public interface SimpleListener {

	public void onNotify();
}
