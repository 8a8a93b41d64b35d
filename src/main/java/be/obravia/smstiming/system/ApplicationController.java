package be.obravia.smstiming.system;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import obravia.helper.CrittercismHelper;
import obravia.helper.FacebookHelper;
import obravia.helper.LanguageHelper;
import obravia.helper.XMLConfigHelper;
import obravia.helper.analytics.TrackerHelper;
import obravia.util.App;
import obravia.util.NetworkManager2;
import obravia.util.Res;

import be.obravia.smstiming.data.core.DatabaseManager;
import be.obravia.smstiming.ui.general.STActivity;
import be.obravia.smstiming.util.TranslationHelper;
import be.obravia.smstiming.web.api.ApiService;
import be.obravia.smstiming.web.api.IApiService;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;

/**
 * Application subclass that builds the app-wide helpers in onCreate and keeps a weak-referenced
 * history of opened activities.
 */
public class ApplicationController extends Application {

    /**
     * Weak references let finished activities be collected while still in the history. Vector
     * methods lock on the vector itself, so the synchronized blocks below exclude add() as well.
     */
    private Vector<WeakReference<Activity>> mActivityHistory;

    private IApiService mApiService;
    private SettingsHelper mSettingsHelper;
    private DatabaseManager mDatabaseManager;

    private static ApplicationController instance;

    private int mDashboardPosition = 0;

    private String apiUrl;
    private String liveSocketUrl;
    private int liveSocketPort;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so instance() called from here on returns this object and does not create a
        // new one.
        instance = this;

        mActivityHistory = new Vector<WeakReference<Activity>>();

        App.init(this);
        Res.init(this);

        NetworkManager2.init(this);

        mSettingsHelper = new SettingsHelper(this);

        // Must run before initializeUrls and every XMLConfigHelper.getString call below.
        XMLConfigHelper.init(this);

        initializeUrls();

        // languages
        LanguageHelper.init(this,XMLConfigHelper.getStringArray("obravia", "languagehelper_langs"));

        // API service
        mApiService = new ApiService(this);

        TrackerHelper.init(this, XMLConfigHelper.getString("obravia", "analyticscode"));

        HelperManager.init(this);
        GCMHelper.get().setSenderId(XMLConfigHelper.getString("obravia", "c2dmsender"));

        FacebookHelper.init(this, App.DEBUGGABLE ? "YOUR_FACEBOOK_APP_ID" : XMLConfigHelper.getString("obravia", "facebookappid"), XMLConfigHelper.getStringArray("obravia", "facebookpermissions"));

        if(! App.DEBUGGABLE)
        {
            CrittercismHelper.init(this, XMLConfigHelper.getString("obravia", "crittercism_appid"));
        }

        TranslationHelper.init(this);
    }

    private void initializeUrls()
    {
        this.apiUrl =  XMLConfigHelper.getString("app", "apiUrl");

        // A server or port saved by the setters overrides the config value. The port defaults to
        // 80 when none was saved.
        SharedPreferences prefs = getSharedPreferences("livetiming", MODE_PRIVATE);
        this.liveSocketUrl = prefs.getString("LiveTimingServer", XMLConfigHelper.getString("app", "liveSocketUrl"));
        this.liveSocketPort = prefs.getInt("LiveTimingPort", 80);
    }

    /** Application instance */
    public static ApplicationController instance() {
        if (instance == null) {
            instance = new ApplicationController();
        }

        return instance;
    }

    /**
     * The context argument is not used.
     */
    public static void createInstance(Context context) {
        instance = new ApplicationController();
    }

    public DatabaseManager getDatabaseManager() {
        if (mDatabaseManager == null) // the internal database manager
            // on create (and on upgrade)
            mDatabaseManager = new DatabaseManager(this);

        return mDatabaseManager;    
    }

    public String getApiUrl()
    {
        return this.apiUrl;
    }

    public String getLiveSocketUrl()
    {
        return "ws://" + this.liveSocketUrl + ":" + this.liveSocketPort;
    }

    public void setLiveSocketUrl(String server)
    {
        this.liveSocketUrl = server;

        SharedPreferences prefs = getSharedPreferences("livetiming", MODE_PRIVATE);
        // commit() writes synchronously, so the next initializeUrls reads this value.
        prefs.edit().putString("LiveTimingServer", liveSocketUrl).commit();
    }

    public void setLiveSocketPort(int port)
    {
        this.liveSocketPort = port;

        SharedPreferences prefs = getSharedPreferences("livetiming", MODE_PRIVATE);
        prefs.edit().putInt("LiveTimingPort", port).commit();
    }

    public IApiService getApiService() {
        return mApiService;
    }

    public SettingsHelper getSettingsHelper() {
        return mSettingsHelper;
    }

    /** Saved dashboard postion */
    public int getDashboardPosition() {
        return mDashboardPosition;
    }
    public void setDashboardPosition(int position) {
        mDashboardPosition = position;
    }

    // Activity Navigation Management

    public void registerNewActivityOpened(Activity activity)
    {
        mActivityHistory.add(new WeakReference<Activity>(activity));
    }

    public void finishAllActivities()
    {
        synchronized(mActivityHistory)
        {
            Iterator<WeakReference<Activity>>   it = mActivityHistory.iterator();
            while (it.hasNext())
            {
                Activity    a = it.next().get();
                if (a != null)
                    a.finish();
            }

            mActivityHistory.clear();
        }
    }

    /**
     * Finishes every activity except the newest and trims the history to that one entry. With 4
     * entries, indices 0 to 2 are finished and removed. Empty or single-entry histories are left
     * as they are.
     */
    public void finishHistoryActivities()
    {
        synchronized(mActivityHistory)
        {
            int         history_length = mActivityHistory.size();

            for (int i = 0; i < history_length - 1; i++)
            {
                try
                {
                    Activity a = mActivityHistory.get(i).get();

                    if (a != null)
                        a.finish();
                }
                catch (Exception e) { /* Ignore it */ }
            }

            // Removing from the front keeps the newest entry, which is the last one.
            while (mActivityHistory.size() > 1)
                mActivityHistory.remove(0);
        }
    }

    public STActivity getTopActivity()
    {
        // Throws on an empty history, or if the newest entry is not an STActivity. It returns null
        // if that activity was collected.
        STActivity topActivity = (STActivity) mActivityHistory.get(mActivityHistory.size() - 1).get();
        return topActivity;
    }

    public void sendProfileFound() {
        // Catching Throwable turns those cases into a log line instead of a crash.
        try{
            getTopActivity().showProfileFound();
        }catch (Throwable t){
            Log.d("TEST","Error: "+t.getMessage());
            t.printStackTrace();
        }
    }
}
