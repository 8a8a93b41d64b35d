/*
 * Owns the app's open SQLite database and one lazily built instance of each table data manager,
 * each of which receives this manager. reload and restoreDatabase replace the database and drop
 * every cached data manager, so the next getter call builds a fresh one. The data managers shown
 * here fetch the database through getDatabase on each query, so they follow these replacements.
 * createDatabase builds every data manager at once.
 */
package be.obravia.smstiming.data.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import obravia.data.modelbased.AbstractDatabaseHelper;
import obravia.data.modelbased.AbstractDatabaseManager;

import be.obravia.smstiming.data.datamanagers.BestTimesDM;
import be.obravia.smstiming.data.datamanagers.DriverDM;
import be.obravia.smstiming.data.datamanagers.FacebookFriendDM;
import be.obravia.smstiming.data.datamanagers.HeatDM;
import be.obravia.smstiming.data.datamanagers.KioskDefinitionDM;
import be.obravia.smstiming.data.datamanagers.MessageDM;
import be.obravia.smstiming.data.datamanagers.PracticalItemDM;
import be.obravia.smstiming.data.datamanagers.TrackDM;
import be.obravia.smstiming.data.datamanagers.TrackInfoDM;
import be.obravia.smstiming.data.datamanagers.TranslationDM;
import be.obravia.smstiming.data.datamanagers.UserDM;

public class DatabaseManager extends AbstractDatabaseManager {

    /**
     * Kept so restoreDatabase can delete the database and reopen it through the same helper.
     */
    private AbstractDatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;
    private BestTimesDM mBestTimesDM;
    private DriverDM mDriverDM;
    private FacebookFriendDM mFacebookFriendDM;
    private HeatDM mHeatDM;
    private KioskDefinitionDM mKioskDefinitionDM;
    private MessageDM mMessageDM;
    private PracticalItemDM mPracticalItemDM;
    private TrackDM mTrackDM;
    private TrackInfoDM mTrackInfoDM;
    private TranslationDM mTranslationDM;
    private UserDM mUserDM;
    /**
     * restoreDatabase holds this monitor around the delete and reopen, so code that also
     * synchronizes on it cannot run while that is in progress.
     */
    public Object lock = new Object();

    public DatabaseManager(Context context) {
        // All setup goes through reload, so a new manager and a reloaded one start from the same
        // state.
        reload(context);
    }

    @Override
    public void reload(Context context) {
        // On the first call from the constructor nothing is open yet; on later calls the old
        // connection is closed before the helper is replaced.
        if (mDatabase != null) {
            mDatabase.close();
        }
        mHelper = new DatabaseHelper(context);
        mDatabase = mHelper.getDatabase();
        // The next getter call then builds a fresh data manager instead of returning one made
        // before the reload.
        removeDMInstances();
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    @Override
    public synchronized void restoreDatabase() {
        synchronized (lock) {
            mHelper.deleteDatabase();
            // Dropping the data managers between the delete and the reopen means none created
            // before the restore is reused afterwards.
            removeDMInstances();
            mDatabase = mHelper.getDatabase();
        }
    }

    /**
     * A data manager field added to this class must also be cleared here, or it will survive
     * reload and restore.
     */
    private void removeDMInstances() {
        mBestTimesDM = null;
        mDriverDM = null;
        mFacebookFriendDM = null;
        mHeatDM = null;
        mKioskDefinitionDM = null;
        mMessageDM = null;
        mPracticalItemDM = null;
        mTrackDM = null;
        mTrackInfoDM = null;
        mTranslationDM = null;
        mUserDM = null;
    }

    /**
     * Builds the data manager on first use and returns that same instance until removeDMInstances
     * clears it; every getter below follows this pattern.
     */
    public BestTimesDM getBestTimesDM() {
        if (mBestTimesDM == null) {
            mBestTimesDM = new BestTimesDM(this);
            return mBestTimesDM;
        } else {
            return mBestTimesDM;
        }
    }

    public DriverDM getDriverDM() {
        if (mDriverDM == null) {
            mDriverDM = new DriverDM(this);
            return mDriverDM;
        } else {
            return mDriverDM;
        }
    }

    public FacebookFriendDM getFacebookFriendDM() {
        if (mFacebookFriendDM == null) {
            mFacebookFriendDM = new FacebookFriendDM(this);
            return mFacebookFriendDM;
        } else {
            return mFacebookFriendDM;
        }
    }

    public HeatDM getHeatDM() {
        if (mHeatDM == null) {
            mHeatDM = new HeatDM(this);
            return mHeatDM;
        } else {
            return mHeatDM;
        }
    }

    public KioskDefinitionDM getKioskDefinitionDM() {
        if (mKioskDefinitionDM == null) {
            mKioskDefinitionDM = new KioskDefinitionDM(this);
            return mKioskDefinitionDM;
        } else {
            return mKioskDefinitionDM;
        }
    }

    public MessageDM getMessageDM() {
        if (mMessageDM == null) {
            mMessageDM = new MessageDM(this);
            return mMessageDM;
        } else {
            return mMessageDM;
        }
    }

    public PracticalItemDM getPracticalItemDM() {
        if (mPracticalItemDM == null) {
            mPracticalItemDM = new PracticalItemDM(this);
            return mPracticalItemDM;
        } else {
            return mPracticalItemDM;
        }
    }

    public TrackDM getTrackDM() {
        if (mTrackDM == null) {
            mTrackDM = new TrackDM(this);
            return mTrackDM;
        } else {
            return mTrackDM;
        }
    }

    public TrackInfoDM getTrackInfoDM() {
        if (mTrackInfoDM == null) {
            mTrackInfoDM = new TrackInfoDM(this);
            return mTrackInfoDM;
        } else {
            return mTrackInfoDM;
        }
    }

    public TranslationDM getTranslationDM() {
        if (mTranslationDM == null) {
            mTranslationDM = new TranslationDM(this);
            return mTranslationDM;
        } else {
            return mTranslationDM;
        }
    }

    public UserDM getUserDM() {
        if (mUserDM == null) {
            mUserDM = new UserDM(this);
            return mUserDM;
        } else {
            return mUserDM;
        }
    }

    // Please make sure that you keep this code uptodate.
    public void createDatabase() {
        // Each call constructs a data manager that is not yet cached; the return values are
        // discarded because only the construction matters. All eleven data manager fields are
        // covered.
        this.getBestTimesDM();
        this.getDriverDM();
        this.getFacebookFriendDM();
        this.getHeatDM();
        this.getKioskDefinitionDM();
        this.getMessageDM();
        this.getPracticalItemDM();
        this.getTrackDM();
        this.getTrackInfoDM();
        this.getTranslationDM();
        this.getUserDM();
    }
}
