package be.obravia.smstiming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title bar at the top of a screen.
 */
public class PageHeader extends TextView {

	public PageHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
