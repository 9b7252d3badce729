// Part of the backend stand-in: one request's parameters, its session user, and the answer shapes.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	public final BackendServer server;
	public final Map<String, String> params;

	Request(BackendServer server, Map<String, String> params) {
		this.server = server;
		this.params = params;
	}

	public String get(String key) {
		return params.get(key);
	}

	public String get(String key, String def) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? def : v;
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The logged-in user of this request's sid, or null. */
	public Map<String, Object> user() {
		return server.store.userBySid(get("sid"));
	}

	public static Map<String, Object> ok(Object info) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("errCode", "0");
		m.put("errMessage", "成功");
		m.put("info", info);
		return m;
	}

	public static Map<String, Object> err(String code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("errCode", code);
		m.put("errMessage", message);
		m.put("info", null);
		return m;
	}

	public static Map<String, Object> notLoggedIn() {
		return err("2", "请先登录");
	}
}
