/*
 * Serves a small PNG from an in-process HTTP server and checks that GlassBitmapDownloader puts it
 * into an ImageView as the second layer of a TransitionDrawable. The member token is sent as the
 * Authorization header, with exactly one request. A missing picture makes one request and leaves
 * the view on the anonymous head drawable. Each test gets its own server on a free port. setUp
 * stores the token in the GMMember singleton before any download starts. A third test checks that
 * cloning a ResultDrawable keeps the same bitmap and fadeIn flag.
 */
package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.sdk.http.bitmap.ResultDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pictures from an HTTP server reach an ImageView through the app's downloader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassBitmapDownloaderTest {
	/**
	 * Started in setUp and stopped in tearDown, so each test starts with an empty request log on a
	 * new port.
	 */
	private HttpServer server;
	/** Authorization header of each request, "" when absent. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Scheme, host and bound port of the server, used as the prefix of every picture URL.
	 */
	private String base;

	@Before
	public void setUp() throws IOException {
		// A 7 by 5 picture filled with red, encoded once so the handler sends the same bytes on
		// every request.
		Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] pngBytes = png.toByteArray();

		// Port 0 lets the system pick a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				// Recorded before the path is checked, so requests that end in 404 are counted
				// too.
				requests.add(auth == null ? "" : auth);
				if (exchange.getRequestURI().getPath().equals("/img/head.png")) {
					exchange.sendResponseHeaders(200, pngBytes.length);
					OutputStream out = exchange.getResponseBody();
					out.write(pngBytes);
					out.close();
				} else {
					// A length of -1 sends the 404 status with no body.
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Set before any download so the downloader's request can carry this token.
		GMMember.getInstance().setToken("token-1001");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void pictureReachesTheViewOnceWithTheToken() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new GlassBitmapDownloader(RuntimeEnvironment.getApplication())
				.downloadBitmap(base + "/img/head.png", view);

		// Polls up to 250 times, about 5 seconds, running main looper tasks so the downloader's
		// result can be posted to the view. The loop stops once the view holds the transition
		// drawable.
		for (int i = 0; i < 250 && !(view.getDrawable() instanceof TransitionDrawable); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		// Layer 1 of the transition is the downloaded picture, and pixel (3, 2) lies inside the 7
		// by 5 red image.
		Drawable picture = ((TransitionDrawable) view.getDrawable()).getDrawable(1);
		Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
		assertEquals(7, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(3, 2));
		// the request without the token is dropped for the one with it
		assertEquals(1, requests.size());
		assertEquals("token-1001", requests.get(0));
	}

	@Test
	public void failedPictureLeavesTheAnonymousHead() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new GlassBitmapDownloader(RuntimeEnvironment.getApplication())
				.downloadBitmap(base + "/img/none.png", view);

		// A failure changes no drawable, so this loop waits only for the request to reach the
		// server. The next loop then gives the looper ten more passes to deliver the failure
		// before the checks.
		for (int i = 0; i < 250 && requests.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		for (int i = 0; i < 10; i++) {
			sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, requests.size());
		// Comparing constant states tells whether the view shows the same resource drawable, since
		// getDrawable returns a new object each call.
		assertSame(RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_anon_medium)
				.getConstantState(), view.getDrawable().getConstantState());
	}

	@Test
	public void resultCopyKeepsItsPicture() {
		ResultDrawable result = new ResultDrawable();
		result.bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		result.fadeIn = true;
		ResultDrawable copy = result.clone();
		assertSame(result.bitmap, copy.bitmap);
		assertTrue(copy.fadeIn);
	}

	/**
	 * Wraps the checked interrupt in an unchecked exception so the polling loops need no catch.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
