package be.obravia.smstiming.ui.dashboard.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.obravia.smstiming.ui.dashboard.view.CoreDashboardActivity;

/**
 * Supplies the pages, headers and indicator colours for a CoreDashboardActivity.
 */
public abstract class AbstractDashboardHandler {
    public abstract int getCount();

    public abstract View getDashboardHeader(int position, LayoutInflater inflater);

    public abstract void setDashboardHeaderClickable(int position, View header, boolean clickable);

    public abstract View getDashboardView(CoreDashboardActivity dashboardActivity, int position, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract int getIndicatorSelectedColor();

    public abstract int getIndicatorUnselectedColor();

    protected void openActivity(CoreDashboardActivity dashboardActivity, Class<?> cls)
    {
        // If the target is the dashboard's own class, no new activity is started and the dashboard
        // only animates open.
        if (cls.getCanonicalName().equals(dashboardActivity.getClass().getCanonicalName()))
            dashboardActivity.animateOpen();
        else
        {
            Intent intent = new Intent(dashboardActivity, cls);
            // Marks the started activity as opened from the dashboard.
            intent.putExtra("fromDashboard", true);
            dashboardActivity.openActivity(intent);
        }
    }
}
