/*
 * Keeps one lazily created BackgroundSynchronizer in a static field and forwards start calls to
 * it; stop aborts it and drops the field, so the next start or getInstance call builds a fresh
 * synchronizer.
 */
package com.sms.timing.hezemans;

import java.util.List;

public class BackgroundSynchronizerManager {

	static BackgroundSynchronizer instance = null;	
	
	public static void startIfNeeds(){
		getInstance().startIfNeeds();
	}
	
	public static void startIfNeeds(IBackgroundSynchronizerListener listener){
		getInstance().startIfNeeds(listener);
	}
	
	public static void stop(){		
		if(instance != null){
			instance.abort();
			instance = null;
		}
	}
	
	/**
	 * Precondition: an instance must already exist, since its listener list is read before
	 * stopping.
	 */
	public static void restart(){
		List<IBackgroundSynchronizerListener> list = instance.getListeners();
		stop();
		startIfNeeds();
		instance.setListeners(list);
	}
	
	public static BackgroundSynchronizer getInstance(){
		
		if(instance == null)
			instance = new BackgroundSynchronizer();
		
		return instance;
	}
}
