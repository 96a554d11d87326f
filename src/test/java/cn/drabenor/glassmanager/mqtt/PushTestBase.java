package cn.drabenor.glassmanager.mqtt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.dataprovider.GMWifiInfoProvider;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.ui.LogoActivity;
import cn.drabenor.glassmanager.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs that rest on pushes: a mosquitto broker on 127.0.0.1:5583 (mqttConnectUrl) for the class,
 * the account 13800000001 (user 1001) signed in through the launcher, and pushes published as the
 * server would: Base64 of the message JSON on the topic the stand-in's gettopic gives.
 */
public abstract class PushTestBase extends AppTestBase {
	protected static final String TOPIC = "glass/user/1001";
	protected static final String HOST = System.getProperty("Host");
	/** The broker the app is given (surefire: tcp://127.0.0.1:5583). */
	private static final String BROKER = System.getProperty("mqttConnectUrl", "tcp://127.0.0.1:5583");
	private static final int PORT = URI.create(BROKER).getPort();
	private static Process broker;
	private static File brokerLog;

	@BeforeClass
	public static void startBroker() throws Exception {
		// One log serves the whole class and is appended to across restarts, so brokerSaw counts
		// lines from every broker run and every earlier test.
		brokerLog = File.createTempFile("mosquitto", ".log");
		brokerLog.deleteOnExit();
		runBroker();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		// Waiting for the exit lets the port go before the next class starts its own broker on it.
		broker.destroy();
		broker.waitFor();
	}

	/** Starts mosquitto (verbose, so what clients do shows in its log) and waits for its port. */
	private static void runBroker() throws Exception {
		broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(PORT), "-v").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(brokerLog)).start();
		// Up to 101 connection attempts 50 ms apart, about 5 s, before the last connect failure is
		// rethrown.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", PORT).close();
				return;
			} catch (IOException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/** The broker goes away and comes back, empty. */
	protected static void restartBroker() throws Exception {
		broker.destroy();
		// The old process must be gone first, or the port probe in runBroker could reach the dying
		// broker and return early.
		broker.waitFor();
		runBroker();
	}

	/** How many times the broker's log holds the text. */
	protected static int brokerSaw(String text) throws IOException {
		String log = new String(Files.readAllBytes(brokerLog.toPath()), StandardCharsets.UTF_8);
		int n = 0;
		// The search resumes one character past each match, so overlapping matches count too: "aa"
		// in "aaa" gives 2.
		for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) {
			n++;
		}
		return n;
	}

	@Before
	public void joinWifiProvider() {
		// GMWifiInfoProvider is a singleton that keeps the first application it was given; a
		// later test's application is new, so it is joined to this one as the app would be.
		if (ReflectionHelpers.getField(GMWifiInfoProvider.getInstance(), "mContext") != app) {
			// Cleared first because init keeps only the first application it is given.
			ReflectionHelpers.setField(GMWifiInfoProvider.getInstance(), "mContext", null);
			GMWifiInfoProvider.getInstance().init(app);
		}
	}

	/**
	 * Alice's stored account logs in silently at launch; the phone is on Wi-Fi, as the system
	 * tells; the app's client is subscribed when this returns. Returns the main screen.
	 */
	protected MainActivity signInAndSubscribe() throws Exception {
		// Counted before sign-in because the log holds earlier SUBSCRIBE lines; only a newer one
		// means this sign-in subscribed.
		final int subscribed = brokerSaw("Received SUBSCRIBE from CGM1001");
		// Sent before the launcher starts so the app already sees the network when it signs in.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The stored account must be set before LogoActivity is built, since that is what signs in
		// silently.
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("alice123");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		MainActivity main = nextScreen(logo, MainActivity.class);
		waitUntil("the app's subscription", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return brokerSaw("Received SUBSCRIBE from CGM1001") > subscribed;
			}
		});
		return main;
	}

	/**
	 * What another client of the server (another phone, another user) does: a request to the
	 * stand-in with the given login token. Returns the answer's text.
	 */
	public static String serverCall(String method, String url, String token, String body)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (token != null) {
			conn.setRequestProperty("Authorization", token);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Checked before reading: the input stream of a failed request throws, and the message
		// carries the url.
		assertEquals(url, 200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Publishes a push as the server does: Base64 of the message JSON, on the user's topic. */
	protected static void push(String operation, String itemId, String type, String payload)
			throws Exception {
		// userActions holds the array as a JSON string inside the message, not as a nested array.
		String actions = new JSONArray().put(new JSONObject().put("type", type).put("payload", payload))
				.toString();
		String json = new JSONObject().put("collection", type).put("itemId", itemId)
				.put("operation", operation).put("userActions", actions).put("verifyToken", "")
				.put("userToken", "").toString();
		MqttClient server = new MqttClient(BROKER, "stand-in-server", new MemoryPersistence());
		server.connect();
		// QoS 1 and not retained: a push sent while the app is not subscribed is not kept for it.
		// NO_WRAP keeps line breaks out of the Base64.
		server.publish(TOPIC, Base64.encode(json.getBytes("UTF-8"), Base64.NO_WRAP), 1, false);
		server.disconnect();
		server.close();
	}
}
