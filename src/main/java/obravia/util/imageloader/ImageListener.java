package obravia.util.imageloader;

/**
 * Hears how a DisplayImage call goes: started, then complete (the image is shown) or failed.
 */
public abstract class ImageListener {

	public abstract void onStarted();

	public abstract void onFailed();

	public void onComplete() {
	}
}
