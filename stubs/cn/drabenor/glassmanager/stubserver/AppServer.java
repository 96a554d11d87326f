/*
 * Stand-in for the app's server (not available here): the account, device, contact and friend
 * server (/glass/, port 5581), the video-call server (/videocall/, port 5582) and the app store
 * (port 5597), on 127.0.0.1, answering every request the app makes from ServerState. Errors are
 * answered 400 with {"code","text"}. The ports follow the system properties Host, videoCall and
 * devHost when they are set, as GMHttpUrl does. Tests call start() and stop(); main() runs it
 * standalone.
 */
package cn.drabenor.glassmanager.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AppServer {

	private static final int GLASS = 0, VIDEO_CALL = 1, STORE = 2;

	private static final List<HttpServer> servers = new ArrayList<HttpServer>();
	private static ServerState state;

	/** Starts the three servers unless they run, and seeds the state afresh. */
	public static synchronized ServerState start() throws IOException, JSONException {
		state = new ServerState(new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8)));
		if (servers.isEmpty()) {
			serve(port("Host", 5581), "/glass/", GLASS);
			serve(port("videoCall", 5582), "/videocall/", VIDEO_CALL);
			serve(port("devHost", 5597), "/", STORE);
		}
		return state;
	}

	public static synchronized void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	public static void main(String[] args) throws Exception {
		start();
		for (HttpServer server : servers) {
			System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
		}
	}

	private static int port(String property, int port) {
		String url = System.getProperty(property);
		return url == null ? port : URI.create(url).getPort();
	}

	private static void serve(int port, final String context, final int kind) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(context, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Call call = new Call(exchange, context);
				Object reply;
				try {
					synchronized (state) {
						reply = kind == GLASS ? glass(call) : kind == VIDEO_CALL ? videoCall(call) : store(call);
					}
				} catch (ServerState.ApiError e) {
					call.status = 400;
					reply = error(e.code, e.getMessage());
				} catch (JSONException e) {
					call.status = 400;
					reply = error("40218", "无效的json格式");
				}
				if (reply == null) {
					call.status = 404;
					reply = error("40310", "资源不存在");
				}
				call.reply(reply);
			}
		});
		server.start();
		servers.add(server);
	}

	private static JSONObject error(String code, String text) {
		try {
			return new JSONObject().put("code", code).put("text", text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One request: method and path (below the context) as "GET contact", body, reply status. */
	private static class Call {
		final HttpExchange exchange;
		final String request;
		final byte[] body;
		int status = 200;
		String type;

		Call(HttpExchange exchange, String context) throws IOException {
			this.exchange = exchange;
			request = exchange.getRequestMethod() + " "
					+ exchange.getRequestURI().getPath().substring(context.length());
			body = readAll(exchange.getRequestBody());
		}

		/** The rest of the request after the prefix, or null when it does not start with it. */
		String after(String prefix) {
			return request.startsWith(prefix) ? request.substring(prefix.length()) : null;
		}

		String uid() {
			return state.user(exchange.getRequestHeaders().getFirst("Authorization"));
		}

		JSONObject json() throws JSONException {
			return new JSONObject(new String(body, StandardCharsets.UTF_8));
		}

		/** http://host:port/ of this server as the app reached it. */
		String base() {
			return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		}

		String query(String name) {
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
			return null;
		}

		void reply(Object reply) throws IOException {
			byte[] bytes;
			if (reply instanceof byte[]) {
				bytes = (byte[]) reply;
			} else {
				type = reply instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8";
				bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}

		/**
		 * The contact's JSON and picture: a multipart/related body (JSON part first, picture
		 * second, each headed by its Content-Type line) or a plain JSON body.
		 */
		Object[] contactParts() throws JSONException {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType == null || !contentType.startsWith("multipart/")) {
				return new Object[] { json(), null, null };
			}
			String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
			String raw = new String(body, StandardCharsets.ISO_8859_1);
			Object[] parts = new Object[3];
			String[] chunks = raw.split(Pattern.quote("--" + boundary));
			for (int i = 1, n = 0; i < chunks.length && !chunks[i].startsWith("--") && n < 2; i++, n++) {
				String chunk = chunks[i];
				int start = chunk.indexOf("\r\n\r\n");
				String headers = chunk.substring(0, start);
				byte[] content = chunk.substring(start + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (n == 0) {
					parts[0] = new JSONObject(new String(content, StandardCharsets.UTF_8));
				} else {
					parts[1] = content;
					parts[2] = headers.substring(headers.indexOf(':') + 1).trim();
				}
			}
			if (parts[0] == null) {
				throw new ServerState.ApiError("40214", "json体数据为空");
			}
			return parts;
		}

		Object file(String type, byte[] bytes) {
			this.type = type;
			return bytes;
		}
	}

	private static Object glass(Call c) throws JSONException, IOException {
		String base = c.base() + "glass/";
		String arg;
		if (c.request.equals("POST user/login")) {
			JSONObject reply = state.login(c.json());
			if (reply == null) {
				c.status = 201;
				return new JSONObject();
			}
			return reply;
		} else if (c.request.equals("GET net/check")) {
			return "ok";
		} else if (c.request.equals("GET web/agreement.html")) {
			return c.file("text/html; charset=UTF-8", resource("agreement.html"));
		} else if (c.request.equals("GET web/glassactivation.mp4")) {
			// the head of an mp4 file: its ftyp box
			return c.file("video/mp4", new byte[] { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
					0, 0, 2, 0, 'm', 'p', '4', '1' });
		} else if ((arg = c.after("GET img/user/")) != null) {
			return c.file("image/png", png(arg, 96));
		} else if ((arg = c.after("GET contact/img/")) != null) {
			Object[] image = state.contactImage(arg);
			return image == null ? null : c.file((String) image[0], (byte[]) image[1]);
		}

		String uid = c.uid();
		if (c.request.equals("POST device/token")) {
			return state.newDeviceToken(uid);
		} else if (c.request.equals("GET user/infoToGlass")) {
			return state.profile(uid, base);
		} else if (c.request.equals("PUT user/moduserinfo")) {
			return state.updateProfile(uid, c.json(), base);
		} else if (c.request.equals("PUT user")) {
			state.changePassword(uid, c.json());
			return "ok";
		} else if (c.request.equals("GET device/listdevice")) {
			return state.deviceList(uid);
		} else if (c.request.equals("PUT device/modifybindingstate")) {
			state.modifyBindingState(uid, c.json());
			return "ok";
		} else if ((arg = c.after("GET location/")) != null) {
			return state.location(uid, arg);
		} else if (c.request.equals("GET contact")) {
			return state.contactList(uid);
		} else if (c.request.equals("POST contact/v1")) {
			Object[] parts = c.contactParts();
			return state.addContact(uid, (JSONObject) parts[0], (byte[]) parts[1], (String) parts[2]);
		} else if (c.request.equals("PUT contact/v1")) {
			Object[] parts = c.contactParts();
			return state.updateContact(uid, (JSONObject) parts[0], (byte[]) parts[1], (String) parts[2]);
		} else if ((arg = c.after("DELETE contact/")) != null) {
			state.deleteContact(uid, arg);
			return "ok";
		} else if ((arg = c.after("GET friends/search/")) != null) {
			return state.searchUsers(uid, URLDecoder.decode(arg, "UTF-8"), base);
		} else if (c.request.equals("POST friends/apply/")) {
			state.applyFriend(uid, c.json());
			return "ok";
		} else if (c.request.equals("GET friends/apply")) {
			return state.requestList(uid, base);
		} else if ((arg = c.after("GET friends/apply/")) != null) {
			return state.request(uid, arg, base);
		} else if ((arg = c.after("PUT friends/accept/")) != null) {
			state.acceptFriend(uid, arg);
			return "ok";
		} else if ((arg = c.after("GET friends/frd/")) != null) {
			return arg.isEmpty() ? state.friendList(uid, base) : state.friend(uid, arg, base);
		} else if (c.request.equals("PUT friends/frd/")) {
			state.renameFriend(uid, c.json());
			return "ok";
		} else if ((arg = c.after("DELETE friends/frd/")) != null) {
			state.deleteFriend(uid, arg);
			return "ok";
		} else if (c.request.equals("POST useraccesstoken") || c.request.equals("PUT useraccesstoken")) {
			return state.saveToken(uid, c.json());
		} else if ((arg = c.after("DELETE useraccesstoken/")) != null) {
			state.deleteToken(uid, arg);
			return "ok";
		}
		return null;
	}

	private static Object videoCall(Call c) throws JSONException {
		String uid = c.uid();
		String arg;
		if (c.request.equals("GET gettopic")) {
			return state.topics(uid);
		} else if (c.request.matches("POST (accept|reject|busyline|terminate)")) {
			return state.callSignal(uid, c.request.substring(5), c.json());
		} else if (c.request.equals("POST vcrecord/recordhis")) {
			return state.postRecord(uid, c.json());
		} else if (c.request.equals("GET vcrecord/recordhis")) {
			return state.recordList(uid);
		} else if ((arg = c.after("DELETE vcrecord/recordhis/")) != null) {
			state.deleteRecord(uid, arg);
			return "ok";
		}
		return null;
	}

	private static Object store(Call c) throws JSONException, IOException {
		String arg;
		if ((arg = c.after("GET glass/v1/appstore/icon/")) != null) {
			int slash = arg.indexOf('/');
			return c.file("image/png", png(arg.substring(0, slash), Integer.parseInt(arg.substring(slash + 1))));
		}
		String uid = c.uid();
		if (c.request.equals("GET glass/v1/appstore/getAppList/v0_1")) {
			return state.appPage(uid, false, c.query("adapter_type"), Integer.parseInt(c.query("pagesize")),
					Integer.parseInt(c.query("page")), c.base());
		} else if (c.request.equals("GET glass/v1/appstore/userApps/v0_1")) {
			return state.appPage(uid, true, null, Integer.parseInt(c.query("pagesize")),
					Integer.parseInt(c.query("page")), c.base());
		}
		return null;
	}

	/** A square PNG in a colour of its own for each name. */
	private static byte[] png(String name, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, name.hashCode() & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] resource(String name) throws IOException {
		return readAll(AppServer.class.getResourceAsStream(name));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
