package cn.drabenor.glassmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.ui.LogoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start, not a test (surefire's default includes leave it out): runs the launcher,
 * LogoActivity with GlassManagerApp, under Robolectric against the stand-in server and a
 * mosquitto broker on 127.0.0.1:5583. An account stored beforehand logs in silently; each screen
 * the app's own flow reaches is written as a PNG to target/screens/.
 * Run: mvn -B test -Dtest=StartScreens -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreens {

	private static Process broker;
	private static Process server;
	// services the app has started, by class name
	private static Map<String, ServiceController<? extends Service>> services =
			new HashMap<String, ServiceController<? extends Service>>();

	@BeforeClass
	public static void startServers() throws Exception {
		// read by GMHttpUrl when it is first loaded, which is after this
		System.setProperty("Host", "http://127.0.0.1:5581/glass/");
		System.setProperty("videoCall", "http://127.0.0.1:5582/videocall/");
		System.setProperty("devHost", "http://127.0.0.1:5597/");
		System.setProperty("mqttConnectUrl", "tcp://127.0.0.1:5583");
		broker = new ProcessBuilder("mosquitto", "-p", "5583").inheritIO().start();
		// the stand-in server on its own, in a JVM of its own, on the same class path
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"cn.drabenor.glassmanager.stubserver.AppServer").inheritIO().start();
		waitForPort(5583);
		waitForPort(5597);
	}

	@AfterClass
	public static void stopServers() {
		server.destroy();
		broker.destroy();
	}

	private static void waitForPort(int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void start() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		// the manifest's permissions, granted at install to an app of this target SDK
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
				app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// the phone is on Wi-Fi, as the system tells the receivers registered for it
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the account stored beforehand, as a login leaves it
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("alice123");

		Activity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
		int n = 1;
		while (activity != null) {
			// a second to settle (local answers arrive by then), the picture, then the rest of
			// the wait for the screen this one starts
			Intent next = runUntilNextScreen(activity, 10);
			save(activity, new File(dir, n++ + "-" + activity.getClass().getSimpleName() + ".png"));
			if (next == null) {
				next = runUntilNextScreen(activity, 90);
			}
			activity = null;
			if (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				activity = Robolectric.buildActivity(cls, next).setup().get();
			}
		}
	}

	/**
	 * Lets the main thread run (HTTP answers arrive on it) and starts the services the app asks
	 * for, until the screen starts another one or the given tenths of a second have passed.
	 */
	private static Intent runUntilNextScreen(Activity activity, int tenths) throws Exception {
		for (int i = 0; i < tenths; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				if (!services.containsKey(name)) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
					services.put(name, Robolectric.buildService(cls, intent).create());
				}
				services.get(name).withIntent(intent).startCommand(0, 1);
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void save(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
