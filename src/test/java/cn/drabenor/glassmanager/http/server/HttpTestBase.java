package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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

/**
 * The app's request classes against the stand-in server, started afresh (seed state) for each
 * test, as GlassManagerApp joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HttpTestBase implements HttpMessage {
	/**
	 * A process-wide singleton, shared by every test just as GMMember is.
	 */
	protected final MHttpService http = MHttpService.getInstance();
	protected Application app;
	protected ServerState server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a server in seed state, and it is stopped after the test, so data changed
		// by one test never reaches the next.
		server = AppServer.start();
		app = RuntimeEnvironment.getApplication();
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
		// The device tokens are asked for only after the login has answered with success, in the
		// same order as the screen.
		http.Login(answer, member);
		answer.await(MSG_LOGIN_SUCCESS);
		answer = new Answer();
		http.getNewToken(answer, member);
		answer.await(MSG_GET_NEWACCESSTOKEN_SUCCESS);
		return member;
	}

	/** The listener a screen would give: keeps what it is told. */
	protected static class Answer implements IResponseListener {
		/**
		 * Set by onStart; await fails unless onStart came before the answer.
		 */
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
			// Bounded to 10 s. Each round idles the main looper so answers posted there are
			// delivered, then sleeps 5 ms to let worker threads run.
			long end = System.currentTimeMillis() + 10000;
			while (!answered && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			assertTrue("answered", answered && started);
			// The failure message shows the value, such as the server's error text, when the code
			// differs.
			assertEquals(String.valueOf(value), expected, code);
			return this;
		}
	}
}
