/*
 * One page of the dashboard pager. Its page index and the owning activity's class name travel in
 * the arguments and are saved again in the instance state, so they survive recreation. The page's
 * view is built by a handler held in a static field shared by every instance. The handler passed
 * to the last constructor call applies to all pages. On recreation, the no-argument constructor
 * creates a default handler only when none has been set yet in the process.
 */
package be.obravia.smstiming.ui.dashboard.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.obravia.smstiming.ui.dashboard.util.AbstractDashboardHandler;
import be.obravia.smstiming.ui.dashboard.util.DashboardHandler;

public class DashboardFragment extends Fragment {
	private int mPosition;
	private String mCurrentClass;
	private static AbstractDashboardHandler mDashboardHandler;

	public static DashboardFragment newInstance(int position, Class<? extends CoreDashboardActivity> currentClass, AbstractDashboardHandler dashboardHandler) {
		final DashboardFragment dashboardFragment = new DashboardFragment(dashboardHandler);

		final Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("currentClass", currentClass.getCanonicalName());
		dashboardFragment.setArguments(args);

		return dashboardFragment;
	}

	public DashboardFragment(AbstractDashboardHandler dashboardHandler) {
		mDashboardHandler = dashboardHandler;
	}

	public DashboardFragment() {
		if (mDashboardHandler == null)
			mDashboardHandler = new DashboardHandler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle;
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			bundle = getArguments();
		}
		// Saved state takes priority over the arguments. Both carry the same two keys, written by
		// onSaveInstanceState and newInstance.
		mPosition = bundle.getInt("position");
		mCurrentClass = bundle.getString("currentClass");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", mPosition);
		outState.putString("currentClass", mCurrentClass);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a CoreDashboardActivity, or the cast fails.
		return mDashboardHandler.getDashboardView((CoreDashboardActivity) getActivity(), mPosition, inflater, container, savedInstanceState);
	}
}
