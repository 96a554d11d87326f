package cn.drabenor.glassmanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.dataprovider.GMDBProvider;
import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.stubserver.AppServer;
import cn.drabenor.glassmanager.stubserver.ServerState;
import cn.drabenor.glassmanager.util.Toast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs run as the app joins them: the manifest's GlassManagerApp, its permissions granted as
 * at install, the phone on Wi-Fi, and the stand-in server started afresh (seed state) for each test.
 * Each test is a fresh install: the app's statics that outlive the test's application (the run
 * shares one sandbox) start again, and the services the test started end with it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected ServerState server;
	private final Map<String, ServiceController<? extends Service>> services =
			new HashMap<String, ServiceController<? extends Service>>();

	@Before
	public void startApp() throws Exception {
		server = AppServer.start();
		app = RuntimeEnvironment.getApplication();
		// the database is opened once (by the first test's application), its providers keep the
		// handle they were built with, and the one Toast is bound to its first application
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(app);
		ReflectionHelpers.setStaticField(FriendProvider.class, "mInstance", new FriendProvider());
		ReflectionHelpers.setStaticField(GMContactsProvider.class, "contactsProvider", new GMContactsProvider());
		ReflectionHelpers.setStaticField(VCRecordProvider.class, "instance", new VCRecordProvider());
		ReflectionHelpers.setStaticField(GMGlassProvider.class, "glassProvider", null);
		ReflectionHelpers.setStaticField(Toast.class, "toast", null);
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
				app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	@After
	public void endProcess() {
		// the services go with the app's process (a client left connected would be taken over by
		// the next test's, under the same client id)
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		AppServer.stop();
	}

	/**
	 * Runs the main thread (HTTP answers arrive on it), and starts the services the app asks for,
	 * until the condition holds; fails after 10 s.
	 */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			startServices();
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another screen, and brings that screen up. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T nextScreen(final Activity from, Class<T> expected) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(expected.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertNotNull(next[0].getComponent());
		assertTrue(next[0].getComponent().getClassName(),
				next[0].getComponent().getClassName().equals(expected.getName()));
		return (T) Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	@SuppressWarnings("unchecked")
	private void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(
						(Class<? extends Service>) Class.forName(name), intent).create());
			}
			services.get(name).withIntent(intent).startCommand(0, 1);
		}
	}
}
