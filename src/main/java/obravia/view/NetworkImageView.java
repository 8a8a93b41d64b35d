package obravia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import obravia.util.imageloader.ImageLoader;

/**
 * An ImageView that shows the image at a URL, loaded through the ImageLoader.
 */
public class NetworkImageView extends ImageView {

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the image at url; with refresh, a cached copy is dropped and it is loaded anew.
	 */
	public void setImageUrl(String url, boolean refresh) {
		ImageLoader loader = ImageLoader.getInstance(getContext());
		if (refresh) {
			loader.removeImage(url);
		}
		loader.DisplayImage(url, this, null);
	}

	/**
	 * Shows the default image until the image at url is loaded, and keeps it when that fails.
	 */
	public void setImageUrl(String url, int defaultResId) {
		setImageResource(defaultResId);
		ImageLoader.getInstance(getContext()).DisplayImage(url, this, null);
	}
}
