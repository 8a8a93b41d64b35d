/*
 * Stand-in for the venue's timing system (see the class comment below).
 */
package stubs.live;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the venue's live-timing system (a device at the track that the app's LiveActivity
 * reads over a WebSocket). It replays the heat in stubs/data/heat.json: once a second every driver
 * completes one more lap, and after the last lap the heat starts again. After each lap step it
 * sends the standing to all connected clients, and a client that connects gets the current one at
 * once. A standing is a JSON array, leader first, of
 * {"position": int, "nickname": String, "bestLap": ms, "gap": String ("" for the leader)}.
 * The heat's "sorting" is the app's SortingMode int: 0 by best lap (gap in best-lap time), 1 by
 * position (most laps, then least total time; gap in total time, or in laps as "+1L").
 */
public class TimingStubServer {

	public static final int PORT = 18081;
	private static final String HEAT_FILE = "stubs/data/heat.json";
	private static final long LAP_STEP_MS = 1000;

	private static WebSocketServer sServer;
	private static volatile String sStanding = "[]";

	/** Binds localhost:18081 and starts the replay; later calls do nothing. */
	public static synchronized void start() {
		if (sServer != null)
			return;
		final JSONObject heat;
		int maxLaps = 1;
		try {
			heat = new JSONObject(new String(Files.readAllBytes(Paths.get(HEAT_FILE)), StandardCharsets.UTF_8));
			JSONArray drivers = heat.getJSONArray("drivers");
			for (int i = 0; i < drivers.length(); i++)
				maxLaps = Math.max(maxLaps, drivers.getJSONObject(i).getJSONArray("laps").length());
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + HEAT_FILE, e);
		}
		final CountDownLatch bound = new CountDownLatch(1);
		sServer = new WebSocketServer(new InetSocketAddress("localhost", PORT)) {
			@Override
			public void onStart() {
				bound.countDown();
			}

			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				conn.send(sStanding);
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				// conn is null when the port could not be bound.
				System.err.println("TimingStubServer: " + ex);
				if (conn == null)
					bound.countDown();
			}
		};
		sServer.setDaemon(true);
		sServer.setReuseAddr(true);
		sServer.start();
		try {
			bound.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		final int laps = maxLaps;
		new Timer("TimingStubServer", true).scheduleAtFixedRate(new TimerTask() {
			private int mStep = 0;

			@Override
			public void run() {
				mStep = mStep % laps + 1;
				try {
					sStanding = standing(heat, mStep).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(HEAT_FILE, e);
				}
				sServer.broadcast(sStanding);
			}
		}, 0, LAP_STEP_MS);
	}

	/** The standing once every driver has driven up to {@code step} of their laps. */
	private static JSONArray standing(JSONObject heat, int step) throws JSONException {
		final boolean byPosition = heat.optInt("sorting") == 1;
		JSONArray drivers = heat.getJSONArray("drivers");

		// one row a driver with a lap: driver index, laps, best lap, total time
		List<long[]> rows = new ArrayList<long[]>();
		for (int i = 0; i < drivers.length(); i++) {
			JSONArray laps = drivers.getJSONObject(i).getJSONArray("laps");
			int count = Math.min(step, laps.length());
			long best = 0, total = 0;
			for (int l = 0; l < count; l++) {
				long time = laps.getLong(l);
				total += time;
				if (best == 0 || time < best)
					best = time;
			}
			if (count > 0)
				rows.add(new long[] { i, count, best, total });
		}
		rows.sort(byPosition
				? Comparator.<long[]>comparingLong(r -> -r[1]).thenComparingLong(r -> r[3])
				: Comparator.<long[]>comparingLong(r -> r[2]));

		JSONArray standing = new JSONArray();
		for (int p = 0; p < rows.size(); p++) {
			long[] row = rows.get(p), leader = rows.get(0);
			String gap;
			if (p == 0)
				gap = "";
			else if (byPosition && row[1] < leader[1])
				gap = "+" + (leader[1] - row[1]) + "L";
			else
				gap = String.format(Locale.US, "+%.3f", (byPosition ? row[3] - leader[3] : row[2] - leader[2]) / 1000.0);
			standing.put(new JSONObject()
					.put("position", p + 1)
					.put("nickname", drivers.getJSONObject((int) row[0]).getString("nickname"))
					.put("bestLap", row[2])
					.put("gap", gap));
		}
		return standing;
	}
}
