package com.sms.timing.hezemans;

public interface IBackgroundSynchronizerListener {
	
	/**
	 * Callback method.
	 * This method is called when the monitoring finds a user with a
	 * valid membership.
	 */
	public abstract void onValidMembership();

}
