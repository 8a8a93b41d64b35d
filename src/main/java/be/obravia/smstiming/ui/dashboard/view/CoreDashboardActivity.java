/*
 * Hosts the dashboard shell: a header strip that slides in and out, a pager of dashboard pages,
 * and a sliding drawer that covers the screen's own content. Subclasses put their layout into the
 * content frame. A small state machine in mStateCurrent is seeded from the launching intent in
 * onCreate. On first window focus, the drawer is put into its starting position with zero-length
 * animations. After that, drawer open and close callbacks drive the header animations, the sound,
 * the orientation lock and any pending navigation. openActivity defers a launch until the drawer
 * has closed, and onDrawerClosed then starts it on a background thread after the close-animation
 * delay.
 */
package be.obravia.smstiming.ui.dashboard.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.ViewAnimator;

import obravia.util.Res;
import obravia.view.CustomViewPager;
import obravia.view.CustomViewPagerCircleIndicator;

import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.dashboard.util.DashboardHandler;
import be.obravia.smstiming.ui.dashboard.util.DashboardPagesAdapter;
import be.obravia.smstiming.ui.general.STActivity;

import com.nineoldandroids.animation.ValueAnimator;

public class CoreDashboardActivity extends STActivity implements
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	/**
	 * Intent extra that onCreate reads to choose the starting state: true gives
	 * STATE_INITIALIZING_OPENED and false or absent gives STATE_INITIALIZING_CLOSED.
	 */
	public static final String INTENT_FROM_DASHBOARD = "fromDashboard";
	private static final int HEADER_ANIMATION_DURATION_OPEN = 300;
	private static final int HEADER_ANIMATION_DURATION_CLOSE = 300;
	public static final int STATE_INITIALIZING_OPENED = 1;
	public static final int STATE_INITIALIZING_CLOSED = 2;
	public static final int STATE_INITIALIZED = 3;
	public static final int STATE_CLOSING = 4;
	/**
	 * When false, setActivityType finishes history activities, and back with the drawer open ends
	 * the whole app instead of only closing the drawer.
	 */
	private boolean mStateHasHistory = false;
	private int mStateCurrent;
	private Intent mStateClosingIntent;
	/**
	 * Set when back opens the drawer, so the next onDrawerOpened skips onDashboardShownBySwipe and
	 * then clears it.
	 */
	private boolean mStateBackPressed = false;
	private DashboardHandler mDashboardHandler;
	private ViewAnimator mHeaderView;
	private RelativeLayout.LayoutParams mHeaderViewLayoutParams;
	private View mHandlePlaceholderView;
	private ImageButton mHandleView;
	private CustomViewPager mDashboardViewPager;
	private DashboardPagesAdapter mDashboardViewPagerAdapter;
	private CustomViewPagerCircleIndicator mDashboardViewPagerIndicator;
	private SlidingDrawer mDashboardDrawer;
	private MediaPlayer mDashboardMediaPlayer = null;
	private ValueAnimator mHeaderAnimatorOpen;
	private ValueAnimator mHeaderAnimatorClose;
	/**
	 * Zero means the header height has not been measured yet. The animator listeners fill it in on
	 * their first frame with a non-zero height.
	 */
	private int mHeaderViewHeight = 0;
	private int mHandleResourceClosed = 0;
	private int mHandleResourceOpened = 0;
	private View.OnTouchListener mHeaderTouchListener;
	private View mHeaderContainer;
	private FrameLayout mContentFrame;
	private ProgressBar mContentProgressBar;
	/**
	 * Orientation requested before the dashboard locks it. onDashboardHidden restores it.
	 */
	private int mContentOrientationPreference;

	/**
	 * This method gives back the current state.
	 * 
	 * 
	 * ** STATE_INITIALIZING_OPENED - The activity is declared as a
	 * non-history, the activity is currently opened but has not yet been most
	 * recently visible ** STATE_INITIALIZING_CLOSED - The activity is declared
	 * as a non-history, the activity is currently closed but has not yet been
	 * most recently visible ** STATE_INITIALIZED - The activity is loaded and
	 * most recently visible, but hasn't been closed yet. ** STATE_CLOSING - The
	 * activity is loaded but most recently not visible and wants to redirect
	 * to another activity.
	 */

	protected int getCurrentState() {
		return mStateCurrent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called on super because this class's own setContentView only inflates into the content
		// frame, which does not exist until this shell layout is set.
		super.setContentView(Res.layout("dashboard_activity_dashboard"));

		mStateCurrent = getIntent().getBooleanExtra(INTENT_FROM_DASHBOARD,
				false) ? STATE_INITIALIZING_OPENED : STATE_INITIALIZING_CLOSED;

		// Must run before any lock is applied, or the saved preference would be the lock itself.
		mContentOrientationPreference = getRequestedOrientation();
		mHandleResourceClosed = Res.drawable("bg_slidebar");
		mHandleResourceOpened = Res.drawable("bg_slidebar_down");

		mDashboardHandler = new DashboardHandler();
		mHeaderView = (ViewAnimator) findViewById("dashboard_header_viewanimator");
		mHeaderViewLayoutParams = (RelativeLayout.LayoutParams) mHeaderView
				.getLayoutParams();
		mHeaderContainer = findViewById("dashboard_header_container");

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Header child i belongs to pager page i, and onPageSelected depends on that index match.
		for (int i = 0; i < mDashboardHandler.getCount(); i++) {
			mHeaderView.addView(
					mDashboardHandler.getDashboardHeader(i, getLayoutInflater()),
					i, params);
		}
		mHandleView = (ImageButton) findViewById("dashboard_handle");
		mHandlePlaceholderView = findViewById("dashboard_bottom_placeholder");
		mDashboardViewPager = (CustomViewPager) findViewById("dashboard_content_viewpager");
		mDashboardViewPagerIndicator = (CustomViewPagerCircleIndicator) findViewById("dashboard_content_viewpagerindicator");

		mDashboardViewPagerAdapter = new DashboardPagesAdapter(this,
				getSupportFragmentManager(), this.getClass(), mDashboardHandler);
		mDashboardViewPager.setAdapter(mDashboardViewPagerAdapter);

		final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int toPagePosition) {
				ApplicationController.instance().setDashboardPosition(
						toPagePosition);
				// flipper
				final int displayedChild = mHeaderView.getDisplayedChild();
				// Steps the header animator one child at a time until its index equals the page.
				// For example, displayed child 0 and page 2 give two showNext calls. Nothing runs
				// when the indexes are already equal.
				if (displayedChild < toPagePosition) {
					do {
						mHeaderView.showNext();
					} while (mHeaderView.getDisplayedChild() < toPagePosition);
				}
				if (displayedChild > toPagePosition) {
					do {
						mHeaderView.showPrevious();
					} while (mHeaderView.getDisplayedChild() > toPagePosition);
				}
			}

		};
		// Page changes reach onPageSelected through the indicator. The indicator is the pager's
		// listener and forwards the events to the listener set on it.
		mDashboardViewPagerIndicator.setViewPager(mDashboardViewPager);
		mDashboardViewPagerIndicator
				.setOnPageChangeListener(onPageChangeListener);
		mDashboardViewPager
				.addOnPageChangeListener(mDashboardViewPagerIndicator);
		mDashboardViewPagerIndicator.setSelectedFillColor(mDashboardHandler
				.getIndicatorSelectedColor());
		mDashboardViewPagerIndicator.setUnselectedFillColor(mDashboardHandler
				.getIndicatorUnselectedColor());
		// With a single page, the indicator has nothing to show.
		if (mDashboardHandler.getCount() == 1) {
			mDashboardViewPagerIndicator.setVisibility(View.GONE);
		}
		// Restores the page saved by onPageSelected, so each new dashboard screen opens on the
		// last viewed page.
		mDashboardViewPager.setCurrentItem(ApplicationController.instance()
				.getDashboardPosition());
		// When the saved page is 0, setCurrentItem does not change the item, so ViewPager reports
		// no selection, and the header must be synced by hand.
		if (ApplicationController.instance().getDashboardPosition() == 0)
			onPageChangeListener.onPageSelected(0);

		// Animates a fraction from 1 to 0, and topMargin runs from -height to 0, sliding the
		// header down into view. For a height of 120, the margin goes from -120 to 0. The
		// overshoot briefly pushes the fraction below 0, which gives a small positive margin.
		mHeaderAnimatorOpen = ValueAnimator.ofFloat(1f, 0f);
		mHeaderAnimatorOpen.setInterpolator(new OvershootInterpolator());
		mHeaderAnimatorOpen
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float val = (Float) animation.getAnimatedValue();
						if (mHeaderViewHeight == 0)
							mHeaderViewHeight = mHeaderView.getHeight();
						mHeaderViewLayoutParams.topMargin = 0
								- (int) (mHeaderViewHeight * val);
						mHeaderView.setLayoutParams(mHeaderViewLayoutParams);
					}
				});

		// Reverse of the open animator: the margin goes from 0 to -height and hides the header
		// above its container. The anticipation first dips the fraction below 0, so the header
		// nudges down before it leaves.
		mHeaderAnimatorClose = ValueAnimator.ofFloat(0f, 1f);
		mHeaderAnimatorClose.setInterpolator(new AnticipateInterpolator());
		mHeaderAnimatorClose
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float val = (Float) animation.getAnimatedValue();
						if (mHeaderViewHeight == 0)
							mHeaderViewHeight = mHeaderView.getHeight();
						mHeaderViewLayoutParams.topMargin = 0
								- (int) (mHeaderViewHeight * val);
						mHeaderView.setLayoutParams(mHeaderViewLayoutParams);
					}
				});

		// Relays touches on the header to the drawer handle, moved to the top-left corner of the
		// handle's hit rectangle. Dragging the header then acts like dragging the handle.
		// onDrawerClosed removes this relay and onScrollStarted puts it back.
		mHeaderTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				Rect r = new Rect();
				mHandleView.getHitRect(r);
				motionEvent.setLocation(r.left, r.top);
				return mHandleView.onTouchEvent(motionEvent);
			}
		};
		mHeaderView.setOnTouchListener(mHeaderTouchListener);

		mContentFrame = (FrameLayout) findViewById("dashboard_activity_content");
		mContentProgressBar = (ProgressBar) findViewById("dashboard_activity_content_progressbar");
		// Hidden until openActivity shows it while the drawer closes before a launch.
		mContentProgressBar.setVisibility(View.GONE);

	}

	/**
	 * With useSound false, any existing player is released and dropped, and release failures are
	 * ignored. playSound does nothing while the player is null.
	 */
	public void setDashboardSound(final int rawResourceId, boolean useSound) {
		if (useSound) {
			mDashboardMediaPlayer = MediaPlayer.create(
					CoreDashboardActivity.this, rawResourceId);
		} else {
			if (mDashboardMediaPlayer != null) {
				try {
					mDashboardMediaPlayer.release();
				} catch (Exception e) {
					// do nothing
				}
			}
			mDashboardMediaPlayer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A screen entered from the dashboard keeps the header hidden until its first drawer
		// scroll makes the container visible again.
		if (mStateCurrent == STATE_INITIALIZING_OPENED)
			mHeaderContainer.setVisibility(View.INVISIBLE);

		// Looked up and wired on every resume. The fields it sets are first used by
		// onWindowFocusChanged, hideDashboard and the back and open methods.
		mDashboardDrawer = (SlidingDrawer) findViewById("dashboard_drawer");
		mDashboardDrawer.setOnDrawerOpenListener(this);
		mDashboardDrawer.setOnDrawerCloseListener(this);
		mDashboardDrawer
				.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
					@Override
					public void onScrollStarted() {
						// When a drag starts, the container is sized to the header's current
						// height, and the header is made interactive and visible again.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderContainer
								.getLayoutParams();
						params.height = mHeaderView.getHeight();
						mHeaderContainer.setLayoutParams(params);
						mHeaderView.setOnTouchListener(mHeaderTouchListener);
						mHeaderView.setClickable(true);
						mDashboardHandler.setDashboardHeaderClickable(
								mHeaderView.getDisplayedChild(),
								mHeaderView.getCurrentView(), true);
						mHeaderContainer.setVisibility(View.VISIBLE);
					}

					@Override
					public void onScrollEnded() {
					}
				});
	}

	@Override
	public void onDrawerClosed() {
		// The first close after starting in the closed state ends initialization. It restores the
		// real animation durations that onWindowFocusChanged set to zero.
		if (mStateCurrent == STATE_INITIALIZING_CLOSED) {
			mHeaderAnimatorOpen.setDuration(HEADER_ANIMATION_DURATION_OPEN);
			mHeaderAnimatorClose.setDuration(HEADER_ANIMATION_DURATION_CLOSE);
			mStateCurrent = STATE_INITIALIZED;
		}

		mHandleView.setImageResource(mHandleResourceClosed);
		mHeaderAnimatorClose.start();
		// While closed, the header must not pass touches to the handle or take clicks.
		mHeaderView.setOnTouchListener(null);
		mHeaderView.setClickable(false);
		mDashboardHandler.setDashboardHeaderClickable(
				mHeaderView.getDisplayedChild(), mHeaderView.getCurrentView(),
				false);

		if (mStateCurrent == STATE_CLOSING) {
			// Waits for the close animation before launching, so the header can finish hiding. The
			// wait runs off the UI thread.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(HEADER_ANIMATION_DURATION_CLOSE);
					} catch (Exception e) {
					}

					// Marks the target as not coming from the dashboard, unless the caller already
					// set the extra. The startActivity override therefore leaves it alone, and the
					// target starts in STATE_INITIALIZING_CLOSED.
					if (!mStateClosingIntent.hasExtra(INTENT_FROM_DASHBOARD))
						mStateClosingIntent.putExtra(INTENT_FROM_DASHBOARD,
								false);

					mStateClosingIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mStateClosingIntent);
				}
			}.start();
		} else {
			// The forced open-then-close from onWindowFocusChanged ends here. It restores the
			// durations and marks the screen initialized, and it does not report the dashboard as
			// hidden.
			if (mStateCurrent == STATE_INITIALIZING_OPENED) {
				mHeaderAnimatorOpen.setDuration(HEADER_ANIMATION_DURATION_OPEN);
				mHeaderAnimatorClose
						.setDuration(HEADER_ANIMATION_DURATION_CLOSE);
				mStateCurrent = STATE_INITIALIZED;
			} else {
				onDashboardHidden();
			}
		}

		// Sound plays only after initialization. This also covers the close that ends
		// STATE_INITIALIZING_OPENED, but not the first close of STATE_INITIALIZING_CLOSED, which
		// still reads that state when it is checked here.
		if (mStateCurrent == STATE_INITIALIZED
				|| mStateCurrent == STATE_CLOSING) {
			playSound();
		}
	}

	@Override
	public void onDrawerOpened() {
		// During the forced open from STATE_INITIALIZING_OPENED, the swipe, sound and visible
		// callbacks are skipped. Only the handle image and header animation are updated.
		if (mStateCurrent != STATE_INITIALIZING_OPENED) {
			if (mStateBackPressed) {
				mStateBackPressed = false;
			} else {
				onDashboardShownBySwipe();
			}

			if (mStateCurrent == STATE_INITIALIZED
					|| mStateCurrent == STATE_CLOSING) {
				playSound();
				onDashboardVisible();
			}
		}

		mHandleView.setImageResource(mHandleResourceOpened);
		mHeaderAnimatorOpen.start();
	}

	public void onDashboardShownBySwipe() {

	}

	public void onDashboardShownByBack() {

	}

	/**
	 * Locks the orientation while the dashboard covers the screen.
	 */
	public void onDashboardVisible() {
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	public void onDashboardHidden() {
		super.setRequestedOrientation(mContentOrientationPreference);

	}

	public void onDashboardReceivedFocus() {

	}

	/**
	 * Subclass layouts go into the content frame instead of replacing the shell. They must be set
	 * after super.onCreate has assigned mContentFrame.
	 */
	@Override
	public void setContentView(int layoutResID) {
		View v = getLayoutInflater().inflate(layoutResID, mContentFrame, false);
		mContentFrame.addView(v);
	}
	public void setContentView(String layoutResId) {
		setContentView(Res.layout(layoutResId));
	}

	/**
	 * A true dashboardClosed value sets STATE_INITIALIZING_OPENED, which the first focus turns
	 * into a forced open-then-close. A false value sets STATE_INITIALIZING_CLOSED, which opens the
	 * drawer, and the orientation is locked at once.
	 */
	public void setActivityType(boolean hasHistory, boolean dashboardClosed) {
		mStateHasHistory = hasHistory;
		mStateCurrent = dashboardClosed ? STATE_INITIALIZING_OPENED
				: STATE_INITIALIZING_CLOSED;

		if (!mStateHasHistory)
			ApplicationController.instance().finishHistoryActivities();
		if (!dashboardClosed)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);



		if (hasFocus) {

			// The first focus puts the drawer into its starting position without visible
			// animation. With zero durations, the open and close callbacks run back to back, then
			// the drawer is closed.
			if (mStateCurrent == STATE_INITIALIZING_OPENED) {
				mHeaderAnimatorOpen.setDuration(0);
				mHeaderAnimatorClose.setDuration(0);
				onDrawerOpened();
				onDrawerClosed();
				mDashboardDrawer.close();
			} else if (mStateCurrent == STATE_INITIALIZING_CLOSED) {
				mStateCurrent = STATE_INITIALIZING_CLOSED;
				mHeaderAnimatorOpen.setDuration(0);
				mHeaderAnimatorClose.setDuration(0);
				mDashboardDrawer.open();
			}

			onDashboardReceivedFocus();
		}
	}

	/**
	 * this will hide the dashboard
	 */
	public void hideDashboard() {
		// The drawer is assigned in onResume, so it can still be null before the first resume.
		if (mDashboardDrawer != null && mDashboardDrawer.isOpened())
			mDashboardDrawer.close();
	}

	private void playSound() {
		if (mDashboardMediaPlayer != null) {
			try {
				mDashboardMediaPlayer.start();
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDashboardMediaPlayer != null) {
			try {
				mDashboardMediaPlayer.release();
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Without history, back first opens the dashboard, and a second back quits all activities.
		// With history, back closes the drawer first and then finishes this screen.
		if (!mStateHasHistory) {
			if (mDashboardDrawer.isOpened()) {
				ApplicationController.instance().finishAllActivities();
				finish();
			} else {
				mDashboardDrawer.animateOpen();
				mStateBackPressed = true;
				onDashboardShownByBack();
			}
		} else {
			if (mDashboardDrawer.isOpened()) {
				mDashboardDrawer.animateClose();
			} else {
				finish();
			}
		}
	}

	/**
	 * this will animate the open
	 */
	public void animateOpen() {
		mDashboardDrawer.animateOpen();
	}

	/**
	 * this will animate the close
	 */
	public void animateClose() {
		mDashboardDrawer.animateClose();
	}

	/**
	 * this will open an activity but if it's opened already it will redirect
	 * and also change the state if needed
	 * 
	 * @param intent
	 */
	public void openActivity(Intent intent) {
		// With the drawer open, the launch is queued. The state becomes STATE_CLOSING, a progress
		// bar replaces the content, and onDrawerClosed starts the intent once the close animation
		// ends.
		if (mDashboardDrawer.isOpened()) {
			mStateCurrent = STATE_CLOSING;
			mStateClosingIntent = intent;

			mContentFrame.setVisibility(View.GONE);
			mContentProgressBar.setVisibility(View.VISIBLE);
			mDashboardDrawer.animateClose();
		} else {
			// CLEAR_TOP reuses an existing instance of the target activity in the task and drops
			// the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Launches without the extra are marked as coming from the dashboard, so the target starts
		// in STATE_INITIALIZING_OPENED. An explicit value, true or false, is kept.
		if (!intent.hasExtra(INTENT_FROM_DASHBOARD))
			intent.putExtra(INTENT_FROM_DASHBOARD, true);
		super.startActivity(intent);
	}
	
	/**
	 * Hides the header, drawer and handle placeholder. allowDashboardVisible undoes this, but with
	 * the placeholder INVISIBLE rather than VISIBLE, so it still takes space.
	 */
	public void disallowDashboardVisible(){
		mHeaderView.setVisibility(View.INVISIBLE);
		mDashboardDrawer.setVisibility(View.GONE);
		mHandlePlaceholderView.setVisibility(View.GONE);
	}
	
	public void allowDashboardVisible(){
		mDashboardDrawer.setVisibility(View.VISIBLE);
		mHandlePlaceholderView.setVisibility(View.INVISIBLE);
		mHeaderView.setVisibility(View.VISIBLE);
	}
	
	public boolean isDashboardVisible(){
		return mDashboardDrawer.isOpened();
	}
}
