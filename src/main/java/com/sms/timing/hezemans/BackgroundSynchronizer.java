package com.sms.timing.hezemans;

import android.util.Log;

import obravia.util.App;

import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.web.api.ApiException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Polls the server in the background for a valid membership and, once found, notifies listeners,
 * fetches customer data and stops.
 */
public class BackgroundSynchronizer
{
	private volatile boolean hasValidMembership = false;
	
	List<IBackgroundSynchronizerListener> mListeners;
	
	/*
	 * Time to spend to check if the user has a valid membership
	 */
	final Long timeLimit = 600L;	//10 Minuten
	
	/*
	 * Time interval between trying to sync up with the server
	 */
	final int timeInterval = 10000;	//10 Seconden
		
	/*
	 * Is this checker already running. Te prevent people from calling it twice
	 */
	private volatile boolean mWorking = false;
	
	/*
	 * The time the thread started.
	 */
	Long mStartTime;
	
	public BackgroundSynchronizer()
	{
		mListeners = new CopyOnWriteArrayList<IBackgroundSynchronizerListener>();
	}
	
	
	/**
	 * Runs on the background thread. A valid membership ends polling through abort(), which also
	 * drops all listeners, so each listener fires at most once per run.
	 */
	private void pollServer()
	{
		Log.d("BackgroundSynchronizer", "Checking...");
		if(hasValidMembership){
			Log.d("BackgroundSynchronizer", "Checking... valid...");
			//if the server indicates that we have a valid membership,
			//we report the profile as found and notify the listeners,
			//then we request all customer data.
			//Failures of either step are ignored.
			try{
				ApplicationController.instance().sendProfileFound();
				callback();
				Thread.sleep(200);
			}
			catch(Exception e){}
			
			Log.d("BackgroundSynchronizer", "Checking... getAllCusomerData...");
			try{
				ApplicationController.instance().getApiService().getAllCustomerData(false);
			}
			catch(Exception e){}
			abort();
		}
		
		else if(mWorking){
			Log.d("BackgroundSynchronizer", "Checking... will sleep...");
			try
			{
				// Waits 10 seconds between polls. An interrupt only cuts the wait short.
				Thread.sleep(timeInterval);								
			}
			catch (Exception e){}
			
			if(mWorking && getPollingEnabled())			
			{
				hasValidMembership = hasValidMembership();
				pollServer();
			}
			else
			{
				// Polling has ended without a membership, so a later start may poll again.
				mWorking = false;
			}
		}
	}
	
	/**
	 * True while at most 600 seconds have passed since start and the current user is not both
	 * logged in and registered.
	 */
	private boolean getPollingEnabled()
	{		
		Long dt;		
		boolean timeLimitations;
		boolean logicLimitations;
			
		User user = ApplicationController.instance().getDatabaseManager().getUserDM().getCurrentUser();			
	
		logicLimitations = user != null && user.isLoggedIn() && user.isRegistered();										

		// Seconds since start, e.g. started at 1000 s and now 1601 s gives 601, which is over the
		// limit and stops polling. mStartTime must be set first, or unboxing a null Long throws.
		dt = (System.currentTimeMillis() / 1000) - mStartTime;			
		timeLimitations =  (dt > timeLimit);
			
		boolean check = timeLimitations || logicLimitations;		
		boolean result = !check;
		Log.d("BackgroundSynchronizer", result ? "Continue checking" : "Stop checking");
		return result;
	}
	
	/**
	 * An ApiException counts as no valid membership. Other exceptions propagate to the caller.
	 */
	private boolean hasValidMembership(){
		boolean result;
		try{
			result = ApplicationController.instance().getApiService().hasValidMembership();
		}
		catch (ApiException e)
		{
			if (App.DEBUGGABLE) e.printStackTrace();
			
			result = false;
		}
		return result;
		
	}
	
	
	private void callback()
	{	
		Log.d("BackgroundSynchronizer", "Callback call.");
		for(IBackgroundSynchronizerListener listener : mListeners){
			listener.onValidMembership();
		}
	}

	/*** MAIN WORK OF THIS CLASS IS DONE BY THESE METHODS ***/
	
	/**
	 * Starts monitoring the server for a valid membership.
	 */
	public void startIfNeeds() 
	{
		if(!mWorking){
			mWorking = true;
			/*
			 * Setup the starting time
			 */
			mStartTime = (System.currentTimeMillis() / 1000);
			
			/*
			 * If we already checked, we do not need to check again.
			 */
			if(!hasValidMembership)
			{
				// Runs on the calling thread, so the server call blocks startIfNeeds().
				hasValidMembership = hasValidMembership();
				
				/*
				 * Only poll while no limit has been reached.
				 */
				if(getPollingEnabled()){
					Thread thread = new Thread()
					{
		                @Override
		                public void run() {
		                	pollServer();
		                }
		            };
		            thread.start();
				}
				else
				{
					mWorking = false;
				}
			}			
		}
	}
	
	/**
	 * Stops the monitoring and sets the boolean to false;
	 */
	public void logout(){
		abort();
		// Cleared after abort so the next start asks the server again.
		hasValidMembership = false;
	}
	
	public void startIfNeeds(IBackgroundSynchronizerListener listener){
		// Added before starting, so that a membership found right away reaches the listener too.
		addListener(listener);
		startIfNeeds();
	}
	
	public void abort(){
		if(mWorking){	
			Log.d("BackgroundSynchronizer", "Aborted.");
			mWorking = false;			
			mListeners.clear();
		}
	}




	/*** LISTENERS ***/
	
	public void addListener(IBackgroundSynchronizerListener listener){
		// Removing first keeps a listener from being registered twice.
		removeListener(listener);
		mListeners.add(listener);
	}
	public void removeListener(IBackgroundSynchronizerListener listener){
		if(mListeners.contains(listener)){
			mListeners.remove(listener);
		}
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List<IBackgroundSynchronizerListener> getListeners() {	return mListeners;	}
	public void setListeners(List<IBackgroundSynchronizerListener> list)
	{ mListeners.addAll(list);	}
}
