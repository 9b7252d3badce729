// Part of the backend stand-in: the user app's accounts (m=user): login by name (or mobile) and
// password, temporary login by device id, SMS codes, passwords, logout, profile fields, feedback,
// and "my data" / "my page" (m=wenda a=mydatum, myself). A user is one record shared with the
// vehicle half's login.
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountArea {

	static void register(BackendServer s) {
		Store store = s.store;
		s.on("user", "login", req -> {
			Map<String, Object> user = store.login(req.get("username"), req.get("password"));
			if (user == null) {
				return Request.err("1", "用户名或密码错误");
			}
			return Request.ok(userInfo(user, store.newSession(user)));
		});
		s.on("user", "templogin", req -> {
			String imei = req.get("imei", "unknown");
			// only the device's guest that has not registered since: a registered account needs its password
			Map<String, Object> user = store.where("users", "imei", imei).stream().filter(u -> "1".equals(u.get("level"))).findFirst().orElse(null);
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
		s.on("user", "verifyreg", req -> {
			String mobile = req.get("mobile", "");
			if ("1".equals(req.get("step"))) {
				synchronized (store) {
					List<Map<String, Object>> codes = store.table("smscodes");
					codes.removeAll(store.where("smscodes", "mobile", mobile));
					String code = String.format("%06d", Math.floorMod((mobile + "#" + store.table("users").size() + codes.size()).hashCode(), 1000000));
					codes.add(new LinkedHashMap<>(Map.of("mobile", mobile, "code", code)));
					System.out.println("[backend] SMS to " + mobile + ": code " + code);
				}
				return Request.ok(null);
			}
			if (codeFor(store, mobile, req.get("code")) == null) {
				return Request.err("1", "验证码错误");
			}
			if ("3".equals(req.get("step"))) {
				Map<String, Object> user = req.user();
				if (user == null) {
					return Request.notLoggedIn();
				}
				user.put("mobile", mobile);
			}
			return Request.ok(null);
		});
		s.on("user", "setpwd", req -> {
			String mobile = req.get("mobile", "");
			if (!req.get("pwd", "").equals(req.get("fupwd"))) {
				return Request.err("1", "两次输入的密码不一致");
			}
			Map<String, Object> code = codeFor(store, mobile, req.get("code"));
			if (code == null) {
				return Request.err("1", "验证码错误");
			}
			Map<String, Object> user = store.first("users", "mobile", mobile);
			if (user == null) {
				user = req.user();
			}
			if (user == null) {
				return Request.notLoggedIn();
			}
			store.table("smscodes").remove(code);
			user.put("password", req.get("pwd"));
			user.put("mobile", mobile);
			if ("1".equals(user.get("level"))) {
				user.put("level", "2");
			}
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("sid", store.newSession(user));
			info.put("userlevel", user.get("level"));
			return Request.ok(info);
		});
		s.on("user", "changepwd", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			if (!String.valueOf(user.get("password")).equals(req.get("pwd"))) {
				return Request.err("1", "原密码错误");
			}
			user.put("password", req.get("newpwd"));
			store.endSession(req.get("sid"));
			return Request.ok(Map.of("sid", store.newSession(user)));
		});
		s.on("user", "logout", req -> {
			if (req.user() == null) {
				return Request.notLoggedIn();
			}
			store.endSession(req.get("sid"));
			return Request.ok(null);
		});
		s.on("user", "email", req -> set(req, "email", req.get("mail", "")));
		s.on("user", "birthdate", req -> set(req, "birth", req.get("birthyear") + "-" + req.get("birthmonth") + "-" + req.get("birthday")));
		s.on("user", "signature", req -> {
			String type = req.get("type", "");
			if (!List.of("sex", "city", "carclass", "introduction", "name", "nickname", "icon").contains(type)) {
				return Request.err("1", "不能修改此项");
			}
			return set(req, "icon".equals(type) ? "avatar" : type, req.get("values", ""));
		});
		s.on("user", "account", req -> {
			Map<String, Object> user = req.user();
			String name = req.get("values", "");
			if (user == null) {
				return Request.notLoggedIn();
			}
			if ("1".equals(user.get("userupdate"))) {
				return Request.err("1", "车帮号只能修改一次");
			}
			if (name.isEmpty() || store.first("users", "username", name) != null) {
				return Request.err("1", "该车帮号已被使用");
			}
			user.put("username", name);
			user.put("userupdate", "1");
			return Request.ok(null);
		});
		s.on("user", "sendpm", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			store.table("feedback").add(new LinkedHashMap<>(Map.of("uid", user.get("uid"), "content", req.get("content", ""))));
			return Request.ok(null);
		});
		s.on("wenda", "mydatum", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			Map<String, Object> info = new LinkedHashMap<>();
			for (String k : new String[] { "username", "name", "birth", "email", "nickname", "introduction" }) {
				info.put(k, user.getOrDefault(k, ""));
			}
			info.put("userupdate", user.getOrDefault("userupdate", "0"));
			info.put("sex", user.getOrDefault("sex", "0"));
			info.put("address", name(store, "cities", user.get("city")));
			info.put("newmobile", user.getOrDefault("mobile", ""));
			info.put("brand", name(store, "carclasses", user.get("carclass")));
			return Request.ok(info);
		});
		s.on("wenda", "myself", req -> {
			Map<String, Object> user = req.user();
			if (user == null) {
				return Request.notLoggedIn();
			}
			Object uid = user.get("uid");
			int level = Integer.parseInt(String.valueOf(user.get("level")));
			int cars = store.where("cars", "uid", uid).size();
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("username", user.get("username"));
			info.put("address", name(store, "cities", user.get("city")));
			info.put("lever", String.valueOf(level));
			info.put("degree", DEGREES[Math.min(level, DEGREES.length - 1)]);
			info.put("renzheng", (user.get("mobile") != null ? "1," : "") + (cars > 0 ? "3," : "") + (level == 5 ? "4" : ""));
			info.put("chenum", String.valueOf(cars));
			info.put("wendanum", String.valueOf(store.where("wenda_questions", "quid", uid).size()));
			info.put("ordernum", String.valueOf(store.where("orders", "uid", uid).size()));
			return Request.ok(info);
		});
	}

	static final String[] DEGREES = { "", "游客", "注册会员", "认证车主", "车帮管家会员", "车帮管家白金会员" };

	/** The SMS code record for the mobile if the code matches it, else null. */
	static Map<String, Object> codeFor(Store store, String mobile, String code) {
		Map<String, Object> c = store.first("smscodes", "mobile", mobile);
		return c != null && c.get("code").equals(code) ? c : null;
	}

	/** Sets one field of the session user. */
	static Map<String, Object> set(Request req, String field, String value) {
		Map<String, Object> user = req.user();
		if (user == null) {
			return Request.notLoggedIn();
		}
		user.put(field, value);
		return Request.ok(null);
	}

	/** The name of a record (city, car brand) by its id, or "". */
	static String name(Store store, String table, Object id) {
		Map<String, Object> r = store.first(table, "id", id);
		return r == null ? "" : String.valueOf(r.get("name"));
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
