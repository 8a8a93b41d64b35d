/*
 * Draws a horizontal row of dots, one for each adapter page of the attached ViewPager, centred in
 * the view, with the current page's dot in the selected paint. setViewPager must be called before
 * anything is drawn. The view does not register itself with the pager, so its owner must route
 * page changes into this object's OnPageChangeListener methods. Those methods update mCurrentPage,
 * redraw, and pass each event on to the optional mListener.
 */
package obravia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle a page of its ViewPager, the current page's in the selected fill colour, and
 * passes page changes on to its own listener.
 */
public class CustomViewPagerCircleIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;

	public CustomViewPagerCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp in pixels: at density 2.0 it is 8 px, which gives 16 px dots.
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Reads the pager's current item now, so the right dot is lit before any page change
		// arrives.
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setSelectedFillColor(int color) {
		mSelectedPaint.setColor(color);
		invalidate();
	}

	public void setUnselectedFillColor(int color) {
		mUnselectedPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height wraps one dot diameter plus vertical padding. The width takes the default
		// size, so the row is centred in whatever width the parent grants.
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or no adapter the count is 0, and the loop draws nothing.
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// Centres sit four radii apart, which leaves one diameter of gap between dots.
		float step = 4 * mRadius;
		// Centres the row, whose first-to-last span is (count - 1) * step. For example, width 200,
		// radius 8, step 32 and count 3 give x = (200 - 64) / 2 = 68, so the centres are 68, 100
		// and 132.
		float x = (getWidth() - (count - 1) * step) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// If mCurrentPage is outside 0..count-1, no dot gets the selected paint.
			canvas.drawCircle(x + i * step, y, mRadius, i == mCurrentPage ? mSelectedPaint : mUnselectedPaint);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		// Only a selection moves the highlighted dot; scroll events do not move it during a swipe.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
