package obravia.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Network access with the application context given once: the data connection check, and HTTP
 * requests executed with their content read.
 */
public class NetworkManager2 {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static boolean hasDataConnection() {
		return NetworkManager.hasDataConnection(sContext);
	}

	/**
	 * Executes the request (its method on its URI) and reads the body of a successful (2xx)
	 * response.
	 */
	public static NetworkResponse getNetworkResponse(HttpUriRequest request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
		try {
			connection.setRequestMethod(request.getMethod());
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				return new NetworkResponse(null);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				content.write(buffer, 0, n);
			}
			in.close();
			return new NetworkResponse(content.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The body of an executed request; null when it did not succeed.
	 */
	public static class NetworkResponse {

		private String mContent;

		public NetworkResponse(String content) {
			mContent = content;
		}

		public boolean hasContent() {
			return mContent != null && mContent.length() > 0;
		}

		public String getContentString() {
			return mContent;
		}
	}
}
