package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import cn.drabenor.glassmanager.GlassManagerApp;
import cn.drabenor.glassmanager.dataprovider.GMDBProvider;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.stubserver.AppServer;
import cn.drabenor.glassmanager.stubserver.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app's request classes against the stand-in server, started afresh (seed state) for each
 * test, as GlassManagerApp.init joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class HttpTestBase implements HttpMessage {
	static {
		// before GMHttpUrl loads
		System.setProperty("Host", "http://127.0.0.1:5581/glass/");
		System.setProperty("videoCall", "http://127.0.0.1:5582/videocall/");
		System.setProperty("devHost", "http://127.0.0.1:5597/");
	}

	protected final MHttpService http = MHttpService.getInstance();
	protected Application app;
	protected ServerState server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start();
		app = RuntimeEnvironment.getApplication();
		// FileUtil and the MQTT start reach the app through GlassManagerApp.sharedInstance()
		GlassManagerApp glassApp = ReflectionHelpers.callConstructor(GlassManagerApp.class);
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, glassApp, "attachBaseContext",
				ClassParameter.from(Context.class, app));
		ReflectionHelpers.setStaticField(GlassManagerApp.class, "mInstance", glassApp);
		GMHttpService.getInstance().init(app);
		GMDBProvider.getInstance().init(app);
		GMMember.getInstance().initMember(app);
	}

	@After
	public void stopServer() {
		AppServer.stop();
	}

	/** Logs in as LoginActivity does and takes the device tokens. */
	protected GMMember login(String name, String password) throws Exception {
		GMMember member = GMMember.getInstance();
		member.setLoginName(name);
		member.setUserPwd(password);
		Answer answer = new Answer();
		http.Login(answer, member);
		answer.await(MSG_LOGIN_SUCCESS);
		answer = new Answer();
		http.getNewToken(answer, member);
		answer.await(MSG_GET_NEWACCESSTOKEN_SUCCESS);
		return member;
	}

	/** The listener a screen would give: keeps what it is told. */
	protected static class Answer implements IResponseListener {
		boolean started;
		int code;
		Object value;
		private boolean answered;

		@Override
		public void onStart() {
			started = true;
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			this.code = code;
			this.value = value;
			answered = true;
		}

		/** Waits (bounded) for the answer delivered on the main looper, and checks its code. */
		Answer await(int expected) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (!answered && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			assertTrue("answered", answered && started);
			assertEquals(String.valueOf(value), expected, code);
			return this;
		}
	}
}
