package be.obravia.smstiming.ui.dashboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import obravia.data.listeners.SimpleListener;
import obravia.helper.FacebookHelper;
import obravia.helper.XMLConfigHelper;
import obravia.helper.analytics.TrackerHelper;
import obravia.util.Res;

import be.obravia.smstiming.data.core.ListenerManager;
import be.obravia.smstiming.data.datamanagers.MessageDM;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.booking.BookingActivity;
import be.obravia.smstiming.ui.dashboard.view.CoreDashboardActivity;
import be.obravia.smstiming.ui.inbox.view.NewsListActivity;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.practical.view.PracticalListActivity;
import be.obravia.smstiming.ui.race.view.LiveActivity;
import be.obravia.smstiming.ui.registration.view.FacebookLoginActivity;
import be.obravia.smstiming.ui.stats.view.MyStatsActivity;
import be.obravia.smstiming.ui.track.view.TrackActivity;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Single-page dashboard with a grid of buttons to the app sections, an unread-inbox badge and a
 * Facebook invite panel.
 */
public class DashboardHandler extends AbstractDashboardHandler {
    private MessageDM mMessageDM;
    /**
     * Static, so a closed panel stays closed when the dashboard view is rebuilt, for as long as
     * the process lives. It is not persisted.
     */
    private static boolean mInvitePanelClosed = false;

    public DashboardHandler() {
        super();

        // Requires the application to be created already, because getDatabaseManager builds the
        // manager on first use.
        mMessageDM = ApplicationController.instance().getDatabaseManager().getMessageDM();
    }
    @Override
    public int getIndicatorSelectedColor() {
        return Color.BLACK;
    }

    @Override
    public int getIndicatorUnselectedColor() {
        // ARGB black with alpha 0x66, that is 102 of 255, or about 40% opacity.
        return 0x66000000;
    }

    @Override
    public int getCount() {
        // Only one page, so position is ignored by the methods below.
        return 1;
    }

    @Override
    public View getDashboardHeader(int position, LayoutInflater inflater) {
        return inflater.inflate(Res.layout("dashboard_include_dashboardheader"), null);
    }

    @Override
    public void setDashboardHeaderClickable(int position, View header, boolean clickable) {
    }

    @Override
    public View getDashboardView(CoreDashboardActivity dashboardActivity, int position, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createDashboard(dashboardActivity, inflater, container, savedInstanceState);
    }

    private View createDashboard(final CoreDashboardActivity dashboardActivity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = dashboardActivity;

        View v = inflater.inflate(Res.layout("dashboard_fragment_dashboard"), container, false);

        Button btnRacelicense = (Button) v.findViewById(Res.id("btn_racelicense"));
        // Labels are upper-cased at runtime from their layout text.
        btnRacelicense.setText(btnRacelicense.getText().toString().toUpperCase());

        Button btnStats = (Button) v.findViewById(Res.id("btn_stats"));
        btnStats.setText(btnStats.getText().toString().toUpperCase());

        Button btnInbox= (Button) v.findViewById(Res.id("btn_inbox"));
        btnInbox.setText(btnInbox.getText().toString().toUpperCase());
        
        Button btnLive = (Button) v.findViewById(Res.id("btn_live"));
        btnLive.setText(btnLive.getText().toString().toUpperCase());

        Button btnTrack = (Button) v.findViewById(Res.id("btn_track"));
        btnTrack.setText(btnTrack.getText().toString().toUpperCase());

        Button btnInfo = (Button) v.findViewById(Res.id("btn_info"));
        btnInfo.setText(btnInfo.getText().toString().toUpperCase());

        Button btnBooking = (Button) v.findViewById(Res.id("btn_booking"));
        btnBooking.setText(btnBooking.getText().toString().toUpperCase());
        // Hidden when no bookingUrl is configured, matching BookingActivity, which loads nothing
        // in that case.
        if(XMLConfigHelper.getString("app", "bookingUrl", "").length() > 0){
            btnBooking.setVisibility(View.VISIBLE);
        }else{
            btnBooking.setVisibility(View.GONE);
        }

        Button btnInviteFriends = (Button) v.findViewById(Res.id("btn_invite_friends"));
        // The label reflects the sign-in state when the view is built. The click handler checks it
        // again at click time.
        if (FacebookHelper.isSignedIn(context))
        {
            btnInviteFriends.setText(context.getString(Res.string("SLINVITEFRIENDSTEXT")));
        }
        else
        {
            btnInviteFriends.setText(context.getString(Res.string("SLCONNECTFACEBOOK")));
        }
        Button btnCloseInvite = (Button) v.findViewById(Res.id("btn_close_invite"));

        final View inviteView = v.findViewById(Res.id("invite_panel"));
        if(mInvitePanelClosed){
            // INVISIBLE rather than GONE keeps the panel's space in the layout.
            inviteView.setVisibility(View.INVISIBLE);
        }

        final TextView badgeInbox = (TextView) v.findViewById(Res.id("badge_inbox"));
        int inboxCount = mMessageDM.getUnreadMessagesCount();
        // The badge is shown only for a non-zero count.
        if (inboxCount != 0)
        {
            badgeInbox.setText(inboxCount + "");
            badgeInbox.setVisibility(View.VISIBLE);
        }
        else
            badgeInbox.setVisibility(View.GONE);

        final SimpleListener messagesListener = new SimpleListener() {
            @Override
            public void onNotify() {
                int inboxCount = mMessageDM.getUnreadMessagesCount();

                if (inboxCount != 0) {
                    badgeInbox.setText("" + inboxCount);
                    badgeInbox.setVisibility(View.VISIBLE);
                } else {
                    badgeInbox.setVisibility(View.GONE);
                }
            }
        };

        // The listener updates the badge whenever the "unreadmessagecount" key is notified.
        ListenerManager.registerListener("unreadmessagecount", messagesListener);
        // Called once right away, so the badge also reflects any change made before registration.
        messagesListener.onNotify();
        // The listener holds this view, so it goes when the view leaves the window.
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                ListenerManager.unregisterListener("unreadmessagecount", messagesListener);
            }
        });

        btnRacelicense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(dashboardActivity, ProfileActivity.class);
            }
        });

        btnStats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(dashboardActivity, MyStatsActivity.class);
            }
        });

        btnInbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(dashboardActivity, NewsListActivity.class);
            }
        });

        btnLive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(dashboardActivity, LiveActivity.class);
            }
        });

        btnTrack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(dashboardActivity, TrackActivity.class);
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(dashboardActivity, PracticalListActivity.class);
            }
        });

        btnBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(dashboardActivity, BookingActivity.class);
            }
        });

        btnInviteFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Facebook.DialogListener listener = new Facebook.DialogListener() {
                    @Override
                    public void onFacebookError(FacebookError e) {
                    }

                    @Override
                    public void onError(DialogError e) {
                    }

                    @Override
                    public void onComplete(Bundle values) {
                    }

                    @Override
                    public void onCancel() {
                    }
                };

                // Signed-in users get the app-request dialog. Everyone else is sent to the
                // Facebook login first.
                if (FacebookHelper.isSignedIn(context)) {
                    TrackerHelper.trackPageView("/main/invite");

                    String message = dashboardActivity
                            .getString(Res
                                    .string("SLMOBILEINVITATIONMESSAGETEXT"));
                    FacebookHelper.Dialog.dialogAppRequest(context, null,
                            message, listener);
                } else {
                    TrackerHelper.trackPageView("/main/facebook");

                    Intent intent = new Intent(context,
                            FacebookLoginActivity.class);
                    // The login result returns to the dashboard activity's onActivityResult with
                    // request code 40.
                    dashboardActivity.startActivityForResult(intent, 40);
                }
            }
        });

        btnCloseInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inviteView.setVisibility(View.INVISIBLE);
                // Also records the closing in the static flag, so rebuilt dashboards start with
                // the panel hidden.
                mInvitePanelClosed = true;
            }
        });

        return v;
    }


}
