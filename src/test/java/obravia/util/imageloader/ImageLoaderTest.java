/*
 * Checks both cache levels of ImageLoader against a local HTTP server that answers every path with
 * the same 2x2 PNG and counts requests. display() starts a load, then alternately sleeps and idles
 * the main looper so work posted back to it runs, and fails after about five seconds without
 * onComplete or onFailed.
 */
package obravia.util.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private HttpServer mServer;
	private AtomicInteger mRequests = new AtomicInteger();
	private ImageLoader mLoader;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] image = png.toByteArray();
		// Port 0 lets the system choose a free port; url() reads the bound port back, so every
		// address points at this server.
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/", exchange -> {
			mRequests.incrementAndGet();
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		mServer.start();
		mLoader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private String url(int i) {
		return "http://localhost:" + mServer.getAddress().getPort() + "/" + i + ".png";
	}

	/** Displays url and waits for the listener to hear the outcome. */
	private void display(String url, ImageView view) throws InterruptedException {
		// A one-element array, because the anonymous listener can only write through a final
		// reference.
		final boolean[] done = new boolean[1];
		mLoader.DisplayImage(url, view, new ImageListener() {
			public void onStarted() {
			}

			public void onFailed() {
				done[0] = true;
			}

			@Override
			public void onComplete() {
				done[0] = true;
			}
		});
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done[0]);
	}

	@Test
	public void oldestImageLeavesMemoryButComesBackFromFileUntilRemoved() throws Exception {
		// Loads MEMORY_CACHE_SIZE + 1 different images; the assertions expect the first to be
		// evicted from memory and the second kept. A null view only fills the caches.
		for (int i = 0; i <= ImageLoader.MEMORY_CACHE_SIZE; i++) {
			display(url(i), null);
		}
		assertFalse(mLoader.mMemoryCache.containsKey(url(0)));
		assertTrue(mLoader.mMemoryCache.containsKey(url(1)));
		int requests = mRequests.get();

		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// url(0) is gone from memory but still on file, so it is displayed without another request
		// reaching the server.
		display(url(0), view);
		assertNotNull(view.getDrawable());
		assertEquals(requests, mRequests.get());

		// After removeImage the next display has to download again, adding exactly one request.
		mLoader.removeImage(url(0));
		display(url(0), null);
		assertEquals(requests + 1, mRequests.get());
	}
}
