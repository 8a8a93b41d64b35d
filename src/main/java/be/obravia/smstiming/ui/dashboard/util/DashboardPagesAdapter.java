/*
 * Feeds a view pager with dashboard pages. The handler sets the page count, and each position gets
 * a new DashboardFragment built from that position, the activity class and the handler.
 */
package be.obravia.smstiming.ui.dashboard.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import be.obravia.smstiming.ui.dashboard.view.CoreDashboardActivity;
import be.obravia.smstiming.ui.dashboard.view.DashboardFragment;

/**
 * One DashboardFragment a page of the dashboard handler.
 */
public class DashboardPagesAdapter extends FragmentPagerAdapter {

	private final Class<? extends CoreDashboardActivity> mCurrentClass;
	private final AbstractDashboardHandler mDashboardHandler;

	public DashboardPagesAdapter(CoreDashboardActivity activity, FragmentManager fragmentManager,
			Class<? extends CoreDashboardActivity> currentClass, AbstractDashboardHandler dashboardHandler) {
		super(fragmentManager);
		mCurrentClass = currentClass;
		mDashboardHandler = dashboardHandler;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
		// the handler must be able to build any index below getCount.
		return DashboardFragment.newInstance(position, mCurrentClass, mDashboardHandler);
	}

	@Override
	public int getCount() {
		return mDashboardHandler.getCount();
	}
}
