/*
 * Sends one HTTP request per call on a new thread and reports to a RequestListener on the main
 * thread. send posts onStart, checks the active network, and then either answers 909 at once or
 * starts a thread that runs execute. execute copies the request headers, lets buildBody set
 * Content-Type and produce the bytes, writes them, reads the reply as UTF-8 text and posts it
 * through deliver. init must be called before the first request, because the handler and context
 * are null until then.
 */
package cn.drabenor.glassmanager.http.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.drabenor.glassmanager.http.server.ErrorText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP transport of the request classes in http/server. Each request runs on its own thread;
 * the listener's onStart and then onResponse(status, body text) are delivered on the main
 * thread. When the phone has no network, or the server cannot be reached, the answer is
 * NETWORK_UNCONNECTED (909) with ErrorText.ERROR_CONNECT.
 */
public class GMHttpService {

	// 网络未连接
	private static final int NETWORK_UNCONNECTED = 909;
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 15000;
	/**
	 * The parts are separated by "--" + BOUNDARY and the body ends with "--" + BOUNDARY + "--";
	 * this text must not occur inside the JSON text or the image bytes.
	 */
	private static final String BOUNDARY = "MyMultipartBoundary";

	private static GMHttpService sInstance = new GMHttpService();

	private Context mContext;
	private Handler mHandler;

	private GMHttpService() {
	}

	public static GMHttpService getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		// The application context is kept so that the singleton holds no activity.
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void sendHttpGetRequest(String url, GMHttpRequestParameters params,
			RequestListener listener) {
		send("GET", url, params, listener);
	}

	public void sendHttpPostRequest(String url, GMHttpRequestParameters params,
			RequestListener listener) {
		send("POST", url, params, listener);
	}

	public void sendHttpPutRequest(String url, GMHttpRequestParameters params,
			RequestListener listener) {
		send("PUT", url, params, listener);
	}

	public void sendHttpDeleteRequest(String url, GMHttpRequestParameters params,
			RequestListener listener) {
		send("DELETE", url, params, listener);
	}

	private void send(final String method, final String url,
			final GMHttpRequestParameters params, final RequestListener listener) {
		// Posted before the network check, and the main-thread queue runs posts in order, so
		// onStart always comes before onResponse, even for the immediate 909 answer.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});

		if (!isNetworkConnected()) {
			deliver(listener, NETWORK_UNCONNECTED, ErrorText.ERROR_CONNECT);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				execute(method, url, params, listener);
			}
		}, "GMHttpRequestThread").start();
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Runs on the request thread.
	 */
	private void execute(String method, String url, GMHttpRequestParameters params,
			RequestListener listener) {
		// Starting from the 909 answer means any IOException, whether at connect, body write or
		// reply read, is answered as not connected.
		int code = NETWORK_UNCONNECTED;
		String value = ErrorText.ERROR_CONNECT;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod(method);

			byte[] body = null;
			if (params != null) {
				for (Map.Entry<String, String> property : params.getRequestPropreties()
						.entrySet()) {
					conn.setRequestProperty(property.getKey(), property.getValue());
				}
				// Called after the caller's headers are set, so the Content-Type set here replaces
				// one given as a request property.
				body = buildBody(conn, params);
			}
			if (body != null) {
				conn.setDoOutput(true);
				// The body is streamed with its exact length as Content-Length instead of being
				// buffered by the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}

			int status = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which can be null; the
			// reply text is then "".
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			value = in == null ? "" : new String(readAll(in), "UTF-8");
			code = status;
		} catch (IOException e) {
			// the server cannot be reached: answered as not connected
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		deliver(listener, code, value);
	}

	/**
	 * The request body: the JSON text, or a multipart/related body with the JSON text first and
	 * the image (headed by its Content-Type line) second. Sets the Content-Type header.
	 */
	private byte[] buildBody(HttpURLConnection conn, GMHttpRequestParameters params)
			throws IOException {
		String content = params.getBodyContent();
		if (!params.isIfNeedMultipartBoundary()) {
			if (content == null) {
				return null;
			}
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			return content.getBytes("UTF-8");
		}

		conn.setRequestProperty("Content-Type", "multipart/related; boundary=" + BOUNDARY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Example with body text {} and no image: --MyMultipartBoundary, the JSON Content-Type
		// line, a blank line, {}, then --MyMultipartBoundary--, each line ended by CRLF.
		out.write(("--" + BOUNDARY + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n")
				.getBytes("UTF-8"));
		if (content != null) {
			out.write(content.getBytes("UTF-8"));
		}
		out.write("\r\n".getBytes("UTF-8"));
		if (params.getImgStream() != null) {
			// getImgType is written unchanged as the part's header line, followed by the blank
			// line that ends the part headers.
			out.write(("--" + BOUNDARY + "\r\n" + params.getImgType() + "\r\n\r\n")
					.getBytes("UTF-8"));
			out.write(readAll(params.getImgStream()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Closes the stream it was given, including the caller's image stream.
			in.close();
		}
		return out.toByteArray();
	}

	private void deliver(final RequestListener listener, final int code, final Object value) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(code, value);
			}
		});
	}
}
