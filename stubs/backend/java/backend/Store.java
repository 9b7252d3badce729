// Part of the backend stand-in: the data it holds in memory, seeded from stubs/backend/data/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	/** Collections by name: users, cars, ... each a list of records. */
	public final Map<String, List<Map<String, Object>>> tables;
	private final Map<String, String> sessions = new HashMap<>();

	Store(Map<String, List<Map<String, Object>>> tables) {
		this.tables = tables;
	}

	static Store seeded() throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			Map<String, List<Map<String, Object>>> t = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
			return new Store(t);
		}
	}

	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Records of a table whose field equals the value. */
	public synchronized List<Map<String, Object>> where(String table, String field, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : table(table)) {
			if (String.valueOf(value).equals(String.valueOf(r.get(field)))) {
				out.add(r);
			}
		}
		return out;
	}

	public Map<String, Object> first(String table, String field, Object value) {
		List<Map<String, Object>> l = where(table, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The user whose name (or mobile) and password these are, or null: one record for both halves' logins. */
	public Map<String, Object> login(String name, String password) {
		Map<String, Object> user = first("users", "username", name);
		if (user == null) {
			user = first("users", "mobile", name);
		}
		return user != null && String.valueOf(user.get("password")).equals(password) ? user : null;
	}

	public synchronized String newSession(Map<String, Object> user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, String.valueOf(user.get("uid")));
		return sid;
	}

	public synchronized void endSession(String sid) {
		sessions.remove(sid);
	}

	public Map<String, Object> userBySid(String sid) {
		String uid = sid == null ? null : sessions.get(sid);
		return uid == null ? null : first("users", "uid", uid);
	}
}
