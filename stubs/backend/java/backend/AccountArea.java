// Part of the backend stand-in: the user app's accounts (m=user): login by name and password,
// temporary login by device id. A user is one record shared with the vehicle half's login.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountArea {

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("user", "login", req -> {
			Map<String, Object> user = store.first("users", "username", req.get("username"));
			if (user == null || !String.valueOf(user.get("password")).equals(req.get("password"))) {
				return Request.err("1", "用户名或密码错误");
			}
			return Request.ok(userInfo(user, store.newSession(user)));
		});
		s.on("user", "templogin", req -> {
			String imei = req.get("imei", "unknown");
			Map<String, Object> user = store.first("users", "imei", imei);
			if (user == null) {
				user = new LinkedHashMap<>();
				synchronized (store) {
					user.put("uid", String.valueOf(store.table("users").size() + 1));
					user.put("username", "游客" + user.get("uid"));
					user.put("imei", imei);
					user.put("level", "1");
					store.table("users").add(user);
				}
			}
			return Request.ok(userInfo(user, store.newSession(user)));
		});
	}

	/** The info block the app reads after a login. */
	static Map<String, Object> userInfo(Map<String, Object> user, String sid) {
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("uid", user.get("uid"));
		info.put("usertype", user.getOrDefault("usertype", "1"));
		info.put("userlevel", user.get("level"));
		info.put("username", user.get("username"));
		info.put("message", user.getOrDefault("message", "0"));
		info.put("sid", sid);
		info.put("avatar", user.getOrDefault("avatar", ""));
		info.put("email", user.getOrDefault("email", ""));
		return info;
	}
}
