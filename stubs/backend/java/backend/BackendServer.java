// Stand-in for the app's backend (it does not exist here): a small HTTP server on loopback that
// dispatches on the m and a parameters the app sends, keeps its data in memory (seeded from
// stubs/backend/data/seed.json) and answers in the JSON shapes the app parses.
// Run on its own: see README. Each service area registers its handlers from its own file.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

	public static final int DEFAULT_PORT = 8765;

	private final HttpServer server;
	private final Map<String, Handler> handlers = new HashMap<>();
	public final Store store;
	public final Uploads uploads;

	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	public BackendServer(int port) throws IOException {
		store = Store.seeded();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		uploads = new Uploads(this, server);
		VehicleArea.register(this);
		AccountArea.register(this);
		CityArea.register(this);
		AppArea.register(this);
		VehicleManagerArea.register(this);
		VehicleHomeArea.register(this);
		ChaArea.register(this);
		VehicleTrackArea.register(this);
		PayArea.register(this);
		CouponArea.register(this);
		TongArea.register(this);
		VehicleInfoArea.register(this);
		YgxArea.register(this);
		WendaArea.register(this);
	}

	public void on(String m, String a, Handler handler) {
		handlers.put(m + "/" + a, handler);
	}

	/** The base address, for the URLs of files it serves. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public BackendServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Request req = new Request(this, parse(ex.getRequestURI().getRawQuery()));
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
				req.params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			}
			Handler h = handlers.get(req.get("m") + "/" + req.get("a"));
			Object answer = h == null ? Request.err("404", "未知接口 " + req.get("m") + "/" + req.get("a")) : h.handle(req);
			System.out.println("[backend] " + req.get("m") + "/" + req.get("a") + " " + req.params);
			if (answer instanceof byte[]) {
				out = (byte[]) answer;
				type = "image/png";
			} else {
				out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new Gson().toJson(Request.err("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new BackendServer(port).start();
		System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
	}
}
